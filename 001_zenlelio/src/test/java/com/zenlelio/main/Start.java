/*
 * Builds the launcher activity through Robolectric's full lifecycle and dumps the visible text of
 * its window. If the row system property is set, it clicks that list position and loads the class
 * named by the intent this starts. It then builds that screen with the same intent and dumps its
 * window too.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The README's start command, not a test: runs the launcher under Robolectric and prints the
 * visible text of its screen; with -Drow=N it taps row N and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		System.out.println("== " + menu.getClass().getSimpleName());
		print(menu.getWindow().getDecorView());
		String row = System.getProperty("row");
		// With no row property, or an empty one, only the launcher is printed; a value that is not
		// a number makes parseInt throw.
		if (row == null || row.isEmpty()) return;
		int pos = Integer.parseInt(row);
		ListView list = (ListView) menu.findViewById(com.pwbuyer.main.R.id.listview);
		// The click passes no view, and pos serves as both position and id.
		list.performItemClick(null, pos, pos);
		Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
		if (next == null) {
			System.out.println("(row " + pos + " opened nothing)");
			return;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("== " + cls.getSimpleName());
			print(screen.getWindow().getDecorView());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Walks the views depth first and skips hidden views together with their subtrees. An
	 * AdapterView's rows are made fresh with getView(i, null, v), so every adapter row prints, not
	 * only the rows laid out on screen.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				print(a.getView(i, null, (ViewGroup) v));
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
		} else if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Empty texts are skipped.
			if (t != null && t.length() > 0) System.out.println(t);
		}
	}
}
