/*
 * Shows album search results in a vertical list and loads them in pages of 20 as the user scrolls.
 * Each load checks connectivity, renews the token through RenewTokenManager, then calls
 * NetworkManager.searchWithQueryForAlbum with a skip offset. Results are appended to mAlbumList,
 * which the adapter shares. Only the first page (skip 0) drives the empty layout, error alerts and
 * zero-result reports; failures on later pages are ignored. Clicking an album opens an audio or
 * video detail fragment chosen by its media type. setQueryAndMediaType resets the list and the
 * scroll listener before loading a new first page.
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
import com.quavidor.shakti.ui.aol.adapter.AlbumSearchListAdapter;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.search.OnSearchResultsListener;
import com.quavidor.shakti.util.NetworkUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumSearchListingFragment extends BaseFragment{
    private static final String TAG = AlbumSearchListingFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressBar mProgressBar;
    private AlbumSearchListAdapter mAlbumSearchListAdapter;
    /**
     * The adapter is built on this same list object, which is only cleared or appended in place
     * and never reassigned. That is why notifyDataSetChanged alone is enough to refresh the list.
     */
    private List<Album> mAlbumList = new ArrayList<>();
    private String mQuery;
    private int mMediaType;
    private String mSearchType;
    private LinearLayout mEmptyLayout;
    private TextView mEmptyView;
    private OnSearchResultsListener mOnSearchResultsListener;

    /**
     * The argument keys written here must match the keys read back in onAttach. The "type" value
     * becomes mSearchType, which getSearchTypeForAlbums later maps to an album type.
     */
    public static AlbumSearchListingFragment newInstance(String query, int mediaType,String type) {
        Bundle fragmentBundle = new Bundle();
        AlbumSearchListingFragment sampleFragment = new AlbumSearchListingFragment();
        fragmentBundle.putString("query", query);
        fragmentBundle.putInt("media_type", mediaType);
        fragmentBundle.putString("type", type);
        sampleFragment.setArguments(fragmentBundle);
        return sampleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_aol_album_listing, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);

        // The layout manager must exist before setPagination runs, because the scroll listener is
        // built on it.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setPagination();
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20)
                .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp).build());
        mAlbumSearchListAdapter = new AlbumSearchListAdapter(mAlbumList, this);
        mRecyclerView.setAdapter(mAlbumSearchListAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if(bundle !=  null) {
            // Missing arguments fall back to an empty query and search type and to media type 0.
            mQuery = bundle.getString("query","");
            mMediaType = bundle.getInt("media_type", 0);
            mSearchType = bundle.getString("type", "");
        }
    }

    /**
     * Installs a load-more listener that turns a page number into a skip offset.
     */
    private void setPagination(){
        mRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The offset is the page number from the listener times a page size of 20, so page
                // 1 requests skip 20 and page 2 requests skip 40.
                int skip = page * 20;
                validateToken(skip);
            }
        });
    }
    /**
     * Token renewal always comes before the search request, so every search runs with a validated
     * token.
     */
    private void validateToken(final int skip) {
        if(NetworkUtils.isNetworkConnected(getActivity())){
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment is detached. Calls such as
                    // getString would then throw, so the result is dropped.
                    if(!isAdded()){
                        return;
                    }
                    searchWithQuery(skip);
                }

                @Override
                public void onFailed() {
                    if(!isAdded()){
                        return;
                    }
                    // A failed renewal is treated as a lost session: the host logs out and the
                    // login screen opens.
                    launchLoginScreen();
                    return;
                }
            }, TAG);
        }else{
            // Like searchWithQuery, this offline branch ignores load-more requests, so only a
            // first page shows the alert and the empty layout.
            if(skip > 0) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            showMessage(getString(R.string.network_error),getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Shows a single-button alert with an empty second label. Its positive action does nothing
     * beyond closing the alert.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title,message,getString(R.string.ok),"",new AlertDialogFragment.AlertPositiveActionListener(){
            @Override
            public void onPositiveAction() {
            }
        },null,false);

    }
    private void searchWithQuery(final int skip) {
        // Connectivity is checked again because the state may have changed while the token was
        // being renewed.
        if(NetworkUtils.isNetworkConnected(getActivity())){
            ResponseCallback responseCallback = new ResponseCallback<GenericResponse<ArrayList<Album>>>() {
                @Override
                public void success(GenericResponse<ArrayList<Album>> artistListGenericResponse) {
                    if(!isAdded()){
                        return;
                    }
                    // Every valid page reports its size to the listener, later pages included. For
                    // example, a third page of 20 albums reports 20.
                    if (artistListGenericResponse != null && artistListGenericResponse.isValidResponse()) {
                        if (mOnSearchResultsListener != null) {
                            mOnSearchResultsListener.onSearchResult("album",artistListGenericResponse.getData().size());
                        }
                        // An empty first page shows a "no results" message that includes the
                        // query. If the query is empty, the empty view keeps whatever text it had.
                        if (skip == 0 && artistListGenericResponse.getData().size() == 0) {
                            mProgressBar.setVisibility(View.GONE);
                            if(!TextUtils.isEmpty(mQuery)) {
                                mEmptyView.setText(getString(R.string.no_search_results, mQuery));
                            }
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        } else
                            handleSuccessResponse(artistListGenericResponse, skip);
                        return;
                    }

                    // An invalid response on a later page changes nothing. On the first page it
                    // reports 0 results and shows the generic no-data message.
                    if (skip > 0) {
                        return;
                    }
                    if (mOnSearchResultsListener != null) {
                        mOnSearchResultsListener.onSearchResult("album", 0);
                    }
                    mProgressBar.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptyView.setText(getString(R.string.no_data_to_display));

                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if(!isAdded()){
                        return;
                    }
                    // Later-page failures are ignored, so a list that has already loaded stays
                    // visible without an error message.
                    if (skip > 0) {
                        return;
                    }
                    handleFailureResponse(errorResponse);
                    mProgressBar.setVisibility(View.GONE);
                    return;
                }
            };
            // The request carries the current query, media type, search type and skip offset. A
            // new query therefore takes effect on the next call.
            NetworkManager.getInstance(getActivity()).searchWithQueryForAlbum(getActivity(), mQuery, mMediaType, mSearchType,skip, responseCallback, TAG);
        }else{
            if(skip > 0) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_data_to_display);
            showMessage(getString(R.string.network_error),getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Albums are only appended here. A new query through setQueryAndMediaType clears the list
     * before its first page is requested.
     */
    private void handleSuccessResponse(GenericResponse<ArrayList<Album>> response, int skip) {
        mProgressBar.setVisibility(View.GONE);
        // An empty or null later page only hides the progress bar. The existing items stay and the
        // empty layout is not shown.
        if (response.getData() != null && response.getData().size() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
            mAlbumList.addAll(response.getData());
            mAlbumSearchListAdapter.notifyDataSetChanged();
            return;
        }
    }

    /**
     * Reports zero results. It shows the server's debug message when the error response has one,
     * and otherwise the generic no-data text.
     */
    private void handleFailureResponse(ErrorResponse errorResponse) {
        if (mOnSearchResultsListener != null) {
            mOnSearchResultsListener.onSearchResult("album", 0);
        }
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            mEmptyView.setText(errorResponse.meta.debugMessage);
        } else
            mEmptyView.setText(R.string.no_data_to_display);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the query and search type but keeps mMediaType, then loads the first page. The list
     * is cleared first so that stale albums are not mixed with the new results.
     */
    public void setQueryAndMediaType(String query, String searchType) {
        mQuery = query;
        mSearchType = searchType;
        mAlbumList.clear();
        // Before onCreateView runs, mRecyclerView is null. In that case only the list is cleared
        // and the load is requested.
        if (mRecyclerView != null) {
            mAlbumSearchListAdapter.notifyDataSetChanged();
            // The old scroll listener is removed and a new one is installed, so its page counting
            // starts over with the new query.
            mRecyclerView.clearOnScrollListeners();
            setPagination();
        }
        validateToken(0);
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void initializeUi() {
        if (!isAdded()) {
            return;
        }
        // Starts the first-page load with skip 0.
        validateToken(0);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle data) {

    }

    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is logged on every resume, not only on the first display.
        if (isAdded()) {
            logScreenEvent();
        }
    }

    @Override
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            case R.id.album_container:
                String album_type = getSearchTypeForAlbums();
                // The clicked view's tag must be an Integer index into mAlbumList. The cast fails
                // for any other tag.
                int pos = (int)view.getTag();
                Album album = mAlbumList.get(pos);
                // Albums whose media type is empty, or is neither "audio" nor "video", do nothing
                // when clicked.
                if(!TextUtils.isEmpty(album.mediaType)){
                    if("audio".equals(album.mediaType)){
                        mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                                AlbumSearchAudioListing.create(album,album_type), null,
                                0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                    }else if("video".equals(album.mediaType)){
                        mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                                AlbumSearchVideoListing.create(album,album_type), null,
                                0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                    }
                }
                break;
        }

    }

    // Maps the plural search type to the album type passed on to the detail screens
    private String getSearchTypeForAlbums(){
        String serachType = "knowledge";
        // mSearchType must not be null, because a switch on a null String throws
        // NullPointerException. Any value not listed maps to "all"; for example, "bhajans" becomes
        // "on-demand".
        switch (mSearchType){
            case "bhajans":
                serachType = "on-demand";
                break;
            case "spirituals":
                serachType = "spiritual";
                break;
            case "instrumentals":
                serachType = "instrumental";
                break;
            case "knowledge":
                serachType = "knowledge";
                break;
            case "pravachans":
                serachType = "pravachan";
                break;
            case "mantras":
                serachType = "mantra";
                break;
            case "chantings":
                serachType = "chanting";
                break;
            case "aartis":
                serachType = "aarti";
                break;
            case "stotras":
                serachType = "stotra";
                break;
            case "chapters":
                serachType = "chapter";
                break;
            case "meditations":
                serachType = "meditation";
                break;
            case "yogas":
                serachType = "yoga";
                break;
            default:
                serachType = "all";
                break;
        }
        return serachType;
    }

    /**
     * The listener may stay null, and every report to it checks for that.
     */
    public void setOnSearchResultsListener(OnSearchResultsListener onSearchResultsListener) {
        mOnSearchResultsListener = onSearchResultsListener;
    }

    // Logs the screen visit and the browse event
    private void logScreenEvent() {
        HashMap<String, String> screenParam = new HashMap<>();
        screenParam.put("Tab_Name", getString(R.string.albums));
        screenParam.put("Screen_Name", getString(R.string.search));

        // The same visit is sent to two trackers with different key styles. The second also
        // includes the search string.
        DevoteTracker.get().logScreenVisits("Album_Search_Listing", screenParam, true);
        Bundle bundle = new Bundle();
        bundle.putString("tab_name", getString(R.string.albums));
        bundle.putString("search_string", mQuery);
        bundle.putString("screen_name", getString(R.string.search));
        bundle.putString("screen_type","search");

        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }
}
