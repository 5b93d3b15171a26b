/*
 * Maintains goods rows of qdetail. It shows a list filtered by the search text; a tap offers
 * editing of code, name and prices, the color and size screen, or the elements screen; a button
 * adds a new row. The tapped row's MID is kept in mMid so the elements result, which comes back
 * later in onActivityResult, is written to that row. Every return from a started screen reloads
 * the list.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import java.util.ArrayList;

/*
 * 說明: 商品資料維護 (qdetail): 清單、新增、編輯品號品名價格; 顏色尺寸由 AIncome, 成分洗標由 AElements
 */
public class ManageItem extends Activity {
	/**
	 * Request codes of the two screens opened for result. Only an OK result of RESULT_ELEMENTS is
	 * written back; any other result just reloads the list.
	 */
	private static final int RESULT_INCOME = 1001;
	private static final int RESULT_ELEMENTS = 1002;
	// 表單欄位: qdetail 欄名與標題
	private final String[] mCols = {"GOODSNO", "GOODSNAME", "P1", "P3", "P5", "UNIT"};
	/**
	 * mTitles[i] is the hint of the field for column mCols[i]. editItem selects the columns in
	 * this same order and saves fields 2 to 4 as doubles and field 5 as an int, so a change here
	 * must be made there too.
	 */
	private final String[] mTitles = {"品號", "品名", "成本", "批發價", "零售價", "一組幾件"};

