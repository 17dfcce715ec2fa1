/*
 * Lets the user move a whole-number amount from one card wallet to another. onCreate starts a
 * background thread that queries the card's wallets. Its result reaches the UI-thread handler
 * tagged with that thread's id, and on success the two spinners are filled from the shared
 * QueryCardInfo data. The OK button checks that the two selected positions differ and that the
 * amount is non-empty, non-zero and not above the source balance. After confirmation, a second
 * thread sends the transfer through Process.CardTransfer. On success the shown balances are
 * adjusted locally, with no new query, when the user confirms the success dialog.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateAlertDialogText;
import com.drataro.common.PurseTransferSpinnerAdapter;
import com.drataro.global.LoginInfo;
import com.drataro.global.QueryCardInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.util.ArrayList;

/**
 * 转帐操作类
 */
public class Purse_Transfer extends Activity {
	//控件变量
	private ImageButton IB_Back;
	private Button Bt_Ok;
	
	private Spinner Sp_OutEWalletNum;
	private Spinner Sp_InEWalletNum;
	private TextView TV_OutEWalletMoney;
	private TextView TV_InEWalletMoney;
	private EditText ET_MonTrans;

	//存钱包编号和存钱包钱数的字符串
	private ArrayList<String> OutEWalletNum_List = new ArrayList<String>(); //转出钱包编号列表
	private ArrayList<String> InEWalletNum_List = new ArrayList<String>(); //转入钱包编号列表
	/**
	 * Balance strings indexed by spinner position and filled in PurseInfoRefresh. They are static,
	 * so every instance of this activity shares them.
	 */
	private static String[] OutWalletMoney_strs = null; //原钱包余额
	private static String[] InWalletMoney_strs = null; //转入钱包余额

	PurseTransferSpinnerAdapter adapter_out;
	PurseTransferSpinnerAdapter adapter_in;

	/**
	 * These are positions in the spinners, not wallet numbers. Both start at 0, so the OK button
	 * refuses to transfer until different items are picked.
	 */
	private int iOutTransMoneyID = 0;  //记录转出id号
	private int iInTransMoneyID = 0;  //记录转入id号
	/**
	 * Amount parsed from ET_MonTrans. It is read by the transfer thread and by the success dialog,
	 * and reset to 0 once that dialog is confirmed.
	 */
	private long lngTransmoney; //记录转帐金额
	
	/**
	 * Id of the query thread whose reply the handler still accepts. A key press during the wait
	 * sets it to 0, and since Java thread ids are positive, a late reply then matches nothing.
	 */
	private long  getCardInfoThreadId = 0;
	private long  purseTransferThreadId = 0;

	/**
	 * Replaced with a new dialog before the transfer thread starts, so the handler's dismiss
	 * always targets the latest one.
	 */
	ProgressDialog WaitDialog;

	//字体
	private Typeface textFace;

	//展示字体
	private TextView text0;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text5;

