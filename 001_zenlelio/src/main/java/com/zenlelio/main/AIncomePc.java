/*
 * Lets the user pick sizes and colours for one goods record and enter a count for each colour and
 * size in an editable grid. It can then save the grid to the local SQLite tables qdetail and
 * qitems and return it to the caller, or, in item modes 3 to 5, turn the counts into label
 * payloads sent to a networked barcode printer. Intent extras seed the sizes, colours and counts,
 * and changeMode(IncomeMode.Count) builds mSizeLink, mCountRow and mCountCell and renders
 * TableRowView rows whose cell ids equal the cell keys. The keypad, cell taps, cell key presses
 * and the long press all change mCountCell and the matching view together, and saveData and
 * makeBarcode read the maps back. The grid must be built before any handler that looks up cell
 * views on mLayoutRoot runs.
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
import android.text.InputType;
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

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class AIncomePc extends Activity {
	// Panel now shown; changeMode compares against it and does nothing when asked for the panel
	// already shown, so the grid is rebuilt only on a real switch into IncomeMode.Count.
	private int mMode = IncomeMode.Size;
	private LinearLayout lTableView = null;

	private LinearLayout mLayoutColor = null;
	private LinearLayout mLayoutCount = null;
	private LinearLayout mLayoutSize = null;

	final String myImportPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ Utilis.getIni(this, "SYS", "YEAR", 7);
	// Folder under external storage; onCreate uses para/img_additem.png inside it as the grid
	// background when the goods record has no picture.
	final String filepath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator
			+ "ZenleLio";
	private DefaultData mDefaultData = null;
	// Labels of the nine discount buttons, split on "!&!"; onCreate reads indexes 0 to 8, so the
	// stored value must have at least nine parts.
	private final String[] DISC = Utilis.getIni(this, "QRP", "5X2QR",
			9).split("!&!");
	// Only index 1 is read: "1" makes a blank new item (colour number "YN", size "F", no counts)
	// start with colour number "00".
	private final String[] backup = Utilis.getIni(this, "SYS", "BACKOUT",
			9).split("!&!");
	// Only index 8 is read: "1" makes saveData start MakeTransDetail for the item after a
	// successful qdetail update.
	private String[] DSend = Utilis.getIni(this, "SYS", "DEPT_SEND",
			9).split("!&!");
	private LinearLayout mLayoutRoot = null;
	private ListView mSizeList = null;
	private ColorAdapter mColorAdapter = null;
	private SizeAdapter mSizeAdapter = null;

	// Comma-separated sizes that become grid columns; set by a pick in the size list or, in direct
	// view, from the "size" extra; the count button refuses to open the grid while it is empty.
	private String mSize = null;

	// Decides what a tap on a count cell does with the keypad number (see handleCount); set by the
	// choice buttons, and switched to EDIT by any key press inside a cell.
	private int mChoiceMode = ChoiceMode.NORMAL;
	// Sign state of the +/- key; only the +/- handler reads or writes it.
	private int mCountMode = CountMode.PLUS;
	private int mAddValue = 0;

	// Pixel height of one grid cell; onCreate replaces it with a sixteenth of the screen height.
	int tableHeight = 80;
	// Columns that fit across the screen; each cell is Wwidth / tabless - 8 pixels wide.
	int tabless = 8;
	// Last text confirmed with Enter in mInput; the Enter handler writes its number into every
	// count cell, and the price and discount taps reset it.
	String aInput = "";
	private EditText mInput = null;
	private TextView mDiscount = null;
	private TextView mUnitprice = null;

	private Button BD1;
	private Button BD2;
	private Button BD3;
	private Button BD4;
	private Button BD5;
	private Button BD6;
	private Button BD7;
	private Button BD8;
	private Button BD9;

	// Keypad buffer: up to five characters of digits, with a leading minus after the +/- toggle;
	// handleCount, onSetAll and the price and discount taps read it.
	private StringBuffer mBuf = new StringBuffer();
	// Grid column titles: indexes 0 and 1 title the colour code and name columns, indexes 2 and up
	// are sizes, so count loops start at 2. The header cell for column k is stored under key k.
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	// Row index -> key of the row's first cell (row * 100)
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	// Cell key (row * 100 + column) -> cell text
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	// Checked colours keyed by their position in ColorAdapter; every stored value is 1, so only
	// the key set matters, and the count button requires it to be non-empty.
	private HashMap<Integer, Integer> mColorCheckList = new HashMap<Integer, Integer>();
	LinkedList<String> mColorName = new LinkedList<String>();

	// MID of the qdetail row that saveData updates and that makeBarcode reads in mode "0".
	private int mMID = 0;
	// Kind code passed by the caller; "10" enables the long-press merge, and "10", "20" or "21"
	// with a nonzero PSWD hides price and discount.
	private String mKind = "30";
	// Goods number used to look up the picture, the qitems totals and label data.
	private String mBatch = null;
	// When 0, price, discount and the discount buttons get no listeners and cannot be changed.
	private int mCong = 1;
	// 0 to 2 means count entry and saving; 3 and 4 turn the four panel buttons into label senders;
	// 5 sends labels from three of them while save still saves. Saving in mode 0 or 1 switches the
	// screen to mode 3.
	private int mItemMode = 0;
	// Pieces per printed label; makeBarcode rounds each count up to whole labels with it.
	private int nbar = 0;
	// Pack size from the "unit" extra, never below 1 after onCreate.
	private int nUnit = 1;
	// 1 while the grid shows packs of nUnit instead of pieces; saveData multiplies pack counts
	// back into pieces.
	private int isUnit = 0;

	// Printer settings split on "!&!": index 1 is the host, 2 the port and 7 the pieces-per-label
	// value copied into nbar.
	private final String[] barStr = Utilis.getIni(this, "SYS", "BAR_IP",
			9).split("!&!");
	// Season names indexed by the SEASON column in makeBarcode, so that column must hold 0 to 4.
	private static final String[] season = { "春夏", "春夏", "秋", "秋冬", "四季" };
	// Nonzero together with kind 10, 20 or 21 hides the price, discount and discount buttons.
	int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
	private ItemData mItemData = null;
	// Sizes are joined by ","; colour numbers and names by the full-width comma "，"; the count
	// list uses "，" between colours and "," between sizes, for example "3,0,2，1,1,0" for two
	// colours and three sizes.
	private String mSplitSizes;
	private String mSplitColorNo;
	private String mSplitColor;
	private String mCountList;
	// Initial discount and unit price from the caller, shown only when mCong is nonzero.
	private double dDiscount = 0;
	private double dUnitprice = 0;
	// Parallel lists of the grid's colour numbers and names: entry i fills grid row i + 1.
	// RadioCheck, the direct-view setup and the long-press merge add or remove from both together.
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	// DIRECT when the caller passed existing sizes, colours or counts: the grid opens at once and
	// is filled from mCountList; the confirm dialogs set NORMAL so a later rebuild starts from
	// zeros.
	private int mViewMode = ViewMode.NORMAL;

	int Wheight;
	int Wwidth;

	class SizeData {
		int id;
		String strSize;
	}

	// One qc_color row: _ID, PIC read as an int colour, TXT as name and NO as number.
	public class ColorData {
		int id;
		int color;
		String name;
		String number;
	}

	class IncomeData {
		int nColor = 0;
		String strColor = null;
		ArrayList<Integer> countlist = new ArrayList<Integer>();
	}

	// Reads the caller's extras, sizes the grid from the display, relabels buttons for label
	// modes, loads the colour list and picture, and wires every listener. In direct view it opens
	// the grid last, after the panel views it needs have been found.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_layout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;

		// Example: a 720-pixel-wide screen gives 720 / 100 + 2 = 9 columns of 72-pixel cells; a
		// 1080-pixel one gives 1080 / 140 + 1 = 8 columns of 127-pixel cells, using integer
		// division.
		tableHeight = Wheight / 16;
		if (Wwidth <= 800) {
			tabless = (Wwidth / 100) + 2;
		} else {
			tabless = (Wwidth / 140) + 1;
		}

		mMID = getIntent().getIntExtra("mid", 0);
		mBatch = getIntent().getStringExtra("batch");
		mItemMode = getIntent().getIntExtra("item_mode", 0);
		mCong = getIntent().getIntExtra("cong", 1);

		// A pack size of 1 or less, or a missing extra, means plain pieces; a larger one starts in
		// pack mode, which changeMode may undo if the counts do not divide evenly.
		nUnit = getIntent().getIntExtra("unit", 1);
		if (nUnit <= 1) {
			nUnit = 1;
			isUnit = 0;
		} else {
			isUnit = 1;
		}

		if (isUnit == 0) {
			((Button) findViewById(R.id.btn_unit)).setText("件");
		} else {
			((Button) findViewById(R.id.btn_unit)).setText(nUnit + "段");
		}

		mSplitSizes = getIntent().getStringExtra("size");
		mSplitColorNo = getIntent().getStringExtra("colorno");
		mSplitColor = getIntent().getStringExtra("color");
		mCountList = getIntent().getStringExtra("countlist");
		mKind = getIntent().getStringExtra("mkind");
		dUnitprice = getIntent().getDoubleExtra("unitprice", 0);
		dDiscount = getIntent().getDoubleExtra("discount", 0);

		// A zero pieces-per-label value becomes 1 so makeBarcode never divides by zero.
		nbar = Utilis.toInt(barStr[7]);
		if (nbar == 0) {
			nbar = 1;
		}
		// Label modes relabel the panel buttons and load qc_default, which getmCode needs when
		// building labels.
		if (mItemMode == 5) {
			((Button) findViewById(R.id.btn_size)).setText("吊牌1");
			((Button) findViewById(R.id.btn_color)).setText("吊牌2");
			((Button) findViewById(R.id.btn_count)).setText("條碼3");
			getDefaultData();
		} else if (mItemMode == 3 || mItemMode == 4) {
			((Button) findViewById(R.id.btn_size)).setText("吊牌1");
			((Button) findViewById(R.id.btn_color)).setText("吊牌2");
			((Button) findViewById(R.id.btn_count)).setText("條碼3");
			((Button) findViewById(R.id.btn_save)).setText("條碼4");
			getDefaultData();
		}

		GridView grid = (GridView) findViewById(R.id.gridview);
		mColorAdapter = new ColorAdapter(this);
		grid.setAdapter(mColorAdapter);

		// Colour number "YN", size "F" and no counts mark an item without entered data, so the
		// normal size, colour and count flow is used; anything else opens the grid directly from
		// the passed values.
		if (mSplitColorNo.equalsIgnoreCase("YN")
				&& mSplitSizes.equalsIgnoreCase("F")
				&& (mCountList == null || mCountList.equalsIgnoreCase("0"))) {
			if (backup[1].equalsIgnoreCase("1")) {
				mSplitColorNo = "00";
			}
			mViewMode = ViewMode.NORMAL;
		} else {

			mViewMode = ViewMode.DIRECT;
			mSize = mSplitSizes;
			// Numbers and names are split on the full-width comma and paired by index, so the
			// names list must have at least as many parts.
			String[] numbers = mSplitColorNo.split("，");
			String[] names = mSplitColor.split("，");
			for (int i = 0; i < numbers.length; i++) {
				mArrayColorNumber.add(numbers[i]);
				mArrayColorName.add(names[i]);
				// Every qc_color position whose number matches is checked; when none matches,
				// position i of the passed list is checked instead.
				int suss = 0;
				for (int j = 0; j < mColorAdapter.getCount(); j++) {
					if (mColorAdapter.getColorNumber(j).equalsIgnoreCase(
							numbers[i])) {
						mColorCheckList.put(j, 1);
						suss = 1;
					}
				}
				if (suss == 0) {
					mColorCheckList.put(i, 1);
				}
			}
		}

		lTableView = (LinearLayout) findViewById(R.id.tableview);
		// Set before any changeMode call; because changeMode ignores a request for the current
		// panel, the direct-view switch below builds the grid only when this is not already
		// IncomeMode.Count.
		mMode = getIntent().getIntExtra("income_mode", IncomeMode.Size);
		lTableView.setVisibility(View.GONE);

		mLayoutColor = (LinearLayout) findViewById(R.id.layout_color);
		mLayoutColor.setVisibility(View.GONE);

		mLayoutSize = (LinearLayout) findViewById(R.id.layout_size);
		mLayoutSize.setVisibility(View.VISIBLE);

		mSizeAdapter = new SizeAdapter(this);
		mSizeList = (ListView) findViewById(R.id.list_size);
		mSizeList.setVisibility(View.VISIBLE);
		mSizeList.setAdapter(mSizeAdapter);
		// Picking a size stores the adapter's size string as the grid's columns and moves on to
		// the colour panel.
		mSizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				String size = mSizeAdapter.getSize(pos);
				((TextView) findViewById(R.id.text_size)).setText("目前選中: "
						+ size);
				Toast.makeText(AIncomePc.this, "目前選中 : " + size,
						Toast.LENGTH_SHORT).show();
				mSize = size;
				changeMode(IncomeMode.Color);

			}
		});

		mLayoutCount = (LinearLayout) findViewById(R.id.layout_count);
		// One eight-character limit is shared by the input, discount and price fields.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(8);
		mInput = (EditText) findViewById(R.id.text_print);
		mDiscount = (TextView) findViewById(R.id.text_discount);
		mUnitprice = (TextView) findViewById(R.id.text_price);
		BD1 = (Button) findViewById(R.id.btn_disc1);
		BD1.setText(DISC[0]);
		BD2 = (Button) findViewById(R.id.btn_disc2);
		BD2.setText(DISC[1]);
		BD3 = (Button) findViewById(R.id.btn_disc3);
		BD3.setText(DISC[2]);
		BD4 = (Button) findViewById(R.id.btn_disc4);
		BD4.setText(DISC[3]);
		BD5 = (Button) findViewById(R.id.btn_disc5);
		BD5.setText(DISC[4]);
		BD6 = (Button) findViewById(R.id.btn_disc6);
		BD6.setText(DISC[5]);
		BD7 = (Button) findViewById(R.id.btn_disc7);
		BD7.setText(DISC[6]);
		BD8 = (Button) findViewById(R.id.btn_disc8);
		BD8.setText(DISC[7]);
		BD9 = (Button) findViewById(R.id.btn_disc9);
		BD9.setText(DISC[8]);
		mInput.setFilters(FilterArray);
		mInput.addTextChangedListener(watcherCount);

		mDiscount.setFilters(FilterArray);
		mUnitprice.setFilters(FilterArray);

		if (PSWD != 0) {
			if (mKind.equalsIgnoreCase("10")
					|| mKind.equalsIgnoreCase("20")
					|| mKind.equalsIgnoreCase("21")) {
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
		}

		// The picture path comes from the qdetail row for this goods number with the largest MID.
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = null;
		String mPics = "";
		cs = db.rawQuery(
				"select PIC from qdetail where GOODSNO=? order by MID desc limit 1",
				new String[] { String.valueOf(mBatch) });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			mPics = cs.getString(cs.getColumnIndex("PIC"));
		}
		db.close();
		cs.close();

		// An empty path falls back to the default image, and the background is set only when the
		// file exists.
		if (mPics == null || mPics.length() <= 0) {
			mPics = filepath + "/para/img_additem.png";
		}
		File localFile = new File(mPics);
		if (localFile.exists()) {
			BitmapDrawable d = new BitmapDrawable(mPics);
			((LinearLayout) findViewById(R.id.tableview))
					.setBackgroundDrawable(d);
		}

		mBuf.append("");
		mInput.setText("");
		// Without these listeners the discount and price fields and discount buttons show values
		// but ignore taps.
		if (mCong != 0) {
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

		((Button) findViewById(R.id.btn_size)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_color)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_count)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_unit)).setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_number_0)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_1)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_2)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_3)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_4)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_5)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_6)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_7)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_8)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_number_9)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_opreate_plus))
				.setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_choice_cell))
				.setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_choice_row)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_choice_all)).setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_choice_single))
				.setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_clean_number))
				.setOnClickListener(processListener);

		((Button) findViewById(R.id.btn_save_item))
				.setOnClickListener(processListener);
		((Button) findViewById(R.id.btn_opreate_plus))
				.setOnLongClickListener(new MainLongClick());

		if (mViewMode == ViewMode.DIRECT) {
			changeMode(IncomeMode.Count);
		}

		// Enter with text in mInput writes that number into every count cell, then clears the
		// keypad and moves focus to the save button; Q closes the screen. Returning false lets the
		// field also handle the key. The grid must have been built, since the loop looks up cell
		// views.
		mInput.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (mInput.getText().toString().length() > 0) {
							aInput = mInput.getText().toString();
							// Rows start at 1 and columns at 2 to skip the header row and the code
							// and name columns.
							for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
								int nCellKey = mCountRow.get(nRow);
								for (int i = 2; i < mSizeLink.size(); i++) {
									int value = Utilis.toInt(aInput);
									mCountCell.remove((nCellKey) + i);
									mCountCell.put((nCellKey) + i,
											String.valueOf(value));
									TextView view = (TextView) mLayoutRoot
											.findViewById((nCellKey) + i);
									view.setText(value + "");
								}
							}
							cleanNumber();
							((Button) findViewById(R.id.btn_save))
									.requestFocus();
						}
					} else if (keyCode == KeyEvent.KEYCODE_Q) {
						finish();
					}
				}
				return false;
			}

		});

	}

	// Long press on +/-. For kind 10 in item mode 2 with a batch, every cell is first set to the
	// cleared buffer, 0. Then the qitems totals per colour and size (UNIT10 minus UNIT30 and UNIT40)
	// are merged in, adding colours and sizes not yet in the grid, with each nonzero difference
	// written negated. Finally the grid views are rebuilt from the maps.
	class MainLongClick implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AIncomePc.this);

			switch (id) {
			case R.id.btn_opreate_plus:

				// The merge runs only for kind 10 in item mode 2 with a goods number; otherwise
				// the long press just rebuilds the rows from the current maps.
				if (mKind.equalsIgnoreCase("10")
						&& mBatch.length() > 0
						&& (mItemMode == 2)) {
					// UNIT1 is read as the colour name for colours new to the grid.
					SQLiteDatabase db = Utilis.getDB(AIncomePc.this);
					Cursor cs;
					cs = db.rawQuery(
							"select COLOR, UNIT1, SIZE, sum(UNIT10) as SUM1, sum(UNIT30) as SUM3, sum(UNIT40) as SUM4 from qitems where GOODSNO=? group by COLOR, UNIT1, SIZE",
							new String[] { mBatch });
					if (cs.getCount() > 0) {
						// Clearing the buffer first makes onSetAll write the empty buffer rather
						// than any typed number.
						cleanNumber();
						onSetAll();

						cs.moveToFirst();
						for (int xx = 0; xx < cs.getCount(); xx++) {
							int colchk = -1;
							int sizchk = -1;

							// Locate the grid row of this colour and the column of this size; -1
							// means not yet in the grid.
							for (int i = 0; i < mArrayColorNumber.size(); i++) {
								if (mArrayColorNumber.get(i)
										.equalsIgnoreCase(cs.getString(0))) {
									colchk = i;
									break;
								}
							}

							for (int k = 2; k < mSizeLink.size(); k++) {
								if (mSizeLink.get(k).equalsIgnoreCase(
										cs.getString(2))) {
									sizchk = k;
									break;
								}
							}

							// A new colour becomes the next row with key (index + 1) * 100, with
							// its code and name cells set and its count cells zero-filled.
							if (colchk < 0) {
								mArrayColorNumber.add(cs.getString(0));
								mArrayColorName.add(cs.getString(1));
								colchk = mArrayColorNumber.size() - 1;
								mCountRow.put(colchk + 1, (colchk + 1) * 100);

								mCountCell.put((colchk + 1) * 100, cs.getString(0));
								mCountCell.put((colchk + 1) * 100 + 1,
										cs.getString(1));
								for (int k = 2; k <= mSizeLink.size() + 1; k++) {
									mCountCell.put((colchk + 1) * 100 + k, "0");
								}

							}
							// A new size becomes the last column; its header key is the column
							// index, and every existing colour row gets a zero cell there.
							if (sizchk < 0) {
								mSizeLink.add(cs.getString(2));
								sizchk = mSizeLink.size() - 1;
								mCountCell.put(sizchk, cs.getString(2));

								for (int i = 0; i < mArrayColorNumber.size(); i++) {
									mCountCell.put(((i + 1) * 100) + sizchk, "0");
								}
							}

							// Example: UNIT10 total 10, UNIT30 total 3 and UNIT40 total 2 differ
							// by 5, so the cell becomes 3 + 2 - 10 = -5; a zero difference leaves
							// the value written by onSetAll.
							if (cs.getInt(3) - cs.getInt(4) - cs.getInt(5) != 0) {
								mCountCell.put((colchk + 1) * 100 + sizchk,
										String.valueOf(cs.getInt(4) + cs.getInt(5) - cs
												.getInt(3)));
							}

							cs.moveToNext();
						}
					}
					db.close();
					cs.close();
				}

				if (mLayoutRoot != null) {
					mLayoutRoot.removeAllViews();
				}

				// Cell size is the same for every row, so only row 0's cell list is passed to each
				// TableRowView; the row texts come from the maps.
				ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
				for (int i = 0; i <= mArrayColorNumber.size(); i++) {
					TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink
							.size()];
					for (int k = 0; k < titles.length; k++) {
						titles[k] = new TableAdapter.TableCell(Wwidth / tabless
								- 8, tableHeight, 1);
					}
					table.add(new TableAdapter.TableRow(titles));
				}

				TableAdapter.TableRow tableRow = table.get(0);
				for (int i = 0; i <= mArrayColorNumber.size(); i++) {
					TableRowView row = new TableRowView(AIncomePc.this,
							tableRow, i);
					mLayoutRoot.addView(row);
				}
				break;

			default:
				break;
			}
			// Returning false leaves the long press unconsumed, so the view's click handling on
			// release can also run.
			return false;
		}
	}

	// One shared listener instance serves every keypad button.
	private ProcessKeypadInput processListener = new ProcessKeypadInput();

	class ProcessKeypadInput implements View.OnClickListener {
		public void onClick(View v) {
			Utilis.runVibrate(AIncomePc.this);
			int id = v.getId();
			switch (id) {
			case R.id.btn_number_7:
				processNumber("7");
				break;

			case R.id.btn_number_8:
				processNumber("8");
				break;

			case R.id.btn_number_9:
				processNumber("9");
				break;

			case R.id.btn_clean_number:
				cleanNumber();
				break;

			case R.id.btn_number_4:
				processNumber("4");
				break;

			case R.id.btn_number_5:
				processNumber("5");
				break;

			case R.id.btn_number_6:
				processNumber("6");
				break;

			case R.id.btn_number_1:
				processNumber("1");
				break;

			case R.id.btn_number_2:
				processNumber("2");
				break;

			case R.id.btn_number_3:
				processNumber("3");
				break;

			case R.id.btn_number_0:
				processNumber("0");
				break;

			// The toggle flips the buffer's sign when it holds a number: 12 becomes -12 going to
			// minus and back to 12 going to plus; zero stays as it is. Digits typed after a minus
			// are appended after it, so -12 then 3 gives -123.
			case R.id.btn_opreate_plus:
				if (mCountMode == CountMode.PLUS) {
					mCountMode = CountMode.NEGATIVE;
					((Button) findViewById(R.id.btn_opreate_plus)).setText("-");
					int value = Utilis.toInt(mBuf.toString());
					if (value > 0) {
						mBuf.delete(0, mBuf.length());
						mBuf.append((0 - value));
					}
					mInput.setText(mBuf.toString());

				} else {
					mCountMode = CountMode.PLUS;
					((Button) findViewById(R.id.btn_opreate_plus)).setText("+");
					try {
						int value = Utilis.toInt(mBuf.toString());
						if (value < 0) {
							mBuf.delete(0, mBuf.length());
							mBuf.append(0 - value);
						}
						mInput.setText(mBuf.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			// Cell, row and single choices highlight their own button and set how the next cell
			// tap applies the buffer; the all choice applies the buffer at once instead.
			case R.id.btn_choice_cell:
				clearAllBackground();
				((Button) findViewById(id))
						.setBackgroundResource(R.drawable.keypad_count_focus);

				mChoiceMode = ChoiceMode.CELL;
				break;

			case R.id.btn_choice_row:
				clearAllBackground();
				((Button) findViewById(id))
						.setBackgroundResource(R.drawable.keypad_count_focus);

				mChoiceMode = ChoiceMode.ROW;
				break;

			case R.id.btn_choice_all:
				onSetAll();
				cleanNumber();
				break;

			case R.id.btn_choice_single:
				clearAllBackground();
				((Button) findViewById(id))
						.setBackgroundResource(R.drawable.keypad_count_focus);

				mChoiceMode = ChoiceMode.NORMAL;
				break;

			// Closes the screen without calling saveData.
			case R.id.btn_save_item:

				finish();
				break;

			default:
				break;
			}
		}
	}

	// Resets all four choice buttons to the unselected background before one is highlighted.
	private void clearAllBackground() {
		((Button) findViewById(R.id.btn_choice_all))
				.setBackgroundResource(R.drawable.keypad_count2);
		((Button) findViewById(R.id.btn_choice_cell))
				.setBackgroundResource(R.drawable.keypad_count2);
		((Button) findViewById(R.id.btn_choice_row))
				.setBackgroundResource(R.drawable.keypad_count2);
		((Button) findViewById(R.id.btn_choice_single))
				.setBackgroundResource(R.drawable.keypad_count2);
	}

	// Appends one digit while the buffer is shorter than five characters, dropping a lone leading
	// zero first: "0" then "7" gives "7". A minus sign counts toward the five, so "-9999" is the
	// longest negative entry.
	public void processNumber(String number) {
		if (mBuf.length() < 5) {
			if (mBuf.length() > 0 && mBuf.charAt(0) == '0') {
				mBuf.delete(0, 1);
			}
			mBuf.append(number);
			mInput.setText(mBuf.toString());
		} else {
			Toast.makeText(AIncomePc.this, "超過顯示位數", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// Empties the buffer but shows "0" in the input, so the display and the buffer differ until
	// the next digit.
	public void cleanNumber() {
		int len = mBuf.length();
		if (len > 0) {
			mBuf.delete(0, len);
		}
		mInput.setText("0");
	}

	// Switches the visible panel. Switching to the count panel also rebuilds the whole grid:
	// column titles from mSize, one row per entry in mArrayColorNumber, every count zero, and in
	// direct view the counts from mCountList.
	private void changeMode(int mode) {
		if (mode != mMode) {
			mMode = mode;
			switch (mode) {
			case IncomeMode.Size:
				mLayoutSize.setVisibility(View.VISIBLE);
				mLayoutColor.setVisibility(View.GONE);
				mLayoutCount.setVisibility(View.GONE);
				lTableView.setVisibility(View.GONE);
				break;

			case IncomeMode.Color:
				mLayoutSize.setVisibility(View.GONE);
				mLayoutColor.setVisibility(View.VISIBLE);
				mLayoutCount.setVisibility(View.GONE);
				lTableView.setVisibility(View.GONE);
				break;

			case IncomeMode.Count:

				// Old rows go first because their view ids equal cell keys that are about to be
				// reused.
				if (mLayoutRoot != null) {
					mLayoutRoot.removeAllViews();
				}

				mLayoutSize.setVisibility(View.GONE);
				mLayoutColor.setVisibility(View.GONE);
				mLayoutCount.setVisibility(View.VISIBLE);
				lTableView.setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.layout_count))
						.setVisibility(View.VISIBLE);
				// mLayoutRoot is first set here, so handlers that look up cell views need the
				// count panel to have been opened at least once.
				mLayoutRoot = (LinearLayout) findViewById(R.id.root);

				if (mSizeLink != null) {
					mSizeLink.clear();
				}

				mCountRow.clear();
				mCountCell.clear();

				// Example: mSize "S,M,L" gives columns code, name, S, M, L, stored in row 0 under
				// keys 0 to 4.
				mSizeLink.add("代碼");
				mSizeLink.add("顏色");
				String[] sizes = mSize.split(",");
				for (int i = 0; i < sizes.length; i++) {
					mSizeLink.add(sizes[i]);
				}

				// Row 0 holds the titles; row i holds colour i - 1's number and name followed by
				// zeros, so with two colours and three sizes the keys run 0-4, 100-104 and
				// 200-204.
				for (int i = 0; i <= mArrayColorNumber.size(); i++) {
					mCountRow.put(i, i * 100);
					for (int k = 0; k < mSizeLink.size(); k++) {
						if (i == 0) {
							mCountCell.put(i * 100 + k, mSizeLink.get(k));
						} else if (k == 0) {
							mCountCell.put(i * 100 + k,
									mArrayColorNumber.get(i - 1));
						} else if (k == 1) {
							mCountCell.put(i * 100 + k,
									mArrayColorName.get(i - 1));
						} else {
							mCountCell.put(i * 100 + k, "0");
						}
					}
				}

				if (mViewMode == ViewMode.DIRECT) {
					try {
						// mCountList holds one "，"-separated part per colour row, each a
						// ","-separated list of counts per size; a list with fewer parts than rows
						// throws and ends in the catch, leaving the cells written so far.
						String[] numberLevel1 = mCountList.split("，");
						int chk = 0;

						// The grid stays in packs only if every nonzero count divides by nUnit,
						// as the unit toggle checks.
						if (isUnit == 1) {
							for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
								String[] numberLevel2 = numberLevel1[nRow - 1]
										.split(",");
								for (int xx = 0; xx < numberLevel2.length; xx++) {
									if (Utilis.toInt(numberLevel2[xx]) == 0) {
										continue;
									}
									if ((Utilis.toInt(numberLevel2[xx])
											% nUnit != 0)) {
										chk = 1;
										break;
									}
								}
								if (chk == 1) {
									break;
								}
							}
						}

						// Example with nUnit 6: counts 12, 0 and 18 all divide, so the grid shows
						// 2, 0 and 3 packs; a single 13 keeps the whole grid in pieces.
						if (chk == 1 || nUnit <= 1) {
							isUnit = 0;
							((Button) findViewById(R.id.btn_unit)).setText("件");
						} else {
							isUnit = 1;
							((Button) findViewById(R.id.btn_unit)).setText(nUnit
									+ "段");
						}

						for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
							String[] numberLevel2 = numberLevel1[nRow - 1]
									.split(",");
							int nLevel2 = 0;
							int nCellKey = mCountRow.get(nRow);
							// Counts pair with size columns by position; sizes without a count
							// keep 0 and surplus counts are ignored.
							for (int i = 2; i < mSizeLink.size(); i++) {
								if (nLevel2 < numberLevel2.length) {
									int value = Utilis
											.toInt(numberLevel2[nLevel2]);
									if (isUnit == 1) {
										value = Utilis
												.toInt(numberLevel2[nLevel2])
												/ nUnit;
									}
									mCountCell.put((nCellKey) + i,
											String.valueOf(value));
								}
								nLevel2++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
				for (int i = 0; i <= mArrayColorNumber.size(); i++) {
					TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink
							.size()];
					for (int k = 0; k < titles.length; k++) {
						titles[k] = new TableAdapter.TableCell(Wwidth / tabless
								- 8, tableHeight, 1);
					}
					table.add(new TableAdapter.TableRow(titles));
				}

				TableAdapter.TableRow tableRow = table.get(0);
				for (int i = 0; i <= mArrayColorNumber.size(); i++) {
					TableRowView row = new TableRowView(this, tableRow, i);
					mLayoutRoot.addView(row);
				}
				break;
			default:
				break;
			}
		}
	}

	// One grid row of EditText cells. Each cell's id is position * 100 + column, the same as its
	// mCountCell key, which is how every handler finds a cell's view.
	public class TableRowView extends LinearLayout {

		public TableRowView(Context context, TableAdapter.TableRow tableRow,
				int position) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);

			for (int i = 0; i < tableRow.getSize(); i++) {

				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						tableCell.width, tableCell.height);
				layoutParams.setMargins(0, 0, 1, 1);

				EditText textCell = new EditText(context);
				textCell.setSingleLine();
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);

				// A cell with no stored text shows "X".
				if (mCountRow.containsKey(position)) {
					int key = mCountRow.get(position);
					if (mCountCell.containsKey(key + i)) {
						textCell.setText(String.valueOf(mCountCell.get(key + i)));

					} else {
						textCell.setText("X");
					}
				} else {
					textCell.setText("X");
				}

				textCell.setId(position * 100 + i);
				textCell.setTextColor(Color.BLACK);
				// Only count cells (row 1 and up, column 2 and up) get tap and key listeners and a
				// phone keypad; the first count cell takes focus with its text selected.
				if (position >= 1 && i >= 2) {
					textCell.setOnClickListener(new Clickable(position, i));
					textCell.setOnKeyListener(new ClickDown(position, i));
					textCell.setInputType(InputType.TYPE_CLASS_PHONE);
					textCell.setBackgroundResource(R.drawable.keypad_table);

					if (position == 1 && i == 2)

					{
						textCell.setSelection(0, textCell.getText().toString()
								.length());
						textCell.requestFocus();
					}

				} else if (position > 0 && i == 0) {
					String colorN = DBUtil.ColorGetTxt(AIncomePc.this,
							textCell.getText().toString());
					String[] colors = colorN.split(";");
					textCell.setBackgroundColor(Utilis.toInt(colors[2]));
					textCell.setClickable(false);
				} else {
					// Title cells and colour names are grey and not clickable.
					textCell.setBackgroundColor(Color.rgb(208, 208, 208));
					textCell.setClickable(false);
				}

				addView(textCell, layoutParams);
			}

			// The black row background shows through the 1-pixel right and bottom margins as grid
			// lines.
			setBackgroundColor(Color.BLACK);
		}
	}

	// Binds a count cell's row and column so a tap can pass them to handleCount with the current
	// mChoiceMode.
	class Clickable implements View.OnClickListener {
		private int mRow;
		private int mCell;

		Clickable(int row, int cell) {
			mRow = row;
			mCell = cell;
		}

		public void onClick(View v) {
			int id = v.getId();
			handleCount(id, mRow, mCell, mChoiceMode);

		}
	}

	// Any key pressed in a count cell switches mChoiceMode to EDIT, so later taps only store typed
	// text until a choice button is pressed.
	class ClickDown implements View.OnKeyListener {
		private int mRow;
		private int mCell;

		ClickDown(int row, int cell) {
			mRow = row;
			mCell = cell;
		}

		/**
		 * Returning true on key-down consumes those events, so onEDIT rather than the field
		 * handles Enter and the arrow keys; key-up is left to the field.
		 */
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int id = v.getId();
				mChoiceMode = ChoiceMode.EDIT;
				onEDIT(id, mRow, mCell, keyCode);
				return true;
			} else
				return false;
		}
	}

	// Stores the cell's text as a number, then moves focus. Enter or right goes to the next
	// column, wrapping to column 2 of the next row; left goes back, wrapping to the last column of
	// the previous row; up and down stop at the first and last rows. Walking past either end sends
	// focus to the save button. Other keys refocus the same cell.
	private void onEDIT(int id, int row, int cell, int keyCode) {

		int nRow = row;
		int nCell = cell;
		int nid;
		EditText view;
		int nCellKey = mCountRow.get(nRow);

		view = (EditText) mLayoutRoot.findViewById(id);
		int value = Utilis.toInt(view.getText().toString());
		boolean finish = false;
		mCountCell.remove(nCellKey + cell);
		mCountCell.put(nCellKey + cell, String.valueOf(value));

		// Example with sizes in columns 2 to 4: Enter in cell 104 lands on 202, and Enter in the
		// last row's column 4 ends at save.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (cell + 1 < mSizeLink.size()) {
				nCell = cell + 1;
			} else {
				nCell = 2;
				if ((row + 1) < mCountRow.size()) {
					nRow = row + 1;
				} else {
					finish = true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if ((cell - 1) >= 2) {
				nCell = cell - 1;
			} else {
				nCell = mSizeLink.size() - 1;
				if ((row - 1) >= 1) {
					nRow = row - 1;
				} else {
					finish = true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if ((row - 1) >= 1) {
				nRow = row - 1;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if ((row + 1) < mCountRow.size()) {
				nRow = row + 1;
			}
		}

		// The target's text is selected so the next typed value replaces it.
		if (finish == false) {
			nid = nRow * 100 + nCell;
			EditText nview = (EditText) mLayoutRoot.findViewById(nid);
			nview.setSelection(0, nview.getText().toString().length());
			nview.requestFocus();
		} else {
			((Button) findViewById(R.id.btn_save)).requestFocus();
		}

	}

	// Writes the buffer's number into every count cell, overwriting what was there; rows start at
	// 1 and columns at 2.
	private void onSetAll() {
		int nCellKey;
		mAddValue = Utilis.toInt(mBuf.toString());
		for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
			nCellKey = mCountRow.get(nRow);

			for (int i = 2; i < mSizeLink.size(); i++) {
				int value = Utilis.toInt(mCountCell.get((nCellKey) + i));

				value = mAddValue;
				mCountCell.remove((nCellKey) + i);
				mCountCell.put((nCellKey) + i, String.valueOf(value));
				EditText view = (EditText) mLayoutRoot
						.findViewById((nCellKey) + i);
				view.setText(value + "");
			}
		}
	}

	// Applies the buffer according to mode. NORMAL adds a nonzero buffer to the tapped cell (3
	// with buffer 2 gives 5, with -2 gives 1), sets the cell to 0 when the buffer is 0, and keeps
	// the buffer so repeated taps keep adding. ROW sets every count cell of the row, and CELL that
	// column in every row, to the buffer, then clears it. EDIT stores the cell's typed text.
	private void handleCount(int id, int row, int cell, int mode) {
		int nCellKey;
		EditText view;

		mAddValue = Utilis.toInt(mBuf.toString());
		if (mode == ChoiceMode.NORMAL) {
			nCellKey = mCountRow.get(row);
			int value = Utilis.toInt(mCountCell.get(nCellKey + cell));
			if (mAddValue != 0) {
				value += mAddValue;
			} else {
				value = mAddValue;
			}
			mCountCell.remove((nCellKey) + cell);
			mCountCell.put(nCellKey + cell, String.valueOf(value));
			view = (EditText) mLayoutRoot.findViewById(id);
			view.setText(value + "");
		} else if (mode == ChoiceMode.ROW)

		{
			nCellKey = mCountRow.get(row);
			for (int i = 2; i < mSizeLink.size(); i++) {
				int value = Utilis.toInt(mCountCell.get((nCellKey) + i));
				value = mAddValue;
				mCountCell.remove(nCellKey + i);
				mCountCell.put(nCellKey + i, String.valueOf(value));
				view = (EditText) mLayoutRoot.findViewById(nCellKey + i);
				view.setText(value + "");
			}
			cleanNumber();
		} else if (mode == ChoiceMode.CELL)

		{
			for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
				nCellKey = mCountRow.get(nRow);
				int value = Utilis.toInt(mCountCell.get((nCellKey) + cell));

				value = mAddValue;

				mCountCell.remove((nCellKey) + cell);
				mCountCell.put((nCellKey) + cell, String.valueOf(value));
				view = (EditText) mLayoutRoot
						.findViewById((nCellKey) + cell);
				view.setText(value + "");
			}
			cleanNumber();
		} else if (mode == ChoiceMode.EDIT) {
			nCellKey = mCountRow.get(row);
			view = (EditText) mLayoutRoot.findViewById(id);
			int value = Utilis.toInt(view.getText().toString());
			mCountCell.remove(nCellKey + cell);
			mCountCell.put(nCellKey + cell, String.valueOf(value));

		}

	}

	// Handles the panel, save, exit, unit, discount-button, price and discount-field taps; in
	// label modes the panel buttons send labels instead of switching panels.
	class MainClick implements View.OnClickListener {
		public void onClick(View v) {

			int id = v.getId();
			Utilis.runVibrate(AIncomePc.this);
			switch (id) {
			case R.id.btn_exit:
				finish();
				break;

			// Toggles the grid between packs and pieces when nUnit is over 1. Packs to pieces
			// multiplies every count cell; pieces to packs divides only if every nonzero count
			// divides evenly, otherwise it shows a toast and changes nothing. Example with nUnit
			// 3: 6, 0, 9 become 2, 0, 3, and a 7 blocks the switch.
			case R.id.btn_unit: {
				if (nUnit > 1) {
					if (isUnit == 1) {
						for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
							int nCellKey = mCountRow.get(nRow);
							for (int j = 2; j < mSizeLink.size(); j++) {
								int value = Utilis.toInt(mCountCell
										.get(nCellKey + j));

								value = value * nUnit;
								mCountCell.remove(nCellKey + j);
								mCountCell.put(nCellKey + j,
										String.valueOf(value));
								TextView view = (TextView) mLayoutRoot
										.findViewById(nCellKey + j);
								view.setText(value + "");
							}
						}
						isUnit = 0;
						((Button) findViewById(R.id.btn_unit)).setText("件");
					} else {
						int err = 0;
						for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
							int nCellKey = mCountRow.get(nRow);
							for (int j = 2; j < mSizeLink.size(); j++) {
								if (Utilis.toInt(mCountCell.get(nCellKey + j)) != 0
										&& (Utilis.toInt(mCountCell
												.get(nCellKey + j))
												% nUnit != 0)) {
									err = 1;
									break;
								}
							}
							if (err != 0) {
								break;
							}
						}
						if (err == 0) {
							for (int nRow = 1; nRow < mCountRow.size(); nRow++) {
								int nCellKey = mCountRow.get(nRow);
								for (int j = 2; j < mSizeLink.size(); j++) {
									if (Utilis.toInt(mCountCell.get(nCellKey
											+ j)) != 0) {
										int value = Utilis.toInt(mCountCell
												.get(nCellKey + j))
												/ nUnit;
										mCountCell.remove(nCellKey + j);
										mCountCell.put(nCellKey + j,
												String.valueOf(value));
										TextView view = (TextView) mLayoutRoot
												.findViewById(nCellKey + j);
										view.setText(value + "");
									}
								}
							}
							isUnit = 1;
							((Button) findViewById(R.id.btn_unit))
									.setText(nUnit + "段");
						} else {
							Toast.makeText(AIncomePc.this, "沒有整除,(件)無法換算為(段)", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
				break;
			// In modes 0 to 2, saving is allowed only from the count panel; after a save, modes 0
			// and 1 turn into label mode 3 on the same screen while mode 2 closes. Modes 3 and 4
			// send a type-4 label and close; mode 5 saves and closes.
			case R.id.btn_save:
				if (mItemMode <= 2) {
					if (mMode == IncomeMode.Count) {
						if (saveData()) {
							if (mItemMode < 2) {

								mItemMode = 3;
								((Button) findViewById(R.id.btn_size))
										.setText("吊牌1");
								((Button) findViewById(R.id.btn_color))
										.setText("吊牌2");
								((Button) findViewById(R.id.btn_count))
										.setText("條碼3");
								((Button) findViewById(R.id.btn_save))
										.setText("條碼4");
								getDefaultData();
							} else {
								finish();
							}
						}
					} else {
						Toast.makeText(AIncomePc.this, "訊息提示!請於數量頁面存取資料",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (mItemMode == 3) {
						String sendS = makeBarcode("4", mBatch, "0");
						outBarcode(sendS, 4);
						finish();
					} else if (mItemMode == 4) {
						String sendS = makeBarcode("4", mBatch, "1");
						outBarcode(sendS, 4);
						finish();
					} else if (mItemMode == 5) {
						if (saveData()) {
							finish();
						}
					}
				}
				break;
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
			case R.id.btn_size:

				// Leaving the count panel asks for confirmation, and the callback sets NORMAL view
				// so the next grid is not refilled from mCountList.
				if (mItemMode <= 2) {
					if (mMode == IncomeMode.Count) {
						DialogUtilis.showDialogChk(AIncomePc.this, "訊息提示",
								"警告!此資料未存取，若是離開此頁資料將會清空，請問是否離開?",
								new IReqCallback() {
									public void onAction() {
										mViewMode = ViewMode.NORMAL;
										changeMode(IncomeMode.Size);
									}
								});
					} else {
						if (mMode != IncomeMode.Size) {
							changeMode(IncomeMode.Size);
						}
					}
				} else {
					// In label modes each panel button sends its own label type; modes 3 and 4
					// close afterwards while mode 5 stays open.
					if (mItemMode == 3) {
						Toast.makeText(AIncomePc.this,
								"目前選中MID : " + mMID, Toast.LENGTH_SHORT)
								.show();
						String sendS = makeBarcode("1", mBatch, "0");
						outBarcode(sendS, 1);
						finish();
					} else if (mItemMode == 4) {
						Toast.makeText(AIncomePc.this,
								"目前選中貨號 : " + mBatch, Toast.LENGTH_SHORT)
								.show();
						String sendS = makeBarcode("1", mBatch, "1");
						outBarcode(sendS, 1);
						finish();
					} else if (mItemMode == 5) {
						Toast.makeText(AIncomePc.this,
								"目前選中貨號 : " + mBatch, Toast.LENGTH_SHORT)
								.show();
						String sendS = makeBarcode("1", mBatch, "0");
						outBarcode(sendS, 1);
					}
				}
				break;
			case R.id.btn_color:
				if (mItemMode <= 2) {
					if (mMode == IncomeMode.Count) {
						DialogUtilis.showDialogChk(AIncomePc.this, "訊息提示",
								"警告!此資料未存取，若是離開此頁資料將會清空，請問是否離開?",
								new IReqCallback() {
									public void onAction() {
										mViewMode = ViewMode.NORMAL;
										changeMode(IncomeMode.Color);
									}
								});
					} else {
						if (mMode != IncomeMode.Color) {
							changeMode(IncomeMode.Color);
						}
					}
				} else {
					if (mItemMode == 3) {
						// makeBarcode in mode "0" ignores the search argument and reads qdetail by
						// mMID.
						String sendS = makeBarcode("2", mMID + "", "0");
						outBarcode(sendS, 2);
						finish();
					} else if (mItemMode == 4) {
						String sendS = makeBarcode("2", mBatch, "1");
						outBarcode(sendS, 2);
						finish();
					} else if (mItemMode == 5) {
						String sendS = makeBarcode("2", mBatch, "0");
						outBarcode(sendS, 2);
					}
				}
				break;
			// The grid needs a size string and at least one checked colour.
			case R.id.btn_count:
				if (mItemMode <= 2) {
					if (mSize == null || mSize.length() <= 0) {
						Toast.makeText(AIncomePc.this, "請先選擇 Size",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (mColorCheckList.size() <= 0) {
						Toast.makeText(AIncomePc.this, "請選擇任一顏色",
								Toast.LENGTH_SHORT).show();
						return;
					}

					changeMode(IncomeMode.Count);
				} else {
					if (mItemMode == 3) {
						String sendS = makeBarcode("3", mBatch, "0");
						outBarcode(sendS, 3);
						finish();
					} else if (mItemMode == 4) {
						String sendS = makeBarcode("3", mBatch, "1");
						outBarcode(sendS, 3);
						finish();
					} else if (mItemMode == 5) {
						String sendS = makeBarcode("3", mBatch, "0");
						outBarcode(sendS, 3);
					}
				}
				break;
			// Tapping the price or discount field moves the keypad buffer into it and clears the
			// buffer and input.
			case R.id.text_price:
				mUnitprice.setText(mBuf.toString());
				mBuf.delete(0, mBuf.toString().length());
				mBuf.append("");
				aInput = "";
				mInput.setText("");
				mInput.requestFocus();
				break;

			case R.id.text_discount:
				mDiscount.setText(mBuf.toString());
				mBuf.delete(0, mBuf.toString().length());
				mBuf.append("");
				aInput = "";
				mInput.setText("");
				mInput.requestFocus();
				break;
			default:
				break;
			}
		}
	}

	// Builds the printer payload: for each count cell above zero, one block beginning "^KF" plus
	// ID, then goods, colour, size, price and item fields one per line, an "E" line and "~P" with
	// the copy count. sMode "0" reads the qdetail row for mMID; any other value reads the newest
	// qitems row for the search goods number. Returns an empty string when no row matches or no
	// count is above zero.
	private String makeBarcode(String ID, String search, String sMode) {
		String sepa = "\r\n";
		String SQLask;
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cursorAlbun = null;
		StringBuffer sPrice = new StringBuffer();
		StringBuffer bufQ = new StringBuffer();

		if (sMode.equalsIgnoreCase("0")) {
			bufQ.append("select  * from qdetail");
			bufQ.append(" where MID='" + mMID + "'");
			cursorAlbun = db.rawQuery(bufQ.toString(), null);

			String Country = null;

			if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
				cursorAlbun.moveToFirst();
				Cursor cs;
				// The country is the NAME of the qc_country row whose _ID equals the COUNTRY
				// column, or the raw COUNTRY value when no row matches.
				SQLask = "select * from qc_country where _ID="
						+ cursorAlbun.getInt(cursorAlbun
								.getColumnIndex("COUNTRY"));
				cs = db.rawQuery(SQLask, null);
				if (cs.getCount() > 0) {
					cs.moveToFirst();
					Country = cs.getString(cs.getColumnIndex("NAME"));
				} else {
					Country = cursorAlbun.getString(cursorAlbun
							.getColumnIndex("COUNTRY"));
				}
				cs.close();

				int value;
				for (int nRow = 1; nRow < mCountRow.size(); nRow++) {

					int nCellKey = mCountRow.get(nRow);

					for (int i = 2; i < mSizeLink.size(); i++) {
						value = Utilis.toInt(mCountCell.get((nCellKey) + i));

						if (value > 0) {
							sPrice.append("^KF" + ID + sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("GOODSNO"))) + sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("SOURCENO"))) + sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("GOODSNO"))) + "-");
							// Header row key i holds the size title, so this line reads goods
							// number, colour code and size joined by "-".
							sPrice.append(mCountCell.get((nCellKey) + 0) + "-");

							sPrice.append(mCountCell.get(i) + sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("GOODSNAME")))
									+ sepa);

							// Lists longer than four entries are shortened to first, second and
							// last: "01,02,03,04,05" becomes "01,02~05".
							String[] ColNoE = mSplitColorNo.split(",");
							if (ColNoE.length > 4) {
								sPrice.append(ColNoE[0] + "," + ColNoE[1] + "~"
										+ ColNoE[ColNoE.length - 1] + sepa);
							} else {
								sPrice.append(mSplitColorNo + sepa);
							}

							String[] ColE = mSplitColor.split(",");
							if (ColE.length > 4) {
								sPrice.append(ColE[0] + "," + ColE[1] + "~"
										+ ColE[ColE.length - 1] + sepa);
							} else {
								sPrice.append(mSplitColor + sepa);
							}

							String[] SizeE = mSplitSizes.split(",");
							if (SizeE.length > 4) {
								sPrice.append(SizeE[0] + "," + SizeE[1] + "~"
										+ SizeE[SizeE.length - 1] + sepa);
							} else {
								sPrice.append(mSplitSizes + sepa);
							}

							sPrice.append(mCountCell.get((nCellKey) + 0) + sepa);
							sPrice.append(mCountCell.get((nCellKey) + 1) + sepa);
							sPrice.append(mCountCell.get(i) + sepa);

							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("SUPPLY")))
									+ sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("BATCH")))
									+ sepa);

							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun.getColumnIndex("P0")))
									+ sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun.getColumnIndex("P4")))
									+ sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun.getColumnIndex("P5")))
									+ sepa);

							sPrice.append(season[cursorAlbun.getInt(cursorAlbun
									.getColumnIndex("SEASON"))]
									+ sepa);

							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("UNIT"))) + sepa);

							// Six quality lines from the qc_quality row named by QUALITY_ID.
							String[] Quality = new String[6];
							Quality = getQuality(cursorAlbun.getString(cursorAlbun
									.getColumnIndex("QUALITY_ID")));
							for (int s = 0; s < 6; s++) {
								sPrice.append(Quality[s] + sepa);
							}
							sPrice.append(Country + sepa);
							// Code built from the qc_default rules; it requires getDefaultData to
							// have loaded a row.
							sPrice.append(getmCode(cursorAlbun, 0) + sepa);

							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun.getColumnIndex("UNIT2")))
									+ sepa);
							sPrice.append(DBCloud
									.chkStrB(cursorAlbun
											.getString(cursorAlbun
													.getColumnIndex("CREATEDATETIME")))
									+ sepa);

							sPrice.append("E" + sepa);
							int printn = Utilis.toInt(mCountCell
									.get((nCellKey) + i));

							// Copies are the count divided by nbar rounded up: count 7 with nbar 3
							// gives (7 + 2) / 3 = 3.
							if (nbar > 1) {
								printn = (printn + (nbar - 1)) / nbar;
							}
							sPrice.append("~P" + String.valueOf(printn) + sepa);

						}
					}

				}

			}
		} else {
			bufQ.append("select distinct * from qitems");
			bufQ.append(" where GOODSNO=?");
			bufQ.append(" order by CREATEDATETIME DESC ");
			cursorAlbun = db.rawQuery(bufQ.toString(),
					new String[] { String.valueOf(search) });

			if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
				cursorAlbun.moveToFirst();
				int value;

				for (int nRow = 1; nRow < mCountRow.size(); nRow++) {

					int nCellKey = mCountRow.get(nRow);

					for (int i = 2; i < mSizeLink.size(); i++) {
						value = Utilis.toInt(mCountCell.get((nCellKey) + i));

						if (value > 0) {
							sPrice.append("^KF" + ID + sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("GOODSNO"))) + sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("SOURCENO"))) + sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("GOODSNO"))) + "-");
							sPrice.append(mCountCell.get((nCellKey) + 0) + "-");
							sPrice.append(mCountCell.get(i) + sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("GOODSNAME")))
									+ sepa);

							// This branch overwrites the activity's colour-number, colour and size
							// strings from the qitems row, and they stay changed after the method
							// returns; colour numbers here split on the full-width comma.
							mSplitColorNo = cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("UNIT2"));
							mSplitColor = cursorAlbun.getString(cursorAlbun
									.getColumnIndex("COLORS"));
							mSplitSizes = cursorAlbun.getString(cursorAlbun
									.getColumnIndex("SIZES"));

							String[] ColNoE = mSplitColorNo.split("，");
							if (ColNoE.length > 4) {
								sPrice.append(ColNoE[0] + "," + ColNoE[1] + "~"
										+ ColNoE[ColNoE.length - 1] + sepa);
							} else {
								sPrice.append(mSplitColorNo + sepa);
							}

							String[] ColE = mSplitColor.split(",");
							if (ColE.length > 4) {
								sPrice.append(ColE[0] + "," + ColE[1] + "~"
										+ ColE[ColE.length - 1] + sepa);
							} else {
								sPrice.append(mSplitColor + sepa);
							}

							String[] SizeE = mSplitSizes.split(",");
							if (SizeE.length > 4) {
								sPrice.append(SizeE[0] + "," + SizeE[1] + "~"
										+ SizeE[SizeE.length - 1] + sepa);
							} else {
								sPrice.append(mSplitSizes + sepa);
							}

							sPrice.append(mCountCell.get((nCellKey) + 0) + sepa);
							sPrice.append(mCountCell.get((nCellKey) + 1) + sepa);
							sPrice.append(mCountCell.get(i) + sepa);

							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("SUPPLY")))
									+ sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("BATCH")))
									+ sepa);

							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun.getColumnIndex("P0")))
									+ sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun.getColumnIndex("P4")))
									+ sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun.getColumnIndex("P5")))
									+ sepa);

							sPrice.append(season[cursorAlbun.getInt(cursorAlbun
									.getColumnIndex("SEASON"))]
									+ sepa);
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("ORDDATE")))
									+ sepa);
							// Quality lines always come from qc_quality row _ID 1 here.
							String[] Quality = getQuality("1");
							for (int s = 0; s < 6; s++) {
								sPrice.append(Quality[s] + sepa);
							}
							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("COUNTRY")))
									+ sepa);

							// Flag 1 makes getmCode take its date from FORMDATE instead of
							// CREATEDATETIME.
							sPrice.append(getmCode(cursorAlbun, 1) + sepa);

							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun.getColumnIndex("YEAR")))
									+ sepa);

							sPrice.append(DBCloud.chkStrB(cursorAlbun
									.getString(cursorAlbun
											.getColumnIndex("FORMDATE")))
									+ sepa);

							sPrice.append("E" + sepa);

							int printn = Utilis.toInt(mCountCell
									.get((nCellKey) + i));

							if (nbar > 1) {
								printn = (printn + (nbar - 1)) / nbar;
							}
							sPrice.append("~P" + String.valueOf(printn) + sepa);
						}
					}

				}
			}
		}
		db.close();
		cursorAlbun.close();
		return sPrice.toString();
	}

	// Loads the first qc_default row into mDefaultData. With no rows mDefaultData keeps its
	// previous value, and getmCode reads its fields directly, so label building needs this to have
	// found a row.
	private void getDefaultData() {
		Cursor cursor;
		SQLiteDatabase sdb = Utilis.getDB(AIncomePc.this);
		if (sdb != null) {
			cursor = sdb.rawQuery("select * from qc_default", null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						mDefaultData = new DefaultData();
						mDefaultData.nYear = cursor.getInt(cursor
								.getColumnIndex("YEAR"));
						mDefaultData.employ = cursor.getString(cursor
								.getColumnIndex("EMPLOY"));
						mDefaultData.nBarOut = cursor.getInt(cursor
								.getColumnIndex("BAROUT"));
						mDefaultData.nFileOut = cursor.getInt(cursor
								.getColumnIndex("FILEOUT"));
						mDefaultData.nPrintOut = cursor.getInt(cursor
								.getColumnIndex("PRINTOUT"));

						mDefaultData.nCa1 = cursor.getInt(cursor
								.getColumnIndex("CA1"));
						mDefaultData.nCa2 = cursor.getInt(cursor
								.getColumnIndex("CA2"));
						mDefaultData.nCa3 = cursor.getInt(cursor
								.getColumnIndex("CA3"));

						mDefaultData.nCb1 = cursor.getInt(cursor
								.getColumnIndex("CB1"));
						mDefaultData.nCb2 = cursor.getInt(cursor
								.getColumnIndex("CB2"));
						mDefaultData.nCb3 = cursor.getInt(cursor
								.getColumnIndex("CB3"));

						mDefaultData.nCc1 = cursor.getInt(cursor
								.getColumnIndex("CC1"));
						mDefaultData.nCc2 = cursor.getInt(cursor
								.getColumnIndex("CC2"));
						mDefaultData.nCc3 = cursor.getInt(cursor
								.getColumnIndex("CC3"));

						mDefaultData.nCd1 = cursor.getInt(cursor
								.getColumnIndex("CD1"));
						mDefaultData.nCd2 = cursor.getInt(cursor
								.getColumnIndex("CD2"));
						mDefaultData.nCd3 = cursor.getInt(cursor
								.getColumnIndex("CD3"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
					cursor = null;
				}
			}
			sdb.close();
			sdb = null;
		}
	}

	// Builds a short code from eight comma-joined fields: 1 padded P3, 2 P5, 3 P2, 4 P0, 5 SUPPLY,
	// 6 date digits, 7 P4, 8 padded P1. Four qc_default rules (CA to CD) each pick field n1 (from
	// 1), start n2 (from 1) and length n3, and the picks are joined in that order; a rule with n1
	// or n2 of 0 is skipped.
	private String getmCode(Cursor cursor, int check) {
		StringBuffer sPrice = new StringBuffer();
		// Padding adds one zero to 2- or 3-digit values and two to 1-digit ones: 5 gives "005", 42
		// gives "042", 123 gives "0123"; longer values stay as they are.
		String PR3 = cursor.getInt(cursor.getColumnIndex("P3")) + "";
		if (PR3.length() == 3 || PR3.length() == 2) {
			PR3 = "0" + PR3;
		} else if (PR3.length() == 1) {
			PR3 = "00" + PR3;
		}

		String PR1 = cursor.getInt(cursor.getColumnIndex("P1")) + "";
		if (PR1.length() == 3 || PR1.length() == 2) {
			PR1 = "0" + PR1;
		} else if (PR1.length() == 1) {
			PR1 = "00" + PR1;
		}

		String dPrice;
		String dDay = "CREATEDATETIME";
		if (check == 1) {
			dDay = "FORMDATE";
		}

		// The date field takes characters 3-4, 6-7 and from 9 on, which for a "YYYY-MM-DD" value
		// gives two-digit year, month and day; a value shorter than 8 characters throws.
		dPrice = PR3 + "," + cursor.getString(cursor.getColumnIndex("P5"))
				+ "," + cursor.getString(cursor.getColumnIndex("P2")) + ","
				+ cursor.getString(cursor.getColumnIndex("P0")) + ","
				+ cursor.getString(cursor.getColumnIndex("SUPPLY")) + ","
				+ cursor.getString(cursor.getColumnIndex(dDay)).substring(2, 4)
				+ cursor.getString(cursor.getColumnIndex(dDay)).substring(5, 7)
				+ cursor.getString(cursor.getColumnIndex(dDay)).substring(8)
				+ "," + cursor.getString(cursor.getColumnIndex("P4")) + ","
				+ PR1;

		// A comma inside any field value adds parts and shifts the field numbers the rules refer
		// to.
		String[] arrayW = dPrice.split(",");

		// Example rule n1 1, n2 2, n3 2 on "0123": its length 4 is not below 2 + 2 - 1 = 3, so
		// substring(1, 3) gives "12"; a field shorter than n2 + n3 - 1 is appended whole.
		if (mDefaultData.nCa1 > 0 && mDefaultData.nCa2 > 0) {
			if (arrayW[mDefaultData.nCa1 - 1].length() < mDefaultData.nCa3
					+ mDefaultData.nCa2 - 1) {
				sPrice.append(arrayW[mDefaultData.nCa1 - 1]);
			} else {
				sPrice.append(arrayW[mDefaultData.nCa1 - 1].substring(
						mDefaultData.nCa2 - 1, (mDefaultData.nCa3 - 1)
								+ mDefaultData.nCa2));
			}
		}
		if (mDefaultData.nCb1 > 0 && mDefaultData.nCb2 > 0) {
			if (arrayW[mDefaultData.nCb1 - 1].length() < mDefaultData.nCb3
					+ mDefaultData.nCb2 - 1) {
				sPrice.append(arrayW[mDefaultData.nCb1 - 1]);
			} else {
				sPrice.append(arrayW[mDefaultData.nCb1 - 1].substring(
						mDefaultData.nCb2 - 1, (mDefaultData.nCb3 - 1)
								+ mDefaultData.nCb2));
			}
		}
		if (mDefaultData.nCc1 > 0 && mDefaultData.nCc2 > 0) {
			if (arrayW[mDefaultData.nCc1 - 1].length() < mDefaultData.nCc3
					+ mDefaultData.nCc2 - 1) {
				sPrice.append(arrayW[mDefaultData.nCc1 - 1]);
			} else {
				sPrice.append(arrayW[mDefaultData.nCc1 - 1].substring(
						mDefaultData.nCc2 - 1, (mDefaultData.nCc3 - 1)
								+ mDefaultData.nCc2));
			}
		}
		if (mDefaultData.nCd1 > 0 && mDefaultData.nCd2 > 0) {
			if (arrayW[mDefaultData.nCd1 - 1].length() < mDefaultData.nCd3
					+ mDefaultData.nCd2 - 1) {
				sPrice.append(arrayW[mDefaultData.nCd1 - 1]);
			} else {
				sPrice.append(arrayW[mDefaultData.nCd1 - 1].substring(
						mDefaultData.nCd2 - 1, (mDefaultData.nCd3 - 1)
								+ mDefaultData.nCd2));
			}
		}
		return sPrice.toString();
	}

	private TextWatcher watcherCount = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	// Sends one payload to a TCP printer and shows the outcome in a toast. labelType 4 uses the address
	// and port from the SYS/DEV settings; all other values use barStr[1] and barStr[2]. Android
	// forbids network use on the UI thread, so the lookup, connect and write run on a worker
	// thread; the UI thread waits for it (the connect up to 5 s plus two 500 ms pauses) and then
	// shows the toast for what the worker caught.
	private void outBarcode(String sendText, int labelType) {
		Socket socket = new Socket();
		int port;
		String address = barStr[1];
		port = Utilis.toInt(barStr[2]);
		if (labelType == 4) {
			address = Utilis.getIni(this, "SYS", "DEV", 5);
			port = Utilis.toInt(Utilis.getIni(this, "SYS", "DEV", 6));
		}
		final String host = address;
		final int hostPort = port;
		final IOException[] failed = new IOException[1];
		try {
			byte[] data;
			// The UTF-8 round trip decodes with the default charset, UTF-8 on Android, so the text
			// is unchanged; the bytes sent are its Big5 encoding, with unmappable characters
			// replaced.
			String temp = new String(sendText.getBytes("UTF8"));
			data = temp.getBytes("BIG5");
			Thread sender = new Thread(new Runnable() {
				public void run() {
					try {
						InetAddress serverAddr = InetAddress.getByName(host);
						SocketAddress sc_add = new InetSocketAddress(serverAddr,
								hostPort);
						socket.connect(sc_add, 5000);
						DataOutputStream out = new DataOutputStream(
								socket.getOutputStream());
						SystemClock.sleep(500);
						out.write(data, 0, data.length);
						SystemClock.sleep(500);
						out.flush();
					} catch (IOException e) {
						failed[0] = e;
					}
				}
			});
			sender.start();
			sender.join();
			// The worker's exception is rethrown here so the catch chain below picks the toast;
			// UnknownHostException and SocketException are caught before the general IOException.
			if (failed[0] != null) {
				throw failed[0];
			}
			Toast.makeText(AIncomePc.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG)
					.show();

		} catch (UnknownHostException e1) {
			Toast.makeText(AIncomePc.this, "InetAddress物件建立失敗!!",
					Toast.LENGTH_LONG).show();
		} catch (SocketException e) {
			Toast.makeText(AIncomePc.this, "socket建立失敗", Toast.LENGTH_LONG)
					.show();
		} catch (IOException | InterruptedException e) {
			Toast.makeText(AIncomePc.this, "傳送失敗", Toast.LENGTH_LONG).show();
		} finally {
			// The socket is closed in every outcome, after the worker has ended.
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				Toast.makeText(AIncomePc.this, "socket關閉失敗",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	// Returns six strings from columns 1 to 6 of the qc_quality row whose _ID equals ID, in column
	// order. Empty or null values and a missing row give " ", and the 2nd, 4th and 6th values get
	// "%" appended, so "60" there becomes "60%".
	private String[] getQuality(String ID) {
		String[] quality = new String[] { " ", " ", " ", " ", " ", " " };
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = null;
		String SQLask = "select * from qc_quality where _ID=?";
		cs = db.rawQuery(SQLask, new String[] { String.valueOf(ID) });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			for (int i = 0; i < 6; i++) {
				if (cs.getString(i + 1) != null
						&& cs.getString(i + 1).length() != 0) {
					if (i % 2 == 1) {
						quality[i] = cs.getString(i + 1) + "%";
					} else {
						quality[i] = cs.getString(i + 1);
					}
				} else {
					quality[i] = " ";
				}
			}
		}
		db.close();
		cs.close();
		return quality;
	}

	// Turns the grid into storage form: distinct colour numbers and names joined by "，", distinct
	// sizes joined by ",", and a count list with "，" between colours and "," between sizes, with
	// the total in pieces. Modes 0 to 2 then update the qdetail row for mMID and sync its qitems
	// rows, and the result intent carries the lists, total, price and discount. Returns false only
	// when the qdetail update changes no row.
	public boolean saveData() {
		SQLiteDatabase dbC = Utilis.getDB(AIncomePc.this);
		String[] tt = { "", "", "" };
		String Coln = null;
		String Col = null;
		int chk1, chk2;
		// Count matrix indexed by grid row and size position, pre-filled with "0"; it holds at
		// most 31 colours and 31 sizes.
		String[][] colsiz = new String[31][31];
		String[] XmColn = { "" };
		String[] XmCol = { "" };
		String[] XmSiz = { "" };
		String cntList = "";
		String cntList_mode2 = "";
		String value;
		int nCellKey, w;
		int nRow;
		int t1 = -1, t2 = -1;
		int[] mIDt = new int[1];
		for (int y = 0; y <= 30; y++) {
			for (int z = 0; z <= 30; z++) {
				colsiz[y][z] = "0";
			}
		}

		int totalIn = 0;
		// Colour numbers already collected are skipped, so tt[0] and tt[1] list each number once;
		// t1 ends as the distinct count minus one.
		for (int i = 0; i < mArrayColorNumber.size(); i++) {
			Coln = mArrayColorNumber.get(i);
			Col = mArrayColorName.get(i);
			chk1 = -1;
			for (int z = 0; z <= t1; z++) {
				if (XmColn[z].equalsIgnoreCase(Coln)) {
					chk1 = z;
				}
			}
			if (chk1 < 0) {
				if (++t1 > 0) {
					tt[0] += "，";
					tt[1] += "，";
				}
				tt[0] += Coln;
				tt[1] += Col;
				XmColn = tt[0].split("，");
				XmCol = tt[1].split("，");
				chk1 = t1;
			}
		}
		for (nRow = 1; nRow < mCountRow.size(); nRow++) {
			nCellKey = mCountRow.get(nRow);
			for (int j = 2; j < mSizeLink.size(); j++) {
				value = mCountCell.get((nCellKey) + j);
				// In pack mode counts are stored as pieces: 2 packs with nUnit 6 are saved as 12.
				if (isUnit == 1 && nUnit > 1 && Utilis.toInt(value) != 0) {
					value = String.valueOf(Utilis.toInt(value) * nUnit);
				}

				chk2 = -1;
				for (w = 0; w <= t2; w++) {
					if (XmSiz[w].equalsIgnoreCase(mSizeLink.get(j))) {
						chk2 = w;
					}
				}
				if (chk2 < 0) {
					if (++t2 > 0) {
						tt[2] += ",";
					}
					tt[2] += mSizeLink.get(j);
					XmSiz = tt[2].split(",");
					chk2 = t2;
				}

				// Size titles are also de-duplicated, with chk2 the size's position in tt[2].
				colsiz[nRow - 1][chk2] = value;
				totalIn += Utilis.toInt(value);
			}
		}

		// Example with two colours, sizes S and M, and counts 3, 0 and 1, 2: cntList is "3,0，1,2"
		// and cntList_mode2 is "0,0，0,0".
		for (int i = 0; i <= t1; i++) {
			if (i > 0) {
				cntList += "，";
				cntList_mode2 += "，";
			}
			for (int j = 0; j <= t2; j++) {
				if (j > 0) {
					cntList += ",";
					cntList_mode2 += ",";
				}
				cntList += colsiz[i][j];
				cntList_mode2 += "0";
			}
		}

		if (mItemMode <= 2) {
			boolean chked = true;

			// Mode 2 with colour and size lists equal to the caller's skips the database work, but
			// the result is still returned below.
			if (mItemMode == 2 && tt[0].equalsIgnoreCase(mSplitColorNo)
					&& tt[1].equalsIgnoreCase(mSplitColor)
					&& tt[2].equalsIgnoreCase(mSplitSizes)) {
				chked = false;
			}

			if (chked) {
				ContentValues values = new ContentValues();
				mSplitSizes = tt[2];
				mSplitColorNo = tt[0];
				mSplitColor = tt[1];
				values.put("SIZE", tt[2]);
				values.put("COLOR", tt[1]);
				values.put("COLORNO", tt[0]);

				// Mode 2 stores an all-zero count list and IMPO 0; other modes store the counts
				// and their total.
				if (mItemMode == 2) {
					values.put("INLIST", cntList_mode2);
					values.put("IMPO", 0);
				} else {
					values.put("INLIST", cntList);
					values.put("IMPO", totalIn);
				}
				String[] args = { String.valueOf(mMID) };
				// A failed update returns false without setting a result, so callers of saveData
				// keep the screen open.
				int success = dbC.update("qdetail", values, "MID=?", args);
				if (success <= 0) {
					Toast.makeText(AIncomePc.this, "修改資料失敗", Toast.LENGTH_SHORT)
							.show();
					dbC.close();
					return false;
				} else {
					Toast.makeText(AIncomePc.this, "修改資料成功", Toast.LENGTH_SHORT)
							.show();

					// The item is reloaded so qitems can be synced to its stored values.
					mItemData = DBUtil.CItem.getData(this, mMID, true);

					if (DSend[8].equalsIgnoreCase("1")) {

						Toast.makeText(AIncomePc.this, "單品上傳雲端!!",
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent();
						intent.setClass(AIncomePc.this, MakeTransDetail.class);
						intent.putExtra("make_batch", mItemData.batch);
						intent.putExtra("make_mode", 0);
						intent.putExtra("make_kind", 0);
						intent.putExtra("make_user", mItemData.GoodsNo);
						intent.putExtra("make_01", 1);
						startActivity(intent);
					}

					String pic = String.valueOf(mItemData.pic1);
					String colors = String.valueOf(mItemData.mColors);
					String sizes = String.valueOf(mItemData.mSizes);
					String colorsNo = String.valueOf(mItemData.mColorsNo);
					String goodsName = String.valueOf(DBCloud
							.chkStrB(mItemData.goodsname));
					// Each value is bound twice, once to set the column and once in the inequality
					// test, so only qitems rows that differ in at least one of these columns are
					// written.
					dbC.execSQL("update qitems set "
							+ " PIC=?, COLORS=?, SIZES=?, UNIT2=?, GOODSNAME=?,"
							+ " P0=?,P1=?,P2=?, P3=?, P4=?, P5=?"
							+ " where GOODSNO=?"
							+ " and ( PIC<>? or COLORS<>? or SIZES<>?"
							+ " or UNIT2<>? or GOODSNAME<>?"
							+ " or P0<>? or P1<>? or P2<>?"
							+ " or P3<>? or P4<>? or P5<>? )",
							new Object[] { pic, colors, sizes, colorsNo,
									goodsName, mItemData.dP0, mItemData.dP1,
									mItemData.dP2, mItemData.dP3,
									mItemData.dP4, mItemData.dP5,
									String.valueOf(mItemData.GoodsNo), pic,
									colors, sizes, colorsNo, goodsName,
									String.valueOf(mItemData.dP0),
									String.valueOf(mItemData.dP1),
									String.valueOf(mItemData.dP2),
									String.valueOf(mItemData.dP3),
									String.valueOf(mItemData.dP4),
									String.valueOf(mItemData.dP5) });
				}
			}
		}

		// The result is set on every path that reaches here, including mode 5 and mode 2 with
		// unchanged lists.
		dbC.close();
		Intent intent = new Intent();
		intent.putExtra("item_impo", totalIn);
		intent.putExtra("item_size", tt[2]);
		intent.putExtra("item_color", tt[1]);
		intent.putExtra("item_colorno", tt[0]);
		intent.putExtra("item_countlist", cntList);
		intent.putExtra("unitprice", Utilis.toDouble(mUnitprice.getText()
				.toString()));
		intent.putExtra("discount", Utilis.toDouble(mDiscount.getText()
				.toString()));
		setResult(RESULT_OK, intent);

		return true;
	}

	// Returns the PIC value of the qc_color row whose NO equals key, or 0 when there is none.
	private int ColorGetnumber(Context context, String key) {
		int number = 0;
		SQLiteDatabase db;
		Cursor cs;
		db = Utilis.getDB(context);
		cs = null;
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
		cs = db.rawQuery(mySqlBuf.toString(),
				new String[] { String.valueOf(key) });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			number = cs.getInt(1);
		}
		db.close();
		cs.close();
		return number;
	}

	// Colour list for the colour panel: every qc_color row ordered by NO, each with a checkbox
	// bound to mColorCheckList by position.
	public class ColorAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private LinkedList<ColorData> mList = null;

		public ColorAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mList = new LinkedList<ColorData>();
			getData(context);
		}

		public ColorData getColorData(int pos) {
			return this.mList.get(pos);
		}

		public String getColorName(int pos) {
			return this.mList.get(pos).name;
		}

		public String getColorNumber(int pos) {
			return this.mList.get(pos).number;
		}

		/**
		 * Rebuilds the list from qc_color; the positions it assigns are the keys used in
		 * mColorCheckList.
		 */
		public void getData(Context context) {
			if (mList != null) {
				mList.clear();
			}

			SQLiteDatabase db = Utilis.getDB(context);
			Cursor cursor = db.rawQuery(
					"select * from qc_color order by NO", null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							ColorData data = new ColorData();
							data.id = cursor.getInt(cursor
									.getColumnIndex("_ID"));
							data.color = cursor.getInt(cursor
									.getColumnIndex("PIC"));
							data.name = cursor.getString(cursor
									.getColumnIndex("TXT"));
							data.number = cursor.getString(cursor
									.getColumnIndex("NO"));
							mList.add(data);
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
					cursor = null;
				}
			}

			db.close();
			db = null;
		}

		public int getCount() {
			return mList.size();
		}

		/**
		 * Rows are identified only by position; getItem and getItemId return fixed values.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		private class ViewHolder {
			TextView textName;
			ImageView textColor;
			CheckBox check;
		}

		/**
		 * Reuses recycled row views through ViewHolder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_color, null);

				holder = new ViewHolder();
				holder.textName = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.textColor = (ImageView) convertView
						.findViewById(R.id.text_color);

				holder.check = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.check.setVisibility(View.VISIBLE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ColorData data = mList.get(position);
			holder.textColor.setBackgroundColor(data.color);
			holder.textName.setText(data.number + " " + data.name);

			// The listener is detached before restoring the checked state so a recycled row does
			// not fire the previous position's RadioCheck.
			holder.check.setOnCheckedChangeListener(null);
			holder.check.setChecked(mColorCheckList.containsKey(position));
			holder.check
					.setOnCheckedChangeListener(new RadioCheck(position));

			// Colours whose number occurs anywhere in mSplitColorNo are forced on after the
			// listener is attached, so this also adds them to the check map and colour lists;
			// indexOf is a substring test, so number "1" also matches "01".
			if (mSplitColorNo != null && mSplitColorNo.length() > 0
					&& mSplitColorNo.indexOf(data.number) >= 0) {
				holder.check.setChecked(true);
			}
			return convertView;
		}

		private class RadioCheck implements
				CompoundButton.OnCheckedChangeListener {
			private int mPosition = 0;

			public RadioCheck(int nPos) {
				mPosition = nPos;
			}

			/**
			 * Checking adds the position to mColorCheckList and appends the number and name unless
			 * the position is already checked; unchecking removes the position and the first grid
			 * entry with that number.
			 */
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int nChoick = 1;
				ColorData data = mList.get(mPosition);

				if (isChecked) {
					if (mColorCheckList.containsKey(mPosition) == false) {
						mColorCheckList.put(mPosition, nChoick);
						mArrayColorNumber.add(data.number);
						mArrayColorName.add(data.name);
					}
				} else {
					if (mColorCheckList.containsKey(mPosition)) {
						mColorCheckList.remove(mPosition);

						for (int i = 0; i < mArrayColorNumber.size(); i++) {
							if (mArrayColorNumber.get(i).equalsIgnoreCase(
									data.number)) {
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

	// Panels of the screen, used by changeMode and mMode.
	public interface IncomeMode {
		int Size = 0;
		int Color = 1;
		int Count = 2;
	}

	public interface CountMode {
		int PLUS = 0;
		int NEGATIVE = 1;
	}

	public interface ViewMode {
		int NORMAL = 0;
		int DIRECT = 1;
	}

	// EDIT is set by key presses in a cell; handleCount gives NORMAL, ROW, CELL and EDIT their own
	// behaviour, and any other value does nothing there.
	public interface ChoiceMode {
		int NORMAL = 0;
		int ROW = 1;
		int CELL = 2;
		int ALL = 3;
		int EDIT = 6;
	}

}
