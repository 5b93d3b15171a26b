package com.zenlelio.main;

import android.app.Activity;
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
import android.widget.ListView;

import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import java.util.ArrayList;

/*
 * 說明: 廠商通訊錄 (qfact), 也是選擇廠商 (AParam)
 * countryid 非 0 只列該國別廠商; 點選傳回 qfact_key 與 fact_id; 新增/長按編輯開 AddCompany
 */
public class Qfactff extends Activity {
	private int mCountryId = 0;
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private EditText edSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_layout);
		setTitle("廠商通訊錄");
		mCountryId = getIntent().getIntExtra("countryid", 0);
		edSearch = (EditText) findViewById(R.id.edit_search);
		// APos 輸入 "$代號" 時帶 qfact_key 查詢
		if (getIntent().getStringExtra("qfact_key") != null)
			edSearch.setText(getIntent().getStringExtra("qfact_key"));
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
				Utilis.runVibrate(Qfactff.this);
				Intent intentS = new Intent();
				intentS.putExtra("qfact_key", mKeys.get(pos));
				intentS.putExtra("fact_id", mKeys.get(pos));
				setResult(RESULT_OK, intentS);
				finish();
			}
		});
		listview.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
				Utilis.runVibrate(Qfactff.this);
				openFact(1, mKeys.get(pos));
				return true;
			}
		});
		findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(Qfactff.this);
				openFact(0, "");
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(Qfactff.this);
				finish();
			}
		});
	}

	private void openFact(int mode, String factno) {
		Intent intent = new Intent();
		intent.setClass(Qfactff.this, AddCompany.class);
		intent.putExtra("mode", mode);
		intent.putExtra("factno", factno);
		startActivityForResult(intent, mode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getData();
	}

	private void getData() {
		mKeys.clear();
		mItems.clear();
		String find = "%" + edSearch.getText().toString().trim() + "%";
		ArrayList<String> args = new ArrayList<String>();
		StringBuffer buf = new StringBuffer("select FACTNO,FACTNAME,MOBIL from qfact where (FACTNO like ? or FACTNAME like ? or MOBIL like ?)");
		args.add(find);
		args.add(find);
		args.add(find);
		if (mCountryId != 0) {
			buf.append(" and COUNTRY=?");
			args.add(String.valueOf(mCountryId));
		}
		buf.append(" order by FACTNO");
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery(buf.toString(), args.toArray(new String[0]));
		while (cs.moveToNext()) {
			mKeys.add(cs.getString(0));
			mItems.add(cs.getString(0) + "  " + cs.getString(1) + "  " + (cs.getString(2) == null ? "" : cs.getString(2)));
		}
		cs.close();
		db.close();
		mAdapter.notifyDataSetChanged();
	}
}
