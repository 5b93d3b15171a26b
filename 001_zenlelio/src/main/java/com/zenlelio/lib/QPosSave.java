/*
 * Settles payment for one stored POS form and prints it. onCreate loads the form into data, works
 * out the customer's running balance from their other settled forms of the same kind in qhead, and
 * fills the settlement panel. Taps in MainClick and MainLongClick change amounts in data, while
 * watcherPrice and the showComputer dialog copy the edited fields back into data and call
 * recountOwl, so owlTot and the due amount track the screen. Each save path writes the qhead row,
 * then maintainQItems copies the new status to qitems, sets the QPosSave_modify result, and either
 * opens PrintSel or finishes. Printing builds label-printer commands in the shared sPrintB buffer,
 * using Loca as the running vertical position, and StartToPrint flushes them; one setting instead
 * sends the form to printTaxDetail for a receipt printer.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.PItemData;
import com.pwbuyer.main.R;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * The lint suppression covers showComputer, which inflates the calculator layout with a null
 * parent because the view is handed to an AlertDialog rather than attached to this screen's
 * hierarchy.
 */
@SuppressLint("InflateParams")
public class QPosSave extends Activity {

	 /**
	  * Field initializers such as this one and the split INI arrays below run while the activity
	  * object is constructed, before onCreate.
	  */
	 final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
     		Utilis.getIni(this, "SYS", "YEAR", 7);
	/**
	 * Values carried by the "pos_where" extra. onCreate tests only Repeat, which opens the print
	 * menu straight away so an already saved form can be printed again without saving.
	 */
	public interface PsaveWhere {
		public int Qposf = 0;
		public int Apos = 1;
		public int Acust = 2;
		public int DataManage = 3;
		public int Repeat = 5;// 重印
	}

