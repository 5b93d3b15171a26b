/*
 * Tests QRep_07, the stock analysis, over the seeded shop, opened with search_group 3. Opening
 * rebuilds zansly_stk. The tests then check the seven top-button groupings, and drill from a
 * supplier into its goods in the second list, where exit goes back without finishing. They also
 * check that rows still list without the A1 or supplier cards, and that the sold-out placeholder
 * stays put. Printing all rows and the A4 detail screen are reached through the long-press menu of
 * group 0.
 */
package com.zenlelio.lib;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.pwbuyer.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QRep_07, the stock analysis, started as AnslyManage's 總庫存分析 starts it (grouped by store). */
@RunWith(RobolectricTestRunner.class)
public class QRep07Test extends Shop {

	@Before
	public void shop() {
		seed();
	}

	QRep_07 open() {
		return start(QRep_07.class, new Intent().putExtra("search_group", 3));
	}

	static ExpandableListView list(Activity a, int id) {
		return (ExpandableListView) a.findViewById(id);
	}

	@Test
	public void rebuildAndEachGrouping() {
		QRep_07 a = open();
		// Seed brings in 25 pieces (10 + 10 + 5) and sells 4 (S1 2, S2 1, S3 1), so 21 remain.
		assertEquals("21", one("select sum(UNIT10+UNIT21-UNIT20-UNIT34) from zansly_stk"));
		int[] top = { R.id.btn_stk_top1, R.id.btn_stk_top2, R.id.btn_stk_top3, R.id.btn_stk_top4, R.id.btn_stk_top5,
				R.id.btn_stk_top6, R.id.btn_stk_top7 };
		// Each key is text the grouping must show. For example, G1 came in as 20 pieces with ACOST
		// 50 each, giving "(1,000)進:20". Selling 3 of them leaves "(850)存:17" (17 × 50).
		String[] key = { "襯衫\n(1,000)進:20\n(850)存:17", "0\n(1,250)進:25", "A1/門市A1", "F1/廠商一", "T1", "0\n(1,250)進:25", "台灣" };
		for (int i = 0; i < top.length; i++) {
			a.findViewById(top[i]).performClick();
			String shown = text(list(a, R.id.list_item_stk_expand));
			// Either the list opens with the key or has it further down.
			assertTrue(shown, shown.startsWith(key[i]) || shown.contains(key[i]));
		}
	}

	@Test
	public void drillDownToASuppliersGoods() {
		QRep_07 a = open();
		a.findViewById(R.id.btn_stk_top4).performClick();
		list(a, R.id.list_item_stk_expand).expandGroup(0);
		// With group 0 expanded, flat position 1 is its first child. Clicking it fills
		// list_item_stk_expand1 with that supplier's goods.
		list(a, R.id.list_item_stk_expand).performItemClick(null, 1, 0);
		String shown = text(list(a, R.id.list_item_stk_expand1));
		assertTrue(shown, shown.contains("G1") && shown.contains("襯衫"));
		a.findViewById(R.id.btn_stk_exit).performClick();
		assertFalse(a.isFinishing());
	}

	@Test
	public void aShopWithNoOtherStoreNorSupplierCardStillLists() {
		// Removes store A1's card and every supplier card. AA keeps its name, and F1 must still be
		// listed, shown as "F1/K001".
		exec("delete from qcust where CUSTNO='A1'");
		exec("delete from qfact");
		QRep_07 a = open();
		String shown = text(list(a, R.id.list_item_stk_expand));
		assertTrue(shown, shown.contains("AA/總公司"));
		a.findViewById(R.id.btn_stk_top4).performClick();
		shown = text(list(a, R.id.list_item_stk_expand));
		assertTrue(shown, shown.contains("F1/K001"));
	}

	@Test
	public void tappingTheSoldOutPlaceholderStaysPut() {
		// G2 moves to 日本 so the country grouping has a second group. Selling 5 of S2's line
		// matches the 5 pieces of G2 brought in, leaving none.
		exec("update qitems set COUNTRY='日本' where GOODSNO='G2'");
		exec("update qitems set UNIT30=5 where FORMNO='S2'");
		QRep_07 a = open();
		a.findViewById(R.id.btn_stk_top7).performClick();
		ExpandableListView l = list(a, R.id.list_item_stk_expand);
		l.expandGroup(1);
		// The packed child position is turned into a flat row so the click hits the group's first
		// child. That child is the "已無存貨" row, and the list must stay visible.
		l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		assertTrue(text(l), text(l).contains("已無存貨"));
		assertEquals(View.VISIBLE, l.getVisibility());
	}

	@Test
	public void printAll() throws Exception {
		startPrinter();
		QRep_07 a = open();
		longPress(list(a, R.id.list_item_stk_expand), 0, -1);
		// Entry 0 prints every row; printed() waits until the closing "E\r\n" arrives.
		pick(0);
		String got = printed();
		assertTrue(got, got.contains("總公司") && got.contains("門市A1"));
	}

	@Test
	public void a4WithDetails() {
		QRep_07 a = open();
		longPress(list(a, R.id.list_item_stk_expand), 0, -1);
		// Entry 3 starts the A4 screen, opened here with next(a). The sales total is 200 + 300 +
		// 100 = 600 for 4 pieces, and their cost is 4 × 50 = 200, leaving a margin of 400.
		pick(3);
		String shown = text(next(a).getWindow().getDecorView());
		assertTrue(shown, shown.contains("總銷: 4件\n$ 600\n成本:$ 200\n毛利 400") && shown.contains("G1/") && shown.contains("襯衫"));
	}
}
