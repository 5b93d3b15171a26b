/*
 * Shows a list of strings, one list_param row per entry, for Android list widgets. Subclasses fill
 * the protected mList and the base methods read it by position, so a subclass that changes mList
 * must then call notifyDataSetChanged for the view to redraw.
 */
package com.zenlelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pwbuyer.main.R;

import java.util.ArrayList;

/**
 * A list of texts, one list_param row each; ElementAdapter, WashAdapter and SizeAdapter fill mList.
 */
public abstract class TextAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	protected ArrayList<String> mList = new ArrayList<String>();

	protected TextAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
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

	/**
	 * A recycled row view is reused and only its text_title is reset, so each row layout must
	 * carry that id.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.list_param, parent, false);
		((TextView) convertView.findViewById(R.id.text_title)).setText(mList.get(position));
		return convertView;
	}
}
