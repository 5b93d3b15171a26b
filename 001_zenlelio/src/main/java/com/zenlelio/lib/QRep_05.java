/*
 * Shows one employee's clock-in sheet for one month as 16 two-column rows: days 1–16 on the left
 * and day 17 onward on the right, each with a day label, an on-duty time and an off-duty time.
 * onResume, the month buttons and the employee picker all call chkMode. chkMode rebuilds the blank
 * rows in mAdapter.mList and then calls getGroupData. getGroupData either fills the rows straight
 * from the local SQLite table qemp, or starts cloudClock, which sends the same SQL to a PHP
 * endpoint on a background thread. The reply is passed to mHandlerQRC_02, which fills the rows on
 * the UI thread. The print button turns the current rows into a label-printer command script,
 * writes it to external storage and sends it to the printer.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pwbuyer.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * 打卡記錄表
 */
@SuppressLint({ "UseSparseArrays", "InflateParams", "HandlerLeak" })
public class QRep_05 extends Activity {
	
	ReportAdapter mAdapter = null;
    ListView mListView = null;
    TextView mTextDuration = null;
    // Index of the employee last tapped in the picker dialog; the OK button reads it to split list
    // at that position.
    private int mRestoreChoice = 0;
    // Picker entries in the form "CUSTNO/CUSTNAME"; the OK handler splits each at its first "/".
    private String[]list;
    
    // Values for the cloud request, separated by ";"; bfstrF holds the matching field names in the
    // same order, because cloudClock pairs them by index.
    StringBuffer bfstr = new StringBuffer();
	StringBuffer bfstrF = new StringBuffer();
	String mWho = "";
	String mWhoName = "";
    // Folder for the print script: the external storage root plus an ini value.
    final String myImportPath=Environment.getExternalStorageDirectory().getAbsolutePath()+
  		  Utilis.getIni(this, "SYS", "YEAR", 7);
    // Company settings split on "!&!"; printing uses entry 0 as the header text and entry 8 to
    // choose a text header or a logo.
    private final String[] compStr = Utilis.getIni(this, "USER", "COMPANY",9).split("!&!");
	protected static final int REFRESH_DATA = 0x00000001;
	// Raised by each chkMode call and sent with each cloud request, so replies from an earlier
	// month or employee are dropped.
	int mLoadSeq = 0;
	String uriAPI = null;
	public ProgressDialog myDialog = null;



	String mEndDay = null;
	String mStartDay = null;
	String SQLday=null;
	// Calendar day-of-week (1 = Sunday … 7 = Saturday) used for labels; WeekStr is indexed by Wday
	// % 7, so Sunday maps to "(日)" and Saturday (7 % 7 = 0) maps to "(六)".
	int Wday = 0;
	private static final String[] WeekStr={"(六)","(日)","(一)","(二)","(三)","(四)","(五)",
	"(六)"};
	
	String btns  = null;
    String[] bttns;
	
    // One list row: iLla/iLlu/iLld are the label, on-duty time and off-duty time for day d, and
    // iRla/iRlu/iRld are the same for day d+16.
    public class RepData {
		public String iLla;
		public String iLlu;
		public String iLld;
		public String iRla;
		public String iRlu;
		public String iRld;
	}



