/*
 * Shows one deity's detail screen: a toolbar and a swipeable pager with one tab for each content
 * type the server lists for the deity. The deity, a deep-link tab name and a category id arrive as
 * arguments through create and are read in onAttach. When initializeUi runs, validateToken renews
 * the session and then getDeityDetail requests the detail. On success,
 * handleDeityDetailSuccessResponse builds the pager through setViewPager and attaches the tab
 * strip. Each failure path hides the progress bar and shows an alert, the empty layout, or the
 * login screen. Requests carry TAG so that onStop can cancel them.
 */
package com.quavidor.shakti.ui.deities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CustomHorizontalScrollView;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.model.DeityDetail;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.VideoPlayerEventsListener;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.fragment.TextureVideoFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.ui.widget.SwipeViewPager;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

public class DeityFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, VideoPlayerEventsListener {
    public static final String TAG = DeityFragment.class.getSimpleName();
    private SwipeViewPager mPager;
    private DeityPagerAdapter mPagerAdapter;
    private CustomHorizontalScrollView mPagerSlidingStrip;
    private AnyFontTextView mToolBarTitle;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private AnyFontTextView mEmptyView;

    /**
     * Filled from the fragment arguments in onAttach; mDeity must be non-null by the time
     * initializeUI reads its name.
     */
    private Deity mDeity;
    private View mToolbarContainer;
    private MediaRouteButton mMediaRouteButton;
    private String mDeepLinkTab;
    private String mCategoryId;

    /**
     * Static, so it holds the value from whichever DeityFragment attached most recently, and every
     * instance shares it.
     */
    private static boolean mIsPravachan = false;

