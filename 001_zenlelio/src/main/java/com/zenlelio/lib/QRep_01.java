/*
 * Ranks goods of a date period from qitems by summed quantity, then by amount, for the report
 * group named in the intent, and lists them with totals. onCreate reads the mode and group, limits
 * the query to this store's DEPTNO when needed and wires the buttons, then chkMode fixes the
 * period and calls getGroupData. getGroupData builds the SQL from the group's mWhere and mQty
 * entries, fills mRows and the totals, and tells RankAdapter to redraw. The date buttons shift the
 * period and query again, and btn_btn4 packs mRows into text for MkqrSt.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.pwbuyer.main.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 排行: the goods of the period ranked by quantity, search_group 1 新品冠軍排行 (goods with no line
 * before the period, by sales), 2 暢銷品排行 (sales), 3 預購品排行 (pre-order bills, ISCHECK 'Y'),
 * 4 追加品排行 (goods received again in the period, by quantity received), 5 預購統計輸出 (pre-orders
 * by goods, colour and size). search_mode 101 day, 102 week, 103 month, 104 range; btn_btn4 輸出
 * hands the list to MkqrSt. A store (SYS/DEPT 1 other than 6) sees only its own lines.
 */
public class QRep_01 extends Activity {

	/**
	 * Index 0 is empty so that mGroup 1..5 indexes mTitle, mWhere and mQty directly; the three
	 * arrays must keep the same layout.
	 */
	private final String[] mTitle = { "", "新品冠軍排行", "暢銷品排行", "預購品排行", "追加品排行", "預購統計輸出" };
	private final String sold = " and QKIND in ('30','31','40','41') and ISCONFIRM='Y'";
	private final String preorder = " and QKIND in ('30','31') and ISCHECK='Y' and ISCONFIRM<>'R'";
	private final String received = " and QKIND='10' and ISCONFIRM='Y'";
	/**
	 * Groups 1 and 4 carry a second "?" for the period start, which getGroupData adds as a third
	 * argument. Group 1 drops goods that have any qitems line before the start; group 4 keeps only
	 * goods that already had a received line before it.
	 */
	private final String[] mWhere = { "",
			sold + " and GOODSNO not in (select GOODSNO from qitems where FORMDATE<?)",
			sold, preorder,
			received + " and GOODSNO in (select GOODSNO from qitems where QKIND='10' and FORMDATE<?)",
			preorder };
	/**
	 * Only group 4 ranks by UNIT10 (quantity received); the others rank by UNIT30+UNIT40.
	 */
	private final String[] mQty = { "", "UNIT30+UNIT40", "UNIT30+UNIT40", "UNIT30+UNIT40", "UNIT10", "UNIT30+UNIT40" };

