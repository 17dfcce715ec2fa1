/*
 * Runs the login screen. The user picks account-number or personal-number login and enters an ID
 * and password, then a background thread calls Process.Login and Process.MutiAccQuery before
 * MainActivity starts. The version check from onCreate, the login and the APK download each run on
 * a new thread. Each stores its id in threadId and posts a Message whose what code and threadId
 * the Handler checks on the UI thread. Up to five recent IDs per login type are kept in
 * SharedPreferences under numbered keys, with the newest at the highest index. They are shown
 * newest first in a drop-down PopupWindow whose delete actions reach DataBroadCastReceive by
 * broadcast, while shared state such as LoginType, SaveIDState and the server address lives in
 * WorkInfo.
 */
package com.drataro.zytk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateAlertDialogText;
import com.drataro.common.PopupWindowContextAdapter;
import com.drataro.global.LoginInfo;
import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;
import com.drataro.update.UpdateManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 通用登陆界面：
 * 1、双号登陆选择；
 * 2、记住注册ID选择；
 * 3、网络选择；
 * 4、主页面跳转功能。
 */
public class ZYTK_ClientActivity extends Activity {

	/**
	 * Message what code for a login whose multi-account query also succeeded; the Handler also
	 * reacts to 0 (failure toast), 3 (newer version), 6 (download failed) and 7 (download done).
	 */
	private static final int LOGIN_OK = 1;
	/**
	 * File name of the update package, used in the download URL built in onResume, as the local
	 * file name in getFileFromServer and in the chmod command of installApk.
	 */
	private static final String UPDATE_APK = "ZYTK_Client_Android.apk";

	private Button bt_zh; // 账号登陆
	private Button bt_bh; // 编号登陆
	private Button bt_lg; // 登陆
	private ImageButton activityBack;//返回键,
	private TextView tv_zh; //账号个人编号TextView控件
	private CheckBox cb_save;//记住账号个人编号CheckBox控件
	private EditText et_id;  //账号个人编号登陆时填写的账号个人编号
	private EditText et_pwd; //密码EditText控件
	private String Str_ID; //账号个人编号
	private String Str_Pwd; //密码
	private ImageButton menuButton; //登陆界面设置菜单按钮
	private String UpdateUrl = null;  //在线更新地址
	private File file = null;         //下载后的文件
	private ProgressDialog WaitDialog;    //登陆等待对话框
	private ImageButton dropDownId;          //登陆界面下拉按钮
	private PopupWindow dropIdWindow;        //下拉对话框
	/**
	 * Rows for the drop-down, each a map with key userId; only getDropWindowData fills it and it
	 * appends, so callers clear it first.
	 */
	private ArrayList<HashMap<String,String>> list;  
	private PopupWindowContextAdapter dropDownWindowListAdapter; //下拉对话框适配器
	private ListView mlistView;   //下拉对话框ListView
	private IntentFilter filter;
	private DataBroadCastReceive dataBroadCastReceive; //下拉对话框删除键广播接收者
	private RelativeLayout relativeLayout; // 下拉按钮区域
	private SharedPreferences SP_AccNumInfo;//账号记录文件
	private SharedPreferences PersonalIDInfo;//个人编号记录文件
	/**
	 * Saved account numbers newest first, loaded by InitAccNumInfo; SaveLoginID indexes it by the
	 * stored count, so it must be loaded from the same preferences beforehand.
	 */
	private ArrayList<String> AccNum_List = new ArrayList<String>();//账号list
	private ArrayList<String> PersonalID_List = new ArrayList<String>();//编号list
	private int iAccNumCount = 0;//账号个数	
	private int iPerIDCount = 0;//编号个数
	/**
	 * Result code of the last Process call made by LoginProcess on the login thread; 1 means
	 * success.
	 */
	private int iResult = 0;//登录、查询成功与否标志
	private UpdateManager mUpdateManager; //软件更新管理对象
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * only warns.
	 */
	private long beginMills = 0; //返回键点击间隔起始时间
	/**
	 * Id of the one background thread whose reply the Handler accepts; set to 0 when a wait dialog
	 * is cancelled, so a late reply from an abandoned thread is dropped.
	 */
	private long threadId = 0;

