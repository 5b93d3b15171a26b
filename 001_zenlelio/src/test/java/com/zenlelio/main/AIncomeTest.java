/*
 * Runs AIncome and AIncomePc through the same scenarios: each pc test and its plain twin call one
 * shared method with a different screen class, so both screens must agree. goods inserts one
 * qdetail row (MID 1, colours 01 and 02, sizes S and M) and builds the start Intent. Each test
 * then presses buttons and checks qdetail, the result Intent, the text f.printed collects after
 * f.startPrinter, or data downloaded after f.startCloud.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** 入貨數量: the colour by size grid of one goods (qdetail MID 1), saved to qdetail, and its tags and barcodes. */
@RunWith(RobolectricTestRunner.class)
public class AIncomeTest {
	/**
	 * JUnit 4 makes a new instance for every test method, so each test gets its own Shop fixture.
	 */
	Shop f = new Shop();

	/**
	 * Stored colours are separated by a full-width comma, while sizes use an ASCII comma. The
	 * start Intent takes colorno, color and size from the arguments, which need not match the
	 * stored row, as in defineColoursAndSizes with YN and F.
	 */
	Intent goods(String colorno, String color, String size) {
		f.exec("insert into qdetail (MID,GOODSNO,SOURCENO,GOODSNAME,BATCH,COLORNO,COLOR,SIZE,SEASON,COUNTRY,UNIT,UNIT2,P0,P5,CREATEDATETIME)"
				+ " values (1,'G1','S1','襯衫','B01','01，02','黑色，紅色','S,M',1,1,1,'2025',990,890,'2025-03-01 10:00')");
		// as QPosff's 列印吊牌 starts it, with item_mode 0 (enter counts)
		return new Intent().putExtra("batch", "G1").putExtra("mid", 1).putExtra("item_mode", 0).putExtra("mkind", "10")
				.putExtra("cong", 1).putExtra("unit", 1).putExtra("colorno", colorno).putExtra("color", color).putExtra("size", size);
	}

	/**
	 * Selects count 3, applies it to every cell and saves. With 2 colours by 2 sizes, INLIST
	 * becomes "3,3，3,3": sizes are joined by ',' inside a colour and colours by '，'. IMPO is 4
	 * cells × 3 = 12, and the same list and total come back as item_countlist and item_impo.
	 */
	void countAllAndSave(Activity a) {
		a.findViewById(R.id.btn_number_3).performClick();
		a.findViewById(R.id.btn_choice_all).performClick();
		a.findViewById(R.id.btn_save).performClick();
		assertEquals("3,3，3,3", f.one("select INLIST from qdetail where MID=1"));
		assertEquals("12", f.one("select IMPO from qdetail where MID=1"));
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		Intent r = Shadows.shadowOf(a).getResultIntent();
		assertEquals(12, r.getIntExtra("item_impo", 0));
		assertEquals("3,3，3,3", r.getStringExtra("item_countlist"));
	}

	@Test
	public void pcCountsSavedThenBarcodesPrinted() throws Exception {
		countsSavedThenBarcodesPrinted(AIncomePc.class);
	}

	@Test
	public void countsSavedThenBarcodesPrinted() throws Exception {
		countsSavedThenBarcodesPrinted(AIncome.class);
	}

	void countsSavedThenBarcodesPrinted(Class<? extends Activity> screen) throws Exception {
		// The printer listener is started before the screen is built, so btn_count has somewhere
		// to send its labels.
		f.startPrinter();
		Activity a = Robolectric.buildActivity(screen, goods("01，02", "黑色，紅色", "S,M")).setup().get();
		countAllAndSave(a);
		a.findViewById(R.id.btn_count).performClick(); // 條碼3, sent from a worker thread
		// Because the send runs off the UI thread, the output is collected through f.printed
		// rather than read right after the click.
		String out = f.printed(200);
		// The output must begin with a header line, the goods number, the source number and the
		// first label G1-01-S, and must also contain G1-02-M and ~P3.
		assertTrue(out, out.startsWith("^KF3\r\nG1\r\nS1\r\nG1-01-S\r\n"));
		assertTrue(out, out.contains("G1-02-M") && out.contains("~P3"));
		// Printing also finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void savedGoodsReachTheCloudAndAnotherInstall() throws Exception {
		f.startCloud();
		// The setting is written before the screen opens, so the save that follows uploads the
		// goods.
		com.zenlelio.lib.Utilis.putIni(f.ctx, "SYS", "DEPT_SEND", "1", 9); // 入貨存檔後單品上傳雲端
		Activity a = Robolectric.buildActivity(AIncome.class, goods("01，02", "黑色，紅色", "S,M")).setup().get();
		countAllAndSave(a);
		Shop.next(a); // MakeTransDetail, as AIncome starts it
		// Renaming the local goods to G9 means a G1 row found afterwards can only have come from
		// the cloud download done by qposff.
		f.exec("update qdetail set GOODSNO='G9'"); // the other install, its own goods under the same MID
		f.qposff(30, "AA");
		assertEquals("襯衫 黑色，紅色 3,3，3,3 890.0", f.one("select GOODSNAME||' '||COLOR||' '||INLIST||' '||P5 from qdetail where GOODSNO='G1'"));
	}

