/*
 * Lists the bills of one kind (nKind, from the intent) for one department, or for all of them,
 * from the local SQLite tables qhead and qitems in an expandable list. It has two views: one group
 * per bill with its goods lines (abMode 0, filled by getGroupData), or one group per day holding
 * that day's bills (abMode 1, filled by getGroupBatchData). The date buttons move the window
 * mStartDay..mEndDay, and mGroupMode chooses which confirm/check state is listed; every such
 * change ends in setCondition for the title and a reload. Long presses (LongClick) and taps
 * (ExpandChildClick) first store the chosen bill, user, goods, time, locas and isGroup in fields,
 * and their dialog callbacks read those fields to edit or delete bills, move goods, print a label
 * through rep_today, export CSV or post to a server in changeItems, whose reply reaches
 * mHandlerGVOB on the main thread. Activities started for a result trigger a reload in
 * onActivityResult.
 */
package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.widget.TextView;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;
import com.zenlelio.lib.AppUtil;
import android.os.Looper;
import android.os.Message;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import com.zenlelio.lib.DateUtil;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.GalleryViewVP;
import com.zenlelio.lib.MakeTransDetail;
import com.zenlelio.lib.MkqrSt;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.GalleryViewS;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import com.zenlelio.lib.AsyncImageFileLoader;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import com.zenlelio.lib.QMacc;
import com.zenlelio.lib.QRep_01;
import android.net.Uri;
import com.zenlelio.lib.QRep_02;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import android.util.Log;
import android.widget.DatePicker;
import java.io.File;
import java.util.Calendar;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Lint is switched off for the whole activity for inflating with a null parent and for a
 * non-static Handler subclass; the adapters and mHandlerGVOB use both patterns.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class QPosff extends Activity {
	// Value 1 selects the form-date view. Child rows show iFormdate in the name field and group
	// rows hide their icon. Any other value gives the normal view.
	// 100 and 101 step one day, 102 steps seven days, and 103 steps one month in the date buttons.
	// Set to 1 by the duration control and the picture sort, and to 0 by the other sorts. Together
	// with mGroupMode it decides whether the search dialog opens.
	int mMode = 100, abMode = 0;
	//為1時不顯示金額
	public static int PSWD = 0;
    // Read while the activity object is being constructed, before onCreate runs, from the
    // "!&!"-separated field 9 of SYS/DEPT_SEND. Index 4 decides whether goods names get their PS
    // note, and index 5 (ORS) chooses the status filter for the per-day summary and rep_today. The
    // value must split into at least six parts, or those reads throw.
    private String[] DeptSend = Utilis.getIni(this, "SYS", "DEPT_SEND", 9)
			.split("!&!");
    // "SOS" means no department filter, so queries then test only QKIND. onCreate replaces it with
    // the "search_dept" extra, or keeps "SOS" when that extra is absent. Wherever a concrete
    // department number must be passed on, "SOS" is swapped for deptStr[0].
    private String mDept = "SOS";

    // The window of FORMDATE values shown; both ends start as today in onCreate. getGroupData
    // turns "/" into "-" before querying and the search dialog turns "-" back into "/", so either
    // separator can be held here. getGroupBatchData cuts fixed character positions out of both, so
    // they must be ten characters long in the yyyy-mm-dd layout.
    String mEndDay = null, mStartDay = null;
	// Status filter chosen by the sort buttons. 0 lists confirmed bills (ISCONFIRM 'Y'), 1 checked
	// bills that are not 'R', 2 bills neither confirmed nor checked with no date limit, and 3
	// checked bills marked 'R'. The GroupMode interface names the same values, and any other value
	// adds no status or date condition at all.
	int mGroupMode = 2;
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();

	// Field 9 of SYS/IMPORT split on "!&!". Parts [0] and [1] become the host and path of the POST
	// address in changeItems, and [2] gives of_line. It must stay above of_line, because field
	// initializers run in source order and of_line reads it.
	private String[] importStr = Utilis.getIni(this, "SYS","IMPORT",9).split("!&!");

	// Nonzero selects cloud-sync mode. In that mode the title shows sync progress, deletion marks
	// the header instead of removing it, saves push changes through DBCloud, and changeItems posts
	// to the server when a connection exists.
	int of_line = Utilis.toInt(importStr[2]);

	// Created in onCreate. Every load hands it new group and child lists, and the menus look bills
	// up in it by group and child position, so a position is valid only until the next reload.
	ExpandItemAdapter mExpandAdapter = null;
	TextView mTextDuration = null;

	// Default-pattern formatter used only for the RATE value of kind-10 goods lines.
	DecimalFormat df = new DecimalFormat();
	// QUA and ANS are the column part and the value part of the condition the search dialog
	// builds. getGroupData appends them to its WHERE clause and clears both after every load.
	String QUA = null;
	String ANS = null;

	// One row per bill; SEARCH holds the form number used as mKey, and strTextG1 starts with the
	// user followed by "/".
	// ====================================================================
	// group buffer
	class GroupData {
		/**
		 * Image name handed to Utilis.getResourceImage by the group view; an empty or null value
		 * shows icon_store instead.
		 */
		public String strPic;	    // 客戶圖片
		public String strTextG1; 	// 組群 文字
		public String strTextG2; 	// 組群 筆數、總額
		public String strText1; 	// 項目 文字
		public String strText2;     // 項目 文字(貨單)
		public String strMoney;
		/**
		 * Only the per-bill view fills this, as "(" + CREATEDATETIME without its first five
		 * characters + ")"; the per-day view leaves it null.
		 */
		public String strTime; 		// 時間
		/**
		 * In the per-day view getGroupBatchData stores the ten-character date here instead of a
		 * form number, and LongClick copies it into mKey for the day-summary actions.
		 */
		public String SEARCH;       // 收尋用
		public String strOriMoney;	// 第2行 實收.現金.票
	}

	// One goods line under a bill; iFormdate is used as mKey when a child is pressed in abMode 1.
	// One child row, kept entirely as display strings. iPic goes to Utilis.getResourceImage in the
	// expandable list and to Utilis.getScaleBitmap in the flat list.
	// ====================================================================
	// all buffer
	class PxData {
		/**
		 * In the per-bill view iGoods is GOODSNO and iName is the goods name. In the per-day view
		 * iGoods holds "USER/USERNAME", iName holds the bill's CREATEDATETIME and iNumber holds
		 * the HANDNO text. LongClick, the deposit check and rep_today take these strings apart
		 * again, so their layout must not change.
		 */
		public String iPic, iGoods, iImpo, iName, iMoney;
		public String iCountry, iNumber, iCompany, iFormdate, iCreatetime;
	}

	// Kind names from field 9 of SYS/PKIND, indexed by nKind/10 - 1. Kind 10 uses entry 0, kinds
	// 20 and 21 use entry 1, and kinds 30 and 31 use entry 2, so the list needs at least nKind/10
	// entries.
	String[] pKind = Utilis.getIni(this, "SYS", "PKIND", 9).split("!&!");
	// mKind is nKind as text. Its first digit plus "0" names the per-kind quantity column, so kind
	// "31" reads UNIT30 and sums it as SUM30.
	String mKind =null ;int nKind = 0;


	// Reloads the list every time the activity returns to the foreground. This is also the first
	// load, because onCreate only sets the title. mMode 106 and 107 skip both the reload and the
	// sync calls.
	@Override
	public void onResume() {
		super.onResume();
		if (mMode != 106 && mMode != 107) {
			getGroupData(this, mStartDay, mEndDay, null, null);
			// The two DBCloud sync calls are separated by a 500 ms SystemClock.sleep, which holds
			// the main thread for that long on each resume.
			DBCloud.aa0_aa1_auto_HI(this, nKind);
            SystemClock.sleep(500);
            DBCloud.aa0_aa1_auto_qdetail_n(this);
		}
	}


	// Writes the duration label for the current mMode and the title from the kind name and the
	// sync state. Callers run it after changing mMode, the dates or abMode.
	private void setCondition() {
		switch (mMode) {
		case 100:
			mTextDuration.setText("  日期 : " + mStartDay);
			break;
		case 101:
			mTextDuration.setText("  日期 : " + mStartDay);
			break;
		case 102:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			break;
		case 103:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			break;
		// Any mMode outside 100 to 103 lands here, for example 106 or 107, which checkABMode maps
		// to abMode 1. abMode is then reset to 0 each time the label is refreshed.
		default:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			abMode = 0;
			break;
		}
		String sameStep ="";
        // In cloud mode, when field 4 of SEASON parses to 0, the title shows field 3 with the
        // "syncing" text; otherwise it shows field 4 with the "sync complete" text.
        if (of_line !=0 && Utilis.toDouble(Utilis.getIni(this, "SYS", "SEASON", 4))==0){
        sameStep = Utilis.getIni(this, "SYS", "SEASON", 3)+"_雲端同步中";
        }else {
        sameStep = Utilis.getIni(this, "SYS", "SEASON", 4)+"_已雲端同步完成";	
        }
		// The kind name follows nKind; for example nKind 31 gives index 31/10 - 1 = 2.
		setTitle(getString(R.string.app_name) + ":["+ pKind[(nKind / 10) - 1]+"]"+sameStep);
	}


	/**
	 * 設定群組(Group)資料
	 */
	public void getGroupData(final Context context, String startDay,
			String endDay, String condition, String conditionValue) {

        // Only a "/" after the first character triggers the swap, so "yyyy/mm/dd" becomes
        // "yyyy-mm-dd" to match the text stored in FORMDATE, which the queries compare as strings.
        if (startDay != null && startDay.length() > 0 && startDay.indexOf("/") > 0)
			startDay = startDay.replace("/", "-");
		if (endDay != null && endDay.length() > 0 && endDay.indexOf("/") > 0)
			endDay = endDay.replace("/", "-");
		
		// 批量查詢。
		if (abMode == 1) {
			// The per-day view is built elsewhere. QUA and ANS are cleared here as well, because
			// the return skips the clearing at the end of this method.
			getGroupBatchData(context, startDay, endDay, condition,
					conditionValue);
			QUA =null;ANS =null;
			return;
		}

		// New lists are filled and handed to the adapter only at the end, so the old rows stay on
		// screen while the queries run.
		LinkedList<GroupData> _groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> _childs = new LinkedList<List<PxData>>();
		if (mGroupList != null) mGroupList.clear();

		PxData _pxData;
		GroupData g_Data;
		// Each load opens its own database handle and closes it after the adapter has been
		// updated.
		SQLiteDatabase db = Utilis.getDB(context);

		try {
			Cursor cursorGroup = null;
			List<String> groupArgs = new ArrayList<String>();
			StringBuffer bufCategory = new StringBuffer();
			// Column indexes read below: 0 FORMNO, 1 FORMDATE, 2 USER, 3 USERNAME, 5 ASUM, 6 BSUM,
			// 7 CASH, 8 CARD, 9 ORDCASH, 10 ORDCARD, 11 HANDNO, 12 BILLRATE, 13 COSTS, 14 EMPID,
			// 15 EMPNAME, 16 CREATEDATETIME, 17 TRCASH, 18 ATM. Adding a column anywhere except
			// the end shifts all of them.
			bufCategory
					.append("select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,CASH,CARD,ORDCASH,ORDCARD,HANDNO,"
							+ "BILLRATE,COSTS,EMPID,EMPNAME,CREATEDATETIME,TRCASH,ATM")
					.append(" from qhead ");
			if (!mDept.equalsIgnoreCase("SOS")) {
				bufCategory.append(" where QKIND = ?")
						.append(" and DEPTNO = ?");
				groupArgs.add(String.valueOf(mKind));
				groupArgs.add(String.valueOf(mDept));
			} else {
				bufCategory.append(" where QKIND = ?");
				groupArgs.add(String.valueOf(mKind));
			}
			// The search condition is pasted in as raw SQL, column part first, then value part.
			// For a "+5" search, QUA ends inside an open parenthesis and ANS closes it: "((ATM
			// like '%5%') or (CARD like '%5%'" + ") or (CASH like '%5%') or (BSUM like '%5%'))"
			// gives one balanced OR group.
			if (condition != null && condition.length() > 0 && conditionValue != null && conditionValue.length() > 0) {
				bufCategory.append(" and ").append(condition).append(conditionValue);
			}
			// Modes 0, 1 and 3 each add two more "?" marks for the window. Mode 2 ignores the
			// dates and lists every pending bill of the kind.
			if (mGroupMode == 0) {
				bufCategory.append(" and ISCONFIRM ='Y'")
						.append(" and FORMDATE >= ?")
						.append(" and FORMDATE <= ?");
				groupArgs.add(String.valueOf(startDay));
				groupArgs.add(String.valueOf(endDay));
			} else if (mGroupMode == 1) {
				bufCategory.append(" and ISCHECK=" + "'Y' and ISCONFIRM <>'R'")
						.append(" and FORMDATE >= ?")
						.append(" and FORMDATE <= ?");
				groupArgs.add(String.valueOf(startDay));
				groupArgs.add(String.valueOf(endDay));
			} else if (mGroupMode == 3) {
				bufCategory.append(" and ISCONFIRM ='R'")
						.append(" and ISCHECK ='Y'")
						.append(" and FORMDATE >= ?")
						.append(" and FORMDATE <= ?");
				groupArgs.add(String.valueOf(startDay));
				groupArgs.add(String.valueOf(endDay));
			} else if (mGroupMode == 2) {
				bufCategory.append(" and ISCONFIRM <>'Y'").append(" and ISCHECK <>'Y'");
			}
			bufCategory.append(" order by FORMNO DESC");

			// Arguments are collected in the same order as the "?" marks were appended: QKIND,
			// then DEPTNO when a department is set, then start and end.
			cursorGroup = db.rawQuery(bufCategory.toString(), groupArgs.toArray(new String[0]));
			if (cursorGroup != null) {
				if (cursorGroup.getCount()> 0) {
					cursorGroup.moveToFirst();
					for (int i = 0; i < cursorGroup.getCount(); i++) {
						g_Data = new GroupData();
						g_Data.SEARCH = cursorGroup.getString(0);
						int chkinc=0; int chkmic =0;
						// HANDNO decides whether a bill is listed. It is split on "-"; the second
						// character of the first part gives chkinc and the first character of the
						// second part gives chkmic, and a bill is kept only when either is
						// nonzero. "+3-0" gives 3 and 0 and is shown, while "+0-0" gives 0 and 0
						// and is skipped. A first part shorter than two characters throws, and the
						// catch below then ends the load at that row.
						if (cursorGroup.getString(11).length()>0) {
							String[] arrayW = cursorGroup.getString(11).split("-");
							if (arrayW.length>0 ) if (arrayW[0].indexOf("+-")<0 ) chkinc = Utilis.toInt(arrayW[0].substring(1, 2));
							if (arrayW.length>1 ) chkmic = Utilis.toInt(arrayW[1].substring(0, 1));
							if (chkinc!=0 || chkmic !=0) {

								// CREATEDATETIME without its first five characters, wrapped in
								// parentheses.
								g_Data.strTime = "(" + cursorGroup.getString(16).substring(5) + ")";
								// Kind 10 takes the picture from qfact by FACTNO and shows ASUM
								// with BILLRATE and COSTS; the other kinds look pictures up in
								// qcust by CUSTNO.
								if (nKind == 10) {
									g_Data.strPic = "";Cursor csCust;
									csCust= db.rawQuery("select pic from qfact where FACTNO=?", new String[] { String.valueOf(cursorGroup.getString(2)) });
									if (csCust.getCount() > 0) {
										csCust.moveToFirst();
										g_Data.strPic = csCust.getString(0);
									}
									g_Data.strTextG1 =cursorGroup.getString(2)+"/"+cursorGroup.getString(3);
									g_Data.strText1 = cursorGroup.getString(0);
									g_Data.strText2 = "小計:" + cursorGroup.getString(11)+"件";
									if (PSWD == 1) {
										g_Data.strMoney ="";g_Data.strOriMoney ="";
									} else {
										g_Data.strMoney ="外幣"+ Utilis.dedb(cursorGroup.getDouble(5),2)+ "匯:"+ cursorGroup.getDouble(12);
										g_Data.strOriMoney= "合計"+ Utilis.dedb(cursorGroup.getDouble(13), 2);
									}
									g_Data.strTextG2 = cursorGroup.getString(1);
									csCust.close();
								} else if (nKind !=30 && nKind !=40 && nKind !=31 && nKind !=41 ) {
									if (nKind == 20 || nKind == 21) {
										g_Data.strPic = ""; Cursor csCust;
										csCust = db.rawQuery("select pic from qcust where CUSTNO=?", new String[] { String.valueOf(cursorGroup.getString(2)) });
										if (csCust.getCount() > 0) {
											csCust.moveToFirst();
											g_Data.strPic = csCust.getString(0);
										} csCust.close();
										g_Data.strTextG1 = cursorGroup.getString(2)+"/"+cursorGroup.getString(3);
										// Shows FORMDATE from its fourth character on, a colon,
										// and the last three characters of FORMNO.
										g_Data.strText1 = cursorGroup.getString(1).substring(3)+ ":"+ cursorGroup.getString(0).substring(cursorGroup.getString(0).length() - 3);
										g_Data.strTextG2 = "(件:"+cursorGroup.getString(11)	+ ") "	+ cursorGroup.getString(14)+"/"+cursorGroup.getString(15);
										if (PSWD == 1) {
											g_Data.strText2 ="";
											g_Data.strMoney =""; g_Data.strOriMoney ="";
										} else {
											// This received total adds CASH, CARD, ORDCASH,
											// ORDCARD and ATM read with getInt. The branch for
											// kinds 30, 31, 40 and 41 adds the same columns read
											// with getDouble.
											g_Data.strText2 ="應:"+ Utilis.dedb(cursorGroup.getDouble(6),2)+ " 收:"+ Utilis.dedb(cursorGroup.getInt(7)+ cursorGroup.getInt(8)+ cursorGroup.getInt(9)+ cursorGroup.getInt(10)+cursorGroup.getInt(18),2);
											g_Data.strOriMoney ="現:"+ Utilis.dedb(cursorGroup.getDouble(7),2) + " 票:"+ Utilis.dedb(cursorGroup.getDouble(8),2)+ " 匯:"+ Utilis.dedb(cursorGroup.getDouble(18),2);
											g_Data.strMoney ="訂:"+ cursorGroup.getString(9)+ " 票:"+ cursorGroup.getString(10)+" 墊:"+ cursorGroup.getString(17);
										}
									}
								} else {
									// Kinds 30, 31, 40 and 41 always show amounts; PSWD is not
									// checked in this branch.
									g_Data.strPic = ""; Cursor csCust;
									csCust = db.rawQuery("select pic from qcust where CUSTNO=?", new String[] { String.valueOf(cursorGroup.getString(2)) });
									if (csCust.getCount() > 0) {
										csCust.moveToFirst();
										g_Data.strPic = csCust.getString(0);
									}
									g_Data.strTextG1 = cursorGroup.getString(2)+"/"+cursorGroup.getString(3);
									g_Data.strText1 = cursorGroup.getString(1).substring(3)+ ":"+ cursorGroup.getString(0).substring(cursorGroup.getString(0).length() - 3);
									g_Data.strTextG2 = "(件:"+cursorGroup.getString(11)	+ ") "+ cursorGroup.getString(14)+"/"+ cursorGroup.getString(15);
									g_Data.strText2 ="應:"+ Utilis.dedb(cursorGroup.getDouble(6),2)+ " 收:"+ Utilis.dedb(cursorGroup.getDouble(7)+ cursorGroup.getDouble(8)+ cursorGroup.getDouble(9)+ cursorGroup.getDouble(10)+cursorGroup.getDouble(18),2);
									g_Data.strOriMoney ="現:"+ Utilis.dedb(cursorGroup.getDouble(7),2)+ " 票:"+ Utilis.dedb(cursorGroup.getDouble(8),2)+ " 匯:"+ Utilis.dedb(cursorGroup.getDouble(18),2);
									g_Data.strMoney ="訂:"+ cursorGroup.getString(9)+ " 票:"+ cursorGroup.getString(10)+" 墊:"+ cursorGroup.getString(17);
									csCust.close();
								}
								// Only bills that passed the HANDNO check reach this line.
								_groups.add(g_Data);
							}
						}
						cursorGroup.moveToNext();
					}
				}
				// The second pass loads the goods lines. _childs gets one list per remaining
				// group, and a group whose query returns no lines is removed. This keeps _groups
				// and _childs the same length with matching indexes, which the adapter relies on.
				if (_groups.size() > 0) {
					StringBuffer bufList = new StringBuffer();
					for (int i = 0; i < _groups.size(); i++) {
						if (bufList.length()>0) bufList.delete(0, bufList.length());
						// The quantity sum column is named from mKind; for example mKind "31"
						// builds "sum(UNIT30) as SUM30", and the child code reads it back under
						// that name.
						bufList.append("select GOODSNO,GOODSNAME,UNITPRICE,PIC,RATE,P0,P1,DISCOUNT,COLORS,SIZES,PS,")
								.append(" sum(UNIT" + mKind.substring(0, 1)+ "0) as SUM" + mKind.substring(0, 1)+ "0,")
								.append(" sum(UNIT) as SUMORD,sum(SUBPRICE) as SUMSUB,")
								.append(" sum(RATEPRICE) as SUMRATE")
								.append(",CREATEDATETIME")
								.append("   from qitems WHERE FORMNO = ?");
						List<String> listArgs = new ArrayList<String>();
						listArgs.add(String.valueOf(_groups.get(i).SEARCH));
						if (!mDept.equalsIgnoreCase("SOS")) {
							bufList.append(" and QKIND = ?"
									+ " and DEPTNO = ?");
							listArgs.add(String.valueOf(mKind));
							listArgs.add(String.valueOf(mDept));
						} else {
							bufList.append(" and QKIND = ?");
							listArgs.add(String.valueOf(mKind));
						}
						// Lines that agree in every listed column, CREATEDATETIME included, merge
						// into one row with summed quantities and amounts; the newest come first.
						bufList.append(" group by GOODSNO,GOODSNAME,UNITPRICE,PIC,RATE,P0,P1,DISCOUNT,COLORS,SIZES,PS,CREATEDATETIME order by CREATEDATETIME desc");
						Cursor cursor = db.rawQuery(bufList.toString(), listArgs.toArray(new String[0]));
						List<PxData> listData = new ArrayList<PxData>();

						if (cursor != null) {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								for (int k = 0; k < cursor.getCount(); k++) {
									_pxData = new PxData();
									_pxData.iFormdate = _groups.get(i).SEARCH;
									_pxData.iGoods = cursor.getString(cursor.getColumnIndex("GOODSNO"));
									_pxData.iCreatetime=cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
									// When DeptSend[4] is 0, the PS note is appended in
									// parentheses to the goods name.
									if (Utilis.toInt(DeptSend[4]) == 0) {
										_pxData.iName = cursor.getString(cursor.getColumnIndex("GOODSNAME"))+ "(" + cursor.getString(cursor.getColumnIndex("PS")) + ")";
									} else {
										_pxData.iName = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
									}
									_pxData.iPic = cursor.getString(cursor.getColumnIndex("PIC"));
									_pxData.iCompany = "=$:"+ Utilis.dedb(cursor.getDouble(cursor.getColumnIndex("SUMSUB")), 2);
									// Kind 10 reads SUM10 directly, which is the name the builder
									// produced anyway, because mKind starts with "1".
									if (nKind ==10) {
										_pxData.iImpo = "共:"+ Utilis.dedb(cursor.getDouble(cursor.getColumnIndex("SUM10")), 2)+ "件";
										// With PSWD 1, kind 10 hides cost, rate, price and
										// subtotal, and kinds 20 and 21 hide only price and
										// subtotal. Other kinds never hide anything.
										if (PSWD ==1) {
										_pxData.iCountry ="";
										_pxData.iNumber =""; _pxData.iMoney ="";_pxData.iCompany = "";	
										} else {
										_pxData.iCountry = "成本:"+ Utilis.dedb(cursor.getDouble(cursor.getColumnIndex("P1")), 2);
										_pxData.iNumber = df.format(cursor.getDouble(cursor.getColumnIndex("RATE")));
										_pxData.iMoney = "x 外幣:"	+ Utilis.dedb(cursor.getDouble(cursor.getColumnIndex("UNITPRICE")), 2);
										}
									} else if (nKind == 20 || nKind == 21) {
										_pxData.iCountry = cursor.getString(cursor.getColumnIndex("COLORS")); 
										_pxData.iNumber = cursor.getString(cursor.getColumnIndex("SIZES"));
										_pxData.iImpo = "共:"+ Utilis.dedb(cursor.getDouble(cursor.getColumnIndex("SUM" + mKind.substring(0,1)+ "0")), 2)+ "件";
										if (PSWD ==1) {
										_pxData.iMoney ="";_pxData.iCompany ="";
										} else {
										_pxData.iMoney = "單價:"	+ cursor.getString(cursor.getColumnIndex("UNITPRICE"));
										}
										
									} else {
										_pxData.iCountry = cursor.getString(cursor.getColumnIndex("COLORS"));
										_pxData.iNumber = cursor.getString(cursor.getColumnIndex("SIZES"));
										_pxData.iMoney = "單價:"+ cursor.getString(cursor.getColumnIndex("UNITPRICE"));
									    _pxData.iImpo = "共:"+ Utilis.dedb(cursor.getDouble(cursor.getColumnIndex("SUM" + mKind.substring(0,1)+ "0")), 2)+ "件";
									}
									listData.add(_pxData);
									cursor.moveToNext();
								}
								_childs.add(listData);
							} else {
								// keep the index on the group that shifted into this slot
								_groups.remove(i);
								i--;
							}
						} else {
							// A null cursor drops the group the same way as an empty one.
							_groups.remove(i);
							i--;
						}
						cursor.close();
					} 
				}
			}
			cursorGroup.close();
		} catch (Exception e) {
			// The trimming below keeps only the groups that already have a child list. For
			// example, a failure while reading the third bill's lines leaves two child lists, and
			// the groups are cut back to two, so the adapter never indexes a missing child list.
			e.printStackTrace();
			while (_groups.size() > _childs.size()) _groups.removeLast();
		}
       
		// The adapter takes the lists even after a failure, so whatever was loaded is shown.
		mExpandAdapter.setData(_groups, _childs);
		mExpandAdapter.notifyDataSetChanged();
		db.close();db = null;
        QUA =null;ANS =null;
	}

	// Builds one group per day from four grouped queries over qhead, each keyed on a different
	// date column: FORMDATE for sales, FINEDATE for payments, ORDDATE for deposits, and FORMDATE
	// again for unpaid sales. Each day's children are the bills whose FORMDATE, FINEDATE or
	// ORDDATE falls on that day. columns and WaitStr form the same raw search condition as in
	// getGroupData.
	public void getGroupBatchData(Context context,String mDate1,String mDate2, String columns,String WaitStr){
		LinkedList<GroupData> groups = new LinkedList<GroupData>();
		GroupData group;
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
		List<PxData> listData;
		PxData data;

		if(mGroupList !=null )
			mGroupList.clear();

		SQLiteDatabase db = Utilis.getDB(context);
		String mChkDay,Day1,Day2;
		try {
			Cursor cursorGroup = null;
			StringBuffer bufCategory = new StringBuffer();
			// Day1 and Day2 are cut from fixed positions 0-4, 5-7 and 8-10, so both dates need ten
			// characters with separators at positions 4 and 7. This runs before the "/" swap,
			// which changes only the separators.
			Day1 = mDate1.substring(0,4) + mDate1.substring(5,7)+ mDate1.substring(8,10);
			Day2 = mDate2.substring(0,4) + mDate2.substring(5,7)+ mDate2.substring(8,10);
			// The day count from DateUtil.computerDiffDate sizes deday at defDay+10 rows. Row 0
			// pairs with the dummy slot of theDay, and the shift loop writes one row past the last
			// date. If more distinct dates turn up than rows exist, the index runs past the end
			// and the catch leaves an empty list.
			int defDay = DateUtil.computerDiffDate(DateUtil.getDateTime(Day2), DateUtil.getDateTime(Day1));
			if (mDate1 != null && mDate1.length() > 0 )
				if (mDate1.indexOf("/") > 0)
					mDate1 = mDate1.replace("/", "-");
			if (mDate2 != null && mDate2.length() > 0)
				if (mDate2.indexOf("/") > 0)
					mDate2 = mDate2.replace("/", "-");
			// 每10個字元一個日期,第一個為佔位
			StringBuffer theDay = new StringBuffer();
			// Slot 0 holds a dummy value so that every real date sits at slot 1 or later. The
			// insert loops start at slot 1 and use fnd == 0 to mean "not inserted yet", and
			// indexOf(date)/10 gives the row of deday that belongs to a date.
			theDay.append("9999999999");
			// 0應收 1合計 2總件數 3現金 4票 5訂金 6訂金票 7折讓 8塊 9匯 10賒
			double deday[][] = new double[defDay+10][11];
			int x,y,z,fnd=0,found=0;
			bufCategory = bufCategory.delete(0, bufCategory.toString().length());
			bufCategory.append("select FORMDATE,")
			.append("sum(ASUM) ,sum(BSUM) ,sum(ATOT) ,sum(COSTS),sum(DISMONEY),sum(TRCASH),sum(ATM)")
			.append(" from qhead")
			.append(" where FORMDATE >= '").append(mDate1).append("'")
			.append(" and FORMDATE <= '").append(mDate2).append("'");
			if(!mDept.equalsIgnoreCase("SOS"))  bufCategory.append(" and QKIND ='").append(mKind).append("' and DEPTNO='").append(mDept).append("'");
			else 	 bufCategory.append(" and QKIND ='").append(mKind).append("'");
			// ORS 2 counts only bills that are confirmed and not checked. Any other value counts
			// confirmed bills plus checked bills not yet confirmed. All four summary queries
			// repeat the same rule.
			int ORS = Utilis.toInt(DeptSend[5]);
			if(ORS != 2)
				bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			else
				bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");
			if (columns != null && columns.length() > 0 &&
					WaitStr != null && WaitStr.length() > 0 )
				bufCategory.append(" and ").append(columns).append(WaitStr);

			// Columns read below: 1 ASUM, 2 BSUM, 3 ATOT, 4 COSTS, 5 DISMONEY, 6 TRCASH, 7 ATM.
			bufCategory.append(" group by FORMDATE ");
			cursorGroup = db.rawQuery(bufCategory.toString(),null);
			// 客戶應收
			if (cursorGroup != null && cursorGroup.getCount() > 0) {
				cursorGroup.moveToFirst();
				for (int i = 0; i < cursorGroup.getCount(); i++) {
					mChkDay = cursorGroup.getString(0);
					// A date already present maps to its row as found/10; a new date is inserted
					// into order first.
					found = theDay.toString().indexOf(mChkDay);
					if (found < 0) {
						// 依日期順序插入
						fnd = 0;
						// Insertion walks the slots from 1 and inserts before the first slot for
						// which compare_Date(newDate, slot) is false, so theDay stays in the order
						// compare_Date defines. Rows from x upward then move down by one: row y
						// takes row y-1, from the new end back to x+1.
						for (x = 1; x < theDay.toString().length() / 10; x++) {
							if (!DateUtil.compare_Date(mChkDay, theDay.toString().substring(x * 10, (x + 1) * 10))) {
								theDay.insert(x * 10, mChkDay);
								for (y = theDay.toString().length() / 10; y > x; y--) {
									for (z = 0; z < 11; z++)
										deday[y][z] = deday[y - 1][z];
								}
								// The shift copied the old row x into x+1 but left its values in
								// x, so row x gets a fresh zeroed row.
								deday[x] = new double[11];
								fnd = x;
								break;
							}
						}
						// No slot came after the new date, so it goes to the end and its row is
						// the last slot index.
						if (fnd == 0) {
							theDay.append(mChkDay);
							fnd = theDay.toString().length() / 10 - 1;
						}
					} else {
						fnd = found / 10;
					}
					//外幣
					if (nKind == 10){
						if(PSWD == 1){
							deday[fnd][1] = 0;
							deday[fnd][0] = 0;
						}else{
							deday[fnd][1] = deday[fnd][1] + cursorGroup.getDouble(4);//COSTS
							deday[fnd][0] = deday[fnd][0] + cursorGroup.getDouble(2);//BSUM
						}
						deday[fnd][2] = deday[fnd][2] + cursorGroup.getDouble(3);//ATOT
					}else if (nKind==20 || nKind==21){
						// With PSWD 1, kinds 20 and 21 keep money out of columns 0 and 7 but still
						// add the piece count.
						if(PSWD == 1){
							deday[fnd][0]=0;
							deday[fnd][2] = deday[fnd][2] + cursorGroup.getDouble(3);//ATOT
							deday[fnd][7]=0;
						}else {
							deday[fnd][0] = deday[fnd][0] + cursorGroup.getDouble(2);
							deday[fnd][2] = deday[fnd][2] + cursorGroup.getDouble(3);//ATOT
							deday[fnd][7] = deday[fnd][7] + cursorGroup.getDouble(5);
						}
					}
					else {
						// Every other kind records BSUM, ATOT and DISMONEY whatever PSWD is.
						deday[fnd][0] = deday[fnd][0] + cursorGroup.getDouble(2); //BSUM
						deday[fnd][2] = deday[fnd][2] + cursorGroup.getDouble(3); //ATOT總筆數
						deday[fnd][7] = deday[fnd][7] + cursorGroup.getDouble(5);
					}
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();
			//添加客戶付款相關
			bufCategory = bufCategory.delete(0, bufCategory.toString().length());
			// Payments are grouped by FINEDATE into columns 3 (CASH), 4 (CARD), 8 (TRCASH) and 9
			// (ATM). HAVING drops days where all four sums are zero, so such days create no slot.
			bufCategory.append("select FINEDATE,")
			.append("sum(CASH) as CASHS,sum(CARD) as CARDS,sum(TRCASH),sum(ATM)")
			.append(" from qhead")
			.append(" where FINEDATE >= '").append(mDate1).append("'")
			.append(" and FINEDATE <= '").append(mDate2).append("'");
			if(!mDept.equalsIgnoreCase("SOS"))  bufCategory.append(" and QKIND ='").append(mKind).append("' and DEPTNO='").append(mDept).append("'");
			else 	 bufCategory.append(" and QKIND ='").append(mKind).append("'");

			if(ORS != 2)
				bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			else
				bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");

			if (columns != null && columns.length() > 0 &&
					WaitStr != null && WaitStr.length() > 0 )
				bufCategory.append(" and ").append(columns).append(WaitStr);

			bufCategory.append(" group by FINEDATE ");
			bufCategory.append(" HAVING sum(CASH)<>0 or sum(CARD)<>0 or sum(TRCASH)<>0 or sum(ATM)<>0");
			cursorGroup = db.rawQuery(bufCategory.toString(), null);
			if (cursorGroup.getCount() > 0) {
				cursorGroup.moveToFirst();
				for (int i = 0; i < cursorGroup.getCount(); i++) {

					mChkDay = cursorGroup.getString(0);
					found =  theDay.toString().indexOf(mChkDay);
					if (found < 0) {
						fnd = 0;
						for (x = 1; x < theDay.toString().length()/10 ; x++) {
							if (!DateUtil.compare_Date(mChkDay,
									theDay.toString().substring(x * 10, (x + 1) * 10))) {
								theDay.insert(x * 10, mChkDay);
								for (y = theDay.toString().length() / 10; y > x; y--) {
									for (z = 0; z < 11; z++)
										deday[y][z] = deday[y - 1][z];
								}
								deday[x] = new double[11];
								fnd = x;
								break;
							}
						}
						if (fnd == 0) {
							theDay.append(mChkDay);
							fnd = theDay.toString().length()/10 - 1;
						}
					} else {
						fnd = found / 10;
					}
					deday[fnd][3] = deday[fnd][3] + cursorGroup.getDouble(1);//CASH
					deday[fnd][4] = deday[fnd][4] + cursorGroup.getDouble(2);//CARD
					deday[fnd][8] = deday[fnd][8] + cursorGroup.getDouble(3);//客戶付款TRCASH
					deday[fnd][9] = deday[fnd][9] + cursorGroup.getDouble(4);//客戶付款ATM
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();
			//請款付款
			bufCategory = bufCategory.delete(0, bufCategory.toString().length());
			// Deposits grouped by ORDDATE go to columns 5 (ORDCASH) and 6 (ORDCARD); days where
			// both sums are zero are dropped.
			bufCategory.append("select ORDDATE,")
			.append("sum(ORDCASH) as CASHS,sum(ORDCARD) as CARDS")
			.append(" from qhead")
			.append(" where ORDDATE >= '").append(mDate1).append("'")
			.append(" and ORDDATE <= '").append(mDate2).append("'");
			if(!mDept.equalsIgnoreCase("SOS"))  bufCategory.append(" and QKIND ='").append(mKind).append("' and DEPTNO='").append(mDept).append("'");
			else 	 bufCategory.append(" and QKIND ='").append(mKind).append("'");
			if(ORS != 2)
				bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			else
				bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");
			if (columns != null && columns.length() > 0 &&
					WaitStr != null && WaitStr.length() > 0 )
				bufCategory.append(" and ").append(columns).append(WaitStr);

			bufCategory.append(" group by ORDDATE ");
			bufCategory.append(" HAVING sum(ORDCASH)<>0 or sum(ORDCARD)<>0 ");

			cursorGroup = db.rawQuery(bufCategory.toString(), null);
			if (cursorGroup.getCount() > 0) {
				cursorGroup.moveToFirst();
				for (int i = 0; i < cursorGroup.getCount(); i++) {
					mChkDay = cursorGroup.getString(0);
					found =  theDay.toString().indexOf(mChkDay);

					if (found < 0) {
						fnd = 0;
						for (x = 1; x < theDay.toString().length()/10 ; x++) {
							if (!DateUtil.compare_Date(mChkDay,
									theDay.toString().substring(x * 10, (x + 1) * 10))) {
								theDay.insert(x * 10, mChkDay);
								for (y = theDay.toString().length() / 10; y > x; y--) {
									for (z = 0; z < 11; z++)
										deday[y][z] = deday[y - 1][z];
								}
								deday[x] = new double[11];
								fnd = x;
								break;
							}
						}
						if (fnd == 0) {
							theDay.append(mChkDay);
							fnd = theDay.toString().length()/10 - 1;
						}
					} else {
						fnd = found / 10;
					}
					deday[fnd][5] = deday[fnd][5] + cursorGroup.getDouble(1);
					deday[fnd][6] = deday[fnd][6] + cursorGroup.getDouble(2);
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();
			bufCategory = bufCategory.delete(0, bufCategory.toString().length());
			// Unpaid sales are bills whose FINEDATE is not above a single space, or whose payment
			// columns are all zero. Their BSUM is summed by FORMDATE into column 10.
			bufCategory.append("select FORMDATE,sum(BSUM) from qhead")
			.append(" where FORMDATE >= '").append(mDate1).append("'")
			.append(" and FORMDATE <= '").append(mDate2).append("'");

			if(!mDept.equalsIgnoreCase("SOS"))  bufCategory.append(" and QKIND ='").append(mKind).append("' and DEPTNO='").append(mDept).append("'");
			else 	 bufCategory.append(" and QKIND ='").append(mKind).append("'");
			if(ORS != 2)
				bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			else
				bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");
			bufCategory.append(" and (FINEDATE<=' ' or (CASH=0 and CARD=0 and ORDCASH=0 and ORDCARD=0 and ATM=0 ))");
			if (columns != null && columns.length() > 0 &&
					WaitStr != null && WaitStr.length() > 0 )
				bufCategory.append(" and ").append(columns).append(WaitStr);

			bufCategory.append(" group by FORMDATE ");

			cursorGroup = db.rawQuery(bufCategory.toString(), null);
			// 未付款的應收(賒)
			if (cursorGroup.getCount() > 0) {
				cursorGroup.moveToFirst();
				for (int i = 0; i < cursorGroup.getCount(); i++) {
					mChkDay = cursorGroup.getString(0);
					found =  theDay.toString().indexOf(mChkDay);
					if (found < 0) {
						fnd = 0;
						for (x = 1; x < theDay.toString().length()/10 ; x++) {
							if (!DateUtil.compare_Date(mChkDay,
									theDay.toString().substring(x * 10, (x + 1) * 10))) {
								theDay.insert(x * 10, mChkDay);
								for (y = theDay.toString().length() / 10; y > x; y--) {
									for (z = 0; z < 11; z++)
										deday[y][z] = deday[y - 1][z];
								}
								deday[x] = new double[11];
								fnd = x;
								break;
							}
						}
						if (fnd == 0) {
							theDay.append(mChkDay);
							fnd = theDay.toString().length()/10 - 1;
						}
					} else {
						fnd = found / 10;
					}
					deday[fnd][10] = deday[fnd][10] + cursorGroup.getDouble(1);
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();
			// One group per slot from 1 on; the slot's date serves both as SEARCH and as
			// strTextG1.
			for (int i = 1; i < theDay.toString().length()/10 ; i++) {
				group = new GroupData();
				group.strPic = "";
				if (nKind==10){
					group.SEARCH =  theDay.toString().substring(i*10,i*10+10);
					group.strTextG1 = theDay.toString().substring(i*10,i*10+10);
					group.strTextG2 = "總:" + Utilis.dedb(deday[i][2],2) + "件";
					group.strText1 = pKind[nKind/10-1];
					if(PSWD != 1){
						group.strText2 = "外幣:" + Utilis.dedb(deday[i][0],2)+"/賒:"+Utilis.dedb(deday[i][10],2);
						group.strMoney = "合計:"  + Utilis.dedb(deday[i][1],2);
						// The paid total adds columns 3, 4, 5, 6 and 9 (cash, card, deposit,
						// deposit card, ATM); for example 100 + 50 + 20 + 0 + 30 = 200. TRCASH in
						// column 8 is left out of this sum.
						group.strOriMoney= "實付:" + Utilis.dedb(deday[i][3]+deday[i][4]+deday[i][5]+deday[i][6]+deday[i][9],2);
					}else{
						group.strText2 = "";
						group.strMoney = "";
						group.strOriMoney= "";
					}
				}else{
					group.SEARCH =  theDay.toString().substring(i*10,i*10+10);
					group.strTextG1 = theDay.toString().substring(i*10,i*10+10);
					// The discount total is appended as a raw double, without Utilis.dedb
					// formatting.
					group.strTextG2 = "總計:" + Utilis.dedb(deday[i][2],2) + "件 折讓:" + deday[i][7];// 總件數
					group.strText1 = pKind[nKind/10-1];
					if( (nKind == 20 || nKind == 21 ) && PSWD == 1 ){
						group.strText2 = "";
						group.strOriMoney = "";
						group.strMoney = "";
					}else{
						group.strText2 = "應收:" + Utilis.dedb(deday[i][0],2) + " /實:" + Utilis.dedb(deday[i][3]+deday[i][4]+deday[i][5]+deday[i][6]+deday[i][9],2)+"/賒:"+Utilis.dedb(deday[i][10],2);
						group.strOriMoney = "";
						// Parts are added only when nonzero, so the text starts with " /票:" when
						// cash is 0. rep_today later searches this text for "現金" to find the day's
						// cash.
						if(deday[i][3] != 0)
							group.strOriMoney = "現金:" + Utilis.dedb(deday[i][3],2);
						if(deday[i][4] != 0)
							group.strOriMoney = group.strOriMoney + " /票:" + Utilis.dedb(deday[i][4],2);
						if(deday[i][9] != 0)
							group.strOriMoney = group.strOriMoney + " /匯:" + Utilis.dedb(deday[i][9],2);
						group.strMoney = "";

						if(deday[i][5] != 0)
							group.strMoney =  "訂金:" + Utilis.dedb(deday[i][5],2);
						if(deday[i][6] != 0)
							group.strMoney =  group.strMoney + " /票:" + Utilis.dedb(deday[i][6],2);
						if(deday[i][8] != 0)
							group.strTextG2 =  group.strTextG2 + "   /塊:" + Utilis.dedb(deday[i][8],2);//客戶付款TRCASH
					}
				}
				groups.add(group);
			}

			// Children of a day are the bills with that date in FORMDATE, FINEDATE or ORDDATE,
			// each term using the confirmed-or-checked-unconfirmed rule; ORS is not applied in
			// this query.
			if (groups.size() > 0){
				StringBuffer bufList = new StringBuffer();
				for (int i = 0; i < groups.size(); i++) {

					if (bufList.length() > 0)
						bufList.delete(0, bufList.length());
					// Indexes: 0 FORMNO, 1 FORMDATE, 2 USER, 3 USERNAME, 4 ATOT, 5 ASUM, 6 BSUM, 7
					// CASH, 8 CARD, 9 ORDCASH, 10 ORDCARD, 11 HANDNO, 12 COSTS, 13 FINEDATE, 14
					// ORDDATE, 15 EMPID, 16 EMPNAME, 17 DISMONEY, 18 TRCASH, 19 ATM, 20
					// CREATEDATETIME.
					bufList
					.append("select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,")
					.append("CASH,CARD,ORDCASH,ORDCARD,HANDNO,COSTS,FINEDATE,ORDDATE,EMPID,EMPNAME,DISMONEY,TRCASH,ATM,CREATEDATETIME from qhead ");

					// The "((" opened here is closed by the leading ")" of the QKIND part below,
					// so the three date terms form one OR group that the kind and department tests
					// then narrow.
					bufList.append("  where (( FORMDATE = '")
					.append(groups.get(i).SEARCH)
					.append("' and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N')))");
					bufList.append(" or ( FINEDATE = '")
					.append(groups.get(i).SEARCH)
					.append("' and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N')))")
					.append(" or (ORDDATE = '")
					.append(groups.get(i).SEARCH)
					.append("' and (ISCONFIRM = 'Y' or (ISCHECK='Y' and ISCONFIRM='N')))");
					// 顯示已審核且未確認的單據
					if(!mDept.equalsIgnoreCase("SOS"))
						bufList.append(") and QKIND ='").append(mKind).append("' and DEPTNO='").append(mDept).append("'");
					else
						bufList.append(") and QKIND ='").append(mKind).append("'");

					if (columns != null && columns.length() > 0 &&
							WaitStr != null && WaitStr.length() > 0)
						bufList.append(" and ").append(columns).append(WaitStr);

					bufList.append(" order by FORMNO");

					Cursor cursor = db.rawQuery(bufList.toString(), null);

					listData = new ArrayList<PxData>();
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int k = 0; k < cursor.getCount(); k++) {

							data = new PxData();
							data.iFormdate= cursor.getString(0);//貨單號碼
							data.iGoods = cursor.getString(2) + "/" + cursor.getString(3);// 工號 + 工號名稱
							data.iName = cursor.getString(20);//"建檔時間"
							data.iPic = "";

							if(nKind==10){
								// The picture is looked up by USER, in qfact for kind 10 and in
								// qcust for the other kinds.
								Cursor csCust = db.rawQuery("select pic from qfact where FACTNO='"+cursor.getString(2)+"'", null);
								if(csCust.getCount() > 0){
									csCust.moveToFirst();
									data.iPic = csCust.getString(0);
								}
								csCust.close();
								if(PSWD == 1){
									data.iImpo= "";
									data.iMoney= "";
								}else{
									// For kind 10, the cost total is BSUM plus TRCASH and the
									// foreign total is COSTS; HANDNO and DISMONEY go into iNumber.
									data.iImpo= "成本合計" + Utilis.dedb(cursor.getDouble(6)+cursor.getDouble(18),2);
									data.iMoney= "外幣合計" + Utilis.dedb(cursor.getDouble(12),2);
								}
								data.iNumber = "(" + Utilis.dedb(cursor.getDouble(11),2) +  "件)(折:" + cursor.getString(17)+  ")";

							}else{//其他

								// Overwritten below with the employee number and name in both
								// branches.
								data.iCountry = cursor.getString(4);
								Cursor csCust = db.rawQuery("select pic from qcust where CUSTNO='"+cursor.getString(2)+"'", null);
								if(csCust.getCount() > 0){
									csCust.moveToFirst();
									data.iPic = csCust.getString(0);
								}

								csCust.close();
								// With PSWD 1, kinds 20 and 21 keep only the bare labels "現:" and
								// "訂:".
								if((nKind==20 || nKind==21) && PSWD == 1){
									data.iCountry = cursor.getString(15) + "/" + cursor.getString(16);//員工編號/名稱
									data.iImpo= "";
									data.iMoney= "現:";
									data.iCompany= "訂:";
								}else{
									data.iCountry = cursor.getString(15) + "/" + cursor.getString(16);//員工編號/名稱
									// 應 reads BSUM with getInt; 收 rounds
									// CASH+CARD+ORDCASH+ORDCARD+ATM with Math.round before
									// formatting.
									data.iImpo= "應:" + Utilis.dedb(cursor.getInt(6),2) + //應收
											"收" + Utilis.dedb(Math.round(cursor.getDouble(7) + cursor.getDouble(8) + cursor.getDouble(9) + cursor.getDouble(10) + cursor.getDouble(19)),2);
									data.iMoney= "現:" ;
									// Each amount is appended only when its text parses to a
									// nonzero number.
									if(Utilis.toInt(cursor.getString(7)) != 0)
										data.iMoney= data.iMoney + Utilis.dedb(cursor.getDouble(7),2);
									if(Utilis.toInt(cursor.getString(8)) != 0)
										data.iMoney= data.iMoney +  " 票:" + Utilis.dedb(cursor.getDouble(8),2);//實收票
									if(Utilis.toInt(cursor.getString(19)) != 0)
										data.iMoney= data.iMoney +  " 匯:" + Utilis.dedb(cursor.getDouble(19),2);//實收匯

									data.iCompany= "訂:";
									if(Utilis.toInt(cursor.getString(9)) != 0)
										data.iCompany= data.iCompany + Utilis.dedb(cursor.getDouble(9),2);
									if(Utilis.toInt(cursor.getString(10)) != 0)
										data.iCompany= data.iCompany +  " 票:" + Utilis.dedb(cursor.getDouble(10),2);
									if(Utilis.toInt(cursor.getString(18)) != 0)
										data.iCompany= data.iCompany +  " 塊:" + cursor.getString(18);
								}
								// The discount appears only when DISMONEY is nonzero.
								if(Utilis.toInt(cursor.getString(17)) != 0)
									data.iNumber = "(" + cursor.getString(11) +  "件)(折:" + cursor.getString(17)+  ")";
								else
									data.iNumber = "(" + cursor.getString(11) +  "件)";
							}
							listData.add(data);
							cursor.moveToNext();
						}
					}
					// A day with no matching bills still gets an empty list, which keeps childs
					// aligned with groups.
					childs.add(listData);
					cursor.close();

				}
			}


		} catch (Exception ex) {
	        ex.printStackTrace();
		}

		mExpandAdapter.setData(groups, childs);
		mExpandAdapter.notifyDataSetChanged();
		db.close();
		db = null;
	}

	// Set to 1 in onCreate when deptStr[0] differs from deptStr[5]. It is passed on as pos_npart,
	// and the day summary on a long press of the picture sort button is offered only while it is
	// 0.
	private int nPart = 0;

	// ====================================================================
	// dis set value
 	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	
	// Base folder for CSV export: the external storage root followed by field 6 of SYS/YEAR, read
	// when the activity object is constructed.
	final String myCSVPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 6);
	// mKey, mUser, mGoods and mTime are set by LongClick or ExpandChildClick just before their
	// dialogs open. modifyF, changeItems and the dialog callbacks read them, so they always
	// describe the last row pressed.
	String mKey = null;
	String mUser = "";
	String mGoods = "";
	String mTime = "";

	// Labels are picked through locas: A123[locas[2]] names the current state, and C123[locas[0]]
	// and C123[locas[1]] name the two targets. In mGroupMode 1 locas is {1,2,0}, so the items read
	// SEARCH + "預購" + "_立刻轉留貨" and SEARCH + "預購" + "_立刻轉銷貨".
	String[] A123 = {"預購","留貨","銷貨"},C123 ={"_立刻轉預購","_立刻轉留貨","_立刻轉銷貨",};
	// Used as the mode-0 group menu, which is cloned before its labels change, and as the per-day
	// child menu, which uses it directly; there the first label is written into this array and
	// stays for later menus.
	String[] Lmenu3 = new String[]{"確認結帳","變更交易","整張單刪除","輸出","補印單據","","返回","",""};
	// Menu for a goods line in the per-bill view. It is used without a copy, so its first four
	// labels are rewritten on each long press.
	String[] Lmenu2 = new String[]{"轉留貨","轉預購","預購留貨清單","商品追蹤","返回"};

	// A long press on the picture sort button offers the printed day summary. Choice 1 prints
	// through PosUtilis.printDayOf20213031 with flag 0, and choice 2 gives the A4 preview with
	// flag 1; choice 0 and the CSV import choice do nothing. Only a one-day window with nPart 0 is
	// accepted.
	class MainLongClick implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QPosff.this);
			if (mStartDay.equalsIgnoreCase(mEndDay) && nPart == 0){
				switch (id){
				case R.id.btn_sort_pic:
					DialogUtilis.showDialog(QPosff.this, "是否開始印製 出貨銷貨總結", -1,
							new String[]{"放棄印製","開始印製","A4預覽","匯入電商銷貨檔(CSV)"}, new IDialog() {
						public void onDialogFinish(int pos, String choice) {
							switch (pos){
							case 1:
								{
									String theDay = mStartDay.replace("/", "-");
									PosUtilis.printDayOf20213031(QPosff.this, theDay, 0);
									break;
								}
							case 2:
								{
									String theDay = mStartDay.replace("/", "-");
									PosUtilis.printDayOf20213031(QPosff.this, theDay, 1);
									break;
								}
							default:
								break;
							}
						}
					});
					break;
				default:
					break;
				}
			}else{
				// A Toast duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(QPosff.this, "只能以日為單位,進行[日總結]", 0).show();
			}
			// Returning false leaves the press unconsumed, so the button's normal click can still
			// follow it.
			return false;
		}
	}

	// Builds a menu that fits the pressed row (group or child), the view (abMode) and the status
	// filter (mGroupMode), and stores mKey, mUser, mGoods, mTime, locas and isGroup. It then
	// dispatches the chosen item. The same index means different actions in different branches, so
	// each case of the callback tests abMode, isGroup and the kind again.
	class LongClick implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View childView,
				int flatPos, long id) {
		    // The group index comes from the flat position. The row type and the child index are
		    // decoded from id with ExpandableListView's packed-position helpers; the adapter's ids
		    // are plain positions.
		    long packedPos = ((ExpandableListView) parent).getExpandableListPosition(flatPos);
		    int	groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
			 int childPosition =ExpandableListView.getPackedPositionChild(id);

			// This default menu is kept only for group rows of the per-bill view when mGroupMode
			// is outside 0 to 3.
			String[] Lmenu = new String[]{"結帳","變更交易","整張單刪除","整張單轉預購","整張單轉留貨","預購留貨清單","留貨轉銷貨清單","輸出","補印單據","返回"};
			int type = ExpandableListView.getPackedPositionType(id);			
			if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				isGroup = 1;				
				GroupData datag = mExpandAdapter.groups.get(groupPosition);

				if (abMode == 0){
					mKey = datag.SEARCH;	
					// strTextG1 must contain "/": the user number is the text before it, and a
					// text without "/" makes substring throw.
					mUser = datag.strTextG1.substring(0, datag.strTextG1.indexOf("/"));
					
					if (mGroupMode == 0){
						// Cloned so that the label changes below stay out of the shared template.
						Lmenu = Lmenu3.clone();

						if (nKind == 10){
							Lmenu[5] = "選擇匯入門市出貨單";
							Lmenu[6] = "進貨商品拜訪預購留貨";
							Lmenu[7] = "進貨商品拜訪預購配貨";
							Lmenu[8] = "返回";

						}
						if (nKind == 20 || nKind == 21){
							Lmenu[5] = "";
							Lmenu[6] = "出貨商品拜訪預購留貨";	
							Lmenu[7] = "匯出csv文件";	
							Lmenu[8] = "返回";
						}

						// Mode 0 (confirmed bills) uses locas {0,1,2}.
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
						Lmenu[0] = "重返結帳";
					}else
					if (mGroupMode == 1){
						Lmenu = Lmenu0.clone();
						locas[0] = 1;locas[1] = 2;locas[2] = 0;
						Lmenu[0] = "立刻確認儲存";
						Lmenu[1] = "保留";
						if (nKind ==30 || nKind ==31){
							// For kinds 30 and 31, items 3 and 4 become whole-bill moves built
							// from A123 and C123; other kinds keep output and reprint in those
							// places.
							Lmenu[3] = datag.SEARCH + A123[locas[2]] + C123[locas[0]];
							Lmenu[4] = datag.SEARCH + A123[locas[2]] + C123[locas[1]];	
						}else{
							Lmenu[3] = "輸出";
							Lmenu[4] = "補印單據";
						}
						
						if (nKind == 10){
							Lmenu[5] = "不可_匯入門市出貨單";
							Lmenu[6] = "進貨商品拜訪預購留貨";
						}
						if (nKind == 20 || nKind == 21){
							Lmenu[5] = "保留";
							Lmenu[6] = "出貨商品拜訪預購留貨";	
						}
						
						if (nKind == 30 || nKind == 31){
							Lmenu[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
							Lmenu[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";	

						}
					}					
					else
					if (mGroupMode == 2){
						Lmenu = Lmenu0.clone();
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
						Lmenu[0] = "確認結帳";
						if (nKind ==30 || nKind ==31){
							Lmenu[3] = datag.SEARCH + A123[locas[2]] + C123[locas[0]];
							Lmenu[4] = datag.SEARCH + A123[locas[2]] + C123[locas[1]];
	
						}else{
							Lmenu[3] = "輸出";
							Lmenu[4] = "補印單據";
						}

						
						if (nKind == 10){
							Lmenu[5] = "不可_匯入門市出貨單";
							Lmenu[6] = "進貨商品拜訪預購留貨";
							Lmenu[7] = "進貨商品拜訪預購配貨";
							Lmenu[8] = "";
						}else
						if (nKind == 20 || nKind == 21){
							Lmenu[5] = "保留";
							Lmenu[6] = "出貨商品拜訪預購留貨";	
							Lmenu[7] = "返回";
							Lmenu[8] = "";
						}else{
							Lmenu[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
							Lmenu[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";	
						}
					}
					else
					if (mGroupMode == 3){
						Lmenu = Lmenu0.clone();
						// Mode 3 uses locas {0,2,1}, so the current state is A123[1] and the
						// targets are C123[0] and C123[2].
						locas[0] = 0;locas[1] = 2;locas[2] = 1;
						Lmenu[0] = "立刻確認儲存";
						Lmenu[1] = "保留";
						if (nKind ==30 || nKind ==31){
							Lmenu[3] = datag.SEARCH + A123[locas[2]] + C123[locas[0]];
							Lmenu[4] = datag.SEARCH + A123[locas[2]] + C123[locas[1]];
						}else{
							Lmenu[3] = "輸出";
							Lmenu[4] = "補印單據";
						}
						
						
						if (nKind == 10){
							Lmenu[5] = "不可_匯入門市出貨單";
							Lmenu[6] = "進貨商品拜訪預購留貨";
						}else
						if (nKind == 20 || nKind == 21){
							Lmenu[5] = "保留";
							Lmenu[6] = "出貨商品拜訪預購留貨";
						}else{
							Lmenu[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
							Lmenu[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";	
						}
					}				
				}
				else{
					// A day group in the per-day view gets the print menu Lmenu1, with mKey set to
					// the day's date.
					Lmenu = Lmenu1;
					mKey = datag.SEARCH;
				}
				
			} else {
				isGroup = 0;
				if (abMode == 1){
					// A child of the per-day view is one bill: its "USER/USERNAME" text gives
					// mUser, and its form number becomes mKey.
					PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
					Lmenu = Lmenu3;
					if (mGroupMode == 0){
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
						Lmenu[0] = "重返結帳";
					}else
					if (mGroupMode == 1){
						locas[0] = 1;locas[1] = 2; locas[2] = 0;
						Lmenu[0] = "確認儲存";
					}
					else
					if (mGroupMode == 2){
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
						Lmenu[0] = "結帳";					
					}
					else
					if (mGroupMode == 3){
						locas[0] = 0;locas[1] = 2;locas[2] = 1;
						Lmenu[0] = "確認儲存";					
					}	
					
					mUser = dataa.iGoods.substring(0, dataa.iGoods.indexOf("/"));
					mKey = dataa.iFormdate;	
				}else{
					PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
					Lmenu = Lmenu2;
					if (mGroupMode == 0){
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
					}else
					if (mGroupMode == 1){
						locas[0] = 1;locas[1] = 2;locas[2] = 0;
					}
					else
					if (mGroupMode == 2){
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
					}
					else
					if (mGroupMode == 3){
						locas[0] = 0;locas[1] = 2;locas[2] = 1;
					}

					// For a goods line, mGoods and mTime name the line itself, while mUser and
					// mKey come from its group.
					mGoods = dataa.iGoods;
					mTime =  dataa.iCreatetime;
					// Line moves are offered only for kinds 30 and 31 outside mode 0; otherwise
					// items 0 and 1 are placeholders labelled "功能保留".
					if ((nKind ==30 || nKind ==31) && (mGroupMode != 0)){						
						Lmenu[0] = dataa.iGoods + A123[locas[2]] + C123[locas[0]];
						Lmenu[1] = dataa.iGoods + A123[locas[2]] + C123[locas[1]];
					}else{
						Lmenu[0] = "功能保留";
						Lmenu[1] = "功能保留";
					}
					GroupData datag = mExpandAdapter.groups.get(groupPosition);
					mUser = datag.strTextG1.substring(0, datag.strTextG1.indexOf("/"));
					mKey = datag.SEARCH;
					Lmenu[2] = "商品:" + mGoods + "_的預購留貨清單";
					Lmenu[3] = "商品:" + mGoods + "_追蹤";
				}
			}
			Utilis.runVibrate(QPosff.this);	
			// The callback uses the groupPosition and childPosition of the press and assumes the
			// list has not been reloaded between opening the menu and choosing.
			DialogUtilis.showDialog(QPosff.this,"請選擇以下功能", -1, Lmenu, new IDialog() {  
					public void onDialogFinish(int pos, String choice) {
						switch(pos){
						// Item 0 settles a bill only for a bill row, that is a group of the
						// per-bill view or a child of the per-day view.
						case 0:								
							// 結帳 结桉 
							if ((abMode == 0 && isGroup == 1) || (abMode == 1 && isGroup == 0)){
								int canDo = 0;

								// Gate on isPass, the registration result read in onCreate. Values
								// below 6, except 3 and 4, allow the action; any other value shows
								// a cancelable spinner with a contact message.
								if (isPass < 6 && isPass != 3 && isPass != 4){
									
									SQLiteDatabase db = Utilis.getDB(QPosff.this);
									// canDo: mode 3 goes straight to 2. Mode 1 gives 2 when
									// ISCONFIRM is "O" and 1 otherwise, and stays 0 (nothing
									// happens) when no qhead row exists. Modes 0 and 2 give 1. A
									// value of 1 opens QPosSave; 2 only marks the header.
									if (mGroupMode != 3){
										if (mGroupMode == 1){
											Cursor cs = db.rawQuery("select ISCONFIRM from qhead where FORMNO=?", new String[]{String.valueOf(mKey)});
											if (cs.getCount() > 0){
												cs.moveToFirst();
												if (cs.getString(0).equalsIgnoreCase("O")){
													canDo = 2;
												}else{
													canDo = 1;
												}
											}
											cs.close();
										}else{
											canDo = 1;
										}
	
										if (canDo == 1){
											Intent intent = new Intent();
											if (mGroupMode == 0){
												intent.putExtra("pos_mode", 2);
											}else{
												intent.putExtra("pos_mode", 1);
											}
											intent.putExtra("pos_npart", nPart);
											intent.putExtra("pos_formno", mKey);
											intent.putExtra("pos_qkind", nKind);
											intent.putExtra("pos_where", 0); 
											intent.putExtra("pos_group", mGroupMode);
											intent.setClass(QPosff.this, QPosSave.class);
	
											// Request 5555 makes onActivityResult reload the list.
											startActivityForResult(intent,5555);
										}	
									}else{
										canDo = 2;	
									}
	
									// Marks the bill with TR "Y1" for this form number and kind,
									// then pushes the change through DBCloud when cloud mode is on
									// and a connection exists.
									if (canDo == 2){
										String[] args = {mKey,mKind};
										ContentValues value = new ContentValues();
										value.put("TR", "Y1");
										db.update("qhead", value, "FORMNO=? and QKIND=?", args);
										Toast.makeText(QPosff.this, mKey + " 留貨預購已儲存完畢!!", 0).show();
					
										if (of_line != 0 && Utilis.haveInternet(QPosff.this)){
											DBCloud.aa1_aa0_update_HI(QPosff.this);
										}
									}									
									db.close();
								}else{
									ProgressDialog mProgress = null;
									mProgress = new ProgressDialog(QPosff.this);
									mProgress.setCancelable(true);
									mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Example:0900000000客服");
									mProgress.show();
								}								
							}else

							if (abMode == 1 && isGroup == 1){
								// For a day group, item 0 prints the day's bills and item 1 prints
								// them with their goods lines.
								rep_today(groupPosition,0);//當日清單
							}else
							if (abMode == 0 && isGroup == 0 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								// For a goods line in modes 1 to 3 of kinds 30 and 31, this moves
								// the line to state locas[0].
								changeItems(1,0);
							}else{ 
								 Toast.makeText(QPosff.this, "非銷貨單!! " + "不可執行喔!! ", 1).show();
							}
							break;
						case 1:
							//變更交易							
							if (abMode == 1 && isGroup == 0){
								PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
								// Deposit bills are refused: iNumber contains "+0" and has no "-"
								// after its first character. "(+0件)" is refused, while "(+0-2件)"
								// has "-" at index 3 and is allowed.
								if ((dataa.iNumber.indexOf("+0") >= 0) && (dataa.iNumber.indexOf("-") <= 0)){
									Toast.makeText(QPosff.this, "入金單 不能變更交易!! 只能重返結帳 或 整張單刪除 ", 0).show();
								}else{
									// With PSWD 0 the edit starts directly; otherwise askPSWD
									// checks the password first and then calls modifyF.
									if (PSWD == 0){
										modifyF(0);
									}else{
									 // 要求密碼
										askPSWD(0);
									}									
								}								

							}else
							if (abMode == 0 && isGroup == 1 && mGroupMode == 0){
								if (PSWD == 0){
									modifyF(0);
								}else{
								 // 要求密碼
									askPSWD(0);
								}
							}else
							if (abMode == 0 && isGroup == 0 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								changeItems(1,1);
							}else
							if (abMode == 1 && isGroup == 1){
								rep_today(groupPosition,1);//當日清單
							}else
							if (mGroupMode == 2){
								
								// Remaining mode-2 rows open the bill in APos with pos_mode 1;
								// request 3333 reloads the list afterwards.
								Intent intent = new Intent();
								intent.putExtra("pos_mode",1);

								intent.putExtra("pos_formno", mKey);
								intent.putExtra("pos_qkind", nKind);
								intent.putExtra("pos_dept", mDept);		
								intent.putExtra("pos_where", 0);
		
								intent.putExtra("pos_group", mGroupMode);
								intent.setClass(QPosff.this, APos.class);
								startActivityForResult(intent,3333);
							}


							break;
						case 2:
							//整張單刪除		
							if ((abMode == 0 && isGroup == 1) || (abMode == 1 && isGroup == 0)){
								if (PSWD == 0){
									modifyF(1);
								}else{
								 // 要求密碼
									askPSWD(1);
								}	
							}else
							if (abMode == 0 && isGroup == 0){
								
								Intent intent = new Intent();
								intent.putExtra("GalleryUser", "");															
								intent.putExtra("GalleryGoods", mGoods);
								String Dept = mDept;
						  		if (mDept.equalsIgnoreCase("SOS")){
						  			Dept = deptStr[0];
						  		}
								intent.putExtra("GalleryDept", Dept);
								
								// sqlEscapeString wraps the goods number in quotes and doubles any
								// quote inside, so A'1 becomes 'A''1'.
								intent.putExtra("GalleryASK"," and GOODSNO=" + DatabaseUtils.sqlEscapeString(mGoods) + " ");
								
								intent.putExtra("FormNo","");
		
								intent.putExtra("GalleryQKIND",mKind);
								intent.putExtra("GalleryMode", 1);
		
								intent.setClass(QPosff.this, GalleryViewO.class);		
								startActivityForResult(intent,5566);
							}else							
							if (abMode == 1 && isGroup == 1){
								// Day-group items 2 and 3 open MkqrSt for that single day with
								// MODE 1 and MODE 2, passing the date as SERCH, STARTDAY and
								// ENDDAY.
								GroupData datag = mExpandAdapter.groups.get(groupPosition);	
								String Dept = mDept;
						  		if (mDept.equalsIgnoreCase("SOS")){
						  			Dept = deptStr[0];
						  		}

								Intent intent = new Intent();
								intent.putExtra("SERCH",datag.strTextG1);
								intent.putExtra("QKIND", mKind);
								
								intent.putExtra("MODE",1);
								
								intent.putExtra("DEPTNO",Dept);
								intent.putExtra("BUFSTR","");
								intent.putExtra("BUFTITLE","1;2;3");
								
								intent.putExtra("STARTDAY",datag.strTextG1);
								intent.putExtra("ENDDAY",datag.strTextG1);
								
								intent.setClass(QPosff.this, MkqrSt.class);
								startActivity(intent);								
							}

							break;	
						case 3:
							if (abMode == 0 && isGroup == 1 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								changeItems(0, 0);
							}else
							if (abMode == 0 && isGroup == 0){
								Intent intent = new Intent();
								intent.putExtra("QHis_kind", nKind);
								// QHis_mode is 6 in mode 3, 5 in mode 1, and 1 otherwise.
								if (mGroupMode == 3){
									intent.putExtra("QHis_mode", 6);
								}else
								if (mGroupMode == 1){
									intent.putExtra("QHis_mode", 5);
								}
								else {
									intent.putExtra("QHis_mode", 1);									
								}									
								intent.putExtra("QHis_User", "");
								intent.putExtra("QHis_Goods", mGoods);
								
								intent.setClass(QPosff.this, QHis.class);
								startActivity(intent);								

							}
							else							
							if (abMode == 1 && isGroup == 1){
								GroupData datag = mExpandAdapter.groups.get(groupPosition);	
								String Dept = mDept;
						  		if (mDept.equalsIgnoreCase("SOS")){
						  			Dept = deptStr[0];
						  		}

								Intent intent = new Intent();
								intent.putExtra("SERCH",datag.strTextG1);
								intent.putExtra("QKIND", mKind);
								
								intent.putExtra("MODE",2);
								
								intent.putExtra("DEPTNO",Dept);
								intent.putExtra("BUFSTR","");
								intent.putExtra("BUFTITLE","1;2;3");
								
								intent.putExtra("STARTDAY",datag.strTextG1);
								intent.putExtra("ENDDAY",datag.strTextG1);
								
								intent.setClass(QPosff.this, MkqrSt.class);
								startActivity(intent);								
							}else
							if ((abMode == 1 && isGroup == 0) || (abMode == 0 && isGroup == 1)){
								// For bill rows, this opens the transaction detail of mKey in
								// MakeTransDetail.
								Intent intent = new Intent();
								intent.setClass(QPosff.this, MakeTransDetail.class);
								intent.putExtra("make_batch", mKey);
								intent.putExtra("make_mode", 1);
								intent.putExtra("make_kind", nKind);								
								intent.putExtra("make_user","");
								intent.putExtra("make_01",0);
								startActivity(intent);
							}
							break;	
						case 4:
							//整張商品預購留貨 整張單商品轉預購
							if (abMode == 0 && isGroup == 1 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								changeItems(0, 1);
							}else
							if ((abMode == 1 && isGroup == 0) || (abMode == 0 && isGroup == 1)){
	
								Intent intent = new Intent();
								intent.putExtra("pos_npart", nPart);
								intent.putExtra("pos_mode",2);
	
								intent.putExtra("pos_formno", mKey);
								intent.putExtra("pos_qkind", nKind);
								
								// pos_where 5 with pos_mode 2 opens QPosSave for mKey. It is
								// started without a result, so no reload follows.
								intent.putExtra("pos_where", 5);
								intent.putExtra("pos_group", mGroupMode);
	
								intent.setClass(QPosff.this, QPosSave.class);		
	
								startActivity(intent);
							}
                             
							break;
						case 5:
							// Item 5 for kinds 30 and 31 in modes 1 to 3 lists the member's
							// pending goods in GalleryViewO mode 0, filtered by USER.
							if (abMode == 0 && isGroup == 1 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								Intent intent = new Intent();
								intent.putExtra("GalleryUser", mUser);															
								intent.putExtra("GalleryGoods", "");
								String Dept = mDept;
						  		if (mDept.equalsIgnoreCase("SOS")){
						  			Dept = deptStr[0];
						  		}
								intent.putExtra("GalleryDept", Dept);								
								intent.putExtra("GalleryASK"," and USER=" + DatabaseUtils.sqlEscapeString(mUser) + " ");
								
								intent.putExtra("FormNo","");
		
								intent.putExtra("GalleryQKIND",mKind);
								intent.putExtra("GalleryMode", 0);
		
								intent.setClass(QPosff.this, GalleryViewO.class);		
								startActivityForResult(intent,5566);

							}else
							if ((nKind == 10  && abMode == 1 && isGroup == 0)||
							((abMode == 0 && isGroup == 1)&& (mGroupMode == 0))){
								// The outer test also admits mode-0 groups of any kind, but only
								// kind 10 shows the import dialog.
								if (nKind == 10){
									PosUtilis.showImportDialog(QPosff.this, mKey, nPart,1);
								}								
							}							
							break;
						case 6:
							// Item 6 opens GalleryViewO mode 2 for the member, with a form number
							// obtained from PosUtilis.getFno.
							if (abMode == 0 && isGroup == 1 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								Toast.makeText(QPosff.this, "留貨轉銷貨 USER= " + mUser + "  QKIND=" + nKind, 0).show();
								
								Intent intent = new Intent();
								intent.putExtra("GalleryUser", mUser);
								intent.putExtra("GalleryGoods", "");
								String Dept = mDept;
						  		if (mDept.equalsIgnoreCase("SOS")){
						  			Dept = deptStr[0];
						  		}
								intent.putExtra("GalleryDept", Dept);									
								intent.putExtra("GalleryASK"," and USER=" + DatabaseUtils.sqlEscapeString(mUser) + " ");									
								intent.putExtra("FormNo",PosUtilis.getFno(QPosff.this, mUser, nKind + "", 0));		
								intent.putExtra("GalleryQKIND",mKind);
								intent.putExtra("GalleryMode", 2);
		
								intent.setClass(QPosff.this, GalleryViewO.class);		
								startActivityForResult(intent,5566);
							}else
							if ((nKind == 10 || nKind == 20 || nKind == 21) && abMode == 0 && isGroup == 1){
								// The count check matters, because an empty "IN ()" list would not
								// be valid SQL.
								int count = mExpandAdapter.getChildrenCount(groupPosition);	
								
								if (count > 0){
									// builds " and GOODSNO IN ('a','b',...)" from the group's children
									String ASK = " and GOODSNO IN (";
									for (int x = 0;x<count;x++){
										PxData data = mExpandAdapter.getData(groupPosition, x);
										ASK = ASK + DatabaseUtils.sqlEscapeString(data.iGoods);
										
										if (x<count-1){
											ASK = ASK + ",";
										}
									}
									ASK = ASK + ")";								
									
									Intent intent = new Intent();
									intent.putExtra("GalleryUser", "");															
	                                intent.putExtra("GalleryGoods", "");

									String Dept = mDept;
							  		if (mDept.equalsIgnoreCase("SOS")){
							  			Dept = deptStr[0];
							  		}
									intent.putExtra("GalleryDept", Dept);

									intent.putExtra("GalleryASK",ASK);
									
									intent.putExtra("FormNo","");
			
									intent.putExtra("GalleryQKIND",mKind);
									intent.putExtra("GalleryMode", 3);
									
									intent.setClass(QPosff.this, GalleryViewO.class);			
									startActivity(intent);									
								}
							}
							break;		
						case 7:
							// For a kind-10 group, this opens GalleryViewVP with "mKey;0;0".
							if (nKind == 10  && abMode == 0 && isGroup == 1){
								mExpandAdapter.getData(groupPosition, 0);
								Bundle bundle=new Bundle();
								Intent intent = new Intent();
								bundle = new Bundle();
								bundle.putString("GalleryChild", mKey + ";" + 0 +";0");
								intent.setClass(QPosff.this, GalleryViewVP.class);

								intent.putExtras(bundle);	
								startActivity(intent);


									
							}else
							if ((nKind == 20 || nKind == 21)  && abMode == 0 && isGroup == 1){
								// CSV export for kinds 20 and 21 writes one tab-separated line per
								// qitems row of the bill under a ten-title header. Each line holds
								// columns 0 to 7, an empty field and DEPTNO, and ends with a tab.
								// The file name FORMDATE_FORMNO_DEPTNO_USER.csv comes from the
								// last row read.
								SQLiteDatabase db = Utilis.getDB(QPosff.this);
								Cursor cs = db.rawQuery("select GOODSNO,GOODSNOS,GOODSNAME,UNIT20,UNITPRICE," +
										"GOODSNAME, UNIT1,SIZE,DEPTNO,USER,FORMDATE,FORMNO from qitems where FORMNO=?", new String[]{String.valueOf(mKey)});
								if (cs.getCount() > 0){
									StringBuffer Bufstr = new StringBuffer();
									String FromW = "";
									char Ttab =0X09;

									Bufstr.append("商品編號"+Ttab+"品項條碼"+Ttab+"品名規格"+Ttab+"進貨數量"+Ttab+"進貨單價"+Ttab+"品名格"+Ttab+"顏色"+Ttab+"尺寸"+Ttab+"倉儲"+Ttab+"廠商"+"\r\n");
									// A new cursor starts before the first row, so moveToNext in
									// the loop condition visits every row.
									while(cs.moveToNext()){
										FromW = myCSVPath + "/" + cs.getString(10) + "_" + cs.getString(11) + "_" + cs.getString(8) + "_" + cs.getString(9) + ".csv" ;
										for (int x = 0;x<= 7;x++){
											Bufstr.append(cs.getString(x) + Ttab);
										}
										Bufstr.append(Ttab);
										Bufstr.append(cs.getString(8) + Ttab);
										Bufstr.append("\r\n");
									}
									outPut_bufStr(Bufstr.toString(),FromW);
								}
								cs.close();
								db.close();
							}else
							if ((abMode == 1 && isGroup == 0)|| (abMode == 0 && isGroup == 1)){
								Intent intent = new Intent();
								intent.setClass(QPosff.this, MakeTransDetail.class);
								intent.putExtra("make_batch", mKey);
								intent.putExtra("make_mode", 1);
								intent.putExtra("make_kind", nKind);								
								intent.putExtra("make_user","");
								intent.putExtra("make_01",0);
								startActivity(intent);								
							}     
							break;						
						case 8:
							// Item 8, for kinds other than 10 in modes 1 to 3, opens QPosSave with
							// pos_where 5 like item 4.
							if (nKind != 10 && abMode == 0 && isGroup == 1 && mGroupMode != 0){
									Intent intent = new Intent();
									intent.putExtra("pos_npart", nPart);
									intent.putExtra("pos_mode",2);
		
									intent.putExtra("pos_formno", mKey);
									intent.putExtra("pos_qkind", nKind);
									
									intent.putExtra("pos_where", 5);
									intent.putExtra("pos_group", mGroupMode);
		
									intent.setClass(QPosff.this, QPosSave.class);									
									startActivity(intent);
							}				
							break;															
						}
					}
				}); 
			

			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}
	private LongClick mLongClickListener = new LongClick();
 	int isPass = 0;
	// Three indexes into A123 and C123, written by LongClick and passed to PosUtilis.changeItems:
	// [2] is the current state, [0] and [1] are the targets. Allocated in onCreate.
	private int[] locas;
	private String[] locS;
	// 1 when the last long press hit a group row, 0 for a child row; the dialog callback reads it
	// after the press.
	private int isGroup;
	ExpandChildClick mChildClcik;
	// Created in onCreate on the main looper; the thread started in changeItems posts the server
	// reply to it.
	Handler mHandlerGVOB;

	// Static flag: 1 opens AIncomePc instead of AIncome in the color-and-size action.
	public static int isOnkey=0;
	// DISCOUNT of the last customer or supplier found. When a lookup finds no row, the value from
	// an earlier tap is kept and sent.
	double mDiscount=0;
    String btns=null;
    String bttns[];	    
    

	// A tap on a child row opens a nine-item menu whose labels come from INIH. The positions keep
	// fixed meanings whatever the labels say: 0 browse goods, 1 edit, 2 settle or keep, 3 gallery,
	// 4 history, 5 colors and sizes.
	class ExpandChildClick implements ExpandableListView.OnChildClickListener{

	@Override
	public boolean onChildClick(ExpandableListView parent,
			final View v,final int groupPosition,final int childPosition,
			long id) {
		    Utilis.runVibrate(QPosff.this);
		    // Labels come from M_PIC in the per-day view; otherwise from M_COMPANY in mode 2,
		    // M_CATEGORY in mode 1 and M_NUMBER for any other mode.
		    if (abMode!=1){
		    	if (mGroupMode==2) {
		    	   btns=Utilis.getIni(QPosff.this,"INIH","M_COMPANY",9);		    		
		    	}else if (mGroupMode==1){
			       btns=Utilis.getIni(QPosff.this,"INIH","M_CATEGORY",9);		    		
		    	}else if (mGroupMode==0){
			       btns=Utilis.getIni(QPosff.this,"INIH","M_NUMBER",9);		    		
		    	}else{
			       btns=Utilis.getIni(QPosff.this,"INIH","M_NUMBER",9);		    		
		    	}
		    }else{
			btns=Utilis.getIni(QPosff.this,"INIH","M_PIC",9);
		    }		    
		    bttns=btns.split("!&!");
		    // Each INIH entry must split into at least nine "!&!" parts, or this copy throws. It
		    // overwrites the shared menu_X array.
		    for (int i=0;i<9;i++){
		    	menu_X[i]=bttns[i];
		    }
		    
			DialogUtilis.showDialog(QPosff.this, "請選擇以下功能", -1, menu_X, new IDialog() {
				@Override
				public void onDialogFinish(int pos, String _ret) {
					switch (pos) {
					case 0:
						int nQhis = 0;
						// nQhis defaults to field nKind/10 of INIH/QHIS; a matching qcust or qfact
						// row below replaces it.
						nQhis = Utilis.toInt(Utilis.getIni(QPosff.this,"INIH", "QHIS",nKind/10));
						Intent intent = new Intent();
						GroupData datag = (GroupData) mExpandAdapter.groups.get(groupPosition);
						PxData data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						mKey = data.iFormdate;
						Bundle bundle=new Bundle();
						if (abMode ==1 || mGroupMode ==0){
						     Toast.makeText(QPosff.this,"此處不可以進入商品流覽!!", Toast.LENGTH_SHORT).show();	
						}else{
							StringBuffer mySqlBuf = new StringBuffer();
							String groupNo = datag.strTextG1.substring(0, datag.strTextG1.indexOf("/"));
							if (nKind !=10){
								mySqlBuf.append("select DISCOUNT,S2 from qcust where  CUSTNO=?");
							}else{
								mySqlBuf.append("select DISCOUNT,EMPID from qfact where  FACTNO=?");
							}
							mySqlBuf.append(" and TR= ?");
							SQLiteDatabase db = Utilis.getDB(QPosff.this);
							// TR is matched against the kind's first digit plus "0", so mKind "31"
							// looks for TR "30". Kind 10 reads qfact with EMPID; other kinds read
							// qcust with S2.
							Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { groupNo, mKind.substring(0, 1) + "0" });
							if (cs.getCount()>0){
								cs.moveToFirst();
								// When the second column (S2 or EMPID) is "1", nQhis becomes 0;
								// any other value gives 1.
								if (cs.getString(1).equalsIgnoreCase("1")){
									nQhis=0;
								}else{
									nQhis=1;
								}
								mDiscount = cs.getDouble(0);
							}
							cs.close();
							db.close();
					        // GalleryChild is comma-joined in this order: goods number, nQhis,
					        // discount, form number, kind, 0, deptStr[8], mDept, 0.
					        bundle.putString("GalleryChild",data.iGoods+","+nQhis
			                     	+","+mDiscount+","+mKey+","+mKind+","+0
			                     	+","+deptStr[8]+","+mDept+","+0
			                    );
					        intent.setClass(QPosff.this, GalleryViewP.class);
					        intent.putExtras(bundle);
					        QPosff.this.startActivityForResult(intent, 6666);
						}
						break;
					case 1:
					   if (isPass>=6 || isPass==3 || isPass==4 ){
						   ProgressDialog mProgress = null;
						   mProgress = new ProgressDialog(QPosff.this);
						   mProgress.setCancelable(true);
						   mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						   mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫ACME:0900000000客服");
						   mProgress.show();    			
					   }else{	
						   intent = new Intent();
					       // The per-day view and mode 0 open the bill with pos_mode 2; the other
					       // modes use 1.
					       if (abMode ==1 || mGroupMode ==0){
						     intent.putExtra("pos_mode",2);
					       }else{
						     intent.putExtra("pos_mode",1);
					 	   }   
					       data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						   intent.putExtra("pos_formno", data.iFormdate);
						   intent.putExtra("pos_qkind", nKind);
						   intent.putExtra("pos_dept", mDept);
						   intent.putExtra("pos_where",0);
						   intent.putExtra("pos_group", mGroupMode);
						   intent.setClass(QPosff.this, APos.class);
					       startActivityForResult(intent,3333);
					   }
					   break;
					case 2:
						data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						mKey = data.iFormdate;
						int can_savef=0;
						// Item 2 acts only in the per-bill view and passes the same isPass gate as
						// the long-press menu.
						if (isPass<6 && isPass!=3 && isPass!=4 ){
							   if (abMode == 0) {
							      SQLiteDatabase db = Utilis.getDB(QPosff.this);
							      // Modes 0 and 2 open QPosSave. Mode 1 reads ISCONFIRM: "O" or
							      // "R" gives 2, any other value 1, and no row gives 0. Both 1 and
							      // 2 open QPosSave, and 2 also marks the header. Mode 3 only
							      // marks it.
							      if (mGroupMode==0 || mGroupMode ==2){
								      intent = new Intent();
								      if (mGroupMode==0){
									      intent.putExtra("pos_mode",2);
								      }else{
									      intent.putExtra("pos_mode",1);	  
								      }    
								      intent.putExtra("pos_npart", nPart);
								      intent.putExtra("pos_formno", mKey);
								      intent.putExtra("pos_qkind", nKind);
								      intent.putExtra("pos_dept", mDept);
								      intent.putExtra("pos_where", 0);
								      intent.putExtra("pos_group", mGroupMode);
								      intent.setClass(QPosff.this, QPosSave.class);
								      startActivityForResult(intent, 5555);
							      }else if (mGroupMode==1){
								      Cursor cs = db.rawQuery("select  ISCONFIRM,ISCHECK from qhead where "
							                                +"FORMNO=?", new String[] { mKey });
							          if (cs.getCount()>0){
						                 cs.moveToFirst();
						                 if (cs.getString(0).equalsIgnoreCase("O") || cs.getString(0).equalsIgnoreCase("R")){
						                   can_savef=2;
						                 }else{
						                   can_savef=1;
						                 }
							          }
							          cs.close();
								      if (can_savef != 0 ){
								         intent = new Intent();
								         intent.putExtra("pos_mode",1);
								         intent.putExtra("pos_npart", nPart);
								         intent.putExtra("pos_formno", mKey);
								         intent.putExtra("pos_qkind", nKind);
								         intent.putExtra("pos_dept", mDept);
								         intent.putExtra("pos_where", 0);
								         intent.putExtra("pos_group", mGroupMode);
								         intent.setClass(QPosff.this, QPosSave.class);
								         startActivityForResult(intent, 5555);
							          }
							       }else{
							          can_savef=2;
							       }
							       if (can_savef==2){
							          String[] _whereARGS={mKey, mKind};
									  ContentValues value = new ContentValues();
									  value.put("TR","Y1");
						              db.update("qhead", value, "FORMNO=? and QKIND=?", _whereARGS);
						              Toast.makeText(QPosff.this,mKey+" 留貨預購已儲存完畢!!", Toast.LENGTH_SHORT).show();
						              if (of_line!=0 && Utilis.haveInternet(QPosff.this)) {
										// Sleeps 500 ms on the main thread before the push.
										SystemClock.sleep(500);
										DBCloud.aa1_aa0_update_HI(QPosff.this);
						              }							            
							       } 
							       db.close();	
						       }
					       }
					   break;
					case 3:
						data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						mGoods = data.iGoods;
						if (abMode ==0 ){
						   try{
								Bundle bundle2=new Bundle();
								intent = new Intent();
								bundle2=new Bundle();
								// GalleryChild is "'goods';0;1", with the goods number already
								// wrapped in single quotes.
								bundle2.putString("GalleryChild","'"+mGoods+"';0;1");
								intent.setClass(QPosff.this, GalleryViewS.class);
								intent.putExtras(bundle2);
								startActivity(intent);
							 }catch(Exception e){
								 e.printStackTrace();
							 }
						}
						break;
					case 4:
						data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						mGoods = data.iGoods;
						if (abMode ==0 ){
						   try{
								intent = new Intent();
								intent.putExtra("QHis_kind",nKind);
								if (mGroupMode==3){
									intent.putExtra("QHis_mode",6);
								}else if (mGroupMode==1){
									intent.putExtra("QHis_mode",5);
								}else{
									intent.putExtra("QHis_mode",1);
								}
								intent.putExtra("QHis_User","");
								intent.putExtra("QHis_Goods",mGoods);
								intent.setClass(QPosff.this, QHis.class);
								startActivity(intent);
							 }catch(Exception e){
								 e.printStackTrace();
							 }
						}
						break;
					case 5:
						if (abMode != 1) {
							intent = new Intent();
						    data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						    SQLiteDatabase db = Utilis.getDB(QPosff.this);
						    StringBuffer mySqlBuf = new StringBuffer();
						    // One row per COLOR and SIZE pair of this goods line in this bill,
						    // with the kind's quantity summed as SUMS.
						    mySqlBuf.append("select GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE,");
						    mySqlBuf.append("sum(UNIT"+mKind.substring(0, 1) + "0) as SUMS");
						    mySqlBuf.append(" from qitems  where GOODSNO=? and FORMNO=?");
						    mySqlBuf.append(" group by GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE");
						    Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { data.iGoods, data.iFormdate });
						    if (cs.getCount()>0){
						    	cs.moveToFirst();
						    	intent.putExtra("batch", cs.getString(cs.getColumnIndex("GOODSNO")));
						        intent.putExtra("mid", 0);
							    intent.putExtra("item_mode", 4);
							    intent.putExtra("mkind",  mKind);
							    intent.putExtra("cong",   0);
							    // The "unit" extra receives ORDDATE read as an int.
							    intent.putExtra("unit",   cs.getInt(cs.getColumnIndex("ORDDATE")));
							    intent.putExtra("size", cs.getString(cs.getColumnIndex("SIZES")));
							    intent.putExtra("color",cs.getString(cs.getColumnIndex("COLORS")));
							    intent.putExtra("colorno",cs.getString(cs.getColumnIndex("UNIT2")));
							    String mSplitColorNo=cs.getString(cs.getColumnIndex("UNIT2"));
							    String mSplitSizes=  cs.getString(cs.getColumnIndex("SIZES"));
							    // Color codes in UNIT2 are separated by the full-width comma "，",
							    // and sizes in SIZES by ",". ttot is a colors-by-sizes grid in
							    // row-major order: with colors "A，B" and sizes "S,M,L", color B in
							    // size M lands in cell 1*3+1 = 4.
							    String[] anumber = mSplitColorNo.split("，");
				    	        String[] asizes = mSplitSizes.split(",");
				    	        // quantity grid: one cell per color and size
				    	        int ttot[]=new int[asizes.length*anumber.length];
				    	        
                                // The cursor already stands on its first row. A row whose COLOR or
                                // SIZE is not listed leaves its cell at 0.
                                for(int i = 0; i < cs.getCount() ;i++){
						    	    String acol = cs.getString(cs.getColumnIndex("COLOR"));
						    	    String asiz = cs.getString(cs.getColumnIndex("SIZE"));
						    	    for (int j=0;j<anumber.length;j++){
						    	    	if (acol.equalsIgnoreCase(anumber[j])){
						    	    		for (int k=0;k<asizes.length;k++){
							    	    		if (asiz.equalsIgnoreCase(asizes[k])){
							    	    				ttot[j*asizes.length+k] = Math.round(cs.getInt(cs.getColumnIndex("SUMS")));
							    	    		}
						    	    		}
						    	    	}
                                    }
                                    cs.moveToNext();
                                }
                               // countlist uses the same two separators: sizes joined by ",",
                               // colors joined by "，". The grid [1,0,2 / 0,3,0] becomes
                               // "1,0,2，0,3,0".
                               StringBuffer mInCountList = new StringBuffer();
                               for (int i = 0; i < anumber.length; i++) {
                                    for (int j = 0; j < asizes.length;j++) {
                                         mInCountList.append(Math.round(ttot[i*asizes.length+j])+"");
                                         if (j < asizes.length - 1) {
                                             mInCountList.append(",");
                                         }
                                      }
                                      if (i < anumber.length - 1) {
                                         mInCountList.append("，");
                                      }
                               }
                               intent.putExtra("countlist", mInCountList.toString());                    
                               if (isOnkey==1){
				                  intent.setClass(QPosff.this, AIncomePc.class);
							   }else{
				                  intent.setClass(QPosff.this, AIncome.class);
							   }
				               startActivity(intent);
						    }
					        db.close();
						    cs.close();
						}
					    break;
					// Items 6, 7 and 9 only point the user to the long press on the group row;
					// item 8 has no action.
					case 6:
 						 Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!",Toast.LENGTH_SHORT).show();
						 break;
					case 7:
						 Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!",Toast.LENGTH_SHORT).show();
						 break;
					case 9:
						 Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!",Toast.LENGTH_SHORT).show();
						 break;
					}
				}
			});
			// Returning false leaves the tap unconsumed.
			return false;
				}
			}

	// Backs ItemAdapter's rows.
	private LinkedList<PxData> mList = new LinkedList<PxData>();
	
	// Serves groups and childs as two index-aligned lists: childs.get(g) holds the children of
	// groups.get(g). Every child lookup fails with an index exception when the two lists differ in
	// length.
	class ExpandItemAdapter extends BaseExpandableListAdapter
	{
		private Context context = null;
		LinkedList<GroupData> groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
		private AsyncImageFileLoader asyncImageFileLoader;
		
		public ExpandItemAdapter(Context context)
		{
			this.context = context;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}

		/**
		 * The old lists are cleared before the new ones replace them, and the new lists are kept
		 * by reference, so the loader must not reuse them afterwards.
		 */
		public void setData(LinkedList<GroupData> groupData, LinkedList< List<PxData> > pxData)
		{
			if (groups!=null)
				groups.clear();
			if (childs!=null)
				childs.clear();
			groups = groupData;
			childs = pxData;
		}
		
		public PxData getData(int groupPosition, int childPosition)
		{
			return childs.get(groupPosition).get(childPosition);
		}

		public Object getChild(int groupPosition, int childPosition)
		{
			return childs.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions and hasStableIds returns false, so row identity is not kept
		 * across reloads.
		 */
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		private class ViewHolder
		{
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;
			TextView textMoney;
			TextView textCountry;
			TextView textNumber;
			TextView textCompany;
			TextView textItime;
		}

		/**
		 * Rows are recycled through a ViewHolder kept in the view's tag; every text is set again
		 * on each call.
		 */
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent)
		{
			PxData data = childs.get(groupPosition).get(childPosition);
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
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
			try 
			{
				// An empty or null iPic shows icon_store. A failing image load is only logged, and
				// the row still shows its text.
				if (data.iPic!=null && data.iPic.length()>0)
				{	
					holder.imageItem.setImageDrawable(Utilis.getResourceImage(QPosff.this, data.iPic));
				}
				else
				{
		            holder.imageItem.setImageResource(R.drawable.icon_store);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			// mode 1 shows the form date in place of the item name
			if (abMode==1)
				holder.textName.setText(data.iFormdate);
			else
				holder.textName.setText(data.iName);
			holder.textGoodsNo.setText(data.iGoods);
			holder.textImpo.setText(data.iImpo);
			holder.textMoney.setText(data.iMoney);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textNumber.setText(data.iNumber);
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
			ImageView imageIcon;
			TextView text1, text2;
			TextView textMoney, textOriMoney;
			TextView textG1, textG2;
			TextView tTime;
		}

		/**
		 * Group rows are recycled through GroupViewHolder. All seven texts are set on every call,
		 * null included, so a recycled view never keeps an earlier group's text.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			GroupData data = groups.get(groupPosition);
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GroupViewHolder holder;
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.plist_group, null);
				holder = new GroupViewHolder();
				holder.imageIcon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
				holder.textOriMoney = (TextView) convertView.findViewById(R.id.textOriMoney);
				holder.textG1 = (TextView) convertView.findViewById(R.id.textg1);
				holder.textG2 = (TextView) convertView.findViewById(R.id.textg2);
				holder.tTime = (TextView) convertView.findViewById(R.id.text_ttime);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GroupViewHolder) convertView.getTag();
			}
			
			if (abMode==1)	holder.imageIcon.setVisibility(View.GONE);
			else
			{
				holder.imageIcon.setVisibility(View.VISIBLE);			
				try
				{
					if (data.strPic!=null && data.strPic.length()>0)
					{
						holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QPosff.this, data.strPic));
					}
					else
					{
		                holder.imageIcon.setImageResource(R.drawable.icon_store);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			holder.text1.setText(data.strText1);
			holder.text2.setText(data.strText2);
			holder.textOriMoney.setText(data.strOriMoney);
			holder.textMoney.setText(data.strMoney);
			holder.textG1.setText(data.strTextG1);
			holder.textG2.setText(data.strTextG2);
			holder.tTime.setText(data.strTime);		
			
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
	
	// Flat-list adapter over mList. getItem and getData return null and every id is 0, so only
	// getView reads the data, drawing the picture through Utilis.getScaleBitmap at 80 by 80.
	class ItemAdapter extends BaseAdapter
	{
		private LayoutInflater	mInflater;

		public ItemAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		
		public PxData getData(int Position)
		{
			return null;
		}

		private class ViewHolder
		{
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;
			TextView textMoney;
			TextView textCountry;
			TextView textNumber;
			TextView textCompany;
			TextView textItime;
		}

		public int getCount()
		{
			return mList.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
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
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("0.00");

			PxData data = (PxData) mList.get(position);
			holder.imageItem.setImageBitmap(Utilis.getScaleBitmap(data.iPic, 80, 80));
			holder.textGoodsNo.setText(data.iGoods);			
			holder.textName.setText(data.iName);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textNumber.setText(data.iNumber);
			return convertView;
		}
	}

	// When WeiLa is nonzero, the date and sort buttons keep mStartDay from going before mLimitDay
	// for kinds 30 and 31 outside modes 1 and 3.
	String mLimitDay = null;
	int WeiLa = 0;
	ListView mListView = null;
	ExpandableListView mExpandListView = null;

	// One listener for all buttons, dispatching on the view id. Most branches change mMode,
	// abMode, mGroupMode or the dates, then call getGroupData and setCondition.
	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View src) {
			int id = src.getId();
			Utilis.runVibrate(QPosff.this);
			switch (id) {
			case R.id.btn_new:
				// mGroupMode is set to 2 before APos opens, so the reload after request 3333 shows
				// the pending list. Without a valid registration the spinner message appears
				// instead.
				if (isPass < 6 && isPass != 3 && isPass != 4) {
					Utilis.runVibrate(QPosff.this);
					Intent intent = new Intent();
					mGroupMode = 2;
					intent.putExtra("pos_mode", 0);
					intent.putExtra("pos_qkind", nKind);
					intent.putExtra("pos_dept", mDept);
					intent.putExtra("pos_where", 0);
					intent.putExtra("pos_group", mGroupMode);
					intent.setClass(QPosff.this, APos.class);
					QPosff.this.startActivityForResult(intent, 3333);
					break;
				}
				ProgressDialog mProgress = null;
				mProgress = new ProgressDialog(QPosff.this);
				mProgress.setCancelable(true);
				mProgress
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgress
						.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫ACME:0900000000客服");
				mProgress.show();
				break;
			case R.id.btn_exit:
				QPosff.this.finish();
				break;
			case R.id.btn_account:
				// Kind 10 asks first: "依配貨處" reconciles as kind 11 and "依廠商" as kind 10. Other
				// kinds pass nKind directly.
				if (nKind == 10) {// 廠商對帳
					DialogUtilis.showDialog(QPosff.this, "廠商對帳方式",
							-1, new String[] { "依配貨處", "依廠商" },
							new IDialog() {
								@Override
								public void onDialogFinish(int result,
										String text) {
									switch (result) {
									case 0:
										Reconciliation(11);
										break;
									case 1:
										Reconciliation(10);
										break;
									default:
										break;
									}
								}
							});

				} else {
					Reconciliation(nKind);
				}
				break;
			// Tapping the duration label toggles between a week (mMode 102, ending seven days
			// after the start) and a single day (mMode 100). Both switch to the per-day view with
			// the confirmed filter.
			case R.id.text_duration:
				if (mMode != 102) {
					mMode = 102;
					mEndDay = DateUtil.addDate(mStartDay, 7);
					resetButton(R.id.btn_sort_pic);
					mGroupMode = 0;
					abMode = 1;
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setText("下一週");
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setText("上一週");
					setCondition();
					getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
					break;
				} else {
					mMode = 100;
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setText("下一日");
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setText("上一日");
					mEndDay = mStartDay;
					resetButton(R.id.btn_sort_pic);
					mGroupMode = 0;
					abMode = 1;
					setCondition();
					getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				}
				break;
			case R.id.btn_prev_date:
				switch (mMode) {
				case 100:
				case 101:
					// Steps back one day. With WeiLa set, a start before mLimitDay is pulled back
					// to the limit for kinds 30 and 31 outside modes 1 and 3.
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = DateUtil.addDate(mEndDay, -1);
					if ((WeiLa != 0)
							&& (DateUtil.compareTime(mStartDay, mLimitDay) < 0)) {
						if ((mGroupMode != 1)
								&& (mGroupMode != 3)
								&& ((nKind == 30) || (nKind == 31))) {
							mStartDay = mLimitDay;
							mEndDay = mStartDay;
						}
					}
					break;
				case 102:

					mStartDay = DateUtil.addDate(mStartDay, -7);
					mEndDay = DateUtil.addDate(mEndDay, -7);
					if ((WeiLa != 0)
							&& (DateUtil.compareTime(mStartDay, mLimitDay) < 0)) {
						if ((mGroupMode != 1)
								&& (mGroupMode != 3)
								&& ((nKind == 30) || (nKind == 31))) {
							mStartDay = mLimitDay;
							mEndDay = DateUtil.addDate(mStartDay, 7);
						}
					}
					break;
				case 103:

					// A month step moves the start one month back and sets the end one month after
					// the new start.
					mStartDay = DateUtil.addMonth(mStartDay, -1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					if ((WeiLa != 0)
							&& (DateUtil.compareTime(mStartDay, mLimitDay) < 0)) {
						if ((mGroupMode != 1)
								&& (mGroupMode != 3)
								&& ((nKind == 30) || (nKind == 31))) {
							mStartDay = mLimitDay;
							mEndDay = DateUtil.addDate(mStartDay, 7);
						}
					}
					break;
				default:
					break;
				}
				setCondition();
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				break;
			case R.id.btn_next_date:
				// Forward steps mirror the backward ones, without the mLimitDay check.
				if ((mMode == 100) || (mMode == 101)) {
					mStartDay = DateUtil.addDate(mStartDay, 1);
					mEndDay = DateUtil.addDate(mEndDay, 1);
				} else if (mMode == 102) {
					mStartDay = DateUtil.addDate(mStartDay, 7);
					mEndDay = DateUtil.addDate(mEndDay, 7);
				} else if (mMode == 103) {
					mStartDay = DateUtil.addMonth(mStartDay, 1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
				}
				setCondition();
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				break;
			case R.id.btn_sort_pic:
				// Per-day view with the confirmed filter. Unlike the other sort buttons, it keeps
				// mMode and the window as they are.
				abMode = 1;
				resetButton(id);
				mGroupMode = 0;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);

				if ((WeiLa != 0)
						&& (DateUtil.compareTime(mStartDay, mLimitDay) < 0)) {
					if ((mGroupMode != 1)
							&& (mGroupMode != 3)
							&& ((nKind == 30) || (nKind == 31))) {
						mStartDay = mLimitDay;
						mEndDay = DateUtil.addDate(mStartDay, 7);
					}
				}
				// Here the load runs before setCondition, so the label is written after the list.
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				setCondition();
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				break;
			case R.id.btn_sort_number:
				// The number, category and keep sorts fall back to a one-day window (mMode 100)
				// before listing bills.
				if (mMode != 100) {
					mMode = 100;
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setText("下一日");
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 0;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);

				if ((WeiLa != 0)
						&& (DateUtil.compareTime(mStartDay, mLimitDay) < 0)) {
					if ((mGroupMode != 1)
							&& (mGroupMode != 3)
							&& ((nKind == 30) || (nKind == 31))) {
						mStartDay = mLimitDay;
						mEndDay = DateUtil.addDate(mStartDay, 7);
					}
				}
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				setCondition();
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				break;
			case R.id.btn_sort_cate:
				if (mMode != 100) {
					mMode = 100;
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setText("下一日");
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 1;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				setCondition();
				break;

			case R.id.btn_sort_company:
				resetButton(id);
				abMode = 0;
				mGroupMode = 2;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				setCondition();
				break;
			case R.id.btn_fbatch:
				// the search dialog is only offered in mode 1 or in groups 1 and 3
				if ((abMode != 1)
						&& (mGroupMode != 1) && (mGroupMode != 3)) {
					if ((nPart == 0) && (nKind != 31)) {
					}
					break;
				}

				LayoutInflater factory = LayoutInflater.from(QPosff.this);
				final View v1 = factory.inflate(R.layout.fposf, null);
				final EditText edtReg = (EditText) v1.findViewById(R.id.edtsh);
				edtReg.setText("");
				new AlertDialog.Builder(QPosff.this)
						.setTitle(QPosff.this.getString(R.string.detail_msg_fpos))
						.setView(v1)
						.setNeutralButton("開始搜尋",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										SQLiteDatabase lxDB = Utilis
												.getDB(QPosff.this);
										StringBuffer bufSH = new StringBuffer();
										Cursor cs = null;
										boolean bOK = false;
										QUA = null;
										ANS = null;
										String QstartDay = "";
										String QendDay = "";
										// The entered text is tried in a fixed order, and the
										// first hit wins. A leading "+" searches amounts in ATM,
										// CARD, CASH and BSUM. Otherwise the order is USERNAME
										// contains, FORMNO starts with, USER equals, and finally
										// FORMDATE contains when a "-" sits at index 2 or later.
										// Each hit lists a window ending at the latest matching
										// FORMDATE: 60 days back for amounts, 30 for names and
										// users, 3 for form numbers, the single day for dates.
										if (edtReg.length() > 0) {
											// quotes doubled so the text stays a SQL literal
											String strKey = edtReg.getText()
													.toString().replace("'", "''");
											// The "+" test reads the raw text, while the SQL uses
											// strKey with its quotes doubled.
											if (((edtReg.getText().toString())
													.substring(0, 1))
													.equalsIgnoreCase("+")) {
												QUA = " ((ATM like '%"
														+ strKey.substring(1)
														+ "%') or (CARD like '%"
														+ strKey.substring(1)
														+ "%'";
												ANS = ") or (CASH like '%"
														+ strKey.substring(1)
														+ "%') or (BSUM like '%"
														+ strKey.substring(1)
														+ "%'))";
												// max() without GROUP BY always returns exactly one
												// row, NULL when nothing matched, so success is
												// decided by the null test on its value rather than
												// by getCount.
												bufSH.append("select distinct max(FORMDATE) from qhead");
												bufSH.append(" where " + QUA
														+ ANS + " and QKIND='"
														+ mKind + "'");
												cs = lxDB.rawQuery(
														bufSH.toString(), null);

												if (cs != null) {
													if (cs.getCount() > 0) {
														cs.moveToFirst();
														QendDay = cs
																.getString(0);
														if (QendDay != null
																&& QendDay
																		.length() > 0) {
															// Dates come back with "-" and are turned into "/"
															// before DateUtil.addDate; getGroupData turns them
															// back.
															QendDay = QendDay
																	.replace(
																			"-",
																			"/");
															QstartDay = DateUtil
																	.addDate(
																			QendDay,
																			-60);
															bOK = true;
														}
													}
												} else {
													QUA = null;
													ANS = null;
												}
											} else {
												bufSH.delete(0, bufSH.toString()
														.length());
												bufSH.append("select distinct max(FORMDATE) from qhead");
												bufSH.append(" where USERNAME like '%"
														+ strKey
														+ "%' "
														+ " and QKIND='"
														+ mKind + "'");
												cs = lxDB.rawQuery(
														bufSH.toString(), null);
												if (cs != null) {
													if (cs.getCount() > 0) {
														cs.moveToFirst();
														QendDay = cs
																.getString(0);
														if (QendDay != null
																&& QendDay
																		.length() > 0) {
															QendDay = QendDay
																	.replace(
																			"-",
																			"/");
															QstartDay = DateUtil
																	.addDate(
																			QendDay,
																			-30);
															QUA = " USERNAME LIKE ";
															ANS = "'%"
																	+ strKey
																	+ "%' ";
															bOK = true;
														}
													}
												}
												if (!bOK) {
													bufSH.delete(0, bufSH
															.toString()
															.length());
													// The previous cursor is closed before the next
													// query replaces it.
													cs.close();
													bufSH.append("select distinct max(FORMDATE) from qhead");
													bufSH.append(" where FORMNO LIKE '"
															+ strKey
															+ "%' and QKIND='"
															+ mKind + "'");
													cs = lxDB.rawQuery(
															bufSH.toString(),
															null);
													if (cs != null) {
														if (cs.getCount() > 0) {
															cs.moveToFirst();
															QendDay = cs
																	.getString(0);
															if (QendDay != null
																	&& QendDay
																			.length() > 0) {
																QendDay = QendDay
																		.replace(
																				"-",
																				"/");
																QstartDay = DateUtil
																		.addDate(
																				QendDay,
																				-3);
																QUA = " FORMNO LIKE ";
																ANS = "'"
																		+ strKey
																		+ "%' ";
																bOK = true;
															}
														}
													}

												}
												if (!bOK) {
													bufSH.delete(0, bufSH
															.toString()
															.length());
													cs.close();
													bufSH.append("select distinct max(FORMDATE) from qhead");
													bufSH.append(" where USER ='"
															+ strKey
															+ "' and QKIND='"
															+ mKind + "'");
													cs = lxDB.rawQuery(
															bufSH.toString(),
															null);
													if (cs != null) {
														if (cs.getCount() > 0) {
															cs.moveToFirst();
															QUA = " USER=";
															ANS = "'"
																	+ strKey
																	+ "' ";

															QendDay = cs
																	.getString(0);
															if (QendDay != null
																	&& QendDay
																			.length() > 0) {
																QendDay = QendDay
																		.replace(
																				"-",
																				"/");
																QstartDay = DateUtil
																		.addDate(
																				QendDay,
																				-30);
																bOK = true;
															}

														}
													}

												}

												if (!bOK) {
													String strData = edtReg
															.getText()
															.toString();
													// A "-" at index 2 or later marks the text as a date
													// fragment.
													if (strData.indexOf("-") >= 2) {
														bufSH.delete(0, bufSH
																.toString()
																.length());
														cs.close();
														bufSH.append("select distinct max(FORMDATE) from qhead");
														bufSH.append(" where FORMDATE LIKE '%"
																+ strKey
																+ "%' and QKIND='"
																+ mKind + "'");
														cs = lxDB.rawQuery(
																bufSH.toString(),
																null);
														if (cs != null) {
															if (cs.getCount() > 0) {
																cs.moveToFirst();
																QUA = " FORMDATE LIKE ";
																ANS = "'%"+ strKey + "%' ";
																QendDay = cs.getString(0);
																if (QendDay != null && QendDay.length() > 0) {
																	QendDay = QendDay.replace("-", "/");
																	QstartDay = QendDay;
																	// Only the date search also moves mStartDay and
																	// mEndDay; after the other searches, setCondition
																	// keeps showing the old window.
																	mEndDay =QendDay;
																	mStartDay =mEndDay;
																	bOK = true;
																}

															}
														}
													}
												}
											}
											lxDB.close();
											cs.close();
										}

										// A hit loads the found window with QUA and ANS as the
										// condition. No hit, or an empty box, resets the window to
										// today and loads without a condition.
										if (bOK && QUA.length() > 0) {
											setCondition();
											getGroupData(QPosff.this,
													QstartDay, QendDay, QUA,
													ANS);
										} else {
											QUA = null;
											ANS = null;
											mEndDay = DateUtil.getCurrentDate();
											mStartDay = mEndDay;
											setCondition();
											getGroupData(QPosff.this,
													mStartDay, mEndDay, null,
													null);
										}
									}
								})
						// ----設定離開按鈕----
						.setNegativeButton("離開",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Leaving the dialog also drops the search and returns to
										// today.
										QUA = null;
										ANS = null;
										mEndDay = DateUtil.getCurrentDate();
										mStartDay = mEndDay;
										setCondition();
										getGroupData(QPosff.this, mStartDay,
												mEndDay, null, null);
									}
								}).show();

				break;
			case R.id.btn_state:
				Intent intent = new Intent();
				intent.setClass(QPosff.this, QRep_01.class);
				QPosff.this.startActivity(intent);
				break;
			case R.id.btn_sort_keepa:
				if (mMode != 100) {
					mMode = 100;
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setText("下一日");
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 3;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				setCondition();
				break;

			case R.id.btn_qmacc:
				intent = new Intent();
				intent.setClass(QPosff.this, QMacc.class);
				// Opens QMacc with search_mode 101 and search_group 1, without waiting for a
				// result.
				intent.putExtra("search_mode", 101);
				intent.putExtra("search_group", 1);
				QPosff.this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	private String whoDel ="";

	// Paints all five sort buttons green and the given one yellow; m is expected to be one of
	// those five ids.
	private void resetButton(int m){
		((Button)findViewById(R.id.btn_sort_pic)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_sort_cate)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_sort_number)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_sort_company)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_sort_keepa)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(m)).setBackgroundResource(R.drawable.keypad_yellow);
	}

	// Asks for the password and a clerk number before modifyF runs while PSWD is set; order 0
	// edits and any other value deletes. Nothing appears, and nothing happens, when the stored
	// password_preference text is shorter than two characters.
	private void askPSWD(final int order){
		String pass = Utilis.getStringSet(QPosff.this, "password_preference", "");
		if(pass.length() >= 2){
			LayoutInflater factory = LayoutInflater.from(QPosff.this);  
			final View v1 = factory.inflate(R.layout.exinput, null);  
			TextView  txtReg = (TextView)v1.findViewById(R.id.TextView01);
			final EditText edtReg = (EditText)v1.findViewById(R.id.edtReg);
			TextView  txtWho = (TextView)v1.findViewById(R.id.TextView02);
			final EditText edtWho = (EditText)v1.findViewById(R.id.edPswd);
			
			edtReg.setText("");
			edtWho.setText("");  
			txtReg.setText("密碼:");
			txtWho.setText("櫃員編號:");
			if(order==0){
				new AlertDialog.Builder(QPosff.this)
				.setTitle("修改單據")
				.setMessage("請輸入密碼及櫃員編號")
				.setView(v1)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String pass = Utilis.getStringSet(QPosff.this, "password_preference", "");
						// Only the first two characters of the stored password are compared,
						// ignoring case, and the clerk number must not be empty. A wrong entry
						// just closes the dialog.
						pass = pass.substring(0, 2);
						if((edtReg.getText().toString().equalsIgnoreCase(pass)) && (edtWho.getText().toString().length()>0)){
							// modifyF writes whoDel into PS2.
							whoDel = edtWho.getText().toString();
							modifyF(order);
						}
					}
				}).setCancelable(false).show();
			}else{
				new AlertDialog.Builder(QPosff.this)
				.setTitle("刪除單據")
				.setMessage("請輸入密碼及櫃員編號")
				.setView(v1)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String pass = Utilis.getStringSet(QPosff.this, "password_preference", "");
						pass = pass.substring(0, 2);
						if((edtReg.getText().toString().equalsIgnoreCase(pass)) && (edtWho.getText().toString().length()>0)){
							whoDel = edtWho.getText().toString();
							modifyF(1);
						}
					}
				}).setCancelable(false).show();
			}
		}
	}

	public void outPut_bufStr(String Bufstr, String myFilePath) {
		if (Bufstr.length() > 0) {
			Intent send = new Intent();
			try {
                Writer out = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(myFilePath), "UTF-8"));
				try {
					out.write(Bufstr);
				} finally {
					// Closing in finally releases the file even when write throws.
					out.close();
				}
			} catch (Exception ex) {
				return;
			}

			send.setAction(Intent.ACTION_SEND);
			send.setType("text/plain");
			Uri U = Uri.parse("file://" + myFilePath);
            String packageName ="https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID_PLACEHOLDER&key=PRINTER_KEY_PLACEHOLDER";
			// The same fixed string serves as the chooser title and as an extra stored under the
			// ACTION_SENDTO key.
			send.putExtra(Intent.ACTION_SENDTO,packageName);
			send.putExtra(Intent.EXTRA_STREAM, U);
			startActivity(Intent.createChooser(send, packageName));
		}
	}

	// Opens QRep_02 for the given trade kind and department, with "SOS" mapped to deptStr[0];
	// request 6602 reloads the list on return.
	private void Reconciliation(int TrKind){
		int rep = 6602;
		Intent intent = new Intent();
        String Dept = mDept;
        if(mDept.equalsIgnoreCase("SOS")) Dept = deptStr[0];	
		intent.putExtra("QRep_Dept", Dept);
		intent.putExtra("QRep_02", TrKind);
		intent.putExtra("QRep_who", "QPosff");
		intent.putExtra("QRep_user", "");				
		intent.setClass(QPosff.this, QRep_02.class);
		startActivityForResult(intent, rep);    		
	}

/**
 * Activity that builds a daily settlement label and sends it over TCP to a label printer.
 */
	// Prints the settlement for one group, whose strTextG1 is used as the date. When mode is 1,
	// each form is followed by its item lines. Nothing is printed if printing is disabled or the
	// group has no children.
	private void rep_today(int groupPosition, int mode) {
		// In the per-day view datag.strTextG1 is the day's date, and it is bound into every
		// day-based query below.
		GroupData datag = mExpandAdapter.groups.get(groupPosition);
		SQLiteDatabase db = Utilis.getDB(this);

		// ---------------------------------------------------------------------------------------
		// 找出今天的交易記錄
		// ---------------------------------------------------------------------------------------
		String SQL = "select sum(BSUM),sum(ATOT),sum(CASH),sum(CARD),sum(ORDCASH),sum(ORDCARD),sum(DISMONEY),sum(ATM) from qhead where (FORMDATE=? or FINEDATE=? or ORDDATE=?) and TRADETYPE='5' and QKIND=? ";
		// trade5 totals the confirmed, unchecked trade-type 5 bills that touch the day through
		// FORMDATE, FINEDATE or ORDDATE. The same date is bound three times, followed by kind and
		// department.
		SQL += " and ISCONFIRM='Y' and ISCHECK='N'";
		String tradeDept;
		if (!mDept.equalsIgnoreCase("SOS")) {
			tradeDept = mDept;
		} else {
			tradeDept = deptStr[0];
		}
		SQL += " and DEPTNO=?";
		Cursor trade5 = db.rawQuery(SQL, new String[] { String.valueOf(datag.strTextG1), String.valueOf(datag.strTextG1), String.valueOf(datag.strTextG1), String.valueOf(mKind), tradeDept });
		// Field 9 of USER/COMPANY: [0] is the company name on the label, "0" in [7] disables
		// printing altogether, and a value below 3 in [8] selects the narrow layout.
		String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split("!&!");
		int Loca = 0;

		if (!compStr[7].equalsIgnoreCase("0")) {
			int count = mExpandAdapter.getChildrenCount(groupPosition);
			if (count > 0) {
				String MM;
				int cashM;
				String sepa = "\r\n";
				StringBuffer sPrintB = new StringBuffer();

				// =================================================================================
				// print receipt flows setting
				// =================================================================================
				sPrintB.append("^QXXXX,0,0" + sepa);
				// label width depends on the configured printer type
				if (Utilis.toInt(compStr[8]) < 3) {
					sPrintB.append("^W56" + sepa);
				} else {
					sPrintB.append("^W80" + sepa);
				}
				sPrintB.append("^H8" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0" + sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11" + sepa + "~R20" + sepa + "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);

				// =================================================================================
				// header: company name, date and kind
				// =================================================================================
				Loca = Loca + 30;
				Loca = Loca + 2;
				sPrintB.append("AZ,8," + Loca + ",2,2,0,0," + compStr[0] + sepa);
				Loca = Loca + 50;
				sPrintB.append("AZ,8," + Loca + ",1,2,0,0," + datag.strTextG1 + " " + pKind[(nKind / 10) - 1] + "日結單" + sepa);
				// =================================================================================
				// get the total not yet settled
				// =================================================================================
				SQL = "select sum(BSUM)-(sum(CASH)+sum(CARD)+sum(ORDCASH)+sum(ORDCARD)+sum(ATM)) from qhead where QKIND=? ";
				// The outstanding total uses the same ORS rule as the per-day summary but covers
				// every date of the kind and department.
				int ORS = Utilis.toInt(DeptSend[5]);
				if (ORS != 2) {
					SQL += " and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))";
				} else {
					SQL += " and ISCONFIRM='Y' and ISCHECK='N'";
				}
				String allDept;
				if (!mDept.equalsIgnoreCase("SOS")) {
					allDept = mDept;
				} else {
					allDept = deptStr[0];
				}
				SQL += " and DEPTNO=?";
				// An aggregate without GROUP BY always returns one row, so moveToFirst succeeds;
				// the sum is printed as an int.
				Cursor allcs = db.rawQuery(SQL, new String[] { String.valueOf(mKind), allDept });
				allcs.moveToFirst();
				Loca = Loca + 21;
				sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
				Loca = Loca + 35;
				sPrintB.append("AZ,50," + Loca + ",1,1,0,0,合計未結算金額:" + allcs.getInt(0) + sepa);

				if (Utilis.toInt(compStr[8]) < 3) {
					Loca = Loca + 2;
					sPrintB.append("AZ,10," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
					Loca = Loca + 50;
					for (int i = 0; i < count; i++) {
						PxData data = mExpandAdapter.getData(groupPosition, i);
						sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iGoods + sepa);
						sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iImpo + sepa);
						Loca = Loca + 30;
						// In the per-day view iName is the bill's CREATEDATETIME. Its first six
						// characters are dropped, so it must be at least six characters long.
						sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iFormdate + "(" + data.iName.substring(6) + ")" + sepa);
						sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iMoney + sepa);
						Loca = Loca + 30;
						sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iCountry + data.iFormdate + sepa);
						sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iCompany + sepa);
						Loca = Loca + 5;
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + "--------------------------------------" + sepa);
						Loca = Loca + 30;
						if (mode == 1) {
							// Column index (QKIND/10)+3 picks the quantity column of the row's own
							// kind: QKIND 31 gives 3+3 = 6, which is UNIT30, and QKIND 10 gives 4,
							// which is UNIT10.
							Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40,UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[] { String.valueOf(data.iFormdate) });
							// getColumnCount counts the twelve selected columns, not rows, so the
							// separator and gap below are added even when the bill has no lines.
							if ((ask.getColumnCount()) > 0) {
								Loca = Loca + 5;
								while (ask.moveToNext()) {
									sPrintB.append("AZ,13," + Loca + ",1,1,0,0," + ask.getString(0) + "(" + ask.getString(2) + ")" + ask.getString(1) + sepa);
									Loca = Loca + 30;
									sPrintB.append("AZ,23," + Loca + ",1,1,0,0," + ask.getString((ask.getInt(3) / 10) + 3) + "件 X " + ask.getString(8) + " X " + ask.getString(9) + " % = " + ask.getString(10) + " (" + ask.getString(11) + ")" + sepa);
									// The gap after the last line is left out, because the closing
									// separator adds its own.
									if (!ask.isLast()) {
										Loca = Loca + 30;
									}
								}
								Loca = Loca + 5;
								sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + "-------------------------------------------------" + sepa);
								Loca = Loca + 35;
							}
							ask.close();
						}
					}
					sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strTextG2 + sepa);
					Loca = Loca + 50;
					sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strText2 + sepa);
					Loca = Loca + 50;
					sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strOriMoney + sepa);
					Loca = Loca + 50;
					sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + datag.strMoney + sepa);
					Loca = Loca + 35;
					sPrintB.append("AZ,8," + Loca + ",1,2,0,0," + "--------------------------------------" + sepa);
					Loca = Loca + 35;
					// trade5 is an aggregate and so has exactly one row; its sums print as
					// doubles.
					if ((trade5.getCount()) > 0) {
						trade5.moveToFirst();
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0,零售應收:" + trade5.getDouble(0) + sepa);
						sPrintB.append("AZ,270," + Loca + ",1,2,0,0,件數:" + trade5.getDouble(1) + sepa);
						Loca = Loca + 50;
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0,零售現金:" + trade5.getDouble(2) + sepa);
						sPrintB.append("AZ,270," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(3) + sepa);
						Loca = Loca + 50;
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0,零售訂金:" + trade5.getDouble(4) + sepa);
						sPrintB.append("AZ,270," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(5) + sepa);
						Loca = Loca + 50;
					}
				} else {
					Loca = Loca + 2;
					sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
					Loca = Loca + 50;
					for (int i = 0; i < count; i++) {
						PxData data = mExpandAdapter.getData(groupPosition, i);
						sPrintB.append("AZ,15," + Loca + ",1,1,0,0,單號:" + data.iFormdate + sepa);
						sPrintB.append("AZ,320," + Loca + ",1,1,0,0,(" + data.iName + ")" + sepa);
						Loca = Loca + 30;
						sPrintB.append("AZ,15," + Loca + ",1,1,0,0," + data.iGoods + sepa);
						sPrintB.append("AZ,320," + Loca + ",1,1,0,0," + data.iCountry + data.iNumber + sepa);
						Loca = Loca + 30;
						sPrintB.append("AZ,15," + Loca + ",1,1,0,0," + data.iImpo + sepa);
						sPrintB.append("AZ,225," + Loca + ",1,1,0,0," + data.iMoney + sepa);
						sPrintB.append("AZ,425," + Loca + ",1,1,0,0," + data.iCompany + sepa);
						Loca = Loca + 5;
						sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + "-------------------------------------------------" + sepa);
						Loca = Loca + 40;
						if (mode == 1) {
							Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40,UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[] { String.valueOf(data.iFormdate) });
							if ((ask.getColumnCount()) > 0) {
								while (ask.moveToNext()) {
									sPrintB.append("AZ,18," + Loca + ",1,1,0,0," + ask.getString(0) + "(" + ask.getString(2) + ")" + ask.getString(1) + sepa);
									Loca = Loca + 30;
									sPrintB.append("AZ,28," + Loca + ",1,1,0,0," + ask.getString((ask.getInt(3) / 10) + 3) + "件 X " + ask.getString(8) + " X " + ask.getString(9) + " % = " + ask.getString(10) + " (" + ask.getString(11) + ")" + sepa);
									if (!ask.isLast()) {
										Loca = Loca + 30;
									}
								}
								Loca = Loca + 5;
								sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + "-------------------------------------------------" + sepa);
								Loca = Loca + 35;
							}
							ask.close();
						}
					}
					sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + datag.strTextG2 + sepa);
					Loca = Loca + 50;
					sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + datag.strText2 + sepa);
					Loca = Loca + 50;
					sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + datag.strOriMoney + sepa);
					sPrintB.append("AZ,350," + Loca + ",1,2,0,0," + datag.strMoney + sepa);
					Loca = Loca + 35;
					sPrintB.append("AZ,15," + Loca + ",1,2,0,0," + "-------------------------------------------------" + sepa);
					Loca = Loca + 35;
					if ((trade5.getCount()) > 0) {
						trade5.moveToFirst();
						sPrintB.append("AZ,15," + Loca + ",1,2,0,0,零售應收:" + trade5.getDouble(0) + sepa);
						sPrintB.append("AZ,350," + Loca + ",1,2,0,0,件數:" + trade5.getDouble(1) + sepa);
						Loca = Loca + 50;
						sPrintB.append("AZ,15," + Loca + ",1,2,0,0,零售現金:" + trade5.getDouble(2) + sepa);
						sPrintB.append("AZ,350," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(3) + sepa);
						Loca = Loca + 50;
						sPrintB.append("AZ,15," + Loca + ",1,2,0,0,零售訂金:" + trade5.getDouble(4) + sepa);
						sPrintB.append("AZ,350," + Loca + ",1,2,0,0,刷卡:" + trade5.getDouble(5) + sepa);
					}
				}
				allcs.close();
				trade5.close();

				// =================================================================================
				// 找出qmacc營業外收支
				// =================================================================================
				SQL = "select * from qmacc where FORMDATE=? and DEPTNO=? and QNOM<>'0000' and QNOM<>'9600' order by CTIME";
				// Non-operating entries of the day and department, excluding QNOM 0000 and 9600,
				// in CTIME order. Their net cash is the sum of MINTO minus MOUT.
				Cursor csMacc = db.rawQuery(SQL, new String[] { String.valueOf(datag.strTextG1), tradeDept });
				double maccCash = 0;
				if (csMacc.getCount() > 0) {
					Loca = Loca + 40;
					sPrintB.append("AZ,15," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
					Loca = Loca + 30;
					sPrintB.append("AZ,60," + Loca + ",1,2,0,0,營業外收支明細: " + sepa);
					Loca = Loca + 50;
					while (csMacc.moveToNext()) {
						sPrintB.append("AZ,15," + Loca + ",1,1,0,0,項目: " + csMacc.getString(csMacc.getColumnIndex("QNOM")) + "/" + csMacc.getString(csMacc.getColumnIndex("QATYPE")) + "/經手:" + csMacc.getString(csMacc.getColumnIndex("EMPID")) + "/" + csMacc.getString(csMacc.getColumnIndex("EMPNAME")) + sepa);
						Loca = Loca + 30;
						sPrintB.append("AZ,15," + Loca + ",1,1,0,0,收: " + csMacc.getDouble(csMacc.getColumnIndex("MINTO")) + "/支:" + csMacc.getDouble(csMacc.getColumnIndex("MOUT")) + "/PS: " + csMacc.getString(csMacc.getColumnIndex("PS")) + sepa);
						Loca = Loca + 30;
						maccCash += (csMacc.getDouble(csMacc.getColumnIndex("MINTO")) - csMacc.getDouble(csMacc.getColumnIndex("MOUT")));
					}
					// cash amount is parsed from the original money text
					cashM = 0;
					// The day's cash is parsed back out of strOriMoney. "現金:1200 /票:300" gives the
					// text from three characters after "現金" up to the "/", that is "1200 ";
					// without a "/" it takes everything after "現金:". maccCash is added to it for
					// the closing cash line.
					MM = datag.strOriMoney.toString();
					if (MM.indexOf("現金") >= 0) {
						if (MM.indexOf("/") > 0) {
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金") + 3, MM.indexOf("/")));
						} else {
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金:") + 3));
						}
					}
					sPrintB.append("AZ,15," + Loca + ",1,1,0,0,本日現金結存 : " + (cashM + maccCash) + sepa);
					Loca = Loca + 30;
				}
				csMacc.close();
				// The database closes here; the check at the end closes it only on the paths that
				// skipped this line.
				db.close();

				Loca = Loca + 80;

				// =================================================================================
				// send the label to the barcode printer
				// =================================================================================
				if (sPrintB.toString().length() > 0) {
					// The final Loca divided by 7.32 and truncated, zero-padded to four digits,
					// replaces the four characters "XXXX" at offsets 2 to 5 of the first command.
					// Loca 732 gives 100, "0000100", and then "0100".
					String lenS = "0000" + (int) (Loca / 7.32);
					sPrintB.replace(2, 6, lenS.substring(lenS.length() - 4, lenS.length()));
					sPrintB.append("E" + sepa);

					// The finished command text goes to PosUtilis.sendLabel.
					PosUtilis.sendLabel(this, sPrintB);
				}
			}
		}
		// When printing is disabled or the day has no bills, trade5 and the database are still
		// open at this point and are closed here.
		if (!trade5.isClosed()) trade5.close();
		if (db.isOpen()) db.close();
	}

	// Set in onCreate to deptStr[0] followed by deptStr[1]. modifyF writes it to BANKNAME, and
	// changeItems posts it as BANKNAME.
	public static String mBankn = "";
	
	// Names for the mGroupMode values set by the sort buttons: number 0, category 1, company 2,
	// keep 3.
	public interface GroupMode{
		int NUMBER=0;
		int CATEGORY=1;
		int COMPANY=2;
		int KEEPA=3;
	}
	// 1 when field 7 of SYS/SDB is "1"; passed to PosUtilis.changeItems.
	int keepDecimals=0;
	// The two pickers and the year, month and day fields are filled by makeDateDialog, with months
	// stored 1-based.
	DatePicker dp1, dp2;
	private int mYear1 = 0; 
	private int mYear2 = 0;
	private int mMonth1 = 0;
	private int mMonth2 = 0;
	private int mDay1 = 0;
	private int mDay2 = 0;
	static String uriAPI = null;
	
	//變更交易或刪除整張單
	private void modifyF(int isModi){
		// Both branches ask for confirmation first. Editing (0) reopens the bill: the header gets
		// TR "Y1", ISCONFIRM "N", BANKNAME and PS2 (whoDel), its lines get ISCONFIRM "N", and APos
		// opens with request 3333. Any other value deletes the bill's lines, then removes or marks
		// the header.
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
										// QKIND LIKE first digit + "%", so kind "31" matches rows
										// of kind 30 and 31 alike.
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
								// The lines are deleted first and unconditionally, even when no
								// header row is found afterwards.
								String sql2 ="delete from qitems where FORMNO=?";
								SQLiteDatabase db = Utilis.getDB(QPosff.this);
								db.execSQL(sql2, new Object[]{mKey});
								sql2 ="select TR,QKIND from qhead where FORMNO=?";
								Cursor csH= db.rawQuery(sql2, new String[]{String.valueOf(mKey)});
								if(csH.getCount()>0){
									csH.moveToFirst();
									
										Object[] args;
										// Offline mode deletes the header. Cloud mode keeps it as
										// a sync marker with TR "Y2", ID "1008", both flags "N",
										// CREATEDATETIME from characters 2 to 13 of the system
										// time, and QKIND set to the first digit + "2"; kind "31"
										// becomes "32", which takes the bill out of this kind's
										// lists.
										if(of_line==0){
											sql2 ="delete from qhead where FORMNO=?";
											args = new Object[]{mKey};
										}else{
											sql2 ="update qhead set TR='Y2',ID='1008',QKIND=?,CREATEDATETIME=?,"
													+"ISCONFIRM='N',ISCHECK='N',BANKNAME=?,PS2=? where FORMNO=?";
											args = new Object[]{mKind.substring(0, 1)+"2", DateUtil.getSystemTime().substring(2, 14), mBankn, whoDel, mKey};
										}
										db.execSQL(sql2, args);
										// The push runs only when of_line is exactly 1, after a
										// 500 ms sleep on the main thread.
										if(of_line==1){
											SystemClock.sleep(500);
											DBCloud.aa1_aa0_update_HI(QPosff.this);
										}
								}
								csH.close();
								db.close();
								
							
								// The toast appears whenever no exception occurred, even if no
								// header existed.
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
		// 100 gives abMode 0; 101, 102, 103, 106 and 107 give 1; any other value leaves abMode as
		// it is.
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
			// The string PosUtilis.changeItems returns is posted as SERVERSTR.
			returnStr = PosUtilis.changeItems(QPosff.this,Dept,mUser,mKey, mGoods, mKind,mTime, locas, isForm, isInput, keepDecimals, 0);
			if(Utilis.haveInternet(QPosff.this)&& of_line!=0){
				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF = new StringBuffer();
				
				// Values and field names are built as two parallel "!#%"-joined lists and split
				// back into arrays, and fields[x] is posted under fieldFs[x], so no value may
				// contain "!#%". The empty MODE value survives because String.split keeps inner
				// empty entries and drops only trailing ones; an empty LUPDATE would leave fields
				// one shorter, and the loop runs over fields.length.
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
				// Logs every posted value together with the field names.
				Log.i("DOWNLOAD_bufDtr",bfstr.toString()+"___"+bfstrF.toString());
				// The request runs on a new thread. Only a 200 reply is passed on, as message 1
				// carrying the body, to mHandlerGVOB.
				new Thread(){
					@Override
					public void run() {
						try {
							// The address is built from importStr[0], importStr[1] and the script
							// name; File.separator is "/" on Android.
							String uriAPI = "http://" +  importStr[0]+File.separator+ importStr[1]+File.separator+"aa1_aa0_gvor.php";
							HttpPost httpRequest = new HttpPost(uriAPI); 
							List <NameValuePair> params = new ArrayList<NameValuePair>();
							for(int x=0;x< fields.length;x++){
								
								params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
								
							}
							DefaultHttpClient client = new DefaultHttpClient();
							try { 
								httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
								HttpResponse httpResponse = client.execute(httpRequest);
							    if (httpResponse.getStatusLine().getStatusCode() == 200) { 
							    	String strResult = EntityUtils.toString(httpResponse.getEntity()); 
							    	mHandlerGVOB.obtainMessage(1,strResult ).sendToTarget();
							    } 
						    } catch (Exception e) { 
						        e.printStackTrace();
						    } finally {
						        // The connection manager is shut down on every path, success or
						        // failure.
						        client.getConnectionManager().shutdown();
						    }  
						}  catch (Exception e) {
							e.printStackTrace();
						} 
					}
					
				}.start();
				
			}else{
				// Without a post, the list reloads at once; after a post, the handler reloads when
				// a matching reply arrives.
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
			}
		}else{
			Toast.makeText(this, "網路不正常,無法進行交易!!!!",Toast.LENGTH_SHORT).show();
		
		}
	
		
		
	}

	//日期選擇
	private View makeDateDialog() {

		// Inflates the two-date picker preset to the current month. Setting day 1 gives the first
		// day, and adding a month then subtracting a day gives the last, for example 29 in a
		// leap-year February. The pickers take 0-based months, so they get the stored value minus
		// 1, and the listeners add 1 back.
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

	// Group-row menu of modes 1 to 3 (LongClick); the labels of 0, 1 and 3 to 8 are rewritten per mode
	// and kind before it is shown.
	String[] Lmenu0 = new String[]{"結帳","變更交易","整張單刪除","整張單轉預購","整張單轉留貨","預購留貨清單","留貨轉銷貨清單","輸出","補印單據","返回"};
	// Day row of the day summary (abMode 1).
	String[] Lmenu1 = new String[]{"列印當日清單","列印當日清單(含明細)","A4預覽當日清單","A4預覽當日清單(含明細)","返回"};
	// Menu of a tapped line; ExpandChildClick fills its first nine labels from INIH M_*.
	String[] menu_X = new String[]{"商品瀏覽","修改單據","結帳/留貨","商品圖庫","歷史查詢","顏色尺寸","單頭功能(請長按單頭)","單頭功能(請長按單頭)","取消"};

	// Reads the extras and INI values, presets the window, and wires the adapter and listeners. No
	// data is loaded here; onResume does the first load.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qposff);
		// search_mode defaults to 100, and the "QPosff" extra giving the kind defaults to 30.
		mMode = getIntent().getIntExtra("search_mode", 100);
		mDept = getIntent().getStringExtra("search_dept");
		if (mDept == null) mDept = "SOS";
		nKind = getIntent().getIntExtra("QPosff", 30);
		mKind = String.valueOf(nKind);
		isPass = AppUtil.isRegSucceed(QPosff.this, 1);
		// deptStr comes from field 9 of SYS/DEPT: [0] is the department number, [1] is joined to
		// it for mBankn, [4] is this PSWD flag, [5] is compared with [0] for nPart and posted as
		// QPART, and [8] goes to GalleryViewP. PSWD is static and so shared by every instance.
		PSWD = Utilis.toInt(deptStr[4]);
		// nPart becomes 1 when the two department fields differ.
		if (!deptStr[0].equalsIgnoreCase(deptStr[5])) nPart = 1;
		mBankn = deptStr[0] + deptStr[1];
		if (Utilis.getIni(this, "SYS", "SDB", 7).equalsIgnoreCase("1")) keepDecimals = 1;
		locas = new int[3];
		// Mode 102 starts with a week ending seven days after today. Mode 103 sets the start with
		// DateUtil.addMonth(…, 0, true) and ends one month later.
		mStartDay = DateUtil.getCurrentDate();
		mEndDay = mStartDay;
		if (mMode == 102) mEndDay = DateUtil.addDate(mStartDay, 7);
		if (mMode == 103) {
			mStartDay = DateUtil.addMonth(mStartDay, 0, true);
			mEndDay = DateUtil.addMonth(mStartDay, 1);
		}
		// abMode follows mMode here, but setCondition at the end resets it to 0 for any mMode
		// outside 100 to 103.
		checkABMode(mMode);
		mTextDuration = (TextView) findViewById(R.id.text_duration);
		mListView = (ListView) findViewById(R.id.list_item);
		mExpandListView = (ExpandableListView) findViewById(R.id.list_item_expand);
		mExpandAdapter = new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mChildClcik = new ExpandChildClick();
		mExpandListView.setOnChildClickListener(mChildClcik);
		mExpandListView.setOnItemLongClickListener(mLongClickListener);
		MainClick click = new MainClick();
		int[] ids = {R.id.btn_new, R.id.btn_exit, R.id.btn_account, R.id.btn_fbatch, R.id.btn_state, R.id.btn_qmacc,
				R.id.text_duration, R.id.btn_prev_date, R.id.btn_next_date, R.id.btn_sort_pic, R.id.btn_sort_cate,
				R.id.btn_sort_number, R.id.btn_sort_company, R.id.btn_sort_keepa};
		// Every listed view shares the one MainClick, which dispatches on the id.
		for (int id : ids) {
			findViewById(id).setOnClickListener(click);
		}
		findViewById(R.id.btn_sort_pic).setOnLongClickListener(new MainLongClick());
		// The per-day view starts on the picture sort with the confirmed filter. The per-bill view
		// starts on the company sort, whose filter 2 is the field default.
		resetButton(abMode == 1 ? R.id.btn_sort_pic : R.id.btn_sort_company);
		if (abMode == 1) mGroupMode = 0;
		mHandlerGVOB = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj instanceof String) {
					String Hresult = (String) msg.obj;
					// The reply must contain "aa1_aa0_gvo;" after its first character. Its second
					// ";"-separated piece is stored as field 4 of SYS/AUPDATE, which changeItems
					// posts back as LUPDATE, and the list reloads.
					if (Hresult.indexOf("aa1_aa0_gvo;") > 0) {
						Utilis.putIni(QPosff.this, "SYS", "AUPDATE", Hresult.split(";")[1], 4);
						getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
					}
				}
			}
		};
		setCondition();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each listed request code (3333 APos, 5555 QPosSave, 5566 GalleryViewO, 6666
		// GalleryViewP, 6602 QRep_02) reloads whatever resultCode says. onResume runs right after
		// and reloads again.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3333:
		case 5555:
		case 5566:
		case 6666:
		case 6602:
			getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
			break;
		default:
			break;
		}
	}
}
