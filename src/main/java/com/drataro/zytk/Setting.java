/*
 * Shows the fourth tab's five-entry menu grid and opens the screen for the entry tapped. Transfers
 * and fund account management first need the trade password while WorkInfo.TPWDCheckState is 0: a
 * dialog takes it, a worker thread checks it, and the handler opens the screen or shows
 * WorkInfo.StrMsg. Back must be pressed twice within two seconds to exit.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drataro.global.LoginInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设置：第四个标签页的菜单。网格位置同时对应图标、名称和下面switch里的界面。
 */
public class Setting extends Activity
{
	private GridView showItem;
	private long exitTime = 0;
	private ProgressDialog waitDialog;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integrated_query);
		int[] imageResId = new int[] { R.drawable.network_setting, R.drawable.selftransfer,
				R.drawable.querystatistics_128, R.drawable.managefundacc_128, R.drawable.info_64 };
		String[] item = new String[] { "网络设置", "转账业务", "查询统计", "资金帐户管理", "关于" };
		// screens, imageResId and item are indexed alike by grid position, so an entry added to
		// one needs the same place in the other two; position 2, for example, is
		// querystatistics_128, "查询统计" and Query_Statistics.
		final Class<?>[] screens = new Class<?>[] { Seting_Up.class, Self_Transfer.class,
				Query_Statistics.class, Manage_Fundacc.class, About_Info.class };
		List<HashMap<String, Object>> itemlist = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < imageResId.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", imageResId[i]);
			map.put("item", item[i]);
			itemlist.add(map);
		}
		showItem = (GridView) findViewById(R.id.integrated_query_table);
		// Each map's "icon" is bound to R.id.icon and its "item" to R.id.text in the menuitem
		// layout.
		showItem.setAdapter(new SimpleAdapter(this, itemlist, R.layout.menuitem, new String[] { "icon", "item" }, new int[] { R.id.icon, R.id.text }));
		showItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 转账业务、资金帐户管理：未验证交易密码时先验证，通过后由handler打开
				if ((position == 1 || position == 3) && WorkInfo.TPWDCheckState == 0) {
					VerifyPassword(screens[position]);
				} else {
					startActivity(new Intent(Setting.this, screens[position]));
				}
			}
		});
	}

	/**
	 * 验证交易密码：成功时msg.obj为要打开的界面，失败时为null并提示WorkInfo.StrMsg
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The confirm click shows waitDialog before it starts the worker, so the dialog is set
			// whenever a message arrives here.
			waitDialog.dismiss();
			if (msg.obj != null) {
				startActivity(new Intent(Setting.this, (Class<?>) msg.obj));
			} else {
				Toast.makeText(Setting.this, WorkInfo.StrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void VerifyPassword(final Class<?> screen) {
		final AlertDialog checkpwdDlg = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window's content is set to proving_trade_password, and
		// the input and both buttons are then looked up on that window.
		checkpwdDlg.setView(LayoutInflater.from(this).inflate(R.layout.proving_trade_password, null));
		checkpwdDlg.show();
		final Window wd = checkpwdDlg.getWindow();
		wd.setContentView(R.layout.proving_trade_password);
		wd.findViewById(R.id.trade_password_confirm).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The dialog closes before the input is checked, so an empty password ends the
				// flow and the menu entry must be tapped again.
				checkpwdDlg.cancel();
				String password = ((EditText) wd.findViewById(R.id.trade_password_input)).getText().toString();
				if (password.equals("")) {
					Toast.makeText(Setting.this, "密码不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				// 密码左补0到8位
				while (password.length() < 8) {
					password = "0" + password;
				}
				// For example, "1234" becomes "00001234"; a password of 8 or more characters stays
				// as typed.
				final String tradePassword = password;
				waitDialog = ProgressDialog.show(Setting.this, null, "正在验证密码...", true);
				new Thread(new Runnable() {
					public void run() {
						// The check runs off the main thread; only a return of 1 passes, and any
						// other value sets TPWDCheckState back to 0, so the next tap asks again.
						boolean ok = Process.CheckPassword(LoginInfo.AccNum, tradePassword) == 1;
						WorkInfo.TPWDCheckState = ok ? 1 : 0;
						if (ok) {
							WorkInfo.TradePassword = tradePassword;
						}
						// obj carries the screen class only on success; the handler, created with
						// the activity on the main thread, shows the toast when obj is null.
						Message.obtain(handler, 0, ok ? screen : null).sendToTarget();
					}
				}).start();
			}
		});
		wd.findViewById(R.id.trade_password_cancle).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				checkpwdDlg.cancel();
			}
		});
	}

	/**
	 * 两次返回键间隔小于2000毫秒才退出程序，与其它标签页一致。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// exitTime starts at 0, so the first press always shows the toast; presses 1500 ms
			// apart exit, while presses 2500 ms apart show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