    /**
     * Arguments are passed through a Bundle so the fragment manager can recreate the fragment with
     * the same values; onAttach reads them back under the same keys.
     */
    public static DeityFragment create(Deity deity, String deeplink, String categoryId) {
        Bundle args = new Bundle();
        args.putParcelable("deityData", deity);
        args.putString("deeplink_tab", deeplink);
        args.putString("id", categoryId);
        DeityFragment deityFragment = new DeityFragment();
        deityFragment.setArguments(args);
        return deityFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context != null) {
            Bundle args = getArguments();
            if (args != null) {
                mDeity = args.getParcelable("deityData");
                mDeepLinkTab = args.getString("deeplink_tab");

                mCategoryId = args.getString("id");

                // Only category id "5", compared without case, sets the flag; any other id, or a
                // null id, clears it.
                if (mCategoryId != null && mCategoryId.equalsIgnoreCase("5")) {
                    mIsPravachan = true;
                } else {
                    mIsPravachan = false;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deity_of_the_day, container, false);
        initializeUI(view);
        // Must follow initializeUI, which is where mMediaRouteButton is looked up.
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initializeUi() {
        // initializeUi can run when the fragment is no longer attached, and validateToken needs an
        // activity.
        if (!isAdded()) {
            return;
        }
        validateToken();
    }

    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    private void initCurrentPage(int currentPage) {
        mPager.setCurrentItem(currentPage, true);
    }

    private void initializeUI(View rootView) {
        mEmptyView = rootView.findViewById(R.id.empty_view);
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mPager = rootView.findViewById(R.id.deity_of_the_day_pager);
        mPagerSlidingStrip = rootView.findViewById(R.id.deity_of_the_day_pager_slide_strip);
        // The strip stays hidden until a detail response with a non-empty id arrives.
        mPagerSlidingStrip.setVisibility(View.GONE);
        mToolbarContainer = rootView.findViewById(R.id.toolbar_container);
        mToolBarTitle = rootView.findViewById(R.id.tool_bar_title);
        rootView.findViewById(R.id.back_button).setOnClickListener(this);

        rootView.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);

        setNotificationCount(rootView, Utils.getNotificationCount(getActivity()));
        mMediaRouteButton = rootView.findViewById(R.id.media_route_button);
        // The argument's name is shown at once; setTitle runs again with the server's name once
        // the detail loads.
        setTitle(mDeity.getName());
    }

    private void setTitle(String title) {
        if (title != null) {
            mToolBarTitle.setText(Utils.getCapitalizeStringFake(title));
        }
    }

    /**
     * Tab order is fixed at audio, tv, video, wallpaper, whatever order the server lists them in,
     * and a tab appears only if its key is in getTabs. For example, tabs
     * ["wallpaper","audio","video"] give the pages audios, videos, wallpapers at positions 0, 1,
     * 2. If getTabs is null, no adapter is set at all.
     */
    private void setViewPager(DeityDetail deityDetail) {
        ArrayList<String> pageNameList = new ArrayList<>();
        ArrayList<String> tabList = deityDetail.getTabs();
        if (tabList != null) {
            if (tabList.contains("audio")) {
                pageNameList.add(getString(R.string.audios));
            }

            if (tabList.contains("tv")) {
                pageNameList.add(getString(R.string.tv));
            }

            if (tabList.contains("video")) {
                pageNameList.add(getString(R.string.videos));
            }

            if (tabList.contains("wallpaper")) {
                pageNameList.add(getString(R.string.wallpapers));
            }

            // The pager adapter passes this flag on to VideoListFragment.
            if (mCategoryId != null && mCategoryId.equalsIgnoreCase("5")) {
                deityDetail.setIsPravachan(true);
            }

            mPagerAdapter = new DeityPagerAdapter(getActivity(), getChildFragmentManager(), pageNameList, deityDetail, this);
            mPager.setAdapter(mPagerAdapter);
            // There are at most four tabs, so a limit of 3 keeps every page alive from any
            // position.
            mPager.setOffscreenPageLimit(3);

            // Deep-link positions follow the tabs actually built. An unknown deep-link value leaves
            // the pager on its default page.
            if (mDeepLinkTab != null) {
                // An "audio" deep link goes to page 0 without checking that an audio tab exists.
                if (mDeepLinkTab.equalsIgnoreCase("audio")) {
                    initCurrentPage(0);
                } else if (mDeepLinkTab.equalsIgnoreCase("tv")) {
                    if (tabList.contains("tv")) {
                        // indexOf finds the tab's actual position. With tabs audio and tv, the tv
                        // tab is at 1; with tv alone, it is at 0.
                        initCurrentPage(pageNameList.indexOf(getString(R.string.tv)));
                    } else {
                        initCurrentPage(0);
                        showMessage(getString(R.string.content_not_found), getString(R.string.content_tab_not_found));
                    }
                } else if (mDeepLinkTab.equalsIgnoreCase("video")) {
                    if (tabList.contains("video")) {
                        initCurrentPage(pageNameList.indexOf(getString(R.string.videos)));
                    } else {
                        initCurrentPage(0);
                        showMessage(getString(R.string.content_not_found), getString(R.string.content_tab_not_found));
                    }
                } else if (mDeepLinkTab.equalsIgnoreCase("wallpaper")) {
                    if (tabList.contains("wallpaper")) {
                        initCurrentPage(pageNameList.indexOf(getString(R.string.wallpapers)));
                    } else {
                        initCurrentPage(0);
                        showMessage(getString(R.string.content_not_found), getString(R.string.content_tab_not_found));
                    }
                }
            }


        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initPagerSlidingStrip() {
        // Must run after setViewPager has given the pager its adapter, so the strip can read the
        // pages.
        mPagerSlidingStrip.setViewPager(mPager);
        mPagerSlidingStrip.setOnPageChangeListener(this);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The listener checks isAdded because the result arrives asynchronously and the
            // fragment may have detached by then. A renewed token loads the detail; a failed one
            // logs the user out.
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    getDeityDetail();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    launchLoginScreen();
                }
            }, TAG);

        } else {
            // Offline: the progress bar is hidden, the empty view shows the no-data text and a
            // network alert appears. No request is made.
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getDeityDetail() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Tagged with TAG so onStop can cancel it; the callbacks again check isAdded before
            // touching views.
            NetworkManager.getInstance(getActivity()).performGetDeityDetailRequest(getActivity(),
                    mDeity.getDeityId(), mCategoryId, new ResponseCallback<GenericResponse<DeityDetail>>() {
                        @Override
                        public void success(GenericResponse<DeityDetail> response) {
                            if (!isAdded()) {
                                return;
                            }
                            handleDeityDetailSuccessResponse(response);
                        }

                        @Override
                        public void failure(ErrorResponse error) {
                            if (!isAdded()) {
                                return;
                            }
                            mPagerSlidingStrip.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                            handleFailureResponse(error);

                        }
                    }, TAG);
        } else {
            mPagerSlidingStrip.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleDeityDetailSuccessResponse(GenericResponse<DeityDetail> response) {
        mProgressBar.setVisibility(View.GONE);
        // A null or invalid response only hides the progress bar; neither the pager nor the empty
        // layout is shown.
        if (response != null && response.isValidResponse()) {
            // A valid response whose data has an empty id is treated as no content and shows the
            // empty layout.
            if (!TextUtils.isEmpty(response.getData().get_id())) {
                mPagerSlidingStrip.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                setViewPager(response.getData());
                initPagerSlidingStrip();
                setTitle(response.getData().getName());
            } else {
                mPagerSlidingStrip.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleFailureResponse(ErrorResponse response) {
        if (response != null && response.isErrorResponseAvailable()) {
            // Server-supplied messages are used when present; otherwise generic error strings are
            // used. The empty layout is shown in both cases.
            showMessage(response.meta.errorMessage, response.meta.debugMessage);
            mEmptyView.setText(response.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(R.string.no_data_to_display);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void showMessage(String heading, String subHeading) {
        // One-button alert routed through the hosting listener; its positive action does nothing
        // beyond closing.
        mFragmentInteractionListener.showAlert(heading, subHeading, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
            }
        }, null, false);
    }

    /**
     * Reports the shared static flag, not a value tied to any one instance.
     */
    public static boolean isPravachan() {
        return mIsPravachan;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the token and detail requests tagged TAG, so their callbacks do not run after
        // the fragment stops.
        NetworkManager.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
    }

    private void launchLoginScreen() {
        // Clears the session through the host, then opens LoginActivity.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void onConfigurationChange(Configuration newConfig, int screenType) {
        // Landscape turns off swiping and hides the toolbar and tab strip so that content fills
        // the screen; portrait restores all three.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPager.setPagingEnabled(false);
            mToolbarContainer.setVisibility(View.GONE);
            mPagerSlidingStrip.setVisibility(View.GONE);
        } else {
            mPager.setPagingEnabled(true);
            mToolbarContainer.setVisibility(View.VISIBLE);
            mPagerSlidingStrip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // Observers are told that TV is hidden, and any TV player is paused, before super.onPause
        // runs.
        NotificationManager.getInstance().notifyObservers(Notification.TV_FRAGMENT_HIDDEN, null);

        TextureVideoFragment textureVideoFragment = getTvTextureFragment();
        if (textureVideoFragment != null) {
            textureVideoFragment.pauseVideo(true);
        }
        super.onPause();
    }

    public TextureVideoFragment getTvTextureFragment() {
        // Looks up the player under the "tv_player" tag in this fragment's child fragment manager;
        // returns null if no fragment has that tag.
        return (TextureVideoFragment) getChildFragmentManager().findFragmentByTag("tv_player");
    }

    public TVFragment getTvFragment() {
        // Returns null until a successful detail response has built the adapter. After that, it
        // scans only pages the adapter has instantiated, so a TV tab that is not currently
        // instantiated also yields null.
        if (mPagerAdapter == null) {
            return null;
        }
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            Fragment fragment = mPagerAdapter.getRegisteredFragment(i);
            if (fragment != null && fragment instanceof TVFragment) {
                return (TVFragment) fragment;
            }
        }
        return null;
    }

}
