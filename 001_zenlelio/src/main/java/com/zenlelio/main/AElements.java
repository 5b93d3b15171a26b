/*
 * Shows two lists, one of quality elements and one of wash entries, each loaded through its
 * adapter from an id. The ids come from the launching intent and default to 1. Tapping either list
 * opens CodeList in edit mode (code_mode 5 for quality, 6 for wash). The id it returns reloads the
 * matching adapter. The setting button hands both current ids back to the caller, while the exit
 * button closes without setting a result.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenlelio.adapter.ElementAdapter;
import com.zenlelio.adapter.WashAdapter;
import com.zenlelio.code.CodeList;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

public class AElements extends Activity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares against them to
	 * decide which adapter to reload.
	 */
	public final static int WASH = 1001;
	public final static int QUALITY = 1002;
	
	/**
	 * Currently shown wash and quality ids: each picker result replaces one of them, and the
	 * setting button returns both.
	 */
	private int mWashId = 0;
	private int mQualityId = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==WASH) {
			if(resultCode==RESULT_OK) {
				// A result without an id extra yields 0, which is still stored and passed to the
				// adapter.
				int id = data.getIntExtra("id", 0);
				try {
					mWashId = id;
					mWashAdapter.getData(AElements.this, id);
					mWashAdapter.notifyDataSetChanged();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if(requestCode==QUALITY) {
			if(resultCode==RESULT_OK) {
				int id = data.getIntExtra("id", 0);
				try {
					mQualityId = id;
					mEleAdapter.getData(AElements.this, id);
					mEleAdapter.notifyDataSetChanged();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	ElementAdapter mEleAdapter=null;
	WashAdapter mWashAdapter=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.element_layout);
		mWashId = getIntent().getIntExtra("wash_id", 1);
		mQualityId = getIntent().getIntExtra("quality_id", 1);
		mEleAdapter=new ElementAdapter(this,0);
		mWashAdapter=new WashAdapter(this,0);
		mEleAdapter.getData(AElements.this,mQualityId);
		mWashAdapter.getData(AElements.this,mWashId);
		ListView list=(ListView)findViewById(R.id.listview1);
		ListView washList=(ListView)findViewById(R.id.listview2);
		list.setAdapter(mEleAdapter);
		washList.setAdapter(mWashAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Utilis.runVibrate(AElements.this);
				Intent intent=new Intent();
				intent.setClass(AElements.this,CodeList.class);
				intent.putExtra("code_mode", 5);
				intent.putExtra("edit_mode", 1);//編輯
				startActivityForResult(intent,QUALITY);
			}
			
		});
		washList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Utilis.runVibrate(AElements.this);
				Intent intent=new Intent();
				intent.setClass(AElements.this,CodeList.class);
				intent.putExtra("code_mode", 6);
				intent.putExtra("edit_mode", 1);//編輯
				startActivityForResult(intent,WASH);
			}
			
		});
		Button btnSetting = (Button)findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(new MainClick());
		Button btnExit = (Button)findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new MainClick());
	}
	
	
	/**
	 * One handler serves both buttons. Setting finishes with RESULT_OK and both ids, so the caller
	 * can keep the choices; exit finishes without a result.
	 */
	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AElements.this);
			switch(id) {
			case R.id.btn_exit:
				finish();
				break;
			case R.id.btn_setting:
				Intent intent = new Intent();
				intent.putExtra("wash_id", mWashId);
				intent.putExtra("quality_id", mQualityId);
				setResult(RESULT_OK,intent);
				finish();
				break;
			}
		}
		
	}


}
