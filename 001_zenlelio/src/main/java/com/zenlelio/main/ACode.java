/*
 * Lists four code types; tapping one opens CodeList with the matching code_mode and edit_mode 1.
 * The exit button closes the screen.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlelio.code.CodeList;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

/*
 * 說明: 代碼設定, 開啟各代碼清單 (CodeList code_mode)
 */
public class ACode extends Activity {
	private final String[] mItem = {"國別幣別", "顏色", "成分", "洗標"};
	/**
	 * Position i of this array serves mItem[i], so the two arrays must keep the same order and
	 * length.
	 */
	private final int[] mCodeMode = {CodeList.COUNTRY, CodeList.COLOR, CodeList.QUALITY, CodeList.WASH};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
		setTitle("代碼設定");
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.list_param, R.id.text_title, mItem));
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				Utilis.runVibrate(ACode.this);
				Intent intent = new Intent();
				intent.setClass(ACode.this, CodeList.class);
				// The tapped position indexes mCodeMode, which works because the adapter shows
				// mItem in the same order.
				intent.putExtra("code_mode", mCodeMode[pos]);
				intent.putExtra("edit_mode", 1);
				startActivity(intent);
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(ACode.this);
				finish();
			}
		});
	}
}
