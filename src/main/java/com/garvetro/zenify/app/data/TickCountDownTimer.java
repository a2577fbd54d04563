/*
 * Counts down by having TickHandler post message 1 at each tick time. TickHandler updates stopTime
 * and nextTickTime under this timer's lock, which start also holds.
 */
package com.garvetro.zenify.app.data;

import android.os.Handler;
import android.os.SystemClock;

public abstract class TickCountDownTimer {

	private final long millisInFuture;
	final long countDownInterval;

	/**
	 * Created with the constructing thread's Looper, so ticks run on that thread.
	 */
	private Handler mHandler = new TickHandler(this);
	long stopTime;
	long nextTickTime;

	public TickCountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public final void cancel() {
		mHandler.removeMessages(1);
	}

	public final synchronized TickCountDownTimer start() {
		if (millisInFuture <= 0) {
			onFinish();
		} else {
			nextTickTime = SystemClock.uptimeMillis();
			// Example: at uptime 100, with 5000 ms to run and a 1000 ms interval, stopTime is 5100
			// and the first tick comes at 1100.
			stopTime = nextTickTime + millisInFuture;
			nextTickTime += countDownInterval;

			mHandler.sendMessageAtTime(mHandler.obtainMessage(1), nextTickTime);
		}

		return this;
	}
}
