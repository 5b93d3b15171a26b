package com.zenlelio.lib;

import java.util.LinkedList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.format.DefaultData;
import com.zenlelio.format.ItemData;
import com.zenlelio.format.PItemData;
import com.zenlelio.main.ManageAccount;

/**
 * Reads of the shop database shared by the screens: defaults, accounts, goods, bills, vendors,
 * colour codes and stock. Each method opens and closes its own handle, except getStk, which
 * works on the caller's.
 */
public class DBUtil {

	private static String str(Cursor cs, String col) {
		int i = cs.getColumnIndex(col);
		if (i < 0 || cs.isNull(i)) return "";
		return cs.getString(i);
	}

	private static double dbl(Cursor cs, String col) {
		int i = cs.getColumnIndex(col);
		return (i < 0) ? 0 : cs.getDouble(i);
	}

	private static int num(Cursor cs, String col) {
		int i = cs.getColumnIndex(col);
		return (i < 0) ? 0 : cs.getInt(i);
	}

	/** The purchase defaults: the row of qc_default with its country name and icon. */
	public static class Default {
		public static DefaultData getDefaultData(Context context) {
			DefaultData data = new DefaultData();
			SQLiteDatabase db = Utilis.getDB(context);
			Cursor cs = db.rawQuery("select a.*, b.NAME as CNAME, b.PIC as CPIC from qc_default a"
					+ " left join qc_country b on a.COUNTRY=b._ID", null);
			if (cs.moveToFirst()) {
				data.nCountry = num(cs, "COUNTRY");
				data.country = str(cs, "CNAME");
				data.strCountryPic = str(cs, "CPIC");
				data.dBillRate = dbl(cs, "BILLRATE");
				data.batch = str(cs, "BATCH");
				data.factno = str(cs, "FACTNO");
				data.nItemState = num(cs, "STATE");
				data.nSourceNumber = num(cs, "SOURCENO");
				data.nItemProduct = num(cs, "PRODUCT");
				data.nItemFirst = num(cs, "ITEMFIRST");
				data.nSeason = num(cs, "SEASON");
				data.nYear = num(cs, "YEAR");
				data.employ = str(cs, "EMPLOY");
				data.nAccountId = num(cs, "ACCOUNT");
				data.nHid = str(cs, "HID");
				data.nBarOut = num(cs, "BAROUT");
				data.nFileOut = num(cs, "FILEOUT");
				data.nPrintOut = num(cs, "PRINTOUT");
				data.nCa1 = num(cs, "CA1"); data.nCa2 = num(cs, "CA2"); data.nCa3 = num(cs, "CA3");
				data.nCb1 = num(cs, "CB1"); data.nCb2 = num(cs, "CB2"); data.nCb3 = num(cs, "CB3");
				data.nCc1 = num(cs, "CC1"); data.nCc2 = num(cs, "CC2"); data.nCc3 = num(cs, "CC3");
				data.nCd1 = num(cs, "CD1"); data.nCd2 = num(cs, "CD2"); data.nCd3 = num(cs, "CD3");
			}
			cs.close();
			db.close();
			return data;
		}
	}

	/** The accounts (qc_account) in _ID order. */
	public static class CAccount {
		public static LinkedList<ManageAccount.AccountData> getAccountData(Context context) {
			LinkedList<ManageAccount.AccountData> list = new LinkedList<ManageAccount.AccountData>();
			SQLiteDatabase db = Utilis.getDB(context);
			Cursor cs = db.rawQuery("select _ID,NAME,ACCNO from qc_account order by _ID", null);
			while (cs.moveToNext()) {
				ManageAccount.AccountData data = new ManageAccount.AccountData();
				data.nID = cs.getInt(0);
				data.strText = str(cs, "NAME");
				String accno = str(cs, "ACCNO");
				data.strShowInfo = (accno.length() > 0) ? data.strText + " " + accno : data.strText;
				list.add(data);
			}
			cs.close();
			db.close();
			return list;
		}
	}

	/** One goods record of qdetail. */
	public static class CItem {
		/** The qdetail row with this MID (empty fields when there is none); bPic also reads its picture. */
		public static ItemData getData(Context context, int mid, boolean bPic) {
			ItemData data = new ItemData();
			SQLiteDatabase db = Utilis.getDB(context);
			Cursor cs = db.rawQuery("select * from qdetail where MID=?", new String[] { String.valueOf(mid) });
			if (cs.moveToFirst()) {
				data.GoodsNo = str(cs, "GOODSNO");
				data.goodsname = str(cs, "GOODSNAME");
				data.batch = str(cs, "BATCH");
				data.mColors = str(cs, "COLOR");
				data.mColorsNo = str(cs, "COLORNO");
				data.mSizes = str(cs, "SIZE");
				if (bPic) data.pic1 = str(cs, "PIC");
				data.dP0 = dbl(cs, "P0");
				data.dP1 = dbl(cs, "P1");
				data.dP2 = dbl(cs, "P2");
				data.dP3 = dbl(cs, "P3");
				data.dP4 = dbl(cs, "P4");
				data.dP5 = dbl(cs, "P5");
			}
			cs.close();
			db.close();
			return data;
		}
	}

