/*
 * Builds a date-filtered report over the local qmacc table and shows it as an expandable list of
 * settlement summaries or totals, with each group expanding into its entries or breakdown rows. A
 * period mode (mMode) sets mStartDay/mEndDay, and a grouping mode (mGroupMode) chooses the column
 * lists in sql_A, sql_B and sql_orderBy. getGroupData runs one query for the groups and one query
 * per group for its children, fills ExpandItemAdapter and updates the running total labels.
 * Long-pressing a settlement or entry row leads through an optional password prompt to goAction or
 * goActioni, which either open AMacc for editing or delete rows. Every path that changes data, and
 * every return from AMacc with RESULT_OK, ends by calling getGroupData again.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.pwbuyer.main.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Report screen whose fields are shared by the query builder, the click handlers and the adapter.
 * The index arrays and GroupMode constants must stay in step, because mGroupMode is used directly
 * as an array index.
 */
@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class QMacc extends Activity{
	ExpandItemAdapter mExpandAdapter = null;
	TextView mTextDuration = null;
	// Period mode: 101 steps one day, 102 steps seven days, 103 steps by month and 104 uses a
	// range chosen in a dialog; any other value falls to the date-range title in setCondition.
	int mMode = 101;
	// Request code that makes onActivityResult reload the report when an AMacc screen returns
	// RESULT_OK.
	private final int RESULT_AMACC = 8000;
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();
	// One of GroupMode.TOP1..TOP5. It indexes mode_E, sql_A, sql_B and sql_orderBy, so it must
	// stay within 1..5 or the array lookups throw.
	int mGroupMode = GroupMode.TOP1;
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ Utilis.getIni(this, "SYS", "YEAR", 7);
	// Department code and name used as defaults when a new form is started from btn_btn4a or
	// btn_btn5a.
	String mDept=Utilis.getIni(this, "SYS", "DEPT", 1); 
	String mDeptNAME=Utilis.getIni(this, "SYS", "DEPT", 3); 
	public ProgressDialog myDialog = null;
	protected static final int REFRESH_DATA = 0x00000001;
	DecimalFormat df = new DecimalFormat(); 
	String style="#,##0";
	String mEndDay=null;
	String mStartDay=null;
	String sepa= "\r\n"; 
	String sepaA4 = ";"; 
	// Aggregate prefix placed before sql_A/sql_B in modes TOP3..TOP5. It puts the sums in columns
	// 0-5, the same positions the raw MINTO..MAFTER columns hold in sql_A[1], so getDouble(0..5)
	// reads the same quantity in every mode.
	String CntsSQL=" sum(MINTO),sum(MOUT),sum(MBEFORE),sum(MBETWEEN),sum(MBALANCE), sum(MAFTER),";
	StringBuffer sPrintB = new StringBuffer(); 
	StringBuffer sPrintA4 = new StringBuffer();
	int Loca=0;	
	int Lgap=230; 
	String mTitleP="";
	// 0 skips the password prompt before edit/delete. onCreate sets it to 0 only when DEPT field 5
	// in the ini is "0".
	int PSWD=1;
	// When 1, deletes mark rows with TR='Y2' and then call a DBCloud update. Any other value
	// deletes the rows outright.
	int of_line=Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	// Pending action chosen from a long-press menu: 1 opens AMacc for editing and 0 deletes. It is
	// read later by goAction/goActioni.
	int delORmodi=0; 
	// Set to 1 in onCreate when the DEPT ini fields 1 and 6 differ. Every query then adds a DEPTNO
	// filter for DEPT field 1, and the value is passed to AMacc as PART.
	int nPart=0; 
	String GoodChg="A.GOODSNO"; 
	String ColorChg="A.COLORS"; 
	String SizeChg="A.SIZES"; 	
	// Text shown in brackets at the end of the title by setCondition.
	String ConChg="主貨"; 	
	String SQLADD = ""; 
	int CountX=0; 
	int deptN=1; 

	// Group-query column lists indexed by GroupMode, with index 0 unused. TOP1/TOP2 select raw
	// settlement columns, so FORMDATE is column 6, DEPTNO 8, CTIME 14, PIC 15 and PS 16.
	// TOP3..TOP5 list only the grouping keys, which start at column 6 after CntsSQL.
	String[] sql_A={"",					//0
            " MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS"
          , " MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS"
          , " QNOM,QATYPE "
          , " DEPTNO,DEPTNAME "
          , " DEPTNO,DEPTNAME,QNOM,QATYPE "
      };
  // Child-query column lists indexed by GroupMode. For TOP3..TOP5 these are also the GROUP
  // BY/ORDER BY columns, so each child row is one aggregate per distinct key combination.
  String[] sql_B={"",					//0
		    " MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS"
        , " MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS"
        , " DEPTNO,DEPTNAME,QNOM,QATYPE "
        , " FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS"
        , " DEPTNO,DEPTNAME,QNOM,QATYPE,FORMDATE "
    };  
  // ORDER BY lists used only by the TOP1/TOP2 group query: TOP1 sorts by date then department,
  // TOP2 by department then date. The other modes order by their sql_A list instead.
  String[] sql_orderBy={"",					//0
		     " FORMDATE,DEPTNO"
            ," DEPTNO,FORMDATE "
            ," DEPTNO,DEPTNAME,QNOM,QATYPE"
            ," DEPTNO,DEPTNAME,FORMDATE"
            ," DEPTNO,DEPTNAME,QNOM,QATYPE,FORMDATE"
  };                                
  // Title fragments indexed by GroupMode, with index 0 unused.
  String[] mode_E={"","依日期結算","依門市結算","依科目統計","依門市結算統計","依門市收支統計"};
  String mKind=null;
  double sSort=0; 
  int nKind=30; 
  DatePicker dp1,dp2;
  String btns = null;
  String[] bttns;
  // Report-wide totals shown in the text_*10a/30a labels. getGroupData zeroes and re-accumulates
  // them on every load: TT10 sums column 1, TM10 column 3, TT30 column 4 and TM30 column 0.
  double TT10=0,TM10=0;
  double TT30=0,TM30=0,TS30=0;
  double StkT=0,StkM=0; 
  double T10=0,M10=0,T30=0,M30=0,S30=0;
  double Profit=0,Profits=0; 
  
	// Start (…1) and end (…2) picked in the custom-range dialog, held as 1-based months. They are
	// written by the DatePicker listeners and read when OK is pressed.
	private int mYear1=0,mYear2=0,mMonth1=0,mMonth2=0,mDay1=0,mDay2=0;
	
	ExpandableListView mExpandListView = null;
	int Wheight, Wwidth;
	LinkedList<String> mSizeLink  = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	HashMap <Integer,Integer>mCountRow  = new HashMap <Integer,Integer>();
	HashMap <Integer,String> mCountCell = new HashMap <Integer,String>();

	// Display strings for one group row. Each field maps to the TextView of the same position in
	// plist_groupi, and strKey carries the identifiers the long-press handlers split on '/'.
	class GroupData {
		public String strTopLeft;  
		public String strTopRight; 
		public String strMleft;
		public String strMright;
		public String strDleft;
		public String strDmiddle; 
		public String strDright;
		public String strPic;
		public String strPs;
		/**
		 * Mode-dependent identifier: FORMNO/CTIME in TOP1/TOP2, QNOM in TOP3, DEPTNO in TOP4 and
		 * DEPTNO/QNOM in TOP5.
		 */
		public String strKey;
		public String Sort;
	}
	
	// Display strings for one child row in list_posi. iKey and iTopLeft/iTopRight/iDmiddle also
	// carry the values goActioni needs to locate the row in qmacc.
	class PxData {
		public String iTopLeft;  
		public String iTopRight; 
		public String iMleft;
		public String iMright;
		public String iDleft;
		public String iDmiddle;
		public String iDright;  
		public String iPic; 
		public String iPs;
		public String iFormdate;
		/**
		 * In TOP1/TOP2 this is FORMDATE/DEPTNO/DEPTNAME of the entry, so goActioni takes DEPTNO
		 * from index 1 and DEPTNAME from index 2.
		 */
		public String iKey;
	}

	// Child row chosen from the long-press menu, read by askPSWDi/goActioni. getGroupData also
	// assigns this field while it builds child rows, so a reload replaces whatever it held.
	PxData datai=null; 
	// Group row chosen from the long-press menu, read by goAction to rebuild the settlement's
	// date, form number, department and time.
	GroupData dataH=null; 
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
 		case RESULT_AMACC:
 			if(resultCode== RESULT_OK)
 			{
  				getGroupData(mStartDay,mEndDay,null, null); 
 			}
 			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qmacc_rep);
		Wheight = this.getWindowManager().getDefaultDisplay().getHeight();
		Wwidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// Applies the grouping pattern to the shared formatter, so every amount in group and child
		// rows prints as a whole number with thousands separators.
		df.applyPattern(style);
 		mTextDuration = (TextView)findViewById(R.id.text_durationa); 
		mStartDay=DateUtil.getCurrentDate();
		mEndDay  =mStartDay;
		mMode    = this.getIntent().getIntExtra("search_mode", 101);
		mGroupMode = this.getIntent().getIntExtra("search_group", 1);
		//button click
		((Button)findViewById(R.id.btn_exita)).setOnClickListener(new MainClick()); 
		((Button)findViewById(R.id.btn_top1a)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_top2a)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_top3a)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_top4a)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_top5a)).setOnClickListener(new MainClick());
        //  search date
		((Button)findViewById(R.id.btn_prev_datea)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_next_datea)).setOnClickListener(new MainClick()); 
		((Button)findViewById(R.id.btn_btn0a)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_btn1a)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_btn2a)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_btn3a)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_btn4a)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_btn5a)).setOnClickListener(new MainClick());
 		//extend list
 		mExpandListView = (ExpandableListView)findViewById(R.id.list_item_expanda);
 		mExpandAdapter = new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
		mExpandListView.setOnItemLongClickListener(mLongClickListener);
		// DEPT field 5 equal to "0" both shows the grouping buttons and turns off the password
		// prompt; otherwise the buttons are hidden and mGroupMode keeps the Intent's value.
		if (Utilis.getIni(this, "SYS", "DEPT", 5).equalsIgnoreCase("0"))
 		{   
 			((LinearLayout)findViewById(R.id.layout_topsa)).setVisibility(LinearLayout.VISIBLE); 
 			PSWD=0;
 		} else
 		{   
 			((LinearLayout)findViewById(R.id.layout_topsa)).setVisibility(LinearLayout.GONE); 
 		}
 		// A device whose DEPT field 1 differs from field 6 sees only its own department's rows.
 		if ( !(Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))))
 		{
 			nPart=1; 
 		}
		// Highlights the button for the starting group mode. A value outside 1..5 leaves every
		// button green.
		switch (mGroupMode) {
		case GroupMode.TOP1:
			resetButton(R.id.btn_top1a);
	    	break;
		case GroupMode.TOP2:
			resetButton(R.id.btn_top2a);
			break;
		case GroupMode.TOP3:
			resetButton(R.id.btn_top3a);
			break;
		case GroupMode.TOP4:
			resetButton(R.id.btn_top4a);
			break;
		case GroupMode.TOP5:
			resetButton(R.id.btn_top5a);
			break;
		}
		// Must run after the adapter is attached, because chkMode loads data into it and collapses
		// its groups.
		chkMode();
		mExpandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
 			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Runs the DBCloud step on every resume. It does not reload the list by itself.
		DBCloud.aa0_aa1_auto_qmacc(this); 

	}
	
 	// Refreshes the range label and title from mStartDay/mEndDay. MainClick calls it after every
 	// button and chkMode calls it last, so both always reflect the current range and group mode.
 	private void setCondition() {
  		switch(mMode){
  		case 101:
  			mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
  			setTitle(getString(R.string.app_name)+":[依每日]"+mode_E[mGroupMode]+"("+ConChg+")");
  			break;
  		case 102:
  			mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
  			setTitle(getString(R.string.app_name)+":[依每週]"+mode_E[mGroupMode]+"("+ConChg+")");
  			break;
  		case 103:
  			mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
  			setTitle(getString(R.string.app_name)+":[依每月]"+mode_E[mGroupMode]+"("+ConChg+")");
  			break;
  		default:
  			mTextDuration.setText(" "+mStartDay+"~"+mEndDay);
  			setTitle(getString(R.string.app_name)+":[依日期範圍]"+mode_E[mGroupMode]+"("+ConChg+")"); 			
  			break;
  		}
	}
 	
 	// Rebuilds the whole report for an inclusive FORMDATE range. It first queries the group rows,
 	// then for each group runs a second query for its children, and finally hands both lists to
 	// the adapter. Any exception is printed and the list is left as it was.
 	private void getGroupData(String dbStartDay, String dbEndDay, String condition, String conditionValue)
	{
		Cursor cursorGroup = null;
		if (mGroupList != null) {
			mGroupList.clear();
		}
		
		try {
			StringBuffer bufCategory = new StringBuffer();
			// FORMDATE is compared as text, so '/' separators from DateUtil or the range dialog
			// are turned into '-' before the bounds are placed in the SQL.
			if ((dbStartDay != null) && (dbStartDay.length() > 0)) {
				dbStartDay = dbStartDay.replace("/", "-");
			}
			if ((dbEndDay != null) && (dbEndDay.length() > 0)) {
				dbEndDay = dbEndDay.replace("/", "-");
			}
   		   // Totals are cleared on every call, so the labels describe only the rows returned by
   		   // this load.
   		   T10=0; 
  		   M10=0;	
  		   T30=0;
  		   M30=0;	
  		  TT10=0; 
  		  TM10=0;	
  		  TT30=0;
  		  TM30=0;	
  		  TS30=0;
  		StkT=0; 
  		StkM=0; 
  		Profit=0; 
  		Profits=0; 
			// The buffer is new, so this delete clears nothing, and the query is built from empty.
			bufCategory=bufCategory.delete(0, bufCategory.toString().length());	
  		 // TOP1/TOP2 list individual settlement rows (QNOM='0000'). Rows whose TR is 'Y2' are
  		 // skipped here and in every other query, so marked deletions disappear from the report.
  		 if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2) { 
  			 bufCategory.append("select "+sql_A[mGroupMode]);
  			 bufCategory.append(" from qmacc where FORMDATE >= '" + dbStartDay + "'");
  			 bufCategory.append(" and FORMDATE <= '" + dbEndDay + "'");	
  			 if (nPart==1) 
  			 {
  			 bufCategory.append(" and DEPTNO ='" +Utilis.getIni(this, "SYS", "DEPT", 1) + "'");	
  			 }  	
  			 bufCategory.append(" and QNOM='0000' and TR<>'Y2' order by " +sql_orderBy[mGroupMode]);
 		 } 
		 else 
		 {
  			 // TOP3..TOP5 aggregate instead: one row per distinct key list in sql_A, with the six
  			 // sums in front.
  			 bufCategory.append("select "+CntsSQL+sql_A[mGroupMode]);
  			 bufCategory.append(" from qmacc where FORMDATE >= '" + dbStartDay + "'");
  			 bufCategory.append(" and FORMDATE <= '" + dbEndDay + "'");	
  			 if (nPart==1)  
  			 {
  			    bufCategory.append(" and DEPTNO ='" +Utilis.getIni(this, "SYS", "DEPT", 1) + "'");	
  			 }  	
  			 // TOP3 and TOP5 sum the entry rows (QNOM not '0000'), while TOP4 sums the settlement
  			 // rows per department.
  			 if (mGroupMode==GroupMode.TOP3 || mGroupMode==GroupMode.TOP5 ) {
  			    bufCategory.append(" and QNOM<>'0000'");	
		     } else
		     {
  			    bufCategory.append(" and QNOM='0000'");	
		     }
			 bufCategory.append(" and TR<>'Y2' group by "+sql_A[mGroupMode]+" order by "+sql_A[mGroupMode]);
           }
  			SQLiteDatabase db = Utilis.getDB(this);
 			cursorGroup=null;
			LinkedList<GroupData> groups = new LinkedList<GroupData>();
			LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
			// rawQuery gets no bind arguments; the dates and keys are already concatenated into
			// the SQL text.
			cursorGroup = db.rawQuery(bufCategory.toString(), null);
			if (cursorGroup != null) {
				if (cursorGroup.getCount() > 0) {
					cursorGroup.moveToFirst();
					for (int i = 0; i < cursorGroup.getCount(); i++) {
						GroupData data = new GroupData();	
	  			 		if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2)
	  			 		{
	  			 			// Column positions follow sql_A[1]: 6 FORMDATE, 7 FORMNO, 8 DEPTNO, 9
	  			 			// DEPTNAME, 10 EMPID, 11 EMPNAME, 14 CTIME, 15 PIC, 16 PS. The key is
	  			 			// FORMNO/CTIME and the top-left is date/department/name.
	  			 			data.strKey=cursorGroup.getString(7)+"/"+cursorGroup.getString(14);
						data.strTopLeft  = cursorGroup.getString(6) + "/"+cursorGroup.getString(8)+"/"+cursorGroup.getString(9); 
						data.strTopRight =  "現收: "+df.format(cursorGroup.getDouble(3)); 
						data.strDleft   = cursorGroup.getString(10)+"/"+cursorGroup.getString(11); 	
						data.strDright  = "提存: "+df.format(cursorGroup.getDouble(1)); 	 				
						data.strMleft   = "短溢: "+df.format(cursorGroup.getDouble(4))+"  零用金: "+df.format(cursorGroup.getDouble(5)); 
						data.strMright  = "收支: "+df.format(cursorGroup.getDouble(0));	

						// Accumulates column 1 into TT10, column 3 into TM10, column 4 into TT30
						// and column 0 into TM30. For example, two settlements with column 1
						// values 300 and 200 show a TT10 label of 500.
						TT10+=cursorGroup.getDouble(1);	
						TM10+=cursorGroup.getDouble(3);	
						TT30+=cursorGroup.getDouble(4);	
						TM30+=cursorGroup.getDouble(0);	
						data.strDmiddle = cursorGroup.getString(7);	
						data.strPs = cursorGroup.getString(16);
						data.strPic = cursorGroup.getString(15);
	  			 		}
	  			 		else
	  			 		{
			 				// TOP3 groups by QNOM, QATYPE in columns 6-7, and the key is QNOM
			 				// alone.
			 				if (mGroupMode==GroupMode.TOP3) {
			 					data.strKey     = cursorGroup.getString(6);
							    data.strTopLeft = cursorGroup.getString(6)+"/"+cursorGroup.getString(7);
								data.strMright  = "收入: "+df.format(cursorGroup.getDouble(0));
								data.strDright  = "支出: "+df.format(cursorGroup.getDouble(1)); 		
			 				} else if (mGroupMode==GroupMode.TOP4){
			 					data.strKey     = cursorGroup.getString(6);
							    data.strTopLeft = cursorGroup.getString(6)+"/"+cursorGroup.getString(7);
								data.strTopRight = "現收: "+df.format(cursorGroup.getDouble(3)); 
								data.strMleft   = "短溢: "+df.format(cursorGroup.getDouble(4)); 
								data.strMright  = "收支: "+df.format(cursorGroup.getDouble(0));
								data.strDright  = "提存: "+df.format(cursorGroup.getDouble(1)); 		
			 				} else {
			 					data.strKey     = cursorGroup.getString(6)+"/"+cursorGroup.getString(8);
							    data.strTopLeft = cursorGroup.getString(8)+"/"+cursorGroup.getString(9);
								data.strMleft   =  cursorGroup.getString(6)+"/"+cursorGroup.getString(7); 
								data.strMright  = "收入: "+df.format(cursorGroup.getDouble(0));
								data.strDright  = "支出: "+df.format(cursorGroup.getDouble(1)); 		
			 				}
							TT10+=cursorGroup.getDouble(1);	
							TM10+=cursorGroup.getDouble(3);	
							TT30+=cursorGroup.getDouble(4);	
							TM30+=cursorGroup.getDouble(0);	
	  			 		}
	   					groups.add(data);
						cursorGroup.moveToNext(); 
					} 
				} 
			}
			cursorGroup.close();
			((TextView)findViewById(R.id.text_t10a)).setText("總提存$"+df.format(TT10)); 
			((TextView)findViewById(R.id.text_r10a)).setText("總營收$:"+df.format(TM10));
			((TextView)findViewById(R.id.text_t30a)).setText("總短溢$:"+df.format(TT30));
			((TextView)findViewById(R.id.text_r30a)).setText("總收支$:"+df.format(TM30));
			// Children are loaded only when at least one group row was found.
			if (groups.size() > 0) {
				StringBuffer bufList = new StringBuffer();
				for (int i = 0; i < groups.size(); i++) {
					bufList.delete(0, bufList.length());
				 	if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2) { 
				 		bufList.append("select "+sql_B[mGroupMode]);
				 		// Date and department come from strTopLeft ("FORMDATE/DEPTNO/DEPTNAME"),
				 		// so the split relies on none of those values containing '/'.
				 		String [] aKey = groups.get(i).strTopLeft.split("/");
						bufList.append(" from qmacc where FORMDATE='" + aKey[0] + "' and DEPTNO='"
									+ aKey[1] + "'");
	 		 			// Children of a settlement are all non-settlement rows of the same date
	 		 			// and department, in CTIME order, regardless of the selected range.
	 		 			bufList.append("  and QNOM <> '0000' and TR<>'Y2' order by CTIME ");
					} else {
						 bufList.append("select "+CntsSQL+sql_B[mGroupMode]);
			 			 bufList.append(" from qmacc where FORMDATE >= '" + dbStartDay + "'");
			 			 bufList.append(" and FORMDATE <= '" + dbEndDay + "'");				
			 			 if (nPart==1) 
			 			 {
			 			 bufList.append(" and DEPTNO ='" +Utilis.getIni(this, "SYS", "DEPT", 1) + "'");	
			 			 }  
					     // TOP3 children break one QNOM total down per department and subject over
					     // the same range.
					     if (mGroupMode==GroupMode.TOP3)
					     { 
							 if (nPart==1)
							 {
					  	      bufList.append(" and DEPTNO ='" +Utilis.getIni(this, "SYS", "DEPT", 1) + "'");	
							 }
				  	         bufList.append(" and QNOM='"+groups.get(i).strKey+"'");	
			  	             bufList.append(" and QNOM<>'0000'");	
				  	         bufList.append(" and TR<>'Y2' group by "+sql_B[mGroupMode]+" order by "+sql_B[mGroupMode]);
					     } 
						 else if (mGroupMode==GroupMode.TOP4) { 
							 bufList.append(" and DEPTNO='"+groups.get(i).strKey+"'");	
							 bufList.append(" and QNOM='0000'");	
				  	         bufList.append(" and TR<>'Y2' group by "+sql_B[mGroupMode]+" order by "+sql_B[mGroupMode]);
						 }
						 else
						 {
							 // TOP5 key "DEPTNO/QNOM" is split back into its two parts; the
							 // children are one aggregate per date for that department and
							 // subject.
							 String [] aKey = groups.get(i).strKey.split("/");	
							 bufList.append(" and DEPTNO='"+aKey[0]+"' and QNOM='"+aKey[1]+"'");	
			  	             bufList.append(" and QNOM<>'0000'");	
				  	         bufList.append(" and TR<>'Y2' group by "+sql_B[mGroupMode]+" order by "+sql_B[mGroupMode]);
						 } 
					} 
					Cursor cursor = db.rawQuery(bufList.toString(), null);
					List<PxData> listData = new ArrayList<PxData>();
	  			 	// TOP1/TOP2 groups always start with a synthetic "add" row, so child index 0
	  			 	// is never an entry, real entries begin at index 1, and every such group gets
	  			 	// a child list.
	  			 	if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2){
		                datai = new PxData();
	 		 			datai.iTopLeft   = "按我可以新增一筆 [收支]";
	 		 			datai.iPic = "drawable.icon";
		 				listData.add(datai);
	  			 	} 
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int k = 0; k < cursor.getCount(); k++) {
			 				datai=new PxData();
	  			 			if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2){
		  			 			// Columns follow sql_B[1]. The key is date/department/name, CTIME
		  			 			// (column 14) goes to iDmiddle and FORMNO to iTopRight, which is
		  			 			// how goActioni later finds the row.
		  			 			datai.iKey=cursor.getString(6)+"/"+cursor.getString(8)+"/"+cursor.getString(9);	
			 					datai.iTopLeft  = cursor.getString(6); 
			 					datai.iTopRight = cursor.getString(7); 		
			 					datai.iMleft  = cursor.getString(12)+"/"+cursor.getString(13); 	
			 					datai.iMright = "收入: "+df.format(cursor.getDouble(0)); 	
			 					datai.iDleft  = cursor.getString(10)+"/"+cursor.getString(11); 	
			 					datai.iDmiddle= cursor.getString(14);	 					
			 					datai.iDright = " 支出: "+df.format(cursor.getDouble(1)); 
			 					datai.iPs= cursor.getString(16);
			 					datai.iPic=cursor.getString(15); 
	  			 			}  else {
					 			if (mGroupMode==GroupMode.TOP3) {
		  			 			    // TOP3 child columns: 6 DEPTNO, 7 DEPTNAME, 8 QNOM, 9 QATYPE.
		  			 			    datai.iKey=cursor.getString(6)+"/"+cursor.getString(8);	
		  			                datai.iTopLeft = cursor.getString(8)+"/"+cursor.getString(9); 
		  			                datai.iMleft = cursor.getString(6)+"/"+cursor.getString(7);	
		  			                datai.iMright= "收入: "+df.format(cursor.getDouble(0)); 
		  			                datai.iDright= "支出: "+df.format(cursor.getDouble(1)); 
					 			} else if (mGroupMode==GroupMode.TOP4) {
		  			 			    // TOP4 child columns follow sql_B[4]: 6 FORMDATE, 7 FORMNO, 10
		  			 			    // EMPID, 11 EMPNAME, 15 PIC, 16 PS, with the sums in 0-5.
		  			 			    datai.iKey=cursor.getString(6)+"/"+cursor.getString(10);	
					                datai.iTopLeft= cursor.getString(6); 
					                datai.iTopRight = "現收: "+df.format(cursor.getDouble(3)); 
					                datai.iDleft = cursor.getString(10)+"/"+cursor.getString(11); 
					                datai.iDright= "提存: "+df.format(cursor.getDouble(1)); 
					                datai.iMleft = "短溢: "+df.format(cursor.getDouble(4))+"  零用金: "+df.format(cursor.getDouble(5)); 
					                datai.iMright= "收支: "+df.format(cursor.getDouble(0)); 
					                datai.iDmiddle= cursor.getString(7);
					                datai.iPs= cursor.getString(16);
					                datai.iPic=cursor.getString(15); 
					 			} else {
		  			 			    // TOP5 child columns: 6 DEPTNO, 7 DEPTNAME, 8 QNOM, 9 QATYPE,
		  			 			    // 10 FORMDATE.
		  			 			    datai.iKey=cursor.getString(6)+"/"+cursor.getString(8);	
					                datai.iTopLeft = cursor.getString(8)+"/"+cursor.getString(9); 
					                datai.iMleft = cursor.getString(6)+"/"+cursor.getString(7);	
					                datai.iDleft = cursor.getString(10); 
					                datai.iMright= "收入: "+df.format(cursor.getDouble(0)); 
					                datai.iDright= "支出: "+df.format(cursor.getDouble(1)); 
					 			}
  			 				} 	
		 					listData.add(datai);
							cursor.moveToNext();
						}
	  			 	}
					// An empty child list is not added, so in TOP3..TOP5 the child list at an
					// index exists only if that group returned at least one row.
					if (listData.size() > 0) {
						childs.add(listData);
					}
 					cursor.close();
				}
			}
				// setData replaces the adapter's lists, and notifyDataSetChanged redraws the list
				// with them.
				mExpandAdapter.setData(groups, childs);
				mExpandAdapter.notifyDataSetChanged();
			db.close();  
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
 	
	// Long-press handler, the only entry point to editing and deleting. Group rows lead to
	// settlement actions and child rows to entry actions, but only in TOP1/TOP2.
	private LongClick mLongClickListener = new LongClick();
	class LongClick implements
			android.widget.AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			ExpandableListView expandableList = (ExpandableListView) parent;
			// Converts the flat list position to a packed expandable position to find the group.
			// The child index and the row type are read from id.
			long packedPos = expandableList.getExpandableListPosition(position);
			final int groupPosition = ExpandableListView
					.getPackedPositionGroup(packedPos);
			final int childPosition = ExpandableListView
					.getPackedPositionChild(id);
			int position1 = ExpandableListView.getPackedPositionType(id);
			GroupData data;
			// Group rows in TOP1/TOP2 offer edit or delete of the settlement. Both store the group
			// in dataH and set delORmodi before the password step runs goAction.
			if (position1 == ExpandableListView.PACKED_POSITION_TYPE_GROUP) { 		//group position
				if (mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2)
				{
  				    final String[] Lmenu={"編輯-結算單","刪除-結算單","返回"};
					DialogUtilis.showDialog(QMacc.this, "請選擇以下功能", -1,
							Lmenu, new IDialog() {
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
									case 0:		//編輯-結算單
										dataH = mExpandAdapter.groups.get(groupPosition);
								 		String TitleS =dataH.strKey+"_結算單,[編輯]"; 
				   					    delORmodi=1; 
	 				        	        askPSWD(TitleS); 
										break;
									case 1:		//刪除-結算單
										dataH = mExpandAdapter.groups.get(groupPosition);
								 	    // Deleting a settlement also removes every entry of the
								 	    // same date and department, as goAction's WHERE clause
								 	    // covers all of them.
								 	    TitleS =dataH.strKey+"_結算單[刪除],該所有收支單一併刪除"; 
					  					delORmodi=0; 
		        				        askPSWD(TitleS);  
										break;
 									default:
										break;
									}
								}
							});
				} else
				{
					Toast.makeText(QMacc.this, "統計資料,不可編輯",
							Toast.LENGTH_SHORT).show();
				}
			} else { // child position
 				// Positions above 0 are real entries, because index 0 is the synthetic add row.
 				if ((mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2) && childPosition>0)
				{
					final String[] Lmenu={"編輯-收支單","刪除-收支單","返回"};
					DialogUtilis.showDialog(QMacc.this, "請選擇以下功能", -1,
							Lmenu, new IDialog() {
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
									case 0:		//編輯-收支單
										datai = mExpandAdapter.getData(groupPosition, childPosition);
								 		String TitleS =datai.iKey+"收支單,[編輯]"; 
  					    				delORmodi=1; 	
		        				        askPSWDi(TitleS);     
										break;
									case 1:		//刪除-收支單
										datai = mExpandAdapter.getData(groupPosition, childPosition);
								 		TitleS =datai.iKey+"收支單,[刪除]"; 
   					  					delORmodi=0; 
		        				        askPSWDi(TitleS);  
										break;
 									default:
										break;
									}
								}
							});
				}  else if ((mGroupMode==GroupMode.TOP1 || mGroupMode==GroupMode.TOP2) && childPosition==0)
				{   
			      	    data = mExpandAdapter.groups.get(groupPosition);
					    String[] mKey1= data.strKey.split("/");
					    String[] mKey = data.strTopLeft.split("/");
						Intent intent=new Intent();
						intent.putExtra("FORMDATE", mKey[0]);
						intent.putExtra("FORMNO", mKey1[0]); 
						intent.putExtra("DEPTNO", mKey[1]);
						intent.putExtra("DEPTNAME", mKey[2]);
						intent.putExtra("CTIME", "");
						intent.putExtra("PART",nPart);
						intent.putExtra("ADDEDIT", 0);
						intent.putExtra("MODE", 1);
 					    intent.setClass(QMacc.this,AMacc.class);
						startActivityForResult(intent, RESULT_AMACC);
				} else
				{
					Toast.makeText(QMacc.this, "統計資料,不可編輯",
							Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}
	}
	
	// Child taps only vibrate. Returning false leaves the click unconsumed.
	ExpandChildClick mChildClcik = new ExpandChildClick();
	class ExpandChildClick implements ExpandableListView.OnChildClickListener{
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {  
			Utilis.runVibrate(QMacc.this); 
			
  			return false;
		}
	}  
	
  	// Shared handler for every button on the screen. It always vibrates first and always calls
  	// setCondition last, after the branch for that button.
  	class MainClick implements View.OnClickListener{

		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QMacc.this);			
			switch(id){		
			case  R.id.btn_prev_datea:
				// Daily and weekly modes shift both ends by the same number of days. Custom range
				// (104) has no branch here and is reloaded unchanged.
				switch(mMode) {
				case 101:
					mStartDay=DateUtil.addDate(mStartDay, -1);
					mEndDay=DateUtil.addDate(mEndDay, -1);
 					break;
				case 102:
					mStartDay=DateUtil.addDate(mStartDay, -7);
					mEndDay=DateUtil.addDate(mEndDay, -7);
 					break;
				// Monthly mode moves the start by one month and then derives the end from the new
				// start rather than shifting the old end.
				case 103:
					mStartDay=DateUtil.addMonth(mStartDay, -1, true);
					mEndDay=DateUtil.addMonth(mStartDay,1); 
  					break;
				default:
				    break;
				}
				getGroupData(mStartDay,mEndDay,null, null);
				// After reloading, every group is collapsed so expanded rows do not carry over to
				// groups at the same index in the new data.
				int count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged(); 
   				break;
			case  R.id.btn_next_datea:
				switch(mMode) {
				case 101:
					mStartDay=DateUtil.addDate(mStartDay, 1);
					mEndDay=DateUtil.addDate(mEndDay, 1);
 					break;
				case 102:
					mStartDay=DateUtil.addDate(mStartDay, 7);
					mEndDay=DateUtil.addDate(mEndDay, 7); 
  					break;
				case 103:
					mStartDay=DateUtil.addMonth(mStartDay, 1, true); 
					mEndDay=DateUtil.addMonth(mStartDay,1); 
  					break;
				default:
				    break;
				}
				getGroupData(mStartDay,mEndDay,null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break; 	
			// The five grouping buttons each highlight themselves, switch mGroupMode, reload,
			// collapse and then run the DBCloud step.
			case R.id.btn_top1a:
				resetButton(id);
				mGroupMode = GroupMode.TOP1;
				getGroupData(mStartDay,mEndDay,null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this); 
				break;
			case R.id.btn_top2a:
				resetButton(id);
				mGroupMode = GroupMode.TOP2;
				getGroupData(mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this); 
				break;
			case R.id.btn_top3a:
				resetButton(id);
				mGroupMode = GroupMode.TOP3;
				getGroupData(mStartDay,mEndDay,null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();	 
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this); 
				break;
			case R.id.btn_top4a:
				resetButton(id);
				mGroupMode = GroupMode.TOP4;
				getGroupData(mStartDay,mEndDay,null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this); 
				break;
			case R.id.btn_top5a:
				resetButton(id);
				mGroupMode = GroupMode.TOP5;
				getGroupData(mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();	 
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this); 
				break;
			// The period buttons only set mMode; chkMode then sets the range, reloads and relabels
			// the prev/next buttons.
			case R.id.btn_btn0a:
				mMode=101;
				chkMode();
			    break;
			case R.id.btn_btn1a:				
				mMode=102;
				chkMode();
 		       break;
			case R.id.btn_btn2a:				
				 mMode=103;
				 chkMode();
 			    break;
			case R.id.btn_btn3a:				
 				mMode=104;
				chkMode();
				break;
			// Opens AMacc for a new settlement of this device's department, with an empty FORMNO
			// and CTIME and MODE 1.
			case R.id.btn_btn4a:
 				Intent intent=new Intent();
				String FormD = DateUtil.getCurrentDate();
	   			// Characters 8-9 of DateUtil.getSystemTime() are read as a number. When it is 5 or
	   			// less, the form date becomes the previous day.
	   			int Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10)); 
	   			if (Ttime<=5)
	   			{
					FormD = DateUtil.addDate(FormD, -1);	   				
	   			}
				FormD=FormD.replace("/", "-"); 
				intent.putExtra("FORMDATE", FormD);
				intent.putExtra("FORMNO", "");
				intent.putExtra("DEPTNO", mDept);
				intent.putExtra("DEPTNAME", mDeptNAME);
				intent.putExtra("CTIME", "");
				intent.putExtra("PART",nPart);
				intent.putExtra("ADDEDIT", 0);
				intent.putExtra("MODE", 1);
 				intent.setClass(QMacc.this, AMacc.class);
				startActivityForResult(intent, RESULT_AMACC);
 				break;
			// Same as btn_btn4a, but passes MODE 0 to AMacc.
			case R.id.btn_btn5a:
				 intent=new Intent();
				 FormD = DateUtil.getCurrentDate();
	   			 Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10)); 
	   			 if (Ttime<=5)
	   			 {
					FormD = DateUtil.addDate(FormD, -1);	   				
	   			 }
				 FormD=FormD.replace("/", "-"); 
				intent.putExtra("FORMDATE", FormD);
				intent.putExtra("FORMNO", "");
				intent.putExtra("DEPTNO", mDept);
				intent.putExtra("DEPTNAME", mDeptNAME);
				intent.putExtra("CTIME", "");
				intent.putExtra("PART",nPart);
				intent.putExtra("ADDEDIT", 0);
				intent.putExtra("MODE", 0);
				intent.setClass(QMacc.this, AMacc.class);
				startActivityForResult(intent, RESULT_AMACC);
 				break;
			case R.id.btn_exita:
 				finish();
				break;
			default:
				break;
			}
			// Runs for every button, including exit, so the label and title always match the state
			// the branch left.
			setCondition();
		}

  	}
 	
	// Paints all five grouping buttons green, then the chosen one yellow, so exactly one is
	// highlighted.
	private void resetButton(int id) {
		((Button)findViewById(R.id.btn_top1a)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_top2a)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_top3a)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_top4a)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_top5a)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
	}
	
	// Inflates the two-picker range view and preloads it with the first and last day of the
	// current month. The listeners copy each change into the mYear/mMonth/mDay fields read when OK
	// is pressed.
	private View makeDateDialog() { 
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.search_date, null, false);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE,1);
		mYear1  = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH)+1;
		mDay1   = c.get(Calendar.DATE); 
		// Adding one month to day 1 and stepping back one day gives the month's last day; for
		// example, day 1 of a 30-day month moves to day 1 of the next month, then back to day 30.
		c.add(Calendar.MONTH, 1); 
		c.add(Calendar.DAY_OF_MONTH, -1);
		mYear2  = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH)+1;
		mDay2   = c.get(Calendar.DATE); 
		dp1=(DatePicker)v.findViewById(R.id.dp1);
		// DatePicker months are 0-based, so the stored 1-based month is reduced by one here and
		// the listener adds one back.
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mYear1=year;
						mMonth1=monthOfYear+1;
						mDay1=dayOfMonth;
					}
		});
		dp2=(DatePicker)v.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mYear2=year;
						mMonth2=monthOfYear+1;
						mDay2=dayOfMonth;
					}
		});
		return v;
	}
  
   // Gate before goAction. With PSWD 0 it runs at once; otherwise it needs a stored password of at
   // least 3 characters. When the stored password is shorter, nothing is shown and nothing
   // happens.
   private void askPSWD(String TitleS)   { 
 	   	if (PSWD==0) {
	    	goAction();
  	   	} else {
	 	    String pass =Utilis.getStringSet(QMacc.this, "password_preference",""); 
 	   		if (pass.length() >= 3) {
 		      LayoutInflater factory = LayoutInflater.from(this);
		      final View v1 = factory.inflate(R.layout.exinput, null);  
		       TextView txtReg = (TextView)v1.findViewById(R.id.TextView01);
		       final EditText edtReg = (EditText)v1.findViewById(R.id.edtReg);   
		       TextView txtWho = (TextView)v1.findViewById(R.id.TextView02); 
		       final EditText edtWho = (EditText)v1.findViewById(R.id.edPswd);   
  		       edtReg.setText("");
		       edtWho.setText("");
  
			   txtReg.setText("密碼:");
			   txtWho.setText("櫃員編號:");
 			   // The dialog cannot be cancelled by back or an outside touch, but pressing OK with
 			   // wrong input simply closes it without acting.
 			   new AlertDialog.Builder(this).setTitle(TitleS).setMessage("請輸入密碼及櫃員編號").setView(v1).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int which) {  
 	 			      // Only the first 3 characters of the stored password are checked, without
 	 			      // regard to case, and the clerk-number field must not be empty.
 	 			      String pass =Utilis.getStringSet(QMacc.this, "password_preference","").substring(0,3); 
						if (edtReg.getText().toString().equalsIgnoreCase(pass)
							&& edtWho.getText().toString().length()>0) 
							{ 
	 							goAction();  
						   } 
 					}
				}).setCancelable(false).show();
 			}
   	    }
   }
   
   // Acts on the settlement in dataH: editing opens AMacc with ADDEDIT 1, and deleting removes
   // every row of that date and department and then reloads the report.
   private void goAction()
   { 
	   // strKey is FORMNO/CTIME and strTopLeft is FORMDATE/DEPTNO/DEPTNAME, so both splits assume
	   // no '/' inside those values.
	   String[] mKey1= dataH.strKey.split("/");
	   String[] mKey = dataH.strTopLeft.split("/");
	   
	   if (delORmodi==1) {			// modify 
		   	  Intent intent=new Intent();
				intent.putExtra("FORMDATE", mKey[0]);
				intent.putExtra("FORMNO", mKey1[0]);
				intent.putExtra("DEPTNO", mKey[1]);
				intent.putExtra("DEPTNAME", mKey[2]);
				intent.putExtra("CTIME", mKey1[1]);			
				intent.putExtra("PART",nPart);
				intent.putExtra("ADDEDIT", 1);
				intent.putExtra("MODE", 0);
		    	intent.setClass(this, AMacc.class);
				startActivityForResult(intent, RESULT_AMACC);
		   } else {			//delete
			    SQLiteDatabase db = Utilis.getDB(this);
			    // In mode 1 the rows are kept but marked TR='Y2', which every report query
			    // excludes, and DBCloud is then updated; otherwise they are deleted from the
			    // table.
			    if (of_line==1)
			    { 
			    	String[] args = { mKey[1], mKey[0] };
					ContentValues value = new ContentValues();
 					value.put("TR","Y2"); 
  					db.update("qmacc", value, "DEPTNO=? and FORMDATE=? ", args);  
  					DBCloud.aa1_aa0_update_qmacc(this);
 			    } else
			    {
			    	String SQL = "delete from qmacc where FORMDATE='" + mKey[0]
							+ "' and DEPTNO='" + mKey[1] + "'";
			    	db.execSQL(SQL);
 			    }  
			    db.close();
			    // The toast and reload run in both branches; the reload opens its own database
			    // through Utilis.getDB.
			    Toast.makeText(this, mKey[1]+"_"+mKey[0]+"結算檔已刪除成功",Toast.LENGTH_SHORT).show(); 
			    getGroupData(mStartDay,mEndDay,null, null);
		   }
   }
   
   // Same password gate as askPSWD, but leads to goActioni for the entry in datai.
   private void askPSWDi(String TitleS)   { 
	   if (PSWD==0) {
  	    	goActioni();
  	   } else {
	 	    String pass =Utilis.getStringSet(QMacc.this, "password_preference",""); 
 	   		if (pass.length() >= 3) {
 		      LayoutInflater factory = LayoutInflater.from(this);
		      final View v1 = factory.inflate(R.layout.exinput, null);  
		       TextView txtReg = (TextView)v1.findViewById(R.id.TextView01);
		       final EditText edtReg = (EditText)v1.findViewById(R.id.edtReg);   
		       TextView txtWho = (TextView)v1.findViewById(R.id.TextView02); 
		       final EditText edtWho = (EditText)v1.findViewById(R.id.edPswd);   
  		       edtReg.setText("");
		       edtWho.setText("");
		       txtReg.setText("密碼:");
		       txtWho.setText("櫃員編號:");
 			 
 			   new AlertDialog.Builder(this).setTitle(TitleS).setMessage("請輸入密碼及櫃員編號").setView(v1).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int which) {  
	 				   String pass =Utilis.getStringSet(QMacc.this, "password_preference","").substring(0,3); 
						if (edtReg.getText().toString().equalsIgnoreCase(pass)
							&& edtWho.getText().toString().length()>0) 
							{ 
							  goActioni(); 
						   } 
 					}
				}).setCancelable(false).show();
 			}
   	    }
   }
   
   // Acts on the entry in datai: editing opens AMacc with the entry's date, form number,
   // department and CTIME; deleting removes entries matching date, department and CTIME, then
   // rewrites the settlement's MINTO.
   private void goActioni()
   { 
	   // iKey is FORMDATE/DEPTNO/DEPTNAME, so index 1 is the department and index 2 its name.
	   String[] mKey = datai.iKey.split("/");
 	   if (delORmodi==1) {			// modify 
		   	  Intent intent=new Intent();
				intent.putExtra("FORMDATE", datai.iTopLeft);
				intent.putExtra("FORMNO", datai.iTopRight);
				intent.putExtra("DEPTNO", mKey[1]);
				intent.putExtra("DEPTNAME", mKey[2]);
				intent.putExtra("CTIME", datai.iDmiddle);			
				intent.putExtra("PART",nPart);
				intent.putExtra("ADDEDIT", 1);
				intent.putExtra("MODE", 1);
		    	intent.setClass(this, AMacc.class);
				startActivityForResult(intent, RESULT_AMACC);
		   } else {			//delete
			    SQLiteDatabase db = Utilis.getDB(this);
				ContentValues value = new ContentValues();
   				double mINTO=0,mOUT=0;
			    String SQL = "delete from qmacc where FORMDATE='" + datai.iTopLeft
  							+ "' and DEPTNO='" + mKey[1] + "' and CTIME='" + datai.iDmiddle	+"' and QNOM<>'0000' ";
			    // Mode 1 marks the matching entries TR='Y2' instead of deleting them; the
			    // settlement row is excluded by QNOM not equal to '0000' in both branches.
			    if (of_line==1)
			    {  
			    	String[] args = { mKey[1], datai.iTopLeft, datai.iDmiddle };
					value.put("TR","Y2"); 
 					db.update("qmacc", value, "DEPTNO=? and FORMDATE=? and CTIME=? and QNOM<>'0000' ", args);  
 			    } else
			    {
  			    	db.execSQL(SQL);
 			    }  
			    Toast.makeText(this, datai.iTopLeft+"_"+mKey[1]+"結算檔已刪除成功",Toast.LENGTH_SHORT).show(); 
			    // recompute the settlement total from the remaining entries
			    SQL="select sum(MINTO),sum(MOUT) from qmacc where FORMDATE='" + datai.iTopLeft+ "' and DEPTNO='" + mKey[1] + "' and QNOM<>'0000' and TR<>'Y2'";
 			    Cursor cs = db.rawQuery(SQL, null);
				// A SUM query without GROUP BY always yields exactly one row, so this block runs
				// whenever the cursor is returned.
				if (cs.getCount() > 0) {
					cs.moveToFirst();
					mINTO = cs.getDouble(0);
					mOUT = cs.getDouble(1);
			   }
		       cs.close(); 
 			   String[] args = { mKey[1], datai.iTopLeft };
			   value.clear();
   			   value.put("TR","0"); 
   			   // The settlement's MINTO becomes the remaining entries' income minus expense; for
   			   // example, entries with MINTO 500 and 200 and MOUT 100 give 600.
   			   value.put("MINTO",mINTO-mOUT); 
			   // Only the QNOM='0000' row of that department and date is updated, and its TR is
			   // set to "0" with the new total.
			   db.update("qmacc", value, "DEPTNO=? and FORMDATE=? and QNOM='0000' ", args);  
			   db.close(); 
			   getGroupData(mStartDay,mEndDay,null, null);
			   // In mode 1 the changes are pushed through DBCloud after both the marking and the
			   // settlement update are done.
			   if (of_line==1)
	  		   {
			      DBCloud.aa1_aa0_update_qmacc(this); 
			   }
		   }
   }
   
	// Applies mMode: sets the range, reloads and relabels the prev/next buttons. It then collapses
	// all groups and calls setCondition, whose title replaces the one set in the branch.
	private void chkMode() {
		switch(mMode) {
		case 101:
 			mStartDay=DateUtil.getCurrentDate();
			mEndDay=mStartDay;
			getGroupData(mStartDay,mEndDay,null, null);
			((Button)findViewById(R.id.btn_next_datea)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_next_datea)).setText("下一日");
			((Button)findViewById(R.id.btn_prev_datea)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_prev_datea)).setText("上一日");
			setTitle(getString(R.string.app_name)+":[每日]"+mode_E[mGroupMode]);
			break;
		case 102:
			// Utilis.getWeekDate and getMonthDate return "start~end", split here into the two
			// bounds.
			String day = Utilis.getWeekDate(); 
			String[] days = day.split("~");
			mStartDay = days[0];
			mEndDay   = days[1];
			getGroupData(mStartDay,mEndDay,null, null);
			((Button)findViewById(R.id.btn_next_datea)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_next_datea)).setText("下一週");
			((Button)findViewById(R.id.btn_prev_datea)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_prev_datea)).setText("上一週");
			
			setTitle(getString(R.string.app_name)+":[每週]"+mode_E[mGroupMode]);			
			break;
		case 103:
			day = Utilis.getMonthDate(); 
			days = day.split("~");
			mStartDay = days[0];
			mEndDay   = days[1];
			getGroupData(mStartDay,mEndDay,null, null);
			((Button)findViewById(R.id.btn_next_datea)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_next_datea)).setText("下個月");
			((Button)findViewById(R.id.btn_prev_datea)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btn_prev_datea)).setText("上個月");
			setTitle(getString(R.string.app_name)+":[每月]"+mode_E[mGroupMode]); 	
			
			break;
		// Custom range shows the picker dialog and loads only when OK is pressed; the collapse and
		// setCondition below run at once, before any choice is made.
		case 104:
			new AlertDialog.Builder(this)
			.setTitle("銷貨單 搜尋(起始、結束日期)")
			.setView(makeDateDialog())
			.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Bounds are built as year/month/day with '/' separators, which
						// getGroupData turns into '-' before querying.
						String startDay = mYear1+"/"+  Utilis.formatDate(mMonth1)+"/"+  Utilis.formatDate(mDay1);
						String endDay   = mYear2+"/"+  Utilis.formatDate(mMonth2)+"/"+Utilis.formatDate(mDay2);
 						mStartDay = startDay;
						mEndDay = endDay;
  						mTextDuration.setText(mStartDay+"~"+mEndDay);
 						getGroupData(mStartDay,mEndDay,null, null);
 						setTitle(getString(R.string.app_name)+":[日期範圍]"+mode_E[mGroupMode]);
					}
				})
			.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
 					}
				}).show();
			break;
 		}
		
		int count = mExpandAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandListView.collapseGroup(i);
		}
		mExpandAdapter.notifyDataSetChanged();
	 	
		setCondition();
	} 
	
	// Holds the current group and child lists and turns them into rows. Child list i belongs to
	// group i, and getData/getChild index them without bounds checks.
	class ExpandItemAdapter extends BaseExpandableListAdapter {
		private Context context;
 		LinkedList<GroupData> groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
		private AsyncImageFileLoader asyncImageFileLoader;
		public ExpandItemAdapter(Context context) {
			super();
			this.context = context;
			asyncImageFileLoader = new AsyncImageFileLoader();
  		}

		/**
		 * Clears the lists it held before switching to the new ones. getGroupData builds fresh
		 * lists on every call, so the lists it passes are not the ones cleared.
		 */
		public void setData(LinkedList<GroupData> groups,
				LinkedList<List<PxData>> childs) {
			if (this.groups != null) {
				this.groups.clear();
			}
			if (this.childs != null) {
				this.childs.clear();
			}
			this.groups = groups;
			this.childs = childs;
		}

		/**
		 * Returns the child at the given positions; the long-press handlers use it to find the
		 * entry to edit or delete.
		 */
		public PxData getData(int group_pos, int child_pos) { 
 			return childs.get(group_pos).get(child_pos);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
   		/**
   		 * Caches the list_posi child views so a recycled row skips findViewById.
   		 */
   		private class ViewHolder {
 			ImageView imageItem;
 		    TextView textTopLeftI;
 			TextView textTopRightI;
			TextView textMleftI;
			TextView textMrightI;
			TextView textDleftI;
			TextView textDmiddleI;
			TextView textDrightI;
			TextView textPsI;

 		}
//	 	builds one line, add data to show
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
  			PxData data = (PxData) childs.get(groupPosition).get(childPosition);
  			ViewHolder holder = null;			// saves one line of data
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated only when no recycled view is offered; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_posi,
						null);
 				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView
						.findViewById(R.id.img_ppic);

  				holder.textTopLeftI = (TextView) convertView
						.findViewById(R.id.text_toplefti);
 				holder.textTopRightI = (TextView) convertView
   						.findViewById(R.id.text_toprighti); 
 				holder.textMleftI = (TextView) convertView
   						.findViewById(R.id.text_mlefti);  
				holder.textMrightI = (TextView) convertView
 						.findViewById(R.id.text_mrighti);  
 				holder.textDleftI = (TextView) convertView
 						.findViewById(R.id.text_dlefti);  
				holder.textDmiddleI = (TextView) convertView
						.findViewById(R.id.text_dmiddlei); 
				holder.textDrightI = (TextView) convertView
						.findViewById(R.id.text_drighti);
   				holder.textPsI = (TextView) convertView
						.findViewById(R.id.text_psi); 
 
   				convertView.setTag(holder);
 			} else {
				holder = (ViewHolder) convertView.getTag();
  			}
 			//add data to row
			DecimalFormat df = new DecimalFormat("0.00");
   			try {
   				// Rows outside TOP1/TOP2 always show the m1 icon. In TOP1/TOP2 a PIC name loads
   				// through Utilis.getResourceImage, and the add row's "drawable.icon" marker or an
   				// empty PIC shows add_o.
   				if (mGroupMode!=GroupMode.TOP1 && mGroupMode!=GroupMode.TOP2)
   				   { 		
   					   holder.imageItem.setImageResource(R.drawable.m1);
  				   } else { 
  				   if (data.iPic != null
   							&& data.iPic.length() > 0
   							&& data.iPic != "drawable.icon" ) {
   						holder.imageItem.setImageDrawable(Utilis.getResourceImage(
   								QMacc.this, data.iPic));
    				} else {
   						holder.imageItem.setImageResource(R.drawable.add_o);
   					}
   				   }
   			} catch (Exception e) {
  				e.printStackTrace();
  			}
   		    // Every field is set on every call, null included, so a recycled row never shows text
   		    // left from its previous position.
   		    holder.textTopLeftI.setText(data.iTopLeft);
  		    holder.textTopRightI.setText(data.iTopRight);
  		   holder.textMleftI.setText(data.iMleft);
  	       holder.textMrightI.setText(data.iMright); 
	       holder.textDleftI.setText(data.iDleft); 
		   holder.textDmiddleI.setText(data.iDmiddle); 
 		   holder.textDrightI.setText(data.iDright);
 		    holder.textPsI.setText(data.iPs); 
 			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
  			// Throws if this group has no child list, since the list is fetched by index.
  			return childs.get(groupPosition).size();
 		}
 		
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
 		
		/**
		 * Caches the plist_groupi views of a group row.
		 */
		private class GroupViewHolder {  
			  TextView textTopLeft;
			  TextView textTopRight;
  			  TextView textMleft;
			  TextView textMright;
			  TextView textDleft;
			  TextView textDmiddle;
			  TextView textDright;
  			  TextView textPs;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
 			GroupData data = (GroupData) groups.get(groupPosition);
  			GroupViewHolder holder;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.plist_groupi, null);				
				holder = new GroupViewHolder();   
				holder.textTopLeft = (TextView) convertView
						.findViewById(R.id.topleft);
				holder.textTopRight = (TextView) convertView
 						.findViewById(R.id.topright);	
				holder.textMleft = (TextView) convertView
						.findViewById(R.id.mleft);
				holder.textMright = (TextView) convertView
 						.findViewById(R.id.mright);
				holder.textDleft = (TextView) convertView
 						.findViewById(R.id.dleft);
				holder.textDmiddle = (TextView) convertView
						.findViewById(R.id.dmiddle);
				holder.textDright = (TextView) convertView
						.findViewById(R.id.dright);
 				holder.textPs = (TextView) convertView
						.findViewById(R.id.text_ps);
 				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
 			// Group rows never show an image; all eight fields are overwritten on each call so
 			// recycled views carry nothing over.
 			holder.textTopLeft.setText(data.strTopLeft);
 			holder.textTopRight.setText(data.strTopRight);
 			holder.textMleft.setText(data.strMleft);
	  		holder.textMright.setText(data.strMright); 
			holder.textDleft.setText(data.strDleft);
			holder.textDmiddle.setText(data.strDmiddle);
			holder.textDright.setText(data.strDright); 
 			holder.textPs.setText(data.strPs); 

 			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition,
				int childPosition) {
  			return true;
		}
	}
	
	// Grouping modes. The values are also array indexes: TOP1/TOP2 list settlements by date or by
	// department, TOP3 totals entries by QNOM, TOP4 totals settlements by department and TOP5
	// totals entries by department and QNOM.
	public interface GroupMode {
 		int TOP1 = 1; 
		int TOP2 = 2; 
		int TOP3 = 3; 
		int TOP4 = 4; 
		int TOP5 = 5; 
 	}
}
