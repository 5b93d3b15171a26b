package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

@SuppressLint({"DefaultLocale", "HandlerLeak"})
public class APos extends Activity {
	private ListView mListView = null;
	private PItemAdapter mAdapter = null;
	
	// The settings value is a list with fields separated by "!&!". String.split drops trailing
	// empty fields, so the array can be shorter than the stored field count.
	private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
	private final String[] Ps1Str = Utilis.getIni(this, "QRP", "6X3QR", 9).split("!&!");
	private final String[] backout = Utilis.getIni(this, "SYS", "BACKOUT", 9).split("!&!");
	private final String[] DISC = Utilis.getIni(this, "QRP", "5X2QR", 9).split("!&!");
	private String[] deptStr= Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	private final String[] importStr= Utilis.getIni(this, "SYS", "IMPORT", 9).split("!&!");
	private String mBankn = "";
	
	private final int RESULT_QFACT = 1020;
	private final int RESULT_QCUSTFF = 9999;
	private final int RESULT_QEMPFF = 8888;
	private final int RESULT_QDEPTNO = 7777;
	private final int RESULT_GALLERY = 6666;
	private final int RESULT_GALLERYO = 5566;
	private final int RESULT_QPOSAVE = 5555;
	private final int RESULT_INCOME = 1005;
	private final int RESULT_QHIS = 1009;
	protected static final int REFRESH_DATA = 1;
	public final String[] pKind = Utilis.getIni(this, "SYS", "PKIND", 9).split("!&!");
	
	String[] menu_ok= new String[] { "追蹤","返回"};
	String[] menu_30= new String[] { "本款編輯","總編輯", "單筆刪除","本款刪除","本單轉預購","本單轉留貨","補印單據", "追蹤", "單筆轉預購","單筆轉留貨", "返回"};
	String[] menu_X= new String[] { "本款編輯","總編輯", "單筆刪除","本款刪除","本單轉預購","本單轉留貨","補印單據","追蹤", "單筆轉預購","單筆轉留貨", "返回"};
	
	private int mMode = 0;
	private int mWhere = 0;
	private String edInput = null;
	private String Firstgood = "";
	private int nPart = 0;
	int f123 = 0;
	double counts = 0;
	int nUnit = 0;
	int isUnit = 0;
	int isOver = 0;
	int chkChang = 0;
	private double hisDiscount = 100;
	private double hisUnitprice = 0;
	private double hisP0 = 0;
	boolean bQHIS = false;
	// This is static and computed once per class load, so every instance shares the same
	// timestamp. It needs getSystemTime() to return at least 14 characters.
	private static String CTIME = DateUtil.getSystemTime().substring(2, 14);
	
	private String msCust = null;
	private String cust_no = null;
	private static int myKind = 30;
	// With myKind at 30 this is "30". The myKind/10 used elsewhere as the settings index evaluates
	// to 3.
	private static String msKind = myKind+"";
	private String msFno = null;
	private String msFD = Utilis.getIni(this, "SYS", "DEV", 8);
	private int mFD = 0;
	
	private int msTrade = 5;
	
	String aInput = "";
	String edPs = "";
	int selectM = Utilis.toInt(Utilis.getIni(this, "SYS", "DATA_SEND", 7));
	int selectP = 0;
	String mDept = null;
	String aDept = deptStr[0];
	String rDept = deptStr[0];
	int mGroup = 0;
	private int mRestoreChoice = 0;
	String[] NNlist;
	
