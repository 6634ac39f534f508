/*
 * Builds and schedules app notifications from NotificationData, using a lazily created singleton
 * that holds the application context. schedule sets an RTC_WAKEUP alarm whose broadcast goes to
 * NotificationReceiver, then hands the chosen time to AppState. rescheduleAll re-arms stored
 * entries whose time is still ahead, and scheduleRetentionPush arms new ones. buildNotification
 * fills placeholder text and, when tapped, opens MainActivity with the serialized data; it reads
 * vibration and picture style settings from AppState's remote config.
 */
package app.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Model.NotificationData;
import com.dorvivia.songflip.Util.NotificationReceiver;

import com.hypermedia.songflip.R;

import java.util.List;
import java.util.Map;

import com.dorvivia.songflip.AppController;

public class NotificationHelper {

    /**
     * Extra key shared by two intents: the activity intent stores data.serialize() under it, while
     * the alarm broadcast stores only data.key.
     */
    public static String NOTIFICATION_EXTRA = "notification";
    private static NotificationHelper instance = null;
    private Context appContext;

    protected NotificationHelper() {
    }

    /**
     * Splits the remote config value customVibrate on commas, so "0, 250, 500" becomes {0, 250,
     * 500}. A value with no comma yields one element and returns null, which leads to default
     * vibration. A non-numeric part throws NumberFormatException, and buildNotification does not
     * catch it.
     */
    private long[] parseCustomVibrate() {
        String[] splitVibrate = AppState.getInstance().remoteConfig.getString("customVibrate").split(",");
        if (splitVibrate.length > 1) {
            long[] vibrate = new long[splitVibrate.length];
            for (int i = 0; i < splitVibrate.length; i++) {
                vibrate[i] = Long.parseLong(splitVibrate[i].trim());
            }
            return vibrate;
        }
        return null;
    }

    /**
     * Lazily created on first call; AppController.getInstance() must already be set by then.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
            instance.init(AppController.getInstance());
        }
        return instance;
    }

    private void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private String fillPlaceholders(String text) {
        // APP_NAME is always replaced with the app_name string resource.
        String replaced = text.replace("APP_NAME", appContext.getString(R.string.app_name));
        // TRACK_TITLE is replaced only when a non-empty current title exists; otherwise the
        // placeholder stays as written, so "Play TRACK_TITLE on APP_NAME" with no title changes
        // only APP_NAME.
        if (replaced.contains("TRACK_TITLE")) {
            String trackTitle = AppState.getInstance().getCurrentTrackTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                replaced = replaced.replace("TRACK_TITLE", trackTitle);
            }
        }
        return replaced;
    }

    public Notification buildNotification(NotificationData data, Bitmap icon) {
        String title = fillPlaceholders(data.title);
        String text = fillPlaceholders(data.text);

        Intent intent = new Intent(appContext, MainActivity.class);
        intent.putExtra(NOTIFICATION_EXTRA, data.serialize());
        // data.id is the request code, so notifications with different ids keep separate pending
        // intents; FLAG_CANCEL_CURRENT replaces an earlier one with the same id, so its extras
        // come from this call.
        PendingIntent pIntent = PendingIntent.getActivity(appContext, data.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String channelId = "song_recommendations";
        // The channel is created on every build, before the builder refers to its id; on versions
        // before Android O, createChannel does nothing.
        createChannel(channelId, "Song Recommendations", "Song Recommendations", NotificationManager.IMPORTANCE_HIGH);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext, channelId);
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setColor(ContextCompat.getColor(appContext, R.color.notification_background));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        // These defaults leave vibration out so a custom pattern can apply; without a pattern, the
        // else branch resets them to add DEFAULT_VIBRATE.
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        long[] customVibrate = parseCustomVibrate();
        if (customVibrate != null) {
            notificationBuilder.setVibrate(customVibrate);
        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        // The big picture style needs both a non-null icon and the remote useBigPicture flag;
        // otherwise the text expands through BigTextStyle.
        if (icon != null && AppState.getInstance().remoteConfig.getBoolean("useBigPicture")) {
            notificationBuilder.setLargeIcon(icon);
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(icon)
                    .setBigContentTitle(title)
                    .setSummaryText(text));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(text));
        }

        return notificationBuilder.build();
    }

    public void createChannel(String channelId, String name, String description, int importance) {
        // Notification channels exist only from API 26, so older versions use the builder's
        // priority and defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            channel.enableLights(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public void rescheduleAll() {
        Map<String, NotificationData> allScheduledNotifications = AppState.getInstance().getScheduledRetentionNotifications();
        for (NotificationData notificationData : allScheduledNotifications.values()) {
            // Only entries whose stored time is still ahead of now are armed again, with restore
            // true so that time is kept; past entries are skipped and left in place.
            long now = System.currentTimeMillis();
            if (notificationData.scheduledTime > now) {
                schedule(notificationData, true);
            }
        }
    }

    public void schedule(NotificationData notificationData, boolean restore) {
        Intent intent = new Intent(appContext, NotificationReceiver.class);
        intent.putExtra(NOTIFICATION_EXTRA, notificationData.key);
        // The notification id is the request code and FLAG_UPDATE_CURRENT is used, so scheduling
        // the same id again reuses the pending intent and the new alarm replaces the old one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, notificationData.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On restore the saved time is reused; otherwise the delay is added to now, so now
        // 1,000,000 ms with a 3,600,000 ms delay gives 4,600,000.
        long scheduledTime = restore ? notificationData.scheduledTime : System.currentTimeMillis() + notificationData.getPushDelay();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime, pendingIntent);
        }

        // The chosen time is written onto the data object before
        // AppState.scheduleRetentionNotification receives it, so a later restore uses this same
        // time.
        notificationData.scheduledTime = scheduledTime;
        AppState.getInstance().scheduleRetentionNotification(notificationData);
    }

    public void scheduleRetentionPush() {
        List<NotificationData> retentionNotifications = AppState.getInstance().getRetentionNotifications();
        // A null list schedules nothing; each entry is armed from now only if its shouldSchedule
        // returns true.
        if (retentionNotifications != null) {
            for (NotificationData notificationData : retentionNotifications) {
                if (notificationData.shouldSchedule()) {
                    logging.Logger.log("Retention Notification: %s", notificationData.key);
                    schedule(notificationData, false);
                }
            }
        }
    }
}
