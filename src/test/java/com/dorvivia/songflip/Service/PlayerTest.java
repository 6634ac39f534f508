package com.dorvivia.songflip.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.TestApp;
import com.hypermedia.songflip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppState;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Test
    public void aTappedTrackStreamsFromTheServerAndTheBarShowsIt() throws Exception {
        MainActivity activity = TestApp.launch();
        PlayerService2 service = activity.getService();
        assertNotNull(service);

        activity.onRelatedTrackTapped(TestApp.track("1001", "Corner Stories"), 0);
        TestApp.await(() -> service.getDuration() > 1000);
        assertEquals("Corner Stories", service.getCurrentTrack().title);
        assertEquals("Corner Stories", AppState.getInstance().currentTrack.title);
        assertTrue("duration " + service.getDuration() + " playing " + service.isPlaying(), service.getDuration() > 100_000);

        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.track_title);
        assertEquals("Corner Stories", title.getText().toString());

        activity.pause();
        assertFalse(service.isPlaying());
    }
}
