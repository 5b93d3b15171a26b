package com.zenlelio.lib;

import java.util.LinkedList;

import com.zenlelio.main.ManageAccount;

public class AccountUtil {

	/** Position of the account with this id in the list, 0 when it is not there. */
	public static int getAccountIndex(LinkedList<ManageAccount.AccountData> list, int id) {
		if (list == null) return 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).nID == id) return i;
		}
		return 0;
	}
}
