package com.garvetro.zenify.app.data.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms are lost on reboot: the buy reminder is scheduled again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BuyReminderReceiver.rescheduleFromBoot(context);
    }
}