	private int mMode = 0;
	private int mWhere = PsaveWhere.Apos; 
	/**
	 * Form kind from the "pos_qkind" extra, defaulting to 30. It picks the layout and title in
	 * onCreate. Its first digit also names quantity columns in SQL, so kind 31 reads UNIT30 and
	 * kind 21 reads UNIT20.
	 */
	private int nKind = 30;
	private String mKind = null;
	private String mFno = null;
	/**
	 * Each setting is a "!&!"-separated list read by position. In compStr, entries 0–4 feed
	 * printed headers and footers, entry 7 is compared with "0" to decide whether to print after a
	 * save and also serves as the page height in the wide layout, and entry 8 selects the print
	 * layout. barStr[8] selects how item lines are labelled.
	 */
	private String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split("!&!");
	private String[] devStr = Utilis.getIni(this, "SYS", "DEV", 9).split("!&!");
	private String[] barStr = Utilis.getIni(this, "SYS", "BAR_IP", 9).split("!&!");
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	/**
	 * Written to BANKNAME on every save. It is also the prefix of the held-form numbers (mBankn +
	 * "5" or "6" + customer) that the long-press save refuses to settle.
	 */
	private String mBankn = deptStr[0] + deptStr[1];
	/**
	 * When this is 1, the line_now panel and the balance buttons are hidden for kinds 10, 20 and
	 * 21, and both date pickers stay closed unless mDealer is 0.
	 */
	private int PSWD = Utilis.toInt(deptStr[4]);
	/**
	 * Gate for the settlement and deposit date pickers: they open only when this is 0, or when it
	 * is 1 and PSWD is not 1.
	 */
	private int mDealer = Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 1));
	/**
	 * Balance modes chosen with the owl_* buttons. They decide how the quick-fill buttons compute
	 * a payment and which owlTot the short-press save accepts; LTB holds the current mode and
	 * starts at bsum.
	 */
	private interface isLTB {
		public int last = 0;
		public int tot = 1;
		public int bsum = 2;
	}
	private int LTB = isLTB.bsum;
	/**
	 * Set to 1 when the loaded form was already confirmed (isChf) or already pre-order checked
	 * (isChk). They only change toast wording, and isChf also decides whether a pre-order save
	 * goes on to the print step.
	 */
	private int isChf = 0;
	private int isChk = 0;
	/**
	 * Sent back in the QPosSave_modify extra: 1 after a save path reaches setResult, 0 from either
	 * exit button.
	 */
	private int modify = 0;
	/**
	 * Current vertical position in the print job. Each element appended to sPrintB uses it as its
	 * y coordinate and then advances it by that element's height; StartToPrint turns it into the
	 * job length and resets it to 0.
	 */
	private int Loca = 0;
	/**
	 * Line terminator placed after every label-printer command.
	 */
	private String sepa = "\r\n";
	/**
	 * Height of the footer that printEndg writes in the wide layout, worked out once per print in
	 * Printer. printEndg uses it to decide whether the footer still fits on the current page.
	 */
	private int endLeng = 0;
	/**
	 * Page counter for the wide layout in mode 4. It restarts at 1 for each copy and appears in
	 * the continuation footer.
	 */
	private int Page = 1;
	/**
	 * The single buffer holding the print job being built. StartToPrint sends it and refills it
	 * with the header, and printTitle and printTaxDetail clear it before starting, so only one job
	 * is assembled at a time.
	 */
	private StringBuffer sPrintB = new StringBuffer();
	/**
	 * Print menu; PrintSel overwrites entries 7–9 with change suggestions.
	 */
	private String[] menu_S = { "印存根聯", "印收執聯", "印存根聯+收執聯",
			"印存根聯+收執聯+貨運名條", "印貨運名條","不印", "輸出", "", "", "" };
	private String TitleName = "";

	/**
	 * owlLast is payments minus BSUM summed over the customer's other settled forms, so a negative
	 * value is an amount still owed; receipts print it negated as the previous balance. owlTot
	 * adds this form: owlLast - due + every payment on it. For example, owlLast -200, due 500 and
	 * no payments give owlTot -700.
	 */
	private double owlLast = 0;
	private double owlTot = 0;

	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private String mMobil = "";
	private String mAddress = "";
	int[] locas = new int[18];
	String underLine = "---------------------------------------";
	
	/**
	 * The form being settled. onCreate replaces this placeholder with the loaded row, and all
	 * handlers read and write its amounts, dates and status flags.
	 */
	PItemData data = new PItemData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The kind selects the screen: 10 is vendor receiving, 20 main-warehouse shipment, 21
		// store transfer, 30 or 31 sales, and anything else a staff purchase. These titles are
		// also printed on the slips.
		nKind = getIntent().getIntExtra("pos_qkind", 30);
		mKind = nKind + "";
		if (nKind == 10) {
			setContentView(R.layout.posmain10);
			TitleName = "廠商進貨單";
			if (PSWD == 1) {
				((LinearLayout) findViewById(R.id.line_now))
						.setVisibility(View.GONE);
			}
		} else if (nKind == 20 || nKind == 21) {
			setContentView(R.layout.posmain20);
			if (nKind == 20) {
				TitleName = "總倉出貨單";
			} else {
				TitleName = "門市轉貨單";
			}
			if (PSWD == 1) {
				((LinearLayout) findViewById(R.id.line_now))
						.setVisibility(View.GONE);
			}
		} else if (nKind == 30 || nKind == 31) {
			setContentView(R.layout.posmain);
			TitleName = "銷貨單";
		} else {
			setContentView(R.layout.posmain);
			TitleName = "員工自購單";
		}
		((ListView) findViewById(R.id.list_pitem)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_btn)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.line_saves)).setVisibility(View.VISIBLE);
		// The deposit panel is made INVISIBLE rather than GONE for non-sales kinds, so it keeps
		// its space in the layout while it cannot be used.
		if (nKind != 30 && nKind != 31) {
			((LinearLayout) findViewById(R.id.line_ord)).setVisibility(View.INVISIBLE);
		}
		mMode = getIntent().getIntExtra("pos_mode", 0);
		mWhere = getIntent().getIntExtra("pos_where", PsaveWhere.Apos);
		mFno = getIntent().getStringExtra("pos_formno");

		// Loads the form by number and kind. A stored ISCONFIRM or ISCHECK of "Y" sets isChf or
		// isChk and relabels the matching save button as a re-settlement.
		data = DBUtil.PItem.getData(this, mFno, mKind, true);
		if (data.mIsconfirm.equalsIgnoreCase("Y")) {
			isChf = 1;
			((Button) findViewById(R.id.now_save)).setText("重新確認結帳");
		}
		if (data.mIscheck.equalsIgnoreCase("Y")) {
			isChk = 1;
			((Button) findViewById(R.id.owl_save)).setText("重新預購結帳");
		}
		// The first eight devStr entries are replaced by INI items 1–8 read one at a time.
		// devStr[8] keeps its value from the split list, and the wide print layout uses it as a
		// price-tier suffix for kinds 20 and 21.
		devStr[0] = Utilis.getIni(this, "SYS", "DEV", 1);
		devStr[1] = Utilis.getIni(this, "SYS", "DEV", 2);
		devStr[2] = Utilis.getIni(this, "SYS", "DEV", 3);
		devStr[3] = Utilis.getIni(this, "SYS", "DEV", 4);
		devStr[4] = Utilis.getIni(this, "SYS", "DEV", 5);
		devStr[5] = Utilis.getIni(this, "SYS", "DEV", 6);
		devStr[6] = Utilis.getIni(this, "SYS", "DEV", 7);
		devStr[7] = Utilis.getIni(this, "SYS", "DEV", 8);
		((Button) findViewById(R.id.btn_fno)).setText(mFno);
		((Button) findViewById(R.id.btn_date)).setText(data.mFormdate);

		((Button) findViewById(R.id.btn_emp)).setText(data.mEmpid + "/" + data.mEmpname);
		((Button) findViewById(R.id.btn_custp)).setText(data.mUser + "/" + data.mUsername);
		((Button) findViewById(R.id.btn_dept)).setText(data.mDeptno);
		((Button) findViewById(R.id.btn_receive)).setText("$"
				+ new BigDecimal(data.dAsum).toString());
		((Button) findViewById(R.id.btn_inc)).setText("");
		((Button) findViewById(R.id.btn_mic)).setText("");
		// The handno value is split on "-" into two buttons, so "12-3" shows 12 and 3. The whole
		// value is printed as the piece count on the slips.
		String[] arrayW = data.mHandno.split("-");
		if (arrayW.length > 0) {
			((Button) findViewById(R.id.btn_inc)).setText(arrayW[0]);
		}
		if (arrayW.length > 1) {
			((Button) findViewById(R.id.btn_mic)).setText(arrayW[1]);
		}

		((Button) findViewById(R.id.owl_bsum)).setText(new BigDecimal(
				data.dBsum).toString());
		// Each stored amount is shown only when its integer part is nonzero, because the cast
		// truncates. A value of 0.5 therefore leaves its field blank, and 1.5 is shown.
		if ((int) data.dDismoney != 0) {
			((EditText) findViewById(R.id.dismoney)).setText(new BigDecimal(
					data.dDismoney).toString());
		}
		if ((int) data.dOrdcash != 0) {
			((EditText) findViewById(R.id.ord_cash)).setText(new BigDecimal(
					data.dOrdcash).toString());
		}
		if ((int) data.dOrdcard != 0) {
			((EditText) findViewById(R.id.ord_card)).setText(new BigDecimal(
					data.dOrdcard).toString());
		}
		if ((int) data.dCash != 0) {
			((EditText) findViewById(R.id.now_cash)).setText(new BigDecimal(
					data.dCash).toString());
		}
		if ((int) data.dCard != 0) {
			((EditText) findViewById(R.id.now_card)).setText(new BigDecimal(
					data.dCard).toString());
		}
		if ((int) data.dAtm != 0) {
			((EditText) findViewById(R.id.now_atm)).setText(new BigDecimal(
					data.dAtm).toString());
		}
		if ((int) data.dTrcash != 0) {
			((EditText) findViewById(R.id.now_trcash)).setText(new BigDecimal(
					data.dTrcash).toString());
		}
		((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
		((Button) findViewById(R.id.now_date)).setText(data.mFinedate);

		((Button) findViewById(R.id.owl_ilast))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_itot))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_ibsum))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_last))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_tot))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_bsum))
				.setOnClickListener(new MainClick());
		// For non-sales kinds under PSWD 1, the three balance buttons are hidden. The matching
		// i-buttons keep their listeners, so the mode can still be switched.
		if (PSWD == 1
				&& (nKind == 10 || nKind == 20 || nKind == 21)) {
			((Button) findViewById(R.id.owl_last)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.owl_tot)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.owl_bsum)).setVisibility(View.INVISIBLE);
		}
		((Button) findViewById(R.id.idismoney))
				.setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.dismoney))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.owl_save))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_icash))
				.setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.now_cash))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_iatm))
				.setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.now_atm))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_itrcash))
				.setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.now_trcash))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_icard))
				.setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.now_card))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_save))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_exit))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_izero))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.now_date))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_icash))
				.setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.ord_cash))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_icard))
				.setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.ord_card))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_exit))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_izero))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_date))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.ord_save))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.idismoney))
				.setOnLongClickListener(new MainLongClick());
		((Button) findViewById(R.id.ord_icash))
				.setOnLongClickListener(new MainLongClick());
		((Button) findViewById(R.id.ord_icard))
				.setOnLongClickListener(new MainLongClick());
		((Button) findViewById(R.id.now_save))
				.setOnLongClickListener(new MainLongClick());

		((EditText) findViewById(R.id.dismoney)).setSelected(true);
		
		// Computes the customer's balance from qhead. It sums every amount column over forms of
		// the same kind and customer, leaving out this form through the single FORMNO parameter.
		// An SQLException skips the rest of this block, so owlLast, owlTot and the contact fields
		// keep whatever had been set before the failure.
		try{
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mBuf = new StringBuffer();
		mBuf.append("select " +
				"sum(BSUM) as BSUMS")
				.append(",sum(CASH) as CASHS,sum(CARD) as CARDS")
				.append(",sum(ATM) as ATMS,sum(TRCASH) as TRCASHS")
				.append(",sum(ORDCASH) as ORDCASHS,sum(ORDCARD) as ORDCARDS")
				.append(" from qhead");
		// DEPT_SEND item 6 chooses which forms count. Unless it is 2, pre-order forms (ISCHECK
		// 'Y', ISCONFIRM 'N') are counted along with confirmed ones; with 2, only confirmed forms
		// count.
		int ORS = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 6));
		if (ORS != 2) {
			mBuf.append(" where (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
		} else {
			mBuf.append(" where ISCONFIRM='Y'");
		}
		mBuf.append(" and QKIND='" + mKind + "'").append(" and USER=?");
		mBuf.append(" and FORMNO not in (?)");
		Cursor cursor = db.rawQuery(mBuf.toString(), new String[] {
				String.valueOf(data.mUser), String.valueOf(mFno) });
		// An aggregate without GROUP BY returns one row even when no form matches. Its sums are
		// then NULL, and the Android cursor reads NULL back as 0.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			// Prior forms with due 1,000 and cash 800 give 800 - 1,000 = -200, which means 200 is
			// still owed.
			owlLast = cursor.getDouble(cursor.getColumnIndex("CASHS"))
					+ cursor.getDouble(cursor.getColumnIndex("ATMS"))
					+ cursor.getDouble(cursor.getColumnIndex("CARDS"))
					+ cursor.getDouble(cursor.getColumnIndex("ORDCASHS"))
					+ cursor.getDouble(cursor.getColumnIndex("ORDCARDS"))
					- cursor.getDouble(cursor.getColumnIndex("BSUMS"));
		} else {
			owlLast = 0.0;
		}

		// This uses the same formula as recountOwl. It is computed here so owl_tot can be shown
		// before recountOwl runs.
		owlTot = owlLast + data.dBsum - data.dCash - data.dAtm - data.dCard
				- data.dOrdcash - data.dOrdcard;
		// Phone and address come from the customer table, or from the vendor table for kind 10
		// vendor receiving. Only the first matching row is read, and the values are printed on the
		// slip headers.
		String SQLC = "select MOBIL,ADDRESS from qcust where CUSTNO=?";
		if (mKind.equalsIgnoreCase("10")) {
			SQLC = "select MOBIL,ADDRESS from qfact where FACTNO=?";
		}
		cursor.close();
		cursor = db.rawQuery(SQLC, new String[] { String.valueOf(data.mUser) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			mMobil = cursor.getString(0);
			mAddress = cursor.getString(1);
		}
		db.close();
		cursor.close();
		}catch(SQLException e){}
		((Button) findViewById(R.id.owl_last)).setText(new BigDecimal(owlLast)
				.toString());
		((Button) findViewById(R.id.owl_tot)).setText(new BigDecimal(owlTot)
				.toString());
		// recountOwl recomputes the due from ASUM, the discount and the shipping charge,
		// overwriting the stored BSUM shown just above. The watchers are added afterwards, so the
		// setText calls made while filling the screen do not trigger them.
		recountOwl(mMode);
		
		((EditText)findViewById(R.id.dismoney)).addTextChangedListener(watcherPrice);
		((EditText)findViewById(R.id.now_cash)).addTextChangedListener(watcherPrice);
		((EditText)findViewById(R.id.now_trcash)).addTextChangedListener(watcherPrice);
		((EditText)findViewById(R.id.now_card)).addTextChangedListener(watcherPrice);
		((EditText)findViewById(R.id.now_atm)).addTextChangedListener(watcherPrice);
		((EditText)findViewById(R.id.ord_cash)).addTextChangedListener(watcherPrice);
		((EditText)findViewById(R.id.ord_card)).addTextChangedListener(watcherPrice);
		
		// The reprint entry shows the print menu over the loaded values without saving anything.
		if(mWhere == PsaveWhere.Repeat)
			PrintSel();
	}

	/**
	 * Long-press handlers. Each case returns true, which consumes the event so the button's
	 * ordinary click handler does not also run.
	 */
	class MainLongClick implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			final int id = v.getId();
			// 執行震動
			Utilis.runVibrate(QPosSave.this);

			switch (id) {
			// When no discount has been applied yet (ASUM equals BSUM), the discount is set to the
			// part of ASUM below 100, so 1,234 gives 34 and a due of 1,200. Otherwise the discount
			// is cleared. setText fires watcherPrice, which rereads the field and recounts.
			case R.id.idismoney:
				if (data.dAsum != data.dBsum) {
					data.dDismoney = 0;
					((EditText) findViewById(R.id.dismoney)).setText("");
				} else {
					data.dDismoney = data.dAsum % 100;// 尾數
					((EditText) findViewById(R.id.dismoney))
							.setText(new BigDecimal(data.dDismoney).toString());
				}
				clearNow();
				return true;
			case R.id.now_save:
				// Held forms, numbered mBankn plus "5" or "6" plus the customer number, cannot be
				// settled from here.
				if (data.mFno.equalsIgnoreCase(mBankn + "5" + data.mUser)
						|| data.mFno.equalsIgnoreCase(mBankn + "6"
								+ data.mUser)) {
					Toast.makeText(QPosSave.this, "保留單不可以直接結帳!!", Toast.LENGTH_SHORT).show();
					return true;
				}
				// Choice 0 spreads the discount over the items as a weighted average, choice 1
				// keeps the items and records the difference as a rounding discount, and choice 2
				// ("返回") falls through both cases and does nothing.
				DialogUtilis.showDialog(QPosSave.this,
						"請選擇折讓方式[尾數折讓][加權平均折讓]", -1, new String[] {
								"加權平均折讓", "尾數折讓", "返回" }, new IDialog() {
							@Override
							public void onDialogFinish(int pos, String choice) {
								switch (pos) {
								case 0:// 加權平均折讓
									// DEPT item 4 is the lowest allowed overall percentage. Values
									// below 2 become 10, so a form is rejected when the collected
									// amount is less than 10% of the list total.
									int lowDisc = Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "DEPT", 4));
									if(lowDisc < 2){lowDisc = 10;}
									double sumI = 0;
									double disI = 0;
									SQLiteDatabase db = Utilis.getDB(QPosSave.this);
									StringBuffer mBuf = new StringBuffer();
									// The price column P<nTrade> is chosen from P0–P5 by the
									// form's trade tier, and the quantity column by the kind's
									// first digit. For example, kind 31 with tier 2 reads P2 and
									// UNIT30.
									mBuf.append("select GOODSNOS,P0,P1,P2,P3,P4,P5,UNIT" + mKind.substring(0, 1) + "0 from qitems");
									mBuf.append(" where FORMNO=?");
									Cursor csI = db.rawQuery(mBuf.toString(), new String[] { String.valueOf(mFno) });
									if (csI.getCount() > 0) {
										getFormdate();
										csI.moveToFirst();
										for(int i = 0; i < csI.getCount(); i++){
										// sumI accumulates list price times quantity over every
										// item of the form. It is the undiscounted total that the
										// collected amount is measured against.
										sumI = sumI + csI.getDouble(csI.getColumnIndex("P" + data.nTrade))
											    * csI.getDouble(csI.getColumnIndex("UNIT" + mKind.substring(0, 1) + "0"));
										csI.moveToNext();
										}
										// The amount actually collected, less the shipping charge,
										// becomes both the due and ASUM. The item prices are then
										// scaled to match it.
										data.dBsum = data.dCash + data.dAtm +data.dCard + data.dOrdcash +data.dOrdcard - data.dTrcash;//應收
										data.dAsum = data.dBsum;
										// When both the list total and the collected amount are 0,
										// the form is confirmed with every sum set to zero and the
										// item prices are left as they are.
										if(sumI == 0 && data.dBsum == 0){//全送
											String[] args = new String[] { mFno };
											ContentValues value = new ContentValues();
											value.put("DEPTNO", data.mDeptno);
											value.put("BSUM", 0);
											value.put("ASUM", 0);
											value.put("DISMONEY", 0);
											data.mIsconfirm = "Y";
											value.put("ISCONFIRM", data.mIsconfirm);
											data.mIscheck = "N";
											value.put("ISCHECK", data.mIscheck);
											value.put("FINEDATE", data.mFinedate);
											// Every save path applies the same rule: a form whose
											// TR is "Y0" is saved with TR "Y1" and ID "1006", and
											// any other form gets its kind in both columns.
											if(data.mTR != null && data.mTR.equalsIgnoreCase("Y0")){
												value.put("TR", "Y1");
												value.put("ID", "1006");
											}else{
												value.put("TR", mKind);
												value.put("ID", mKind);
											}
											value.put("BANKNAME", mBankn);
											// CREATEDATETIME stores characters 2 to 13 of
											// DateUtil.getSystemTime().
											value.put("CREATEDATETIME",DateUtil.getSystemTime().substring(2, 14));
											int success = db.update("qhead", value, "FORMNO=?", args);
											if (success != 0) {
												maintainQItems();
											}
											// 有進帳的收款機才需要開啟
											modify = 1;
											Intent intentS = new Intent();
											intentS.putExtra("QPosSave_modify", modify);
											setResult(RESULT_OK, intentS);
											// The cash drawer opens only when cash, deposit cash
											// or the shipping charge is nonzero and BAR_IP item 7
											// equals 9600 or 9100. Every save path uses this same
											// test.
											if ((data.dCash != 0 || data.dOrdcash != 0 ||data.dTrcash != 0)
												&& (Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 || Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS",
																			"BAR_IP", 7)) == 9100)) {
												Utilis.openCashDraw(QPosSave.this);
											}
									
											// A page setting of "0" in compStr[7] skips the print
											// menu and closes the screen straight away.
											if (!compStr[7].equalsIgnoreCase("0")) {
												PrintSel();
											} else {
												finish();
											}
										}else if(sumI > 0 && data.dBsum > 0){
											// The ratio must be at least the lower limit. With
											// sumI 2,000 and a due of 1,800, the ratio is
											// 1,800*100/2,000 = 90, which passes.
											if(data.dBsum * 100/sumI >= lowDisc){// 折扣不低於下限
											// The discount percentage keeps two decimals:
											// 1,800*10000/2,000/100 = 90, while a due of 1,799
											// gives 89.95.
											disI = data.dBsum * 10000 / sumI /100;
											// Every item of the form gets the same percentage.
											// SUBPRICE becomes round(price * quantity * disI /
											// 100), so a price of 100, quantity 3 and disI 90 give
											// 270. UNITPRICE is reset to the list price, and PS is
											// the rounded percentage.
											db.execSQL("update qitems set DISCOUNT= '"
											    + disI
											    + "',SUBPRICE= round( P" + data.nTrade
											    + " * UNIT" + mKind.substring(0, 1) + "0 * " + disI
											    + "/100 ),UNITPRICE="+ "P" + data.nTrade
											    + ",PS=round(" + disI
											    + ")  where FORMNO=?", new Object[] { String.valueOf(mFno) });
											String[] args = new String[] { mFno };
											ContentValues value = new ContentValues();
											value.put("DEPTNO", data.mDeptno);
											value.put("BSUM", data.dBsum);
											value.put("ASUM", data.dAsum);
											value.put("DISMONEY", 0);
											// When cash or card was taken now, both are saved with
											// the settlement date. Otherwise both are zeroed,
											// FINEDATE is cleared, and the deposit is kept only if
											// it is nonzero and has a date. ATM and TRCASH are
											// written in both cases.
											if(data.dCash != 0 || data.dCard != 0){
											value.put("CASH", data.dCash);
											value.put("CARD",data.dCard);
											value.put("FINEDATE", data.mFinedate);
											}else{
											value.put("CASH", 0);
											value.put("CARD",0);
											value.put("FINEDATE", "");
												if((data.dOrdcash != 0 || data.dOrdcard != 0)
													&& data.mOrddate.length() >0){
												value.put("ORDCASH", data.dOrdcash);
												value.put("ORDCARD",data.dOrdcard);
												value.put("ORDDATE", data.mOrddate);
												}else{
												value.put("ORDCASH", 0);
												value.put("ORDCARD",0);
												value.put("ORDDATE", "");
												}
											}
											data.mIsconfirm = "Y";
											value.put("ISCONFIRM", data.mIsconfirm);
											data.mIscheck = "N";
											value.put("ISCHECK", data.mIscheck);
											value.put("ATM", data.dAtm);
											value.put("TRCASH", data.dTrcash);
											value.put("BANKNAME", mBankn);
											if(data.mTR != null && data.mTR.equalsIgnoreCase("Y0")){
												value.put("TR", "Y1");
												value.put("ID", "1006");
											}else{
												value.put("TR", mKind);
												value.put("ID", mKind);
											}
											value.put("CREATEDATETIME",DateUtil.getSystemTime().substring(2, 14));
											int success = db.update("qhead", value, "FORMNO=?", args);
											if (success != 0) {
												maintainQItems();
												if (isChf == 1) {
													Toast.makeText(
															QPosSave.this,
															mFno
																	+ "已經成功更新!!",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Toast.makeText(
															QPosSave.this,
															mFno
																	+ "已經成功結帳!!",
															Toast.LENGTH_SHORT)
															.show();
												}
									
												// 有進帳的收款機才需要開啟
												modify = 1;
												Intent intentS = new Intent();
												intentS.putExtra("QPosSave_modify", modify);
												setResult(RESULT_OK, intentS);
												if ((data.dCash != 0 || data.dOrdcash != 0 ||data.dTrcash != 0)
													&& (Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 || Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS",
																				"BAR_IP", 7)) == 9100)) {
													Utilis.openCashDraw(QPosSave.this);
												}
									
												if (!compStr[7].equalsIgnoreCase("0")) {
													PrintSel();
												} else {
													finish();
												}
											}
										}else{
										   // This branch is reached when one of sumI and the due
										   // is zero and the other is not, when a value is
										   // negative, or when the ratio is below the limit. The
										   // clerk must then settle with the short-press buttons
										   // instead.
										   Toast.makeText(QPosSave.this, "請改以手動結帳!!", Toast.LENGTH_SHORT).show();
										}
									}else{
									   // A form with no item rows cannot be spread over items, so
									   // it also asks for manual settlement.
									   Toast.makeText(QPosSave.this, "請改以手動結帳!!", Toast.LENGTH_SHORT).show();
									}
									}
									// The cursor and connection are closed after every branch. On
									// a successful update, PrintSel or finish has already been
									// called by this point.
									csI.close();
									db.close();
									break;
								// The rounding discount keeps the item prices and makes the
								// collected amount the due. For example, ASUM 1,234 with cash
								// 1,200 saves BSUM 1,200 and DISMONEY 34. When nothing was
								// collected, DISMONEY is stored as 0, but data.dDismoney still
								// holds the full ASUM.
								case 1:// 尾數折讓
									SQLiteDatabase db2 = Utilis.getDB(QPosSave.this);
									String[] args2 = new String[] { mFno };
									ContentValues value2 = new ContentValues();
									double DD = data.dCash + data.dAtm
									+ data.dCard + data.dOrdcash
									+ data.dOrdcard - data.dTrcash;
								    data.dBsum = DD;
								    data.dDismoney = data.dAsum - DD;
								
									value2.put("DEPTNO", data.mDeptno);
									value2.put("BSUM", data.dBsum);
									if(DD != 0){
										value2.put("DISMONEY", data.dDismoney);
									}else{
										value2.put("DISMONEY", 0);
									}
									// Deposit columns are saved only when a deposit was entered.
									// The current-payment columns are kept when any of cash, card,
									// ATM or shipping charge is nonzero.
									if(data.dOrdcash != 0 || data.dOrdcard != 0){
									value2.put("ORDCASH", data.dOrdcash);
									value2.put("ORDCARD",data.dOrdcard);
									value2.put("ORDDATE", data.mOrddate);
									}else{
									value2.put("ORDCASH", 0);
									value2.put("ORDCARD",0);
									value2.put("ORDDATE", "");
									}
									if(data.dCash != 0 || data.dCard != 0
											|| data.dAtm != 0 || data.dTrcash != 0){
									value2.put("CASH", data.dCash);
									value2.put("CARD",data.dCard);
									value2.put("FINEDATE", data.mFinedate);
									}else{
									value2.put("CASH", 0);
									value2.put("CARD",0);
									value2.put("FINEDATE", "");
									}
									data.mIsconfirm = "Y";
									value2.put("ISCONFIRM", data.mIsconfirm);
									data.mIscheck = "N";
									value2.put("ISCHECK", data.mIscheck);
									value2.put("ATM", data.dAtm);
									value2.put("TRCASH", data.dTrcash);
									value2.put("BANKNAME", mBankn);
									if(data.mTR != null && data.mTR.equalsIgnoreCase("Y0")){
										value2.put("TR", "Y1");
										value2.put("ID", "1006");
									}else{
										value2.put("TR", mKind);
										value2.put("ID", mKind);
									}
									value2.put("CREATEDATETIME",DateUtil.getSystemTime().substring(2, 14));
									int success = db2.update("qhead", value2, "FORMNO=?", args2);
				                    // The connection is closed before maintainQItems, which opens
				                    // its own.
				                    db2.close();
									if (success != 0) {
										maintainQItems();
										// 有進帳的收款機才需要開啟
										modify = 1;
										Intent intentS = new Intent();
										intentS.putExtra("QPosSave_modify", modify);
										setResult(RESULT_OK, intentS);
										if ((data.dCash != 0 || data.dOrdcash != 0 ||data.dTrcash != 0)
											&& (Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 || Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS",
																		"BAR_IP", 7)) == 9100)) {
											Utilis.openCashDraw(QPosSave.this);
										}
							
										if (!compStr[7].equalsIgnoreCase("0")) {
											PrintSel();
										} else {
											finish();
										}
									}
									break;
								}
							}
						});

				return true;
			// A long press adds 500 to the deposit, where a short press adds 100. An empty deposit
			// date is filled with the form date, and clearNow then drops any current payment so
			// the balance is entered again.
			case R.id.ord_icash:
				data.dOrdcash = data.dOrdcash + 500;
				((EditText) findViewById(R.id.ord_cash)).setText(new BigDecimal(data.dOrdcash).toString());
				if (data.mOrddate.length() <= 0) {
					data.mOrddate = data.mFormdate;
					((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
				}
				clearNow();
				return true;
			case R.id.ord_icard:
				data.dOrdcard = data.dOrdcard + 500;
				((EditText) findViewById(R.id.ord_card)).setText(new BigDecimal(data.dOrdcard).toString());
				if (data.mOrddate.length() <= 0) {
					data.mOrddate = data.mFormdate;
					((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
				}
				clearNow();
				return true;
			}
			return false;
		}
	}

	/**
	 * Short-tap handler for every button and amount field. Most cases change data and the fields,
	 * then rely on watcherPrice and recountOwl to refresh the totals; the save cases write qhead.
	 */
	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			final int id = v.getId();
			// 執行震動
			Utilis.runVibrate(QPosSave.this);
			switch (id) {
			// Each pair of balance buttons (the label button and its i-button) selects the same
			// mode. isLTBS repaints them and clears any current payment.
			case R.id.owl_ilast:
			case R.id.owl_last:
				LTB = isLTBS(isLTB.last);
				break;
			case R.id.owl_itot:
			case R.id.owl_tot:
				LTB = isLTBS(isLTB.tot);
				break;
			case R.id.owl_ibsum:
			case R.id.owl_bsum:
				LTB = isLTBS(isLTB.bsum);
				break;
			case R.id.idismoney:
				if (data.dAsum != data.dBsum) {
					data.dDismoney = 0;
					((EditText) findViewById(R.id.dismoney)).setText("");
				} else {
					// A short press takes only the last digit as the discount, so 1,234 gives 4,
					// while a long press takes the last two digits.
					data.dDismoney = data.dAsum % 10;// 尾數
					((EditText) findViewById(R.id.dismoney)).setText(new BigDecimal(data.dDismoney).toString());
				}
				clearNow();
				break;
			// The amount fields open the calculator dialog instead of the keyboard, and its OK
			// button writes the result back to the field.
			case R.id.dismoney:
			case R.id.now_cash:
			case R.id.now_trcash:
			case R.id.now_card:
			case R.id.now_atm:
			case R.id.ord_cash:
			case R.id.ord_card:
				showComputer(id);
				break; 
			// Saves exactly what is on screen and picks the status from it: a deposit with no
			// current payment makes the form a pre-order (ISCHECK Y, ISCONFIRM N), and anything
			// else confirms it. The result, cash drawer and print steps run whatever the update
			// count was.
			case R.id.owl_save: {
				String[] args = new String[] { mFno };
				ContentValues value = new ContentValues();

				value.put("DEPTNO", data.mDeptno);
				value.put("BSUM", data.dBsum);
				if (data.dDismoney != 0) {
					value.put("DISMONEY", data.dDismoney);
				} else {
					value.put("DISMONEY", 0);
				}
				boolean ordchk = false;
				boolean nowchk = false;
				if (data.dOrdcash != 0 || data.dOrdcard != 0) {
					ordchk = true;
				}
				if (data.dCash != 0 || data.dCard != 0 || data.dAtm != 0
						|| data.dTrcash != 0) {
					nowchk = true;
				}
				if (data.dCash != 0) {
					value.put("CASH", data.dCash);
				} else {
					value.put("CASH", 0);
				}
				if (data.dTrcash != 0) {
					value.put("TRCASH", data.dTrcash);
				} else {
					value.put("TRCASH", 0);
				}
				if (data.dCard != 0) {
					value.put("CARD", data.dCard);
				} else {
					value.put("CARD", 0);
				}
				if (data.dAtm != 0) {
					value.put("ATM", data.dAtm);
				} else {
					value.put("ATM", 0);
				}
				if (data.dOrdcash != 0) {
					value.put("ORDCASH", data.dOrdcash);
				} else {
					value.put("ORDCASH", 0);
				}
				if (data.dOrdcard != 0) {
					value.put("ORDCARD", data.dOrdcard);
				} else {
					value.put("ORDCARD", 0);
				}
				if (ordchk == true && nowchk != true) {
					data.mIscheck = "Y";
					value.put("ISCHECK", data.mIscheck);
					data.mIsconfirm = "N";
					value.put("ISCONFIRM", data.mIsconfirm);
				} else {
					data.mIscheck = "N";
					value.put("ISCHECK", data.mIscheck);
					data.mIsconfirm = "Y";
					value.put("ISCONFIRM", data.mIsconfirm);
				}
				value.put("FINEDATE", data.mFinedate);
				value.put("ORDDATE", data.mOrddate);
				value.put("BANKNAME", mBankn);
				if(data.mTR != null && data.mTR.equalsIgnoreCase("Y0")){
					value.put("TR", "Y1");
					value.put("ID", "1006");
				}else{
					value.put("TR", mKind);
					value.put("ID", mKind);
				}
				value.put("CREATEDATETIME",DateUtil.getSystemTime().substring(2, 14));
			    SQLiteDatabase db = Utilis.getDB(QPosSave.this);
				int success = db.update("qhead", value, "FORMNO=?", args);
			db.close();
				if (success != 0) {
					maintainQItems();

					if (isChk == 1 || isChf == 1) {
						Toast
								.makeText(QPosSave.this, mFno + "已經成功更新!!",
										Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(QPosSave.this, mFno + "已經成功結帳!!",
								Toast.LENGTH_SHORT).show();
					}
				}
				// 有進帳的收款機才需要開啟
				modify = 1;
				Intent intentS = new Intent();
				intentS.putExtra("QPosSave_modify", modify);
				setResult(RESULT_OK, intentS);
				// This branch carries on after the update whether or not a row was changed, unlike
				// the long-press and short-press settle buttons.
				if ((data.dCash != 0 || data.dOrdcash != 0 ||data.dTrcash != 0)
					&& (Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 || Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS",
																"BAR_IP", 7)) == 9100)) {
					Utilis.openCashDraw(QPosSave.this);
				}

				if (!compStr[7].equalsIgnoreCase("0")) {
					PrintSel();
				} else {
					finish();
				}
				break;
			}
			// Quick-fill for cash. The result depends on the balance mode and is traced on the
			// three branches below.
			case R.id.now_icash:
				switch (LTB) {
				case isLTB.last:// 末留 未
					// Pays only the previous balance, which leaves owlTot at minus the due. With
					// owlLast -200, due 500 and no payment, owlTot is -700 and cash becomes 700 -
					// 500 = 200, so owlTot = -200 - 500 + 200 = -500.
					data.dCash = owlTot * -1 + data.dCash - data.dBsum;
					break;
				case isLTB.tot:// 本留 未
					// Settles everything, bringing owlTot to 0. In the same example, cash becomes
					// 700 and owlTot = -200 - 500 + 700 = 0.
					data.dCash = owlTot * -1 + data.dCash;
					break;
				case isLTB.bsum:// 本單 未
					// Pays just this form, leaving owlTot equal to owlLast. In the same example,
					// cash becomes 700 - 200 = 500 and owlTot stays -200.
					data.dCash = owlTot * -1 + data.dCash + owlLast;
					break;
				}
				((EditText) findViewById(R.id.now_cash)).setText(new BigDecimal(
						data.dCash).toString());
				getFormdate();
				((Button) findViewById(R.id.now_date))
						.setText(data.mFinedate);
				break;
			// Card and ATM quick-fills use the same three formulas as cash, each applied to its
			// own field. The setText call fires the watcher, which recounts the totals.
			case R.id.now_icard:
				switch (LTB) {
				case isLTB.last:
					data.dCard = owlTot * -1 + data.dCard - data.dBsum;
					break;
				case isLTB.tot:
					data.dCard = owlTot * -1 + data.dCard;
					break;
				case isLTB.bsum:
					data.dCard = owlTot * -1 + data.dCard + owlLast;
					break;
				}
				((EditText) findViewById(R.id.now_card)).setText(new BigDecimal(
						data.dCard).toString());
				getFormdate();
				((Button) findViewById(R.id.now_date))
						.setText(data.mFinedate);
				break;
			case R.id.now_iatm:
				switch (LTB) {
				case isLTB.last:
					data.dAtm = owlTot * -1 + data.dAtm - data.dBsum;
					break;
				case isLTB.tot:
					data.dAtm = owlTot * -1 + data.dAtm;
					break;
				case isLTB.bsum:
					data.dAtm = owlTot * -1 + data.dAtm + owlLast;
					break;
				}
				((EditText) findViewById(R.id.now_atm)).setText(new BigDecimal(
						data.dAtm).toString());
				getFormdate();
				((Button) findViewById(R.id.now_date))
						.setText(data.mFinedate);
				break;
			// The same PSWD and mDealer gate as the deposit date picker.
			case R.id.now_date: {
				if (mDealer != 0 && (PSWD == 1 || mDealer != 1))
					break;
				getFormdate();
				// The date is read by position: year from characters 0–3, month from 5–6 and day
				// from 8–9. The month is reduced by one because Calendar months start at 0.
				mYear = Utilis.toInt(data.mFinedate.substring(0, 4));
				mMonth = Utilis.toInt(data.mFinedate.substring(5, 7));
				mDay = Utilis.toInt(data.mFinedate.substring(8, 10));
				Calendar cc = Calendar.getInstance();
				cc.set(Calendar.YEAR, mYear);
				cc.set(Calendar.MONTH, mMonth - 1);
				cc.set(Calendar.DATE, mDay);
				DateUtil.showDateDialog(QPosSave.this, "請輸入正確結帳日期",
						cc, new IDateDialog() {
							@Override
							public void onDateDialogFinish(String date,
									int year, int month, int day) {
								((Button) findViewById(R.id.now_date))
										.setText(date);
								data.mFinedate = date;
							}
						});
				break;
			}
			// Settles from the values on screen, but only when owlTot matches the chosen mode: any
			// value for last, 0 for tot, and owlLast for bsum. These are exactly the values the
			// quick-fill buttons produce.
			case R.id.now_save: {
				String[] args2 = new String[] { mFno };
				ContentValues value2 = new ContentValues();
				boolean oOk = false;

				value2.put("DEPTNO", data.mDeptno);
				value2.put("BSUM", data.dBsum);
				if (data.dDismoney != 0) {
					value2.put("DISMONEY", data.dDismoney);
				} else {
					value2.put("DISMONEY", 0);
				}
				switch (LTB) {
				case isLTB.last:
					oOk = true;
					break;
				case isLTB.tot:
					if (owlTot == 0)
						oOk = true;
					break;
				case isLTB.bsum:
					if (owlTot == owlLast)
						oOk = true;
					break;
				}
				if (oOk == true) {
					SQLiteDatabase db = Utilis.getDB(QPosSave.this);
					// With no current payment or no settlement date, all current-payment columns
					// are zeroed and FINEDATE is cleared. The operators bind so that either
					// condition alone triggers this.
					if (data.dCash == 0 && data.dCard == 0 && data.dAtm == 0
							&& data.dTrcash == 0 || data.mFinedate.length() <= 0) {
						data.dCash = 0;
						value2.put("CASH", 0);
						data.dCard = 0;
						value2.put("CARD", 0);
						data.dTrcash = 0;
						value2.put("TRCASH", 0);
						data.dAtm = 0;
						value2.put("ATM", 0);
						data.mFinedate = "";
						value2.put("FINEDATE", data.mFinedate);
					} else {
						value2.put("CASH", data.dCash);
						value2.put("TRCASH", data.dTrcash);
						value2.put("CARD", data.dCard);
						value2.put("ATM", data.dAtm);
						value2.put("FINEDATE", data.mFinedate);
					}
					// A deposit is kept only when it is nonzero and dated. Otherwise both the
					// deposit amounts and its date are wiped, in data as well as in the row.
					if ((data.dOrdcash != 0 || data.dOrdcard != 0)
							&& data.mOrddate.length() > 0) {

						value2.put("ORDCASH", data.dOrdcash);
						value2.put("ORDCARD", data.dOrdcard);
						value2.put("ORDDATE", data.mOrddate);
					} else {
						data.dOrdcash = 0;
						value2.put("ORDCASH", 0);
						data.dOrdcard = 0;
						value2.put("ORDCARD", 0);
						data.mOrddate = "";
						value2.put("ORDDATE", "");
					}
					data.mIsconfirm = "Y";
					value2.put("ISCONFIRM", data.mIsconfirm);
					data.mIscheck = "N";
					value2.put("ISCHECK", data.mIscheck);
					value2.put("BANKNAME", mBankn);
					if(data.mTR != null && data.mTR.equalsIgnoreCase("Y0")){
						value2.put("TR", "Y1");
						value2.put("ID", "1006");
					}else{
						value2.put("TR", mKind);
						value2.put("ID", mKind);
					}
					value2.put("CREATEDATETIME",DateUtil.getSystemTime().substring(2, 14));
					int success = db.update("qhead", value2, "FORMNO=?", args2);
                    db.close();
					if (success != 0) {
						maintainQItems();
						if (isChf == 1) {
							Toast.makeText(QPosSave.this, mFno + "已經成功更新!!",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(QPosSave.this, mFno + "已經成功結帳!!",
									Toast.LENGTH_SHORT).show();
						}
						// 有進帳的收款機才需要開啟
						modify = 1;
						Intent intentS = new Intent();
						intentS.putExtra("QPosSave_modify", modify);
						setResult(RESULT_OK, intentS);
						if ((data.dCash != 0 || data.dOrdcash != 0 ||data.dTrcash != 0)
							&& (Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 || Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS",
																		"BAR_IP", 7)) == 9100)) {
							Utilis.openCashDraw(QPosSave.this);
						}
			
						if (!compStr[7].equalsIgnoreCase("0")) {
							PrintSel();
						} else {
							finish();
						}
					}
				} else {
					Toast.makeText(QPosSave.this, mFno + "請檢查結帳金額是否正確!!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Clears the current payment only. clearNow does nothing when no settlement date is
			// set.
			case R.id.now_izero:
				clearNow();
				break;
			// Leaving without saving returns RESULT_CANCELED with modify 0.
			case R.id.now_exit: {
				modify = 0;
				Intent intentS = new Intent();
				intentS.putExtra("QPosSave_modify", modify);
				setResult(RESULT_CANCELED, intentS);
				finish();
				break;
			}
			// Each tap adds 100 to the deposit. As with the long press, it fills the deposit date
			// and drops the current payment.
			case R.id.ord_icash:
				data.dOrdcash = data.dOrdcash + 100;
				((EditText) findViewById(R.id.ord_cash)).setText(new BigDecimal(data.dOrdcash).toString());
				if (data.mOrddate.length() <= 0) {
					data.mOrddate = data.mFormdate;
					((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
				}
				clearNow();
				break;
			case R.id.ord_icard:
				data.dOrdcard = data.dOrdcard + 100;
				((EditText) findViewById(R.id.ord_card)).setText(new BigDecimal(data.dOrdcard).toString());
				if (data.mOrddate.length() <= 0) {
					data.mOrddate = data.mFormdate;
					((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
				}
				clearNow();
				break;
			case R.id.ord_date: {
				if (mDealer != 0 && (PSWD == 1 || mDealer != 1))
					break;
				if (data.mOrddate.length() <= 0) {
					data.mOrddate = data.mFormdate;
				}
				mYear = Utilis.toInt(data.mOrddate.substring(0, 4));
				mMonth = Utilis.toInt(data.mOrddate.substring(5, 7));
				mDay = Utilis.toInt(data.mOrddate.substring(8, 10));

				final Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, mYear);
				c.set(Calendar.MONTH, mMonth - 1);
				c.set(Calendar.DATE, mDay);
				DateUtil.showDateDialog(QPosSave.this, "請輸入正確預購訂金日期",
						c, new IDateDialog() {
							@Override
							public void onDateDialogFinish(String date,
									int year, int month, int day) {
								((Button) findViewById(R.id.ord_date))
										.setText(date);
								data.mOrddate = date;
							}
						});
				break;
			}
			// Saves the deposit and always sets the pre-order status (ISCHECK Y, ISCONFIRM N). The
			// toast reports the number of rows updated, which is 0 when no row matched.
			case R.id.ord_save: {
				SQLiteDatabase db2 = Utilis.getDB(QPosSave.this);
				String[] args3 = new String[] { mFno };
				ContentValues value3 = new ContentValues();

				value3.put("DEPTNO", data.mDeptno);
				value3.put("BSUM", data.dBsum);
				if (data.dDismoney != 0) {
					value3.put("DISMONEY", data.dDismoney);
				} else {
					value3.put("DISMONEY", 0);
				}
				// Deposit columns are stored as entered when there is a deposit or a positive due.
				// Otherwise they are zeroed, with ORDDATE defaulted to the form date.
				if (data.dOrdcash != 0 || data.dOrdcard != 0 
				||data.dBsum > 0) {
					value3.put("ORDCASH", data.dOrdcash);
					value3.put("ORDCARD", data.dOrdcard);
					value3.put("ORDDATE", data.mOrddate);
				}else {
					value3.put("ORDCASH", 0);
					value3.put("ORDCARD", 0);
					if (data.mOrddate.length() <= 0) {
						data.mOrddate = data.mFormdate;
					}
					value3.put("ORDDATE", data.mOrddate);
				}
				data.mIscheck = "Y";
				value3.put("ISCHECK", data.mIscheck);
				data.mIsconfirm = "N";
				value3.put("ISCONFIRM", data.mIsconfirm);
				value3.put("BANKNAME", mBankn);
				if(data.mTR != null && data.mTR.equalsIgnoreCase("Y0")){
					value3.put("TR", "Y1");
					value3.put("ID", "1006");
				}else{
					value3.put("TR", mKind);
					value3.put("ID", mKind);
				}
				value3.put("CREATEDATETIME",DateUtil.getSystemTime().substring(2, 14));
				int success = db2.update("qhead", value3, "FORMNO=?", args3);
                db2.close();
				if (success != 0) {
					maintainQItems();
				}
				Toast.makeText(QPosSave.this,
						mFno + "已經成功完成預購結帳!!  " + success,
				Toast.LENGTH_SHORT).show();

				// A form that was not already confirmed closes or prints only when no settlement
				// date is set; with a date, or for a form already confirmed, the clerk is asked to
				// go on and settle now.
				if (isChf == 0) {
					if(data.mFinedate.length() > 0){
						Toast.makeText(QPosSave.this, mFno + "請繼續完成即時結帳!!",
								Toast.LENGTH_SHORT).show();
					}else{
					modify = 1;
					Intent intentS1 = new Intent();
					intentS1.putExtra("QPosSave_modify", modify);
					setResult(RESULT_OK, intentS1);
					if ((data.dCash != 0 || data.dOrdcash != 0 ||data.dTrcash != 0)
						&& (Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7)) == 9600 || Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS",
													"BAR_IP", 7)) == 9100)) {
						Utilis.openCashDraw(QPosSave.this);
					}
				
					if (!compStr[7].equalsIgnoreCase("0")) {
						PrintSel();
					} else {
						finish();
					}
					}
				} else {
					Toast.makeText(QPosSave.this, mFno + "請繼續完成即時結帳!!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Clears the deposit and its date. clearNow then also drops any current payment that
			// has a settlement date.
			case R.id.ord_izero:
				data.dOrdcash = 0;
				((EditText) findViewById(R.id.ord_cash)).setText("");
				data.dOrdcard = 0;
				((EditText) findViewById(R.id.ord_card)).setText("");
				data.mOrddate = "";
				((Button) findViewById(R.id.ord_date)).setText("");
				clearNow();
				break;
			case R.id.ord_exit: {
				modify = 0;
				Intent intentS2 = new Intent();
				intentS2.putExtra("QPosSave_modify", modify);
				setResult(RESULT_CANCELED, intentS2);
				finish();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Opens the calculator dialog for one amount field, preloaded with that field's text. OK
	 * writes the result back and recounts; Cancel leaves the field unchanged.
	 */
	private void showComputer(final int vid) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View root = getLayoutInflater().inflate(R.layout.dlg_computer, null);
		final Calculator calu = new Calculator(this, root);
		final TextView print = (TextView) root.findViewById(R.id.text_print);
		String strValue = ((EditText) findViewById(vid)).getText().toString();
		if (strValue != null && strValue.length() > 0) {
			print.setText(strValue);
		}
		dialog.setView(root);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After resultNumber, a display that still holds an operator past its first
				// character, such as 12+3, is written back as 0. A leading minus, as in -5, is
				// kept, and an empty display also becomes 0.
				calu.resultNumber();
				EditText edit = (EditText) findViewById(vid);
				try {
					String result = print.getText().toString();
					if (result != null && result.length() > 0) {
						if (result.indexOf("+") > 0) {
							print.setText("0");
						} else if (result.indexOf("-") > 0) {
							print.setText("0");
						} else if (result.indexOf("×") > 0) {
							print.setText("0");
						} else if (result.indexOf("÷") > 0) {
							print.setText("0");
						}
					} else {
						print.setText("0");
					}
					// setText fires watcherPrice, which already recounts, so recountOwl runs twice
					// for each OK.
					edit.setText(print.getText().toString());
					recountOwl(mMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				calu.clear();
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	/**
	 * Any change to one of the seven amount fields rereads all of them into data and recounts. The
	 * fields are therefore the source of truth, and any code that sets data must also set the
	 * matching text.
	 */
	private TextWatcher watcherPrice = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			data.dDismoney = Utilis.toDouble(((EditText) findViewById(R.id.dismoney)).getText().toString());
			data.dCash = Utilis.toDouble(((EditText) findViewById(R.id.now_cash)).getText().toString());
			data.dAtm = Utilis.toDouble(((EditText) findViewById(R.id.now_atm)).getText().toString());
			data.dCard = Utilis.toDouble(((EditText) findViewById(R.id.now_card)).getText().toString());
			data.dTrcash = Utilis.toDouble(((EditText) findViewById(R.id.now_trcash)).getText().toString());
			data.dOrdcash = Utilis.toDouble(((EditText) findViewById(R.id.ord_cash)).getText().toString());
			data.dOrdcard = Utilis.toDouble(((EditText) findViewById(R.id.ord_card)).getText().toString());
			recountOwl(mMode);
		}
	};

	/**
	 * Drops the current payment only while a settlement date is set. Each setText("") refires the
	 * watcher, which rereads the emptied fields.
	 */
	private void clearNow() {
		if (data.mFinedate.length() > 0) {
			data.mFinedate = "";
			((Button) findViewById(R.id.now_date)).setText("");
			data.dCash = 0;
			((EditText) findViewById(R.id.now_cash)).setText("");
			data.dTrcash = 0;
			((EditText) findViewById(R.id.now_trcash)).setText("");
			data.dCard = 0;
			((EditText) findViewById(R.id.now_card)).setText("");
			data.dAtm = 0;
			((EditText) findViewById(R.id.now_atm)).setText("");
		}
	}

	/**
	 * Paints all six balance buttons gray and the chosen pair green. It then clears the current
	 * payment the same way clearNow does and returns the mode for LTB.
	 */
	private int isLTBS(int check) {
		((Button) findViewById(R.id.owl_last))
				.setBackgroundResource(R.drawable.keypad_gray);
		((Button) findViewById(R.id.owl_tot))
				.setBackgroundResource(R.drawable.keypad_gray);
		((Button) findViewById(R.id.owl_bsum))
				.setBackgroundResource(R.drawable.keypad_gray);
		((Button) findViewById(R.id.owl_ilast))
				.setBackgroundResource(R.drawable.keypad_gray);
		((Button) findViewById(R.id.owl_itot))
				.setBackgroundResource(R.drawable.keypad_gray);
		((Button) findViewById(R.id.owl_ibsum))
				.setBackgroundResource(R.drawable.keypad_gray);
		switch (check) {
		case isLTB.last:
			((Button) findViewById(R.id.owl_last))
					.setBackgroundResource(R.drawable.keypad_green);
			((Button) findViewById(R.id.owl_ilast))
					.setBackgroundResource(R.drawable.keypad_green);
			break;
		case isLTB.tot:
			((Button) findViewById(R.id.owl_tot))
					.setBackgroundResource(R.drawable.keypad_green);
			((Button) findViewById(R.id.owl_itot))
					.setBackgroundResource(R.drawable.keypad_green);
			break;
		case isLTB.bsum:
			((Button) findViewById(R.id.owl_bsum))
					.setBackgroundResource(R.drawable.keypad_green);
			((Button) findViewById(R.id.owl_ibsum))
					.setBackgroundResource(R.drawable.keypad_green);
			break;
		}
		if (data.mFinedate.length() > 0) {
			data.mFinedate = "";
			((Button) findViewById(R.id.now_date)).setText("");
			data.dCash = 0;
			((EditText) findViewById(R.id.now_cash)).setText("");
			data.dTrcash = 0;
			((EditText) findViewById(R.id.now_trcash)).setText("");
			data.dCard = 0;
			((EditText) findViewById(R.id.now_card)).setText("");
			data.dAtm = 0;
			((EditText) findViewById(R.id.now_atm)).setText("");
		}
		return check;
	}

	/**
	 * The mode argument is accepted but the calculation does not depend on it.
	 */
	private void recountOwl(int mode) {
		// Due = ASUM - discount + shipping charge. For example, 1,234 - 34 + 60 = 1,260.
		data.dBsum = data.dAsum - data.dDismoney + data.dTrcash;// 實收
		// A payment on either side of zero moves owlTot by the same amount, so it reaches 0
		// exactly when this form and the previous balance are fully paid.
		owlTot = owlLast - data.dBsum + data.dCash + data.dAtm + data.dCard
				+ data.dOrdcash + data.dOrdcard;
		((Button) findViewById(R.id.owl_tot)).setText(new BigDecimal(owlTot)
				.toString());
		((Button) findViewById(R.id.owl_bsum)).setText(new BigDecimal(
				data.dBsum).toString());
		// Any current payment gives the form a settlement date through getFormdate, and any
		// deposit without a date takes the form date.
		if (data.dCash != 0 || data.dCard != 0 || data.dAtm != 0 || data.dTrcash != 0){
			getFormdate();
			((Button) findViewById(R.id.now_date)).setText(data.mFinedate);
		}
		if (data.dOrdcash != 0 || data.dOrdcard != 0) {
			if (data.mOrddate.length() <= 0) {
				data.mOrddate = data.mFormdate;
			}
			((Button) findViewById(R.id.ord_date)).setText(data.mOrddate);
		}
	}

	/**
	 * Shows the print menu after a save or a reprint. Entries 7–9 are rebuilt each time with
	 * change suggestions taken from the cash amount; choosing one of them just closes the screen.
	 */
	private void PrintSel() {
		double RB = data.dCash;

		// The first suggestion is the step up to the next 1,000. Cash 1,260 gives 1000 - 260 =
		// 740.0, printed with a decimal because the amount is a double.
		menu_S[7] = "找零建議(1)$" + (String.valueOf(1000 - RB % 1000));
		if (RB % 500 <= 500) {
			menu_S[8] = "找零建議(2)$" + (String.valueOf(500 - RB % 500));
		} else {
			menu_S[8] = "找零建議(2)$" + (String.valueOf(100 - RB % 100));
		}
		// For cash of 100 or less the third suggestion steps to 50 or 100, so 30 gives 20.0. Above
		// 100 it steps to the next 100, so 1,260 gives 40.0. The second suggestion for 1,260 is
		// 500 - 260 = 240.0.
		if (RB <= 100) {
			if (RB % 100 <= 50) {
				menu_S[9] = "找零建議(3)$" + (String.valueOf(50 - RB % 50));
			} else {
				menu_S[9] = "找零建議(3)$" + (String.valueOf(100 - RB % 100));
			}
		} else {
			menu_S[9] = "找零建議(3)$" + (String.valueOf(100 - RB % 100));
		}
		
		// 執行震動
		Utilis.runVibrate(QPosSave.this);
		// Each print choice passes Printer a ";"-separated list of copy titles, one job per title.
		// A second argument of 1 also prints the shipping label afterwards; the screen closes once
		// printing returns.
		DialogUtilis.showDialog(this, "請選擇列印的項目", -1,
				menu_S, new IDialog() {
					@Override
					public void onDialogFinish(int pos, String choice) {
						switch (pos) {
						case 0:// 存根聯
							Printer("(存根聯)",0);
							finish();
							break;
						case 1: // 收執聯
							Printer("(收執聯)",0);
							finish();
							break;
						case 2: // 存根聯+收執聯
							Printer("(收執聯);(存根聯)",0);
							finish();
							break;
						case 3: // 存根聯+收執聯+貨運名條
							Printer("(存根聯);(收執聯)",1);
							finish();
							break;
						case 4: // 貨運名條
							Printer("",1);
							finish();
							break;
						case 5: // 不印
							finish();
							break;
						// Export opens MakeTransDetail for this form number and kind with mode 1,
						// then closes this screen.
						case 6: // 輸出
							Intent intent = new Intent();
							intent.setClass(QPosSave.this,
									MakeTransDetail.class);
							intent.putExtra("make_batch", mFno);
							intent.putExtra("make_mode", 1);
							intent.putExtra("make_kind", nKind);
							intent.putExtra("make_user", "");
							intent.putExtra("make_01", 0);
							startActivity(intent);
							finish();
							break;
						case 7:
							finish();
							break;
						case 8:
							finish();
							break;
						case 9:
							finish();
							break;
						}
					}
				});
	}

	/**
	 * Fills in the settlement date. It keeps an existing date, or uses today once a date or a
	 * pre-order flag marks the form as settled. Otherwise it copies the form date.
	 */
	private void getFormdate() {
		if (data.mFinedate.length() > 0 && data.mFinedate != null
				|| data.mOrddate.length() > 0 && data.mOrddate != null
				|| data.mIscheck.equalsIgnoreCase("Y")) {
			if (data.mFinedate.length() <= 0
					|| data.mFinedate == null) {
				String FormD = DateUtil.getCurrentDate();
				int Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8,
						10));
				// When the number at characters 8–9 of DateUtil.getSystemTime() is 5 or less, the
				// previous day is used. The result has its slashes replaced with dashes.
				if (Ttime <= 5) {
					FormD = DateUtil.addDate(FormD, -1);
				}
				FormD = FormD.replace("/", "-");
				data.mFinedate = FormD;
			}
		} else {
			data.mFinedate = data.mFormdate;
		}
	}

	/**
	 * Prints one job per copy title. The layout follows compStr[8]: 2 or less is the narrow label,
	 * 7 is the receipt printer, and 3, 4, 31 or 41 is the wide layout with paging. An empty title
	 * list skips the document, and a nonzero Ptitle still sends the shipping label at the end.
	 */
	private void Printer(String xLst,int Ptitle) {
		String[] xList = xLst.split(";");
		StringBuffer mBuf = new StringBuffer();

		if (xLst.length() > 0) {
			// In the narrow layout, items of every kind sharing the first digit are read, so LIKE
			// '3%' matches kinds 30 and 31. The ORDER BY keeps rows with the same goods, price,
			// discount, colour and size next to each other, and the grouping loop below depends on
			// that.
			if (Utilis.toInt(compStr[8]) <= 2){
				if(xList.length > 0){
				SQLiteDatabase db = Utilis.getDB(this);
				mBuf.append("select GOODSNO,GOODSNAME,UNIT" + mKind.substring(0, 1)
						+ "0,UNITPRICE,SUBPRICE,DISCOUNT,UNIT1,SIZE,PS,SOURCENO,ORDDATE");
				mBuf.append(" from qitems where FORMNO= ? and QKIND LIKE '"
						+ mKind.substring(0, 1) + "%' order by GOODSNO,UNITPRICE,DISCOUNT,UNIT1,SIZE");

				Cursor cs = db.rawQuery(mBuf.toString(), new String[] { String.valueOf(mFno) });
				// Resets the buffer for a new job. The XXXX placeholder at characters 2–5 of the
				// first command is later overwritten by StartToPrint with the job length.
				if(sPrintB.toString().length() > 0){
					sPrintB.delete(0, sPrintB.toString().length());
				}
				sPrintB.append("^QXXXX,0,0" + sepa);
					sPrintB.append("^W56" + sepa + "^H7" + sepa + "^P1" + sepa
							+ "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0"
							+ sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa
							+ "^E11" + sepa + "~R20" + sepa + "^L" + sepa
							+ "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
					Loca = 0;
					// One pass per copy title. StartToPrint sets Loca back to 0 at the end of each
					// pass, so every copy starts at the same offset.
					for (int jj = 0; jj < xList.length; jj++){
					    Loca += 20;
					// Layout 0 prints the company name as text. The other narrow layouts place a
					// STYLEKEY element and leave a taller gap of 230 instead of 70.
					if (Utilis.toInt(compStr[8]) == 0) {
						Loca += 2;
						sPrintB.append("AZ,8," + Loca + ",2,2,0,0,"
								+ compStr[0] + sepa);
						Loca += 70;
						sPrintB.append("AZ,8," + Loca + ",2,2,0,0,"
								+ data.mFormdate
								+ xList[jj] + sepa);
					} else {
						Loca += 2;
						sPrintB.append("Y8," + Loca + ",STYLEKEY" + sepa);
						Loca += 230;
						sPrintB.append("AZ,8," + Loca + ",2,2,0,0,"
								+ data.mFormdate
								+ xList[jj] + sepa);
					}
					Loca += 61;
					sPrintB.append("AZ,8," + Loca + ",1,1,0,0,單號:"
							+ data.mFno + sepa);
					sPrintB.append("AZ,212," + Loca + ",1,1,0,0," + "經手: "
							+ data.mEmpid + "/" + data.mEmpname + sepa);
					if (data.dOrdcard > 0 || data.dOrdcash > 0) {
						Loca += 35;
						sPrintB.append("AZ,8," + Loca + ",1,2,0,0,會員:" + data.mUser
								+ " / " + data.mUsername + " 訂購" + sepa);
					} else {
						Loca += 35;
					sPrintB.append("AZ,8," + Loca + ",1,2,0,0,會員:" + data.mUser
							+ " / " + data.mUsername + sepa);
					}
					// The note line appears when either header note is set, and a missing one is
					// printed as "null". With neither set, only 20 units of space are added.
					String PS = "TR_"+data.mhPs1+" PS_"+data.mhPs;
					if((data.mhPs1 != null && data.mhPs1.length() > 0)|| (data.mhPs != null && data.mhPs.length() > 0)){
						Loca += 50;
						sPrintB.append("AZ,8,"+Loca+",1,1,0,0,"+PS+sepa);
					}else{
						Loca += 20;
					}
					if (mMobil != null && mMobil.length() > 0) {
						Loca += 30;
						sPrintB.append("AZ,8," + Loca + ",1,1,0,0,電話:"
								+ mMobil + sepa);
					}
					if (mAddress != null && mAddress.length() > 0) {
						Loca += 30;
						sPrintB.append("AZ,8," + Loca + ",1,1,0,0,地址:"
								+ mAddress + sepa);
					}
					Loca += 2;
					sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
							+ "--------------------------------------" + sepa);

					Loca += 39;
					sPrintB.append("AZ,8," + Loca + ",1,1,0,0,貨號-品名" + sepa);
					sPrintB.append("AZ,212," + Loca + ",1,1,0,0," + "數量" + sepa);
					sPrintB.append("AZ,300," + Loca + ",1,1,0,0,單價" + sepa);
					sPrintB.append("AZ,360," + Loca + ",1,1,0,0,小計" + sepa);
					sPrintB.append("AZ,420," + Loca + ",1,1,0,0,註" + sepa);
					sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
							+ "--------------------------------------" + sepa);
					Loca += 12;
					// Groups consecutive rows that share goods number, unit price and discount
					// into one printed item. Within a group, each new colour starts a run such as
					// "RedS(2)M(3)". After more than four entries, or more than three once several
					// colours are on the line, a ";" marks a line break for the size list.
					if (cs.getCount() > 0) {
						cs.moveToFirst();
						StringBuffer TotI = new StringBuffer();
						int ColCNT = 0;
						int TotU = 0;
						double TotS = 0.0;
						int TotC = 0;
						String mGOODS = cs.getString(0);
						String mSOURCENO = cs.getString(9);
						String mGOODN = cs.getString(1);
						String mUNITP = cs.getString(3);
						String mCOL = "";
						int nDISC = cs.getInt(5);
						String mPS = "";// 折扣
						// The note column shows "<n>段" when the pack count is above 1, and the PS
						// column otherwise.
						if(Utilis.toInt(cs.getString(10)) > 1){
							mPS = cs.getString(10) + "段";
						}else{
							mPS = cs.getString(8);
						}
						for (int ii = 0; ii < cs.getCount(); ii++) {
							if (mGOODS
									.equalsIgnoreCase(cs
											.getString(0))
									&& mUNITP
											.equalsIgnoreCase(cs
													.getString(3))
									&& nDISC==cs.getInt(5)){ // 同貨號單價
								if (mCOL
										.equalsIgnoreCase(cs
												.getString(6))) {// 一行同顏色
									String iUnit = cs.getString(2);
									// A quantity that is an exact multiple of the pack count is
									// shown in packs: 12 with a pack count of 6 prints "2手".
									if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) { // 整包以手計
										iUnit = (cs.getInt(2) / cs.getInt(10)) + "手";
									}
									TotI.append(cs.getString(7)+"("+iUnit+")");
									TotC += 1;
									if(ColCNT > 2 && TotC > 3 || TotC > 4){
										TotI.append(";");
										TotC = 0;
										ColCNT = 1;
									}
								} else {// 顏色換行
									String iUnit = cs.getString(2);
									if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) { // 整包以手計
										iUnit = (cs.getInt(2) / cs.getInt(10)) + "手";
									}	
									TotI.append(cs.getString(6)+cs.getString(7)+"("+iUnit+")");
									TotC += 1;
									mCOL = cs.getString(6);
									ColCNT += 1;
									if(ColCNT > 2 && TotC > 3 || TotC > 4){
										TotI.append(";");
										TotC = 0;
										ColCNT = 1;
									}
								}
								TotU += cs.getInt(2);
								TotS += cs.getDouble(4);
							} else {
								if(barStr[8].equalsIgnoreCase("0") 
										|| barStr[8].equalsIgnoreCase("2")){
									// Item labels follow barStr[8]. Modes 0 and 2 print goods
									// number and name, modes 4 and 5 print source number and name,
									// and modes 1 and 3 print a rule and the goods number in its
									// own element. The name is cut to 4, 5 or 7 characters to fit
									// the line.
									if(mGOODS.length() <= 7
											&& mGOODS.length() > 5){
										if(mGOODN.length() > 5){
										    mGOODN = mGOODN.substring(0, 5);
										}
									}else if(mGOODS.length() + mGOODN.length() > 12
											&& mGOODN.length() > 4){
									     mGOODN = mGOODN.substring(0,4);
									}
									Loca += 25;
								     sPrintB.append("AZ,8,"+Loca+",1,2,0,0,"+mGOODS+"-"+mGOODN+sepa);
								}else if (barStr[8].equalsIgnoreCase("4")
										|| barStr[8].equalsIgnoreCase("5")) {
									if(mSOURCENO.length() <= 5
											&& mGOODN.length() > 7){
										
										mGOODN = mGOODN.substring(0,7);
									}else if(mSOURCENO.length() + mGOODN.length() > 12
											&& mGOODN.length() > 4){
									     mGOODN = mGOODN.substring(0,4);
									}
									Loca += 25;
								     sPrintB.append("AZ,8,"+Loca+",1,2,0,0,"+mSOURCENO+"-"+mGOODN+sepa);
								} else if (barStr[8].equalsIgnoreCase("1")
										|| barStr[8].equalsIgnoreCase("3")) {
									Loca += 12;
									sPrintB.append("AZ,8," + Loca
											+ ",1,1,0,0,---------------------------------------" + sepa);
									Loca += 14;
									sPrintB.append("AC,8,"
											+ Loca + ",1,1,0,0," + mGOODS + sepa);
								}
								// Quantity, price and subtotal are right-aligned by moving the x
								// position left ten units per character. A quantity of 12 is
								// placed at 252 - 20 = 232.
								sPrintB.append("AZ,"
										+ (252 - String.valueOf(TotU).length()
												* 10)
										+ ","
										+ Loca
										+ ",1,2,0,0,"
										+ TotU
										+ sepa);
								sPrintB.append("AZ,"
										+ (320 - mUNITP.length() * 10)
										+ ","
										+ Loca
										+ ",1,2,0,0,x"
										+ mUNITP
										+ sepa);
								sPrintB.append("AZ,"
										+ (400 - new BigDecimal(TotS).toString().length()
												* 10)
										+ "," + Loca + ",1,2,0,0,"
										+ new BigDecimal(TotS).toString() + sepa);
								sPrintB.append("AZ,417," + Loca
										+ ",1,2,0,0," + mPS + sepa);	
							
								// Modes 0, 2, 4 and 5 advance 50 or 25 units. Modes 1 and 3 print
								// the item name on its own line instead. The size list is printed
								// only in modes 0, 1 and 4.
								if(barStr[8].equalsIgnoreCase("0") 
										|| barStr[8].equalsIgnoreCase("2")
										|| barStr[8].equalsIgnoreCase("4")
										|| barStr[8].equalsIgnoreCase("5")){
							        if(barStr[8].equalsIgnoreCase("0") 
							        	|| barStr[8].equalsIgnoreCase("1")
							        	|| barStr[8].equalsIgnoreCase("4")){
								        Loca += 50;
				                     }else{
					                    Loca += 25;
				                     }
			                     }else{
			                   //品名
				                Loca += 29;
				                sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
								+ mGOODN + sepa);
							   if (barStr[8].equalsIgnoreCase("0")
								|| barStr[8].equalsIgnoreCase("1")) {
								Loca += 24;  
							   }
			                  }
							    String[] iList = TotI.toString().split(";");
								if (barStr[8].equalsIgnoreCase("0")
										|| barStr[8].equalsIgnoreCase("1")
										|| barStr[8].equalsIgnoreCase("4")) {
								for (int ij = 0; ij < iList.length; ij++) {
									sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
											+ iList[ij] + sepa);
									if (ij < iList.length-1) {
										Loca += 25;
									} 
								}
								}
								// The current row becomes the first member of the new group, so
								// its quantity and subtotal start the new sums.
								TotI.delete(0,TotI.toString().length());
								String iUnit = cs.getString(2);
								if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) {
									iUnit = (cs.getInt(2) / cs.getInt(10)) + "手";
								}
								TotI.append(cs.getString(6)+cs.getString(7)+"("+iUnit+")");
								TotC = 1;
								ColCNT = 1;
								TotU = cs.getInt(2);
								TotS = cs.getDouble(4);
								mGOODS = cs.getString(0);
								mSOURCENO = cs.getString(9);
								mGOODN = cs.getString(1);
								mUNITP = cs.getString(3);
								mCOL = cs.getString(6);
								nDISC = cs.getInt(5);
								mPS = "";
								if(Utilis.toInt(cs.getString(10)) > 1){
									mPS = cs.getString(10) + "段";
								}else{
									mPS = cs.getString(8);
								}
								
							}
							cs.moveToNext();
						}
						// The last group is still pending after the loop and is printed here with
						// the same layout.
						if (TotI.length() > 0) {
							if(barStr[8].equalsIgnoreCase("0") 
									|| barStr[8].equalsIgnoreCase("2")){
								Loca += 25;
							     sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
									+ mGOODS +"-"+  mGOODN + sepa);
						     }else if(barStr[8].equalsIgnoreCase("4")
									|| barStr[8].equalsIgnoreCase("5")){
								Loca += 25;
							     sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
									+ mSOURCENO +"-"+  mGOODN + sepa);
					      	}else{
			                    //貨號
					             Loca += 12;
					             sPrintB.append("AZ,8," + Loca
							       + ",1,1,0,0,---------------------------------------" + sepa);
					             Loca += 12;
					             sPrintB.append("AC,8,"
							       + Loca + ",1,1,0,0," + mGOODS + sepa);
				             }
							sPrintB.append("AZ,"
									+ (252 - String.valueOf(TotU).length()
											* 10)
									+ ","
									+ Loca
									+ ",1,2,0,0,"
									+ TotU
									+ sepa);
							sPrintB.append("AZ,"
									+ (320 - mUNITP.length() * 10)
									+ ","
									+ Loca
									+ ",1,2,0,0,x"
									+ mUNITP
									+ sepa);
							sPrintB.append("AZ,"
									+ (400 - new BigDecimal(TotS).toString().length()
											* 10)
									+ "," + Loca + ",1,2,0,0,"
									+ new BigDecimal(TotS).toString() + sepa);
							sPrintB.append("AZ,417," + Loca
									+ ",1,2,0,0," + mPS + sepa);
							if(barStr[8].equalsIgnoreCase("0") 
									|| barStr[8].equalsIgnoreCase("2")
									|| barStr[8].equalsIgnoreCase("4")
									|| barStr[8].equalsIgnoreCase("5")){
					            if(barStr[8].equalsIgnoreCase("0") 
					            	|| barStr[8].equalsIgnoreCase("1")
					            	|| barStr[8].equalsIgnoreCase("4")){
						             Loca += 50;
					            }else{
						             Loca += 25;
					             }
				            }else{
			                    //品名
				             Loca += 29;
				             sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
					         + mGOODN + sepa);
				             if (barStr[8].equalsIgnoreCase("0")
					        ||barStr[8].equalsIgnoreCase("1")) {
					         Loca += 24;	
				             }
				        }
							String[] iList = TotI.toString().split(";");
							if (barStr[8].equalsIgnoreCase("0")
									|| barStr[8].equalsIgnoreCase("1")
									|| barStr[8].equalsIgnoreCase("4")) {
							for (int ij = 0; ij < iList.length; ij++) {
								sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
										+ iList[ij] + sepa);
								if (ij < iList.length-1) {
									Loca += 25;
								} 
							}
							}
						}
					}
					sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
							+ "--------------------------------------" + sepa);
					// Layouts other than 2 print the previous balance and the due; layout 2 prints
					// the piece count and the total, with the discount when there is one.
					if (Utilis.toInt(compStr[8]) != 2) {
						Loca += 50;
						sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
								+ "(=)前帳:" + (owlLast * -1) + sepa);
						sPrintB.append("AZ,212," + Loca + ",1,2,0,0,"
								+ "(+)應收:" + new BigDecimal(data.dAsum + data.dTrcash).toString()
								+ sepa);
					} else {
						Loca += 50;
						sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
								+ "( )數量(" + data.mHandno + "件)" + sepa);
						if (data.dDismoney != 0) {
							sPrintB.append("AZ,212," + Loca + ",1,2,0,0,"
									+ "(+)合計:" + new BigDecimal(data.dAsum + data.dTrcash).toString()
									+ "(折)" + data.dDismoney + sepa);
						} else {
							sPrintB.append("AZ,212," + Loca + ",1,2,0,0,"
									+ "(+)合計:" + new BigDecimal(data.dAsum + data.dTrcash).toString()
									+ sepa);
						}
					}
					// Each payment line is printed only when one of its two amounts is nonzero.
					if (data.dCash != 0 || data.dCard != 0) {
						Loca += 50;
						sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
								+ "(-)現收:" + new BigDecimal(data.dCash).toString() + sepa);
						sPrintB.append("AZ,212," + Loca + ",1,2,0,0,"
								+ "(-)票刷:" + new BigDecimal(data.dCard).toString() + sepa);
					}
					if (data.dAtm != 0 || data.dTrcash != 0) {
						Loca += 50;
						sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
								+ "(+)代運:" + data.dTrcash + sepa);
						sPrintB.append("AZ,212," + Loca + ",1,2,0,0,"
								+ "(-)匯款:" + new BigDecimal(data.dAtm).toString() + sepa);
					}
					if (data.dOrdcash != 0 || data.dOrdcard != 0) {
						Loca += 50;
						sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
								+ "(-)定金:" + new BigDecimal(data.dOrdcash).toString() + sepa);
						sPrintB.append("AZ,212," + Loca + ",1,2,0,0,"
								+ "(-)票刷:" + new BigDecimal(data.dOrdcard).toString() + sepa);
					}
					Loca += 25;
					sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
							+ "--------------------------------------" + sepa);
					if (Utilis.toInt(compStr[8]) != 2) {
						Loca += 40;
						sPrintB.append("AZ,8," + Loca + ",1,2,0,0,"
								+ "(=)未結:" + new BigDecimal(owlTot * -1).toString() + sepa);
						if(data.dDismoney != 0){
						sPrintB.append("AZ,212,"+Loca+",1,2,0,0,"+"數量:"+data.mHandno+"件(折)"+data.dDismoney+sepa);
						}else{
						sPrintB.append("AZ,212,"+Loca+",1,2,0,0,"+"數量("+data.mHandno+"件)"+sepa);
						}
					}
					
					// The footer holds the company lines from compStr[3], [4], [2] and [1], the
					// print and form times, up to four devStr lines and a signature line. Each
					// optional line adds its height only when it has text.
					Loca += 35;
					if (compStr[3].length() > 0) {
						Loca += 30;
						sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
								+ "TEL:" + compStr[3] + sepa);
					}
					if (compStr[4].length() > 0) {
						Loca += 30;
						sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
								+ compStr[4] + sepa);
					}
					if (compStr[2].length() > 0) {
						Loca += 30;
						sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
								+ "地址:" + compStr[2] + sepa);
					}
					if (compStr[1].length() > 0) {
						Loca += 30;
						sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
								+ compStr[1] + sepa);
					}
					Loca += 30;
					sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
							+ "印製:" + DateUtil.getFormatDate() + " 開單:"
							+ data.mTime + sepa);
					if (devStr[0].length() > 0) {
						Loca += 40;
						sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
								+ devStr[0] + sepa);
					}
					if (devStr[1].length() > 0) {
						Loca += 30;
						sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
								+ devStr[1] + sepa);
					}
					if (devStr[2].length() > 0) {
						Loca += 30;
						sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
								+ devStr[2] + sepa);
					}
					if (devStr[3].length() > 0) {
						Loca += 30;
						sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
								+ devStr[3] + sepa);
					}
					Loca += 110;
					sPrintB.append("AZ,20," + Loca + ",1,2,0,0,"
							+ "簽收人:____________________" + sepa);
					
					// The bottom margin is added before StartToPrint turns Loca into the job
					// length and sends it. Copies are spaced three seconds apart.
					Loca += 90;
					StartToPrint();
					if (jj < xList.length-1) {
					SystemClock.sleep(3000);// 列印間隔
					}
					}
					db.close();
					cs.close();
					}
			}else if (Utilis.toInt(compStr[8]) == 7) {
				for(int jj = 0; jj < xList.length; jj++){
				printTaxDetail(xList[jj]);
				}
			}else if (Utilis.toInt(compStr[8]) == 3 
					|| Utilis.toInt(compStr[8]) == 4
					|| Utilis.toInt(compStr[8]) == 31
					|| Utilis.toInt(compStr[8]) == 41){//品名列印機 大張
				// In the wide layout, kinds 20 and 21 print price tier P<devStr[8]> instead of
				// UNITPRICE when devStr[8] is set and not "0". Items are ordered by creation time
				// first, so they print in the order they were entered.
				if(xList.length > 0){
				SQLiteDatabase db = Utilis.getDB(this);
				Cursor cs = null;
				String UPRICE = "UNITPRICE";
				if((nKind == 20 || nKind == 21)){
					if(devStr[8] != null && devStr[8].length() > 0 
							&& !devStr[8].equalsIgnoreCase("0")){
						UPRICE = "P" + devStr[8];
					}
				}
				mBuf.append("select GOODSNO,GOODSNAME,UNIT"+mKind.substring(0, 1)+"0,"+UPRICE+",SUBPRICE,DISCOUNT,UNIT1,SIZE,PS,SOURCENO,ORDDATE");
				mBuf.append(" from qitems where FORMNO= ? order by CREATEDATETIME,GOODSNO,UNITPRICE,DISCOUNT,UNIT1,SIZE");			 
				cs = db.rawQuery(mBuf.toString(), new String[] { String.valueOf(mFno) });
				
				// The footer height is computed with the same steps printEndg uses: 30, plus 65
				// for a phone line, 30 each for address and name, 30 for the time line, 40 and
				// then 30 for each devStr line, and 110 for the signature.
				endLeng = 30;
				String SQLC = compStr[3] + compStr[4];
				if(SQLC.length() > 0){
				    endLeng = endLeng + 65;
				}
				if(compStr[2].length() > 0){
					endLeng = endLeng + 30;
				}
				if(compStr[1].length() > 0){
					endLeng = endLeng + 30;
				}
				endLeng = endLeng + 30;
				if (devStr[0].length() > 0) {
					endLeng += 40;
				}
				if (devStr[1].length() > 0) {
					endLeng += 30;
				}
				if (devStr[2].length() > 0) {
					endLeng += 30;
				}
				if (devStr[3].length() > 0) {
					endLeng += 30;
				}
				endLeng = endLeng + 110;
				// Each copy starts with printTitle, which resets the buffer and Loca, and the page
				// count restarts at 1.
				for(int jj = 0; jj < xList.length; jj++){
					printTitle(xList,jj,0);
					Page = 1;
					if (cs.getCount() > 0) {
						cs.moveToFirst();
						StringBuffer TotI = new StringBuffer();
						int ColCNT = 0;
						int TotU = 0;
						double TotS = 0.0;
						int TotC = 0;
						String mGOODS = cs.getString(0);
						String mSOURCENO = cs.getString(9);
						String mGOODN = cs.getString(1);
						String mUNITP = cs.getString(3);
						String mCOL = "";
						int nDISC = cs.getInt(5);
						String mPS = "";// 折扣
						if(Utilis.toInt(cs.getString(10)) > 1){
							mPS = cs.getString(10) + "段";
						}else{
							mPS = cs.getString(8);
						}
						
						for (int ii = 0; ii < cs.getCount(); ii++) {
							if(mGOODS.equalsIgnoreCase(cs.getString(0))
								&& mUNITP.equalsIgnoreCase(cs.getString(3))
								&& nDISC==cs.getInt(5)				
							){ // 同貨號單價
								
								if(mCOL.equalsIgnoreCase(cs.getString(6))){// 一行同顏色
									String iUnit = cs.getString(2);
									if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) { // 整包以手計
										iUnit = (cs.getInt(2) / cs.getInt(10)) + "手";
									}
									TotI.append(cs.getString(7)+"("+iUnit+")");
									TotC += 1;
									// Wide line breaks: when the pack count is above 1, a line
									// holds at most three colour runs. Otherwise a line breaks
									// after more than six entries, or after more than five once
									// more than three colours are on it.
									if(Utilis.toInt(cs.getString(10)) > 1){
										if(ColCNT >= 3){
										TotI.append(";");
										TotC = 0;
										ColCNT = 1;
										}
									}else{
										if(ColCNT > 3 && TotC > 5 || TotC > 6){
										TotI.append(";");
										TotC = 0;
										ColCNT = 1;
										}
									}
								}else{// 顏色換行
									String iUnit = cs.getString(2);
									if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) { // 整包以手計
										iUnit = (cs.getInt(2) / cs.getInt(10)) + "手";
									}
									TotI.append(cs.getString(6)+cs.getString(7)+"("+iUnit+")");
									TotC += 1;
									mCOL = cs.getString(6);
									ColCNT += 1;
									if(Utilis.toInt(cs.getString(10)) > 1){
										if(ColCNT >= 3){
										TotI.append(";");
										TotC = 0;
										ColCNT = 1;
										}
									}else{
										if(ColCNT > 3 && TotC > 5 || TotC > 6){
										TotI.append(";");
										TotC = 0;
										ColCNT = 1;
										}
									}
									
								}
								TotU += cs.getInt(2);
								TotS += cs.getDouble(4);
								
							}else{//貨號不同
								// Modes 1 and 3 print the label at a smaller size, three units
								// lower, and advance 25 units instead of 48.
								if(barStr[8].equalsIgnoreCase("0") 
										|| barStr[8].equalsIgnoreCase("2")){
								    Loca += 25;
								    sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+mGOODS +"-"+  mGOODN+sepa);
					     		}else if (barStr[8].equalsIgnoreCase("4")
										|| barStr[8].equalsIgnoreCase("5")){
								    Loca += 25;
								    sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+mSOURCENO +"-"+  mGOODN+sepa);	       		
								}else if (barStr[8].equalsIgnoreCase("1")
										|| barStr[8].equalsIgnoreCase("3")){
								Loca += 25;
								sPrintB.append("AZ,30,"+(Loca+3)+",1,1,0,0,"+mGOODS +"-"+  mGOODN+sepa);
								}
									
								if(barStr[8].equalsIgnoreCase("1") 
									|| barStr[8].equalsIgnoreCase("3")){
								    sPrintB.append("AZ,"+(392-String.valueOf(TotU).length()*10)+","+(Loca+3)+",1,1,0,0,"+TotU+sepa);
			    					sPrintB.append("AZ,"+(460-mUNITP.length()*10)+","+(Loca+3)+",1,1,0,0,x"+mUNITP+sepa);
			    					// The subtotal is left out for kinds 20 and 21 whenever
			    					// devStr[8] is not empty.
			    					if((nKind == 20 || nKind == 21)
			    							&& (devStr[8] != null && devStr[8].length() > 0)){
							    	}else{
							    		sPrintB.append("AZ,"+(550 - new BigDecimal(TotS).toString().length()*10)+","+(Loca+3)+",1,1,0,0,"+new BigDecimal(TotS).toString()+sepa);
							    	}
			    					sPrintB.append("AZ,580,"+(Loca+3)+",1,1,0,0,"+mPS + sepa);
			    					Loca += 25;
			
									}else{
			    					sPrintB.append("AZ,"+(392-String.valueOf(TotU).length()*10)+","+Loca+",1,2,0,0,"+TotU+sepa);
			    					sPrintB.append("AZ,"+(460-mUNITP.length()*10)+","+Loca+",1,2,0,0,x"+mUNITP+sepa);
			    					if((nKind == 20 || nKind == 21)
			    							&& (devStr[8] != null && devStr[8].length() > 0)){
							    	}else{
							    		sPrintB.append("AZ,"+(550 - new BigDecimal(TotS).toString().length()*10)+","+Loca+",1,2,0,0,"+new BigDecimal(TotS).toString()+sepa);
							    	}
			    					sPrintB.append("AZ,580,"+Loca+",1,2,0,0,"+mPS + sepa);	
						    		Loca += 48;						
								    	}
									String[] iList = TotI.toString().split(";");
									if (barStr[8].equalsIgnoreCase("0")
											|| barStr[8].equalsIgnoreCase("1")
											|| barStr[8].equalsIgnoreCase("4")) {
									for (int ij = 0; ij < iList.length; ij++) {
										sPrintB.append("AZ,30," + Loca + ",1,1,0,0,"
												+ iList[ij] + sepa);
										if (ij < iList.length-1) {
											Loca += 25;
										} 
									}
									}else{
										// Modes without a size list move back 15 units, so the
										// rule below sits right under the item line.
										Loca -= 15;
									}									
									sPrintB.append("AZ,30,"+(Loca+10)+",1,1,0,0,------------------------------------------------"+sepa);
									Loca += 3;
									// Mode 4 pages: when the next item would come within 85 units
									// of the page height in compStr[7], a continuation footer is
									// printed and the page is sent before the loop goes on.
									if (Utilis.toInt(compStr[8]) == 4 && Loca + 85 >= Utilis.toInt(compStr[7])) {
										printEndg(xList,jj,Page, 1);
		        					    Page = Page + 1;
		        				    }
									
									TotI.delete(0,TotI.toString().length());
									String iUnit = cs.getString(2);
									if (cs.getInt(10) > 1 && cs.getInt(2) % cs.getInt(10) == 0) {
										iUnit = (cs.getInt(2)/cs.getInt(10)) + "手";
									}
									TotI.append(cs.getString(6)+cs.getString(7)+"("+iUnit+")");
									TotC = 1;
									ColCNT = 1;
									TotU = cs.getInt(2);
									TotS = cs.getDouble(4);
									mGOODS = cs.getString(0);
									mSOURCENO = cs.getString(9);
									mGOODN = cs.getString(1);
									mUNITP = cs.getString(3);
									mCOL = cs.getString(6);
									nDISC = cs.getInt(5);
									mPS = "";
									if(Utilis.toInt(cs.getString(10)) > 1){
										mPS = cs.getString(10) + "段";
									}else{
										mPS = cs.getString(8);
									}
							}
							cs.moveToNext();
						}
						
							if (TotI.toString().length() > 0) {
							if(barStr[8].equalsIgnoreCase("0") 
									|| barStr[8].equalsIgnoreCase("2")){
								Loca += 25;
							    sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+mGOODS +"-"+  mGOODN+sepa);
				     		}else if (barStr[8].equalsIgnoreCase("4")
									|| barStr[8].equalsIgnoreCase("5")){
							    Loca += 25;
							    sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+mSOURCENO +"-"+  mGOODN+sepa);	       		
							}else{
							Loca += 25;
							sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+mGOODS +"-"+  mGOODN+sepa);
							}
							
							if(barStr[8].equalsIgnoreCase("1") 
									|| barStr[8].equalsIgnoreCase("3")){
									sPrintB.append("AZ,"+(392-String.valueOf(TotU).length()*10)+","+Loca+",1,1,0,0,"+TotU+sepa);
									sPrintB.append("AZ,"+(460-mUNITP.length()*10)+","+Loca+",1,1,0,0,x"+mUNITP+sepa);
									if((nKind == 20 || nKind == 21)
											&& (devStr[8] != null && devStr[8].length() > 0)){
									
									}else{
									    	sPrintB.append("AZ,"+(550 - new BigDecimal(TotS).toString().length()*10)+","+Loca+",1,1,0,0,"+new BigDecimal(TotS).toString()+sepa);
									}
									sPrintB.append("AZ,580,"+Loca+",1,1,0,0,"+mPS + sepa);
				    				Loca += 25;
					    		
							}else{
									sPrintB.append("AZ,"+(392-String.valueOf(TotU).length()*10)+","+Loca+",1,2,0,0,"+TotU+sepa);
									sPrintB.append("AZ,"+(460-mUNITP.length()*10)+","+Loca+",1,2,0,0,x"+mUNITP+sepa);
									if((nKind == 20 || nKind == 21)
											&& (devStr[8] != null && devStr[8].length() > 0)){
									
									}else{
							    		sPrintB.append("AZ,"+(550 - new BigDecimal(TotS).toString().length()*10)+","+Loca+",1,2,0,0,"+new BigDecimal(TotS).toString()+sepa);
							    	}
									sPrintB.append("AZ,580,"+Loca+",1,2,0,0,"+mPS + sepa);	
						    		Loca += 50;
								    	}
								   String[] iList = TotI.toString().split(";");
								   if (barStr[8].equalsIgnoreCase("0")
											|| barStr[8].equalsIgnoreCase("1")
											|| barStr[8].equalsIgnoreCase("4")) {
									for (int ij = 0; ij < iList.length; ij++) {
										// Layouts 31 and 41 print the last group's size list in
										// the larger font with 50-unit spacing.
										if(Utilis.toInt(compStr[8]) == 31
											|| Utilis.toInt(compStr[8]) == 41){							
											sPrintB.append("AZ,30," + Loca + ",1,2,0,0,"
												+ iList[ij] + sepa);
											if (ij < iList.length-1) {
												Loca += 50;
											}
										}else{
											sPrintB.append("AZ,30," + Loca + ",1,1,0,0,"
													+ iList[ij] + sepa);
												if (ij < iList.length-1) {
													Loca += 25;
												} 
										}
									}
								   }else{
									   Loca -= 15;
								   }
				    				sPrintB.append("AZ,30,"+(Loca+10)+",1,2,0,0,"+"------------------------------------------------"+sepa);
							}
					}
				// The closing footer is printed only once content has moved Loca past 50.
				// printEndg then sends the job.
				if(Loca > 50){
					printEndg(xList,jj,0, 0);
				}
				if (jj < xList.length-1) {
					SystemClock.sleep(3000);// 列印間隔
				}
				}
				db.close();
				cs.close();
				}
			}	
		}
		// The shipping label is sent last, three seconds after the document jobs, using the
		// customer number and the company settings.
		if (Ptitle != 0) {
			SystemClock.sleep(3000);// 列印間隔
			PosUtilis.startPostPrint(this, data.mUser, compStr);
		}
	}

	/**
	 * Starts a wide-layout job. It clears the buffer, writes the header, and prints the copy
	 * title, form details, status title, balance block and column headings, leaving Loca just
	 * below the headings.
	 */
	private void printTitle(String[] xList,int copyIndex,int mode){

		Loca = 20;
		sPrintB.delete(0, sPrintB.toString().length());
		sPrintB.append("^QXXXX,0,0" + sepa);
		sPrintB.append("^W80" + sepa + "^H7" + sepa + "^P1" + sepa
				+ "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0"
				+ sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa
				+ "^E11" + sepa + "~R20" + sepa + "^L" + sepa
				+ "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
		Loca += 2;
		sPrintB.append("Y10," + Loca + ",STYLEKEY" + sepa);
		Loca += 210;
		sPrintB.append("AZ,400," + Loca + ",1,2,0,0,"
				+ data.mFormdate
				+ xList[copyIndex] + sepa);
		sPrintB.append("AZ,30," + Loca + ",1,1,0,0,單號:"
				+ data.mFno + sepa);
		Loca += 30;
		sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + "經手: "
				+ data.mEmpid + "/" + data.mEmpname + sepa);
		if (data.dOrdcard > 0 || data.dOrdcash > 0) {
			Loca += 35;
			sPrintB.append("AZ,30," + Loca + ",1,2,0,0,會員:" + data.mUser
					+ " / " + data.mUsername + " 訂購" + sepa);
		} else {
			Loca += 35;
		sPrintB.append("AZ,30," + Loca + ",1,2,0,0,會員:" + data.mUser
				+ " / " + data.mUsername + sepa);
		}
		// The title gets a status suffix. Unconfirmed forms are 預購單 when checked and 暫存單
		// otherwise. Checked forms with ISCONFIRM "O" or "R" are 預購單 or 留貨單, and confirmed forms
		// keep the plain title.
		String TitleN = TitleName;
		if (data.mIsconfirm.equalsIgnoreCase("N")) {
			if (data.mIscheck.equalsIgnoreCase("Y")) {
				TitleN += "-預購單";
			} else {
				TitleN += "-暫存單";
			}
		} else {
			if (data.mIscheck.equalsIgnoreCase("Y")) {
				if (data.mIsconfirm.equalsIgnoreCase("O")) {
					TitleN += "-預購單";
				} else if (data.mIsconfirm.equalsIgnoreCase("R")) {
					TitleN += "-留貨單";
				}
			}
		}
		 // Titles shorter than four characters are moved right to x 520.
		 int leftT = 400;
	        if(TitleN.length() < 4){
	        	leftT = 520;
	        }
		sPrintB.append("AZ," + leftT + "," + Loca + ",1,2,0,0,"
				+ TitleN + sepa);
		String PS = "TR_" + data.mhPs1 + " PS_"	+ data.mhPs;
		if ((data.mhPs1 != null && data.mhPs1.length() > 0)
				|| (data.mhPs != null && data.mhPs.length() > 0)) {
			Loca += 50;
			sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + PS + sepa);
		} else {
			Loca += 20;
		}
		PS = "M_" + mMobil + " A_" + mAddress;
		if (mMobil != null && mMobil.length() > 0	|| mAddress != null && mAddress.length() > 0) {
			Loca += 30;
			sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + PS + sepa);
		}
		Loca += 2;
		sPrintB.append("AZ,30," + Loca + ",1,2,0,0,"
				+ "------------------------------------------------" + sepa);
		Loca += 6;
		sPrintB.append("AZ,30," + Loca + ",1,2,0,0,"
				+ "------------------------------------------------" + sepa);
		Loca += 37;
		// Kinds 20 and 21 show only the due and the piece count. The due reads "(略)" when a price
		// tier is set in devStr[8].
		if (nKind == 20 || nKind == 21) {
			if (devStr[8] != null && devStr[8].length() > 0
					&& !devStr[8].equalsIgnoreCase("0")) {
				sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + "(+)應收:(略)"
						+ sepa);
			} else {
				sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + "(+)應收:"
						+ new BigDecimal(data.dAsum + data.dTrcash).toString() + sepa);
			}
			sPrintB.append("AZ,290," + Loca + ",1,2,0,0,"
					+ "數量(" + data.mHandno + "件)" + sepa);
		} else {
			// Other kinds print the full balance block: previous balance, due, the payment pairs
			// that are nonzero, and the outstanding amount.
			sPrintB.append("AZ,290," + Loca + ",1,2,0,0," + "(+)應收:"
					+ new BigDecimal(data.dAsum + data.dTrcash).toString() + sepa);
			sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + "(=)前帳:"
					+ new BigDecimal(owlLast * -1).toString() + sepa);
			if (data.dCash != 0 || data.dCard != 0) {
				Loca += 50;
				sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + "(-)現收:"
						+ new BigDecimal(data.dCash).toString() + sepa);
				sPrintB.append("AZ,290," + Loca + ",1,2,0,0," + "(-)票刷:"
						+ new BigDecimal(data.dCard).toString() + sepa);
			}
			if (data.dTrcash != 0 || data.dAtm != 0) {
				Loca += 50;
				sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + "(+)代運:"
						+ data.dTrcash + sepa);
				sPrintB.append("AZ,290," + Loca + ",1,2,0,0," + "(-)匯款:"
						+ new BigDecimal(data.dAtm).toString() + sepa);
			}
			if (data.dOrdcash != 0 || data.dOrdcard != 0) {
				Loca += 50;
				sPrintB.append("AZ,30," + Loca
						+ ",1,2,0,0," + "(-)定金:"
						+ new BigDecimal(data.dOrdcash).toString() + sepa);
				sPrintB.append("AZ,290," + Loca + ",1,2,0,0," + "(-)票刷:"
						+ new BigDecimal(data.dOrdcard).toString() + sepa);
			}
			Loca += 25;
			sPrintB.append("AZ,30," + Loca + ",1,2,0,0,"
					+ "--------------------------------------------------" + sepa);
			Loca += 40;
			sPrintB.append("AZ,30," + Loca + ",1,2,0,0," + "(=)未結:"
					+ new BigDecimal(owlTot * -1).toString() + sepa);
			sPrintB.append("AZ,290," + Loca + ",1,2,0,0," + "數量(" + data.mHandno + "件)");
			if (data.dDismoney != 0) {
				sPrintB.append("(折)" + data.dDismoney + ")" + sepa);
			} else {
				sPrintB.append(sepa);
			}
		}
		// Two rules six units apart frame the block, and the column heading row follows with its
		// own rule.
		Loca += 21;
		sPrintB.append("AZ,30," + Loca + ",1,2,0,0,"
				+ "------------------------------------------------" + sepa);
		Loca += 6;
		sPrintB.append("AZ,30," + Loca + ",1,2,0,0,"
				+ "------------------------------------------------" + sepa);
		Loca += 50;
		sPrintB.append("AZ,30," + Loca + ",1,1,0,0,貨號/品名" + sepa);
		sPrintB.append("AZ,342," + Loca + ",1,1,0,0," + "數量" + sepa);
		sPrintB.append("AZ,435," + Loca + ",1,1,0,0,單價" + sepa);
		sPrintB.append("AZ,520," + Loca + ",1,1,0,0,小計" + sepa);
		sPrintB.append("AZ,580," + Loca + ",1,1,0,0,註" + sepa);
		sPrintB.append("AZ,30," + (Loca-2) + ",1,2,0,0,"
				+ "------------------------------------------------" + sepa);
		Loca += 5;
	
	}

	/**
	 * Writes a footer and sends the job. SB 1 prints a continuation footer with the page number,
	 * sized to the full page. Any other value prints the closing footer with company, time, devStr
	 * lines and signature.
	 */
	private void printEndg(String[] xList,int copyIndex,int page, int SB){
		if(SB == 1){
			Loca += 50;
			sPrintB.append("AZ,30,"+Loca+",1,1,0,0,印製:"+DateUtil.getFormatDate());
			sPrintB.append(	"__" + " 第 " + page + " 頁 "+"__" + " 續 "+"__"+sepa);
			Loca += 35;
			sPrintB.append("AZ,30,"+(Loca-2)+",1,2,0,0," + "------------------------------------------------" + sepa);
			// Setting Loca to the page height makes StartToPrint send a job that is exactly one
			// page long.
			Loca = Utilis.toInt(compStr[7]);
			StartToPrint();
		}else{
		// In mode 4, when the closing footer no longer fits (Loca past the page height minus
		// endLeng), the current content is sent as a full page first and the footer starts on a
		// new one.
		if (Utilis.toInt(compStr[8]) == 4
				&& Loca > Utilis.toInt(compStr[7]) - endLeng) {
			Loca = Utilis.toInt(compStr[7]);
			StartToPrint();
		}
		//印出公司名稱.電話
		String SQLC = compStr[3] + compStr[4];
		Loca += 30;
		if (SQLC.length() > 0) {
			Loca += 65;
			sPrintB.append("AZ,30," + Loca + ",1,1,0,0,"
					+ "TEL:" + compStr[3] + compStr[4] + sepa);
		}
		if (compStr[2].length() > 0) {
			Loca += 30;
			sPrintB.append("AZ,30," + Loca + ",1,1,0,0,"
					+ "地址:" + compStr[2] + sepa);
		}
		if (compStr[1].length() > 0) {
			Loca += 30;
			sPrintB.append("AZ,30," + Loca + ",1,1,0,0,"
					+ compStr[1] + sepa);
		}
		Loca += 30;
		sPrintB.append("AZ,30," + Loca + ",1,1,0,0," + "印製:" + DateUtil.getFormatDate() + " 開單:" + data.mTime + sepa);
		if (devStr[0].length() > 0) {
			Loca += 40;
			sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
					+ devStr[0] + sepa);
		}
		if (devStr[1].length() > 0) {
			Loca += 30;
			sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
					+ devStr[1] + sepa);
		}
		if (devStr[2].length() > 0) {
			Loca += 30;
			sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
					+ devStr[2] + sepa);
		}
		if (devStr[3].length() > 0) {
			Loca += 30;
			sPrintB.append("AZ,8," + Loca + ",1,1,0,0,"
					+ devStr[3] + sepa);
		}
		Loca += 110;
		sPrintB.append("AZ,30," + Loca 
				+ ",1,2,0,0," + "簽收人:__________________________________" + sepa);
		
			// Mode 4 pads the last job to a full page; other modes add a 90-unit margin.
			if (Utilis.toInt(compStr[8]) == 4) {
			Loca = Utilis.toInt(compStr[7]);
			} else {
			Loca += 90;
			}
			StartToPrint();
		}
	}

	/**
	 * Sends the current job and refills the buffer with the header for the next one. The width
	 * command depends on the layout, and Loca goes back to 0.
	 */
	private void StartToPrint() {
		// 標頭長度欄位依目前高度換算
		String lenS = "0000" + (int) (Loca / 7.2);
		// Loca 1,440 gives 1440 / 7.2 = 200, padded to "0200" and written over the XXXX
		// placeholder.
		sPrintB.replace(2, 6, lenS.substring(lenS.length() - 4, lenS.length()));
		sPrintB.append("E" + sepa);
		// The Big5 bytes go to the label printer off the UI thread; the outcome is toasted and the
		// buffer is reset below either way. Pause after a successful send, before the caller builds
		// or sends the next job.
		if (PosUtilis.sendLabel(this, sPrintB)) SystemClock.sleep(2000);
		sPrintB.delete(0, sPrintB.toString().length());
		sPrintB.append("^QXXXX,0,0" + sepa);
		if (Utilis.toInt(compStr[8]) <= 2) {
			sPrintB.append("^W56");
		} else {
			sPrintB.append("^W80");
		}
		sPrintB.append(sepa + "^H7" + sepa + "^P1" + sepa
				+ "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0"
				+ sepa + "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa
				+ "^E11" + sepa + "~R20" + sepa + "^L" + sepa
				+ "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
		Loca = 0;
	}
	
	/**
	 * Prints one copy as a text receipt on the printer at BAR_IP items 4 and 5. Items are summed
	 * per goods number, name and note. The control sequences around the text set printer modes,
	 * and text fields are padded with slices of a 48-space string.
	 */
	private void printTaxDetail(String copyTitle) {
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = null;
		StringBuffer mBuf = new StringBuffer();
		// The quantity is always read from UNIT30, whatever the kind.
		mBuf.append("select GOODSNO,GOODSNAME,PS,sum(UNIT30),min(UNITPRICE),sum(SUBPRICE)");
		mBuf.append(" from qitems where FORMNO= ?");
		mBuf.append(" group by  GOODSNO,GOODSNAME,PS order by CREATEDATETIME,GOODSNO,DISCOUNT");
		cs = db.rawQuery(mBuf.toString(), new String[] { String.valueOf(mFno) });

		sPrintB.delete(0, sPrintB.toString().length());
		sPrintB.append("" + '\033' + '@' + sepa);
		sPrintB.append("" + '\034' + 'p' + '\001' + '\0');
		sPrintB.append("" + '\035' + '!' + '\021');
		sPrintB.append("" + '\033' + '!' + '\030');
		sPrintB.append("" + '\034' + 'W' + '\001');
		sPrintB.append("" + '\033' + 'a' + '\001');
		String EmptF = "                                                ";
		String TitleN = TitleName;
		if (data.mIsconfirm.equalsIgnoreCase("N")) {
			if (data.mIscheck.equalsIgnoreCase("Y")) {
				TitleN += "-預購單";
			} else {
				TitleN += "-暫存單";
			}
		} else {
			if (data.mIscheck.equalsIgnoreCase("Y")) {
				if (data.mIsconfirm.equalsIgnoreCase("O")) {
					TitleN += "-預購單";
				} else if (data.mIsconfirm.equalsIgnoreCase("R")) {
					TitleN += "-留貨單";
				}
			}
		}
		// The copy title is added after the status suffix, which is chosen the same way as in
		// printTitle.
		TitleN += "-" + copyTitle;
		sPrintB.append(TitleN);
		sPrintB.append("" + '\033' + 'J' + '\022');
		sPrintB.append("" + '\035' + '!' + '\0');
		sPrintB.append("" + '\033' + '!' + '\016');
		sPrintB.append("" + '\034' + 'W' + '\0');
		sPrintB.append("" + '\033' + 'a' + '\0');
		sPrintB.append("" + '\033' + 'd' + '\001');

		// The form number is padded to 25 characters before the date column, so a 12-character
		// number gets 13 spaces.
		String fS = "單號 : " + data.mFno;
		fS += EmptF.substring(0, 25 - data.mFno.length());
		fS += "日期 :" + data.mFormdate + '\r' + '\n';
		sPrintB.append(fS);
		// Names are counted as two columns per character and cut to 8 characters. Padding to 28
		// then allows for customer number and name, so a 4-character number with a 3-character
		// name gets 18 spaces.
		fS = data.mUsername;
		if (fS.length() * 2 > 16) {
			fS = data.mUsername.substring(0, 8);
		}
		fS = "會員 : " + data.mUser + " / " + fS
				+ EmptF.substring(0, 28 - (data.mUser.length() + fS.length() * 2));
		fS += "經手 : " + data.mEmpid + '\r' + '\n';
		sPrintB.append(fS);
		if (mMobil != null && mMobil.length() > 0
				|| mAddress != null && mAddress.length() > 0) {
			fS = "M_" + mMobil + " A_" + mAddress + '\r' + '\n';
			sPrintB.append(fS);
		}
		fS = "";
		sPrintB.append("------------------------------------------------" + '\r' + '\n');
		// Amounts are padded to 18 characters, so a due of 1260 gets 14 spaces before the piece
		// count.
		fS = new BigDecimal(data.dAsum + data.dTrcash).toString();
		fS = " 應收 : " + fS + EmptF.substring(0, 18 - fS.length());
		fS += "件數 : (" + data.mHandno + "件) " + '\r' + '\n';
		sPrintB.append(fS);
		fS = "";
		// The amounts print two to a line. fS holds a pending left column, and the next nonzero
		// amount either completes that line or becomes the new left column.
		if (owlLast != 0) {
			fS = new BigDecimal(owlLast).toString();
			fS = " 上存 : " + fS + EmptF.substring(0, 18 - fS.length());
		}
		if (data.dDismoney != 0) {
			if (fS.length() > 0) {
				sPrintB.append(fS + "折尾 : " + (int) data.dDismoney + '\r'
						+ '\n');
				fS = "";
			} else {
				fS = new BigDecimal(data.dDismoney).toString();
				fS = " 折尾 : " + fS + EmptF.substring(0, 18 - fS.length());
			}
		}
		if (data.dCash != 0) {
			if (fS.length() > 0) {
				sPrintB.append(fS + "現金 : " + (int) data.dCash + '\r' + '\n');
				fS = "";
			} else {
				fS = new BigDecimal(data.dCash).toString();
				fS = " 現金 : " + fS + EmptF.substring(0, 18 - fS.length());
			}
		}
		if (data.dCard != 0) {
			if (fS.length() > 0) {
				sPrintB.append(fS + "刷卡 : " + (int) data.dCard + '\r' + '\n');
				fS = "";
			} else {
				fS = new BigDecimal(data.dCard).toString();
				fS = " 刷卡 : " + fS + EmptF.substring(0, 18 - fS.length());
			}
		}
		if (data.dTrcash != 0) {
			if (fS.length() > 0) {
				sPrintB.append(fS + "代運 : " + (int) data.dTrcash + '\r' + '\n');
				fS = "";
			} else {
				fS = new BigDecimal(data.dTrcash).toString();
				fS = " 代運 : " + fS + EmptF.substring(0, 18 - fS.length());
			}
		}
		if (data.dAtm != 0) {
			if (fS.length() > 0) {
				sPrintB.append(fS + "匯款 : " + (int) data.dAtm + '\r' + '\n');
				fS = "";
			} else {
				fS = new BigDecimal(data.dAtm).toString();
				fS = " 匯款 : " + fS + EmptF.substring(0, 18 - fS.length());
			}
		}
		if (data.dOrdcash != 0 || data.dOrdcard != 0) {
			if (fS.length() > 0) {
				sPrintB.append(fS
						+ "定金 : "
						+ new BigDecimal(data.dOrdcash + data.dOrdcard
								).toString() + '\r' + '\n');
				fS = "";
			} else {
				fS = new BigDecimal(data.dOrdcash + data.dOrdcard
						).toString();
				fS = " 定金 : " + fS + EmptF.substring(0, 18 - fS.length());
			}
		}
		// The outstanding amount always prints, either completing the pending line or on a line of
		// its own.
		if (fS.length() > 0) {
			sPrintB.append(fS + "未結 : "
					+ new BigDecimal(owlTot * -1).toString() + '\r' + '\n');
			fS = "";
		} else {
			fS = new BigDecimal(owlTot * -1).toString();
			fS = " 未結 : " + fS + EmptF.substring(0, 18 - fS.length());
		}
		if (fS.length() > 0) {
			sPrintB.append(fS + '\r' + '\n');
		}
		fS = "";
		sPrintB.append("------------------------------------------------" + '\r' + '\n');
		sPrintB.append("貨號/品名　　　　　　　　件數　 單價　小計　/註" + '\r' + '\n');
		sPrintB.append("------------------------------------------------" + '\r' + '\n');
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			for (int x = 0; x < cs.getCount(); x++) {
				fS = cs.getString(1);

				// Each item line pads goods number and name (two columns per character, at most 8
				// characters) to 26. Goods A123 with a two-character name gets 26 - 8 = 18 spaces
				// before quantity, unit price, subtotal and note.
				if (fS.length() * 2 > 16) {
					fS = fS.substring(0, 8);
				}
				int fSL = fS.length() * 2 + cs.getString(0).length();
				fS = cs.getString(0) + "/" + fS + EmptF.substring(0, 26 - fSL);
				// Single-character quantities get a leading space so the quantity column stays
				// aligned.
				if (cs.getString(3).length() < 2) {
					fS = fS + " " + cs.getString(3);
				} else {
					fS = fS + cs.getString(3);
				}
				fS = fS + " X " + cs.getString(4) + " =$ " + cs.getString(5)
						+ "/" + cs.getString(2);
				sPrintB.append(fS + '\r' + '\n');
				cs.moveToNext();
			}
		}

		sPrintB.append("================================================" + '\r'
				+ '\n');
		// The company phone, address and name lines print only when they have text.
		fS = compStr[3] + compStr[4];
		if (fS.length() > 0) {
			fS = "TEL:" + fS;
			sPrintB.append(fS + '\r' + '\n');
		}
		if (compStr[2].length() > 0) {
			fS = compStr[2];
			sPrintB.append(fS + '\r' + '\n');
		}
		if (compStr[1].length() > 0) {
			fS = compStr[1];
			sPrintB.append(fS + '\r' + '\n');
		}
		fS = "列印時間: " + DateUtil.getCurrentTime() + "　";
		fS += "開單時間: " + data.mTime + '\r' + '\n';
		sPrintB.append(fS);
		sPrintB.append("" + '\033' + 'd' + '\001');
		if (devStr[0].length() > 0) {
			sPrintB.append(devStr[0] + '\r' + '\n');
		}
		if (devStr[1].length() > 0) {
			sPrintB.append(devStr[1] + '\r' + '\n');
		}
		if (devStr[2].length() > 0) {
			sPrintB.append(devStr[2] + '\r' + '\n');
		}
		if (devStr[3].length() > 0) {
			sPrintB.append(devStr[3] + '\r' + '\n');
		}
		sPrintB.append("" + '\033' + 'd' + '\002');
		sPrintB.append("經手人:＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿" + sepa);
		sPrintB.append("" + '\033' + 'd' + '\006');
		sPrintB.append("" + '\035' + 'V' + '0');
		cs.close();
		db.close();
		
		String address = Utilis.getIni(this, "SYS", "BAR_IP", 4);
		int port = Utilis.toInt(Utilis.getIni(this, "SYS", "BAR_IP", 5));
		Utilis.TaxPrint(this, sPrintB, address, port);
		
	}

	/**
	 * Copies the form's new status to its qitems rows of this exact kind, together with the form
	 * date and department. Every save path calls it after a qhead update changes a row.
	 */
	private void maintainQItems() {
		SQLiteDatabase db = Utilis.getDB(this);
		StringBuffer mBuf = new StringBuffer();
		mBuf.append(" update qitems").append(" set ");
		mBuf.append(" ISCHECK=? "
				+ ",ISCONFIRM=?");
		// UNIT takes the kind's quantity column only for sales forms in the pre-order state; in
		// any other state it is set to 0.
		if (data.mIscheck.equalsIgnoreCase("Y")
				&& data.mIsconfirm.equalsIgnoreCase("N")
				&& (nKind == 30 || nKind == 31)) {
			mBuf.append(" ,UNIT=UNIT" + mKind.substring(0, 1) + "0");
		} else {
			mBuf.append(" ,UNIT=0");
		}
		mBuf.append(", FORMDATE=?"
				+ ", DEPTNO=?");
		
		// Unlike the narrow print query, this matches the exact kind, so kind 31 leaves kind 30
		// items unchanged.
		mBuf.append(" where  FORMNO= ? and QKIND = '" + mKind + "'");
		db.execSQL(mBuf.toString(), new Object[] { data.mIscheck, data.mIsconfirm,
				String.valueOf(data.mFormdate), String.valueOf(data.mDeptno), String.valueOf(mFno) });
		db.close();
	}
}
