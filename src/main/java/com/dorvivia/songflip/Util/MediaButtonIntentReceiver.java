package com.dorvivia.songflip.Util;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.core.MessageLog;

public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

    public static class HeadphoneUnplugHandler{
        /**
         * Only ACTION_AUDIO_BECOMING_NOISY is logged; every other action passes through untouched.
         */
        public static void onBecomingNoisy(Context context, Intent intent){
            final String action = intent.getAction();
            if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                MessageLog.log("Headphone Controls", "Headphone Unplug");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HeadphoneUnplugHandler.onBecomingNoisy(context, intent);

        // Ordered broadcasts stop here, so lower-priority receivers never see them. Media buttons,
        // which nothing here handles, go on to them.
        if (isOrderedBroadcast() && !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            abortBroadcast();
        }
    }
}
