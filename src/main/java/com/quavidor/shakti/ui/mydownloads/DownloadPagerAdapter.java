/*
 * Supplies the pages of the downloads tab pager: position 0 gives the audio download list
 * fragment, position 1 the video download list fragment, and any other position a blank fragment.
 * The page count and tab titles both come from the title list passed in, so that list decides how
 * many pages exist.
 */
package com.quavidor.shakti.ui.mydownloads;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class DownloadPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> mDownloadPageList;


    public DownloadPagerAdapter(FragmentManager fm, ArrayList<String> downloadPageList) {
        // This behaviour lets only the page on screen reach the resumed state; neighbouring pages
        // stay created but only started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mDownloadPageList = downloadPageList;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return AudioDownloadListFragment.getInstance();
            case 1:
                return VideoDownloadListFragment.getInstance(null, true);
            default:
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        // A title list longer than two entries yields blank pages for every position past 1.
        return mDownloadPageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mDownloadPageList.get(position);
    }
}
