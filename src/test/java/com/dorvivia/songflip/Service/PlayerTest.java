/*
 * Drives PlayerService2 through MainActivity under Robolectric against the server TestApp
 * provides. A tapped track streams and fills the player bar, its labels and the media
 * notification. Next, previous, shuffle and repeat walk a two-track playlist built by
 * twoTrackPlaylist, the seek bars seek, a track's end moves on, and plays made with the production
 * server selected fill the Most Played genre. Other tests cover retries of a forbidden stream, the
 * play mode button's cycle, teardown while the controls fade or the service ticks, and the media
 * button receiver. Playback runs in real time while views update on the Robolectric main looper,
 * so the tests mix TestApp.await and Thread.sleep with idling that looper.
 */
package com.dorvivia.songflip.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Fragment.PlayerControlsFragment;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.TestApp;
import com.dorvivia.songflip.Util.MediaButtonIntentReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.hypermedia.songflip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.greenrobot.eventbus.EventBus;

import app.core.AppState;
import app.search.SearchFragment;
import dialog.PlaylistDialogFragment;
import standin.StandInServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Test
    public void aTappedTrackStreamsFromTheServerAndTheBarShowsIt() throws Exception {
        MainActivity activity = TestApp.launch();
        // The service is already bound once launch returns, so getService gives it at once.
        PlayerService2 service = activity.getService();
        assertNotNull(service);

        activity.onRelatedTrackTapped(TestApp.track("1001", "Corner Stories"), 0);
        // A duration above one second means the stream has loaded.
        TestApp.await(() -> service.getDuration() > 1000);
        assertEquals("Corner Stories", service.getCurrentTrack().title);
        assertEquals("Corner Stories", AppState.getInstance().currentTrack.title);
        // The message reports duration and playing state if the length check fails.
        assertTrue("duration " + service.getDuration() + " playing " + service.isPlaying(), service.getDuration() > 100_000);

        // Pausing stops the position from moving while the labels are read.
        activity.pause();
        assertFalse(service.isPlaying());
        // One second of looper time lets the bar's periodic update run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView title = activity.findViewById(R.id.track_title);
        assertEquals("Corner Stories", title.getText().toString());
        // The labels follow the service's position, whatever it has reached: elapsed + remaining = 3:11.
        String elapsed = ((TextView) activity.findViewById(R.id.elapsed)).getText().toString();
        String remaining = ((TextView) activity.findViewById(R.id.remaining)).getText().toString();
        assertTrue(remaining, remaining.matches("-\\d\\d:\\d\\d"));
        // 191 seconds is 3:11; the delta of 1 absorbs rounding between the two labels, so for
        // example 00:42 and -02:29 give 42 + 149 = 191.
        assertEquals(191, seconds(elapsed) + seconds(remaining.substring(1)), 1);
        assertEquals("Corner Stories", latestNotification(activity).extras.getString(Notification.EXTRA_TITLE));
        // While paused, the notification offers Play.
        assertTrue(actions(latestNotification(activity)).contains("Play"));

        // Robolectric's audio track plays as fast as it is fed: from the start again, the bar's
        // button plays, and the media notification offers to pause.
        activity.seekTo(0);
        activity.findViewById(R.id.play_pause_tap_zone).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(actions(latestNotification(activity)).contains("Pause"));
    }

    @Test
    public void nextAndPreviousFollowThePlaylistAndShuffle() throws Exception {
        MainActivity activity = TestApp.launch();
        // Starts at index 0, Corner Stories.
        AppState state = twoTrackPlaylist(0);

        // With two tracks, next goes from 0 to 1 and then wraps back to 0, and previous wraps from
        // 0 to 1.
        activity.next();
        assertEquals(1, state.playlistTrackIndex);
        assertEquals("Gold Chain Morning", state.currentTrack.title);
        activity.next();
        assertEquals(0, state.playlistTrackIndex);
        activity.previous();
        assertEquals(1, state.playlistTrackIndex);
        assertEquals("Gold Chain Morning", activity.getService().getCurrentTrack().title);

        // Shuffle never picks the playing track again: of two, the other one.
        state.setPlayMode(2);
        activity.next();
        assertEquals("Corner Stories", activity.getService().getCurrentTrack().title);
    }

    /** The playlist plays, in normal mode, Corner Stories then Gold Chain Morning, at the given index. */
    private static AppState twoTrackPlaylist(int index) {
        AppState state = AppState.getInstance();
        // Sets both the field and setPlayMode to 0, so the mode starts from 0 however it was left.
        state.playMode = 0;
        state.setPlayMode(0);
        state.addTrackToPlaylist(TestApp.track("1001", "Corner Stories"), 0);
        state.addTrackToPlaylist(TestApp.track("1002", "Gold Chain Morning"), 0);
        state.setTrackSource(com.dorvivia.songflip.Model.TrackSourceType.TrackSourcePlaylist);
        state.setPlaylistTrackIndex(index);
        return state;
    }

    private static Notification latestNotification(MainActivity activity) {
        // Every notification posted so far, with the newest last; an empty list throws
        // IndexOutOfBoundsException.
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    private static List<String> actions(Notification notification) {
        // Action titles such as Play or Pause, in order.
        return Arrays.stream(notification.actions).map(action -> action.title.toString()).collect(Collectors.toList());
    }

    private static int seconds(String label) {
        // Parses mm:ss, so 03:11 gives 3 * 60 + 11 = 191; the minus sign of remaining has to be
        // stripped first.
        String[] parts = label.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    @Test
    public void bothSeekBarsSeekAndTheLabelsFollow() throws Exception {
        MainActivity activity = TestApp.launch();
        PlayerService2 service = activity.getService();
        activity.onRelatedTrackTapped(TestApp.track("1001", "Corner Stories"), 0);
        TestApp.await(() -> service.getDuration() > 1000);
        activity.pause();

        // 60 s for the first bar, then 75 s for the second.
        int target = 60_000;
        for (int id : new int[]{R.id.player_seekbar, R.id.player_seekbar_with_thumb}) {
            SeekBar bar = activity.findViewById(id);
            // Calls the listener the view holds directly, in the order start, change, stop that a
            // user's drag produces.
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            drag.onProgressChanged(bar, target, true);
            drag.onStopTrackingTouch(bar);
            // Each drag lands within half a second of its target.
            assertEquals(target, service.getCurrentPosition(), 500);
            target += 15_000;
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 75 s elapsed shows as 01:15; 191 - 75 = 116 s remain, shown as -01:56.
        assertEquals("01:15", ((TextView) activity.findViewById(R.id.elapsed)).getText().toString());
        assertEquals("-01:56", ((TextView) activity.findViewById(R.id.remaining)).getText().toString());
    }

    @Test
    public void theEndOfATrackMovesToTheNextAndRepeatOneReplays() throws Exception {
        MainActivity activity = TestApp.launch();
        PlayerService2 service = activity.getService();
        // Index 1, so next wraps to index 0.
        AppState state = twoTrackPlaylist(1);
        activity.next();
        TestApp.await(() -> service.getDuration() > 1000);
        activity.pause();

        // Robolectric's audio track plays as fast as it is fed, so either track may be the one
        // playing here; the first play after the seek is the one that the end started.
        String other = service.getCurrentTrack().id.equals("1001") ? "Gold Chain Morning" : "Corner Stories";
        // Clearing the log keeps only play events logged after the seek.
        ShadowLog.clear();
        // Half a second before the end; one second of looper time runs past it.
        activity.seekTo(service.getDuration() - 500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first play_track event after the seek is the one the track's end started.
        String firstPlay = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).stream()
                .filter(item -> item.msg.startsWith("event play_track")).findFirst().get().msg;
        assertTrue(firstPlay, firstPlay.contains(other));

        // Mode 1 repeats one track, so next keeps the same id.
        state.setPlayMode(1);
        String playing = service.getCurrentTrack().id;
        activity.next();
        assertEquals(playing, service.getCurrentTrack().id);
    }

    @Test
    public void plusOnTheBarOpensTheAddDialogForThePlayingTrack() throws Exception {
        MainActivity activity = TestApp.launch();
        activity.onRelatedTrackTapped(TestApp.track("1001", "Corner Stories"), 0);
        activity.findViewById(R.id.add_tap_zone).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        PlaylistDialogFragment dialog = (PlaylistDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        // The track reaches the dialog as a string argument that contains its title.
        assertTrue(dialog.requireArguments().getString("track_to_add").contains("Corner Stories"));
    }

    @Test
    public void playsOnADeviceFillTheMostPlayedGenre() throws Exception {
        // With this fingerprint and useProd set, AppState selects the production server, which the
        // first assert checks.
        ShadowBuild.setFingerprint("brand/device/device:15/release/1:user/release-keys");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("useProd", true));
        try {
            MainActivity activity = TestApp.launch();
            assertTrue(AppState.getInstance().useProdServer);
            // 1002 is played twice and 1001 once, so Most Played lists Gold Chain Morning before
            // Corner Stories.
            for (String id : new String[]{"1002", "1001", "1002"}) {
                activity.onRelatedTrackTapped(TestApp.track(id, id.equals("1001") ? "Corner Stories" : "Gold Chain Morning"), 0);
            }

            // The app opened again shows its search page.
            MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
            View page = reopened.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof SearchFragment).findFirst().get().requireView();
            RecyclerView genres = page.findViewById(R.id.browser_recycler_view);
            genres.measure(0, 0);
            genres.layout(0, 0, 480, 2000);
            // Row 0 of the genre list is the Most Played entry.
            View frequent = genres.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Most Played", ((TextView) frequent.findViewById(R.id.genre_title)).getText().toString());
            frequent.performClick();
            List<Track> tracks = AppState.getInstance().cachedTracks;
            assertEquals("Gold Chain Morning", tracks.get(0).title);
            assertEquals("Corner Stories", tracks.get(1).title);
        } finally {
            // Restores the default so that later tests do not use the production server.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("useProd", false));
        }
    }

    @Test
    public void aForbiddenStreamIsRetriedUpToTheLimit() throws Exception {
        MainActivity activity = TestApp.launch();
        PlayerService2 service = activity.getService();
        Track track = TestApp.track("1001", "Corner Stories");
        // A stream URL whose load fails as a forbidden stream, which the service counts as
        // retries.
        track.stream_url = "http://localhost:" + StandInServer.PORT + "/media/other:tracks:1001/stream";

        activity.onRelatedTrackTapped(track, 0);
        // ExoPlayer retries a failed load after delays of the (Robolectric) clock before it reports it.
        for (int i = 0; i < 120 && service.getRetryCount() < service.getMaxRetries403(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The count settles at 2.
        assertEquals(2, service.getRetryCount());
    }

    @Test
    public void thePlayModeButtonCyclesWithItsToast() throws Exception {
        MainActivity activity = TestApp.launch();
        // Starting from mode 0, the cycle goes to Repeat, then Shuffle, then back to 0.
        AppState.getInstance().playMode = 0;
        View button = activity.findViewById(R.id.repeat_shuffle_tap_zone);

        button.performClick();
        assertEquals("Repeat On", ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertEquals("Shuffle On", ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertEquals("Shuffle Off", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppState.getInstance().playMode);
    }

    @Test
    public void controlsFadingOutAsTheScreenClosesLeaveNoCrash() throws Exception {
        TestApp.server();
        // A fresh AppState with the tutorial marked as accepted, so the welcome overlay stays
        // hidden.
        TestApp.restartState().prefsEditor.putBoolean("has_accepted_tutorial", true).commit();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        View controls = app.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlayerControlsFragment).findFirst().get().requireView();
        // Fully visible, so the hide event has a fade to run.
        controls.setAlpha(1f);

        // The hide event is posted and the activity is torn down at once, so the fade finishes
        // after the screen is gone.
        EventBus.getDefault().post(new MessageEvent(MessageEventType.PlayerControlsHide));
        app.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The end of the fade still sets the controls to GONE, and nothing throws.
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void aDestroyedPlayerServiceStopsItsTick() {
        ShadowLooper.idleMainLooper();
        // onTerminate shuts the application down, and the service's repeating tick has to stop
        // with it.
        RuntimeEnvironment.getApplication().onTerminate();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // After 60 s of looper time nothing is left scheduled, so the next scheduled task time is
        // zero.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void unpluggedHeadphonesAreLogged() {
        // ACTION_AUDIO_BECOMING_NOISY is the broadcast the system sends when headphones are
        // unplugged.
        new MediaButtonIntentReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        boolean logged = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).stream()
                .anyMatch(item -> item.msg.contains("Headphone Unplug"));
        assertTrue(logged);

        AtomicBoolean passedOn = new AtomicBoolean();
        IntentFilter lower = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Priority -1 ranks this receiver below receivers of default priority in the ordered
        // broadcast.
        lower.setPriority(-1);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn.set(true);
            }
        }, lower);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON), null);
        ShadowLooper.idleMainLooper();
        // The receiver was reached, so no receiver ahead of it aborted the ordered broadcast.
        assertTrue(passedOn.get());
    }
}