	/** Bills: the head (qhead) and the lines (qitems) of one form. */
	public static class PItem {
		/**
		 * The bill FORMNO=fno of kind QKIND=kind: its head when bHead, else its newest line.
		 * Text columns that are empty come back as "".
		 */
		public static PItemData getData(Context context, String fno, String kind, boolean bHead) {
			PItemData data = new PItemData();
			SQLiteDatabase db = Utilis.getDB(context);
			Cursor cs = db.rawQuery("select * from " + (bHead ? "qhead" : "qitems")
					+ " where FORMNO=? and QKIND=? order by CREATEDATETIME desc", new String[] { fno, kind });
			if (cs.moveToFirst()) data = parse(cs, bHead);
			cs.close();
			db.close();
			return data;
		}

		/** The qitems row under the cursor. */
		public static PItemData parseData(Cursor cursor) {
			return parse(cursor, false);
		}

		private static PItemData parse(Cursor cs, boolean bHead) {
			PItemData data = new PItemData();
			data.mFno = str(cs, "FORMNO");
			data.nID = num(cs, "ID");
			data.mTR = str(cs, "TR");
			data.mKind = str(cs, "QKIND");
			data.mHandno = str(cs, "HANDNO");
			data.mFormdate = str(cs, "FORMDATE");
			data.mTime = str(cs, "CREATEDATETIME");
			data.mIsconfirm = str(cs, "ISCONFIRM");
			data.mIscheck = str(cs, "ISCHECK");
			data.mEmpid = str(cs, "EMPID");
			data.mEmpname = str(cs, "EMPNAME");
			data.mUser = str(cs, "USER");
			data.mUsername = str(cs, "USERNAME");
			data.nTrade = num(cs, "TRADETYPE");
			data.mDeptno = str(cs, "DEPTNO");
			data.mOrddate = str(cs, "ORDDATE");
			data.mFinedate = str(cs, "FINEDATE");
			if (bHead) {
				data.mIslist = str(cs, "ISLIST");
				data.mAtmdate = str(cs, "ATMDATE");
				data.mBankno = str(cs, "BANKNO");
				data.mBankname = str(cs, "BANKNAME");
				data.dOrdcash = dbl(cs, "ORDCASH");
				data.dOrdcard = dbl(cs, "ORDCARD");
				data.dCash = dbl(cs, "CASH");
				data.dCard = dbl(cs, "CARD");
				data.dAtm = dbl(cs, "ATM");
				data.dTrcash = dbl(cs, "TRCASH");
				data.dAtot = dbl(cs, "ATOT");
				data.dAsum = dbl(cs, "ASUM");
				data.dBsum = dbl(cs, "BSUM");
				data.dCosts = dbl(cs, "COSTS");
				data.dTuresum = dbl(cs, "TURESUM");
				data.dDismoney = dbl(cs, "DISMONEY");
				data.mhPs = str(cs, "PS");
				data.mhPs1 = str(cs, "PS1");
				data.mhPs2 = str(cs, "PS2");
				return data;
			}
			data.mSupply = str(cs, "SUPPLY");
			data.mSourceNo = str(cs, "SOURCENO");
			data.mBatch = str(cs, "BATCH");
			data.mGoodsNo = str(cs, "GOODSNO");
			data.mGoodsNos = str(cs, "GOODSNOS");
			data.mGoodsName = str(cs, "GOODSNAME");
			data.mGoodsType = str(cs, "GOODSTYPE");
			data.mColor = str(cs, "COLOR");
			data.mSize = str(cs, "SIZE");
			data.mUnit1 = str(cs, "UNIT1");
			data.mUnit2 = str(cs, "UNIT2");
			data.mColors = str(cs, "COLORS");
			data.mSizes = str(cs, "SIZES");
			data.dUnit = dbl(cs, "UNIT");
			data.dUnit10 = dbl(cs, "UNIT10");
			data.dUnit20 = dbl(cs, "UNIT20");
			data.dUnit30 = dbl(cs, "UNIT30");
			data.dUnit40 = dbl(cs, "UNIT40");
			data.dUnitprice = dbl(cs, "UNITPRICE");
			data.dDiscount = dbl(cs, "DISCOUNT");
			data.dsubprice = dbl(cs, "SUBPRICE");
			data.dAcost = dbl(cs, "ACOST");
			data.dRate = dbl(cs, "RATE");
			data.dRateprice = dbl(cs, "RATEPRICE");
			data.dRealsum = dbl(cs, "REALSUM");
			data.dP0 = dbl(cs, "P0");
			data.dP1 = dbl(cs, "P1");
			data.dP2 = dbl(cs, "P2");
			data.dP3 = dbl(cs, "P3");
			data.dP4 = dbl(cs, "P4");
			data.dP5 = dbl(cs, "P5");
			data.nSeason = num(cs, "SEASON");
			data.mYear = str(cs, "YEAR");
			data.mCountry = str(cs, "COUNTRY");
			data.mPic = str(cs, "PIC");
			data.mPS = str(cs, "PS");
			return data;
		}
	}

