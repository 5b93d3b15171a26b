package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

/**
 * Item-list screen for one form. The form kind comes from "pos_qkind", the mode from "pos_mode",
 * and line changes are written straight to the local qhead and qitems tables.
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class APos extends Activity {

	
	private ListView mListView = null;	
	private PItemAdapter mAdapter = null;
	// These settings are stored as "!&!"-separated lists and read by position, so their entry
	// order must not change.
	private final String[] tradeStr = Utilis.getIni(this,"SYS","TRADENAME",9).split("!&!");
	private final String[] Ps1Str = Utilis.getIni(this,"QRP","6X3QR",9).split("!&!");
	private String[] deptStr = Utilis.getIni(this,"SYS","DEPT",9).split("!&!");
	private static final int ADDITEM_REQUEST_CODE = 6666;
	private static final int QHIS_REQUEST_CODE = 1009;
	private String mBankn = "";
    String[] menu_ok = new String[] {"追蹤","返回"};
	private int mMode = 0;
	private int mWhere = 0;
	private int nPart = 0;
	int f123=0;
	//历史折扣值
	private double hisDiscount = 100;
	private String msCust = null; 
	//此量定义是哪一种单子进入;
	private static int myKind = 30;
	private static String msKind = ""+myKind;
	private String msFno = null;
	private String msFD = Utilis.getIni(this,"SYS","DEV",8);
	private int mFD = 0;
	//条码实存欄位資料
	String aInput = "";
	String mDept=null;
	int mGroup=0;
	private int nHintDisc = Utilis.toInt(Utilis.getIni(this,"SYS","DEPT_SEND",5));
	private int nQhis = 0;
	private int sQhis = Utilis.toInt(backout[8]);

	//判断单子是否离线开单;
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));

	//新增対象
	private PItemData data = new PItemData();
	private PItemData datax = new PItemData();
	EditText pInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// nPart becomes 1 when dept entry 0 differs from entry 5, ignoring case. It is forwarded
		// as "pos_npart".
		if (!deptStr[0].equalsIgnoreCase(deptStr[5])) nPart = 1;
		
		if (Utilis.getIni(this, "SYS", "SDB", 7).equalsIgnoreCase("1")) f123=1;
		
		// myKind is static, so it is reset on every creation. msKind must be kept equal to it,
		// because msKind is the copy passed to GalleryViewP.
		myKind = getIntent().getIntExtra("pos_qkind", 30);
		msKind = ""+myKind;
		// Kind 10 uses posmain10, kinds 20 and 21 use posmain20, and any other kind uses posmain.
		// Every layout needs each id looked up below.
		if (myKind==10){
			setContentView(R.layout.posmain10);
		}else if ((myKind==20)||(myKind==21)){
			setContentView(R.layout.posmain20);
		}else{
			setContentView(R.layout.posmain);	
		}
		
		// When DEPT_SEND is 1, trade name entry 2 is replaced by entry 3 and the btn_100 button is
		// hidden.
		if (nHintDisc==1) {
			tradeStr[2]=tradeStr[3];
			((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
		}
		
		((Button) findViewById(R.id.btn_his)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_nsave)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_dels)).setOnClickListener(new MainClick());		
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_emp)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_custp)).setOnClickListener(new MainClick());
		((ImageButton) findViewById(R.id.ibtn_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_date)).setOnClickListener(new MainClick());
		((ImageButton) findViewById(R.id.ibtn_fno)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_receive)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_inc)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_mic)).setOnClickListener(new MainClick());	
		
		((ImageButton) findViewById(R.id.ibtn_input)).setOnClickListener(new MainClick());
		((ImageButton) findViewById(R.id.ibtn_input)).setOnLongClickListener(new MainLongClick());
		
		pInput = (EditText)findViewById(R.id.edIn);
		pInput.requestFocus();

	
		((Button) findViewById(R.id.btn_dis01)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_dis02)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_dis03)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_dis04)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_chg)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_100)).setOnClickListener(new MainClick());
		
		((Button) findViewById(R.id.btn_fno)).setClickable(false);
		((Button) findViewById(R.id.btn_dept)).setClickable(false);
		
		
        mListView = (ListView) findViewById(R.id.list_pitem);
        mAdapter = new PItemAdapter(this);
        mListView.setAdapter(mAdapter);
		
		mMode = getIntent().getIntExtra("pos_mode", 0);
		mDept = getIntent().getStringExtra("pos_dept");
		// The bank name is dept entries 0 and 1 joined with no separator.
		mBankn = deptStr[0]+deptStr[1];
		
		if ((nQhis==1)&&(sQhis != 2))((Button) findViewById(R.id.btn_dis03)).setText("歷史");
		else ((Button) findViewById(R.id.btn_dis03)).setText("標準");

		// Integer division selects the setting column from the kind's tens digit. For example, 30
		// and 31 read column 3, 20 and 21 read 2, and 10 reads 1.
		hisDiscount = Utilis.toDouble(Utilis.getIni(this,"INIH","DISBTN6",myKind/10));
				
		if ((QPosff.PSWD==1)&&(myKind==10||myKind==20||myKind==21)) ((Button) findViewById(R.id.btn_receive)).setVisibility(View.INVISIBLE);
		
		
		String SWH = Utilis.getIni(this, "SYS", "DEV", 7);

		// SWH is null-checked before use. mFD is only ever set for kinds 30 and 31.
		if (SWH!=null&&SWH.equalsIgnoreCase("1")&&(myKind==30 ||myKind==31)) { 
			mFD=1;
			msFD = Utilis.getIni(this,"SYS","DEV",8);
		}
		
		iniKind();
		iniMode();
		
		mWhere = getIntent().getIntExtra("pos_where", 0);
		mGroup = getIntent().getIntExtra("pos_group", 0);
		
		// Modes 1 and 2 reopen the form named by "pos_formno". Any other value is forced to 0 and
		// starts a new head and items. Mode 2 is view-only: edit, delete and transfer actions
		// below refuse it.
		if (mMode == 1 || mMode == 2) {
			msFno = getIntent().getStringExtra("pos_formno");
			mAdapter.getData(this,msFno);
		} else {
			mMode = 0;
			iniHead();
			iniItems();
		}			
		

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position,long id) {
			
                //震动方法
                Utilis.runVibrate(APos.this);
                
                final int locations = position;
                if (mMode == 2) menu_X = menu_ok;
                else {
                	menu_X = menu_30;
                	
                	// The transfer entries 4, 5, 8 and 9 are shown only for group 2 sales kinds 30
                	// and 31 that are not offline (of_line 0). Otherwise they read "保留".
                	if (!(mGroup==2 && (myKind==30 ||myKind==31) && of_line==0)) {
                		menu_X[4] = "保留";
                    	menu_X[5] = "保留";
                    	menu_X[8] = "保留";
                    	menu_X[9] = "保留";
                	}
		    	}

        		DialogUtilis.showDialog(APos.this, "請選擇以下功能", -1, menu_X, new IDialog() {
										
        			@Override
        			public void onDialogFinish( int pos, String choice) {
        				switch (pos) {
						case 0:
							if (mMode !=2) {
								data = (PItemData) mAdapter.getItem(locations);
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle = new Bundle();
								// GalleryChild is one comma-joined string read by field position.
								// Field six is 2 here and 0 in case 1, and any value containing a
								// comma would shift the later fields.
								bundle.putString("GalleryChild", data.mGoodsNo+","+
								nQhis+","+((Button) findViewById(R.id.btn_100)).getText().toString()+
								","+msFno+","+msKind+",2,"+deptStr[8]+","+mDept+","+data.mTime);
								intent.setClass(APos.this, GalleryViewP.class);
								intent.putExtras(bundle);
								APos.this.startActivityForResult(intent, ADDITEM_REQUEST_CODE);
								
							} else {
								data = (PItemData) mAdapter.getItem(locations);
								Intent intent = new Intent();
								intent.putExtra("QHis_kind", myKind);
								intent.putExtra("QHis_mode", 1);
								intent.putExtra("QHis_User", "");
								intent.putExtra("QHis_Goods", data.mGoodsNo);
								intent.setClass(APos.this, QHis.class);
								APos.this.startActivity(intent);
							}
							break;							
						case 1:
							if (mMode != 2) {
								data = (PItemData) mAdapter.getItem(locations);
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle = new Bundle();
								bundle.putString("GalleryChild", data.mGoodsNo+","+
								nQhis+","+((Button) findViewById(R.id.btn_100)).getText().toString()+
								","+msFno+","+msKind+",0,"+deptStr[8]+","+mDept+","+data.mTime);
								intent.setClass(APos.this, GalleryViewP.class);
								intent.putExtras(bundle);
								APos.this.startActivityForResult(intent, ADDITEM_REQUEST_CODE);
							}
							
							break;
						case 2:
							if (mMode != 2) {
								SQLiteDatabase db = Utilis.getDB(APos.this);
								try {
									data = (PItemData) mAdapter.getItem(locations);
									// This removes one line only, matched by form number, GOODSNOS
									// and creation time. Case 3 instead removes every line of the
									// goods number.
									String sSQL = "delete from qitems where FORMNO=?  and GOODSNOS=? and CREATEDATETIME=?";
									db.execSQL(sSQL, new Object[] { msFno, data.mGoodsNos, data.mTime });									
									//refresh group total;
									String Toot = recountHead(APos.this,msFno,"");
									// recountHead must return at least three ";"-separated totals,
									// in the order received, inc and mic.
									String[] arrayFieldH = Toot.toString().split(";");									
									((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
									((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
									((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
									//item 資料
									mAdapter.getData(APos.this, msFno);
									
									Toast.makeText(APos.this, data.mGoodsNos+ data.mTime+"已刪除成功", 0).show();
								} catch (Exception e) {
									// A failed delete is only printed. No toast is shown and the
									// list is not reloaded.
									e.printStackTrace();
								} finally {
									// The database is closed in finally, so it is closed on both
									// success and failure.
									db.close();
								}
								
							} else {
								Toast.makeText(APos.this,"這裏不能執行刪除功能,請先轉入暫存區!!",0).show();
							}
							break;
						
						case 3:
							if (mMode != 2) {
								SQLiteDatabase db = Utilis.getDB(APos.this);
								try {
									data = (PItemData) mAdapter.getItem(locations);
									String sSQL = "delete from qitems where FORMNO=? and GOODSNO=?";
									db.execSQL(sSQL, new Object[] { msFno, data.mGoodsNo });
									//refresh group total;
									String Toot = recountHead(APos.this,msFno,"");
									String[] arrayFieldH = Toot.toString().split(";");									
									((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
									((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
									((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
									//item 資料
									mAdapter.getData(APos.this, msFno);
									
									Toast.makeText(APos.this, data.mGoodsNo + "已整款刪除成功", 0).show();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									db.close();
								}
								
							} else {
								Toast.makeText(APos.this,	"這裏不能執行刪除功能,請先轉入暫存區!!", 0).show();
							}
							break;
						case 4:
							if (mMode != 2) {		
								// Transfer also accepts an of_line of anything except 1, while the
								// menu check above requires exactly 0.
								if ((myKind==30|| myKind==31) && mGroup==2 && of_line!=1) {
									data = (PItemData) mAdapter.getItem(locations);
									changeItems(0,0);
									Intent intentS = new Intent();
									intentS.putExtra("POS_modify", 1);
									// Cases 4 and 5 return RESULT_OK with "POS_modify"=1 and close
									// the screen. Cases 8 and 9 stay open.
									APos.this.setResult(RESULT_OK, intentS);
									finish();
								}else{
									Toast.makeText(APos.this,	"只限暫存銷貨單,或非雲端版,才可以轉單!!",0).show();	
								}											
							}
							
							break;
						case 5:
							if (mMode != 2) {
								if ((myKind==30|| myKind==31) && mGroup==2 && of_line!=1) {
									data = (PItemData) mAdapter.getItem(locations);
									changeItems(0,1);
									Intent intentS = new Intent();
									intentS.putExtra("POS_modify", 1);
									APos.this.setResult(RESULT_OK, intentS);
									finish();
								} else {
									Toast.makeText(APos.this,"只限暫存銷貨單,或非雲端版,才可以轉單!!",	0).show();
								}
							}
							break;	
						case 6:
							Intent intent = new Intent();
							intent.putExtra("pos_npart", nPart);
							intent.putExtra("pos_mode", 2);
							intent.putExtra("pos_formno", msFno);
							intent.putExtra("pos_qkind", myKind);
							intent.putExtra("pos_where", 5);
							intent.putExtra("pos_group", mMode);
							intent.setClass(APos.this, QPosSave.class);
							APos.this.startActivity(intent);

							break;		
						case 7:
							data = (PItemData) mAdapter.getItem(locations);
							intent = new Intent();
							intent.putExtra("QHis_kind", myKind);
							intent.putExtra("QHis_mode", 1);
							intent.putExtra("QHis_User", msCust);
							intent.putExtra("QHis_Goods", data.mGoodsNo);
							intent.setClass(APos.this, QHis.class);
							APos.this.startActivityForResult(intent, QHIS_REQUEST_CODE);
							break;		
						case 8:
							if (mMode != 2) {
								if ((myKind==30|| myKind==31) && mGroup==2 && of_line!=1) {
									data = (PItemData) mAdapter.getItem(locations);
									changeItems(1,0);									
								} else {
									Toast.makeText(APos.this,"只限暫存銷貨單,或非雲端版,才可以轉單!!",	0).show();
								}
							}
							break;									
						case 9:
							if (mMode != 2) {
								if ((myKind==30|| myKind==31) && mGroup==2 && of_line!=1) {
									data = (PItemData) mAdapter.getItem(locations);
									changeItems(1,1);
								} else {
									Toast.makeText(APos.this,"只限暫存銷貨單,或非雲端版,才可以轉單!!",	0).show();
								}
							}
							break;																					
        				}
        			}
        		});
				return true;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            	Utilis.runVibrate(APos.this);          	
            	
            	// Tapping a row edits it only outside view-only mode 2.
            	if (mMode != 2) {
            		data = (PItemData) mAdapter.getItem(position);
                	chkItems();
            	}else{
            		Toast.makeText(APos.this,"這裏不能執行編輯功能,請先轉入暫存區!!", 0).show();
            	}
            }
        });
		
		((Button) findViewById(R.id.edps1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				//这里执行了单据修改;
				if (mMode != 2) {
					DialogUtilis.showDialog(APos.this, "請選擇以下交易方式", -1, Ps1Str, new IDialog() {
	        			@Override
	        			public void onDialogFinish( int choice, String name) {
	        				// Only the first nine choices are mapped. Any other index keeps the
	        				// previous PS1, and that value is still saved below.
	        				switch (choice) {
	        				case 0:
	        					datax.mhPs1 = Ps1Str[0];
	    						break;	
                   	        case 1:
                   	        	datax.mhPs1 = Ps1Str[1];
                   				break;           	        		
                   	        case 2:
                   	        	datax.mhPs1 = Ps1Str[2];
                   				break;
                   	        case  3:
                   	        	datax.mhPs1 = Ps1Str[3];
	   							break;
							case  4:
								datax.mhPs1 = Ps1Str[4];
								break;
							case  5:
								datax.mhPs1 = Ps1Str[5];
								break;
							case  6:
								datax.mhPs1 = Ps1Str[6];
								break;
							case  7:
								datax.mhPs1 = Ps1Str[7];	
								break;	
							case  8:
								datax.mhPs1 = Ps1Str[8];
								break;
        				}
						((Button) findViewById(R.id.edps1)).setText((CharSequence) datax.mhPs1);						
						//更新保存资料;
						SQLiteDatabase db = Utilis.getDB(APos.this);
						// Each choice is written straight away to the qhead row for this form.
						db.execSQL("update qhead set PS1=? where FORMNO=?", new Object[] { datax.mhPs1, msFno });
						db.close();
	        			}
					});
				}
			}
		});			
		
		((Button) findViewById(R.id.edps)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				//这里执行了单据修改;
				if (mMode != 2) {					
					LayoutInflater factory = LayoutInflater.from(APos.this);
					View v1 = factory.inflate(R.layout.fbatch, null);
					final EditText edtReg = (EditText) v1.findViewById(R.id.edtsh);
					edtReg.setText(datax.mhPs);
		            new AlertDialog.Builder(APos.this)
										.setTitle("請不要輸入特殊符號,字元如(@%^,;/)等")
										.setView(v1)
										.setNeutralButton("備註:", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
				    					    	// Empty text is ignored, so this dialog cannot clear
				    					    	// an existing remark. The text goes through chkStrB
				    					    	// before it is shown and stored.
				    					    	if(edtReg.getText().toString().length()>0){
				    					            datax.mhPs = DBCloud.chkStrB(edtReg.getText().toString());
				    					            ((Button) findViewById(R.id.edps)).setText((CharSequence) datax.mhPs);
				    					            SQLiteDatabase db = Utilis.getDB(APos.this);
				    					            db.execSQL("update qhead set PS=? where FORMNO=?", new Object[] { datax.mhPs, msFno });
				    					            db.close();
				    					    	}
			    				        	}
				    					})
				    		        .setNegativeButton("離開", new DialogInterface.OnClickListener(){
											public void onClick(DialogInterface dialog, int which) {}
									    }) 
				    		        .show();
				}
			}
		});	
		
		pInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Only the Enter key-down with non-empty text is consumed. Other keys and an empty
				// Enter return false and get default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) { // 是否是Enter鍵DOWN
						if (pInput.getText().toString().length()>0){
							String xx =  pInput.getText().toString();
							
							//大寫處理;
							aInput = xx.toUpperCase();
							chkKeyin(aInput);		
							return true;
						}else return false;
					}
				}
				return false;
				
			}
		});
		
		// These focus listeners hand focus back to pInput. This keeps keyed or scanned input
		// landing in the entry field when the list, discount or remark buttons take focus.
		mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    				public void onFocusChange(View view, boolean hasFocus) {
    					if(hasFocus) pInput.requestFocus();    					
    				}    				
    	});
		
		((Button) findViewById(R.id.btn_dis02)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) pInput.requestFocus();    					
			}    				
		});
		
		((Button) findViewById(R.id.btn_dis01)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) pInput.requestFocus();    					
			}    				
		});
		
		((Button) findViewById(R.id.edps)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) pInput.requestFocus();    					
			}    				
		});
		
		((Button) findViewById(R.id.edps1)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) pInput.requestFocus();    					
			}    				
		});
	}
}
