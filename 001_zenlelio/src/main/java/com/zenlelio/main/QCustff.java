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
 * 說明: 通訊錄 (qcust 一類卡片: 20 門市, 21 門市(排除 pos_dept), 30 會員, 31 門市會員, 40 櫃員)
 * 點選傳回 qcust_key; 新增/長按編輯開 QCust, 返回後重新載入
 */
public class QCustff extends Activity {
	private int nKind = 30;
	/**
	 * TR of the cards: the first digit of the kind followed by "0" (21 → 20, 31 → 30), as APos and
	 * QRep_02 look them up.
	 */
	private String mTR = "30";
	private String mDept = "";
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mDepts = new ArrayList<String>();
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private EditText edSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_layout);
		nKind = getIntent().getIntExtra("qcustf_qkind", 30);
		mTR = (nKind / 10) + "0";
		mDept = getIntent().getStringExtra("pos_dept");
		String[] pKind = Utilis.getIni(this, "SYS", "CKIND", 9).split("!&!");
		setTitle(pKind[nKind / 10 - 1] + "通訊錄");
		edSearch = (EditText) findViewById(R.id.edit_search);
		// 查詢模式 (非 0) 以傳入的代號為查詢條件
		if (getIntent().getIntExtra("qcustf_mode", 0) != 0 && getIntent().getStringExtra("qcustf_key") != null)
			edSearch.setText(getIntent().getStringExtra("qcustf_key"));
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
				Utilis.runVibrate(QCustff.this);
				Intent intentS = new Intent();
				intentS.putExtra("qcust_key", mKeys.get(pos));
				setResult(RESULT_OK, intentS);
				finish();
			}
		});
		listview.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
				Utilis.runVibrate(QCustff.this);
				openCust(2, mKeys.get(pos), mDepts.get(pos));
				return true;
			}
		});
		findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(QCustff.this);
				openCust(1, "", mDept);
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(QCustff.this);
				finish();
			}
		});
	}

	private void openCust(int mode, String key, String dept) {
		Intent intent = new Intent();
		intent.setClass(QCustff.this, QCust.class);
		intent.putExtra("qcust_mode", mode);
		intent.putExtra("qcust_qkind", Utilis.toInt(mTR));
		intent.putExtra("qcust_key", key);
		intent.putExtra("qcust_deptno", dept);
		startActivityForResult(intent, mode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getData();
	}

	/**
	 * Cards of this TR; kind 21 leaves out the card of pos_dept, the other kinds keep the cards of
	 * that department. The search text is matched in key, name and mobile.
	 */
	private void getData() {
		mKeys.clear();
		mDepts.clear();
		mItems.clear();
		String find = "%" + edSearch.getText().toString().trim() + "%";
		ArrayList<String> args = new ArrayList<String>();
		StringBuffer buf = new StringBuffer("select CUSTNO,CUSTNAME,MOBIL,DEPTNO from qcust where TR=?");
		args.add(mTR);
		if (mDept != null) {
			buf.append(nKind == 21 ? " and CUSTNO<>?" : " and DEPTNO=?");
			args.add(mDept);
		}
		buf.append(" and (CUSTNO like ? or CUSTNAME like ? or MOBIL like ?) order by CUSTNO");
		args.add(find);
		args.add(find);
		args.add(find);
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery(buf.toString(), args.toArray(new String[0]));
		while (cs.moveToNext()) {
			mKeys.add(cs.getString(0));
			mDepts.add(cs.getString(3));
			mItems.add(cs.getString(0) + "  " + cs.getString(1) + "  " + (cs.getString(2) == null ? "" : cs.getString(2)));
		}
		cs.close();
		db.close();
		mAdapter.notifyDataSetChanged();
	}
}
