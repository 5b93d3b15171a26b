package com.zenlelio.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.pwbuyer.main.R;
import com.zenlelio.lib.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Member, staff and store books: list the cards of a kind and department, find one, pick one. */
@RunWith(RobolectricTestRunner.class)
public class QCustffTest extends Shop {

	private QCustff book(int kind, int mode, String key, String dept) {
		Intent in = new Intent(ctx, QCustff.class);
		in.putExtra("qcustf_qkind", kind);
		in.putExtra("qcustf_mode", mode);
		in.putExtra("qcustf_key", key);
		in.putExtra("pos_dept", dept);
		return open(in);
	}

	@Test
	public void memberBookListsFindsAndPicks() {
		exec("insert into qcust (TR,CUSTNO,CUSTNAME,MOBIL,DEPTNO) values ('30','M1','王小明','0911','AA'),('30','M2','陳美麗','0922','AA'),"
				+ "('30','B01007','李會員','0933','B01'),('40','S1','林店員','','AA')");
		// as DataManage opens it
		QCustff ff = book(30, 0, "888", "AA");
		assertEquals(Arrays.asList("M1  王小明  0911", "M2  陳美麗  0922"), rows(ff, LIST));
		type(ff, R.id.edit_search, "0922");
		assertEquals(Arrays.asList("M2  陳美麗  0922"), rows(ff, LIST));
		tap(ff, LIST, 0);
		assertEquals(Activity.RESULT_OK, shadow(ff).getResultCode());
		assertEquals("M2", shadow(ff).getResultIntent().getStringExtra("qcust_key"));
	}

	@Test
	public void otherStoresBookLeavesOutTheOwnStore() {
		exec("insert into qcust (TR,CUSTNO,CUSTNAME,DEPTNO) values ('20','AA','總公司','AA'),('20','B01','台中店','AA'),('20','B02','高雄店','AA')");
		// as DataImports opens it for a transfer out of B01, the typed key searched as APos does
		QCustff ff = book(21, 2, "B0", "B01");
		assertEquals(Arrays.asList("B02  高雄店  "), rows(ff, LIST));
		tap(ff, LIST, 0);
		assertEquals("B02", shadow(ff).getResultIntent().getStringExtra("qcust_key"));
	}
}
