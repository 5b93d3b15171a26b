package com.zenlelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import java.util.ArrayList;

/**
 * The care instructions of one qc_wash set: a row per non-empty column after _ID.
 */
public class WashAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mList = new ArrayList<String>();

	public WashAdapter(Context context, int mode) {
		mInflater = LayoutInflater.from(context);
	}

	public void getData(Context context, int id) {
		mList.clear();
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = db.rawQuery("select * from qc_wash where _ID=?", new String[] { String.valueOf(id) });
		if (cs.moveToFirst()) {
			for (int i = 1; i < cs.getColumnCount(); i++) {
				if (cs.getString(i) != null && cs.getString(i).length() > 0)
					mList.add(cs.getString(i));
			}
		}
		cs.close();
		db.close();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.list_param, parent, false);
		((TextView) convertView.findViewById(R.id.text_title)).setText(mList.get(position));
		return convertView;
	}
}
