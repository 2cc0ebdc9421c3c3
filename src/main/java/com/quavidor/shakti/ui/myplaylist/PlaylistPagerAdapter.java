/*
 * Supplies the two playlist pages of the pager, audio at position 0 and video at position 1, with
 * page titles taken from the given list. Each page gets the shared OnPlayListListener, and the
 * video page also gets the VideoController. Both are set when a page is created in getItem and
 * when it is restored in instantiateItem, so setPlayListResponseListener must be called before the
 * adapter is attached to a pager.
 */
package com.quavidor.shakti.ui.myplaylist;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.shakti.ui.VideoController;

import java.util.ArrayList;

public class PlaylistPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> mDownloadPageList;
    private VideoController mVideoController;
    private OnPlayListListener mPlayListResponseListener;

    public PlaylistPagerAdapter(final FragmentManager fm,
            final ArrayList<String> downloadPageList, final VideoController videoController) {
        // With this behavior only the current page is resumed; the other pages stay only started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mDownloadPageList = downloadPageList;
        this.mVideoController = videoController;

    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {

            case 0:

                AudioPlayListFragment audioPlayListFragment = AudioPlayListFragment.getInstance();
                audioPlayListFragment.setPlayListResponseListener(mPlayListResponseListener);
                return audioPlayListFragment;
            case 1:
                VideoPlayListFragment videoPlayListFragment = VideoPlayListFragment.getInstance();
                videoPlayListFragment.setPlayListResponseListener(mPlayListResponseListener);
                videoPlayListFragment.setVideoControllerListener(mVideoController);
                return videoPlayListFragment;
            // Positions beyond 1, which occur if the title list has more than two entries, get an
            // empty placeholder fragment.
            default:
                return new Fragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page restored from saved state is returned without getItem, so it gets its listeners here.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof AudioPlayListFragment) {
            ((AudioPlayListFragment) fragment).setPlayListResponseListener(mPlayListResponseListener);
        } else if (fragment instanceof VideoPlayListFragment) {
            ((VideoPlayListFragment) fragment).setPlayListResponseListener(mPlayListResponseListener);
            ((VideoPlayListFragment) fragment).setVideoControllerListener(mVideoController);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the title list, so the list's size must match the positions
        // getItem handles.
        return mDownloadPageList.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return mDownloadPageList.get(position);
    }

    public void setPlayListResponseListener(OnPlayListListener listener){
        this.mPlayListResponseListener = listener;
    }
}
