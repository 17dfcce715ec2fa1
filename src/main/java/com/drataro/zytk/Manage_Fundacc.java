/*
 * Shows a one-item menu for fund-account settings and, on opening, loads the linked-account list
 * on a background thread behind a progress dialog. The worker calls Process.MutiAccQuery and posts
 * 1 or 0 to the handler, which runs on the main thread and dismisses the dialog. On 0 it shows
 * WorkInfo.StrMsg. On 1 it scans the shared MutiAccQueryInfo arrays and records in WorkInfo
 * whether a class "1" account exists, and its number. Tapping the item checks the login account
 * against those same arrays and opens Set_FundAcc only when that check passes.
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

public class Manage_Fundacc extends Activity {

	private ListView listview;
	
	private ImageButton IB_Back;

	/**
	 * icons and items are parallel arrays passed to TableAdapter, and index 0 in each matches case
	 * 0 of the click switch.
	 */
	private int[] icons = {  
		R.drawable.setfundacc_96, 
		};
	
	private String[] items = { 
		"资金帐户设置",
		};
	
	ProgressDialog WaitDialog;
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.managefundaccmenu);
		
		// The dialog is dismissed only in the handler; GetMutiAccInfo posts exactly one message on
		// either branch, so the dialog always closes.
		WaitDialog = ProgressDialog.show(Manage_Fundacc.this, null, "正在获取数据中...", true);
		new Thread(new Runnable() {
			public void run() {
				GetMutiAccInfo();
			}
		}).start();
		
		IB_Back = (ImageButton) findViewById(R.id.ManageFunAcc_IB_Back);
	 
		TableAdapter adapter = new TableAdapter(this, items, icons);  
		listview = (ListView) findViewById(R.id.QueryStatistics_LV_Menu);  
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				switch (arg2) {
				case 0:
					// Result 0, which includes the login account being absent from the list, shows
					// the toast instead of opening the settings screen.
					int iResult = CheckLogInAccMainAccOrFundAcc(LoginInfo.AccNum);
					if (1 == iResult)
					{
						LogManager.d("Manage_Fundacc", "资金帐户设置");  
						Intent intent0 = new Intent(Manage_Fundacc.this, Set_FundAcc.class);  
						startActivity(intent0);  
					}else
					{
						Toast.makeText(Manage_Fundacc.this, "副卡帐户不允许设置资金帐户！", Toast.LENGTH_LONG).show();
					}
					break; 
				default:
					break;
				}
			}  
		});
		
		
		IB_Back.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Manage_Fundacc.this.finish();
		    }
		});

}
	
	
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			WaitDialog.dismiss();
			switch (msg.what)
			{
			case 0:
				Toast.makeText(Manage_Fundacc.this, WorkInfo.StrMsg, Toast.LENGTH_LONG).show();

				break;
			case 1:
				LogManager.d("Process.MutiAccQuery", "获取关联帐户信息成功");
				// Stops at the first class "1" entry, and every earlier entry sets the state to 0;
				// for example, classes ["0","1"] set 0 and then 1 with the second number. With
				// zero entries, the state keeps its previous value.
				for (int i=0; i<MutiAccQueryInfo.AccNumCount; i++) {
					if (MutiAccQueryInfo.AccClass[i].equals("1")) {
						WorkInfo.iOpenFundAccState = 1;
						WorkInfo.FundAccNum = MutiAccQueryInfo.AccNum[i];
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
	
	private void GetMutiAccInfo()
	{
		if (com.drataro.process.Process.MutiAccQuery(LoginInfo.AccNum) == 1)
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

	
	/**
	 * Returns 1 only when the first entry whose number equals LogInAcc has type "0" or class "1";
	 * otherwise, including when nothing matches, it returns 0.
	 */
	private int CheckLogInAccMainAccOrFundAcc(String LogInAcc)
	{
		int iState = 0;
		for (int i=0; i<MutiAccQueryInfo.AccNumCount; i++) {
			if (MutiAccQueryInfo.AccNum[i].equals(LogInAcc)) {
				if (MutiAccQueryInfo.AccType[i].equals("0") || MutiAccQueryInfo.AccClass[i].equals("1")) {
					iState = 1;
				} 
				else
					iState = 0;
				break;
			} 
		}
		return iState;
	}
}
