/*
 * Shows one album's songs in a paged list loaded from the network and keeps the rows in step with
 * player, favorite and download events. The create arguments are read in onAttach. initializeUi
 * starts the first load with validateToken(0), which renews the token before fetchSongList asks
 * for a page. Scrolling requests further pages with a larger skip, and each page is appended to
 * mSongsAdapter. That adapter's list is also the queue for playback and the data that favorite and
 * download updates change. mOpenedMenuPosition, set when a row menu opens, decides which row
 * updateDownloadInfo redraws.
 */
package com.quavidor.shakti.ui.aol.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.mediarouter.app.MediaRouteButton;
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
import com.quavidor.shakti.model.DeityDetail;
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
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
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
 * Acts as the back-button click handler and as the adapter's play/pause and row-menu listener, and
 * reacts to the media, favorite and download callbacks declared by BasePlayerFragment.
 */
public class AlbumSongListFragment extends BasePlayerFragment implements View.OnClickListener, OnPlayPauseButtonClickListener, OnMenuItemClickListener {
    private static final String TAG = AlbumSongListFragment.class.getSimpleName();

    /**
     * mStoryId holds the "deityId" argument and is the first id sent with each song-list request.
     * mTabFilter is replaced by a single space when it is empty.
     */
    private String mStoryId, mTabFilter, mAlbumId, mAlbumName;
    /**
     * When true, the toolbar title is fetched from the server instead of using mAlbumName.
     */
    private boolean mFromPush;
    private MediaRouteButton mMediaRouteButton;
    private AnyFontTextView mToolBarTitleTv,mEmptyView;
    private SongsAdapter mSongsAdapter;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private LinearLayoutManager mLinearlayoutManager;
    private RecyclerView mAudioRecyclerView;
    /**
     * Stays -1 until a row menu is opened; while it is negative, updateDownloadInfo does nothing.
     */
    private int mOpenedMenuPosition = -1;

