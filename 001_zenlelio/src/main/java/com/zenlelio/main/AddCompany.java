/*
 * Lets the user create or edit one supplier row in the qfact table, including a picture taken by
 * camera or picked from the gallery. onCreate reads the mode and factno extras and loads the
 * qc_country lists first, because the load and the form filling both index them by country id.
 * When mode is 1 the row is loaded by getData; otherwise a new FactData is seeded with defaults.
 * Camera, gallery and country-picker results return through onActivityResult, which updates mData,
 * edpic and the preview. saveData validates the form, inserts or updates the row, and returns the
 * saved key to the caller.
 */
package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.code.CodeList;
import com.zenlelio.format.DefaultData;
import com.zenlelio.format.FactData;
import com.zenlelio.lib.Calculator;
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

@SuppressLint("InflateParams")
public class AddCompany extends Activity{
	/**
	 * Request code for the CodeList country picker; onActivityResult matches it only together with
	 * RESULT_OK.
	 */
	private int COUNTRY_CODE   = 1001;
	/**
	 * Mode from the intent: 1 makes onCreate load an existing row, and saveData updates whenever
	 * it is nonzero and inserts when it is 0.
	 */
	private int mMode          = 0; 
	/**
	 * Key of the row being edited, used as the WHERE argument on update; it is "" for a new record
	 * and holds the saved factno after a successful save.
	 */
	private String  mFactNo    = null;
	/**
	 * Form model: filled by getData or by defaults, and later changed by the country picker;
	 * saveData reads its deptno and nCountry.
	 */
	private FactData mData     = null;
	
	/**
	 * The name, icon and id lists are filled together by getCountryData in _ID order, so a country
	 * id n is looked up at index n-1 (id 3 reads index 2).
	 */
	private ArrayList<String> mCountryList 		= new ArrayList<String>();	
	private ArrayList<String> mCountryIcon		= new ArrayList<String>();
	private ArrayList<Integer> mCountryId 		= new ArrayList<Integer>();
	/**
	 * Path of the supplier picture written to the PIC column; it comes from the row, from a
	 * generated name for new records, or from the camera or gallery.
	 */
	String edpic = "";
	private int rotationInDegrees = 0;
	/**
	 * Static fallback rotation read from the ini BACKOUT value in onCreate; exifToDegrees returns
	 * it for any orientation other than 90, 180 or 270.
	 */
	private static int nPicDegree = 0;
	/**
	 * Preview of the latest camera capture, kept across results so a failed decode leaves the
	 * previous preview shown.
	 */
	Bitmap mBitmap = null;
	/**
	 * Six spinner entries; the chosen position 0 to 5 is saved as TRADETYPE and restored with
	 * setSelection.
	 */
	private	static final String[] mTradeTypes = {"外幣","成本","中盤","批發","網購","零售"};
	
	ImageView  OutPhoto       = null;
	Uri mImageCaptureUri      = null;
	private String mImagePath = null;
	public static final int PHOTOHRAPH = 1009;
	/**
	 * PHOTOZOOM equals PHOTOCODE (both 2), so gallery results from eventImgFile are handled in the
	 * PHOTOZOOM branch.
	 */
	public static final int PHOTOZOOM = 2; 
	public static final int PHOTORESOULT = 3;
	
