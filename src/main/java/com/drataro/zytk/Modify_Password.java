/*
 * Lets the user change either the query or the trade password for the logged-in account. The OK
 * handler validates the three fields and zero-pads the old and new values. It then asks for
 * confirmation, and confirming runs Process.ModifyPassword on a worker thread behind a progress
 * dialog. The worker reads PswType, OldPassword and NewPassword from fields set on the main thread
 * before it starts. It posts its result tagged with its own thread id. The handler honours that
 * result only if the id still equals modifyPasswordThreadId, so a cancelled request is ignored. On
 * success, the matching WorkInfo password is updated once the user acknowledges the success
 * dialog.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateAlertDialogText;
import com.drataro.global.LoginInfo;
import com.drataro.global.WorkInfo;

public class Modify_Password extends Activity{
	private ImageButton IB_Back;
	private EditText ET_OldPwd;
	private EditText ET_NewPwd;
	private EditText ET_OkPwd;
	private Button Bt_Ok;
	private String OldPassword=null;
	private String NewPassword=null;
	private String OkPassword=null;
	private RadioGroup RG_PwdType;
	/**
	 * "1" or "2"; this is sent to the server as the password kind and also selects which WorkInfo
	 * password is compared and later replaced.
	 */
	private String PswType = "1";
	private RadioButton RB_QueryPwd;
	private RadioButton RB_TransferPwd;
	private ImageView imageLeft;
	private ImageView imageRight;
	ProgressDialog WaitDialog;
	/**
	 * Thread id of the request the handler will accept; 0 accepts nothing, because real thread ids
	 * are positive.
	 */
	private long modifyPasswordThreadId = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.modifypassword);
		
		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		Bt_Ok = (Button) findViewById(R.id.ModifyPassword_Bt_Ok);
		
		IB_Back = (ImageButton)findViewById(R.id.ModifyPassword_IB_Back);
		
		RG_PwdType = (RadioGroup)findViewById(R.id.ModifyPassword_RG_PwdType);
		RB_QueryPwd = (RadioButton)findViewById(R.id.ModifyPassword_RB_QueryPwd);
		RB_TransferPwd = (RadioButton)findViewById(R.id.ModifyPassword_RB_TransferPwd);
		ET_OldPwd = (EditText)findViewById(R.id.ModifyPassword_ET_OldPwd);
		
		ET_NewPwd = (EditText)findViewById(R.id.ModifyPassword_ET_NewPwd);
		
		ET_OkPwd = (EditText)findViewById(R.id.ModifyPassword_ET_OkPwd);
		
		imageLeft = (ImageView) findViewById(R.id.down_left);
		imageRight = (ImageView) findViewById(R.id.down_right);
		
		
		// Switching type sets PswType ("1" query, "2" trade), moves the indicator and clears all
		// three fields.
		RG_PwdType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {		
				if(checkedId ==RB_QueryPwd.getId())
				{
					imageLeft.setVisibility(View.VISIBLE);
					imageRight.setVisibility(View.INVISIBLE);
					PswType = "1";
					ET_OldPwd.setText("");
					ET_NewPwd.setText("");
					ET_OkPwd.setText("");
				}
				if(checkedId ==RB_TransferPwd.getId())
				{
					imageLeft.setVisibility(View.INVISIBLE);
					imageRight.setVisibility(View.VISIBLE);
					PswType = "2";
					ET_OldPwd.setText("");
					ET_NewPwd.setText("");
					ET_OkPwd.setText("");
					
				}
			}
		});
		
		// The listener is registered first so that, if this call changes the selection, it sets
		// PswType and the indicators for the starting state.
		RB_QueryPwd.setChecked(true);
		
		Bt_Ok.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				imm.hideSoftInputFromWindow(ET_OldPwd.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(ET_NewPwd.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(ET_OkPwd.getWindowToken(), 0);
				
				OldPassword=ET_OldPwd.getText().toString();
				NewPassword=ET_NewPwd.getText().toString();
				OkPassword=ET_OkPwd.getText().toString();
				
				// An empty field shows "cannot be empty"; nothing else is checked until all three
				// are filled.
				if(!OldPassword.equals("")&&!NewPassword.equals("")&&!OkPassword.equals(""))
				{
					// Fields are compared as integers, so "0123" and "123" count as equal, and
					// non-numeric text makes parseInt throw NumberFormatException.
					if(Integer.parseInt(NewPassword)==Integer.parseInt(OkPassword))
					{
						
						if(PswType.equals("1"))
						{
							// Rejects only when the old entry equals the stored query password and
							// the new one equals the old; an old entry that differs from the
							// stored password passes this check.
							if(Integer.parseInt(OldPassword)== Integer.parseInt(WorkInfo.QueryPassword)
									&& Integer.parseInt(NewPassword)==Integer.parseInt(OldPassword))
							{
								Toast.makeText(Modify_Password.this, "新密码和原始密码不能相同", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						else if(PswType.equals("2"))
						{
							if(Integer.parseInt(OldPassword)== Integer.parseInt(WorkInfo.TradePassword)
									&& Integer.parseInt(NewPassword)== Integer.parseInt(OldPassword))
							{
								Toast.makeText(Modify_Password.this, "新密码和原始密码不能相同", Toast.LENGTH_SHORT).show();
								return;
							}	
						}
						
						
						// Left-pad both passwords with zeros to 8 characters
						StringBuffer sbTemp = new StringBuffer();
						// Example: "123" has length 3, so five zeros are added, giving "00000123";
						// input of 8 or more characters is unchanged. OkPassword is not padded,
						// because it is only used in the comparison above.
						int iLength = OldPassword.length();
						for (int i=0 ; i<(8 - iLength) ; i++) 
							sbTemp.append("0");
						OldPassword = sbTemp.toString() + OldPassword;
						 
						StringBuffer sbTemp1 = new StringBuffer();
						iLength = NewPassword.length();
						for (int i=0 ; i<(8 - iLength) ; i++) 
							sbTemp1.append("0");
						NewPassword = sbTemp1.toString() + NewPassword;



						// Nothing is sent until the user confirms here; cancel only closes the
						// dialog and keeps the fields.
						final CreateAlertDialogText alert = new CreateAlertDialogText(Modify_Password.this,R.layout.purse_transfer_confirm);
						Button confirm = alert.getConfirmButton();
						Button cancle = alert.getCancleButton();
						TextView title = alert.getTitle();
						TextView message = alert.getMessage();
						title.setText("修改密码提示");
						message.setText("确认修改密码?");
						
						confirm.setOnClickListener(new View.OnClickListener(){
						
							public void onClick(View v) 
							{		
								WaitDialog = ProgressDialog.show(Modify_Password.this, null, "正在通讯中...", true);
								// Any key event on the progress dialog cancels the wait, not only
								// the back key.
								WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										// Forget the running request so its result is ignored
										modifyPasswordThreadId = 0;
										WaitDialog.dismiss();
										return false;
									}
								});
								Thread modifyPasswordThread = new Thread(new Runnable() {
									public void run() {
										ModifyPassword();
									}
								});
								// The id is stored before start(), so the token is already set
								// when the worker's message can arrive.
								modifyPasswordThreadId = modifyPasswordThread.getId();
								modifyPasswordThread.start();
								alert.dismissDialog();
							    
							}
						});
						
						cancle.setOnClickListener(new View.OnClickListener(){

							public void onClick(View arg0) {
								alert.dismissDialog();
								return;
							}
							
						});
					}
					else 
						{
							Toast.makeText(Modify_Password.this, "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
							return;
						}
				}
				else
				{
					Toast.makeText(Modify_Password.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
			}});
		
		IB_Back.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Modify_Password.this.finish();
		    }
		});
	}

	private void ModifyPassword()
	{
		int iResult = com.drataro.process.Process.ModifyPassword(LoginInfo.AccNum,PswType,OldPassword,NewPassword);
		if(iResult == 1)
		{
			Message msg = new Message();
			// Thread ids are long, so msg.obj holds a boxed Long, which the handler unboxes to
			// compare.
			msg.obj = Thread.currentThread().getId();
			msg.what =1;
			handler.sendMessage(msg);
		}
		else
		{
			Message msg = new Message();
			msg.obj = Thread.currentThread().getId();
			msg.what =0;
			handler.sendMessage(msg);
		}
	}
	
	Handler handler = new Handler(){
		
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Dismissed for every message, including stale ones from cancelled requests.
			WaitDialog.dismiss();
			
			// Only handle the result of the most recent, non-cancelled request
			if (((Long) msg.obj).longValue() == modifyPasswordThreadId ) {
				switch(msg.what)
				{
				case 0:
					Toast.makeText(Modify_Password.this, WorkInfo.StrMsg, Toast.LENGTH_LONG).show();
					break;
					
				case 1:
					ReflashPassword();
					break;
				}
			}
		}
	}; 
	
	/**
	 * WorkInfo keeps the padded new password, for example "00000123", and it is written only when
	 * the user presses confirm on the success dialog, after which the screen closes.
	 */
	protected void ReflashPassword() {
		final CreateAlertDialogText alert = new CreateAlertDialogText(Modify_Password.this,R.layout.purse_transfer_confirm);
		Button confirm = alert.getConfirmButton();
		TextView title = alert.getTitle();
		TextView message = alert.getMessage();
		title.setText("修改成功提示");
		message.setText("修改密码成功");
		
		confirm.setOnClickListener(new View.OnClickListener(){
		
			public void onClick(View v) 
			{
				if(PswType.equals("1"))
				{
					WorkInfo.QueryPassword = NewPassword;
					Toast.makeText(Modify_Password.this, "修改查询密码成功", Toast.LENGTH_SHORT).show();
				}
				else if(PswType.equals("2"))
				{
					WorkInfo.TradePassword = NewPassword;
					Toast.makeText(Modify_Password.this, "修改交易密码成功", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});		
	}
}
