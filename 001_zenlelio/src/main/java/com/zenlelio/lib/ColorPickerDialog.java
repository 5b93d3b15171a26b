/*
 * Shows a dialog of sixteen fixed swatches in rows of four, over a background of the initial
 * colour. Tapping a swatch passes its ARGB colour to the listener and dismisses the dialog.
 */
package com.zenlelio.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 選擇顏色: a grid of colour swatches; a tap hands the colour to the listener and closes.
 */
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = {
		Color.WHITE, Color.LTGRAY, Color.GRAY, Color.DKGRAY,
		Color.BLACK, Color.RED, Color.rgb(255, 128, 0), Color.YELLOW,
		Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA,
		Color.rgb(255, 192, 203), Color.rgb(128, 0, 0), Color.rgb(0, 128, 0), Color.rgb(0, 0, 128),
	};
	private OnColorChangedListener mListener;
	private int mInitialColor;
	private LinearLayout mGrid;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("選擇顏色");
		mGrid = new LinearLayout(getContext());
		mGrid.setOrientation(LinearLayout.VERTICAL);
		mGrid.setBackgroundColor(mInitialColor);
		// Swatches are 48 density-independent pixels, so they are 96 px at density 2; the 4 px
		// margins are not scaled.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			// A new row starts at every fourth swatch, and i=0 creates the first row, so row is
			// never null when a swatch is added.
			if (i % 4 == 0) {
				row = new LinearLayout(getContext());
				mGrid.addView(row);
			}
			// Each click listener captures its own final colour rather than the loop index.
			final int color = COLORS[i];
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(4, 4, 4, 4);
			row.addView(swatch, lp);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.colorChanged(color);
					dismiss();
				}
			});
		}
		setContentView(mGrid);
	}
}
