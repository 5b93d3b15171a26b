/*
 * Checks that every row of the MainMenu list starts an activity with a component, and that the
 * exit button then finishes the menu.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.pwbuyer.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void eachRowOpensItsScreen() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.listview);
		assertTrue(list.getAdapter().getCount() > 0);
		// Each click's intent is taken off the queue before the next click, so a row that starts
		// nothing yields null and fails with its row number.
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			list.performItemClick(null, pos, pos);
			Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
			assertTrue("row " + pos, next != null && next.getComponent() != null);
		}
		menu.findViewById(R.id.btn_exit).performClick();
		assertEquals(true, menu.isFinishing());
	}
}
