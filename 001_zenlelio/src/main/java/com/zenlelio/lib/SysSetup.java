/*
 * Shows a preference screen of system settings and opens edit dialogs that read and write two
 * SQLite stores. The ini.sdb file under external storage holds labelled parameter rows in table
 * system, and the database from Utilis.getDB holds the qc_default row. onPreferenceTreeClick
 * routes each click by key: most go to showSysSetup with a POINT value, one goes to the password
 * prompt in gotoMT that leads to cloudSetup, and one goes to showBeCode. The ini.sdb dialogs share
 * the pointed field: loading sets it to the _ID of the row to overwrite, and the OK handler reads
 * it when clicked to run the update. showBeCode edits the mDefaultData copy that getDefaultData
 * fills from qc_default and writes the chosen spinner positions back.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.DefaultData;
import com.pwbuyer.main.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Every layout here is inflated with a null parent because it becomes an AlertDialog content view;
 * the annotation silences the lint check for that.
 */
@SuppressLint("InflateParams") 
public class SysSetup extends  PreferenceActivity 
{	
	/**
	 * Labels for the first spinner of each group in showBeCode. The spinner position is stored,
	 * not the text, so reordering these entries changes the meaning of saved CA1, CB1, CC1 and CD1
	 * values.
	 */
	private String[] beCode 	= {"不編","批發","零售","中盤","原幣","供應商","日期","網購","成本"}; 
	/**
	 * Choices for the second spinner of each group; as with beCode, the selected index is stored,
	 * so picking the entry at index 3 saves the value 3.
	 */
	private String[] beCodeLR 	= {"0","1","2","3","4","5","6","7","8"};
	private String[] beCodeNo 	= {"0","1","2","3","4","5","6","7","8"};
	private List<HashMap<String, Object>> albun_list=null;
	/**
	 * Copy of the first qc_default row. It stays null until getDefaultData finds a row, and
	 * showBeCode edits it in place before writing it back.
	 */
	private DefaultData mDefaultData	= null;
	/**
	 * pointed is the _ID of the system row that the open dialog's OK button will overwrite; 0
	 * means no row was loaded, and the OK handler then returns without writing.
	 */
	private int pointed  = 0,totRec = 0;	 
	Bundle bundle;
	
