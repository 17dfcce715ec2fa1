/*
 * Builds a five-item grid menu of payment functions and sends each tap to a transfer, QR pay or
 * face-to-face screen, checking shared global login and work state first. Bank, purse and card
 * transfers need a verified trade password: while WorkInfo.TPWDCheckState is 0, a dialog collects
 * the password, a background thread checks it through Process, and the handler opens the chosen
 * screen. Receiving face to face first fetches a random number on a background thread, and only
 * then opens FaceToFacePay. Each background result reaches the handler as a message tagged with
 * the sending thread's id. Only a message that matches the threadId field is acted on, so backing
 * out of a wait dialog, which zeroes threadId, discards the late result.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drataro.common.SelectModeDialog;
import com.drataro.global.LoginInfo;
import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 电子支付界面
 */
public class ElectronicPayment extends Activity {
	private GridView showItem;
	private SimpleAdapter showItemAdapter;
	private SelectModeDialog dialog;
	/**
	 * Time of the last back press in milliseconds; starting at zero means the first press always
	 * shows the exit hint.
	 */
	private long exitTime = 0;
	/**
	 * Id of the one background thread whose result the handler will accept; set just before each
	 * thread starts and zeroed when the user backs out of a wait dialog.
	 */
	private long threadId = 0l;
	/**
	 * Password from the verification dialog, left-padded with zeros to eight characters before the
	 * check thread reads it.
	 */
	private String TradePassword;
	/**
	 * Progress dialog shared by the random-number fetch and the password check; the handler
	 * dismisses whichever one is showing.
	 */
	private ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.integrated_query);

		// The icon and label arrays are parallel, and their order fixes the positions the click
		// switch tests: 0 bank, 1 face-to-face transfer, 2 face-to-face pay, 3 purse, 4 card.
		int[] icon = { R.drawable.banktransfer_96,
				R.drawable.face_to_face_trans, R.drawable.face_to_face_pay_96,
				R.drawable.pursetransfer_96, R.drawable.cardtransfer_96 };
		String[] item = { "银行转账", "当面转", "当面付", "钱包转帐", "卡间转帐" };
		// 绑定布局中id为integrated_query_table的GridView组件
		showItem = (GridView) findViewById(R.id.integrated_query_table);
		// The "icon" and "item" keys produced by getData map onto the icon and text views of each
		// menu cell.
		showItemAdapter = new SimpleAdapter(this, getData(icon, item),
				R.layout.menuitem, new String[] { "icon", "item" }, new int[] {
						R.id.icon, R.id.text });
		showItem.setAdapter(showItemAdapter);
		// 为GridView组件的各个表格项添加事件
		showItem.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					// Bank transfer needs the feature switch set to "1", a bound bank card and a
					// valid login account, and each failed condition gets its own toast.
					if (LoginInfo.BankTransState.equals("1")) {
						// Refreshes WorkInfo.iLoginAccStatus from the account list before it is
						// tested; if the login account is not in the list, the earlier value
						// stays.
						CheckLogInAccEffect(LoginInfo.AccNum);
						if (WorkInfo.iBindState == 1
								&& WorkInfo.iLoginAccStatus == 1) {
							if (WorkInfo.TPWDCheckState == 0) {
								// Action 2 becomes message code 3 in the check thread, and the
								// handler maps code 3 to the bank transfer screen.
								VerifyPassword(2);
							} else {
								Intent intent2 = new Intent(
										ElectronicPayment.this,
										Bank_Transfer.class);
								startActivity(intent2);
							}
						} else {
							if (WorkInfo.iBindState != 1) {
								Toast.makeText(ElectronicPayment.this,
										"当前帐户未绑定银行卡", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(ElectronicPayment.this,
										"当前登录帐户不是有效帐户", Toast.LENGTH_SHORT)
										.show();
							}
						}
					} else {
						Toast.makeText(ElectronicPayment.this, "系统没有开通此功能",
								Toast.LENGTH_SHORT).show();
					}

					break;
				case 1:
					selectMode();
					break;
				case 2:
					// Face-to-face pay goes straight to the QR screen in pay mode, with no
					// password check.
					Intent intent = new Intent(ElectronicPayment.this,
							QrPayActivity.class);
					intent.putExtra("payOrTrans", "pay");
					startActivity(intent);
					break;
				case 3:
				case 4:
					// 钱包转帐、卡间转帐：未验证交易密码时先验证，动作码0、1由handler打开对应界面
					if (WorkInfo.TPWDCheckState == 0) {
						// Position 3 gives action 0 and message code 1 (purse); position 4 gives
						// action 1 and code 2 (card).
						VerifyPassword(position - 3);
					} else {
						Intent intent3 = new Intent(ElectronicPayment.this,
								position == 3 ? Purse_Transfer.class
										: Card_Transfer.class);
						startActivity(intent3);
					}
					break;
				}
			}
		});
	}

	/**
	 * Builds one map per menu entry from the parallel arrays; the icon array sets the count, so
	 * item must be at least as long.
	 */
	private List<HashMap<String, Object>> getData(int[] icon, String[] item) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < icon.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", icon[i]);
			map.put("item", item[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * 选择成为支付方、收款方
	 */
	private void selectMode() {
		// The pay button opens FaceToFacePay at once, while the receive button first needs a
		// random number fetched by getRandom.
		dialog = new SelectModeDialog(this);
		Button payButton = dialog.getPayButton();
		Button receiveButton = dialog.getReceiveButton();
		payButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(ElectronicPayment.this,
						FaceToFacePay.class);
				// A mode of false makes FaceToFacePay build its tabs immediately instead of
				// fetching data first.
				intent.putExtra("mode", false);
				startActivity(intent);
				dialog.dismissDialog();
			}
		});

		receiveButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismissDialog();
				getRandom();

			}
		});

	}

	/**
	 * 获取随机数，成功后进入当面付收款界面
	 */
	private void getRandom() {

		// Back dismisses the wait dialog and zeroes threadId, so the fetch thread's later message
		// fails the handler's id check and is ignored.
		waitDialog = ProgressDialog.show(this, "请稍候", "正在获取信息");
		waitDialog.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					threadId = 0l;
					dialog.dismiss();
				}
				return false;
			}
		});
		Thread changedThread = new Thread(new Runnable() {
			public void run() {
				Message m;

				// A result of 1 posts code 4, which opens the receiving screen; any other result
				// posts code 0, which shows whatever text is in WorkInfo.StrMsg.
				if (Process.getRandmonNum(LoginInfo.AccNum) == 1) {
					m = Message.obtain(handler, 4);
				} else {
					m = Message.obtain(handler, 0);
				}
				Bundle b = new Bundle();
				// The thread id in the bundle lets the handler tell this result apart from the
				// results of cancelled or older threads.
				b.putLong("threadId", Thread.currentThread().getId());
				m.setData(b);
				m.sendToTarget();
			}
		});
		// threadId is recorded before start, so the id the message must match is in place before
		// the thread can post.
		threadId = changedThread.getId();
		changedThread.start();

	}

	/**
	 * Runs on the activity's thread and acts on background results: 0 shows WorkInfo.StrMsg, 1 to
	 * 3 open the purse, card and bank transfer screens after a successful password check, and 4
	 * opens face-to-face receiving.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.getData().getLong("threadId") == threadId) {

				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(ElectronicPayment.this, WorkInfo.StrMsg,
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Intent intent0 = new Intent(ElectronicPayment.this,
							Purse_Transfer.class);
					startActivity(intent0);
					break;
				case 2:
					Intent intent1 = new Intent(ElectronicPayment.this,
							Card_Transfer.class);
					startActivity(intent1);
					break;
				case 3:
					Intent intent2 = new Intent(ElectronicPayment.this,
							Bank_Transfer.class);
					startActivity(intent2);
					break;
				case 4:
					Intent intent = new Intent(ElectronicPayment.this,
							FaceToFacePay.class);
					intent.putExtra("mode", true);
					startActivity(intent);
					break;
				}

			} else {
				// A stale result, such as one from a check the user backed out of, clears the
				// verified flag again, so that password check does not count.
				WorkInfo.TPWDCheckState = 0;
			}

		}
	};

	// 查询当前主帐号类型
	private int CheckLogInAccMainAcc(String LogInAcc) {
		// Returns 0 when the matched account has type "0", or has class "1" with status "1"; 2 for
		// class "1" with another status; 1 for any other class; and 0 when the account is not in
		// the list.
		int iState = 0;
		for (int i = 0; i < MutiAccQueryInfo.AccNumCount; i++) {
			if (MutiAccQueryInfo.AccNum[i].equals(LogInAcc)) {
				if (MutiAccQueryInfo.AccType[i].equals("0")) {
					iState = 0;
				} else {
					if (MutiAccQueryInfo.AccClass[i].equals("1")) {
						if (MutiAccQueryInfo.AccStatus[i].equals("1")) {
							iState = 0;
						} else {
							iState = 2;
						}
					} else {
						iState = 1;
					}
				}
				break;
			}
		}
		return iState;
	}

	// 检查当前登录帐号是否有效
	private void CheckLogInAccEffect(String LogInAcc) {
		// The search stops at the first matching account number, and status "1" marks the account
		// valid.
		for (int i = 0; i < MutiAccQueryInfo.AccNumCount; i++) {
			if (MutiAccQueryInfo.AccNum[i].equals(LogInAcc)) {
				if (MutiAccQueryInfo.AccStatus[i].equals("1")) {
					WorkInfo.iLoginAccStatus = 1;
				} else {
					WorkInfo.iLoginAccStatus = 0;
				}
				break;
			}
		}
	}

	/**
	 * actNum picks the screen opened after a successful check: 0 purse, 1 card, 2 bank.
	 */
	private void VerifyPassword(final int actNum) {
		// 创建对话框，指定专用的view
		final AlertDialog checkpwdDlg = new AlertDialog.Builder(this).create();
		checkpwdDlg.setView(LayoutInflater.from(this).inflate(
				R.layout.proving_trade_password, null));
		checkpwdDlg.show();
		final Window wd = checkpwdDlg.getWindow();
		// 加载为指定的内容
		wd.setContentView(R.layout.proving_trade_password);
		Button confirm = (Button) wd.findViewById(R.id.trade_password_confirm);
		Button cancle = (Button) wd.findViewById(R.id.trade_password_cancle);
		// 设置对话框确定事件响应
		confirm.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				checkpwdDlg.cancel();
				EditText ET_TradePassword = (EditText) wd
						.findViewById(R.id.trade_password_input);
				TradePassword = ET_TradePassword.getText().toString();
				// An empty entry is rejected here without starting a check.
				if (TradePassword.equals("")) {
					Toast.makeText(ElectronicPayment.this, "密码不能为空！",
							Toast.LENGTH_LONG).show();
				} else {
					// Left-pads with zeros to eight characters, so "1234" becomes "00001234"; an
					// entry of eight or more characters is kept as is because the loop runs zero
					// times.
					StringBuffer sbTemp = new StringBuffer();
					int iLength = TradePassword.length();
					for (int i = 0; i < 8 - iLength; i++) {
						sbTemp.append("0");
					}
					TradePassword = sbTemp.toString() + TradePassword;

					waitDialog = ProgressDialog.show(
							ElectronicPayment.this, null, "正在验证密码...",
							true);
					waitDialog.setOnKeyListener(new OnKeyListener() {

						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								// Zeroing threadId makes the handler treat the pending check
								// result as stale, which also resets the verified flag.
								threadId = 0l;
								waitDialog.dismiss();
							}
							return false;
						}
					});
					Thread checkPwdThread = new Thread(new Runnable() {
						public void run() {
							CheckTransPWDProcess(actNum);
						}
					});
					threadId = checkPwdThread.getId();
					checkPwdThread.start();
				}
			}
		});
		// 设置取消按钮取消事件
		cancle.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				checkpwdDlg.cancel();

			}
		});
	}

	/**
	 * Runs on the check thread. On success it stores the password globally and sets TPWDCheckState
	 * to 1 before posting actNum + 1; otherwise it clears the flag and posts 0.
	 */
	private void CheckTransPWDProcess(int actNum) {
		if (Process.CheckPassword(LoginInfo.AccNum, TradePassword) == 1) {
			WorkInfo.TPWDCheckState = 1;
			WorkInfo.TradePassword = TradePassword;
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putLong("threadId", Thread.currentThread().getId());
			msg.setData(b);

			msg.what = actNum + 1;
			handler.sendMessage(msg);
		} else {
			WorkInfo.TPWDCheckState = 0;
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putLong("threadId", Thread.currentThread().getId());
			msg.setData(b);

			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit. The first press, or one after a longer pause,
			// only shows the hint and restarts the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// System.exit ends the whole process, not just this screen.
				System.exit(0);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
