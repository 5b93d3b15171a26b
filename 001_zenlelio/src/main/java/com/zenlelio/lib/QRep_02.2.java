package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelio.format.IDialog;
import com.pwbuyer.main.R;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public class QRep_02 extends Activity {	
	ReportAdapter mAdapter = null;
	ReportAdapter mAdapter1 = null;
	ReportAdapter mAdapter2 = null;
	TextView mTextDuration = null;
	DecimalFormat df = new DecimalFormat();
	String mEndDay=null;
	String mStartDay=null;
	int nPart=0; //正常作業
	String[] barStr;
	StringBuffer mBuf = new StringBuffer();
	String USERN;
	int locations=0;
	String mDept="";
    int mCloud=Utilis.toInt(Utilis.getIni(this,"SYS","DEPT_SEND",4));
    String uriAPI2 = clouds + "qrep02_2.php";
    String uriAPI3 = clouds + "qrep02_3.php";
    public ProgressDialog myDialog = null;
    String[] menu_B = {"交易明細清單","返回"};
    String mKind = null ;
    int nKind= 0;
    int isPrintDetail=3; //不列印
    String mWho="";
    ListView mListView = null;
    ListView mListView1 = null;
    ListView mListView2 = null;
    int Floor=0;

	public class RepData {
    	public String iName;
    	public String iGoods;
    	public String iCountry;
    	public String iImpo;
    	public String iMoney;
    	public String iCompany;
    	public String iPic;
    	public String iFormdate;
    	public int iSort;
    	public String iUnit2;
    }

	//初始化 
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep01);
		df.applyPattern("#,##0"); //數字顯示方式
		mTextDuration = (TextView) this.findViewById(R.id.text_duration);
		mStartDay= DateUtil.getCurrentDate();
		mEndDay= mStartDay;
		mDept=getIntent().getStringExtra("QRep_Dept");
		barStr=Utilis.getIni(this,"SYS","BAR_IP",9).split("!&!");//條碼機IP
		nKind= getIntent().getIntExtra("QRep_02", 30);
		mKind=""+nKind ;
		if(nKind==11)mKind="10";
		mWho=getIntent().getStringExtra("QRep_who");
		if(mWho.equalsIgnoreCase("QCustff") || mWho.equalsIgnoreCase("QFactff") ){
			USERN = getIntent().getStringExtra("QRep_user");			
		}
		Button button = (Button) findViewById(R.id.btn_exit);//離開
		button.setOnClickListener(new MainClick());
        ((LinearLayout)findViewById(R.id.layout_bottom)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.layout_tops)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
        Button button1f = (Button) findViewById(R.id.btn_prev_date);//更改日期
        button1f.setOnClickListener(new MainClick());
        Button button2b = (Button) findViewById(R.id.btn_next_date);//更改日期
        button2b.setOnClickListener(new MainClick());
		Button button0 = (Button) findViewById(R.id.btn_btn0);
        button0.setOnClickListener(new MainClick());
		Button button1 = (Button) findViewById(R.id.btn_btn1);
        button1.setOnClickListener(new MainClick());
		Button button2 = (Button) findViewById(R.id.btn_btn2);
        button2.setOnClickListener(new MainClick());				
		Button button3 = (Button) findViewById(R.id.btn_btn3);
        button3.setOnClickListener(new MainClick());
		Button button4 = (Button) findViewById(R.id.btn_btn4);
		button4.setText("輸出");
        button4.setOnClickListener(new MainClick());	
        
        ((TextView)findViewById(R.id.text_r10t)).setText("前帳:");  	       	
        ((TextView)findViewById(R.id.text_rp0t)).setText("未結:");
        
        if(nKind==10||nKind==20||nKind==21){
        	((TextView)findViewById(R.id.text_t10t)).setText("");
        	((TextView)findViewById(R.id.text_t30t)).setText("");
        	((TextView)findViewById(R.id.text_r30t)).setText("");
        	((TextView)findViewById(R.id.text_tott)).setText("");
        }else{
            ((TextView)findViewById(R.id.text_t10t)).setText("應收:");
            ((TextView)findViewById(R.id.text_t30t)).setText("收現:");
            ((TextView)findViewById(R.id.text_r30t)).setText("未收:");
            ((TextView)findViewById(R.id.text_tott)).setText("訂金:");
        }
        
        mListView = (ListView) findViewById(R.id.list_item);
        mListView1 = (ListView) findViewById(R.id.list_item1);
        mListView2 = (ListView) findViewById(R.id.list_item2);
        mAdapter = new ReportAdapter(this);
        mAdapter1 = new ReportAdapter(this);
        mAdapter2 = new ReportAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView1.setAdapter(mAdapter1);     
        mListView2.setAdapter(mAdapter2);     
        if(!Utilis.getIni(this,"SYS","DEPT",1).equalsIgnoreCase(Utilis.getIni(this,"SYS","DEPT",6)))nPart=1;
        chkMode();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 @Override
             public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
        		locations=position;
        		Utilis.runVibrate(QRep_02.this);
        		 DialogUtilis.showDialog(QRep_02.this, "請選擇以下功能",-1, menu_S,new IDialog() {
					@Override
					public void onDialogFinish(int litem,String lstr) {
						final String mSQLstr;
						int Sok=0;
						RepData datas;
						switch(litem){
                		case 1:
		        			datas = (RepData) mAdapter.getItem(locations);
		        			mSQLstr=makeSQLstr(datas,mBuf );
		        			if(	Utilis.haveInternet(QRep_02.this) && Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS","IMPORT",3))==1 && mCloud > 0 ){//線上
		        				StringBuffer  bfstr=new StringBuffer(),bfstrF=new StringBuffer();
		        				bfstr.append(Utilis.getIni(QRep_02.this,"SYS","IMPORT",2) ).append(";");bfstrF.append("UID").append(";");
		        				bfstr.append(mKind ).append(";");bfstrF.append("QKIND").append(";");
		        				bfstr.append(USERN).append(";");       bfstrF.append("USER").append(";");
		        				bfstr.append(mDept).append(";");       bfstrF.append("DEPTNO").append(";");
		        				bfstr.append(mStartDay).append(";");   bfstrF.append("STARTDAY").append(";");
		        				bfstr.append(mEndDay).append(";");     bfstrF.append("ENDDAY").append(";");
		                		bfstr.append(mSQLstr) ;                bfstrF.append("SQLADD");
		        				final String[] fields =bfstr.toString().split(";");
		        				final String[] fieldFs=bfstrF.toString().split(";");
			        			myDialog = ProgressDialog.show(QRep_02.this, "資料處理中.....", "請稍候.............", true);
			        		      new Thread() {
			        		        public void run() {
			        		          try {
			        		            HttpPost httpRequest = new HttpPost(uriAPI2);
                                        Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊"+uriAPI2);
			        		            List<NameValuePair> params = new ArrayList<NameValuePair>();
			        		            for(int x=0;x<fields.length;x++) params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
			        		            try{
			        		              HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			        		              httpRequest.setEntity(httpentity);
			        		              HttpClient httpclient = new DefaultHttpClient();
			        		              HttpResponse httpResponse = httpclient.execute(httpRequest);
			        		              if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			        		                  String strResult = EntityUtils.toString(httpResponse.getEntity());
			        		                  mHandlerQDR_22.obtainMessage(1, strResult).sendToTarget();
			        		              }
			        		            } catch (Exception e){
                                            e.printStackTrace();
                                        }
			        		          } catch (Exception e) {
                                          e.printStackTrace();
                                      }
			        		          finally {
			        		              myDialog.dismiss();
			        		          }
			        		        }
			        		      }.start();
		        			}else{
					        	SQLiteDatabase db = Utilis.getDB(QRep_02.this); //打開SQLite
					        	Cursor cs = db.rawQuery(mSQLstr, null);
					        	if(nKind==30||nKind==31||nKind==40||nKind==41||nKind==11){
						        	if(cs.getCount() > 0){ //抓到資料
						        		while(cs.moveToNext()) {
							        		RepData data = new RepData();
							        		data.iGoods=cs.getString(1);
							        		data.iName=cs.getString(0);
							        		data.iCountry=cs.getString(2);
							        		if(nKind!=11){
								        		if(cs.getInt(9)!=0){
								        			data.iImpo="應收:"+new BigDecimal(Math.round(cs.getDouble(8))).toString()+"(折"+cs.getString(9)+")";
								        		}else{
								        			data.iImpo="應收:"+new BigDecimal(Math.round(cs.getDouble(8))).toString();
								        		}
							        		}else{
							        			if(cs.getInt(9) != 0){
							        				data.iImpo="應付:"+new BigDecimal(Math.round(cs.getDouble(8))).toString()+"(折"+cs.getString(9)+")";
								        		}else{
								        			data.iImpo="應付:"+new BigDecimal(Math.round(cs.getDouble(8))).toString();
								        		}
							        		}
							        		data.iMoney="現金:";
							        		data.iCompany="訂金";
							        		if(cs.getDouble(4)!=0)data.iMoney=data.iMoney+new BigDecimal(Math.round(cs.getDouble(4))).toString();
							        		if(cs.getDouble(5)!=0)data.iMoney=data.iMoney+" 票刷:"+new BigDecimal(Math.round(cs.getDouble(5))).toString();
							        		if(cs.getDouble(10)!=0)data.iMoney=data.iMoney+" 匯:"+new BigDecimal(Math.round(cs.getDouble(10))).toString();
							        		if(cs.getDouble(6)!=0)data.iCompany=data.iCompany+new BigDecimal(Math.round(cs.getDouble(6))).toString();
							        		if(cs.getDouble(7)!=0)data.iCompany=data.iCompany+" 票刷:"+new BigDecimal(Math.round(cs.getDouble(7))).toString();
							        		if(cs.getDouble(11)!=0)data.iCompany=data.iCompany+" 墊:"+new BigDecimal(Math.round(cs.getDouble(11))).toString();
							        		mAdapter1.mList.add(data);
							        	}
							        	Sok=2;
						        	}
					        	}else if(nKind==10){
					        		if(cs.getCount() > 0){ //抓到資料
					        			while(cs.moveToNext()){
					        				RepData data = new RepData();
						        			data.iGoods=cs.getString(1);
						        			data.iName=cs.getString(0);
						        			data.iImpo="應付:"+new BigDecimal(Math.round(cs.getDouble(2))).toString();
						        			data.iMoney="件數:"+cs.getString(3);
						        			data.iCompany="款數:"+cs.getString(4);
						        			mAdapter1.mList.add(data);
						        		}
					        			Sok=2;
					        		}
					        	}else{
					        		if(cs.getCount() > 0){ //抓到資料
						        		while(cs.moveToNext()) {
							        		RepData data = new RepData();
							        		data.iGoods=cs.getString(1);
							        		data.iName=cs.getString(0);
							        		data.iCountry=cs.getString(2);
							        		if(datas.iFormdate.equalsIgnoreCase(cs.getString(12))){
							        			data.iImpo="出貨:"+new BigDecimal(Math.round(cs.getDouble(8)+cs.getDouble(11))).toString();
							        		}else{
							        			data.iImpo="轉給("+cs.getString(12)+")"+new BigDecimal(Math.round(cs.getDouble(8)+cs.getDouble(11))).toString();
							        		}
							        		data.iMoney="現金:";
							        		data.iCompany="訂金";
							        		if(cs.getDouble(4)!=0)data.iMoney=data.iMoney+new BigDecimal(Math.round(cs.getDouble(4))).toString();
							        		if(cs.getDouble(5)!=0)data.iMoney=data.iMoney+" 票刷:"+new BigDecimal(Math.round(cs.getDouble(5))).toString();
							        		if(cs.getDouble(10)!=0)data.iMoney=data.iMoney+" 匯:"+new BigDecimal(Math.round(cs.getDouble(10))).toString();
							        		if(cs.getDouble(6)!=0)data.iCompany=data.iCompany+new BigDecimal(Math.round(cs.getDouble(6))).toString();
							        		if(cs.getDouble(7)!=0)data.iCompany=data.iCompany+" 票刷:"+new BigDecimal(Math.round(cs.getDouble(7))).toString();
							        		if(cs.getDouble(11)!=0)data.iCompany=data.iCompany+" 墊:"+new BigDecimal(Math.round(cs.getDouble(11))).toString();
							        		mAdapter1.mList.add(data);
							        	}
							        	Sok=2;
						        	}
					        	}
					        	cs.close();
					        	db.close();
		        			}
		        			if(Sok!=0 ){
		        				Floor=1;
			        			((TextView)findViewById(R.id.text_t10t)).setVisibility(View.GONE);  
				        		((TextView)findViewById(R.id.text_m10)).setVisibility(View.GONE); 
					        	((TextView)findViewById(R.id.text_r10t)).setVisibility(View.GONE);  
						        ((TextView)findViewById(R.id.text_t30t)).setVisibility(View.GONE);  
					        	((TextView)findViewById(R.id.text_m30)).setVisibility(View.GONE); 
					        	((TextView)findViewById(R.id.text_r30t)).setVisibility(View.GONE);
							 ((TextView)findViewById(R.id.text_tott)).setVisibility(View.GONE);  
								 ((TextView)findViewById(R.id.text_tot)).setVisibility(View.GONE); 
									 ((TextView)findViewById(R.id.text_mtot)).setVisibility(View.GONE);
										 ((TextView)findViewById(R.id.text_rp0t)).setVisibility(View.GONE);  
						        	 ((TextView)findViewById(R.id.text_rp0)).setVisibility(View.GONE);
	                ((TextView)findViewById(R.id.text_r10)).setText(datas.iImpo);  	       	
	                ((TextView)findViewById(R.id.text_t10)).setText(datas.iName);
	                ((TextView)findViewById(R.id.text_t30)).setText(datas.iCountry);	       
	                ((TextView)findViewById(R.id.text_r30)).setText(datas.iCompany);	   
                    ((Button) findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);
                    ((Button) findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
                    ((Button) findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
                    ((Button) findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
                    ((Button) findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
                    ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
                    ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
                    ((ListView) findViewById(R.id.list_item)).setVisibility(View.GONE);
	                ((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
	                mAdapter1.notifyDataSetChanged();
	                mTextDuration.setText(datas.iFormdate+"/ "+mStartDay+ "~" +mEndDay);
		        			}
		        			break;
                		case 2://直接列印明細 圖片
                         	 isPrintDetail=0; //明細
                         	 ListPrint();
                		 break;
                		case 3://逐項列印 圖片
                         	 isPrintDetail=1; //明細
                         	 ListPrint();
                		 break;
                		case 4://直接列印明細 A4
                       	 	 isPrintDetail=3;
                       	 	 ListPrintA4();
                		 break;
                		case 5://逐項列印 A4
                         	 isPrintDetail=4; //明細
                         	 ListPrintA4();
                		 break;
                		default:
                		 break;
					}
				}});
        	}
       });
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 @Override
             public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
        		locations=position;
        		Utilis.runVibrate(QRep_02.this);
        		 DialogUtilis.showDialog(QRep_02.this, "請選擇以下功能",-1, menu_B,new IDialog() {
					@Override
					public void onDialogFinish(int litem,String lstr) {
						RepData datas;
						switch(litem){
                		case 0:
                			if(mAdapter2.mList != null){ //清除上次內容
                				mAdapter2.mList.clear();
                			}
                			if(mAdapter1.getCount()>0){
			        			datas = (RepData) mAdapter1.getItem(locations);	
				        		mBuf=new StringBuffer();
				        		mBuf.append("select GOODSNO,GOODSNAME,COLORS,SIZES,PIC,max(UNITPRICE),sum(UNIT"+nKind/10*10+"),max(DISCOUNT),sum(SUBPRICE) ");
				        		mBuf.append(" from qitems ").append(" where ")
									 .append(" FORMNO='").append(datas.iName).append("'") ;
				        		if(nKind==10) mBuf.append(" and SUPPLY ='").append(USERN).append("'") ;
				        		mBuf.append(" group by GOODSNO,GOODSNAME,COLORS,SIZES,PIC");
			        			if(	Utilis.haveInternet(QRep_02.this) && Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS","IMPORT",3))==1 && mCloud > 0 ){//線上
			        				StringBuffer  bfstr=new StringBuffer(),bfstrF=new StringBuffer();
			        				bfstr.append(Utilis.getIni(QRep_02.this,"SYS","IMPORT",2) ).append(";");bfstrF.append("UID").append(";");
			        				bfstr.append(mKind ).append(";");bfstrF.append("QKIND").append(";");
			        				bfstr.append(USERN).append(";");       bfstrF.append("USER").append(";");
			        				bfstr.append(mDept).append(";");       bfstrF.append("DEPTNO").append(";");
			        				bfstr.append(mStartDay).append(";");   bfstrF.append("STARTDAY").append(";");
			        				bfstr.append(mEndDay).append(";");     bfstrF.append("ENDDAY").append(";");
			                		bfstr.append(mBuf.toString()) ;        bfstrF.append("SQLADD");
			        				final String[] fields =bfstr.toString().split(";");
			        				final String[] fieldFs=bfstrF.toString().split(";");
			        				myDialog = ProgressDialog.show(QRep_02.this, "資料處理中.....", "請稍候.............", true);
		            		      new Thread() {
		            		        public void run() {
		            		          try {
		            		            HttpPost httpRequest = new HttpPost(uriAPI3);
                                          Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊"+uriAPI3);
		            		            List<NameValuePair> params = new ArrayList<NameValuePair>();
		            		            for(int x=0;x<fields.length;x++) params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
		            		            try{
		            		              HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		            		              httpRequest.setEntity(httpentity);
		            		              HttpClient httpclient = new DefaultHttpClient();
		            		              HttpResponse httpResponse = httpclient.execute(httpRequest);
		            		              if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
		            		                  String strResult = EntityUtils.toString(httpResponse.getEntity());
		            		                  mHandlerQDR_23.obtainMessage(1, strResult).sendToTarget();
		            		              }
		            		            } catch (Exception e){
                                              e.printStackTrace();
                                          }
		            		          } catch (Exception e) {
                                          e.printStackTrace();
                                      }
		            		          finally {
		            		              myDialog.dismiss();
		            		          }
		            		        }
		            		      }.start();
			        			}else{
						        	SQLiteDatabase db = Utilis.getDB(QRep_02.this); //打開SQLite
						        	Cursor cs = db.rawQuery(mBuf.toString(), null);
					        		if(cs.getCount() > 0){ //抓到資料
							        	while(cs.moveToNext()) {
							        		RepData data = new RepData();
	        			        			data.iGoods=cs.getString(0)+"/"+cs.getString(1);
	        			        			data.iPic=cs.getString(4);
						        			data.iName=cs.getString(2);
						        			data.iCountry=cs.getString(3);
						        			data.iImpo="件數:"+cs.getString(6);
						        			data.iMoney="單價:"+cs.getString(5)+" 折:"+cs.getString(7);
						        			data.iCompany="小計:"+cs.getString(8);
						        			mAdapter2.mList.add(data);
						        		}
						        		Floor=2;
						        		mAdapter2.notifyDataSetChanged();
						        		((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
						        		((ListView) findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);	
					        		}
					        		cs.close();
						        	db.close();	
			        			}
                			}
				        	 break;
                		default:
                			 break;
                		}
					}});
        	}
       });	

	}
	
	  @Override
	  public void onResume(){
		super.onResume();
		DBCloud.aa0_aa1_auto_HI(this,nKind);
		Floor=0;
        ((Button) findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);	
        ((ListView) findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
        ((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);

    	((TextView)findViewById(R.id.text_t10t)).setVisibility(View.VISIBLE);  
		((TextView)findViewById(R.id.text_m10)).setVisibility(View.VISIBLE);  
		((TextView)findViewById(R.id.text_r10t)).setVisibility(View.VISIBLE);  
		((TextView)findViewById(R.id.text_t30t)).setVisibility(View.VISIBLE);  
		((TextView)findViewById(R.id.text_m30)).setVisibility(View.VISIBLE); 
		((TextView)findViewById(R.id.text_r30t)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.text_tott)).setVisibility(View.VISIBLE);  
		((TextView)findViewById(R.id.text_tot)).setVisibility(View.VISIBLE); 
		((TextView)findViewById(R.id.text_mtot)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.text_rp0t)).setVisibility(View.VISIBLE);  
    	((TextView)findViewById(R.id.text_rp0)).setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();	
	  }
	
	private void setCondition() {
		mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
	}

}
