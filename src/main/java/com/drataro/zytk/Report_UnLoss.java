/*
 * Lists the logged-in user's reported-lost accounts from the shared MutiAccQueryInfo arrays and
 * unfreezes the one the user taps. SetListView fills the rows and records each row's account
 * number in LossAccNum at the same index. A tap saves the position and opens a confirm dialog.
 * Confirming starts a worker that calls Process.ReportLost and posts the result to handler, tagged
 * with the worker's thread id. On success, the success dialog's confirm button updates the shared
 * counts and account status, then closes the page.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateAlertDialogText;
import com.drataro.global.LoginInfo;
import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.WorkInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class Report_UnLoss extends Activity 
{
	//声明变量
	private ImageButton IB_Back;
	private ListView LV_AccNum;
	private SimpleAdapter mSimpleAdapter_UnLoss;
	/**
	 * Backs the adapter; SetListView clears and refills this same list object, so the adapter
	 * needs no new data source.
	 */
	private ArrayList<HashMap<String, Object>> listItem_Record = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog WaitDialog;
	/**
	 * Position of the last tapped row; the success path reads it to find which account to mark as
	 * normal.
	 */
	public int AccNumAdd = 0;

	/**
	 * Sized from AccNumCount when the activity is constructed; entry i holds the account number
	 * shown in row i.
	 */
	public String[] LossAccNum = new String[MutiAccQueryInfo.AccNumCount];
	public String[] AccountInfo_strs = null;
	/**
	 * Id of the worker whose reply is wanted; 0 means the wait was cancelled, so no reply matches.
	 */
	private long threadId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportunloss);
		
		IB_Back = (ImageButton)findViewById(R.id.ReportUnLoss_IB_Back);		
		LV_AccNum = (ListView)findViewById(R.id.ReportUnLoss_LV_AccNum);		
		
		mSimpleAdapter_UnLoss = new SimpleAdapter(this, listItem_Record, R.layout.report_unloss_list,
				new String[] {"accNum","acc_Num","accName", "acc_Name","accState", "acc_State"},
				new int[] {R.id.rliwidget34,R.id.accnum_reportitem,R.id.rliwidget36,R.id.accname_reportitem,R.id.rliwidget38,R.id.accstate});
		
		// Runs after the adapter is built because SetListView calls notifyDataSetChanged on it.
		SetListView(listItem_Record);		
		LV_AccNum.setVisibility(ListView.VISIBLE);
		LV_AccNum.setAdapter(mSimpleAdapter_UnLoss);
		LV_AccNum.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Saved because RefreshMutiAccInfo reads AccNumAdd, not the dialog's position
				// argument.
				AccNumAdd = arg2;				
				AlertDialog(arg2);			
			}	
		});

		IB_Back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
	}
	
	/**
	 * 弹出解挂确认窗口
	 */	
	public void AlertDialog(final int iposition)
	{
		final CreateAlertDialogText alert = new CreateAlertDialogText(Report_UnLoss.this, R.layout.reportunloss_confirm);
		Button confirm = alert.getConfirmButton();
		Button cancleButton = alert.getCancleButton();

		confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				WaitDialog = ProgressDialog.show(Report_UnLoss.this, null, "正在通讯中...", true);
				// Any key, not only back, zeroes threadId and closes the wait; the worker still
				// runs, but handler drops its reply. Returning false lets the key pass on.
				WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface arg0, int arg1,KeyEvent arg2) 
					{	
						threadId = 0;
						WaitDialog.dismiss();
						return false;
					}					
				});
				Thread report_UnLossProcessThread = new Thread(new Runnable()
				{ 
					@Override  
					public void run()
					{  
						Report_UnLossProcess(iposition);					
					}  
				});			
				// Only this worker's reply passes handler's id check; starting another replaces
				// it.
				threadId = report_UnLossProcessThread.getId();
				report_UnLossProcessThread.start();	
				alert.dismissDialog();
			}	
		});
		cancleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				alert.dismissDialog();
			}
		});
	}

	Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Replies from cancelled or replaced workers are ignored, so the wait dialog and the
			// result are left alone.
			if(msg.getData().getLong("thread") == threadId)
			{
				WaitDialog.dismiss();
				switch (msg.what) 
				{
					case 1:
					{
						RefreshMutiAccInfo();
							
						break;
					}
					case 0:
					{
						Toast.makeText(Report_UnLoss.this, WorkInfo.StrMsg, Toast.LENGTH_LONG).show();
						break;
					}
				}
			}	
		}		
	};
	
	/**
	* 卡户解挂接口
	*/
	private void Report_UnLossProcess(int iposition)
	{
		// The account is chosen by row position through LossAccNum; the trade password comes from
		// WorkInfo, where SelfService stores it after verification.
		int iResult = com.drataro.process.Process.ReportLost("2",LossAccNum[iposition],LoginInfo.AccNum,WorkInfo.TradePassword);
		// Runs on the worker thread; the message is bound to handler so sendToTarget delivers it
		// on the main thread.
		Message msg = Message.obtain(handler);
		Bundle data = new Bundle();
		data.putLong("thread",Thread.currentThread().getId());
		msg.setData(data);

		// Only a result of 1 counts as success; any other value becomes what 0.
		if (iResult == 1)
		{
			msg.what = 1;
		}
		else
		{ 
			msg.what = 0;
		}
		msg.sendToTarget();
	}		
	
	/**
	 * 解挂成功后提示并刷新帐户信息
	 */
	private void RefreshMutiAccInfo()
	{
		CreateAlertDialogText alert = new CreateAlertDialogText(Report_UnLoss.this, R.layout.purse_transfer_confirm);
		Button confirm = alert.getConfirmButton();
		
		TextView title = alert.getTitle();
		TextView message = alert.getMessage();
		title.setText("解挂成功提示");
		message.setText("解挂成功");
		
		confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{			
				// Shared counts are adjusted locally instead of querying again: one more effective
				// account, one fewer lost account.
				MutiAccQueryInfo.EffectAccNumCount++;  //有效帐户个数
				MutiAccQueryInfo.LossAccNumCount--; //挂失帐户个数
				// Every entry whose number equals the chosen account is set to status "1".
				for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++)  //卡户状态
				{
					if(LossAccNum[AccNumAdd].equals(MutiAccQueryInfo.AccNum[i]))
					{
						MutiAccQueryInfo.AccStatus[i] = "1";
					}
				}								
				finish();
			}	
		});		
	}
	
	/** 
	 * 列表取数
	 */
	private void SetListView(ArrayList<HashMap<String, Object>> listItem)
	{		
		// Cleared first so a repeated call does not duplicate rows.
		listItem.clear();
		int iLossCount = 0;
		// Main-card path. Example: A status 1, B status 2 class 2, C status 2 class 1 gives one
		// row, B, with LossAccNum[0] = B.
		if(CheckLogInAccMainAcc(LoginInfo.AccNum) == 0)  //查询登录帐户是否为主卡，否则只能针对该附属卡解挂
		{		
			for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++)  //卡片状态1为正常,2为挂失
			{
				if(MutiAccQueryInfo.AccStatus[i].equals("2"))
				{
					if(!MutiAccQueryInfo.AccClass[i].equals("1"))  //AccClass为1的帐户不显示
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("accNum", "帐        号:");   
						map.put("acc_Num", MutiAccQueryInfo.AccNum[i]);
						map.put("accName", "账户姓名:");
						map.put("acc_Name", MutiAccQueryInfo.AccName[i]);
						map.put("accState", "账户状态:");
						map.put("acc_State", "挂失");
						listItem.add(map);
						
						// iLossCount advances with each added row, so LossAccNum stays aligned
						// with list positions.
						LossAccNum[iLossCount] = MutiAccQueryInfo.AccNum[i];  //将挂失卡号保存
						iLossCount++;
					}											
				}																		
			}
		}
		else  //附属卡时只处理登录帐户本身
		{
			for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++)
			{
				// Sub-card path: stops at the first entry matching the login account, so at most
				// one row is listed.
				if(MutiAccQueryInfo.AccNum[i].equals(LoginInfo.AccNum))
				{
					if(MutiAccQueryInfo.AccStatus[i].equals("2"))
					{
						if(!MutiAccQueryInfo.AccClass[i].equals("1"))  //AccClass为1的帐户不显示
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("accNum", "帐        号:");   
							map.put("acc_Num", MutiAccQueryInfo.AccNum[i]);
							map.put("accName", "账户姓名:");
							map.put("acc_Name", MutiAccQueryInfo.AccName[i]);
							map.put("accState", "账户状态:");
							map.put("acc_State", "挂失");
							listItem.add(map);
							
							LossAccNum[iLossCount] = MutiAccQueryInfo.AccNum[i];  //将挂失卡号保存
							iLossCount++;									
						}	
					}
					break;
				}												
			}	
		}
		mSimpleAdapter_UnLoss.notifyDataSetChanged();
		// With nothing to show, a toast appears but the page stays open with an empty list.
		if(iLossCount == 0 )
		{
			Toast.makeText(Report_UnLoss.this, "没有需要解挂的卡户", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 查询登录帐户是否为主卡
	 */
	private int CheckLogInAccMainAcc(String LogInAcc)
	{
		// Stays 0, meaning main card, when the login account is not found.
		int iState = 0;  //0为主卡，1为附属卡
		for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++)
		{
			if(MutiAccQueryInfo.AccNum[i].equals(LogInAcc))
			{
				// Type "0" or class "1" counts as a main card; any other combination counts as a
				// sub-card.
				if(MutiAccQueryInfo.AccType[i].equals("0") || MutiAccQueryInfo.AccClass[i].equals("1"))
				{
					iState = 0;  //主卡
				}
				else
				{
					iState = 1;  //附属卡
				}
				break;
			}
		}
		
		return iState;
	}
}
