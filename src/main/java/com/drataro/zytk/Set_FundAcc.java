/*
 * Lets a user open a fund account and set its automatic transfer options: whether to transfer, the
 * threshold and the amount. onCreate reads WorkInfo.iOpenFundAccState to pick the starting state.
 * When that state is 1, the open checkbox is locked and a background thread queries the current
 * settings; otherwise only the open checkbox can be used. Submit checks the two text fields, asks
 * for confirmation, then runs FundAccProcess on a new thread in one of three modes. Worker threads
 * report to the main thread through handler, tagging each Message with their thread id, so results
 * from threads abandoned on the wait dialog are ignored.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateAlertDialogText;
import com.drataro.global.LoginInfo;
import com.drataro.global.OpenFundAccInfo;
import com.drataro.global.QueryFundAccInfo;
import com.drataro.global.WorkInfo;

public class Set_FundAcc extends Activity {
	
	private ImageButton IB_Back;
	private Button Bt_Set;
	private CheckBox CB_OpenFunAcc;
	private CheckBox CB_AutoTrans;
	private EditText ET_Thresholds;
	private EditText ET_MoneyTrans;
	
	//是否自动划拨申请;
	private String AutoTrans = "0";
	//申请划拨门限;
	private String Thresholds = "";
	//申请划拨的金额;
	private String MoneyTrans = "";
	
	/**
	 * Parsed copies of the two fields, used only to compare the amount with the threshold; the
	 * strings, not these longs, are what FundAccProcess sends.
	 */
	private long LngThresholds = 0;
	private long LngMoneyTrans = 0;
	
	//等待提示框;
	ProgressDialog WaitDialog;
	
	//是否能设置，如果第一次打开不能设置，只能循点提交申请按钮;
	private int OpenFundAccsetClickable = 0;
	
	/**
	 * Id of the thread expected to deliver the query result, or 0 once the user abandons it with a
	 * key on the wait dialog; handler drops messages whose id matches neither this nor
	 * fundAccProcessThreadId.
	 */
	private long showFunAccInfoThreadId = 0;
	/**
	 * Same role for the latest open/set worker; each confirmation overwrites it, so only the
	 * newest worker's result is acted on.
	 */
	private long fundAccProcessThreadId = 0;
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; every Message
	 * sent to it carries the sender's thread id as a Long in obj.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a result still wanted closes the wait dialog; a stale or abandoned one changes
			// nothing.
			if((((Long)msg.obj).longValue() == showFunAccInfoThreadId)||(((Long)msg.obj).longValue() == fundAccProcessThreadId))
			{
				//关闭等待的进度对话框;
				WaitDialog.dismiss();
				// what selects the outcome: 0 shows whatever text WorkInfo.StrMsg holds, 1 fills
				// the form from the query result, 2 shows the success dialog.
				switch(msg.what){
					case 0:
						Toast.makeText(Set_FundAcc.this, WorkInfo.StrMsg,Toast.LENGTH_LONG).show();
						break;
					case 1:
						InitFunAccPara();
						break;
					case 2:
						ShowFundAccOk();
						break;
				}	
			}
					
		}
	};
	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //设置无标题;
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.setfundacc);
 		
 		IB_Back = (ImageButton) findViewById(R.id.SetFundAcc_IB_Back);
 		Bt_Set = (Button) findViewById(R.id.SetFundAcc_Bt_Set);
 		CB_OpenFunAcc = (CheckBox) findViewById(R.id.SetFundAcc_CB_OpenFunAcc);
 		CB_AutoTrans = (CheckBox) findViewById(R.id.SetFundAcc_CB_AutoTrans);
 		ET_Thresholds = (EditText) findViewById(R.id.SetFundAcc_ET_Thresholds);
 		ET_MoneyTrans = (EditText) findViewById(R.id.SetFundAcc_ET_MoneyTrans);
 		
 		//已开通圈存账号时获取圈存账号信息，否则只允许开户;
 		if(WorkInfo.iOpenFundAccState == 1)
 		{
 	 		//设置开通圈存账号状态为选中，并且不能再选;
 			CB_OpenFunAcc.setChecked(true);
 			// The box is locked in the checked state here. The checked-change listener is only
 			// registered further down, so this setChecked does not fire it and
 			// OpenFundAccsetClickable stays 0.
 			CB_OpenFunAcc.setClickable(false);	
 		   	//显示等待状态对话框;
 			WaitDialog = ProgressDialog.show(Set_FundAcc.this, null, "正在获取数据中...", true);
 			// Any key event on the wait dialog, Back included, abandons the query: the id is
 			// cleared so a late result is dropped, though the thread itself keeps running;
 			// returning false lets the key go on to default handling.
 			WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
 				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
 					// 退出线程;
 					showFunAccInfoThreadId = 0;
 					//关闭等待的进度对话框;
 					WaitDialog.dismiss();
 					return false;
 				}});		   		
 		   	//建立显示跟开通圈存账号有关的信息的线程;
 		   	Thread showFunAccInfoThread = new Thread(new Runnable(){
 				public void run(){
 					ShowFunAccInfo();
 				}});	   		
 		   	// The id is stored before start(), since the handler compares every incoming message
 		   	// against it.
 		   	showFunAccInfoThreadId = showFunAccInfoThread.getId();
 		   	//启动跟开通圈存账号有关的信息的线程;
 		   	showFunAccInfoThread.start();                
 		}else{
 			//设置圈存账号为可选中状态;
 			CB_OpenFunAcc.setClickable(true);
 			//设置自动请求划拨控件不可选中;
 			CB_AutoTrans.setClickable(false);
 			// Until the open checkbox is ticked, the auto-transfer box is greyed out and the
 			// submit button ignores clicks.
 			CB_AutoTrans.setTextColor(Color.DKGRAY);
 			Bt_Set.setClickable(false);
 			//设置圈存门限为不可输入状态;
			ET_Thresholds.setEnabled(false);
			//设置圈存金额为不可输入状态;
			ET_MoneyTrans.setEnabled(false);
 		}
 		

 		// Ticking only enables the controls and sets OpenFundAccsetClickable to 1; the account is
 		// opened later, on submit. Unticking disables the auto-transfer box but leaves Bt_Set
 		// clickable and AutoTrans as it was.
 		CB_OpenFunAcc.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				//如果开通圈存账号为选中状态，设置自动请求划拨为可选中状态;
				if(CB_OpenFunAcc.isChecked())
				{
					// Submit requires this to be 1 before it sends any request that opens the
					// account.
					OpenFundAccsetClickable = 1;
					//设置自动请求划拨为可选状态;
					CB_AutoTrans.setEnabled(true);
					//设置自动请求划拨为可点状态;
					CB_AutoTrans.setClickable(true);					
					//设置提交按钮可点状态;
					Bt_Set.setClickable(true);
					CB_AutoTrans.setTextColor(Color.BLACK);
				}
				//如果开通圈存账号为未选中状态，设置自动请求划拨为不可选中状态;
				else
				{
					OpenFundAccsetClickable = 0;
					//设置自动请求划拨为不可点状态;
					CB_AutoTrans.setClickable(false);
					//设置自动请求划拨为不可选状态;
					CB_AutoTrans.setEnabled(false);					
					CB_AutoTrans.setTextColor(Color.DKGRAY);
					
				}
			}			
		});
 		
 		// AutoTrans mirrors this box as "1" or "0" and is both compared with the stored setting
 		// and sent. Unticking disables the two fields but keeps their text, so that text is still
 		// checked and sent on submit.
 		CB_AutoTrans.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				//如果开通自动请求划拨为选中状态，设置圈存门限以及圈存金额为可输入状态;
				if(CB_AutoTrans.isChecked())
				{
					//设置自动请求划拨为1;
					AutoTrans = "1";
					//设置圈存门限为可输入状态;
					ET_Thresholds.setEnabled(true);
					//设置圈存金额为可输入状态;
					ET_MoneyTrans.setEnabled(true);
					//设置圈存门限为可点状态;
					ET_Thresholds.setClickable(true);
					//设置圈存金额为可点状态;
					ET_MoneyTrans.setClickable(true);
					//设置输入框为数字输入;
					ET_Thresholds.setInputType(InputType.TYPE_CLASS_NUMBER);
					//设置输入框为数字输入;
					ET_MoneyTrans.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				//如果自动请求划拨未选中，设置圈存门限以及圈存金额为不可选中状态;
				else
				{
					//设置自动请求划拨为0;
					AutoTrans = "0";
					//设置圈存门限为不可输入状态;
					ET_Thresholds.setEnabled(false);
					//设置圈存金额为不可输入状态;
					ET_MoneyTrans.setEnabled(false);
					//设置圈存门限为不可点状态;
					ET_Thresholds.setClickable(false);
					//设置圈存金额为不可点状态;
					ET_MoneyTrans.setClickable(false);
					//设置输入框为无输入类型;
					ET_Thresholds.setInputType(InputType.TYPE_NULL);
					//设置输入框为无输入类型;
					ET_MoneyTrans.setInputType(InputType.TYPE_NULL);
				}
			}			
		});
 		
 		Bt_Set.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The fields are read into shared members here; FundAccProcess later runs on a
				// worker thread and reads these members, not the views.
				Thresholds = ET_Thresholds.getText().toString();
				MoneyTrans = ET_MoneyTrans.getText().toString();
				//如果门限和划拨金额跟以前的相等则不做任何设置;
				if(Thresholds.equals(QueryFundAccInfo.Thresholds)
				   &&MoneyTrans.equals(QueryFundAccInfo.MoneyTrans)
				   &&AutoTrans.equals(QueryFundAccInfo.AutoTrans))
				{
					// Reached only when all three values equal those held in QueryFundAccInfo. For
					// example, threshold "100", amount "500" and auto "1" submitted unchanged send
					// no request.
					Toast.makeText(Set_FundAcc.this, "未做改动，无需设置",Toast.LENGTH_SHORT).show();
				}
				else if(!Thresholds.equals("")&&!MoneyTrans.equals(""))
				{
					// Both fields must parse as long; text like "12a", or a value beyond
					// Long.MAX_VALUE, lands in the catch and nothing is sent.
					try
					{
						//转换为long型数;
						LngThresholds = Long.parseLong(Thresholds);
						//转换为long型数;
						LngMoneyTrans = Long.parseLong(MoneyTrans);
					}
					catch(NumberFormatException e)
					{
						Toast.makeText(Set_FundAcc.this, "划拨阀值或划拨金额不合法",Toast.LENGTH_SHORT).show();
						return;
					}
					// Zero is tested on the raw text; an amount such as "00" parses to 0 and is
					// then caught by the next check whenever the threshold is 0 or more.
					if(MoneyTrans.equals("0"))
					{
						Toast.makeText(Set_FundAcc.this, "划拨金额不能为0",Toast.LENGTH_SHORT).show();
					}
					else if(LngMoneyTrans<=LngThresholds)
					{
						// The amount must be strictly greater than the threshold: threshold 100
						// with amount 100 is rejected, while amount 101 passes.
						Toast.makeText(Set_FundAcc.this, "转账金额必须大于阈值",Toast.LENGTH_SHORT).show();
					}
					//如果是第一次开户，则开户并提交设置;
					else if((WorkInfo.iOpenFundAccState == 0)&&(OpenFundAccsetClickable == 1))
					{
						//建立自定义的对话框;
						 final CreateAlertDialogText alert = new CreateAlertDialogText(Set_FundAcc.this,R.layout.purse_transfer_confirm);
				          //引用对话框里的组件id;
						  Button confirm = alert.getConfirmButton();
						  Button cancle = alert.getCancleButton();
						  TextView title = alert.getTitle();
						  TextView message = alert.getMessage();
						  title.setText("设置确认提示");
						  message.setText("确定这样设置?");
						  // Nothing is sent until the user confirms; confirming shows the wait
						  // dialog, starts a worker in mode 1 (open, then set) and closes the
						  // confirmation.
						  confirm.setOnClickListener(new View.OnClickListener() {				   
						   @Override
						   public void onClick(View arg0) {		
								//显示等待状态对话框;
							   	WaitDialog = ProgressDialog.show(Set_FundAcc.this, null, "正在通讯中...", true);
							   	// As with the query, a key on this dialog clears
							   	// fundAccProcessThreadId, so the worker's eventual result is
							   	// ignored.
							   	WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										// 退出线程;
										fundAccProcessThreadId = 0;
										//关闭等待的进度对话框;
										WaitDialog.dismiss();
										return false;
									}});					   		
							   	//建立开通并设置圈存账号的线程;
							   	Thread fundAccProcessThread = new Thread(new Runnable(){
									public void run(){
										FundAccProcess(1);
									}});	   		
							   	// Overwriting the id makes any earlier worker's result stale for
							   	// the handler.
							   	fundAccProcessThreadId = fundAccProcessThread.getId();
							   	//启动该线程;
							   	fundAccProcessThread.start();   
						     alert.dismissDialog();
						   }
						  });
						  cancle.setOnClickListener(new Button.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// Cancel only closes the confirmation; no thread or wait
									// dialog exists yet at this point.
									alert.dismissDialog();
								}
						  });

								
					}
					//已开户则仅提交设置;
					else if(WorkInfo.iOpenFundAccState == 1)
					{
						//建立自定义的对话框;
						 final CreateAlertDialogText alert = new CreateAlertDialogText(Set_FundAcc.this,R.layout.purse_transfer_confirm);
				          //引用对话框里的组件id;
						  Button confirm = alert.getConfirmButton();
						  Button cancle = alert.getCancleButton();
						  TextView title = alert.getTitle();
						  TextView message = alert.getMessage();
						  title.setText("设置确认提示");
						  message.setText("确定这样设置?");
						  // The account is already open, so mode 2 sends only the settings,
						  // against WorkInfo.FundAccNum.
						  confirm.setOnClickListener(new View.OnClickListener() {				   
						   @Override
						   public void onClick(View arg0) {		
							    //显示等待状态对话框;
							   	WaitDialog = ProgressDialog.show(Set_FundAcc.this, null, "正在通讯中...", true);
							   	WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										// 退出线程;
										fundAccProcessThreadId = 0;
										//关闭等待的进度对话框;
										WaitDialog.dismiss();
										return false;
									}});					   		
							   	//建立设置圈存账号的线程;
							   	Thread fundAccProcessThread = new Thread(new Runnable(){
									public void run(){
										FundAccProcess(2);
									}});	   		
							   	fundAccProcessThreadId = fundAccProcessThread.getId();
							   	//启动该线程;
							   	fundAccProcessThread.start();	
						     alert.dismissDialog();
						   }
						  });
						  cancle.setOnClickListener(new Button.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									alert.dismissDialog();
								}
						  });

							
					}
				}
				//未填写门限或金额时，第一次开户则仅提交开户申请;
				else if((WorkInfo.iOpenFundAccState == 0)&&(OpenFundAccsetClickable == 1))
				{
					//建立自定义的对话框;
					 final CreateAlertDialogText alert = new CreateAlertDialogText(Set_FundAcc.this,R.layout.purse_transfer_confirm);
			          //引用对话框里的组件id;
					  Button confirm = alert.getConfirmButton();
					  Button cancle = alert.getCancleButton();
					  TextView title = alert.getTitle();
					  TextView message = alert.getMessage();
					  title.setText("设置确认提示");
					  message.setText("确定这样设置?");
					  // With either field empty and the account not yet open, mode 0 opens the
					  // account without sending any transfer settings.
					  confirm.setOnClickListener(new View.OnClickListener() {				   
					   @Override
					   public void onClick(View arg0) {
						    //显示等待状态对话框;
						   	WaitDialog = ProgressDialog.show(Set_FundAcc.this, null, "正在通讯中...", true);
						   	WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									// 退出线程;
									fundAccProcessThreadId = 0;
									//关闭等待的进度对话框;
									WaitDialog.dismiss();
									return false;
								}});					   		
						   	//建立开通圈存账号的线程;
						   	Thread fundAccProcessThread = new Thread(new Runnable(){
								public void run(){
									FundAccProcess(0);
								}});	   		
						   	fundAccProcessThreadId = fundAccProcessThread.getId();
						   	//启动该线程;
						   	fundAccProcessThread.start();	
					     alert.dismissDialog();
					   }
					  });
					  cancle.setOnClickListener(new Button.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								alert.dismissDialog();
							}
					  });

						
				}
				else
				{
					// Reached when a field is empty and no opening is pending, e.g. an account
					// that is already open with an empty threshold.
					Toast.makeText(Set_FundAcc.this, "划拨阀值或划拨金额不能为空",Toast.LENGTH_SHORT).show();
				}
			}});
 		
 		IB_Back.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}});
    }
	/******************************************************
	* 名称：     ShowFunAccInfo
	* 功能：     如果开通过圈存账号时，获取圈存账号信息;
	* 参数：     
	*			 
	* 返回参数：  
	******************************************************/
	protected void ShowFunAccInfo(){
		//发送查询圈存账号邮送报文;
		int iResult = com.drataro.process.Process.QueryFundAcc(WorkInfo.FundAccNum);
		//查询圈存账号信息成功;
		if(iResult == 1)
		{
          	// Runs on the worker thread: a QueryFundAcc result of 1 is reported as what 1 and
          	// anything else as what 0, with the sender's id in obj so the handler can discard it
          	// if the wait was abandoned.
          	Message msg = new Message();
        	msg.obj = Thread.currentThread().getId();
	   		msg.what = 1;
	   		handler.sendMessage(msg);
		}
		else
		{
          	Message msg = new Message();
        	msg.obj = Thread.currentThread().getId();
	   		msg.what = 0;
	   		handler.sendMessage(msg);
		}
		
	}
	/******************************************************
	* 名称：     InitFunAccPara
	* 功能：     用获取到的圈存账号信息初始化界面;
	* 参数：     
	*			 
	* 返回参数：  
	******************************************************/
	private void InitFunAccPara() {
		//如果自动划拨申请为有效，则选中自动申请圈存选择框，并显示门限和金额;
		if(QueryFundAccInfo.AutoTrans.equals("1"))
		{
			// Runs on the main thread via what 1. Checking the box fires the CB_AutoTrans
			// listener, which sets AutoTrans to "1" and enables both fields.
			CB_AutoTrans.setChecked(true);
			// Text is filled only when neither stored value is the string "-1"; otherwise both
			// fields keep their current contents.
			if(!QueryFundAccInfo.Thresholds.equals("-1")&&!QueryFundAccInfo.MoneyTrans.equals("-1"))
			{
				//设置自动门限;
				ET_Thresholds.setText(QueryFundAccInfo.Thresholds);
				//设置自动划拨金额;
				ET_MoneyTrans.setText(QueryFundAccInfo.MoneyTrans);
			}
		}
		//如果自动划拨申请为无效，则门限和金额为不可输入状态;
		else
		{
			// Same rule here. The fields are then locked by hand, because the box starts unchecked
			// and is never set, so the listener does not run to lock them.
			if(!QueryFundAccInfo.Thresholds.equals("-1")&&!QueryFundAccInfo.MoneyTrans.equals("-1"))
			{
				//设置自动门限;
				ET_Thresholds.setText(QueryFundAccInfo.Thresholds);
				//设置自动划拨金额;
				ET_MoneyTrans.setText(QueryFundAccInfo.MoneyTrans);
			}
			//设置圈存门限为不可输入状态;
			ET_Thresholds.setEnabled(false);
			//设置圈存金额为不可输入状态;
			ET_MoneyTrans.setEnabled(false);
 			//设置圈存门限为不可点状态;
			ET_Thresholds.setClickable(false);
			//设置圈存金额为不可点状态;
			ET_MoneyTrans.setClickable(false);
			//设置输入框为无输入类型;
			ET_Thresholds.setInputType(InputType.TYPE_NULL);
			//设置输入框为无输入类型;
			ET_MoneyTrans.setInputType(InputType.TYPE_NULL);
		}
	}
	/******************************************************
	* 名称：     FundAccProcess
	* 功能：     开通圈存账号和/或设置圈存信息;
	* 参数：     iMode: 0 仅开户, 1 开户并设置, 其他 仅设置
	*			 
	* 返回参数：  
	******************************************************/
	private void FundAccProcess(int iMode) {
		//开通圈存账号;
		if(iMode == 0)
		{
			// Runs on a worker thread, and a result of 1 counts as success. The global state and
			// account number are updated before the message is sent, so they change even if the
			// handler drops this result as stale.
			int iResult = com.drataro.process.Process.OpenFundAcc(LoginInfo.AccNum, WorkInfo.TradePassword);
			if(iResult == 1)
			{
				//将是否开通账号置1;
				WorkInfo.iOpenFundAccState = 1;
				// Copied before mode 1's SetFundAcc call, which takes WorkInfo.FundAccNum as its
				// account.
				WorkInfo.FundAccNum = OpenFundAccInfo.FundAccNum;
	          Message msg = new Message();
	      	msg.obj = Thread.currentThread().getId();
			msg.what = 2;
			handler.sendMessage(msg);
			}
			else
			{
	          Message msg = new Message();
	      	msg.obj = Thread.currentThread().getId();
			msg.what = 0;
			handler.sendMessage(msg);
			}
		}
		//开通圈存账号并设置圈存信息;
		else if(iMode == 1)
		{
			// Mode 1 chains the two requests: the settings are sent only after the open succeeds.
			// A failed set still leaves the account recorded as open while reporting what 0.
			int iResult = com.drataro.process.Process.OpenFundAcc(LoginInfo.AccNum, WorkInfo.TradePassword);
			if(iResult == 1)
			{
				//将是否开通账号置1;
				WorkInfo.iOpenFundAccState = 1;
				WorkInfo.FundAccNum = OpenFundAccInfo.FundAccNum;
				//开通成功后执行设置指令;
				iResult = com.drataro.process.Process.SetFundAcc(WorkInfo.FundAccNum, 
																			AutoTrans, 
																			Thresholds, 
																			MoneyTrans,
																			LoginInfo.AccNum,
																			WorkInfo.TradePassword);
				if(iResult == 1)
				{
		          Message msg = new Message();
		      	msg.obj = Thread.currentThread().getId();
				msg.what = 2;
				handler.sendMessage(msg);
				}
				else
				{
		          Message msg = new Message();
		      	msg.obj = Thread.currentThread().getId();
				msg.what = 0;
				handler.sendMessage(msg);
				}
			}
			else
			{
	          Message msg = new Message();
	      	msg.obj = Thread.currentThread().getId();
			msg.what = 0;
			handler.sendMessage(msg);
			}
		}
		//设置圈存信息;
		else
		{
			//执行设置指令;
			int iResult = com.drataro.process.Process.SetFundAcc(WorkInfo.FundAccNum, 
																				AutoTrans, 
																				Thresholds, 
																				MoneyTrans,
																				LoginInfo.AccNum, 
																				WorkInfo.TradePassword);
			// Mode 2, or any other value, sends only the settings; the strings read at click time
			// go out as they are.
			if(iResult == 1)
			{
	          Message msg = new Message();
	      	msg.obj = Thread.currentThread().getId();
			msg.what = 2;
			handler.sendMessage(msg);
			}
			else
			{
	          Message msg = new Message();
	      	msg.obj = Thread.currentThread().getId();
			msg.what = 0;
			handler.sendMessage(msg);
			}
		}
	}	
	
	/******************************************************
	* 名称：     ShowFundAccOk
	* 功能：     执行流程成功后进入该界面;
	* 参数：     
	*			 
	* 返回参数：  
	******************************************************/
	protected void ShowFundAccOk() {
		//建立自定义的对话框;
		 final CreateAlertDialogText alert = new CreateAlertDialogText(Set_FundAcc.this,R.layout.purse_transfer_confirm);
          //引用对话框里的组件id;
          Button confirm = alert.getConfirmButton();
          // Only a confirm handler is wired; confirming closes this activity after any successful
          // mode.
          TextView title = alert.getTitle();
          TextView message = alert.getMessage();
          title.setText("设置成功提示");
          message.setText("设置成功");
          //点击确定后关闭当前界面;
          confirm.setOnClickListener(new View.OnClickListener() {				   
           @Override
           public void onClick(View arg0) {
             finish();
           }
          });
		
	}
}
