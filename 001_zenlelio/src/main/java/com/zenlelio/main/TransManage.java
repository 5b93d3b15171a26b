/*
 * Shows a four-entry menu whose taps start a CSV import, a setup screen or a report, or close the
 * screen, and whose long press on the second entry rewrites stored picture paths in the database.
 * onCreate binds DataAdapter, which draws the labels from mNames, and installs click and
 * long-click listeners whose switch cases follow the order of mNames. The CSV entry scans dnPath
 * for file names containing ".csv" and fills listCsv. It then lets the user pick one file in a
 * dialog and passes the full path to DataImports under the extra "make_mode". The path rewrite
 * runs SQL updates on a background thread behind a progress dialog, replacing old storage prefixes
 * with roots. The exit button, handled by MainClick, closes the screen like the last menu entry.
 */
package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.lib.DataImports;
import com.zenlelio.lib.QRep_08;
import com.zenlelio.lib.SysSetup;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import java.io.File;

/**
 * <h3><i>TransManage.java</i></h3>
 * <hr />
 * <p>
 * Menu for CSV import to db, upload/download setup, order change report and picture path update
 * </p>
 * <hr />
 */
@SuppressLint( { "SdCardPath", "InflateParams" } )
public class TransManage extends Activity {
	// Progress dialog shown during the picture path rewrite; the worker thread dismisses it in its
	// finally block.
	public ProgressDialog myDialog = null;
	// Read from the SYS/DEPT setting when the activity instance is built; a value of 1 makes the
	// second menu entry do nothing on tap.
	private int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
    // Current storage root for pictures, ending in a slash so it replaces whole old prefixes
    // inside stored paths, e.g. "/storage/emulated/0/zenlelio/".
    private String roots = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/";

	// Folder scanned for CSV files; its name below the external storage root comes from the
	// SYS/BACKOUT setting.
	File dnPath = new File( Environment.getExternalStorageDirectory().getAbsolutePath()
		               + File.separator+ Utilis.getIni( this,"SYS","BACKOUT",5 ));

	// Menu labels; their order sets the positions the click and long-click switches test, so
	// reordering them needs the cases changed too.
	private String[] mNames = { "CSV匯入資料庫" ,"上傳下載設定" ,"刪單改單異樣報告" , "返回" };

