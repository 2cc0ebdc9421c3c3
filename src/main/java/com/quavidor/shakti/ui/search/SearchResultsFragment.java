/*
 * Shows one page-by-page list of search results for a query and lets the user play, favourite,
 * download, share or add those items to a playlist. Each page load checks the network, renews the
 * session token through RenewTokenManager, then calls NetworkManager.searchWithQuery with a skip
 * offset. The reply either replaces the adapter's rows (skip 0) or appends to them. Player,
 * download and favourite events from the base fragment come back in through the overridden hooks
 * and refresh the shared SongsAdapter. mOpenedMenuPosition links the row menu to the download
 * progress updates, and a token failure logs the user out and opens the login screen.
 */
package com.quavidor.shakti.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.shakti.ui.common.SongsAdapter;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnPlayPauseButtonClickListener;
import com.quavidor.shakti.ui.interfaces.OnVideoItemClickListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.mydownloads.OfflineVideoQualityDialog;
import com.quavidor.shakti.ui.myplaylist.AddToPlayListDialog;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks from the adapter's play/pause buttons, row menus and video rows. One SongsAdapter
 * instance, created in initUI, holds every row and is the state all handlers read and update.
 */
public class SearchResultsFragment extends BasePlayerFragment
        implements OnPlayPauseButtonClickListener, OnMenuItemClickListener, OnVideoItemClickListener {
    /**
     * Also passed as the request tag to NetworkManager and RenewTokenManager and as the tag for
     * the dialogs shown here.
     */
    private static final String TAG = SearchResultsFragment.class.getCanonicalName();
    /**
     * The search text sent with every page request; setQueryAndMediaType can replace it after
     * creation.
     */
    private String mQuery;
    /**
     * Read from the arguments once, in onAttach, and sent unchanged with every search request;
     * nothing else in this class changes it.
     */
    private int mMediaType;
    private SongsAdapter mSongsAdapter;
    private RecyclerView mMantrasRecyclerView;
    private LoadMoreItemRecyclerViewScrollListener mLoadMoreListener;
    private LinearLayoutManager mLinearLayoutManager;
    private OnSearchResultsListener mOnSearchResultsListener;
    /**
     * Sent with each search request next to mMediaType; set from the arguments and replaced by
     * setQueryAndMediaType.
     */
    private String mType;

    private AnyFontTextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private ProgressBar mProgressBar;
    /**
     * Adapter position of the row whose menu was last opened, or -1 if none has been opened yet;
     * updateDownloadInfo does nothing while it is negative.
     */
    private int mOpenedMenuPosition = -1;

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    /**
     * Use this factory method to create a new instance of fragment.
     *
     */
    public static SearchResultsFragment newInstance(final String query, final int mediaType, final String type) {
        // The keys "query", "media_type" and "type" must match the ones onAttach reads back, or
        // the fragment falls back to the defaults there.
        final Bundle args = new Bundle();
        args.putString("query", query);
        args.putInt("media_type", mediaType);
        args.putString("type", type);
        final SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // If there are no arguments the fields stay null/0, and a missing key gives "" or 0
            // here, so the search runs with an empty query rather than failing.
            mQuery = bundle.getString("query", "");
            mMediaType = bundle.getInt("media_type", 0);
            mType = bundle.getString("type", "");
        }
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Only the views are wired up here; the first search starts later, from initializeUi.
        final View view = inflater.inflate(R.layout.search_results_fragment, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run while the fragment is not attached, and getString in the logging call
        // needs an attached fragment.
        if (!isAdded()) {
            return;
        }
		logScreeVisitEvent();
    }

    /**
     * Sends the visit to two trackers. The tab name is always "Audios" whatever mMediaType holds,
     * and only the second bundle carries the query text.
     */
    private void logScreeVisitEvent() {
        final HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("Tab_Name", "Audios");
        infoMap.put("Screen_Name", getString(R.string.search));
        DevoteTracker.get().logScreenVisits("Song_Search_Listing", infoMap, true);
		Bundle fbBundle = new Bundle();
		fbBundle.putString("tab_name", "Audios");
		fbBundle.putString("search_string", mQuery);
		fbBundle.putString("screen_name", getString(R.string.search));
		fbBundle.putString("screen_type", "search");
		AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(fbBundle);
	}

    private void initUI(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mProgressBar = view.findViewById(R.id.progress_bar);

        // One layout manager is shared by the RecyclerView, the load-more listener and
        // onMenuIconClick, which asks it for the last visible position.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mMantrasRecyclerView = view.findViewById(R.id.mantras_recyclerview);

        final RecyclerView.ItemAnimator itemAnimator = mMantrasRecyclerView.getItemAnimator();
        // With change animations off, the frequent notifyItemChanged and notifyDataSetChanged
        // calls from playback and download updates redraw rows in place instead of cross-fading
        // them.
        if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mMantrasRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMantrasRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity()).colorResId(R.color.very_soft_orange_20)
                        .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp).sizeResId(R.dimen.dimen_1_dp).build());
        // The adapter starts empty and stays empty until the first successful page arrives in
        // handleSearchSuccessResponse.
        mSongsAdapter = new SongsAdapter(new ArrayList<>(), getMediaControllerProvider(),
                BaseFragment.FragmentType.GENERAL);
        mSongsAdapter.setVideoController(getVideoController());
        mMantrasRecyclerView.setAdapter(mSongsAdapter);
        // Must run after the layout manager exists, because the scroll listener is built around
        // mLinearLayoutManager.
        setPagination();
        mSongsAdapter.setPlayPauseSongListener(this);
        mSongsAdapter.setOnMenuItemClickListener(this);
        mSongsAdapter.setOnVideoItemClickListener(this);
    }

    public void setOnSearchResultsListener(final OnSearchResultsListener onSearchResultsListener) {
        // Called by the host to get result counts; every path here checks for null, so leaving it
        // unset only skips the callbacks.
        mOnSearchResultsListener = onSearchResultsListener;
    }

    private void setPagination() {
        // The listener turns each page index into an offset, for example page 2 gives skip 40, and
        // that offset travels through validateToken and searchWithQuery to the request and back to
        // the response handlers.
        mLoadMoreListener = new LoadMoreItemRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                // 20 results per page
                final int skip = current_page * 20;
                validateToken(skip);
            }
        };

        // Adds the scroll listener to RecyclerView
        mMantrasRecyclerView.addOnScrollListener(mLoadMoreListener);
    }

    /**
     * With no network, no token check or search runs; the empty view is shown at once for the
     * first page only.
     */
    private void validateToken(final int skip) {
        // Later pages with no network return quietly so the rows already shown stay on screen.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            if (skip > 0) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_data_to_display);
            mEmptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Both callbacks may arrive after the fragment has left its activity, so each checks
        // getActivity before touching views or starting the next step.
        final RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) {
                    return;
                }
                // Only after the token is confirmed does the real search request go out, with the
                // same skip.
                searchWithQuery(skip);
            }

            @Override
            public void onFailed() {
                if (getActivity() == null) {
                    return;
                }
                // A failed renewal ends the session: the host logs out and the login screen is
                // opened.
                launchLoginScreen();
            }
        };
        RenewTokenManager.getInstance().validateToken(getActivity(), listener, TAG);
    }

    private void showMessage(final String title, final String message) {
        // A single OK button whose action does nothing; the empty second label and null second
        // listener leave only the positive choice.
        final String positive = getString(R.string.ok);
        final AlertDialogFragment.AlertPositiveActionListener positiveActionListener = new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
            }
        };
        mFragmentInteractionListener.showAlert(title, message, positive, "", positiveActionListener, null, false);
    }

    private void launchLoginScreen() {
        // Logout goes through the host listener first, then LoginActivity is started on top; this
        // fragment does not finish its activity itself.
        mFragmentInteractionListener.logout();
        final Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginIntent);
    }

    private void searchWithQuery(final int skip) {
        // The network is checked again because token renewal is asynchronous and the connection
        // can drop in between.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            if (skip > 0) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_data_to_display);
            mEmptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        final ResponseCallback<GenericResponse<ArrayList<MediaModel>>> listener = new ResponseCallback<GenericResponse<ArrayList<MediaModel>>>() {
            @Override
            public void success(final GenericResponse<ArrayList<MediaModel>> responseCallback) {
                if (getActivity() == null) {
                    return;
                }
                handleSearchSuccessResponse(responseCallback, skip);
            }

            @Override
            public void failure(final ErrorResponse errorResponse) {
                if (getActivity() == null) {
                    return;
                }
                // A failed later page does nothing, so the progress bar and the loaded rows stay
                // as they are; only a failed first page changes the screen.
                if (skip > 0) {
                    return;
                }
                handleFailureResponse(errorResponse, skip);
                mProgressBar.setVisibility(View.GONE);
            }
        };
        // The skip offset is passed straight through; the server decides how many items come back,
        // and handleSearchSuccessResponse copes with any size, including zero.
        NetworkManager.getInstance(getActivity())
                .searchWithQuery(getActivity(), mQuery, mMediaType, mType, skip, listener, TAG);
    }

    private void handleSearchSuccessResponse(final GenericResponse<ArrayList<MediaModel>> responseCallback,
            final int skip) {
        // A null or invalid reply on the first page is treated as zero results: the host gets a
        // count of 0 and the generic empty message is shown.
        if (responseCallback == null || !responseCallback.isValidResponse()) {
            if (skip > 0) {
                return;
            }
            if (mOnSearchResultsListener != null) {
                mOnSearchResultsListener.onSearchResult("audios", 0);
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            return;
        }
        if (mOnSearchResultsListener != null) {
            // The count passed on is the size of this page only, so for skip 40 the host receives
            // that page's item count, not the running total.
            mOnSearchResultsListener.onSearchResult("audios", responseCallback.getData().size());
        }
        if (skip > 0) {
            final ArrayList<MediaModel> mediaModels =
                    MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), responseCallback.getData());
            mSongsAdapter.addData(mediaModels);
        } else {
            // A fresh first page resets the load-more listener's page count, so scrolling after a
            // new query starts again from page 1 instead of carrying on from the old query's
            // offset.
            mLoadMoreListener.reset();
            final ArrayList<MediaModel> mediaModels =
                    MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), responseCallback.getData());
            mSongsAdapter.setData(mediaModels);
        }

        mProgressBar.setVisibility(View.GONE);
        // The empty layout is hidden first and shown again below only when a first page is empty.
        mEmptyLayout.setVisibility(View.GONE);

        // An empty later page simply means the end of the results and changes nothing; an empty
        // first page shows the empty layout.
        if (responseCallback.getData().size() == 0) {
            if (skip > 0) {
                return;
            }
            mEmptyLayout.setVisibility(View.VISIBLE);
            // With an empty query the empty view keeps whatever text it had before; otherwise it
            // names the query.
            if (!TextUtils.isEmpty(mQuery)) {
                mEmptyView.setText(getString(R.string.no_search_results, mQuery));
            }
        }
    }

    private void handleFailureResponse(final ErrorResponse errorResponse, final int skip) {
        // Any first-page failure reports zero results to the host, whatever the error.
        if (mOnSearchResultsListener != null) {
            mOnSearchResultsListener.onSearchResult("audios", 0);
        }
        // Without usable error details only the generic message appears; with them, the alert uses
        // errorMessage as title and debugMessage as body, and debugMessage also becomes the empty
        // view's text.
        if (errorResponse == null || !errorResponse.isErrorResponseAvailable()) {
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
        mEmptyView.setText(errorResponse.meta.debugMessage);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // A null metadata update is ignored; any other one redraws every row so play/pause icons
        // follow the current item.
        if (metadata == null) {
            return;
        }

        mSongsAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Refresh the list
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorited, boolean isVideo) {
        // The isVideo flag is ignored; the adapter is told which media id changed and what its new
        // state is.
        mSongsAdapter.updateFavoriteStatus(mediaId, isFavorited);
    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmarked) {
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorited) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initializeUi() {
        // The base fragment's initialisation hook is where the first page, skip 0, is requested.
        validateToken(0);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        // Download notifications can arrive off the main thread, so the adapter update is posted
        // to the UI thread.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSongsAdapter != null) {
                    // Works on a copy of the adapter's rows, re-attaching download ids to each
                    // before handing the whole list back with updateData.
                    final ArrayList<MediaModel> mediaModels = new ArrayList<>(mSongsAdapter.getAdapterData());
                    // The fragment can detach between posting the Runnable and running it, so the
                    // activity is checked again here.
                    if (getActivity() == null) {
                        return;
                    }
                    mSongsAdapter.updateData(
                            MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModels));
                }
            }
        });

    }

    @Override
    protected void updateDownloadInfo() {
        // Does nothing until a row menu has been opened, since only that row is redrawn below.
        if (mOpenedMenuPosition < 0 || getActivity() == null || mSongsAdapter == null) {
            return;
        }
        final ArrayList<MediaModel> adapterData = mSongsAdapter.getAdapterData();
        if (adapterData.isEmpty()) {
            return;
        }
        int index = 0;
        for (final MediaModel mediaModel : adapterData) {
            // The status of every row is read from the database for the current user, so each
            // model's status is refreshed even when its row is not redrawn.
            final int downloadStatus = DatabaseHelper.getHelperInstance(getActivity())
                    .getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
            mediaModel.setDownloadStatus(downloadStatus);
            // 3: download in progress
            if (downloadStatus == 3) {
                mediaModel.setDownloadProgress(MediaDownloadManager.getInstance()
                        .getProgress(getActivity(), mediaModel.getId(), mediaModel.getMediaDownloadId()));
                // Only the row with the open menu is redrawn, and only while it is downloading, so
                // its progress display updates without refreshing the others.
                if (mOpenedMenuPosition == index) {
                    mSongsAdapter.notifyItemChanged(index);
                }
            }
            index++;
        }
    }

    @Override
    public void onPlayPauseButtonClick(final String mediaId) {
        // The keyboard from the search field is dismissed before playback starts.
        hideSoftKeyBord();
        final PlaybackStateCompat playbackState = getPlaybackState();
        if (playbackState == null) {
            return;
        }

        // The adapter's song list is copied into a new list that becomes the play queue for
        // playFromMediaId.
        final ArrayList<MediaModel> onlySongs = getOnlyAudios(mSongsAdapter.getSongsList(), mediaId);

        // From a stopped, idle, error, paused or 777 state a tap starts the tapped item; while
        // playing or buffering, a tap on the current item pauses and a tap on any other item
        // switches to it. Empty ids never start playback.
        switch (playbackState.getState()) {
            case PlaybackStateCompat.STATE_STOPPED:
            case 777:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_ERROR:
                if (!TextUtils.isEmpty(mediaId)) {
                    playFromMediaId(onlySongs, mediaId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(mediaId)) {
                    pause();
                } else {
                    if (!TextUtils.isEmpty(mediaId)) {
                        playFromMediaId(onlySongs, mediaId, false);
                    }
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                if (!TextUtils.isEmpty(mediaId)) {
                    playFromMediaId(onlySongs, mediaId, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies every item of songsList into a new list in the same order; an empty input gives an
     * empty list.
     */
    private ArrayList<MediaModel> getOnlyAudios(final ArrayList<? extends MediaModel> songsList, final String mediaId) {
        final ArrayList<MediaModel> selectedChapters = new ArrayList<>();
        for (final MediaModel mediaModel : songsList) {
            selectedChapters.add(mediaModel);
        }
        return selectedChapters;
    }

    @Override
    public void onFavoriteIconClick(final MediaModel mediaModel, final int position) {
        // Only SongModel rows can be favourited here; null items, other types and a detached
        // fragment are ignored.
        if (mediaModel == null || getActivity() == null || !(mediaModel instanceof SongModel)) {
            return;
        }
        final SongModel songModel = (SongModel) mediaModel;
        validateTokenForFavOrUnFav(position, songModel);
    }

    @Override
    public void onShareIconClick(final MediaModel mediaModel) {
        // Sharing is handed to ShareHelper with the current activity and the tapped item.
        ShareHelper.shareMedia(getActivity(), mediaModel);
    }

    @Override
    public void onDownloadIconClick(final MediaModel mediaModel) {
        // Videos first go through a quality dialog that receives the Video as a parcelable; they
        // never reach the direct download path below.
        if ("video".equals(mediaModel.getMediaType())) {
            final OfflineVideoQualityDialog offlineVideoQualityDialog = new OfflineVideoQualityDialog();
            final Bundle bundle = new Bundle();
            bundle.putParcelable("video", (Video) mediaModel);
            offlineVideoQualityDialog.setArguments(bundle);
            offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
            return;
        }

        // The status is read for the current user, so another account's downloads do not block
        // this one.
        final int downloadStatus = DatabaseHelper.getHelperInstance(getActivity())
                .getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
        // 1: already downloaded
        if (downloadStatus != 1) {
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                final String title = getString(R.string.network_error);
                final String message = getString(R.string.check_internet_connection_try_again);
                showMessage(title, message);
            } else {
                // With the Wi-Fi-only setting on, a download on mobile data is refused with a
                // message instead of starting.
                if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        // startDownload returning false is shown to the user as a download
                        // failure.
                        final boolean isStarted =
                                MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel);
                        if (!isStarted) {
                            final String title = getResources().getString(R.string.download_failed_title);
                            final String message = getResources().getString(R.string.download_failed);
                            showMessage(title, message);
                        }
                    } else {
                        final String title = getString(R.string.you_enabled_songs_download_over_wifi_only_header);
                        final String message = getString(R.string.you_enabled_songs_download_over_wifi_only);
                        showMessage(title, message);
                    }
                } else {
                    final boolean isStarted =
                            MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel);
                    if (!isStarted) {
                        final String title = getResources().getString(R.string.download_failed_title);
                        final String message = getResources().getString(R.string.download_failed);
                        showMessage(title, message);
                    }
                }
            }
            // Whether or not a download started, the rows are refreshed with current download ids
            // so the icon shows the new state.
            if (mSongsAdapter != null) {
                final ArrayList<MediaModel> mediaModels = new ArrayList<>(mSongsAdapter.getAdapterData());
                if (getActivity() == null) {
                    return;
                }
                mSongsAdapter.updateData(
                        MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModels));
            }
        }
    }

    @Override
    public void onDeleteIconClick(final MediaModel mediaModel, final int position) {

    }

    @Override
    public void onDeletePlaylistIconClick(final MediaModel mediaModel, final int position) {

    }

    @Override
    public void onMenuIconClick(final MediaModel mediaModel, final int position) {
        // Remembered so updateDownloadInfo knows which row's progress to redraw.
        mOpenedMenuPosition = position;
        // If the tapped row is the last visible one, the list scrolls to it so the opened menu has
        // room on screen.
        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mMantrasRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onAddToPlaylistClick(final MediaModel mediaModel, final int position) {
        final AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
        final Bundle bundle = new Bundle();
        // The dialog receives the item under the key "song"; an item of any type other than the
        // three below arrives with no "song" entry.
        addToPlayListDialog.setArguments(getMediaModel(mediaModel, bundle));
        addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    private Bundle getMediaModel(final MediaModel mediaModel, final Bundle bundle) {
        // SongModel, Chapter and Video are each put as a parcelable under the same key, so the
        // dialog reads one key for all three.
        if (mediaModel instanceof SongModel) {
            bundle.putParcelable("song", (SongModel) mediaModel);
        } else if (mediaModel instanceof Chapter) {
            bundle.putParcelable("song", (Chapter) mediaModel);
        } else if (mediaModel instanceof Video) {
            bundle.putParcelable("song", (Video) mediaModel);
        }
        return bundle;
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {

    }

    private void validateTokenForFavOrUnFav(final int position, final SongModel songModel) {
        // With no network the favourite state is undone at once and no request is made.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
            return;
        }
        final RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) {
                    return;
                }
                // The favourite request is only sent once the token check has succeeded.
                performFavOrUnFavSong(position, songModel);
            }

            @Override
            public void onFailed() {
                if (getActivity() == null) {
                    return;
                }
                launchLoginScreen();
            }
        };
        RenewTokenManager.getInstance().validateToken(getActivity(), listener, TAG);
    }

    private void performFavOrUnFavSong(final int position, final SongModel songModel) {
        // The network is checked again because the token check completes asynchronously.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
            return;
        }
        final ResponseCallback<GenericResponse<Favourite>> responseCallback =
                new ResponseCallback<GenericResponse<Favourite>>() {
                    @Override
                    public void success(final GenericResponse<Favourite> response) {
                        if (getActivity() == null) {
                            return;
                        }
                        handleFavOrUnFavSuccessResponse(response, songModel, position);
                    }

                    @Override
                    public void failure(final ErrorResponse error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A failure carrying FAVOURITE_ERROR_CODE or UNFAVOURITE_ERROR_CODE leaves
                        // the model and row unchanged; every other failure, including a null
                        // error, undoes the change.
                        if (error != null && error.isErrorResponseAvailable() && (
                                error.meta.code == Constants.FAVOURITE_ERROR_CODE || error.meta.code
                                        == Constants.UNFAVOURITE_ERROR_CODE)) {
                            return;
                        }
                        handleFavoriteOrUnFavoriteFailure(songModel, position);
                    }
                };
        // The model's current isFavorited value is sent with the id and media type, so the request
        // reflects whatever state the model holds when it is sent.
        NetworkManager.getInstance(getActivity())
                .favOrUnFavSong(getActivity(), songModel.getId(), songModel.isFavorited(), songModel.getMediaType(),
                        responseCallback, TAG);
    }

    private void handleFavOrUnFavSuccessResponse(final GenericResponse<Favourite> response, final SongModel songModel,
            final int position) {
        // A reply that is null or invalid is handled like a network failure and undoes the change.
        if (response == null || !response.isValidResponse()) {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
            return;
        }
        notifyFavoriteStatus(songModel);
    }

    private void handleFavoriteOrUnFavoriteFailure(final SongModel songModel, final int position) {
        // Flips the flag: for example, a model holding true becomes false and the row at position
        // is redrawn to match.
        songModel.setFavorited(!songModel.isFavorited());
        mSongsAdapter.updateSongDataItem(songModel, position);
    }

    public void setQueryAndMediaType(final String query, final String type) {
        // The list is scrolled to the top before the new results replace the old ones at skip 0.
        if (mMantrasRecyclerView != null) {
            mMantrasRecyclerView.scrollToPosition(0);
        }
        this.mQuery = query;
        // Only mType changes here; mMediaType keeps the value from the fragment arguments.
        this.mType = type;
        validateToken(0);
    }

    @Override
    public void onVideoItemClick(Video video) {
        hideSoftKeyBord();
        final String videoMediaId = video.getId();
        final String currentPlayingId = getCurrentPlayingVideoId();
        // A one-item playlist is built from the tapped video after download ids are attached, so
        // playback can use a local copy if one exists.
        final Playlist playlist = new Playlist();
        final ArrayList<MediaModel> videos = new ArrayList<>();
        videos.add(video);
        final ArrayList<MediaModel> mediaModels =
                MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videos);

            final ArrayList<MediaModel> videoModels = new ArrayList<>();
            for (final MediaModel mediaModel : mediaModels) {
                videoModels.add(mediaModel);
            }
            playlist.setContent(videoModels);

        // If the tapped video is already the current one, its playback state decides between
        // playing and pausing; any other video starts at once.
        if (!TextUtils.isEmpty(currentPlayingId) && currentPlayingId.equals(videoMediaId)) {
            final PlaybackStateCompat playbackState = getVideoPlaybackState();
            // Without a video playback state the tap is ignored.
            if (playbackState == null) {
                return;
            }
            switch (playbackState.getState()) {
                case PlaybackStateCompat.STATE_STOPPED:
                case 777:
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_ERROR:
                    playVideo(videoMediaId, playlist, video, true, false);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_BUFFERING:
                    pauseVideo();
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    playVideo(videoMediaId, playlist, video, true, false);
                    break;
                default:
                    break;
            }
        } else {
            playVideo(videoMediaId, playlist, video, true, false);
        }
    }

    private void hideSoftKeyBord() {
        // The keyboard is hidden through the focused view's window token; if nothing has focus,
        // nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }

    @Override
    public void onVideoPlaylistClick(Playlist playlist) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int direction) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        // Refresh the list
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoMetaChanged(Video video) {
        // The same full refresh runs when the playing video changes, moving the highlight to the
        // new item.
        mSongsAdapter.notifyDataSetChanged();
    }
}
