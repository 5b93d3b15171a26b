package com.zenlelio.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Utilis;

/** Shared set-up of the bills tests: bills in qhead/qitems, QPosff started as StockManage starts it, what it lists. */
public class BillsFixture {

	public final Context ctx = RuntimeEnvironment.getApplication();

	/** "yyyy-MM-dd" of today plus days. */
	public static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A bill of kind in dept with one line of goods G1 (two pieces at bsum/2): confirm/check are ISCONFIRM/ISCHECK. */
	public void bill(String fno, String kind, String dept, String user, String name, String confirm, String check,
			String date, double bsum) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		ContentValues h = new ContentValues();
		h.put("FORMNO", fno);
		h.put("TR", kind);
		h.put("QKIND", kind);
		h.put("FORMDATE", date);
		h.put("FINEDATE", date);
		h.put("CREATEDATETIME", date.substring(2).replace("-", "") + "120000");
		h.put("ISCONFIRM", confirm);
		h.put("ISCHECK", check);
		h.put("USER", user);
		h.put("USERNAME", name);
		h.put("DEPTNO", dept);
		h.put("EMPID", "001");
		h.put("EMPNAME", "店長");
		h.put("TRADETYPE", 5);
		h.put("HANDNO", "+2");
		h.put("ATOT", 2);
		h.put("ASUM", bsum);
		h.put("BSUM", bsum);
		h.put("CASH", bsum);
		db.insert("qhead", null, h);
		ContentValues i = new ContentValues();
		for (String c : new String[] { "FORMNO", "TR", "QKIND", "FORMDATE", "CREATEDATETIME", "ISCONFIRM", "ISCHECK",
				"USER", "USERNAME", "DEPTNO" })
			i.put(c, h.getAsString(c));
		i.put("GOODSNO", "G1");
		i.put("GOODSNOS", "G1-01-M");
		i.put("GOODSNAME", "襯衫");
		i.put("COLORS", "白");
		i.put("SIZES", "M");
		i.put("COLOR", "01");
		i.put("UNIT1", "白");
		i.put("SIZE", "M");
		i.put("UNIT", 2);
		i.put("UNIT" + kind.charAt(0) + "0", 2);
		i.put("UNITPRICE", bsum / 2);
		i.put("SUBPRICE", bsum);
		i.put("PS", "");
		db.insert("qitems", null, i);
		db.close();
	}

	/** QPosff as StockManage opens it. */
	public QPosff qposff(int kind, String dept) {
		return qposff(kind, dept, 100);
	}

	public QPosff qposff(int kind, String dept, int mode) {
		Intent in = new Intent(ctx, QPosff.class).putExtra("search_mode", mode).putExtra("search_dept", dept)
				.putExtra("QPosff", kind);
		return Robolectric.buildActivity(QPosff.class, in).setup().get();
	}

	/** The group rows of QPosff's list: the bill numbers, or the days of the day summary. */
	public static List<String> shown(QPosff a) {
		ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(R.id.list_item_expand)).getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			out.add(((QPosff.GroupData) ad.getGroup(g)).SEARCH);
		}
		return out;
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Long-presses row flat (groups and the children of expanded groups, in order) of QPosff's list. */
	public static void longPress(QPosff a, int flat) {
		ExpandableListView l = (ExpandableListView) a.findViewById(R.id.list_item_expand);
		l.getOnItemLongClickListener().onItemLongClick(l, null, flat, l.getAdapter().getItemId(flat));
	}

	/** Picks entry item of the list dialog shown last. */
	public static void pick(int item) {
		Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** Runs what the main looper holds (a dialog button's click is posted). */
	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first column of the first row of sql, or null. */
	public String one(String sql, String... args) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		Cursor cs = db.rawQuery(sql, args);
		String v = cs.moveToFirst() ? cs.getString(0) : null;
		cs.close();
		db.close();
		return v;
	}

	/** "Class k=v k=v" of a started intent, its extras sorted by name. */
	public static String describe(Intent in) {
		StringBuilder sb = new StringBuilder(in.getComponent() == null ? in.getAction()
				: in.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		if (in.getExtras() != null) {
			for (String k : new java.util.TreeSet<String>(in.getExtras().keySet())) {
				sb.append(' ').append(k).append('=').append(in.getExtras().get(k));
			}
		}
		return sb.toString();
	}
}
