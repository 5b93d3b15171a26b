/*
 * Shows a read-only list of change and deletion records for the current department, fetched in two
 * stages. On create, the device must be online and the import mode setting must be 1; otherwise
 * the screen closes at once. When both hold, a background thread posts the user, department and
 * year to a PHP endpoint and hands the reply to mHandlerQDR_81. If the reply contains "_okok", the
 * handler downloads a semicolon-separated CSV by FTP, turns each record into a RepData and fills
 * ReportAdapter's list, which the ListView shows. mAdapter is set in onCreate before the thread
 * starts, so it exists by the time the handler uses it.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pwbuyer.main.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint({ "UseSparseArrays", "HandlerLeak", "InflateParams" })
public class QRep_08  extends Activity {
	ReportAdapter mAdapter = null;
	TextView mTextDuration = null;

	// Import mode read from settings; only the value 1 lets onCreate fetch data, and any other
	// value makes it finish. Like the other field initialisers here, it is evaluated when the
	// activity object is constructed, before onCreate runs.
	int	of_line = Utilis.toInt( Utilis.getIni(QRep_08.this,"SYS","IMPORT",3) );
	// Labels indexed by the first digit of record field 4. Index 0 is empty, and a digit above 4
	// throws, which ends parsing through the catch in the handler.
	String[] Mknd = {"","廠進","出貨","銷貨","員購"} ;
	String clouds = "http://"+
						Utilis.getIni(QRep_08.this,"SYS","IMPORT",1)+File.separator +
						 Utilis.getIni(QRep_08.this,"SYS","IMPORT",2)+File.separator ;
	String uriAPI1 = clouds+"qrep08_1.php";
	// Department key, sent to the server as QDEPT and also embedded in the CSV file name.
	String bankn = Utilis.getIni(QRep_08.this,"SYS","DEPT",1)+
			Utilis.getIni(QRep_08.this,"SYS","DEPT",2) ;
	
	// Shown while the request thread runs and dismissed in its finally block, so it closes on
	// success, on a non-200 status and on error alike.
	public ProgressDialog myDialog = null ;
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
			   Utilis.getIni(QRep_08.this,"SYS","YEAR",7);
	
	// Message code the request thread uses to hand the response body to mHandlerQDR_81.
	protected static final int REFRESH_DATA = 0x00000001;

	int nKind = 30;
	DatePicker dp1 ,dp2;
	String btns = null ;
	String[] bttns ;
	ListView mListView = null;
	ExpandableListView mExpandListView = null ;
	
	int Wheight,
			Wwidth ;
	int tableHeight = 30 ,
			tabless = 6 ;
	
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>() ;
	HashMap<Integer,String> mCountCell = new HashMap<Integer, String>() ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep08);
		mTextDuration = (TextView) findViewById(R.id.text_duration);

		// 認得返回鍵
		Button exit = (Button) findViewById(R.id.btn_exit);// 回上頁,返回
		exit.setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
		((Button)findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
		((Button)findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
		((Button)findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
		
		mListView = (ListView) findViewById(R.id.list_item) ;
		
		mAdapter = new ReportAdapter(QRep_08.this); // this context of the Activity
		mListView.setAdapter(mAdapter );
		
		// Both conditions are needed; without either one the activity finishes without showing a
		// list.
		if (Utilis.haveInternet(QRep_08.this) && of_line==1 ) {
			
			// Values and their POST names are built as two parallel ';'-joined strings and then
			// split back, so fieldFs[x] names fields[x]. The pairing relies on no value containing
			// ';'.
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF = new StringBuffer();
			bfstr.append( Utilis.getIni(QRep_08.this,"SYS","IMPORT",2) ).append(";") ;
			bfstrF.append("UID").append(";");

			bfstr.append(bankn).append(";");
			bfstrF.append("QDEPT").append(";");
			// -------------------------------------------------
			bfstr.append( Utilis.getIni(QRep_08.this,"SYS","YEAR",1)+ Utilis.getIni(QRep_08.this,"SYS","YEAR",2) );			
			bfstrF.append("QYEARS");			
			
			final String[] fields = bfstr.toString().split(";") ;
			final String[] fieldFs = bfstrF.toString().split(";");	
			
			myDialog = ProgressDialog.show(QRep_08.this, "資料處理中.....","請稍候.............", true);
			// Network work runs off the main thread, and results come back only through the
			// handler, because the adapter and its views may only be touched on the UI thread.
			new Thread(){
				public void run() {
					try{
						final HttpPost httpRequest = new HttpPost(uriAPI1);
						// 呼叫HttpPost對象傳遞參數............
						
						Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI1);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						for(int x=0;x<fields.length;x++){
							params.add(new BasicNameValuePair( fieldFs[x], fields[x]));
						}
						DefaultHttpClient client = new DefaultHttpClient();
						try{
							// 發出http請求
							httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
							// 取得http應答
							HttpResponse httpResponse = client.execute(httpRequest);
							// Only a 200 reply is forwarded; any other status sends no message,
							// leaving the list empty.
							if(httpResponse.getStatusLine().getStatusCode()==200){
								// 第二步：讀取內容
								String strResult = EntityUtils.toString(httpResponse.getEntity());
								// 利用Message對象傳遞ListView的項目內容..............
								mHandlerQDR_81.obtainMessage(QRep_08.REFRESH_DATA, strResult).sendToTarget();
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							client.getConnectionManager().shutdown();
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						myDialog.dismiss();
					}
				}
			}.start();
		}else{
			finish();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();

	}

	// Handles the exit button by vibrating and then closing the activity; any other id only
	// vibrates.
	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_08.this) ;

			switch (id) {
			case R.id.btn_exit:
				finish();
				break;
			default:
				break;
			}
		}

	}
	// One report row. ReportAdapter shows the iTop*, iM* and iD* strings, which the handler fills
	// from a CSV record.
	public class RepData{
		public String iPic ;	// 顯示圖片
		public String iTopLeft ;
		public String iTopRight ;
		public String iMLeft ;
		public String iMRight ;
		public String iDLeft ;
		public String iDMiddle ;
		public String iDRight ;
		public String iFormdate ;
		public String iUnit2 ;
		public int iSort ;
	}

	// Backs the ListView with mList, which the handler clears and refills before calling
	// notifyDataSetChanged.
	private class ReportAdapter extends BaseAdapter {
		private class ViewHolder {
			ImageView imageItem;
			TextView textTopLeft ;
			TextView textTopRight ;
			TextView textMLeft ;
			TextView textMRight ;
			TextView textDLeft ;
			TextView textDMiddle ;
			TextView textDRight ;
		}

		private LayoutInflater mInflater;
		public LinkedList<RepData> mList = new LinkedList<RepData>();

		public ReportAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public RepData getData(int Position){
			return mList.get(Position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Views are inflated once and then recycled, and the ViewHolder tag saves the
			// findViewById lookups on reuse. The picture view is hidden only when a row view is
			// first created.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				
				((ImageView)convertView.findViewById(R.id.img_ppic)).setVisibility(View.GONE);
				
				holder.textTopLeft = (TextView) convertView .findViewById(R.id.text_pgoodsno);
				holder.textTopRight = (TextView) convertView .findViewById(R.id.text_pimpo);
				holder.textMLeft = (TextView) convertView .findViewById(R.id.text_pname);
				holder.textMRight = (TextView) convertView .findViewById(R.id.text_pmoney);
				holder.textDMiddle = (TextView) convertView .findViewById(R.id.text_pnumber);
				holder.textDLeft = (TextView) convertView .findViewById(R.id.text_pcountry);
				holder.textDRight = (TextView) convertView .findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final DecimalFormat df = new DecimalFormat("0.00");
			RepData data = mList.get(position);
			holder.textTopLeft.setText( data.iTopLeft);
			holder.textMLeft.setText( data.iMLeft );
			holder.textDLeft.setText( data.iDLeft );
			holder.textDRight.setText(data.iDRight);
			holder.textMRight.setText(data.iMRight);
			holder.textDMiddle.setText(data.iDMiddle);
			holder.textTopRight.setText(data.iTopRight);
			return convertView;
		}
	}
	
	// Created while the activity is constructed on the main thread, so handleMessage runs there,
	// where changing mAdapter is allowed.
	Handler mHandlerQDR_81 = new Handler() {
		public void handleMessage(Message msg) {	
			String Hresult = null;
			switch (msg.what) {
			case QRep_08.REFRESH_DATA:
				Hresult = null;
				if (msg.obj instanceof String) {
					Hresult = (String)msg.obj;
				}

				Log.i("DOWNLOAD_5", "QRep_08_1"+Hresult);
				// The reply must contain "_okok" starting at index 3 or later. If the marker is
				// missing or falls in the first three characters, the list is left as it was.
				if (Hresult != null && Hresult.indexOf("_okok")>2 ) {
					
					if(mAdapter.mList!= null)
						mAdapter.mList.clear();
					// Local CSV path: external storage root, then YEAR setting 7, then
					// AA0_<bankn>_QHEAD_DEL.csv.
					String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() +
							   Utilis.getIni(QRep_08.this,"SYS","YEAR",7)+File.separator +
	                        "AA0_"+ bankn + "_QHEAD_DEL.csv" ;
					
				
					final File localFileH = new File (FileH);						
					// The server path is the local path with the storage root plus "/zenlelio/"
					// replaced by "/". For example,
					// /storage/emulated/0/zenlelio/q/AA0_D1_QHEAD_DEL.csv becomes
					// /q/AA0_D1_QHEAD_DEL.csv; if that prefix does not occur, the path is sent
					// unchanged.
					final String serverFileH = FileH.replace(
							Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/", "/" );
					
					boolean success = false ;
					
					try {
						success = DBCloud.ftpDownloadAndSaveFile(QRep_08.this,
								 						Utilis.getIni(QRep_08.this,"SYS","IMPORT",6),	//host: FTP_IP位址
								 						Utilis.toInt(Utilis.getIni(QRep_08.this,"SYS","IMPORT",9).split("!&!",-1)[8]),	//port: 預設FTP_PORT(21)
								 						Utilis.getIni(QRep_08.this,"SYS","IMPORT",4),	//user
								 						Utilis.getIni(QRep_08.this,"SYS","IMPORT",5),	//pass
								 						serverFileH,	//servpath
								 						localFileH ); //localpath
							
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					finally {
						// Parsing runs only when the download reports success and the file exists.
						// An IOException from the download leaves success false and skips parsing,
						// but notifyDataSetChanged still runs and shows the cleared list.
						try { if ( success && localFileH.exists() ) {

								final String encodout = "UTF8";	// read file encoding: UTF8
								StringBuffer buffer = new StringBuffer();
						    FileInputStream fis = new FileInputStream(localFileH);
						    InputStreamReader isr = new InputStreamReader(fis,encodout);
						    Reader in = new BufferedReader(isr);
						    try {
						
						    int ch,ii;
						    String fields ;
						    String[] arrayField ;
						    RepData data ;
						    // Reads one char at a time and checks after each for the record
						    // terminator "SSSS\r\n". Because the check follows every char, a found
						    // terminator is always at the buffer's end, so dropping the last two
						    // chars removes just the CR LF. A terminator at index 0 does not
						    // count, and text after the last terminator is ignored.
						    while ((ch = in.read()) > -1) {
						        buffer.append((char)ch);					        
						        
						        ii = buffer.toString().indexOf("SSSS\r\n" );							        
						        if ( ii > 0 ) {
						        	fields = buffer.toString().substring(0, buffer.toString().length()-2 );
						        	arrayField = fields.toString().split(";");
						        	
					            // Each record needs at least 16 fields, field 3 at least 10 chars
					            // and field 4 a leading digit from 0 to 4. Otherwise an exception
					            // jumps to the catch below, which stops parsing but keeps the rows
					            // already added.
					            data = new RepData();
					            data.iFormdate = arrayField[1];
					            data.iTopLeft = arrayField[0]+"/No: "+ arrayField[1] ;
					            data.iTopRight = "應"+arrayField[10]+"/現"+arrayField[11];
					            data.iMLeft = arrayField[5] +"店/"+ arrayField[6]+"/"+arrayField[7];
					            data.iMRight = "ATM刷"+ arrayField[12] ;
					            data.iDLeft = "經手"+arrayField[8]+"/"+arrayField[9] ;
					            // Field 15 equal to Y2, in any letter case, marks a deletion, and
					            // anything else marks a change. For example, field 4 "3..." picks
					            // Mknd[3].
					            if ( !arrayField[15].equalsIgnoreCase("Y2") ) {
					            	data.iDMiddle = arrayField[14]+"改了"+":"+Mknd[Utilis.toInt(arrayField[4].substring(0, 1))];
					            }else{
					            	data.iDMiddle = arrayField[14]+"刪了"+":"+Mknd[Utilis.toInt(arrayField[4].substring(0, 1))];
					            }						            
					            data.iDRight  =  "("+arrayField[3].substring(0, 10)+")"+arrayField[2];
					            
						        	mAdapter.mList.add(data);	
						        	// Emptying the buffer starts collecting the next record.
						        	buffer.delete(0, buffer.toString().length() );						        	
						        }
						    }
						    } finally {
						    	in.close();
						    }
						  }
						}catch (Exception e2) {
										Log.i("DB","DB_DIR_Exception:_1 "+e2.toString()) ;
										success = false ;
						}
						// Runs whether or not parsing succeeded, so the list shows whatever rows
						// were added.
						mAdapter.notifyDataSetChanged();	
					}
				}
				break;
			default:
				break;
			}
		}
	};

}
