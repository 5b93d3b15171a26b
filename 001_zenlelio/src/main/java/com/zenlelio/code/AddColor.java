/*
 * An Android screen for adding or editing one row of the qc_color table, which holds a name (TXT),
 * a code (NO) and a colour (PIC, stored as "0X" plus uppercase hex). onCreate fills the fields
 * from intent extras (id, color, mode, color_name, color_number), and a tap on the swatch opens a
 * picker that replaces the colour. Save checks that both fields are filled and that the code is
 * not already in the table, then sends the record to the cloud or writes it locally. A long press
 * on save rewrites any PIC value without "0X" into that hex form.
 */
package com.zenlelio.code;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlelio.lib.ColorPickerDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

/*
 * 說明: 顏色新增(編輯)
 * 
 */
@SuppressLint("DefaultLocale")
public class AddColor extends Activity {

	/**
	 * In saveData, 0 inserts and any other value updates, but only 1 lets the row keep its
	 * original code past the duplicate check.
	 */
	private int mMode = 0;
	/**
	 * Row key: used as the _ID in the local update's where clause and sent as the _ID field on the
	 * remote path.
	 */
	private int mID = 0;
	/**
	 * ARGB colour int, red when the intent has no "color" extra; hexColor is rebuilt from it every
	 * time it changes.
	 */
	private int mColor = 0;
	/**
	 * Saved as PIC: the incoming colour (onCreate) unless the picker changes it.
	 */
	private String hexColor = "0XFFC7C7C7";
	/**
	 * Field 3 of the SYS/IMPORT ini entry, read as an int; when it is non-zero and there is
	 * internet, saveData sends to the cloud instead of the local database.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(AddColor.this, "SYS", "IMPORT", 3));
	/**
	 * Field 2 of the same ini entry, sent as the first (UID) field of the remote record.
	 */
	String mUid = Utilis.getIni(AddColor.this, "SYS", "IMPORT", 2);

