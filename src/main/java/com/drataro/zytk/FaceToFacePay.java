/*
 * Shows a two-tab face-to-face payment screen, QR code and sound wave, where each tab hosts an
 * activity started from an intent. When the "mode" extra is true, which is also the default, it
 * first calls Process.getMaxRecID on a background thread. If that returns 1, it builds the
 * receiving tabs from WorkInfo.RandomNum and the login account. When mode is false, it shows the
 * QR pay and voice-capture activities at once. A tab-change listener restyles the two indicators
 * to mark the selected tab.
 */
package com.drataro.zytk;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateQrBitmap;
import com.drataro.global.LoginInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

/*
 * 当面付界面
 */
public class FaceToFacePay extends TabActivity {
	private String[] text_res;
	/**
	 * Index of the tab currently styled as selected; it matches the tab ids "0" and "1" set in
	 * setTab.
	 */
	private int currentId = 0;
	private Intent[] intent;
	private View[] tab1;
	private TabHost mytab;
	private final int qrPayResource = R.drawable.qr_pay;
	private final int wavePayResource = R.drawable.wave_pay;
	private ProgressDialog dialog;
	/**
	 * Id of the fetch thread whose result the handler accepts; zeroed when back is pressed on the
	 * wait dialog.
	 */
	private long changThreadId;
	private BroadcastReceiver receive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftf_pay_main);
		IntentFilter filter = new IntentFilter("chang tab");
		this.registerReceiver(receive, filter);
		tab1 = new View[2];
		mytab = getTabHost();
		boolean mode = getIntent().getBooleanExtra("mode", true);
		if (mode) {
			dialog = ProgressDialog.show(this, "请稍候", "正在获取信息");
			dialog.setOnKeyListener(new OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// With the id zeroed, the handler ignores the fetch result, so no tabs are
						// ever added.
						changThreadId = 0l;
						dialog.dismiss();
					}
					return false;
				}
			});
			Thread changedThread = new Thread(new Runnable() {
				public void run() {
					// Only arg1 carries the result; the handler never reads what.
					int result = Process.getMaxRecID();
					Message m = new Message();
					m.arg1 = result;
					Bundle b = new Bundle();
					b.putLong("threadId", Thread.currentThread().getId());
					m.setData(b);
					handler.sendMessage(m);
				}
			});
			changThreadId = changedThread.getId();
			changedThread.start();

		} else {
			Intent[] intents = new Intent[] {
					new Intent(this, QrPayActivity.class),
					new Intent(this, GetVoiceActivity.class) };

			setTab(new String[] { "二维码支付", "声波支付" }, intents);
		}

		mytab.setOnTabChangedListener(new OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				// Tab ids are "0" and "1", so parsing gives the index of the indicator view in the
				// tab widget.
				int id = Integer.parseInt(tabId);
				if (id != currentId) {
					// The newly chosen tab gets the qrPayResource background and blue text, and
					// the previous one gets wavePayResource and white, whichever tab is which.
					LinearLayout lay = (LinearLayout) mytab.getTabWidget()
							.getChildAt(id);
					lay.setBackgroundResource(qrPayResource);
					TextView text = (TextView) lay
							.findViewById(R.id.menu_tab_text);
					text.setTextColor(Color.rgb(0, 183, 238));
					LinearLayout lay1 = (LinearLayout) mytab.getTabWidget()
							.getChildAt(currentId);
					lay1.setBackgroundResource(wavePayResource);
					TextView text1 = (TextView) lay1
							.findViewById(R.id.menu_tab_text);
					text1.setTextColor(Color.rgb(255, 255, 255));
					currentId = Integer.parseInt(tabId);
				}
			}
		});

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (changThreadId == msg.getData().getLong("threadId")) {
				dialog.dismiss();
				if (msg.arg1 == 1) {
					// The QR content is the random number, the account number and 0, 1, 2 joined
					// by commas, while the sound content is the random number and account number
					// with no separator. For random "R" and account "A", these are "R,A,0,1,2" and
					// "RA".
					CreateQrBitmap createBitmap = new CreateQrBitmap(
							FaceToFacePay.this, WorkInfo.RandomNum + ","
									+ LoginInfo.AccNum + "," + 0 + "," + 1 + ","
									+ 2);
					Intent intent = createBitmap.getIntent();
					Intent intent2 = new Intent(FaceToFacePay.this,
							PlayVoiceActivity.class);
					// 添加声波播放内容
					intent2.putExtra("accountNum", WorkInfo.RandomNum
							+ LoginInfo.AccNum);
					FaceToFacePay.this
							.setTab(new String[] { "二维码支付", "声波支付" }, new Intent[] {
									intent, intent2 });
				} else {
					Toast.makeText(FaceToFacePay.this, "获取交易信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	/**
	 * Expects two labels and two intents. Index 0 starts selected with blue text and index 1 with
	 * white, and each tab's spec id is its index as a string.
	 */
	private void setTab(String[] text, Intent[] compontent) {
		text_res = text;
		intent = compontent;
		for (int i = 0; i < 2; i++) {
			tab1[i] = LayoutInflater.from(this).inflate(
					R.layout.menu_tabwidget, null);
			LinearLayout lay = (LinearLayout) tab1[i]
					.findViewById(R.id.tab_background);
			TextView text_view = (TextView) tab1[i]
					.findViewById(R.id.menu_tab_text);

			text_view.setText(text_res[i]);
			if (i == 0) {
				lay.setBackgroundResource(qrPayResource);
				text_view.setTextColor(Color.rgb(0, 183, 238));
			} else {
				lay.setBackgroundResource(wavePayResource);
				text_view.setTextColor(Color.rgb(255, 255, 255));
			}
			currentId = 0;
			mytab.addTab(mytab.newTabSpec(i + "").setIndicator(tab1[i])
					.setContent(intent[i]));
		}
	}

}
