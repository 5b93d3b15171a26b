package com.zenlelio.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import com.zenlelio.format.IDialog;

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
		BufferedWriter bw = null;
		try {
			new File(myImportPath).mkdirs();
			bw = new BufferedWriter(new FileWriter(new File(myImportPath, "zenlelio_barprint.txt")));
			bw.write(sPrintB.toString());
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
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

	// to the label printer at SYS/BAR_IP 4:5, BIG5 bytes, off the UI thread; toasts the outcome, true when sent
	public static boolean sendLabel(Context context, StringBuffer sPrintB) {
		String address = Utilis.getIni(context, "SYS", "BAR_IP", 4);
		int port = Utilis.toInt(Utilis.getIni(context, "SYS", "BAR_IP", 5));
		boolean sent = false;
		try {
			byte[] data = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");
			sent = sendBytes(address, port, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Toast.makeText(context, sent ? "已成功傳送資訊到條碼機!!" : "傳送失敗", Toast.LENGTH_LONG).show();
		return sent;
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

	// ---------------------------------------------------------------- bills (QPosff, APos)

	/**
	 * 預購/留貨/銷貨 轉單. locas[isInput] is the target state: 0 預購 (ISCHECK Y, ISCONFIRM O),
	 * 1 留貨 (ISCHECK Y, ISCONFIRM R), 2 銷貨 (ISCHECK N, ISCONFIRM N). isForm 0 moves the whole
	 * bill fno; isForm 1 moves its line goods (GOODSNO or GOODSNOS) of time into the user's newest
	 * bill in the target state, or into a new one, and recounts both heads. Returns the same
	 * statements with their values written out, one a line: the SERVERSTR the callers post.
	 */
	public static String changeItems(Context context, String dept, String user, String fno, String goods,
			String kind, String time, int[] locas, int isForm, int isInput, int keepDecimals, int from) {
		String[][] state = { { "O", "Y" }, { "R", "Y" }, { "N", "N" } };
		String[] to = state[locas[isInput]];
		StringBuffer server = new StringBuffer();
		SQLiteDatabase db = Utilis.getDB(context);
		if (isForm == 0) {
			run(db, server, "update qhead set ISCONFIRM=?,ISCHECK=?,TR='Y1' where FORMNO=? and QKIND=?",
					to[0], to[1], fno, kind);
			run(db, server, "update qitems set ISCONFIRM=?,ISCHECK=? where FORMNO=? and QKIND=?", to[0], to[1], fno, kind);
		} else {
			String tno = null;
			Cursor cs = db.rawQuery("select FORMNO from qhead where USER=? and QKIND=? and DEPTNO=? and ISCONFIRM=?"
					+ " and ISCHECK=? and FORMNO<>? order by FORMNO desc", new String[] { user, kind, dept, to[0], to[1], fno });
			if (cs.moveToFirst()) tno = cs.getString(0);
			cs.close();
			if (tno == null) {
				tno = Utilis.getNFormno(context, kind.substring(0, 1));
				String cols = "ID,QKIND,HANDNO,FORMDATE,CREATEDATETIME,ISLIST,EMPID,EMPNAME,USER,USERNAME,TRADETYPE,DEPTNO,"
						+ "BANKNO,BANKNAME,BILLRATE";
				run(db, server, "insert into qhead (FORMNO,TR,ISCONFIRM,ISCHECK," + cols + ") select ?,'Y1',?,?," + cols
						+ " from qhead where FORMNO=?", tno, to[0], to[1], fno);
			}
			run(db, server, "update qitems set FORMNO=?,ISCONFIRM=?,ISCHECK=? where FORMNO=? and (GOODSNO=? or GOODSNOS=?)"
					+ " and CREATEDATETIME=?", tno, to[0], to[1], fno, goods, goods, time);
			int d = keepDecimals == 1 ? 2 : 0;
			for (String no : new String[] { fno, tno }) {
				Cursor ct = db.rawQuery("select sum(UNIT" + kind.substring(0, 1) + "0),sum(SUBPRICE),sum(ACOST) from qitems where FORMNO=?", new String[] { no });
				ct.moveToFirst();
				String atot = "" + Utilis.dedb(ct.getDouble(0), 0), asum = "" + Utilis.dedb(ct.getDouble(1), d), costs = "" + Utilis.dedb(ct.getDouble(2), d);
				ct.close();
				run(db, server, "update qhead set ATOT=?,ASUM=?,BSUM=?,COSTS=?,TR='Y1' where FORMNO=?", atot, asum, asum, costs, no);
			}
		}
		db.close();
		return server.toString();
	}

	// runs sql with its bind args here and appends it, the args written as literals, to server
	private static void run(SQLiteDatabase db, StringBuffer server, String sql, String... args) {
		db.execSQL(sql, args);
		StringBuffer lit = new StringBuffer();
		int a = 0;
		for (char c : sql.toCharArray()) {
			if (c == '?') {
				lit.append(DatabaseUtils.sqlEscapeString(args[a++] == null ? "" : args[a - 1]));
			} else {
				lit.append(c);
			}
		}
		server.append(lit).append("\n");
	}

	/**
	 * The bill of user and kind that takes goods moved into sale (留貨轉銷貨): the user's newest open
	 * bill (neither confirmed nor checked), else a new number. n is the caller's part (unused here).
	 */
	public static String getFno(Context context, String user, String kind, int n) {
		String fno = null;
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = db.rawQuery("select FORMNO from qhead where USER=? and QKIND=? and ISCONFIRM<>'Y' and ISCHECK<>'Y'"
				+ " order by FORMNO desc", new String[] { user, kind });
		if (cs.moveToFirst()) fno = cs.getString(0);
		cs.close();
		db.close();
		if (fno == null) fno = Utilis.getNFormno(context, kind.substring(0, 1));
		return fno;
	}

	/**
	 * 選擇匯入門市出貨單: lists the shipping bills (kinds 20, 21) and copies the lines of the chosen
	 * one into the purchase bill formNo as kind 10 lines (UNIT10 = their UNIT20), then recounts its
	 * head. nPart 1 (a store) and mode other than 1 refuse.
	 */
	public static void showImportDialog(final Context context, final String formNo, int nPart, int mode) {
		if (nPart != 0 || mode != 1) {
			Toast.makeText(context, "不可_匯入門市出貨單", Toast.LENGTH_SHORT).show();
			return;
		}
		final java.util.List<String> nos = new java.util.ArrayList<String>();
		java.util.List<String> names = new java.util.ArrayList<String>();
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = db.rawQuery("select FORMNO,FORMDATE,USER,USERNAME,ATOT from qhead where QKIND in ('20','21')"
				+ " order by FORMNO desc", null);
		while (cs.moveToNext()) {
			nos.add(cs.getString(0));
			names.add(cs.getString(1) + " " + cs.getString(0) + " " + cs.getString(2) + "/" + cs.getString(3) + " 件:"
					+ cs.getString(4));
		}
		cs.close();
		db.close();
		if (nos.size() == 0) {
			Toast.makeText(context, "沒有門市出貨單", Toast.LENGTH_SHORT).show();
			return;
		}
		DialogUtilis.showDialog(context, "選擇匯入門市出貨單", -1, names.toArray(new String[0]), new IDialog() {
			public void onDialogFinish(int pos, String choice) {
				if (pos < 0 || pos >= nos.size()) return;
				SQLiteDatabase db = Utilis.getDB(context);
				String cols = "TRADETYPE,SUPPLY,SOURCENO,BATCH,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,COLOR,SIZE,UNIT1,UNIT2,COLORS,"
						+ "SIZES,ORDDATE,UNIT,UNITPRICE,DISCOUNT,SUBPRICE,ACOST,RATE,RATEPRICE,REALSUM,P0,P1,P2,P3,P4,P5,SEASON,"
						+ "YEAR,COUNTRY,PIC,PS";
				db.execSQL("insert into qitems (FORMNO,QKIND,TR,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,EMPID,EMPNAME,"
						+ "USER,USERNAME,DEPTNO,UNIT10," + cols + ") select h.FORMNO,'10',h.TR,h.HANDNO,h.FORMDATE,i.CREATEDATETIME,"
						+ "h.ISCONFIRM,h.ISCHECK,h.EMPID,h.EMPNAME,h.USER,h.USERNAME,h.DEPTNO,i.UNIT20,i." + cols.replace(",", ",i.")
						+ " from qitems i, qhead h where i.FORMNO=? and h.FORMNO=?", new String[] { nos.get(pos), formNo });
				db.execSQL("update qhead set ATOT=(select sum(UNIT10) from qitems where FORMNO=?),"
						+ "ASUM=(select sum(SUBPRICE) from qitems where FORMNO=?),TR='Y1' where FORMNO=?",
						new String[] { formNo, formNo, formNo });
				db.close();
				Toast.makeText(context, "已匯入 " + nos.get(pos), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 出貨銷貨總結 of one day ("yyyy-mm-dd"): per kind 20, 21, 30, 31 the settled bills, pieces,
	 * receivable and cash. a4 0 sends it to the label printer, 1 shows it on screen (A4預覽).
	 */
	public static void printDayOf20213031(Context context, String day, int a4) {
		String[] pKind = Utilis.getIni(context, "SYS", "PKIND", 9).split("!&!");
		String[] compStr = Utilis.getIni(context, "USER", "COMPANY", 9).split("!&!");
		java.util.List<String> lines = new java.util.ArrayList<String>();
		lines.add(compStr[0]);
		lines.add(day + " 出貨銷貨總結");
		SQLiteDatabase db = Utilis.getDB(context);
		for (String k : new String[] { "20", "21", "30", "31" }) {
			Cursor cs = db.rawQuery("select count(*),sum(ATOT),sum(BSUM),sum(CASH) from qhead where QKIND=? and FORMDATE=?"
					+ " and ISCONFIRM='Y'", new String[] { k, day });
			cs.moveToFirst();
			lines.add(pKind[Utilis.toInt(k) / 10 - 1] + "(" + k + "): " + cs.getInt(0) + "張 " + Math.round(cs.getDouble(1))
					+ "件 應:" + Math.round(cs.getDouble(2)) + " 現:" + Math.round(cs.getDouble(3)));
			cs.close();
		}
		db.close();
		if (a4 == 1) {
			StringBuffer text = new StringBuffer();
			for (String l : lines) text.append(l).append(sepa);
			new android.app.AlertDialog.Builder(context).setTitle("A4預覽").setMessage(text.toString())
					.setPositiveButton("返回", null).show();
			return;
		}
		StringBuffer sPrintB = getPrintKind(context, Utilis.toInt(compStr.length > 8 ? compStr[8] : "0"));
		int Loca = 20;
		for (String l : lines) {
			sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + l + sepa);
			Loca += 40;
		}
		startPrint(context, sPrintB, Loca + 20);
	}
}