	@Override
	public void onConfigurationChanged(Configuration config) 
	{
		super.onConfigurationChanged(config);
		switch(getRequestedOrientation())
		{
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			{
				int orientation = config.orientation;
				break;
			}
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			{
				int orientation = config.orientation;
				break;
			}
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
			{
				int orientation = config.orientation;
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Sets the rotation mode, loads the preference layout, then tries to cache qc_default; a
	 * failed or empty read leaves mDefaultData null, and showBeCode retries the read.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)  
	{  
		super.onCreate(savedInstanceState);
		Utilis.setAutoRotationMode(this);
		addPreferencesFromResource(R.xml.user_preferences);
		getDefaultData();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();    
		
	}
	
	/**
	 * Dispatches on the clicked preference key, compared case-insensitively. Most keys open
	 * showSysSetup with a POINT value that picks a label and value row pair in ini.sdb.
	 * key_setyear goes through the password prompt, and key_barcodesetup opens the code
	 * combination dialog. It returns true for every key, so the click counts as handled even for
	 * keys not listed.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) 
	{
		if (preference.getKey().equalsIgnoreCase("key_company")) 
		{	 //公司資料
			showSysSetup(SysSetup.this,1300);
		} 
		else if (preference.getKey().equalsIgnoreCase("key_backup")) 
		{	//資料備份
			showSysSetup(SysSetup.this,1250);				
		} 
		else if(preference.getKey().equalsIgnoreCase("key_transdept"))
		{	//組別
			showSysSetup(SysSetup.this,1620);
		}
		else if(preference.getKey().equalsIgnoreCase("key_export"))
		{
			showSysSetup(SysSetup.this,1600);
		}
		else if(preference.getKey().equalsIgnoreCase("key_exp5263"))
		{
			showSysSetup(SysSetup.this,1500);
		}
		else if(preference.getKey().equalsIgnoreCase("key_exp5200"))
		{
			showSysSetup(SysSetup.this,1400);
		}
		else if(preference.getKey().equalsIgnoreCase("key_expdept"))
		{	//組別
			showSysSetup(SysSetup.this,1650);
		}
		else if(preference.getKey().equalsIgnoreCase("key_setdept"))
		{	//組別
			showSysSetup(SysSetup.this,1200);
		}
		else if(preference.getKey().equalsIgnoreCase("key_setyear"))
		{
			gotoMT();
		}
		else if(preference.getKey().equalsIgnoreCase("key_setsdb"))
		{	//遠端
			showSysSetup(SysSetup.this,1680);
		}
		else if(preference.getKey().equalsIgnoreCase("key_printersetup"))
		{	//印表設定
			showSysSetup(SysSetup.this,1201);
		}
		else if(preference.getKey().equalsIgnoreCase("key_barcodesetup"))
		{	//編碼
			showBeCode();
		}
		else if(preference.getKey().equalsIgnoreCase("key_socketsetup"))
		{
			showSysSetup(SysSetup.this,1550);
		}
		return true;
	}
	
	/**
	 * Reads only the first row of qc_default into a new DefaultData; with zero rows, mDefaultData
	 * keeps its previous value. Any read error is printed and swallowed, and the cursor is closed
	 * in finally before the database is closed.
	 */
	private void getDefaultData()
	{
		SQLiteDatabase sdb = Utilis.getDB(this);
		if (sdb != null)
        {  
            Cursor cursor = sdb.rawQuery("select * from qc_default", null);
            if (cursor != null)
            {  
            	try
                {  
            		if(cursor.getCount()>0)
                	{
            			cursor.moveToFirst();
            			// The object is created only after a row is known to exist, so a null
            			// mDefaultData means nothing has been read yet.
            			mDefaultData = new DefaultData();
            			mDefaultData.nYear 			= cursor.getInt(cursor.getColumnIndex("YEAR"));
                		mDefaultData.employ   	    = cursor.getString(cursor.getColumnIndex("EMPLOY"));
                		mDefaultData.nBarOut   		= cursor.getInt(cursor.getColumnIndex("BAROUT"));
                		mDefaultData.nFileOut 		= cursor.getInt(cursor.getColumnIndex("FILEOUT"));
                		mDefaultData.nPrintOut 		= cursor.getInt(cursor.getColumnIndex("PRINTOUT"));
                		mDefaultData.nCa1 			= cursor.getInt(cursor.getColumnIndex("CA1"));
                		mDefaultData.nCa2 			= cursor.getInt(cursor.getColumnIndex("CA2"));
                		mDefaultData.nCa3 			= cursor.getInt(cursor.getColumnIndex("CA3"));
                		mDefaultData.nCb1 			= cursor.getInt(cursor.getColumnIndex("CB1"));
                		mDefaultData.nCb2 			= cursor.getInt(cursor.getColumnIndex("CB2"));
                		mDefaultData.nCb3 			= cursor.getInt(cursor.getColumnIndex("CB3"));
                		mDefaultData.nCc1 			= cursor.getInt(cursor.getColumnIndex("CC1"));
                		mDefaultData.nCc2 			= cursor.getInt(cursor.getColumnIndex("CC2"));
                		mDefaultData.nCc3 			= cursor.getInt(cursor.getColumnIndex("CC3"));
                		mDefaultData.nCd1 			= cursor.getInt(cursor.getColumnIndex("CD1"));
                		mDefaultData.nCd2 			= cursor.getInt(cursor.getColumnIndex("CD2"));
                		mDefaultData.nCd3 			= cursor.getInt(cursor.getColumnIndex("CD3"));
                	}               	
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                }
                finally
                {
                	cursor.close();
                }
            }
            sdb.close();
        }
	}
	
	/**
	 * Builds the dialog for the cloud database and FTP settings. Unlike showSysSetup, its nine
	 * labels are fixed text, and it loads values from the first row whose POINT equals Points
	 * exactly rather than from a label row followed by a value row. On OK, the nine fields replace
	 * T1 to T9 of the row whose _ID is pointed.
	 */
	private void cloudSetup(Context context, int Points)
	{
			AlertDialog.Builder dialogCode = new AlertDialog.Builder(this);
			View root = (View) getLayoutInflater().inflate(R.layout.syssetup,null);
			final EditText ED01 = (EditText)root.findViewById(R.id.edt01);
			final EditText ED02 = (EditText)root.findViewById(R.id.edt02);
			final EditText ED03 = (EditText)root.findViewById(R.id.edt03);
			final EditText ED04 = (EditText)root.findViewById(R.id.edt04);
			final EditText ED05 = (EditText)root.findViewById(R.id.edt05);
			final EditText ED06 = (EditText)root.findViewById(R.id.edt06);
			final EditText ED07 = (EditText)root.findViewById(R.id.edt07);
			final EditText ED08 = (EditText)root.findViewById(R.id.edt08);
			final EditText ED09 = (EditText)root.findViewById(R.id.edt09);
			((TextView)root.findViewById(R.id.TextView00)).setText("雲端版資料庫相關設定");
			((TextView)root.findViewById(R.id.TextView01)).setText("資料庫IP位址");
			((TextView)root.findViewById(R.id.TextView02)).setText("雲端資料庫名稱");
			((TextView)root.findViewById(R.id.TextView03)).setText("0:不啟動雲端服務 1:啟動雲端服務");
			((TextView)root.findViewById(R.id.TextView04)).setText("FTP_00_帳號");
			((TextView)root.findViewById(R.id.TextView05)).setText("FTP_00_密碼");
			((TextView)root.findViewById(R.id.TextView06)).setText("FTP_IP位址");
			((TextView)root.findViewById(R.id.TextView07)).setText("FTP_01_帳號");
			((TextView)root.findViewById(R.id.TextView08)).setText("FTP_01_密碼");
			((TextView)root.findViewById(R.id.TextView09)).setText("預設FTP_PORT(21)");
			
			try
			{
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/zenlelio/para/"+"ini.sdb");
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file,null);
				StringBuffer mBuf = new StringBuffer();
				pointed = 0;
				// Exact match on POINT. With no matching row, pointed stays 0, the boxes stay
				// empty and OK writes nothing.
				mBuf.append("select * from system where POINT="+Points+" ORDER BY POINT,_ID");
				Cursor cs = db.rawQuery(mBuf.toString(), null);
				if(cs.getCount() > 0)
				{
						cs.moveToFirst();
						// The save target is the fixed _ID 1700 rather than the _ID of the row
						// read; gotoMT passes Points 1700.
						pointed = 1700;
						// Columns 4 to 12 of the row, taken by position, fill the nine edit boxes
						// in order.
						ED01.setText(cs.getString(4));
						ED02.setText(cs.getString(5));
						ED03.setText(cs.getString(6));
						ED04.setText(cs.getString(7));
						ED05.setText(cs.getString(8));
						ED06.setText(cs.getString(9));
						ED07.setText(cs.getString(10));
						ED08.setText(cs.getString(11));
						ED09.setText(cs.getString(12));
				}
				db.close();
				cs.close();				
				dialogCode.setView(root);
				dialogCode.setTitle("系統參數設定");
				
				dialogCode.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{ 
					public void onClick(DialogInterface dialog, int which) 
					{
						// pointed is read when OK is pressed, so it reflects the most recent load;
						// 0 means the dialog had no row and nothing is saved.
						if(pointed == 0) return;
						try
						{
							  File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/zenlelio/para/"+"ini.sdb");
							  SQLiteDatabase dbc = SQLiteDatabase.openOrCreateDatabase(file,null);
							  StringBuffer mySqlBuf = new StringBuffer();
							  // field values are bound as parameters
							  mySqlBuf.append("update  system ");
							  mySqlBuf.append(" set T1=?");
							  mySqlBuf.append(" ,T2=?");
							  mySqlBuf.append(" ,T3=?");
							  mySqlBuf.append(" ,T4=?");
							  mySqlBuf.append(" ,T5=?");
							  mySqlBuf.append(" ,T6=?");
							  mySqlBuf.append(" ,T7=?");
							  mySqlBuf.append(" ,T8=?");
							  mySqlBuf.append(" ,T9=?");
							  mySqlBuf.append(" where _ID="+pointed);
							  dbc.execSQL(mySqlBuf.toString(), new Object[] {
									  ED01.getText().toString(),
									  ED02.getText().toString(),
									  ED03.getText().toString(),
									  ED04.getText().toString(),
									  ED05.getText().toString(),
									  ED06.getText().toString(),
									  ED07.getText().toString(),
									  ED08.getText().toString(),
									  ED09.getText().toString()});
							  dbc.close();
						}
						catch(Exception e)
						{
							e.printStackTrace();
							// A failure to open the file or run the update only shows a toast; the
							// dialog still closes as usual for an AlertDialog button.
							Toast.makeText(SysSetup.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
						}
					} 
				});
				
				dialogCode.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
					} 
				});
				dialogCode.show();
			}
			catch(SQLException e)
			{
				// Only SQLException is caught here; on a read failure the toast appears and no
				// dialog is shown, because show is inside the try.
				e.printStackTrace();
				Toast.makeText(SysSetup.this, "資料讀取失敗", Toast.LENGTH_SHORT).show();
				
			}	
	}
	
	/**
	 * Asks for the engineer password in a dialog that cannot be cancelled. The accepted entry is
	 * characters 2 through 10 of DateUtil.getSystemTime() followed by 999, compared
	 * case-insensitively, so the password changes whenever that part of the time string changes.
	 */
	private void gotoMT()
	{
			LayoutInflater factory = LayoutInflater.from(this);
			View v1 = factory.inflate(R.layout.exinput, null);
			final TextView txtReg = (TextView)v1.findViewById(R.id.TextView01);
			final EditText edtReg = (EditText)v1.findViewById(R.id.edtReg);
			edtReg.setText("");
			new  AlertDialog.Builder(this).
				setTitle("工程師系統維護").
				setMessage("請輸入密碼").
				setView(v1).
				setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						 // A wrong entry closes the dialog with no message; a match opens
						 // cloudSetup for POINT 1700.
						 if(edtReg.getText().toString().equalsIgnoreCase((DateUtil.getSystemTime()).substring(2,11)+"999"))
						 {
							 cloudSetup(SysSetup.this,1700);
						 }
					}
				}).setCancelable(false).show();
	}
	
	/**
	 * Loads a label row and a value row from table system in ini.sdb and shows them as nine
	 * labelled edit boxes; OK writes the boxes back to T1 to T9 of the value row. The query takes
	 * the two rows with the lowest POINT at or above Points, so callers pass the POINT of a label
	 * row whose value row follows it in POINT, _ID order. For example, Points 1300 shows the first
	 * row with POINT >= 1300 as labels and the next row as values.
	 */
	private void showSysSetup(Context context, int Points)
	{
			AlertDialog.Builder dialogCode = new AlertDialog.Builder(this);
			View root = (View) getLayoutInflater().inflate(R.layout.syssetup,null);
			final EditText ED01 = (EditText)root.findViewById(R.id.edt01);
			final EditText ED02 = (EditText)root.findViewById(R.id.edt02);
			final EditText ED03 = (EditText)root.findViewById(R.id.edt03);
			final EditText ED04 = (EditText)root.findViewById(R.id.edt04);
			final EditText ED05 = (EditText)root.findViewById(R.id.edt05);
			final EditText ED06 = (EditText)root.findViewById(R.id.edt06);
			final EditText ED07 = (EditText)root.findViewById(R.id.edt07);
			final EditText ED08 = (EditText)root.findViewById(R.id.edt08);
			final EditText ED09 = (EditText)root.findViewById(R.id.edt09);
			
			try
			{
				// openOrCreateDatabase creates an empty file if none exists; a file without a
				// system table makes the query throw SQLException, which is caught below.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/zenlelio/para/"+"ini.sdb");
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file,null);
				StringBuffer mBuf = new StringBuffer();
				pointed = 0;
				mBuf.append("select * from system where POINT>="+Points+" ORDER BY POINT,_ID LIMIT 2");
				Cursor cs = db.rawQuery(mBuf.toString(), null);
				if(cs.getCount() > 0)
				{
						// first row holds the labels, second row holds the values
						cs.moveToFirst();
						((TextView)root.findViewById(R.id.TextView00)).setText(cs.getString(13));
		        		((TextView)root.findViewById(R.id.TextView01)).setText(cs.getString(4));
		        		((TextView)root.findViewById(R.id.TextView02)).setText(cs.getString(5));
		        		((TextView)root.findViewById(R.id.TextView03)).setText(cs.getString(6));
		        		((TextView)root.findViewById(R.id.TextView04)).setText(cs.getString(7));
		        		((TextView)root.findViewById(R.id.TextView05)).setText(cs.getString(8));
		        		((TextView)root.findViewById(R.id.TextView06)).setText(cs.getString(9));
		        		((TextView)root.findViewById(R.id.TextView07)).setText(cs.getString(10));
		        		((TextView)root.findViewById(R.id.TextView08)).setText(cs.getString(11));
		        		((TextView)root.findViewById(R.id.TextView09)).setText(cs.getString(12));
		        		cs.moveToNext();
		        		// Column 0 of the value row, parsed by Utilis.toInt, becomes the _ID that
		        		// OK updates, so the save goes to the row that supplied the values and not
		        		// to the label row.
		        		pointed = Utilis.toInt(cs.getString(0));
		        		ED01.setText(cs.getString(4));
		        		ED02.setText(cs.getString(5));
		        		ED03.setText(cs.getString(6));		
		        		ED04.setText(cs.getString(7));
		        		ED05.setText(cs.getString(8));
		        		ED06.setText(cs.getString(9));
		        		ED07.setText(cs.getString(10));
		        		ED08.setText(cs.getString(11));
		        		ED09.setText(cs.getString(12));
		        		totRec = 9;
		        		((TextView)root.findViewById(R.id.TextView03)).setVisibility(View.VISIBLE);
		        		// Fields 3 to 9 are forced visible once data is loaded; with no rows, they
		        		// keep whatever visibility the layout gives them.
		        		ED03.setVisibility(View.VISIBLE);
		        		((TextView)root.findViewById(R.id.TextView04)).setVisibility(View.VISIBLE);
		        		ED04.setVisibility(View.VISIBLE);
		        		((TextView)root.findViewById(R.id.TextView05)).setVisibility(View.VISIBLE);
		        		ED05.setVisibility(View.VISIBLE);
		        		((TextView)root.findViewById(R.id.TextView06)).setVisibility(View.VISIBLE);
		        		ED06.setVisibility(View.VISIBLE);
		        		((TextView)root.findViewById(R.id.TextView07)).setVisibility(View.VISIBLE);
		        		ED07.setVisibility(View.VISIBLE);
		        		((TextView)root.findViewById(R.id.TextView08)).setVisibility(View.VISIBLE);
		        		ED08.setVisibility(View.VISIBLE);
		        		((TextView)root.findViewById(R.id.TextView09)).setVisibility(View.VISIBLE);
		        		ED09.setVisibility(View.VISIBLE);
				}
				db.close();
				cs.close();				
			}
			catch(SQLException e)
			{				
				e.printStackTrace();
				Toast.makeText(SysSetup.this, "資料讀取失敗", Toast.LENGTH_SHORT).show();
				// A read failure returns before the dialog is built.
				return;
			}
			dialogCode.setView(root);
			dialogCode.setTitle("系統參數設定");
			dialogCode.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{ 
				public void onClick(DialogInterface dialog, int which) 
				{
					// 0 means no row was loaded in this call, and nothing is saved; otherwise the
					// update targets the value row's _ID.
					if(pointed == 0) return;
					try
					{
						  File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/zenlelio/para/"+"ini.sdb");
						  SQLiteDatabase dbc = SQLiteDatabase.openOrCreateDatabase(file,null);
						  StringBuffer mySqlBuf = new StringBuffer();
						  // field values are bound as parameters
						  mySqlBuf.append("update  system ");
						  mySqlBuf.append(" set T1=?");
						  mySqlBuf.append(" ,T2=?");
						  mySqlBuf.append(" ,T3=?");
						  mySqlBuf.append(" ,T4=?");
						  mySqlBuf.append(" ,T5=?");
						  mySqlBuf.append(" ,T6=?");
						  mySqlBuf.append(" ,T7=?");
						  mySqlBuf.append(" ,T8=?");
						  mySqlBuf.append(" ,T9=?");
						  // pointed is a number taken from the row, so it goes into the SQL text,
						  // while the user-entered values are bound separately.
						  mySqlBuf.append(" where _ID="+pointed);
						  dbc.execSQL(mySqlBuf.toString(), new Object[] {
								  ED01.getText().toString(),
								  ED02.getText().toString(),
								  ED03.getText().toString(),
								  ED04.getText().toString(),
								  ED05.getText().toString(),
								  ED06.getText().toString(),
								  ED07.getText().toString(),
								  ED08.getText().toString(),
								  ED09.getText().toString()});
						  dbc.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Toast.makeText(SysSetup.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
					}					
				} 
			});
			
			dialogCode.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
				} 
			});
			dialogCode.show();
	}
	
	/**
	 * Edits twelve code settings laid out as four groups of three spinners, and stores each
	 * setting as a spinner position. In each group, the first spinner lists beCode, the second
	 * beCodeLR and the third beCodeNo. Values come from mDefaultData, which is loaded here if
	 * onCreate found none; if it is still null, a toast is shown and no dialog opens.
	 */
	private void showBeCode()
	{
	     if (mDefaultData == null) getDefaultData();
	     if (mDefaultData == null)
	     {
	    	 Toast.makeText(this, "資料讀取失敗", Toast.LENGTH_SHORT).show();
	    	 return;
	     }
	     AlertDialog.Builder dialogCode = new AlertDialog.Builder(this);
	     final View root = (View) getLayoutInflater().inflate(R.layout.dlg_becode,null);
	     ArrayAdapter<CharSequence> adapter10 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCode);
	     adapter10.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner10=(Spinner)root.findViewById(R.id.trade_10);
	     spinner10.setAdapter(adapter10);
	     // The stored integer is used directly as the position, so CA1 = 2 selects the third label
	     // of beCode.
	     spinner10.setSelection(mDefaultData.nCa1);
	     
	     ArrayAdapter<CharSequence> adapter11 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCodeLR); 
	     adapter11.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner11=(Spinner)root.findViewById(R.id.trade_11);
	     spinner11.setAdapter(adapter11);
	     spinner11.setSelection(mDefaultData.nCa2);
	     
	     ArrayAdapter<CharSequence> adapter12 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCodeNo);
	     adapter12.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner12=(Spinner)root.findViewById(R.id.trade_12);
	     spinner12.setAdapter(adapter12);
	     spinner12.setSelection(mDefaultData.nCa3);
	     
	     // Group 2 (trade_2x) maps to CB1 to CB3, group 3 (trade_3x) to CC1 to CC3 and group 4
	     // (trade_4x) to CD1 to CD3, following the same three-array pattern as group 1.
	     ArrayAdapter<CharSequence> adapter20 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCode);
	     adapter20.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner20=(Spinner)root.findViewById(R.id.trade_20);
	     spinner20.setAdapter(adapter20);
	     spinner20.setSelection(mDefaultData.nCb1);
	     
	     ArrayAdapter<CharSequence> adapter21 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCodeLR); 
	     adapter21.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner21=(Spinner)root.findViewById(R.id.trade_21);
	     spinner21.setAdapter(adapter21);
	     spinner21.setSelection(mDefaultData.nCb2);
	     
	     ArrayAdapter<CharSequence> adapter22 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCodeNo);
	     adapter22.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner22=(Spinner)root.findViewById(R.id.trade_22);
	     spinner22.setAdapter(adapter22);
	     spinner22.setSelection(mDefaultData.nCb3);
	     
	     ArrayAdapter<CharSequence> adapter30 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCode);
	     adapter30.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner30=(Spinner)root.findViewById(R.id.trade_30);
	     spinner30.setAdapter(adapter30);
	     spinner30.setSelection(mDefaultData.nCc1);
	     
	     ArrayAdapter<CharSequence> adapter31 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCodeLR); 
	     adapter31.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner31=(Spinner)root.findViewById(R.id.trade_31);
	     spinner31.setAdapter(adapter31);
	     spinner31.setSelection(mDefaultData.nCc2);
	     
	     ArrayAdapter<CharSequence> adapter32 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCodeNo);
	     adapter32.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner32=(Spinner)root.findViewById(R.id.trade_32);
	     spinner32.setAdapter(adapter32);
	     spinner32.setSelection(mDefaultData.nCc3);
	     
	     ArrayAdapter<CharSequence> adapter40 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCode);
	     adapter40.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner40=(Spinner)root.findViewById(R.id.trade_40);
	     spinner40.setAdapter(adapter40);
	     spinner40.setSelection(mDefaultData.nCd1);
	     
	     ArrayAdapter<CharSequence> adapter41 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCodeLR); 
	     adapter41.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner41=(Spinner)root.findViewById(R.id.trade_41);
	     spinner41.setAdapter(adapter41);
	     spinner41.setSelection(mDefaultData.nCd2);
	     
	     ArrayAdapter<CharSequence> adapter42 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beCodeNo);
	     adapter42.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	     Spinner spinner42=(Spinner)root.findViewById(R.id.trade_42);
	     spinner42.setAdapter(adapter42);
	     spinner42.setSelection(mDefaultData.nCd3);
	     	     
	     dialogCode.setView(root);
	     dialogCode.setTitle("暗碼設定組合表(1-4)");	
	     dialogCode.setPositiveButton("OK", new DialogInterface.OnClickListener()
	     { 
	        	public void onClick(DialogInterface dialog, int which) 
	        	{
	        		   Spinner spinner10=(Spinner)root.findViewById(R.id.trade_10);
	        		   Spinner spinner11=(Spinner)root.findViewById(R.id.trade_11);
	        		   Spinner spinner12=(Spinner)root.findViewById(R.id.trade_12);
	        		   
	        		   Spinner spinner20=(Spinner)root.findViewById(R.id.trade_20);
	        		   Spinner spinner21=(Spinner)root.findViewById(R.id.trade_21);
	        		   Spinner spinner22=(Spinner)root.findViewById(R.id.trade_22);
	        		   
	        		   Spinner spinner30=(Spinner)root.findViewById(R.id.trade_30);
	        		   Spinner spinner31=(Spinner)root.findViewById(R.id.trade_31);
	        		   Spinner spinner32=(Spinner)root.findViewById(R.id.trade_32);
	        		   
	        		   Spinner spinner40=(Spinner)root.findViewById(R.id.trade_40);
	        		   Spinner spinner41=(Spinner)root.findViewById(R.id.trade_41);
	        		   Spinner spinner42=(Spinner)root.findViewById(R.id.trade_42);
	        		   
	        		   // Copies the positions the user left selected into mDefaultData before
	        		   // writing, so the cached copy matches what is saved and reopening the
	        		   // dialog shows the new choices.
	        		   mDefaultData.nCa1 = spinner10.getSelectedItemPosition();
	        		   mDefaultData.nCa2 = spinner11.getSelectedItemPosition();
	        		   mDefaultData.nCa3 = spinner12.getSelectedItemPosition();
	        		   
	        		   mDefaultData.nCb1 = spinner20.getSelectedItemPosition();
	        		   mDefaultData.nCb2 = spinner21.getSelectedItemPosition();
	        		   mDefaultData.nCb3 = spinner22.getSelectedItemPosition();
	        		   
	        		   mDefaultData.nCc1 = spinner30.getSelectedItemPosition();
	        		   mDefaultData.nCc2 = spinner31.getSelectedItemPosition();
	        		   mDefaultData.nCc3 = spinner32.getSelectedItemPosition();
	        		   
	        		   mDefaultData.nCd1 = spinner40.getSelectedItemPosition();
	        		   mDefaultData.nCd2 = spinner41.getSelectedItemPosition();
	        		   mDefaultData.nCd3 = spinner42.getSelectedItemPosition();
	            	  	 
	           		long result=0;	           		
	           		// Only the twelve code columns are placed in the ContentValues, so other
	           		// qc_default columns such as YEAR and EMPLOY keep their stored values.
	           		SQLiteDatabase dbc = Utilis.getDB(SysSetup.this);
	           		Cursor csc = dbc.rawQuery("select * from qc_default", null);
	           		csc.moveToFirst();
	           		ContentValues value = new ContentValues();
	           		value.put("CA1", mDefaultData.nCa1);
	           		value.put("CA2", mDefaultData.nCa2);
	           		value.put("CA3", mDefaultData.nCa3);
	           		value.put("CB1", mDefaultData.nCb1);
	           		value.put("CB2", mDefaultData.nCb2);
	           		value.put("CB3", mDefaultData.nCb3);
	           		value.put("CC1", mDefaultData.nCc1);
	           		value.put("CC2", mDefaultData.nCc2);
	           		value.put("CC3", mDefaultData.nCc3);
	           		value.put("CD1", mDefaultData.nCd1);
	           		value.put("CD2", mDefaultData.nCd2);
	           		value.put("CD3", mDefaultData.nCd3);
	           		result = dbc.update("qc_default", value, "", null);
	           		csc.close();
	           		dbc.close();
	        	} 
	     });
	        
	     dialogCode.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	     {
	        	public void onClick(DialogInterface dialog, int which)
	        	{
	        	}
	     });
	     dialogCode.show();
	}
}
