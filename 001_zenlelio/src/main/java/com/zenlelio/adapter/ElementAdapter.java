package com.zenlelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.lib.Utilis;

/**
 * The fabric elements of one qc_quality set: a row per name with its percent (positions 1..6 are
 * name/percent pairs).
 */
public class ElementAdapter extends TextAdapter {
	public ElementAdapter(Context context, int mode) {
		super(context);
	}

	public void getData(Context context, int id) {
		mList.clear();
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = db.rawQuery("select * from qc_quality where _ID=?", new String[] { String.valueOf(id) });
		if (cs.moveToFirst()) {
			for (int i = 1; i + 1 < cs.getColumnCount(); i += 2) {
				if (cs.getString(i) != null && cs.getString(i).length() > 0)
					mList.add(cs.getString(i) + " " + cs.getString(i + 1) + "%");
			}
		}
		cs.close();
		db.close();
	}
}