	/**
	 * The same defaults as the intent extras read in onCreate.
	 */
	int mMode = 102, mGroup = 1;
	String mStartDay, mEndDay;
	/**
	 * Empty means no DEPTNO filter, so every department's lines are counted.
	 */
	String mDept = "";
	List<String[]> mRows = new ArrayList<String[]>();
	RankAdapter mAdapter;
	DecimalFormat df = new DecimalFormat(",###");
	/**
	 * Months here run 1..12, while DatePicker uses 0..11.
	 */
	int mYear1, mMonth1, mDay1, mYear2, mMonth2, mDay2;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep01);
		mMode = getIntent().getIntExtra("search_mode", 102);
		mGroup = getIntent().getIntExtra("search_group", 1);
		// An out-of-range group falls back to 1 so that the array lookups stay in bounds.
		if (mGroup < 1 || mGroup > 5) mGroup = 1;
		// DEPT field 1 is kept as the filter only when it differs from field 6.
		if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))) {
			mDept = Utilis.getIni(this, "SYS", "DEPT", 1);
		}
		setTitle(getString(R.string.app_name) + ":" + mTitle[mGroup]);
		// Hides the views of the shared layout that this report does not fill.
		for (int id : new int[] { R.id.list_item1, R.id.list_item2, R.id.text_t10t, R.id.text_r10t, R.id.text_t30t,
				R.id.text_r30t, R.id.text_rp0t }) {
			findViewById(id).setVisibility(View.GONE);
		}
		((Button) findViewById(R.id.btn_btn4)).setText("輸出");
		mAdapter = new RankAdapter(this);
		((ListView) findViewById(R.id.list_item)).setAdapter(mAdapter);
		MainClick click = new MainClick();
		for (int id : new int[] { R.id.btn_exit, R.id.btn_prev_date, R.id.btn_next_date, R.id.btn_btn0, R.id.btn_btn1,
				R.id.btn_btn2, R.id.btn_btn3, R.id.btn_btn4 }) {
			findViewById(id).setOnClickListener(click);
		}
		// Sets the first period and runs the first query.
		chkMode();
	}

	private void chkMode() {
		switch (mMode) {
		case 101:
			mStartDay = DateUtil.getCurrentDate();
			mEndDay = mStartDay;
			break;
		case 103:
			String[] month = Utilis.getMonthDate().split("~");
			mStartDay = month[0];
			mEndDay = month[1];
			break;
		case 104:
			// On the first range request the dialog starts from this week; later requests start
			// from the previous period.
			if (mStartDay == null) {
				String[] week = Utilis.getWeekDate().split("~");
				mStartDay = week[0];
				mEndDay = week[1];
			}
			// The dialog does not block: the break falls to getGroupData below, so the list shows
			// the current period at once and is queried again when OK is pressed.
			new AlertDialog.Builder(this).setTitle(mTitle[mGroup] + " (起始、結束日期)").setView(makeDateDialog())
					.setNegativeButton(getString(R.string.str_cancel), null)
					.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// formatDate pads to two digits, so month 3 becomes "03", keeping the
							// yyyy/MM/dd form that makeDateDialog slices.
							mStartDay = mYear1 + "/" + Utilis.formatDate(mMonth1) + "/" + Utilis.formatDate(mDay1);
							mEndDay = mYear2 + "/" + Utilis.formatDate(mMonth2) + "/" + Utilis.formatDate(mDay2);
							getGroupData();
						}
					}).show();
			break;
		// Any mode other than 101, 103 or 104 is treated as 102, the current week.
		default:
			mMode = 102;
			String[] week = Utilis.getWeekDate().split("~");
			mStartDay = week[0];
			mEndDay = week[1];
		}
		getGroupData();
	}

	private View makeDateDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.search_date, null, false);
		// The substrings assume fixed yyyy/MM/dd positions: year 0..4, month 5..7, day 8..10.
		String[] week = (mStartDay + "~" + mEndDay).split("~");
		mYear1 = Utilis.toInt(week[0].substring(0, 4));
		mMonth1 = Utilis.toInt(week[0].substring(5, 7));
		mDay1 = Utilis.toInt(week[0].substring(8, 10));
		mYear2 = Utilis.toInt(week[1].substring(0, 4));
		mMonth2 = Utilis.toInt(week[1].substring(5, 7));
		mDay2 = Utilis.toInt(week[1].substring(8, 10));
		((DatePicker) view.findViewById(R.id.dp1)).init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker v, int year, int month, int day) {
				mYear1 = year;
				mMonth1 = month + 1;
				mDay1 = day;
			}
		});
		((DatePicker) view.findViewById(R.id.dp2)).init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker v, int year, int month, int day) {
				mYear2 = year;
				mMonth2 = month + 1;
				mDay2 = day;
			}
		});
		return view;
	}

	// Ranks the period's lines: goods (and colour and size for 預購統計輸出) by quantity, then amount.
	void getGroupData() {
		// Slashes become dashes before the dates are compared with FORMDATE as strings; string
		// comparison only orders correctly because both forms have fixed width.
		String start = mStartDay.replace("/", "-"), end = mEndDay.replace("/", "-");
		// The two empty literals keep the quantity and amount at column indexes 4 and 5 for every
		// group.
		String keys = mGroup == 5 ? "GOODSNO,GOODSNAME,UNIT1,SIZE" : "GOODSNO,GOODSNAME,'',''";
		StringBuffer sql = new StringBuffer("select " + keys + ",sum(" + mQty[mGroup] + "),sum(SUBPRICE) from qitems"
				+ " where FORMDATE>=? and FORMDATE<=?" + mWhere[mGroup]);
		List<String> args = new ArrayList<String>();
		args.add(start);
		args.add(end);
		// Argument order must follow the placeholders: start, end, the subquery's start, then
		// DEPTNO, which is appended after mWhere.
		if (mGroup == 1 || mGroup == 4) args.add(start);
		if (mDept.length() > 0) {
			sql.append(" and DEPTNO=?");
			args.add(mDept);
		}
		// Removing ",'',''" groups by goods number and name alone, or by goods, colour and size
		// for group 5; goods whose quantity sums to 0 are dropped.
		sql.append(" group by " + keys.replace(",'',''", "") + " having sum(" + mQty[mGroup] + ")<>0");
		// Columns 5 and 6 are the quantity sum and the SUBPRICE sum.
		sql.append(" order by 5 desc,6 desc");
		mRows.clear();
		double qty = 0, money = 0;
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery(sql.toString(), args.toArray(new String[0]));
		while (cs.moveToNext()) {
			String goods = cs.getString(0) + "/" + cs.getString(1);
			String item = mGroup == 5 ? cs.getString(2) + "/" + cs.getString(3) : "";
			// The rank is the 1-based row position; the amount is rounded before formatting, so
			// 12345.6 shows as "12,346".
			mRows.add(new String[] { String.valueOf(mRows.size() + 1), goods, item, df.format(cs.getDouble(4)),
					df.format(Math.round(cs.getDouble(5))) });
			// The totals add the unrounded values, so they can differ from the sum of the shown
			// amounts.
			qty += cs.getDouble(4);
			money += cs.getDouble(5);
		}
		cs.close();
		db.close();
		((TextView) findViewById(R.id.text_duration)).setText(mTitle[mGroup] + " " + mStartDay + "~" + mEndDay);
		((TextView) findViewById(R.id.text_tott)).setText("合計");
		((TextView) findViewById(R.id.text_tot)).setText(df.format(qty) + "件");
		((TextView) findViewById(R.id.text_mtot)).setText("$" + df.format(Math.round(money)));
		// With no rows, the quantity total is replaced by the no-data text, which btn_btn4 then
		// copies into its title.
		if (mRows.isEmpty()) {
			((TextView) findViewById(R.id.text_tot)).setText("本期沒有資料");
		}
		mAdapter.notifyDataSetChanged();
	}

	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			Utilis.runVibrate(QRep_01.this);
			switch (v.getId()) {
			case R.id.btn_exit:
				finish();
				return;
			case R.id.btn_btn0:
			case R.id.btn_btn1:
			case R.id.btn_btn2:
			case R.id.btn_btn3:
				// btn_btn0 to btn_btn3 pick modes 101 to 104 in order.
				mMode = v.getId() == R.id.btn_btn0 ? 101 : v.getId() == R.id.btn_btn1 ? 102 : v.getId() == R.id.btn_btn2 ? 103 : 104;
				chkMode();
				return;
			case R.id.btn_prev_date:
			case R.id.btn_next_date:
				int step = v.getId() == R.id.btn_next_date ? 1 : -1;
				// Range mode 104 has no step: prev and next only query the same range again.
				if (mMode == 101) {
					mStartDay = DateUtil.addDate(mStartDay, step);
					mEndDay = mStartDay;
				} else if (mMode == 102) {
					mStartDay = DateUtil.addDate(mStartDay, 7 * step);
					mEndDay = DateUtil.addDate(mEndDay, 7 * step);
				} else if (mMode == 103) {
					mStartDay = DateUtil.addMonth(mStartDay, step, true);
					// The month end is derived from the new start rather than shifted on its own.
					mEndDay = DateUtil.addMonth(mStartDay, 1);
				}
				getGroupData();
				return;
			case R.id.btn_btn4:
				StringBuffer buf = new StringBuffer();
				for (String[] r : mRows) {
					// Each field is followed by ";" and each row ends with "SSSS\r\n"; the list
					// ends with ";HHHH\r\n".
					for (String f : r) buf.append(f).append(";");
					buf.append("SSSS\r\n");
				}
				buf.append(";HHHH\r\n");
				// Field 9 returns T1..T9 joined by "!&!", so comp[0] is the COMPANY row's T1.
				String[] comp = Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9).split("!&!");
				Intent intent = new Intent();
				intent.putExtra("SERCH", mTitle[mGroup]);
				intent.putExtra("QKIND", "30");
				// MODE runs from 11 to 15, one value per report group.
				intent.putExtra("MODE", 10 + mGroup);
				intent.putExtra("DEPTNO", mDept);
				intent.putExtra("BUFSTR", buf.toString());
				intent.putExtra("BUFTITLE", comp[0] + "  " + mTitle[mGroup] + ";" + ((TextView) findViewById(R.id.text_tot)).getText()
						+ " " + ((TextView) findViewById(R.id.text_mtot)).getText());
				intent.putExtra("STARTDAY", mStartDay);
				intent.putExtra("ENDDAY", mEndDay);
				intent.setClass(QRep_01.this, MkqrSt.class);
				startActivity(intent);
				return;
			}
		}
	}

	/**
	 * Reads mRows in place, so every change to mRows must be followed by notifyDataSetChanged.
	 */
	class RankAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		RankAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mRows.size();
		}

		public Object getItem(int position) {
			return mRows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The picture is hidden only when a view is inflated; recycled views already have it
			// hidden.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_posh, null);
				convertView.findViewById(R.id.img_ppic).setVisibility(View.GONE);
			}
			String[] r = mRows.get(position);
			((TextView) convertView.findViewById(R.id.text_pgoodsno)).setText("第" + r[0] + "名 " + r[1]);
			((TextView) convertView.findViewById(R.id.text_pimpo)).setText(r[2]);
			((TextView) convertView.findViewById(R.id.text_pnumber)).setText(r[3] + "件");
			((TextView) convertView.findViewById(R.id.text_pmoney)).setText("$" + r[4]);
			return convertView;
		}
	}
}
