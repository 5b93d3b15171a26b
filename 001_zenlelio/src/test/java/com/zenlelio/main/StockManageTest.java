package com.zenlelio.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;
import com.zenlelio.lib.Utilis;

/**
 * Launcher → 進銷存管理 (StockManage): each row of the head-office menu (DEPT fields 1 and 6 equal)
 * and of the store menu opens its screen with the extras written; the QCustff rows first pick a
 * department (the test hands back QCustff's qcust_key).
 */
@RunWith(RobolectricTestRunner.class)
public class StockManageTest {

	Shop f = new Shop();

	@Test
	public void headOfficeRowsOpenTheirScreens() {
		assertEquals(Arrays.asList(
				"AParam",
				"ManageItem",
				"QPosff QPosff=10 search_dept=AA search_mode=100",
				"QPosff QPosff=20 search_dept=SOS search_mode=100",
				"QCustff pos_dept=SOS qcustf_key= qcustf_mode=0 qcustf_qkind=21 → A1: QPosff QPosff=31 search_dept=A1 search_mode=100",
				"QCustff pos_dept=AA qcustf_key=AA qcustf_mode=0 qcustf_qkind=20 → A1: QPosff QPosff=41 search_dept=A1 search_mode=100",
				"ACode",
				"QCustff pos_dept=SOS qcustf_key= qcustf_mode=0 qcustf_qkind=21 → A1: QPosff QPosff=21 search_dept=A1 search_mode=100",
				"QpandnF"), rows(stock()));
	}

	@Test
	public void storeRowsOpenTheirScreens() {
		Utilis.putIni(f.ctx, "SYS", "DEPT", "A1", 1);
		assertEquals(Arrays.asList(
				"QPosff QPosff=21 search_dept=SOS search_mode=100",
				"QPosff QPosff=20 search_dept=AA search_mode=100",
				"QPosff QPosff=41 search_dept=SOS search_mode=100",
				"QpandnF",
				"ManageItem",
				"AParam",
				"ACode",
				"QPosff QPosff=10 search_dept=AA search_mode=100",
				"QpandnF"), rows(stock()));
	}

	/** StockManage, opened by its launcher row. */
	StockManage stock() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.listview);
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if ("進銷存管理".equals(list.getItemAtPosition(i))) row = i;
		}
		list.performItemClick(null, row, row);
		Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(StockManage.class, next).setup().get();
	}

	/** What each row opens; a row started for a result gets qcust_key A1 back and adds what that opens. */
	static List<String> rows(StockManage sm) {
		ListView list = (ListView) sm.findViewById(R.id.listview);
		ShadowActivity s = Shadows.shadowOf(sm);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			list.performItemClick(null, i, i);
			ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
			String d = Shop.describe(r.intent);
			if (r.requestCode >= 0) {
				s.receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("qcust_key", "A1"));
				d += " → A1: " + Shop.describe(s.getNextStartedActivity());
			}
			out.add(d);
		}
		return out;
	}
}