	/**
	 * 消息传输
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// The dialog is dismissed before the id check, so a message from a cancelled thread
			// still closes the current wait dialog.
			WaitDialog.dismiss();
			
			// msg.obj carries the sender's thread id as a boxed Long. For example, after a key
			// press set getCardInfoThreadId to 0, the query thread's reply matches neither id and
			// is ignored.
			if(((long)msg.obj != getCardInfoThreadId)&&((long)msg.obj != purseTransferThreadId))
				return;
			
			switch(msg.what)
			{
			// GetCardInfo and PurseTransfer send 0 on failure, with the text left in
			// WorkInfo.StrMsg by Process. GetCardInfo sends 1 to fill the spinners, and
			// PurseTransfer sends 2 to open the success dialog.
			case -1:
				Toast toast = Toast.makeText(Purse_Transfer.this, "转帐失败", Toast.LENGTH_LONG);
				toast.show();
				break;
			case 0:
				Toast toast0 = Toast.makeText(Purse_Transfer.this, WorkInfo.StrMsg, Toast.LENGTH_SHORT);
				toast0.show();
				break;
			case 1:
				PurseInfoRefresh(); //刷新钱包信息
				break;
			case 2:
				PurseTransferOkShow();//转帐成功
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 打开新窗口时创建调用的第一个函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//去掉界面标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pursetransfer);

		//获取控件
		IB_Back = (ImageButton) findViewById(R.id.PurseTransfer_IB_Back);
		Bt_Ok = (Button) findViewById(R.id.PurseTransfer_Bt_Ok);

		Sp_OutEWalletNum = (Spinner) findViewById(R.id.PurseTransfer_Sp_OutEWalletNum);
		Sp_InEWalletNum = (Spinner) findViewById(R.id.PurseTransfer_Sp_InEWalletNum);
		TV_OutEWalletMoney = (TextView) findViewById(R.id.PurseTransfer_TV_OutEWalletMoney);
		TV_InEWalletMoney = (TextView) findViewById(R.id.PurseTransfer_TV_InEWalletMoney);
		ET_MonTrans = (EditText) findViewById(R.id.PurseTransfer_ET_MonTrans);

		//引入字体
		textFace = Typeface.createFromAsset(getAssets(), "fonts/purse_promt.ttf");

		text0 = (TextView) findViewById(R.id.ptwidget71);
		text1 = (TextView) findViewById(R.id.ptwidget77);
		text2 = (TextView) findViewById(R.id.ptwidget78);
		text3 = (TextView) findViewById(R.id.ptwidget87);
		text4 = (TextView) findViewById(R.id.ptwidget88);
		text5 = (TextView) findViewById(R.id.ptwidget81);

		text0.setTypeface(textFace);
		text1.setTypeface(textFace);
		text2.setTypeface(textFace);
		text3.setTypeface(textFace);
		text4.setTypeface(textFace);
		text5.setTypeface(textFace);

		//弹出等待进度条
		WaitDialog = ProgressDialog.show(Purse_Transfer.this, null, "正在获取数据中...", true);
		// Any key event while waiting, not only Back, cancels the query by clearing its id.
		// Returning false leaves the event to the dialog's default handling.
		WaitDialog.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				getCardInfoThreadId  = 0;
				WaitDialog.dismiss();
				return false;
			}
			
		});
		
		//创建线程获取数据
		Thread getCardInfoThread = new Thread(new Runnable(){
			@Override
			public void run() {
				GetCardInfo(); 
			}
		});
		// The id is stored before start(), so it is already set when the thread posts its reply.
		getCardInfoThreadId = getCardInfoThread.getId();
		getCardInfoThread.start();

		//设置转出钱包下拉框监听器
		Sp_OutEWalletNum.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//转在转出钱包金额原来的值
				Float fOutWalletMoney = Float.parseFloat(OutWalletMoney_strs[position]);
				String OutWalletMoneyStr = String.format("%1.2f", fOutWalletMoney);
				//在显示钱包
				TV_OutEWalletMoney.setText(OutWalletMoneyStr+"元");
				//记录转出钱包编号
				iOutTransMoneyID = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//设置转入钱包下拉框监听器
		Sp_InEWalletNum.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//转在转入钱包金额原来的值
				Float fInWalletMoney = Float.parseFloat(InWalletMoney_strs[position]);
				String InWalletMoneyStr = String.format("%1.2f", fInWalletMoney);
				//在显示钱包
				TV_InEWalletMoney.setText(InWalletMoneyStr+"元");

				iInTransMoneyID = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//设置确定转帐按钮监听器
		Bt_Ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				//如果转出钱包和转入钱包一致，就提示，不能进行转帐操作
				if(iOutTransMoneyID == iInTransMoneyID)
				{
					//弹出提示，转入转出钱包号不能相同
					Toast toast1 = Toast.makeText(Purse_Transfer.this, "转入转出钱包号不能相同", Toast.LENGTH_LONG);
					toast1.show();
				}
				else
				{
					Float fOutWalletMoney = Float.parseFloat(OutWalletMoney_strs[iOutTransMoneyID]);
					String transmoney_str = ET_MonTrans.getText().toString();//获取转帐金额
					if(transmoney_str.equals(""))
					{
						Toast toast = Toast.makeText(Purse_Transfer.this, "转帐金额不能为空", Toast.LENGTH_SHORT);
						toast.show();
					}
					else if(Integer.parseInt(transmoney_str) == 0)
					{
						Toast toast = Toast.makeText(Purse_Transfer.this, "转帐金额不能为0", Toast.LENGTH_SHORT);
						toast.show();
					}
					else 
					{
						// The text is parsed as an int and widened to long, then compared with the
						// Float balance. An amount equal to the balance passes; e.g. 20 against
						// 15.50 opens the insufficient-balance dialog instead.
						lngTransmoney = Integer.parseInt(transmoney_str);
						//如果转帐金额大于转出钱包金额，无法转帐
						if(lngTransmoney>fOutWalletMoney)
						{
							//创建弹出对话框
							final CreateAlertDialogText alert = new CreateAlertDialogText(Purse_Transfer.this,R.layout.purse_transfer_confirm);
							Button confirm = alert.getConfirmButton();
							TextView title = alert.getTitle();
							TextView message = alert.getMessage();
							title.setText("转帐失败提示");
							message.setText("转帐失败，钱包余额不足");

							confirm.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) {
									alert.dismissDialog();
								}
							});
						}
						else
						{
							//创建弹出对话框
							final CreateAlertDialogText alert = new CreateAlertDialogText(Purse_Transfer.this,R.layout.purse_transfer_confirm);
							Button confirm = alert.getConfirmButton();
							Button cancle = alert.getCancleButton();
							TextView title = alert.getTitle();
							TextView message = alert.getMessage();
							title.setText("转帐确认提示");
							// The message repeats the raw field text rather than lngTransmoney.
							message.setText("您确定转帐"+ET_MonTrans.getText().toString()+"元?");

							//设置确定按钮监听器
							confirm.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) {
									WaitDialog = ProgressDialog.show(Purse_Transfer.this, null, "正在通讯中...", true);
									WaitDialog.setOnKeyListener(new OnKeyListener()
									{
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											// Clearing the id makes the handler drop the transfer
											// reply, though the request thread itself keeps
											// running.
											purseTransferThreadId  = 0;
											WaitDialog.dismiss();
											return false;
										}
										
									});
									
									Thread purseTransferThread = new Thread(new Runnable(){
										@Override
										public void run() {
											PurseTransfer(); 
										}
									});
									purseTransferThreadId = purseTransferThread.getId();
									purseTransferThread.start();
									
									// The confirmation dialog is closed only after the transfer
									// thread has been started.
									alert.dismissDialog();
								}
							});
							//设置取消按钮监听器
							cancle.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View arg0) {
									alert.dismissDialog();
								}
							});
						}
					}
				}
			}
		});

		//设置返回按钮监听器
		IB_Back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Purse_Transfer.this.finish();
			}
		});
	}

	/**
	 * 获取钱包信息, 并显示
	 */
	private void GetCardInfo()
	{
		//获取钱包余额信息
		if(Process.QueryCardInfo(LoginInfo.AccNum) == 1)
		{
			// A return of 1 means success. The wallet data is not carried in the message;
			// PurseInfoRefresh reads it later on the UI thread from QueryCardInfo's static fields.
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
	/**
	 * 执行转帐操作 发送转帐报文
	 */
	private void PurseTransfer()
	{
		//发送转帐报文
		if(Process.CardTransfer(LoginInfo.AccNum, OutEWalletNum_List.get(iOutTransMoneyID), 
				OutWalletMoney_strs[iOutTransMoneyID], LoginInfo.AccNum,InEWalletNum_List.get(iInTransMoneyID), 
				InWalletMoney_strs[iInTransMoneyID],Long.toString(lngTransmoney),LoginInfo.AccNum,WorkInfo.TradePassword) == 1)
		{
			// The request sent above carries the source account, wallet number and balance; the
			// destination account, wallet number and balance; the amount as a decimal string; the
			// account again; and WorkInfo.TradePassword. All are read from fields on this worker
			// thread at send time.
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
	/**
	 * 刷新转帐页面
	 */
	private void PurseInfoRefresh()
	{
		// The balance array is sized to EWalletCount and indexed in the same order as the
		// wallet-number list handed to the adapter.
		OutWalletMoney_strs = new String[QueryCardInfo.EWalletCount];
		//转出钱包信息
		for(int i = 0; i <  QueryCardInfo.EWalletCount; i++)
		{
			OutEWalletNum_List.add(QueryCardInfo.EWalletNum[i]);
			OutWalletMoney_strs[i] = QueryCardInfo.MonDBCurr[i];
		}
		//显示钱包金额信息
		adapter_out = new PurseTransferSpinnerAdapter(Purse_Transfer.this,R.layout.purser_transfer_spinner_out_item,OutEWalletNum_List);
		// Setting the adapter selects position 0 and so triggers the spinner's item-selected
		// listener.
		Sp_OutEWalletNum.setAdapter(adapter_out);
		//设置转出钱包下拉框标题
		Sp_OutEWalletNum.setPrompt("转出钱包");

		//将第一个钱包此时的金额显示出来
		Float fOutWalletMoney = Float.parseFloat(OutWalletMoney_strs[iOutTransMoneyID]);
		// Shows the balance at the remembered position, which is 0 on the first refresh.
		String OutWalletMoneyStr = String.format("%1.2f", fOutWalletMoney);
		TV_OutEWalletMoney.setText(OutWalletMoneyStr+"元");

		//转入钱包信息
		InWalletMoney_strs = new String[QueryCardInfo.EWalletCount];
		// The destination side gets its own list and array built from the same data, so both
		// spinners offer every wallet.
		for(int i = 0; i <  QueryCardInfo.EWalletCount; i++)
		{
			InEWalletNum_List.add(QueryCardInfo.EWalletNum[i]);
			InWalletMoney_strs[i] = QueryCardInfo.MonDBCurr[i];
		}
		//显示钱包金额信息
		adapter_in = new PurseTransferSpinnerAdapter(Purse_Transfer.this,R.layout.purser_transfer_spinner_in_item,InEWalletNum_List);
		Sp_InEWalletNum.setAdapter(adapter_in);
		//设置转入钱包下拉框标题
		Sp_InEWalletNum.setPrompt("转入钱包");
		//将第一个钱包此时的金额显示出来
		Float fInWalletMoney = Float.parseFloat(InWalletMoney_strs[iInTransMoneyID]);
		String InWalletMoneyStr = String.format("%1.2f", fInWalletMoney);
		TV_InEWalletMoney.setText(InWalletMoneyStr+"元");
	}
	/**
	 * 当转帐成功时显示
	 */
	private void PurseTransferOkShow()
	{
		//创建弹出对话框
		final CreateAlertDialogText alert = new CreateAlertDialogText(Purse_Transfer.this,R.layout.purse_transfer_confirm);
		// Runs on the UI thread from handler case 2. The amount text is still in ET_MonTrans,
		// because the field is cleared only when this dialog is confirmed.
		Button confirm = alert.getConfirmButton();
		TextView title = alert.getTitle();
		TextView message = alert.getMessage();
		title.setText("转帐成功提示");
		message.setText("您已成功转帐"+ET_MonTrans.getText().toString()+"元");

		//设置确定按钮监听器
		confirm.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The new balances are computed locally from the stored strings. For example, a
				// source of 50.00 and a destination of 10.00 with 20 transferred give 30.00 and
				// 30.00.
				Float fRefreshOutWalletMoney = Float.parseFloat(OutWalletMoney_strs[iOutTransMoneyID]) - lngTransmoney;
				Float fRefreshInWalletMoney = Float.parseFloat(InWalletMoney_strs[iInTransMoneyID]) + lngTransmoney;
				//刷新转出钱包数据
				OutWalletMoney_strs[iOutTransMoneyID] = String.format("%1.2f", fRefreshOutWalletMoney);
				// Both arrays hold the same balance for each position, so each new value is
				// written into both to keep the two spinners consistent.
				OutWalletMoney_strs[iInTransMoneyID]= String.format("%1.2f", fRefreshInWalletMoney);
				TV_OutEWalletMoney.setText(OutWalletMoney_strs[iOutTransMoneyID]+"元");
				//刷新转入钱包数据
				InWalletMoney_strs[iInTransMoneyID] = String.format("%1.2f", fRefreshInWalletMoney);
				InWalletMoney_strs[iOutTransMoneyID] = String.format("%1.2f", fRefreshOutWalletMoney);
				TV_InEWalletMoney.setText(InWalletMoney_strs[iInTransMoneyID]+"元");

				//清空转帐金额
				ET_MonTrans.setText("");
				//重新初始化转帐金额
				lngTransmoney = 0;
				alert.dismissDialog();
			}
		});
	}
}
