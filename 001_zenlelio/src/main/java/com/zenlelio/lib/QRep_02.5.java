/*
 * Runs a statement-report screen that moves through a date window, rebuilds grouped data for it
 * and prints a ledger statement to a label printer. MainClick handles every button. The date
 * buttons move mStartDay and mEndDay by the step that mMode selects, then call setCondition,
 * getGroupData and notifyDataSetChanged in that order. The print button walks mAdapter's rows,
 * building one coordinate-tagged "AZ" command line per text item in a StringBuffer, and splits the
 * output into parts when the page grows tall. Floor records how deep the list view is, so the exit
 * button steps back one level before finishing the activity.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.pwbuyer.main.R;
import java.math.BigDecimal;

@SuppressLint("HandlerLeak")
public class QRep_02 extends Activity {

	/**
	 * Holds the report rows as RepData; the print loop reads them by index through getCount and
	 * getItem.
	 */
	ReportAdapter mAdapter = null;

	TextView mTextDuration = null;

	/**
	 * Selects the date step: 101 is one day, 102 is seven days and 103 is one month. Mode 104 has
	 * no case in either date switch, so the date buttons then leave both dates unchanged and only
	 * reload.
	 */
	int mMode = 103;
	private String[] compStr = Utilis.getIni(this,"USER","COMPANY",9).split("!&!");

	String mEndDay = null;
	String mStartDay = null;

	/**
	 * Running vertical position on the printed page; every printed line adds to it before its
	 * command is appended.
	 */
	int Loca =0;
	
	String sepa="\r\n";
	StringBuffer sPrintB = new StringBuffer();

	String USERN;
	
	/**
	 * Indexed by nKind/10-1 for the statement title. For example, nKind 10 or 11 gives index 0 and
	 * nKind 30 gives index 2.
	 */
	String[] menu_E = {"廠商","出貨","銷貨","員購" };
	int nKind = 0;

	/**
	 * Report totals that the print button formats with BigDecimal; they are filled elsewhere in
	 * the class.
	 */
	double TT10 = 0;
	double TT30 = 0;
	double TM30 = 0;
	double TR10;
	double T11 = 0;
	double  Profits= 0;

	double  TAtm= 0;
	double TTrcash=0;
	
	/**
	 * View depth: 0 is the summary list, 1 is list_item1 and 2 is list_item2.
	 */
	int Floor =0;
	
	/**
	 * One report row; printing uses iFormdate as the customer or supplier number in the MOBIL
	 * lookup and skips rows whose iSort is not above zero unless nKind is 10.
	 */
	public class RepData {
		public String iName;
		public String iNumber;
		public String iMoney;
		public String iPic;
		public String iFormdate;
    	public String iGoods;
    	public String iCountry;
    	public String iImpo;  
    	public String iCompany;  
    	
		public int iSort;	
		public String iUnit2;
	}
		
	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_02.this);
			switch (id) {
				case R.id.btn_exit:					
					// At the top level, exit returns RESULT_CANCELED with a null user, mode 100
					// and a one-day range so the caller can reset to its default view.
					if (Floor == 0) {
						Intent intentS = new Intent();
						
						USERN = null;
						intentS.putExtra("REP_02USER", USERN);
						intentS.putExtra("REP_02MODE", 100);
						
						  mStartDay = DateUtil.getCurrentDate();
						  int mDefaultCtime = 5;
						  // Characters 8 and 9 of the system time are read as the hour. For
						  // example, an hour of 03 is at most 5, so the day before today is used.
						  int Ttime=Utilis.toInt(DateUtil.getSystemTime().substring(8, 10));
						  if (Ttime<=mDefaultCtime){//0~5 --> yesterday data
							  mStartDay=DateUtil.addDate(mStartDay, -1);
						  }
						
						mEndDay = mStartDay;
						intentS.putExtra("REP_02SDAY", mStartDay);
						intentS.putExtra("REP_02EDAY", mEndDay);	
						QRep_02.this.setResult(RESULT_CANCELED, intentS);
						QRep_02.this.finish();

					} else if (Floor == 1) {
						// Going back to level 0 re-shows every summary button and total and hides
						// the detail list.
						Floor = 0;
						((Button) QRep_02.this.findViewById(R.id.btn_btn0))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_btn1))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_btn2))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_btn3))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_btn4))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_prev_date))
								.setVisibility(View.VISIBLE);
						((Button) QRep_02.this.findViewById(R.id.btn_next_date))
						    	.setVisibility(View.VISIBLE);

						((TextView) QRep_02.this.findViewById(R.id.text_t10t))
						    	.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_m10))
						    	.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_r10t))
						    	.setVisibility(View.VISIBLE);
						
						((TextView) QRep_02.this.findViewById(R.id.text_t30t))
								.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_m30))
								.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_r30t))
						    	.setVisibility(View.VISIBLE);

						((TextView) QRep_02.this.findViewById(R.id.text_tott))
						    	.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_tot))
				            	.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_mtot))
				            	.setVisibility(View.VISIBLE);
						
						((TextView) QRep_02.this.findViewById(R.id.text_rp0t))
				            	.setVisibility(View.VISIBLE);
						((TextView) QRep_02.this.findViewById(R.id.text_rp0))
				            	.setVisibility(View.VISIBLE);
						
						((ListView) QRep_02.this.findViewById(R.id.list_item))
								.setVisibility(View.VISIBLE);
						((ListView) QRep_02.this.findViewById(R.id.list_item1))
								.setVisibility(View.GONE); // detail						
						
						mTextDuration.setText(" " + mStartDay + "~"
								+ mEndDay);
						// Refreshes the header for the restored summary level.
						showTitleA();

					} else if (Floor == 2) {
						((ListView) QRep_02.this.findViewById(R.id.list_item1))
								.setVisibility(View.VISIBLE); // Abstract list
						((ListView) QRep_02.this.findViewById(R.id.list_item2))
								.setVisibility(View.GONE); // bill list
						// Level 2 steps back only to level 1; the buttons stay hidden until exit
						// is pressed again.
						Floor = 1;
					}
					break;
				case R.id.btn_prev_date:
					switch (mMode) {
						case 101:
							mStartDay = DateUtil.addDate(mStartDay, -1);
							mEndDay = mStartDay;
							break;
						case 102:
							mStartDay = DateUtil.addDate(mStartDay, -7);
							mEndDay = DateUtil.addDate(mEndDay, -7);
							break;
						case 103:
								// The end is recomputed from the new start rather than shifted by
								// itself, so the window is always one month long.
								mStartDay = DateUtil.addMonth(mStartDay, -1,true);
								
								mEndDay = DateUtil.addMonth(mStartDay, 1);
								break;
					}
					// The condition is set before the data is reloaded, and the adapter is told
					// afterwards so the list redraws from the new rows.
					setCondition();
					getGroupData(QRep_02.this, mStartDay, mEndDay,null,null);
					mAdapter.notifyDataSetChanged();
					break;
				case R.id.btn_next_date:
					switch (mMode) {
						case 101:
							mStartDay = DateUtil.addDate(mStartDay, 1);
							mEndDay = mStartDay;
							break;
						case 102:
							mStartDay = DateUtil.addDate(mStartDay, 7);
							mEndDay = DateUtil.addDate(mEndDay, 7);
							break;

						case 103:
							// Mirrors the backward month step: the start moves first and the end
							// is derived from it.
							mStartDay = DateUtil.addMonth(mStartDay, 1,true);
							mEndDay = DateUtil.addMonth(mStartDay, 1);
								break;						
					}
					setCondition();
					getGroupData(QRep_02.this, mStartDay, mEndDay,null,null);
					mAdapter.notifyDataSetChanged();
					break;				
				case R.id.btn_btn0:
					// Each mode button only records the step size; chkMode applies the mode.
					mMode = 101;

					chkMode();
					break;
				case R.id.btn_btn1:
					mMode = 102;
					chkMode();
					break;
				case R.id.btn_btn2:
					mMode = 103;
					chkMode();					
					break;	
				case R.id.btn_btn3:
					mMode = 104;
					chkMode();					
					break;				
				case R.id.btn_btn4: // print the statement
					// This local buffer shadows the field of the same name, so printing never
					// touches the field.
					StringBuffer sPrintB = new StringBuffer();
					sepa="\r\n";
						sPrintB = PosUtilis.getPrintKind(QRep_02.this,1);

						// Every page starts at the top; each line adds its height (50 for
						// headings, 35 or 25 for rows) before its command is appended.
						Loca=0;
						
							Loca += 2;
							sPrintB.append("AZ,10,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
							Loca += 50;
							sPrintB.append("AZ,50,"+Loca+",2,2,0,0,"+menu_E[nKind/10-1]+"總帳對帳單"+sepa);
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,期間: 自"+mStartDay+"~"+mEndDay+sepa);	
						// nKind 10 prints no totals block; nKind 11 uses payable labels; every
						// other kind uses receivable labels.
						if (nKind!=10&&nKind!=11){
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總前帳:$"+ new BigDecimal(TR10).toString()+sepa);
							// The receivable figure is TT10 plus TTrcash, followed by T11 in
							// parentheses.
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總應收:$"+ new BigDecimal(TT10+TTrcash).toString()+"("+new BigDecimal(T11).toString()+")'"+sepa);
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總入金:$"+ new BigDecimal(TT30).toString()+sepa);
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總票刷:"+ new BigDecimal(TM30).toString()+sepa);
				
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總匯款:"+ new BigDecimal(TAtm).toString()+sepa);
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總代運:"+ new BigDecimal(TTrcash).toString()+sepa);

							Loca=Loca+50;
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總未收:$"+ new BigDecimal(Profits).toString()+sepa);

						}else if (nKind==11){
							
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總前帳:$"+ new BigDecimal(TR10).toString()+sepa);
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總應付:$"+ new BigDecimal(TT10+TTrcash).toString()+"("+new BigDecimal(T11).toString()+")'"+sepa);
							
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總入金:$"+ new BigDecimal(TT30).toString()+sepa);
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總票刷:"+ new BigDecimal(TM30).toString()+sepa);
							
							Loca=Loca+50;
							sPrintB.append("AZ,30,"+Loca+",1,2,0,0,總匯款:"+ new BigDecimal(TAtm).toString()+sepa);
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總代運:"+ new BigDecimal(TTrcash).toString()+sepa);
							
							Loca=Loca+50;
							sPrintB.append("AZ,232,"+Loca+",1,2,0,0,總未付:$"+ new BigDecimal(Profits).toString()+sepa);
							
						}
						Loca=Loca+35;
						sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);

						// One database handle serves the MOBIL lookups for all rows and is closed
						// after the loop.
						SQLiteDatabase db = Utilis.getDB(QRep_02.this);		
						
						for (int ij = 0; ij < mAdapter.getCount(); ij++) {
							RepData datas = (RepData) mAdapter.getItem(ij);
					        Cursor cs=null;				        
							
							// For any nKind other than 10, only rows with iSort above zero are
							// printed; nKind 10 prints every row.
							if (nKind!=10){
								if (datas.iSort > 0) {
									if (nKind!=11){
										// The TR argument is nKind/10 followed by "0". For
										// example, nKind 20 gives "20" and nKind 11 gives "10".
										cs = db
										.rawQuery("select MOBIL from qcust where CUSTNO=? and TR=?",
												new String[] { String.valueOf(datas.iFormdate), nKind/10 + "0" });	
										 // When a MOBIL value is found it is shown in parentheses
										 // after the name; otherwise the name alone is printed.
										 if(cs.getCount()>0){
											cs.moveToFirst();
											Loca += 35;
											sPrintB.append("AZ,10,"+Loca+",1,1,0,0,寶號:"+datas.iGoods +"("+ cs.getString(0)+")"+sepa);
										 }else{										
											Loca += 35;
											sPrintB.append("AZ,10,"+Loca+",1,1,0,0,寶號:"+datas.iGoods+sepa);
										 }
										}else{
											Loca += 35;
											sPrintB.append("AZ,10,"+Loca+",1,1,0,0,寶號:"+datas.iGoods+sepa);
										}
										
									// The cursor is null when nKind is 11 because no lookup ran,
									// so it is checked before closing.
									if (cs != null) {
										cs.close();
									}
									Loca += 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iImpo+sepa);
									sPrintB.append("AZ,232,"+Loca+",1,1,0,0,"+datas.iName+sepa);
									
									Loca += 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iCountry+sepa);
									
									Loca += 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iMoney+sepa);
									
									sPrintB.append("AZ,290,"+Loca+",1,1,0,0,"+datas.iCompany+sepa);
									
								}
							}else{
								
									// Supplier rows look up MOBIL in qfact by FACTNO using the
									// same TR rule, which gives "10" for nKind 10.
									cs = db
									.rawQuery("select MOBIL from qfact where FACTNO=? and TR=?",
											new String[] { String.valueOf(datas.iFormdate), nKind/10 + "0" });	
									
									if(cs.getCount()>0){
										cs.moveToFirst();
										Loca = Loca + 35;
										sPrintB.append("AZ,10,"+Loca+",1,1,0,0,廠商:"+ datas.iGoods+"("+cs.getString(0)+")"+sepa);	
									 }else{											
										Loca = Loca + 35;
										sPrintB.append("AZ,10,"+Loca+",1,1,0,0,廠商:"+ datas.iGoods+sepa);    
									 }
									// This cursor always comes from rawQuery, so it is closed
									// without a null check.
									cs.close();
									Loca = Loca + 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iImpo+sepa);
									sPrintB.append("AZ,232,"+Loca+",1,1,0,0,"+datas.iMoney+sepa);
									
									Loca = Loca + 25;
									sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+datas.iCountry+sepa);
									
									sPrintB.append("AZ,150,"+Loca+",1,1,0,0,"+datas.iName+sepa);	
									
									sPrintB.append("AZ,290,"+Loca+",1,1,0,0,"+datas.iCompany+sepa);
							}	
							// print what is buffered so far once the page gets long, then start a new buffer
							if (Loca>2400) {
									// A partial print is sent once Loca passes 2400. The 3000 ms
									// pause comes before a fresh printer header, and Loca resets
									// to 0 so the next part starts at the top.
									PosUtilis.startPartPrint(QRep_02.this, sPrintB, Loca);
											sPrintB.delete(0, sPrintB.toString().length());									   
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_02.this,1);
											Loca=0;
							}								
						}
						// The lookup handle is closed after the last row, before the footer lines
						// are added.
						db.close();							
						Loca = Loca + 25;
						sPrintB.append("AZ,10,"+Loca+",1,2,0,0,--------------------------------------"+sepa);
						if (sPrintB.toString().length()>0){
							// The footer gives a blank gap of 65, two lines of note text and the
							// print time.
							Loca = Loca + 65;
							
							sPrintB.append("AZ,30,"+Loca+",1,1,0,0,"+"[管制單]:這是一份內部結算明細清冊，"+sepa);
							Loca = Loca + 30;
							sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"並由相關人員檢視後,進行催帳事宜。"+sepa);
							Loca = Loca + 30;
							sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"印製:"+DateUtil.getCurrentTime()+sepa);
							// The final Loca, with 150 added, is passed to startPrint together
							// with the buffer.
							Loca = Loca + 150;
							PosUtilis.startPrint(QRep_02.this, sPrintB, Loca);
						}
			}
		}
	}


}
