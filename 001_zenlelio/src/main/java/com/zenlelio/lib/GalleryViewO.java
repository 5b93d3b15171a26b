package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pwbuyer.main.R;

import java.util.ArrayList;

/**
 * 預購/留貨清單: the pre-ordered (ISCHECK 'Y', ISCONFIRM 'N' or 'O') and held (ISCONFIRM 'R') lines of
 * sales bills (kinds 3x) that match GalleryASK (a SQL condition from the caller) in GalleryDept.
 * GalleryMode 0 a member's, 1 one goods', 3 a goods list: a tap moves the line to the member's
 * pre-order bill (dept+machine no.+"5"+member) or hold bill (...+"6"+member).
 * GalleryMode 2 (held to sale): a tap moves the line into the sale bill FormNo.
 * Bills that are missing are made from the line's bill head; both bills are recounted.
 * Result: RESULT_OK with GalleryMode, GVPO_modify (1 once a line moved) and FormNo.
 */
public class GalleryViewO extends Activity {
	private final String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	private final String mBankn = deptStr[0] + deptStr[1];
	private final String[] A123 = { "預購", "留貨", "銷貨" };
	private int mMode = 0;
	private String mAsk, mDept, mFno;
	private final ArrayList<String[]> mRows = new ArrayList<String[]>();
	private final ArrayList<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
		mMode = getIntent().getIntExtra("GalleryMode", 0);
		mAsk = String.valueOf(getIntent().getStringExtra("GalleryASK"));
		if (mAsk.equals("null")) mAsk = "";
		mDept = getIntent().getStringExtra("GalleryDept");
		mFno = getIntent().getStringExtra("FormNo");
		String[] titles = { "會員預購留貨清單", "商品預購留貨清單", "留貨轉銷貨:" + mFno, "商品預購留貨清單" };
		setTitle(titles[Math.min(Math.max(mMode, 0), 3)]);
		setResult(RESULT_OK, result(0));

		ListView list = (ListView) findViewById(R.id.listview);
		mAdapter = new ArrayAdapter<String>(this, R.layout.list_param, R.id.text_title, mNames);
		list.setAdapter(mAdapter);
		getData();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Utilis.runVibrate(GalleryViewO.this);
				final String[] row = mRows.get(pos);
				if (mMode == 2) {
					moveLine(row, 2);
					return;
				}
				final int now = row[6].equalsIgnoreCase("R") ? 1 : 0;
				final String[] menu = { row[1] + A123[now] + "_立刻轉" + A123[1 - now], "返回" };
				new AlertDialog.Builder(GalleryViewO.this).setTitle("請選擇以下功能")
						.setItems(menu, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) moveLine(row, 1 - now);
							}
						}).show();
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Intent result(int modify) {
		return new Intent().putExtra("GalleryMode", mMode).putExtra("GVPO_modify", modify).putExtra("FormNo", mFno);
	}

	/** Rows: FORMNO, GOODSNOS, CREATEDATETIME, QKIND, USER, qty, ISCONFIRM. */
	private void getData() {
		mRows.clear();
		mNames.clear();
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer sql = new StringBuffer("select FORMNO,GOODSNOS,CREATEDATETIME,QKIND,USER,"
				+ "UNIT30,ISCONFIRM,USERNAME,GOODSNAME from qitems where QKIND like '3%' and ISCHECK='Y'");
		if (mMode == 2) {
			sql.append(" and ISCONFIRM='R'");
		} else {
			sql.append(" and ISCONFIRM in ('N','O','R')");
		}
		ArrayList<String> args = new ArrayList<String>();
		if (mDept != null && mDept.length() > 0) {
			sql.append(" and DEPTNO=?");
			args.add(mDept);
		}
		sql.append(mAsk).append(" order by USER,FORMNO,GOODSNOS");
		Cursor cs = db.rawQuery(sql.toString(), args.toArray(new String[0]));
		while (cs.moveToNext()) {
			String[] r = new String[7];
			for (int i = 0; i < 7; i++) r[i] = String.valueOf(cs.getString(i));
			mRows.add(r);
			mNames.add((r[6].equalsIgnoreCase("R") ? "[留貨]" : "[預購]") + r[4] + "/" + cs.getString(7) + " "
					+ r[1] + " " + cs.getString(8) + " " + r[5] + "件 " + r[0]);
		}
		cs.close();
		db.close();
		mAdapter.notifyDataSetChanged();
	}

	/** Moves one line to state to (0 pre-order, 1 held, 2 sale bill FormNo). */
	private void moveLine(String[] row, int to) {
		String target = to == 2 ? mFno : mBankn + (to == 0 ? "5" : "6") + row[4];
		String conf = to == 1 ? "R" : "N";
		String chk = to == 2 ? "N" : "Y";
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor ch = db.rawQuery("select * from qhead where FORMNO=?", new String[] { target });
		if (!ch.moveToFirst()) {
			ch.close();
			ch = db.rawQuery("select * from qhead where FORMNO=?", new String[] { row[0] });
			if (ch.moveToFirst()) {
				ContentValues head = new ContentValues();
				for (int i = 0; i < ch.getColumnCount(); i++) head.put(ch.getColumnName(i), ch.getString(i));
				for (String c : new String[] { "ORDCASH", "ORDCARD", "CASH", "CARD", "ATM", "TRCASH", "ATOT", "ASUM",
						"BSUM", "DISMONEY", "TURESUM", "COSTS" }) {
					head.put(c, 0);
				}
				head.put("FORMNO", target);
				head.put("ISCONFIRM", conf);
				head.put("ISCHECK", chk);
				head.put("ORDDATE", "");
				head.put("FINEDATE", "");
				head.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
				db.insert("qhead", null, head);
			}
		}
		ch.close();
		ContentValues value = new ContentValues();
		value.put("FORMNO", target);
		value.put("ISCONFIRM", conf);
		value.put("ISCHECK", chk);
		value.put("TR", row[3]);
		db.update("qitems", value, "FORMNO=? and GOODSNOS=? and CREATEDATETIME=?", new String[] { row[0], row[1], row[2] });
		// 預購/留貨 保留數量 UNIT = 件數, 銷貨 0
		db.execSQL("update qitems set UNIT=" + (to == 2 ? "0" : "UNIT30") + " where FORMNO=? and GOODSNOS=? and CREATEDATETIME=?",
				new Object[] { target, row[1], row[2] });
		db.close();
		GalleryViewP.recountHead(this, row[0], row[3]);
		GalleryViewP.recountHead(this, target, row[3]);
		setResult(RESULT_OK, result(1));
		Toast.makeText(this, row[1] + "_" + A123[to] + ":" + target, Toast.LENGTH_SHORT).show();
		getData();
	}
}