	//通过该Handler响应长时间任务的结果，更新UI。
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the UI thread and acts only on a message whose threadId equals the current one,
		// so replies from superseded or cancelled threads are ignored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 根据msg.getData()可以获取到，发送消息的代码中填充消息内容的Bundle
			if (msg.getData().getLong("threadId") == threadId) {
				// The wait dialog closes for every accepted reply; codes 5 and -1 from the version
				// check fall to default, so for them this is all that happens.
				WaitDialog.dismiss();
				switch (msg.what) {
					case LOGIN_OK:
						//登陆检查成功
						if (WorkInfo.SaveIDState==1) {
							// 存储记住账号或者编号
							SaveLoginID();
						}
						// 跳转到主页面
						Intent intentMain = new Intent(ZYTK_ClientActivity.this,MainActivity.class);
						// The ID is stored only after a successful login, and only while the
						// remember checkbox state is 1.
						startActivity(intentMain);
						finish(); // 一定要把登录页面销毁
						break;
					case 0:
						Toast.makeText(ZYTK_ClientActivity.this, WorkInfo.StrMsg, Toast.LENGTH_LONG).show();
						break;			
					case 3:
						doNewVersionUpdate();// 更新
						break;
					case 6:
						Toast.makeText(ZYTK_ClientActivity.this, "下载程序失败！", Toast.LENGTH_LONG).show();
						break;
					case 7:
						installApk(file);
						break;
					default:
						break;
				}
			}
		}
	};
	
	  /**
	   * Binds the views and loads the saved-ID preferences, then starts in personal-number mode
	   * with the newest saved personal number filled in. After that it resolves the server
	   * address, starts the version-check thread behind a wait dialog and wires every listener.
	   */
	  @Override 
	  public void onCreate(Bundle savedInstanceState) { 
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.login);     
		  
		  tv_zh = (TextView) findViewById(R.id.login_tv_zh);//获取账号个人编号TextView控件				
		  cb_save = (CheckBox) findViewById(R.id.login_cb_save);//获取记住账号个人编号CheckBox控件
		  et_id = (EditText) findViewById(R.id.login_et_zh);//获取账号或个人编号EditText控件				
		  et_pwd = (EditText) findViewById(R.id.login_et_pwd);//获取密码EditText控件	 
		  dropDownId = (ImageButton) findViewById(R.id.login_IB_zh);//获取下拉按钮控件
		  bt_zh = (Button) findViewById(R.id.login_bt_zh);//获取账号登录按钮控件
		  bt_bh = (Button) findViewById(R.id.login_bt_bh);//获取编号登录按钮控件
		  relativeLayout = (RelativeLayout) findViewById(R.id.id_widget);//获取下拉按钮布局
		  list=new ArrayList<HashMap<String,String>>();
		  bt_zh.setBackgroundResource(R.drawable.bt_logtypeselect2_unpressed);
	      bt_bh.setBackgroundResource(R.drawable.bt_logtypeselect1);
		  activityBack = (ImageButton) findViewById(R.id.Login_IB_Back);//获取返回键ImageButton控件
		  menuButton = (ImageButton) findViewById(R.id.login_menu_button);//获取设置菜单按钮ImageButton控件
		  SharedPreferences SaveIDState = getSharedPreferences("saveidstate", Context.MODE_PRIVATE);//获取登陆选项信息
		  SP_AccNumInfo = getSharedPreferences("accnum_info", Context.MODE_PRIVATE);//获取存储账号信息的配置文件
		  PersonalIDInfo = getSharedPreferences("personalid_info", Context.MODE_PRIVATE);//获取存储个人编号信息的配置文件
		  int mCount = PersonalIDInfo.getInt("count", 0);//获取已经存储的个人编号个数,初始化为0
		  // The newest entry sits at index count-1; with count 0 the key read is perid-1, which is
		  // never written, so the field starts empty.
		  String QueryID = PersonalIDInfo.getString("perid" + (mCount - 1), "");//获取存储在本地的上次登陆个人编号ID
		  WorkInfo.LoginType = 2;  //默认个人编号登陆类型
		  // Built after LoginType is set to 2, because getDropWindowData picks the preference file
		  // from LoginType.
		  dropDownWindowListAdapter = new PopupWindowContextAdapter(this,getDropWindowData(),"userId");//创建popwindow适配器对象
		  WorkInfo.SaveIDState = SaveIDState.getInt("saveidstate", 0);//初始化存储登陆信息标志
		  filter = new IntentFilter();
		  filter.addAction("update_Action"); //设置广播action,类似于广播的Intent，给滑动菜单删除键广播使用
		  dataBroadCastReceive = new DataBroadCastReceive(); //滑动菜单删除键广播接收者，在滑动调的删除键被点击时在该广播接收者里进行删除操作
		    
		    //点击设置菜单按钮
			menuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
		    
		    //点击返回键按钮
			activityBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			//设置账号或个人编号EditText控件中的默认值
			et_id.setText(QueryID);
			
			//设置登陆时id选择的焦点转换监听函数，及背景色变化
			et_id.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View arg0, boolean isFocus) {
					
					if (isFocus)
					{
						relativeLayout.setBackgroundResource(R.drawable.edit_focused);
					}
					else
					{
						relativeLayout.setBackgroundResource(R.drawable.edit_normal);
					}
				}
			});	
			
			
			
			//设置登陆时密码选择的焦点转换监听函数，及背景色变化
			et_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
	
					RelativeLayout pwdLayout = (RelativeLayout)findViewById(R.id.pwd_widget);
				
					if (hasFocus) 
					{
						pwdLayout.setBackgroundResource(R.drawable.edit_focused);
					}
					else
					{
						pwdLayout.setBackgroundResource(R.drawable.edit_normal);
					}
					
				}
			});
			
			//设置记住账号复选框初始状态
			if (WorkInfo.SaveIDState==1) {cb_save.setChecked(true);}
			
			//判断当前是否为账号或编号登陆
			if (WorkInfo.LoginType == 1)//账号登陆
			{
				// Loads the saved list of the current type so that SaveLoginID's duplicate check
				// and the drop-down agree; account numbers are digits up to 10 characters,
				// personal numbers are text up to 16.
				InitAccNumInfo(AccNum_List, SP_AccNumInfo);
				et_id.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置EditText为数字键盘输入 
				et_id.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) }); //EditText的长度最多10个字符
			}
			else
			{
				InitPersonalIDInfo(PersonalID_List, PersonalIDInfo);
				et_id.setInputType(InputType.TYPE_CLASS_TEXT);// 设置EditText为text键盘输入
				et_id.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });   //EditText的长度最多16个字符
			}
			
			//判断是过程网络设置网址，还是默认的网址来进行首次登陆
			SharedPreferences SP_ServerAdressInfo = getSharedPreferences("url_info", Context.MODE_PRIVATE);
			// url_info holds the address saved by the settings screen; an empty value falls back
			// to the built-in default.
			String ServerURL_Str = SP_ServerAdressInfo.getString("URLStr", "");
			if (ServerURL_Str.equals(""))
			{
				ServerURL_Str = "http://server.example:8002/";
			}
			//判断并设置服务器地址
			if(ServerURL_Str.equals("")) 
			{
				// Prompts for a server and opens Seting_Up on confirm; iServerSetType 0 marks this
				// first-time path, while the menu path sets 1.
				WorkInfo.iServerSetType = 0;
	    		
	    		final CreateAlertDialogText alert = new CreateAlertDialogText(ZYTK_ClientActivity.this,R.layout.purse_transfer_confirm);
				Button confirm = alert.getConfirmButton();
				TextView title = alert.getTitle();
				TextView message =alert.getMessage();		
				
				
				title.setText("网络设置");
				message.setText("请设置服务器域名或地址");
				
				//点击alertdialog里的确定键
				confirm.setOnClickListener(new OnClickListener() {			
				
					@Override
					public void onClick(View v) {
						
						alert.dismissDialog();//销毁alertdialog
						Intent intent0 = new Intent(ZYTK_ClientActivity.this,Seting_Up.class);
						startActivity(intent0);
					}
				});
			}
			else
			{
				// Stored globally before onResume builds UpdateUrl from it.
				WorkInfo.ServerHttpAddress = ServerURL_Str;
				
				// Indeterminate dialog; any key event on it clears threadId and dismisses it, so
				// the version-check reply is then ignored.
				WaitDialog = ProgressDialog.show(ZYTK_ClientActivity.this, null,"系统初始化中...", true);
				//对话框键盘监听函数
				WaitDialog.setOnKeyListener(new OnKeyListener() {
		        
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
			        	threadId =0;
			        	WaitDialog.dismiss();
			        	return false;
					}
		        
				});
				// The version check runs off the UI thread, and its id is recorded so the Handler
				// can match the reply.
				Thread updateThread = new Thread(new Runnable() {
					@Override
					public void run() {
						UpdateManager();
					}
				});
				threadId = updateThread.getId();
			    updateThread.start();
			}

		    
		   //下拉按钮监听函数 
  		   dropDownId.setOnClickListener(new OnClickListener(){

		    	public void onClick(View arg0) 
		    	{							
					// The window is built lazily on the first click, and later clicks toggle it;
					// the adapter is set again before re-showing because a login-type switch may
					// have replaced dropDownWindowListAdapter.
					if (dropIdWindow == null) 
					{
						dropIdWindow = createPopupWindow(relativeLayout);
						dropIdWindow.showAsDropDown(relativeLayout);
						dropDownId.setImageResource(R.drawable.login_more_up);
					} 
					else 
					{
						if (dropIdWindow.isShowing()) 
						{
							dropIdWindow.dismiss();
							dropDownId.setImageResource(R.drawable.login_more);
						} 
						else 
						{
							mlistView.setAdapter(dropDownWindowListAdapter);
							dropIdWindow.showAsDropDown(relativeLayout);
							dropDownId.setImageResource(R.drawable.login_more_up);
						}
					}
				}
			});
				  
			  
		    //编号登陆监听函数
		  	bt_bh.setOnClickListener(new OnClickListener() {    
				@Override
				public void onClick(View v) {
				
					// Switches to personal-number mode. It updates labels and input rules, clears
					// the password, reloads PersonalID_List and prefills the newest saved number,
					// then rebuilds the drop-down rows after clearing list, because
					// getDropWindowData appends.
					bt_zh.setBackgroundResource(R.drawable.bt_logtypeselect2_unpressed);
					bt_bh.setBackgroundResource(R.drawable.bt_logtypeselect1);
					
					tv_zh.setText("个人编号：");  //设置输入框名为个人编号
					cb_save.setText("记住个人编号");  //设置记住复选框名为记住个人编号
					WorkInfo.LoginType = 2;
					et_id.setInputType(InputType.TYPE_CLASS_TEXT);// 设置EditText为text键盘输入
					et_id.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });   //EditText的长度最多16个字符
					et_pwd.setText("");  //清空密码
					
					InitPersonalIDInfo(PersonalID_List, PersonalIDInfo);
					
					int mCount = PersonalIDInfo.getInt("count", 0);
					String QueryID = PersonalIDInfo.getString("perid" + (mCount - 1), "");					
					et_id.setText(QueryID);  //设置个人编号输入框里的默认值
					list.clear();
					dropDownWindowListAdapter = new PopupWindowContextAdapter(ZYTK_ClientActivity.this,getDropWindowData(),"userId");//创建popwindow适配器对象
					
					
				}
			});	
		  	
		  	//账号登陆监听函数
		  	bt_zh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// Same switch for account login, using accnum_info and digit input of at most
					// 10 characters.
					bt_bh.setBackgroundResource(R.drawable.bt_logtypeselect1_unpressed);
					bt_zh.setBackgroundResource(R.drawable.bt_logtypeselect2);
					
					tv_zh.setText("帐　　号：");  //设置输入框名为账号
					cb_save.setText("记住帐号"); //设置记住复选框名为记住账号
					WorkInfo.LoginType = 1; //账号登陆类型
					et_id.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置EditText为数字键盘输入 
					et_id.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) }); //EditText的长度最多10个字符
					et_pwd.setText("");    //清空密码
					
					InitAccNumInfo(AccNum_List, SP_AccNumInfo); //初始化账号配置文件信息
					
					int mCount = SP_AccNumInfo.getInt("count", 0);
					String QueryID = SP_AccNumInfo.getString("accnum" + (mCount - 1), "");				
					et_id.setText(QueryID);  //设置账号输入框里的默认值
					
					list.clear();
					dropDownWindowListAdapter = new PopupWindowContextAdapter(ZYTK_ClientActivity.this,getDropWindowData(),"userId");//创建popwindow适配器对象
					
					
				}
			});
			
		  	//记住账号个人编号复选框监听函数
			cb_save.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
					// The choice is committed at once, so onCreate restores it on the next launch.
					if (cb_save.isChecked()) 
					{
						WorkInfo.SaveIDState = 1;
						SaveIDState.edit().putInt("saveidstate", WorkInfo.SaveIDState).commit();//存储记住账号默认选择为选中
					}
					else
					{
						WorkInfo.SaveIDState = 0;
						SaveIDState.edit().putInt("saveidstate", WorkInfo.SaveIDState).commit();//存储记住账号默认选择为不选中
					}
				
				}
			});
			
			bt_lg = (Button) findViewById(R.id.login_bt_lg);//获取登录按钮
			bt_lg.setOnClickListener(new OnClickListener() {            
				@Override
				public void onClick(View view) {
											
					// Read on the UI thread into fields that LoginProcess later reads on the login
					// thread.
					Str_Pwd = et_pwd.getText().toString();
					Str_ID = et_id.getText().toString();
					  
					//判断账号或者个人编号或者密码是否为空
					if(Str_Pwd.equals("") || Str_ID.equals("")) 
					{
						// An empty ID gets a message naming the current login type; when the ID is
						// present the password is the empty one.
						if (Str_ID.equals("")) 
						{
							if (WorkInfo.LoginType == 2)
							{
								Toast.makeText(ZYTK_ClientActivity.this, "个人编号不能为空！", Toast.LENGTH_LONG).show();
							} 
							else if (WorkInfo.LoginType == 1)
							{
								Toast.makeText(ZYTK_ClientActivity.this, "个人帐号不能为空！", Toast.LENGTH_LONG).show();			
							}
						}
						else
						{
							if (Str_Pwd.equals("")) 
							{
								Toast.makeText(ZYTK_ClientActivity.this, "密码不能为空！", Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(ZYTK_ClientActivity.this, "密码和帐号不能为空！", Toast.LENGTH_LONG).show();
							} 
						}				
					}
					else 
					{					
						//密码不足8位时在前面补0
						StringBuffer sbTemp = new StringBuffer();
						// Left-pads to eight characters: "1234" has length 4, so four zeros are
						// added and "00001234" is sent; a password of eight or more characters is
						// left unchanged.
						int iLength = Str_Pwd.length();
						
						for (int i = 0; i < (8 - iLength); i++) 
						{
							sbTemp = sbTemp.append("0");
						}
						
						Str_Pwd = sbTemp.toString() + Str_Pwd;			
						
						// As with the startup dialog, any key event cancels by zeroing threadId.
						WaitDialog = ProgressDialog.show(ZYTK_ClientActivity.this, "请稍等...", "正在登录...", true);
						//等待对话框键盘监听函数
						WaitDialog.setOnKeyListener(new OnKeyListener() {
							        
							@Override
							public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
									
								threadId = 0;
								WaitDialog.dismiss();
								return false;
							}	
							        
						});
		                   
						Thread logThread = new Thread(new Runnable() {
							       
							@Override
							public void run() {
								LoginProcess();//执行登录线程
							}
						});
						// Recording this id makes the new login the only thread whose reply is
						// accepted, superseding any earlier task.
						threadId = logThread.getId();
						logThread.start();
					}
				}
			});
		  
	}

	  //软件重启动时回调函数
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// Lets another screen ask that this one close when it returns to the front; the flag is
		// reset so it acts once.
		if (WorkInfo.isNeedFinish) {
			finish();
			WorkInfo.isNeedFinish = false;
		}
	}


	//软件启动时回调函数
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so delete broadcasts are handled only while the
		// activity is started.
		registerReceiver(dataBroadCastReceive, filter);
	}


	//软件恢复时回调函数
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume from the current server address, so an address changed in
		// Seting_Up is used by the next download.
		UpdateUrl = WorkInfo.ServerHttpAddress + "Apk/" + UPDATE_APK;
		
	}

	//软件结束回调函数，注销滑动删除项广播
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(dataBroadCastReceive);
	}

	//物理返回键回调函数
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses within 2000 ms exit: a press at time t warns and stores t, a second at
			// t+1500 finishes, but one at t+2500 warns again.
			if ((System.currentTimeMillis() - beginMills) > 2000) {
				Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
				beginMills = System.currentTimeMillis();
			} else {
				finish();
			}
			bResult = true;
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	/**
	 * Refills the list newest first and refreshes iPerIDCount: with count 3 the keys read are
	 * perid2, perid1, perid0.
	 */
	private void InitPersonalIDInfo(ArrayList<String> personalID_List,	SharedPreferences personalIDInfo) {
	
		personalID_List.clear();
		
		iPerIDCount = personalIDInfo.getInt("count", 0);
		for (int i = 0; i < iPerIDCount; i++)
		{
			String StrTemp = "perid" + Integer.toString(iPerIDCount - 1 - i);				
			personalID_List.add(personalIDInfo.getString(StrTemp, ""));
		}
	
	}

	
	/**
	 * Same as InitPersonalIDInfo for the accnum keys and iAccNumCount.
	 */
	private void InitAccNumInfo(ArrayList<String> accNum_List,	SharedPreferences accNumInfo) {

		accNum_List.clear();
		
		iAccNumCount = accNumInfo.getInt("count", 0);
		for (int i = 0; i < iAccNumCount; i++)
		{
			String StrTemp = "accnum" + Integer.toString(iAccNumCount - 1 - i);
			accNum_List.add(accNumInfo.getString(StrTemp, ""));
		}
	
	}

	/**
	 * Adds the ID in et_id to the saved list of the current login type unless it is already there,
	 * keeping at most five. Keys run from 0 to count-1 with the newest last, and each put is
	 * committed separately.
	 */
	private void SaveLoginID() {

		boolean isRepeat = false;
		if (WorkInfo.LoginType == 1) 
		{
			SharedPreferences sp_AccNumInfo = this.getSharedPreferences("accnum_info", Context.MODE_PRIVATE);
			iAccNumCount = sp_AccNumInfo.getInt("count", 0);
			// The bound comes from the preferences but indexes AccNum_List, so the list must have
			// been loaded from the same file.
			for (int i = 0; i < iAccNumCount; i++)
			{
				if (AccNum_List.get(i).equals(et_id.getText().toString().trim())) {
					isRepeat = true;
					break;
				}
			}
			if (!isRepeat)
			{
				iAccNumCount++;  //记录添加后的账号个数
				// With five saved (accnum0 to accnum4) the count becomes 6 and is capped at 5.
				// accnum1 to accnum4 are copied down one place, dropping the oldest, and the new
				// ID is written to accnum4.
				if (iAccNumCount >5) {
					iAccNumCount = 5;
					for (int i = 0; i < 4; i++) { //最早的账号移出，其余前移一位
						sp_AccNumInfo.edit().putString("accnum" + i, sp_AccNumInfo.getString("accnum" + (i + 1), "")).commit();
					}
				}
				String StrTemp = "accnum" + Integer.toString(iAccNumCount-1); //键值设置为accnum

				sp_AccNumInfo.edit().putString(StrTemp, et_id.getText().toString()).commit(); //将登陆时输入的账号存储到本地登录信息文件中

				sp_AccNumInfo.edit().putInt("count", iAccNumCount).commit(); //将当前登记账号个数存储到本地登录信息文件中
			}
		}
		else
		{
			SharedPreferences sp_personalidInfo = this.getSharedPreferences("personalid_info", Context.MODE_PRIVATE);
			iPerIDCount = sp_personalidInfo.getInt("count", 0);
			for (int i = 0; i < iPerIDCount; i++) 
			{
				if (PersonalID_List.get(i).equals(et_id.getText().toString())) {
					isRepeat = true;
					break;
				}
			}		
			if (!isRepeat) 
			{
				iPerIDCount++;
				// Same five-entry rotation for the perid keys.
				if (iPerIDCount > 5) {
					iPerIDCount = 5;
					for (int i = 0; i < 4; i++) { //最早的编号移出，其余前移一位
						sp_personalidInfo.edit().putString("perid" + i, sp_personalidInfo.getString("perid" + (i + 1), "")).commit();
					}
				}	
				String StrTemp = "perid" + Integer.toString(iPerIDCount-1);
				sp_personalidInfo.edit().putString(StrTemp, et_id.getText().toString()).commit();
				
				sp_personalidInfo.edit().putInt("count", iPerIDCount).commit();		
			}
		}

	}

	/**
	 * Runs on the version-check thread. When Process.UpdateApk returns 1, the version names are
	 * compared part by part as integers. what becomes 3 at the first part where local is lower,
	 * and stays 5 when a local part is higher or all compared parts are equal; any other result
	 * sends -1.
	 */
	private void UpdateManager() {
		Message msg = Message.obtain(handler);
		Bundle data = new Bundle();
		data.putLong("threadId", Thread.currentThread().getId());
		msg.setData(data);
		mUpdateManager = new UpdateManager(this);
		// 当前版本
		WorkInfo.LocalVersionName = mUpdateManager.getVerName();
		int iResult;
		iResult = Process.UpdateApk(UPDATE_APK, WorkInfo.LocalVersionName);
		// split takes a regular expression, so the dot is escaped; a part that is not a number
		// makes parseInt throw NumberFormatException.
		String[] localVersion = WorkInfo.LocalVersionName.split("\\.");
		String[] serverVersion = WorkInfo.ServerVersionName.split("\\.");
		if (iResult == 1) 
		{
			for (int i = 0; i < localVersion.length && i < serverVersion.length; i++)
			{
				// Example: local 1.2.3 against server 1.3.0 sets 5 after the equal first part,
				// then 3 at the second part.
				if (Integer.parseInt(localVersion[i]) <Integer.parseInt(serverVersion[i])) 
				{
					msg.what = 3;
					break;
				}
				msg.what = 5;
				if (Integer.parseInt(localVersion[i]) >Integer.parseInt(serverVersion[i])) 
				{
					break;
				}
			}
		}
		else
		{
			msg.what=-1;
		}
		msg.sendToTarget();
	}

	/**
	 * Asks whether to install the newer version; cancel only closes the prompt. On confirm, a new
	 * download thread registered in threadId calls getFileFromServer and replies 7 with the file,
	 * or 6 on null or any exception; for 7 the Handler calls installApk.
	 */
	public void doNewVersionUpdate()
	{				
		
		final CreateAlertDialogText alert = new CreateAlertDialogText(ZYTK_ClientActivity.this,R.layout.purse_transfer_confirm);
		Button confirm = alert.getConfirmButton();
		Button cancle = alert.getCancleButton();
		TextView title = alert.getTitle();
		TextView message =alert.getMessage();				
		
		title.setText("软件更新");
		message.setText("当前版本: "+WorkInfo.LocalVersionName+",\n发现版本: "+WorkInfo.ServerVersionName+",\n是否更新?");
		confirm.setText("更新");
		cancle.setText("暂不更新");
		
		//点击alertdialog里的确定键
		confirm.setOnClickListener(new OnClickListener() {			
		
			@Override
			public void onClick(View v) {
				
				// A horizontal dialog whose maximum and progress getFileFromServer sets from the
				// download thread.
				WaitDialog = new ProgressDialog(ZYTK_ClientActivity.this);
		        WaitDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        WaitDialog.setMessage("正在下载更新");
		        WaitDialog.show();
		        //对话框键盘监听函数
		        WaitDialog.setOnKeyListener(new OnKeyListener() {
		        	
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
			        	threadId =0;
			        	WaitDialog.dismiss();
			        	return false;
					}
		        
				});
		        
		        Thread getApkThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain(handler);
						Bundle data = new Bundle();
						data.putLong("threadId", Thread.currentThread().getId());
						msg.setData(data);
						try {
		                    //下载APK
							file = getFileFromServer(UpdateUrl, WaitDialog);
		                    if (file == null) {
		                        msg.what = 6;//下载失败
		                    }else {
		                        msg.what = 7;//下载成功
		                    }
		                    msg.sendToTarget();
		                } catch (Exception e) 
		                {
		                    e.printStackTrace();
		                    msg.what = 6;//下载失败
		                    msg.sendToTarget();
		                }
					}
				});
		        threadId = getApkThread.getId();
		        getApkThread.start();
		        alert.dismissDialog();//销毁alertdialog	
			}
		});

		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alert.dismissDialog();
			}
		});

	}

	/**
     * 从服务器获取文件
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception{
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // Both branches download the same way and differ only in the target directory: the
            // external storage root when it is mounted, otherwise the app's files directory. The
            // progress maximum is the Content-Length, which HttpURLConnection reports as -1 when
            // absent. After each read of up to 1024 bytes, progress gets the running byte total,
            // and I/O errors propagate to the caller.
            URL url = new URL(path);	
            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
            // Limits only the connect phase, to 5000 ms.
            conn.setConnectTimeout(5000);
            //获取到文件的大小 
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(), UPDATE_APK);
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len ;
            int total=0;
            while((len =bis.read(buffer))!=-1){
                fos.write(buffer, 0, len);
                total+= len;
                //获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }
        else{
            URL url = new URL(path);
            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小 
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            // Files here are private to the app, which is why installApk changes their mode before
            // launching the installer.
            File file = new File(this.getFilesDir(), UPDATE_APK);
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len ;
            int total=0;
            while((len =bis.read(buffer))!=-1){
                fos.write(buffer, 0, len);
                total+= len;
                //获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }
    }


	/**
	 * Launches the package installer for the file of that name in the external storage root.
	 */
	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), UPDATE_APK)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	
    /**
     * Called by the Handler for code 7. A file failing the package and signature check is deleted
     * and reported as a failed download; otherwise the installer is launched with the
     * package-archive MIME type.
     */
    protected void installApk(File file) {

        //安装包须与当前程序包名一致且签名相同
        if (file == null || !isSignedAsThisApp(file))
        {
        	if (file != null)
        	{
        		file.delete();
        	}
        	Toast.makeText(ZYTK_ClientActivity.this, "下载程序失败！", Toast.LENGTH_LONG).show();
        	return;
        }

        //安装包存放在内部存储时，修改文件权限以便安装程序读取
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	// The private copy gets mode 644 so the installer process can read it; a failure to
        	// run chmod is only logged and installation still proceeds.
        	String cmd="chmod 644 "+this.getFilesDir().toString()+"/"+UPDATE_APK;
        	try
        	{
        		Runtime.getRuntime().exec(cmd);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	  }
              
          }
        Intent intent = new Intent();            
        intent.setAction(Intent.ACTION_VIEW);            
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        
        startActivity(intent);   
     }

    /**
     * True only when the archive parses, has at least one signature, declares this app's package
     * name, and has the same signature set as the installed app; comparing HashSets ignores order
     * and repeats.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Builds the drop-down shown under parent. Rows are listed newest first, so tapped row p maps
     * back to stored index count-p-1: with three saved IDs, row 0 reads index 2.
     */
    private PopupWindow createPopupWindow(View parent) {
		
 		View v = LayoutInflater.from(this).inflate(R.layout.popupwindow, null);//获得下拉框的界面
		
 		mlistView = (ListView) v.findViewById(R.id.pop_window);
		
		mlistView.setAdapter(dropDownWindowListAdapter);
		
		mlistView.setOnItemClickListener(new OnItemClickListener(){

			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				
				if(WorkInfo.LoginType == 1)
				{	
					int mCount = SP_AccNumInfo.getInt("count", 0);							
					String QueryID = SP_AccNumInfo.getString("accnum" + Integer.toString(mCount - arg2 - 1), "");
					et_id.setText(QueryID);				
				}
				else
				{
					int mCount = PersonalIDInfo.getInt("count", 0);							
					String QueryID = PersonalIDInfo.getString("perid" + Integer.toString(mCount - arg2 - 1), "");
					et_id.setText(QueryID);			
				}
				dropIdWindow.dismiss();
			}
		});
		
                                            
		PopupWindow dropDownIdWindow = new PopupWindow(v); //创建弹出式下拉框对象
        // Called from the drop-down click, when parent is already laid out and has a width.
        dropDownIdWindow.setWidth(parent.getWidth());//设置其宽度为和parent相等
        dropDownIdWindow.setHeight(LayoutParams.WRAP_CONTENT);//设置其高度为自适应
        dropDownIdWindow.setFocusable(true);
        dropDownIdWindow.setOutsideTouchable(true);
 
        // Being focusable with a background drawable set lets a touch outside or the back key
        // close the window; the dismiss listener then resets the arrow icon.
        dropDownIdWindow.setBackgroundDrawable(new BitmapDrawable());
 
        
        dropDownIdWindow.setOnDismissListener(new OnDismissListener()
        {
			@Override
			public void onDismiss() 
			{
				dropDownId.setImageResource(R.drawable.login_more);
			}
        }
        );      	
            
		return dropDownIdWindow;
	}
    
    /**
     * Appends one row per saved ID of the current login type, newest first, and returns the same
     * list field. Every adapter built from it therefore shares that list, and callers clear it
     * first to avoid doubled rows.
     */
    private ArrayList<HashMap<String,String>> getDropWindowData(){ //获取下拉框的数据       
    	
    	if(WorkInfo.LoginType == 1)
		{
			int count = SP_AccNumInfo.getInt("count", 0);
			for(int i=0;i<count;i++){			
				HashMap<String,String> map=new HashMap<String,String>();			
				String strUserId=SP_AccNumInfo.getString("accnum"+Integer.toString(count - 1 - i), "");				
				map.put("userId", strUserId);	
				list.add(map);	        
			}	
		}
		else
		{
			
			int count = PersonalIDInfo.getInt("count", 0);
			for(int i=0;i<count;i++){				
				HashMap<String,String> map=new HashMap<String,String>();				
				String strUserId=PersonalIDInfo.getString("perid"+Integer.toString(count - 1 - i), "");				
				map.put("userId", strUserId);	
				list.add(map);	       
			}	
		}
    	return list;
	}
    
   	/**
   	 * Runs on the login thread with Str_ID and the padded Str_Pwd. LOGIN_OK is sent only if
   	 * Process.Login and then Process.MutiAccQuery on LoginInfo.AccNum both return 1; otherwise 0
   	 * is sent, whose toast shows WorkInfo.StrMsg.
   	 */
   	private void LoginProcess()
	{
		Message msg = Message.obtain(handler);
		Bundle data = new Bundle();
		data.putLong("threadId", Thread.currentThread().getId());
		msg.setData(data);
		iResult = Process.Login(Str_ID, Str_Pwd,  WorkInfo.LoginType, this);//登陆请求			
		if(iResult == 1)
		{
			//已登陆成功
			iResult = Process.MutiAccQuery(LoginInfo.AccNum);//查询多账号
			if(iResult == 1)
			{
				//查询成功
				WorkInfo.QueryPassword = Str_Pwd;
				WorkInfo.isQueryMutiAccSucess  = true;
				int i = 0;
				// Records the first account of class "1" as the fund account. Example: classes
				// {"0","1"} set state 0 at index 0, then 1 with FundAccNum taken from AccNum[1];
				// with zero accounts, iOpenFundAccState keeps its previous value.
				for(i = 0;i < MutiAccQueryInfo.AccNumCount; i++)
				{
					if(MutiAccQueryInfo.AccClass[i].equals("1")) //如果多账号中有基金账号
					{
						WorkInfo.iOpenFundAccState = 1;
						WorkInfo.FundAccNum = MutiAccQueryInfo.AccNum[i];
						break;
					}
					else
					{
						WorkInfo.iOpenFundAccState = 0;
					}
				}
				msg.what = LOGIN_OK;
			}
			else 
			{
				msg.what = 0;
				WorkInfo.isQueryMutiAccSucess  =  false;             	   
			}
		}
		else {
			
			msg.what = 0;
		}
		msg.sendToTarget();
	}

	


	//登陆界面菜单项创建回调函数
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is matched in onOptionsItemSelected.
		menu.add(0, 2, 0, "设置").setIcon(R.drawable.set_48);
		return true;
	}


	//登陆界面菜单项选择回调函数
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent intent3;
		switch(item.getItemId())
		{
			case 2:
				// iServerSetType 1 marks settings opened from the menu, unlike the 0 set on
				// first-time setup.
				WorkInfo.iServerSetType = 1; 
				intent3 = new Intent(ZYTK_ClientActivity.this,Seting_Up.class);
				startActivity(intent3);
				break;
			default:				
				break;
		}
		return false;
	}
	
	
	//下拉框删除键广播接收者：删除所选项并刷新下拉框
	class DataBroadCastReceive extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
				// position counts drop-down rows newest first; with no such extra, getInt yields
				// 0, the newest row.
				int position = intent.getExtras().getInt("position");
			
				SharedPreferences accnum_info;
				Editor accnum_infoEditor = null;
				int count;
				String keyStr;
				
				if(WorkInfo.LoginType == 1)
				{
					accnum_info = SP_AccNumInfo;
					accnum_infoEditor = SP_AccNumInfo.edit();
					count = SP_AccNumInfo.getInt("count", 0);
					keyStr = "accnum";			
				}
				else
				{				
					accnum_info = PersonalIDInfo;
					accnum_infoEditor = PersonalIDInfo.edit();
					count = PersonalIDInfo.getInt("count", 0);
					keyStr = "perid";
				}				
				
				String[] str = new String[count];
				
				for(int i = 0; i < count; i++)
				{
					str[i] = accnum_info.getString(keyStr+i, "");				
				}
				// Editor.clear is applied before the puts at commit, so all old keys, count
				// included, are removed and then rewritten below.
				accnum_infoEditor.clear();
				
				int j = 0;
				for(int i = 0; i < count; i++)
				{
					// Skips stored index count-position-1 and compacts the rest: count 4 with
					// position 1 removes index 2, and indices 0, 1, 3 are rewritten as 0, 1, 2.
					if(i != count-position-1)
					{
						accnum_infoEditor.putString(keyStr+j, str[i]);
						j++;
											
					}	
				}
				
				// Keeps the count from dropping below 0 when nothing was stored.
				if(count != 0 )
				{
					count--;
				}
					
				accnum_infoEditor.putInt("count", count);
				accnum_infoEditor.commit();
				
		
				// Rebuilds the rows from the rewritten preferences; an empty result also closes
				// the window, whose dismiss listener resets the arrow icon.
				list.clear();
		
				PopupWindowContextAdapter adapter = new PopupWindowContextAdapter(ZYTK_ClientActivity.this,getDropWindowData(),"userId");//PopWindow的适配器
				mlistView.setAdapter(adapter);
				
				if(count == 0)
				{
					dropIdWindow.dismiss();
				}	
		
		}		
		
	}		
	
	
	
}
