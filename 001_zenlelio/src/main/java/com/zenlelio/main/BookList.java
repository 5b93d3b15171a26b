package com.zenlelio.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import java.util.ArrayList;

/*
 * 說明: 通訊錄清單 (book_layout), QCustff 與 Qfactff 共用: 查詢欄一改即重新載入 (代號/名稱/電話),
 * 點選傳回, 長按編輯, 新增; 編輯返回後重新載入
 */
public abstract class BookList extends Activity {
	/** The rows on show: every column of the query, the first three key, name and mobile. */
	private ArrayList<String[]> mRows = new ArrayList<String[]>();
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private EditText edSearch;

	/** The query of the rows that match find ("%text%"); its bind args go into args. */
	protected abstract String query(String find, ArrayList<String> args);

	/** Puts the key of the tapped row into the result. */
	protected abstract void putPicked(Intent intentS, String key);

	/** Opens the editor on row (long tap), or on a new card (row null, 新增). */
	protected abstract void open(String[] row);

	/** Lays out the book under title; a key that is not null starts the search. */
	protected void showBook(String title, String key) {
		setContentView(R.layout.book_layout);
		setTitle(title);
		edSearch = (EditText) findViewById(R.id.edit_search);
		if (key != null)
			edSearch.setText(key);
		mAdapter = new ArrayAdapter<String>(this, R.layout.list_param, R.id.text_title, mItems);
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(mAdapter);
		getData();
		edSearch.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				getData();
			}
		});
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				Utilis.runVibrate(BookList.this);
				Intent intentS = new Intent();
				putPicked(intentS, mRows.get(pos)[0]);
				setResult(RESULT_OK, intentS);
				finish();
			}
		});
		listview.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
				Utilis.runVibrate(BookList.this);
				open(mRows.get(pos));
				return true;
			}
		});
		findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(BookList.this);
				open(null);
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(BookList.this);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getData();
	}

	private void getData() {
		mRows.clear();
		mItems.clear();
		String find = "%" + edSearch.getText().toString().trim() + "%";
		ArrayList<String> args = new ArrayList<String>();
		String sql = query(find, args);
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery(sql, args.toArray(new String[0]));
		while (cs.moveToNext()) {
			String[] row = new String[cs.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = cs.getString(i);
			mRows.add(row);
			mItems.add(row[0] + "  " + row[1] + "  " + (row[2] == null ? "" : row[2]));
		}
		cs.close();
		db.close();
		mAdapter.notifyDataSetChanged();
	}
}
