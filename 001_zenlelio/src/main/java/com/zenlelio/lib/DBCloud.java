/*
 * DBCloud: 雲端同步. The cloud server keeps the shared copy of the bills (qhead/qitems), the cash
 * book (qmacc) and the masters (qcust, qfact, qdetail, qc_color) of all the installs of one
 * UID. Every member acts only when SYS/IMPORT field 3 is 1 and the network is up; otherwise it
 * returns at once. Posts go to http://<IMPORT 1>/<IMPORT 2>/<name>.php as form fields, like the
 * report screens post theirs.
 *
 * Rows travel in one text field ROWSTR (both ways), in the ';' and "SSSS\r\n" style of the
 * report replies:
 *   TABLE;<table>;<key columns joined by ','>;<col1>;...;<colN>;SSSS\r\n
 *   <v1>;...;<vN>;SSSS\r\n                  (one line per row, values cleaned by chkStrB)
 * The rows of one key value replace all rows of that key on the other side. A download reply
 * starts with "<name>;<stamp>;_okok;SSSS\r\n": the stamp is the cloud's change counter, kept in
 * SYS/AUPDATE (field 1 masters, 2 qmacc, 5..8 bills of kind 1x..4x) and sent back as LUPDATE,
 * so each download brings only what changed since the last one.
 * TR of a bill: its kind (e.g. '30') new here and never sent, 'Y1' changed here, 'Y2' deleted here
 * (all three wait for upload), 'Y0' in step with the cloud.
 */
