/*
 * Keeps a local SQLite allocation worksheet for one sales period and lets the user browse it as an
 * expandable list. startIniDb creates the working tables zansly_adord and zadord. It then either
 * asks whether to keep the stored period or rebuilds it through startDB, which fills zansly_adord
 * from qitems, derives stock columns, and copies the grouped rows plus the period's order rows
 * (FDEPTNO 'NEED') into zadord. getGroupData sums zadord by the current grouping mode into
 * GroupData headers and PxData children, and ExpandItemAdapter renders them. Clicks open gallery
 * activities or draw a colour-by-size grid through makeTable, while the mode, date and zeroing
 * buttons rebuild or reload; many int fields are scratch totals that every pass overwrites.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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

@SuppressLint({"UseSparseArrays", "InflateParams" })
public class QRep_06 extends Activity {
	
	// Created once in onCreate; each getGroupData call swaps fresh group and child lists into it
	// through setData rather than building a new adapter.
	ExpandItemAdapter mExpandAdapter = null;
	// Shows the period as bgDate ~ enDate; onCreate, startDB, startIniDb and the Continue choice
	// rewrite it whenever the period changes.
	TextView mTextDuration = null;
	// Bottom panel holding the colour-by-size grid: hidden at start, shown by a child click that
	// draws the grid, and hidden again when the user starts dragging the list.
	LinearLayout mDisplayStk;
	
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();
	// Grouping modes. The value is also the index into sql_A, sql_D and mode_E, whose slot 0 is a
	// blank filler so that modes can start at 1.
	private interface GroupMode {
		public static final int TOP1 = 1;
		public static final int TOP2 = 2;
		public static final int TOP3 = 3;
		public static final int TOP4 = 4;
	}
	// Set from the search_group intent extra in onCreate and by the four top buttons; getGroupData
	// reads it to choose its columns, so it must be set before that call.
	int mGroupMode = GroupMode.TOP1;
	
	final String myImportPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni( QRep_06.this, "SYS", "YEAR" , 7);
	// Fallback picture path for groups without their own image and for placeholder children, and
	// written by startDB into rows whose PIC is null or empty.
	String dfPic = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/04.jpg");
	// Settings from the SYS/DEPT entry split on '!&!'. Index 5 is this device's department code
	// and 6 its name; index 0 is compared with 5 to set aPart; index 4 decides whether the top
	// button bar is shown.
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	// Settings from SYS/IMPORT split on '!&!'; fields 0 and 1 are joined into clouds and field 2
	// is parsed into mCloud.
	private String[] importStr = Utilis.getIni(this, "SYS", "IMPORT", 9).split("!&!"); 
	private String[] adordIni ;
	
	// Request code given to startActivityForResult for GalleryViewV, so onActivityResult can tell
	// that activity's reply apart.
	private final int RESULT_GVV = 83 ;						//調出GVV
	
	int  mCloud= Utilis.toInt(importStr[2]);
	String clouds= "http://"+importStr[0]+File.separator+importStr[1]+File.separator;
	String uriAPI1= clouds+"qrep06_1.php";	
	
	// Rows whose DEPTNO equals this code belong to the own department. The group and child queries
	// exclude them, while each group's incoming total is read only from them.
	String mDept= deptStr[5];
	String aDept= deptStr[0];
	
	// The default period is the seven days ending yesterday. Dates are kept in slash form and
	// parsed by fixed offsets: year 0-4, month 5-7, day 8-10.
	String bgDate= DateUtil.addDate(DateUtil.getCurrentDate(), -7);  	//期間起算日
	String enDate= DateUtil.addDate(DateUtil.getCurrentDate(), -1);     //期間結束日
	// Dash-separated copies of the period used in the SQL text comparisons against FORMDATE;
	// startDB refreshes them from bgDate and enDate before it queries.
	String LimitDate= bgDate.replace("/", "-"),LastDate= enDate.replace("/", "-");
	
	// Scratch date parts used to seed the date pickers; the code overwrites them from bgDate or
	// enDate before any dialog opens.
	int mYear = 2016, mMonth = 1, mDay = 1;
	public 	ProgressDialog myDialog=null;
	protected static final int REFRESH_DATA = 0x00000001;
	
	// Count formatter; onCreate applies the ',###' pattern, so a count such as 12345 shows as
	// 12,345.
	DecimalFormat df =new DecimalFormat();	
	String style=",###";
	String sepa="\r\n";
	String sepaA4=";";
	StringBuffer sPrintB =new StringBuffer();
	StringBuffer sPrintA4 =new StringBuffer();
	int Loca= 0 ;int Lgap= 230;
	String mTitleP="";
	
	// PSWD drops to 0 when deptStr[4] is '0'. aPart becomes 1 when deptStr[0] differs from
	// deptStr[5] and is passed on to PosUtilis.getQMtrioArray.
	int PSWD= 1 ,aPart = 0;									//權限
	// Length of DepNo, DepNa and DepPic. Slot 0 always holds this device's department, so the
	// value is the qcust row count plus one, or 2 when qcust returns nothing.
	int deptN= 1;
	String[] DepNo,DepNa,DepPic;
	// Lookup string of '_code_NNN;' entries that maps each department code to its array slot;
	// getDeptIndex reads the three digits that follow a match.
	String DepIndex="";										//index
	// Supplier counterparts of the department arrays, rebuilt in startDB with 'K001' in slot 0 and
	// FactIndex laid out like DepIndex.
	int FactN= 1;
	String[] FactNo,FactNa,FactPic;
	String FactIndex="";
	
	int ColNoSizN= 0;
	String[][] ColNoSiz;
	int[][] Otott;
	
	// Column index of the first non-aggregate column. Every list query starts with the eight sums
	// of CntmSQL (indices 0 to 7), so grouping and detail columns begin at 8.
	int CountX=8;
	// Cursor index map used by every reader: 0 AASTK, 1 DSTK, 2 UNIT10, 3 UNIT21_20, 4 UNIT34, 5
	// UNIT33, 6 UNITDEF, 7 UNITEDIT.
	String CntmSQL= "sum(AASTK),sum(DSTK),sum(UNIT10),sum(UNIT21_20),sum(UNIT34),sum(UNIT33),sum(UNITDEF),sum(UNITEDIT)";
	// Per-mode select tail. getGroupData also reuses the text between the leading space and '
	// from' as the group-by list, so ' DEPTNO from zadord ' yields DEPTNO.
	String[] sql_A= {"",
		  " GOODSNO,GOODSNAME,PIC from zadord ",
		  " DEPTNO from zadord ",	
		  " GOODSTYPE from zadord ",	
		  " SUPPLY from zadord "};
	// Per-mode key column used to filter a group's detail rows by GroupData.SEARCH: goods number
	// for TOP1, department for TOP2, type for TOP3, supplier for TOP4.
	String[] sql_D= {"DEPTNO" ,"GOODSNO" ,"DEPTNO" ,"GOODSTYPE"  ,"SUPPLY"};
	// Display labels per mode: by goods, by store, by type, by supplier; slot 0 is a filler.
	String[] mode_E={"" ,"依貨品"   ,"依門市" ,"依類別"  ,"依廠商"};
	String[][] sql_C={{"" ,""}  ,{"" ,""}  ,{"DEPTNO" ,"GOODSNO"} ,{"DEPTNO" ,"GOODSTYPE"} ,{"DEPTNO" ,"SUPPLY"} };
	String[] sql_AAi= {"",
		  " GOODSNOS,GOODSNAME,COLOR,PIC",
		  " GOODSNOS,GOODSNAME,COLOR,PIC" ,		
		  " GOODSTYPE,PIC",	
		  " SUPPLY,PIC" };
	
	// Detail columns placed after CntmSQL, so in child cursors DEPTNO is index 8, GOODSNOS 9,
	// GOODSNAME 10, COLOR 11 and PIC 12.
	String sql_B= " DEPTNO,GOODSNOS,GOODSNAME,COLOR,PIC";

	// Set to 0 or 1 by the previous and next date buttons right before they reload the list.
	double sSort=0;
	int nKind=30;
		
	DatePicker dp1;
	DatePicker dp2;
	String btns=null;
	String[] bttns;
	// Shared running values. getGroupData overwrites them first for the summary labels, then for
	// each group and each child row, so they carry no meaning between calls.
	int AA_stk=0,AA_stkT=0,D_stk=0,D_stkT=0,U33=0,U33T=0,AAU34=0,U34=0,U34T=0,defU=0,defUT=0,edtU=0,edtUT=0;
	int TT10=0,TM10=0,TT30=0,TM30=0,TS30=0,StkTT=0,StkMM=0,Profits=0;
	int T10=0,M10=0,T30=0,M30=0,S30=0,Profit=0,StkT=0,StkM=0;
	
 
	// One group header: six display lines split into a left and a right column, a picture path,
	// and SEARCH, the key value used to query this group's children.
	class GroupData {
		public String strLeftTop;
		public String strLeftM;
		public String strLeftD;
		public String strRightTop;
		public String strRightM;
		public String strRightD;
		public String SEARCH;
		public String strPic;
		public double Sort=0;
	}
	// One child row. iFormdate carries the GOODSNOS value, or 'none' for the placeholder, and the
	// click handlers cut it at the first '-' to get the goods number.
	class PxData {
		public String iFormdate;
		public String iPic;
		public String iTopLeft;
		public String iMidLeft;
		public String iTopRight;
		public String iMidRight;
		public String iDnLeft;
		public String iDnMid;
		public String iDnRight;
		public double Sort;
	}
	// Holds the placeholder child built when a group has no sold detail; the detail loop itself
	// works with a local variable of the same name.
	PxData datax=null ;
	ExpandableListView mExpandListView = null;
	
	// Screen size in pixels plus grid sizing. tableHeight is a 24th of the height and tabless is
	// how many data columns fit across; onCreate sets both.
	int Wheight;int Wwidth;int tableHeight=30;int tabless=6;
	
	// Reloads the list when GalleryViewV returns GVP_modify 1, so that zeroed planned quantities
	// show; any other result or request code changes nothing.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RESULT_GVV:
				if ( resultCode == RESULT_OK) {
					int modify= data.getIntExtra("GVP_modify" , 0);
					if ( modify == 1) {
						Toast.makeText(QRep_06.this, "配貨表的擬配已歸零成功!!", Toast.LENGTH_SHORT).show();
						getGroupData(this, null, null);
					}
				} 
			break; 
		}
	}
	
	// Builds the screen, the department lookup and the list, then hands off to startIniDb, which
	// decides whether the worksheet is rebuilt or reused. The list is first filled through that
	// path.
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrep06);
        
    	DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        Wwidth = dm.widthPixels;  
        Wheight = dm.heightPixels;
        lTableView = (LinearLayout) this.findViewById(R.id.tableview);
        
        // Cells are a 24th of the screen height. Up to 800 px wide the column count is width/100+2
        // (720 gives 9); wider screens use width/140+1 (1080 gives 8).
        tableHeight=Wheight/24; 
        if( Wwidth<=800 ) {
        	tabless=(Wwidth/100)+2 ;
        } else {
        	tabless=(Wwidth/140)+1;	
        }
        
		df.applyPattern(style);	
		mTextDuration = (TextView)findViewById(R.id.text_stk_duration);
		// The caller can preselect a grouping mode; without the extra it falls back to grouping by
		// goods.
		mGroupMode = getIntent().getIntExtra("search_group", GroupMode.TOP1);
		
		((Button)findViewById(R.id.btn_stk_exit)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_stk_top1)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_stk_top2)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_stk_top3)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_stk_top4)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_stk_prev_date)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_stk_next_date)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_stk_btn0)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_stk_btn1)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_stk_btn2)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_stk_btn4)).setOnClickListener(new MainClick());
		mTextDuration.setOnClickListener(new MainClick());
		
		mTextDuration.setText(bgDate+" ~ "+enDate);	
			
		mDisplayStk = (LinearLayout) findViewById(R.id.layout_stk_bottom );
		mDisplayStk.setVisibility(View.GONE);
		
		mLayoutRoot = (LinearLayout) findViewById(R.id.root );
		
		mExpandListView = (ExpandableListView)findViewById(R.id.list_item_stk_expand);
		mExpandAdapter = new ExpandItemAdapter(QRep_06.this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
		mExpandListView.setOnItemLongClickListener(mLongClickListener);
	
	
		// A '0' in deptStr[4] shows the mode and date button bar and sets PSWD to 0; any other
		// value keeps the bar hidden.
		if ( deptStr[4].equalsIgnoreCase("0"))  {
			((LinearLayout)this.findViewById(R.id.layout_stk_top)).setVisibility(View.VISIBLE);
			PSWD= 0;
		} else {
			((LinearLayout)this.findViewById(R.id.layout_stk_top)).setVisibility(View.GONE);
		}
		
		// aPart becomes 1 only when the two department fields of the settings differ.
		if ( !deptStr[0].equalsIgnoreCase(deptStr[5]) ) { aPart= 1;}

  	   	SQLiteDatabase db = Utilis.getDB(QRep_06.this);
   	   	// Loads the other departments with TR '20', excluding this one, in code order; they fill
   	   	// slots 1 onward because slot 0 is reserved for this department.
   	   	Cursor cs= db.rawQuery("select CUSTNO,CUSTNAME,PIC from qcust where TR='20' and  CUSTNO <>'"+deptStr[5]+"' order by CUSTNO" , null);
   	   	if ( cs.getCount() > 0)  { 
   	   		deptN= cs.getCount()+1;
   	   		DepNo = new String[deptN];
   	   		DepNa = new String[deptN];
   	   		DepPic = new String[deptN];
   	   		// The index string starts with this department at slot 000, matching the assignment to
   	   		// slot 0 below.
   	   		DepIndex = "_"+deptStr[5]+"_"+"000"+";";		//Index
   	   		
   	   		cs.moveToFirst();
   	   		for (int i = 0; i < cs.getCount(); i++) {
   	   			DepNo[i+1]= cs.getString(0);
   	   			DepNa[i+1]= cs.getString(1);
   	   			DepPic[i+1]= cs.getString(2);
   	   			// Left-pads the slot number to three digits: i=11 gives '00012', whose last three
   	   			// characters are '012'.
   	   			String FF = "000"+(i+1);
   	   			DepIndex+="_"+cs.getString(0)+"_"+FF.substring(FF.length()-3)+";"; 
   	   			cs.moveToNext();
   	   		}
   	   	} else {
   	   		// With no other departments the arrays still get two slots, both describing this
   	   		// department, so slot 1 is filled.
   	   		deptN= 2;
   	   		DepNo = new String[deptN];
   	   		DepNa = new String[deptN];
   	   		DepPic = new String[deptN];
   	   		DepNo[1]= deptStr[5];
   	   		DepNa[1]= deptStr[6];
   	   		DepPic[1]= dfPic;
   	   	}
   	   	DepNo[0]= deptStr[5];
   	   	DepNa[0]= deptStr[6];
   	   	DepPic[0]= dfPic;
   	   	db.close();
   	   	cs.close();
   	   
   	   	// Highlights the button that matches the starting mode; a value outside 1 to 4 leaves all
   	   	// four buttons green.
   	   	switch(mGroupMode){
	   	 	case GroupMode.TOP1 : resetButton(R.id.btn_stk_top1);
						   		break;
			case GroupMode.TOP2 : resetButton(R.id.btn_stk_top2);
			   		  			break;
			case GroupMode.TOP3 : resetButton(R.id.btn_stk_top3);
								break;
			case GroupMode.TOP4 : resetButton(R.id.btn_stk_top4);
								break;
			}
		// Must come after the adapter and mTextDuration are set up, because its dialogs and
		// rebuild write to both.
		startIniDb(QRep_06.this);
		
		//隱藏明細表:使用者開始拖動清單時
		mExpandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the grid as soon as the user drags the list, so it does not cover rows
				// while they scroll.
				if ( scrollState == SCROLL_STATE_TOUCH_SCROLL ) {
					mDisplayStk.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
    // Calls the two DBCloud routines in order with nKind, pausing half a second between them; the
    // pause runs on the main thread.
    @Override
    public void onResume() {
    	super.onResume();
    	DBCloud.aa0_aa1_auto_HI(QRep_06.this, nKind);
    	SystemClock.sleep(500);
    	DBCloud.aa0_aa1_auto_qdetail_n(QRep_06.this);   	
	}
    
	// Rebuilds all list data from zadord in four steps: one summary query for the header labels,
	// one grouped query for the headers ordered by period sales, one own-department query per
	// header for its incoming count, and one detail query per header for its children.
	public void getGroupData(Context context, String condition, String conditionValue) {
		mExpandListView.setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_stk_exit)).setText("離開");
  		if(mGroupList != null) {
   		 mGroupList.clear();
  		}
  
  		SQLiteDatabase db = Utilis.getDB(context);
       	try {
       		GroupData data;
       		PxData datax;
		   	Cursor cursorGroup = null;
		   	StringBuffer bufCategory = new StringBuffer();
		   	Cursor cursorAA;
		   
		   	// Resets the shared totals. defUT and edtUT are accumulated across groups below, so
		   	// they must start at zero on every call.
		   	AA_stk=0;AA_stkT=0;D_stk=0;D_stkT=0;U33=0;U33T=0;U34=0;U34T=0;AAU34=0;defU=0;defUT=0;edtU=0;edtUT=0;
		   	T10=0;TT10=0;StkT=0;StkTT=0;M30=0;TM10=0;
		   
		   	bufCategory.append("select "+CntmSQL);
		   	bufCategory.append(" from zadord");

		   	LinkedList<GroupData> groups=new LinkedList<GroupData>();
		   	LinkedList<List<PxData>> childs=new LinkedList<List<PxData>>();
		   	// Returns a single row of totals over all of zadord, with the NEED order rows
		   	// included.
		   	cursorGroup = db.rawQuery(bufCategory.toString() ,null);
		  	if (cursorGroup!=null && cursorGroup.getCount()>0){
		   	    cursorGroup.moveToFirst();
		   	 
		   	    T10=cursorGroup.getInt(2);
		   	    U34=cursorGroup.getInt(4);
    		    U33=cursorGroup.getInt(5);
	   		   	D_stk=cursorGroup.getInt(1);
	   		   	M30=cursorGroup.getInt(3);
	   		   	defU=cursorGroup.getInt(6);
	   		   	edtU=cursorGroup.getInt(7);
	   		   	// Example: UNIT10 100, UNIT34 30 and DSTK 20 give StkT 70 still unsold and AA_stk
	   		   	// 50 left in the warehouse.
	   		   	StkT=T10-U34;
	   		   	AA_stk=T10-U34-D_stk;	   
		   	}
			((TextView)findViewById(R.id.text_stk_t10)).setText("本期總進:"+df.format(T10) +"件 /總共已銷:"+ df.format(U34)+"件");
		   	((TextView)findViewById(R.id.text_stk_r10)).setText("本期總倉還有:"+df.format(AA_stk)+"件存貨 /本期共銷:"+ df.format(U33)+"件");
		   	((TextView)findViewById(R.id.text_stk_t30)).setText("本期店面還有:"+df.format(D_stk)+"件未銷");
		   	((TextView)findViewById(R.id.text_stk_r30)).setText("本期未銷貨還有:"+df.format(StkT)+"件");	   
	   		   
	   		// Empties the buffer so it can be reused for the grouped query.
	   		bufCategory=bufCategory.delete(0,bufCategory.toString().length());
		  	bufCategory.append("select "+CntmSQL+",");
			bufCategory.append(sql_A[mGroupMode]);
	   		bufCategory.append(" where DEPTNO<>'"+mDept+"'");
			// The group-by list is cut from sql_A. For TOP1, ' GOODSNO,GOODSNAME,PIC from zadord '
			// gives GOODSNO,GOODSNAME,PIC, so those same columns sit at CountX onward.
			bufCategory.append(" group by "+sql_A[mGroupMode].substring(1, sql_A[mGroupMode].indexOf(" from")) );
		    bufCategory.append(" order by sum(UNIT33) desc");
		    cursorGroup.close();
		    
		    cursorGroup = db.rawQuery(bufCategory.toString() ,null);
		    // No group rows means no headers; the adapter then receives empty lists.
		    if (cursorGroup==null || cursorGroup.getCount()<=0){			//群組資料為空 
		   		;	  
		    } else {
		    	cursorGroup.moveToFirst();
		    	for (int i = 0; i < cursorGroup.getCount(); i++) 
		   		{
		    		data= new GroupData();
		    		bufCategory=bufCategory.delete(0,bufCategory.toString().length());
		    		bufCategory.append("select "+CntmSQL+",");
		    		bufCategory.append(sql_A[mGroupMode]);
		    		String[] groupArgs;
		    		// In store mode the own-department query ignores the group key and keeps only
		    		// DEPTNO=mDept, so every store header reads the same row; the other modes also
		    		// match the key.
		    		if (mGroupMode ==GroupMode.TOP2 ) {
		    			bufCategory.append(" where DEPTNO=?");
		    			groupArgs = new String[] { mDept };
		    		} else {
		    			bufCategory.append(" where DEPTNO=? and "+sql_D[mGroupMode] +"=?" );
		    			groupArgs = new String[] { mDept, String.valueOf(cursorGroup.getString(CountX)) };
		    		}
		    		bufCategory.append(" group by "+sql_A[mGroupMode].substring(1, sql_A[mGroupMode].indexOf(" from")) + " order by GOODSNOS");
		    		cursorAA= db.rawQuery(bufCategory.toString() ,groupArgs);
		    		if (cursorAA!=null) {
		    	   		if (cursorAA.getCount()>0){
		    	   			cursorAA.moveToFirst();
		   		   			// T10 becomes the own department's UNIT10 sum for this key, shown as
		   		   			// the supplier's incoming total; it is zero when that department has
		   		   			// no rows.
		   		   			T10=cursorAA.getInt(2);
		   		   			AAU34=cursorAA.getInt(4);
		    	   		} else { 			//群組資料為空 
		    	   			T10 =0 ;
		    	   			AAU34 = 0 ;
		    	   		}
		    		}
		   	   cursorAA.close();

	    		   
		   	   // The remaining figures come from the other departments' grouped row, not from the
		   	   // own-department query.
		   	   U34=cursorGroup.getInt(4);
	    	   U33=cursorGroup.getInt(5);
		   	   D_stk=cursorGroup.getInt(1);
		   	   M30=cursorGroup.getInt(3);
		   	   defU=cursorGroup.getInt(6);
		   	   edtU=cursorGroup.getInt(7);
		   	   // Warehouse stock for the group is own incoming minus what the other departments
		   	   // sold and still hold, for example 80 - 25 - 15 = 40.
		   	   AA_stk=T10-U34-D_stk;	   

		        		   
	           // Store mode names the department through DepIndex and uses its UNIT21_20 sum (M30)
	           // as the store's incoming, so its unsold count is M30 - U34.
	           if (mGroupMode ==GroupMode.TOP2 ) {			//依門市
	           		data.strLeftTop= cursorGroup.getString(CountX)+"/"+DepNa[getDeptIndex("_"+cursorGroup.getString(CountX)+"_")];
					data.strPic=DepPic[getDeptIndex("_"+cursorGroup.getString(CountX)+"_")];
					data.strLeftM = "門市總進:"+ df.format(M30) +" 件/ 門市已銷"+ df.format(U34)+"件";
					StkT=(M30-U34);
				} else if (mGroupMode ==GroupMode.TOP1 ) {	//依貨品
		    	   // Goods mode reads goods number, name and picture from CountX, CountX+1 and
		    	   // CountX+2, in the order listed in sql_A.
		    	   data.strLeftTop= cursorGroup.getString(CountX)+"/"+cursorGroup.getString(CountX+1);
		    	   data.strPic=cursorGroup.getString(CountX+2);
		    	   data.strLeftM =  "廠商總進:"+ df.format(T10) +" 件/ 總銷"+ df.format(U34)+"件";
		    	   StkT=(T10-U34);
				} else {		//依其他分類 
	          		// Type and supplier groups show only the key and use the default picture.
	          		data.strLeftTop= cursorGroup.getString(CountX)+"/";
	           		data.strPic=dfPic;
	           		data.strLeftM = "廠商總進:"+ df.format(T10) +" 件/ 總銷"+ df.format(U34)+"件";
	           	   	StkT=(T10-U34);
				}
		        data.strLeftD= "尚未銷:" +df.format(StkT) + " 件/ 店存:" + df.format(D_stk) + " 件";
		        
	        	// Store headers leave out warehouse stock; in that mode AA_stk would come from the
	        	// own-department row rather than from the store.
	        	if (mGroupMode ==GroupMode.TOP2 ) {
			   		data.strRightTop="本銷:" +df.format(U33)+"件";
	            } else {
			   		data.strRightTop="本銷:" +df.format(U33)+"件/ 總倉存:" + df.format(AA_stk) + " 件";
			   		
	           	}
	            // Default and planned counts come from UNITDEF (index 6) and UNITEDIT (index 7)
	            // and are also summed into defUT and edtUT.
	            data.strRightD= "應配:" +df.format(cursorGroup.getInt(6));
	            defUT+= cursorGroup.getInt(6);
		  		data.strRightM= "擬配:" +df.format(cursorGroup.getInt(7));
	         	edtUT+= cursorGroup.getInt(7);
			   	// Keeps the raw key value, such as the DEPTNO in store mode, for the detail query
			   	// and for long presses.
			   	data.SEARCH=cursorGroup.getString(CountX);
			   	groups.add(data);
    		   	cursorGroup.moveToNext();
		   	} 
		    }
		   	cursorGroup.close();

		    if (groups.size() > 0 ){
		    	for (int i = 0; i < groups.size(); i++) 
		    	{
		    		// Detail rows for one group: other departments only, filtered by the mode's
		    		// key column, one row per department, goods, name and colour.
		    		String SQL2= " select "+ CntmSQL+","+sql_B+" from zadord where DEPTNO<>? and ("+sql_D[mGroupMode] +"=?)";
		    		SQL2= SQL2+" group by " + sql_B + " order by GOODSNOS";
		    		List<PxData> listData = new ArrayList<PxData>();
		    		Cursor cursor2 = db.rawQuery(SQL2,new String[] { mDept, String.valueOf(groups.get(i).SEARCH) });                     
		    		if (cursor2!=null && cursor2.getCount()>0 ) {
		    			cursor2.moveToFirst();
		    	   		for (int x = 0; x < cursor2.getCount(); x++) {        
		    	   			U34=cursor2.getInt(4);
		    		    	U33=cursor2.getInt(5);
		    			   	D_stk=cursor2.getInt(1);
		    			   	M30=cursor2.getInt(3);
		    			   	defU=cursor2.getInt(6);
		    			   	edtU=cursor2.getInt(7);
		    			   	// Only rows with period sales (UNIT33 above zero) become children;
		    			   	// rows with stock but no sales in the period are left out.
		    			   	if ( U33 > 0 ) {
			    		   		datax = new PxData();
	
		    	   				// Warehouse stock per goods is recomputed over all departments,
		    	   				// the own one included, as incoming minus sold minus store stock.
		    	   				String SQLAA="select sum(UNIT10),sum(UNIT34),sum(DSTK) from zadord where GOODSNOS=?";
		    	   				cursorAA= db.rawQuery(SQLAA ,new String[] { String.valueOf(cursor2.getString(CountX+1)) });
		    	   				T10=0;U34T=0;
		    	   				if (cursorAA!=null && cursorAA.getCount()>0) {
		    	   					cursorAA.moveToFirst();
		    	   					T10=cursorAA.getInt(0);
		    	   					U34T=cursorAA.getInt(1);
		    	   					D_stkT=cursorAA.getInt(2);
		    	   				} 
		    	   				cursorAA.close();
		    	   				AA_stk=T10-U34T-D_stkT;	  
		    	   				
		    	   				// Stores GOODSNOS so the click handlers can recover the goods
		    	   				// number from the child.
		    	   				datax.iFormdate= cursor2.getString(CountX+1);
			    		   		datax.iTopLeft= cursor2.getString(CountX+1)+"/"+cursor2.getString(CountX+2)+"("+cursor2.getString(CountX+3)+")";
				        		
			    		   		// The department name comes from the slot that DepIndex gives for
			    		   		// the row's DEPTNO.
			    		   		datax.iMidLeft= cursor2.getString(CountX)+"/"+DepNa[getDeptIndex("_"+cursor2.getString(CountX)+"_")];
				        		datax.iPic= cursor2.getString(CountX+4);
				        		datax.iDnLeft= "門市總銷:"+ df.format(U34)+" 件/ 店存:"+ df.format(D_stk)+" 件";
				        		
				        		datax.iTopRight= "本銷:"+ df.format(U33)+"件/ 總倉存:" + df.format(AA_stk) + " 件";
				        		datax.iMidRight= "應配:"+ df.format(defU)+"件";
				        		datax.iDnRight= "擬配:"+ df.format(edtU)+"件";
				        		listData.add(datax);
			        		}
			    		   	cursor2.moveToNext();
			    	   	} 
		    		}
		    		cursor2.close();
		    		// A group whose details all had zero period sales still gets one 'none' child.
		    		// This keeps childs index-aligned with groups and gives the adapter a row to
		    		// draw.
		    		if ( listData.isEmpty()) {
		        		this.datax = new PxData();
		        		this.datax.iFormdate= "none";
		        		this.datax.iTopLeft= "沒有本銷";
		        		this.datax.iMidLeft= "";
		        		this.datax.iPic=dfPic;
		        		this.datax.iTopRight= "本銷:";
		        		this.datax.iMidRight= "應配";
		        		this.datax.iDnRight= "擬配";
		        		listData.add(this.datax);
		    		}
		    	    childs.add(listData);
		    	}  
		    }
		    db.close();
		    // The adapter takes over the new lists and redraws; both lists have one entry per
		    // header.
		    mExpandAdapter.setData(groups, childs);
		    mExpandAdapter.notifyDataSetChanged();  
       	} catch (Exception e) {
      		  e.printStackTrace();
       	} finally {
       		db.close();
       	}
	}

	private LongClick mLongClickListener = new LongClick();
	// Long press opens GalleryViewV for a result. A header passes its SEARCH key with the current
	// mode; a child passes its goods number with mode 1, so the gallery indexes by goods.
	class LongClick implements android.widget.AdapterView.OnItemLongClickListener{
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View childView, int flatPos, long id) {
			// Converts the flat list position to a packed position to get the group index.
			long packedPos = ((ExpandableListView)parent).getExpandableListPosition( flatPos );
			int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
			// The child index and the row type are read from id, while the group index above came
			// from the flat position.
			int childPosition = ExpandableListView.getPackedPositionChild(id);
			
			GroupData data;
			String SerchTop="";int TopK = mGroupMode;

			if(ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP ) {
			   data = mExpandAdapter.groups.get(groupPosition);
			   SerchTop=data.SEARCH;
			} else {
			   PxData datax = mExpandAdapter.getData(groupPosition, childPosition);
			   SerchTop=datax.iFormdate; 
			   // The cut happens only when the dash is past the first character: 'A12-3' gives
			   // 'A12', while '-A12' stays whole.
			   if (SerchTop.indexOf("-")>0) {SerchTop=SerchTop.substring(0,SerchTop.indexOf("-")) ;}
			   TopK = 1 ;	//貨品作索引
			} 
		   
			Utilis.runVibrate(QRep_06.this);
			Bundle bundle = new Bundle();
			Intent intent=new Intent();
			bundle = new Bundle();
			// Extra format is key;kind;index mode, for example 'A12;1;1' for a child row.
			bundle.putString( "GalleryChild" , SerchTop+";1;"+TopK);	//貨號;nKIND;索引方法
			intent.putExtras(bundle);
			intent.setClass(QRep_06.this, com.zenlelio.lib.GalleryViewV.class);
			QRep_06.this.startActivityForResult(intent, RESULT_GVV); 
			
			return true;
		}
   }
	
	ExpandChildClick mChildClcik = new ExpandChildClick();
	// Child tap. With more than one department slot it opens GalleryViewS; otherwise it queries
	// qitems for the goods' colours and sizes and draws the grid in the bottom panel.
	class ExpandChildClick implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
			Utilis.runVibrate(QRep_06.this);
			PxData datax = mExpandAdapter.getData(groupPosition, childPosition);
			String GoodsNo=datax.iFormdate;
			if (GoodsNo.indexOf("-")>0) {GoodsNo=GoodsNo.substring(0,GoodsNo.indexOf("-")) ;}
		    
			if (deptN >1) {
				Bundle bundle = new Bundle();
				Intent intent=new Intent();
				bundle = new Bundle();
				// The goods number is wrapped in single quotes here, for example 'A12';0;1, unlike
				// the long-press format.
				bundle.putString( "GalleryChild" , "'"+GoodsNo+"';"+0+";"+1);		//nKIND=0看明細
				intent.setClass(QRep_06.this, com.zenlelio.lib.GalleryViewS.class);
				intent.putExtras(bundle);
				QRep_06.this.startActivity(intent);
			} else {
				mDisplayStk.setVisibility(View.VISIBLE);
				SQLiteDatabase db = Utilis.getDB(QRep_06.this);
				// Colour codes and names are joined with the full-width comma that makeTable
				// splits on; sizes are joined with an ASCII comma.
				StringBuffer mColno = new StringBuffer();
				StringBuffer mColname = new StringBuffer();
				StringBuffer mSiz = new StringBuffer();
				//GET COLOR AND SIZE
				Cursor cst=db.rawQuery("select COLOR,UNIT1 from qitems  where GOODSNO=?" + " group by COLOR,UNIT1" , new String[] { GoodsNo });
			    if ( cst.getCount() > 0 ) {
			    	cst.moveToFirst();
			    	for (int x = 0;x < cst.getCount(); x++) {
			    		if ( mColno.length() <=0 ) { 
			    			mColno.append(cst.getString(0));
			    			mColname.append(cst.getString(1));
			    		} else {
			    			mColno.append("，"+cst.getString(0));
			    			mColname.append("，"+cst.getString(1));
			    		}
			    		cst.moveToNext();
			    	}
			    }
			    // Distinct sizes of the goods, in the order the grouped query returns them; they
			    // become the grid's column triples.
			    cst.close();
			    cst=db.rawQuery("select SIZE from qitems  where GOODSNO=?" + " group by SIZE" , new String[] { GoodsNo });
			    if ( cst.getCount() > 0 ) {
			    	cst.moveToFirst();
			    	for (int x = 0;x < cst.getCount(); x++) {
			    		if ( mSiz.length() <=0 ) { 
			    			mSiz.append(cst.getString(0));
			    		} else {
			    			mSiz.append(","+cst.getString(0));
			    		}
			    		cst.moveToNext();
			    	}
			    }
			    cst.close();
			    makeTable(GoodsNo, mColno.toString(), mColname.toString(), mSiz.toString());
			    db.close();
			}
			// Returning false leaves the click unconsumed, so the list's own handling still runs.
			return false;
		}
	}
	
	// Shared handler for every button: it vibrates, then dispatches on view id. Mode and date
	// buttons reload and then collapse every group so that old expansions do not point at new
	// data.
	class MainClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_06.this);
			
			switch (id) {
			case R.id.btn_stk_exit:
				QRep_06.this.finish();
			break;
			case R.id.btn_stk_top1:
				resetButton(id);
				// The mode must be set before getGroupData, because the queries pick their columns
				// from it.
				mGroupMode = GroupMode.TOP1;
				getGroupData(QRep_06.this, null, null);
				int count = mExpandAdapter.getGroupCount();
				for(int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				
			break;
			case R.id.btn_stk_top2:
				resetButton(id);
				mGroupMode = GroupMode.TOP2;
				getGroupData(QRep_06.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for(int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
			break;
			
			case R.id.btn_stk_top3:
				resetButton(id);
				mGroupMode = GroupMode.TOP3;
				getGroupData(QRep_06.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for(int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
			break;
			case R.id.btn_stk_top4:
				resetButton(id);
				mGroupMode = GroupMode.TOP4;
				getGroupData(QRep_06.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for(int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
			break;
			
			// sSort is written but getGroupData does not read it, so both date buttons reload the
			// same data.
			case R.id.btn_stk_prev_date:
				sSort=0;
				getGroupData(QRep_06.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for(int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
			break;
			
			case R.id.btn_stk_next_date:
				sSort=1;
				getGroupData(QRep_06.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for(int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
			break;
			
			// Opens GalleryViewV with an empty goods key and index mode 0; its reply comes back
			// through onActivityResult.
			case R.id.btn_stk_btn0:
				Utilis.runVibrate(QRep_06.this);
				Bundle bundle = new Bundle();
				Intent intent=new Intent();
				bundle = new Bundle();
				bundle.putString( "GalleryChild" , ";1;0");	//貨號;nKIND;索引方法
				intent.putExtras(bundle);
				intent.setClass(QRep_06.this, com.zenlelio.lib.GalleryViewV.class);
				QRep_06.this.startActivityForResult(intent, RESULT_GVV); 
			break;
			case R.id.btn_stk_btn2:
				// Confirmation dialog; only the first choice (position 0) zeroes the planned
				// counts, and any other choice does nothing.
				String[] Lmenu2={"所有擬配歸零@#$%","不要歸零"};
				DialogUtilis.showDialog(QRep_06.this, "請注意,一旦歸零,回不去了", -1 , Lmenu2 , new IDialog() {
					@Override
					public void onDialogFinish(int pos, String choice) {
						switch(pos) {
						case 0:SQLiteDatabase db = Utilis.getDB(QRep_06.this);
						// Zeroes UNITEDIT on every zadord row, then reloads so the planned figures
						// show 0.
						String zeroUnit33SQL= "update zadord set UNITEDIT=0";
						db.execSQL(zeroUnit33SQL);
						db.close();
							Toast.makeText(QRep_06.this, "配貨表的擬配已歸零成功!!", Toast.LENGTH_SHORT).show();
							getGroupData(QRep_06.this, null, null);
						}
					}
				});
			break;
			// Rebuilding is refused while any NEED order row still has a non-zero UNITEDIT,
			// because startDB deletes zadord and would drop those planned values.
			case R.id.btn_stk_btn4:
				SQLiteDatabase db = Utilis.getDB(QRep_06.this);
				int YN=0;				
				// Sums planned counts only over the NEED order rows that startDB adds.
				String chkUnit33SQL= "select sum(UNITEDIT) from zadord where FDEPTNO='NEED' ";
				Cursor cst=db.rawQuery(chkUnit33SQL, null);
				if (cst!=null && cst.getCount() > 0){
		  	  	   	cst.moveToFirst();
		  	  	   	if( cst.getInt(0) != 0 ) {YN=1;}
		  	   	}
				if ( YN == 0  ) {
					// The picker opens on the current bgDate; Calendar months are zero-based,
					// hence mMonth-1.
					mYear= Utilis.toInt(bgDate.substring(0, 4));
					mMonth= Utilis.toInt(bgDate.substring(5, 7));
					mDay= Utilis.toInt(bgDate.substring(8, 10));
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, mYear);
					c.set(Calendar.MONTH, mMonth-1);
					c.set(Calendar.DAY_OF_MONTH, mDay);
					DateUtil.showDateDialog(QRep_06.this, "請輸入交易起算日期", c, new IDateDialog() {
						@Override
						public void onDateDialogFinish(String date, int year, int month, int day) {
							// The picked start date is turned back into slash form, and the end is
							// reset to yesterday before startDB rebuilds.
							bgDate= date.replace("-", "/");
							enDate= DateUtil.addDate(DateUtil.getCurrentDate(), -1);
							Toast.makeText(QRep_06.this, "起算日期已改為:" + bgDate, Toast.LENGTH_SHORT).show();
							startDB();
						}
					});
				} else {
					Toast.makeText(QRep_06.this, "還有預定配貨資料,無法更新!! 請先配貨歸零!!", Toast.LENGTH_SHORT).show();
				}
				cst.close();
				db.close();
			break;			
		}
	}
 }
	
	// Marks the chosen mode button yellow after turning all four green.
	private void resetButton(int id) {
		((Button)findViewById(R.id.btn_stk_top1)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_stk_top2)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_stk_top3)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_stk_top4)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);

	}
	
	//以下是做spread看明細的部分
	private ArrayList<String> mArrayColorNumber= new ArrayList<String>();
	// Colour codes and names for the grid, in the same order, so row i matches entry i-1 of both
	// lists.
	private ArrayList<String> mArrayColorName= new ArrayList<String>();
	// Column headers of the grid: code, colour, then three per size.
	LinkedList<String> mSizeLink= new LinkedList<String>();
	LinkedList<String> mSizeLink1= new LinkedList<String>();
	LinkedList<String> mColorLink= new LinkedList<String>();
	
	// mCountRow maps a row index to its base key i*100, and mCountCell maps row*100+column to cell
	// text. A row therefore holds at most 100 cells, which is 2 label columns plus 3 per size for
	// up to 32 sizes.
	HashMap<Integer,Integer> mCountRow= new HashMap<Integer,Integer>();
	HashMap<Integer,String> mCountCell= new HashMap<Integer,String>();

	private LinearLayout lTableView = null;
	private LinearLayout mLayoutRoot = null;

	// Draws the colour-by-size grid for one goods number into mLayoutRoot: a header row, then one
	// row per colour with incoming, sold (ordered) and stock per size. Nothing is drawn when any
	// of the three lists is null or empty.
	private void makeTable(String kGoods, String kSplitColorNo, String kSplitColor, String kSplitSizes) {
		if ( kSplitSizes != null && kSplitSizes.length() > 0 && kSplitColorNo != null && kSplitColorNo.length() > 0 &&
			 kSplitColor != null && kSplitColor.length() > 0 ) {
			mArrayColorNumber.clear();
			mArrayColorNumber.removeAll(mArrayColorNumber);
			
			mArrayColorName.clear();
			mArrayColorName.removeAll(mArrayColorName);
			
			// Codes and names use the full-width comma as separator, sizes the ASCII comma, to
			// match how the child click joined them.
			String[] anumber= kSplitColorNo.split("，");
			String[] anames= kSplitColor.split("，");
			String[] asizes= kSplitSizes.split(",");
			
			double[] attot = new double[asizes.length*anumber.length];
			//颜色编号
			for ( int i=0; i< anumber.length;i++) {
				mArrayColorNumber.add(anumber[i]);
			}
			//颜色
			anames= kSplitColor.split("，");
			for ( int i=0; i< anames.length;i++) {
				mArrayColorName.add(anames[i]);
			}

			//先清除mLayoutRoot的所有元件
			//移除所有的mLayoutRoot里面的view
			mLayoutRoot.removeAllViews();
			// Removes old rows and map entries first, so that a second tap does not mix cells from
			// two goods.
			mSizeLink.clear();
			mCountRow.clear();
			mCountCell.clear();
	
			// The first two headers are code and colour; each size adds in, sold (ordered) and
			// stock.
			mSizeLink.add("代碼");
			mSizeLink.add("顏色");
			
			
			String[] ttot = new String[asizes.length*3*anumber.length];
			String[]  ptot = new String[asizes.length*anumber.length];
			for ( int i=0; i< asizes.length*3*anumber.length; i++) { ttot[i]="0";}
			for ( int i=0; i< asizes.length*anumber.length; i++) {ptot[i]="";}
			
			// Example: sizes S,M give 8 columns: code, colour, S in, S sold, S stock, M in, M
			// sold, M stock.
			for ( int i=0; i< asizes.length;i++) {
				mSizeLink.add(asizes[i]+"進");
				mSizeLink.add(asizes[i]+"銷(訂)");
				mSizeLink.add(asizes[i]+"存");
			}
			
	  //動態加入data	
			for ( int i=0; i<= mArrayColorName.size(); i++ ) {
				//第一層
				mCountRow.put(i,i*100);
				// Row 0 holds the headers at keys 0 to n. In colour rows column 0 gets the code
				// and every other column the colour name, which the count data then overwrites
				// from column 2.
				for ( int k=0;k<mSizeLink.size(); k++){
					if (i==0 ) {
					mCountCell.put(k,mSizeLink.get(k));	
					} else {
						if (k == 0) { 
						mCountCell.put(i*100+k,mArrayColorNumber.get(i-1));
						} else {
						mCountCell.put(i*100+k,mArrayColorName.get(i-1));
						}
					}
				}
			}
		
//		讀取的資料加入mCountCell裏面
			try {
				// The result is parsed as one segment per colour, separated by full-width commas,
				// each holding comma-separated values in column order from column 2. A short
				// segment leaves the rest showing the colour name; a failure is printed and leaves
				// the names.
				String mCountList= PosUtilis.getQMtrioArray(this, kGoods,kSplitColorNo,kSplitColor,kSplitSizes,deptStr[5],"",aPart,1);
				String[] numberLevel1=mCountList.toString().split("，");
				// Row 1 reads segment 0, so segments follow the colour order of kSplitColorNo.
				for ( int nRow=1; nRow < mCountRow.size() ; nRow++ ) { 
					String[] numberLevel2= numberLevel1[nRow-1].split(",");
					int nLevel2 = 0;
					int nCellKey= mCountRow.get(nRow);
					for ( int i=2; i<mSizeLink.size(); i++) {
						if ( nLevel2<numberLevel2.length ) {
							mCountCell.put( nCellKey+i, numberLevel2[nLevel2] );
						}
						nLevel2++;
					}
				}
			} catch ( Exception e ) { e.printStackTrace(); } 

		
			// Every row gets the same cell sizes: two label columns of Wwidth/(tabless+1)-8 and
			// data columns of Wwidth/tabless-8, for example 112 and 127 px at 1080 wide with
			// tabless 8.
			ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
			//加入表格資料
			table.removeAll(table);
			for ( int i=0; i<= mArrayColorName.size(); i++ ) {
				TableAdapter.TableCell titles[] = new TableAdapter.TableCell[ mSizeLink.size() ];
				for ( int k=0;k<titles.length; k++) {
					if ( k<=1) { titles[k]= new TableAdapter.TableCell(Wwidth/(tabless+1)-8, tableHeight,0);
					} else {     titles[k]= new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight,0);
					}
				}
				table.add(new TableAdapter.TableRow(titles));
			}
			// All rows are built with identical sizes, so row 0's sizes serve every row; only
			// position changes the content.
			TableAdapter.TableRow tableRow = table.get(0);
			for(int i = 0; i <= mArrayColorName.size(); i++){
				TableRowView row = new TableRowView(this,tableRow,0,i);
				mLayoutRoot.addView(row);
			}
		} 
	}

	// One horizontal row of single-line TextViews filled from mCountCell at the row's base key
	// plus the column, with 'X' where a key is missing. The 1 px right and bottom margins let the
	// black row background show as grid lines.
	public class TableRowView extends LinearLayout{
		   public TableRowView(Context context,TableAdapter.TableRow tableRow,int imode,int position){
			   super(context);
			   String colStr="01";
			   this.setOrientation(HORIZONTAL);
			   for(int i = 0; i < tableRow.getSize(); i++) {
			    	TableAdapter.TableCell tableCell = (TableAdapter.TableCell) tableRow.getCellValue(i);
			    	LayoutParams layoutParams = new LayoutParams(tableCell.width, tableCell.height);
			    	layoutParams.setMargins(0, 0, 1, 1);
			    	//這邊是用textview,所以用table auto fit是沒有用的
			    	TextView textCell = new TextView(context);
			    	textCell.setLines(1);
			    	textCell.setGravity(Gravity.CENTER);
			    	textCell.setBackgroundColor(Color.WHITE);
			    	if(mCountRow.containsKey(position)){
			    		int key = mCountRow.get(position);
			    		if(mCountCell.containsKey(key+i)){
			    			textCell.setText(String.valueOf(mCountCell.get(key+i)));
			    		}else{
			    			textCell.setText("X");
			    		}
			    	}else{
			    		textCell.setText("X");
			    	}
			    	// Ids are position*200+column, so cells of different rows stay distinct for up
			    	// to 200 columns.
			    	textCell.setId( position*200+i);
			    	textCell.setTextColor(Color.BLACK);
			    	// Data columns cycle in threes from column 2: (i+2)%3 is 1 for incoming
			    	// (yellow), 2 for sold (green) and 0 for stock (blue); for example i=3 gives
			    	// 5%3=2.
			    	if ( position>=1 && i>=2 ) { 
			    		if (  (i+2)%3==1 ) { textCell.setBackgroundResource(R.drawable.keypad_yellow); } 
			    	else if (  (i+2)%3==2 ) { textCell.setBackgroundResource(R.drawable.keypad_green); }
			    	else if (  (i+2)%3==0 ) { textCell.setBackgroundResource(R.drawable.keypad_blue2); }
			    	} else if ( position>0 && i==0 && imode==0 ) {
			        	String colorN = DBUtil.ColorGetTxt(QRep_06.this, textCell.getText().toString());
			    		String[] colors= colorN.split(";");
		 	            textCell.setBackgroundColor(Utilis.toInt(colors[2]));
			    	} else if ( position==0 && imode==1 && i>1) {
		        		String colorN = DBUtil.ColorGetTxt(QRep_06.this, textCell.getText().toString());
			    		String[] colors= colorN.split(";");
			    		if ( (i+1)%3==0 ) { 
			    			colStr= textCell.getText().toString(); 
			        		colorN = DBUtil.ColorGetTxt(QRep_06.this, textCell.getText().toString());
				    		colors= colorN.split(";");
			    		}
			    		if ( (i+1)%3==2 ) { 
			    			textCell.setBackgroundResource(R.drawable.keypad_blue2);	
			    		} else { 
			 	            textCell.setBackgroundColor(Utilis.toInt(colors[2]));
			    		}
			    	} else {
			    	        // Headers, the colour-name column and every other cell get a light
			    	        // grey background.
			    	        textCell.setBackgroundColor(Color.rgb(208, 208, 208));
			    	}
			    	this.addView(textCell, layoutParams);
			   }
			   this.setBackgroundColor(Color.BLACK);
		    } //end of  public TableRowView
	} //end of class public 

	
 
   //分類資訊,動態更新content內容
    class ExpandItemAdapter extends BaseExpandableListAdapter
    {
    	/**
    	 * setData replaces both lists together. groups.get(i) and childs.get(i) must describe the
    	 * same header, which getGroupData ensures by adding exactly one child list per group.
    	 */
    	LinkedList<GroupData> groups=new LinkedList<GroupData>();
    	LinkedList<List<PxData>> childs=new LinkedList<List<PxData>>();
    	private Context context;
    	
    	private AsyncImageFileLoader asyncImageFileLoader;
    	
		public ExpandItemAdapter(Context context)
		{
			this.context = context;
			asyncImageFileLoader =new AsyncImageFileLoader();
		}
		
		/**
		 * Clears the previous lists before taking the new ones; callers must pass fresh lists,
		 * because clearing the same instance would empty the new data.
		 */
		public void setData(LinkedList<GroupData> groups,LinkedList<List<PxData>> childs)
		 {
			 if(this.groups != null) {
		      this.groups.clear();
			 }
			 if(this.childs != null) {
			  this.childs.clear();
			 }
			 this.groups = groups;
			 this.childs = childs;
		 }
		   
		 /**
		  * Looks up by position in the current lists; positions from before a reload may point at
		  * different data.
		  */
		 public PxData getData(int groupPosition, int childPosition) {
		    return childs.get(groupPosition).get(childPosition);
		 }
		
		@Override
	    public Object getChild(int groupPosition, int childPosition) {
	      return childs.get(groupPosition).get(childPosition);
	    }

	    /**
	     * Ids are just positions and hasStableIds is false, so the list does not track items
	     * across a reload.
	     */
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	      return childPosition;
	    }
	    
	    private class ViewHolder
	     {
	    	TextView textGoodsNo;	//貨號	
	        ImageView imageItem;	//圖示
	        TextView textName;
	        TextView textNumber;
	        TextView textMoney;
	        TextView textCompany;
	        TextView textCountry;
	        TextView textImpo;
	     }
	     private class GroupViewHolder
	     {
	        ImageView imageIcon;	//icon
	        TextView text1;
	        TextView text2;
	        TextView textMoney;
	        TextView textOriMidRight;
	        TextView textG1;		//Name G1
	        TextView textG2;		//Name G2
	     }

	     /**
	      * Reuses convertView through its ViewHolder tag and inflates list_posh only when nothing
	      * is recycled; the PxData fields map one to one onto the holder's TextViews.
	      */
	     @Override
	     public View getChildView(int groupPosition, int childPosition,
	       boolean isLastChild, View convertView, ViewGroup parent) {
		     PxData datax = childs.get(groupPosition).get(childPosition);
		     LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		     ViewHolder holder;
		     if (convertView == null) { 
		    	 convertView = layoutInflater.inflate(R.layout.list_posh, null);
		    	 holder =new ViewHolder();
		    	 holder.imageItem =(ImageView)convertView.findViewById(R.id.img_ppic);
		    	 holder.textGoodsNo =(TextView)convertView.findViewById(R.id.text_pgoodsno);
		    	 holder.textImpo =(TextView)convertView.findViewById(R.id.text_pimpo);
		    	 holder.textName =(TextView)convertView.findViewById(R.id.text_pname);
		    	 holder.textNumber =(TextView)convertView.findViewById(R.id.text_pnumber);
		    	 holder.textMoney =(TextView)convertView.findViewById(R.id.text_pmoney);
		    	 holder.textCountry =(TextView)convertView.findViewById(R.id.text_pcountry);
		    	 holder.textCompany =(TextView)convertView.findViewById(R.id.text_pcompany);
		    	 convertView.setTag(holder);
		     } else {
		    	 holder = (ViewHolder)convertView.getTag();
		     }
		     
		     try {
	            	// An empty or null picture path falls back to icon_store; a loading error is
	            	// printed and leaves whatever the recycled view already showed.
	            	if ( datax.iPic !=null && datax.iPic.length() > 0 ) {
			        	holder.imageItem.setImageDrawable(Utilis.getResourceImage(QRep_06.this,datax.iPic));
			        } else { 
			        	holder.imageItem.setImageResource(R.drawable.icon_store);
			        }
	            } catch (Exception e) { e.printStackTrace(); }		     
		
		     holder.textGoodsNo.setText(datax.iTopLeft);
		     holder.textName.setText(datax.iMidLeft);
		     holder.textImpo.setText(datax.iTopRight);
		     holder.textMoney.setText(datax.iMidRight);
		     holder.textCountry.setText(datax.iDnLeft);
		     holder.textNumber.setText(datax.iDnMid);
		     holder.textCompany.setText(datax.iDnRight);
		     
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
       .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
     GroupViewHolder holder;
     if (convertView == null) {
      convertView = layoutInflater
        .inflate(R.layout.plist_group, null);
      holder = new GroupViewHolder();
      TextView textView=(TextView)convertView.findViewById(R.id.text_ttime);
      // Hidden once when the view is inflated; recycled views keep it hidden because the same view
      // comes back.
      textView.setVisibility(View.INVISIBLE);
      holder.imageIcon = (ImageView) convertView.findViewById(R.id.img_icon);
      holder.text1 = (TextView) convertView.findViewById(R.id.text1);
      holder.text2 = (TextView) convertView.findViewById(R.id.text2);
      holder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
      holder.textOriMidRight = (TextView) convertView.findViewById(R.id.textOriMoney);
      holder.textG1=(TextView) convertView.findViewById(R.id.textg1);
      holder.textG2=(TextView) convertView.findViewById(R.id.textg2);
      convertView.setTag(holder);

     } else {
      holder = (GroupViewHolder) convertView.getTag();
     } 
     
     holder.imageIcon.setVisibility( View.VISIBLE); 
     try {
         	if ( data.strPic !=null && data.strPic.length() > 0 ) {
     	        holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QRep_06.this,data.strPic));
     	    } else { 
     	        holder.imageIcon.setImageResource(R.drawable.icon_store);
     	    }
      } catch (Exception e) { e.printStackTrace();  }     
     
     holder.text2.setText(data.strRightTop);
     holder.textMoney.setText(data.strRightM);
     holder.textOriMidRight.setText(data.strRightD);
     holder.textG1.setText(data.strLeftTop);
     holder.text1.setText(data.strLeftM);
     holder.textG2.setText(data.strLeftD);
     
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
    

	// Finds '_code_' in DepIndex and parses the three digits right after it. With DepIndex
	// '_A0_000;_A1_001;', searching '_A1_' lands on '001' and returns 1. The searched code must be
	// present in DepIndex for the result to name a slot.
	private int getDeptIndex(String serch ) {
		int value=0;
		int x= DepIndex.indexOf(serch)+serch.length();
		value= Utilis.toInt(DepIndex.substring(x, x+3));
		return  value;
	}

	
	
	// Rebuilds both working tables from qitems for the current period in a fixed order: clear,
	// load movement and transfer rows, derive stock columns, aggregate into zadord, append the
	// period's order rows, fix pictures, reload the suppliers, store the period and refresh the
	// list.
	private void startDB() {
   		SQLiteDatabase db= Utilis.getDB(QRep_06.this);
  		String SQL= "delete from zansly_adord";
   		db.execSQL(SQL);

   		SQL= "delete from zadord";
   		db.execSQL(SQL);
   		
		// The dashed copies are refreshed here because FORMDATE is compared as text, and both
		// sides must use the same layout for >= and <= to order correctly.
		LimitDate= bgDate.replace("/", "-");
		LastDate= enDate.replace("/", "-");
		
		//write db
		SQL= "insert into zansly_adord ";
		// Per department, goods, colour (taken from UNIT1) and size: UNIT10 and UNIT20 are summed,
		// UNIT34 is UNIT30+UNIT40, and ACOST and SUBPRICE are value sums. UNIT21 and the stock
		// columns start at 0.
		SQL +="(DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,P1,P3,P5,SUPPLY,PIC,SEASON,COUNTRY,COLOR,SIZE,COLORS,SIZES,YEAR,ACOST,SUBPRICE,UNIT10,UNIT20,UNIT21,UNIT34,AASTK,DSTK,UNIT21_20)";
		SQL +=" select a.DEPTNO,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,max(a.P1),max(a.P3),max(a.P5),a.SUPPLY,min(a.PIC),a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR," +
				"sum(a.UNIT30*a.P1)+sum(a.UNIT40*a.P1),sum(a.UNIT30*a.UNITPRICE*a.DISCOUNT)/100+sum(a.UNIT40*a.UNITPRICE*a.DISCOUNT)/100," +
				"sum(a.UNIT10),sum(a.UNIT20),0,sum(a.UNIT30+a.UNIT40),0,0,0 from qitems as a ";
		// Keeps confirmed rows, or checked rows not marked 'R', for departments with TR '20', and
		// only goods that have any qitems record on or after LimitDate.
		SQL +="where ((a.QKIND<>'20' and DEPTNO<>'"+deptStr[5]+"') or (a.QKIND<>'21') ) and (a.ISCONFIRM='Y' or (a.ISCHECK='Y' and a.ISCONFIRM<>'R'))";
		SQL +=" and DEPTNO in (select CUSTNO from qcust where TR='20')";
		SQL +=" and GOODSNO in (select distinct GOODSNO from qitems where FORMDATE>='"+LimitDate+"')";
		SQL +=" group by a.DEPTNO,a.GOODSNO,a.GOODSNOS,";
		SQL +="a.GOODSNAME,a.GOODSTYPE,";
		SQL +="a.SUPPLY,a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,";
		SQL +="a.COLORS,a.SIZES,a.YEAR";
  		db.execSQL(SQL);
  		// A fixed pause separates the bulk statements; it blocks the calling thread.
  		SystemClock.sleep(1000);
		//write db
  		//write 要貨
		SQL= "insert into zansly_adord ";
		SQL +="(DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,P1,P3,P5,SUPPLY,PIC,SEASON,COUNTRY,COLOR,SIZE,COLORS,SIZES,YEAR,ACOST,SUBPRICE,UNIT10,UNIT20,UNIT21,UNIT34,AASTK,DSTK,UNIT21_20)";
		SQL +=" select a.USER,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,max(a.P1),max(a.P3),max(a.P5),a.SUPPLY,min(a.PIC),a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR," +
				"0,0,0,0,sum(a.UNIT20),0,0,0,0 from qitems as a ";
		SQL +="where (a.QKIND='20' or a.QKIND='21') " +
				" and a.ISCONFIRM='Y' and USER in (select CUSTNO from qcust where TR='20')" +
				" and GOODSNO in (select distinct GOODSNO from qitems where FORMDATE>='"+LimitDate+"')";
		SQL +=" group by a.USER,a.GOODSNO,a.GOODSNOS,";
		SQL +="a.GOODSNAME,a.GOODSTYPE,";
		SQL +="a.SUPPLY,a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,";
		SQL +="a.COLORS,a.SIZES,a.YEAR";
  		db.execSQL(SQL);
		
 		SystemClock.sleep(1000);
  		//delete 0 records 
  		SQL= "delete from zansly_adord where UNIT10=0 and UNIT20=0 and UNIT21=0 and UNIT34=0";
  		db.execSQL(SQL);
  		
		//update acost 
	    SQL= "update zansly_adord set ACOST=0 where ACOST isnull or ACOST='';";
	    db.execSQL(SQL);
	    SQL= "update zansly_adord set SUBPRICE=0 where SUBPRICE isnull or SUBPRICE='';";
	    db.execSQL(SQL);

		SystemClock.sleep(500);
		// DEPTNAME is reused below as a numeric value column, so it is reset along with the stock
		// columns.
		SQL= "update zansly_adord set DEPTNAME=0,AASTK=0,DSTK=0";
   		db.execSQL(SQL);

		SQL= "update zansly_adord set PIC=replace(PIC,'//','/')";
   		db.execSQL(SQL);

  		SQL= "update zansly_adord set PIC='"+dfPic+"' where PIC isnull or PIC='' ";
  		db.execSQL(SQL);

		// Value column: (UNIT21-UNIT20)*P1 for departments other than 'AA', and (UNIT10-UNIT20)*P1
		// for 'AA'.
		SQL= "update zansly_adord set DEPTNAME=(UNIT21-UNIT20)*P1 where DEPTNO<>'AA'";
		db.execSQL(SQL);

		SystemClock.sleep(500);
		SQL= "update zansly_adord set DEPTNAME=(UNIT10-UNIT20)*P1 where DEPTNO='AA'";
		db.execSQL(SQL);

  		// Stock columns are zeroed and recomputed: for 'AA', AASTK = UNIT10-UNIT21-UNIT34; for the
  		// others, DSTK = UNIT21-UNIT20-UNIT34 and UNIT21_20 = UNIT21-UNIT20. For example, UNIT21
  		// 10, UNIT20 2 and UNIT34 3 give DSTK 5 and UNIT21_20 8.
  		SQL= "update zansly_adord set AASTK=0,DSTK=0,UNIT21_20=0 ";
  		db.execSQL(SQL);
  		SQL= "update zansly_adord set AASTK=(UNIT10-UNIT21-UNIT34) where DEPTNO='AA' ";
  		db.execSQL(SQL);
  		SQL= "update zansly_adord set DSTK=(UNIT21-UNIT20-UNIT34),UNIT21_20=(UNIT21-UNIT20) where DEPTNO<>'AA' ";
  		db.execSQL(SQL);
  		
   		//insert to zadord
  		SQL= "insert into zadord ";
  		// Aggregates per department, goods, colour and size, keeping only rows with sales or
  		// stock. The planning columns UNIT33, UNITDEF and UNITEDIT start at 0 and FDEPTNO is
  		// empty.
  		SQL +="(DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,SUPPLY,COLOR,SIZE,COLORS,SIZES,PIC,AASTK,DSTK,UNIT10,UNIT21_20,UNIT33,UNIT34,FDEPTNO,UNITDEF,UNITEDIT)";
  		SQL +=" select A.DEPTNO,A.GOODSNO,A.GOODSNOS,A.GOODSNAME,GOODSTYPE,SUPPLY,A.COLOR,A.SIZE,max(A.COLORS),max(A.SIZES),max(A.PIC),sum(A.AASTK),sum(A.DSTK),sum(UNIT10),sum(UNIT21_20),0,sum(A.UNIT34), '',0,0 from zansly_adord as A ";
  		SQL +="group by A.DEPTNO,A.GOODSNO,A.GOODSNOS,A.GOODSNAME,A.GOODSTYPE,A.SUPPLY,A.COLOR,A.SIZE";
  		SQL +=" having sum(A.UNIT34)>0 or sum(A.DSTK)>0 or sum(A.AASTK)>0 ";
  		db.execSQL(SQL);
  		
   		//insert to zadord  ---訂貨
  		SQL= "insert into zadord ";
  		// Period sales per department (QKIND 30 or 31 between LimitDate and LastDate) become
  		// separate rows tagged 'NEED', with UNIT33 and UNITDEF both equal to the sold count and
  		// every stock column 0. Summing zadord therefore adds period sales to the stock rows.
  		SQL +="(DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,SUPPLY,COLOR,SIZE,COLORS,SIZES,PIC,AASTK,DSTK,UNIT10,UNIT21_20,UNIT33,UNIT34,FDEPTNO,UNITDEF,UNITEDIT)";
  		
  		SQL +=" select A.DEPTNO,A.GOODSNO,A.GOODSNOS,A.GOODSNAME,A.GOODSTYPE,A.SUPPLY,A.UNIT1,A.SIZE,max(A.COLORS),max(A.SIZES),max(A.PIC),0,0,0,0,sum(UNIT30)+sum(UNIT40),0,'NEED',sum(UNIT30)+sum(UNIT40),0 from qitems as A ";
  		SQL +="where (A.FORMDATE>='"+LimitDate+"' and ";
  		SQL +="A.FORMDATE<='"+LastDate+"') " ;
  		SQL +=" and (A.ISCONFIRM='Y' or (A.ISCHECK='Y' and A.ISCONFIRM<>'R')) and ";
  		SQL +="(A.QKIND=30 or A.QKIND=31)  ";
  		SQL +="group by A.DEPTNO,A.GOODSNO,A.GOODSNOS,A.GOODSNAME,A.GOODSTYPE,A.SUPPLY";
  		SQL +=",A.COLOR,A.SIZE ";
  		SQL +="having sum(A.UNIT30+A.UNIT40)>0";
  		db.execSQL(SQL);
  		
  		//update PIC FROM qdetail  
		SQL= "update zadord set PIC= (select PIC from qdetail where qdetail.goodsno=zadord.goodsno) ";
   		db.execSQL(SQL);
  		
   		SQL= "update zadord set PIC='"+dfPic+"' where PIC isnull or PIC='' ";
  		db.execSQL(SQL);
  		
  		//get QFACT 
  		Cursor csf=db.rawQuery("select FACTNO,FACTNAME,PIC from qfact where FACTNO in (select distinct SUPPLY from zadord) order by FACTNO" , null);
  		if ( csf.getCount() > 0) { 
  			 FactN= csf.getCount()+1;
  			 FactNo = new String[FactN];
  			 FactNa = new String[FactN];
  			 FactPic = new String[FactN];
  			 FactIndex = "_K001"+"_"+"000"+";";		//Index 
  			 
  	    	 csf.moveToFirst();
  	    	 for (int i = 0; i < csf.getCount(); i++) {
  	    		 FactNo[i+1]= csf.getString(0);
  	    		 FactNa[i+1]= csf.getString(1);
  	    		 FactPic[i+1]= csf.getString(2);
  	   			 String FF = "000"+(i+1);
  	   			 FactIndex+="_"+csf.getString(0)+"_"+FF.substring(FF.length()-3)+";"; 
  	   			 csf.moveToNext();
   			}
  		} else {
  			FactN= 1;
  			FactNo = new String[FactN];
  			FactNa = new String[FactN];
 			FactNo[0]= "K001";
 			FactNa[0]= "K001";
  		}

   		csf.close();
   		db.close();
   		
  		// Stores both period ends under INIH/ADORD, the same entry startIniDb reads into adordIni.
  		Utilis.putIni(QRep_06.this, "INIH", "ADORD", bgDate, 7);
  		Utilis.putIni(QRep_06.this, "INIH", "ADORD", enDate, 8);
  		mTextDuration.setText(bgDate+" ~ "+enDate);
		// Reloads the list and collapses every group so that no expansion refers to the old data.
		getGroupData(QRep_06.this, null, null);
		int count = mExpandAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandListView.collapseGroup(i);
		}
		mExpandAdapter.notifyDataSetChanged();
 		
 	}
	
	// Creates the working tables and indexes if missing, seeds the parameter rows in ini.sdb and
	// loads adordIni. With stored zansly_adord data the user then picks Update, which rebuilds for
	// the default week, or Continue, which reuses the stored period. With no data a start-date
	// dialog opens, and startDB also runs at once for the default week.
	private void startIniDb(final Context context) {
		SQLiteDatabase db_chk = Utilis.getDB(context);

		int exist_db=0;	
		String SQL_INI = "CREATE TABLE  IF NOT EXISTS zansly_adord (DEPTNO         VARCHAR( 8 ),DEPTNAME         VARCHAR( 20 ),GOODSNO        VARCHAR( 20 ),GOODSNOS       VARCHAR( 20 ),GOODSNAME      VARCHAR( 20 ),GOODSTYPE      VARCHAR( 20 ),P1             DOUBLE,P3             DOUBLE,P5             DOUBLE,SUPPLY         VARCHAR( 12 ),PIC            TEXT( 128 ),SEASON         VARCHAR( 10 ),COUNTRY        VARCHAR( 20 ),COLOR          VARCHAR( 8 ),SIZE           VARCHAR( 8 ),COLORS          VARCHAR( 128 ),SIZES           VARCHAR( 128 ),YEAR           VARCHAR( 4 ),ACOST          DOUBLE,SUBPRICE       DOUBLE,UNIT10         DOUBLE,UNIT20         DOUBLE,UNIT21         DOUBLE,UNIT34         DOUBLE,AASTK         DOUBLE,DSTK         DOUBLE,UNIT21_20         DOUBLE); ";
		db_chk.execSQL(SQL_INI);
		
		SQL_INI = "CREATE TABLE  IF NOT EXISTS zadord ( DEPTNO    VARCHAR( 12 ),GOODSNO   VARCHAR( 16 ),GOODSNOS  VARCHAR( 20 ),GOODSNAME VARCHAR( 20 ),GOODSTYPE      VARCHAR( 20 ),SUPPLY         VARCHAR( 12 ),COLOR     VARCHAR( 10 ),SIZE      VARCHAR( 10 ),COLORS    VARCHAR( 254 ),SIZES     VARCHAR( 128 ),PIC       VARCHAR( 512 ),AASTK     DOUBLE,DSTK      DOUBLE,UNIT10    DOUBLE,UNIT21_20    DOUBLE,UNIT33    DOUBLE,UNIT34    DOUBLE,FDEPTNO   VARCHAR( 12 ),UNITDEF   DOUBLE,UNITEDIT  DOUBLE );";
		db_chk.execSQL(SQL_INI);
		// Indexes cover the columns the list queries filter and group on: department, goods, goods
		// with suffix and supplier.
		SQL_INI = "create index IF NOT EXISTS ZADORD_D on zadord (DEPTNO)";
		db_chk.execSQL(SQL_INI);
		SQL_INI = "create index IF NOT EXISTS ZADORD_G on zadord (GOODSNO)";
		db_chk.execSQL(SQL_INI);
		SQL_INI = "create index IF NOT EXISTS ZADORD_GS on zadord (GOODSNOS)";
		db_chk.execSQL(SQL_INI);
		SQL_INI = "create index IF NOT EXISTS ZADORD_F on zadord (SUPPLY)";
		db_chk.execSQL(SQL_INI);
		
		// Any stored department row counts as existing data and routes to the Update/Continue
		// dialog below.
		Cursor cs= db_chk.rawQuery("select distinct DEPTNO from zansly_adord" , null);
		if (cs.getCount() > 0) {
			exist_db=1;	//已有現有資料	
		} else {
			// First run: the period resets to the default week, the label is updated, and the
			// picker is seeded with enDate.
			bgDate= DateUtil.addDate(DateUtil.getCurrentDate(), -7);  	//期間起算日
			enDate= DateUtil.addDate(DateUtil.getCurrentDate(), -1);     //期間結束日
			mTextDuration.setText(bgDate+" ~ "+enDate);
			mYear= Utilis.toInt(enDate.substring(0, 4));
			mMonth= Utilis.toInt(enDate.substring(5, 7));
			mDay= Utilis.toInt(enDate.substring(8, 10));
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, mYear);
			c.set(Calendar.MONTH, mMonth-1);
			c.set(Calendar.DAY_OF_MONTH, mDay);
			 
			// When a date is chosen, only bgDate changes; enDate keeps its default before startDB
			// runs again.
			DateUtil.showDateDialog(QRep_06.this, "請輸入統計起始日期", c, new IDateDialog() {
				@Override
				public void onDateDialogFinish(String date, int year, int month, int day) {
					
					bgDate= date.replace("-", "/");
					Toast.makeText(QRep_06.this, "統計起始日期:" + bgDate, Toast.LENGTH_SHORT).show();
					startDB();
				}
			});
		}
		cs.close();
		db_chk.close();

		try {
  		   	// Parameter rows live in the system table of ini.sdb; the description row 3100 and the
  		   	// default-value row 3101 are inserted only when 3100 is missing, so later changes are
  		   	// not overwritten.
  		   	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/ini.sdb");
  		   	SQLiteDatabase db_ini = SQLiteDatabase.openOrCreateDatabase(file, null);	
  		   	String SQL = "select _ID from system where _ID='3100' and POINT='3100'";
  		   	Cursor csIni= db_ini.rawQuery(SQL, null);
  		   	if (csIni==null || csIni.getCount()<=0) {//為空
  		   		ContentValues valueT = new ContentValues();
  		   		valueT.put("_ID","3100");
  		   		valueT.put("POINT","3100");
  	  	   		valueT.put("OBJ","INIH");					
  	  	   		valueT.put("KEY","ADORD_PARA");
  	  	   		valueT.put("T1","銷售日從幾天前起算");
  	  	   		valueT.put("T2","倉存商品最少幾件或以上才要配貨");
  	  	   		valueT.put("T3","門市商品最少幾件或以下才要配貨");
  	  	   		valueT.put("T4","門市銷售率最少幾%以上才要配貨");
  	  	   		valueT.put("T5","最後配貨的門市清單(A1.A2...)");
  	  	   		valueT.put("T6","是否倉存量>=配貨門市總數才要配貨(Y/N)");
  	  	   		valueT.put("T7","總進銷存分析起算日");
  	  	   		valueT.put("T8","最後銷售為止日期");
	    	   	valueT.put("T9","保留");
  	 	    	valueT.put("PS","自動補貨必要的參數設定");
	    	   	valueT.put("PIC","");
  	  	   		db_ini.insert("system", null, valueT);	
  		   		//insert 系統環境參數
  	  	   		ContentValues value = new ContentValues();
  	  	   		value.put("_ID","3101");
  	  	   		value.put("POINT","3100");
  	  	   		value.put("OBJ","INIH");
  	  	   		value.put("KEY","ADORD");
  	  	   		value.put("T1","7");
  	  	   		value.put("T2","5");
  	  	   		value.put("T3","1");
  	  	   		value.put("T4","50");
  	  	   		value.put("T5","A1.A2");
  	  	   		value.put("T6","Y");
  	  	   		value.put("T7","2020/12/03");
  	  	   		value.put("T8","2020/12/10");
  	  	   		value.put("T9","");
  	  	   		value.put("PS","");
  	  	   		value.put("PIC","");

  	  	   		db_ini.insert("system", null, value);
  	  	   		
  		   	}
  		   	csIni.close();
  		   	db_ini.close();	
		} 	catch (SQLException e) {
	 		;
		} finally { 	   	
	  	   	// Runs even when seeding throws an SQLException, so adordIni is always loaded before
	  	   	// the dialog below reads it.
	  	   	adordIni=Utilis.getIni(QRep_06.this, "INIH", "ADORD" , 9).split("!&!");
		}

		// Update (position 0) rebuilds for the default week; Continue (position 1) keeps the
		// stored tables.
		if ( exist_db ==1 ) {
			String[] Lmenu={"更新",  "繼續"};
			DialogUtilis.showDialog(context, "最後統計期間:\r\n" + mTextDuration.getText().toString(), -1 , Lmenu , new IDialog() {
				@Override
				public void onDialogFinish(int pos, String choice) {
					switch(pos) {
					case 0:
							bgDate= DateUtil.addDate(DateUtil.getCurrentDate(), -7);
							enDate= DateUtil.addDate(DateUtil.getCurrentDate(), -1);
							startDB();
					break;
					case 1:
							// Continue restores the stored period from adordIni slots 6 and 7
							// without rebuilding, then reloads and collapses the list.
							bgDate= adordIni[6];
							enDate= adordIni[7];
							mTextDuration.setText(bgDate+" ~ "+enDate);
							getGroupData(QRep_06.this, null, null);
							int count = mExpandAdapter.getGroupCount();
							for (int i = 0; i < count; i++) {
								mExpandListView.collapseGroup(i);
							}
							mExpandAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			// No stored data: the worksheet is rebuilt at once for the default week. This runs
			// after the date dialog has been requested, and that dialog's callback runs startDB
			// again with the chosen start.
			bgDate= DateUtil.addDate(DateUtil.getCurrentDate(), -7);
			enDate= DateUtil.addDate(DateUtil.getCurrentDate(), -1);
			startDB();
		}
 	}

  	
}
