/*
 * Checks DateUtil in three ways. The date dialog hands the picked date to its callback as text and
 * as year, month and day, with the month counted from 1. The season dialog returns the picked year
 * and season and writes them to the qdetail and qitems rows of the batch. compare_Date orders
 * dates across month and year bounds.
 */
package com.zenlelio.lib;

import static com.zenlelio.lib.Shop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.pwbuyer.main.R;
import com.zenlelio.format.IDateDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Test
	public void dateDialogHandsTheChosenDateToItsCaller() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] got = new String[1];
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 5);
		DateUtil.showDateDialog(act, "日期", c, new IDateDialog() {
			public void onDateDialogFinish(String date, int y, int m, int d) {
				got[0] = date + "|" + y + "|" + m + "|" + d;
			}
		});
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dlg.findViewById(R.id.dp1)).updateDate(2025, Calendar.JANUARY, 9);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2025-01-09|2025|1|9", got[0]);
	}

	@Test
	public void seasonDialogStoresYearAndSeasonOfABatch() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SQLiteDatabase db = Utilis.getDB(act);
		db.execSQL("insert into qdetail (GOODSNO,BATCH) values ('G1','B7')");
		db.execSQL("insert into qitems (GOODSNO,BATCH) values ('G1','B7')");
		db.close();
		int[] yn = DateUtil.showSeason(act, 0, "B7", 2024, 1, 2);
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) dlg.findViewById(R.id.spinner_year)).setSelection(2026 - 2012);
		((Spinner) dlg.findViewById(R.id.spinner_season)).setSelection(3);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2026, yn[0]);
		assertEquals(3, yn[1]);
		db = Utilis.getDB(act);
		Cursor cs = db.rawQuery("select d.UNIT2,d.SEASON,i.YEAR,i.SEASON from qdetail d, qitems i where d.BATCH='B7' and i.BATCH='B7'", null);
		cs.moveToFirst();
		// qdetail keeps the year in UNIT2 and the season in SEASON, while qitems keeps them in
		// YEAR and SEASON.
		assertEquals("2026|3|2026|3", cs.getString(0) + "|" + cs.getInt(1) + "|" + cs.getString(2) + "|" + cs.getInt(3));
		cs.close();
		db.close();
	}

	@Test
	public void compareDateOrdersDaysAcrossMonthsAndYears() {
		// In these cases the result is true only when the first date is the later one, including
		// across a month change and a year change.
		assertTrue(DateUtil.compare_Date("2026-12-01", "2026-11-30"));
		assertFalse(DateUtil.compare_Date("2026-11-30", "2026-12-01"));
		assertFalse(DateUtil.compare_Date("2025-12-31", "2026-01-01"));
	}
}
