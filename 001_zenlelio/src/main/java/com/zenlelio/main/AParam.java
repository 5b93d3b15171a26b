/*
 * Edits the stored default row of the qc_default table: country, bill rate, batch, supplier
 * number, state and source radio choices, product and first-item spinners, year and season,
 * employee, account and hid. onCreate loads the country lists first, then the stored row, fills
 * the widgets from it, and wires the clickable fields and both buttons to one shared MainClick.
 * Country and supplier come back from other activities through onActivityResult, the bill rate is
 * entered through a calculator dialog, and year and season are chosen through DateUtil into getYS.
 * saveData checks the form and writes it back with one update, finishing only when it returns
 * true.
 */
package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.code.CodeList;
import com.zenlelio.format.DefaultData;
import com.zenlelio.lib.AccountUtil;
import com.zenlelio.lib.Calculator;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import java.util.ArrayList;
import java.util.LinkedList;

@SuppressLint("InflateParams")
public class AParam extends Activity {

	/**
	 * Request code for the country picker; the supplier picker uses the literal 1020.
	 */
	private int COUNTRY_CODE = 1001;
	/**
	 * Parallel lists filled by getCountryData in _ID order; country id n is read from position
	 * n-1.
	 */
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<String> mCountryIcon = new ArrayList<String>();
	private ArrayList<Integer> mCountryId = new ArrayList<Integer>();
	private LinkedList<ManageAccount.AccountData> mAccountList = null;
	
