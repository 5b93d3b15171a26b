/*
 * A report Activity (statement of account). Field initializers run when the
 * instance is built: they read settings through Utilis.getIni and build the base address of a web
 * service with its PHP endpoint URLs. Other fields hold the menu labels, date-range strings, list
 * views with their adapters, and running double totals.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import com.zenlelio.format.IDialog;
import com.pwbuyer.main.R;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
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
import android.content.Context;
import android.widget.Toast;
import android.content.Intent;
import android.os.SystemClock;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import java.util.Calendar;
import android.os.Handler;
import android.os.Message;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Activity holding the report state; most fields are shared between the range selection, the query
 * builders and the print formatters rather than passed as arguments.
 */
@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
public class QRep_02 extends Activity {
    
	/**
	 * Holds the report rows as RepData; the print loop reads them by index through getCount and
	 * getItem.
	 */
	/**
	 * Must be non-null before mHandlerQDR_21 gets a message, because accepted rows are added to
	 * its mList.
	 */
	/**
	 * Top-level rows. The row at index `locations` supplies the header texts for the second level.
	 */
	ReportAdapter mAdapter=null;
    ReportAdapter mAdapter1=null;
    ReportAdapter mAdapter2=null;
    TextView mTextDuration=null;
	/**
	 * Selects the date step: 101 is one day, 102 is seven days and 103 is one month. Mode 104 has
	 * no case in either date switch, so the date buttons then leave both dates unchanged and only
	 * reload.
	 */
	/**
	 * Besides the three labelled codes, chkMode also accepts 104, which asks the user for a custom
	 * start and end date.
	 */
	// 101 每日 102 每週 103 每月
	int mMode = 103;
	DecimalFormat df = new DecimalFormat();
	private final int RESULT_GALLERY = 6666;	
    /**
     * getIni's value is appended straight after the storage path, with no separator added, so it
     * must begin with one to form a subdirectory path.
     */
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(QRep_02.this,"SYS","YEAR",7);
    /**
     * Read once at construction from the SYS section's DEPT key, defaulting to 5.
     */
	int PSWD=Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS","DEPT",5));
	/**
	 * Read once when the instance is created; the value 2 makes makeSQLstr drop the ORDDATE
	 * alternative and keep only the FORMDATE and FINEDATE windows.
	 */
	// 顯示部門出貨單
	int ORS= Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS","DEPT_SEND",6));
	/**
	 * split takes a regex, but "!&!" holds no special characters, so it matches literally: "A!&!B"
	 * gives {"A","B"}.
	 */
	/**
	 * The company setting is split on "!&!", and only element 0 is printed, as the first line of
	 * the heading.
	 */
	/**
	 * Read once when the activity object is built; the footer reads indexes 2, 3 and 4, so the
	 * stored value needs at least five "!&!"-separated parts.
	 */
	//ini表資料
	private String [] compStr = Utilis.getIni(QRep_02.this,"USER","COMPANY",9).split("!&!");
	    
	String mEndDay=null;
	String mStartDay=null;
	String dbEndDay=null;
	String dbStartDay=null;
	
	int Pswd = 0;
	//正常作業
	int nPart = 0;
	/**
	 * When element 8 is "4" or "5", every item query selects and groups by SOURCENO instead of
	 * GOODSNO.
	 */
    String [] barStr;
	/**
	 * Running vertical position on the printed page; every printed line adds to it before its
	 * command is appended.
	 */
	/**
	 * Running value written as the second field of each AZ print line; ListPrintTitle leaves it at
	 * 362 and each detail row then adds 50.
	 */
	/**
	 * Running vertical position of the next print line; each line adds a fixed step, and it goes
	 * back to 0 after a page is flushed.
	 */
    int Loca=0;
    /**
     * CRLF line separator, held in a field to build text in the buffers below.
     */
    String sepa="\r\n";
	/**
	 * Collects print command lines separated by sepa; it is replaced by a fresh buffer from
	 * PosUtilis.getPrintKind after each partial print.
	 */
	StringBuffer sPrintB=new StringBuffer();
	StringBuffer mBuf=new StringBuffer();

	/**
	 * Overwritten by makeSQLstr with the selected row's iFormdate, then used as the USER or SUPPLY
	 * filter and to spot transferred items in the detail output.
	 */
	// 登入的人
	String  USERN;
	/**
	 * Index of the mAdapter row that makeSQLstr reads; it must be below mAdapter.getCount().
	 */
	int locations=0;
	String mDept="";

