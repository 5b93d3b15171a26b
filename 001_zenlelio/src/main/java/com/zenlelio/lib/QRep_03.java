/*
 * Shows a sales ranking report: qitems rows that pass a kind filter are summed over a day, week,
 * month, date range or batch and grouped by one of ten keys, and each group expands into per-goods
 * sums. getGroupData builds SQL from shared fields, then either posts it to a PHP endpoint, whose
 * reply mHandlerQDR_31 parses, or queries SQLite directly. Both paths fill the same total fields
 * and hand parallel group and child lists to ExpandItemAdapter. Buttons and menu items change that
 * state and reload. Long presses print the lists; tapping a child opens a gallery or a
 * colour-by-size table.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.TableAdapter;
import com.zenlelio.format.IDialog;
import com.pwbuyer.main.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 *<pre>
 *      第三支報表
 *  	QRep_03 
 *</pre>
 */
@SuppressLint({ "UseSparseArrays", "InflateParams", "HandlerLeak" })
public class QRep_03 extends Activity {
  	
	// Adapter whose group and child lists are swapped out whole by setData after each load, so
	// list positions are only valid for the latest load.
	ExpandItemAdapter mExpandAdapter = null;
	TextView mTextDuration = null;
	// Bottom panel holding the colour-by-size stock table. It is hidden at start and whenever the
	// list is dragged, and shown when a child is tapped on a single-department setup.
	LinearLayout mDisplayStk ;

	// Report period code read by chkMode, setCondition and the date buttons: 101 day, 102 week,
	// 103 month, 104 date range from a dialog, 108 batch. Any other code falls to the date-range
	// title in setCondition. The "search_mode" intent extra replaces the initial value.
	int mMode = 101;
	private final int RESULT_GALLERY = 6666;
	
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();
	
	// Group key code from GroupMode, used directly as the index into sql_A, sql_D and mode_E,
	// which is why sql_A and mode_E start with an empty entry.
	int mGroupMode = GroupMode.TOP1;
	
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR", 7);
	
