/*
 * Provides ViewPager pages, one per AolPagerTab, and picks the fragment class from the main filter
 * string given at construction. Every page from one adapter is the same class, and each gets a
 * Bundle holding the shared story id, main filter and screen name plus its own tab's filter and
 * text. Pages come from FragmentStatePagerAdapter, and BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means
 * only the visible page reaches the resumed state.
 */
package com.quavidor.shakti.ui.aol.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.shakti.model.AolPagerTab;
import com.quavidor.shakti.ui.aol.ui.AolAlbumsListFragment;
import com.quavidor.shakti.ui.aol.ui.AolArtistListFragment;

import java.util.ArrayList;
import java.util.List;

public class AolPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    /**
     * The empty list is replaced by the constructor's list, so the caller's list is the one
     * indexed by position.
     */
    private List<AolPagerTab> mTabList = new ArrayList<>();
    private String mStoryId;
    private String mFilter;
    private String mScreenName;

    public AolPagerAdapter(Context context, FragmentManager fragmentManager, List<AolPagerTab> list, String storyId, String filter, String screenName) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        mTabList = list;
        mStoryId = storyId;
        mFilter = filter;
        mScreenName = screenName;
        mContext = context;
    }


    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // mFilter must be non-null, because a switch on a null String throws NullPointerException.
        switch (mFilter) {

            case "artist":
                fragment = new AolArtistListFragment();
                Bundle args = new Bundle();
                // The story id is passed under the key "deityId", which the fragments read back by
                // that name.
                args.putString("deityId", mStoryId);
                args.putString("main_tab_filter", mFilter);
                // "tab_filter" is the per-tab filter, while "main_tab_filter" repeats the
                // adapter-wide one; for example, tab 2 of an "artist" pager gets main filter
                // "artist" and that tab's own filter.
                args.putString("tab_filter", mTabList.get(position).filter);
                args.putString("tab_name", mTabList.get(position).text);
                args.putString("screen_name", mScreenName);
                fragment.setArguments(args);
                break;

            case "knowledge-meditation":
                // Uses the same argument keys as the artist case; only the fragment class differs.
                fragment = new AolAlbumsListFragment();
                Bundle args1 = new Bundle();
                args1.putString("deityId", mStoryId);
                args1.putString("main_tab_filter", mFilter);
                args1.putString("tab_filter", mTabList.get(position).filter);
                args1.putString("tab_name", mTabList.get(position).text);
                args1.putString("screen_name", mScreenName);
                fragment.setArguments(args1);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // One page per tab, so positions run from 0 to size minus one.
        return mTabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the same text that getItem passes as "tab_name".
        return mTabList.get(position).text;

    }
}
