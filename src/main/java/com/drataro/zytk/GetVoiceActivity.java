/*
 * Listens for a digit string sent as sound and splits it into a six-character code and an account
 * number. It verifies the pair on a worker thread and, when verification returns 1 for an account
 * other than the logged-in one, opens InputTransMonActivity with both values. Received characters
 * reach the main thread through RegHandler, which appends them to the static mTextBuilder and
 * clears it when a recognition starts or ends. Recognition runs only while the activity is
 * resumed.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drataro.common.NumberCode;
import com.drataro.global.LoginInfo;
import com.drataro.sinvoice.SinVoiceRecognition;

public class GetVoiceActivity extends Activity implements SinVoiceRecognition.Listener {
	
	private static final int MSG_SET_RECG_TEXT = 1;
	private static final int MSG_RECG_START = 2;
	private static final int MSG_RECG_END = 3;
	private String decodedString;
	/**
	 * Static because RegHandler is a static nested class and cannot reach instance fields, so
	 * every instance of the activity shares this buffer and each onCreate replaces it.
	 */
	private static StringBuilder mTextBuilder;
	private String RandomNum;
	private String outAccNum;
	
	private NumberCode code;
	private ImageButton activityBack;
	
	private Handler mHandler;

	private SinVoiceRecognition mRecognition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getvoice_activity);
		
		activityBack = (ImageButton) this.findViewById(R.id.getvoice_IB_Back);
		activityBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				GetVoiceActivity.this.finish();
			}
		});
		
		mHandler = new RegHandler(getMainLooper());

		mRecognition = new SinVoiceRecognition("0123456789");
		mTextBuilder = new StringBuilder();
		mRecognition.setListener(this);
		code = new NumberCode();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mRecognition.stop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recognition starts on every resume. It stops on every pause, in onDestroy and after a
		// successful verification.
		mRecognition.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mRecognition.stop();
	}
	
	private static class RegHandler extends Handler {

		public RegHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case MSG_SET_RECG_TEXT:
				char ch = (char) msg.arg1;
				mTextBuilder.append(ch);
				break;

			case MSG_RECG_START:
				mTextBuilder.delete(0, mTextBuilder.length());
				break;

			case MSG_RECG_END:
				mTextBuilder.delete(0, mTextBuilder.length());
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	}

	@Override
	public void onRecognitionStart() {
		mHandler.sendEmptyMessage(MSG_RECG_START);
		System.out.println("start");
	}

	@Override
	public void onRecognition(char ch) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_RECG_TEXT, ch, 0));
	}

	@Override
	public void onRecognitionEnd() {
		System.out.println("stop");
		// The buffer is read before MSG_RECG_END is queued, so the clear that message triggers on
		// the main thread comes after this snapshot.
		decodedString = mTextBuilder.toString();
		System.out.println(decodedString);
		mHandler.sendEmptyMessage(MSG_RECG_END);
		// An empty buffer means nothing was received; otherwise input of eight characters or
		// fewer, or whose first digit is above 4, is reported as incomplete, so "5123456789" fails
		// on its leading 5 although it is long enough.
		if (decodedString.equals(""))
		{
			System.out.println("未接收到数据");
		}
		else if (decodedString.length()<=8||Integer.parseInt(""+decodedString.charAt(0))>4){
			System.out.println("接收数据不完整");
		}
		else 
		{	
			String accountNum = code.decodeString(decodedString);
			System.out.println(accountNum);
			if(accountNum.length()<=6)
			{
				System.out.println("接收错误：无效帐号");
			}
			else
			{
				// The first six decoded characters become RandomNum and the rest outAccNum, so
				// "123456789012" gives RandomNum "123456" and outAccNum "789012"; the length check
				// above leaves outAccNum at least one character.
				RandomNum = (String) accountNum.subSequence(0, 6);
				outAccNum=(String) accountNum.subSequence(6, accountNum.length());
				Thread verifyRandomNumThread = new Thread(new Runnable() {//启动线程
					
					@Override
					public void run() {
						// Verification runs off the main thread; the handler opens the transfer on
						// a result of 1 and shows the failure otherwise.
						int result = com.drataro.process.Process.verifyRandomNum(outAccNum,RandomNum);
						System.out.println(result);
						handler.sendEmptyMessage(result);//验证帐号成功后启动输入转账信息提交页面，失败则提示
					}
				});
				verifyRandomNumThread.start();
			}
		}
	       
	}
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The same-account check runs before the result code is read, so a transfer to the
            // logged-in account is refused even when verification succeeded.
            if(outAccNum.equals(LoginInfo.AccNum)){//如果验证帐号与登录帐号一样，则取消执行
            	Toast.makeText(GetVoiceActivity.this, "相同卡之间不能转账", Toast.LENGTH_LONG).show();
            }
            else{
            if(msg.what==1){
            	mRecognition.stop();
            	Intent intent =new Intent(GetVoiceActivity.this,InputTransMonActivity.class);
        		// The pair travels as "RandomNum,outAccNum"; InputTransMonActivity splits it on
        		// the comma into data[0] and data[1], and with no "payOrTrans" extra it treats the
        		// screen as a transfer.
        		intent.putExtra("countNum", RandomNum+","+outAccNum);
        		startActivity(intent);
        		finish();
            }else{
            	Toast.makeText(GetVoiceActivity.this, "验证帐号失败", Toast.LENGTH_LONG).show();
            }}
        }
	};
}
