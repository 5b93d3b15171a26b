package com.zenlelio.lib;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pwbuyer.main.R;

import java.util.ArrayList;

/**
 * 進貨商品拜訪預購配貨: the goods of one purchase bill (Bundle "GalleryChild" = "formno;0;0"),
 * one row a goods-colour-size with the quantity bought and what members have pre-ordered (預購)
 * and held (留貨) of it on sales bills, so the goods can be allotted. Read only.
 */
public class GalleryViewVP extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
		String mFno = getIntent().getStringExtra("GalleryChild").split(";")[0];
		setTitle("進貨商品拜訪預購配貨:" + mFno);
		ArrayList<String> names = new ArrayList<String>();
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery("select a.GOODSNOS,max(a.GOODSNAME),sum(a.UNIT10),"
				+ "(select sum(b.UNIT30) from qitems b where b.GOODSNOS=a.GOODSNOS and b.QKIND like '3%' and b.ISCHECK='Y' and b.ISCONFIRM in ('N','O')),"
				+ "(select sum(b.UNIT30) from qitems b where b.GOODSNOS=a.GOODSNOS and b.QKIND like '3%' and b.ISCHECK='Y' and b.ISCONFIRM='R')"
				+ " from qitems a where a.FORMNO=? and a.QKIND like '1%' group by a.GOODSNOS order by a.GOODSNOS",
				new String[] { mFno });
		while (cs.moveToNext()) {
			names.add(cs.getString(0) + " " + cs.getString(1) + " 進貨:" + cs.getInt(2) + "件 預購:" + cs.getInt(3)
					+ "件 留貨:" + cs.getInt(4) + "件");
		}
		cs.close();
		db.close();
		((ListView) findViewById(R.id.listview)).setAdapter(new ArrayAdapter<String>(this, R.layout.list_param,
				R.id.text_title, names));
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
