package com.zenlelio.format;

/** Receives the choice made in a list dialog of DialogUtilis. */
public interface IDialog {
	void onDialogFinish(int pos, String choice);
}
