/*
 * Drives QMacc, the cash-book list, and AMacc, its add/edit form, over qmacc rows. Each settlement
 * row (QNOM '0000') carries totals that the entries (other QNOM values) adjust. A test starts
 * QMacc, clicks a button or long-presses a row, and, when QMacc starts AMacc, runs that form
 * through amacc so the result comes back to QMacc before the test reads qmacc.
 */
package com.zenlelio.lib;

import static com.zenlelio.lib.Shop.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.pwbuyer.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** QMacc started as QPosff's 收支 button starts it (search_mode, search_group), with AMacc for adding and editing. */
@RunWith(RobolectricTestRunner.class)
public class QMaccTest {
	/**
	 * JUnit builds a new instance per test, so f and today are fresh for each test.
	 */
	Shop f = new Shop();
	/**
	 * today is the current date with '/' replaced by '-', to match FORMDATE.
	 */
	String today = DateUtil.getCurrentDate().replace("/", "-");

	QMacc start() {
		return Robolectric.buildActivity(QMacc.class, new Intent().putExtra("search_mode", 101).putExtra("search_group", 1))
				.setup().get();
	}

	/**
	 * Inserts one settlement (MINTO -200, MOUT 3000, MBETWEEN 5000, MBALANCE -10) and one 2001
	 * expense with MOUT 200 on the given date. The totals in groupingsAndPeriodsShowTheirTotals
	 * come from these values.
	 */
	void settlement(String date) {
		f.exec("insert into qmacc (FORMDATE,FORMNO,DEPTNO,DEPTNAME,QNOM,QATYPE,MINTO,MOUT,MBETWEEN,MBALANCE,MAFTER,CTIME,TR)"
				+ " values ('" + date + "','X1','AA','總公司','0000','結算',-200,3000,5000,-10,1000,'250301080000','0')");
		f.exec("insert into qmacc (FORMDATE,FORMNO,DEPTNO,DEPTNAME,QNOM,QATYPE,MINTO,MOUT,CTIME,TR)"
				+ " values ('" + date + "','X1','AA','總公司','2001','零用金支出',0,200,'250301090000','0')");
	}

