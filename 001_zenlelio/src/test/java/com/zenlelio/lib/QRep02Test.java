/*
 * Checks QRep_02's statement of account, as opened from QPosff, on the seed data: periods,
 * drill-down from customer to bills to items, label and ledger prints, the A4 page, and the result
 * on exit. The cloud tests repeat the drill-down after cloudShop and use waitFor, because in that
 * mode the lists fill after setup returns.
 */
package com.zenlelio.lib;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.pwbuyer.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** QRep_02, the statement of account of sales, started as QPosff's 對帳 starts it. */
@RunWith(RobolectricTestRunner.class)
public class QRep02Test extends Shop {

	@Before
	public void shop() {
		seed();
	}

	QRep_02 open() {
		return open(30);
	}

	/**
	 * QRep_02 carries the bill kind; open() uses 30, and the shipment test uses 20.
	 */
	QRep_02 open(int kind) {
		Intent i = new Intent().putExtra("QRep_Dept", "AA").putExtra("QRep_02", kind).putExtra("QRep_who", "QPosff").putExtra("QRep_user", "");
		return start(QRep_02.class, i);
	}

	@Test
	public void periodsListTheCustomersThatOwe() {
		QRep_02 a = open();
		assertEquals("C2/李大華", text(a, R.id.list_item).split("\n")[0]);
		// The seeded C2 owes 200.
		assertTrue(text(a, R.id.list_item).contains("未收:200"));
		// One period back lists nobody, and the next step forward lists C2 again.
		a.findViewById(R.id.btn_btn0).performClick();
		a.findViewById(R.id.btn_prev_date).performClick();
		assertEquals("", text(a, R.id.list_item));
		a.findViewById(R.id.btn_next_date).performClick();
		assertTrue(text(a, R.id.list_item).startsWith("C2/李大華"));
		a.findViewById(R.id.btn_btn1).performClick();
		assertTrue(text(a, R.id.list_item).startsWith("C2/李大華"));
		a.findViewById(R.id.btn_btn3).performClick();
		// btn_btn3 opens a dialog; once it is confirmed, the duration shows Utilis.getMonthDate.
		ok();
		assertEquals(Utilis.getMonthDate() + "\n", text(a, R.id.text_duration));
		assertTrue(text(a, R.id.list_item).startsWith("C2/李大華"));
	}

	@Test
	public void aCustomersBillsAndABillsItems() {
		QRep_02 a = open();
		// Menu item 1 on a customer row lists that customer's bills, and item 0 on a bill row
		// lists its items.
		tap(a, R.id.list_item, 0);
		pick(1);
		assertTrue(text(a, R.id.list_item1).contains("S2"));
		tap(a, R.id.list_item1, 0);
		pick(0);
		assertTrue(text(a, R.id.list_item2).contains("長褲"));
	}

	@Test
	public void itemsWithoutAPicture() {
		// The items list must still be built when no line has a picture.
		exec("update qitems set PIC=null");
		QRep_02 a = open();
		tap(a, R.id.list_item, 0);
		pick(1);
		tap(a, R.id.list_item1, 0);
		pick(0);
		assertTrue(text(a, R.id.list_item2).contains("長褲"));
	}

	@Test
	public void labelPrintOfAStatementWithItems() throws Exception {
		startPrinter();
		QRep_02 a = open();
		tap(a, R.id.list_item, 0);
		// Menu item 3 prints the customer's statement label with bill, goods and customer name.
		pick(3);
		String got = printed();
		assertTrue(got, got.contains("S2") && got.contains("G2-長褲") && got.contains("李大華"));
	}

	@Test
	public void a4StatementOpensMkqrSt() {
		QRep_02 a = open();
		tap(a, R.id.list_item, 0);
		// Menu item 5 opens the A4 page, which next returns.
		pick(5);
		Activity page = next(a);
		String shown = text(page.getWindow().getDecorView());
		assertTrue(shown, shown.contains("C2/李大華") && shown.contains("S2") && shown.contains("長褲"));
	}

	@Test
	public void ledgerPrint() throws Exception {
		startPrinter();
		QRep_02 a = open();
		a.findViewById(R.id.btn_btn4).performClick();
		String got = printed();
		assertTrue(got, got.contains("總帳對帳單") && got.contains("李大華"));
	}

	@Test
	public void exitReturnsItsExtras() {
		QRep_02 a = open();
		a.findViewById(R.id.btn_exit).performClick();
		assertTrue(a.isFinishing());
		Intent r = Shadows.shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(a).getResultCode());
		// Exit returns RESULT_CANCELED, but the result intent still carries REP_02MODE 100.
		assertEquals(100, r.getIntExtra("REP_02MODE", 0));
	}

	@Test
	public void cloudModeSummaryBillsAndItems() throws Exception {
		cloudShop();
		QRep_02 a = open();
		waitFor(() -> text(a, R.id.list_item).length() > 0);
		assertTrue(text(a, R.id.list_item).startsWith("C2/李大華"));
		tap(a, R.id.list_item, 0);
		pick(1);
		waitFor(() -> text(a, R.id.list_item1).length() > 0);
		assertTrue(text(a, R.id.list_item1).contains("S2"));
		tap(a, R.id.list_item1, 0);
		pick(0);
		waitFor(() -> text(a, R.id.list_item2).length() > 0);
		assertTrue(text(a, R.id.list_item2).contains("長褲"));
	}

	@Test
	public void cloudModeShipmentsToTheStoreOpenAsShipped() throws Exception {
		// TR2 is a kind-20 shipment of 120 to store A1, so the store's bill reads 出貨:120.
		bill("TR2", "20", "AA", "A1", "門市A1", "Y", "N", day(0), 120);
		cloudShop();
		QRep_02 a = open(20);
		waitFor(() -> text(a, R.id.list_item).length() > 0);
		tap(a, R.id.list_item, 0);
		pick(1);
		waitFor(() -> text(a, R.id.list_item1).length() > 0);
		assertTrue(text(a, R.id.list_item1), text(a, R.id.list_item1).contains("出貨:120"));
	}

	@Test
	public void cloudModeA4() throws Exception {
		cloudShop();
		QRep_02 a = open();
		waitFor(() -> text(a, R.id.list_item).length() > 0);
		tap(a, R.id.list_item, 0);
		pick(5);
		// The A4 page starts only after the cloud data arrives, so the test waits for the started
		// intent.
		waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
		String shown = text(next(a).getWindow().getDecorView());
		assertTrue(shown, shown.contains("S2") && shown.contains("長褲"));
	}
}
