/*
 * Shows a three-level receivables drill-down for stores over a chosen date range: totals per
 * department, then per-day totals for one department, then the single forms of one day. Each level
 * is filled from the local SQLite database or, when the device is online and remote import is
 * enabled in the ini settings, by posting the SQL text to a remote PHP script on a worker thread
 * and passing the text reply to a Handler. Both paths produce one text format: a header row, then
 * comma-separated rows, each ending with ';SSSS\r\n'. showList, showList31 and showList32 parse
 * that format into RepData rows for three adapters. The field Floor records which level is
 * visible, and the exit button steps back through the levels. Rows can also be printed as label
 * printer commands, or passed to MkqrSt as an A4 report.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.pwbuyer.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The suppression covers the four anonymous Handler fields, which hold an implicit reference to
 * this activity while worker threads post replies to them.
 */
@SuppressLint("HandlerLeak")
public class QRep_12 extends Activity {
	/**
	 * Each adapter backs one drill-down level: mAdapter the department totals, mAdapter1 the
	 * per-day rows of one department, mAdapter2 the forms of one day. The list of a level is
	 * cleared before that level is refilled.
	 */
	ReportAdapter mAdapter = null;
	ReportAdapter mAdapter1 = null;
	ReportAdapter mAdapter2 = null;

	TextView mTextDuration = null;

	/**
	 * Selects the date stepping: 101 one day, 102 one week, 103 one month, 104 a range picked in a
	 * dialog. onCreate overwrites this default from the "search_mode" extra (104 if absent) before
	 * chkMode reads it.
	 */
	int mMode = 103;
	private final int RESULT_GALLERY = 6666;

	interface GroupMode {
		int TOP1 = 1;
		int TOP2 = 2;
		int TOP3 = 3;
		int TOP4 = 4;
	}

	int mGroupMode = GroupMode.TOP1;

	/**
	 * Base folder for the printer file: the external storage root followed by an ini value. Field
	 * initializers like this one call Utilis.getIni with the activity before onCreate has run.
	 */
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ Utilis.getIni(this, "SYS", "YEAR", 7);
	final String myPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	String mEndDay = null;
	String mStartDay = null;

	/**
	 * PSWD == 1 hides the bracketed figure (receivable minus cost minus TRCASH) in the rows and in
	 * the header totals. Any other value shows it.
	 */
	private int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
	int nPart = 0;
	String USER;
	/**
	 * Positions of the last tapped row in mListView1 (locations) and mListView (locationa). The
	 * dialog callbacks and mHandlerQDR_3A4 read them later, so a new tap before a reply arrives
	 * changes which row the reply is applied to.
	 */
	int locations = 0, locationa = 0;

	/**
	 * SQLADD is the QKIND filter, optionally with TRADETYPE, that is appended to every qhead query
	 * in this class. The options menu replaces it; the default covers all four kinds.
	 */
	String SQLADM = "", SQLADD = "(a.QKIND ='30' OR a.QKIND ='31' OR a.QKIND ='40' OR a.QKIND ='41')";

	// 手機網路傳輸
	public ProgressDialog myDialog = null;
	/**
	 * Rewritten by each worker thread just before it posts its request.
	 */
	String uriAPI = null;

	/**
	 * The only message code the four handlers act on; any other code is ignored.
	 */
	protected static final int REFRESH_DATA = 0x00000001;

	/**
	 * menu_E is indexed by nKind / 10 - 1 to pick the report's kind label; for nKind 30 or 31
	 * integer division gives index 2. menu_S and menu_B are the choices offered when a first-level
	 * or second-level row is tapped. The position picked selects the case in the dialog callback.
	 */
	String[] menu_E = new String[] { "廠商", "出貨", "銷貨", "員購" };
	String[] menu_S = new String[] { "月報表", "列印月報表", "列印A4月報表", "返回" };
	String[] menu_A = new String[] { "月報表", "列印月報表", "列印A4月報表", "返回" };
	String[] menu_B = new String[] { "交易明細", "返回" };
	String mKind = null;
	int nKind = 0;
	DatePicker dp1, dp2;

