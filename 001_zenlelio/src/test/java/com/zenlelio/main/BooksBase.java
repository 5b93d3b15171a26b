package com.zenlelio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the contact-book and code-list tests: the app DB, and acting on screens. */
public abstract class BooksBase {
	protected final Context ctx = RuntimeEnvironment.getApplication();

	protected void exec(String sql, Object... args) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		db.execSQL(sql, args);
		db.close();
	}

	protected String one(String sql, String... args) {
		SQLiteDatabase db = Utilis.getDB(ctx);
		Cursor cs = db.rawQuery(sql, args);
		String v = cs.moveToFirst() ? cs.getString(0) : null;
		cs.close();
		db.close();
		return v;
	}

	/** The screen that a caller's startActivity intent opens, as the system would start it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected static ShadowActivity shadow(Activity a) {
		return Shadows.shadowOf(a);
	}

	/** The text each row of a list shows. */
	protected static List<String> rows(Activity a, int listId) {
		ListView l = (ListView) a.findViewById(listId);
		Adapter ad = l.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) out.add(shown(ad.getView(i, null, l)));
		return out;
	}

	private static String shown(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += shown(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Runs what the screen posted (dialog button listeners). */
	protected static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tap(Activity a, int listId, int pos) {
		ListView l = (ListView) a.findViewById(listId);
		l.performItemClick(null, pos, pos);
	}

	protected static void longTap(Activity a, int listId, int pos) {
		ListView l = (ListView) a.findViewById(listId);
		l.getOnItemLongClickListener().onItemLongClick(l, null, pos, pos);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The intent that `caller` started last. */
	protected static Intent started(Activity caller) {
		return shadow(caller).getNextStartedActivity();
	}

	/** Hands the result of `done`, opened by `request`, back to `caller`. */
	protected static void reply(Activity caller, Intent request, Activity done) {
		shadow(caller).receiveResult(request, shadow(done).getResultCode(), shadow(done).getResultIntent());
	}

	protected static final int LIST = R.id.listview;
}
