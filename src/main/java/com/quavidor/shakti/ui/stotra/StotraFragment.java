/*
 * Shows one category of songs as a paged list, loaded from the network, and lets the user play,
 * favourite, share, download and add rows to playlists. The arguments set by create are read back
 * in onAttach, which also logs the screen visit; onCreateView builds the toolbar and list;
 * initializeUi then loads the first page at skip 0, and scrolling loads later pages at multiples
 * of 20. Every network path checks connectivity, renews the token through RenewTokenManager and,
 * if renewal fails, logs out and opens LoginActivity. Media session callbacks from
 * BasePlayerFragment redraw the adapter so play state, favourites and download progress stay
 * current. Async callbacks check isAdded before touching views, because they can arrive after the
 * fragment has detached.
 */
package com.quavidor.shakti.ui.stotra;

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
 * Serves as the click listener for the toolbar back button and as the play/pause and row-menu
 * listener for the SongsAdapter rows.
 */
public class StotraFragment extends BasePlayerFragment implements View.OnClickListener, OnPlayPauseButtonClickListener, OnMenuItemClickListener {
    private static final String TAG = StotraFragment.class.getSimpleName();
    private static final String CATEGORY_ID = "categoryId";
    private static final String CATEGORY_NAME = "categoryName";
    private static final String CATEGORY_TYPE = "category_type";
    /**
     * Default query fragment for the songs request; fetchSongList replaces it with type=stotra
     * only when the category type is exactly "stotra".
     */
    private static final String SONG_TYPE = "type=mantra";
    private RecyclerView mMantrasRecyclerView;
    private SongsAdapter mSongsAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private AnyFontTextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private ProgressBar mProgressBar;
    private MediaRouteButton mMediaRouteButton;
    private String mCategoryId;
    private String mCategoryName, mCategoryType;
    /**
     * A value of -1 means no row menu has been opened yet, and updateDownloadInfo does nothing
     * while it is negative; onMenuIconClick sets it to the tapped row's index.
     */
    private int mOpenedMenuPosition = -1;

    //create a new instance of this fragment using required parameters
    public static StotraFragment create(String categoryId, String categoryName, String categoryType) {
        StotraFragment genreSongsListFragment = new StotraFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        args.putString(CATEGORY_NAME, categoryName);
        args.putString(CATEGORY_TYPE, categoryType);
        genreSongsListFragment.setArguments(args);
        return genreSongsListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments the three fields stay null and no visit is logged.
        if (getArguments() != null) {
            mCategoryId = getArguments().getString(CATEGORY_ID);
            mCategoryName = getArguments().getString(CATEGORY_NAME);
            mCategoryType = getArguments().getString(CATEGORY_TYPE);
            logScreenVisitAnalyticsEvent();
        }
    }

    /**
     * Sends one visit to two trackers: DevoteTracker gets the category id and name, and
     * AnalyticsManager gets the name with the fixed screen type "stotra". Null values are passed
     * as they are.
     */
    private void logScreenVisitAnalyticsEvent() {
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Category_ID", mCategoryId);
        eventProperties.put("Category_Name", mCategoryName);
        DevoteTracker.get().logScreenVisits("Strotra", eventProperties, true);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mCategoryName);
        bundle.putString("screen_type", "stotra");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    protected void updateNotificationCount(int count) {
        // Uses the current root view so that the notification badge inside the toolbar is the one
        // updated.
        setNotificationCount(getView(), count);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // handleToolbar must run before setMediaRouteButton, because it is the step that assigns
        // mMediaRouteButton; reversing them would pass null.
        View view = inflater.inflate(R.layout.fragment_mantra, container, false);
        handleToolbar(view);
        initUI(view);
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    private void initUI(View rootView) {
        mEmptyView = (AnyFontTextView) rootView.findViewById(R.id.empty_view);
        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mMantrasRecyclerView = (RecyclerView) rootView.findViewById(R.id.mantras_recyclerview);
        // Turning off change animations stops rows from cross-fading on the frequent
        // notifyDataSetChanged and notifyItemChanged calls made for playback and download updates.
        RecyclerView.ItemAnimator animator = mMantrasRecyclerView.getItemAnimator();
        if (animator != null && animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        mMantrasRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMantrasRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20)
                .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp).build());

