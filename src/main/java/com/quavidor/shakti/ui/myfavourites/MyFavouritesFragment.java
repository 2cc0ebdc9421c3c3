/*
 * Shows the user's favourites as two swipeable tabs, audio and video, under a toolbar.
 * onCreateView sets up the toolbar from the home-screen flag read in onAttach, then builds the
 * pager and its titles, applies any deep-link tab, and last binds the scrolling tab strip to the
 * pager. setDeeplinkTab must be called before the view is created, because the tab is read only
 * once, during pager setup. The notification count is loaded when the view is built and refreshed
 * later through updateNotificationCount.
 */
package com.quavidor.shakti.ui.myfavourites;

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
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

public class MyFavouritesFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    
    private static final HomeActivity.Fragments TAG     = HomeActivity.Fragments.MY_FAVOURITES;
    
    private static final String     FROM_HOME_SCREEN    = "from_home_screen";
    
    private FavoritePagerAdapter    mPagerAdapter;
    
    private ViewPager               mPager;
    
    private CustomHorizontalScrollView mPagerSlidingStrip;
    
    private MediaRouteButton        mMediaRouteButton;
    
    private boolean                 mIsFromHomeScreen;
    
    private String                  mDeeplinkTab;
    
    /**
     * Keeps the home-screen flag in the arguments Bundle rather than in a field, so it survives
     * the system recreating the fragment; onAttach reads it back.
     */
    public static MyFavouritesFragment newInstance(boolean isFromHomeScreen) {
        MyFavouritesFragment sMyFavouritesFragment = new MyFavouritesFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_HOME_SCREEN, isFromHomeScreen);
        sMyFavouritesFragment.setArguments(args);
        return sMyFavouritesFragment;
    }
    
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // With no arguments the flag stays false, so the toolbar hides the search and notification
        // controls.
        if (getArguments() != null)
            mIsFromHomeScreen = getArguments().getBoolean(FROM_HOME_SCREEN);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_favourites_fragment, container, false);
        initToolBar(view);
        initializeUI(view);
        // setMediaRouteButton is inherited and must run after initToolBar, which is where
        // mMediaRouteButton is looked up.
        setMediaRouteButton(mMediaRouteButton);
        setViewPager();
        // Runs after setViewPager, so the strip receives a pager that already has its adapter and
        // its deep-linked page.
        initPagerSlidingStrip();
        return view;
    }

    public void setDeeplinkTab(String tab) {
        mDeeplinkTab = tab;
    }
    
    private void initToolBar(View view) {
        AnyFontTextView title = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        title.setText(getString(R.string.my_favourites));
        view.findViewById(R.id.back_button).setOnClickListener(this);
        // Search and notification controls appear only when the screen was opened from home;
        // otherwise GONE removes them and their space.
        if (mIsFromHomeScreen) {
            view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
            view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.notification_badge).setVisibility(View.GONE);
            view.findViewById(R.id.search_button).setVisibility(View.GONE);
        }
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
    }
    
    private void initializeUI(View view) {
        mPager = (ViewPager) view.findViewById(R.id.fav_pager);
        mPagerSlidingStrip = (CustomHorizontalScrollView) view.findViewById(R.id.fav_pager_slide_strip);
        
        mPagerSlidingStrip.setVisibility(View.VISIBLE);
        
        // This count is read once when the view is built; later changes arrive through
        // updateNotificationCount.
        int notificationCount = Utils.getNotificationCount(getActivity());
        setNotificationCount(view, notificationCount);
    }
    
    private void setViewPager() {
        ArrayList<String> mFavoritePageList = new ArrayList<String>();
        mFavoritePageList.add(getString(R.string.audios));
        mFavoritePageList.add(getString(R.string.videos));
        // getChildFragmentManager ties the page fragments to this fragment's lifecycle rather than
        // the activity's.
        mPagerAdapter = new FavoritePagerAdapter(getChildFragmentManager(), mFavoritePageList);
        mPager.setAdapter(mPagerAdapter);

        // Called after setAdapter because setCurrentItem needs the pages to exist before it can
        // select one.
        deepLinkTab();
    }

    private void deepLinkTab() {
        // The match ignores case, so "Video" selects page 1. A null tab, or any other value,
        // leaves the pager on page 0.
        if(mDeeplinkTab != null) {
            if(mDeeplinkTab.equalsIgnoreCase("audio")) {
                mPager.setCurrentItem(0);
            } else if(mDeeplinkTab.equalsIgnoreCase("video")) {
                mPager.setCurrentItem(1);
            }
        }
    }
    
    private void initPagerSlidingStrip() {
        mPagerSlidingStrip.setViewPager(mPager);
        // Page changes are registered through the strip rather than the pager. The three listener
        // methods below are empty, so a tab change does nothing further here.
        mPagerSlidingStrip.setOnPageChangeListener(this);
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0) {
    
    }
    
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    
    }
    
    @Override
    public void onPageSelected(int arg0) {
    
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // The back button hands off to the activity's normal back handling.
                getActivity().onBackPressed();
                break;
        }
    }
    
    @Override
    protected void initializeUi() {
    }
    
    @Override
    protected void onDeviceDeeLinked(Bundle deviceInfo) {
    }
    
    @Override
    protected void onDownloadStatusChanged(Notification notification) {
    }
    
    @Override
    protected void updateDownloadInfo() {
    }
    
    @Override
    protected void updateNotificationCount(int notificationCount) {
        // Reuses the fragment's current root view so the badge inside it is updated in place.
        setNotificationCount(getView(), notificationCount);
    }
    
    @Override
    protected int getInitialDelay() {
        return 0;
    }
    
}
