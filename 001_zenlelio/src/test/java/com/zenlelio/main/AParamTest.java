/*
 * Drives AParam against qc_default with the Shop helpers. It checks the loaded defaults, changes
 * the country through a code list picker, the supplier through Qfactff, the season through a
 * dialog and two spinners, then saves twice: once with an empty batch and once with B25. The two
 * qfact suppliers sit in countries 1 and 4, so the supplier list proves the country filter.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** AParam: load and save the purchase defaults of qc_default. */
@RunWith(RobolectricTestRunner.class)
public class AParamTest extends Shop {

	@Test
	public void loadsAndSavesThePurchaseDefaults() {
		exec("insert into qfact (TR,FACTNO,FACTNAME,COUNTRY) values ('10','V1','布行',1),('10','V2','東京商事',4)");
		AParam ap = Robolectric.buildActivity(AParam.class).setup().get();
		assertEquals("台灣", textOf(ap, R.id.edit_country));
		assertEquals("001", textOf(ap, R.id.edit_batch));

		// country and its rate from the code list; a new country clears the supplier
		click(ap, R.id.edit_country);
		Intent c = started(ap);
		Activity countries = open(c);
		// Row 3 of the country list is 日本, which brings rate 0.21 and is saved as COUNTRY 4.
		tap(countries, LIST, 3);
		reply(ap, c, countries);
		assertEquals("日本", textOf(ap, R.id.edit_country));
		assertEquals("0.21", textOf(ap, R.id.edit_billrate));

		// the supplier from the vendor picker, limited to that country
		click(ap, R.id.edit_supply);
		Intent v = started(ap);
		assertEquals(Qfactff.class.getName(), v.getComponent().getClassName());
		Activity vendors = open(v);
		// Each vendor row is the number, two spaces, the name and two trailing spaces; V1 is left
		// out because its country is 1.
		assertEquals(Arrays.asList("V2  東京商事  "), rows(vendors, LIST));
		tap(vendors, LIST, 0);
		reply(ap, v, vendors);
		assertEquals("V2", textOf(ap, R.id.edit_supply));

		click(ap, R.id.edit_season);
		AlertDialog season = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) season.findViewById(R.id.spinner_year)).setSelection(14);
		((Spinner) season.findViewById(R.id.spinner_season)).setSelection(2);
		season.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((Spinner) ap.findViewById(R.id.spin_product)).setSelection(3);
		((Spinner) ap.findViewById(R.id.spin_item_sort)).setSelection(2);
		idle();

		// With an empty batch, saving only shows a toast, and BATCH keeps its loaded value 001.
		type(ap, R.id.edit_batch, "");
		click(ap, R.id.btn_save);
		assertEquals("請輸入批號", ShadowToast.getTextOfLatestToast());
		assertEquals("001", one("select BATCH from qc_default"));

		type(ap, R.id.edit_batch, "B25");
		click(ap, R.id.btn_save);
		// The saved row is read as one '|'-joined string, so a single assertion covers all eight
		// fields.
		assertEquals("V2|B25|4|0.21|2026|2|3|2",
				one("select FACTNO||'|'||BATCH||'|'||COUNTRY||'|'||BILLRATE||'|'||YEAR||'|'||SEASON||'|'||PRODUCT||'|'||ITEMFIRST from qc_default"));
	}
}
