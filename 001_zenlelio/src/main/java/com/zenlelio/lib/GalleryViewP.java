/*
 * Turns a search passed in by the caller into a pick list of goods-colour-size rows, and adds a
 * tapped row to a bill. onCreate parses the GalleryChild fields, queries qdetail and fills mRows
 * and the displayed names in the same order, so a list position indexes mRows directly. addItem
 * reads the bill head and the goods record, then either raises the matching qitems line or inserts
 * a new one built from both. It then calls recountHead, which GalleryViewO also calls after it
 * moves a line.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.content.ContentValues;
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
 * 商品瀏覽: lists the goods catalogue (qdetail) found by the caller's search, one row per goods,
 * colour and size; a tap adds one piece of that goods-colour-size to the bill's qitems (or one
 * more to its line) and recounts the bill head. Extras: Bundle "GalleryChild" =
 * "search,nQhis,discount,formno,kind,mode,searchflag(DEPT 9),dept,0" as APos.runGVP and QPosff
 * build it. mode picks the search: 1/3/5 goods no. or style no., 4/7 name, 9 remark, others the
 * exact goods no. (style no. when searchflag is 1); an empty search lists the newest goods.
 * Result: RESULT_OK with GVPO_modify 1 once goods were added.
 */
public class GalleryViewP extends Activity {
	private String mSearch, mFno, mKind, mDept, mFlag;
	private int mMode = 0;
	private double mDiscount = 100;
	private int modify = 0;
	private final ArrayList<String[]> mRows = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
		// The appended ", " leaves " " as the last field, so split keeps empty fields before it:
		// "x,,100" becomes ["x","","100"," "].
		String[] child = (getIntent().getStringExtra("GalleryChild") + ", ").split(",");
		mSearch = child[0].trim();
		mDiscount = Utilis.toDouble(child[2]);
		// SUBPRICE is price*discount*n/100, so a discount of zero or below falls back to 100,
		// which is full price.
		if (mDiscount <= 0) mDiscount = 100;
		mFno = child[3];
		mKind = child[4];
		mMode = Utilis.toInt(child[5]);
		// Fields 6 and 7 are optional; without them the search flag is "0" and the dept is empty.
		mFlag = child.length > 6 ? child[6] : "0";
		mDept = child.length > 7 ? child[7] : "";
		setTitle("商品瀏覽:" + mSearch + " → " + mFno);

		String where;
		String[] args;
		if (mSearch.length() == 0) {
			where = "";
			args = new String[] {};
		} else if (mMode == 1 || mMode == 3 || mMode == 5) {
			where = " where GOODSNO like ? or SOURCENO like ?";
			// GOODSNO matches anywhere, SOURCENO only as a prefix: "AB" finds GOODSNO "XAB1" and
			// SOURCENO "AB9".
			args = new String[] { "%" + mSearch + "%", mSearch + "%" };
		} else if (mMode == 4 || mMode == 7) {
			where = " where GOODSNAME like ?";
			args = new String[] { "%" + mSearch + "%" };
		} else if (mMode == 9) {
			where = " where PS like ?";
			args = new String[] { "%" + mSearch + "%" };
		} else if (mFlag.equalsIgnoreCase("1")) {
			where = " where SOURCENO=?";
			args = new String[] { mSearch };
		} else {
			where = " where GOODSNO=?";
			args = new String[] { mSearch };
		}
		ArrayList<String> names = new ArrayList<String>();
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery("select MID,GOODSNO,GOODSNAME,COLORNO,COLOR,SIZE,P0 from qdetail" + where
				+ " order by CREATEDATETIME desc limit 50", args);
		while (cs.moveToNext()) {
			// Colour lists split on the full-width comma "，" and sizes on ",". A goods with 2
			// colours and 3 sizes gives 6 rows.
			String[] colNo = String.valueOf(cs.getString(3)).split("，");
			String[] col = String.valueOf(cs.getString(4)).split("，");
			String[] siz = String.valueOf(cs.getString(5)).split(",");
			for (int i = 0; i < colNo.length; i++) {
				for (int j = 0; j < siz.length; j++) {
					String goodsNos = cs.getString(1) + "-" + colNo[i] + "-" + siz[j];
					// When the COLOR list is shorter than COLORNO, the colour code stands in for
					// the name.
					mRows.add(new String[] { cs.getString(0), goodsNos, colNo[i], i < col.length ? col[i] : colNo[i], siz[j] });
					names.add(goodsNos + " " + cs.getString(2) + " " + (i < col.length ? col[i] : "") + " $" + cs.getDouble(6));
				}
			}
		}
		cs.close();
		db.close();
		if (names.size() == 0) {
			Toast.makeText(this, mSearch + "查無此貨號!!", Toast.LENGTH_SHORT).show();
		}

