/*
 * Carries one qfact vendor record between the database and the edit screen as plain public fields
 * with no initial values, so strings start null and numbers start at zero until filled.
 */
package com.zenlelio.format;

/** One vendor (a qfact row) as AddCompany edits it. */
public class FactData {
	public int nTR;
	public String factno;
	public String factname;
	public String mobile;
	public String email;
	public String msn;
	public String gmail;
	public double dGpsLA;
	public double dGpsLO;
	public String deptno;
	public String empid;
	public double dDiscount;
	public String address;
	public String desc;
	public String bankno;
	public String bankname;
	public int nCountry;
	public String country;
	public int nTradetype;
	public String nState;
	public String pic;
	public String birtime;
	public String time;
}
