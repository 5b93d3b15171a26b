package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class APos extends Activity {


	// Field initializers run at construction; deptStr is read again in every onResume.
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split(
			"!&!");
	
	private String mBankn = "";
	
	private int mMode = 0;  // 0:新單,1:改單, 2:月單改日單
	
	private int nPart = 0;  // 填單區 1: 在清潔區,0: 業務填單區
	private String msCust = null;

	private static int myKind = 30;
	private static String msKind = myKind + "";
 
	private String msFno = null;
	
	private String msFD = Utilis.getIni(this, "SYS", "DEV", 8);  // 開窗模式是否開放日期
	private int mFD = 0;  // 　已否開窗1: OPEN　
	
	private int msTrade = 5;
	
	String mDept = null;
	
	String aDept = deptStr[0];
	String rDept = deptStr[0];
	
	private int nQhis = 0;
	private String fQhis = "1";
	
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	
	private PItemData data = new PItemData();

	private PItemData datax = new PItemData();

 
	@SuppressLint("DefaultLocale")
	@Override
	public void onResume()
	{
		super.onResume();
		
		deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
		mDept = getIntent().getStringExtra("pos_dept");
		 
		// Department fields 0 and 1 joined form the form-number prefix used when searching open
		// forms in iniHead.
		mBankn = deptStr[0] + deptStr[1];
		// Requires the pos_dept extra; SOS maps to the first configured department.
		if (mDept.equalsIgnoreCase("SOS"))
		{
			
			 datax.mDeptno = deptStr[0];
		}
		else
		{
			 datax.mDeptno = mDept;
		}
		
		 rDept = datax.mDeptno;
		
		// Tnow and the season stamps are compared as plain numbers, so T[1] and T[3] must use the
		// same digit layout as Tnow.
		String Tnow = DateUtil.getSystemTime().substring(2, 12);		
		String[] T = Utilis.getIni(this, "SYS", "SEASON", 9).split("!&!");
		// HI
		if ((Utilis.haveInternet(this)) && (of_line == 1)
				&& (Utilis.toDouble(Tnow) - Utilis.toDouble(T[3]) > 6))
		{
			DBCloud.aa0_aa1_auto_HI(this, myKind);
		}

		if ((Utilis.haveInternet(this)) && (of_line == 1)
				&& (Utilis.toDouble(Tnow) - Utilis.toDouble(T[1]) > 6))
		{
			DBCloud.aa0_aa1_auto_qdetail_n(this);
		}

	}
	
	
	
	// Returns null when the customer has no open form or any step throws.
	public String[] getNNList(String CustNO)
	{
		try
		{
			String [] lists = null;
			
			StringBuffer lst = new StringBuffer();
			SQLiteDatabase db = Utilis.getDB(this);

			Cursor cs = null;
			StringBuffer buf = new StringBuffer();
		 

			// Forms whose number starts with aDept followed by 5 or 6 are left out.
			buf.append("select FORMDATE,FORMNO from qhead where TR<>'Y2' "
					+ "and ISCONFIRM='N' and ISCHECK='N' and USER=?"
					+ " and (FORMNO not like '" + aDept
					+ "5%" + "' and  FORMNO not like '" + aDept
					+ "6%"+"')");

			cs = db.rawQuery(buf.toString(), new String[] { String.valueOf(CustNO) });
			if (cs.getCount() > 0)
			{
				
			   while (cs.moveToNext()) 
			   {
				   lst.append(cs.getString(0)).append(",").append(cs.getString(1)).append(";");
			   }
			   
			   // Drops the trailing ";" so the split yields one "FORMDATE,FORMNO" entry per open
			   // form.
			   lists = lst.toString().substring(0,lst.toString().length()-1).split(";");
			  
			}
			cs.close();

			buf.delete(0, buf.toString().length());
			buf.append("select FORMDATE,FORMNO from qhead where ISCONFIRM='R' and ISCHECK='Y' "
					+ "and USER=? and ATOT>0 ");

			cs = db.rawQuery(buf.toString(), new String[] { String.valueOf(CustNO) });
			if (cs.getCount() > 0)
			{
				// Only warns about held goods; the returned list is unaffected.
				Toast.makeText(this, CustNO + "有留貨資料,請留意!!", Toast.LENGTH_SHORT).show();
			}

			cs.close();
			db.close();

			return lists;
		} catch (Exception e)
		{
			return null;
		}
	}
	
	
 
	private void iniHead()
	{

		SQLiteDatabase db = Utilis.getDB(this);

		Cursor cursorC = null;
 
		String inih = null;
		
		if (nPart == 1 && myKind == 20)
		{
			datax.mUser = deptStr[0];
		}
		else if (nPart == 0 && myKind == 31)
		{
			datax.mUser = "Z" + mDept;
		}
		else
		{

			// The section index is myKind / 10, so kind 30 reads section 3.
			datax.mUser = Utilis.getIni(this, "INIH", "USER", myKind / 10);
		}
		
		msCust = datax.mUser;
		
		// ---cust----------------------------------

			if (myKind != 10)
			{

				// Kind 10 looks the user up in qfact, all other kinds in qcust.
				cursorC = db.rawQuery("select * from qcust where CUSTNO=?",
						new String[] { String.valueOf(msCust) });

			}
			else
			{
				cursorC = db.rawQuery("select * from qfact where FACTNO=?",
						new String[] { String.valueOf(msCust) });

			}

			if (cursorC.getCount() > 0)
			{
				cursorC.moveToFirst();
				datax.nTrade = cursorC.getInt(cursorC.getColumnIndex("TRADETYPE"));
				datax.dDiscount = cursorC.getDouble(cursorC.getColumnIndex("DISCOUNT"));
				
				if (myKind != 10)
				{
					datax.mUsername = cursorC.getString(cursorC.getColumnIndex("CUSTNAME"));
				}
				else
				{
					datax.mUsername = cursorC.getString(cursorC.getColumnIndex("FACTNAME"));
				}

			}
			else
			{

				 
					datax.mUsername = Utilis.getIni(this, "INIH", "USERNAME", myKind / 10);

					datax.nTrade = Utilis.toInt(Utilis.getIni(this, "INIH", "USERTRADE", myKind / 10));

					// When the user is in neither table, a fact record is created from the ini
					// defaults.
					if (!DBUtil.CFact.isQFactExist(this, msCust, "", myKind))
					{
						DBUtil.CFact.createNewFact(this, msCust, mDept, 1, myKind);
					}

			}
			
			 
			 datax.mKind  = msKind;
			
			msTrade =  datax.nTrade;
			
		cursorC.close();

		// ---------qhead-------------------------------------
		 
		int NisEmpty = 0;
 
		Cursor cs = null;
		Cursor csi = null;
		
		StringBuffer mySqlBuf =  new StringBuffer();
		
		       mySqlBuf.delete(0, mySqlBuf.toString().length());
		       mySqlBuf.append("select FORMNO,HANDNO from qhead");
		       // Only open forms under this bank prefix, the first character of msKind and the
		       // first two characters of the current year format are candidates, newest first, at
		       // most ten.
		       mySqlBuf.append(" where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and FORMNO like '")
				.append(mBankn).append(msKind.substring(0, 1)).append(DateUtil.getCurrentYearFormat1().substring(0, 2)).append("%'");
		       mySqlBuf.append(" and ATOT=0 and ASUM=0 and CASH=0 and CARD=0 and ORDCASH=0 and ORDCARD=0 and ATM=0 and TRCASH=0");
		       mySqlBuf.append(" order by FORMNO desc LIMIT 10");
		       

		cs = db.rawQuery(mySqlBuf.toString(), null);
		if (cs.getCount() > 0)
		{

			// reuse the first open form that has no items yet
			while (cs.moveToNext())
			{
				// msFno keeps the last form examined; if none is empty it is replaced by a new
				// number below.
				msFno = cs.getString(cs.getColumnIndex("FORMNO"));
				
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append("select FORMNO from qitems");
				mySqlBuf.append(" where FORMNO ='").append(msFno).append("'");

				csi =  db.rawQuery(mySqlBuf.toString(), null);
				if (csi != null && csi.getCount() > 0)
				{
					csi.close();
				}
				else
				{

					// An existing form with no qitems rows is reused instead of taking a new
					// number.
					NisEmpty = 1;

					break;

				}
			}
		}

		db.close();
		cs.close();
		 
		mMode = 0;
		
		datax.mTR = msKind;

		datax.nID = 0;
		
		if (mDept.equalsIgnoreCase("SOS"))
		{
			 
			 datax.mDeptno = deptStr[0];
		}
		else
		{
			 datax.mDeptno =  mDept;
		}
		
		 rDept = datax.mDeptno;
		
		datax.mIslist = deptStr[1];
		 
		nQhis = 0;
		fQhis = "1";

		((Button) findViewById(R.id.btn_dis03)).setText("標準");

		// Fno
		if (NisEmpty == 0)
		{
			// A new form number is taken only when no empty form was found.
			msFno = Utilis.getNFormno(this, msKind.substring(0, 1));
		}
		
		 
		// The open-window date applies only when the window is open, the date is set and the kind
		// is 30 or 31.
		if (mFD == 1 && msFD.length() > 0 && (myKind == 30 || myKind == 31))
		{
			 datax.mFormdate = msFD;

		}
		else
		{
			String FormD = DateUtil.getCurrentDate();
			// Hours 00 to 05 count toward the previous day; at 03 the form date is yesterday.
			int  Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10));
			if (Ttime <= 5)
			{
				FormD = DateUtil.addDate(FormD, -1);
			}
			FormD = FormD.replace("/", "-");

			 datax.mFormdate = FormD;

		}

		 

		// 留單(自動),已過帳(可異動否正確)
		

		 datax.mIsconfirm = "N";
		 datax.mIscheck = "N";
	 

		 datax.mEmpid = Utilis.getIni(this, "INIH", "EMPID", myKind / 10);
		 datax.mEmpname = Utilis.getIni(this, "INIH", "EMPNAME", myKind / 10);

		datax.mBankno = Utilis.getIni(this, "INIH", "BANK", myKind / 10);
		datax.mBankname = mBankn;

		datax.dRate = Utilis.toDouble(Utilis.getIni(this, "INIH", "BANKRATE", myKind / 10));

		datax.mFno =  msFno;

		datax.mHandno = "+0";

		datax.mOrddate = "";
		datax.mFinedate = "";

		datax.dOrdcash = 0;
		datax.dOrdcard = 0;

		datax.dCash = 0;
		datax.dCard = 0;

		datax.dAtot = 0;

		datax.dAsum = 0;

		datax.dBsum = 0;

		datax.dCosts = 0;

		datax.dTuresum = 0;

		datax.dDismoney = 0;

		datax.dAtm = 0;
		datax.dTrcash = 0;

		 datax.mhPs = "";

		// Ps1Str is built at construction, so it is ready before iniHead runs.
		datax.mhPs1 = Ps1Str[0];

		datax.mhPs2 = "";

		 datax.dInc = 0;
		 datax.dMic = 0;
		 
		iniMode();   
		iniScreenData();

		ContentValues value = new ContentValues();
	 
		// NisEmpty is 1 when msFno is an existing reused form and 0 when it was freshly numbered.
		upDBH(this, NisEmpty, msFno, value,datax);

	}

	
 

	 
	
	// Clears the item buffer so no field of the previous item carries over.
	private void iniItems()
	{
	 
		data.mBatch = null;
		
		data.mSupply = null;

		data.mGoodsNo = null;
		data.mSourceNo = null;
		data.mGoodsNos = null;
		data.mGoodsType = null;
		data.mGoodsName = null;

		data.mColors = null;
		data.mSizes = null;

		data.dUnit =  0;
		data.dUnit10 =  0;
		data.dUnit20 =  0;
		data.dUnit30 =  0;
		data.dUnit40 =  0;

		data.dUnitprice = 0;
		 data.dAcost = 0;
		data.dRateprice = 0;
		data.dRealsum = 0;
		data.dsubprice = 0;

		data.dP0 = 0;
		data.dP1 = 0;
		data.dP2 = 0;
		data.dP3 = 0;
		data.dP4 = 0;
		data.dP5 = 0;

		data.mColor = null;
		data.mSize = null;

		data.mPic =  null;
		data.nSeason = 0;

		data.mUnit1 = null;
		data.mUnit2 = null;

		data.mCountry = null;
		data.mYear = null;

		data.mPS = null;
		
	}
 

	class LongClick implements AdapterView.OnItemLongClickListener
	{

		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3)
		{
 

			// Returns false, leaving the long press unconsumed.
			return false;
		}

	}

	private LongClick mLongClickListener = new LongClick();

	private final String[] Ps1Str = Utilis.getIni(this, "QRP", "6X3QR", 9)
			.split("!&!");

}
