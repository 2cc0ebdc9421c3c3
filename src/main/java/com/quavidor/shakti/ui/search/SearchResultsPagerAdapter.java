/*
 * Builds the pages of a search-results pager from a list of integer tab codes: the list's size
 * sets the page count, and each code picks both the fragment and the title for its position. Every
 * fragment is created with the current query, its own code, the search type and the shared results
 * listener. The setters only store values and do not notify the pager. getItemPosition returns
 * POSITION_NONE, so after a change the pager rebuilds every page instead of keeping old fragments
 * that were built with stale query or type values.
 */
package com.quavidor.shakti.ui.search;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.aol.ui.AlbumSearchListingFragment;
import com.quavidor.shakti.ui.videos.VideoListFragment;

import java.util.ArrayList;

public class SearchResultsPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Integer> mTitleList = new ArrayList<>();
    private String mSearchType, mQuery;
    private Context mContext;
    private OnSearchResultsListener mOnSearchResultsListener;
    private boolean mIsPravachan;

    public SearchResultsPagerAdapter(Context context, FragmentManager fm, String query, OnSearchResultsListener onSearchResultsListener) {
        // Only the visible page's fragment is moved to the resumed state; the neighbouring pages
        // stay merely started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mQuery = query;
        // The search type stays "all" until setSearchType replaces it.
        mSearchType = "all";
        mOnSearchResultsListener = onSearchResultsListener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * change the pages.
     */
    public void setTitleList(ArrayList<Integer> titleList) {
        mTitleList.clear();
        mTitleList.addAll(titleList);
    }

    public void setSearchType(String pSearchType) {
        mSearchType = pSearchType;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public void setIsPravachan(boolean isPravachan) {
        mIsPravachan = isPravachan;
    }

    // Title list values: 11 = audio, 12 = video, 13 = albums
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // For example, [11, 12, 13] gives audio, video, album, and [12, 13] gives video, album;
        // position 2 is always the album list.
        switch (position) {
            case 0:
                if (mTitleList.get(0) == 12) {
                    fragment = getVideoListFragment();
                } else {
                    fragment = getAudioListFragment();
                }
                break;
            case 1:
                if (mTitleList.get(1) == 12) {
                    fragment = getVideoListFragment();
                } else if (mTitleList.get(1) == 13) {
                    fragment = getAlbumListFragment();
                }
                break;
            case 2:
                fragment = getAlbumListFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    private Fragment getAudioListFragment() {
        // Each factory passes the code that matches its own tab, here 11 for audio.
        Fragment searchFragment = SearchResultsFragment.newInstance(mQuery, 11, mSearchType);
        ((SearchResultsFragment) searchFragment).setOnSearchResultsListener(mOnSearchResultsListener);
        return searchFragment;
    }

    private Fragment getVideoListFragment() {
        // mIsPravachan is read only when the page is built, so it must be set before the pager
        // asks for this item.
        Fragment videoFragment = VideoListFragment.create(mQuery, 12, mSearchType, true, mIsPravachan);
        ((VideoListFragment) videoFragment).setOnSearchResultsListener(mOnSearchResultsListener);
        return videoFragment;
    }

    private Fragment getAlbumListFragment() {
        Fragment albumFragment = AlbumSearchListingFragment.newInstance(mQuery, 13, mSearchType);
        ((AlbumSearchListingFragment) albumFragment).setOnSearchResultsListener(mOnSearchResultsListener);
        return albumFragment;
    }

    @Override
    public int getCount() {
        // The page count is simply the number of tab codes, so an empty list gives zero pages.
        if (mTitleList != null) {
            return mTitleList.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles follow the same code-to-tab mapping as getItem and are upper-cased for the
        // tab strip.
        switch (position) {
            case 0:
                if (mTitleList.get(0) == 12) {
                    return mContext.getString(R.string.videos).toUpperCase();
                } else {
                    return mContext.getString(R.string.audios).toUpperCase();
                }
            case 1:
                if (mTitleList.get(1) == 12) {
                    return mContext.getString(R.string.videos).toUpperCase();
                } else if (mTitleList.get(1) == 13) {
                    return mContext.getString(R.string.albums).toUpperCase();
                }
            case 2:
                return mContext.getString(R.string.albums).toUpperCase();
            default:
                return "";

        }


    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
