/*
 * Lets the user pick one code from a table chosen by the code_mode extra: countries with rates,
 * colours, quality sets or wash sets. getData fills parallel lists from one query per mode, and
 * the item click reads them at the clicked position, so they must stay index-aligned with mItems.
 * Country, quality and wash picks return the row as the activity result and close the screen.
 * Colour mode instead opens AddColor to edit or add a colour, and reloads the list when it
 * returns.
 */
package com.zenlelio.code;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import java.util.ArrayList;

/*
 * 說明: 代碼清單 code_mode 0 國別幣別 (傳回 country_id, country_pic, country_name, country_rate),
 * 1 顏色 (AddColor 新增/編輯), 5 成分 (傳回 id), 6 洗標 (傳回 id)
 */
public class CodeList extends Activity {
	public static final int COUNTRY = 0;
	public static final int COLOR = 1;
	public static final int QUALITY = 5;
	public static final int WASH = 6;

	private int mCodeMode = COUNTRY;
	/**
	 * Parallel lists filled row by row in getData. mPics and mRates are filled only in country
	 * mode, and mNos and mColors only in colour mode, so each is read only in the mode that fills
	 * it.
	 */
	private ArrayList<Integer> mIds = new ArrayList<Integer>();
	private ArrayList<String> mPics = new ArrayList<String>();
	private ArrayList<String> mNames = new ArrayList<String>();
	private ArrayList<String> mNos = new ArrayList<String>();
	private ArrayList<Double> mRates = new ArrayList<Double>();
	private ArrayList<Integer> mColors = new ArrayList<Integer>();
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_list);
		mCodeMode = getIntent().getIntExtra("code_mode", COUNTRY);
		String[] titles = {"國別幣別", "顏色", "", "", "", "成分", "洗標"};
		setTitle(titles[mCodeMode]);
		if (mCodeMode == COLOR) {
			// In colour mode each row hides its checkbox and paints text_color with the colour at
			// the same position, so mColors must be as long as mItems.
			mAdapter = new ArrayAdapter<String>(this, R.layout.list_color, R.id.text_name, mItems) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					v.findViewById(R.id.checkbox).setVisibility(View.GONE);
					v.findViewById(R.id.text_color).setBackgroundColor(mColors.get(position));
					return v;
				}
			};
		} else {
			mAdapter = new ArrayAdapter<String>(this, R.layout.list_param, R.id.text_title, mItems);
			// The add button is only for new colours, so it is hidden in every other mode.
			findViewById(R.id.btn_new).setVisibility(View.GONE);
		}
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(mAdapter);
		getData();
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				Utilis.runVibrate(CodeList.this);
				Intent intent = new Intent();
				// Colour mode opens AddColor in edit mode (mode 1) with the row's id, colour, name
				// and number, and this screen stays open; onActivityResult then reloads the list.
				if (mCodeMode == COLOR) {
					intent.setClass(CodeList.this, AddColor.class);
					intent.putExtra("mode", 1);
					intent.putExtra("id", mIds.get(pos));
					intent.putExtra("color", mColors.get(pos));
					intent.putExtra("color_name", mNames.get(pos));
					intent.putExtra("color_number", mNos.get(pos));
					startActivityForResult(intent, COLOR);
					return;
				}
				if (mCodeMode == COUNTRY) {
					intent.putExtra("country_id", mIds.get(pos));
					intent.putExtra("country_pic", mPics.get(pos));
					intent.putExtra("country_name", mNames.get(pos));
					intent.putExtra("country_rate", mRates.get(pos));
				} else
					intent.putExtra("id", mIds.get(pos));
				// The caller receives the chosen row through these extras, and this screen closes.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(CodeList.this);
				Intent intent = new Intent();
				intent.setClass(CodeList.this, AddColor.class);
				intent.putExtra("mode", 0);
				startActivityForResult(intent, COLOR);
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(CodeList.this);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads after any return from AddColor, whatever the result code, so a cancelled edit
		// also runs a fresh query.
		super.onActivityResult(requestCode, resultCode, data);
		getData();
	}

	private void getData() {
		// All lists are cleared together so that their positions still match after a reload.
		mIds.clear();
		mPics.clear();
		mNames.clear();
		mNos.clear();
		mRates.clear();
		mColors.clear();
		mItems.clear();
		String[] sqls = {"select _ID,NAME,PIC,RATE from qc_country order by _ID",
				"select _ID,TXT,PIC,NO from qc_color order by NO", "", "", "",
				"select * from qc_quality order by _ID", "select * from qc_wash order by _ID"};
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery(sqls[mCodeMode], null);
		while (cs.moveToNext()) {
			mIds.add(cs.getInt(0));
			if (mCodeMode == COUNTRY) {
				mNames.add(cs.getString(1));
				mPics.add(cs.getString(2));
				mRates.add(cs.getDouble(3));
				mItems.add(cs.getString(1) + "  " + cs.getDouble(3));
			} else if (mCodeMode == COLOR) {
				// Example: "0XFF00FF00" is too large for an int, so it is parsed as a long,
				// 4278255360. The int cast keeps the low 32 bits, -16711936, which is an opaque
				// green ARGB value.
				String pic = cs.getString(2);
				mNames.add(cs.getString(1));
				mNos.add(cs.getString(3));
				// PIC is "0XAARRGGBB" (AddColor) or a decimal colour (older rows)
				mColors.add(pic.startsWith("0X") ? (int) Long.parseLong(pic.substring(2), 16) : Utilis.toInt(pic));
				mItems.add(cs.getString(3) + " " + cs.getString(1));
			} else {
				// 成分: 名稱/百分比成對; 洗標: 各欄依序
				StringBuffer txt = new StringBuffer(cs.getString(0));
				// Quality rows add even columns as percents and odd columns as names, so a row 3,
				// Cotton, 60, Poly, 40 shows "3 Cotton60%  Poly40% ". Wash rows add each filled
				// column after a blank, and null or empty columns are skipped.
				for (int i = 1; i < cs.getColumnCount(); i++) {
					String s = cs.getString(i);
					if (s != null && s.length() > 0)
						txt.append(mCodeMode == QUALITY && i % 2 == 0 ? s + "% " : " " + s);
				}
				mItems.add(txt.toString());
			}
		}
		cs.close();
		db.close();
		// mItems is the list the adapter was built on, so this call redraws the view with the new
		// rows.
		mAdapter.notifyDataSetChanged();
	}
}
