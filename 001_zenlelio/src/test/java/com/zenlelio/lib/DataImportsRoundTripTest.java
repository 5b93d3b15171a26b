/*
 * Checks that a bill exported and then imported back yields the same goods lines. With two lines
 * of bill X9 in qitems, the export screen runs for batch X9. The written X9.csv is then imported,
 * and the new bill's lines must equal X9's lines.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A bill exported by MakeTransDetail (as QPosff's menu starts it), imported by DataImports as TransManage opens it. */
@RunWith(RobolectricTestRunner.class)
public class DataImportsRoundTripTest {
	Shop f = new Shop();

	@Test
	public void aBillExportedByMakeTransDetailImportsBack() throws Exception {
		f.goods();
		for (Object[] l : new Object[][] { { "G1-01-M", 2, 250 }, { "G2-01-F", 1, 400 } })
			f.row("qitems", "FORMNO", "X9", "QKIND", "30", "GOODSNO", ((String) l[0]).substring(0, 2), "GOODSNOS", l[0],
					"UNIT30", l[1], "UNITPRICE", l[2]);
		Robolectric.buildActivity(MakeTransDetail.class, new Intent().putExtra("make_batch", "X9").putExtra("make_mode", 1)
				.putExtra("make_kind", 30).putExtra("make_user", "").putExtra("make_01", 0)).setup();
		f.importAll(Shop.imports(f.folder() + "/X9.csv"));
		// The import writes its lines under another bill number, so the lines whose FORMNO is not
		// X9 are compared with X9's lines by code, count and price.
		assertEquals(f.rows("select GOODSNOS,UNIT30,UNITPRICE from qitems where FORMNO='X9' order by GOODSNOS"),
				f.rows("select GOODSNOS,UNIT30,UNITPRICE from qitems where FORMNO<>'X9' order by GOODSNOS"));
	}
}
