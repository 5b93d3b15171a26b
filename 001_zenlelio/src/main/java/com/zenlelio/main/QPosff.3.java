package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.GalleryViewVP;
import com.zenlelio.lib.MakeTransDetail;
import com.zenlelio.lib.MkqrSt;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class QPosff extends Activity {
 	ExpandItemAdapter mExpandAdapter = null;;
 	int abMode = 0;

	private int nPart = 0;

 	public static int PSWD = 0;

 	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!"); 
	private String mDept = "SOS";

	
	int of_line = Utilis.toInt(importStr[2]);
	
	// The YEAR setting is appended to the storage root with no separator added here.
	final String myCSVPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 6);
 
	// One row per bill; SEARCH holds the form number used as mKey, and strTextG1 starts with the
	// user followed by "/".
	class GroupData {
		public String strPic;
		public String strTextG1;
		public String strText1;
		public String strTextG2;
		public String strMoney;
		public String strTime;
		public String strText2;
		public String strOriMoney;
		public String SEARCH;
	}
 
	// One goods line under a bill; iFormdate is used as mKey when a child is pressed in abMode 1.
	class PxData {
		public String iPic;
		public String iGoods;
		public String iImpo;
		public String iName;
		public String iCountry;
		public String iNumber;
		public String iMoney;
		public String iCompany;	
		public String iFormdate;
		public String iCreatetime;
	}
 
	int mGroupMode = 2;
	
	String mEndDay = null;
	String mStartDay = null;
	String mKey = null;
	String mUser = "";
	String mGoods = "";
	String mTime = "";

	// Both arrays are indexed through locas: A123 names the current state, C123 the transfer
	// target.
	String[] A123 = {"預購","留貨","銷貨"},C123 ={"_立刻轉預購","_立刻轉留貨","_立刻轉銷貨",};
	// Entries 5 to 8 are overwritten per nKind before the menu is shown.
	String[] Lmenu3 = new String[]{"確認結帳","變更交易","整張單刪除","輸出","補印單據","","返回","",""};
	String[] Lmenu2 = new String[]{"轉留貨","轉預購","預購留貨清單","商品追蹤","返回"};

	class MainLongClick implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QPosff.this);
			// The day summary needs a single day (start equals end) and nPart 0; any other range
			// only shows a toast.
			if (mStartDay.equalsIgnoreCase(mEndDay) && nPart == 0){
				switch (id){
				case R.id.btn_sort_pic:
					DialogUtilis.showDialog(QPosff.this, "是否開始印製 出貨銷貨總結", -1,
							new String[]{"放棄印製","開始印製","A4預覽","匯入電商銷貨檔(CSV)"}, new IDialog() {
						public void onDialogFinish(int pos, String choice) {
							switch (pos){
							case 1:
								{
									String theDay = mStartDay.replace("/", "-");
									// The last argument selects direct printing (0) or the A4
									// preview (1); slashes in the day become dashes first.
									PosUtilis.printDayOf20213031(QPosff.this, theDay, 0);
									break;
								}
							case 2:
								{
									String theDay = mStartDay.replace("/", "-");
									PosUtilis.printDayOf20213031(QPosff.this, theDay, 1);
									break;
								}
							default:
								break;
							}
						}
					});
					break;
				default:
					break;
				}
			}else{
				Toast.makeText(QPosff.this, "只能以日為單位,進行[日總結]", 0).show();
			}
			// Returning false leaves the long press unconsumed, so the view's click listener also
			// runs on release.
			return false;
		}
	}

	class LongClick implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View childView,
				int flatPos, long id) {
		    long packedPos = ((ExpandableListView) parent).getExpandableListPosition(flatPos);
		    int	groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
			 int childPosition =ExpandableListView.getPackedPositionChild(id);

			String[] Lmenu = new String[]{"結帳","變更交易","整張單刪除","整張單轉預購","整張單轉留貨","預購留貨清單","留貨轉銷貨清單","輸出","補印單據","返回"};
			int type = ExpandableListView.getPackedPositionType(id);			
			// isGroup records which row type was pressed; every branch of the dialog below tests
			// it together with abMode.
			if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				isGroup = 1;				
				GroupData datag = mExpandAdapter.groups.get(groupPosition);

				if (abMode == 0){
					mKey = datag.SEARCH;	
					// strTextG1 must contain "/", otherwise substring gets -1 and throws; the user
					// is the text before the first slash, e.g. "A01/x" gives "A01".
					mUser = datag.strTextG1.substring(0, datag.strTextG1.indexOf("/"));
					
					if (mGroupMode == 0){
						// Lmenu3 is assigned here, not copied, so the label writes below change
						// the field itself and carry over to every later long press.
						Lmenu = Lmenu3;

						if (nKind == 10){
							Lmenu[5] = "選擇匯入門市出貨單";
							Lmenu[6] = "進貨商品拜訪預購留貨";
							Lmenu[7] = "進貨商品拜訪預購配貨";
							Lmenu[8] = "返回";

						}
						if (nKind == 20 || nKind == 21){
							Lmenu[5] = "";
							Lmenu[6] = "出貨商品拜訪預購留貨";	
							Lmenu[7] = "匯出csv文件";	
							Lmenu[8] = "返回";
						}

						locas[0] = 0;locas[1] = 1;locas[2] = 2;
						Lmenu[0] = "重返結帳";
					}else
					if (mGroupMode == 1){
						Lmenu = Lmenu0;
						locas[0] = 1;locas[1] = 2;locas[2] = 0;
						Lmenu[0] = "立刻確認儲存";
						Lmenu[1] = "保留";
						if (nKind ==30 || nKind ==31){
							// locas[2] is the bill's current state in A123 and locas[0..1] are its
							// two targets in C123; for mGroupMode 1, locas {1,2,0} gives
							// SEARCH+"預購"+"_立刻轉留貨" and SEARCH+"預購"+"_立刻轉銷貨".
							Lmenu[3] = datag.SEARCH + A123[locas[2]] + C123[locas[0]];
							Lmenu[4] = datag.SEARCH + A123[locas[2]] + C123[locas[1]];	
						}else{
							Lmenu[3] = "輸出";
							Lmenu[4] = "補印單據";
						}
						
						if (nKind == 10){
							Lmenu[5] = "不可_匯入門市出貨單";
							Lmenu[6] = "進貨商品拜訪預購留貨";
						}
						if (nKind == 20 || nKind == 21){
							Lmenu[5] = "保留";
							Lmenu[6] = "出貨商品拜訪預購留貨";	
						}
						
						if (nKind == 30 || nKind == 31){
							Lmenu[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
							Lmenu[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";	

						}
					}					
					else
					if (mGroupMode == 2){
						Lmenu = Lmenu0;	
						// Mode 2 treats the bill as 銷貨 (locas[2]=2), offering 預購 (0) and 留貨 (1) as
						// targets.
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
						Lmenu[0] = "確認結帳";
						if (nKind ==30 || nKind ==31){
							Lmenu[3] = datag.SEARCH + A123[locas[2]] + C123[locas[0]];
							Lmenu[4] = datag.SEARCH + A123[locas[2]] + C123[locas[1]];
	
						}else{
							Lmenu[3] = "輸出";
							Lmenu[4] = "補印單據";
						}

						
						if (nKind == 10){
							Lmenu[5] = "不可_匯入門市出貨單";
							Lmenu[6] = "進貨商品拜訪預購留貨";
							Lmenu[7] = "進貨商品拜訪預購配貨";
							Lmenu[8] = "";
						}else
						if (nKind == 20 || nKind == 21){
							Lmenu[5] = "保留";
							Lmenu[6] = "出貨商品拜訪預購留貨";	
							Lmenu[7] = "返回";
							Lmenu[8] = "";
						}else{
							Lmenu[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
							Lmenu[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";	
						}
					}
					else
					if (mGroupMode == 3){
						Lmenu = Lmenu0;
						// Mode 3 treats the bill as 留貨 (locas[2]=1), offering 預購 (0) and 銷貨 (2) as
						// targets.
						locas[0] = 0;locas[1] = 2;locas[2] = 1;
						Lmenu[0] = "立刻確認儲存";
						Lmenu[1] = "保留";
						if (nKind ==30 || nKind ==31){
							Lmenu[3] = datag.SEARCH + A123[locas[2]] + C123[locas[0]];
							Lmenu[4] = datag.SEARCH + A123[locas[2]] + C123[locas[1]];
						}else{
							Lmenu[3] = "輸出";
							Lmenu[4] = "補印單據";
						}
						
						
						if (nKind == 10){
							Lmenu[5] = "不可_匯入門市出貨單";
							Lmenu[6] = "進貨商品拜訪預購留貨";
						}else
						if (nKind == 20 || nKind == 21){
							Lmenu[5] = "保留";
							Lmenu[6] = "出貨商品拜訪預購留貨";
						}else{
							Lmenu[5] = "會員:" + datag.strTextG1 + "_的預購留貨清單";
							Lmenu[6] = "會員:" + datag.strTextG1 + "_的留貨轉銷貨清單";	
						}
					}				
				}
				else{
					Lmenu = Lmenu1;
					mKey = datag.SEARCH;
				}
				
			} else {
				isGroup = 0;
				if (abMode == 1){
					PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
					Lmenu = Lmenu3;
					if (mGroupMode == 0){
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
						Lmenu[0] = "重返結帳";
					}else
					if (mGroupMode == 1){
						locas[0] = 1;locas[1] = 2; locas[2] = 0;
						Lmenu[0] = "確認儲存";
					}
					else
					if (mGroupMode == 2){
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
						Lmenu[0] = "結帳";					
					}
					else
					if (mGroupMode == 3){
						locas[0] = 0;locas[1] = 2;locas[2] = 1;
						Lmenu[0] = "確認儲存";					
					}	
					
					// In abMode 1 the child's iGoods must start with the user followed by "/", the
					// same rule as strTextG1.
					mUser = dataa.iGoods.substring(0, dataa.iGoods.indexOf("/"));
					mKey = dataa.iFormdate;	
				}else{
					PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
					Lmenu = Lmenu2;
					if (mGroupMode == 0){
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
					}else
					if (mGroupMode == 1){
						locas[0] = 1;locas[1] = 2;locas[2] = 0;
					}
					else
					if (mGroupMode == 2){
						locas[0] = 0;locas[1] = 1;locas[2] = 2;
					}
					else
					if (mGroupMode == 3){
						locas[0] = 0;locas[1] = 2;locas[2] = 1;
					}

					mGoods = dataa.iGoods;
					mTime =  dataa.iCreatetime;
					// Transfer entries appear only for kinds 30 and 31 outside mode 0; other cases
					// show placeholders.
					if ((nKind ==30 || nKind ==31) && (mGroupMode != 0)){						
						Lmenu[0] = dataa.iGoods + A123[locas[2]] + C123[locas[0]];
						Lmenu[1] = dataa.iGoods + A123[locas[2]] + C123[locas[1]];
					}else{
						Lmenu[0] = "功能保留";
						Lmenu[1] = "功能保留";
					}
					GroupData datag = mExpandAdapter.groups.get(groupPosition);
					mUser = datag.strTextG1.substring(0, datag.strTextG1.indexOf("/"));
					mKey = datag.SEARCH;
					Lmenu[2] = "商品:" + mGoods + "_的預購留貨清單";
					Lmenu[3] = "商品:" + mGoods + "_追蹤";
				}
			}
			Utilis.runVibrate(QPosff.this);	
			// The callback reads mKey, mUser, mGoods, isGroup and locas when an entry is picked,
			// not when it was built.
			DialogUtilis.showDialog(QPosff.this,"請選擇以下功能", -1, Lmenu, new IDialog() {  
					public void onDialogFinish(int pos, String choice) {
						switch(pos){
						case 0:								
							// 結帳 结桉 
							if ((abMode == 0 && isGroup == 1) || (abMode == 1 && isGroup == 0)){
								int canDo = 0;

								// Only isPass values below 6 other than 3 and 4 (e.g. 0, 1, 2, 5)
								// may settle; any other value shows the contract notice instead.
								if (isPass < 6 && isPass != 3 && isPass != 4){
									
									SQLiteDatabase db = Utilis.getDB(QPosff.this);
									// Mode 3 always just marks the bill (canDo 2); mode 1 checks
									// ISCONFIRM first; the other modes reopen the save screen
									// (canDo 1).
									if (mGroupMode != 3){
										if (mGroupMode == 1){
											Cursor cs = db.rawQuery("select ISCONFIRM from qhead where FORMNO=?", new String[]{String.valueOf(mKey)});
											// With no qhead row for mKey, canDo stays 0 and
											// neither branch below runs.
											if (cs.getCount() > 0){
												cs.moveToFirst();
												// A bill already confirmed with "O" is only marked
												// TR=Y1 instead of being reopened.
												if (cs.getString(0).equalsIgnoreCase("O")){
													canDo = 2;
												}else{
													canDo = 1;
												}
											}
											cs.close();
										}else{
											canDo = 1;
										}
	
										if (canDo == 1){
											Intent intent = new Intent();
											// Mode 0 reopens a settled bill (pos_mode 2); the
											// other modes open it as new (pos_mode 1).
											if (mGroupMode == 0){
												intent.putExtra("pos_mode", 2);
											}else{
												intent.putExtra("pos_mode", 1);
											}
											intent.putExtra("pos_npart", nPart);
											intent.putExtra("pos_formno", mKey);
											intent.putExtra("pos_qkind", nKind);
											intent.putExtra("pos_where", 0); 
											intent.putExtra("pos_group", mGroupMode);
											intent.setClass(QPosff.this, QPosSave.class);
	
											startActivityForResult(intent,5555);
										}	
									}else{
										canDo = 2;	
									}
	
									if (canDo == 2){
										String[] args = {mKey,mKind};
										ContentValues value = new ContentValues();
										value.put("TR", "Y1");
										// The row is matched on both FORMNO and the string form of
										// the kind, mKind.
										db.update("qhead", value, "FORMNO=? and QKIND=?", args);
										Toast.makeText(QPosff.this, mKey + " 留貨預購已儲存完畢!!", 0).show();
					
										// Cloud sync runs only when of_line is nonzero and a
										// connection is present; otherwise only the local row
										// changes.
										if (of_line != 0 && Utilis.haveInternet(QPosff.this)){
											DBCloud.aa1_aa0_update_HI(QPosff.this);
										}
									}									
									// One close covers both the canDo 1 and canDo 2 paths, since
									// both use the same db handle.
									db.close();
								}else{
									ProgressDialog mProgress = null;
									mProgress = new ProgressDialog(QPosff.this);
									mProgress.setCancelable(true);
									mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Example:0900000000客服");
									mProgress.show();
								}								
							}else

							if (abMode == 1 && isGroup == 1){
								rep_today(groupPosition,0);//當日清單
							}else
							if (abMode == 0 && isGroup == 0 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								changeItems(1,0);
							}else{ 
								 // Toast duration 1 is LENGTH_LONG; 0 elsewhere is LENGTH_SHORT.
								 Toast.makeText(QPosff.this, "非銷貨單!! " + "不可執行喔!! ", 1).show();
							}
							break;
						case 1:
							//變更交易							
							if (abMode == 1 && isGroup == 0){
								PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
								// A deposit slip has "+0" in iNumber and no "-" after the first
								// character: "+05" and "-3+0" are blocked, while "3-+0" may be
								// changed.
								if ((dataa.iNumber.indexOf("+0") >= 0) && (dataa.iNumber.indexOf("-") <= 0)){
									Toast.makeText(QPosff.this, "入金單 不能變更交易!! 只能重返結帳 或 整張單刪除 ", 0).show();
								}else{
									// PSWD is static, so the password requirement is shared by
									// every instance of this screen.
									if (PSWD == 0){
										modifyF(0);
									}else{
									 // 要求密碼
										askPSWD(0);
									}									
								}								

							}else
							if (abMode == 0 && isGroup == 1 && mGroupMode == 0){
								if (PSWD == 0){
									modifyF(0);
								}else{
								 // 要求密碼
									askPSWD(0);
								}
							}else
							if (abMode == 0 && isGroup == 0 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								changeItems(1,1);
							}else
							if (abMode == 1 && isGroup == 1){
								rep_today(groupPosition,1);//當日清單
							}else
							if (mGroupMode == 2){
								
								Intent intent = new Intent();
								intent.putExtra("pos_mode",1);

								intent.putExtra("pos_formno", mKey);
								intent.putExtra("pos_qkind", nKind);
								intent.putExtra("pos_dept", mDept);		
								intent.putExtra("pos_where", 0);
		
								intent.putExtra("pos_group", mGroupMode);
								intent.setClass(QPosff.this, APos.class);
								startActivityForResult(intent,3333);
							}


							break;
						case 2:
							//整張單刪除		
							if ((abMode == 0 && isGroup == 1) || (abMode == 1 && isGroup == 0)){
								if (PSWD == 0){
									modifyF(1);
								}else{
								 // 要求密碼
									askPSWD(1);
								}	
							}else
							if (abMode == 0 && isGroup == 0){
								
								Intent intent = new Intent();
								intent.putExtra("GalleryUser", "");															
								intent.putExtra("GalleryGoods", mGoods);
								String Dept = mDept;
						  		// "SOS" means no department was chosen, so the first configured
						  		// one is used; split always returns at least one element, so index
						  		// 0 exists.
						  		if (mDept.equalsIgnoreCase("SOS")){
						  			Dept = deptStr[0];
						  		}
								intent.putExtra("GalleryDept", Dept);
								
								// The goods code is quoted with sqlEscapeString, so a code like
								// a'b is sent as 'a''b'.
								intent.putExtra("GalleryASK"," and GOODSNO=" + DatabaseUtils.sqlEscapeString(mGoods) + " ");
								
								intent.putExtra("FormNo","");
		
								intent.putExtra("GalleryQKIND",mKind);
								intent.putExtra("GalleryMode", 1);
		
								intent.setClass(QPosff.this, GalleryViewO.class);		
								startActivityForResult(intent,5566);
							}else							
							if (abMode == 1 && isGroup == 1){
								GroupData datag = mExpandAdapter.groups.get(groupPosition);	
								String Dept = mDept;
						  		if (mDept.equalsIgnoreCase("SOS")){
						  			Dept = deptStr[0];
						  		}

								Intent intent = new Intent();
								intent.putExtra("SERCH",datag.strTextG1);
								intent.putExtra("QKIND", mKind);
								
								intent.putExtra("MODE",1);
								
								intent.putExtra("DEPTNO",Dept);
								intent.putExtra("BUFSTR","");
								intent.putExtra("BUFTITLE","1;2;3");
								
								intent.putExtra("STARTDAY",datag.strTextG1);
								intent.putExtra("ENDDAY",datag.strTextG1);
								
								intent.setClass(QPosff.this, MkqrSt.class);
								startActivity(intent);								
							}

							break;	
						case 3:
							if (abMode == 0 && isGroup == 1 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								changeItems(0, 0);
							}else
							if (abMode == 0 && isGroup == 0){
								Intent intent = new Intent();
								intent.putExtra("QHis_kind", nKind);
								if (mGroupMode == 3){
									intent.putExtra("QHis_mode", 6);
								}else
								if (mGroupMode == 1){
									intent.putExtra("QHis_mode", 5);
								}
								else {
									intent.putExtra("QHis_mode", 1);									
								}									
								intent.putExtra("QHis_User", "");
								intent.putExtra("QHis_Goods", mGoods);
								
								intent.setClass(QPosff.this, QHis.class);
								startActivity(intent);								

							}
							else							
							if (abMode == 1 && isGroup == 1){
								GroupData datag = mExpandAdapter.groups.get(groupPosition);	
								String Dept = mDept;
						  		if (mDept.equalsIgnoreCase("SOS")){
						  			Dept = deptStr[0];
						  		}

								Intent intent = new Intent();
								intent.putExtra("SERCH",datag.strTextG1);
								intent.putExtra("QKIND", mKind);
								
								intent.putExtra("MODE",2);
								
								intent.putExtra("DEPTNO",Dept);
								intent.putExtra("BUFSTR","");
								intent.putExtra("BUFTITLE","1;2;3");
								
								intent.putExtra("STARTDAY",datag.strTextG1);
								intent.putExtra("ENDDAY",datag.strTextG1);
								
								intent.setClass(QPosff.this, MkqrSt.class);
								startActivity(intent);								
							}else
							if ((abMode == 1 && isGroup == 0) || (abMode == 0 && isGroup == 1)){
								Intent intent = new Intent();
								intent.setClass(QPosff.this, MakeTransDetail.class);
								intent.putExtra("make_batch", mKey);
								intent.putExtra("make_mode", 1);
								intent.putExtra("make_kind", nKind);								
								intent.putExtra("make_user","");
								intent.putExtra("make_01",0);
								startActivity(intent);
							}
							break;	
						case 4:
							//整張商品預購留貨 整張單商品轉預購
							if (abMode == 0 && isGroup == 1 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								changeItems(0, 1);
							}else
							if ((abMode == 1 && isGroup == 0) || (abMode == 0 && isGroup == 1)){
	
								Intent intent = new Intent();
								intent.putExtra("pos_npart", nPart);
								intent.putExtra("pos_mode",2);
	
								intent.putExtra("pos_formno", mKey);
								intent.putExtra("pos_qkind", nKind);
								
								intent.putExtra("pos_where", 5);
								intent.putExtra("pos_group", mGroupMode);
	
								intent.setClass(QPosff.this, QPosSave.class);		
	
								startActivity(intent);
							}
                             
							break;
						case 5:
							if (abMode == 0 && isGroup == 1 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								Intent intent = new Intent();
								intent.putExtra("GalleryUser", mUser);															
								intent.putExtra("GalleryGoods", "");
								String Dept = mDept;
						  		if (mDept.equalsIgnoreCase("SOS")){
						  			Dept = deptStr[0];
						  		}
								intent.putExtra("GalleryDept", Dept);								
								intent.putExtra("GalleryASK"," and USER=" + DatabaseUtils.sqlEscapeString(mUser) + " ");
								
								intent.putExtra("FormNo","");
		
								intent.putExtra("GalleryQKIND",mKind);
								intent.putExtra("GalleryMode", 0);
		
								intent.setClass(QPosff.this, GalleryViewO.class);		
								startActivityForResult(intent,5566);

							}else
							if ((nKind == 10  && abMode == 1 && isGroup == 0)||
							((abMode == 0 && isGroup == 1)&& (mGroupMode == 0))){
								if (nKind == 10){
									PosUtilis.showImportDialog(QPosff.this, mKey, nPart,1);
								}								
							}							
							break;
						case 6:
							if (abMode == 0 && isGroup == 1 && mGroupMode != 0&& (nKind == 30 || nKind == 31)){
								Toast.makeText(QPosff.this, "留貨轉銷貨 USER= " + mUser + "  QKIND=" + nKind, 0).show();
								
								Intent intent = new Intent();
								intent.putExtra("GalleryUser", mUser);
								intent.putExtra("GalleryGoods", "");
								String Dept = mDept;
						  		if (mDept.equalsIgnoreCase("SOS")){
						  			Dept = deptStr[0];
						  		}
								intent.putExtra("GalleryDept", Dept);									
								intent.putExtra("GalleryASK"," and USER=" + DatabaseUtils.sqlEscapeString(mUser) + " ");									
								intent.putExtra("FormNo",PosUtilis.getFno(QPosff.this, mUser, nKind + "", 0));		
								intent.putExtra("GalleryQKIND",mKind);
								intent.putExtra("GalleryMode", 2);
		
								intent.setClass(QPosff.this, GalleryViewO.class);		
								startActivityForResult(intent,5566);
							}else
							if ((nKind == 10 || nKind == 20 || nKind == 21) && abMode == 0 && isGroup == 1){
								int count = mExpandAdapter.getChildrenCount(groupPosition);	
								
								// The count check keeps an empty group from producing " IN ()",
								// which SQLite rejects.
								if (count > 0){
									// builds " and GOODSNO IN ('a','b',...)" from the group's children
									String ASK = " and GOODSNO IN (";
									for (int x = 0;x<count;x++){
										PxData data = mExpandAdapter.getData(groupPosition, x);
										// sqlEscapeString quotes each code and doubles inner
										// quotes, so codes A and B give " and GOODSNO IN
										// ('A','B')".
										ASK = ASK + DatabaseUtils.sqlEscapeString(data.iGoods);
										
										if (x<count-1){
											ASK = ASK + ",";
										}
									}
									ASK = ASK + ")";								
									
									Intent intent = new Intent();
									intent.putExtra("GalleryUser", "");															
	                                intent.putExtra("GalleryGoods", "");

									String Dept = mDept;
							  		if (mDept.equalsIgnoreCase("SOS")){
							  			Dept = deptStr[0];
							  		}
									intent.putExtra("GalleryDept", Dept);

									intent.putExtra("GalleryASK",ASK);
									
									intent.putExtra("FormNo","");
			
									intent.putExtra("GalleryQKIND",mKind);
									intent.putExtra("GalleryMode", 3);
									
									intent.setClass(QPosff.this, GalleryViewO.class);			
									startActivity(intent);									
								}
							}
							break;		
						case 7:
							if (nKind == 10  && abMode == 0 && isGroup == 1){
								mExpandAdapter.getData(groupPosition, 0);
								Bundle bundle=new Bundle();
								Intent intent = new Intent();
								bundle = new Bundle();
								// GalleryChild is passed as "formno;0;0".
								bundle.putString("GalleryChild", mKey + ";" + 0 +";0");
								intent.setClass(QPosff.this, GalleryViewVP.class);

								intent.putExtras(bundle);	
								startActivity(intent);


									
							}else
							if ((nKind == 20 || nKind == 21)  && abMode == 0 && isGroup == 1){
								SQLiteDatabase db = Utilis.getDB(QPosff.this);
								Cursor cs = db.rawQuery("select GOODSNO,GOODSNOS,GOODSNAME,UNIT20,UNITPRICE," +
										"GOODSNAME, UNIT1,SIZE,DEPTNO,USER,FORMDATE,FORMNO from qitems where FORMNO=?", new String[]{String.valueOf(mKey)});
								if (cs.getCount() > 0){
									StringBuffer Bufstr = new StringBuffer();
									String FromW = "";
									// 0x09 is the tab character, used as the field separator
									// although the file is named .csv.
									char Ttab =0X09;

									Bufstr.append("商品編號"+Ttab+"品項條碼"+Ttab+"品名規格"+Ttab+"進貨數量"+Ttab+"進貨單價"+Ttab+"品名格"+Ttab+"顏色"+Ttab+"尺寸"+Ttab+"倉儲"+Ttab+"廠商"+"\r\n");
									while(cs.moveToNext()){
										// The file name is taken from the last row read:
										// FORMDATE_FORMNO_DEPTNO_USER.csv under myCSVPath.
										FromW = myCSVPath + "/" + cs.getString(10) + "_" + cs.getString(11) + "_" + cs.getString(8) + "_" + cs.getString(9) + ".csv" ;
										for (int x = 0;x<= 7;x++){
											// A null column is appended as the text "null" by
											// string concatenation.
											Bufstr.append(cs.getString(x) + Ttab);
										}
										// Each row holds the eight selected columns, an empty
										// field, then DEPTNO, tab-separated and ending in CRLF.
										Bufstr.append(Ttab);
										Bufstr.append(cs.getString(8) + Ttab);
										Bufstr.append("\r\n");
									}
									outPut_bufStr(Bufstr.toString(),FromW);
								}
								cs.close();
								db.close();
							}else
							if ((abMode == 1 && isGroup == 0)|| (abMode == 0 && isGroup == 1)){
								Intent intent = new Intent();
								intent.setClass(QPosff.this, MakeTransDetail.class);
								intent.putExtra("make_batch", mKey);
								intent.putExtra("make_mode", 1);
								intent.putExtra("make_kind", nKind);								
								intent.putExtra("make_user","");
								intent.putExtra("make_01",0);
								startActivity(intent);								
							}     
							break;						
						case 8:
							if (nKind != 10 && abMode == 0 && isGroup == 1 && mGroupMode != 0){
									Intent intent = new Intent();
									intent.putExtra("pos_npart", nPart);
									intent.putExtra("pos_mode",2);
		
									intent.putExtra("pos_formno", mKey);
									intent.putExtra("pos_qkind", nKind);
									
									intent.putExtra("pos_where", 5);
									intent.putExtra("pos_group", mGroupMode);
		
									intent.setClass(QPosff.this, QPosSave.class);									
									startActivity(intent);
							}				
							break;															
						}
					}
				}); 
			

			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}
	private LongClick mLongClickListener = new LongClick();




 	// mKind is the string form used in SQL arguments and extras; nKind is the numeric form the
 	// menus compare against.
 	String mKind = null;
	int nKind = 0;
 	int isPass = 0;
	private int[] locas;
	private String[] locS;
	private int isGroup;
	ExpandChildClick mChildClcik;
	Handler mHandlerGVOB;
	  
 


 


 
}
