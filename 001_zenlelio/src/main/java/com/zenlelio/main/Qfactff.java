package com.zenlelio.main;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/*
 * 說明: 廠商通訊錄 (qfact), 也是選擇廠商 (AParam)
 * countryid 非 0 只列該國別廠商; 點選傳回 qfact_key 與 fact_id; 新增/長按編輯開 AddCompany
 */
public class Qfactff extends BookList {
	private int mCountryId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCountryId = getIntent().getIntExtra("countryid", 0);
		// APos 輸入 "$代號" 時帶 qfact_key 查詢
		showBook("廠商通訊錄", getIntent().getStringExtra("qfact_key"));
	}

	protected void putPicked(Intent intentS, String key) {
		intentS.putExtra("qfact_key", key);
		intentS.putExtra("fact_id", key);
	}

	/** A new vendor, or the vendor of the row. */
	protected void open(String[] row) {
		if (row == null)
			openFact(0, "");
		else
			openFact(1, row[0]);
	}

	private void openFact(int mode, String factno) {
		Intent intent = new Intent();
		intent.setClass(Qfactff.this, AddCompany.class);
		intent.putExtra("mode", mode);
		intent.putExtra("factno", factno);
		startActivityForResult(intent, mode);
	}

	protected String query(String find, ArrayList<String> args) {
		StringBuffer buf = new StringBuffer("select FACTNO,FACTNAME,MOBIL from qfact where (FACTNO like ? or FACTNAME like ? or MOBIL like ?)");
		args.add(find);
		args.add(find);
		args.add(find);
		if (mCountryId != 0) {
			buf.append(" and COUNTRY=?");
			args.add(String.valueOf(mCountryId));
		}
		buf.append(" order by FACTNO");
		return buf.toString();
	}
}
