/*
 * Settles bill B1 in QPosSave with the extras QPosff passes. It clicks the payment buttons or
 * types amounts, saves with one of three save buttons, and checks the qhead and qitems columns
 * written. After a save it picks a print choice from the menu, and f.printed returns the bytes the
 * printer received.
 */
package com.zenlelio.lib;

import static com.zenlelio.lib.Shop.click;
import static com.zenlelio.lib.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pwbuyer.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 結帳 of a bill, QPosSave started directly with QPosff's extras (the contract check stands in
 * front of it there). Bill B1: member C1, two lines of 500, list total 1,000. The printer
 * stand-in takes the drawer kick and the copies.
 */
@RunWith(RobolectricTestRunner.class)
public class QPosSaveTest {
	Shop f = new Shop();
	/**
	 * The prefix expected at the start of the printed output when cash is taken and the drawer
	 * opens.
	 */
	static final String DRAWER = "\u001Bp";

	/**
	 * The printer is started before the activity is built, so QPosSave can reach it from the
	 * start. The two lines at 500 give a list total of 1,000.
	 */
	QPosSave start(int where) throws Exception {
		f.startPrinter();
		f.bill("B1", 500, "G1-01-S", "G1-01-M");
		Intent in = new Intent().putExtra("pos_npart", 0).putExtra("pos_mode", 1).putExtra("pos_formno", "B1")
				.putExtra("pos_qkind", 30).putExtra("pos_where", where).putExtra("pos_group", 2);
		return Robolectric.buildActivity(QPosSave.class, in).setup().get();
	}

	/**
	 * The column name is pasted into the SQL, so col must be a plain column of qhead.
	 */
	String head(String col) {
		return f.one("select " + col + " from qhead where FORMNO='B1'");
	}

	double money(String col) {
		return f.num("select " + col + " from qhead where FORMNO='B1'");
	}

	/**
	 * A saved bill returns RESULT_OK with QPosSave_modify 1.
	 */
	void savedOk(Activity a) {
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		assertEquals(1, Shadows.shadowOf(a).getResultIntent().getIntExtra("QPosSave_modify", 0));
	}

