/*
 * Shows the user's audio playlists in a list and lets the user play or pause, favorite, share,
 * download or delete each one. Loading runs from initializeUi through validateToken and
 * getAudioPlayList into showPlaylist, which adds download ids to the playlists before handing them
 * to the SongsAdapter. Failed or empty loads end in handlePlaylistFailureResponse, which shows the
 * empty layout with a help link. Every server action first checks connectivity, then validates the
 * token with RenewTokenManager, and only then calls NetworkManager, with callbacks returning early
 * once the fragment is detached. The adapter built in initUI holds the list state, so
 * adapter-based methods assume onCreateView has already run.
 */
package com.quavidor.shakti.ui.myplaylist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.DevoteMediaMetadata;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.SongsAdapter;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnPlayPauseButtonClickListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself on the adapter as both the menu listener and the play/pause listener, so every
 * row action ends up in one of the callbacks below.
 */
public class AudioPlayListFragment extends BasePlayerFragment implements OnPlayPauseButtonClickListener,
        OnMenuItemClickListener, View.OnClickListener {

    /**
     * Passed as the tag argument of every RenewTokenManager and NetworkManager call in this class.
     */
    private static final String TAG = AudioPlayListFragment.class.getSimpleName();
    private ProgressBar mProgressBar;
    private AnyFontTextView mEmptyTextView;
    private LinearLayout mEmptyLayout;
    private RecyclerView mMyPlaylistRecyclerView;
    private SongsAdapter mSongsAdapter;
    private ProgressWheel mProgressWheel;
    private OnPlayListListener onPlayListListener;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Stays -1 until onMenuIconClick records the adapter position of the row whose menu was
     * opened.
     */
    private int mOpenedMenuPosition = -1;

    /**
     * Takes no arguments; the host must call setPlayListResponseListener separately if it wants
     * count and detail callbacks.
     */
    public static AudioPlayListFragment getInstance() {
        return new AudioPlayListFragment();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_playlist_audio_list, container, false);
        initUI(rootView);
        return rootView;
    }

    /**
     * Binds the views and creates the adapter with an empty list; rows only appear later, when
     * showPlaylist calls setData.
     */
    private void initUI(View rootView) {
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mEmptyTextView = (AnyFontTextView) rootView.findViewById(R.id.empty_view);
        mMyPlaylistRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_playlist_recyclerview);
        mProgressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_loading);
        RecyclerView.ItemAnimator animator = mMyPlaylistRecyclerView.getItemAnimator();
        // Change animations are turned off because the playback callbacks call
        // notifyDataSetChanged on every state change, and cross-fading each row would make the
        // list flicker.
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mMyPlaylistRecyclerView.setLayoutManager(mLinearLayoutManager);
        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.offline_empty_layout);
        // Adds a 1dp divider between rows, inset by 20dp on each side.
        mMyPlaylistRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).colorResId(R.color
                .very_soft_orange_20).marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp).sizeResId(R.dimen.dimen_1_dp).build());
        // The adapter gets the media controller provider so it can mark the playing item, and the
        // MY_PLAYLIST_AUDIO type so it renders playlist rows.
        mSongsAdapter = new SongsAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(), BaseFragment.FragmentType.MY_PLAYLIST_AUDIO);
        mMyPlaylistRecyclerView.setAdapter(mSongsAdapter);
        mSongsAdapter.setOnMenuItemClickListener(this);
        mSongsAdapter.setPlayPauseSongListener(this);
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // A null metadata update is ignored; playback state changes still refresh the list through
        // onPlaybackStateChanged.
        if (metadata == null) {
            return;
        }
        // Redraws every row, because the row showing the playing item may have moved to another
        // playlist.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorite, boolean isCurrentMedia) {
        // Passes only the media id and the new flag to the adapter, which finds the matching row
        // itself.
        mSongsAdapter.updateFavoriteStatus(mediaId, isFavorite);

    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmarked) {
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {
        mSongsAdapter.updateFavoriteStatusForPlaylist(isFavorite);
    }

    @Override
    protected void updateDownloadInfo() {
    }

    @Override
    protected void onVideoMetaChanged(Video videoMetaData) {
    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int mediaInfoType) {
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
    }

    @Override
    protected void initializeUi() {
        // Starts loading only while attached, since the token check and the network calls below
        // need the activity.
        if (isAdded()) {
            validateToken();
        }
    }

    @Override
    protected int getInitialDelay() {
        // Uses the fragment transition duration resource as the initial delay requested by the
        // base class.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {
    }

    @Override
    protected void onDownloadStatusChanged(final Notification notification) {
        // Only ENCRYPTION_COMPLETE is acted on; every other download notification is ignored here.
        switch (notification) {
            case ENCRYPTION_COMPLETE:
                setDownloadCountForPlaylist();
                break;
        }
    }

    /**
     * Copies the adapter's current list so addDownloadIdToPlaylistSong works on its own list, then
     * pushes the result back with updateData. Does nothing if no adapter exists yet or the
     * fragment has no activity.
     */
    private void setDownloadCountForPlaylist() {
        if (mSongsAdapter != null) {
            ArrayList<MediaModel> playlistList = new ArrayList<>(mSongsAdapter.getSongsList());
            if (getActivity() == null) {
                return;
            }
            ArrayList<MediaModel> songDataItems = MediaDownloadManager.getInstance().addDownloadIdToPlaylistSong(getActivity(), playlistList);
            mSongsAdapter.updateData(songDataItems);
        }
    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    public void onFavoriteIconClick(MediaModel songDataItem, int currentPosition) {
        // A null item or a detached fragment ends the click without a request.
        if (songDataItem == null || getActivity() == null) {
            return;
        }
        // The cast holds because this fragment fills the adapter only with Playlist objects, in
        // showPlaylist.
        Playlist playlistDataItem = (Playlist) songDataItem;
        validateFavOrUnFavRequestToken(playlistDataItem, currentPosition);
    }

    /**
     * When online, the favorite request is sent only after the token is valid; a failed token
     * opens the login screen. When offline, the row goes straight to the failure handler.
     */
    private void validateFavOrUnFavRequestToken(final Playlist songDataItem, final int currentPosition) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    if (!isAdded()) return;
                    performFavOrUnFavPlaylist(currentPosition, songDataItem);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(songDataItem, currentPosition);
        }
    }

    private void performFavOrUnFavPlaylist(final int currentPosition, final Playlist songDataItem) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Sends the playlist id, its current isFavorited flag and the media type "audio", so
            // the server can tell from the flag which way to change it.
            NetworkManager.getInstance(getActivity()).favOrUnFavPlaylist(getActivity(), songDataItem.getId(), songDataItem.isFavorited(),
                    "audio", new ResponseCallback<GenericResponse<Playlist>>() {
                        @Override
                        public void success(GenericResponse<Playlist> response) {
                            if (!isAdded()) return;
                            handlePlaylistFavOrUnFavSuccessResponse(response, songDataItem, currentPosition);
                        }

                        @Override
                        public void failure(ErrorResponse responseError) {
                            if (!isAdded()) return;
                            // A server reply carrying FAVOURITE_ERROR_CODE or
                            // UNFAVOURITE_ERROR_CODE returns without touching the row; any other
                            // failure, including a null error, goes to the failure handler.
                            if (responseError != null && responseError.isErrorResponseAvailable() && (responseError.meta.code ==
                                    Constants.FAVOURITE_ERROR_CODE || responseError.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                                return;
                            }
                            handleFavoriteOrUnFavoriteFailure(songDataItem, currentPosition);
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(songDataItem, currentPosition);
        }
    }

    private void handlePlaylistFavOrUnFavSuccessResponse(GenericResponse<Playlist> response, final Playlist playlistDataItem,
                                                         final int currentPosition) {
        // A valid response is broadcast through notifyFavoriteStatusForPlaylist from the base
        // class; a null or invalid one is treated like a failed request.
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatusForPlaylist(playlistDataItem);
        } else {
            handleFavoriteOrUnFavoriteFailure(playlistDataItem, currentPosition);
        }
    }

    private void handleFavoriteOrUnFavoriteFailure(Playlist playlistDataItem, int currentPosition) {
        // Gives the adapter the opposite of the playlist's current flag at that position; for
        // example, a playlist whose isFavorited is true is written back as false at
        // currentPosition.
        mSongsAdapter.updateSongDataItemForPlaylist(playlistDataItem, currentPosition, !playlistDataItem.isFavorited());
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int currentPosition) {
    }

    @Override
    public void onShareIconClick(final MediaModel playlistDataItem) {
        // Sharing needs at least one song in the playlist; for an empty playlist the click does
        // nothing.
        Playlist playlistDataItem1 = (Playlist) playlistDataItem;
        if (playlistDataItem1.getSongs().size() > 0) {
            ShareHelper.sharePlaylist(getActivity(), playlistDataItem.getId(), "audio", playlistDataItem1
                    .getName());
        }
    }

    @Override
    public void onDownloadIconClick(MediaModel songDataItem) {
        // Downloads always go through a confirmation dialog first.
        showDownloadDialog(songDataItem);
    }

    @Override
    public void onMenuIconClick(MediaModel songDataItem, int currentPosition) {
        // Records the position only; opening the menu itself is handled by the adapter.
        this.mOpenedMenuPosition = currentPosition;
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int currentPosition) {

    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int currentPosition) {
        // Deletion always goes through a confirmation dialog first.
        showDeleteDialog(mediaModel);
    }

    private void showDeleteDialog(final MediaModel playlistModel) {
        // The title is upper-cased, and the description is formatted with the playlist name, which
        // relies on the item being a Playlist.
        mFragmentInteractionListener.showAlert(getResources().getString(R.string.delete_playlist_title).toUpperCase(), getResources()
                        .getString(R.string.delete_playlist_description, ((Playlist) playlistModel).getName()), getString(R.string.yes_cap),
                getString(R.string.no), new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // Confirming starts the token check and the server delete; the negative
                        // action does nothing, so the dialog simply closes.
                        validateTokenForDeletePlaylist(playlistModel);
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {
                    }
                }, false);
    }

    private void showDownloadDialog(final MediaModel songDataItem) {
        mFragmentInteractionListener.showAlert(getResources().getString(R.string.add_offline_title), getResources().getString(R.string
                        .add_offline_description),
                getString(R.string.yes_cap), getString(R.string.no), new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // The download attempt runs first. Logged-in users then get a
                        // rate-and-review notification, whether or not downloadPlayListSong
                        // actually started any download.
                        downloadPlayListSong(songDataItem);
                        if (PreferenceUtils.isUserLoggedIn(getActivity())) {
                            NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                        }
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {
                    }
                }, false);
    }

    /**
     * Offline shows a network error. If the wifi-only audio setting is on and the device is not on
     * wifi, a message explains it. Otherwise every song in the playlist is queued.
     */
    private void downloadPlayListSong(final MediaModel songDataItem) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    startDownload(songDataItem);
                } else {
                    showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header), getString(R.string
                            .you_enabled_songs_download_over_wifi_only));
                }
            } else {
                startDownload(songDataItem);
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void startDownload(MediaModel mediaModel) {
        Playlist playlistDataItem = (Playlist) mediaModel;
        // Each song is handled on its own, so songs already in the skipped states are left out
        // while the rest start; an empty playlist starts nothing.
        for (MediaModel mediaModel1 : playlistDataItem.getSongs()) {
            startDownloadingPlaylistSong(mediaModel1);
        }
    }

    private void startDownloadingPlaylistSong(MediaModel mediaModel) {
        // The status is looked up per song id and per current user id, so the same song downloaded
        // by another account does not count.
        int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
        // skip songs whose download status is 1 or 3
        if (status == 1) return;
        if (status == 3) return;
        // Any other status, including none recorded for this user, starts the download through the
        // shared MediaDownloadManager.
        MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel);
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {
        // Nothing happens without a registered listener or an item. A playlist with songs opens
        // its detail view as "audio"; an empty or song-less one shows the playlist_empty message
        // instead.
        if (onPlayListListener != null && mediaModel != null) {
            if ((mediaModel.getSongs() != null) && (mediaModel.getSongs().size() != 0)) {
                onPlayListListener.onPlaylistDetailClicked("audio", mediaModel);
            } else {
                showMessage(getString(R.string.my_playlists), getString(R.string.playlist_empty));
            }
        }
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // Writes the count into this fragment's own view; getView may be null if the view is not
        // created yet.
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    public void onPlayPauseButtonClick(String playlistId) {
        // Collects the playback state, the current media id, the metadata of the controller's
        // current item and this playlist's songs, then picks an action from the playback state.
        PlaybackStateCompat state = getPlaybackState();
        String currentMediaID = getCurrentPlayingId();
        if (getActivity() == null) return;
        // The media id comes straight from the controller's metadata, and MusicProvider turns it
        // into the app's metadata object.
        DevoteMediaMetadata metadata = MusicProvider.getInstance(getActivity()).getMusicMetaData(getCurrentPlayingIdForPlaylist
                (getMediaControllerProvider().getSupportedMediaController()));
        ArrayList<MediaModel> mediaList = mSongsAdapter.getSongsInPlaylist(playlistId);
        // Nothing is done for a playlist with no songs or before any playback state exists. The
        // switch below may then call get(0) safely; metadata is null until something has played.
        if (state == null || mediaList == null || mediaList.isEmpty()) {
            return;
        }
        // Playing or buffering: if this playlist is the one MusicProvider has as current and the
        // playing item is in its list, pause. Otherwise switch to this playlist from its first
        // song. For example, tapping playlist B while A plays starts B at index 0 and records B as
        // current.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlayingPlaylist(playlistId) && metadata != null && (mediaList.contains(metadata.getMediaItem()))) {
                    pause();
                } else {
                    if (!TextUtils.isEmpty(playlistId) && mediaList != null && mediaList.size() > 0) {
                        playFromMediaId(mediaList, mediaList.get(0).getId(), false, playlistId);
                        // Recording the playlist id is what lets isCurrentPlayingPlaylist
                        // recognise this playlist on the next tap.
                        MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(playlistId);
                    }
                }
                break;
            // Paused: playback always resumes through playFromMediaId with this playlist's list,
            // either at the current song or from the top.
            case PlaybackStateCompat.STATE_PAUSED:
                if (!TextUtils.isEmpty(playlistId) && mediaList != null && mediaList.size() > 0) {
                    // With no current media id, or one outside this playlist's list, playback starts
                    // at the first song. Otherwise it resumes at the current id inside this playlist's list.
                    if (TextUtils.isEmpty(currentMediaID) || metadata == null || !mediaList.contains(metadata.getMediaItem())) {
                        playFromMediaId(mediaList, (mediaList.get(0)).getId(), false, playlistId);

                    } else {
                        // The current item is in this playlist, so playback continues from that
                        // song rather than restarting the list.
                        playFromMediaId(mediaList, currentMediaID, false, playlistId);
                    }
                    MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(playlistId);
                }
                break;
            // No state, stopped, error and the custom 777 state all start this playlist from its
            // first song and record it as current.
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
            // app-specific playback state
            case 777:
                if (!TextUtils.isEmpty(playlistId) && mediaList != null && mediaList.size() > 0) {
                    playFromMediaId(mediaList, (mediaList.get(0)).getId(), false, playlistId);
                    MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(playlistId);
                }
                break;
        }
    }

    /**
     * Returns null when there is no controller or no metadata. That null reaches getMusicMetaData,
     * which then gives null metadata too.
     */
    protected String getCurrentPlayingIdForPlaylist(MediaControllerCompat controllerCompat) {
        if (controllerCompat == null) {
            return null;
        }
        MediaMetadataCompat metadataCompat = controllerCompat.getMetadata();
        if (metadataCompat == null) {
            return null;
        }
        // The media id is read from the metadata description; it can still be null if the
        // description has no id.
        return metadataCompat.getDescription().getMediaId();
    }

    private boolean isCurrentPlayingPlaylist(String playlistId) {
        // Compares against the playlist id stored in MusicProvider by the play branches above;
        // playlistId must not be null here.
        return playlistId.equals(MusicProvider.getInstance(getActivity()).getCurrentPlaylistId());
    }

    /**
     * Offline skips the request and shows the default empty message; a failed token opens the
     * login screen instead.
     */
    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) return;
                    getAudioPlayList();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            handlePlaylistFailureResponse(null);
        }
    }

    private void getAudioPlayList() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Requests only audio playlists; the response carries a list of Playlist objects.
            NetworkManager.getInstance(getActivity()).getPlaylists(getActivity(), "audio", new ResponseCallback<GenericResponse<ArrayList<Playlist>>>() {
                @Override
                public void success(final GenericResponse<ArrayList<Playlist>> response) {
                    if (!isAdded()) return;
                    // Screen-visit analytics record the playlist count as a string, for example
                    // "3" for three playlists, and "0" for an empty or invalid response. Nothing
                    // is logged when the request fails outright.
                    HashMap<String, String> action = new HashMap<>();
                    // An empty list is treated like a failure, so the user sees the empty layout
                    // rather than a blank list.
                    if (response != null && response.isValidResponse() && response.getData().size() > 0) {
                        showPlaylist(response.getData());
                        action.put("Audio_PlayList_Count", "" + response.getData().size());
                    } else {
                        action.put("Audio_PlayList_Count", "0");
                        handlePlaylistFailureResponse(null);
                    }
                    DevoteTracker.get().logScreenVisits("Audio_PlayList", action, true);
                }

                @Override
                public void failure(ErrorResponse responseError) {
                    if (!isAdded()) return;
                    handlePlaylistFailureResponse(responseError);
                }
            }, TAG);
        } else {
            handlePlaylistFailureResponse(null);
        }
    }

    private void showPlaylist(ArrayList<Playlist> playlistList) {
        if (onPlayListListener != null) {
            // The listener receives the server count before the download ids are added.
            onPlayListListener.updatedPlayListCount(playlistList.size());
        }
        // Replaces the list with one whose songs carry their local download ids, so the rows can
        // show download state.
        playlistList = MediaDownloadManager.getInstance().addDownloadIdToPlaylistSong(getActivity(), playlistList);
        mSongsAdapter.setData(playlistList);
        // Both the loading bar and the empty layout are hidden once data is in the adapter.
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    private void launchLoginScreen() {
        // Starts the login activity on top without finishing the current screen.
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a browse event on every resume, naming the My Playlists screen, the playlist type
        // and the Audios tab.
        if (isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", getString(R.string.my_playlists));
            bundle.putString("screen_type", "playlist");
            bundle.putString("tab_name", "Audios");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        }
    }

    private void handlePlaylistFailureResponse(ErrorResponse error) {
        // Uses the server's debug message when the error carries one; a null error, such as when
        // offline or after an empty response, falls back to the playlist FAQ text.
        String errorMessage = error != null && error.isErrorResponseAvailable() ? error.meta.debugMessage : getString(R.string
                .playlist_audio_faq_msg);
        // Makes the "click here" part of the message tappable. Online, it opens the playlist
        // section of the FAQ in a web view on the back stack; offline, it shows a network error.
        Utils.setSpannableText(mEmptyTextView, errorMessage, getString(R.string.click_here), new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    mFragmentInteractionListener.loadFragment(R.id.child_layout_container, WebViewFragment.create(getResources().getString
                            (R.string.faq), getString(R.string.url_link_faq) + getString(R.string.playlist_faq_tag)), null, R.anim
                            .push_left_in, R.anim.push_right_out, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                } else {
                    showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
                }
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                // The link is underlined and drawn in the app's soft orange so it stands out from
                // the rest of the message.
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.very_soft_orange));
            }
        });
        // Hides the loading bar and shows the empty layout that holds the message.
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void validateTokenForDeletePlaylist(final MediaModel songDataItem) {
        // The progress wheel is shown before any check. Every exit hides it again: token failure,
        // offline here, and each outcome in deletePlayList. Only callbacks arriving after detach
        // leave it as it is.
        showProgressWheel();
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) return;
                    deletePlayList(songDataItem);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    hideProgressWheel();
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            hideProgressWheel();
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void deletePlayList(final MediaModel playlistDataItem) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Deletes by media type "audio" and the playlist id; the adapter changes only after a
            // valid response.
            NetworkManager.getInstance(getActivity()).deletePlaylist(getActivity(), "audio", playlistDataItem.getId(), new
                    ResponseCallback<GenericResponse<Playlist>>() {
                        @Override
                        public void success(GenericResponse<Playlist> response) {
                            if (!isAdded()) return;
                            hideProgressWheel();
                            // A valid response removes the row; a null or invalid one shows the
                            // generic delete error and leaves the list unchanged.
                            if (response != null && response.isValidResponse()) {
                                showUpdatedPlaylist(playlistDataItem);
                            } else {
                                showMessage(getString(R.string.error), getString(R.string.playlist_delete_error_message));
                            }
                        }

                        @Override
                        public void failure(ErrorResponse responseError) {
                            if (!isAdded()) return;
                            hideProgressWheel();
                            showMessage(getString(R.string.error), getString(R.string.playlist_delete_error_message));
                        }
                    }, TAG);
        } else {
            hideProgressWheel();
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void showUpdatedPlaylist(MediaModel playlistDataItem) {
        if (mSongsAdapter == null) return;
        // Works on a copy of the adapter data so the adapter's own list is replaced, not changed
        // in place.
        ArrayList<MediaModel> songDataItems = new ArrayList<>(mSongsAdapter.getAdapterData());
        // Removal relies on MediaModel equality, and an item that is not found leaves the list as
        // it was.
        if (songDataItems.contains(playlistDataItem)) {
            songDataItems.remove(playlistDataItem);
        }
        if (onPlayListListener != null) {
            // The listener is given -1 rather than a new total.
            onPlayListListener.updatedPlayListCount(-1);
        }
        // When the last playlist is deleted, the adapter is cleared and the default empty message
        // with its FAQ link is shown.
        if (songDataItems.isEmpty()) {
            mSongsAdapter.setData(songDataItems);
            handlePlaylistFailureResponse(null);
        } else {
            mSongsAdapter.setData(songDataItems);
        }
        // The success dialog is shown in both cases, after the list has been updated.
        showMessage(getString(R.string.playlist_deleted).toUpperCase(), getString(R.string.delete_playlist_success_message));
    }

    private void showMessage(String title, String message) {
        // A single OK button: the negative label is empty, the negative listener is null and the
        // positive action does nothing.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment
                .AlertPositiveActionListener() {

            @Override
            public void onPositiveAction() {
            }
        }, null, false);
    }

    private void hideProgressWheel() {
        mProgressWheel.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    /**
     * May be left null; every use of the listener in this class checks it first.
     */
    public void setPlayListResponseListener(OnPlayListListener onPlayListListener) {
        this.onPlayListListener = onPlayListListener;
    }
}
