/*
 * Checks how MainActivity starts: its pager holds three pages, the three page fragments are
 * attached and the state is 1. A remote config announcement reaches the notification bar. The
 * announcement test changes what the shared server serves, so its finally block clears the value,
 * then fetches and activates remote config again and waits for that to finish, so that later tests
 * see no announcement.
 */
package com.dorvivia.songflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvivia.songflip.Activity.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.hypermedia.songflip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.search.PlaylistFragment;
import app.search.RelatedTracksFragment;
import app.search.SearchFragment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchesOnTheSearchPageOfItsPager() throws Exception {
        MainActivity activity = TestApp.launch();
        ViewPager pager = activity.findViewById(R.id.container);
        // Three pages, one for each fragment class checked below; getState is 1 at launch.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, activity.getState());
        assertNotNull(activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PlaylistFragment).findFirst().orElse(null));
        assertNotNull(activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchFragment).findFirst().orElse(null));
        assertNotNull(activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RelatedTracksFragment).findFirst().orElse(null));
    }

    @Test
    public void anAnnouncementFromTheRemoteConfigShowsInTheNotificationBar() throws Exception {
        StandInServer server = TestApp.server();
        // The value carries a key, the text to show and a URL; only the text is checked here.
        server.serveRemoteConfig("announcement", "{\"key\":\"tour\",\"text\":\"New tour dates\",\"url\":\"http://localhost:8089/pages/app.html\"}");
        try {
            MainActivity activity = TestApp.launch();
            TextView bar = activity.findViewById(R.id.notification);
            // Remote config arrives asynchronously, so the test waits for the bar to become
            // visible.
            TestApp.await(() -> bar.getVisibility() == View.VISIBLE);
            assertEquals("New tour dates", bar.getText().toString());
        } finally {
            // Serving null removes the announcement value.
            server.serveRemoteConfig("announcement", null);
            Task<Boolean> restored = FirebaseRemoteConfig.getInstance().fetchAndActivate();
            // Waits until the refetch completes, so the cleared value is active before the next
            // test.
            TestApp.await(restored::isComplete);
        }
    }
}
