package com.drataro.sinvoice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

/**
 * Plays a text as sound, one 100 ms tone per character of the code book, between a start tone and
 * an end tone, and repeats it after a short silence until stop(). SinVoiceRecognition hears it.
 */
public class SinVoicePlayer {

	static final int SAMPLE_RATE = 44100;
	/** Samples in one tone: 100 ms. */
	static final int TONE = SAMPLE_RATE / 10;
	/** Tone numbers: start, end, then the characters of the code book in order from 2. */
	static final int START = 0;
	static final int END = 1;
	/** Silence after the end tone: 200 ms. */
	private static final int GAP = 2 * TONE;
	/** Fade in and out of each tone, 5 ms, so tones do not click. */
	private static final int RAMP = SAMPLE_RATE / 200;
	private static final int AMPLITUDE = 20000;
	/** How long before a repetition has played out the next one is written. */
	private static final long LEAD_MS = 100;

	private final String mCodeBook;
	private Playback mPlayback;

	public SinVoicePlayer(Context context, String codeBook) {
		mCodeBook = codeBook;
	}

	/**
	 * Starts playing text over and over, ending any earlier playing. Equal characters side by side
	 * would run into one tone (NumberCode's codes have none); characters outside the code book are
	 * left out.
	 */
	public synchronized void play(String text) {
		stop();
		mPlayback = new Playback(render(text, mCodeBook));
		mPlayback.mThread.start();
	}

	/** Ends playing; the worker thread releases its track. Does nothing if not playing. */
	public synchronized void stop() {
		if (mPlayback != null) {
			mPlayback.end();
			mPlayback = null;
		}
	}

	/** Tone 0 is 1400 Hz, each next one 200 Hz higher: '0' to '9' are 1800 to 3600 Hz. */
	static double frequency(int tone) {
		return 1400 + 200 * tone;
	}

	/**
	 * One repetition as the 16-bit little-endian mono PCM written to the track: start tone, the
	 * characters of text, end tone, silence.
	 */
	static byte[] render(String text, String codeBook) {
		int[] tones = new int[text.length() + 2];
		int count = 0;
		tones[count++] = START;
		for (int i = 0; i < text.length(); i++) {
			int index = codeBook.indexOf(text.charAt(i));
			if (index >= 0)
				tones[count++] = index + 2;
		}
		tones[count++] = END;

		byte[] pcm = new byte[2 * (count * TONE + GAP)];
		for (int i = 0; i < count; i++) {
			double step = 2 * Math.PI * frequency(tones[i]) / SAMPLE_RATE;
			for (int j = 0; j < TONE; j++) {
				double fade = Math.min(1.0, Math.min(j, TONE - 1 - j) / (double) RAMP);
				int value = (int) (AMPLITUDE * fade * Math.sin(step * j));
				int at = 2 * (i * TONE + j);
				pcm[at] = (byte) value;
				pcm[at + 1] = (byte) (value >> 8);
			}
		}
		return pcm;
	}

	/** One play() to stop(): a worker thread writing the repetitions to its own AudioTrack. */
	private static class Playback implements Runnable {
		private final byte[] mPcm;
		final Thread mThread = new Thread(this, "SinVoicePlayer");
		private volatile boolean mRunning = true;
		private AudioTrack mTrack;

		Playback(byte[] pcm) {
			mPcm = pcm;
		}

		@Override
		public void run() {
			// Room for two tones, so a write after stop's flush never waits on a paused track.
			int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 4 * TONE);
			AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);
			synchronized (this) {
				if (!mRunning || track.getState() != AudioTrack.STATE_INITIALIZED) {
					track.release();
					return;
				}
				mTrack = track;
			}
			long repetitionMs = mPcm.length * 1000L / (2 * SAMPLE_RATE);
			try {
				track.play();
				while (mRunning) {
					long begin = SystemClock.uptimeMillis();
					// One tone per write, so stop is noticed soon.
					for (int at = 0; at < mPcm.length && mRunning; at += 2 * TONE)
						track.write(mPcm, at, Math.min(2 * TONE, mPcm.length - at));
					// write blocks on a device; where it returns at once, this keeps the pace.
					long wait = begin + repetitionMs - LEAD_MS - SystemClock.uptimeMillis();
					if (wait > 0 && mRunning)
						Thread.sleep(wait);
				}
			} catch (InterruptedException e) {
				// stop() wakes the sleep
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				synchronized (this) {
					mTrack = null;
					track.release();
				}
			}
		}

		/** Silences the track at once (pause and flush also wake a blocked write). */
		synchronized void end() {
			mRunning = false;
			if (mTrack != null) {
				mTrack.pause();
				mTrack.flush();
			}
			mThread.interrupt();
		}
	}
}
