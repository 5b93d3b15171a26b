/*
 * Tests QRep_14, the clerks' performance and commission, over the seeded shop; every seeded bill
 * has EMPID E1. The screen opens on per-clerk totals. Its row menu drills by day or by customer
 * and then into a day's or a customer's bills. The btn_btn4 menu prints or writes a CSV and shares
 * it through a chooser. Cloud mode must still list E1.
 */
package com.zenlelio.lib;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;

import com.pwbuyer.main.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** QRep_14, the clerks' performance and commission, started as AnslyManage's 櫃員業務業績統計 starts it. */
@RunWith(RobolectricTestRunner.class)
public class QRep14Test extends Shop {

	@Before
	public void shop() {
		seed();
	}

	QRep_14 open() {
		return start(QRep_14.class, new Intent());
	}

	@Test
	public void perClerk() {
		QRep_14 a = open();
		String shown = text(a, R.id.list_item);
		// 應收 is the three sales summed: 200 + 300 + 100 = 600.
		assertTrue(shown, shown.startsWith("E1/店員甲\n達成業績:560\n應收:600") && shown.contains("業績獎金:56"));
	}

	@Test
	public void perDayAndADaysBills() {
		QRep_14 a = open();
		tap(a, R.id.list_item, 0);
		pick(0);
		String days = text(a, R.id.list_item1);
		// The two days' bonuses, 9 for day(-2) and 47 for today, add up to the clerk's 56.
		assertTrue(days, days.contains(day(-2) + "\n業績獎金:9") && days.contains(day(0) + "\n業績獎金:47"));
		tap(a, R.id.list_item1, 0);
		pick(0);
		assertTrue(text(a, R.id.list_item2).startsWith("C1/王小明\n應收:100\nS3"));
	}

	@Test
	public void perCustomerAndACustomersBills() {
		QRep_14 a = open();
		tap(a, R.id.list_item, 0);
		// Entry 1 groups by customer: C1 is owed 300, from S1's 200 plus S3's 100.
		pick(1);
		String custs = text(a, R.id.list_item1);
		assertTrue(custs, custs.startsWith("應收金額:300\nC1") && custs.contains("C2\n業績獎金:29"));
		tap(a, R.id.list_item1, 0);
		pick(0);
		String bills = text(a, R.id.list_item2);
		// C1's bills are S1 and S3; S2 belongs to C2.
		assertTrue(bills, bills.contains("S1") && bills.contains("S3") && !bills.contains("S2"));
	}

	@Test
	public void printThePerformance() throws Exception {
		startPrinter();
		QRep_14 a = open();
		a.findViewById(R.id.btn_btn4).performClick();
		pick(0);
		String got = printed();
		assertTrue(got, got.contains("店員甲") && got.contains("560"));
	}

	@Test
	public void csvWrittenAndShared() throws Exception {
		QRep_14 a = open();
		a.findViewById(R.id.btn_btn4).performClick();
		// Entry 1 writes SalesReport.txt under external storage plus SYS/YEAR field 7. It then
		// starts a chooser wrapping an ACTION_SEND whose stream is that file.
		pick(1);
		File csv = new File(Environment.getExternalStorageDirectory() + Utilis.getIni(ctx, "SYS", "YEAR", 7), "SalesReport.txt");
		String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
		assertTrue(text, text.contains("E1/店員甲;") && text.contains("達成業績:560"));
		Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("SalesReport.txt"));
	}

	@Test
	public void cloudModePerClerk() throws Exception {
		cloudShop();
		QRep_14 a = open();
		waitFor(() -> text(a, R.id.list_item).length() > 0);
		assertTrue(text(a, R.id.list_item), text(a, R.id.list_item).contains("E1"));
	}
}
