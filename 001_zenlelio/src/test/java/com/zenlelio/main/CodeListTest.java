/*
 * Tests CodeList opened with a code_mode and edit_mode 1, as its callers open it, and AddColor
 * reached from the ACode menu. Shop, the base class, provides ctx, the one() query and the open,
 * tap, click, type, rows, started and reply helpers. The first test checks the result intent a
 * picked row returns. The second adds a colour through the picker grid, runs into a number already
 * in use, saves, then edits the colour, checking qc_color after each save.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.zenlelio.code.AddColor;
import com.zenlelio.code.CodeList;
import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The code lists (CodeList) opened as their callers open them, and the colours through ACode. */
@RunWith(RobolectricTestRunner.class)
public class CodeListTest extends Shop {

	/**
	 * Builds the intent for a code list in the given mode with edit_mode 1 and opens it through
	 * Shop.open.
	 */
	private CodeList codes(int mode) {
		Intent in = new Intent(ctx, CodeList.class);
		in.putExtra("code_mode", mode);
		in.putExtra("edit_mode", 1);
		return open(in);
	}

	@Test
	public void picksACountryAQualitySetAndAWashSet() {
		CodeList country = codes(0);
		// No rows are inserted in this test, so the eight countries are present before it runs;
		// tapping index 2 must finish with RESULT_OK and that country's fields.
		assertEquals(8, rows(country, LIST).size());
		tap(country, LIST, 2);
		Intent r = shadow(country).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadow(country).getResultCode());
		assertEquals(3, r.getIntExtra("country_id", 0));
		assertEquals("香港", r.getStringExtra("country_name"));
		assertEquals(4.1, r.getDoubleExtra("country_rate", 0), 1e-9);
		assertEquals("", r.getStringExtra("country_pic"));

		// Modes 5 and 6 both return the picked row's id under the plain "id" key, and index 1
		// gives id 2 in each.
		for (int mode : new int[] { 5, 6 }) {
			CodeList sets = codes(mode);
			tap(sets, LIST, 1);
			assertEquals(2, shadow(sets).getResultIntent().getIntExtra("id", 0));
		}
	}

	@Test
	public void addsAndEditsAColourWithThePicker() {
		ACode menu = Robolectric.buildActivity(ACode.class).setup().get();
		tap(menu, LIST, 1);
		// Row 1 of the ACode menu starts the colour list; the started intent is opened directly.
		CodeList colours = open(started(menu));
		assertEquals(10, rows(colours, LIST).size());

		click(colours, R.id.btn_new);
		Intent add = started(colours);
		AddColor ac = open(add);
		click(ac, R.id.img_color);
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker's content view holds a grid of row groups; child 2 of row 2 is the cell
		// clicked.
		ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) grid.getChildAt(2)).getChildAt(2).performClick(); // blue
		type(ac, R.id.edit_name, "酒紅");
		// "05" is an existing colour number, so the first save shows the in-use toast and leaves
		// the activity open; renumbering to "1" lets the second save finish it.
		type(ac, R.id.edit_number, "05");
		click(ac, R.id.btn_save);
		assertEquals("此顏色代碼已經使用", ShadowToast.getTextOfLatestToast());
		type(ac, R.id.edit_number, "1");
		click(ac, R.id.btn_save);
		assertTrue(ac.isFinishing());
		assertEquals("酒紅|0XFF0000FF", one("select TXT||'|'||PIC from qc_color where NO='1'"));
		// reply hands AddColor's result back to the list, which grows from 10 to 11 rows with the
		// new colour last, shown as number then name.
		reply(colours, add, ac);
		assertEquals(11, rows(colours, LIST).size());
		assertEquals("1 酒紅", rows(colours, LIST).get(10));

		tap(colours, LIST, 10);
		AddColor edit = open(started(colours));
		assertEquals("酒紅", textOf(edit, R.id.edit_name));
		type(edit, R.id.edit_name, "暗紅");
		// the long press turns the decimal colours into hex; the edited colour stays blue
		edit.findViewById(R.id.btn_save).performLongClick();
		assertEquals("0XFFFF0000", one("select PIC from qc_color where NO='02'"));
		click(edit, R.id.btn_save);
		// The plain save then updates the same NO '1' row, keeping the colour picked earlier.
		assertEquals("暗紅|0XFF0000FF", one("select TXT||'|'||PIC from qc_color where NO='1'"));
	}
}
