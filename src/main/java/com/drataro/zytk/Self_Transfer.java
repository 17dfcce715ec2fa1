/*
 * Shows a three-entry transfer menu and gates each entry on the logged-in account's data. onCreate
 * shows a wait dialog and runs the linked-account query on a worker thread. The result comes back
 * through the handler on the UI thread, which dismisses the dialog and records the fund account in
 * WorkInfo. Clicks read the shared MutiAccQueryInfo arrays through two helper checks, then either
 * start the purse, card or bank transfer activity or show a toast.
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

//自营专用 ： 转账业务 
public class Self_Transfer extends Activity {
	//顶部按钮
	private ImageButton IB_Back;
	//转账表格 图标 文字
	private ListView listview;
	/**
	 * Parallel to items: index 0, 1 and 2 here match the click switch cases, so both arrays must
	 * keep the same order.
	 */
	private int icons[] = {R.drawable.pursetransfer_96,R.drawable.cardtransfer_96,R.drawable.banktransfer_96};
	private String items[] = {"钱包转帐","卡间转帐","银校转帐"}; 
	ProgressDialog WaitDialog;
	 
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selftransfermenu); 
		
		// Shown before the thread starts; the handler dismisses it for either result, success or
		// failure.
		WaitDialog = ProgressDialog.show(this, null, "正在获取数据中...", true);	
        new Thread(new Runnable() {
			public void run() {
				// Runs off the UI thread, so it only posts a message and never touches views
				// itself.
				GetMutiAccInfo();
			}
		}).start();	
        
		TableAdapter adapter = new TableAdapter(this, items, icons);
		listview = (ListView) findViewById(R.id.SelfTransferMenu_LV);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	switch(arg2){
            	case 0:
            	{
            		LogManager.d("Self_Transfer", "钱包转帐");
            		// This fills WorkInfo.iLoginAccStatus from the query data. If the login
            		// account is not in the list, the value left by an earlier check stays.
            		CheckLogInAccEffect(LoginInfo.AccNum);
            		if(WorkInfo.iLoginAccStatus==1){
            			Intent intent0=new Intent(Self_Transfer.this, Purse_Transfer.class);
		    			startActivity(intent0);
            		}else{
            			Toast.makeText(Self_Transfer.this, "当前登录帐户不是有效帐户", Toast.LENGTH_SHORT).show();
            		}
            	}
            		break;
            		
            	case 1:
            	{
            		LogManager.d("Self_Transfer", "卡间转帐");
            		
            		//登录账户类型：用户卡、副卡、挂失卡
            		if(CheckLogInAccMainAcc(LoginInfo.AccNum)==0)
            		{
            			//有效帐户多于1个
            			if(MutiAccQueryInfo.EffectAccNumCount>1)
            			{
            			Intent intent1=new Intent(Self_Transfer.this, Card_Transfer.class);
		    			startActivity(intent1); 
            			}else{
            			Toast.makeText(Self_Transfer.this, "本帐号只有一个帐户", Toast.LENGTH_SHORT).show();
            			}
            		}else if(CheckLogInAccMainAcc(LoginInfo.AccNum)==2){
            			Toast.makeText(Self_Transfer.this, "登录账户为挂失卡无权使用该功能", Toast.LENGTH_SHORT).show();
            		}else{
            			Toast.makeText(Self_Transfer.this, "登录账户为副卡无权使用该功能", Toast.LENGTH_SHORT).show();
            		}
            	}
            		break;
            		
            	case 2:
            		LogManager.d("Self_Transfer", "银校转帐");
            		 //先判断系统是否启用此功能
            		if(LoginInfo.BankTransState.equals("1"))
            		{
	            		//是否绑定了银行卡，是否是有效帐户
	            		CheckLogInAccEffect(LoginInfo.AccNum);
	            		// The binding test comes first in the else branches, so an unbound account
	            		// gets the binding message even if it is also invalid.
	            		if(WorkInfo.iBindState==1 && WorkInfo.iLoginAccStatus==1){
	            			Intent intent2=new Intent(Self_Transfer.this, Bank_Transfer.class);
			    			startActivity(intent2);
	            		}else if(WorkInfo.iBindState!=1){
	            			Toast.makeText(Self_Transfer.this, "当前帐户未绑定银行卡", Toast.LENGTH_SHORT).show();
	            		}else{
	            			Toast.makeText(Self_Transfer.this, "当前登录帐户不是有效帐户", Toast.LENGTH_SHORT).show();
	            		}
            		}else{
            			Toast.makeText(Self_Transfer.this, "系统没有开通此功能", Toast.LENGTH_SHORT).show();
            		}
            	
            		break;
            	default:
            		break;
            	}        		
            	
            }
        });
        
        
      //返回
		 IB_Back=(ImageButton)super.findViewById(R.id.SelfTransferMenu_IB_Back);
		 IB_Back.setOnClickListener(new ImageButton.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
    	});
		
	 }
	
	
	
	/**
	 * Turns the query result into message 1 for a result of 1, and message 0 for any other value.
	 */
	private void GetMutiAccInfo(){
		//查询关联帐户信息
		int iResult = com.drataro.process.Process.MutiAccQuery(LoginInfo.AccNum);
		if (iResult == 1){
			Message message=new Message(); 
			message.what = 1;
			handler.sendMessage(message);    			
		}else{
			Message message=new Message(); 
			message.what = 0;
			handler.sendMessage(message);
		}		 
	}
	
	/**
	 * Built with no looper, so it binds to the thread that creates the activity, the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);  
		WaitDialog.dismiss();
		switch(msg.what){
			case 0:
				// Shows whatever text is left in WorkInfo.StrMsg.
				Toast.makeText(Self_Transfer.this, WorkInfo.StrMsg, Toast.LENGTH_LONG).show();
				break;
			case 1:	
				LogManager.d("Process.MutiAccQuery", "获取关联帐户信息成功");
				// Stops at the first entry with class "1"; earlier entries set the state to 0. For
				// example, classes ["0","1"] give state 0 then 1, with FundAccNum = AccNum[1]. If
				// the count is zero, iOpenFundAccState keeps its old value.
				for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++){
					if(MutiAccQueryInfo.AccClass[i].equals("1")){
						WorkInfo.iOpenFundAccState=1;
						WorkInfo.FundAccNum=MutiAccQueryInfo.AccNum[i];
						LogManager.d("资金帐户帐号：", WorkInfo.FundAccNum);
						break;
						}else{
						WorkInfo.iOpenFundAccState=0;
						LogManager.d("资金帐户帐号：", "没有开通");
					}
				}
				break;
			default:
				break;
			}    			
		}
	};
	
	//判断登陆帐户是否为有效帐户
	private void CheckLogInAccEffect(String LogInAcc){
		for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++){
			if(MutiAccQueryInfo.AccNum[i].equals(LogInAcc)){
				if(MutiAccQueryInfo.AccStatus[i].equals("1")){
					WorkInfo.iLoginAccStatus=1;
				}else{
					WorkInfo.iLoginAccStatus=0;
				}
				break;
			}
		}
	}
	
	//判断登陆帐户是否为主卡，返回0是主卡，返回1是副卡，返回2是挂失卡
	private int CheckLogInAccMainAcc(String LogInAcc){
		// Stays 0 when the account is not found, so a missing account is treated as a main card.
		int iState = 0;
		
		for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++){
			if(MutiAccQueryInfo.AccNum[i].equals(LogInAcc)){
				//卡标志：0主卡，1副卡
				if(MutiAccQueryInfo.AccType[i].equals("0")){
					iState = 0;
				}else{
					//帐户类别为1
					if(MutiAccQueryInfo.AccClass[i].equals("1")){
						//帐户状态：1正常，不等于1为挂失
						if(MutiAccQueryInfo.AccStatus[i].equals("1")){
							iState = 0;
						}else{
							iState = 2;
						}
					}else{
						iState = 1;
					}
				}
				break;
			}
		}
		return iState;
	}
	
	
	
}
