/*
 * Supplies the deity pager's pages. Each tab name is mapped back to an audio, TV, video-list or
 * wallpaper fragment by comparing it with the same string resources that DeityFragment used to
 * build the list. Live pages are tracked by position so that the host can find them.
 */
package com.quavidor.shakti.ui.deities;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.DeityDetail;
import com.quavidor.shakti.ui.VideoPlayerEventsListener;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.videos.VideoListFragment;

import java.util.ArrayList;

public class DeityPagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private DeityDetail mDeityDetail;
    private ArrayList<String> mDeityOfTheDayPageList;
    private VideoPlayerEventsListener mVideoPlayerEventsListener;
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    public DeityPagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<String> pageNameList, DeityDetail deityDetail, VideoPlayerEventsListener videoPlayerEventsListener) {
        // With this behavior, only the page currently shown reaches the resumed state.
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mDeityOfTheDayPageList = pageNameList;
        mDeityDetail = deityDetail;
        mVideoPlayerEventsListener = videoPlayerEventsListener;
    }

    @SuppressWarnings("unused")
    @Deprecated
    public void setData(DeityDetail deityDetail) {
        mDeityDetail = deityDetail;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        // A blank Fragment fills a page that has no detail or whose name matches no known tab.
        if (mDeityDetail == null) {
            return new Fragment();
        }
        String name = mDeityOfTheDayPageList.get(i);
        BaseFragment fragment = null;
        if (name.equalsIgnoreCase(mContext.getString(R.string.audios))) {
            fragment = com.quavidor.shakti.ui.deities.DeityAudioFragment.create(mDeityDetail);
        } else if (name.equalsIgnoreCase(mContext.getString(R.string.tv))) {
            fragment = com.quavidor.shakti.ui.deities.TVFragment.create(mDeityDetail);
            ((TVFragment) fragment).setVideoPlayerEventsListener(mVideoPlayerEventsListener);
        } else if (name.equalsIgnoreCase(mContext.getString(R.string.videos))) {
            fragment = VideoListFragment.create(mDeityDetail.get_id(), null, true, mDeityDetail.isPravachan());
        } else if (name.equalsIgnoreCase(mContext.getString(R.string.wallpapers))) {
            fragment = WallpaperFragment.create(mDeityDetail);
        }
        if (fragment != null) {
            return fragment;
        } else {
            return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return mDeityOfTheDayPageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (mDeityOfTheDayPageList.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state without calling getItem,
        // so the TV listener is attached again here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof TVFragment) {
            ((TVFragment) fragment).setVideoPlayerEventsListener(mVideoPlayerEventsListener);
        }
        // Position maps to the live fragment; destroyItem removes the entry, so
        // getRegisteredFragment returns null for pages that are not instantiated.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
