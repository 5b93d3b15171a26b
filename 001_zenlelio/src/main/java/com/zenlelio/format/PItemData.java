package com.zenlelio.format;

/**
 * One bill: its head (a qhead row) or one of its lines (a qitems row). The m* fields hold text
 * columns, n* whole numbers and d* amounts; dInc/dMic are the pieces in and out of HANDNO.
 */
public class PItemData {
	// head
	public String mTR, mKind, mFno, mHandno, mFormdate, mTime, mIsconfirm, mIscheck, mIslist;
	public String mEmpid, mEmpname, mUser, mUsername, mDeptno, mOrddate, mFinedate, mAtmdate;
	public String mBankno, mBankname, mhPs, mhPs1, mhPs2;
	public int nID, nTrade;
	public int dInc, dMic;
	public double dOrdcash, dOrdcard, dCash, dCard, dAtm, dTrcash, dAtot, dAsum, dBsum, dCosts, dTuresum, dDismoney;
	public double dRate, dDiscount;
	// line
	public String mBatch, mSupply, mGoodsNo, mSourceNo, mGoodsNos, mGoodsType, mGoodsName;
	public String mColors, mSizes, mColor, mSize, mPic, mUnit1, mUnit2, mCountry, mYear, mPS;
	public int nSeason;
	public double dUnit, dUnit10, dUnit20, dUnit30, dUnit40;
	public double dUnitprice, dAcost, dRateprice, dRealsum, dsubprice;
	public double dP0, dP1, dP2, dP3, dP4, dP5;
}
