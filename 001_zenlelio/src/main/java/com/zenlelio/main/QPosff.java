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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class QPosff extends Activity {
	int mMode = 100, abMode = 0;
	public static int PSWD = 0;
    private String[] DeptSend = Utilis.getIni(this, "SYS", "DEPT_SEND", 9)
			.split("!&!");
    private String mDept = "SOS";

    String mEndDay = null, mStartDay = null;
	int mGroupMode = 2;
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();

	int of_line = Utilis.toInt(importStr[2]);

	ExpandItemAdapter mExpandAdapter = null;
	TextView mTextDuration = null;

	DecimalFormat df = new DecimalFormat();
	String QUA = null;
	String ANS = null;

	class GroupData {
        public String strText1 , strTextG1 , strText2 , strTextG2 , SEARCH ;
		public String strMoney ,strOriMoney, strPic, strTime;
	}

	class PxData {
		public String iPic, iGoods, iImpo, iName, iMoney;
		public String iCountry, iNumber, iCompany, iFormdate, iCreatetime;
	}

	String[] pKind = Utilis.getIni(this, "SYS", "PKIND", 9).split("!&!");
	String mKind =null ;int nKind = 0;


	@Override
	public void onResume() {
		super.onResume();
		if (mMode != 106 && mMode != 107) {
			getGroupData(this, mStartDay, mEndDay, null, null);
			DBCloud.aa0_aa1_auto_HI(this, nKind);
            SystemClock.sleep(500);
            DBCloud.aa0_aa1_auto_qdetail_n(this);
		}
	}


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
		default:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			abMode = 0;
			break;
		}
		String sameStep ="";
        if (of_line !=0 && Utilis.toDouble(Utilis.getIni(this, "SYS", "SEASON", 4))==0){
        sameStep = Utilis.getIni(this, "SYS", "SEASON", 3)+"_雲端同步中";
        }else {
        sameStep = Utilis.getIni(this, "SYS", "SEASON", 4)+"_已雲端同步完成";	
        }
		setTitle(getString(R.string.app_name) + ":["+ pKind[(nKind / 10) - 1]+"]"+sameStep);
	}


	/**
	 * 設定群組(Group)資料
	 */
	public void getGroupData(final Context context, String startDay,
			String endDay, String condition, String conditionValue) {

        if (startDay != null && startDay.length() > 0 && startDay.indexOf("/") > 0)
			startDay = startDay.replace("/", "-");
		if (endDay != null && endDay.length() > 0 && endDay.indexOf("/") > 0)
			endDay = endDay.replace("/", "-");
		
		// 批量查詢。
		if (abMode == 1) {
			getGroupBatchData(context, startDay, endDay, condition,
					conditionValue);
			QUA =null;ANS =null;
			return;
		}

		LinkedList<GroupData> _groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> _childs = new LinkedList<List<PxData>>();
		if (mGroupList != null) mGroupList.clear();

		PxData _pxData;
		GroupData g_Data;
		SQLiteDatabase db = Utilis.getDB(context);

		try {
			Cursor cursorGroup = null;
			List<String> groupArgs = new ArrayList<String>();
			StringBuffer bufCategory = new StringBuffer();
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
			if (condition != null && condition.length() > 0 && conditionValue != null && conditionValue.length() > 0) {
				bufCategory.append(" and ").append(condition).append(conditionValue);
			}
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

			cursorGroup = db.rawQuery(bufCategory.toString(), groupArgs.toArray(new String[0]));
			if (cursorGroup != null) {
				if (cursorGroup.getCount()> 0) {
					cursorGroup.moveToFirst();
					for (int i = 0; i < cursorGroup.getCount(); i++) {
						g_Data = new GroupData();
						g_Data.SEARCH = cursorGroup.getString(0);
						int chkinc=0; int chkmic =0;
						if (cursorGroup.getString(11).length()>0) {
							String[] arrayW = cursorGroup.getString(11).split("-");
							if (arrayW.length>0 ) if (arrayW[0].indexOf("+-")<0 ) chkinc = Utilis.toInt(arrayW[0].substring(1, 2));
							if (arrayW.length>1 ) chkmic = Utilis.toInt(arrayW[1].substring(0, 1));
							if (chkinc!=0 || chkmic !=0) {

								g_Data.strTime = "(" + cursorGroup.getString(16).substring(5) + ")";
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
										g_Data.strText1 = cursorGroup.getString(1).substring(3)+ ":"+ cursorGroup.getString(0).substring(cursorGroup.getString(0).length() - 3);
										g_Data.strTextG2 = "(件:"+cursorGroup.getString(11)	+ ") "	+ cursorGroup.getString(14)+"/"+cursorGroup.getString(15);
										if (PSWD == 1) {
											g_Data.strText2 ="";
											g_Data.strMoney =""; g_Data.strOriMoney ="";
										} else {
											g_Data.strText2 ="應:"+ Utilis.dedb(cursorGroup.getDouble(6),2)+ " 收:"+ Utilis.dedb(cursorGroup.getInt(7)+ cursorGroup.getInt(8)+ cursorGroup.getInt(9)+ cursorGroup.getInt(10)+cursorGroup.getInt(18),2);
											g_Data.strOriMoney ="現:"+ Utilis.dedb(cursorGroup.getDouble(7),2) + " 票:"+ Utilis.dedb(cursorGroup.getDouble(8),2)+ " 匯:"+ Utilis.dedb(cursorGroup.getDouble(18),2);
											g_Data.strMoney ="訂:"+ cursorGroup.getString(9)+ " 票:"+ cursorGroup.getString(10)+" 墊:"+ cursorGroup.getString(17);
										}
									}
								} else {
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
								_groups.add(g_Data);
							}
						}
						cursorGroup.moveToNext();
					}
				}
				if (_groups.size() > 0) {
					StringBuffer bufList = new StringBuffer();
					for (int i = 0; i < _groups.size(); i++) {
						if (bufList.length()>0) bufList.delete(0, bufList.length());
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
									if (Utilis.toInt(DeptSend[4]) == 0) {
										_pxData.iName = cursor.getString(cursor.getColumnIndex("GOODSNAME"))+ "(" + cursor.getString(cursor.getColumnIndex("PS")) + ")";
									} else {
										_pxData.iName = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
									}
									_pxData.iPic = cursor.getString(cursor.getColumnIndex("PIC"));
									_pxData.iCompany = "=$:"+ Utilis.dedb(cursor.getDouble(cursor.getColumnIndex("SUMSUB")), 2);
									if (nKind ==10) {
										_pxData.iImpo = "共:"+ Utilis.dedb(cursor.getDouble(cursor.getColumnIndex("SUM10")), 2)+ "件";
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
							_groups.remove(i);
							i--;
						}
						cursor.close();
					} 
				}
			}
			cursorGroup.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
       
		mExpandAdapter.setData(_groups, _childs);
		mExpandAdapter.notifyDataSetChanged();
		db.close();db = null;
        QUA =null;ANS =null;
	}
}
