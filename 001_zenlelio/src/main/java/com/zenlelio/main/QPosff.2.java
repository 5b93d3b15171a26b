package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class QPosff extends Activity {

	ExpandItemAdapter mExpandAdapter = null;
	public static int PSWD = 0; //為1時不顯示金額

	private	String[] DeptSend = Utilis.getIni(QPosff.this,"SYS","DEPT_SEND",9).split("!&!");

	private String mDept = "SOS";

	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();

	class GroupData {
		public String strPic;	    // 客戶圖片
		public String strTextG1; 	// 組群 文字
		public String strTextG2; 	// 組群 筆數、總額
		public String strText1; 	// 項目 文字
		public String strText2;     // 項目 文字(貨單)
		public String strMoney;
		public String strTime; 		// 時間
		public String SEARCH;       // 收尋用
		public String strOriMoney;	// 第2行 實收.現金.票
	}

	class PxData {
		public String iPic;
		public String iGoods;
		public String iImpo;
		public String iName;
		public String iMoney;
		public String iCountry;
		public String iNumber;
		public String iCompany;
		public String iFormdate;
		public String iCreatetime;
	}

	String[] pKind = Utilis.getIni(QPosff.this,"SYS","PKIND",9).split("!&!");
	String mKind = null;
	int nKind = 0;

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
			Day1 = mDate1.substring(0,4) + mDate1.substring(5,7)+ mDate1.substring(8,10);
			Day2 = mDate2.substring(0,4) + mDate2.substring(5,7)+ mDate2.substring(8,10);
			int defDay = DateUtil.computerDiffDate(DateUtil.getDateTime(Day2), DateUtil.getDateTime(Day1));
			if (mDate1 != null && mDate1.length() > 0 )
				if (mDate1.indexOf("/") > 0)
					mDate1 = mDate1.replace("/", "-");
			if (mDate2 != null && mDate2.length() > 0)
				if (mDate2.indexOf("/") > 0)
					mDate2 = mDate2.replace("/", "-");
			// 每10個字元一個日期,第一個為佔位
			StringBuffer theDay = new StringBuffer();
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
			int ORS = Utilis.toInt(DeptSend[5]);
			if(ORS != 2)
				bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			else
				bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");
			if (columns != null && columns.length() > 0 &&
					WaitStr != null && WaitStr.length() > 0 )
				bufCategory.append(" and ").append(columns).append(WaitStr);

			bufCategory.append(" group by FORMDATE ");
			cursorGroup = db.rawQuery(bufCategory.toString(),null);
			// 客戶應收
			if (cursorGroup != null && cursorGroup.getCount() > 0) {
				cursorGroup.moveToFirst();
				for (int i = 0; i < cursorGroup.getCount(); i++) {
					mChkDay = cursorGroup.getString(0);
					found = theDay.toString().indexOf(mChkDay);
					if (found < 0) {
						// 依日期順序插入
						fnd = 0;
						for (x = 1; x < theDay.toString().length() / 10; x++) {
							if (!DateUtil.compare_Date(mChkDay, theDay.toString().substring(x * 10, (x + 1) * 10))) {
								theDay.insert(x * 10, mChkDay);
								for (y = theDay.toString().length() / 10; y > x; y--) {
									for (z = 0; z < 11; z++)
										deday[y][z] = deday[y - 1][z];
								}
								fnd = x;
								break;
							}
						}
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
						group.strOriMoney= "實付:" + Utilis.dedb(deday[i][3]+deday[i][4]+deday[i][5]+deday[i][6]+deday[i][9],2);
					}else{
						group.strText2 = "";
						group.strMoney = "";
						group.strOriMoney= "";
					}
				}else{
					group.SEARCH =  theDay.toString().substring(i*10,i*10+10);
					group.strTextG1 = theDay.toString().substring(i*10,i*10+10);
					group.strTextG2 = "總計:" + Utilis.dedb(deday[i][2],2) + "件 折讓:" + deday[i][7];// 總件數
					group.strText1 = pKind[nKind/10-1];
					if( (nKind == 20 || nKind == 21 ) && PSWD == 1 ){
						group.strText2 = "";
						group.strOriMoney = "";
						group.strMoney = "";
					}else{
						group.strText2 = "應收:" + Utilis.dedb(deday[i][0],2) + " /實:" + Utilis.dedb(deday[i][3]+deday[i][4]+deday[i][5]+deday[i][6]+deday[i][9],2)+"/賒:"+Utilis.dedb(deday[i][10],2);
						group.strOriMoney = "";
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

			if (groups.size() > 0){
				StringBuffer bufList = new StringBuffer();
				for (int i = 0; i < groups.size(); i++) {

					if (bufList.length() > 0)
						bufList.delete(0, bufList.length());
					bufList
					.append("select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,")
					.append("CASH,CARD,ORDCASH,ORDCARD,HANDNO,COSTS,FINEDATE,ORDDATE,EMPID,EMPNAME,DISMONEY,TRCASH,ATM,CREATEDATETIME from qhead ");

					bufList.append("  where (( FORMDATE = '")
					.append(groups.get(i).SEARCH)
					.append("' and ISCONFIRM = 'Y')");
					bufList.append(" or ( FINEDATE = '")
					.append(groups.get(i).SEARCH)
					.append("' and ISCONFIRM = 'Y')")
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
								Cursor csCust = db.rawQuery("select pic from qfact where FACTNO='"+cursor.getString(2)+"'", null);
								if(csCust.getCount() > 0){
									csCust.moveToFirst();
									data.iPic = csCust.getString(0);
								}
								if(PSWD == 1){
									data.iImpo= "";
									data.iMoney= "";
								}else{
									data.iImpo= "成本合計" + Utilis.dedb(cursor.getDouble(6)+cursor.getDouble(18),2);
									data.iMoney= "外幣合計" + Utilis.dedb(cursor.getDouble(12),2);
								}
								data.iNumber = "(" + Utilis.dedb(cursor.getDouble(11),2) +  "件)(折:" + cursor.getString(17)+  ")";

							}else{//其他

								data.iCountry = cursor.getString(4);
								Cursor csCust = db.rawQuery("select pic from qcust where CUSTNO='"+cursor.getString(2)+"'", null);
								if(csCust.getCount() > 0){
									csCust.moveToFirst();
									data.iPic = csCust.getString(0);
								}

								if((nKind==20 || nKind==21) && PSWD == 1){
									data.iCountry = cursor.getString(15) + "/" + cursor.getString(16);//員工編號/名稱
									data.iImpo= "";
									data.iMoney= "現:";
									data.iCompany= "訂:";
								}else{
									data.iCountry = cursor.getString(15) + "/" + cursor.getString(16);//員工編號/名稱
									data.iImpo= "應:" + Utilis.dedb(cursor.getInt(6),2) + //應收
											"收" + Utilis.dedb(Math.round(cursor.getDouble(7) + cursor.getDouble(8) + cursor.getDouble(9) + cursor.getDouble(10) + cursor.getDouble(19)),2);
									data.iMoney= "現:" ;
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
								if(Utilis.toInt(cursor.getString(17)) != 0)
									data.iNumber = "(" + cursor.getString(11) +  "件)(折:" + cursor.getString(17)+  ")";
								else
									data.iNumber = "(" + cursor.getString(11) +  "件)";
							}
							listData.add(data);
							cursor.moveToNext();
						}
						childs.add(listData);
					}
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


}
