package com.dorvivia.songflip;

import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import com.dorvivia.songflip.Activity.MainActivity;
import com.hypermedia.songflip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchesWithItsPager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        assertNotNull(pager);
    }
}
