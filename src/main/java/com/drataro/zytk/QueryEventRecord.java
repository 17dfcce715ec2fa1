/*
 * Lets a logged-in user page through either event records, one time and place per row, or
 * attendance check-result totals for a chosen date range. Two date buttons open picker dialogs,
 * and a radio group chooses the mode. Each confirmed date or mode change goes back to page 0 and
 * calls showEventRecord or showTotalResult. These start a worker thread that asks
 * com.drataro.process.Process for the record count, derives the last page index, fetches one page,
 * builds SimpleAdapters and posts a message to handler. The handler dismisses the progress dialog
 * and updates the views on the UI thread. The page buttons, workers and handler all share page,
 * totalPage, the date strings and mCheckId.
 */
package com.drataro.zytk;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateAlertDialog;
import com.drataro.common.TimeChooseDialog;
import com.drataro.global.LoginInfo;
import com.drataro.global.QueryCheckResultInfo;
import com.drataro.global.QueryEventRecordInfo;
import com.drataro.global.WorkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class QueryEventRecord extends ListActivity {

	/**
	 * Shown before each query and dismissed first thing in handler, so every path that posts to
	 * handler must have assigned it beforehand.
	 */
	private ProgressDialog waitDialog = null;
	private LinearLayout detailPromt;
	private LinearLayout queryCheckResultTotalDisplay;
	private ListView checkResultTotalList;
	/**
	 * Built on the worker threads and attached to lists only inside handler, on the UI thread.
	 */
	private SimpleAdapter showEventRecordAdapter, showTotalRecordAdapter,showTotalRecordDetailAdapter;
	private Button beginData, endData;
	/**
	 * Dates as eight digits, year then two-digit month and day. Numeric order then matches
	 * calendar order, which is why Integer.parseInt is used to compare them.
	 */
	private String strBeginDate = "", strEndDate = "";
	private RadioGroup queryEventGroup;
	/**
	 * Id of the checked radio button. R.id.begin_query selects event records, and any other id
	 * selects check-result totals.
	 */
	private int mCheckId;
	private TextView showTotalPage;
	private ImageButton firstPage, frontPage, nextPage, lastPage;
	/**
	 * Zero-based current page, reset to 0 on every new date range or mode and moved by the four
	 * page buttons.
	 */
	private int page;
	/**
	 * Zero-based index of the last page, written by the worker thread. For example, if
	 * ITEM_PER_PAGE were 10, 25 records give 25/10 = 2 and 20 records give 20/10 - 1 = 1.
	 */
	private int totalPage;
	/**
	 * Captured once in onCreate, so the default dates stay fixed while the activity lives.
	 */
	private Calendar initTime;
	private ImageButton iBack;
	
	/**
	 * Static and public, set true just before the count-only check-result call and cleared only
	 * when that call returns 1.
	 */
	public static boolean isQueryTotalResult=false;
	/**
	 * Shared by both picker dialogs: set by onDateChanged, read and then reset to false by the
	 * confirm button.
	 */
	private boolean isDateChanged;
	private RelativeLayout displayArea;
	private LinearLayout displayPromt;

	/**
	 * Created on the thread that constructs the activity, so handleMessage runs on the UI thread.
	 * what 0 means failure, 1 means an event-record page is ready and 2 means a totals page is
	 * ready.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waitDialog.dismiss();
			switch (msg.what) {
			case 0:
				// WorkInfo.StrMsg is expected to hold the failure text left by the failed Process
				// call.
				Toast.makeText(QueryEventRecord.this,WorkInfo.StrMsg, Toast.LENGTH_SHORT).show();
				
				displayArea.setVisibility(View.GONE);
				displayPromt.setVisibility(View.GONE);
				queryCheckResultTotalDisplay.setVisibility(View.GONE);
				detailPromt.setVisibility(View.GONE);
				
				firstPage.setVisibility(View.GONE);
				frontPage.setVisibility(View.GONE);
				nextPage.setVisibility(View.GONE);
				lastPage.setVisibility(View.GONE);
				showTotalPage.setVisibility(View.GONE);
				break;

			case 1:
				displayPromt.setVisibility(View.VISIBLE);
				displayArea.setVisibility(View.VISIBLE);
				queryCheckResultTotalDisplay.setVisibility(View.GONE);
				detailPromt.setVisibility(View.GONE);
				// Shows page + 1 of totalPage + 1. When there are no records, totalPage is -1, so
				// the label reads 0 pages and is hidden by the check below.
				showTotalPage.setText("第" + (page + 1) + "页    " + "共"
						+ (totalPage + 1) + "页");
				// totalPage is the zero-based index of the last page
				if (totalPage < 1) {
					firstPage.setVisibility(View.GONE);
					frontPage.setVisibility(View.GONE);
					nextPage.setVisibility(View.GONE);
					lastPage.setVisibility(View.GONE);
					showTotalPage.setVisibility(View.GONE);
				} else {
					firstPage.setVisibility(View.VISIBLE);
					frontPage.setVisibility(View.VISIBLE);
					nextPage.setVisibility(View.VISIBLE);
					lastPage.setVisibility(View.VISIBLE);
					showTotalPage.setVisibility(View.VISIBLE);
				}
				setListAdapter(showEventRecordAdapter);
				break;
				
			// Totals mode shows two lists: the fixed summary in checkResultTotalList and the
			// per-day rows in the activity's own ListView.
			case 2:
				queryCheckResultTotalDisplay.setVisibility(View.VISIBLE);
				displayArea.setVisibility(View.VISIBLE);
				detailPromt.setVisibility(View.VISIBLE);
				displayPromt.setVisibility(View.GONE);
				showTotalPage.setText("第" + (page + 1) + "页    " + "共"
						+ (totalPage + 1) + "页");
				if (totalPage < 1) {
					firstPage.setVisibility(View.GONE);
					frontPage.setVisibility(View.GONE);
					nextPage.setVisibility(View.GONE);
					lastPage.setVisibility(View.GONE);
					showTotalPage.setVisibility(View.GONE);
				} else {
					firstPage.setVisibility(View.VISIBLE);
					frontPage.setVisibility(View.VISIBLE);
					nextPage.setVisibility(View.VISIBLE);
					lastPage.setVisibility(View.VISIBLE);
					showTotalPage.setVisibility(View.VISIBLE);
				}
				checkResultTotalList.setAdapter(showTotalRecordAdapter);
				setListAdapter(showTotalRecordDetailAdapter);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Finds all views and sets the default range. It then wires the pickers, mode group and page
	 * buttons, and finally checks the event-record radio, which runs the first query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 消除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.queryeventrecord);
		iBack = (ImageButton) findViewById(R.id.queryeventrecord_IB_Back);
		beginData = (Button) findViewById(R.id.begin_data);
		endData = (Button) findViewById(R.id.ending_data);
		queryEventGroup = (RadioGroup) findViewById(R.id.query_event_group);
		showTotalPage = (TextView) findViewById(R.id.queryeventrecord_show_total_pages);
		firstPage = (ImageButton) findViewById(R.id.queryeventrecord_IB_Front);
		frontPage = (ImageButton) findViewById(R.id.queryeventrecord_IB_BackPage);
		nextPage = (ImageButton) findViewById(R.id.queryeventrecord_IB_NextPage);
		lastPage = (ImageButton) findViewById(R.id.queryeventrecord_IB_Last);
		
		displayArea = (RelativeLayout)findViewById(R.id.queryeventrecord_display_area);
		displayPromt = (LinearLayout)findViewById(R.id.queryeventrecord_promt);
		detailPromt = (LinearLayout)findViewById(R.id.detail_promt);
		checkResultTotalList = (ListView)findViewById(R.id.query_checkresult_total);
		queryCheckResultTotalDisplay = (LinearLayout)findViewById(R.id.query_checkresult_total_display);
		
		initTime = Calendar.getInstance();
		// Must run after beginData and endData are found, because it writes their labels.
		initQueryTime();
		page = 0;
		// 选择开始时间
		beginData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择开始时间
				final TimeChooseDialog timePickerDialog = new TimeChooseDialog(
						QueryEventRecord.this);
				final DatePicker beginDataPick = timePickerDialog
						.getDatePicker();
				// The start picker opens on day 1 of the current month, matching the default from
				// initQueryTime.
				beginDataPick.init(initTime.get(Calendar.YEAR),
						initTime.get(Calendar.MONTH), 1,
						new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								isDateChanged = true;
								strBeginDate = year+String.format("%02d", monthOfYear + 1)+String.format("%02d", dayOfMonth);
								beginData.setText(year + "-"
										+ String.format("%02d", monthOfYear + 1)
										+ "-" + String.format("%02d", dayOfMonth));
							}
						});

				Button confirmButton = timePickerDialog.getButton();
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing focus lets the picker settle a value still being edited, so
						// onDateChanged can run before isDateChanged is read below.
						beginDataPick.clearFocus();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 如果没有改变，赋初值
						if (!isDateChanged) {
							// If the picker was never touched, the start date goes back to the
							// first of the current month, not to any earlier choice.
							strBeginDate = initTime.get(Calendar.YEAR)+String.format("%02d", initTime.get(Calendar.MONTH)+1)+"01";
							beginData.setText(initTime.get(Calendar.YEAR) + "-"+ String.format("%02d", initTime.get(Calendar.MONTH)+ 1) + "-01");
						}
						isDateChanged = false;

						// 判断开始时间不能大于结束时间
						if (Integer.parseInt(strBeginDate) > Integer
								.parseInt(strEndDate)) {
							Toast.makeText(QueryEventRecord.this,
									"开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
						} else {
							// The dialog is shown here on the UI thread. Because it is already
							// showing, showEventRecord and showTotalResult skip making their own
							// when called from the thread below.
							waitDialog = ProgressDialog.show(
									QueryEventRecord.this, null, "正在读取数据...",
									true);
							// A new date range starts again at the first page, in both modes.
							page=0;
							// 如果当前时间点打开，查询操作记录
							if(mCheckId==R.id.begin_query){
								new Thread(new Runnable() {
									@Override
									public void run() {
										showEventRecord();
									}}).start();
							}else{
								new Thread(new Runnable() {
									@Override
									public void run() {
										showTotalResult();
									}}).start();
							}
						}
						timePickerDialog.dismissDialog();
					}
				});
			}
		});
		// 选择结束时间
		endData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择结束时间
				final TimeChooseDialog timePickerDialog = new TimeChooseDialog(
						QueryEventRecord.this);
				final DatePicker endDataPick = timePickerDialog.getDatePicker();
				// The end picker opens on the current day.
				endDataPick.init(initTime.get(Calendar.YEAR),
						initTime.get(Calendar.MONTH),
						initTime.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								isDateChanged = true;
								strEndDate = year
										+ String.format("%02d", monthOfYear + 1)
										+ String.format("%02d", dayOfMonth);
								endData.setText(year + "-"
										+ String.format("%02d", monthOfYear + 1)
										+ "-" + String.format("%02d", dayOfMonth));
							}
						});

				Button confirmButton = timePickerDialog.getButton();
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						endDataPick.clearFocus();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 如果没有改变，赋初值
						if (!isDateChanged) {
							// Unchanged picker means the end date falls back to the current day.
							strEndDate = initTime.get(Calendar.YEAR)
									+ String.format("%02d",initTime.get(Calendar.MONTH)+ 1)
									+ String.format("%02d",initTime.get(Calendar.DAY_OF_MONTH));
							endData.setText(initTime.get(Calendar.YEAR)+ "-"
									+ String.format("%02d",initTime.get(Calendar.MONTH)+ 1) + "-"
									+ String.format("%02d",initTime.get(Calendar.DAY_OF_MONTH)));
						}
						// Reset so the next dialog, start or end, begins unchanged.
						isDateChanged = false;

						// 判断开始时间不能大于结束时间
						if (Integer.parseInt(strBeginDate) > Integer
								.parseInt(strEndDate)) {
							Toast.makeText(QueryEventRecord.this,
									"开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
						} else {
							waitDialog = ProgressDialog.show(
									QueryEventRecord.this, null, "正在读取数据...",
									true);
							page=0;
							// 如果当前时间点打开，查询操作记录
							if(mCheckId == R.id.begin_query){
								new Thread(new Runnable() {
									@Override
									public void run() {
										showEventRecord();
									}}).start();
							}else{
								new Thread(new Runnable() {
									@Override
									public void run() {
										showTotalResult();
									}}).start();
							}
						}
						timePickerDialog.dismissDialog();
					}
				});
			}
		});
		// Fires when the mode changes, including the setChecked call at the end of onCreate. Each
		// branch restarts at page 0 and queries only when both dates are set and in order.
		queryEventGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						mCheckId = checkedId;
						if (mCheckId == R.id.begin_query) {
							page=0;
							if (strBeginDate.equals("")) {
								Toast.makeText(QueryEventRecord.this,
										"请选择开始时间", Toast.LENGTH_SHORT).show();
							} else if (strEndDate.equals("")) {
								Toast
										.makeText(QueryEventRecord.this,
												"请选择结束时间", Toast.LENGTH_SHORT)
										.show();
							} else if (Integer.parseInt(strBeginDate) > Integer
									.parseInt(strEndDate)) {
								Toast.makeText(QueryEventRecord.this,
										"开始时间不能大于结束时间", Toast.LENGTH_SHORT)
										.show();
							} else {
								// Called on the UI thread here, so the progress dialog inside
								// showEventRecord is created on this thread.
								showEventRecord();
							}
						} else {
							page=0;
							if (strBeginDate.equals("")) {
								Toast.makeText(QueryEventRecord.this,
										"请选择开始时间", Toast.LENGTH_SHORT).show();
							} else if (strEndDate.equals("")) {
								Toast
										.makeText(QueryEventRecord.this,
												"请选择结束时间", Toast.LENGTH_SHORT)
										.show();
							} else if (Integer.parseInt(strBeginDate) > Integer
									.parseInt(strEndDate)) {
								Toast.makeText(QueryEventRecord.this,
										"开始时间不能大于结束时间", Toast.LENGTH_SHORT)
										.show();
							} else {
								showTotalResult();
							}
							// The item listener is installed only after a totals selection, and it
							// ignores clicks while event records are selected.
							getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
									if(mCheckId != R.id.begin_query){
										List<HashMap<String,String>> listMap = new ArrayList<HashMap<String,String>>();
										HashMap<String, String> map;
										// The clicked position indexes the per-day lists of the
										// current page. The eleven values line up by index with
										// the eleven labels below, so both arrays must change
										// together.
										String[] detailMsg = new String[]{
													WorkInfo.getFormatedTime(QueryCheckResultInfo.DATE.get(arg2),0),
													QueryCheckResultInfo.KQTY.get(arg2),
													QueryCheckResultInfo.KQSTA.get(arg2),
													QueryCheckResultInfo.SHT.get(arg2),
													QueryCheckResultInfo.HM.get(arg2),
													QueryCheckResultInfo.GM.get(arg2),
													QueryCheckResultInfo.TM.get(arg2),
													QueryCheckResultInfo.NM.get(arg2),
													QueryCheckResultInfo.QM.get(arg2),
													QueryCheckResultInfo.LM.get(arg2),
													QueryCheckResultInfo.MM.get(arg2)	
												};
										String[] detailPromt = new String[]{"日　　期："
																,"考勤类型："
																,"考勤状态："
																,"班　　次："
																,"应到次数："
																,"正常次数："
																,"异常次数："
																,"缺勤次数："
																,"请假次数："
																,"迟到次数："
																,"早退次数："};
										// One row per label and value pair, keyed by the names the
										// detail dialog's adapter maps to its two text views.
										for (int i = 0; i < detailMsg.length; i++) {
											map = new HashMap<String, String>();
											map.put("detailPromt", detailPromt[i]);
											map.put("detailMsg", detailMsg[i]);
											listMap.add(map);
										}
										// CreateAlertDialog receives the rows plus the dialog
										// layout, list id, row layout, keys and target view ids.
										new CreateAlertDialog(QueryEventRecord.this, listMap,
													R.layout.event_result_detail,
													R.id.event_result_detail_list,
													R.layout.event_result_detail_item,
													new String[]{"detailPromt","detailMsg"},
													new int[]{R.id.detail_promt,R.id.detail_msg});
									}
								}
							});
						}
					}
				});

		// Each page button re-queries only when the page actually moves. First and previous stop
		// at 0, next and last stop at totalPage.
		firstPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (page != 0) {
					page = 0;
					if (mCheckId == R.id.begin_query) {
						showEventRecord();
					} else {
						showTotalResult();
					}
				}
			}
		});

		frontPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (page != 0) {
					page = page - 1;
					if (mCheckId == R.id.begin_query) {
						showEventRecord();
					} else {
						showTotalResult();
					}
				}
			}
		});

		nextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (page != totalPage) {
					page = page + 1;
					if (mCheckId == R.id.begin_query) {
						showEventRecord();
					} else {
						showTotalResult();
					}
				}
			}
		});

		lastPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (page != totalPage) {
					page = totalPage;
					if (mCheckId == R.id.begin_query) {
						showEventRecord();
					} else {
						showTotalResult();
					}
				}
			}
		});
		iBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Checking the radio triggers the listener above, which must already be set, so the
		// activity loads event records for the default range on start.
		RadioButton rd = (RadioButton)findViewById(R.id.begin_query);
		rd.setChecked(true);
	}
	/**
	 * Adds no items, only the default menu handling.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Fetches one page of event records for strBeginDate to strEndDate. The work runs off the UI
	 * thread, and the result goes through handler as message 1 or 0.
	 */
	private void showEventRecord() {
		// A new dialog is made only if none is showing, so callers that already showed one keep
		// it.
		if(null == waitDialog || !waitDialog.isShowing()){
			waitDialog = ProgressDialog.show(QueryEventRecord.this, null,
					"正在读取数据...", true);
			// Back closes the dialog without stopping the query. Returning false leaves the key to
			// the default handling.
			waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						waitDialog.dismiss();
					}
					return false;
				}
			});	
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each row maps "time" and "where" to the R.id.time and R.id.where views of
				// eventrecordlist.
				List<HashMap<String, String>> mapListEventRecord1 = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map2;
				// 先查询总记录数
				if (com.drataro.process.Process.queryEventRecord(LoginInfo.AccNum,strBeginDate, strEndDate,"0","0","0") == 1) {
					// A count that divides evenly would otherwise produce an empty extra page, so
					// one is subtracted. A count of 0 gives -1.
					if ((QueryEventRecordInfo.totalCount) % WorkInfo.ITEM_PER_PAGE == 0) {
						totalPage = QueryEventRecordInfo.totalCount / WorkInfo.ITEM_PER_PAGE - 1;
					} else {
						totalPage = QueryEventRecordInfo.totalCount / WorkInfo.ITEM_PER_PAGE;
					}
					//根据页数取新的数据
					int iResult = com.drataro.process.Process.queryEventRecord(LoginInfo.AccNum,strBeginDate, strEndDate,"" + (page * WorkInfo.ITEM_PER_PAGE + 1),
							"" + (page * WorkInfo.ITEM_PER_PAGE + WorkInfo.ITEM_PER_PAGE), ""+ QueryEventRecordInfo.totalCount);
					// The second call passes the one-based record range of this page. For example,
					// with 10 per page, page 2 asks for 21 to 30, and the row count comes from
					// tableCount.
					int count = QueryEventRecordInfo.tableCount;
					if (iResult == 1) {
						for (int i = 0; i < count; i++) {
							map2 = new HashMap<String, String>();
							map2.put("time",
									WorkInfo.getFormatedTime(
											QueryEventRecordInfo.swingCardTime
													.get(i), 2));
							map2.put("where",QueryEventRecordInfo.swingCardPlace.get(i));
							mapListEventRecord1.add(map2);
						}
						// Only the adapter is built here; handler attaches it on the UI thread.
						showEventRecordAdapter = new SimpleAdapter(
								QueryEventRecord.this, mapListEventRecord1,
								R.layout.eventrecordlist, new String[] { "time","where" }, 
								new int[] {R.id.time, R.id.where });
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						// The page fetch failed after the count succeeded, and the view is cleared
						// the same way as a failed count.
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	/**
	 * Fetches one page of attendance check results: a fixed summary plus one row per day. The work
	 * runs off the UI thread and is reported as message 2 or 0.
	 */
	private void showTotalResult() {
		if(null == waitDialog || !waitDialog.isShowing()){
			waitDialog = ProgressDialog.show(QueryEventRecord.this, null,
					"正在读取数据...", true);
			waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						waitDialog.dismiss();
					}
					return false;
				}
			});	
		}
		// As with event records, the first call with zero arguments fetches the totals and
		// AllRecSum, and the second fetches the rows of the current page.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//第一次传入数据
				isQueryTotalResult  = true;
				if(com.drataro.process.Process.QueryCheckResult(LoginInfo.AccNum, strBeginDate, 
						strEndDate, "0", "0", "0")==1){
					isQueryTotalResult = false;
					// AllRecSum is a string and goes through Integer.parseInt. The last page index
					// is worked out as in showEventRecord.
					int totalNum = Integer.parseInt(QueryCheckResultInfo.AllRecSum);
					if (totalNum % WorkInfo.ITEM_PER_PAGE == 0) {
						totalPage = totalNum / WorkInfo.ITEM_PER_PAGE - 1;
					} else {
						totalPage = (Integer.parseInt(QueryCheckResultInfo.AllRecSum)) / WorkInfo.ITEM_PER_PAGE;
					}
					// The page range is one-based, from page * ITEM_PER_PAGE + 1 to (page + 1) *
					// ITEM_PER_PAGE, and AllRecSum is passed along as the total.
					if(com.drataro.process.Process.QueryCheckResult(LoginInfo.AccNum, strBeginDate, 
							strEndDate, "" + (page * WorkInfo.ITEM_PER_PAGE + 1),"" + (page * WorkInfo.ITEM_PER_PAGE + WorkInfo.ITEM_PER_PAGE),QueryCheckResultInfo.AllRecSum)==1){
						List<HashMap<String, String>> mapListTotalCheckResult1 = new ArrayList<HashMap<String, String>>();
						List<HashMap<String, String>> mapListTotalCheckResult2 = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> map1,map2,map3,map7;
						
						//总统计结果初始化
						map1 = new HashMap<String, String>();
						// The seven summary counts fill four rows of a left and right pair. The
						// fourth row has only a left pair, so its right views get no value.
						map1.put("str_segment_left", "应到次数: ");
						map1.put("promt_msg_left", QueryCheckResultInfo.SHM);
						map1.put("str_segment_Right", "正常: ");
						map1.put("promt_msg_Right", QueryCheckResultInfo.SGM);
						mapListTotalCheckResult1.add(map1);
						
						map2 = new HashMap<String, String>();
						map2.put("str_segment_left", "异常: ");
						map2.put("promt_msg_left", QueryCheckResultInfo.STM);
						map2.put("str_segment_Right", "缺勤: ");
						map2.put("promt_msg_Right", QueryCheckResultInfo.SNM);
						mapListTotalCheckResult1.add(map2);
						
						map3 = new HashMap<String, String>();
						map3.put("str_segment_left", "请假: ");
						map3.put("promt_msg_left", QueryCheckResultInfo.SQM);
						map3.put("str_segment_Right", "迟到: ");
						map3.put("promt_msg_Right", QueryCheckResultInfo.SLM);
						mapListTotalCheckResult1.add(map3);
						
						map7 = new HashMap<String, String>();
						map7.put("str_segment_left", "早退: ");
						map7.put("promt_msg_left", QueryCheckResultInfo.SMM);
						mapListTotalCheckResult1.add(map7);
						
						showTotalRecordAdapter = new SimpleAdapter(
								QueryEventRecord.this, mapListTotalCheckResult1,
								R.layout.totallist,new String[] {"str_segment_left",
								"promt_msg_left","str_segment_Right","promt_msg_Right"},
								new int[]{R.id.str_segment_left,
								R.id.promt_msg_left,R.id.str_segment_Right,
								R.id.promt_msg_Right});
						
						//每日统计信息初始化
						HashMap<String, String> map4;
						// currentCount rows, each showing only the formatted date. The item click
						// listener reads the other per-day fields from the same index.
						for (int i = 0; i < QueryCheckResultInfo.currentCount; i++) {
							map4 = new HashMap<String, String>();
							map4.put("DATE", WorkInfo.getFormatedTime(QueryCheckResultInfo.DATE.get(i), 0));
							mapListTotalCheckResult2.add(map4);
						}
						showTotalRecordDetailAdapter = new SimpleAdapter(
								QueryEventRecord.this, mapListTotalCheckResult2,
								R.layout.query_event_result_detail_list,
								new String[] {"DATE"},
								new int[] {R.id.query_event_result_detail_text});
						// Message 2 tells handler to show the summary area and attach both
						// adapters.
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	/**
	 * 初始化时间
	 */
	private void initQueryTime() {
		// Sets the default range from the first day of the current month to the current day. Each
		// date is set twice: as the digit string used for queries and as a year-month-day label on
		// its button.
		strBeginDate = initTime.get(Calendar.YEAR)
				+ String.format("%02d", initTime.get(Calendar.MONTH) + 1)+"01";
		beginData.setText(initTime.get(Calendar.YEAR)
				+ "-"+ String.format("%02d", initTime.get(Calendar.MONTH) + 1) + "-01");
		strEndDate = initTime.get(Calendar.YEAR)
				+ String.format("%02d", initTime.get(Calendar.MONTH) + 1)
				+ String.format("%02d", initTime.get(Calendar.DAY_OF_MONTH));
		endData.setText(initTime.get(Calendar.YEAR)+ "-"
				+ String.format("%02d", initTime.get(Calendar.MONTH) + 1) + "-"
				+ String.format("%02d", initTime.get(Calendar.DAY_OF_MONTH)));
	}
}
