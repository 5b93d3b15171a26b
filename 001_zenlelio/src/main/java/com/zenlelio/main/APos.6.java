package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;
import java.math.BigDecimal;
import java.util.LinkedList;

/**
 * DefaultLocale and HandlerLeak lint warnings are suppressed for the whole activity.
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class APos extends Activity {

	/**  POS 檢查項目代號 **/
	public interface PItemKind {
		int TR10 = 10;
		int TR20 = 20;
		int TR21 = 21;
		int TR30 = 30;
		int TR31 = 31;
		int TR40 = 40;
		int TR41 = 41;
		int TR50=50;
	}

	// 0 shows unit price and subtotal in the list rounded to whole numbers; any other value shows
	// them to two decimals.
	int f123 = 0;

	/** 歷史單價(資料庫查詢) **/
	private double hisDiscount = 100;
	private double hisUnitprice = 0;
	private double hisP0 = 0;
	// Fixed once when the class loads, so every upDBH call with mode 3 writes this same creation
	// time.
	private static String CTIME = DateUtil.getSystemTime().substring(2, 14);

	private String msCust = null;
	// Static, so the POS kind is shared by every instance and by the static upDBH.
	private static int myKind = PItemKind.TR30; // POS作業別
	// Derived once from the initial myKind (e.g. "30"); it is used as the QKIND and TR value in
	// queries and writes.
	private static String msKind = myKind + "";
	private String msFno = null;

	// The trade names are split on "!&!" and indexed by PItemData.nTrade when rows are drawn.
	private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
	private int msTrade = 5;
	
	String rDept = deptStr[0];

	//1: 不顯示
	private int nHintDisc = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 5));
	private int nQhis = 0;
	// "1" means the standard price mode; any other value from the customer or vendor record
	// switches to history mode.
	private String fQhis = "1";
	private PItemData datax = new PItemData();

	class PItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		LinkedList<PItemData> mPList = new LinkedList<PItemData>();

		public PItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPList.size();
		}

		@Override
		public Object getItem(int i) {
			return mPList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_pos,null);
				/**建立ViewHolder**/
				holder = new ViewHolder();
				/**取得list_pos佈局檔內的各個widget物件**/

				holder.imageItem = (ImageView)convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNos = (TextView)convertView.findViewById(R.id.text_pgoodsnos);
				holder.textSenter = (TextView)convertView.findViewById(R.id.text_psenter);
				holder.textImpo = (TextView)convertView.findViewById(R.id.text_pimpo);
				holder.textName   = (TextView)convertView.findViewById(R.id.text_pname);
				holder.textMoney = (TextView)convertView.findViewById(R.id.text_pmoney);
				holder.textNumber = (TextView)convertView.findViewById(R.id.text_pnumber);
				holder.textCountry = (TextView)convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView)convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// With PSWD set to 1, the price and subtotal are hidden on TR10, TR20 and TR21 rows.
			if (QPosff.PSWD==1 && (myKind == PItemKind.TR10 || myKind== PItemKind.TR20|| myKind == PItemKind.TR21)) {
				holder.textMoney.setVisibility(View.INVISIBLE);
				holder.textCompany.setVisibility(View.INVISIBLE);
			}
			PItemData datas = new PItemData();
			datas = mPList.get(i);
			holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(datas.mPic, 80, 80));
			holder.textGoodsNos.setText(datas.mGoodsNos+"("+datas.mUnit1+")");
			if (f123 == 0) {
				holder.textMoney.setText("x單價:"+ Math.round(datas.dUnitprice));
			} else {
				holder.textMoney.setText("x單價:"+ Utilis.dedb(datas.dUnitprice,2));
			}
			
			if (f123 == 0) {
				holder.textCompany.setText("=小計:"+ Math.round(datas.dsubprice));
			} else {
				holder.textCompany.setText("=小計:"+ Utilis.dedb(datas.dsubprice,2));
			}
			
			if (nHintDisc == 0)  holder.textNumber.setText("x "+ datas.dDiscount);
			else        holder.textNumber.setText("");

			// Each kind shows its own quantity field; TR21, TR31 and TR41 reuse the quantity of
			// their base kind.
			switch (myKind){
			case PItemKind.TR10 : holder.textImpo.setText("進: "+Math.round(datas.dUnit10)+"件"); break;
			case PItemKind.TR20 : holder.textImpo.setText("出: "+Math.round(datas.dUnit20)+"件"); break;
			case PItemKind.TR21 : holder.textImpo.setText("出: "+Math.round(datas.dUnit20)+"件"); break;
			case PItemKind.TR30 : holder.textImpo.setText("銷: "+Math.round(datas.dUnit30)+"件"); break;
			case PItemKind.TR31 : holder.textImpo.setText("銷: "+Math.round(datas.dUnit30)+"件"); break;
			case PItemKind.TR40 : holder.textImpo.setText("員購:"+Math.round(datas.dUnit40)+"件"); break;
			case PItemKind.TR41 : holder.textImpo.setText("員購:"+Math.round(datas.dUnit40)+"件"); break;
			}

			holder.textName.setText(datas.mGoodsName);
			holder.textSenter.setText(datas.mFinedate);
			if (nHintDisc == 0)  {
				// nTrade must be a valid index into tradeStr.
				holder.textCountry.setText(tradeStr[datas.nTrade]+"("+datas.mPS+")");}
			else {
				holder.textCountry.setText(tradeStr[datas.nTrade]); 
			}
			return convertView;
		}

		/** 各列的widget物件 **/
		private class ViewHolder {
			ImageView imageItem;
			TextView textMoney;
			TextView textName;
			TextView textGoodsNos;
			TextView textSenter;
			TextView textImpo;
			TextView textCountry;
			TextView textCompany;
			TextView textNumber;
		}

		/**取得表頭的資料**/
		public void getData(Context context,String formNo){
			SQLiteDatabase db = Utilis.getDB(context);
			boolean isHead = false;

			try{
				StringBuffer mBuf = new StringBuffer();

				mBuf.append("select * from qhead")
				.append(" where FORMNO=?")
				.append(" and QKIND =?");

				Cursor cursorh = db.rawQuery(mBuf.toString(),new String[]{String.valueOf(formNo), msKind});

				if (cursorh != null) {
					try{
						if (cursorh.getCount() > 0) {
							isHead = true;
							// Only the first matching header row is read.
							cursorh.moveToFirst();
							Toast.makeText(context, msFno+"資料載入中...請稍候!", Toast.LENGTH_SHORT).show();
							datax.mTR = cursorh.getString(cursorh.getColumnIndex("TR"));
							datax.nID =	cursorh.getInt(cursorh.getColumnIndex("ID"));
							datax.mHandno =	cursorh.getString(cursorh.getColumnIndex("HANDNO"));
							datax.mFno = cursorh.getString(cursorh.getColumnIndex("FORMNO"));
							datax.mFormdate = cursorh.getString(cursorh.getColumnIndex("FORMDATE"));
							datax.mTime = cursorh.getString(cursorh.getColumnIndex("CREATEDATETIME"));
							datax.mIsconfirm=cursorh.getString(cursorh.getColumnIndex("ISCONFIRM"));
							datax.mIscheck = cursorh.getString(cursorh.getColumnIndex("ISCHECK"));
							datax.mEmpid	 = cursorh.getString(cursorh.getColumnIndex("EMPID"));
							datax.mEmpname = cursorh.getString(cursorh.getColumnIndex("EMPNAME"));
							datax.mUser = cursorh.getString(cursorh.getColumnIndex("USER"));
							msCust  = datax.mUser; //客戶相關
							datax.mUsername = cursorh.getString(cursorh.getColumnIndex("USERNAME"));
							datax.nTrade = cursorh.getInt(cursorh.getColumnIndex("TRADETYPE"));
							msTrade=datax.nTrade;
							datax.mDeptno = cursorh.getString(cursorh.getColumnIndex("DEPTNO"));
							/**部門別為空,則用預設**/
							if (datax.mDeptno==null || datax.mDeptno.length()<=0) datax.mDeptno=rDept;
							datax.mOrddate = cursorh.getString(cursorh.getColumnIndex("ORDDATE"));
							datax.mFinedate = cursorh.getString(cursorh.getColumnIndex("FINEDATE"));
							datax.mIslist = cursorh.getString(cursorh.getColumnIndex("ISLIST"));
							datax.mBankno = cursorh.getString(cursorh.getColumnIndex("BANKNO"));
							datax.mBankname = cursorh.getString(cursorh.getColumnIndex("BANKNAME"));
							datax.dOrdcash = cursorh.getDouble(cursorh.getColumnIndex("ORDCASH"));
							datax.dOrdcard = cursorh.getDouble(cursorh.getColumnIndex("ORDCARD"));
							datax.dCash = cursorh.getDouble(cursorh.getColumnIndex("CASH"));
							datax.dCard = cursorh.getDouble(cursorh.getColumnIndex("CARD"));
							datax.dAtot = cursorh.getDouble(cursorh.getColumnIndex("ATOT"));
							datax.dAsum = cursorh.getDouble(cursorh.getColumnIndex("ASUM"));
							datax.dBsum = cursorh.getDouble(cursorh.getColumnIndex("BSUM"));
							datax.dCosts = cursorh.getDouble(cursorh.getColumnIndex("COSTS"));
							datax.dTuresum = cursorh.getDouble(cursorh.getColumnIndex("TURESUM"));
							datax.dDismoney = cursorh.getDouble(cursorh.getColumnIndex("DISMONEY"));
							datax.dAtm = cursorh.getDouble(cursorh.getColumnIndex("ATM"));
							datax.dTrcash = cursorh.getDouble(cursorh.getColumnIndex("TRCASH"));
							datax.mAtmdate = cursorh.getString(cursorh.getColumnIndex("ATMDATE"));
							datax.mhPs	= cursorh.getString(cursorh.getColumnIndex("PS"));
							datax.mhPs1	= cursorh.getString(cursorh.getColumnIndex("PS1"));
							datax.mhPs2	= cursorh.getString(cursorh.getColumnIndex("PS2"));
							
							String mHandno = datax.mHandno;
							if (mHandno!=null && mHandno.length()>0) {
								// HANDNO carries the increment after "+" and the decrement from
								// "-" on. For "A+5-3", the increment is parsed from "5" and the
								// decrement from "-3", because that substring keeps the minus
								// sign.
								if (mHandno.indexOf("+")>=0 && mHandno.indexOf("-")>0) {
								datax.dInc = Utilis.toInt(mHandno.substring(mHandno.indexOf("+")+1, mHandno.indexOf("-")));
								datax.dMic = Utilis.toInt(mHandno.substring(mHandno.indexOf("-")));
								}
								else if (mHandno.indexOf("+")>=0){
									datax.dInc = Utilis.toInt(mHandno.substring(mHandno.indexOf("+")+1));
									datax.dMic = 0;
								} else {
									datax.dInc = 0;
									datax.dMic = 0;
								}
							} else {
								datax.dInc = 0;
								datax.dMic = 0;
							}
							
							BigDecimal bigAsum = new BigDecimal(datax.dAsum);
							((Button)findViewById(R.id.btn_receive)).setText(bigAsum.toString());
							((Button)findViewById(R.id.btn_inc)).setText(datax.dInc+"");
							((Button)findViewById(R.id.btn_mic)).setText(datax.dMic+"");
							((Button)findViewById(R.id.edps1)).setText(datax.mhPs1+"");
							((Button)findViewById(R.id.edps)).setText(datax.mhPs+"");
							
							/** 客戶歷史 **/
							String[] csArgs;

							mBuf = mBuf.delete(0,mBuf.toString().length());
							/** 非進貨可以歷史查詢 **/
							if (!msKind.equalsIgnoreCase("10")){
								mBuf.append("select DISCOUNT,S2 from qcust"
										+" where  CUSTNO=?"
										+" and TR= ?");
								csArgs = new String[]{String.valueOf(msCust), msKind.substring(0,1)+"0"};
							}
							else {
								// For vendors, the EMPID column is read as the second column, so
								// it becomes fQhis.
								mBuf.append("select DISCOUNT,EMPID from qfact"
										+" where  FACTNO=?");
								csArgs = new String[]{String.valueOf(msCust)};
							}
							Cursor cs = db.rawQuery(mBuf.toString(), csArgs);
							if (cs.getCount()>0){
								cs.moveToFirst();
								datax.dDiscount = cs.getDouble(0);
								fQhis =cs.getString(1);
								/*記錄這一次折扣的動作*/
								hisDiscount = datax.dDiscount;
								((Button)findViewById(R.id.btn_100)).setText(hisDiscount+"");
								// The last-used discount is offered only when it is at least 90
								// and discount hints are shown.
								if ( (hisDiscount <90 || nHintDisc ==1)){
									((Button)findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
								} else {
									((Button)findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
								}
							}
							cs.close();
							
							if (!fQhis.equalsIgnoreCase("1")){
								nQhis=1;
								((Button)findViewById(R.id.btn_dis03)).setText("歷史");
							}
							else {
								nQhis=0;
								((Button)findViewById(R.id.btn_dis03)).setText("標準");
							}
							
		
							iniMode();
							iniScreenData();
							isHead = true;
						}
					}catch(Exception e) {
						e.printStackTrace();
					} finally {
						cursorh.close();
						cursorh=null;
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}

			// The database is closed before reItems runs.
			db.close();
			/*-----------------------------
			* 取得表身
			*-----------------------------*/
			reItems(APos.this,formNo);
		}
	}

	public interface PItemMode {
		//新增、修改、查詢
		int ADD=0;
		int EDIT=1;
		int SEARCH=2;
	}

	public interface PItemWhere {
		int Qposf = 0;
		int Qcust = 1;
		int DataManage = 2;
	}
	
	// Fills the qhead values for form Fno. Only ADD inserts and EDIT updates. SEARCH and mode 3
	// just fill value for the caller.
	public static void upDBH(Context context,int xMode,String Fno,ContentValues value,PItemData datax) {
		value.put("TR",msKind);
		value.put("QKIND",msKind);
		value.put("FORMNO", Fno);
		// For purchase kinds in SEARCH mode, HANDNO is taken from the batch number instead of the
		// hand number.
		if (msKind.substring(0,1).equalsIgnoreCase("1") && xMode == PItemMode.SEARCH) {
			value.put("HANDNO",datax.mBatch);
		} else {
			value.put("HANDNO",datax.mHandno);
		}
		value.put("FORMDATE",datax.mFormdate);
		if (xMode == 3)	value.put("CREATEDATETIME",CTIME);
		else value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
		value.put("ISCONFIRM",datax.mIsconfirm);
		value.put("ISCHECK",datax.mIscheck);
		value.put("EMPID",datax.mEmpid);
		value.put("EMPNAME",datax.mEmpname);
		value.put("USER",datax.mUser);
		value.put("USERNAME",datax.mUsername);
		value.put("TRADETYPE", datax.nTrade);
		value.put("DEPTNO", datax.mDeptno);

		// New and edited headers reset every amount, date and remark to empty or zero.
		if (xMode < PItemMode.SEARCH) {
			SQLiteDatabase db = Utilis.getDB(context);
			value.put("ID", "0");
			value.put("ISLIST","");
			value.put("ORDCASH", 0);
			value.put("ORDCARD", 0);			
			value.put("CASH", 0);
			value.put("CARD", 0);
			value.put("ATOT", 0);
			value.put("ORDDATE","");
			value.put("FINEDATE","");
			value.put("ASUM", 0);
			value.put("BSUM", 0);
			value.put("BILLRATE", 0);
			value.put("TURESUM", 0);
			value.put("DISMONEY", 0);
			value.put("ATM", 0);
			value.put("TRCASH", 0);	
			value.put("ATMDATE", "");
			value.put("PS","");
			value.put("PS1","");
			value.put("PS2","");
			value.put("BANKNO", datax.mBankno);
			value.put("BANKNAME",datax.mBankname);
			if (xMode==PItemMode.ADD) {
				db.insert("qhead",null,value);
				db.close();
			}
			else {
				String[] args={Fno};
				db.update("qhead",value,"FORMNO=? ",args);
			}
			db.close();
		}
	}

	/**
	 * 歷史價查詢
	 */
	public boolean Qhis(Context context,String user,String goodsno,String year,int season,int mode){
		boolean YN =false;
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = null;
		StringBuffer mySqlBuf=new StringBuffer();
		String[] args;
		// Outside the POS screen, the price comes from the year/season mapping table, and the
		// discount is reset to 100.
		if (mode !=PItemWhere.Qposf) {
			mySqlBuf.append("select APRI from qc_ppri where BPRI=? and YEAR=? and SEASON=?");
			args = new String[]{String.valueOf(goodsno), String.valueOf(year), String.valueOf(season)};
			Toast.makeText(this, "歷史價/對照表"+goodsno+" YEAR="+year+" SEASON="+season, Toast.LENGTH_SHORT).show();
			cs = db.rawQuery(mySqlBuf.toString(),args);
			if (cs.getCount() >0) {
				cs.moveToFirst();
				hisUnitprice = cs.getDouble(0);
				hisDiscount=100;
				YN=true;
			}
		}
		else {
			mySqlBuf.append("select UNITPRICE,DISCOUNT,P0,GOODSNAME from qitems");
			mySqlBuf.append(" where GOODSNO = ?");
				// On TR31, a customer code starting with "Z" also matches by department, using the
				// code without the Z: "Z05" matches DEPTNO "05".
				if (user.indexOf("Z")==0 && myKind==PItemKind.TR31) {
					mySqlBuf.append(" and (USER= ? or DEPTNO=?)");
					args = new String[]{String.valueOf(goodsno), user, user.substring(1)};
				}
				else {
					mySqlBuf.append(" and USER= ? and QKIND= ?");
					args = new String[]{String.valueOf(goodsno), user, msKind};
				}
			// Rows are sorted oldest first, so moveToLast picks the most recent form's price.
			mySqlBuf.append(" order by FORMDATE,CREATEDATETIME");		
			cs = db.rawQuery(mySqlBuf.toString(),args);
			if (cs.getCount() > 0){
				cs.moveToLast();
				hisUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
				hisDiscount= cs.getDouble(cs.getColumnIndex("DISCOUNT"));
				hisP0	   = cs.getDouble(cs.getColumnIndex("P0"));
				YN=true;
				Toast.makeText(this, "歷史價"+hisUnitprice, Toast.LENGTH_SHORT).show();
			}
		}
		db.close();
		cs.close();
		return YN;
	}

}
