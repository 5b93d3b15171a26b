/*
 * Builds per-period statement reports for the signed-in user from the local SQLite tables qhead
 * and qitems, and turns them into printer command text or semicolon-delimited rows. chkMode picks
 * a daily, weekly, monthly or custom date range from mMode, refreshes the grouped list and
 * relabels the navigation buttons. makeSQLstr then reads the selected grouped row, sets USERN from
 * it and builds the header query for that range. For each header form, ListDetailPrintLocal or
 * ListDetailPrintLocalA4 groups its item lines. The former appends to the shared sPrintB, so
 * ListPrintTitle must run first, because it resets that buffer and leaves Loca below the heading.
 * nKind picks both the report title through menu_E and the filters in every query.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import com.pwbuyer.main.R;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Activity holding the report state; most fields are shared between the range selection, the query
 * builders and the print formatters rather than passed as arguments.
 */
@SuppressLint("HandlerLeak")
public class QRep_02 extends Activity {
	ReportAdapter mAdapter = null;
	ReportAdapter mAdapter1 = null;
	TextView mTextDuration = null;
	/**
	 * Besides the three labelled codes, chkMode also accepts 104, which asks the user for a custom
	 * start and end date.
	 */
	int mMode = 103; // 101 每日 102 每週 103 每月
	/**
	 * Read once when the instance is created; the value 2 makes makeSQLstr drop the ORDDATE
	 * alternative and keep only the FORMDATE and FINEDATE windows.
	 */
	int ORS = Utilis.toInt(Utilis
			.getIni(QRep_02.this, "SYS", "DEPT_SEND", 6)); // 顯示部門出貨單
	/**
	 * The company setting is split on "!&!", and only element 0 is printed, as the first line of
	 * the heading.
	 */
	private String[] compStr = Utilis.getIni(QRep_02.this, "USER", "COMPANY",
			9).split("!&!");
	String mEndDay = null;
	String mStartDay = null;
	/**
	 * When element 8 is "4" or "5", every item query selects and groups by SOURCENO instead of
	 * GOODSNO.
	 */
	String[] barStr;
	/**
	 * Running value written as the second field of each AZ print line; ListPrintTitle leaves it at
	 * 362 and each detail row then adds 50.
	 */
	int Loca = 0;
	String sepa = "\r\n";
	StringBuffer sPrintB = new StringBuffer();
	/**
	 * Overwritten by makeSQLstr with the selected row's iFormdate, then used as the USER or SUPPLY
	 * filter and to spot transferred items in the detail output.
	 */
	String USERN; // 登入的人
	/**
	 * Index of the mAdapter row that makeSQLstr reads; it must be below mAdapter.getCount().
	 */
	int locations = 0;
	String mDept = "";
	/**
	 * One grouped report row; ListPrintTitle prints iGoods, iImpo, iName, iCountry and iCompany,
	 * and makeSQLstr reads iFormdate.
	 */
	public class RepData {
		public String iPic, iGoods, iName, iMoney, iNumber;
		public String iImpo, iCompany, iCountry, iFormdate, iUnit2;
		public int iSort;
	}

	DatePicker dp1, dp2;
	/**
	 * Months are kept 1-based here, while DatePicker works with 0-based months, hence the -1 when
	 * initialising and the +1 in the listeners.
	 */
	private int mYear1 = 0, mYear2 = 0, mMonth1 = 0, mMonth2 = 0, mDay1 = 0,
			mDay2 = 0;

