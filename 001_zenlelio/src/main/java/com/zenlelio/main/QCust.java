/*
 * Shows a form for adding or editing one row of the SQLite table qcust and writes it back on save.
 * The intent extra qcust_mode picks the mode: 2 loads the row found by TR, CUSTNO and sometimes
 * DEPTNO, and any other value starts from the blank form that ini() fills. The spinners get their
 * entries from qc_country, the account list and an ini string. savedata() writes the row and sets
 * exit to 1 on success, and the save and exit handlers check that flag before they return
 * qcust_key and qcust_modify to the caller. Camera, gallery and speech results arrive in
 * onActivityResult; the image handlers store a JPEG at the path in edpic, which savedata() writes
 * into the PIC column.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.DefaultData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Form state is held in plain fields shared by the onCreate handlers, savedata() and
 * onActivityResult. mMode, nKind, mCustno and eddeptno come from the intent at the start of
 * onCreate, before any handler can run.
 */
public class QCust extends Activity {

	/**
	 * Mode values for the qcust_mode extra. This class compares mMode with the literals 1 and 2,
	 * which match ADD and EDIT.
	 */
	public interface QCustMode{
		
		public static final int SEARCH = 0;
		public static final int ADD = 1;
		public static final int EDIT = 2;
		
	}		
	
	/**
	 * Fallback rotation taken from backout[7] in onCreate. exifToDegrees returns it for any
	 * orientation other than 90, 180 or 270, including a missing tag. It is static, so the last
	 * activity to run onCreate sets it for all instances.
	 */
	private static int nPicDegree = 0;
	/**
	 * Both ini strings are split on the literal separator "!&!". This class reads backout at
	 * indexes 0, 7 and 8, and tradeStr is the list of trade-spinner items.
	 */
	private final String[] backout = Utilis.getIni(this, "SYS", "BACKOUT", 9).split("!&!");
	private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
	final Calendar cld = Calendar.getInstance();
	private Spinner mySpinnerCountry;
	
	private int rotationInDegrees = 0;
	private Spinner mySpinnerBank;
	private Spinner mySpinnerTrade;
	private ArrayAdapter<String> cnItem;
	private ArrayAdapter<String> bkItem;
	private ArrayAdapter<String> tradeItem;
	Bitmap bmp;
	Bitmap mBitmap = null;
	ImageView imageViewFlag; 
	ImageButton mImage;

	/**
	 * Base folder for photos: the external storage root followed by the ini value SYS/YEAR. Image
	 * files go here as "cu" plus the system time plus an extension.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR", 8); 
	ImageView OutPhoto = null;
	/**
	 * Raw ini value only. onCreate turns it into a spinner index: 0 becomes 3, anything else
	 * becomes 5, and backout[8] equal to "2" overrides both to 4.
	 */
	int defTrade  = Utilis.toInt(backout[0]);
	/**
	 * Kind labels split on "!&!". The title reads pKind[nKind/10-1], so an nKind of 30 uses
	 * pKind[2].
	 */
	String[] pKind = Utilis.getIni(this, "SYS", "CKIND", 9).split("!&!");
	/**
	 * Set to 1 by a successful savedata() or by the exit dialog's first choice. The save and
	 * continue buttons act only when it is 1.
	 */
	int exit = 0;
	int mMode = 1;
	
	Button mButton2;
	Button mButton3;
	Button mButton4;
	Button mButton5;
	Button mButton6;
	
	EditText edCustno;
	EditText edCustname;
	EditText eddiscount;
	EditText edmobil;
	EditText edlo;
	EditText edemail;
	EditText edla;
	EditText edmsn;
	EditText edadd;
	EditText edps;
	EditText edbirthday;
	/**
	 * Used only for display state. savedata() always writes the current date and time, so values
	 * loaded in edit mode are never written back.
	 */
	String edcreatedate = DateUtil.getCurrentDate();
	String edcreatetime = DateUtil.getSystemTime().substring(2, 14);
	String eddeptno = "";
	String edempid = "";
	