	private DefaultData mData = null;
	/**
	 * Labels for the product spinner; the chosen position, not the text, is saved as PRODUCT.
	 */
	private String[] mProductStrs = {"自訂_空白","來源編號 + 流水號", 
			"廠商編號 + 來源編號", "廠商編號 + 流水號", "批號  + 流水號",
			"與來源編號同", "廠商編號 + 批號 + 流水號", "年度季別+流水號"};
	/**
	 * Labels for the first-item spinner; the chosen position is saved as ITEMFIRST.
	 */
	private String[] mFirstStrs = {"拍照", "廠商編號", "來源編號", "商品編號", "商品類別", "進價"};
	/**
	 * Indexed by the stored SEASON value when the season field text is built.
	 */
	private String[] mSeason = {"春天", "夏天", "秋天", "冬天", "四季"};
	/**
	 * Replaced in onCreate by fifty year strings before any lookup reads it.
	 */
	private String[] mYear = {"2012","2013","秋天","冬天"};
	private String[] mAccount;
	/**
	 * Current spinner positions, written by the selection listeners and by onCreate, read by
	 * saveData.
	 */
	private int mSpinnerProduct = 0;
	private int mSpinnerAccount = 0;
	private int mSpinnerFirst = 0;
	/**
	 * Holds the selected year at index 0 and the season index at index 1; saveData writes them as
	 * YEAR and SEASON.
	 */
	int[] getYS = new int[]{0,2017};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==COUNTRY_CODE) {
			if(resultCode==RESULT_OK) {
				int id = data.getIntExtra("country_id", 0);
				String pid = data.getStringExtra("country_pic");
				String name = data.getStringExtra("country_name");
				double rate = data.getDoubleExtra("country_rate", 0.0);
				
				try {
					// Clears the supplier field only when the country actually changes; the
					// supplier picker is launched with mData.nCountry, so picking the same country
					// keeps the current supplier.
					if(mData.nCountry!=id) {
						EditText editSupply = (EditText)findViewById(R.id.edit_supply);
						editSupply.setText("");
					}
					mData.nCountry = id;
					ImageView imgCountry = (ImageView)findViewById(R.id.img_country);
					imgCountry.setImageDrawable(Utilis.getResourceImage(this, pid));
					EditText editCountry = (EditText)findViewById(R.id.edit_country);
					editCountry.setText(name);
					EditText editBill = (EditText)findViewById(R.id.edit_billrate);
					editBill.setText(""+rate);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if(requestCode==1020) {
			if(resultCode==RESULT_OK) {
				String factid = data.getStringExtra("fact_id");
				
				// Only a non-empty fact_id replaces the supplier field; an empty or missing one
				// leaves the previous value.
				if(factid!=null&&factid.length()>0) {
					EditText editSupply = (EditText)findViewById(R.id.edit_supply);
					editSupply.setText(factid);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.param_layout);
		
		// Builds the year choices 2012 through 2061; getYearSelect searches these fifty entries.
		mYear = new String[50];
		int addyear = 2012;
		for(int i=0;i<50;i++) 
			mYear[i] = (addyear+i)+"";
		
		// The country lists must be loaded before getData, which resolves the stored country name
		// through mCountryList.
		getCountryData(this);
		getData();
		
		// With no stored row the widgets keep their layout defaults and a fresh DefaultData is
		// used.
		if(mData==null) {
			mData = new DefaultData();
		} else {
			ImageView imgCountry = (ImageView)findViewById(R.id.img_country);
			// The icon is taken at nCountry-1. For example, a stored COUNTRY of 3 shows the icon
			// of the third qc_country row in _ID order.
			imgCountry.setImageDrawable(Utilis.getResourceImage(this, mCountryIcon.get(mData.nCountry-1)));
			EditText editCountry = (EditText)findViewById(R.id.edit_country);
			editCountry.setText(mData.country);
			EditText editBill = (EditText)findViewById(R.id.edit_billrate);
			editBill.setText(""+mData.dBillRate);
			EditText editBatch = (EditText)findViewById(R.id.edit_batch);
			editBatch.setText(mData.batch);
			EditText editSupply = (EditText)findViewById(R.id.edit_supply);
			editSupply.setText(mData.factno);
			
			// Limits the hid field to a single character.
			InputFilter[] FilterArray=new InputFilter[1];  
			FilterArray[0]=new InputFilter.LengthFilter(1);
			EditText editHid = (EditText)findViewById(R.id.edit_hid);
			editHid.setFilters(FilterArray);  
			editHid.setText(mData.nHid);
			if(mData.nItemState==0) 
				((RadioGroup)findViewById(R.id.group_state)).check(R.id.radio_state_1);
			else if(mData.nItemState==1) 
				((RadioGroup)findViewById(R.id.group_state)).check(R.id.radio_state_2);
			else 
				((RadioGroup)findViewById(R.id.group_state)).check(R.id.radio_state_3);
			
			// Values outside 0 to 2 leave no source radio checked.
			if(mData.nSourceNumber==0) 
				((RadioGroup)findViewById(R.id.group_source)).check(R.id.radio_source_1);
			else if(mData.nSourceNumber==1) 
				((RadioGroup)findViewById(R.id.group_source)).check(R.id.radio_source_2);
			else if(mData.nSourceNumber==2)
				((RadioGroup)findViewById(R.id.group_source)).check(R.id.radio_source_3);

			EditText editSeason = (EditText)findViewById(R.id.edit_season);
			// The text is built as "year,season". For example, nYear 2015 is found at index 3 of
			// mYear and is joined with mSeason[nSeason].
			editSeason.setText(mYear[getYearSelect(mData.nYear)]+","+mSeason[mData.nSeason]);
			EditText editEmploy = (EditText)findViewById(R.id.edit_employ);
			editEmploy.setText(mData.employ);
		}
		// Syncs getYS with the loaded or default values, so saveData writes them back unchanged
		// when the season dialog is never used.
		getYS[0] = mData.nYear;
		getYS[1] = mData.nSeason;
		
		mAccountList = DBUtil.CAccount.getAccountData(AParam.this);
		// With no accounts the spinner shows one placeholder entry. saveData then skips the
		// ACCOUNT column, because position 0 is not below a list size of 0.
		if(mAccountList.size()>0) {
			mAccount = new String[mAccountList.size()];
			for(int i=0;i<mAccountList.size();i++) {
				mAccount[i] = mAccountList.get(i).strShowInfo;
			}
		} else {
			mAccount = new String[]{"無"};
		}
		
		// Maps the stored account id to a spinner position used as the initial selection.
		mSpinnerAccount=AccountUtil.getAccountIndex(mAccountList, mData.nAccountId);
		
		ArrayAdapter<CharSequence> adapterAccount  = new ArrayAdapter(this,android.R.layout.simple_spinner_item,mAccount);
		adapterAccount.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner account=(Spinner)findViewById(R.id.spin_account);
		account.setAdapter(adapterAccount);
		account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView adapterView, View view,
					int position, long id) {
				mSpinnerAccount = position;
			}
			@Override
			public void onNothingSelected(AdapterView arg0) {
				
			}   		
       	});
		account.setSelection(mSpinnerAccount);
		
		ArrayAdapter<CharSequence> adapter  = new ArrayAdapter(this,android.R.layout.simple_spinner_item,mProductStrs);
		adapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner product=(Spinner)findViewById(R.id.spin_product);
		product.setAdapter(adapter);
		product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView adapterView, View view,
					int position, long id) {
				mSpinnerProduct = position;
			}
			@Override
			public void onNothingSelected(AdapterView arg0) {
				
			}   		
       	});
		product.setSelection(mData.nItemProduct);
		// Set directly as well, so saveData has the stored index even if the selection listener
		// has not yet been called.
		mSpinnerProduct = mData.nItemProduct;
		
		ArrayAdapter<CharSequence> adapterFirst  = new ArrayAdapter(this,android.R.layout.simple_spinner_item,mFirstStrs);
		adapterFirst.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner itemSpinner=(Spinner)findViewById(R.id.spin_item_sort);
		itemSpinner.setAdapter(adapterFirst);
		itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView adapterView, View view,
					int position, long id) {
				mSpinnerFirst = position;
			}
			public void onNothingSelected(AdapterView arg0) {
				
			}   		
       	});
		itemSpinner.setSelection(mData.nItemFirst);
		// Same direct assignment as for the product spinner, so the stored first-item index
		// survives an untouched spinner.
		mSpinnerFirst = mData.nItemFirst;
		
		EditText country = (EditText)findViewById(R.id.edit_country);
		country.setOnClickListener(mClickListener);
		EditText bill = (EditText)findViewById(R.id.edit_billrate);
		bill.setOnClickListener(mClickListener);
		EditText season = (EditText)findViewById(R.id.edit_season);
		season.setOnClickListener(mClickListener);
		EditText supply = (EditText)findViewById(R.id.edit_supply);
		supply.setOnClickListener(mClickListener);
		Button btnSave = (Button)findViewById(R.id.btn_save);
		btnSave.setOnClickListener(mClickListener);
		Button btnExit = (Button)findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(mClickListener);
	}
	
	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AParam.this);
			switch(id) {
			case R.id.edit_billrate:
				showComputer(id);
				break;
			case R.id.edit_country:
				Intent cIntent = new Intent();
				cIntent.setClass(AParam.this, CodeList.class);
				cIntent.putExtra("code_mode", 0);
				cIntent.putExtra("edit_mode", 1);//編輯
				startActivityForResult(cIntent,COUNTRY_CODE);
				break;
			case R.id.edit_season:
				// The returned pair replaces getYS, keeping year at index 0 and season at index 1
				// for saveData.
				getYS = DateUtil.showSeason(AParam.this, id, "", getYS[0], getYS[1], 0);
				break;
			case R.id.edit_supply:
				Intent intent = new Intent();
				intent.setClass(AParam.this, Qfactff.class);
				intent.putExtra("mode", 2);//選擇廠商
				intent.putExtra("countryid", mData.nCountry);
				startActivityForResult(intent,1020);
				break;
			case R.id.btn_save:
				if(saveData())
					finish();
				break;
			case R.id.btn_exit:
				finish();
				break;
			}
		}
		
	}
	
	private MainClick mClickListener = new MainClick();
	
	/**
	 * Opens a calculator dialog seeded with the text of the field vid. OK copies the calculator
	 * display back into that field; Cancel leaves the field unchanged.
	 */
	private void showComputer(final int vid) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View root = inflater.inflate(R.layout.dlg_computer, null);		
		final Calculator calu = new Calculator(this,root);
		final TextView print = (TextView)root.findViewById(R.id.text_print);
		print.setText(((EditText)findViewById(vid)).getText().toString());
		dialog.setView(root);

		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Lets the calculator finish pending input before its display is read.
				calu.resultNumber();
				EditText edit = (EditText)findViewById(vid);
				
				try {
					String result = print.getText().toString();
					if(result==null||result.length()<=0)
						print.setText("0");
					else {
						// An operator found after the first character resets the display to 0. For
						// example, "3-" becomes 0, while "-4" keeps its minus at index 0 and
						// passes through.
						if(result.indexOf("+")>0) 
							print.setText("0");
						else if(result.indexOf("-")>0) 
							print.setText("0");
						else if(result.indexOf("×")>0) 
							print.setText("0");
						else if(result.indexOf("÷")>0) 
							print.setText("0");
					}
					edit.setText(print.getText().toString());
				} catch(Exception ex) {
					
				}
				// Resets the calculator after its value has been copied into the field.
				calu.clear();
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		dialog.show();
	}
	
	/**
	 * Reads qc_country ordered by _ID and appends each row's id, picture and name to the parallel
	 * lists, so list positions follow _ID order.
	 */
	public void getCountryData(Context context) {
		if(mCountryIcon!=null)
			mCountryIcon.clear();
		if(mCountryList!=null)
			mCountryList.clear();
		
		SQLiteDatabase db = Utilis.getDB(context);	
		String name="";
		String pic="";
		Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID",null);
		if(cursor!=null) {
			try {
				if(cursor.getCount()>0) {
					cursor.moveToFirst();
					for(int i=0;i<cursor.getCount();i++) {
						pic  = cursor.getString(cursor.getColumnIndex("PIC"));
						name = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryId.add(cursor.getInt(cursor.getColumnIndex("_ID")));
						mCountryIcon.add(pic);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			} catch(Exception ex) {
				// On a read error the cursor and database are closed here and the method returns
				// early, keeping any rows already appended.
				cursor.close();
				cursor = null;
				db.close();
				db = null;
				return ;
			} finally {
				// the catch block has already closed the cursor on failure
				if(cursor!=null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		db.close();
		db = null;
	}
	
	/**
	 * Returns the position of year in mYear, or 0 when it is absent. For example, 2015 gives 3,
	 * while 2000 falls back to index 0, which holds 2012.
	 */
	private int getYearSelect(int year) {
		int select = 0;
		boolean bFind=false;
		String strYear = year+"";
		for(int i=0;i<50&&!bFind;i++) {
			if(mYear[i].equalsIgnoreCase(strYear)) {
				bFind = true;
				select = i;
			}
		}
		return select;
	}
	
	/**
	 * Loads the first qc_default row into a new mData. With no rows, mData keeps its earlier
	 * value, which is null on first creation.
	 */
	private void getData() {
		SQLiteDatabase db = Utilis.getDB(this);
		
		if(db!=null) {
			Cursor cursor = db.rawQuery("select * from qc_default", null);
			if(cursor!=null) {
				try {
					if(cursor.getCount()>0) {
						cursor.moveToFirst();
						mData = new DefaultData();
						mData.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
						// Depends on getCountryData having filled mCountryList; the name comes
						// from position COUNTRY-1.
						mData.country = mCountryList.get(mData.nCountry-1);
						mData.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
						mData.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
						mData.factno = cursor.getString(cursor.getColumnIndex("FACTNO"));
						mData.nItemState = cursor.getInt(cursor.getColumnIndex("STATE"));
						mData.nSourceNumber = cursor.getInt(cursor.getColumnIndex("SOURCENO"));
						mData.nItemProduct = cursor.getInt(cursor.getColumnIndex("PRODUCT"));
						mData.nItemFirst = cursor.getInt(cursor.getColumnIndex("ITEMFIRST"));
						mData.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
						mData.nYear = cursor.getInt(cursor.getColumnIndex("YEAR"));
						mData.employ = cursor.getString(cursor.getColumnIndex("EMPLOY"));
						mData.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
						mData.nHid = cursor.getString(cursor.getColumnIndex("HID"));
						getYS[0] = mData.nYear;
						getYS[1] = mData.nSeason;
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					cursor.close();
				}
			}
			db.close();
		}
	}
	
	/**
	 * Collects the form and rejects an empty supplier number or batch with a toast. Otherwise it
	 * writes every column in one update. Returning false keeps the activity open after a failed
	 * check or when no row changed.
	 */
	private boolean saveData() {
		String factno = ((EditText)findViewById(R.id.edit_supply)).getText().toString();
		Double billrate = Utilis.toDouble(((EditText)findViewById(R.id.edit_billrate)).getText().toString());
		String batch = ((EditText)findViewById(R.id.edit_batch)).getText().toString();
		String employ = ((EditText)findViewById(R.id.edit_employ)).getText().toString();
		
		String hid = ((EditText)findViewById(R.id.edit_hid)).getText().toString();
		String season = ((EditText)findViewById(R.id.edit_season)).getText().toString();
		
		int checkStateId = ((RadioGroup)findViewById(R.id.group_state)).getCheckedRadioButtonId();
		int nState = 0;
		// Radio ids map to 0, 1 and 2; if no button is checked the value stays 0.
		switch(checkStateId) {
		case R.id.radio_state_1:
			nState = 0;
			break;
		case R.id.radio_state_2:
			nState = 1;
			break;
		case R.id.radio_state_3:
			nState = 2;
			break;
		}
		
		int checkSourceId = ((RadioGroup)findViewById(R.id.group_source)).getCheckedRadioButtonId();
		int nSourceNo = 0;
		switch(checkSourceId) {
		case R.id.radio_source_1:
			nSourceNo = 0;
			break;
		case R.id.radio_source_2:
			nSourceNo = 1;
			break;
		case R.id.radio_source_3:
			nSourceNo = 2;
			break;
		}
		
		if(factno==null||factno.length()<=0) {
			Toast.makeText(this, "請輸入廠商編號", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(batch==null||batch.length()<=0) {
			Toast.makeText(this, "請輸入批號", Toast.LENGTH_SHORT).show();
			return false;
		}
		int success = 0;
		SQLiteDatabase db = Utilis.getDB(this);
		ContentValues value= new ContentValues();
		value.put("FACTNO", factno);
		value.put("COUNTRY", Integer.valueOf(mData.nCountry));
		value.put("BATCH", batch);
		value.put("BILLRATE", billrate);
		value.put("STATE", Integer.valueOf(nState));
		value.put("SOURCENO", Integer.valueOf(nSourceNo));
		value.put("PRODUCT", Integer.valueOf(mSpinnerProduct));
		value.put("ITEMFIRST", Integer.valueOf(mSpinnerFirst));
		value.put("SEASON", Integer.valueOf(getYS[1]));
		value.put("YEAR", Integer.valueOf(getYS[0]));
		value.put("EMPLOY", employ);
		// This guard stops the placeholder position from indexing into an empty account list.
		if(mSpinnerAccount<mAccountList.size())
			value.put("ACCOUNT", Integer.valueOf(mAccountList.get(mSpinnerAccount).nID));
		value.put("HID", hid);
		
		try {
			// An empty where clause makes the update apply to every row of qc_default; zero
			// changed rows is reported as a failure.
			success = db.update("qc_default", value, "", new String[]{});
			
			if(success>0) 
				Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
			else {
				Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
				db.close();
				return false;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		db.close();
		return true;
	}
}
