/*
 * Shows the transaction history for one goods item, one customer, or both, as an expandable list:
 * one summary row per grouping key, with that key's individual form lines as children. onCreate
 * reads the intent extras into nKind, nMode, mUser and mGoods, builds the SqlUserGoods filter
 * prefix, and then lets chkMode pick a date window from mMode and run getGroupData. getGroupData
 * builds an aggregate query from the arrays indexed by nMode. When online with cloud import
 * enabled, it posts the query parameters to a PHP endpoint on a worker thread, and mHandlerQhis
 * parses the reply on the main thread. Otherwise it reads the local SQLite database directly. Both
 * paths hand parallel group and child lists to ExpandItemAdapter, and every type or period button
 * re-runs the query with the current nMode and date window.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pwbuyer.main.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Covers the null-root inflates in the adapter and makeDateDialog, and the anonymous inner Handler
 * mHandlerQhis.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class QHis extends Activity {

	// Period selector read by chkMode, setCondition and MainClick: 101 day, 102 week, 103 month,
	// 104 custom range. Starting at 102 makes the first screen show the current week.
	private int mMode = 102;									// 日、週、月、自訂
	// End of the date window, as text. getGroupData swaps '/' for '-' before comparing it with
	// FORMDATE.
	private String mEndDay = null;								// 結束日期
	private String mStartDay = null;							// 起始日期
	// Stays 0 when only a customer was passed, because both branches in onCreate require a
	// non-empty goods code.
	private int isGoodsUser = 0;								// 1:指定商品、2:指定商品與客戶
	
	// 自訂期間
	private int mYear1 = 0;
	// Custom range parts: 1 is the start and 2 is the end. Months are kept 1-based here, while
	// DatePicker works 0-based, which is why makeDateDialog adds or subtracts 1.
	private int mYear2 = 0;
	private int mMonth1 = 0;
	private int mMonth2 = 0;
	private int mDay1 = 0;
	private int mDay2 = 0;

	// A value of 1 masks the amounts for nMode 2 and 4 in both adapter views.
	private int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));				// 權限參數
	// The remote query path runs only when this parses to a number greater than 0.
	String mCloud=Utilis.getIni(this, "SYS", "DEPT_SEND", 4);
	// Base URL built from two IMPORT ini entries joined by File.separator, which is '/' on
	// Android.
	String clouds="http://"+Utilis.getIni(this, "SYS", "IMPORT", 1)+File.separator+
			Utilis.getIni(this, "SYS", "IMPORT", 2)+File.separator;
	// Endpoint that receives the POSTed query fields in getGroupData.
	String uriAPI1 =clouds+"qrephisn.php";
	
	// Message code for the worker thread's reply, handled in mHandlerQhis.
	protected static final int REFRESH_DATA = 0x00000001;
	
	private ExpandItemAdapter mExpandAdapter = null;
	// Trade-type names indexed by the TRADETYPE column of qcust or qfact when building strTextG2.
	private String[] tradeStr= Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
	
	// 銷貨、出貨、員購、進貨、預購、留貨的查詢條件
	private String[] SQLSTR ={"",
			" ISCONFIRM='Y' and ISCHECK='N' and (QKIND='30' or QKIND='31') ",
			" ISCONFIRM='Y' and ISCHECK='N' and (QKIND='20' or QKIND='21') ",
			" ISCONFIRM='Y' and ISCHECK='N' and (QKIND='40' or QKIND='41') ",
			" ISCONFIRM='Y' and ISCHECK='N' and QKIND='10' ",
			" (ISCONFIRM='N' or ISCONFIRM='O') and ISCHECK='Y' and (QKIND='30' or QKIND='31') ",
			" ISCONFIRM='R' and ISCHECK='Y' and (QKIND='30' or QKIND='31') "};
	// Parallel to SQLSTR and to the two arrays below, all indexed by nMode 1 to 6, with index 0
	// left empty. SQLSTR is the WHERE fragment, Qkinds the summed quantity column for the group
	// query, Qkind the raw column for detail rows, and Trade the label. Modes 5 and 6 both use
	// UNIT30 and differ only in their SQLSTR condition.
	private String[] Qkinds={"","sum(UNIT30)","sum(UNIT20)","sum(UNIT40)","sum(UNIT10)","sum(UNIT30)","sum(UNIT30)"};
	private String[] Qkind  ={"","UNIT30","UNIT20","UNIT40","UNIT10","UNIT30","UNIT30"};
	private String[] Trade ={"","銷貨","出貨","員購","進貨","預購","留貨"};
	// Either empty or one or two conditions, each ending in " and ", so SQLSTR[nMode] can be
	// appended directly after it.
	private String SqlUserGoods="";
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();

	// Used only in onCreate, to override the starting nMode.
	private int nKind=0;
	// Current transaction type, 1 to 6, matching btn_sort_top1 to btn_sort_top6 and indexing
	// SQLSTR, Qkinds, Qkind and Trade.
	private int nMode=0;
	private DatePicker dp1;
	private DatePicker dp2;
	// Both extras must be present, even if empty: onCreate calls length() on mUser and mGoods
	// without a null check.
	private String mUser=null;
	private String mGoods=null;
	
	// 宣告物件
    private ExpandableListView mExpandListView = null;
	
    // Group資料
    private class GroupData{
    	/**
    	 * Grouping key (a goods number or a user, column 0 of the group query). The detail query
    	 * for this row filters on it.
    	 */
    	private String SEARCH;
    	/**
    	 * Display strings: strText1 is the name plus discount, strText2 the quantity, strTextG1
    	 * the key and latest form date, strTextG2 the mobile and trade type (or colors and sizes),
    	 * and strMoney and strOriMoney the rounded average price and total.
    	 */
    	private String strPic;
    	private String strText1;
    	private String strText2;
    	private String strTextG1;
    	private String strTextG2;
    	private String strMoney;
    	private String strOriMoney;
    }
    
    // Child資料
    private class PxData{
    	private String iPic;
    	private String iGoods;
    	private String iName;
    	private String iImpo;
    	private String iCountry;
    	private String iNumber;
    	private String iCompany;
    	private String iMoney;
    	/**
    	 * iFormdate holds the owning group's SEARCH key, while the form date itself is stored in
    	 * iName.
    	 */
    	private String iFormdate;
    }
    
    /**
     * Description  : 頁面起始
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the caller's parameters, builds the shared SQL filter, wires the views and loads
        // the initial period. The adapter must exist before chkMode runs, because getGroupData
        // writes into it.
        super.onCreate(savedInstanceState);
        
        // layout.
        setContentView(R.layout.qhis);
        
        // 收取上一頁傳遞來的字串
        nKind=this.getIntent().getIntExtra("QHis_kind", 30);
        nMode=this.getIntent().getIntExtra("QHis_mode", 0);
        mUser=this.getIntent().getStringExtra("QHis_User");
        mGoods=this.getIntent().getStringExtra("QHis_Goods");
        // The kind overrides the passed mode: 10 gives 4, 20 or 21 gives 2, and 40 and above gives
        // 3. For example, kind 41 ends as nMode 3. Any other kind keeps the QHis_mode extra.
        if (nKind==10){
        	nMode=4;
        }else if (nKind==20||nKind==21){
        	nMode=2;
        }else if (nKind>=40){
        	nMode=3;
        }
        
        // 組合商品
        if (mGoods.length()>0&&mGoods.indexOf("-")>0){
        	// A hyphen after the first character marks a combined code, which is matched against
        	// GOODSNOS. Otherwise GOODSNO is used. For example, "A01-RED" filters
        	// GOODSNOS='A01-RED'. Single quotes are doubled for the SQL literal.
        	SqlUserGoods=" GOODSNOS='"+mGoods.replace("'", "''")+"' and ";
        }else if (mGoods.length()>0){
        	SqlUserGoods=" GOODSNO='"+mGoods.replace("'", "''")+"' and ";
        }
		
		// 組合客戶
		if (mUser.length()>0){
			// Appended after any goods condition, so with both given the prefix reads
			// GOODSNOS/GOODSNO=... and USER=... and.
			SqlUserGoods+=" USER='"+mUser.replace("'", "''")+"' and ";
		}
		// 2 means goods and customer, 1 means goods only. The value picks the grouping column in
		// getGroupData and how each group's detail rows are narrowed.
		if (mGoods.length()>0&&mUser.length()>0){
			isGoodsUser=2;
		}else if (mGoods.length()>0){
			isGoodsUser=1;
		}
		
		// Title商品
		((Button)this.findViewById(R.id.b_til1)).setText(this.getGoodsUserTitle(mGoods,mUser));

        // Highlights the type button for the starting nMode. An nMode outside 1 to 6 highlights
        // none and leaves the date controls as the layout defines them.
        switch(nMode){
    	case 1:
    		resetButton(R.id.btn_sort_top1);
    	break;
    	case 2:
    		resetButton(R.id.btn_sort_top2);
    	break;
    	case 3:
    		resetButton(R.id.btn_sort_top3);
    	break;
    	case 4:
    		resetButton(R.id.btn_sort_top4);
    	break;
    	case 5:
    		resetButton(R.id.btn_sort_top5);
    	break;
    	case 6:
    		resetButton(R.id.btn_sort_top6);
    	break;
        }

        // 取得物件實體
        mExpandListView = (ExpandableListView)this.findViewById(R.id.list_item_expandh);
        // Created before chkMode, which fills it through getGroupData.
        mExpandAdapter = new ExpandItemAdapter(this);
        mExpandListView.setAdapter(mExpandAdapter);

		// 設定一些監聽器
        mExpandListView.setOnChildClickListener(mChildClcik);
        
        ((Button)this.findViewById(R.id.btn_sort_top1)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.btn_sort_top2)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.btn_sort_top3)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.btn_sort_top4)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.btn_sort_top5)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.btn_sort_top6)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.b_til2)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.b_til3)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.btn_btn00)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.btn_btn1h)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.btn_btn2h)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.btn_btn3h)).setOnClickListener(new MainClick());
        ((Button)this.findViewById(R.id.btn_exith)).setOnClickListener(new MainClick());

		// 決定進銷存每日、每週、每月、自訂顯示
        chkMode();
        
        // Group Items點選事件.
		mExpandListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// Group row clicks only vibrate. Expanding and collapsing are left to the list's own
			// handling.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 震動
		        Utilis.runVibrate(QHis.this);
			}
		});
    }
    
    // Nothing is reloaded on resume, so the list keeps whatever the last query produced.
    @Override
    public void onResume(){
    	super.onResume();
    }
    
    /**
     * Description  : 動態顯示BT與Title
     */
    private void setCondition(){
    	
    	// All four cases write the same two date buttons and differ only in the title. Any other
    	// mMode leaves the buttons and title as they are. The date texts replace the previous/next
    	// labels that chkMode set.
    	switch(mMode){
    	case 101:
			((Button)this.findViewById(R.id.b_til2)).setText(mStartDay);
			((Button)this.findViewById(R.id.b_til3)).setText(mEndDay);
			setTitle(this.getString(R.string.app_name)+":[依每日]");	
		break;
		case 102:
			((Button)this.findViewById(R.id.b_til2)).setText(mStartDay);
			((Button)this.findViewById(R.id.b_til3)).setText(mEndDay);
			setTitle(this.getString(R.string.app_name)+":[依每週]");	
		break;
		case 103:
			((Button)this.findViewById(R.id.b_til2)).setText(mStartDay);
			((Button)this.findViewById(R.id.b_til3)).setText(mEndDay);
			setTitle(this.getString(R.string.app_name)+":[依每月]");	
		break;
		case 104:
			((Button)this.findViewById(R.id.b_til2)).setText(mStartDay);
			((Button)this.findViewById(R.id.b_til3)).setText(mEndDay);
			setTitle(this.getString(R.string.app_name)+":[自訂]");	
		break;
		}
    }
    
    /**
     * Description  : 搜尋資料庫取出進銷存記錄 , 進貨、銷貨
     */
    private void getGroupData(Context context, String beginday, String endday,
			String condition,String salecompany) {

    	// 日期的 / 換成 -
    	if(beginday!=null&&beginday.length()>0){
    		// Builds the grouped query for the current nMode and date window, then loads it either
    		// remotely (the result arrives later through mHandlerQhis) or locally (the adapter is
    		// filled before returning). FORMDATE is compared as text, so the bounds are changed
    		// from yyyy/MM/dd to yyyy-MM-dd.
    		beginday=beginday.replace("/", "-");
    	}
    	if(endday!=null&&endday.length()>0){
    		endday=endday.replace("/", "-");
    	}
    	StringBuffer bufCategory = new StringBuffer();

    	// 清空內容
    	if(mGroupList!=null){
    		mGroupList.clear();
    	}

    	// 組合sqlite的命令
    	if(isGoodsUser!=0){
    		// With a goods filter, rows are grouped by customer, giving one row per buyer of that
    		// goods. Otherwise they are grouped by goods. The selected column order (0 key, 1
    		// name, 2 colors, 3 sizes, 4 pic, 5 quantity sum, 6 SUBPRICE sum, 7 UNITPRICE average,
    		// 8 latest FORMDATE, 9 ISCONFIRM, 10 ISCHECK) is what both the cursor reads and the
    		// remote reply parser index by.
    		bufCategory.append("select USER,USERNAME,COLORS,SIZES,PIC,");
    	}else {
			bufCategory.append("select GOODSNO,GOODSNAME,COLORS,SIZES,PIC,");
    	}
		bufCategory.append(
                Qkinds[nMode]+","+
                "sum(SUBPRICE),"+
                "avg(UNITPRICE),"+
                "max(FORMDATE),"+
                "ISCONFIRM,"+
                "ISCHECK"+
                " ");
				bufCategory.append("from qitems where ");
    	bufCategory.append(
				SqlUserGoods+SQLSTR[nMode]
		);
    	// Modes 5 and 6 are not limited by date. resetButton hides the date controls for them to
    	// match.
    	if(nMode<5){
    		bufCategory.append(" and FORMDATE >='" + beginday +"'"+
                    " and FORMDATE <='" + endday +"'");
    	}
    	if(isGoodsUser!=0){
    		bufCategory.append(" group by USER,USERNAME,COLORS,SIZES,PIC");
	 	}else {
			bufCategory.append(" group by GOODSNO,GOODSNAME,COLORS,SIZES,PIC");
		}
		// The remote path needs a connection, IMPORT entry 3 equal to 1, and mCloud above 0.
		// Failing any of these falls back to the local database.
		if(Utilis.haveInternet(context)&&Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3))==1&&Utilis.toInt(this.mCloud)>0)
		{
			// URL要傳的字串.
			StringBuffer bfstr=new StringBuffer();
			StringBuffer bfstrF=new StringBuffer();
			// Values and field names are built as two ';'-joined strings and split back apart,
			// then paired by position. In order they are UID, MODE, GOODSUSER, USER, GOODSNO,
			// STARTDAY, ENDDAY, SQLSTR, SQLKIND and SQLADD (the full query). Each value must
			// contain no ';' for its name to line up.
			bfstr.append(Utilis.getIni(context, "SYS", "IMPORT", 2)).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(nMode+"").append(";");
			bfstrF.append("MODE").append(";");
			bfstr.append(isGoodsUser).append(";");
			bfstrF.append("GOODSUSER").append(";");
			bfstr.append(mUser).append(";");
			bfstrF.append("USER").append(";");
			bfstr.append(mGoods).append(";");
			bfstrF.append("GOODSNO").append(";");
			bfstr.append(beginday).append(";");
			bfstrF.append("STARTDAY").append(";");
			bfstr.append(endday).append(";");
			bfstrF.append("ENDDAY").append(";");
			bfstr.append(SqlUserGoods+SQLSTR[nMode]).append(";");
			bfstrF.append("SQLSTR").append(";");
			bfstr.append(Qkind[nMode]).append(";");
			bfstrF.append("SQLKIND").append(";");
			bfstr.append(bufCategory.toString());
			bfstrF.append("SQLADD");

			final String[] fields=bfstr.toString().split(";");
			final String[] fieldFs=bfstrF.toString().split(";");
			
            // The HTTP call runs off the main thread. Results go back only as REFRESH_DATA
            // messages, and mHandlerQhis handles them on the thread the activity was created on.
            new Thread() {
                public void run() {
                    // 联网HTTP部分
                    //step1 生成HttpPost对象
                    try {
                        HttpPost httpRequest = new HttpPost(uriAPI1);        
                        Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊"+uriAPI1);
                        //Post方法提交参数
                        List<NameValuePair> params=new ArrayList<NameValuePair>();
                        // fields and fieldFs are split from strings built in step, so their
                        // lengths match here.
                        for(int x=0;x<fields.length;x++){
                            params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                        }
                        //創建HttpClient對象
                        HttpClient httpClient = new DefaultHttpClient();
                        try {
                            //设置字符集
                           httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            //取得HTTP response
                           HttpResponse httpResponse = httpClient.execute(httpRequest);
                            //检验状态码，如果为200，说明成功
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                 //获取响应內容
                                String strResult = EntityUtils.toString(httpResponse.getEntity());
                                
                                //顯示畫面
                        		mHandlerQhis.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                         } else {
                        		// A non-200 status sends "", which the handler turns into empty
                        		// lists, clearing the displayed list.
                        		mHandlerQhis.obtainMessage(REFRESH_DATA, "").sendToTarget();
                         }
                        } catch (Exception e) {
                             e.printStackTrace();
                             mHandlerQhis.obtainMessage(REFRESH_DATA, "").sendToTarget();
                           
                        } finally {
                             // Runs on success and on failure, releasing the client's connections
                             // after each request.
                             httpClient.getConnectionManager().shutdown();
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                        // Failures outside the inner try, such as building the request, also send
                        // "", so the list is cleared rather than left showing the previous period.
                        mHandlerQhis.obtainMessage(REFRESH_DATA, "").sendToTarget();
                    }
                 }
             }.start();
		}else{
			
			// Local path: summary rows go into groups, and each group's detail rows into the
			// matching entry of childs.
			LinkedList<GroupData> groups = new LinkedList<GroupData>();
	    	LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
			
	    	// 查詢進銷Group數據庫
	    	SQLiteDatabase db = Utilis.getDB(context); 
			try{
				Cursor cursorGroup = null;
				Cursor cursor = null;
				cursorGroup = db.rawQuery(bufCategory.toString(), null);

				if (cursorGroup != null && cursorGroup.getCount() > 0){
					cursorGroup.moveToFirst();
					// 逐一取出
					for (int i = 0; i < cursorGroup.getCount(); i++) {
						GroupData data = new GroupData();
						data.SEARCH=cursorGroup.getString(0);

						// 進貨查廠商，其餘查客戶
						Cursor csC=null;
						// Purchases (nMode 4) look the key up in qfact, and all other types in
						// qcust. If a row is found, its picture, discount and mobile/trade type
						// are shown. Otherwise the item's own picture, name and colors/sizes are
						// used.
						if(nMode!=4){
							csC = db.rawQuery("select MOBIL,DISCOUNT,TRADETYPE,PIC from qcust where CUSTNO='"+cursorGroup.getString(0)+"'", null);
						}else {
							csC = db.rawQuery("select MOBIL,DISCOUNT,TRADETYPE,PIC from qfact where FACTNO='"+cursorGroup.getString(0)+"'", null);
						}
						if (csC.getCount() > 0){
							csC.moveToFirst();
							data.strPic=csC.getString(3);
							data.strText1=cursorGroup.getString(1)+"("+csC.getString(1)+")";
							data.strTextG2=csC.getString(0)+"/"+tradeStr[csC.getInt(2)];	
						}
						else{
							data.strPic=cursorGroup.getString(4);
							data.strText1=cursorGroup.getString(1);
							data.strTextG2=cursorGroup.getString(2)+"/"+cursorGroup.getString(3);	
						}
						// The quantity is read as a double, so 3 units display as "3.0件".
						data.strText2=Trade[nMode]+":"+cursorGroup.getDouble(5)+"件";
						data.strTextG1=cursorGroup.getString(0)+"/"+cursorGroup.getString(8);
						// Rounded to the nearest whole number. For example, an average of 123.5
						// shows as 124.
						data.strMoney="均價:"+Math.round(cursorGroup.getDouble(7));
						data.strOriMoney="合計:"+Math.round(cursorGroup.getDouble(6));
						csC.close();
						
						groups.add(data);
						cursorGroup.moveToNext();
					}
				}
				if (cursorGroup != null) cursorGroup.close();
				
				if(groups.size()>0){
					// 查詢明細
					StringBuffer bufList=new StringBuffer();
					// One detail query per group, reusing the same buffer after emptying it.
					for(int i=0;i<groups.size();i++){
						GroupData dataG=groups.get(i);
						if(bufList.length()>0){
							bufList.delete(0, bufList.toString().length());
						}
						// Detail column order: 0 FORMDATE, 1 GOODSNOS, 2 UNITPRICE, 3 PIC, 4
						// DISCOUNT, 5 UNIT1, 6 type quantity, 7 SUBPRICE, 8 FORMNO, 9 ISCONFIRM,
						// 10 ISCHECK. The reads below and the remote detail lines use these
						// positions.
						bufList.append("select " +
								"FORMDATE," +
			                    "GOODSNOS," +
			                    "UNITPRICE," +
			                    "PIC," +
			                    "DISCOUNT," +
			                    "UNIT1," +
								Qkind[nMode]+","+
			                    "SUBPRICE," +
								"FORMNO," +
								"ISCONFIRM,ISCHECK");
						bufList.append(" from qitems WHERE ");
						bufList.append(
								SqlUserGoods+SQLSTR[nMode]
						);
						// Narrows the rows to one group. With no goods filter, the key is a goods
						// number. With goods only, the key is a user. With both set (2),
						// SqlUserGoods already fixes goods and user, so nothing is added.
						if(isGoodsUser==0){
							bufList.append(" and GOODSNO='"+dataG.SEARCH+"'");
						}else if(isGoodsUser==1){
			    			bufList.append(" and USER='"+dataG.SEARCH+"'");
						}
				    	if(nMode<5){
				    		bufList.append(" and FORMDATE >='" + beginday +"'"+
				                    " and FORMDATE <='" + endday +"'");
				    	}

				    	cursor = db.rawQuery(bufList.toString(), null);
				    	List<PxData> listData= new ArrayList<PxData>();
						
						if (cursor != null && cursor.getCount() > 0){
							cursor.moveToFirst();
							// 逐一取出
							for (int k = 0; k < cursor.getCount(); k++) {
								PxData data = new PxData();
								// Detail rows carry their group's key in iFormdate, and the form
								// date in iName.
								data.iFormdate=groups.get(i).SEARCH;
								data.iGoods=cursor.getString(1)+"("+cursor.getString(5)+")";
								data.iName=cursor.getString(0);
								data.iCountry=cursor.getString(8);
								data.iPic=cursor.getString(3);
								data.iImpo=Trade[nMode]+":"+cursor.getString(6)+"件";
								data.iNumber=cursor.getString(4);
								data.iMoney="單價:"+cursor.getString(2);
								data.iCompany="小計:"+cursor.getString(7);
								listData.add(data);
								cursor.moveToNext();
							}
							childs.add(listData);
						}
						cursor.close();
						cursorGroup.close();
					}
				}
				
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Runs even after a caught exception, so the adapter shows whatever groups were
				// collected before the failure.
				mExpandAdapter.setData(groups,childs);
				mExpandAdapter.notifyDataSetChanged();
				
				//關閉資料庫
				db.close();db=null;
		}
	}
    
	ExpandChildClick mChildClcik = new ExpandChildClick();

	// Child clicks only vibrate. Returning false leaves the click to the list's default handling.
	private class ExpandChildClick implements ExpandableListView.OnChildClickListener {
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
		int childPosition, long id) {
			Utilis.runVibrate(QHis.this);
			return false;
		}
	}
	
    // 進銷存記錄明細表
    private class ExpandItemAdapter extends BaseExpandableListAdapter {
    	private Context context;
        LinkedList<GroupData> groups = new LinkedList<GroupData>();
        LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();

        public ExpandItemAdapter(Context context){
            this.context = context;
        }

        /**
         * Clears the adapter's current lists and then adopts the caller's lists by reference, with
         * no copy. The caller should hand over fresh lists each time, as getGroupData and the
         * handler do.
         */
        public void setData(LinkedList<GroupData> groups,LinkedList<List<PxData>> childs) {
			if(this.groups!=null){
				this.groups.clear();
			}
			if(this.childs!=null){
				this.childs.clear();
			}
            this.groups = groups;
            this.childs = childs;
        }

        public PxData getData(int groupPosition, int childPosition) {
            return childs.get(groupPosition).get(childPosition);
        }

        /* 取得child */
        public Object getChild(int groupPosition, int childPosition) {
            return childs.get(groupPosition).get(childPosition);
        }

        /**
         * IDs are plain positions, which is consistent with hasStableIds returning false.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        
        private class ViewHolder{
        	ImageView imageItem;
        	TextView textGoodsNo;
        	TextView textImpo;
        	TextView textName;
        	TextView textNumber;
        	TextView textMoney;
        	TextView textCountry;
        	TextView textCompany;
        }

        /**
         * Inflates list_qhis once per recycled view and caches its widgets in the tag through
         * ViewHolder, so later calls only rebind data.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        	PxData data = childs.get(groupPosition).get(childPosition);
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	ViewHolder holder;
        	if(convertView == null){
        		convertView=layoutInflater.inflate(R.layout.list_qhis, null);
        		holder = new ViewHolder();
        		holder.imageItem = (ImageView)convertView.findViewById(R.id.img_ppic);
        		holder.textGoodsNo = (TextView)convertView.findViewById(R.id.text_pgoodsno);
        		holder.textImpo = (TextView)convertView.findViewById(R.id.text_pimpo);
        		holder.textName = (TextView)convertView.findViewById(R.id.text_pname);
        		holder.textNumber = (TextView)convertView.findViewById(R.id.text_pnumber);
        		holder.textMoney = (TextView)convertView.findViewById(R.id.text_pmoney);
        		holder.textCountry = (TextView)convertView.findViewById(R.id.text_pcountry);
        		holder.textCompany = (TextView)convertView.findViewById(R.id.text_pcompany);

        		convertView.setTag(holder);
        	}else{
        		holder = (ViewHolder)convertView.getTag();
        	}

			// 設定UI
        	new DecimalFormat("0.00");

        	// The detail picture is loaded scaled to at most 80 by 80.
        	holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.iPic,80,80));
            holder.textName.setText(data.iName);
            holder.textGoodsNo.setText(data.iGoods);
            holder.textImpo.setText(data.iImpo);
			// 出貨、進貨在權限1時隱藏金額
			if(!(nMode==2||nMode==4)||PSWD!=1){
				holder.textMoney.setText(data.iMoney);
				holder.textCompany.setText(data.iCompany);	
			}else{
				holder.textMoney.setText("xxxxxx");
				holder.textCompany.setText("xxxxxxxx");	
			}
			holder.textCountry.setText(data.iCountry);
			holder.textNumber.setText(data.iNumber);

            return convertView;
        }

        /* 取得child的item數量 */
        public int getChildrenCount(int groupPosition) {
        	return childs.get(groupPosition).size();
        }

        /* 取得group */
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        /* 取得group數量 */
        public int getGroupCount() {
            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        
        // class view.
        private class GroupViewHolder{
        	ImageView imageIcon;
        	TextView text1;									// 歷史紀錄顯示
        	TextView text2;
        	TextView textMoney;
        	TextView textG1;
        	TextView textG2;
        	TextView textOriMoney;
        }
        
        /* 顯示group */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        	GroupData data = groups.get(groupPosition);
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// set view
        	GroupViewHolder holder;
        	if(convertView == null){
        		convertView = layoutInflater.inflate(R.layout.plist_qhish, null);
        		holder = new GroupViewHolder();
        		holder.imageIcon = (ImageView)convertView.findViewById(R.id.img_icon);
        		holder.text1 = (TextView)convertView.findViewById(R.id.text1);
        		holder.text2 = (TextView)convertView.findViewById(R.id.text2);
         		holder.textMoney = (TextView)convertView.findViewById(R.id.textMoney);
        		holder.textOriMoney = (TextView)convertView.findViewById(R.id.textOriMoney);
         		holder.textG1 = (TextView)convertView.findViewById(R.id.textg1);
        		holder.textG2 = (TextView)convertView.findViewById(R.id.textg2);
        		
        		convertView.setTag(holder);
        	}else{
        		holder = (GroupViewHolder)convertView.getTag();
        	}
        	// Purchase summaries hide the icon completely. The other types show the stored picture
        	// or the icon_store default.
        	if(nMode==4){
        		holder.imageIcon.setVisibility(View.GONE);
        	}else{
	        	holder.imageIcon.setVisibility(View.VISIBLE);
				// 圖檔解壓縮
				try{
		        	if(data.strPic!=null&&data.strPic.length()>0){
						holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QHis.this,data.strPic));
					}else{
						holder.imageIcon.setImageResource(R.drawable.icon_store);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
        	}
            holder.text1.setText(data.strText1);
    		holder.text2.setText(data.strText2);
			// The same masking rule as the child rows, applied to the average price and the total.
			if(!(nMode==2||nMode==4)||PSWD!=1){
				holder.textOriMoney.setText(data.strOriMoney);
				holder.textMoney.setText(data.strMoney);
			}else{
				holder.textOriMoney.setText("xxxxxx");
				holder.textMoney.setText("xxxxxx");	
			}
    		holder.textG1.setText(data.strTextG1);
    		holder.textG2.setText(data.strTextG2);
        	
            return convertView;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Returning true lets child clicks reach mChildClcik.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    
    // Turns all six type buttons green and the chosen one yellow. It then hides the date and
    // period controls for types 5 and 6, whose queries skip the date filter. INVISIBLE keeps their
    // layout space, so the screen does not shift.
    private void resetButton(int id){
    	
		((Button)this.findViewById(R.id.btn_sort_top1)).setBackgroundResource(R.drawable.keypad_green);
		((Button)this.findViewById(R.id.btn_sort_top2)).setBackgroundResource(R.drawable.keypad_green);
		((Button)this.findViewById(R.id.btn_sort_top3)).setBackgroundResource(R.drawable.keypad_green);
		((Button)this.findViewById(R.id.btn_sort_top4)).setBackgroundResource(R.drawable.keypad_green);
		((Button)this.findViewById(R.id.btn_sort_top5)).setBackgroundResource(R.drawable.keypad_green);
		((Button)this.findViewById(R.id.btn_sort_top6)).setBackgroundResource(R.drawable.keypad_green);
		//重新設定點選記錄.
		((Button)this.findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
		
		// 預購、留貨不分日期
		if(nMode==5||nMode==6){
			((Button)this.findViewById(R.id.b_til2)).setVisibility(View.INVISIBLE);
			((Button)this.findViewById(R.id.b_til3)).setVisibility(View.INVISIBLE);
			
			((Button)this.findViewById(R.id.btn_btn00)).setVisibility(View.INVISIBLE);
			((Button)this.findViewById(R.id.btn_btn1h)).setVisibility(View.INVISIBLE);
			((Button)this.findViewById(R.id.btn_btn2h)).setVisibility(View.INVISIBLE);
			((Button)this.findViewById(R.id.btn_btn3h)).setVisibility(View.INVISIBLE);
		}else{
			((Button)this.findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button)this.findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			
			((Button)this.findViewById(R.id.btn_btn00)).setVisibility(View.VISIBLE);
			((Button)this.findViewById(R.id.btn_btn1h)).setVisibility(View.VISIBLE);
			((Button)this.findViewById(R.id.btn_btn2h)).setVisibility(View.VISIBLE);
			((Button)this.findViewById(R.id.btn_btn3h)).setVisibility(View.VISIBLE);
		}
    }
    
	/**
	 * Description  : 自訂期間選擇
	 */
	private View makeDateDialog() {
		// 讀入search_date.xml檔
		View view=LayoutInflater.from(this)
				.inflate(R.layout.search_date, null,false);

		// 預設為本月第一天到最後一天
		Calendar c = Calendar.getInstance();
		// The default range is the current month. Moving from day 1 forward one month and back one
		// day gives the last day. For example, in February of a non-leap year, day 1 becomes March
		// 1 and then February 28.
		c.set(Calendar.DAY_OF_MONTH, 1);
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH)+1;
		mDay1 = c.get(Calendar.DAY_OF_MONTH);
		
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH)+1;
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		
	    dp1 = (DatePicker)view.findViewById(R.id.dp1);
	    // DatePicker takes 0-based months, so 1 is subtracted here. The listener writes the chosen
	    // values back to the fields that the OK handler in chkMode reads.
	    dp1.init(mYear1, mMonth1-1,mDay1, new DatePicker.OnDateChangedListener() {  
	        public void onDateChanged(DatePicker view, int year, int monthOfYear,  
	                int dayOfMonth) {  
	        	mYear1 = year;
				mMonth1 = monthOfYear+1;
				mDay1 = dayOfMonth;
	        }  
	    });  
	    
	    dp2 = (DatePicker)view.findViewById(R.id.dp2);
	    dp2.init(mYear2, mMonth2-1,mDay2, new DatePicker.OnDateChangedListener() {  
	        public void onDateChanged(DatePicker view, int year, int monthOfYear,  
	                int dayOfMonth) {  
	        	mYear2 = year;
				mMonth2 = monthOfYear+1;
				mDay2 = dayOfMonth;
	        }  
	    });
	
	    return view;
	}
	
	/**
	 * Description  : 顯示單頭內容--進銷存
	 */
	private String getGoodsUserTitle(String Goods,String User){
		// Builds the header text and image. A goods code wins over a customer. Returns "" when
		// nothing matches, or when neither is given.
		SQLiteDatabase db = Utilis.getDB(this); 
		Cursor cs=null;
		String listTitle="";
		
    	if(Goods.length()>0){
        	String GoodsStr="select distinct GOODSNO,GOODSNAME,COLOR,SIZE,PIC from qdetail where ";
        	// A combined code is cut to its part before the first '-', so "A01-RED" is looked up
        	// as "A01".
        	if(Goods.indexOf("-")>0){
        		Goods=Goods.substring(0, Goods.indexOf("-"));
        	}
        	
			// Takes the newest qdetail row for that goods number (highest MID).
			cs=db.rawQuery(GoodsStr+" GOODSNO=? order by MID desc limit 1", new String[]{Goods});
    		if(cs.getCount()>0){
    			cs.moveToFirst();

				// 圖檔解壓縮
				((ImageView)this.findViewById(R.id.i_cust)).setImageBitmap(Utilis.getLimitBitmap(cs.getString(4),80,80));
				listTitle=cs.getString(0)+"/"+cs.getString(1)+"追蹤"+
						"("+cs.getString(2)+"/"+cs.getString(3)+")";		
    		}
		}else if(User.length()>0&&nMode!=4&&Goods.length()<=0){
			// 查詢客戶
			cs=db.rawQuery("select CUSTNO,CUSTNAME,EMAIL,MOBIL,PIC from qcust where CUSTNO=?", new String[]{mUser});
			if(cs.getCount()>0){
    			cs.moveToFirst();
				// 圖檔解壓縮
				((ImageView)this.findViewById(R.id.i_cust)).setImageBitmap(Utilis.getLimitBitmap(cs.getString(4),80,80));
				listTitle=cs.getString(0)+"/"+cs.getString(1)+"追蹤"+"("+
						cs.getString(2)+"/"+cs.getString(3)+")";
			}
		}
		db.close();
		if(cs!=null){
			cs.close();
		}
		
		return listTitle;
	}
	
    /**
     * Description  : 決定進銷存每日、每週、每月、自訂顯示
     */
    private void chkMode(){
        // Sets the date window for mMode and reloads. Day, week and month take effect at once. The
        // custom range reloads only when OK is pressed, and Cancel keeps the previous window and
        // list.
        switch(mMode){
		case 101:	
			String day = DateUtil.getCurrentDate();
			mStartDay = day;
			mEndDay = day;
						
			((Button)this.findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			((Button)this.findViewById(R.id.b_til3)).setText("下一日");
			((Button)this.findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button)this.findViewById(R.id.b_til2)).setText("上一日");
			
			this.getGroupData(this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
			mExpandAdapter.notifyDataSetChanged();

			this.setCondition();
			break;
		case 102:	
			// The week range comes back as one "start~end" string, split into the two bounds.
			day = Utilis.getWeekDate();
			String[] days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];

			((Button)this.findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			((Button)this.findViewById(R.id.b_til3)).setText("下一週");
			((Button)this.findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button)this.findViewById(R.id.b_til2)).setText("上一週");
			
			this.getGroupData(this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
			mExpandAdapter.notifyDataSetChanged();

			this.setCondition();
			break;
		case 103:
			 day = Utilis.getMonthDate();
			 days = day.split("~");
			mStartDay = days[0];
			mEndDay = days[1];
			
			((Button)this.findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			((Button)this.findViewById(R.id.b_til3)).setText("下個月");
			((Button)this.findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button)this.findViewById(R.id.b_til2)).setText("上個月");

			this.getGroupData(this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
			mExpandAdapter.notifyDataSetChanged();
			
			this.setCondition();
			break;

		case 104:
			new AlertDialog.Builder(this)
			.setTitle("銷貨單 搜尋(起始、結束日期)")
			.setView(makeDateDialog())
			.setPositiveButton(this.getString(R.string.str_ok),
			  new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog,
			     int which) {
			   	// Builds slash-separated dates from the picker fields. getGroupData converts them
			   	// to dashes.
			   	String startDay =mYear1+"/"+
								Utilis.formatDate(mMonth1)+"/"+
								Utilis.formatDate(mDay1);
			   	String endDay =mYear2+"/"+
								Utilis.formatDate(mMonth2)+"/"+
								Utilis.formatDate(mDay2);
			   	
			   	mStartDay=startDay;
			   	mEndDay=endDay;
			   	
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();
				
				setCondition();		
			   }
			  })
			.setNegativeButton(this.getString(R.string.str_cancel),
			  new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog,
			     int which) {
			   }
			  }).show();
			break;
		}
    }

    /**
     * Description  : Button事件開啟
     */
	private class MainClick implements View.OnClickListener {
		/**
		 * Each click vibrates and then either shifts the date window, changes the type, changes
		 * the period, or closes the screen.
		 */
		public void onClick(View v) {
			int id = v.getId();
			
			// 震動
	        Utilis.runVibrate(QHis.this);
	        
			switch (id) {
			
			// 上一日、上一週、上個月
			case R.id.b_til2:
		        // Previous period: day and week shift both ends by 1 or 7 days. For month, the
		        // start moves back a month and the end is recomputed from the new start rather
		        // than shifted. For the custom range (104), this button does nothing.
		        switch(mMode){
				case 101:	
					mStartDay=DateUtil.addDate(mStartDay, -1);
					mEndDay=DateUtil.addDate(mEndDay, -1);
					
					getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
					mExpandAdapter.notifyDataSetChanged();

					setCondition();
					break;
				case 102:
					mStartDay=DateUtil.addDate(mStartDay, -7);
					mEndDay=DateUtil.addDate(mEndDay, -7);
					
					getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
					mExpandAdapter.notifyDataSetChanged();

					setCondition();
					break;
				case 103:
					mStartDay=DateUtil.addMonth(mStartDay, -1,true);
					mEndDay=DateUtil.addMonth(mStartDay, 1);
					
					getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
					mExpandAdapter.notifyDataSetChanged();

					setCondition();
					break;
				}
				break;
		
			// 下一日、下一週、下個月
			case R.id.b_til3:
		        // Next period, mirroring the previous-period branch: +1 day, +7 days, or a month
		        // forward with the end derived from the new start.
		        switch(mMode){
				case 101:	
					mStartDay=DateUtil.addDate(mStartDay, 1);
					mEndDay=DateUtil.addDate(mEndDay, 1);
					
					getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
					mExpandAdapter.notifyDataSetChanged();

					setCondition();
					break;
				case 102:
					mStartDay=DateUtil.addDate(mStartDay, 7);
					mEndDay=DateUtil.addDate(mEndDay, 7);
					
					getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
					mExpandAdapter.notifyDataSetChanged();

					setCondition();
					break;
				case 103:
					mStartDay=DateUtil.addMonth(mStartDay, 1,true);
					mEndDay=DateUtil.addMonth(mStartDay, 1);
					
					getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
					mExpandAdapter.notifyDataSetChanged();

					setCondition();
					break;
				}
				break;
		
			// 進銷貨選擇
			case R.id.btn_sort_top1:			// 銷貨
				// Type buttons change nMode only. The current date window is kept, the highlight
				// and date controls are reset, and the list reloads.
				nMode=1;
				
				resetButton(R.id.btn_sort_top1);
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();

				setCondition();
				break;
			case R.id.btn_sort_top5:			// 預購
				nMode=5;
			
				resetButton(R.id.btn_sort_top5);
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();
				
				setCondition();
				break;
				
			case R.id.btn_sort_top6:			// 留貨
				nMode=6;
			
				resetButton(R.id.btn_sort_top6);
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();

				setCondition();
				break;
			case R.id.btn_sort_top2:			// 出貨
				nMode=2;
				
				resetButton(R.id.btn_sort_top2);
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();

				setCondition();
				break;
			case R.id.btn_sort_top3:			// 員購
				nMode=3;
				resetButton(R.id.btn_sort_top3);
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();

				setCondition();
				break;

			case R.id.btn_sort_top4:			// 進貨
				nMode=4;
				
				resetButton(R.id.btn_sort_top4);
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();

				setCondition();
				break;

			// 依功能表
			case R.id.btn_btn00:
				// chkMode has already loaded the new window for 101 to 103. For 104 it only opens
				// the dialog, so the call below reloads the previous window until OK is pressed.
				mMode=101;
				chkMode();
				
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();
				
				setCondition();
				break;
			case R.id.btn_btn1h:
				mMode=102;
				chkMode();
				
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();
				
				setCondition();
				break;
			case R.id.btn_btn2h:
				mMode=103;
				chkMode();
				
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();
				
				setCondition();
				break;
			case R.id.btn_btn3h:
				mMode=104;
				chkMode();
				
				getGroupData(QHis.this, mStartDay,mEndDay,SqlUserGoods+SQLSTR[nMode],null);
				mExpandAdapter.notifyDataSetChanged();
				
				setCondition();
				break;
			// Closes the screen and returns to the caller.
			case R.id.btn_exith:
				finish();
				break;
			}
		}
	}
	
	// 顯示網路取得的進銷存資料
	Handler mHandlerQhis = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String Hresult=null;
			
			switch(msg.what){
				case REFRESH_DATA:
					// An obj that is not a String leaves Hresult null, and the list is left
					// unchanged.
					if(msg.obj instanceof String){
						Hresult=(String)msg.obj;
					}
					if(Hresult!=null){
			            Log.i("DOWNLOAD_His",Hresult);
						LinkedList<GroupData> groups = new LinkedList<GroupData>();
				    	LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
						
						// A reply without the group separator past position 2, such as the "" sent
						// on failure, skips parsing, so empty lists are set and the list is
						// cleared.
						if(Hresult.indexOf("HHHH\r\n")>2){
				    		SQLiteDatabase db = Utilis.getDB(QHis.this); 
				    		
				    		// 找到要排序的資料
				    		Hresult=Hresult.substring(Hresult.indexOf("rep03;")+6);
				    		String[] LineH = Hresult.substring(0, Hresult.length()-6).split(";HHHH\r\n");

				    		for(int xx=0;xx<LineH.length;xx++){
				    			// 明細檔
				    			String[] LinesH = LineH[xx].substring(0, LineH[xx].length()-6).split(";SSSS\r\n");
				    			GroupData datah = new GroupData();
				    			String[] Lineshh = LinesH[0].split(";");
				    			datah.SEARCH=Lineshh[0];
							
					    		// 進貨查廠商，其餘查客戶
					    		Cursor csC=null;
					    		// Same lookup as the local path: qfact for purchases, qcust
					    		// otherwise, falling back to the reply's own name, picture and
					    		// colors/sizes.
					    		if(nMode!=4){
					    			csC = db.rawQuery("select MOBIL,DISCOUNT,TRADETYPE,PIC from qcust where CUSTNO='"+Lineshh[0]+"'", null);
					    		}else {
					    			csC = db.rawQuery("select MOBIL,DISCOUNT,TRADETYPE,PIC from qfact where FACTNO='"+Lineshh[0]+"'", null);
					    		}
					    		if (csC.getCount() > 0){
					    			csC.moveToFirst();
					    			datah.strPic=csC.getString(3);
					    			datah.strText1=Lineshh[1]+"("+csC.getString(1)+")";
					    			datah.strTextG2=csC.getString(0)+"/"+tradeStr[csC.getInt(2)];	
					    		}
					    		else{
					    			datah.strPic=Lineshh[4];
					    			datah.strText1=Lineshh[1];
					    			datah.strTextG2=Lineshh[2]+"/"+Lineshh[3];	
					    		}
					    		if(Lineshh[9]!=null&&Lineshh[9].equalsIgnoreCase("O")
        							||Lineshh[9].equalsIgnoreCase("N")&&Lineshh[10].equalsIgnoreCase("Y")
        						){
					    			
					    			datah.strText2="預購:"+Lineshh[5]+"件";
					    		}else if(Lineshh[9]!=null&&Lineshh[9].equalsIgnoreCase("Y")){
					    			datah.strText2="交易:"+Lineshh[5]+"件";
					    		}else{
					    			datah.strText2="保留:"+Lineshh[5]+"件";
					    		}
					    		datah.strTextG1=Lineshh[0]+"/"+Lineshh[8];
								datah.strMoney="均價:"+Math.round(Utilis.toDouble(Lineshh[7]));
								datah.strOriMoney="合計:"+Math.round(Utilis.toDouble(Lineshh[6]));
								// The final strText2 is the type label and quantity, the same form
								// the local path produces.
								datah.strText2=Trade[nMode]+":"+Lineshh[5]+"件";
								csC.close();
							
								groups.add(datah);
				        		
				        		List<PxData> listData= new ArrayList<PxData>();
				        		// Starts at 1 because part 0 is the group's summary.
				        		for(int yy=1;yy<LinesH.length;yy++){
				        			String[] Linesii = LinesH[yy].split(";");
				        			PxData data = new PxData();
									data.iFormdate=Lineshh[0];
									data.iGoods=Linesii[1]+"("+Linesii[5]+")";
									data.iName=Linesii[0];
									data.iCountry=Linesii[8];
									data.iPic=Linesii[3];
									data.iImpo=Trade[nMode]+":"+Linesii[6]+"件";
									data.iNumber=Linesii[4];
									data.iMoney="單價:"+Linesii[2];
									data.iCompany="小計:"+Linesii[7];
									listData.add(data);
				        		}
				        		childs.add(listData);
					    	}
				    		db.close();
						}
						
						// Replaces the adapter data on the main thread. This is the only point
						// where remote results reach the list.
						mExpandAdapter.setData(groups,childs);
						mExpandAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};
}
