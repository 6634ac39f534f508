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
    public Fragment getItem(int i) {
        Fragment fragment;
        switch (i) {
            case 0:
                fragment = PlaylistFragment.newInstance();
                return fragment;

            case 1:
                fragment = SearchFragment.create();
                return fragment;

            case 2:
                fragment = RelatedTracksFragment.getInstance();
                return fragment;

            default:
                fragment = SearchFragment.create();
                return fragment;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
