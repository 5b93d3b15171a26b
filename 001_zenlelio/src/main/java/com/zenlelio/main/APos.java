/*
 * Runs the point-of-sale form screen. Each form is one header row in qhead plus its lines in
 * qitems, both opened through Utilis.getDB. onCreate reads the kind, mode and form number from the
 * intent. It then either loads an existing form through PItemAdapter.getData, which fills datax
 * and refills the lines through reItems, or prepares a new one with iniHead and iniItems. Text
 * typed into pInput goes to chkKeyin, which by its first character opens a picker or save screen,
 * or looks up goods and adds or merges a line through IsExistItem, upDBH, upDBIN and an insert.
 * After lines change, recountHead totals qitems into datax and qhead for the three header buttons;
 * the static msKind, myKind and CTIME are shared with the static upDBH.
 */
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
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import android.content.ContentValues;
import android.database.Cursor;
import com.zenlelio.lib.DBUtil;
import android.database.DatabaseUtils;
import com.zenlelio.format.IDateDialog;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.GalleryViewS;
import java.util.Calendar;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.LinkedList;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.zenlelio.lib.PosUtilis;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import android.graphics.Bitmap;

@SuppressLint({"DefaultLocale", "HandlerLeak"})
public class APos extends Activity {
	// The list that shows the form's lines. onCreate attaches a click listener that edits a line
	// through chkItems and a long-click listener that opens the line menu.
	private ListView mListView = null;
	// 每一筆小項目的內容
	private PItemAdapter mAdapter = null;
	
	// The settings value is a list with fields separated by "!&!". String.split drops trailing
	// empty fields, so the array can be shorter than the stored field count.
	// These settings are stored as "!&!"-separated lists and read by position, so their entry
	// order must not change.
	// The trade names are split on "!&!" and indexed by PItemData.nTrade when rows are drawn.
	// Entries are split on "!&!". tradeStr is indexed by the trade type, and chkItems needs at
	// least 9 DISC entries and a ninth backout entry.
	private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
	// Choices for the PS1 dialog on the edps1 button. Entry 0 is the default PS1 of a new form in
	// iniHead, and the dialog handler copies entries 0 to 8.
	private final String[] Ps1Str = Utilis.getIni(this, "QRP", "6X3QR", 9).split("!&!");
	// Entry 0 decides in iniMode whether the date buttons can be pressed. Entry 8 becomes sQhis,
	// and chkItems hides price and discount fields when it is "2".
	private final String[] backout = Utilis.getIni(this, "SYS", "BACKOUT", 9).split("!&!");
	// Labels for the nine preset buttons in the line edit dialog; pressing one copies its label
	// into the discount field.
	private final String[] DISC = Utilis.getIni(this, "QRP", "5X2QR", 9).split("!&!");
	// Field initializers run at construction; deptStr is read again in every onResume.
	// Fields are split on "!&!". Index 0 feeds rDept and index 8 is read throughout chkKeyin, so
	// the stored value needs at least nine parts.
	// Read once, when the activity is constructed. DEPT must split into at least six parts,
	// because entries 0 and 5 are used.
	private String[] deptStr= Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	// Entries 0 and 1 are joined with separators into the address that changeItems posts the
	// transfer request to.
	private final String[] importStr= Utilis.getIni(this, "SYS", "IMPORT", 9).split("!&!");
	// Branch code plus list code from DEPT entries 0 and 1. It is written as BANKNAME on heads and
	// sent as BANKNAME in the transfer request.
	private String mBankn = "";
	
	// Request codes for startActivityForResult, dispatched in onActivityResult. RESULT_GALLERY has
	// the same value as ADDITEM_REQUEST_CODE and RESULT_QHIS the same as QHIS_REQUEST_CODE, so
	// results of the long-press menu land in those two cases.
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
	// Indexed by myKind/10-1 when iniMode builds the title, so kind 30 or 31 uses entry 2 and kind
	// 10 uses entry 0.
	public final String[] pKind = Utilis.getIni(this, "SYS", "PKIND", 9).split("!&!");
	
	// Menu used for long presses while viewing (mMode 2). Position 0 reaches the QHis branch of
	// case 0. Position 1 falls into case 1, which does nothing in mode 2.
	String[] menu_ok= new String[] { "追蹤","返回"};
	// Eleven labels whose positions match the cases of the long-press handler. Position 10 has no
	// case, so choosing it only closes the menu.
	String[] menu_30= new String[] { "本款編輯","總編輯", "單筆刪除","本款刪除","本單轉預購","本單轉留貨","補印單據", "追蹤", "單筆轉預購","單筆轉留貨", "返回"};
	// Reassigned on each long press to refer to menu_ok or menu_30. While it refers to menu_30,
	// setting entries 4, 5, 8 and 9 to 保留 writes into menu_30 itself, so those labels remain on
	// later presses.
	String[] menu_X= new String[] { "本款編輯","總編輯", "單筆刪除","本款刪除","本單轉預購","本單轉留貨","補印單據","追蹤", "單筆轉預購","單筆轉留貨", "返回"};
	
	// 0:新單,1:改單, 2:月單改日單
	//mMode作業模式Normal 0,Update 1,Check2
	// mode 為0為新增模式
	private int mMode = 0;
	private int mWhere = 0;
	// Working copy of the entered text in chkKeyin. The prefix is stripped, and it may be replaced
	// by a looked-up code before runGVP sends it to the gallery.
	private String edInput = null;
	// GOODSNO of the newest line, set by reItems. IsExistItem only tries to merge when the part of
	// the entered code before '-' equals it. reItems sets it to empty when the form has no lines.
	private String Firstgood = "";
	// 填單區 1: 在清潔區,0: 業務填單區
	private int nPart = 0;
	// Set to 1 in onCreate when SYS SDB entry 7 is "1". Line amounts then keep 2 decimals and
	// costs 3 through Utilis.dedb; otherwise Math.round gives whole numbers.
	int keepDecimals = 0;
	// Quantity of the edited line for this kind's column. chkItems compares it with the edited
	// count to decide whether anything must be written.
	double counts = 0;
	// Pack size of the edited line, taken from data.mOrddate and raised to 1 when it is 1 or less.
	int nUnit = 0;
	// 1 while the count field in chkItems shows packs instead of pieces; the confirm button
	// multiplies back by nUnit.
	int isUnit = 0;
	int isOver = 0;
	int chkChang = 0;
	//历史折扣值
	/** 歷史單價(資料庫查詢) **/
	//百分比
	private double hisDiscount = 100;
	private double hisUnitprice = 0;
	private double hisP0 = 0;
	// True when upDBIN found a past price through Qhis. Together with a positive quantity and no
	// price-table hit, it makes the line's PS start with 追.
	boolean bQHIS = false;
	// This is static and computed once per class load, so every instance shares the same
	// timestamp. It needs getSystemTime() to return at least 14 characters.
	// Fixed once when the class loads, so every upDBH call with mode 3 writes this same creation
	// time.
	// Static, so one value is shared by every APos instance. It holds the 12 characters after the
	// first two of the system time. IsExistItem overwrites it with the CREATEDATETIME of the row
	// it merged into.
	// This is replaced in reItems by the time of the newest item.
	private static String CTIME = DateUtil.getSystemTime().substring(2, 14);
	
	// 客戶代號
	private String msCust = null;
	// CUST編號
	private String cust_no = null;
	//此量定义是哪一种单子进入;
	// Static, so the POS kind is shared by every instance and by the static upDBH.
	// POS作業別
	private static int myKind = 30;
	// With myKind at 30 this is "30". The myKind/10 used elsewhere as the settings index evaluates
	// to 3.
	// Computed once when the class loads, so it keeps the starting value of myKind (30) even if
	// myKind changes later.
	// Derived once from the initial myKind (e.g. "30"); it is used as the QKIND and TR value in
	// queries and writes.
	// Computed once from the initial myKind, so later changes to myKind do not change msKind.
	// Derived from myKind, so "30". Its first digit picks the quantity column, for example "3" +
	// "0" gives UNIT30.
	private static String msKind = myKind+"";
	// FORMNO
	private String msFno = null;
	// 開窗模式是否開放日期
	private String msFD = Utilis.getIni(this, "SYS", "DEV", 8);
	// 　已否開窗1: OPEN　
	// 是否以第一筆為出貨日,預設入貨日
	private int mFD = 0;
	
	// Trade type of the current customer or supplier. upDBIN takes the base price from column P
	// followed by this number, for example P3 for trade type 3.
	private int msTrade = 5;
	
	//条码实存欄位資料
	String aInput = "";
	String edPs = "";
	// SYS DATA_SEND entry 7. When nonzero, chkKeyin searches the qdetail catalog first; when zero,
	// it searches goods already sold in qitems.
	int selectM = Utilis.toInt(Utilis.getIni(this, "SYS", "DATA_SEND", 7));
	int selectP = 0;
	// 往客戶端查的資料
	String mDept = null;
	// Branch prefix used by getNNList: forms whose number starts with this prefix followed by 5 or
	// 6 are left out of the draft list.
	String aDept = deptStr[0];
	//回報用分公司
	String rDept = deptStr[0];
	//客戶等級
	int mGroup = 0;
	// Index picked in the draft list dialog. It starts at 0 to match the item the dialog shows as
	// selected.
	private int mRestoreChoice = 0;
	// Draft entries from getNNList in the form "FORMDATE,FORMNO". The reopen button takes the text
	// after the last comma as the form number.
	String[] NNlist;
	
