/*
 * Drives the SysSetup preference screen under Robolectric. Each test starts the activity, taps a
 * preference by key, fills in the dialog that opens and presses its positive button, then reads
 * the stored result back. Settings rows are read straight from the ini.sdb file under external
 * storage. Barcode codes are read from qc_default, and ini values through Utilis.getIni. Shop.idle
 * is called after every button press, before anything is read back.
 */
package com.zenlelio.lib;

import static com.zenlelio.lib.Shop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pwbuyer.main.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SysSetupTest {

	/**
	 * KEYS and POINTS are parallel arrays of 11 entries: the preference at index i is checked
	 * against the system rows found from POINTS[i]. Both arrays must therefore keep the same
	 * length and order; for example, key_setdept at index 7 pairs with 1200.
	 */
	private static final String[] KEYS = { "key_company", "key_backup", "key_transdept", "key_export",
			"key_exp5263", "key_exp5200", "key_expdept", "key_setdept", "key_setsdb", "key_printersetup",
			"key_socketsetup" };
	private static final int[] POINTS = { 1300, 1250, 1620, 1600, 1500, 1400, 1650, 1200, 1680, 1201, 1550 };

	/**
	 * Reads SYS/DEPT once with a null context before building the activity, then runs create,
	 * start and resume through setup() and returns the live SysSetup.
	 */
	private SysSetup start() {
		Utilis.getIni(null, "SYS", "DEPT", 1); // TransManage, its opener, has read the settings
		return Robolectric.buildActivity(SysSetup.class).setup().get();
	}

	/**
	 * Sends the preference with that key through onPreferenceTreeClick directly, with the screen
	 * as the tree, just as a click on the list would.
	 */
	private void tap(SysSetup act, String key) {
		act.onPreferenceTreeClick(act.getPreferenceScreen(), act.findPreference(key));
	}

	/**
	 * Returns PS, T1 and T9 of one system row: rows with POINT at or above point, sorted by POINT
	 * and then _ID, after skipping offset rows. So row(1300, 0) is the first row at POINT 1300 or
	 * the next higher one, and row(1300, 1) is the row after it.
	 */
	private static String[] row(int point, int offset) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				new File(Environment.getExternalStorageDirectory(), "zenlelio/para/ini.sdb"), null);
		Cursor cs = db.rawQuery("select PS,T1,T9 from system where POINT>=? order by POINT,_ID limit 1 offset ?",
				new String[] { String.valueOf(point), String.valueOf(offset) });
		cs.moveToFirst();
		String[] r = { cs.getString(0), cs.getString(1), cs.getString(2) };
		cs.close();
		db.close();
		return r;
	}

	@Test
	public void everyPreferenceEditsItsNineFields() {
		SysSetup act = start();
		for (int i = 0; i < KEYS.length; i++) {
			tap(act, KEYS[i]);
			AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
			// The key is the assertion message, so a failure names the preference whose dialog is
			// off.
			assertEquals(KEYS[i], row(POINTS[i], 0)[0], ((TextView) dlg.findViewById(R.id.TextView00)).getText().toString());
			assertEquals(KEYS[i], row(POINTS[i], 1)[1], ((EditText) dlg.findViewById(R.id.edt01)).getText().toString());
			((EditText) dlg.findViewById(R.id.edt01)).setText("v1-" + i);
			((EditText) dlg.findViewById(R.id.edt09)).setText("v9-" + i);
			dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
			assertEquals("v1-" + i, row(POINTS[i], 1)[1]);
			assertEquals("v9-" + i, row(POINTS[i], 1)[2]);
		}
		// Index 7 is key_setdept, whose save wrote "v1-7" into field 1, so the value must also
		// come back through the ini API and not only from the file.
		assertEquals("v1-7", Utilis.getIni(act, "SYS", "DEPT", 1));
	}

	@Test
	public void barcodeCodesGoToTheDefaults() {
		SysSetup act = start();
		tap(act, "key_barcodesetup");
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) dlg.findViewById(R.id.trade_10)).setSelection(2);
		((Spinner) dlg.findViewById(R.id.trade_42)).setSelection(5);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Uses the app database from Utilis.getDB, not the ini.sdb file that row opens directly.
		SQLiteDatabase db = Utilis.getDB(act);
		Cursor cs = db.rawQuery("select CA1,CD3 from qc_default", null);
		cs.moveToFirst();
		assertEquals(2, cs.getInt(0));
		assertEquals(5, cs.getInt(1));
		cs.close();
		db.close();
	}

	@Test
	public void engineerPasswordOpensTheCloudSetupAndAWrongOneDoesNot() {
		SysSetup act = start();
		tap(act, "key_setyear");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.edtReg)).setText("000000000999");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The wrong code must leave the password dialog as the latest one, meaning no new dialog
		// appeared.
		assertSame(ask, ShadowDialog.getLatestDialog());

		tap(act, "key_setyear");
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.edtReg)).setText(DateUtil.getSystemTime().substring(2, 11) + "999");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog cloud = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("雲端版資料庫相關設定", ((TextView) cloud.findViewById(R.id.TextView00)).getText().toString());
		// Before any edit, the cloud dialog's first field shows 127.0.0.1.
		assertEquals("127.0.0.1", ((EditText) cloud.findViewById(R.id.edt01)).getText().toString());
		((EditText) cloud.findViewById(R.id.edt03)).setText("1");
		cloud.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1", Utilis.getIni(act, "SYS", "IMPORT", 3));
	}
}