	/**
	 * Folder for camera files and generated picture names, built from the external storage path
	 * followed by the ini value.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ Utilis.getIni(this,"SYS","YEAR",8);
	public static final String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()	+ File.separator + "zenlelio" + File.separator;
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.company_layout);
	      setTitle("廠商主檔編輯");
	      // Any mode other than 1 takes the else branch and starts a new record.
	      mMode    = getIntent().getIntExtra("mode", 0);
	      mFactNo  = getIntent().getStringExtra("factno");
	      nPicDegree = Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 8));
	      // Must run before getData, since getData maps COUNTRY to a name through mCountryList.
	      getCountryData(this);
	      if(mMode == 1){
	    	  if(mFactNo!=null)
	    		  getData(mFactNo);
	      }else{
	    	  mData = new FactData();
	    	  // A new record takes its default country icon, name and id from DefaultData.
	    	  DefaultData defdata = DBUtil.Default.getDefaultData(this);
	    	  ((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this,defdata.strCountryPic));
	    	  mData.country = defdata.country;
	    	  mData.nCountry = defdata.nCountry;
	    	  mData.deptno   = Utilis.getIni(this,"SYS","DEPT",1);
	    	  // Keeps the 12 characters at indexes 2 to 13 of the system time string.
	    	  mData.time     = DateUtil.getSystemTime().substring(2,14);
	    	  // empid "1" selects radio_state_2 further down, the same state saveData maps back to
	    	  // "1".
	    	  mData.empid    = "1";
	    	  mData.dDiscount = 100;
	    	  mData.nState   = "1";
	    	  mFactNo        = "";
	    	  ((EditText)findViewById(R.id.edit_datetime)).setText(mData.time);
	    	  // The generated path gives a later gallery pick a file to write into.
	    	  edpic = filepath + File.separator + "cu" + DateUtil.getSystemTime() + ".png";
	    	  ((RadioGroup)findViewById(R.id.group_state)).check(R.id.radio_state_2);
	      }
		  OutPhoto   = (ImageView) findViewById(R.id.img_item);	      

	    ((RelativeLayout)findViewById (R.id.layout_img_item)).setOnClickListener(new MainClick());
	    
	      // With mode 1 and no matching row, getData leaves mData null and this block is skipped.
	      if(mData!=null){
	    	  // Clamps the id so the icon index nCountry-1 is never negative; an id of 0 becomes 1
	    	  // and reads index 0.
	    	  if(mData.nCountry<=0)
	    		  mData.nCountry = 1;
	    	  ((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, mCountryIcon.get(mData.nCountry-1)));
	    	  ((EditText)findViewById(R.id.edit_country)).setText(mData.country);
	    	  ((EditText)findViewById(R.id.edit_factno)).setText(mData.factno);
	    	  ((EditText)findViewById(R.id.edit_factname)).setText(mData.factname);
	    	  ((EditText)findViewById(R.id.edit_email)).setText(mData.email);
	    	  ((EditText)findViewById(R.id.edit_gpsla)).setText(mData.dGpsLA+"");
	    	  ((EditText)findViewById(R.id.edit_gpslo)).setText(mData.dGpsLO+"");
	    	  ((EditText)findViewById(R.id.edit_msn)).setText(mData.msn);
	    	  ((EditText)findViewById(R.id.edit_gmail)).setText(mData.gmail);
	    	  ((EditText)findViewById(R.id.edit_mobil)).setText(mData.mobile);
	    	  ((EditText)findViewById(R.id.edit_datetime)).setText(mData.time);
	    	  ((EditText)findViewById(R.id.edit_birthday)).setText(mData.birtime);
	    	  ((EditText)findViewById(R.id.edit_sale)).setText(mData.dDiscount+"");
	    	  ((EditText)findViewById(R.id.edit_address)).setText(mData.address);
	    	  ((EditText)findViewById(R.id.edit_desc)).setText(mData.desc);
	    	  // mImagePath is recorded only when the stored picture actually decodes.
	    	  if(edpic!=null && edpic.length()>0){
				Bitmap bitmap = Utilis.getLimitBitmap(edpic, 320, 480);
				if(bitmap!=null){
					mImagePath = edpic;
					OutPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
					OutPhoto.setImageBitmap(bitmap);
				}
	    	  }
	      }
	      ArrayAdapter<CharSequence> adaptetTrade = new ArrayAdapter(this,android.R.layout.simple_spinner_item,mTradeTypes);
	      adaptetTrade.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	      Spinner tradeSpinner = (Spinner)findViewById(R.id.spin_trade);
	      tradeSpinner.setAdapter(adaptetTrade);
	      // Both callbacks are empty; saveData reads the spinner position directly when saving.
	      tradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView parent, View view, int position, long id) {
				}
				@Override
				public void onNothingSelected(AdapterView parent) {	
				}
			});  
	     tradeSpinner.setSelection(mData.nTradetype);
	     // Normalises empid to "0" or "1": a stored "5" becomes "1" and selects radio_state_2,
	     // while "0" selects radio_state_1.
	     if(mData.empid!=null && !mData.empid.equalsIgnoreCase("0") && !mData.empid.equalsIgnoreCase("1"))
	    	 mData.empid="1";
	     if(mData.empid.equalsIgnoreCase("1"))
	    	 ((RadioGroup)findViewById(R.id.group_state)).check(R.id.radio_state_2);
	     else
	    	 ((RadioGroup)findViewById(R.id.group_state)).check(R.id.radio_state_1);

	     ((EditText)findViewById(R.id.edit_gpsla)).setOnClickListener(new NumberClick());
	     ((EditText)findViewById(R.id.edit_gpslo)).setOnClickListener(new NumberClick());
	     ((EditText)findViewById(R.id.edit_country)).setOnClickListener(new MainClick());
	     ((EditText)findViewById(R.id.edit_birthday)).setOnClickListener(new MainClick());
	     ((Button)findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
	     ((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
	     ((Button)findViewById(R.id.btn_new)).setOnClickListener(new MainClick());
	  }
	  /**
	   * Three independent branches, for the country picker, the gallery pick (code 2) and the
	   * camera capture, are tested in turn.
	   */
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			 if (requestCode == COUNTRY_CODE && resultCode == RESULT_OK) {
				 // A missing country_id gives 0, which the next line stores as the country id.
				 int id      = data.getIntExtra("country_id", 0);
				 String pid  = data.getStringExtra("country_pic");
				 String name = data.getStringExtra("country_name");
				 try{
					 mData.nCountry = id;
					 ((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, pid));
					 ((EditText)findViewById(R.id.edit_country)).setText(name);
				 }catch(Exception e){
					 e.printStackTrace();
				 }
			}
			 