	private int PlusMinus = 1;
	private int nSingle = Utilis.toInt(Utilis.getIni(this, "INIH", "SW_UNIT", myKind/10));
	private int nHintDisc = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 5));
	private int nQhis = 0;
	// The BACKOUT setting must have at least nine fields, or construction throws
	// ArrayIndexOutOfBoundsException.
	private int sQhis = Utilis.toInt(backout[8]);
	private String fQhis = "1";
	private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR", 7);
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	
	private PItemData data = new PItemData();
	private PItemData dataO = new PItemData();
	private PItemData datax = new PItemData();
	EditText pInput;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
        super.onActivityResult(requestCode, resultCode, dataR);
        
        // These case labels only compile because the RESULT_* fields are final with constant
        // initializers.
        switch (requestCode) {
        case RESULT_QCUSTFF:
            if (resultCode == RESULT_OK) {
                cust_no = dataR.getStringExtra("qcust_key"); 	// 取得qcust_key的值
                // msCust must be set before a customer result arrives, or this throws
                // NullPointerException.
                if (!msCust.equalsIgnoreCase(cust_no)){
                	// Confirmation is only asked when the current order already has a positive
                	// total and mode is not 2.
                	if(datax.dAtot>0 && mMode!=2){
                		String[] dlgMenu= new String[] { "變更交易對象", "放棄變更" };
						new AlertDialog.Builder(APos.this).setTitle("是否變更交易對象成為"+cust_no+"?")
								.setItems(dlgMenu, mListener1)
								.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:	updateDBHI(APos.this, cust_no, msFno, msKind, 0);	break;
										case 1:	break;
										}
									}
								}).show();
                	} else if(mMode==0){
            			// In mode 0, the user may reopen one of the customer's saved temporary
            			// orders instead of starting a new one.
            			NNlist = getNNList(cust_no);
            			if(NNlist!=null && NNlist.length>0){
            				String msgTitle="請選擇"+cust_no+"_暫存單清冊,或開新單";
            				AlertDialog.Builder sortDlg = new AlertDialog.Builder(APos.this);
            				// Item 0 is preselected, which matches the field's initial value of 0.
            				sortDlg.setTitle(msgTitle).setSingleChoiceItems(NNlist, 0, new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int item) {mRestoreChoice = item;}})
            	        	.setPositiveButton("開啟暫存單", new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {
            	        		String path = NNlist[mRestoreChoice];
    	            			// The form number is the text after the last comma. With no comma,
    	            			// lastIndexOf gives -1 and the whole entry is used.
    	            			msFno = path.substring(path.lastIndexOf(",") + 1);
    	            			mAdapter.getData(APos.this,msFno);
            	        	}}).setNegativeButton("續開新單", new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {
            	        			updateDBHI(APos.this, cust_no, msFno, msKind, 0);
            	        	}}).show();
            			} else {
            				updateDBHI(APos.this, cust_no, msFno, msKind, 0);
            			}
                	} else if(mMode!=2) {
                		updateDBHI(APos.this, cust_no, msFno, msKind, 0);
                	}
                } else if(mMode==0){
                	double dAtot = datax.dAtot;// 原值
                }
            }
            break;
        case RESULT_QEMPFF:
            if (resultCode == RESULT_OK) {
                cust_no = dataR.getStringExtra("qcust_key"); 	// 取得qcust_key的值
                if (!datax.mEmpid.equalsIgnoreCase(cust_no)){
                	if(mMode!=2){	                		
                		Toast.makeText(APos.this, cust_no+"已成功更新櫃員", Toast.LENGTH_SHORT).show();
                		// An employee change is written with kind "40" and flag 1, unlike the
                		// customer path's msKind and 0.
                		updateDBHI(APos.this, cust_no, msFno, "40", 1);
                	}
                }
            }
            break;
        // This reloads the list whatever the result code is.
        case RESULT_QHIS:
    		mAdapter.getData(this,msFno);
            break;
        case RESULT_QFACT:
            if (resultCode == RESULT_OK) {
                cust_no = dataR.getStringExtra("qfact_key");
                if (!msCust.equalsIgnoreCase(cust_no)){
                	if(mMode!=2) updateDBHI(this, cust_no, msFno, msKind, 4);
                }
            }
            break;
        case RESULT_QPOSAVE:
            if (resultCode == RESULT_OK) {
            	int cMode = dataR.getIntExtra("QPosSave_modify", 0);
            	if(cMode==1){
            		// The employee is stored to settings only when the form was in mode 0, before
            		// mMode is reset.
            		if(mMode==0){
            			Utilis.putIni(this, "INIH", "EMPID", datax.mEmpid, myKind/10);
            			Utilis.putIni(this, "INIH", "EMPNAME", datax.mEmpname, myKind/10);
            		}
            		// The mode is reset before iniHead and iniItems run, and the header and items
            		// are reinitialised before the list reloads.
            		mMode = 0;
            		iniHead();
	                iniItems();
	                mAdapter.getData(this,msFno);
            		// Cloud upload only happens when a connection exists and the IMPORT setting
            		// equals 1.
            		if(Utilis.haveInternet(APos.this) && of_line==1){
            			DBCloud.aa1_aa0_update_HI(this);
            		} 
            	}
            }
            break;
        case RESULT_GALLERYO:
            if (resultCode == RESULT_OK) {
            	int CGV = dataR.getIntExtra("GalleryMode", 0);
            	// Only GalleryMode 2 with a modified flag of 1 switches to the returned form
            	// number.
            	if(CGV==2){
	            	int rGVP = dataR.getIntExtra("GVPO_modify", 0);
	            	if(rGVP==1){
	            		msFno = dataR.getStringExtra("FormNo");
	                	mAdapter.getData(this,msFno);
	            	}
            	}
            }
            break;
        case RESULT_GALLERY:
        	if(mMode!=2){
                mAdapter.getData(this,msFno);
                // recountHead must return at least three ";"-separated fields for the three button
                // labels.
                String Toot = recountHead(this,msFno,"");
                String[] arrayFieldH = Toot.toString().split(";");
                ((Button)findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
                ((Button)findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
                ((Button)findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
        	} else {
        		mAdapter.getData(this,msFno);
        	}
            break;
            
        } // End of switch (requestCode)
	}
}
