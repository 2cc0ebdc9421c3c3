/*
 * Builds one pager page per label in the given list, creating an audio or video list fragment when
 * a label matches the localized audios or videos string and a blank fragment otherwise. Labels
 * also serve as page titles, and the recommendation id, fragment type and name pass unchanged to
 * each list fragment.
 */
package com.quavidor.shakti.ui.recommendation;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.common.BaseFragment;

import java.util.ArrayList;

public class SpecialCategoryPagerAdapter extends FragmentStatePagerAdapter {

    private String mRecommendationId;
    private BaseFragment.FragmentType mFragmentType;
    private ArrayList<String> mRecommendedPageList;
    private Resources mResources;
    private String mName;

    public SpecialCategoryPagerAdapter(FragmentManager fm, String recommendationId, BaseFragment.FragmentType fragmentType, ArrayList<String> list, Resources resources, String name) {
        // With this behavior only the visible page is resumed, while neighbouring pages stay
        // merely started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mRecommendedPageList = list;
        this.mResources = resources;
        this.mFragmentType = fragmentType;
        this.mRecommendationId = recommendationId;
        this.mName = name;
    }

    @Override
    public Fragment getItem(int position) {

        // Labels are matched against the current locale's resource text, so a label in another
        // language falls through to the blank fragment.
        if (mRecommendedPageList.get(position).equals(mResources.getString(R.string.audios))) {
            return AudioSpecialCategoryListFragment.getInstance(mRecommendationId, mFragmentType, mName);
        } else if (mRecommendedPageList.get(position).equals(mResources.getString(R.string.videos))) {
            return VideoSpecialCategoryListFragment.getInstance(null, true, mRecommendationId, mFragmentType, mName);
        } else {
            return new Fragment();
        }

    }

    @Override
    public int getCount() {
        // An empty label list gives a pager with no pages.
        return mRecommendedPageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mRecommendedPageList.get(position);
    }
}
