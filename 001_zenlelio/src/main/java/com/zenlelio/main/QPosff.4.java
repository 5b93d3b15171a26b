package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.GalleryViewS;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class QPosff extends Activity {
	ExpandItemAdapter mExpandAdapter=null;
	int abMode=0;
	private int nPart=0;
	private String[] deptStr =Utilis.getIni(this,"SYS", "DEPT", 9).split("!&!");
	public static int isOnkey=0;
	private String mDept="SOS";
	int of_line=Utilis.toInt(importStr[2]);
	int mGroupMode=2;
	
	String mKey=null;
	String mGoods="";
	double mDiscount=0;
    String mKind=null;
    int nKind=0;
    int isPass=0;
    String btns=null;
    String bttns[];
 	
    
	 class GroupData{
		public String strTextG1;
		public String strTextG2;
		public String strMoney;
		public String strOriMoney;
		public String strText1;
		public String strText2;
		public String strTime;
		public String strPic;
		public String SEARCH;
	}

	class PxData{
		public String iPic;
		public String iMoney;
		public String iNumber;
		public String iGoods;
		public String iName;
		public String iCountry;
		public String iImpo;
		public String iFormdate;
		public String iCompany;
		public String iCreatetime;
	}	    
    

	// Handles a tap on an order line: builds a nine-entry menu from settings, then each menu
	// position starts its own screen or update for the tapped child.
	class ExpandChildClick implements ExpandableListView.OnChildClickListener{

	@Override
	public boolean onChildClick(ExpandableListView parent,
			final View v,final int groupPosition,final int childPosition,
			long id) {
		    Utilis.runVibrate(QPosff.this);
		    // Picture mode (abMode 1) always uses the M_PIC menu. Otherwise group mode 2 uses
		    // M_COMPANY, 1 uses M_CATEGORY, and every other value uses M_NUMBER.
		    if (abMode!=1){
		    	if (mGroupMode==2) {
		    	   btns=Utilis.getIni(QPosff.this,"INIH","M_COMPANY",9);		    		
		    	}else if (mGroupMode==1){
			       btns=Utilis.getIni(QPosff.this,"INIH","M_CATEGORY",9);		    		
		    	}else if (mGroupMode==0){
			       btns=Utilis.getIni(QPosff.this,"INIH","M_NUMBER",9);		    		
		    	}else{
			       btns=Utilis.getIni(QPosff.this,"INIH","M_NUMBER",9);		    		
		    	}
		    }else{
			btns=Utilis.getIni(QPosff.this,"INIH","M_PIC",9);
		    }		    
		    // The stored menu must split on "!&!" into at least nine entries, because the loop
		    // reads indexes 0 to 8. Menu position i then selects case i below.
		    bttns=btns.split("!&!");
		    for (int i=0;i<9;i++){
		    	menu_X[i]=bttns[i];
		    }
		    
			DialogUtilis.showDialog(QPosff.this, "請選擇以下功能", -1, menu_X, new IDialog() {
				@Override
				public void onDialogFinish(int pos, String _ret) {
					switch (pos) {
					case 0:
						int nQhis = 0;
						nQhis = Utilis.toInt(Utilis.getIni(QPosff.this,"INIH", "QHIS",nKind/10));
						Intent intent = new Intent();
						GroupData datag = (GroupData) mExpandAdapter.groups.get(groupPosition);
						PxData data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						mKey = data.iFormdate;
						Bundle bundle=new Bundle();
						if (abMode ==1 || mGroupMode ==0){
						     Toast.makeText(QPosff.this,"此處不可以進入商品流覽!!", Toast.LENGTH_SHORT).show();	
						}else{
							StringBuffer mySqlBuf = new StringBuffer();
							// The group title must contain "/", because the customer or factory
							// number is the text before the first "/". Without one, indexOf
							// returns -1 and substring throws.
							String groupNo = datag.strTextG1.substring(0, datag.strTextG1.indexOf("/"));
							// Kind 10 reads the factory table, and every other kind reads the
							// customer table.
							if (nKind !=10){
								mySqlBuf.append("select DISCOUNT,S2 from qcust where  CUSTNO=?");
							}else{
								mySqlBuf.append("select DISCOUNT,EMPID from qfact where  FACTNO=?");
							}
							mySqlBuf.append(" and TR= ?");
							SQLiteDatabase db = Utilis.getDB(QPosff.this);
							// The TR value is the first character of mKind followed by "0". For
							// example, a kind starting with "3" matches TR "30".
							Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { groupNo, mKind.substring(0, 1) + "0" });
							if (cs.getCount()>0){
								cs.moveToFirst();
								// When the party's second column is "1", history is turned off
								// (0); any other value turns it on. With no matching row, the
								// settings value of nQhis and the previous mDiscount are kept.
								if (cs.getString(1).equalsIgnoreCase("1")){
									nQhis=0;
								}else{
									nQhis=1;
								}
								mDiscount = cs.getDouble(0);
							}
							cs.close();
							db.close();
					        // The receiving screen reads this comma-joined payload by position, so
					        // the order of fields must not change. deptStr needs at least nine
					        // entries because index 8 is read.
					        bundle.putString("GalleryChild",data.iGoods+","+nQhis
			                     	+","+mDiscount+","+mKey+","+mKind+","+0
			                     	+","+deptStr[8]+","+mDept+","+0
			                    );
					        intent.setClass(QPosff.this, GalleryViewP.class);
					        intent.putExtras(bundle);
					        QPosff.this.startActivityForResult(intent, 6666);
						}
						break;
					case 1:
					   // Pass levels 3, 4 and 6 or more get only a cancelable spinner message and
					   // never open APos. Case 2 below uses the opposite test.
					   if (isPass>=6 || isPass==3 || isPass==4 ){
						   ProgressDialog mProgress = null;
						   mProgress = new ProgressDialog(QPosff.this);
						   mProgress.setCancelable(true);
						   mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						   mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫ACME:0900000000客服");
						   mProgress.show();    			
					   }else{	
						   intent = new Intent();
					       // Picture mode or group mode 0 opens APos in mode 2, and every other
					       // mode opens it in mode 1.
					       if (abMode ==1 || mGroupMode ==0){
						     intent.putExtra("pos_mode",2);
					       }else{
						     intent.putExtra("pos_mode",1);
					 	   }   
					       data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						   intent.putExtra("pos_formno", data.iFormdate);
						   intent.putExtra("pos_qkind", nKind);
						   intent.putExtra("pos_dept", mDept);
						   intent.putExtra("pos_where",0);
						   intent.putExtra("pos_group", mGroupMode);
						   intent.setClass(QPosff.this, APos.class);
					       startActivityForResult(intent,3333);
					   }
					   break;
					case 2:
						data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						mKey = data.iFormdate;
						int can_savef=0;
						if (isPass<6 && isPass!=3 && isPass!=4 ){
							   if (abMode == 0) {
							      SQLiteDatabase db = Utilis.getDB(QPosff.this);
							      if (mGroupMode==0 || mGroupMode ==2){
								      intent = new Intent();
								      if (mGroupMode==0){
									      intent.putExtra("pos_mode",2);
								      }else{
									      intent.putExtra("pos_mode",1);	  
								      }    
								      intent.putExtra("pos_npart", nPart);
								      intent.putExtra("pos_formno", mKey);
								      intent.putExtra("pos_qkind", nKind);
								      intent.putExtra("pos_dept", mDept);
								      intent.putExtra("pos_where", 0);
								      intent.putExtra("pos_group", mGroupMode);
								      intent.setClass(QPosff.this, QPosSave.class);
								      startActivityForResult(intent, 5555);
							      }else if (mGroupMode==1){
								      // In group mode 1 the head's ISCONFIRM decides the path. "O"
								      // or "R" marks the form as reserved directly; any other
								      // value opens QPosSave. With no head row, nothing happens.
								      Cursor cs = db.rawQuery("select  ISCONFIRM,ISCHECK from qhead where "
							                                +"FORMNO=?", new String[] { mKey });
							          if (cs.getCount()>0){
						                 cs.moveToFirst();
						                 if (cs.getString(0).equalsIgnoreCase("O") || cs.getString(0).equalsIgnoreCase("R")){
						                   can_savef=2;
						                 }else{
						                   can_savef=1;
						                 }
							          }
							          cs.close();
								      if (can_savef != 0 ){
								         intent = new Intent();
								         intent.putExtra("pos_mode",1);
								         intent.putExtra("pos_npart", nPart);
								         intent.putExtra("pos_formno", mKey);
								         intent.putExtra("pos_qkind", nKind);
								         intent.putExtra("pos_dept", mDept);
								         intent.putExtra("pos_where", 0);
								         intent.putExtra("pos_group", mGroupMode);
								         intent.setClass(QPosff.this, QPosSave.class);
								         startActivityForResult(intent, 5555);
							          }
							       }else{
							          // Group modes other than 0, 1 and 2 skip QPosSave and go
							          // straight to the reserve update.
							          can_savef=2;
							       }
							       if (can_savef==2){
							          String[] _whereARGS={mKey, mKind};
									  ContentValues value = new ContentValues();
									  value.put("TR","Y1");
						              // Only the head whose form number and kind both match is set
						              // to TR "Y1".
						              db.update("qhead", value, "FORMNO=? and QKIND=?", _whereARGS);
						              Toast.makeText(QPosff.this,mKey+" 留貨預購已儲存完畢!!", Toast.LENGTH_SHORT).show();
						              // Cloud sync runs only when of_line is nonzero and a
						              // connection exists. The 500 ms sleep blocks the UI thread
						              // before the sync.
						              if (of_line!=0 && Utilis.haveInternet(QPosff.this)) {
										SystemClock.sleep(500);
										DBCloud.aa1_aa0_update_HI(QPosff.this);
						              }							            
							       } 
							       db.close();	
						       }
					       }
					   break;
					case 3:
						data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						mGoods = data.iGoods;
						if (abMode ==0 ){
						   try{
								Bundle bundle2=new Bundle();
								intent = new Intent();
								bundle2=new Bundle();
								// GalleryViewS receives the goods number in single quotes,
								// followed by ";0;1".
								bundle2.putString("GalleryChild","'"+mGoods+"';0;1");
								intent.setClass(QPosff.this, GalleryViewS.class);
								intent.putExtras(bundle2);
								startActivity(intent);
							 }catch(Exception e){
								 e.printStackTrace();
							 }
						}
						break;
					case 4:
						data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						mGoods = data.iGoods;
						if (abMode ==0 ){
						   try{
								intent = new Intent();
								intent.putExtra("QHis_kind",nKind);
								// History modes: group 3 uses 6, group 1 uses 5, and all others
								// use 1.
								if (mGroupMode==3){
									intent.putExtra("QHis_mode",6);
								}else if (mGroupMode==1){
									intent.putExtra("QHis_mode",5);
								}else{
									intent.putExtra("QHis_mode",1);
								}
								intent.putExtra("QHis_User","");
								intent.putExtra("QHis_Goods",mGoods);
								intent.setClass(QPosff.this, QHis.class);
								startActivity(intent);
							 }catch(Exception e){
								 e.printStackTrace();
							 }
						}
						break;
					case 5:
						if (abMode != 1) {
							intent = new Intent();
						    data = (PxData) mExpandAdapter.getData(groupPosition,childPosition);
						    SQLiteDatabase db = Utilis.getDB(QPosff.this);
						    StringBuffer mySqlBuf = new StringBuffer();
						    mySqlBuf.append("select GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE,");
						    // The summed column name comes from the first character of mKind, so
						    // "3…" sums UNIT30. That column must exist in qitems.
						    mySqlBuf.append("sum(UNIT"+mKind.substring(0, 1) + "0) as SUMS");
						    mySqlBuf.append(" from qitems  where GOODSNO=? and FORMNO=?");
						    mySqlBuf.append(" group by GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE");
						    Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { data.iGoods, data.iFormdate });
						    if (cs.getCount()>0){
						    	cs.moveToFirst();
						    	intent.putExtra("batch", cs.getString(cs.getColumnIndex("GOODSNO")));
						        intent.putExtra("mid", 0);
							    intent.putExtra("item_mode", 4);
							    intent.putExtra("mkind",  mKind);
							    intent.putExtra("cong",   0);
							    intent.putExtra("unit",   cs.getInt(cs.getColumnIndex("ORDDATE")));
							    intent.putExtra("size", cs.getString(cs.getColumnIndex("SIZES")));
							    intent.putExtra("color",cs.getString(cs.getColumnIndex("COLORS")));
							    intent.putExtra("colorno",cs.getString(cs.getColumnIndex("UNIT2")));
							    String mSplitColorNo=cs.getString(cs.getColumnIndex("UNIT2"));
							    String mSplitSizes=  cs.getString(cs.getColumnIndex("SIZES"));
							    // Color numbers are split on the full-width comma "，" and sizes on
							    // the ASCII ",". The output below uses the same two separators.
							    String[] anumber = mSplitColorNo.split("，");
				    	        String[] asizes = mSplitSizes.split(",");
				    	        // quantity grid: one cell per color and size
				    	        int ttot[]=new int[asizes.length*anumber.length];
				    	        
                                for(int i = 0; i < cs.getCount() ;i++){
						    	    String acol = cs.getString(cs.getColumnIndex("COLOR"));
						    	    String asiz = cs.getString(cs.getColumnIndex("SIZE"));
						    	    for (int j=0;j<anumber.length;j++){
						    	    	if (acol.equalsIgnoreCase(anumber[j])){
						    	    		for (int k=0;k<asizes.length;k++){
							    	    		if (asiz.equalsIgnoreCase(asizes[k])){
							    	    				// Cells are stored row-major by color. With 3 sizes,
							    	    				// color 1 and size 2 go to cell 1*3+2=5. Rows whose
							    	    				// color or size is not in the lists are dropped.
							    	    				ttot[j*asizes.length+k] = Math.round(cs.getInt(cs.getColumnIndex("SUMS")));
							    	    		}
						    	    		}
						    	    	}
                                    }
                                    cs.moveToNext();
                                }
                               // Sizes within one color are joined by ",", and colors are joined
                               // by "，". For example, 2 colors and 3 sizes give "1,0,2，0,0,3".
                               StringBuffer mInCountList = new StringBuffer();
                               for (int i = 0; i < anumber.length; i++) {
                                    for (int j = 0; j < asizes.length;j++) {
                                         mInCountList.append(Math.round(ttot[i*asizes.length+j])+"");
                                         if (j < asizes.length - 1) {
                                             mInCountList.append(",");
                                         }
                                      }
                                      if (i < anumber.length - 1) {
                                         mInCountList.append("，");
                                      }
                               }
                               intent.putExtra("countlist", mInCountList.toString());                    
                               // The static isOnkey flag picks the PC receiving screen when it is
                               // 1.
                               if (isOnkey==1){
				                  intent.setClass(QPosff.this, AIncomePc.class);
							   }else{
				                  intent.setClass(QPosff.this, AIncome.class);
							   }
				               startActivity(intent);
						    }
					        db.close();
						    cs.close();
						}
					    break;
					// Positions 6, 7 and 9 only show a hint. Position 8 does nothing.
					case 6:
 						 Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!",Toast.LENGTH_SHORT).show();
						 break;
					case 7:
						 Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!",Toast.LENGTH_SHORT).show();
						 break;
					case 9:
						 Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!",Toast.LENGTH_SHORT).show();
						 break;
					}
				}
			});
			// Returning false reports the click as not handled.
			return false;
				}
			}


}
