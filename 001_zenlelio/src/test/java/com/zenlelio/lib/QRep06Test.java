/*
 * Tests QRep_06 over Shop.seed() data, opened with search_group 1 as its caller opens it. Opening
 * rebuilds the zadord plans. The tests then check four groupings, zero every plan through
 * btn_stk_btn2 and dialog entry 0, and edit a plan by long-pressing group 0. That long press
 * starts GalleryViewV with a GalleryChild extra. Its result is handed back to QRep_06 so the list
 * refreshes with the new plan.
 */
package com.zenlelio.lib;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.pwbuyer.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** QRep_06, the replenishment worksheet, started as AnslyManage's 門市補貨配貨 starts it. */
@RunWith(RobolectricTestRunner.class)
public class QRep06Test extends Shop {

	@Before
	public void shop() {
		// Each test starts from the seeded shop: stores AA and A1, clerk E1, goods G1 and G2, and
		// bills IN1, TR1, S1, S2, S3.
		seed();
	}

	QRep_06 open() {
		return start(QRep_06.class, new Intent().putExtra("search_group", 1));
	}

	static ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.list_item_stk_expand);
	}

	@Test
	public void rebuildAndListByGoodsStoreTypeAndSupplier() {
		QRep_06 a = open();
		// S3 sells one G1 white M shirt at A1, which gives A1 a need of 1.
		assertEquals("1", one("select sum(UNIT33) from zadord where FDEPTNO='NEED' and DEPTNO='A1'"));
		int[] top = { R.id.btn_stk_top1, R.id.btn_stk_top2, R.id.btn_stk_top3, R.id.btn_stk_top4 };
		String[] key = { "G1/襯衫", "A1/門市A1", "T1/", "F1/" };
		for (int i = 0; i < top.length; i++) {
			a.findViewById(top[i]).performClick();
			// text() walks adapter views, and an expandable list only yields children of expanded
			// groups. Group 0 must therefore be expanded to see the "本銷:1件" child.
			list(a).expandGroup(0);
			assertTrue(key[i], text(list(a)).contains(key[i]));
			assertTrue(text(list(a)).contains("G1-白-M/襯衫(白)\n本銷:1件"));
		}
	}

	@Test
	public void zeroEveryPlan() {
		QRep_06 a = open();
		exec("update zadord set UNITEDIT=2");
		a.findViewById(R.id.btn_stk_btn2).performClick();
		pick(0);
		assertEquals("0", one("select sum(UNITEDIT) from zadord"));
	}

	@Test
	public void editAPlanInGalleryViewV() {
		QRep_06 a = open();
		// c = -1 long-presses the group row itself, which starts GalleryViewV instead of showing a
		// menu.
		longPress(list(a), 0, -1);
		Intent asked = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals("G1;1;1", asked.getExtras().getString("GalleryChild"));
		GalleryViewV v = start(GalleryViewV.class, asked);
		// The first row of layout_page holds the plan field as its second child.
		EditText plan = (EditText) ((LinearLayout) ((LinearLayout) v.findViewById(R.id.layout_page)).getChildAt(0)).getChildAt(1);
		plan.setText("3");
		v.findViewById(R.id.btn_ok).performClick();
		assertEquals(1, Shadows.shadowOf(v).getResultIntent().getIntExtra("GVP_modify", 0));
		assertEquals("3", one("select sum(UNITEDIT) from zadord where DEPTNO='A1'"));
		// Passes GalleryViewV's result back as if it had finished, so QRep_06 reloads and shows
		// "擬配:3件".
		Shadows.shadowOf(a).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(v).getResultIntent());
		list(a).expandGroup(0);
		assertTrue(text(list(a)).contains("擬配:3件"));
	}
}
