/*
 * Lists the accounts whose loss can be reported and sends a loss report for the one the user taps
 * and confirms. Eligible accounts have status "1" and a class other than "1"; all of them are
 * listed when CheckLogInAccMainAcc returns 0, otherwise only the logged-in account. The report
 * runs on a worker thread calling Process.ReportLost, and its result reaches the main-thread
 * handler tagged with the thread id in the message bundle. On success a dialog is shown whose
 * confirm button updates the shared MutiAccQueryInfo counts and status, then closes the screen.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.drataro.process.Process;

import java.util.ArrayList;
import java.util.HashMap;

public class Report_Loss extends Activity
{
	private ImageButton IB_Back;
	private ListView LV_AccNum;

	private SimpleAdapter mSimpleAdapter_Loss;
	private ProgressDialog WaitDialog;
	
	private ArrayList<HashMap<String, Object>> listItem_Record = new ArrayList<HashMap<String, Object>>();

	/**
	 * Row position last tapped; it indexes EffectAccNum, because rows and EffectAccNum entries are
	 * added in the same order.
	 */
	public int AccNumAdd = 0;
	/**
	 * Sized to AccNumCount when the activity object is built; only the first as many slots as
	 * there are rows are filled, the rest stay null.
	 */
	public String EffectAccNum[] = new String[MutiAccQueryInfo.AccNumCount];
	public String AccountInfo_strs[] = new String[MutiAccQueryInfo.AccNumCount];

	/**
	 * Id of the report thread whose result is awaited; a key press on the wait dialog sets it to 0
	 * so the late result is ignored.
	 */
	private long threadId=0;
	
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);			
			if(msg.getData().getLong("threadId")==threadId)
			  {
				WaitDialog.dismiss();
				switch (msg.what) 
				{
				case 0:
					Toast.makeText(Report_Loss.this, WorkInfo.StrMsg,Toast.LENGTH_LONG).show();	
					break;
				case 1:
					RefreshMutiAccInfo();
				break;
				}	
			  }
		}
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.reportloss);
		
		IB_Back = (ImageButton)findViewById(R.id.reportloss_IB_Back);
		
		LV_AccNum = (ListView)findViewById(R.id.ReportLoss_LV_AccNum);
		

		mSimpleAdapter_Loss = new SimpleAdapter(Report_Loss.this,listItem_Record,
				R.layout.report_loss_list,
				new String[] {"accNum","acc_Num","accName","acc_Name","accState","acc_State"}, 
				new int[] {R.id.rliwidget34,R.id.accnum_reportitem,R.id.rliwidget36,
				R.id.accname_reportitem,R.id.rliwidget38, R.id.accstate}	
		);
		
		// Filled once here, so the list does not change while the screen is open; success closes
		// the screen instead of refreshing it.
		SetListView(listItem_Record);
		LV_AccNum.setVisibility(View.VISIBLE);
		LV_AccNum.setAdapter(mSimpleAdapter_Loss);
		LV_AccNum.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
			{	
				AccNumAdd = position;			
				AlertDialog(position);
			}
		});	
		
		IB_Back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				Report_Loss.this.finish();
			}
		});
	}
	
	/**
	 * The position is captured by the confirm listener and passed to the worker thread, so it does
	 * not depend on AccNumAdd being changed later.
	 */
	public void AlertDialog(final int iposition)
	{
		final CreateAlertDialogText alert = new CreateAlertDialogText(Report_Loss.this, R.layout.reportloss_confirm);
		final Button confirm = alert.getConfirmButton();
		Button cancleButton = alert.getCancleButton();
		
		confirm.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				WaitDialog=ProgressDialog.show(Report_Loss.this,null,"正在通讯中...", true);
				WaitDialog.setOnKeyListener(new OnKeyListener()
				{
					//按键时关闭等待框，并忽略本次挂失结果
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						threadId=0;
						WaitDialog.dismiss();
						return false;
					}
				});
				Thread report_LossProcessThread=new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Report_LossProcess(iposition);
					}
				});
				// Stored before start; the handler runs on this same main thread, so the id is in
				// place before the result is handled.
				threadId=report_LossProcessThread.getId();
				report_LossProcessThread.start();
				
				alert.dismissDialog();
			}
		}); 
		
		cancleButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				alert.dismissDialog();
			}
		});
	}
	
	/**
	 * Runs on the worker thread and always sends exactly one message; Message.obtain(handler) sets
	 * the target that sendToTarget delivers to, and any result other than 1 counts as failure and
	 * shows WorkInfo.StrMsg.
	 */
	private void Report_LossProcess(int iposition)
	{
		//挂失请求
		int iResult = Process.ReportLost("1", this.EffectAccNum[iposition], LoginInfo.AccNum, WorkInfo.TradePassword);
		//向handler发消息   	 
		Message msg = Message.obtain(handler);   
		Bundle data=new Bundle();
		data.putLong("threadId", Thread.currentThread().getId());
		msg.setData(data);
		if(iResult == 1)
			msg.what = 1;
		else
			msg.what = 0;
        msg.sendToTarget();
	}
	
	/**
	 * The shared counts and status change only when the dialog's confirm button is pressed, and
	 * the screen then closes.
	 */
	private void RefreshMutiAccInfo()
	{
		final CreateAlertDialogText alert = new CreateAlertDialogText(Report_Loss.this, R.layout.purse_transfer_confirm);
		final Button confirm = alert.getConfirmButton();
		TextView title = alert.getTitle();
		TextView message = alert.getMessage();
		
		title.setText("挂失成功提示");
		message.setText("挂失成功");
		
		confirm.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				MutiAccQueryInfo.EffectAccNumCount--;
				MutiAccQueryInfo.LossAccNumCount++;
				
				// The loop does not stop at the first match, so every entry with the reported
				// account number gets status "2".
				for(int i=0; i< MutiAccQueryInfo.AccNumCount; i++)
				{
					if(EffectAccNum[AccNumAdd].equals(MutiAccQueryInfo.AccNum[i]))
						MutiAccQueryInfo.AccStatus[i] = "2";
				}
				
				Report_Loss.this.finish();
			}
		});
	}
	
	/**
	 * The label keys hold fixed captions; only the acc_ keys carry account data.
	 */
	private void SetListView(ArrayList<HashMap<String, Object>> listItem)
	{
		listItem.clear();
		
		int iEffectCount = 0;
		
		if(CheckLogInAccMainAcc(LoginInfo.AccNum) == 0)//登录的为某一方主卡
		{		
			for(int i=0; i<MutiAccQueryInfo.AccNumCount; i++)
			{
				if(MutiAccQueryInfo.AccStatus[i].equals("1") && !MutiAccQueryInfo.AccClass[i].equals("1"))
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("accNum","帐        号:");
					map.put("acc_Num", MutiAccQueryInfo.AccNum[i]);				
					map.put("accName","账户姓名:");
					map.put("acc_Name", MutiAccQueryInfo.AccName[i]);
					map.put("accState","账户状态:");
					map.put("acc_State", "有效");					
					listItem.add(map);
					
					EffectAccNum[iEffectCount] = MutiAccQueryInfo.AccNum[i];
					iEffectCount++;
				}
			}	
		}		
		else//登录卡号为附卡一般主卡
		{
			
			// Stops at the first entry matching the logged-in account whether or not it is
			// eligible, so this branch gives at most one row.
			for(int i=0; i<MutiAccQueryInfo.AccNumCount; i++)
			{		
				//判断帐号是否相同
				if(MutiAccQueryInfo.AccNum[i].equals(LoginInfo.AccNum))
				{				
					if(MutiAccQueryInfo.AccStatus[i].equals("1") && !MutiAccQueryInfo.AccClass[i].equals("1"))
					{						
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("accNum","帐        号:");
						map.put("acc_Num", MutiAccQueryInfo.AccNum[i]);				
						map.put("accName","账户姓名:");
						map.put("acc_Name", MutiAccQueryInfo.AccName[i]);
						map.put("accState","账户状态:");
						map.put("acc_State", "有效");
						map.put("accstate_reportitem","有效");
						listItem.add(map);
						
						EffectAccNum[iEffectCount] = MutiAccQueryInfo.AccNum[i];
						iEffectCount++;
					}
					break;					
				}
			}	
		}

		mSimpleAdapter_Loss.notifyDataSetChanged();
		
		if(iEffectCount == 0)
			Toast.makeText(Report_Loss.this, "没有需要挂失的卡户",Toast.LENGTH_LONG).show();	
	}		
	
	/**
	 * Returns 1 only when the logged-in account is found and has an AccType other than "0" and an
	 * AccClass other than "1"; if the account is not in the list the result stays 0, so all
	 * eligible accounts are listed.
	 */
	private int CheckLogInAccMainAcc(String LogInAcc)
	{
		int iState = 0;
		
		for(int i=0; i<MutiAccQueryInfo.AccNumCount; i++)
		{
			if(MutiAccQueryInfo.AccNum[i].equals(LogInAcc))
			{
				//判断登录卡类型
		    	if(MutiAccQueryInfo.AccType[i].equals("0") || MutiAccQueryInfo.AccClass[i].equals("1"))//主卡或配卡或者为资金帐簿
		    	   iState = 0;
		       	else
		       	   iState = 1;
				break;	
			}
		}
		return iState;
	}	
}
