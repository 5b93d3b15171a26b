/*
 * Checks QRep_01's five rankings and MkqrSt against the seed data plus today's bills added in
 * shop. Each ranking is opened with search_group 1 to 5, and the test compares the start of the
 * list text.
 */
package com.zenlelio.lib;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.pwbuyer.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QRep_01, the five rankings AnslyManage opens (search_mode 102, search_group 1..5), and MkqrSt. */
@RunWith(RobolectricTestRunner.class)
public class QRep01Test extends Shop {

	@Before
	public void shop() {
		seed();
		SQLiteDatabase db = Utilis.getDB(ctx);
		// today: new goods G3 in and one sold, G1 received again, a pre-order of two G2
		bill(db, "IN2", "10", day(0), "AA", "F1", 0, 0, line("G3", "紅", "S", 3, 80), line("G1", "白", "M", 5, 60));
		// Line arguments are goods, colour, size, count and price; S4 sells one G3 at 80 and is
		// paid 80.
		bill(db, "S4", "30", day(0), "AA", "C1", 80, 80, line("G3", "紅", "S", 1, 80));
		bill(db, "P1", "30", day(0), "AA", "C2", 600, 0, line("G2", "黑", "M", 2, 300));
		// ISCHECK 'Y' with ISCONFIRM 'N' makes P1 a preorder of two G2 at 300 each, so 600 in
		// total.
		db.execSQL("update qitems set ISCHECK='Y',ISCONFIRM='N' where FORMNO='P1'");
		db.close();
	}

	QRep_01 open(int group) {
		return start(QRep_01.class, new Intent().putExtra("search_mode", 102).putExtra("search_group", group));
	}

	@Test
	public void theFiveRankings() {
		// Group 4 ranks G1 first at 5 × 60 = 300; groups 3 and 5 rank P1's G2 at 600, and group 5
		// also shows colour and size.
		String[] first = { "第1名 G3/長褲\n$80\n1件", "第1名 G1/襯衫", "第1名 G2/長褲\n$600\n2件", "第1名 G1/襯衫\n$300\n5件",
				"第1名 G2/長褲\n黑/M\n$600\n2件" };
		for (int g = 1; g <= 5; g++) {
			String shown = text(open(g), R.id.list_item);
			assertTrue(g + ": " + shown, shown.startsWith(first[g - 1]));
		}
		// Splitting on 第 gives one more piece than there are entries, so subtracting 1 counts
		// exactly one entry for group 1.
		assertEquals(1, text(open(1), R.id.list_item).split("第").length - 1);
	}

	@Test
	public void anEmptyPeriodSaysSo() {
		QRep_01 a = open(2);
		a.findViewById(R.id.btn_btn0).performClick();
		a.findViewById(R.id.btn_prev_date).performClick();
		// One period back holds no bills, so the list is empty and the total text says so.
		assertEquals("", text(a, R.id.list_item));
		assertEquals("本期沒有資料\n", text(a, R.id.text_tot));
	}

	@Test
	public void outputOpensTheA4Page() {
		QRep_01 a = open(2);
		a.findViewById(R.id.btn_btn4).performClick();
		Activity page = next(a);
		String shown = text(page.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("暢銷品排行\n") && shown.contains("1\nG1/襯衫\n"));
	}

	@Test
	public void mkqrStReadsADaysBillsWhenHandedNone() {
		// BUFSTR is empty, so MkqrSt reads the day's bills itself; the assertion finds the seeded
		// S2 for C2.
		Intent i = new Intent().putExtra("SERCH", day(0)).putExtra("QKIND", "30").putExtra("MODE", 2).putExtra("DEPTNO", "AA")
				.putExtra("BUFSTR", "").putExtra("BUFTITLE", "1;2;3").putExtra("STARTDAY", day(0)).putExtra("ENDDAY", day(0));
		String shown = text(start(MkqrSt.class, i).getWindow().getDecorView());
		assertTrue(shown, shown.contains("S2\nC2\n李大華\n1\n300\n") && shown.contains("G2\n長褲\n1\n300\n300\n"));
	}
}
