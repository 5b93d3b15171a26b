/*
 * Imports one CSV file of item lines as a draft document of a chosen kind: sale, vendor purchase,
 * shipment or store transfer. startIniDb prepares two staging tables and keeps only this file's
 * rows. firstInsertCSV parses the file into raw rows, then sums them into grouped rows. makeData
 * joins the grouped rows with the goods master to fill the list, and tapping a row lets chkItems
 * edit its count and price. The kind buttons and picker results set the shared fields mDept,
 * cust_no, mKind/myKind and cust_tradetype, which startImport then reads to write qitems rows and
 * one qhead row.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.zenlelio.format.PItemData;
import com.zenlelio.main.QCustff;
import com.zenlelio.main.Qfactff;
import com.pwbuyer.main.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.LinkedList;

/**
 * The activity keeps all import settings in instance fields. Button handlers and picker results
 * change them, and startImport reads them, so the last choice made before pressing import decides
 * the document that is written.
 */
public class DataImports extends Activity {
    private ListView mListView = null;
    ReportAdapter mAdapter = null;
    /**
     * Holds the row last tapped in the list, replaced on each tap before chkItems opens its
     * editor.
     */
    private RepData data = new RepData();
    private PItemData dataH = new PItemData();//Head 資料
    private PItemData dataI = new PItemData();//Item 資料
    String[] menu_E = new String[]{"CSV匯入銷貨扣庫存", "返回"};
    /**
     * Indexes 0 and 5 of this list are compared in onCreate, and when they differ the screen runs
     * with aPart 1.
     */
    private String[] deptStr = Utilis.getIni(this,"SYS","DEPT",9).split("!&!");;//部門資料
    /**
     * Indexed as myKind / 10 - 1 to get the default partner for a kind: kind 10 gives index 0,
     * kinds 20 and 21 give 1, and kinds 30 and 31 give 2.
     */
    private final String[] tradeUser = Utilis.getIni(this,"INIH","USER",9).split("!&!");
    /**
     * Each request code is passed to startActivityForResult and matched in onActivityResult to
     * decide which field the returned key replaces.
     */
    private final int RESULT_QCUSTFF = 9999;//選零售客戶
    private final int RESULT_QDEPTFF = 9992;//選其他門市
    private final int RESULT_QDEPTFFF = 99922;//選配銷客戶
    private final int RESULT_QFACT = 1020;//廠商
    /**
     * Stays 0 unless onCreate finds deptStr[0] different from deptStr[5]. When it is 1, the kind
     * buttons pick other departments, partners and editable fields.
     */
    int aPart = 0;
    Bundle bundle;
    String msgTitle = "文件 : ";
    int nMode = 0;
    /**
     * Becomes 1 only when the SYS/SDB ini value equals "1". startImport passes it as the second
     * argument of Utilis.dedb, the slot that makeData fills with 2 or 0.
     */
    int sdbFlag = 0;
    String HIkind = "門市";
    /**
     * Numeric twin of mKind, with values 10, 20, 21, 30 or 31. Most handlers refresh it with
     * Utilis.toInt(mKind) right after changing mKind.
     */
    int myKind = 30;
    /**
     * isIn and isOut are applied by resetButton as the clickable state of the department and
     * partner fields.
     */
    boolean isIn = false;
    boolean isOut = true;
    String mKind = "30";
    String HIname = "銷貨單";
    /**
     * Full path received as the "make_mode" extra. It is also the CSV_NAME key for every staging
     * row of this import.
     */
    String csvFileName = "";
    String mDept = deptStr[5];
    String tDept = deptStr[0];
    String path;
    String[] list, listsel, listdept;
    /**
     * Starts as tradeUser[2] because myKind starts at 30.
     */
    String cust_no = tradeUser[myKind / 10 - 1];
    String cust_name;
    /**
     * getdeptF overwrites this with the TRADETYPE of every code it finds. startImport copies it
     * into the head, so its value comes from the last lookup that matched.
     */
    int cust_tradetype = 5;
    int cust_discount = 100;
    /**
     * Number of raw staging rows already held for this file, as counted by startIniDb.
     */
    int ppos = 0;

