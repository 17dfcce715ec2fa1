/*
 * Lets the user view and change the server address the app uses. onCreate shows the address saved
 * in SharedPreferences "url_info" under "URLStr", or a fixed default when none is saved. On
 * submit, CheckURL normalizes the text; empty or invalid input shows an error dialog, otherwise
 * the address is saved and copied into WorkInfo.ServerHttpAddress. An unchanged address sets
 * WorkInfo.isNeedFinish to false and closes at once, while a changed one sets it to true only when
 * the user confirms the exit dialog.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drataro.common.CreateAlertDialogText;
import com.drataro.global.WorkInfo;

public class Seting_Up extends Activity {
	
	private ImageButton IB_Back;
	private Button Bt_Set;
	private EditText ET_URL;
	
	
	/**
	 * Raw text of the field at the last submit.
	 */
	private String URL_Str = null;
	/**
	 * Holds the saved address after onCreate, and the normalized address or null after each
	 * submit.
	 */
	private String ServerURL_Str = null;
	
	ProgressDialog WaitDialog;//等待提示框;

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setingup);
        
        //读取本地的可以保存url地址;
        SharedPreferences SP_URLInfo = getSharedPreferences("url_info", Context.MODE_PRIVATE);
        IB_Back = (ImageButton) findViewById(R.id.SetingUp_IB_Back);
        Bt_Set = (Button) findViewById(R.id.SetingUp_Bt_Set);
        ET_URL = (EditText) findViewById(R.id.SetingUp_ET_URL);
        
        //读取文件中的地址;
        ServerURL_Str = SP_URLInfo.getString("URLStr", "");
        // A saved address is shown if present; the fixed address only when nothing is saved.
        if(!ServerURL_Str.equals(""))
        {
        	ET_URL.setText(ServerURL_Str);
        }
        else
        {
        	// Used only when nothing is saved; it is not written to preferences until the user
        	// submits.
        	ET_URL.setText("http://ecard.campus.example:8002/");
        }
        
        Bt_Set.setOnClickListener(new Button.OnClickListener(){
        @Override
		public void onClick(View view) {
        	URL_Str = ET_URL.getText().toString();
        	if(!URL_Str.equals(""))
        	{
        		// CheckURL is only called with non-empty text, which its last-character check
        		// needs.
        		ServerURL_Str = CheckURL(URL_Str);
        		if(ServerURL_Str != null)
        		{
        			//如果与原来的URL相同则直接返回;不需要更新系统全局变量;
        			if(ServerURL_Str.equals(WorkInfo.ServerHttpAddress))
        			{
        				// finish() only schedules the close, so the save and the global update
        				// below still run on this path.
        				WorkInfo.isNeedFinish = false;
        				finish();
        			}
        			else
        			{
        				// The exit dialog does not block, so the new address is saved and made
        				// global right away, before the user confirms.
        				SetOK_ExitSystem();
        			}
        			//保存输入的URL到硬盘;
        			SP_URLInfo.edit().putString("URLStr", ServerURL_Str).commit();
        			//更新系统的地址;
        			WorkInfo.ServerHttpAddress = ServerURL_Str;
        		}
        		else
        		{
        			//建立自定义的对话框;
       			  final CreateAlertDialogText alert = new CreateAlertDialogText(Seting_Up.this,R.layout.purse_transfer_confirm);
       	          //引用对话框里的组件id;
       	          Button confirm = alert.getConfirmButton();
       	          TextView title = alert.getTitle();
       	          TextView message = alert.getMessage();
       	          title.setText("输入失败提示");
       	          message.setText("您输入的服务器URL不合法");
       	          // Invalid input leaves the activity open and the field unchanged, so the user
       	          // can edit it.
       	          confirm.setOnClickListener(new View.OnClickListener() {				   
       	           @Override
       	           public void onClick(View v) {
       	        	 //取消对话框
       	        	 alert.dismissDialog();
       	        	}
       	          });
        		}
        	}
        	else
        	{
        		//建立自定义的对话框;
   			  final CreateAlertDialogText alert = new CreateAlertDialogText(Seting_Up.this,R.layout.purse_transfer_confirm);
   	          //引用对话框里的组件id;
   	          Button confirm = alert.getConfirmButton();
   	          TextView title = alert.getTitle();
   	          TextView message = alert.getMessage();
   	          title.setText("输入提示");
   	          message.setText("服务器URL不能为空");
   	          confirm.setOnClickListener(new View.OnClickListener() {				   
   	           @Override
   	           public void onClick(View v) {
   	        	 //取消对话框
   	        	 alert.dismissDialog();
   	        	}
   	          });
        	}
		}});
        
        IB_Back.setOnClickListener(new ImageButton.OnClickListener(){
		@Override
		public void onClick(View view) {
			finish();
		}});
    }
    /******************************************************
	* 名称：     SetOK_ExitSystem
	* 功能：     如果将服务器地址变动了，设置完毕之后系统退出;
	* 参数：     
	*			 
	* 返回参数：  
	******************************************************/
    private void SetOK_ExitSystem()
    {
    	//建立自定义的对话框;
		  final CreateAlertDialogText alert = new CreateAlertDialogText(Seting_Up.this,R.layout.purse_transfer_confirm);
          //引用对话框里的组件id;
          Button confirm = alert.getConfirmButton();
          TextView title = alert.getTitle();
          TextView message = alert.getMessage();
          title.setText("系统退出");
          message.setText("服务器域名或地址变更,请重新登录");
          // Confirm hides the keyboard for the URL field, closes the activity and then sets
          // isNeedFinish to true.
          confirm.setOnClickListener(new View.OnClickListener() {				   
           @Override
           public void onClick(View v) {
        	 //回收输入法
			 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			 //关闭软盘;
			 imm.hideSoftInputFromWindow(ET_URL.getWindowToken(), 0);
			 finish();
			 //限定变量;
			 WorkInfo.isNeedFinish = true;
        	}
          });
    	
    }
    /******************************************************
	* 名称：     CheckURL
	* 功能：     检查输入地址的合法性，并补全结尾的"/";
	*			 检查输入地址是否以加 " http://"或" https://"开头;			 
	* 参数：     
	*			 
	* 返回参数：  
	******************************************************/
    private String CheckURL(String Url_Str)
    {
    	String SURL_Str = null;
    	 //判断输入URL地址不为空
    	int iUrlLength = Url_Str.length();
		// The last character decides whether "/" is appended; an empty string would make this
		// substring throw.
		String StrEnd = Url_Str.substring(iUrlLength-1, iUrlLength);	
		//检查输入地址是否以加 " http://"或" https://"开头;
		int i = Url_Str.indexOf("http://");
		if(i==0 || Url_Str.startsWith("https://"))
		{
			//如果地址是以"/"结尾，
			if(StrEnd.equals("/"))
			{
				SURL_Str = Url_Str;	
			}
			else
			{
				SURL_Str = Url_Str+"/";
			}
		}
		else if(i == -1)
		{
			if(StrEnd.equals("/"))
			{
				SURL_Str = "http://"+Url_Str;	
			}
			else				
			{
				SURL_Str = "http://"+Url_Str+"/";
			}
		}
    	return SURL_Str;
    }
	/******************************************************
	* 名称：     onKeyDown
	* 功能：     按下物理键盘Back键;
	* 参数：     keycode: 按下键值
	*			 event  : 触发事件类型
	* 返回参数：  无;
	******************************************************/
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // The super call still receives the key after finish().
	    if (keyCode == KeyEvent.KEYCODE_BACK)  //result is the return key value
	    {
	    	finish();
	    }
	    return super.onKeyDown(keyCode, event);  //resolve the inner controls key press event

	}

}
