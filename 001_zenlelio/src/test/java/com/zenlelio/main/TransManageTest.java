/*
 * Robolectric tests of the TransManage screen, which is reached the way a user reaches it. open()
 * finds the launcher row by its label, catches the intent it starts and builds TransManage with
 * that intent. tap() clicks a row, runs pending work and reports which class the click started.
 * The tests cover the CSV import row, the settings row and how a SYS/DEPT value blocks it, the log
 * row, and the long press that rewrites stored picture paths.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pwbuyer.main.R;
import com.zenlelio.lib.DataImports;
import com.zenlelio.lib.QRep_08;
import com.zenlelio.lib.Shop;
import com.zenlelio.lib.SysSetup;
import com.zenlelio.lib.Utilis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TransManage, opened from its launcher row. */
@RunWith(RobolectricTestRunner.class)
public class TransManageTest {
	/**
	 * Shop supplies the context plus the seeding, querying, idling and dialog helpers used below.
	 */
	Shop f = new Shop();

	/** Taps the launcher row 資料傳輸管理 and starts what it opens. */
	TransManage open() {
		Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		ListView l = (ListView) menu.findViewById(R.id.listview);
		// The loop does not stop at the match; with one row bearing the label, exactly one click
		// happens.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if ("資料傳輸管理".equals(l.getAdapter().getItem(i))) l.performItemClick(null, i, i);
		Intent in = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(TransManage.class, in).setup().get();
	}

	/** Taps row pos; returns the class name of what it started, or null. */
	String tap(TransManage t, int pos) {
		((ListView) t.findViewById(R.id.listview)).performItemClick(null, pos, pos);
		// Runs the work the click posted, so that an activity start queued by it can be seen.
		f.idle();
		Intent in = shadowOf(t).getNextStartedActivity();
		return in == null ? null : in.getComponent().getClassName();
	}

	@Test
	public void csvRowListsTheCsvFilesAndOpensDataImportsOnThePickedOne() throws Exception {
		f.csv("a.csv", "G1-01-M,1,250\r\n");
		f.csv("b.csv", "G1-01-S,1,250\r\n");
		// note.txt is there to show that files which are not .csv are left out of the dialog.
		f.csv("note.txt", "x");
		TransManage t = open();
		tap(t, 0);
		AlertDialog d = f.dialog();
		ListAdapter items = d.getListView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) names.add(String.valueOf(items.getItem(i)));
		List<String> sorted = new ArrayList<String>(names);
		// The names are sorted before the check, so the test does not depend on the order the
		// dialog lists them in.
		Collections.sort(sorted);
		assertEquals(Arrays.asList("a.csv", "b.csv"), sorted);
		// b.csv is clicked at its index in the dialog's own order; after OK, its full path travels
		// as the make_mode extra.
		d.getListView().performItemClick(null, names.indexOf("b.csv"), 0);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		f.idle();
		Intent in = shadowOf(t).getNextStartedActivity();
		assertEquals(DataImports.class.getName(), in.getComponent().getClassName());
		assertEquals(f.folder() + "/b.csv", in.getStringExtra("make_mode"));
	}

	@Test
	public void settingsRowOpensSysSetupUnlessRestricted() {
		assertEquals(SysSetup.class.getName(), tap(open(), 1));
		// Writing "1" into SYS/DEPT field 5 makes the settings row start nothing.
		Utilis.putIni(f.ctx, "SYS", "DEPT", "1", 5);
		assertNull(tap(open(), 1));
	}

	@Test
	public void logRowOpensQRep08() {
		assertEquals(QRep_08.class.getName(), tap(open(), 2));
	}

	@Test
	public void longPressRewritesOldPicturePathsInEveryTable() throws Exception {
		String[][] tables = { { "qdetail", "PIC" }, { "qdetail", "PICTURE" }, { "qitems", "PIC" }, { "qcust", "PIC" },
				{ "qfact", "PIC" }, { "qc_type", "PIC" }, { "qmacc", "PIC" }, { "qc_macc", "PIC" } };
		for (String[] c : tables) {
			// Each of the eight table and column pairs gets one path under each of two old
			// prefixes.
			f.row(c[0], c[1], "/mnt/sdcard/zenlelio/pic/a.jpg");
			f.row(c[0], c[1], "/mnt/sdcard/0/zenlelio/pic/b.jpg");
		}
		TransManage t = open();
		ListView l = (ListView) t.findViewById(R.id.listview);
		// The long press on position 1 is triggered by calling the listener directly.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
		// The rewrite runs while myDialog is showing. This polls up to 500 times at 10 ms each,
		// about 5 s, idling the main looper each time, and stops once the dialog closes.
		for (int i = 0; i < 500 && t.myDialog.isShowing(); i++) {
			Thread.sleep(10);
			f.idle();
		}
		// Both old prefixes must become the external storage root plus /zenlelio/, keeping
		// pic/a.jpg and pic/b.jpg.
		String roots = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/";
		for (String[] c : tables)
			assertEquals(c[0] + "." + c[1], Arrays.asList(roots + "pic/a.jpg", roots + "pic/b.jpg"),
					f.rows("select " + c[1] + " from " + c[0] + " where " + c[1] + " like '%.jpg' order by " + c[1]));
	}
}
