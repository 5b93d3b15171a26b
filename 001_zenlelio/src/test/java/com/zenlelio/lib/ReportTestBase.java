package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PrinterStub;

/**
 * Shared set-up of the report tests: a small shop (head office AA, store A1, customers C1 and C2,
 * clerk E1, supplier F1, goods G1 and G2: goods in 30 days ago, a transfer to A1, sales today and
 * two days ago), the printer stand-in, and reading what a screen shows or opens.
 */
abstract class ReportTestBase extends CloudTestBase {

	PrinterStub printer;
	File printed;

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	void seed() {
		SQLiteDatabase db = Utilis.getDB(ctx);
		cust(db, "20", "AA", "總公司", "");
		cust(db, "20", "A1", "門市A1", "");
		cust(db, "30", "C1", "王小明", "");
		cust(db, "30", "C2", "李大華", "");
		cust(db, "40", "E1", "店員甲", "10");
		db.execSQL("insert into qfact(TR,FACTNO,FACTNAME,MOBIL) values('10','F1','廠商一','02-1111')");
		db.execSQL("insert into qdetail(GOODSNO,GOODSNAME,SUPPLY,PIC) values('G1','襯衫','F1',''),('G2','長褲','F1','')");
		// goods in at AA, then AA sends 4 white M shirts to A1
		bill(db, "IN1", "10", day(-30), "AA", "F1", 0, 0, line("G1", "白", "M", 10, 60), line("G1", "白", "L", 10, 60), line("G2", "黑", "M", 5, 150));
		bill(db, "TR1", "20", day(-20), "AA", "A1", 0, 0, line("G1", "白", "M", 4, 60));
		// sales: C1 pays 2 shirts in full, C2 owes 200 of a 300 pair of trousers, A1 sells C1 a shirt
		bill(db, "S1", "30", day(0), "AA", "C1", 200, 200, line("G1", "白", "M", 2, 100));
		bill(db, "S2", "30", day(0), "AA", "C2", 300, 100, line("G2", "黑", "M", 1, 300));
		bill(db, "S3", "30", day(-2), "A1", "C1", 100, 0, line("G1", "白", "M", 1, 100));
		db.close();
	}

	private void cust(SQLiteDatabase db, String tr, String no, String name, String gpslo) {
		db.execSQL("insert into qcust(TR,CUSTNO,CUSTNAME,MOBIL,GPSLO,PIC) values(?,?,?,?,?,?)", new Object[] { tr, no, name, "0911-000", gpslo, no + ".jpg" });
	}

	Object[] line(String goods, String colour, String size, int qty, int price) {
		return new Object[] { goods, colour, size, qty, price };
	}

	/** A confirmed bill and its lines: kind 10 counts UNIT10, 2x UNIT20, 30 UNIT30. */
	void bill(SQLiteDatabase db, String formno, String kind, String date, String dept, String user, int bsum, int cash, Object[]... lines) {
		ContentValues h = new ContentValues();
		h.put("FORMNO", formno);
		h.put("QKIND", kind);
		h.put("TR", "Y1");
		h.put("FORMDATE", date);
		h.put("ISCONFIRM", "Y");
		h.put("ISCHECK", "N");
		h.put("FINEDATE", "");
		h.put("ORDDATE", "");
		h.put("USER", user);
		h.put("USERNAME", user.equals("C1") ? "王小明" : user.equals("C2") ? "李大華" : user);
		h.put("DEPTNO", dept);
		h.put("EMPID", "E1");
		h.put("HANDNO", "1");
		h.put("TRADETYPE", 5);
		h.put("BSUM", bsum);
		h.put("CASH", cash);
		h.put("ATOT", lines.length);
		h.put("ASUM", bsum);
		db.insert("qhead", null, h);
		for (Object[] l : lines) {
			int qty = (Integer) l[3], price = (Integer) l[4];
			ContentValues i = new ContentValues();
			for (String k : new String[] { "FORMNO", "QKIND", "FORMDATE", "ISCONFIRM", "ISCHECK", "USER", "DEPTNO", "EMPID", "TRADETYPE" }) {
				i.put(k, h.getAsString(k));
			}
			i.put("SUPPLY", "F1");
			i.put("GOODSNO", (String) l[0]);
			i.put("GOODSNOS", l[0] + "-" + l[1] + "-" + l[2]);
			i.put("GOODSNAME", l[0].equals("G1") ? "襯衫" : "長褲");
			i.put("GOODSTYPE", "T1");
			i.put("COLOR", l[1].equals("白") ? "01" : "02");
			i.put("UNIT1", (String) l[1]);
			i.put("SIZE", (String) l[2]);
			i.put("UNIT" + kind.charAt(0) + "0", qty);
			i.put("UNITPRICE", price);
			i.put("DISCOUNT", 100);
			i.put("SUBPRICE", qty * price);
			i.put("P1", 50);
			i.put("P2", 10);
			i.put("CREATEDATETIME", date);
			i.put("PIC", "");
			i.put("EMPNAME", "店員甲");
			i.put("COUNTRY", "台灣");
			i.put("ACOST", qty * 50);
			db.insert("qitems", null, i);
		}
	}

