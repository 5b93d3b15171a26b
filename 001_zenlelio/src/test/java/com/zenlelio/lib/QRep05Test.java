/*
 * Drives the QRep_05 clock sheet through Robolectric. A clerk row (qcust TR 40) and a qemp row
 * dated the 3rd of the current month are seeded, the clerk is chosen in the picker dialog, and the
 * list's row for that day must show the seeded times. The test then steps back a month and forward
 * again, and prints. The printer port must be written to SYS/BAR_IP before the print button is
 * pressed. The bytes the printer received, read as BIG5, must match the UTF-8 text file the screen
 * writes.
 */
package com.zenlelio.lib;

import static com.zenlelio.lib.Shop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.pwbuyer.main.R;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.PrinterStub;

@RunWith(RobolectricTestRunner.class)
public class QRep05Test {

	@Test
	public void clockSheetOfAClerkStepsMonthsAndPrints() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File printed = new File(Environment.getExternalStorageDirectory(), "printed.bin");
		// Port 0 lets PrinterStub take any free port; getPort reads it back for the settings.
		// Whatever it receives lands in printed.bin.
		PrinterStub printer = PrinterStub.start(0, printed);
		// BAR_IP fields 4 and 5 hold the host and port of the bill printer, the same pair
		// Shop.startPrinter sets.
		Utilis.putIni(ctx, "SYS", "BAR_IP", "127.0.0.1", 4);
		Utilis.putIni(ctx, "SYS", "BAR_IP", String.valueOf(printer.getPort()), 5);
		// The first seven characters, with slashes turned into dashes, give the month prefix of
		// the MOBIL value below. This keeps the seeded row in the month the screen opens on.
		String month = Utilis.getMonthDate().substring(0, 7).replace("/", "-");
		SQLiteDatabase db = Utilis.getDB(ctx);
		db.execSQL("insert into qcust (TR,CUSTNO,CUSTNAME) values ('40','007','阿明')");
		// Here MOBIL carries the day, and EMAIL and GMAIL carry the two times that the list shows
		// as iLlu and iLld.
		db.execSQL("insert into qemp (QEMPID,MOBIL,EMAIL,GMAIL) values ('007',?,'09:01','18:02')",
				new Object[] { month + "-03" });
		db.close();

		QRep_05 act = Robolectric.buildActivity(QRep_05.class).setup().get();
		// Tapping the duration text opens the clerk picker. Its positive button posts the click,
		// so idle() must run before the label and list are read.
		act.findViewById(R.id.text_duration).performClick();
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("007/阿明", ((TextView) act.findViewById(R.id.text_duration)).getText().toString());
		ListView list = (ListView) act.findViewById(R.id.list_clockitem);
		// Item 2 is the row holding the 3rd, the only day with seeded times.
		QRep_05.RepData day3 = (QRep_05.RepData) list.getAdapter().getItem(2);
		assertEquals("09:01", day3.iLlu);
		assertEquals("18:02", day3.iLld);

		TextView momday = (TextView) act.findViewById(R.id.text_momday);
		String shown = momday.getText().toString();
		act.findViewById(R.id.btn_prev_date).performClick();
		// The previous month has no qemp row, so the same row falls back to "__:__".
		assertNotEquals(shown, momday.getText().toString());
		assertEquals("__:__", ((QRep_05.RepData) list.getAdapter().getItem(2)).iLlu);
		act.findViewById(R.id.btn_next_date).performClick();
		assertEquals(shown, momday.getText().toString());

		act.findViewById(R.id.btn_rprint).performClick();
		// Waits up to 5 s (50 × 100 ms) for the first bytes, then 200 ms more so the rest of the
		// sheet can arrive before it is read.
		for (int i = 0; i < 50 && printed.length() == 0; i++) Thread.sleep(100);
		Thread.sleep(200);
		String sheet = new String(Files.readAllBytes(printed.toPath()), Charset.forName("BIG5"));
		assertTrue(sheet.contains("007/阿明 " + shown + " 打卡紀錄"));
		assertTrue(sheet.contains("AZ,80,") && sheet.contains("09:01") && sheet.endsWith("E\r\n"));
		// The copy lives under external storage plus SYS/YEAR field 7, so the printed text can be
		// compared with it.
		File txt = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ Utilis.getIni(ctx, "SYS", "YEAR", 7), "zenlelio_barprint.txt");
		assertEquals(sheet, new String(Files.readAllBytes(txt.toPath()), "UTF-8"));
		printer.stop();
	}
}
