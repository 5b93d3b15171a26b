package com.zenlelio.lib;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 輸出: writes one bill (make_mode 1: make_batch = FORMNO, make_kind = its kind) as a CSV file in
 * the folder DataImports reads (external storage + SYS/BACKOUT field 5), one line a
 * goods/colour/size: GOODS-COLOR-SIZE,quantity,unit price, CRLF line ends, UTF-8. make_mode 0 sends
 * one batch of goods (make_batch = qdetail BATCH; with make_01 1 only the goods make_user) to the
 * cloud (DBCloud.aa1_aa0_qdetail). Then it closes.
 */
public class MakeTransDetail extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mBatch = getIntent().getStringExtra("make_batch");
		int mMode = getIntent().getIntExtra("make_mode", 1);
		int nKind = getIntent().getIntExtra("make_kind", 30);
		String mUser = getIntent().getStringExtra("make_user");
		int m01 = getIntent().getIntExtra("make_01", 0);

		if (mMode != 1) {
			DBCloud.aa1_aa0_qdetail(this, mBatch, m01 == 1 ? mUser : null);
			finish();
			return;
		}
		StringBuffer buf = new StringBuffer();
		SQLiteDatabase db = Utilis.getDB(this);
		String unit = "UNIT" + String.valueOf(nKind).substring(0, 1) + "0";
		Cursor cs = db.rawQuery("select GOODSNOS,sum(" + unit + "),UNITPRICE from qitems where FORMNO=? and QKIND=?"
				+ " group by GOODSNOS,UNITPRICE order by GOODSNOS", new String[] { mBatch, String.valueOf(nKind) });
		while (cs.moveToNext()) {
			buf.append(cs.getString(0)).append(",").append(num(cs.getDouble(1))).append(",")
					.append(num(cs.getDouble(2))).append("\r\n");
		}
		cs.close();
		db.close();

		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ Utilis.getIni(this, "SYS", "BACKOUT", 5));
		dir.mkdirs();
		File file = new File(dir, mBatch + ".csv");
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				os.write(buf.toString().getBytes("UTF-8"));
			} finally {
				os.close();
			}
			Toast.makeText(this, "已輸出: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(this, "輸出失敗: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
		}
		finish();
	}

	private static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}
}
