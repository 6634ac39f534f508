package com.dorvivia.songflip.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.MessageLog;
import app.core.NotificationHelper;
import app.core.TopSongAlarmScheduler;

/**
 * Scheduled alarms do not survive a reboot, so both notification schedules are set up again here.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // re-trigger (reset) our Retention Notifications, when the device is rebooted
        NotificationHelper.getInstance().rescheduleAll();

        // re-trigger (reset) our topsong notification
        TopSongAlarmScheduler.getInstance().scheduleTopSongAlarm();

        MessageLog.log("Debug", "Restore Notifications On Boot");
    }
}