	/**
	 * Inflates the two-picker range dialog and presets it to the whole current month, keeping the
	 * mYear/mMonth/mDay fields in step with every picker change.
	 */
	private View makeDateDialog() {
		View view = LayoutInflater.from(QRep_02.this).inflate(
				R.layout.search_date, null, false);
		Calendar c = Calendar.getInstance();
		// Field 5 is Calendar.DAY_OF_MONTH, so the calendar moves to the first of the current
		// month.
		c.set(5, 1); // 1號
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DAY_OF_MONTH);
		// Going forward one month and back one day gives the month's last day, e.g. March 1
		// becomes April 1 and then March 31, which also handles 28-, 30- and 31-day months.
		c.add(Calendar.MONTH, +1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;
			}
		});
		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear + 1;
				mDay2 = dayOfMonth;
			}
		});
		return view;
	}

	/**
	 * Indexed as nKind / 10 - 1, so nKind 10 or 11 picks index 0, 20 or 21 index 1, 30 or 31 index
	 * 2 and 40 or 41 index 3; any nKind outside 10..49 would index out of range.
	 */
	String[] menu_E = { "廠商", "出貨", "銷貨", "員購" };
	String mKind = null;
	int nKind = 0;

	/**
	 * Sets mStartDay and mEndDay for the current mMode, relabels the previous and next buttons,
	 * reloads the grouped data and notifies mAdapter; an mMode not in 101..104 leaves the range as
	 * it was.
	 */
	private void chkMode() {
		switch (mMode) {
		case 101: // 每日
			mStartDay = DateUtil.getCurrentDate();
			mEndDay = mStartDay;
			// 更換按紐
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
			setTitle(getString(R.string.app_name) + menu_E[nKind / 10 - 1]
					+ ":[每日結算]");
			getGroupData(QRep_02.this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
		case 102: // 每週
			String day = Utilis.getWeekDate();
			String[] days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			// 更換按紐
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
			setTitle(getString(R.string.app_name) + menu_E[nKind / 10 - 1]
					+ ":[每週結算]");
			getGroupData(QRep_02.this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
		case 103: // 每月
			day = Utilis.getMonthDate();
			days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			// 更換按紐
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
			setTitle(getString(R.string.app_name) + menu_E[nKind / 10 - 1]
					+ ":[每月結算]");
			getGroupData(QRep_02.this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			break;
		// The dialog is asynchronous, so setCondition below runs with the old range before the
		// user presses OK; the range, title and buttons change only inside the OK listener.
		case 104: // 範圍
			new AlertDialog.Builder(QRep_02.this)
					.setTitle(
							menu_E[nKind / 10 - 1] + "對帳單 (起始、結束日期)")
					.setView(makeDateDialog())
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked cancel */}
							})
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/*
									 * User clicked OK so apply the chosen range
									 */
									String startDay, endDay;
									// Dates are built as year/MM/dd using formatDate for month and
									// day; makeSQLstr later turns the slashes into dashes.
									startDay = mYear1
											+ "/"
											+ Utilis.formatDate(mMonth1)
											+ "/"
											+ Utilis.formatDate(mDay1);
									endDay = mYear2 + "/"
											+ Utilis.formatDate(mMonth2) + "/"
											+ Utilis.formatDate(mDay2);
									mStartDay = startDay;
									mEndDay = endDay;
									mTextDuration.setText(mStartDay + "~"
											+ mEndDay);
									// Unlike the other modes, this title does not include the
									// menu_E kind.
									setTitle(getString(R.string.app_name)
											+ ":[日期範圍]");
									((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
									((Button) findViewById(R.id.btn_next_date)).setText("自訂");
									((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
									((Button) findViewById(R.id.btn_prev_date)).setText("範圍");
									getGroupData(QRep_02.this, mStartDay,
											mEndDay, null, null);
									mAdapter.notifyDataSetChanged();
								}
							}).show();
			break;
		default:
			break;
		}
		setCondition();
	}

	/**
	 * Starts a fresh print job in sPrintB with the company, report kind, period and the selected
	 * row's details. Rows are spaced by advancing Loca before each line: 2, 52, 102, 152, 187,
	 * 237, 287, 337, ending at 362.
	 */
	private void ListPrintTitle(RepData datas) {
		sPrintB.delete(0, sPrintB.toString().length());
		// 開始編輯列印資料
		sPrintB = PosUtilis.getPrintKind(QRep_02.this, 1);
		Loca = 0;
		Loca += 2;
		sPrintB.append("AZ,30,")
				.append(Loca)
				.append(",2,2,0,0,")
				.append(compStr[0])
				.append(sepa);
		// 各類報表名稱
		Loca += 50;
		sPrintB.append("AZ,40,").append(Loca).append(",2,2,0,0,<<")
				.append(menu_E[nKind / 10 - 1]).append("對帳單>>").append(sepa);
		Loca += 50;
		sPrintB.append("AZ,30,").append(Loca).append(",1,2,0,0,期間: ")
				.append(mStartDay).append(" ~ ").append(mEndDay).append(sepa);
		Loca += 50;
		sPrintB.append("AZ,30,").append(Loca).append(",1,2,0,0,寶號: ")
				.append(datas.iGoods).append(sepa);
		Loca += 35;
		sPrintB.append("AZ,10,")
				.append(Loca)
				.append(",1,2,0,0,======================================")
				.append(sepa);
		Loca += 50;
		// iImpo and iName share this Loca, side by side at the two horizontal offsets.
		sPrintB.append("AZ,30,").append(Loca).append(",1,2,0,0,")
				.append(datas.iImpo).append(sepa);
		sPrintB.append("AZ,232,").append(Loca).append(",1,2,0,0,")
				.append(datas.iName).append(sepa);
		Loca += 50;
		sPrintB.append("AZ,30,").append(Loca).append(",1,2,0,0,")
				.append(datas.iCountry).append(sepa);
		Loca += 50;
		sPrintB.append("AZ,232,").append(Loca).append(",1,2,0,0,")
				.append(datas.iCompany).append(sepa);
		Loca += 25;
	}

	/**
	 * Appends one form's grouped items to sPrintB, two print lines per item, reusing mBuf as
	 * scratch space for the SQL text. Column order is code, name, summed quantity, highest unit
	 * price, summed subtotal, largest PS and USER.
	 */
	private void ListDetailPrintLocal(SQLiteDatabase db, StringBuffer mBuf,
			RepData datas, Cursor cs) {
		mBuf.delete(0, mBuf.toString().length());
		Cursor csi = null;
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");
		} else { // 貨號取廠編
			mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");
		}
		mBuf.append(" from qitems where FORMNO=?");
		// Adding this placeholder must match itemArgs, which supplies a second argument only when
		// nKind is 10.
		if (nKind == 10) {
			// 讓廠商只看 QITEMS.supply=USERN(登入者)的商品
			mBuf.append(" and SUPPLY=?");
		}
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append(" group by GOODSNO,GOODSNAME");
		} else { // 貨號取廠編
			mBuf.append(" group by SOURCENO,GOODSNAME");
		}
		mBuf.append(" order by CREATEDATETIME");
		// Column 0 of the header cursor is the form number.
		csi = db.rawQuery(mBuf.toString(), itemArgs(cs.getString(0)));
		if (csi.getCount() > 0) {
			// A single 8-step gap before the first item, only when the form has items.
			Loca += 8;
			while (csi.moveToNext()) {
				sPrintB.append("AZ,20,").append(Loca).append(",1,1,0,0,")
						.append(csi.getString(0)).append("-")
						.append(csi.getString(1)).append(sepa);
				Loca += 25;
				// For kinds 20 and 21, items whose USER differs from USERN print as transfers with
				// the user's name and negated figures, e.g. 3 units totalling 450 print as "-3X"
				// and "=-450".
				if ((nKind == 20 || nKind == 21)
						&& !csi.getString(6).equalsIgnoreCase(USERN)) {
					sPrintB.append("AZ,30,").append(Loca).append(",1,1,0,0,")
							.append("(轉").append(csi.getString(6)).append(")")
							.append(csi.getInt(2) * (-1)).append("X")
							.append(sepa);
					sPrintB.append("AZ,130,").append(Loca)
							.append(",1,1,0,0,");
					sPrintB.append(Math.round(csi.getDouble(3))).append(sepa);
					sPrintB.append("AZ,230,").append(Loca)
							.append(",1,1,0,0,=");
					sPrintB.append(
							new BigDecimal(Math.round(csi.getDouble(4) * -1.0))
									.toString()).append(sepa);
				} else {
					sPrintB.append("AZ,30,").append(Loca).append(",1,1,0,0,")
							.append(csi.getString(2)).append("件 X")
							.append(sepa);
					sPrintB.append("AZ,130,").append(Loca).append(",1,1,0,0,")
							.append(Math.round(csi.getDouble(3))).append(sepa);
					sPrintB.append("AZ,230,").append(Loca).append(",1,1,0,0,=")
							.append(new BigDecimal(Math.round(csi.getDouble(4)))
									.toString()).append(sepa);
				}
				// PS is printed at the same offset in both branches, on the quantity line; Loca
				// then advances again, so each item takes 50 in total.
				sPrintB.append("AZ,330,").append(Loca)
						.append(",1,1,0,0,").append(csi.getString(5))
						.append(sepa);
				Loca += 25;
			}
		}
		csi.close();
	}

	/**
	 * Same grouped query as ListDetailPrintLocal, returned as text instead of print commands: six
	 * ';'-terminated fields per item followed by "SSSS\r\n", e.g.
	 * "A1;Shirt;3;150;450;note;SSSS\r\n". A form with no items gives "".
	 */
	private String ListDetailPrintLocalA4(SQLiteDatabase db, RepData datas,
			Cursor cs) {
		StringBuffer returnStr = new StringBuffer();
		StringBuffer mBuf = new StringBuffer();
		Cursor csi = null;
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");
		} else { // 貨號取廠編
			mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER");
		}
		mBuf.append(" from qitems where FORMNO=?");
		if (nKind == 10) {
			// 讓廠商只看 QITEMS.supply=USERN(登入者)的商品
			mBuf.append(" and SUPPLY=?");
		}
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append(" group by GOODSNO,GOODSNAME");
		} else { // 貨號取廠編
			mBuf.append(" group by SOURCENO,GOODSNAME");
		}
		mBuf.append(" order by CREATEDATETIME");
		csi = db.rawQuery(mBuf.toString(), itemArgs(cs.getString(0)));
		if (csi.getCount() > 0) {
			while (csi.moveToNext()) {
				if ((nKind == 20 || nKind == 21)
						&& !csi.getString(6).equalsIgnoreCase(USERN)) {
					returnStr.append(csi.getString(0) + ";");
					returnStr.append(csi.getString(1) + ";");
					returnStr.append("(轉").append(csi.getString(6)).append(")")
							.append(csi.getInt(2) * (-1)).append(";");
					returnStr.append(Math.round(csi.getDouble(3))).append(";");
					returnStr.append(new BigDecimal(Math.round(csi.getDouble(4)
							* -1.0)).toString() + ";");
					returnStr.append(csi.getString(5)).append(";");
				} else {
					returnStr.append(csi.getString(0) + ";");
					returnStr.append(csi.getString(1) + ";");
					// Here the quantity is read as a double and rounded, while the transfer branch
					// reads it with getInt and negates it.
					returnStr.append(Math.round(csi.getDouble(2))).append(";");
					returnStr.append(Math.round(csi.getDouble(3))).append(";");
					returnStr.append(new BigDecimal(Math.round(csi.getDouble(4)))
							.toString() + ";");
					returnStr.append(csi.getString(5)).append(";");
				}
				returnStr.append("SSSS\r\n");
			}
		}
		csi.close();
		return returnStr.toString();
	}

	/**
	 * Clears mAdapter1's list and returns the qhead (or, for nKind 10, qitems) query for the
	 * selected mAdapter row. When mAdapter is empty, it returns "" and neither USERN nor the dates
	 * change.
	 */
	private String makeSQLstr(RepData datas, StringBuffer mBuf) {
		// The passed buffer is replaced by a new one, so the caller's buffer is left untouched;
		// only the returned string carries the query.
		mBuf = new StringBuffer();
		if (mAdapter1.mList != null) {
			mAdapter1.mList.clear();
		}
		// 從此控制 表單資料連結
		if (mAdapter.getCount() > 0) {
			datas = (RepData) mAdapter.getItem(locations);
			USERN = datas.iFormdate;
			// mStartDay and mEndDay are rewritten in place, so after this call they stay in dash
			// form for every later query and print heading.
			if (mStartDay != null && mStartDay.length() > 0) {
				mStartDay = mStartDay.replace("/", "-");
			}
			if (mEndDay != null && mEndDay.length() > 0) {
				mEndDay = mEndDay.replace("/", "-");
			}
			// A form matches when it is confirmed and unchecked with FORMDATE or FINEDATE in
			// range, or, unless ORS is 2, when ORDDATE is in range and it is confirmed or checked.
			if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41
					|| nKind == 11) {
				mBuf.append(
						"select FORMNO,FORMDATE,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ASUM,DISMONEY,ATM,TRCASH");
				mBuf.append(" from qhead where ");
				mBuf.append("((( FORMDATE >= '").append(mStartDay)
						.append("' and FORMDATE <= '").append(mEndDay)
						.append("') and ISCONFIRM='Y' and ISCHECK='N' )")
						.append(" or ( (FINEDATE<>'' and FINEDATE>='")
						.append(mStartDay).append("' and FINEDATE <= '")
						.append(mEndDay)
						.append("') and ISCONFIRM='Y' and ISCHECK='N' )");
				// Both branches close the outermost parenthesis opened by the FORMDATE clause, so
				// the date conditions stay grouped apart from the QKIND and USER filters that
				// follow.
				if (ORS != 2) {
					mBuf.append(" or ( (ORDDATE<>'' and ORDDATE>='")
							.append(mStartDay).append("' and ORDDATE <= '")
							.append(mEndDay)
							.append("')  and ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y' ) )))");
				} else {
					mBuf.append(")");
				}
				// Kinds 30 and 31 are further limited to the department in mDept.
				if (nKind == 30 || nKind == 31) {
					mBuf.append(" and DEPTNO='").append(sqlText(mDept))
							.append("'  and QKIND like '")
							.append(mKind.substring(0, 1)).append("%'");
				} else {
					mBuf.append("  and QKIND like '")
							.append(mKind.substring(0, 1)).append("%'");
				}
				mBuf.append(" and USER ='").append(sqlText(USERN)).append("'");
				mBuf.append(" order by FORMDATE,FORMNO");
			} else if (nKind == 10) {
				// 讓廠商只看 QITEMS.supply=USERN(登入者)的表單
				{
					// Vendor kind: totals are taken per form straight from qitems for items whose
					// SUPPLY equals USERN, always summing UNIT10 whatever mKind is.
					mBuf.append(
							"select FORMNO,FORMDATE,sum(SUBPRICE),sum(UNIT10),count(GOODSNO)");
					mBuf.append(" from qitems where ");
					mBuf.append("( FORMDATE >= '").append(mStartDay)
							.append("' and FORMDATE <= '").append(mEndDay)
							.append("')");
					mBuf.append(" and ISCONFIRM='Y' ");
					mBuf.append(" and QKIND like '").append(mKind.substring(0, 1))
							.append("%'");
					mBuf.append(" and SUPPLY ='").append(sqlText(USERN)).append("'");
					mBuf.append(" group by FORMDATE,FORMNO");
				}
			} else {
				// Remaining kinds also return USER and DEPTNO, and a form matches when USERN
				// equals either of them.
				mBuf.append(
						"select FORMNO,FORMDATE,HANDNO,BSUM,CASH,CARD,ORDCASH,ORDCARD,ASUM,DISMONEY,ATM,TRCASH,USER,DEPTNO")
						.append(" from qhead where ");
				mBuf.append("(( (FORMDATE >= '").append(mStartDay)
						.append("' and FORMDATE <= '").append(mEndDay)
						.append("') and ISCONFIRM='Y' and ISCHECK='N'  )")
						.append(" or ( (FINEDATE<>'' and FINEDATE>='")
						.append(mStartDay).append("' and FINEDATE <= '")
						.append(mEndDay)
						.append("') and ISCONFIRM='Y' and ISCHECK='N' )");
				if (ORS != 2)
					mBuf.append(" or ( (ORDDATE<>'' and ORDDATE>='")
							.append(mStartDay).append("' and ORDDATE <= '")
							.append(mEndDay)
							.append("')  and ((ISCONFIRM='Y') or (ISCONFIRM='N' and ISCHECK='Y' ) )))");
				else
					mBuf.append(")");
				mBuf.append(" and QKIND like '").append(mKind.substring(0, 1))
						.append("%'");
				mBuf.append(" and (USER ='").append(sqlText(USERN)).append("'")
						.append(" or DEPTNO ='").append(sqlText(USERN)).append("')");
				mBuf.append(" order by FORMDATE,FORMNO");
			}
		}
		return mBuf.toString();
	}

	/**
	 * Returns the grouped item query without USER, without the SUPPLY filter and without bound
	 * parameters; the form number is left as the literal token '%AFORMNO' inside quotes.
	 */
	private String makeSQLstr2() {
		StringBuffer mBuf = new StringBuffer();
		Cursor csi = null;
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append("select GOODSNO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS)");
		} else { // 貨號取廠編
			mBuf.append("select SOURCENO,GOODSNAME,sum(UNIT")
					.append(mKind.substring(0, 1))
					.append("0),max(UNITPRICE),sum(SUBPRICE),max(PS)");
		}
		mBuf.append(" from qitems where FORMNO='%AFORMNO'");
		if (!barStr[8].equalsIgnoreCase("4") && !barStr[8].equalsIgnoreCase("5")) {
			mBuf.append(" group by GOODSNO,GOODSNAME");
		} else { // 貨號取廠編
			mBuf.append(" group by SOURCENO,GOODSNAME");
		}
		mBuf.append(" order by CREATEDATETIME");
		return mBuf.toString();
	}

	/**
	 * Returns bind values matching the placeholders of the detail queries: the form number, plus
	 * USERN when nKind is 10. A null value becomes the text "null" through String.valueOf.
	 */
	private String[] itemArgs(String formNo) {
		if (nKind == 10) {
			return new String[] { String.valueOf(formNo), String.valueOf(USERN) };
		}
		return new String[] { String.valueOf(formNo) };
	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. a'b
	 * becomes a''b; null stays null, which StringBuffer.append writes as "null".
	 */
	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
