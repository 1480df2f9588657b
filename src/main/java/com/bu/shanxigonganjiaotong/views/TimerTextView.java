/*
 * Shows a countdown: setTimes turns the hour, minute and second slots into one seconds total and
 * shows it at once. start posts tick on a main-looper Handler a second later. Each tick takes one
 * second off, rewrites the text and tells the listener, then reposts itself until zero, when it
 * stops. secondsLeft is the only clock, and getTime and format both derive from it.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Countdown text: setTimes({hour, minute, 0, second}) in the caller's order (MoveCarFragment gives
 * {0, 3, 0, 0} for its 3-minute wait and logs t[1]/t[3] as minutes and seconds; the third slot is
 * unused and kept 0). start() then counts down once a second on the main thread, showing the time
 * left as HH:MM:SS and passing the same text to the listener on each tick. It stops by itself after
 * reporting zero.
 */
public class TimerTextView extends TextView {

	public interface OnUpdateTextViewListener {
		void onUpdate(String time);
	}

	/**
	 * Bound to the main looper, so ticks and the setText they make run on the UI thread whichever
	 * thread calls start.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long secondsLeft;
	private boolean running;
	private OnUpdateTextViewListener listener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A tick already taken from the queue when stop ran ends here without changing the
			// time.
			if (!running) {
				return;
			}
			if (secondsLeft > 0) {
				secondsLeft--;
			}
			show();
			if (secondsLeft == 0) {
				stop();
			} else if (running) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimerTextView(Context context) {
		super(context);
	}

	public void setTimes(long[] times) {
		// Slot 2 is not read. {0, 3, 0, 0} gives (0*60 + 3)*60 + 0 = 180 seconds, shown as
		// 00:03:00.
		secondsLeft = (times[0] * 60 + times[1]) * 60 + times[3];
		setText(format());
	}

	/** The time left as {hour, minute, 0, second}, the order setTimes takes. */
	public long[] getTime() {
		// 185 seconds gives {0, 3, 0, 5}.
		return new long[] {secondsLeft / 3600, secondsLeft / 60 % 60, 0, secondsLeft % 60};
	}

	public void setUpdateTextViewListener(OnUpdateTextViewListener listener) {
		this.listener = listener;
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
		// A second start while running does nothing, so only one tick chain is ever queued. A zero
		// time never starts.
		if (!running && secondsLeft > 0) {
			running = true;
			handler.postDelayed(tick, 1000);
		}
	}

	public void stop() {
		running = false;
		// Clears the pending tick so a later start begins a fresh one-second wait.
		handler.removeCallbacks(tick);
	}

	private String format() {
		return String.format("%02d:%02d:%02d", secondsLeft / 3600, secondsLeft / 60 % 60, secondsLeft % 60);
	}

	private void show() {
		String time = format();
		setText(time);
		if (listener != null) {
			listener.onUpdate(time);
		}
	}
}