    /**
     * The bundle keys must match the ones onAttach reads; a mismatched key leaves the matching
     * field null, or false for from_push.
     */
    public static AlbumSongListFragment create(String deityId, String tabFilter, String albumId, String albumName, boolean fromPush) {
        AlbumSongListFragment fragment = new AlbumSongListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deityId", deityId);
        bundle.putString("tab_filter", tabFilter);
        bundle.putString("album_id", albumId);
        bundle.putString("album_name", albumName);
        bundle.putBoolean("from_push", fromPush);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Analytics are logged only when arguments exist, and once for every attach.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStoryId = bundle.getString("deityId");
            mTabFilter = bundle.getString("tab_filter");
            mAlbumId = bundle.getString("album_id");
            mAlbumName = bundle.getString("album_name");
            mFromPush = bundle.getBoolean("from_push");
            logAnalyticsEvent();
        }


    }

    /**
     * Sends the same album id and name to two trackers: a screen visit under "Album_Detail", and a
     * browse event typed "PravachanAlbumDetail". Either value can be null if the argument was
     * missing.
     */
    private void logAnalyticsEvent() {
        HashMap<String, String> analyticsData = new HashMap<>();
        analyticsData.put("Album_ID", mAlbumId);
        analyticsData.put("Album_Name", mAlbumName);
        DevoteTracker.get().logScreenVisits("Album_Detail", analyticsData,true);

        Bundle scrBundle = new Bundle();
        scrBundle.putString("ref_id", mAlbumId);
        scrBundle.putString("screen_name", mAlbumName);
        scrBundle.putString("screen_type", "PravachanAlbumDetail");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(scrBundle);
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // handleToolbar must run before setMediaRouteButton, because it is what assigns
        // mMediaRouteButton; in the other order the call would receive null.
        View view = inflater.inflate(R.layout.fragment_mantra, container, false);
        handleToolbar(view);
        initUI(view);
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }



    /**
     * Builds the list. The layout manager is created before setPagination, since the scroll
     * listener is built around it. The adapter starts empty and is filled only by
     * handleSuccessResponse.
     */
    private void initUI(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mLinearlayoutManager = new LinearLayoutManager(getActivity());
        mAudioRecyclerView = view.findViewById(R.id.mantras_recyclerview);
        RecyclerView.ItemAnimator animator = mAudioRecyclerView.getItemAnimator();
        // Turning off change animations stops rows from cross-fading each time notifyItemChanged
        // or notifyDataSetChanged runs for playback or download updates.
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        mAudioRecyclerView.setLayoutManager(mLinearlayoutManager);
        mAudioRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20).marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp).build());
        mSongsAdapter = new SongsAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(), BaseFragment.FragmentType.GENERAL);
        mAudioRecyclerView.setAdapter(mSongsAdapter);
        setPagination();
        mSongsAdapter.setPlayPauseSongListener(this);
        mSongsAdapter.setOnMenuItemClickListener(this);
    }

    private void handleToolbar(View view) {
        mToolBarTitleTv = view.findViewById(R.id.tool_bar_title);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
    }

    /**
     * Converts the listener's page number into an item offset at 20 songs per page; for example, a
     * currentPage of 3 asks the server to skip 60 songs. Each page still goes through the token
     * check.
     */
    private void setPagination() {
        mAudioRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(mLinearlayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // 20 items per page
                validateToken(currentPage * 20);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loads the first page with skip 0. It returns early when the fragment is detached, because
     * the load uses the activity and the views.
     */
    @Override
    protected void initializeUi() {
        if (!isAdded()) {
            return;
        }
        validateToken(0);
    }

    /**
     * Uses the fragment transition duration resource as the initial delay value.
     */
    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * Checks connectivity, then renews the token asynchronously. Success moves on to fetchSongList
     * with the same skip, and failure logs the user out and opens login. The isAdded checks matter
     * because the callbacks can arrive after the fragment has been detached.
     */
    private void validateToken(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    fetchSongList(skip);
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
            // Offline at token check time shows the alert and empty layout only for the first
            // page. Later pages stay quiet, as in fetchSongList.
            if (skip > 0) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_data_to_display);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks connectivity again because the token renewal ran asynchronously. The title is set on
     * every call, so with mFromPush the title request is repeated for each page. The request
     * carries mStoryId, mTabFilter, mAlbumId and skip, and the result is handled on success or
     * failure.
     */
    private void fetchSongList(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (TextUtils.isEmpty(mTabFilter)) {
                mTabFilter = " ";
            }

            if(mFromPush){
                getHeaderTitle();
            }else {
                mToolBarTitleTv.setText(mAlbumName);
            }
            NetworkManager.getInstance(getActivity()).performAolSongsListRequest(getActivity(), mStoryId, mTabFilter, mAlbumId, skip, new ResponseCallback<GenericResponse<ArrayList<SongModel>>>() {
                @Override
                public void success(GenericResponse<ArrayList<SongModel>> response) {
                    if (!isAdded()) {
                        return;
                    }
                    handleSuccessResponse(response, skip);
                }

                @Override
                public void failure(ErrorResponse response) {
                    if (!isAdded()) {
                        return;
                    }
                    // A failed later page is dropped silently, so the rows already shown stay and
                    // no alert appears in the middle of a scroll.
                    if (skip > 0) {
                        return;
                    }
                    handleFailureResponse(response);
                    mProgressBar.setVisibility(View.GONE);
                }
            }, TAG);
        } else {
            // This offline branch is the same as the one in validateToken: only the first page
            // shows the alert and the empty layout.
            if (skip > 0) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_data_to_display);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the toolbar text with the name from the server's detail response. On failure, on an
     * invalid response or when offline, the title is left unchanged.
     */
    private void getHeaderTitle() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performAolToolbarTitle(getActivity(), mAlbumId, Constants.ToolBarTitleApiType.ALBUM, new ResponseCallback<GenericResponse<DeityDetail>>() {
                @Override
                public void success(GenericResponse<DeityDetail> response) {
                    if (!isAdded()) {
                        return;
                    }
                    if (response != null && response.isValidResponse() && response.getData() != null) {
                        mToolBarTitleTv.setText(response.getData().getName());
                    }
                }

                @Override
                public void failure(ErrorResponse response) {
                    if (!isAdded()) {
                        return;
                    }
                }
            },TAG);
        }
    }

    /**
     * A valid, non-empty page has download ids merged into its songs by addDownloadIdSong and is
     * then appended. An invalid or empty page is ignored after the first page, and on the first
     * page it hides the spinner and shows the empty view.
     */
    private void handleSuccessResponse(GenericResponse<ArrayList<SongModel>> response, int skip) {
        if (response != null && response.isValidResponse() && response.getData().size() > 0) {
            ArrayList<SongModel> songList = response.getData();
            MediaDownloadManager downloadManager = MediaDownloadManager.getInstance();
            songList = downloadManager.addDownloadIdSong(getActivity(), songList);
            mSongsAdapter.addData(songList);
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            if (skip > 0) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the server's error and debug messages in the alert and uses the debug message as the
     * empty-view text when the response carries them; otherwise it falls back to generic strings.
     * Both branches reveal the empty layout.
     */
    private void handleFailureResponse(ErrorResponse response) {
        if (response != null && response.isErrorResponseAvailable()) {
            showMessage(response.meta.errorMessage, response.meta.debugMessage);
            mEmptyView.setText(response.meta.debugMessage);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }

        if (view.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Shows a one-button alert through the hosting listener; pressing OK does nothing beyond
     * closing it.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    /////////////////////////
    //Handle MediaMetadata//
    ////////////////////////
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is ignored. Otherwise the whole list is redrawn so each row can re-read
        // the current item from the media controller provider it was given.
        if (metadata == null) {
            return;
        }
        mSongsAdapter.notifyDataSetChanged();
    }


    ///////////////////////////////
    //Handle PlaybackState//
    //////////////////////////////
    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Every playback state change redraws the whole list, with no null check on state.
        mSongsAdapter.notifyDataSetChanged();
    }

    /**
     * The video, bookmark and playlist hooks below have no effect on this screen.
     */
    @Override
    protected void onVideoMetaChanged(Video metadata) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int oldPlayState, int newPlayState) {

    }

    @Override
    protected void onBookmarkedChanges(String songId, boolean isBookmarked) {

    }

    ////////////////////////////////////
    //Handle Favorite Status Changes//
    ///////////////////////////////////
    @Override
    protected void onFavoriteStatusChanged(String songId, boolean isFavorite, boolean isChorusFavorite) {
        // The adapter finds the row by song id, so a song that is not on this list is just not
        // matched.
        mSongsAdapter.updateFavoriteStatus(songId, isFavorite);
    }

    /**
     * With no playback state, the tap is ignored. When the player is idle, the tapped id starts
     * playing with the adapter's full list as the queue. When it is playing or buffering, tapping
     * the current item pauses it and tapping another item switches to it. Any other state, such as
     * connecting, is ignored. An empty mediaId never starts playback.
     */
    @Override
    public void onPlayPauseButtonClick(String mediaId) {
        PlaybackStateCompat state = getPlaybackState();
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_ERROR:
            // custom player state
            case 777:
                if (!TextUtils.isEmpty(mediaId)) {
                    playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(mediaId)) {
                    pause();
                } else {
                    if (!TextUtils.isEmpty(mediaId)) {
                        playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                    }
                }
                break;
        }
    }

    /**
     * Refreshes the download info on the UI thread. It works on a shallow copy of the adapter
     * data, so the adapter's own list is not handed to the download manager.
     */
    @Override
    protected void onDownloadStatusChanged(final Notification notification) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSongsAdapter != null) {
                        ArrayList<MediaModel> adapterData = new ArrayList<MediaModel>(mSongsAdapter.getAdapterData());
                        // The activity is checked again because it can be gone by the time the
                        // runnable runs.
                        if (getActivity() == null)
                            return;
                        mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), adapterData));
                    }
                }
            });
        }
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist myPlaylistSong, boolean isPlaylistFavorite) {

    }

    @Override
    public void onPlaylistClicked(MediaModel item) {

    }

    /**
     * Logs out through the hosting listener first, then starts the login screen on top.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Only SongModel items go on to the token check and the request; other media types are
     * ignored.
     */
    @Override
    public void onFavoriteIconClick(MediaModel item, int position) {
        if (item == null || getActivity() == null) {
            return;
        }
        if (item instanceof SongModel) {
            SongModel songModel = (SongModel) item;
            validateTokenForFavOrUnFav(position, songModel);
        }
    }

    /**
     * When offline, no request or alert is made and the model's favorite flag is inverted at once.
     */
    private void validateTokenForFavOrUnFav(final int position, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    performFavOrUnFavSong(position, songModel);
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
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    private void performFavOrUnFavSong(final int position, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            // Sends the model's current isFavorited value together with its id and media type.
            networkManager.favOrUnFavSong(getActivity(), songModel.getId(), songModel.isFavorited(), songModel.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                @Override
                public void success(GenericResponse<Favourite> response) {
                    if (!isAdded()) {
                        return;
                    }
                    handleFavOrUnFavSuccessResponse(response, songModel, position);
                }

                @Override
                public void failure(ErrorResponse response) {
                    if (!isAdded()) {
                        return;
                    }
                    // Failures carrying FAVOURITE_ERROR_CODE or UNFAVOURITE_ERROR_CODE return
                    // without touching the model; any other failure, or a null response, inverts
                    // the flag.
                    if (response != null && response.isErrorResponseAvailable() && (response.meta.code == Constants.FAVOURITE_ERROR_CODE
                            || response.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                        return;
                    }
                    handleFavoriteOrUnFavoriteFailure(songModel, position);
                }
            }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    /**
     * A valid response is passed on through notifyFavoriteStatus, and an invalid one is treated
     * like a failed request.
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, SongModel songModel, int position) {
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(songModel);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    /**
     * Inverts the model's favorited flag and redraws only the row at position, so the position
     * must still point at this song.
     */
    private void handleFavoriteOrUnFavoriteFailure(SongModel songModel, int position) {
        songModel.setFavorited(!songModel.isFavorited());
        mSongsAdapter.updateSongDataItem(songModel, position);
    }

    @Override
    public void onShareIconClick(MediaModel item) {
        // Sharing is handed to ShareHelper as is.
        ShareHelper.shareMedia(getActivity(), item);
    }

    @Override
    public void onDownloadIconClick(MediaModel item) {
        // Any stored status other than 1 for this item and user goes ahead; with status 1 the tap
        // does nothing. When offline, or when Wi-Fi-only is on but Wi-Fi is not connected, an
        // alert is shown. Otherwise the download starts, and a false return shows the failure
        // alert.
        if (DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(item.getId(), PreferenceUtils.getUserId(getActivity())) != 1) {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        if (!MediaDownloadManager.getInstance().startDownload(getActivity(), item)) {
                            showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                        }
                    } else {
                        showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header), getString(R.string.you_enabled_songs_download_over_wifi_only));
                    }
                } else {
                    if (!MediaDownloadManager.getInstance().startDownload(getActivity(), item)) {
                        showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                    }
                }
            } else {
                showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            }
            // The rows are refreshed even when the download did not start, using a copy of the
            // adapter data.
            if (mSongsAdapter != null) {
                ArrayList<MediaModel> adapterData = new ArrayList<MediaModel>(mSongsAdapter.getAdapterData());
                if (getActivity() == null)
                    return;
                mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), adapterData));
            }
        }
    }

    /**
     * Deleting is not handled on this screen.
     */
    @Override
    public void onDeleteIconClick(MediaModel item, int position) {

    }

    /**
     * Does nothing until a row menu has been opened. It then re-reads every item's status from the
     * database. Items at status 3 also get their progress refreshed, but only the row at
     * mOpenedMenuPosition is redrawn. For example, with the menu open on row 4 and rows 2 and 4 at
     * status 3, both models are updated and only row 4 is notified.
     */
    @Override
    protected void updateDownloadInfo() {
        if (mOpenedMenuPosition < 0 || getActivity() == null || mSongsAdapter == null) {
            return;
        }
        ArrayList<MediaModel> adapterData = mSongsAdapter.getAdapterData();
        if (!adapterData.isEmpty()) {
            // Counts the adapter index alongside the for-each loop so it can be compared with
            // mOpenedMenuPosition.
            int position = 0;
            for (MediaModel item : adapterData) {
                int newStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(item.getId(), PreferenceUtils.getUserId(getActivity()));
                item.setDownloadStatus(newStatus);
                if (newStatus == 3) {
                    int progress = MediaDownloadManager.getInstance().getProgress(getActivity(), item.getId(), item.getMediaDownloadId());
                    item.setDownloadProgress(progress);
                    if (mOpenedMenuPosition == position) {
                        mSongsAdapter.notifyItemChanged(position);
                    }
                }
                ++position;
            }
        }
    }

    /**
     * Records which row's menu is open for updateDownloadInfo. When that row is the last visible
     * one, it smooth-scrolls so the row is brought into view.
     */
    @Override
    public void onMenuIconClick(MediaModel item, int position) {
        mOpenedMenuPosition = position;
        if (position == mLinearlayoutManager.findLastVisibleItemPosition()) {
            mLinearlayoutManager.setSmoothScrollbarEnabled(true);
            mAudioRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel item, int position) {

    }


    /**
     * Puts the item into a bundle and opens the add-to-playlist dialog using the activity's
     * fragment manager, tagged TAG.
     */
    @Override
    public void onAddToPlaylistClick(MediaModel item, int position) {
        AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
        Bundle bundle = getMediaModel(item, new Bundle());
        addToPlayListDialog.setArguments(bundle);
        addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Song, chapter and video items are all stored under the single key "song". Any other type
     * leaves the bundle unchanged, and the same bundle that was passed in is returned.
     */
    private Bundle getMediaModel(MediaModel item, Bundle bundle) {
        if (item instanceof SongModel) {
            SongModel songModel = (SongModel) item;
            bundle.putParcelable("song", songModel);
        } else if (item instanceof Chapter) {
            Chapter mChapterModel = (Chapter) item;
            bundle.putParcelable("song", mChapterModel);
        } else if (item instanceof Video) {
            Video mVideoModel = (Video) item;
            bundle.putParcelable("song", mVideoModel);
        }
        return bundle;
    }

    /**
     * Deep links are not handled on this screen.
     */
    @Override
    protected void onDeviceDeeLinked(Bundle deeplinkData) {

    }

}
