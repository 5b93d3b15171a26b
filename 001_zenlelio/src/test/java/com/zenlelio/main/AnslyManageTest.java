/*
 * Robolectric tests of the AnslyManage report menu. Each test builds the activity, clicks list
 * rows, and checks which activity each click starts, together with its search_mode and
 * search_group extras. The second test writes DEPT field 5 as "1" through Utilis.putIni before
 * building the activity, and then expects a five-row menu whose rows lead to other targets.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AnslyManageTest {

	/**
	 * Clicks row pos of R.id.listview and reduces the next started intent to
	 * "SimpleClassName/search_mode/search_group", using 0 for a missing extra. For example, a
	 * QRep_01 intent with extras 102 and 1 gives "QRep_01/102/1". getNextStartedActivity takes the
	 * intent off the queue, so each call must follow its own click.
	 */
	private static String open(AnslyManage act, int pos) {
		((ListView) act.findViewById(R.id.listview)).performItemClick(null, pos, pos);
		Intent next = Shadows.shadowOf(act).getNextStartedActivity();
		String name = next.getComponent().getClassName();
		return name.substring(name.lastIndexOf('.') + 1) + "/" + next.getIntExtra("search_mode", 0) + "/"
				+ next.getIntExtra("search_group", 0);
	}

	@Test
	public void fullMenuOpensEachReport() {
		AnslyManage act = Robolectric.buildActivity(AnslyManage.class).setup().get();
		assertEquals("QRep_01/102/1", open(act, 0));
		assertEquals("QRep_01/102/4", open(act, 3));
		assertEquals("QRep_03/101/3", open(act, 4));
		assertEquals("QRep_01/102/5", open(act, 5));
		assertEquals("QRep_12/0/0", open(act, 6));
		assertEquals("GalleryViewO/0/0", open(act, 7));
		assertEquals("QRep_07/0/3", open(act, 8));
		assertEquals("QRep_06/0/1", open(act, 9));
		assertEquals("QRep_14/0/0", open(act, 10));
	}

	@Test
	public void restrictedUserGetsTheShortMenu() {
		// This is written before buildActivity, so the short menu is already in force when setup()
		// runs; the context is passed as null.
		Utilis.putIni(null, "SYS", "DEPT", "1", 5);
		AnslyManage act = Robolectric.buildActivity(AnslyManage.class).setup().get();
		assertEquals(5, ((ListView) act.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("QRep_01/102/5", open(act, 0));
		assertEquals("GalleryViewO/0/0", open(act, 1));
		assertEquals("QRep_06/0/2", open(act, 3));
	}
}
