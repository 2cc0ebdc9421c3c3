/*
 * Supplies the favourites pages to a ViewPager: position 0 builds the audio list fragment and
 * position 1 the video list fragment. The page count and the tab titles both come from the
 * supplied string list.
 */
package com.quavidor.shakti.ui.myfavourites;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Adapter to provide fragments to ViewPager
 *
 */
public class FavoritePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> mFavoritePageList;

    public FavoritePagerAdapter(FragmentManager fm, ArrayList<String> favoritePageList) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page's fragment;
        // neighbouring pages are held at the started state.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFavoritePageList = favoritePageList;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return AudioFavoriteListFragment.getInstance();
            case 1:
                return VideoFavoriteListFragment.getInstance(null,true);
        }
        // Any position past 1 gets an empty Fragment, so a title list longer than two shows blank
        // pages rather than failing.
        return new Fragment();
    }

    @Override
    public int getCount() {
        return mFavoritePageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFavoritePageList.get(position);
    }

}
