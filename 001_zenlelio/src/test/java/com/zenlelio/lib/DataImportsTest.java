/*
 * Runs the import screen on small csv files and checks what it stages and what it saves. Lines are
 * staged by goods code and price, and counts of equal lines are added. A radio button picks the
 * bill kind, the department fields open the QCustff or Qfactff picker, and saving writes qhead and
 * qitems.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pwbuyer.main.R;
import com.zenlelio.main.QCustff;
import com.zenlelio.main.Qfactff;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataImports, opened on a file of the import folder as TransManage opens it. */
@RunWith(RobolectricTestRunner.class)
public class DataImportsTest {
	Shop f = new Shop();

	@Before
	public void setUp() {
		f.goods();
	}

	@Test
	public void stagedLinesListWithTheirGoods() throws Exception {
		// Semicolon separators and a header row are accepted. The two G1-01-M lines at 250 merge
		// into one line of count 3, and G2-01, given without a size, is listed as size F.
		String path = f.csv("t.csv", "貨號;數量;單價\r\nG1-01-M;2;250\r\nG2-01;1;400\r\nG1-01-M;1;250\r\n");
		DataImports a = Shop.imports(path);
		assertEquals(Arrays.asList("G1 棉衫 01/紅 M 單價:250.0 件數:3.0", "G2 長褲 01/黑 F 單價:400.0 件數:1.0"), f.listed(a));
	}

	@Test
	public void saleToAPickedMemberWritesTheNextBill() throws Exception {
		f.row("qcust", "TR", "30", "CUSTNO", "M01", "CUSTNAME", "王小明", "TRADETYPE", 5);
		DataImports a = Shop.imports(f.csv("s.csv", "G1-01-M,2,250\r\nG1-02-S,1,240\r\n"));
		a.findViewById(R.id.RB_3031).performClick();
		a.findViewById(R.id.edit_outDept).performClick();
		// For kind 30, the out field opens the QCustff book with qcustf_qkind 30, and the answer
		// carries the member key M01.
		Intent picker = f.pick(a, "qcust_key", "M01");
		assertEquals(QCustff.class.getName(), picker.getComponent().getClassName());
		assertEquals(30, picker.getIntExtra("qcustf_qkind", 0));
		// A bill already holds the next number, so the import must take the number after it. next,
		// read afterwards, is that number and ends in 0002.
		f.row("qhead", "FORMNO", Utilis.getNFormno(f.ctx, "3"), "QKIND", "30");
		String next = Utilis.getNFormno(f.ctx, "3");
		f.importAll(a);
		assertTrue(next.endsWith("0002"));
		// Totals follow the lines: ATOT is 2+1=3, ASUM is 2×250+1×240=740, and COSTS is 160+80=240
		// from the lines' ACOST. USER and USERNAME come from the picked member.
		assertEquals(Arrays.asList("30|" + next + "|M01|王小明|AA|3|740|240"),
				f.rows("select QKIND,FORMNO,USER,USERNAME,DEPTNO,ATOT,ASUM,COSTS from qhead where USER='M01'"));
		assertEquals(Arrays.asList(next + "|G1-01-M|2|250|500|160", next + "|G1-02-S|1|240|240|80"),
				f.rows("select FORMNO,GOODSNOS,UNIT30,UNITPRICE,SUBPRICE,ACOST from qitems order by GOODSNOS"));
		// A saved import closes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void vendorReceiptFromAPickedVendor() throws Exception {
		f.row("qfact", "TR", "10", "FACTNO", "F02", "FACTNAME", "大華紡織", "TRADETYPE", 1);
		// Tab-separated lines are read too. Kind 10 fills UNIT10 and leaves UNIT30 at 0, and ASUM
		// is 5×300=1500.
		DataImports a = Shop.imports(f.csv("v.csv", "G2-01-F\t5\t300\r\n"));
		a.findViewById(R.id.RB_10).performClick();
		a.findViewById(R.id.edit_outDept).performClick();
		assertEquals(Qfactff.class.getName(), f.pick(a, "qfact_key", "F02").getComponent().getClassName());
		f.importAll(a);
		assertEquals(Arrays.asList("10|F02|大華紡織|AA|1500"), f.rows("select QKIND,USER,USERNAME,DEPTNO,ASUM from qhead"));
		assertEquals(Arrays.asList("G2-01-F|5|0"), f.rows("select GOODSNOS,UNIT10,UNIT30 from qitems"));
	}

