/*
 * Shows a directory menu and opens a contact list or supplier screen for the tapped row. The
 * settings fields are split from one DEPT string when the activity is created. onCreate reads the
 * permission flag and the nPart flag from it. These two flags decide whether the menu has four
 * rows or three and which query kind the member list uses. DataAdapter draws mItem, and the click
 * listener maps row positions to screens.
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

import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

@SuppressLint("InflateParams")
public class DataManage extends Activity { 
	private String[] mItem;
	Bundle bundle;
	/**
	 * Built when the activity is constructed, before onCreate. Entries 0, 4 and 5 are read below,
	 * so the split needs at least six parts or onCreate throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	private static int PSWD=0;
	private int nPart=0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
		// Entry 4 is the permission flag; 1 restricts the menu.
		PSWD=Utilis.toInt(deptStr[4]);
		mItem = new String[] {"會員通訊錄","櫃員通訊錄","門市通訊錄","廠商通訊錄"};
		// Entries 0 and 5 differing ignoring case set nPart to 1. Only then does PSWD 1 drop the
		// supplier row, leaving three rows.
		if (!deptStr[0].equalsIgnoreCase(deptStr[5])) {
			nPart=1;
			if (PSWD==1) mItem = new String[] {"會員通訊錄","櫃員通訊錄","門市通訊錄"};		
		}
		DataAdapter adapter = new DataAdapter(this); 	
		ListView listview = (ListView)findViewById(R.id.listview);	
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				Utilis.runVibrate(DataManage.this);
				Intent intent=new Intent();
				switch (pos) {
				case 0: //會員通訊錄
				{
					// nPart picks the member query kind: 31 when the entries differ, 30 when they
					// match.
					if (nPart==1) intent.putExtra("qcustf_qkind", 31);
					else intent.putExtra("qcustf_qkind", 30);
					intent.putExtra("qcustf_mode", 0);
					intent.putExtra("qcustf_key", "888");
					intent.putExtra("pos_dept", Utilis.getIni(DataManage.this, "SYS", "DEPT", 1));
					intent.setClass(DataManage.this, QCustff.class);
					startActivity(intent);
				}
					break;
				case 1://櫃員
					intent.setClass(DataManage.this, QCustff.class);
					intent.putExtra("qcustf_mode", 0);
					intent.putExtra("qcustf_key", "888");
					intent.putExtra("qcustf_qkind", 40);
					// Staff and store lists filter by DEPT entry 6 from getIni, while members use
					// entry 1.
					intent.putExtra("pos_dept", Utilis.getIni(DataManage.this, "SYS", "DEPT", 6));					
					startActivity(intent);
					break;
				case 2://門市
					intent.putExtra("qcustf_qkind", 20);
					intent.putExtra("qcustf_mode", 0);
					intent.putExtra("qcustf_key", "AA");
					intent.putExtra("pos_dept", Utilis.getIni(DataManage.this, "SYS", "DEPT", 6));					
					intent.setClass(DataManage.this, QCustff.class);
					startActivity(intent);
					break;
				case 3://廠商
					// Blocks the supplier screen for nPart 1 with PSWD 1. That menu has only three
					// rows, so position 3 cannot be tapped there anyway.
					if (nPart==0 || (nPart==1&&PSWD!=1)) {
						intent.putExtra("mode", 1);
						intent.putExtra("countryid", 0);					
						intent.setClass(DataManage.this, Qfactff.class);
						startActivity(intent);
					}
					break;
				}
			}
		});
	
		//exit
		Button btn =(Button) findViewById(R.id.btn_exit);
		btn.setOnClickListener(new MainClick());
	}
	
	class MainClick implements View.OnClickListener{
		public void onClick(View v) {
			Utilis.runVibrate(DataManage.this);
			int id = v.getId();
			switch (id){
			case R.id.btn_exit: 		//返回
				DataManage.this.finish();
				break;
			}
		}
	}

	/**
	 * Reads mItem on each call, so the row count follows whichever array onCreate assigned before
	 * setAdapter.
	 */
	class DataAdapter extends BaseAdapter { 
		private LayoutInflater mInflater; 
		public DataAdapter(Context context) { 
			this.mInflater = LayoutInflater.from(context); 
		}
		public int getCount() { 
			return mItem.length; 
		}
		public Object getItem(int position) { 
			return position; 
		}
		public long getItemId(int position) {
			return position; 
		}
		public View getView(int position, View convertView, ViewGroup parent) { 
			ViewHolder holder; 
			// Inflates only when the list gives no recycled row; a recycled row brings its
			// TextView in the tag.
			if (convertView == null) { 
				convertView = mInflater.inflate(R.layout.list_param, null); 
				holder = new ViewHolder(); 
	            holder.textName = (TextView) convertView.findViewById(R.id.text_title);
	            convertView.setTag(holder);
			} else { 
				holder = (ViewHolder) convertView.getTag();
			} 
	        holder.textName.setText(mItem[position]); 
			return convertView; 
		} 
		private class ViewHolder { 
			TextView textName;
		} 
	}
}
