package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Activity.WebNotificationActivity;
import com.dorvivia.songflip.Model.NotificationData;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.TestApp;
import com.dorvivia.songflip.Util.BootBroadcastReceiver;
import com.dorvivia.songflip.Util.NotificationReceiver;
import com.dorvivia.songflip.Util.TopSongReceiver;
import com.hypermedia.songflip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static AlarmManager alarms() {
        return (AlarmManager) com.dorvivia.songflip.AppController.getInstance().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) com.dorvivia.songflip.AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void lastLaunchedDaysAgo(int days) {
        // Multiplying by a long keeps the product from overflowing int; e.g. 4 days moves the time
        // back 345,600,000 ms.
        AppState.getInstance().prefsEditor.putLong("app_last_launched", System.currentTimeMillis() - days * 86_400_000L).commit();
    }

    @Test
    public void launchSchedulesTheAlarmsAndAPostedOneOpensItsPage() throws Exception {
        TestApp.launch();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
        // Launch sets three alarms, and AppState lists two of them as scheduled retention
        // notifications.
        assertEquals(3, scheduled.size());
        assertEquals(2, AppState.getInstance().getScheduledRetentionNotifications().size());

        lastLaunchedDaysAgo(4);
        // The "comeback" key under NOTIFICATION_EXTRA picks the notice the receiver builds; after
        // four days away it is posted under id 2.
        Intent fired = new Intent().putExtra(NotificationHelper.NOTIFICATION_EXTRA, "comeback");
        new NotificationReceiver().onReceive(com.dorvivia.songflip.AppController.getInstance(), fired);
        Notification posted = shadowOf(notifications()).getNotification(2);
        assertNotNull(posted);
        assertEquals("New music on SongFlip", shadowOf(posted).getContentTitle().toString());

        // The saved intent of the notice's content PendingIntent opens MainActivity in state 1.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(1, activity.getState());
    }

    @Test
    public void aNewTopSongIsAnnouncedOnceAndTheSameSongNever() throws Exception {
        TestApp.launch();
        Track old = new Track();
        old.id = "1";
        // An older top song with id 1 is recorded, so the current top song counts as new.
        AppState.getInstance().setTopSongLastActive(old);
        lastLaunchedDaysAgo(1);

        new TopSongReceiver().onReceive(com.dorvivia.songflip.AppController.getInstance(), new Intent());
        // The receiver finishes its work off the test thread, so the test waits until a
        // notification appears.
        TestApp.await(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New top song", shadowOf(posted).getContentTitle().toString());

        notifications().cancelAll();
        Track top = AppState.getInstance().currentTrack;
        // Recording the current top song as the last one announced leaves nothing new for the next
        // check.
        AppState.getInstance().setTopSongLastActive(top);
        new TopSongReceiver().onReceive(com.dorvivia.songflip.AppController.getInstance(), new Intent());
        // Gives the receiver's background work time to finish before the test checks that nothing
        // was posted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aRebootSetsBothKindsOfAlarmAgain() throws Exception {
        TestApp.launch();
        // Every alarm is cancelled first, so the count below comes only from the boot receiver.
        shadowOf(alarms()).getScheduledAlarms().forEach(a -> alarms().cancel(a.operation));
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());

        new BootBroadcastReceiver().onReceive(com.dorvivia.songflip.AppController.getInstance(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(3, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void aNotificationScheduledAfterARestartKeepsTheStoredOnes() throws Exception {
        TestApp.launch();
        TestApp.restartState();
        NotificationData later = new NotificationData();
        later.key = "later";
        later.id = 9;
        // Scheduling after a restart adds to the two stored retention notices instead of replacing
        // them, which gives three.
        NotificationHelper.getInstance().schedule(later, false);

        assertEquals(3, AppState.getInstance().getScheduledRetentionNotifications().size());
    }

    @Test
    public void anAnnouncementOpensOnceOnItsWebScreen() throws Exception {
        MainActivity activity = TestApp.launch();
        AppState state = AppState.getInstance();
        String key = "spring";
        Intent open = new Intent(activity, WebNotificationActivity.class)
                .putExtra("url", "http://localhost:8089/pages/app.html").putExtra("key", key).putExtra("allowClose", true);
        WebNotificationActivity screen = Robolectric.buildActivity(WebNotificationActivity.class, open).setup().get();
        android.webkit.WebView web = screen.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://play.google.com/store/apps/details?id=com.example.app&hl=en");
        assertEquals("market://details?id=com.example.app", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());
        // Closing marks the key in preferences, so the announcement opens only once.
        assertTrue(state.prefs.getBoolean(state.getAnnouncementKey(key), false));
    }
}
