/*
 * Loads the care instructions of one qc_wash row into the shared text list, one entry per filled
 * column.
 */
package com.zenlelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.lib.Utilis;

/**
 * The care instructions of one qc_wash set: a row per non-empty column after _ID.
 */
public class WashAdapter extends TextAdapter {
	public WashAdapter(Context context, int mode) {
		super(context);
	}

	public void getData(Context context, int id) {
		mList.clear();
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = db.rawQuery("select * from qc_wash where _ID=?", new String[] { String.valueOf(id) });
		// With no row for the id the list stays empty, because it was cleared first. Column 0 is
		// skipped, and null or empty columns add nothing, so the entries keep column order with
		// the gaps closed.
		if (cs.moveToFirst()) {
			for (int i = 1; i < cs.getColumnCount(); i++) {
				if (cs.getString(i) != null && cs.getString(i).length() > 0)
					mList.add(cs.getString(i));
			}
		}
		cs.close();
		db.close();
	}
}
