/*
 * Shows a vertical, paged list of albums for one tab and opens the tapped album's audio or video
 * list. The host calls initializeUi, which starts validateToken with skip 0. A valid token leads
 * to getAlbumList, and a successful response appends the page to mAlbumList, the same list the
 * adapter draws. Scrolling near the end repeats that chain with a larger skip. The arguments read
 * in onAttach must be in place before onCreateView, because initView and every request use them.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Album;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.aol.adapter.AolAlbumListAdapter;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.videos.VideoListFragment;
import com.quavidor.shakti.util.NetworkUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The type Aol Album list fragment.
 */
public class AolAlbumsListFragment extends BaseFragment {

    /**
     * Passed as the last argument of every token check and album request.
     */
    private static final String TAG = AolAlbumsListFragment.class.getSimpleName();
    private String mStoryId;
    private String mMainTabFilter;
    private String mTabsFilter;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private AolAlbumListAdapter mAolAlbumListAdapter;
    /**
     * Backing list shared with the adapter. Pages are only appended and never cleared, so the
     * adapter must be notified after each addAll.
     */
    private List<Album> mAlbumList = new ArrayList<>();
    private LinearLayout mEmptyLayout;
    private TextView mEmptyView;
    private String mScreenName;
    private String mTabName;

    /**
     * Instantiates a new Aol Album list fragment.
     */
    public AolAlbumsListFragment() {
        //empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_aol_album_listing, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Initializer
     *
     * @param rootView the inflated layout
     */
    private void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20)
                .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp)
                .build());
        // Takes the piece after the first hyphen of tab_filter, so the argument needs at least one
        // hyphen. For a filter like abc-audio the adapter receives audio.
        String mSubType = mTabsFilter.split("-")[1];
        mAolAlbumListAdapter = new AolAlbumListAdapter(mAlbumList, mSubType, this);
        mRecyclerView.setAdapter(mAolAlbumListAdapter);
        // The scroll listener is built around mLinearLayoutManager, so that manager must already
        // be set up when this runs.
        setPagination();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are copied here, before onCreateView runs, so initView can split mTabsFilter.
        // With no arguments every id and filter stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStoryId = bundle.getString("deityId");
            mMainTabFilter = bundle.getString("main_tab_filter");
            mTabsFilter = bundle.getString("tab_filter");
            mScreenName = bundle.getString("screen_name");
            mTabName = bundle.getString("tab_name");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when not attached, since the analytics call needs getActivity.
        if (!isAdded())
            return;
        // Each resume logs one screen visit and one browse event, both carrying the tab and screen
        // names from the arguments.
        HashMap<String, String> map = new HashMap<>();
        map.put("Tab_Name", mTabName);
        map.put("Screen_Name", mScreenName);
        DevoteTracker.get().logScreenVisits("Album_Listing", map, true);
        Bundle bundle = new Bundle();
        bundle.putString("tab_name", mTabName);
        bundle.putString("screen_name", mScreenName);
        bundle.putString("screen_type", "PravachanAlbumListing");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void initializeUi() {
        // Loading always starts from the first page, with skip 0.
        if (!isAdded()) return;
        validateToken(0);
    }

    private void validateToken(final int skip) {
        // Connectivity is checked before the token, so an offline device never reaches the login
        // screen from here.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Token callbacks can arrive after the fragment is detached. This guard stops
                    // them from loading data or navigating then.
                    if (!isAdded()) return;
                    getAlbumList(skip);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            // Offline on a later page, only the spinner is hidden and the items already shown
            // stay. On the first page the empty layout and an alert are shown instead.
            if (skip > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void launchLoginScreen() {
        // Logs out through the host before opening the login screen.
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void showMessage(String title, String message) {
        // One-button OK alert. The negative label is empty and the OK action does nothing of its
        // own.
        mFragmentInteractionListener.showAlert(title, message,
                getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);
    }

    private void getAlbumList(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Requests one page of albums for this story id and both filters, starting at skip.
            NetworkManager.getInstance(getActivity()).performGetAolAlbumRequest(getActivity(), mStoryId, mMainTabFilter, mTabsFilter, skip, new ResponseCallback<GenericResponse<ArrayList<Album>>>() {
                @Override
                public void success(GenericResponse<ArrayList<Album>> response) {
                    if (!isAdded()) return;
                    handleSuccessResponse(response);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) return;
                    // failures while loading further pages are ignored
                    if (skip > 0) {
                        return;
                    }
                    // Only a first-page failure reaches here, and it shows the empty layout with
                    // the error text.
                    mProgressBar.setVisibility(View.GONE);
                    handleFailureResponse(error);
                }
            }, TAG);
        } else {
            // Rechecks connectivity in case the network dropped after the token check. Unlike
            // validateToken, this path leaves the empty text as it was.
            if (skip > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handle success response from api call
     *
     * @param response the api response
     */
    private void handleSuccessResponse(GenericResponse<ArrayList<Album>> response) {
        mProgressBar.setVisibility(View.GONE);
        // A null or empty page leaves the list unchanged, so reaching the end of the data only
        // hides the spinner.
        if (response.getData() != null && response.getData().size() > 0) {
            mAlbumList.addAll(response.getData());
            mAolAlbumListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handle error response from api call
     *
     * @param response the error response
     */
    private void handleFailureResponse(ErrorResponse response) {
        // Uses the server's debug message when the error carries one; otherwise shows the generic
        // no-data text.
        if (response != null && response.isErrorResponseAvailable()) {
            mEmptyView.setText(response.meta.debugMessage);
        } else {
            mEmptyView.setText(R.string.no_data_to_display);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void setPagination() {
        LoadMoreItemRecyclerViewScrollListener scrollListener = new LoadMoreItemRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int nextPage) {
                // Converts a page number to an item offset at 20 per page, so nextPage 2 gives
                // skip 40. Going through validateToken gives each page its own token check.
                validateToken(nextPage * 20);
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Download events, download info and deep links need no handling on this screen.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected int getInitialDelay() {
        // Returns the fragment transition duration resource as this screen's initial delay.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()) return;
        // The adapter tags each clicked view with its Integer position, and a negative tag is
        // ignored.
        int position = (int) v.getTag();
        if (position < 0) return;
        Album album = mAlbumList.get(position);
        if (TextUtils.isEmpty(mTabsFilter)) {
            mTabsFilter = " ";
        }
        // The part after the hyphen picks the target: audio opens the album's song list, video
        // opens its video list, and anything else does nothing. The part before the hyphen is
        // passed on as the second argument.
        String mSubType = mTabsFilter.split("-")[1];
        if (!TextUtils.isEmpty(mSubType)) {
            if ("audio".equals(mSubType)) {
                mFragmentInteractionListener.loadFragment(R.id.child_layout_container, AlbumSongListFragment.create(
                        mStoryId,
                        mTabsFilter.split("-")[0],
                        album.albumId,
                        album.albumName, false), null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            } else if ("video".equals(mSubType)) {
                mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                        VideoListFragment.create(mStoryId, mTabsFilter.split("-")[0],
                        album.albumId, album.albumName, false, true, false), null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            }
        }
    }
}
