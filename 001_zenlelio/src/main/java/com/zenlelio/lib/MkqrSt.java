package com.zenlelio.lib;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pwbuyer.main.R;

/**
 * A4 預覽: shows the report text its caller hands over as one page. BUFTITLE holds the title lines
 * (';'-separated), BUFSTR the body: fields end ';', a row ends "SSSS\r\n", a group ends
 * ";HHHH\r\n". SERCH heads the page, STARTDAY~ENDDAY is the period. An empty BUFSTR (QPosff's day
 * list, MODE 1 bills, MODE 2 bills with their items) is read from qhead/qitems: the bills of QKIND
 * in DEPTNO from STARTDAY to ENDDAY.
 */
public class MkqrSt extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkqrst);
		String serch = getIntent().getStringExtra("SERCH");
		String startDay = getIntent().getStringExtra("STARTDAY");
		String endDay = getIntent().getStringExtra("ENDDAY");
		String bufStr = getIntent().getStringExtra("BUFSTR");
		String bufTitle = getIntent().getStringExtra("BUFTITLE");
		int mode = getIntent().getIntExtra("MODE", 0);
		if (bufStr == null || bufStr.length() == 0) {
			bufTitle = "單號;客戶;名稱;數量;金額";
			bufStr = dayBills(getIntent().getStringExtra("QKIND"), getIntent().getStringExtra("DEPTNO"), startDay, endDay, mode);
		}
		((TextView) findViewById(R.id.text_title)).setText(serch);
		if (startDay != null && startDay.length() > 0) {
			((TextView) findViewById(R.id.text_duration)).setText(startDay + " ~ " + endDay);
		}
		LinearLayout page = (LinearLayout) findViewById(R.id.layout_page);
		if (bufTitle != null) {
			for (String line : bufTitle.split(";")) {
				page.addView(text(line));
			}
		}
		TableLayout table = new TableLayout(this);
		table.setStretchAllColumns(true);
		for (String group : bufStr.split("HHHH\r\n")) {
			boolean rows = false;
			for (String row : group.split("SSSS\r\n")) {
				if (row.replace(";", "").trim().length() == 0) continue;
				TableRow tr = new TableRow(this);
				for (String field : row.split(";")) {
					tr.addView(text(field));
				}
				table.addView(tr);
				rows = true;
			}
			if (rows) table.addView(text("--------------------------------"));
		}
		page.addView(table);
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private TextView text(String s) {
		TextView t = new TextView(this);
		t.setText(s);
		t.setTextColor(Color.BLACK);
		t.setPadding(4, 2, 4, 2);
		return t;
	}

	// The bills of one kind and department in the period, each "FORMNO;USER;USERNAME;ATOT;BSUM;",
	// MODE 2 adds their item rows "GOODSNO;GOODSNAME;qty;UNITPRICE;SUBPRICE;".
	private String dayBills(String kind, String dept, String startDay, String endDay, int mode) {
		StringBuffer buf = new StringBuffer();
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery("select FORMNO,USER,USERNAME,ATOT,BSUM from qhead where QKIND=? and DEPTNO=?"
				+ " and FORMDATE>=? and FORMDATE<=? order by FORMNO", new String[] { String.valueOf(kind),
				String.valueOf(dept), String.valueOf(startDay).replace("/", "-"), String.valueOf(endDay).replace("/", "-") });
		while (cs.moveToNext()) {
			buf.append(cs.getString(0)).append(";").append(cs.getString(1)).append(";").append(cs.getString(2))
					.append(";").append(Math.round(cs.getDouble(3))).append(";").append(Math.round(cs.getDouble(4))).append(";SSSS\r\n");
			if (mode == 2) {
				Cursor ci = db.rawQuery("select GOODSNO,GOODSNAME,sum(UNIT10+UNIT20+UNIT30+UNIT40),max(UNITPRICE),sum(SUBPRICE)"
						+ " from qitems where FORMNO=? group by GOODSNO,GOODSNAME", new String[] { cs.getString(0) });
				while (ci.moveToNext()) {
					buf.append(ci.getString(0)).append(";").append(ci.getString(1)).append(";").append(Math.round(ci.getDouble(2)))
							.append(";").append(Math.round(ci.getDouble(3))).append(";").append(Math.round(ci.getDouble(4))).append(";SSSS\r\n");
				}
				ci.close();
			}
			buf.append(";HHHH\r\n");
		}
		cs.close();
		db.close();
		return buf.toString();
	}
}
