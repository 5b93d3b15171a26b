/*
 * Walks one goods record through ManageItem and then finds it from APos. A new goods is added and
 * edited through the dialog form that fill() drives. Row menu item 1 opens AIncome for sizes and
 * colours. Item 2 starts an activity whose result, supplied here with quality_id 2 and wash_id 3,
 * sets quality and wash. The list row and qdetail columns are checked, then DATA_SEND field 7 is
 * set to 1 before APos is built and keyed.
 */
package com.zenlelio.main;

import static com.zenlelio.lib.Shop.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;

/**
 * ManageItem, the goods catalogue (qdetail), as StockManage opens it: add a goods, edit it, set its
 * colours and sizes (AIncome), its quality and wash (AElements); APos (catalogue first, DATA_SEND
 * field 7) then finds it by goods-colour-size.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageItemTest {

	/**
	 * Used as a helper object rather than a base class, for ctx and the one() query.
	 */
	Shop f = new Shop();

	@Test
	public void addsAndEditsAGoodsThatAPosThenFinds() {
		ManageItem m = Robolectric.buildActivity(ManageItem.class).setup().get();
		tap(m, R.id.btn_new);
		// As the later qdetail check shows, form fields 3 to 5 end up in P1, P3 and P5.
		fill("N1", "外套", "300", "500", "900", "1");
		ListView list = (ListView) m.findViewById(R.id.listview);
		list.performItemClick(null, 0, 0);
		// Row menu item 0 reopens the form on the same goods; null entries passed to fill keep
		// what the form already shows.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		fill(null, "羊毛外套", null, null, "990", null);
		list.performItemClick(null, 0, 0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity s = Shadows.shadowOf(m);
		// The AIncome request is taken from the shadow and the activity is built by hand from its
		// intent; its result is fed back later with receiveResult.
		ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
		AIncome in = Robolectric.buildActivity(AIncome.class, r.intent).setup().get();
		((ListView) in.findViewById(R.id.list_size)).performItemClick(null, 1, 1); // S,M,L
		android.widget.GridView colors = (android.widget.GridView) in.findViewById(R.id.gridview);
		// populateItems makes the GridView create its child views, so the checkbox of child 1
		// exists to be checked.
		Shadows.shadowOf(colors).populateItems();
		((android.widget.CheckBox) colors.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
		in.findViewById(R.id.btn_count).performClick();
		in.findViewById(R.id.btn_save).performClick();
		// Passes AIncome's own result code and intent back to ManageItem as if AIncome had
		// returned.
		s.receiveResult(r.intent, Shadows.shadowOf(in).getResultCode(), Shadows.shadowOf(in).getResultIntent());
		list.performItemClick(null, 0, 0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		r = s.getNextStartedActivityForResult();
		s.receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("quality_id", 2).putExtra("wash_id", 3));
		// The expected row is the number, name, $ with the edited price, the one checked colour
		// and the size list picked at index 1.
		assertEquals("N1 羊毛外套 $990.0 黑色 S,M,L", list.getItemAtPosition(0));
		assertEquals("N1 羊毛外套 300.0 500.0 990.0 2 3",
				f.one("select GOODSNO||' '||GOODSNAME||' '||P1||' '||P3||' '||P5||' '||QUALITY_ID||' '||WASH_ID from qdetail"));
		com.zenlelio.lib.Utilis.putIni(f.ctx, "SYS", "DATA_SEND", "1", 7);
		APos a = Robolectric.buildActivity(APos.class, new Intent(f.ctx, APos.class).putExtra("pos_mode", 0)
				.putExtra("pos_qkind", 30).putExtra("pos_dept", "SOS")).setup().get();
		// The code is typed in lower case and the qitems row must hold it as N1-01-M, with the
		// edited name and the 990 price from the catalogue.
		APosTest.key(a, "n1-01-m");
		assertEquals("N1-01-M 羊毛外套 990.0", f.one("select GOODSNOS||' '||GOODSNAME||' '||UNITPRICE from qitems"));
	}

	/** Types the given values (null: leave) into the open goods form and presses 確定. */
	static void fill(String... values) {
		// Child i of the dialog's LinearLayout view takes values[i], so the order of the arguments
		// must follow the order of the form's fields.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout form = (LinearLayout) Shadows.shadowOf(d).getView();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) ((EditText) form.getChildAt(i)).setText(values[i]);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive-button click is followed by Shop.idle, so any work the click queued is run
		// before the caller checks the result.
		Shop.idle();
	}
}