package com.zenlelio.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class DBCloud {

	private static final String SEPA = "SSSS\r\n";
	// 連線逾時 (ms)
	private static final int TIMEOUT = 5000;

	/** 清除會破壞資料格式的字元 (' " ; \ 換行) and trims; null gives "". */
	public static String chkStr(String str) {
		if (str == null) return "";
		return str.replaceAll("['\";\\\\\r\n]", "").trim();
	}

	/** 將會破壞資料格式的字元換成全形 (; ' ") or a blank (換行); null gives "". */
	public static String chkStrB(String str) {
		if (str == null) return "";
		return str.replace(";", "；").replace("'", "’").replace("\"", "”")
				.replace("\r", " ").replace("\n", " ");
	}

	private static boolean isCloud(Context context) {
		return Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3)) == 1
				&& Utilis.haveInternet(context);
	}

	// 上傳: 未上傳(TR=單別)、改過(Y1)與刪除(Y2)的單頭及其明細
	public static void aa1_aa0_update_HI(Context context) {
		if (!isCloud(context)) return;
		SQLiteDatabase db = Utilis.getDB(context);
		try {
			List<String> fnos = new ArrayList<String>();
			StringBuffer rows = new StringBuffer();
			Cursor cs = db.rawQuery("select * from qhead where TR<>'' and TR<>'Y0'", null);
			while (cs.moveToNext()) {
				fnos.add(cs.getString(cs.getColumnIndex("FORMNO")));
			}
			packTable(rows, "qhead", "FORMNO", cs);
			cs.close();
			if (fnos.size() == 0) return;
			StringBuffer in = new StringBuffer();
			for (int i = 0; i < fnos.size(); i++) in.append(i == 0 ? "?" : ",?");
			cs = db.rawQuery("select * from qitems where FORMNO in (" + in + ")", fnos.toArray(new String[0]));
			packTable(rows, "qitems", "FORMNO", cs);
			cs.close();
			if (upload(context, "aa1_aa0_update_HI", rows.toString())) {
				markSent(db, "qhead", "FORMNO", fnos);
				db.execSQL("update qitems set TR='Y0' where FORMNO in (" + in + ")", fnos.toArray());
			}
		} finally {
			db.close();
		}
	}

	// 上傳: 改過(Y1)與刪除(Y2)的收支
	public static void aa1_aa0_update_qmacc(Context context) {
		if (!isCloud(context)) return;
		SQLiteDatabase db = Utilis.getDB(context);
		try {
			StringBuffer rows = new StringBuffer();
			Cursor cs = db.rawQuery("select * from qmacc where TR='Y1' or TR='Y2'", null);
			int n = cs.getCount();
			packTable(rows, "qmacc", "DEPTNO,FORMDATE,QNOM,CTIME", cs);
			cs.close();
			if (n > 0 && upload(context, "aa1_aa0_update_qmacc", rows.toString())) {
				db.execSQL("delete from qmacc where TR='Y2'");
				db.execSQL("update qmacc set TR='Y0' where TR='Y1'");
			}
		} finally {
			db.close();
		}
	}

	// 上傳: 客戶主檔
	public static void aa1_aa0_qcust(Context context) {
		sendMaster(context, "aa1_aa0_qcust", "qcust", "CUSTNO", "");
	}

	// 上傳: 廠商主檔
	public static void aa1_aa0_qfact(Context context) {
		sendMaster(context, "aa1_aa0_qfact", "qfact", "FACTNO", "");
	}

	// 上傳: 商品主檔, 一批 (goodsNo 不為 null 時只有該貨號)
	public static void aa1_aa0_qdetail(Context context, String batch, String goodsNo) {
		if (goodsNo == null) sendMaster(context, "aa1_aa0_qdetail", "qdetail", "GOODSNO", " where BATCH=?", batch);
		else sendMaster(context, "aa1_aa0_qdetail", "qdetail", "GOODSNO", " where BATCH=? and GOODSNO=?", batch, goodsNo);
	}

	private static void sendMaster(Context context, String name, String table, String key, String where, String... args) {
		if (!isCloud(context)) return;
		SQLiteDatabase db = Utilis.getDB(context);
		try {
			StringBuffer rows = new StringBuffer();
			Cursor cs = db.rawQuery("select * from " + table + where, args);
			packTable(rows, table, key, cs);
			cs.close();
			upload(context, name, rows.toString());
		} finally {
			db.close();
		}
	}

	// 下載: 雲端上該類(kind 30 -> QKIND 3x)單據的新資料
	public static void aa0_aa1_auto_HI(Context context, int kind) {
		int digit = kind / 10;
		if (digit < 1 || digit > 4) return;
		download(context, "aa0_aa1_auto_HI", String.valueOf(digit), 4 + digit);
	}

	// 下載: 主檔 (商品 qdetail, 客戶 qcust, 廠商 qfact, 顏色 qc_color) 的新資料
	public static void aa0_aa1_auto_qdetail_n(Context context) {
		download(context, "aa0_aa1_auto_qdetail_n", "", 1);
	}

	// 下載: 收支 qmacc 的新資料
	public static void aa0_aa1_auto_qmacc(Context context) {
		download(context, "aa0_aa1_auto_qmacc", "", 2);
	}

	private static void download(Context context, String name, String qkind, int stampField) {
		if (!isCloud(context)) return;
		String reply = post(context, name,
				new String[] { "UID", "DEPTNO", "QKIND", "LUPDATE" },
				new String[] { Utilis.getIni(context, "SYS", "IMPORT", 2),
						Utilis.getIni(context, "SYS", "DEPT", 1), qkind,
						String.valueOf(Utilis.toInt(Utilis.getIni(context, "SYS", "AUPDATE", stampField))) });
		if (reply == null || reply.indexOf(name + ";") != 0 || reply.indexOf("_okok") < 0) return;
		String[] lines = reply.split(SEPA);
		String stamp = lines[0].split(";")[1];
		SQLiteDatabase db = Utilis.getDB(context);
		db.beginTransaction();
		try {
			String table = null;
			String[] keys = null;
			String[] cols = null;
			HashSet<String> local = null;
			HashSet<String> done = new HashSet<String>();
			for (int i = 1; i < lines.length; i++) {
				String[] f = unpack(lines[i]);
				if (f[0].equals("TABLE") && f.length >= 3 && lines[i].startsWith("TABLE;")) {
					table = f[1];
					keys = f[2].split(",");
					cols = new String[f.length - 3];
					System.arraycopy(f, 3, cols, 0, cols.length);
					local = columnsOf(db, table);
					continue;
				}
				if (table == null || f.length != cols.length) continue;
				ContentValues value = new ContentValues();
				String[] args = new String[keys.length];
				StringBuffer where = new StringBuffer();
				String tr = null;
				for (int c = 0; c < cols.length; c++) {
					if (local.contains(cols[c])) value.put(cols[c], f[c]);
					if (cols[c].equals("TR")) tr = f[c];
					for (int k = 0; k < keys.length; k++) {
						if (cols[c].equals(keys[k])) args[k] = f[c];
					}
				}
				for (int k = 0; k < keys.length; k++) {
					where.append(k == 0 ? "" : " and ").append(keys[k]).append("=?");
				}
				// rows still waiting for upload here win over the cloud's copy
				// (for a bill's lines that is its head's TR; goods have no TR)
				if (local.contains("TR")) {
					Cursor cs = db.rawQuery("select count(*) from " + (table.equals("qitems") ? "qhead" : table)
							+ " where " + where + (table.equals("qhead") || table.equals("qitems")
									? " and TR<>'' and TR<>'Y0'" : " and (TR='Y1' or TR='Y2')"), args);
					cs.moveToFirst();
					boolean pending = cs.getInt(0) > 0;
					cs.close();
					if (pending) continue;
				}
				String dk = table + "\t" + join(args);
				if (!done.contains(dk)) {
					db.delete(table, where.toString(), args);
					done.add(dk);
				}
				if ("Y2".equalsIgnoreCase(tr)) {
					if (table.equals("qhead")) db.delete("qitems", "FORMNO=?", new String[] { args[0] });
					continue;
				}
				if (local.contains("TR") && (tr == null || tr.equalsIgnoreCase("Y1")
						|| table.equals("qhead") || table.equals("qitems"))) value.put("TR", "Y0");
				db.insert(table, null, value);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("DBCloud", name + ": " + e.toString());
			stamp = null;
		} finally {
			db.endTransaction();
			db.close();
		}
		if (stamp != null) Utilis.putIni(context, "SYS", "AUPDATE", stamp, stampField);
	}

	/**
	 * 新增/修改一筆代碼表資料到雲端. values and names are ';'-joined lists in the same order;
	 * kind 3 is qc_color (UID;_ID;NO;TXT;PIC).
	 */
	public static class sendPostRunnableQC implements Runnable {
		private Context context;
		private String values;
		private String names;
		private int kind;

		public sendPostRunnableQC(Context context, String values, String names, int kind) {
			this.context = context;
			this.values = values;
			this.names = names;
			this.kind = kind;
		}

		public void run() {
			if (!isCloud(context)) return;
			String[] fields = (values + ";" + kind).split(";");
			String[] fieldFs = (names + ";QCKIND").split(";");
			String reply = post(context, "aa1_aa0_qc", fieldFs, fields);
			Log.i("DBCloud", "aa1_aa0_qc: " + reply);
		}
	}

	/** 以FTP下載檔案 (binary) to localFile; true when the whole file arrived. */
	public static boolean ftpDownloadAndSaveFile(Context context, final String server, final int portNumber,
			final String user, final String password, final String filename, final File localFile)
			throws IOException {
		if (!isCloud(context)) return false;
		final boolean[] ok = { false };
		final IOException[] err = { null };
		Thread t = new Thread() {
			public void run() {
				FTPClient ftp = new FTPClient();
				try {
					ftp.setControlEncoding("UTF-8");
					ftp.setConnectTimeout(TIMEOUT);
					ftp.connect(server, portNumber);
					if (ftp.login(user, password)) {
						ftp.enterLocalPassiveMode();
						ftp.setFileType(FTP.BINARY_FILE_TYPE);
						if (localFile.getParentFile() != null) localFile.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(localFile);
						try {
							ok[0] = ftp.retrieveFile(filename, out);
						} finally {
							out.close();
						}
						ftp.logout();
					}
				} catch (IOException e) {
					err[0] = e;
				} finally {
					try { if (ftp.isConnected()) ftp.disconnect(); } catch (IOException e) { }
				}
			}
		};
		runAndWait(t);
		if (err[0] != null) throw err[0];
		return ok[0];
	}

	// ------------------------------------------------------------------

	private static boolean upload(Context context, String name, String rows) {
		String reply = post(context, name,
				new String[] { "UID", "DEPTNO", "BANKNAME", "ROWSTR" },
				new String[] { Utilis.getIni(context, "SYS", "IMPORT", 2),
						Utilis.getIni(context, "SYS", "DEPT", 1),
						Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2),
						rows });
		return reply != null && reply.indexOf(name + ";_okok") == 0;
	}

	// Y1 and never sent -> Y0, Y2 (the cloud has it now) -> gone here
	private static void markSent(SQLiteDatabase db, String table, String key, List<String> keys) {
		for (String k : keys) {
			db.execSQL("delete from " + table + " where TR='Y2' and " + key + "=?", new Object[] { k });
			db.execSQL("update " + table + " set TR='Y0' where " + key + "=?", new Object[] { k });
		}
	}

	private static void packTable(StringBuffer buf, String table, String keys, Cursor cs) {
		String[] cols = cs.getColumnNames();
		buf.append("TABLE;").append(table).append(";").append(keys).append(";");
		for (String c : cols) {
			if (!c.equals("_ID") && !c.equals("MID")) buf.append(c).append(";");
		}
		buf.append(SEPA);
		if (!cs.moveToFirst()) return;
		do {
			for (int c = 0; c < cols.length; c++) {
				if (!cols[c].equals("_ID") && !cols[c].equals("MID")) buf.append(chkStrB(cs.getString(c))).append(";");
			}
			buf.append(SEPA);
		} while (cs.moveToNext());
	}

	// "a;b;;" -> {a, b, ""}: every value ends with ';'
	private static String[] unpack(String line) {
		if (line.endsWith(";")) line = line.substring(0, line.length() - 1);
		return line.split(";", -1);
	}

	private static HashSet<String> columnsOf(SQLiteDatabase db, String table) {
		HashSet<String> set = new HashSet<String>();
		Cursor cs = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (cs.moveToNext()) {
			if (!cs.getString(1).equals("_ID")) set.add(cs.getString(1));
		}
		cs.close();
		return set;
	}

	private static String join(String[] a) {
		StringBuffer b = new StringBuffer();
		for (String s : a) b.append(s).append("\t");
		return b.toString();
	}

	/** POST the fields to <name>.php on a worker thread; the body of a 200 reply, else null. */
	private static String post(Context context, String name, final String[] fieldFs, final String[] fields) {
		final String uriAPI = "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1) + File.separator
				+ Utilis.getIni(context, "SYS", "IMPORT", 2) + File.separator + name + ".php";
		final String[] result = { null };
		Thread t = new Thread() {
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpPost httpRequest = new HttpPost(uriAPI);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					for (int x = 0; x < fields.length && x < fieldFs.length; x++) {
						params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
					}
					httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
					HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT * 2);
					HttpResponse httpResponse = client.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						result[0] = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					}
				} catch (Exception e) {
					Log.i("DBCloud", uriAPI + ": " + e.toString());
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		};
		runAndWait(t);
		return result[0];
	}

	// network work stays off the UI thread; the caller waits so that it can reload right after
	private static void runAndWait(Thread t) {
		t.start();
		try {
			t.join(TIMEOUT * 4);
		} catch (InterruptedException e) {
			Log.i("DBCloud", e.toString());
		}
	}
}
