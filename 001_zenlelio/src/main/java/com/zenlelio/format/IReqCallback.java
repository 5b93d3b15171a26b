package com.zenlelio.format;

/** Runs when the user confirms a question of DialogUtilis.showDialogChk. */
public interface IReqCallback {
	void onAction();
}
