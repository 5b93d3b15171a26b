package com.zenlelio.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.CloudServer;

/** Shared set-up of the cloud tests: the cloud stand-in on a free 127.0.0.1 port and SYS/IMPORT pointed at it. */
abstract class CloudTestBase {

	CloudServer cloud;
	Context ctx = RuntimeEnvironment.getApplication();

	void startCloud() throws Exception {
		File data = Files.createTempDirectory("cloud").toFile();
		cloud = CloudServer.start(0, data, 0, "ftp00", "ftp00pw");
		online("127.0.0.1:" + cloud.getPort());
		Utilis.putIni(ctx, "SYS", "IMPORT", "127.0.0.1", 6);
		Utilis.putIni(ctx, "SYS", "IMPORT", String.valueOf(cloud.getFtpPort()), 9);
	}

	void online(String host) {
		Utilis.putIni(ctx, "SYS", "IMPORT", host, 1);
		Utilis.putIni(ctx, "SYS", "IMPORT", "zen", 2);
		Utilis.putIni(ctx, "SYS", "IMPORT", "1", 3);
		Utilis.putIni(ctx, "SYS", "IMPORT", "ftp00", 4);
		Utilis.putIni(ctx, "SYS", "IMPORT", "ftp00pw", 5);
		Utilis.putIni(ctx, "SYS", "DEPT", "D1", 1);
		Utilis.putIni(ctx, "SYS", "DEPT", "A", 2);
	}

	@After
	public void stopCloud() {
		if (cloud != null) cloud.stop();
	}

	/** A bill head and its lines of goods G1 sold to C1 today. */
	void bill(String formno, String tr, String... sizes) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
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

	String one(String sql, String... args) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		android.database.Cursor cs = db.rawQuery(sql, args);
		String v = cs.moveToFirst() ? cs.getString(0) : null;
		cs.close();
		db.close();
		return v;
	}

	/** Runs the main looper until the condition holds (the screens answer through handlers). */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
