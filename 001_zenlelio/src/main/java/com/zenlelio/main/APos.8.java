package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.Utilis;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class APos extends Activity {

	private PItemAdapter mAdapter = null;

	// Read once, when the activity is constructed. DEPT must split into at least six parts,
	// because entries 0 and 5 are used.
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	private final String[] importStr = Utilis.getIni(this, "SYS", "IMPORT", 9).split("!&!");

	private String mBankn = "";
	// mode 為0為新增模式
	private int mMode = 0;

	private String Firstgood = "";
	int f123 = 0;
	int nUnit = 0;
	private double hisDiscount = 100.0;
	private double hisUnitprice = 0.0;
	private double hisP0 = 0.0;
	// Static, so one value is shared by every APos instance. It holds the 12 characters after the
	// first two of the system time. IsExistItem overwrites it with the CREATEDATETIME of the row
	// it merged into.
	private static String CTIME = DateUtil.getSystemTime().substring(2, 14);

	private String msCust = null;
	private String cust_no = null; // CUST編號
	private static int myKind = 30;
	// Derived from myKind, so "30". Its first digit picks the quantity column, for example "3" +
	// "0" gives UNIT30.
	private static String msKind = String.valueOf(APos.myKind);
	private String msFno = null; // FORMNO
	String rDept = deptStr[0];
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));

	private PItemData data = new PItemData();
	private PItemData datax = new PItemData();

	private void changeItems(int xx, int yy) {
		// When of_line is nonzero, no network means no change is made at all.
		if (of_line != 0) {
			if (Utilis.haveInternet(this) && of_line != 0) {
			}
			else {
				Toast.makeText(APos.this, "網路不正常,無法進行交易!!!!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		int[] locas = { 0, 1, 2 };

		Toast.makeText(APos.this,
				new StringBuilder().append(msCust).append("__")
				.append(msFno).append("___")
				.append(data.mGoodsNos).append("___")
				.append(msKind).append("___")
				.append(data.mTime).toString(),Toast.LENGTH_SHORT).show();
		
		String returnStr = null;
		returnStr = PosUtilis.changeItems(APos.this, rDept, msCust, msFno,
				data.mGoodsNos, msKind, data.mTime, locas, xx, yy, f123, 1);

		// 對SERVER SERVER Download資料
		if (Utilis.haveInternet(this) && of_line != 0) {
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();

			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2) + "!#%"); // USERNAME
			bfstrF.append("UID" + "!#%");

			bfstr.append(mBankn + "!#%");
			bfstrF.append("BANKNAME" + "!#%");//抓出BANK傳到SERVER

			bfstr.append(rDept + "!#%");
			bfstrF.append("DEPTNO" + "!#%");

			bfstr.append(deptStr[5] + "!#%");
			bfstrF.append("QPART" + "!#%");

			bfstr.append("0" + "!#%");
			bfstrF.append("ALONE" + "!#%");

			bfstr.append("" + "!#%");
			bfstrF.append("MODE" + "!#%");

			bfstr.append(returnStr.toString() + "!#%");
			bfstrF.append("SERVERSTR" + "!#%");

			bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 3) + "!#%"); // update
			bfstrF.append("LUPDATET3" + "!#%");

			bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 4));
			bfstrF.append("LUPDATE");

			// String.split drops trailing empty strings but keeps inner ones, so an empty LUPDATE
			// value makes fields shorter than fieldFs. The loop below runs over fields.length, so
			// that trailing name is then left out rather than throwing.
			final String fields[] = bfstr.toString().split("!#%");
			final String fieldFs[] = bfstrF.toString().split("!#%");
			Log.i("DOWNLOAD_bufDtr", bfstr.toString() + "___"
					+ bfstrF.toString());

			// The network call runs off the UI thread. The result is handed to mHandlerGVOB, which
			// runs on the looper of the thread that built the activity.
			new Thread() {
				public void run() {
					try {
						String uriAPI = "http://"
								+ importStr[0] + File.separator
								+ importStr[1] + File.separator
								+ "aa1_aa0_gvor.php";
						HttpPost httpRequest = new HttpPost(uriAPI);
						List<NameValuePair> params = new ArrayList<NameValuePair>();

						for (int x = 0; x < fields.length; x++) {
							params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
						}

						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(
									params, "UTF-8"));
							HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
							// Responses other than 200 are dropped without any message to the
							// user.
							if (httpResponse.getStatusLine()
									.getStatusCode() == 200) {
								String strResult = EntityUtils
										.toString(httpResponse.getEntity());
								mHandlerGVOB.obtainMessage(1, strResult).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	Handler mHandlerGVOB = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				// The marker must appear after at least one character, because an index of 0 fails
				// this test. The second ";" field is saved and is sent back as LUPDATE on the next
				// download.
				if (Hresult != null && Hresult.indexOf("aa1_aa0_gvo;") > 0) {
					String[] EchoStr = Hresult.split(";");
					Utilis.putIni(APos.this, "SYS", "AUPDATE", EchoStr[1], 4);

					SQLiteDatabase db = Utilis.getDB(APos.this);
					Cursor cs = db
							.rawQuery("select FORMNO from qitems where FORMNO=?",
									new String[] { String.valueOf(msFno) });
					// If the form has no items left, the caller gets POS_modify=1 and the screen
					// closes.
					if (cs.getCount() > 0) {
						mAdapter.getData(APos.this, msFno);
					} else {

						// 此單在QITEMS已無項目
						db.close();
						cs.close();
						Intent intentS = new Intent();
						intentS.putExtra("POS_modify", 1);
						setResult(RESULT_OK, intentS);
						finish();
					}
					db.close();
					cs.close();
				}
				break;
			default:
				break;
			}
		}
	};

	// Returns 1 only when an existing row of the same goods, time, discount and form was updated
	// in place, otherwise 0. fKind is bound to the DISCOUNT column.
	public int IsExistItem(String fNO, String fKind, String fKeyin, int fNumber) {
		int YN = 0;
		// 預設將YN定為false
		SQLiteDatabase db = Utilis.getDB(this);

		StringBuffer mySqlBuf = new StringBuffer();

		// 取商品編號 "-" 之前的部分
		String sGood = fKeyin.substring(0, fKeyin.indexOf("-"));

		if (Firstgood.length() > 0 && sGood.equalsIgnoreCase(Firstgood)) {
			mySqlBuf.delete(0, mySqlBuf.toString().length());
			mySqlBuf.append("select UNIT,UNIT10,UNIT20,UNIT30,UNIT40,P0,P1,DISCOUNT,UNITPRICE,SUBPRICE,ACOST,ORDDATE,CREATEDATETIME");

			mySqlBuf.append(" from qitems where GOODSNOS = ?"
					+ " and CREATEDATETIME=?"
					+ " and  DISCOUNT = ? and  FORMNO = ?"
					+ " order by CREATEDATETIME desc LIMIT 1");

			Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { fKeyin,
					String.valueOf(CTIME), String.valueOf(fKind), String.valueOf(fNO) });

			if (cs.getCount() > 0) {
				cs.moveToFirst();

				ContentValues value = new ContentValues();

				// 發現的話就更新進去
				hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));

				hisUnitprice=Math.round(cs.getDouble(cs
						.getColumnIndex("UNITPRICE")));

				hisP0 = Math.round(cs.getDouble(cs.getColumnIndex("P0")));
				// This local shadows the field nUnit. An ORDDATE above 1 acts as the minimum unit.
				// For example, ORDDATE 6, fNumber 2 and UNIT30 at 10 give 10 + 12 = 22.
				int nUnit = 1;
				// 當商品有最少單位時
				if (cs.getInt(cs.getColumnIndex("ORDDATE")) > 1) {
					nUnit = cs.getInt(cs.getColumnIndex("ORDDATE"));
				}

				double toti = 0.0;
				toti = Math.round(cs.getDouble(cs.getColumnIndex("UNIT"
						+ msKind.substring(0, 1) + "0"))
						+ (fNumber * nUnit));

				value.put("UNIT" + msKind.substring(0, 1) + "0",
						Double.valueOf(toti));
				// 計算商品小計 ( A*D*UNIT/100 )
				if (f123 == 0) {
					value.put("SUBPRICE", Math.round(hisUnitprice * hisDiscount
							* toti / 100));
				} else {
					value.put(
							"SUBPRICE",
							Utilis.dedb(hisUnitprice * hisDiscount * toti
									/ 100, 2));

				}
				// 計算商品成本 ( P1*UNIT )
				if (f123 == 0) {
					value.put("ACOST",
							Math.round(cs.getDouble(cs.getColumnIndex("P1"))
									* toti));
				} else {
					value.put("ACOST",
							Utilis.dedb(cs.getDouble(cs.getColumnIndex("P1"))
									* toti, 3));
				}
				value.put("P0",cs.getDouble(cs.getColumnIndex("P0")));

				// UNIT is only overwritten when it already holds a nonzero quantity.
				if (cs.getInt(cs.getColumnIndex("UNIT")) != 0) {
					value.put("UNIT", Double.valueOf(toti));
				}
				// Keeping the matched row's time makes the next call find the same row again.
				CTIME = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
				Toast.makeText(this, "最後一筆的CDT==" + CTIME, Toast.LENGTH_SHORT)
				.show();

				String[] args = {
						fNO,
						new StringBuilder().append(fKind).toString(),
						fKeyin,
						cs.getString(cs
								.getColumnIndex("CREATEDATETIME")) };

				int success = db.update("qitems", value,
						"FORMNO=? and DISCOUNT=? and GOODSNOS=? and CREATEDATETIME=?", args);
				if (success != 0) {
					YN = 1;
				}
			}
			cs.close();
		}

		db.close();
		return YN;
	}

	public String recountHead(Context context, String mKey, String mFmDate) {
		String atoot = null;
		SQLiteDatabase db = Utilis.getDB(context);

		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append("select sum(UNIT" + msKind.substring(0, 1)
				+ "0) as UNITS");

		mySqlBuf.append(" from qitems where FORMNO =?");
		mySqlBuf.append(" and QKIND =?");
		String[] keyArgs = { String.valueOf(mKey), msKind };
		String mySql = mySqlBuf.toString();
		// The quantities split into a nonnegative sum (dInc) and a negative sum (dMic). mySql
		// holds the base query so the second filter can replace the first.
		mySqlBuf.append("and UNIT" + msKind.substring(0, 1) + "0 >=0 ");
		Cursor cursory = db.rawQuery(mySqlBuf.toString(), keyArgs);
		if (cursory.getCount() > 0) {
			cursory.moveToFirst();
			datax.dInc = cursory.getInt(cursory.getColumnIndex("UNITS"));
		} else
			datax.dInc = 0;
		cursory.close();

		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append(mySql);
		mySqlBuf.append("and UNIT" + msKind.substring(0, 1) + "0 <0 ");
		Cursor cursorz = db.rawQuery(mySqlBuf.toString(), keyArgs);
		if (cursorz.getCount() > 0) {
			cursorz.moveToFirst();
			datax.dMic = cursorz.getInt(cursorz.getColumnIndex("UNITS"));
		} else
			datax.dMic = 0;
		cursorz.close();

		double SUBP = 0.0;
		double SUBT = 0.0;
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append("select FORMNO,sum(UNIT" + msKind.substring(0, 1)
				+ "0) as UNITS,sum(SUBPRICE) as SUBPRIS,");
		mySqlBuf.append("sum(ACOST) as ACOSTS,sum(UNIT"
				+ msKind.substring(0, 1) + "0 * P" + datax.nTrade
				+ ") as ATURESUM from qitems");
		mySqlBuf.append(" where FORMNO =?");
		mySqlBuf.append(" and QKIND =?");
		mySqlBuf.append(" group by FORMNO");

		// Because of the group by, a form without items gives no row and falls through to
		// resetting the head.
		Cursor cursorx = db.rawQuery(mySqlBuf.toString(), keyArgs);
		if (cursorx.getCount() > 0) {
			ContentValues value = new ContentValues();
			cursorx.moveToFirst();

			// 如果SUBP是負數記下
			double subP = cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"));
			// Rounds the absolute value and restores the sign afterwards, so negative totals round
			// away from zero the same way as positive ones. For example, PERS 9 turns -1234 into
			// -1240.
			double pm = 1.0;// 正負值
			if (subP < 0.0) {
				pm = -1.0;// 當為負值時
				subP = subP * pm;
			}

			int PERS = Utilis.toInt(Utilis.getIni(this, "SYS", "SDB", 8));

			if (!msKind.equalsIgnoreCase("10")) {
				if (PERS == 5) {
					// PERS 5 rounds to the nearest ten (1234 -> 1230), PERS 1 rounds down (1239 ->
					// 1230) and PERS 9 rounds up (1231 -> 1240). Any other value rounds to whole
					// units.
					SUBP = (Math.round(subP / 10.0)) * 10 * pm;
				} else if (PERS == 1) {
					SUBP = (Math.floor(subP / 10.0)) * 10 * pm;
				} else if (PERS == 9) {
					SUBP = (Math.ceil(subP / 10.0)) * 10 * pm;
				} else {
					SUBP = (Math.round(subP * pm));
				}
			} else {
				SUBP = (Math.round(subP * pm));
			}

			SUBT = Math.round(cursorx.getDouble(cursorx.getColumnIndex("ATURESUM")));

			BigDecimal bigSubP = new BigDecimal(SUBP);
			BigDecimal bigSubT = new BigDecimal(SUBT);

			// TR changes to msKind only when the total, the quantity or the form date changes.
			// Otherwise the stored TR is kept.
			if ((SUBP != datax.dAsum)
					|| (datax.dAtot != cursorx.getDouble(cursorx
							.getColumnIndex("UNITS")))
							|| (mFmDate.length() > 0)) {
				datax.mTR = msKind;
			}
			datax.dAsum = bigSubP.doubleValue();
			datax.dTuresum = bigSubT.doubleValue();
			datax.dAtot = cursorx.getDouble(cursorx.getColumnIndex("UNITS"));
			datax.dCosts = Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));

			// For example, dInc 5 and dMic -2 give "+5 -2", and dMic 0 gives just "+5".
			if (datax.dMic == 0) {
				datax.mHandno = "+" + datax.dInc;
			} else {
				datax.mHandno = "+" + datax.dInc + " " + datax.dMic;
			}
			if (mFmDate.length() > 0) {
				value.put("FORMDATE", mFmDate);
			}
			value.put("TR", datax.mTR);
			value.put("ASUM", Math.round(datax.dAsum));
			// BSUM = ASUM - DISMONEY + TRCASH.
			value.put("BSUM", Math.round(datax.dAsum - datax.dDismoney
					+ datax.dTrcash));
			value.put("ATOT", Math.round(datax.dAtot));
			value.put("COSTS", Math.round(datax.dCosts));
			value.put("HANDNO", datax.mHandno);
			value.put("BANKNAME", mBankn);
			// Kind 10 stores the cost sum as TURESUM. Other kinds store the sum of quantity times
			// P<nTrade>.
			if (myKind == 10) {
				if (f123 == 0) {
					value.put("TURESUM", Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS"))));
				} else {
					value.put(
							"TURESUM",
							Utilis.dedb(cursorx.getDouble(cursorx
									.getColumnIndex("ACOSTS")), 2));
				}
			} else {
				if (f123 == 0) {
					value.put("TURESUM", Math.round(bigSubT.doubleValue()));
				} else {
					value.put("TURESUM", Utilis.dedb(bigSubT.doubleValue(), 2));
				}
			}

			String[] args = { mKey, msKind, msCust };

			db.update("qhead", value, "FORMNO=? and QKIND =? and USER=?", args);

			cursorx.close();
		} else {
			Cursor csH = db
					.rawQuery("select * from qhead where FORMNO=?",
							new String[] { String.valueOf(mKey) });
			if (csH.getCount() > 0) {
				csH.moveToFirst();
				// With no payment or discount recorded, the head returns to an empty state.
				// Otherwise it is kept as TR Y1 with zero totals.
				if (csH.getDouble(csH.getColumnIndex("ORDCASH")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("ORDCARD")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("CASH")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("CARD")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("TRCASH")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("ATM")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("DISMONEY")) == 0.0) {
					db.execSQL("update qhead set TR=?"
							+ ",ASUM=0,ATOT=0,COSTS=0,HANDNO='+0',ISCONFIRM='N',ISCHECK='N',FINEDATE='',ORDDATE=''"
							+ " where FORMNO=?", new Object[] { msKind, mKey });
				} else {
					String SQL = "update qhead set TR='Y1',HANDNO='+0',ISCONFIRM='Y',ISCHECK='N',ATOT='0',ASUM=0,BSUM=0,COSTS=0 where FORMNO=?";
					db.execSQL(SQL, new Object[] { mKey });
				}
			}
			csH.close();
		}

		db.close();
		// For example, a total of 1230 with dInc 5 and dMic -2 gives "$:1230;+5;-2".
		atoot = "$:" + new BigDecimal(datax.dAsum).toString() + ";" + "+" + new BigDecimal(datax.dInc).toString() + ";"
				+ new BigDecimal(datax.dMic).toString();
		return atoot;
	}

	private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				Toast.makeText(APos.this, cust_no + "已進入updateDBHI程序!!",
						Toast.LENGTH_SHORT).show();

				// 開始更新資料庫
				updateDBHI(APos.this, cust_no, msFno, msKind, 0);
				break;
			}
		}
	};

	private DialogInterface.OnClickListener mListener2 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				SQLiteDatabase db = Utilis.getDB(APos.this);
				// 刪除資料
				db.execSQL("delete from qitems where FORMNO=?", new Object[] { msFno });
				// 連線模式下 TR 為空或 Y0/Y1/Y2 時表頭不刪除, 改標為 Y2
				Cursor csH = db.rawQuery(
						"select TR from qhead where FORMNO=?",
						new String[] { String.valueOf(msFno) });
				if (csH.getCount() > 0) {
					csH.moveToFirst();
					if (of_line != 0 && (csH.getString(0) == null
							|| csH.getString(0).equalsIgnoreCase("Y0")
							|| csH.getString(0).equalsIgnoreCase("Y1")
							|| csH.getString(0).equalsIgnoreCase("Y2"))) {

						// QKIND becomes the first kind digit plus "2", for example "32". Only a
						// head whose QKIND equals msKind is changed.
						db.execSQL("update qhead set TR='Y2',ID='1008',QKIND=?"
								+ ", CREATEDATETIME=?"
								+ ",ISCONFIRM='N',ISCHECK='N',BANKNAME=?"
								+ " where FORMNO=? and QKIND =?",
								new Object[] { msKind.substring(0, 1) + "2",
										DateUtil.getSystemTime().substring(2, 14),
										mBankn, msFno, msKind });

						// Only of_line 1 uploads. Other nonzero modes mark Y2 locally.
						if (Utilis.haveInternet(APos.this)
								&& of_line == 1) {
							// 上傳更新HI到SERVER
							DBCloud.aa1_aa0_update_HI(APos.this);
						}
						Toast.makeText(APos.this, "刪除資料且製作Y2成功",
								Toast.LENGTH_SHORT).show();
					} else {
						db.execSQL("delete from qhead where FORMNO=?"
								+ " and QKIND =?", new Object[] { msFno, msKind });
						Toast.makeText(APos.this, "刪除資料成功",
								Toast.LENGTH_SHORT).show();
					}
				}
				csH.close();
				db.close();

				// After deleting, the screen resets to a new empty form.
				mMode = 0; // New , ReNew
				iniHead();
				iniItems();

				mAdapter.getData(APos.this, msFno);

				Toast.makeText(APos.this, "新增中.........", Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};
}
