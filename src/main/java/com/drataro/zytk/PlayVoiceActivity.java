/*
 * Plays the account number, encoded by NumberCode, as sound while polling for a new transaction
 * record, and opens FaceToFaceResult when one appears. onCreate starts an animation thread that
 * posts what 2 every 100 ms while waitThread is false; onResume restarts playback and starts a
 * polling thread that posts what 1 whenever Process.queryAccCurrDetail returns 1. handler runs on
 * the UI thread, where what 1 opens the result once and what 2 starts or stops the wave by
 * waitThread. A wave tap toggles playback, while onPause and the "process complete" broadcast turn
 * it off.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.drataro.common.NumberCode;
import com.drataro.common.WaveProgress;
import com.drataro.global.LoginInfo;
import com.drataro.global.QueryAccCurrDetailInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;
import com.drataro.sinvoice.SinVoicePlayer;

public class PlayVoiceActivity extends Activity {

	private ViewBroadCastReceiver receive;

	private ImageButton activityBack;

	private static String numbers;

	private NumberCode code;
	private boolean isStarting = true;
	private boolean stopThread;
	/**
	 * True means playback is paused; it drives both the animation thread and handler's start or
	 * stop choice.
	 */
	private static boolean waitThread = false;
	private static WaveProgress progress;
	/**
	 * Cleared after the first result so a later what 1 message does nothing; clearing it also ends
	 * the polling loop.
	 */
	private boolean keepQueryRec = true;
	/** Id of the polling thread the last resume started; an older one ends at its next check. */
	private volatile long queryRecordThreadId;
	public boolean isPlayStoped = true;

	private static SinVoicePlayer mSinVoicePlayer;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {

				if (waitThread)
					mSinVoicePlayer.stop();
				else
					mSinVoicePlayer.play(numbers);

			} else if (msg.what == 1) {
				// A new transaction record arrived: show the result once
				if (keepQueryRec) {
					// Clearing the flag before leaving also stops the polling thread at its next
					// check.
					keepQueryRec = false;
					Intent it = new Intent(PlayVoiceActivity.this,
							FaceToFaceResult.class);
					it.putExtra("time", QueryAccCurrDetailInfo.DealTime);
					it.putExtra("money", QueryAccCurrDetailInfo.MonDeal);
					startActivity(it);
					finish();
				}

			} else if (msg.what == 2) {

				if (waitThread)
					progress.stop();
				else
					progress.start();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice);

		stopThread = false;
		progress = (WaveProgress) findViewById(R.id.voice_wave_progress);
		Intent intent = getIntent();

		mSinVoicePlayer = new SinVoicePlayer(this, "0123456789");
		activityBack = (ImageButton) findViewById(R.id.voice_IB_Back);
		activityBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		receive = new ViewBroadCastReceiver();
		IntentFilter itf = new IntentFilter("process complete");
		registerReceiver(receive, itf);

		code = new NumberCode();
		// The encoded string is kept for every later play call: wave taps, onResume and handler.
		numbers = code.encodeString(intent.getStringExtra("accountNum"));

		// Tapping the wave toggles playback
		progress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isStarting) {
					progress.stop();
					mSinVoicePlayer.stop();
					isStarting = false;
					waitThread = true;
				} else {
					progress.start();
					mSinVoicePlayer.play(numbers);
					isStarting = true;
					waitThread = false;
				}
				// Posts a what 2 at once so the wave reflects the new state without waiting for
				// the animation thread.
				handler.sendEmptyMessage(2);
			}
		});

		// Keeps the wave animation running while playback is active
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs until onDestroy sets stopThread, sleeping 100 ms per round whether paused
				// or not.
				while (!stopThread) {
					if (!waitThread) {
						try {
							handler.sendEmptyMessage(2);
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops sound and wave and ends polling; onResume sets these back.
		isStarting = false;
		waitThread = true;
		mSinVoicePlayer.stop();
		progress.stop();
		keepQueryRec = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSinVoicePlayer.play(numbers);
		isStarting = true;
		waitThread = false;
		keepQueryRec = true;

		// Polls for a new transaction record while the activity is visible
		Thread queryRecord = new Thread(new Runnable() {
			@Override
			public void run() {
				// Ends when keepQueryRec is cleared or a later resume has replaced
				// queryRecordThreadId; after a pause and resume within 1.5 s the old thread sees
				// keepQueryRec true again but a different id, so only the new thread keeps
				// polling.
				while (keepQueryRec && queryRecordThreadId == Thread.currentThread().getId()) {
					int queryResult = Process.queryAccCurrDetail(
							WorkInfo.currentMaxRecId, LoginInfo.AccNum);
					if (queryResult == 1) {
						handler.sendEmptyMessage(1);
					}
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		});
		// Stored before start so the new thread's first loop check already matches its own id.
		queryRecordThreadId = queryRecord.getId();
		queryRecord.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the animation thread, playback, the broadcast registration and polling.
		stopThread = true;
		mSinVoicePlayer.stop();
		unregisterReceiver(receive);
		keepQueryRec = false;
	}

	class ViewBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "process complete" broadcast puts the screen into the same paused state as a
			// wave tap.
			isStarting = false;
			waitThread = true;
			mSinVoicePlayer.stop();
			progress.stop();
		}
	}
}
