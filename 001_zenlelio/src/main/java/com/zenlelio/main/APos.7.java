package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;
import java.math.BigDecimal;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class APos extends Activity {
	private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
	private final String [] backout = Utilis.getIni(this, "SYS", "BACKOUT",9).split("!&!");
	public final String [] pKind = Utilis.getIni(this, "SYS", "PKIND",9).split("!&!");
	//mMode作業模式Normal 0,Update 1,Check2
	private int mMode = 0;
	EditText pInput;
	int f123=0;
	//百分比
	private double hisDiscount = 100;
	private double hisUnitprice = 0;
	private double hisP0 = 0;
    boolean bQHIS=false;
	private static int myKind=30;
	// Computed once from the initial myKind, so later changes to myKind do not change msKind.
	private static String msKind=String.valueOf(myKind);
	private String msFno=null;
	private int msTrade=5;
	private int PlusMinus=1;
	private int nHintDisc=Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 5));
	
	private int nQhis=0;
	// backout needs at least nine entries or construction fails.
	private int sQhis=Utilis.toInt(backout[8]);
	
	private PItemData datax= new PItemData();
	// Fills values from one cursor row for mCount 0, 1 or 2; other counts copy only the common
	// columns and prices. For 0 the row already holds COLOR, SIZE and COLORS columns. For 1 and 2
	// color and size come from mInputData, and for 2 ID, GOODSTYPE, RATE and COUNTRY are
	// translated.
	public void upDBIN(Context context,Cursor cursor,ContentValues values, PItemData pdatax,
			String mInputData,String aColorsName,String aSizes,String aColors,int mCount) {
		values.put("SUPPLY",cursor.getString(cursor.getColumnIndex("SUPPLY")));
		values.put("SOURCENO", cursor.getString(cursor.getColumnIndex("SOURCENO")));
		values.put("GOODSNO",cursor.getString(cursor.getColumnIndex("GOODSNO")));
		int nUnit=1;
		String qhisYear="";
	    if(mCount==0){
			values.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
			values.put("GOODSNOS",cursor.getString(cursor.getColumnIndex("GOODSNOS")));
			values.put("COLOR", cursor.getString(cursor.getColumnIndex("COLOR")));
			values.put("SIZE", cursor.getString(cursor.getColumnIndex("SIZE")));
			//中文顏色
			values.put("UNIT1",cursor.getString(cursor.getColumnIndex("UNIT1")));
			//色號
			values.put("UNIT2", cursor.getString(cursor.getColumnIndex("UNIT2")));
			
			//全部顏色色號＼存尺寸＼款式
			values.put("COLORS", cursor.getString(cursor.getColumnIndex("COLORS")));
			values.put("SIZES", cursor.getString(cursor.getColumnIndex("SIZES")));
			values.put("GOODSTYPE", cursor.getString(cursor.getColumnIndex("GOODSTYPE")));
			//送單件數
			values.put("ORDDATE", cursor.getString(cursor.getColumnIndex("ORDDATE")));
			qhisYear=cursor.getString(cursor.getColumnIndex("YEAR"));
			// A count of 0 or 1 leaves nUnit at 1.
			if(cursor.getInt(cursor.getColumnIndex("ORDDATE"))>1){
				nUnit=cursor.getInt(cursor.getColumnIndex("ORDDATE"));
			}
	    }else if(mCount==1||mCount==2){
	    	if(mCount==1){
	    	  values.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
	    	}else{
	    	  values.put("ID", cursor.getString(cursor.getColumnIndex("STATE")));
	    	}
	    	// Defaults to the two characters after the first dash, e.g. "A100-RD" gives "RD".
	    	// Input with fewer than two characters after it makes substring throw.
	    	String mcol=mInputData.substring(mInputData.indexOf("-")+1, mInputData.indexOf("-")+3);
	    	String msiz="F";
	    	String mcols="混色";
	    	//品號-色號-尺寸
	    	if(mInputData.lastIndexOf("-")>mInputData.indexOf("-")){
	    		mcol=mInputData.substring(mInputData.indexOf("-")+1, mInputData.lastIndexOf("-"));
	    		msiz=mInputData.substring(mInputData.lastIndexOf("-")+1);
	    	}
		    values.put("GOODSNOS",mInputData);
		    values.put("COLOR", mcol);
			values.put("SIZE", msiz);
	
			// For input-built lines YEAR is taken from the UNIT2 column.
			qhisYear=cursor.getString(cursor.getColumnIndex("UNIT2"));
				//全部顏色色號＼存尺寸＼款式
				mcols=getAcolorName(aColorsName,aColors, mcol);
				// getAcolorName returns "name;names;numbers", so index 0 is this color's name, 1
				// the name list and 2 the number list. A ';' inside a name would shift them.
				String[] mColorMore=mcols.split(";");
				// Substring test on the comma list, so a size already occurring anywhere in it is
				// not appended again.
				if(aSizes.indexOf(msiz)<0){
					aSizes=aSizes+","+msiz;
				}
			//送單件數
			values.put("ORDDATE", cursor.getString(cursor.getColumnIndex("UNIT")));
			if(cursor.getInt(cursor.getColumnIndex("UNIT"))>1){
				nUnit=cursor.getInt(cursor.getColumnIndex("UNIT"));
			}
			//中文顏色
			values.put("UNIT1",mColorMore[0]);
			//色號
			values.put("UNIT2", mColorMore[2]);
			//全部顏色色號＼存尺寸＼款式
			values.put("COLORS", mColorMore[1]);
			values.put("SIZES", aSizes);
			if(mCount==1){
			  values.put("GOODSTYPE", cursor.getString(cursor.getColumnIndex("GOODSTYPE")));
			}else{
			  String qType=cursor.getString(cursor.getColumnIndex("GOODSTYPE"));
			  values.put("GOODSTYPE", getAtypeName(qType));
			}
	    }	
		values.put("GOODSNAME", cursor.getString(cursor.getColumnIndex("GOODSNAME")));
		
			values.put("UNIT10", 0);
			values.put("UNIT20", 0);
			values.put("UNIT30", 0);
			values.put("UNIT40", 0);
			// Only the bucket named by the first digit of msKind gets the quantity, e.g. msKind
			// "30" puts PlusMinus*nUnit in UNIT30 and leaves the other three at 0.
			values.remove("UNIT"+msKind.substring(0,1)+"0");
			values.put("UNIT"+msKind.substring(0,1)+"0", PlusMinus*nUnit);
		// UNIT carries the quantity only when mIscheck is "Y".
		if(datax.mIscheck.equalsIgnoreCase("Y")){
			values.put("UNIT", PlusMinus*nUnit);
		}else{
			values.put("UNIT", 0);
		}
		values.put("RATEPRICE",0);
		values.put("REALSUM",0);
		//業務選手動折扣
		double  disc = Utilis.toDouble(((Button) findViewById(R.id.btn_100))
			.getText().toString());
		// The price column follows msTrade, e.g. trade 5 reads P5.
		double  upri = cursor.getDouble(cursor.getColumnIndex("P"+msTrade));
		
		int checkP=0;
		hisUnitprice=upri;
		hisDiscount = disc;
		hisP0=cursor.getDouble(cursor.getColumnIndex("P0"));
		
		bQHIS=false;
		//要檢查是不是贈品
		if (cursor.getString(cursor.getColumnIndex("GOODSNAME")).indexOf("*")==0){
			  hisDiscount= 100;
		}else {
			 // The first Qhis check runs only for kind 31 with backout[8] 4 and trade 3, or 5 and
			 // trade 5. A hit sets checkP, which suppresses the second check and the "追" mark.
			 if(((sQhis==4&&msTrade==3)||(sQhis==5&&msTrade==5))&&myKind==31){
			     bQHIS=Qhis(this,datax.mUser,cursor.getString(cursor.getColumnIndex("P5")),
							 qhisYear,cursor.getInt(cursor.getColumnIndex("SEASON")),1);
					if(bQHIS){
						checkP=1;
					}
			 }
		    if (checkP==0&&nQhis==1){
			    bQHIS=Qhis(this,datax.mUser,cursor.getString(cursor.getColumnIndex("GOODSNO")),"",0,0);
		    }
		}
		values.put("P0",hisP0);
		values.put("UNITPRICE", hisUnitprice);
		if (f123==0){
			// Example: unit price 250, discount 80, PlusMinus 1, nUnit 2 gives 250*80*1*2/100 =
			// 400; with f123 0 the result is rounded to a whole number.
			values.put("SUBPRICE", Math.round(hisUnitprice*hisDiscount*PlusMinus*nUnit/100));
		}else{
			values.put("SUBPRICE", (Utilis.dedb(hisUnitprice*hisDiscount*PlusMinus*nUnit/100,2)));
		}
		if (f123==0){
			values.put("ACOST", Math.round(cursor.getDouble(cursor.getColumnIndex("P1"))*PlusMinus*nUnit));
		}else{
			values.put("ACOST", Utilis.dedb(cursor.getDouble(cursor.getColumnIndex("P1"))*PlusMinus*nUnit,3));
		}
		values.put("DISCOUNT",hisDiscount);
		values.put("TRADETYPE", msTrade);
		String mPS="";
		// Example: a negative line at discount 85 gets "退85". The cast drops fractions, so 85.5
		// shows as "85".
		if(bQHIS==true && PlusMinus>0&checkP==0){
		   mPS ="追";
		}else if (PlusMinus<0){
		  mPS ="退";
		}
		if(hisDiscount<100){
			mPS=mPS+ String.valueOf((int) hisDiscount);
		}
		values.put("PS",mPS);
		values.put("P1", cursor.getDouble(cursor.getColumnIndex("P1")));
		values.put("P2", cursor.getDouble(cursor.getColumnIndex("P2")));
		values.put("P3", cursor.getDouble(cursor.getColumnIndex("P3")));
		values.put("P4", cursor.getDouble(cursor.getColumnIndex("P4")));
		values.put("P5", cursor.getDouble(cursor.getColumnIndex("P5")));
		if(mCount==2){
		   values.put("RATE", cursor.getDouble(cursor.getColumnIndex("BILLRATE")));
		   values.put("COUNTRY",getCountryName(cursor.getString(cursor.getColumnIndex("COUNTRY"))));
		}else{
		   values.put("RATE", cursor.getDouble(cursor.getColumnIndex("RATE")));
	       values.put("COUNTRY", cursor.getString(cursor.getColumnIndex("COUNTRY")));
		}
	    values.put("YEAR", qhisYear);
	    values.put("PIC", cursor.getString(cursor.getColumnIndex("PIC")));
	    values.put("SEASON", cursor.getString(cursor.getColumnIndex("SEASON")));
	    values.put("BATCH",cursor.getString(cursor.getColumnIndex("BATCH")));
		
	}
	private String getCountryName(String countryNo) {
		String returnName="";
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor csC = db.rawQuery("select NAME from qc_country where _ID=?", new String[] { String.valueOf(countryNo) });
		if(csC.getCount()>0){
		   csC.moveToFirst();
		   returnName=csC.getString(0);
		}else{
		   // An unknown country id is returned unchanged.
		   returnName=countryNo;//原來的
		}
		csC.close();
		db.close();
		return returnName;
	}
	private String getAcolorName(String ColorNames,String ColorNos,String aColorNo) {
		String aColorName="混色";
		//先內尋找
		String[] mNos=ColorNos.split("，");
		String[] mNames=ColorNames.split("，");
		int chkC=0;
		for(int i=0;i<mNos.length;i++){
			if(mNos[i].equalsIgnoreCase(aColorNo)){
				aColorName=mNames[i];
				chkC=1;
				break;
			}
		}
		//再從DB尋找
		if(chkC==0){
			SQLiteDatabase db = Utilis.getDB(this);
		    Cursor csc=db.rawQuery("select * from qc_color where `NO` =?", new String[] { String.valueOf(aColorNo) });
			if(csc.getCount()>0){
			   csc.moveToFirst();
			   // A color found in qc_color is appended to both lists, so the returned lists
			   // include it.
			   ColorNos=ColorNos+"，"+csc.getString(csc.getColumnIndex("NO"));
			   ColorNames=ColorNames+"，"+csc.getString(csc.getColumnIndex("TXT"));
			   aColorName=csc.getString(csc.getColumnIndex("TXT"));
			   chkC=1;
			}
			db.close();
			csc.close();
		}
		aColorName=aColorName+";"+ColorNames+";"+ColorNos;
		return aColorName;
	}
    private String getAtypeName(String typeNo){
    	// An unknown type id is returned unchanged.
    	String typeName=typeNo;
    	SQLiteDatabase db = Utilis.getDB(this);
	    Cursor csc=db.rawQuery("select * from qc_type where `_ID` =?", new String[] { String.valueOf(typeNo) });
		if(csc.getCount()>0){
			csc.moveToFirst();
			typeName=csc.getString(csc.getColumnIndex("GOODTYPE"));                   
		}
		db.close();
		csc.close();
    	return typeName;
    }
	private void iniKind(){
		((Button) findViewById(R.id.btn_dis01))
		.setText(Utilis.getIni(this, "INIH", "DISBTN1",myKind/10));
		((Button) findViewById(R.id.btn_dis02))
		.setText(Utilis.getIni(this, "INIH", "DISBTN2",myKind/10));
	    ((Button) findViewById(R.id.btn_dis03))
		.setText(Utilis.getIni(this, "INIH", "DISBTN3",myKind/10));
		((Button) findViewById(R.id.btn_chg))
		 .setText(Utilis.getIni(this, "INIH", "DISBTN5",myKind/10));
		((Button) findViewById(R.id.btn_100))
		 .setText(Utilis.getIni(this, "INIH", "DISBTN6",myKind/10));
		// Hidden when its configured discount is below 90 or DEPT_SEND is 1.
		if(Utilis.toDouble(((Button) findViewById(R.id.btn_100))
				.getText().toString())<90||nHintDisc==1){
				((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);;
		}else{
		    ((Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);;
		}
		 
	}
	private void iniScreenData(){
	//initial data
	    ((Button) findViewById(R.id.btn_fno)).setText(msFno);//訂單編號
		((Button) findViewById(R.id.btn_date)).setText(datax.mFormdate);
		((Button) findViewById(R.id.btn_emp)).setText(datax.mEmpid+"/"+datax.mEmpname);
		((Button) findViewById(R.id.btn_custp)).setText(datax.mUser+"/"+datax.mUsername);
		((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
		((Button) findViewById(R.id.btn_dept)).setText(datax.mDeptno);
		// A whole amount such as 1200.0 prints as "1200".
		BigDecimal bigAsum = new BigDecimal(datax.dAsum);
		((Button) findViewById(R.id.btn_receive)).setText("$"+bigAsum.toString());
		((Button) findViewById(R.id.btn_inc)).setText("+"+datax.dInc);
		((Button) findViewById(R.id.btn_mic)).setText(String.valueOf(datax.dMic));
		((Button) findViewById(R.id.edps1)).setText(datax.mhPs1);
		((Button) findViewById(R.id.edps)).setText(datax.mhPs);
					 
	}
    private void iniMode(){	
    	String btns=null;
		if(mMode==2){
			//check
			this.setTitle(getResources().getText(R.string.app_name)
			.toString() +pKind[myKind/10-1]+"查詢中");
			//check mode	
    		btns = Utilis.getIni(this, "INIH", "BTN_SEARCH",9);
    		btns.split("!&!");
			((Button) findViewById(R.id.btn_emp)).setClickable(false);
			((Button) findViewById(R.id.btn_custp)).setClickable(false);
			((ImageButton) findViewById(R.id.ibtn_date)).setClickable(false);
			((Button) findViewById(R.id.btn_date)).setClickable(false);
			((ImageButton) findViewById(R.id.ibtn_input)).setClickable(false);
			pInput.setClickable(false);
			((Button) findViewById(R.id.btn_dis01)).setClickable(false);
			((Button) findViewById(R.id.btn_dis03)).setClickable(false);
			((Button) findViewById(R.id.btn_chg)).setClickable(false);
			((Button) findViewById(R.id.btn_100)).setClickable(false);
			((Button) findViewById(R.id.edps1)).setClickable(false);
			((Button) findViewById(R.id.edps)).setClickable(false);
		}else{
		    if(mMode==1){
		      this.setTitle(getResources().getText(R.string.app_name)
			  .toString() + pKind[myKind/10-1]+"編輯中");
		    }else{
		      this.setTitle(getResources().getText(R.string.app_name)
			  .toString()+ pKind[myKind/10-1]+ "新增中");
			}
			//初始
			((Button) findViewById(R.id.btn_emp)).setClickable(true);
			((Button) findViewById(R.id.btn_custp)).setClickable(true);
			// "0" unlocks the date, "1" locks it only when QPosff.PSWD is 1, and any other value
			// always locks it.
			if(!backout[0].equalsIgnoreCase("0")&&(QPosff.PSWD==1||!backout[0].equalsIgnoreCase("1"))){
				((ImageButton) findViewById(R.id.ibtn_date)).setClickable(false);
				((Button) findViewById(R.id.btn_date)).setClickable(false);
			}else{
				((ImageButton) findViewById(R.id.ibtn_date)).setClickable(true);
				((Button) findViewById(R.id.btn_date)).setClickable(true);
			}
			((ImageButton) findViewById(R.id.ibtn_input)).setClickable(true);
			pInput.setClickable(true);
			((Button) findViewById(R.id.btn_dis01)).setClickable(true);
			((Button) findViewById(R.id.btn_dis03)).setClickable(true);
			((Button) findViewById(R.id.btn_chg)).setClickable(true);
			((Button) findViewById(R.id.btn_100)).setClickable(true);
			((Button) findViewById(R.id.edps1)).setClickable(true);
			((Button) findViewById(R.id.edps)).setClickable(true);
		}
		// Kinds other than 30 and 31 relabel the save button.
		if(myKind!=30&&myKind!=31){
		  ((Button) findViewById(R.id.btn_nsave)).setText("保留");
		}
    }	
}