	ExpandableListView mExpandListView = null;
	int Wheight= 0;
	int Wwidth = 0; 
	int tableHeight = 30;
	int tabless = 6;

    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
    @SuppressLint("UseSparseArrays")
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.qrepclock);

		// Utilis.getMonthDate gives "start~end"; later code cuts these by character position (0–7
		// for the month, 8–10 for the day), so both parts must keep that layout.
		final String day = Utilis.getMonthDate();
		String[] days = day.split("~");
		mStartDay = days[0];
		mEndDay = days[1];
		// Employee id and name come from the launching intent; the picker dialog can replace them
		// later.
		mWho = this.getIntent().getStringExtra("WHO");
		mWhoName = this.getIntent().getStringExtra("WHONAME");
		
		((Button)findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((TextView)findViewById(R.id.text_duration)).setOnClickListener(new MainClick());
		((TextView)findViewById(R.id.text_duration)).setText(mWho+"/"+mWhoName);
		((TextView)findViewById(R.id.text_momday)).setText(mStartDay.substring(0, 7));
		((Button)findViewById(R.id.btn_rprint)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_rexit)).setOnClickListener(new MainClick());
        
		mListView = (ListView)findViewById(R.id.list_clockitem);
		mAdapter = new ReportAdapter(this);
        // Rows are not built here; onResume runs chkMode, which fills the adapter each time the
        // screen returns.
        mListView.setAdapter(mAdapter);

        
        
    }	

    @Override
    public void onResume(){
    	super.onResume();
    	
    	chkMode();
    }
    /**
	 * 取得打卡資料.[雲端或本機資料庫]
	 */
	public void getGroupData(Context context, String fromDate,String endDate,String fiter,String orderTV) {

		// Slashes become dashes so the month prefix matches the dash-separated MOBIL values in the
		// LIKE clause.
		if(fromDate!=null && fromDate.length()>0)
			fromDate = fromDate.replace("/", "-");
		if(endDate!=null && endDate.length()>0)
			endDate = endDate.replace("/", "-");
		
		// First seven characters, the year and month part, used as the LIKE prefix.
		SQLday = fromDate.substring(0, 7);
		
		String SQL = "";
    	
		// 單引號跳脫,避免SQL注入
		String safeWho = (mWho == null) ? null : mWho.replace("'", "''");

		// Selects this employee's punches whose MOBIL begins with the month prefix; the same SQL
		// text is also sent to the cloud.
		SQL = "select * from qemp where QEMPID='"+safeWho+"' and MOBIL like '"+
    			    SQLday+
               "%' order by MOBIL" ;

		// The cloud path is used only when the device has internet and the ini IMPORT value at
		// index 3 is 1; otherwise the local database is read.
		if (Utilis.haveInternet(this) && Utilis.toInt(Utilis.getIni(this, "SYS","IMPORT", 3))==1){
			
			
			// Both buffers are emptied first so repeated loads don't pile up fields; the result is
			// the pairs UID=<ini value> and SQLADD=<SQL>.
			bfstr.delete(0, bfstr.toString().length());
			bfstrF.delete(0, bfstrF.toString().length());
			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT",2)+";");//建檔人
			bfstrF.append("UID"+";");//建檔人
			bfstr.append(SQL);//SQL
			bfstrF.append("SQLADD");//SQL
			
			
			cloudClock(bfstr,bfstrF);
				
		}
		else{ 
		
		SQLiteDatabase db = Utilis.getDB(context);

		try {

			 Cursor cs =null;
			 cs = db.rawQuery(SQL, null);
			
			if (cs!=null&&cs.getCount() > 0) {					
				
				cs.moveToFirst();
	    		for(int i=0;i<cs.getCount();i++) {
	        		
	        		String theD = cs.getString(cs.getColumnIndex("MOBIL"));
	        		
	        		// Day of month from characters 8–10 of MOBIL. Days 1–16 go to row Di-1 on the
	        		// left and later days to row Di-17 on the right; for example, day 5 goes to
	        		// row 4 left and day 20 goes to row 3 right.
	        		int Di = Utilis.toInt(theD.substring(8, 10));
	        		int DD = Di;
	        		if(Di>16)
	        			DD = Di - 17;
	        		else
	        			DD = Di - 1;
	        		
	        		RepData data = mAdapter.mList.get(DD);
	        		if(Di>16){
	        			// EMAIL fills the on-duty column and GMAIL the off-duty column, matching
	        			// the printed header "上班 下班".
	        			data.iRlu = cs.getString(cs.getColumnIndex("EMAIL"));
	        			data.iRld = cs.getString(cs.getColumnIndex("GMAIL"));
	        		}else{
	        			data.iLlu = cs.getString(cs.getColumnIndex("EMAIL"));
	        			data.iLld = cs.getString(cs.getColumnIndex("GMAIL"));
	        		}
	        		
	        		mAdapter.mList.set(DD, data);
	    			
	        		cs.moveToNext();
	    		}
	    		
			}
			cs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The database is closed in finally, so it is closed on both success and exception.
			db.close();
		}
		
		}		
		
	}
    /**
     * [按鈕事件]
     *
     */
    class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Every button press vibrates before it is handled.
			Utilis.runVibrate(QRep_05.this);
			SQLiteDatabase db =null;
			Cursor cs = null;
			String mySqlBuf ="";
		    switch (id) {
			case R.id.text_duration://人
				
				 db = Utilis.getDB(QRep_05.this);
			     cs = null;
			     // Only qcust rows with TR='40' are offered as employees to choose from.
			     mySqlBuf ="select CUSTNO,CUSTNAME from qcust where TR='40' order by CUSTNO";
			     cs = db.rawQuery(mySqlBuf, null);	
					if (cs.getCount() > 0) {
						Toast.makeText(QRep_05.this, "共有幾個櫃員:"+cs.getCount(), Toast.LENGTH_SHORT).show();
						
						
						cs.moveToFirst();
						list = new String[cs.getCount()];
			        	for (int i = 0; i < cs.getCount(); i++) {
			        		list[i] = cs.getString(0)+"/"+cs.getString(1);
			        		cs.moveToNext();
			        	}
						
						AlertDialog.Builder sortDlg = new AlertDialog.Builder(QRep_05.this);
			            sortDlg.setTitle("請選擇一個櫃員,進入出勤查詢")
			            .setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int item) {
			    				mRestoreChoice = item;
			    			}
			    		})
			            .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    				// Text before the first "/" becomes the employee id and the rest
			    				// becomes the name; chkMode then reloads the month for that
			    				// person.
			    				mWho = list[mRestoreChoice].substring(0, list[mRestoreChoice].indexOf("/"));
			    				mWhoName = list[mRestoreChoice].substring(list[mRestoreChoice].indexOf("/")+1);
			    				  ((TextView)findViewById(R.id.text_duration)).setText(mWho+"/"+mWhoName);
			    				chkMode();
			    			}
			    		})
			            .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    					
			    			}
			    		}).show();	 			
						
						
					}
		    		// The database and cursor are closed whether or not any rows were found.
		    		db.close();
	            	cs.close();
				break;
			case R.id.btn_prev_date://上一個
				// Moves the start back one month and sets the end one month after the new start;
				// chkMode takes the day part of mEndDay as the month's last day, so the two dates
				// must stay consistent.
				mStartDay = DateUtil.addMonth(mStartDay, -1, true);
				mEndDay = DateUtil.addMonth(mStartDay, 1);
				chkMode();
				break;
			case R.id.btn_next_date://下一個
				mStartDay = DateUtil.addMonth(mStartDay, 1, true);
				mEndDay = DateUtil.addMonth(mStartDay, 1);
				chkMode();
				break;
			case R.id.btn_rprint: {
				StringBuffer sPrintB = new StringBuffer();
				String sepa = "\r\n";
				
				// "XXXX" holds the place of the label length, which is filled in at characters 2–6
				// once the final height is known.
				sPrintB.append("^Q"+"XXXX"+",0,0"+sepa);
				sPrintB.append("^W56"+sepa);
				sPrintB.append("^H10"+sepa);
				sPrintB.append("^P1"+sepa);
				sPrintB.append("^S"+"4"+sepa);
				sPrintB.append("^AD"+sepa);
				sPrintB.append("^C1"+sepa);
				sPrintB.append("^R0"+sepa);
				sPrintB.append("~Q+0"+sepa);
				sPrintB.append("^O0"+sepa);
				sPrintB.append("^D0"+sepa);
				sPrintB.append("^E11"+sepa);
				sPrintB.append("~R20"+sepa);
				sPrintB.append("^L"+sepa);
			    sPrintB.append("Dy2-me-dd"+sepa);
				sPrintB.append("Th:m:s"+sepa);
				
				// Vertical print position, grown by each printed line.
				int Loca = 0;
				
			Loca = Loca+20;
			// A value of 0 prints the company name as text and adds 70 to the position; any other
			// value prints the logo and adds 230.
			if(Utilis.toInt(compStr[8])==0){//文字行頭列印
				Loca = Loca+2;
				sPrintB.append("AZ,8,"+Loca+",2,2,0,0,"+compStr[0]+sepa);//公司行頭
				Loca = Loca+70;
			}else{
				Loca = Loca+2;
				sPrintB.append("Y8,"+Loca+",STYLEKEY"+sepa);//LOGO顯示
				Loca = Loca+230;
			}
			
			sPrintB.append("AZ,8,"+Loca+",1,2,0,0,"+mWho+"/"+mWhoName+" "+((TextView)findViewById(R.id.text_momday)).getText().toString()+" 打卡紀錄"+sepa);//報表名稱
			Loca = Loca+23;
			sPrintB.append("AZ,8,"+Loca+",1,2,0,0,------------------------------------"+sepa);//資料表頭
			Loca = Loca+50;
			sPrintB.append("AZ,8,"+Loca+",1,2,0,0,日    上班  下班  日    上班  下班"+sepa);//資料表頭
			Loca = Loca+20;
			sPrintB.append("AZ,8,"+Loca+",1,2,0,0,------------------------------------"+sepa);//資料表頭
			// Each of the 16 rows adds 55 (30 for the data line, 25 for the rule under it).
			for(int xx=0;xx<mAdapter.mList.size();xx++){
				RepData data = mAdapter.mList.get(xx);

				Loca = Loca+30;
				sPrintB.append("AZ,8,"+Loca+",1,2,0,0,"+data.iLla+sepa);
				sPrintB.append("AZ,80,"+Loca+",1,2,0,0,"+data.iLlu+sepa);
				sPrintB.append("AZ,155,"+Loca+",1,2,0,0,"+data.iLld+sepa);
				
				sPrintB.append("AZ,223,"+Loca+",1,2,0,0,"+data.iRla+sepa);
				sPrintB.append("AZ,295,"+Loca+",1,2,0,0,"+data.iRlu+sepa);
				sPrintB.append("AZ,370,"+Loca+",1,2,0,0,"+data.iRld+sepa);
				
				Loca = Loca+25;
				sPrintB.append("AZ,8,"+Loca+",1,2,0,0,------------------------------------"+sepa);
				
			}
			Loca = Loca+110;
			sPrintB.append("AZ,20,"+Loca+",1,2,0,0,"+"簽收人:____________________"+sepa);
			
			Loca = Loca+60;
			sPrintB.append("E"+sepa);
		    // Label length is the final position divided by 7.2, padded to four digits. With a
		    // text header: 92+23+50+20 = 185, plus 16×55 = 1065, plus 110+60 = 1235; 1235/7.2 =
		    // 171, written as "0171".
		    String lenS = "0000"+(int)(Loca/7.2);

			sPrintB.replace(2, 6, lenS.substring(lenS.length()-4, lenS.length()));
			
			// Any existing script file is deleted first, so the file holds only this print.
			String batchFile = myImportPath+File.separator+ "zenlelio_barprint.txt";
			File myFile = new File(batchFile);
			if(myFile.exists()){
				myFile.delete();
			}

			//將列印內容寫到SD卡中
			boolean Succed = false;
			BufferedWriter bw = null;
			try {			
				bw = new BufferedWriter(new FileWriter(myFile));


				if(sPrintB.toString()!=null && sPrintB.toString().length()>0)
				bw.write(sPrintB.toString());

				bw.close();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
					}
				}
			}
			
			//======= 連接打印機進行網絡打印
			 if (PosUtilis.sendLabel(QRep_05.this, sPrintB)) Succed = true;
			
		    //重設列印內容
		    Loca = 0;
			sPrintB.delete(0,sPrintB.toString().length());
			sPrintB.append("^Q"+"XXXX"+",0,0"+sepa);
			sPrintB.append("^W80"+sepa);
			sPrintB.append("^H7"+sepa);
			sPrintB.append("^P1"+sepa);
			sPrintB.append("^S"+"4"+sepa);
			sPrintB.append("^AD"+sepa);
			sPrintB.append("^C1"+sepa);
			sPrintB.append("^R0"+sepa);
			sPrintB.append("~Q+0"+sepa);
			sPrintB.append("^O0"+sepa);
			sPrintB.append("^D0"+sepa);
			sPrintB.append("^E11"+sepa);
			sPrintB.append("~R20"+sepa);
			sPrintB.append("^L"+sepa);
			sPrintB.append("Dy2-me-dd"+sepa);
			sPrintB.append("Th:m:s"+sepa);
		    }
			break;
			case R.id.btn_rexit:{
				QRep_05.this.finish();
			   }
			break;
		  }
		}
    }
	
	
	
    
    /**
     * 工具.[更換月份資料]
     */
    private void chkMode() {
		

    	((TextView)findViewById(R.id.text_momday)).setText(mStartDay.substring(0, 7));
    	// Day part of mEndDay, taken as the last day of the month; right-hand rows beyond it get a
    	// blank label.
    	int lastdayofmonth = Utilis.toInt(mEndDay.substring(8, 10));

    	// Clears the old rows; getGroupData indexes directly into the 16 new rows, so they must
    	// exist before it runs.
    	if (mAdapter.mList != null)
    		mAdapter.mList.clear();
	
    	Calendar calendar =  Calendar.getInstance();
    	calendar.set(Calendar.YEAR,Integer.valueOf(mStartDay.substring(0, 4)));
    	calendar.set(Calendar.MONTH,Integer.valueOf(mStartDay.substring(5, 7))-1);
    	calendar.set(Calendar.DATE,Integer.valueOf(mStartDay.substring(8, 10)));
    	
    	// Day of the week of the month's first day, used for the label of row 1.
    	Wday = calendar.get(Calendar.DAY_OF_WEEK);
      // 左欄為1~16日,右欄為17日之後
      for(int d=1;d<17;d++){
        RepData data = new RepData();
		// Zero-pads to two digits: d=5 gives "005", and its last two characters are "05".
		String RD = ("00"+d);
		data.iLla = RD.substring(RD.length()-2)+WeekStr[Wday%7] ;
		data.iLlu = "__:__";
		data.iLld = "__:__";
		if((d+16)<=lastdayofmonth){
	        RD = ("00"+(d+16));
			// Day d+16 falls 16 days after day d, hence Wday+16. For a month starting on Sunday
			// (Wday 1), row 1's right label is "17" with index 17 % 7 = 3, "(二)".
			data.iRla = RD.substring(RD.length()-2)+WeekStr[(Wday+16)%7];
		}else
			data.iRla = "__:__";
		data.iRlu = "__:__";
		data.iRld = "__:__";
		
    	mAdapter.mList.add(data);
    	
    	Wday=Wday+1;
     }
    	// Raised before loading, so any cloud reply still in flight for the previous selection
    	// fails the handler's check.
    	mLoadSeq++;
    	getGroupData(this, mStartDay, mEndDay, null,null);
    	// The local path has already filled the rows at this point; cloud data arrives later
    	// through the handler, which refreshes the list again.
    	mAdapter.notifyDataSetChanged();
    }
	
 
    
    
    /******************** Adapter *********************/
	private class ReportAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		/**
		 * Rows shown by the list; chkMode and the loaders mutate them in place, and the print code
		 * reads them.
		 */
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		public ReportAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public RepData getData(int Position) {
			return mList.get(Position);
		}
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is recycled; its TextViews are cached in a
			// ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_clock_rep1, null);
				holder = new ViewHolder();
				holder.text_lla = (TextView) convertView.findViewById(R.id.text_lla);
				holder.text_llu = (TextView) convertView.findViewById(R.id.text_llu);
				holder.text_lld = (TextView) convertView.findViewById(R.id.text_lld);
				holder.text_rla = (TextView) convertView.findViewById(R.id.text_rla);
				holder.text_rlu = (TextView) convertView.findViewById(R.id.text_rlu);
				holder.text_rld = (TextView) convertView.findViewById(R.id.text_rld);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			DecimalFormat myformat = new DecimalFormat("0.00");
			
			RepData data = mList.get(position);

			holder.text_lla.setText(data.iLla);
			holder.text_llu.setText(data.iLlu);
			holder.text_lld.setText(data.iLld);	
			holder.text_rla.setText(data.iRla);
			holder.text_rlu.setText(data.iRlu);
			holder.text_rld.setText(data.iRld);		
			return convertView;
		}
		
		private class ViewHolder {
			TextView text_lla;
			TextView text_llu;
			TextView text_lld;
			TextView text_rla;
			TextView text_rlu;
			TextView text_rld;
		}
		
		
		
	}	
	
	//============== cloudClock
	private void cloudClock(StringBuffer bfstr, StringBuffer bfstrF) {
			// 啟動一個執行緒來處理所要做的工作
		final String[] fields = bfstr.toString().split(";");
		// Values and field names are split into parallel arrays; the loop below pairs entry x of
		// each.
		final String[] fieldFs = bfstrF.toString().split(";");
		// The load sequence at request time, sent with the reply so the handler can tell whether
		// the reply is stale.
		final int seq = mLoadSeq;
		
		Thread thread = new Thread() { 
 		    @Override 
 		    public void run() { 
 		    	try {
				// Endpoint URL built from two ini IMPORT values: a host, then a path segment.
				String uriH = "http://"+Utilis.getIni(QRep_05.this, "SYS", "IMPORT",1)+File.separator+Utilis.getIni(QRep_05.this, "SYS", "IMPORT",2)+File.separator;
				uriAPI = uriH+"qrepclock02.php";	 		    		    		
                //建立一個HttpPost物件 
		        HttpPost httpRequest = new HttpPost(uriAPI);	
		        List<NameValuePair> params = new ArrayList<NameValuePair>();	
        	    for(int x=0;x<fields.length;x++){//處理發送字串
        	    	 params.add(new BasicNameValuePair(fieldFs[x], fields[x]));//前為欄位後為值							 	
        	    } 
        	    
                DefaultHttpClient client=new DefaultHttpClient();
                try 
                {                	
          	        //設定HTTPPOST請求參數
                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse httpResponse=client.execute(httpRequest);	        
                    // Only an HTTP 200 reply is passed on; any other status or exception leaves
                    // the rows blank.
                    if(httpResponse.getStatusLine().getStatusCode()==200)	
                    {
              	       String strResult=EntityUtils.toString(httpResponse.getEntity());			              	        
              	       // arg1 carries the request's sequence number, and the handler processes the
              	       // reply on the thread that created it.
              	       mHandlerQRC_02.obtainMessage(REFRESH_DATA,seq,0,strResult).sendToTarget(); 
	            	} 
                }
                catch(Exception e){
	          		   e.printStackTrace();
                }
                finally{
                    // The client's connections are shut down whether or not the request succeeded.
                    client.getConnectionManager().shutdown();
                }
            
 		    	}
				catch (Exception e){
					e.printStackTrace();

				}		  
 		    }
 		};
 		thread.start();	
	  	
	}
