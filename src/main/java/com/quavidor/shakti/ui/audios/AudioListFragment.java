/*
 * Shows one category's audio tracks as a paged list, fetched from the network 20 at a time and
 * appended to a songs adapter that starts empty. Every page request and every favourite toggle
 * first passes token validation; if renewal fails, the user is logged out and sent to the login
 * screen. Playback, favourite and download events arriving through the player base class redraw
 * the affected rows. Most row actions (play, favourite, download, add to playlist) first check the
 * user's subscription and open the login screen when it is missing. Sharing and opening the row
 * menu skip that check.
 */
package com.quavidor.shakti.ui.audios;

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

public class AudioListFragment extends BasePlayerFragment implements View.OnClickListener, OnPlayPauseButtonClickListener, OnMenuItemClickListener {
    private static final String TAG = AudioListFragment.class.getSimpleName();
    /**
     * Argument key under which create stores the category id and onAttach reads it back.
     */
    private static final String CATEGORY_ID = "categoryId";
    private SongsAdapter mSongsAdapter;
    private RecyclerView mAudioRecyclerView;
    /**
     * Category whose tracks are listed. It is read from the arguments in onAttach and sent with
     * every list request, so it stays null if the fragment was built without arguments.
     */
    private String mCategoryId;
    private LinearLayoutManager mLinearlayoutManager;
    private ProgressBar mProgressBar;
    private AnyFontTextView mEmptyView;
    private LinearLayout mEmptyLayout;
    /**
     * Adapter position of the row whose menu was last opened, or -1 before any menu has been
     * opened. While it is negative, updateDownloadInfo does nothing.
     */
    private int mOpenedMenuPosition = -1;

    /**
     * Factory that stores the category id in the fragment arguments, so onAttach can read it back
     * when the fragment is attached.
     */
    public static AudioListFragment create(String categoryId) {
        AudioListFragment fragment = new AudioListFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The screen-visit event is logged only when arguments exist, so a fragment built without
        // create logs nothing and keeps a null category.
        if (getArguments() != null) {
            mCategoryId = getArguments().getString(CATEGORY_ID);
            logScreenVisitAnalyticsEvent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The isAdded check keeps getActivity non-null for the analytics call. Because onResume
        // runs on every return to the screen, one browse event is logged per resume.
        if (isAdded()) {
            final Bundle params = new Bundle();
            params.putString("tab_name", "Audios");
            params.putString("screen_type", "PoojaDetail");

            final AnalyticsManager analyticsManager = AnalyticsManager.getInstance(getActivity());
            analyticsManager.logAppBrowseEvent(params);
        }
    }

    private void logScreenVisitAnalyticsEvent() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("Category_ID", mCategoryId);
        DevoteTracker.get().logScreenVisits("pooja_details", params, true);
    }

