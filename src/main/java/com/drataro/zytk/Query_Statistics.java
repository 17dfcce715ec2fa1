/*
 * Shows a three-entry query menu and, while it is on screen, fetches the accounts linked to the
 * logged-in account on a worker thread. GetMutiAccInfo reports the outcome to handler as message
 * code 1 or 0; handler closes the wait dialog and, on success, records in WorkInfo whether a fund
 * account exists and its number. Menu taps open the card info, detail or monthly summary screen by
 * row position.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.drataro.common.LogManager;
import com.drataro.common.TableAdapter;
import com.drataro.global.LoginInfo;
import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.WorkInfo;

public class Query_Statistics extends Activity
{
	private ImageButton IB_Back;
	private ListView listview;
	ProgressDialog WaitDialog;
	
	/**
	 * icons and items are matched by index, and their order fixes the row positions the click
	 * switch relies on.
	 */
	private int[] icons = {R.drawable.querycardinfo_96,
						   R.drawable.querydetail_96,
						   R.drawable.querysummarize_96};			//图片序列
	private String[] items = {"帐户信息查询", "交易明细查询", "月交易汇总查询"};	//项目名称序列
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.querystatisticsmenu);
		
		// The dialog stays up until handler receives the query outcome.
		WaitDialog = ProgressDialog.show(this, null, "正在获取数据中...", true);	//显示等待框
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				GetMutiAccInfo();
			}
		}).start();
		
		TableAdapter adapter = new TableAdapter(Query_Statistics.this, items, icons);
		listview = (ListView)this.findViewById(R.id.QueryStatistics_LV_Menu);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				switch(arg2)
				{
					case 0:
					{
						LogManager.d("Manage_Fundacc", "帐户信息查询");
						Intent intent0 = new Intent(Query_Statistics.this, Query_CardInfo.class);
						startActivity(intent0);
						break;
					}
					case 1:
					{
						LogManager.d("Manage_Fundacc", "交易明细查询");
						Intent intent1 = new Intent(Query_Statistics.this, Query_Detail.class);
						startActivity(intent1);
						break;
					}
					case 2:
					{
						LogManager.d("Manage_Fundacc", "月交易汇总查询");
						Intent intent2 = new Intent(Query_Statistics.this, Query_Summarize.class);
						startActivity(intent2);
						break;
					}
					default:
						break;
				}
			}
		});
		
		IB_Back = (ImageButton)findViewById(R.id.QueryStatistics_IB_Back);
		IB_Back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
	}
	
	private void GetMutiAccInfo()
	{
		// Runs on the worker thread; only the outcome code is sent, and on success the handler
		// reads the accounts from MutiAccQueryInfo.
		if(com.drataro.process.Process.MutiAccQuery(LoginInfo.AccNum) == 1)
		{
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
		else
		{
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	
	/*处理消息
	 * 
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			WaitDialog.dismiss();
			switch(msg.what)
			{
				case 0:
					Toast.makeText(Query_Statistics.this, WorkInfo.StrMsg, Toast.LENGTH_LONG).show();
					break;
				case 1:
					LogManager.d("Process.MutiAccQuery", "获取关联帐户信息成功");
					// Scans accounts in order and stops at the first with class 1, storing its
					// number; each other account seen before it sets the state to 0, so the state
					// ends as 1 only if a fund account exists, and stays unchanged when
					// AccNumCount is 0.
					for(int i=0; i<MutiAccQueryInfo.AccNumCount; i++)
					{
						if(MutiAccQueryInfo.AccClass[i].equals("1"))		//账户类别 =1 为资金账户
						{
							WorkInfo.iOpenFundAccState = 1;        //提取资金账户帐号
							WorkInfo.FundAccNum =  MutiAccQueryInfo.AccNum[i];
							LogManager.d("资金帐户帐号：", WorkInfo.FundAccNum);
							break;
						}
						else
						{
							WorkInfo.iOpenFundAccState = 0;
							LogManager.d("资金帐户帐号：", "没有开通");
						}
					}
					break;
			}
		}
	};

}
