/*
 * Runs a five-item grid menu of self-service actions that share one trade-password check. Loss and
 * unlock first run an account query on a worker. Its what -1 reply makes handler branch on
 * isLostActivity, count eligible cards in MutiAccQueryInfo and, if there are any, go on to the
 * password step. StartCheckedActivity opens a page at once when WorkInfo already marks the
 * password as verified; otherwise a worker runs Process.CheckPassword. On success that worker
 * caches the verified state and password in WorkInfo and returns a code that handler maps to a
 * page. Every worker reply carries its thread id, and handler drops any that does not match
 * threadId.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drataro.global.LoginInfo;
import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.WorkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Self-service menu. Loss and unlock first query all accounts and then check the trade password.
 * Password change, door apply and fund setting only check the password.
 */
public class SelfService extends Activity 
{
	//声明变量
	private long exitTime = 0;
	private GridView showItem;
	private SimpleAdapter showItemAdapter;
	private String TradePassword;
	private ProgressDialog waitDialog;
	/**
	 * Set before the account query so handler's -1 branch knows whether loss or unlock was picked.
	 */
	private boolean isLostActivity;
	/**
	 * Id of the worker whose reply handler will accept; 0 after the user cancels a wait.
	 */
	private long threadId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		setContentView(R.layout.integrated_query);			
		// Icons and labels are paired by index, and the grid position chosen in onItemClick
		// follows this order: 0 loss, 1 unlock, 2 password, 3 door apply, 4 fund setting.
		int [] icon = {R.drawable.reportloss, R.drawable.reportunloss, R.drawable.modifypassword,
				R.drawable.door_password, R.drawable.setfundacc};
		String [] item = {"卡片挂失","卡片解挂","修改密码","开门申请","资金设置"};
				