	// Numeric config value; getGroupData takes the remote path only when this is above zero and
	// the two other remote conditions also hold.
	int mCloud = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 4));
	
	// Base URL assembled from two config values with File.separator between the parts; uriAPI1
	// appends the script that getGroupData posts the report query to.
	String clouds = "http://"+Utilis.getIni(this, "SYS","IMPORT",1)+File.separator +Utilis.getIni(this, "SYS","IMPORT",2)+File.separator;
	String uriAPI1 = clouds+"qrep03_1.php";		//取得列表
	
	// Department code handed to the A4 screen and to PosUtilis.getQMtrioArray when the stock table
	// is built.
	String mDept = Utilis.getIni(this, "SYS", "DEPT", 6);
	
	// Progress dialog shown while the remote request runs; the worker thread dismisses it in its
	// finally block, whether or not a reply arrived.
	public ProgressDialog myDialog = null;
	// Equals the what value 1 that the worker thread passes to obtainMessage, so mHandlerQDR_31
	// handles exactly the replies sent that way.
	protected static final int REFRESH_DATA = 0x00000001;
	
	// Formatter for counts and amounts. onCreate applies the pattern in style, so 1234567.4 prints
	// as "1,234,567" with no decimals.
	DecimalFormat df = new DecimalFormat();
	String style = "#,##0";
	
	String mEndDay = null;
	String mStartDay = null;
    // Set in onCreate to seven days before the opening day. When WeiLa is not zero, the date
    // buttons and the range dialog never leave mStartDay before it.
    String mLimitDay = null;
	// Becomes 1 in onCreate only when cost is hidden (PSWD not 0) and a config flag equals 1; it
	// turns on the mLimitDay clamp.
	int WeiLa=0;
    // sepa ends each printer command line; sepaA4 separates the fields of the A4 text that goes to
    // MkqrSt.
    String sepa = "\r\n";
    String sepaA4 = ";";
    
    // Select-list fragment giving result column 3 (cost) and column 4 (gross profit, aliased
    // SUMALL). getGroupData rewrites it on every load and uses P2*UNIT30 as the cost in the TOPA
    // mode.
    String CntsSQL = "sum(A.ACOST),sum(A.SUBPRICE-A.ACOST) as SUMALL,"; 
    StringBuffer sPrintB = new StringBuffer();
    StringBuffer sPrintA4 = new StringBuffer();
    // Running vertical position in the printer command text. Each printed line adds its height
    // first, and the value is also passed to PosUtilis as the print length. Lgap is the x position
    // of the right-hand column and is raised to 280 for the higher printer kinds.
    int Loca = 0; 
    int Lgap = 230; 
    String mTitleP = "";
    
    // With 0, the lists and prints show cost and margin; any other value masks them with "xxxxxx"
    // or "XXX". It is set once in onCreate from config.
    int PSWD = 1;				//0 時顯示成本與毛利
	// When 1, every local query and the remote request are limited to the department code from
	// config, because that code differs from the home department code.
	int nPart =0;
	
	// Column expressions for the goods, colour and size of the child rows. The duration-text tap
	// and the options menu switch them between the main-goods and detail variants, and ConChg is
	// the matching label shown in titles.
	String GoodChg ="A.GOODSNO";
	String ColorChg ="A.COLORS";
	String SizeChg ="A.SIZES";
	String ConChg = "主貨";
	
	// Kind and confirmation filter ANDed into every report query; the options menu replaces it
	// with one of four variants.
	String SQLADD = "(A.QKIND ='30' OR A.QKIND ='31' OR A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
	
	int CountX = 0;
	
	// Department count including the home department at index 0; DepNo and DepNa hold the codes
	// and names filled in onCreate. A count above 1 makes a child tap open the gallery instead of
	// the stock table.
	int deptN =1;
	String[] DepNo;
	String[] DepNa;
	
	int ColNoSizN = 0;
	String[][] ColNoSiz;
	int[][] Otott;
	

	// Season labels shown for group mode 9. getGroupView converts the season column to an int and
	// uses it as the index, so valid codes are 0 to 4.
	String[] Season_Array = { "春", "夏", "秋","冬","四季" };
	// Tail of the group query for each group mode: the key, display name and picture columns,
	// followed by the FROM part. After getGroupData prefixes the five sums, result columns are 0
	// UNIT30, 1 UNIT40, 2 sales, 3 cost, 4 margin, 5 key, 6 name and 7 picture. The text between
	// the leading space and " from" is reused as the GROUP BY list.
	String[] sql_A = {"",
			          " A.USER,B.CUSTNAME,B.PIC from qitems as A  join qcust as B on A.USER=B.CUSTNO",          //1  以會員排行
				      " A.EMPID,A.EMPNAME,B.PIC from qitems as A join qcust as B on A.EMPID=B.CUSTNO",          //2  以店員排行
			          " A.DEPTNO,B.CUSTNAME,B.PIC from qitems as A  join qcust as B on A.DEPTNO=B.CUSTNO",      //3 以銷售部門排行
			          " A.SUPPLY,B.FACTNAME,B.PIC from qitems as A  join qfact as B on A.SUPPLY=B.FACTNO",      //4 以廠商排行
			          " A.GOODSTYPE,A.GOODSTYPE,'drawable/icon' from qitems as A",                              //5 以類別
			          " A.UNIT1,A.COLOR,A.UNIT1 from qitems as A",     
			          " A.COUNTRY,B.NAME,B.PIC from qitems as A  join qc_country as B on A.COUNTRY=B.NAME",    //7
			          " A.SIZE,A.SIZE,A.SIZE from qitems as A",                                                 //8
			          " A.YEAR,A.SEASON,A.SEASON  from qitems as A",                                             //9
			          " A.EMPID,A.EMPNAME,B.PIC from qitems as A join qcust as B on A.EMPID=B.CUSTNO",          //10 以店員薪資
	                 };
	// Column that each child query compares with a group's key, indexed by group mode. Entry 9
	// holds two columns, so the TOP9 mode binds YEAR and SEASON separately instead. The entry is
	// also sent to the server as SQLD.
	String[] sql_D = {"A.GOODSNO",  
				      "A.USER",	
	                  "A.EMPID",
	                  "A.DEPTNO",
	                  "A.SUPPLY",
	                  "A.GOODSTYPE",
	                  "A.UNIT1",
	                  "A.COUNTRY",
	                  "A.SIZE",
	                  "A.YEAR,A.SEASON",
	                  "A.EMPID",
	                 };
	// Group mode labels used in titles, toasts and A4 headings; index 0 is empty because group
	// modes start at 1.
	String[] mode_E = {"",
	                   "依會員排行",
	                   "依櫃員排行",
	                   "依門市排行",
	                   "依廠商排行",
	                   "依類別排行",
	                   "依顏色排行",
	                   "依國別排行",
	                   "依尺寸排行",
	                   "年度季節排",
	                   "依薪資排行",
                   };
	String mKind = null;
	// Sort criterion: 0 sales amount (SUMSUB), 1 quantity (SUM30), 2 gross profit (SUMALL). It
	// picks the ORDER BY of both queries and the value stored in each Sort field, and btn_btn5
	// cycles it.
	double sSort = 0;
	
	//批號查詢
	private String batch; 

	// Kind code passed to DBCloud on resume, to the A4 screen as QKIND and to the history screen.
	int nKind = 30;
	
	DatePicker dp1, dp2;
    String btns = null;
	String bttns[];
	
	// Report totals: TT30 is quantity, TM30 sales and TM10 cost, summed over groups. StkT, StkM,
	// Profit and Profits copy them after each group for the summary views and printing. T30, M30
	// and M10 hold the row currently being processed.
	int TT10 = 0;
	double TM10 = 0;
	int TT30 = 0;
	double TM30 = 0;
	int TS30 = 0;
	
	int StkT = 0;
	double StkM = 0;
	int T10 = 0;
	double M10 = 0;
	int T30 = 0;
	double M30 = 0;
	int S30 = 0;
	double Profit = 0;
	double Profits = 0;

	// Start and end of the range picked in makeDateDialog, with months stored as 1 to 12.
	private int mYear1 =0;
	private int mYear2 =0;
	private int mMonth1 =0;
	private int mMonth2 =0;
	private int mDay1 =0;
	private int mDay2 =0;

	// A request code of 1001 that comes back with anything other than RESULT_OK closes this
	// screen.
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);

		switch (requestCode) {
		case 1001:
			if (resultCode != RESULT_OK) {
				this.finish();
			}
			break;
		default:
			break;
		}
	}
	
	// Reads the screen size, intent extras and config flags, and wires every button to a
	// MainClick. It then loads the list of other departments, highlights the group button and
	// calls chkMode, which runs the first load.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep03);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen size sets the stock table's dimensions: each cell is a twenty-fourth of the
		// height tall, and the number of cells per screen width depends on whether the width
		// exceeds 800.
		Wwidth  = dm.widthPixels;
		Wheight = dm.heightPixels;
		
		lTableView = (LinearLayout) findViewById(R.id.tableview);
		tableHeight = Wheight/24;
		
		// Example: a 720-pixel-wide screen gives 720/100+2 = 9 cells, while 1080 gives 1080/140+1
		// = 8 with integer division.
		if (Wwidth <=800){
			tabless = Wwidth/100+2;
		}else{
			tabless = Wwidth/140+1;
		}
		
		df.applyPattern(style);
		
		mTextDuration = (TextView) findViewById(R.id.text_duration);

		// Placeholder range of today; chkMode replaces it according to mMode before the first
		// load.
		mStartDay = DateUtil.getCurrentDate();
		mEndDay  = mStartDay;
		
		mMode = getIntent().getIntExtra("search_mode", 101);
        // Without the "search_group" extra the report starts grouped by TOP3, not by the field's
        // TOP1 initial value.
        mGroupMode = getIntent().getIntExtra("search_group", GroupMode.TOP3);
        
        mLimitDay = DateUtil.addDate(mStartDay, 0-7);
		
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		
		((Button) findViewById(R.id.btn_sort_top1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top4)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top5)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top6)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top7)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top8)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top9)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_topa)).setOnClickListener(new MainClick());
		
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		
		((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn5)).setOnClickListener(new MainClick());
		// Tapping the duration text toggles the goods columns between main-goods and detail, then
		// reloads.
		mTextDuration.setOnClickListener(new MainClick());
		
		mDisplayStk = (LinearLayout) findViewById(R.id.layout_bottom);
		mDisplayStk.setVisibility(View.GONE);
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);	
		
		mExpandListView = (ExpandableListView) findViewById(R.id.list_item_expand);
		mExpandAdapter = new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
		mExpandListView.setOnItemLongClickListener(mLongClickListener);
		
		// A config value of "0" reveals the top totals row and unmasks cost and margin; otherwise
		// the row and the TOP4 button are hidden.
		if (Utilis.getIni(this, "SYS", "DEPT", 5).equalsIgnoreCase("0")){
		   ((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
		   PSWD = 0;
		   
		}else{
		   ((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.GONE);
		   ((Button) findViewById(R.id.btn_sort_top4)).setVisibility(View.GONE);
		}
		
		if (!Utilis.getIni(this, "SYS","DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS","DEPT", 6))){
			nPart =1;
		}
		
		if (PSWD!=0){
			if (Utilis.toInt(Utilis.getIni(this, "SYS","DEPT_SEND", 2))==1) WeiLa=1;
		}

		// Loads the other departments (TR '20', excluding the home code) into slots 1 onward,
		// leaving slot 0 for the home department set below. Example: three matches give deptN 4;
		// no matches give deptN 1.
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME from qcust where TR='20' and  CUSTNO <>? order by CUSTNO",
				new String[] { String.valueOf(Utilis.getIni(this, "SYS", "DEPT", 6)) });
		if (cs.getCount() > 0) {
		   deptN = cs.getCount() + 1;
           DepNo = new String[deptN];
           DepNa = new String[deptN];
	       cs.moveToFirst();		
		   for(int i = 0; i < cs.getCount(); i++) {
              DepNo[i+1] = cs.getString(0);
              DepNa[i+1] = cs.getString(1);			
        	  cs.moveToNext();
	       }
		}else{
           deptN = 1;
           DepNo = new String[deptN];
           DepNa = new String[deptN];
		}
		
		DepNo[0] = Utilis.getIni(this, "SYS", "DEPT", 6); 
		DepNa[0] = Utilis.getIni(this, "SYS", "DEPT", 7); 
	
		db.close();
		cs.close();
		
		// Highlights the button for the starting group mode; a code outside 1 to 10 leaves all the
		// buttons green.
		switch (mGroupMode) {
		case GroupMode.TOP1:
			resetButton(R.id.btn_sort_top1);
			break;
		case GroupMode.TOP2:
			resetButton(R.id.btn_sort_top2);
			break;
		case GroupMode.TOP3:
			resetButton(R.id.btn_sort_top3);
			break;
		case GroupMode.TOP4:
			resetButton(R.id.btn_sort_top4);
			break;
		case GroupMode.TOP5:
			resetButton(R.id.btn_sort_top5);
			break;
		case GroupMode.TOP6:
			resetButton(R.id.btn_sort_top6);
			break;
		case GroupMode.TOP7:
			resetButton(R.id.btn_sort_top7);
			break;
		case GroupMode.TOP8:
			resetButton(R.id.btn_sort_top8);
			break;
		case GroupMode.TOP9:
			resetButton(R.id.btn_sort_top9);
			break;
		case GroupMode.TOPA:
			resetButton(R.id.btn_sort_topa);
			break;
		default:
			break;
		}
		
		// Sets the range for mMode, runs the first load and sets the title.
		chkMode();	
		
		mExpandListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger drag hides the stock panel; flings and idle states leave it as it
				// is.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// 手指拖动时隐藏下方库存表
					mDisplayStk.setVisibility(View.GONE);
					Toast.makeText(QRep_03.this, "touch", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // Runs on every return to this screen and passes the report kind.
	    DBCloud.aa0_aa1_auto_HI(this,nKind);
	}

	// Shows the current range, or the batch number in mode 108, and builds the title from the
	// period, the group label and the goods label. It must run after any change to mMode,
	// mGroupMode, ConChg or batch, which is why MainClick ends with it.
	private void setCondition() {
		
		switch (mMode) {
		case 101:
			mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
			setTitle(getString(R.string.app_name)+":["+"依每日"+"]"+mode_E[mGroupMode]+"("+ConChg+")");
			break;
		case 102:
			mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
			setTitle(getString(R.string.app_name)+":["+"依每週"+"]"+mode_E[mGroupMode]+"("+ConChg+")"); 
			break;
		case 103:
			mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
			setTitle(getString(R.string.app_name)+":["+"依每月"+"]"+mode_E[mGroupMode]+"("+ConChg+")"); 
			break;
			
		case 108:
			mTextDuration.setText("  批號 : "+batch);
			setTitle(getString(R.string.app_name)+":["+"依批號"+"]"+mode_E[mGroupMode]+"("+ConChg+")");
			break;
			
		default:
			mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
			setTitle(getString(R.string.app_name)+":["+"依日期範圍"+"]"+mode_E[mGroupMode]+"("+ConChg+")");
			
			break;
		}
	}

	// Reloads the report for the given range, or for batch in mode 108. Totals are reset and the
	// group query is built from shared fields. Then either a worker thread posts it to the server,
	// and the list changes later when mHandlerQDR_31 gets the reply, or SQLite is queried at once
	// and the adapter replaced. Any exception is only printed.
	public void getGroupData(Context context, String startDay, String endDay,String condition,String conditionValue) {
		
		if (mGroupList != null) {
			mGroupList.clear();
		}
		
		
		try {
			StringBuffer bufCategory = new StringBuffer();
			
			// FORMDATE is compared as text, so slashes from the date picker are turned into dashes
			// to match the stored form.
			if (startDay != null && startDay.length() > 0) {
				startDay = startDay.replace("/", "-");
			}
			if (endDay != null && endDay.length() > 0) {
				endDay = endDay.replace("/", "-");
			}
					
		    // Totals restart at zero here because both the local loop and the remote reply handler
		    // only add to them.
		    T10 = 0; 
	        M10 = 0; 
	        T30 = 0;
			M30 = 0; 
			TT10 = 0; 
	        TM10 = 0; 
	        TT30 = 0;
			TM30 = 0; 
			TS30 = 0;
			StkT = 0; 
	        StkM = 0; 
	        Profit =0; 
			Profits = 0;
			
			bufCategory = bufCategory.delete(0, bufCategory.toString().length());
			
			// In the TOPA mode cost is P2 times UNIT30 instead of ACOST, so margin there is sales
			// minus that product.
			if (mGroupMode == GroupMode.TOPA) {
			   CntsSQL = "sum(A.P2*A.UNIT30),sum(A.SUBPRICE-(A.P2*A.UNIT30)) as SUMALL,";
			}else{
			   CntsSQL = "sum(A.ACOST),sum(A.SUBPRICE-A.ACOST) as SUMALL,";
			}
			
			bufCategory.append("select sum(A.UNIT30) as SUM30,sum(A.UNIT40),sum(A.SUBPRICE) as SUMSUB,"+CntsSQL);
			bufCategory.append(sql_A[mGroupMode]);
			
			if (mMode !=108){
				bufCategory.append(" where A.FORMDATE >= '")
					.append(startDay).append("'").append(" and A.FORMDATE <= '")
				    .append(endDay).append("'");
			}else{
				bufCategory.append(" where A.BATCH = '")
			    .append(batch).append("'");
			}	
			
			bufCategory.append(" and "+SQLADD);
			
			if (nPart ==1 ){
			   bufCategory.append(" and A.DEPTNO ='"+Utilis.getIni(this, "SYS","DEPT", 1)+"'");	
			}
			// Example for group mode 1: sql_A[1] gives the GROUP BY list
			// "A.USER,B.CUSTNAME,B.PIC", with substring(1, ...) skipping its leading space. The
			// sort column then depends on sSort: 0 uses SUMSUB, 1 uses SUM30 and anything else
			// uses SUMALL.
			bufCategory.append(" group by ").append(sql_A[mGroupMode].substring(1,sql_A[mGroupMode].indexOf(" from"))).append(" order by");	
			if (sSort ==0) bufCategory.append(" SUMSUB desc");
			else if (sSort ==1) bufCategory.append(" SUM30 desc");
			else bufCategory.append(" SUMALL desc");

	    	// The remote path needs a connection, a config switch equal to 1 and mCloud above
	    	// zero; otherwise the query runs locally.
	    	if (Utilis.haveInternet(this) && Utilis.toInt(Utilis.getIni(this, "SYS","IMPORT",3))==1 && mCloud >0){  
	    		
	    		// Two parallel buffers: bfstr holds the values and bfstrF the matching POST names,
	    		// and both are split on ";" so fields[x] pairs with fieldFs[x]. An empty DEPTNO or
	    		// BATCH value keeps its slot, because split drops only trailing empty strings and
	    		// the last value, SizeChg, is always "A.SIZES".
	    		StringBuffer bfstr = new StringBuffer();
	    		StringBuffer bfstrF = new StringBuffer();
	    		
	    		bfstr.append(Utilis.getIni(this, "SYS","IMPORT",2)).append(";");bfstrF.append("UID").append(";");
	    		bfstr.append(sSort+"").append(";");bfstrF.append("SORT").append(";");
	    		bfstr.append(GoodChg).append(";");bfstrF.append("GOODCHG").append(";");
	    		if (nPart ==1 ){
	    			bfstr.append(Utilis.getIni(this, "SYS","DEPT", 1)).append(";");	
	    		}else{
	    		   bfstr.append("").append(";");
	    		}
	    		bfstrF.append("DEPTNO").append(";");
	    		bfstr.append(startDay).append(";");bfstrF.append("STARTDAY").append(";");
	    		bfstr.append(endDay).append(";");bfstrF.append("ENDDAY").append(";");
	    		bfstr.append(bufCategory.toString()).append(";");bfstrF.append("SQLADD").append(";");
	    		bfstr.append(SQLADD).append(";");bfstrF.append("SQLSTR").append(";");
	    		if (mMode ==108){
	    			bfstr.append(batch).append(";");
	    		}else{
	    		   bfstr.append("").append(";");
	    		}
	    		bfstrF.append("BATCH").append(";");
	    		bfstr.append(sql_D[mGroupMode]).append(";");bfstrF.append("SQLD").append(";");
	    		bfstr.append(ColorChg).append(";");bfstrF.append("COLORCHG").append(";");
	    		bfstr.append(SizeChg);bfstrF.append("SIZECHG");
	    		
	    		final String[] fields = bfstr.toString().split(";");
	    		final String[] fieldFs = bfstrF.toString().split(";");
	    		
    			// Blocks the screen until the worker's finally block dismisses it.
    			myDialog = ProgressDialog.show(this,"資料處理中.....", "請稍候.............", true);  
		        // Network work runs off the UI thread. The body text reaches mHandlerQDR_31 as
		        // message 1 only on status 200; other statuses or exceptions leave the adapter's
		        // lists as they were once the dialog closes.
		        new Thread() {
    
				    @Override
				    public void run() {
					   try {	
						   HttpPost httpRequest = new HttpPost(uriAPI1);
						   Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊"+uriAPI1);
						   			
	                       //設置POST要發給Server的資訊
                           List <NameValuePair> params=new ArrayList<NameValuePair>();
	                       for (int x=0;x<fields.length;x++){
	                    	  params.add(new BasicNameValuePair(fieldFs[x],fields[x])); 
	                       }
	                       DefaultHttpClient client=new DefaultHttpClient();
	                       try
	                       {
	                            //發出HTTP request
	                            httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
	                            //取得HTTP response
	                            HttpResponse httpResponse=client.execute(httpRequest);
                               //若狀態碼為200 ok
	                            if(httpResponse.getStatusLine().getStatusCode()==200)
	                            {
	                                //取出回覆字串
	                                String strResult=EntityUtils.toString(httpResponse.getEntity());
	                                mHandlerQDR_31.obtainMessage(1,strResult).sendToTarget();
	                           }                              
	                       }
	                       catch (Exception e)
	                       {
	                    	   e.printStackTrace();
	                       }
	                       finally
	                       {
	                    	   client.getConnectionManager().shutdown();
	                       } 			
	 
				       } catch (Exception e) {
					       e.printStackTrace();
					   } finally {
	   			           myDialog.dismiss();
					   }
				    }
	            }.
	            start();
	    		
	    	}else{
	    		// Local path: one group query, then one child query per group, so childs[i] always
	    		// belongs to groups[i], even when a child query returns nothing.
	    		SQLiteDatabase db = Utilis.getDB(context);
	    		Cursor cursorGroup = null;
	    		LinkedList<GroupData> groups = new LinkedList<GroupData>();
	    		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
	    		cursorGroup = db.rawQuery(bufCategory.toString(), null);
			    //将groups中的每个数据与childs绑定起来
			    if (cursorGroup != null && cursorGroup.getCount() > 0) {
				    cursorGroup.moveToFirst();
				    for (int i = 0; i < cursorGroup.getCount(); i++) {
					   // groups 与childs中的数据要一一对应
					   GroupData data = new GroupData();
					   // SEARCH and SEARCH1 keep the raw key columns so the child query can bind
					   // them; for TOP9 they are the year and the season.
					   data.SEARCH =cursorGroup.getString(5);
					   data.SEARCH1 =cursorGroup.getString(6);
					   
					   // Quantity counts UNIT30 plus UNIT40. Example: sales 1000 and cost 600 give
					   // "毛:$400/40%" when cost is visible.
					   T30 = cursorGroup.getInt(0)+cursorGroup.getInt(1);
					   TT30+=T30;
					   M30 = cursorGroup.getDouble(2);
					   TM30+=M30;
					   M10 = cursorGroup.getDouble(3);
					   TM10+=M10;
					   data.strText2 ="銷:"+df.format(T30)+"件";		
					   data.strOriMoney = "銷$:"+df.format(M30);
					   
					   // Margin text appears only with positive sales and PSWD 0, which also keeps
					   // the percentage from dividing by zero sales. Otherwise strTextG2 stays
					   // null and the margin is masked.
					   if (M30 > 0 && PSWD ==0) {
				          data.strTextG2 = "成本$:"+df.format(M10); 	
			              data.strMoney  = "毛:$"+df.format(M30-M10)+"/"+df.format(Math.round(((M30-M10)*100/M30)))+"%";
					   }else{
					      data.strMoney = "毛:xxxxxx";
					   }
					   
					   //排序依據
					   if (sSort ==0) data.Sort = M30;
					   else if (sSort ==1) data.Sort = T30;
					   else if (sSort ==2) data.Sort = M30-M10;
					   
					   // Copied after each group, so after the loop they hold the whole report's
					   // totals; Profits is the margin as a rounded percentage of total sales.
					   StkT = TT30; 
				       StkM = TM30; 
				       Profit =TM30-TM10; 
				       Profits = Math.round(Profit*100/TM30);
					
					   data.strPic = cursorGroup.getString(7);
					
					   data.strTextG1 = cursorGroup.getString(5);
					   data.strText1 = cursorGroup.getString(6);
		
					   groups.add(data);
		
					   cursorGroup.moveToNext();
			 	    }
			    }
			    // After the cursor closes, the summary views below are rewritten from the totals
			    // even when no group was found.
			    cursorGroup.close();
			    
			    ((TextView) findViewById(R.id.text_t10)).setText(df.format(StkT)+"件");
			    ((TextView) findViewById(R.id.text_r10)).setText("$:"+df.format(StkM));
			    ((TextView) findViewById(R.id.text_t30)).setText("$:"+df.format(TM10));
			    ((TextView) findViewById(R.id.text_r30)).setText("$:"+df.format(Profit)+"/"+df.format(Profits)+"%");
			    
			    if (groups.size() >0){
			       StringBuffer bufList = new StringBuffer();
	    		   for (int i = 0; i < groups.size(); i++) {
	    			   // 对于每个分类再对应其所对应的项目
	    			   bufList.delete(0, bufList.length() );
	    			   // The child query selects the same five sums followed by goods, name,
	    			   // picture, colour and size, so columns 8 and 9 are the ColorChg and SizeChg
	    			   // expressions.
	    			   bufList.append("select sum(A.UNIT30) as SUM30,sum(A.UNIT40),sum(A.SUBPRICE) as SUMSUB,"+CntsSQL+""+GoodChg+",A.GOODSNAME,A.PIC,"+ColorChg+","+SizeChg);
	    			   bufList.append(" from qitems A");
	    			   
	    			   if (mMode != 108) {
	    					bufList.append(" where A.FORMDATE >= '").append(startDay).append("'")
	    					.append(" and A.FORMDATE <= '").append(endDay).append("'");
	    				} else {
	    					bufList.append(" where A.BATCH = '").append(batch).append("'");
	    				}	
	    			   
	    			   bufList.append(" and "+SQLADD);
	    			   if (nPart ==1 ){
	    				   bufList.append(" and A.DEPTNO ='"+Utilis.getIni(this, "SYS","DEPT", 1)+"'");	
	    			   }
	    			   // Group keys are bound as arguments rather than spliced into the SQL. TOP9
	    			   // needs both year and season because its group key spans two columns.
	    			   String[] listArgs;
                       if (mGroupMode != GroupMode.TOP9) {
	    			      bufList.append(" and "+sql_D[mGroupMode]+"=?");
	    			      listArgs = new String[] { String.valueOf(groups.get(i).SEARCH) };
                       }else{
                    	   bufList.append(" and A.YEAR=? and A.SEASON=?");
                    	   listArgs = new String[] { String.valueOf(groups.get(i).SEARCH), String.valueOf(groups.get(i).SEARCH1) };
                       }
                       bufList.append(" group by "+GoodChg+",A.GOODSNAME,A.PIC,"+ColorChg+","+SizeChg+" order by ");
                       if (sSort ==0) bufList.append(" SUMSUB desc");
               			else if (sSort ==1) bufList.append(" SUM30 desc");
               			else bufList.append(" SUMALL desc");
	    			   Cursor cursor = db.rawQuery(bufList.toString(), listArgs);
					   List<PxData> listData = new ArrayList<PxData>();
					   if (cursor != null && cursor.getCount() > 0) {
						   cursor.moveToFirst();
						   for (int k = 0; k < cursor.getCount(); k++) {
						       data = new PxData();
						       // Cursor column names drop the table prefix, so "A.GOODSNOS" is
						       // looked up as "GOODSNOS".
						       data.iGoods = cursor.getString(cursor.getColumnIndex(GoodChg.replace("A.", "")));
						       data.iName  = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
						       data.iPic   = cursor.getString(cursor.getColumnIndex("PIC"));
						       // Format is "銷:<qty>件/$<sales>"; the A4 detail print later splits
						       // it at the first "/".
						       data.iImpo ="銷:"+df.format(cursor.getInt(0)+cursor.getInt(1))+"件/$"+df.format(cursor.getDouble(2));

							   if (PSWD==0) {
							      // Cost goes inside the parentheses, which the A4 detail print
							      // extracts; with cost hidden, the parentheses hold "XXX".
							      data.iMoney ="銷:$"+df.format(cursor.getDouble(2))+"("+df.format(cursor.getDouble(3))+")";
	                           }else{
	                              data.iMoney ="銷:$"+df.format(cursor.getDouble(2))+"(XXX)";
					           }
	    					   
						       M10 = cursor.getDouble(3);
	                           M30 = cursor.getDouble(2);
						       
						       data.iCountry = cursor.getString(8);
						       data.iNumber  = cursor.getString(9);
						       
						       if (M30 > 0 && PSWD ==0) {
						    	  data.iCompany  = "毛:$"+df.format(M30-M10)+"/"+(df.format(Math.round(((M30-M10)*100/M30))))+"%";
								  
							   }else{
								  data.iCompany = "毛:xxxxxx";
							   }
							   
							   if (sSort ==0) data.Sort = cursor.getDouble(2);
						       else if (sSort ==1) data.Sort = cursor.getInt(0)+cursor.getInt(1);
						       else if (sSort ==2) data.Sort = M30-M10;
							   
						       listData.add(data);
						       cursor.moveToNext();
			 	               
						   }
					   }
					   // 子项与父项一一对应
					   childs.add(listData);
					   cursor.close();
					}		
			   }
			   db.close();
			   // Replaces the adapter's lists in one step, and notifyDataSetChanged redraws the
			   // list.
			   mExpandAdapter.setData(groups, childs);
			   mExpandAdapter.notifyDataSetChanged();
	    	}
	    			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
	
	private LongClick mLongClickListener = new LongClick();
    // Long press on the list: writes the printer header into sPrintB, then offers a menu for a
    // group row or a child row and builds the chosen output from the adapter's current lists.
    class LongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View childView,
				int flatPos, long id) {
			// The group comes from the flat position. The child index is decoded from the packed
			// id, which the list builds from getChildId, itself the child position.
			long packedPos=((ExpandableListView) parent).getExpandableListPosition(flatPos);
			final int groupPosition=ExpandableListView.getPackedPositionGroup(packedPos);
			final int childPosition=ExpandableListView.getPackedPositionChild(id);		
			// Company settings are split on "!&!". Entry 0 is the heading text and entry 8 a
			// printer kind number: below 3 selects one width command, while 3 and above selects
			// the other and moves the right column to 280.
			final String[] compStr = Utilis.getIni(QRep_03.this,"USER",  "COMPANY", 9).split("!&!");
			
			// The header is rebuilt from scratch on every long press, even if the menu is then
			// dismissed with Back.
			sPrintB.delete(0, sPrintB.toString().length());
			Loca = 0; 
			
			sPrintB.append("^QXXXX,0,0"+sepa);
			if (Utilis.toInt(compStr[8])<3) sPrintB.append("^W56"+sepa);
			else {
				sPrintB.append("^W75"+sepa); 
				Lgap = 280;
			}
		    sPrintB.append("^H8"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa+"^C1"+sepa+"^R0"+sepa+"~Q+0"+sepa+"^O0"+sepa+"^D0"+sepa+"^E11"+sepa+"~R20"+sepa+"^L"+sepa+"Dy2-me-dd"+sepa+"Th:m:s"+sepa);
            // Each line adds its height before it is written, so Loca is always the y position of
            // the line just appended.
            Loca +=30;
            
            Loca +=2; sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+compStr[0]+"  銷售分析"+sepa);
            Loca +=50; sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+getTitleP(mGroupMode)+" "+mStartDay+"～"+mEndDay+sepa);
            Loca +=20;
		    sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
		    Loca +=5;
		    sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);

		    // A press on a group row offers whole-report prints; a press on a child row offers
		    // prints for its group and the history view.
		    if (ExpandableListView.getPackedPositionType(id)==ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			    final String[] Lmenu = {"印製總表(不印明細)","印製總表(含所有明細)","印製總表(不印明細)A4","印製總表(含所有明細)A4","返回"};
				DialogUtilis.showDialog(QRep_03.this, "請選擇以下功能", -1, Lmenu, new IDialog() {
		  	
				@Override
				public void onDialogFinish(int pos, String choice) {
				switch (pos) {
				case 0: 
					 // Summary block: total quantity and sales, then cost and margin with its
					 // percentage, then a double rule.
					 Loca +=40; 
					 sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"總銷: "+df.format(StkT)+"件"+sepa);
					 sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+"$ "+df.format(StkM)+sepa);
				     Loca +=50;
				     sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"成本:$ "+df.format(TM10)+sepa);
				     sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+"毛利 "+df.format(Profit)+"/"+df.format(Profits)+"%"+sepa);
				     Loca +=20; 
		             sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
				     Loca +=5;
				     sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
					
					final int count = mExpandAdapter.getGroupCount();
					Loca += 10;
					// Each group takes three two-column lines plus a rule, 90 units of Loca in
					// all.
					for (int g = 0; g < count; g++) {
						GroupData datag = mExpandAdapter.groups.get(g);
						Loca +=25;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strTextG1+ sepa);
						sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strText2+sepa);
						Loca +=25;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strText1+ sepa);
						sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strOriMoney +sepa);
						Loca +=25;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+ datag.strTextG2 + sepa);
						sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strMoney+ sepa);
						Loca +=15;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
							
						// Once the content passes 2400 units it is sent as a part print. The
						// buffer then restarts with the printer kind's preamble from getPrintKind
						// and Loca restarts at 0; the three-second sleep spaces the parts.
						if (Loca>2400) {
						    PosUtilis.startPartPrint(QRep_03.this,sPrintB,Loca);
						    sPrintB.delete(0, sPrintB.toString().length());
							SystemClock.sleep(3000);
						    sPrintB =PosUtilis.getPrintKind(QRep_03.this,Utilis.toInt(compStr[8]));
							Loca = 0; 
						}		
					}
				    
					sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa); 
					// Adds 80 to the length passed to startPrint after the final rule.
					Loca +=80; 
				    PosUtilis.startPrint(QRep_03.this,sPrintB,Loca);
					break;
					
				case 1: 
					 Loca +=40; 
					 sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"總銷: "+df.format(StkT)+"件"+sepa);
					 sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+"$ "+df.format(StkM)+sepa);
				     Loca +=50;
				     sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"成本:$ "+df.format(TM10)+sepa);
				     sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+"毛利 "+df.format(Profit)+"/"+df.format(Profits)+"%"+sepa);
				     Loca +=20; 
		             sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
				     Loca +=5;
				     sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
					
					final int countAll = mExpandAdapter.getGroupCount();
					Loca += 10;
					// Same as the summary print, but each group is followed by all its children,
					// three lines each, with single rules between children and double rules
					// between groups.
					for (int g = 0; g < countAll; g++) {
						GroupData datag = mExpandAdapter.groups.get(g);
						Loca +=25;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strTextG1+ sepa);
						sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strText2+sepa);
						Loca +=25;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strText1+ sepa);
						sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strOriMoney +sepa);
						Loca +=25;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+ datag.strTextG2 + sepa);
						sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strMoney+ sepa);
						Loca +=15;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
						Loca +=5;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
						
			    		final int countC = mExpandAdapter.getChildrenCount(g);
					    for (int i = 0; i < countC; i++) {
						   PxData data = mExpandAdapter.getData(g,i);
					   	   Loca +=25;
						   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iGoods+ sepa);
						   sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+data.iImpo+sepa);
						   Loca +=25;
						   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iName+ sepa);
						   sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+data.iMoney+sepa);
						   Loca +=25;
						   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iCompany+"  ("+data.iCountry+data.iNumber+")"+sepa);
						   if (i < countC-1) {
							  Loca +=12;
				              sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
						   }
					    }
					    if (g < countAll-1) {
						   Loca +=5;
					       sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
						   Loca +=5;
						   sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
						   Loca +=10;
					    }
					    // Here the 2400 check runs once per group, after its children, so one
					    // group's children are never split across parts.
					    if (Loca>2400) {
						    PosUtilis.startPartPrint(QRep_03.this,sPrintB,Loca);
					        sPrintB.delete(0, sPrintB.toString().length());
							SystemClock.sleep(3000);
						    sPrintB =PosUtilis.getPrintKind(QRep_03.this,Utilis.toInt(compStr[8]));
						    Loca = 0; 	 
					    } 					
				    }
				    Loca +=1; 
                    sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
				    Loca +=5;
				    sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
				    Loca +=80; 
				    PosUtilis.startPrint(QRep_03.this,sPrintB,Loca);
					break;

				// A4 summary: a title buffer with the heading and totals, and a body with six
				// ";"-separated fields per group. Each group is closed by ";SSSS" and ";HHHH"
				// lines, the same markers the server reply uses. Both buffers go to MkqrSt with
				// MODE 11.
				case 2: 
	    			sPrintA4.delete(0, sPrintA4.toString().length());
	    			StringBuffer sPrintA4T = new StringBuffer();
	    			
	    			sPrintA4T.append(compStr[0]+"  銷售分析"+sepaA4);
				    sPrintA4T.append(getTitleP(mGroupMode)+" "+mStartDay+"～"+mEndDay+sepaA4);
				    sPrintA4T.append("總銷: "+df.format(StkT)+"件"+sepaA4);
					sPrintA4T.append("$ "+df.format(StkM)+sepaA4);
				    sPrintA4T.append("成本:$ "+df.format(TM10)+sepaA4);
				    sPrintA4T.append("毛利 "+df.format(Profit)+"/"+df.format(Profits)+"%"+sepaA4);
					
					final int countG = mExpandAdapter.getGroupCount();
					for (int g = 0; g < countG; g++) {
						GroupData datag = mExpandAdapter.groups.get(g);
						sPrintA4.append(datag.strTextG1+ sepaA4);
						sPrintA4.append(datag.strText1+sepaA4);
						sPrintA4.append(datag.strText2+sepaA4);
						sPrintA4.append(datag.strOriMoney +sepaA4);
						sPrintA4.append(datag.strTextG2 + sepaA4);
						sPrintA4.append(datag.strMoney+ sepaA4);
						sPrintA4.append(";SSSS"+"\r\n");
						sPrintA4.append(";HHHH"+"\r\n");
				    }
				    Intent intent = new Intent();
					intent.putExtra("SERCH", mStartDay+"~"+mEndDay+" "+"銷售分析"+" "+mode_E[mGroupMode]+"("+ConChg+")");
			        intent.putExtra("QKIND", nKind+"");
			        intent.putExtra("MODE", 11);
			        intent.putExtra("DEPTNO",mDept);
		            intent.putExtra("BUFSTR", sPrintA4.toString());
		            intent.putExtra("BUFTITLE",sPrintA4T.toString());
		            intent.putExtra("STARTDAY", mode_E[mGroupMode]);
                    intent.putExtra("ENDDAY", mEndDay);
                    Toast.makeText(QRep_03.this, mode_E[mGroupMode]+"("+ConChg+")", Toast.LENGTH_SHORT).show();
                    intent.setClass(QRep_03.this, MkqrSt.class);
                	startActivity(intent);					
					break;
					
				// A4 detail: as above but with MODE 12, and every group record is followed by one
				// record per child before the ";HHHH" line.
				case 3: 
					
					sPrintA4.delete(0, sPrintA4.toString().length());
	    			StringBuffer sPrintA4Ts = new StringBuffer();
	    			
	    			sPrintA4Ts.append(compStr[0]+mode_E[mGroupMode]+"("+ConChg+")"+sepaA4);
				    sPrintA4Ts.append(getTitleP(mGroupMode)+" "+mStartDay+"～"+mEndDay+sepaA4);
				    sPrintA4Ts.append("總銷: "+df.format(StkT)+"件"+sepaA4);
					sPrintA4Ts.append("$ "+df.format(StkM)+sepaA4);
				    sPrintA4Ts.append("成本:$ "+df.format(TM10)+sepaA4);
				    sPrintA4Ts.append("毛利 "+df.format(Profit)+"/"+df.format(Profits)+"%"+sepaA4);
					
					final int countA = mExpandAdapter.getGroupCount();
					for (int g = 0; g < countA; g++) {
						GroupData datag = mExpandAdapter.groups.get(g);
						sPrintA4.append(mode_E[mGroupMode]+datag.strTextG1+ sepaA4);
						sPrintA4.append(datag.strText1+sepaA4);
						sPrintA4.append(datag.strText2+sepaA4);
						sPrintA4.append(datag.strOriMoney +sepaA4);
						sPrintA4.append(datag.strTextG2 + sepaA4);
						sPrintA4.append(datag.strMoney+ sepaA4);
						sPrintA4.append(";SSSS"+"\r\n");
						
				   		final int countC = mExpandAdapter.getChildrenCount(g);
				   		for (int i = 0; i < countC; i++) {
			    		    PxData data = mExpandAdapter.getData(g,i);
				            sPrintA4.append(data.iGoods+ sepaA4);
				            sPrintA4.append(data.iName+ sepaA4);
				            // Splits iImpo at "/": "銷:12件/$3,400" gives "銷:12件" and "銷:$3,400".
				            // iMoney "銷:$3,400(2,100)" gives "成本:2,100".
				            sPrintA4.append(data.iImpo.substring(0, data.iImpo.indexOf("/"))+sepaA4);
				            sPrintA4.append("銷:"+data.iImpo.substring(data.iImpo.indexOf("/")+1)+sepaA4);
				            sPrintA4.append("成本:"+data.iMoney.substring(data.iMoney.indexOf("(")+1,data.iMoney.indexOf(")"))+sepaA4);
				            sPrintA4.append(data.iCompany+sepaA4);
				            sPrintA4.append(" "+sepaA4);
				            sPrintA4.append(";SSSS"+"\r\n");
				            
				        }  
				        sPrintA4.append(";HHHH"+"\r\n");
							
				    }
				    Intent intentA = new Intent();
					intentA.putExtra("SERCH", mStartDay+"~"+mEndDay+" "+"銷售明細分析"+" "+mode_E[mGroupMode]+"("+ConChg+")");
			        intentA.putExtra("QKIND", nKind+"");
			        intentA.putExtra("MODE", 12);
			        intentA.putExtra("DEPTNO",mDept);
		            intentA.putExtra("BUFSTR", sPrintA4.toString());
		            intentA.putExtra("BUFTITLE",sPrintA4Ts.toString());
		            intentA.putExtra("STARTDAY", mode_E[mGroupMode]);
                    intentA.putExtra("ENDDAY", mEndDay);
                    Toast.makeText(QRep_03.this, mode_E[mGroupMode]+"("+ConChg+")", Toast.LENGTH_SHORT).show();
                    intentA.setClass(QRep_03.this, MkqrSt.class);
                	startActivity(intentA);					
					break;
					
				case 4: break;
				default:
					break;
				}
			}
		
		});
			    
			    
		    }else{
			    // Child row menu: print the pressed child's whole group, an A4 item, the goods
			    // history, or Back.
			    final String[] Lmenu = {"印製單項(明細)","印製單項(明細)A4","追蹤","返回"};
			    DialogUtilis.showDialog(QRep_03.this, "請選擇以下功能", -1, Lmenu, new IDialog() {
			  	
				@Override
				public void onDialogFinish(int pos, String choice) {
					switch (pos) {
					case 0:
					 	// Prints the group that contains the pressed child, together with all of
					 	// that group's children.
					 	GroupData datag = mExpandAdapter.groups.get(groupPosition);
						Loca += 40;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strTextG1+ sepa);
						sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strText2+sepa);
						Loca +=25;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strText1+ sepa);
						sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strOriMoney +sepa);
						Loca +=25;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+ datag.strTextG2 + sepa);
						sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strMoney+ sepa);
						Loca +=15;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
						Loca +=5;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);

						final int countC = mExpandAdapter.getChildrenCount(groupPosition);
					    for (int i = 0; i < countC; i++) {
						   PxData data = mExpandAdapter.getData(groupPosition,i);
					   	   Loca +=25;
						   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iGoods+ sepa);
						   sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+data.iImpo+sepa);
						   Loca +=25;
						   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iName+ sepa);
						   sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+data.iMoney+sepa);
						   Loca +=25;
						   sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iCompany+"  ("+data.iCountry+data.iNumber+")"+sepa);
						   if (i < countC-1) {
							  Loca +=12;
				              sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------"+sepa);
						   }
						   // Unlike the group-level prints, the 2400 check here runs after every
						   // child.
						   if (Loca>2400) {
							    PosUtilis.startPartPrint(QRep_03.this,sPrintB,Loca);
						        sPrintB.delete(0, sPrintB.toString().length());
								SystemClock.sleep(3000);
							    sPrintB =PosUtilis.getPrintKind(QRep_03.this,Utilis.toInt(compStr[8]));
								Loca = 0; 
								
						   }	 
					    }
					Loca +=5;
					sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
					Loca +=5;
					sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
					Loca +=10;
					Loca +=80; 
					PosUtilis.startPrint(QRep_03.this,sPrintB,Loca);
					break;
				case 1: break;
				case 2: 
					// goQhis reads the shared data field, so it must be set first.
					data = mExpandAdapter.getData(groupPosition,childPosition);
			        goQhis();
					break;
				case 3: break;
				default:
					break;
				}
				
				}
			  });
			    
		    }

			return true;
		}
		
	}
    
    // Returns the visible text of the button for the given group mode, used as the print heading;
    // codes outside 1 to 10 give an empty string.
    private String getTitleP(int nGroupMode) {
    	String titleP = "";
    	switch (nGroupMode) {
    	    case GroupMode.TOP1:
    		   titleP = ((Button) findViewById(R.id.btn_sort_top1)).getText().toString();
    		   break;
    	    case GroupMode.TOP2:
    		   titleP = ((Button) findViewById(R.id.btn_sort_top2)).getText().toString();
    		   break;
    	    case GroupMode.TOP3:
    		   titleP = ((Button) findViewById(R.id.btn_sort_top3)).getText().toString();
    		   break;
    	    case GroupMode.TOP4:
    		   titleP = ((Button) findViewById(R.id.btn_sort_top4)).getText().toString();
    		   break;
    	    case GroupMode.TOP5:
    		   titleP = ((Button) findViewById(R.id.btn_sort_top5)).getText().toString();
    		   break;
    	    case GroupMode.TOP6:
    		   titleP = ((Button) findViewById(R.id.btn_sort_top6)).getText().toString();
    		   break;
    	    case GroupMode.TOP7:
    		   titleP = ((Button) findViewById(R.id.btn_sort_top7)).getText().toString();
    		   break;
    	    case GroupMode.TOP8:
    		   titleP = ((Button) findViewById(R.id.btn_sort_top8)).getText().toString();
    		   break;
    	    case GroupMode.TOP9:
    		   titleP = ((Button) findViewById(R.id.btn_sort_top9)).getText().toString();
    		   break;
    	    case GroupMode.TOPA:
    		   titleP = ((Button) findViewById(R.id.btn_sort_topa)).getText().toString();
    		   break;
    		default:
    			break;
    	    }
    	    
    	    return titleP;
        
    }
    
	ExpandChildClick mChildClcik = new ExpandChildClick();
	// Tapping a child: with other departments present, it opens GalleryViewS for the goods. With a
	// single department, it collects the goods' colours and sizes from qitems and draws the stock
	// table. Returns false so the list's own click handling still runs.
	class ExpandChildClick implements ExpandableListView.OnChildClickListener{
		    
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Utilis.runVibrate(QRep_03.this);
				
				PxData data = mExpandAdapter.getData(groupPosition,childPosition);
                if (deptN >1){
    	           String GoodsNo = data.iGoods;
	               // Only the part before the first "-" is kept, so "A100-02" becomes "A100"; a
	               // "-" at position 0 is left alone.
	               if (GoodsNo.indexOf("-")>0) GoodsNo = GoodsNo.substring(0, GoodsNo.indexOf("-"));	
	               Bundle bundle = new Bundle();
				   Intent intent = new Intent();
				   bundle.putString("GalleryChild", "'"+GoodsNo+"';0;1");
				   intent.setClass(QRep_03.this, GalleryViewS.class);
				   intent.putExtras(bundle);
                   startActivity(intent);
                }else{
                    mDisplayStk.setVisibility(View.VISIBLE); 	
			        SQLiteDatabase db = Utilis.getDB(QRep_03.this);
            	    StringBuffer mColno = new StringBuffer();
            	    StringBuffer mColname = new StringBuffer();
                    StringBuffer mSiz = new StringBuffer();
            	    String GoodsNo = data.iGoods;
                    if (GoodsNo.indexOf("-")>0) GoodsNo = GoodsNo.substring(0, GoodsNo.indexOf("-"));
            		// Colour codes and names are joined with a full-width comma and sizes with an
            		// ASCII comma, the separators makeTable splits on.
            		Cursor cst=db.rawQuery("select COLOR,UNIT1 from qitems  where GOODSNO=? group by COLOR,UNIT1", new String[] { GoodsNo });
            	    if(cst.getCount()>0){ 
            		   cst.moveToFirst();
            		   for (int x=0; x<cst.getCount(); x++) { 
            		       if (mColno.length()<=0){
            		    	   mColno.append(cst.getString(0));
            		    	   mColname.append(cst.getString(1));
            		       }else{
            		    	   mColno.append("，"+cst.getString(0));
            		    	   mColname.append("，"+cst.getString(1));
            		       }
            		       cst.moveToNext();
            		   } 	
            	    }	
            	    cst=db.rawQuery("select SIZE from qitems  where GOODSNO=? group by SIZE", new String[] { GoodsNo });
            	    if(cst.getCount()>0){ 
            		   cst.moveToFirst();
            		   for (int x=0; x<cst.getCount(); x++) { 
            		       if (mSiz.length()<=0){
            		    	   mSiz.append(cst.getString(0));
            		       }else{
            		    	   mSiz.append(","+cst.getString(0));
            		       }
            		       cst.moveToNext();
            		   } 	
            	    }	
            	    cst.close();
            	    // makeTable returns without drawing when the goods have no colours or sizes in
            	    // qitems.
            	    makeTable(GoodsNo, mColno.toString(), mColname.toString(), mSiz.toString());
            	    db.close();
                }
				
				return false;
			}
			
			
   }

	// Every branch updates shared state and reloads through getGroupData or chkMode; setCondition
	// then refreshes the title and range text after any click.
	class MainClick implements View.OnClickListener {

		public void onClick(View v) {
			int id = v.getId();
			
			Utilis.runVibrate(QRep_03.this);

			switch (id) {
			case R.id.btn_exit:
	    		finish();
	    		break;
			case R.id.text_duration: 
	    		
		    	if (GoodChg.equalsIgnoreCase("A.GOODSNO")){
		    		GoodChg ="A.GOODSNOS";
		    		ColorChg ="A.UNIT1";
		    		SizeChg ="A.SIZES";
		    		ConChg = "明細";
		    	}else{
		    		GoodChg ="A.GOODSNO";
		    	    ColorChg ="A.COLORS";
		    	    SizeChg ="A.SIZES";
		    	    ConChg = "主貨";
		    	}
				
				getGroupData(QRep_03.this, mStartDay,mEndDay,null,null);
				break;
			case R.id.btn_prev_date:
				
				// Moves back one period: a day, seven days, or one month with the end one month
				// after the new start. In mode 108 it finds the next lower batch in text order and
				// keeps the current one when none exists.
				switch (mMode) {
				case 101:
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = mStartDay;
					// When the limit flag is set, a start before mLimitDay is pulled up to it.
					if(WeiLa !=0){
						if(DateUtil.compareTime(mStartDay,mLimitDay)<0){
							mStartDay = mLimitDay;
							mEndDay = mStartDay;
						}	
					}
					break;
				case 102:
					mStartDay = DateUtil.addDate(mStartDay, -7);
					mEndDay = DateUtil.addDate(mEndDay, -7);
					if(WeiLa !=0){
						if(DateUtil.compareTime(mStartDay,mLimitDay)<0){
							mStartDay = mLimitDay;
						    mEndDay = DateUtil.addDate(mStartDay, 7);
						}	
					}
					break;
				case 103:
					mStartDay = DateUtil.addMonth(mStartDay, -1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					if(WeiLa !=0){
						if(DateUtil.compareTime(mStartDay,mLimitDay)<0){
							mStartDay = mLimitDay;
							mEndDay = DateUtil.addDate(mStartDay, 30);
						}	
					}
					break;
					
				case 108:
					SQLiteDatabase db = Utilis.getDB(QRep_03.this);
					Cursor cursorAlbun = null;
					if (batch != null && batch.length() > 0) {
						StringBuffer bufCategory = new StringBuffer();
						bufCategory.append("select distinct BATCH from qitems");
						bufCategory.append(" where BATCH<?");
						bufCategory.append(" order by BATCH DESC LIMIT 1");
						cursorAlbun = db.rawQuery(bufCategory.toString(), new String[] { batch });
						if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
							cursorAlbun.moveToFirst();
							batch = cursorAlbun.getString(0);
						} 
					}
					if (cursorAlbun != null) cursorAlbun.close();
					db.close();
					break;
				default:
					break;
				}
				// Repeats the lower-bound check for all modes after the mode-specific step.
				if(WeiLa !=0){
					if(DateUtil.compareTime(mStartDay,mLimitDay)<0){
						mStartDay = mLimitDay;
						mEndDay = DateUtil.addDate(mStartDay, 7);
					}	
				}
				getGroupData(QRep_03.this, mStartDay,mEndDay,null,null);
				// Collapses every group so no expansion state carries over to rows that now hold
				// different groups.
				final int countP = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countP; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			    
			case R.id.btn_next_date:
				
				// Moves forward one period or to the next higher batch; there is no upper limit.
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
					mStartDay = DateUtil.addMonth(mStartDay, 1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					break;
					
				case 108:
					SQLiteDatabase db = Utilis.getDB(QRep_03.this);
					Cursor cursorAlbun = null;
					if (batch != null && batch.length() > 0) {
						StringBuffer bufCategory = new StringBuffer();
						bufCategory.append("select distinct BATCH from qitems");
						bufCategory.append(" where BATCH>?");
						bufCategory.append(" order by BATCH ASC LIMIT 1");
						cursorAlbun = db.rawQuery(bufCategory.toString(), new String[] { batch });
						if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
							cursorAlbun.moveToFirst();
							batch = cursorAlbun.getString(0);
						} 
					}
					if (cursorAlbun != null) cursorAlbun.close();
					db.close();
					break;
					
				default:
					break;
				}
				
				getGroupData(QRep_03.this, mStartDay,mEndDay,null,null);
				
				final int count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
				
			// Each group button highlights itself, sets the group mode, reloads and collapses the
			// groups.
			case R.id.btn_sort_top1:
				resetButton(id);
				mGroupMode = GroupMode.TOP1;
				getGroupData(QRep_03.this, mStartDay, mEndDay,null,null);
				final int countP1 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countP1; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top5:
				resetButton(id);
				mGroupMode = GroupMode.TOP5;
				getGroupData(QRep_03.this, mStartDay, mEndDay,null,null);
				final int countP5 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countP5; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top6:
				resetButton(id);
				mGroupMode = GroupMode.TOP6;
				getGroupData(QRep_03.this, mStartDay, mEndDay,null,null);
				final int countP6 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countP6; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top2:
				resetButton(id);
				mGroupMode = GroupMode.TOP2;
				getGroupData(QRep_03.this, mStartDay, mEndDay,null,null);
				final int countP2 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countP2; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top3:
				resetButton(id);
				mGroupMode = GroupMode.TOP3;
				getGroupData(QRep_03.this, mStartDay, mEndDay,null,null);
				final int countP3 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countP3; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top4:
				resetButton(id);
				mGroupMode = GroupMode.TOP4;
				getGroupData(QRep_03.this, mStartDay, mEndDay,null,null);
				final int countP4 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countP4; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			// Period buttons only set mMode; chkMode resets the range and reloads.
			case R.id.btn_btn0:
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
			case R.id.btn_btn4:
				mMode = 108;
				chkMode();
				break;			
			case R.id.btn_sort_top7:
				resetButton(id);
				mGroupMode = GroupMode.TOP7;
				getGroupData(QRep_03.this, mStartDay,mEndDay,null,null);
				final int countP7 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countP7; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				
				break;
			case R.id.btn_sort_top8:
				resetButton(id);
				mGroupMode = GroupMode.TOP8;
				getGroupData(QRep_03.this,mStartDay,mEndDay,null,null);
				final int countP8 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countP8; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				
				break;
			case R.id.btn_sort_top9:
				resetButton(id);
				mGroupMode = GroupMode.TOP9;
				getGroupData(QRep_03.this,mStartDay,mEndDay,null,null);
				final int countP9 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countP9; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_topa:
				resetButton(id);
				mGroupMode = GroupMode.TOPA;
				getGroupData(QRep_03.this, mStartDay,mEndDay,null,null);
				final int countPA = mExpandAdapter.getGroupCount();
				for (int i = 0; i < countPA; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_btn5:
				
				// Cycles the sort 0 amount, 1 quantity, 2 margin and back, labels the button with
				// the new criterion, then reloads.
				if (sSort ==0){
					sSort = 1;
					((Button) findViewById(R.id.btn_btn5)).setText("件數");
				}else if (sSort ==1){
					sSort = 2;
					((Button) findViewById(R.id.btn_btn5)).setText("毛利");
				} else if (sSort ==2){
					sSort = 0;
					((Button) findViewById(R.id.btn_btn5)).setText("金額");
				} 
				
				getGroupData(QRep_03.this, mStartDay,mEndDay,null,null);
				mExpandAdapter.getGroupCount();
				mExpandAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			setCondition();
		}
	}
	
	// Paints all ten group buttons green and the chosen one yellow.
	private void resetButton(int id) {
		((Button) findViewById(R.id.btn_sort_top1)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top2)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top3)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top4)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top5)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top6)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top7)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top8)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top9)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_topa)).setBackgroundResource(R.drawable.keypad_green);
		
		((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
	}

	// Opens QHis for the goods in the data field, trimmed at its first "-"; the long-press menu
	// sets data before calling this.
	private void goQhis() {
	    
		String GoodsNo = data.iGoods;
        if (GoodsNo.indexOf("-")>0) GoodsNo = GoodsNo.substring(0, GoodsNo.indexOf("-"));
	    try{ 
	    	Intent intent = new Intent();
	        intent.putExtra("QHis_kind", nKind);
	        intent.putExtra("QHis_mode", 1);
	        intent.putExtra("QHis_User", "");
		    intent.putExtra("QHis_Goods",GoodsNo);
		    intent.setClass(QRep_03.this, QHis.class);

			startActivity(intent);
		} catch (Exception e) {
	    	e.printStackTrace();
		}
	}
	
	// Inflates the range picker preset to the first and last day of the current month; the
	// listeners keep mYear1 through mDay2 up to date.
	private View makeDateDialog() {
		
		View view = LayoutInflater.from(this).inflate(R.layout.search_date,
				null, false);
		
		// Moving to day 1, adding a month and stepping back a day gives the current month's last
		// day, for example 30 in a 30-day month.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		
		mYear1 = c.get(Calendar.YEAR);  
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DAY_OF_MONTH);
		
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		
		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		dp1.init(mYear1, mMonth1 - 1, mDay1,  new DatePicker.OnDateChangedListener() {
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
            	mMonth2 = monthOfYear+1;
            	mDay2 = dayOfMonth;
            	    
            }
		});
		
		return view;
	}
	
	// Resets the range for mMode, reloads, sets the prev and next button labels and collapses the
	// groups. setCondition then replaces the titles set in each case.
	private void chkMode() {
		
		switch (mMode) {
		case 101:
			mStartDay = DateUtil.getCurrentDate();
			mEndDay = mStartDay;
			getGroupData(this, mStartDay, mEndDay,null,null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
			setTitle(getString(R.string.app_name)+":["+"每日"+"]"+mode_E[mGroupMode]);
			break;
		case 102:
			// Utilis.getWeekDate returns "start~end", which is split here into the two range ends;
			// getMonthDate below works the same way.
			String day = Utilis.getWeekDate();
			String [] days = day.split("~");
			mStartDay = days[0];
			mEndDay   = days[1];
			getGroupData(this, mStartDay,mEndDay,null,null);
			
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
			setTitle(getString(R.string.app_name)+":["+"每週"+"]"+mode_E[mGroupMode]);
			break;
		case 103:
			String day1 = Utilis.getMonthDate();
			String [] days1 = day1.split("~");
			mStartDay = days1[0];
			mEndDay   = days1[1];
			getGroupData(this, mStartDay,mEndDay,null,null);
			
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
			setTitle(getString(R.string.app_name)+":["+"每月"+"]"+mode_E[mGroupMode]);
			break;
		// Range mode loads nothing until the dialog's OK; the end date comes from the second
		// picker, and the start is clamped like in the other modes.
		case 104:
			
			Intent Lintent = getIntent();
			Lintent.getIntExtra("accountid", 0);
		
			new AlertDialog.Builder(this)
				.setTitle("銷貨單 搜尋(起始、結束日期)")
				.setView(makeDateDialog())
				.setPositiveButton(getString(R.string.str_ok),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Builds year/month/day strings with slashes; getGroupData later changes
						// them to dashes.
						String startDay = mYear1+"/"+Utilis.formatDate(mMonth1)+"/"+Utilis.formatDate(mDay1);
						String endDay = mYear2+"/"+Utilis.formatDate(mMonth2)+"/"+Utilis.formatDate(mDay2);
						mStartDay = startDay;
						mEndDay = endDay;
					    if(WeiLa !=0){
							if(DateUtil.compareTime(mStartDay,mLimitDay)<0){
								mStartDay = mLimitDay;
							    mEndDay = DateUtil.addDate(mStartDay, 7);
							}	
						}
						mTextDuration.setText(mStartDay+"~"+mEndDay);
						getGroupData(QRep_03.this, mStartDay,mEndDay,null,null);
						
						setTitle(getString(R.string.app_name)+":[" + "日期範圍"+ "]"+mode_E[mGroupMode]);	
					}
				
							
				}).setNegativeButton(getString(R.string.str_cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			break;
		// Batch mode starts from the highest batch greater than a blank, in descending text order;
		// the date range stays as it was.
		case 108:
			  SQLiteDatabase db = Utilis.getDB(this);
	    	  Cursor cursorAlbun = null;
	    	  
	    	  StringBuffer bufCategory = new StringBuffer();
			  bufCategory.append("select distinct BATCH from qitems");
			  bufCategory.append(" where BATCH> ' '");
			  bufCategory.append(" order by BATCH DESC LIMIT 1");
			  cursorAlbun = db.rawQuery(bufCategory.toString(), null);
   		      if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
   		    	cursorAlbun.moveToFirst();
   				batch = cursorAlbun.getString(0);
  		      }
   		      
	    	  cursorAlbun.close();
    	      db.close();
    	      
    		  if(WeiLa !=0){
				if(DateUtil.compareTime(mStartDay,mLimitDay)<0){
					mStartDay = mLimitDay;
				    mEndDay = DateUtil.addDate(mStartDay, 7);
				}	
			  }
			  getGroupData(this, mStartDay, mEndDay, null, null);
			  ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			  ((Button) findViewById(R.id.btn_next_date)).setText("下一批");
			  ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			  ((Button) findViewById (R.id.btn_prev_date)).setText("上一批");
			  setTitle(getString(R.string.app_name)+":[依批號結算]"+mode_E[mGroupMode]);
			  break;
		default:
			break;
		}

		final int count1 = mExpandAdapter.getGroupCount();
		for (int i = 0; i < count1; i++) {
			mExpandListView.collapseGroup(i);
		}
		mExpandAdapter.notifyDataSetChanged();
		
		setCondition();	
	}
	
	// Parses the server reply into the same group and child lists as the local path. Everything up
	// to and including "rep03;" is dropped. Groups are split on ";HHHH\r\n", and records within a
	// group on ";SSSS\r\n". The first record is the group row and later ones are children, with
	// ";"-separated fields in the local queries' column order.
	Handler mHandlerQDR_31 = new Handler() { 
       @Override
       public void handleMessage(Message msg) {
           // 此方法在ui线程运行   
           String Hresult = null;
	       switch(msg.what) {
	          case REFRESH_DATA:
	        	 if(msg.obj instanceof String){
        	         Hresult = (String)msg.obj;
	        	 }

        	     // A reply without the group marker past index 2 is ignored, leaving the list and
        	     // summary views unchanged.
        	     if (Hresult !=null && Hresult.indexOf("HHHH\r\n")>2) {
        	    	 Hresult = Hresult.substring(Hresult.indexOf("rep03;")+6);
        	    	 
        	         Log.i("DOWNLOAD_31",Hresult);
        	         
        	         String[] LineH = Hresult.substring(0, Hresult.length()-6).split(";HHHH\r\n");
        	         
        	         LinkedList<GroupData> groups = new LinkedList<GroupData>();
		    		 LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
		    		 
        	         for (int xx=0;xx<LineH.length;xx++){
        	        	 
        	        	 String[] LinesH = LineH[xx].substring(0, LineH[xx].length()-6).split(";SSSS\r\n");
        	        	 GroupData datah = new GroupData();
        	        	 String[] Lineshh = LinesH[0].split(";");
					     datah.SEARCH =Lineshh[5];
						   
						 // Totals add onto the fields that getGroupData reset before the request
						 // was sent.
						 T30 = Utilis.toInt(Lineshh[0])+Utilis.toInt(Lineshh[1]);
						 TT30+=T30;
						 M30 = Utilis.toDouble(Lineshh[2]);
						 TM30+=M30;
						 M10 = Utilis.toDouble(Lineshh[3]);
						 TM10+=M10;
						 
						 datah.strText2 ="銷:"+df.format(T30)+"件";		
						 datah.strOriMoney = "銷$:"+df.format(M30);
						   
					     if (M30 > 0 && PSWD ==0) {
					    	datah.strTextG2 = "成本$:"+df.format(M10); 	
				            datah.strMoney  = "毛:$"+df.format(M30-M10)+"/"+df.format(Math.round(((M30-M10)*100/M30)))+"%";
					     }else{
					    	datah.strMoney = "毛:xxxxxx";
					     }
					     
					     if (sSort ==0) datah.Sort = M30;
					     else if (sSort ==1) datah.Sort = T30;
					     else if (sSort ==2) datah.Sort = M30-M10;
					     
						 StkT = TT30; 
				         StkM = TM30; 
				         Profit =TM30-TM10; 
				         Profits = Math.round(Profit*100/TM30);
						
						 // An empty picture field falls back to "drawable.icon".
						 if (Lineshh[7] != null && Lineshh[7].length() > 0) {
						    datah.strPic = Lineshh[7];
						 } else {
						    datah.strPic = "drawable.icon";
					 	 }
						
						 datah.strTextG1 = Lineshh[5];
						 datah.strText1 = Lineshh[6];
			
						 groups.add(datah);
	        	         List<PxData> listData = new ArrayList<PxData>();
        	        	 for (int yy=1;yy<LinesH.length;yy++){
        	        		 String[] Lines = LinesH[yy].split(";");
        	        		
        	                 // Child records with fewer than ten fields are skipped, since fields
        	                 // 8 and 9 are read below.
        	                 if(Lines.length<10) continue;
        	        	 
						     PxData data = new PxData();
						     data.iGoods = Lines[5];
						     data.iName = Lines[6];
						     data.iPic = Lines[7];
						     data.iImpo ="銷:"+df.format(Utilis.toInt(Lines[0])+Utilis.toInt(Lines[1]))+"件/$"+df.format(Utilis.toDouble(Lines[2]));

                             if (PSWD==0) {
						        data.iMoney ="銷:$"+df.format(Utilis.toDouble(Lines[2]))+"("+df.format(Utilis.toDouble(Lines[3]))+")";
	                         }else{
		                        data.iMoney ="銷:$"+df.format(Utilis.toDouble(Lines[2]))+"(XXX)";
	                         }
	    					   
						     M10 = Utilis.toDouble(Lines[3]);
	                         M30 = Utilis.toDouble(Lines[2]);
						       
						     data.iCountry = Lines[8] ;
						     data.iNumber  = Lines[9] ;
						       
						     if (M30 > 0 && PSWD ==0) {
							    data.iCompany  = "毛:$"+df.format(M30-M10)+"/"+(df.format(Math.round(((M30-M10)*100/M30))))+"%";
							 }else{
								data.iCompany = "毛:xxxxxx";
							 }
							   
							 if (sSort ==0) data.Sort = Utilis.toDouble(Lines[2]);
						     else if (sSort ==1) data.Sort = Utilis.toInt(Lines[0])+Utilis.toInt(Lines[1]);
						     else if (sSort ==2) data.Sort = M30-M10;
							   
						     listData.add(data);   
                         }  
	        	        // Added after each group's children, keeping childs aligned with groups
	        	        // even for a group with no children.
	        	        childs.add(listData); 
        	         } 
        	         
         		     mExpandAdapter.setData(groups, childs);
  		             mExpandAdapter.notifyDataSetChanged();
  		             
				     ((TextView) findViewById(R.id.text_t10)).setText(df.format(StkT)+"件");
				     ((TextView) findViewById(R.id.text_r10)).setText("$:"+df.format(StkM));
				     ((TextView) findViewById(R.id.text_t30)).setText("$:"+df.format(TM10));
				     ((TextView) findViewById(R.id.text_r30)).setText("$:"+df.format(Profit)+"/"+df.format(Profits)+"%");
        	     } 

	         break;
	       default:
		     break;
	       }
    }
  };
		
    // Serves groups and childs, two parallel lists in which childs.get(g) holds group g's
    // children; setData replaces both so the list redraws from the newest load.
    class ExpandItemAdapter extends BaseExpandableListAdapter {

		private Context context;

		LinkedList<GroupData> groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
		
		public ExpandItemAdapter(Context context) {
			this.context = context;
			
		    asyncImageFileLoader = new AsyncImageFileLoader(); 
		}
		
		public void setData(LinkedList<GroupData> groups,
				LinkedList<List<PxData>> childs) {
			// The old lists are cleared before the references are replaced; every caller passes
			// freshly built lists.
			if (this.groups != null)
				this.groups.clear();
			if (this.childs != null)
				this.childs.clear();
			this.groups = groups;
			this.childs = childs;
		}
	   
	    public PxData getData(int groupPosition,int childPosition) {
	    	return (PxData)childs.get(groupPosition).get(childPosition);
	    }

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions and hasStableIds returns false, so ids carry no meaning across
			// reloads.
			return childPosition;
		}
		
		private class ViewHolder {
			ImageView imageItem;
			TextView textName;
			TextView textMoney;
			TextView textGoodsNo;
			TextView textImpo;
			TextView textCountry;
			TextView textCompany;
			TextView textNumber;
			
		}
		
		private class GroupViewHolder {
			ImageView imageIcon;
			TextView text1;
			TextView text2;
			TextView textMoney;
			TextView textOriMoney;
			TextView textG1;
			TextView textG2;
		}
       
        private AsyncImageFileLoader asyncImageFileLoader;
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			PxData data = childs.get(groupPosition).get(childPosition);
			
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = null;
			
			// Rows are recycled: a new view is inflated only when none is given, and its widgets
			// are kept in a ViewHolder tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView
						.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView
						.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView
						.findViewById(R.id.text_pimpo);
			    holder.textName = (TextView) convertView
					    .findViewById(R.id.text_pname);

			    holder.textNumber = (TextView) convertView
					.findViewById(R.id.text_pnumber);
			    holder.textMoney = (TextView) convertView
					.findViewById(R.id.text_pmoney);
			
			    holder.textCountry = (TextView) convertView
					.findViewById(R.id.text_pcountry);
			    holder.textCompany = (TextView) convertView
					.findViewById(R.id.text_pcompany);
				

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("0.00");
			try {
				// Picture values are resource names passed to Utilis.getResourceImage. Group mode
				// TOP6 always gets icon_store because its picture column is UNIT1.
				if (mGroupMode != GroupMode.TOP6 && (data.iPic != null && data.iPic.length() > 0) ) {
					holder.imageItem.setImageDrawable(Utilis.getResourceImage(QRep_03.this, data.iPic));
				} 
			    else{
			    	holder.imageItem.setImageResource(R.drawable.icon_store);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			holder.textName.setText(data.iName);
			holder.textGoodsNo.setText(data.iGoods);  
			holder.textImpo.setText(data.iImpo);
			holder.textMoney.setText(data.iMoney);
			
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textNumber.setText(data.iNumber);
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupData data = groups.get(groupPosition);
			
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GroupViewHolder holder = null;

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.plist_group,
						null);
				holder = new GroupViewHolder();

			    TextView time = (TextView) convertView.findViewById(R.id.text_ttime);
			    // The time field of the shared group layout has no role here and is made
			    // invisible.
			    time.setVisibility(View.INVISIBLE);
			
				holder.imageIcon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			    holder.textMoney = (TextView) convertView
					    .findViewById(R.id.textMoney);
			    holder.textOriMoney = (TextView) convertView
					    .findViewById(R.id.textOriMoney);
			    holder.textG1 = (TextView) convertView
					    .findViewById(R.id.textg1);
			    holder.textG2 = (TextView) convertView
					    .findViewById(R.id.textg2);
				
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.imageIcon.setVisibility(View.VISIBLE);
			
			try {
				if (mGroupMode != GroupMode.TOP6 && (data.strPic != null && data.strPic.length() > 0)) {
					holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QRep_03.this, data.strPic));
				} else{
					holder.imageIcon.setImageResource(R.drawable.icon_store);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try{
				// In group mode 9 the season value picks from Season_Array; an index outside 0 to
				// 4 throws and is caught.
				if (mGroupMode ==9)   holder.text1.setText(Season_Array[Utilis.toInt(data.strText1)]);
				else holder.text1.setText(data.strText1);
            }catch(Exception e){
            	e.printStackTrace();
            }
	        holder.text2.setText(data.strText2);

			holder.textOriMoney.setText(data.strOriMoney);  
			holder.textMoney.setText(data.strMoney);
			
			holder.textG1.setText(data.strTextG1);
			holder.textG2.setText(data.strTextG2); 

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	// Display texts for one group row, built by getGroupData or by the reply handler. SEARCH and
	// SEARCH1 hold the raw key values; SEARCH1 is set only on the local path.
	class GroupData {
		public double Sort = 0;
		public String strPic;
		public String SEARCH;
		public String SEARCH1;
		public String strText1;
		public String strText2;
		public String strTextG1;
	    public String strTextG2;
		public String strOriMoney;
	    public String strMoney;
	}

	// Display texts for one goods row under a group; iImpo and iMoney keep the formats that the A4
	// detail print splits apart.
	class PxData {
		public double Sort;
		public String iPic; 
		public String iGoods; 
		public String iName;
		public String iImpo;
		public String iMoney;
		public String iCountry;
		public String iNumber;
		public String iCompany;
		public String iFormdate;
		
	}

	// Group mode codes; they double as array indexes into sql_A, sql_D and mode_E.
	public interface GroupMode {

		int TOP1 = 1;

		int TOP2 = 2;

		int TOP3 = 3;
		
		int TOP4 = 4;

		int TOP5 = 5;

		int TOP6 = 6;
		
		int TOP7 = 7;

		int TOP8 = 8;

		int TOP9 = 9;
		
		int TOPA = 10;
	}

	ExpandableListView mExpandListView = null;
	private LinearLayout lTableView = null; 
    private LinearLayout mLayoutRoot = null;

	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>(); 
	
	int Wheight;
	int Wwidth;
	// Defaults, overwritten in onCreate from the screen size.
	int tableHeight = 30;
	int tabless = 6;
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	// Stock table cells: mCountRow maps a row index to row*100, and mCountCell maps row*100 plus
	// the column to the cell text. Example: row 2, column 3 is key 203.
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	
	// Child chosen from the long-press menu and read by goQhis.
	PxData data = null; 


	// Draws the colour-by-size table into mLayoutRoot: one header row, then one row per colour
	// with code, name and three numeric cells per size. It returns without changes if any of the
	// three joined lists is empty.
	private void makeTable(String kGoods,String kSplitColorNo, String kSplitColor,String kSplitSizes) {
		
		double[] attot=null;
		
		if (kSplitSizes == null || kSplitSizes.length() <= 0) return;
		if (kSplitColorNo == null || kSplitColorNo.length() <= 0) return;
		if (kSplitColor == null || kSplitColor.length() <= 0) return;
			
    	mArrayColorNumber.clear();
    	mArrayColorNumber.removeAll(mArrayColorNumber);
    	mArrayColorName.clear();
    	mArrayColorName.removeAll(mArrayColorName);
	    String[] anumber = kSplitColorNo.split("，");
	    String[] anames = kSplitColor.split("，");
	    String[] asizes = kSplitSizes.split(",");
	    String[] ttot,ptot;
	    attot = new double[asizes.length*anumber.length];
		
		for (int i = 0; i < anumber.length; i++) {
			mArrayColorNumber.add(anumber[i]);
		}
		anames = kSplitColor.split("，");
		for (int i = 0; i < anames.length; i++) {
			mArrayColorName.add(anames[i]);
		}
		mLayoutRoot.removeAllViews();
		
		mSizeLink.clear();
		mCountRow.clear();
		mCountCell.clear();
		// Header: code, colour, then three columns per size. Example: sizes "S,M" give 代碼, 顏色, S進,
		// S銷(訂), S存, M進, M銷(訂), M存, eight columns.
		mSizeLink.add("代碼");
		mSizeLink.add("顏色");
		ttot = new String[asizes.length*3*anumber.length];
	    ptot = new String[asizes.length*anumber.length];
	    for (int i = 0; i < asizes.length*3*anumber.length; i++) { 
	    	ttot[i] = "0";
	    }
	    for (int i = 0; i < asizes.length*anumber.length; i++) { 
	    	ptot[i] = "";
	    }
		for (int i = 0; i < asizes.length; i++) {
				mSizeLink.add(asizes[i]+"進"); 
			    mSizeLink.add(asizes[i]+"銷(訂)");
				mSizeLink.add(asizes[i]+"存"); 
		}     
		
		// Every cell from column 1 on is first given the colour name. The numeric fill below
		// overwrites columns 2 onward, leaving the name in column 1.
		for (int i = 0; i <= mArrayColorName.size(); i++) {
			mCountRow.put(i, i * 100);
			for (int k = 0; k < mSizeLink.size(); k++) {
				if (i == 0) {
				    // 第一行显示表头
				    mCountCell.put(k, mSizeLink.get(k));
				} else if (k == 0) {
					// 其他行的第0列应显示 色号
					mCountCell.put(i * 100 + k, mArrayColorNumber.get(i - 1));
				} else {
					// 其他行应显示 数据
					mCountCell.put(i * 100 + k, mArrayColorName.get(i - 1));
				}
			}
		}
		
		try{
			// The returned counts hold one row per colour, split on the full-width comma; each
			// row's values are split on ASCII commas and placed from column 2 in order. Columns
			// without a value keep the colour name. A failure is printed, and the table still
			// draws with the names.
			String mCountList = PosUtilis.getQMtrioArray(QRep_03.this, kGoods, kSplitColorNo,kSplitColor,kSplitSizes, mDept, "",nPart,1);
		    String[] numberLevel1 = mCountList.toString().split("，");
		    for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
			    //填入各格數值
		    	String[] numberLevel2 = numberLevel1[nRow - 1].split(",");
			    int nLevel2 = 0; 
			    int nCellKey = mCountRow.get(nRow);
			
			    for (int i = 2; i < mSizeLink.size(); i++) {
				    if (nLevel2 < numberLevel2.length) {
					    mCountCell.put(nCellKey + i, numberLevel2[nLevel2]);
				    }
				    nLevel2++;
			    }
		       
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		
		ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
		table.removeAll(table);
		// 轉入資料
		for (int i = 0; i <= mArrayColorName.size(); i++) {
			TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
			for (int k = 0; k < titles.length; k++) {
				if (k <=1){
			    	// Code and colour columns get Wwidth/(tabless+1)-8 pixels and the rest
			    	// Wwidth/tabless-8; for example, width 720 with tabless 9 gives 64 and 72.
			    	titles[k] = new TableAdapter.TableCell(Wwidth/(tabless+1)-8, tableHeight, 0);
				}else{
				    titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight, 0);
				}
			}
			table.add(new TableAdapter.TableRow(titles));
		}
		// All rows share the same widths, so row 0 serves as the template for every row; the text
		// comes from mCountCell by row index.
		TableAdapter.TableRow tableRow = table.get(0);
		for (int i = 0; i <= mArrayColorName.size(); i++) {
			TableRowView row = new TableRowView(this, tableRow,0,i);
		    mLayoutRoot.addView(row);
		}
	}
	
	// One horizontal row of fixed-size TextViews; the 1-pixel right and bottom margins over the
	// black row background draw the grid lines.
	public class TableRowView extends LinearLayout {
		public TableRowView(Context context, TableAdapter.TableRow tableRow, int imode, int position) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			String colStr="01";
			for (int i = 0; i < tableRow.getSize(); i++) {
				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tableCell.width, tableCell.height);
				layoutParams.setMargins(0, 0, 1, 1);
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);
				// Cells without a mapped key show "X".
				if (mCountRow.containsKey(position)) {
        		    int key = mCountRow.get(position);
        		   
		            if (mCountCell.containsKey(key+i)) {
		            	textCell.setText(String.valueOf(mCountCell.get((key + i))));
		            } else {
				       textCell.setText("X");
		            }
	            } else {
		    	   textCell.setText("X");
	            }
		   
		    	// Ids are position*200 plus the column.
		    	textCell.setId(position*200+i);
		    	textCell.setTextColor(Color.BLACK);
		    	
		    	if (position>=1 && i>=2) {
		    		// Numeric cells cycle by column: i=2 gives (2+2)%3 = 1, yellow, the 進 column;
		    		// i=3 gives green for 銷; i=4 gives blue for 存.
		    		if (((i+2)%3)==1){
		    			textCell.setBackgroundResource(R.drawable.keypad_yellow);
		    		}else if (((i+2)%3)==2){
		    			textCell.setBackgroundResource(R.drawable.keypad_green);
		    		}else if (((i+2)%3)==0){
		    			textCell.setBackgroundResource(R.drawable.keypad_blue2);
		    		}
				}else if (position>0 && i==0 && imode ==0){
				   // The code column's background comes from the third ";"-separated field of
				   // DBUtil.ColorGetTxt, converted to an int.
				   String colorN = DBUtil.ColorGetTxt(QRep_03.this, textCell.getText().toString());
				   String[] colors = colorN.split(";");						  
				   textCell.setBackgroundColor(Utilis.toInt(colors[2]));	
				   
				}else if (position==0 && imode ==1 && i>1){
				   String colorN = DBUtil.ColorGetTxt(QRep_03.this, textCell.getText().toString());
				   String[] colors = colorN.split(";");	
				   
                   if (((i+1)%3)==0){
					  colStr = textCell.getText().toString();
					  colorN = DBUtil.ColorGetTxt(QRep_03.this, textCell.getText().toString());
					  colors = colorN.split(";");
				   }
                   if (((i+1)%3)==2){
    			      textCell.setBackgroundResource(R.drawable.keypad_blue2);
    		       }else{
    				  textCell.setBackgroundColor(Utilis.toInt(colors[2]));
    		       }

				}else{
				   textCell.setBackgroundColor(Color.rgb(208, 208, 208));
				}

				addView(textCell, layoutParams);			
			}
			
			this.setBackgroundColor(Color.BLACK);	
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);	
    
		// The first two items pick the main-goods or detail columns; the other four pick the kind
		// filter.
		menu.add(0, MENU_MAIN, 0, "依主貨做統計");
		menu.add(0, MENU_DETAIL, 1, "依明細做統計");
		
		menu.add(0, MENU_S1S2, 2, "銷貨+員購");
		menu.add(0, MENU_S1, 3, "銷貨(不計員購)");
		menu.add(0, MENU_S2, 4, "員購(不計銷貨)");
		menu.add(0, MENU_S3, 5, "零售業績統計");

		return true;
	}
    
	// Ids follow Menu.FIRST in item order.
	private static final int MENU_MAIN = Menu.FIRST;

	private static final int MENU_DETAIL = Menu.FIRST + 1;
	
	private static final int MENU_S1S2 = Menu.FIRST + 2;
	private static final int MENU_S1 = Menu.FIRST + 3;
	private static final int MENU_S2 = Menu.FIRST + 4;
	private static final int MENU_S3 = Menu.FIRST + 5;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Changes the goods columns or SQLADD, then refreshes the title and reloads; the list is
		// not collapsed here.
		switch (item.getItemId()) {
		case MENU_MAIN:
			GoodChg ="A.GOODSNO";
	    	ColorChg ="A.COLORS";
	    	SizeChg ="A.SIZES";
	    	ConChg = "主貨";
			break;
			
		case MENU_DETAIL:
			GoodChg ="A.GOODSNOS";
	    	ColorChg ="A.UNIT1";
	    	SizeChg ="A.SIZES";
	    	ConChg = "明細";
			break;
			
		case MENU_S1S2:
			// Every filter variant keeps ISCONFIRM='Y'; the last one also requires TRADETYPE '5'.
			SQLADD = "(A.QKIND ='30' OR A.QKIND ='31' OR A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
			break;
			
		case MENU_S1:
			SQLADD = "(A.QKIND ='30' OR A.QKIND ='31') and A.ISCONFIRM='Y'";
			break;
			
		case MENU_S2:
			SQLADD = "(A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
			break;
			
		case MENU_S3:
			SQLADD = "A.TRADETYPE='5' and ( A.QKIND ='30' OR A.QKIND ='31') and A.ISCONFIRM='Y'";
			break;
			
		
		default:
			break;
		}
		setCondition();
		getGroupData(QRep_03.this,mStartDay,mEndDay,null,null);
		
		return true;
	}

}