	@Test
	public void outboundToAPickedStore() throws Exception {
		f.row("qcust", "TR", "20", "CUSTNO", "A2", "CUSTNAME", "門市A2", "TRADETYPE", 3);
		DataImports a = Shop.imports(f.csv("o.csv", "G1-01-S,4,200\r\n"));
		a.findViewById(R.id.RB_20).performClick();
		a.findViewById(R.id.edit_outDept).performClick();
		// Kind 20 opens the book with qcustf_qkind 20. The saved bill takes the store's TRADETYPE
		// 3 and ASUM 4×200=800.
		assertEquals(20, f.pick(a, "qcust_key", "A2").getIntExtra("qcustf_qkind", 0));
		f.importAll(a);
		assertEquals(Arrays.asList("20|A2|門市A2|AA|3|800"), f.rows("select QKIND,USER,USERNAME,DEPTNO,TRADETYPE,ASUM from qhead"));
		assertEquals(Arrays.asList("G1-01-S|4"), f.rows("select GOODSNOS,UNIT20 from qitems"));
	}

	@Test
	public void anUnknownGoodsLineIsNotImported() throws Exception {
		f.row("qcust", "TR", "20", "CUSTNO", "A2", "CUSTNAME", "門市A2");
		// XX9-01-M matches no goods, so only the G1-02-M line is saved: ATOT 1 and ASUM 250.
		DataImports a = Shop.imports(f.csv("u.csv", "G1-02-M,1,250\r\nXX9-01-M,2,99\r\n"));
		a.findViewById(R.id.RB_20).performClick();
		a.findViewById(R.id.edit_outDept).performClick();
		f.pick(a, "qcust_key", "A2");
		f.importAll(a);
		assertEquals(Arrays.asList("1|250"), f.rows("select ATOT,ASUM from qhead"));
		assertEquals(Arrays.asList("G1-02-M|1"), f.rows("select GOODSNOS,UNIT20 from qitems"));
	}

	@Test
	public void transferBetweenTwoPickedStores() throws Exception {
		for (String s : new String[] { "A1", "A2", "A3" }) f.row("qcust", "TR", "20", "CUSTNO", s, "CUSTNAME", "門市" + s);
		DataImports a = Shop.imports(f.csv("r.csv", "G2-01,2,400\r\n"));
		// For kind 21, the in field fills DEPTNO (A2) and the out field fills USER and USERNAME
		// (A3), as the saved row shows.
		a.findViewById(R.id.RB_21).performClick();
		a.findViewById(R.id.edit_inDept).performClick();
		assertEquals(21, f.pick(a, "qcust_key", "A2").getIntExtra("qcustf_qkind", 0));
		a.findViewById(R.id.edit_outDept).performClick();
		f.pick(a, "qcust_key", "A3");
		f.importAll(a);
		assertEquals(Arrays.asList("21|A2|A3|門市A3"), f.rows("select QKIND,DEPTNO,USER,USERNAME from qhead"));
		assertEquals(Arrays.asList("G2-01-F|2"), f.rows("select GOODSNOS,UNIT20 from qitems"));
	}

