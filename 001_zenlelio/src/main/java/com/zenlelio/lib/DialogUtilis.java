package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.pwbuyer.main.R;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.IReqCallback;

/**
 * The app's common dialogs: a list to choose from, a yes/no question and the calculator.
 */
public class DialogUtilis {

	/** A list of items; checked -1 shows a plain list, else single choice with that row marked. */
	public static void showDialog(Context context, String title, int checked, final String[] items, final IDialog callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
		DialogInterface.OnClickListener pick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.onDialogFinish(which, items[which]);
			}
		};
		if (checked < 0) builder.setItems(items, pick);
		else builder.setSingleChoiceItems(items, checked, pick);
		builder.setNegativeButton(R.string.str_cancel, null).show();
	}

	/** A question; OK runs the callback, cancel does nothing. */
	public static void showDialogChk(Context context, String title, String message, final IReqCallback callback) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onAction();
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}

	/** The calculator seeded with the text of view vid; OK writes the result back to it. */
	public static void showComputer(final Activity activity, final int vid) {
		View root = activity.getLayoutInflater().inflate(R.layout.dlg_computer, null);
		final Calculator calu = new Calculator(activity, root);
		final TextView print = (TextView) root.findViewById(R.id.text_print);
		print.setText(((TextView) activity.findViewById(vid)).getText().toString());
		new AlertDialog.Builder(activity).setView(root)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						calu.resultNumber();
						((TextView) activity.findViewById(vid)).setText(print.getText().toString());
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}
}
