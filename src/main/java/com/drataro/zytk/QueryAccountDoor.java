/*
 * Shows a paged list of door names and usual periods for the logged-in account. Each page load,
 * from onCreate or a paging button, goes through showAccountDoor. It opens a wait dialog and
 * starts a thread that first asks for the total record count and derives the last page index. The
 * thread then requests the current page's record range and builds rows from QueryAccountDoorInfo.
 * Replies reach the UI-thread handler with the thread id in a bundle; only the latest thread's
 * reply is shown, and cancelling with Back restores the page that is on screen.
 */
package com.drataro.zytk;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.global.LoginInfo;
import com.drataro.global.QueryAccountDoorInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list view is backed by the list field through a SimpleAdapter, so rows change by editing
 * that list and notifying the adapter.
 */
public class QueryAccountDoor extends ListActivity 
{
	//控件变量
	private ImageButton IB_Back;
	private TextView showTotalPage;
	private ImageButton firstPage;
	private ImageButton frontPage;
	private ImageButton nextPage;
	private ImageButton lastPage;
	private RelativeLayout displayArea;
	
	private List<HashMap<String, String>> list;
	private SimpleAdapter adapter;
	
	//页码相关变量
	private int page = 0;
	/**
	 * Index of the last page, not a count: 0 means one page. It stays 0 until the first successful
	 * reply, which keeps the next and last buttons inert until then.
	 */
	private int totalPage;
	// 列表所显示的页码，取消等待时page恢复为它
	private int shownPage = 0;
	
	private ProgressDialog waitDialog;
	/**
	 * Id of the latest query thread. It is set to 0 on Back, so no later reply matches.
	 */
	private long threadId = 0;

