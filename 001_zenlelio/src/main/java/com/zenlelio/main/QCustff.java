package com.zenlelio.main;

import android.content.Intent;
import android.os.Bundle;

import com.zenlelio.lib.Utilis;

import java.util.ArrayList;

/*
 * 說明: 通訊錄 (qcust 一類卡片: 20 門市, 21 門市(排除 pos_dept), 30 會員, 31 門市會員, 40 櫃員)
 * 點選傳回 qcust_key; 新增/長按編輯開 QCust, 返回後重新載入
 */
public class QCustff extends BookList {
	private int nKind = 30;
	/**
	 * TR of the cards: the first digit of the kind followed by "0" (21 → 20, 31 → 30), as APos and
	 * QRep_02 look them up.
	 */
	private String mTR = "30";
	private String mDept = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nKind = getIntent().getIntExtra("qcustf_qkind", 30);
		mTR = (nKind / 10) + "0";
		mDept = getIntent().getStringExtra("pos_dept");
		String[] pKind = Utilis.getIni(this, "SYS", "CKIND", 9).split("!&!");
		// 查詢模式 (非 0) 以傳入的代號為查詢條件
		showBook(pKind[nKind / 10 - 1] + "通訊錄",
				getIntent().getIntExtra("qcustf_mode", 0) != 0 ? getIntent().getStringExtra("qcustf_key") : null);
	}

	protected void putPicked(Intent intentS, String key) {
		intentS.putExtra("qcust_key", key);
	}

	/** A new card of pos_dept, or the card of the row (CUSTNO, ..., DEPTNO). */
	protected void open(String[] row) {
		if (row == null)
			openCust(1, "", mDept);
		else
			openCust(2, row[0], row[3]);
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

	/**
	 * Cards of this TR; kind 21 leaves out the card of pos_dept, the other kinds keep the cards of
	 * that department. The search text is matched in key, name and mobile.
	 */
	protected String query(String find, ArrayList<String> args) {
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
		return buf.toString();
	}
}
