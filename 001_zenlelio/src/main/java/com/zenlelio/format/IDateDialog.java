package com.zenlelio.format;

/** Receives the date chosen in DateUtil's date dialog: yyyy-MM-dd and its parts (month 1-based). */
public interface IDateDialog {
	void onDateDialogFinish(String date, int year, int month, int day);
}