    @Override
    protected void updateNotificationCount(int count) {
        // Writes the badge count onto this fragment's root view.
        setNotificationCount(getView(), count);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        mEmptyView = (AnyFontTextView) view.findViewById(R.id.empty_view);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The custom layout manager is kept in a field because both the pagination listener and
        // onMenuIconClick need its visible-position queries.
        mLinearlayoutManager = new LinearLayoutManager(getActivity());
        mAudioRecyclerView = (RecyclerView) view.findViewById(R.id.audio_recyclerview);
        RecyclerView.ItemAnimator itemAnimator = mAudioRecyclerView.getItemAnimator();
        // Change animations are turned off so that the frequent notifyItemChanged and
        // notifyDataSetChanged calls from playback and download updates redraw rows in place,
        // without a cross-fade flicker.
        if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mAudioRecyclerView.setLayoutManager(mLinearlayoutManager);
        mAudioRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20)
                .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp)
                .build());

        // The adapter starts with an empty list. Rows appear only when
        // handleMantrasSuccessResponse appends a page.
        mSongsAdapter = new SongsAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(), BaseFragment.FragmentType.GENERAL);
        mAudioRecyclerView.setAdapter(mSongsAdapter);
        // Pagination is attached before the adapter receives data. The listener drives every page
        // after the first, which initializeUi requests.
        setPagination();
        mSongsAdapter.setPlayPauseSongListener(this);
        mSongsAdapter.setOnMenuItemClickListener(this);
    }

    private void setPagination() {
        mAudioRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(mLinearlayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // 20 items per page
                validateToken(page * 20);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initializeUi() {
        if (!isAdded()) {
            return;
        }

        // Loads the first page. A skip of 0 marks the first load, which is the only load whose
        // errors change the empty layout and show dialogs.
        validateToken(0);
    }

    @Override
    protected int getInitialDelay() {
        // The delay equals the fragment transition duration from resources.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * Every page load goes through token validation first; a failed renewal logs the user out
     * instead of fetching. Offline, this path shows the error dialog and empty layout only for
     * the first page.
     */
    private void validateToken(final int skip) {
        // The online check comes before token renewal, so no renewal is attempted offline.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment is detached. The isAdded guard
                    // stops it from touching views or the activity in that case.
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
            // A later page requested offline is dropped silently, and rows already shown stay as
            // they are.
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
     * Repeats the connectivity check, because the network can drop while the token is being
     * renewed. Success appends data; failure is reported only for the first page.
     */
    private void fetchSongList(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performAudioListRequest(getActivity(), mCategoryId, skip, new ResponseCallback<GenericResponse<ArrayList<SongModel>>>() {
                @Override
                public void success(GenericResponse<ArrayList<SongModel>> response) {
                    if (!isAdded()) {
                        return;
                    }

                    handleMantrasSuccessResponse(response, skip);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) {
                        return;
                    }

                    // A failed later page is ignored, so the list just stops growing. Only a
                    // failed first page shows the error dialog and the empty layout.
                    if (skip > 0) {
                        return;
                    }

                    handleFailureResponse(error, skip);
                    // The progress bar is hidden after the failure handler has set the message and
                    // the empty layout.
                    mProgressBar.setVisibility(View.GONE);
                }
            }, TAG);
        } else {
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
     * A valid, non-empty page is merged with download ids and appended. An invalid or empty first
     * page shows the empty view, while an empty later page changes nothing, so paging just ends.
     */
    private void handleMantrasSuccessResponse(GenericResponse<ArrayList<SongModel>> mantrasResponse, int skip) {
        if (mantrasResponse != null && mantrasResponse.isValidResponse() &&
                mantrasResponse.getData().size() > 0) {
            // MediaDownloadManager adds download data to the fetched songs before they are
            // appended, so rows for already downloaded tracks render with their download state.
            mSongsAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mantrasResponse.getData()));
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

    private void handleFailureResponse(ErrorResponse error, int skip) {
        // When the server sent error metadata, its messages appear in both the dialog and the
        // empty view. Otherwise, generic error and no-data strings are used.
        if (error != null && error.isErrorResponseAvailable()) {
            showMessage(error.meta.errorMessage, error.meta.debugMessage);
            mEmptyView.setText(error.meta.debugMessage);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here, and it forwards to the activity's back handling.
        switch (v.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }

    private void showMessage(String title, String message) {
        // Dialogs are skipped while the fragment is not the visible page, so background tabs
        // cannot pop alerts over the current screen.
        if (!getUserVisibleHint()) {
            return;
        }
        // The dialog has a single OK button whose action is empty, so pressing it only dismisses
        // the dialog.
        mFragmentInteractionListener.showAlert(title, message,
                getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                    }
                }, null, false);
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is ignored. Any other change redraws every row, because the adapter works
        // out the playing row from the media controller.
        if (metadata == null) {
            return;
        }
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(final PlaybackStateCompat playbackState) {
        // Every playback state change redraws all rows, without checking what changed.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isChapterIsFav, boolean isFavourited) {
        // Only the chapter favourite flag is passed to the adapter, matched by media id. The
        // isFavourited argument is not used here.
        mSongsAdapter.updateFavoriteStatus(mediaId, isChapterIsFav);
    }

    @Override
    public void onPlayPauseButtonClick(String mediaId) {
        // Users without a subscription are sent to the login screen and logged out, even if a
        // track is already playing.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            final PlaybackStateCompat playbackState = getPlaybackState();
            if (playbackState == null) {
                return;
            }

            final int state = playbackState.getState();
            // When paused, stopped, idle, errored or in the custom state, a tap starts the chosen
            // track, with the adapter's full list as the queue. When playing or buffering, tapping
            // the current track pauses it and tapping another track switches to it. Any other
            // state, such as connecting, falls through the switch and does nothing.
            switch (state) {
                case PlaybackStateCompat.STATE_PAUSED:
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_ERROR:
                case 777: // app-specific playback state
                    if (!TextUtils.isEmpty(mediaId)) {
                        playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                    }
                    break;
                case PlaybackStateCompat.STATE_BUFFERING:
                case PlaybackStateCompat.STATE_PLAYING:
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
    }

    private void launchLoginScreen() {
        // The session is cleared through the activity listener before the login activity starts,
        // so login always starts from a logged-out state.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void onFavoriteIconClick(MediaModel chapter, int position) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else if (chapter != null && getActivity() != null && chapter instanceof SongModel) {
            validateTokenForFavOrUnFav(position, (SongModel) chapter);
        }
    }

    /**
     * Mirrors validateToken for a favourite toggle. Offline, it inverts the song's flag straight
     * away instead of calling the server.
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
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(
                    getActivity(), songModel.getId(), songModel.isFavorited(), songModel.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {

                        @Override
                        public void success(GenericResponse<Favourite> response) {
                            if (!isAdded()) {
                                return;
                            }
                            handleFavOrUnFavSuccessResponse(response, songModel, position);
                        }

                        @Override
                        public void failure(ErrorResponse error) {
                            if (!isAdded()) {
                                return;
                            }
                            // These two server codes end the call without inverting the flag, so
                            // the row keeps its current favourite state.
                            if (error != null && error.isErrorResponseAvailable() &&
                                    (error.meta.code == Constants.FAVOURITE_ERROR_CODE ||
                                            error.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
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
     * A valid response broadcasts the new status through notifyFavoriteStatus. An invalid one
     * inverts the song's flag, just as a failure does.
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, SongModel songModel, int position) {
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(songModel);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    /**
     * Inverts the song's favourite flag and redraws only its row. For example, a song marked
     * favourited becomes unfavourited when the server call fails.
     */
    private void handleFavoriteOrUnFavoriteFailure(SongModel songModel, int position) {
        songModel.setFavorited(!songModel.isFavorited());
        mSongsAdapter.updateSongDataItem(songModel, position);
    }

    @Override
    public void onShareIconClick(MediaModel media) {
        ShareHelper.shareMedia(getActivity(), media);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSongsAdapter == null) {
                    return;
                }
                // The adapter's data is copied into a new list before download ids are merged, and
                // the adapter then receives the merged result through updateData.
                ArrayList<MediaModel> adapterData = new ArrayList<>(mSongsAdapter.getAdapterData());
                if (getActivity() == null) {
                    return;
                }
                mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), adapterData));
            }
        });
    }

    @Override
    public void onDownloadIconClick(MediaModel media) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else if (DatabaseHelper.getHelperInstance(getActivity())
                .getDownloadStatus(media.getId(), PreferenceUtils.getUserId(getActivity())) != 1) {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                // With the Wi-Fi-only setting on, a download on mobile data is refused with a
                // dialog explaining the setting. With the setting off, any connection is enough.
                if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        // startDownload returns false when the download could not start, and a
                        // failure dialog is then shown.
                        if (!MediaDownloadManager.getInstance().startDownload(getActivity(), media)) {
                            showMessage(getResources().getString(R.string.download_failed_title),
                                    getResources().getString(R.string.download_failed));
                        }
                    } else {
                        showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header), getString(R.string.you_enabled_songs_download_over_wifi_only));
                    }
                } else {
                    if (!MediaDownloadManager.getInstance().startDownload(getActivity(), media)) {
                        showMessage(getResources().getString(R.string.download_failed_title),
                                getResources().getString(R.string.download_failed));
                    }
                }
            } else {
                showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            }

            // The rows are refreshed after every attempt, even a refused or failed one, so each
            // row shows its current download state.
            if (mSongsAdapter != null) {
                ArrayList<MediaModel> adapterData = new ArrayList<>(mSongsAdapter.getAdapterData());
                if (getActivity() == null) {
                    return;
                }
                mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), adapterData));
            }
        }
    }

    @Override
    protected void updateDownloadInfo() {
        // The refresh runs only after a row menu has been opened, since that is the only row it
        // redraws.
        if (mOpenedMenuPosition < 0 || getActivity() == null) {
            return;
        }

        if (mSongsAdapter != null) {
            int position = 0;
            ArrayList<MediaModel> adapterData = mSongsAdapter.getAdapterData();
            if (!adapterData.isEmpty()) {
                for (MediaModel songModel : adapterData) {
                    // Each row's download status is reloaded from the database for the current
                    // user, so the models match what is stored.
                    int downloadStatus = DatabaseHelper.getHelperInstance(getActivity())
                            .getDownloadStatus(songModel.getId(), PreferenceUtils.getUserId(getActivity()));
                    songModel.setDownloadStatus(downloadStatus);
                    // Progress is refreshed only for rows with status 3. Only the row whose menu
                    // is open is redrawn, so progress updates on other rows wait for the next full
                    // redraw.
                    if (downloadStatus == 3) {
                        songModel.setDownloadProgress(MediaDownloadManager.getInstance()
                                .getProgress(getActivity(), songModel.getId(), songModel.getMediaDownloadId()));
                        if (mOpenedMenuPosition == position) {
                            mSongsAdapter.notifyItemChanged(position);
                        }
                    }
                    // The position counter goes up for every item, matching list index to adapter
                    // position.
                    position++;
                }
            }
        }
    }

    @Override
    public void onMenuIconClick(MediaModel media, int position) {
        // The position is stored so that updateDownloadInfo knows which row to redraw with live
        // progress.
        mOpenedMenuPosition = position;
        // When the tapped row is the last visible one, the list smooth-scrolls to that position.
        // Menus on other rows open without scrolling.
        if (position == mLinearlayoutManager.findLastVisibleItemPosition()) {
            mLinearlayoutManager.setSmoothScrollbarEnabled(true);
            mAudioRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onAddToPlaylistClick(MediaModel media, int position) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            AddToPlayListDialog mAddToPlayListDialog = new AddToPlayListDialog();
            // The chosen media is passed to the dialog as a parcelable under the "song" key.
            Bundle bundle = getMediaModel(media, new Bundle());
            mAddToPlayListDialog.setArguments(bundle);
            mAddToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onDeleteIconClick(MediaModel media, int position) {

    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel media, int position) {

    }

    /**
     * Puts the media under the key "song" when it is a SongModel, Chapter or Video. Any other type
     * returns the bundle unchanged, so the dialog gets no media.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle bundle) {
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
    public void onPlaylistClicked(MediaModel media) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {
    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int connectionHint, int connectionCode) {

    }

    @Override
    protected void onBookmarkedChanges(String id, boolean isBookmarked) {

    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorited) {

    }
}