    int mCloud=(Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS","DEPT_SEND",4)));
    String clouds=("http://")+(Utilis.getIni(QRep_02.this,"SYS","IMPORT",1))
    +File.separator //分隔符 '/'
    +(Utilis.getIni(QRep_02.this,"SYS","IMPORT",2))
    +File.separator; //分隔符 '/'

    String uriAPI1 =clouds+"qrep02_1.php";
    String uriAPI2 =clouds+"qrep02_2.php";
    String uriAPI3 =clouds+"qrep02_3.php";
    
    String uriAPIP =clouds+"qrep02_p.php";
    String uriAPIPA4 =clouds+"qrep02_pA4.php";

	public ProgressDialog myDialog=null;
    /**
     * An inner (non-static) class, so every RepData needs an enclosing QRep_02 instance.
     */
	/**
	 * One report row; printing uses iFormdate as the customer or supplier number in the MOBIL
	 * lookup and skips rows whose iSort is not above zero unless nKind is 10.
	 */
	/**
	 * One grouped report row; ListPrintTitle prints iGoods, iImpo, iName, iCountry and iCompany,
	 * and makeSQLstr reads iFormdate.
	 */
	/**
	 * One list row; every text field holds a ready-made display string, and iSort stays 0 unless a
	 * branch sets it to 1.
	 */
	/**
	 * One display row. The handlers write pre-formatted label text into its string fields, and
	 * `getView` copies them into the row views unchanged.
	 */
    public class RepData 
	{
		public String iGoods;
		/**
		 * Set only by the third-level handler and read only when `Floor` is 2.
		 */
		public String iPic;
		public String iImpo;
		public String iName;
		public String iMoney;
		public String iCountry;
		public String iCompany;
		public String iNumber;
		/**
		 * Compared with the USER field (12) of each second-level record to choose between the shipped
		 * and transfer labels. It is also shown in the duration text.
		 */
		public String iFormdate;
		public String iUnit2;
		public int iSort;
	}

    /**
     * Equals 1.
     */
    protected static final int REFRESH_DATA = 0x00000001;

	/**
	 * Indexed by nKind/10-1 for the statement title. For example, nKind 10 or 11 gives index 0 and
	 * nKind 30 gives index 2.
	 */
	/**
	 * Indexed as nKind / 10 - 1, so nKind 10 or 11 picks index 0, 20 or 21 index 1, 30 or 31 index
	 * 2 and 40 or 41 index 3; any nKind outside 10..49 would index out of range.
	 */
    String[] menu_E={"廠商", "出貨", "銷貨", "員購"}; //廠商別
    /**
     * Index 0 is a dashed filler entry, not an action.
     */
    String[] menu_S={"--------","交易對帳單", "列印交易對帳單", "列印交易明細對帳單", "列印交易對帳A4單","列印交易明細對帳A4單", "返回"};//對帳單類別
    String[] menu_B={"交易明細清單", "返回"};
    
    String mKind=null;
    /**
     * Value 10 switches the three headline labels to their alternate wording.
     */
	/**
	 * Chooses the record layout: 10 has its own print layout, and 30, 31, 40, 41 and 11 send list
	 * records through the balance branch.
	 */
	/**
	 * Selects how the first handler reads the fields of each record: 30, 31, 40, 41 and 11 give
	 * amount rows, 10 gives count rows, and any other value gives shipment or transfer rows.
	 */
    int nKind = 0;
        //不列印
        // 1: detail lines in receipt print, 4: detail lines in A4 export
        int isPrintDetail = 3;

	DatePicker dp1, dp2;
    String mWho="";
    /**
     * Running totals start at zero; R10 and TR10 below have no initializer, but as fields they
     * default to 0.0.
     */
	/**
	 * Report totals that the print button formats with BigDecimal; they are filled elsewhere in
	 * the class.
	 */
    /**
     * These totals only grow as records arrive, across all messages.
     */
    // 應收合計
    double TT10 = 0;
    double TM10=0;
    double TT30=0;
    double TM30=0;
    double TS30=0;
    double StkT=0;
    double StkM=0;
    
    double R10;
    /**
     * With no initializer it starts at the default 0.0.
     */
    /**
     * Sums the prior balance shown per row, which is rounded field 13 minus rounded field 14.
     */
    // 前帳合計
    double TR10;
    double T10=0;
    double T11=0;
    double M10=0;
    double T30=0;
    double M30=0;
    double S30=0;
    double Profit=0;
    double Profits=0;
    double TAtm =0;
    double MAtm =0;
    double TTrcash=0;
    double MTrcash=0;

	/**
	 * Months are kept 1-based here, while DatePicker works with 0-based months, hence the -1 when
	 * initialising and the +1 in the listeners.
	 */
    private int mYear1=0;
	/**
	 * Months are kept 1-based here, while DatePicker works with 0-based months, hence the -1 when
	 * initialising and the +1 in the listeners.
	 */
    private int mYear2=0;
	/**
	 * Months are kept 1-based here, while DatePicker works with 0-based months, hence the -1 when
	 * initialising and the +1 in the listeners.
	 */
    private int mMonth1=0;
	/**
	 * Months are kept 1-based here, while DatePicker works with 0-based months, hence the -1 when
	 * initialising and the +1 in the listeners.
	 */
    private int mMonth2=0;
	/**
	 * Months are kept 1-based here, while DatePicker works with 0-based months, hence the -1 when
	 * initialising and the +1 in the listeners.
	 */
    private int mDay1=0;
	/**
	 * Months are kept 1-based here, while DatePicker works with 0-based months, hence the -1 when
	 * initialising and the +1 in the listeners.
	 */
    private int mDay2=0;
    ListView mListView = null;
    ListView mListView1 = null;
    ListView mListView2 = null;
    
	/**
	 * View depth: 0 is the summary list, 1 is list_item1 and 2 is list_item2.
	 */
	/**
	 * Current drill-down depth, set to 1 or 2 by the handlers and read by the adapter's `getView`.
	 */
    int Floor=0;
    LinkedList<String> mSizeLink = new LinkedList<String>();
    LinkedList<String> mColorLink = new LinkedList<String>();
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
    HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();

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
			        		            HttpClient httpclient = new DefaultHttpClient();
			        		            try{
			        		              HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			        		              httpRequest.setEntity(httpentity);
			        		              HttpResponse httpResponse = httpclient.execute(httpRequest);
			        		              if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			        		                  String strResult = EntityUtils.toString(httpResponse.getEntity());
			        		                  mHandlerQDR_22.obtainMessage(1, strResult).sendToTarget();
			        		              }
			        		            } catch (Exception e){
                                            e.printStackTrace();
                                        } finally {
                                            httpclient.getConnectionManager().shutdown();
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
		            		            HttpClient httpclient = new DefaultHttpClient();
		            		            try{
		            		              HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		            		              httpRequest.setEntity(httpentity);
		            		              HttpResponse httpResponse = httpclient.execute(httpRequest);
		            		              if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
		            		                  String strResult = EntityUtils.toString(httpResponse.getEntity());
		            		                  mHandlerQDR_23.obtainMessage(1, strResult).sendToTarget();
		            		              }
		            		            } catch (Exception e){
                                              e.printStackTrace();
                                          } finally {
                                              httpclient.getConnectionManager().shutdown();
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
	        			        			data.iPic=cs.isNull(4)?"":cs.getString(4);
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

// Builds the grouped account report: it runs the summary query, either over the network or on the
// local database, and fills the report list with one row per group.
    public void getGroupData(Context nContext, String dbD1, String dbD2, String condition, String conditionValue)
    {
        if (mAdapter.mList != null) {
            mAdapter.mList.clear();
        }
        Cursor cursorGroup = null;
        StringBuffer bufCategory = new StringBuffer();
        if (dbD1 != null && dbD1.length() > 0) {
            dbStartDay = dbD1.replace("/", "-");
        }

        if (dbD2 != null && dbD2.length() > 0) {
            dbEndDay = dbD2.replace("/", "-");
        }
        Toast.makeText(QRep_02.this, "對帳自_" + dbD1 + "至_" + dbD2 + "為止",
                Toast.LENGTH_LONG).show();
        T11 = 0;
        TT10 = 0;
        TM10 = 0;
        TT30 = 0;
        TM30 = 0;
        TS30 = 0;
        StkT = 0;
        StkM = 0;
        TAtm = 0;
        MAtm = 0;
        TTrcash = 0;
        MTrcash = 0;
        Profit = 0;
        Profits = 0;
        TR10 = 0;
        bufCategory = bufCategory.delete(0, bufCategory.toString().length());
        if (nKind != 30 && nKind != 31 && nKind != 40 && nKind != 41 && nKind != 11)
        {
            if (nKind == 10){
                bufCategory.append(
                        "SELECT  qitems.SUPPLY, qfact.FACTNAME,min(FORMDATE) as MINDATE,max(FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT10) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY ")
                        .append(" FROM qitems join qfact on qitems.SUPPLY=qfact.FACTNO")
                        .append(" where qitems.FORMDATE>='" + dbStartDay + "' ")
                        .append("and qitems.FORMDATE<='" + dbEndDay + "'");
                if (this.mWho.equalsIgnoreCase("QFactff")) {
                    bufCategory.append(" and qitems.SUPPLY = '" + this.USERN
                            + "' and ISCONFIRM='Y'");
                }
                bufCategory.append(" and qitems.QKIND='10' group by  qitems.SUPPLY");
            }
            else
            {
                bufCategory.append(
                        "SELECT  qitems.USER, qcust.CUSTNAME,min(qitems.FORMDATE) as MINDATE,max(qitems.FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT20) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY ")
                        .append(" FROM qitems join qcust on qitems.USER=qcust.CUSTNO")
                        .append(" where qitems.FORMDATE>='" + dbStartDay + "' ")
                        .append("and qitems.FORMDATE<='" + dbEndDay + "'");
                bufCategory.append(" and qitems.QKIND like '"
                        + mKind.substring(0, 1) + "%' and ISCONFIRM='Y'");
                if (this.mWho.equalsIgnoreCase("QCustff")) {
                    bufCategory.append(" and qitems.USER = '" + this.USERN + "'");
                }
                bufCategory.append(" group by qitems.USER order by qitems.USER ");
            }
        }
        else
        {
            if (nKind != 11) {
                bufCategory.append("select A.USER,B.CUSTNAME,");
            }else{
                bufCategory.append("select A.USER,B.FACTNAME,");
            }
            bufCategory.append("sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)");

            if (nKind != 11) {
                bufCategory.append(" from qhead A join qcust B on A.USER=B.CUSTNO");
            }else
            {
                bufCategory.append(" from qhead A join qfact B on A.USER=B.FACTNO");
            }
            bufCategory.append(" where");
            bufCategory.append(" ( (A.FORMDATE <= '"
                    + dbEndDay
                    + "'  and A.ISCONFIRM='Y' and A.ISCHECK='N' ) or "
                    + " ( (A.FINEDATE<>'' and A.FINEDATE <= '"
                    + dbEndDay
                    + "')  and A.ISCONFIRM='Y' and A.ISCHECK='N' )");
            if (ORS != 2) {
                bufCategory
                        .append(" or  ( (A.ORDDATE<>'' and A.ORDDATE <= '"
                                + dbEndDay
                                + "') and ((A.ISCONFIRM='Y') or (A.ISCONFIRM='N' and A.ISCHECK='Y' ) ) )  )");
            }else{
                bufCategory.append(")");
            }
            if (nKind == 30 || nKind == 31) {
                bufCategory.append(" and A.DEPTNO='" + mDept
                        + "' and A.QKIND like '" + mKind.substring(0, 1)
                        + "%'");
            } else {
                bufCategory.append(" and A.QKIND like '"
                        + mKind.substring(0, 1) + "%'");
            }
            if (this.mWho.equalsIgnoreCase("QCustff")) {
                bufCategory.append(" and A.USER = '" + this.USERN
                        + "'");
            }
            bufCategory.append(" group by A.USER ");
            if (!this.mWho.equalsIgnoreCase("QCustff")) {
                bufCategory
                        .append(" having sum(A.BSUM-A.CASH-A.CARD-A.ORDCASH-A.ORDCARD-A.ATM)<>0 ");
            }
            bufCategory.append(" order by A.USER ");
        }
        if (Utilis.haveInternet(QRep_02.this) && (Utilis.toInt(Utilis.getIni(QRep_02.this, "SYS", "IMPORT", 3)) == 1) && (mCloud > 0)) {
            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();

            bfstr.append(Utilis.getIni(QRep_02.this, "SYS", "IMPORT", 2)).append(";");
            bfstrF.append("UID").append(";");
            bfstr.append(mKind).append(";");
            bfstrF.append("QKIND").append(";");
            bfstr.append(USERN).append(";");
            bfstrF.append("USER").append(";");
            bfstr.append(mDept).append(";");
            bfstrF.append("DEPTNO").append(";");
            bfstr.append(dbStartDay).append(";");
            bfstrF.append("STARTDAY").append(";");
            bfstr.append(dbEndDay).append(";");
            bfstrF.append("ENDDAY").append(";");
            bfstr.append(bufCategory.toString());
            bfstrF.append("SQLADD");
            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");

            myDialog = ProgressDialog.show(QRep_02.this, "資料處理中.....", "請稍候.............", true);
            new Thread() { //創建Thread
                public void run() {
                    try{
                        HttpPost httpRequest = new HttpPost(uriAPI1);
                        Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊" + uriAPI1);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        for (int x = 0; x < fields.length; x++) {
                            params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                        }

                        DefaultHttpClient client = new DefaultHttpClient();
                        try {
                            httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                            //取得HttpResponse
                            HttpResponse httpResponse = client.execute(httpRequest);
                            //若狀態碼為200 ok
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                //取出回應字串
                                String strResult = EntityUtils.toString(httpResponse.getEntity());
                                mHandlerQDR_21.obtainMessage(1, strResult).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            client.getConnectionManager().shutdown();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        myDialog.dismiss();
                    }
                }
            }.start();
        }else{
            SQLiteDatabase db = Utilis.getDB(nContext);
            cursorGroup = db.rawQuery(bufCategory.toString(), null);
            int chked = 0;
            if (cursorGroup != null) {
                if (cursorGroup.getCount() > 0) {
                    cursorGroup.moveToFirst();
                    for (int i = 0; i < cursorGroup.getCount(); i++) {
                        RepData data = new RepData();
                        chked = 0;
                        if (nKind == 30 || nKind == 31 || nKind == 40
                                || nKind == 41 || nKind == 11) {
                            data.iFormdate = cursorGroup.getString(0);
                            data.iGoods = cursorGroup.getString(0) + "/"
                                    + cursorGroup.getString(1);
                            double sumOwl = cursorGroup.getDouble(2)
                                    - (cursorGroup.getDouble(4)
                                    + cursorGroup.getDouble(5)
                                    + cursorGroup.getDouble(6)
                                    + cursorGroup.getDouble(7) + cursorGroup
                                    .getDouble(11));
                            StringBuffer bufDetail = new StringBuffer();
                            if (nKind != 11) {
                                bufDetail
                                        .append(
                                        "select A.USER,B.CUSTNAME,")
                                        .append(
                                                "sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)")
                                        .append(
                                                " from qhead  A join qcust B on A.USER=B.CUSTNO");
                            } else {
                                bufDetail
                                        .append("select A.USER,B.FACTNAME,")
                                        .append(
                                                "sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)")
                                        .append(
                                                " from qhead  A join qfact B on A.USER=B.FACTNO");
                            }
                            bufDetail
                                    .append(
                                    " where  (( (A.FORMDATE >= '" + dbStartDay
                                            + "' and A.FORMDATE <= '" + dbEndDay
                                            + "') and A.ISCONFIRM='Y' and A.ISCHECK='N' ) or  "
                                            + " ( (A.FINEDATE<>'' and A.FINEDATE>='"
                                            + dbStartDay
                                            + "' and A.FINEDATE <= '"
                                            + dbEndDay
                                            + "')  and A.ISCONFIRM='Y' and A.ISCHECK='N' )");
                            if (ORS != 2) {
                                bufDetail
                                        .append(
                                                " or  ( (A.ORDDATE<>'' and A.ORDDATE>='" + dbStartDay + "' and A.ORDDATE <= '"
                                                        + dbEndDay
                                                        + "')  and ((A.ISCONFIRM='Y') or (A.ISCONFIRM='N' and A.ISCHECK='Y' ) ) ))");
                            } else {
                                bufDetail.append(")");
                            }
                            if (nKind == 30 || nKind == 31) {
                                bufDetail.append(" and A.DEPTNO='" + mDept
                                        + "'  and A.USER ='" + cursorGroup.getString(0) + "'");
                            } else {
                                bufDetail.append(
                                        "  and A.USER ='" + cursorGroup.getString(0) + "'"
                                );
                            }
                            bufDetail.append(
                                    " and A.QKIND like '" + mKind.substring(0, 1) + "%'").append(
                                    " group by A.USER");
                            Cursor csd = db.rawQuery(bufDetail.toString(), null);
                            if (csd.getCount() > 0) {
                                csd.moveToFirst();
                                chked = 1;
                                double sumOwl2 = Math.round(csd.getDouble(2)
                                        - (csd.getDouble(4)
                                        + csd.getDouble(5)
                                        + csd.getDouble(6)
                                        + csd.getDouble(7) + csd
                                        .getDouble(11)));
                                if (sumOwl == 0 && sumOwl2 == 0 && !mWho.equalsIgnoreCase("QCustff") && !mWho.equalsIgnoreCase("QFactff")) {
                                    if (sumOwl != 0) {
                                        chked = 1;
                                        TR10 += Math.round(sumOwl);
                                        Profits = Math.round(Profits + sumOwl);
                                        data.iImpo = "前帳:"
                                                + (new BigDecimal(Math.round(sumOwl))).toString();
                                        data.iCompany = "未結:"
                                                + (new BigDecimal(Math.round(sumOwl))).toString();
                                        if (nKind != 11) {
                                            data.iName = "應收:0(0)";
                                        } else {
                                            data.iName = "應付:0(0)";
                                        }
                                        if (nKind != 11) {
                                            if (csd.getInt(9) != 0) {
                                                data.iCountry = "收現: 0 票刷: 0 匯:0 (折)" + csd.getInt(9);
                                            } else {
                                                data.iCountry = "收現: 0 票刷: 0 匯:0";
                                            }
                                            data.iMoney = "未收:0";
                                        } else {
                                            if (csd.getInt(9) != 0) {
                                                data.iCountry = "付現: 0 票刷: 0 匯:0 (折)" + csd.getInt(9);
                                            } else {
                                                data.iCountry = "付現: 0 票刷: 0 匯:0";
                                            }
                                            data.iMoney = "未付:0";
                                        }
                                    }
                                } else {
                                    data.iSort = 1;
                                    TR10 += Math.round(sumOwl
                                            - sumOwl2);
                                    Profits = Math.round(Profits + sumOwl);
                                    data.iImpo = "前帳:"
                                            + (new BigDecimal(Math
                                            .round(sumOwl - sumOwl2)))
                                            .toString();
                                    T10 = Math.round(csd.getDouble(10));
                                    T11 = Math.round(T11
                                            + T10);
                                    TT10 += T10;
                                    M10 = csd.getDouble(3);
                                    TM10 += M10;
                                    T30 = csd.getDouble(4);
                                    TT30 += T30;
                                    M30 = csd.getDouble(5);
                                    TM30 += M30;
                                    S30 = Math.round(csd.getDouble(6));
                                    StkT += S30;
                                    R10 = csd.getDouble(7);
                                    StkM = Math.round(StkM + R10);
                                    MAtm = Math.round(csd.getDouble(11));
                                    TAtm += MAtm;
                                    MTrcash = Math.round(csd.getDouble(12));
                                    TTrcash += MTrcash;
                                    Profit += Math.round(T10 + MTrcash
                                            - (T30 + M30 + S30 + R10 + MAtm));
                                    data.iCompany = "未結:"
                                            + (new BigDecimal(Math.round(sumOwl)))
                                            .toString();
                                    if(nKind ==11) {
                                        data.iName = "應付:"+ (new BigDecimal(Math.round(T10+MTrcash))).toString();
                                        if(csd.getInt(9)!=0) {
                                            data.iCountry = "付現:" + (new BigDecimal(T30 + S30)).toString()+ " 票刷:"+ (new BigDecimal(M30 + R10)).toString() + " 匯:"+ (new BigDecimal(MAtm)).toString()  + "(折)"+(new BigDecimal(csd.getInt(9))).toString();
                                        }else{
                                            data.iCountry = "付現:" + (new BigDecimal(T30 + S30)).toString()+ " 票刷:"+ (new BigDecimal(M30 + R10)).toString() + " 匯:"+ (new BigDecimal(MAtm)).toString();
                                        }
                                        data.iMoney="未付:"+(new BigDecimal(T10+MTrcash-(T30+M30+S30+R10+MAtm))).toString()+
                                                " 代運:"+(new BigDecimal(MTrcash)).toString();
                                    } else {
                                        data.iName = "應收:" + (new BigDecimal(Math.round(T10+MTrcash))).toString();
                                        if (csd.getInt(9) != 0) {
                                            data.iCountry = "收現:" + (new BigDecimal(T30 + S30)).toString() + " 票刷:" + (new BigDecimal(M30 + R10)).toString() + " 匯:" + (new BigDecimal(MAtm)).toString() + "(折)" + csd.getInt(9);
                                        } else {
                                            data.iCountry = "收現:" + (new BigDecimal(T30 + S30)).toString() + " 票刷:" + (new BigDecimal(M30 + R10)).toString() + " 匯:" + (new BigDecimal(MAtm)).toString();
                                        }
                                        data.iMoney = "未收:" + (new BigDecimal(T10 + MTrcash - (T30 + M30 + S30 + R10 + MAtm))).toString() +
                                                " 代運:" + (new BigDecimal(MTrcash)).toString();
                                    }
                                }
                            }
                            if (chked != 0) {
                                mAdapter.mList.add(data);
                            }
                            csd.close();
                        } else if (nKind == 10) {
                            TT10 = Math.round(TT10
                                    + cursorGroup.getDouble(6));
                            TT30 = Math.round(TT30
                                    + cursorGroup.getDouble(4));
                            StkT = StkT + Math.round(cursorGroup.getDouble(5));
                            data.iFormdate = cursorGroup.getString(0);
                            data.iGoods = cursorGroup.getString(0) + "/"
                                    + cursorGroup.getString(1);
                            data.iSort = 1;
                            data.iImpo = "自:" + cursorGroup.getString(2);
                            data.iCompany = "應付:"
                                    + (new BigDecimal(Math
                                    .round(cursorGroup.getDouble(6))))
                                    .toString();
                            data.iMoney = "至:" + cursorGroup.getString(3);
                            data.iCountry = "款數:" + cursorGroup.getString(4);
                            data.iName = "件數:" + cursorGroup.getString(5);
                            mAdapter.mList.add(data);
                        } else {
                            StringBuffer bufDetail = new StringBuffer();
                            bufDetail
                                    .append(
                                    "SELECT  qitems.DEPTNO, qcust.CUSTNAME,min(qitems.FORMDATE) as MINDATE,max(qitems.FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT20) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY ")
                                    .append(
                                            " FROM qitems left join qcust on qitems.DEPTNO=qcust.CUSTNO")
                                    .append(
                                            " where qitems.FORMDATE>='" + dbStartDay
                                                    + "' ").append(
                                            "and qitems.FORMDATE<='" + dbEndDay + "'");
                            bufDetail
                                    .append(" and qitems.QKIND ='21'");
                            bufDetail
                                    .append(" and qitems.DEPTNO ='"
                                            + cursorGroup.getString(0) + "'");
                            bufDetail
                                    .append(" group by qitems.DEPTNO order by qitems.DEPTNO ");
                            Cursor csd = db
                                    .rawQuery(bufDetail.toString(), null);
                            if (csd.getCount() > 0) {
                                csd.moveToFirst();
                                TT10 = Math.round(TT10
                                        + cursorGroup.getDouble(6)
                                        - csd.getDouble(6));
                                TT30 = Math.round(TT30
                                        + cursorGroup.getDouble(4));
                                StkT = StkT
                                        + Math.round(cursorGroup.getDouble(5)
                                        - csd.getDouble(5));
                                data.iFormdate = cursorGroup.getString(0);
                                data.iGoods = cursorGroup.getString(0) + "/"
                                        + cursorGroup.getString(1);
                                data.iSort = 1;
                                data.iImpo = "自:" + cursorGroup.getString(2);
                                data.iCompany = "應付:"
                                        + (new BigDecimal(Math.round(cursorGroup
                                        .getDouble(6)
                                        - csd.getDouble(6)))).toString();
                                data.iMoney = "至:" + cursorGroup.getString(3);
                                data.iCountry = "款數:" + cursorGroup.getInt(4);
                                data.iName = "件數:"
                                        + (cursorGroup.getDouble(5) - csd
                                        .getDouble(5));
                                mAdapter.mList.add(data);
                            } else {
                                TT10 = Math.round(TT10
                                        + cursorGroup.getDouble(6));
                                TT30 += cursorGroup.getDouble(4);
                                StkT += Math.round(cursorGroup.getDouble(5));
                                data.iFormdate = cursorGroup.getString(0);
                                data.iGoods = cursorGroup.getString(0) + "/"
                                        + cursorGroup.getString(1);
                                data.iSort = 1;
                                data.iImpo = "自:" + cursorGroup.getString(2);
                                data.iCompany = "應付:"
                                        + (new BigDecimal(Math
                                        .round(cursorGroup.getDouble(6))))
                                        .toString();
                                data.iMoney = "至:" + cursorGroup.getString(3);
                                data.iCountry = "款數:" + cursorGroup.getString(4);
                                data.iName = "件數:" + cursorGroup.getString(5);
                                mAdapter.mList.add(data);
                            }
                            csd.close();
                        }
                        cursorGroup.moveToNext();
                    }
                }
                cursorGroup.close();
                showTitleA();
            }
            db.close();
            db = null;
        }
    }

/*
 * Report screen that keeps running totals in fields and writes them into labels; showTitleA picks
 * label wording by nKind and hides the margin unless the DEPT setting is zero. The totals must be
 * set before showTitleA runs.
 */
    /*
     * Fills the on-screen total labels from the running totals.
     */
    private void showTitleA() {
        // When nKind is 10, text_t30 shows only TT30 and leaves TTrcash out.
        if (nKind != 10) {
            ((TextView) findViewById(R.id.text_tot)).setText("$:" + new BigDecimal(StkT));
            ((TextView) findViewById(R.id.text_t10)).setText("$:" + new BigDecimal(TT10));
            ((TextView) findViewById(R.id.text_t30)).setText("$:" + new BigDecimal(TT30) + " 墊:" + new BigDecimal(TTrcash));
        } else {
            ((TextView) findViewById(R.id.text_t10)).setText("應付:" + new BigDecimal(TT10));
            ((TextView) findViewById(R.id.text_tot)).setText("款:" + new BigDecimal(StkT));
            ((TextView) findViewById(R.id.text_t30)).setText("件:" + new BigDecimal(TT30));
        }
        ((TextView) findViewById(R.id.text_mtot)).setText("票刷:" + new BigDecimal(StkM));

        ((TextView) findViewById(R.id.text_r10)).setText("$:" + new BigDecimal(TR10));
        // Example: with TT10 at 500 and TM10 at 320, this shows "(180)".
        if (PSWD == 0) {
            ((TextView) findViewById(R.id.text_m10)).setText("(" + new BigDecimal(TT10 - TM10) + ")");
        } else {
            ((TextView) findViewById(R.id.text_m10)).setText("()");
        }
        ((TextView) findViewById(R.id.text_m30)).setText("票刷:" + new BigDecimal(TM30) + " 匯:" + new BigDecimal(TAtm));

        ((TextView) findViewById(R.id.text_r30)).setText("$:" + new BigDecimal(Profit));
        ((TextView) findViewById(R.id.text_rp0)).setText("$:" + new BigDecimal(Profits));
    }
		
/*
 * Runs a statement-report screen that moves through a date window, rebuilds grouped data for it
 * and prints a ledger statement to a label printer. MainClick handles every button. The date
 * buttons move mStartDay and mEndDay by the step that mMode selects, then call setCondition,
 * getGroupData and notifyDataSetChanged in that order. The print button walks mAdapter's rows,
 * building one coordinate-tagged "AZ" command line per text item in a StringBuffer, and splits the
 * output into parts when the page grows tall. Floor records how deep the list view is, so the exit
 * button steps back one level before finishing the activity.
 */
	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_02.this);
			switch (id) {
				case R.id.btn_exit:					
					// At the top level, exit returns RESULT_CANCELED with a null user, mode 100
					// and a one-day range so the caller can reset to its default view.
					if (Floor == 0) {
						Intent intentS = new Intent();
						
						USERN = null;
						intentS.putExtra("REP_02USER", USERN);
						intentS.putExtra("REP_02MODE", 100);
						
						  mStartDay = DateUtil.getCurrentDate();
						  int mDefaultCtime = 5;
						  // Characters 8 and 9 of the system time are read as the hour. For
						  // example, an hour of 03 is at most 5, so the day before today is used.
						  int Ttime=Utilis.toInt(DateUtil.getSystemTime().substring(8, 10));
						  if (Ttime<=mDefaultCtime){//0~5 --> yesterday data
							  mStartDay=DateUtil.addDate(mStartDay, -1);
						  }
						
						mEndDay = mStartDay;
						intentS.putExtra("REP_02SDAY", mStartDay);
						intentS.putExtra("REP_02EDAY", mEndDay);	
						QRep_02.this.setResult(RESULT_CANCELED, intentS);
						QRep_02.this.finish();

					} else if (Floor == 1) {
						// Going back to level 0 re-shows every summary button and total and hides
						// the detail list.
						Floor = 0;
						((Button) QRep_02.this.findViewById(R.id.btn_btn0))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_btn1))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_btn2))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_btn3))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_btn4))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_prev_date))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_next_date))
						    	.setVisibility(View.VISIBLE);

						((TextView) QRep_02.this.findViewById(R.id.text_t10t))
						    	.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_m10))
						    	.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_r10t))
						    	.setVisibility(View.VISIBLE);
						
						((TextView) QRep_02.this.findViewById(R.id.text_t30t))
								.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_m30))
								.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_r30t))
						    	.setVisibility(View.VISIBLE);

						((TextView) QRep_02.this.findViewById(R.id.text_tott))
						    	.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_tot))
				            	.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_mtot))
				            	.setVisibility(View.VISIBLE);
						
						((TextView) QRep_02.this.findViewById(R.id.text_rp0t))
				            	.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_rp0))
				            	.setVisibility(View.VISIBLE);
						
						((ListView) QRep_02.this.findViewById(R.id.list_item))
								.setVisibility(View.VISIBLE);
						((ListView) QRep_02.this.findViewById(R.id.list_item1))
								.setVisibility(View.GONE); // detail						
						
						mTextDuration.setText(" " + mStartDay + "~"
								+ mEndDay);
						// Refreshes the header for the restored summary level.
						showTitleA();

					} else if (Floor == 2) {
						((ListView) QRep_02.this.findViewById(R.id.list_item1))
								.setVisibility(View.VISIBLE); // Abstract list
						((ListView) QRep_02.this.findViewById(R.id.list_item2))
								.setVisibility(View.GONE); // bill list
						// Level 2 steps back only to level 1; the buttons stay hidden until exit
						// is pressed again.
						Floor = 1;
					}
					break;
				case R.id.btn_prev_date:
					switch (mMode) {
						case 101:
							mStartDay = DateUtil.addDate(mStartDay, -1);
							mEndDay = mStartDay;
							break;
						case 102:
							mStartDay = DateUtil.addDate(mStartDay, -7);
							mEndDay = DateUtil.addDate(mEndDay, -7);
							break;
						case 103:
								// The end is recomputed from the new start rather than shifted by
								// itself, so the window is always one month long.
								mStartDay = DateUtil.addMonth(mStartDay, -1,true);
								
								mEndDay = DateUtil.addMonth(mStartDay, 1);
								break;
					}
					// The condition is set before the data is reloaded, and the adapter is told
					// afterwards so the list redraws from the new rows.
					setCondition();
					getGroupData(QRep_02.this, mStartDay, mEndDay,null,null);
					mAdapter.notifyDataSetChanged();
					break;
				case R.id.btn_next_date:
					switch (mMode) {
						case 101:
							mStartDay = DateUtil.addDate(mStartDay, 1);
							mEndDay = mStartDay;
							break;
						case 102:
							mStartDay = DateUtil.addDate(mStartDay, 7);
							mEndDay = DateUtil.addDate(mEndDay, 7);
							break;

						case 103:
							// Mirrors the backward month step: the start moves first and the end
							// is derived from it.
							mStartDay = DateUtil.addMonth(mStartDay, 1,true);
							mEndDay = DateUtil.addMonth(mStartDay, 1);
								break;						
					}
					setCondition();
					getGroupData(QRep_02.this, mStartDay, mEndDay,null,null);
					mAdapter.notifyDataSetChanged();
					break;				
				case R.id.btn_btn0:
					// Each mode button only records the step size; chkMode applies the mode.
					mMode = 101;

					chkMode();
					break;
				case R.id.btn_btn1:
					mMode = 102;
					chkMode();
					break;
				case R.id.btn_btn2:
					mMode = 103;
					chkMode();					
					break;	
				case R.id.btn_btn3:
					mMode = 104;
					chkMode();					
					break;				
				case R.id.btn_btn4: // print the statement
					// This local buffer shadows the field of the same name, so printing never
					// touches the field.
					StringBuffer sPrintB = new StringBuffer();
					sepa="\r\n";
						sPrintB = PosUtilis.getPrintKind(QRep_02.this,1);

						// Every page starts at the top; each line adds its height (50 for
						// headings, 35 or 25 for rows) before its command is appended.
						Loca=0;
						
							Loca += 2;
							sPrintB.append("AZ,10,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
							Loca += 50;
							sPrintB.append("AZ,50,"+Loca+",2,2,0,0,"+menu_E[nKind/10-1]+"總帳對帳單"+sepa);
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,期間: 自"+mStartDay+"~"+mEndDay+sepa);	
						// nKind 10 prints no totals block; nKind 11 uses payable labels; every
						// other kind uses receivable labels.
						if (nKind!=10&&nKind!=11){
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總前帳:$"+ new BigDecimal(TR10).toString()+sepa);
							// The receivable figure is TT10 plus TTrcash, followed by T11 in
							// parentheses.
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總應收:$"+ new BigDecimal(TT10+TTrcash).toString()+"("+new BigDecimal(T11).toString()+")'"+sepa);
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總入金:$"+ new BigDecimal(TT30).toString()+sepa);
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總票刷:"+ new BigDecimal(TM30).toString()+sepa);
				
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總匯款:"+ new BigDecimal(TAtm).toString()+sepa);
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總代運:"+ new BigDecimal(TTrcash).toString()+sepa);

							Loca=Loca+50;
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總未收:$"+ new BigDecimal(Profits).toString()+sepa);

						}else if (nKind==11){
							
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總前帳:$"+ new BigDecimal(TR10).toString()+sepa);
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總應付:$"+ new BigDecimal(TT10+TTrcash).toString()+"("+new BigDecimal(T11).toString()+")'"+sepa);
							
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總入金:$"+ new BigDecimal(TT30).toString()+sepa);
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總票刷:"+ new BigDecimal(TM30).toString()+sepa);
							
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總匯款:"+ new BigDecimal(TAtm).toString()+sepa);
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總代運:"+ new BigDecimal(TTrcash).toString()+sepa);
							
							Loca=Loca+50;
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總未付:$"+ new BigDecimal(Profits).toString()+sepa);
							
						}
						Loca=Loca+35;
						sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);

						// One database handle serves the MOBIL lookups for all rows and is closed
						// after the loop.
						SQLiteDatabase db = Utilis.getDB(QRep_02.this);		
						
						for (int ij = 0; ij < mAdapter.getCount(); ij++) {
							RepData datas = (RepData) mAdapter.getItem(ij);
					        Cursor cs=null;				        
							
							// For any nKind other than 10, only rows with iSort above zero are
							// printed; nKind 10 prints every row.
							if (nKind!=10){
								if (datas.iSort > 0) {
									if (nKind!=11){
										// The TR argument is nKind/10 followed by "0". For
										// example, nKind 20 gives "20" and nKind 11 gives "10".
										cs = db
										.rawQuery("select MOBIL from qcust where CUSTNO=? and TR=?",
												new String[] { String.valueOf(datas.iFormdate), nKind/10 + "0" });	
										 // When a MOBIL value is found it is shown in parentheses
										 // after the name; otherwise the name alone is printed.
										 if(cs.getCount()>0){
											cs.moveToFirst();
											Loca += 35;
											sPrintB.append("AZ,10,"+Loca+",1,1,0,0,寶號:"+datas.iGoods +"("+ cs.getString(0)+")"+sepa);
										 }else{										
											Loca += 35;
											sPrintB.append("AZ,10,"+Loca+",1,1,0,0,寶號:"+datas.iGoods+sepa);
										 }
										}else{
											Loca += 35;
											sPrintB.append("AZ,10,"+Loca+",1,1,0,0,寶號:"+datas.iGoods+sepa);
										}
										
									// The cursor is null when nKind is 11 because no lookup ran,
									// so it is checked before closing.
									if (cs != null) {
										cs.close();
									}
									Loca += 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iImpo+sepa);
									sPrintB.append("AZ,232,"+Loca+",1,1,0,0,"+datas.iName+sepa);
									
									Loca += 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iCountry+sepa);
									
									Loca += 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iMoney+sepa);
									
									sPrintB.append("AZ,290,"+Loca+",1,1,0,0,"+datas.iCompany+sepa);
									
								}
							}else{
								
									// Supplier rows look up MOBIL in qfact by FACTNO using the
									// same TR rule, which gives "10" for nKind 10.
									cs = db
									.rawQuery("select MOBIL from qfact where FACTNO=? and TR=?",
											new String[] { String.valueOf(datas.iFormdate), nKind/10 + "0" });	
									
									if(cs.getCount()>0){
										cs.moveToFirst();
										Loca = Loca + 35;
										sPrintB.append("AZ,10,"+Loca+",1,1,0,0,廠商:"+ datas.iGoods+"("+cs.getString(0)+")"+sepa);	
									 }else{											
										Loca = Loca + 35;
										sPrintB.append("AZ,10,"+Loca+",1,1,0,0,廠商:"+ datas.iGoods+sepa);    
									 }
									// This cursor always comes from rawQuery, so it is closed
									// without a null check.
									cs.close();
									Loca = Loca + 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iImpo+sepa);
									sPrintB.append("AZ,232,"+Loca+",1,1,0,0,"+datas.iMoney+sepa);
									
									Loca = Loca + 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iCountry+sepa);
									
									sPrintB.append("AZ,150,"+Loca+",1,1,0,0,"+datas.iName+sepa);	
									
									sPrintB.append("AZ,290,"+Loca+",1,1,0,0,"+datas.iCompany+sepa);
							}	
							// print what is buffered so far once the page gets long, then start a new buffer
							if (Loca>2400) {
									// A partial print is sent once Loca passes 2400. The 3000 ms
									// pause comes before a fresh printer header, and Loca resets
									// to 0 so the next part starts at the top.
									PosUtilis.startPartPrint(QRep_02.this, sPrintB, Loca);
											sPrintB.delete(0, sPrintB.toString().length());									   
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_02.this,1);
											Loca=0;
							}								
						}
						// The lookup handle is closed after the last row, before the footer lines
						// are added.
						db.close();							
						Loca = Loca + 25;
						sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
						if (sPrintB.toString().length()>0){
							// The footer gives a blank gap of 65, two lines of note text and the
							// print time.
							Loca = Loca + 65;
							
							sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+"[管制單]:這是一份內部結算明細清冊，"+sepa);
							Loca = Loca + 30;
							sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"並由相關人員檢視後,進行催帳事宜。"+sepa);
							Loca = Loca + 30;
							sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"印製:"+DateUtil.getCurrentTime()+sepa);
							// The final Loca, with 150 added, is passed to startPrint together
							// with the buffer.
							Loca = Loca + 150;
							PosUtilis.startPrint(QRep_02.this, sPrintB, Loca);
						}
			}
		}
	}

