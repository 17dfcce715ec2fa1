/*
 * Shows the account's doors a page at a time and requests a door-opening password when a row is
 * tapped. showAccountDoor starts a worker that first queries the total record count, then the rows
 * of the current page, and posts the outcome to handler; a row tap starts another worker that
 * calls Process.openDoorApply and posts its result code. Each worker tags its message with its own
 * thread id, and handler acts only when that id equals threadId, so zeroing threadId on back makes
 * a late result be ignored. page is the requested page, shownPage the one on screen, and totalPage
 * the zero-based index of the last page.
 */
package com.drataro.zytk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drataro.common.CreateAlertDialogText;
import com.drataro.global.LoginInfo;
import com.drataro.global.QueryAccountDoorInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpenDoorApply extends Activity {

	private ListView listView;
	private RelativeLayout pageArea;
	private ProgressDialog dialog;
	private SimpleAdapter adapter;
	private List<HashMap<String, String>> list;
	private ImageButton firstPage, nextPage, frontPage, lastPage, activityBack;
	/**
	 * Id of the worker whose message handler accepts; thread ids are positive, so 0 matches none
	 * and means cancelled.
	 */
	private long threadId = 0;
	/**
	 * Zero-based, so one page of doors gives 0; it stays 0 until the first page arrives, which
	 * keeps the next and last buttons inert.
	 */
	private int totalPage = 0;
	private int page = 0;
	/**
	 * The page whose rows the list shows; a cancelled load puts page back to it.
	 */
	private int shownPage = 0;
	/**
	 * Written on the UI thread by a row tap and read by the apply worker.
	 */
	private int position;
	private TextView showTotalPage;

	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only handle results from the latest, not cancelled, worker thread
			if (msg.getData().getLong("threadId") == threadId) {
				dialog.dismiss();
				// Codes 0 and 1 are the raw result of Process.openDoorApply used as what; -1 and 2
				// come from the door-list worker.
				if (msg.what == 0) {
					CreateAlertDialogWithoutEditText("密码申请失败",
							WorkInfo.StrMsg);
				} else if (msg.what == -1) {
					// A failed list load hides both the paging bar and the list, leaving only the
					// dialog.
					pageArea.setVisibility(View.INVISIBLE);
					CreateAlertDialogWithoutEditText("获取门信息失败",
							WorkInfo.StrMsg);
					listView.setVisibility(View.INVISIBLE);
				} else if (msg.what == 1) {
					CreateAlertDialogWithoutEditText("密码申请成功",
							WorkInfo.openDoorPassword);
				} else if (msg.what == 2) {
					// The worker hands over the last page index and the fresh rows of its page.
					totalPage = msg.arg1;
					// Updated only when a page really arrives, so a load cancelled later returns
					// to this page.
					shownPage = page;
					// Contents are replaced in place because the adapter holds this very list
					// object; assigning a new list would not reach it.
					list.clear();
					list.addAll((List<HashMap<String, String>>) msg.obj);
					if (totalPage < 1) {
						pageArea.setVisibility(View.INVISIBLE);
					} else {
						pageArea.setVisibility(View.VISIBLE);
					}
					listView.setVisibility(View.VISIBLE);
					// For example page 1 of last index 4 shows "2/5".
					showTotalPage.setText(String.valueOf(page + 1) + "/"
							+ String.valueOf(totalPage + 1));
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_door_apply);

		listView = (ListView) findViewById(R.id.door_apply_listview);
		firstPage = (ImageButton) findViewById(R.id.door_apply_IB_Front);
		nextPage = (ImageButton) findViewById(R.id.door_apply_IB_NextPage);
		frontPage = (ImageButton) findViewById(R.id.door_apply_IB_BackPage);
		lastPage = (ImageButton) findViewById(R.id.door_apply_IB_Last);
		showTotalPage = (TextView) findViewById(R.id.door_apply_show_total_pages);
		pageArea = (RelativeLayout) findViewById(R.id.door_apply_atbuttom);

		// The same list backs the adapter, is refilled by handler and is read by the apply worker;
		// only DoorName is displayed, while DeviceNum and DoorID are carried for the request.
		list = new ArrayList<HashMap<String, String>>();
		// 设置适配器，设置门列表的显示模式
		adapter = new SimpleAdapter(OpenDoorApply.this, list,
				R.layout.open_door_apply_item, new String[] { "DoorName" },
				new int[] { R.id.door_name });

		activityBack = (ImageButton) findViewById(R.id.door_apply_IB_Back);
		activityBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Kept in a field for the worker; it indexes the rows of the page the list shows,
				// not all doors.
				position = index;
				dialog = ProgressDialog.show(OpenDoorApply.this, "请稍等",
						"正在获取门信息", true);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back cancels by zeroing threadId; the worker still finishes, but handler
						// drops its message. Returning false leaves the key event unconsumed.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							threadId = 0;
							dialog.dismiss();
						}
						return false;
					}
				});
				Thread openDoorApplyThread = new Thread(new Runnable() {
					@Override
					public void run() {
						int openDoorApplyResult = Process.openDoorApply(
								LoginInfo.AccNum, list.get(position).get("DeviceNum"),
								list.get(position).get("DoorID"));
						// The result code becomes msg.what directly, which selects handler's
						// success or failure branch.
						Message msg = Message.obtain(handler,
								openDoorApplyResult);
						Bundle data = new Bundle();
						data.putLong("threadId", Thread.currentThread().getId());
						msg.setData(data);
						msg.sendToTarget();
					}
				});
				// The new id replaces any pending list load's id, so only this request's result is
				// shown.
				threadId = openDoorApplyThread.getId();
				openDoorApplyThread.start();
			}
		});

		firstPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// First and previous do nothing on page 0; next and last do nothing once page
				// equals totalPage.
				if (page != 0) {
					page = 0;
					showAccountDoor();
				}
			}
		});
		frontPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (page != 0) {
					page--;
					showAccountDoor();
				}
			}
		});
		nextPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (page != totalPage) {
					page++;
					showAccountDoor();
				}
			}
		});
		lastPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (page != totalPage) {
					page = totalPage;
					showAccountDoor();
				}
			}
		});

		// Initial load of page 0.
		showAccountDoor();
	}

	/**
	 * Builds new rows from the current page's data; handler puts them in the adapter's list and
	 * notifies it on the UI thread.
	 */
	private List<HashMap<String, String>> getData() {
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < QueryAccountDoorInfo.currentCount; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("DeviceNum", QueryAccountDoorInfo.DeviceNum.get(i));
			map.put("DoorID", QueryAccountDoorInfo.DoorID.get(i));
			map.put("DoorName", QueryAccountDoorInfo.DoorName.get(i));
			rows.add(map);
		}
		return rows;
	}

	private void showAccountDoor() {
		dialog = ProgressDialog.show(this, null, "正在获取数据...", true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					threadId = 0;
					// Restoring page keeps the paging buttons and counter consistent with the rows
					// still shown.
					page = shownPage;
				}
				return false;
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is obtained first and filled with what, arg1 and obj once the
				// queries finish.
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putLong("threadId", Thread.currentThread().getId());
				msg.setData(data);

				// First query only fetches the total record count
				int queryResult = Process.QueryAccountDoor(LoginInfo.AccNum,
						"0", "0", "0");

				// A zero result from either query sends -1. Otherwise arg1 becomes the last page
				// index: with five per page, 10 records give 10/5-1 = 1 and 12 give 12/5 = 2.
				if (queryResult == 0) {
					msg.what = -1;
					msg.sendToTarget();
				} else {

					// Five records per page; arg1 carries the zero-based index of the last page
					if (Integer.parseInt(QueryAccountDoorInfo.AllRecSum) % WorkInfo.ITEM_PER_PAGE == 0)
						msg.arg1 = Integer
								.parseInt(QueryAccountDoorInfo.AllRecSum) / WorkInfo.ITEM_PER_PAGE - 1;
					else
						msg.arg1 = Integer
								.parseInt(QueryAccountDoorInfo.AllRecSum) / WorkInfo.ITEM_PER_PAGE;

					// Requests a 1-based inclusive record range for page as it was when this load
					// started; page 2 with five per page asks for records 11 to 15, passing the
					// total from the first query.
					queryResult = Process.QueryAccountDoor(
							LoginInfo.AccNum,
							String.valueOf((page * WorkInfo.ITEM_PER_PAGE) + 1),
							String.valueOf((page * WorkInfo.ITEM_PER_PAGE) + WorkInfo.ITEM_PER_PAGE),
							QueryAccountDoorInfo.AllRecSum);

					if (queryResult == 0) {
						msg.what = -1;
						msg.sendToTarget();
					} else {
						msg.obj = getData();
						msg.what = 2;
						msg.sendToTarget();
					}
				}
			}
		});
		threadId = thread.getId();
		thread.start();
	}

	/**
	 * Fills the title and message of a CreateAlertDialogText and makes its confirm button dismiss
	 * it.
	 */
	private void CreateAlertDialogWithoutEditText(String title,
			String msg) {
		final CreateAlertDialogText alert = new CreateAlertDialogText(
				OpenDoorApply.this, R.layout.purse_transfer_confirm);
		Button button = alert.getConfirmButton();
		TextView viewTitle = alert.getTitle();
		TextView viewMsg = alert.getMessage();
		viewTitle.setText(title);
		viewMsg.setText(msg);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismissDialog();
			}
		});
	}

}