	int aPart = 0;
	int bPart = 0;
	int edCountry;
	String mKind = "30";
	int nKind = 0;
	/**
	 * mCustno is the stored key, and it may carry the department prefix. tCustno is the text shown
	 * in edCustno, with that prefix removed when the department rule in onCreate applies.
	 */
	String mCustno = "";
	String tCustno = "";
	String edgmail = ""; 
	int edbankno = 0;
	String edbankname = "";
	String edstate = "1"; 
	String edpic = "";
	String edpicPrev = "";
	/**
	 * Flag columns C1 to S3 pass through unchanged from the loaded row, or keep these defaults.
	 * Only eds2 is changed, by the state radio group in savedata().
	 */
	String edc1 = "1";
	String edc2 = "0";
	String edc3 = "0";
	String edm1 = "1";
	String edm2 = "0";
	String edm3 = "0";
	String eds1 = "1";
	String eds2 = "0";
	String eds3 = "0";
	/**
	 * Becomes 1 after any successful insert or update and is returned as qcust_modify. It is never
	 * reset, so it stays 1 after "continue" clears the form.
	 */
	int modify = 0;
	/**
	 * Parallel lists filled by getCountryData in _ID order. A country spinner position indexes all
	 * three lists.
	 */
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<String> mCountryIcon = new ArrayList<String>();
	/**
	 * mAccount and mAccountid are built from this list as parallel arrays, so a bank spinner
	 * position gives both the name and the id that savedata() stores.
	 */
	private LinkedList<ManageAccount.AccountData> mAccountList = null; // 行別清單
	private String[] mAccount;
	private int[] mAccountid;
	private DefaultData mDefaultData = null;
	// MEDIA
	public static final int NONE = 0;
	/**
	 * Request codes that onActivityResult tells apart: PHOTOHRAPH for the camera, PHOTOZOOM for
	 * the gallery picker and VOICE_RECOGNITION_REQUEST_CODE for speech input.
	 */
	public static final int PHOTOHRAPH = 1009;// 拍照
	public static final int PHOTOZOOM = 2; // 縮放
	public static final int PHOTORESOULT = 3;// 結果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int VOICE_RECOGNITION_REQUEST_CODE=4104;
	/**
	 * Set by eventImgCapture to the file the camera writes into. The PHOTOHRAPH branch of
	 * onActivityResult reads the photo back from this path.
	 */
	Uri mImageCaptureUri = null;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custmain);
		// The key field allows 10 characters, or 3 when nKind is 40.
		InputFilter[] FilterArray10 = new InputFilter[1];
		FilterArray10[0]= new InputFilter.LengthFilter(10);
		InputFilter[] FilterArray3 = new InputFilter[1];
		FilterArray3[0]= new InputFilter.LengthFilter(3); 
		nPicDegree = Utilis.toInt(backout[7]);
		// Defaults: mode 1 (add) and nKind 10. mCustno is null when the caller sends no key.
		mMode = getIntent().getIntExtra("qcust_mode", 1);
		nKind = getIntent().getIntExtra("qcust_qkind", 10);
		mCustno = getIntent().getStringExtra("qcust_key");
		eddeptno = getIntent().getStringExtra("qcust_deptno");
		tCustno = mCustno;
		mKind = nKind + "";
		// The EMPID ini slot is nKind/10, so 30 reads slot 3.
		edempid = Utilis.getIni(this, "INIH", "EMPID", nKind/10);
		// aPart is 1 when DEPT slots 1 and 6 differ, and bPart is 1 when BACKOUT slot 7 is "1".
		// Both feed the department-prefix rule used throughout this class.
		if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6)))
        	aPart = 1;
		if (Utilis.getIni(this, "SYS", "BACKOUT", 7).equalsIgnoreCase("1"))
			bPart = 1;
		// Department-prefix rule: nKind is 30, bPart is 1, and DEPT slot 1 differs from either
		// slot 6 or eddeptno. Keys are then stored with eddeptno in front and shown without it.
		// For example, with eddeptno "A1", the key "A1007" is shown as "007".
		if ((nKind==30)&&(bPart==1)&&((aPart==1)||((aPart==0)&&!(Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno))))) {
			if (mCustno!=null&&mCustno.indexOf(eddeptno)==0)
			  tCustno = mCustno.substring(eddeptno.length());
		    
		}
		// For nKind 40 the key is limited to 3 characters and the label above eddiscount is
		// relabelled as a bonus percentage.
		if (nKind==40){
		   EditText edt_custno = ((EditText) findViewById(R.id.edCustno));
		   edt_custno.setFilters(FilterArray3);
		   TextView mTextView = ((TextView) findViewById(R.id.textView7));
		   mTextView.setText("績效獎金%");
		}
		else
			((EditText) findViewById(R.id.edCustno)).setFilters(FilterArray10);
		if (defTrade==0) defTrade = 3;
		else defTrade = 5;   
		if (backout[8].equalsIgnoreCase("2")) defTrade = 4;
		getCountryData(this);
		getDefaultData();
		mAccountList = DBUtil.CAccount.getAccountData(this);
		if (mAccountList.size() > 0) {
			mAccount = new String[mAccountList.size()];
			mAccountid = new int[mAccountList.size()];
			for (int i = 0; i < mAccountList.size(); i++) {
				mAccount[i] = mAccountList.get(i).strText;
				mAccountid[i] = mAccountList.get(i).nID;
			}
		}
		else {
			mAccount = new String[] { "無" };
			mAccountid = new int[1];
		}
		String pictxt ="";
		if (mMode==2) 
		   setTitle(getResources().getText(R.string.app_name).toString()+pKind[nKind/10-1]+"編輯中");
		else 
			setTitle(getResources().getText(R.string.app_name).toString()+pKind[nKind/10-1]+"新增中");
		mImage = (ImageButton) findViewById(R.id.imageButton1);	 
		mButton2 = (Button) findViewById(R.id.btn_new);
		mButton3 = (Button) findViewById(R.id.btn_income);
		mButton4 = (Button) findViewById(R.id.btn_remind);
		mButton5 = (Button) findViewById(R.id.btn_save);
		mButton6 = (Button) findViewById(R.id.btn_exit);
		
		edCustno = ((EditText) findViewById(R.id.edCustno));
		edCustname = ((EditText) findViewById(R.id.edCustname));
		edbirthday = ((EditText) findViewById(R.id.edBirth));
		eddiscount = ((EditText) findViewById(R.id.eddiscount));
		edmobil = ((EditText) findViewById(R.id.edmobil));
		edlo = ((EditText) findViewById(R.id.edlo));
		edemail = ((EditText) findViewById(R.id.edemail));
		edla = ((EditText) findViewById(R.id.edla));
		edmsn = ((EditText) findViewById(R.id.edmsn));
		edadd = ((EditText) findViewById(R.id.edadd));
		edps = ((EditText) findViewById(R.id.edps));
		((TextView) findViewById(R.id.dept_TV)).setText(eddeptno);  
		if ((nKind==30)&&(bPart==1)&&((aPart==1)||((aPart==0)&&!(Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno)))))
		   ((TextView) findViewById(R.id.dept_TV)).setVisibility(View.VISIBLE);
		
		imageViewFlag = (ImageView) findViewById(R.id.imageB_country);
		/* 幣別下拉式選單 */
		mySpinnerCountry = (Spinner) findViewById(R.id.spinner_country);
		cnItem = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mCountryList);
		cnItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinnerCountry.setAdapter(cnItem);
		mySpinnerCountry.setSelection(0);
		pictxt = mCountryIcon.get(mySpinnerCountry.getSelectedItemPosition());
		// An icon string containing "drawable/" names a resource; any other string is a file path,
		// decoded to at most 30 by 30.
		if (pictxt.indexOf("drawable/")<0)
		{	 
		bmp = Utilis.getLimitBitmap(pictxt, 30, 30);
		if (bmp!=null) imageViewFlag.setImageBitmap(bmp);
		}
		else imageViewFlag.setImageDrawable(Utilis.getResourceImage(this, pictxt));
		/* 行別下拉式選單 */
		mySpinnerBank = (Spinner) findViewById(R.id.spinner_bank);
		bkItem = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mAccount);
		bkItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinnerBank.setAdapter(bkItem);
		mySpinnerBank.setSelection(0);
		/* 業務型態下拉式選單 */
		mySpinnerTrade = (Spinner) findViewById(R.id.spinner_trade);
		tradeItem = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tradeStr);
		tradeItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinnerTrade.setAdapter(tradeItem);
		mySpinnerTrade.setSelection(defTrade);
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(edCustno.getWindowToken(),0);	 
		// Edit mode blocks changes to the key, because savedata() updates the row WHERE CUSTNO
		// equals that key.
		if (mMode==2) { 
		   edCustno.setFocusable(false);	
		   SQLiteDatabase db = Utilis.getDB(this);
	       StringBuffer buf = new StringBuffer();
	       ArrayList<String> queryArgs = new ArrayList<String>();
	       // The query uses bound arguments. The DEPTNO filter is added only under the
	       // department-prefix rule, so the prefixed mCustno is matched together with its
	       // department.
	       buf.append("Select * from 'qcust' where TR=?");
	       queryArgs.add(String.valueOf(mKind));
	       if ((nKind==30)&&(bPart==1)&&((aPart==1)||((aPart==0)&&!(Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno))))) {
	          buf.append(" and DEPTNO=?");
	          queryArgs.add(String.valueOf(eddeptno));
	       }
	       buf.append(" and CUSTNO=?");
	       queryArgs.add(String.valueOf(mCustno));
           Cursor cs = db.rawQuery(buf.toString(), queryArgs.toArray(new String[0]));
		   // Copies the first matching row into the form. With no match the activity closes
		   // without changes.
		   if (cs.getCount()>0) {
           cs.moveToFirst();
           // Replaces the intent values with the stored ones, then strips the department prefix
           // again for display.
           mKind =  cs.getString(cs.getColumnIndex("TR"));
       	   eddeptno = cs.getString(cs.getColumnIndex("DEPTNO"));
           mCustno =  cs.getString(cs.getColumnIndex("CUSTNO"));
           tCustno = mCustno;
   		    if ((nKind==30)&&(bPart==1)&&((aPart==1)||((aPart==0)&&!(Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno)))))
   		      if (mCustno!=null&&mCustno.indexOf(eddeptno)==0)
   		        tCustno = mCustno.substring(eddeptno.length());
       	    edCustno.setText(tCustno);
       	   edCustname.setText(cs.getString(cs.getColumnIndex("CUSTNAME")));
       	   edmobil.setText(cs.getString(cs.getColumnIndex("MOBIL")));
       	   edemail.setText(cs.getString(cs.getColumnIndex("EMAIL")));
       	   edmsn.setText(cs.getString(cs.getColumnIndex("MSN"))); 
       	   edgmail = cs.getString(cs.getColumnIndex("GMAIL"));
       	   edla.setText(cs.getString(cs.getColumnIndex("GPSLA")));
       	   edlo.setText(cs.getString(cs.getColumnIndex("GPSLO")));
       	   edempid = cs.getString(cs.getColumnIndex("EMPID"));
       	   eddiscount.setText(cs.getString(cs.getColumnIndex("DISCOUNT")));
       	   edadd.setText(cs.getString(cs.getColumnIndex("ADDRESS")));
           edps.setText(cs.getString(cs.getColumnIndex("PS")));
           edbankno = cs.getInt(cs.getColumnIndex("BANKNO"));
           edbankname = cs.getString(cs.getColumnIndex("BANKNAME"));
		   // The bank spinner is matched by name, ignoring case. If the stored name is no longer
		   // listed, position 0 stays selected.
		   for (int i = 0; i < mySpinnerBank.getCount(); i++) {
			   if (edbankname!=null && edbankname.equalsIgnoreCase((mySpinnerBank.getItemAtPosition(i)).toString())){
                  mySpinnerBank.setSelection(i);
                  break;
		  	   }
	   	   }    
           edCountry =  cs.getInt(cs.getColumnIndex("COUNTRY"));
	 	   // The country spinner is matched by stored _ID. If no id matches, position 0 stays
	 	   // selected.
	 	   for (int i = 0; i < mySpinnerCountry.getCount(); i++) {
				if (edCountry==mCountryIdList.get(i)) {
					mySpinnerCountry.setSelection(i);
					break;
				}
		   }   
              // A negative TRADETYPE leaves the default trade position that was set earlier.
              if (cs.getInt(cs.getColumnIndex("TRADETYPE"))>=0) {
              	mySpinnerTrade.setSelection(cs.getInt(cs.getColumnIndex("TRADETYPE")));
              }
          edstate =  cs.getString(cs.getColumnIndex("STATE"));
          edpic =  cs.getString(cs.getColumnIndex("PIC"));
          edcreatedate = cs.getString(cs.getColumnIndex("CREATEDATE"));
       	  edcreatetime = cs.getString(cs.getColumnIndex("CREATETIME"));
       	  edbirthday.setText(cs.getString(cs.getColumnIndex("BIRTHDAY")));
       	  edc1 = cs.getString(cs.getColumnIndex("C1"));
       	  edc2 = cs.getString(cs.getColumnIndex("C2"));
       	  edc3 = cs.getString(cs.getColumnIndex("C3"));
       	  edm1 = cs.getString(cs.getColumnIndex("M1"));
       	  edm2 = cs.getString(cs.getColumnIndex("M2"));
       	  edm3 = cs.getString(cs.getColumnIndex("M3"));
       	  eds1 = cs.getString(cs.getColumnIndex("S1"));
       	  eds2 = cs.getString(cs.getColumnIndex("S2"));
       	  eds3 = cs.getString(cs.getColumnIndex("S3"));
       	  // Any eds2 value other than "0" or "1" is treated as "0", and the radio group is then
       	  // set to match.
       	  if ((eds2==null)||(!eds2.equalsIgnoreCase("0")&&!eds2.equalsIgnoreCase("1"))) eds2="0";
       	  if (eds2.equalsIgnoreCase("1"))
             ((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_2);
          else 
          	 ((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_1);
          // The stored photo path is shown using the same resource-or-file rule as the flag,
          // scaled to at most 200 by 300.
          if (edpic!=null && edpic.length()>0) {
			 if (edpic.indexOf("drawable/")<0)
			 {	 
				bmp = Utilis.getLimitBitmap(edpic, 200, 300);
				if (bmp!=null) mImage.setImageBitmap(bmp);
			 }
		     else mImage.setImageDrawable(Utilis.getResourceImage(this, edpic));
          }
          }
		   else {
			   db.close();
			   cs.close();
			   finish();
		   }
       		db.close();
            cs.close();
		}
		else ini();
		mySpinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String pictxt = mCountryIcon.get(position);
				if (pictxt.indexOf("drawable/")<0)
				{	 
				bmp = Utilis.getLimitBitmap(pictxt, 30, 30);
				if (bmp!=null) imageViewFlag.setImageBitmap(bmp);
				}
				else imageViewFlag.setImageDrawable(Utilis.getResourceImage(QCust.this, pictxt));
				parent.setVisibility(View.VISIBLE);
		   }
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mySpinnerBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setVisibility(View.VISIBLE);
		   }
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		mySpinnerTrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setVisibility(View.VISIBLE);

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		//**************************************** 確定
		mButton5.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				savedata();
				if (exit==1) {
					Intent intentS = new Intent();
					tCustno = DBCloud.chkStrB(edCustno.getText().toString().trim());
					if ((nKind==30)&&(bPart==1)&&((aPart==1)||((aPart==0)&&!(Utilis.getIni(QCust.this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno)))))
				    if (tCustno.indexOf(eddeptno)!=0) 
				       mCustno = eddeptno+tCustno;
				    else
				       mCustno = tCustno;
					else mCustno = tCustno;
					intentS.putExtra("qcust_key", mCustno);
					intentS.putExtra("qcust_modify", modify);
					setResult(RESULT_OK, intentS);
					finish();
				}
			}
		});
		//**************************************** 語音
		mButton3.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				PackageManager pm = getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
				if (activities.size() != 0) {
				 try	{
					 Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					 intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					 intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "語音辨識");
					 intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
					 startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);}
				 catch (Exception e) { 
					 edps.setText(e.getMessage()+"");
				 }
				}
			}
		});
        //**************************************** 照相
		mImage.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
		        eventImgCapture();
			}
		});
		//**************************************** 圖片
		mButton2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				eventImgFile();
			}
		});
		//**************************************** 繼續
		mButton4.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mMode==1) {
				  savedata();
				  if (exit==1) {
					exit = 0; 
				    ini();
				  }
				}
				else Toast.makeText(QCust.this, "編輯中! 請使用儲存!!", Toast.LENGTH_LONG).show();
			}
		});
		//**************************************** 結束
		mButton6.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mMode==2) {
				String[] dlgMenu = {
					getResources().getText(R.string.str_back).toString(),
					getResources().getText(R.string.str_continue).toString()
				};
				new AlertDialog.Builder(QCust.this)
						.setTitle(R.string.str_finish)
						.setItems(dlgMenu, mListener1)
						.setPositiveButton(R.string.str_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				}
				else {
				    String[] dlgMenu = {
					getResources().getText(R.string.str_noadd).toString(),
					getResources().getText(R.string.str_conadd).toString()
					};
					new AlertDialog.Builder(QCust.this)
							.setTitle(R.string.str_inadd)
							.setItems(dlgMenu, mListener1)
							.setPositiveButton(R.string.str_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		});
	}

	/**
	 * Loads the first row of qc_default into mDefaultData. An empty table leaves it null.
	 * Exceptions are printed, and the cursor and database are closed in either case.
	 */
	private void getDefaultData()
	{
		SQLiteDatabase db = Utilis.getDB(this);
		if (db != null)
		{
			Cursor cursor = db.rawQuery("select * from qc_default", null);
			if (cursor != null)
			{
				try
				{
					if (cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						mDefaultData = new DefaultData();
						mDefaultData.nCountry = cursor.getInt(cursor
								.getColumnIndex("COUNTRY"));
						mDefaultData.dBillRate = cursor.getDouble(cursor
								.getColumnIndex("BILLRATE"));
						mDefaultData.batch = cursor.getString(cursor
								.getColumnIndex("BATCH"));
						mDefaultData.factno = cursor.getString(cursor
								.getColumnIndex("FACTNO"));
						mDefaultData.nItemState = cursor.getInt(cursor
								.getColumnIndex("STATE"));
						mDefaultData.nSourceNumber = cursor.getInt(cursor
								.getColumnIndex("SOURCENO"));
						mDefaultData.nItemProduct = cursor.getInt(cursor
								.getColumnIndex("PRODUCT"));
						mDefaultData.nItemFirst = cursor.getInt(cursor
								.getColumnIndex("ITEMFIRST"));
						mDefaultData.nSeason = cursor.getInt(cursor
								.getColumnIndex("SEASON"));
						mDefaultData.nYear = cursor.getInt(cursor
								.getColumnIndex("YEAR"));
						mDefaultData.employ = cursor.getString(cursor
								.getColumnIndex("EMPLOY"));
						mDefaultData.nAccountId = cursor.getInt(cursor
								.getColumnIndex("ACCOUNT"));
						mDefaultData.nHid = cursor.getString(cursor
								.getColumnIndex("HID"));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					cursor.close();
				}
			}
			db.close();
		}

	}
	
	/**
	 * Rebuilds the three country lists in _ID order. Clearing first keeps them aligned if this
	 * runs again. An exception in the loop is swallowed, which leaves the rows added so far.
	 */
	public void getCountryData(Context context){
		if (mCountryIcon!=null) mCountryIcon.clear();
		if (mCountryList!=null) mCountryList.clear();
		if (mCountryIdList!=null) mCountryIdList.clear();
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
		if (null != cursor){
			try{
				if (cursor.getCount() > 0){
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++){
						int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						String pic = cursor.getString(cursor.getColumnIndex("PIC"));
						String name = cursor.getString(cursor.getColumnIndex("NAME"));
				 		mCountryIdList.add(id);
						mCountryIcon.add(pic);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			}
			catch (Exception e){
			}
			finally{
				cursor.close();
				cursor = null;
			}
		}	
		db.close();
	    db = null;
	}
	 
	/**
	 * Builds the whole qcust row from the form. In edit mode it updates; in add mode it inserts
	 * after checking for an empty or duplicate key. It sets exit to 1 only when a write happened.
	 */
	private void savedata()   
	{
	 	int checkStateId = ((RadioGroup) findViewById(R.id.group_state))
		.getCheckedRadioButtonId();
	    // If no state radio is checked, eds2 keeps its previous value.
	    switch (checkStateId) {
		  case R.id.radio_state_1:
			eds2="0";
			break;
		  case R.id.radio_state_2:
		    eds2="1";
			break;
		  default:
			break;
	    }
	    tCustno = DBCloud.chkStrB(edCustno.getText().toString().trim());
	    
	    // Adds eddeptno in front of the typed key under the department-prefix rule. For example,
	    // "007" with eddeptno "A1" becomes "A1007".
	    if ((nKind==30)&&(bPart==1)&&((aPart==1)||((aPart==0)&&!(Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno)))))
	    if (tCustno.indexOf(eddeptno)!=0) 
	       mCustno = eddeptno+tCustno;
	    else
	       mCustno = tCustno;
	    else mCustno = tCustno;
	    String[] custnoArgs = {mCustno};
		ContentValues value = new ContentValues();
		value.put("TR", mKind);
		value.put("CUSTNO", mCustno);
		value.put("CUSTNAME", DBCloud.chkStrB(edCustname.getText().toString().trim()));
		value.put("MOBIL", DBCloud.chkStrB(edmobil.getText().toString()));
		value.put("EMAIL", DBCloud.chkStrB(edemail.getText().toString()));
		value.put("MSN", DBCloud.chkStrB(edmsn.getText().toString()));
		value.put("GPSLO", edlo.getText().toString().trim()); 
		value.put("GPSLA", edla.getText().toString().trim());
		value.put("DISCOUNT", eddiscount.getText().toString().trim());
		value.put("ADDRESS", DBCloud.chkStrB(edadd.getText().toString()));
		value.put("PS", DBCloud.chkStrB(edps.getText().toString()));
		// The bank and country columns are read from the parallel arrays and lists at the current
		// spinner positions.
		value.put("BANKNAME", mAccount[mySpinnerBank.getSelectedItemPosition()]);
		value.put("BANKNO", mAccountid[mySpinnerBank.getSelectedItemPosition()]);
		value.put("COUNTRY", mCountryIdList.get(mySpinnerCountry.getSelectedItemPosition()));
		value.put("TRADETYPE", mySpinnerTrade.getSelectedItemPosition()+"");
		// STATE is always written as "1", whatever value was loaded.
		value.put("STATE", "1");   
         edpic=DBCloud.chkStrB(edpic);
         // An empty path, or one naming a file that does not exist, falls back to a fixed file
         // under zenlelio/para. A blank form's .png path from ini() therefore falls back unless a
         // photo replaced edpic.
         File file = new File(edpic);
		if (!file.exists()||edpic.length()<=0) {
			edpic = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/04.jpg";
		}
		value.put("PIC", edpic);
		value.put("CREATEDATE", DateUtil.getCurrentDate());
		value.put("CREATETIME", DateUtil.getSystemTime().substring(2, 14));
		value.put("BIRTHDAY",DBCloud.chkStrB(edbirthday.getText().toString()));
        // DEPTNO is eddeptno only when mKind is "30"; otherwise it is DEPT ini slot 6.
        if (mKind.equalsIgnoreCase("30"))
	    value.put("DEPTNO", eddeptno);
	    else 
	    value.put("DEPTNO", Utilis.getIni(this, "SYS", "DEPT", 6));
        value.put("EMPID", DBCloud.chkStrB(edempid));
        value.put("C1", edc1);
        value.put("C2", edc2);
        value.put("C3", edc3);
        value.put("M1", edm1);
        value.put("M2", edm2);
        value.put("M3", edm3);
        value.put("S1", eds1);
        value.put("S2", eds2);
        value.put("S3", eds3);

	    // The edit path matches on CUSTNO alone, so every qcust row with that key is updated.
	    if (mMode == 2){ 
		   SQLiteDatabase db = Utilis.getDB(this);
		   db.update("qcust", value, "CUSTNO=?", custnoArgs);
		   modify = 1;
		   exit = 1;
		   db.close();
		   DBCloud.aa1_aa0_qcust(this);
	    } 
	    else {
	       // In add mode an empty key is refused with a toast suggesting the birthday as a key.
	       // The duplicate check looks for CUSTNO in every TR, not just this kind.
	       if (mCustno.length()!=0) {
	       SQLiteDatabase db = Utilis.getDB(this);
	       StringBuffer buf = new StringBuffer();
	       buf.append("select CUSTNO from qcust");
	       buf.append(" where CUSTNO=?");
           Cursor cs = db.rawQuery(buf.toString(), custnoArgs);
		   if (cs.getCount()<=0) {
		   long result = db.insert("qcust", null, value);
		   // For nKind 20, a second row is inserted with TR "30", CUSTNO "Z" plus the key and
		   // DEPTNO set to the key. For example, key "B01" adds row "ZB01" with DEPTNO "B01".
		   if (nKind==20) {
              value.remove("TR");
           	  value.put("TR", "30");
           	  value.remove("CUSTNO");
           	  value.put("CUSTNO", "Z"+mCustno);
           	  value.remove("DEPTNO");
           	  value.put("DEPTNO", mCustno);
           	  result = db.insert("qcust", null, value);
		   }
  		   Toast.makeText(this, "編號:" + mCustno+"已成功存入會員檔!!", Toast.LENGTH_LONG).show();
  		   modify = 1; 
  		   exit = 1;
  		   DBCloud.aa1_aa0_qcust(this);
  		   }
		   else {
		    // On a duplicate key, exit stays 0 so the form remains open for a new key.
		    Toast.makeText(this, "編號不可重複,請新輸入", Toast.LENGTH_LONG).show();
		    edCustno.setBackgroundResource(R.drawable.milk);
		    exit = 0;
		   }
      	   cs.close();
      	   db.close();
	       }
	       else {
            Toast.makeText(this, "編號不可留白,建議可以輸入會員的生日!", Toast.LENGTH_LONG).show();
		    exit = 0;   
	       }
	    }
	}
	
	/**
	 * Maps EXIF orientation to degrees for 90, 180 and 270. Any other value, including NORMAL,
	 * returns nPicDegree.
	 */
	private static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		}else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return nPicDegree;
	}
	 
	/**
	 * Creates the photo folder and an empty "cu" plus time ".jpg" file. Its Uri is passed as
	 * EXTRA_OUTPUT so the camera writes there. edpic already points to the file when the result
	 * arrives. Launch failures are ignored.
	 */
	private void eventImgCapture() {
	    Toast.makeText(QCust.this, "相機請使用直拍", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File folder = new File(filepath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		edpicPrev = edpic;
		edpic = filepath + File.separator + "cu" + DateUtil.getSystemTime() + ".jpg";
		File file = new File(edpic);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
			}
		} 
		mImageCaptureUri = Uri.fromFile(file);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTOHRAPH);
		} catch (ActivityNotFoundException ex) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * Opens a chooser for any image. The result arrives under PHOTOZOOM, and onActivityResult
	 * copies the image to a new file in filepath.
	 */
	private void eventImgFile() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), PHOTOZOOM);	
	}
	
	/**
	 * Resets the form for a new entry. edpic gets a fresh .png path that does not exist yet, so
	 * without a photo savedata() stores the default picture.
	 */
	private void ini() {
		edpic = filepath + File.separator + "cu" + DateUtil.getSystemTime() + ".png";
		edCustno.setText("");
		edCustname.setText("");
		eddiscount.setText("100");
	    edmobil.setText("");
		edlo.setText("0.0");
	    edemail.setText("");
	    edla.setText("0.0");
	    edmsn.setText("");
	    edadd.setText("");
	    edps.setText("");
	    edbirthday.setText("");
	    edcreatedate = DateUtil.getCurrentDate();
        edcreatetime = DateUtil.getSystemTime().substring(2, 14);
        mCustno = "";
        tCustno = "";
        ((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_1);
	}
	
	@Override
		protected void onResume() {
			super.onResume();
		}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Choice 0 returns RESULT_OK with the key rebuilt by the department-prefix rule, even if
	 * nothing was saved. qcust_modify tells the caller whether a write happened. Choice 1 just
	 * closes the dialog.
	 */
	private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
		
			case 0:
				exit = 1;
				Intent intentS = new Intent();
				tCustno = DBCloud.chkStrB(edCustno.getText().toString().trim());
				if ((nKind==30)&&(bPart==1)&&((aPart==1)||((aPart==0)&&!(Utilis.getIni(QCust.this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno)))))
			    if (tCustno.indexOf(eddeptno)!=0) 
			       mCustno = eddeptno+tCustno;
			    else
			       mCustno = tCustno;
				else mCustno = tCustno;
				intentS.putExtra("qcust_key", mCustno);
				intentS.putExtra("qcust_modify", modify);
				setResult(RESULT_OK, intentS);
				finish();
				break;
			case 1:
				exit = 0;
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Turns a content Uri into a file path through the MediaStore DATA column. It returns null for
	 * a null Uri, or the Uri's own path when the query gives no cursor.
	 */
	public String getPath(Uri uri) {
		if (uri==null) {
			return null;
		} 
	    String[] projection = { MediaStore.Images.Media.DATA }; 
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if (cursor!=null) {
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    }  
		return uri.getPath();  
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to the current edpic path. A missing target
	 * folder only prints a stack trace.
	 */
	private void makePic(Bitmap bitmap) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(edpic);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The recognised text is appended to edadd when it has focus, otherwise to edps. Existing
		// text is kept in front.
		if ((requestCode == VOICE_RECOGNITION_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
			String strRet = "";
			if (edadd.isFocused()) 
			strRet = edadd.getText().toString();
		    else strRet = edps.getText().toString();
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			for (int i=0;i<results.size();i++)
			strRet+=results.get(i);
			if (strRet.length()>0) {
				if (edadd.isFocused()) 
				edadd.setText(strRet);
			    else edps.setText(strRet);
			}
			return;
		} 
	
		// Camera result. The photo is read back from mImageCaptureUri, not from the returned
		// intent, limited to 210 by 280, and rotated by its EXIF orientation.
		if ((requestCode == PHOTOHRAPH))
		{
			if (resultCode != RESULT_OK) {
				new File(edpic).delete();
				edpic = edpicPrev;
				return;
			}
			if (data!=null) {
			try {
				Bundle extras = data.getExtras();	 
				if (extras!=null) {
					Bitmap bitmap = null;
					String OutPhotoURI = mImageCaptureUri.getPath();
					bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 210, 280);
					if (bitmap!=null) {
					    Matrix matrix = new Matrix();
					    ExifInterface exif = new ExifInterface(OutPhotoURI);
					    exif = new ExifInterface(OutPhotoURI);
					    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
					    rotationInDegrees = exifToDegrees(rotation);
					    matrix.preRotate(rotationInDegrees);
					    // Takes at most a 210 by 280 area from the top-left corner. If this throws,
					    // the catch leaves mBitmap at its previous value.
					    Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
					    		Math.min(210, bitmap.getWidth()),Math.min(280, bitmap.getHeight()), matrix, true);
					    mBitmap=adjustedBitmap;
					}
					else mBitmap = null;   
				}
			}
			catch (Exception e) {}
			}
			else {
		    // With no result intent, the rotated bitmap is written back over the captured file.
		    // The stored PIC then matches the displayed orientation; a 90-degree turn swaps the
		    // width and height.
		    try{
		    	String OutPhotoURI = mImageCaptureUri.getPath();
			    Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI, 210, 280);
				if (bitmap!=null) {
				Matrix matrix = new Matrix();
				ExifInterface exif = new ExifInterface(OutPhotoURI);
				int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
				rotationInDegrees = exifToDegrees(rotation);
				matrix.preRotate(rotationInDegrees);
				Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
						bitmap.getWidth(),bitmap.getHeight(), matrix, true);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				FileOutputStream  fos = null;  
			    try {
				fos = new FileOutputStream(OutPhotoURI);
				} catch (FileNotFoundException e) {
				e.printStackTrace();
				}
			    try {      
				   adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				   fos.close();
					mBitmap=adjustedBitmap;
				} catch (IOException e) {
				   e.printStackTrace();
				}        
				}
		       }
		    catch (Exception e) {}
			}		
			// The preview changes only when some path above produced a non-empty bitmap.
			if (mBitmap!=null&&mBitmap.getHeight()>0)
				mImage.setImageBitmap(mBitmap);
		}
	
		// a cancelled picker returns no data
		if (requestCode == PHOTOZOOM && data != null) {
			// Every pick gets a new "cu" plus time ".jpg" path, and the chosen image is copied
			// there. PIC never points at the picker's source.
			edpic = filepath + File.separator + "cu" + DateUtil.getSystemTime() + ".jpg";
			new File(filepath).mkdirs();
			mBitmap = null;
			Uri selectedImageUri = data.getData();
			Bitmap bitmap = null;
			Toast.makeText(QCust.this, "成功"+Build.VERSION.SDK_INT, Toast.LENGTH_SHORT).show();	
		    // Below API 19 the picked Uri is resolved to a file path. The image is scaled, rotated
		    // by its own EXIF orientation, cut to 210 by 280 and written to edpic.
		    if (Build.VERSION.SDK_INT < 19) {
		    String OutPhotoURI = getPath(selectedImageUri);
		    mBitmap = Utilis.getScaleBitmap(OutPhotoURI, 210, 280);
		    try { 
				ExifInterface exif = new ExifInterface(OutPhotoURI);
				int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
				rotationInDegrees = exifToDegrees(rotation);
				Matrix matrix = new Matrix();
				matrix.preRotate(rotationInDegrees);
				bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);
				FileOutputStream  fos = null;  
				try {
					fos = new FileOutputStream(edpic);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					mBitmap=bitmap;
				} catch (FileNotFoundException e) {
				e.printStackTrace();
				} 
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		    }
		    else {
		    try
		    {
                // From API 19 on, the image is decoded at full size through the content resolver
                // and written to edpic. It is then read back scaled, and its orientation is taken
                // from that copy rather than from the source Uri. Finally the 210 by 280 rotated
                // result overwrites edpic.
                ParcelFileDescriptor parcelFileDescriptor = 
                   getContentResolver().openFileDescriptor(selectedImageUri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();            
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                FileOutputStream  fos = null;  
                try {
					fos = new FileOutputStream(edpic);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
                try {      
				   bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				   fos.close();
				   mBitmap=Utilis.getScaleBitmap(edpic, 210, 280);
			    try { 
					ExifInterface exif = new ExifInterface(edpic);
					int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
					rotationInDegrees = exifToDegrees(rotation);
					Matrix matrix = new Matrix();
					matrix.preRotate(rotationInDegrees);
					bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);
					try {
					fos = new FileOutputStream(edpic);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					mBitmap=bitmap;
					} catch (FileNotFoundException e) {
					e.printStackTrace();
					} 
					} catch (IOException e) {
					e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}            
		     }
		     catch (FileNotFoundException e) {
			   e.printStackTrace();
		     } catch (IOException e) {
			   e.printStackTrace();
		     }
		     } 
		     if (mBitmap!=null&&mBitmap.getHeight()>0)
			 mImage.setImageBitmap(mBitmap);
		}    
	}
}