	/**
	 * Code the row had on entry; it stays null when the extra is missing or empty, so in edit mode
	 * every code gets the duplicate check.
	 */
	private String mColorNumber = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_color);
		setTitle("產品顏色編輯");

		mID = getIntent().getIntExtra("id", 0);
		mColor = getIntent().getIntExtra("color", Color.rgb(255, 0, 0));
		// For example, the red default 0xFFFF0000 becomes the string "0XFFFF0000".
		hexColor = "0X"+Integer.toHexString(mColor).toUpperCase();
		mMode = getIntent().getIntExtra("mode", 0);

		String sColorName = getIntent().getStringExtra("color_name");
		String sColorNo = getIntent().getStringExtra("color_number");

		((ImageView) findViewById(R.id.img_color)).setBackgroundColor(mColor);

		((ImageView) findViewById(R.id.img_color)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Utilis.runVibrate(AddColor.this);
				// The picker opens on the current mColor, and its callback updates the swatch,
				// mColor and hexColor together, so Save stores the picked colour.
				ColorPickerDialog pDialog = new ColorPickerDialog(AddColor.this, new ColorPickerDialog.OnColorChangedListener() {
					public void colorChanged(int color) 
					{
						((ImageView) findViewById(R.id.img_color)).setBackgroundColor(color);
						mColor = color;
						hexColor = "0X"+Integer.toHexString(mColor).toUpperCase();
					}
				}, mColor);
				pDialog.show();
			}
		});

		// The colour code is limited to 2 characters and the name to 6.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(2);
		InputFilter[] FilterArray1 = new InputFilter[1];
		FilterArray1[0] = new InputFilter.LengthFilter(6);

		((EditText) findViewById(R.id.edit_name)).setFilters(FilterArray1);
		((EditText) findViewById(R.id.edit_number)).setFilters(FilterArray);

		if (sColorName != null && sColorName.length() > 0) {
			((EditText) findViewById(R.id.edit_name)).setText(sColorName);
		}

		if (sColorNo != null && sColorNo.length() > 0) {
			mColorNumber = sColorNo;
			((EditText) findViewById(R.id.edit_number)).setText(sColorNo);
		}

		((Button) findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
		((Button) findViewById(R.id.btn_save)).setOnLongClickListener(new MainLongClick());
	}

	/*
	 * ########################################################################
	 * ########## 其他按鈕事件
	 * ########################################################################
	 * ##########
	 */
	class MenuClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AddColor.this);
			switch (id) {
			case R.id.btn_save:
				// The screen closes only on success; a failed check or a failed write leaves the
				// input in place so it can be corrected.
				if (saveData() == true)
					finish();
				break;
			case R.id.btn_exit:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	class MainLongClick implements View.OnLongClickListener {
		/**
		 * Converts rows in place: any row whose PIC lacks "0X" has PIC read as an integer and
		 * written back as hex, matched by NO, so a stored -65536 becomes "0XFFFF0000". The toast
		 * shows whenever the table has rows, even if none needed changing.
		 */
		public boolean onLongClick(View v) {
			int buttonId = v.getId();
			Utilis.runVibrate(AddColor.this);
			switch (buttonId) {
			case R.id.btn_save:
				SQLiteDatabase db = null;
				db = Utilis.getDB(AddColor.this);
				Cursor cerCursor = null;
				try
				{
					cerCursor = db.rawQuery("Select * from qc_color", null);
					if (cerCursor != null) {
						if (cerCursor.getCount() > 0) {
							while(cerCursor.moveToNext())
							{
								String s_PIC = cerCursor.getString(cerCursor.getColumnIndex("PIC"));
								if(s_PIC.indexOf("0X")<0)
								{
									String Cno = cerCursor.getString(cerCursor.getColumnIndex("NO"));
									int rowColor = cerCursor.getInt(cerCursor.getColumnIndex("PIC"));
									String rowHex = "0X"+Integer.toHexString(rowColor).toUpperCase();
									ContentValues cValue = new ContentValues();
									cValue.put("PIC", rowHex);
									String[] cWhereArgs = new String[] { String.valueOf(Cno) };	
									db.update("qc_color", cValue, "NO=?", cWhereArgs);
								}
							}
							Toast.makeText(AddColor.this,"修改資料成功", Toast.LENGTH_SHORT).show();
						}
						cerCursor.close();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Closes the cursor if an exception was thrown before the close inside the
					// try.
					if (cerCursor != null)
						cerCursor.close();
				}
				db.close();
				break;
			default:
				break;
			}
			// Returning true consumes the long press, so the ordinary save click does not also
			// run.
			return true;
		}
	}

	/**
	 * Returns false on any failed check or a failed local write; on the remote path it returns
	 * true as soon as the thread starts, without waiting for the result.
	 */
	private boolean saveData() {
		boolean success = true;
				
		EditText txtName = (EditText) findViewById(R.id.edit_name);
		EditText txtNo = (EditText) findViewById(R.id.edit_number);

		String name = DBCloud.chkStr(txtName.getText().toString());
		String number = DBCloud.chkStr(txtNo.getText().toString());
		
		if (name == null || name.length() <= 0) {
			Toast.makeText(AddColor.this, "請輸入顏色名稱", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (number == null || number.length() <= 0) {
			Toast.makeText(AddColor.this, "請輸入顏色代碼", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// When editing, keeping code "01" skips the lookup, while changing it to "02" fails if any
		// row already has "02" in any letter case.
		if (mMode == 1) {
			if (!number.equalsIgnoreCase(mColorNumber) && isColorUsed(number) == true) {// 編輯時不是原顏色代碼且
																							// 不能使原色已存
																							// 在
				Toast.makeText(AddColor.this, "此顏色代碼已經使用", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {		
			if (isColorUsed(number) == true) { 
				Toast.makeText(AddColor.this, "此顏色代碼已經使用", Toast.LENGTH_SHORT).show();
				return false; 
			}
		}
	
		ContentValues initialValues = new ContentValues();

		initialValues.put("TXT", name);
		initialValues.put("NO", number);
		initialValues.put("PIC", hexColor);
		
		SQLiteDatabase db = null;
		
		// Values and field names are built in the same order, joined with ";", so position n of
		// one string names position n of the other; on this path the local table is not written.
		if(Utilis.haveInternet(AddColor.this)==true && of_line!=0)
		{
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();
			
			bfstr.append(mUid).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(mID).append(";");
			bfstrF.append("_ID").append(";");
			bfstr.append(number).append(";");
			bfstrF.append("NO").append(";");
			bfstr.append(name).append(";");
			bfstrF.append("TXT").append(";");
			bfstr.append(hexColor);
			bfstrF.append("PIC");
			
			Toast.makeText(AddColor.this, "正前往雲端編輯中,請稍候....", Toast.LENGTH_SHORT).show();
			Thread SendPost = new Thread(new DBCloud.sendPostRunnableQC(AddColor.this,bfstr.toString(),bfstrF.toString(),3));
			SendPost.start();
		}
		else
		{
			if (mMode == 0) {
				db = Utilis.getDB(AddColor.this);
				// insert returns the new row id, or -1 on failure, which sets success to false.
				long result = db.insert("qc_color", null, initialValues);
				if (result > 0) {
					Toast.makeText(AddColor.this, "存取資料成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AddColor.this, "存取資料失敗", Toast.LENGTH_SHORT).show();
					success = false;
				}
				db.close();
			} else
			// 修改
			{
				db = Utilis.getDB(AddColor.this);
				
				String[] dwhereArgs = new String[] { String.valueOf(mID) };
				// Updates by _ID; a result of 0 means no row had that id, and it counts as a
				// failure.
				int result = db.update("qc_color", initialValues, "_ID=?", dwhereArgs);	
				if (result > 0) {
					Toast.makeText(AddColor.this, "修改資料成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AddColor.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
					success = false;
				}
				db.close();
			}
		}
		initialValues.clear();
		return success;
	}

	/*
	 * ########################################################################
	 * ########## 使用資料判斷顏色編號是否被使用
	 * ########################################################################
	 * ##########
	 */
	private boolean isColorUsed(String iNo) {
		// Looks the code up case-insensitively with limit 1, so one matching row is enough to
		// report it as used.
		boolean bResult = false;
		Cursor mCursor = null;
		SQLiteDatabase db = null;
		db = Utilis.getDB(AddColor.this);

		if (db != null) {

			String cSql = "Select * from qc_color where NO = ? COLLATE NOCASE limit 1";

			try {
				// A stored number equal to iNo (ignoring case) counts as used.
				mCursor = db.rawQuery(cSql, new String[] { iNo });
				if (mCursor != null) {
					if (mCursor.getCount() > 0)
						bResult = true;
					mCursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			bResult = true; // 因為連線失敗,所以顏色也無法查到,以防萬一,不知不覺就看到重複的顏色代碼
		}
		db.close();
		return bResult;
	}
}
