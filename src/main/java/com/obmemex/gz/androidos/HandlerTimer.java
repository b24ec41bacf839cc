package com.obmemex.gz.androidos;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs delayed and repeating tasks on the main looper (for tasks that touch views) or on a
 * thread of its own (for slow work), which quit() ends.
 */
public class HandlerTimer {

	private final HandlerThread mThread;
	private final Handler mHandler;
	private Runnable mRepeatTask;

	/**
	 * @param onMainLooper true: tasks run on the main thread; false: on the timer's own thread
	 */
	public HandlerTimer(boolean onMainLooper) {
		if (onMainLooper) {
			mThread = null;
			mHandler = new Handler(Looper.getMainLooper());
		} else {
			mThread = new HandlerThread("HandlerTimer");
			mThread.start();
			mHandler = new Handler(mThread.getLooper());
		}
	}

	public void scheduleSingleExecution(Runnable task, long delayMs) {
		mHandler.postDelayed(task, delayMs);
	}

	public void cancelSingleExecution(Runnable task) {
		if (task != null) {
			mHandler.removeCallbacks(task);
		}
	}

	/**
	 * Runs the task after delayMs, then every periodMs. Replaces an earlier repeating task.
	 */
	public void scheduleRepeatExecution(final Runnable task, long delayMs, final long periodMs) {
		cancelRepeatExecution();
		mRepeatTask = new Runnable() {
			@Override
			public void run() {
				// Posted before the run, so the task itself may cancel the repetition.
				mHandler.postDelayed(this, periodMs);
				task.run();
			}
		};
		mHandler.postDelayed(mRepeatTask, delayMs);
	}

	public void cancelRepeatExecution() {
		if (mRepeatTask != null) {
			mHandler.removeCallbacks(mRepeatTask);
			mRepeatTask = null;
		}
	}

	public void cancelAll() {
		mHandler.removeCallbacksAndMessages(null);
		mRepeatTask = null;
	}

	/**
	 * Ends the timer's own thread; nothing for a main-looper timer.
	 */
	public void quit() {
		if (mThread != null) {
			mThread.quit();
		}
	}
}
