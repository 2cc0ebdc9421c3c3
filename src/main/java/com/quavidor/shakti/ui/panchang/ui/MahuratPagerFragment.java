/*
 * Shows the tabs of one mahurat story in a ViewPager, with one page per tab. onAttach reads the
 * story id, title and an optional deep-link tab name from the arguments. initializeUi checks the
 * session token, fetches the story through the same listing request, and builds a
 * MahuratPagerAdapter from the returned tabs. The tab strip is hidden for a single tab and set to
 * fixed mode for two. A matching deep-link tab name selects the first page shown. Offline, failed
 * or empty results show an alert or the empty layout.
 */
package com.quavidor.shakti.ui.panchang.ui;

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
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Filter;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Mahurat;
import com.quavidor.shakti.model.MahuratItem;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.panchang.adapter.MahuratPagerAdapter;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.List;

public class MahuratPagerFragment extends BaseFragment {

    private static final String TAG = MahuratPagerFragment.class.getSimpleName();
    private String mStoryId;
    private String mTitle;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private AnyFontTextView mToolBarTitle;
    private ProgressBar mProgressBar;
    private TextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private MediaRouteButton mMediaRouteButton;
    private String mDeepLinkTab;

    /**
     * Only the item's name and storyId are stored, under the same keys onAttach reads back, so the
     * item itself must be non-null.
     */
    public static MahuratPagerFragment newInstance(MahuratItem mahuratItem, String deepLinkTab) {
        Bundle bundle = new Bundle();
        bundle.putString("tool_bar_title", mahuratItem.name);
        bundle.putString("id", mahuratItem.storyId);
        bundle.putString("deeplink_tab", deepLinkTab);
        MahuratPagerFragment mahuratPagerFragment = new MahuratPagerFragment();
        mahuratPagerFragment.setArguments(bundle);
        return mahuratPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aol_pager, container, false);
        initView(view);
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    private void initView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mToolBarTitle = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        // Seeds the badge from the stored count; updateNotificationCount refreshes it later.
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
        mTabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
    }

    /**
     * A null title leaves the toolbar text unchanged; otherwise it is passed through
     * Utils.getCapitalizeStringFake first.
     */
    private void setTitle(String title) {
        if (null != title) {
            mToolBarTitle.setText(Utils.getCapitalizeStringFake(title));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (null != arguments) {
            mStoryId = arguments.getString("id");
            mTitle = arguments.getString("tool_bar_title");
            // May be null or empty, and the deep-link selection in handleSuccessResponse is then
            // skipped.
            mDeepLinkTab = arguments.getString("deeplink_tab");
        }
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void initializeUi() {
        if (!isAdded()) {
            return;
        }
        validateToken();
    }

    private void validateToken() {
        // Offline at entry: no token check runs; the progress bar is hidden and the empty layout
        // and a network alert are shown.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // These callbacks are asynchronous, so isAdded prevents view access after
                    // detachment.
                    if (!isAdded()) {
                        return;
                    }
                    getMahuratTabs();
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
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }

    }

    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    private void getMahuratTabs() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // This uses the same request as the listing screen, but here the response's tabs list
            // drives the UI rather than its sections.
            NetworkManager.getInstance(getActivity()).performMahuratListing(getActivity(), mStoryId, new ResponseCallback<GenericResponse<Mahurat>>() {
                @Override
                public void success(GenericResponse<Mahurat> mahuratGenericResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    handleSuccessResponse(mahuratGenericResponse);
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    // The progress bar is hidden here because handleFailureResponse does not hide
                    // it itself.
                    mProgressBar.setVisibility(View.GONE);
                    handleFailureResponse(errorResponse);
                }
            }, TAG);
        } else {
            // This offline branch shows the alert and the empty layout but does not set the
            // empty-view text.
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleSuccessResponse(GenericResponse<Mahurat> mahuratGenericResponse) {
        mProgressBar.setVisibility(View.GONE);
        List<Filter> tabsList = mahuratGenericResponse.getData().tabs;
        // Only a non-null, empty list reaches this early return. A null list skips this branch and
        // also the adapter setup below, so the title is set but the pager gets no adapter.
        if (tabsList != null && tabsList.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.no_data_to_display);
            mTabLayout.setVisibility(View.GONE);
            return;
        }
        setTitle(mahuratGenericResponse.getData().name);
        // Set Tab mode to FIXED if there are two or fewer tabs
        if (tabsList != null && !tabsList.isEmpty() && tabsList.size() <= 2) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        if (tabsList != null && !tabsList.isEmpty()) {
            // The adapter receives the whole response data plus mTitle, the argument title, not
            // the response name used for the toolbar.
            MahuratPagerAdapter mahuratPagerAdapter = new MahuratPagerAdapter(getActivity(), getChildFragmentManager(), tabsList, mahuratGenericResponse.getData(), mTitle);
            mViewPager.setAdapter(mahuratPagerAdapter);
            // With a single tab, only the pager is shown, and the deep-link selection below is
            // never reached.
            if (tabsList.size() == 1) {
                mTabLayout.setVisibility(View.GONE);
            } else {
                mTabLayout.setVisibility(View.VISIBLE);
                mTabLayout.setupWithViewPager(mViewPager);
                mTabLayout.setSmoothScrollingEnabled(true);
                // Open selected tab from deeplink data
                if (!TextUtils.isEmpty(mDeepLinkTab)) {
                    // Counts tabs until a case-insensitive name match. For example, with tabs a, b
                    // and c and deep link "B", position becomes 1. With no match, position ends at
                    // 3, which ViewPager clamps to its last page.
                    int position = 0;
                    for (Filter filter : tabsList) {
                        if (filter.getFilter().equalsIgnoreCase(mDeepLinkTab)) {
                            break;
                        } else {
                            position++;
                        }
                    }
                    mViewPager.setCurrentItem(position);
                }
            }
        }
    }

    /**
     * Server meta messages are used when available; otherwise generic error strings are shown.
     * Either way the empty layout becomes visible.
     */
    private void handleFailureResponse(ErrorResponse errorResponse) {
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
            mEmptyView.setText(errorResponse.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(R.string.no_data_to_display);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected int getInitialDelay() {
        // Unlike the listing screen, this screen asks for no start delay.
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }
        // Only the back button is wired to this listener in initView, so no other id is handled.
        switch (view.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }
}