/*
 * Builds per-period statement reports for the signed-in user from the local SQLite tables qhead
 * and qitems, and turns them into printer command text or semicolon-delimited rows. chkMode picks
 * a daily, weekly, monthly or custom date range from mMode, refreshes the grouped list and
 * relabels the navigation buttons. makeSQLstr then reads the selected grouped row, sets USERN from
 * it and builds the header query for that range. For each header form, ListDetailPrintLocal or
 * ListDetailPrintLocalA4 groups its item lines. The former appends to the shared sPrintB, so
 * ListPrintTitle must run first, because it resets that buffer and leaves Loca below the heading.
 * nKind picks both the report title through menu_E and the filters in every query.
 */
	/**
	 * Inflates the two-picker range dialog and presets it to the whole current month, keeping the
	 * mYear/mMonth/mDay fields in step with every picker change.
	 */
	private View makeDateDialog() {
		View view = LayoutInflater.from(QRep_02.this).inflate(
				R.layout.search_date, null, false);
		Calendar c = Calendar.getInstance();
		// Field 5 is Calendar.DAY_OF_MONTH, so the calendar moves to the first of the current
		// month.
		c.set(5, 1); // 1號
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DAY_OF_MONTH);
		// Going forward one month and back one day gives the month's last day, e.g. March 1
		// becomes April 1 and then March 31, which also handles 28-, 30- and 31-day months.
		c.add(Calendar.MONTH, +1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;
			}
		});
		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
			@Override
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
	 * Sets mStartDay and mEndDay for the current mMode, relabels the previous and next buttons,
	 * reloads the grouped data and notifies mAdapter; an mMode not in 101..104 leaves the range as
	 * it was.
	 */
	private void chkMode() {
		switch (mMode) {
		case 101: // 每日
			mStartDay = DateUtil.getCurrentDate();
			mEndDay = mStartDay;
			// 更換按紐
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
			setTitle(getString(R.string.app_name) + menu_E[nKind / 10 - 1]
					+ ":[每日結算]");
			getGroupData(QRep_02.this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
		case 102: // 每週
			String day = Utilis.getWeekDate();
			String[] days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			// 更換按紐
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
			setTitle(getString(R.string.app_name) + menu_E[nKind / 10 - 1]
					+ ":[每週結算]");
			getGroupData(QRep_02.this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
		case 103: // 每月
			day = Utilis.getMonthDate();
			days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			// 更換按紐
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
			setTitle(getString(R.string.app_name) + menu_E[nKind / 10 - 1]
					+ ":[每月結算]");
			getGroupData(QRep_02.this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
		// The dialog is asynchronous, so setCondition below runs with the old range before the
		// user presses OK; the range, title and buttons change only inside the OK listener.
		case 104: // 範圍
			new AlertDialog.Builder(QRep_02.this)
					.setTitle(
							menu_E[nKind / 10 - 1] + "對帳單 (起始、結束日期)")
					.setView(makeDateDialog())
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked cancel */}
							})
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/*
									 * User clicked OK so apply the chosen range
									 */
									String startDay, endDay;
									// Dates are built as year/MM/dd using formatDate for month and
									// day; makeSQLstr later turns the slashes into dashes.
									startDay = mYear1
											+ "/"
											+ Utilis.formatDate(mMonth1)
											+ "/"
											+ Utilis.formatDate(mDay1);
									endDay = mYear2 + "/"
											+ Utilis.formatDate(mMonth2) + "/"
											+ Utilis.formatDate(mDay2);
									mStartDay = startDay;
									mEndDay = endDay;
									mTextDuration.setText(mStartDay + "~"
											+ mEndDay);
									// Unlike the other modes, this title does not include the
									// menu_E kind.
									setTitle(getString(R.string.app_name)
											+ ":[日期範圍]");
									((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
									((Button) findViewById(R.id.btn_next_date)).setText("自訂");
									((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
									((Button) findViewById(R.id.btn_prev_date)).setText("範圍");
									getGroupData(QRep_02.this, mStartDay,
											mEndDay, null, null);
									mAdapter.notifyDataSetChanged();
								}
							}).show();
			break;
		default:
			break;
		}
		setCondition();
	}

	/**
	 * Starts a fresh print job in sPrintB with the company, report kind, period and the selected
	 * row's details. Rows are spaced by advancing Loca before each line: 2, 52, 102, 152, 187,
	 * 237, 287, 337, ending at 362.
	 */
	private void ListPrintTitle(RepData datas) {
		sPrintB.delete(0, sPrintB.toString().length());
		// 開始編輯列印資料
		sPrintB = PosUtilis.getPrintKind(QRep_02.this, 1);
		Loca = 0;
		Loca += 2;
		sPrintB.append("AZ,30,")
				.append(Loca)
				.append(",2,2,0,0,")
				.append(compStr[0])
				.append(sepa);
		// 各類報表名稱
		Loca += 50;
		sPrintB.append("AZ,40,").append(Loca).append(",2,2,0,0,<<")
				.append(menu_E[nKind / 10 - 1]).append("對帳單>>").append(sepa);
		Loca += 50;
		sPrintB.append("AZ,30,").append(Loca).append(",1,2,0,0,期間: ")
				.append(mStartDay).append(" ~ ").append(mEndDay).append(sepa);
		Loca += 50;
		sPrintB.append("AZ,30,").append(Loca).append(",1,2,0,0,寶號: ")
				.append(datas.iGoods).append(sepa);
		Loca += 35;
		sPrintB.append("AZ,10,")
				.append(Loca)
				.append(",1,2,0,0,======================================")
				.append(sepa);
		Loca += 50;
		// iImpo and iName share this Loca, side by side at the two horizontal offsets.
		sPrintB.append("AZ,30,").append(Loca).append(",1,2,0,0,")
				.append(datas.iImpo).append(sepa);
		sPrintB.append("AZ,232,").append(Loca).append(",1,2,0,0,")
				.append(datas.iName).append(sepa);
		Loca += 50;
		sPrintB.append("AZ,30,").append(Loca).append(",1,2,0,0,")
				.append(datas.iCountry).append(sepa);
		Loca += 50;
		sPrintB.append("AZ,232,").append(Loca).append(",1,2,0,0,")
				.append(datas.iCompany).append(sepa);
		Loca += 25;
	}

	/**
	 * Appends one form's grouped items to sPrintB, two print lines per item, reusing mBuf as
	 * scratch space for the SQL text. Column order is code, name, summed quantity, highest unit
	 * price, summed subtotal, largest PS and USER.
	 */
	private void ListDetailPrintLocal(SQLiteDatabase db, StringBuffer mBuf,
			RepData datas, Cursor cs) {
		mBuf.delete(0, mBuf.toString().length());
		Cursor csi = null;
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");
		} else { // 貨號取廠編
			mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");
		}
		mBuf.append(" from qitems where FORMNO=?");
		// Adding this placeholder must match itemArgs, which supplies a second argument only when
		// nKind is 10.
		if (nKind == 10) {
			// 讓廠商只看 QITEMS.supply=USERN(登入者)的商品
			mBuf.append(" and SUPPLY=?");
		}
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append(" group by GOODSNO,GOODSNAME");
		} else { // 貨號取廠編
			mBuf.append(" group by SOURCENO,GOODSNAME");
		}
		mBuf.append(" order by CREATEDATETIME");
		// Column 0 of the header cursor is the form number.
		csi = db.rawQuery(mBuf.toString(), itemArgs(cs.getString(0)));
		if (csi.getCount() > 0) {
			// A single 8-step gap before the first item, only when the form has items.
			Loca += 8;
			while (csi.moveToNext()) {
				sPrintB.append("AZ,20,").append(Loca).append(",1,1,0,0,")
						.append(csi.getString(0)).append("-")
						.append(csi.getString(1)).append(sepa);
				Loca += 25;
				// For kinds 20 and 21, items whose USER differs from USERN print as transfers with
				// the user's name and negated figures, e.g. 3 units totalling 450 print as "-3X"
				// and "=-450".
				if ((nKind == 20 || nKind == 21)
						&& !csi.getString(6).equalsIgnoreCase(USERN)) {
					sPrintB.append("AZ,30,").append(Loca).append(",1,1,0,0,")
							.append("(轉").append(csi.getString(6)).append(")")
							.append(csi.getInt(2) * (-1)).append("X")
							.append(sepa);
					sPrintB.append("AZ,130,").append(Loca)
							.append(",1,1,0,0,");
					sPrintB.append(Math.round(csi.getDouble(3))).append(sepa);
					sPrintB.append("AZ,230,").append(Loca)
							.append(",1,1,0,0,=");
					sPrintB.append(
							new BigDecimal(Math.round(csi.getDouble(4) * -1.0))
									.toString()).append(sepa);
				} else {
					sPrintB.append("AZ,30,").append(Loca).append(",1,1,0,0,")
							.append(csi.getString(2)).append("件 X")
							.append(sepa);
					sPrintB.append("AZ,130,").append(Loca).append(",1,1,0,0,")
							.append(Math.round(csi.getDouble(3))).append(sepa);
					sPrintB.append("AZ,230,").append(Loca).append(",1,1,0,0,=")
							.append(new BigDecimal(Math.round(csi.getDouble(4)))
									.toString()).append(sepa);
				}
				// PS is printed at the same offset in both branches, on the quantity line; Loca
				// then advances again, so each item takes 50 in total.
				sPrintB.append("AZ,330,").append(Loca)
						.append(",1,1,0,0,").append(csi.getString(5))
						.append(sepa);
				Loca += 25;
			}
		}
		csi.close();
	}

	/**
	 * Same grouped query as ListDetailPrintLocal, returned as text instead of print commands: six
	 * ';'-terminated fields per item followed by "SSSS\r\n", e.g.
	 * "A1;Shirt;3;150;450;note;SSSS\r\n". A form with no items gives "".
	 */
	private String ListDetailPrintLocalA4(SQLiteDatabase db, RepData datas,
			Cursor cs) {
		StringBuffer returnStr = new StringBuffer();
		StringBuffer mBuf = new StringBuffer();
		Cursor csi = null;
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");
		} else { // 貨號取廠編
			mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");
		}
		mBuf.append(" from qitems where FORMNO=?");
		if (nKind == 10) {
			// 讓廠商只看 QITEMS.supply=USERN(登入者)的商品
			mBuf.append(" and SUPPLY=?");
		}
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append(" group by GOODSNO,GOODSNAME");
		} else { // 貨號取廠編
			mBuf.append(" group by SOURCENO,GOODSNAME");
		}
		mBuf.append(" order by CREATEDATETIME");
		csi = db.rawQuery(mBuf.toString(), itemArgs(cs.getString(0)));
		if (csi.getCount() > 0) {
			while (csi.moveToNext()) {
				if ((nKind == 20 || nKind == 21)
						&& !csi.getString(6).equalsIgnoreCase(USERN)) {
					returnStr.append(csi.getString(0) + ";");
					returnStr.append(csi.getString(1) + ";");
					returnStr.append("(轉").append(csi.getString(6)).append(")")
							.append(csi.getInt(2) * (-1)).append(";");
					returnStr.append(Math.round(csi.getDouble(3))).append(";");
					returnStr.append(new BigDecimal(Math.round(csi.getDouble(4)
							* -1.0)).toString() + ";");
					returnStr.append(csi.getString(5)).append(";");
				} else {
					returnStr.append(csi.getString(0) + ";");
					returnStr.append(csi.getString(1) + ";");
					// Here the quantity is read as a double and rounded, while the transfer branch
					// reads it with getInt and negates it.
					returnStr.append(Math.round(csi.getDouble(2))).append(";");
					returnStr.append(Math.round(csi.getDouble(3))).append(";");
					returnStr.append(new BigDecimal(Math.round(csi.getDouble(4)))
							.toString() + ";");
					returnStr.append(csi.getString(5)).append(";");
				}
				returnStr.append("SSSS\r\n");
			}
		}
		csi.close();
		return returnStr.toString();
	}

	/**
	 * Clears mAdapter1's list and returns the qhead (or, for nKind 10, qitems) query for the
	 * selected mAdapter row. When mAdapter is empty, it returns "" and neither USERN nor the dates
	 * change.
	 */
	private String makeSQLstr(RepData datas, StringBuffer mBuf) {
		// The passed buffer is replaced by a new one, so the caller's buffer is left untouched;
		// only the returned string carries the query.
		mBuf = new StringBuffer();
		if (mAdapter1.mList != null) {
			mAdapter1.mList.clear();
		}
		// 從此控制 表單資料連結
		if (mAdapter.getCount() > 0) {
			datas = (RepData) mAdapter.getItem(locations);
			USERN = datas.iFormdate;
			// mStartDay and mEndDay are rewritten in place, so after this call they stay in dash
			// form for every later query and print heading.
			if (mStartDay != null && mStartDay.length() > 0) {
				mStartDay = mStartDay.replace("/", "-");
			}
			if (mEndDay != null && mEndDay.length() > 0) {
				mEndDay = mEndDay.replace("/", "-");
			}
			// A form matches when it is confirmed and unchecked with FORMDATE or FINEDATE in
			// range, or, unless ORS is 2, when ORDDATE is in range and it is confirmed or checked.
			if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41
					|| nKind == 11) {
				mBuf.append(
						"select FORMNO,FORMDATE,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ASUM,DISMONEY,ATM,TRCASH");
				mBuf.append(" from qhead where ");
				mBuf.append("((( FORMDATE >= '").append(mStartDay)
						.append("' and FORMDATE <= '").append(mEndDay)
						.append("') and ISCONFIRM='Y' and ISCHECK='N' )")
						.append(" or ( (FINEDATE<>'' and FINEDATE>='")
						.append(mStartDay).append("' and FINEDATE <= '")
						.append(mEndDay)
						.append("') and ISCONFIRM='Y' and ISCHECK='N' )");
				// Both branches close the outermost parenthesis opened by the FORMDATE clause, so
				// the date conditions stay grouped apart from the QKIND and USER filters that
				// follow.
				if (ORS != 2) {
					mBuf.append(" or ( (ORDDATE<>'' and ORDDATE>='")
							.append(mStartDay).append("' and ORDDATE <= '")
							.append(mEndDay)
							.append("')  and ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y' ) )))");
				} else {
					mBuf.append(")");
				}
				// Kinds 30 and 31 are further limited to the department in mDept.
				if (nKind == 30 || nKind == 31) {
					mBuf.append(" and DEPTNO='").append(sqlText(mDept))
							.append("'  and QKIND like '")
							.append(mKind.substring(0, 1)).append("%'");
				} else {
					mBuf.append("  and QKIND like '")
							.append(mKind.substring(0, 1)).append("%'");
				}
				mBuf.append(" and USER ='").append(sqlText(USERN)).append("'");
				mBuf.append(" order by FORMDATE,FORMNO");
			} else if (nKind == 10) {
				// 讓廠商只看 QITEMS.supply=USERN(登入者)的表單
				{
					// Vendor kind: totals are taken per form straight from qitems for items whose
					// SUPPLY equals USERN, always summing UNIT10 whatever mKind is.
					mBuf.append(
							"select FORMNO,FORMDATE,sum(SUBPRICE),sum(UNIT10),count(GOODSNO)");
					mBuf.append(" from qitems where ");
					mBuf.append("( FORMDATE >= '").append(mStartDay)
							.append("' and FORMDATE <= '").append(mEndDay)
							.append("')");
					mBuf.append(" and ISCONFIRM='Y' ");
					mBuf.append(" and QKIND like '").append(mKind.substring(0, 1))
							.append("%'");
					mBuf.append(" and SUPPLY ='").append(sqlText(USERN)).append("'");
					mBuf.append(" group by FORMDATE,FORMNO");
				}
			} else {
				// Remaining kinds also return USER and DEPTNO, and a form matches when USERN
				// equals either of them.
				mBuf.append(
						"select FORMNO,FORMDATE,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ASUM,DISMONEY,ATM,TRCASH,USER,DEPTNO")
						.append(" from qhead where ");
				mBuf.append("(( (FORMDATE >= '").append(mStartDay)
						.append("' and FORMDATE <= '").append(mEndDay)
						.append("') and ISCONFIRM='Y' and ISCHECK='N'  )")
						.append(" or ( (FINEDATE<>'' and FINEDATE>='")
						.append(mStartDay).append("' and FINEDATE <= '")
						.append(mEndDay)
						.append("') and ISCONFIRM='Y' and ISCHECK='N' )");
				if (ORS != 2)
					mBuf.append(" or ( (ORDDATE<>'' and ORDDATE>='")
							.append(mStartDay).append("' and ORDDATE <= '")
							.append(mEndDay)
							.append("')  and ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y' ) )))");
				else
					mBuf.append(")");
				mBuf.append(" and QKIND like '").append(mKind.substring(0, 1))
						.append("%'");
				mBuf.append(" and (USER ='").append(sqlText(USERN)).append("'")
						.append(" or DEPTNO ='").append(sqlText(USERN)).append("')");
				mBuf.append(" order by FORMDATE,FORMNO");
			}
		}
		return mBuf.toString();
	}

	/**
	 * Returns the grouped item query without USER, without the SUPPLY filter and without bound
	 * parameters; the form number is left as the literal token '%AFORMNO' inside quotes.
	 */
	private String makeSQLstr2() {
		StringBuffer mBuf = new StringBuffer();
		Cursor csi = null;
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS)");
		} else { // 貨號取廠編
			mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS)");
		}
		mBuf.append(" from qitems where FORMNO='%AFORMNO'");
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append(" group by GOODSNO,GOODSNAME");
		} else { // 貨號取廠編
			mBuf.append(" group by SOURCENO,GOODSNAME");
		}
		mBuf.append(" order by CREATEDATETIME");
		return mBuf.toString();
	}

	/**
	 * Returns bind values matching the placeholders of the detail queries: the form number, plus
	 * USERN when nKind is 10. A null value becomes the text "null" through String.valueOf.
	 */
	private String[] itemArgs(String formNo) {
		if (nKind == 10) {
			return new String[] { String.valueOf(formNo), String.valueOf(USERN) };
		}
		return new String[] { String.valueOf(formNo) };
	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. a'b
	 * becomes a''b; null stays null, which StringBuffer.append writes as "null".
	 */
	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	private void ListPrint() {
		RepData datas = (RepData) mAdapter.getItem(locations);
		mBuf = new StringBuffer();
		mBuf.append(makeSQLstr(datas, mBuf));
		StringBuffer mBuf2 = new StringBuffer();
		mBuf2.append(makeSQLstr2());

		// clouds go
		if (Utilis.haveInternet(this)
				&& Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) == 1 && mCloud > 0) {
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();

			this.ListPrintTitle(datas);

			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(mKind).append(";");
			bfstrF.append("QKIND").append(";");
			bfstr.append(this.USERN).append(";");
			bfstrF.append("USER").append(";");
			bfstr.append(mDept).append(";");
			bfstrF.append("DEPTNO").append(";");
			bfstr.append(mStartDay).append(";");
			bfstrF.append("STARTDAY").append(";");
			bfstr.append(mEndDay).append(";");
			bfstrF.append("ENDDAY").append(";");
			bfstr.append(mBuf2).append(";");
			bfstrF.append("SQLSECOND").append(";");
			bfstr.append(mBuf.toString());
			bfstrF.append("SQLADD");
			
			final String[] fields = bfstr.toString().split(";");
			final String[] fieldFs = bfstrF.toString().split(";");

			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............",
					true);
			new Thread() {
				public void run() {
					try {
						HttpPost httpRequest = new HttpPost(uriAPIP);
						Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPIP);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						for (int x = 0; x < fields.length; x++) {
							params.add(new BasicNameValuePair(fieldFs[x],
									fields[x]));
						}

						DefaultHttpClient client = new DefaultHttpClient();
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(
									params, "UTF-8"));
							HttpResponse httpResponse = client
									.execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils
										.toString(httpResponse.getEntity());
								mHandlerQDR_2P.obtainMessage(1, strResult)
										.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							client.getConnectionManager().shutdown();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						myDialog.dismiss();
					}
				}
			}.start();

		} else {
			// clouds end

			SQLiteDatabase db = Utilis.getDB(this);
			Cursor cs = db.rawQuery(mBuf.toString(), null);
			if (cs.getCount() > 0) {
				this.ListPrintTitle(datas);
				
				if (nKind != 10) {
				
					// print items code
					cs.moveToFirst();
				
					for (int ij = 0; ij < cs.getCount(); ij++) {
																		
						Loca += 5;
						sPrintB.append("AZ,10,"
								+ Loca
								+ ",1,2,0,0,--------------------------------------"
								+ sepa);

						Loca += 35;
						sPrintB.append("AZ,20," + Loca + ",1,1,0,0,日期:"+ cs.getString(1) + sepa);
						sPrintB.append("AZ,212," + Loca + ",1,1,0,0," + "單號:" + cs.getString(0) + sepa);
					
						if (nKind == 21 || nKind ==20) {
						
							if(cs.getString(12).equalsIgnoreCase(this.USERN)){	
								Loca += 25;
								sPrintB.append("AZ,30,"	+ Loca + ",1,2,0,0,金額:"+ new BigDecimal(Math.round(cs.getDouble(8))).toString() + sepa);
							} else {
								Loca += 25;
								sPrintB.append("AZ,30,"	+ Loca + ",1,2,0,0,(轉:"+ cs.getString(12) + ")" + (cs.getInt(8) *-1) + sepa);
							}	
						} else {
							Loca += 25;
							sPrintB.append("AZ,30,"	+ Loca + ",1,2,0,0,金額:"+ new BigDecimal(Math.round(cs.getDouble(8))).toString() + sepa);
						}

						
						if (cs.getInt(9) != 0) {
							if (nKind == 21 || nKind == 20) {	
								if(cs.getString(12).equalsIgnoreCase(this.USERN)){	
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "數量:" + cs.getInt(2) + "(折)"+ cs.getInt(9) + sepa);
								
								}else{
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "轉量:" + (cs.getInt(2)*-1) + "(折)"+ cs.getInt(9) + sepa);		
								}
									
							} else {	
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "數量:" + cs.getInt(2) + "(折)"+ cs.getInt(9) + sepa);
							}	
						} else {
							if (nKind == 21 || nKind == 20) {
								if(cs.getString(12).equalsIgnoreCase(this.USERN)){	
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "數量:" + cs.getInt(2) + sepa);
								}else{
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "轉量:" + (cs.getInt(2)*-1) + sepa);		
								}
							} else {
								sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "數量:" + cs.getInt(2) + sepa);
							}
						}
											
						int addLine = 0;
						if ((cs.getDouble(4) + cs.getDouble(5) + cs.getDouble(6) + cs
								.getDouble(7)) != 0) {
							Loca += 50;
							sPrintB.append("AZ,30," + Loca + ",1,1,0,0,"
									+ "入金:"
									+ new BigDecimal(cs.getDouble(4)
											+ cs.getDouble(6)).toString() + sepa);
							sPrintB.append("AZ,232," + Loca + ",1,1,0,0,"
									+ "票刷:"
									+ new BigDecimal(cs.getDouble(5)
											+ cs.getDouble(7)).toString() + sepa);
							addLine = 1;
						}
						if (cs.getInt(10) != 0 || cs.getInt(11) != 0) {
							if (addLine == 1) {
								Loca += 25;
								sPrintB.append("AZ,30," + Loca + ",1,1,0,0,"
										+ "匯款:"
										+ new BigDecimal(cs.getDouble(10))
												.toString() + sepa);
								sPrintB.append("AZ,232," + Loca + ",1,1,0,0,"
										+ "代運:"
										+ new BigDecimal(cs.getDouble(11))
												.toString() + sepa);
							} else {
								Loca += 50;
								sPrintB.append("AZ,170," + Loca + ",1,1,0,0,"
										+ "匯款:"
										+ new BigDecimal(cs.getDouble(10))
												.toString() + sepa);
								sPrintB.append("AZ,310," + Loca + ",1,1,0,0,"
										+ "代運:"
										+ new BigDecimal(cs.getDouble(11))
												.toString() + sepa);
							}
						} else {
							if (addLine == 0)
								Loca += 25;
						}
											
						//call detail					
						if (isPrintDetail==1) {
							Loca += 22;
							ListDetailPrintLocal(db,mBuf,datas,cs);							
						}
						
						// page full: print this part and start a new one
						if (Loca > 2400) {
							PosUtilis.startPartPrint(this, sPrintB, Loca);
							sPrintB.delete(0, sPrintB.toString().length());
							SystemClock.sleep(3000);
							sPrintB = PosUtilis.getPrintKind(this, 1);
							Loca = 0;
						}
						cs.moveToNext();
					}

				
				} else {
			
					// print items code
					cs.moveToFirst();
					for (int ij = 0; ij < cs.getCount(); ij++) {
						
						Loca += 5;
						sPrintB.append("AZ,10,"	+ Loca + ",1,2,0,0,--------------------------------------"	+ sepa);

						Loca += 35;
						sPrintB.append("AZ,20,"	+ Loca + ",1,1,0,0,日期:" + cs.getString(1) + sepa);
						sPrintB.append("AZ,212,"	+ Loca + ",1,1,0,0," + "單號:"	+ cs.getString(0) + sepa);
						
						Loca += 28;
						
						sPrintB.append("AZ,30,"	+ Loca + ",1,2,0,0," + "款數:"	+ cs.getString(4) + sepa);
						sPrintB.append("AZ,150,"	+ Loca + ",1,2,0,0," + "件數:"	+ cs.getString(3) + sepa);
						sPrintB.append("AZ,290,"	+ Loca + ",1,2,0,0," + "應付:"+ new BigDecimal(Math.round(cs.getDouble(2))).toString() + sepa);		
								
						if (isPrintDetail==1) {
							Loca += 50;
							ListDetailPrintLocal(db,mBuf,datas,cs);	
						} else 	Loca += 22;
						
						
						if (Loca > 2400) {
							PosUtilis.startPartPrint(this, sPrintB, Loca);
							sPrintB.delete(0, sPrintB.toString().length());
							SystemClock.sleep(3000);
							sPrintB = PosUtilis.getPrintKind(this, 1);
							Loca = 0;
						}
						cs.moveToNext();
					}	
				}
	
				//print end 
				if (Loca > 0) {
					sPrintB.append("AZ,10," + Loca
							+ ",1,2,0,0,--------------------------------------"
							+ sepa);
					Loca += 40;
					sPrintB.append("AZ,10," + Loca + ",1,1,0,0, TEL:"
							+ this.compStr[3] + "/FAX:" + this.compStr[4] + sepa);
					Loca += 30;
					sPrintB.append("AZ,10," + Loca + ",1,1,0,0, 地址:"
							+ this.compStr[2] + sepa);
					Loca += 30;
					sPrintB.append("AZ,10," + Loca + ",1,1,0,0, 印製:"
							+ DateUtil.getCurrentTime() + sepa);
					Loca += 100;
					sPrintB.append("AZ,20," + Loca
							+ ",1,2,0,0, 簽收人:____________________" + sepa);
					Loca += 150;
					PosUtilis.startPrint(this, sPrintB, Loca);
				}
			}
			db.close();
			cs.close();
			// clouds go
		}
		// clouds end
	}

	private void ListPrintA4() {
		RepData datas = (RepData) mAdapter.getItem(locations);
		StringBuffer mSQLstr = new StringBuffer();
		mSQLstr.append(makeSQLstr(datas, mBuf));
		// clouds go

		if (Utilis.haveInternet(this) && Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) == 1 && mCloud > 0) {
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();

			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(mKind).append(";");
			bfstrF.append("QKIND").append(";");
			bfstr.append(datas.iFormdate).append(";");
			bfstrF.append("USER").append(";");
			bfstr.append(this.barStr[8]).append(";");
			bfstrF.append("ISSOURCENO").append(";");
			bfstr.append(mStartDay).append(";");
			bfstrF.append("STARTDAY").append(";");
			bfstr.append(mEndDay).append(";");
			bfstrF.append("ENDDAY").append(";");
			bfstr.append(mSQLstr.toString());
			bfstrF.append("SQLADD");

			final String[] fields = bfstr.toString().split(";");
			final String[] fieldFs = bfstrF.toString().split(";");

			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............",
					true);
			new Thread() {
				public void run() {
					try {
						HttpPost httpRequest = new HttpPost(uriAPIPA4);
						Log.i("CALL_PHP_2A4", "呼叫執行緒PHP___到此一遊" + uriAPIPA4);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						for (int x = 0; x < fields.length; x++) {

							params.add(new BasicNameValuePair(fieldFs[x],
									fields[x]));
						}

						DefaultHttpClient client = new DefaultHttpClient();
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(
									params, "UTF-8"));
							HttpResponse httpResponse = client
									.execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils
										.toString(httpResponse.getEntity());
								mHandlerQDR_2PA4.obtainMessage(1, strResult)
										.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							client.getConnectionManager().shutdown();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						myDialog.dismiss();
					}
				}
			}.start();

		} else {
			// clouds end

			SQLiteDatabase db = Utilis.getDB(this);
			Cursor cs = db.rawQuery(mSQLstr.toString(), null);

			StringBuffer mBufA4 = new StringBuffer();

			if (cs.getCount() > 0) {
				if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41|| nKind == 11) {
					cs.moveToFirst();
					for (int ij = 0; ij < cs.getCount(); ij++) {
						for (int jj = 0; jj <= 11; jj++) {
							mBufA4.append(cs.getString(jj) + ";");
						}
						mBufA4.append("SSSS" + "\r\n");
						if (isPrintDetail==4) {
							mBufA4.append(ListDetailPrintLocalA4(db, datas, cs));
						}
						mBufA4.append(";HHHH" + "\r\n");
						cs.moveToNext();
					}

				} else {
					if (nKind == 10) {
						cs.moveToFirst();
						for (int ij = 0; ij < cs.getCount(); ij++) {
							for (int jj = 0; jj <= 4; jj++) {
								mBufA4.append(cs.getString(jj) + ";");
							}
							mBufA4.append("SSSS" + "\r\n");
							if (isPrintDetail==4) {
								mBufA4.append(ListDetailPrintLocalA4(db, datas, cs));
							}
							mBufA4.append(";HHHH" + "\r\n");
							cs.moveToNext();
						}
					} else {
						cs.moveToFirst();
						for (int ij = 0; ij < cs.getCount(); ij++) {
							for (int jj = 0; jj <= 12; jj++) {
																	
								mBufA4.append(cs.getString(jj) + ";");
									}
							mBufA4.append("SSSS" + "\r\n");
							if (isPrintDetail==4) {
								mBufA4.append(ListDetailPrintLocalA4(db, datas, cs));
							}
							mBufA4.append(";HHHH" + "\r\n");
							cs.moveToNext();
						}
					}
				}
			} //have > 0
			db.close();
			cs.close();
			
			Intent intent = new Intent();
			intent.putExtra("SERCH", datas.iFormdate);
			intent.putExtra("QKIND", nKind + "");
			intent.putExtra("MODE",isPrintDetail);
			intent.putExtra("DEPTNO", this.mDept);
			intent.putExtra("BUFSTR", mBufA4.toString());
			intent.putExtra("BUFTITLE", datas.iGoods + ";" + datas.iImpo + ";"
					+ datas.iName + ";" + datas.iCountry + ";" + datas.iMoney
					+ ";" + datas.iCompany);
			intent.putExtra("STARTDAY", mStartDay);
			intent.putExtra("ENDDAY", mEndDay);
			intent.setClass(QRep_02.this, MkqrSt.class);
			startActivity(intent);
			// clouds go
		}
		// clouds end
	}

	Handler mHandlerQDR_2PA4 = new Handler() {
		public void handleMessage(Message msg) {
			RepData datas = (RepData) mAdapter.getItem(locations);
			String Hresult = null;
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_2PA4", Hresult.substring(Hresult.indexOf("rep02;")+6));
					if (Hresult.indexOf("HHHH" + "\r\n") > 2) {
						Hresult = Hresult.substring(Hresult.indexOf("rep02;")+6);

						Intent intent = new Intent();
						intent.putExtra("SERCH", datas.iFormdate);
						intent.putExtra("QKIND", nKind + "");
						intent.putExtra("MODE",isPrintDetail);
						intent.putExtra("DEPTNO", mDept);
						intent.putExtra("BUFSTR", Hresult);
						intent.putExtra(
								"BUFTITLE",
								datas.iGoods + ";" + datas.iImpo + ";"
										+ datas.iName + ";" + datas.iCountry
										+ ";" + datas.iMoney + ";"
										+ datas.iCompany);
						intent.putExtra("STARTDAY", mStartDay);
						intent.putExtra("ENDDAY", mEndDay);
						intent.setClass(QRep_02.this, MkqrSt.class);
						startActivity(intent);
					}
				}
				break;
			}
		}
	};
	
