/*
 * Shows a stock-management menu whose row labels come from the app's config, and turns each tapped
 * row into the launch of another screen with search extras. onCreate picks one of two label sets
 * and sets nPart. The click handler then uses nPart together with the row position to choose the
 * target screen and its extras. Some rows first open QCustff for a result; onActivityResult
 * matches the request code, takes the returned qcust_key and opens QPosff with it as the search
 * department.
 */
package com.zenlelio.main;

import android.annotation.SuppressLint;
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

import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.QpandnF;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

@SuppressLint("InflateParams")
public class StockManage extends Activity {
	
	/**
	 * Request codes for the QCustff launches. onActivityResult uses them to tell which row asked,
	 * and each leads to a different QPosff mode: 21, 31, or 40/41.
	 */
	private final int RESULT_QCUSTFF_QPOS21=7777;
	private final int RESULT_QCUSTFF_QPOS30=8888;
	private final int RESULT_QCUSTFF_QPOS40=9999;
	
	private String[] mNames;
	/**
	 * 0 selects the STOCK label set and 1 the MAILFROM label set; most rows in the click handler
	 * branch on it.
	 */
	private int nPart = 0;
	String btns = null;
	String[] bttns;

	int isPass=0;
	int PSWD = Utilis.toInt(Utilis.getIni(StockManage.this, "SYS", "DEPT", 5));
	/**
	 * Fixed department code passed as search_dept by several rows.
	 */
	private String mDept="SOS";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);		
		
		//取得登陆权限
		isPass = AppUtil.isRegSucceed(StockManage.this, 1);
		
		//根据科室参数动态设置菜单
		if(!Utilis.getIni(StockManage.this,"SYS","DEPT",1).equalsIgnoreCase(Utilis.getIni(StockManage.this,"SYS","DEPT",6)))
		{
			// Reached when the DEPT values under keys 1 and 6 differ, compared ignoring case;
			// otherwise the STOCK labels are used and nPart stays 0.
			nPart=1;
			btns = Utilis.getIni(StockManage.this, "SYS",
					"MAILFROM", 9);
			// Labels are separated by the literal "!&!", so "A!&!B!&!C" gives three rows.
			mNames = btns.split("!&!");
			
			// Only for isPass values below 6 other than 3 and 4, for example 0, 1, 2 or 5; rows 4
			// to 7 then get fixed labels. The config must yield at least eight labels here, or the
			// index writes throw ArrayIndexOutOfBoundsException.
			if(isPass<6 && isPass!=3 && isPass!=4)
			{
				mNames=Utilis.getIni(StockManage.this, "SYS",
					"MAILFROM", 9).split("!&!");
				mNames[4]="採購單(新品&追加)";
				mNames[5]="採購參數設定";
				mNames[6]="代碼設定";
				mNames[7]="廠商進貨";
			}
		}else
		{
			mNames = Utilis.getIni(StockManage.this,
						"SYS", "STOCK",9).split("!&!");
		}
		
		// The adapter reads mNames on every call, so it is attached only after the label array has
		// been chosen above.
		DataAdapter adapter = new DataAdapter(this);
		ListView listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long itemId) {
				Utilis.runVibrate(StockManage.this);
				Intent intent = new Intent();
				// Positions follow the label order. A row index with no case below, such as 9 on a
				// longer list, does nothing beyond the vibration.
				switch(pos){
				case 0:
					if(nPart==0)
					{
						intent.setClass(StockManage.this, AParam.class);
					}else
					{
						intent.putExtra("search_mode",100);
						intent.putExtra("search_dept",mDept);
						intent.putExtra("QPosff", 21);
						intent.setClass(StockManage.this, QPosff.class);
					}
					startActivity(intent);
					break;
				case 1:
					if(nPart==0)
					{
						intent.setClass(StockManage.this, ManageItem.class);
						startActivity(intent);
					
					}else
					{
						intent.putExtra("search_mode",100);
						intent.putExtra("search_dept",
								Utilis.getIni(StockManage.this, "SYS",
										"DEPT", 6));
						intent.putExtra("QPosff", 20);
						intent.setClass(StockManage.this, QPosff.class);
						startActivity(intent);
					}
					break;
				case 2:
					intent.putExtra("search_mode",100);
					if(nPart==0)
					{
						intent.putExtra("search_dept",
								Utilis.getIni(StockManage.this, "SYS",
										"DEPT", 6));
						intent.putExtra("QPosff", 10);
						intent.setClass(StockManage.this, QPosff.class);
						startActivity(intent);
					}else
					{
						intent.putExtra("search_dept",mDept);
						intent.putExtra("QPosff", 41);
						intent.setClass(StockManage.this, QPosff.class);
						startActivity(intent);
					}
					break;
				case 3:
					if(nPart==0)
					{
						intent.putExtra("search_mode",100);
						intent.putExtra("search_dept",mDept);
						intent.putExtra("QPosff", 20);
						intent.setClass(StockManage.this, QPosff.class);
						startActivity(intent);
					}else
					{
						//盘盈盘亏
						intent.setClass(StockManage.this,
								QpandnF.class);
						startActivity(intent);
					}
					break;
				case 4:
					if (nPart == 0) {
						intent.putExtra("qcustf_qkind", 21);
						intent.putExtra("qcustf_mode", 0);
						intent.putExtra("qcustf_key", "");
						intent.putExtra("pos_dept", mDept);
						intent.setClass(StockManage.this, QCustff.class);
						// The chosen department comes back in onActivityResult, which then opens
						// QPosff in mode 31.
						startActivityForResult(intent, RESULT_QCUSTFF_QPOS30);
					}else
					{
						//采购单(新品&追加)
						intent.setClass(StockManage.this, ManageItem.class);
						startActivity(intent);
					}
					break;
				case 5:
					if(nPart==0)		
					{
						intent.putExtra("qcustf_qkind", 20);
						intent.putExtra("qcustf_mode", 0);
						// Pre-filled search key "AA". In onActivityResult the returned department
						// decides between modes 40 and 41.
						intent.putExtra("qcustf_key", "AA");
						intent.putExtra("pos_dept",Utilis.getIni(StockManage.this, "SYS","DEPT", 6));
						intent.setClass(StockManage.this,
						QCustff.class);
						startActivityForResult(intent, RESULT_QCUSTFF_QPOS40);
					}else
					{
						//采购参数设定
						if(PSWD!=1)
						{
							intent.setClass(StockManage.this, AParam.class);
							startActivity(intent);
						}
					}
					break;
				case 6:
					//代码设定
					intent.setClass(StockManage.this, ACode.class);
					startActivity(intent);
					break;
				case 7:
					if(nPart==0)
					{
						intent.putExtra("qcustf_qkind", 21);
						intent.putExtra("qcustf_mode", 0);
						intent.putExtra("qcustf_key", "");
						intent.putExtra("pos_dept", mDept);
						intent.setClass(StockManage.this, QCustff.class);
						// Same QCustff request as row 4 but with another request code, so the
						// result opens QPosff in mode 21 instead of 31.
						startActivityForResult(intent, RESULT_QCUSTFF_QPOS21);
					}else
					{
						//厂商进货
						intent.putExtra("search_mode",100);
						intent.putExtra("search_dept",
								Utilis.getIni(StockManage.this, "SYS",
										"DEPT", 6));
						intent.putExtra("QPosff", 10);
						intent.setClass(StockManage.this, QPosff.class);
						startActivity(intent);
					}
					break;
				// Only reachable when the label list has at least nine entries.
				case 8:
					//盘盈盘亏
					intent.setClass(StockManage.this,
							QpandnF.class);
					startActivity(intent);
					break;
				}
			}
		});
		
		// 注册返回事件
		Button btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new MainClick());
	}
	
	Bundle bundle;

	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every click vibrates; only the exit button's id then closes the activity.
			Utilis.runVibrate(StockManage.this);
			int id = v.getId();
			switch (id) {
			case R.id.btn_exit:
				finish();
				break;
			default:
				break;
			}
		}

	}
		
	class DataAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		public DataAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return mNames.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself as an Integer, not the label text.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once
			// per inflated row.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.list_param, null);
				holder=new ViewHolder();
				holder.textName = (TextView)convertView.findViewById(R.id.text_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.textName.setText(mNames[position]);
			return convertView;
		}
		
		private class ViewHolder{
			TextView textName;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code tells which menu row started QCustff. A cancelled result starts
		// nothing.
		if(requestCode == RESULT_QCUSTFF_QPOS30)
		{
			switch(resultCode){
			case RESULT_OK:
					//返回科室代码
					String Deptno = data.getStringExtra("qcust_key");
					
					//跳转到QPosff
					Intent intent = new Intent();
					intent.putExtra("search_mode",100);
					intent.putExtra("search_dept",Deptno);
					intent.putExtra("QPosff", 31);
					intent.setClass(StockManage.this, QPosff.class);
					startActivity(intent);
					
				break;
			case RESULT_CANCELED:
				break;
			}
		}else if(requestCode == RESULT_QCUSTFF_QPOS40)
		{
			switch(resultCode){
			case RESULT_OK:
				Intent intent = new Intent();
				intent.putExtra("search_mode",100);
				
				//所选科室不是本科室时带所选科室代码跳转,否则带SOS跳转
				String Deptno = data.getStringExtra("qcust_key");
				// The department match ignores case. For example, if DEPT key 6 is "A01" and "a01"
				// comes back, QPosff gets "SOS" and mode 40; a return of "B02" sends "B02" with
				// mode 41.
				if(!Deptno.equalsIgnoreCase(Utilis.getIni(StockManage.this, "SYS", "DEPT", 6)))
				{
					intent.putExtra("search_dept",Deptno);
					intent.putExtra("QPosff", 41);
				}else
				{
					intent.putExtra("search_dept","SOS");
					intent.putExtra("QPosff", 40);
					
				}
				intent.setClass(StockManage.this, QPosff.class);
				startActivity(intent);
				break;
			case RESULT_CANCELED:
				break;
			}
		}
		else if(requestCode == RESULT_QCUSTFF_QPOS21)
		{
			switch(resultCode){
			case RESULT_OK:
				//返回科室代码
				Intent intent = new Intent();
				intent.putExtra("search_mode",100);
				String Deptno = data.getStringExtra("qcust_key");
				intent.putExtra("search_dept",Deptno);
				intent.putExtra("QPosff", 21);
				intent.setClass(StockManage.this, QPosff.class);
				startActivity(intent);
				break;
			case RESULT_CANCELED:
				break;
			}
		}
	}
}
