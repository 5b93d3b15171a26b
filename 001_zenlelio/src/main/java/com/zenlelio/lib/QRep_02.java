/*
 * State for a report Activity, with no methods of its own. Field initializers run when the
 * instance is built: they read settings through Utilis.getIni and build the base address of a web
 * service with its PHP endpoint URLs. Other fields hold the menu labels, date-range strings, list
 * views with their adapters, and running double totals.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

@SuppressLint("HandlerLeak")
public class QRep_02 extends Activity {
    
	ReportAdapter mAdapter=null;
    ReportAdapter mAdapter1=null;
    ReportAdapter mAdapter2=null;
    TextView mTextDuration=null;
	int mMode = 103;
	DecimalFormat df = new DecimalFormat();
	private final int RESULT_GALLERY = 6666;	
    /**
     * getIni's value is appended straight after the storage path, with no separator added, so it
     * must begin with one to form a subdirectory path.
     */
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(QRep_02.this,"SYS","YEAR",7);
	int PSWD=Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS","DEPT",5));
	int ORS= Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS","DEPT_SEND",6));
	/**
	 * split takes a regex, but "!&!" holds no special characters, so it matches literally: "A!&!B"
	 * gives {"A","B"}.
	 */
	private String [] compStr = Utilis.getIni(QRep_02.this,"USER","COMPANY",9).split("!&!");
	    
	String mEndDay=null;
	String mStartDay=null;
	String dbEndDay=null;
	String dbStartDay=null;
	
	int Pswd = 0;
	int nPart = 0;
    String [] barStr;
    int Loca=0;
    /**
     * CRLF line separator, held in a field to build text in the buffers below.
     */
    String sepa="\r\n";
	StringBuffer sPrintB=new StringBuffer();
	StringBuffer mBuf=new StringBuffer();

	String  USERN;
	int locations=0;
	String mDept="";

    int mCloud=(Utilis.toInt(Utilis.getIni(QRep_02.this,"SYS","DEPT_SEND",4)));
    String clouds=("http://")+(Utilis.getIni(QRep_02.this,"SYS","IMPORT",1))
    +File.separator //分隔符 '/'
    +(Utilis.getIni(QRep_02.this,"SYS","IMPORT",2))
    +File.separator; //分隔符 '/'

    String uriAPI1 =clouds+"qrep02_1.php";
    String uriAPI2 =clouds+"qrep02_2.php";
    String uriAPI3 =clouds+"qrep02_3.php";
    
    String uriAPIP =clouds+"qrep02_p.php";
    String uriAPIPA4 =clouds+"qrep02_pA4.php";

	public ProgressDialog myDialog=null;
    /**
     * An inner (non-static) class, so every RepData needs an enclosing QRep_02 instance.
     */
    public class RepData {
	    public String iPic;
	    public String iFormdate;
	    public String iNumber;
	    public String iCompany;
	    public String iName;

	    public String iUnit2;
	    public int iSort;
	    public String iGoods;
	    public String iImpo;
	    public String iMoney; 
	    public String iCountry;
	 }

    /**
     * Equals 1.
     */
    protected static final int REFRESH_DATA = 0x00000001;

    String[] menu_E={"廠商", "出貨", "銷貨", "員購"}; //廠商別
    /**
     * Index 0 is a dashed filler entry, not an action.
     */
    String[] menu_S={"--------","交易對帳單", "列印交易對帳單", "列印交易明細對帳單", "列印交易對帳A4單","列印交易明細對帳A4單", "返回"};//對帳單類別
    String[] menu_B={"交易明細清單", "返回"};
    
    String mKind=null;
    int nKind = 0;
        int isPrintDetail = 3;

	DatePicker dp1, dp2;
    String mWho="";
    /**
     * Running totals start at zero; R10 and TR10 below have no initializer, but as fields they
     * default to 0.0.
     */
    double TT10 = 0;
    double TM10=0;
    double TT30=0;
    double TM30=0;
    double TS30=0;
    double StkT=0;
    double StkM=0;
    
    double R10;
    double TR10;
    double T10=0;
    double T11=0;
    double M10=0;
    double T30=0;
    double M30=0;
    double S30=0;
    double Profit=0;
    double Profits=0;
    double TAtm =0;
    double MAtm =0;
    double TTrcash=0;
    double MTrcash=0;

    private int mYear1=0;
    private int mYear2=0;
    private int mMonth1=0;
    private int mMonth2=0;
    private int mDay1=0;
    private int mDay2=0;
    ListView mListView = null;
    ListView mListView1 = null;
    ListView mListView2 = null;
    
    int Floor=0;
    LinkedList<String> mSizeLink = new LinkedList<String>();
    LinkedList<String> mColorLink = new LinkedList<String>();
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
    HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
		    
}
