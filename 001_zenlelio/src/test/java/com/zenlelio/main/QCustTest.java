/*
 * Tests QCust, the card editor, as QCustff starts it. Each test opens a book through book(),
 * presses new or long-taps a row, and opens the started intent. Saves are checked in the qcust
 * table and in the qcust_key of the RESULT_OK intent. The cases cover refused empty and duplicate
 * numbers, the extra member row a store card adds, and the continue button. They also cover store
 * devices whose member numbers carry the department as a prefix, and a photo from the camera or
 * the gallery.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.zenlelio.lib.Shop;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** QCust, the card editor, opened from its book (QCustff) as the book opens it. */
@RunWith(RobolectricTestRunner.class)
public class QCustTest extends Shop {

	/**
	 * Opens a book for the given kind and pos_dept in qcustf_mode 0 with an empty qcustf_key.
	 */
	private QCustff book(int kind, String dept) {
		Intent in = new Intent(ctx, QCustff.class);
		in.putExtra("qcustf_qkind", kind);
		in.putExtra("qcustf_mode", 0);
		in.putExtra("qcustf_key", "");
		in.putExtra("pos_dept", dept);
		return open(in);
	}

	@Test
	public void storeCardAddRefusesEmptyAndDuplicateKeysAndAddsItsMemberRow() {
		// This existing B01 store is the duplicate that the second save runs into.
		exec("insert into qcust (TR,CUSTNO,CUSTNAME,DEPTNO) values ('20','B01','台中店','AA')");
		QCustff ff = book(20, "AA");
		click(ff, R.id.btn_new);
		Intent add = started(ff);
		QCust qc = open(add);

		click(qc, R.id.btn_save);
		// An empty save shows a toast that begins with the blank-number message; startsWith allows
		// further text after it.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("編號不可留白"));
		type(qc, R.id.edCustno, "B01");
		type(qc, R.id.edCustname, "新竹店");
		click(qc, R.id.btn_save);
		assertEquals("編號不可重複,請新輸入", ShadowToast.getTextOfLatestToast());
		// The refused save keeps the editor open and leaves the stored B01 name unchanged.
		assertFalse(qc.isFinishing());
		assertEquals("台中店", one("select CUSTNAME from qcust where CUSTNO='B01'"));

		type(qc, R.id.edCustno, "B05");
		type(qc, R.id.edmobil, "035551234");
		click(qc, R.id.btn_save);
		// Saving store card B05 writes the TR 20 row with the book's department AA. It also writes
		// a TR 30 row numbered ZB05, with the same name and DEPTNO set to the store number B05.
		assertEquals("20|新竹店|035551234|AA", one("select TR||'|'||CUSTNAME||'|'||MOBIL||'|'||DEPTNO from qcust where CUSTNO='B05'"));
		assertEquals("30|新竹店|B05", one("select TR||'|'||CUSTNAME||'|'||DEPTNO from qcust where CUSTNO='ZB05'"));
		assertEquals(Activity.RESULT_OK, shadow(qc).getResultCode());
		assertEquals("B05", shadow(qc).getResultIntent().getStringExtra("qcust_key"));
		// reply feeds the editor's result back to the book, which then lists both store cards.
		reply(ff, add, qc);
		assertEquals(Arrays.asList("B01  台中店  ", "B05  新竹店  035551234"), rows(ff, LIST));

		// a card stored without S2 and BANKNAME opens; a cancelled photo stores no picture
		longTap(ff, LIST, 0);
		QCust edit = open(started(ff));
		assertEquals("台中店", textOf(edit, R.id.edCustname));
		// imageButton1 starts the camera, and a cancelled result is returned to it; after the
		// save, PIC still ends with /zenlelio/para/04.jpg.
		click(edit, R.id.imageButton1);
		shadow(edit).receiveResult(started(edit), Activity.RESULT_CANCELED, null);
		click(edit, R.id.btn_save);
		assertTrue(one("select PIC from qcust where CUSTNO='B01'").endsWith("/zenlelio/para/04.jpg"));
	}

	@Test
	public void continueSavesAndClearsForTheNext() {
		QCustff ff = book(40, "AA");
		click(ff, R.id.btn_new);
		QCust qc = open(started(ff));
		type(qc, R.id.edCustno, "S01");
		type(qc, R.id.edCustname, "林店員");
		// btn_remind saves the card, clears the number and name fields and keeps the editor open,
		// so a second card can be typed straight away; this gives two TR 40 rows.
		click(qc, R.id.btn_remind);
		assertEquals("林店員", one("select CUSTNAME from qcust where TR='40' and CUSTNO='S01'"));
		assertEquals("", textOf(qc, R.id.edCustno));
		assertEquals("", textOf(qc, R.id.edCustname));
		assertFalse(qc.isFinishing());
		type(qc, R.id.edCustno, "S02");
		type(qc, R.id.edCustname, "張店員");
		click(qc, R.id.btn_remind);
		assertEquals("2", one("select count(*) from qcust where TR='40'"));
	}

