/*
 * Sends one label through PosUtilis and one cash-drawer command through Utilis to a PrinterStub
 * listening on a local port. It then compares every byte the stub wrote to its file with the
 * expected stream: the BIG5 label text followed by the drawer bytes.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PrinterStub;

/**
 * A label print through PosUtilis (as the report screens print: getPrintKind, lines, startPrint)
 * and a cash-drawer kick reach the printer stand-in at SYS/BAR_IP 4:5, byte for byte.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

	@Test
	public void labelAndCashDrawerReachThePrinter() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File out = Files.createTempFile("printer", ".bin").toFile();
		// PrinterStub is started on port 0, and getPort supplies the port that goes into BAR_IP
		// field 5.
		PrinterStub printer = PrinterStub.start(0, out);
		// SYS/BAR_IP field 4 holds the printer host and field 5 its port; both must be set before
		// anything prints.
		Utilis.putIni(ctx, "SYS", "BAR_IP", "127.0.0.1", 4);
		Utilis.putIni(ctx, "SYS", "BAR_IP", String.valueOf(printer.getPort()), 5);

		StringBuffer sPrintB = PosUtilis.getPrintKind(ctx, 1);
		int Loca = 20;
		// The AZ line is placed at Loca 20. Loca then grows by 340, so startPrint receives 360.
		sPrintB.append("AZ,30," + Loca + ",1,2,0,0,善樂 對帳單\r\n");
		Loca += 340;
		PosUtilis.startPrint(ctx, sPrintB, Loca);
		Utilis.openCashDraw(ctx);

		String label = "^Q0050,0,0\r\n^W56\r\n^H8\r\n^P1\r\n^S4\r\n^AD\r\n^C1\r\n^R0\r\n~Q+0\r\n^O0\r\n^D0\r\n^E11\r\n"
				+ "~R20\r\n^L\r\nDy2-me-dd\r\nTh:m:s\r\nAZ,30,20,1,2,0,0,善樂 對帳單\r\nE\r\n";
		ByteArrayOutputStream want = new ByteArrayOutputStream();
		// The label text is encoded as BIG5, and the expected stream continues with the five bytes
		// openCashDraw sends.
		want.write(label.getBytes("BIG5"));
		want.write(new byte[] { 0x1B, 0x70, 0x00, 0x19, (byte) 0xFA });
		byte[] got = new byte[0];
		// The file fills after the calls return, so it is polled every 50 ms, up to 100 times
		// (about 5 s), until at least the expected length has arrived.
		for (int i = 0; i < 100 && got.length < want.size(); i++) {
			Thread.sleep(50);
			got = Files.readAllBytes(out.toPath());
		}
		// The stub is stopped before the assertion, so it is stopped even when the bytes differ.
		printer.stop();
		assertArrayEquals(want.toByteArray(), got);
	}
}
