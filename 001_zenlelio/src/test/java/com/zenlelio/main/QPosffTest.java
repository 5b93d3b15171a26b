/*
 * Tests QPosff, the bill list of one kind, using a Shop instance f. f inserts bills (number, kind,
 * department, customer number and name, two status flags, date and amount), opens the list through
 * f.qposff and queries the tables. Most tests change the view with the sort and date buttons,
 * long-press a row and pick a menu item. They then check the group rows through shown(), the
 * started intent through Shop.describe, the qhead and qitems rows, or the text f's printer
 * received. One test points the IMPORT settings at a local CloudServer and waits for the AUPDATE
 * stamp.
 */
package com.zenlelio.main;

import static com.zenlelio.lib.Shop.day;
import static com.zenlelio.lib.Shop.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;

/** QPosff, the bill list of one kind, started as StockManage starts it. */
@RunWith(RobolectricTestRunner.class)
public class QPosffTest {

	/**
	 * Used as a helper object rather than a base class, for ctx, bill, row, exec, one, qposff and
	 * the printer methods.
	 */
	Shop f = new Shop();

	/** The group rows of QPosff's list: the bill numbers, or the days of the day summary. */
	static List<String> shown(QPosff a) {
		// Each group is cast to QPosff.GroupData, so the list must hold that type in every view
		// this helper reads.
		ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(R.id.list_item_expand)).getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			out.add(((QPosff.GroupData) ad.getGroup(g)).SEARCH);
		}
		return out;
	}

	@Test
	public void eachKindListsOpenSettledPreorderAndHeldBills() {
		int[] kinds = { 10, 20, 21, 31, 40, 41 };
		String[] depts = { "AA", "SOS", "SOS", "A1", "SOS", "A1" };
		for (int i = 0; i < kinds.length; i++) {
			// Kinds opened with department SOS store their bills under AA; the other kinds use the
			// given department directly.
			String k = String.valueOf(kinds[i]), d = depts[i].equals("SOS") ? "AA" : depts[i];
			// The four bills of a kind differ only in their two flags (N/N, Y/N, O/Y and R/Y), and
			// each of the four views must show exactly one of them.
			f.bill(k + "OPEN", k, d, "C1", "王小明", "N", "N", day(0), 200);
			f.bill(k + "SETL", k, d, "C1", "王小明", "Y", "N", day(0), 200);
			f.bill(k + "PREO", k, d, "C1", "王小明", "O", "Y", day(0), 200);
			f.bill(k + "HELD", k, d, "C1", "王小明", "R", "Y", day(0), 200);
			QPosff a = f.qposff(kinds[i], depts[i]);
			List<List<String>> got = new ArrayList<List<String>>();
			got.add(shown(a));
			// The first view is the default one; the three sort buttons then switch views in the
			// order the expected lists give: settled, preorder, then held.
			for (int id : new int[] { R.id.btn_sort_number, R.id.btn_sort_cate, R.id.btn_sort_keepa }) {
				tap(a, id);
				got.add(shown(a));
			}
			assertEquals(k, Arrays.asList(Arrays.asList(k + "OPEN"), Arrays.asList(k + "SETL"), Arrays.asList(k + "PREO"),
					Arrays.asList(k + "HELD")), got);
		}
	}

	@Test
	public void daySummaryListsTheDaysOfTheWeek() {
		f.bill("B1", "31", "A1", "C1", "王小明", "Y", "N", day(-1), 300);
		f.bill("B2", "31", "A1", "C1", "王小明", "Y", "N", day(-3), 100);
		f.bill("B3", "31", "A1", "C1", "王小明", "Y", "N", day(-3), 100);
		QPosff a = f.qposff(31, "A1");
		// text_duration widens the range to a week and btn_prev_date moves it back so it covers
		// days -3 and -1; B2 and B3 share the single day -3 group.
		tap(a, R.id.text_duration);
		tap(a, R.id.btn_prev_date);
		assertEquals(Arrays.asList(day(-3), day(-1)), shown(a));
	}

	@Test
	public void weekSummaryListsEachDaysBillsAndTheDepositDayOnlyItsDeposit() {
		f.bill("31DEPO", "31", "A1", "C1", "王小明", "N", "Y", day(-5), 100);
		// The deposit bill is dated day -5, but its ORDDATE is moved to day -4 with ORDCASH 100
		// and CASH 0, so it appears under both days.
		f.exec("update qhead set ORDDATE=?, ORDCASH=100, CASH=0 where FORMNO='31DEPO'", day(-4));
		f.bill("31SET3", "31", "A1", "C1", "王小明", "Y", "N", day(-3), 100);
		f.bill("31SETY", "31", "A1", "C1", "王小明", "Y", "N", day(-1), 100);
		f.bill("31SETL", "31", "A1", "C1", "王小明", "Y", "N", day(0), 100);
		QPosff a = f.qposff(31, "A1");
		// btn_sort_pic gives the day summary, and each group is expanded so the iFormdate of its
		// child bills can be read.
		tap(a, R.id.btn_sort_pic);
		tap(a, R.id.text_duration);
		tap(a, R.id.btn_prev_date);
		ExpandableListView l = (ExpandableListView) a.findViewById(R.id.list_item_expand);
		ExpandableListAdapter ad = l.getExpandableListAdapter();
		List<String> got = new ArrayList<String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			l.expandGroup(g);
			String s = ((QPosff.GroupData) ad.getGroup(g)).SEARCH;
			for (int c = 0; c < ad.getChildrenCount(g); c++) s += " " + ((QPosff.PxData) ad.getChild(g, c)).iFormdate;
			got.add(s);
		}
		// Group 1 is day -4, the deposit day; its strText2 counts only the 100 deposit as paid,
		// with nothing due and nothing on credit.
		got.add(((QPosff.GroupData) ad.getGroup(1)).strText2);
		assertEquals(Arrays.asList(day(-5) + " 31DEPO", day(-4) + " 31DEPO", day(-3) + " 31SET3", day(-1) + " 31SETY",
				day(0) + " 31SETL", "應收:0.0 /實:100.0/賒:0.0"), got);
	}

	@Test
	public void dayRowPrintsTheDaysLabel() throws Exception {
		// The printer is started before anything is printed, so f.printed can collect what was
		// sent to it.
		f.startPrinter();
		f.bill("B1", "31", "A1", "C1", "王小明", "Y", "N", day(0), 300);
		QPosff a = f.qposff(31, "A1");
		tap(a, R.id.btn_sort_pic);
		// Long-pressing group 0 of the day summary and picking item 0 prints that day's label,
		// which must hold the heading line, the dated title and bill B1.
		Shop.longPress(a, 0);
		Shop.pick(0);
		String printed = f.printed(200);
		for (String line : new String[] { "善樂服飾有限公司", day(0) + " 銷貨單日結單", "B1" }) {
			assertEquals(line, true, printed.contains(line));
		}
	}

	@Test
	public void dayRowPrintsTheIncomeAndExpenseOfTheListedDept() throws Exception {
		f.startPrinter();
		f.bill("B1", "31", "A1", "C1", "王小明", "Y", "N", day(0), 300);
		f.row("qmacc", "FORMDATE", day(0), "DEPTNO", "A1", "QNOM", "1001", "QATYPE", "A1收入", "MINTO", 50, "CTIME", "1");
		f.row("qmacc", "FORMDATE", day(0), "DEPTNO", "AA", "QNOM", "2001", "QATYPE", "AA支出", "MOUT", 80, "CTIME", "2");
		QPosff a = f.qposff(31, "A1");
		tap(a, R.id.btn_sort_pic);
		Shop.longPress(a, 0);
		Shop.pick(0);
		String printed = f.printed();
		f.stopPrinter();
		// Only the A1 income line may print, because the list is for department A1 and the expense
		// row belongs to AA.
		assertEquals("true false", printed.contains("A1收入") + " " + printed.contains("AA支出"));
	}

	@Test
	public void dateButtonsStepByDayWeekAndMonth() {
		QPosff a = f.qposff(31, "A1");
		TextView t = (TextView) a.findViewById(R.id.text_duration);
		List<String> got = new ArrayList<String>();
		// The default view is one day and prev steps back one day. text_duration then widens to
		// the week from day -1 to day 6, and next moves a whole week. A list opened with 103 moves
		// by month instead.
		tap(a, R.id.btn_prev_date);
		got.add(t.getText().toString());
		tap(a, R.id.text_duration);
		got.add(t.getText().toString());
		tap(a, R.id.btn_next_date);
		got.add(t.getText().toString());
		QPosff m = f.qposff(31, "A1", 103);
		tap(m, R.id.btn_next_date);
		got.add(((TextView) m.findViewById(R.id.text_duration)).getText().toString());
		assertEquals(Arrays.asList("  日期 : " + slash(-1), " " + slash(-1) + "~" + slash(6), " " + slash(6) + "~" + slash(13),
				" " + month(1, 1) + "~" + month(2, 0)), got);
	}

	@Test
	public void searchFindsByAmountNameBillCustomerAndDate() {
		f.bill("A1P001", "31", "A1", "C1", "王小明", "O", "Y", day(-10), 1234);
		f.bill("A1P002", "31", "A1", "C2", "李大華", "O", "Y", day(0), 500);
		QPosff a = f.qposff(31, "A1");
		tap(a, R.id.btn_sort_cate);
		List<List<String>> got = new ArrayList<List<String>>();
		// The keys are tried in turn: "+1234" matches the amount 1234, 李大 matches the start of a
		// customer name, then a bill number, customer number C1 and a date are tried.
		for (String key : new String[] { "+1234", "李大", "A1P001", "C1", day(-10) }) {
			tap(a, R.id.btn_fbatch);
			AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) dlg.findViewById(R.id.edtsh)).setText(key);
			dlg.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			Shop.idle();
			got.add(shown(a));
		}
		assertEquals(Arrays.asList(Arrays.asList("A1P001"), Arrays.asList("A1P002"), Arrays.asList("A1P001"),
				Arrays.asList("A1P001"), Arrays.asList("A1P001")), got);
	}

	@Test
	public void rowMenusMoveABillToPreorderAndALineToHeld() {
		f.bill("A1S001", "31", "A1", "C1", "王小明", "N", "N", day(0), 200);
		QPosff a = f.qposff(31, "A1");
		// Item 3 moves the open bill to the preorder view. Item 0 on its expanded line then moves
		// the line to a new bill, leaving A1S001 marked O/Y with zero totals and the new bill R/Y
		// with 2 and 200.
		Shop.longPress(a, 0);
		Shop.pick(3);
		tap(a, R.id.btn_sort_cate);
		((android.widget.ExpandableListView) a.findViewById(R.id.list_item_expand)).expandGroup(0);
		Shop.longPress(a, 1);
		Shop.pick(0);
		assertEquals("A1S001 O Y 0.0 0.0|" + f.one("select max(FORMNO) from qhead") + " R Y 2.0 200.0",
				f.one("select group_concat(h.FORMNO||' '||h.ISCONFIRM||' '||h.ISCHECK||' '||h.ATOT||' '||h.BSUM, '|') from qhead h"));
		// The moved qitems row carries the same R/Y flags as its new head.
		assertEquals("R Y", f.one("select ISCONFIRM||' '||ISCHECK from qitems where FORMNO<>'A1S001'"));
	}

	@Test
	public void openBillMenuStillOffersChangeAfterThePreorderMenu() {
		f.bill("A1P001", "31", "A1", "C1", "王小明", "O", "Y", day(0), 200);
		f.bill("A1S001", "31", "A1", "C1", "王小明", "N", "N", day(0), 200);
		QPosff a = f.qposff(31, "A1");
		tap(a, R.id.btn_sort_cate);
		Shop.longPress(a, 0);
		// Item 1 of the preorder bill's menu is read before item 9 is picked; the menu that
		// follows in the btn_sort_company view must still offer the change item at index 1.
		String preorder = Shadows.shadowOf(Shop.dialog()).getItems()[1].toString();
		Shop.pick(9);
		tap(a, R.id.btn_sort_company);
		Shop.longPress(a, 0);
		assertEquals("保留 變更交易", preorder + " " + Shadows.shadowOf(Shop.dialog()).getItems()[1]);
	}

	@Test
	public void aBillMovedOfflineLeavesTheOpenListAtOnce() {
		f.bill("A1S001", "31", "A1", "C1", "王小明", "N", "N", day(0), 200);
		QPosff a = f.qposff(31, "A1");
		Shop.longPress(a, 0);
		Shop.pick(3);
		// Right after item 3 the open list must already be reloaded, with no group left.
		assertEquals(new ArrayList<String>(), shown(a));
	}

	@Test
	public void cloudModeMovePostsToTheStandInAndStoresItsStamp() throws Exception {
		stubs.CloudServer cloud = stubs.CloudServer.start(0, java.nio.file.Files.createTempDirectory("cloud").toFile(), 0, "ftp00", "ftp00pw");
		try {
			com.zenlelio.lib.Utilis.putIni(f.ctx, "SYS", "IMPORT", "127.0.0.1:" + cloud.getPort(), 1);
			com.zenlelio.lib.Utilis.putIni(f.ctx, "SYS", "IMPORT", "1", 3);
			f.bill("A1S001", "31", "A1", "C1", "王小明", "N", "N", day(0), 200);
			QPosff a = f.qposff(31, "A1");
			Shop.longPress(a, 0);
			Shop.pick(4);
			// Polls up to 100 times, 50 ms apart, running the looper each time, until AUPDATE
			// field 4 is no longer "0"; the stamp must then be a positive integer without leading
			// zeros.
			for (int i = 0; i < 100 && com.zenlelio.lib.Utilis.getIni(f.ctx, "SYS", "AUPDATE", 4).equals("0"); i++) {
				Thread.sleep(50);
				Shop.idle();
			}
			assertEquals("R Y true", f.one("select ISCONFIRM||' '||ISCHECK from qhead") + " "
					+ com.zenlelio.lib.Utilis.getIni(f.ctx, "SYS", "AUPDATE", 4).matches("[1-9]\\d*"));
		} finally {
			// stop runs in finally, so the server is shut down even when an assertion fails.
			cloud.stop();
		}
	}

	@Test
	public void lineTapMenuOpensGalleryPictureAndHistory() {
		f.bill("A1S001", "31", "A1", "C1", "王小明", "N", "N", day(0), 200);
		QPosff a = f.qposff(31, "A1");
		android.widget.ExpandableListView l = (android.widget.ExpandableListView) a.findViewById(R.id.list_item_expand);
		l.expandGroup(0);
		org.robolectric.shadows.ShadowActivity s = Shadows.shadowOf(a);
		List<String> got = new ArrayList<String>();
		for (int item : new int[] { 0, 3, 4 }) {
			// Each round clicks flat position 1, the first line under the expanded group 0, then
			// picks items 0, 3 and 4; these start GalleryViewP, GalleryViewS and QHis for goods
			// G1.
			l.performItemClick(null, 1, l.getAdapter().getItemId(1));
			Shop.pick(item);
			got.add(Shop.describe(s.getNextStartedActivity()));
		}
		assertEquals(Arrays.asList("GalleryViewP GalleryChild=G1,0,0.0,A1S001,31,0,0,A1,0", "GalleryViewS GalleryChild='G1';0;1",
				"QHis QHis_Goods=G1 QHis_User= QHis_kind=31 QHis_mode=1"), got);
	}

	@Test
	public void purchaseBillImportsAStoreShippingBill() {
		f.bill("AA1001", "10", "AA", "F001", "一般廠商", "Y", "N", day(0), 200);
		f.bill("AA2001", "20", "AA", "A1", "門市A1", "Y", "N", day(0), 300);
		QPosff a = f.qposff(10, "AA");
		// In the number view, item 5 on the purchase bill followed by item 0 imports AA2001. This
		// makes the totals 4 pieces and 500, the sum of 200 and 300, and adds two kind 10 rows
		// with UNIT10 2.
		tap(a, R.id.btn_sort_number);
		Shop.longPress(a, 0);
		Shop.pick(5);
		Shop.pick(0);
		assertEquals("4.0 500.0", f.one("select ATOT||' '||ASUM from qhead where FORMNO='AA1001'"));
		assertEquals("2", f.one("select count(*) from qitems where FORMNO='AA1001' and QKIND='10' and UNIT10=2"));
	}

	@Test
	public void heldGoodsGoToTheMembersOpenBill() {
		f.bill("A1H001", "31", "A1", "C1", "王小明", "R", "Y", day(0), 200);
		f.bill("A1S001", "31", "A1", "C1", "王小明", "N", "N", day(-1), 100);
		QPosff a = f.qposff(31, "A1");
		// In the held view, item 6 opens GalleryViewO on the member's open bill A1S001 in mode 2,
		// even though that bill is dated a day earlier.
		tap(a, R.id.btn_sort_keepa);
		Shop.longPress(a, 0);
		Shop.pick(6);
		assertEquals("GalleryViewO FormNo=A1S001 GalleryASK= and USER='C1'  GalleryDept=A1 GalleryGoods= GalleryMode=2"
				+ " GalleryQKIND=31 GalleryUser=C1", Shop.describe(Shadows.shadowOf(a).getNextStartedActivity()));
	}

	@Test
	public void dayLabelPrintsTheDaysShippingAndSales() throws Exception {
		f.startPrinter();
		f.bill("A1S001", "31", "A1", "C1", "王小明", "Y", "N", day(0), 200);
		f.bill("AAS001", "30", "AA", "C1", "王小明", "Y", "N", day(0), 300);
		QPosff a = f.qposff(31, "A1");
		// A long click on the day-summary button offers a menu whose item 1 prints per-kind
		// totals; the AA kind 30 bill is counted even though the list is for A1.
		a.findViewById(R.id.btn_sort_pic).performLongClick();
		Shop.pick(1);
		String printed = f.printed(300);
		for (String line : new String[] { day(0) + " 出貨銷貨總結", "出貨單(20): 0張 0件 應:0 現:0", "銷貨單(30): 1張 2件 應:300 現:300",
				"銷貨單(31): 1張 2件 應:200 現:200" }) {
			assertEquals(line, true, printed.contains(line));
		}
	}

	@Test
	public void shipmentRowMenusExportReprintWriteCsvAndTrack() throws Exception {
		f.bill("AA2001", "20", "AA", "A1", "門市A1", "N", "N", day(0), 200);
		// Opened with SOS, which matches bills stored under AA as in the first test.
		QPosff a = f.qposff(20, "SOS");
		org.robolectric.shadows.ShadowActivity s = Shadows.shadowOf(a);
		List<String> got = new ArrayList<String>();
		for (int item : new int[] { 3, 4, 7 }) {
			Shop.longPress(a, 0);
			Shop.pick(item);
			// Items 3, 4 and 7 start MakeTransDetail, QPosSave and a chooser; the chooser's title
			// and wrapped-intent extras are cut off before the descriptions are compared.
			got.add(Shop.describe(s.getNextStartedActivity()).replaceAll(" android.intent.extra.(TITLE|INTENT)=.*", ""));
		}
		((android.widget.ExpandableListView) a.findViewById(R.id.list_item_expand)).expandGroup(0);
		Shop.longPress(a, 1);
		Shop.pick(3);
		got.add(Shop.describe(s.getNextStartedActivity()));
		assertEquals(Arrays.asList("MakeTransDetail make_01=0 make_batch=AA2001 make_kind=20 make_mode=1 make_user=",
				"QPosSave pos_formno=AA2001 pos_group=2 pos_mode=2 pos_npart=0 pos_qkind=20 pos_where=5", "android.intent.action.CHOOSER",
				"QHis QHis_Goods=G1 QHis_User= QHis_kind=20 QHis_mode=1"), got);
		java.io.File csv = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				"zenlelio/csv/" + day(0) + "_AA2001_AA_A1.csv");
		assertEquals("G1\tG1-01-M\t襯衫\t2\t100\t襯衫\t白\tM\t\tAA\t",
				new String(java.nio.file.Files.readAllBytes(csv.toPath()), "UTF-8").split("\r\n")[1]);
	}

	@Test
	public void deleteIsBehindThePasswordWhenDeptField5Is1() {
		// DEPT field 5 set to 1 puts the delete item behind a dialog. The entry zz leaves one head
		// and one line ("11"); AB with 002 passes, and item 1 of the menu that follows removes
		// both ("00").
		com.zenlelio.lib.Utilis.putIni(f.ctx, "SYS", "DEPT", "1", 5);
		android.preference.PreferenceManager.getDefaultSharedPreferences(f.ctx).edit().putString("password_preference", "ab12").commit();
		f.bill("A1S001", "31", "A1", "C1", "王小明", "N", "N", day(0), 200);
		QPosff a = f.qposff(31, "A1");
		List<String> left = new ArrayList<String>();
		for (String pass : new String[] { "zz", "AB" }) {
			Shop.longPress(a, 0);
			Shop.pick(2);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.edtReg)).setText(pass);
			((EditText) d.findViewById(R.id.edPswd)).setText("002");
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Shop.idle();
			if (pass.equals("AB")) Shop.pick(1);
			left.add(f.one("select count(*) from qhead") + f.one("select count(*) from qitems"));
		}
		assertEquals(Arrays.asList("11", "00"), left);
	}

	@Test
	public void buttonsOpenStatementRankingsAndCashBook() {
		QPosff a = f.qposff(10, "AA");
		org.robolectric.shadows.ShadowActivity s = Shadows.shadowOf(a);
		// btn_account needs a menu pick, item 0 here, while btn_state and btn_qmacc start their
		// activities directly.
		tap(a, R.id.btn_account);
		Shop.pick(0);
		List<String> got = new ArrayList<String>();
		got.add(Shop.describe(s.getNextStartedActivity()));
		tap(a, R.id.btn_state);
		got.add(Shop.describe(s.getNextStartedActivity()));
		tap(a, R.id.btn_qmacc);
		got.add(Shop.describe(s.getNextStartedActivity()));
		assertEquals(Arrays.asList("QRep_02 QRep_02=11 QRep_Dept=AA QRep_user= QRep_who=QPosff", "QRep_01",
				"QMacc search_group=1 search_mode=101"), got);
	}

	@Test
	public void newBillIsRefusedByTheContractCheck() {
		QPosff a = f.qposff(31, "A1");
		// btn_new shows a progress dialog with the contract message and starts no activity.
		tap(a, R.id.btn_new);
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("請檢查您的有效合約使用日期,如有疑問,請連繫ACME:0900000000客服",
				Shadows.shadowOf(p).getMessage().toString());
		assertNull(Shadows.shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Turns a Shop.day date into the slashed form that the duration label shows.
	 */
	static String slash(int days) {
		return day(days).replace("-", "/");
	}

	/** day d of the month months from now (day 0: the last of the month before) */
	static String month(int months, int d) {
		// The calendar is set to the 1st before months are added, so a date such as the 31st does
		// not roll past the end of a shorter month. For example, month(2, 0) goes to the 1st two
		// months on, then back one day, giving the last day of next month.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.DAY_OF_MONTH, 1);
		c.add(java.util.Calendar.MONTH, months);
		c.add(java.util.Calendar.DAY_OF_MONTH, d - 1);
		return new java.text.SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
	}
}