	// 數量進出管制
	private int PlusMinus = 1;
	// While myKind keeps its initial 30, the last argument here is 3.
	// The INI section is myKind/10, so kinds 30 and 31 both use section 3.
	// 0:大宗  1:單量
	private int nSingle = Utilis.toInt(Utilis.getIni(this, "INIH", "SW_UNIT", myKind/10));
	// 折扣 0:non  1:hint
	//1: 不顯示
	private int nHintDisc = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 5));
	//查歷史
	private int nQhis = 0;
	// The BACKOUT setting must have at least nine fields, or construction throws
	// ArrayIndexOutOfBoundsException.
	// backout needs at least nine entries or construction fails.
	private int sQhis = Utilis.toInt(backout[8]);
	// S2 of the customer or EMPID of the supplier row. Any value other than "1" turns history
	// pricing on (nQhis 1) when a form or customer is loaded.
	private String fQhis = "1";
	private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR", 7);
	//判断单子是否离线开单;
    //0:下載模式  1:預購寫入模式
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	
	//新增対象
	private PItemData data = new PItemData();
	// First line after reItems, which is the newest because lines are sorted by creation time
	// descending. Its code and time become Firstgood and CTIME.
	private PItemData dataO = new PItemData();
	// Header of the open form. upDBH writes its fields, recountHead updates its totals, and
	// iniScreenData shows it on the header buttons.
	private PItemData datax = new PItemData();
	//項目輸入
	EditText pInput;

    // Dispatches results from pickers and child screens. Customer, supplier and employee changes
    // go through updateDBHI; save, gallery and history returns reload the form through getData.
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
        super.onActivityResult(requestCode, resultCode, dataR);
        
        switch (requestCode) {
        case RESULT_QCUSTFF:
            if (resultCode == RESULT_OK) {
                // cust_no holds whatever key the picker returned. The employee case below stores
                // its key in this same field.
                cust_no = dataR.getStringExtra("qcust_key"); 	// 取得qcust_key的值
                // Picking the current customer again, compared without regard to case, changes
                // nothing.
                if (!msCust.equalsIgnoreCase(cust_no)){
                	// When the form already has quantities (dAtot above 0) and is not read-only,
                	// the change is confirmed first. The list choice 0 is handled by mListener1.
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
            			NNlist = getNNList(cust_no);
            			if(NNlist!=null && NNlist.length>0){
            				String msgTitle="請選擇"+cust_no+"_暫存單清冊,或開新單";
            				AlertDialog.Builder sortDlg = new AlertDialog.Builder(APos.this);
            				sortDlg.setTitle(msgTitle).setSingleChoiceItems(NNlist, 0, new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int item) {mRestoreChoice = item;}})
            	        	.setPositiveButton("開啟暫存單", new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {
            	        		// The current form number is replaced by the chosen draft and that
            	        		// draft is loaded. The empty head created for the current form
            	        		// stays in qhead.
            	        		String path = NNlist[mRestoreChoice];
    	            			msFno = path.substring(path.lastIndexOf(",") + 1);
    	            			mAdapter.getData(APos.this,msFno);
            	        	}}).setNegativeButton("續開新單", new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {
            	        			updateDBHI(APos.this, cust_no, msFno, msKind, 0);
            	        	}}).show();
            			} else {
            				// No drafts found (null or empty), so the current form is moved to the
            				// new customer straight away.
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
                // Compared with the form's current employee, so choosing the same one again does
                // nothing. The picker was opened with kind 40.
                if (!datax.mEmpid.equalsIgnoreCase(cust_no)){
                	if(mMode!=2){	                		
                		Toast.makeText(APos.this, cust_no+"已成功更新櫃員", Toast.LENGTH_SHORT).show();
                		// cMode 1 writes EMPID and EMPNAME to the form's lines and header. The
                		// kind "40" makes the qcust lookup use TR 40.
                		updateDBHI(APos.this, cust_no, msFno, "40", 1);
                	}
                }
            }
            break;
        case RESULT_QHIS:
    		// Runs whatever the resultCode is, so leaving the history screen with back still
    		// reloads the form.
    		mAdapter.getData(this,msFno);
            break;
        case RESULT_QFACT:
            if (resultCode == RESULT_OK) {
                cust_no = dataR.getStringExtra("qfact_key");
                if (!msCust.equalsIgnoreCase(cust_no)){
                	// cMode 4 looks the new supplier up in qfact rather than qcust.
                	if(mMode!=2) updateDBHI(this, cust_no, msFno, msKind, 4);
                }
            }
            break;
        case RESULT_QPOSAVE:
            if (resultCode == RESULT_OK) {
            	// QPosSave returns 1 when the form was saved; only then does a new empty form
            	// start here.
            	int cMode = dataR.getIntExtra("QPosSave_modify", 0);
            	if(cMode==1){
            		if(mMode==0){
            			// In new mode the saved form's employee becomes the default employee for
            			// the next form of this kind.
            			Utilis.putIni(this, "INIH", "EMPID", datax.mEmpid, myKind/10);
            			Utilis.putIni(this, "INIH", "EMPNAME", datax.mEmpname, myKind/10);
            		}
            		mMode = 0;
            		iniHead();
	                iniItems();
	                mAdapter.getData(this,msFno);
            		// The upload to the server runs only with a network connection and of_line set
            		// to 1.
            		if(Utilis.haveInternet(APos.this) && of_line==1){
            			DBCloud.aa1_aa0_update_HI(this);
            		} 
            	}
            }
            break;
        case RESULT_GALLERYO:
            if (resultCode == RESULT_OK) {
            	int CGV = dataR.getIntExtra("GalleryMode", 0);
            	// Only GalleryMode 2 with GVPO_modify 1 switches to the form number returned by
            	// GalleryViewO.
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
        	// Also reached after long-press edits, because their request code has the same value.
        	// recountHead returns "$:amount;+in;out", split on ';' into the three header buttons.
        	if(mMode!=2){
                mAdapter.getData(this,msFno);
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

	// Same values as RESULT_GALLERY and RESULT_QHIS, so the long-press menu's results are handled
	// by those cases.
	private static final int ADDITEM_REQUEST_CODE = 6666;
	private static final int QHIS_REQUEST_CODE = 1009;

	// Order matters here. The kind must be read before the layout is chosen, findViewById needs
	// the layout, and iniKind and iniMode label and enable the buttons before iniHead or getData
	// fill in the data.
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		if (!deptStr[0].equalsIgnoreCase(deptStr[5])) nPart = 1;
		
		if (Utilis.getIni(this, "SYS", "SDB", 7).equalsIgnoreCase("1")) keepDecimals=1;
		
		myKind = getIntent().getIntExtra("pos_qkind", 30);
		msKind = ""+myKind;
		// Kind 10 and kinds 20 or 21 have their own layouts; every other kind uses posmain. The
		// code below looks up the same ids whatever layout was chosen.
		if (myKind==10){
			setContentView(R.layout.posmain10);
		}else if ((myKind==20)||(myKind==21)){
			setContentView(R.layout.posmain20);
		}else{
			setContentView(R.layout.posmain);	
		}
		
		// With discount hints off, trade type 2 is shown with the name of type 3 and the discount
		// button is hidden.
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
		// Recomputed in onResume from the freshly read DEPT setting.
		mBankn = deptStr[0]+deptStr[1];
		
		// nQhis is still 0 at this point, so this sets 標準. iniHead or getData later puts the real
		// label on the button.
		if ((nQhis==1)&&(sQhis != 2))((Button) findViewById(R.id.btn_dis03)).setText("歷史");
		else ((Button) findViewById(R.id.btn_dis03)).setText("標準");

		// The starting discount is this kind's INIH DISBTN6 value. getData and updateDBHI replace
		// it with the customer's discount.
		hisDiscount = Utilis.toDouble(Utilis.getIni(this,"INIH","DISBTN6",myKind/10));
				
		// With QPosff.PSWD at 1 for kinds 10, 20 and 21, the total button is hidden. The adapter
		// hides prices in the rows under the same test.
		if ((QPosff.PSWD==1)&&(myKind==10||myKind==20||myKind==21)) ((Button) findViewById(R.id.btn_receive)).setVisibility(View.INVISIBLE);
		
		
		String SWH = Utilis.getIni(this, "SYS", "DEV", 7);

		// Reusing a stored form date needs SYS DEV entry 7 to be "1" and applies only to kinds 30
		// and 31; the date itself is read from entry 8.
		if (SWH!=null&&SWH.equalsIgnoreCase("1")&&(myKind==30 ||myKind==31)) { 
			mFD=1;
			msFD = Utilis.getIni(this,"SYS","DEV",8);
		}
		
		// iniKind labels the function buttons and iniMode sets title and clickability. iniHead and
		// getData call iniMode again once the mode is final.
		iniKind();
		iniMode();
		
		mWhere = getIntent().getIntExtra("pos_where", 0);
		mGroup = getIntent().getIntExtra("pos_group", 0);
		
		// Edit and view load the given form. Any other mode becomes new: iniHead finds or creates
		// a head and iniItems clears the line template.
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
                
                // A long press on a row in view mode offers only tracking; otherwise the full menu
                // is shown.
                final int locations = position;
                if (mMode == 2) menu_X = menu_ok;
                else {
                	menu_X = menu_30;
                	
                	// Transfer choices 4, 5, 8 and 9 are labeled 保留 unless the group is 2, the
                	// kind is 30 or 31 and of_line is 0. Their cases check a similar condition and
                	// show a toast when it fails.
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
								// GalleryChild is one comma-joined list in fixed order: code,
								// history flag, discount text, form number, kind, mode (2 here, 0
								// for the whole edit), DEPT entry 8, department and line time.
								bundle.putString("GalleryChild", data.mGoodsNo+","+
								nQhis+","+((Button) findViewById(R.id.btn_100)).getText().toString()+
								","+msFno+","+msKind+",2,"+deptStr[8]+","+mDept+","+data.mTime);
								intent.setClass(APos.this, GalleryViewP.class);
								intent.putExtras(bundle);
								APos.this.startActivityForResult(intent, ADDITEM_REQUEST_CODE);
								
							} else {
								// In view mode this choice opens QHis for the style without a
								// customer filter and without waiting for a result.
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
									String sSQL = "delete from qitems where FORMNO=?  and GOODSNOS=? and CREATEDATETIME=?";
									// Removes the rows that match this line's variant code and
									// creation time, then recounts the header and reloads.
									// recountHead and getData open their own connections.
									db.execSQL(sSQL, new Object[] { msFno, data.mGoodsNos, data.mTime });									
									//refresh group total;
									String Toot = recountHead(APos.this,msFno,"");
									String[] arrayFieldH = Toot.toString().split(";");									
									((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
									((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
									((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
									//item 資料
									mAdapter.getData(APos.this, msFno);
									
									// The literal 0 is Toast.LENGTH_SHORT.
									Toast.makeText(APos.this, data.mGoodsNos+ data.mTime+"已刪除成功", 0).show();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// The finally block closes this connection even when the
									// delete or the recount throws.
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
									// Removes every color and size line of the style by its
									// GOODSNO, not only the pressed row.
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
								// The whole form goes to 預購 with (0,0); the activity then finishes
								// with POS_modify 1 so the caller refreshes its list.
								if ((myKind==30|| myKind==31) && mGroup==2 && of_line!=1) {
									data = (PItemData) mAdapter.getItem(locations);
									changeItems(0,0);
									Intent intentS = new Intent();
									intentS.putExtra("POS_modify", 1);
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
									// (0,1) sends the whole form to 留貨, matching the menu label.
									// The single-line choices below use (1,0) and (1,1).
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
							// Reprint opens QPosSave read-only (mode 2) with pos_where 5. Here
							// pos_group carries mMode rather than mGroup.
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
							// Started for a result with the current customer, so the RESULT_QHIS
							// case reloads the form when the history screen closes.
							APos.this.startActivityForResult(intent, QHIS_REQUEST_CODE);
							break;		
						case 8:
							if (mMode != 2) {
								if ((myKind==30|| myKind==31) && mGroup==2 && of_line!=1) {
									data = (PItemData) mAdapter.getItem(locations);
									// Single-line transfers keep the screen open. changeItems
									// reloads the form or finishes through reload once the
									// transfer is done.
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
            	
            	if (mMode != 2) {
            		// Only outside view mode: the tapped row becomes 'data', which the edit dialog
            		// reads and updates.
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
	        				// Choices 0 to 8 copy the matching Ps1Str entry; a choice beyond 8
	        				// leaves mhPs1 as it was. The list shown is Ps1Str itself.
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
						// Only the PS1 column of the header changes; line totals are not affected,
						// so no recount follows.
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
				    					    	// Empty text leaves the remark as it was. Non-empty
				    					    	// text passes through DBCloud.chkStrB before it is
				    					    	// shown and stored in PS.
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
				
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Enter with text uppercases it and runs chkKeyin. Returning true consumes the
					// key, so the field does not get a line break.
					if (keyCode == KeyEvent.KEYCODE_ENTER) { // 是否是Enter鍵DOWN
						if (pInput.getText().toString().length()>0){
							//大寫處理;
							aInput = pInput.getText().toString().toUpperCase();
							chkKeyin(aInput);		
							return true;
						}else return false;
					}
				}
				return false;
				
			}
		});
		
		mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    				public void onFocusChange(View view, boolean hasFocus) {
    					// Focus that lands on the list or on the buttons below is handed back to
    					// pInput, so typed or scanned codes keep going to chkKeyin.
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

 
	// Runs on every return to the screen. It rereads DEPT and the department, and triggers
	// background downloads when online with of_line 1 and the stored times are far enough behind.
	@SuppressLint("DefaultLocale")
	@Override
	public void onResume()
	{
		super.onResume();
		
		deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
		mDept = getIntent().getStringExtra("pos_dept");
		 
		mBankn = deptStr[0] + deptStr[1];
		// "SOS" means use this device's own branch from DEPT entry 0. rDept follows the choice and
		// is used for stock lookups and updateDBHI writes.
		if (mDept.equalsIgnoreCase("SOS"))
		{
			
			 datax.mDeptno = deptStr[0];
		}
		else
		{
			 datax.mDeptno = mDept;
		}
		
		 rDept = datax.mDeptno;
		
		// Ten characters of the system time are compared as a number with SEASON entries 3 and 1;
		// a difference above 6 in that numeric form starts the matching download.
		String Tnow = DateUtil.getSystemTime().substring(2, 12);		
		String[] T = Utilis.getIni(this, "SYS", "SEASON", 9).split("!&!");
		// HI
		if ((Utilis.haveInternet(this)) && (of_line == 1)
				&& (Utilis.toDouble(Tnow) - Utilis.toDouble(T[3]) > 6))
		{
			DBCloud.aa0_aa1_auto_HI(this, myKind);
		}

		if ((Utilis.haveInternet(this)) && (of_line == 1)
				&& (Utilis.toDouble(Tnow) - Utilis.toDouble(T[1]) > 6))
		{
			DBCloud.aa0_aa1_auto_qdetail_n(this);
		}

	}
	
	
	
	// Returns "FORMDATE,FORMNO" entries for the customer's open drafts, or null when there are
	// none or anything throws. It also shows a toast when the customer has held goods (ISCONFIRM
	// R, ISCHECK Y, ATOT above 0).
	public String[] getNNList(String CustNO)
	{
		try
		{
			String [] lists = null;
			
			StringBuffer lst = new StringBuffer();
			SQLiteDatabase db = Utilis.getDB(this);

			Cursor cs = null;
			StringBuffer buf = new StringBuffer();
		 

			// Drafts are heads not marked Y2, unconfirmed and unchecked, except numbers beginning
			// with aDept followed by 5 or 6.
			buf.append("select FORMDATE,FORMNO from qhead where TR<>'Y2' "
					+ "and ISCONFIRM='N' and ISCHECK='N' and USER=?"
					+ " and (FORMNO not like '" + aDept
					+ "5%" + "' and  FORMNO not like '" + aDept
					+ "6%"+"')");

			cs = db.rawQuery(buf.toString(), new String[] { String.valueOf(CustNO) });
			if (cs.getCount() > 0)
			{
				
			   while (cs.moveToNext()) 
			   {
				   lst.append(cs.getString(0)).append(",").append(cs.getString(1)).append(";");
			   }
			   
			   // The trailing ';' is cut off before splitting, so the last entry is not empty.
			   lists = lst.toString().substring(0,lst.toString().length()-1).split(";");
			  
			}
			cs.close();

			buf.delete(0, buf.toString().length());
			buf.append("select FORMDATE,FORMNO from qhead where ISCONFIRM='R' and ISCHECK='Y' "
					+ "and USER=? and ATOT>0 ");

			cs = db.rawQuery(buf.toString(), new String[] { String.valueOf(CustNO) });
			if (cs.getCount() > 0)
			{
				Toast.makeText(this, CustNO + "有留貨資料,請留意!!", Toast.LENGTH_SHORT).show();
			}

			cs.close();
			db.close();

			return lists;
		} catch (Exception e)
		{
			return null;
		}
	}
	
	
 
	// Prepares a new form. It chooses the user, reads trade type and name from qcust or qfact,
	// reuses the newest empty open head of this branch and kind or takes a new number, fills datax
	// with defaults, and writes the head through upDBH.
	private void iniHead()
	{

		SQLiteDatabase db = Utilis.getDB(this);

		Cursor cursorC = null;
 
		String inih = null;
		
		// Kind 20 in the cleaning area uses the branch itself as user. Kind 31 in the sales area
		// uses "Z" plus the department, which Qhis recognizes by the leading Z.
		if (nPart == 1 && myKind == 20)
		{
			datax.mUser = deptStr[0];
		}
		else if (nPart == 0 && myKind == 31)
		{
			datax.mUser = "Z" + mDept;
		}
		else
		{

			datax.mUser = Utilis.getIni(this, "INIH", "USER", myKind / 10);
		}
		
		msCust = datax.mUser;
		
		// ---cust----------------------------------

			if (myKind != 10)
			{

				cursorC = db.rawQuery("select * from qcust where CUSTNO=?",
						new String[] { String.valueOf(msCust) });

			}
			else
			{
				cursorC = db.rawQuery("select * from qfact where FACTNO=?",
						new String[] { String.valueOf(msCust) });

			}

			// An unknown user takes name and trade type from this kind's INIH defaults. A supplier
			// row is created through DBUtil.CFact when isQFactExist reports none.
			if (cursorC.getCount() > 0)
			{
				cursorC.moveToFirst();
				datax.nTrade = cursorC.getInt(cursorC.getColumnIndex("TRADETYPE"));
				datax.dDiscount = cursorC.getDouble(cursorC.getColumnIndex("DISCOUNT"));
				
				if (myKind != 10)
				{
					datax.mUsername = cursorC.getString(cursorC.getColumnIndex("CUSTNAME"));
				}
				else
				{
					datax.mUsername = cursorC.getString(cursorC.getColumnIndex("FACTNAME"));
				}

			}
			else
			{

				 
					datax.mUsername = Utilis.getIni(this, "INIH", "USERNAME", myKind / 10);

					datax.nTrade = Utilis.toInt(Utilis.getIni(this, "INIH", "USERTRADE", myKind / 10));

					if (!DBUtil.CFact.isQFactExist(this, msCust, "", myKind))
					{
						DBUtil.CFact.createNewFact(this, msCust, mDept, 1, myKind);
					}

			}
			
			 
			 datax.mKind  = msKind;
			
			msTrade =  datax.nTrade;
			
		cursorC.close();

		// ---------qhead-------------------------------------
		 
		int NisEmpty = 0;
 
		Cursor cs = null;
		Cursor csi = null;
		
		StringBuffer mySqlBuf =  new StringBuffer();
		
		       mySqlBuf.delete(0, mySqlBuf.toString().length());
		       mySqlBuf.append("select FORMNO,HANDNO from qhead");
		       // Candidates are open heads numbered mBankn, the kind's first digit and the first
		       // two characters of getCurrentYearFormat1, with every total and payment still zero.
		       // The newest 10 come first.
		       mySqlBuf.append(" where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and FORMNO like '")
				.append(mBankn).append(msKind.substring(0, 1)).append(DateUtil.getCurrentYearFormat1().substring(0, 2)).append("%'");
		       mySqlBuf.append(" and ATOT=0 and ASUM=0 and CASH=0 and CARD=0 and ORDCASH=0 and ORDCARD=0 and ATM=0 and TRCASH=0");
		       mySqlBuf.append(" order by FORMNO desc LIMIT 10");
		       

		cs = db.rawQuery(mySqlBuf.toString(), null);
		if (cs.getCount() > 0)
		{

			// reuse the first open form that has no items yet
			while (cs.moveToNext())
			{
				msFno = cs.getString(cs.getColumnIndex("FORMNO"));
				
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append("select FORMNO from qitems");
				mySqlBuf.append(" where FORMNO ='").append(msFno).append("'");

				csi =  db.rawQuery(mySqlBuf.toString(), null);
				if (csi != null && csi.getCount() > 0)
				{
					csi.close();
				}
				else
				{

					if (csi != null) csi.close();
					NisEmpty = 1;

					break;

				}
			}
		}

		db.close();
		cs.close();
		 
		mMode = 0;
		
		datax.mTR = msKind;

		datax.nID = 0;
		
		if (mDept.equalsIgnoreCase("SOS"))
		{
			 
			 datax.mDeptno = deptStr[0];
		}
		else
		{
			 datax.mDeptno =  mDept;
		}
		
		 rDept = datax.mDeptno;
		
		datax.mIslist = deptStr[1];
		 
		// History pricing starts off for every new form; getData or updateDBHI may turn it on for
		// the chosen customer.
		nQhis = 0;
		fQhis = "1";

		((Button) findViewById(R.id.btn_dis03)).setText("標準");

		// Fno
		if (NisEmpty == 0)
		{
			msFno = Utilis.getNFormno(this, msKind.substring(0, 1));
		}
		
		 
		if (mFD == 1 && msFD.length() > 0 && (myKind == 30 || myKind == 31))
		{
			 datax.mFormdate = msFD;

		}
		else
		{
			// Without a carried date, the form date is today. It is the day before when the two
			// characters at positions 8 and 9 of the system time, read as a number, are 5 or less.
			String FormD = DateUtil.getCurrentDate();
			int  Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10));
			if (Ttime <= 5)
			{
				FormD = DateUtil.addDate(FormD, -1);
			}
			// Dashes replace slashes because the date button handler reads year, month and day
			// from fixed positions of a yyyy-MM-dd text.
			FormD = FormD.replace("/", "-");

			 datax.mFormdate = FormD;

		}

		 

		// 留單(自動),已過帳(可異動否正確)
		

		 datax.mIsconfirm = "N";
		 datax.mIscheck = "N";
	 

		 datax.mEmpid = Utilis.getIni(this, "INIH", "EMPID", myKind / 10);
		 datax.mEmpname = Utilis.getIni(this, "INIH", "EMPNAME", myKind / 10);

		datax.mBankno = Utilis.getIni(this, "INIH", "BANK", myKind / 10);
		datax.mBankname = mBankn;

		datax.dRate = Utilis.toDouble(Utilis.getIni(this, "INIH", "BANKRATE", myKind / 10));

		datax.mFno =  msFno;

		// "+0" is the empty in/out count. getData splits HANDNO at '+' and '-' to restore dInc and
		// dMic.
		datax.mHandno = "+0";

		datax.mOrddate = "";
		datax.mFinedate = "";

		datax.dOrdcash = 0;
		datax.dOrdcard = 0;

		datax.dCash = 0;
		datax.dCard = 0;

		datax.dAtot = 0;

		datax.dAsum = 0;

		datax.dBsum = 0;

		datax.dCosts = 0;

		datax.dTuresum = 0;

		datax.dDismoney = 0;

		datax.dAtm = 0;
		datax.dTrcash = 0;

		 datax.mhPs = "";

		// New forms start with the first Ps1Str choice as PS1, although upDBH writes PS1 as empty
		// in the new head row.
		datax.mhPs1 = Ps1Str[0];

		datax.mhPs2 = "";

		 datax.dInc = 0;
		 datax.dMic = 0;
		 
		// iniMode runs again because mMode was forced to 0 above. upDBH with NisEmpty 0 (ADD)
		// inserts a head; with 1 (EDIT) it rewrites the reused one, zeroing its totals in both
		// cases.
		iniMode();   
		iniScreenData();

		ContentValues value = new ContentValues();
	 
		upDBH(this, NisEmpty, msFno, value,datax);

	}

	
 

	 
	
	// Clears the line template 'data' so values from a previous line do not carry into the next
	// form.
	private void iniItems()
	{
	 
		data.mBatch = null;
		
		data.mSupply = null;

		data.mGoodsNo = null;
		data.mSourceNo = null;
		data.mGoodsNos = null;
		data.mGoodsType = null;
		data.mGoodsName = null;

		data.mColors = null;
		data.mSizes = null;

		data.dUnit =  0;
		data.dUnit10 =  0;
		data.dUnit20 =  0;
		data.dUnit30 =  0;
		data.dUnit40 =  0;

		data.dUnitprice = 0;
		 data.dAcost = 0;
		data.dRateprice = 0;
		data.dRealsum = 0;
		data.dsubprice = 0;

		data.dP0 = 0;
		data.dP1 = 0;
		data.dP2 = 0;
		data.dP3 = 0;
		data.dP4 = 0;
		data.dP5 = 0;

		data.mColor = null;
		data.mSize = null;

		data.mPic =  null;
		data.nSeason = 0;

		data.mUnit1 = null;
		data.mUnit2 = null;

		data.mCountry = null;
		data.mYear = null;

		data.mPS = null;
		
	}
 

	class LongClick implements AdapterView.OnItemLongClickListener
	{

		/**
		 * Returns false, leaving the long click unconsumed.
		 */
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3)
		{
 

			return false;
		}

	}

	private LongClick mLongClickListener = new LongClick();


	/************************************************************************/
	/* 輸入後系統會自動執行轉入處理 */
	private void chkKeyin(String aPut) {

		// View mode and empty input skip to the gallery below. Otherwise the first character picks
		// the action: '+' save, '$' customer or supplier, '/' employee, '.' hand number, or else a
		// goods code with '-', a '*' name search or a plain code.
		if (aPut.length() > 0 && mMode != 2) {

			edInput = aPut;
			// ***系統指令**
			// ***資料存檔**
			int edserch = 0;

			if (edInput.substring(0, 1).equalsIgnoreCase("+")) {// 資料存檔
				// Forms already marked O or R are not sent to QPosSave again from here. The save
				// screen answers through RESULT_QPOSAVE.
				if (!datax.mIsconfirm.equalsIgnoreCase("O") && !datax.mIsconfirm.equalsIgnoreCase("R")) {
					Intent intent = new Intent();
					intent.putExtra("pos_npart", nPart);
					intent.putExtra("pos_mode", mMode);
					intent.putExtra("pos_formno", msFno);
					intent.putExtra("pos_qkind", myKind);
					intent.putExtra("pos_where", 1);
					intent.putExtra("pos_group", mGroup);
					intent.setClass(APos.this, QPosSave.class);
					startActivityForResult(intent, RESULT_QPOSAVE);
				}
			}
			// ***客戶代號**
			else if (edInput.substring(0, 1).equalsIgnoreCase("$")) {// customer
				// The text after '$' prefills the picker's search key.
				edInput = edInput.substring(1);
				Intent intent = new Intent();
				intent.putExtra("qcustf_qkind", myKind);
				if (myKind == 10) {//廠商
					intent.putExtra("qfact_key", edInput);
					intent.putExtra("mode", 2);
					intent.putExtra("countryid", 0);
					intent.setClass(APos.this, Qfactff.class);
					startActivityForResult(intent, RESULT_QFACT);
				} else {
					// For kind 20 in the cleaning area iniHead fixes the user to the branch, so
					// changing it is refused.
					if (nPart == 1 && myKind == 20) {
						Toast.makeText(APos.this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
					} else {
						// mMode is not 2 inside this branch (checked on entry), so the picker gets
						// qcustf_mode 2.
						if (mMode != 2) {
							intent.putExtra("qcustf_mode", 2);
						} else {
							intent.putExtra("qcustf_mode", 1);
						}
						intent.putExtra("qcustf_key", edInput);
						intent.putExtra("pos_dept", mDept);
						intent.setClass(APos.this, QCustff.class);
						startActivityForResult(intent, RESULT_QCUSTFF);
					}
				}
			}
			// ***客戶品番**
			else if (edInput.substring(0, 1).equalsIgnoreCase("/")) {// customer
				edInput = edInput.substring(1);

				// Anything from a "999" after the first character is cut off. For example
				// "/E05999X" becomes "E05999X" and then "E05"; a "999" at the very start is kept.
				if (edInput.indexOf("999") > 0) {
					edInput = edInput.substring(0, edInput.indexOf("999"));
				}
				Intent intent = new Intent();
				intent.putExtra("qcustf_qkind", 40);
				if (mMode != 2) {
					intent.putExtra("qcustf_mode", 2);
				} else {
					intent.putExtra("qcustf_mode", 1);
				}
				intent.putExtra("qcustf_key", edInput);
				intent.putExtra("pos_dept", mDept);
				intent.setClass(APos.this, QCustff.class);
				startActivityForResult(intent, RESULT_QEMPFF);
			}
			// ***單號**
			else if (edInput.substring(0, 1).equalsIgnoreCase(".")) {// HANDNO
				edInput = edInput.substring(1);
				SQLiteDatabase db = Utilis.getDB(APos.this);
				Cursor cursor = null;
				StringBuffer mySqlBuf = new StringBuffer();

				mySqlBuf.append("select distinct * from qitems");
				mySqlBuf.append(" where HANDNO = ?");
				mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
				// Finds the newest line with this hand number in any form, not just the current
				// one.
				cursor = db.rawQuery(mySqlBuf.toString(), new String[] { edInput.trim() });

				if (cursor.getCount() > 0) {
					// Single-quantity mode adds that exact variant at once. Bulk mode opens the
					// style's gallery so quantities can be entered there.
					if (nSingle == 1) {

						cursor.moveToFirst();
						edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));

						// The discount button text is the discount a merge must match. IsExistItem
						// returns 1 when it added the quantity to the newest line, and 0 when a
						// new row is needed.
						int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
						long result = 0;
						if (YN != 1) {

							ContentValues value = new ContentValues();
							// YN is 0 here, so isYn becomes 2 (SEARCH). upDBH then only puts the
							// shared head fields into value without writing qhead, and value
							// becomes the start of the new line.
							int isYn = (YN == 0) ? 2 : YN;
							upDBH(APos.this, isYn, msFno, value, datax);
							String stkAt = DBUtil.getStk(APos.this, db, myKind, rDept, msCust, edInput, PlusMinus);
							value.put("FINEDATE", stkAt);
							data.mFinedate = stkAt;
							// indexOf above 0 means the shortage text counts only when it is not
							// at the very start of the stock reply.
							if (stkAt.indexOf("庫存不足") > 0) {
								Toast.makeText(APos.this, stkAt, Toast.LENGTH_SHORT).show();
							}
							upDBIN(APos.this, cursor, value, data, edInput, "", "", "", 0);//型號 顏色 尺寸 核取方塊
							result = db.insert("qitems", null, value);
						}
						// The list and totals refresh when a row was inserted or merged.
						if ((YN == 0 && result > 0) || YN != 0) {
							reItems(APos.this, msFno);// 重新讀取入庫單號
							String Toot = recountHead(APos.this, msFno, "");
							String[] arrayFieldH = Toot.toString().split(";");

							((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
							((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
							((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
						}

					} else {
						cursor.moveToFirst();
						edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));

						if (mMode != 2) {
							runGVP(",2," + deptStr[8]);
						} else {
							runGVP(",0," + deptStr[8]);
						}
					}
				} else {
					Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
				}
				cursor.close();
				db.close();
			}
			// ***型號顏色尺寸**

			else {// 型號尺寸
				SQLiteDatabase db = Utilis.getDB(APos.this);
				Cursor cursor = null;
				StringBuffer mySqlBuf = new StringBuffer();
				// Codes with an inner '-' are style-color or style-color-size. For example
				// "A12-03-M" gives style A12, color 03 and size M, and "A12-03" gives size F. A
				// leading '-' does not count.
				if (edInput.indexOf("-") > 0) {
					if (selectM != 0) {

						String DGOODS = "";
						String DCOLORNO = "";
						String DSIZES = "";
						if (edInput.indexOf("-") != edInput.lastIndexOf("-")) {
							DGOODS = edInput.substring(0, edInput.indexOf("-"));
							DCOLORNO = edInput.substring(edInput.indexOf("-") + 1, edInput.lastIndexOf("-"));
							DSIZES = edInput.substring(edInput.lastIndexOf("-") + 1).trim();
						}else{
							DGOODS = edInput.substring(0, edInput.indexOf("-"));
							DCOLORNO = edInput.substring(edInput.indexOf("-") + 1).trim();
							DSIZES = "F";
						}
						mySqlBuf.delete(0, mySqlBuf.toString().length());
						mySqlBuf.append("select distinct * from qdetail");
						mySqlBuf.append(" where GOODSNO = ?"
								+ " and COLORNO like ?"
								+ " and SIZE like ? ");
						mySqlBuf.append(" order by BATCH DESC LIMIT 1");
						// Color and size are matched with LIKE and '%', so partial text also finds
						// a row. The newest batch wins.
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { DGOODS, "%" + DCOLORNO + "%", "%" + DSIZES + "%" });
						if (cursor.getCount() > 0) {
							edserch = 1;
							cursor.moveToFirst();
							if (nSingle == 1) {
								// Catalog colors are separated by the full-width comma '，' and
								// sizes by ','. A line is added only when both entered parts equal
								// one entry each, ignoring case; otherwise nothing is added.
								String[] Col = cursor.getString(cursor.getColumnIndexOrThrow("COLORNO")).split("，");
								String[] Siz = cursor.getString(cursor.getColumnIndexOrThrow("SIZE")).split(",");
								int chkC =0;
								int chkS =0;
								for(int x =0;x < Col.length;x++){
									if(DCOLORNO.equalsIgnoreCase(Col[x])){
										chkC =1;
										DCOLORNO = Col[x];
										break;
									}
								}
								for(int x =0;x < Siz.length;x++){
									if(DSIZES.equalsIgnoreCase(Siz[x])){
										chkS =1;
										DSIZES = Siz[x];
										break;
									}
								}
								
								if(chkC >0 && chkS >0){
								
									int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
									long result = 0;
									if (YN != 1) {

										ContentValues value = new ContentValues();
										int isYn = (YN == 0) ? 2 : YN;
										upDBH(APos.this, isYn, msFno, value, datax);
										String stkAt = DBUtil.getStk(APos.this, db, myKind, rDept, msCust, DGOODS+"-"+DCOLORNO + "-" + DSIZES, PlusMinus);
										if (stkAt.indexOf("庫存不足") > 0) {
											Toast.makeText(APos.this, stkAt, Toast.LENGTH_SHORT).show();
										}
										value.put("FINEDATE", stkAt);
										data.mFinedate = stkAt;
										// mCount 2 tells upDBIN that the cursor is a qdetail row.
										// The row's ID then comes from STATE, and color names,
										// type and country go through the lookup tables.
										upDBIN(APos.this, cursor, value, data, DGOODS+"-" + DCOLORNO + "-" + DSIZES, cursor.getString(cursor.getColumnIndex("COLOR")), cursor.getString(cursor.getColumnIndex("SIZE")), cursor.getString(cursor.getColumnIndex("COLORNO")),2);//型號 顏色 尺寸 核取方塊
										result = db.insert("qitems", null, value);
									}
									if ((YN == 0 && result > 0) || YN != 0) {
										reItems(APos.this, msFno);
										String Toot = recountHead(APos.this, msFno, "");
										String[] arrayFieldH = Toot.toString().split(";");

										((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
										((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
										((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
									}
								}
							} else {
								edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
								if (mMode != 2) {
									runGVP(",8,0");
								}
							}
						}
					}
					// Runs when the catalog is off or found nothing: the exact variant is looked
					// for among past lines of any form.
					if (edserch == 0) {
						mySqlBuf.delete(0, mySqlBuf.toString().length());
						mySqlBuf.append("select distinct * from qitems");
						mySqlBuf.append(" where GOODSNOS = ?");
						mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
						if (cursor != null) cursor.close();
						cursor = null;
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { edInput.trim() });
						if (cursor.getCount() > 0) {
							edserch = 1;
							if (nSingle == 1) {

								cursor.moveToFirst();

								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								long result = 0;
								if (YN != 1) {

									ContentValues value = new ContentValues();
									int isYn = (YN == 0) ? 2 : YN;
									upDBH(APos.this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(APos.this, db, myKind, rDept, msCust, edInput, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0) {
										Toast.makeText(APos.this, stkAt, Toast.LENGTH_SHORT).show();
									}
									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;
									upDBIN(APos.this, cursor, value, data, edInput, "", "", "", 0);
									result = db.insert("qitems", null, value);
								}
								if ((YN == 0 && result > 0) || YN != 0) {
									reItems(APos.this, msFno);
									String Toot = recountHead(APos.this, msFno, "");
									String[] arrayFieldH = Toot.toString().split(";");

									((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
									((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
									((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
								}
							} else {
								// The gallery gets only the style part before the first '-'.
								edInput = edInput.substring(0, edInput.indexOf("-"));
								if (mMode != 2) {
									runGVP(",2," + deptStr[8]);
								} else {
									runGVP(",0," + deptStr[8]);
								}
							}
						} else {
							Toast.makeText(APos.this, edInput + "顏色尺寸規格不符!!", Toast.LENGTH_SHORT).show();
						}
					}
				}
				// ***品名**
				else if (edInput.substring(0, 1).equalsIgnoreCase("*")) {// name
					// '*' searches: with the catalog on, by code first (DEPT entry 8 "1" matches
					// GOODSNO anywhere, otherwise SOURCENO as a prefix), then by name. With it
					// off, the same searches run on past lines.
					edInput = edInput.substring(1);

					mySqlBuf.delete(0, mySqlBuf.toString().length());
					// ***品番型號**
					if (selectM != 0) {
						String likeKey;
						mySqlBuf.append("select * from qdetail");
						if (deptStr[8].equalsIgnoreCase("1")) {
							mySqlBuf.append(" where GOODSNO" + " like ?");
							likeKey = "%" + edInput.trim() + "%";
						} else {
							mySqlBuf.append(" where SOURCENO" + " like ?");
							likeKey = edInput.trim() + "%";
						}
						mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
						cursor = null;
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { likeKey });

						if (cursor.getCount() > 0 && mMode != 2) {
							edserch = 1;
							if (deptStr[8].equalsIgnoreCase("1")) {
								runGVP(",5,0");
							} else {
								runGVP(",5,1");
							}
						} else {
							mySqlBuf.delete(0, mySqlBuf.toString().length());
							mySqlBuf.append("select * from qdetail");

							mySqlBuf.append(" where GOODSNAME like ?");
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
							cursor.close();
							cursor = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + edInput.trim() + "%" });
							if (cursor.getCount() > 0) {
								edserch = 1;
								if (mMode != 2) {
									runGVP(",4," + deptStr[8]);
								}
							} else {

								Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
							}
						}
					}

					else {
						String likeKey;
						mySqlBuf.append("select distinct GOODSNO from qitems");
						if (deptStr[8].equalsIgnoreCase("1")) {
							mySqlBuf.append(" where GOODSNO" + " like ?");
							likeKey = "%" + edInput.trim() + "%";
						} else {
							mySqlBuf.append(" where SOURCENO" + " like ?");
							likeKey = edInput.trim() + "%";
						}
						mySqlBuf.append(" order by FORMDATE DESC LIMIT 300");
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { likeKey });

						if (cursor.getCount() > 0) {
							// More than 200 distinct codes is refused; the query itself returns at
							// most 300.
							if (cursor.getCount() <= 200) {
								edserch = 1;
								if (mMode != 2) {
									if (deptStr[8].equalsIgnoreCase("1")) {
										runGVP(",1," + deptStr[8]);
									} else {
										runGVP(",3," + deptStr[8]);
									}
								} else {
									runGVP(",0," + deptStr[8]);
								}
							} else {
								Toast.makeText(APos.this, "找到的商品(>300)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
							}
						} else {
							mySqlBuf.delete(0, mySqlBuf.toString().length());
							if (cursor.getCount() <= 0) {
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct GOODSNO from qitems");

								mySqlBuf.append(" where GOODSNAME like ?").append(" order by FORMDATE DESC LIMIT 100");
								cursor.close();
								cursor = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + edInput + "%" });
								if (cursor.getCount() > 0 && cursor.getCount() <= 200) {
									edserch = 1;
									if (mMode != 2) {
										runGVP(",7," + deptStr[8]);
									} else {
										runGVP(",7,0");
									}
								} else {
									Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}//***品名** end
				else {//型號顏色尺寸
					// ***型號**

					mySqlBuf.delete(0, mySqlBuf.toString().length());

					// A plain code in catalog mode matches GOODSNO anywhere, unless DEPT entry 8
					// is "1", in which case it matches SOURCENO as a prefix.
					if (selectM != 0) {
						String likeKey;
						mySqlBuf.append("select * from qdetail");
						if (!deptStr[8].equalsIgnoreCase("1")) {
							mySqlBuf.append(" where GOODSNO " + " like ?");
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
							likeKey = "%" + edInput.trim() + "%";
						} else {
							mySqlBuf.append(" where SOURCENO " + " like ?");
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
							likeKey = edInput.trim() + "%";
						}
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { likeKey });

						// A single catalog hit in single mode is added at once when it has one
						// size and one color, or when DEPT entry 8 is "2". The first color and
						// size are then used.
						if (cursor.getCount() == 1 && nSingle == 1) {

							edserch = 1;
							cursor.moveToFirst();

							if ((cursor.getString(cursor.getColumnIndex("SIZE")).split(",").length == 1 && cursor.getString(cursor.getColumnIndex("COLOR")).split("，").length == 1) || deptStr[8].equalsIgnoreCase("2")) {

								String DGOODS = cursor.getString(cursor.getColumnIndex("GOODSNO"));
								String DCOLORNO = cursor.getString(cursor.getColumnIndex("COLORNO")).split("，")[0];
								String DSIZES = cursor.getString(cursor.getColumnIndex("SIZE")).split(",")[0];

								// For example style "A12", color "03", size "F" give "A12-03-F",
								// the form IsExistItem and upDBIN split at '-'.
								edInput = DGOODS + "-" + DCOLORNO + "-" + DSIZES;

								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								long result = 0;
								if (YN != 1) {

									ContentValues value = new ContentValues();
									int isYn = (YN == 0) ? 2 : YN;
									upDBH(APos.this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(APos.this, db, myKind, rDept, msCust, edInput, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0) {
										Toast.makeText(APos.this, stkAt, Toast.LENGTH_SHORT).show();
									}
									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;
									upDBIN(APos.this, cursor, value, data, edInput, cursor.getString(cursor.getColumnIndex("COLOR")), cursor.getString(cursor.getColumnIndex("SIZE")), cursor.getString(cursor.getColumnIndex("COLORNO")),2);
									result = db.insert("qitems", null, value);
								}
								if ((YN == 0 && result > 0) || YN != 0) {
									reItems(APos.this, msFno);
									String Toot = recountHead(APos.this, msFno, "");
									String[] arrayFieldH = Toot.toString().split(";");

									((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
									((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
									((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
								}
							} else {
								if (mMode != 2) {
									if (!deptStr[8].equalsIgnoreCase("1")) {
										edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
									} else {
										edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));
									}
									runGVP(",8," + deptStr[8]);
								}
							}
						} else if (cursor.getCount() == 1) {

							edserch = 1;
							if (mMode != 2) {
								cursor.moveToFirst();
								if (!deptStr[8].equalsIgnoreCase("1")) {
									edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
								} else {
									edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));
								}
								runGVP(",8," + deptStr[8]);
							}
						} else if (cursor.getCount() > 0) {

							edserch = 1;
							if (mMode != 2) {

								runGVP(",5," + deptStr[8]);
							}
						}
					}

					// No catalog hit: past lines are searched by code with the same column rule,
					// newest form dates first.
					if (edserch == 0) {
						String likeKey;
						mySqlBuf.delete(0, mySqlBuf.toString().length());

						mySqlBuf.append("select distinct GOODSNO,SOURCENO from qitems");

						if (!deptStr[8].equalsIgnoreCase("1")) {
							mySqlBuf.append(" where GOODSNO " + " like ?");
							likeKey = "%" + edInput.trim() + "%";
						} else {
							mySqlBuf.append(" where SOURCENO " + " like ?");
							likeKey = edInput.trim() + "%";
						}
						mySqlBuf.append(" order by FORMDATE DESC LIMIT 20");
						if (cursor != null) cursor.close();
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { likeKey });

						// One style in single mode: if it was sold in one variant only, or DEPT
						// entry 8 is "2", the last variant by form date is used. Its newest row
						// becomes the template.
						if (cursor.getCount() == 1 && nSingle == 1) {

							edserch = 1;
							cursor.moveToFirst();

							edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));

							mySqlBuf.delete(0, mySqlBuf.toString().length());
							mySqlBuf.append("select distinct GOODSNO,GOODSNOS from qitems");

							mySqlBuf.append(" where GOODSNO  " + "= ?");
							mySqlBuf.append(" order by FORMDATE ");
							cursor.close();
							cursor = db.rawQuery(mySqlBuf.toString(), new String[] { edInput.trim() });

							if (cursor.getCount() == 1 || (deptStr[8].equalsIgnoreCase("2") && cursor.getCount() > 1)) {
								cursor.moveToLast();

								edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));

								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct * from qitems");
								mySqlBuf.append(" where GOODSNOS  " + "= ?");
								mySqlBuf.append(" order by FORMDATE DESC LIMIT 1");
								cursor.close();
								cursor = db.rawQuery(mySqlBuf.toString(), new String[] { edInput.trim() });

								// The query has a row, because the variant code was just read from
								// qitems.
								cursor.moveToFirst();

								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								long result = 0;
								if (YN != 1) {
									ContentValues value = new ContentValues();
									int isYn = (YN == 0) ? 2 : YN;
									upDBH(APos.this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(APos.this, db, myKind, rDept, msCust, edInput, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0) {
										Toast.makeText(APos.this, stkAt, Toast.LENGTH_SHORT).show();
									}
									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;
									upDBIN(APos.this, cursor, value, data, edInput, "", "", "", 0);

									result = db.insert("qitems", null, value);
								}
								if ((YN == 0 && result > 0) || YN != 0) {
									reItems(APos.this, msFno);
									String Toot = recountHead(APos.this, msFno, "");
									String[] arrayFieldH = Toot.toString().split(";");

									((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
									((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
									((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
								}

							} else {

								cursor.moveToFirst();
								if (!deptStr[8].equalsIgnoreCase("1")) {
									edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
								} else {
									edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));
								}
								runGVP(",8," + deptStr[8]);
							}
						} else if (cursor.getCount() > 0) {
							edserch = 1;
							if (cursor.getCount() <= 200) {
								if (mMode != 2) {
									if (deptStr[8].equalsIgnoreCase("1")) {
										runGVP(",3," + deptStr[8]);
									} else {
										runGVP(",1,0");
									}
								} else {
									runGVP(",0," + deptStr[8]);
								}
							} else {
								Toast.makeText(APos.this, "找到的商品(>200)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
							}
						} else {
							// With the catalog off, an exact code in qdetail still opens the
							// gallery.
							if (selectM == 0) {
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct GOODSNO from qdetail");
								if (deptStr[8].equalsIgnoreCase("0") || deptStr[8].equalsIgnoreCase("2")) {
									mySqlBuf.append(" where GOODSNO " + " = ?");
								} else {
									mySqlBuf.append(" where SOURCENO " + " = ?");
								}
								cursor.close();
								cursor = db.rawQuery(mySqlBuf.toString(), new String[] { edInput.trim() });

								if (cursor.getCount() > 0) {
									edserch = 1;
									if (mMode != 2) {
										runGVP(",8," + deptStr[8]);
									}
								}
							}

							// Last resort: any catalog row whose PS contains the text.
							if (edserch == 0) {

								// **** search PS has key!!
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct GOODSNO from qdetail");
								mySqlBuf.append(" where PS " + " like ?");
								cursor.close();
								cursor = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + edInput.trim() + "%" });

								if (cursor.getCount() > 0) {

									edserch = 1;
									if (mMode != 2) {
										runGVP(",9," + deptStr[8]);
									}
								} else {

									Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
								}
							}

						}
					}

				}

				db.close();
				if (cursor != null) {
					cursor.close();
				}
			}// 型號尺寸 end

		}// mmode !=2 end
		else {
			// Empty input or view mode opens the gallery in mode 0 with whatever edInput holds
			// from earlier.
			if (mMode != 2) {
				runGVP(",0," + deptStr[8]);
			} else {
				runGVP(",0," + deptStr[8]);
			}
		}

		// The field is cleared and refocused whatever path ran, ready for the next code.
		pInput.setText("");
		pInput.requestFocus();
	}//chk keyin end

	// 按鈕點擊處理
	class MainClick implements View.OnClickListener
	{
		/**
		 * One listener class serves every button and switches on the view id. After each click,
		 * focus returns to pInput.
		 */
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			Utilis.runVibrate(APos.this);

			switch(id)
			{

				case R.id.btn_dis02://品號歷史查詢
					Intent intent = new Intent();
					intent.putExtra("QHis_kind", myKind);
					intent.putExtra("QHis_mode", 1);
					intent.putExtra("QHis_User", msCust);  //  客戶代號
					intent.putExtra("QHis_Goods", "");  //  關鍵字
					intent.setClass(APos.this, QHis.class);
					startActivity(intent);
					break;

				// Turns history pricing on or off for lines added from now on; upDBIN reads nQhis.
				case R.id.btn_dis03://顯示歷史
					if(nQhis == 0)
					{
						nQhis = 1;
						((Button) findViewById(R.id.btn_dis03)).setText("歷史");
					}
					else
					{
						nQhis = 0;
						((Button) findViewById(R.id.btn_dis03)).setText("標準");
					}
					break;

				// The unit mode is stored in this kind's INIH section, so the next session starts
				// the same way.
				case R.id.btn_dis01://大單位切換
					if(nSingle == 1)
					{
						nSingle = 0;
						((Button) findViewById(R.id.btn_dis01)).setText("大宗");

						Utilis.putIni(APos.this, "INIH", "SW_UNIT", "0", myKind/10);
						Utilis.putIni(APos.this, "INIH", "DISBTN1", "大宗", myKind/10);
					}
					else
					{
						nSingle = 1;
						((Button) findViewById(R.id.btn_dis01)).setText("單量");

						Utilis.putIni(APos.this, "INIH", "SW_UNIT", "1", myKind/10);
						Utilis.putIni(APos.this, "INIH", "DISBTN1", "單量", myKind/10);
					}
					break;

				// PlusMinus -1 makes new lines negative: upDBIN multiplies quantity, amount and
				// cost by it and marks PS with 退. The button label comes from DISBTN5M or DISBTN5.
				case R.id.btn_chg://出貨入貨調整
					if(PlusMinus == 1)
					{
						PlusMinus = -1;
						((Button) findViewById(R.id.btn_chg)).setText(Utilis.getIni(APos.this, "INIH", "DISBTN5M", myKind/10));
					}
					else
					{
						PlusMinus = 1;
						((Button) findViewById(R.id.btn_chg)).setText(Utilis.getIni(APos.this, "INIH", "DISBTN5", myKind/10));
					}
					break;

				case R.id.btn_exit://放棄
					Intent intentS = new Intent();
					intentS.putExtra("POS_modify", 1);
					setResult(RESULT_OK, intentS);
					finish();
					break;

				case R.id.btn_100://折扣
					if(mMode !=2 )
					{
						// datax.dDiscount is read from the button text at this point. upDBIN and
						// IsExistItem read the button text again whenever lines are added.
						DialogUtilis.showComputer(APos.this, id);//折扣
						datax.dDiscount = Utilis.toDouble(((Button)findViewById(R.id.btn_100)).getText().toString());
					}

					if(nHintDisc == 1)
					{
						((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
					}
					break;

				case R.id.btn_receive://切換折扣鍵顯示
					// The total button shows or hides the discount button.
					if(((Button)findViewById(R.id.btn_100)).isShown())
					{
						((Button)findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
					}
					else
					{
						((Button)findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
					}

					break;

				case R.id.btn_custp://查詢人員資料
					Intent qIntent = new Intent();

					if(myKind != 10)// 非廠商客戶
					{
						if(nPart == 1 && myKind == 20)
						{
							// break leaves the switch at once, so the requestFocus after the
							// switch still runs.
							Toast.makeText(APos.this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
							break;
						}

						qIntent.putExtra("qcustf_qkind", myKind);
						qIntent.putExtra("qcustf_mode", 0);
						qIntent.putExtra("qcustf_key", "");
						qIntent.putExtra("pos_dept", mDept);
						qIntent.setClass(APos.this, QCustff.class);
						startActivityForResult(qIntent, RESULT_QCUSTFF);
					}
					else
					{
						qIntent.setClass(APos.this, Qfactff.class);//廠商資料
						qIntent.putExtra("mode", 1);
						qIntent.putExtra("countryid", 0);
						startActivityForResult(qIntent, RESULT_QFACT);	
					}

					break;

				case R.id.btn_emp://查詢員工資料
					qIntent = new Intent();
					qIntent.putExtra("qcustf_qkind", 40);
					qIntent.putExtra("qcustf_mode", 0);
					qIntent.putExtra("qcustf_key", "");
					// The employee picker is given DEPT entry 6 as its department.
					qIntent.putExtra("pos_dept", Utilis.getIni(APos.this, "SYS", "DEPT", 6));
					qIntent.setClass(APos.this, QCustff.class);
					startActivityForResult(qIntent, RESULT_QEMPFF);

					break;

				case R.id.btn_save://POS結束動作
					mAdapter.getData(APos.this, msFno);

					// Forms already marked O or R are only recounted and uploaded before closing.
					// Any other form goes through QPosSave first.
					if(datax.mIsconfirm.equalsIgnoreCase("O") || datax.mIsconfirm.equalsIgnoreCase("R"))
					{
						// 單據已存在時重算主表
						recountHead(APos.this, msFno, "");

						if(Utilis.haveInternet(APos.this) && of_line == 1)// 直接寫入雲端
						{
							DBCloud.aa1_aa0_update_HI(APos.this);
						}

						Intent intentS2 = new Intent();
						intentS2.putExtra("POS_modify", 1);
						setResult(RESULT_OK, intentS2);
						finish();
					}
					else
					{
						Intent intent2 = new Intent();
						intent2.putExtra("pos_npart", nPart);
						intent2.putExtra("pos_mode", mMode);
						intent2.putExtra("pos_formno", msFno);
						intent2.putExtra("pos_qkind", myKind);
						intent2.putExtra("pos_where", 1);// 是由何開啟
						intent2.putExtra("pos_group", mGroup);
						intent2.setClass(APos.this, QPosSave.class);
						startActivityForResult(intent2,RESULT_QPOSAVE);

					}

					break;

				case R.id.btn_nsave:
					if((myKind == 30 || myKind == 31) && mMode != 2)
					{
						Toast.makeText(APos.this, "驗證是哪一個客戶的留貨單!!"+ msCust, Toast.LENGTH_SHORT).show();

						Intent intent2 = new Intent();
						intent2.putExtra("GalleryUser", msCust);
						intent2.putExtra("GalleryGoods", "");
						intent2.putExtra("GalleryDept", rDept);
						// The USER filter is built with sqlQuote, so quotes in the customer code
						// are escaped.
						intent2.putExtra("GalleryASK", " and USER=" + sqlQuote(msCust) + " ");
						intent2.putExtra("FormNo", msFno);
						intent2.putExtra("GalleryQKIND", msKind);
						intent2.putExtra("GalleryMode", 2);
						intent2.setClass(APos.this, GalleryViewO.class);
						startActivityForResult(intent2, RESULT_GALLERYO);

					}

					break;


				case R.id.btn_his:// 重新初始化並新增
					// Leaves the current form as it is and starts another. iniHead may reuse any
					// empty open head of this branch and kind.
					mMode = 0;
					iniHead();
					iniItems();
					mAdapter.getData(APos.this, msFno);
					Toast.makeText(APos.this, "已完成暫存!!並新增中.........", Toast.LENGTH_SHORT).show();
					break;

				case R.id.btn_dels://刪單
					if(mMode != 2)
					{
						final String[] dlgMenu = {"刪除", "保留"};
						new AlertDialog.Builder(APos.this)
						.setTitle("是否刪除本單 ?")
						.setItems(dlgMenu, mListener2)
						.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.show();
					}
					else
					{
						Toast.makeText(APos.this, "只能放棄查詢的單據!!無法刪單!!", Toast.LENGTH_SHORT).show();

					}


					break;

				case R.id.ibtn_date:
				case R.id.btn_date:// 修改單據日期
					// The form date must be yyyy-MM-dd: year at 0–3, month at 5–6, day at 8–9.
					// Calendar months start at 0, hence the minus 1.
					if(mMode != 2)
					{
						mYear = Utilis.toInt(datax.mFormdate.substring(0, 4));
						mMonth = Utilis.toInt(datax.mFormdate.substring(5, 7));
						mDay = Utilis.toInt(datax.mFormdate.substring(8, 10));

						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, mYear);
						c.set(Calendar.MONTH, mMonth - 1);
						c.set(Calendar.DAY_OF_MONTH, mDay);
						DateUtil.showDateDialog(APos.this, "請輸入正確交易日期", c, new IDateDialog() {
							@Override
							public void onDateDialogFinish(String finishDateString,	int year, int month, int day) {

								((Button)findViewById(R.id.btn_date)).setText(finishDateString);
								datax.mFormdate = finishDateString;

								// 出貨調整
								if(mFD == 1 && (myKind == 30 || myKind== 31))
								{
									msFD = finishDateString;
									Utilis.putIni(APos.this, "SYS", "DEV", msFD, 8);
								}

								Toast.makeText(APos.this, "單據日期已改為:" + datax.mFormdate , Toast.LENGTH_SHORT).show();

								// 修改主表資料庫資料
								updateDBHI(APos.this, msCust, msFno, msKind, 3);
								((Button) findViewById(R.id.btn_date)).setText(datax.mFormdate);
							}
						});
					}
					break;


				case R.id.ibtn_fno://雲端同步
					// The catalog download needs the catalog mode. The header download needs
					// SEASON entry 4 above 0; otherwise only a message is shown.
					if(Utilis.haveInternet(APos.this) && selectM != 0 )
					{
						DBCloud.aa0_aa1_auto_qdetail_n(APos.this);
					}

					if(Utilis.haveInternet(APos.this) && Utilis.toInt(Utilis.getIni(APos.this, "SYS", "SEASON", 4)) > 0)
					{
						DBCloud.aa0_aa1_auto_HI(APos.this, myKind);
						Toast.makeText(APos.this, "下載雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(APos.this, "正在雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
					}


					break;


				case R.id.ibtn_input://操作主要商品輸入進入
					if(mMode != 2)
					{
						chkKeyin(pInput.getText().toString());// 檢查有無可輸入
					}
					break;
			}

			pInput.requestFocus();
		}

	}

	// 長按輸入鍵開啟影像
	class MainLongClick implements View.OnLongClickListener
	{
		/**
		 * A long press on the input button opens GalleryViewS. With text, it passes up to 300
		 * catalog codes containing it, quoted and comma-joined; with no text, a fixed placeholder
		 * code.
		 */
		@Override
		public boolean onLongClick(View v)
		{

			int id = v.getId();
			Utilis.runVibrate(APos.this);

			switch(id)
			{
				case R.id.ibtn_input:
					Bundle bundle;
					String serch ;

					if(pInput.getText().toString().length() > 0)
					{
						SQLiteDatabase db = Utilis.getDB(APos.this);

						StringBuffer mySqlBuf = new StringBuffer(); 
						mySqlBuf.append("select distinct * from qdetail");
						mySqlBuf.append(" where GOODSNO like ?");
						mySqlBuf.append(" order by BATCH DESC LIMIT 300");//只顯示300筆

						Cursor cursor = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + pInput.getText().toString().trim() + "%" });

						if(cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							serch = sqlQuote(cursor.getString(cursor.getColumnIndex("GOODSNO")));
							cursor.moveToNext();

							// The loop starts at 1 because the first code was taken before it.
							// GalleryChild becomes "codes;0;1".
							for(int e = 1; e < cursor.getCount(); e++)
							{
								serch += "," + sqlQuote(cursor.getString(cursor.getColumnIndex("GOODSNO")));
								cursor.moveToNext();
							}

							bundle = new Bundle();
							Intent intent = new Intent();

							bundle = new Bundle();
							bundle.putString("GalleryChild", serch +";0;1");
							intent.setClass(APos.this, GalleryViewS.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}

						db.close();
						cursor.close();

					}
					else
					{
						Intent intent;
						bundle = new Bundle();
						intent = new Intent();
						
						bundle = new Bundle();
						serch = "'pppppppppppppppppp'";
						bundle.putString("GalleryChild", serch +";0;1");
						intent.setClass(APos.this, GalleryViewS.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}

					break;
			}
			return true;
		}
	}

	// Wraps the value in single quotes and doubles any quote inside. A null value first becomes
	// the text "null" through String.valueOf.
	private static String sqlQuote(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	// Sends the entered text, history flag, discount text and form number, then msKind directly
	// followed by the mode suffix, the department and a trailing 0. For example kind "30" with
	// ",2,1" gives "...,30,2,1,dept,0". Results return under RESULT_GALLERY.
	private void runGVP(String mode)
	{
		Intent intent;

		Bundle bundle = new Bundle();
		bundle = new Bundle();
		bundle.putString("GalleryChild", edInput + "," + 
				nQhis + "," +
				((Button) findViewById(R.id.btn_100)).getText().toString() + "," +
				msFno +"," +
				msKind+ mode +","+
				mDept+",0");

		intent = new Intent();
		intent.setClass(APos.this, GalleryViewP.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULT_GALLERY);

	}

	/**  POS 檢查項目代號 **/
	public interface PItemKind {
		/**
		 * Kind codes matched in getView; they are the same numbers myKind takes.
		 */
		int TR10 = 10;
		int TR20 = 20;
		int TR21 = 21;
		int TR30 = 30;
		int TR31 = 31;
		int TR40 = 40;
		int TR41 = 41;
		int TR50=50;
	}

	// Holds the form's lines in mPList, which only reItems fills. getView draws each line with
	// picture, code, price, subtotal, the kind's quantity and trade name.
	class PItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		LinkedList<PItemData> mPList = new LinkedList<PItemData>();

		public PItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPList.size();
		}

		@Override
		public Object getItem(int i) {
			return mPList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Rows are addressed by position, so the id is not used.
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_pos,null);
				/**建立ViewHolder**/
				holder = new ViewHolder();
				/**取得list_pos佈局檔內的各個widget物件**/

				holder.imageItem = (ImageView)convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNos = (TextView)convertView.findViewById(R.id.text_pgoodsnos);
				holder.textSenter = (TextView)convertView.findViewById(R.id.text_psenter);
				holder.textImpo = (TextView)convertView.findViewById(R.id.text_pimpo);
				holder.textName   = (TextView)convertView.findViewById(R.id.text_pname);
				holder.textMoney = (TextView)convertView.findViewById(R.id.text_pmoney);
				holder.textNumber = (TextView)convertView.findViewById(R.id.text_pnumber);
				holder.textCountry = (TextView)convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView)convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// Prices and subtotals are hidden in the rows for kinds 10, 20 and 21 when QPosff.PSWD
			// is 1.
			if (QPosff.PSWD==1 && (myKind == PItemKind.TR10 || myKind== PItemKind.TR20|| myKind == PItemKind.TR21)) {
				holder.textMoney.setVisibility(View.INVISIBLE);
				holder.textCompany.setVisibility(View.INVISIBLE);
			}
			PItemData datas = new PItemData();
			datas = mPList.get(i);
			// The picture is scaled to fit 80 by 80 through Utilis.getLimitBitmap.
			holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(datas.mPic, 80, 80));
			holder.textGoodsNos.setText(datas.mGoodsNos+"("+datas.mUnit1+")");
			// With keepDecimals 0, price and subtotal show as whole numbers; otherwise with two
			// decimals.
			if (keepDecimals == 0) {
				holder.textMoney.setText("x單價:"+ Math.round(datas.dUnitprice));
			} else {
				holder.textMoney.setText("x單價:"+ Utilis.dedb(datas.dUnitprice,2));
			}
			
			if (keepDecimals == 0) {
				holder.textCompany.setText("=小計:"+ Math.round(datas.dsubprice));
			} else {
				holder.textCompany.setText("=小計:"+ Utilis.dedb(datas.dsubprice,2));
			}
			
			if (nHintDisc == 0)  holder.textNumber.setText("x "+ datas.dDiscount);
			else        holder.textNumber.setText("");

			// The quantity column follows the kind: UNIT10 for 10, UNIT20 for 20 and 21, UNIT30
			// for 30 and 31, UNIT40 for 40 and 41.
			switch (myKind){
			case PItemKind.TR10 : holder.textImpo.setText("進: "+Math.round(datas.dUnit10)+"件"); break;
			case PItemKind.TR20 : holder.textImpo.setText("出: "+Math.round(datas.dUnit20)+"件"); break;
			case PItemKind.TR21 : holder.textImpo.setText("出: "+Math.round(datas.dUnit20)+"件"); break;
			case PItemKind.TR30 : holder.textImpo.setText("銷: "+Math.round(datas.dUnit30)+"件"); break;
			case PItemKind.TR31 : holder.textImpo.setText("銷: "+Math.round(datas.dUnit30)+"件"); break;
			case PItemKind.TR40 : holder.textImpo.setText("員購:"+Math.round(datas.dUnit40)+"件"); break;
			case PItemKind.TR41 : holder.textImpo.setText("員購:"+Math.round(datas.dUnit40)+"件"); break;
			}

			holder.textName.setText(datas.mGoodsName);
			holder.textSenter.setText(datas.mFinedate);
			if (nHintDisc == 0)  {
				// tradeStr is indexed by the line's trade type, so TRADENAME needs an entry for
				// every type in use.
				holder.textCountry.setText(tradeStr[datas.nTrade]+"("+datas.mPS+")");}
			else {
				holder.textCountry.setText(tradeStr[datas.nTrade]); 
			}
			return convertView;
		}

		/** 各列的widget物件 **/
		private class ViewHolder {
			ImageView imageItem;
			TextView textMoney;
			TextView textName;
			TextView textGoodsNos;
			TextView textSenter;
			TextView textImpo;
			TextView textCountry;
			TextView textCompany;
			TextView textNumber;
		}

		/**取得表頭的資料**/
		public void getData(Context context,String formNo){
			// Loads the head with this FORMNO and the current kind into datax, restores discount
			// and history flag from the customer or supplier, and refreshes the header. reItems
			// runs afterwards even when no head was found.
			SQLiteDatabase db = Utilis.getDB(context);
			boolean isHead = false;

			try{
				StringBuffer mBuf = new StringBuffer();

				mBuf.append("select * from qhead")
				.append(" where FORMNO=?")
				.append(" and QKIND =?");

				Cursor cursorh = db.rawQuery(mBuf.toString(),new String[]{String.valueOf(formNo), msKind});

				if (cursorh != null) {
					try{
						if (cursorh.getCount() > 0) {
							isHead = true;
							cursorh.moveToFirst();
							Toast.makeText(context, msFno+"資料載入中...請稍候!", Toast.LENGTH_SHORT).show();
							datax.mTR = cursorh.getString(cursorh.getColumnIndex("TR"));
							datax.nID =	cursorh.getInt(cursorh.getColumnIndex("ID"));
							datax.mHandno =	cursorh.getString(cursorh.getColumnIndex("HANDNO"));
							datax.mFno = cursorh.getString(cursorh.getColumnIndex("FORMNO"));
							datax.mFormdate = cursorh.getString(cursorh.getColumnIndex("FORMDATE"));
							datax.mTime = cursorh.getString(cursorh.getColumnIndex("CREATEDATETIME"));
							datax.mIsconfirm=cursorh.getString(cursorh.getColumnIndex("ISCONFIRM"));
							datax.mIscheck = cursorh.getString(cursorh.getColumnIndex("ISCHECK"));
							datax.mEmpid	 = cursorh.getString(cursorh.getColumnIndex("EMPID"));
							datax.mEmpname = cursorh.getString(cursorh.getColumnIndex("EMPNAME"));
							datax.mUser = cursorh.getString(cursorh.getColumnIndex("USER"));
							msCust  = datax.mUser; //客戶相關
							datax.mUsername = cursorh.getString(cursorh.getColumnIndex("USERNAME"));
							datax.nTrade = cursorh.getInt(cursorh.getColumnIndex("TRADETYPE"));
							msTrade=datax.nTrade;
							datax.mDeptno = cursorh.getString(cursorh.getColumnIndex("DEPTNO"));
							/**部門別為空,則用預設**/
							if (datax.mDeptno==null || datax.mDeptno.length()<=0) datax.mDeptno=rDept;
							datax.mOrddate = cursorh.getString(cursorh.getColumnIndex("ORDDATE"));
							datax.mFinedate = cursorh.getString(cursorh.getColumnIndex("FINEDATE"));
							datax.mIslist = cursorh.getString(cursorh.getColumnIndex("ISLIST"));
							datax.mBankno = cursorh.getString(cursorh.getColumnIndex("BANKNO"));
							datax.mBankname = cursorh.getString(cursorh.getColumnIndex("BANKNAME"));
							datax.dOrdcash = cursorh.getDouble(cursorh.getColumnIndex("ORDCASH"));
							datax.dOrdcard = cursorh.getDouble(cursorh.getColumnIndex("ORDCARD"));
							datax.dCash = cursorh.getDouble(cursorh.getColumnIndex("CASH"));
							datax.dCard = cursorh.getDouble(cursorh.getColumnIndex("CARD"));
							datax.dAtot = cursorh.getDouble(cursorh.getColumnIndex("ATOT"));
							datax.dAsum = cursorh.getDouble(cursorh.getColumnIndex("ASUM"));
							datax.dBsum = cursorh.getDouble(cursorh.getColumnIndex("BSUM"));
							datax.dCosts = cursorh.getDouble(cursorh.getColumnIndex("COSTS"));
							datax.dTuresum = cursorh.getDouble(cursorh.getColumnIndex("TURESUM"));
							datax.dDismoney = cursorh.getDouble(cursorh.getColumnIndex("DISMONEY"));
							datax.dAtm = cursorh.getDouble(cursorh.getColumnIndex("ATM"));
							datax.dTrcash = cursorh.getDouble(cursorh.getColumnIndex("TRCASH"));
							datax.mAtmdate = cursorh.getString(cursorh.getColumnIndex("ATMDATE"));
							datax.mhPs	= cursorh.getString(cursorh.getColumnIndex("PS"));
							datax.mhPs1	= cursorh.getString(cursorh.getColumnIndex("PS1"));
							datax.mhPs2	= cursorh.getString(cursorh.getColumnIndex("PS2"));
							
							// For "+5-2" the texts "5" and "-2" are passed to toInt, because the
							// second substring starts at the '-'. "+5" gives in 5 and out 0; no
							// '+' clears both.
							String mHandno = datax.mHandno;
							if (mHandno!=null && mHandno.length()>0) {
								if (mHandno.indexOf("+")>=0 && mHandno.indexOf("-")>0) {
								datax.dInc = Utilis.toInt(mHandno.substring(mHandno.indexOf("+")+1, mHandno.indexOf("-")));
								datax.dMic = Utilis.toInt(mHandno.substring(mHandno.indexOf("-")));
								}
								else if (mHandno.indexOf("+")>=0){
									datax.dInc = Utilis.toInt(mHandno.substring(mHandno.indexOf("+")+1));
									datax.dMic = 0;
								} else {
									datax.dInc = 0;
									datax.dMic = 0;
								}
							} else {
								datax.dInc = 0;
								datax.dMic = 0;
							}
							
							// BigDecimal of a double prints whole amounts without a decimal point,
							// for example 100.0 as "100".
							BigDecimal bigAsum = new BigDecimal(datax.dAsum);
							((Button)findViewById(R.id.btn_receive)).setText(bigAsum.toString());
							((Button)findViewById(R.id.btn_inc)).setText(datax.dInc+"");
							((Button)findViewById(R.id.btn_mic)).setText(datax.dMic+"");
							((Button)findViewById(R.id.edps1)).setText(datax.mhPs1+"");
							((Button)findViewById(R.id.edps)).setText(datax.mhPs+"");
							
							/** 客戶歷史 **/
							String[] csArgs;

							mBuf = mBuf.delete(0,mBuf.toString().length());
							/** 非進貨可以歷史查詢 **/
							if (!msKind.equalsIgnoreCase("10")){
								mBuf.append("select DISCOUNT,S2 from qcust"
										+" where  CUSTNO=?"
										+" and TR= ?");
								csArgs = new String[]{String.valueOf(msCust), msKind.substring(0,1)+"0"};
							}
							else {
								mBuf.append("select DISCOUNT,EMPID from qfact"
										+" where  FACTNO=?");
								csArgs = new String[]{String.valueOf(msCust)};
							}
							Cursor cs = db.rawQuery(mBuf.toString(), csArgs);
							if (cs.getCount()>0){
								cs.moveToFirst();
								// The stored discount replaces the current one. Below 90, or with
								// hints off, the discount button is hidden.
								datax.dDiscount = cs.getDouble(0);
								fQhis =cs.getString(1);
								/*記錄這一次折扣的動作*/
								hisDiscount = datax.dDiscount;
								((Button)findViewById(R.id.btn_100)).setText(hisDiscount+"");
								if ( (hisDiscount <90 || nHintDisc ==1)){
									((Button)findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
								} else {
									((Button)findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
								}
							}
							cs.close();
							
							// Any flag other than "1" switches to history pricing. With no
							// matching customer row, fQhis keeps its previous value.
							if (!fQhis.equalsIgnoreCase("1")){
								nQhis=1;
								((Button)findViewById(R.id.btn_dis03)).setText("歷史");
							}
							else {
								nQhis=0;
								((Button)findViewById(R.id.btn_dis03)).setText("標準");
							}
							
		
							iniMode();
							iniScreenData();
							isHead = true;
						}
					}catch(Exception e) {
						e.printStackTrace();
					} finally {
						cursorh.close();
						cursorh=null;
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}

			// This connection is closed whether the head load succeeded or not; reItems opens its
			// own.
			db.close();
			/*-----------------------------
			* 取得表身
			*-----------------------------*/
			reItems(APos.this,formNo);
		}
	}

	// ADD (0) and EDIT (1) make upDBH write qhead. SEARCH (2) and mode 3 only fill values.
	public interface PItemMode {
		//新增、修改、查詢
		int ADD=0;
		int EDIT=1;
		int SEARCH=2;
	}

	// Qposf (0) makes Qhis read past qitems; any other value reads the qc_ppri price table.
	public interface PItemWhere {
		int Qposf = 0;
		int Qcust = 1;
		int DataManage = 2;
	}
	
	// Fills value with the head fields from datax. For ADD and EDIT it also zeroes every total and
	// payment and inserts or updates qhead. For 2 and 3 the caller uses value as the start of a
	// line row, which is inserted into qitems.
	public static void upDBH(Context context,int xMode,String Fno,ContentValues value,PItemData datax) {
		value.put("TR",msKind);
		value.put("QKIND",msKind);
		value.put("FORMNO", Fno);
		// For kinds starting with 1 in mode 2, HANDNO takes the line template's batch instead of
		// the head number.
		if (msKind.substring(0,1).equalsIgnoreCase("1") && xMode == PItemMode.SEARCH) {
			value.put("HANDNO",datax.mBatch);
		} else {
			value.put("HANDNO",datax.mHandno);
		}
		value.put("FORMDATE",datax.mFormdate);
		// Every mode except 3 stamps the current time, characters 2 to 13 of the system time.
		if (xMode == 3)	value.put("CREATEDATETIME",CTIME);
		else value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
		value.put("ISCONFIRM",datax.mIsconfirm);
		value.put("ISCHECK",datax.mIscheck);
		value.put("EMPID",datax.mEmpid);
		value.put("EMPNAME",datax.mEmpname);
		value.put("USER",datax.mUser);
		value.put("USERNAME",datax.mUsername);
		value.put("TRADETYPE", datax.nTrade);
		value.put("DEPTNO", datax.mDeptno);

		if (xMode < PItemMode.SEARCH) {
			SQLiteDatabase db = Utilis.getDB(context);
			value.put("ID", "0");
			value.put("ISLIST","");
			value.put("ORDCASH", 0);
			value.put("ORDCARD", 0);			
			value.put("CASH", 0);
			value.put("CARD", 0);
			value.put("ATOT", 0);
			value.put("ORDDATE","");
			value.put("FINEDATE","");
			value.put("ASUM", 0);
			value.put("BSUM", 0);
			value.put("BILLRATE", 0);
			value.put("TURESUM", 0);
			value.put("DISMONEY", 0);
			value.put("ATM", 0);
			value.put("TRCASH", 0);	
			value.put("ATMDATE", "");
			value.put("PS","");
			value.put("PS1","");
			value.put("PS2","");
			value.put("BANKNO", datax.mBankno);
			value.put("BANKNAME",datax.mBankname);
			if (xMode==PItemMode.ADD) {
				db.insert("qhead",null,value);
				db.close();
			}
			else {
				String[] args={Fno};
				db.update("qhead",value,"FORMNO=? ",args);
			}
			db.close();
		}
	}

	/**
	 * 歷史價查詢
	 */
	public boolean Qhis(Context context,String user,String goodsno,String year,int season,int mode){
		// Looks up a past price, stores it in hisUnitprice and hisDiscount (and hisP0), and
		// returns true on a hit. A mode other than Qposf reads qc_ppri by price key, year and
		// season and resets the discount to 100.
		boolean YN =false;
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = null;
		StringBuffer mySqlBuf=new StringBuffer();
		String[] args;
		if (mode !=PItemWhere.Qposf) {
			mySqlBuf.append("select APRI from qc_ppri where BPRI=? and YEAR=? and SEASON=?");
			args = new String[]{String.valueOf(goodsno), String.valueOf(year), String.valueOf(season)};
			Toast.makeText(this, "歷史價/對照表"+goodsno+" YEAR="+year+" SEASON="+season, Toast.LENGTH_SHORT).show();
			cs = db.rawQuery(mySqlBuf.toString(),args);
			if (cs.getCount() >0) {
				cs.moveToFirst();
				hisUnitprice = cs.getDouble(0);
				hisDiscount=100;
				YN=true;
			}
		}
		else {
			mySqlBuf.append("select UNITPRICE,DISCOUNT,P0,GOODSNAME from qitems");
			mySqlBuf.append(" where GOODSNO = ?");
				// A "Z" user of kind 31 matches either the same user or the department after the
				// Z, so every form of that department counts.
				if (user.indexOf("Z")==0 && myKind==PItemKind.TR31) {
					mySqlBuf.append(" and (USER= ? or DEPTNO=?)");
					args = new String[]{String.valueOf(goodsno), user, user.substring(1)};
				}
				else {
					mySqlBuf.append(" and USER= ? and QKIND= ?");
					args = new String[]{String.valueOf(goodsno), user, msKind};
				}
			mySqlBuf.append(" order by FORMDATE,CREATEDATETIME");		
			cs = db.rawQuery(mySqlBuf.toString(),args);
			if (cs.getCount() > 0){
				// Rows are sorted oldest first, so moveToLast picks the newest matching line.
				cs.moveToLast();
				hisUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
				hisDiscount= cs.getDouble(cs.getColumnIndex("DISCOUNT"));
				hisP0	   = cs.getDouble(cs.getColumnIndex("P0"));
				YN=true;
				Toast.makeText(this, "歷史價"+hisUnitprice, Toast.LENGTH_SHORT).show();
			}
		}
		db.close();
		cs.close();
		return YN;
	}

	// Completes a line row in values from the template cursor. mCount 0 copies a qitems row; 1 and
	// 2 build color and size from mInputData, with 2 for qdetail rows that need lookups. It then
	// sets quantity, price, discount, subtotal and cost, and copies P1 to P5.
	public void upDBIN(Context context,Cursor cursor,ContentValues values, PItemData pdatax,
			String mInputData,String aColorsName,String aSizes,String aColors,int mCount) {
		values.put("SUPPLY",cursor.getString(cursor.getColumnIndex("SUPPLY")));
		values.put("SOURCENO", cursor.getString(cursor.getColumnIndex("SOURCENO")));
		values.put("GOODSNO",cursor.getString(cursor.getColumnIndex("GOODSNO")));
		// nUnit is the pack size. It is the template's ORDDATE (mCount 0) or UNIT (1 or 2) when
		// that is above 1, else 1.
		int nUnit=1;
		String qhisYear="";
	    if(mCount==0){
			values.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
			values.put("GOODSNOS",cursor.getString(cursor.getColumnIndex("GOODSNOS")));
			values.put("COLOR", cursor.getString(cursor.getColumnIndex("COLOR")));
			values.put("SIZE", cursor.getString(cursor.getColumnIndex("SIZE")));
			//中文顏色
			values.put("UNIT1",cursor.getString(cursor.getColumnIndex("UNIT1")));
			//色號
			values.put("UNIT2", cursor.getString(cursor.getColumnIndex("UNIT2")));
			
			//全部顏色色號＼存尺寸＼款式
			values.put("COLORS", cursor.getString(cursor.getColumnIndex("COLORS")));
			values.put("SIZES", cursor.getString(cursor.getColumnIndex("SIZES")));
			values.put("GOODSTYPE", cursor.getString(cursor.getColumnIndex("GOODSTYPE")));
			//送單件數
			values.put("ORDDATE", cursor.getString(cursor.getColumnIndex("ORDDATE")));
			qhisYear=cursor.getString(cursor.getColumnIndex("YEAR"));
			if(cursor.getInt(cursor.getColumnIndex("ORDDATE"))>1){
				nUnit=cursor.getInt(cursor.getColumnIndex("ORDDATE"));
			}
	    }else if(mCount==1||mCount==2){
	    	if(mCount==1){
	    	  values.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
	    	}else{
	    	  values.put("ID", cursor.getString(cursor.getColumnIndex("STATE")));
	    	}
	    	// With a single '-', the color is the two characters after it and the size stays F;
	    	// for example "A12-03X" gives color "03". With two '-', color and size are the parts
	    	// around the last '-'.
	    	String mcol=mInputData.substring(mInputData.indexOf("-")+1, mInputData.indexOf("-")+3);
	    	String msiz="F";
	    	String mcols="混色";
	    	//品號-色號-尺寸
	    	if(mInputData.lastIndexOf("-")>mInputData.indexOf("-")){
	    		mcol=mInputData.substring(mInputData.indexOf("-")+1, mInputData.lastIndexOf("-"));
	    		msiz=mInputData.substring(mInputData.lastIndexOf("-")+1);
	    	}
		    values.put("GOODSNOS",mInputData);
		    values.put("COLOR", mcol);
			values.put("SIZE", msiz);
	
			qhisYear=cursor.getString(cursor.getColumnIndex("UNIT2"));
				//全部顏色色號＼存尺寸＼款式
				mcols=getAcolorName(aColorsName,aColors, mcol);
				// getAcolorName returns "name;allNames;allNumbers", split here into UNIT1, COLORS
				// and UNIT2.
				String[] mColorMore=mcols.split(";");
				// The chosen size is appended to the size list when the list does not already
				// contain it.
				if(aSizes.indexOf(msiz)<0){
					aSizes=aSizes+","+msiz;
				}
			//送單件數
			values.put("ORDDATE", cursor.getString(cursor.getColumnIndex("UNIT")));
			if(cursor.getInt(cursor.getColumnIndex("UNIT"))>1){
				nUnit=cursor.getInt(cursor.getColumnIndex("UNIT"));
			}
			//中文顏色
			values.put("UNIT1",mColorMore[0]);
			//色號
			values.put("UNIT2", mColorMore[2]);
			//全部顏色色號＼存尺寸＼款式
			values.put("COLORS", mColorMore[1]);
			values.put("SIZES", aSizes);
			if(mCount==1){
			  values.put("GOODSTYPE", cursor.getString(cursor.getColumnIndex("GOODSTYPE")));
			}else{
			  String qType=cursor.getString(cursor.getColumnIndex("GOODSTYPE"));
			  values.put("GOODSTYPE", getAtypeName(qType));
			}
	    }	
		values.put("GOODSNAME", cursor.getString(cursor.getColumnIndex("GOODSNAME")));
		
			// All four kind columns start at 0. Then only the current kind's column gets PlusMinus
			// times the pack size; for example kind 30 in return mode with pack 3 gives UNIT30 =
			// -3.
			values.put("UNIT10", 0);
			values.put("UNIT20", 0);
			values.put("UNIT30", 0);
			values.put("UNIT40", 0);
			values.remove("UNIT"+msKind.substring(0,1)+"0");
			values.put("UNIT"+msKind.substring(0,1)+"0", PlusMinus*nUnit);
		// UNIT repeats that quantity only when the header is already checked (ISCHECK Y);
		// otherwise it is 0.
		if(datax.mIscheck.equalsIgnoreCase("Y")){
			values.put("UNIT", PlusMinus*nUnit);
		}else{
			values.put("UNIT", 0);
		}
		values.put("RATEPRICE",0);
		values.put("REALSUM",0);
		//業務選手動折扣
		double  disc = Utilis.toDouble(((Button) findViewById(R.id.btn_100))
			.getText().toString());
		// The discount is taken from the discount button text and the base price from column P
		// plus msTrade, for example P3 for trade type 3.
		double  upri = cursor.getDouble(cursor.getColumnIndex("P"+msTrade));
		
		int checkP=0;
		hisUnitprice=upri;
		hisDiscount = disc;
		hisP0=cursor.getDouble(cursor.getColumnIndex("P0"));
		
		bQHIS=false;
		//要檢查是不是贈品
		if (cursor.getString(cursor.getColumnIndex("GOODSNAME")).indexOf("*")==0){
			  hisDiscount= 100;
		}else {
			 // For kind 31 with sQhis 4 and trade 3, or sQhis 5 and trade 5, the price table is
			 // tried first, keyed by the P5 value, year and season.
			 if(((sQhis==4&&msTrade==3)||(sQhis==5&&msTrade==5))&&myKind==31){
			     bQHIS=Qhis(this,datax.mUser,cursor.getString(cursor.getColumnIndex("P5")),
							 qhisYear,cursor.getInt(cursor.getColumnIndex("SEASON")),1);
					if(bQHIS){
						checkP=1;
					}
			 }
		    // Otherwise, with history pricing on, this user's last price for the style replaces
		    // the catalog price.
		    if (checkP==0&&nQhis==1){
			    bQHIS=Qhis(this,datax.mUser,cursor.getString(cursor.getColumnIndex("GOODSNO")),"",0,0);
		    }
		}
		values.put("P0",hisP0);
		values.put("UNITPRICE", hisUnitprice);
		if (keepDecimals==0){
			// Example: unit price 250, discount 80, PlusMinus 1, nUnit 2 gives 250*80*1*2/100 =
			// 400; with keepDecimals 0 the result is rounded to a whole number.
			values.put("SUBPRICE", Math.round(hisUnitprice*hisDiscount*PlusMinus*nUnit/100));
		}else{
			values.put("SUBPRICE", (Utilis.dedb(hisUnitprice*hisDiscount*PlusMinus*nUnit/100,2)));
		}
		if (keepDecimals==0){
			values.put("ACOST", Math.round(cursor.getDouble(cursor.getColumnIndex("P1"))*PlusMinus*nUnit));
		}else{
			values.put("ACOST", Utilis.dedb(cursor.getDouble(cursor.getColumnIndex("P1"))*PlusMinus*nUnit,3));
		}
		values.put("DISCOUNT",hisDiscount);
		values.put("TRADETYPE", msTrade);
		String mPS="";
		// PS gets 追 for a positive line priced from history (not from the table) and 退 for
		// returns. Any discount under 100 is appended, so a return at 85 gives "退85".
		if(bQHIS==true && PlusMinus>0&checkP==0){
		   mPS ="追";
		}else if (PlusMinus<0){
		  mPS ="退";
		}
		if(hisDiscount<100){
			mPS=mPS+ String.valueOf((int) hisDiscount);
		}
		values.put("PS",mPS);
		values.put("P1", cursor.getDouble(cursor.getColumnIndex("P1")));
		values.put("P2", cursor.getDouble(cursor.getColumnIndex("P2")));
		values.put("P3", cursor.getDouble(cursor.getColumnIndex("P3")));
		values.put("P4", cursor.getDouble(cursor.getColumnIndex("P4")));
		values.put("P5", cursor.getDouble(cursor.getColumnIndex("P5")));
		// qdetail templates (mCount 2) take RATE from BILLRATE and translate COUNTRY through
		// qc_country.
		if(mCount==2){
		   values.put("RATE", cursor.getDouble(cursor.getColumnIndex("BILLRATE")));
		   values.put("COUNTRY",getCountryName(cursor.getString(cursor.getColumnIndex("COUNTRY"))));
		}else{
		   values.put("RATE", cursor.getDouble(cursor.getColumnIndex("RATE")));
	       values.put("COUNTRY", cursor.getString(cursor.getColumnIndex("COUNTRY")));
		}
	    values.put("YEAR", qhisYear);
	    values.put("PIC", cursor.getString(cursor.getColumnIndex("PIC")));
	    values.put("SEASON", cursor.getString(cursor.getColumnIndex("SEASON")));
	    values.put("BATCH",cursor.getString(cursor.getColumnIndex("BATCH")));
		
	}
	// Returns the name for a country id, or the id itself when qc_country has no match.
	private String getCountryName(String countryNo) {
		String returnName="";
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor csC = db.rawQuery("select NAME from qc_country where _ID=?", new String[] { String.valueOf(countryNo) });
		if(csC.getCount()>0){
		   csC.moveToFirst();
		   returnName=csC.getString(0);
		}else{
		   returnName=countryNo;//原來的
		}
		csC.close();
		db.close();
		return returnName;
	}
	// Looks the color number up first in the row's own lists, split on '，' with names and numbers
	// at matching positions, then in qc_color, appending a found pair to both lists. An unknown
	// color keeps the name 混色 and the lists unchanged.
	private String getAcolorName(String ColorNames,String ColorNos,String aColorNo) {
		String aColorName="混色";
		//先內尋找
		String[] mNos=ColorNos.split("，");
		String[] mNames=ColorNames.split("，");
		int chkC=0;
		for(int i=0;i<mNos.length;i++){
			if(mNos[i].equalsIgnoreCase(aColorNo)){
				aColorName=mNames[i];
				chkC=1;
				break;
			}
		}
		//再從DB尋找
		if(chkC==0){
			SQLiteDatabase db = Utilis.getDB(this);
		    Cursor csc=db.rawQuery("select * from qc_color where `NO` =?", new String[] { String.valueOf(aColorNo) });
			if(csc.getCount()>0){
			   csc.moveToFirst();
			   ColorNos=ColorNos+"，"+csc.getString(csc.getColumnIndex("NO"));
			   ColorNames=ColorNames+"，"+csc.getString(csc.getColumnIndex("TXT"));
			   aColorName=csc.getString(csc.getColumnIndex("TXT"));
			   chkC=1;
			}
			db.close();
			csc.close();
		}
		aColorName=aColorName+";"+ColorNames+";"+ColorNos;
		return aColorName;
	}
    // Maps a type id to its GOODTYPE name through qc_type, or returns the id unchanged.
    private String getAtypeName(String typeNo){
    	String typeName=typeNo;
    	SQLiteDatabase db = Utilis.getDB(this);
	    Cursor csc=db.rawQuery("select * from qc_type where `_ID` =?", new String[] { String.valueOf(typeNo) });
		if(csc.getCount()>0){
			csc.moveToFirst();
			typeName=csc.getString(csc.getColumnIndex("GOODTYPE"));                   
		}
		db.close();
		csc.close();
    	return typeName;
    }
	// Labels the function buttons from this kind's INIH section. The discount button is hidden
	// when its default is under 90 or nHintDisc is 1.
	private void iniKind(){
		((Button) findViewById(R.id.btn_dis01))
		.setText(Utilis.getIni(this, "INIH", "DISBTN1",myKind/10));
		((Button) findViewById(R.id.btn_dis02))
		.setText(Utilis.getIni(this, "INIH", "DISBTN2",myKind/10));
	    ((Button) findViewById(R.id.btn_dis03))
		.setText(Utilis.getIni(this, "INIH", "DISBTN3",myKind/10));
		((Button) findViewById(R.id.btn_chg))
		 .setText(Utilis.getIni(this, "INIH", "DISBTN5",myKind/10));
		((Button) findViewById(R.id.btn_100))
		 .setText(Utilis.getIni(this, "INIH", "DISBTN6",myKind/10));
		if(Utilis.toDouble(((Button) findViewById(R.id.btn_100))
				.getText().toString())<90||nHintDisc==1){
				((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);;
		}else{
		    ((Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);;
		}
		 
	}
	// Copies msFno and datax onto the header buttons; the trade name comes from tradeStr at
	// datax.nTrade.
	private void iniScreenData(){
	//initial data
	    ((Button) findViewById(R.id.btn_fno)).setText(msFno);//訂單編號
		((Button) findViewById(R.id.btn_date)).setText(datax.mFormdate);
		((Button) findViewById(R.id.btn_emp)).setText(datax.mEmpid+"/"+datax.mEmpname);
		((Button) findViewById(R.id.btn_custp)).setText(datax.mUser+"/"+datax.mUsername);
		((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
		((Button) findViewById(R.id.btn_dept)).setText(datax.mDeptno);
		BigDecimal bigAsum = new BigDecimal(datax.dAsum);
		((Button) findViewById(R.id.btn_receive)).setText("$"+bigAsum.toString());
		((Button) findViewById(R.id.btn_inc)).setText("+"+datax.dInc);
		((Button) findViewById(R.id.btn_mic)).setText(String.valueOf(datax.dMic));
		((Button) findViewById(R.id.edps1)).setText(datax.mhPs1);
		((Button) findViewById(R.id.edps)).setText(datax.mhPs);
					 
	}
    // Sets the title from pKind and the mode. View mode (2) turns input controls off, any other
    // mode turns them on.
    private void iniMode(){	
    	String btns=null;
		if(mMode==2){
			//check
			this.setTitle(getResources().getText(R.string.app_name)
			.toString() +pKind[myKind/10-1]+"查詢中");
			//check mode	
    		btns = Utilis.getIni(this, "INIH", "BTN_SEARCH",9);
    		btns.split("!&!");
			((Button) findViewById(R.id.btn_emp)).setClickable(false);
			((Button) findViewById(R.id.btn_custp)).setClickable(false);
			((ImageButton) findViewById(R.id.ibtn_date)).setClickable(false);
			((Button) findViewById(R.id.btn_date)).setClickable(false);
			((ImageButton) findViewById(R.id.ibtn_input)).setClickable(false);
			pInput.setClickable(false);
			((Button) findViewById(R.id.btn_dis01)).setClickable(false);
			((Button) findViewById(R.id.btn_dis03)).setClickable(false);
			((Button) findViewById(R.id.btn_chg)).setClickable(false);
			((Button) findViewById(R.id.btn_100)).setClickable(false);
			((Button) findViewById(R.id.edps1)).setClickable(false);
			((Button) findViewById(R.id.edps)).setClickable(false);
		}else{
		    if(mMode==1){
		      this.setTitle(getResources().getText(R.string.app_name)
			  .toString() + pKind[myKind/10-1]+"編輯中");
		    }else{
		      this.setTitle(getResources().getText(R.string.app_name)
			  .toString()+ pKind[myKind/10-1]+ "新增中");
			}
			//初始
			((Button) findViewById(R.id.btn_emp)).setClickable(true);
			((Button) findViewById(R.id.btn_custp)).setClickable(true);
			// The date buttons can be pressed only when BACKOUT entry 0 is "0", or when it is "1"
			// and QPosff.PSWD is not 1.
			if(!backout[0].equalsIgnoreCase("0")&&(QPosff.PSWD==1||!backout[0].equalsIgnoreCase("1"))){
				((ImageButton) findViewById(R.id.ibtn_date)).setClickable(false);
				((Button) findViewById(R.id.btn_date)).setClickable(false);
			}else{
				((ImageButton) findViewById(R.id.ibtn_date)).setClickable(true);
				((Button) findViewById(R.id.btn_date)).setClickable(true);
			}
			((ImageButton) findViewById(R.id.ibtn_input)).setClickable(true);
			pInput.setClickable(true);
			((Button) findViewById(R.id.btn_dis01)).setClickable(true);
			((Button) findViewById(R.id.btn_dis03)).setClickable(true);
			((Button) findViewById(R.id.btn_chg)).setClickable(true);
			((Button) findViewById(R.id.btn_100)).setClickable(true);
			((Button) findViewById(R.id.edps1)).setClickable(true);
			((Button) findViewById(R.id.edps)).setClickable(true);
		}
		// Kinds other than 30 and 31 label the held-goods button 保留.
		if(myKind!=30&&myKind!=31){
		  ((Button) findViewById(R.id.btn_nsave)).setText("保留");
		}
    }

	// Transfers the whole form or the line in 'data' (isForm 0 or 1) through
	// PosUtilis.changeItems. Online with of_line set, the returned string is posted to the server
	// and the reply is handled in mHandlerGVOB; otherwise the form is reloaded at once.
	private void changeItems(int isForm, int isInput) {
		// Cloud modes (of_line not 0) need a network connection; without one nothing is
		// transferred.
		if (of_line != 0) {
			if (Utilis.haveInternet(this) && of_line != 0) {
			}
			else {
				Toast.makeText(APos.this, "網路不正常,無法進行交易!!!!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		int[] locas = { 0, 1, 2 };

		Toast.makeText(APos.this,
				new StringBuilder().append(msCust).append("__")
				.append(msFno).append("___")
				.append(data.mGoodsNos).append("___")
				.append(msKind).append("___")
				.append(data.mTime).toString(),Toast.LENGTH_SHORT).show();
		
		String returnStr = null;
		returnStr = PosUtilis.changeItems(APos.this, rDept, msCust, msFno,
				data.mGoodsNos, msKind, data.mTime, locas, isForm, isInput, keepDecimals, 1);

		// 對SERVER SERVER Download資料
		if (Utilis.haveInternet(this) && of_line != 0) {
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();

			// Values and field names are built side by side with the "!#%" separator and split
			// back, so each value lines up with its name by position. The empty MODE value
			// survives the split because it is not last.
			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2) + "!#%"); // USERNAME
			bfstrF.append("UID" + "!#%");

			bfstr.append(mBankn + "!#%");
			bfstrF.append("BANKNAME" + "!#%");//抓出BANK傳到SERVER

			bfstr.append(rDept + "!#%");
			bfstrF.append("DEPTNO" + "!#%");

			bfstr.append(deptStr[5] + "!#%");
			bfstrF.append("QPART" + "!#%");

			bfstr.append("0" + "!#%");
			bfstrF.append("ALONE" + "!#%");

			bfstr.append("" + "!#%");
			bfstrF.append("MODE" + "!#%");

			bfstr.append(returnStr.toString() + "!#%");
			bfstrF.append("SERVERSTR" + "!#%");

			bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 3) + "!#%"); // update
			bfstrF.append("LUPDATET3" + "!#%");

			bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 4));
			bfstrF.append("LUPDATE");

			final String fields[] = bfstr.toString().split("!#%");
			final String fieldFs[] = bfstrF.toString().split("!#%");
			Log.i("DOWNLOAD_bufDtr", bfstr.toString() + "___"
					+ bfstrF.toString());

			// The request runs on a new thread. The reply goes back through mHandlerGVOB, which
			// runs reload on the thread that created the handler.
			new Thread() {
				public void run() {
					try {
						String uriAPI = "http://"
								+ importStr[0] + File.separator
								+ importStr[1] + File.separator
								+ "aa1_aa0_gvor.php";
						HttpPost httpRequest = new HttpPost(uriAPI);
						List<NameValuePair> params = new ArrayList<NameValuePair>();

						for (int x = 0; x < fields.length; x++) {
							params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
						}

						DefaultHttpClient client = new DefaultHttpClient();
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(
									params, "UTF-8"));
							HttpResponse httpResponse = client
							.execute(httpRequest);
							// Only status 200 is passed on; other statuses and exceptions leave
							// the screen as it is.
							if (httpResponse.getStatusLine()
									.getStatusCode() == 200) {
								String strResult = EntityUtils
										.toString(httpResponse.getEntity());
								mHandlerGVOB.obtainMessage(1, strResult).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							client.getConnectionManager().shutdown();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			reload();
		}
	}

	// Handles message 1 from the transfer thread. When the reply contains "aa1_aa0_gvo;" after its
	// first character, the second ';' field is stored as AUPDATE entry 4 and the form is reloaded.
	Handler mHandlerGVOB = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof String) {
					Hresult = (String) msg.obj;
				}
				if (Hresult != null && Hresult.indexOf("aa1_aa0_gvo;") > 0) {
					String[] EchoStr = Hresult.split(";");
					Utilis.putIni(APos.this, "SYS", "AUPDATE", EchoStr[1], 4);
					reload();
				}
				break;
			default:
				break;
			}
		}
	};

	// Reloads the form when it still has lines. When the transfer left it empty, the activity
	// finishes with POS_modify 1.
	private void reload() {
		SQLiteDatabase db = Utilis.getDB(APos.this);
		Cursor cs = db
				.rawQuery("select FORMNO from qitems where FORMNO=?",
						new String[] { String.valueOf(msFno) });
		if (cs.getCount() > 0) {
			mAdapter.getData(APos.this, msFno);
		} else {

			// 此單在QITEMS已無項目
			db.close();
			cs.close();
			Intent intentS = new Intent();
			intentS.putExtra("POS_modify", 1);
			setResult(RESULT_OK, intentS);
			finish();
		}
		db.close();
		cs.close();
	}

	// Merges an entered quantity into the newest line instead of adding a row. Only when the style
	// equals Firstgood does it look for a row with the same variant, CTIME, discount and form. On
	// a match it adds fNumber times the pack size, recomputes subtotal and cost, updates that row
	// and returns 1; otherwise it returns 0.
	public int IsExistItem(String fNO, String fKind, String fKeyin, int fNumber) {
		int YN = 0;
		// 預設將YN定為false
		SQLiteDatabase db = Utilis.getDB(this);

		StringBuffer mySqlBuf = new StringBuffer();

		// 取商品編號 "-" 之前的部分
		String sGood = fKeyin.substring(0, fKeyin.indexOf("-"));

		if (Firstgood.length() > 0 && sGood.equalsIgnoreCase(Firstgood)) {
			mySqlBuf.delete(0, mySqlBuf.toString().length());
			mySqlBuf.append("select UNIT,UNIT10,UNIT20,UNIT30,UNIT40,P0,P1,DISCOUNT,UNITPRICE,SUBPRICE,ACOST,ORDDATE,CREATEDATETIME");

			mySqlBuf.append(" from qitems where GOODSNOS = ?"
					+ " and CREATEDATETIME=?"
					+ " and  DISCOUNT = ? and  FORMNO = ?"
					+ " order by CREATEDATETIME desc LIMIT 1");

			// CTIME holds the creation time of the newest line, set by reItems, so only
			// consecutive entries of the same variant merge.
			Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { fKeyin,
					String.valueOf(CTIME), String.valueOf(fKind), String.valueOf(fNO) });

			if (cs.getCount() > 0) {
				cs.moveToFirst();

				ContentValues value = new ContentValues();

				// 發現的話就更新進去
				hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));

				// Price and P0 are rounded to whole numbers before the subtotal is computed.
				hisUnitprice=Math.round(cs.getDouble(cs
						.getColumnIndex("UNITPRICE")));

				hisP0 = Math.round(cs.getDouble(cs.getColumnIndex("P0")));
				int nUnit = 1;
				// 當商品有最少單位時
				if (cs.getInt(cs.getColumnIndex("ORDDATE")) > 1) {
					nUnit = cs.getInt(cs.getColumnIndex("ORDDATE"));
				}

				double toti = 0.0;
				// For example UNIT30 4, fNumber -1 and pack 2 give toti 2. At price 100 and
				// discount 90 the subtotal becomes 100×90×2/100 = 180.
				toti = Math.round(cs.getDouble(cs.getColumnIndex("UNIT"
						+ msKind.substring(0, 1) + "0"))
						+ (fNumber * nUnit));

				value.put("UNIT" + msKind.substring(0, 1) + "0",
						Double.valueOf(toti));
				// 計算商品小計 ( A*D*UNIT/100 )
				if (keepDecimals == 0) {
					value.put("SUBPRICE", Math.round(hisUnitprice * hisDiscount
							* toti / 100));
				} else {
					value.put(
							"SUBPRICE",
							Utilis.dedb(hisUnitprice * hisDiscount * toti
									/ 100, 2));

				}
				// 計算商品成本 ( P1*UNIT )
				if (keepDecimals == 0) {
					value.put("ACOST",
							Math.round(cs.getDouble(cs.getColumnIndex("P1"))
									* toti));
				} else {
					value.put("ACOST",
							Utilis.dedb(cs.getDouble(cs.getColumnIndex("P1"))
									* toti, 3));
				}
				value.put("P0",cs.getDouble(cs.getColumnIndex("P0")));

				// UNIT follows the new total only when it was already non-zero.
				if (cs.getInt(cs.getColumnIndex("UNIT")) != 0) {
					value.put("UNIT", Double.valueOf(toti));
				}
				CTIME = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
				Toast.makeText(this, "最後一筆的CDT==" + CTIME, Toast.LENGTH_SHORT)
				.show();

				String[] args = {
						fNO,
						new StringBuilder().append(fKind).toString(),
						fKeyin,
						cs.getString(cs
								.getColumnIndex("CREATEDATETIME")) };

				// The update is keyed by the row's own creation time, so only that line changes.
				// YN becomes 1 only when a row was updated.
				int success = db.update("qitems", value,
						"FORMNO=? and DISCOUNT=? and GOODSNOS=? and CREATEDATETIME=?", args);
				if (success != 0) {
					YN = 1;
				}
			}
			cs.close();
		}

		db.close();
		return YN;
	}

	// Sums the form's lines of this kind into datax and qhead, and returns "$:amount;+in;out" for
	// the three header buttons. A non-empty mFmDate also sets FORMDATE.
	public String recountHead(Context context, String mKey, String mFmDate) {
		String atoot = null;
		SQLiteDatabase db = Utilis.getDB(context);

		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		// dInc sums the non-negative quantities and dMic the negative ones, both over the current
		// kind's column.
		mySqlBuf.append("select sum(UNIT" + msKind.substring(0, 1)
				+ "0) as UNITS");

		mySqlBuf.append(" from qitems where FORMNO =?");
		mySqlBuf.append(" and QKIND =?");
		String[] keyArgs = { String.valueOf(mKey), msKind };
		String mySql = mySqlBuf.toString();
		mySqlBuf.append("and UNIT" + msKind.substring(0, 1) + "0 >=0 ");
		Cursor cursory = db.rawQuery(mySqlBuf.toString(), keyArgs);
		if (cursory.getCount() > 0) {
			cursory.moveToFirst();
			datax.dInc = cursory.getInt(cursory.getColumnIndex("UNITS"));
		} else
			datax.dInc = 0;
		cursory.close();

		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append(mySql);
		mySqlBuf.append("and UNIT" + msKind.substring(0, 1) + "0 <0 ");
		Cursor cursorz = db.rawQuery(mySqlBuf.toString(), keyArgs);
		if (cursorz.getCount() > 0) {
			cursorz.moveToFirst();
			datax.dMic = cursorz.getInt(cursorz.getColumnIndex("UNITS"));
		} else
			datax.dMic = 0;
		cursorz.close();

		double SUBP = 0.0;
		double SUBT = 0.0;
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append("select FORMNO,sum(UNIT" + msKind.substring(0, 1)
				+ "0) as UNITS,sum(SUBPRICE) as SUBPRIS,");
		// ATURESUM multiplies each line's quantity by its price in column P plus the head's trade
		// type.
		mySqlBuf.append("sum(ACOST) as ACOSTS,sum(UNIT"
				+ msKind.substring(0, 1) + "0 * P" + datax.nTrade
				+ ") as ATURESUM from qitems");
		mySqlBuf.append(" where FORMNO =?");
		mySqlBuf.append(" and QKIND =?");
		mySqlBuf.append(" group by FORMNO");

		Cursor cursorx = db.rawQuery(mySqlBuf.toString(), keyArgs);
		if (cursorx.getCount() > 0) {
			ContentValues value = new ContentValues();
			cursorx.moveToFirst();

			// 如果SUBP是負數記下
			double subP = cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"));
			// Rounding works on the absolute amount and restores the sign. SDB entry 8: 5 rounds
			// to tens, 1 floors to tens, 9 rounds up to tens, anything else rounds to units; kind
			// 10 always rounds to units. For example 1234 gives 1230 with 5 and 1240 with 9, and
			// -1234 gives -1230 with 1.
			double pm = 1.0;// 正負值
			if (subP < 0.0) {
				pm = -1.0;// 當為負值時
				subP = subP * pm;
			}

			int PERS = Utilis.toInt(Utilis.getIni(this, "SYS", "SDB", 8));

			if (!msKind.equalsIgnoreCase("10")) {
				if (PERS == 5) {
					SUBP = (Math.round(subP / 10.0)) * 10 * pm;
				} else if (PERS == 1) {
					SUBP = (Math.floor(subP / 10.0)) * 10 * pm;
				} else if (PERS == 9) {
					SUBP = (Math.ceil(subP / 10.0)) * 10 * pm;
				} else {
					SUBP = (Math.round(subP * pm));
				}
			} else {
				SUBP = (Math.round(subP * pm));
			}

			SUBT = Math.round(cursorx.getDouble(cursorx.getColumnIndex("ATURESUM")));

			BigDecimal bigSubP = new BigDecimal(SUBP);
			BigDecimal bigSubT = new BigDecimal(SUBT);

			// TR is set back to the kind when the amount, the quantity or the date changed.
			if ((SUBP != datax.dAsum)
					|| (datax.dAtot != cursorx.getDouble(cursorx
							.getColumnIndex("UNITS")))
							|| (mFmDate.length() > 0)) {
				datax.mTR = msKind;
			}
			datax.dAsum = bigSubP.doubleValue();
			datax.dTuresum = bigSubT.doubleValue();
			datax.dAtot = cursorx.getDouble(cursorx.getColumnIndex("UNITS"));
			datax.dCosts = Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));

			if (datax.dMic == 0) {
				datax.mHandno = "+" + datax.dInc;
			} else {
				datax.mHandno = "+" + datax.dInc + " " + datax.dMic;
			}
			if (mFmDate.length() > 0) {
				value.put("FORMDATE", mFmDate);
			}
			value.put("TR", datax.mTR);
			value.put("ASUM", Math.round(datax.dAsum));
			// BSUM is the amount less DISMONEY plus TRCASH.
			value.put("BSUM", Math.round(datax.dAsum - datax.dDismoney
					+ datax.dTrcash));
			value.put("ATOT", Math.round(datax.dAtot));
			value.put("COSTS", Math.round(datax.dCosts));
			value.put("HANDNO", datax.mHandno);
			value.put("BANKNAME", mBankn);
			// Kind 10 stores the cost total as TURESUM; other kinds store the price-list total.
			if (myKind == 10) {
				if (keepDecimals == 0) {
					value.put("TURESUM", Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS"))));
				} else {
					value.put(
							"TURESUM",
							Utilis.dedb(cursorx.getDouble(cursorx
									.getColumnIndex("ACOSTS")), 2));
				}
			} else {
				if (keepDecimals == 0) {
					value.put("TURESUM", Math.round(bigSubT.doubleValue()));
				} else {
					value.put("TURESUM", Utilis.dedb(bigSubT.doubleValue(), 2));
				}
			}

			String[] args = { mKey, msKind, msCust };

			// The update also requires USER to equal msCust, so a head stored under another user
			// is not touched.
			db.update("qhead", value, "FORMNO=? and QKIND =? and USER=?", args);

			cursorx.close();
		} else {
			// No lines left: a head with no payments is reset to empty and open. One with payments
			// is marked Y1 and confirmed, with totals zeroed.
			Cursor csH = db
					.rawQuery("select * from qhead where FORMNO=?",
							new String[] { String.valueOf(mKey) });
			if (csH.getCount() > 0) {
				csH.moveToFirst();
				if (csH.getDouble(csH.getColumnIndex("ORDCASH")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("ORDCARD")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("CASH")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("CARD")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("TRCASH")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("ATM")) == 0.0
						&& csH.getDouble(csH.getColumnIndex("DISMONEY")) == 0.0) {
					db.execSQL("update qhead set TR=?"
							+ ",ASUM=0,ATOT=0,COSTS=0,HANDNO='+0',ISCONFIRM='N',ISCHECK='N',FINEDATE='',ORDDATE=''"
							+ " where FORMNO=?", new Object[] { msKind, mKey });
				} else {
					String SQL = "update qhead set TR='Y1',HANDNO='+0',ISCONFIRM='Y',ISCHECK='N',ATOT='0',ASUM=0,BSUM=0,COSTS=0 where FORMNO=?";
					db.execSQL(SQL, new Object[] { mKey });
				}
			}
			csH.close();
		}

		db.close();
		// Built from datax even when no lines matched. In that case the amount still shows the
		// last value held in datax.
		atoot = "$:" + new BigDecimal(datax.dAsum).toString() + ";" + "+" + new BigDecimal(datax.dInc).toString() + ";"
				+ new BigDecimal(datax.dMic).toString();
		return atoot;
	}

	// Handles the list item 變更交易對象 (0) in the customer change dialog. 放棄變更 (1) does nothing.
	private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				Toast.makeText(APos.this, cust_no + "已進入updateDBHI程序!!",
						Toast.LENGTH_SHORT).show();

				// 開始更新資料庫
				updateDBHI(APos.this, cust_no, msFno, msKind, 0);
				break;
			}
		}
	};

	// Handles 刪除 (0). All lines are removed. In cloud modes a head whose TR is null, Y0, Y1 or Y2
	// is kept as a Y2 record with QKIND set to the kind's first digit plus "2" and uploaded when
	// of_line is 1; other heads are deleted. A new form is then started.
	private DialogInterface.OnClickListener mListener2 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				SQLiteDatabase db = Utilis.getDB(APos.this);
				// 刪除資料
				db.execSQL("delete from qitems where FORMNO=?", new Object[] { msFno });
				// 連線模式下 TR 為空或 Y0/Y1/Y2 時表頭不刪除, 改標為 Y2
				Cursor csH = db.rawQuery(
						"select TR from qhead where FORMNO=?",
						new String[] { String.valueOf(msFno) });
				if (csH.getCount() > 0) {
					csH.moveToFirst();
					if (of_line != 0 && (csH.getString(0) == null
							|| csH.getString(0).equalsIgnoreCase("Y0")
							|| csH.getString(0).equalsIgnoreCase("Y1")
							|| csH.getString(0).equalsIgnoreCase("Y2"))) {

						db.execSQL("update qhead set TR='Y2',ID='1008',QKIND=?"
								+ ", CREATEDATETIME=?"
								+ ",ISCONFIRM='N',ISCHECK='N',BANKNAME=?"
								+ " where FORMNO=? and QKIND =?",
								new Object[] { msKind.substring(0, 1) + "2",
										DateUtil.getSystemTime().substring(2, 14),
										mBankn, msFno, msKind });

						if (Utilis.haveInternet(APos.this)
								&& of_line == 1) {
							// 上傳更新HI到SERVER
							DBCloud.aa1_aa0_update_HI(APos.this);
						}
						Toast.makeText(APos.this, "刪除資料且製作Y2成功",
								Toast.LENGTH_SHORT).show();
					} else {
						db.execSQL("delete from qhead where FORMNO=?"
								+ " and QKIND =?", new Object[] { msFno, msKind });
						Toast.makeText(APos.this, "刪除資料成功",
								Toast.LENGTH_SHORT).show();
					}
				}
				csH.close();
				db.close();

				mMode = 0; // New , ReNew
				iniHead();
				iniItems();

				mAdapter.getData(APos.this, msFno);

				Toast.makeText(APos.this, "新增中.........", Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};




	/*
	 * 異動後首頁數據之調整
	 */
	public void updateDBHI(Context context,String cKey, String cFno, String cKno, int cMode){
		// Applies a header change to qhead and to the form's qitems rows. Mode 3 sets the form
		// date, 4 the supplier from qfact, and 0 the customer or 1 the employee from qcust with TR
		// equal to the first digit of cKno plus "0". Nothing is written when the lookup finds no
		// row.
		SQLiteDatabase db = Utilis.getDB(this);
		String [] args = {cFno,msKind};		//	修改參數
		ContentValues value = new ContentValues();
		if (cMode == 3)	{							// 交貨日期時
			value.put("FORMDATE",datax.mFormdate);
			// FINEDATE follows the new form date only when it was already set.
			if (datax.mFinedate.length() > 0) {
				if (!datax.mFormdate.equalsIgnoreCase(datax.mFinedate)) {
					datax.mFinedate = datax.mFormdate;
					value.put("FINEDATE",datax.mFinedate);
				}
			}
		} else if (cMode == 4) {								//交貨廠商時
			StringBuffer mySqlBuf = new StringBuffer();
			mySqlBuf.append("select FACTNO,FACTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME ,EMPID from qfact");
			mySqlBuf.append(" where  FACTNO=?");
			Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cKey) });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				datax.mUser = cs.getString(cs.getColumnIndex("FACTNO"));
				datax.mUsername = cs.getString(cs.getColumnIndex("FACTNAME"));
				datax.dDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
				fQhis =  cs.getString(cs.getColumnIndex("EMPID"));
				// A supplier discount under 10 counts as none and becomes 100.
				if (datax.dDiscount < 10) {
					datax.dDiscount = 100;
				}
				hisDiscount = datax.dDiscount;
				((Button) this.findViewById(R.id.btn_custp)).setText(datax.mUser +"/" + datax.mUsername);
				((Button) this.findViewById(R.id.btn_100)).setText(datax.dDiscount + "");
				if (datax.dDiscount < 90) {
					((Button) this.findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
				} else {
					((Button) this.findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
				}
				datax.nTrade = cs.getInt(cs.getColumnIndex("TRADETYPE"));
				((Button) this.findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
				value.put("USER",datax.mUser);
				value.put("USERNAME",datax.mUsername);
				value.put("TRADETYPE",datax.nTrade);
				msCust=datax.mUser;
				msTrade=datax.nTrade;
				datax.nTrade = cs.getInt(cs.getColumnIndex("TRADETYPE"));
				datax.mBankno = cs.getString(cs.getColumnIndex("BANKNO"));
				datax.mBankname = mBankn;
				if (!fQhis.equalsIgnoreCase("1")) {		// 歷史現價
					nQhis = 1;
					( (Button) findViewById(R.id.btn_dis03) ).setText("歷史");
				} else {
					nQhis = 0;
					( (Button) findViewById(R.id.btn_dis03) ).setText("標準");
				}
			}
			cs.close();

		} else {										// 更改廠商代號或員工代號
			StringBuffer mySqlBuf = new StringBuffer();
			mySqlBuf.append("select CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME,S2 from qcust");
			mySqlBuf.append(" where  CUSTNO=?");
			mySqlBuf.append(" and TR= ?");
			Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cKey), cKno.substring(0,1) + "0" });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				if (cMode == 0) {
					datax.mUser = cs.getString(cs.getColumnIndex("CUSTNO"));
					datax.mUsername = cs.getString(cs.getColumnIndex("CUSTNAME"));
					datax.dDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
					hisDiscount = datax.dDiscount;
					datax.nTrade = cs.getInt(cs.getColumnIndex("TRADETYPE"));
					datax.mBankno = cs.getString(cs.getColumnIndex("BANKNO"));
					datax.mBankname = mBankn;
					fQhis =  cs.getString(cs.getColumnIndex("S2"));
					if (!fQhis.equalsIgnoreCase("1")) {		// 歷史現價
						nQhis = 1;
						( (Button) findViewById(R.id.btn_dis03) ).setText("歷史");
					} else {
						nQhis = 0;
						( (Button) findViewById(R.id.btn_dis03) ).setText("標準");
					}
					((Button) this.findViewById(R.id.btn_custp)).setText(datax.mUser +"/" + datax.mUsername);
					((Button) this.findViewById(R.id.btn_100)).setText(datax.dDiscount + "");
					if (datax.dDiscount < 90 || nHintDisc == 1) {
						((Button) this.findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
					} else {
						((Button) this.findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
					}
					((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
					value.put("USER",datax.mUser);
					value.put("USERNAME",datax.mUsername);
					value.put("TRADETYPE",datax.nTrade);
					msCust=datax.mUser;
					msTrade=datax.nTrade;
				} else if (cMode == 1) {
					datax.mEmpid = cs.getString(cs.getColumnIndex("CUSTNO"));
					datax.mEmpname = cs.getString(cs.getColumnIndex("CUSTNAME"));
					((Button) this.findViewById(R.id.btn_emp)).setText(datax.mEmpid +"/" + datax.mEmpname);
					value.put("EMPID",datax.mEmpid);
					value.put("EMPNAME",datax.mEmpname);
				}
			}
			cs.close();
		}
		if (value.size() > 0) {
			// Every write also stamps DEPTNO with rDept.
			value.put("DEPTNO", rDept);
			if (cMode != 5) {
				db.update("qitems", value, "FORMNO=? and QKIND=?", args);
			}
			// The bank fields are added after the qitems update because value is reused for both
			// tables, so only qhead receives them.
			if (cMode == 0) {
				value.put("BANKNO",datax.mBankno);
				value.put("BANKNAME",mBankn);
			}
			db.update("qhead", value, "FORMNO=? and QKIND=?", args);
		}
		value.clear();
		db.close();
	}


	// Replaces mPList with the form's lines, newest first, and tells the list to redraw. The
	// newest line's code and creation time go to Firstgood and CTIME for IsExistItem; an empty
	// form clears Firstgood, so the next entry does not merge.
	public void reItems(Context context, String formNo) {		// 重讀 Items		
		try {
			if (mAdapter.mPList != null) {
				mAdapter.mPList.clear();
			}
			SQLiteDatabase db = Utilis.getDB(this);
			StringBuffer mBuf = new StringBuffer();
			mBuf.append("select * from qitems").append(" where FORMNO=?");
			mBuf.append(" order by CREATEDATETIME desc");
			PItemData datas = new PItemData();
			Cursor cursor = db.rawQuery(mBuf.toString(), new String[] { String.valueOf(formNo) });
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						datas = DBUtil.PItem.parseData(cursor);
						mAdapter.mPList.add(datas);
						cursor.moveToNext();
					}
					mAdapter.notifyDataSetChanged();
					dataO = (PItemData) mAdapter.getItem(0);
					Firstgood = dataO.mGoodsNo;
					CTIME = dataO.mTime;		//排序第一筆
				} else {
					Firstgood = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// Edit dialog for the line in 'data': count, price and discount, with nine preset discount
	// buttons. The count is shown in packs when it divides evenly by the pack size. On confirm, a
	// changed line is rewritten and the header recounted.
	private void chkItems(){
		LayoutInflater factory = LayoutInflater.from(this);
		final View v1 = factory.inflate(R.layout.fcount, null);
		final EditText edtCount = (EditText) v1.findViewById(R.id.edcount);
		final EditText edtUprice = (EditText) v1.findViewById(R.id.eduprice);
		final EditText edtDiscount = (EditText) v1.findViewById(R.id.ediscount);
		final Button BD1,BD2,BD3,BD4,BD5,BD6,BD7,BD8,BD9;
		BD1  = (Button) v1.findViewById(R.id.btn_disc1);      ( (Button) BD1).setText(DISC[0]);
		BD2  = (Button) v1.findViewById(R.id.btn_disc2);     ( (Button) BD2).setText(DISC[1]);
		BD3  = (Button) v1.findViewById(R.id.btn_disc3);		( (Button) BD3).setText(DISC[2]);
		BD4  = (Button) v1.findViewById(R.id.btn_disc4);		( (Button) BD4).setText(DISC[3]);
		BD5  = (Button) v1.findViewById(R.id.btn_disc5);		( (Button) BD5).setText(DISC[4]);
		BD6  = (Button) v1.findViewById(R.id.btn_disc6);		( (Button) BD6).setText(DISC[5]);
		BD7  = (Button) v1.findViewById(R.id.btn_disc7);		( (Button) BD7).setText(DISC[6]);
		BD8  = (Button) v1.findViewById(R.id.btn_disc8);		( (Button) BD8).setText(DISC[7]);
		BD9  = (Button) v1.findViewById(R.id.btn_disc9);		( (Button) BD9).setText(DISC[8]);
		final ImageView edtPic = (ImageView) v1.findViewById(R.id.imageV1);
		final TextView dUnit = (TextView) v1.findViewById(R.id.TextView02);
		nUnit = Utilis.toInt(data.mOrddate);
		if (nUnit <= 1) {
			nUnit = 1;
			isUnit = 0;
		} else {
			isUnit = 1;
		}
		Bitmap bm = Utilis.getLimitBitmap(data.mPic,200,200); 
		edtPic.setImageBitmap(bm);
		switch(myKind) {		//此時的數量 
		case  10 :
			counts = data.dUnit10;
			break;
		case  20 :
			counts = data.dUnit20;
			break;
		case  21 :
			counts = data.dUnit20;
			break;
		case  30 :
			counts = data.dUnit30;
			break;
		case  31 :
			counts = data.dUnit30;
			break;
		case  40 :
			counts = data.dUnit40;
			break;
		case  41 :
			counts = data.dUnit40;
			break;
		}
		// For example pack 6 and quantity 12 show 2 with the label 6段, while quantity 10 stays 10
		// with the label 件.
		if (isUnit == 1 && nUnit>1 && counts%nUnit == 0) {
			counts = (counts/nUnit);
			dUnit.setText(nUnit+"段");
		} else {
			isUnit = 0;
			dUnit.setText("件");
		}
		edtCount.setText(counts + "");
		edtUprice.setText(data.dUnitprice + "");
		edtDiscount.setText(data.dDiscount + "");
		// With QPosff.PSWD 1, price, discount and preset buttons are hidden when BACKOUT entry 8
		// is "2" or the kind is 10, 20 or 21.
		if (QPosff.PSWD == 1 && (backout[8].equalsIgnoreCase("2") || myKind == 10 || myKind == 20 || myKind == 21) ) {
			edtUprice.setVisibility(View.INVISIBLE);	// 單價 
			edtDiscount.setVisibility(View.INVISIBLE);	// 折扣
			BD1.setVisibility(View.INVISIBLE);
			BD2.setVisibility(View.INVISIBLE);
			BD3.setVisibility(View.INVISIBLE);
			BD4.setVisibility(View.INVISIBLE);
			BD5.setVisibility(View.INVISIBLE);
			BD6.setVisibility(View.INVISIBLE);
			BD7.setVisibility(View.INVISIBLE);
			BD8.setVisibility(View.INVISIBLE);
			BD9.setVisibility(View.INVISIBLE);
		}
		BD1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD1.getText().toString());
			}
		});
		BD2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD2.getText().toString());
			}
		});
		BD3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD3.getText().toString());
			}
		});
		BD4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD4.getText().toString());
			}
		});
		BD5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD5.getText().toString());
			}
		});
		BD6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD6.getText().toString());
			}
		});
		BD7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD7.getText().toString());
			}
		});
		BD8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD8.getText().toString());
			}
		});
		BD9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				edtDiscount.setText(BD9.getText().toString());
			}
		});
		dUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilis.runVibrate(APos.this);
				double lCount = Utilis.toDouble(edtCount.getText().toString());
				// Tapping the unit label converts between packs and pieces. It switches to packs
				// only when the typed count divides evenly by the pack size.
				if (isUnit == 0 && nUnit>1  && lCount%nUnit == 0) {
					lCount = (lCount/nUnit);
					edtCount.setText(lCount + "");
					dUnit.setText(nUnit+"段");
					isUnit = 1;
				} else {
					if (isUnit == 1) {
						lCount = (lCount*nUnit);
						edtCount.setText(lCount + "");
						isUnit = 0;
						dUnit.setText("件");
					} else {
						isUnit = 0;
						dUnit.setText("件");
					}
				}
			}
		});
		//順便聚焦
		edtUprice.requestFocus();
		// 按確認送出
		new AlertDialog.Builder(APos.this)
		.setTitle(data.mGoodsNos + "/" + data.mGoodsName+"\n"+getString(R.string.detail_msg_fgalleryedu))
		.setView(v1)
		.setNeutralButton("確認傳回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				double nDisC = Utilis.toDouble(edtDiscount.getText().toString());
				double nCount = Utilis.toDouble(edtCount.getText().toString());
				double nPri = Utilis.toDouble(edtUprice.getText().toString());
				// A count shown in packs is turned back into pieces before comparing and saving.
				if (isUnit != 0) {
					nCount = nCount*nUnit;
				}
				// Nothing is written unless the count, price or discount differs from the loaded
				// line.
				if (nDisC != data.dDiscount || counts != nCount || nPri != data.dUnitprice) {
					SQLiteDatabase db = Utilis.getDB(APos.this);
					ContentValues value = new ContentValues();
					value.put("DISCOUNT", nDisC);
					value.put("UNITPRICE",  nPri);
					value.put("UNIT"+ msKind.substring(0,1) + "0",  nCount);
					// With keepDecimals at 0 the line amount is rounded to a whole number, otherwise it
					// keeps 2 decimals. The discount is a percentage, so 3 × 100 at 95 gives 285.
					if (keepDecimals == 0) {	//四捨五入
						value.put("SUBPRICE", Math.round(nCount*nPri*nDisC/100));//行金額
					} else {
						value.put("SUBPRICE", Utilis.dedb(nCount*nPri*nDisC/100,2)); 		//行金額
					}
					// The line cost is rounded to a whole number under the same keepDecimals switch,
					// otherwise it keeps 3 decimals.
					if (keepDecimals == 0) {
						value.put("ACOST", Math.round(nCount*data.dP1));		//行成本四捨五入
					} else {
						value.put("ACOST", Utilis.dedb(nCount*data.dP1,3));
					}
					if (data.dUnit != 0) {
						value.put("UNIT",  nCount);
					}
					String mPS = "";
					if (nCount < 0) { mPS = "退";} ;	//作標註
					if (nDisC < 100 && nDisC > 0) { mPS = mPS + (int) nDisC;} 		// 已打折
					value.put("PS", mPS);
					String[] argsD = {msFno,msKind,data.mGoodsNos,data.mTime};
					// The row is matched by form, kind, variant and creation time, so only this
					// line changes.
					db.update("qitems", value, "FORMNO=? and QKIND= ? and GOODSNOS=? and CREATEDATETIME=?", argsD);
					db.close();
					String Toot =recountHead(APos.this,msFno,"");
					String[] arrayFieldH = Toot.toString().split(";");		//【應收】/折讓/【淨額】//
					( (Button) findViewById(R.id.btn_receive) ).setText(arrayFieldH[0]);			// 應收合計					
					( (Button) findViewById(R.id.btn_inc) ).setText(arrayFieldH[1]);		// 折扣 
					( (Button) findViewById(R.id.btn_mic) ).setText(arrayFieldH[2]);			// 淨額					
					// Reloads header and lines so the list shows the edited values.
					mAdapter.getData(APos.this, msFno);		//先抓商品列過來 更新
				}
			}
		})
		.setNegativeButton("放棄編輯", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
}
