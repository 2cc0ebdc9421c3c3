/*
 * Shows the sub-tabs of one section as swipeable pages, with a tab strip only when there is more
 * than one tab. newInstance stores the section id, filter, title and deep-link tab, and onAttach
 * reads them back and logs the visit before the views are built. initializeUi validates the
 * session token and then fetches the tabs for the section id; when offline or on failure it shows
 * an alert and the empty layout. On success the title is set, a pager adapter is built over the
 * tabs with the child fragment manager, and a deep-link tab, if given, selects the matching page.
 */
package com.quavidor.shakti.ui.aol.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.AolPagerTab;
import com.quavidor.shakti.model.AolTabs;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.aol.adapter.AolPagerAdapter;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.HashMap;
import java.util.List;

public class AolPagerFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener {

    private static final String TAG = AolPagerFragment.class.getSimpleName();

    private ProgressBar mProgressBar;
    private TextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Section id from the "id" argument; it is both the request key for the tab fetch and the
     * analytics id.
     */
    private String mSectionId;
    private String mFilter;
    private String mTitle;
    /**
     * Filter name of the page to open first; compared without case against each tab's filter once
     * the tabs arrive.
     */
    private String mDeepLinkTab;
    private AnyFontTextView mToolBarTitle;
    private MediaRouteButton mMediaRouteButton;

    public AolPagerFragment() {
    }

