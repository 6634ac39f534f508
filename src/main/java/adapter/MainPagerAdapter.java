/*
 * Supplies a three-page pager: positions 0, 1 and 2 map to a playlist, search and related-tracks
 * fragment, and getCount fixes the page count at three.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.search.PlaylistFragment;
import app.search.RelatedTracksFragment;
import app.search.SearchFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return PlaylistFragment.newInstance();

            case 1:
                return SearchFragment.create();

            case 2:
                return RelatedTracksFragment.getInstance();

            // Any position outside 0 to 2 falls back to a new search fragment, so getItem never
            // returns null.
            default:
                return SearchFragment.create();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
