package com.zenlelio.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PosUtilis {

	private static final String sepa = "\r\n";

	/**
	 * 條碼機列印表頭: the label header the report screens build inline ("^QXXXX,0,0" whose XXXX
	 * startPrint fills with the page length). kind is COMPANY field 8: below 3 narrow (^W56),
	 * otherwise wide (^W75).
	 */
	public static StringBuffer getPrintKind(Context context, int kind) {
		StringBuffer sPrintB = new StringBuffer();
		sPrintB.append("^QXXXX,0,0" + sepa);
		if (kind < 3) {
			sPrintB.append("^W56" + sepa);
		} else {
			sPrintB.append("^W75" + sepa);
		}
		sPrintB.append("^H8" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0" + sepa
				+ "~Q+0" + sepa + "^O0" + sepa + "^D0" + sepa + "^E11" + sepa + "~R20" + sepa + "^L" + sepa
				+ "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
		return sPrintB;
	}

	/** 列印最後一頁: ends the label ("E"), sets its length, keeps a copy in zenlelio_barprint.txt and sends it. */
	public static void startPrint(Context context, StringBuffer sPrintB, int Loca) {
		endPage(sPrintB, Loca);
		String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ Utilis.getIni(context, "SYS", "YEAR", 7);
		try {
			new File(myImportPath).mkdirs();
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(myImportPath, "zenlelio_barprint.txt")));
			bw.write(sPrintB.toString());
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sendLabel(context, sPrintB);
	}

	/** 列印一頁 (a full page of a longer report): ends the label, sets its length and sends it. */
	public static void startPartPrint(Context context, StringBuffer sPrintB, int Loca) {
		endPage(sPrintB, Loca);
		sendLabel(context, sPrintB);
	}

	/** 列印貨運標籤: the customer's name, phone and address, with the company as sender. */
	public static void startPostPrint(Context context, String user, String[] compStr) {
		String name = user, mobil = "", address = "";
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = db.rawQuery("select CUSTNAME,MOBIL,ADDRESS from qcust where CUSTNO=?", new String[] { user });
		if (cs.moveToFirst()) {
			name = cs.getString(0);
			mobil = cs.getString(1);
			address = cs.getString(2);
		}
		cs.close();
		db.close();
		StringBuffer sPrintB = getPrintKind(context, 3);
		int Loca = 20;
		sPrintB.append("AZ,20," + Loca + ",2,2,0,0,收件人: " + name + sepa);
		Loca += 70;
		sPrintB.append("AZ,20," + Loca + ",1,2,0,0,電話: " + mobil + sepa);
		Loca += 50;
		sPrintB.append("AZ,20," + Loca + ",1,2,0,0,地址: " + address + sepa);
		Loca += 60;
		sPrintB.append("AZ,10," + Loca + ",1,2,0,0,--------------------------------------" + sepa);
		Loca += 30;
		sPrintB.append("AZ,20," + Loca + ",1,1,0,0,寄件人: " + compStr[0] + sepa);
		Loca += 30;
		sPrintB.append("AZ,20," + Loca + ",1,1,0,0,TEL:" + compStr[3] + sepa);
		Loca += 30;
		sPrintB.append("AZ,20," + Loca + ",1,1,0,0,地址:" + compStr[2] + sepa);
		Loca += 60;
		startPrint(context, sPrintB, Loca);
	}

	// "E" ends the label; the page length (Loca/7.2, 4 digits) replaces XXXX in "^QXXXX,0,0"
	private static void endPage(StringBuffer sPrintB, int Loca) {
		sPrintB.append("E" + sepa);
		String lenS = "0000" + (int) (Loca / 7.2);
		sPrintB.replace(2, 6, lenS.substring(lenS.length() - 4));
	}

	// to the printer at SYS/BAR_IP 4:5, BIG5 bytes, as the screens that print inline do
	private static void sendLabel(Context context, StringBuffer sPrintB) {
		String address = Utilis.getIni(context, "SYS", "BAR_IP", 4);
		int port = Utilis.toInt(Utilis.getIni(context, "SYS", "BAR_IP", 5));
		try {
			byte[] data = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");
			if (sendBytes(address, port, data)) {
				Toast.makeText(context, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "傳送失敗", Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes the bytes to address:port (connect timeout 2000 ms) off the UI thread and waits; true when sent. */
	static boolean sendBytes(final String address, final int port, final byte[] data) {
		final boolean[] ok = { false };
		Thread t = new Thread() {
			public void run() {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(address, port), 2000);
					OutputStream out = socket.getOutputStream();
					out.write(data, 0, data.length);
					out.flush();
					ok[0] = true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
			}
		};
		t.start();
		try {
			t.join(10000);
		} catch (InterruptedException e) {
		}
		return ok[0];
	}

	/**
	 * 進/銷/存 of one goods by colour and size: one row per colour (colNos/colNames joined by '，'),
	 * each row "in,sold,stock" for every size of sizes (joined by ','), rows joined by '，'.
	 * part 1 counts only the department dept (goods in, transfers in and out, sales there);
	 * otherwise the whole chain (goods in less sales). Only confirmed lines count.
	 */
	public static String getQMtrioArray(Context context, String goods, String colNos, String colNames,
			String sizes, String dept, String user, int part, int mode) {
		String[] nos = colNos.split("，"), names = colNames.split("，"), siz = sizes.split(",");
		long[][] q = new long[nos.length * siz.length][3];
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = db.rawQuery("select COLOR,UNIT1,SIZE,QKIND,DEPTNO,USER,sum(UNIT10),sum(UNIT20),sum(UNIT30+UNIT40)"
				+ " from qitems where GOODSNO=? and ISCONFIRM='Y' group by COLOR,UNIT1,SIZE,QKIND,DEPTNO,USER",
				new String[] { goods });
		while (cs.moveToNext()) {
			int c = -1, s = java.util.Arrays.asList(siz).indexOf(String.valueOf(cs.getString(2)));
			for (int i = 0; i < nos.length; i++) {
				if (nos[i].equals(String.valueOf(cs.getString(0))) && i < names.length
						&& names[i].equals(String.valueOf(cs.getString(1)))) c = i;
			}
			if (c < 0 || s < 0) continue;
			long[] cell = q[c * siz.length + s];
			boolean moved = String.valueOf(cs.getString(3)).startsWith("2");
			if (part != 1 || dept.equals(cs.getString(4))) {
				cell[0] += cs.getLong(6);
				cell[1] += cs.getLong(8);
				cell[2] += cs.getLong(6) - cs.getLong(8) - (part == 1 && moved ? cs.getLong(7) : 0);
			}
			if (part == 1 && moved && dept.equals(cs.getString(5))) {
				cell[0] += cs.getLong(7);
				cell[2] += cs.getLong(7);
			}
		}
		cs.close();
		db.close();
		StringBuffer rows = new StringBuffer();
		for (int c = 0; c < nos.length; c++) {
			if (c > 0) rows.append("，");
			for (int s = 0; s < siz.length; s++) {
				long[] cell = q[c * siz.length + s];
				rows.append(s > 0 ? "," : "").append(cell[0]).append(",").append(cell[1]).append(",").append(cell[2]);
			}
		}
		return rows.toString();
	}
}
