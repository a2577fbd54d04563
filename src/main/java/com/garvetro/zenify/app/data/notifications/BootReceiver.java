package com.garvetro.zenify.app.data.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.helpers.AlarmHelper;

/**
 * Alarms are lost on reboot: the buy reminder and, for a signed-in user, the assignments alarm
 * are scheduled again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rescheduled for every user, signed in or not. The assignments alarm below is only
        // rescheduled for a signed-in user.
        BuyReminderReceiver.rescheduleFromBoot(context);
        if (User.isSignedIn(context)) {
            AlarmHelper.scheduleInitialAlarm(context);
        }
    }
}
