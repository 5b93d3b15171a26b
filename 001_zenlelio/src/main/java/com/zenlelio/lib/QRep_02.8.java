/*
 * Two handlers take a downloaded report string from a message with what equal to 1. Each drops
 * everything up to and including "rep02;", splits the rest into records on "SSSS\r\n", and splits
 * each record into fields on ";". mHandlerQDR_2P turns the records into print command lines in
 * sPrintB and sends them to PosUtilis page by page, ending with a footer built from compStr.
 * mHandlerQDR_21 adds each record to the running totals fields and to mAdapter's list, then calls
 * showTitleA. Both read nKind, and the list handler also reads mWho, so these must be set before
 * messages arrive; Loca and the totals are never reset here and carry over between messages.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import java.math.BigDecimal;

@SuppressLint("HandlerLeak")
public class QRep_02 extends Activity {
	
	/**
	 * Must be non-null before mHandlerQDR_21 gets a message, because accepted rows are added to
	 * its mList.
	 */
	ReportAdapter mAdapter = null;

	/**
	 * Read once when the activity object is built; the footer reads indexes 2, 3 and 4, so the
	 * stored value needs at least five "!&!"-separated parts.
	 */
	private String compStr[] = Utilis.getIni(this, "USER", "COMPANY", 9).split("!&!"); //ini表資料
	/**
	 * Running vertical position of the next print line; each line adds a fixed step, and it goes
	 * back to 0 after a page is flushed.
	 */
	int Loca = 0;
	String sepa = "\r\n";
	/**
	 * Collects print command lines separated by sepa; it is replaced by a fresh buffer from
	 * PosUtilis.getPrintKind after each partial print.
	 */
	StringBuffer sPrintB = new StringBuffer();

	/**
	 * Chooses the record layout: 10 has its own print layout, and 30, 31, 40, 41 and 11 send list
	 * records through the balance branch.
	 */
	int nKind = 0;
	
	String mWho = "";
	
    /**
     * These totals only grow as records arrive, across all messages.
     */
    double TT10 = 0; // 應收合計
    double TM10 = 0;
    double TT30 = 0;
    double TM30 = 0;
    double StkT = 0;
    double StkM = 0;

    double R10;

    /**
     * Sums the prior balance shown per row, which is rounded field 13 minus rounded field 14.
     */
    double TR10; // 前帳合計

    double T10 = 0;
    double T11 = 0;
    double M10 = 0;

    double T30 = 0;
    double M30 = 0;
    double S30 = 0;
    double Profit = 0;
    double Profits = 0;
    double TAtm = 0;
    double MAtm = 0;

    double TTrcash = 0;
    double MTrcash = 0;
    
	int Floor = 0;
	
	/**
	 * One list row; every text field holds a ready-made display string, and iSort stays 0 unless a
	 * branch sets it to 1.
	 */
	public class RepData {
		public String iPic;
		public String iGoods;
		public String iImpo;
		public String iName;
		public String iMoney;
		public String iCountry;
		public String iNumber;
		public String iCompany;
		public String iFormdate;
		public String iUnit2;
		public int iSort;
	}
	
	Handler mHandlerQDR_2P = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            switch (msg.what) {
            case 1:
                if (msg.obj instanceof String ) {
                    Hresult = (String) msg.obj;
                }
    			// Adding 6 skips the length of "rep02;"; if that marker is absent, indexOf returns
    			// -1 and the first five characters are dropped instead.
    			if (Hresult!=null && Hresult.indexOf("SSSS\r\n") > 2) {
    				Log.i("DOWNLOAD_2P", Hresult.substring(Hresult.indexOf("rep02;")+6));
    				Hresult = Hresult.substring(Hresult.indexOf("rep02;")+6);
					String Linea[] = Hresult.split("SSSS\r\n");
					for (int xx=0; xx < Linea.length; xx++) {
						// Outside kind 10, field 0 is the form number, 1 the date, 2 the quantity,
						// 9 plus 10 the receivable, and 10 the discount shown with (折).
						String Lines[] = Linea[xx].split(";");
						if (nKind!=10) {
							Loca += 5;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
							Loca += 35;
							sPrintB.append("AZ,20,"+Loca+",1,1,0,0,日期:"+Lines[1]+sepa);
							sPrintB.append("AZ,212,"+Loca+",1,1,0,0,"+"單號:"+Lines[0]+sepa);
							if (nKind!=11) {
								Loca += 28;
								// The receivable is fields 9 and 10 added, e.g. 1200 and -50 print
								// 1150; new BigDecimal(double) prints the exact binary value, so a
								// fractional sum can show a long decimal.
								sPrintB.append("AZ,30,"+Loca+",1,2,0,0,應收:"+new BigDecimal(Utilis.toDouble(Lines[9])+Utilis.toDouble(Lines[10])).toString()+sepa);
							} else {
								Loca += 28;
								sPrintB.append("AZ,30,"+Loca+",1,2,0,0,應收:"+new BigDecimal(Utilis.toDouble(Lines[9])+Utilis.toDouble(Lines[10])).toString()+sepa);
							}
							if (Utilis.toInt(Lines[10])!=0) {
								sPrintB.append("AZ,232,"+Loca+",1,2,0,0,"+"數量:"+Lines[2]+"(折)"+(Utilis.toInt(Lines[10]))+sepa);
							} else 
								sPrintB.append("AZ,232,"+Loca+",1,2,0,0,"+"數量:"+Lines[2]+sepa);
							// Records whether the cash and card line was printed, so the
							// remittance line sits 25 below it at columns 30/232, or 50 below the
							// amount line at columns 170/310.
							boolean onecheck = false;
							if (Utilis.toDouble(Lines[4])+Utilis.toDouble(Lines[5])+Utilis.toDouble(Lines[7])+Utilis.toDouble(Lines[8])!=0) {
								Loca += 50;
								sPrintB.append("AZ,30,"+Loca+",1,1,0,0,入金:"+new BigDecimal(Utilis.toDouble(Lines[4])+Utilis.toDouble(Lines[7])).toString()+sepa);
								sPrintB.append("AZ,232,"+Loca+",1,1,0,0,"+"票刷:"+new BigDecimal(Utilis.toDouble(Lines[5])+Utilis.toDouble(Lines[8]))+sepa);
								onecheck = true;
							}
							if (Utilis.toDouble(Lines[6])!=0 || Utilis.toDouble(Lines[11])!=0) {
								if (onecheck==true) {
									Loca += 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,匯款:"+new BigDecimal(Utilis.toDouble(Lines[11])).toString()+sepa);
									sPrintB.append("AZ,232,"+Loca+",1,1,0,0,"+"代運:"+(Utilis.toInt(Lines[6]))+sepa);
								} else {
									Loca += 50;
									sPrintB.append("AZ,170,"+Loca+",1,1,0,0,匯款:"+new BigDecimal(Utilis.toDouble(Lines[11])).toString()+sepa);
									sPrintB.append("AZ,310,"+Loca+",1,1,0,0,"+"代運:"+(Utilis.toInt(Lines[6]))+sepa);
								}
							} else {
								// With neither line printed, 25 is still added, so every record
								// takes at least 5+35+28+25 = 93 units.
								if (onecheck==false) {
									Loca += 25;
								}
							}
						} else {
							// Kind 10 prints field 4 as style count, field 3 as piece count and
							// field 2 rounded as payable; each record takes 5+35+28+22 = 90 units.
							Loca += 5;
							sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
							Loca += 35;
							sPrintB.append("AZ,20,"+Loca+",1,1,0,0,日期:"+Lines[1]+sepa);
							sPrintB.append("AZ,212,"+Loca+",1,1,0,0,"+"單號:"+Lines[0]+sepa);
							Loca += 28;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+"款數:"+Lines[4]+sepa);
							sPrintB.append("AZ,150,"+Loca+",1,2,0,0,"+"件數:"+Lines[3]+sepa);
							sPrintB.append("AZ,290,"+Loca+",1,2,0,0,應付:"+new BigDecimal(Math.round(Utilis.toDouble(Lines[2]))).toString()+sepa);
							Loca += 22;
						}
						// flush a full page to the printer and start a new one
						if (Loca>2400) {
							// The partial print gets the current Loca as page length; the sleep
							// that follows blocks the thread running this handler for three
							// seconds.
							PosUtilis.startPartPrint(QRep_02.this,sPrintB,Loca);
					  		sPrintB.delete(0, sPrintB.toString().length());
							SystemClock.sleep(3000);
					  		sPrintB = PosUtilis.getPrintKind(QRep_02.this,1);
					  		Loca = 0;
						}
					}
					//print
					if (Loca>0) {
						sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
						Loca += 40;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0, TEL:"+compStr[3]+"/FAX:"+compStr[4]+sepa);
						Loca += 30;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0, 地址:"+compStr[2]+sepa);
						Loca += 30;
						sPrintB.append("AZ,10,"+Loca+",1,1,0,0, 印製:"+DateUtil.getCurrentTime()+sepa);
						Loca += 100;
						sPrintB.append("AZ,20,"+Loca+",1,2,0,0, 簽收人:____________________"+sepa);
						Loca += 150;
						PosUtilis.startPrint(QRep_02.this,sPrintB,Loca);
					}
    			}
    			break;
				
                default:
                    break;
            }
		}
		
	};
	
	Handler mHandlerQDR_21 = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            switch (msg.what) {
            case 1:
                if (msg.obj instanceof String ) {
                    Hresult = (String) msg.obj;
                }
    			if (Hresult!=null) {
        			if (Hresult.indexOf("SSSS\r\n") > 2) {

        				Log.i("DOWNLOAD_21", Hresult.substring(Hresult.indexOf("rep02;")+6));

        				Hresult = Hresult.substring(Hresult.indexOf("rep02;")+6);
    					String Linea[] = Hresult.split("SSSS\r\n");
    					for (int xx=0; xx < Linea.length; xx++) {
    						String Lines[] = Linea[xx].split(";");
    						boolean chked = false;
							RepData mData = new RepData();
    						if (nKind!=30 && nKind!=31 && nKind!=40 && nKind!=41 && nKind!=11) {
    							// Simple layout: field 6 is the payable, 4 the style count, 5 the
    							// piece count, and 2 and 3 the from and to values; the cast to int
    							// drops any fraction from the running total.
    							TT10 = (int) (TT10+Math.round(Utilis.toDouble(Lines[6])));
    							TT30 += Utilis.toDouble(Lines[4]);
    							StkT += Math.round(Utilis.toDouble(Lines[5]));
    							mData.iFormdate = Lines[0];
	    	  		  			mData.iGoods = Lines[0]+"/"+Lines[1];
	    	  		  			mData.iSort = 1;
	    	  		  			mData.iImpo = "自:"+Lines[2];
	    	  		  			mData.iCompany = "應付:"+(new BigDecimal(Math.round(Utilis.toDouble(Lines[6]))).toString());
	    	  		  			mData.iMoney = "至:"+Lines[3];
	    	  		  			mData.iCountry = "款數:"+Lines[4];
	    	  		  			mData.iName = "件數:"+Lines[5];
	    	  		  			chked = true;
        					} else {
	    	  		  			mData.iFormdate = Lines[0];
	    	  		  			mData.iGoods = Lines[0]+"/"+Lines[1];
	    	  		  			// Fields 13 and 14 are rounded to whole numbers before they are
	    	  		  			// compared and shown.
	    	  		  			double round1 = Math.round(Utilis.toDouble(Lines[13]));
	    	  		  			double round2 = Math.round(Utilis.toDouble(Lines[14]));
	    	  		  			// A record whose rounded fields 13 and 14 are both zero adds no
	    	  		  			// row, unless mWho equals QCustff or QFactff, ignoring case.
	    	  		  			if (round1==0 && round2==0 && !(mWho.equalsIgnoreCase("QCustff") || mWho.equalsIgnoreCase("QFactff"))) {
		    	  		  			if (round1!=0) { // 只顯示有前帳的廠商
		    	  		  				chked = true;
		    	  		  				TR10 += Math.round(round1);
		    	  		  				Profits = Math.round(Profits+round1);
			  		  					mData.iImpo = "前帳:"+(new BigDecimal(Math.round(round1)).toString()); 
		  	  		  					mData.iCompany = "未結:"+(new BigDecimal(Math.round(round1)).toString());
		  	  		  					if (nKind!=11) {
		  	  		  						mData.iName = "應收:0(0)";
		  	  		  						if (Utilis.toInt(Lines[9])!=0) 
		  	  		  							mData.iCountry = "收現: 0 票刷: 0 匯:0 (折)"+(Utilis.toInt(Lines[9]));
		  	  		  						else
		  	  		  							mData.iCountry = "收現: 0 票刷: 0 匯:0";
		  	  		  						mData.iMoney = "未收:"+("0");
		  	  		  					} else {
		  	  		  						mData.iName = "應付:0(0)";
		  	  		  						if (Utilis.toInt(Lines[9])!=0) 
		  	  		  							mData.iCountry = "付現: 0 票刷: 0 匯:0 (折)"+(Utilis.toInt(Lines[9]));
		  	  		  						else
		  	  		  							mData.iCountry = "付現: 0 票刷: 0 匯:0";
		  	  		  						mData.iMoney = "未付:"+("0");
		  	  		  					}
		    	  		  			}
	    	  		  			} else {
			    	  		  		mData.iSort = 1;
			    	  		  		chked = true;
		  	  		  				// The prior balance shown is the difference, e.g. 5000 and
		  	  		  				// 1200 show 前帳:3800, while Profits adds only round1, 5000.
		  	  		  				TR10 += Math.round(round1-round2);
		  	  		  				Profits = Math.round(Profits+round1);
		  	  		  				mData.iImpo = "前帳:"+(new BigDecimal(Math.round(round1-round2)).toString());
		
		        		  			T10 = Math.round(Utilis.toDouble(Lines[2]));
		        		  			T11 = Math.round(T11+Utilis.toDouble(Lines[2]));		    
				  					TT10 += T10; // 應收合計
				  					
		        		  			M10 = Utilis.toDouble(Lines[3]);
		        		  			TM10 += M10;
		        		  			
		        		  			T30 = Utilis.toDouble(Lines[4]);
		        		  			TT30 += T30;
		        		  			M30 = Utilis.toDouble(Lines[5]);
		        		  			TM30 += M30;
		        		  			S30 = Math.round(Utilis.toDouble(Lines[6]));
		        		  			StkT += S30;
		        		  			R10 = Utilis.toDouble(Lines[7]);
		        		  			StkM += R10;
		        		  			
		        		  			MAtm = Math.round(Utilis.toDouble(Lines[11]));
		        		  			TAtm += MAtm;
		        		  			
		        		  			MTrcash = Math.round(Utilis.toDouble(Lines[12]));
		        		  			TTrcash += MTrcash;
			    					
				  					// The amount still owed is T10 minus cash, notes, S30, R10 and
				  					// remittance; e.g. 10000-(3000+2000+0+500+1000) gives 3500,
				  					// which is added to Profit and shown as 未收 or 未付.
				  					Profit = Math.round(Profit+((T10)-(T30+M30+S30+R10+MAtm)));
				  					mData.iCompany = "未結:"+(new BigDecimal(round1).toString());
			  						if (nKind!=11) 
			  		  					mData.iName = "應收:"+(new BigDecimal(T10).toString());
			  						else
			  		  					mData.iName = "應付:"+(new BigDecimal(T10).toString());
			  						
			  						if (Utilis.toInt(Lines[9])!=0) {
		  								if (nKind!=11)
		  									mData.iCountry = "收現:"+(new BigDecimal(T30+S30).toString())+" 票:"+(Math.round((M30+R10)))+" 匯:"+(new BigDecimal(MAtm).toString())+"(折)"+(Utilis.toInt(Lines[9]));
		  								else
		  									mData.iCountry = "付現:"+(new BigDecimal(T30+S30).toString())+" 票:"+(new BigDecimal(Math.round(M30+R10)).toString())+" 匯:"+(new BigDecimal(MAtm).toString())+"(折)"+(Utilis.toInt(Lines[9]));
		  							} else {
		  								if (nKind!=11)
				  							mData.iCountry = "收現:"+(new BigDecimal(T30+S30).toString())+" 票:"+(new BigDecimal(M30+R10).toString())+" 匯:"+(new BigDecimal(MAtm).toString());
		  								else
				  							mData.iCountry = "付現:"+(new BigDecimal(T30+S30).toString())+" 票:"+(M30+R10)+" 匯:"+(new BigDecimal(MAtm).toString());
		  							}
		  				
									if (nKind!=11)
		  								mData.iMoney = "未收:"+(new BigDecimal(T10-(T30+M30+S30+R10+MAtm)).toString())+" 代運:"+MTrcash;
									else
										mData.iMoney = "未付:"+(new BigDecimal(T10-(T30+M30+S30+R10+MAtm)).toString())+" 代運:"+MTrcash;
			    					
		    					}
        					}
	  		  			// Only records that set chked become rows; skipped records still change no
	  		  			// totals except in the simple branch.
	  		  			if (chked) {
	  		  				mAdapter.mList.add(mData);
	  		  			}
    					}
    				}
		
    				// This runs for any non-null message, even when no record separator was found.
    				Floor = 0;
	    			showTitleA();

    			}
    			break;
				
                default:
                    break;
            }
		}
		
	};

}
