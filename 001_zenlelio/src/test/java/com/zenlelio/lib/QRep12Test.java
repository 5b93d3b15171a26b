/*
 * Tests QRep_12, the stores' receivables, over the seeded shop, opened with QRep_02 30 and
 * QRep_who QPosff. ok() then confirms the date-range dialog. The tests cover per-store and end-day
 * totals, and drilling from a store to its days to a day's bills through row list dialogs. They
 * also cover the options-menu filters, printing the ledger or a store's month, the A4 view, and
 * the same drill-down from cloud data.
 */
package com.zenlelio.lib;

import static org.junit.Assert.*;

import android.content.Intent;

import com.pwbuyer.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QRep_12, the stores' receivables, started as AnslyManage's 門市業績統計 starts it (range of this month). */
@RunWith(RobolectricTestRunner.class)
public class QRep12Test extends Shop {

	@Before
	public void shop() {
		seed();
	}

	QRep_12 open() {
		QRep_12 a = start(QRep_12.class, new Intent().putExtra("QRep_02", 30).putExtra("QRep_who", "QPosff"));
		// The lists stay empty until the date range is confirmed.
		ok();
		return a;
	}

	@Test
	public void perStoreForThePeriod() {
		QRep_12 a = open();
		String shown = text(a, R.id.list_item);
		// A1 is owed 100 from S3. AA owes 200 because S2's 300 was paid 100, while S1's 200 was
		// paid in full.
		assertTrue(shown, shown.startsWith("A1/門市A1\n前帳:0\n應收:100(100)") && shown.contains("AA/總公司") && shown.contains("結欠:200"));
	}

	@Test
	public void dailyCountsTheEndDaysSales() {
		QRep_12 a = open();
		a.findViewById(R.id.btn_btn0).performClick();
		String shown = text(a, R.id.list_item);
		// S3 at A1 is two days old, so counting only the end day leaves AA first.
		assertTrue(shown, shown.startsWith("AA/總公司\n前帳:0\n") && shown.contains("結欠:200"));
	}

	@Test
	public void aStoresDaysAndADaysBills() {
		QRep_12 a = open();
		tap(a, R.id.list_item, 0);
		// Entry 0 lists the store's days; S3 makes A1 show day(-2).
		pick(0);
		assertTrue(text(a, R.id.list_item1).contains(day(-2)));
		tap(a, R.id.list_item1, 0);
		pick(0);
		assertTrue(text(a, R.id.list_item2).startsWith("C1/王小明\n應收:100\nS3"));
	}

	@Test
	public void optionsMenuFilters() {
		QRep_12 a = open();
		menu(a, "員購(不計銷貨)");
		// None of the seeded sales fall under this filter, so the list is empty.
		assertEquals("", text(a, R.id.list_item));
		menu(a, "銷貨(不計員購)");
		assertTrue(text(a, R.id.list_item).contains("AA/總公司"));
	}

	@Test
	public void printTheLedger() throws Exception {
		startPrinter();
		QRep_12 a = open();
		a.findViewById(R.id.btn_btn4).performClick();
		String got = printed();
		assertTrue(got, got.contains("門市A1") && got.contains("總公司"));
	}

	@Test
	public void printAStoresMonthFromTheRowMenu() throws Exception {
		startPrinter();
		QRep_12 a = open();
		tap(a, R.id.list_item, 0);
		pick(1); // 列印月報表
		String got = printed();
		assertTrue(got, got.contains("<<銷貨月報表>>") && got.contains("門市: A1/門市A1") && got.contains("日期:"));
	}

	@Test
	public void a4OfAStoresDays() {
		QRep_12 a = open();
		tap(a, R.id.list_item, 1);
		// Row 1 is AA. Entry 2 opens its days on the A4 screen, where today comes from S1 and S2.
		pick(2);
		String shown = text(next(a).getWindow().getDecorView());
		assertTrue(shown, shown.contains("AA/總公司") && shown.contains(day(0)));
	}

	@Test
	public void cloudModeStoresDaysAndBills() throws Exception {
		// Uploads the seeded bills and cards to a local cloud and makes this device AA.
		cloudShop();
		QRep_12 a = open();
		// Cloud answers come through handlers, so each list is awaited before it is read.
		waitFor(() -> text(a, R.id.list_item).length() > 0);
		assertTrue(text(a, R.id.list_item).contains("AA/總公司"));
		tap(a, R.id.list_item, 0);
		pick(0);
		waitFor(() -> text(a, R.id.list_item1).length() > 0);
		assertTrue(text(a, R.id.list_item1).contains(day(-2)));
		tap(a, R.id.list_item1, 0);
		pick(0);
		waitFor(() -> text(a, R.id.list_item2).length() > 0);
		assertTrue(text(a, R.id.list_item2).contains("S3"));
	}
}