    /**
     * The keys here must match those read in onAttach; the filter goes under "main_tab_filter" and
     * the title under "tool_bar_title".
     */
    public static AolPagerFragment newInstance(final String sectionId, final String filter,
                                               final String title, final String deepLinkTab) {
        final Bundle args = new Bundle();
        args.putString("id", sectionId);
        args.putString("deeplink_tab", deepLinkTab);
        args.putString("main_tab_filter", filter);
        args.putString("tool_bar_title", title);
        final AolPagerFragment fragment = new AolPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_aol_pager, container, false);
        initView(rootView);
        // Runs after initView, which assigns mMediaRouteButton.
        setMediaRouteButton(mMediaRouteButton);
        return rootView;
    }

    private void initView(final View rootView) {
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mViewPager = rootView.findViewById(R.id.viewpager);
        mToolBarTitle = rootView.findViewById(R.id.tool_bar_title);
        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        rootView.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        // Seeds the badge with the stored count; updateNotificationCount refreshes it later.
        setNotificationCount(rootView, Utils.getNotificationCount(getActivity()));
        mMediaRouteButton = rootView.findViewById(R.id.media_route_button);
        mTabLayout = rootView.findViewById(R.id.sliding_tabs);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        final Bundle args = getArguments();
        if (args != null) {
            mSectionId = args.getString("id");
            mFilter = args.getString("main_tab_filter");
            mTitle = args.getString("tool_bar_title");
            mDeepLinkTab = args.getString("deeplink_tab");

            // Logged only when arguments exist, so every value logged comes from the bundle just
            // read.
            logScreenVisitAnalyticsEvent();
        }
    }

    private void logScreenVisitAnalyticsEvent() {
        // Log Event to Devote Tracker
        HashMap<String, String> event = new HashMap<>();
        event.put("Pravachan_ID", mSectionId);
        // The section name is a fixed label here, while the screen name is the title passed in.
        event.put("Pravachan_Name", "Art Of living");
        event.put("Screen_Name", mTitle);
        event.put("Pravachan_Filter", mFilter);
        DevoteTracker.get().logScreenVisits("Pravachan_Sub_Section", event, true);

        // Log browse event through AnalyticsManager
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mTitle);
        bundle.putString("screen_type", "Pravachan_Sub_Section");
        bundle.putString("ref_id", mSectionId);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    private void setTitle(String title) {
        if (title != null) {
            // A null title leaves the toolbar text unchanged.
            mToolBarTitle.setText(Utils.getCapitalizeStringFake(title));
        }
    }

    @Override
    protected void updateNotificationCount(final int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void onDeviceDeeLinked(final Bundle deeplinkData) {
        // No action defined
    }

    @Override
    protected void onDownloadStatusChanged(final Notification notification) {
        // No action defined
    }

    @Override
    protected void updateDownloadInfo() {
        // No action defined
    }

    @Override
    protected void initializeUi() {
        if (!isAdded()) {
            return;
        }

        // Starts the load chain: token check, then tab fetch, then pager setup.
        validateToken();
    }

    @Override
    protected int getInitialDelay() {
        // Reports the fragment transition duration as the initial delay to the base class.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The tab request runs only after the token is confirmed; a token failure clears the
            // session and opens the login screen instead.
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    // Callbacks may arrive after the fragment is detached, when getActivity and
                    // getString are no longer usable.
                    if (!isAdded()) {
                        return;
                    }
                    getAolTabs();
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
            // Offline before the token check: no request is made and the empty layout shows a
            // no-data text under a network alert.
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void launchLoginScreen() {
        // Clears the session through the host listener first, then starts the login activity.
        mFragmentInteractionListener.logout();
        final Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginIntent);
    }

    private void showMessage(String title, String msg) {
        // One-button alert whose positive action is empty, so it only informs the user.
        mFragmentInteractionListener.showAlert(title, msg, getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                    }
                }, null, false);
    }

    private void getAolTabs() {
        // Checked again because connectivity can drop after the token check; this branch leaves
        // the empty text as it is.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performGetAolTabRequest(getActivity(),
                    mSectionId,
                    new ResponseCallback<GenericResponse<AolTabs>>() {
                        @Override
                        public void success(final GenericResponse<AolTabs> response) {
                            if (!isAdded()) {
                                return;
                            }
                            handleSuccessResponse(response);
                        }

                        @Override
                        public void failure(final ErrorResponse response) {
                            if (!isAdded()) {
                                return;
                            }
                            mProgressBar.setVisibility(View.GONE);
                            handleFailureResponse(response);
                        }
                    }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleSuccessResponse(GenericResponse<AolTabs> response) {
        mProgressBar.setVisibility(View.GONE);
        // The title comes from the response rather than from the argument, and is set before the
        // tab list is checked.
        setTitle(response.getData().name);

        List<AolPagerTab> aolTabs = response.getData().aolTabs;
        // An empty list shows the empty state and hides the strip; a null list skips every branch
        // below, leaving only the title set.
        if (aolTabs != null && aolTabs.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.no_data_to_display);
            mTabLayout.setVisibility(View.GONE);
            return;
        }
        // One or two tabs use fixed mode so they fill the strip instead of scrolling.
        if (aolTabs != null && !aolTabs.isEmpty() && aolTabs.size() <= 2) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        if (aolTabs != null && !aolTabs.isEmpty()) {
            // Pages are nested fragments owned by the child fragment manager; the parent story id,
            // filter and title are passed to each tab's page.
            AolPagerAdapter adapter = new AolPagerAdapter(getActivity(),
                    this.getChildFragmentManager(), aolTabs, response.getData().parentStoryId,
                    mFilter, mTitle);
            mViewPager.setAdapter(adapter);
            // A single page is shown without a strip, and any deep-link tab is ignored on this
            // path.
            if (aolTabs.size() == 1) {
                // No need to show single tab
                mTabLayout.setVisibility(View.GONE);
            } else {
                mTabLayout.setVisibility(View.VISIBLE);
                mTabLayout.setupWithViewPager(mViewPager);
                mTabLayout.setSmoothScrollingEnabled(true);
                // Must follow setupWithViewPager, which creates the tab views that get resized.
                allotEachTabWithEqualWidth();
                // handle deep linking case
                if (!TextUtils.isEmpty(mDeepLinkTab)) {
                    // Example: tab filters "talks", "music", "qa" with deep-link tab "MUSIC" stop
                    // the loop at index 1; when none match, i ends equal to the tab count.
                    int i = 0;
                    for (AolPagerTab allTab : aolTabs) {
                        if (allTab.filter.equalsIgnoreCase(mDeepLinkTab)) {
                            break;
                        }
                        i++;
                    }
                    mViewPager.setCurrentItem(i);
                }
            }
        }
    }

    private void allotEachTabWithEqualWidth() {
        // Depends on the first child of the TabLayout being the strip that holds one view per tab
        // with LinearLayout parameters.
        ViewGroup slidingTabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View tab = slidingTabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    tab.getLayoutParams();
            // A weight of 1 on every tab makes them share the strip width equally; for example,
            // three tabs each get a third.
            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);
        }
    }

    private void handleFailureResponse(ErrorResponse response) {
        // A server error with metadata shows its message and puts its debug text in the empty
        // view; otherwise generic error strings are used.
        if (response != null && response.isErrorResponseAvailable()) {
            showMessage(response.meta.errorMessage, response.meta.debugMessage);
            mEmptyView.setText(response.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(R.string.no_data_to_display);
        }

        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // No action defined
    }

    @Override
    public void onPageSelected(final int position) {
        // No action defined
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // No action defined
    }

}
