/*
 * Turns semicolon-delimited report text from messages into drill-down list levels for one report
 * screen. The first handler takes the row at `locations` in `mAdapter` as a header and fills
 * `mAdapter1` with one row per record. Which fields are read and how they are labelled depends on
 * `nKind`. The second handler fills `mAdapter2` with item rows that include a picture path. Both
 * handlers set `Floor` and swap which ListView is shown. `ReportAdapter.getView` reads `Floor` to
 * decide whether to load thumbnails, so `Floor` must change before the list redraws.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.pwbuyer.main.R;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.LinkedList;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class QRep_02 extends Activity {
	
	/**
	 * Top-level rows. The row at index `locations` supplies the header texts for the second level.
	 */
	ReportAdapter mAdapter = null;
	ReportAdapter mAdapter1 = null;
	ReportAdapter mAdapter2 = null;
	TextView mTextDuration = null;
	String mEndDay = null;
	String mStartDay = null;
	int locations = 0;
	/**
	 * Selects how the first handler reads the fields of each record: 30, 31, 40, 41 and 11 give
	 * amount rows, 10 gives count rows, and any other value gives shipment or transfer rows.
	 */
	int nKind = 0;
	/**
	 * Current drill-down depth, set to 1 or 2 by the handlers and read by the adapter's `getView`.
	 */
	int Floor = 0;
	
	Handler mHandlerQDR_22 = new Handler() {
    	@SuppressWarnings("deprecation")
		@Override
    	public void handleMessage(Message msg) {       
    		String Hresult = null; 
            switch (msg.what) {
                case 1:
                	if (msg.obj instanceof String) Hresult = (String) msg.obj;
                	// Skips the message when the record separator is missing (index -1) or starts
                	// within the first three characters. So a body with "SSSS\r\n" at index 2 is
                	// ignored, while one with it at index 3 or later is parsed.
                	if (Hresult == null || Hresult.indexOf("SSSS\r\n")<= 2) break;
                	Log.i("DOWNLOAD_22", Hresult.substring(Hresult.indexOf("rep02;") + 6));
                	
                	// `locations` must be a valid index into `mAdapter`, or `getItem` throws. The
                	// row is read before parsing because its `iFormdate` is compared against each
                	// record below.
                	RepData datas = (RepData) mAdapter.getItem(locations);
                	Hresult = Hresult.substring(Hresult.indexOf("rep02;") + 6);
                	// Keeps only the text after "rep02;", then splits it into records. Each record
                	// is then split on ";" into positional fields.
                	String [] Linea = Hresult.split("SSSS\r\n");
                	for(int xx=0; xx<Linea.length; xx++)
                	{
                		String [] Lines = Linea[xx].split(";");
                		RepData data = new RepData();
                		// Amount layout. It reads fields up to index 11, so each record needs at
                		// least 12 fields. Kind 11 uses the payable label; the other kinds use the
                		// receivable label.
                		if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41 || nKind == 11) {
                			data.iGoods = Lines[1];
                			data.iName = Lines[0];
                			data.iCountry = Lines[2];
                			if (nKind != 11) {
                				// A nonzero field 9 appends "(折n)" with n as an int. Field 3 goes
                				// through double into BigDecimal, so "120" shows as "120" and
                				// "12.5" as "12.5".
                				if (Utilis.toDouble(Lines[9]) != 0) {
                					data.iImpo = "應收:" + new BigDecimal(Utilis.toDouble(Lines[3])).toString()
                							+ "(折" + Utilis.toInt(Lines[9]) + ")";
                				}
                				else
                				{
                					data.iImpo = "應收:" + new BigDecimal(Utilis.toDouble(Lines[3])).toString();
                				}
                			} else {
                				if (Utilis.toDouble(Lines[9]) != 0) {
                					data.iImpo = "應付:" + new BigDecimal(Utilis.toDouble(Lines[3])).toString()
                							+ "(折" + Utilis.toInt(Lines[9]) + ")";
                				}
                				else
                				{
                					data.iImpo = "應付:" + new BigDecimal(Utilis.toDouble(Lines[3])).toString();
                				}
                			}
                			data.iMoney = "現金:";
                			data.iCompany = "訂金";
                			// These fields are parsed straight from the string, so their written
                			// scale is kept: "4.50" shows as "4.50". A field is added to the label
                			// only when its value is nonzero.
                			if (Utilis.toDouble(Lines[4]) != 0) data.iMoney += new BigDecimal(Lines[4]).toString();
                			if (Utilis.toDouble(Lines[5]) != 0) data.iMoney += " 票刷:" + new BigDecimal(Lines[5]).toString();
                			if (Utilis.toDouble(Lines[10]) != 0) data.iMoney += " 匯:" + new BigDecimal(Lines[10]).toString();
                			if (Utilis.toDouble(Lines[6]) != 0) data.iCompany += new BigDecimal(Lines[6]).toString();
                			if (Utilis.toDouble(Lines[7]) != 0) data.iCompany += " 票刷:" + new BigDecimal(Lines[7]).toString();
                			if (Utilis.toDouble(Lines[11]) != 0) data.iCompany += " 墊:" + new BigDecimal(Lines[11]).toString();
                		}else if (nKind != 10) {
                			data.iGoods = Lines[1];
                			data.iName = Lines[0];
                			data.iCountry = Lines[2];
                			// The record's first field is compared case-insensitively with the
                			// header row's `iFormdate`. A match is labelled as shipped; otherwise
                			// the label names the receiver from field 12. Either way the amount is
                			// field 8 plus field 11, e.g. 30 and 5 give "35".
                			if(datas.iFormdate.equalsIgnoreCase(Lines[0])) {
                				data.iImpo = "出貨:" + new BigDecimal(Utilis.toDouble(Lines[8])+Utilis.toDouble(Lines[11])).toString();
                			}else
                			{
                				data.iImpo = "轉給(" + Lines[12] + ")" + new BigDecimal(Utilis.toDouble(Lines[8])+Utilis.toDouble(Lines[11])).toString();
                			}
                			data.iMoney = "現金:";
                			data.iCompany = "訂金";
                			if (Utilis.toDouble(Lines[4]) != 0) data.iMoney += new BigDecimal(Utilis.toDouble(Lines[4])).toString();
                			if (Utilis.toDouble(Lines[5]) != 0) data.iMoney += " 票刷:" + new BigDecimal(Utilis.toDouble(Lines[5])).toString();
                			if (Utilis.toDouble(Lines[10]) != 0) data.iMoney += " 匯:" + new BigDecimal(Utilis.toDouble(Lines[10])).toString();
                			if (Utilis.toDouble(Lines[6]) != 0) data.iCompany += new BigDecimal(Lines[6]).toString();
                			if (Utilis.toDouble(Lines[7]) != 0) data.iCompany += " 票刷:" + new BigDecimal(Lines[7]).toString();
                			if (Utilis.toDouble(Lines[11]) != 0) data.iCompany += " 墊:" + Lines[11];
                		}else
                		{
                			data.iGoods = Lines[1];
                			data.iName = Lines[0];
                			// Count layout for kind 10. Field 2 is rounded to a long before
                			// formatting, so 99.6 shows as "100".
                			data.iImpo = "應付:"+new BigDecimal(Math.round(Utilis.toDouble(Lines[2]))).toString();
	                		data.iMoney = "件數:"+Lines[3];
	                		data.iCompany = "款數:"+Lines[4];
                		}
                		// Rows are appended to whatever `mAdapter1` already holds; the list is not
                		// cleared here.
                		mAdapter1.mList.add(data);
                	}                	
                	// Level one is set before the header views are filled and the lists are
                	// swapped.
                	Floor = 1;
        			// Hides the summary and total views of the top level so that the header area
        			// shows only the selected row's name, country, amount and company.
        			TextView nidx_logo1 = (TextView)findViewById(R.id.text_t10t);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_m10);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_r10t);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_t30t);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_m30);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_r30t);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_tott);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_tot);
        			nidx_logo1.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_mtot);
        			nidx_logo1.setVisibility(View.GONE);
        			TextView nidx_logo10 = (TextView)findViewById(R.id.text_rp0t);
        			nidx_logo10.setVisibility(View.GONE);
        			TextView nidx_logo11 = (TextView)findViewById(R.id.text_rp0);
        			nidx_logo11.setVisibility(View.GONE);
        			nidx_logo1 = (TextView)findViewById(R.id.text_r10);
        			nidx_logo1.setText(datas.iImpo);
        			nidx_logo1 = (TextView)findViewById(R.id.text_t10);
        			nidx_logo1.setText(datas.iName);
        			nidx_logo1 = (TextView)findViewById(R.id.text_t30);
        			nidx_logo1.setText(datas.iCountry);
        			nidx_logo1 = (TextView)findViewById(R.id.text_r30);
        			nidx_logo1.setText(datas.iCompany);

        			// The action and date-stepping buttons are made INVISIBLE rather than GONE, so
        			// they still take up their space in the layout.
        			Button NidxBtn = (Button) QRep_02.this.findViewById(R.id.btn_btn1);
    				NidxBtn.setVisibility(View.INVISIBLE);
        			Button NidxBtn1 = (Button) QRep_02.this.findViewById(R.id.btn_btn2);
    				NidxBtn1.setVisibility(View.INVISIBLE);
        			Button NidxBtn2 = (Button) QRep_02.this.findViewById(R.id.btn_btn3);
    				NidxBtn2.setVisibility(View.INVISIBLE);
        			Button NidxBtn3 = (Button) QRep_02.this.findViewById(R.id.btn_btn4);
    				NidxBtn3.setVisibility(View.INVISIBLE);
    				NidxBtn = (Button) QRep_02.this.findViewById(R.id.btn_prev_date);
    				NidxBtn.setVisibility(View.INVISIBLE);
    				NidxBtn = (Button) QRep_02.this.findViewById(R.id.btn_next_date);
    				NidxBtn.setVisibility(View.INVISIBLE);
    				// Hides the top-level list and shows the second-level list that `mAdapter1`
    				// feeds.
    				ListView lvItem = (ListView) QRep_02.this.findViewById(R.id.list_item);
    				lvItem.setVisibility(View.GONE);
    				ListView lvItem1 = (ListView) QRep_02.this.findViewById(R.id.list_item1);
    				lvItem1.setVisibility(View.VISIBLE);

    				mAdapter1.notifyDataSetChanged();
    				// Shows the selected row's `iFormdate` ahead of the date range.
    				mTextDuration.setText(datas.iFormdate+"/ "+mStartDay+"~"+mEndDay);
            }
    	}
	};
	
	/**
	 * Third level. Each record needs at least 9 fields: fields 0 and 1 are joined with "/", field
	 * 4 is the picture path, and field 8 must be a valid decimal string or `BigDecimal` throws.
	 */
	Handler mHandlerQDR_23 = new Handler() {
    	@SuppressWarnings("deprecation")
		@Override
    	public void handleMessage(Message msg) {       
    		String Hresult = null; 
            switch (msg.what) {
                case 1:
                	if (msg.obj instanceof String) Hresult = (String) msg.obj;
                	if (Hresult == null) break;
                	// Logs before the separator check, so any non-null body is logged, including
                	// one the next check rejects.
                	Log.i("DOWNLOAD_23", Hresult.substring(Hresult.indexOf("rep02;") + 6));
                	
                	// Same separator test as the first handler: a missing separator or one within
                	// the first three characters stops processing.
                	if (Hresult.indexOf("SSSS\r\n")<= 2) break;
                	Hresult = Hresult.substring(Hresult.indexOf("rep02;") + 6);
                	String [] Linea = Hresult.split("SSSS\r\n");
                	for(int xx=0; xx<Linea.length; xx++)
                	{
                		String [] Lines = Linea[xx].split(";");
                		RepData data = new RepData();
                		data.iGoods = Lines[0]+"/"+Lines[1];
                		data.iPic = Lines[4];
                		data.iName = Lines[2];
                		data.iCountry = Lines[3];
                		data.iImpo = "件數:"+Lines[6];
	                	data.iMoney = "單價:"+Lines[5]+" 折:"+Lines[7];
	                	data.iCompany = "小計:"+new BigDecimal(Lines[8]).toString();
                		mAdapter2.mList.add(data);
                	}                	
                	// Depth 2 must be set before `notifyDataSetChanged`, because `getView` uses
                	// `Floor == 2` to decide whether to load each row's picture.
                	Floor = 2;
                	mAdapter2.notifyDataSetChanged();
    				ListView lvItem1 = (ListView) QRep_02.this.findViewById(R.id.list_item1);
    				lvItem1.setVisibility(View.GONE);
    				ListView lvItem2 = (ListView) QRep_02.this.findViewById(R.id.list_item2);
    				lvItem2.setVisibility(View.VISIBLE);
                }
    	}
	};
	
	/**
	 * Shared adapter for all three list levels. Each level has its own instance with its own
	 * `mList`, filled directly by the handlers, which then call `notifyDataSetChanged`.
	 */
	private class ReportAdapter extends BaseAdapter {
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		
	    private LayoutInflater mInflater;

	    public ReportAdapter(Context context) {
	        mInflater = LayoutInflater.from(context); 	        
	    }

	    /**
	     * Throws for an index outside the list, like `getItem`.
	     */
	    public RepData getData(int Position) {
	        return mList.get(Position);
	    }

	    public int getCount() {
	        return mList.size();
	    }

	    public Object getItem(int position) {
	        return mList.get(position);
	    }

	    public long getItemId(int position) {
	        return 0;
	    }
	    //listview의 화면정의를 처리한다.
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	       
	        // Inflates a row and caches its child views in a `ViewHolder` tag only when no
	        // recycled view is passed in. Recycled rows reuse the cached views, so every field
	        // must be set again below.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.list_posh, null);

	            holder = new ViewHolder();
	            holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
	            holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
	            holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
	            holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
	            holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
	            holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
	            holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
	            holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	       
	        DecimalFormat df  = new DecimalFormat("0.00");

	        RepData data = mList.get(position);
	        
	        // Thumbnails are loaded only at depth 2 and only for a non-empty path, capped at 80 by
	        // 80. At other depths the image view is left unchanged, so a recycled row can still
	        // show an earlier bitmap.
	        if (Floor == 2 && data.iPic.length() > 0) {
	        	Bitmap btpPic = Utilis.getLimitBitmap(data.iPic, 80, 80);
	        	holder.imageItem.setImageBitmap(btpPic);
	        }
	        holder.textGoodsNo.setText(data.iGoods);
	        holder.textName.setText(data.iName);
	        holder.textCountry.setText(data.iCountry);
	        holder.textCompany.setText(data.iCompany);
	        holder.textMoney.setText(data.iMoney);
	        holder.textNumber.setText(data.iNumber);
	        holder.textImpo.setText(data.iImpo);
	        return convertView;
	    }
	    //holder: listView의 item에 있는 한 row에 있는 item모음(item, icon, text등)
	    private class ViewHolder {
	    	ImageView imageItem;
	        TextView textGoodsNo;
	        TextView textImpo;
	        TextView textName;
	        TextView textMoney;
	        TextView textCountry;
	        TextView textNumber;
	        TextView textCompany;
	    }
	}//class ReportAdapter
	
	/**
	 * One display row. The handlers write pre-formatted label text into its string fields, and
	 * `getView` copies them into the row views unchanged.
	 */
	public class RepData 
	{
		public String iGoods;
		/**
		 * Set only by the third-level handler and read only when `Floor` is 2.
		 */
		public String iPic;
		public String iImpo;
		public String iName;
		public String iMoney;
		public String iCountry;
		public String iCompany;
		public String iNumber;
		/**
		 * Compared with the first field of each second-level record to choose between the shipped
		 * and transfer labels. It is also shown in the duration text.
		 */
		public String iFormdate;
		public String iUnit2;
		public int iSort;
	}
	
}
