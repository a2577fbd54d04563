/*
 * Runs the task countdown as a started service and mirrors its state in private preferences, so
 * screens can ask whether it runs or waits for Done. Starting sets running; each tick stores the
 * seconds left in a static field and broadcasts them; finishing turns running into paused and
 * stops the service. stopTimer ends the countdown from outside and clears both flags.
 */
package com.garvetro.zenify.app.data.notifications;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.garvetro.zenify.app.data.TickCountDownTimer;

/**
 * The five-minute countdown of a started task. Each tick broadcasts the seconds left; when time is
 * up the state becomes paused, with Done still to press.
 */
public class TimerService extends Service {

    /**
     * Extra key that carries the seconds left in each tick broadcast.
     */
    public static final String TIME_COUNTED_KEY = "time_counted";

    /**
     * Static, so readers in the same process see the last tick without binding; it reads 0 again
     * after the process restarts.
     */
    private static int secondsLeft;

    private TickCountDownTimer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start command while a countdown runs is ignored rather than restarting it.
        if (timer == null) {
            setRunning(this, true);
            // 301000 ms in 1000 ms steps; each tick truncates the milliseconds to whole seconds,
            // e.g. 299600 gives 299.
            timer = new TickCountDownTimer(301000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    broadcastTick((int) (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Written directly, because setRunning always clears paused.
                    getPreferences(TimerService.this).edit().putBoolean("running", false).putBoolean("paused", true).commit();
                    broadcastTick(0);
                    stopSelf();
                }
            }.start();
        }
        // If the system kills the service, it is not recreated, so the countdown does not resume.
        return START_NOT_STICKY;
    }

    private void broadcastTick(int seconds) {
        secondsLeft = seconds;
        sendBroadcast(new Intent("com.garvetro.zenify.timer_tick").putExtra(TIME_COUNTED_KEY, seconds));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops further ticks after stopService or stopSelf.
            timer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static int getSecondsLeft() {
        return secondsLeft;
    }

    public static boolean isRunning(Context context) {
        return getPreferences(context).getBoolean("running", false);
    }

    public static boolean isPaused(Context context) {
        return getPreferences(context).getBoolean("paused", false);
    }

    /**
     * Setting false ends the task's countdown, paused state included.
     */
    public static void setRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("running", running).putBoolean("paused", false).commit();
    }

    public static void stopTimer(Context context) {
        context.stopService(new Intent(context, TimerService.class));
        setRunning(context, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("timer_prefs", Context.MODE_PRIVATE);
    }
}
