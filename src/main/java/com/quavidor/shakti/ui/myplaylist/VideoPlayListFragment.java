/*
 * Shows the signed-in user's video playlists in a RecyclerView and handles each row's actions:
 * favorite, share, offline download, add to playlist, delete and play or pause. Loading starts in
 * initializeUi, goes through validateToken to getAudioPlayList, and ends in showPlaylist for a
 * non-empty list or in handlePlaylistFailureResponse, which shows the empty layout with a FAQ
 * link. Each server action checks connectivity, then validates the token with RenewTokenManager
 * (falling back to the login screen), then calls NetworkManager. Each token and network callback
 * returns at once if the fragment is no longer added. Player callbacks from BasePlayerFragment
 * only refresh the adapter so that row play states follow the current media.
 */
package com.quavidor.shakti.ui.myplaylist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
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
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.VideoController;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.SongsAdapter;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnVideoItemClickListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.mydownloads.OfflineVideoQualityDialog;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoPlayListFragment extends BasePlayerFragment implements OnVideoItemClickListener,
        OnMenuItemClickListener, View.OnClickListener {
    private static final String TAG = AudioPlayListFragment.class.getSimpleName();
    private RecyclerView mMyPlaylistRecyclerView;
    private AnyFontTextView mEmptyTextView;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private ProgressWheel mProgressWheel;
    /**
     * Optional host callback that receives playlist counts and detail clicks; every use is
     * null-checked, so the fragment still works when setPlayListResponseListener is never called.
     */
    private OnPlayListListener onPlayListListener;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Holds -1 until a row menu opens, then holds the index that onMenuIconClick stores.
     */
    private int mOpenedMenuPosition = -1;
    /**
     * Single store of the displayed playlists; created empty in initUI, filled by showPlaylist and
     * replaced after download-count updates and deletions.
     */
    private SongsAdapter mSongsAdapter;
    private VideoController mVideoController;

    public VideoPlayListFragment() {
        // Required empty public constructor
    }

    /**
     * Plain factory with no arguments; the host attaches listeners afterwards through the two
     * public setters.
     */
    public static VideoPlayListFragment getInstance() {
        return new VideoPlayListFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_playlist_audio_list, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyTextView = (AnyFontTextView) view.findViewById(R.id.empty_view);
        mMyPlaylistRecyclerView = (RecyclerView) view.findViewById(R.id.my_playlist_recyclerview);
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
        // Disable change animations so item updates don't flicker
        RecyclerView.ItemAnimator animator = mMyPlaylistRecyclerView.getItemAnimator();
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // The layout manager is created here so that it is attached before the adapter and item
        // decoration are added.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mMyPlaylistRecyclerView.setLayoutManager(mLinearLayoutManager);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.offline_empty_layout);
        // Adds a thin divider between rows, inset 20dp on both sides.
        mMyPlaylistRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20)
                .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp).sizeResId(R.dimen.dimen_1_dp).build());
        // The adapter starts with an empty list so the view can be shown before the playlist
        // request returns; it is given the media controller provider and the video controller so
        // rows can show play state.
        mSongsAdapter = new SongsAdapter(new ArrayList<>(),
                getMediaControllerProvider(), BaseFragment.FragmentType.MY_PLAYLIST_VIDEO);
        mSongsAdapter.setVideoController(getVideoController());
        mMyPlaylistRecyclerView.setAdapter(mSongsAdapter);
        // The fragment is both the menu listener and the video-row listener, so row actions come
        // back to the On...Click methods below.
        mSongsAdapter.setOnMenuItemClickListener(this);
        mSongsAdapter.setOnVideoItemClickListener(this);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is ignored and the list keeps its current row states.
        if (metadata == null) {
            return;
        }
        // Refreshes every row, since any row may need to change its playing indicator.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Any playback state change redraws all rows; the state object itself is not read here.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoCastPlayStateChanged(final int oldStatus, final int currentStatus) {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {
        // A new current video can change which playlist row shows as active, so the whole list is
        // redrawn.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onBookmarkedChanges(String bookmarkKey, boolean bookmark) {

    }

    @Override
    protected void onFavoriteStatusChanged(String type, boolean success, boolean isFavorite) {
        // Forwards only the type and success flag; the isFavorite value is not passed on.
        mSongsAdapter.updateFavoriteStatus(type, success);
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {
        mSongsAdapter.updateFavoriteStatusForPlaylist(isFavorite);
    }

    @Override
    protected void initializeUi() {
        // Screen data loading starts with a token check, not a direct request.
        validateToken();
    }

    @Override
    protected int getInitialDelay() {
        // The initial delay equals the integer resource for the fragment transition duration.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void onDownloadStatusChanged(final Notification downloadStatus) {
        // Only ENCRYPTION_COMPLETE triggers a recount of downloaded items; every other status is
        // ignored.
        switch (downloadStatus) {
            case ENCRYPTION_COMPLETE:
                setDownloadCountForPlaylist();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    private void setDownloadCountForPlaylist() {
        // The adapter is checked first because download notifications can arrive while no adapter
        // exists.
        if (mSongsAdapter == null) {
            return;
        }
        // Copies the adapter list so the download manager works on a separate list; the result
        // then replaces the adapter data.
        ArrayList playlistArrayList = new ArrayList<>(mSongsAdapter.getSongsList());
        // The download manager needs a context, so nothing changes while the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdToPlaylistSong(getActivity(),
                playlistArrayList));
    }

    @Override
    public void onVideoItemClick(Video video) {

    }


    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int position) {
        // Rows in this list are playlists, so the model is cast to Playlist before the token
        // check.
        if (mediaModel != null && getActivity() != null) {
            validateFavOrUnFavRequestToken((Playlist) mediaModel, position);
        }
    }

    private void validateFavOrUnFavRequestToken(final Playlist playlistSong, final int position) {
        // When offline, no request is made and the row's favorite flag is flipped back at once.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager
                    .IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    performFavOrUnFavPlaylist(position, playlistSong);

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
            handleFavoriteOrUnFavoriteFailure(playlistSong, position);
        }

    }

    /**
     * The playlist's current isFavorited value is sent as it is. Any failure path writes the
     * opposite value back into the row.
     */
    private void performFavOrUnFavPlaylist(final int position, final Playlist playlistSong) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).favOrUnFavPlaylist(getActivity(), playlistSong.getId(),
                    playlistSong.isFavorited(), "video", new ResponseCallback<GenericResponse<Playlist>>() {
                        @Override
                        public void success(final GenericResponse<Playlist> userPlaylistGenericResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            handlePlaylistFavOrUnFavSuccessResponse(userPlaylistGenericResponse, playlistSong,
                                    position);

                        }

                        @Override
                        public void failure(final ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            // A response carrying FAVOURITE_ERROR_CODE or UNFAVOURITE_ERROR_CODE
                            // keeps the row as shown. Any other error, or a null or empty error,
                            // reverts it.
                            if (errorResponse != null && errorResponse.isErrorResponseAvailable() && (errorResponse.meta.code == Constants.FAVOURITE_ERROR_CODE || errorResponse.meta.code == Constants
                                    .UNFAVOURITE_ERROR_CODE)) {
                                return;
                            }
                            handleFavoriteOrUnFavoriteFailure(playlistSong, position);
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(playlistSong, position);
        }
    }

    private void handlePlaylistFavOrUnFavSuccessResponse(GenericResponse<Playlist> userPlaylistGenericResponse,
                                                         Playlist playlistSong, final int position) {
        // A valid body broadcasts the new favorite state for the playlist. A null or invalid body
        // is treated like a network failure and reverts the row.
        if (userPlaylistGenericResponse != null && userPlaylistGenericResponse.isValidResponse()) {
            notifyFavoriteStatusForPlaylist(playlistSong);
        } else {
            handleFavoriteOrUnFavoriteFailure(playlistSong, position);
        }
    }

    private void handleFavoriteOrUnFavoriteFailure(Playlist playlistSong, int position) {
        // Writes the negated flag back to the row at position; for example, a playlist with
        // isFavorited true is shown again as not favorited.
        mSongsAdapter.updateSongDataItemForPlaylist(playlistSong, position, !playlistSong.isFavorited());
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {

    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        Playlist playlistSong = (Playlist) mediaModel;
        // An empty playlist shares nothing. A non-empty one is shared by id with the "video" type
        // and its name.
        if (playlistSong.getSongs().size() > 0) {
            ShareHelper.sharePlaylist(getActivity(), mediaModel.getId(), "video", playlistSong
                    .getName());
        }
    }

    @Override
    public void onDownloadIconClick(MediaModel playlistSong) {
        // Asks for confirmation first; connectivity and Wi-Fi rules are checked only after the
        // user agrees.
        showDownloadDialog((Playlist) playlistSong);

    }


    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {
        mOpenedMenuPosition = position;
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {
        // Builds the dialog arguments from the model's concrete type; getActivity() must be
        // non-null here to reach the fragment manager.
        AddToPlayListDialog playlistDialog = new AddToPlayListDialog();
        playlistDialog.setArguments(getMediaModel(mediaModel, new Bundle()));
        playlistDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Stores the model under the "song" key when it is a SongModel, Chapter or Video. Any other
     * type leaves the bundle empty.
     */
    private Bundle getMediaModel(final MediaModel mediaModel, final Bundle bundle) {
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
        if (onPlayListListener != null) {
            // A null or empty song list shows an alert, and a non-empty one opens the detail view
            // with the "video" type. Without a listener, the click does nothing.
            if (mediaModel.getSongs() == null || mediaModel.getSongs().size() == 0) {
                showMessage(getString(R.string.my_playlists), getString(R.string.playlist_empty));
            } else {
                onPlayListListener.onPlaylistDetailClicked("video", mediaModel);
            }
        }
    }

    @Override
    public void onDeletePlaylistIconClick(final MediaModel mediaModel, int position) {
        showDeleteDialog(mediaModel);
    }

    private void showDeleteDialog(final MediaModel mediaModel) {
        // Only the positive action leads to the token check and deletion; the negative action does
        // nothing.
        mFragmentInteractionListener.showAlert(getResources().getString(R.string.delete_playlist_title).toUpperCase(),
                getResources().getString(R.string.delete_playlist_description, ((Playlist) mediaModel)
                        .getName()),
                getString(R.string.yes_cap), getString(R.string.no), new AlertDialogFragment
                        .AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        validateTokenForDeletePlaylist(mediaModel);

                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {

                    }
                }, false);
    }

    private void showDownloadDialog(final Playlist mediaModel) {
        // A positive answer runs the connectivity and Wi-Fi checks in downloadPlayListSong; a
        // negative answer does nothing.
        mFragmentInteractionListener.showAlert(getResources().getString(R.string.add_offline_title),
                getResources().getString(R.string.add_offline_videos_description),
                getString(R.string.yes_cap), getString(R.string.no), new AlertDialogFragment
                        .AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        downloadPlayListSong(mediaModel);
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {

                    }
                }, false);
    }

    private void downloadPlayListSong(final Playlist mediaModel) {
        // Decision order: no network shows a network error. If Wi-Fi-only video download is on and
        // the device is not on Wi-Fi, a Wi-Fi message is shown. Otherwise the quality dialog
        // opens; for example, connected on mobile data with the setting off still starts.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (Utils.isVideoDownloadOnWifiOnlyEnabled(getActivity())) {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    startDownload(mediaModel);
                } else {
                    showMessage(getString(R.string.you_enabled_videos_download_over_wifi_only_header),
                            getString(R.string.you_enabled_videos_download_over_wifi_only));
                }
            } else {
                startDownload(mediaModel);
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }

    }

    private void startDownload(Playlist mediaModel) {
        // Hands the whole playlist to OfflineVideoQualityDialog under the "video_playlist" key; no
        // download call is made in this method.
        OfflineVideoQualityDialog dialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_playlist", mediaModel);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), TAG);
    }


    private void startDownloadingPlaylistSong(MediaModel mediaModel) {
        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.getId(),
                PreferenceUtils.getUserId(getActivity()));
        if (downloadStatus == 1) {
            return;
        }
        if (downloadStatus == 3) {
            return;
        }
        MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void updateNotificationCount(int notification) {
        // Draws the count into this fragment's root view, which is null if the view is not
        // created.
        setNotificationCount(getView(), notification);
    }

    private void validateToken() {
        // The offline branch shows the empty layout with the default FAQ message and makes no
        // request.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager
                    .IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    // Reached only after a successful token check; this is the one path that loads
                    // playlists from the server.
                    getAudioPlayList();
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
            handlePlaylistFailureResponse(null);
        }
    }

    private void getAudioPlayList() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Requests playlists of type "video"; a null response, an invalid one or an empty list
            // is treated the same as a failure.
            NetworkManager.getInstance(getActivity()).getPlaylists(getActivity(), "video", new
                    ResponseCallback<GenericResponse<ArrayList<Playlist>>>() {
                        @Override
                        public void success(final GenericResponse<ArrayList<Playlist>> playlistResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            // The screen visit is logged for both success branches with the list
                            // size as a string, for example "4" for four playlists, or "0" for
                            // none. The failure callback logs nothing.
                            HashMap<String, String> devoteTrackProperties = new HashMap<>();
                            if (playlistResponse != null && playlistResponse.isValidResponse() && playlistResponse
                                    .getData().size() > 0) {
                                showPlaylist(playlistResponse.getData());
                                devoteTrackProperties.put("Video_PlayList_Count", "" + playlistResponse.getData()
                                        .size());
                            } else {
                                devoteTrackProperties.put("Video_PlayList_Count", "0");
                                handlePlaylistFailureResponse(null);
                            }
                            DevoteTracker.get().logScreenVisits("Video_playList", devoteTrackProperties, true);
                        }

                        @Override
                        public void failure(final ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            handlePlaylistFailureResponse(errorResponse);
                        }
                    }, TAG);
        } else {
            handlePlaylistFailureResponse(null);
        }
    }

    private void showPlaylist(ArrayList<Playlist> playlistSongs) {
        if (onPlayListListener != null) {
            // The host receives the full list size before the adapter data is set.
            onPlayListListener.updatedPlayListCount(playlistSongs.size());
        }
        // Download ids are attached to the playlists before they reach the adapter, then the
        // progress bar and empty layout are hidden.
        mSongsAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdToPlaylistSong(getActivity(),
                playlistSongs));
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    private void launchLoginScreen() {
        // Logs out through the host before opening LoginActivity; this fragment is not closed
        // here.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    private void handlePlaylistFailureResponse(ErrorResponse errorResponse) {
        // The default FAQ message is used unless the error carries a readable response, in which
        // case its debugMessage is shown.
        String errorMessage = getString(R.string.playlist_video_faq_msg);
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            errorMessage = errorResponse.meta.debugMessage;
        }
        // Turns the "click here" text into a link that opens the FAQ web page from the FAQ URL
        // plus the playlist tag, pushed onto the back stack. When offline, it shows an error
        // instead.
        Utils.setSpannableText(mEmptyTextView, errorMessage, getString(R.string.click_here), new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                            WebViewFragment.create(getResources().getString(R.string.faq),
                                    getString(R.string.url_link_faq) + getString(R.string.playlist_faq_tag)), null,
                            R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType
                                    .ADD_TO_BACK_STACK_AND_ADD);
                } else {
                    showErrorMessage(getString(R.string.network_error), getString(R.string
                            .check_internet_connection_try_again));
                }
            }

            // Styles the link with an underline and the soft orange color on top of the default
            // link style.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.very_soft_orange));
            }
        });
        // Shows the empty layout but does not clear the adapter; callers that need an empty list
        // clear it first.
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);

    }

    /**
     * The progress wheel is shown before the token check. On the offline branch here and in
     * deletePlayList, the wheel is hidden and a message is shown.
     */
    private void validateTokenForDeletePlaylist(final MediaModel mediaModel) {
        // The wheel must be hidden on each exit: here when offline, in onFailed, and in each
        // deletePlayList branch; onSuccess leaves it to deletePlayList.
        showProgressWheel();
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener
                    () {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    deletePlayList(mediaModel);

                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    hideProgressWheel();
                    launchLoginScreen();

                }
            }, TAG);
        } else {
            hideProgressWheel();
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isAdded check is needed because getString and getActivity need an attached fragment,
        // and this hint can arrive before attach.
        if (isVisibleToUser && isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", getString(R.string.my_playlists));
            bundle.putString("screen_type", "playlist");
            bundle.putString("tab_name", "Videos");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        }

    }

    private void deletePlayList(MediaModel mediaModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // A valid response removes the playlist locally instead of reloading the whole list
            // from the server.
            NetworkManager.getInstance(getActivity()).deletePlaylist(getActivity(), "video",
                    mediaModel.getId(), new ResponseCallback<GenericResponse<Playlist>>() {
                        @Override
                        public void success(final GenericResponse<Playlist> playlistResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            hideProgressWheel();
                            if (playlistResponse != null && playlistResponse.isValidResponse()) {
                                showUpdatedPlaylist(mediaModel);

                            } else {
                                showMessage(getString(R.string.error), getString(R
                                        .string.playlist_delete_error_message));
                            }

                        }

                        @Override
                        public void failure(final ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            hideProgressWheel();
                            showMessage(getString(R.string.error), getString(R.string.playlist_delete_error_message));
                        }
                    }, TAG);
        } else {
            hideProgressWheel();
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void showUpdatedPlaylist(MediaModel mediaModel) {

        if (mSongsAdapter == null) {
            return;
        }
        // Works on a copy of the adapter data and removes the deleted playlist by equals; a
        // playlist not found leaves the copy unchanged.
        ArrayList playlistSongs = new ArrayList<>(mSongsAdapter.getAdapterData());
        if (playlistSongs.contains(mediaModel)) {
            playlistSongs.remove(mediaModel);
        }
        if (onPlayListListener != null) {
            // Passes -1 to the host, unlike showPlaylist, which passes the full list size.
            onPlayListListener.updatedPlayListCount(-1);
        }
        // When the last playlist is deleted, the empty list is set and the empty layout with the
        // default FAQ message is shown.
        if (playlistSongs.isEmpty()) {
            mSongsAdapter.setData(playlistSongs);
            handlePlaylistFailureResponse(null);
        } else {
            mSongsAdapter.setData(playlistSongs);
        }
        // The success alert is shown whether or not the list became empty.
        showMessage(getString(R.string.playlist_deleted).toUpperCase(),
                getString(R.string.delete_playlist_success_message));
    }

    private void showMessage(String title, String message) {
        // Shows a single OK button; the negative text is empty and no negative listener is given.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);
    }

    private void hideProgressWheel() {
        // The wheel is separate from mProgressBar and is used only around playlist deletion.
        mProgressWheel.setVisibility(View.GONE);

    }

    private void showProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);

    }

    /**
     * Stores the host listener that later receives the playlist count and detail clicks.
     */
    public void setPlayListResponseListener(OnPlayListListener onPlayListListener) {
        this.onPlayListListener = onPlayListListener;
    }

    @Override
    public void onVideoPlaylistClick(Playlist playlist) {
        // Returns without action for a null playlist or one with no items; the first item, cast to
        // Video, is the default start video.
        if (null == playlist) return;
        if (null == playlist.getSongs() || playlist.getSongs().size() == 0) return;
        Video video = (Video) playlist.getSongs().get(0);
        if (video == null) return;
        String videoId = video.getId();
        PlaybackStateCompat playbackState = getVideoPlaybackState();
        String currentPlayingVideoId = getCurrentPlayingVideoId();
        Video currentPlayingVideo = getCurentPlayingVideo();
        ArrayList<MediaModel> songs = playlist.getSongs();
        String id = playlist.getId();
        // Behavior by state: playing or buffering this playlist pauses it, while any other
        // playlist starts from its first video. Paused resumes the current video if it belongs to
        // this playlist. Stopped, none, error or no state starts from the first video. Any other
        // state does nothing.
        if (playbackState != null) {
            switch (playbackState.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_BUFFERING:
                    // Pausing needs two checks, the stored playlist id and that the list holds the
                    // current video, so a video shared with another playlist does not pause it
                    // here.
                    if (isCurrentPlayingPlaylist(id) && (songs.contains(currentPlayingVideo))) {
                        pauseVideo();
                    } else if (!TextUtils.isEmpty(id) && songs != null && songs.size() > 0) {
                        playVideo(videoId, playlist, video, true, false);
                        // The playlist id is recorded after playback starts so that a later click
                        // on the same row is seen as a pause request.
                        setCurrentPlayingVideoPlaylist(id);
                    }
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_ERROR:
                    if (!TextUtils.isEmpty(id) && songs != null && songs.size() > 0) {
                        playVideo(videoId, playlist, video, true, false);
                        setCurrentPlayingVideoPlaylist(id);
                    }
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    if (!TextUtils.isEmpty(id) && songs != null && songs.size() > 0) {
                        // Example: paused on the third video of this playlist, a click resumes
                        // that third video; paused on a video from elsewhere, a click starts this
                        // playlist's first video.
                        if (!TextUtils.isEmpty(currentPlayingVideoId) && songs.contains(currentPlayingVideo)) {
                            playVideo(currentPlayingVideoId, playlist, currentPlayingVideo, true, false);
                        } else {
                            playVideo(videoId, playlist, video, true, false);
                        }
                        setCurrentPlayingVideoPlaylist(id);
                    }
                    break;
            }
        } else {
            // With no playback state at all, the playlist starts from its first video.
            if (!TextUtils.isEmpty(id) && songs != null && songs.size() > 0) {
                playVideo(videoId, playlist, video, true, false);
                setCurrentPlayingVideoPlaylist(id);
            }
        }
    }

    /**
     * Stores the id on the VideoController so isCurrentPlayingPlaylist can match it later; nothing
     * is stored without a controller.
     */
    private void setCurrentPlayingVideoPlaylist(String id) {
        if (getVideoController() != null) {
            getVideoController().setPlaylistId(id);
        }
    }

    public void setVideoControllerListener(VideoController videoController) {
        mVideoController = videoController;
    }

    /**
     * Compares against the controller's stored playlist id and returns false when there is no
     * controller.
     */
    private boolean isCurrentPlayingPlaylist(String playlistId) {
        if (getVideoController() != null) {
            return playlistId.equals(getVideoController().getPlayListId());
        }
        return false;
    }

    private void showVideoQualityDialog(Video video) {
        OfflineVideoQualityDialog dialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), TAG);
    }
}
