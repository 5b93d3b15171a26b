package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.zenlelio.lib.QRep_02;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

@SuppressLint({ "InflateParams", "HandlerLeak" }) public class QPosff extends Activity {

	private String[] deptStr = Utilis.getIni(QPosff.this,"SYS","DEPT",9).split("!&!");

	private String mDept = "SOS";
	private String whoDel ="";

	// Paints all five sort buttons green, then paints m yellow; the yellow call must come last so
	// it overrides the reset when m is one of the five.
	private void resetButton(int m){
		((Button)findViewById(R.id.btn_sort_pic)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_sort_cate)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_sort_number)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_sort_company)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(R.id.btn_sort_keepa)).setBackgroundResource(R.drawable.keypad_green);
		((Button)findViewById(m)).setBackgroundResource(R.drawable.keypad_yellow);
	}

	private void askPSWD(final int order){
		String pass = Utilis.getStringSet(QPosff.this, "password_preference", "");
		// With fewer than two characters stored, no dialog is shown and nothing happens; this also
		// keeps substring(0, 2) below in range.
		if(pass.length() >= 2){
			LayoutInflater factory = LayoutInflater.from(QPosff.this);  
			final View v1 = factory.inflate(R.layout.exinput, null);  
			TextView  txtReg = (TextView)v1.findViewById(R.id.TextView01);
			final EditText edtReg = (EditText)v1.findViewById(R.id.edtReg);
			TextView  txtWho = (TextView)v1.findViewById(R.id.TextView02);
			final EditText edtWho = (EditText)v1.findViewById(R.id.edPswd);
			
			edtReg.setText("");
			edtWho.setText("");  
			txtReg.setText("密碼:");
			txtWho.setText("櫃員編號:");
			// Order 0 opens the modify dialog; any other value opens the delete dialog, which
			// always calls modifyF(1).
			if(order==0){
				new AlertDialog.Builder(QPosff.this)
				.setTitle("修改單據")
				.setMessage("請輸入密碼及櫃員編號")
				.setView(v1)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String pass = Utilis.getStringSet(QPosff.this, "password_preference", "");
						// Only the first two characters of the stored password are compared,
						// ignoring case.
						pass = pass.substring(0, 2);
						// The teller number must be non-empty; otherwise the dialog closes without
						// any action.
						if((edtReg.getText().toString().equalsIgnoreCase(pass)) && (edtWho.getText().toString().length()>0)){
							whoDel = edtWho.getText().toString();
							modifyF(order);
						}
					}
				}).setCancelable(false).show();
			}else{
				new AlertDialog.Builder(QPosff.this)
				.setTitle("刪除單據")
				.setMessage("請輸入密碼及櫃員編號")
				.setView(v1)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String pass = Utilis.getStringSet(QPosff.this, "password_preference", "");
						pass = pass.substring(0, 2);
						if((edtReg.getText().toString().equalsIgnoreCase(pass)) && (edtWho.getText().toString().length()>0)){
							whoDel = edtWho.getText().toString();
							modifyF(1);
						}
					}
				}).setCancelable(false).show();
			}
		}
	}

	public void outPut_bufStr(String Bufstr, String myFilePath) {
		// An empty buffer writes and sends nothing.
		if (Bufstr.length() > 0) {
			Intent send = new Intent();
			try {
                Writer out = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(myFilePath), "UTF-8"));
				try {
					out.write(Bufstr);
				} finally {
					out.close();
				}
			} catch (Exception ex) {
			}

			send.setAction(Intent.ACTION_SEND);
			send.setType("image/jpeg");
			Uri U = Uri.parse("file://" + myFilePath);
            String packageName ="https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID_PLACEHOLDER&key=PRINTER_KEY_PLACEHOLDER";
			send.putExtra(Intent.ACTION_SENDTO,packageName);
			send.putExtra(Intent.EXTRA_STREAM, U);
			startActivity(Intent.createChooser(send, packageName));
		}
	}

	private void Reconciliation(int TrKind){
		// Request code passed to startActivityForResult for the report screen.
		int rep = 6602;
		Intent intent = new Intent();
        String Dept = mDept;
        // "SOS" means no department chosen, so the first configured department is sent instead.
        if(mDept.equalsIgnoreCase("SOS")) Dept = deptStr[0];	
		intent.putExtra("QRep_Dept", Dept);
		intent.putExtra("QRep_02", TrKind);
		intent.putExtra("QRep_who", "QPosff");
		intent.putExtra("QRep_user", "");				
		intent.setClass(QPosff.this, QRep_02.class);
		startActivityForResult(intent, rep);    		
	}
}
