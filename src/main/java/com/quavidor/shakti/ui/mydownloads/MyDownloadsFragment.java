/*
 * Shows the user's downloads as a two-tab pager, audio first and video second, under a toolbar.
 * The toolbar's notification badge and search button appear only when the screen was opened from
 * home. That flag travels in the fragment arguments and is read in onAttach, before onCreateView
 * builds the toolbar, pager and tab strip. A tab name set with setDeepLinkTab before the view is
 * built picks the starting page, and several base-class hooks are left empty.
 */
package com.quavidor.shakti.ui.mydownloads;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CustomHorizontalScrollView;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

public class MyDownloadsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the flag that says whether the screen was opened from the home screen.
     */
    private static final String FROM_HOME_SCREEN = "from_home_screen";
    private ViewPager mPager;
    private CustomHorizontalScrollView mPagerSlidingStrip;
    private boolean mIsFromHomeScreen;
    private String mDeepLinkTab;
    private MediaRouteButton mMediaRouteButton;

    public static MyDownloadsFragment newInstance(boolean isFromHomeScreen) {
        MyDownloadsFragment fragment = new MyDownloadsFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_HOME_SCREEN, isFromHomeScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read in onAttach so the flag is already set when initToolBar decides what to show.
        if (getArguments() != null) {
            mIsFromHomeScreen = getArguments().getBoolean(FROM_HOME_SCREEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs a screen visit each time the view is built, including when it is rebuilt.
        DevoteTracker.get().logScreenVisits("Offlined_Tracks", null, true);
        View view = inflater.inflate(R.layout.my_downloads_fragment, container, false);
        initToolBar(view);
        initializeUI(view);
        // mMediaRouteButton is only assigned inside initToolBar, so initToolBar must run before
        // this line.
        setMediaRouteButton(mMediaRouteButton);
        setViewPagerAndSlidingStrip();
        return view;
    }

    private void initToolBar(View view) {
        AnyFontTextView toolbarTitle = view.findViewById(R.id.tool_bar_title);
        // Both views are first made visible, then the home-screen check below either keeps them or
        // hides them.
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        toolbarTitle.setText(getString(R.string.my_offlined));
        view.findViewById(R.id.back_button).setOnClickListener(this);
        if (mIsFromHomeScreen) {
            view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
            view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
            setNotificationCount(view, Utils.getNotificationCount(getActivity()));
        } else {
            view.findViewById(R.id.notification_badge).setVisibility(View.GONE);
            view.findViewById(R.id.search_button).setVisibility(View.GONE);
        }
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
    }

    /**
     * Read only when the pager is set up in onCreateView, so a tab set after the view exists takes
     * effect only when the view is built again.
     */
    public void setDeepLinkTab(String tab) {
        mDeepLinkTab = tab;
    }

    private void initializeUI(View view) {
        mPager = (ViewPager) view.findViewById(R.id.download_pager);
        mPagerSlidingStrip = (CustomHorizontalScrollView) view.findViewById(R.id.download_pager_slide_strip);
        mPagerSlidingStrip.setVisibility(View.VISIBLE);
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));

    }

    /**
     * "audio" selects page 0 and "video" page 1, ignoring case; any other value leaves the pager
     * on its default first page.
     */
    private void deepLinkTab() {
        if (mDeepLinkTab != null) {
            if (mDeepLinkTab.equalsIgnoreCase("audio")) {
                mPager.setCurrentItem(0);
            } else if (mDeepLinkTab.equalsIgnoreCase("video")) {
                mPager.setCurrentItem(1);
            }
        }
    }

    private void setViewPagerAndSlidingStrip() {
        ArrayList<String> downloadPageList = new ArrayList<>();
        downloadPageList.add(getString(R.string.audios));
        downloadPageList.add(getString(R.string.videos));
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        DownloadPagerAdapter pagerAdapter = new DownloadPagerAdapter(getChildFragmentManager(), downloadPageList);
        mPager.setAdapter(pagerAdapter);
        // The starting tab is chosen after the adapter is set, since setCurrentItem needs the
        // pages to exist.
        deepLinkTab();
        mPagerSlidingStrip.setViewPager(mPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // The back button hands control to the activity's own back handling.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }


    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle deviceInfo) {

    }

    @Override
    protected int getInitialDelay(){
        return 0;
    }
}
