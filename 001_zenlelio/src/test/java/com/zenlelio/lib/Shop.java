package com.zenlelio.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pwbuyer.main.R;
import com.zenlelio.main.QPosff;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CloudServer;
import stubs.PrinterStub;

/**
 * The shared set-up of the tests: rows in the app DB (a small shop: head office AA, store A1, customers C1 and C2,
 * clerk E1, supplier F1, goods G1 and G2, and bills of each kind), the cloud and printer stand-ins on free 127.0.0.1
 * ports with the settings pointed at them, starting screens as their callers do and acting on them, reading what
 * they show. Tests either extend it or hold one.
 */
public class Shop {

	public final Context ctx = RuntimeEnvironment.getApplication();
	public CloudServer cloud;
	public PrinterStub printer;
	public File printed;

	public static final int LIST = R.id.listview;

	// ---- the app DB

	/** Runs one SQL statement on the app DB. */
	public void exec(String sql, Object... args) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		db.execSQL(sql, args);
		db.close();
	}

	/** The first column of the first row, or null. */
	public String one(String sql, String... args) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		Cursor cs = db.rawQuery(sql, args);
		String v = cs.moveToFirst() ? cs.getString(0) : null;
		cs.close();
		db.close();
		return v;
	}

	/** The first column of the first row as a number (0 when none). */
	public double num(String sql, String... args) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		Cursor cs = db.rawQuery(sql, args);
		double v = cs.moveToFirst() ? cs.getDouble(0) : 0;
		cs.close();
		db.close();
		return v;
	}

	/** Every row of sql, columns joined by "|"; whole numbers without ".0". */
	public List<String> rows(String sql, String... args) {
		List<String> out = new ArrayList<String>();
		SQLiteDatabase db = Utilis.getDB(ctx);
		Cursor cs = db.rawQuery(sql, args);
		while (cs.moveToNext()) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < cs.getColumnCount(); i++) {
				double d = cs.getDouble(i);
				b.append(i > 0 ? "|" : "").append(cs.getType(i) == Cursor.FIELD_TYPE_FLOAT && d == Math.rint(d) ? String.valueOf((long) d) : cs.getString(i));
			}
			out.add(b.toString());
		}
		cs.close();
		db.close();
		return out;
	}

	/** Inserts one row: column, value, column, value... */
	public void row(String table, Object... cv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < cv.length; i += 2) v.put((String) cv[i], String.valueOf(cv[i + 1]));
		SQLiteDatabase db = Utilis.getDB(ctx);
		db.insert(table, null, v);
		db.close();
	}

	// ---- the shop's rows

	/** "yyyy-MM-dd" of today plus days. */
	public static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Goods G1 (棉衫, colours 01 紅 / 02 藍, sizes S,M, cost 80) and G2 (長褲, colour 01 黑, size F, cost 150). */
	public void goods() {
		row("qdetail", "GOODSNO", "G1", "GOODSNAME", "棉衫", "BATCH", "B01", "COLORNO", "01，02", "COLOR", "紅，藍",
				"SIZE", "S,M", "UNIT", 1, "P1", 80, "P5", 250);
		row("qdetail", "GOODSNO", "G2", "GOODSNAME", "長褲", "BATCH", "B01", "COLORNO", "01", "COLOR", "黑",
				"SIZE", "F", "UNIT", 1, "P1", 150, "P5", 400);
	}

	/**
	 * The report shop: goods in 30 days ago, a transfer to A1, sales today and two days ago.
	 */
	public void seed() {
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

	/** A line of bill(db, ...). */
	public Object[] line(String goods, String colour, String size, int qty, int price) {
		return new Object[] { goods, colour, size, qty, price };
	}

	/** A confirmed bill and its lines: kind 10 counts UNIT10, 2x UNIT20, 30 UNIT30. */
	public void bill(SQLiteDatabase db, String formno, String kind, String date, String dept, String user, int bsum, int cash, Object[]... lines) {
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

	/** A bill head and its lines of goods G1 sold to C1 today. */
	public void bill(String formno, String tr, String... sizes) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		String today = day(0);
		ContentValues h = new ContentValues();
		h.put("FORMNO", formno);
		h.put("TR", tr);
		h.put("QKIND", "30");
		h.put("FORMDATE", today);
		h.put("ISCONFIRM", "Y");
		h.put("ISCHECK", "N");
		h.put("USER", "C1");
		h.put("USERNAME", "王小明");
		h.put("DEPTNO", "D1");
		h.put("EMPID", "E1");
		h.put("EMPNAME", "店員甲");
		h.put("BSUM", 100 * sizes.length);
		h.put("CASH", 100 * sizes.length);
		db.insert("qhead", null, h);
		for (String size : sizes) {
			ContentValues i = new ContentValues();
			i.put("FORMNO", formno);
			i.put("TR", tr);
			i.put("QKIND", "30");
			i.put("FORMDATE", today);
			i.put("ISCONFIRM", "Y");
			i.put("ISCHECK", "N");
			i.put("USER", "C1");
			i.put("USERNAME", "王小明");
			i.put("DEPTNO", "D1");
			i.put("GOODSNO", "G1");
			i.put("GOODSNOS", "G1-01-" + size);
			i.put("GOODSNAME", "襯衫");
			i.put("UNIT1", "白");
			i.put("UNIT30", 1);
			i.put("UNITPRICE", 100);
			i.put("SUBPRICE", 100);
			i.put("DISCOUNT", 100);
			db.insert("qitems", null, i);
		}
		db.close();
	}

	/** An open sales bill (kind 30) of member C1 in dept AA, one line per goods-colour-size at unitprice (P5). */
	public void bill(String fno, double unitprice, String... goodsNos) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		ContentValues h = new ContentValues();
		h.put("FORMNO", fno);
		h.put("TR", "30");
		h.put("QKIND", "30");
		h.put("FORMDATE", "2025-03-01");
		h.put("ISCONFIRM", "N");
		h.put("ISCHECK", "N");
		h.put("USER", "C1");
		h.put("USERNAME", "王小明");
		h.put("DEPTNO", "AA");
		h.put("EMPID", "001");
		h.put("EMPNAME", "店長");
		h.put("TRADETYPE", 5);
		h.put("HANDNO", "+" + goodsNos.length);
		h.put("ATOT", goodsNos.length);
		h.put("ASUM", unitprice * goodsNos.length);
		h.put("BSUM", unitprice * goodsNos.length);
		h.put("ORDDATE", "");
		h.put("FINEDATE", "");
		h.put("PS", "");
		h.put("PS1", "");
		db.insert("qhead", null, h);
		int n = 0;
		for (String g : goodsNos) {
			ContentValues i = new ContentValues();
			for (String c : new String[] { "FORMNO", "TR", "QKIND", "FORMDATE", "ISCONFIRM", "ISCHECK", "USER", "USERNAME", "DEPTNO" })
				i.put(c, h.getAsString(c));
			i.put("GOODSNO", g.substring(0, g.indexOf("-")));
			i.put("GOODSNOS", g);
			i.put("GOODSNAME", "襯衫");
			i.put("COLOR", "01");
			i.put("UNIT1", "黑色");
			i.put("SIZE", g.substring(g.lastIndexOf("-") + 1));
			i.put("UNIT30", 1);
			i.put("P5", unitprice);
			i.put("UNITPRICE", unitprice);
			i.put("SUBPRICE", unitprice);
			i.put("DISCOUNT", 100);
			i.put("ORDDATE", 1);
			i.put("CREATEDATETIME", "25030110000" + (n++));
			db.insert("qitems", null, i);
		}
		db.close();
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

	// ---- the stand-ins

	/** The cloud stand-in on a free 127.0.0.1 port; SYS/IMPORT pointed at it. */
	public void startCloud() throws Exception {
		File data = Files.createTempDirectory("cloud").toFile();
		cloud = CloudServer.start(0, data, 0, "ftp00", "ftp00pw");
		online("127.0.0.1:" + cloud.getPort());
		Utilis.putIni(ctx, "SYS", "IMPORT", "127.0.0.1", 6);
		Utilis.putIni(ctx, "SYS", "IMPORT", String.valueOf(cloud.getFtpPort()), 9);
	}

	public void online(String host) {
		Utilis.putIni(ctx, "SYS", "IMPORT", host, 1);
		Utilis.putIni(ctx, "SYS", "IMPORT", "zen", 2);
		Utilis.putIni(ctx, "SYS", "IMPORT", "1", 3);
		Utilis.putIni(ctx, "SYS", "IMPORT", "ftp00", 4);
		Utilis.putIni(ctx, "SYS", "IMPORT", "ftp00pw", 5);
		Utilis.putIni(ctx, "SYS", "DEPT", "D1", 1);
		Utilis.putIni(ctx, "SYS", "DEPT", "A", 2);
	}

	/** The cloud stand-in holding the shop: bills, customers and suppliers uploaded, this device AA. */
	public void cloudShop() throws Exception {
		startCloud();
		Utilis.putIni(ctx, "SYS", "DEPT", "AA", 1);
		DBCloud.aa1_aa0_update_HI(ctx);
		DBCloud.aa1_aa0_qcust(ctx);
		DBCloud.aa1_aa0_qfact(ctx);
	}

	@After
	public void stopCloud() {
		if (cloud != null) cloud.stop();
	}

	/** The printer stand-in on a free 127.0.0.1 port; SYS/BAR_IP fields 2:3 (tags) and 4:5 (bills) point at it. */
	public void startPrinter() throws Exception {
		printed = Files.createTempFile("printer", ".bin").toFile();
		printer = PrinterStub.start(0, printed);
		String port = String.valueOf(printer.getPort());
		Utilis.putIni(ctx, "SYS", "BAR_IP", "127.0.0.1", 2);
		Utilis.putIni(ctx, "SYS", "BAR_IP", port, 3);
		Utilis.putIni(ctx, "SYS", "BAR_IP", "127.0.0.1", 4);
		Utilis.putIni(ctx, "SYS", "BAR_IP", port, 5);
	}

	/** What the printer received, once a whole label (ending "E\r\n") is there. */
	public String printed() throws Exception {
		String got = "";
		for (int i = 0; i < 100 && !got.endsWith("E\r\n"); i++) {
			Thread.sleep(50);
			got = new String(Files.readAllBytes(printed.toPath()), "BIG5");
		}
		return got;
	}

	/** What the printer received (BIG5 text, as the app sends it), once at least n bytes arrived; stops the printer. */
	public String printed(int n) throws Exception {
		byte[] got = new byte[0];
		for (int i = 0; i < 100 && got.length < n; i++) {
			Thread.sleep(50);
			got = Files.readAllBytes(printed.toPath());
		}
		printer.stop();
		return new String(got, "BIG5");
	}

	@After
	public void stopPrinter() throws Exception {
		if (printer != null) printer.stop();
	}

	// ---- screens

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen that a caller's startActivity intent opens, as the system would start it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the activity the screen opened last, as Android would. */
	public static Activity next(Activity from) {
		return open(started(from));
	}

	/** The intent that `caller` started last. */
	public static Intent started(Activity caller) {
		return shadow(caller).getNextStartedActivity();
	}

	/** Hands the result of `done`, opened by `request`, back to `caller`. */
	public static void reply(Activity caller, Intent request, Activity done) {
		shadow(caller).receiveResult(request, shadow(done).getResultCode(), shadow(done).getResultIntent());
	}

	/** Hands a the result of the picker it started last: RESULT_OK with key=value. Returns the picker's intent. */
	public static Intent pick(Activity a, String key, String value) {
		Intent started = started(a);
		shadow(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(key, value));
		idle();
		return started;
	}

	public static ShadowActivity shadow(Activity a) {
		return shadowOf(a);
	}

	/** QPosff as StockManage opens it. */
	public QPosff qposff(int kind, String dept) {
		return qposff(kind, dept, 100);
	}

	public QPosff qposff(int kind, String dept, int mode) {
		Intent in = new Intent(ctx, QPosff.class).putExtra("search_mode", mode).putExtra("search_dept", dept)
				.putExtra("QPosff", kind);
		return start(QPosff.class, in);
	}

	/** Runs what the main looper holds (a dialog button's click is posted). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the screens answer through handlers). */
	public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks view id and runs what that posted. */
	public static void tap(Activity a, int id) {
		click(a, id);
		idle();
	}

	/** Taps row pos of a list. */
	public static void tap(Activity a, int listId, int pos) {
		ListView l = (ListView) a.findViewById(listId);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
	}

	public static void longTap(Activity a, int listId, int pos) {
		ListView l = (ListView) a.findViewById(listId);
		l.getOnItemLongClickListener().onItemLongClick(l, null, pos, pos);
	}

	/** Long-presses row flat (groups and the children of expanded groups, in order) of QPosff's list. */
	public static void longPress(QPosff a, int flat) {
		ExpandableListView l = (ExpandableListView) a.findViewById(R.id.list_item_expand);
		l.getOnItemLongClickListener().onItemLongClick(l, null, flat, l.getAdapter().getItemId(flat));
	}

	/** Long-presses group g (child c, or c -1 for the group row) of an expandable list. */
	public static void longPress(ExpandableListView l, int g, int c) {
		long packed = c < 0 ? ExpandableListView.getPackedPositionForGroup(g)
				: ExpandableListView.getPackedPositionForChild(g, c);
		if (c >= 0) l.expandGroup(g);
		l.getOnItemLongClickListener().onItemLongClick(l, null, l.getFlatListPosition(packed), packed);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks the options-menu entry with this title. */
	public static void menu(Activity a, String title) {
		android.view.Menu m = shadowOf(a).getOptionsMenu();
		for (int i = 0; i < m.size(); i++) {
			if (m.getItem(i).getTitle().toString().equals(title)) a.onOptionsItemSelected(m.getItem(i));
		}
	}

	/** The dialog the screen shows last. */
	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps entry pos of the list dialog on screen. */
	public static void pick(int pos) {
		idle();
		shadowOf(dialog()).clickOnItem(pos);
		idle();
	}

	/** Presses OK on the dialog the screen shows last (the date range). */
	public static void ok() {
		dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// ---- what screens show

	/** The text of TextView id. */
	public static String textOf(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible text of a view tree, lists included, one text per line. */
	public static String text(View v) {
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

	/** The visible text of view id, one text per line. */
	public static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** The text each row of a list shows. */
	public static List<String> rows(Activity a, int listId) {
		ListView l = (ListView) a.findViewById(listId);
		Adapter ad = l.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) out.add(rowText(ad.getView(i, null, l)));
		return out;
	}

	private static String rowText(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += rowText(((ViewGroup) v).getChildAt(i));
		return s;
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

	// ---- DataImports

	/** The import folder: SYS/BACKOUT field 5 under external storage. */
	public File folder() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ Utilis.getIni(ctx, "SYS", "BACKOUT", 5));
	}

	/** Writes text as name in the import folder; returns its full path. */
	public String csv(String name, String text) throws Exception {
		File f = new File(folder(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	/** DataImports on path, started as TransManage starts it. */
	public static DataImports imports(String path) {
		return start(DataImports.class, new Intent().putExtra("make_mode", path));
	}

	/** The listed lines: goods name colour size price count. */
	public static List<String> listed(DataImports a) {
		List<String> out = new ArrayList<String>();
		ListView l = (ListView) a.findViewById(R.id.list_csv_data);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			DataImports.RepData d = (DataImports.RepData) l.getAdapter().getItem(i);
			out.add(d.iGoods + " " + d.iName + " " + d.iCountry + " " + d.iNumber + " " + d.iMoney + " " + d.iCompany);
		}
		return out;
	}

	/** 匯入 then 開始匯入. */
	public static void importAll(DataImports a) {
		a.findViewById(R.id.btn_tool).performClick();
		pick(1);
	}
}
