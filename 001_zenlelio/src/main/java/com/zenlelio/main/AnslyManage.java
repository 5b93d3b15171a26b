/*
 * Shows the analysis menu as a list and starts a report or gallery screen for the tapped row.
 * onCreate reads department settings through Utilis.getIni, and they fix two values. PSWD chooses
 * between a twelve-row and a five-row menu. nPart chooses the gallery query kind. DataAdapter
 * draws the labels in mNames, and the click listener switches on the row position. Because the
 * same position means a different row in each menu, most cases branch again on PSWD. The exit
 * button and the last row both close the activity.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.QRep_01;
import com.zenlelio.lib.QRep_03;
import com.zenlelio.lib.QRep_06;
import com.zenlelio.lib.QRep_07;
import com.zenlelio.lib.QRep_12;
import com.zenlelio.lib.QRep_14;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

public class AnslyManage extends Activity 
{
	/**
	 * Menu labels; a row's index in this array is the position the click switch receives, so
	 * reordering labels means reordering the switch cases too.
	 */
	private String[] mNames;
	private final int RESULT_QCUSTFF = 9999;
	Bundle bundle;
	/**
	 * Read from DEPT entry 5 in onCreate; 1 selects the short menu and the alternate branch of
	 * each case. Being static, the last value read is shared by every instance.
	 */
	public static int PSWD=0;
	/**
	 * 0 when DEPT entries 1 and 6 match ignoring case, otherwise 1; sent as GalleryQKIND "30" or
	 * "31".
	 */
	private int nPart=0;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);        
        setContentView(R.layout.manage_layout);
        PSWD=Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
    	mNames = new String[] {
    			"新品冠軍排行","暢銷品排行","預購品排行","追加品排行",
        		"銷售分析","預購統計輸出","門市業績統計",
        		"預購留貨維護","總庫存分析","門市補貨配貨",
        		"櫃員業務業績統計","返回"
		};
    	// In the short menu, positions 0 to 4 line up with full-menu cases 5, 7, 4, 9 and 11 in
    	// meaning, which the PSWD branches below reproduce.
    	if (PSWD==1) {
    		mNames = new String[] {
            		"預購統計輸出","預購留貨維護",
            		"銷售分析","門市補貨配貨","返回"
    		};
    	}
    	if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))) {
    		nPart=1;
    	}
        DataAdapter adapter = new DataAdapter(this); 	
        ListView listview = (ListView)findViewById(R.id.listview);	
        listview.setAdapter(adapter); 
        listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				Utilis.runVibrate(AnslyManage.this);
				Intent intent=new Intent();
				// Cases 5 to 11 can only be hit with the full menu, since the short one has
				// positions 0 to 4.
				switch (pos) {
				case 0://新品冠軍排行
			        intent.setClass(AnslyManage.this, QRep_01.class);
			    	intent.putExtra("search_mode",102);
			    	// With PSWD 1, position 0 is the pre-order statistics row, so it sends group 5
			    	// as case 5 does.
			    	if (PSWD!=1) intent.putExtra("search_group",1);
			    	else intent.putExtra("search_group",5);
			    	startActivity(intent);
					break;
				case 1://暢銷品排行
					if (PSWD!=1) {
				        intent.setClass(AnslyManage.this, QRep_01.class);
				    	intent.putExtra("search_mode",102);
				    	intent.putExtra("search_group",2);
					}
					else {
				    	// With PSWD 1, position 1 is the pre-order hold row and opens the same
				    	// gallery as case 7, plus an empty FormNo.
				    	intent.putExtra("GalleryUser", "");				    	
				    	intent.putExtra("GalleryGoods", "");
				    	intent.putExtra("GalleryDept", Utilis.getIni(AnslyManage.this, "SYS", "DEPT", 1));
				    	intent.putExtra("GalleryASK", "");
				    	intent.putExtra("FormNo", "");
				    	if (nPart==0) intent.putExtra("GalleryQKIND", "30");
				    	else intent.putExtra("GalleryQKIND", "31");
				    	intent.putExtra("GalleryMode", 3);
						intent.setClass(AnslyManage.this, GalleryViewO.class);
					}
					startActivity(intent);
					break;
				case 2://預購品排行
					if (PSWD!=1) {
				        intent.setClass(AnslyManage.this, QRep_01.class);
				    	intent.putExtra("search_mode",102);
				    	intent.putExtra("search_group",3);
					}
					else {
				        // With PSWD 1, position 2 is the sales analysis row, sent with the same
				        // extras as full-menu case 4.
				        intent.setClass(AnslyManage.this, QRep_03.class);
						intent.putExtra("search_mode",101);
						intent.putExtra("search_group",3);
					}
					startActivity(intent);
					break;
				case 3://追加品排行
					if (PSWD!=1) {
				        intent.setClass(AnslyManage.this, QRep_01.class);
				    	intent.putExtra("search_mode",102);
				    	intent.putExtra("search_group",4);
					}
					else {
				    	// With PSWD 1, position 3 is the store restock row, though it sends group
				    	// 2 where case 9 sends group 1.
				    	intent.putExtra("search_group",2);
						intent.setClass(AnslyManage.this, QRep_06.class);
					}
					startActivity(intent);
					break;
				case 4:	//分析
					if (PSWD!=1) {
				        intent.setClass(AnslyManage.this, QRep_03.class);
						intent.putExtra("search_mode",101);
						intent.putExtra("search_group",3);
						startActivity(intent);
					}
					else AnslyManage.this.finish();
					break;
				case 5://預購統計
			        intent.setClass(AnslyManage.this, QRep_01.class);
			    	intent.putExtra("search_mode",102);
			    	intent.putExtra("search_group",5);
			    	startActivity(intent);
					break;
				case 6://門市業績統計					
					// QRep_12 receives a number under the key "QRep_02" and the caller tag
					// "QPosff".
					intent.putExtra("QRep_02", 30);
					intent.putExtra("QRep_who", "QPosff");
					intent.setClass(AnslyManage.this, QRep_12.class);
					startActivity(intent);
					break;
				case 7: //看圖
				{
			    	intent.putExtra("GalleryUser", "");				    	
			    	intent.putExtra("GalleryGoods", "");
			    	// The department is read again at click time instead of being cached in
			    	// onCreate.
			    	intent.putExtra("GalleryDept", Utilis.getIni(AnslyManage.this, "SYS", "DEPT", 1));
			    	intent.putExtra("GalleryASK", "");
			    	if (nPart==0) intent.putExtra("GalleryQKIND", "30");
			    	else intent.putExtra("GalleryQKIND", "31");
			    	intent.putExtra("GalleryMode", 3);
					intent.setClass(AnslyManage.this, GalleryViewO.class);
					startActivity(intent);
				}
					break;
				case 8://總庫存分析
					intent.putExtra("search_group",3);
					intent.setClass(AnslyManage.this, QRep_07.class);					
					startActivity(intent);
					break;
				case 9://門市補貨配貨
					intent.putExtra("search_group",1);
					intent.setClass(AnslyManage.this, QRep_06.class);
					startActivity(intent);
					break;
				case 10://櫃員業務業績統計
					intent.setClass(AnslyManage.this, QRep_14.class);
					startActivity(intent);					
					break;
				case 11://back
					AnslyManage.this.finish();
					break;
				}
				
			}
        });
        
        //exit
		Button btn =(Button) findViewById(R.id.btn_exit);
    	btn.setOnClickListener(new MainClick());
    	
	}
	
    /**
     * Reads mNames on every call, so the array must be assigned before setAdapter, as onCreate
     * does.
     */
    class DataAdapter extends BaseAdapter { 
    	private LayoutInflater mInflater; 
    	public DataAdapter(Context context) { 
    		this.mInflater = LayoutInflater.from(context); 
    	} 
    	public int getCount() { 
    		return mNames.length; 
    	} 
    	public Object getItem(int position) { 
    		return position; 
    	} 
    	public long getItemId(int position) { 
    		return position; 
    	} 
    	public View getView(int position, View convertView, ViewGroup parent) { 
    		ViewHolder holder; 
    		// Reuses a recycled row and its cached TextView, inflating only when no row is
    		// offered.
    		if (convertView == null) { 
    			convertView = mInflater.inflate(R.layout.list_param, null); 
    			holder = new ViewHolder(); 
                holder.textName = (TextView) convertView.findViewById(R.id.text_title);
                convertView.setTag(holder); 
    		} else { 
    			holder = (ViewHolder) convertView.getTag(); 
    		} 
            holder.textName.setText(mNames[position]);
    		return convertView; 
    	}
    	private class ViewHolder { 
    		TextView textName;
    	} 
    }
    
	class MainClick implements View.OnClickListener{
		public void onClick(View v) {
			Utilis.runVibrate(AnslyManage.this);
			int id = v.getId();
			switch (id){
			case R.id.btn_exit: 		//返回
				AnslyManage.this.finish();
				break;
			}
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a successful result with request code 9999 shows a toast with the returned key and
    	// kind; any other result is ignored.
    	if(requestCode == RESULT_QCUSTFF && resultCode == RESULT_OK){ 
    		String acustKey = data.getStringExtra("acust_key");
    		String acustKind = data.getStringExtra("acust_kind");
    		Toast.makeText(this, "回傳訊息="+acustKey+"資料TR="+acustKind, Toast.LENGTH_SHORT).show();
    	}
    }

}