	@Test
	public void aTransferWithoutAPickedTargetIsNotSaved() throws Exception {
		for (String s : new String[] { "A1", "A2", "A3" }) f.row("qcust", "TR", "20", "CUSTNO", s, "CUSTNAME", "門市" + s);
		DataImports a = Shop.imports(f.csv("r.csv", "G2-01,2,400\r\n"));
		a.findViewById(R.id.RB_21).performClick();
		// Without a picked store nothing is saved and the screen stays open.
		f.importAll(a);
		assertEquals(Arrays.asList(), f.rows("select USER from qhead"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aLinesCountAndPriceAreEdited() throws Exception {
		DataImports a = Shop.imports(f.csv("e.csv", "G1-02-M,1,250\r\n"));
		ListView l = (ListView) a.findViewById(R.id.list_csv_data);
		l.performItemClick(null, 0, 0);
		AlertDialog d = f.dialog();
		((EditText) d.findViewById(R.id.edcount)).setText("6");
		((EditText) d.findViewById(R.id.eduprice)).setText("199");
		// The neutral button of the line dialog applies count 6 and price 199 to the line.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		f.idle();
		assertEquals(Arrays.asList("G1 棉衫 02/藍 M 單價:199.0 件數:6.0"), f.listed(a));
	}

	@Test
	public void editingOneOfTwoPricesLeavesTheOther() throws Exception {
		// Two lines of one code at different prices stay apart. Position 1 is the 249.5 line,
		// since the list shows 200 first, so only that line gets count 5.
		DataImports a = Shop.imports(f.csv("p.csv", "G1-01-M,2,249.5\r\nG1-01-M,1,200\r\n"));
		((ListView) a.findViewById(R.id.list_csv_data)).performItemClick(null, 1, 0);
		AlertDialog d = f.dialog();
		((EditText) d.findViewById(R.id.edcount)).setText("5");
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		f.idle();
		assertEquals(Arrays.asList("G1 棉衫 01/紅 M 單價:200.0 件數:1.0", "G1 棉衫 01/紅 M 單價:249.5 件數:5.0"), f.listed(a));
	}

	@Test
	public void aLineOfAnUnlistedSizeIsEdited() throws Exception {
		// Size XL is not listed for G1, yet the dialog opens on count 2.0 and price 250.0, and the
		// edited line is shown with size F.
		DataImports a = Shop.imports(f.csv("x.csv", "G1-01-XL,2,250\r\n"));
		((ListView) a.findViewById(R.id.list_csv_data)).performItemClick(null, 0, 0);
		AlertDialog d = f.dialog();
		assertEquals("2.0", ((EditText) d.findViewById(R.id.edcount)).getText().toString());
		assertEquals("250.0", ((EditText) d.findViewById(R.id.eduprice)).getText().toString());
		((EditText) d.findViewById(R.id.edcount)).setText("4");
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		f.idle();
		assertEquals(Arrays.asList("G1 棉衫 01/紅 F 單價:250.0 件數:4.0"), f.listed(a));
	}

	@Test
	public void aStagedFileIsContinuedOrReloaded() throws Exception {
		String path = f.csv("c.csv", "G1-01-S,1,250\r\n");
		Shop.imports(path).finish();
		f.csv("c.csv", "G1-01-S,7,250\r\n");
		DataImports a = Shop.imports(path);
		// Reopening a staged file offers a choice. 繼續 keeps the staged count 1, and 重新載入 reads the
		// rewritten file's count 7.
		Shop.pick(1);																	// 繼續
		assertEquals(Arrays.asList("G1 棉衫 01/紅 S 單價:250.0 件數:1.0"), f.listed(a));
		a = Shop.imports(path);
		Shop.pick(0);																	// 重新載入
		assertEquals(Arrays.asList("G1 棉衫 01/紅 S 單價:250.0 件數:7.0"), f.listed(a));
	}

	@Test
	public void linesAfterAnEmptyLineAreStaged() throws Exception {
		// An empty line between lines does not end the reading.
		DataImports a = Shop.imports(f.csv("b.csv", "G1-01-M,2,250\r\n\r\nG2-01-F,1,400\r\n"));
		assertEquals(Arrays.asList("G1 棉衫 01/紅 M 單價:250.0 件數:2.0", "G2 長褲 01/黑 F 單價:400.0 件數:1.0"), f.listed(a));
	}

	@Test
	public void aLineWithZeroQuantityIsLeftOut() throws Exception {
		// A count of 0 drops the line from the staged list.
		DataImports a = Shop.imports(f.csv("z.csv", "G1-01-M,0,250\r\nG2-01-F,1,400\r\n"));
		assertEquals(Arrays.asList("G2 長褲 01/黑 F 單價:400.0 件數:1.0"), f.listed(a));
	}
}
