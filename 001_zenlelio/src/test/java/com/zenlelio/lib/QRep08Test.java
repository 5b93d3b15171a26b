/*
 * Tests QRep_08, the change and delete log. It needs the cloud: with a local cloud holding two
 * uploaded bills, the list fills asynchronously with one changed and one deleted bill. With
 * SYS/IMPORT field 3 set to "0", the screen finishes as soon as it starts.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pwbuyer.main.R;

/** QRep_08, the change and delete log (started directly, as TransManage will start it). */
@RunWith(RobolectricTestRunner.class)
public class QRep08Test extends Shop {

	@Test
	public void onlineListsChangedAndDeletedBills() throws Exception {
		startCloud();
		// F1 (TR Y1) has one M line; F2 (TR Y2) has no lines. They are expected as the changed and
		// the deleted bill.
		bill("F1", "Y1", "M");
		bill("F2", "Y2");
		// The upload must happen before the screen starts, since the screen reads the cloud.
		DBCloud.aa1_aa0_update_HI(ctx);

		QRep_08 act = Robolectric.buildActivity(QRep_08.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.list_item);
		// The rows arrive through handlers, so the looper is run until both are there.
		waitFor(() -> list.getAdapter().getCount() == 2);

		assertFalse(act.isFinishing());
		assertEquals(2, list.getAdapter().getCount());
		QRep_08.RepData changed = (QRep_08.RepData) list.getAdapter().getItem(0);
		QRep_08.RepData deleted = (QRep_08.RepData) list.getAdapter().getItem(1);
		assertEquals("F1", changed.iFormdate);
		assertEquals("D1A改了:銷貨", changed.iDMiddle);
		assertEquals("F2", deleted.iFormdate);
		assertEquals("D1A刪了:銷貨", deleted.iDMiddle);
		// One size gives BSUM and CASH of 100 each.
		assertEquals("應100/現100", changed.iTopRight);
		assertTrue(changed.iDRight.endsWith(")王小明"));
	}

	@Test
	public void offlineCloses() {
		Utilis.putIni(ctx, "SYS", "IMPORT", "0", 3);
		QRep_08 act = Robolectric.buildActivity(QRep_08.class).setup().get();
		assertTrue(act.isFinishing());
	}
}