	void execSQL(String sql) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		db.execSQL(sql);
		db.close();
	}

	/** The cloud stand-in holding the shop: bills, customers and suppliers uploaded, this device AA. */
	void cloudShop() throws Exception {
		startCloud();
		Utilis.putIni(ctx, "SYS", "DEPT", "AA", 1);
		DBCloud.aa1_aa0_update_HI(ctx);
		DBCloud.aa1_aa0_qcust(ctx);
		DBCloud.aa1_aa0_qfact(ctx);
	}

	void startPrinter() throws Exception {
		printed = Files.createTempFile("printer", ".bin").toFile();
		printer = PrinterStub.start(0, printed);
		Utilis.putIni(ctx, "SYS", "BAR_IP", "127.0.0.1", 4);
		Utilis.putIni(ctx, "SYS", "BAR_IP", String.valueOf(printer.getPort()), 5);
	}

	/** What the printer received, once a whole label (ending "E\r\n") is there. */
	String printed() throws Exception {
		String got = "";
		for (int i = 0; i < 100 && !got.endsWith("E\r\n"); i++) {
			Thread.sleep(50);
			got = new String(Files.readAllBytes(printed.toPath()), "BIG5");
		}
		return got;
	}

	@After
	public void stopPrinter() throws Exception {
		if (printer != null) printer.stop();
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps item pos of the menu dialog the screen shows last. */
	static void pick(int pos) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getListView().performItemClick(null, pos, pos);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Long-presses group g (child c, or c -1 for the group row) of an expandable list. */
	static void longPress(android.widget.ExpandableListView l, int g, int c) {
		long packed = c < 0 ? android.widget.ExpandableListView.getPackedPositionForGroup(g)
				: android.widget.ExpandableListView.getPackedPositionForChild(g, c);
		if (c >= 0) l.expandGroup(g);
		l.getOnItemLongClickListener().onItemLongClick(l, null, l.getFlatListPosition(packed), packed);
	}

	/** Picks the options-menu entry with this title. */
	static void menu(Activity a, String title) {
		android.view.Menu m = Shadows.shadowOf(a).getOptionsMenu();
		for (int i = 0; i < m.size(); i++) {
			if (m.getItem(i).getTitle().toString().equals(title)) a.onOptionsItemSelected(m.getItem(i));
		}
	}

	/** Presses OK on the dialog the screen shows last (the date range). */
	static void ok() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Starts the activity the screen opened last, as Android would. */
	Activity next(Activity from) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The visible text of a view tree, lists included, one text per line. */
	static String text(View v) {
		StringBuilder b = new StringBuilder();
		text(v, b);
		return b.toString();
	}

	private static void text(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) text(a.getView(i, null, (ViewGroup) v), b);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), b);
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append("\n");
		}
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}
}