	/**
	 * Ini values split on "!&!". compStr[0] heads the printed labels. deptStr[0] and deptStr[5]
	 * are compared in onCreate and sent as DEPTNO/DEPTAA. ImportStr[0] and ImportStr[1] form the
	 * remote host and path, and ImportStr[2] == 1 is one condition for using the remote path.
	 */
	String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split("!&!");
	String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	String[] ImportStr = Utilis.getIni(this, "SYS", "IMPORT", 9).split("!&!");
	/**
	 * mCloud > 0 is the third condition for remote queries. ORS == 2 drops the order-date clause
	 * from the WHERE of every qhead query.
	 */
	int mCloud = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 4));
	int ORS = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 6));

	String listDeptno = "", listDeptname = "", listPic = "";
	/**
	 * Running totals over all department rows. getGroupData resets them and showList adds into
	 * them; showTitleA and the summary label print read them.
	 */
	double TT10 = 0, TM10 = 0, TT30 = 0, TM30 = 0, TS30 = 0, StkT = 0, StkM = 0;
	/**
	 * Per-row values of the row most recently parsed by showList: T10 is BSUM, M10 COSTS, T30
	 * CASH, M30 CARD plus ATM, S30 ORDCASH, R10 ORDCARD, Trcash TRCASH and Tmacc the qmacc MINTO
	 * sum.
	 */
	double R10, T10, TR10, M10, T30, M30, S30, Profit = 0, Profits = 0, Trcash = 0, TTrcash = 0, Tmacc = 0, TTmacc = 0;
	/**
	 * Dates chosen in the range dialog. Months are held 1-based here, unlike DatePicker.
	 */
	private int mYear1 = 0, mYear2 = 0, mMonth1 = 0, mMonth2 = 0, mDay1 = 0, mDay2 = 0;

	ListView mListView = null, mListView1 = null, mListView2 = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
		// Only request code 1001 is handled: any result other than RESULT_OK closes this screen.
		switch (requestCode) {
		case 1001:
			if (resultCode != Activity.RESULT_OK) {
				finish();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qrep01);

		mTextDuration = (TextView) this.findViewById(R.id.text_duration);
		mStartDay = DateUtil.getCurrentDate();
		mEndDay = mStartDay;
		mMode = this.getIntent().getIntExtra("search_mode", 104);

		// When the two department codes from the ini differ, nPart becomes 1 and the report uses
		// kind 31. Otherwise it uses kind 30 with the pattern "3%".
		if (!deptStr[0].equalsIgnoreCase(deptStr[5])) {
			nPart = 1;
		}

		if (nPart == 1) {
			mKind = "31";
			nKind = 31;
		} else {
			mKind = "3%";
			nKind = 30;
		}

		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((LinearLayout) this.findViewById(R.id.layout_bottom)).setVisibility(View.GONE);
		((LinearLayout) this.findViewById(R.id.layout_tops)).setVisibility(View.GONE);
		((LinearLayout) this.findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);

		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn4)).setText("輸出");
		((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());

		((TextView) findViewById(R.id.text_r10t)).setText("前帳:");
		((TextView) findViewById(R.id.text_tott)).setText("訂金:");
		((TextView) findViewById(R.id.text_rp0t)).setText("結欠:");
		// nKind is only ever 30 or 31 in this class, so the else branch sets the receivable
		// labels.
		if (nKind == 10 || nKind == 20 || nKind == 21) {
			((TextView) findViewById(R.id.text_t10t)).setText("應付:");
			((TextView) findViewById(R.id.text_t30t)).setText("已付:");
			((TextView) findViewById(R.id.text_r30t)).setText("未付:");
		} else {
			((TextView) findViewById(R.id.text_t10t)).setText("應收:");
			((TextView) findViewById(R.id.text_t30t)).setText("已收:");
			((TextView) findViewById(R.id.text_r30t)).setText("未收:");
		}

		mListView = (ListView) findViewById(R.id.list_item);
		mListView1 = (ListView) findViewById(R.id.list_item1);
		mListView2 = (ListView) findViewById(R.id.list_item2);

		mAdapter = new ReportAdapter(this);
		mAdapter1 = new ReportAdapter(this);
		mAdapter2 = new ReportAdapter(this);

		mListView.setAdapter(mAdapter);
		mListView1.setAdapter(mAdapter1);
		mListView2.setAdapter(mAdapter2);

		// chkMode loads the first level at once, or for mode 104 opens the date dialog first. The
		// row listeners attached below only matter once rows exist.
		chkMode();
		// Tapping a department row offers menu_S. Choice 0 loads its per-day rows into the second
		// level, 1 prints a label from local data, and 2 opens the A4 report.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
				locationa = position;
				Utilis.runVibrate(QRep_12.this);
				DialogUtilis.showDialog(QRep_12.this, "請選擇以下功能", -1, menu_S, new IDialog() {
					public void onDialogFinish(int pos, String choice) {
						switch (pos) {
						case 0:
							if (mAdapter1.mList != null) {
								mAdapter1.mList.clear();

							}
							// Nothing happens when the first level is empty, since getItem would
							// have no row to return.
							if (mAdapter.getCount() > 0) {
								RepData datas = (RepData) mAdapter.getItem(locationa);
								String dbStartDay = "", dbEndDay = "";
								// The tapped department's code, name and picture are kept so that
								// showList31 can label every per-day row with them.
								listDeptno = datas.iFormdate;
								listDeptname = datas.iGoods;
								listPic = datas.iPic;
								// The range is held with '/' separators but stored dates are
								// compared with '-', so each '/' is replaced before the dates go
								// into the SQL.
								if (mStartDay != null && mStartDay.length() > 0) {
									dbStartDay = mStartDay.replace("/", "-");
								}
								if (mEndDay != null && mEndDay.length() > 0) {
									dbEndDay = mEndDay.replace("/", "-");
								}
								StringBuffer mBuf = new StringBuffer();
								// Groups qhead by day for one department and joins that day's
								// qmacc row with QNOM '0000' to get MINTO. A form counts on its
								// FORMDATE or FINEDATE when confirmed. Unless ORS is 2, it also
								// counts on its ORDDATE when checked but not confirmed.
								mBuf.append(
										"select a.FORMDATE,a.DEPTNO,sum(a.ATOT),sum(a.BSUM),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATM),b.MINTO");
								mBuf.append(
										" from qhead as a left join qmacc as b on ( a.DEPTNO=b.DEPTNO and a.FORMDATE=b.FORMDATE and b.QNOM='0000')");
								mBuf.append(" where  (( a.FORMDATE >= '").append(dbStartDay).append("' and a.FORMDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' ) or ")
										.append(" ( a.FINEDATE<>'' and a.FINEDATE>='").append(dbStartDay).append("' and a.FINEDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' )");
								// Both branches close the outer parenthesis opened by the first
								// WHERE clause, so the OR group stays balanced before the AND
								// conditions that follow.
								if (ORS != 2) {
									mBuf.append(" or ( a.ORDDATE<>'' and a.ORDDATE>='").append(dbStartDay).append("' and a.ORDDATE <= '").append(dbEndDay).append("' and a.ISCHECK='Y' and a.ISCONFIRM='N')) ");
								} else {
									mBuf.append(")");
								}
								mBuf.append(" and a.DEPTNO='").append(datas.iFormdate).append("' and ");
								// Rows with TR 'Y2' are excluded here only when the query is sent
								// to the server.
								if (Utilis.haveInternet(QRep_12.this) && Utilis.toInt(ImportStr[2]) == 1 && mCloud > 0) {
									mBuf.append(" a.TR<>'Y2' and ");
								}
								mBuf.append(SQLADD);
								mBuf.append(" group by a.DEPTNO,a.FORMDATE");
							
								// Remote path: the value buffer and the name buffer are built in
								// step, split on ';' and paired by index. Neither a value nor the
								// SQL text may contain ';', or the pairs shift.
								if (Utilis.haveInternet(QRep_12.this) && Utilis.toInt(ImportStr[2]) == 1 && mCloud > 0) {
									StringBuffer bfstr = new StringBuffer(), bfstrF = new StringBuffer();
									bfstr.append(ImportStr[1]).append(";");
									bfstrF.append("UID").append(";");
									bfstr.append(dbStartDay).append(";");
									bfstrF.append("BGDAY").append(";");
									bfstr.append(dbEndDay).append(";");
									bfstrF.append("ENDAY").append(";");
									bfstr.append(datas.iFormdate).append(";");
									bfstrF.append("DEPTNO").append(";");
									bfstr.append(deptStr[5]).append(";");
									bfstrF.append("DEPTAA").append(";");
									bfstr.append(mBuf.toString());
									bfstrF.append("SQLADD");
									final String[] fields = bfstr.toString().split(";");
									final String[] fieldFs = bfstrF.toString().split(";");
									// The worker dismisses the progress dialog in its finally
									// block, so the dialog closes on success, on a non-200 status
									// or on an exception. Only a 200 reply reaches the handler.
									myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);

									new Thread() {
										public void run() {
											try {
												// The script URL is the host from ImportStr[0], then
												// the folder from ImportStr[1]; File.separator is
												// '/' on Android.
												uriAPI = "http://" + ImportStr[0] + File.separator + ImportStr[1] + File.separator + "qdeptrep_31_N.php";
												HttpPost httpRequest = new HttpPost(uriAPI);
												Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
												List<NameValuePair> params = new ArrayList<NameValuePair>();
												for (int x = 0; x < fields.length; x++) {
													params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
												}
												DefaultHttpClient client = new DefaultHttpClient();
												try {
													httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
													HttpResponse httpResponse = client.execute(httpRequest);
													if (httpResponse.getStatusLine().getStatusCode() == 200) {
														String strResult = EntityUtils.toString(httpResponse.getEntity());
														// The reply is posted to the handler so that
														// showList31 updates views on the main thread rather
														// than on this worker.
														mHandlerQDR_31.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
													}
												} catch (Exception e) {
													e.printStackTrace();
												} finally {
													client.getConnectionManager().shutdown();
												}
											} catch (Exception e) {
												e.printStackTrace();
											} finally {
												myDialog.dismiss();
											}
										}
									}.start();
								} else {
									// Local path: rebuilds the server's reply format, with a
									// header row and then FORMDATE, DEPTNO, the sums and MINTO
									// joined by commas, each row ending with ';SSSS\r\n'.
									// showList31 then parses both sources the same way.
									SQLiteDatabase db = Utilis.getDB(QRep_12.this);
									Cursor cs = db.rawQuery(mBuf.toString(), null);
									// With no rows, showList31 is not called and the screen stays
									// on the first level.
									if (cs.getCount() > 0) {
										String Report31 = "reporting;SSSS\r\n";
										while (cs.moveToNext()) {
											// Columns 0 and 1 are text. Columns 2 to 8 are sums
											// rounded to whole numbers, e.g. 1234.6 becomes 1235.
											// Column 9 (MINTO) stays raw and reads "null" when no
											// qmacc row joined.
											for (int xx = 0; xx < 9; xx++) {
												if (xx <= 1) {
													Report31 += cs.getString(xx) + ",";
												} else {
													Report31 += Math.round(cs.getDouble(xx)) + ",";
												}
											}
											Report31 += cs.getString(9) + ";SSSS\r\n";
										}
										showList31(datas.iFormdate, Report31.split(";SSSS\r\n"));
									}
									cs.close();
									cs = null;
									db.close();
									db = null;
								}
							}
							break;
						case 1:
							// Case 1 reads the local database even when remote import is on. It
							// builds the label printer commands line by line, with Loca tracking
							// the vertical position.
							RepData datas = (RepData) mAdapter.getItem(locationa);
							String dbStartDay = "", dbEndDay = "";
							if (mStartDay != null && mStartDay.length() > 0) {
								dbStartDay = mStartDay.replace("/", "-");
							}
							if (mEndDay != null && mEndDay.length() > 0) {
								dbEndDay = mEndDay.replace("/", "-");
							}
							StringBuffer mBuf = new StringBuffer();
							mBuf.append(makeSQLforPrinter(dbStartDay, dbEndDay, datas.iFormdate));

							SQLiteDatabase db = Utilis.getDB(QRep_12.this);
							StringBuffer sPrintB = new StringBuffer();
							Cursor cs = db.rawQuery(mBuf.toString(), null);
							String sepa = "\r\n";
							int Loca = 0;
							sPrintB.append("^QXXXX,0,0" + sepa);
							sPrintB.append("^W56" + sepa + "^H6" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0" + sepa
									+ "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11" + sepa + "~R20" + sepa + "^L" + sepa
									+ "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
							Loca += 2;
							// Each "AZ" line carries an x position, the current Loca as y, size
							// fields and then the text. Loca grows by the line height before the
							// next row.
							sPrintB.append("AZ,30," + Loca + ",2,2,0,0," + compStr[0] + sepa);
							Loca += 50;
							// For nKind 30 or 31, nKind / 10 - 1 is 2, so the title uses
							// menu_E[2].
							sPrintB.append("AZ,40," + Loca + ",2,2,0,0,<<" + menu_E[nKind / 10 - 1] + "月報表>>" + sepa);
							Loca += 50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0,期間: " + dbStartDay + " ~ " + dbEndDay + sepa);
							Loca += 50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0,門市: " + datas.iGoods + sepa);
							Loca += 35;
							sPrintB.append("AZ,12," + Loca + ",1,2,0,0,======================================" + sepa);
							Loca += 50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + datas.iImpo + sepa);
							// When PSWD is not 1, iName holds the receivable followed by a
							// bracketed figure. Only the text before "(" is printed, e.g.
							// "應收:500(320)" prints as "應收:500".
							int paren = datas.iName.indexOf("(");
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0," + (paren >= 0 ? datas.iName.substring(0, paren) : datas.iName) + sepa);
							Loca += 50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + datas.iCountry + sepa);
							Loca += 50;
							sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + datas.iCompany + sepa);
							// iMoney is built by showList as the unpaid amount followed by the
							// "收支:" marker and its value. Taking the substring from the marker
							// prints only the second part, so the marker must stay in iMoney.
							sPrintB.append("AZ,232," + Loca + ",1,2,0,0," + datas.iMoney.substring(datas.iMoney.indexOf("收支:")) + sepa);

							// One block per day, using makeSQLforPrinter's column positions. It
							// prints the date (0), column 2 (sum of ATOT) and BSUM (3), then MINTO
							// (14). It then prints CASH plus ORDCASH (4 and 6) and CARD plus
							// ORDCARD plus ATM (5, 7 and 8).
							if (cs.getCount() > 0) {
								cs.moveToFirst();
								for (int ij = 0; ij < cs.getCount(); ij++) {
									Loca += 30;
									sPrintB.append("AZ,12," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
									Loca += 35;
									sPrintB.append("AZ,20," + Loca + ",1,1,0,0,日期:" + cs.getString(0) + sepa);
									sPrintB.append("AZ,212," + Loca + ",1,1,0,0,件數:" + Math.round(cs.getDouble(2)) + sepa);
									Loca += 35;
									sPrintB.append("AZ,20," + Loca + ",1,1,0,0,應收:" + Math.round(cs.getDouble(3)) + sepa);
									// getString returns null for SQL NULL, which is what MINTO
									// holds on days without a joined qmacc row. Null and zero both
									// print as 0.0.
									if (cs.getString(14) != null && cs.getInt(14) != 0) {
										sPrintB.append("AZ,212," + Loca + ",1,1,0,0,收支:" + Math.round(cs.getDouble(14)) + sepa);
									} else {
										sPrintB.append("AZ,212," + Loca + ",1,1,0,0,收支:0.0" + sepa);
									}
									Loca += 35;
									sPrintB.append("AZ,30," + Loca + ",1,2,0,0,入金:" + Math.round(cs.getDouble(4) + cs.getDouble(6)) + sepa);
									sPrintB.append("AZ,232," + Loca + ",1,2,0,0," + "票刷匯:"
											+ Math.round(cs.getDouble(5) + cs.getDouble(7) + cs.getDouble(8)) + sepa);

									cs.moveToNext();
								}
							}
							db.close();
							db = null;
							cs.close();
							cs = null;

							Loca += 35;
							sPrintB.append("AZ,10," + Loca + ",1,2,0,0,======================================" + sepa);

							// fill the label length into the ^QXXXX header
							String lenS = "0000" + (int) ((Loca + 100) / 7.32);
							// Example: Loca 732 gives (732 + 100) / 7.32 = 113.66, truncated to
							// 113. Padding gives "0000113", and its last four digits "0113"
							// replace chars 2 to 5, the XXXX after "^Q".
							sPrintB.replace(2, 6, lenS.substring(lenS.length() - 4, lenS.length()));
							sPrintB.append("E" + sepa);
							// The commands are saved as zenlelio_barprint.txt under myImportPath,
							// replacing any earlier file. They are sent through
							// PosUtilis.sendLabel whether or not writing the file succeeded.
							String batchFile = myImportPath + File.separator + "zenlelio_barprint.txt";
							File myFile = new File(batchFile);
							if (myFile.exists()) {
								myFile.delete();
							}
							boolean Succed = false;
							BufferedWriter bw = null;
							try {
								bw = new BufferedWriter(new FileWriter(myFile));
								if (sPrintB.toString() != null && sPrintB.toString().length() > 0) {
									bw.write(sPrintB.toString());
								}
								bw.close();
								bw = null;
							} catch (IOException e1) {
								e1.printStackTrace();
							} finally {
								// Reached only when write or close threw, since the normal path
								// sets bw to null after closing it.
								if (bw != null) {
									try {
										bw.close();
									} catch (IOException e) {
									}
								}
							}
							if (PosUtilis.sendLabel(QRep_12.this, sPrintB)) Succed = true;
							break;
						case 2:
							// Case 2 reuses the variables declared in case 1, which share the
							// switch's scope, and gives them new values.
							datas = (RepData) mAdapter.getItem(locationa);
							dbStartDay = "";
							dbEndDay = "";
							if (mStartDay != null && mStartDay.length() > 0) {
								dbStartDay = mStartDay.replace("/", "-");
							}
							if (mEndDay != null && mEndDay.length() > 0) {
								dbEndDay = mEndDay.replace("/", "-");
							}
							mBuf = new StringBuffer();
							mBuf.append(makeSQLforPrinter(dbStartDay, dbEndDay, datas.iFormdate));
							// Remote A4: sends the printer SQL to another script, with QKIND in
							// place of DEPTAA. mHandlerQDR_3A4 then opens MkqrSt with the reply.
							if (Utilis.haveInternet(QRep_12.this) && Utilis.toInt(ImportStr[2]) == 1 && mCloud > 0) {
								StringBuffer bfstr = new StringBuffer(), bfstrF = new StringBuffer();
								bfstr.append(ImportStr[1]).append(";");
								bfstrF.append("UID").append(";");
								bfstr.append(dbStartDay).append(";");
								bfstrF.append("BGDAY").append(";");
								bfstr.append(dbEndDay).append(";");
								bfstrF.append("ENDAY").append(";");
								bfstr.append(datas.iFormdate).append(";");
								bfstrF.append("DEPTNO").append(";");
								bfstr.append("" + nKind).append(";");
								bfstrF.append("QKIND").append(";");
								bfstr.append(mBuf.toString());
								bfstrF.append("SQLADD");
								final String[] fields = bfstr.toString().split(";");
								final String[] fieldFs = bfstrF.toString().split(";");
								myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);
								new Thread() {
									public void run() {
										try {
											uriAPI = "http://" + ImportStr[0] + File.separator + ImportStr[1] + File.separator + "qrep12_pA4.php";
											HttpPost httpRequest = new HttpPost(uriAPI);
											Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
											List<NameValuePair> params = new ArrayList<NameValuePair>();
											for (int x = 0; x < fields.length; x++) {
												params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
											}
											DefaultHttpClient client = new DefaultHttpClient();
											try {
												httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
												HttpResponse httpResponse = client.execute(httpRequest);
												if (httpResponse.getStatusLine().getStatusCode() == 200) {
													String strResult = EntityUtils.toString(httpResponse.getEntity());
													mHandlerQDR_3A4.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
												}
											} catch (Exception e) {
												e.printStackTrace();
											} finally {
												client.getConnectionManager().shutdown();
											}
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											myDialog.dismiss();
										}
									}
								}.start();
							} else {
								// Local A4: each row's columns 0 to 13 are joined with ';'; the
								// first two are text and the rest rounded. Each row ends with
								// ';;SSSS\r\n', and a ';HHHH\r\n' trailer follows the last row.
								// MINTO (column 14) is left out.
								db = Utilis.getDB(QRep_12.this);
								cs = db.rawQuery(mBuf.toString(), null);
								StringBuffer bBuf = new StringBuffer();
								if (cs.getCount() > 0) {
									while (cs.moveToNext()) {
										for (int i = 0; i <= 13; i++) {
											if (i <= 1) {
												bBuf.append(cs.getString(i)).append(";");
											} else {
												bBuf.append(Math.round(cs.getDouble(i))).append(";");
											}
										}
										bBuf.append(";SSSS\r\n");
									}
									cs.close();
									bBuf.append(";HHHH\r\n");
								}
								db.close();
								db = null;
								// With no rows, bBuf stays empty and MkqrSt is not started.
								if (bBuf.toString().length() > 0) {
									Intent intent = new Intent();
									intent.putExtra("SERCH", datas.iFormdate);
									intent.putExtra("QKIND", "" + nKind);
									intent.putExtra("MODE", 5);
									intent.putExtra("DEPTNO", datas.iFormdate);
									intent.putExtra("BUFSTR", bBuf.toString());
									// BUFTITLE joins the tapped row's six display strings with ';'
									// in a fixed order: name, previous balance, receivable,
									// received, unpaid/income and balance.
									intent.putExtra("BUFTITLE", datas.iGoods + ";" + datas.iImpo + ";" + datas.iName + ";"
											+ datas.iCountry + ";" + datas.iMoney + ";" + datas.iCompany);
									intent.putExtra("STARTDAY", mStartDay);
									intent.putExtra("ENDDAY", mEndDay);
									intent.setClass(QRep_12.this, MkqrSt.class);
									startActivity(intent);
								}
							}
							break;
						}

					}
				});
			}
		});
		// Tapping a per-day row offers menu_B. Only choice 0 does anything: it loads that day's
		// forms into the third level.
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
				locations = position;
				Utilis.runVibrate(QRep_12.this);
				DialogUtilis.showDialog(QRep_12.this, "請選擇以下功能", -1, menu_B, new IDialog() {
					public void onDialogFinish(int pos, String choice) {
						switch (pos) {
						case 0:
							if (mAdapter2.mList != null) {
								mAdapter2.mList.clear();
							}
							if (mAdapter1.getCount() > 0) {

								// In second-level rows, iName holds the date and iFormdate the
								// department code (set by showList31), so the form query matches
								// exactly one day of one department.
								RepData datas = (RepData) mAdapter1.getItem(locations);
								listDeptno = datas.iFormdate;
								listDeptname = datas.iGoods;
								listPic = datas.iPic;
								StringBuffer mBuf = new StringBuffer();
								// Eleven columns; index 10 is the customer picture from qcust,
								// joined on the form's USER.
								mBuf.append("select a.FORMNO,a.USER,a.USERNAME,a.HANDNO,a.BSUM,a.CASH,a.CARD,a.ORDCASH,a.ORDCARD,a.ATM,b.PIC");
								mBuf.append(" from qhead as a left join qcust as b on (a.USER=b.CUSTNO)");
								mBuf.append(" where  (( a.FORMDATE = '").append(datas.iName).append("' and a.ISCONFIRM='Y' ) or ")
										.append(" ( a.FINEDATE<>'' and a.FINEDATE='").append(datas.iName).append("' and a.ISCONFIRM='Y')");
								if (ORS != 2) {
									mBuf.append(" or ( a.ORDDATE<>'' and a.ORDDATE='").append(datas.iName).append("' and a.ISCHECK='Y' and a.ISCONFIRM='N' )) ");
								}else{
									mBuf.append(")");
								}
								mBuf.append(" and a.DEPTNO='").append(datas.iFormdate).append("' and ");
								if (Utilis.haveInternet(QRep_12.this) && Utilis.toInt(ImportStr[2]) == 1 && mCloud > 0) {
									mBuf.append(" a.TR<>'Y2' and ");
								}
								mBuf.append(SQLADD).append(" order by a.FORMNO");
								if (Utilis.haveInternet(QRep_12.this) && Utilis.toInt(ImportStr[2]) == 1 && mCloud > 0) {
									StringBuffer bfstr = new StringBuffer(), bfstrF = new StringBuffer();
									bfstr.append(ImportStr[1]).append(";");
									bfstrF.append("UID").append(";");
									// BGDAY and ENDAY are both the tapped day, since the detail
									// covers a single date.
									bfstr.append(datas.iName).append(";");
									bfstrF.append("BGDAY").append(";");
									bfstr.append(datas.iName).append(";");
									bfstrF.append("ENDAY").append(";");
									bfstr.append(datas.iFormdate).append(";");
									bfstrF.append("DEPTNO").append(";");
									bfstr.append(deptStr[5]).append(";");
									bfstrF.append("DEPTAA").append(";");
									bfstr.append(mBuf.toString());
									bfstrF.append("SQLADD");
									final String[] fields = bfstr.toString().split(";");
									final String[] fieldFs = bfstrF.toString().split(";");
									myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);

									new Thread() {
										public void run() {
											try {
												uriAPI = "http://" + ImportStr[0] + File.separator + ImportStr[1] + File.separator + "qdeptrep_32_N44.php";
												HttpPost httpRequest = new HttpPost(uriAPI);
												Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
												List<NameValuePair> params = new ArrayList<NameValuePair>();
												for (int x = 0; x < fields.length; x++) {
													params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
												}
												
												DefaultHttpClient client = new DefaultHttpClient();
												try {
													httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
													HttpResponse httpResponse = client.execute(httpRequest);
													if (httpResponse.getStatusLine().getStatusCode() == 200) {
														String strResult = EntityUtils.toString(httpResponse.getEntity());
														mHandlerQDR_32.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
													}
												} catch (Exception e) {
													e.printStackTrace();
												} finally {
													client.getConnectionManager().shutdown();
												}
											} catch (Exception e) {
												e.printStackTrace();
											} finally {
												myDialog.dismiss();
											}
										}
									}.start();
								} else {

									// Local path: all eleven columns are appended as raw strings.
									// The header row is there even when the query finds nothing,
									// so showList32 still switches to the third level, possibly
									// with an empty list.
									SQLiteDatabase db = Utilis.getDB(QRep_12.this);
									String Report32 = "reporting;SSSS\r\n";
									Cursor cs = db.rawQuery(mBuf.toString(), null);
									if (cs.getCount() > 0) {
										while (cs.moveToNext()) {
											for (int xx = 0; xx < 10; xx++) {
												Report32 += cs.getString(xx) + ",";
											}
											Report32 += cs.getString(10) + ";SSSS\r\n";
										}
									}
									cs.close();
									cs = null;
									db.close();
									db = null;
									showList32(Report32.split(";SSSS\r\n"));
								}
							}
							break;
						}
					}
				});
			}
		});
	}

	/**
	 * On every return to this screen, two DBCloud sync calls run first. The view is then reset to
	 * the first level with its buttons shown, and the list is redrawn from its current rows
	 * without a new query.
	 */
	public void onResume() {
		super.onResume();
		DBCloud.aa0_aa1_auto_qmacc(this);
		DBCloud.aa0_aa1_auto_HI(this, nKind);
		Floor = 0;
		((Button) findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
		((ListView) findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
		((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private void setCondition() {
		mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
	}

	/**
	 * Rebuilds the first level: clears its rows and the running totals, then either posts two SQL
	 * texts to the server or runs them locally. The first query totals each department over all
	 * forms up to the end date. The second query, with '%SDEPTNO' as a placeholder, totals one
	 * department inside the range and adds the qmacc MINTO sum. The parameters condition and
	 * conditionValue are not read.
	 */
	public void getGroupData(Context context, String dbStartDay, String dbEndDay, String condition, String conditionValue) {

		if (mAdapter.mList != null) {
			mAdapter.mList.clear();
		}
		if (dbStartDay != null && dbStartDay.length() > 0) {
			dbStartDay = dbStartDay.replace("/", "-");
		}

		if (dbEndDay != null && dbEndDay.length() > 0) {
			dbEndDay = dbEndDay.replace("/", "-");
		}
		TT10 = 0;
		TM10 = 0;
		TT30 = 0;
		TM30 = 0;
		TS30 = 0;
		StkT = 0;
		StkM = 0;
		Profit = 0;
		Profits = 0;
		TR10 = 0;
		Trcash = 0;
		TTrcash = 0;
		Tmacc = 0;
		TTmacc = 0;
		StringBuffer bufCategory = new StringBuffer();
		StringBuffer bufSecond = new StringBuffer();

		Toast.makeText(QRep_12.this, "對帳自_" + dbStartDay + "至_" + dbEndDay + "為止", Toast.LENGTH_LONG).show();

		bufCategory = bufCategory.delete(0, bufCategory.toString().length());
		bufCategory
				.append("select a.DEPTNO,b.CUSTNAME,b.PIC,")
				.append("sum(a.BSUM),sum(a.COSTS),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATOT),sum(a.DISMONEY),sum(a.ATM),sum(a.TRCASH)")
				.append(" from qhead as a left join qcust as b on (a.DEPTNO=b.CUSTNO)");
		// There is no lower date bound here, so sumOwl below covers every qualifying form up to
		// dbEndDay, the balance owed through the end of the range.
		bufCategory.append(" where  (( a.FORMDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' ) or ").append(" ( a.FINEDATE<>'' and a.FINEDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' )");
		if (ORS != 2) {
			bufCategory.append(" or ( a.ORDDATE<>'' and a.ORDDATE <= '").append(dbEndDay).append("' and a.ISCHECK='Y'  and a.ISCONFIRM='N')) and ");
		}else{
			bufCategory.append(") and ");
		}
		// TR 'Y2' rows are excluded on both paths here, unlike in the per-day and per-form
		// queries.
		bufCategory.append(" a.TR<>'Y2' and ");
		bufCategory.append(SQLADD).append(" group by a.DEPTNO order by a.DEPTNO");

		bufSecond
				.append("select a.DEPTNO,")
				.append("sum(a.BSUM),sum(a.COSTS),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATOT),sum(a.DISMONEY),sum(a.ATM),sum(a.TRCASH),(select sum(b.MINTO) from qmacc as b where b.FORMDATE >= '")
				.append(dbStartDay).append("' and b.FORMDATE <= '").append(dbEndDay).append("' and b.DEPTNO= '%SDEPTNO' and b.QNOM='0000' ) ").append(" from qhead as a ");
		bufSecond.append(" where  (( a.FORMDATE >= '").append(dbStartDay).append("' and a.FORMDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' ) or ").append(" ( a.FINEDATE<>'' and a.FINEDATE >= '")
				.append(dbStartDay).append("' and a.FINEDATE <= '").append(dbEndDay).append("' and a.ISCONFIRM='Y' )");
		if (ORS != 2) {
			bufSecond.append(" or ( a.ORDDATE<>'' and a.ORDDATE>='").append(dbStartDay).append("' and a.ORDDATE <= '").append(dbEndDay).append("' and a.ISCHECK='Y' and a.ISCONFIRM='N' ))");
		}else{
			bufSecond.append(")");
		}
		bufSecond.append(" and a.DEPTNO= '%SDEPTNO' and ");
		bufSecond.append(" a.TR<>'Y2' and ");
		bufSecond.append(SQLADD).append(" group by a.DEPTNO");

		if (Utilis.haveInternet(context) && Utilis.toInt(ImportStr[2]) == 1 && mCloud > 0) {
			StringBuffer bfstr = new StringBuffer(), bfstrF = new StringBuffer();
			bfstr.append(ImportStr[1]).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(dbStartDay).append(";");
			bfstrF.append("BGDAY").append(";");
			bfstr.append(dbEndDay).append(";");
			bfstrF.append("ENDAY").append(";");
			bfstr.append(deptStr[0]).append(";");
			bfstrF.append("DEPTNO").append(";");
			bfstr.append(deptStr[5]).append(";");
			bfstrF.append("DEPTAA").append(";");
			bfstr.append(bufCategory.toString()).append(";");
			bfstrF.append("SQLADM").append(";");
			bfstr.append(bufSecond.toString());
			bfstrF.append("SQLADD");
			final String[] fields = bfstr.toString().split(";");
			final String[] fieldFs = bfstrF.toString().split(";");
			myDialog = ProgressDialog.show(QRep_12.this, "資料處理中.....", "請稍候.............", true);

			new Thread() {
				public void run() {
					try {
						uriAPI = "http://" + ImportStr[0] + File.separator + ImportStr[1] + File.separator + "qdeptrep_30_N44.php";
						HttpPost httpRequest = new HttpPost(uriAPI);
						Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						for (int x = 0; x < fields.length; x++) {
							params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
						}

						DefaultHttpClient client = new DefaultHttpClient();
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							HttpResponse httpResponse = client.execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils.toString(httpResponse.getEntity());
								mHandlerQDR_30.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							client.getConnectionManager().shutdown();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						myDialog.dismiss();
					}
				}
			}.start();
			// The remote branch returns at once; showList and showTitleA run later from
			// mHandlerQDR_30.
			return;
		} else {
			SQLiteDatabase db = Utilis.getDB(context);
			try {
				Cursor cursorGroup = null;
				cursorGroup = db.rawQuery(bufCategory.toString(), null);
				int chked = 0;
				if (cursorGroup != null && cursorGroup.getCount() > 0) {
					Cursor csd;
					cursorGroup.moveToFirst();
					// Built in the same format the server returns, so showList has only one format
					// to parse.
					String ReportStr = "DEPTREP_30_REPORTING;SSSS\r\n";
					for (int i = 0; i < cursorGroup.getCount(); i++) {
						RepData data = new RepData();
						// sumOwl = BSUM - (CASH + CARD + ORDCASH + ORDCARD + ATM) through the end
						// date, from bufCategory columns 3, 5, 6, 7, 8 and 11.
						double sumOwl = cursorGroup.getDouble(3)
								- (cursorGroup.getDouble(5) + cursorGroup.getDouble(6) + cursorGroup.getDouble(7) + cursorGroup.getDouble(8) + cursorGroup.getDouble(11));
						String SQL = bufSecond.toString();
						String SQLL = SQL.replace("%SDEPTNO", cursorGroup.getString(0));
						csd = db.rawQuery(SQLL, null);
						// A department with no forms inside the range gets no row, even if it
						// still has an earlier balance.
						if (csd.getCount() > 0) {
							ReportStr += cursorGroup.getString(0) + "," + cursorGroup.getString(1) + "," + cursorGroup.getString(2);
							csd.moveToFirst();
							chked = 1;
							// sumOwl2 is the same difference for the range only, from the second
							// query's columns 1, 3, 4, 5, 6 and 9.
							double sumOwl2 = csd.getDouble(1)
									- (csd.getDouble(3) + csd.getDouble(4) + csd.getDouble(5) + csd.getDouble(6) + csd.getDouble(9));
							// Fields 3 to 13 of the row are the second query's columns 1 to 11
							// (BSUM through MINTO). sumOwl follows at field 14 and sumOwl2 at
							// field 15, and showList depends on these positions.
							for (int xx = 1; xx <= 11; xx++) {
								ReportStr += "," + csd.getDouble(xx);
							}
							ReportStr += "," + sumOwl + "," + sumOwl2 + ";SSSS\r\n";
						}
						cursorGroup.moveToNext();
						csd.close();
						csd = null;
					}
					// showList is called only when at least one department matched. showTitleA
					// runs in either case and then shows the zeroed totals.
					showList(ReportStr.split(";SSSS\r\n"));
				}
				cursorGroup.close();
				cursorGroup = null;
				db.close();
				db = null;
				showTitleA();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Parses department rows from getGroupData or the server. Index 0 is the header and is
	 * skipped. Each row becomes a first-level RepData and adds into the running totals.
	 */
	private void showList(String[] dataS) {
		for (int xx = 1; xx < dataS.length; xx++) {
			String[] Lines = dataS[xx].split(",");
			RepData data = new RepData();
			data.iGoods = Lines[0].trim() + "/" + Lines[1].trim();
			data.iFormdate = Lines[0].trim();
			data.iPic = Lines[2].trim();
			// Previous balance = through-end balance minus in-range balance, e.g. 5000 - 1200 =
			// 3800 owed before the range began. TR10 sums this figure and Profits sums the
			// through-end balance.
			TR10 = Math.round(TR10) + Math.round(Utilis.toDouble(Lines[14]) - Utilis.toDouble(Lines[15]));
			Profits = Math.round(Profits) + Math.round(Utilis.toDouble(Lines[14]));
			data.iImpo = "前帳:" + Math.round(Utilis.toDouble(Lines[14]) - Utilis.toDouble(Lines[15]));
			if (Lines[3].equalsIgnoreCase("null") || Lines[3].length() <= 0) {
				T10 = 0;
			} else {
				T10 = Utilis.toDouble(Lines[3]);
			}
			TT10 = Math.round(TT10 + T10);

			if (Lines[4].equalsIgnoreCase("null") || Lines[4].length() <= 0) {
				M10 = 0;
			} else {
				M10 = Utilis.toDouble(Lines[4]);
			}
			TM10 = Math.round(TM10 + M10);
			if (!Lines[5].equalsIgnoreCase("null") && Lines[5].length() > 0) {
				T30 = Utilis.toDouble(Lines[5]);
			}
			TT30 = Math.round(TT30 + T30);

			if (Lines[6].equalsIgnoreCase("null") || Lines[6].length() <= 0) {
				M30 = 0;
			} else {
				M30 = Utilis.toDouble(Lines[6]);
			}
			// The card figure M30 includes ATM (field 11), so the card amounts shown and summed
			// are CARD plus ATM.
			if (!Lines[11].equalsIgnoreCase("null") && Lines[11].length() > 0) {
				M30 += Utilis.toDouble(Lines[11]);
			}
			TM30 = Math.round(TM30 + M30);
			if (Lines[7].equalsIgnoreCase("null") || Lines[7].length() <= 0) {
				S30 = 0;
			} else {
				S30 = Utilis.toDouble(Lines[7]);
			}
			StkT = Math.round(StkT + S30);
			if (Lines[8].equalsIgnoreCase("null") || Lines[8].length() <= 0) {
				R10 = 0;
			} else {
				R10 = Utilis.toDouble(Lines[8]);
			}
			StkM = Math.round(StkM + R10);

			if (Lines[12].equalsIgnoreCase("null") || Lines[12].length() <= 0) {
				Trcash = 0;
			} else {
				Trcash = Utilis.toDouble(Lines[12]);
			}
			TTrcash = Math.round(TTrcash + Trcash);
			if (Lines[13].equalsIgnoreCase("null") || Lines[13].length() <= 0) {
				Tmacc = 0;
			} else {
				Tmacc = Utilis.toDouble(Lines[13]);
			}
			TTmacc = Math.round(TTmacc + Tmacc);
			// Unpaid in the range = BSUM - (CASH + CARD + ATM + ORDCASH + ORDCARD), e.g. 1000 -
			// (300 + 200 + 0 + 100 + 0) = 400. Profit sums this over all departments.
			Profit = Math.round(Profit + (T10 - (T30 + M30 + S30 + R10)));
			// The balance label shows field 14, the through-end balance, converted with
			// Utilis.toInt.
			data.iCompany = "結欠:" + Math.round(Utilis.toInt(Lines[14]));
			if (PSWD == 1) {
				data.iName = "應收:" + Math.round(T10);
			} else {
				// The bracketed figure is BSUM - COSTS - TRCASH, e.g. 1000 - 600 - 80 = 320, shown
				// as "應收:1000(320)".
				data.iName = "應收:" + Math.round(T10) + "(" + Math.round(T10 - M10 - Trcash) + ")";
			}
			// iCountry must keep the "卡:" marker and iMoney the "收支:" marker. The label prints
			// split these strings at those markers.
			data.iCountry = "已收:" + Math.round(T30 + S30) + " 卡:" + Math.round(M30 + R10);
			data.iMoney = "未收:" + Math.round(T10 - (T30 + M30 + S30 + R10)) + "收支:" + Math.round(Tmacc);
			mAdapter.mList.add(data);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the second level. Fields are FORMDATE, DEPTNO, ATOT, BSUM, CASH, CARD, ORDCASH,
	 * ORDCARD, ATM and MINTO. iName gets the date and iFormdate the department code, so the next
	 * tap can query that day. Adeptno is used only in the title.
	 */
	private void showList31(String Adeptno, String[] dataS) {
		for (int xx = 1; xx < dataS.length; xx++) {
			String[] Lines = dataS[xx].split(",");
			RepData data = new RepData();
			data.iGoods = listDeptname;
			data.iName = Lines[0];
			data.iCountry = Lines[2];
			data.iPic = listPic;
			data.iFormdate = Lines[1];
			// MINTO is absent or "null" when no qmacc row joined; then only the receivable is
			// shown.
			if (Lines.length > 9 && Lines[9].length() > 0 && !Lines[9].equalsIgnoreCase("null")) {
				data.iImpo = "應收:" + Math.round(Utilis.toDouble(Lines[3])) + "/" + "收支:" + Math.round(Utilis.toDouble(Lines[9]));
			} else {
				data.iImpo = "應收:" + Math.round(Utilis.toDouble(Lines[3]));
			}
			data.iMoney = "現金:" + Math.round(Utilis.toDouble(Lines[4])) + " 卡:" + Math.round(Utilis.toDouble(Lines[5])) + " 匯:"
					+ Math.round(Utilis.toDouble(Lines[8]));
			data.iCompany = "訂金:" + Math.round(Utilis.toDouble(Lines[6])) + " 卡:" + Math.round(Utilis.toDouble(Lines[7]));
			mAdapter1.mList.add(data);
		}
		// Switches to level 1. The period and step buttons are hidden so the range cannot change
		// under the detail, and the first list is replaced by the second.
		Floor = 1;
		((Button) findViewById(R.id.btn_btn0)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btn_next_date)).setVisibility(View.INVISIBLE);
		((ListView) findViewById(R.id.list_item)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
		mAdapter1.notifyDataSetChanged();
		mTextDuration.setText(Adeptno + "/ " + mStartDay + "~" + mEndDay);
	}

	/**
	 * Fills the third level from FORMNO, USER, USERNAME, HANDNO, BSUM, CASH, CARD, ORDCASH,
	 * ORDCARD, ATM and PIC. It does not clear mAdapter2; the tap handler does that first.
	 */
	private void showList32(String[] dataS) {
		for (int xx = 1; xx < dataS.length; xx++) {
			String[] Lines = dataS[xx].split(",");
			RepData data = new RepData();
			data.iGoods = Lines[1] + "/" + Lines[2];
			data.iName = Lines[0];
			data.iCountry = Lines[3];
			data.iPic = Lines[10];
			data.iImpo = "應收:" + Math.round(Utilis.toDouble(Lines[4]));
			data.iMoney = "現金:" + Math.round(Utilis.toDouble(Lines[5])) + " 卡:" + Math.round(Utilis.toDouble(Lines[6])) + " 匯:"
					+ Math.round(Utilis.toDouble(Lines[9]));
			data.iCompany = "訂金:" + Math.round(Utilis.toDouble(Lines[7])) + " 卡:" + Math.round(Utilis.toDouble(Lines[8]));
			mAdapter2.mList.add(data);
		}
		Floor = 2;
		mAdapter2.notifyDataSetChanged();
		((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.list_item2)).setVisibility(View.VISIBLE);
		mTextDuration.setText(listDeptname + "/ " + mStartDay + "~" + mEndDay);
	}

	/**
	 * Writes the running totals to the header. StkT and StkM are the ORDCASH and ORDCARD sums, and
	 * TR10 is the previous balance. TT10 is the receivable, with TT30 cash plus TTmacc beside it,
	 * and TM30 is card plus ATM. Profit is the range's unpaid amount and Profits the through-end
	 * balance.
	 */
	private void showTitleA() {
		((TextView) findViewById(R.id.text_tot)).setText("$:" + Math.round(StkT));
		((TextView) findViewById(R.id.text_mtot)).setText("卡:" + Math.round(StkM));
		((TextView) findViewById(R.id.text_r10)).setText("$:" + Math.round(TR10));
		((TextView) findViewById(R.id.text_t10)).setText("$:" + Math.round(TT10));
		if (PSWD == 1) {
			((TextView) findViewById(R.id.text_m10)).setText("");
		} else {
			((TextView) findViewById(R.id.text_m10)).setText("(" + Math.round(TT10 - TM10 - TTrcash) + ")");
		}
		((TextView) findViewById(R.id.text_t30)).setText("$:" + Math.round(TT30) + " 收支$:" + Math.round(TTmacc));
		((TextView) findViewById(R.id.text_m30)).setText("卡:" + Math.round(TM30));
		((TextView) findViewById(R.id.text_r30)).setText("$:" + Math.round(Profit));
		((TextView) findViewById(R.id.text_rp0)).setText("$:" + Math.round(Profits));
	}

	/**
	 * One list row. The meaning of fields depends on the level. iFormdate is the department code
	 * on levels 1 and 2. iName is a receivable label on level 1, the date on level 2 and the form
	 * number on level 3.
	 */
	public class RepData {
		public String iGoods;
		public String iName;
		public String iNumber;
		public String iMoney;
		public String iImpo;
		public String iCountry;
		public String iCompany;
		public String iFormdate;
		public String iPic;
		public int iSort;
		public String iUnit2;
	}

	/**
	 * One listener instance per button; each dispatches on the view id.
	 */
	class MainClick implements android.view.View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_12.this);
			switch (id) {
			// Exit steps back one level. From 0 it closes the activity. From 1 it restores the
			// first list, buttons and range text. From 2 it shows the second list again.
			case R.id.btn_exit:
				if (Floor == 0) {
					finish();
				} else if (Floor == 1) {
					Floor = 0;
					((Button) findViewById(R.id.btn_btn0)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_btn1)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_btn2)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_btn3)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_btn4)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.list_item)).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.list_item1)).setVisibility(View.GONE);
					mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
				} else if (Floor == 2) {
					Floor = 1;
					((ListView) findViewById(R.id.list_item1)).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.list_item2)).setVisibility(View.GONE);
				}
				break;
			// Shifts the range by one period in modes 101 to 103, then reloads the first level. In
			// mode 104 the range stays as it is and the first level is simply reloaded.
			case R.id.btn_prev_date:
				switch (mMode) {
				case 101:
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = mStartDay;
					break;
				case 102:
					mStartDay = DateUtil.addDate(mStartDay, -7);
					mEndDay = DateUtil.addDate(mEndDay, -7);
					break;
				case 103:
					mStartDay = DateUtil.addMonth(mStartDay, -1, true);
					// The end of the month is recomputed from the new start, not shifted on its
					// own.
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					break;
				}
				setCondition();
				getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_next_date:
				switch (mMode) {
				case 101:
					mStartDay = DateUtil.addDate(mStartDay, 1);
					mEndDay = mStartDay;
					break;
				case 102:
					mStartDay = DateUtil.addDate(mStartDay, 7);
					mEndDay = DateUtil.addDate(mEndDay, 7);
					break;

				case 103:
					mStartDay = DateUtil.addMonth(mStartDay, 1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					break;
				}
				setCondition();
				getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_btn0:
				mMode = 101;
				chkMode();
				break;
			case R.id.btn_btn1:
				mMode = 102;
				chkMode();
				break;
			case R.id.btn_btn2:
				mMode = 103;
				chkMode();
				break;
			case R.id.btn_btn3:
				mMode = 104;
				chkMode();
				break;
			case R.id.btn_btn4:
				// Summary label: company and title, the totals from the last getGroupData, one
				// block per first-level row, and then a closing note with the print time.
				StringBuffer sPrintB = new StringBuffer();
				String sepa = "\r\n";
				int Loca = 0;
				sPrintB.append("^QXXXX,0,0" + sepa);
				sPrintB.append("^W56" + sepa + "^H6" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0" + sepa + "~Q+0" + sepa
						+ "^O0" + sepa + "^D0" + sepa + "^E11" + sepa + "~R20" + sepa + "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
				Loca += 2;
				sPrintB.append("AZ,10," + Loca + ",2,2,0,0," + compStr[0] + sepa);
				Loca += 50;
				sPrintB.append("AZ,50," + Loca + ",2,2,0,0," + menu_E[nKind / 10 - 1] + "總帳對帳單" + sepa);
				Loca += 50;
				sPrintB.append("AZ,30," + Loca + ",1,2,0,0,期間: 自" + mStartDay + "~" + mEndDay + sepa);
				Loca += 50;
				sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總前帳:$" + TR10 + sepa);
				sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總應收:$" + Math.round(TT10) + sepa);
				Loca += 50;
				sPrintB.append("AZ,30," + Loca + ",1,2,0,0,總入金:$" + Math.round(TT30) + sepa);
				sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總票刷:" + Math.round(TM30) + sepa);
				Loca += 50;
				sPrintB.append("AZ,30," + Loca + ",1,2,0,0,本未收:$" + Math.round(Profit) + sepa);
				sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總未收:$" + Math.round(Profits) + sepa);
				Loca += 50;
				sPrintB.append("AZ,30," + Loca + ",1,2,0,0,本收支:$" + TTmacc + sepa);
				// The last total is cash received TT30 plus the MINTO total TTmacc.
				sPrintB.append("AZ,232," + Loca + ",1,2,0,0,總現存:$" + Math.round(TT30 + TTmacc) + sepa);
				Loca += 35;
				sPrintB.append("AZ,10," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
				SQLiteDatabase db = Utilis.getDB(QRep_12.this);
				for (int ij = 0; ij < mAdapter.getCount(); ij++) {
					RepData datas = (RepData) mAdapter.getItem(ij);
					// Looks up the store's customer record with TR '20' to add its name and mobile
					// number. Without one, only iGoods is printed.
					Cursor cs = db.rawQuery("select CUSTNAME,MOBIL from qcust where CUSTNO=? and TR='20'", new String[] { datas.iFormdate });
					if (cs.getCount() > 0) {
						cs.moveToFirst();
						Loca += 35;
						sPrintB.append("AZ,10," + Loca + ",1,1,0,0,門市:" + datas.iGoods + "/" + cs.getString(0) + " (" + cs.getString(1) + ")" + sepa);
					} else {
						Loca += 35;
						sPrintB.append("AZ,10," + Loca + ",1,1,0,0,門市:" + datas.iGoods + sepa);
					}
					cs.close();
					cs = null;
					// Both splits rely on the markers that showList builds into iMoney and
					// iCountry. Without them indexOf returns -1 and substring throws.
					int sep1 = datas.iMoney.indexOf("收支:");
					sPrintB.append("AZ,300," + Loca + ",1,1,0,0," + datas.iMoney.substring(sep1).trim() + sepa);
					Loca += 25;
					sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + datas.iImpo + sepa);
					sPrintB.append("AZ,200," + Loca + ",1,1,0,0," + datas.iName + sepa);
					int sep = datas.iCountry.indexOf("卡:");
					Loca += 25;
					sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + datas.iCountry.substring(0, sep) + sepa);
					sPrintB.append("AZ,200," + Loca + ",1,1,0,0," + datas.iMoney.substring(0, sep1) + sepa);
					Loca += 25;
					sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + datas.iCountry.substring(sep) + sepa);
					sPrintB.append("AZ,200," + Loca + ",1,1,0,0," + datas.iCompany + sepa);
				}
				db.close();
				db = null;
				Loca += 25;
				sPrintB.append("AZ,10," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
				if (sPrintB.toString().length() > 0) {
					Loca += 65;
					sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + "[管制單]:這是一份內部結算明細清冊，" + sepa);
					Loca += 30;
					sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + "並由相關人員檢視後,進行催帳事宜。" + sepa);
					Loca += 30;
					sPrintB.append("AZ,10," + Loca + ",1,1,0,0," + "印製:" + DateUtil.getCurrentTime() + sepa);
					Loca += 60;
					// fill the label length into the ^QXXXX header
					String lenS = "0000" + (int) (Loca / 7.2);
					// Example: Loca 1440 gives 1440 / 7.2 = 200, padded to "0200".
					sPrintB.replace(2, 6, lenS.substring(lenS.length() - 4, lenS.length()));
					sPrintB.append("E" + sepa);
				} else {
					break;
				}
				String batchFile = myImportPath + File.separator + "zenlelio_barprint.txt";
				File myFile = new File(batchFile);
				if (myFile.exists()) {
					myFile.delete();
				}
				boolean Succed = false;
				BufferedWriter bw = null;
				try {
					bw = new BufferedWriter(new FileWriter(myFile));
					if (sPrintB.toString() != null && sPrintB.toString().length() > 0) {
						bw.write(sPrintB.toString());
					}
					bw.close();
					bw = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					if (bw != null) {
						try {
							bw.close();
						} catch (IOException e) {
						}
					}
				}
				if (PosUtilis.sendLabel(QRep_12.this, sPrintB)) Succed = true;
				break;
			}
		}
	}

	/**
	 * Handles the first-level reply. A reply whose first ';SSSS\r\n' starts at index 2 or earlier
	 * is not parsed, but the header totals are still redrawn, at the values reset by getGroupData.
	 */
	Handler mHandlerQDR_30 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_5_mHandlerQC===", "" + Hresult);
					if (Hresult.indexOf(";SSSS\r\n") > 2) {
						String[] Linea = Hresult.split(";SSSS\r\n");
						showList(Linea);
					}
				}
				showTitleA();
				break;
			}
		}
	};
	/**
	 * Takes the DEPTNO of the first data row (its second field) for the second level's title.
	 */
	Handler mHandlerQDR_31 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_6_mHandlerQC===", "" + Hresult);
					if (Hresult.indexOf(";SSSS\r\n") > 2) {
						String[] Linea = Hresult.split(";SSSS\r\n");
						if (Linea.length > 1) {
							String[] Lines = Linea[1].split(",");
							showList31(Lines[1], Linea);
						}

					}
				}

				break;
			}
		}
	};
	Handler mHandlerQDR_32 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_6_mHandlerQC===", "" + Hresult);
					if (Hresult.indexOf(";SSSS\r\n") > 2) {
						String[] Linea = Hresult.split(";SSSS\r\n");
						if (Linea.length > 1) {
							String[] Lines = Linea[1].split(",");
							showList32(Linea);
						}

					}
				}
				break;
			}
		}
	};
	/**
	 * Opens MkqrSt with the reply text after the "rep12;" marker, 6 characters long. If the marker
	 * is absent, indexOf gives -1 and the text from index 5 is passed. The row used is locationa,
	 * i.e. the last first-level row tapped.
	 */
	Handler mHandlerQDR_3A4 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null) {
					Log.i("DOWNLOAD_6_mHandlerQC===", "" + Hresult);
					// Only a reply with a line break after its first three characters is used;
					// otherwise nothing opens.
					if (Hresult.indexOf("\r\n") > 2) {
						RepData datas = (RepData) mAdapter.getItem(locationa);
						Hresult = Hresult.substring(Hresult.indexOf("rep12;") + 6);
						Intent intent = new Intent();
						intent.putExtra("SERCH", datas.iFormdate);
						intent.putExtra("QKIND", "" + nKind);
						intent.putExtra("MODE", 5);
						intent.putExtra("DEPTNO", datas.iFormdate);
						intent.putExtra("BUFSTR", Hresult);
						intent.putExtra("BUFTITLE", datas.iGoods + ";" + datas.iImpo + ";" + datas.iName + ";" + datas.iCountry + ";" + datas.iMoney + ";" + datas.iCompany);
						intent.putExtra("STARTDAY", mStartDay);
						intent.putExtra("ENDDAY", mEndDay);
						intent.setClass(QRep_12.this, MkqrSt.class);
						startActivity(intent);
					}
				}
				break;
			}
		}
	};

	/**
	 * Item ids of the five filter choices built in onCreateOptionsMenu, starting at Menu.FIRST.
	 */
	private static final int MENU_MAIN = Menu.FIRST;
	private static final int MENU_DETAIL = Menu.FIRST + 1;
	private static final int MENU_S1S2 = Menu.FIRST + 2;
	private static final int MENU_S1 = Menu.FIRST + 3;
	private static final int MENU_S2 = Menu.FIRST + 4;
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();

	/**
	 * Per-day query for one department, used by both print choices. Its 15 columns are 0 FORMDATE,
	 * 1 DEPTNO, 2 ATOT, 3 BSUM, 4 CASH, 5 CARD, 6 ORDCASH, 7 ORDCARD, 8 ATM, 9 ASUM, 10 TRCASH, 11
	 * form count, 12 TURESUM, 13 DISMONEY and 14 MINTO. Callers read the columns by these
	 * positions.
	 */
	private String makeSQLforPrinter(String Bg, String En, String mDept) {
		StringBuffer mBuf = new StringBuffer();
		mBuf.append(
				"select a.FORMDATE,a.DEPTNO,sum(a.ATOT),sum(a.BSUM),sum(a.CASH),sum(a.CARD),sum(a.ORDCASH),sum(a.ORDCARD),sum(a.ATM),sum(a.ASUM),sum(a.TRCASH),count(a.FORMNO),sum(a.TURESUM),sum(a.DISMONEY),b.MINTO");
		mBuf.append(" from qhead as a left join qmacc as b on(a.DEPTNO=b.DEPTNO and a.FORMDATE=b.FORMDATE and QNOM='0000') ");
		mBuf.append(" where  ((( a.FORMDATE >= '").append(Bg).append("' and a.FORMDATE <= '").append(En).append("' ) and a.ISCONFIRM='Y' ) or ").append(" (( a.FINEDATE<>'' and a.FINEDATE>='").append(Bg).append("' and a.FINEDATE <= '").append(En)
				.append("' ) and a.ISCONFIRM='Y' )");
		if (ORS != 2) {
			mBuf.append(" or (( a.ORDDATE<>'' and a.ORDDATE>='").append(Bg).append("' and ORDDATE <= '").append(En).append("' ) and a.ISCHECK='Y' and a.ISCONFIRM='N' ))");
		}else{
			mBuf.append(")");
		}
		mBuf.append(" and a.DEPTNO='").append(mDept).append("' and ");
		mBuf.append(" a.TR<>'Y2' and ");
		mBuf.append(SQLADD);
		mBuf.append(" group by a.DEPTNO,a.FORMDATE");
		return mBuf.toString();
	}

	/**
	 * Inflates the range dialog with both pickers preset to the first and last day of the current
	 * month. The listeners keep mYear1 to mDay2 in step with the pickers.
	 */
	private View makeDateDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.search_date, null, false);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DAY_OF_MONTH);
		c.add(Calendar.MONTH, 1);
		// Setting day 1, adding a month and stepping back one day lands on the month's last day,
		// e.g. 30 for a 30-day month, or 28 or 29 in February.
		c.add(Calendar.DAY_OF_MONTH, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DAY_OF_MONTH);

		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		// DatePicker months are zero-based while the fields are 1-based, hence the -1 here and the
		// +1 in the listener.
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;
			}
		});
		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear + 1;
				mDay2 = dayOfMonth;
			}
		});
		return view;
	}

	/**
	 * Sets the range for mMode, relabels the step buttons and the title, and reloads the first
	 * level. In mode 104 the reload waits for OK in the dialog; cancel leaves the range and the
	 * list unchanged.
	 */
	private void chkMode() {
		switch (mMode) {
		case 101:
			mStartDay = DateUtil.getCurrentDate();
			mEndDay = mStartDay;
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
			setTitle(getString(R.string.app_name) + menu_E[nKind / 10 - 1] + ":" + "[每日結算]");
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
		case 102:
			// Utilis.getWeekDate and getMonthDate return "start~end", which is split on '~'.
			String day = Utilis.getWeekDate();
			String[] days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];

			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
			setTitle(getString(R.string.app_name) + menu_E[nKind / 10 - 1] + ":" + "[週統計]");
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
		case 103:
			day = Utilis.getMonthDate();
			days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
			setTitle(getString(R.string.app_name) + menu_E[nKind / 10 - 1] + ":" + "[月統計]");
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
		case 104:
			new AlertDialog.Builder(this).setTitle("銷貨單 搜尋(起始、結束日期)").setView(makeDateDialog()).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The picked dates use '/' like the other modes; getGroupData turns them into
					// '-' before querying.
					String startDay = mYear1 + "/" + Utilis.formatDate(mMonth1) + "/" + Utilis.formatDate(mDay1);
					String endDay = mYear2 + "/" + Utilis.formatDate(mMonth2) + "/" + Utilis.formatDate(mDay2);
					mStartDay = startDay;
					mEndDay = endDay;
					mTextDuration.setText(mStartDay + "~" + mEndDay);
					setTitle(getString(R.string.app_name) + ":[日期範圍]");
					((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("自訂");
					((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("範圍");
					getGroupData(QRep_12.this, mStartDay, mEndDay, null, null);
					mAdapter.notifyDataSetChanged();
				}
			}).show();
			break;
		}
		// In mode 104 this runs while the dialog is still open, so the old range shows until OK
		// writes the new one.
		setCondition();
	}

	/**
	 * List adapter with a ViewHolder. showList, showList31 and showList32 add to mList directly
	 * and then call notifyDataSetChanged.
	 */
	private class ReportAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LinkedList<RepData> mList = new LinkedList<RepData>();

		public ReportAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public RepData getData(int Position) {
			return mList.get(Position);
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0; the click handlers work with positions only.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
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
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DecimalFormat nf = new DecimalFormat("0.00");
			RepData data = mList.get(position);
			String ppic = data.iPic;
			// Picture paths recorded under another storage root are moved to this device's
			// external storage. For example, "/old/root/zenlelio/p.jpg" becomes myPath +
			// "/zenlelio/p.jpg". Paths of 10 characters or fewer, or with "/zenlelio" at index 0
			// or missing, are used as given.
			if (data.iPic != null && data.iPic.length() > 10 && data.iPic.indexOf("/zenlelio") > 0) {
				ppic = data.iPic.replace(data.iPic.substring(0, data.iPic.indexOf("/zenlelio")), myPath);
			}
			// Utilis.getLimitBitmap loads the picture limited to 80 by 80.
			holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(ppic, 80, 80));
			holder.textGoodsNo.setText(data.iGoods);
			holder.textName.setText(data.iName);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textMoney.setText(data.iMoney);
			holder.textNumber.setText(data.iNumber);
			holder.textImpo.setText(data.iImpo);
			return convertView;
		}

		private class ViewHolder {
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textName;
			TextView textImpo;
			TextView textMoney;
			TextView textNumber;
			TextView textCompany;
			TextView textCountry;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_MAIN, 0, "銷貨+員購");
		menu.add(0, MENU_DETAIL, 1, "銷貨(不計員購)");
		menu.add(0, MENU_S1S2, 2, "員購(不計銷貨)");
		menu.add(0, MENU_S1, 3, "零售(不計員購)");
		menu.add(0, MENU_S2, 4, "零售(含員購)");
		return true;
	}

	/**
	 * The new filter applies to every later query. Only the first level reloads at once. At a
	 * deeper level the user is told to go back first, and the visible detail keeps its old rows.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_MAIN:
			SQLADD = "(a.QKIND ='30' OR a.QKIND ='31' OR a.QKIND ='40' OR a.QKIND ='41')";
			break;
		case MENU_DETAIL:
			SQLADD = "(a.QKIND ='30' OR a.QKIND ='31')";
			break;
		case MENU_S1S2:
			SQLADD = "(a.QKIND ='40' OR a.QKIND ='41')";
			break;
		case MENU_S1:
			SQLADD = "a.TRADETYPE='5' and (a.QKIND ='30' OR a.QKIND ='31')";
			break;
		case MENU_S2:
			SQLADD = "a.TRADETYPE='5' and (a.QKIND ='30' OR a.QKIND ='31' OR a.QKIND ='40' OR a.QKIND ='41')";
			break;
		}
		if (Floor == 0) {
			setCondition();
			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "請返回第一層,才可以這些選項!!", Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * Current drill-down level: 0 departments, 1 days of one department, 2 forms of one day. The
	 * exit button and the options menu read it.
	 */
	int Floor = 0;
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
}
