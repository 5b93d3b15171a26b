package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class QPosff extends Activity{

	ExpandItemAdapter mExpandAdapter = null;
	
	int abMode = 0;
	private String[] deptStr = Utilis.getIni(this, "SYS","DEPT", 9).split("!&!");
	private String[] importStr = Utilis.getIni(this, "SYS","IMPORT",9).split("!&!");
	private String whoDel="";
	private String mDept="SOS";
	public static String mBankn = "";
	int of_line= Utilis.toInt(importStr[2]);
	
	public interface GroupMode{
		int NUMBER=0;
		int CATEGORY=1;
		int COMPANY=2;
		int KEEPA=3;
	}
	int mGroupMode=GroupMode.COMPANY;
	String mEndDay=null; 
	String mStartDay=null;
	String mKey=null,mUser="",mGoods="", mTime="",mKind=null;
	int nKind=0,isPass=0,f123=0;
	DatePicker dp1, dp2;
	private int mYear1 = 0; 
	private int mYear2 = 0;
	private int mMonth1 = 0;
	private int mMonth2 = 0;
	private int mDay1 = 0;
	private int mDay2 = 0;
	static String uriAPI = null;
	private int[] locas = null;
	Handler mHandlerGVOB;
	
	//變更交易或刪除整張單
	private void modifyF(int isModi){
		if(isModi==0){
			DialogUtilis.showDialog(QPosff.this, "變更交易!!直接進入編輯?", -1, new String[]{"取消", "變更交易?"} ,new IDialog(){
				@Override
				public void onDialogFinish(int which, String string) {
					switch (which) {
						case 1:
							try{
								 if(isPass<6 && isPass!=3 && isPass!=4){
									String sql1 =null;
										SQLiteDatabase db = Utilis.getDB(QPosff.this);
										sql1="update  qhead  set TR='Y1',ISCONFIRM='N',"			
												+ "BANKNAME=?,PS2=? where FORMNO=? and QKIND LIKE ?";
										db.execSQL(sql1, new Object[]{mBankn, whoDel, mKey, mKind.substring(0, 1)+"%"});
										sql1="update  qitems  set ISCONFIRM='N' where FORMNO=? and QKIND LIKE ?";
										db.execSQL(sql1, new Object[]{mKey, mKind.substring(0, 1)+"%"});
										db.close();
									
									Intent i =new Intent();
									i.putExtra("pos_mode", 1);
									i.putExtra("pos_formno", mKey);
									i.putExtra("pos_qkind", nKind);
									i.putExtra("pos_dept", mDept);
									i.putExtra("pos_where",0);
									i.putExtra("pos_group", mGroupMode);
									
									i.setClass(QPosff.this, APos.class);
							        startActivityForResult(i,3333);
							 	}else{
							 		ProgressDialog mProgress=null;
					    			mProgress = new ProgressDialog(QPosff.this);
					    	   		mProgress.setCancelable(true);
					    	   		mProgress.setProgressStyle(0);
					       			mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫XY:0900000000客服");
					    	        mProgress.show(); 
							 	}
							}catch (Exception e) {
								e.printStackTrace();
							}
							break;
					default:
						break;
					}
				}
				
			});
			
		
		}else{
			DialogUtilis.showDialog(QPosff.this, "單號: "+mKey+"確定整張單刪除?", -1, new String[]{"不要刪除", "當真刪除!!@#$%?"} ,new IDialog(){
				@Override
				public void onDialogFinish(int which, String string) {
					switch (which) {
						case 1:
							try{
								String sql2 ="delete from qitems where FORMNO=?";
								SQLiteDatabase db = Utilis.getDB(QPosff.this);
								db.execSQL(sql2, new Object[]{mKey});
								sql2 ="select TR,QKIND from qhead where FORMNO=?";
								Cursor csH= db.rawQuery(sql2, new String[]{String.valueOf(mKey)});
								if(csH.getCount()>0){
									csH.moveToFirst();
									
										Object[] args;
										if(of_line==0){
											sql2 ="delete from qhead where FORMNO=?";
											args = new Object[]{mKey};
										}else{
											sql2 ="update qhead set TR='Y2',ID='1008',QKIND=?,CREATEDATETIME=?,"
													+"ISCONFIRM='N',ISCHECK='N',BANKNAME=?,PS2=? where FORMNO=?";
											args = new Object[]{mKind.substring(0, 1)+"2", DateUtil.getSystemTime().substring(2, 14), mBankn, whoDel, mKey};
										}
										db.execSQL(sql2, args);
										if(of_line==1){
											SystemClock.sleep(500);
											DBCloud.aa1_aa0_update_HI(QPosff.this);
										}
								}
								csH.close();
								db.close();
								
							
								Toast.makeText(QPosff.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
								getGroupData(QPosff.this,mStartDay,mEndDay,null,null);
								mExpandAdapter.notifyDataSetChanged();
							}catch (Exception e) {
								e.printStackTrace();
							}
							break;
					default:
						break;
					}
				}
				
			});
			
		
		}
	}
	
	//依單據種類設定abMode
	private void checkABMode(int mode){
		switch (mode) {
			case 100:
				abMode = 0;
				break;
			case 101:
			case 102:
				abMode = 1;
				break;
			case 103:
				abMode = 1;
				break;
			case 106:
				abMode = 1;
				break;
			case 107:
				abMode = 1;
				break;
		
		}
	}
	
	//單號修正運作
	private void changeItems(int isForm,int isInput){
		String returnStr="";
		//離線模式或有網路時才進行交易
		if(of_line==0||Utilis.haveInternet(this)&& of_line!=0){
			String Dept="";
			if(mDept.equalsIgnoreCase("SOS")){
				Dept = deptStr[0];
			}else{
				Dept = mDept;
			}
			returnStr = PosUtilis.changeItems(QPosff.this,Dept,mUser,mKey, mGoods, mKind,mTime, locas, isForm, isInput, f123, 0);
			if(Utilis.haveInternet(QPosff.this)&& of_line!=0){
				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF = new StringBuffer();
				
				bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append("!#%");  bfstrF.append("UID").append("!#%"); 
				bfstr.append(mBankn).append("!#%");  bfstrF.append("BANKNAME").append("!#%"); 
				bfstr.append(Dept).append("!#%");  bfstrF.append("DEPTNO").append("!#%"); 
				bfstr.append(deptStr[5]).append("!#%");  bfstrF.append("QPART").append("!#%"); 
				bfstr.append("0").append("!#%"); bfstrF.append("ALONE").append("!#%"); 
				bfstr.append("").append("!#%"); bfstrF.append("MODE").append("!#%"); 
				
				bfstr.append(returnStr.toString()).append("!#%"); bfstrF.append("SERVERSTR").append("!#%"); 
				bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE",3)).append("!#%"); bfstrF.append("LUPDATET3").append("!#%"); 
				bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE",4)); bfstrF.append("LUPDATE"); 
				
				final String[]  fields =bfstr.toString().split("!#%");	
				final String[]  fieldFs =bfstrF.toString().split("!#%");	
				Log.i("DOWNLOAD_bufDtr",bfstr.toString()+"___"+bfstrF.toString());
				new Thread(){
					@Override
					public void run() {
						try {
							String uriAPI = "http://" +  importStr[0]+File.separator+ importStr[1]+File.separator+"aa1_aa0_gvor.php";
							HttpPost httpRequest = new HttpPost(uriAPI); 
							List <NameValuePair> params = new ArrayList<NameValuePair>();
							for(int x=0;x< fields.length;x++){
								
								params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
								
							}
							try { 
								httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
								HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
							    if (httpResponse.getStatusLine().getStatusCode() == 200) { 
							    	String strResult = EntityUtils.toString(httpResponse.getEntity()); 
							    	mHandlerGVOB.obtainMessage(1,strResult ).sendToTarget();
							    } 
						    } catch (Exception e) { 
						        e.printStackTrace();
						    }  
						}  catch (Exception e) {
							e.printStackTrace();
						} 
					}
					
				}.start();
				
			}
		}else{
			Toast.makeText(this, "網路不正常,無法進行交易!!!!",Toast.LENGTH_SHORT).show();
		
		}
	
		
		
	}

	//日期選擇
	private View makeDateDialog() {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.search_date, null, false);
		// 初始化日期
		final Calendar c = Calendar.getInstance();
		// 獲取本月第一天的日期
		c.set(Calendar.DAY_OF_MONTH, 1);
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH) + 1;// 獲取當前月份
		mDay1 = c.get(Calendar.DAY_OF_MONTH);	
		// 獲取本月最後一天的日期
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;// 獲取當前月份
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		
		/**開始日期**/
		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		// 月份從0開始
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {// 绑定监听器
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;
				
			}
		});
		
		/**結束日期**/
		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		// 月份從0開始
		dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {// 绑定监听器
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear + 1;
				mDay2 = dayOfMonth;
			}
		});
		
		return view;
	}
	
}
