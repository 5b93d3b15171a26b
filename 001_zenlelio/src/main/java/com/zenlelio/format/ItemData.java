package com.zenlelio.format;

/** One goods record of the catalogue (a qdetail row). */
public class ItemData {
	public String GoodsNo;
	public String goodsname;
	public String batch;
	public String mColors;		// 色名, "，"-separated
	public String mColorsNo;	// 色號, "，"-separated
	public String mSizes;		// 尺寸, ","-separated
	public String pic1;
	public double dP0, dP1, dP2, dP3, dP4, dP5;
}
