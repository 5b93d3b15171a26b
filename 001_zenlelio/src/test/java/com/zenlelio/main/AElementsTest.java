/*
 * Checks AElements with the helpers Shop supplies: open, tap, started, reply and rows. The screen
 * starts on quality set 1 and wash set 1. Tapping the first row of each list starts a picker,
 * whose row 1 is fed back with reply, and the save button must finish with RESULT_OK carrying both
 * new ids.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** AElements: pick a quality set and a wash set in CodeList and return both ids. */
@RunWith(RobolectricTestRunner.class)
public class AElementsTest extends Shop {

	@Test
	public void picksQualityAndWashSetsAndReturnsTheirIds() {
		Intent in = new Intent(ctx, AElements.class);
		in.putExtra("wash_id", 1);
		in.putExtra("quality_id", 1);
		// With both ids at 1, the quality list shows one row and the wash list shows four.
		AElements ae = open(in);
		assertEquals(Arrays.asList("棉 100%"), rows(ae, R.id.listview1));
		assertEquals(4, rows(ae, R.id.listview2).size());

		tap(ae, R.id.listview1, 0);
		Intent q = started(ae);
		// The quality picker is started with code_mode 5.
		assertEquals(5, q.getIntExtra("code_mode", 0));
		Activity qualities = open(q);
		tap(qualities, LIST, 1);
		// reply hands the picker's result to ae as the answer to intent q, and the quality list
		// then shows the two-row set.
		reply(ae, q, qualities);
		assertEquals(Arrays.asList("棉 60%", "聚酯纖維 40%"), rows(ae, R.id.listview1));

		tap(ae, R.id.listview2, 0);
		Intent w = started(ae);
		Activity washes = open(w);
		tap(washes, LIST, 1);
		reply(ae, w, washes);
		assertEquals("手洗", rows(ae, R.id.listview2).get(0));

		click(ae, R.id.btn_setting);
		assertEquals(Activity.RESULT_OK, shadow(ae).getResultCode());
		// Row 1 in each picker gives id 2 for both the wash and the quality set.
		assertEquals(2, shadow(ae).getResultIntent().getIntExtra("wash_id", 0));
		assertEquals(2, shadow(ae).getResultIntent().getIntExtra("quality_id", 0));
	}
}
