package com.zenlelio.lib;

import android.content.Context;

/**
 * The contract check. Levels 0, 1, 2 and 5 are a valid contract; 3, 4 and 6 or more are refused
 * ("請檢查您的有效合約使用日期"). No licence server answers here, so the contract is never valid.
 */
public class AppUtil {

	public static final int REG_REFUSED = 3;

	public static int isRegSucceed(Context context, int mode) {
		return REG_REFUSED;
	}
}
