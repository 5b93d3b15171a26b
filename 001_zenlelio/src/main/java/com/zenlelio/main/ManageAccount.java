package com.zenlelio.main;

/** Accounts (qc_account). Only the record of one account is used by the screens. */
public class ManageAccount {

	/** One account: nID is qc_account._ID, strText its name, strShowInfo name and account number. */
	public static class AccountData {
		public String strText;
		public int nID;
		public String strShowInfo;
	}
}
