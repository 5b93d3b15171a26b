/*
 * Checks QRep_03's sales analysis on the seed data: the ten grouping buttons, drilling from a row
 * to the gallery, to the history and to prints, batch stepping, and clerk mode. Groups are read
 * and long-pressed through the ExpandableListView returned by list.
 */
package com.zenlelio.lib;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.pwbuyer.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** QRep_03, the sales analysis, started as AnslyManage's 銷售分析 starts it (today's sales at AA). */
@RunWith(RobolectricTestRunner.class)
public class QRep03Test extends Shop {

	@Before
	public void shop() {
		seed();
	}

	QRep_03 open() {
		return start(QRep_03.class, new Intent().putExtra("search_mode", 101).putExtra("search_group", 3));
	}

	static ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.list_item_expand);
	}

	@Test
	public void eachGroupingRanksThePeriodsSales() {
		QRep_03 a = open();
		int[] top = { R.id.btn_sort_top1, R.id.btn_sort_top2, R.id.btn_sort_top3, R.id.btn_sort_top4, R.id.btn_sort_top5,
				R.id.btn_sort_top6, R.id.btn_sort_top7, R.id.btn_sort_top8, R.id.btn_sort_top9, R.id.btn_sort_topa };
		// Every grouping ranks the same sales, so the total stays at 3 pieces while the first
		// group changes.
		String[] first = { "李大華", "E1", "總公司", "廠商一", "T1", "02", "台灣", "M", "春", "E1" };
		for (int i = 0; i < top.length; i++) {
			a.findViewById(top[i]).performClick();
			assertTrue(first[i], text(list(a)).contains(first[i]));
			assertEquals(first[i], "3件\n", text(a, R.id.text_t10));
		}
	}

	@Test
	public void aRowsStockInTheGallery() {
		QRep_03 a = open();
		list(a).expandGroup(0);
		// With group 0 expanded, the click at flat position 2 opens the gallery; its stock grid
		// lists colours and sizes with their counts.
		list(a).performItemClick(null, 2, 0);
		String shown = text(next(a).getWindow().getDecorView());
		assertTrue(shown, shown.contains("顏色\nL\nM\n白\n10\n7\n"));
	}

	@Test
	public void printAGroupWithItsGoods() throws Exception {
		startPrinter();
		QRep_03 a = open();
		// Child -1 long-presses the group row itself; menu item 1 prints the group with its goods,
		// and item 3 opens the A4 page.
		longPress(list(a), 0, -1);
		pick(1);
		String got = printed();
		assertTrue(got, got.contains("總公司") && got.contains("G2"));
	}

	@Test
	public void a4WithItsGoods() {
		QRep_03 a = open();
		longPress(list(a), 0, -1);
		pick(3);
		String shown = text(next(a).getWindow().getDecorView());
		assertTrue(shown, shown.contains("銷售明細分析") && shown.contains("總公司") && shown.contains("長褲"));
	}

	@Test
	public void nextBatchIsTheOneRightAfter() {
		// Each bill is given a batch (S3 B1, S1 B2, the rest B3) so the steps below can be
		// checked.
		exec("update qitems set BATCH=case FORMNO when 'S3' then 'B1' when 'S1' then 'B2' else 'B3' end");
		QRep_03 a = open();
		tap(a, R.id.btn_btn4);
		tap(a, R.id.btn_prev_date);
		tap(a, R.id.btn_prev_date);
		// After two steps back and one forward the screen is on batch B2, whose lines come to 2
		// pieces.
		tap(a, R.id.btn_next_date);
		assertEquals("  批號 : B2", textOf(a, R.id.text_duration));
		assertEquals("2件\n", text(a, R.id.text_t10));
	}

	@Test
	public void a4WithItsGoodsHidesTheCostFromAClerk() {
		// SYS/DEPT field 5 set to 1 shows the cost on the A4 page as XXX.
		Utilis.putIni(ctx, "SYS", "DEPT", "1", 5);
		QRep_03 a = open();
		longPress(list(a), 0, -1);
		pick(3);
		String shown = text(next(a).getWindow().getDecorView());
		assertTrue(shown, shown.contains("長褲") && shown.contains("成本:XXX"));
	}

	@Test
	public void aGroupWithoutRowsKeepsTheNextGroupsGoods() {
		// With S2's GOODSTYPE cleared, one group has no rows, and group 1 must still show T1 with
		// its 襯衫.
		exec("update qitems set GOODSTYPE=null where FORMNO='S2'");
		QRep_03 a = open();
		tap(a, R.id.btn_sort_top5);
		list(a).expandGroup(1);
		assertTrue(text(list(a)), text(list(a)).contains("T1") && text(list(a)).contains("襯衫"));
	}

	@Test
	public void historyOfARow() {
		QRep_03 a = open();
		longPress(list(a), 0, 0);
		pick(2);
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(QHis.class.getName(), next.getComponent().getClassName());
		// Menu item 2 on child 0 starts QHis for that row's goods, G2.
		assertEquals("G2", next.getStringExtra("QHis_Goods"));
	}

	@Test
	public void cloudModeRanksFromTheCloud() throws Exception {
		cloudShop();
		QRep_03 a = open();
		waitFor(() -> text(list(a)).length() > 0);
		assertTrue(text(list(a)), text(list(a)).contains("總公司"));
		assertEquals("3件\n", text(a, R.id.text_t10));
	}
}