	@Test
	public void settleInCashKicksTheDrawerAndPrintsTheStub() throws Exception {
		QPosSave a = start(0);
		click(a, R.id.now_icash); // pays this bill (balance target bsum)
		click(a, R.id.now_save);
		assertEquals("Y", head("ISCONFIRM"));
		// CASH 1000 is the whole bill, 2 × 500.
		assertEquals(1000, money("CASH"), 0.001);
		assertEquals("Y", f.one("select distinct ISCONFIRM from qitems where FORMNO='B1'"));
		savedOk(a);
		Shop.pick(0); // 印存根聯
		String out = f.printed(300);
		assertTrue(out, out.startsWith(DRAWER));
		assertTrue(out, out.contains("^W56") && out.contains("2025-03-01(存根聯)") && out.contains("單號:B1"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void unbalancedSettleIsRefused() throws Exception {
		QPosSave a = start(0);
		click(a, R.id.owl_itot); // balance target: everything
		type(a, R.id.now_cash, "500");
		click(a, R.id.now_save);
		// Paying 500 against the full 1,000 is refused with a toast, and qhead keeps ISCONFIRM 'N'
		// and CASH 0.
		assertEquals("B1請檢查結帳金額是否正確!!", ShadowToast.getTextOfLatestToast());
		assertEquals("N", head("ISCONFIRM"));
		assertEquals(0, money("CASH"), 0.001);
	}

	@Test
	public void preOrderWithADepositSavedByOwlSave() throws Exception {
		QPosSave a = start(0);
		// Two taps on ord_icash give the 200 deposit asserted below.
		click(a, R.id.ord_icash);
		click(a, R.id.ord_icash);
		click(a, R.id.owl_save);
		// A preorder saves as ISCHECK 'Y' with ISCONFIRM still 'N', and its line is held with UNIT
		// 1.
		assertEquals("Y", head("ISCHECK"));
		assertEquals("N", head("ISCONFIRM"));
		assertEquals(200, money("ORDCASH"), 0.001);
		assertEquals("2025-03-01", head("ORDDATE"));
		assertEquals(1, f.num("select UNIT from qitems where GOODSNOS='G1-01-S'"), 0.001);
		savedOk(a);
		Shop.pick(5); // 不印
		// Even with the 不印 choice the drawer opens, because a cash deposit was taken.
		assertTrue(f.printed(2).startsWith(DRAWER));
	}

	@Test
	public void depositByCardSavedByOrdSave() throws Exception {
		QPosSave a = start(0);
		a.findViewById(R.id.ord_icard).performLongClick(); // +500
		click(a, R.id.ord_save);
		assertEquals("Y", head("ISCHECK"));
		assertEquals(500, money("ORDCARD"), 0.001);
		savedOk(a);
		Shop.pick(5);
		assertEquals("", f.printed(0)); // no cash taken: no drawer kick
	}

	@Test
	public void weightedDiscountSpreadsTheCollectedAmountOverTheLines() throws Exception {
		QPosSave a = start(0);
		// With 800 taken on 1,000, each 500 line becomes 400: 400 / 500 = an 80 discount, and BSUM
		// and ASUM both become 800.
		type(a, R.id.now_cash, "800");
		a.findViewById(R.id.now_save).performLongClick();
		Shop.pick(0); // 加權平均折讓
		assertEquals(800, money("BSUM"), 0.001);
		assertEquals(800, money("ASUM"), 0.001);
		assertEquals("Y", head("ISCONFIRM"));
		assertEquals(400, f.num("select SUBPRICE from qitems where GOODSNOS='G1-01-M'"), 0.001);
		assertEquals(80, f.num("select DISCOUNT from qitems where GOODSNOS='G1-01-M'"), 0.001);
		savedOk(a);
	}

	@Test
	public void tailDiscountTakesWhatWasNotCollected() throws Exception {
		QPosSave a = start(0);
		// The tail discount puts the uncollected 1000 − 950 = 50 into DISMONEY, and the card pays
		// 950.
		type(a, R.id.now_card, "950");
		a.findViewById(R.id.now_save).performLongClick();
		Shop.pick(1); // 尾數折讓
		assertEquals(50, money("DISMONEY"), 0.001);
		assertEquals(950, money("BSUM"), 0.001);
		assertEquals(950, money("CARD"), 0.001);
		savedOk(a);
	}

	@Test
	public void printBothCopiesAndTheShippingLabel() throws Exception {
		// The qcust row gives the shipping label its name and address.
		f.exec("insert into qcust (CUSTNO,CUSTNAME,MOBIL,ADDRESS,TR) values ('C1','王小明','0911222333','台北市信義路1號','30')");
		QPosSave a = start(0);
		click(a, R.id.now_icard);
		click(a, R.id.now_save);
		Shop.pick(3); // 印存根聯+收執聯+貨運名條
		String out = f.printed(900);
		// The stub copy must print before the receipt copy.
		assertTrue(out, out.indexOf("(存根聯)") < out.indexOf("(收執聯)"));
		assertTrue(out, out.contains("收件人: 王小明") && out.contains("地址: 台北市信義路1號"));
	}

	@Test
	public void reprintOnTheReceiptPrinter() throws Exception {
		// USER/COMPANY field 9 set to 7 chooses the receipt layout; the output is then checked at
		// both ends and for the bill title.
		Utilis.putIni(f.ctx, "USER", "COMPANY", "7", 9); // ESC/POS receipt layout
		QPosSave a = start(5); // pos_where 5: 補印單據 opens the print menu at once
		Shop.pick(1); // 印收執聯
		String out = f.printed(100);
		assertTrue(out, out.startsWith("\u001B@"));
		assertTrue(out, out.contains("銷貨單-暫存單") && out.endsWith("\u001DV0"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void printMenuExportStartsMakeTransDetail() throws Exception {
		QPosSave a = start(5);
		// The print menu is shown after the main looper runs, so the looper is idled before the
		// menu is read.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("輸出", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(6));
		Shop.pick(6); // 輸出
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(MakeTransDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("B1", next.getStringExtra("make_batch"));
		f.printed(0);
	}
}