	/**
	 * 消息传输
	 */
	Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Replies from an older thread, or any reply after Back, are dropped without touching
			// the dialog.
			if(msg.getData().getLong("threadId") == threadId){
				if(waitDialog!=null)
					waitDialog.dismiss();
				switch(msg.what)
				{
				case 0:
					//提示错误信息
					Toast toast = Toast.makeText(QueryAccountDoor.this, WorkInfo.StrMsg, Toast.LENGTH_SHORT);
					toast.show();
					// On failure, both the paging controls and the list area are hidden.
					setPageAreaVisibility(View.GONE);
					displayArea.setVisibility(View.GONE);
					break;
				case 1:
					//显示数据
					totalPage = msg.arg1;
					shownPage = page;
					displayArea.setVisibility(View.VISIBLE);
					// With a single page (totalPage 0) or none (-1), the paging controls are
					// hidden.
					if(totalPage < 1)
						setPageAreaVisibility(View.GONE);
					else
						setPageAreaVisibility(View.VISIBLE);
					// Both numbers are shown 1-based, e.g. page 1 with totalPage 2 reads 第2页 共3页.
					showTotalPage.setText("第"+(page+1)+"页    "+"共"+(totalPage+1)+"页");
					
					// The worker built new rows; they replace the list's and the adapter is notified
					// here on the UI thread.
					list.clear();
					list.addAll((List<HashMap<String, String>>) msg.obj);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 打开新窗口时创建调用的第一个函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去掉界面标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.queryaccountdoor);
		
		//获取控件
		IB_Back = (ImageButton) findViewById(R.id.queryaccountdoor_IB_Back);
		showTotalPage = (TextView) findViewById(R.id.queryaccountdoor_show_total_pages);
		firstPage = (ImageButton) findViewById(R.id.queryaccountdoor_IB_Front);
		frontPage = (ImageButton) findViewById(R.id.queryaccountdoor_IB_BackPage);
		nextPage = (ImageButton) findViewById(R.id.queryaccountdoor_IB_NextPage);
		lastPage = (ImageButton) findViewById(R.id.queryaccountdoor_IB_Last);
		displayArea = (RelativeLayout) findViewById(R.id.widget119);
		
		list = new ArrayList<HashMap<String, String>>();
		adapter = new SimpleAdapter(this, list, R.layout.door_authority, new String[]{"DoorName", "UsualPeriod"}, new int[]{R.id.door_name,R.id.usual_period});
		//显示页面
		setListAdapter(adapter);
		
		//设置返回按钮监听器
		IB_Back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				QueryAccountDoor.this.finish();
			}
		});
		
		//显示权限信息
		showAccountDoor();
		
		//首页监听器
		firstPage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// This always reloads, even when already on page 0.
				page = 0;
				showAccountDoor();
			}
		});
		
		//前一页监听器
		frontPage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(page != 0){
					//页数更改
					page--;
					showAccountDoor();
				}
			}
		});
		
		//后一页监听器
		nextPage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// page stays within 0..totalPage, since the previous and next buttons stop at the
				// two ends.
				if(page != totalPage){
					//页数更改
					page++;
					showAccountDoor();
				}
			}
		});
		
		//尾页监听器
		lastPage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(page != totalPage){
					//页数更改
					page = totalPage;
					showAccountDoor();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 显示权限信息
	 */
	private void showAccountDoor()
	{
		//弹出等待进度条
		waitDialog = ProgressDialog.show(QueryAccountDoor.this, null, "正在获取数据...", true);
		// Only Back cancels here. Restoring page from shownPage undoes a page change whose data
		// never arrived.
		waitDialog.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				//返回键取消等待
				if(keyCode == KeyEvent.KEYCODE_BACK){
					waitDialog.dismiss();
					threadId = 0;
					page = shownPage;
				}
				return false;
			}
		});
		
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				// The message comes from handler, so sendToTarget delivers it on the UI thread.
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putLong("threadId", Thread.currentThread().getId());
				message.setData(bundle);
				
				//发送报文
				int result = Process.QueryAccountDoor(LoginInfo.AccNum, "0", "0", "0");
				//发送失败
				if(result == 0){
					// The first request, with "0","0","0", is used only to learn AllRecSum; a
					// result of 0 means failure.
					message.what = 0;
					message.sendToTarget();
				}
				//发送成功
				else{
					//取得总页数，由arg1带给handler
					if(Integer.parseInt(QueryAccountDoorInfo.AllRecSum) % WorkInfo.ITEM_PER_PAGE == 0){
						// The last page index is ceil(AllRecSum / ITEM_PER_PAGE) - 1. With 10 per
						// page, 20 records give 1 and 25 give 2, while 0 records give -1.
						message.arg1 = Integer.parseInt(QueryAccountDoorInfo.AllRecSum) / WorkInfo.ITEM_PER_PAGE - 1;
					}
					else{
						message.arg1 = Integer.parseInt(QueryAccountDoorInfo.AllRecSum) / WorkInfo.ITEM_PER_PAGE;
					}
					
					//重发
					result = Process.QueryAccountDoor(LoginInfo.AccNum, (page*WorkInfo.ITEM_PER_PAGE+1)+"", (page*WorkInfo.ITEM_PER_PAGE+WorkInfo.ITEM_PER_PAGE)+"", QueryAccountDoorInfo.AllRecSum);
					// The request above asks for the 1-based record range of the current page,
					// passing the total from the first reply; e.g. page 2 with 10 per page asks
					// for records 21 to 30.
					if(result == 0){
						message.what = 0;
						message.sendToTarget();
					}
					else{
						// Each row holds four fields, but the adapter binds only DoorName and
						// UsualPeriod.
						List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> map;
						for(int i=0; i<QueryAccountDoorInfo.currentCount; ++i){
							map = new HashMap<String, String>();
							map.put("DeviceNum", QueryAccountDoorInfo.DeviceNum.get(i));
							map.put("DoorID", QueryAccountDoorInfo.DoorID.get(i));
							map.put("DoorName", QueryAccountDoorInfo.DoorName.get(i));
							map.put("UsualPeriod", QueryAccountDoorInfo.UsualPeriod.get(i));
							System.out.println(QueryAccountDoorInfo.UsualPeriod.get(i));
							
							rows.add(map);
						}
						
						message.obj = rows;
						message.what = 1;
						message.sendToTarget();
					}
				}
			}
		});
		// The id is stored before start(), so the handler already knows it when the reply arrives.
		threadId = thread.getId();
		thread.start();
	}
	
	/**
	 * 设置翻页控件可见性
	 * @param visibility
	 */
	private void setPageAreaVisibility(int visibility)
	{
		firstPage.setVisibility(visibility);
		frontPage.setVisibility(visibility);
		nextPage.setVisibility(visibility);
		lastPage.setVisibility(visibility);
		showTotalPage.setVisibility(visibility);
	}
}
