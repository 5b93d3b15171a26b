package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shared helpers: the settings store (ini.sdb), the shop database, numbers, dates and pictures.
 * getIni and getDB never touch the Context: screens call them from field initialisers.
 */
public class Utilis {

	private static final String SEP = "!&!";
	private static final String MAIN_DB = "/zenlelio/para/zenlelio.sdb";

	private static String root() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** ini.sdb, seeded from ini_default.txt when it has no system table. */
	private static SQLiteDatabase openIni() {
		File file = new File(root() + PrefKey.INI_SDB);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		Cursor cs = db.rawQuery("select name from sqlite_master where type='table' and name='system'", null);
		boolean seeded = cs.getCount() > 0;
		cs.close();
		if (!seeded) {
			db.beginTransaction();
			try {
				db.execSQL("create table system (_ID INTEGER PRIMARY KEY, POINT INTEGER, OBJ TEXT, KEY TEXT,"
						+ " T1 TEXT, T2 TEXT, T3 TEXT, T4 TEXT, T5 TEXT, T6 TEXT, T7 TEXT, T8 TEXT, T9 TEXT, PS TEXT, PIC TEXT)");
				for (String line : readResource("ini_default.txt").split("\n")) {
					if (line.trim().length() == 0 || line.startsWith("#")) continue;
					String[] f = line.replace("\r", "").split("\t", -1);
					Object[] v = new Object[15];
					for (int i = 0; i < 15; i++) v[i] = i < f.length ? f[i] : "";
					db.execSQL("insert into system (_ID,POINT,OBJ,KEY,T1,T2,T3,T4,T5,T6,T7,T8,T9,PS,PIC)"
							+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", v);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// the folders that the settings name (pictures, prints, exports, imports)
			Cursor fs = db.rawQuery("select T6,T7,T8 from system where OBJ='SYS' and KEY='YEAR'", null);
			if (fs.moveToFirst())
				for (int i = 0; i < 3; i++) new File(root() + fs.getString(i)).mkdirs();
			fs.close();
		}
		return db;
	}

	private static String readResource(String name) {
		StringBuilder sb = new StringBuilder();
		try (InputStream in = Utilis.class.getResourceAsStream(name);
				BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
			String line;
			while ((line = br.readLine()) != null) sb.append(line).append('\n');
		} catch (Exception e) {
			throw new IllegalStateException("missing " + name, e);
		}
		return sb.toString();
	}

	/** Field n (1..8) of the OBJ/KEY row; n 9 gives T1..T9 joined with "!&!". */
	public static String getIni(Context context, String obj, String key, int n) {
		SQLiteDatabase db = openIni();
		try {
			Cursor cs = db.rawQuery("select T1,T2,T3,T4,T5,T6,T7,T8,T9 from system where OBJ=? and KEY=? order by _ID",
					new String[] { obj, key });
			String value = "";
			if (cs.moveToFirst()) {
				if (n == 9) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < 9; i++) {
						if (i > 0) sb.append(SEP);
						sb.append(cs.isNull(i) ? "" : cs.getString(i));
					}
					value = sb.toString();
				} else if (n >= 1 && n <= 8 && !cs.isNull(n - 1)) {
					value = cs.getString(n - 1);
				}
			}
			cs.close();
			return value;
		} finally {
			db.close();
		}
	}

	/** Writes field n (1..9) of the OBJ/KEY row, adding the row when there is none. */
	public static void putIni(Context context, String obj, String key, String value, int n) {
		SQLiteDatabase db = openIni();
		try {
			Cursor cs = db.rawQuery("select _ID from system where OBJ=? and KEY=?", new String[] { obj, key });
			boolean found = cs.getCount() > 0;
			cs.close();
			if (found)
				db.execSQL("update system set T" + n + "=? where OBJ=? and KEY=?", new Object[] { value, obj, key });
			else
				db.execSQL("insert into system (POINT,OBJ,KEY,T" + n + ") values (0,?,?,?)", new Object[] { obj, key, value });
		} finally {
			db.close();
		}
	}

	/** A new handle on the shop database; the caller closes it. Created from schema.sql when empty. */
	public static SQLiteDatabase getDB(Context context) {
		File file = new File(root() + MAIN_DB);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		Cursor cs = db.rawQuery("select name from sqlite_master where type='table'"
				+ " and name<>'android_metadata' and name not like 'sqlite%'", null);
		boolean empty = cs.getCount() == 0;
		cs.close();
		if (empty) {
			db.beginTransaction();
			try {
				StringBuilder stmt = new StringBuilder();
				for (String line : readResource("schema.sql").split("\n")) {
					if (line.trim().startsWith("--")) continue;
					stmt.append(line).append('\n');
					if (line.trim().endsWith(";")) {
						db.execSQL(stmt.toString().trim());
						stmt.setLength(0);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return db;
	}

	public static int toInt(String s) {
		if (s == null) return 0;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return (int) toDouble(s);
		}
	}

	public static double toDouble(String s) {
		if (s == null) return 0;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** v rounded half up to the given decimals. */
	public static double dedb(double v, int decimals) {
		if (Double.isNaN(v) || Double.isInfinite(v)) return 0;
		return new BigDecimal(Double.toString(v)).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static void runVibrate(Context context) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) v.vibrate(30);
	}

	public static boolean haveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A String preference of the app's default preferences. */
	public static String getStringSet(Context context, String key, String def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
	}

	/** Two digits: 5 gives "05". */
	public static String formatDate(int n) {
		return n < 10 && n >= 0 ? "0" + n : String.valueOf(n);
	}

	public static String formatDate(String s) {
		return s != null && s.length() == 1 ? "0" + s : s;
	}

	/** This week, Sunday to Saturday, as "yyyy/MM/dd~yyyy/MM/dd". */
	public static String getWeekDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		String start = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
		c.add(Calendar.DATE, 6);
		return start + "~" + new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
	}

	/** This month, first to last day, as "yyyy/MM/dd~yyyy/MM/dd". */
	public static String getMonthDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		String start = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return start + "~" + new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
	}

	/**
	 * The next bill number of a kind: DEPT fields 1 and 2, the kind's first digit, yyMMdd and a
	 * four-digit running number within that day.
	 */
	public static String getNFormno(Context context, String kindDigit) {
		String prefix = getIni(context, "SYS", "DEPT", 1) + getIni(context, "SYS", "DEPT", 2) + kindDigit
				+ DateUtil.getCurrentYearFormat1();
		SQLiteDatabase db = getDB(context);
		int next = 1;
		try {
			Cursor cs = db.rawQuery("select max(FORMNO) from qhead where FORMNO like ? and length(FORMNO)=cast(? as integer)",
					new String[] { prefix + "%", String.valueOf(prefix.length() + 4) });
			if (cs.moveToFirst() && !cs.isNull(0)) next = toInt(cs.getString(0).substring(prefix.length())) + 1;
			cs.close();
		} finally {
			db.close();
		}
		String seq = "0000" + next;
		return prefix + seq.substring(seq.length() - 4);
	}

	/** The picture at path, sampled down to fit w x h; null when it can't be read. */
	public static Bitmap getLimitBitmap(String path, int w, int h) {
		if (path == null || !new File(path).exists()) return null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int sample = 1;
		while (opt.outWidth / (sample * 2) >= w && opt.outHeight / (sample * 2) >= h) sample *= 2;
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opt);
	}

	/** The picture at path scaled so that it covers w x h; null when it can't be read. */
	public static Bitmap getScaleBitmap(String path, int w, int h) {
		Bitmap src = getLimitBitmap(path, w, h);
		if (src == null || src.getWidth() == 0 || src.getHeight() == 0) return src;
		float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
		return Bitmap.createScaledBitmap(src, Math.max(w, Math.round(src.getWidth() * scale)),
				Math.max(h, Math.round(src.getHeight() * scale)), true);
	}

	/** A drawable named like "drawable/icon"; null when the app has none of that name. */
	public static Drawable getResourceImage(Context context, String name) {
		if (name == null) return null;
		int id = context.getResources().getIdentifier(name, null, context.getPackageName());
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	/** Turns the bitmap upright by its EXIF orientation and saves it over path as JPEG. */
	public static Bitmap exifToDegrees(String path, Bitmap bitmap, int exifOrientation) {
		if (bitmap == null) return null;
		int degrees = exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		Bitmap out = bitmap;
		if (degrees != 0) {
			Matrix m = new Matrix();
			m.postRotate(degrees);
			out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		try (FileOutputStream fos = new FileOutputStream(path)) {
			out.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	public static void setAutoRotationMode(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	/** 開錢櫃: the ESC/POS drawer kick (ESC p 0 25 250) to the receipt printer at SYS/BAR_IP 4:5. */
	public static void openCashDraw(Context context) {
		PosUtilis.sendBytes(getIni(context, "SYS", "BAR_IP", 4), toInt(getIni(context, "SYS", "BAR_IP", 5)),
				new byte[] { 0x1B, 0x70, 0x00, 0x19, (byte) 0xFA });
	}

	/** 收據列印: the receipt text, in BIG5, to the receipt printer at address:port. */
	public static void TaxPrint(Context context, StringBuffer sPrintB, String address, int port) {
		try {
			byte[] data = new String(sPrintB.toString().getBytes("UTF8")).getBytes("BIG5");
			if (PosUtilis.sendBytes(address, port, data))
				Toast.makeText(context, "已成功傳送資訊到印表機!!", Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
