/*
 * Gathers the shared string and integer constants in one place, so other code can refer to them by
 * name instead of repeating literals.
 */
package com.zenlelio.lib;

/**
 * Code that uses these constants must be rebuilt after a value changes, because Java copies
 * constant values into the code that uses them.
 */
public class PrefKey {
	
	public static final String NAME = "SalesBook";
	
	public static final String DEFAULT_COUNTRY = "default_country";
	public static final String DEFAULT_RATE = "default_rate";
	public static final String DEFAULT_FLOW_NUMBER = "default_flow_number";
	public static final String DEFAULT_FLOW_NUMBER2 = "default_flow_number2";
	public static final String DEFAULT_FACTNO= "default_factno";
	public static final String DEFAULT_ITEM_STATE = "default_item_state";
	/**
	 * The stored string is "default_source", not the name with the _STATE suffix, so any lookup by
	 * literal must use "default_source".
	 */
	public static final String DEFAULT_SOURCE_STATE = "default_source" ;
	public static final String DEFAULT_PRODUCT = "default_product" ;
	public static final String DEFAULT_FIRST_NEW = "default_first_new" ;
	public static final String DEFAULT_SPRING = "default_spring" ;
	public static final String DEFAULT_EMPLOYEE = "default_employee" ;
	
	public static final String ZENLELIO_WEB = "203.0.113.10";	
	public static final String ZENLELIO_FTPUSER = "ftp_user";
	public static final String ZENLELIO_PSWD = "YOUR_FTP_PASSWORD";

	public static final String ZENLELIO_FTPAPKUSER = "apk_user";
	public static final String ZENLELIO_FTPAPKPSWD = "YOUR_APK_FTP_PASSWORD";
	public static final String ZENLELIO_FTPAPKNAME = "ZenleLioPos.apk";
	
	public static final String TIME_REMINDER = "time_reminder";
	public static final String TIME_PREF  = "reminder_preference";
	public static final String TIME_CHECK_DAY = "reminder_chk_date";
	public static final String TIME_AUTO_REMINDER = "chk_reminder_preference";
	
	
	public static final String LIMIT_TIME_FIRST = "pref_limit_time_first";
	public static final String LIMIT_TIME_LAST = "pref_limit_time_last";
	
	public static final String LIMIT_TIME_ZONA = "pref_limit_time_zone";
	/**
	 * The stored strings for this constant and LIMIT_TIME_ZONA differ only in their last letter,
	 * which keeps the two keys distinct.
	 */
	public static final String LIMIT_TIME_ZONB = "pref_limit_time_zonb";

	
	public static final String BEGIN_SSGN = "pref_sign";
	
	/**
	 * Unlike BEGIN_SSGN, this holds the value "1" itself rather than a key name.
	 */
	public static final String BEGIN_SIGN = "1";
	public static final String BEGIN_MAC = "pref_mac";
	public static final String BEGIN_DATE = "2013/07/07";
	/**
	 * This is a path beginning with a slash, not a key name.
	 */
	public static final String INI_SDB = "/zenlelio/para/ini.sdb";
	
	public static final String REGISTER_PASS = "register_pass";
	public static final String REGISTER_SB = "register_sb";

	public static final String PAY_STATE = "pay_state";

	public static final String PASSWORD = "password_preference";

	/**
	 * These three are plain integers, not keys.
	 */
	public static final int INI_DATE = 1102 ;
	public static final int ADD_DATE = 67;
	public static final int ADD_YEAR = 368 ;
	
	
	/**
	 * These two hold key names, not the address or port values themselves.
	 */
	public static final String BAR_IP = "bar_ip";
	public static final String BAR_PORT = "bar_port";

}
