package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sync through the cloud stand-in: one install uploads a changed bill, a deleted bill, a cash-book
 * entry and its masters; a second install's downloads (as its screens run them on resume) bring
 * them into its tables. The second install is the same device with its tables emptied.
 */
@RunWith(RobolectricTestRunner.class)
public class DBCloudSyncTest extends Shop {

	@Test
	public void uploadsReachAnotherInstallOnResume() throws Exception {
		startCloud();
		bill("F1", "Y1", "M", "L");
		bill("F2", "Y2");
		SQLiteDatabase db = Utilis.getDB(ctx);
		ContentValues m = new ContentValues();
		m.put("DEPTNO", "D1");
		m.put("FORMDATE", "2025-03-01");
		m.put("QNOM", "6100");
		m.put("QATYPE", "雜支");
		m.put("CTIME", "120000");
		m.put("MOUT", 250);
		m.put("TR", "Y1");
		db.insert("qmacc", null, m);
		db.execSQL("insert into qcust (CUSTNO,CUSTNAME,TR) values ('C1','王小明','30')");
		db.execSQL("insert into qfact (FACTNO,FACTNAME) values ('V1','布行')");
		db.close();

		DBCloud.aa1_aa0_update_HI(ctx);
		DBCloud.aa1_aa0_update_qmacc(ctx);
		DBCloud.aa1_aa0_qcust(ctx);
		DBCloud.aa1_aa0_qfact(ctx);
		assertEquals("Y0", one("select TR from qhead where FORMNO='F1'"));
		assertNull(one("select TR from qhead where FORMNO='F2'"));

		// the other install: its own tables, which still hold F2 from before its deletion
		db = Utilis.getDB(ctx);
		for (String t : new String[] { "qhead", "qitems", "qmacc", "qcust", "qfact" }) db.execSQL("delete from " + t);
		db.close();
		for (int f = 1; f <= 8; f++) Utilis.putIni(ctx, "SYS", "AUPDATE", "0", f);
		bill("F2", "Y0", "S");

		DBCloud.aa0_aa1_auto_HI(ctx, 30);
		DBCloud.aa0_aa1_auto_qdetail_n(ctx);
		DBCloud.aa0_aa1_auto_qmacc(ctx);

		assertEquals("Y0", one("select TR from qhead where FORMNO='F1'"));
		assertEquals("2", one("select count(*) from qitems where FORMNO='F1'"));
		assertEquals("G1-01-L", one("select GOODSNOS from qitems where FORMNO='F1' order by GOODSNOS"));
		assertEquals("0", one("select count(*) from qhead where FORMNO='F2'"));
		assertEquals("0", one("select count(*) from qitems where FORMNO='F2'"));
		assertEquals("1", one("select count(*) from qmacc where QNOM='6100' and MOUT=250 and TR='Y0'"));
		assertEquals("王小明", one("select CUSTNAME from qcust where CUSTNO='C1'"));
		assertEquals("布行", one("select FACTNAME from qfact where FACTNO='V1'"));
	}

	/** A sent bill emptied here goes back to its kind as TR (as APos does): a download must not bring its old lines back. */
	@Test
	public void downloadKeepsABillEmptiedHere() throws Exception {
		startCloud();
		bill("F1", "Y1", "M", "L");
		DBCloud.aa1_aa0_update_HI(ctx);
		exec("delete from qitems where FORMNO='F1'");
		exec("update qhead set TR='30' where FORMNO='F1'");
		DBCloud.aa0_aa1_auto_HI(ctx, 30);
		assertEquals("30", one("select TR from qhead where FORMNO='F1'"));
		assertEquals("0", one("select count(*) from qitems where FORMNO='F1'"));
	}

	/** A harmless mistake: the cloud host does not answer; the changed bill keeps its mark for the next upload. */
	@Test
	public void silentCloudKeepsTheChangeMarked() throws Exception {
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		online("127.0.0.1:" + port);
		bill("F1", "Y1", "M");
		DBCloud.aa1_aa0_update_HI(ctx);
		assertEquals("Y1", one("select TR from qhead where FORMNO='F1'"));
	}
}