			// Runs whenever data is non-null, without checking resultCode.
			if (requestCode == PHOTOZOOM && data != null) {
				// Gives edpic a fresh generated path when it is null, starts with "drawable/icon",
				// or points at the shared para/04.jpg, so the picked image never overwrites that
				// fallback file.
				if(edpic==null || (edpic!=null && (edpic.indexOf("drawable/icon")==0 || edpic.indexOf("/zenlelio/para/04.jpg")>0)))
	    	 		edpic = filepath + File.separator + "cu" + DateUtil.getSystemTime() + ".png";
				Uri selectedImageUri = data.getData();
				Bitmap bitmap1 = null;
				// local preview bitmap, separate from the captured photo field
				Bitmap mBitmap = null;
				// Below API 19 the content Uri is resolved to a file path through getPath; the
				// scaled image is then rotated by Utilis.exifToDegrees using its EXIF orientation.
				if(Build.VERSION.SDK_INT<19){
					String OutPhotoURI = getPath(selectedImageUri);
					bitmap1 = Utilis.getScaleBitmap(OutPhotoURI,210,280);
					try {
						ExifInterface exif = new ExifInterface(OutPhotoURI);
						int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
						mBitmap = Utilis.exifToDegrees(edpic,bitmap1, rotation);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					// On API 19 and later the image is decoded through the content resolver,
					// written to edpic as a JPEG at quality 100, then re-read scaled and rotated
					// from that copy's EXIF data.
					try {
						ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
						FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
						bitmap1 = BitmapFactory.decodeFileDescriptor(fileDescriptor);
						parcelFileDescriptor.close();
						ByteArrayOutputStream stream = new ByteArrayOutputStream();  
						bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream); 
						FileOutputStream fos = null;
						// Creates the parent folder first, since the FileOutputStream cannot
						// create missing directories.
						File dir = new File(edpic).getParentFile();
						if(dir!=null && !dir.exists())
							dir.mkdirs();
						try {
							fos = new FileOutputStream(edpic);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
			            try {
							bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
							mBitmap = Utilis.getScaleBitmap(edpic,210,280);
							ExifInterface exif = new ExifInterface(edpic);
							int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
							mBitmap = Utilis.exifToDegrees(edpic,mBitmap, rotation);
						} catch (IOException e) {
							e.printStackTrace();
						}  
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}                                                            
				}
	            // The preview changes only when a bitmap was produced, so a failed pick keeps the
	            // old one.
	            if (mBitmap != null)
					OutPhoto.setImageBitmap(mBitmap);
			}			 
			 
			// Only a successful capture points edpic at the new file; a cancelled one keeps the old picture.
			if (requestCode == PHOTOHRAPH) {
				if (resultCode == RESULT_OK && mImageCaptureUri != null)
					edpic = mImageCaptureUri.getPath();
				// Some camera apps return an intent even when EXTRA_OUTPUT is set; in that case
				// the image is still read back from the pre-created file.
				if (data != null) {
					try {
						Bundle extras = data.getExtras();
						if (extras != null){
							Bitmap bitmap = null;
							String OutPhotoURI = mImageCaptureUri.getPath();
							bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(),210,280);
							if(bitmap!=null){
								Matrix matrix = new Matrix();
								ExifInterface exif = new ExifInterface(OutPhotoURI);
								exif = new ExifInterface(OutPhotoURI);
								// EXIF orientation becomes a rotation: ORIENTATION_ROTATE_90 gives
								// 90, which preRotate applies to the crop below.
								int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);  
								rotationInDegrees = exifToDegrees(rotation);
								matrix.preRotate(rotationInDegrees);
								// Crops at most a 210 by 280 region. The portrait request in
								// eventImgCapture matches this 3:4 frame.
								Bitmap  bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,Math.min(210, bitmap.getWidth()), Math.min(280, bitmap.getHeight()), matrix, true);
								// Stored in the field, unlike the gallery branch's local preview.
								mBitmap = bitmap2;
							}else{
								mBitmap = null;
							}
						}
					} catch (Exception e) {
					}
				} else {
					// With no returned intent, the whole decoded image is rotated and written back
					// over the capture file, so the stored file itself is upright.
					try {
						String OutPhotoURI = mImageCaptureUri.getPath();
						Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI,210,280);
						if(bitmap!=null){
							Matrix matrix = new Matrix();
							ExifInterface exif = new ExifInterface(OutPhotoURI);
							int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);  
							rotationInDegrees = exifToDegrees(rotation);
							matrix.preRotate(rotationInDegrees);
							Bitmap  bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						    ByteArrayOutputStream stream = new ByteArrayOutputStream();  
						    bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream); 
						    FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(OutPhotoURI);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
				            try {
								bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.close();
								mBitmap = bitmap2;
							} catch (IOException e) {
								e.printStackTrace();
							}  
						}
					} catch (Exception e) {
					}
				}
				// Shared by both capture paths; if decoding failed, the previous mBitmap is shown
				// again.
				if (mBitmap != null)
					OutPhoto.setImageBitmap(mBitmap);
			}
	    }
	    
	    /**
	     * Vibrates and opens the calculator dialog aimed at the clicked field's id.
	     */
	    class NumberClick implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				int id = v.getId();
				Utilis.runVibrate(AddCompany.this);
				showComputer(id);
			}
	    }

	    /**
	     * The Calculator drives the dialog's text_print; OK copies that text into the EditText
	     * with id vid, and Cancel changes nothing.
	     */
	    private void showComputer(int vid){
	    	 AlertDialog.Builder dialog= new AlertDialog.Builder(this);
	    	 View root = getLayoutInflater().inflate(R.layout.dlg_computer, null);
	    	 new Calculator(this, root);
	    	 final TextView print = (TextView) root.findViewById(R.id.text_print);
	    	 dialog.setView(root);
	    	 dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        	@Override
	    		public void onClick(DialogInterface dialog, int which) {
	        		EditText edit = ((EditText)findViewById(vid));
	        		try{
	        			String result = print.getText().toString();
	        			if(result!=null && result.length()>0){
			        		// indexOf(...) > 0 means an operator after the first character: "12+3"
			        		// resets to "0", while "-5" keeps its leading minus and is copied as
			        		// "-5".
			        		if(result.indexOf("+")>0){
			        			print.setText("0");
			        		}else if(result.indexOf("-")>0){
			        			print.setText("0");
			        		}else if(result.indexOf("×")>0){
			        			print.setText("0");
			        		}else if(result.indexOf("÷")>0){
			        			print.setText("0");
			        		}
	        			}else{
	        				// Empty input is written as "0".
	        				print.setText("0");
	        			}
		        		edit.setText(print.getText().toString());
	        		}
	        		catch(Exception e){
	        		}
	    		}
	    	 });
	    	 dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	     		@Override
	     		public void onClick(DialogInterface dialog, int which) {

	     		}
	     	});
	        dialog.show();
		}
	    
		/**
		 * Dispatches clicks by view id after a vibration; views with no matching case, such as
		 * edit_birthday, only vibrate.
		 */
		class MainClick implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				int id = v.getId();
				Utilis.runVibrate(AddCompany.this);
				switch(id){
					case R.id.layout_img_item:
						eventImgCapture(PHOTOHRAPH);
						break;
					case R.id.btn_new:
						// btn_new opens the gallery picker, not a new record.
						eventImgFile();
						break;
					case R.id.btn_save:
						// Only a successful save returns qfact_key (the saved factno) and
						// qfact_modify=1 to the caller and closes the screen.
						if(saveData()){
							Intent intentS = new Intent();
							intentS.putExtra("qfact_key", mFactNo);
							intentS.putExtra("qfact_modify", 1);
							setResult(RESULT_OK, intentS);
							finish();
						}
						break;
					case R.id.btn_exit:
						finish();
						break;
					case R.id.edit_country:
						Intent intent = new Intent();
						intent.setClass(AddCompany.this, CodeList.class);
						// The picker's answer comes back under COUNTRY_CODE with country_id,
						// country_pic and country_name extras.
						intent.putExtra("code_mode", 0);
						intent.putExtra("edit_mode", 1);
						startActivityForResult(intent, COUNTRY_CODE);
						break;
				}	
			}
		}
		
		/**
		 * Returns true only after the insert or update succeeded; every failure shows a toast,
		 * closes the database and returns false.
		 */
		private boolean saveData(){
  			String factno      = DBCloud.chkStrB(((EditText)findViewById(R.id.edit_factno)).getText().toString());
  			String factname    = DBCloud.chkStrB(((EditText)findViewById(R.id.edit_factname)).getText().toString());
  			String email       = DBCloud.chkStrB(((EditText)findViewById(R.id.edit_email)).getText().toString());
  			String gpsla       = ((EditText)findViewById(R.id.edit_gpsla)).getText().toString();
  			String gpslo       = ((EditText)findViewById(R.id.edit_gpslo)).getText().toString();
  			String msn         = DBCloud.chkStrB(((EditText)findViewById(R.id.edit_msn)).getText().toString());
  			String gmail       = DBCloud.chkStrB(((EditText)findViewById(R.id.edit_gmail)).getText().toString());
  			String mobile      = DBCloud.chkStrB(((EditText)findViewById(R.id.edit_mobil)).getText().toString());
  			((EditText)findViewById(R.id.edit_datetime)).getText().toString();
  			String birtime     = DBCloud.chkStrB(((EditText)findViewById(R.id.edit_birthday)).getText().toString());
  			String sale        = DBCloud.chkStrB(((EditText)findViewById(R.id.edit_sale)).getText().toString());
  			String address     = DBCloud.chkStrB(((EditText)findViewById(R.id.edit_address)).getText().toString());
  			String desc        = ((EditText)findViewById(R.id.edit_desc)).getText().toString();
  			// Stays "1" when neither state radio is checked.
  			String empid = "1";
  			int checkStateId = ((RadioGroup)findViewById(R.id.group_state)).getCheckedRadioButtonId();
  			switch(checkStateId){
	  			case R.id.radio_state_1:
	  				empid = "0";
	  				break;
	  			case R.id.radio_state_2:
	  				empid = "1";
	  				break;
  			}
  			int nTradeType = ((Spinner)findViewById(R.id.spin_trade)).getSelectedItemPosition();

  			// An empty supplier number stops the save with a toast.
  			if(factno==null || factno.length()<=0){
  				Toast.makeText(this, "請輸入廠商編號", Toast.LENGTH_SHORT).show();
  				return false;
  			}
  			
  			// Duplicates are checked for new records and for renamed keys; editing "A01" and
  			// saving it as "a01" skips the check because the comparison ignores case.
  			if(mMode==0 || !mFactNo.equalsIgnoreCase(factno)){
  				if(isFactExist(factno)){
  					Toast.makeText(this, "此廠商編號已存在，請重新命名", Toast.LENGTH_SHORT).show();
  					return false;
  				}
  			}
  			// From here every return path closes db.
  			SQLiteDatabase db = Utilis.getDB(this);
  			ContentValues value = new ContentValues();
  			value.put("TR", 10);
  			value.put("FACTNO", factno);
  			value.put("FACTNAME", factname);
  			value.put("MOBIL", mobile);
  			value.put("EMAIL", email);
  			value.put("MSN", msn);
  			value.put("GMAIL", gmail);
  			value.put("GPSLA", gpsla);
  			value.put("GPSLO", gpslo);
  			value.put("DEPTNO", mData.deptno);
  			value.put("EMPID", empid);
  			value.put("DISCOUNT", sale);
  			value.put("ADDRESS", address);
  			value.put("PS", desc);
  			value.put("BANKNO", 0);
  			value.put("BANKNAME", "AA0");
        	// Picture fallback chain: an empty path, "drawable/icon", or a file that does not
        	// exist all become para/04.jpg under external storage.
        	if(edpic==null || edpic.length()<=0)
        		edpic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/04.jpg";
        	if(edpic.equalsIgnoreCase("drawable/icon"))
        		edpic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/04.jpg";
    		File file = new File(edpic);
    		if(!file.exists()){
    			edpic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/04.jpg";
    		}
        	value.put("PIC",edpic);
  			value.put("TRADETYPE", nTradeType);
  			value.put("COUNTRY", mData.nCountry);
  			value.put("BIRTHDAY", birtime);
  			// The creation time is refreshed on every save, including updates.
  			value.put("CREATEDATETIME",DateUtil.getSystemTime().substring(2,14));
  	  		value.put("STATE", "1");
  			
  	  		// Updates by the old key in mFactNo, so a renamed supplier number replaces the key in
  	  		// place; zero affected rows counts as failure.
  	  		if(mMode!=0){
  				long result = -1;
  				String[] args = new  String[]{mFactNo};
  				try{
  					result = db.update("qfact", value, "FACTNO=?",args);
  					if(result<=0){
  						Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
  						db.close();
  						return false;
  					}
  					Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
  				}catch(Exception e){
  					e.printStackTrace();
  					Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
  					db.close();
  					return false;
  				}
  			}else{
  				long result = -1;
  				// insert returns the new row id, or -1 on failure; any value of 0 or less is
  				// treated as failure.
  				result = db.insert("qfact", null, value);
  				if(result<=0){
  					Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
  					db.close();
  					return false;
  				}
  				Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
  			}
  			// The activity now refers to the possibly renamed key, which is returned as qfact_key.
  			mFactNo = factno;
  			db.close();
  			// Runs only on success and after the local database is closed.
  			DBCloud.aa1_aa0_qfact(this);
  			return true; 
	    }
		
		/**
		 * Returns true if any row has exactly this factno; a null database or a failed query
		 * yields false.
		 */
		private boolean isFactExist(String factno){
			boolean bResult = false;
			SQLiteDatabase db = Utilis.getDB(this);
			if(db!=null){
				Cursor cursor = null;
				try{
					String sql = "select * from qfact where factno =?";
					cursor = db.rawQuery(sql,new String[]{factno});
					if(cursor!=null && cursor.getCount()>0){
						bResult = true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(cursor!=null){
						cursor.close();
						cursor = null;
					}	
				}
				db.close();
				db = null;
			}
			return bResult;
		}
		
		/**
		 * Loads the first matching row into a new mData and into edpic; with no row, mData keeps
		 * its previous value.
		 */
		public void getData(String factno){
			SQLiteDatabase db = Utilis.getDB(this);
			String sql = "select * from qfact where factno=  ?";
			Cursor cursor = db.rawQuery(sql,new String[]{factno});
			if(cursor!=null){
				try{	
					if(cursor.getCount()>0){
						cursor.moveToFirst();
						mData = new FactData();
						mData.nTR   = cursor.getInt(cursor.getColumnIndex("TR"));
						mData.factno =  cursor.getString(cursor.getColumnIndex("FACTNO"));
						mData.factname =  cursor.getString(cursor.getColumnIndex("FACTNAME"));
						mData.mobile =  cursor.getString(cursor.getColumnIndex("MOBIL"));
						mData.email   =  cursor.getString(cursor.getColumnIndex("EMAIL"));
						mData.msn   =  cursor.getString(cursor.getColumnIndex("MSN"));
						mData.gmail     =  cursor.getString(cursor.getColumnIndex("GMAIL"));
						mData.dGpsLA   =  cursor.getDouble(cursor.getColumnIndex("GPSLA"));
						mData.dGpsLO   =  cursor.getDouble(cursor.getColumnIndex("GPSLO"));
						mData.deptno   =  cursor.getString(cursor.getColumnIndex("DEPTNO"));
						mData.empid   =  cursor.getString(cursor.getColumnIndex("EMPID"));
						mData.dDiscount     =  cursor.getDouble(cursor.getColumnIndex("DISCOUNT"));
						mData.address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
						mData.desc   =  cursor.getString(cursor.getColumnIndex("PS"));
						mData.bankno   =  cursor.getString(cursor.getColumnIndex("BANKNO"));
						mData.bankname   =  cursor.getString(cursor.getColumnIndex("BANKNAME"));
						mData.nCountry =  cursor.getInt(cursor.getColumnIndex("COUNTRY"));
						// Maps the stored id to its list name: COUNTRY 2 reads
						// mCountryList.get(1).
						mData.country = mCountryList.get(mData.nCountry-1);
						mData.nTradetype =  cursor.getInt(cursor.getColumnIndex("TRADETYPE"));
						mData.nState =  cursor.getString(cursor.getColumnIndex("STATE"));
		            	mData.pic = cursor.getString(cursor.getColumnIndex("PIC"));
		            	// Copied to edpic so onCreate can show the picture and saveData keeps it
		            	// unless a new one is chosen.
		            	edpic = cursor.getString(cursor.getColumnIndex("PIC"));
		            	mData.birtime = cursor.getString(cursor.getColumnIndex("BIRTHDAY"));
		            	mData.time = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					cursor.close();
					cursor = null;
				}
			}
			db.close();
			db = null;
		}
		
		/**
		 * Clears the name and icon lists, then refills all three lists from qc_country in _ID
		 * order; an exception stops the fill and leaves the rows read so far.
		 */
		public void getCountryData(Context context){
			if(mCountryIcon!=null){
				mCountryIcon.clear();
			}
			if(mCountryList!=null){
				mCountryList.clear();
			}
			SQLiteDatabase db = Utilis.getDB(context);
			String sql = "select _ID,NAME,PIC from qc_country order by _ID";
			Cursor cursor = db.rawQuery(sql,null);
			if(cursor!=null){	
				try{
					if(cursor.getCount()>0){
						cursor.moveToFirst();
						for (int i=0;i<cursor.getCount();i++) { 
							String pic = cursor.getString(cursor.getColumnIndex("PIC"));
							String name = cursor.getString(cursor.getColumnIndex("NAME"));
							mCountryId.add(cursor.getInt(cursor.getColumnIndex("_ID")));
							mCountryIcon.add(pic);
							mCountryList.add(name);
							cursor.moveToNext();
						}
					}
				}
				catch(Exception e){
					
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
		 * Pre-creates an empty cu<time>.jpg in filepath and passes its file Uri as EXTRA_OUTPUT;
		 * the Uri is kept in mImageCaptureUri for the PHOTOHRAPH result. If no camera app exists,
		 * the exception is swallowed and nothing happens.
		 */
		private void eventImgCapture(int PHOTO){
			Toast.makeText(this, "相機請使用直拍", Toast.LENGTH_SHORT).show();
    		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    		File folder = new File(filepath);
            if(!folder.exists()){
    			folder.mkdirs();
    		}
    		String pic = filepath + File.separator + "cu"+ String.valueOf(DateUtil.getSystemTime()) + ".jpg";
    		File file = new File(pic);
    		if(!file.exists()){
    			try{
    				file.createNewFile();
    			}catch (Exception e) {
				}
    		}
    		mImageCaptureUri = Uri.fromFile(file);
    		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
    		try {
    			intent.putExtra("return-data", true);
    			startActivityForResult(intent, PHOTO);
    		} catch (ActivityNotFoundException e) {
			} catch (Exception e) {
			}
		}
		
		 /**
		  * Reads the MediaStore DATA column for the Uri; a null Uri gives null, and a null cursor
		  * falls back to the Uri's own path.
		  */
		 public String getPath(Uri uri) {
		        if (uri == null) {
		            return null;
		        }
		        String[] projection = { MediaStore.Images.Media.DATA };
		        Cursor cursor = managedQuery(uri, projection, null, null, null);
		        if (cursor != null) {
		            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            cursor.moveToFirst();
		            return cursor.getString(column_index);
		        }
		        return uri.getPath();
		    }
		 
		 /**
		  * Maps EXIF orientation to degrees; every other value, including ORIENTATION_NORMAL,
		  * returns nPicDegree, so with BACKOUT set to 90 a normal photo is still turned by 90.
		  */
		 private static int exifToDegrees(int exifOrientation) { 
		        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90){
		        	return 90;
		        }
		        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180){
		        	return 180;
		        }
		        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270){
		        	return 270;
		        }
		        return nPicDegree;    
		  }
		 
		private static final int PHOTOCODE = 2; 
		/**
		 * Opens a chooser for any image type; the result arrives with code 2 and is handled in the
		 * PHOTOZOOM branch.
		 */
		private void eventImgFile(){
			Intent intent = new Intent();
			  intent.setType("image/*");
			  intent.setAction(Intent.ACTION_GET_CONTENT);
			  startActivityForResult(Intent.createChooser(intent,
			      "Select Picture"), PHOTOCODE);
		}		 
		 
		 
}