		ListView list = (ListView) findViewById(R.id.listview);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_param, R.id.text_title, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Utilis.runVibrate(GalleryViewP.this);
				addItem(mRows.get(pos));
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** One piece of goods-colour-size row[1] (qdetail MID row[0]) into the bill's qitems. */
	private void addItem(String[] row) {
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor ch = db.rawQuery("select * from qhead where FORMNO=?", new String[] { mFno });
		if (!ch.moveToFirst()) {
			ch.close();
			db.close();
			Toast.makeText(this, mFno + "查無此單據!!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The quantity column comes from the first digit of kind: "31" gives UNIT30, the same
		// column recountHead sums.
		String qty = "UNIT" + mKind.substring(0, 1) + "0";
		int nTrade = ch.getInt(ch.getColumnIndex("TRADETYPE"));
		// A trade type outside 0..5 prices at P5, so the column read below is always one of
		// P0..P5.
		if (nTrade < 0 || nTrade > 5) nTrade = 5;
		String isCheck = String.valueOf(ch.getString(ch.getColumnIndex("ISCHECK")));
		Cursor cd = db.rawQuery("select * from qdetail where MID=?", new String[] { row[0] });
		cd.moveToFirst();
		// Each tap adds at least one piece, even when qdetail UNIT is 0.
		int nUnit = Math.max(1, cd.getInt(cd.getColumnIndex("UNIT")));
		double price = cd.getDouble(cd.getColumnIndex("P" + nTrade));

		// A line is reused only when its discount is the same too; another discount gets a
		// separate line.
		Cursor ci = db.rawQuery("select " + qty + ",CREATEDATETIME from qitems where FORMNO=? and QKIND=? and GOODSNOS=? and DISCOUNT=?",
				new String[] { mFno, mKind, row[1], String.valueOf(mDiscount) });
		ContentValues value = new ContentValues();
		if (ci.moveToFirst()) {
			// Example: 2 on the line, nUnit 1, price 500, discount 90 gives n 3 and SUBPRICE
			// round(500*90*3/100) = 1350. UNIT follows the quantity only when the head has ISCHECK
			// 'Y'.
			double n = ci.getDouble(0) + nUnit;
			value.put(qty, n);
			value.put("UNIT", isCheck.equalsIgnoreCase("Y") ? n : 0);
			value.put("SUBPRICE", Math.round(price * mDiscount * n / 100));
			db.update("qitems", value, "FORMNO=? and QKIND=? and GOODSNOS=? and CREATEDATETIME=?",
					new String[] { mFno, mKind, row[1], ci.getString(1) });
		} else {
			for (String c : new String[] { "TR", "QKIND", "FORMNO", "HANDNO", "FORMDATE", "ISCONFIRM", "ISCHECK",
					"EMPID", "EMPNAME", "USER", "USERNAME", "TRADETYPE", "DEPTNO" }) {
				value.put(c, ch.getString(ch.getColumnIndex(c)));
			}
			// TR is copied from the head in the loop above and then replaced by the kind.
			value.put("TR", mKind);
			value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
			for (String c : new String[] { "SUPPLY", "SOURCENO", "BATCH", "GOODSNO", "GOODSNAME", "GOODSTYPE", "SEASON",
					"PIC", "P0", "P1", "P2", "P3", "P4", "P5" }) {
				value.put(c, cd.getString(cd.getColumnIndex(c)));
			}
			// Several qdetail columns are stored under other qitems names here: STATE into ID,
			// UNIT2 into YEAR, COLORNO into UNIT2 and COLOR into COLORS.
			value.put("ID", cd.getString(cd.getColumnIndex("STATE")));
			value.put("YEAR", cd.getString(cd.getColumnIndex("UNIT2")));
			value.put("COUNTRY", cd.getString(cd.getColumnIndex("COUNTRY")));
			value.put("RATE", cd.getDouble(cd.getColumnIndex("BILLRATE")));
			value.put("GOODSNOS", row[1]);
			value.put("COLOR", row[2]);
			// UNIT1 holds the colour name, and COLOR holds the colour code.
			value.put("UNIT1", row[3]);
			value.put("SIZE", row[4]);
			value.put("UNIT2", cd.getString(cd.getColumnIndex("COLORNO")));
			value.put("COLORS", cd.getString(cd.getColumnIndex("COLOR")));
			value.put("SIZES", cd.getString(cd.getColumnIndex("SIZE")));
			value.put("ORDDATE", nUnit);
			value.put(qty, nUnit);
			value.put("UNIT", isCheck.equalsIgnoreCase("Y") ? nUnit : 0);
			value.put("UNITPRICE", price);
			value.put("DISCOUNT", mDiscount);
			value.put("SUBPRICE", Math.round(price * mDiscount * nUnit / 100));
			// ACOST is P1 times the pieces, with no discount applied.
			value.put("ACOST", Math.round(cd.getDouble(cd.getColumnIndex("P1")) * nUnit));
			// PS records a reduced discount as a whole number, for example "85"; at 100 it is
			// empty.
			value.put("PS", mDiscount < 100 ? String.valueOf((int) mDiscount) : "");
			db.insert("qitems", null, value);
		}
		ci.close();
		cd.close();
		ch.close();
		// The handle is closed first because recountHead opens its own.
		db.close();
		recountHead(this, mFno, mKind);
		modify = 1;
		// The result is set on every add, so leaving by back or exit still reports GVPO_modify 1.
		setResult(RESULT_OK, new Intent().putExtra("GVPO_modify", modify));
		Toast.makeText(this, row[1] + " +" + nUnit, Toast.LENGTH_SHORT).show();
	}

	/** qhead ATOT/ASUM/BSUM of a bill from its qitems (BSUM = ASUM - DISMONEY + TRCASH). */
	static void recountHead(Activity ctx, String fno, String kind) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		String qty = "UNIT" + kind.substring(0, 1) + "0";
		Cursor cs = db.rawQuery("select sum(" + qty + "),sum(SUBPRICE) from qitems where FORMNO=? and QKIND=?",
				new String[] { fno, kind });
		cs.moveToFirst();
		// ATOT is the summed quantity column; ASUM is the summed SUBPRICE, rounded.
		double atot = cs.getDouble(0), asum = Math.round(cs.getDouble(1));
		cs.close();
		// BSUM is computed in SQL from the head's own DISMONEY and TRCASH: ASUM 1350, DISMONEY 50
		// and TRCASH 0 give 1300.
		db.execSQL("update qhead set TR=?,ATOT=?,ASUM=?,BSUM=?-DISMONEY+TRCASH where FORMNO=?",
				new Object[] { kind, atot, asum, asum, fno });
		db.close();
	}
}
