/*
 * Supplies the tab pages for a mahurat screen in a ViewPager. Tab count and titles come from the
 * tab list passed in, while the kind of page for each index comes from the Mahurat's own tabs
 * list. The two lists must line up by position, and the Mahurat list needs at least as many
 * entries. A "mahurat" filter opens a web view of the item's detail URL, "audio" opens an audio
 * listing for the item, and any other value yields an empty Fragment.
 */
package com.quavidor.shakti.ui.panchang.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.model.Filter;
import com.quavidor.shakti.model.Mahurat;
import com.quavidor.shakti.ui.panchang.ui.CommonWebViewFragment;
import com.quavidor.shakti.ui.panchang.ui.MahuratAudioListingFragment;

import java.util.ArrayList;
import java.util.List;

public class MahuratPagerAdapter extends FragmentStatePagerAdapter {

    private List<Filter> mTabList = new ArrayList<>();
    private Mahurat mMahuratItem;
    private String mScreenName;
    private Context mContext;

    public MahuratPagerAdapter(Context context,FragmentManager fm, List<Filter> tabRes, Mahurat mahurat, String screenName) {
        // Only the visible page's fragment is resumed while the others stop at STARTED, and pages
        // dropped from memory keep their saved state for when they return.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTabList=tabRes;
        mMahuratItem = mahurat;
        mScreenName = screenName;
        mContext = context;
    }

    @Override
    public Fragment getItem(int i) {
        // Switching on a string throws a NullPointerException if getFilter returns null.
        switch(mMahuratItem.tabs.get(i).getFilter()){
            case "mahurat":
                return CommonWebViewFragment.newInstance(UrlConstants.getCommonDetailUrl(mContext,mMahuratItem.detailUrl),true,mTabList.get(i).getText(),mScreenName);
            case "audio":
                return MahuratAudioListingFragment.newInstance(mMahuratItem,mTabList.get(i).getText(),"",true,mScreenName);
            default:
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return mTabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabList.get(position).getText();
    }
}