		showItem = (GridView)findViewById(R.id.integrated_query_table);
		showItemAdapter = new SimpleAdapter(this,getData(icon,item),R.layout.menuitem,
				new String[] {"icon","item"}, new int[] {R.id.icon,R.id.text});
		showItem.setAdapter(showItemAdapter);
		showItem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				switch(arg2)
				{
					case 0:  //卡片挂失
					{
						isLostActivity = true;
						GetMutiAccInfo();
						break;
					}
					case 1:  //卡片解挂
					{
						isLostActivity = false;
						GetMutiAccInfo();
						break;
					}
					case 2:  //修改密码
					{
						// actNum 3 and 4 come back as handler codes for the same pages. Fund
						// setting passes 0 because 0 means failure in handler;
						// CheckTransPWDProcess turns it into 5.
						StartCheckedActivity(3, Modify_Password.class);
						break;
					}
					case 3:  //开门申请
					{
						StartCheckedActivity(4, OpenDoorApply.class);
						break;
					}
					case 4:  //资金设置
					{
						StartCheckedActivity(0, Set_FundAcc.class);
						break;
					}
				}
			}		
		});		
	}
	
	/**
	 * 返回键操作控制
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event)
	{
		boolean deal = true;
		if (keyCoder == KeyEvent.KEYCODE_BACK)
		{
			// A press more than 2000 ms after the last one only warns and records the time.
			// Example: presses at 10000 and 11500 differ by 1500, so the second finishes and exits
			// the process.
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} 
			else
			{
				finish();
				System.exit(0);
			}
		} 
		else
		{
			deal = super.onKeyDown(keyCoder, event);
		}
		return deal;
	}		

	/**
	 * 设置列表
	 */
	private List<HashMap<String, Object>> getData(int [] icon, String [] item)
	{
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		
		// Counts by icon length, so item needs at least as many entries.
		for (int i = 0; i < icon.length; i++)
		{						   
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("icon",icon[i]);
			map.put("item",item[i]);
			list.add(map);
		}
		return list;
	}
	
	/**
	 * 已验证交易密码时直接打开页面，否则先验证（actNum见CheckTransPWDProcess）
	 */
	private void StartCheckedActivity(int actNum, Class<?> activity)
	{
		// 0 means not yet verified in this session; once CheckTransPWDProcess sets 1, later picks
		// skip the password dialog.
		if(WorkInfo.TPWDCheckState == 0)  //未验证交易密码
		{
			VerifyPassword(actNum);
		}
		else
		{
			Intent intent = new Intent(SelfService.this, activity);
			startActivity(intent);
		}
	}
	
	/**
	 * 验证交易密码
	 */
	private void VerifyPassword(final int actNum)
	{
		final AlertDialog checkpwdDlg = new AlertDialog.Builder(this).create();
		LayoutInflater factory = LayoutInflater.from(SelfService.this); 		
		final View dialogView = factory.inflate(R.layout.proving_trade_password, null);		
		checkpwdDlg.setView(dialogView);
		checkpwdDlg.show();
		
		//定义窗口的几个部件
		final Window dialogWindow = checkpwdDlg.getWindow();
		// After show, the window content is replaced with the layout, so the buttons and input
		// field are looked up through dialogWindow, not dialogView.
		dialogWindow.setContentView(R.layout.proving_trade_password);
		Button confirm = (Button)dialogWindow.findViewById(R.id.trade_password_confirm);
        Button cancle =(Button)dialogWindow.findViewById(R.id.trade_password_cancle);
        
        //确定事件
        confirm.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				//关闭输入密码对话框
				checkpwdDlg.cancel();
				
				//取EditText里的内容
				EditText ET_TradePassword = (EditText)dialogWindow.findViewById(R.id.trade_password_input);  
				TradePassword = ET_TradePassword.getText().toString(); 
				
				// Empty input only shows a toast; the dialog is already cancelled, so the user
				// must pick the item again.
				if (!TradePassword.equals(""))
				{
					//密码转换成8位
					StringBuffer sbTemp = new StringBuffer();
					int iLength = TradePassword.length();
					for (int i = 0; i < 8 - iLength; i++)
					{
						sbTemp.append("0");
					}
					TradePassword = sbTemp.toString()+TradePassword;
							
					//提示对话框
					waitDialog = ProgressDialog.show(SelfService.this, null, "正在验证密码...", true);
					// Any key cancels this wait, while the query wait in GetMutiAccInfo reacts
					// only to back.
					waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
					{
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
						{
							threadId = 0;
							waitDialog.dismiss();
							return false;
						}
					});
					
					//新建线程处理交易密码验证
					Thread checkPwdThread = new Thread(new Runnable()
					{ 
					    @Override  
					    public void run(){  					       		
					       	CheckTransPWDProcess(actNum);  //验证交易密码交易 
					    }  
					});		
					threadId = checkPwdThread.getId();
					checkPwdThread.start();  //线程启动
				}
				else
				{
					Toast.makeText(SelfService.this, "密码不能为空！", Toast.LENGTH_LONG).show();							
				}	
			}
        });

        //取消事件
        cancle.setOnClickListener(new View.OnClickListener()
        {
        	@Override
			public void onClick(View arg0)
			{
        		checkpwdDlg.cancel();
			}
        });
	}
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Both workers store their id under this key, so one handler serves the query and the
			// password check.
			if(msg.getData().getLong("threadId") == threadId)
			{
				if(waitDialog != null)
				{
					waitDialog.dismiss();
				}
				
				// 0 is failure, 1 to 5 open pages after a successful password check, and -1 means
				// the account query finished.
				switch(msg.what)
				{
					case 0:  //查询失败
					{
						Toast.makeText(SelfService.this, WorkInfo.StrMsg, Toast.LENGTH_SHORT).show();
						break;
					}	
					case 1:  //挂失操作
					{
						Intent intent1 = new Intent(SelfService.this, Report_Loss.class);			
						startActivity(intent1);
						break;
					}
					case 2:  //解挂操作
					{
						Intent intent2 = new Intent(SelfService.this, Report_UnLoss.class);			
						startActivity(intent2);
						break;
					}
					case 3:  //修改密码
					{
						Intent intent3 = new Intent(SelfService.this, Modify_Password.class);			
						startActivity(intent3);
						break;
					}
					case 4:  //开门申请
					{						
						Intent intent4 = new Intent(SelfService.this, OpenDoorApply.class);			
						startActivity(intent4);
						break;
					}
					case 5:  //资金设置
					{						
						Intent intent5 = new Intent(SelfService.this, Set_FundAcc.class);			
						startActivity(intent5);
						break;
					}
					case -1:  //判断是挂失还是解挂
					{
						if(isLostActivity)
						{
							// Each branch checks for eligible cards before reaching the password
							// step.
							startReportLostActivity();
						}
						else
						{
							startReportUnlostActivity();
						}
						
						break;
					}
				}
			}
		}	
	};
	
	/**
	* 验证交易密码
	*/
    private void CheckTransPWDProcess(int actNum)
    {
    	// Reads the TradePassword field, which the main thread sets before starting this worker.
    	int iResult = com.drataro.process.Process.CheckPassword(LoginInfo.AccNum,TradePassword);
    	Message msg = Message.obtain(handler);
		Bundle data = new Bundle();
		data.putLong("threadId",Thread.currentThread().getId());
		msg.setData(data);
    	
    	if (iResult == 1)
		{
			// Code 0 is remapped to 5 so fund setting is not mistaken for failure.
			if(actNum == 0)
			{
				WorkInfo.TPWDCheckState = 1;
				WorkInfo.TradePassword = TradePassword;
				msg.what = 5; //设置资金帐户
			}
			else
			{
				msg.what = actNum;
				WorkInfo.TPWDCheckState = 1;
				WorkInfo.TradePassword = TradePassword;
			}			
		}
		else
		{ 
			// A failed check resets the verified flag, so the next pick asks for the password
			// again.
			WorkInfo.TPWDCheckState = 0;
			msg.what = 0;
		}
		msg.sendToTarget();
    }
    
    /**
	 * 获取多帐户资料接口
	 */
	private void GetMutiAccInfo()
	{
		waitDialog = ProgressDialog.show(SelfService.this, null, "正在获取数据中...", true);
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) 
			{
				// Only the back key cancels this wait; other keys leave it running.
				if (arg1 == KeyEvent.KEYCODE_BACK)
				{
					threadId = 0;
					waitDialog.dismiss();
				}
				return false;
			}
		});
		Thread getMutiAccInfoThread = new Thread(new Runnable()
		{ 
			@Override  
			public void run()
			{ 					       		
				int iResult = com.drataro.process.Process.MutiAccQuery(LoginInfo.AccNum);
				Message msg = Message.obtain(handler);
				Bundle data = new Bundle();
				data.putLong("threadId",Thread.currentThread().getId());
				msg.setData(data);
				
				// Success gives -1, after which the eligibility checks read MutiAccQueryInfo.
				if(iResult == 1)
				{
					msg.what = -1;
				}
				else
				{
					msg.what = 0;
				}
				msg.sendToTarget();
			}  
		});		
		threadId = getMutiAccInfoThread.getId();
		getMutiAccInfoThread.start();  //线程启动
	}
	
	/**
	 * 开启卡片挂失页面
	 */
	private void startReportLostActivity()
	{
		if(CheckCanLossAcc() == 0)  //没有有效卡片
		{
			Toast.makeText(SelfService.this, "没有有效卡户", Toast.LENGTH_LONG).show();
		}
		else  //有有效卡户
		{
			StartCheckedActivity(1, Report_Loss.class);
		}
	}
	
	/**
	 * 开启卡片解挂页面
	 */
	private void startReportUnlostActivity()
	{
		// Unlock is offered only when LoginInfo.UnLostState is "1"; otherwise the user just sees a
		// toast.
		if(LoginInfo.UnLostState.equals("1"))  //系统开通解卡功能
		{
			if(CheckCanUnLossAcc() == 0)  //没有卡片可解，即没有挂失卡
			{
				Toast.makeText(SelfService.this, "没有挂失卡户", Toast.LENGTH_LONG).show();
			}
			else  //有挂失卡
			{
				StartCheckedActivity(2, Report_UnLoss.class);
			}
		}
		else
		{
			Toast.makeText(SelfService.this, "系统没有开通此功能", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * 查询是否有可挂失卡户
	 */
	private int CheckCanLossAcc()
	{
		int iCanLossAcc = 0;
		// Main-card path counts every status "1" account not of class "1". Example: A status 1
		// class 2, B status 1 class 1, C status 2 gives 1.
		if(CheckLogInAccMainAcc(LoginInfo.AccNum) == 0)  //查询登录帐户是否为主卡,0主卡，1副卡,将该主卡下可挂失卡数记录		
		{		
			for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++)  //卡片状态1为正常,2为挂失
			{
				if(MutiAccQueryInfo.AccStatus[i].equals("1"))  //查询帐目状态是否为正常
				{
					if(!MutiAccQueryInfo.AccClass[i].equals("1"))  //AccClass为1的帐户不计入
					{
						iCanLossAcc++;
					}										
				}																		
			}
		}
		else  //附属卡时只查询登录帐户本身
		{
			// Sub-card path checks only the first entry matching the login account, so the count
			// is 0 or 1.
			for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++)
			{
				if(MutiAccQueryInfo.AccNum[i].equals(LoginInfo.AccNum))
				{
					if(MutiAccQueryInfo.AccStatus[i].equals("1"))
					{
						if(!MutiAccQueryInfo.AccClass[i].equals("1"))  //AccClass为1的帐户不计入
						{
							iCanLossAcc++;	
						}	
					}			
					break;
				}													
			}	
		}
		
		return iCanLossAcc;
	}

	/**
	 * 查询登录帐户是否为主卡
	 */
	private int CheckLogInAccMainAcc(String LogInAcc)
	{
		// Same rule as Report_UnLoss: type "0" or class "1" counts as main, and an account not
		// found also yields 0.
		int iState = 0;  //0为主卡，1为附属卡
		for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++)
		{
			if(MutiAccQueryInfo.AccNum[i].equals(LogInAcc))
			{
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
	
	/**
	 * 查询是否有可解挂卡
	 */
	private int CheckCanUnLossAcc()
	{
		int iCanUnLossAcc = 0;
		// Uses the same selection as Report_UnLoss.SetListView, so a nonzero count here means that
		// page lists at least one row from the same data.
		if(CheckLogInAccMainAcc(LoginInfo.AccNum) == 0)  //查询登录帐户是否为主卡，否则只能针对该附属卡解挂
		{		
			for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++)  //卡片状态1为正常,2为挂失
			{
				if(MutiAccQueryInfo.AccStatus[i].equals("2"))
				{
					if(!MutiAccQueryInfo.AccClass[i].equals("1"))  //AccClass为1的帐户不计入
					{
						iCanUnLossAcc++;	
					}										
				}																		
			}
		}
		else  //附属卡时只查询登录帐户本身
		{
			for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++)
			{
				if(MutiAccQueryInfo.AccNum[i].equals(LoginInfo.AccNum))
				{
					if(MutiAccQueryInfo.AccStatus[i].equals("2"))
					{
						if(!MutiAccQueryInfo.AccClass[i].equals("1"))  //AccClass为1的帐户不计入
						{
							iCanUnLossAcc++;	
						}	
					}
					break;
				}												
			}	
		}
		
		return iCanUnLossAcc;
	}
	
}
