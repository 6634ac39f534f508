package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorvivia.songflip.Util.TopSongReceiver;

import com.dorvivia.songflip.AppController;

public class TopSongAlarmScheduler {
    private Context context;
    private static TopSongAlarmScheduler instance;

    protected TopSongAlarmScheduler() {}

    public static TopSongAlarmScheduler getInstance() {
        if (instance == null) {
            instance = new TopSongAlarmScheduler();
            instance.setContext(AppController.getInstance());
        }
        return instance;
    }

    private void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scheduleTopSongAlarm() {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Intent intent = new Intent(context, TopSongReceiver.class);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, -100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    AppState.getInstance().getAppLastLaunched() + AppState.getInstance().remoteConfig.getLong("newTopSongTriggerAtMillis"),
                    AppState.getInstance().remoteConfig.getLong("newTopSongInterval"),
                    pIntent);
        }
    }
}
