/*
 * Shows an account's transaction records five to a page, either current records or history records
 * between two dates, and lets the user switch account, type, page and dates. Every change goes
 * through ShowDetailInfo, which opens a wait dialog and starts a worker thread that calls
 * Process.QueryDetail, first for the total count when needed and then for the record range of the
 * current page. The worker posts its result, tagged with its own thread id, to handler on the UI
 * thread. handler applies only the newest query's result, filling listItem_Record from the static
 * QueryDetailInfo arrays through SetListView. PageCount, iAllRecSum, BeginDate and EndDate are
 * shared between UI code and worker threads.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateAlertDialog;
import com.drataro.common.SpinnerPopWindow;
import com.drataro.common.TimeChooseDialog;
import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.QueryDetailInfo;
import com.drataro.global.WorkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Query_Detail extends Activity {
	/**
	 * 0 selects current records and 1 selects history records; it picks the branch taken in
	 * ShowDetailInfo.
	 */
	public int iDetailType = 0;// 选择交易明细查询的类型
	public int iDetailTypeTemp = 0;
	/**
	 * Index into AccNum_List and AccName_List of the account being queried.
	 */
	public int AccNumAdd = 0;// 获取查询的账号下标
	public String CurrentDate = "0";
	public String BeginDate = "0";// 查询开始日期
	public String EndDate = "0";// 查询结束日期
	public String DefaultBeginDate = "0";// 历史交易明细默认开始日期
	public String DefaultEndDate = "0";// 历史交易明细默认结束日期
	public String BeginRecNum = "0";// 开始记录数
	public String EndRecNum = "0";// 结束记录数
	/**
	 * Page size: the number of records requested per page and the most rows SetListView shows.
	 */
	public final int iRecSumCount = 5;
	public int QueryDetailState = 0;// 查询是否执行
	public int PageCount = 0;// 当前页索引
	public int iPageTitleCount = 0;// 页码
	private int iShownPageCount = 0;// 列表所显示的页索引，放弃查询时PageCount恢复为它
	/**
	 * 0 makes the next query fetch the total record count first; 1 reuses the stored iAllRecSum
	 * and fetches only the page.
	 */
	private int InitState = 0;// 初始化进入交易明细的状态值
	private int iAllRecSum = 0;// 总记录数
	/**
	 * Java thread ids are positive, so 0 matches no worker and every pending result is dropped.
	 */
	private long showDetailInfoThreadId = 0;// 当前有效的查询线程ID
	private Thread lastShowDetailInfoThread;// 最近启动的查询线程

	private ProgressDialog WaitDialog;// 等待对话框
	/**
	 * Shared by both date dialogs: set by the picker listener and cleared after each confirm, so
	 * it only reflects changes made in the dialog just confirmed.
	 */
	private boolean isDataChanged;// 用于判断时间是否改变

	private ImageButton IB_Back;// 返回按钮
	private ImageButton IB_Front;// 首页按钮
	private ImageButton IB_BackPage;// 上一页按钮
	private ImageButton IB_NextPage;// 下一页按钮
	private ImageButton IB_Last;// 尾页按钮

	private Button Bt_BeginDate;// 开始日期按钮
	private Button Bt_EndDate;// 结束日期按钮
	private Button Sp_AccName;// 账户名称按钮(弹出窗口)

	private RadioGroup RG_Type;// 当前交易明细和历史交易明细两个按钮
	private RadioButton RB_Current;// 当前交易明细按钮
	private RadioButton RB_History;// 历史交易明细按钮
	private ListView LV_Record;// 交易明细记录列表
	private TextView TV_Page;// 页码TextView

	/**
	 * Captured once in onCreate and never reassigned, so every default date below is derived from
	 * this moment.
	 */
	private Calendar initTime;
	private SpinnerPopWindow popWindow;
	private String[] AccountInfo_strs_promt;// 交易详细信息的标题
	private String[] AccountInfo_strs_msg;// 交易详细信息的内容
	private SimpleAdapter mSimpleAdapter;

	/**
	 * AccName_List and AccNum_List are parallel: the same index gives an account's display name
	 * and its number.
	 */
	private ArrayList<String> AccName_List = new ArrayList<String>();// 账户名称
	private ArrayList<String> AccNum_List = new ArrayList<String>();// 账户账号

	/**
	 * The adapter keeps a reference to this list, so it is cleared and refilled in place rather
	 * than replaced, followed by notifyDataSetChanged.
	 */
	final ArrayList<HashMap<String, Object>> listItem_Record = new ArrayList<HashMap<String, Object>>();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.querydetail);

		IB_Back = (ImageButton) findViewById(R.id.QueryDetail_IB_Back);
		IB_Front = (ImageButton) findViewById(R.id.QueryDetail_IB_Front);
		IB_BackPage = (ImageButton) findViewById(R.id.QueryDetail_IB_BackPage);
		IB_NextPage = (ImageButton) findViewById(R.id.QueryDetail_IB_NextPage);
		IB_Last = (ImageButton) findViewById(R.id.QueryDetail_IB_Last);

		Bt_BeginDate = (Button) findViewById(R.id.QueryDetail_Bt_BeginDate);
		Bt_EndDate = (Button) findViewById(R.id.QueryDetail_Bt_EndDate);
		Sp_AccName = (Button) findViewById(R.id.QueryDetail_Sp_AccName);

		RG_Type = (RadioGroup) findViewById(R.id.QueryDetail_RG_Type);
		RB_Current = (RadioButton) findViewById(R.id.QueryDetail_RB_Current);
		RB_History = (RadioButton) findViewById(R.id.QueryDetail_RB_History);

		LV_Record = (ListView) findViewById(R.id.QueryDetail_LV_Record);
		TV_Page = (TextView) findViewById(R.id.QueryDetail_TV_Page);

		// 获取当前日期
		initTime = Calendar.getInstance();
		// Needs Bt_BeginDate and Bt_EndDate, so it must stay after the findViewById calls above.
		initQueryTime();

		// Reads the first AccNumCount entries of the MutiAccQueryInfo arrays; accounts whose
		// AccClass is "1" get a suffix on their display name.
		for (int i = 0; i < MutiAccQueryInfo.AccNumCount; i++) {
			if (MutiAccQueryInfo.AccClass[i].equals("1")) {
				AccName_List.add(MutiAccQueryInfo.AccName[i] + "资金帐户");
			} else {
				AccName_List.add(MutiAccQueryInfo.AccName[i]);
			}
			AccNum_List.add(MutiAccQueryInfo.AccNum[i]);
		}

		//生成适配器的Item和动态数组对应的元素
		mSimpleAdapter = new SimpleAdapter(
				this,
				listItem_Record,
				R.layout.querydetailitem,
				new String[] { "qditem_transfertype",
						"qditem_transfertime1", "qditem_transfertime2",
						"qditem_transfermoney" },
				new int[] { R.id.qditem_transfertype,
						R.id.qditem_transfertime1, R.id.qditem_transfertime2,
						R.id.qditem_transfermoney });

		LV_Record.setAdapter(mSimpleAdapter);// 绑定适配器到LV
		// The row position indexes the QueryDetailInfo arrays directly, which works because
		// SetListView fills rows from index 0 of those arrays.
		LV_Record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ShowAccountInfo(arg2);
			}
		});

		// The checked-change listener is attached only later, so this call fires no query; the
		// first query comes from ShowDetailInfo below.
		RB_Current.setChecked(true);
		// Date buttons stay disabled in current mode, which ignores dates and sends "0" for both.
		Bt_BeginDate.setEnabled(false);
		Bt_EndDate.setEnabled(false);
		Bt_BeginDate.setClickable(false);
		Bt_EndDate.setClickable(false);

		// 获取昨天的日期作为默认的结束时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		CurrentDate = sDateFormat.format(new Date());

		Calendar calEnd = Calendar.getInstance();
		calEnd.add(Calendar.DAY_OF_MONTH, -1);
		DefaultEndDate = new SimpleDateFormat("yyyyMMdd").format(calEnd
				.getTime());

		// 获取前三天的日期作为默认的开始时间
		Calendar calBegin = Calendar.getInstance();
		calBegin.add(Calendar.DAY_OF_MONTH, -3);
		DefaultBeginDate = new SimpleDateFormat("yyyyMMdd").format(calBegin
				.getTime());

		// With no linked account there is nothing to query, so the screen closes.
		if (AccName_List.isEmpty()) {
			Toast.makeText(this, "没有有效卡户", Toast.LENGTH_LONG).show();
			// The return skips all listener setup and the initial query for an activity that is
			// already finishing.
			finish();
			return;
		}
		Sp_AccName.setText(AccName_List.get(0));// 设置缺省账户名称

		// 开始查询
		ShowDetailInfo(iDetailType, InitState);

		Sp_AccName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new pop-up window and adapter are built on every click, so the list always
				// reflects the current AccName_List.
				popWindow = new SpinnerPopWindow(Query_Detail.this,
						Sp_AccName, "账户");
				ListView listView = popWindow.getItemList();
				SimpleAdapter adapter = new SimpleAdapter(
						Query_Detail.this, getPopWindowListData(),
						R.layout.spinner_pop_list_item,
						new String[] { "accNum" },
						new int[] { R.id.item });
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The pop-up list is built from AccName_List in the same order, so
						// position is also a valid AccNum_List index.
						Sp_AccName.setText(AccName_List.get(position));
						popWindow.dissmissWindow();
						AccNumAdd = position;
						// A new account starts from the first page and refetches the total count,
						// since the old iAllRecSum belongs to the previous account.
						PageCount = 0;// 当前页索引为0
						InitState = 0;
						ShowDetailInfo(iDetailType, InitState);
					}
				});
			}
		});

		RG_Type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == RB_Current.getId()) {
					iDetailType = 0;
					Bt_BeginDate.setEnabled(false);
					Bt_EndDate.setEnabled(false);
					Bt_BeginDate.setClickable(false);
					Bt_EndDate.setClickable(false);
					PageCount = 0;// 当前页索引为0
					InitState = 0;
					ShowDetailInfo(iDetailType, InitState);
				}
				if (checkedId == RB_History.getId()) {
					// Switching to history enables the date buttons and resets the range to the
					// first of initTime's month through initTime's day.
					iDetailType = 1;
					Bt_BeginDate.setEnabled(true);
					Bt_EndDate.setEnabled(true);
					Bt_BeginDate.setClickable(true);
					Bt_EndDate.setClickable(true);
					PageCount = 0;// 当前页索引为0
					InitState = 0;

					// Calendar.MONTH is zero-based, hence the +1; %02d pads it, so month index 2
					// becomes "03" and the string keeps the fixed yyyyMMdd width.
					BeginDate = initTime.get(Calendar.YEAR)
							+ String.format("%02d",
									initTime.get(Calendar.MONTH) + 1) + "01";
					Bt_BeginDate.setText(initTime.get(Calendar.YEAR) + "-"
							+ String.format("%02d",
									initTime.get(Calendar.MONTH) + 1) + "-"
							+ "01");

					EndDate = initTime.get(Calendar.YEAR)
							+ String.format("%02d",
									initTime.get(Calendar.MONTH) + 1)
							+ String.format("%02d",
									initTime.get(Calendar.DATE));
					Bt_EndDate.setText(initTime.get(Calendar.YEAR) + "-"
							+ String.format("%02d",
									initTime.get(Calendar.MONTH) + 1) + "-"
							+ String.format("%02d",
									initTime.get(Calendar.DATE)));
					
					ShowDetailInfo(iDetailType, InitState);
				}
			}
		});

		// 若返回按钮被点击，则关闭当前Activity。
		IB_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 首页按钮
		IB_Front.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Page buttons set InitState 1, so ShowDetailInfo reuses iAllRecSum and fetches
				// only the new page's range.
				InitState = 1;
				PageCount = 0;
				ShowDetailInfo(iDetailType, InitState);
			}
		});

		// 上一页按钮
		IB_BackPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InitState = 1;
				if (PageCount > 0) {
					PageCount--;
					ShowDetailInfo(iDetailType, InitState);
				}
			}
		});

		// 下一页按钮
		IB_NextPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InitState = 1;
				// Moves only if a record lies past the current page: with 12 records and PageCount
				// 2, 3*5 = 15 is not below 12, so nothing happens.
				if ((PageCount + 1) * iRecSumCount < iAllRecSum) {
					PageCount++;
					ShowDetailInfo(iDetailType, InitState);
				}
			}
		});

		// 尾页按钮
		IB_Last.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InitState = 1;
				// iPageTitleCount is the page total computed by SetListView, so this jumps to the
				// last page index.
				PageCount = iPageTitleCount - 1;
				ShowDetailInfo(iDetailType, InitState);
			}
		});

		// 开始日期
		Bt_BeginDate = (Button) findViewById(R.id.QueryDetail_Bt_BeginDate);
		Bt_BeginDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each click builds a new dialog; the picker opens at the first of initTime's
				// month, not at the BeginDate already chosen.
				final TimeChooseDialog timePickerDialog = new TimeChooseDialog(
						Query_Detail.this);
				final DatePicker beginDataPick = timePickerDialog
						.getDatePicker();

				beginDataPick.init(initTime.get(Calendar.YEAR),
						initTime.get(Calendar.MONTH), 1,
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// Fires only when the user moves the picker, so an untouched
								// dialog leaves isDataChanged false.
								isDataChanged = true;
								BeginDate = year
										+ String.format("%02d",
												(monthOfYear + 1))
										+ String.format("%02d", dayOfMonth);
								Bt_BeginDate.setText(year
										+ "-"
										+ String.format("%02d",
												(monthOfYear + 1)) + "-"
										+ String.format("%02d", dayOfMonth));
							}
						});

				Button confirmButton = timePickerDialog.getButton();
				confirmButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PageCount = 0;// 当前页索引为0
						// clearFocus makes the picker commit a value still being edited, so
						// onDateChanged can update BeginDate before it is read below.
						beginDataPick.clearFocus();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// An unchanged picker means the user accepted its initial value, so
						// BeginDate is set to match what the picker showed.
						if (!isDataChanged) {
							BeginDate = initTime.get(Calendar.YEAR)
									+ String.format("%02d",
											initTime.get(Calendar.MONTH) + 1)
									+ "01";
							Bt_BeginDate
									.setText(initTime.get(Calendar.YEAR)
											+ "-"
											+ String.format(
													"%02d",
													initTime
															.get(Calendar.MONTH) + 1)
											+ "-" + "01");
						}
						isDataChanged = false;
						
						// "0" is the initial placeholder of both date fields.
						if (!EndDate.equals("0")) {
							// Dates are fixed-width yyyyMMdd strings, so comparing them as
							// integers keeps calendar order. A begin date equal to the end date
							// queries that one day. "0" means the other date is not set yet, and
							// in that case no query runs.
							if (Integer.parseInt(BeginDate) <= Integer
									.parseInt(EndDate) ) {
								// Passes 0 directly rather than InitState, so every date change
								// refetches the total count for the new range.
								ShowDetailInfo(iDetailType, 0);
							} else {
								Toast.makeText(Query_Detail.this,
										"设置开始时间超出范围", Toast.LENGTH_LONG).show();
							}
						}
						// The dialog closes whether or not the range was valid; an invalid range
						// only shows the toast and runs no query.
						timePickerDialog.dismissDialog();
					}
				});

			}
		});

		// 结束日期
		Bt_EndDate = (Button) findViewById(R.id.QueryDetail_Bt_EndDate);
		Bt_EndDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final TimeChooseDialog timePickerDialog = new TimeChooseDialog(
						Query_Detail.this);
				final DatePicker endDataPick = timePickerDialog.getDatePicker();

				// Unlike the begin picker, this one opens on initTime's own day.
				endDataPick.init(initTime.get(Calendar.YEAR),
						initTime.get(Calendar.MONTH),
						initTime.get(Calendar.DATE),
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								isDataChanged = true;
								EndDate = year
										+ String.format("%02d",
												(monthOfYear + 1))
										+ String.format("%02d", dayOfMonth);

								Bt_EndDate.setText(year + "-"
										+ String.format("%02d", monthOfYear + 1)
										+ "-"
										+ String.format("%02d", dayOfMonth));
							}
						});

				Button confirmButton = timePickerDialog.getButton();
				confirmButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PageCount = 0;// 当前页索引为0
						endDataPick.clearFocus();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// An untouched picker leaves EndDate at initTime's day, the value the
						// picker opened with.
						if (!isDataChanged) {
							EndDate = initTime.get(Calendar.YEAR)
									+ String.format("%02d",
											initTime.get(Calendar.MONTH) + 1)
									+ String.format("%02d",
											initTime.get(Calendar.DATE));
							Bt_EndDate
									.setText(initTime.get(Calendar.YEAR)
											+ "-"
											+ String.format(
													"%02d",
													initTime
															.get(Calendar.MONTH) + 1)
											+ "-"
											+ String.format("%02d",
													initTime
															.get(Calendar.DATE)));
						}
						isDataChanged = false;
						
						if (!BeginDate.equals("0")) {
							// Same rule as for the begin date: the end date must not be before the
							// begin date.
							if (Integer.parseInt(BeginDate) <= Integer.parseInt(EndDate)) {
								ShowDetailInfo(iDetailType, 0);
							} else {
								Toast.makeText(Query_Detail.this,
										"设置开始时间超出范围", Toast.LENGTH_LONG).show();
							}
						}
						timePickerDialog.dismissDialog();
					}
				});

			}
		});

	}

	/**
	 * Each map's "accNum" key holds the display name, not the account number, because that key
	 * feeds the pop-up list's single text field.
	 */
	private List<HashMap<String, String>> getPopWindowListData() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < AccNum_List.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("accNum", AccName_List.get(i));
			list.add(map);
		}
		return list;
	}

	/**
	 * Shows min(iRecSumCount, CurrentRecSumCount) rows taken from index 0 of the QueryDetailInfo
	 * arrays, then recomputes the page total and sets the paging controls.
	 */
	private void SetListView(final ArrayList<HashMap<String, Object>> listItem) {
		listItem.clear();// 先清楚历史交易明细
		String[] splitedTime;
		// 生成动态数组，加入数据
		if (iRecSumCount > QueryDetailInfo.CurrentRecSumCount) {

			for (int i = 0; i < QueryDetailInfo.CurrentRecSumCount; i++) {
				// DealTime is split at spaces; its first and second parts fill the two time fields
				// of the row.
				splitedTime = splitTime(QueryDetailInfo.DealTime[i]);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("qditem_transfertype", QueryDetailInfo.FeeName[i]);
				map.put("qditem_transfertime1", splitedTime[0]);
				map.put("qditem_transfertime2", splitedTime[1]);
				// The amount is shown with a currency sign prefixed.
				map.put("qditem_transfermoney", "￥" + QueryDetailInfo.MonDeal[i]);
				listItem.add(map);
			}
		} else {
			for (int i = 0; i < iRecSumCount; i++) {
				splitedTime = splitTime(QueryDetailInfo.DealTime[i]);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("qditem_transfertype", QueryDetailInfo.FeeName[i]);
				map.put("qditem_transfertime1", splitedTime[0]);
				map.put("qditem_transfertime2", splitedTime[1]);
				map.put("qditem_transfermoney", "￥" + QueryDetailInfo.MonDeal[i]);
				listItem.add(map);
			}
		}
		// 数据源的数据发生变化，但是关联的视图没有主动去改变内容显示
		mSimpleAdapter.notifyDataSetChanged();// 当数组发生变化时通知Adapter改变视图
		// 计算页码数
		// 设置页面页码
		if (iAllRecSum > iRecSumCount) {
			// Ceiling division: 12 records give 12/5+1 = 3 pages, while 10 records give exactly 2.
			if ((iAllRecSum % iRecSumCount) != 0) {
				iPageTitleCount = iAllRecSum / iRecSumCount + 1;
			} else {
				iPageTitleCount = iAllRecSum / iRecSumCount;
			}
			String PageShows = Integer.toString(PageCount + 1) + "/"
					+ Integer.toString(iPageTitleCount);
			TV_Page.setText(PageShows);

			IB_BackPage.setVisibility(android.view.View.VISIBLE);
			IB_NextPage.setVisibility(android.view.View.VISIBLE);
			IB_Last.setVisibility(android.view.View.VISIBLE);
			IB_Front.setVisibility(android.view.View.VISIBLE);
			TV_Page.setVisibility(android.view.View.VISIBLE);
		} else {
			TV_Page.setText("");
			IB_BackPage.setVisibility(android.view.View.GONE);
			IB_NextPage.setVisibility(android.view.View.GONE);
			IB_Last.setVisibility(android.view.View.GONE);
			IB_Front.setVisibility(android.view.View.GONE);
			TV_Page.setVisibility(android.view.View.GONE);
		}

		// 设置页面按钮和标题是否可用
		if (PageCount + 1 == 1) {
			IB_BackPage.setEnabled(false);
			IB_BackPage.setClickable(false);
			IB_Front.setEnabled(false);
			IB_Front.setClickable(false);
		} else {
			IB_BackPage.setEnabled(true);
			IB_BackPage.setClickable(true);
			IB_Front.setEnabled(true);
			IB_Front.setClickable(true);
		}
		if (PageCount + 1 == iPageTitleCount) {
			IB_NextPage.setEnabled(false);
			IB_NextPage.setClickable(false);
			IB_Last.setEnabled(false);
			IB_Last.setClickable(false);
		} else {
			IB_NextPage.setEnabled(true);
			IB_NextPage.setClickable(true);
			IB_Last.setEnabled(true);
			IB_Last.setClickable(true);
		}
	}

	/**
	 * Splits on each single space; the result has at least two parts only if the text contains a
	 * space.
	 */
	private String[] splitTime(String time) {
		return time.split(" ");
	}

	/**
	 * iType picks current records ("0" dates) or history records (BeginDate and EndDate); iState 0
	 * first asks for the total count by sending "0" for the record range.
	 */
	private void ShowDetailInfo(final int iType, final int iState) {
		// 显示对话框
		WaitDialog = ProgressDialog.show(this, null, "正在获取数据中...", true);
		// Any key event abandons the query: zeroing the id makes handler drop the result, and
		// PageCount goes back to the page still on screen.
		WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				showDetailInfoThreadId = 0;
				PageCount = iShownPageCount;
				WaitDialog.dismiss();
				// Returning false leaves the key event unconsumed, so the dialog still gets its
				// normal handling.
				return false;
			}
		});

		// An abandoned query may still be running. The new one waits for it to end, so that it is
		// the last to write iAllRecSum, the record range and QueryDetailInfo.
		final Thread previousThread = lastShowDetailInfoThread;
		final Thread showDetailInfoThread = new Thread(new Runnable() {

			public void run() {
				try {
					if (previousThread != null)
						previousThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int iResult;
				// Both branches follow the same steps: an optional count query, page range
				// computation, page query, and one message to handler.
				if (iType == 0) {
					if (iState == 0) {
						iResult = com.drataro.process.Process.QueryDetail(
								AccNum_List.get(AccNumAdd), "0", "0", "0", "0",
								"0");
						if (iResult == 1) {
							// AllRecSum is the count left in QueryDetailInfo by the count query
							// and is parsed as an integer.
							iAllRecSum = Integer
									.parseInt(QueryDetailInfo.AllRecSum);
						}
					} else {
						// Page changes skip the count query and go straight to the range query
						// with the stored total.
						iResult = 1;
					}
					if (iResult == 1) {
						// The range is 1-based and inclusive: with 12 records and PageCount 2,
						// BeginRecNum is 11, 12-10 = 2 is under 5, so EndRecNum is 12.
						BeginRecNum = Integer.toString(PageCount * iRecSumCount
								+ 1);
						int iAllRecSumCount = iAllRecSum;
						if ((iAllRecSumCount - PageCount * iRecSumCount) < iRecSumCount) {
							EndRecNum = Integer.toString(iAllRecSum);
						} else {
							EndRecNum = Integer.toString((PageCount + 1)
									* iRecSumCount);
						}
						// The range query also sends the total, and on success fills the
						// QueryDetailInfo arrays that SetListView and ShowAccountInfo read.
						iResult = com.drataro.process.Process.QueryDetail(
								AccNum_List.get(AccNumAdd), "0", "0",
								BeginRecNum, EndRecNum,
								Integer.toString(iAllRecSum));
						if (iResult == 1) {
							// what is 1 for success and 0 for failure; obj carries this thread's
							// id so handler can discard results from older queries.
							Message msg = new Message();
							msg.obj = Thread.currentThread().getId();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.obj = Thread.currentThread().getId();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.obj = Thread.currentThread().getId();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} else {
					if (iState == 0) {
						iResult = com.drataro.process.Process.QueryDetail(
								AccNum_List.get(AccNumAdd), BeginDate, EndDate,
								"0", "0", "0");
						if (iResult == 1) {
							iAllRecSum = Integer
									.parseInt(QueryDetailInfo.AllRecSum);
						}
					} else {
						iResult = 1;
					}
					if (iResult == 1) {
						BeginRecNum = Integer.toString((PageCount * iRecSumCount)
								+ 1);
						int iAllRecSumCount = iAllRecSum;
						if ((iAllRecSumCount - PageCount * iRecSumCount) < iRecSumCount) {
							EndRecNum = Integer.toString(iAllRecSum);
						} else {
							EndRecNum = Integer.toString((PageCount + 1)
									* iRecSumCount);
						}
						iResult = com.drataro.process.Process.QueryDetail(
								AccNum_List.get(AccNumAdd), BeginDate, EndDate,
								BeginRecNum, EndRecNum,
								Integer.toString(iAllRecSum));
						if (iResult == 1) {
							Message msg = new Message();
							msg.obj = Thread.currentThread().getId();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.obj = Thread.currentThread().getId();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.obj = Thread.currentThread().getId();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			}
		});
		// The id is stored before start, so even an immediate result is matched against this
		// query.
		showDetailInfoThreadId = showDetailInfoThread.getId();
		lastShowDetailInfoThread = showDetailInfoThread;
		showDetailInfoThread.start();
	}

	// 消息队列用来更新UI线程
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// obj is always a boxed Long thread id put in by a worker.
			long threadId = (Long) msg.obj;
			// Results are applied only when they come from the most recent query thread. A result
			// from an earlier query, or from one abandoned by a key press, is dropped and leaves
			// the wait dialog of a newer query showing.
			if (threadId == showDetailInfoThreadId) {
				WaitDialog.dismiss();
				switch (msg.what) {
				// Failure empties the list, hides the paging controls, and shows WorkInfo.StrMsg
				// as the message.
				case 0:
					listItem_Record.clear();// 先清楚历史交易明细
					mSimpleAdapter.notifyDataSetChanged();
					// 查询失败提示
					TV_Page.setText("");// 清空页码
					IB_BackPage.setVisibility(android.view.View.GONE);
					IB_NextPage.setVisibility(android.view.View.GONE);
					IB_Last.setVisibility(android.view.View.GONE);
					IB_Front.setVisibility(android.view.View.GONE);
					TV_Page.setVisibility(android.view.View.GONE);

					String sTemp = WorkInfo.StrMsg;
					Toast.makeText(Query_Detail.this, sTemp, Toast.LENGTH_LONG)
							.show();
					break;
				case 1:
					// 查询成功显示结果
					iShownPageCount = PageCount;
					SetListView(listItem_Record);
					break;
				default:
					break;
				}
			}

		}
	};

	/**
	 * position indexes the QueryDetailInfo arrays of the current page; the eight labels pair with
	 * the eight values by index, and each pair becomes one row of the dialog built by
	 * CreateAlertDialog.
	 */
	protected void ShowAccountInfo(int position) {
		AccountInfo_strs_promt = new String[] { "钱包号:", "交易类型:", "交易时间:",
				"交易金额:", "参考余额:", "商户名称:", "优惠金额:", "手续费:" };
		AccountInfo_strs_msg = new String[] {
				QueryDetailInfo.EWalletNum[position],
				QueryDetailInfo.FeeName[position],
				QueryDetailInfo.DealTime[position],
				QueryDetailInfo.MonDeal[position],
				QueryDetailInfo.MonCard[position],
				QueryDetailInfo.DealerName[position],
				QueryDetailInfo.ConcessionsMon[position],
				QueryDetailInfo.FeeHandling[position] };

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < AccountInfo_strs_promt.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("detailPromt", AccountInfo_strs_promt[i]);
			map.put("detailMsg", AccountInfo_strs_msg[i]);
			list.add(map);
		}
		new CreateAlertDialog(this, list, R.layout.event_result_detail,
				R.id.event_result_detail_list,
				R.layout.event_result_detail_item, new String[] {
						"detailPromt", "detailMsg" }, new int[] {
						R.id.detail_promt, R.id.detail_msg });
	}

	/***
	 * 初始化时间显示
	 */
	private void initQueryTime() {
		// Same default range as the history switch: from the first of initTime's month to
		// initTime's day, in yyyyMMdd for queries and yyyy-MM-dd for the buttons.
		BeginDate = initTime.get(Calendar.YEAR)
				+ String.format("%02d", initTime.get(Calendar.MONTH) + 1)
				+ "01";
		Bt_BeginDate.setText(initTime.get(Calendar.YEAR)
				+ "-"
				+ String.format("%02d",
						(initTime.get(Calendar.MONTH) + 1))
				+ "-" + "01");

		EndDate = initTime.get(Calendar.YEAR)
				+ String.format("%02d", (initTime.get(Calendar.MONTH) + 1))
				+ String.format("%02d", initTime.get(Calendar.DATE));
		Bt_EndDate.setText(initTime.get(Calendar.YEAR)
				+ "-"
				+ String.format("%02d", (initTime.get(Calendar.MONTH) + 1))
				+ "-" + String.format("%02d", initTime.get(Calendar.DATE)));
	}
}
