package com.garvetro.zenify.app.data;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Reschedules itself on message 1 until the stop time is reached.
 */
class TickHandler extends Handler {

	final TickCountDownTimer timer;

	TickHandler(TickCountDownTimer tickCountDownTimer) {
		super();
		this.timer = tickCountDownTimer;
	}

	@Override
	public void handleMessage(Message msg) {
		// Locks the timer object, the same monitor used by start().
		synchronized (timer) {
			final long millisLeft = timer.stopTime - SystemClock.uptimeMillis();

			if (millisLeft <= 0) {
				timer.onFinish();
			} else {
				timer.onTick(millisLeft);

				// take into account user's onTick taking time to execute
				long now = SystemClock.uptimeMillis();

				// special case: user's onTick took more than interval to
				// complete, skip to next interval
				do {
					timer.nextTickTime = timer.nextTickTime + timer.countDownInterval;
				} while (now > timer.nextTickTime);

				// The last tick is clamped to the stop time so onFinish fires on time.
				if (timer.nextTickTime < timer.stopTime) {
					sendMessageAtTime(obtainMessage(1), timer.nextTickTime);
				} else {
					sendMessageAtTime(obtainMessage(1), timer.stopTime);
				}
			}
		}
	}
}