	@Test
	public void pcLongPressAddsStockColoursAndSizes() throws Exception {
		longPressAddsStockColoursAndSizes(AIncomePc.class);
	}

	@Test
	public void longPressAddsStockColoursAndSizes() throws Exception {
		longPressAddsStockColoursAndSizes(AIncome.class);
	}

	void longPressAddsStockColoursAndSizes(Class<? extends Activity> screen) throws Exception {
		// Stock is 5 − 2 = 3 for 02/M and 1 − 4 = −3 for 03/L, the figures the long press shows
		// negated.
		f.exec("insert into qitems (GOODSNO,COLOR,UNIT1,SIZE,UNIT10,UNIT30) values ('G1','02','紅色','M',5,2),('G1','03','藍色','L',1,4)");
		Activity a = Robolectric.buildActivity(screen, goods("01，02", "黑色，紅色", "S,M").putExtra("item_mode", 2)).setup().get();
		a.findViewById(R.id.btn_opreate_plus).performLongClick(); // stock 02/M 3 and new 03/L -3, shown negated
		a.findViewById(R.id.btn_save).performClick();
		// The long press widens the goods to 3 colours × 3 sizes, so the result list has nine
		// cells: 02/M holds −3 and 03/L holds 3.
		assertEquals("01，02，03 S,M,L", f.one("select COLORNO||' '||SIZE from qdetail where MID=1"));
		assertEquals("0,0,0，0,-3,0，0,0,3", Shadows.shadowOf(a).getResultIntent().getStringExtra("item_countlist"));
	}

	@Test
	public void pcPacksOpenInPiecesWhenACountDoesNotDivide() throws Exception {
		packsOpenInPiecesWhenACountDoesNotDivide(AIncomePc.class);
	}

	@Test
	public void packsOpenInPiecesWhenACountDoesNotDivide() throws Exception {
		packsOpenInPiecesWhenACountDoesNotDivide(AIncome.class);
	}

	void packsOpenInPiecesWhenACountDoesNotDivide(Class<? extends Activity> screen) throws Exception {
		// Saving must keep the piece counts exactly as given and not round them into packs.
		Intent in = goods("01，02", "黑色，紅色", "S,M").putExtra("unit", 6).putExtra("countlist", "12,5，0,0"); // 5 is no whole pack of 6
		Activity a = Robolectric.buildActivity(screen, in).setup().get();
		a.findViewById(R.id.btn_save).performClick();
		assertEquals("12,5，0,0", f.one("select INLIST from qdetail where MID=1"));
	}

	@Test
	public void defineColoursAndSizes() throws Exception {
		// Starts from colour YN and size F in mode 2. Size row 1 is S,M,L, and grid cells 1 and 3
		// are the two colours ticked below.
		Intent in = goods("YN", "", "F").putExtra("item_mode", 2);
		Activity a = Robolectric.buildActivity(AIncome.class, in).setup().get();
		ListView sizes = (ListView) a.findViewById(R.id.list_size);
		sizes.performItemClick(null, 1, 1); // S,M,L
		GridView colors = (GridView) a.findViewById(R.id.gridview);
		// populateItems makes Robolectric create the grid's child views, so getChildAt can reach
		// the checkboxes.
		Shadows.shadowOf(colors).populateItems();
		((CheckBox) colors.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true); // 01 黑色
		((CheckBox) colors.getChildAt(3).findViewById(R.id.checkbox)).setChecked(true); // 03 藍色
		a.findViewById(R.id.btn_count).performClick();
		a.findViewById(R.id.btn_save).performClick();
		assertEquals("S,M,L", f.one("select SIZE from qdetail where MID=1"));
		assertEquals("01，03", f.one("select COLORNO from qdetail where MID=1"));
		assertEquals("黑色，藍色", f.one("select COLOR from qdetail where MID=1"));
		// Two colours × three sizes with nothing counted gives six zeros.
		assertEquals("0,0,0，0,0,0", f.one("select INLIST from qdetail where MID=1"));
		assertTrue(a.isFinishing());
	}
}
