package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pwbuyer.main.R;

/**
 * QHis, the history of one goods, started as APos's line menu "追蹤" starts it (QHis_kind,
 * QHis_mode 1, QHis_User, QHis_Goods): this week's sales of G1, grouped by customer.
 */
@RunWith(RobolectricTestRunner.class)
public class QHisTest extends Shop {

	static final List<String> EXPECTED = Arrays.asList(
			"王小明", "銷貨:2件", "合計:200", "均價:100",
			"G1-01-M(白)", "銷貨:1件", "單價:100", "小計:100",
			"G1-01-L(白)", "銷貨:1件", "單價:100", "小計:100");

	Intent intent() {
		return new Intent(ctx, QHis.class).putExtra("QHis_kind", 30).putExtra("QHis_mode", 1)
				.putExtra("QHis_User", "").putExtra("QHis_Goods", "G1");
	}

	@Test
	public void localModeListsTheWeeksSalesByCustomer() {
		Utilis.putIni(ctx, "SYS", "IMPORT", "0", 3);
		bill("F1", "30", "M", "L");
		QHis act = Robolectric.buildActivity(QHis.class, intent()).setup().get();
		assertEquals(EXPECTED, shown(act));
	}

	@Test
	public void cloudModeListsTheSameFromQrephisn() throws Exception {
		startCloud();
		Utilis.putIni(ctx, "SYS", "DEPT_SEND", "1", 4);
		bill("F1", "Y1", "M", "L");
		DBCloud.aa1_aa0_update_HI(ctx);
		// only the cloud has the lines now
		android.database.sqlite.SQLiteDatabase db = Utilis.getDB(ctx);
		db.execSQL("delete from qitems");
		db.close();
		final QHis act = Robolectric.buildActivity(QHis.class, intent()).setup().get();
		waitFor(() -> shown(act).size() > 0);
		assertEquals(EXPECTED, shown(act));
	}

	/**
	 * The texts of each group (name, count, total, average) and its lines (goods, count, price,
	 * subtotal); whole numbers are compared without their ".0" (SQLite and Java print them either way).
	 */
	static List<String> shown(QHis act) {
		ExpandableListView list = (ExpandableListView) act.findViewById(R.id.list_item_expandh);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		FrameLayout parent = new FrameLayout(act);
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			View v = a.getGroupView(g, true, null, parent);
			for (int id : new int[] { R.id.text1, R.id.text2, R.id.textOriMoney, R.id.textMoney }) {
				out.add(((TextView) v.findViewById(id)).getText().toString().replaceAll("(\\d)\\.0(?!\\d)", "$1"));
			}
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View cv = a.getChildView(g, c, false, null, parent);
				for (int id : new int[] { R.id.text_pgoodsno, R.id.text_pimpo, R.id.text_pmoney, R.id.text_pcompany }) {
					out.add(((TextView) cv.findViewById(id)).getText().toString().replaceAll("(\\d)\\.0(?!\\d)", "$1"));
				}
			}
		}
		return out;
	}
}
