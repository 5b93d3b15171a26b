package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class APos extends Activity {

	private PItemAdapter mAdapter = null; 
	// Entries are split on "!&!". tradeStr is indexed by the trade type, and chkItems needs at
	// least 9 DISC entries and a ninth backout entry.
	private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
	private final String[] backout  = Utilis.getIni(this, "SYS", "BACKOUT", 9).split("!&!");
	private final String[] DISC  	= Utilis.getIni(this, "QRP", "5X2QR", 9).split("!&!");
	private String mBankn = "", Firstgood = "";
	int f123=0;
	double counts=0d;
	int nUnit=0, isUnit=0;
	private double hisDiscount = 100d;
	// This is replaced in reItems by the time of the newest item.
	private static String CTIME  = DateUtil.getSystemTime().substring(2,14);
	private String msCust=null;
	private static int myKind=30;
	private  static String msKind=""+myKind;
	private String msFno=null;
	private int msTrade=5;
	String rDept = deptStr[0];
	private int nHintDisc=Utilis.toInt(Utilis.getIni(this,"SYS","DEPT_SEND",5));
	private int nQhis=0;
	private String fQhis="1";

	private PItemData data = new PItemData(),dataO = new PItemData(), datax = new PItemData();




	/*
	 * 異動後首頁數據之調整
	 */
	public void updateDBHI(Context context,String cKey, String cFno, String cKno, int cMode){
		SQLiteDatabase db = Utilis.getDB(this);
		String [] args = {cFno,msKind};		//	修改參數
		ContentValues value = new ContentValues();
		if (cMode == 3)	{							// 交貨日期時
			value.put("FORMDATE",datax.mFormdate);
			// FINEDATE is only kept equal to FORMDATE when it already holds a value.
			if (datax.mFinedate.length() > 0) {
				if (!datax.mFormdate.equalsIgnoreCase(datax.mFinedate)) {
					datax.mFinedate = datax.mFormdate;
					value.put("FINEDATE",datax.mFinedate);
				}
			}
		} else if (cMode == 4) {								//交貨廠商時
			StringBuffer mySqlBuf = new StringBuffer();
			mySqlBuf.append("select FACTNO,FACTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME ,EMPID from qfact");
			mySqlBuf.append(" where  FACTNO=?");
			Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cKey) });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				datax.mUser = cs.getString(cs.getColumnIndex("FACTNO"));
				datax.mUsername = cs.getString(cs.getColumnIndex("FACTNAME"));
				datax.dDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
				fQhis =  cs.getString(cs.getColumnIndex("EMPID"));
				// A factory discount below 10 is treated as 100, meaning no discount.
				if (datax.dDiscount < 10) {
					datax.dDiscount = 100;
				}
				hisDiscount = datax.dDiscount;
				((Button) this.findViewById(R.id.btn_custp)).setText(datax.mUser +"/" + datax.mUsername);
				((Button) this.findViewById(R.id.btn_100)).setText(datax.dDiscount + "");
				if (datax.dDiscount < 90) {
					((Button) this.findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
				} else {
					((Button) this.findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
				}
				((Button) this.findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
				value.put("USER",datax.mUser);
				value.put("USERNAME",datax.mUsername);
				value.put("TRADETYPE",mBankn);
				msCust=datax.mUser;
				msTrade=datax.nTrade;
				datax.nTrade = cs.getInt(cs.getColumnIndex("TRADETYPE"));
				datax.mBankno = cs.getString(cs.getColumnIndex("BANKNO"));
				datax.mBankname = mBankn;
				// Any EMPID other than "1" switches pricing to history mode.
				if (!fQhis.equalsIgnoreCase("1")) {		// 歷史現價
					nQhis = 1;
					( (Button) findViewById(R.id.btn_dis03) ).setText("歷史");
				} else {
					nQhis = 0;
					( (Button) findViewById(R.id.btn_dis03) ).setText("標準");
				}
			}
			cs.close();

		} else {										// 更改廠商代號或員工代號
			StringBuffer mySqlBuf = new StringBuffer();
			mySqlBuf.append("select CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME,S2 from qcust");
			mySqlBuf.append(" where  CUSTNO=?");
			mySqlBuf.append(" and TR= ?");
			// TR is the first character of cKno followed by "0", so "31" matches TR "30". cKno
			// must not be empty.
			Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cKey), cKno.substring(0,1) + "0" });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				if (cMode == 0) {
					datax.mUser = cs.getString(cs.getColumnIndex("CUSTNO"));
					datax.mUsername = cs.getString(cs.getColumnIndex("CUSTNAME"));
					datax.dDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
					hisDiscount = datax.dDiscount;
					datax.nTrade = cs.getInt(cs.getColumnIndex("TRADETYPE"));
					datax.mBankno = cs.getString(cs.getColumnIndex("BANKNO"));
					datax.mBankname = mBankn;
					fQhis =  cs.getString(cs.getColumnIndex("S2"));
					if (!fQhis.equalsIgnoreCase("1")) {		// 歷史現價
						nQhis = 1;
						( (Button) findViewById(R.id.btn_dis03) ).setText("歷史");
					} else {
						nQhis = 0;
						( (Button) findViewById(R.id.btn_dis03) ).setText("標準");
					}
					((Button) this.findViewById(R.id.btn_custp)).setText(datax.mUser +"/" + datax.mUsername);
					((Button) this.findViewById(R.id.btn_100)).setText(datax.dDiscount + "");
					// The 100 button is hidden for discounts under 90, or whenever DEPT_SEND is 1.
					if (datax.dDiscount < 90 || nHintDisc == 1) {
						((Button) this.findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
					} else {
						((Button) this.findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
					}
					((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
					value.put("USER",datax.mUser);
					value.put("USERNAME",datax.mUsername);
					value.put("TRADETYPE",datax.nTrade);
					msCust=datax.mUser;
					msTrade=datax.nTrade;
				} else if (cMode == 1) {
					datax.mEmpid = cs.getString(cs.getColumnIndex("CUSTNO"));
					datax.mEmpname = cs.getString(cs.getColumnIndex("CUSTNAME"));
					((Button) this.findViewById(R.id.btn_emp)).setText(datax.mEmpid +"/" + datax.mEmpname);
					value.put("EMPID",datax.mEmpid);
					value.put("EMPNAME",datax.mEmpname);
				}
			}
			cs.close();
		}
		// Nothing is written when no lookup matched and no field was set.
		if (value.size() > 0) {
			value.put("DEPTNO", rDept);
			double Da = 0d;
			// Mode 5 updates only the header.
			if (cMode != 5) {
				Da = db.update("qitems", value, "FORMNO=? and QKIND=?", args);
			}
			// Bank fields are added only after the qitems update, so they reach qhead alone.
			if (cMode == 0) {
				value.put("BANKNO",datax.mBankno);
				value.put("BANKNAME",mBankn);
			}
			Da = db.update("qhead", value, "FORMNO=? and QKIND=?", args);
		}
		value.clear();
		db.close();
	}


	public void reItems(Context context, String formNo) {		// 重讀 Items		
		try {
			if (mAdapter.mPList != null) {
				mAdapter.mPList.clear();
			}
			SQLiteDatabase db = Utilis.getDB(this);
			StringBuffer mBuf = new StringBuffer();
			mBuf.append("select * from qitems").append(" where FORMNO=?");
			// Newest first, so item 0 after loading is the most recent line.
			mBuf.append(" order by CREATEDATETIME desc");
			PItemData datas = new PItemData();
			Cursor cursor = db.rawQuery(mBuf.toString(), new String[] { String.valueOf(formNo) });
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						datas = DBUtil.PItem.parseData(cursor);
						mAdapter.mPList.add(datas);
						cursor.moveToNext();
					}
					mAdapter.notifyDataSetChanged();
					dataO = (PItemData) mAdapter.getItem(0);
					Firstgood = dataO.mGoodsNo;
					CTIME = dataO.mTime;		//排序第一筆
				} else {
					Firstgood = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void chkItems(){
		LayoutInflater factory = LayoutInflater.from(this);
		final View v1 = factory.inflate(R.layout.fcount, null);
		final EditText edtCount = (EditText) v1.findViewById(R.id.edcount);
		final EditText edtUprice = (EditText) v1.findViewById(R.id.eduprice);
		final EditText edtDiscount = (EditText) v1.findViewById(R.id.ediscount);
		final Button BD1,BD2,BD3,BD4,BD5,BD6,BD7,BD8,BD9;
		BD1  = (Button) v1.findViewById(R.id.btn_disc1);      ( (Button) BD1).setText(DISC[0]);
		BD2  = (Button) v1.findViewById(R.id.btn_disc2);     ( (Button) BD2).setText(DISC[1]);
		BD3  = (Button) v1.findViewById(R.id.btn_disc3);		( (Button) BD3).setText(DISC[2]);
		BD4  = (Button) v1.findViewById(R.id.btn_disc4);		( (Button) BD4).setText(DISC[3]);
		BD5  = (Button) v1.findViewById(R.id.btn_disc5);		( (Button) BD5).setText(DISC[4]);
		BD6  = (Button) v1.findViewById(R.id.btn_disc6);		( (Button) BD6).setText(DISC[5]);
		BD7  = (Button) v1.findViewById(R.id.btn_disc7);		( (Button) BD7).setText(DISC[6]);
		BD8  = (Button) v1.findViewById(R.id.btn_disc8);		( (Button) BD8).setText(DISC[7]);
		BD9  = (Button) v1.findViewById(R.id.btn_disc9);		( (Button) BD9).setText(DISC[8]);
		final ImageView edtPic = (ImageView) v1.findViewById(R.id.imageV1);
		final TextView dUnit = (TextView) v1.findViewById(R.id.TextView02);
		// mOrddate is read as the pack size. Values of 1 or less mean single pieces only.
		nUnit = Utilis.toInt(data.mOrddate);
		if (nUnit <= 1) {
			nUnit = 1;
			isUnit = 0;
		} else {
			isUnit = 1;
		}
		Bitmap bm = Utilis.getLimitBitmap(data.mPic,200,200); 
		edtPic.setImageBitmap(bm);
		// Kinds 21, 31 and 41 share the quantity of 20, 30 and 40. Any other kind leaves counts as
		// it was.
		switch(myKind) {		//此時的數量 
		case  10 :
			counts = data.dUnit10;
			break;
		case  20 :
			counts = data.dUnit20;
			break;
		case  21 :
			counts = data.dUnit20;
			break;
		case  30 :
			counts = data.dUnit30;
			break;
		case  31 :
			counts = data.dUnit30;
			break;
		case  40 :
			counts = data.dUnit40;
			break;
		case  41 :
			counts = data.dUnit40;
			break;
		}
		// Packs are shown only when the quantity divides evenly. For example, 12 with a pack size
		// of 6 shows as 2 段.
		if (isUnit == 1 && nUnit>1 && counts%nUnit == 0) {
			counts = (counts/nUnit);
			dUnit.setText(nUnit+"段");
		} else {
			isUnit = 0;
			dUnit.setText("件");
		}
		edtCount.setText(counts + "");
		edtUprice.setText(data.dUnitprice + "");
		edtDiscount.setText(data.dDiscount + "");
		// With PSWD at 1, price and discount are hidden when backout[8] is "2" or the kind is 10,
		// 20 or 21.
		if (QPosff.PSWD == 1 && (backout[8].equalsIgnoreCase("2") || myKind == 10 || myKind == 20 || myKind == 21) ) {
			edtUprice.setVisibility(View.INVISIBLE);	// 單價 
			edtDiscount.setVisibility(View.INVISIBLE);	// 折扣
			BD1.setVisibility(View.INVISIBLE);
			BD2.setVisibility(View.INVISIBLE);
			BD3.setVisibility(View.INVISIBLE);
			BD4.setVisibility(View.INVISIBLE);
			BD5.setVisibility(View.INVISIBLE);
			BD6.setVisibility(View.INVISIBLE);
			BD7.setVisibility(View.INVISIBLE);
			BD8.setVisibility(View.INVISIBLE);
			BD9.setVisibility(View.INVISIBLE);
		}
		BD1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD1.getText().toString());
			}
		});
		BD2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD2.getText().toString());
			}
		});
		BD3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD3.getText().toString());
			}
		});
		BD4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD4.getText().toString());
			}
		});
		BD5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD5.getText().toString());
			}
		});
		BD6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD6.getText().toString());
			}
		});
		BD7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD7.getText().toString());
			}
		});
		BD8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD8.getText().toString());
			}
		});
		BD9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD9.getText().toString());
			}
		});
		dUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				double lCount = Utilis.toDouble(edtCount.getText().toString());
				// Switching to packs needs an exact multiple. Otherwise the count stays in pieces,
				// or is multiplied back if it was in packs.
				if (isUnit == 0 && nUnit>1  && lCount%nUnit == 0) {
					lCount = (lCount/nUnit);
					edtCount.setText(lCount + "");
					dUnit.setText(nUnit+"段");
					isUnit = 1;
				} else {
					if (isUnit == 1) {
						lCount = (lCount*nUnit);
						edtCount.setText(lCount + "");
						isUnit = 0;
						dUnit.setText("件");
					} else {
						isUnit = 0;
						dUnit.setText("件");
					}
				}
			}
		});
		//順便聚焦
		edtUprice.requestFocus();
		// 按確認送出
		new AlertDialog.Builder(APos.this)
		.setTitle(data.mGoodsNos + "/" + data.mGoodsName+"\n"+getString(R.string.detail_msg_fgalleryedu))
		.setView(v1)
		.setNeutralButton("確認傳回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				double nDisC = Utilis.toDouble(edtDiscount.getText().toString());
				double nCount = Utilis.toDouble(edtCount.getText().toString());
				double nPri = Utilis.toDouble(edtUprice.getText().toString());
				// In pack mode the entered count is in packs, so it is multiplied back to pieces
				// before saving. For example, 2 packs of 6 is stored as 12.
				if (isUnit != 0) {
					nCount = nCount*nUnit;
				}
				if (nDisC != data.dDiscount || counts != nCount || nPri != data.dUnitprice) {
					// Only a changed discount, count or price leads to a database write; closing
					// with identical values writes nothing.
					SQLiteDatabase db = Utilis.getDB(APos.this);
					ContentValues value = new ContentValues();
					value.put("DISCOUNT", nDisC);
					value.put("UNITPRICE",  nPri);
					// The quantity column is chosen from the first digit of msKind. For example,
					// kind "31" writes UNIT30, matching how kind 31 reads dUnit30.
					value.put("UNIT"+ msKind.substring(0,1) + "0",  nCount);
					// With f123 at 0 the line amount is rounded to a whole number, otherwise it
					// keeps 2 decimals. The discount is a percentage, so 3 × 100 at 95 gives 285.
					if (f123 == 0) {	//四捨五入
						value.put("SUBPRICE", (long)Math.round(nCount*nPri*nDisC/100));//行金額
					} else {
						value.put("SUBPRICE", Utilis.dedb(nCount*nPri*nDisC/100,2)); 		//行金額
					}
					// The line cost is rounded to a whole number under the same f123 switch,
					// otherwise it keeps 3 decimals.
					if (f123 == 0) {
						value.put("ACOST", (long)Math.round(nCount*data.dP1));		//行成本四捨五入
					} else {
						value.put("ACOST", Utilis.dedb(nCount*data.dP1,3));
					}
					if (data.dUnit != 0) {
						value.put("UNIT",  nCount);
					}
					String mPS = "";
					// PS flags a negative quantity with "退" and appends a discount strictly
					// between 0 and 100 as an integer. For example, -2 at 85 gives "退85".
					if (nCount < 0) { mPS = "退";} ;	//作標註
					if (nDisC < 100 && nDisC > 0) { mPS = mPS + (int) nDisC;} 		// 已打折
					value.put("PS", mPS);
					// Form, kind, goods number and creation time together pick one row, so
					// repeated lines of the same goods stay apart.
					String[] argsD = {msFno,msKind,data.mGoodsNos,data.mTime};
					db.update("qitems", value, "FORMNO=? and QKIND= ? and GOODSNOS=? and CREATEDATETIME=?", argsD);
					db.close();
					String Toot =recountHead(APos.this,msFno,"");
					// recountHead returns semicolon-separated totals, read here as receivable,
					// discount and net in that order.
					String[] arrayFieldH = Toot.toString().split(";");		//【應收】/折讓/【淨額】//
					( (Button) findViewById(R.id.btn_receive) ).setText(arrayFieldH[0]);			// 應收合計					
					( (Button) findViewById(R.id.btn_inc) ).setText(arrayFieldH[1]);		// 折扣 
					( (Button) findViewById(R.id.btn_mic) ).setText(arrayFieldH[2]);			// 淨額					
					// The list is reloaded after the header totals are shown, so it reflects the
					// saved row.
					mAdapter.getData(APos.this, msFno);		//先抓商品列過來 更新
				}
			}
		})
		.setNegativeButton("放棄編輯", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
}
