package com.drataro.sinvoice;

import java.util.LinkedList;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/**
 * Listens on the microphone for what SinVoicePlayer plays. Each block of samples is measured at
 * the player's tone frequencies (Goertzel); a tone heard for a few blocks in a row is reported
 * once: the start tone, each character of the code book, the end tone. The listener is called on
 * the main thread, one call per message, so whatever a call posts to the main looper is handled
 * before the next call.
 */
public class SinVoiceRecognition {

	public interface Listener {
		void onRecognitionStart();

		void onRecognition(char ch);

		void onRecognitionEnd();
	}

	/** Samples measured at a time, 23 ms: at least three fit inside any one tone. */
	static final int BLOCK = 1024;
	/** Blocks in a row a tone must fill before it counts. */
	static final int MIN_BLOCKS = 2;
	/** Quieter blocks are silence. */
	private static final double MIN_RMS = 30;
	/** Least share of a block's energy the strongest tone must hold (about 1 for a clean tone). */
	private static final double MIN_SHARE = 0.1;

	private final String mCodeBook;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile Listener mListener;
	private Session mSession;
	/** The last stopped session; a new one waits for it to let go of the microphone. */
	private Session mStopped;

	public SinVoiceRecognition(String codeBook) {
		mCodeBook = codeBook;
	}

	public void setListener(Listener l) {
		mListener = l;
	}

	/** Starts listening on a worker thread; does nothing if already listening. */
	public synchronized void start() {
		if (mSession == null) {
			mSession = new Session(mStopped == null ? null : mStopped.mThread);
			mSession.mThread.start();
		}
	}

	/** Stops listening; calls not yet made are dropped. Does nothing if not listening. */
	public synchronized void stop() {
		if (mSession != null) {
			mSession.end();
			mStopped = mSession;
			mSession = null;
		}
	}

	/**
	 * The tone (SinVoicePlayer's numbering) strongest in block, or -1 for silence or a block that
	 * no single tone fills.
	 */
	static int strongest(short[] block, int tones) {
		double energy = 0;
		for (short x : block)
			energy += (double) x * x;
		if (energy < MIN_RMS * MIN_RMS * block.length)
			return -1;
		int best = -1;
		double bestPower = 0;
		for (int tone = 0; tone < tones; tone++) {
			double coeff = 2 * Math.cos(2 * Math.PI * SinVoicePlayer.frequency(tone)
					/ SinVoicePlayer.SAMPLE_RATE);
			double s1 = 0, s2 = 0;
			for (short x : block) {
				double s0 = x + coeff * s1 - s2;
				s2 = s1;
				s1 = s0;
			}
			double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
			if (power > bestPower) {
				bestPower = power;
				best = tone;
			}
		}
		return 2 * bestPower / (block.length * energy) >= MIN_SHARE ? best : -1;
	}

	/** Turns 16-bit little-endian mono PCM, read in any sizes, into listener calls. */
	static class Decoder {
		private final String mCodeBook;
		private final Listener mOut;
		private final short[] mBlock = new short[BLOCK];
		private int mFill;
		/** Low byte of a sample split between two reads, or -1. */
		private int mLow = -1;
		/** Tone of the current run of blocks and its length. */
		private int mRun = -1;
		private int mRunLength;
		/** Last tone reported; silence between tones does not clear it. */
		private int mLast = -1;
		/** Between a start tone and an end tone. */
		private boolean mInCode;

		Decoder(String codeBook, Listener out) {
			mCodeBook = codeBook;
			mOut = out;
		}

		void feed(byte[] buf, int len) {
			for (int i = 0; i < len; i++) {
				if (mLow < 0) {
					mLow = buf[i] & 0xff;
					continue;
				}
				mBlock[mFill++] = (short) ((buf[i] << 8) | mLow);
				mLow = -1;
				if (mFill == BLOCK) {
					mFill = 0;
					block(strongest(mBlock, mCodeBook.length() + 2));
				}
			}
		}

		private void block(int tone) {
			if (tone != mRun) {
				mRun = tone;
				mRunLength = 0;
			}
			if (++mRunLength != MIN_BLOCKS || tone < 0 || tone == mLast)
				return;
			mLast = tone;
			if (tone == SinVoicePlayer.START) {
				mInCode = true;
				mOut.onRecognitionStart();
			} else if (tone == SinVoicePlayer.END) {
				if (mInCode)
					mOut.onRecognitionEnd();
				mInCode = false;
			} else if (mInCode) {
				mOut.onRecognition(mCodeBook.charAt(tone - 2));
			}
		}
	}

	/**
	 * One start() to stop(): a worker thread reading the microphone into a Decoder, and the calls
	 * it found, queued for the main thread.
	 */
	private class Session implements Runnable, Listener {
		private static final int EVENT_START = -1;
		private static final int EVENT_END = -2;

		final Thread mThread = new Thread(this, "SinVoiceRecognition");
		private final Thread mPrevious;
		private volatile boolean mRunning = true;
		private AudioRecord mRecord;
		private final LinkedList<Integer> mEvents = new LinkedList<Integer>();
		private final Runnable mDeliver = new Runnable() {
			@Override
			public void run() {
				deliverNext();
			}
		};

		Session(Thread previous) {
			mPrevious = previous;
		}

		@Override
		public void run() {
			try {
				if (mPrevious != null)
					mPrevious.join();
			} catch (InterruptedException e) {
				return;
			}
			int bufferSize = Math.max(AudioRecord.getMinBufferSize(SinVoicePlayer.SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4 * BLOCK);
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SinVoicePlayer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			synchronized (this) {
				if (!mRunning || record.getState() != AudioRecord.STATE_INITIALIZED) {
					record.release();
					return;
				}
				mRecord = record;
			}
			Decoder decoder = new Decoder(mCodeBook, this);
			byte[] buf = new byte[2 * BLOCK];
			try {
				record.startRecording();
				while (mRunning) {
					int n = record.read(buf, 0, buf.length);
					if (n < 0)
						break;
					if (n == 0)
						Thread.sleep(10);
					else
						decoder.feed(buf, n);
				}
			} catch (InterruptedException e) {
				// stop() wakes the sleep
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				synchronized (this) {
					mRecord = null;
					record.release();
				}
			}
		}

		/** Stopping the record also wakes a blocked read. */
		synchronized void end() {
			mRunning = false;
			if (mRecord != null)
				mRecord.stop();
			mThread.interrupt();
		}

		@Override
		public void onRecognitionStart() {
			post(EVENT_START);
		}

		@Override
		public void onRecognition(char ch) {
			post(ch);
		}

		@Override
		public void onRecognitionEnd() {
			post(EVENT_END);
		}

		private void post(int event) {
			synchronized (mEvents) {
				mEvents.add(event);
				if (mEvents.size() == 1)
					mHandler.post(mDeliver);
			}
		}

		/**
		 * Makes the first queued call, then posts itself again for the next one, behind what the
		 * call posted.
		 */
		private void deliverNext() {
			int event;
			synchronized (mEvents) {
				event = mEvents.peek();
			}
			Listener listener = mListener;
			if (mRunning && listener != null) {
				if (event == EVENT_START)
					listener.onRecognitionStart();
				else if (event == EVENT_END)
					listener.onRecognitionEnd();
				else
					listener.onRecognition((char) event);
			}
			synchronized (mEvents) {
				mEvents.remove();
				if (!mEvents.isEmpty())
					mHandler.post(mDeliver);
			}
		}
	}
}
