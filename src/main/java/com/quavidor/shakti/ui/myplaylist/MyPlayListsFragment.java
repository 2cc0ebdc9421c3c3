/*
 * Hosts the "my playlists" screen: a toolbar with back and cast buttons, a two-page pager of audio
 * and video playlists, and a sliding tab strip tied to the pager. onAttach requires the host
 * activity to act as both PlaylistListener and VideoController. The controller goes to the pager
 * adapter, and the fragment registers itself as the pages' OnPlayListListener. Pages report
 * playlist counts, which are summed into the count label, and detail requests are passed up to the
 * activity.
 */
package com.quavidor.shakti.ui.myplaylist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.shakti.PlaylistListener;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CustomHorizontalScrollView;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.ui.VideoController;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class MyPlayListsFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, OnPlayListListener {

    private MediaRouteButton mMediaRouteButton;
    private PlaylistListener mPlaylistListener;

    private VideoController mVideoController;

    private ViewPager mPager;
    private PlaylistPagerAdapter mPagerAdapter;
    private CustomHorizontalScrollView mPagerSlidingStrip;
    private String mDeeplinkTab;

    /**
     * Running sum of the counts reported by pages; it is reset to zero whenever the toolbar is set
     * up for a new view.
     */
    private int mPlaylistCount = 0;


    @Override
    protected void initializeUi() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // These steps must run in this order: the toolbar lookup supplies mMediaRouteButton,
        // initializeUI supplies mPager for setViewPager, and the strip can only be tied to a pager
        // that already has its adapter.
        final View view = inflater.inflate(R.layout.my_playlist_fragment, container, false);
        initToolBar(view);
        initializeUI(view);
        setMediaRouteButton(mMediaRouteButton);
        setViewPager();
        initPagerSlidingStrip();
        return view;
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // A host activity that does not implement either interface fails here at attach time, with
        // a message naming the missing one.
        try {
            mPlaylistListener = (PlaylistListener) context;
        } catch (ClassCastException exp) {
            throw new ClassCastException(context.toString() + " must implement PlaylistListener");
        }

        try {
            mVideoController = (VideoController) context;
        } catch (ClassCastException exp) {
            throw new ClassCastException(context.toString() + " must implement VideoController");
        }
    }


    @Override
    protected void updateNotificationCount(final int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    private void initToolBar(final View view) {

        mPlaylistCount = 0;

        final AnyFontTextView toolBarTitle = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.my_playlists));
        final View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
    }


    private void initializeUI(final View view) {

        mPager = (ViewPager) view.findViewById(R.id.playlist_pager);

        mPagerSlidingStrip = (CustomHorizontalScrollView) view.findViewById(R.id.playlist_pager_slide_strip);
        mPagerSlidingStrip.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDownloadStatusChanged(final Notification notification) {
    }

    @Override
    protected void updateDownloadInfo() {
    }

    @Override
    protected void onDeviceDeeLinked(final Bundle deviceInfo) {
    }


    /**
     * Only takes effect if called before onCreateView, since the tab is applied once while the
     * pager is built.
     */
    public void setDeeplinkTab(String path) {
        mDeeplinkTab = path;
    }

    private void setViewPager() {
        ArrayList<String> mPageList = new ArrayList<>();
        mPageList.add(getString(R.string.audios));
        mPageList.add(getString(R.string.videos));

        mPagerAdapter = new PlaylistPagerAdapter(getChildFragmentManager(), mPageList, mVideoController);
        mPagerAdapter.setPlayListResponseListener(this);
        // A limit of 2 exceeds the two pages, so both stay created while the other is shown.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mPagerAdapter);
        deepLinktab();
    }

    private void deepLinktab() {
        // Values are compared ignoring case: "audio" opens page 0 and "video" opens page 1.
        // Anything else, or null, leaves the default first page.
        if (null != mDeeplinkTab) {
            if (mDeeplinkTab.equalsIgnoreCase("audio")) {
                mPager.setCurrentItem(0);
            } else if (mDeeplinkTab.equalsIgnoreCase("video")) {
                mPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
    }

    private void initPagerSlidingStrip() {
        mPagerSlidingStrip.setViewPager(mPager);
        mPagerSlidingStrip.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }


    @Override
    public void updatedPlayListCount(int count) {
        // Reports that arrive after the view is destroyed are dropped and are not added to the
        // total.
        if (getView() == null) {
            return;
        }
        // Each report adds to the total rather than replacing it; for example, 3 from one page and
        // then 5 from the other shows 8.
        mPlaylistCount = mPlaylistCount + count;
        final AnyFontTextView playListCount = (AnyFontTextView) getView().findViewById(R.id.playlist_count);
        playListCount.setText(String.valueOf(mPlaylistCount));

    }

    @Override
    public void onPlaylistDetailClicked(String detailId, MediaModel mediaModel) {
        if (mPlaylistListener != null) {
            mPlaylistListener.showPlaylistDetail(detailId, mediaModel);
        }
    }

}
