/*
 * Builds a sales, stock and margin report from the local SQLite tables qitems, qcust, qfact and
 * qdetail, and shows it as two expandable lists that can be printed or passed on as A4 text.
 * onCreate loads the customer and supplier lookups and then calls startIniDb, which makes sure the
 * zansly_stk working table exists. That table is either reused or refilled by startDB, and then
 * getGroupData fills the first list for the current mGroupMode. Tapping a child either drills into
 * getGroupData1 (floor becomes 1) or opens a gallery or a color/size matrix, which makeTable
 * builds and TableRowView draws row by row. The running totals (T10, TT10, StkT and the rest),
 * Loca and sPrintB are shared fields: each list build rewrites them, and the long-press print
 * menus read whatever the last build left.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.TableAdapter.TableCell;
import com.zenlelio.adapter.TableAdapter.TableRow;
import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;
import com.pwbuyer.main.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "UseSparseArrays", "HandlerLeak", "InflateParams" })
public class QRep_07 extends Activity {	
	
	// Backs mExpandListView with the summary groups from getGroupData; mExpandAdapter1 backs
	// mExpandListView1 with the per-goods drill-down from getGroupData1.
	ExpandItemAdapter mExpandAdapter= null;
	ExpandItemAdapter mExpandAdapter1= null;
	TextView  mTextDuration=null;
	LinearLayout mDisplayStk;
	private final int RESULT_GALLERY = 6666;
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();
	private LinkedList<GroupData> mGroupList1 = new LinkedList<GroupData>();
	// Selects the grouping and is used directly as an index into sql_A, sql_B, sql_C and sql_D,
	// whose slot 0 is empty; it also chooses the extra label lookups in getGroupData. onCreate
	// overrides it from the search_group extra, and the top buttons change it later.
	int mGroupMode  = GroupMode.TOP3;
	
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
	String dfPic =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/04.jpg";
	
	// Both arrays are split from '!&!'-separated ini values. deptStr[5] is the department code
	// compared with each row's DEPTNO to decide which incoming column counts, deptStr[6] is its
	// name, and deptStr[0] is the child filter when aPart is 1.
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	private String[] importStr = Utilis.getIni(this, "SYS", "IMPORT", 9).split("!&!");
	int mCloud = Utilis.toInt(importStr[2]);
	String clouds = "http://" + importStr[0]+File.separator +importStr[1] +File.separator;
	String uriAPI1 = clouds + "qrep06_1.php";
	String mDept = deptStr[5];
	String aDept = deptStr[0];
	// Placeholders only: onCreate replaces bgDate and enDate with slots 7 and 8 of the INIH/QHIS
	// ini entry, and startDB writes them back there. Dates are kept as yyyy/MM/dd, and the date
	// picker reads year, month and day from the fixed substrings 0-4, 5-7 and 8-10.
	String	bgDate = "2016/05/31";
	String	enDate = "2016/11/31";
	int mYear =2016;
	int mMonth =12;
	int mDay =31;
	int floor = 0;
	
	public ProgressDialog myDialog = null;
    protected static final int REFRESH_DATA = 0x00000001;

	// Formats every shown and printed amount with the pattern in style, applied in onCreate, so
	// 12345.6 appears as 12,346.
	DecimalFormat df = new DecimalFormat();
	String style = ",###";
	
	// sepa ends each command line in sPrintB. sepaA4 separates fields in the A4 text, where
	// ';SSSS\r\n' ends a row and ';HHHH\r\n' ends a group.
	String	sepa = "\r\n";
	String	sepaA4 =";";
	StringBuffer sPrintB = new StringBuffer();
	StringBuffer sPrintA4 = new StringBuffer();
	// Loca is the vertical position of the next printed line, and each block adds its own step to
	// it. Once Loca passes 2400, the buffer is sent as a partial job and Loca restarts at 0. Lgap
	// is the x position of the right-hand column and is raised to 280 for the wider setting.
	int Loca = 0;
	int Lgap = 230;
	String	mTitleP  ="";

	// PSWD is 0 only when deptStr[4] is "0"; then the group and child texts include profit. aPart
	// becomes 1 when deptStr[0] differs from deptStr[5], and then child queries list only DEPTNO
	// deptStr[0].
	int PSWD = 1;
	int	aPart=0;

	String	GoodChg = "A.GOODSNO";
	String 	ColorChg = "A.COLORS";
	String 	SizeChg = "A.SIZES";
	String 	ConChg = "主貨";

	
	//主檔
	String SQLADD= "(A.QKIND ='30' OR A.QKIND ='31' OR A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";

	// Customer lookup filled in onCreate: slot 0 always holds deptStr[5] with the default picture,
	// and slots 1 to deptN-1 hold the qcust rows with TR '20'. DepIndex maps each code to its slot
	// as '_code_NNN;' so that getDeptIndex can find it by a text search.
	int deptN=1;
	String	DepNo[];
	String	DepNa[];
	String	DepPic[];
	String	DepIndex = "";
	
	// Supplier lookup from qfact, built the same way as the customer one; when rows exist,
	// FactIndex starts with the entry '_K001_000;'.
	int FactN=1;
	String	FactNo[];
	String	FactNa[];
	String	FactPic[];
	String	FactIndex = "";

	//QMATRIO
	int ColNoSizN=0;
	String[][] ColNoSiz;
	int[][] Otott;
	// CountX is the first non-aggregate column of every report query: CntmSQL selects seven sums
	// at positions 0 to 6, so the grouping columns start at 7.
	int CountX = 7;
	
	// Seven aggregates shared by every report query: 0 UNIT10, 1 UNIT20, 2 UNIT21, 3 UNIT34, 4
	// ACOST, 5 SUBPRICE and 6 DEPTNAME, which startDB fills with a numeric cost value. The
	// trailing comma lets the column list from sql_A, sql_B or the inline lists follow directly.
	String 	CntmSQL="sum(UNIT10),sum(UNIT20),sum(UNIT21),sum(UNIT34),sum(ACOST),sum(SUBPRICE),sum(DEPTNAME), "
				+ "";

	// Group-level column lists indexed by mGroupMode. The text between the leading space and '
	// from' is reused as the GROUP BY list, so mode 2 groups by P3,P3,DEPTNO and yields one row
	// per price and department. The third column must stay DEPTNO, because getGroupData reads it
	// at CountX+2.
	String[] sql_A = {"",   //1
			" GOODSNO,GOODSNAME,DEPTNO,PIC from zansly_stk ",  //2最佳暢銷
			" P3,P3,DEPTNO from zansly_stk ",  //3批價
			" DEPTNO,DEPTNO,DEPTNO from zansly_stk ",  //4門市
			" SUPPLY,SUPPLY,DEPTNO from zansly_stk ",  //5廠商
			" GOODSTYPE,GOODSTYPE,DEPTNO from zansly_stk",  //6類別
			" P5,P5,DEPTNO from zansly_stk",  //7售價
			" COUNTRY,COUNTRY,DEPTNO from zansly_stk ",  //8國別
	};
	// Column matched against a group's SEARCH key when getGroupData fetches that group's children.
	// Entry i must name the same column that sql_A[i] puts at CountX.
	String[] sql_D = {
			"DEPTNO",  //門店
			"GOODSNO",  //貨品
			"P3",  //批價
			"DEPTNO",  //門店
			"SUPPLY",  //廠商
			"GOODSTYPE",  //分類
			"P5",  //售價
			"COUNTRY",  //國別
	};

	String[] mode_E = {"",  //1
			"依貨品排行",  //2最佳暢銷
			"依批價排行",  //3批價
			"依門市排行",  //4門市
			"依廠商排行",  //5廠商
			"依類別排行",  //6類別
			"依售價排行",  //7售價
			"依國別排行",  //8國別
	};
	
	// Pairs of columns that getGroupData1 filters on, the department first and the mode's key
	// second, indexed by mGroupMode; slots 0 and 1 are empty.
	String[][] sql_C = { {"",""},  //門店
			{"",""},  //貨品

			{"DEPTNO","P3"},  //批價
			{"DEPTNO","GOODSNO"},  //門店
			{"DEPTNO","SUPPLY"},  //廠商
			{"DEPTNO","GOODSTYPE"},  //分類
			{"DEPTNO","P5"},  //售價
			{"DEPTNO","COUNTRY"},  //國別
	};
	
	// Child-level column lists, again indexed by mGroupMode and reused as GROUP BY. DEPTNO comes
	// first, so each child is one department. The second column (CountX+1) becomes the child's
	// iFormdate, which is passed to getGroupData1 as field2.
	String[] sql_B = {"",  //1
			" DEPTNO,GOODSNOS,GOODSNAME,PIC from zansly_stk ",  //2最佳暢銷
			" DEPTNO,P3,P3  from zansly_stk ",  //3批價
			" DEPTNO,GOODSNO,GOODSNAME,PIC from zansly_stk ",  //4門市
			" DEPTNO,SUPPLY,SUPPLY from zansly_stk ",  //5廠商
			" DEPTNO,GOODSTYPE,GOODSTYPE from zansly_stk",  //6類別
			" DEPTNO,P5,P5 from zansly_stk",  //7售價
			" DEPTNO,COUNTRY,COUNTRY from zansly_stk ",  //8國別
	};
	
	String[] Season_Array={"春","夏","秋","冬","四季"};
	
	String mKind=null;
	// 0 orders children by UNIT34 descending; 1 orders them by UNIT34 ascending and then by the
	// stock formula. The prev and next buttons set it.
	double sSort=0;
	// QKIND value handed to the A4 report screen, and QHis_kind value handed to QHis.
	int nKind = 30;

	DatePicker dp1 ;
	DatePicker dp2;
	String btns = null;
	String[] bttns;
	
    /** 全部合計 */
    int TT10=0  ,T10=0 ,  TT30=0 ,  T30=0 , TS30=0 ,S30=0,StkT=0,StkTT=0;
    // Per-group values (T10, M10, T30, M30, S30, StkT, StkM, Profit) and report-wide totals (TT*,
    // TM*, TS30, StkTT, StkMM, Profits). getGroupData and getGroupData1 zero and refill them, and
    // the print menus later read whatever the last build left. The int fields truncate values that
    // are added with getInt.
    double TM10=0  ,M10=0 ,  TM30=0 ,  M30=0 ,Profits=0 ,Profit=0,StkM=0,StkMM=0;

    
	ExpandableListView mExpandListView = null;
	ExpandableListView mExpandListView1 = null;
	int Wheight;
	int Wwidth;
	// Cell height and column divisor for makeTable and mHandlerQm; onCreate derives both from the
	// screen size.
	int	tableHeight = 30;
	int	tabless = 6;
	private LinearLayout lTableView = null;
	private LinearLayout	mLayoutRoot = null;
	// Color codes and names for the matrix rows, split by makeTable from the strings gathered in
	// the child click.
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();//顏色代碼
	private ArrayList<String> mArrayColorName = new ArrayList<String>();//顏色名稱
	// mSizeLink holds the matrix header: '代碼' and '顏色', then three columns per size.
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
    // mCountRow maps a matrix row number to its base key, and mCountCell maps base key plus column
    // to the cell text; TableRowView reads both. makeTable uses row*100 as the base key,
    // mHandlerQm uses row*200.
    HashMap<Integer,Integer> mCountRow = new HashMap<Integer,Integer>();
    HashMap<Integer,String> mCountCell = new HashMap<Integer,String>();
	// Last child built or picked. goQhis reads iFormdate from it, so the long-press 'track' option
	// sets it just before calling goQhis.
	PxData datax = null;
	
	// A result for request code 1001 that is not RESULT_OK closes the screen; other request codes
	// are ignored.
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1001:
				if (resultCode != RESULT_OK) {
					finish();
				}
				break;
		}
    }
	

    /** 自定义ExpandableListView需要的数据实体类 */
    class GroupData
    {
    	/**
    	 * Group row of either list. The str* fields are ready-made texts for the group layout and
    	 * the print lines; SEARCH keeps the raw grouping value that the child query filters on.
    	 */
    	public double Sort=0;
        /** 组名称 **/
        public String strLeftTop;
        public String strLeftM;
        public String strLeftD;
        public String strPic;
        public String strRightTop;
        public String strRightM;
        public String strRightD;
        public String SEARCH;
    }
    /** PxData ExpandableListView需要的数据实体类 */
    class PxData
    {
    	/**
    	 * Child row: pre-formatted texts, a picture path, and iFormdate, the raw key used for
    	 * drill-down, gallery and history lookups ('none' marks the placeholder row).
    	 */
    	public double Sort;
        /** 子项内容 **/

        public String iTopLeft;
        public String iMidLeft;
        public String iDnLeft;
        public String iDnMid;
        public String iFormdate;
        public String iPic;
        public String iTopRight;
        public String iMidRight;
        public String iDnRight;
    }

	// Sets up the screen and loads the customer and supplier lookups. It then hands over to
	// startIniDb, which ends either by filling the first list or by asking the user how to
	// proceed.
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep07);

		/** 取得目前画面大小为何 */
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
       
    	Wwidth = dm.widthPixels; // 螢幕寬度（畫素）
    	Wheight = dm.heightPixels; // 螢幕高度（畫素）

    	lTableView = (LinearLayout)findViewById(R.id.tableview);	
		
		//修正大小
		tableHeight = Wheight/24;
		// Column divisor for the matrix cells: a 720 px screen gives 720/100+2 = 9 and a 1080 px
		// screen gives 1080/140+1 = 8. tableHeight is one 24th of the screen height.
		if (Wwidth<=800){
			tabless = (Wwidth/100)+2;
		}else{
			tabless = (Wwidth/140)+1;
		}
		df.applyPattern(style);
		mTextDuration=(TextView)findViewById(R.id.text_stk_duration);
		mGroupMode = this.getIntent().getIntExtra("search_group", GroupMode.TOP3);
		//FindViewIds
		((Button) findViewById(R.id.btn_stk_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top4)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top5)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top6)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top7)).setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_stk_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_next_date)).setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_stk_btn0)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_btn2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_btn3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_btn4)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_btn5)).setOnClickListener(new MainClick());
		
		mTextDuration.setOnClickListener(new MainClick());
		// Shows the last stored period first; startIniDb or startDB may replace it.
		bgDate = Utilis.getIni(this,"INIH", "QHIS", 7);
		enDate = Utilis.getIni(this,"INIH", "QHIS", 8);
		mTextDuration.setText( bgDate + " ~ " +enDate );

		mDisplayStk= (LinearLayout)findViewById(R.id.layout_stk_bottom);
		// The matrix panel stays hidden until a child click asks for it, and any touch scroll of
		// either list hides it again.
		mDisplayStk.setVisibility(View.GONE);
		mLayoutRoot = (LinearLayout)findViewById(R.id.root);
		mExpandListView = (ExpandableListView)findViewById(R.id.list_item_stk_expand);
		mExpandAdapter = new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
		mExpandListView.setOnItemLongClickListener(mLongClickListener);

		mExpandListView1 = (ExpandableListView)findViewById(R.id.list_item_stk_expand1);
		mExpandAdapter1 = new ExpandItemAdapter(this);
		mExpandListView1.setOnChildClickListener(mChildClcik);
		mExpandListView1.setAdapter(mExpandAdapter1);

		if (deptStr[4].equalsIgnoreCase("0")){
			((LinearLayout)findViewById(R.id.layout_stk_top)).setVisibility(View.VISIBLE);
			PSWD = 0;
		}else{
			((LinearLayout)findViewById(R.id.layout_stk_top)).setVisibility(View.GONE);
		}

		if (!deptStr[0].equalsIgnoreCase(deptStr[5])){
			aPart = 1;
		}
		
		//客戶
		SQLiteDatabase db = Utilis.getDB(this);
		// Customers with TR '20' other than deptStr[5], with the code bound as an argument.
		// Example: rows C01 and C02 give deptN 3, slots 1 and 2, and DepIndex
		// '_X_000;_C01_001;_C02_002;', where X is deptStr[5].
		Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME,PIC from qcust where TR='20' and  CUSTNO <>?" + " order by CUSTNO", new String[]{deptStr[5]});
		if (cs.getCount() > 0)	{
			deptN =cs.getCount()+1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			DepPic = new String[deptN];

			DepIndex="_"+deptStr[5]+"_000;";

			cs.moveToFirst();
			for (int i = 0; i < cs.getCount(); i++) {
				// Cursor row i goes to slot i+1, because slot 0 is reserved for deptStr[5].
				DepNo[i+1]=cs.getString(0);
				DepNa[i+1]=cs.getString(1);
				DepPic[i+1]=cs.getString(2);
				// Left-pads the position to three digits: 7 gives '0007', whose last three
				// characters are '007'. getDeptIndex reads back exactly these three characters, so
				// positions must stay within 0 to 999.
				String FF="000"+(i+1);
				DepIndex+="_"+cs.getString(0)+"_"+FF.substring(FF.length()-3)+";";
				cs.moveToNext();
			}
		}else{
			// With no other customer there are still two slots, and both describe deptStr[5].
			deptN =2;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			DepPic = new String[deptN];
			DepNo[1]=deptStr[5];
			DepNa[1]=deptStr[6];
			DepPic[1]=dfPic;
			DepIndex="_"+deptStr[5]+"_000;";
		}

		// Slot 0 is filled after either branch, so it always holds deptStr[5].
		DepNo[0]=deptStr[5];
		DepNa[0]=deptStr[6];
		DepPic[0]=dfPic;
		
		// Suppliers from qfact, indexed the same way as customers; with no rows the arrays hold
		// only the code K001.
		Cursor csf = db.rawQuery("select FACTNO,FACTNAME,PIC from qfact order by FACTNO", null);
		if (csf.getCount() > 0)	{
			FactN =csf.getCount()+1;
			FactNo = new String[FactN];
			FactNa = new String[FactN];
			FactPic = new String[FactN];

			FactIndex="_K001_000;";

			csf.moveToFirst();
			for (int i = 0; i < csf.getCount(); i++) {
				FactNo[i+1]=csf.getString(0);
				FactNa[i+1]=csf.getString(1);
				FactPic[i+1]=csf.getString(2);
				String FF="000"+(i+1);
				FactIndex+="_"+csf.getString(0)+"_"+FF.substring(FF.length()-3)+";";
				csf.moveToNext();
			}
		}else{
			FactN =1;
			FactNo = new String[FactN];
			FactNa = new String[FactN];
			FactPic = new String[FactN];
			FactNo[0]="K001";
			FactNa[0]="K001";
			FactPic[0]=dfPic;
			FactIndex="_K001_000;";
		}
		db.close();
		cs.close();
		csf.close();
		

		// Highlights the button of the starting mode; a mode without a case leaves the button
		// colors unchanged.
		switch(this.mGroupMode){
		case GroupMode.TOP1:
			resetButton(R.id.btn_stk_top1);
			break;
		case GroupMode.TOP2:
			resetButton(R.id.btn_stk_top2);
			break;
		case GroupMode.TOP3:
			resetButton(R.id.btn_stk_top3);
			break;
		case GroupMode.TOP4:
			resetButton(R.id.btn_stk_top4);
			break;
		case GroupMode.TOP5:
			resetButton(R.id.btn_stk_top5);
			break;
		case GroupMode.TOP6:
			resetButton(R.id.btn_stk_top6);
			break;
		case GroupMode.TOP7:
			resetButton(R.id.btn_stk_top7);
			break;
		}	

		// Must run after both adapters exist, because every path through startIniDb ends in
		// getGroupData, which writes to mExpandAdapter.
		startIniDb(this);

		// Only the touch-scroll state acts, by hiding the matrix panel mDisplayStk; fling and idle
		// do nothing.
		mExpandListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {  
                case OnScrollListener.SCROLL_STATE_FLING:

                    break;  
                case OnScrollListener.SCROLL_STATE_IDLE:

                    break;  
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                	mDisplayStk.setVisibility(View.GONE);
                    break;
                }  
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
		});

		mExpandListView1.setOnScrollListener(new OnScrollListener() {
			
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {  
                case OnScrollListener.SCROLL_STATE_FLING:

                    break;  
                case OnScrollListener.SCROLL_STATE_IDLE:

                    break;  
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                	mDisplayStk.setVisibility(View.GONE);
                    break;
                }  
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
		});
		
	}
	
    @Override
    public void onResume() {
        super.onResume();
    }

	// Fills the first list. One query sums each grouping key per department, and consecutive rows
	// with the same key are folded into one GroupData. Then one child query per group lists the
	// departments behind it. floor is reset to 0 and the first list is shown, so this call is also
	// the way back from drill-down.
	public void getGroupData(Context context ,String condition,String conditionValue){
		floor = 0;
		mExpandListView1.setVisibility(View.GONE);
    	mExpandListView.setVisibility(View.VISIBLE);
    	((Button) findViewById(R.id.btn_stk_exit)).setText("離開");
		if (mGroupList != null) mGroupList.clear();
		SQLiteDatabase db=Utilis.getDB(context);
		
		try{
			StringBuffer bufCategory = new StringBuffer();
			// Every build starts both the per-group and the report totals from zero, because these
			// fields are shared with getGroupData1 and the handlers.
			T10=0  ;
			M10=0 ;
			T30=0   ;
			M30=0 ;
			TT10=0  ;
			TM10=0 ;
			TT30=0   ;
			TM30=0 ;
			S30=0 ;
			TS30=0 ;
			StkT = 0;
			StkM = 0;
			StkTT = 0;
			StkMM = 0;
			
			Profit = 0;
			Profits = 0;
			
			bufCategory.delete(0, bufCategory.toString().length());
			
			// Example for mode TOP2: 'select sum(UNIT10),...,sum(DEPTNAME),  P3,P3,DEPTNO from
			// zansly_stk  group by P3,P3,DEPTNO', which returns one row per price and department.
			bufCategory.append("select "+CntmSQL);
			bufCategory.append(sql_A[mGroupMode]);

			// Derives the GROUP BY list from sql_A by dropping the leading space and everything
			// from ' from' on.
			bufCategory.append(" group by "+sql_A[mGroupMode].substring(1, sql_A[mGroupMode].indexOf(" from")));
			
			Cursor cursorGroup = null;
			LinkedList<GroupData> groups = new LinkedList<GroupData>();
			LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
			
			cursorGroup = db.rawQuery(bufCategory.toString(),null);
			
			// The first row opens the first group before the loop; mMkey holds the key of the
			// group being filled.
			if ( cursorGroup != null && cursorGroup.getCount() > 0  ) {
				cursorGroup.moveToFirst();
				GroupData data = new GroupData();
				String mMkey=cursorGroup.getString(CountX);
				data.strLeftTop = cursorGroup.getString(CountX);
				// Labels per mode: TOP1 takes the picture from PIC at CountX+3, TOP3 adds the
				// customer name and picture found through DepIndex, TOP4 adds the supplier name
				// and picture through FactIndex, and the other modes show dfPic.
				if( mGroupMode ==GroupMode.TOP1 ){
					data.strPic = cursorGroup.getString(CountX+3);
				}else if ( mGroupMode ==GroupMode.TOP3){
					data.strLeftTop = cursorGroup.getString(CountX)+"/"+ DepNa[getDeptIndex("_"+cursorGroup.getString(CountX)+"_")];
					data.strPic=DepPic[getDeptIndex("_"+cursorGroup.getString(CountX)+"_")];
				}else if ( mGroupMode ==GroupMode.TOP4){
					data.strLeftTop = cursorGroup.getString(CountX)+"/"+ FactNa[getFactIndex("_"+cursorGroup.getString(CountX)+"_")];
					data.strPic=FactPic[getFactIndex("_"+cursorGroup.getString(CountX)+"_")];
				}else{
					data.strPic=dfPic;
				}
				data.strLeftM = cursorGroup.getString(CountX+1);
				data.SEARCH= cursorGroup.getString(CountX);
				
				for(int i=0;i<cursorGroup.getCount();i++ ){
					// On a key change the finished group is formatted and stored, the per-group
					// sums are reset while the report totals keep running, and a new group starts.
					// This grouping depends on rows with the same key arriving next to each other.
					if (!mMkey.equalsIgnoreCase(cursorGroup.getString(CountX))){
						data.strRightTop = "("+df.format(M10)+")進:"+df.format(T10);
						if (PSWD==0){
							data.strRightD = "(利:"+ df.format(Profit) + ")銷:("+df.format(M30)+")"+df.format(T30)+"件";
						}else{
							data.strRightD= "銷:("+df.format(M30)+")"+df.format(T30)+"件";
						}
						data.strRightM = "("+df.format(StkM)+")存:"+ df.format(StkT);
			        	groups.add(data);
			        	mMkey = cursorGroup.getString(CountX);
			        	data = new GroupData();

				     	T10=0  ;
				     	M10=0 ;
				     	T30=0   ;
				     	M30=0 ;
				     	S30=0 ;
				     	StkT = 0;
				     	StkM = 0;
						Profit = 0;
			        	data.strLeftTop = cursorGroup.getString(CountX);
			        	
						if( mGroupMode ==GroupMode.TOP1 ){
							data.strPic = cursorGroup.getString(CountX+3);
						}else if ( mGroupMode ==GroupMode.TOP3){
							data.strLeftTop =cursorGroup.getString(CountX)+"/"+ DepNa[getDeptIndex("_"+cursorGroup.getString(CountX)+"_")];
							data.strPic=DepPic[getDeptIndex("_"+cursorGroup.getString(CountX)+"_")];
						}else if ( mGroupMode ==GroupMode.TOP4){
							data.strLeftTop =cursorGroup.getString(CountX)+"/"+ FactNa[getFactIndex("_"+cursorGroup.getString(CountX)+"_")];
							data.strPic=FactPic[getFactIndex("_"+cursorGroup.getString(CountX)+"_")];
						}else{
							data.strPic=dfPic;
						}
						
						data.strLeftM = cursorGroup.getString(CountX+1);
						data.SEARCH= cursorGroup.getString(CountX);
					}	
				
					// Column 3 is counted into T30 and shown after 銷, column 5 into M30, column 4
					// (ACOST) into S30, and column 6 (the DEPTNAME cost value) into M10. Profit
					// adds column 5 minus column 4, and StkM adds column 6 minus column 4.
					T30+=cursorGroup.getInt(3);
					TT30+=cursorGroup.getInt(3);
					
		     		M30+=cursorGroup.getDouble(5);
		     		TM30+=cursorGroup.getDouble(5);
		     		
		     		S30+=cursorGroup.getInt(4);
		     		TS30+=cursorGroup.getInt(4);

		     		Profit+=cursorGroup.getDouble(5)-cursorGroup.getInt(4);
		     		Profits+=cursorGroup.getDouble(5)-cursorGroup.getInt(4);

	     			StkM+=cursorGroup.getInt(6)-cursorGroup.getInt(4);
	     			StkMM+=cursorGroup.getInt(6)-cursorGroup.getInt(4);
	     			M10+=cursorGroup.getInt(6);
		     		TM10+=cursorGroup.getInt(6);
						
		     		// Incoming quantity depends on the row's department: for deptStr[5] it is
		     		// UNIT10-UNIT20, for any other department UNIT21-UNIT20, and stock is that
		     		// value minus UNIT34. Example: an own row with 50, 5 and UNIT34 20 gives 45 in
		     		// and 25 in stock. Another row with UNIT21 30, UNIT20 0 and UNIT34 10 adds 30
		     		// and 20, so the group shows 75 and 45.
		     		if (cursorGroup.getString(CountX+2).equalsIgnoreCase(deptStr[5])){
		     			T10+=cursorGroup.getInt(0)-cursorGroup.getInt(1);
		     			TT10+=cursorGroup.getInt(0)-cursorGroup.getInt(1);

		     			StkT+=cursorGroup.getInt(0)-cursorGroup.getInt(1)-cursorGroup.getInt(3);
		     			StkTT+=cursorGroup.getInt(0)-cursorGroup.getInt(1)-cursorGroup.getInt(3);
		     		}else{
		     			T10+=cursorGroup.getInt(2)-cursorGroup.getInt(1);
		     			TT10+=cursorGroup.getInt(2)-cursorGroup.getInt(1);

		     			StkT+=cursorGroup.getInt(2)-cursorGroup.getInt(1)-cursorGroup.getInt(3);
		     			StkTT+=cursorGroup.getInt(2)-cursorGroup.getInt(1)-cursorGroup.getInt(3);
		     		}
					cursorGroup.moveToNext();
				}

				// The last group is added only if some per-group value is nonzero, so a final
				// group whose sums are all zero is dropped.
				if (T10!=0 || M10!=0 || T30!=0 || M30!=0 || S30!=0||StkT!=0||StkM!=0){
					data.strRightTop = "("+df.format(M10)+")進:"+df.format(T10);
					if (PSWD==0){
						data.strRightD = "(利:"+ df.format(Profit) + ")銷:("+df.format(M30)+")"+df.format(T30)+"件";
					}else{
						data.strRightD= "銷:("+df.format(M30)+")"+df.format(T30)+"件";
					}
					data.strRightM = "("+df.format(StkM)+")存:"+ df.format(StkT) + "件";
					groups.add(data);
				}
			}
			cursorGroup.close();

	    	((TextView)findViewById(R.id.text_stk_t10)).setText("總進:" + df.format(TT10) + "件$: "+df.format(TM10));
	    	((TextView)findViewById(R.id.text_stk_r10)).setText("總銷:"+ df.format(TT30) + "件 $: "+df.format(TM30));
	    	((TextView)findViewById(R.id.text_stk_t30)).setText("總利:"+ df.format(Profits));
	    	((TextView)findViewById(R.id.text_stk_r30)).setText("總存:"+ df.format(StkTT) + "件$: "+df.format(StkMM));//現在庫存成本金
		
	    	// One child query per group. childs receives one list per group in the same order, and
	    	// the adapter relies on that order to pair children with groups.
	    	if ( groups.size() > 0 ){
				StringBuffer bufList = new StringBuffer();
				for(int i=0;i<groups.size();i++ ){			
					bufList.delete(0, bufList.toString().length());
					bufList.append("select "+CntmSQL);
					bufList.append(sql_B[mGroupMode]);
					String[] listArgs;
					// With aPart 1, only the department deptStr[0] is listed under each group.
					if (aPart==1){
						bufList.append(" where DEPTNO =?");
						bufList.append(" and "+sql_D[mGroupMode]+"=?");
						listArgs = new String[]{deptStr[0], String.valueOf(groups.get(i).SEARCH)};
					}else{
						bufList.append(" where "+sql_D[mGroupMode]+"=?");
						listArgs = new String[]{String.valueOf(groups.get(i).SEARCH)};
					}
					bufList.append(" group by "+sql_B[mGroupMode].substring(1, sql_B[mGroupMode].indexOf(" from")));
					// sSort 0 puts the largest UNIT34 first; sSort 1 sorts by UNIT34 ascending and
					// then by UNIT10+UNIT21-UNIT20-UNIT34.
					if (sSort==0){
						bufList.append(" order by sum(UNIT34)  desc");
					}else{
						bufList.append(" order by sum(UNIT34),sum(UNIT10+UNIT21-UNIT20-UNIT34)");
					}

					Cursor cursor = db.rawQuery(bufList.toString(), listArgs);
					List<PxData> listData = new ArrayList<PxData>();
					if (cursor!=null){
						if (cursor.getCount()>0){
							cursor.moveToFirst();
				       
							for(int k =0;k<cursor.getCount();k++){
								datax = new PxData();
								// The child label is 'code/name', with the name taken from
								// DepIndex; getGroupData1 later takes the code back as the text
								// before the first '/'. iFormdate keeps the raw key column for
								// drill-down and the gallery.
								datax.iTopLeft= cursor.getString(CountX)+"/" +  DepNa[getDeptIndex("_"+cursor.getString(CountX)+"_")];
								datax.iMidLeft= cursor.getString(CountX+1)+"/" ;
								datax.iDnLeft =cursor.getString(CountX+2);
								datax.iFormdate = cursor.getString(CountX+1);
								if( mGroupMode ==GroupMode.TOP1 || mGroupMode ==GroupMode.TOP3){
									datax.iPic = cursor.getString(CountX+3);
								}else if ( mGroupMode ==GroupMode.TOP4){
									datax.iMidLeft = cursor.getString(CountX+1)+"/"+ FactNa[getFactIndex("_"+cursor.getString(CountX+1)+"_")];
								}else{
									datax.iPic=dfPic;
								}
								// Child values are assigned rather than added, because each cursor
								// row is already one department's total; the same own/other rule
								// picks the incoming column.
								T30=cursor.getInt(3);
					     		M30=cursor.getDouble(5);
					     		S30=cursor.getInt(4);
								if (cursor.getString(CountX).equalsIgnoreCase(deptStr[5])){
					     			T10=cursor.getInt(0)-cursor.getInt(1);
					     			StkT =cursor.getInt(0)-cursor.getInt(1)-cursor.getInt(3);
					     			M10=cursor.getInt(6);
					     			StkM =M10-S30;
								}else{
					     			T10=cursor.getInt(2)-cursor.getInt(1);
					     			StkT =cursor.getInt(2)-cursor.getInt(1)-cursor.getInt(3);
					     			M10=cursor.getInt(6);
					     			StkM =M10-S30;
								}
								// Only children with positive stock are listed.
								if (StkT>0){
									datax.iTopRight =  "("+df.format(M10)+")進:"+df.format(T10)+"件";
									if (PSWD==0){
										datax.iMidRight = "(利:"+df.format(M30-S30)+")銷:("+df.format(M30)+")"+df.format(T30)+"件:";
									}else{
										datax.iMidRight = "銷:("+df.format(M30)+")"+df.format(T30)+"件:";
									}
									datax.iDnRight = "("+df.format(StkM)+")存:"+df.format(StkT)+"件:" ;
									listData.add(datax);
								}
								cursor.moveToNext();
							}
						}
						
						// A group with no listed child still gets one placeholder row, so its
						// child list is never empty; iFormdate 'none' marks that row.
						if (listData.isEmpty()){
							datax = new PxData();
							datax.iFormdate = "none";
							datax.iTopLeft = "已無存貨";
							datax.iMidLeft = "";
							datax.iPic = dfPic;
							datax.iTopRight = "進:";
							datax.iMidRight = "銷:";
							datax.iDnRight = "存:";
							listData.add(datax);
						}
						childs.add(listData);
					}
					cursor.close();
				}
			}
			db.close();

			// setData swaps in the new lists, and notifyDataSetChanged redraws the list.
			mExpandAdapter.setData(groups, childs);
			mExpandAdapter.notifyDataSetChanged();
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.close();
		}
		
	}
	
	// Drill-down list for one department and one key value: field1 is the department code, and
	// field2 is the value for the mode's sql_C key column. Groups are goods numbers with positive
	// stock, and children are their GOODSNOS, color and size rows. This method zeros and
	// overwrites the same total fields as getGroupData, report totals included.
	public void getGroupData1(Context context ,String field1,String field2){
		if (mGroupList1 != null) mGroupList1.clear();
		SQLiteDatabase db=Utilis.getDB(context);
		
		try{
			StringBuffer bufCategory = new StringBuffer();
			T10=0  ;
			M10=0 ;
			T30=0   ;
			M30=0 ;
			TT10=0  ;
			TM10=0 ;
			TT30=0   ;
			TM30=0 ;
			S30=0 ;
			TS30=0 ;
			StkT = 0;
			StkM = 0;
			StkTT = 0;
			StkMM = 0;
			
			Profit = 0;
			Profits = 0;

			bufCategory.delete(0, bufCategory.toString().length());
			
			bufCategory.append("select "+CntmSQL);
			bufCategory.append(" GOODSNO,GOODSNAME,PIC,max(COLORS),max(SIZES) from zansly_stk ");

			// Example for mode TOP4 with field1 'C01' and field2 'S9': the clause 'where DEPTNO=?
			// and SUPPLY=?' is bound to C01 and S9.
			bufCategory.append(" where "+sql_C[mGroupMode][0]+"=? and " + sql_C[mGroupMode][1] +"=?");
			bufCategory.append(" group by GOODSNO,GOODSNAME,PIC ");
			// GOODSNO comes first in the ordering, so sSort only orders rows within the same goods
			// number.
			if (sSort==0){
				bufCategory.append(" order by GOODSNO,sum(UNIT34)  desc");
			}else{
				bufCategory.append(" order by GOODSNO,sum(UNIT34),sum(UNIT10+UNIT21-UNIT20-UNIT34)");
			}
			Cursor cursorGroup = null;
			LinkedList<GroupData> groups = new LinkedList<GroupData>();
			LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
			
			cursorGroup = db.rawQuery(bufCategory.toString(), new String[]{String.valueOf(field1), String.valueOf(field2)});
			
			if ( cursorGroup != null && cursorGroup.getCount() > 0  ) {
				cursorGroup.moveToFirst();
				for(int i=0;i<cursorGroup.getCount();i++ ){
					GroupData data = new GroupData();
					data.SEARCH= cursorGroup.getString(CountX);

					T30=cursorGroup.getInt(3);
		     		M30=cursorGroup.getDouble(5);
		     		S30=cursorGroup.getInt(4);
	     			StkM =cursorGroup.getInt(6)-cursorGroup.getInt(4);
		     		
	     			M10=cursorGroup.getInt(6);
		     		TM10=cursorGroup.getInt(6);
		     		
					// The department is fixed by field1 here, so the own/other incoming rule is
					// decided from it for every row.
					if (field1.equalsIgnoreCase(deptStr[5])){
		     			T10=cursorGroup.getInt(0)-cursorGroup.getInt(1);
		     			StkT =cursorGroup.getInt(0)-cursorGroup.getInt(1)-cursorGroup.getInt(3);
					}else{
		     			T10=cursorGroup.getInt(2)-cursorGroup.getInt(1);
		     			StkT =cursorGroup.getInt(2)-cursorGroup.getInt(1)-cursorGroup.getInt(3);
					}
					// Goods without positive stock are left out entirely, and their children are
					// never queried.
					if (StkT>0){
						data.strRightTop = "("+df.format(M10)+")進:"+df.format(T10);
						data.strRightD = "("+df.format(M30)+")銷:"+ df.format(T30);
						data.strRightM = "("+df.format(StkM)+")存:"+ df.format(StkT);
			        	
			        	data.strLeftTop = cursorGroup.getString(CountX)+"/"+cursorGroup.getString(CountX+1) ;
			        	
						data.strPic = cursorGroup.getString(CountX+2) ;
							
						// max(COLORS) and max(SIZES) fill the second and third left-hand lines of
						// the group.
						data.strLeftM = cursorGroup.getString(CountX+3);
			        	data.strLeftD = cursorGroup.getString(CountX+4);
			        	
			        	groups.add(data);
					}
					cursorGroup.moveToNext();
				}
			}		
	    	cursorGroup.close();

	    	if ( groups.size() > 0 ){
				StringBuffer bufList = new StringBuffer();
				for(int i=0;i<groups.size();i++ ){			
					bufList.delete(0, bufList.toString().length());
					bufList.append("select "+CntmSQL);
					bufList.append(" GOODSNOS,GOODSNAME,PIC,COLOR,SIZE from zansly_stk ");
					// Uses the same two filters plus the goods number, so children stay inside the
					// selected department and key.
					bufList.append(" where "+sql_C[mGroupMode][0]+"=? and " + sql_C[mGroupMode][1] +"=?");
					bufList.append(" and GOODSNO=?");
					bufList.append(" group by GOODSNOS,GOODSNAME,PIC,COLOR,SIZE ");
					if (sSort==0){
						bufList.append(" order by sum(UNIT34)  desc");
					}else{
						bufList.append(" order by sum(UNIT34),sum(UNIT10+UNIT21-UNIT20-UNIT34) ");
					}
					
					Cursor cursor = db.rawQuery(bufList.toString(), new String[]{String.valueOf(field1), String.valueOf(field2), String.valueOf(groups.get(i).SEARCH)});

					List<PxData> listData = new ArrayList<PxData>();
					if (cursor!=null){
						if (cursor.getCount()>0){
							cursor.moveToFirst();
				       
							for(int k =0;k<cursor.getCount();k++){
								datax = new PxData();
								datax.iTopLeft = cursor.getString(CountX);
								datax.iMidLeft = cursor.getString(CountX+1);
								datax.iFormdate = cursor.getString(CountX);
								// The bottom-left line is 'color/size', built from COLOR and SIZE.
								datax.iDnLeft = cursor.getString(CountX+3)+"/"+cursor.getString(CountX+4);
								datax.iPic = cursor.getString(CountX+2);


								T30=cursor.getInt(3);
					     		M30=cursor.getDouble(5);
					     		S30=cursor.getInt(4);
	
								if (field1.equalsIgnoreCase(deptStr[5])){
					     			T10=cursor.getInt(0)-cursor.getInt(1);
					     			StkT =cursor.getInt(0)-cursor.getInt(1)-cursor.getInt(3);
					     			M10=cursor.getInt(6);
					     			StkM =M10-S30;
								}else{
					     			T10=cursor.getInt(2)-cursor.getInt(1);
					     			StkT =cursor.getInt(2)-cursor.getInt(1)-cursor.getInt(3);
					     			M10=cursor.getInt(6);
					     			StkM =M10-S30;
								}
								if (StkT>0){
									datax.iTopRight ="("+df.format(M10)+")進:"+df.format(T10)+"件";
									datax.iMidRight ="("+df.format(M30)+")銷:"+df.format(T30)+"件:";
									datax.iDnRight = "("+df.format(StkM)+")存:"+df.format(StkT)+"件:" ;
									listData.add(datax);
								}
								cursor.moveToNext();
							}
						
							// Unlike getGroupData, the placeholder is added only when the cursor
							// had rows but none of them had stock.
							if (listData.isEmpty()){
								datax = new PxData();
								datax.iFormdate = "none";
								datax.iTopLeft = "已無存貨";
								datax.iMidLeft = "";
								datax.iPic = dfPic;
								datax.iTopRight ="進:";
								datax.iMidRight ="銷:";
								datax.iDnRight = "存:" ;
								listData.add(datax);
							}
						}
						childs.add(listData);
					}
					cursor.close();
				}
			}
			db.close();

			mExpandAdapter1.setData(groups, childs);
			mExpandAdapter1.notifyDataSetChanged();
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.close();
		}
		
	}

	/** QC品項訊息列表Item 長按監聽器 */
    private LongClick mLongClickListener = new LongClick();
    class LongClick implements AdapterView.OnItemLongClickListener
    {
		/**
		 * A long press opens a print menu. The printer header is written into sPrintB before the
		 * menu appears, and the chosen option appends to it and sends it. Group rows offer summary
		 * or detail prints and A4 exports; child rows offer a single-group print or the history
		 * screen.
		 */
		public boolean onItemLongClick(AdapterView<?> parent, View childView, int flatPos,
				long id) {
			// The flat position is turned into a group index. The child index is taken from id,
			// and the history option uses it.
			long packedPos = ((ExpandableListView) parent).getExpandableListPosition(flatPos);
			final int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
			final int childPosition = ExpandableListView.getPackedPositionChild(id);
			// COMPANY ini fields: field 0 is printed as the report heading, and field 8 picks the
			// width setting (below 3 gives the narrow one).
			String[] compStr = Utilis.getIni(QRep_07.this, "USER", "COMPANY", 9).split("!&!");

			// Clears the buffer and restarts Loca, so each long press begins a new job.
			sPrintB.delete(0, sPrintB.toString().length());
			Loca = 0;
			sPrintB.append("^QXXXX,0,0"+sepa);
			if (Utilis.toInt(compStr[8])< 3){
				sPrintB.append("^W56"+sepa); 
			}else{
				sPrintB.append("^W75"+sepa); 
				Lgap=280;
			}
			sPrintB.append("^H8"+sepa);
			sPrintB.append("^P1"+sepa);
			sPrintB.append("^S4"+sepa);
			sPrintB.append("^AD"+sepa);
			sPrintB.append("^C1"+sepa);
			sPrintB.append("^R0"+sepa);
			sPrintB.append("~Q+0"+sepa);
			sPrintB.append("^O0"+sepa);
			sPrintB.append("^D0"+sepa);
			sPrintB.append("^E11"+sepa);
			sPrintB.append("~R20"+sepa);
			sPrintB.append("^L"+sepa);
			sPrintB.append("Dy2-me-dd"+sepa);
			sPrintB.append("Th:m:s"+sepa);
					
			// Each text line is placed at Loca, which grows by the line height just before it; the
			// two dashed rules are 5 units apart.
			Loca+=30;
			Loca+=2;
			sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+compStr[0] + "  銷售分析"+sepa);
			Loca+=50;
			sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+getTitleP(mGroupMode) + " "+sepa);
			Loca+=20;
			sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
			Loca+=5;
			sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
			if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
				String[] Lmenu ={"印製總表(不印明細)","印製指定資料(含所有明細)","印製總表(不印明細)A4","印製指定資料(含所有明細)A4","返回"};
					
				// Options 0 and 1 print through PosUtilis, options 2 and 3 send A4 text to MkqrSt,
				// and option 4 does nothing. All of them read mExpandAdapter and the shared totals
				// as the last build left them.
				DialogUtilis.showDialog(QRep_07.this, "請選擇以下功能", -1 , Lmenu, new IDialog(){
					@Override
					public void onDialogFinish(int pos, String choice){
						switch( pos ) {
						case 0:{
							//印製總表
							Loca+=40;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"總進: "+df.format(TT10)+"件"+sepa);
							sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+ "$ " + df.format(TM10) +sepa);
							Loca+=40;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"總銷: "+df.format(TT30)+"件"+sepa);
							sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+ "$ " + df.format(TM30) +sepa);
							Loca+=50;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"總毛利:$ "+df.format(Profits)+sepa);
							sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,"+"總存 "+df.format(StkTT)+"件/$ "+df.format(StkMM)+sepa);
							Loca+=20;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
							Loca+=5;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
							Loca+=10;
							// Each group takes 25+25+25+15 = 90 units of Loca. When Loca passes
							// 2400, the buffer so far is sent with startPartPrint, the code waits
							// 3 s, takes a fresh buffer from getPrintKind and restarts at 0. The
							// header ends at 272, so the first split comes after the 24th group
							// (272 + 24×90 = 2432).
							int count= mExpandAdapter.getGroupCount();
								
							for ( int g = 0 ; g < count ; g++ ){
								GroupData datag = mExpandAdapter.groups.get(g);
								Loca+=25;
								sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftTop+sepa);
								sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightTop+sepa);
								Loca+=25;
								sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftM+sepa);
								sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ datag.strRightD+sepa);
								Loca+=25;
								sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftD+sepa);
								sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightM+sepa);
									
								Loca+=15;
								sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"-------------------------------------------------"+sepa);
								if (Loca>2400){
									PosUtilis.startPartPrint(QRep_07.this,sPrintB, Loca);
									sPrintB.delete(0, sPrintB.toString().length());
									SystemClock.sleep(3000);//等待印表機作業完成
									sPrintB =  PosUtilis.getPrintKind(QRep_07.this, 1);
									Loca=0;
								}
							}
							
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
							Loca+=80;
							PosUtilis.startPrint(QRep_07.this,sPrintB, Loca);
							break;
						}
						// Prints only the pressed group and all its children. The page-split check
						// runs once, after all children, so the whole child list goes into one
						// buffer.
						case 1:{
							//印製指定資料
							int g=groupPosition;
							mExpandAdapter.getGroupCount();	
							GroupData datag = mExpandAdapter.groups.get(g);
							Loca+=25;
							sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftTop+sepa);
							sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightTop+sepa);
							Loca+=25;
							sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftM+sepa);
							sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ datag.strRightD+sepa);
							Loca+=25;
							sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftD+sepa);
							sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightM+sepa);
									
							Loca+=15;
							sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"-------------------------------------------------"+sepa);
							Loca+=5;
							sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"-------------------------------------------------"+sepa);
							//定義明細
							int countC = mExpandAdapter.getChildrenCount(g);
							for ( int i = 0 ; i < countC ; i++ ){
								datax = mExpandAdapter.getData(g, i);
								Loca+=25;
								sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datax.iTopLeft +sepa);
								sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ datax.iTopRight + sepa);
								Loca+=25;
								sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datax.iMidLeft +sepa);
								sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ datax.iMidRight + sepa);
								Loca+=25;
								sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+datax.iDnRight +"  ("+datax.iDnLeft + datax.iDnMid +")"+ sepa);
								// No dashed rule follows the last child; the closing double rule
								// comes instead.
								if (i <countC-1){
									Loca+=12;
									sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+"-------------------------------------------------"+sepa);
								}
							}	
							Loca+=10;
							if (Loca>2400){
								PosUtilis.startPartPrint(QRep_07.this,sPrintB, Loca);
								sPrintB.delete(0, sPrintB.toString().length());
								SystemClock.sleep(3000);//等待印表機作業完成
								sPrintB =  PosUtilis.getPrintKind(QRep_07.this, 1);
								Loca=0;
							}
							Loca++;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
							Loca+=5;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
							Loca+=80;
							PosUtilis.startPrint(QRep_07.this,sPrintB, Loca);
							break;
						}
						// A4 summary: the title text holds the totals, and the body holds one
						// block per group ended by ';SSSS\r\n', then a final ';HHHH\r\n'. MkqrSt
						// receives both with MODE 15 and empty dates.
						case 2:{
							sPrintA4.delete(0, sPrintA4.toString().length());
							StringBuffer sPrintA4T = new StringBuffer();
							sPrintA4T.append(compStr[0] + "  庫存分析("+ getTitleP(mGroupMode) +")"+sepaA4);
							sPrintA4T.append("總進: "+df.format(TT10)+"件\t\t($ " + df.format(TM10) +")"+sepaA4);
							sPrintA4T.append("總銷: "+ df.format(TT30)+"件\t\t($ "+ df.format(TM30) +")"+sepaA4);
							sPrintA4T.append("總毛利 $"+df.format(Profits)+	"\t\t總存 "+df.format(StkTT)+"件\t($ "+df.format(StkMM)+")"+sepaA4);
							sPrintA4T.append(""+sepaA4);
							sPrintA4T.append(""+sepaA4);
							
							int countA = mExpandAdapter.getGroupCount();
							for ( int g = 0 ; g < countA ; g++ ){
								GroupData datag = mExpandAdapter.groups.get(g);
								sPrintA4.append(datag.strLeftTop +sepaA4);
								sPrintA4.append(datag.strRightTop+sepaA4);
								sPrintA4.append(sepaA4);
								sPrintA4.append(datag.strRightD+sepaA4);
								sPrintA4.append(sepaA4);
								sPrintA4.append("庫 "+datag.strRightM+sepaA4);
								sPrintA4.append(";SSSS\r\n");
							}
							sPrintA4.append(";HHHH\r\n");
							Intent intent = new Intent();
							intent.putExtra("SERCH", "STD");
							intent.putExtra("QKIND",  nKind+"");
							intent.putExtra("MODE",  15);
							intent.putExtra("DEPTNO",  deptStr[5]);
							intent.putExtra("BUFSTR",  sPrintA4.toString());
							intent.putExtra("BUFTITLE",  sPrintA4T.toString());
							intent.putExtra("STARTDAY",  "");
							intent.putExtra("ENDDAY",   "");
							intent.setClass(QRep_07.this,  MkqrSt.class);  
							startActivity(intent);
							break;
						}
						// A4 with details: each group block is followed by its child blocks and
						// closed with ';HHHH\r\n'; the text is sent with MODE 12.
						case 3:{
							sPrintA4.delete(0, sPrintA4.toString().length());
							StringBuffer sPrintA4T1 = new StringBuffer();
							sPrintA4T1.append(compStr[0]+ "  銷售分析"+sepaA4);
							sPrintA4T1.append(getTitleP(mGroupMode)+" "+sepaA4);
							sPrintA4T1.append("總銷: "+df.format(TT30)+"件"+sepaA4);
							sPrintA4T1.append("$ " + df.format(TM30) + sepaA4);
							sPrintA4T1.append("成本:$ "+df.format(TM30-Profits)+sepaA4);
							sPrintA4T1.append("毛利 "+df.format(Profits)+sepaA4);
							
							int countB = mExpandAdapter.getGroupCount();
							for ( int g = 0 ; g < countB ; g++ ){
								GroupData datag = mExpandAdapter.groups.get(g);
								sPrintA4.append(datag.strLeftTop +sepaA4);
								sPrintA4.append(datag.strRightTop+sepaA4);
								sPrintA4.append(datag.strLeftM+sepaA4);
								sPrintA4.append(datag.strRightD+sepaA4);
								sPrintA4.append(datag.strLeftD+sepaA4);
								sPrintA4.append(datag.strRightM+sepaA4);
								sPrintA4.append(";SSSS\r\n");
								
								int countC = mExpandAdapter.getChildrenCount(g);
								for ( int i = 0 ; i < countC ; i++ ){
									datax = mExpandAdapter.getData(g, i);
									sPrintA4.append(datax.iTopLeft+sepaA4);
									sPrintA4.append(datax.iTopRight+sepaA4);
									sPrintA4.append(datax.iMidLeft +sepaA4);
									sPrintA4.append(datax.iMidRight +sepaA4);
									sPrintA4.append(datax.iDnRight +sepaA4);
									sPrintA4.append(datax.iDnLeft + datax.iDnMid+ sepaA4);
									sPrintA4.append(";SSSS\r\n");
								}	
								sPrintA4.append(";HHHH\r\n");	
							}	
							Intent intent2 = new Intent();
							intent2.putExtra("SERCH", "STD");
							intent2.putExtra("QKIND",  nKind+"");
							intent2.putExtra("MODE",  12);
							intent2.putExtra("DEPTNO",  deptStr[5]);
							intent2.putExtra("BUFSTR",  sPrintA4.toString());
							intent2.putExtra("BUFTITLE",  sPrintA4T1.toString());
							intent2.putExtra("STARTDAY",  "");
							intent2.putExtra("ENDDAY",   "");
							intent2.setClass(QRep_07.this,  MkqrSt.class);  
							startActivity(intent2);
							break;
						}

						}	
					}
				});
			}else{
				// Child menu: option 0 prints the group that holds the pressed child with all its
				// children, options 1 and 3 do nothing, and option 2 opens QHis in mode TOP3.
				String[] Lmenu ={"印製單項(明細)","印製單項(明細)A4","追蹤","返回"};
				DialogUtilis.showDialog(QRep_07.this, "請選擇以下功能", -1 , Lmenu, new IDialog(){
					@Override
					public void onDialogFinish(int pos, String choice){
						switch( pos ) {
							case 0:
								//印製單項
								GroupData datag = mExpandAdapter.groups.get(groupPosition);
	
								Loca+=40;
								sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftTop+sepa);
								sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightTop+sepa);
								Loca+=25;
								sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftM+sepa);
								sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ datag.strRightD+sepa);
								Loca+=25;
								sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+datag.strLeftD+sepa);
								sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+datag.strRightM+sepa);
									
								Loca+=15;
								sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"-------------------------------------------------"+sepa);
								Loca+=5;
								sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"-------------------------------------------------"+sepa);
									
								//定義明細
								int countC = mExpandAdapter.getChildrenCount(groupPosition);
								for ( int i = 0 ; i < countC ; i++ ){
									PxData data = mExpandAdapter.getData(groupPosition, i);
									Loca+=25;
									sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iTopLeft +sepa);
									sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ data.iTopRight + sepa);
									Loca+=25;
									sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iMidLeft +sepa);
									sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0,"+ data.iMidRight + sepa);
									Loca+=25;
									sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+data.iDnRight +"  ("+data.iDnLeft +data.iDnMid+ ")"+ sepa);
									if (i <countC-1){
										Loca+=12;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0,"+"-------------------------------------------------"+sepa);
									}
									// Here the page split is checked after every child, so a long
									// child list is sent in several parts.
									if (Loca>2400){
										PosUtilis.startPartPrint(QRep_07.this,sPrintB, Loca);
										sPrintB.delete(0, sPrintB.toString().length());
										SystemClock.sleep(3000);//等待印表機作業完成
										sPrintB =  PosUtilis.getPrintKind(QRep_07.this, 1);
										Loca=0;
									}
								}
								Loca+=5;
								sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"-------------------------------------------------"+sepa);
								Loca+=5;
								sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"-------------------------------------------------"+sepa);
								Loca+=10;
								Loca+=80;
								PosUtilis.startPrint(QRep_07.this,sPrintB, Loca);
								break;
							case 1:
								break;
							case 2:
								// History is offered only in TOP3, where children carry goods
								// numbers in iFormdate; datax is set first because goQhis reads
								// it.
								if (mGroupMode ==GroupMode.TOP3){
									datax = mExpandAdapter.getData(groupPosition, childPosition);
									goQhis();
									}
								break;
						}
					}
				});
			}
			return true;
		}
    }

	// Returns the caption of the button for the given mode, used as the print subtitle; an unknown
	// mode gives an empty string.
	private String getTitleP(int nGroupMode){
		String	titleP ="";
		switch(nGroupMode){
			case GroupMode.TOP1:
				titleP = ((Button) findViewById(R.id.btn_stk_top1)).getText().toString();
				break;
			case GroupMode.TOP2:
				titleP = ((Button) findViewById(R.id.btn_stk_top2)).getText().toString();
				break;
			case GroupMode.TOP3:
				titleP = ((Button) findViewById(R.id.btn_stk_top3)).getText().toString();
				break;
			case GroupMode.TOP4:
				titleP = ((Button) findViewById(R.id.btn_stk_top4)).getText().toString();
				break;
			case GroupMode.TOP5:
				titleP = ((Button) findViewById(R.id.btn_stk_top5)).getText().toString();
				break;
			case GroupMode.TOP6:
				titleP = ((Button) findViewById(R.id.btn_stk_top6)).getText().toString();
				break;
			case GroupMode.TOP7:
				titleP = ((Button) findViewById(R.id.btn_stk_top7)).getText().toString();
				break;
			}
		return titleP;
	}

    // Shared by both lists; floor tells which adapter the positions belong to.
    ExpandChildClick mChildClcik = new ExpandChildClick();
    class ExpandChildClick implements ExpandableListView.OnChildClickListener
    {
		public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
			Utilis.runVibrate(QRep_07.this);
			PxData data;
			// floor 0 means the first list is shown, and 1 means the drill-down list is shown.
			if (floor==0){
				data = mExpandAdapter.getData(groupPosition, childPosition);
			}else{
				data = mExpandAdapter1.getData(groupPosition, childPosition);
			}
			// Goods-level children (first-list children in TOP1 or TOP3, and any drill-down child)
			// open goods views; in the other modes a first-list child drills down instead.
			if ((floor==0 && (mGroupMode ==GroupMode.TOP1 ||mGroupMode ==GroupMode.TOP3)) || floor==1 ){
				String GoodsNo = data.iFormdate;
				// Everything from the first '-' on is cut off, so 'A123-01' becomes 'A123'; a '-'
				// at position 0 is kept.
				if (GoodsNo.indexOf("-")> 0){
					GoodsNo = GoodsNo.substring(0, GoodsNo.indexOf("-"));
				}
				// When deptN is above 1, the gallery receives the goods number in quotes followed
				// by ';0;1'. Otherwise the color/size matrix is shown in the bottom panel.
				if (deptN> 1){
					Bundle bundle = new Bundle();
					Intent intent = new Intent(); 
					bundle = new Bundle(); 
					bundle.putString("GalleryChild","'"+GoodsNo+"';0;1");
					intent.setClass(QRep_07.this, GalleryViewS.class); 
					intent.putExtras(bundle); 
					startActivity(intent);
				}else{
					//顯示清單
					mDisplayStk.setVisibility(View.VISIBLE);
					SQLiteDatabase db=Utilis.getDB(QRep_07.this);
					StringBuffer mColno = new StringBuffer();
					StringBuffer mColname = new StringBuffer();
					StringBuffer mSiz = new StringBuffer();
					
					// Distinct COLOR/UNIT1 pairs of the goods, joined with the full-width comma
					// '，' that makeTable splits on; sizes are joined with the ASCII comma instead.
					Cursor cst = db.rawQuery("select COLOR,UNIT1 from qitems "+ " where GOODSNO=? group by COLOR,UNIT1",new String[]{GoodsNo});
					if ( cst != null ) {
						if (cst.getCount()> 0){
							cst.moveToFirst();
							for(int x=0;x<cst.getCount();x++){
								if (mColno.length() <=0){
									mColno.append(cst.getString(0));
									mColname.append(cst.getString(1));
								}else{
									mColno.append("，"+cst.getString(0));
									mColname.append("，"+cst.getString(1));
								}
								cst.moveToNext();
							}
						}
					}
					cst.close();
					cst = db.rawQuery("select SIZE from qitems "+ " where GOODSNO=? group by SIZE",new String[]{GoodsNo});
					if ( cst != null ) {
						if (cst.getCount()> 0){
							cst.moveToFirst();
							for(int x=0;x<cst.getCount();x++){
									if (mSiz.length() <=0){
										mSiz.append(cst.getString(0));
									}else{
										mSiz.append(","+cst.getString(0));
									}
									cst.moveToNext();
							}
						}
					}
					cst.close();
			    	// makeTable draws something only if all three strings are non-empty.
			    	makeTable(GoodsNo, mColno.toString(), mColname.toString(),mSiz.toString());
					db.close();
				}				
			}else{
				// The placeholder row has no department to drill into.
				if ("none".equals(data.iFormdate)){
					return false;
				}
				// Switches to the drill-down level: the first list is hidden, the second is shown,
				// and the exit button is relabelled '返回'.
				floor = 1;
		    	mExpandListView.setVisibility(View.GONE);
		    	mExpandListView1.setVisibility(View.VISIBLE);
		    	((Button) findViewById(R.id.btn_stk_exit)).setText("返回");

				// The department code is the text before the first '/' of the child label, and the
				// key is iFormdate.
				String field1=data.iTopLeft.substring(0,data.iTopLeft.indexOf("/"));
				String field2=data.iFormdate;
				getGroupData1(QRep_07.this,field1,field2);
				
				// Starts the drill-down list with every group collapsed.
				int count = mExpandAdapter1.getGroupCount();
				if ( count > 0 ){
					for ( int i = 0 ; i < count ; i++ ){
						mExpandListView1.collapseGroup(i);
					}
					mExpandAdapter1.notifyDataSetChanged();
			    	return false;
				}
			}
			return false;
		}
    }

    class MainClick implements OnClickListener
    {
        
        /**
         * Every click vibrates first. Grouping buttons set mGroupMode and rebuild; prev and next
         * set the sort order sSort and rebuild. btn4 and the period text pick a new start date and
         * rebuild the table through startDB, and exit goes back one level.
         */
        public void onClick(View v)
        {
            int id = v.getId();
            Utilis.runVibrate(QRep_07.this);
            switch (id)
            {            
            case R.id.btn_stk_top1:{
            	resetButton(id);
				mGroupMode = GroupMode.TOP1;
				getGroupData(QRep_07.this, null, null);
				
				int count = mExpandAdapter.getGroupCount();
				for ( int i = 0 ; i < count ; i++ ){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
	        }	
				break;
        	// The date dialog starts at the current bgDate, parsed from fixed positions of
        	// 'yyyy/MM/dd'. The chosen date comes back with '-' and is stored with '/'. Calendar
        	// months count from 0, so May is set as 4.
        	case R.id.btn_stk_btn4:
            case R.id.text_stk_duration://選擇時間區間
	           	mYear = Utilis.toInt(bgDate.substring(0,4));
	        	mMonth = Utilis.toInt(bgDate.substring(5,7));
	        	mDay = Utilis.toInt(bgDate.substring(8,10));
	            Calendar c = Calendar.getInstance();
	            c.set(Calendar.YEAR, mYear);
	            c.set(Calendar.MONTH, mMonth - 1);//月從0開始
	            c.set(Calendar.DAY_OF_MONTH, mDay);
	            			
				DateUtil.showDateDialog(QRep_07.this,"請輸入正確交易日期", c,new IDateDialog() {
					public void onDateDialogFinish (String date,int year, int month, int day ){
						bgDate = date;
						bgDate = bgDate.replace("-", "/");
						Toast.makeText(QRep_07.this,"統計日期已改為:"+bgDate,Toast.LENGTH_SHORT).show(); 
						startDB();
					}
				} );
				break;
            case R.id.btn_stk_top2:{
            	resetButton(id);
				mGroupMode = GroupMode.TOP2;
				getGroupData(QRep_07.this, null, null);
				int count = mExpandAdapter.getGroupCount();
	        	
				for ( int i = 0 ; i < count ; i++ ){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
	        }
				break;
            case R.id.btn_stk_top3:{
            	resetButton(id);
				mGroupMode = GroupMode.TOP3;
				getGroupData(QRep_07.this, null, null);
				int count = mExpandAdapter.getGroupCount();
	        	
				for ( int i = 0 ; i < count ; i++ ){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
	        }
				break;
            case R.id.btn_stk_top4:{
            	resetButton(id);
				mGroupMode = GroupMode.TOP4;
				getGroupData(QRep_07.this, null, null);
				int count = mExpandAdapter.getGroupCount();
	        	
				for ( int i = 0 ; i < count ; i++ ){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
	        }
				break;
            // From the drill-down level this only switches back to the first list, whose contents
            // were kept.
            case R.id.btn_stk_exit:
				if (floor==0){
					finish();
				}else{
					floor = 0;
					mExpandListView1.setVisibility(View.GONE);
					mExpandListView.setVisibility(View.VISIBLE);
			    	((Button) findViewById(R.id.btn_stk_exit)).setText("離開");
				}
				break;
            case R.id.btn_stk_top5:{
            	resetButton(id);
				mGroupMode = GroupMode.TOP5;
				getGroupData(QRep_07.this, null, null);
				int count = mExpandAdapter.getGroupCount();
	        	
				for ( int i = 0 ; i < count ; i++ ){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
	        }
				break;
            case R.id.btn_stk_top6:{
            	resetButton(id);
				mGroupMode = GroupMode.TOP6;
				getGroupData(QRep_07.this, null, null);
				int count = mExpandAdapter.getGroupCount();
	        	
				for ( int i = 0 ; i < count ; i++ ){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
	        }
				break;
            case R.id.btn_stk_top7:{
            	resetButton(id);
				mGroupMode = GroupMode.TOP7;
				getGroupData(QRep_07.this, null, null);
				int count = mExpandAdapter.getGroupCount();
	        	
				for ( int i = 0 ; i < count ; i++ ){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
	        }
				break;
            // Rebuilds the same list; only the sort order changes.
            case R.id.btn_stk_prev_date:{
				sSort = 0;
				getGroupData(QRep_07.this, null, null);
				int count = mExpandAdapter.getGroupCount();
	        	
				for ( int i = 0 ; i < count ; i++ ){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
	        }
				break;
            case R.id.btn_stk_next_date:{
				sSort = 1;
				getGroupData(QRep_07.this, null, null);
				int count = mExpandAdapter.getGroupCount();
	        	
				for ( int i = 0 ; i < count ; i++ ){
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
	        }
				break;
        }
        
    }
}
	// Paints all seven mode buttons green and then the given one yellow, so exactly one stands
	// out.
	private void resetButton(int id){
		((Button) findViewById(R.id.btn_stk_top1)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_stk_top2)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_stk_top3)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_stk_top4)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_stk_top5)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_stk_top6)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_stk_top7)).setBackgroundResource(R.drawable.keypad_green);
	
		((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
    }


// Opens QHis for the goods number in datax.iFormdate, cut at the first '-' as in the child click,
// with QHis_kind nKind and mode 1.
private void goQhis(){
	String GoodsNo = datax.iFormdate;
	if (GoodsNo.indexOf("-")>0){
		GoodsNo = GoodsNo.substring(0,GoodsNo.indexOf("-"));
	}
	
	try {
        Intent intent = new Intent(); 
		intent.putExtra("QHis_kind", nKind); 
		intent.putExtra("QHis_mode", 1);
		intent.putExtra("QHis_User", "");
		intent.putExtra("QHis_Goods", GoodsNo);
		intent.setClass(QRep_07.this, QHis.class);
		startActivity(intent); 
	} catch (Exception e) {
	 e.printStackTrace();
    }
}

	// Builds the color/size matrix for one goods item in the bottom panel. Row 0 is the header and
	// each further row is one color, with three columns per size. Cell texts go into mCountCell
	// under row*100+column, and TableRowView then draws each row. Example: colors '01，02' and
	// sizes 'S,M' give 2+3×2 = 8 columns and 3 rows, and row 2, column 3 is stored under 203.
	private void makeTable(String kGoods,String kSplitColorNo,String kSplitColor,String kSplitSizes){
		// Nothing is drawn unless all three strings are non-empty, and in that case the previous
		// matrix stays on screen.
		if (kSplitSizes != null && kSplitSizes.length() > 0 && kSplitColorNo != null && kSplitColorNo.length() > 0
				&& kSplitColor != null && kSplitColor.length() > 0){
			mArrayColorNumber.clear();
			mArrayColorNumber.removeAll(mArrayColorNumber);
			mArrayColorName.clear();
			mArrayColorName.removeAll(mArrayColorName);
			String[] anumber = kSplitColorNo.split("，");
			String[] anames = kSplitColor.split("，");
			String[] asizes = kSplitSizes.split(",");
			double[] attot = new double[asizes.length * anumber.length];
			for (int i = 0; i < anumber.length; i++){
				mArrayColorNumber.add(anumber[i]);
			}
			anames = kSplitColor.split("，");
			for (int i = 0; i < anames.length; i++){
				mArrayColorName.add(anames[i]);
			}
			mLayoutRoot.removeAllViews();
			mSizeLink.clear();
			mCountRow.clear();
			mCountCell.clear();
			mSizeLink.add("代碼");
			mSizeLink.add("顏色");
			String[] ttot = new String[asizes.length * 3 * anumber.length];
			String[] ptot = new String[asizes.length * anumber.length];
			for (int i = 0; i < asizes.length * 3 * anumber.length; i++){
				ttot[i] = "0";
			}
			for (int i = 0; i < asizes.length * anumber.length; i++){
				ptot[i] = "";
			}
			//每個尺碼分 進/銷(訂)/存 三欄
			for (int i = 0; i < asizes.length; i++){
				mSizeLink.add(asizes[i] + "進");
				mSizeLink.add(asizes[i] + "銷(訂)");
				mSizeLink.add(asizes[i] + "存");
			}
			// Row keys are i*100, so they stay unique only while a row has fewer than 100 columns,
			// which means up to 32 sizes. Until the counts arrive, the data columns hold the color
			// name.
			for (int i = 0; i <= mArrayColorName.size(); i++){
				mCountRow.put(i, i * 100);
				for (int k = 0; k < mSizeLink.size(); k++){
					if (i == 0){
						mCountCell.put(k, mSizeLink.get(k));
					}else if (k == 0){
						mCountCell.put(i * 100 + k, mArrayColorNumber.get(i - 1));
					}else{
						mCountCell.put(i * 100 + k, mArrayColorName.get(i - 1));
					}
				}
			}
			// PosUtilis.getQMtrioArray returns one row per color joined by '，', with each row's
			// numbers joined by ','. The numbers fill columns from 2 on, and a short row leaves
			// its remaining columns showing the color name.
			try {
				String mCountList = PosUtilis.getQMtrioArray(this, kGoods, kSplitColorNo, kSplitColor, kSplitSizes,
						deptStr[5], "", aPart, 1);
				String[] numberLevel1 = mCountList.toString().split("，");
				for (int nRow = 1; nRow < mCountRow.size(); nRow++){
					String[] numberLevel2 = numberLevel1[nRow - 1].split(",");
					int nLevel2 = 0;
					int nCellKey = mCountRow.get(nRow).intValue();
					for (int i = 2; i < mSizeLink.size(); i++){
						if (nLevel2 < numberLevel2.length){
							mCountCell.put(nCellKey + i, numberLevel2[nLevel2]);
						}
						nLevel2++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every row uses the same widths: the two label columns get one (tabless+1)th of the
			// screen width and the data columns one tabless-th, each minus 8 px. With 720 px and
			// tabless 9, that is 64 px and 72 px.
			ArrayList<TableRow> table = new ArrayList<TableRow>();
			table.removeAll(table);
			for (int i = 0; i <= mArrayColorName.size(); i++){
				TableCell[] titles = new TableCell[mSizeLink.size()];
				for (int k = 0; k < titles.length; k++){
					if (k <= 1){
						titles[k] = new TableCell(Wwidth / (tabless + 1) - 8, tableHeight, 0);
					}else{
						titles[k] = new TableCell(Wwidth / tabless - 8, tableHeight, 0);
					}
				}
				table.add(new TableRow(titles));
			}
			// Row 0's template serves all rows, since they share the same cell sizes.
			TableRow tableRow = table.get(0);
			for (int i = 0; i <= mArrayColorName.size(); i++){
				TableRowView row = new TableRowView(this, tableRow, 0, i);
				mLayoutRoot.addView(row);
			}
			return;
		}
	}


    // One matrix row, built as a horizontal LinearLayout of TextViews. position is the row number;
    // imode 0 is the makeTable layout and imode 1 the mHandlerQm one. The black row background
    // shows through the 1 px right and bottom margins as grid lines.
    public class TableRowView extends LinearLayout {
		public TableRowView(Context context,TableRow tableRow,int imode,int position) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            
           	String colStr = "01";
            for(int i = 0; i < tableRow.getSize(); i++) {

                TableCell tableCell = tableRow.getCellValue(i);

                LayoutParams layoutParams = new LayoutParams(tableCell.width, tableCell.height);
               	layoutParams.setMargins(0, 0, 1, 1);

                TextView textCell = new TextView(context);
                textCell.setLines(1);
                textCell.setGravity(Gravity.CENTER);
                textCell.setBackgroundColor(Color.WHITE);
                // A missing row key or cell key shows 'X'.
                if (mCountRow.containsKey(position)){
                	int key = mCountRow.get(position);
                	if (mCountCell.containsKey(key+i)){
                		textCell.setText(String.valueOf(mCountCell.get(key+i)));
                	}else{
                		textCell.setText("X");
                	}
                }else{
                	textCell.setText("X");
                }
                // View ids are position*200+column, so they stay unique for up to 200 columns.
                textCell.setId((position*200)+i);
                textCell.setTextColor(Color.BLACK);
                // Data cells cycle by column: (i+2)%3 is 1 for column 2 (yellow), 2 for column 3
                // (green) and 0 for column 4 (blue), matching the three columns of each size.
                if(position >=1 && i>=2){//資料列
                	if ((i+2)%3==1){
                		textCell.setBackgroundResource(R.drawable.keypad_yellow);
                	}else if ((i+2)%3==2){
                		textCell.setBackgroundResource(R.drawable.keypad_green);
                	}else if ((i+2)%3==0){
                		textCell.setBackgroundResource(R.drawable.keypad_blue2);
                	}	
                }else if(position >0 && i==0 && imode ==0){//顯示顏色
                	// In imode 0, column 0 holds a color code, and its background is the third
                	// ';'-separated field of DBUtil.ColorGetTxt, read as an integer.
                	String colorN= DBUtil.ColorGetTxt(QRep_07.this,textCell.getText().toString());
                	String[] colors = colorN.split(";");
                	textCell.setBackgroundColor(Utilis.toInt(colors[2]));
                }else if(position ==0 && imode ==1 && i>1){//尺碼的顏色
                	String colorN= DBUtil.ColorGetTxt(QRep_07.this,textCell.getText().toString());
                	String[] colors = colorN.split(";");
                	// In imode 1, header cells where (i+1)%3 is 0 look their color up again from
                	// their own text. Cells where (i+1)%3 is 2 are blue, and the others take the
                	// looked-up color.
                	if ((i+1)%3==0){//顏色
                		colStr = textCell.getText().toString();
                		colorN= DBUtil.ColorGetTxt(QRep_07.this,textCell.getText().toString());
                    	colors = colorN.split(";");
                    }
                	if ((i+1)%3==2){
                		textCell.setBackgroundResource(R.drawable.keypad_blue2);
                	}else{
                		textCell.setBackgroundColor(Utilis.toInt(colors[2]));
                	}
                }else{
           			// Header and label cells not matched above get a light grey.
           			textCell.setBackgroundColor(Color.rgb(0xD0, 0xD0, 0xD0));
                }
                addView(textCell, layoutParams);
            }
            setBackgroundColor(Color.BLACK);
        }
    }
    
    // Returns the PIC column of the first qc_color row whose NO equals key, read as an int, or 0
    // when there is no such row.
    private int ColorGetnumber(Context context,String key){
		int number=0;
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs= null;
		StringBuffer mySqlBuf = new StringBuffer();
		
		mySqlBuf.append("select distinct NO,PIC from qc_color "+ "where NO=?");
		cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(key)});
		if (cs.getCount()>0){
			cs.moveToFirst();
			number = cs.getInt(1);
		}
		db.close();
		cs.close();
		return number;
	} 
    
	// Handles REFRESH_DATA messages whose obj is a text matrix: lines are split on CRLF and fields
	// on ','. Row keys are line*200, and ColNoSizN (the number of size triples) comes from the
	// last line as (fields-2)/3, so 8 fields give 2. It then draws deptN+2 rows in imode 1.
	Handler mHandlerQm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null){
					Log.i("DOWNLOAD_QRep_03_qmtrio", "Hresult=" + Hresult);
					// Only a text with a CRLF after position 2 is used; anything else leaves the
					// current matrix in place.
					if (Hresult.indexOf("\r\n")>2){
						
				    	mLayoutRoot.removeAllViews();
				    	mCountRow.clear();
				    	mCountCell.clear();
				    	
						String[] Lines = Hresult.split("\r\n");
						for (int xx=0;xx<Lines.length;xx++){
							mCountRow.put(xx,(xx *200));
							String[] data = Lines[xx].split(",");
							ColNoSizN = (data.length-2)/3;
							for(int jj=0;jj< data.length;jj++){
								mCountCell.put((xx*200)+jj, data[jj]);
							}
						}

		        		if (mCountCell.size() > 0){
							ArrayList<TableRow> table = new ArrayList<TableRow>();
							table.removeAll(table);
							
							for (int i1 = 0; i1 <= (deptN+1); i1++) {
								TableCell[] titles = new TableCell[ColNoSizN*3+2];
								for (int k = 0; k < titles.length; k++) {
									titles[k] = new TableCell(Wwidth/tabless-8, tableHeight, 0);
								}
								table.add(new TableRow(titles));
							}

							TableRow tableRow = table.get(0);

							for (int i1 = 0; i1 <= (deptN+1); i1++) {
								TableRowView row = new TableRowView(QRep_07.this,tableRow,1,i1);
								mLayoutRoot.addView(row);
							}
		        		}	
					}
				}
				break;
			}
		}
	};
	
	// Turns a REFRESH_DATA text into the first list. The text after 'rep03;' is split into groups
	// on ';HHHH\r\n' and each group into rows on ';SSSS\r\n'; the first row of a group is its
	// summary and the rest are children. Fields are ';'-separated: 0 and 1 are quantities, 2 is
	// sales, 3 cost, 5 code, 6 name and 7 picture, and children also use fields 8 and 9.
	Handler mHandlerQDR_31 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;

			switch (msg.what) {
			case REFRESH_DATA:

				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}

				// The text must contain a group end marker after position 2; otherwise nothing
				// changes.
				if (Hresult != null && Hresult.indexOf("HHHH\r\n")>2){
					Hresult = Hresult.substring(Hresult.indexOf("rep03;")+6);
					Log.i("DOWNLOAD_31", Hresult);
					// The last six characters are dropped before the split, and each group again
					// loses its last six characters before its rows are split.
					String[] LineH = (Hresult.substring(0,Hresult.length()-6)).split(";HHHH\r\n");
			        LinkedList<GroupData> groups = new LinkedList<GroupData>();
			    	LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();

					for(int xx=0;xx<LineH.length;xx++){
						String[] LinesH = (LineH[xx].substring(0, LineH[xx].length() -6)).split(";SSSS\r\n");
						GroupData datah = new GroupData();
						String[] Lineshh = LinesH[0].split(";");
				     	datah.SEARCH= Lineshh[5];
 
				     	// The margin is shown as an amount and a rounded percent: sales 1000 and
				     	// cost 600 give 400 and 40%. It is shown only with PSWD 0 and positive
				     	// sales, which also avoids dividing by zero; otherwise the text is
				     	// 'xxxxxx'.
				     	T30=Utilis.toInt(Lineshh[0])+Utilis.toInt(Lineshh[1]);
				     	TT30+=T30;
				     	
				     		M30=Utilis.toDouble(Lineshh[2]);
				     		TM30+=M30;
	     				M10=Utilis.toDouble(Lineshh[3]);
	     				TM10+=M10;
				     		datah.strRightTop = "銷:"+df.format(T30)+"件";
							datah.strRightD = "銷$:"+df.format(M30);
							if (M30 >0 && PSWD==0){
								datah.strLeftD = "成本$:"+df.format(M10);
								datah.strRightM = "毛:$"+ df.format(M30-M10) + "/"+df.format( Math.round((M30-M10)*100/M30) ) + "%";
							}else{
								datah.strRightM ="毛:xxxxxx";
							}
							// StkT, StkM, Profit and Profits are reused here for the footer: total
							// quantity, total sales, total margin and its percent. TT30, TM30 and
							// TM10 are added to, not reset, in this handler.
							StkT = TT30;
							StkM= TM30;
							Profit=TM30-TM10;
							Profits=Math.round(Profit*100/TM30);
							// An empty picture field gets the text 'drawable.icon', which the
							// adapter passes to Utilis.getResourceImage.
							if (Lineshh[7]!=null && Lineshh[7].length()>0){
								datah.strPic=Lineshh[7];
							}else{
								datah.strPic="drawable.icon";
							}
					     	datah.strLeftTop= Lineshh[5];
							datah.strLeftM = Lineshh[6];
				        	
				        	groups.add(datah);

							List<PxData> listData = new ArrayList<PxData>();
							for(int yy=1;yy<LinesH.length;yy++){

								String[] Lines = LinesH[yy].split(";");
								// Child rows with fewer than ten fields are skipped.
								if (Lines.length >=10 ){
									PxData data = new PxData();
									data.iTopLeft = Lines[5];
									data.iMidLeft = Lines[6];
									data.iPic= Lines[7];
									data.iTopRight = "銷:"+df.format(Utilis.toInt(Lines[0])+Utilis.toInt(Lines[1]))+"件/$"+df.format(Utilis.toDouble(Lines[2]));
									if (PSWD==0){
										data.iMidRight = "銷:$"+df.format(Utilis.toDouble(Lines[2]))+"("+df.format(Utilis.toDouble(Lines[3]))+")";
									
									}else{
										data.iMidRight = "銷:$"+df.format(Utilis.toDouble(Lines[2]));
									}
									M10=Utilis.toDouble(Lines[3]);
									M30=Utilis.toDouble(Lines[2]);
									data.iDnLeft =Lines[8];
									data.iDnMid =Lines[9];
									if (M30 >0 && PSWD==0){
										data.iDnRight = "毛:$"+ df.format(M30-M10) + "/"+df.format( Math.round((M30-M10)*100/M30) ) + "%";
									}else{
										data.iDnRight ="毛:xxxxxx";
									}
									listData.add(data);
									}
								}
								childs.add(listData);
						}
						// Replaces the first list, then writes the footer into text_t10, text_r10,
						// text_t30 and text_r30.
						mExpandAdapter.setData(groups, childs);
				    	mExpandAdapter.notifyDataSetChanged();
				    	
						((TextView)findViewById(R.id.text_t10)).setText(df.format(StkT) + "件");
						((TextView)findViewById(R.id.text_r10)).setText("$:"+df.format(StkM));
						((TextView)findViewById(R.id.text_t30)).setText("$:"+df.format(TM10));
						((TextView)findViewById(R.id.text_r30)).setText("$:"+df.format(Profit)+"/"+df.format(Profits)+"%");
				}
				break;
			}
		}
    };
	// Finds a customer code's slot in DepIndex by searching for the key '_C02_' and parsing the
	// three digits right after it, so '_X_000;_C01_001;_C02_002;' gives 2. The surrounding
	// underscores keep a code such as 'C0' from matching inside 'C01'.
	private int getDeptIndex(String serch){
		int value =0;
		int x = DepIndex.indexOf(serch)+serch.length();
		String	F99 = DepIndex.substring(x,x+3);
		value = Utilis.toInt(F99);
		return value;
	}
	// Same lookup over FactIndex for supplier codes.
	private int getFactIndex(String serch){
		int value =0;
		int x = FactIndex.indexOf(serch)+serch.length();
		String	F99 = FactIndex.substring(x,x+3);
		value = Utilis.toInt(F99);
		return value;
	}

	// Expandable list adapter over parallel lists: groups[i] is drawn by getGroupView and
	// childs[i] holds that group's children, so both lists must have the same length and order.
	class ExpandItemAdapter extends BaseExpandableListAdapter
    {
        private Context context;

        /** 群組列表 */
        LinkedList<GroupData> groups = new LinkedList<GroupData>();

        /** 項目列表 */
        LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();

		private AsyncImageFileLoader asyncImageFileLoader;
       
  
        /** 建構子 */
        public ExpandItemAdapter(Context context)
        {
            this.context = context;
			asyncImageFileLoader = new AsyncImageFileLoader();
        }

        /**
         * Clears the lists it held before taking the new ones.
         */
        public void setData(LinkedList<GroupData> groups,LinkedList<List<PxData>> childs )
        {
        	if(this.groups!=null)   this.groups.clear(); 
        	if(this.childs!=null)   this.childs.clear();
        	
            this.groups = groups;
            this.childs = childs;
        }

        /**
         * Returns the same element as getChild, typed as PxData for the click and print code.
         */
        public PxData getData(int groupPosition, int childPosition)
        {
            return childs.get(groupPosition).get(childPosition);
        }

        public Object getChild(int groupPosition, int childPosition)
        {
            return childs.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are just positions, which is why hasStableIds returns false.
         */
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        private class ViewHolder
        {
        	TextView textMoney;
            TextView textName;
            TextView textImpo;
            TextView textCountry;
            TextView textNumber;
            TextView textGoodsNo;
            TextView textCompany;
            ImageView imageItem;
        }

        /**
         * Reuses a recycled row view through its ViewHolder. It sets the picture from iPic
         * (icon_store when empty; load errors are only logged) and fills the seven texts from the
         * PxData fields.
         */
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent)
        {
        	final PxData datax = childs.get(groupPosition).get(childPosition);
            
            ViewHolder holder = null;
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.list_posh, null);

                holder = new ViewHolder();
                
                holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
                holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
                holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
                holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
                holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
                holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
                holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
                holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            DecimalFormat df = new DecimalFormat("0.00");
            try {
				if (datax.iPic != null && datax.iPic.length()>0){
					holder.imageItem.setImageDrawable(Utilis.getResourceImage(QRep_07.this, datax.iPic));
				}else{
					holder.imageItem.setImageResource(R.drawable.icon_store);
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
		
            holder.textGoodsNo.setText(datax.iTopLeft);
            holder.textName.setText(datax.iMidLeft);
            
            holder.textImpo.setText(datax.iTopRight);
            holder.textMoney.setText(datax.iMidRight);
            
            holder.textCountry.setText(datax.iDnLeft);
            holder.textNumber.setText(datax.iDnMid);
            holder.textCompany.setText(datax.iDnRight);

            return convertView;
        }

        public int getChildrenCount(int groupPosition)
        {
            return childs.get(groupPosition).size();
        }

        public Object getGroup(int groupPosition)
        {
            return groups.get(groupPosition);
        }

        public int getGroupCount()
        {
            return groups.size();
        }

        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        private class GroupViewHolder
        {
        	TextView text1;
            TextView text2;
            TextView textG1;
            TextView textG2;
            TextView textMoney;
            TextView textOriMidRight;
            ImageView imageIcon;
        }

        /**
         * Group row inflated from plist_group with the time text hidden; the picture comes from
         * strPic and the six texts from the GroupData fields.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            GroupViewHolder holder = null;
            GroupData data = groups.get(groupPosition);
      
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.plist_group, null);

                holder = new GroupViewHolder();
                
                ((TextView) convertView.findViewById(R.id.text_ttime)).setVisibility(View.INVISIBLE);
                holder.imageIcon = (ImageView) convertView.findViewById(R.id.img_icon);

                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
 
                holder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
                holder.textOriMidRight = (TextView) convertView.findViewById(R.id.textOriMoney);

                holder.textG1 = (TextView) convertView.findViewById(R.id.textg1);
                holder.textG2 = (TextView) convertView.findViewById(R.id.textg2);
                convertView.setTag(holder);
            }
            else
            {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.imageIcon.setVisibility(View.VISIBLE);

            try {
				if (data.strPic != null && data.strPic.length()>0){
					holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QRep_07.this, data.strPic));
				}else{
					holder.imageIcon.setImageResource(R.drawable.icon_store);
				}
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.text2.setText(data.strRightTop);
            holder.textMoney.setText(data.strRightM);
            holder.textOriMidRight.setText(data.strRightD);
          
            holder.textG1.setText(data.strLeftTop);
            holder.text1.setText(data.strLeftM);
            holder.textG2.setText(data.strLeftD);
          
            return convertView;
        }

        public boolean hasStableIds()
        {
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }
    }
	
	// Ensures zansly_stk exists, then decides how to start. If rows already exist, the user picks
	// '更新', which rebuilds from seven days back, or '繼續', which shows the stored period's data.
	// With an empty table, a rebuild from seven days back runs at once, and a date dialog opened
	// four months back runs startDB again with the chosen start date.
	private void startIniDb(Context context){
		SQLiteDatabase db_chk=Utilis.getDB(context);
        int exist_db =0;

		// Schema of the working table: rows of summed quantities UNIT10, UNIT20, UNIT21 and UNIT34
		// and amounts ACOST and SUBPRICE per department and goods/color/size combination. DEPTNAME
		// is later set to a computed cost value.
		String SQL_INI ="	CREATE TABLE  IF NOT EXISTS zansly_stk ("+
					"	    DEPTNO         VARCHAR( 8 ),"+
					"	    DEPTNAME         VARCHAR( 20 ),"+
					"	    GOODSNO        VARCHAR( 20 ),"+
					"	    GOODSNOS       VARCHAR( 20 ),"+
					"	    GOODSNAME      VARCHAR( 20 ),"+
					"	    GOODSTYPE      VARCHAR( 20 ),"+
					"	    P1             DOUBLE,"+
					"	    P3             DOUBLE,"+
					"	    P5             DOUBLE,"+
					"	    SUPPLY         VARCHAR( 10 ),"+
					"	    PIC            TEXT( 128 ),"+
					"	    SEASON         VARCHAR( 10 ),"+
					"	    COUNTRY        VARCHAR( 20 ),"+
					"	    COLOR          VARCHAR( 6 ),"+
					"	    SIZE           VARCHAR( 6 ),"+
					"	    COLORS          VARCHAR( 128 ),"+
					"	    SIZES           VARCHAR( 128 ),"+
					"	    YEAR           VARCHAR( 4 ),"+
					"	    ACOST          DOUBLE,"+
					"	    SUBPRICE       DOUBLE,"+
					"	    UNIT10         DOUBLE,"+
					"	    UNIT20         DOUBLE,"+
					"	    UNIT21         DOUBLE,"+
					"	    UNIT34         DOUBLE"+
					"	); ";
		db_chk.execSQL(SQL_INI);

		// Any row at all counts as existing data.
		Cursor cs=db_chk.rawQuery("select distinct DEPTNO from zansly_stk", null);
		if(cs != null) {
			if ( cs.getCount() > 0){
				exist_db = 1;
			}else{
				bgDate=DateUtil.addMonth(DateUtil.getCurrentDate(),-4);
				enDate= DateUtil.getCurrentDate();
				mTextDuration.setText( bgDate + " ~ " +enDate );
	           	mYear = Utilis.toInt(bgDate.substring(0,4));
	        	mMonth = Utilis.toInt(bgDate.substring(5,7));
	        	mDay = Utilis.toInt(bgDate.substring(8,10));
	            Calendar c = Calendar.getInstance();
	            c.set(Calendar.YEAR, mYear);
	            c.set(Calendar.MONTH, mMonth - 1);//月從0開始
	            c.set(Calendar.DAY_OF_MONTH, mDay);
	            			
				DateUtil.showDateDialog(QRep_07.this,"請輸入正確交易日期", c,new IDateDialog() {
					@Override
					public void onDateDialogFinish (String date,int year, int month, int day ){
						bgDate = date;
						bgDate = bgDate.replace("-", "/");
						Toast.makeText(QRep_07.this,"統計起始日期:"+bgDate,Toast.LENGTH_SHORT).show(); 
						startDB();
					}
				} );
			}
		} 
		cs.close();
		db_chk.close();

		if (exist_db ==1 ){
			String[] Lmenu ={"更新","繼續"};
			DialogUtilis.showDialog(context, "最後統計期間:\r\n" + mTextDuration.getText().toString(), -1 , Lmenu, new IDialog(){
				@Override
				public void onDialogFinish(int pos, String choice){
					switch( pos ) {
						case 0:
							bgDate = DateUtil.addDate(DateUtil.getCurrentDate(),-7);
							enDate = DateUtil.addDate(DateUtil.getCurrentDate(),-1);
							startDB();
							break;
						case 1:
							bgDate = Utilis.getIni(QRep_07.this,"INIH", "QHIS", 7);
							enDate = Utilis.getIni(QRep_07.this,"INIH", "QHIS", 8);
							mTextDuration.setText( bgDate + " ~ " +enDate );
							getGroupData(QRep_07.this, null, null);

							int count = mExpandAdapter.getGroupCount();
							for ( int i = 0 ; i < count ; i++ ){
								mExpandListView.collapseGroup(i);
							}
							mExpandAdapter.notifyDataSetChanged();
							break;
					}
				}
			});
		}else{
			bgDate = DateUtil.addDate(DateUtil.getCurrentDate(),-7);
	    	enDate = DateUtil.addDate(DateUtil.getCurrentDate(),-1);
			startDB();
		}
	}
	
    
    // Rebuilds zansly_stk from qitems and then refreshes the first list. The steps run in this
    // order: empty the table, insert the non-20/21 movement sums per DEPTNO, insert the QKIND
    // 20/21 sums per USER into UNIT21, delete all-zero rows, zero missing amounts, set the
    // pictures, compute DEPTNAME, store the period and reload.
    private void startDB(){
		SQLiteDatabase db=Utilis.getDB(this);
		String SQL = "";

		SQL ="delete from zansly_stk";
        db.execSQL(SQL);
        SystemClock.sleep(1000);
		// bgDate is kept with '/', but FORMDATE is compared with '-', so the slashes are swapped
		// before binding. Only goods with some qitems row dated on or after that day are included,
		// together with all of their rows.
		String LimitDate=bgDate.replace("/", "-");
        // The filter drops only QKIND '21' rows whose DEPTNO is deptStr[5]: a '20' row passes the
        // second test, and a '21' row passes only through the first. UNIT1 goes into COLOR,
        // UNIT30+UNIT40 into UNIT34, UNIT30×P1 into ACOST and UNIT30×UNITPRICE×DISCOUNT/100 into
        // SUBPRICE, while UNIT21 is 0.
        SQL ="insert into zansly_stk "+
            	"(DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,P1,P3,P5,SUPPLY,PIC,SEASON,COUNTRY,COLOR,SIZE,COLORS,SIZES,YEAR,UNIT10,UNIT20,UNIT21,UNIT34,ACOST,SUBPRICE)"+
            	" select a.DEPTNO,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,max(a.P1),max(a.P3),max(a.P5),a.SUPPLY,min(a.PIC),a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR,sum(a.UNIT10),sum(a.UNIT20),0,sum(a.UNIT30+a.UNIT40),sum(a.UNIT30*a.P1),sum(a.UNIT30*a.UNITPRICE*a.DISCOUNT)/100"+
            	" from qitems as a"+
				" where ((a.QKIND<>'20' and DEPTNO<>?) or (a.QKIND<>'21') ) and a.ISCONFIRM='Y'"+
            	" and DEPTNO in (select CUSTNO from qcust where TR='20')"+
            	" and GOODSNO in (select GOODSNO from qitems where FORMDATE>=?)"+
				" group by a.DEPTNO,a.GOODSNO,a.GOODSNOS,"+
            	"a.GOODSNAME,a.GOODSTYPE,"+
            	"a.SUPPLY,a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,"+
            	"a.COLORS,a.SIZES,a.YEAR";
        db.execSQL(SQL, new Object[]{deptStr[5], LimitDate});
        

        SystemClock.sleep(1000);
        
        // QKIND '20' and '21' rows are booked under their USER as DEPTNO, with sum(UNIT20) stored
        // in UNIT21 and the other quantities set to 0. ACOST and SUBPRICE stay null until the
        // updates below.
        SQL ="insert into zansly_stk "+
            	"(DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,P1,P3,P5,SUPPLY,PIC,SEASON,COUNTRY,COLOR,SIZE,COLORS,SIZES,YEAR,UNIT10,UNIT20,UNIT21,UNIT34)"+
            	" select a.USER,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,max(a.P1),max(a.P3),max(a.P5),a.SUPPLY,min(a.PIC),a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR,0,0,sum(a.UNIT20),0"+
            	" from qitems as a"+
				" where (a.QKIND='20' or a.QKIND='21')  and a.ISCONFIRM='Y' and USER in (select CUSTNO from qcust where TR='20') and GOODSNO in (select GOODSNO from qitems where FORMDATE>=?)"+
				" group by a.USER,a.GOODSNO,a.GOODSNOS,"+
            	"a.GOODSNAME,a.GOODSTYPE,"+
            	"a.SUPPLY,a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,"+
            	"a.COLORS,a.SIZES,a.YEAR";
        db.execSQL(SQL, new Object[]{LimitDate});
        
        SystemClock.sleep(1000);
        // Removes rows with no movement in any quantity.
        SQL = "delete from zansly_stk where UNIT10=0 and UNIT20=0 and UNIT21=0 and UNIT34=0";
        db.execSQL(SQL);
        
        // getGroupData sums ACOST and SUBPRICE, so missing values are set to 0 first.
        SQL = "update zansly_stk set ACOST=0 where ACOST isnull or ACOST='';";
        db.execSQL(SQL);
        SQL = "update zansly_stk set SUBPRICE=0 where SUBPRICE isnull or SUBPRICE='';";
        db.execSQL(SQL);
        SystemClock.sleep(500);
        //更新DEPTNAME
        SQL = "update zansly_stk set DEPTNAME=0";
        // DEPTNAME is first set to 0 for all rows and then overwritten by the two formulas below.
        db.execSQL(SQL);
        //更新PIC
        SQL = "update zansly_stk set PIC=(select distinct PIC from qdetail where zansly_stk.GOODSNO=qdetail.GOODSNO)";
        // Takes the picture from qdetail by goods number, then uses dfPic wherever none was found.
        db.execSQL(SQL);
        SystemClock.sleep(500);
        SQL = "update zansly_stk set PIC=? where PIC isnull or PIC='';";
        db.execSQL(SQL, new Object[]{dfPic});
        SystemClock.sleep(500);
        // Cost value per row: (UNIT21-UNIT20)×P1 for every DEPTNO except 'AA', and
        // (UNIT10-UNIT20)×P1 for 'AA'. Example: UNIT21 12, UNIT20 2 and P1 150 give 1500.
        // getGroupData sums this value as column 6.
        SQL = "update zansly_stk set DEPTNAME=(UNIT21-UNIT20)*P1 where DEPTNO<>'AA'";
        db.execSQL(SQL);
        SystemClock.sleep(500);
        SQL = "update zansly_stk set DEPTNAME=(UNIT10-UNIT20)*P1 where DEPTNO='AA'";
        db.execSQL(SQL);
	
	    db.close();
	    
	    // Stores the start date and today in slots 7 and 8, the values that onCreate and '繼續' read
	    // back.
	    Utilis.putIni(this,"INIH", "QHIS", bgDate, 7);
	    Utilis.putIni(this,"INIH", "QHIS",  DateUtil.getCurrentDate(), 8);
    	enDate= DateUtil.getCurrentDate();
    	
		mTextDuration.setText( bgDate + " ~ " +enDate );
		// Reloads the first list for the current mode, with every group collapsed.
		getGroupData(this, null, null);

		int count = mExpandAdapter.getGroupCount();
		for ( int i = 0 ; i < count ; i++ ){
			mExpandListView.collapseGroup(i);
		}
		mExpandAdapter.notifyDataSetChanged();
	}
    
	// Mode numbers used directly as array indexes, so values 1 to 7 match the filled slots of
	// sql_A, sql_B, sql_C and sql_D.
	private interface  GroupMode{
		public static final int TOP1 = 1;
		public static final int TOP2 = 2;
		public static final int TOP3 = 3;
		public static final int TOP4 = 4;
		public static final int TOP5 = 5;
		public static final int TOP6 = 6;
		public static final int TOP7 = 7;
		public static final int TOP8 = 8;
	}
}
