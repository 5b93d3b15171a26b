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
import android.widget.ListView;

import com.pwbuyer.main.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared set-up of the transfer tests (TransManage, DataImports): import files, goods, contacts, dialogs. */
public class TransFixture {
	public final Context ctx = RuntimeEnvironment.getApplication();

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

	/** Inserts one row: column, value, column, value... */
	public void row(String table, Object... cv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < cv.length; i += 2) v.put((String) cv[i], String.valueOf(cv[i + 1]));
		SQLiteDatabase db = Utilis.getDB(ctx);
		db.insert(table, null, v);
		db.close();
	}

	/** Goods G1 (棉衫, colours 01 紅 / 02 藍, sizes S,M, cost 80) and G2 (長褲, colour 01 黑, size F, cost 150). */
	public void goods() {
		row("qdetail", "GOODSNO", "G1", "GOODSNAME", "棉衫", "BATCH", "B01", "COLORNO", "01，02", "COLOR", "紅，藍",
				"SIZE", "S,M", "UNIT", 1, "P1", 80, "P5", 250);
		row("qdetail", "GOODSNO", "G2", "GOODSNAME", "長褲", "BATCH", "B01", "COLORNO", "01", "COLOR", "黑",
				"SIZE", "F", "UNIT", 1, "P1", 150, "P5", 400);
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

	/** DataImports on path, started as TransManage starts it. */
	public DataImports open(String path) {
		return Robolectric.buildActivity(DataImports.class, new Intent().putExtra("make_mode", path)).setup().get();
	}

	/** The listed lines: goods name colour size price count. */
	public List<String> listed(DataImports a) {
		List<String> out = new ArrayList<String>();
		ListView l = (ListView) a.findViewById(R.id.list_csv_data);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			DataImports.RepData d = (DataImports.RepData) l.getAdapter().getItem(i);
			out.add(d.iGoods + " " + d.iName + " " + d.iCountry + " " + d.iNumber + " " + d.iMoney + " " + d.iCompany);
		}
		return out;
	}

	/** Taps entry pos of the open list dialog (DialogUtilis.showDialog). */
	public void choose(int pos) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pos);
		idle();
	}

	/** Hands a the result of the picker it started last: RESULT_OK with key=value. Returns the picker's intent. */
	public Intent pick(Activity a, String key, String value) {
		Intent started = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(key, value));
		idle();
		return started;
	}

	/** 匯入 then 開始匯入. */
	public void importAll(DataImports a) {
		a.findViewById(R.id.btn_tool).performClick();
		choose(1);
	}

	public AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