        // Starts with an empty list; each loaded page is appended through addData.
        mSongsAdapter = new SongsAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(), BaseFragment.FragmentType.GENERAL);
        mMantrasRecyclerView.setAdapter(mSongsAdapter);
        // The scroll listener is built on mLinearLayoutManager, so that manager must be created
        // first.
        setPagination();

        mSongsAdapter.setPlayPauseSongListener(this);
        mSongsAdapter.setOnMenuItemClickListener(this);
    }

    private void handleToolbar(View rootView) {
        AnyFontTextView toolBarTile = (AnyFontTextView) rootView.findViewById(R.id.tool_bar_title);
        // A null or empty category name falls back to the powerful_mantras title.
        if (!TextUtils.isEmpty(mCategoryName))
            toolBarTile.setText(Utils.getCapitalizeStringFake(mCategoryName));
        else
            toolBarTile.setText(getString(R.string.powerful_mantras));

        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        rootView.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        setNotificationCount(rootView, Utils.getNotificationCount(getActivity()));
        mMediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
    }

    private void setPagination() {
        mMantrasRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(
                mLinearLayoutManager) {
            @Override
            public void onLoadMore(int pageNumber) {
                // Assumes 20 items per page, so a pageNumber of 3 becomes skip 60 and loads items
                // 60 to 79.
                int skip = pageNumber * 20;
                validateToken(skip);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initializeUi() {
        // Returns early when the fragment is not attached, because the token check needs the
        // activity.
        if (!isAdded())
            return;
        validateToken(0);
    }

    @Override
    protected int getInitialDelay() {
        // The delay comes from the same integer resource as the fragment transition duration.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * Loads the page at skip only after a successful token renewal; a failed renewal logs out.
     * Unlike fetchSongList, the offline branch here shows the network error for every skip value,
     * later pages included.
     */
    private void validateToken(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment is detached, when getActivity and
                    // the views are no longer usable.
                    if (!isAdded())
                        return;
                    fetchSongList(skip);
                }

                @Override
                public void onFailed() {
                    if (!isAdded())
                        return;
                    launchLoginScreen();
                }
            }, TAG);
        } else
            displayNetworkErrorMessage();
    }

    /**
     * Hides the spinner, sets the empty-state text, shows an alert and reveals the empty layout.
     */
    private void displayNetworkErrorMessage() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setText(R.string.no_data_to_display);
        showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void fetchSongList(final int skip) {
        // The category type "stotra" gives "type=stotra"; null or any other value gives the mantra
        // query.
        String songType = mCategoryType != null && "stotra".equals(mCategoryType) ? "type=stotra" :
                SONG_TYPE;
        // Connectivity is checked again because the network may have dropped during the token
        // renewal.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).
                    performFetchSongsListRequest(getActivity(), songType, skip,
                            new ResponseCallback<GenericResponse<ArrayList<SongModel>>>() {
                                @Override
                                public void success(
                                        GenericResponse<ArrayList<SongModel>> response) {
                                    if (!isAdded())
                                        return;
                                    handleMantrasSuccessResponse(response, skip);
                                }

                                @Override
                                public void failure(ErrorResponse response) {
                                    if (!isAdded())
                                        return;
                                    // On later pages a failure is silent: the rows already loaded
                                    // stay, and no alert or empty state is shown.
                                    if (skip > 0)
                                        return;
                                    handleMantrasFailureResponse(response);
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            }, TAG);
        } else {
            // Later pages are silent when offline too; only the first page shows the network
            // error.
            if (skip > 0)
                return;
            displayNetworkErrorMessage();
        }
    }

    private void handleMantrasSuccessResponse(GenericResponse<ArrayList<SongModel>> response, int skip) {
        // A page is accepted only when the response is non-null, valid and non-empty. Download ids
        // are merged in by addDownloadIdSong before the rows are appended, so new rows show their
        // download state. An empty page at skip above 0 is treated as the end of the list and
        // leaves the screen unchanged; at skip 0 it shows the empty view.
        if (response != null && response.isValidResponse() && response.getData().size() > 0) {
            mSongsAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), response.getData()));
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

    private void handleMantrasFailureResponse(ErrorResponse response) {
        // When the server sent an error body, its errorMessage becomes the alert title and its
        // debugMessage becomes both the alert text and the empty-state text; otherwise generic
        // strings are used.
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
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    private void showMessage(String title, String message) {
        // Shows a single OK button with an empty negative label and a positive action that does
        // nothing, so the alert only informs the user.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                //Left blank intentionally
            }
        }, null, false);
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is ignored; otherwise every row is redrawn so the now-playing indicator
        // moves to the right song.
        if (metadata == null)
            return;
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Every playback state change redraws all rows, so the play and pause icons match the
        // player.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteStatusChanged(String id, boolean favorited, boolean clickedStatus) {
        // Keeps the heart icon in step when the favourite status changes from another screen or
        // action.
        mSongsAdapter.updateFavoriteStatus(id, favorited);
    }

    @Override
    protected void onBookmarkedChanges(String id, boolean isBookMarked) {

    }

    @Override
    public void onPlayPauseButtonClick(String mediaId) {
        // Users who are not subscribed are logged out and sent to the login screen instead of
        // playing.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            PlaybackStateCompat stateCompat = getPlaybackState();
            if (stateCompat == null)
                return;
            int state = stateCompat.getState();
            // Idle states (stopped, none, paused, error and 777) start the tapped id, with the
            // whole adapter list as the queue. While playing or buffering, tapping the current
            // song pauses it and tapping another song switches to it. Any other state, such as
            // connecting, is ignored.
            switch (state) {
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_PAUSED:
                case PlaybackStateCompat.STATE_ERROR:
                case 777: // app-defined playback state
                    if (!TextUtils.isEmpty(mediaId))
                        playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_BUFFERING:
                    if (isCurrentPlaying(mediaId)) {
                        pause();
                    } else if (!TextUtils.isEmpty(mediaId))
                        playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                    break;
            }
        }
    }

    private void launchLoginScreen() {
        // Logs out before opening LoginActivity; this fragment's activity stays on the back stack.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void onFavoriteIconClick(final MediaModel mediaModel, final int position) {
        // Only SongModel rows are sent to the server; Chapter or Video rows are ignored here.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else if (mediaModel != null && getActivity() != null) {
            if (mediaModel instanceof SongModel) {
                final SongModel songModel = (SongModel) mediaModel;
                validateTokenForFavOrUnFav(position, songModel);
            }
        }
    }

    /**
     * When offline, the favourite flag is flipped back at once, so the row shows its previous
     * state again.
     */
    private void validateTokenForFavOrUnFav(final int position, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded())
                        return;
                    performFavOrUnFavSong(position, songModel);
                }

                @Override
                public void onFailed() {
                    if (!isAdded())
                        return;
                    launchLoginScreen();
                }
            }, TAG);
        } else
            handleFavoriteOrUnFavoriteFailure(songModel, position);


    }

    private void performFavOrUnFavSong(final int position, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Sends the song's current favourite flag together with its id and media type.
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity(), songModel.getId(), songModel.isFavorited(),
                    songModel.getMediaType(),
                    new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(GenericResponse<Favourite> response) {
                            if (!isAdded())
                                return;
                            handleFavOrUnFavSuccessResponse(response, songModel, position);
                        }

                        @Override
                        public void failure(ErrorResponse response) {
                            if (!isAdded())
                                return;
                            // Failures with these two error codes leave the row as it stands; any
                            // other failure flips the flag back.
                            if (response != null && response.isErrorResponseAvailable() &&
                                    (response.meta.code ==
                                            Constants.FAVOURITE_ERROR_CODE ||
                                            response.meta.code ==
                                                    Constants.UNFAVOURITE_ERROR_CODE)) {
                                return;
                            }

                            handleFavoriteOrUnFavoriteFailure(songModel, position);
                        }
                    }, TAG);
        } else
            handleFavoriteOrUnFavoriteFailure(songModel, position);
    }

    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, SongModel songModel, int position) {
        // A valid response passes the song to notifyFavoriteStatus; an invalid one flips the flag
        // back, as a failure does.
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(songModel);
        } else
            handleFavoriteOrUnFavoriteFailure(songModel, position);
    }

    private void handleFavoriteOrUnFavoriteFailure(SongModel songModel, int position) {
        // Inverts the flag and redraws only that row; for example a row showing favourited true
        // returns to false.
        songModel.setFavorited(!songModel.isFavorited());
        mSongsAdapter.updateSongDataItem(songModel, position);
    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        ShareHelper.shareMedia(getActivity(), mediaModel);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notificationModel) {
        if (getActivity() != null) {
            // The adapter update is posted to the UI thread. The activity is checked again inside
            // the runnable, because it can detach before the runnable runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSongsAdapter != null) {
                        // Copies the adapter's list so that addDownloadIdSong works on a separate
                        // list, then replaces the adapter data with the result.
                        ArrayList<MediaModel> dataList = new ArrayList<>(mSongsAdapter.getAdapterData());
                        if (getActivity() == null)
                            return;
                        mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), dataList));
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            // The download status is looked up for this media id and the logged-in user id.
            int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
            // 1 = already downloaded
            if (downloadStatus == 1)
                return;
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                // With the Wi-Fi-only setting on, a mobile-data connection shows a notice and does
                // not download.
                if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel))
                            showMessage(getResources().getString(R.string.download_failed_title),
                                    getResources().getString(R.string.download_failed));
                    } else {
                        showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header),
                                getString(R.string.you_enabled_songs_download_over_wifi_only));
                    }
                } else {
                    if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel))
                        showMessage(getResources().getString(R.string.download_failed_title),
                                getResources().getString(R.string.download_failed));
                }
            } else
                showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));

            // Runs after every branch, including failed starts and offline, so the rows show the
            // current download state.
            if (mSongsAdapter != null) {
                ArrayList<MediaModel> dataList = new ArrayList<>(mSongsAdapter.getAdapterData());
                if (getActivity() == null)
                    return;
                mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), dataList));
            }
        }
    }

    @Override
    protected void updateDownloadInfo() {
        // Runs only after a row menu has been opened. It walks all rows and stores each one's
        // status from the database, and fetches progress for rows that are downloading. Only the
        // row whose index equals mOpenedMenuPosition is redrawn. For example, with the menu at 4
        // and rows 2 and 4 downloading, both models are updated but only row 4 is notified.
        if (mOpenedMenuPosition < 0)
            return;
        if (getActivity() == null)
            return;
        if (mSongsAdapter == null)
            return;
        ArrayList<MediaModel> mediaModelArrayList = mSongsAdapter.getAdapterData();
        if (mediaModelArrayList.isEmpty())
            return;
        int count = 0;
        for (MediaModel mediaModel : mediaModelArrayList) {
            int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
            mediaModel.setDownloadStatus(downloadStatus);
            // 3 = download in progress
            if (downloadStatus == 3) {
                mediaModel.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), mediaModel.getId(), mediaModel.getMediaDownloadId()));
                if (mOpenedMenuPosition == count)
                    mSongsAdapter.notifyItemChanged(count);
            }
            count++;
        }
    }

    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {
        // The position is stored for updateDownloadInfo. If the tapped row is the last visible
        // one, the list smooth-scrolls to it.
        mOpenedMenuPosition = position;
        int lastPosition = mLinearLayoutManager.findLastVisibleItemPosition();
        if (position == lastPosition) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mMantrasRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * This callback and the next several override base hooks for deep links, video and playlists,
     * and do nothing on this screen.
     */
    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat playbackStateCompat) {
    }

    @Override
    protected void onVideoMetaChanged(Video videoModel) {
    }

    @Override
    protected void onVideoCastPlayStateChanged(int deviceStateChanged, int deviceState) {
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int position) {
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorited) {
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {
        // Non-subscribers go to the login screen; otherwise the dialog opens with the media item
        // in its arguments.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
            Bundle bundle = new Bundle();
            // getMediaModel fills the same Bundle and returns it.
            bundle = getMediaModel(mediaModel, bundle);
            addToPlayListDialog.setArguments(bundle);
            addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Songs, chapters and videos are all stored under the same "song" key. Any other MediaModel
     * subtype adds nothing, so the returned Bundle stays empty.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle bundle) {
        if (mediaModel instanceof SongModel)
            bundle.putParcelable("song", (SongModel) mediaModel);
        else if (mediaModel instanceof Chapter)
            bundle.putParcelable("song", (Chapter) mediaModel);
        else if (mediaModel instanceof Video)
            bundle.putParcelable("song", (Video) mediaModel);
        return bundle;
    }
}
