/*
 * Compares a counted quantity of one goods with this department's book stock, one entry at a time.
 * btn_new opens a two-field dialog, and OK passes the code and count to count(), which sums the
 * confirmed qitems lines, works out the difference and appends a text line to mItems. Results live
 * only in the list and are not stored.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pwbuyer.main.R;

import java.util.ArrayList;

/*
 * 說明: 盤盈盤虧: 逐筆輸入商品條碼(或品號)與實盤數量, 與本部門(DEPT 欄1)帳面庫存比較;
 * 帳面 = 已確認的 進貨 - 銷貨/員購 - 調出 + 調入 (同 getQMtrioArray 的部門算法)
 */
public class QpandnF extends Activity {
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	/**
	 * Read once, when the screen object is built and before onCreate.
	 */
	private String mDept = Utilis.getIni(this, "SYS", "DEPT", 1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_layout);
		setTitle("盤盈盤虧");
		findViewById(R.id.edit_search).setVisibility(View.GONE);
		mAdapter = new ArrayAdapter<String>(this, R.layout.list_param, R.id.text_title, mItems);
		((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
		findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(QpandnF.this);
				LinearLayout form = new LinearLayout(QpandnF.this);
				form.setOrientation(LinearLayout.VERTICAL);
				final EditText edGoods = new EditText(QpandnF.this);
				edGoods.setHint("條碼/品號");
				final EditText edCount = new EditText(QpandnF.this);
				edCount.setHint("實盤數量");
				form.addView(edGoods);
				form.addView(edCount);
				new AlertDialog.Builder(QpandnF.this).setTitle("盤點").setView(form)
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// A count that is not a number becomes 0 through toInt, and "1.5"
								// becomes 1.
								count(edGoods.getText().toString().trim(), Utilis.toInt(edCount.getText().toString()));
							}
						}).setNegativeButton(R.string.str_cancel, null).show();
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(QpandnF.this);
				finish();
			}
		});
	}

	// one counted goods: its book stock here, the count and the difference
	private void count(String goods, int counted) {
		// An empty code adds nothing to the list.
		if (goods.length() == 0) return;
		long stock = 0;
		SQLiteDatabase db = Utilis.getDB(this);
		// The code may match either GOODSNOS or GOODSNO; a row counts for this department as
		// DEPTNO or as USER, and grouping gives one row per kind, DEPTNO and USER.
		Cursor cs = db.rawQuery("select QKIND,DEPTNO,USER,sum(UNIT10),sum(UNIT20),sum(UNIT30+UNIT40) from qitems"
				+ " where (GOODSNOS=? or GOODSNO=?) and ISCONFIRM='Y' and (DEPTNO=? or USER=?) group by QKIND,DEPTNO,USER",
				new String[] {goods, goods, mDept, mDept});
		while (cs.moveToNext()) {
			// String.valueOf turns a null kind into "null", so it is not taken as a kind starting
			// with "2".
			boolean moved = String.valueOf(cs.getString(0)).startsWith("2");
			// This department's own lines add UNIT10 and subtract UNIT30+UNIT40, and kinds
			// starting with "2" also subtract UNIT20: 10 received, 3 sold and 2 sent gives 5.
			if (mDept.equals(cs.getString(1))) stock += cs.getLong(3) - cs.getLong(5) - (moved ? cs.getLong(4) : 0);
			// A kind-"2" line whose USER is this department adds UNIT20 back as stock received.
			if (moved && mDept.equals(cs.getString(2))) stock += cs.getLong(4);
		}
		cs.close();
		db.close();
		// A positive difference is 盤盈: a count of 7 against a book stock of 5 shows "+2".
		long diff = counted - stock;
		mItems.add(goods + " 帳面:" + stock + " 實盤:" + counted + " "
				+ (diff > 0 ? "盤盈:+" + diff : diff < 0 ? "盤虧:" + diff : "無差異"));
		mAdapter.notifyDataSetChanged();
	}
}