/*
 * Two handlers take a downloaded report string from a message with what equal to 1. Each drops
 * everything up to and including "rep02;", splits the rest into records on "SSSS\r\n", and splits
 * each record into fields on ";". mHandlerQDR_2P turns the records into print command lines in
 * sPrintB and sends them to PosUtilis page by page, ending with a footer built from compStr.
 * mHandlerQDR_21 adds each record to the running totals fields and to mAdapter's list, then calls
 * showTitleA. Both read nKind, and the list handler also reads mWho, so these must be set before
 * messages arrive; Loca and the totals are never reset here and carry over between messages.
 */
	Handler mHandlerQDR_2P = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            switch (msg.what) {
            case 1:
                if (msg.obj instanceof String ) {
                    Hresult = (String) msg.obj;
                }
    			// Adding 6 skips the length of "rep02;"; if that marker is absent, indexOf returns
    			// -1 and the first five characters are dropped instead.
    			if (Hresult!=null && Hresult.indexOf("SSSS\r\n") > 2) {
    				Log.i("DOWNLOAD_2P", Hresult.substring(Hresult.indexOf("rep02;")+6));
    				Hresult = Hresult.substring(Hresult.indexOf("rep02;")+6);
					String Linea[] = Hresult.split("SSSS\r\n");
					for (int xx=0; xx < Linea.length; xx++) {
						// Outside kind 10, field 0 is the form number, 1 the date, 2 the quantity,
						// 9 plus 10 the receivable, and 10 the discount shown with (折).
						String Lines[] = Linea[xx].split(";");
						if (nKind!=10) {
							Loca += 5;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
							Loca += 35;
							sPrintB.append("AZ,20,"+Loca+",1,1,0,0,日期:"+Lines[1]+sepa);
							sPrintB.append("AZ,212,"+Loca+",1,1,0,0,"+"單號:"+Lines[0]+sepa);
							if (nKind!=11) {
								Loca += 28;
								// The receivable is fields 9 and 10 added, e.g. 1200 and -50 print
								// 1150; new BigDecimal(double) prints the exact binary value, so a
								// fractional sum can show a long decimal.
								sPrintB.append("AZ,30,"+Loca+",1,2,0,0,應收:"+new BigDecimal(Utilis.toDouble(Lines[9])+Utilis.toDouble(Lines[10])).toString()+sepa);
							} else {
								Loca += 28;
								sPrintB.append("AZ,30,"+Loca+",1,2,0,0,應收:"+new BigDecimal(Utilis.toDouble(Lines[9])+Utilis.toDouble(Lines[10])).toString()+sepa);
							}
							if (Utilis.toInt(Lines[10])!=0) {
								sPrintB.append("AZ,232,"+Loca+",1,2,0,0,"+"數量:"+Lines[2]+"(折)"+(Utilis.toInt(Lines[10]))+sepa);
							} else 
								sPrintB.append("AZ,232,"+Loca+",1,2,0,0,"+"數量:"+Lines[2]+sepa);
							// Records whether the cash and card line was printed, so the
							// remittance line sits 25 below it at columns 30/232, or 50 below the
							// amount line at columns 170/310.
							boolean onecheck = false;
							if (Utilis.toDouble(Lines[4])+Utilis.toDouble(Lines[5])+Utilis.toDouble(Lines[7])+Utilis.toDouble(Lines[8])!=0) {
								Loca += 50;
								sPrintB.append("AZ,30,"+Loca+",1,1,0,0,入金:"+new BigDecimal(Utilis.toDouble(Lines[4])+Utilis.toDouble(Lines[7])).toString()+sepa);
								sPrintB.append("AZ,232,"+Loca+",1,1,0,0,"+"票刷:"+new BigDecimal(Utilis.toDouble(Lines[5])+Utilis.toDouble(Lines[8]))+sepa);
								onecheck = true;
							}
							if (Utilis.toDouble(Lines[6])!=0 || Utilis.toDouble(Lines[11])!=0) {
								if (onecheck==true) {
									Loca += 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,匯款:"+new BigDecimal(Utilis.toDouble(Lines[11])).toString()+sepa);
									sPrintB.append("AZ,232,"+Loca+",1,1,0,0,"+"代運:"+(Utilis.toInt(Lines[6]))+sepa);
								} else {
									Loca += 50;
									sPrintB.append("AZ,170,"+Loca+",1,1,0,0,匯款:"+new BigDecimal(Utilis.toDouble(Lines[11])).toString()+sepa);
									sPrintB.append("AZ,310,"+Loca+",1,1,0,0,"+"代運:"+(Utilis.toInt(Lines[6]))+sepa);
								}
							} else {
								// With neither line printed, 25 is still added, so every record
								// takes at least 5+35+28+25 = 93 units.
								if (onecheck==false) {
									Loca += 25;
								}
							}
						} else {
							// Kind 10 prints field 4 as style count, field 3 as piece count and
							// field 2 rounded as payable; each record takes 5+35+28+22 = 90 units.
							Loca += 5;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
							Loca += 35;
							sPrintB.append("AZ,20,"+Loca+",1,1,0,0,日期:"+Lines[1]+sepa);
							sPrintB.append("AZ,212,"+Loca+",1,1,0,0,"+"單號:"+Lines[0]+sepa);
							Loca += 28;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+"款數:"+Lines[4]+sepa);
							sPrintB.append("AZ,150,"+Loca+",1,2,0,0,"+"件數:"+Lines[3]+sepa);
							sPrintB.append("AZ,290,"+Loca+",1,2,0,0,應付:"+new BigDecimal(Math.round(Utilis.toDouble(Lines[2]))).toString()+sepa);
							Loca += 22;
						}
						// flush a full page to the printer and start a new one
						if (Loca>2400) {
							// The partial print gets the current Loca as page length; the sleep
							// that follows blocks the thread running this handler for three
							// seconds.
							PosUtilis.startPartPrint(QRep_02.this,sPrintB,Loca);
					  		sPrintB.delete(0, sPrintB.toString().length());
							SystemClock.sleep(3000);
					  		sPrintB = PosUtilis.getPrintKind(QRep_02.this,1);
					  		Loca = 0;
						}
					}
					//print
					if (Loca>0) {
						sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
						Loca += 40;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0, TEL:"+compStr[3]+"/FAX:"+compStr[4]+sepa);
						Loca += 30;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0, 地址:"+compStr[2]+sepa);
						Loca += 30;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0, 印製:"+DateUtil.getCurrentTime()+sepa);
						Loca += 100;
						sPrintB.append("AZ,20,"+Loca+",1,2,0,0, 簽收人:____________________"+sepa);
						Loca += 150;
						PosUtilis.startPrint(QRep_02.this,sPrintB,Loca);
					}
    			}
    			break;
				
                default:
                    break;
            }
		}
		
	};
	
	Handler mHandlerQDR_21 = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            switch (msg.what) {
            case 1:
                if (msg.obj instanceof String ) {
                    Hresult = (String) msg.obj;
                }
    			if (Hresult!=null) {
        			if (Hresult.indexOf("SSSS\r\n") > 2) {

        				Log.i("DOWNLOAD_21", Hresult.substring(Hresult.indexOf("rep02;")+6));

        				Hresult = Hresult.substring(Hresult.indexOf("rep02;")+6);
    					String Linea[] = Hresult.split("SSSS\r\n");
    					for (int xx=0; xx < Linea.length; xx++) {
    						String Lines[] = Linea[xx].split(";");
    						boolean chked = false;
							RepData mData = new RepData();
    						if (nKind!=30 && nKind!=31 && nKind!=40 && nKind!=41 && nKind!=11) {
    							// Simple layout: field 6 is the payable, 4 the style count, 5 the
    							// piece count, and 2 and 3 the from and to values; the cast to int
    							// drops any fraction from the running total.
    							TT10 = (int) (TT10+Math.round(Utilis.toDouble(Lines[6])));
    							TT30 += Utilis.toDouble(Lines[4]);
    							StkT += Math.round(Utilis.toDouble(Lines[5]));
    							mData.iFormdate = Lines[0];
	    	  		  			mData.iGoods = Lines[0]+"/"+Lines[1];
	    	  		  			mData.iSort = 1;
	    	  		  			mData.iImpo = "自:"+Lines[2];
	    	  		  			mData.iCompany = "應付:"+(new BigDecimal(Math.round(Utilis.toDouble(Lines[6]))).toString());
	    	  		  			mData.iMoney = "至:"+Lines[3];
	    	  		  			mData.iCountry = "款數:"+Lines[4];
	    	  		  			mData.iName = "件數:"+Lines[5];
	    	  		  			chked = true;
        					} else {
	    	  		  			mData.iFormdate = Lines[0];
	    	  		  			mData.iGoods = Lines[0]+"/"+Lines[1];
	    	  		  			// Fields 13 and 14 are rounded to whole numbers before they are
	    	  		  			// compared and shown.
	    	  		  			double round1 = Math.round(Utilis.toDouble(Lines[13]));
	    	  		  			double round2 = Math.round(Utilis.toDouble(Lines[14]));
	    	  		  			// A record whose rounded fields 13 and 14 are both zero adds no
	    	  		  			// row, unless mWho equals QCustff or QFactff, ignoring case.
	    	  		  			if (round1==0 && round2==0 && !(mWho.equalsIgnoreCase("QCustff") || mWho.equalsIgnoreCase("QFactff"))) {
		    	  		  			if (round1!=0) { // 只顯示有前帳的廠商
		    	  		  				chked = true;
		    	  		  				TR10 += Math.round(round1);
		    	  		  				Profits = Math.round(Profits+round1);
			  		  					mData.iImpo = "前帳:"+(new BigDecimal(Math.round(round1)).toString()); 
		  	  		  					mData.iCompany = "未結:"+(new BigDecimal(Math.round(round1)).toString());
		  	  		  					if (nKind!=11) {
		  	  		  						mData.iName = "應收:0(0)";
		  	  		  						if (Utilis.toInt(Lines[9])!=0) 
		  	  		  							mData.iCountry = "收現: 0 票刷: 0 匯:0 (折)"+(Utilis.toInt(Lines[9]));
		  	  		  						else
		  	  		  							mData.iCountry = "收現: 0 票刷: 0 匯:0";
		  	  		  						mData.iMoney = "未收:"+("0");
		  	  		  					} else {
		  	  		  						mData.iName = "應付:0(0)";
		  	  		  						if (Utilis.toInt(Lines[9])!=0) 
		  	  		  							mData.iCountry = "付現: 0 票刷: 0 匯:0 (折)"+(Utilis.toInt(Lines[9]));
		  	  		  						else
		  	  		  							mData.iCountry = "付現: 0 票刷: 0 匯:0";
		  	  		  						mData.iMoney = "未付:"+("0");
		  	  		  					}
		    	  		  			}
	    	  		  			} else {
			    	  		  		mData.iSort = 1;
			    	  		  		chked = true;
		  	  		  				// The prior balance shown is the difference, e.g. 5000 and
		  	  		  				// 1200 show 前帳:3800, while Profits adds only round1, 5000.
		  	  		  				TR10 += Math.round(round1-round2);
		  	  		  				Profits = Math.round(Profits+round1);
		  	  		  				mData.iImpo = "前帳:"+(new BigDecimal(Math.round(round1-round2)).toString());
		
		        		  			T10 = Math.round(Utilis.toDouble(Lines[2]));
		        		  			T11 = Math.round(T11+Utilis.toDouble(Lines[2]));		    
				  					TT10 += T10; // 應收合計
				  					
		        		  			M10 = Utilis.toDouble(Lines[3]);
		        		  			TM10 += M10;
		        		  			
		        		  			T30 = Utilis.toDouble(Lines[4]);
		        		  			TT30 += T30;
		        		  			M30 = Utilis.toDouble(Lines[5]);
		        		  			TM30 += M30;
		        		  			S30 = Math.round(Utilis.toDouble(Lines[6]));
		        		  			StkT += S30;
		        		  			R10 = Utilis.toDouble(Lines[7]);
		        		  			StkM += R10;
		        		  			
		        		  			MAtm = Math.round(Utilis.toDouble(Lines[11]));
		        		  			TAtm += MAtm;
		        		  			
		        		  			MTrcash = Math.round(Utilis.toDouble(Lines[12]));
		        		  			TTrcash += MTrcash;
			    					
				  					// The amount still owed is T10 minus cash, notes, S30, R10 and
				  					// remittance; e.g. 10000-(3000+2000+0+500+1000) gives 3500,
				  					// which is added to Profit and shown as 未收 or 未付.
				  					Profit = Math.round(Profit+((T10)-(T30+M30+S30+R10+MAtm)));
				  					mData.iCompany = "未結:"+(new BigDecimal(round1).toString());
			  						if (nKind!=11) 
			  		  					mData.iName = "應收:"+(new BigDecimal(T10).toString());
			  						else
			  		  					mData.iName = "應付:"+(new BigDecimal(T10).toString());
			  						
			  						if (Utilis.toInt(Lines[9])!=0) {
		  								if (nKind!=11)
		  									mData.iCountry = "收現:"+(new BigDecimal(T30+S30).toString())+" 票:"+(Math.round((M30+R10)))+" 匯:"+(new BigDecimal(MAtm).toString())+"(折)"+(Utilis.toInt(Lines[9]));
		  								else
		  									mData.iCountry = "付現:"+(new BigDecimal(T30+S30).toString())+" 票:"+(new BigDecimal(Math.round(M30+R10)).toString())+" 匯:"+(new BigDecimal(MAtm).toString())+"(折)"+(Utilis.toInt(Lines[9]));
		  							} else {
		  								if (nKind!=11)
				  							mData.iCountry = "收現:"+(new BigDecimal(T30+S30).toString())+" 票:"+(new BigDecimal(M30+R10).toString())+" 匯:"+(new BigDecimal(MAtm).toString());
		  								else
				  							mData.iCountry = "付現:"+(new BigDecimal(T30+S30).toString())+" 票:"+(M30+R10)+" 匯:"+(new BigDecimal(MAtm).toString());
		  							}
		  				
									if (nKind!=11)
		  								mData.iMoney = "未收:"+(new BigDecimal(T10-(T30+M30+S30+R10+MAtm)).toString())+" 代運:"+MTrcash;
									else
										mData.iMoney = "未付:"+(new BigDecimal(T10-(T30+M30+S30+R10+MAtm)).toString())+" 代運:"+MTrcash;
			    					
		    					}
        					}
	  		  			// Only records that set chked become rows; skipped records still change no
	  		  			// totals except in the simple branch.
	  		  			if (chked) {
	  		  				mAdapter.mList.add(mData);
	  		  			}
    					}
    				}
		
    				// This runs for any non-null message, even when no record separator was found.
    				Floor = 0;
	    			showTitleA();

    			}
    			break;
				
                default:
                    break;
            }
		}
		
	};
	
