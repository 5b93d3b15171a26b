/*
 * Holds the values of the qc_default row in public fields. Until they are set, numbers start at 0
 * except nCountry and dBillRate, which start at 1, and strings start empty rather than null.
 */
package com.zenlelio.format;

/** The purchase defaults: the one row of qc_default. */
public class DefaultData {
	public int nCountry = 1;
	public int nItemState = 0;
	public int nSourceNumber = 0;
	public int nItemProduct = 0;
	public int nItemFirst = 0;
	public int nSeason = 0;
	public int nYear = 0;
	public int nAccountId = 0;
	public int nBarOut = 0;
	public int nFileOut = 0;
	public int nPrintOut = 0;
	public int nCa1, nCa2, nCa3, nCb1, nCb2, nCb3, nCc1, nCc2, nCc3, nCd1, nCd2, nCd3;
	public double dBillRate = 1;
	public String batch = "";
	public String factno = "";
	public String employ = "";
	public String nHid = "";
	public String country = "";
	public String strCountryPic = "";
}
