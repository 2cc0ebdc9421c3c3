/*
 * Shows the list of astrology sections for one id fetched from the server, and opens a child
 * screen when a section is tapped. `newInstance` stores the id, page level and deep-link filter as
 * arguments, and `onAttach` reads them back into fields. `onCreateView` builds the list and
 * toolbar. `initializeUi` validates the token, then `getDataList` requests the listing. A
 * successful response refills the list that the adapter shares, sets the title and logs analytics.
 * It may also fake a tap on the section whose filter matches the deep-link filter. Failure or no
 * network shows an alert and the empty layout, and every async callback returns early once the
 * fragment is no longer added.
 */
package com.quavidor.shakti.ui.panchang.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Mahurat;
import com.quavidor.shakti.model.MahuratItem;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.panchang.adapter.AstrologyListAdapter;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Provide the UI of the Astrology Listing.
 *
 */
public class AstrologyListingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = AstrologyListingFragment.class.getSimpleName();
    protected String mPanchangId;
    protected ProgressBar mProgressBar;
    protected LinearLayout mEmptyLayout;
    private TextView mEmptyView;
    private ListView mListView;
    /**
     * The adapter is built on this same list instance, so it must be cleared and refilled in place
     * and then notified. Assigning a new list would leave the adapter showing the old one.
     */
    private List<MahuratItem> mPanchangList = new ArrayList<>();
    private AstrologyListAdapter mAstrologyListAdapter;
    private TextView mToolBarTitleText;
    private MediaRouteButton mMediaRouteButton;
    private String mToolBarTitle;
    /**
     * Holds `Integer.MIN_VALUE` when the argument is missing. Deep-link auto-open needs a value of
     * zero or more, so it stays off in that case.
     */
    private int mContentPageLevel;
    /**
     * Compared case-insensitively with each section's filter to choose which section to open
     * automatically after loading.
     */
    private String mContentFilter;

    /**
     * The argument keys written here must match the keys that `onAttach` reads.
     */
    public static AstrologyListingFragment newInstance(final String astroId, final int contentPageLevel, final String filter) {
        final Bundle args = new Bundle();
        final AstrologyListingFragment fragment = new AstrologyListingFragment();
        args.putInt("content_page_level", contentPageLevel);
        args.putString("id", astroId);
        args.putString("deeplink_filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_panchang_listing, container, false);
        initView(layout);
        initToolBar(layout);
        setMediaRouteButton(mMediaRouteButton);
        return layout;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final Bundle args = getArguments();
        if (args != null) {
            // The `MIN_VALUE` default keeps the deep-link check in `handleSuccessResponse` false
            // when no level was supplied.
            mContentPageLevel = args.getInt("content_page_level", Integer.MIN_VALUE);
            mPanchangId = args.getString("id");
            mContentFilter = args.getString("deeplink_filter");
        }
    }

    /**
     * Sends the same visit to two trackers. It is only called after `mToolBarTitle` is set from
     * the response, so the name comes from the server rather than being null.
     */
    private void logScreenVisitAnalyticsEvent() {
        final HashMap<String, String> event = new HashMap<>();
        event.put("Astrology_ID", mPanchangId);
        event.put("Astrology_Name", mToolBarTitle);
        DevoteTracker.get().logScreenVisits("Astrology_Listing", event, true);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mToolBarTitle);
        bundle.putString("screen_type", "AstrologyListing");
        bundle.putString("ref_id", mPanchangId);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    private void initView(final View layout) {
        mListView = (ListView) layout.findViewById(R.id.list_view);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
        mEmptyLayout = (LinearLayout) layout.findViewById(R.id.empty_layout);
        mEmptyView = (TextView) layout.findViewById(R.id.empty_view);
        mListView.setOnItemClickListener(this);
        // Passes the field list by reference, which ties the adapter to `mPanchangList` for the
        // life of the view.
        mAstrologyListAdapter = new AstrologyListAdapter(getActivity(), mPanchangList);
        mListView.setAdapter(mAstrologyListAdapter);
    }

    private void initToolBar(final View layout) {
        mToolBarTitleText = (AnyFontTextView) layout.findViewById(R.id.tool_bar_title);
        mMediaRouteButton = (MediaRouteButton) layout.findViewById(R.id.media_route_button);
        // The back button is handled by this fragment's `onClick`.
        layout.findViewById(R.id.back_button).setOnClickListener(this);
        layout.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        // Seeds the badge with the stored count. Later changes arrive through
        // `updateNotificationCount`, which looks up the badge through `getView()`.
        setNotificationCount(layout, Utils.getNotificationCount(getActivity()));
    }

    @Override
    protected void updateNotificationCount(final int newCount) {
        setNotificationCount(getView(), newCount);
    }

    @Override
    protected void initializeUi() {
        // Skips loading if the fragment was detached before the base class asked for the UI.
        if (!isAdded())
            return;
        // Validate Token.
        validateToken();
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle mediaRouteControllerData) {

    }

    private void validateToken() {
        // The token is checked before any data request. Success continues to `getDataList`, and
        // failure logs out and opens the login screen.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(),
                    new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if (!isAdded())
                                return;
                            getDataList();
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded())
                                return;
                            launchLoginScreen();
                        }
                    }, TAG);
        } else {
            // Offline path: it stops the spinner, sets the empty text, shows an alert and reveals
            // the empty layout without ever requesting data.
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the astrology sections list from the server.
     */
    private void getDataList() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performPanchangaListing(
                    getActivity(), mPanchangId, new ResponseCallback<GenericResponse<Mahurat>>() {
                        @Override
                        public void success(GenericResponse<Mahurat> response) {
                            if (!isAdded())
                                return;
                            handleSuccessResponse(response);
                        }

                        @Override
                        public void failure(ErrorResponse response) {
                            if (!isAdded())
                                return;
                            handleFailureResponse(response);
                        }
                    }, TAG);
        } else {
            // Unlike the same branch in `validateToken`, this path leaves the empty view's text
            // unchanged.
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void handleSuccessResponse(final GenericResponse<Mahurat> response) {
        mProgressBar.setVisibility(View.GONE);
        // The list is cleared before the check, so an empty or failed payload leaves no stale rows
        // from a previous load.
        mPanchangList.clear();
        // A null data object, a null section list and a zero-length list all fall through to the
        // empty-layout branch.
        if (null != response.getData() && response.getData().sectionsList != null
                && response.getData().sectionsList.size() > 0) {
            mToolBarTitleText.setText(response.getData().name);
            mToolBarTitle = response.getData().name;
            // Called after the title is assigned so the analytics event carries the section group
            // name.
            logScreenVisitAnalyticsEvent();
            mPanchangList.addAll(response.getData().sectionsList);
            mAstrologyListAdapter.notifyDataSetChanged();
            // Auto-open runs only when a non-empty filter was passed and the page level is zero or
            // more.
            if (!TextUtils.isEmpty(mContentFilter) && mContentPageLevel >= 0) {
                // Example: with section filters [panchanga, mahurat, horoscope] and filter
                // "MAHURAT", the loop breaks at index 1, so position is 1. With no match, position
                // ends equal to the size, 3, and the bounds check returns without clicking.
                int position = 0;
                final Iterator<MahuratItem> iterator = response.getData().sectionsList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().filter.equalsIgnoreCase(mContentFilter)) {
                        // position found -> we can break the loop
                        break;
                    }
                    // increase the position
                    ++position;
                }
                if (position >= mPanchangList.size()){
                    // invalid position
                    return;
                }
                // position valid -> load that page
                mListView.performItemClick(mListView.getAdapter().getView(position, null, null), position, position);
            }
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.no_data_to_display);
        }
    }

    /**
     * Uses the server's error and debug messages when the response carries them; otherwise it
     * shows generic strings. Both paths end with the empty layout visible.
     */
    protected void handleFailureResponse(final ErrorResponse errorResponse) {
        mProgressBar.setVisibility(View.GONE);
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
            mEmptyView.setText(errorResponse.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(R.string.no_data_to_display);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void launchLoginScreen() {
        // The session is logged out through the listener before the login activity is started.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    protected void showMessage(final String title, final String message) {
        // Shows a one-button alert titled with `title`. The OK listener is a no-op and the second
        // button's label is empty, with a null listener.
        mFragmentInteractionListener.showAlert(title, message,
                getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // do nothing
                    }
                }, null, false);
    }

    @Override
    public void onClick(final View v) {
        if (!isAdded())
            return;
        if (v.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (!isAdded())
            return;
        final MahuratItem mahuratItem = (MahuratItem) parent.getItemAtPosition(position);
        switch (mahuratItem.filter) {
            case "panchanga":
                this.loadWebViewFragment(mahuratItem);
                break;
            case "mahurat":
                this.loadMahuratListFragment(mahuratItem);
                break;
            case "horoscope":
                this.loadHoroScopeListFragment(mahuratItem);
                break;
        }
    }

    private void loadHoroScopeListFragment(final MahuratItem mahuratItem) {
        final HoroscopeListFragment fragment = HoroscopeListFragment.newInstance(
                mahuratItem.name, mahuratItem.storyId, Integer.MIN_VALUE, " ");
        // Each loader places its child in `R.id.child_layout_container` with the same back-stack
        // transaction type.
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    private void loadMahuratListFragment(final MahuratItem mahuratItem) {
        final MahuratListingFragment fragment = MahuratListingFragment.newInstance(mahuratItem.name, mahuratItem.storyId);
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment,
                null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    private void loadWebViewFragment(final MahuratItem mahuratItem) {
        // The item's `detailUrl` is passed through `UrlConstants.getCommonDetailUrl` before
        // loading. The web fragment is created outside a pager and flagged as coming from
        // panchang, so it shows its toolbar and logs Panchang_Detail.
        final String detailUrl = UrlConstants.getCommonDetailUrl(getActivity(), mahuratItem.detailUrl);
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                CommonWebViewFragment.newInstance(mahuratItem.name, detailUrl, false, true),
                null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }
}
