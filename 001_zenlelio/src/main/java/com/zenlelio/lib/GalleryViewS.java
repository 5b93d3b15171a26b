/*
 * Fills one scrolling page in onCreate, one block per goods. It pulls the quoted codes out of the
 * extra, then reads each goods' name and picture from qdetail, and its colours and sizes from
 * qitems. It hands those colour and size lists to PosUtilis.getQMtrioArray and lays the returned
 * stock figures out as a colour-by-size table. All queries share one connection, which is closed
 * after the last goods, and text() builds every label and cell.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pwbuyer.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商品庫存: the goods of GalleryChild ("'G1','G2';0;1", codes in SQL quotes) one under the other,
 * each with its picture (qdetail.PIC) and its stock by colour and size (PosUtilis.getQMtrioArray:
 * this store's stock, or the whole chain's at the head office).
 */
public class GalleryViewS extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_view);
		findViewById(R.id.btn_ok).setVisibility(View.GONE);
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		String child = getIntent().getExtras().getString("GalleryChild");
		String dept = Utilis.getIni(this, "SYS", "DEPT", 1);
		// part is 0 when SYS/DEPT field 1 equals field 6, which gives whole-chain figures and the
		// title 全部門市; otherwise it is 1, for this store only.
		int part = dept.equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6)) ? 0 : 1;
		((TextView) findViewById(R.id.text_title)).setText("商品庫存 " + (part == 1 ? dept : "全部門市"));
		LinearLayout page = (LinearLayout) findViewById(R.id.layout_page);
		List<String> goods = new ArrayList<String>();
		// Only the text before the first ';' is scanned, so the extra must contain a ';'. Doubled
		// quotes are turned back into one, so "'G1','O''K';0;1" yields G1 and O'K.
		Matcher m = Pattern.compile("'((?:[^']|'')*)'").matcher(child.substring(0, child.indexOf(";")));
		while (m.find()) {
			goods.add(m.group(1).replace("''", "'"));
		}
		SQLiteDatabase db = Utilis.getDB(this);
		for (String g : goods) {
			Cursor cs = db.rawQuery("select GOODSNAME,PIC from qdetail where GOODSNO=?", new String[] { g });
			String name = "", pic = null;
			if (cs.moveToFirst()) {
				name = cs.getString(0);
				pic = cs.getString(1);
			}
			cs.close();
			StringBuffer colNos = new StringBuffer(), colNames = new StringBuffer(), sizes = new StringBuffer();
			// Appending colour numbers and names in the same loop keeps the two lists aligned
			// index by index, in the order getQMtrioArray expects. max(GOODSNAME) fills in the
			// name when qdetail had none.
			cs = db.rawQuery("select COLOR,UNIT1,max(GOODSNAME) from qitems where GOODSNO=? group by COLOR,UNIT1", new String[] { g });
			while (cs.moveToNext()) {
				colNos.append(colNos.length() > 0 ? "，" : "").append(cs.getString(0));
				colNames.append(colNames.length() > 0 ? "，" : "").append(cs.getString(1));
				if (name == null || name.length() == 0) name = cs.getString(2);
			}
			cs.close();
			cs = db.rawQuery("select SIZE from qitems where GOODSNO=? group by SIZE", new String[] { g });
			while (cs.moveToNext()) {
				sizes.append(sizes.length() > 0 ? "," : "").append(cs.getString(0));
			}
			cs.close();
			page.addView(text(g + "/" + name));
			Bitmap bm = pic == null ? null : Utilis.getLimitBitmap(pic, 240, 240);
			if (bm != null) {
				ImageView img = new ImageView(this);
				img.setImageBitmap(bm);
				page.addView(img);
			}
			// No colour rows means qitems holds nothing for this goods, so no table is drawn.
			if (colNos.length() == 0) {
				page.addView(text("沒有庫存資料"));
				continue;
			}
			// Rows come back one per colour in the order of colNames, joined by '，'.
			String[] names = colNames.toString().split("，"), siz = sizes.toString().split(",");
			String[] rows = PosUtilis.getQMtrioArray(this, g, colNos.toString(), colNames.toString(), sizes.toString(),
					dept, "", part, 1).split("，");
			TableLayout table = new TableLayout(this);
			TableRow head = new TableRow(this);
			head.addView(text("顏色"));
			for (String s : siz) head.addView(text(s));
			table.addView(head);
			for (int c = 0; c < names.length; c++) {
				TableRow tr = new TableRow(this);
				tr.addView(text(names[c]));
				String[] n = rows[c].split(",");
				// Each size takes three numbers (in, sold, stock), and index s*3+2 picks the
				// stock. With sizes S,M and the row "5,2,3,4,1,2", S shows 3 and M shows 2.
				for (int s = 0; s < siz.length; s++) tr.addView(text(n[s * 3 + 2]));
				table.addView(tr);
			}
			page.addView(table);
		}
		db.close();
	}

	private TextView text(String s) {
		TextView t = new TextView(this);
		t.setText(s);
		t.setPadding(6, 2, 6, 2);
		return t;
	}
}
