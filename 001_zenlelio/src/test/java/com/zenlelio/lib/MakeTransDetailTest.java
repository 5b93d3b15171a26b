/*
 * Runs MakeTransDetail with the extras QPosff's menu passes for bill B1. It then reads back the
 * CSV file written under the folder named by SYS/BACKOUT field 5.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 輸出 of a bill, started as QPosff's menu starts it: the CSV in DataImports' folder and format. */
@RunWith(RobolectricTestRunner.class)
public class MakeTransDetailTest {
	Shop f = new Shop();

	@Test
	public void writesTheCsvOfABill() throws Exception {
		// Three lines, two of them G1-01-M, are written out as one row per goods with its count: M
		// with 2 and S with 1, each at 250.
		f.bill("B1", 250, "G1-01-S", "G1-01-M", "G1-01-M");
		Intent in = new Intent().putExtra("make_batch", "B1").putExtra("make_mode", 1).putExtra("make_kind", 30)
				.putExtra("make_user", "").putExtra("make_01", 0);
		Robolectric.buildActivity(MakeTransDetail.class, in).setup();
		// The file is named after make_batch and sits under external storage, in the folder taken
		// from SYS/BACKOUT field 5.
		File csv = new File(Environment.getExternalStorageDirectory(), Utilis.getIni(f.ctx, "SYS", "BACKOUT", 5) + "/B1.csv");
		// Rows end in CRLF, and the file is read as UTF-8.
		assertEquals("G1-01-M,2,250\r\nG1-01-S,1,250\r\n", new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
	}
}
