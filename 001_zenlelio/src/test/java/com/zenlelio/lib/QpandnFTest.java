/*
 * Holds a Shop for its bill helper instead of extending it. The test then enters two stock counts
 * through QpandnF's new-count dialog, one per loop pass, and compares the list lines in the order
 * they were entered.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;

/**
 * QpandnF, 盤盈盤虧, as StockManage opens it: G1-01-M came in 10 (kind 10), sold 3 (30) and shipped
 * 2 to store A1 (20), so dept AA holds 5; counts of 7 and 4 show a gain of 2 and a loss of 1.
 */
@RunWith(RobolectricTestRunner.class)
public class QpandnFTest {

	Shop f = new Shop();

	@Test
	public void countsShowGainsAndLosses() {
		// This helper writes 2 pieces in UNIT + kind digit + 0. T1 keeps UNIT20 = 2, while the
		// updates below set P1 to 10 and S1 to 3, giving 10 − 3 − 2 = 5.
		f.bill("P1", "10", "AA", "F001", "廠商", "Y", "N", Shop.day(-3), 1000);
		f.bill("S1", "30", "AA", "C1", "王小明", "Y", "N", Shop.day(-2), 300);
		f.bill("T1", "20", "AA", "A1", "門市A1", "Y", "N", Shop.day(-1), 200);
		android.database.sqlite.SQLiteDatabase db = Utilis.getDB(f.ctx);
		db.execSQL("update qitems set UNIT10=10 where FORMNO='P1'");
		db.execSQL("update qitems set UNIT30=3 where FORMNO='S1'");
		db.close();
		QpandnF q = Robolectric.buildActivity(QpandnF.class).setup().get();
		for (String n : new String[] { "7", "4" }) {
			q.findViewById(R.id.btn_new).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's form holds the goods code as child 0 and the count as child 1.
			LinearLayout form = (LinearLayout) Shadows.shadowOf(d).getView();
			((EditText) form.getChildAt(0)).setText("G1-01-M");
			((EditText) form.getChildAt(1)).setText(n);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The positive button's click is posted, so the looper must run before the next dialog
			// opens.
			Shop.idle();
		}
		ListView list = (ListView) q.findViewById(R.id.listview);
		List<String> got = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) got.add((String) list.getItemAtPosition(i));
		assertEquals(Arrays.asList("G1-01-M 帳面:5 實盤:7 盤盈:+2", "G1-01-M 帳面:5 實盤:4 盤虧:-1"), got);
	}
}
