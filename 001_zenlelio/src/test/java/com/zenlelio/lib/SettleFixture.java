package com.zenlelio.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PrinterStub;

/** Shared set-up of the settle tests: the printer stand-in, a sales bill, one-value queries, list dialogs. */
public class SettleFixture {

	public final Context ctx = RuntimeEnvironment.getApplication();
	public PrinterStub printer;
	public File printed;

	/** The printer stand-in on a free 127.0.0.1 port; SYS/BAR_IP fields 1:2 (tags) and 4:5 (bills) point at it. */
	public void startPrinter() throws Exception {
		printed = Files.createTempFile("printer", ".bin").toFile();
		printer = PrinterStub.start(0, printed);
		String port = String.valueOf(printer.getPort());
		Utilis.putIni(ctx, "SYS", "BAR_IP", "127.0.0.1", 2);
		Utilis.putIni(ctx, "SYS", "BAR_IP", port, 3);
		Utilis.putIni(ctx, "SYS", "BAR_IP", "127.0.0.1", 4);
		Utilis.putIni(ctx, "SYS", "BAR_IP", port, 5);
	}

	/** What the printer received (BIG5 text, as the app sends it), once at least n bytes arrived. */
	public String printed(int n) throws Exception {
		byte[] got = new byte[0];
		for (int i = 0; i < 100 && got.length < n; i++) {
			Thread.sleep(50);
			got = Files.readAllBytes(printed.toPath());
		}
		printer.stop();
		return new String(got, "BIG5");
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

	/** Runs one SQL statement on the app DB. */
	public void exec(String sql) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		db.execSQL(sql);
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

	/** Taps entry pos of the list dialog on screen. */
	public static void pick(int pos) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Shadows.shadowOf(d).clickOnItem(pos);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