    /**
     * Each branch acts only when the returned key differs from the current value, compared
     * case-insensitively, and then refreshes the matching field text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
        super.onActivityResult(requestCode, resultCode, dataR);
        switch (requestCode) {
            case RESULT_QCUSTFF:
                if (resultCode == RESULT_OK) {
                    String rtnCust = dataR.getStringExtra("qcust_key");
                    // A repeated pick of the same customer changes nothing, so the field text
                    // stays as it was.
                    if (!rtnCust.equalsIgnoreCase(cust_no)) {
                        cust_no = rtnCust;
                        ((EditText) findViewById(R.id.edit_outDept)).setText(getdeptF(cust_no, 0));
                    }
                }
                break;
            case RESULT_QDEPTFF:
                if (resultCode == RESULT_OK) {
                    String rtnDept = dataR.getStringExtra("qcust_key");
                    if (!rtnDept.equalsIgnoreCase(mDept)) {
                        // For sale kinds, picking deptStr[5] makes the document kind 30 and any
                        // other store makes it 31. Other kinds only take the new department.
                        if (myKind == 30 || myKind == 31) {
                            if (!rtnDept.equalsIgnoreCase(deptStr[5])) {
                                mDept = rtnDept;
                                mKind = "31";
                            } else {
                                mDept = rtnDept;
                                mKind = "30";
                            }
                        } else {
                            mDept = rtnDept;
                        }
                        // The partner is reset to the default for the resulting kind. Kinds 30 and
                        // 31 both give tradeUser[2], and a transfer (21) gives tradeUser[1], so a
                        // partner chosen earlier is dropped.
                        myKind = Utilis.toInt(mKind);
                        cust_no = tradeUser[myKind / 10 - 1];
                        ((EditText) findViewById(R.id.edit_inDept)).setText(getdeptF(mDept, 0));
                        ((EditText) findViewById(R.id.edit_outDept)).setText(getdeptF(cust_no, 0));
                    }
                }
                break;
            case RESULT_QDEPTFFF:
                if (resultCode == RESULT_OK) {
                    String rtnDept = dataR.getStringExtra("qcust_key");
                    if (!rtnDept.equalsIgnoreCase(cust_no)) {
                        cust_no = rtnDept;
                        ((EditText) findViewById(R.id.edit_outDept)).setText(getdeptF(cust_no, 0));
                    }
                }
                break;
            // Vendor codes are looked up with mode 1, which reads qfact instead of qcust.
            case RESULT_QFACT:
                if (resultCode == RESULT_OK) {
                    String rtnCust = dataR.getStringExtra("qfact_key");
                    if (!rtnCust.equalsIgnoreCase(cust_no)) {
                        cust_no = rtnCust;
                        ((EditText) findViewById(R.id.edit_outDept)).setText(getdeptF(cust_no, 1));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs its steps in a fixed order: read settings, list stores, apply store mode, prepare
     * staging tables, then either ask about existing staged data or parse the file.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_incsv);

        // Any SDB value other than "1" leaves sdbFlag at 0.
        if(Utilis.getIni(this,"SYS","SDB",7).equalsIgnoreCase("1")){sdbFlag = 1;}
        csvFileName = this.getIntent().getStringExtra("make_mode");
        listdept = getdeptList();
        // In store mode the screen opens on a store sale (kind 31) from deptStr[0] instead of kind
        // 30.
        if(!deptStr[0].equalsIgnoreCase(deptStr[5])){
            aPart = 1;
            mDept = deptStr[0];
            tDept = deptStr[0];
            mKind = "31";
            myKind = Utilis.toInt(mKind);
        }
        // Removes the external storage root, the BACKOUT folder and one separator from the path.
        // If the root is /sdcard and the folder is out, the prefix /sdcard/out has 11 characters,
        // and substring(12) of /sdcard/out/a.csv gives a.csv. The path must start with that
        // prefix, or substring throws.
        msgTitle = "文件 : "+csvFileName.substring((Environment.getExternalStorageDirectory().getAbsolutePath()+
                File.separator+Utilis.getIni(this,"SYS","BACKOUT",5)).length()+1)+" 匯入"+HIname;

        // Only repaints and refreshes labels. It does not run the RB_3031 click branch, so HIkind,
        // isIn and isOut keep their initial values until a button is pressed.
        resetButton(R.id.RB_3031);

        mListView = (ListView) findViewById(R.id.list_csv_data);
        mAdapter = new ReportAdapter(this);
        mListView.setAdapter(mAdapter);
        
        // Must run before firstInsertCSV or the reload delete, because it creates the staging
        // tables those steps write to and delete from.
        ppos = startIniDb(DataImports.this,csvFileName);//初始化暫存表並取得已存筆數
        setTitle("CSV文件_即將匯入各類單據");

        ((EditText)findViewById(R.id.edit_inDept)).setText(getdeptF(tDept,0));
        ((EditText)findViewById(R.id.edit_outDept)).setText(getdeptF(cust_no,0));

        ((Button) findViewById(R.id.btn_tool)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.RB_3031)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.RB_10)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.RB_20)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.RB_21)).setOnClickListener(new MainClick());
        ((EditText)findViewById(R.id.edit_inDept)).setOnClickListener(new MainClick());
        ((EditText)findViewById(R.id.edit_outDept)).setOnClickListener(new MainClick());
        // getdeptList splits on "!&!", so an empty list still has length 1. The transfer button is
        // hidden when there is at most one other store.
        if(listdept.length<2){
            ((Button) findViewById(R.id.RB_21)).setVisibility(View.INVISIBLE);
        }
       // When rows for this file are already staged, the user chooses between a reload from disk
       // and reuse of the staged rows, which may include earlier edits.
       if(ppos>0){//已有暫存資料: 重新載入或繼續使用
            DialogUtilis.showDialog(DataImports.this,
                    msgTitle+"已存在記憶體中,共"+ppos+" 筆", -1, new String[] {"重新載入","繼續"}, new IDialog() {
                @Override public void onDialogFinish(int pos, String choice) {
                    switch (pos) {
                        // A reload deletes this file's rows from both staging tables first, so the
                        // new parse does not add to old counts.
                        case 0: {
                            SQLiteDatabase db_csv = Utilis.getDB(DataImports.this);
                            String[] args = {csvFileName};
                            db_csv.delete("zansly_csvs","CSV_NAME=? ",args);
                            db_csv.delete("zansly_csv","CSV_NAME=? ",args);
                            db_csv.close();
                            firstInsertCSV(DataImports.this,csvFileName,1);
                            break;
                        }
                        // Mode 0 skips parsing and only rebuilds the list from the grouped table.
                        case 1:
                            firstInsertCSV(DataImports.this,csvFileName,0);

                            break;
                        default:
                            break;
                    }
                }
            });
        }else{
           firstInsertCSV(DataImports.this,csvFileName,1);
       }
        // The tapped RepData is kept in the data field and passed to chkItems, which reads back
        // the formatted texts stored in it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Utilis.runVibrate(DataImports.this);
                data = (RepData) mAdapter.getItem(position);
                chkItems(DataImports.this, data);
            }
        });
    }

    /**
     * Back is consumed (returns true) and the activity only finishes if the user confirms. Staged
     * rows stay in the database either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(DataImports.this).setTitle(getString(R.string.str_msg)).setMessage(getString(R.string.msg_nomal_exit))
                    .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One listener serves every button and both department fields. Each kind branch sets mDept,
     * HIname, mKind/myKind, cust_no, HIkind, isIn/isOut and msgTitle before it calls resetButton,
     * which reads all of them, so resetButton must stay last.
     */
    class MainClick implements View.OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(DataImports.this);
            switch (id) {
                case R.id.btn_exit:
                    DialogUtilis.showDialog(DataImports.this, "是否放棄匯入?", -1, new String[]{"放棄", "繼續"}, new IDialog() {
                        @Override
                        public void onDialogFinish(int pos, String choice) {
                            switch (pos) {
                                case 0:
                                finish();
                                    break;
                                case 1:
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                case R.id.btn_tool:
                    showImport1Dialog();
                    break;
                // In store mode a sale is kind 31 and only the partner is editable. Otherwise it
                // is kind 30 and both fields are editable.
                case R.id.RB_3031:
                    mDept = deptStr[0];
                    HIname = "銷貨單";
                    if(aPart==1){
                        mKind = "31";
                        HIkind = "門市";
                        isIn= false;
                        isOut = true;
                    }else{
                        mKind = "30";
                        HIkind = "總倉/門市";
                        isIn= true; isOut =true;
                    }
                    myKind = Utilis.toInt(mKind);
                    // Kinds 30 and 31 both select tradeUser[2] here.
                    cust_no = tradeUser[myKind / 10 - 1];
                    msgTitle = "文件 : "+csvFileName.substring((Environment.getExternalStorageDirectory()
                            .getAbsolutePath()+File.separator+Utilis.getIni(DataImports.this,"SYS","BACKOUT",5)).length()+1)+" 匯入"+HIname;
                    resetButton(id);
                    break;
                // Vendor purchase into deptStr[5]. tradeUser[0] is the same entry that myKind / 10
                // - 1 selects for kind 10.
                case R.id.RB_10:
                    mDept = deptStr[5];
                    HIname = "廠商進貨單";
                    mKind = "10";
                    myKind = Utilis.toInt(mKind);
                    cust_no = tradeUser[0];
                    msgTitle = "文件 : "+csvFileName.substring((Environment.getExternalStorageDirectory()
                            .getAbsolutePath()+File.separator+Utilis.getIni(DataImports.this,"SYS","BACKOUT",5)).length()+1)+" 匯入"+HIname;

                    HIkind = "總倉";
                    isIn= false;isOut =true;
                    resetButton(id);
                    break;
                case R.id.RB_20:
                    // Without store mode, the shipment partner defaults to tradeUser[1] and can be
                    // changed. In store mode the partner is this store, deptStr[0], and neither
                    // field is clickable.
                    if(aPart==0){
                        mDept = deptStr[5];
                        HIname = "門市出貨單";
                        cust_no = tradeUser[1];
                        isIn= false;isOut =true;
                    }else{
                        mDept = deptStr[5];
                        HIname = "門市出貨單";
                        cust_no = deptStr[0];
                        isIn= false;isOut =false;
                    }
                    mKind = "20";
                    myKind = Utilis.toInt(mKind);
                    HIkind = "總倉";
                    ((EditText)findViewById(R.id.edit_inDept)).setClickable(false);
                    msgTitle = "文件 : "+csvFileName.substring((Environment.getExternalStorageDirectory()
                            .getAbsolutePath()+File.separator+Utilis.getIni(DataImports.this,"SYS","BACKOUT",5)).length()+1)+" 匯入"+HIname;

                    resetButton(id);
                    break;
                case R.id.RB_21:
                    // Without store mode, the partner is a placeholder text that showImport1Dialog
                    // checks, so a transfer cannot be imported until a store is picked.
                    if(aPart==0){
                        mDept = tradeUser[1];
                        HIname = "門市轉貨單";
                        cust_no = "請選擇轉貨對象";
                        isIn= true;isOut =true;
                    }else{
                        mDept = deptStr[0];
                        HIname = "門市轉貨單";
                        cust_no = tradeUser[1];
                        isIn= false;isOut =true;
                    }
                    HIkind = "門市";
                    mKind = "21";
                    myKind = Utilis.toInt(mKind);
                    msgTitle = "文件 : "+csvFileName.substring((Environment.getExternalStorageDirectory()
                            .getAbsolutePath()+File.separator+Utilis.getIni(DataImports.this,"SYS","BACKOUT",5)).length()+1)+HIname;
                    resetButton(id);
                    break;
                // Opens the store picker only for sale kinds without store mode, or for transfers.
                // Both return under RESULT_QDEPTFF, so onActivityResult treats the pick as a new
                // source department.
                case R.id.edit_inDept:
                    if (aPart == 0 && (myKind == 30 || myKind == 31)) {//改選門市
                        Intent intent = new Intent();
                        intent.putExtra("qcustf_qkind", 20);//選門市
                        intent.putExtra("qcustf_mode", 0);
                        intent.putExtra("qcustf_key", deptStr[5]);
                        intent.putExtra("pos_dept", deptStr[5]);//所在部門
                        intent.setClass(DataImports.this, QCustff.class);
                        startActivityForResult(intent, RESULT_QDEPTFF);
                    } else if (myKind == 21) {
                        Intent intent = new Intent();
                        intent.putExtra("qcustf_qkind", 21);//選門市外 排除目前門市
                        intent.putExtra("qcustf_mode", 0);
                        intent.putExtra("qcustf_key", "");
                        intent.putExtra("pos_dept", cust_no);//所在部門
                        intent.setClass(DataImports.this, QCustff.class);
                        startActivityForResult(intent, RESULT_QDEPTFF);//改門市
                        
                    } else if (aPart == 1 || myKind == 20) {
                        //改門市-銷貨
                    }
                    break;
                case R.id.edit_outDept:
                    // Opens the customer picker for sales, the vendor picker for purchases and the
                    // store picker for transfers. Shipments open a picker only when aPart is 0,
                    // matching the field being clickable only then.
                    if (myKind == 30 || myKind == 31) {//改零售客戶
                        Intent intent = new Intent();
                        intent.putExtra("qcustf_qkind", myKind);//選零售客戶
                        intent.putExtra("qcustf_mode", 0);
                        intent.putExtra("qcustf_key", "");
                        intent.putExtra("pos_dept", mDept);//所在部門--客人資料用
                        intent.setClass(DataImports.this, QCustff.class);
                        startActivityForResult(intent, RESULT_QCUSTFF);

                    } else if (myKind == 10) {//選廠商
                        Intent intent = new Intent();
                        intent.setClass(DataImports.this, Qfactff.class);
                        intent.putExtra("mode", 1);
                        intent.putExtra("countryid", 0);
                        startActivityForResult(intent, RESULT_QFACT);
                        
                    } else if (myKind == 20){
                        if(aPart==0){
                            Intent intent = new Intent();
                            intent.putExtra("qcustf_qkind",myKind);//選配銷客戶
                            intent.putExtra("qcustf_mode", 0);
                            intent.putExtra("qcustf_key", "");
                            intent.putExtra("pos_dept", mDept);//所在部門--客人資料用
                            intent.setClass(DataImports.this, QCustff.class);
                            startActivityForResult(intent, RESULT_QDEPTFFF);
                        }
                    }else if (myKind == 21){//門市轉貨
                        Intent intent = new Intent();
                        intent.putExtra("qcustf_qkind",myKind);
                        intent.putExtra("qcustf_mode", 0);
                        intent.putExtra("qcustf_key", "");
                        intent.putExtra("pos_dept", mDept);//所在部門--客人資料用
                        intent.setClass(DataImports.this, QCustff.class);
                        startActivityForResult(intent, RESULT_QDEPTFFF);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param id 要標示為選取的按鈕
     * */
    public void resetButton(int id) {
        ((Button) findViewById(R.id.RB_3031)).setBackgroundResource(R.drawable.keypad_blue2);
        ((Button) findViewById(R.id.RB_10)).setBackgroundResource(R.drawable.keypad_blue2);
        ((Button) findViewById(R.id.RB_20)).setBackgroundResource(R.drawable.keypad_blue2);
        ((Button) findViewById(R.id.RB_21)).setBackgroundResource(R.drawable.keypad_blue2);
        ((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_green);

        ((TextView) findViewById(R.id.title_csvname)).setText(msgTitle);
        ((TextView) findViewById(R.id.TVIn)).setText(HIkind);
        ((EditText)findViewById(R.id.edit_inDept)).setText(getdeptF(mDept,0));
        // Vendor purchases look the partner up in qfact (mode 1); every other kind uses qcust. The
        // department lookup runs first, so cust_tradetype ends as the partner's trade type when
        // the partner is found, and as the department's otherwise.
        if(myKind!=10){
            ((EditText)findViewById(R.id.edit_outDept)).setText(getdeptF(cust_no,0));
        }else{
            ((EditText)findViewById(R.id.edit_outDept)).setText(getdeptF(cust_no,1));
        }
        ((EditText)findViewById(R.id.edit_inDept)).setClickable(isIn);
        ((EditText)findViewById(R.id.edit_outDept)).setClickable(isOut);
    }

    /**
     * Builds the confirmation text shown before import, with the source and partner labels for the
     * current kind. An unknown kind gives only the closing question.
     */
    public String getImport0Msg() {
        StringBuffer buf = new StringBuffer();
        switch (myKind) {
            case 10:
                buf.append("您選擇總倉:" + getdeptF(mDept,0) + "的廠商進貨單" + "\n");
                buf.append("對象為:" + getdeptF(cust_no,1) + "\n");
                break;
            case 20:
                buf.append("您選擇了總倉:" + getdeptF(mDept,0) + "的出貨單" + "\n");
                    buf.append("對象為:" + getdeptF(cust_no,0) + "\n");
                break;
            case 21:
                buf.append("您選擇了門市:" + getdeptF(mDept,0) + "的轉貨單" + "\n");
                buf.append("對象為:" + getdeptF(cust_no,0) + "\n");
                break;
            case 30:
            buf.append("您選擇了總倉:" + getdeptF(mDept,0) + "的銷貨單" + "\n");
                buf.append("對象為:" + getdeptF(cust_no,0) + "\n");
                break;
            case 31:{//門市銷貨單
                buf.append("您選擇了門市:" + getdeptF(mDept,0) + "的銷貨單" + "\n");
                buf.append("對象為:" + getdeptF(cust_no,0) + "\n");
                break;
            }
            default:
                break;
        }
        buf.append("資料將匯入所有商品 , 是否繼續執行?").append("\n\n");
        return buf.toString();
    }

    /**
     * Lists qcust rows with TR '20', sorted by code, excluding the code stored as SYS/DEPT index
     * 6. Each entry is "code,name,tradetype,discount", and entries are joined by "!&!" and then
     * split.
     */
    public String[] getdeptList() {
        String[] lists = null;
        StringBuffer lst= new StringBuffer();
        SQLiteDatabase db = Utilis.getDB(DataImports.this);
        String sql = "select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT from qcust where TR='20' order by CUSTNO";//門市客戶
        Cursor cs = db.rawQuery(sql, null);
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            for(int xx =0;xx<cs.getCount();xx++) {
                // The ini value is read again on every row of the cursor.
                if(!cs.getString(0).equalsIgnoreCase(Utilis.getIni(DataImports.this,"SYS","DEPT",6))) {
                    lst.append(cs.getString(0)+","+cs.getString(1) + "," + cs.getString(2) + "," + cs.getString(3) + "!&!");
                }
                cs.moveToNext();
            }
        }
        db.close();
        cs.close();
        lists = (lst.toString()).split("!&!");
        if (lists.length <= 0) {
            Toast.makeText(DataImports.this,"查無門市的資料!!",Toast.LENGTH_SHORT).show();
            return null;
        }
        // Shows the raw joined list text as a short toast.
        Toast.makeText(DataImports.this,"門市的資料!!"+lst.toString(),Toast.LENGTH_SHORT).show();
            return lists;
    }

    /**
     * 帶出客代/名稱 (mode 1 為廠商代號/名稱), 查無資料時傳回原代號
     */
    public String getdeptF(String whoNo, int mode) {
        // Starts from the bare code, so a code missing from the table comes back unchanged with no
        // "/". startImport relies on that when it cuts the name after the slash.
        String rtnCust = whoNo;
        String whoSQL = "select CUSTNO,CUSTNAME,TRADETYPE from qcust where CUSTNO= ?";
        Cursor cs = null;
        SQLiteDatabase db = Utilis.getDB(DataImports.this);
        // Mode 1 switches the query to qfact. Any other mode reads qcust.
        if(mode==1){//廠商
            whoSQL = "select FACTNO,FACTNAME,TRADETYPE from qfact where FACTNO= ?";
        }
        cs = db.rawQuery(whoSQL, new String[]{whoNo});
        if (cs.getCount() > 0){
            cs.moveToFirst();
            // Returns "code/name", and as a side effect stores the row's TRADETYPE in
            // cust_tradetype.
            rtnCust = cs.getString(0) + "/" +cs.getString(1);
            cust_tradetype =  cs.getInt(2);
        }
        db.close();
        if(cs!=null){cs.close();}
        return rtnCust;
    }

    /**
     * Backs the list with a LinkedList of RepData that makeData clears and refills.
     */
    private class ReportAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public LinkedList<RepData> mList = new LinkedList<RepData>();

        public ReportAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public RepData getData(int Position) {
            return (RepData) mList.get(Position);
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * Every row reports id 0, so the click handler works from the position only.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are reused through ViewHolder, so the findViewById calls run only when a
            // new row view is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_posh, null);
                holder = new ViewHolder();
                //初始化列表欄目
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

            DecimalFormat df = new DecimalFormat("0.00");
            RepData data = (RepData) mList.get(position);
            // The picture path from qdetail is loaded as a bitmap limited to 80 by 80.
            holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.iPic, 80, 80));
            holder.textGoodsNo.setText(data.iGoods);
            holder.textName.setText(data.iName);
            holder.textCountry.setText(data.iCountry);
            holder.textCompany.setText(data.iCompany);
            // The texts were already formatted with their labels in makeData, so here they are
            // only copied into the views.
            holder.textMoney.setText(data.iMoney);
            holder.textNumber.setText(data.iNumber);
            holder.textImpo.setText(data.iImpo);
            return convertView;
        }


        private class ViewHolder {
            ImageView imageItem;
            TextView textGoodsNo;//貨號
            TextView textImpo;//小計
            TextView textName;//品名
            TextView textMoney;//單價
            TextView textNumber;//尺碼
            TextView textCountry;//色號/色名
            TextView textCompany;//件數
        }
    }

    /**
     * One list row. iCountry holds "colorcode/colorname", iMoney holds "單價:" plus the price, and
     * iCompany holds "件數:" plus the count. chkItems parses these texts back. iUnit2 keeps the raw
     * size code from staging, while iNumber holds the size shown from the goods master.
     */
    public class RepData {
        public String iFormdate, iGoods, iName, iMoney, iNumber, iCountry, iCompany, iImpo, iPic, iUnit2;
        public int iSort;
        /**
         * Raw staged price, kept as a number so chkItems can use it as part of the row key.
         */
        public double dPrice;
    }

    /**
     * Rebuilds the list from the grouped staging rows of one file. It groups by goods, color, size
     * and price and sums the counts, so each list row is one key.
     */
    public void makeData(Context context, String csv_fn) {
        SQLiteDatabase db = Utilis.getDB(context);
        String SQL = "select GOODSNO,COLOR,SIZE,PRICE,sum(UNIT) from zansly_csv " +
            "WHERE CSV_NAME=? group by GOODSNO,COLOR,SIZE,PRICE";
        Cursor cs = db.rawQuery(SQL, new String[]{csv_fn});
        if (cs.getCount() > 0) {
            // The list is cleared only when the query returns rows. With no staged rows, the
            // previous list stays on screen.
            if(mAdapter.mList!=null){mAdapter.mList.clear();}
            while(cs.moveToNext()){
                // getDetail returns null for goods missing from qdetail, and those keys are left
                // out of the list. startImport skips them too.
                String[] FieldQdetail = getDetail(context,db, cs.getString(0), cs.getString(1), cs.getString(2));
                if (FieldQdetail != null && FieldQdetail.length > 0) {
                    RepData data = new RepData();
                    data.iPic = FieldQdetail[5];//圖片
                    data.iFormdate = FieldQdetail[0];//goods
                    data.iGoods = FieldQdetail[0];//goods
                    data.iName = FieldQdetail[1];//goodsname
                    data.iCountry = FieldQdetail[2] + "/" + FieldQdetail[3];//色號/色名
                    data.iNumber = FieldQdetail[4];//尺碼
                    data.iUnit2 = cs.getString(2);
                    data.dPrice = cs.getDouble(3);
                    // Subtotal is price times summed count. For a price of 120 and 3 pieces it
                    // shows "小計" followed by Utilis.dedb(360, 2).
                    data.iImpo = "小計"+Utilis.dedb(cs.getDouble(3)*cs.getDouble(4),2);
                    data.iMoney = "單價:"+Utilis.dedb(cs.getDouble(3),2);
                    data.iCompany = "件數:"+Utilis.dedb(cs.getDouble(4),0);
                    mAdapter.mList.add(data);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
        cs.close();
        db.close();
    }
    /**
     * Edits the count and price of one grouped row. The row key is rebuilt from the list texts and
     * then used to read and update the matching zansly_csv row.
     */
    private void chkItems(Context context, RepData data) {//編輯件數與單價
        LayoutInflater factory = LayoutInflater.from(this);
        final View v1 = factory.inflate(R.layout.fcount, null);
        final EditText edtCount = (EditText) v1.findViewById(R.id.edcount);
        final EditText edtUprice = (EditText) v1.findViewById(R.id.eduprice);
        ((EditText)v1.findViewById(R.id.ediscount)).setVisibility(EditText.INVISIBLE);
        final String eGOODS = data.iGoods;
        // The color code is the text before the first slash in "colorcode/colorname".
        final String eCOLOR = data.iCountry.substring(0,data.iCountry.indexOf("/"));
        final String eSIZE = data.iUnit2;
        // The key price comes from the raw double, not from the formatted text, so it matches the
        // value stored in staging.
        final String eKEYPRICE = String.valueOf(data.dPrice);
        double eUNIT = Utilis.toDouble(data.iCompany.replace("件數:", ""));
        double ePRICE = Utilis.toDouble(data.iMoney.replace("單價:", ""));
        boolean chkd = false;

        // The fields are first filled from the list row, then replaced with the staged row's
        // values when a match is found below.
        edtCount.setText(eUNIT+"");
        edtUprice.setText(ePRICE+"");
        SQLiteDatabase db = Utilis.getDB(DataImports.this);
        //先檢查有記錄--for 編輯
        Cursor cs = db.rawQuery("select CSV_NAME,GOODSNO,COLOR,SIZE,UNIT,PRICE from zansly_csv where CSV_NAME=? and GOODSNO=? " +
            "and COLOR=? and SIZE=? and PRICE=?", new String[]{csvFileName, eGOODS, eCOLOR, eSIZE, eKEYPRICE});
        // Only the first matching staged row is read.
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            eUNIT = cs.getDouble(4);
            ePRICE = cs.getDouble(5);
            edtCount.setText(eUNIT+"");
            edtUprice.setText(ePRICE+"");
            chkd = true;
        }
        cs.close();
        db.close();
        edtUprice.requestFocus();
        new AlertDialog.Builder(this).setTitle(data.iGoods+"-"+data.iCountry+"-"+data.iNumber+data.iName+"\n"+getString(R.string.detail_msg_fgalleryedu)).setView(v1)
            .setNeutralButton("確認傳回", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    double nCount = Utilis.toDouble(edtCount.getText().toString());
                    double nPri = Utilis.toDouble(edtUprice.getText().toString());
                    SQLiteDatabase db = Utilis.getDB(DataImports.this);
                    /*寫入資料庫*/
                    ContentValues value = new ContentValues();
                    String[] args = { csvFileName, eGOODS,eCOLOR,eSIZE,eKEYPRICE };
                    value.put("UNIT", nCount);//UNIT
                    value.put("PRICE", nPri);
                    // The match includes PRICE, so only the row staged at this price gets the new
                    // count and price.
                    db.update("zansly_csv", value, "CSV_NAME=? and GOODSNO=? and COLOR= ? and SIZE=? and PRICE=?", args);
                    db.close();
                    // Rebuilding the list makes later edits use the new price as the key.
                    makeData(DataImports.this, csvFileName);//重新整理列表
                }
            }).setNegativeButton("放棄編輯", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {}
            })
            .show();
    }

    /**匯入功能----*/
    public void showImport1Dialog() { //匯入鍵
        // Shows the kind-specific confirmation. On "開始匯入" a transfer with the placeholder partner
        // is stopped with a toast. Otherwise the import runs, and the activity finishes on success
        // or stays open on failure.
        DialogUtilis.showDialog(this, getImport0Msg(), -1, new String[] {"放棄匯入","開始匯入"}, new IDialog() {
            @Override public void onDialogFinish(int pos, String choice) {
                switch (pos) {
                    case 0:
                        break;
                    case 1: {
                        // The equals call uses the same placeholder text that the RB_21 branch
                        // puts into cust_no.
                        if (myKind == 21 && "請選擇轉貨對象".equals(cust_no)) {
                            Toast.makeText(DataImports.this, "請選擇轉貨對象", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        boolean succes = startImport();
                        if (succes) {
                        Toast.makeText(DataImports.this, msgTitle + "\n"+ "已成功匯入本日暫存單:", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                       Toast.makeText(DataImports.this, csvFileName + "匯入失敗!!\n    匯入失敗!!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reads the goods master row for the goods code in column 1 of the staging cursor (CSV_NAME,
     * GOODSNO, COLOR, SIZE, UNIT, PRICE) into dataI. It takes the first row the query returns.
     * With no row, dataI keeps its fresh values and mGoodsNo stays null, which startImport uses to
     * skip the line.
     */
    private void getGoodsF(SQLiteDatabase db, Cursor cs) {
        //取貨號主檔
        Cursor csG = db.rawQuery("select * from qdetail where GOODSNO=?", new String[]{cs.getString(1)});//Goodsno
        if (csG.getCount() > 0) {
            csG.moveToFirst();
            dataI.mGoodsNo = csG.getString(csG.getColumnIndex("GOODSNO"));//goodsno
            // The display key joins the staged goods, color and size with dashes, for example
            // A1-01-M.
            dataI.mGoodsNos = cs.getString(1)+"-"+cs.getString(2)+"-"+cs.getString(3);//Goodsno-color-size
            dataI.mGoodsName = csG.getString(csG.getColumnIndex("GOODSNAME"));//goodsname
            dataI.mSourceNo = csG.getString(csG.getColumnIndex("SOURCENO"));//sourceno
            dataI.mGoodsType = getGoodsTypeName(db, csG.getString(csG.getColumnIndex("GOODSTYPE")));//goodtype
            dataI.mBatch = csG.getString(csG.getColumnIndex("BATCH"));//BATCH
            dataI.mSupply = csG.getString(csG.getColumnIndex("SUPPLY"));//SUPPLY
            dataI.mColors = csG.getString(csG.getColumnIndex("COLOR"));//colors//色名
            dataI.mSizes = csG.getString(csG.getColumnIndex("SIZE"));//sizes
            dataI.nSeason = csG.getInt(csG.getColumnIndex("SEASON"));
            dataI.mUnit2 = csG.getString(csG.getColumnIndex("COLORNO"));//色號
            // mOrddate gets the master's UNIT value as text. startImport later writes it into both
            // the UNIT and ORDDATE columns of the item.
            dataI.mOrddate = csG.getInt(csG.getColumnIndex("UNIT"))+"";//件數
            // Cost is the staged count times the master P1 price. For example, 3 pieces at a P1 of
            // 80 give 240.
            dataI.dAcost = cs.getDouble(4)*csG.getDouble(csG.getColumnIndex("P1"));//AMOUNT
            dataI.dRate = csG.getDouble(csG.getColumnIndex("BILLRATE"));//rate
            dataI.dP0 = csG.getDouble(csG.getColumnIndex("P0"));
            dataI.dP1 = csG.getDouble(csG.getColumnIndex("P1"));
            dataI.dP2 = csG.getDouble(csG.getColumnIndex("P2"));
            dataI.dP3 = csG.getDouble(csG.getColumnIndex("P3"));
            dataI.dP4 = csG.getDouble(csG.getColumnIndex("P4"));
            dataI.dP5 = csG.getDouble(csG.getColumnIndex("P5"));
            dataI.mPic = csG.getString(csG.getColumnIndex("PIC"));//pic
            dataI.mCountry = getCountryName(db, csG.getString(csG.getColumnIndex("COUNTRY")));//country
            dataI.mYear = csG.getString(csG.getColumnIndex("UNIT2"));
        }
        csG.close();
    }

    /**
     * Returns the type name for a type id, or the id itself when qc_type has no match.
     */
    private String getGoodsTypeName(SQLiteDatabase db, String code) {
        String typeName = code;
        String SQL = "select GOODTYPE from qc_type where _ID=?";
        Cursor cst = db.rawQuery(SQL , new String[]{String.valueOf(code)});
        if (cst.getCount() > 0) {
            cst.moveToFirst();
            typeName = cst.getString(0);
        }
        cst.close();
        return typeName;
    }

    /**
     * Returns the color text for a color code, or the code itself when qc_color has no match.
     * startImport stores it in UNIT1.
     */
    private String getColorName(SQLiteDatabase db, String code) {
        String colorName = code;
        String SQL = "select TXT from  qc_color where NO=?";
        Cursor cst = db.rawQuery(SQL, new String[]{String.valueOf(code)});
        if (cst.getCount() > 0) {
            cst.moveToFirst();
            colorName = cst.getString(0);
        }
        cst.close();
        return colorName;
    }

    /**
     * Returns the country name for a country id, or the id itself when qc_country has no match.
     */
    private String getCountryName(SQLiteDatabase db, String code) {
        String countryName = code;
        String SQL = "select NAME from qc_country where _ID=?";
        Cursor cst = db.rawQuery(SQL, new String[]{String.valueOf(code)});
        if (cst.getCount() > 0) {
            cst.moveToFirst();
            countryName = cst.getString(0);
        }
        cst.close();
        return countryName;
    }

    /**
     * Reads every grouped staging row of this file. It fills one head from the current kind,
     * department and partner, inserts one qitems row for each row whose goods exist, and inserts
     * one qhead row with the totals.
     */
    private boolean startImport() {
        boolean succes = false;
            SQLiteDatabase db = Utilis.getDB(DataImports.this);
            Cursor cs = db.rawQuery("select CSV_NAME,GOODSNO,COLOR,SIZE,UNIT,PRICE from zansly_csv where CSV_NAME=?", new String[]{csvFileName});
            // Returns true whenever the file has staged rows. That includes the case where every
            // row is skipped, when qhead is written with zero totals.
            if (cs.getCount() > 0) {
                dataH = new PItemData();
                //HEAD的資料
                dataH.mUser = cust_no;
                if(myKind!=10){
                    // The name is the text after the first "/" of the lookup. When the code is not
                    // found, indexOf gives -1, the substring starts at 0, and the whole code is
                    // used. getdeptF also sets cust_tradetype here, so this must come before it is
                    // copied into nTrade.
                    dataH.mUsername = getdeptF(cust_no,0).substring(getdeptF(cust_no,0).indexOf("/")+1);
                }else{//廠商進貨
                    dataH.mUsername = getdeptF(cust_no,1).substring(getdeptF(cust_no,1).indexOf("/")+1);
                }
                dataH.nTrade = cust_tradetype;
                dataH.mDeptno = mDept;
                dataH.nID = 0;
                dataH.mTR = mKind;
                dataH.mKind = mKind;
                // The form number series is picked by the first digit of the kind: "1" for 10, "2"
                // for 20 and 21, and "3" for 30 and 31.
                dataH.mFno = Utilis.getNFormno(DataImports.this, mKind.substring(0,1));
                dataH.mFormdate = DateUtil.getCurrentDate();
                // Keeps characters 2 through 13 of the system time text as the creation time.
                dataH.mTime = DateUtil.getSystemTime().substring(2, 14);
                dataH.mBankname = deptStr[0] + deptStr[1];
                // The ini index is myKind / 10: 1 for purchases, 2 for kinds 20 and 21, and 3 for
                // sales.
                dataH.dRate=Utilis.toDouble(Utilis.getIni(DataImports.this,"INIH","BANKRATE",myKind / 10));//BANKRATE
                dataH.mBankno = Utilis.getIni(DataImports.this,"INIH","BANK",myKind / 10);//BANK
                dataH.mEmpid = "匯入";
                dataH.mEmpname = Utilis.getIni(DataImports.this,"INIH","EMPNAME",myKind / 10);
                dataH.mIsconfirm = "N";//確認控制
                dataH.mIscheck = "N";//核銷控制;
                dataH.mHandno = "+0";
                dataH.mOrddate = "";
                dataH.mFinedate = "";
                dataH.dOrdcash = 0.0;//ordercash
                dataH.dOrdcard = 0.0;
                dataH.dCash = 0.0;//cash
                dataH.dCard = 0.0;//card
                dataH.dAtot = 0.0;

                dataH.dAsum = 0;
                dataH.dBsum = 0;
                dataH.dCosts = 0;
                dataH.dTuresum = 0;

                dataH.dDismoney = 0;
                dataH.dAtm = 0.0;
                dataH.dTrcash = 0.0;
                dataH.mhPs = csvFileName;//檔名帶入PS
                dataH.mhPs1 = "";
                dataH.mhPs2 = "";

                dataH.dInc = 0;
                dataH.dMic = 0;
                double asum = 0.0;
                double bsum = 0.0;
                double costs = 0.0;
                double inc =0.0;
                double mic =0.0;
                double atot =0.0;
                // The cursor starts before the first row, so moveToNext also reaches the first
                // staged row.
                while (cs.moveToNext()) {//每個貨號/色/尺碼一筆明細
                    double aunit = cs.getDouble(4);
                    dataI = new PItemData();
                    getGoodsF(db, cs);//取貨號主檔
                    if (dataI.mGoodsNo == null) continue;//無此貨號,列表不顯示,不匯入
                    dataI.dUnit = 0.0;
                    // The quantity goes into one column by kind: UNIT10 for 10, UNIT20 for 20 and
                    // 21, and UNIT30 for 30 and 31. UNIT40 is 0 for each known kind, and an
                    // unknown kind leaves all four at their defaults.
                    switch (myKind) {
                    case 10:
                        dataI.dUnit10 = aunit;dataI.dUnit20 = 0;dataI.dUnit30 = 0;dataI.dUnit40 = 0;
                        break;
                    case 20:
                        dataI.dUnit10 = 0;dataI.dUnit20 = aunit;dataI.dUnit30 = 0;dataI.dUnit40 = 0;
                        break;
                    case 21:
                        dataI.dUnit10 = 0;dataI.dUnit20 = aunit;dataI.dUnit30 = 0;dataI.dUnit40 = 0;
                        break;
                    case 30:
                        dataI.dUnit10 = 0;dataI.dUnit20 = 0;dataI.dUnit30 = aunit;dataI.dUnit40 = 0;
                        break;
                    case 31:
                        dataI.dUnit10 = 0;dataI.dUnit20 = 0;dataI.dUnit30 = aunit;dataI.dUnit40 = 0;
                        break;
                    default:
                        break;
                    }
                    dataI.dUnitprice = cs.getDouble(5);
                    dataI.dRateprice = 0;
                    dataI.dRealsum = 0;
                    // The line subtotal and the running head sum use the same price times count,
                    // rounded with sdbFlag, so ASUM equals the sum of SUBPRICE values. bsum just
                    // mirrors asum.
                    dataI.dsubprice =  Utilis.dedb(cs.getDouble(5)*cs.getDouble(4),sdbFlag);
                    asum=asum+Utilis.dedb(cs.getDouble(5)*cs.getDouble(4),sdbFlag);
                    bsum=asum;
                    // Positive and zero counts are added to inc and negative ones to mic, while
                    // atot adds all of them. For counts 5 and -2, inc is 5, mic is -2 and atot is
                    // 3.
                    if(cs.getDouble(4)>=0){
                        inc = inc + cs.getDouble(4);
                    }
                    if(cs.getDouble(4)< 0){
                        mic = mic + cs.getDouble(4);
                    }
                    costs=costs+dataI.dAcost;
                    atot = atot+cs.getDouble(4);
                    dataI.mTime = DateUtil.getSystemTime().substring(2, 14);
                    dataI.mColor = cs.getString(2);
                    dataI.mSize = cs.getString(3);
                    dataI.mUnit1 = getColorName(db, cs.getString(2));
                    dataI.mPS = "";
                    ContentValues value = new ContentValues();
                    // Every item row repeats the head fields, including FORMNO, which ties it to
                    // the single qhead row written after the loop. Its HANDNO is the fixed "+0".
                    value.put("ID", dataH.nID);
                    value.put("TR", dataH.mTR);
                    value.put("QKIND", dataH.mKind);
                    value.put("FORMNO", dataH.mFno);
                    value.put("HANDNO", dataH.mHandno);
                    value.put("FORMDATE", dataH.mFormdate);
                    value.put("CREATEDATETIME", dataH.mTime);
                    value.put("ISCONFIRM", dataH.mIsconfirm);//N
                    value.put("ISCHECK", dataH.mIscheck);
                    value.put("EMPID", "匯入");
                    value.put("EMPNAME", dataH.mEmpname);
                    value.put("USER", dataH.mUser);
                    value.put("USERNAME", dataH.mUsername);
                    value.put("TRADETYPE", dataH.nTrade);
                    value.put("DEPTNO", dataH.mDeptno);
                    value.put("GOODSNO", dataI.mGoodsNo);
                    value.put("GOODSNOS", dataI.mGoodsNos);
                    value.put("SOURCENO", dataI.mSourceNo);
                    value.put("UNIT1", dataI.mUnit1);
                    value.put("UNIT2", dataI.mUnit2);
                    value.put("UNIT", dataI.mOrddate);
                    value.put("UNITPRICE", dataI.dUnitprice);
                    value.put("DISCOUNT", 100);//原價
                    value.put("ACOST", dataI.dAcost);//成本
                    value.put("RATE", dataI.dRate);
                    value.put("RATEPRICE", 0);
                    value.put("REALSUM", dataI.dCosts);
                    value.put("SUBPRICE", dataI.dsubprice);

                    value.put("P0", dataI.dP0);
                    value.put("P1", dataI.dP1);
                    value.put("P2", dataI.dP2);
                    value.put("P3", dataI.dP3);
                    value.put("P4", dataI.dP4);
                    value.put("P5", dataI.dP5);
                    value.put("COLOR", dataI.mColor);
                    value.put("SIZE", dataI.mSize);
                    value.put("ORDDATE", dataI.mOrddate);
                    value.put("FINEDATE", "0");
                    value.put("BATCH", dataI.mBatch);
                    value.put("SUPPLY", dataI.mSupply);
                    value.put("GOODSTYPE", dataI.mGoodsType);
                    value.put("GOODSNAME", dataI.mGoodsName);
                    value.put("COLORS", dataI.mColors);//colors
                    value.put("SIZES", dataI.mSizes);//sizes
                    value.put("UNIT10", dataI.dUnit10);
                    value.put("UNIT20", dataI.dUnit20);
                    value.put("UNIT30", dataI.dUnit30);
                    value.put("UNIT40", dataI.dUnit40);
                    value.put("PIC", dataI.mPic);
                    value.put("PS", "匯");
                    value.put("SEASON", dataI.nSeason+"");
                    value.put("COUNTRY", dataI.mCountry);
                    value.put("YEAR", dataI.mYear);

                    db.insert("qitems", null, value);
                }

            /*寫入主檔資料表*/
                ContentValues value = new ContentValues();
                value.put("TR", dataH.mTR);
                value.put("ID", dataH.nID);
                value.put("QKIND", dataH.mKind);
                value.put("FORMNO", dataH.mFno);
                // HANDNO is built by string concatenation, so inc 5.0 and mic -2.0 give
                // "+5.0-2.0". Without negative counts it is "+5.0".
                if(mic<0){
                    value.put("HANDNO", "+" + inc+mic);
                }else{
                    value.put("HANDNO", "+" + inc);
                }
                value.put("FORMDATE", dataH.mFormdate);
                value.put("CREATEDATETIME", dataH.mTime);
                value.put("ISCONFIRM", dataH.mIsconfirm);//暫存單
                value.put("ISCHECK", dataH.mIscheck);//暫存單
                value.put("ISLIST", "");
                value.put("EMPID", dataH.mEmpid);
                value.put("EMPNAME", dataH.mEmpname);
                value.put("USER", dataH.mUser);
                value.put("USERNAME", dataH.mUsername);
                value.put("TRADETYPE", dataH.nTrade);
                value.put("DEPTNO", dataH.mDeptno);
                value.put("ORDCASH", dataH.dOrdcash);//ordcash
                value.put("ORDCARD", dataH.dOrdcard);
                value.put("CASH", dataH.dCash);//cash
                value.put("CARD", dataH.dCard);
                value.put("ATOT", atot);
                value.put("ORDDATE", dataH.mOrddate);
                value.put("FINEDATE", dataH.mFinedate);
                value.put("ASUM", asum);//amount
                value.put("BSUM", bsum);
                value.put("BILLRATE", 1);//rate
                value.put("COSTS", costs);//amount
                // TURESUM is written with the same summed cost as COSTS.
                value.put("TURESUM", costs);//amount
                value.put("DISMONEY", 0);//dismoney
                value.put("BANKNO", dataH.mBankno);
                value.put("BANKNAME", dataH.mBankname);
                value.put("ATM", dataH.dAtm);
                value.put("ATMDATE", dataH.mAtmdate);
                value.put("TRCASH", dataH.dTrcash);
                value.put("PS",dataH.mhPs);
                value.put("PS1",dataH.mhPs1);//空白
                value.put("PS2",dataH.mhPs2);

            /*存入主檔資料表*/
                db.insert("qhead", null, value);
                succes = true;
            }

        // The staging rows are not deleted here.
        cs.close();
        db.close();
        return succes;
    }

    /**
     * Creates the raw table zansly_csvs and the grouped table zansly_csv if they are missing. It
     * counts this file's raw rows and deletes every row that belongs to another file, so staging
     * holds one file at a time.
     */
    private int  startIniDb(Context context, String csv_fn){
        int total_rec =0;
        SQLiteDatabase db_csv = Utilis.getDB(context);
        String SQL_INI = " CREATE TABLE  IF NOT EXISTS zansly_csvs ( "
                + "CSV_NAME       VARCHAR( 80 ), "
                + "GOODSNO       VARCHAR( 20 ), "
                + "COLOR       VARCHAR( 4 ), "
                + "SIZE       VARCHAR( 8 ), "
                + "UNIT             DOUBLE , "
                + "PRICE             DOUBLE "
                + ")";
        db_csv.execSQL(SQL_INI);
        SQL_INI = " CREATE TABLE  IF NOT EXISTS zansly_csv ( "
                + "CSV_NAME       VARCHAR( 80 ), "
                + "GOODSNO       VARCHAR( 20 ), "
                + "COLOR       VARCHAR( 4 ), "
                + "SIZE       VARCHAR( 8 ), "
                + "UNIT             DOUBLE , "
                + "PRICE             DOUBLE"
                + ")";
        db_csv.execSQL(SQL_INI);

        SQL_INI = " select * from zansly_csvs where CSV_NAME=?";
        Cursor cs = db_csv.rawQuery(SQL_INI, new String[]{csv_fn});
        // The count comes from the raw table. A file whose lines were all rejected counts 0 and is
        // parsed again on the next open.
        if(cs.getCount()>0){total_rec = cs.getCount();}
        String[] args = {csv_fn};
        // Both deletes keep only rows whose CSV_NAME equals this file, so the two staging tables
        // hold only this file afterwards.
        int xx = db_csv.delete("zansly_csv","CSV_NAME<>? ",args);
        xx = db_csv.delete("zansly_csvs","CSV_NAME<>? ",args);
        if(cs!=null){cs.close();}
        db_csv.close();

        return total_rec;
    }

    /**
     * Mode 1 parses the file into staging and mode 0 does not. Both end in makeData, so the list
     * always reflects the grouped table.
     */
    private void firstInsertCSV(Context context, String csv_fn, int mode){
        if(mode ==1){
            File localFile = new File(csv_fn);
            if(localFile.exists()){
                SQLiteDatabase db = Utilis.getDB(context);
                // The file is read as UTF-8, one character at a time, into a line buffer.
                String encodout ="UTF8";
                StringBuffer buffers = new StringBuffer();
                String[] sepa = new String[]{",",";","\t"};//可用的分隔字元
                int sepaK = -1;
                try {
                    FileInputStream fis = new FileInputStream(localFile);
                    InputStreamReader isr = new InputStreamReader(fis, encodout);
                    Reader in = new BufferedReader(isr);
                    int ch;
                    try{
                        while ((ch = in.read()) > -1) {
                            buffers.append((char)ch);
                            // A record ends only at "\r\n". Text after the last "\r\n" never
                            // reaches this check and is not stored.
                            if (buffers.toString().indexOf("\r\n")>=0){
                                String fields = buffers.toString().substring(0,buffers.toString().length()-2);
                                // The separator is chosen once, from the first record where a
                                // comma, semicolon or tab, tried in that order, first appears at
                                // index 2 or later. For "A1-01-M,2,150" the comma is at index 7,
                                // so commas are used. Records seen before that are dropped.
                                if (sepaK<0){
                                    if (fields.indexOf(sepa[0])>=2){sepaK =0;}
                                    else if (fields.indexOf(sepa[1])>=2){sepaK =1;}
                                    else if (fields.indexOf(sepa[2])>=2){sepaK =2;}
                                }
                                if (sepaK>=0 ){
                                    String[] arrayField = fields.toString().split(sepa[sepaK]);
                                    //貨號-色碼-尺碼, 數量, 單價
                                    if (arrayField.length>=3 && Utilis.toDouble(arrayField[1])!=0.0 && Utilis.toDouble(arrayField[2])>0.0){
                                        String DGOODS = "";String DCOLORNO = "00"; String DSIZES = "F";
                                        // Two or more dashes split the code at the first and last
                                        // dash, so "A1-01-M" gives goods A1, color 01 and size M,
                                        // and "A-B-C-D" gives color "B-C". One dash after the
                                        // first character gives goods and color with size F. With
                                        // no dash, goods stays empty with color 00 and size F.
                                        if (arrayField[0].indexOf("-")!=arrayField[0].lastIndexOf("-") ){
                                            DGOODS = arrayField[0].substring(0,arrayField[0].indexOf("-"));//代碼
                                            DCOLORNO  = arrayField[0].substring(arrayField[0].indexOf("-")+1,arrayField[0].lastIndexOf("-"));//色碼
                                            DSIZES  = arrayField[0].substring(arrayField[0].lastIndexOf("-")+1).trim();//尺碼
                                        }else if( arrayField[0].indexOf("-")>0){
                                            DGOODS = arrayField[0].substring(0,arrayField[0].indexOf("-"));//代碼
                                            DCOLORNO  = arrayField[0].substring(arrayField[0].indexOf("-")+1).trim();//色碼
                                            DSIZES  = "F";//尺碼
                                        }
                                        ContentValues value = new ContentValues();
                                        value.put("CSV_NAME", csv_fn);value.put("GOODSNO", DGOODS);
                                        value.put("COLOR", DCOLORNO);value.put("SIZE", DSIZES);
                                        value.put("UNIT", Utilis.toDouble(arrayField[1]));value.put("PRICE", Utilis.toDouble(arrayField[2]));
                                        db.insert("zansly_csvs", null, value);
                                    }
                                }
                                // The buffer is emptied after each record, whether it was kept or
                                // not.
                                buffers.delete(0, buffers.toString().length());
                            }
                        }
                        // After the whole file is read, the raw rows are summed into the grouped
                        // table by goods, color, size and price. An IOException skips this step.
                        String SQL = "insert into zansly_csv (CSV_NAME,GOODSNO,COLOR,SIZE,UNIT,PRICE )";
                        SQL = SQL + " select a.CSV_NAME,a.GOODSNO,a.COLOR,a.SIZE,sum(a.UNIT),a.PRICE from zansly_csvs as a ";
                        SQL = SQL + "group by a.GOODSNO,a.COLOR,a.SIZE,a.PRICE";
                        db.execSQL(SQL);//main 資料
                    } catch (IOException e) {
                            e.printStackTrace();
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }finally {
                    // The database is closed in finally, whether parsing succeeded or not.
                    db.close();
                }
            }
        }
        makeData(context,csv_fn);
    }

    /**
     * Takes the qdetail row with the highest BATCH for the goods and resolves a color name and a
     * size for the staged codes. The result is joined with "!&!" and split back into fields in the
     * order goods, name, color code, color name, size and picture. It returns null when the goods
     * are unknown.
     */
    public String[] getDetail(Context context, SQLiteDatabase db, String aGoods,String aColno, String aSize) {
        String[] lists = null;
        StringBuffer lst = new StringBuffer();
        String SQL = "select  GOODSNO,GOODSNAME,COLORNO,COLOR,SIZE,PIC from qdetail where GOODSNO=? order by BATCH desc limit 1";
        Cursor cs = db.rawQuery(SQL,new String[]{aGoods});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            // Color codes and color names are split on the full-width comma and matched by
            // position, so the names must be listed in the same order as the codes.
            String[] mColno = cs.getString(2).split("，");
            String[] mCol = cs.getString(3).split("，");
            int loc = -1;
            for(int i =0;i<mColno.length;i++){
                if(mColno[i].equalsIgnoreCase(aColno)){loc=i;break;}
            }
            // A color code missing from the list is shown as "混色".
            String aColorname = "混色";
            if(loc>=0){
                aColorname =mCol[loc];
            }
            loc = -1;
            // Sizes are split on the ASCII comma. A size missing from the list falls back to "F".
            String[] mSiz = cs.getString(4).split(",");
            for(int i =0;i<mSiz.length;i++){
                if(mSiz[i].equalsIgnoreCase(aSize)){loc=i;break;}
            }
            String aTrueSize = "F";
            if(loc>=0){
                aTrueSize =mSiz[loc];
            }
            lst.append(aGoods+"!&!"+cs.getString(1)+"!&!"+aColno+"!&!"+aColorname+"!&!"+aTrueSize+"!&!"+cs.getString(5));
            lists = (lst.toString()).split("!&!");
        }
        if(cs!=null){ cs.close(); }
        return lists;
    }
}
