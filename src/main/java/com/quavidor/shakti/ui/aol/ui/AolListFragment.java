/*
 * Shows the active sections of one deity as a list and opens the matching detail screen when a
 * section is tapped or a deep link arrives. The arguments set by create are read in onAttach,
 * which also logs the visit, so the deity, filter and content id are ready before onCreateView
 * builds the views. Loading starts in initializeUi: the session token is validated first, then the
 * section list is fetched. Each step shows an alert and the empty layout when offline or on
 * failure. A deep link carrying both a filter and an id skips the list and launches the detail
 * screen directly, at most once per instance and never after a state restore.
 */
package com.quavidor.shakti.ui.aol.ui;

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
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.model.DeityDetail;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MainTabs;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.aol.adapter.AolListAdapter;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.deities.WallpaperFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.videos.VideoListFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AolListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    private static final String TAG = AolListFragment.class.getSimpleName();

    private ProgressBar mProgressBar;
    private TextView mEmptyView;
    private ListView mListView;
    private LinearLayout mEmptyLayout;
    private AnyFontTextView mToolBarTitle;
    /**
     * Holds the fetched section list, or a stub with only the deity id on the deep-link path;
     * launchDetail hands it to the wallpaper and video screens.
     */
    private DeityDetail mDeityDetail;
    private Deity mDeity;
    private String mFilter;
    private String mDeepLinkTab;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Read from the "id" argument; when present it replaces the deity id in analytics and lets
     * initView take the deep-link path.
     */
    private String mContentId;
    /**
     * True for a push-opened instance until the first list tap; while true, launchDetail forwards
     * mContentId to the next screen.
     */
    private boolean mFromPush;
    /**
     * Guards the deep-link launch in initView so it fires at most once; a non-null saved state
     * also sets it, so a recreated view does not reopen the detail screen.
     */
    private boolean mDeepLinkHandled;

    public AolListFragment() {
    }

    /**
     * Packs all launch data into the arguments bundle, which onAttach reads back under the same
     * keys; sectionId is stored under "id" and later read as the content id.
     */
    public static AolListFragment create(final Deity deity, final String filter,
                                         final String sectionId, final String deepLinkTab, final boolean fromPush) {
        final Bundle args = new Bundle();
        args.putParcelable("deityData", deity);
        args.putString("deeplink_tab", deepLinkTab);
        args.putString("id", sectionId);
        args.putString("filter_key", filter);
        args.putBoolean("from_push", fromPush);
        final AolListFragment fragment = new AolListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_aol_list, container, false);
        if (savedInstanceState != null) {
            // A restored fragment has already handled any deep link, so it is marked done before
            // initView checks it.
            mDeepLinkHandled = true;
        }
        initView(rootView);
        // Must follow initView, which is where mMediaRouteButton is looked up; on first creation
        // the field is still null before that call.
        setMediaRouteButton(mMediaRouteButton);
        return rootView;
    }

    private void initView(final View rootView) {
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mListView = rootView.findViewById(R.id.aol_list_view);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mToolBarTitle = rootView.findViewById(R.id.tool_bar_title);

        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        rootView.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        // Seeds the badge with the stored count; later changes arrive through
        // updateNotificationCount.
        setNotificationCount(rootView, Utils.getNotificationCount(getActivity()));

        // handle deep linking case
        if (!TextUtils.isEmpty(mFilter) && !mDeepLinkHandled) {
            if (!TextUtils.isEmpty(mContentId)) {
                mDeepLinkHandled = true;
                // No detail has been fetched yet, so a stub carrying only the deity id is built
                // for launchDetail to pass on.
                mDeityDetail = new DeityDetail();
                mDeityDetail.setId(mDeity.getDeityId());
                // launch corresponding screen
                launchDetail(mFilter, mDeity.getName(), mContentId, mDeepLinkTab);
            }
        }
        mMediaRouteButton = rootView.findViewById(R.id.media_route_button);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context != null) {
            // onAttach runs before onCreateView, so these fields are already set when initView
            // tests the deep-link condition.
            final Bundle args = getArguments();
            if (args != null) {
                mFromPush = args.getBoolean("from_push");
                mDeity = args.getParcelable("deityData");
                mDeepLinkTab = args.getString("deeplink_tab");
                mFilter = args.getString("filter_key");
                mContentId = args.getString("id");
                // Logs once per attach; mDeity must be non-null here because the logging reads its
                // id and name.
                logScreenVisitAnalyticsEvent();
            }
        }
    }


    private void logScreenVisitAnalyticsEvent() {
        String id;
        // Example: with no content id, Pravachan_ID and ref_id are the deity id; a deep-linked id
        // takes their place instead.
        if (TextUtils.isEmpty(mContentId)) {
            id = mDeity.getDeityId();
        } else {
            id = mContentId;
        }

        // Log Event to Devote Tracker
        HashMap<String, String> event = new HashMap<>();
        event.put("Pravachan_ID", id);
        event.put("Pravachan_Name", mDeity.getName());
        DevoteTracker.get().logScreenVisits("Pravachan_Listing", event, true);

        // Log browse event through AnalyticsManager
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mDeity.getName());
        bundle.putString("screen_type", "PravachanListing");
        bundle.putString("ref_id", id);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        // Starts the load chain: token check, then section list, then list and title.
        validateToken();
    }

    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The token is validated before any list request; success fetches the list, failure
            // clears the session and opens the login screen.
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    // Callbacks arrive asynchronously and may land after the fragment is detached,
                    // when getActivity and getString can no longer be used.
                    if (!isAdded()) {
                        return;
                    }
                    getAolList();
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
            // Offline before the token check: the progress bar is hidden and the empty layout
            // shows a no-data text under a network alert.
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

    /**
     * Fetches the AOL section list for the current deity.
     */
    private void getAolList() {
        // Checked again because connectivity can drop between the token check and this request;
        // this branch leaves the empty text as it is.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performAolListing(getActivity(), mDeity.getDeityId(),
                    new ResponseCallback<GenericResponse<DeityDetail>>() {
                        @Override
                        public void success(final GenericResponse<DeityDetail> response) {
                            if (!isAdded()) {
                                return;
                            }
                            handleAolListSuccessResponse(response);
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

    private void handleAolListSuccessResponse(final GenericResponse<DeityDetail> response) {
        mProgressBar.setVisibility(View.GONE);
        // A null or invalid response only hides the progress bar; a valid response whose data id
        // is empty counts as no content.
        if (response != null && response.isValidResponse()) {
            if (!TextUtils.isEmpty(response.getData().get_id())) {
                mProgressBar.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                // The list is filled before the title is set; both come from the same response
                // data.
                setListViewData(response.getData());
                setTitle(response.getData().getName());
            } else {
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setText(R.string.no_data_to_display);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListViewData(DeityDetail deityDetail) {
        ArrayList<MainTabs> aolList = new ArrayList<>();

        // Kept so that later list taps hand the full detail to the wallpaper and video screens.
        mDeityDetail = deityDetail;

        // only add active sections in list.
        for (MainTabs section : mDeityDetail.mainTabs) {
            // Example: three sections with one inactive give a two-row list; if every section is
            // inactive, the empty message is shown instead of an adapter.
            if (section.isActive) {
                aolList.add(section);
            }
        }

        if (!aolList.isEmpty()) {
            mListView.setAdapter(new AolListAdapter(getActivity(), aolList));
        } else {
            mEmptyView.setText(R.string.no_data_to_display);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setTitle(String title) {
        if (title != null) {
            // A null title leaves the toolbar text unchanged.
            mToolBarTitle.setText(Utils.getCapitalizeStringFake(title));
        }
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows are the MainTabs passed to AolListAdapter; mFromPush is cleared so a tap does not
        // forward the push content id, and no deep-link tab is passed.
        final MainTabs tabs = (MainTabs) adapterView.getItemAtPosition(position);
        mFromPush = false;
        launchDetail(tabs.filter, tabs.text, tabs.sectionId, "");
    }

    private void launchDetail(String filter, String title, String sectionId, String deepLinkTab) {
        // Also reached from initView on the deep-link path, so it returns early if the fragment is
        // not attached.
        if (!isAdded()) {
            return;
        }

        final BaseFragment fragment;
        String contentID = "";
        // Only push-opened launches carry a content id; otherwise an empty string is passed on.
        if (mFromPush) {
            contentID = mContentId;
        }
        // The filter chooses the screen: "wallpapers" and "spiritual-video" get dedicated
        // fragments, and any other value opens the tabbed pager for the section.
        if ("wallpapers".equals(filter)) {
            fragment = WallpaperFragment.create(mDeityDetail, title, true, contentID);
        } else if ("spiritual-video".equals(filter)) {
            fragment = VideoListFragment.create(mDeityDetail, false, true, title, contentID, mFromPush);
        } else {
            fragment = AolPagerFragment.newInstance(sectionId, filter, title, deepLinkTab);
        }

        // Added on top in the child container and put on the back stack, so back returns to this
        // list.
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container, fragment, null, 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

}
