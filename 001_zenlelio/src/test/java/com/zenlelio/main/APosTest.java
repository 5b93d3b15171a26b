/*
 * Drives APos under Robolectric, with one Shop fixture f per test. goods inserts qdetail rows and
 * f.bill seeds bills. key types into edIn and presses Enter, menu long-presses a listed line and
 * picks a menu item, and answer replies to a lookup started for a result. Tests check the intents
 * APos starts, as rendered by Shop.describe, and the qhead and qitems rows left behind. pos_mode 0
 * starts a new bill and pos_mode 1 opens the bill named by pos_formno.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;
import com.zenlelio.lib.Utilis;

/**
 * APos, behind the contract check, started as QPosff's 新增 starts it (pos_mode 0, kind 30): the
 * prefix commands ($ customer, / clerk, . hand number, * name search, goods-colour-size, a plain
 * goods number, + save), then a line's quantity, price and discount; qhead and qitems hold the bill.
 */
@RunWith(RobolectricTestRunner.class)
public class APosTest {

	Shop f = new Shop();

	@Test
	public void entersABillWithThePrefixCommands() {
		Utilis.putIni(f.ctx, "SYS", "DATA_SEND", "1", 7);
		goods("G1", "襯衫", "01，02", "白，黑", "M,L", 100);
		goods("G2", "外套", "01", "白", "F", 300);
		// OLD is a bill for C9 five days back; its line gets hand number H7 as G1-02-L at 100, so
		// ".H7" below can bring that line into the new bill.
		f.bill("OLD", "30", "AA", "C9", "舊客", "Y", "N", Shop.day(-5), 200);
		SQLiteDatabase db = Utilis.getDB(f.ctx);
		// C1 is stored with TR 30 and 002 with TR 40; the two lookups below carry qcustf_qkind 30
		// and 40 to match.
		db.execSQL("insert into qcust (TR,CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE,BANKNO,S2) values ('30','C1','王小明',100,5,0,'1'),"
				+ " ('40','002','店員乙',100,5,0,'1')");
		db.execSQL("update qitems set HANDNO='H7', GOODSNOS='G1-02-L', P5=100 where FORMNO='OLD'");
		db.close();
		APos a = Robolectric.buildActivity(APos.class, new Intent(f.ctx, APos.class).putExtra("pos_mode", 0)
				.putExtra("pos_qkind", 30).putExtra("pos_dept", "SOS").putExtra("pos_where", 0).putExtra("pos_group", 2))
				.setup().get();
		ShadowActivity s = Shadows.shadowOf(a);
		List<String> opened = new ArrayList<String>();
		// "$" and "/" each start a QCustff lookup for a result; answer replies with the key, and
		// the bill takes it as USER and EMPID.
		key(a, "$C1");
		opened.add(answer(s, "C1"));
		key(a, "/002");
		opened.add(answer(s, "002"));
		// Lowercase input is matched as G1-01-M. G2 alone adds G2-01-F, its only colour and size.
		// .H7 adds G1-02-L from the OLD bill.
		for (String in : new String[] { "g1-01-m", "G2", ".H7" }) key(a, in);
		key(a, "*外");
		// The regex keeps only the GalleryChild value after the class name, giving "GalleryViewP
		// 外".
		opened.add(Shop.describe(s.getNextStartedActivity()).replaceAll("GalleryChild=([^,]*),.*", "$1"));
		ListView list = (ListView) a.findViewById(R.id.list_pitem);
		// The line is found by its goods number, not by its position in the list.
		for (int i = 0; i < list.getCount(); i++) {
			if ("G1-01-M".equals(((com.zenlelio.format.PItemData) list.getItemAtPosition(i)).mGoodsNos)) list.performItemClick(null, i, i);
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edcount)).setText("3");
		((EditText) d.findViewById(R.id.eduprice)).setText("90");
		((EditText) d.findViewById(R.id.ediscount)).setText("80");
		// Count 3 at price 90 with discount 80 gives 3 × 90 × 0.8 = 216, the SUBPRICE checked
		// below.
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Shop.idle();
		key(a, "+");
		// The generated form number is masked so the intent can be compared as a fixed string; it
		// carries pos_where=1 although APos was started with 0.
		opened.add(Shop.describe(s.getNextStartedActivityForResult().intent).replaceAll("pos_formno=\\S+", "pos_formno"));
		assertEquals(Arrays.asList("QCustff pos_dept=SOS qcustf_key=C1 qcustf_mode=2 qcustf_qkind=30",
				"QCustff pos_dept=SOS qcustf_key=002 qcustf_mode=2 qcustf_qkind=40", "GalleryViewP 外",
				"QPosSave pos_formno pos_group=2 pos_mode=0 pos_npart=0 pos_qkind=30 pos_where=1"), opened);
		String fno = f.one("select FORMNO from qhead where FORMNO<>'OLD'");
		// ATOT is 3 + 1 + 1 = 5 pieces and BSUM is 216 + 100 + 300 = 616.
		assertEquals("C1 002 5.0 616.0", f.one("select USER||' '||EMPID||' '||ATOT||' '||BSUM from qhead where FORMNO=?", fno));
		assertEquals("G1-01-M 3.0 216.0|G1-02-L 1.0 100.0|G2-01-F 1.0 300.0", f.one("select group_concat(l, '|') from (select GOODSNOS||' '||UNIT30||' '||SUBPRICE as l"
				+ " from qitems where FORMNO=? order by GOODSNOS)", fno));
	}

	@Test
	public void anUnknownGoodsNumberIsReportedAndAddsNothing() {
		APos a = Robolectric.buildActivity(APos.class, new Intent(f.ctx, APos.class).putExtra("pos_mode", 0)
				.putExtra("pos_qkind", 30).putExtra("pos_dept", "SOS")).setup().get();
		// The toast repeats the number in uppercase, and no qitems row is written.
		key(a, "zz9");
		assertEquals("ZZ9查無此貨號!!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("0", f.one("select count(*) from qitems"));
	}

	@Test
	public void anExistingBillLinesAreDeletedTrackedReprintedMovedThenTheBillDeleted() {
		f.bill("B1", "30", "AA", "C1", "王小明", "N", "N", Shop.day(0), 200);
		SQLiteDatabase db = Utilis.getDB(f.ctx);
		for (String g : new String[] { "G1-02-L", "G2-01-F" }) {
			// Each extra line copies B1's seeded line, with GOODSNO from the first two characters,
			// its own GOODSNOS, and a creation time ending in the goods digit.
			db.execSQL("insert into qitems (FORMNO,TR,QKIND,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,DEPTNO,GOODSNO,"
					+ "GOODSNOS,GOODSNAME,UNIT,UNIT30,UNITPRICE,SUBPRICE) select FORMNO,TR,QKIND,FORMDATE,?,ISCONFIRM,ISCHECK,USER,"
					+ "USERNAME,DEPTNO,?,?,GOODSNAME,1,1,100,100 from qitems where FORMNO='B1' limit 1",
					new Object[] { "2612180000" + g.charAt(1), g.substring(0, 2), g });
		}
		db.close();
		APos a = Robolectric.buildActivity(APos.class, new Intent(f.ctx, APos.class).putExtra("pos_mode", 1)
				.putExtra("pos_formno", "B1").putExtra("pos_qkind", 30).putExtra("pos_dept", "SOS").putExtra("pos_where", 0)
				.putExtra("pos_group", 2)).setup().get();
		ShadowActivity s = Shadows.shadowOf(a);
		// Item 7 on G1-01-M opens QHis for a result and item 6 starts QPosSave in pos_mode 2, as
		// the recorded intents show.
		menu(a, "G1-02-L", 2);
		menu(a, "G1-01-M", 7);
		List<String> opened = new ArrayList<String>();
		opened.add(Shop.describe(s.getNextStartedActivityForResult().intent));
		menu(a, "G1-01-M", 6);
		opened.add(Shop.describe(s.getNextStartedActivity()));
		menu(a, "G2-01-F", 9);
		a.findViewById(R.id.btn_dels).performClick();
		// Choice 0 answers the dialog that btn_dels opens.
		Shop.pick(0);
		assertEquals(Arrays.asList("QHis QHis_Goods=G1 QHis_User=C1 QHis_kind=30 QHis_mode=1",
				"QPosSave pos_formno=B1 pos_group=1 pos_mode=2 pos_npart=0 pos_qkind=30 pos_where=5"), opened);
		// Afterwards, G2-01-F is the only line joined to a bill, that bill has ISCONFIRM R and
		// ISCHECK Y, and exactly one other bill belongs to C1.
		assertEquals("G2-01-F R Y", f.one("select i.GOODSNOS||' '||h.ISCONFIRM||' '||h.ISCHECK from qitems i, qhead h where i.FORMNO=h.FORMNO"));
		assertEquals("1", f.one("select count(*) from qhead where FORMNO<>'B1' and USER='C1'"));
	}

	@Test
	public void aLineMovedToPreorderOfflineLeavesTheBillRecounted() {
		f.bill("B1", 230, "G1-01-S", "G1-01-M", "G1-01-L");
		APos a = Robolectric.buildActivity(APos.class, new Intent(f.ctx, APos.class).putExtra("pos_mode", 1)
				.putExtra("pos_formno", "B1").putExtra("pos_qkind", 30).putExtra("pos_dept", "SOS").putExtra("pos_group", 2))
				.setup().get();
		// Three lines at 230 each: after item 8 on G1-01-M, the button shows $460, the list keeps
		// 2 lines, B1 holds 2 and 460, and another bill holds 1 and 230.
		menu(a, "G1-01-M", 8);
		assertEquals("$460 2 2 460|1 230", ((android.widget.Button) a.findViewById(R.id.btn_receive)).getText() + " "
				+ ((ListView) a.findViewById(R.id.list_pitem)).getCount() + " " + f.one("select group_concat(ATOT||' '||ASUM, '|')"
				+ " from (select cast(ATOT as int) ATOT,cast(ASUM as int) ASUM from qhead order by FORMNO<>'B1')"));
	}

	@Test
	public void anExistingBillGetsItsDateAndRemarksChanged() {
		f.bill("B1", "30", "AA", "C1", "王小明", "N", "N", Shop.day(0), 200);
		APos a = Robolectric.buildActivity(APos.class, new Intent(f.ctx, APos.class).putExtra("pos_mode", 1)
				.putExtra("pos_formno", "B1").putExtra("pos_qkind", 30).putExtra("pos_dept", "SOS").putExtra("pos_group", 2))
				.setup().get();
		a.findViewById(R.id.btn_date).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.DatePicker) d.findViewById(R.id.dp1)).updateDate(2025, 2, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shop.idle();
		a.findViewById(R.id.edps1).performClick();
		Shop.pick(1);
		a.findViewById(R.id.edps).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edtsh)).setText("週五;取貨");
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Shop.idle();
		assertEquals("2025-03-01 宅配 週五；取貨", f.one("select FORMDATE||' '||PS1||' '||PS from qhead"));
	}

	@Test
	public void aPurchaseVendorChangeStoresAndPricesByTheVendorsTradeType() {
		Utilis.putIni(f.ctx, "SYS", "DATA_SEND", "1", 7);
		goods("G1", "襯衫", "01", "白", "M", 100);
		f.exec("insert into qfact (TR,FACTNO,FACTNAME,DISCOUNT,TRADETYPE,EMPID) values ('10','V3','布行',100,3,'1')");
		APos a = Robolectric.buildActivity(APos.class, new Intent(f.ctx, APos.class).putExtra("pos_mode", 0)
				.putExtra("pos_qkind", 10).putExtra("pos_dept", "SOS")).setup().get();
		a.findViewById(R.id.btn_custp).performClick();
		ShadowActivity s = Shadows.shadowOf(a);
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("qfact_key", "V3"));
		key(a, "G1-01-M");
		// The bill head and its line both take V3's TRADETYPE 3, and the line is priced at 100.
		assertEquals("V3 3 3 100.0", f.one("select h.USER||' '||h.TRADETYPE||' '||i.TRADETYPE||' '||i.UNITPRICE from qhead h, qitems i"
				+ " where i.FORMNO=h.FORMNO"));
	}

	@Test
	public void goodsHistoryListsTheCustomersSales() {
		f.bill("B1", "30", "AA", "C1", "王小明", "Y", "N", Shop.day(0), 200);
		APos a = Robolectric.buildActivity(APos.class, new Intent(f.ctx, APos.class).putExtra("pos_mode", 1)
				.putExtra("pos_formno", "B1").putExtra("pos_qkind", 30).putExtra("pos_dept", "SOS")).setup().get();
		Shop.tap(a, R.id.btn_dis02);
		// The seeded bill appears in the history as 2 pieces at an average of 100, totalling 200.
		assertEquals("襯衫|銷貨:2.0件|均價:100|合計:200|G1/" + Shop.day(0) + "|白/M|",
				Shop.text(Shop.next(a), R.id.list_item_expandh).replace("\n", "|"));
	}

	@Test
	public void aBillSettledInCloudModeReachesAnotherInstallAndTheCloudReport() throws Exception {
		Utilis.putIni(f.ctx, "SYS", "DATA_SEND", "1", 7);
		goods("G1", "襯衫", "01", "白", "M", 100);
		f.exec("insert into qcust (TR,CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE,BANKNO,S2) values ('30','C1','王小明',100,5,0,'1')");
		f.cloudShop();
		APos a = Robolectric.buildActivity(APos.class, new Intent(f.ctx, APos.class).putExtra("pos_mode", 0)
				.putExtra("pos_qkind", 30).putExtra("pos_dept", "SOS").putExtra("pos_where", 0).putExtra("pos_group", 2))
				.setup().get();
		ShadowActivity s = Shadows.shadowOf(a);
		key(a, "$C1");
		answer(s, "C1");
		key(a, "G1-01-M");
		key(a, "+");
		Intent save = s.getNextStartedActivityForResult().intent;
		Activity q = Shop.open(save);
		// Saving with owl_last leaves the whole 100 unpaid, which the report must show.
		Shop.click(q, R.id.owl_last); // on account: nothing paid now
		Shop.click(q, R.id.now_save);
		Shop.reply(a, save, q);
		String fno = f.one("select FORMNO from qhead where ISCONFIRM='Y'");
		// Clearing both tables before qposff means the bill found afterwards can only have come
		// back from the cloud.
		f.exec("delete from qhead"); // the other install, which has not downloaded yet
		f.exec("delete from qitems");
		Utilis.putIni(f.ctx, "SYS", "AUPDATE", "0", 7);
		f.qposff(30, "AA");
		assertEquals("Y0 C1 100.0 G1-01-M", f.one("select h.TR||' '||h.USER||' '||h.BSUM||' '||i.GOODSNOS from qhead h, qitems i"
				+ " where h.FORMNO=? and i.FORMNO=h.FORMNO", fno));
		Activity rep = Shop.start(com.zenlelio.lib.QRep_02.class, new Intent().putExtra("QRep_Dept", "AA").putExtra("QRep_02", 30)
				.putExtra("QRep_who", "QPosff").putExtra("QRep_user", ""));
		// The report fills its list asynchronously, so the test waits for text before reading it.
		Shop.waitFor(() -> Shop.text(rep, R.id.list_item).length() > 0);
		String shown = Shop.text(rep, R.id.list_item);
		assertTrue(shown, shown.startsWith("C1/王小明") && shown.contains("未收:100"));
	}

	/** Long-presses the line of goodsNos and picks item of its menu. */
	static void menu(APos a, String goodsNos, int item) {
		ListView list = (ListView) a.findViewById(R.id.list_pitem);
		for (int i = 0; i < list.getCount(); i++) {
			if (goodsNos.equals(((com.zenlelio.format.PItemData) list.getItemAtPosition(i)).mGoodsNos)) {
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
				Shop.pick(item);
				return;
			}
		}
		throw new AssertionError(goodsNos + " not listed");
	}

	/**
	 * Inserts one qdetail row, with P5 and P3 at price and P1 at half of it; for example, price
	 * 100 gives P1 50.
	 */
	void goods(String no, String name, String colorNos, String colors, String sizes, double price) {
		ContentValues v = new ContentValues();
		v.put("GOODSNO", no);
		v.put("SOURCENO", no);
		v.put("GOODSNAME", name);
		v.put("COLORNO", colorNos);
		v.put("COLOR", colors);
		v.put("SIZE", sizes);
		v.put("P5", price);
		v.put("P3", price);
		v.put("P1", price / 2);
		v.put("UNIT", 1);
		v.put("BATCH", "B1");
		SQLiteDatabase db = Utilis.getDB(f.ctx);
		db.insert("qdetail", null, v);
		db.close();
	}

	/** Types text into the entry field and presses Enter. */
	static void key(APos a, String text) {
		// Shop.idle runs after Enter, so the next key press or assertion sees what the entry
		// triggered.
		EditText in = (EditText) a.findViewById(R.id.edIn);
		in.setText(text);
		in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Shop.idle();
	}

	/** The lookup APos opened for a result, answered with qcust_key. */
	static String answer(ShadowActivity s, String key) {
		// Takes the next intent started for a result, replies RESULT_OK with qcust_key, and
		// returns the described intent so the test can check its extras.
		ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
		s.receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("qcust_key", key));
		Shop.idle();
		return Shop.describe(r.intent);
	}
}
