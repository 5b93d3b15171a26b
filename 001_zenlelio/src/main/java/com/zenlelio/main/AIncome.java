/*
 * Runs the screen that records an item's incoming quantities per color and size and sends its
 * label jobs. The user picks a size list, then colors from qc_color, then fills a grid whose cells
 * live in mCountCell under keys row*100+column: row 0 holds the headers, and columns 0 and 1 hold
 * the color number and name. Keypad input collects in mBuf, and handleCount, onSetAll and the
 * Enter key write it into cells, while the unit button rescales cells between 件 and 段. saveData
 * flattens the grid into comma lists, updates qdetail and qitems, and returns the lists as the
 * activity result. Item modes 3 to 5 turn the grid into label text with makeBarcode and send it
 * over a socket with outBarcode.
 */
package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.SizeAdapter;
import com.zenlelio.adapter.TableAdapter;
import com.zenlelio.format.DefaultData;
import com.zenlelio.format.IReqCallback;
import com.zenlelio.format.ItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.MakeTransDetail;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * [類名稱:AIncome]<br>
 * [功能:新增入貨單內容系統]<br>
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class AIncome extends Activity {

	// Screen phase now shown (Size, Color or Count). changeMode acts only when asked for a
	// different value, and Save and the Size and Color buttons branch on it.
	private int mMode = IncomeMode.Size;
	// Table area whose background gets the item picture. It is visible only in Count mode.
	private LinearLayout  lTableView = null;
	private LinearLayout mLayoutColor = null;
	private LinearLayout mLayoutCount = null;
	private LinearLayout mLayoutSize = null;
	
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
	// Base folder on external storage. onCreate falls back to para/img_additem.png under it when
	// the item has no stored picture.
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenleLio";
	
	private DefaultData mDefaultData = null;
	// Discount presets split on !&!. onCreate reads entries 0 to 8 as the labels of the nine
	// discount buttons, so the setting must hold at least nine entries.
	private final String[] DISC = Utilis.getIni(this, "QRP", "5X2QR", 9).split("!&!");
	// Only entry 1 is read. When it is 1 and the screen opens in NORMAL view mode, mSplitColorNo
	// is set to 00, which ColorAdapter then matches against color numbers.
	private final String backup[] = Utilis.getIni(this, "SYS", "BACKOUT", 9).split("!&!");
	// Entry 8 equal to 1 makes saveData start MakeTransDetail after a successful qdetail update.
	private String DSend[] = Utilis.getIni(this, "SYS", "DEPT_SEND", 9).split("!&!");
	
	/** 此區塊為計數區域動態產生 */
	private LinearLayout mLayoutRoot = null;
	
	/** 選擇色號時，顯示可用尺寸使用 */
	private ListView mSizeList = null;
	
	/** 用來顯示色號與可用數量 */
	private ColorAdapter mColorAdapter = null;
	
	/** 用來顯示可用尺寸 */
	private SizeAdapter mSizeAdapter = null;
	
	/** 尺寸 */
	private String mSize = null;
	
	/** 選擇模式 */
	private int mChoiceMode = ChoiceMode.NORMAL;
	
	/** 計數模式 */
	private int mCountMode = CountMode.PLUS;
	
	/** 預計上下加減的數量 */
	private int mAddValue = 0;
	
	/** 直立時高度 */
	int tableHeight=80;
	/** 直立時顯示筆數 */
	int tabless=8;
	
	/**點選計算機的按鍵時，將之盛裝*/
	String aInput="";
	
	/** 計數輸入 */
	private EditText mInput = null;
	// Discount and unit price fields. They receive the keypad buffer when tapped, and saveData
	// parses their text back into the result intent.
	private TextView mDiscount = null, mUnitprice = null;
	private Button BD1, BD2, BD3, BD4, BD5, BD6, BD7, BD8, BD9;
	// Keypad buffer of at most five characters. processNumber appends to it, the sign button
	// negates it, and cleanNumber empties it; handleCount and onSetAll parse it as the value to
	// write.
	private StringBuffer mBuf = new StringBuffer();
	/** 尺寸 */
	LinkedList<String> mSizeLink = new LinkedList<String>();
	/** 顏色 */
	LinkedList<String> mColorLink = new LinkedList<String>();
	/** 計數座標存放Row */
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	/** 計數於Grid上的所在 */
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	
	/** 多選色號 */
	private HashMap<Integer, Integer> mColorCheckList = new HashMap<Integer, Integer>();
	/** 色號名稱 */
	LinkedList<String> mColorName = new LinkedList<String>();

	// qdetail row key from the mid extra. saveData updates the row with this MID, and makeBarcode
	// reads it in mode 0.
	private int mMID = 0;
	
	// Overwritten from the mkind extra in onCreate. The values 10, 20 and 21 hide price controls
	// when PSWD is nonzero, and 10 is required for the long-press reload.
	private String mKind = "30";
	private String mBatch = null;
	// From the cong extra. When nonzero, onCreate fills the discount and price fields and wires
	// their buttons; otherwise they get no click handlers.
	private int mCong = 1;
	// Selects what the four left buttons do. Up to 2 they navigate and save counts. In 3 and 4
	// they send label jobs read from qdetail or from qitems and then close. In 5 they send label
	// jobs and stay open, and Save returns the grid without writing the database.
	private int mItemMode = 0;
	/** 條碼一條幾個單位 */
	private int nbar = 0;
	/** 一組幾件 */
	private int nUnit = 1;
	// 1 while grid cells show 段 (pieces divided by nUnit), 0 while they show 件. saveData
	// multiplies values back by nUnit when it is 1.
	private int isUnit = 0;
	
	// Barcode settings split on !&!. Entries 1 and 2 give the default host and port for
	// outBarcode, and entry 7 gives the units per barcode copied into nbar.
	private final String[] barStr = Utilis.getIni(this, "SYS", "BAR_IP", 9).split("!&!");

	/** 季節類別 */
	private static final String[] season = new String[]{"春夏", "春夏", "秋", "秋冬", "四季"};
	
	/** 單價與折扣權限 */
	int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
	
	// Reloaded by saveData after a successful update. It supplies the cloud upload intent and the
	// qitems sync.
	private ItemData mItemData = null;

	// Lists passed in as extras: sizes are joined by ',', color numbers and names by '，'.
	// mCountList holds counts with rows split by '，' and cells by ','. saveData and makeBarcode
	// overwrite these fields.
	private String mSplitSizes, mSplitColorNo, mSplitColor, mCountList;
	
	/*折扣*/
	private double dDiscount = 0, dUnitprice = 0;
	
	// Selected color numbers, with their names in the next list. Both stay the same length, and
	// index i is grid row i+1. RadioCheck, DIRECT startup and the long-press reload append to
	// them.
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	
	/** 是否是快速新增或手輸模式 */
	private int mViewMode = ViewMode.NORMAL;
	
	/** 螢幕高度 */
	int Wheight;
	
	/** 螢幕寬度 */
	int Wwidth;
	
	/**尺寸物件*/
	class SizeData
	{
		/** ID */
		int id;
		
		/** 尺寸名稱 */
		String strSize;
	}
	
	/**色號物件*/
	public class ColorData
	{
		/** ID */
		int id;
		
		/** 色號顏色 */
		int color;
		
		/** 色號名稱  */
		String name;
		
		/** 編號 */
		String number;
	}
	
	class IncomeData
	{
		int nColor = 0;
		String strColor = null;
		ArrayList<Integer> countlist= new ArrayList<Integer>();
	}
	
	/** 
	 * [功能: 入貨單內容系統初始化]<br>
     * 
     * @param savedInstanceState - Bundle 資訊<br>
     */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.income_layout);
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;
		
		// Rows are one eighteenth of the screen height, and tabless is how many columns share the
		// width. 720 px gives 720/100+2 = 9; 1080 px gives 1080/140+1 = 8. Cells are later
		// Wwidth/tabless-8 wide, which is 127 px in the second case.
		tableHeight = Wheight/18;   
		if(Wwidth<=800){
			tabless = (Wwidth/100+2);
		}else{
			tabless = (Wwidth/140+1);
		}
			
		// Intent extras describe the item. mBatch is its goods number and is later used as the
		// GOODSNO key for qdetail and qitems.
		mMID = getIntent().getIntExtra("mid", 0);
		mBatch = getIntent().getStringExtra("batch");
		mItemMode = getIntent().getIntExtra("item_mode", 0);
		mCong = getIntent().getIntExtra("cong", 1);
		nUnit = getIntent().getIntExtra("unit", 1);
		// A unit of 1 or less is normalised to 1 and the grid starts in 件. A larger unit starts in
		// 段 and labels the button with the unit, e.g. 6段.
		if(nUnit<=1){
			nUnit = 1;
			isUnit = 0;
		}else{
			isUnit = 1;
		}
		if(isUnit==0){
			((Button)findViewById(R.id.btn_unit)).setText("件");	
		}else{
			((Button)findViewById(R.id.btn_unit)).setText(nUnit + "段");	
		}
		// These strings are later split or compared without null checks, so the caller is expected
		// to send size, colorno, color and mkind. countlist may be absent.
		mSplitSizes = getIntent().getStringExtra("size");
		mSplitColorNo =getIntent().getStringExtra("colorno");
		mSplitColor = getIntent().getStringExtra("color");
		mCountList = getIntent().getStringExtra("countlist");
		mKind = getIntent().getStringExtra("mkind");
		dUnitprice = getIntent().getDoubleExtra("unitprice", 0);
		dDiscount =getIntent().getDoubleExtra("discount",0);
		String btns = null;
		// nbar is the number of units one printed barcode covers. A value of 0 is raised to 1;
		// makeBarcode rounds copy counts up by it.
		nbar = Utilis.toInt(barStr[7]);
		if(nbar==0)nbar=1;
		// Label modes relabel the left buttons as tag and barcode actions and load qc_default,
		// which getmCode needs for its four cut-out segments. Mode 5 keeps Save as a save button.
		if(mItemMode==5){
			((Button)findViewById(R.id.btn_size)).setText("吊牌1");	
		    ((Button)findViewById(R.id.btn_color)).setText("吊牌2");	
		    ((Button)findViewById(R.id.btn_count)).setText("條碼3");	
			getDefaultData();
		}else if(mItemMode==3 || mItemMode==4){
			((Button)findViewById(R.id.btn_size)).setText("吊牌1");	
		    ((Button)findViewById(R.id.btn_color)).setText("吊牌2");	
		    ((Button)findViewById(R.id.btn_count)).setText("條碼3");
		    ((Button)findViewById(R.id.btn_save)).setText("條碼4");
			getDefaultData();
		}
		// ColorAdapter loads qc_color in its constructor, so the adapter must exist before the
		// preselection loop below reads it.
		GridView grid = (GridView) findViewById(R.id.gridview);
		mColorAdapter = new ColorAdapter(this);
		grid.setAdapter( mColorAdapter );
		// DIRECT view mode starts when any size, color or count data came in: a color list other
		// than YN, a size list other than F, or a count list other than 0. The given sizes and
		// colors are then taken as already chosen, and the grid opens at once.
		if(!mSplitColorNo.equalsIgnoreCase("YN") || !mSplitSizes.equalsIgnoreCase("F") || (mCountList != null && !mCountList.equalsIgnoreCase("0"))){
			mViewMode = ViewMode.DIRECT;
			mSize = mSplitSizes;
			String[] numbers = mSplitColorNo.split("，");
			String[] names = mSplitColor.split("，");
			for(int i=0; i<numbers.length; i++){
				mArrayColorNumber.add(numbers[i]);
				mArrayColorName.add(names[i]);
				boolean suss = false;
				for(int j=0; j<mColorAdapter.getCount(); j++){
					if(mColorAdapter.getColorNumber(j).equalsIgnoreCase(numbers[i])){
						mColorCheckList.put(j, 1);
						suss = true;
					}
				}
				// Every adapter position whose number equals this color is marked checked. If none
				// matches, position i is marked instead, which still leaves an entry in
				// mColorCheckList for the Count button's check.
				if(suss==false)mColorCheckList.put(i, 1);
			}
		}else{
			// Without preset data the user picks the size and the colors by hand.
			if (backup[1].equalsIgnoreCase("1")){
				mSplitColorNo="00";
			}
			mViewMode = ViewMode.NORMAL;
		}
		
		lTableView = (LinearLayout)findViewById(R.id.tableview);
		// mMode comes from the income_mode extra, while the visible layout is still the Size one
		// set below. changeMode acts only on a mode different from mMode, so this value decides
		// which later switch takes effect.
		mMode = getIntent().getIntExtra("income_mode", IncomeMode.Size);
		// 因為起始第一次是顯示Size的新增，所以Color與Count的區域先隱藏起來
		lTableView.setVisibility(View.GONE);
		mLayoutColor = (LinearLayout)findViewById(R.id.layout_color);
		mLayoutColor.setVisibility( View.GONE );
		mLayoutSize = (LinearLayout)findViewById(R.id.layout_size);
		mLayoutSize.setVisibility( View.VISIBLE );

		/** 選擇尺寸 */
		mSizeAdapter = new SizeAdapter(this);
		mSizeList = (ListView) findViewById(R.id.list_size);
		mSizeList.setVisibility( View.VISIBLE );
		mSizeList.setAdapter( mSizeAdapter );
		// Picking a size stores the chosen entry in mSize and moves to the color step. changeMode
		// later splits mSize on commas into grid columns.
		mSizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				String size = mSizeAdapter.getSize(pos);
				TextView v = (TextView)findViewById(R.id.text_size);
				v.setText("目前選中: "+ size);
				Toast.makeText(AIncome.this, "目前選中 : " + size, Toast.LENGTH_SHORT).show();
				mSize = size;
				changeMode(IncomeMode.Color);
			}
		});
		
		mLayoutCount = (LinearLayout)findViewById(R.id.layout_count);
		// One eight-character limit is shared by the count input, the discount field and the unit
		// price field.
		InputFilter[] FilterArray=new InputFilter[1];
		/*設定EditText的可輸入字元長度*/
		FilterArray[0]=new InputFilter.LengthFilter(8);
		/** 輸入量 */
		mInput = (EditText)findViewById(R.id.text_print);
		/** 折扣 */
		mDiscount = (TextView)findViewById(R.id.text_discount);
		/** 單價 */
		mUnitprice = (TextView)findViewById(R.id.text_price);
		BD1 = (Button)findViewById(R.id.btn_disc1);
        BD1.setText( DISC[0] );
        BD2 = (Button)findViewById(R.id.btn_disc2);
        BD2.setText( DISC[1] );
        BD3 = (Button)findViewById(R.id.btn_disc3);
        BD3.setText( DISC[2] );
        BD4 = (Button)findViewById(R.id.btn_disc4);
        BD4.setText( DISC[3] );
        BD5 = (Button)findViewById(R.id.btn_disc5);
        BD5.setText( DISC[4] );
        BD6 = (Button)findViewById(R.id.btn_disc6);
        BD6.setText( DISC[5] );
        BD7 = (Button)findViewById(R.id.btn_disc7);
        BD7.setText( DISC[6] );
        BD8 = (Button)findViewById(R.id.btn_disc8);
        BD8.setText( DISC[7] );
        BD9 = (Button)findViewById(R.id.btn_disc9);
        BD9.setText( DISC[8] );
		mInput.setFilters(FilterArray);
		mInput.addTextChangedListener(watcherCount);
		mDiscount.setFilters(FilterArray);
		mUnitprice.setFilters(FilterArray);
		// Nonzero PSWD with kind 10, 20 or 21 hides the discount and price controls. They stay in
		// the layout as INVISIBLE, and saveData still reads their text.
		if(PSWD!=0 && (mKind.equalsIgnoreCase("10") || mKind.equalsIgnoreCase("20") || mKind.equalsIgnoreCase("21"))){
			mDiscount.setVisibility(View.INVISIBLE);
			mUnitprice.setVisibility(View.INVISIBLE);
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
		
		// The qdetail picture with the highest MID for this goods number becomes the table
		// background. An empty or null path falls back to the default image, and a path whose file
		// is missing leaves the background unchanged.
		SQLiteDatabase db = Utilis.getDB(this);
		String mPics = "";
		String SQLask="";
		Cursor cs = null;
		SQLask="select PIC from qdetail where GOODSNO=? order by MID desc limit 1";
		cs = db.rawQuery(SQLask, new String[]{String.valueOf(mBatch)});
		if(cs.getCount()>0){
			cs.moveToFirst();
			mPics = cs.getString(cs.getColumnIndex("PIC"));
		}
		db.close();
		cs.close();
		if(mPics==null || mPics.length()<=0){
		 	mPics = filepath + "/para/img_additem.png";
		}
		File	localFile = new File(mPics);
		if(localFile.exists())
        {            
			BitmapDrawable d = new BitmapDrawable(mPics);
			((LinearLayout)findViewById(R.id.tableview)).setBackgroundDrawable(d);
        } 
		mBuf.append("");
		mInput.setText("");
		// With mCong 0 the price field, the discount field and the preset buttons get no click
		// handlers, and the two fields keep the text the layout gives them.
		if(mCong!=0){
			mDiscount.setText(String.valueOf(dDiscount));
			mUnitprice.setText(String.valueOf(dUnitprice));
			mDiscount.setOnClickListener(new MainClick());
			mUnitprice.setOnClickListener(new MainClick());
			BD1.setOnClickListener(new MainClick());
	        BD2.setOnClickListener(new MainClick());
	        BD3.setOnClickListener(new MainClick());
	        BD4.setOnClickListener(new MainClick());
	        BD5.setOnClickListener(new MainClick());
	        BD6.setOnClickListener(new MainClick());
	        BD7.setOnClickListener(new MainClick());
	        BD8.setOnClickListener(new MainClick());
	        BD9.setOnClickListener(new MainClick());
		}
		/** 加入尺寸 */
		((Button)findViewById(R.id.btn_size)).setOnClickListener(new MainClick());
		
		/** 加入色號 */
		((Button)findViewById(R.id.btn_color)).setOnClickListener(new MainClick());
		
		/** 下一步 */
		((Button)findViewById(R.id.btn_count)).setOnClickListener(new MainClick());
		
		/** 儲存(四)*/
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
		
		/** 離開 */
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		
		/** 件段調整 */
		((Button)findViewById(R.id.btn_unit)).setOnClickListener(new MainClick());

		/** 0 */
		((Button)findViewById(R.id.btn_number_0)).setOnClickListener(processListener);
		/** 1 */
		((Button)findViewById(R.id.btn_number_1)).setOnClickListener(processListener);
		/** 2 */
		((Button)findViewById(R.id.btn_number_2)).setOnClickListener(processListener);
		/** 3 */
		((Button)findViewById(R.id.btn_number_3)).setOnClickListener(processListener);
		/** 4 */
		((Button)findViewById(R.id.btn_number_4)).setOnClickListener(processListener);
		/** 5 */
		((Button)findViewById(R.id.btn_number_5)).setOnClickListener(processListener);
		/** 6 */
		((Button)findViewById(R.id.btn_number_6)).setOnClickListener(processListener);
		/** 7 */
		((Button)findViewById(R.id.btn_number_7)).setOnClickListener(processListener);
		/** 8 */
		((Button)findViewById(R.id.btn_number_8)).setOnClickListener(processListener);
		/** 9 */
		((Button)findViewById(R.id.btn_number_9)).setOnClickListener(processListener);
		/** 正負切換 */
		((Button)findViewById(R.id.btn_opreate_plus)).setOnClickListener(processListener);
		/** 選格子 */
		((Button)findViewById(R.id.btn_choice_cell)).setOnClickListener(processListener);
		/** 選排 */
		((Button)findViewById(R.id.btn_choice_row)).setOnClickListener(processListener);
		/** 選擇全部 */
		((Button)findViewById(R.id.btn_choice_all)).setOnClickListener(processListener);
		((Button)findViewById(R.id.btn_choice_single)).setOnClickListener(processListener);
		/** 清除 */
		((Button)findViewById(R.id.btn_clean_number)).setOnClickListener(processListener);
		/** 儲存(2) */
		((Button)findViewById(R.id.btn_save_item)).setOnClickListener(processListener);
	
		((Button)findViewById(R.id.btn_opreate_plus)).setOnLongClickListener(new MainLongClick());
		
		// In DIRECT mode the grid is built immediately from the extras.
		if(mViewMode==ViewMode.DIRECT){
			changeMode(IncomeMode.Count);
		}
		
		// Enter on a non-empty input writes its number into every size cell of every color row,
		// clears the buffer and moves focus to Save. Q closes the screen. Other keys fall through
		// to the EditText.
		mInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_ENTER)&&(mInput.getText().toString().length()>0)) {
						aInput=mInput.getText().toString();
						for(int nRow = 1; nRow < mCountRow.size(); nRow++){
							int nCellKey = mCountRow.get(nRow);
							for(int i = 2; i < mSizeLink.size(); i++){
								int value = Utilis.toInt(aInput);
								mCountCell.remove(Integer.valueOf(nCellKey+i));
								mCountCell.put(nCellKey+i, String.valueOf(value));
								TextView view = (TextView)mLayoutRoot.findViewById(nCellKey+i);
								view.setText(value+"");
							}
						}
						cleanNumber();
						((Button)findViewById(R.id.btn_save)).requestFocus();
						return true;
					}else if (keyCode == KeyEvent.KEYCODE_Q) {
						finish();
					}
				}
				return false;
			}
		});

		((Button)findViewById(R.id.btn_choice_cell)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Focusing the cell-mode button hands focus back to the count input, so the Enter
				// and Q handling above keeps receiving keys.
				if(hasFocus){
					mInput.requestFocus();
				}
			}
		});
		mInput.requestFocus();

	}
	
	// Long-pressing the sign button reloads stored totals from qitems when the kind is 10, a goods
	// number is set and the item mode is 2. It then rebuilds the grid views.
	class MainLongClick implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v) 
		{
			int id = v.getId();
			Utilis.runVibrate(AIncome.this);
			switch(id)
			{
				case R.id.btn_opreate_plus:
					if(mKind.equalsIgnoreCase("10") && mBatch.length()>0 && mItemMode==2){
						SQLiteDatabase db = Utilis.getDB(AIncome.this);
						// Totals are grouped per color number, UNIT1 and size. Columns 0 to 5 are
						// COLOR, UNIT1, SIZE, SUM1, SUM3 and SUM4.
						String SQLask = "select COLOR, UNIT1, SIZE, sum(UNIT10) as SUM1, sum(UNIT30) as SUM3, sum(UNIT40) as SUM4 from qitems where GOODSNO=? group by COLOR, UNIT1, SIZE";
						Cursor cs = db.rawQuery(SQLask, new String[]{mBatch});
						if(cs.getCount()>0){
							// cleanNumber empties mBuf first. onSetAll then writes the parsed
							// empty buffer into every size cell, and stored totals overwrite the
							// cells that have a nonzero net.
							cleanNumber();
							onSetAll();
							cs.moveToFirst();
							for(int xx=0; xx<cs.getCount(); xx++){
								int colchk = -1;
								int sizchk = -1;
								// Find this color's grid row index and this size's column; -1
								// means the color or size is not yet in the grid.
								for(int y=0; y<mArrayColorNumber.size(); y++){
									if (mArrayColorNumber.get(y).equalsIgnoreCase(cs.getString(0))){
										colchk = y;
										break;
									}
								}
								for(int z= 2; z<mSizeLink.size(); z++){
									if (mSizeLink.get(z).equalsIgnoreCase(cs.getString(2))){
										sizchk = z;
										break;
									}
								}
								// An unknown color becomes a new last row. It gets key
								// (index+1)*100, its number and name in columns 0 and 1, and zeros
								// in the size columns. UNIT1 serves as the color name.
								if(colchk<0){
									mArrayColorNumber.add(cs.getString(0));
									mArrayColorName.add(cs.getString(1));
									colchk = mArrayColorNumber.size()-1;
									mCountRow.put(colchk+1, (colchk+1)*100);
									mCountCell.put((colchk+1)*100 + 0, cs.getString(0));
									mCountCell.put((colchk+1)*100 + 1, cs.getString(1));
									for (int k = 2; k <= mSizeLink.size()+1; k++) {
										mCountCell.put((colchk+1)*100 + k, "0");
									}
								}
								// An unknown size becomes a new last column. Its label goes into
								// header cell key sizchk, and every existing color row gets a 0
								// there, so all rows keep the same width.
								if(sizchk<0){
									mSizeLink.add(cs.getString(2));
									sizchk = mSizeLink.size()-1;
									mCountCell.put(sizchk, cs.getString(2));
									for(int y=0; y< mArrayColorNumber.size(); y++){
										mCountCell.put((y+1)*100 + sizchk, "0");
									}
								}
								// Net quantity per color and size is SUM1 minus SUM3 minus SUM4. A
								// nonzero result is stored negated.
								if((cs.getInt(3)-cs.getInt(4)-cs.getInt(5))!=0)mCountCell.put((colchk+1)*100 + sizchk, String.valueOf(cs.getInt(4)+cs.getInt(5)-cs.getInt(3)));
								cs.moveToNext();
							}
						}
						db.close();
						cs.close();
					}
					// The rows are redrawn from mCountCell. Every row uses the first row's cell
					// sizes, since all rows have the same column count.
					if (mLayoutRoot != null)
					{
						mLayoutRoot.removeAllViews();
					}

					ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
					for(int i = 0; i <= mArrayColorNumber.size(); i++){
						TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
						for(int k = 0; k < titles.length; k++){
							titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight, 0);
						}
						table.add(new TableAdapter.TableRow(titles));
					}
					TableAdapter.TableRow tableRow = null;
					tableRow = table.get(0); 
					for(int i = 0; i <= mArrayColorNumber.size(); i++){
						TableRowView row = new TableRowView(AIncome.this, tableRow, i);
						mLayoutRoot.addView(row);
					}
				break;
				
			}
			return false;
		}
	}
	
	private ProcessKeypadInput processListener = new ProcessKeypadInput();
	
	/**
	 * [功能: 輸入按鍵實做]<br>
	 * 
	 */
	class ProcessKeypadInput implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Every key vibrates first. Digits go through processNumber, the mode buttons
			// highlight themselves and set mChoiceMode, and the save-item key just closes the
			// screen.
			Utilis.runVibrate(AIncome.this);
			int id = v.getId();
			switch(id){
				case R.id.btn_number_0:
					processNumber("0");
					break;
				/** 1 */
				case R.id.btn_number_1:
					processNumber("1");
					break;
				/** 2 */
				case R.id.btn_number_2:
					processNumber("2");
					break;
				/** 3 */
				case R.id.btn_number_3:
					processNumber("3");
					break;
				/** 4 */
				case R.id.btn_number_4:
					processNumber("4");
					break;
				/** 5 */
				case R.id.btn_number_5:
					processNumber("5");
					break;
				/** 6 */
				case R.id.btn_number_6:
					processNumber("6");
					break;
				/** 7 */
				case R.id.btn_number_7:
					processNumber("7");
					break;
				/** 8 */
				case R.id.btn_number_8:
					processNumber("8");
					break;
				/** 9 */
				case R.id.btn_number_9:
					processNumber("9");
					break;
				case R.id.btn_opreate_plus:
					/** 確認目前計算的是否正負 */
					if ( mCountMode == CountMode.PLUS) {
						mCountMode = CountMode.NEGATIVE;
						((Button)findViewById(R.id.btn_opreate_plus)).setText("-");
						int value = Utilis.toInt(mBuf.toString());
						if (value > 0) {
							mBuf.delete(0, mBuf.length());
							mBuf.append(0 - value);
						}
						mInput.setText(mBuf.toString());
					}
					else {
						mCountMode = CountMode.PLUS;
						((Button)findViewById(R.id.btn_opreate_plus)).setText("+");
						try {
							int value = Utilis.toInt(mBuf.toString());
							if (value < 0) {
								mBuf.delete(0, mBuf.length());
								mBuf.append(0 - value);
							}
							mInput.setText(mBuf.toString());
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case R.id.btn_clean_number:
					cleanNumber();
					break;
				/** 選格子 */
				case R.id.btn_choice_cell:
					// The selection buttons act like a radio group: all four backgrounds are reset
					// before the pressed one is highlighted.
					clearAllBackground();
					((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
					mChoiceMode = ChoiceMode.CELL;
					break;
				/** 選排 */
				case R.id.btn_choice_row:
					clearAllBackground();
					((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
					mChoiceMode = ChoiceMode.ROW;
					break;
				/** 選全部 */
				case R.id.btn_choice_all:
					// Select-all applies the buffer to every size cell at once and then clears it,
					// without changing mChoiceMode.
					onSetAll();
					cleanNumber();
					break;
				case R.id.btn_choice_single:
					clearAllBackground();
					((Button)findViewById(id)).setBackgroundResource(R.drawable.keypad_count_focus);
					mChoiceMode = ChoiceMode.NORMAL;
					break;
				// Closes without calling saveData, so no result intent is set here.
				case R.id.btn_save_item:
					finish();
					break;
			}
		}
	}
	
	/**
	 * [功能: 清除按鍵背景顏色]<br>
	 * 
	 */
	private void clearAllBackground() {
		((Button)findViewById(R.id.btn_choice_all)).setBackgroundResource(R.drawable.keypad_count2);
		((Button)findViewById(R.id.btn_choice_cell)).setBackgroundResource(R.drawable.keypad_count2);
		((Button)findViewById(R.id.btn_choice_row)).setBackgroundResource(R.drawable.keypad_count2);
		((Button)findViewById(R.id.btn_choice_single)).setBackgroundResource(R.drawable.keypad_count2);
	}
	
	/**
	 * [功能: 數字的顯示]<br>
	 * 
	 * @param number數字資料<br>
	 */
	public void processNumber(String number)
	{
		// Up to five characters are kept. A leading 0 is dropped before the next digit, so 0 then
		// 7 gives 7. A leading minus is kept, so -1 then 2 gives -12.
		if ( mBuf.length() < 5 )
		{
			if ( mBuf.length() > 0 && mBuf.charAt(0) == '0' )
			{
				mBuf.delete(0, 1);
			}
			mBuf.append(number);
			mInput.setText( mBuf.toString() );
		}
		else
		{
			Toast.makeText(this, "超過顯示位數", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * [功能: 清除計數]<br>
	 * 
	 */
	public void cleanNumber()
	{
		// Empties the buffer but shows 0 in the input, so the field and mBuf differ until the next
		// digit.
		int len = mBuf.length();
		
		if ( len > 0 )
		{
			/** 刪除輸入數字 */
			mBuf.delete(0, len);
		}
		mInput.setText( "0" );
	}
	
	/** 
	 * [功能: 左列4 button事件]<br>
	 */
	class MainClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			int id = view.getId();
			Utilis.runVibrate(AIncome.this);
			switch ( id )
			{
				/** 離開 */
				case R.id.btn_exit:
					finish();
					break;
				/** 儲存*/
				case R.id.btn_save:
					// Save in modes 0 to 2 works only from the Count page. After a successful
					// save, modes 0 and 1 switch to label mode 3 in place, relabelling the buttons
					// and loading qc_default, while mode 2 closes the screen.
					if(mItemMode<=2){
						if(mMode==IncomeMode.Count){
							if(saveData())
							{
								if(mItemMode<2){
									mItemMode=3;
									((Button)findViewById(R.id.btn_size)).setText("吊牌1");	
								    ((Button)findViewById(R.id.btn_color)).setText("吊牌2");	
								    ((Button)findViewById(R.id.btn_count)).setText("條碼3");
								    ((Button)findViewById(R.id.btn_save)).setText("條碼4");
								    getDefaultData();
								}else finish();
							}
						}else{
					    	Toast.makeText(AIncome.this, "訊息提示!請於數量頁面存取資料", Toast.LENGTH_SHORT).show();
						}
					}else if(mItemMode==3){
						// Mode 3 reads the label data from qdetail by mMID, and mode 4 reads it
						// from qitems by goods number. Save sends label type 4, which outBarcode
						// routes to the DEV address.
						String sSend = makeBarcode("4",mBatch,"0");
						outBarcode(sSend,4);
				    	finish();
					}else if(mItemMode==4){
						String sSend = makeBarcode("4",mBatch,"1");
						outBarcode(sSend,4);
						finish();
					}else if(mItemMode==5){
						if(saveData())finish();
					}
					break;
				// Each preset button copies its own label into the discount field.
				case R.id.btn_disc1:
					mDiscount.setText(BD1.getText().toString());
					break;
				case R.id.btn_disc2:
					mDiscount.setText(BD2.getText().toString());
					break;
				case R.id.btn_disc3:
					mDiscount.setText(BD3.getText().toString());	
					break;
				case R.id.btn_disc4:
					mDiscount.setText(BD4.getText().toString());
					break;
				case R.id.btn_disc5:
					mDiscount.setText(BD5.getText().toString());
					break;
				case R.id.btn_disc6:
					mDiscount.setText(BD6.getText().toString());	
					break;
				case R.id.btn_disc7:
					mDiscount.setText(BD7.getText().toString());
					break;
				case R.id.btn_disc8:
					mDiscount.setText(BD8.getText().toString());
					break;
				case R.id.btn_disc9:
					mDiscount.setText(BD9.getText().toString());	
					break;	
				/** 往尺寸頁面 */
				case R.id.btn_size:
					// Leaving the Count page asks for confirmation because the grid is rebuilt
					// from scratch on the next visit. Confirming also drops DIRECT mode, so counts
					// from the extras are not reloaded.
					if(mItemMode<=2){
						if(mMode==IncomeMode.Count){
							DialogUtilis.showDialogChk(AIncome.this, "訊息提示", "警告!此資料未存取，若是離開此頁資料將會清空，請問是否離開?", new IReqCallback() {
								@Override
								public void onAction() {
									mViewMode = ViewMode.NORMAL;
									changeMode(IncomeMode.Size);
								}
							});
						}else if(mMode!=IncomeMode.Size)changeMode(IncomeMode.Size);
					}else if(mItemMode==3){
						// In label modes this button sends type 1. Modes 3 and 4 close afterwards,
						// while mode 5 stays open for further labels.
						Toast.makeText(AIncome.this, "目前選中MID : "+mMID, Toast.LENGTH_SHORT).show();
						String sSend = makeBarcode("1",mBatch,"0");
						outBarcode(sSend,1);
						finish();
					}else if(mItemMode==4){
						Toast.makeText(AIncome.this, "目前選中貨號 : "+mBatch, Toast.LENGTH_SHORT).show();
						String sSend = makeBarcode("1",mBatch,"1");
						outBarcode(sSend,1);
						finish();
					}else if(mItemMode==5){
						Toast.makeText(AIncome.this, "目前選中貨號 : "+mBatch, Toast.LENGTH_SHORT).show();
						String sSend = makeBarcode("1",mBatch,"0");
						outBarcode(sSend,1);
					}
					break;
				case R.id.btn_color:
					if(mItemMode<=2){
						if(mMode==IncomeMode.Count){
							DialogUtilis.showDialogChk(AIncome.this, "訊息提示", "警告!此資料未存取，若是離開此頁資料將會清空，請問是否離開?", new IReqCallback() {
								@Override
								public void onAction() {
									mViewMode = ViewMode.NORMAL;
									changeMode(IncomeMode.Color);
								}
							});
						}else if(mMode!=IncomeMode.Color)changeMode(IncomeMode.Color);
					}else if(mItemMode==3){
						// With sMode 0 makeBarcode does not use its search argument and reads
						// qdetail by mMID. Passing the MID here or the goods number elsewhere
						// therefore gives the same row.
						String sSend = makeBarcode("2",String.valueOf(mMID),"0");
						outBarcode(sSend,2);
						finish();
					}else if(mItemMode==4){
						String sSend = makeBarcode("2",mBatch,"1");
						outBarcode(sSend,2);
						finish();
					}else if(mItemMode==5){
						String sSend = makeBarcode("2",mBatch,"0");
						outBarcode(sSend,2);
					}
					break;
				case R.id.btn_count:
					if(mItemMode<=2){
						// Opening the count grid needs a chosen size and at least one checked
						// color.
						if(mSize != null && mSize.length() > 0){
							if ( mColorCheckList.size() <= 0 ){
								Toast.makeText(AIncome.this, "請選擇任一顏色", Toast.LENGTH_SHORT).show();
								return;
							}
							changeMode(IncomeMode.Count);
						}else{
							 Toast.makeText(AIncome.this, "請先選擇 Size", Toast.LENGTH_SHORT).show();
							 return ;
						}
					}else if(mItemMode==3){
						String sSend = makeBarcode("3",mBatch,"0");
						outBarcode(sSend,3);
						finish();
					}else if(mItemMode==4){
						String sSend = makeBarcode("3",mBatch,"1");
						outBarcode(sSend,3);
						finish();
					}else if(mItemMode==5){
						String sSend = makeBarcode("3",mBatch,"0");
						outBarcode(sSend,3);
					}
					break;
				// Tapping the discount or price field moves the typed buffer into it and clears
				// the buffer, aInput and the input, so the next digits start a new number.
				case R.id.text_discount:
					mDiscount.setText(mBuf.toString());
					mBuf.delete(0, mBuf.toString().length());
					mBuf.append("");
					aInput="";
					mInput.setText("");
					mInput.requestFocus();
					break;
				case R.id.text_price:
					mUnitprice.setText(mBuf.toString());
					mBuf.delete(0, mBuf.toString().length());
					mBuf.append("");
					aInput="";
					mInput.setText("");
					mInput.requestFocus();
					break;
				// Toggling units acts only when nUnit exceeds 1. From 段 to 件, every size cell is
				// multiplied by nUnit. From 件 to 段, all nonzero cells must first divide evenly.
				// With nUnit 6, 2 becomes 12 and back, while a single 7 blocks the switch and
				// shows a toast.
				case R.id.btn_unit:
					if(nUnit>1){
						if(isUnit==1){
							for(int nRow = 1; nRow < mCountRow.size(); nRow++){
								int nCellKey = mCountRow.get(nRow);
								for(int j= 2; j < mSizeLink.size(); j++){
									int value = Utilis.toInt(mCountCell.get(Integer.valueOf(nCellKey+j))) * nUnit;
									mCountCell.remove(Integer.valueOf(nCellKey+j));
									mCountCell.put(nCellKey+j, String.valueOf(value));
									TextView cell = (TextView)mLayoutRoot.findViewById(nCellKey+j);
									cell.setText(value + "");
								}
							}
							isUnit = 0;
							((Button)findViewById(R.id.btn_unit)).setText("件");
						}else{
							boolean err = false;
							for(int nRow = 1; nRow < mCountRow.size(); nRow++){
								int nCellKey = mCountRow.get(nRow);
								for(int j= 2; j < mSizeLink.size(); j++){
									if(Utilis.toInt(mCountCell.get(Integer.valueOf(nCellKey+j)))!=0 && Utilis.toInt(mCountCell.get(Integer.valueOf(nCellKey+j)))%nUnit!= 0){
										err = true;
										break;
									}
								}
								if(err==true)break;
							}
							if(err==false){
								for(int nRow = 1; nRow < mCountRow.size(); nRow++){
									int nCellKey = mCountRow.get(nRow);
									for(int j= 2; j < mSizeLink.size(); j++){
										if(Utilis.toInt(mCountCell.get(Integer.valueOf(nCellKey+j)))!=0){
											int value = Utilis.toInt(mCountCell.get(nCellKey+j))/nUnit;
											mCountCell.remove(Integer.valueOf(nCellKey+j));
											mCountCell.put(nCellKey+j, String.valueOf(value));
											TextView cell = (TextView)mLayoutRoot.findViewById(nCellKey+j);
											cell.setText(value+"");
										}
									}
								}
								isUnit = 1;
								((Button)findViewById(R.id.btn_unit)).setText(nUnit+"段");
							}else{
								Toast.makeText(AIncome.this, "沒有整除,(件)無法換算為(段)", Toast.LENGTH_SHORT).show();	
							}
						}
					}
					break;
			}
		}
	}
	
    // Builds one label record, in CRLF-separated lines, for each color and size cell with a
    // positive count. Each record holds a ^KF line with the label type ID, item fields, color,
    // size and quality fields, the getmCode string, an E line, and a ~P line with the copy count.
    // sMode 0 reads the item from qdetail by mMID; any other value reads qitems by search. The
    // result is empty when no row is found or no cell is positive.
    private String makeBarcode(String ID,String search,String sMode){
		String sepa = "\r\n";
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cursorAlbun = null;
		StringBuffer sPrice = new StringBuffer();
		StringBuffer bufQ = new StringBuffer();
		if(sMode.equalsIgnoreCase("0")){
			bufQ.append("select  * from qdetail");
			bufQ.append(" where MID='" + mMID + "'");
			cursorAlbun = db.rawQuery(bufQ.toString(), null);
			String Country = null;
			if(cursorAlbun!=null&&cursorAlbun.getCount()>0){
				cursorAlbun.moveToFirst();
				// COUNTRY is looked up in qc_country by _ID; without a match, the raw COUNTRY
				// value is printed.
				Cursor cs = db.rawQuery("select * from qc_country where _ID="+ cursorAlbun.getInt(cursorAlbun.getColumnIndex("COUNTRY")),null);
				if(cs.getCount()>0){
					cs.moveToFirst();
					Country = cs.getString(cs.getColumnIndex("NAME"));
				}else{
					Country = cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY"));
				}
				cs.close();
				for (int nRow = 1; nRow < mCountRow.size(); nRow++)
				{
					int nCellKey = mCountRow.get(nRow);
					// Column index i is also the key of its header cell, so mCountCell.get(i) is
					// this column's size label, while nCellKey+0 holds the row's color number.
					for(int i = 2; i < mSizeLink.size(); i++)
					{
						int value = Utilis.toInt(mCountCell.get(nCellKey+i));
	    				if (value > 0)
	    				{
	    					sPrice.append("^KF" + ID + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")))+"-");
	    					sPrice.append(mCountCell.get(nCellKey + 0) + "-");
	    					sPrice.append(mCountCell.get(i) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME"))) + sepa);
	    					// Lists with more than four entries print as first, second, a tilde
	    					// and the last: S,M,L,XL,XXL becomes S,M~XXL.
	    					String[] ColNoE = mSplitColorNo.split(",");
	    					if(ColNoE.length>4){
	    						sPrice.append(ColNoE[0]+","+ColNoE[1]+"~"+ColNoE[ColNoE.length-1] + sepa);
	    					}else{
	    						sPrice.append(mSplitColorNo + sepa);
	    					}
	    					String[] ColE = mSplitColor.split(",");
	    					if(ColE.length>4){
	    						sPrice.append(ColE[0]+","+ColE[1]+"~"+ColE[ColE.length-1] + sepa);
	    					}else{
	    						sPrice.append(mSplitColor + sepa);
	    					}
	    					String[] SizeE = mSplitSizes.split(",");
	    					if(SizeE.length>4){
	    						sPrice.append(SizeE[0]+","+SizeE[1]+"~"+SizeE[SizeE.length-1] + sepa);
	    					}else{
	    						sPrice.append(mSplitSizes + sepa);
	    					}
	    					sPrice.append(mCountCell.get(nCellKey+0) + sepa);
	    					sPrice.append(mCountCell.get(nCellKey+1) + sepa);
	    					sPrice.append(mCountCell.get(i) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5"))) + sepa);
	    					// SEASON indexes the five-entry season array, so it must lie between 0
	    					// and 4.
	    					sPrice.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))] + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT"))) + sepa);
	    					String[] Quality = new String[6];
	    					// getQuality always returns six entries, each a value or a single
	    					// space, with percent signs on entries 1, 3 and 5.
	    					Quality = getQuality(cursorAlbun.getString(cursorAlbun.getColumnIndex("QUALITY_ID")));
	    					for(int s=0; s<6; s++){
	    						sPrice.append(Quality[s] + sepa);
	    					}
	    					sPrice.append(Country + sepa);
	    					sPrice.append(getmCode(cursorAlbun,0) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("CREATEDATETIME"))) + sepa);
	    					sPrice.append("E" + sepa);
	    					// The copy count rounds up to whole barcodes: 7 units with nbar 3 give
	    					// (7+2)/3 = 3 labels.
	    					int printn = Utilis.toInt(mCountCell.get(nCellKey+i));
	    					if(nbar>1){
	    						printn = (printn+(nbar-1))/nbar;
	    					}
	    					sPrice.append("~P"+String.valueOf(printn) + sepa);
	    				}
					} 
				}
			}
		}else{
			// The qitems path takes the first row in descending CREATEDATETIME order for the goods
			// number.
			bufQ.append("select distinct * from qitems");
			bufQ.append(" where GOODSNO=?");
			bufQ.append(" order by CREATEDATETIME DESC ");
			cursorAlbun = db.rawQuery(bufQ.toString(), new String[]{String.valueOf(search)});
			if(cursorAlbun!=null&&cursorAlbun.getCount()>0){
				cursorAlbun.moveToFirst();
				for (int nRow = 1; nRow < mCountRow.size(); nRow++)
				{
					int nCellKey = mCountRow.get(nRow);
					for(int i = 2; i < mSizeLink.size(); i++)
					{
						int value = Utilis.toInt(mCountCell.get(nCellKey+i));
	    				if (value > 0)
	    				{
	    					sPrice.append("^KF" + ID + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SOURCENO"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNO")))+"-");
	    					sPrice.append(mCountCell.get(nCellKey + 0) + "-");
	    					sPrice.append(mCountCell.get(i) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("GOODSNAME"))) + sepa);
	    					// The three split fields are overwritten with this row's UNIT2, COLORS
	    					// and SIZES before they are printed.
	    					mSplitColorNo = cursorAlbun.getString(cursorAlbun.getColumnIndex("UNIT2"));
	    					mSplitColor = cursorAlbun.getString(cursorAlbun.getColumnIndex("COLORS"));
	    					mSplitSizes = cursorAlbun.getString(cursorAlbun.getColumnIndex("SIZES"));
	    					String[] ColNoE = mSplitColorNo.split("，");
	    					if(ColNoE.length>4){
	    						sPrice.append(ColNoE[0]+","+ColNoE[1]+"~"+ColNoE[ColNoE.length-1] + sepa);
	    					}else{
	    						sPrice.append(mSplitColorNo + sepa);
	    					}
	    					String[] ColE = mSplitColor.split(",");
	    					if(ColE.length>4){
	    						sPrice.append(ColE[0]+","+ColE[1]+"~"+ColE[ColE.length-1] + sepa);
	    					}else{
	    						sPrice.append(mSplitColor + sepa);
	    					}
	    					String[] SizeE = mSplitSizes.split(",");
	    					if(SizeE.length>4){
	    						sPrice.append(SizeE[0]+","+SizeE[1]+"~"+SizeE[SizeE.length-1] + sepa);
	    					}else{
	    						sPrice.append(mSplitSizes + sepa);
	    					}
	    					sPrice.append(mCountCell.get(nCellKey+0) + sepa);
	    					sPrice.append(mCountCell.get(nCellKey+1) + sepa);
	    					sPrice.append(mCountCell.get(i) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("SUPPLY"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("BATCH"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P0"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P4"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("P5"))) + sepa);
	    					sPrice.append(season[cursorAlbun.getInt(cursorAlbun.getColumnIndex("SEASON"))] + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("ORDDATE"))) + sepa);
	    					String[] Quality = new String[6];
	    					// This path always uses quality row 1. It prints ORDDATE, COUNTRY,
	    					// YEAR and FORMDATE where the qdetail path prints UNIT, the looked-up
	    					// country, UNIT2 and CREATEDATETIME.
	    					Quality = getQuality("1");
	    					for(int s=0; s<6; s++){
	    						sPrice.append(Quality[s] + sepa);
	    					}
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("COUNTRY"))) + sepa);
	    					sPrice.append(getmCode(cursorAlbun,1) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("YEAR"))) + sepa);
	    					sPrice.append(DBCloud.chkStrB(cursorAlbun.getString(cursorAlbun.getColumnIndex("FORMDATE"))) + sepa);
	    					sPrice.append("E" + sepa);
	    					int printn = Utilis.toInt(mCountCell.get(nCellKey+i));
	    					if(nbar>1){
	    						printn = (printn+(nbar-1))/nbar;
	    					}
	    					sPrice.append("~P"+String.valueOf(printn) + sepa);
	    				}
					}
				}
			}
    	}
		db.close();
		cursorAlbun.close();
		
		return sPrice.toString();
    	
    }

	// Loads the first qc_default row into mDefaultData. When the table is empty, mDefaultData
	// keeps its previous value, which is null on first use. Query errors are printed, and the
	// cursor is closed either way.
	private void getDefaultData() {
		SQLiteDatabase sdb = Utilis.getDB(this);
		if(null!=sdb){
			Cursor cursor = sdb.rawQuery("select * from qc_default", null);
			if(null!=cursor){
				try{
					if(cursor.getCount() > 0){
						cursor.moveToFirst();
						mDefaultData = new DefaultData();
						// CA1 to CD3 define four segments of the getmCode string. In each group,
						// column 1 is a 1-based field number, column 2 a 1-based start and column
						// 3 a length.
						mDefaultData.nYear = cursor.getInt(cursor.getColumnIndex("YEAR"));
						mDefaultData.employ = cursor.getString(cursor.getColumnIndex("EMPLOY"));
						mDefaultData.nBarOut = cursor.getInt(cursor.getColumnIndex("BAROUT"));
						mDefaultData.nFileOut = cursor.getInt(cursor.getColumnIndex("FILEOUT"));
						mDefaultData.nPrintOut = cursor.getInt(cursor.getColumnIndex("PRINTOUT"));
						mDefaultData.nCa1 = cursor.getInt(cursor.getColumnIndex("CA1"));
						mDefaultData.nCa2 = cursor.getInt(cursor.getColumnIndex("CA2"));
						mDefaultData.nCa3 = cursor.getInt(cursor.getColumnIndex("CA3"));
						mDefaultData.nCb1 = cursor.getInt(cursor.getColumnIndex("CB1"));
						mDefaultData.nCb2 = cursor.getInt(cursor.getColumnIndex("CB2"));
						mDefaultData.nCb3 = cursor.getInt(cursor.getColumnIndex("CB3"));
						mDefaultData.nCc1 = cursor.getInt(cursor.getColumnIndex("CC1"));
						mDefaultData.nCc2 = cursor.getInt(cursor.getColumnIndex("CC2"));
						mDefaultData.nCc3 = cursor.getInt(cursor.getColumnIndex("CC3"));
						mDefaultData.nCd1 = cursor.getInt(cursor.getColumnIndex("CD1"));
						mDefaultData.nCd2 = cursor.getInt(cursor.getColumnIndex("CD2"));
						mDefaultData.nCd3 = cursor.getInt(cursor.getColumnIndex("CD3"));
					}
				}catch(Exception sqle){
					sqle.printStackTrace();
				}finally{
					cursor.close();
				}
			}
			sdb.close();
		}
	}
    
    /**
	 * [功能: 取出條碼需要的字串-產品資料]<br>
	 * 
	 * @param cursor - Cursor 物件
	 * @param check - 日期欄位選擇 (1: FORMDATE，其他: CREATEDATETIME)
	 * @return String 產品資料<br>
	 */
	private String getmCode(Cursor cursor, int check){
		// P3 and P1 are zero-padded: 5 becomes 005, 12 becomes 012 and 123 becomes 0123, while
		// four or more digits stay unchanged.
		StringBuffer sPrice = new StringBuffer();
		String PR3 = new StringBuilder().append(cursor.getInt(cursor.getColumnIndex("P3"))).toString();
		if (PR3.length() == 3 || PR3.length() == 2) {
			PR3 = "0" + PR3;
		} else if (PR3.length() == 1) {
			PR3 = "00" + PR3;
		}
		String PR1 = new StringBuilder().append(cursor.getInt(cursor.getColumnIndex("P1"))).toString();
		if (PR1.length() == 3 || PR1.length() == 2) {
			PR1 = "0" + PR1;
		} else if (PR1.length() == 1) {
			PR1 = "00" + PR1;
		}
		
		// 日期欄位：check 為 1 時使用 FORMDATE，否則使用 CREATEDATETIME
		String dDay = "CREATEDATETIME";
		if(check==1){dDay="FORMDATE";}
		// The eight fields, numbered 1 to 8 by the segment settings, are P3, P5, P2, P0, SUPPLY,
		// the date, P4 and P1. The date keeps characters 2-3, 5-6 and from 8 on, which turns a
		// yyyy-MM-dd value into yyMMdd.
		String dPrice = PR3 + ","
			+ cursor.getString(cursor.getColumnIndex("P5")) + ","
			+ cursor.getString(cursor.getColumnIndex("P2")) + ","
			+ cursor.getString(cursor.getColumnIndex("P0")) + ","
			+ cursor.getString(cursor.getColumnIndex("SUPPLY")) + ","
			+ cursor.getString(cursor.getColumnIndex(dDay)).substring(2,4)
			+ cursor.getString(cursor.getColumnIndex(dDay)).substring(5,7)
			+ cursor.getString(cursor.getColumnIndex(dDay)).substring(8) + ","
			+ cursor.getString(cursor.getColumnIndex("P4")) + ","
			+ PR1;
	    String[] arrayW = dPrice.split(",");
        // Each segment whose field number and start are above 0 appends part of its field, in the
        // order a, b, c, d with no separator. A field shorter than start+length-1 is appended
        // whole; otherwise length characters from start are taken. Field 0123 with start 2 and
        // length 2 gives 12, while length 5 appends 0123 whole.
        if(mDefaultData.nCa1>0&&mDefaultData.nCa2>0){
       	 if(arrayW[mDefaultData.nCa1-1].length()<mDefaultData.nCa3+mDefaultData.nCa2-1){
       		sPrice.append(arrayW[mDefaultData.nCa1-1]);
       	 }else{
       		sPrice.append(arrayW[mDefaultData.nCa1-1].substring(mDefaultData.nCa2-1, mDefaultData.nCa3-1+mDefaultData.nCa2));
       	 }
        }
        if(mDefaultData.nCb1>0&&mDefaultData.nCb2>0){
       	 if(arrayW[mDefaultData.nCb1-1].length()<mDefaultData.nCb3+mDefaultData.nCb2-1){
       		sPrice.append(arrayW[mDefaultData.nCb1-1]);
       	 }else{
       		sPrice.append(arrayW[mDefaultData.nCb1-1].substring(mDefaultData.nCb2-1, mDefaultData.nCb3-1+mDefaultData.nCb2));
       	 }
        }
        if(mDefaultData.nCc1>0&&mDefaultData.nCc2>0){
       	 if(arrayW[mDefaultData.nCc1-1].length()<mDefaultData.nCc3+mDefaultData.nCc2-1){
       		sPrice.append(arrayW[mDefaultData.nCc1-1]);
       	 }else{
       		sPrice.append(arrayW[mDefaultData.nCc1-1].substring(mDefaultData.nCc2-1, mDefaultData.nCc3-1+mDefaultData.nCc2));
       	 }
        }
        if(mDefaultData.nCd1>0&&mDefaultData.nCd2>0){
       	 if(arrayW[mDefaultData.nCd1-1].length()<mDefaultData.nCd3+mDefaultData.nCd2-1){
       		sPrice.append(arrayW[mDefaultData.nCd1-1]);
       	 }else{
       		sPrice.append(arrayW[mDefaultData.nCd1-1].substring(mDefaultData.nCd2-1, mDefaultData.nCd3-1+mDefaultData.nCd2));
       	 }
        }
    	return sPrice.toString();
	}
	
	// Attached to the count input in onCreate; all three callbacks are empty.
	private TextWatcher watcherCount = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) { }
	};

	// Host and port come from BAR_IP entries 1 and 2 unless labelType is 4. Every failure ends in a
	// toast, and the socket is always closed.
	private void outBarcode(String sendText,int labelType){
		String address = barStr[1];
		int port = Utilis.toInt(barStr[2]);
		if (labelType==4){
			address = Utilis.getIni(this, "SYS", "DEV", 5);
			port = Utilis.toInt(Utilis.getIni(this, "SYS", "DEV", 6));
		}

		final String host = address;
		final int hostPort = port;
		// A one-slot array carries the worker's exception back, since the anonymous Runnable can
		// only capture effectively final locals.
		final IOException[] failed = new IOException[1];

		// 2.建立Client的Socket物件
		Socket socket = new Socket();
		try {
			// The text is sent as Big5-encoded bytes.
			byte[] data = new String(sendText.getBytes("UTF8")).getBytes("BIG5");
			// Android forbids network use on the UI thread, so the lookup, connect and write run
			// on a worker thread. The UI thread waits for it (up to 5 s for the connect and
			// another 1 s in the two pauses around the write) and then shows the toast for what
			// the worker caught.
			Thread sender = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 1.建立連線
						InetAddress serverAddr = InetAddress.getByName(host);
						// 要連結的server及埠
						SocketAddress sc_add = new InetSocketAddress(serverAddr, hostPort);
						// connect gives up after 5000 ms. A timeout is not a SocketException, so
						// it reaches the generic send-failed toast; a refused connection is one,
						// so it shows the socket toast.
						socket.connect(sc_add, 5000);

						// 3.傳送資料到Server
						DataOutputStream out = new DataOutputStream(socket.getOutputStream());
						SystemClock.sleep(500L);
						out.write(data, 0, data.length);
						SystemClock.sleep(500L);
						out.flush();
					} catch (IOException e) {
						failed[0] = e;
					}
				}
			});
			sender.start();
			sender.join();
			// Rethrowing on the UI thread lets the catch blocks below pick the toast by exception
			// type. UnknownHostException is caught before its IOException parent.
			if (failed[0] != null) throw failed[0];
			Toast.makeText(AIncome.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
		} catch (UnknownHostException e) {
			Toast.makeText(AIncome.this, "InetAddress物件建立失敗!!",Toast.LENGTH_LONG).show();
		} catch (SocketException e) {
			Toast.makeText(AIncome.this, "socket建立失敗",Toast.LENGTH_LONG).show();
		} catch (IOException | InterruptedException e) {
			Toast.makeText(AIncome.this, "傳送失敗", Toast.LENGTH_LONG).show();
		} finally {
			try {
				// Closing runs even when connect never succeeded.
				socket.close();
			} catch (IOException e) {
				Toast.makeText(AIncome.this, "socket關閉失敗", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}

	} 
	
	// Reads qc_quality row ID and copies its columns 1 to 6. Odd positions get a percent sign, so
	// cotton, 60, poly, 40 come out as cotton, 60%, poly, 40%. Null or empty columns, or a missing
	// row, leave a single space.
	private String[] getQuality(String ID){
		String quality[]={" "," "," "," "," "," "};
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = null;
		String SQLask = "";
		SQLask = "select * from qc_quality where _ID=?";
		cs = db.rawQuery(SQLask, new String[]{String.valueOf(ID)});
		if(cs.getCount()>0){
			cs.moveToFirst();
			for (int i=0; i<6; i++){
				if(cs.getString(i+1)!=null && cs.getString(i+1).length()!=0){
					if(i%2==1){
						quality[i] = cs.getString(i+1)+"%";
					}else{
						quality[i] = cs.getString(i+1);
					}
				}else quality[i] = " ";
			}
		}
		
		db.close();
		cs.close();
		return quality;
	}

      
    /**
	 * [功能: 儲存計數結果]<br>
	 * 
	 */
	public boolean saveData()
	{
		// Flattens the grid into the saved lists. tt[0] and tt[1] collect the distinct color
		// numbers and their names joined by '，', and tt[2] the distinct sizes joined by ','.
		// colsiz holds the count for grid row r at size index s; it is preset to 0 and limited to
		// 31 by 31.
		SQLiteDatabase dbC = Utilis.getDB(this);
		String[] tt={"","",""};
		String[][] colsiz = new String[31][31];
		String[] XmColn={""};
		String[] XmCol={""};
		String[] XmSiz={""};
		
		String cntList = "";
		String cntList_mode2 = "";
		int t1 = -1;
		int t2 = -1;
		int[] mIDt = new int[1];
		for (int y=0; y<=30; y++){
			for (int z=0; z<=30; z++){
				colsiz[y][z]="0";
			}
		}
		int totalIn = 0;
		// A color number already present is skipped, so a repeated number keeps the name of its
		// first occurrence.
		for(int i = 0; i < mArrayColorNumber.size(); i++){
			String Coln = null;
			String Col = null;
			Coln = mArrayColorNumber.get(i);
			Col = mArrayColorName.get(i);
			int chk1 = -1;
			for(int z =0; z <=t1; z++){
				if (XmColn[z].equalsIgnoreCase(Coln)) chk1 = z;
			}
			if(chk1<0){
				t1++;
				if(t1>0){
					tt[0]=tt[0]+"，";
					tt[1]=tt[1]+"，";
				}
				tt[0]=tt[0]+Coln;
				tt[1]=tt[1]+Col;
				XmColn = tt[0].split("，");
				XmCol = tt[1].split("，");
				chk1=t1;
			}
		}
		// Values in 段 are converted back to pieces before they are summed and stored: 2 with nUnit
		// 6 becomes 12.
		for(int nRow = 1; nRow < mCountRow.size(); nRow++){
			int nCellKey = mCountRow.get(nRow);
			for(int j= 2; j < mSizeLink.size(); j++){
				String value = mCountCell.get(nCellKey+j);
				if(isUnit==1 && nUnit>1 && Utilis.toInt(value)!=0)value = (Utilis.toInt(value) * nUnit) + "";
				int chk2 = -1;
				for(int w =0; w <=t2; w++){
					if (XmSiz[w].equalsIgnoreCase(mSizeLink.get(j))) chk2 = w;
				}
				if(chk2<0){
					t2++;
					if(t2>0){
						tt[2]=tt[2]+",";
					}
					tt[2]=tt[2]+mSizeLink.get(j);
					XmSiz = tt[2].split(",");
					chk2=t2;
				}
				colsiz[nRow-1][chk2]=value;
				totalIn += Utilis.toInt(value);
			}
		}
		// cntList joins each color's size counts with ',' and the colors with '，'. Two colors and
		// sizes S and M with counts 1, 2 and 3, 4 give 1,2，3,4. cntList_mode2 has the same shape
		// filled with zeros.
		for(int i =0; i <=t1; i++){
			if(i>0){
				cntList=cntList+"，";	
				cntList_mode2=cntList_mode2+"，";	
			}
			for(int j =0; j <=t2; j++){
				if(j>0){
					cntList=cntList+",";
					cntList_mode2=cntList_mode2+",";
				}
				cntList=cntList+colsiz[i][j];
				cntList_mode2=cntList_mode2+"0";
			}
		}
		
		// Only modes 0 to 2 write to the database. Mode 2 skips the write when color numbers,
		// names and sizes equal the incoming lists; otherwise it stores the new lists with zero
		// counts. Modes 0 and 1 store the counts and their total in IMPO.
		if(mItemMode<=2){
			boolean chked = true;
			if(mItemMode==2 && tt[0].equalsIgnoreCase(mSplitColorNo) && tt[1].equalsIgnoreCase(mSplitColor) && tt[2].equalsIgnoreCase(mSplitSizes)){
				chked = false;
			}
			if(chked==true){
				ContentValues values = new ContentValues();
				mSplitSizes=tt[2];
				mSplitColorNo=tt[0];
				mSplitColor=tt[1];
				values.put("SIZE", tt[2]);
				values.put("COLOR", tt[1]);
				values.put("COLORNO", tt[0]);
				if(mItemMode==2){
					values.put("INLIST", cntList_mode2);
					values.put("IMPO", 0);
				}else{
					values.put("INLIST", cntList);
					values.put("IMPO", totalIn);
				}
				String[] args = { String.valueOf( mMID ) };
				
				// An update count of zero means no qdetail row has this MID. The save then fails
				// without setting a result.
				int success = dbC.update( "qdetail", values, "MID=?", args );
				if ( success > 0 ){
					Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
					// After the update, the item is reread. Its data is copied to every qitems row
					// for the same goods number whose picture, lists, name or any price differ.
					mItemData = DBUtil.CItem.getData(this, mMID, true);
					if (DSend[8].equalsIgnoreCase("1")){
						Toast.makeText(this, "單品上傳雲端!!", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(this, MakeTransDetail.class);
						intent.putExtra("make_batch", mItemData.batch); 
						intent.putExtra("make_mode", 0);
						intent.putExtra("make_kind", 0);
						intent.putExtra("make_user", mItemData.GoodsNo);
						intent.putExtra("make_01", 1);
						startActivity(intent);
					}
					dbC.execSQL("update qitems set  PIC=?, " +
							 "COLORS=?, " +
							 "SIZES=?, " +
							 "UNIT2=?, " +
							 "GOODSNAME=?, " +
							 "P0=?,P1=?,P2=?, P3=?, P4=?, P5=?" +
							 " where GOODSNO=?" +  
							 " and ( PIC<>? or " + 
							 "COLORS<>? or " +
							 "SIZES<>? or " +
							 "UNIT2<>? or " +
							 "GOODSNAME<>? or " +
							 "P0<>? or P1<>? or P2<>? or "+  
							 "P3<>? or P4<>? or P5<>? )",
							 new Object[]{
								mItemData.pic1,
								mItemData.mColors,
								mItemData.mSizes,
								mItemData.mColorsNo,
								DBCloud.chkStrB(mItemData.goodsname),
								mItemData.dP0, mItemData.dP1, mItemData.dP2, mItemData.dP3, mItemData.dP4, mItemData.dP5,
								String.valueOf(mItemData.GoodsNo),
								String.valueOf(mItemData.pic1),
								String.valueOf(mItemData.mColors),
								String.valueOf(mItemData.mSizes),
								String.valueOf(mItemData.mColorsNo),
								String.valueOf(DBCloud.chkStrB(mItemData.goodsname)),
								String.valueOf(mItemData.dP0), String.valueOf(mItemData.dP1), String.valueOf(mItemData.dP2),
								String.valueOf(mItemData.dP3), String.valueOf(mItemData.dP4), String.valueOf(mItemData.dP5)
							 }); 
				}else{
					Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
					dbC.close();
					return false;
				}
			}
		}
		dbC.close();
		// Every successful path, including mode 5 and a mode-2 save with unchanged lists, returns
		// the lists, counts, total, price and discount as RESULT_OK. The caller receives them when
		// the screen finishes.
		Intent intent = new Intent();
		intent.putExtra("item_impo", totalIn);
		intent.putExtra("item_size", tt[2]);
		intent.putExtra("item_color", tt[1]);
		intent.putExtra("item_colorno", tt[0]);
		intent.putExtra("item_countlist", cntList);
		intent.putExtra("unitprice", Utilis.toDouble(mUnitprice.getText().toString()));
		intent.putExtra("discount", Utilis.toDouble(mDiscount.getText().toString())); 
		setResult(Activity.RESULT_OK, intent);
		return true;
	}
	
	/**
	 * [功能: 取得色號相對應的儲存名稱]<br>
	 * 
	 * @param key - 色號
	 * @return int 色號儲存名稱<br>
	 */
	private int ColorGetnumber(Context context, String key)
	{
		// Returns the PIC column of the first qc_color row with this NO, or 0 when none exists.
		int number = 0;
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cs = null;

		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
		cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(key)});

		if ( cs.getCount() > 0 )
		{
			cs.moveToFirst();
			number = cs.getInt(1);
		}
		
		db.close();
		cs.close();

		return number;
	}
	

	/** [類名稱:Clickable]<br>
	 * [功能:內部類別，處理點選計數格子的動作]<br>
	 */
	class Clickable implements View.OnClickListener {
		/** 行 */
		private int mRow;
		/** 列 */
		private int mCell;

		/** 
		 * [功能: 建構子]<br>
		 * 
		 * @param row - 列<br>
		 * @param cell - 行<br>
		 */
		Clickable(int row, int cell) {
			// row is the grid row (1 for the first color) and cell the column (2 for the first
			// size). The clicked view's id equals row*100+cell.
			mRow = row;
			mCell = cell;
		}

		/** 
		 * [功能: 依選擇模式處理點選格子的計數]<br>
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			handleCount(id, mRow, mCell, mChoiceMode);
		}
	}
	
	/** 
	 * [功能: 將輸入的數值設定到所有計數格子]<br>
	 * 
	 */
	private void onSetAll()
	{
		// Writes the parsed buffer into every size cell of every color row and into its view. The
		// buffer is not cleared here.
		mAddValue = Utilis.toInt( mBuf.toString() );
		for(int nRow = 1; nRow < mCountRow.size(); nRow++){
			int nCellKey = mCountRow.get(nRow);
			for(int i = 2; i < mSizeLink.size(); i++){
				int value = Utilis.toInt(mCountCell.get(nCellKey+i));
				value = mAddValue;
				mCountCell.remove(Integer.valueOf(nCellKey+i));
				mCountCell.put(nCellKey+i, String.valueOf(value));
				TextView view = (TextView)mLayoutRoot.findViewById(nCellKey+i);
				view.setText(value+"");
			}
		}
	}
	
	/** 
	 * [功能: 處理點計數的狀況]<br>
	 * 
	 * @param id - 控制ID<br>
	 * @param row - 列<br>
	 * @param cell - 行<br>
	 * @param mode - 模式<br>
	 */
	private void handleCount(int id, int row, int cell, int mode)
	{
		// NORMAL adds a nonzero buffer to the tapped cell and keeps the buffer for repeated taps.
		// Cell 3 with buffer 5 becomes 8, then 13, and buffer -2 subtracts. A buffer of 0 resets
		// the cell to 0.
		mAddValue = Utilis.toInt( mBuf.toString() );
		if ( mode == ChoiceMode.NORMAL )
		{
			int nCellKey = mCountRow.get(row);
			int value = Utilis.toInt(mCountCell.get(nCellKey+cell));
			if(mAddValue!=0){
				value = value + mAddValue;
			}else value=mAddValue;
			mCountCell.remove(Integer.valueOf(nCellKey+cell));
			mCountCell.put(nCellKey+cell, String.valueOf(value));
			TextView view = (TextView)mLayoutRoot.findViewById(id);
			view.setText(String.valueOf(value));
		}
		else if ( mode == ChoiceMode.ROW )
		{
			// ROW overwrites all size cells of the tapped color row with the buffer, then clears
			// it.
			int nCellKey = mCountRow.get(row);
			for(int i = 2; i < mSizeLink.size(); i++){
				int value = Utilis.toInt(mCountCell.get(nCellKey+i));
				value = mAddValue;
				mCountCell.remove(Integer.valueOf(nCellKey+i));
				mCountCell.put(nCellKey+i, String.valueOf(value));
				TextView view = (TextView)mLayoutRoot.findViewById(nCellKey+i);
				view.setText(value+"");
			}
			cleanNumber();
		}
		else if ( mode == ChoiceMode.CELL )
		{
			// CELL overwrites the tapped size column in every color row, then clears the buffer.
			for(int nRow = 1; nRow < mCountRow.size(); nRow++){
				int nCellKey = mCountRow.get(nRow);
				int value = Utilis.toInt(mCountCell.get(nCellKey+cell));
				value = mAddValue;
				mCountCell.remove(Integer.valueOf(nCellKey+cell));
				mCountCell.put(nCellKey+cell, String.valueOf(value));
				TextView view = (TextView)mLayoutRoot.findViewById(nCellKey+cell);
				view.setText(value+"");
			}
			cleanNumber();
		}
		else if ( mode == ChoiceMode.ALL )
		{
			for(int nRow = 1; nRow < mCountRow.size(); nRow++){
				int nCellKey = mCountRow.get(nRow);
				for(int i = 2; i < mSizeLink.size(); i++){
					int value = Utilis.toInt(mCountCell.get(nCellKey+i));
					value = mAddValue;
					mCountCell.remove(Integer.valueOf(nCellKey+i));
					mCountCell.put(nCellKey+i, String.valueOf(value));
					TextView view = (TextView)mLayoutRoot.findViewById(nCellKey+i);
					view.setText(String.valueOf(value));
				}
			}
			cleanNumber();
		}
	}
	
	/** 
	 * [功能: 變換畫面顯示的模式]<br>
	 * 
	 * @param mode - 模式<br>
	 */
	private void changeMode(int mode){
		// Nothing happens if the mode is already current. Size and Color only switch the visible
		// panels. Count rebuilds the grid from mSize and the selected colors, discarding earlier
		// cell values.
		if (mode != mMode){
			mMode = mode;
			switch (mode){
				case IncomeMode.Size:
					mLayoutSize.setVisibility( View.VISIBLE );
					mLayoutColor.setVisibility( View.GONE );
					mLayoutCount.setVisibility( View.GONE );
					lTableView.setVisibility( View.GONE );
				break;
	
				case IncomeMode.Color:
					mLayoutSize.setVisibility( View.GONE );
					mLayoutColor.setVisibility( View.VISIBLE );
					mLayoutCount.setVisibility( View.GONE );
					lTableView.setVisibility( View.GONE );
				break;
	
				case IncomeMode.Count:
					if ( mLayoutRoot != null )
					{
						mLayoutRoot.removeAllViews();
					}
					mLayoutSize.setVisibility( View.GONE );
					mLayoutColor.setVisibility( View.GONE );
					mLayoutCount.setVisibility( View.VISIBLE );
					lTableView.setVisibility( View.VISIBLE );
					((LinearLayout)findViewById(R.id.layout_count)).setVisibility(View.VISIBLE);
					mLayoutRoot = (LinearLayout)findViewById(R.id.root);
					if ( mSizeLink != null )
					{
						mSizeLink.clear();
					}
					mCountRow.clear();
					mCountCell.clear();
					// Header row key 0 gets 代碼, 顏色 and then each size from mSize split on ',', so
					// size columns start at index 2.
					mSizeLink.add( "代碼" );
					mSizeLink.add( "顏色" );
					String[] sizes = mSize.split(",");
					for (int i=0; i<sizes.length; i++) {
						mSizeLink.add(sizes[i]);
					}
					// Row i has key i*100 and cell keys i*100+k, so keys stay distinct only while
					// there are fewer than 100 columns. Row 0 copies the header labels; rows from
					// 1 on hold the color number, the name and zeros.
					for(int i = 0; i <= mArrayColorNumber.size(); i++){
						mCountRow.put(i, i*100);
						for(int k = 0; k < mSizeLink.size(); k++){
							if ( i == 0 ){
								mCountCell.put(i*100 + k, mSizeLink.get(k));
							}else if( k == 0 ){
								mCountCell.put(i*100 + k, mArrayColorNumber.get(i-1));
							}else if( k == 1 ){
								mCountCell.put(i*100 + k, mArrayColorName.get(i-1));
							}else{
								mCountCell.put(i*100 + k, "0");
							}
						}
					}
					if(mViewMode==ViewMode.DIRECT){
						try{
							String numberLevel1[] = mCountList.split("，");
							int chk=0;
							// Every nonzero value is tested for divisibility by nUnit, as the unit
							// toggle does. If all pass and nUnit > 1, the grid opens in 段 and stored
							// pieces are divided by nUnit: 12 with nUnit 6 shows 2.
							if(isUnit==1){
								for(int nRow = 1; nRow < mCountRow.size(); nRow++){
									String numberLevel2[];
									numberLevel2 = numberLevel1[nRow-1].split(",");
									for(int s=0; s<numberLevel2.length; s++){
										if(Utilis.toInt(numberLevel2[s])==0){
											continue;
										}else{
											if(Utilis.toInt(numberLevel2[s]) % nUnit != 0){chk=1;break;}
										}
									}
									if(chk==1)break;
								}
							}
							if(chk!=1 && nUnit>1){
								isUnit = 1;
								((Button)findViewById(R.id.btn_unit)).setText(nUnit+"段");	
							}else{
								isUnit = 0;
								((Button)findViewById(R.id.btn_unit)).setText("件");
							}
							// Count rows from mCountList fill cells left to right. Missing
							// trailing values leave zeros, and extra values are ignored. In 段 each
							// value is divided by nUnit. Any exception, such as fewer '，' rows
							// than colors, is printed, and the remaining cells keep 0.
							for(int nRow = 1; nRow < mCountRow.size(); nRow++){
								String numberLevel2[];
								numberLevel2 = numberLevel1[nRow-1].split(",");
								int chh=0;
								int nCellKey = mCountRow.get(nRow);
								for(int i = 2; i < mSizeLink.size(); i++){
									if(chh<numberLevel2.length){
										int value = Utilis.toInt(numberLevel2[chh]);
										if(isUnit==1) value = Utilis.toInt(numberLevel2[chh]) / nUnit;
										mCountCell.put(nCellKey+i, value + "");
									}
									chh++;
								}
							}
						}catch(Exception e){e.printStackTrace();}
					}
					ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
					for(int i = 0; i <= mArrayColorNumber.size(); i++){
						TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
						for(int k = 0; k < titles.length; k++){
							titles[k] = new TableAdapter.TableCell(Wwidth/tabless-8, tableHeight, 0);
						}
						table.add(new TableAdapter.TableRow(titles));
					}
					TableAdapter.TableRow tableRow = null;
					tableRow = table.get(0); 
					for(int i = 0; i <= mArrayColorNumber.size(); i++){
						TableRowView row = new TableRowView(this, tableRow, i);
						mLayoutRoot.addView(row);
					}
				break;
			}
		}
	}

	/**
	 * [類名稱:TableRowView]<br>
	 * [功能:建立計數介面的View]<br>
	 */
	public class TableRowView extends LinearLayout
	{
		/**
		 * [功能: 建構子]<br>
		 * 
		 * @param context - Context物件<br>
		 * @param tableRow - TableRow物件<br>
		 * @param position - 位置<br>
		 */
		@SuppressLint("ResourceAsColor")
		public TableRowView(Context context, TableAdapter.TableRow tableRow, int position)
		{
			super( context );

			LinearLayout.LayoutParams layoutParams;

			// Builds one horizontal row of TextViews for grid row position, one per template
			// column. Each cell shows its mCountCell value, or X when the row or cell key is
			// missing. It gets id position*100+i, so the writers can find it by cell key.
			setOrientation( LinearLayout.HORIZONTAL );

			for ( int i = 0; i < tableRow.getSize(); i++ )
			{
				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
				layoutParams = new LinearLayout.LayoutParams( tableCell.width, tableCell.height );
				// The 1 px right and bottom margins let the black row background show through as
				// grid lines.
				layoutParams.setMargins(0, 0, 1, 1); 

				TextView textCell = new TextView( context );
				textCell.setSingleLine();
				textCell.setGravity( Gravity.CENTER );
				textCell.setBackgroundColor (Color.WHITE);
				if(mCountRow.containsKey(position)){
					int key = mCountRow.get(position);
					if(mCountCell.containsKey(key+i)){
						textCell.setText(String.valueOf(mCountCell.get(Integer.valueOf(key+i))));
					}else textCell.setText("X");
						
				}else{
					textCell.setText("X");
				}
				textCell.setId(position*100 + i);
				textCell.setTextColor(Color.BLACK);
				// Only count cells (row 1 on, column 2 on) are clickable. Color number cells are
				// painted with the third ';'-separated field of DBUtil.ColorGetTxt, parsed as a
				// color; headers and names are light gray.
				if(position>=1 && i>=2){
					textCell.setOnClickListener( new Clickable(position, i) );
					textCell.setBackgroundResource(R.drawable.keypad_table);
				}else if( position > 0 && i == 0 ){
					String colorN = DBUtil.ColorGetTxt(AIncome.this, textCell.getText().toString());
					String[] colors = colorN.split(";");
					textCell.setBackgroundColor(Utilis.toInt(colors[2]));
				}else 
				textCell.setBackgroundColor(Color.rgb(208, 208, 208));

				addView(textCell, layoutParams);
			}
			setBackgroundColor(Color.BLACK);
		}
	}
	
	/**
	 * [類名稱:ColorAdapter]<br>
	 * [功能:顏色選擇Adapter]<br>
	 */
	public class ColorAdapter extends BaseAdapter
	{
		/** List */
		private LinkedList<ColorData> mList = null;

		/** 設定Layout For Adapter */
		private LayoutInflater mInflater;


		/**
		 * [功能: 建構子]<br>
		 * 
		 * @param context - Context物件<br>
		 */
		public ColorAdapter(Context context)
		{
			// Loads all colors once, at construction. Positions are indexes into this qc_color
			// snapshot ordered by NO, and mColorCheckList uses the same indexes.
			mInflater = LayoutInflater.from(context);
			mList = new LinkedList<ColorData>();
			getData(context);
		}
		
		/**
		 * [功能: 取得色彩資料物件]<br>
		 * 
		 * @param pos - 設定位置<br>
		 * 
		 * @return ColorData 色彩資料<br>
	 	 */
		public ColorData getColorData(int pos)
		{
			return mList.get( pos );
		}
		
		/**
		 * [功能: 取得色號名稱]<br>
		 * 
		 * @param pos - 位置<br>
		 * 
		 * @return String 色號名稱<br>
	 	 */
		public String getColorName(int pos)
		{
			return mList.get( pos ).name;
		}

		/**
		 * [功能: 取得色號編號]<br>
		 * 
		 * @param pos - 位置<br>
		 * 
		 * @return String 色號編號<br>
	 	 */
		public String getColorNumber(int pos)
		{
			return mList.get( pos ).number;
		}
		
		/**
		 * [功能: 取得所有色號資料]<br>
		 * 
		 * @param context - Context物件<br>
		 */
		public void getData(Context context)
		{
			if (null != mList)
			{
				mList.clear();
			}
			SQLiteDatabase db = Utilis.getDB(context);
			
			// Each row becomes a ColorData with _ID, PIC as the swatch color, TXT as the name and
			// NO as the number. Errors are printed and leave a partial list.
			Cursor cursor = db.rawQuery("select * from qc_color order by NO", null);
			if(null != cursor)
			{
				try
				{
					if(cursor.getCount()>0)
					{
						cursor.moveToFirst();
						for(int i = 0; i < cursor.getCount(); i++)
						{
							ColorData data = new ColorData();
							data.id = cursor.getInt(cursor.getColumnIndex("_ID"));
							data.color = cursor.getInt(cursor.getColumnIndex("PIC"));
							data.name = cursor.getString(cursor.getColumnIndex("TXT"));
							data.number = cursor.getString(cursor.getColumnIndex("NO"));
							mList.add(data);
							cursor.moveToNext();
						}
					}
				}catch(Exception sqle)
				{
					sqle.printStackTrace();
				}finally
				{
					cursor.close();
					cursor = null;
				}
			}
			db.close();
			db = null;
		}
		
		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			if( null == convertView )
			{
				// 設定客製化的View
				convertView = mInflater.inflate( R.layout.list_color, null );
				holder = new ViewHolder();
				holder.textName = (TextView)convertView.findViewById( R.id.text_name );
				holder.textColor= (ImageView)convertView.findViewById( R.id.text_color );
				holder.check = (CheckBox)convertView.findViewById(R.id.checkbox);
				holder.check.setVisibility( View.VISIBLE );

				convertView.setTag( holder );
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			ColorData data = mList.get( position );
			holder.textColor.setBackgroundColor(data.color);
			holder.textName.setText(data.number + " " + data.name);
			// The listener is removed before setChecked, so restoring a recycled row's state does
			// not fire the previous position's RadioCheck.
			holder.check.setOnCheckedChangeListener(null);
			holder.check.setChecked(mColorCheckList.containsKey(position));
			holder.check.setOnCheckedChangeListener(new RadioCheck( position ));
			// A color whose number occurs anywhere in mSplitColorNo is checked again. Since the
			// new listener is already attached, this fires RadioCheck, which records the color
			// only if its position is not yet in mColorCheckList.
			if ( mSplitColorNo != null && mSplitColorNo.length() > 0 ){
				if ( mSplitColorNo.indexOf(data.number) >= 0 ){
					holder.check.setChecked(true);
				} 
			}
			
			return convertView;
		}
	
		/** 
		 * @brief 定義目前元件顯示的格式
		 * 
		 */
		private class ViewHolder
		{
			/** 名字 */
			TextView textName;
			/** 色號 */
			ImageView textColor;
			/** 選取色號 */
			CheckBox check;
		}
		
		/**
		 * [類名稱:radioCheck]<br>
		 * [功能:設定色號的Checkbox事件]<br>
		 */
		private class RadioCheck implements CompoundButton.OnCheckedChangeListener
		{
			/** 目前選到的位置 */
			private int mPosition = 0;
			
			/**
			 * [功能: 建構子]<br>
			 * 
			 * @param nPos - 設定位置<br>
			 */
			public RadioCheck(int nPos)
			{
				mPosition = nPos;
			}
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checking records the position and appends the number and name once. Unchecking
				// removes the position and the first list entry with that number, together with
				// the name at the same index, so both lists stay aligned.
				ColorData data = mList.get( mPosition );
				int nChoick = 1;
				if ( isChecked )
				{
					if ( !mColorCheckList.containsKey( mPosition ) )
					{
						mColorCheckList.put( mPosition, nChoick );
						mArrayColorNumber.add(data.number);
						mArrayColorName.add(data.name);
					}
				}
				else
				{
					if ( mColorCheckList.containsKey( mPosition ) )
					{
						mColorCheckList.remove( Integer.valueOf(mPosition) );
						for(int i=0; i<mArrayColorNumber.size(); i++){
							if (mArrayColorNumber.get(i).equalsIgnoreCase(data.number)){
								mArrayColorNumber.remove(i);
								mArrayColorName.remove(i);
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * [介面:IncomeMode]<br>
	 * [功能:狀態區別值變數]<br>
	 */
	public interface IncomeMode
	{
		/** 值為0 */
		int Size = 0;
		/** 值為1 */
		int Color = 1;
		/** 值為2 */
		int Count = 2;
	};
	
	/**
	 * [介面:ChoiceMode]<br>
	 * [功能:狀態區別值變數]<br>
	 */
	public interface ChoiceMode
	{
		/** 正常值 */
		int NORMAL = 0;
		/** 排 */
		int ROW = 1;
		/** 格 */
		int CELL = 2;
		/** 全部 */
		int ALL = 3;
		/** 編輯模式 */
		int EDIT = 6;
	}
	
	/**
	 * [介面:CountMode]<br>
	 * [功能:計數模式]<br>
	 */
	public interface CountMode
	{
		/** 正常值 */
		int PLUS = 0;
		/** 負 */
		int NEGATIVE = 1;
	}
	
	// NORMAL builds the grid from the user's choices; DIRECT builds it straight from the size,
	// color and count extras at startup.
	public interface ViewMode
	{
		/** 正常值 */
		int NORMAL = 0;
		/** 快速新增 */
		int DIRECT = 1;
	}
}
