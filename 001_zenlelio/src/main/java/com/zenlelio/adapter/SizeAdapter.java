package com.zenlelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.lib.Utilis;

/**
 * The size lists AIncome offers on its Size page: the usual sets, then every other size list
 * already used in the goods catalogue (qdetail.SIZE). getSize gives one list, sizes joined by ",".
 */
public class SizeAdapter extends TextAdapter {
	private static final String[] SIZES = { "F", "S,M,L", "S,M,L,XL", "XS,S,M,L,XL", "M,L,XL,XXL",
			"1,2,3,4", "36,37,38,39,40", "25,26,27,28,29,30,31,32" };

	public SizeAdapter(Context context) {
		super(context);
		for (String s : SIZES) mList.add(s);
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = db.rawQuery("select distinct SIZE from qdetail where SIZE<>'' order by SIZE", null);
		while (cs.moveToNext()) {
			if (!mList.contains(cs.getString(0))) mList.add(cs.getString(0));
		}
		cs.close();
		db.close();
	}

	public String getSize(int pos) {
		return mList.get(pos);
	}
}
