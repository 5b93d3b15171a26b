/*
 * Drives three goods screens under Robolectric and checks what each lists and what it writes back
 * to qitems and qhead. Each test seeds rows through f, builds the activity with the extras its
 * caller would pass, clicks a list row, and reads the tables back with f.one and f.num.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.pwbuyer.main.R;
import com.zenlelio.main.QPosff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** GalleryViewP adds goods to a bill, GalleryViewO moves held goods to a sale, GalleryViewVP shows a purchase bill's goods. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own Shop.
	 */
	Shop f = new Shop();

	@Test
	public void galleryViewPAddsPickedGoodsToTheBill() {
		f.bill("B1", 0);
		f.exec("insert into qdetail (GOODSNO,GOODSNAME,COLORNO,COLOR,SIZE,UNIT,P1,P5,CREATEDATETIME)"
				+ " values ('G1','襯衫','01，02','黑色，紅色','S,M',1,200,500,'250301')");
		// as QPosff's child menu builds it: goods,nQhis,discount,formno,kind,0,DEPT 9,dept,0
		Bundle b = new Bundle();
		b.putString("GalleryChild", "G1,0,80.0,B1,30,0,0,AA,0");
		Activity a = Robolectric.buildActivity(GalleryViewP.class, new Intent().putExtras(b)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// COLORNO '01，02' (split on a full-width comma) and SIZE 'S,M' give 2 × 2 = 4 rows.
		assertEquals(4, list.getAdapter().getCount());
		// Position 3, the last of the four, is the row the asserts expect to be G1-02-M, colour
		// 紅色, size M.
		list.performItemClick(null, 3, 3);
		assertEquals(1, f.num("select UNIT30 from qitems where FORMNO='B1' and GOODSNOS='G1-02-M'"), 0.001);
		assertEquals("紅色", f.one("select UNIT1 from qitems where FORMNO='B1'"));
		// ASUM 400 is P5 500 at the 80.0 discount carried in GalleryChild: 500 × 0.8 = 400.
		assertEquals(400, f.num("select ASUM from qhead where FORMNO='B1'"), 0.001);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		assertEquals(1, Shadows.shadowOf(a).getResultIntent().getIntExtra("GVPO_modify", 0));
	}

	@Test
	public void galleryViewOMovesHeldGoodsToTheSale() {
		f.bill("AA06C1", 300, "G1-01-S", "G1-01-M");
		f.bill("B2", 0);
		// Marks both AA06C1 lines as held goods (ISCONFIRM 'R', ISCHECK 'Y', UNIT 1); these are
		// the two rows the list shows.
		f.exec("update qitems set ISCONFIRM='R',ISCHECK='Y',UNIT=1 where FORMNO='AA06C1'");
		// as APos's 留貨轉銷貨 button starts it
		Intent in = new Intent().putExtra("GalleryUser", "C1").putExtra("GalleryGoods", "").putExtra("GalleryDept", "AA")
				.putExtra("GalleryASK", " and USER='C1' ").putExtra("FormNo", "B2").putExtra("GalleryQKIND", "30")
				.putExtra("GalleryMode", 2);
		Activity a = Robolectric.buildActivity(GalleryViewO.class, in).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is G1-01-S; moving it sets FORMNO to B2, ISCHECK to 'N' and UNIT to 0, and removes
		// it from the list.
		list.performItemClick(null, 1, 1);
		assertEquals("B2", f.one("select FORMNO from qitems where GOODSNOS='G1-01-S'"));
		assertEquals("N", f.one("select ISCHECK from qitems where GOODSNOS='G1-01-S'"));
		assertEquals(0, f.num("select UNIT from qitems where GOODSNOS='G1-01-S'"), 0.001);
		// B2 gains the moved line's 300, and AA06C1's ASUM still reads 300 after the move.
		assertEquals(300, f.num("select ASUM from qhead where FORMNO='B2'"), 0.001);
		assertEquals(300, f.num("select ASUM from qhead where FORMNO='AA06C1'"), 0.001);
		assertEquals(1, list.getAdapter().getCount());
		Intent r = Shadows.shadowOf(a).getResultIntent();
		assertEquals(2, r.getIntExtra("GalleryMode", 0));
		assertEquals(1, r.getIntExtra("GVPO_modify", 0));
		assertEquals("B2", r.getStringExtra("FormNo"));
	}

	@Test
	public void aPreorderMadeByAMoveIsListedByGalleryViewOAndCountedByGalleryViewVP() {
		f.bill("P1", "10", "AA", "F1", "廠商一", "Y", "N", Shop.day(0), 200);
		f.bill("A1S001", "31", "A1", "C1", "王小明", "N", "N", Shop.day(0), 200);
		QPosff q = f.qposff(31, "A1");
		// Two long presses on row 0, with menu picks 3 and 5 and a tap on btn_sort_cate between
		// them, make the move; Shop.next then gives the screen QPosff started.
		Shop.longPress(q, 0);
		Shop.pick(3);
		Shop.tap(q, R.id.btn_sort_cate);
		Shop.longPress(q, 0);
		Shop.pick(5);
		Activity o = Shop.next(q);
		Bundle b = new Bundle();
		b.putString("GalleryChild", "P1;0;0");
		Activity vp = Robolectric.buildActivity(GalleryViewVP.class, new Intent().putExtras(b)).setup().get();
		// Both lists are joined into one string, so a failure prints the two screens side by side.
		assertEquals("[[預購]C1/王小明 G1-01-M 襯衫 2件 A1S001] [G1-01-M 襯衫 進貨:2件 預購:2件 留貨:0件]",
				Shop.rows(o, Shop.LIST) + " " + Shop.rows(vp, Shop.LIST));
	}

	@Test
	public void galleryViewVPShowsAPurchaseBillsGoods() {
		f.bill("P1", 100, "G1-01-S");
		f.bill("B3", 100, "G1-01-S");
		// P1 becomes a purchase of 5 (QKIND 10, UNIT10 5) and B3 a checked bill of 2 (ISCHECK 'Y',
		// UNIT30 2); the row reports these as 進貨 and 預購.
		f.exec("update qitems set QKIND='10',UNIT10=5 where FORMNO='P1'");
		f.exec("update qitems set ISCHECK='Y',UNIT30=2 where FORMNO='B3'");
		Bundle b = new Bundle();
		// GalleryViewVP's key is split on semicolons, unlike GalleryViewP's comma list.
		b.putString("GalleryChild", "P1;0;0");
		Activity a = Robolectric.buildActivity(GalleryViewVP.class, new Intent().putExtras(b)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		String row = (String) list.getAdapter().getItem(0);
		assertTrue(row, row.startsWith("G1-01-S 襯衫 進貨:5件 預購:2件 留貨:0件"));
	}
}
