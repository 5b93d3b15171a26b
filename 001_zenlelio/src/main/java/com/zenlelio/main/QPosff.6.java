package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.QMacc;
import com.zenlelio.lib.QRep_01;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class QPosff extends Activity {
	// 100 and 101 step one day, 102 steps seven days, and 103 steps one month in the date buttons.
	int mMode = 100;
	// Set to 1 by the duration control and the picture sort, and to 0 by the other sorts. Together
	// with mGroupMode it decides whether the search dialog opens.
	int abMode = 0;
	private int nPart = 0;

	private String mDept = "SOS";

	// Set to 0 by the picture and number sorts, 1 by category, 2 by company and 3 by
	// btn_sort_keepa.
	int mGroupMode = 2;
	String mEndDay = null;
	String mStartDay = null;
	String mLimitDay = null;
	int WeiLa = 0;
	String mKind = null;
	int nKind = 0;
	int isPass = 0;
	// QUA and ANS are the two parts of the active search condition. Null means no filter.
	String QUA = null;
	String ANS = null;
	ListView mListView = null;
	ExpandableListView mExpandListView = null;
	ExpandChildClick mChildClcik;

	// Handles every button on this screen. Most buttons change mode fields first and then reload
	// the list, so the reload sees the new state.
	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View src) {
			int id = src.getId();
			Utilis.runVibrate(QPosff.this);
			switch (id) {
			case R.id.btn_new:
				// A new form opens only when isPass is below 6 and is not 3 or 4. Every other
				// value shows a cancelable spinner with a notice instead.
				if (isPass < 6 && isPass != 3 && isPass != 4) {
					Utilis.runVibrate(QPosff.this);
					Intent intent = new Intent();
					mGroupMode = 2;
					intent.putExtra("pos_mode", 0);
					intent.putExtra("pos_qkind", nKind);
					intent.putExtra("pos_dept", mDept);
					intent.putExtra("pos_where", 0);
					intent.putExtra("pos_group", mGroupMode);
					intent.setClass(QPosff.this, APos.class);
					// Request code 3333 tells the result callback which launch it came from.
					QPosff.this.startActivityForResult(intent, 3333);
					break;
				}
				ProgressDialog mProgress = null;
				mProgress = new ProgressDialog(QPosff.this);
				mProgress.setCancelable(true);
				mProgress
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgress
						.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫ACME:0900000000客服");
				mProgress.show();
				break;
			case R.id.btn_exit:
				QPosff.this.finish();
				break;
			case R.id.btn_account:
				// nKind 10 asks which reconciliation to run. Choice 0 runs 11, choice 1 runs 10,
				// and any other result runs nothing.
				if (nKind == 10) {// 廠商對帳
					DialogUtilis.showDialog(QPosff.this, "廠商對帳方式",
							-1, new String[] { "依配貨處", "依廠商" },
							new IDialog() {
								@Override
								public void onDialogFinish(int result,
										String text) {
									switch (result) {
									case 0:
										Reconciliation(11);
										break;
									case 1:
										Reconciliation(10);
										break;
									default:
										break;
									}
								}
							});

				} else {
					Reconciliation(nKind);
				}
				break;
			case R.id.text_duration:
				// Pressing the duration control in week mode returns to day mode. From any other
				// mode, including 101 and 103, it switches to week mode with the end 7 days after
				// the start.
				if (mMode != 102) {
					mMode = 102;
					mEndDay = DateUtil.addDate(mStartDay, 7);
					resetButton(R.id.btn_sort_pic);
					mGroupMode = 0;
					abMode = 1;
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setText("下一週");
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setText("上一週");
					setCondition();
					getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
					break;
				} else {
					mMode = 100;
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setText("下一日");
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setText("上一日");
					// Day mode keeps start and end on the same day.
					mEndDay = mStartDay;
					resetButton(R.id.btn_sort_pic);
					mGroupMode = 0;
					abMode = 1;
					setCondition();
					getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				}
				break;
			case R.id.btn_prev_date:
				switch (mMode) {
				case 100:
				case 101:
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = DateUtil.addDate(mEndDay, -1);
					// Moving back past mLimitDay is clamped only when WeiLa is nonzero, the group
					// is 0 or 2, and nKind is 30 or 31. Otherwise the earlier date stands.
					if ((WeiLa != 0)
							&& (DateUtil.compareTime(mStartDay, mLimitDay) < 0)) {
						if ((mGroupMode != 1)
								&& (mGroupMode != 3)
								&& ((nKind == 30) || (nKind == 31))) {
							// In day mode, clamping sets both ends to the limit day.
							mStartDay = mLimitDay;
							mEndDay = mStartDay;
						}
					}
					break;
				case 102:

					mStartDay = DateUtil.addDate(mStartDay, -7);
					mEndDay = DateUtil.addDate(mEndDay, -7);
					if ((WeiLa != 0)
							&& (DateUtil.compareTime(mStartDay, mLimitDay) < 0)) {
						if ((mGroupMode != 1)
								&& (mGroupMode != 3)
								&& ((nKind == 30) || (nKind == 31))) {
							mStartDay = mLimitDay;
							mEndDay = DateUtil.addDate(mStartDay, 7);
						}
					}
					break;
				case 103:

					// The month step moves the start first and then derives the end from the new
					// start.
					mStartDay = DateUtil.addMonth(mStartDay, -1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					if ((WeiLa != 0)
							&& (DateUtil.compareTime(mStartDay, mLimitDay) < 0)) {
						if ((mGroupMode != 1)
								&& (mGroupMode != 3)
								&& ((nKind == 30) || (nKind == 31))) {
							mStartDay = mLimitDay;
							mEndDay = DateUtil.addDate(mStartDay, 7);
						}
					}
					break;
				default:
					break;
				}
				setCondition();
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				break;
			case R.id.btn_next_date:
				// Moving forward has no clamp. A mode other than 100 to 103 leaves the dates
				// alone, but the view still refreshes.
				if ((mMode == 100) || (mMode == 101)) {
					mStartDay = DateUtil.addDate(mStartDay, 1);
					mEndDay = DateUtil.addDate(mEndDay, 1);
				} else if (mMode == 102) {
					mStartDay = DateUtil.addDate(mStartDay, 7);
					mEndDay = DateUtil.addDate(mEndDay, 7);
				} else if (mMode == 103) {
					mStartDay = DateUtil.addMonth(mStartDay, 1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
				}
				setCondition();
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				break;
			case R.id.btn_sort_pic:
				abMode = 1;
				resetButton(id);
				mGroupMode = 0;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);

				// mGroupMode was set to 0 just above, so the group test always passes here. Only
				// WeiLa, the date and nKind decide the clamp.
				if ((WeiLa != 0)
						&& (DateUtil.compareTime(mStartDay, mLimitDay) < 0)) {
					if ((mGroupMode != 1)
							&& (mGroupMode != 3)
							&& ((nKind == 30) || (nKind == 31))) {
						mStartDay = mLimitDay;
						mEndDay = DateUtil.addDate(mStartDay, 7);
					}
				}
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				setCondition();
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				break;
			case R.id.btn_sort_number:
				// The number sort forces day mode, and so do the category and btn_sort_keepa
				// sorts. The company sort keeps the current period.
				if (mMode != 100) {
					mMode = 100;
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setText("下一日");
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 0;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);

				if ((WeiLa != 0)
						&& (DateUtil.compareTime(mStartDay, mLimitDay) < 0)) {
					if ((mGroupMode != 1)
							&& (mGroupMode != 3)
							&& ((nKind == 30) || (nKind == 31))) {
						mStartDay = mLimitDay;
						mEndDay = DateUtil.addDate(mStartDay, 7);
					}
				}
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				setCondition();
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				break;
			// Group 1 skips the limit clamp. The clamp would not apply to that group anyway.
			case R.id.btn_sort_cate:
				if (mMode != 100) {
					mMode = 100;
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setText("下一日");
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 1;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				setCondition();
				break;

			// Group 2 is also the group passed to a new form.
			case R.id.btn_sort_company:
				resetButton(id);
				abMode = 0;
				mGroupMode = 2;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				setCondition();
				break;
			case R.id.btn_fbatch:
				// the search dialog is only offered in mode 1 or in groups 1 and 3
				if ((abMode != 1)
						&& (mGroupMode != 1) && (mGroupMode != 3)) {
					if ((nPart == 0) && (nKind != 31)) {
					}
					break;
				}

				LayoutInflater factory = LayoutInflater.from(QPosff.this);
				final View v1 = factory.inflate(R.layout.fposf, null);
				final EditText edtReg = (EditText) v1.findViewById(R.id.edtsh);
				edtReg.setText("");
				new AlertDialog.Builder(QPosff.this)
						.setTitle(QPosff.this.getString(R.string.detail_msg_fpos))
						.setView(v1)
						.setNeutralButton("開始搜尋",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										SQLiteDatabase lxDB = Utilis
												.getDB(QPosff.this);
										StringBuffer bufSH = new StringBuffer();
										Cursor cs = null;
										boolean bOK = false;
										QUA = null;
										ANS = null;
										String QstartDay = "";
										String QendDay = "";
										if (edtReg.length() > 0) {
											// quotes doubled so the text stays a SQL literal
											String strKey = edtReg.getText()
													.toString().replace("'", "''");
											// A leading "+" marks an amount search. Escaping
											// touches only quotes, so strKey also starts with "+",
											// and substring(1) drops that sign.
											if (((edtReg.getText().toString())
													.substring(0, 1))
													.equalsIgnoreCase("+")) {
												// QUA stops inside an open parenthesis and ANS
												// closes it, so the two parts form a valid condition
												// only when joined in this order.
												QUA = " ((ATM like '%"
														+ strKey.substring(1)
														+ "%') or (CARD like '%"
														+ strKey.substring(1)
														+ "%'";
												ANS = ") or (CASH like '%"
														+ strKey.substring(1)
														+ "%') or (BSUM like '%"
														+ strKey.substring(1)
														+ "%'))";
												// max() with no GROUP BY always returns exactly one
												// row, NULL when nothing matches, so the non-empty
												// date check below decides a hit, not getCount().
												bufSH.append("select distinct max(FORMDATE) from qhead");
												bufSH.append(" where " + QUA
														+ ANS + " and QKIND='"
														+ mKind + "'");
												cs = lxDB.rawQuery(
														bufSH.toString(), null);

												if (cs != null) {
													if (cs.getCount() > 0) {
														cs.moveToFirst();
														QendDay = cs
																.getString(0);
														if (QendDay != null
																&& QendDay
																		.length() > 0) {
															QendDay = QendDay
																	.replace(
																			"-",
																			"/");
															// The window ends on the latest matching FORMDATE
															// and starts 60 days earlier. Dashes become slashes
															// before any date arithmetic.
															QstartDay = DateUtil
																	.addDate(
																			QendDay,
																			-60);
															bOK = true;
														}
													}
												} else {
													QUA = null;
													ANS = null;
												}
											} else {
												bufSH.delete(0, bufSH.toString()
														.length());
												// Without "+", the lookups run in a fixed order and
												// the first one that finds a date wins: USERNAME
												// contains (30 days), FORMNO prefix (3 days), USER
												// exact (30 days), then FORMDATE contains (one day).
												bufSH.append("select distinct max(FORMDATE) from qhead");
												bufSH.append(" where USERNAME like '%"
														+ strKey
														+ "%' "
														+ " and QKIND='"
														+ mKind + "'");
												cs = lxDB.rawQuery(
														bufSH.toString(), null);
												if (cs != null) {
													if (cs.getCount() > 0) {
														cs.moveToFirst();
														QendDay = cs
																.getString(0);
														if (QendDay != null
																&& QendDay
																		.length() > 0) {
															QendDay = QendDay
																	.replace(
																			"-",
																			"/");
															QstartDay = DateUtil
																	.addDate(
																			QendDay,
																			-30);
															QUA = " USERNAME LIKE ";
															ANS = "'%"
																	+ strKey
																	+ "%' ";
															bOK = true;
														}
													}
												}
												if (!bOK) {
													bufSH.delete(0, bufSH
															.toString()
															.length());
													bufSH.append("select distinct max(FORMDATE) from qhead");
													bufSH.append(" where FORMNO LIKE '"
															+ strKey
															+ "%' and QKIND='"
															+ mKind + "'");
													cs = lxDB.rawQuery(
															bufSH.toString(),
															null);
													if (cs != null) {
														if (cs.getCount() > 0) {
															cs.moveToFirst();
															QendDay = cs
																	.getString(0);
															if (QendDay != null
																	&& QendDay
																			.length() > 0) {
																QendDay = QendDay
																		.replace(
																				"-",
																				"/");
																QstartDay = DateUtil
																		.addDate(
																				QendDay,
																				-3);
																QUA = " FORMNO LIKE ";
																ANS = "'"
																		+ strKey
																		+ "%' ";
																bOK = true;
															}
														}
													}

												}
												if (!bOK) {
													bufSH.delete(0, bufSH
															.toString()
															.length());
													bufSH.append("select distinct max(FORMDATE) from qhead");
													bufSH.append(" where USER ='"
															+ strKey
															+ "' and QKIND='"
															+ mKind + "'");
													cs = lxDB.rawQuery(
															bufSH.toString(),
															null);
													if (cs != null) {
														if (cs.getCount() > 0) {
															cs.moveToFirst();
															// QUA and ANS are set here before the date is
															// checked. If the date turns out empty, bOK stays
															// false and the final else clears them again.
															QUA = " USER=";
															ANS = "'"
																	+ strKey
																	+ "' ";

															QendDay = cs
																	.getString(0);
															if (QendDay != null
																	&& QendDay
																			.length() > 0) {
																QendDay = QendDay
																		.replace(
																				"-",
																				"/");
																QstartDay = DateUtil
																		.addDate(
																				QendDay,
																				-30);
																bOK = true;
															}

														}
													}

												}

												if (!bOK) {
													String strData = edtReg
															.getText()
															.toString();
													// Only text with a dash at index 2 or later is tried
													// as a date, so a short input like "1-" is never
													// tried.
													if (strData.indexOf("-") >= 2) {
														bufSH.delete(0, bufSH
																.toString()
																.length());
														bufSH.append("select distinct max(FORMDATE) from qhead");
														bufSH.append(" where FORMDATE LIKE '%"
																+ strKey
																+ "%' and QKIND='"
																+ mKind + "'");
														cs = lxDB.rawQuery(
																bufSH.toString(),
																null);
														if (cs != null) {
															if (cs.getCount() > 0) {
																cs.moveToFirst();
																QUA = " FORMDATE LIKE ";
																ANS = "'%"+ strKey + "%' ";
																QendDay = cs.getString(0);
																if (QendDay != null && QendDay.length() > 0) {
																	QendDay = QendDay.replace("-", "/");
																	QstartDay = QendDay;
																	// Only the date lookup also moves mStartDay and
																	// mEndDay, so the day buttons continue from the
																	// found day.
																	mEndDay =QendDay;
																	mStartDay =mEndDay;
																	bOK = true;
																}

															}
														}
													}
												}
											}
											lxDB.close();
											cs.close();
										}

										// Every branch that sets bOK also sets QUA, so a hit
										// always reaches getGroupData with a filter.
										if (bOK && QUA.length() > 0) {
											setCondition();
											getGroupData(QPosff.this,
													QstartDay, QendDay, QUA,
													ANS);
										} else {
											// Empty input and searches with no hit both end here:
											// the filter is cleared and the view returns to today.
											QUA = null;
											ANS = null;
											mEndDay = DateUtil.getCurrentDate();
											mStartDay = mEndDay;
											setCondition();
											getGroupData(QPosff.this,
													mStartDay, mEndDay, null,
													null);
										}
									}
								})
						// ----設定離開按鈕----
						.setNegativeButton("離開",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Leaving the dialog does the same reset as a search with
										// no hit.
										QUA = null;
										ANS = null;
										mEndDay = DateUtil.getCurrentDate();
										mStartDay = mEndDay;
										setCondition();
										getGroupData(QPosff.this, mStartDay,
												mEndDay, null, null);
									}
								}).show();

				break;
			case R.id.btn_state:
				Intent intent = new Intent();
				intent.setClass(QPosff.this, QRep_01.class);
				QPosff.this.startActivity(intent);
				break;
			case R.id.btn_sort_keepa:
				if (mMode != 100) {
					mMode = 100;
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_next_date))
							.setText("下一日");
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) QPosff.this.findViewById(R.id.btn_prev_date))
							.setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 3;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				setCondition();
				break;

			case R.id.btn_qmacc:
				intent = new Intent();
				intent.setClass(QPosff.this, QMacc.class);
				// QMacc is opened with search mode 101 and group 1.
				intent.putExtra("search_mode", 101);
				intent.putExtra("search_group", 1);
				QPosff.this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