	/**
	 * Calls the long-click listener directly, with a null view and position 0. The packed
	 * group/child position goes in as the id argument, and that id is what picks the row.
	 */
	void longPress(QMacc a, long packed) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list_item_expanda);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, packed);
	}

	/** Runs AMacc with the intent QMacc started, lets it fill the form, saves, and hands the result back. */
	Intent amacc(QMacc q, java.util.function.Consumer<AMacc> fill) {
		// getNextStartedActivity removes the intent from the queue, so each started form is run
		// only once.
		Intent next = Shadows.shadowOf(q).getNextStartedActivity();
		AMacc m = Robolectric.buildActivity(AMacc.class, next).setup().get();
		fill.accept(m);
		m.findViewById(R.id.btn_amacc_save).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(m).getResultCode());
		// Hands the form's result back as if AMacc had returned, so QMacc handles it before the
		// next assertion.
		Shadows.shadowOf(q).receiveResult(next, Activity.RESULT_OK, null);
		return next;
	}

	@Test
	public void groupingsAndPeriodsShowTheirTotals() {
		settlement(today);
		QMacc q = start();
		// On the first view the four totals are the settlement's MOUT 3000, MBETWEEN 5000,
		// MBALANCE -10 and MINTO -200.
		assertEquals("總提存$3,000", textOf(q, R.id.text_t10a));
		assertEquals("總營收$:5,000", textOf(q, R.id.text_r10a));
		assertEquals("總短溢$:-10", textOf(q, R.id.text_t30a));
		assertEquals("總收支$:-200", textOf(q, R.id.text_r30a));
		q.findViewById(R.id.btn_top3a).performClick();
		assertEquals(1, q.mExpandAdapter.getGroupCount());
		// After btn_top3a, 總提存 shows 200, the 2001 row's MOUT, in a single group.
		assertEquals("總提存$200", textOf(q, R.id.text_t10a));
		q.findViewById(R.id.btn_top4a).performClick();
		assertEquals("總營收$:5,000", textOf(q, R.id.text_r10a));
		q.findViewById(R.id.btn_top5a).performClick();
		q.findViewById(R.id.btn_btn2a).performClick();
		assertEquals(1, q.mExpandAdapter.getGroupCount());
		assertEquals("總提存$200", textOf(q, R.id.text_t10a));
		q.findViewById(R.id.btn_top2a).performClick();
		// After btn_top2a and one step back, the period holds no row, so there are no groups and
		// the total is 0; btn_btn1a brings the group back.
		q.findViewById(R.id.btn_prev_datea).performClick();
		assertEquals(0, q.mExpandAdapter.getGroupCount());
		assertEquals("總提存$0", textOf(q, R.id.text_t10a));
		q.findViewById(R.id.btn_btn1a).performClick();
		assertEquals(1, q.mExpandAdapter.getGroupCount());
	}

	@Test
	public void settlementAndEntryAddedEditedDeletedThroughAMacc() {
		QMacc q = start();
		// btn_btn5a starts AMacc for a new settlement. peekNextStartedActivity reads the started
		// intent without removing it, so amacc can still take it.
		q.findViewById(R.id.btn_btn5a).performClick();
		// before 6 a.m. the settlement belongs to the day before, which the list shows one step back
		String day = Shadows.shadowOf(q).peekNextStartedActivity().getStringExtra("FORMDATE");
		if (!day.equals(today)) q.findViewById(R.id.btn_prev_datea).performClick();
		amacc(q, m -> {
			((EditText) m.findViewById(R.id.ed_amacc1)).setText("5000");
			((EditText) m.findViewById(R.id.ed_amacc2)).setText("3000");
		});
		// The ed_amacc1 value becomes the settlement's MBETWEEN for the day the form was started
		// with.
		assertEquals(5000, f.num("select MBETWEEN from qmacc where QNOM='0000' and FORMDATE=? and DEPTNO='AA'", day), 0.001);
		assertEquals(1, q.mExpandAdapter.getGroupCount());
		// child 0 of a settlement: 按我可以新增一筆 [收支]
		longPress(q, ExpandableListView.getPackedPositionForChild(0, 0));
		// Spinner item 1 saves the entry as QNOM 2001, and its 300 is taken off the settlement's
		// MINTO: 0 − 300 = -300.
		amacc(q, m -> {
			((Spinner) m.findViewById(R.id.spin_amacc)).setSelection(1);
			((EditText) m.findViewById(R.id.ed_amacc2)).setText("300");
		});
		assertEquals("2001", f.one("select QNOM from qmacc where QNOM<>'0000'"));
		assertEquals(-300, f.num("select MINTO from qmacc where QNOM='0000'"), 0.001);
		// Child 1 is the entry just added, because child 0 is the add row.
		longPress(q, ExpandableListView.getPackedPositionForChild(0, 1));
		Shop.pick(0); // 編輯-收支單
		amacc(q, m -> {
			assertEquals("300", ((EditText) m.findViewById(R.id.ed_amacc2)).getText().toString());
			((EditText) m.findViewById(R.id.ed_amacc2)).setText("500");
		});
		// Editing the entry from 300 to 500 moves MINTO to -500, and deleting it brings MINTO back
		// to 0.
		assertEquals(-500, f.num("select MINTO from qmacc where QNOM='0000'"), 0.001);
		longPress(q, ExpandableListView.getPackedPositionForChild(0, 1));
		Shop.pick(1); // 刪除-收支單
		assertNull(f.one("select QNOM from qmacc where QNOM<>'0000'"));
		assertEquals(0, f.num("select MINTO from qmacc where QNOM='0000'"), 0.001);
		longPress(q, ExpandableListView.getPackedPositionForGroup(0));
		Shop.pick(0); // 編輯-結算單
		// ed_amacc3 holds MBALANCE on the settlement form.
		amacc(q, m -> ((EditText) m.findViewById(R.id.ed_amacc3)).setText("-20"));
		assertEquals(-20, f.num("select MBALANCE from qmacc where QNOM='0000'"), 0.001);
		longPress(q, ExpandableListView.getPackedPositionForGroup(0));
		Shop.pick(1); // 刪除-結算單
		// Once the settlement is deleted, the select finds no row at all and the list is empty.
		assertNull(f.one("select QNOM from qmacc"));
		assertEquals(0, q.mExpandAdapter.getGroupCount());
	}

	@Test
	public void passwordGateWhenDeptField5Is1() {
		// SYS/DEPT field 5 set to 1, together with a stored password_preference, puts a dialog in
		// front of editing a settlement.
		Utilis.putIni(f.ctx, "SYS", "DEPT", "1", 5);
		PreferenceManager.getDefaultSharedPreferences(f.ctx).edit().putString("password_preference", "abc123").commit();
		settlement(today);
		QMacc q = start();
		longPress(q, ExpandableListView.getPackedPositionForGroup(0));
		Shop.pick(0); // 編輯-結算單
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edtReg)).setText("ABC");
		((EditText) d.findViewById(R.id.edPswd)).setText("001");
		// The test expects this registration and password pair to be accepted with the stored
		// preference.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the dialog posted before the started activity is
		// checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent next = Shadows.shadowOf(q).getNextStartedActivity();
		assertEquals(AMacc.class.getName(), next.getComponent().getClassName());
		// ADDEDIT 1 opens AMacc to edit rather than add.
		assertEquals(1, next.getIntExtra("ADDEDIT", 0));
	}
}