// 處理雲端回傳的打卡資料
Handler mHandlerQRC_02= new Handler() {
 public void handleMessage(Message msg) {

	String Hresult = null;
	switch (msg.what) {
	
	case REFRESH_DATA:
		// Drops replies whose sequence no longer matches, so an old month's punches can't fill the
		// current rows.
		if (msg.arg1 != mLoadSeq)
			break;
		if (msg.obj instanceof String) 
 		    Hresult = (String)msg.obj;
        if(Hresult!=null) {
        	Log.i("DOWNLOAD_6_mHandler_QEMP_CLOCK__00===", Hresult);            	
        	// The reply is used only if the record separator "SSSS\r\n" appears after position 2;
        	// the reply is then split into records on that separator.
        	if(Hresult.indexOf("SSSS"+"\r\n")>2){//表示下載資料成功
        		String[] Line = Hresult.split("SSSS"+"\r\n");//要跟SQL裡定義的相同
        		for(int j=0;j<Line.length;j++){
        	    	// Each record is ";"-separated: field 3 is the date, field 4 the on-duty time
        	    	// and field 6 the off-duty time.
        	    	String[] Lines = Line[j].split(";");
					String theD = Lines[3];
	        		
	        		// Same day-to-row mapping as the local path: days 1–16 go to row Di-1 on the
	        		// left, later days to row Di-17 on the right.
	        		int Di = Utilis.toInt(theD.substring(8, 10));
	        		int DD = Di;
	        		if(Di>16)
	        			DD = Di - 17;
	        		else
	        			DD = Di - 1;
	        		
	        		RepData data = mAdapter.mList.get(DD);
	        		if(Di>16){
	        			data.iRlu = Lines[4];
	        			data.iRld = Lines[6];
	        		}else{
	        			data.iLlu = Lines[4];
	        			data.iLld = Lines[6];
	        		}
	        		
	        		mAdapter.mList.set(DD, data);
	        		// The list is refreshed after each record, so the rows update as the reply is
	        		// parsed.
	        		mAdapter.notifyDataSetChanged();
        		}
        	}
        }
		break;
  }

 }
};



    
}
