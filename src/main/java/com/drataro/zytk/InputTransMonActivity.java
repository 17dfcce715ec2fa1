/*
 * Collects an amount for a transfer or payment to the party in the "countNum" extra, checks the
 * trade password if it has not been checked yet, and runs the request on a worker thread. The
 * "payOrTrans" extra picks the mode: null is a transfer whose payee name is fetched in the
 * background, "pay" is a payment named by data[2], and any other value leaves the confirm button
 * without a listener. Workers report through sendMessage, which stamps each result with the
 * sender's thread id so the handler can ignore results from abandoned workers.
 */
package com.drataro.zytk;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateAlertDialogText;
import com.drataro.global.LoginInfo;
import com.drataro.global.QueryCardInfo;
import com.drataro.global.WorkInfo;

public class InputTransMonActivity extends Activity {
	
	private Button inputConfirm;
	private TextView nameToTrans;
	private ImageButton activityBack;
	private EditText transMonView;
	/**
	 * Fields of "countNum" split on commas; coming from GetVoiceActivity, data[0] is the
	 * six-character code and data[1] the account.
	 */
	private String[] data;
	private String transMon;
	private String password;
	private String action;
	private ProgressDialog dialog;
	/**
	 * Id of the worker whose result the handler accepts; Java thread ids are positive, so setting
	 * this to 0 abandons whatever worker is running.
	 */
	private long threadId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_trans_mon);
		
		Intent intent = getIntent();
		String countNumber = intent.getStringExtra("countNum");
		action = intent.getStringExtra("payOrTrans");
		data = countNumber.split(",");
		inputConfirm = (Button) findViewById(R.id.input_mon_confirm);
		transMonView = (EditText) findViewById(R.id.input_mon_moneyTrans);
		nameToTrans = (TextView) findViewById(R.id.trans_to_name);
		activityBack = (ImageButton) this.findViewById(R.id.input_trans_mon_IB_Back);
		activityBack.setOnClickListener(new View.OnClickListener()//返回事件
				{
					public void onClick(View v) {
						InputTransMonActivity.this.finish();
					}
				});
		
		if (action==null)
		{
			Thread queryCardInfoThread = new Thread(new Runnable() {//启动线程

				@Override
				public void run() {
					int result = com.drataro.process.Process.QueryCardInfo(data[1]);
					// Both branches pass the same text and differ only in the code: 0 opens the
					// failure dialog, while 2 makes the handler show QueryCardInfo.AccName as
					// payee.
					if (result!=1) {
						sendMessage(0, "查询收款人信息失败");
					} else{
						sendMessage(2, "查询收款人信息失败");
					}
				}
			});
			dialog = ProgressDialog.show(this, "请稍等", "正在获取收款人信息", true);// 显示进度对话框
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back dismisses the dialog and clears threadId, so the query result that
					// arrives later is dropped; returning false leaves the key event unconsumed.
					if(keyCode==KeyEvent.KEYCODE_BACK){
						threadId = 0;
						dialog.dismiss();
					}
					return false;
				}
			});
			threadId=queryCardInfoThread.getId();
			queryCardInfoThread.start();
		} else if (action.equals("pay"))
		{
			nameToTrans.setText("收款人： "+data[2]);
		} else
		{
			// With an unknown action the method returns before the confirm listener is set, so the
			// button does nothing.
			return;
		}
		
		inputConfirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sendHttpCommand();
			}
		});
	}
	
	/**
	 * 提交转账或付款请求
	 */
	private void sendHttpCommand(){
		transMon = transMonView.getText().toString();
		if (transMon.equals(""))
			Toast.makeText(this, "转账金额不能为空", Toast.LENGTH_SHORT).show();
		else {
			// A static flag on WorkInfo; once one password check succeeds it is set to 1, and
			// later requests reuse WorkInfo.TradePassword without asking again.
			if(WorkInfo.TPWDCheckState==0) {
				// 验证支付密码
   	            AlertDialog checkpwdDlg=new AlertDialog.Builder(this).create();
               	View dialogView = LayoutInflater.from(this).inflate(R.layout.proving_trade_password, null);
               	checkpwdDlg.setView(dialogView);
               	checkpwdDlg.show();
       		    Window wd = checkpwdDlg.getWindow();
       		    // The dialog window's content is replaced with the same layout after show, so the
       		    // buttons and the password field are looked up through wd rather than dialogView.
       		    wd.setContentView(R.layout.proving_trade_password);
       			Button confirm=(Button)wd.findViewById(R.id.trade_password_confirm);
       			Button cancle=(Button)wd.findViewById(R.id.trade_password_cancle);
       			confirm.setOnClickListener(new View.OnClickListener()
       			{
       				public void onClick(View v)
       				{
       					// The dialog closes before the field is validated, so after an empty
       					// password the user must press confirm on the amount screen again.
       					checkpwdDlg.cancel();
       					EditText ET_TradePassword = (EditText)wd.findViewById(R.id.trade_password_input);
       					password = ET_TradePassword.getText().toString();
       					if(password.equals(""))
       						Toast.makeText(InputTransMonActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
       					else{
       						//隐藏软键盘
       						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
       						imm.hideSoftInputFromWindow(ET_TradePassword.getWindowToken(),0);
       						Thread exchangeThread = new Thread(new Runnable() {//启动线程

       							@Override
       							public void run() {//启动后的行为
       								// The password is sent with a "00" prefix, and that same
       								// prefixed form is stored as TradePassword for the transfer or
       								// payment that follows in this worker.
       								int result = com.drataro.process.Process.CheckPassword(LoginInfo.AccNum, "00"+password);
       								if (result != 1) {
       									sendMessage(0, WorkInfo.StrMsg);
       								} else {
       									WorkInfo.TPWDCheckState = 1;
       									WorkInfo.TradePassword = "00"+password;
       									// A null action or any value other than "pay" runs the
       									// transfer; only "pay" runs the payment.
       									if (action == null || !action.equals("pay"))
       										faceTofaceTransfer();
       									else
       										faceTofacePay();
       								}
       							}
       						});
       						// The dialog and threadId are set before start, so the worker's result
       						// cannot be matched against a stale id.
       						dialog = ProgressDialog.show(InputTransMonActivity.this, "", "正在转账", true);// 显示进度对话框
       						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
       							
       							@Override
       							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
       								if(keyCode==KeyEvent.KEYCODE_BACK){
       									threadId = 0;
       									dialog.dismiss();
       								}
       								return false;
       							}
       						});
       						threadId=exchangeThread.getId();
       						exchangeThread.start();
       					}
       				}
       			});
       			cancle.setOnClickListener(new View.OnClickListener(){
       				public void onClick(View v){
       					checkpwdDlg.cancel();
       				}
       			});
			} else {
				// 已验证支付密码
				Thread exchangeThread = new Thread(new Runnable() {//启动线程

					@Override
					public void run() {//启动后的行为
						if (action == null || !action.equals("pay"))
							faceTofaceTransfer();
						else
							faceTofacePay();
					}
				});
				dialog = ProgressDialog.show(InputTransMonActivity.this, "", "正在转账", true);// 显示进度对话框
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK){
							threadId = 0;
							dialog.dismiss();
						}
						return false;
					}
				});
				threadId=exchangeThread.getId();
				exchangeThread.start();
			}
		}
	}
	private void faceTofaceTransfer() {
		// The transfer passes data[1] before data[0], the reverse of the order faceTofacePay uses.
		int result = com.drataro.process.Process.exchangeAccMon(LoginInfo.AccNum, data[1],
				data[0], WorkInfo.TradePassword, transMon);
		if (result == 1) {
			sendMessage(1, null);
		} else {
			sendMessage(0, WorkInfo.StrMsg);
		}
	}
	private void faceTofacePay() {
		// The payment amount is sent negated as text, so an entry of "25" goes out as "-25".
		int result = com.drataro.process.Process.accMonDeal(LoginInfo.AccNum, data[0],
				data[1], WorkInfo.TradePassword, "-"+transMon);
		if (result == 1) {
			sendMessage(1, null);
		} else {
			sendMessage(0, WorkInfo.StrMsg);
		}
	}
	
	/**
	 * Called only from worker threads; arg1 carries the result code (1 success, 2 payee found, 0
	 * failure), and the bundle carries the optional message and the caller's thread id for the
	 * handler, which was created with the activity on the main thread.
	 */
	private void sendMessage(int result, String msg) {
		Message message = new Message();
		Bundle data = new Bundle();
		if (msg!=null)
			data.putString("message", msg);
		message.arg1 = result;
		data.putLong("threadId", Thread.currentThread().getId());
		message.setData(data);
		handler.sendMessage(message);
	}
	
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the result of the current worker closes the progress dialog; one that is
			// ignored leaves a newer worker's dialog up.
			long currentThreadId = msg.getData().getLong("threadId");
			if (currentThreadId == threadId) {
				dialog.dismiss();
				if (msg.arg1==1) {// 成功转账
					final CreateAlertDialogText alert = new CreateAlertDialogText(
							InputTransMonActivity.this,
							R.layout.purse_transfer_confirm);
					Button confirm = alert.getConfirmButton();
					TextView title = alert.getTitle();
					TextView message = alert.getMessage();
					confirm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismissDialog();
							InputTransMonActivity.this.finish();
						}
					});
					title.setText("付款结果");
					message.setText("成功付款" + transMon + "元!");
				} else if (msg.arg1==2){
					// Code 2 comes only from the payee query and just fills in the name, leaving
					// the amount screen open.
					nameToTrans.setText("收款人： "+QueryCardInfo.AccName);
				} else {
					final CreateAlertDialogText alert = new CreateAlertDialogText(
							InputTransMonActivity.this,
							R.layout.purse_transfer_confirm);
					Button confirm = alert.getConfirmButton();
					TextView title = alert.getTitle();
					TextView message = alert.getMessage();
					confirm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismissDialog();
							InputTransMonActivity.this.finish();
						}
					});
					// Without a message the failure dialog's title and text are left unset, but
					// its confirm button still closes this activity.
					String promtMsg = msg.getData().getString("message");
					if (promtMsg != null) {
						title.setText("转账结果");
						message.setText(promtMsg);
					}
				}
			}
		}
	};
}