	/**
	 * mMids[i] is the MID of the list line mItems[i]. getData fills both in one pass, so a tapped
	 * position maps to its row.
	 */
	private ArrayList<Integer> mMids = new ArrayList<Integer>();
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private EditText mSearch;
	/**
	 * MID of the last tapped row, kept across the started screen so the elements result updates
	 * that row.
	 */
	private int mMid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_layout);
		setTitle("商品資料維護");
		mAdapter = new ArrayAdapter<String>(this, R.layout.list_param, R.id.text_title, mItems);
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(mAdapter);
		mSearch = (EditText) findViewById(R.id.edit_search);
		mSearch.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				getData();
			}
		});
		getData();
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				Utilis.runVibrate(ManageItem.this);
				mMid = mMids.get(pos);
				DialogUtilis.showDialog(ManageItem.this, mItems.get(pos), -1,
						new String[] {"編輯品號品名價格", "顏色尺寸", "成分洗標", "返回"}, new IDialog() {
					public void onDialogFinish(int choice, String text) {
						switch (choice) {
						case 0:
							editItem(mMid);
							break;
						case 1:
							openIncome(mMid);
							break;
						case 2:
							openElements(mMid);
							break;
						default:
							break;
						}
					}
				});
			}
		});
		findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(ManageItem.this);
				editItem(0);
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(ManageItem.this);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result of the elements screen is saved. A missing extra falls back to 1 for
		// both ids.
		if (requestCode == RESULT_ELEMENTS && resultCode == RESULT_OK) {
			SQLiteDatabase db = Utilis.getDB(this);
			db.execSQL("update qdetail set QUALITY_ID=?,WASH_ID=? where MID=?", new Object[] {
					data.getIntExtra("quality_id", 1), data.getIntExtra("wash_id", 1), mMid});
			db.close();
		}
		getData();
	}

	private void getData() {
		mMids.clear();
		mItems.clear();
		SQLiteDatabase db = Utilis.getDB(this);
		// The text is not trimmed, so typed spaces take part in the match. Empty text gives "%%",
		// which matches every row whose code or name is not null.
		String key = "%" + mSearch.getText().toString() + "%";
		Cursor cs = db.rawQuery("select MID,GOODSNO,GOODSNAME,P5,COLOR,SIZE from qdetail"
				+ " where GOODSNO like ? or GOODSNAME like ? order by GOODSNO", new String[] {key, key});
		while (cs.moveToNext()) {
			mMids.add(cs.getInt(0));
			// Each line shows code, name, "$" with the retail price P5 as a double, then color and
			// size with null shown empty. For example, "G1 棉衫 $250.0 紅 M".
			mItems.add(cs.getString(1) + " " + cs.getString(2) + " $" + cs.getDouble(3) + " "
					+ (cs.getString(4) == null ? "" : cs.getString(4)) + " " + (cs.getString(5) == null ? "" : cs.getString(5)));
		}
		cs.close();
		db.close();
		mAdapter.notifyDataSetChanged();
	}

	// 新增 (mid 0) 或編輯一筆商品的品號、品名與價格
	private void editItem(final int mid) {
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText[] eds = new EditText[mCols.length];
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery("select GOODSNO,GOODSNAME,P1,P3,P5,UNIT from qdetail where MID=?",
				new String[] {String.valueOf(mid)});
		// When no row matches, as for a new item with mid 0, the fields start empty except UNIT,
		// which starts at "1". Otherwise cursor column i fills field i.
		boolean found = cs.moveToFirst();
		for (int i = 0; i < mCols.length; i++) {
			eds[i] = new EditText(this);
			eds[i].setHint(mTitles[i]);
			eds[i].setText(found ? cs.getString(i) : (i == 5 ? "1" : ""));
			form.addView(eds[i]);
		}
		cs.close();
		db.close();
		new AlertDialog.Builder(this).setTitle(mid == 0 ? "新增商品" : "編輯商品").setView(form)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String goodsno = eds[0].getText().toString().trim();
						// An empty code writes nothing. The dialog still closes and the typed
						// values are lost.
						if (goodsno.length() == 0) {
							Toast.makeText(ManageItem.this, "請輸入品號", Toast.LENGTH_SHORT).show();
							return;
						}
						ContentValues values = new ContentValues();
						values.put("GOODSNO", goodsno);
						// SOURCENO gets the same code as GOODSNO on both insert and update.
						values.put("SOURCENO", goodsno);
						values.put("GOODSNAME", eds[1].getText().toString());
						for (int i = 2; i < 5; i++) values.put(mCols[i], Utilis.toDouble(eds[i].getText().toString()));
						values.put("UNIT", Utilis.toInt(eds[5].getText().toString()));
						SQLiteDatabase db = Utilis.getDB(ManageItem.this);
						if (mid == 0) {
							// A new row gets COLORNO "YN", an empty COLOR and SIZE "F". An update
							// leaves these three columns as they are.
							values.put("COLORNO", "YN");
							values.put("COLOR", "");
							values.put("SIZE", "F");
							db.insert("qdetail", null, values);
						} else {
							db.update("qdetail", values, "MID=?", new String[] {String.valueOf(mid)});
						}
						db.close();
						getData();
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}

	// 顏色尺寸: AIncome item_mode 2 writes SIZE, COLOR and COLORNO of the row mid
	private void openIncome(int mid) {
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery("select BATCH,UNIT,SIZE,COLOR,COLORNO,P5 from qdetail where MID=?",
				new String[] {String.valueOf(mid)});
		// Nothing is started when the row is gone. Null or empty SIZE and COLORNO are sent as "F"
		// and "YN", the same defaults a new row gets.
		if (cs.moveToFirst()) {
			Intent intent = new Intent(this, AIncome.class);
			intent.putExtra("mid", mid);
			intent.putExtra("batch", cs.getString(0) == null ? "" : cs.getString(0));
			intent.putExtra("item_mode", 2);
			intent.putExtra("mkind", "0");
			intent.putExtra("cong", 0);
			intent.putExtra("unit", cs.getInt(1));
			intent.putExtra("size", cs.getString(2) == null || cs.getString(2).length() == 0 ? "F" : cs.getString(2));
			intent.putExtra("color", cs.getString(3) == null ? "" : cs.getString(3));
			intent.putExtra("colorno", cs.getString(4) == null || cs.getString(4).length() == 0 ? "YN" : cs.getString(4));
			intent.putExtra("countlist", "0");
			intent.putExtra("unitprice", cs.getDouble(5));
			startActivityForResult(intent, RESULT_INCOME);
		}
		cs.close();
		db.close();
	}

	// 成分洗標: AElements returns quality_id and wash_id
	private void openElements(int mid) {
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery("select QUALITY_ID,WASH_ID from qdetail where MID=?", new String[] {String.valueOf(mid)});
		Intent intent = new Intent(this, AElements.class);
		// The elements screen opens even when no row matches, but then without id extras. Null ids
		// are sent as 1.
		if (cs.moveToFirst()) {
			intent.putExtra("quality_id", cs.isNull(0) ? 1 : cs.getInt(0));
			intent.putExtra("wash_id", cs.isNull(1) ? 1 : cs.getInt(1));
		}
		cs.close();
		db.close();
		startActivityForResult(intent, RESULT_ELEMENTS);
	}
}
