/*
 * Shows a salesperson performance and commission report for a week, a month or a chosen date
 * range, with three drill-down levels held in three list views. The top level sums confirmed item
 * rows per EMPID, either from the local SQLite tables qitems, qhead and qcust or, when there is
 * internet, the IMPORT flag is 1 and mCloud is above zero, from a PHP endpoint whose
 * comma-separated reply is parsed by a main-thread Handler. Tapping a salesperson opens per-day or
 * per-customer sums, and tapping one of those opens form-level rows; Floor and Floor1 record depth
 * and kind, and the exit button walks back up. The date fields, the SQLADD filter and the running
 * totals are shared by the queries, the print job and the CSV export, so getGroupData has to
 * rebuild the totals before showTitleA or an export reads them.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.pwbuyer.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * The three mHandlerQDR_* fields are anonymous Handler subclasses that keep a reference to this
 * activity; the annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class QRep_14 extends Activity
{
	/**
	 * mAdapter feeds list_item (Floor 0), mAdapter1 feeds list_item1 (Floor 1) and mAdapter2 feeds
	 * list_item2 (Floor 2); the activity fills each adapter's mList directly and then calls
	 * notifyDataSetChanged.
	 */
	ReportAdapter mAdapter = null; //加總總覽列表
	ReportAdapter mAdapter1 = null; //加總客戶清單列表(單日)
	ReportAdapter mAdapter2 = null; //加總客戶交易明細列表(單日)
	TextView mTextDuration=null;
	/**
	 * Period mode read by chkMode and the prev/next buttons: 102 is a week that shifts by 7 days,
	 * 103 is a month that shifts by one month, and 104 is a range picked in a dialog, which
	 * prev/next re-query without moving.
	 */
	int mMode = 103;
	private final int RESULT_GALLERY = 6666;   
	int mGroupMode = GroupMode.TOP1;
	//----------------------------------------------------------
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(QRep_14.this, "SYS", "YEAR", 7);
	String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	String pathName = "/ZenleLio/cualbun";
	/**
	 * Period bounds kept with slashes as separators; each query first swaps them to dashes so they
	 * compare as text against the FORMDATE and FINEDATE columns. getDismoney reads these fields
	 * directly, not its arguments.
	 */
	String mEndDay=null,mStartDay=null;
	/**
	 * When this INI value is 1, showTitleA blanks text_m10 and the cloud top-level rows omit the
	 * bracketed receivable minus M10 figure.
	 */
	private int PSWD= Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
	/**
	 * Set to 1 in onCreate when INI fields DEPT 1 and DEPT 6 differ; it picks mKind and nKind.
	 */
	int nPart = 0;
	/**
	 * Salesperson id of the current selection; the loops in getGroupData and in the export dialog
	 * overwrite it row by row, so after them it holds the last row's id.
	 */
	String theEmp;
	/**
	 * Positions last tapped in mListView1 (locations) and mListView (locationa); the dialog
	 * callbacks read them later.
	 */
	int locations=0,locationa=0;
	/**
	 * SQL fragment pasted into the WHERE clause of the report queries and sent to the server as
	 * the SQLADD form field. The options menu replaces it with variants that only test QKIND or
	 * TRADETYPE, so the ISCONFIRM checks that the queries add on their own are what keep
	 * unconfirmed rows out in those cases.
	 */
	String SQLADD="(QKIND ='30' OR QKIND ='31') and ISCONFIRM='Y' "; //本月份主檔條件
	/**
	 * Shown on the UI thread just before each network thread starts; the thread's outer finally
	 * dismisses it whether the request worked or not.
	 */
	public ProgressDialog myDialog = null;
	String uriAPI = null;
	/**
	 * Message code every handler in this class switches on; the reply body travels in msg.obj.
	 */
	protected static final int REFRESH_DATA = 0x00000001;
	/**
	 * menu_E is indexed as nKind/10-1: 30/10-1 = 2 and 31/10-1 = 2, so both values of nKind pick
	 * the third entry. menu_S holds the choices for a top-level tap; only positions 0 and 1 do
	 * anything.
	 */
	String[] menu_E={"廠商","出貨","業務","員購"},menu_S={"達成業績日報表","達成業績客戶表","返回"};
	/**
	 * menu_B holds the choices for a second-level tap (only 0 acts); menu_C holds the export
	 * choices, where 0 prints, 1 writes the CSV, and the last entry only closes the dialog.
	 */
	String[] menu_B={"交易明細","返回"},menu_C={"列印業績明細","輸出CSV","返回"};
	/**
	 * nKind is 30 or 31 depending on nPart; it indexes menu_E, is passed to DBCloud in onResume
	 * and is put in the MkqrSt intent.
	 */
	String mKind=null;int nKind=0;
	/**
	 * Pickers inside the custom-range dialog built by makeDateDialog.
	 */
	DatePicker dp1,dp2;
	/**
	 * Raw INI USER COMPANY string; onCreate splits it on commas into compStr, whose first element
	 * heads the print job and the CSV.
	 */
	String btns=null;
	String[] compStr;
	/**
	 * Must be above zero, along with internet access and INI IMPORT 3 equal to 1, before any query
	 * goes to the server instead of the local database.
	 */
	int mCloud = Utilis.toInt(Utilis.getIni(QRep_14.this, "SYS", "DEPT_SEND", 4));
	int ORS=Utilis.toInt(Utilis.getIni(QRep_14.this, "SYS", "DEPT_SEND", 6));
	/**
	 * Running totals for the period. TT10 sums SUBPRICE, TM10 and Profits sum UNIT30*P2, TT30 sums
	 * UNIT30, TR10 sums SUBPRICE-UNIT30*P2, TDisM sums discounts, StkT sums achievement after
	 * discount and Profit sums bonus; the cloud handler feeds several of them from its own
	 * columns.
	 */
	int TT10=0,TM10=0,TT30=0,TM30=0,TS30=0,StkT=0,StkM=0,R10,TR10,TDisM=0,T10=0,M10=0,T30=0,M30=0,S30=0,Profit=0,Profits=0,DisM=0;
	/**
	 * Year, month (1-based) and day of the custom range start (1) and end (2); makeDateDialog
	 * seeds them and the picker listeners update them.
	 */
	private int mYear1 = 0,mYear2 = 0,mMonth1 = 0,mMonth2 = 0,mDay1 = 0,mDay2 = 0;
	ListView mListView=null,mListView1=null,mListView2=null;
	/**
	 * Floor is the visible depth (0 top, 1 second list, 2 form list). Floor1 records which second
	 * level was opened: 1 for per-day sums, 2 for per-customer sums; the form query chooses its
	 * WHERE clause by it.
	 */
	int Floor=0,Floor1=0;
    /**
     * Copy of the top-level row tapped last, used as the heading block when printing or exporting
     * at Floor 1.
     */
    public String pt_iGoods,pt_iImpo,pt_iName,pt_iMoney,pt_iCountry,pt_iNumber,pt_iCompany,pt_iFormdate;
    
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR)
	{ 
	   // Lets the base class handle the result before the request code is checked.
	   super.onActivityResult(requestCode, resultCode, dataR); 
	   switch(requestCode) 
	   { 
	       // For request 1001, any result other than RESULT_OK closes the report.
	       case 1001: 
	       if (resultCode != Activity.RESULT_OK) { 
	    	   	finish(); 
	       } 
	      break; 
	    
	      default: 
	    	  break; 
	   } 
	}

    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// qrep01 is a layout with several optional sections; the lines below hide the bottom and
		// tops sections and relabel the summary captions for this report.
		setContentView(R.layout.qrep01);

		mTextDuration = (TextView) findViewById(R.id.text_duration);

        // Both bounds start at today, but chkMode below overwrites them with the current month
        // because mMode starts at 103.
        mStartDay=DateUtil.getCurrentDate();mEndDay=mStartDay;
        if (!Utilis.getIni(QRep_14.this, "SYS", "DEPT",1).equalsIgnoreCase(Utilis.getIni(QRep_14.this, "SYS", "DEPT",6)))
        	{nPart = 1;}  	
        // With nPart 1 the kind becomes 31, otherwise 30; mKind holds the matching text form.
        if (nPart==1){mKind="31";nKind=31;}else {mKind="3%";nKind=30;}
        
        ((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((LinearLayout)findViewById(R.id.layout_bottom)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.layout_tops)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
        ((Button)findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_btn4)).setText("輸出");
        ((Button)findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());

        ((TextView)findViewById(R.id.text_r10t)).setText("業績:");
        ((TextView)findViewById(R.id.text_tott)).setText("達成業績:");
        ((TextView)findViewById(R.id.text_rp0t)).setText("非業績:");
        ((TextView)findViewById(R.id.text_t10t)).setText("應收:");
        ((TextView)findViewById(R.id.text_t30t)).setText("件數:");
        ((TextView)findViewById(R.id.text_r30t)).setText("業績獎金:");
        
        // Three list views stacked in the layout; the drill-down shows one at a time by toggling
        // visibility.
        mListView=(ListView)findViewById(R.id.list_item);
        mListView1=(ListView)findViewById(R.id.list_item1);
        mListView2=(ListView)findViewById(R.id.list_item2);
        // Set the adapter
        mAdapter = new ReportAdapter(this);
        mAdapter1 = new ReportAdapter(this);
        mAdapter2 = new ReportAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView1.setAdapter(mAdapter1);
        mListView2.setAdapter(mAdapter2);
		
        // Read before chkMode runs, so compStr is ready before anything can be printed.
        btns = Utilis.getIni(QRep_14.this, "USER", "COMPANY", 9);
        compStr = btns.split(",");
        // Runs the first month query; it must come after the adapters are attached because
        // getGroupData fills mAdapter.mList and showTitleA writes into the views.
        chkMode();
        //-------------------------------------------------------------
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   		 @Override
   		public void onItemClick(AdapterView<?> parent, View v, int position,long ids)
   		{
   			   //取得listitem 後  顯示後 詢問是否進一步查看
   			 locationa = position;
   			 Utilis.runVibrate(QRep_14.this);
             // Choice 0 opens per-day sums and choice 1 opens per-customer sums for the tapped
             // salesperson; any other choice falls to default and does nothing.
             DialogUtilis.showDialog(QRep_14.this, "請選擇以下功能",-1,menu_S,new IDialog(){
			 		@Override
					public void onDialogFinish(int pos, String choice) {
						switch (pos){
						case 0:
				   			   //取得listitem 後  顯示後 詢問是否進一步查看
								if (mAdapter1.mList != null) {
									// Cleared first so the second level never mixes rows from an
									// earlier salesperson, even when the new query finds nothing.
									mAdapter1.mList.clear();
								}  
								if (mAdapter.getCount() > 0) 
								{
									// Snapshot of the tapped row; iFormdate holds the EMPID that
									// getGroupData stored, and the pt_* copies feed the Floor 1
									// print and CSV headings.
									RepData datas = (RepData) mAdapter.getItem(locationa);
									theEmp=datas.iFormdate;
									pt_iGoods=datas.iGoods;
									pt_iImpo=datas.iImpo;
									pt_iName=datas.iName;
									pt_iMoney=datas.iMoney;
									pt_iCountry=datas.iCountry;
									pt_iNumber=datas.iNumber;
									pt_iCompany=datas.iCompany;
									
									
									String dbStartDay = "", dbEndDay = "";
									// Recovers the commission percentage from the text
									// getGroupData wrote into iCompany; for example "抽成%: 5" loses
									// its prefix and leaves 5.
									int pcnts=Utilis.toInt(datas.iCompany.replace("抽成%: ", ""));
									if (mStartDay != null && mStartDay.length() > 0) 
									{dbStartDay = mStartDay.replace("/", "-");}
									if (mEndDay != null && mEndDay.length() > 0) 
									{dbEndDay = mEndDay.replace("/", "-");}
									
									// Same test as in getGroupData: network, INI IMPORT 3 equal to
									// 1 and mCloud above zero send the query to the server,
									// otherwise the local database is used.
									if (Utilis.haveInternet(QRep_14.this) &&  Utilis.toInt( Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 3))==1 && mCloud>0)
									{
										//途經外網路相連~~~~~~~~~~~~~~~~~~~~~~~~
										StringBuffer  bfstr=new StringBuffer(),bfstrF=new StringBuffer();
										// Values and form-field names go into two parallel
										// semicolon lists that are split below, so fields[x] pairs
										// with fieldFs[x]; a value that itself contains a
										// semicolon would shift every later pair.
										bfstr.append( Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2)).append(";");bfstrF.append("UID").append(";"); //--UID
										bfstr.append( dbStartDay).append(";");bfstrF.append("BGDAY").append(";"); //--日期起
										bfstr.append( dbEndDay).append(";");bfstrF.append("ENDAY").append(";"); //--日期迄
										bfstr.append( theEmp).append(";");bfstrF.append("EMPID").append(";"); //--業務
										bfstr.append( Utilis.getIni(QRep_14.this, "SYS", "DEPT", 6)).append(";");bfstrF.append("DEPTAA").append(";"); //--部門
										bfstr.append(SQLADD);bfstrF.append("SQLADD"); //--查詢條件
										// SQLADD is last and never empty, so String.split keeps
										// all six entries even when a date is an empty string.
										String[] fields=bfstr.toString().split(";"),fieldFs=bfstrF.toString().split(";");
		                                // The dialog has to exist before the thread starts,
		                                // because the thread's finally block dismisses it.
		                                myDialog = ProgressDialog.show(QRep_14.this,"資料處理中.....","請稍候.............", true);
		                                new Thread(){
		                		               public void run(){
		                		                    try{
		                		                    	// qdeptrep_31.php answers with one comma line per
		                		                    	// row, which mHandlerQDR_31 turns into second-level
		                		                    	// rows.
		                		                    	uriAPI="http://"+Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 1)+ File.separator+Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2)+ File.separator+"qdeptrep_31.php";
		                                        HttpPost  httpRequest =new HttpPost(uriAPI); 
		                                        Log.i("DOWNLOAD_2","呼叫執行緒PHP"+"___到此一遊"+uriAPI);
		                                        
		                                        // Add post parameters
		                                        List<NameValuePair>  params = new ArrayList<NameValuePair>();
		                                        // Pairs every value with its field name in order to
		                                        // form the POST body.
		                                        for (int x = 0; x < fields.length; x++) {params.add(new BasicNameValuePair(fieldFs[x], fields[x])); }//把要上傳的變數值放進去MESSAGE
		                                        DefaultHttpClient client = new DefaultHttpClient();
		                                        try{
		                                             // Form body encoded as UTF-8 so the Chinese text in
		                                             // SQLADD and the ids reach the server intact.
		                                             httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		                                             HttpResponse  httpResponse = client.execute(httpRequest);
		                                             // Only a 200 reply is handed on; any other status or
		                                             // an exception sends no message, so the second list
		                                             // stays empty and the level does not change.
		                                             if(httpResponse.getStatusLine().getStatusCode() == 200)
		                                             {
		                                                   String strResult = EntityUtils.toString(httpResponse.getEntity());
		                               
		                                                   // obtainMessage(...).sendToTarget() queues the body
		                                                   // onto the main thread, where the handler may touch
		                                                   // the views.
		                                                   mHandlerQDR_31.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
		                                             }
		                                        }catch(Exception e){e.printStackTrace();}
		                                        finally{client.getConnectionManager().shutdown();}
		                                                               		                        
		                		                   }catch(Exception e){e.printStackTrace();}	
		                		               	  finally{myDialog.dismiss();}	
		                						}
		                					}.start();
										//------------------------------------------					
										
									} else 
									{
									  //此為單機狀態~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
									  SQLiteDatabase db = Utilis.getDB(QRep_14.this);
	                				  StringBuffer mBuf=new StringBuffer();  
	                				  // makeSQLforPrinter groups by EMPID and FORMDATE, giving one
	                				  // row per day with columns 0 FORMDATE, 2 units, 3 SUBPRICE
	                				  // total and 5 achievement before discount.
	                				  mBuf .append(makeSQLforPrinter(dbStartDay, dbEndDay, theEmp)); 
	                				  Cursor cs=db.rawQuery(mBuf.toString(),null);
	                					//---------------------------
	                					Toast.makeText(QRep_14.this, "Found__"+cs.getCount(), Toast.LENGTH_LONG).show();
	                					if (cs.getCount()>0) 
	                					{
	                					  while (cs.moveToNext())
	                					  {
	                						  RepData data=new RepData();
		                						data.iFormdate = theEmp;
		                						data.iGoods = datas.iGoods;
		                						// The day from column 0 becomes the row title, and
		                						// getDismoney in mode 1 sums this salesperson's
		                						// qhead discounts for that single day.
		                						data.iName = cs.getString(0);DisM=getDismoney(db, data.iName, theEmp,1);
		                						data.iCountry = cs.getString(2)+"件/折"+DisM;
		                						data.iImpo = "應收金額:"+cs.getString(3);
		                						// Example: column 5 of 10000, DisM of 200 and pcnts
		                						// of 5 give achievement 9800 and a bonus of
		                						// 9800*5/100 = 490; the integer division drops any
		                						// fraction.
		                						data.iCompany = "達成業績:"+(cs.getInt(5)-DisM);
		                						data.iMoney = "業績獎金:"+(((cs.getInt(5)-DisM)*pcnts)/100);
		                						mAdapter1.mList.add(data);						                							
	                					  }
	                					  
	                						// Floor1 = 1 tells the form-level query to match a
	                						// single day.
	                						Floor=1;Floor1=1;
			                				((Button)findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);		
			                				((Button)findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
			                                ((Button)findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
			                                ((Button)findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
			            					((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
			                                ((Button)findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
			                				((ListView)findViewById(R.id.list_item)).setVisibility(View.GONE);
											((ListView)findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
											mAdapter1.notifyDataSetChanged();
											// Heading shows the salesperson "id/name" and the
											// period.
											mTextDuration.setText(datas.iGoods+"/ " + mStartDay + "~" + mEndDay);
	                					}
								        // The database was opened for this tap only, so it is
								        // closed together with the cursor.
								        cs.close();db.close(); 
									}
								}  	
								break;
						   // Same flow as choice 0, but the local query groups by customer (USER,
						   // USERNAME) over the whole period.
						   case 1:
								//----------------------------------------------------
								if (mAdapter1.mList != null) {
									mAdapter1.mList.clear();
								}  
								if (mAdapter.getCount() > 0) 
								{
									RepData datas = (RepData) mAdapter.getItem(locationa);
									theEmp=datas.iFormdate;
									pt_iGoods=datas.iGoods;
									pt_iImpo=datas.iImpo;
									pt_iName=datas.iName;
									pt_iMoney=datas.iMoney;
									pt_iCountry=datas.iCountry;
									pt_iNumber=datas.iNumber;
									pt_iCompany=datas.iCompany;
									
									
									String dbStartDay = "", dbEndDay = "";
									int pcnts=Utilis.toInt(datas.iCompany.replace("抽成%: ", ""));
									StringBuffer mBuf=new StringBuffer();  
									if (mStartDay != null && mStartDay.length() > 0) 
									{dbStartDay = mStartDay.replace("/", "-");}
									if (mEndDay != null && mEndDay.length() > 0) 
									{dbEndDay = mEndDay.replace("/", "-");}
									//			
									mBuf .append(makeSQLforPrinterUser(dbStartDay, dbEndDay, theEmp));
									if (Utilis.haveInternet(QRep_14.this) &&  Utilis.toInt( Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 3))==1 && mCloud>0)
									{
										//途經外網路相連~~~~~~~~~~~~~~~~~~~~~~~~
										StringBuffer  bfstr=new StringBuffer(),bfstrF=new StringBuffer();
										bfstr.append( Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2)).append(";");bfstrF.append("UID").append(";"); //--UID
										bfstr.append( dbStartDay).append(";");bfstrF.append("BGDAY").append(";"); //--日期起
										bfstr.append( dbEndDay).append(";");bfstrF.append("ENDAY").append(";"); //--日期迄
										bfstr.append( theEmp).append(";");bfstrF.append("EMPID").append(";"); //--業務
										bfstr.append( Utilis.getIni(QRep_14.this, "SYS", "DEPT", 6)).append(";");bfstrF.append("DEPTAA").append(";"); //--部門
										bfstr.append(SQLADD);bfstrF.append("SQLADD"); //--查詢條件
										String[] fields=bfstr.toString().split(";"),fieldFs=bfstrF.toString().split(";");
		                                myDialog = ProgressDialog.show(QRep_14.this,"資料處理中.....","請稍候.............", true);
		                                new Thread(){
		                		               public void run(){
		                		                    try{
		                		                    	uriAPI="http://"+Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 1)+ File.separator+Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2)+ File.separator+"qdeptrep_31.php";
		                                        HttpPost  httpRequest =new HttpPost(uriAPI); 
		                                        Log.i("DOWNLOAD_2","呼叫執行緒PHP"+"___到此一遊"+uriAPI);
		                                        
		                                        // Add post parameters
		                                        List<NameValuePair>  params = new ArrayList<NameValuePair>();
		                                        for (int x = 0; x < fields.length; x++) {params.add(new BasicNameValuePair(fieldFs[x], fields[x])); }//把要上傳的變數值放進去MESSAGE
		                                        DefaultHttpClient client = new DefaultHttpClient();
		                                        try{
		                                             httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		                                             HttpResponse  httpResponse = client.execute(httpRequest);
		                                             if(httpResponse.getStatusLine().getStatusCode() == 200)
		                                             {
		                                                   String strResult = EntityUtils.toString(httpResponse.getEntity());
		                               
		                                                   mHandlerQDR_31.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
		                                             }
		                                        }catch(Exception e){e.printStackTrace();}
		                                        finally{client.getConnectionManager().shutdown();}
		                                                               		                        
		                		                   }catch(Exception e){e.printStackTrace();}	
		                		               	  finally{myDialog.dismiss();}	
		                						}
		                					}.start();
										//------------------------------------------					
										
									} else 
									{
									  //此為單機狀態~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
									  SQLiteDatabase db = Utilis.getDB(QRep_14.this);
									  Cursor cs=db.rawQuery(mBuf.toString(),null);
	                					//---------------------------
	                					Toast.makeText(QRep_14.this, "Found__"+cs.getCount(), Toast.LENGTH_LONG).show();
	                					if (cs.getCount()>0) 
	                					{
	                					  while (cs.moveToNext())
	                					  {
	                						  RepData data=new RepData();
		                						data.iFormdate = theEmp;
		                						// Column 1 is USERNAME and column 0 is the USER
		                						// code; getDismoney in mode 2 sums discounts for
		                						// that customer over the period.
		                						data.iGoods = cs.getString(1);
		                						data.iName = cs.getString(0);DisM=getDismoney(db, data.iName, theEmp,2);
		                						data.iCountry = cs.getString(2)+"件/折"+DisM;
		                						data.iImpo = "應收金額:"+cs.getString(3);
		                						data.iCompany = "達成業績:"+(cs.getInt(5)-DisM);
		                						data.iMoney = "業績獎金:"+(((cs.getInt(5)-DisM)*pcnts)/100);
		                						mAdapter1.mList.add(data);						                							
	                					  }
	                					  	// Floor1 = 2 makes the form-level query filter by USER
	                					  	// over the whole range instead of one day.
	                					  	Floor=1;Floor1=2;

			                				((Button)findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);		
			                				((Button)findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
			                                ((Button)findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
			                                ((Button)findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
			            					((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
			                                ((Button)findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
			                				((ListView)findViewById(R.id.list_item)).setVisibility(View.GONE);
											((ListView)findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
											mAdapter1.notifyDataSetChanged();
											mTextDuration.setText(datas.iGoods+"/ " + mStartDay + "~" + mEndDay);
	                					}
								        cs.close();db.close(); 
									}
								}
								break;
						  default:break;}}
				  });
   		}});
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   		 @Override
   		public void onItemClick(AdapterView<?> parent, View v, int position,long ids)
   		{
   			   //取得listitem 後  顯示後 詢問是否進一步查看
   			 locations = position;
   			Utilis.runVibrate(QRep_14.this);
            // Only choice 0 (form detail) acts; any other falls to default.
            DialogUtilis.showDialog(QRep_14.this, "請選擇以下功能",-1,menu_B,new IDialog(){
			 		@Override
					public void onDialogFinish(int pos, String choice) {
						switch (pos){
						case 0:
				   			   //取得listitem 後  顯示後 詢問是否進一步查看
							if (mAdapter2.mList != null) {
								// Cleared so the form list shows only forms for the row just
								// tapped.
								mAdapter2.mList.clear();
							}  
							if (mAdapter1.getCount() > 0) 
							{
								RepData datas = (RepData) mAdapter1.getItem(locations);
								//-----------------------------------------------
								  if (Utilis.haveInternet(QRep_14.this) &&  Utilis.toInt( Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 3))==1 && mCloud>0)
                					{
									//途經外網路相連~~~~~~~~~~~~~~~~~~~~~~~~
				                    StringBuffer  bfstr=new StringBuffer(),bfstrF=new StringBuffer();
				                    bfstr.append( Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2)).append(";");bfstrF.append("UID").append(";"); //--UID 
				                    // BGDAY and ENDAY both carry the row's iName, which is the day
				                    // for per-day rows and the USER code for per-customer rows.
				                    bfstr.append( datas.iName).append(";");bfstrF.append("BGDAY").append(";"); //--日期起
				                    bfstr.append( datas.iName).append(";");bfstrF.append("ENDAY").append(";"); //--日期迄
				                    bfstr.append( theEmp).append(";");bfstrF.append("EMPID").append(";"); //--業務							
									bfstr.append( Utilis.getIni(QRep_14.this, "SYS", "DEPT", 6)).append(";");bfstrF.append("DEPTAA").append(";"); //--部門
									bfstr.append(SQLADD);bfstrF.append("SQLADD"); //--查詢條件
									String[] fields=bfstr.toString().split(";"),fieldFs=bfstrF.toString().split(";");
	                                       myDialog = ProgressDialog.show(QRep_14.this,"資料處理中.....","請稍候.............", true);
	                                       new Thread(){
	                		               public void run(){
	                		                    try{
	                		                    	// qdeptrep_32.php returns form-level lines, parsed
	                		                    	// by mHandlerQDR_32.
	                		                    	uriAPI="http://"+Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 1)+ File.separator+Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2)+ File.separator+"qdeptrep_32.php";
	                                        HttpPost  httpRequest =new HttpPost(uriAPI); 
	                                        Log.i("DOWNLOAD_2","呼叫執行緒PHP"+"___到此一遊"+uriAPI);
	                                        
	                                        // Add post parameters
	                                        List<NameValuePair>  params = new ArrayList<NameValuePair>();
	                                        for (int x = 0; x < fields.length; x++) {params.add(new BasicNameValuePair(fieldFs[x], fields[x])); }//把要上傳的變數值放進去MESSAGE
	                                        DefaultHttpClient client = new DefaultHttpClient();
	                                        try{
	                                             httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	                                             HttpResponse  httpResponse = client.execute(httpRequest);
	                                             if(httpResponse.getStatusLine().getStatusCode() == 200)
	                                             {
	                                                   String strResult = EntityUtils.toString(httpResponse.getEntity());
	                               
	                                                   mHandlerQDR_32.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
	                                             }
	                                        }catch(Exception e){e.printStackTrace();}
	                                        finally{client.getConnectionManager().shutdown();}
	                                                               		                        
	                		                   }catch(Exception e){e.printStackTrace();}	
	                		               	  finally{myDialog.dismiss();}	
	                						}
	                					}.start();
									//------------------------------------------					
									
								} else 
								{
								  //此為單機狀態~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
								  SQLiteDatabase db = Utilis.getDB(QRep_14.this);
                				  StringBuffer mBuf=new StringBuffer();  
                				  // Per-day branch: forms whose FORMDATE or FINEDATE equals the
                				  // chosen day, for this salesperson, filtered by SQLADD.
                				  if (Floor1==1)
                				  {
                				  //---------------------單日交易單
                					mBuf.append("select FORMNO,USER,USERNAME,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ATM");
                					// qhead holds one row per form, unlike qitems, so these rows
                					// are single transactions rather than sums.
                					mBuf.append(" from qhead "); 
                					mBuf.append(" where  (( FORMDATE = '").append(datas.iName).append("' and ISCONFIRM='Y' ) or ")
                					    .append(" ( FINEDATE<>'' and FINEDATE='").append(datas.iName).append("' and ISCONFIRM='Y') )");
                					mBuf.append(" and EMPID='").append(theEmp).append("' and ");
                					mBuf.append(SQLADD).append(" order by FORMNO"); 
                				  } else
                				  {
                					// Per-customer branch: the whole period, re-read from the
                					// shared fields and converted to dashes, limited to the tapped
                					// USER.
                					String Bg="",En="";
                					if (mStartDay != null && mStartDay.length() > 0) 
          	                		{Bg = mStartDay.replace("/", "-");}
          	                	    if (mEndDay != null && mEndDay.length() > 0) 
          	                	    {En = mEndDay.replace("/", "-");}
                					mBuf.append("select FORMNO,USER,USERNAME,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ATM");
                					mBuf.append(" from qhead where ").append(SQLADD);
          	                		mBuf.append(" and  (( FORMDATE >= '").append(Bg).append("' and FORMDATE <= '").append(En)
          	                			.append("' ) or ").append(" ( FINEDATE<>'' and FINEDATE >= '").append(Bg)
          	                			.append("' and FINEDATE <= '").append(En).append("' ))");
                					mBuf.append(" and USER='").append(datas.iName).append("' and EMPID='").append(theEmp).append("'").append(" order by FORMNO");
                				  }
                				  //-----------------------------
                				  Cursor cs=db.rawQuery(mBuf.toString(),null);
	                					if (cs.getCount()>0) 
	                					{
		                						while (cs.moveToNext())
		                						{	
			                						 RepData data=new RepData();
			                						data.iFormdate = theEmp;
			                						// Column order from the select above: 0 FORMNO, 1
			                						// USER, 2 USERNAME, 3 HANDNO, 4 BSUM, 5 CASH, 6
			                						// CARD, 7 ORDCASH, 8 ORDCARD, 9 ATM.
			                						data.iGoods = cs.getString(1)+"/"+cs.getString(2);//user/username
			                						data.iName = cs.getString(0);//formno
			                						data.iCountry = cs.getString(3);//handno
			                						data.iImpo = "應收:"+cs.getString(4);//bsum
			                						data.iMoney ="現金:"+cs.getString(5)+" 卡:"+cs.getString(6) + " 匯:"+cs.getString(9);//cash+card+atm
			                						data.iCompany="訂金:"+cs.getString(7)+" 卡:"+cs.getString(8);
			                						mAdapter2.mList.add(data);						                							
		                						}
	                						// Moves to Floor 2 only when forms were found; with no
	                						// rows the second list stays on screen.
	                						Floor=2;
	                						mAdapter2.notifyDataSetChanged();
					                		((ListView)findViewById(R.id.list_item1)).setVisibility(View.GONE);
											((ListView)findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
											// datas is the second-level row, so its iGoods (the
											// salesperson name, or the customer name) heads the
											// third level.
											mTextDuration.setText(datas.iGoods+"/ " + mStartDay + "~" + mEndDay);
	                					}
								        cs.close();db.close(); 
								}								
							}	break;
						 default:break;}}
				  });
   		}});
	}
	
    @Override
    public void onResume()
    {
       // Every return to the screen resets to the top level, whatever depth was open, and redraws
       // the top list from the rows already held instead of re-querying.
       super.onResume();DBCloud.aa0_aa1_auto_HI(this,nKind);
       Floor=0;Floor1=0;
       ((Button)findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);		
       ((Button)findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
       ((Button)findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
       ((Button)findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
	   ((ListView)findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
	   ((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
       ((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
	   ((ListView)findViewById(R.id.list_item1)).setVisibility(View.GONE);
       mAdapter.notifyDataSetChanged();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{//--------------功能提示----------		
		// The back key asks for confirmation instead of stepping up a level; only the exit button
		// walks back through the drill-down.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
		   new AlertDialog.Builder(this)
		   .setTitle(getString(R.string.str_msg))
		   .setMessage(getString(R.string.msg_rep14_exit))
		   .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() 
		   {public void onClick(DialogInterface dialog, int which) {finish();}})
		   .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() 
		   {public void onClick(DialogInterface dialog, int which) {return;}})
		   .show();
		   // Returning true consumes the key, so the activity closes only through the dialog's OK
		   // button.
		   return true;
		} 		
		return super.onKeyDown(keyCode, event);
	}

    /**
     * 顯示查詢期間
     */
	private void setCondition() 
	{
			// Leading space separates the range from the label in the layout.
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
	}

    /**
     * 取得列表資料(依照期間以業務別加總)
     * 
     * @param context
     * @param condition
     * @param conditionValue
     */
	public void getGroupData(Context context, String dbStartDay, String dbEndDay, String condition, String conditionValue) 
	{
			if (mAdapter.mList != null) {
				// Cleared before either path, so a failed request leaves an empty list rather than
				// stale rows.
				mAdapter.mList.clear();
			}
			if (dbStartDay != null && dbStartDay.length() > 0) {
				dbStartDay = dbStartDay.replace("/", "-");
			}
			if (dbEndDay != null && dbEndDay.length() > 0) {
				dbEndDay = dbEndDay.replace("/", "-");
			}
			// Totals go back to zero before any row is added; the cloud handler then adds to them
			// from its reply.
			TT10=0;TM10=0;TT30=0;TM30=0;TS30=0;StkT=0;StkM=0;Profit=0;Profits=0;TR10=0;TDisM=0;
			
		     if (Utilis.haveInternet(context) &&  Utilis.toInt( Utilis.getIni(context, "SYS", "IMPORT", 3))==1 && mCloud>0)
			{
				//途經外網路相連~~~~~~~~~~~~~~~~~~~~~~~~
				StringBuffer  bfstr=new StringBuffer(),bfstrF=new StringBuffer();
				bfstr.append( Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2)).append(";");bfstrF.append("UID").append(";"); //--UID
				bfstr.append( dbStartDay).append(";");bfstrF.append("BGDAY").append(";"); //--日期起
				bfstr.append( dbEndDay).append(";");bfstrF.append("ENDAY").append(";"); //--日期迄
				// Here EMPID is the INI DEPT 1 value, not a single salesperson, so the server
				// decides which salespeople to return.
				bfstr.append( Utilis.getIni(QRep_14.this, "SYS", "DEPT", 1)).append(";");bfstrF.append("EMPID").append(";"); //--業務
				bfstr.append( Utilis.getIni(QRep_14.this, "SYS", "DEPT", 6)).append(";");bfstrF.append("DEPTAA").append(";"); //--部門
				bfstr.append(SQLADD);bfstrF.append("SQLADD"); //--查詢條件
				String[] fields=bfstr.toString().split(";"),fieldFs=bfstrF.toString().split(";");
                myDialog = ProgressDialog.show(QRep_14.this,"資料處理中.....","請稍候.............", true);
                new Thread(){
              		               public void run(){
              		                    try{
              		                    	// qdeptrep_30.php returns the per-salesperson lines
              		                    	// that mHandlerQDR_30 parses.
              		                    	uriAPI="http://"+Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 1)+ File.separator+Utilis.getIni(QRep_14.this, "SYS", "IMPORT", 2)+ File.separator+"qdeptrep_30.php";
              	                            HttpPost  httpRequest =new HttpPost(uriAPI); 
              	                            Log.i("DOWNLOAD_2","呼叫執行緒PHP"+"___到此一遊"+uriAPI);
              	                        
              	                            // Add post parameters
              	                            List<NameValuePair>  params = new ArrayList<NameValuePair>();
              	                            for (int x = 0; x < fields.length; x++) {params.add(new BasicNameValuePair(fieldFs[x], fields[x])); }//把要上傳的變數值放進去MESSAGE
              	                            DefaultHttpClient client = new DefaultHttpClient();
              	                            try{
              	                                 httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
              	                                 HttpResponse  httpResponse = client.execute(httpRequest);
              	                                 if(httpResponse.getStatusLine().getStatusCode() == 200)
              	                                 {
              	                                       String strResult = EntityUtils.toString(httpResponse.getEntity());
              	                               
              	                                       // The handler parses on the main thread, where
              	                                       // mAdapter and the captions can be updated.
              	                                       mHandlerQDR_30.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
              	                                 }
              	                            }catch(Exception e){e.printStackTrace();}
              	                            finally{client.getConnectionManager().shutdown();}
              	                        
              		                   }catch(Exception e){e.printStackTrace();}	
              		               	  finally{myDialog.dismiss();}	
               						}
               					}.start();
				//------------------------------------------					
				
			} else 
			{
				  //此為單機狀態~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
				SQLiteDatabase db = Utilis.getDB(context);
				try 
				{
					Cursor cursorGroup = null;
					StringBuffer bufCategory = new StringBuffer();
					
					//-------
		
					Toast.makeText(QRep_14.this, "對帳自_"+dbStartDay + "至_" + dbEndDay+"為止",	Toast.LENGTH_LONG).show();
		
					bufCategory.delete(0, bufCategory.toString().length());
					// Column order is 0 EMPID, 1 SUBPRICE sum, 2 UNIT30 sum, 3 UNIT30*P2 sum, 4
					// SUBPRICE minus UNIT30*P2 sum, which differs from the column order in
					// makeSQLforPrinter.
					bufCategory
							.append("select EMPID,")
								.append("sum(SUBPRICE),sum(UNIT30),sum(UNIT30*P2),sum(SUBPRICE-UNIT30*P2)")
								.append(" from qitems");
		
					// An item counts when its FORMDATE falls in range, or when it has a non-empty
					// FINEDATE in range, and in both cases only if confirmed.
					bufCategory.append(" where  (( FORMDATE >= '").append(dbStartDay).append("' and FORMDATE <= '").append(dbEndDay).append("' and ISCONFIRM='Y' ) or ")
						.append(" ( FINEDATE<>'' and FINEDATE >= '").append(dbStartDay).append("' and FINEDATE <= '").append(dbEndDay).append("' and ISCONFIRM='Y' )) and ");
		
					bufCategory.append(SQLADD).append(" group by EMPID");
				
					cursorGroup = db.rawQuery(bufCategory.toString(), null);
					//---------------------------
		
					int chked = 0;
		
					if (cursorGroup != null && cursorGroup.getCount() > 0) 
					{
						// Steps the cursor by hand, one moveToNext per pass, so the loop runs
						// exactly getCount times.
						cursorGroup.moveToFirst();
				
						for (int i = 0; i < cursorGroup.getCount(); i++) 
						{
							RepData data=new RepData();
							data.iFormdate = cursorGroup.getString(0);//PK
							// theEmp follows each row so getEmpName and getDismoney look up the
							// current salesperson.
							theEmp = data.iFormdate;
							
							//------獲取EMPNAME-------
							String[] empData=getEmpName(db,theEmp); //0姓名 1抽成
							data.iGoods= theEmp +"/"+empData[0]; //業務編號&姓名
							
							// Other code recovers the percentage by stripping this exact prefix,
							// so the label text and the replace() in the tap handler must change
							// together.
							data.iCompany = "抽成%: "+empData[1];
							// Mode 0 ignores the day argument and sums discounts over the
							// mStartDay to mEndDay period.
							DisM=getDismoney(db, mStartDay, theEmp,0); //合計業務別折扣
							
							//累積業績
							TR10+=cursorGroup.getInt(4);	Profits+=cursorGroup.getInt(3);
							data.iImpo = "達成業績:"+cursorGroup.getInt(4);//業績總合
							T10 = cursorGroup.getInt(1);	TT10 += T10;				
							M10 = cursorGroup.getInt(3);	TM10 += M10;
							T30 = cursorGroup.getInt(2);	TT30 += T30;
							data.iName = "應收:"+cursorGroup.getInt(1)+"尾數折讓:"+DisM;
							//累計折扣
							TDisM += DisM;
							//扣除折扣後的達成業績
							S30 = cursorGroup.getInt(4)-DisM;
							StkT += S30;
							//累計業績獎金
							Profit += (S30*Utilis.toInt(empData[1]))/100;
							data.iCountry =  "件數小計:" + cursorGroup.getInt(2);
							data.iMoney = "業績獎金:"+((S30*Utilis.toInt(empData[1]))/100);
							mAdapter.mList.add(data);
		
							cursorGroup.moveToNext();
						}
								
			        }
					// Reached only when the query did not throw; an exception skips the close
					// calls and showTitleA.
					cursorGroup.close();
					db.close();
				
					// Refresh the total information
					showTitleA();
		
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

	}
	
	/**
	 * Copies the running totals into the summary captions; it has to run after getGroupData or the
	 * cloud handler has added every row.
	 */
	private void showTitleA( ) 
	{//-----期間業績-----

			((TextView) findViewById(R.id.text_tot)).setText("$:" + StkT); //達成業績
			((TextView) findViewById(R.id.text_mtot)).setText("");
			((TextView) findViewById(R.id.text_r10)).setText("$:" + TR10);//期間業績
			((TextView) findViewById(R.id.text_t10)).setText("$:" + TT10); //期間應收
			// With the example totals above, the non-performance figure is TT10-TM10-TDisM =
			// 12000-2000-300 = 9700.
			if (PSWD == 1) 
			{ ((TextView) findViewById(R.id.text_m10)).setText(""); } else 
			{((TextView) findViewById(R.id.text_m10)).setText("("+(TT10-TM10-TDisM)+")");} //期間非業績
			((TextView) findViewById(R.id.text_t30)).setText("$:" + TT30);//期間總件數
			((TextView) findViewById(R.id.text_m30)).setText("(折:"+TDisM+")");
			((TextView) findViewById(R.id.text_r30)).setText("$:" + Profit); //獎金
			((TextView) findViewById(R.id.text_rp0)).setText("$:" + Profits); //非業績

	}

    /**
     * 進入(每週、每月、自訂)
     */
	class MainClick implements View.OnClickListener 
	{
		/**
		 * Handles the exit, period and mode buttons and the export button btn_btn4.
		 */
		public void onClick(View v) 
		{
			// Vibrates on every click before the id is dispatched.
			int id = v.getId();Utilis.runVibrate(QRep_14.this);
			switch (id) 
			{
			   // Exit means leave the activity at Floor 0, go back to the top list from Floor 1,
			   // and go back to the second list from Floor 2.
			   case R.id.btn_exit:
					if (Floor==0)
					{	//離開程式---------------------
					finish();
					break;
					}else if (Floor==1)
					{	//離開第二層---------------------
					// Floor1 is reset too, so the next second-level choice sets it afresh.
					Floor=0;Floor1=0;
					((Button)findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);		
					((Button)findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
					((Button)findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
					((Button)findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
					((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
					((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.list_item1)).setVisibility(View.GONE);
					mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
					break;
					}else if (Floor==2)
					{	//離開第三層---------------------
					// Only the list views switch; mAdapter1 keeps its rows, so the second list
					// shows again without a new query.
					Floor=1;
					((ListView)findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.list_item2)).setVisibility(View.GONE);
					}
					break;
				// Only shown at Floor 0, so moving the period always refreshes the top level.
				case R.id.btn_prev_date:
					//----------------------------------------
					switch (mMode)
					{
						case 102:
							mStartDay = DateUtil.addDate(mStartDay, -7);
							mEndDay = DateUtil.addDate(mEndDay, -7);break;
						case 103:
							// The month mode rebuilds the end from the new start instead of
							// shifting the old end.
							mStartDay = DateUtil.addMonth(mStartDay, -1,true);
							mEndDay = DateUtil.addMonth(mStartDay, 1);break;
						default:break;
					}
					setCondition();
					// Re-queries even in mode 104, where the dates did not move.
					getGroupData(QRep_14.this, mStartDay, mEndDay, null, null);
					mAdapter.notifyDataSetChanged();
					break;

				case R.id.btn_next_date:
					//----------------------------------------
					switch (mMode)
					{
						case 102:
							mStartDay = DateUtil.addDate(mStartDay, 7);
							mEndDay = DateUtil.addDate(mEndDay, 7);break;
						case 103:
							mStartDay = DateUtil.addMonth(mStartDay, 1,true);
							mEndDay = DateUtil.addMonth(mStartDay, 1);break;
						default:break;
					}
					setCondition();
					getGroupData(QRep_14.this, mStartDay, mEndDay, null, null);
					mAdapter.notifyDataSetChanged();
					break;

				case R.id.btn_btn1:
					// chkMode resets the dates for the new mode and re-queries.
					mMode = 102;
					chkMode();
					break;

				case R.id.btn_btn2:
					mMode = 103;
					chkMode();
					break;
				
				case R.id.btn_btn3:
					// Mode 104 opens the date dialog; its OK button does the query.
					mMode = 104;
					chkMode();
					break;
				case R.id.btn_btn4:
					Utilis.runVibrate(QRep_14.this);
					// The export dialog reads whatever level is showing: Floor 0 uses the totals,
					// Floor 1 uses the pt_* snapshot.
					DialogUtilis.showDialog(QRep_14.this, "請選擇以下功能",-1,menu_C,new IDialog(){
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos){
							case 0:
								//-------列印業績明細--------------------------------------	
                                int Loca=0;
								// The text is a command stream for a label printer; Loca is the
								// running vertical position written into each "AZ" line and grows
								// by the height of each line added.
								StringBuffer sPrintB= new StringBuffer();
								String sepa="\r\n";
								// XXXX is a placeholder at indices 2 to 5 that is replaced by the
								// computed length once the full height is known.
								sPrintB.append("^QXXXX,0,0").append(sepa);
								sPrintB.append("^W56").append(sepa).append("^H6").append(sepa).append("^P1").append(sepa).append("^S4").append(sepa).append("^AD").append(sepa);
								sPrintB.append("^C1").append(sepa).append("^R0").append(sepa).append("~Q+0").append(sepa).append("^O0").append(sepa).append("^D0").append(sepa).append("^E11").append(sepa).append("~R20").append(sepa);
								sPrintB.append("^L").append(sepa);
								sPrintB.append("Dy2-me-dd").append(sepa).append("Th:m:s").append(sepa);
								Loca+=2;
		                        //---店名---		
		                        sPrintB.append("AZ,10,").append(Loca).append(",2,2,0,0,").append(compStr[0]).append(sepa);
								// The heading block depends on the level; at Floor 2 no heading is
								// added.
								if (Floor==0) 
								{
								Loca+=50;
								//---標題---		
		                        sPrintB.append("AZ,30,").append(Loca).append(",2,2,0,0,").append(menu_E[nKind/10-1]).append("業績獎金對帳").append(sepa);
								Loca+=50;
								//---期間---								
		                        sPrintB.append("AZ,20,").append(Loca).append(",1,2,0,0,").append("期間: 自").append(mStartDay).append("~").append(mEndDay).append(sepa);
								Loca+=50;
								//---營業總額---									
		                        sPrintB.append("AZ,20,").append(Loca).append(",1,2,0,0,").append("總應收:$").append(TT10).append(sepa);
		                        sPrintB.append("AZ,232,").append(Loca).append(",1,2,0,0,").append("達成業績:$").append(TR10).append(sepa);
								Loca+=50;
								//---總件數---									
		                        sPrintB.append("AZ,20,").append(Loca).append(",1,2,0,0,").append("總件數 : ").append(TT30).append(sepa);
								Loca+=50;
								//---應收非業積---	
		                        sPrintB.append("AZ,20,").append(Loca).append(",1,2,0,0,").append("不算業績:$").append(Profits).append(sepa);
		                        sPrintB.append("AZ,232,").append(Loca).append(",1,2,0,0,").append("業績獎金:$").append(Profit).append(sepa);
								Loca+=35;
								//---分隔---	
		                        sPrintB.append("AZ,10,").append(Loca).append(",1,2,0,0,").append("--------------------------------------").append(sepa);
								}else if (Floor==1)
								{
								Loca+=50;
								//---標題---		
		                        sPrintB.append("AZ,30,").append(Loca).append(",2,2,0,0,").append(pt_iGoods).append("_").append(menu_E[nKind/10-1]).append("業績明細").append(sepa);
								Loca+=50;
								//---期間---								
		                        sPrintB.append("AZ,20,").append(Loca).append(",1,2,0,0,").append("期間: 自").append(mStartDay).append("~").append(mEndDay).append(sepa);
								Loca+=50;
								//---營業額---									
		                        sPrintB.append("AZ,20,").append(Loca).append(",1,2,0,0,").append(pt_iName).append(sepa);
		                        sPrintB.append("AZ,232,").append(Loca).append(",1,2,0,0,").append(pt_iImpo).append(sepa);
								Loca+=50;
								//---件數---									
		                        sPrintB.append("AZ,20,").append(Loca).append(",1,2,0,0,").append(pt_iCountry).append(sepa);
		                        sPrintB.append("AZ,232,").append(Loca).append(",1,2,0,0,").append(pt_iCompany).append(sepa);
								Loca+=50;
								//---獎金---									
		                        sPrintB.append("AZ,20,").append(Loca).append(",1,2,0,0,").append(pt_iMoney).append(sepa);
								Loca+=35;
								//---分隔---	
		                        sPrintB.append("AZ,10,").append(Loca).append(",1,2,0,0,").append("--------------------------------------").append(sepa);
								}
								//======================================================================
								for (int ij=0;ij<mAdapter.getCount();ij++)
								{
									RepData datas = (RepData) mAdapter.getItem(ij);
									theEmp=datas.iFormdate;
									Loca+=35;
									sPrintB.append("AZ,10,").append(Loca).append(",1,1,0,0,").append("業務:").append(datas.iGoods).append(sepa);
									Loca+=25;
									sPrintB.append("AZ,20,").append(Loca).append(",1,1,0,0,").append(datas.iName).append(sepa);
									sPrintB.append("AZ,232,").append(Loca).append(",1,1,0,0,").append(datas.iImpo).append(sepa);
									Loca+=25;
									sPrintB.append("AZ,20,").append(Loca).append(",1,1,0,0,").append(datas.iCompany).append(sepa);
									sPrintB.append("AZ,232,").append(Loca).append(",1,1,0,0,").append(datas.iMoney).append(sepa);
									Loca+=25;
									sPrintB.append("AZ,20,").append(Loca).append(",1,1,0,0,").append(datas.iCountry).append(sepa);
								}
		    //--------------------------------------------------------------------------------------									
								Loca+=25;
								sPrintB.append("AZ,10,").append(Loca).append(",1,2,0,0,").append("--------------------------------------").append(sepa);
								// The buffer already holds the header, so this block runs and the
								// footer is added.
								if (sPrintB.toString().length()>0)
								{
								    
		                            		Loca+=65;
											sPrintB.append("AZ,20,").append(Loca).append(",1,1,0,0,").append("[管制單]:這是一份內部結算明細清冊，").append(sepa);
											Loca+=30;
											sPrintB.append("AZ,20,").append(Loca).append(",1,1,0,0,").append("並由相關人員檢視後,進行催帳事宜。").append(sepa);
											Loca+=30;
											sPrintB.append("AZ,20,").append(Loca).append(",1,1,0,0,").append("印製:").append(DateUtil.getCurrentTime()).append(sepa);
	
								    //---以總高度填入標頭的列印長度---
	                                Loca+=60;
	    							// Example at Floor 0 with three rows: the heading ends at 287,
	    							// three rows add 330, and the closing lines add 25, 65, 30, 30
	    							// and 60 for 827; 827/7.2 = 114.86 truncates to 114, and
	    							// "0000114" keeps its last four digits as "0114".
	    							String lenS="0000"+((int) (Loca / 7.2));
	    							// Overwrites the four placeholder characters after the
	    							// two-character prefix with those four digits.
	    							sPrintB.replace(2,6,lenS.substring(lenS.length() - 4, lenS.length()));
	    							sPrintB.append("E").append(sepa);
	    							//------------------------------------------
										PosUtilis.sendLabel(QRep_14.this, sPrintB);
								}
								//-------------------------------
								
								
								break;
							case 1:
								//----匯出CSV---------------------------------
								StringBuffer sPrintBB= new StringBuffer();
								String sepaa="\r\n";
								// Fields are separated by semicolons and rows end with CRLF, so
								// the file opens as columns in a spreadsheet that uses semicolons.
								sPrintBB.append(";").append(compStr[0]).append(";;;印製:").append(DateUtil.getCurrentTime()).append(sepaa); 
								if (Floor==0)
								{
		                            //---標題---		
									sPrintBB.append(";").append(menu_E[nKind/10-1]).append("業績獎金對帳");
		                            //---期間---								
									sPrintBB.append(";;").append("期間: 自").append(mStartDay).append(";~").append(mEndDay).append(";").append(sepaa);
									sPrintBB.append(sepaa);
									//---營業總額---									
									sPrintBB.append("總應收:$;").append(TT10).append(";達成業績:$;").append(TR10).append(";總件數 : ").append(TT30);
			                        // This discount cell prints DisM, the value from the most
			                        // recent getDismoney call, not the period total TDisM.
			                        sPrintBB.append(";尾數折讓:").append(DisM).append(";業績獎金:$;").append(Profit).append(";").append(sepaa);
			                        sPrintBB.append(sepaa);
									// At Floor 0 the rows come from mAdapter; at Floor 1 they come
									// from mAdapter1 below. At Floor 2 only the heading and footer
									// are written.
									for (int ij=0;ij<mAdapter.getCount();ij++)
									{
										RepData datas = (RepData) mAdapter.getItem(ij);
										theEmp=datas.iFormdate;
										sPrintBB.append(datas.iGoods).append(";").append(datas.iName).append(";").append(datas.iImpo).append(";").append(datas.iCompany).append(";").append(datas.iMoney).append(";").append(datas.iCountry).append(sepaa);
									}
								} else if (Floor==1)
								{	
									sPrintBB.append(";").append(pt_iGoods).append(menu_E[nKind/10-1]).append("業績明細");
		                            //---期間---								
									sPrintBB.append(";").append("期間: 自").append(mStartDay).append(";~").append(mEndDay).append(";").append(sepaa);
									sPrintBB.append(sepaa);
									//---營業額---									
		                            sPrintBB.append(pt_iName).append(";").append(pt_iImpo).append(";").append(pt_iCountry).append(";").append(pt_iCompany).append(";").append(pt_iMoney).append(";").append(sepaa);
		                            sPrintBB.append(sepaa);
									for (int ij=0;ij<mAdapter1.getCount();ij++)
									{
										RepData datas = (RepData) mAdapter1.getItem(ij);
										theEmp=datas.iFormdate;
										sPrintBB.append(datas.iGoods).append(";").append(datas.iName).append(";").append(datas.iImpo).append(";").append(datas.iCompany).append(";").append(datas.iMoney).append(";").append(datas.iCountry).append(sepaa);
									}
								}
								sPrintBB.append(sepaa);	
								if (sPrintBB.toString().length()>0)
								{
							 	sPrintBB.append(";[管制單]:這是一份內部結算明細清冊，").append(sepaa);
								sPrintBB.append(";並由相關人員檢視後,進行催帳事宜。").append(sepaa);
                                // The file lives under the INI-derived import path and is deleted
                                // first, so each export replaces the last one.
                                File myFile;String batchFile=myImportPath + File.separator+"SalesReport.txt";
	                   		 	myFile=new File(batchFile);if (myFile.exists()){myFile.delete();}
								try
								{
									// Written as UTF-8 so the Chinese labels survive; if opening
									// or writing fails, the handler returns without offering to
									// share.
									final Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFile), "UTF-8"));
									try {out.write(sPrintBB.toString());} finally { out.close();} 
								}catch(Exception e){return;}
								//--------------------					                     
	                            Intent send = new Intent(Intent.ACTION_SEND);
	                            send.setType("text/plain");
	                            Uri U = Uri.parse("file://" +myFile);
	                            String uriText ="請選擇存入媒體種類";
	                            send.putExtra(Intent.ACTION_SENDTO, uriText);
	                            send.putExtra(Intent.EXTRA_STREAM, U);
	                            startActivity(Intent.createChooser(send, uriText));
	                                
                            
								}
							default:break;}}});																	
						break;
				default:break;
				}
				
			}
		}

    /**
     * 雲端業績總覽結果
     */
	Handler mHandlerQDR_30 = new Handler() 
	{
		public void handleMessage(Message msg) 
		{	
			// Stays null unless msg.obj is a String, in which case nothing is parsed but the
			// captions are still refreshed.
			String Hresult = null;
			switch (msg.what) 
			{
				
				case REFRESH_DATA:	
				    if (msg.obj instanceof String){Hresult = (String) msg.obj;}
				    //-------對帳得到結果-----------
					if (Hresult != null) {
					     Log.i("DOWNLOAD_5_mHandlerQC===",""+Hresult);
					     // The body is parsed only if its first CRLF is past index 2; a reply with
					     // no line break, or one starting with one, adds no rows.
					     if (Hresult.indexOf("\r\n")>2)
					     {
					      // Each line has to have at least 12 comma fields, since indexes up to 11
					      // are read.
					      String[] Linea=Hresult.split("\r\n");
						  for (int xx=0;xx<Linea.length;xx++)
						  {
						    String[] Lines=Linea[xx].split(",");
						    RepData data = new RepData();	                             	
							// Field 1 is the salesperson id, stored in iFormdate for later
							// drill-down and export.
							data.iGoods = Lines[1].trim();
		                	data.iFormdate = Lines[1].trim();       	                        	        	                        	                       	
		                	//---------------------
		                	TR10+=Utilis.toInt(Lines[10])-Utilis.toInt(Lines[11]);
		                	Profits+=Utilis.toInt(Lines[10]);
							data.iImpo = "前帳:"+(Utilis.toInt(Lines[10])-Utilis.toInt(Lines[11]));
		               		
							T10 = Utilis.toInt(Lines[2]);	TT10 += T10;					               
							M10 = Utilis.toInt(Lines[3]);	TM10 += M10;
							T30 = Utilis.toInt(Lines[4]);	TT30 += T30;		               

							M30 = Utilis.toInt(Lines[5]);	TM30 += M30;
							S30 = Utilis.toInt(Lines[6]);	StkT += S30;
							R10 = Utilis.toInt(Lines[7]);	StkM += R10;
					                   
							// Example: fields 2, 4, 5, 6, 7 and 9 of 5000, 2000, 1000, 500, 300
							// and 200 add 5000-4000 = 1000 to Profit, and the row shows 2500 paid,
							// 1300 by card and 1200 outstanding.
							Profit += (T10-(T30+M30+S30+R10+Utilis.toInt(Lines[9])));
							//
							data.iCompany = "結欠:"+Utilis.toInt(Lines[10]);
							//------------------
							data.iName = PSWD==1?"應收:"+T10:"應收:"+T10+"("+(T10-M10)+")";
							data.iCountry = "已收:" + (T30 + S30)+" 卡:"+(M30 + R10);
							data.iMoney = "未收:"+(T10-(T30+M30+S30+R10));            
					      	mAdapter.mList.add(data);
						  }	
						  mAdapter.notifyDataSetChanged();
					     }
					}
					// Called even when nothing was parsed, so the captions show the zeroed totals.
					showTitleA();
					break;
				
				default:break;
			}
		}
	};	
	/**
     * 雲端業績明細結果
     */
	Handler mHandlerQDR_31 = new Handler() 
	{
		// Parses qdeptrep_31.php lines into second-level rows and switches the screen to Floor 1.
		public void handleMessage(Message msg) 
		{	
			String Hresult = null;
			switch (msg.what) 
			{
				case REFRESH_DATA:	
				    if (msg.obj instanceof String){Hresult = (String) msg.obj;}
				    //-------對帳得到結果-----------
					if (Hresult != null) {
					     Log.i("DOWNLOAD_6_mHandlerQC===",""+Hresult);
					     if (Hresult.indexOf("\r\n")>2)
					     {
					      String[] Linea=Hresult.split("\r\n");
						  for (int xx=0;xx<Linea.length;xx++)
						  {
						    // Lines need at least 9 comma fields; field 1 becomes iName, which the
						    // next tap sends back as both BGDAY and ENDAY.
						    String[] Lines=Linea[xx].split(",");
						    RepData data = new RepData();	                             	
						    data.iFormdate = Lines[1];
		                	data.iGoods = Lines[1];
		                	// The second assignment wins, so the row title shows field 2.
		                	data.iGoods = Lines[2];
		                	data.iName = Lines[1];
		                	data.iCountry = Lines[3];
							data.iImpo = "應收:"+Lines[4];
							data.iMoney ="現金:"+Lines[5]+" 匯卡:"+Lines[6];
							data.iCompany="訂金:"+Lines[7]+" 卡:"+Lines[8];
					      	mAdapter1.mList.add(data);
						  }	
						  
						  // Only Floor changes; Floor1 and mTextDuration keep the values they had
						  // before this reply.
						  Floor=1;
						((Button)findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);		
						((Button)findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
						((Button)findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
						((Button)findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
						((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
						((Button)findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
						((ListView)findViewById(R.id.list_item)).setVisibility(View.GONE);
						((ListView)findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
						mAdapter1.notifyDataSetChanged();
					     }
					}
					break;
				
				default:break;
			}
		}
	};	
	
    /**
     * 雲端交易明細結果
     */
	Handler mHandlerQDR_32 = new Handler() 
	{
		// Parses qdeptrep_32.php lines into form rows and switches to Floor 2.
		public void handleMessage(Message msg) 
		{	
			String Hresult = null;
			switch (msg.what) 
			{
				case REFRESH_DATA:	
				    if (msg.obj instanceof String){Hresult = (String) msg.obj;}
				    //-------對帳得到結果-----------
					if (Hresult != null) {
					     Log.i("DOWNLOAD_6_mHandlerQC===",""+Hresult);
					     if (Hresult.indexOf("\r\n")>2)
					     {
					      String[] Linea=Hresult.split("\r\n");
						  for (int xx=0;xx<Linea.length;xx++)
						  {
						    // Lines need at least 10 comma fields; field 1 is the form number and
						    // fields 2 and 3 the customer code and name.
						    String[] Lines=Linea[xx].split(",");
						    RepData data = new RepData();	                             	
		                	data.iGoods = Lines[2]+"/"+Lines[3];
		                	data.iName = Lines[1];
		                	data.iCountry = Lines[4];
							data.iImpo = "應收:"+Lines[5];
							data.iMoney ="現金:"+Lines[6]+" 匯卡:"+Lines[7];
							data.iCompany="訂金:"+Lines[8]+" 卡:"+Lines[9];
					      	mAdapter2.mList.add(data);
						  }	Floor=2;
					      mAdapter2.notifyDataSetChanged();
		                  ((ListView)findViewById(R.id.list_item1)).setVisibility(View.GONE);
						  ((ListView)findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
					     }
					}	
					break;
				
				default:break;
			}
		}
	};	
	
	
    /**
     * 每業務發送方法
     */
	Handler mHandlerQDR_3A4 = new Handler() 
	{
		// Turns a reply into an MkqrSt screen for one salesperson, passing the report text and the
		// row's labels as intent extras.
		public void handleMessage(Message msg) 
		{	
			String Hresult = null;
			switch (msg.what) 
			{
				case REFRESH_DATA:	
					if (msg.obj instanceof String){Hresult = (String) msg.obj;}
				    //-------對帳得到結果-----------
					if (Hresult != null) {
					     Log.i("DOWNLOAD_6_mHandlerQC===",""+Hresult);
					     if (Hresult.indexOf("\r\n")>2)
					     {
					          // Reads mAdapter, the top-level list, at the position last tapped in
					          // the second list (locations).
					          RepData datas = (RepData) mAdapter.getItem(locations);                	
						  // Keeps the text after the marker "rep12;"; if the marker is missing,
						  // indexOf returns -1 and -1+6 = 5, so the first five characters are
						  // dropped instead.
						  Hresult=Hresult.substring(Hresult.indexOf("rep12;")+6);
//========================================================================================================================                          
						  Intent intent= new Intent();
						  intent.putExtra("SERCH", datas.iFormdate);
						  intent.putExtra("QKIND", ""+nKind);
						  intent.putExtra("MODE", 5);
						  intent.putExtra("EMPID", datas.iFormdate);
						  intent.putExtra("BUFSTR", Hresult);
						  // The row's display fields are joined with semicolons so the receiving
						  // screen can split them back in this order.
						  intent.putExtra("BUFTITLE", datas.iGoods+";"+datas.iImpo+";"+datas.iName+";"+datas.iCountry+";"+datas.iMoney+";"+datas.iCompany);	   					 
						  intent.putExtra("STARTDAY", mStartDay);
				          intent.putExtra("ENDDAY", mEndDay);
		    			  intent.setClass(QRep_14.this, MkqrSt.class); startActivity(intent); 

					     }
					}	
					break;
				
				default:break;
			}
		}
	};	
	
	
	//=======================================================
    /**
     * Adapter for the report lists
     */
	private class ReportAdapter extends BaseAdapter 
	{
		/**
		 * Public so the activity can clear and fill it directly; changes become visible only after
		 * notifyDataSetChanged.
		 */
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		private LayoutInflater mInflater;

		public ReportAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}

		public RepData getData(int Position) {
			// Same lookup as getItem but typed; LinkedList.get walks the list, so its cost grows
			// with the position.
			return mList.get(Position);
		}

		/**
		 * 取得陣列長度
		 */
		public int getCount() 
			{
				return mList.size();
			}

		/**
		 * 取得第n個陣列內容
		 */
		@Override
		public Object getItem(int position) 
		{
					return mList.get(position);
		}

		/**
		 * 取得第n個陣列的id
		 */
		public long getItemId(int position) 
		{
					// Every row reports id 0; the click listeners use the position, not the id.
					return 0;
		}

		/**
		 * 取得每一個介面配置
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
		ViewHolder holder;
                // Recycles row views: a new row is inflated once and its TextViews cached in a
                // ViewHolder tag, so a reused row skips the findViewById calls.
                if (convertView == null)
                {
					convertView = mInflater.inflate(R.layout.list_posh, null);
					holder = new ViewHolder();
					holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
					holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
					holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
					holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
					holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
					holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
					holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
					holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
					convertView.setTag(holder);
				} else 
		        {
					holder = (ViewHolder) convertView.getTag();
				}
			new DecimalFormat("0.00");
			// Each RepData field goes to a fixed TextView; the meaning of a field changes with the
			// level, so the same slot shows different values at each depth.
			RepData data = mList.get(position);	
			holder.textGoodsNo.setText(data.iGoods);
			holder.textName.setText(data.iName);
			
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany); 
			holder.textMoney.setText(data.iMoney);
			holder.textNumber.setText(data.iNumber);
			holder.textImpo.setText(data.iImpo);
		return convertView;
		}

		private class ViewHolder 
		{
			ImageView imageItem;
			TextView textGoodsNo,textImpo,textName,textMoney,textNumber,textCountry,textCompany;
		}

	}

	/**
	 * Generic row used at all three levels. At the top level iFormdate is the EMPID and iCompany
	 * the commission text; lower levels reuse the same fields for days, customers or form numbers.
	 */
	public class RepData
	{
		public int iSort;
		public String iFormdate;	
		public String iGoods;
		public String iUnit2;
		public String iName;
		public String iCountry;
		public String iMoney;
		public String iCompany;
		public String iNumber;
		public String iPic;
		public String iImpo;	
	}	
	
	interface GroupMode 
	{
		int TOP1 = 1;
		int TOP2 = 2;
		int TOP3 = 3;		
		int TOP4 = 4;
	}	
	
	/**
	 * Item ids for the five SQLADD filters in the options menu, taken from Menu.FIRST upward.
	 */
	private static final int MENU_MAIN = Menu.FIRST;
	private static final int MENU_DETAIL = Menu.FIRST + 1;
	private static final int MENU_S1S2 = Menu.FIRST + 2;
	private static final int MENU_S1 = Menu.FIRST + 3;
	private static final int MENU_S2 = Menu.FIRST + 4;
	
	/**
	 * Per-day totals for one salesperson: columns 0 FORMDATE, 1 EMPID, 2 units, 3 SUBPRICE, 4
	 * UNIT30*P2, 5 SUBPRICE minus UNIT30*P2, one row per FORMDATE; the tap handler reads columns
	 * 0, 2, 3 and 5 by index.
	 */
	private String makeSQLforPrinter(String Bg,String En,String mEmpid)
	{
		StringBuffer mBuf=new StringBuffer();  
		mBuf.append("select FORMDATE,EMPID,sum(UNIT30),sum(SUBPRICE),sum(UNIT30*P2),sum(SUBPRICE-UNIT30*P2)");
		mBuf.append(" from qitems ");
		mBuf.append(" where  (( FORMDATE >= '").append(Bg).append("' and FORMDATE <= '").append(En).append("' and ISCONFIRM='Y' ) or ")
			.append(" ( FINEDATE<>'' and FINEDATE>='").append(Bg).append("' and FINEDATE <= '").append(En).append("' and ISCONFIRM='Y' ))");
		mBuf.append(" and EMPID='").append(mEmpid).append("' and ");				
		mBuf.append(SQLADD).append(" group by EMPID,FORMDATE");
		return mBuf.toString();
	}	
	
	/**
	 * Same sums grouped by customer: columns 0 USER and 1 USERNAME, then the same four sums at
	 * indexes 2 to 5.
	 */
	private String makeSQLforPrinterUser(String Bg,String En,String mEmpid)
	{
		StringBuffer mBuf=new StringBuffer();  
		mBuf.append("select USER,USERNAME,sum(UNIT30),sum(SUBPRICE),sum(UNIT30*P2),sum(SUBPRICE-UNIT30*P2)");
		mBuf.append(" from qitems ");
		mBuf.append(" where  (( FORMDATE >= '").append(Bg).append("' and FORMDATE <= '").append(En).append("' and ISCONFIRM='Y' ) or ")
			.append(" ( FINEDATE<>'' and FINEDATE>='").append(Bg).append("' and FINEDATE <= '").append(En).append("' and ISCONFIRM='Y' ))");
		mBuf.append(" and EMPID='").append(mEmpid).append("' and ");				
		mBuf.append(SQLADD).append(" group by USER,USERNAME");
		return mBuf.toString();
	}	
	
	/**
	 * Builds the range picker view with the first and last day of the current month as defaults;
	 * the listeners copy each change into the mYear/mMonth/mDay fields that chkMode's OK button
	 * reads.
	 */
	private View makeDateDialog() 
	{
		View view = LayoutInflater.from(this).inflate(R.layout.search_date, null,false);
		Calendar c = Calendar.getInstance();
	    // 设置日期为月第一天
	    c.set(Calendar.DATE, 1);	    
		mYear1 = c.get(Calendar.YEAR);
		// Calendar months count from 0, so one is added here and subtracted again when the pickers
		// are initialised.
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DATE);
		// 设置日期为月最后一天
		c.add(Calendar.MONTH, 1); // 下个月
		// Going to day 1 of the next month and then back one day gives the last day of the current
		// month, 28 to 31 as the month requires.
		c.add(Calendar.DATE, -1); // 日期倒数一天,既得到本月最后一天
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DATE);
		//-----------------------------
		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		dp1.init(mYear1, mMonth1 - 1, mDay1,
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear1 = year;
						mMonth1 = monthOfYear + 1;
						mDay1 = dayOfMonth;
					}
				});
		//-----------------------------
		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2,
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear2 = year;
						mMonth2 = monthOfYear + 1;
						mDay2 = dayOfMonth;
					}
				});
		
		return view;
	}
	/**
     * 取得業務別折扣金額(從主檔查詢內容)
     * 
     * @param sdb
     * @param Aday
     * @param who
     * @param mode 0為時段內加總 1為單日加總, 2為客戶(USER)於時段內加總
     * @return total_disprice
     */
	private int getDismoney(SQLiteDatabase sdb,String Aday,String who,int mode)
	{
		
		int dism=0;
		// Modes 0 and 2 take the range from the shared fields, not from the arguments.
		String dbStartDay = mStartDay,dbEndDay = mEndDay;
		//---
		if (dbStartDay != null && dbStartDay.length() > 0) 
		{dbStartDay = dbStartDay.replace("/", "-");}
		if (dbEndDay != null && dbEndDay.length() > 0) 
		{dbEndDay = dbEndDay.replace("/", "-");}
		StringBuffer SQLH_Dismoney = new StringBuffer();
		SQLH_Dismoney.append("select sum(DISMONEY) from qhead where ").append(SQLADD);
		SQLH_Dismoney.append(" and ISCONFIRM='Y' ").append(" and EMPID='").append(who).append("'");
		if (mode==0) //期間總計
		{SQLH_Dismoney.append(" and  (( FORMDATE >= '").append(dbStartDay).append("' and FORMDATE <= '").append(dbEndDay).append("' ) or ")
		.append(" ( FINEDATE<>'' and FINEDATE >= '").append(dbStartDay).append("' and FINEDATE <= '").append(dbEndDay).append("' ))");
		}else if (mode==1) //單日加總
		{//----
		    SQLH_Dismoney.append(" and ( FORMDATE = '").append(Aday).append("' or  FINEDATE='").append(Aday).append("' ) ");
			//----------
		}else if (mode==2)
		{//----
		    SQLH_Dismoney.append(" and  (( FORMDATE >= '").append(dbStartDay).append("' and FORMDATE <= '").append(dbEndDay).append("' ) or ")
		    .append(" ( FINEDATE<>'' and FINEDATE >= '").append(dbStartDay).append("' and FINEDATE <= '").append(dbEndDay).append("' ))")
		    .append(" and USER='").append(Aday).append("'");
			//----------
		}
		Cursor cursorH = sdb.rawQuery(SQLH_Dismoney.toString(), null);
		// A sum query returns one row even when nothing matches; a NULL sum is read by getInt as
		// 0.
		if (cursorH.getCount() > 0) 
		{
		 cursorH.moveToFirst();
		 dism=cursorH.getInt(0);
		}
		cursorH.close();		
		// return discount
		return dism;
	}	
	
	/**
	 * Looks up the salesperson in qcust (TR='40') and returns name, commission percentage and
	 * picture; with no match all three entries are null, and with several matches the first wins.
	 */
	private String[] getEmpName(SQLiteDatabase sdb,String empid)
	{
		Cursor empCS=sdb.rawQuery("select CUSTNAME,GPSLO,PIC from qcust where CUSTNO='"+empid+"' and TR='40'", null);
		String[] empname = new String[3];
		if (empCS.getCount()>0)
		{
			empCS.moveToFirst();
			empname[0]=empCS.getString(0); //業務姓名
		    empname[1]=empCS.getString(1);//業務%比例	
		    empname[2]=empCS.getString(2);//業務圖片
		}
        empCS.close();
        return empname;
	}
	
	/**
	 * Applies mMode: weeks and months set the period from Utilis and query at once, while 104 only
	 * opens the range dialog and queries when OK is pressed.
	 */
	private void chkMode() 
	{
			switch (mMode) 
			{
			   case 102:
	
					String day = Utilis.getWeekDate();
					// The Utilis helpers return "start~end", split here into the two bounds.
					String[] days = day.split("~");
					mStartDay = days[0];
					mEndDay = days[1];
	
					((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一週");
					((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
	
					// menu_E[nKind/10-1] adds the kind name to the title.
					setTitle(getString(R.string.app_name)+menu_E[nKind/10-1]+":[週統計]");
					
					getGroupData(QRep_14.this, mStartDay,mEndDay,null, null);
					mAdapter.notifyDataSetChanged();break;
	
				case 103:
	
					String day2 = Utilis.getMonthDate();
					String[] days2 = day2.split("~");
					mStartDay = days2[0];
					mEndDay = days2[1];
					
					((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下個月");
					((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
					setTitle(getString(R.string.app_name)+menu_E[nKind/10-1]+":[月統計]");
					
					getGroupData(QRep_14.this, mStartDay,mEndDay, null, null);
					mAdapter.notifyDataSetChanged();break;
				
				case 104:
					
					new AlertDialog.Builder(QRep_14.this)
					.setTitle("銷貨單 搜尋(起始、結束日期)")
					.setView(makeDateDialog())
					.setNegativeButton(getString(R.string.str_cancel),new DialogInterface.OnClickListener(){
				      @Override
					    public void onClick(DialogInterface dialog, int which){return;}
					})
					.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener(){
					  @Override
					    public void onClick(DialogInterface dialog, int which) 
					    {
					       //取得選取的日期範圍
					       String startDay=mYear1+"/"+Utilis.formatDate(mMonth1)+"/"+Utilis.formatDate(mDay1);
					       String endDay=mYear2+"/"+Utilis.formatDate(mMonth2)+"/"+Utilis.formatDate(mDay2);
					       //-----
					       mStartDay=startDay;mEndDay=endDay;
					       mTextDuration.setText(mStartDay+"~"+mEndDay);
					       setTitle(getString(R.string.app_name)+":[日期範圍]");
					       ((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
					       ((Button)findViewById(R.id.btn_next_date)).setText("自訂");
					       ((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
					       ((Button)findViewById(R.id.btn_prev_date)).setText("範圍");
					       //------
					       getGroupData(QRep_14.this, mStartDay,mEndDay, null, null);
					       mAdapter.notifyDataSetChanged();
					    }}).show();break;
				default:	break;
			}
			// Runs before the 104 dialog is answered, so until OK the caption shows the previous
			// range.
			setCondition();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// Each item swaps the SQLADD filter between kinds 30/31, 40/41 or both, optionally limited
		// to TRADETYPE 5.
		menu.add(0, MENU_MAIN, 0, "銷貨+員購");
		menu.add(0, MENU_DETAIL, 1, "銷貨(不計員購)");
		menu.add(0, MENU_S1S2, 2, "員購(不計銷貨)");
		menu.add(0, MENU_S1, 3, "零售(不計員購)");
		menu.add(0, MENU_S2, 4, "零售(含員購)");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
		{
			super.onOptionsItemSelected(item);
			switch (item.getItemId()) 
			{
	            case MENU_MAIN:
	        	SQLADD="(QKIND ='30' OR QKIND ='31' OR QKIND ='40' OR QKIND ='41')";
				break;
			   case MENU_DETAIL:
				SQLADD="(QKIND ='30' OR QKIND ='31')";
				break;
			   case MENU_S1S2:
				SQLADD="(QKIND ='40' OR QKIND ='41')";
				break;
			   case MENU_S1:
				SQLADD="TRADETYPE='5' and (QKIND ='30' OR QKIND ='31')";
				break;			
			   case MENU_S2:
				SQLADD="TRADETYPE='5' and (QKIND ='30' OR QKIND ='31' OR QKIND ='40' OR QKIND ='41')";
				break;
			   default: break; 
			}    
			// SQLADD changes at any depth, but the list reloads only at Floor 0; at deeper levels
			// the new filter first takes effect on the next query.
			if (Floor==0){
				setCondition();
			getGroupData(QRep_14.this, mStartDay,mEndDay, null, null);
			mAdapter.notifyDataSetChanged();	
			}else
			{
				Toast.makeText(QRep_14.this, "請返回第一層,才可以這些選項!!",Toast.LENGTH_LONG).show();
			}
		return true;
	}
}
