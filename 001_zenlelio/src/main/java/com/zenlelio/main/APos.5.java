package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.GalleryViewS;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;
import java.util.Calendar;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class APos extends Activity
{
	private PItemAdapter mAdapter = null;// 每一筆小項目的內容
	private int mMode = 0;

	private String edInput = null;
	private int nPart = 0;

	private String msCust = null; 	// 客戶代號
	private static int myKind = 30;
	// Computed once when the class loads, so it keeps the starting value of myKind (30) even if
	// myKind changes later.
	private static String msKind = myKind +"";
	private String msFno = null;
	private String msFD = Utilis.getIni(this, "SYS", "DEV", 8);
	private int	mFD = 0; // 是否以第一筆為出貨日,預設入貨日

	int selectM = Utilis.toInt(Utilis.getIni(APos.this, "SYS", "DATA_SEND", 7));
	String mDept = null;// 往客戶端查的資料
	String rDept = deptStr[0];//回報用分公司
	int mGroup = 0; //客戶等級
	private int PlusMinus = +1;// 數量進出管制
	// The INI section is myKind/10, so kinds 30 and 31 both use section 3.
	private int nSingle = Utilis.toInt(Utilis.getIni(APos.this, "INIH", "SW_UNIT", myKind/10)); // 0:大宗  1:單量
	private int nHintDisc = Utilis.toInt(Utilis.getIni(APos.this, "SYS", "DEPT_SEND", 5)); // 折扣 0:non  1:hint
	private int nQhis = 0; //查歷史
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	
	int of_line = Utilis.toInt(Utilis.getIni(APos.this, "SYS", "IMPORT", 3)); //0:下載模式  1:預購寫入模式
	EditText pInput;//項目輸入
	
	private PItemData datax = new PItemData();

	// 按鈕點擊處理
	class MainClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			Utilis.runVibrate(APos.this);

			switch(id)
			{

				case R.id.btn_dis02://品號歷史查詢
					Intent intent = new Intent();
					intent.putExtra("QHis_kind", myKind);
					intent.putExtra("QHis_mode", 0);
					intent.putExtra("QHis_User", msCust);  //  客戶代號
					intent.putExtra("QHis_Goods", "");  //  關鍵字
					intent.setClass(APos.this, QHis.class);
					startActivity(intent);
					break;

				case R.id.btn_dis03://顯示歷史
					if(nQhis == 0)
					{
						nQhis = 1;
						((Button) findViewById(R.id.btn_dis03)).setText("歷史");
					}
					else
					{
						nQhis = 0;
						((Button) findViewById(R.id.btn_dis03)).setText("標準");
					}
					break;

				case R.id.btn_dis01://大單位切換
					if(nSingle == 1)
					{
						nSingle = 0;
						((Button) findViewById(R.id.btn_dis01)).setText("大宗");

						// Both the unit flag and the button label are stored so the next start
						// restores the same mode and text.
						Utilis.putIni(APos.this, "INIH", "SW_UNIT", "0", myKind/10);
						Utilis.putIni(APos.this, "INIH", "DISBTN1", "大宗", myKind/10);
					}
					else
					{
						nSingle = 1;
						((Button) findViewById(R.id.btn_dis01)).setText("單量");

						Utilis.putIni(APos.this, "INIH", "SW_UNIT", "1", myKind/10);
						Utilis.putIni(APos.this, "INIH", "DISBTN1", "單量", myKind/10);
					}
					break;

				case R.id.btn_chg://出貨入貨調整
					if(PlusMinus == 1)
					{
						PlusMinus = -1;
						((Button) findViewById(R.id.btn_chg)).setText(Utilis.getIni(APos.this, "INIH", "DISBTN5M", myKind/10));
					}
					else
					{
						PlusMinus = 1;
						((Button) findViewById(R.id.btn_chg)).setText(Utilis.getIni(APos.this, "INIH", "DISBTN5", myKind/10));
					}
					break;

				case R.id.btn_exit://放棄
					Intent intentS = new Intent();
					intentS.putExtra("POS_modify", 1);
					setResult(RESULT_OK, intentS);
					finish();
					break;

				case R.id.btn_100://折扣
					// Mode 2 is a queried form, so the discount, delete, date and input actions
					// are all refused in that mode.
					if(mMode !=2 )
					{
						DialogUtilis.showComputer(APos.this, id);//折扣
						// The discount is read back from the text shown on btn_100.
						datax.dDiscount = Utilis.toDouble(((Button)findViewById(R.id.btn_100)).getText().toString());
					}

					if(nHintDisc == 1)
					{
						((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
					}
					break;

				case R.id.btn_receive://切換折扣鍵顯示
					if(((Button)findViewById(R.id.btn_100)).isShown())
					{
						((Button)findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
					}
					else
					{
						((Button)findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
					}

					break;

				case R.id.btn_custp://查詢人員資料
					Intent qIntent = new Intent();

					if(myKind != 10)// 非廠商客戶
					{
						if(nPart == 1 && myKind == 20)
						{
							Toast.makeText(APos.this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
							// This break leaves the switch without opening the lookup; focus still
							// returns to the input at the end of onClick.
							break;
						}

						qIntent.putExtra("qcustf_qkind", myKind);
						qIntent.putExtra("qcustf_mode", 0);
						qIntent.putExtra("qcustf_key", "");
						qIntent.putExtra("pos_dept", mDept);
						qIntent.setClass(APos.this, QCustff.class);
						// Each launch uses its own request code so the returned result can be told
						// apart.
						startActivityForResult(qIntent, 9999);
					}
					else
					{
						qIntent.setClass(APos.this, Qfactff.class);//廠商資料
						qIntent.putExtra("mode", 1);
						qIntent.putExtra("countryid", 0);
						startActivityForResult(qIntent, 1020);	
					}

					break;

				case R.id.btn_emp://查詢員工資料
					qIntent = new Intent();
					qIntent.putExtra("qcustf_qkind", 40);
					qIntent.putExtra("qcustf_mode", 0);
					qIntent.putExtra("qcustf_key", "");
					qIntent.putExtra("pos_dept", Utilis.getIni(APos.this, "SYS", "DEPT", 6));
					qIntent.setClass(APos.this, QCustff.class);
					startActivityForResult(qIntent, 8888);

					break;

				case R.id.btn_save://POS結束動作
					mAdapter.getData(APos.this, msFno);

					// "O" or "R" means the form already exists: recount its head and close here.
					// Any other value sends it to QPosSave to be saved.
					if(datax.mIsconfirm.equalsIgnoreCase("O") || datax.mIsconfirm.equalsIgnoreCase("R"))
					{
						// 單據已存在時重算主表
						recountHead(APos.this, msFno, "");

						if(Utilis.haveInternet(APos.this) && of_line == 1)// 直接寫入雲端
						{
							DBCloud.aa1_aa0_update_HI(APos.this);
						}

						Intent intentS2 = new Intent();
						intentS2.putExtra("POS_modify", 1);
						setResult(RESULT_OK, intentS2);
						finish();
					}
					else
					{
						Intent intent2 = new Intent();
						intent2.putExtra("pos_npart", nPart);
						intent2.putExtra("pos_mode", mMode);
						intent2.putExtra("pos_formno", msFno);
						intent2.putExtra("pos_qkind", myKind);
						intent2.putExtra("pos_where", 1);// 是由何開啟
						intent2.putExtra("pos_group", mGroup);
						intent2.setClass(APos.this, QPosSave.class);
						startActivityForResult(intent2,5555);

					}

					break;

				case R.id.btn_nsave:
					if((myKind == 30 || myKind == 31) && mMode != 2)
					{
						Toast.makeText(APos.this, "驗證是哪一個客戶的留貨單!!"+ msCust, Toast.LENGTH_SHORT).show();

						Intent intent2 = new Intent();
						intent2.putExtra("GalleryUser", msCust);
						intent2.putExtra("GalleryGoods", "");
						intent2.putExtra("GalleryDept", rDept);
						intent2.putExtra("GalleryASK", " and USER=" + sqlQuote(msCust) + " ");
						intent2.putExtra("FormNo", msFno);
						intent2.putExtra("GalleryQKIND", msKind);
						intent2.putExtra("GalleryMode", 2);
						intent2.setClass(APos.this, GalleryViewO.class);
						startActivityForResult(intent2, 5566);

					}

					break;


				case R.id.btn_his:// 重新初始化並新增
					// Mode goes back to 0 before re-initialising, so the new form can be edited.
					mMode = 0;
					iniHead();
					iniItems();
					mAdapter.getData(APos.this, msFno);
					Toast.makeText(APos.this, "已完成暫存!!並新增中.........", Toast.LENGTH_SHORT).show();
					break;

				case R.id.btn_dels://刪單
					if(mMode != 2)
					{
						final String[] dlgMenu = {"刪除", "保留"};
						new AlertDialog.Builder(APos.this)
						.setTitle("是否刪除本單 ?")
						.setItems(dlgMenu, mListener2)
						.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.show();
					}
					else
					{
						Toast.makeText(APos.this, "只能放棄查詢的單據!!無法刪單!!", Toast.LENGTH_SHORT).show();

					}


					break;

				case R.id.btn_date:// 修改單據日期
					if(mMode != 2)
					{
						// mFormdate must be at least 10 characters, with the year at 0-3, the
						// month at 5-6 and the day at 8-9; a shorter string throws here.
						mYear = Utilis.toInt(datax.mFormdate.substring(0, 4));
						mMonth = Utilis.toInt(datax.mFormdate.substring(5, 7));
						mDay = Utilis.toInt(datax.mFormdate.substring(8, 10));

						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, mYear);
						// Calendar months are zero-based, so a stored month of 3 is set as 2.
						c.set(Calendar.MONTH, mMonth - 1);
						c.set(Calendar.DAY_OF_MONTH, mDay);
						DateUtil.showDateDialog(APos.this, "請輸入正確交易日期", c, new IDateDialog() {
							@Override
							public void onDateDialogFinish(String finishDateString,	int year, int month, int day) {

								((Button)findViewById(R.id.btn_date)).setText(finishDateString);
								datax.mFormdate = finishDateString;

								// 出貨調整
								if(mFD == 1 && (myKind == 30 || myKind== 31))
								{
									msFD = finishDateString;
									Utilis.putIni(APos.this, "SYS", "DEV", msFD, 8);
								}

								Toast.makeText(APos.this, "單據日期已改為:" + datax.mFormdate , Toast.LENGTH_SHORT).show();

								// 修改主表資料庫資料
								updateDBHI(APos.this, msCust, msFno, msKind, 3);
								((Button) findViewById(R.id.btn_date)).setText(datax.mFormdate);
							}
						});
					}
					break;


				case R.id.ibtn_fno://雲端同步
					// The two sync checks are independent, and either one may run without the
					// other.
					if(Utilis.haveInternet(APos.this) && selectM != 0 )
					{
						DBCloud.aa0_aa1_auto_qdetail_n(APos.this);
					}

					if(Utilis.haveInternet(APos.this) && Utilis.toInt(Utilis.getIni(APos.this, "SYS", "SEASON", 4)) > 0)
					{
						DBCloud.aa0_aa1_auto_HI(APos.this, myKind);
						Toast.makeText(APos.this, "下載雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(APos.this, "正在雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
					}


					break;


				case R.id.ibtn_input://操作主要商品輸入進入
					if(mMode != 2)
					{
						chkKeyin(pInput.getText().toString());// 檢查有無可輸入
					}
					break;
			}

			// Every click, including refused ones, returns focus to the item input.
			pInput.requestFocus();
		}

	}

	// 長按輸入鍵開啟影像
	class MainLongClick implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{

			int id = v.getId();
			Utilis.runVibrate(APos.this);

			switch(id)
			{
				case R.id.ibtn_input:
					Bundle bundle;
					String serch ;

					if(pInput.getText().toString().length() > 0)
					{
						SQLiteDatabase db = Utilis.getDB(APos.this);

						StringBuffer mySqlBuf = new StringBuffer(); 
						mySqlBuf.append("select distinct * from qdetail");
						mySqlBuf.append(" where GOODSNO like ?");
						mySqlBuf.append(" order by BATCH DESC LIMIT 300");//只顯示300筆

						// The input is bound through ?, so quotes in it are harmless, but any % or
						// _ it contains still acts as a LIKE wildcard.
						Cursor cursor = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + pInput.getText().toString().trim() + "%" });

						// Builds a comma list of quoted goods numbers, at most 300, e.g. 'A','B'
						// followed by ;0;1. DISTINCT applies to whole rows, so the same GOODSNO
						// can appear more than once.
						if(cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							serch = sqlQuote(cursor.getString(cursor.getColumnIndex("GOODSNO")));
							cursor.moveToNext();

							for(int e = 1; e < cursor.getCount(); e++)
							{
								serch += "," + sqlQuote(cursor.getString(cursor.getColumnIndex("GOODSNO")));
								cursor.moveToNext();
							}

							bundle = new Bundle();
							Intent intent = new Intent();

							bundle = new Bundle();
							bundle.putString("GalleryChild", serch +";0;1");
							intent.setClass(APos.this, GalleryViewS.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}

						db.close();
						cursor.close();

					}
					else
					{
						Intent intent;
						bundle = new Bundle();
						intent = new Intent();
						
						bundle = new Bundle();
						serch = "'pppppppppppppppppp'";
						bundle.putString("GalleryChild", serch +";0;1");
						intent.setClass(APos.this, GalleryViewS.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}

					break;
			}
			// Returning true consumes the long press, so onClick does not also fire for the same
			// touch.
			return true;
		}
	}

	private static String sqlQuote(String value)
	{
		// String.valueOf turns null into "null", so a null value becomes the quoted literal
		// 'null'; inner quotes are doubled, e.g. O'Neil becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void runGVP(String mode)
	{
		Intent intent;

		Bundle bundle = new Bundle();
		bundle = new Bundle();
		// Fields are joined by commas and read by position, so a value containing a comma shifts
		// every later field. msKind and mode have no separator between them, e.g. "30" and "1"
		// give "301".
		bundle.putString("GalleryChild", edInput + "," + 
				nQhis + "," +
				((Button) findViewById(R.id.btn_100)).getText().toString() + "," +
				msFno +"," +
				msKind+ mode +","+
				mDept+",0");

		intent = new Intent();
		intent.setClass(APos.this, GalleryViewP.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 6666);

	}


}
