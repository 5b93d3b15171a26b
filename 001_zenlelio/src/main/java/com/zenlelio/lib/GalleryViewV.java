/*
 * Lists the matching zadord rows, each with a number field prefilled with UNITEDIT. Three lists
 * stay in step by index: rowIds, oldValues and edits. The 確定 handler walks them and compares each
 * entry with its original value. It updates only the rows that changed, by rowid, before returning
 * the flag.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pwbuyer.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 配貨: the order rows (zadord FDEPTNO 'NEED') of the other stores for one key of QRep_06's
 * worksheet, GalleryChild "key;1;mode" with mode 1 goods, 2 store, 3 type, 4 supplier, 0 all.
 * Each row shows 本銷 and 應配 and lets the planned quantity 擬配 (UNITEDIT) be edited. 確定
 * writes the changed ones and returns GVP_modify 1 when something changed.
 */
public class GalleryViewV extends Activity {

	/**
	 * Indexed by mode. Entry 0 is never read, because mode 0 adds no filter.
	 */
	private final String[] keyCol = { "", "GOODSNO", "DEPTNO", "GOODSTYPE", "SUPPLY" };
	/**
	 * rowIds, oldValues and edits share one index per displayed row.
	 */
	private final List<Long> rowIds = new ArrayList<Long>();
	private final List<Integer> oldValues = new ArrayList<Integer>();
	private final List<EditText> edits = new ArrayList<EditText>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_view);
		// The -1 limit keeps trailing empty fields, so child[2] exists whenever the extra has at
		// least two ';'.
		String[] child = getIntent().getExtras().getString("GalleryChild").split(";", -1);
		int mode = Utilis.toInt(child[2]);
		((TextView) findViewById(R.id.text_title)).setText("配貨 " + child[0]);
		String sql = "select rowid,DEPTNO,GOODSNOS,GOODSNAME,COLOR,SIZE,UNIT33,UNITDEF,UNITEDIT from zadord"
				+ " where FDEPTNO='NEED' and DEPTNO<>?";
		// Rows whose DEPTNO equals SYS/DEPT field 6 are left out.
		String[] args = new String[] { Utilis.getIni(this, "SYS", "DEPT", 6) };
		// A mode outside 1..4 lists every remaining row, and child[0] is then not bound.
		if (mode >= 1 && mode <= 4) {
			sql += " and " + keyCol[mode] + "=?";
			args = new String[] { args[0], child[0] };
		}
		LinearLayout page = (LinearLayout) findViewById(R.id.layout_page);
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery(sql + " order by GOODSNOS,DEPTNO", args);
		while (cs.moveToNext()) {
			LinearLayout row = new LinearLayout(this);
			TextView t = new TextView(this);
			t.setText(cs.getString(1) + " " + cs.getString(2) + "/" + cs.getString(3) + "(" + cs.getString(4) + "/"
					+ cs.getString(5) + ") 本銷:" + cs.getInt(6) + " 應配:" + cs.getInt(7) + " 擬配:");
			// The text takes the remaining width through weight 1, and the field gets a fixed 120.
			row.addView(t, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			EditText e = new EditText(this);
			e.setInputType(InputType.TYPE_CLASS_NUMBER);
			e.setText(String.valueOf(cs.getInt(8)));
			row.addView(e, new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT));
			page.addView(row);
			rowIds.add(cs.getLong(0));
			oldValues.add(cs.getInt(8));
			edits.add(e);
		}
		cs.close();
		db.close();
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int modify = 0;
				SQLiteDatabase db = Utilis.getDB(GalleryViewV.this);
				for (int i = 0; i < edits.size(); i++) {
					int value = Utilis.toInt(edits.get(i).getText().toString());
					// Only changed values are written. With old 3, entering 5 updates the row, and
					// entering 3 leaves it alone.
					if (value != oldValues.get(i)) {
						db.execSQL("update zadord set UNITEDIT=? where rowid=?", new Object[] { value, rowIds.get(i) });
						modify = 1;
					}
				}
				db.close();
				// modify is 1 when at least one row was updated.
				setResult(RESULT_OK, new Intent().putExtra("GVP_modify", modify));
				finish();
			}
		});
		// Leaving this way sets no result.
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