/*
 * Turns semicolon-delimited report text from messages into drill-down list levels for one report
 * screen. The first handler takes the row at `locations` in `mAdapter` as a header and fills
 * `mAdapter1` with one row per record. Which fields are read and how they are labelled depends on
 * `nKind`. The second handler fills `mAdapter2` with item rows that include a picture path. Both
 * handlers set `Floor` and swap which ListView is shown. `ReportAdapter.getView` reads `Floor` to
 * decide whether to load thumbnails, so `Floor` must change before the list redraws.
 */
	Handler mHandlerQDR_22 = new Handler() {
    	@SuppressWarnings("deprecation")
		@Override
    	public void handleMessage(Message msg) {       
    		String Hresult = null; 
            switch (msg.what) {
                case 1:
                	if (msg.obj instanceof String) Hresult = (String) msg.obj;
                	// Skips the message when the record separator is missing (index -1) or starts
                	// within the first three characters. So a body with "SSSS\r\n" at index 2 is
                	// ignored, while one with it at index 3 or later is parsed.
                	if (Hresult == null || Hresult.indexOf("SSSS\r\n")<= 2) break;
                	Log.i("DOWNLOAD_22", Hresult.substring(Hresult.indexOf("rep02;") + 6));
                	
                	// `locations` must be a valid index into `mAdapter`, or `getItem` throws. The
                	// row is read before parsing because its `iFormdate` is compared against each
                	// record below.
                	RepData datas = (RepData) mAdapter.getItem(locations);
                	Hresult = Hresult.substring(Hresult.indexOf("rep02;") + 6);
                	// Keeps only the text after "rep02;", then splits it into records. Each record
                	// is then split on ";" into positional fields.
                	String [] Linea = Hresult.split("SSSS\r\n");
                	for(int xx=0; xx<Linea.length; xx++)
                	{
                		String [] Lines = Linea[xx].split(";");
                		RepData data = new RepData();
                		// Amount layout. It reads fields up to index 11, so each record needs at
                		// least 12 fields. Kind 11 uses the payable label; the other kinds use the
                		// receivable label.
                		if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41 || nKind == 11) {
                			data.iGoods = Lines[1];
                			data.iName = Lines[0];
                			data.iCountry = Lines[2];
                			if (nKind != 11) {
                				// A nonzero field 9 appends "(折n)" with n as an int. Field 3 goes
                				// through double into BigDecimal, so "120" shows as "120" and
                				// "12.5" as "12.5".
                				if (Utilis.toDouble(Lines[9]) != 0) {
                					data.iImpo = "應收:" + new BigDecimal(Utilis.toDouble(Lines[3])).toString()
                							+ "(折" + Utilis.toInt(Lines[9]) + ")";
                				}
                				else
                				{
                					data.iImpo = "應收:" + new BigDecimal(Utilis.toDouble(Lines[3])).toString();
                				}
                			} else {
                				if (Utilis.toDouble(Lines[9]) != 0) {
                					data.iImpo = "應付:" + new BigDecimal(Utilis.toDouble(Lines[3])).toString()
                							+ "(折" + Utilis.toInt(Lines[9]) + ")";
                				}
                				else
                				{
                					data.iImpo = "應付:" + new BigDecimal(Utilis.toDouble(Lines[3])).toString();
                				}
                			}
                			data.iMoney = "現金:";
                			data.iCompany = "訂金";
                			// These fields are parsed straight from the string, so their written
                			// scale is kept: "4.50" shows as "4.50". A field is added to the label
                			// only when its value is nonzero.
                			if (Utilis.toDouble(Lines[4]) != 0) data.iMoney += new BigDecimal(Lines[4]).toString();
                			if (Utilis.toDouble(Lines[5]) != 0) data.iMoney += " 票刷:" + new BigDecimal(Lines[5]).toString();
                			if (Utilis.toDouble(Lines[10]) != 0) data.iMoney += " 匯:" + new BigDecimal(Lines[10]).toString();
                			if (Utilis.toDouble(Lines[6]) != 0) data.iCompany += new BigDecimal(Lines[6]).toString();
                			if (Utilis.toDouble(Lines[7]) != 0) data.iCompany += " 票刷:" + new BigDecimal(Lines[7]).toString();
                			if (Utilis.toDouble(Lines[11]) != 0) data.iCompany += " 墊:" + new BigDecimal(Lines[11]).toString();
                		}else if (nKind != 10) {
                			data.iGoods = Lines[1];
                			data.iName = Lines[0];
                			data.iCountry = Lines[2];
                			// The record's USER (field 12) is compared case-insensitively with the
                			// header row's `iFormdate`. A match is labelled as shipped; otherwise
                			// the label names the receiver from field 12. Either way the amount is
                			// field 8 plus field 11, e.g. 30 and 5 give "35".
                			if(datas.iFormdate.equalsIgnoreCase(Lines[12])) {
                				data.iImpo = "出貨:" + new BigDecimal(Utilis.toDouble(Lines[8])+Utilis.toDouble(Lines[11])).toString();
                			}else
                			{
                				data.iImpo = "轉給(" + Lines[12] + ")" + new BigDecimal(Utilis.toDouble(Lines[8])+Utilis.toDouble(Lines[11])).toString();
                			}
                			data.iMoney = "現金:";
                			data.iCompany = "訂金";
                			if (Utilis.toDouble(Lines[4]) != 0) data.iMoney += new BigDecimal(Utilis.toDouble(Lines[4])).toString();
                			if (Utilis.toDouble(Lines[5]) != 0) data.iMoney += " 票刷:" + new BigDecimal(Utilis.toDouble(Lines[5])).toString();
                			if (Utilis.toDouble(Lines[10]) != 0) data.iMoney += " 匯:" + new BigDecimal(Utilis.toDouble(Lines[10])).toString();
                			if (Utilis.toDouble(Lines[6]) != 0) data.iCompany += new BigDecimal(Lines[6]).toString();
                			if (Utilis.toDouble(Lines[7]) != 0) data.iCompany += " 票刷:" + new BigDecimal(Lines[7]).toString();
                			if (Utilis.toDouble(Lines[11]) != 0) data.iCompany += " 墊:" + Lines[11];
                		}else
                		{
                			data.iGoods = Lines[1];
                			data.iName = Lines[0];
                			// Count layout for kind 10. Field 2 is rounded to a long before
                			// formatting, so 99.6 shows as "100".
                			data.iImpo = "應付:"+new BigDecimal(Math.round(Utilis.toDouble(Lines[2]))).toString();
	                		data.iMoney = "件數:"+Lines[3];
	                		data.iCompany = "款數:"+Lines[4];
                		}
                		// Rows are appended to whatever `mAdapter1` already holds; the list is not
                		// cleared here.
                		mAdapter1.mList.add(data);
                	}                	
                	// Level one is set before the header views are filled and the lists are
                	// swapped.
                	Floor = 1;
        			// Hides the summary and total views of the top level so that the header area
        			// shows only the selected row's name, country, amount and company.
        			TextView nidx_logo1 = (TextView)findViewById(R.id.text_t10t);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_m10);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_r10t);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_t30t);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_m30);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_r30t);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_tott);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_tot);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_mtot);
        			nidx_logo1.setVisibility(View.GONE);
        			TextView nidx_logo10 = (TextView)findViewById(R.id.text_rp0t);
        			nidx_logo10.setVisibility(View.GONE);
        			TextView nidx_logo11 = (TextView)findViewById(R.id.text_rp0);
        			nidx_logo11.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_r10);
        			nidx_logo1.setText(datas.iImpo);
        			nidx_logo1 = (TextView)findViewById(R.id.text_t10);
        			nidx_logo1.setText(datas.iName);
        			nidx_logo1 = (TextView)findViewById(R.id.text_t30);
        			nidx_logo1.setText(datas.iCountry);
        			nidx_logo1 = (TextView)findViewById(R.id.text_r30);
        			nidx_logo1.setText(datas.iCompany);

        			// The action and date-stepping buttons are made INVISIBLE rather than GONE, so
        			// they still take up their space in the layout.
        			Button NidxBtn = (Button) QRep_02.this.findViewById(R.id.btn_btn1);
    				NidxBtn.setVisibility(View.INVISIBLE);
        			Button NidxBtn1 = (Button) QRep_02.this.findViewById(R.id.btn_btn2);
    				NidxBtn1.setVisibility(View.INVISIBLE);
        			Button NidxBtn2 = (Button) QRep_02.this.findViewById(R.id.btn_btn3);
    				NidxBtn2.setVisibility(View.INVISIBLE);
        			Button NidxBtn3 = (Button) QRep_02.this.findViewById(R.id.btn_btn4);
    				NidxBtn3.setVisibility(View.INVISIBLE);
    				NidxBtn = (Button) QRep_02.this.findViewById(R.id.btn_prev_date);
    				NidxBtn.setVisibility(View.INVISIBLE);
    				NidxBtn = (Button) QRep_02.this.findViewById(R.id.btn_next_date);
    				NidxBtn.setVisibility(View.INVISIBLE);
    				// Hides the top-level list and shows the second-level list that `mAdapter1`
    				// feeds.
    				ListView lvItem = (ListView) QRep_02.this.findViewById(R.id.list_item);
    				lvItem.setVisibility(View.GONE);
    				ListView lvItem1 = (ListView) QRep_02.this.findViewById(R.id.list_item1);
    				lvItem1.setVisibility(View.VISIBLE);

    				mAdapter1.notifyDataSetChanged();
    				// Shows the selected row's `iFormdate` ahead of the date range.
    				mTextDuration.setText(datas.iFormdate+"/ "+mStartDay+"~"+mEndDay);
            }
    	}
	};
	
	/**
	 * Third level. Each record needs at least 9 fields: fields 0 and 1 are joined with "/", field
	 * 4 is the picture path, and field 8 must be a valid decimal string or `BigDecimal` throws.
	 */
	Handler mHandlerQDR_23 = new Handler() {
    	@SuppressWarnings("deprecation")
		@Override
    	public void handleMessage(Message msg) {       
    		String Hresult = null; 
            switch (msg.what) {
                case 1:
                	if (msg.obj instanceof String) Hresult = (String) msg.obj;
                	if (Hresult == null) break;
                	// Logs before the separator check, so any non-null body is logged, including
                	// one the next check rejects.
                	Log.i("DOWNLOAD_23", Hresult.substring(Hresult.indexOf("rep02;") + 6));
                	
                	// Same separator test as the first handler: a missing separator or one within
                	// the first three characters stops processing.
                	if (Hresult.indexOf("SSSS\r\n")<= 2) break;
                	Hresult = Hresult.substring(Hresult.indexOf("rep02;") + 6);
                	String [] Linea = Hresult.split("SSSS\r\n");
                	for(int xx=0; xx<Linea.length; xx++)
                	{
                		String [] Lines = Linea[xx].split(";");
                		RepData data = new RepData();
                		data.iGoods = Lines[0]+"/"+Lines[1];
                		data.iPic = Lines[4];
                		data.iName = Lines[2];
                		data.iCountry = Lines[3];
                		data.iImpo = "件數:"+Lines[6];
	                	data.iMoney = "單價:"+Lines[5]+" 折:"+Lines[7];
	                	data.iCompany = "小計:"+new BigDecimal(Lines[8]).toString();
                		mAdapter2.mList.add(data);
                	}                	
                	// Depth 2 must be set before `notifyDataSetChanged`, because `getView` uses
                	// `Floor == 2` to decide whether to load each row's picture.
                	Floor = 2;
                	mAdapter2.notifyDataSetChanged();
    				ListView lvItem1 = (ListView) QRep_02.this.findViewById(R.id.list_item1);
    				lvItem1.setVisibility(View.GONE);
    				ListView lvItem2 = (ListView) QRep_02.this.findViewById(R.id.list_item2);
    				lvItem2.setVisibility(View.VISIBLE);
                }
    	}
	};
	
	/**
	 * Shared adapter for all three list levels. Each level has its own instance with its own
	 * `mList`, filled directly by the handlers, which then call `notifyDataSetChanged`.
	 */
	private class ReportAdapter extends BaseAdapter {
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		
	    private LayoutInflater mInflater;

	    public ReportAdapter(Context context) {
	        mInflater = LayoutInflater.from(context); 	        
	    }

	    /**
	     * Throws for an index outside the list, like `getItem`.
	     */
	    public RepData getData(int Position) {
	        return mList.get(Position);
	    }

	    public int getCount() {
	        return mList.size();
	    }

	    public Object getItem(int position) {
	        return mList.get(position);
	    }

	    public long getItemId(int position) {
	        return 0;
	    }
	    //listview의 화면정의를 처리한다.
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	       
	        // Inflates a row and caches its child views in a `ViewHolder` tag only when no
	        // recycled view is passed in. Recycled rows reuse the cached views, so every field
	        // must be set again below.
	        if (convertView == null) {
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
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	       
	        DecimalFormat df  = new DecimalFormat("0.00");

	        RepData data = mList.get(position);
	        
	        // Thumbnails are loaded only at depth 2 and only for a non-empty path, capped at 80 by
	        // 80. At other depths the image view is left unchanged, so a recycled row can still
	        // show an earlier bitmap.
	        if (Floor == 2 && data.iPic.length() > 0) {
	        	Bitmap btpPic = Utilis.getLimitBitmap(data.iPic, 80, 80);
	        	holder.imageItem.setImageBitmap(btpPic);
	        }
	        holder.textGoodsNo.setText(data.iGoods);
	        holder.textName.setText(data.iName);
	        holder.textCountry.setText(data.iCountry);
	        holder.textCompany.setText(data.iCompany);
	        holder.textMoney.setText(data.iMoney);
	        holder.textNumber.setText(data.iNumber);
	        holder.textImpo.setText(data.iImpo);
	        return convertView;
	    }
	    //holder: listView의 item에 있는 한 row에 있는 item모음(item, icon, text등)
	    private class ViewHolder {
	    	ImageView imageItem;
	        TextView textGoodsNo;
	        TextView textImpo;
	        TextView textName;
	        TextView textMoney;
	        TextView textCountry;
	        TextView textNumber;
	        TextView textCompany;
	    }
	}//class ReportAdapter
		    
}