	@Test
	public void storeMemberEditAndAddKeepTheDeptPrefix() {
		// a store device (DEPT field 1 differs from field 6) with member keys prefixed by the store
		Utilis.putIni(ctx, "SYS", "DEPT", "B01", 1);
		Utilis.putIni(ctx, "SYS", "BACKOUT", "1", 7);
		exec("insert into qcust (TR,CUSTNO,CUSTNAME,MOBIL,DISCOUNT,ADDRESS,DEPTNO,BANKNAME,S2) values ('30','B01007','李會員','0933',95,'台中市','B01','',"
				+ "'1')");
		QCustff ff = book(31, "B01");
		longTap(ff, LIST, 0);
		Intent edit = started(ff);
		QCust qc = open(edit);
		// The stored number B01007 is shown without its B01 prefix, dept_TV is visible, and the
		// number field cannot take focus, so the number is not typed over when editing.
		assertEquals("007", textOf(qc, R.id.edCustno));
		assertEquals(View.VISIBLE, qc.findViewById(R.id.dept_TV).getVisibility());
		assertEquals("李會員", textOf(qc, R.id.edCustname));
		assertEquals("台中市", textOf(qc, R.id.edadd));
		assertFalse(qc.findViewById(R.id.edCustno).isFocusable());
		type(qc, R.id.edmobil, "0999");
		click(qc, R.id.btn_save);
		// The save writes back under the full number B01007 and returns that full key.
		assertEquals("李會員|0999|B01", one("select CUSTNAME||'|'||MOBIL||'|'||DEPTNO from qcust where CUSTNO='B01007'"));
		assertEquals("B01007", shadow(qc).getResultIntent().getStringExtra("qcust_key"));
		reply(ff, edit, qc);

		click(ff, R.id.btn_new);
		QCust add = open(started(ff));
		// the full key of the card above is a duplicate, not a new "B01B01007"
		type(add, R.id.edCustno, "B01007");
		click(add, R.id.btn_save);
		assertEquals("編號不可重複,請新輸入", ShadowToast.getTextOfLatestToast());
		// The short number 008 gets the store prefix, giving B01008 with TR 30 and DEPTNO B01;
		// afterwards no key starting with B01B01 exists.
		type(add, R.id.edCustno, "008");
		type(add, R.id.edCustname, "周會員");
		click(add, R.id.btn_save);
		assertEquals("30|B01", one("select TR||'|'||DEPTNO from qcust where CUSTNO='B01008'"));
		assertEquals("B01008", shadow(add).getResultIntent().getStringExtra("qcust_key"));
		assertEquals("0", one("select count(*) from qcust where CUSTNO like 'B01B01%'"));
	}

	@Test
	public void storeMemberKeyHoldingTheStoreCodeGetsThePrefix() {
		Utilis.putIni(ctx, "SYS", "DEPT", "01", 1);
		Utilis.putIni(ctx, "SYS", "BACKOUT", "1", 7);
		exec("insert into qcust (TR,CUSTNO,CUSTNAME,DEPTNO) values ('30','19850101','總部會員','AA')");
		QCustff ff = book(30, "01");
		click(ff, R.id.btn_new);
		QCust qc = open(started(ff));
		type(qc, R.id.edCustno, "19850101");
		type(qc, R.id.edCustname, "門市會員");
		click(qc, R.id.btn_save);
		assertEquals("門市會員|01", one("select CUSTNAME||'|'||DEPTNO from qcust where CUSTNO='0119850101'"));
		assertEquals("0119850101", shadow(qc).getResultIntent().getStringExtra("qcust_key"));
	}

	@Test
	public void cameraPhotoBecomesTheCardPicture() throws Exception {
		QCustff ff = book(30, "AA");
		click(ff, R.id.btn_new);
		QCust qc = open(started(ff));
		click(qc, R.id.imageButton1);
		Intent cam = started(qc);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT; the test itself writes the JPEG
		// there before returning RESULT_OK.
		String path = ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// the camera writes its photo to EXTRA_OUTPUT and returns no data
		jpeg(path);
		shadow(qc).receiveResult(cam, Activity.RESULT_OK, null);
		type(qc, R.id.edCustno, "M9");
		type(qc, R.id.edCustname, "照相會員");
		click(qc, R.id.btn_save);
		// The saved PIC must be exactly that output path, and the file must still hold a decodable
		// image.
		assertEquals(path, one("select PIC from qcust where CUSTNO='M9'"));
		assertTrue(new File(path).length() > 0);
		assertNotNull(BitmapFactory.decodeFile(path));
	}

	@Test
	public void galleryPhotoBecomesTheCardPicture() throws Exception {
		// a photo folder newly set in the settings does not exist yet
		Utilis.putIni(ctx, "SYS", "YEAR", "/zenlelio/pic2", 8);
		QCustff ff = book(30, "AA");
		click(ff, R.id.btn_new);
		QCust qc = open(started(ff));
		// btn_new on the editor starts the gallery pick; the result carries the chosen file's Uri
		// as its data.
		click(qc, R.id.btn_new);
		File src = File.createTempFile("gallery", ".jpg");
		jpeg(src.getPath());
		shadow(qc).receiveResult(started(qc), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
		type(qc, R.id.edCustno, "M8");
		type(qc, R.id.edCustname, "相簿會員");
		click(qc, R.id.btn_save);
		String pic = one("select PIC from qcust where CUSTNO='M8'");
		// The picture is stored as a new .jpg file rather than at the source path, and the
		// 300-pixel-wide photo comes back 210 pixels wide.
		assertTrue(pic.endsWith(".jpg") && !pic.equals(src.getPath()));
		assertEquals(210, BitmapFactory.decodeFile(pic).getWidth());
	}

	/** A 300x400 photo written as JPEG to path. */
	static void jpeg(String path) throws Exception {
		// The 300-pixel width is what galleryPhotoBecomesTheCardPicture expects to find reduced to
		// 210; the bitmap is filled with a single colour and written at quality 90.
		Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(path);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
