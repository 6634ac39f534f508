package com.dorvivia.songflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import com.dorvivia.songflip.Activity.MainActivity;
import com.hypermedia.songflip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.search.PlaylistFragment;
import app.search.RelatedTracksFragment;
import app.search.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchesOnTheSearchPageOfItsPager() throws Exception {
        MainActivity activity = TestApp.launch();
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, activity.getState());
        assertNotNull(activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PlaylistFragment).findFirst().orElse(null));
        assertNotNull(activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchFragment).findFirst().orElse(null));
        assertNotNull(activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RelatedTracksFragment).findFirst().orElse(null));
    }
}