	/** The counterpart of a bill: a vendor (qfact) for kind 10, otherwise a qcust row of TR kind[0]+"0". */
	public static class CFact {
		/** Whether the counterpart no exists (with this name too, when name is not empty). */
		public static boolean isQFactExist(Context context, String no, String name, int kind) {
			SQLiteDatabase db = Utilis.getDB(context);
			Cursor cs;
			if (kind == 10)
				cs = db.rawQuery("select FACTNO from qfact where FACTNO=? and (?='' or FACTNAME=?)",
						new String[] { no, name, name });
			else
				cs = db.rawQuery("select CUSTNO from qcust where CUSTNO=? and TR=? and (?='' or CUSTNAME=?)",
						new String[] { no, (kind / 10) + "0", name, name });
			boolean exist = cs.getCount() > 0;
			cs.close();
			db.close();
			return exist;
		}

		/**
		 * Adds the counterpart no in dept with the default name and trade of the kind (INIH USERNAME,
		 * USERTRADE); nPrice is the price flag (qfact EMPID, qcust S2: 1 standard, else history).
		 */
		public static long createNewFact(Context context, String no, String dept, int nPrice, int kind) {
			String name = Utilis.getIni(context, "INIH", "USERNAME", kind / 10);
			int trade = Utilis.toInt(Utilis.getIni(context, "INIH", "USERTRADE", kind / 10));
			String time = DateUtil.getSystemTime().substring(2, 14);
			ContentValues value = new ContentValues();
			value.put("DEPTNO", dept);
			value.put("DISCOUNT", 100);
			value.put("TRADETYPE", trade);
			value.put("BANKNO", 0);
			value.put("STATE", "1");
			String table;
			if (kind == 10) {
				table = "qfact";
				value.put("TR", "10");
				value.put("FACTNO", no);
				value.put("FACTNAME", name);
				value.put("EMPID", String.valueOf(nPrice));
				value.put("CREATEDATETIME", time);
			} else {
				table = "qcust";
				value.put("TR", (kind / 10) + "0");
				value.put("CUSTNO", no);
				value.put("CUSTNAME", name);
				value.put("S2", String.valueOf(nPrice));
				value.put("CREATEDATE", DateUtil.getCurrentDate());
				value.put("CREATETIME", time);
			}
			SQLiteDatabase db = Utilis.getDB(context);
			long result = db.insert(table, null, value);
			db.close();
			return result;
		}
	}

	/**
	 * The colour code as "NO;TXT;colour": the colour is qc_color.PIC as a decimal int (PIC holds
	 * "0XAARRGGBB" or a decimal). An unknown code gives "code;code;0".
	 */
	public static String ColorGetTxt(Context context, String code) {
		String txt = code + ";" + code + ";0";
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = db.rawQuery("select NO,TXT,PIC from qc_color where NO=?", new String[] { code });
		if (cs.moveToFirst()) {
			String pic = cs.isNull(2) ? "" : cs.getString(2).trim();
			int color;
			if (pic.toUpperCase().startsWith("0X")) {
				try {
					color = (int) Long.parseLong(pic.substring(2), 16);
				} catch (NumberFormatException e) {
					color = 0;
				}
			} else {
				color = Utilis.toInt(pic);
			}
			txt = str(cs, "NO") + ";" + str(cs, "TXT") + ";" + color;
		}
		cs.close();
		db.close();
		return txt;
	}

	/**
	 * Stock text of goodsNos (goods-colour-size) in dept, from the lines on file: received (UNIT10)
	 * and shipped in (UNIT20 with USER=dept), less shipped out (UNIT20), sold (UNIT30) and staff
	 * bought (UNIT40) by dept. "庫存:n"; a line that takes goods out (kind 20 and up, plusMinus 1)
	 * when n is below 1 gets " 庫存不足" added. The caller's db stays open.
	 */
	public static String getStk(Context context, SQLiteDatabase db, int kind, String dept, String cust,
			String goodsNos, int plusMinus) {
		double stk = 0;
		Cursor cs = db.rawQuery("select total(case when DEPTNO=? then ifnull(UNIT10,0)-ifnull(UNIT20,0)-ifnull(UNIT30,0)-ifnull(UNIT40,0) end),"
				+ " total(case when USER=? then ifnull(UNIT20,0) end) from qitems"
				+ " where GOODSNOS=? and (DEPTNO=? or USER=?) and (TR is null or TR<>'Y2')",
				new String[] { dept, dept, goodsNos, dept, dept });
		if (cs.moveToFirst()) stk = cs.getDouble(0) + cs.getDouble(1);
		cs.close();
		String txt = "庫存:" + Math.round(stk);
		if (kind >= 20 && plusMinus > 0 && stk < 1) txt += " 庫存不足";
		return txt;
	}
}
