/*
 * Takes the amounts and remark of one cash-book row from the form and writes it to qmacc, then
 * keeps the day's settlement in step. onCreate loads the qc_macc subjects into the spinner and two
 * parallel lists, fills the form from the stored row when editing, and works out the form number.
 * saveData writes the row, recomputes the settlement's MINTO for the same date and department, and
 * pushes the changes to the cloud when import is on.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pwbuyer.main.R;

import java.util.ArrayList;

/**
 * 收支/結算 輸入: adds or edits one qmacc row for QMacc. MODE 0 is the day's settlement of a
 * department (QNOM '0000': 現收 MBETWEEN, 提存 MOUT, 短溢 MBALANCE, 零用金 MAFTER; its MINTO is
 * the entries' income minus expense). MODE 1 is an income or expense entry (a qc_macc subject,
 * MINTO income, MOUT expense). ADDEDIT 0 adds, 1 edits the row of FORMDATE/DEPTNO/CTIME.
 * Stored rows get TR 'Y1'; RESULT_OK when stored.
 */
public class AMacc extends Activity {
	/**
	 * mCtime, together with mFormdate and mDeptno, selects the row being edited; for a new row
	 * saveData sets it from the clock.
	 */
	private String mFormdate, mFormno, mDeptno, mDeptname, mCtime;
	private int mAddEdit = 0;
	private int mMode = 1;
	/**
	 * These start as the logged-in employee from the INIH settings; an edited row keeps the
	 * employee stored with it instead.
	 */
	private String mEmpid = "", mEmpname = "";
	/**
	 * Index-aligned with the spinner entries, so a spinner position picks the subject code and
	 * type to store.
	 */
	private ArrayList<String> mQnom = new ArrayList<String>();
	private ArrayList<String> mQatype = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amacc);
		mFormdate = getIntent().getStringExtra("FORMDATE");
		mFormno = getIntent().getStringExtra("FORMNO");
		mDeptno = getIntent().getStringExtra("DEPTNO");
		mDeptname = getIntent().getStringExtra("DEPTNAME");
		mCtime = getIntent().getStringExtra("CTIME");
		mAddEdit = getIntent().getIntExtra("ADDEDIT", 0);
		mMode = getIntent().getIntExtra("MODE", 1);
		mEmpid = Utilis.getIni(this, "INIH", "EMPID", 3);
		mEmpname = Utilis.getIni(this, "INIH", "EMPNAME", 3);

		Spinner spin = (Spinner) findViewById(R.id.spin_amacc);
		if (mMode == 0) {
			setTitle("結算單" + (mAddEdit == 0 ? "[新增]" : "[編輯]"));
			spin.setVisibility(View.GONE);
			((TextView) findViewById(R.id.lab_amacc1)).setText("現收");
			((TextView) findViewById(R.id.lab_amacc2)).setText("提存");
			((TextView) findViewById(R.id.lab_amacc3)).setText("短溢");
			((TextView) findViewById(R.id.lab_amacc4)).setText("零用金");
		} else {
			setTitle("收支單" + (mAddEdit == 0 ? "[新增]" : "[編輯]"));
			((TextView) findViewById(R.id.lab_amacc1)).setText("收入");
			((TextView) findViewById(R.id.lab_amacc2)).setText("支出");
			findViewById(R.id.lab_amacc3).setVisibility(View.GONE);
			findViewById(R.id.ed_amacc3).setVisibility(View.GONE);
			findViewById(R.id.lab_amacc4).setVisibility(View.GONE);
			findViewById(R.id.ed_amacc4).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.text_amacc)).setText(mFormdate + "/" + mDeptno + "/" + mDeptname);

		SQLiteDatabase db = Utilis.getDB(this);
		ArrayList<String> names = new ArrayList<String>();
		Cursor cs = db.rawQuery("select QNOM,QATYPE from qc_macc order by QNOM", null);
		while (cs.moveToNext()) {
			mQnom.add(cs.getString(0));
			mQatype.add(cs.getString(1));
			names.add(cs.getString(0) + "/" + cs.getString(1));
		}
		cs.close();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		spin.setAdapter(adapter);

		if (mAddEdit == 1) {
			if (mMode == 0) {
				// Edit mode reloads the row by FORMDATE, DEPTNO and CTIME, and QNOM '0000'
				// separates the settlement from entries made at the same moment. Only the first
				// match fills the form, and no match leaves it blank.
				cs = db.rawQuery("select * from qmacc where FORMDATE=? and DEPTNO=? and CTIME=? and QNOM='0000'",
						new String[] { mFormdate, mDeptno, mCtime });
			} else {
				cs = db.rawQuery("select * from qmacc where FORMDATE=? and DEPTNO=? and CTIME=? and QNOM<>'0000'",
						new String[] { mFormdate, mDeptno, mCtime });
			}
			if (cs.moveToFirst()) {
				mEmpid = cs.getString(cs.getColumnIndex("EMPID"));
				mEmpname = cs.getString(cs.getColumnIndex("EMPNAME"));
				((EditText) findViewById(R.id.ed_amacc_ps)).setText(cs.getString(cs.getColumnIndex("PS")));
				if (mMode == 0) {
					setAmount(R.id.ed_amacc1, cs.getDouble(cs.getColumnIndex("MBETWEEN")));
					setAmount(R.id.ed_amacc2, cs.getDouble(cs.getColumnIndex("MOUT")));
					setAmount(R.id.ed_amacc3, cs.getDouble(cs.getColumnIndex("MBALANCE")));
					setAmount(R.id.ed_amacc4, cs.getDouble(cs.getColumnIndex("MAFTER")));
				} else {
					setAmount(R.id.ed_amacc1, cs.getDouble(cs.getColumnIndex("MINTO")));
					setAmount(R.id.ed_amacc2, cs.getDouble(cs.getColumnIndex("MOUT")));
					// The stored subject code selects its spinner row; a code no longer in qc_macc
					// leaves the spinner at its first entry.
					int k = mQnom.indexOf(cs.getString(cs.getColumnIndex("QNOM")));
					if (k >= 0) spin.setSelection(k);
				}
			}
			cs.close();
		}
		// 新的結算單號: 部門+日期; 收支單沿用當日結算單的單號
		if (mFormno == null || mFormno.length() == 0) {
			// Example: department "A01" with date "yyyy-MM-dd" gives "A01yyyyMMdd". An existing
			// settlement for that day and department replaces this value.
			mFormno = mDeptno + mFormdate.replace("-", "").replace("/", "");
			cs = db.rawQuery("select FORMNO from qmacc where FORMDATE=? and DEPTNO=? and QNOM='0000'",
					new String[] { mFormdate, mDeptno });
			if (cs.moveToFirst()) mFormno = cs.getString(0);
			cs.close();
		}
		db.close();

		findViewById(R.id.btn_amacc_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(AMacc.this);
				saveData();
			}
		});
		findViewById(R.id.btn_amacc_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Whole amounts show without a decimal part, so 1500.0 appears as "1500", while 12.5 stays
	 * "12.5".
	 */
	private void setAmount(int id, double v) {
		((EditText) findViewById(id)).setText(v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
	}

	private double getAmount(int id) {
		return Utilis.toDouble(((EditText) findViewById(id)).getText().toString());
	}

	private void saveData() {
		// An entry needs a subject; with qc_macc empty the spinner has no selection to index mQnom
		// with.
		if (mMode == 1 && mQnom.size() == 0) {
			Toast.makeText(this, "請先設定收支科目", Toast.LENGTH_SHORT).show();
			return;
		}
		SQLiteDatabase db = Utilis.getDB(this);
		ContentValues value = new ContentValues();
		value.put("FORMDATE", mFormdate);
		value.put("FORMNO", mFormno);
		value.put("DEPTNO", mDeptno);
		value.put("DEPTNAME", mDeptname);
		value.put("EMPID", mEmpid);
		value.put("EMPNAME", mEmpname);
		value.put("PS", ((EditText) findViewById(R.id.ed_amacc_ps)).getText().toString());
		// Marks the row as changed here, so the next qmacc upload sends it.
		value.put("TR", "Y1");
		if (mMode == 0) {
			value.put("QNOM", "0000");
			value.put("QATYPE", "結算");
			value.put("MBETWEEN", getAmount(R.id.ed_amacc1));
			value.put("MOUT", getAmount(R.id.ed_amacc2));
			value.put("MBALANCE", getAmount(R.id.ed_amacc3));
			value.put("MAFTER", getAmount(R.id.ed_amacc4));
		} else {
			int k = ((Spinner) findViewById(R.id.spin_amacc)).getSelectedItemPosition();
			value.put("QNOM", mQnom.get(k));
			value.put("QATYPE", mQatype.get(k));
			value.put("MINTO", getAmount(R.id.ed_amacc1));
			value.put("MOUT", getAmount(R.id.ed_amacc2));
		}
		if (mAddEdit == 0) {
			// A new row takes characters 2 to 13 of the system time as its CTIME, and later edits
			// use that value as part of the key.
			mCtime = DateUtil.getSystemTime().substring(2, 14);
			value.put("CTIME", mCtime);
			db.insert("qmacc", null, value);
		} else if (mMode == 0) {
			db.update("qmacc", value, "FORMDATE=? and DEPTNO=? and CTIME=? and QNOM='0000'",
					new String[] { mFormdate, mDeptno, mCtime });
		} else {
			db.update("qmacc", value, "FORMDATE=? and DEPTNO=? and CTIME=? and QNOM<>'0000'",
					new String[] { mFormdate, mDeptno, mCtime });
		}
		// 結算單的收支 = 當日各收支單 收入-支出
		Cursor cs = db.rawQuery("select sum(MINTO),sum(MOUT) from qmacc where FORMDATE=? and DEPTNO=? and QNOM<>'0000' and TR<>'Y2'",
				new String[] { mFormdate, mDeptno });
		// The settlement's MINTO is income minus expense over that date's entries, leaving out
		// rows marked 'Y2'. For example, income 500 and expense 120 give 380. With no entries the
		// sums are null and read as 0.
		double mInto = 0;
		if (cs.moveToFirst()) mInto = cs.getDouble(0) - cs.getDouble(1);
		cs.close();
		ContentValues sum = new ContentValues();
		sum.put("MINTO", mInto);
		sum.put("TR", "Y1");
		// Every settlement row of that date and department gets the new total and is marked 'Y1'
		// so that it is uploaded too. If no settlement exists yet, nothing changes.
		db.update("qmacc", sum, "FORMDATE=? and DEPTNO=? and QNOM='0000'", new String[] { mFormdate, mDeptno });
		db.close();
		// The upload runs only when SYS/IMPORT field 3 is 1. The called method also checks the
		// network and sends every qmacc row marked Y1 or Y2, not only this one.
		if (Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) == 1) {
			DBCloud.aa1_aa0_update_qmacc(this);
		}
		Toast.makeText(this, mFormdate + "_" + mDeptno + "已存檔", Toast.LENGTH_SHORT).show();
		// Callers see RESULT_OK only after a save; the exit button returns RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}
}
