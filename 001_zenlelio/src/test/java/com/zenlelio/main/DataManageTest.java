/*
 * Tests DataManage reached from the launcher: the MainMenu row labelled 通訊錄管理 is tapped and the
 * activity it starts is opened. The head-office test inserts one card of each kind. It checks that
 * the four rows pass qcustf_qkind 30, 40, 20 and 0 and open QCustff or Qfactff listing that card.
 * The store test sets DEPT fields 1 and 5 first and expects three rows, with the member row
 * passing kind 31 and pos_dept B01.
 */
package com.zenlelio.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.zenlelio.lib.Shop;
import com.zenlelio.lib.Utilis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Launcher → DataManage: each row opens its book. */
@RunWith(RobolectricTestRunner.class)
public class DataManageTest extends Shop {

	/**
	 * Finds the row by its label rather than by a fixed index, then opens the intent the tap
	 * started.
	 */
	private DataManage fromLauncher() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		tap(menu, LIST, rows(menu, LIST).indexOf("通訊錄管理"));
		return open(started(menu));
	}

	@Test
	public void headOfficeRowsOpenTheFourBooks() {
		exec("insert into qcust (TR,CUSTNO,CUSTNAME,DEPTNO) values ('30','M1','王小明','AA'),('40','S1','林店員','AA'),('20','B01','台中店','AA')");
		exec("insert into qfact (TR,FACTNO,FACTNAME) values ('10','V1','布行')");
		DataManage dm = fromLauncher();
		assertEquals(Arrays.asList("會員通訊錄", "櫃員通訊錄", "門市通訊錄", "廠商通訊錄"), rows(dm, LIST));
		String[] first = {"M1  王小明  ", "S1  林店員  ", "B01  台中店  ", "V1  布行  "};
		// 0 is also the default of getIntExtra, so the vendor row may pass 0 or no kind at all.
		int[] kinds = {30, 40, 20, 0};
		for (int i = 0; i < 4; i++) {
			tap(dm, LIST, i);
			Intent in = started(dm);
			assertEquals(kinds[i], in.getIntExtra("qcustf_qkind", 0));
			Activity book = open(in);
			assertEquals(i < 3 ? QCustff.class : Qfactff.class, book.getClass());
			// Each row is the number, two spaces, the name, two spaces, then a third field that is
			// empty for these cards.
			assertEquals(Arrays.asList(first[i]), rows(book, LIST));
		}
	}

	@Test
	public void storeRowsListTheStoresMembersAndDropTheVendors() {
		Utilis.putIni(ctx, "SYS", "DEPT", "B01", 1);
		Utilis.putIni(ctx, "SYS", "DEPT", "1", 5);
		// M1 belongs to department AA, so it must be left out of the B01 member list opened below.
		exec("insert into qcust (TR,CUSTNO,CUSTNAME,DEPTNO) values ('30','B01007','陳會員','B01'),('30','M1','王小明','AA')");
		DataManage dm = fromLauncher();
		assertEquals(Arrays.asList("會員通訊錄", "櫃員通訊錄", "門市通訊錄"), rows(dm, LIST));
		tap(dm, LIST, 0);
		Intent in = started(dm);
		assertEquals(31, in.getIntExtra("qcustf_qkind", 0));
		assertEquals("B01", in.getStringExtra("pos_dept"));
		assertEquals(Arrays.asList("B01007  陳會員  "), rows(open(in), LIST));
	}
}
