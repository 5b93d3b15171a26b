/*
 * Robolectric tests of the vendor book Qfactff and its editor AddCompany, driven through the
 * helpers this class inherits from Shop. Each test first seeds two qfact rows and opens Qfactff
 * through book(). It then works the screens by typing, clicking and tapping rows, and checks the
 * list rows, the qfact table and the result intents. AddCompany is started from Qfactff, so its
 * launch intent is caught with started() and its result is handed back with reply(); only after
 * that does the list show the change.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;
import com.zenlelio.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** The vendor book (Qfactff) and its editor AddCompany. */
@RunWith(RobolectricTestRunner.class)
public class QfactffTest extends Shop {

	/**
	 * Seeds vendors V1 and V2 in department AA with country codes 1 and 2, then opens the book
	 * with mode 1 and countryid 0.
	 */
	private Qfactff book() {
		exec("insert into qfact (TR,FACTNO,FACTNAME,MOBIL,COUNTRY,DEPTNO,EMPID,DISCOUNT,TRADETYPE,STATE,PIC) values "
				+ "('10','V1','布行','0411',1,'AA','1',100,1,'1',''),('10','V2','鈕扣行','0422',2,'AA','1',90,3,'1','')");
		// as DataManage opens it
		Intent in = new Intent(ctx, Qfactff.class);
		in.putExtra("mode", 1);
		in.putExtra("countryid", 0);
		return open(in);
	}

	@Test
	public void listsFindsAndPicksAVendor() {
		Qfactff ff = book();
		// Each list row is FACTNO, FACTNAME and MOBIL joined by two spaces.
		assertEquals(Arrays.asList("V1  布行  0411", "V2  鈕扣行  0422"), rows(ff, LIST));
		type(ff, R.id.edit_search, "鈕扣");
		// Typing part of a name narrows the list to the vendors that match it.
		assertEquals(Arrays.asList("V2  鈕扣行  0422"), rows(ff, LIST));
		// Position 0 is V2 now, because the list is filtered; the tap returns V2 as qcust-style
		// result key qfact_key with RESULT_OK.
		tap(ff, LIST, 0);
		assertEquals(Activity.RESULT_OK, shadow(ff).getResultCode());
		assertEquals("V2", shadow(ff).getResultIntent().getStringExtra("qfact_key"));
	}

	@Test
	public void addsAVendorWithCountryFromCodeListAndGpsByCalculator() throws Exception {
		// a photo folder newly set in the settings does not exist yet
		Utilis.putIni(ctx, "SYS", "YEAR", "/zenlelio/pic2", 8);
		Qfactff ff = book();
		click(ff, R.id.btn_new);
		Intent add = started(ff);
		AddCompany ac = open(add);
		type(ac, R.id.edit_factno, "V3");
		type(ac, R.id.edit_factname, "拉鍊行");

		click(ac, R.id.edit_country);
		Intent pick = started(ac);
		Activity codes = open(pick);
		// Code-list row 6 shows 美國 and is later saved as COUNTRY 7, as the save check below shows.
		tap(codes, LIST, 6);
		reply(ac, pick, codes);
		assertEquals("美國", textOf(ac, R.id.edit_country));

		click(ac, R.id.edit_gpsla);
		AlertDialog calc = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing the calculator keys 2, 4, dot and 5 builds 24.5, which the OK button writes
		// into the latitude field.
		for (int key : new int[] { R.id.btn_cal_2, R.id.btn_cal_4, R.id.btn_cal_dot, R.id.btn_cal_5 })
			calc.findViewById(key).performClick();
		calc.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets posted work finish before the field is read.
		idle();
		assertEquals("24.5", textOf(ac, R.id.edit_gpsla));

		click(ac, R.id.btn_new);
		File src = File.createTempFile("gallery", ".jpg");
		QCustTest.jpeg(src.getPath());
		// The picture pick is answered with a temporary JPEG, returned as a file Uri.
		shadow(ac).receiveResult(started(ac), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));

		click(ac, R.id.btn_save);
		assertEquals("拉鍊行|7|24.5", one("select FACTNAME||'|'||COUNTRY||'|'||GPSLA from qfact where FACTNO='V3'"));
		// The stored PIC path must decode as an image, so the saved picture is a real file.
		assertNotNull(BitmapFactory.decodeFile(one("select PIC from qfact where FACTNO='V3'")));
		assertEquals("V3", shadow(ac).getResultIntent().getStringExtra("qfact_key"));
		reply(ff, add, ac);
		// Once AddCompany's result is delivered, the list shows three vendors.
		assertEquals(3, rows(ff, LIST).size());
	}

	@Test
	public void editsAndRenamesAVendor() {
		Qfactff ff = book();
		longTap(ff, LIST, 0);
		Intent edit = started(ff);
		AddCompany ac = open(edit);
		assertEquals("V1", textOf(ac, R.id.edit_factno));
		assertEquals("布行", textOf(ac, R.id.edit_factname));
		// Country code 1 is shown as 台灣.
		assertEquals("台灣", textOf(ac, R.id.edit_country));
		type(ac, R.id.edit_factno, "V9");
		type(ac, R.id.edit_factname, "大布行");
		// a cancelled photo leaves no picture behind
		click(ac, R.id.layout_img_item);
		shadow(ac).receiveResult(started(ac), Activity.RESULT_CANCELED, null);
		click(ac, R.id.btn_save);
		assertEquals("大布行", one("select FACTNAME from qfact where FACTNO='V9'"));
		// Even with the photo cancelled, PIC holds a path ending in /zenlelio/para/04.jpg.
		assertTrue(one("select PIC from qfact where FACTNO='V9'").endsWith("/zenlelio/para/04.jpg"));
		// Saving with a changed FACTNO replaces the V1 row instead of adding a second one.
		assertEquals("0", one("select count(*) from qfact where FACTNO='V1'"));
		assertEquals("V9", shadow(ac).getResultIntent().getStringExtra("qfact_key"));
		reply(ff, edit, ac);
		// The renamed vendor keeps its mobile number 0411, and the list no longer holds V1.
		assertEquals(Arrays.asList("V2  鈕扣行  0422", "V9  大布行  0411"), rows(ff, LIST));
	}
}
