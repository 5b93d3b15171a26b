package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class APos extends Activity {

	// Fields are split on "!&!". Index 0 feeds rDept and index 8 is read throughout chkKeyin, so
	// the stored value needs at least nine parts.
	private String[] deptStr = Utilis.getIni(APos.this,"SYS","DEPT",9).split("!&!");
	private int mMode = 0;
	private String edInput = null;
	private int nPart = 0;
	private String msCust = null;
	private static int myKind = 30;
	private String msFno = null;
	int selectM = Utilis.toInt(Utilis.getIni(APos.this, "SYS", "DATA_SEND", 7));
	String mDept = null;
	String rDept = deptStr[0];
	int mGroup = 0;
	private int PlusMinus = 1;
	// While myKind keeps its initial 30, the last argument here is 3.
	private int nSingle = Utilis.toInt(Utilis.getIni(APos.this, "INIH", "SW_UNIT", (myKind / 10)));
	private PItemData data = new PItemData();
	private PItemData datax = new PItemData();
	EditText pInput;


	/************************************************************************/
	/* 輸入後系統會自動執行轉入處理 */
	private void chkKeyin(String aPut) {

		// Empty input and mode 2 skip parsing and go to the else branch, so the substring(0, 1)
		// calls below never see an empty string.
		if (aPut.length() > 0 && mMode != 2) {

			edInput = aPut;
			// ***系統指令**
			// ***資料存檔**
			int edserch = 0;

			// When the first character is "+", the form is saved through QPosSave. When
			// datax.mIsconfirm is "O" or "R", nothing happens.
			if (edInput.substring(0, 1).equalsIgnoreCase("+")) {// 資料存檔
				if (!datax.mIsconfirm.equalsIgnoreCase("O") && !datax.mIsconfirm.equalsIgnoreCase("R")) {
					Intent intent = new Intent();
					intent.putExtra("pos_npart", nPart);
					intent.putExtra("pos_mode", mMode);
					intent.putExtra("pos_formno", msFno);
					intent.putExtra("pos_qkind", myKind);
					intent.putExtra("pos_where", 1);
					intent.putExtra("pos_group", mGroup);
					intent.setClass(APos.this, QPosSave.class);
					// Each lookup uses its own request code (5555, 1020, 9999, 8888), so
					// onActivityResult can tell which one returned.
					startActivityForResult(intent, 5555);
				}
			}
			// ***客戶代號**
			else if (edInput.substring(0, 1).equalsIgnoreCase("$")) {// customer
				edInput = edInput.substring(1);
				Intent intent = new Intent();
				intent.putExtra("qcustf_qkind", myKind);
				if (myKind == 10) {//廠商
					intent.putExtra("qfact_key", edInput);
					intent.putExtra("mode", 2);
					intent.putExtra("countryid", 0);
					intent.setClass(APos.this, Qfactff.class);
					startActivityForResult(intent, 1020);
				} else {
					// With nPart 1 and myKind 20, "$" input is refused with a toast instead of
					// opening the lookup.
					if (nPart == 1 && myKind == 20) {
						Toast.makeText(APos.this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
					} else {
						if (mMode != 2) {
							intent.putExtra("qcustf_mode", 2);
						} else {
							intent.putExtra("qcustf_mode", 1);
						}
						intent.putExtra("qcustf_key", edInput);
						intent.putExtra("pos_dept", mDept);
						intent.setClass(APos.this, QCustff.class);
						startActivityForResult(intent, 9999);
					}
				}
			}
			// ***客戶品番**
			else if (edInput.substring(0, 1).equalsIgnoreCase("/")) {// customer
				edInput = edInput.substring(1);

				// "999" is cut off only when it appears after the first character. "AB999X"
				// becomes "AB", while a key starting with "999" is kept whole.
				if (edInput.indexOf("999") > 0) {
					edInput = edInput.substring(0, edInput.indexOf("999"));
				}
				Intent intent = new Intent();
				// Customer item numbers always query kind 40, whatever myKind is.
				intent.putExtra("qcustf_qkind", 40);
				if (mMode != 2) {
					intent.putExtra("qcustf_mode", 2);
				} else {
					intent.putExtra("qcustf_mode", 1);
				}
				intent.putExtra("qcustf_key", edInput);
				intent.putExtra("pos_dept", mDept);
				intent.setClass(APos.this, QCustff.class);
				startActivityForResult(intent, 8888);
			}
			// ***單號**
			else if (edInput.substring(0, 1).equalsIgnoreCase(".")) {// HANDNO
				edInput = edInput.substring(1);
				SQLiteDatabase db = Utilis.getDB(APos.this);
				Cursor cursor = null;
				StringBuffer mySqlBuf = new StringBuffer();

				mySqlBuf.append("select distinct * from qitems");
				mySqlBuf.append(" where HANDNO = ?");
				mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
				// Only the most recent row for the hand number, by CREATEDATETIME, is used.
				cursor = db.rawQuery(mySqlBuf.toString(), new String[] { edInput.trim() });

				if (cursor.getCount() > 0) {
					// With nSingle 1, the item is added to the form at once. Otherwise its goods
					// number is passed to the grid through runGVP.
					if (nSingle == 1) {

						cursor.moveToFirst();
						edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));

						int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
						long result = 0;
						if (YN != 1) {

							ContentValues value = new ContentValues();
							// IsExistItem returning 1 skips the insert. A result of 0 is passed to
							// upDBH as 2, and any other result is passed unchanged.
							int isYn = (YN == 0) ? 2 : YN;
							upDBH(APos.this, isYn, msFno, value, datax);
							String stkAt = DBUtil.getStk(APos.this, db, myKind, rDept, msCust, edInput, PlusMinus);
							value.put("FINEDATE", stkAt);
							data.mFinedate = stkAt;
							// The toast appears only when the stock warning text comes after the
							// first character of stkAt. A string that starts with it shows
							// nothing.
							if (stkAt.indexOf("庫存不足") > 0) {
								Toast.makeText(APos.this, stkAt, Toast.LENGTH_SHORT).show();
							}
							upDBIN(APos.this, cursor, value, data, edInput, "", "", "", 0);//型號 顏色 尺寸 核取方塊
							result = db.insert("qitems", null, value);
						}
						// The header and list are refreshed when YN is nonzero, or when YN is 0
						// and db.insert did not return -1.
						if ((YN == 0 && result > 0) || YN != 0) {
							reItems(APos.this, msFno);// 重新讀取入庫單號
							String Toot = recountHead(APos.this, msFno, "");
							// recountHead must return at least three ";"-separated fields, or the
							// button updates below throw.
							String[] arrayFieldH = Toot.toString().split(";");

							((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
							((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
							((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
						}

					} else {
						cursor.moveToFirst();
						edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));

						if (mMode != 2) {
							runGVP(",2," + deptStr[8]);
						} else {
							runGVP(",0," + deptStr[8]);
						}
					}
				} else {
					Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
				}
				cursor.close();
				db.close();
			}
			// ***型號顏色尺寸**

			else {// 型號尺寸
				SQLiteDatabase db = Utilis.getDB(APos.this);
				Cursor cursor = null;
				StringBuffer mySqlBuf = new StringBuffer();
				// A dash at position 0 is not treated as a separator. Such input falls through to
				// the name and goods-number searches.
				if (edInput.indexOf("-") > 0) {
					if (selectM != 0) {

						String DGOODS = "";
						String DCOLORNO = "";
						String DSIZES = "";
						// Two dashes mean goods-color-size, so "A12-RED-M" gives A12, RED, M. One
						// dash means goods-color with size "F", so "A12-RED" gives A12, RED, F.
						// The color is everything between the first and last dash.
						if (edInput.indexOf("-") != edInput.lastIndexOf("-")) {
							DGOODS = edInput.substring(0, edInput.indexOf("-"));
							DCOLORNO = edInput.substring(edInput.indexOf("-") + 1, edInput.lastIndexOf("-"));
							DSIZES = edInput.substring(edInput.lastIndexOf("-") + 1).trim();
						}else{
							DGOODS = edInput.substring(0, edInput.indexOf("-"));
							DCOLORNO = edInput.substring(edInput.indexOf("-") + 1).trim();
							DSIZES = "F";
						}
						mySqlBuf.delete(0, mySqlBuf.toString().length());
						mySqlBuf.append("select distinct * from qdetail");
						mySqlBuf.append(" where GOODSNO = ?"
								+ " and COLORNO like ?"
								+ " and SIZE like ? ");
						mySqlBuf.append(" order by BATCH DESC LIMIT 1");
						// The LIKE patterns also match partial color or size text. The loops below
						// then require an exact, case-insensitive match in the stored lists.
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { DGOODS, "%" + DCOLORNO + "%", "%" + DSIZES + "%" });
						if (cursor.getCount() > 0) {
							// Once a qdetail row is found, the qitems fallback at the edserch
							// check is skipped. If color or size then fails the exact match,
							// nothing is added and no message is shown.
							edserch = 1;
							cursor.moveToFirst();
							if (nSingle == 1) {
								// Colors are split on the full-width comma "，" but sizes on the
								// ASCII ",". A list stored with the other separator stays one
								// element and fails the exact match.
								String[] Col = cursor.getString(cursor.getColumnIndexOrThrow("COLORNO")).split("，");
								String[] Siz = cursor.getString(cursor.getColumnIndexOrThrow("SIZE")).split(",");
								int chkC =0;
								int chkS =0;
								for(int x =0;x < Col.length;x++){
									if(DCOLORNO.equalsIgnoreCase(Col[x])){
										chkC =1;
										// The stored spelling replaces the typed one, so the
										// inserted key uses the catalogue's casing.
										DCOLORNO = Col[x];
										break;
									}
								}
								for(int x =0;x < Siz.length;x++){
									if(DSIZES.equalsIgnoreCase(Siz[x])){
										chkS =1;
										DSIZES = Siz[x];
										break;
									}
								}
								
								if(chkC >0 && chkS >0){
								
									int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
									long result = 0;
									if (YN != 1) {

										ContentValues value = new ContentValues();
										int isYn = (YN == 0) ? 2 : YN;
										upDBH(APos.this, isYn, msFno, value, datax);
										String stkAt = DBUtil.getStk(APos.this, db, myKind, rDept, msCust, DGOODS+"-"+DCOLORNO + "-" + DSIZES, PlusMinus);
										if (stkAt.indexOf("庫存不足") > 0) {
											Toast.makeText(APos.this, stkAt, Toast.LENGTH_SHORT).show();
										}
										value.put("FINEDATE", stkAt);
										data.mFinedate = stkAt;
										upDBIN(APos.this, cursor, value, data, DGOODS+"-" + DCOLORNO + "-" + DSIZES, cursor.getString(cursor.getColumnIndex("COLOR")), cursor.getString(cursor.getColumnIndex("SIZE")), cursor.getString(cursor.getColumnIndex("COLORNO")),2);//型號 顏色 尺寸 核取方塊
										result = db.insert("qitems", null, value);
									}
									if ((YN == 0 && result > 0) || YN != 0) {
										reItems(APos.this, msFno);
										String Toot = recountHead(APos.this, msFno, "");
										String[] arrayFieldH = Toot.toString().split(";");

										((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
										((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
										((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
									}
								}
							} else {
								edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
								if (mMode != 2) {
									runGVP(",8,0");
								}
							}
						}
					}
					if (edserch == 0) {
						mySqlBuf.delete(0, mySqlBuf.toString().length());
						mySqlBuf.append("select distinct * from qitems");
						mySqlBuf.append(" where GOODSNOS = ?");
						mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
						cursor = null;
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { edInput.trim() });
						if (cursor.getCount() > 0) {
							edserch = 1;
							if (nSingle == 1) {

								cursor.moveToFirst();

								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								long result = 0;
								if (YN != 1) {

									ContentValues value = new ContentValues();
									int isYn = (YN == 0) ? 2 : YN;
									upDBH(APos.this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(APos.this, db, myKind, rDept, msCust, edInput, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0) {
										Toast.makeText(APos.this, stkAt, Toast.LENGTH_SHORT).show();
									}
									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;
									upDBIN(APos.this, cursor, value, data, edInput, "", "", "", 0);
									result = db.insert("qitems", null, value);
								}
								if ((YN == 0 && result > 0) || YN != 0) {
									reItems(APos.this, msFno);
									String Toot = recountHead(APos.this, msFno, "");
									String[] arrayFieldH = Toot.toString().split(";");

									((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
									((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
									((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
								}
							} else {
								// Only the goods number before the first dash is passed on to the
								// grid.
								edInput = edInput.substring(0, edInput.indexOf("-"));
								if (mMode != 2) {
									runGVP(",2," + deptStr[8]);
								} else {
									runGVP(",0," + deptStr[8]);
								}
							}
						} else {
							Toast.makeText(APos.this, edInput + "顏色尺寸規格不符!!", Toast.LENGTH_SHORT).show();
						}
					}
				}
				// ***品名**
				else if (edInput.substring(0, 1).equalsIgnoreCase("*")) {// name
					edInput = edInput.substring(1);

					mySqlBuf.delete(0, mySqlBuf.toString().length());
					// ***品番型號**
					if (selectM != 0) {
						String likeKey;
						mySqlBuf.append("select * from qdetail");
						// In name search, dept flag "1" does a contains-match on GOODSNO and any
						// other value does a prefix match on SOURCENO. The plain goods-number
						// search below uses the opposite assignment.
						if (deptStr[8].equalsIgnoreCase("1")) {
							mySqlBuf.append(" where GOODSNO" + " like ?");
							likeKey = "%" + edInput.trim() + "%";
						} else {
							mySqlBuf.append(" where SOURCENO" + " like ?");
							likeKey = edInput.trim() + "%";
						}
						mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
						cursor = null;
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { likeKey });

						if (cursor.getCount() > 0 && mMode != 2) {
							edserch = 1;
							if (deptStr[8].equalsIgnoreCase("1")) {
								runGVP(",5,0");
							} else {
								runGVP(",5,1");
							}
						} else {
							mySqlBuf.delete(0, mySqlBuf.toString().length());
							mySqlBuf.append("select * from qdetail");

							mySqlBuf.append(" where GOODSNAME like ?");
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
							cursor = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + edInput.trim() + "%" });
							if (cursor.getCount() > 0) {
								edserch = 1;
								if (mMode != 2) {
									runGVP(",4," + deptStr[8]);
								}
							} else {

								Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
							}
						}
					}

					else {
						String likeKey;
						mySqlBuf.append("select distinct GOODSNO from qitems");
						if (deptStr[8].equalsIgnoreCase("1")) {
							mySqlBuf.append(" where GOODSNO" + " like ?");
							likeKey = "%" + edInput.trim() + "%";
						} else {
							mySqlBuf.append(" where SOURCENO" + " like ?");
							likeKey = edInput.trim() + "%";
						}
						mySqlBuf.append(" order by FORMDATE DESC LIMIT 300");
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { likeKey });

						if (cursor.getCount() > 0) {
							// Up to 300 rows are fetched, but more than 200 already counts as too
							// many.
							if (cursor.getCount() <= 200) {
								edserch = 1;
								if (mMode != 2) {
									if (deptStr[8].equalsIgnoreCase("1")) {
										runGVP(",1," + deptStr[8]);
									} else {
										runGVP(",3," + deptStr[8]);
									}
								} else {
									runGVP(",0," + deptStr[8]);
								}
							} else {
								Toast.makeText(APos.this, "找到的商品(>300)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
							}
						} else {
							mySqlBuf.delete(0, mySqlBuf.toString().length());
							if (cursor.getCount() <= 0) {
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct GOODSNO from qitems");

								mySqlBuf.append(" where GOODSNAME like ?").append(" order by FORMDATE DESC LIMIT 100");
								cursor = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + edInput + "%" });
								if (cursor.getCount() > 0 && cursor.getCount() <= 200) {
									edserch = 1;
									if (mMode != 2) {
										runGVP(",7," + deptStr[8]);
									} else {
										runGVP(",7,0");
									}
								} else {
									Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}//***品名** end
				else {//型號顏色尺寸
					// ***型號**

					mySqlBuf.delete(0, mySqlBuf.toString().length());

					if (selectM != 0) {
						String likeKey;
						mySqlBuf.append("select * from qdetail");
						if (!deptStr[8].equalsIgnoreCase("1")) {
							mySqlBuf.append(" where GOODSNO " + " like ?");
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
							likeKey = "%" + edInput.trim() + "%";
						} else {
							mySqlBuf.append(" where SOURCENO " + " like ?");
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
							likeKey = edInput.trim() + "%";
						}
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { likeKey });

						// A single qdetail hit is added directly only when it has one size and one
						// color, or when dept flag is "2". In the "2" case the first color and
						// size are taken.
						if (cursor.getCount() == 1 && nSingle == 1) {

							edserch = 1;
							cursor.moveToFirst();

							// COLOR is checked for a single entry, but the key below is built from
							// COLORNO.
							if ((cursor.getString(cursor.getColumnIndex("SIZE")).split(",").length == 1 && cursor.getString(cursor.getColumnIndex("COLOR")).split("，").length == 1) || deptStr[8].equalsIgnoreCase("2")) {

								String DGOODS = cursor.getString(cursor.getColumnIndex("GOODSNO"));
								String DCOLORNO = cursor.getString(cursor.getColumnIndex("COLORNO")).split("，")[0];
								String DSIZES = cursor.getString(cursor.getColumnIndex("SIZE")).split(",")[0];

								edInput = DGOODS + "-" + DCOLORNO + "-" + DSIZES;

								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								long result = 0;
								if (YN != 1) {

									ContentValues value = new ContentValues();
									int isYn = (YN == 0) ? 2 : YN;
									upDBH(APos.this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(APos.this, db, myKind, rDept, msCust, edInput, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0) {
										Toast.makeText(APos.this, stkAt, Toast.LENGTH_SHORT).show();
									}
									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;
									upDBIN(APos.this, cursor, value, data, edInput, cursor.getString(cursor.getColumnIndex("COLOR")), cursor.getString(cursor.getColumnIndex("SIZE")), cursor.getString(cursor.getColumnIndex("COLORNO")),2);
									result = db.insert("qitems", null, value);
								}
								if ((YN == 0 && result > 0) || YN != 0) {
									reItems(APos.this, msFno);
									String Toot = recountHead(APos.this, msFno, "");
									String[] arrayFieldH = Toot.toString().split(";");

									((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
									((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
									((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
								}
							} else {
								if (mMode != 2) {
									if (!deptStr[8].equalsIgnoreCase("1")) {
										edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
									} else {
										edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));
									}
									runGVP(",8," + deptStr[8]);
								}
							}
						} else if (cursor.getCount() == 1) {

							edserch = 1;
							if (mMode != 2) {
								cursor.moveToFirst();
								if (!deptStr[8].equalsIgnoreCase("1")) {
									edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
								} else {
									edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));
								}
								runGVP(",8," + deptStr[8]);
							}
						} else if (cursor.getCount() > 0) {

							edserch = 1;
							if (mMode != 2) {

								runGVP(",5," + deptStr[8]);
							}
						}
					}

					if (edserch == 0) {
						String likeKey;
						mySqlBuf.delete(0, mySqlBuf.toString().length());

						mySqlBuf.append("select distinct GOODSNO,SOURCENO from qitems");

						if (!deptStr[8].equalsIgnoreCase("1")) {
							mySqlBuf.append(" where GOODSNO " + " like ?");
							likeKey = "%" + edInput.trim() + "%";
						} else {
							mySqlBuf.append(" where SOURCENO " + " like ?");
							likeKey = edInput.trim() + "%";
						}
						mySqlBuf.append(" order by FORMDATE DESC LIMIT 20");
						cursor = db.rawQuery(mySqlBuf.toString(), new String[] { likeKey });

						// A single qitems match is expanded to its GOODSNOS variants before
						// anything is added.
						if (cursor.getCount() == 1 && nSingle == 1) {

							edserch = 1;
							cursor.moveToFirst();

							edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));

							mySqlBuf.delete(0, mySqlBuf.toString().length());
							mySqlBuf.append("select distinct GOODSNO,GOODSNOS from qitems");

							mySqlBuf.append(" where GOODSNO  " + "= ?");
							mySqlBuf.append(" order by FORMDATE ");
							cursor = db.rawQuery(mySqlBuf.toString(), new String[] { edInput.trim() });

							// Variants come back in ascending FORMDATE order. With several
							// variants, which is only accepted under dept flag "2", moveToLast
							// picks the last one listed.
							if (cursor.getCount() == 1 || (deptStr[8].equalsIgnoreCase("2") && cursor.getCount() > 1)) {
								cursor.moveToLast();

								edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));

								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct * from qitems");
								mySqlBuf.append(" where GOODSNOS  " + "= ?");
								mySqlBuf.append(" order by FORMDATE DESC LIMIT 1");
								cursor = db.rawQuery(mySqlBuf.toString(), new String[] { edInput.trim() });

								cursor.moveToFirst();

								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								long result = 0;
								if (YN != 1) {
									ContentValues value = new ContentValues();
									int isYn = (YN == 0) ? 2 : YN;
									upDBH(APos.this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(APos.this, db, myKind, rDept, msCust, edInput, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0) {
										Toast.makeText(APos.this, stkAt, Toast.LENGTH_SHORT).show();
									}
									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;
									upDBIN(APos.this, cursor, value, data, edInput, "", "", "", 0);

									result = db.insert("qitems", null, value);
								}
								if ((YN == 0 && result > 0) || YN != 0) {
									reItems(APos.this, msFno);
									String Toot = recountHead(APos.this, msFno, "");
									String[] arrayFieldH = Toot.toString().split(";");

									((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
									((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
									((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
								}

							} else {

								cursor.moveToFirst();
								if (!deptStr[8].equalsIgnoreCase("1")) {
									edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
								} else {
									edInput = cursor.getString(cursor.getColumnIndex("SOURCENO"));
								}
								runGVP(",8," + deptStr[8]);
							}
						} else if (cursor.getCount() > 0) {
							edserch = 1;
							if (cursor.getCount() <= 200) {
								if (mMode != 2) {
									if (deptStr[8].equalsIgnoreCase("1")) {
										runGVP(",3," + deptStr[8]);
									} else {
										runGVP(",1,0");
									}
								} else {
									runGVP(",0," + deptStr[8]);
								}
							} else {
								Toast.makeText(APos.this, "找到的商品(>200)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
							}
						} else {
							// The exact qdetail match runs only when selectM is 0. Otherwise
							// qdetail was already searched with LIKE above.
							if (selectM == 0) {
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct GOODSNO from qdetail");
								if (deptStr[8].equalsIgnoreCase("0") || deptStr[8].equalsIgnoreCase("2")) {
									mySqlBuf.append(" where GOODSNO " + " = ?");
								} else {
									mySqlBuf.append(" where SOURCENO " + " = ?");
								}
								cursor = db.rawQuery(mySqlBuf.toString(), new String[] { edInput.trim() });

								if (cursor.getCount() > 0) {
									edserch = 1;
									if (mMode != 2) {
										runGVP(",8," + deptStr[8]);
									}
								}
							}

							// The last fallback is a contains-match on PS. A miss here is the only
							// path in this branch that reports the item as not found.
							if (edserch == 0) {

								// **** search PS has key!!
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct GOODSNO from qdetail");
								mySqlBuf.append(" where PS " + " like ?");
								cursor = db.rawQuery(mySqlBuf.toString(), new String[] { "%" + edInput.trim() + "%" });

								if (cursor.getCount() > 0) {

									edserch = 1;
									if (mMode != 2) {
										runGVP(",9," + deptStr[8]);
									}
								} else {

									Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
								}
							}

						}
					}

				}

				db.close();
				if (cursor != null) {
					cursor.close();
				}
			}// 型號尺寸 end

		}// mmode !=2 end
		else {
			if (mMode != 2) {
				runGVP(",0," + deptStr[8]);
			} else {
				runGVP(",0," + deptStr[8]);
			}
		}

		// The input box is cleared and refocused on every path, including ones that only show a
		// toast.
		pInput.setText("");
		pInput.requestFocus();
	}//chk keyin end


}
