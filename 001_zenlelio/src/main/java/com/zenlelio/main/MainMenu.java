/*
 * Shows the start menu as a list of five screen titles. A tap on position pos starts the activity
 * class at the same index of the class array, and the exit button finishes the menu.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pwbuyer.main.R;
import com.zenlelio.lib.QRep_05;

/**
 * The start: a menu of the screens that nothing else opens.
 */
public class MainMenu extends Activity {
	/**
	 * Entry i of the title array opens entry i of the class array, so both arrays must keep the
	 * same length and order. A title with no class at its index would throw on tap.
	 */
	private final String[] mItem = { "通訊錄管理", "進銷存管理", "報表分析", "打卡記錄表", "資料傳輸管理" };
	private final Class<?>[] mClass = { DataManage.class, StockManage.class, AnslyManage.class, QRep_05.class, TransManage.class };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.list_param, R.id.text_title, mItem));
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				startActivity(new Intent(MainMenu.this, mClass[pos]));
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
