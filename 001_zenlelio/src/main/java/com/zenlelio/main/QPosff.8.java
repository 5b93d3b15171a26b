package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.zenlelio.lib.Utilis;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Activity that builds a daily settlement label and sends it over TCP to a label printer.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class QPosff extends Activity {

	ExpandItemAdapter mExpandAdapter = null;

	// ====================================================================
	// dis set value
	// ====================================================================
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	// Field 5 of DEPT_SEND selects which forms count as unsettled.
	private String[] DeptSend = Utilis.getIni(this, "SYS", "DEPT_SEND", 9).split("!&!");
	private String mDept = "SOS";
	String[] pKind = Utilis.getIni(this, "SYS", "PKIND", 9).split("!&!");
	String mKind = null;
	int nKind = 0;
	
	// ====================================================================
	// group buffer
	// ====================================================================
	class GroupData {
		public String strText1;
		public String strTextG1;
		public String strTextG2;
		public String strText2;
		public String strTime;
		public String strPic;
		public String strOriMoney;
		public String strMoney;
		public String SEARCH;
	}

	// ====================================================================
	// all buffer
	// ====================================================================
	class PxData {
		public String iFormdate;
		public String iName;
		public String iCountry;
		public String iNumber;
		public String iGoods;
		public String iImpo;
		public String iMoney;
		public String iCompany;
		public String iCreatetime;
		public String iPic;
	}

	// Prints the settlement for one group, whose strTextG1 is used as the date. When mode is 1,
	// each form is followed by its item lines. Nothing is printed if printing is disabled or the
	// group has no children.
	private void rep_today(int groupPosition, int mode) {
		GroupData datag = mExpandAdapter.groups.get(groupPosition);
		SQLiteDatabase db = Utilis.getDB(this);

		// ---------------------------------------------------------------------------------------
		// 找出今天的交易記錄
		// ---------------------------------------------------------------------------------------
		String SQL = "select sum(BSUM),sum(ATOT),sum(CASH),sum(CARD),sum(ORDCASH),sum(ORDCARD),sum(DISMONEY),sum(ATM) from qhead where (FORMDATE=? or FINEDATE=? or ORDDATE=?) and TRADETYPE='5' and QKIND=? ";
		SQL += " and ISCONFIRM='Y' and ISCHECK='N'";
		String tradeDept;
		// "SOS" means no specific department is chosen, so the first configured department is used
		// instead.
		if (!mDept.equalsIgnoreCase("SOS")) {
			tradeDept = mDept;
		} else {
			tradeDept = deptStr[0];
		}
		SQL += " and DEPTNO=?";
		// The same date is bound three times, so a row matches if any of FORMDATE, FINEDATE or
		// ORDDATE equals it.
		Cursor trade5 = db.rawQuery(SQL, new String[] { String.valueOf(datag.strTextG1), String.valueOf(datag.strTextG1), String.valueOf(datag.strTextG1), String.valueOf(mKind), tradeDept });
		String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split("!&!");
		int Loca = 0;

		// A "0" in the seventh company field disables printing, and the method does nothing else.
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
				// nKind must be at least 10. For example, nKind 20 selects pKind[1]; 0–9 give
				// index −1 and throw.
				sPrintB.append("AZ,8," + Loca + ",1,2,0,0," + datag.strTextG1 + " " + pKind[(nKind / 10) - 1] + "日結單" + sepa);
				// =================================================================================
				// get the total not yet settled
				// =================================================================================
				SQL = "select sum(BSUM)-(sum(CASH)+sum(CARD)+sum(ORDCASH)+sum(ORDCARD)+sum(ATM)) from qhead where QKIND=? ";
				// A value of 2 restricts the total to confirmed, unchecked forms, matching the
				// daily query.
				int ORS = Utilis.toInt(DeptSend[5]);
				// Unless the mode is 2, forms that are checked but not yet confirmed also count as
				// unsettled.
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
				Cursor allcs = db.rawQuery(SQL, new String[] { String.valueOf(mKind), allDept });
				// An aggregate query always returns exactly one row. A NULL sum (no matching
				// forms) is read by getInt as 0.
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
						// iName must have at least 6 characters; only the part from index 6 onward
						// is printed.
						sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iFormdate + "(" + data.iName.substring(6) + ")" + sepa);
						sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iMoney + sepa);
						Loca = Loca + 30;
						sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + data.iCountry + data.iFormdate + sepa);
						sPrintB.append("AZ,270," + Loca + ",1,1,0,0," + data.iCompany + sepa);
						Loca = Loca + 5;
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0," + "--------------------------------------" + sepa);
						Loca = Loca + 30;
						if (mode == 1) {
							Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40,UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[] { String.valueOf(data.iFormdate) });
							if ((ask.getColumnCount()) > 0) {
								Loca = Loca + 5;
								while (ask.moveToNext()) {
									sPrintB.append("AZ,13," + Loca + ",1,1,0,0," + ask.getString(0) + "(" + ask.getString(2) + ")" + ask.getString(1) + sepa);
									Loca = Loca + 30;
									// The quantity column is chosen by QKIND: (QKIND / 10) + 3
									// picks column 4–7 (UNIT10–UNIT40). QKIND 10 reads UNIT10 and
									// 40 reads UNIT40; any other value reads a different column.
									sPrintB.append("AZ,23," + Loca + ",1,1,0,0," + ask.getString((ask.getInt(3) / 10) + 3) + "件 X " + ask.getString(8) + " X " + ask.getString(9) + " % = " + ask.getString(10) + " (" + ask.getString(11) + ")" + sepa);
									// No line gap follows the last item because the closing
									// separator adds its own 5-dot step.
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
									// Same QKIND-to-column mapping as the narrow layout: 10 maps
									// to UNIT10, 40 maps to UNIT40.
									sPrintB.append("AZ,28," + Loca + ",1,1,0,0," + ask.getString((ask.getInt(3) / 10) + 3) + "件 X " + ask.getString(8) + " X " + ask.getString(9) + " % = " + ask.getString(10) + " (" + ask.getString(11) + ")" + sepa);
									// Same spacing rule as the narrow layout: the last item gets
									// no extra gap.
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
				// Codes 0000 and 9600 are excluded, and the rows are listed in creation order.
				Cursor csMacc = db.rawQuery(SQL, new String[] { String.valueOf(datag.strTextG1), deptStr[0] });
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
					MM = datag.strOriMoney.toString();
					if (MM.indexOf("現金") >= 0) {
						if (MM.indexOf("/") > 0) {
							// The "+3" skips the two characters of "現金" plus one separator, and
							// the amount ends at the first "/". For example, "現金:1200/刷卡:300"
							// yields 1200.
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金") + 3, MM.indexOf("/")));
						} else {
							// Without a "/", everything after "現金:" is taken as the cash amount.
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金:") + 3));
						}
					}
					// The closing cash balance is the parsed cash plus the non-operating net
					// (income minus expense). For example, 1200 + (500 − 200) prints 1500.0.
					sPrintB.append("AZ,15," + Loca + ",1,1,0,0,本日現金結存 : " + (cashM + maccCash) + sepa);
					Loca = Loca + 30;
				}
				csMacc.close();
				// The database is closed before the network send; nothing after this reads it.
				db.close();

				// A bottom margin of 80 dots is counted in the label length.
				Loca = Loca + 80;

				// =================================================================================
				// send the label to the barcode printer
				// =================================================================================
				if (sPrintB.toString().length() > 0) {
					String lenS = "0000" + (int) (Loca / 7.32);
					// The four "XXXX" characters at offsets 2–5 of the "^Q" header are overwritten
					// with the label length, Loca / 7.32 zero-padded to four digits. For example,
					// Loca 1464 gives 200, written as "0200". Only the last four digits are kept,
					// so a result above 9999 is truncated. This must run after the last Loca
					// increment.
					sPrintB.replace(2, 6, lenS.substring(lenS.length() - 4, lenS.length()));
					sPrintB.append("E" + sepa);

					String address = null;
					int port = 0;
					int success = 1;
					// The printer host and port are fields 4 and 5 of the same BAR_IP entry.
					address = Utilis.getIni(this, "SYS", "BAR_IP", 4);
					port = Utilis.toInt(Utilis.getIni(this, "SYS", "BAR_IP", 5));
					InetAddress serverAddr = null;
					SocketAddress sc_add = null;
					Socket socket = null;
					try {
						// =============================================================
						// 创建一个InetAddress
						// =============================================================
						serverAddr = InetAddress.getByName(address);

						// =============================================================
						// 创建一个InetSocketAddress,指定IP和端口
						// =============================================================
						sc_add = new InetSocketAddress(serverAddr, port);

						// =============================================================
						// 实例化Socket
						// =============================================================
						socket = new Socket();

						// =============================================================
						// 将流对接到网络
						// =============================================================
						socket.connect(sc_add, 2000);
						DataOutputStream out = new DataOutputStream(socket.getOutputStream());

						// =============================================================
						// 发送数据流
						// =============================================================
						byte data[] = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");
						out.write(data, 0, data.length);
						// The toast appears only when the whole label has been written. Failures
						// show no message.
						Toast.makeText(this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();

					} catch (UnknownHostException e) {
						success = 0;
					} catch (SocketException e) {
						success = 0;
					} catch (IOException e) {
						success = 0;
					} finally {
						// =============================================================
						// 关闭
						// =============================================================
						try {
							// The socket is still null if host lookup failed, so there is nothing
							// to close.
							if (socket != null) {
								socket.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

}