	Bundle bundle;
	private int mChoice = 0;				// CSV file count, then selected CSV index
	// CSV names relative to dnPath, shown as the dialog's choices and indexed by mChoice.
	private String[] listCsv;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.manage_layout );
		DataAdapter adapter = new DataAdapter( this );
		final ListView listview = (ListView)( findViewById( R.id.listview ) );
		listview.setAdapter( adapter );
		listview.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ){
				Utilis.runVibrate( TransManage.this );
				Intent intent = new Intent();
				switch ( position ) {
					case 0:				// CSV 匯入資料庫
						// Index of the last name written into listCsv; it stays -1 when the folder
						// is missing or holds no CSV file, which skips the dialog below.
						int loc = -1;
						if ( dnPath.exists() ) {
							// The first pass counts matching files so listCsv can be sized
							// exactly; the second pass fills it in the same order.
							mChoice = 0;
							File[] file = dnPath.listFiles();
							// listFiles gives null when the path cannot be listed as a directory;
							// an empty array turns that into a zero count.
							if ( file == null ) file = new File[0];
							for ( int i=0; i < file.length; i++  ){
								// The match is case-sensitive and may occur anywhere in the name,
								// so "a.csv.bak" counts but "A.CSV" does not.
								if ( (file[i].getName().indexOf(".csv")) >= 0 ) mChoice++ ;
							}
							listCsv = new String[mChoice];
							for ( int i=0; i < file.length; i++ ) {
								// Strips the folder path and its separator, e.g.
								// "/sdcard/OUT/a.csv" with dnPath "/sdcard/OUT" gives "a.csv".
								if ( (file[i].getName().indexOf(".csv")) >= 0 ) listCsv[++loc] = file[i].toString().substring( dnPath.toString().length()+1 );
							}
						} else dnPath.mkdirs();
						if ( loc >= 0 ) {
							// Matches the preselected item 0 below, so pressing OK without
							// touching the list imports the first file.
							mChoice = 0;	// Reset choice
							AlertDialog.Builder sortDlg = new AlertDialog.Builder( TransManage.this );
							sortDlg.setTitle( "請選擇匯入的CSV檔 或 返回" )
							   .setSingleChoiceItems( listCsv, 0, new DialogInterface.OnClickListener() {
							       public void onClick( DialogInterface dialog, int item ) {
								      // Only records the choice; the import starts from the
								      // positive button.
								      mChoice = item;
							       }
							   })
							   .setPositiveButton( getString( R.string.str_ok ), new DialogInterface.OnClickListener() {
							       public void onClick( DialogInterface dialog, int which ){
							   	      Toast.makeText( TransManage.this, dnPath+File.separator+listCsv[mChoice],  Toast.LENGTH_LONG ).show();
								      Intent intent = new Intent();
							          intent.setClass(TransManage.this, DataImports.class);
						              // DataImports receives the full path rebuilt from dnPath and
						              // the chosen name.
						              intent.putExtra("make_mode",dnPath+File.separator+listCsv[mChoice]);
					                  startActivity(intent);
							       }
							   })
							   .setNegativeButton( "取消", new DialogInterface.OnClickListener() {
							       public void onClick( DialogInterface dialog, int which ) {
							       }
							   	}).show();
						}
					    break;
					case 1 :
						// With PSWD equal to 1 the tap only vibrates and opens nothing.
						if(PSWD!=1){
							intent.setClass( TransManage.this, SysSetup.class );
							startActivity( intent );
						}
						break;
					case 2 :
						intent.setClass( TransManage.this, QRep_08.class );
						startActivity( intent );
						break;
					case 3 :
						// Closes the screen, the same as the exit button.
						finish();
						break;
				}
			}
		});
		Button btnexit = (Button)( findViewById( R.id.btn_exit ) );
		btnexit.setOnClickListener( new MainClick() );
		// Long presses give entries a second action; positions 2 and 3 do nothing beyond the
		// vibration.
		listview.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ){
				Utilis.runVibrate( TransManage.this );
				Intent intent = new Intent();
				switch ( position ) {
					case 0:
						// Duration 1 is the value of Toast.LENGTH_LONG.
						Toast.makeText( TransManage.this, "功能保留!!", 1 ).show();
						break;
					case 1:		// update pics path
						// Shown on the UI thread before the worker starts, so it stays up while
						// the updates run.
						myDialog = ProgressDialog.show( TransManage.this, "資料處理中.....", "請稍候.............", true );
						// The updates run off the UI thread so the screen keeps responding while
						// many rows may be rewritten.
						new Thread() {
							public void run() {
								try {
									SQLiteDatabase db = Utilis.getDB( TransManage.this );
									// Each branch rewrites the two known storage prefixes that
									// differ from the current roots into roots, and leaves the
									// prefix that equals roots alone. For example, on a device
									// whose roots is "/mnt/sdcard/zenlelio/",
									// ".../mnt/sdcard/0/zenlelio/a.jpg" becomes
									// "/mnt/sdcard/zenlelio/a.jpg". The statements run one by one
									// with no surrounding transaction, so an exception part way
									// leaves the earlier updates applied.
									if(roots.equalsIgnoreCase("/mnt/sdcard/0/zenlelio/")){
										// Each prefix gets eight updates: PIC in seven tables plus
										// PICTURE in qdetail, each touching only rows whose value
										// contains that prefix.
										db.execSQL( "update qdetail set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qitems set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/zenlelio/','"+roots+"') where PICTURE like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qcust set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qfact set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qc_type set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qmacc set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qc_macc set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );

                                        // The emulated-storage prefix gets the same eight updates.
                                        db.execSQL( "update qdetail set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qitems set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qdetail set PICTURE=replace(PICTURE,'/storage/emulated/0/zenlelio/','"+roots+"') where PICTURE like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qcust set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qfact set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qc_type set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qmacc set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qc_macc set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
									}else if(roots.equalsIgnoreCase("/mnt/sdcard/zenlelio/")) {
										// Here roots is the plain sdcard path, so the "/0/" sdcard
										// prefix and the emulated prefix are the ones rewritten.
										db.execSQL( "update qdetail set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
										db.execSQL( "update qitems set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
										db.execSQL( "update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PICTURE like '%/mnt/sdcard/0/zenlelio/%'" );
										db.execSQL( "update qcust set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
										db.execSQL( "update qfact set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
										db.execSQL( "update qc_type set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
										db.execSQL( "update qmacc set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
										db.execSQL( "update qc_macc set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );

                                        db.execSQL( "update qdetail set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qitems set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qdetail set PICTURE=replace(PICTURE,'/storage/emulated/0/zenlelio/','"+roots+"') where PICTURE like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qcust set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qfact set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qc_type set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qmacc set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
                                        db.execSQL( "update qc_macc set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'" );
									}else{
                                        // Any other roots gets both sdcard prefixes rewritten; the
                                        // emulated prefix is not touched in this branch, whatever
                                        // roots is.
                                        db.execSQL( "update qdetail set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
                                        db.execSQL( "update qitems set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
                                        db.execSQL( "update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PICTURE like '%/mnt/sdcard/0/zenlelio/%'" );
                                        db.execSQL( "update qcust set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
                                        db.execSQL( "update qfact set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
                                        db.execSQL( "update qc_type set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
                                        db.execSQL( "update qmacc set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );
                                        db.execSQL( "update qc_macc set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'" );

										db.execSQL( "update qdetail set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qitems set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/zenlelio/','"+roots+"') where PICTURE like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qcust set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qfact set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qc_type set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qmacc set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
										db.execSQL( "update qc_macc set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'" );
									}
									db.close();
									// Toast must be shown on the UI thread
									runOnUiThread( new Runnable() {
										public void run() {
											// Reached only when every update ran without an
											// exception.
											Toast.makeText( TransManage.this, "所有圖檔已更新路徑成功!!", 1 ).show();
										}
									});
								} catch ( Exception e ) {
				    			    // A failure shows no message to the user.
				    			    e.printStackTrace();
		        				} finally {
				   					// Removes the progress dialog on success and failure alike.
				   					myDialog.dismiss();
		    					}
							}
						}.start();
						break;
				}
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire for it.
				return true;
			}
		});
	}
    
	// Supplies one row per mNames entry from the list_param layout, showing the label in
	// text_title.
	class DataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public DataAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
	
		@Override
		public int getCount() {
			return mNames.length;
		}
		
		public Object getItem(int position) {
			// The position itself serves as item and id; the click handlers use only the position.
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its TextView cached in a ViewHolder tag; recycled rows
			// reuse the cached view and skip the lookup.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_param, null);
				holder = new ViewHolder();
				holder.textName = (TextView) convertView.findViewById(R.id.text_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textName.setText(mNames[position]);
			return convertView;
		}
		
		private class ViewHolder{
			TextView textName;
		}    
	}

	// Handles the bottom exit button; only btn_exit is matched, so other ids just vibrate.
	class  MainClick implements View.OnClickListener {
		public void onClick( View v ) {
			Utilis.runVibrate( TransManage.this );
			int id = v.getId();
			switch( id ) {
				case R.id.btn_exit:
					finish();
					break;
			}
		}
	}
}
