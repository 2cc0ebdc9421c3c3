/*
 * Shows the artists of one tab as a two-column grid, loaded page by page, and opens a song list
 * for the tapped artist. initializeUi starts validateToken with skip 0. A valid token leads to
 * getArtistDetail, and a successful response appends the page to mArtistList, the same list the
 * adapter draws. Scrolling near the end shows the spinner and repeats that chain with a larger
 * skip. Arguments read in onAttach supply the ids and filters used by every request and click.
 */
package com.quavidor.shakti.ui.aol.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.quavidor.shakti.ui.aol.adapter.AolArtistListAdapter;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The type Aol artist list fragment.
 */
public class AolArtistListFragment extends BaseFragment {

    /**
     * Passed as the last argument of every token check and artist request.
     */
    private static final String TAG = AolArtistListFragment.class.getSimpleName();
    private String mStoryId;
    private String mMainTabFilter;
    private String mTabsFilter;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private AolArtistListAdapter mAolArtistListAdapter;
    /**
     * Artists arrive as Album objects. The list is shared with the adapter and only grows, one
     * page at a time.
     */
    private List<Album> mArtistList = new ArrayList<>();
    private LinearLayout mEmptyLayout;
    private TextView mEmptyView;
    private String mScreenName;
    private String mTabName;

    /**
     * Instantiates a new Aol artist list fragment.
     */
    public AolArtistListFragment() {
        //empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_aol_artist_detail, container, false);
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
        // A grid of two columns; the same manager is handed to the scroll listener for pagination.
        GridLayoutManager mLinearLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAolArtistListAdapter = new AolArtistListAdapter(getActivity(), mArtistList, this);
        mRecyclerView.setAdapter(mAolArtistListAdapter);
        setPagination(mLinearLayoutManager);
    }

    private void setPagination(GridLayoutManager gridLayoutManager) {
        LoadMoreItemRecyclerViewScrollListener scrollListener = new LoadMoreItemRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int nextPage) {
                // The spinner is shown before each later page. Success, failure and offline paths
                // hide it again.
                mProgressBar.setVisibility(View.VISIBLE);
                // Offset at 20 items per page, so nextPage 3 gives skip 60.
                validateToken(nextPage * 20);
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Copied before onCreateView runs. With no arguments, the ids and filters stay null.
        if (bundle != null) {
            mStoryId = bundle.getString("deityId");
            mMainTabFilter = bundle.getString("main_tab_filter");
            mTabsFilter = bundle.getString("tab_filter");
            mScreenName = bundle.getString("screen_name");
            mTabName = bundle.getString("tab_name");
        }
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void initializeUi() {
        // Loading always begins at skip 0.
        if (!isAdded()) return;
        validateToken(0);
    }

    private void validateToken(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Token callbacks can arrive after the fragment is detached. The guard stops
                    // loading or navigation then.
                    if (!isAdded()) return;
                    getArtistDetail(skip);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            // Offline on a later page, only the spinner is hidden. On the first page, the empty
            // layout and an alert explain the missing data.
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
        // Logs out through the host, then opens the login screen.
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void showMessage(String title, String message) {
        // One-button OK alert with an empty negative label and a no-op OK action.
        mFragmentInteractionListener.showAlert(title, message,
                getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);
    }

    private void getArtistDetail(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Asks for one page of artists for this story id and both filters, starting at skip.
            NetworkManager.getInstance(getActivity()).performGetAolArtistRequest(getActivity(), mStoryId, mMainTabFilter, mTabsFilter, skip, new ResponseCallback<GenericResponse<ArrayList<Album>>>() {
                @Override
                public void success(GenericResponse<ArrayList<Album>> response) {
                    if (!isAdded()) return;
                    handleSuccessResponse(response);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) return;
                    // The spinner is hidden before the skip check, so a failed later page still
                    // clears the spinner that onLoadMore showed.
                    mProgressBar.setVisibility(View.GONE);
                    // failures while loading further pages are ignored
                    if (skip > 0) {
                        return;
                    }
                    handleFailureResponse(error);
                }
            }, TAG);
        } else {
            // Rechecks connectivity in case the network dropped after the token check.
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
        // A null or empty page changes nothing except the spinner.
        if (response.getData() != null && response.getData().size() > 0) {
            mArtistList.addAll(response.getData());
            mAolArtistListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handle error response from api call
     *
     * @param response the error response
     */
    private void handleFailureResponse(ErrorResponse response) {
        // Shows the server's debug message when available; otherwise shows the generic no-data
        // text.
        if (response != null && response.isErrorResponseAvailable()) {
            mEmptyView.setText(response.meta.debugMessage);
        } else {
            mEmptyView.setText(R.string.no_data_to_display);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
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
        // The adapter tags each view with its Integer position. With an empty list, the click is
        // dropped before get is called.
        int position = (int) v.getTag();
        if (mArtistList.isEmpty()) {
            return;
        }
        Album album = mArtistList.get(position);
        // Opens the artist's song list on the back stack, passing the whole tab filter rather than
        // a split part of it.
        mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                ArtistSongListFragment.create(mStoryId,
                        album.albumId,
                        album.albumName, mTabsFilter, false), null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isAdded())
            return;
        // Each resume logs one visit and one browse event with the tab and screen names.
        HashMap<String, String> map = new HashMap<>();
        map.put("Tab_Name", mTabName);
        map.put("Screen_Name", mScreenName);
        DevoteTracker.get().logScreenVisits("Artist_Listing", map, true);
        Bundle bundle = new Bundle();
        bundle.putString("tab_name", mTabName);
        bundle.putString("screen_name", mScreenName);
        bundle.putString("screen_type", "PravachanArtistListing");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }
}
