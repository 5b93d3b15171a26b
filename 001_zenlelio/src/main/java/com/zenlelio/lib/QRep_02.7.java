package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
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

@SuppressLint("HandlerLeak")
public class QRep_02 extends Activity {

	ReportAdapter mAdapter = null;
	private String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9)
			.split("!&!");
	String mEndDay = null;
	String mStartDay = null;
	String[] barStr;
	int Loca = 0;
	String sepa = "\r\n";
	StringBuffer sPrintB = new StringBuffer();
	StringBuffer mBuf = new StringBuffer();
	String USERN;
	int locations = 0;
	String mDept = "";
	int mCloud = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 4));
	String uriAPIP = String.valueOf(clouds) + "qrep02_p.php";
	String uriAPIPA4 = String.valueOf(clouds) + "qrep02_pA4.php";
	public ProgressDialog myDialog = null;
	String mKind = null;
	int nKind = 0;
	int isPrintDetail = 3; // 1: detail lines in receipt print, 4: detail lines in A4 export

	public class RepData {
		public String iGoods;
		public String iName;
		public String iImpo;
		public String iCountry;
		public int iSort;
		public String iPic;
		public String iCompany;
		public String iNumber;
		public String iMoney;
		public String iFormdate;
		public String iUnit2;
	}

	private void ListPrint() {
		RepData datas = (RepData) mAdapter.getItem(locations);
		mBuf = new StringBuffer();
		mBuf.append(makeSQLstr(datas, mBuf));
		StringBuffer mBuf2 = new StringBuffer();
		mBuf2.append(makeSQLstr2());

		// clouds go
		if (Utilis.haveInternet(this)
				&& Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) == 1 && mCloud > 0) {
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();

			this.ListPrintTitle(datas);

			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(mKind).append(";");
			bfstrF.append("QKIND").append(";");
			bfstr.append(this.USERN).append(";");
			bfstrF.append("USER").append(";");
			bfstr.append(mDept).append(";");
			bfstrF.append("DEPTNO").append(";");
			bfstr.append(mStartDay).append(";");
			bfstrF.append("STARTDAY").append(";");
			bfstr.append(mEndDay).append(";");
			bfstrF.append("ENDDAY").append(";");
			bfstr.append(mBuf2).append(";");
			bfstrF.append("SQLSECOND").append(";");
			bfstr.append(mBuf.toString());
			bfstrF.append("SQLADD");
			
			final String[] fields = bfstr.toString().split(";");
			final String[] fieldFs = bfstrF.toString().split(";");

			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............",
					true);
			new Thread() {
				public void run() {
					try {
						HttpPost httpRequest = new HttpPost(uriAPIP);
						Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPIP);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						for (int x = 0; x < fields.length; x++) {
							params.add(new BasicNameValuePair(fieldFs[x],
									fields[x]));
						}

						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(
									params, "UTF-8"));
							HttpResponse httpResponse = new DefaultHttpClient()
									.execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils
										.toString(httpResponse.getEntity());
								mHandlerQDR_2P.obtainMessage(1, strResult)
										.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						myDialog.dismiss();
					}
				}
			}.start();

		} else {
			// clouds end

			SQLiteDatabase db = Utilis.getDB(this);
			Cursor cs = db.rawQuery(mBuf.toString(), null);
			if (cs.getCount() > 0) {
				this.ListPrintTitle(datas);
				
				if (nKind != 10) {
				
					// print items code
					cs.moveToFirst();
				
					for (int ij = 0; ij < cs.getCount(); ij++) {
																		
						Loca += 5;
						sPrintB.append("AZ,10,"
								+ Loca
								+ ",1,2,0,0,--------------------------------------"
								+ sepa);

						Loca += 35;
						sPrintB.append("AZ,20," + Loca + ",1,1,0,0,日期:"+ cs.getString(1) + sepa);
						sPrintB.append("AZ,212," + Loca + ",1,1,0,0," + "單號:" + cs.getString(0) + sepa);
					
						if (nKind == 21 || nKind ==20) {
						
							if(cs.getString(12).equalsIgnoreCase(this.USERN)){	
								Loca += 25;
								sPrintB.append("AZ,30,"	+ Loca + ",1,2,0,0,金額:"+ new BigDecimal(Math.round(cs.getDouble(8))).toString() + sepa);
							} else {
								Loca += 25;
								sPrintB.append("AZ,30,"	+ Loca + ",1,2,0,0,(轉:"+ cs.getString(12) + ")" + (cs.getInt(8) *-1) + sepa);
							}	
						} else {
							Loca += 25;
							sPrintB.append("AZ,30,"	+ Loca + ",1,2,0,0,金額:"+ new BigDecimal(Math.round(cs.getDouble(8))).toString() + sepa);
						}

						
						if (cs.getInt(9) != 0) {
							if (nKind == 21 || nKind == 20) {	
								if(cs.getString(12).equalsIgnoreCase(this.USERN)){	
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "數量:" + cs.getInt(2) + "(折)"+ cs.getInt(9) + sepa);
								
								}else{
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "轉量:" + (cs.getInt(2)*-1) + "(折)"+ cs.getInt(9) + sepa);		
								}
									
							} else {	
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "數量:" + cs.getInt(2) + "(折)"+ cs.getInt(9) + sepa);
							}	
						} else {
							if (nKind == 21 || nKind == 20) {
								if(cs.getString(12).equalsIgnoreCase(this.USERN)){	
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "數量:" + cs.getInt(2) + sepa);
								}else{
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "轉量:" + (cs.getInt(2)*-1) + sepa);		
								}
							} else {
								sPrintB.append("AZ,232," + Loca + ",1,2,0,0,"+ "數量:" + cs.getInt(2) + sepa);
							}
						}
											
						int addLine = 0;
						if ((cs.getDouble(4) + cs.getDouble(5) + cs.getDouble(6) + cs
								.getDouble(7)) != 0) {
							Loca += 50;
							sPrintB.append("AZ,30," + Loca + ",1,1,0,0,"
									+ "入金:"
									+ new BigDecimal(cs.getDouble(4)
											+ cs.getDouble(6)).toString() + sepa);
							sPrintB.append("AZ,232," + Loca + ",1,1,0,0,"
									+ "票刷:"
									+ new BigDecimal(cs.getDouble(5)
											+ cs.getDouble(7)).toString() + sepa);
							addLine = 1;
						}
						if (cs.getInt(10) != 0 || cs.getInt(11) != 0) {
							if (addLine == 1) {
								Loca += 25;
								sPrintB.append("AZ,30," + Loca + ",1,1,0,0,"
										+ "匯款:"
										+ new BigDecimal(cs.getDouble(10))
												.toString() + sepa);
								sPrintB.append("AZ,232," + Loca + ",1,1,0,0,"
										+ "代運:"
										+ new BigDecimal(cs.getDouble(11))
												.toString() + sepa);
							} else {
								Loca += 50;
								sPrintB.append("AZ,170," + Loca + ",1,1,0,0,"
										+ "匯款:"
										+ new BigDecimal(cs.getDouble(10))
												.toString() + sepa);
								sPrintB.append("AZ,310," + Loca + ",1,1,0,0,"
										+ "代運:"
										+ new BigDecimal(cs.getDouble(11))
												.toString() + sepa);
							}
						} else {
							if (addLine == 0)
								Loca += 25;
						}
											
						//call detail					
						if (isPrintDetail==1) {
							Loca += 22;
							ListDetailPrintLocal(db,mBuf,datas,cs);							
						}
						
						// page full: print this part and start a new one
						if (Loca > 2400) {
							PosUtilis.startPartPrint(this, sPrintB, Loca);
							sPrintB.delete(0, sPrintB.toString().length());
							SystemClock.sleep(3000);
							sPrintB = PosUtilis.getPrintKind(this, 1);
							Loca = 0;
						}
						cs.moveToNext();
					}

				
				} else {
			
					// print items code
					cs.moveToFirst();
					for (int ij = 0; ij < cs.getCount(); ij++) {
						
						Loca += 5;
						sPrintB.append("AZ,10,"	+ Loca + ",1,2,0,0,--------------------------------------"	+ sepa);

						Loca += 35;
						sPrintB.append("AZ,20,"	+ Loca + ",1,1,0,0,日期:" + cs.getString(1) + sepa);
						sPrintB.append("AZ,212,"	+ Loca + ",1,1,0,0," + "單號:"	+ cs.getString(0) + sepa);
						
						Loca += 28;
						
						sPrintB.append("AZ,30,"	+ Loca + ",1,2,0,0," + "款數:"	+ cs.getString(4) + sepa);
						sPrintB.append("AZ,150,"	+ Loca + ",1,2,0,0," + "件數:"	+ cs.getString(3) + sepa);
						sPrintB.append("AZ,290,"	+ Loca + ",1,2,0,0," + "應付:"+ new BigDecimal(Math.round(cs.getDouble(2))).toString() + sepa);		
								
						if (isPrintDetail==1) {
							Loca += 50;
							ListDetailPrintLocal(db,mBuf,datas,cs);	
						} else 	Loca += 22;
						
						
						if (Loca > 2400) {
							PosUtilis.startPartPrint(this, sPrintB, Loca);
							sPrintB.delete(0, sPrintB.toString().length());
							SystemClock.sleep(3000);
							sPrintB = PosUtilis.getPrintKind(this, 1);
							Loca = 0;
						}
						cs.moveToNext();
					}	
				}
	
				//print end 
				if (Loca > 0) {
					sPrintB.append("AZ,10," + Loca
							+ ",1,2,0,0,--------------------------------------"
							+ sepa);
					Loca += 40;
					sPrintB.append("AZ,10," + Loca + ",1,1,0,0, TEL:"
							+ this.compStr[3] + "/FAX:" + this.compStr[4] + sepa);
					Loca += 30;
					sPrintB.append("AZ,10," + Loca + ",1,1,0,0, 地址:"
							+ this.compStr[2] + sepa);
					Loca += 30;
					sPrintB.append("AZ,10," + Loca + ",1,1,0,0, 印製:"
							+ DateUtil.getCurrentTime() + sepa);
					Loca += 100;
					sPrintB.append("AZ,20," + Loca
							+ ",1,2,0,0, 簽收人:____________________" + sepa);
					Loca += 150;
					PosUtilis.startPrint(this, sPrintB, Loca);
				}
			}
			db.close();
			cs.close();
			// clouds go
		}
		// clouds end
	}

	private void ListPrintA4() {
		RepData datas = (RepData) mAdapter.getItem(locations);
		StringBuffer mSQLstr = new StringBuffer();
		mSQLstr.append(makeSQLstr(datas, mBuf));
		// clouds go

		if (Utilis.haveInternet(this) && Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) == 1 && mCloud > 0) {
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();

			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(mKind).append(";");
			bfstrF.append("QKIND").append(";");
			bfstr.append(datas.iFormdate).append(";");
			bfstrF.append("USER").append(";");
			bfstr.append(this.barStr[8]).append(";");
			bfstrF.append("ISSOURCENO").append(";");
			bfstr.append(mStartDay).append(";");
			bfstrF.append("STARTDAY").append(";");
			bfstr.append(mEndDay).append(";");
			bfstrF.append("ENDDAY").append(";");
			bfstr.append(mSQLstr.toString());
			bfstrF.append("SQLADD");

			final String[] fields = bfstr.toString().split(";");
			final String[] fieldFs = bfstrF.toString().split(";");

			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............",
					true);
			new Thread() {
				public void run() {
					try {
						HttpPost httpRequest = new HttpPost(uriAPIPA4);
						Log.i("CALL_PHP_2A4", "呼叫執行緒PHP___到此一遊" + uriAPIPA4);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						for (int x = 0; x < fields.length; x++) {

							params.add(new BasicNameValuePair(fieldFs[x],
									fields[x]));
						}

						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(
									params, "UTF-8"));
							HttpResponse httpResponse = new DefaultHttpClient()
									.execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils
										.toString(httpResponse.getEntity());
								mHandlerQDR_2PA4.obtainMessage(1, strResult)
										.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						myDialog.dismiss();
					}
				}
			}.start();

		} else {
			// clouds end

			SQLiteDatabase db = Utilis.getDB(this);
			Cursor cs = db.rawQuery(mSQLstr.toString(), null);

			StringBuffer mBufA4 = new StringBuffer();

			if (cs.getCount() > 0) {
				if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41|| nKind == 11) {
					cs.moveToFirst();
					for (int ij = 0; ij < cs.getCount(); ij++) {
						for (int jj = 0; jj <= 11; jj++) {
							mBufA4.append(cs.getString(jj) + ";");
						}
						mBufA4.append("SSSS" + "\r\n");
						if (isPrintDetail==4) {
							mBufA4.append(ListDetailPrintLocalA4(db, datas, cs));
						}
						mBufA4.append(";HHHH" + "\r\n");
						cs.moveToNext();
					}

				} else {
					if (nKind == 10) {
						cs.moveToFirst();
						for (int ij = 0; ij < cs.getCount(); ij++) {
							for (int jj = 0; jj <= 4; jj++) {
								mBufA4.append(cs.getString(jj) + ";");
							}
							mBufA4.append("SSSS" + "\r\n");
							if (isPrintDetail==4) {
								mBufA4.append(ListDetailPrintLocalA4(db, datas, cs));
							}
							mBufA4.append(";HHHH" + "\r\n");
							cs.moveToNext();
						}
					} else {
						cs.moveToFirst();
						for (int ij = 0; ij < cs.getCount(); ij++) {
							for (int jj = 0; jj <= 12; jj++) {
																	
								mBufA4.append(cs.getString(jj) + ";");
									}
							mBufA4.append("SSSS" + "\r\n");
							if (isPrintDetail==4) {
								mBufA4.append(ListDetailPrintLocalA4(db, datas, cs));
							}
							mBufA4.append(";HHHH" + "\r\n");
							cs.moveToNext();
						}
					}
				}
			} //have > 0
			db.close();
			cs.close();
			
			Intent intent = new Intent();
			intent.putExtra("SERCH", datas.iFormdate);
			intent.putExtra("QKIND", nKind + "");
			intent.putExtra("MODE",isPrintDetail);
			intent.putExtra("DEPTNO", this.mDept);
			intent.putExtra("BUFSTR", mBufA4.toString());
			intent.putExtra("BUFTITLE", datas.iGoods + ";" + datas.iImpo + ";"
					+ datas.iName + ";" + datas.iCountry + ";" + datas.iMoney
					+ ";" + datas.iCompany);
			intent.putExtra("STARTDAY", mStartDay);
			intent.putExtra("ENDDAY", mEndDay);
			intent.setClass(QRep_02.this, MkqrSt.class);
			startActivity(intent);
			// clouds go
		}
		// clouds end
	}

	Handler mHandlerQDR_2PA4 = new Handler() {
		public void handleMessage(Message msg) {
			RepData datas = (RepData) mAdapter.getItem(locations);
			String Hresult = null;
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_2PA4", Hresult.substring(Hresult.indexOf("rep02;")+6));
					if (Hresult.indexOf("HHHH" + "\r\n") > 2) {
						Hresult = Hresult.substring(Hresult.indexOf("rep02;")+6);

						Intent intent = new Intent();
						intent.putExtra("SERCH", datas.iFormdate);
						intent.putExtra("QKIND", nKind + "");
						intent.putExtra("MODE",isPrintDetail);
						intent.putExtra("DEPTNO", mDept);
						intent.putExtra("BUFSTR", Hresult);
						intent.putExtra(
								"BUFTITLE",
								datas.iGoods + ";" + datas.iImpo + ";"
										+ datas.iName + ";" + datas.iCountry
										+ ";" + datas.iMoney + ";"
										+ datas.iCompany);
						intent.putExtra("STARTDAY", mStartDay);
						intent.putExtra("ENDDAY", mEndDay);
						intent.setClass(QRep_02.this, MkqrSt.class);
						startActivity(intent);
					}
				}
				break;
			}
		}
	};

}
