/*
 * Shows the videos of one saved playlist, plays them locally or on a cast device, and lets the
 * user rename the playlist and remove videos before saving the changes to the server. The playlist
 * comes in through the fragment arguments and stays in mPlaylist as the last saved state. Edits go
 * into two working lists: mEditPlaylist holds the videos that remain and mDeletePlaylist holds the
 * ones removed. Save checks the name, asks for confirmation when videos were removed, renews the
 * token and then sends the edit. Cancel, or a failed save, rebuilds both working lists and the
 * adapter from mPlaylist. While the fragment sits inside the player, cast queue callbacks replace
 * the list with the videos in the cast queue.
 */
package com.quavidor.shakti.ui.myplaylist;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.play.MediaControllerProvider;
import com.quavidor.shakti.ui.VideoController;
import com.quavidor.shakti.ui.chromecast.QueueDataProvider;
import com.quavidor.shakti.ui.chromecast.VideoCastCallbacks;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnVideoItemClickListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.mydownloads.OfflineVideoQualityDialog;
import com.quavidor.shakti.ui.videos.VideoListAdapter;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements the adapter's menu and item listeners and the cast callbacks itself, so one instance
 * answers clicks from the list, from the toolbar and from the cast session.
 */
public class MyVideoPlayListDetailFragment extends BasePlayerFragment implements OnMenuItemClickListener, View.OnClickListener, OnVideoItemClickListener, VideoCastCallbacks {
    /**
     * Declared but not read anywhere in this class; the playlist is read under the "playlist_id"
     * argument key instead.
     */
    private static final String KEY_PLAYLIST_NAME = "PlayListName";
    private static final String TAG = MyVideoPlayListDetailFragment.class.getSimpleName();
    private LinearLayout mButtonLayout;
    private RecyclerView mVideoRecyclerView;
    private AnyFontTextView mEmptyView, mEmptyTextView, mTitle;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private VideoListAdapter mVideoListAdapter;
    private MediaControllerProvider mMediaControllerProvider;
    private VideoController mVideoController;
    /**
     * Row whose overflow menu was last opened, or -1 before any menu is opened; updateDownloadInfo
     * does nothing while it is negative.
     */
    private int mOpenedMenuPosition = -1;
    private Playlist mPlaylist;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Working copy of the playlist's videos during editing; a deletion removes the item here, and
     * Cancel refills it from mPlaylist.
     */
    private ArrayList<MediaModel> mEditPlaylist = new ArrayList<>();
    /**
     * Items removed during the current edit; getDeletedSongId turns them into request parameters,
     * and both Cancel and a successful save clear it.
     */
    private ArrayList<MediaModel> mDeletePlaylist = new ArrayList<>();
    private AnyFontTextView mEditButton;
    private EditText mTitleEditText;
    private AnyFontTextView mSaveChangesButton, mCancelButton;
    private ProgressWheel mProgressWheel;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Videos taken from the cast queue {@link QueueDataProvider}, shown in the list while this
     * fragment is inside the player.
     */
    private ArrayList<MediaModel> mCastVideoList = new ArrayList<>();
    private boolean mIsInPlayer;
    private String mDeityId;

    /**
     * Fails fast with a ClassCastException naming the host when the activity lacks either required
     * interface. The working list is filled and the screen event logged only when the playlist and
     * its song list are both present, so a missing song list skips analytics as well.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mMediaControllerProvider = ((MediaControllerProvider) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MediaControllerProvider");
        }
        try {
            mVideoController = ((VideoController) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement VideoController");
        }
        if (getArguments() != null) {
            // The playlist is read from the parcelable stored under "playlist_id"; if it is
            // absent, mPlaylist stays null and setToolbarTitle leaves the title unset.
            mPlaylist = getArguments().getParcelable("playlist_id");
            if (mPlaylist != null && mPlaylist.getSongs() != null) {
                mEditPlaylist.addAll(mPlaylist.getSongs());
                logScreenEvent();
            }
        }
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(),count);
    }

    /**
     * initUI runs before setToolBar, and setToolBar runs before setMediaRouteButton, because
     * setToolBar is the step that looks up mMediaRouteButton; reversing these calls would pass
     * null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_play_list_detail, container, false);
        initUI(rootView);
        setToolBar(rootView);
        setToolbarTitle();
        setMediaRouteButton(mMediaRouteButton);
        return rootView;
    }

    /**
     * Wires the title, the edit button and the back button to this fragment's onClick; the title
     * EditText is only looked up here and is shown later by enableToolBarEditMode.
     */
    private void setToolBar(View rootView) {
        mTitle = (AnyFontTextView) rootView.findViewById(R.id.tool_bar_title);
        mTitleEditText = (EditText) rootView.findViewById(R.id.tool_bar_title_edit_tv);
        mEditButton = (AnyFontTextView) rootView.findViewById(R.id.tool_btn_edit);
        mTitle.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        View back = rootView.findViewById(R.id.back_button);
        back.setOnClickListener(this);
        mMediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
    }

    /**
     * Returns early when no playlist was passed in, which leaves the layout's default title text
     * in place.
     */
    private void setToolbarTitle() {
        if (mPlaylist == null) {
            return;
        }
        mTitle.setText(mPlaylist.getName());
    }

    @Override
    public void onVideoPlaylistClick(Playlist playlist) {
    }

    @Override
    public void onPlaylistClicked(MediaModel playlist) {
    }

    /**
     * Set by the host before use; it decides whether cast queue callbacks replace the list and
     * whether playVideo is told that the video is already loaded in the list.
     */
    public void setIsInPlayer(boolean isInPlayer) {
        mIsInPlayer = isInPlayer;
    }

    /**
     * Builds the list with an empty adapter; rows appear only when initializeUi, a cast queue
     * update or an edit action calls setData.
     */
    private void initUI(View rootView) {
        mVideoRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_playlist_recyclerview);
        // Change animations are switched off so that the frequent notifyDataSetChanged and
        // notifyItemChanged calls from playback and download updates redraw rows in place without
        // a cross-fade.
        RecyclerView.ItemAnimator animator = mVideoRecyclerView.getItemAnimator();
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.offline_empty_layout);
        mEmptyTextView = (AnyFontTextView) rootView.findViewById(R.id.empty_view);
        mEmptyView = (AnyFontTextView) rootView.findViewById(R.id.empty_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mProgressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_loading);
        mButtonLayout = (LinearLayout) rootView.findViewById(R.id.save_changes_container);
        mSaveChangesButton = (AnyFontTextView) rootView.findViewById(R.id.save_changes_btn);
        mCancelButton = (AnyFontTextView) rootView.findViewById(R.id.cancel_btn);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mVideoRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter is given the video controller and the MY_PLAYLIST_DETAIL type, so it renders
        // rows in this screen's mode, which includes the delete icon used in edit mode.
        mVideoListAdapter = new VideoListAdapter(new ArrayList<MediaModel>(), getVideoController(), FragmentType.MY_PLAYLIST_DETAIL);
        mVideoRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).
                colorResId(R.color.very_soft_orange_20).
                marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp).
                sizeResId(R.dimen.dimen_1_dp).
                build());
        mVideoRecyclerView.setAdapter(mVideoListAdapter);
        mVideoListAdapter.setOnMenuItemClickListener(this);
        mVideoListAdapter.setOnVideoItemClickListener(this);
        mSaveChangesButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    /**
     * Any non-null metadata change redraws every row so the adapter can mark the item now playing;
     * null metadata leaves the list as it is.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        mVideoListAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws every row on each media session state change so that play and pause indicators stay
     * current.
     */
    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        mVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVideoMetaChanged(Video video) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the raw cast player state to the adapter instead of redrawing here, so the adapter
     * decides which rows change.
     */
    @Override
    protected void onVideoCastPlayStateChanged(int newState, int prevState) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.setCastPlaybackState(newState);
        }
    }

    /**
     * The second flag, isFavorited, is ignored; only isFavorite reaches the adapter for the row
     * that matches mediaId.
     */
    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorite, boolean isFavorited) {
        mVideoListAdapter.updateFavoriteStatus(mediaId, isFavorite);
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {
    }

    /**
     * Requires mPlaylist and its song list to be non-null. A non-empty playlist is enriched with
     * download ids before display; an empty one shows the FAQ prompt. onDisconnected also calls
     * this to restore the saved playlist after cast queue items had replaced it.
     */
    @Override
    protected void initializeUi() {
        if (!mPlaylist.getSongs().isEmpty()) {
            mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mPlaylist.getSongs()));
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            showEmptyView();
        }
    }

    /**
     * Turns the "click here" part of the empty message into a link, then hides the spinner and
     * shows the empty layout.
     */
    private void showEmptyView() {
        Utils.setSpannableText(mEmptyTextView,
                getString(R.string.playlist_video_faq_msg),
                getString(R.string.click_here), new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        // The FAQ page is added over the child container and placed on the back
                        // stack, so Back returns to this empty list; offline, an error dialog is
                        // shown instead.
                        if (NetworkUtils.isNetworkConnected(getActivity())) {
                            mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                                    WebViewFragment.create(
                                            getResources().getString(R.string.faq),
                                            getString(R.string.url_link_faq) + getString(R.string.playlist_faq_tag)), null,
                                    R.anim.push_left_in, R.anim.push_right_out,
                                    FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                        } else {
                            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
                        }
                    }

                    // Keeps the default link styling, then forces the underline and the app's
                    // orange color onto the link text.
                    @Override
                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setColor(getResources().getColor(R.color.very_soft_orange));
                    }
                });
       mProgressBar.setVisibility(View.GONE);
       mEmptyLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Uses the fragment transition duration as the initial delay, so work the base class postpones
     * waits for the enter animation to finish.
     */
    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * Download notifications can arrive off the main thread, so the refresh is posted to the UI
     * thread; the activity is checked both before posting and inside the runnable, because the
     * fragment may detach in between.
     */
    @Override
    protected void onDownloadStatusChanged(final Notification notification) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVideoListAdapter != null) {
                        // A new list is built from the adapter data so that addDownloadIdSong
                        // works on a separate list object, which is then handed back through
                        // updateData.
                        ArrayList adapterData = new ArrayList(mVideoListAdapter.getAdapterData());
                        if (getActivity() == null) {
                            return;
                        }
                        adapterData = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), adapterData);
                        mVideoListAdapter.updateData(adapterData);
                    }
                }
            });
        }
    }

    /**
     * Re-reads the stored download status of every row for the current user, but triggers a redraw
     * only for the row whose menu is open. For example, with the menu open on row 2, rows 0, 1 and
     * 3 get new status and progress values in memory and show them only on their next bind.
     */
    @Override
    protected void updateDownloadInfo() {
        if (mOpenedMenuPosition < 0 || getActivity() == null) {
            return;
        }

        if (mVideoListAdapter == null) {
            return;
        }

        // The status fields are written into the adapter's own items, so the later
        // notifyItemChanged shows the new values without calling setData.
        ArrayList<MediaModel> allItems = mVideoListAdapter.getAdapterData();
        if (allItems.isEmpty()) {
            return;
        }

        int index = 0;
        for (MediaModel video : allItems) {
            int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(video.getId(),
                    PreferenceUtils.getUserId(getActivity()));
            video.setDownloadStatus(status);
            // still downloading: refresh its progress
            if (status == 3) {
                int downloadProgress = MediaDownloadManager.getInstance().getProgress(getActivity(), video.getId(), video.getMediaDownloadId());
                video.setDownloadProgress(downloadProgress);
                if (mOpenedMenuPosition == index) {
                    mVideoListAdapter.notifyItemChanged(index);
                }
            }
            index++;
        }
    }

    /**
     * Ignores null media and a detached fragment; otherwise the favorite request runs only after
     * the access token is validated.
     */
    @Override
    public void onFavoriteIconClick(MediaModel media, int position) {
        if (media == null || getActivity() == null) {
            return;
        }
        validateFavOrUnFavRequestToken(media, position);
    }

    @Override
    public void onAddToPlaylistClick(MediaModel media, int position) {
    }

    /**
     * Sharing is delegated entirely to ShareHelper with the tapped item.
     */
    @Override
    public void onShareIconClick(MediaModel media) {
        ShareHelper.shareMedia(getActivity(), media);
    }


    /**
     * Checks the network first, then the wifi-only download preference. Only Video items open the
     * quality dialog; other media types fall through silently. Whatever branch ran, the list is
     * refreshed afterwards with current download ids.
     */
    @Override
    public void onDownloadIconClick(MediaModel media) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // With the wifi-only preference on and only mobile data connected, an explanation is
            // shown instead of the quality dialog.
            if (Utils.isVideoDownloadOnWifiOnlyEnabled(getActivity())) {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    if (media instanceof Video) {
                        showVideoQualityDialog((Video) media);
                    }
                } else {
                    showMessage(getString(R.string.you_enabled_videos_download_over_wifi_only_header),
                            getString(R.string.you_enabled_videos_download_over_wifi_only));
                }
            } else {
                if (media instanceof Video) {
                    showVideoQualityDialog((Video) media);
                }
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
        // This refresh runs even when no dialog was shown, so rows pick up any download id already
        // stored for them.
        if (mVideoListAdapter != null) {
            ArrayList adapterData = new ArrayList(mVideoListAdapter.getAdapterData());
            if (getActivity() == null) {
                return;
            }
            adapterData = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), adapterData);
            mVideoListAdapter.updateData(adapterData);
        }
    }

    /**
     * The chosen video travels to the quality dialog as the "video" parcelable argument; the
     * dialog is shown on the activity's fragment manager under this class's tag.
     */
    private void showVideoQualityDialog(Video video) {
        OfflineVideoQualityDialog newFragment = new OfflineVideoQualityDialog();
        Bundle args = new Bundle();
        args.putParcelable("video", video);
        newFragment.setArguments(args);
        newFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Items not in the working list are ignored, which keeps a second tap on the same row from
     * adding it to mDeletePlaylist twice. The adapter is rebuilt from the remaining working list,
     * so the row disappears right away, while the server is only told on Save.
     */
    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {
        if (!mEditPlaylist.contains(mediaModel)) {
            return;
        }
        mDeletePlaylist.add(mediaModel);
        mEditPlaylist.remove(mediaModel);
        mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mEditPlaylist));

        // When the last video is removed, the empty message is swapped for the plain "no videos"
        // text, which replaces the FAQ link set by showEmptyView.
        if (mEditPlaylist.isEmpty()) {
            mEmptyTextView.setText(getString(R.string.no_videos_in_playlist));
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the progress wheel before the token check. On success the edit request takes over and
     * hides the wheel itself; on failure the wheel is hidden and the user is logged out and sent
     * to login.
     */
    private void validateTokenForEditPlaylist() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            showProgressWheel();
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) {
                        return;
                    }
                    editPlaylistDetail();
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null) {
                        return;
                    }
                    hideProgressWheel();
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Sends the playlist id, the name from the title field and the deleted ids grouped by media
     * type. A valid response opens the success dialog. An invalid response or a failure triggers
     * Cancel, which rolls the screen back to mPlaylist, and then shows an error.
     */
    private void editPlaylistDetail() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getEditPlaylist(
                    getActivity(),
                    "video",
                    mPlaylist.getId(),
                    getUpdatedPlayListName(),
                    getDeletedSongId(),
                    new ResponseCallback<GenericResponse<Playlist>>() {
                        @Override
                        public void success(GenericResponse<Playlist> response) {
                            hideProgressWheel();
                            if(getActivity() == null) {
                                return;
                            }
                            // A response only counts as a success when it is non-null and valid;
                            // mPlaylist is updated only later, when the user confirms the success
                            // dialog.
                            if (response != null && response.isValidResponse()) {
                                showSuccessMessage(getResources().getString(R.string.edit_playlist), getResources().getString(R.string.edit_playlist_successful));
                            } else {
                                // performClick runs the same rollback as a tap on Cancel, so the
                                // list, the title and the working lists return to the last saved
                                // playlist.
                                mCancelButton.performClick();
                                showMessage(getString(R.string.error), getString(R.string.failed_to_update_playlist));
                            }
                        }

                        // Unlike the success path, the wheel is hidden only after the attached
                        // check, so a detached fragment does not touch its views.
                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if(getActivity() == null) {
                                return;
                            }
                            hideProgressWheel();
                            mCancelButton.performClick();
                            handelEditPlaylistError(errorResponse);
                        }
                    }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Falls back to the saved name only when the edit field was never bound; once the field
     * exists, its text is used even if the user emptied it, which is why Save checks for an empty
     * name first.
     */
    private String getUpdatedPlayListName() {
        if (mTitleEditText == null) {
            return mPlaylist.getName();
        }
        return mTitleEditText.getText().toString();
    }

    private void showUpdatePlaylistSuccess(Playlist playlist) {
        getActivity().onBackPressed();
    }

    /**
     * Shows the server's debug message when the error body is available, and the generic failure
     * text otherwise, including when errorResponse is null.
     */
    private void handelEditPlaylistError(ErrorResponse errorResponse) {
        if (errorResponse == null || !errorResponse.isErrorResponseAvailable()) {
            showMessage(getString(R.string.error), getString(R.string.failed_to_update_playlist));
        } else {
            showMessage(getString(R.string.error), errorResponse.meta.debugMessage);
        }
    }

    /**
     * Builds one map entry per media type found among the deleted items, each value being a JSON
     * array string of ids. For example, deleted videos "a" and "b" give {"video":
     * "[\"a\",\"b\"]"}. Later items of the same type write the same key again with the same value.
     */
    private Map<String, String> getDeletedSongId() {
        Map<String, String> songsMap = new HashMap<>();
        // Types other than the five listed ones are stored under the key "song", with ids gathered
        // by their own media type string.
        for (MediaModel songModels : mDeletePlaylist) {
            if (songModels.getMediaType().equalsIgnoreCase("aarti")) {
                String aartiId = getSongsOfMediaType(songModels.getMediaType());
                songsMap.put(songModels.getMediaType(), aartiId);
            } else if (songModels.getMediaType().equalsIgnoreCase("chapter")) {
                String chapterId = getSongsOfMediaType(songModels.getMediaType());
                songsMap.put(songModels.getMediaType(), chapterId);
            } else if (songModels.getMediaType().equalsIgnoreCase("mantra")) {
                String mantraId = getSongsOfMediaType(songModels.getMediaType());
                songsMap.put(songModels.getMediaType(), mantraId);
            } else if (songModels.getMediaType().equalsIgnoreCase("stotra")) {
                String stotraId = getSongsOfMediaType(songModels.getMediaType());
                songsMap.put(songModels.getMediaType(), stotraId);
            } else if (songModels.getMediaType().equalsIgnoreCase("video")) {
                String videoId = getSongsOfMediaType(songModels.getMediaType());
                songsMap.put(songModels.getMediaType(), videoId);
            } else {
                String songId = getSongsOfMediaType(songModels.getMediaType());
                songsMap.put("song", songId);
            }
        }
        return songsMap;
    }

    /**
     * Scans every deleted item and keeps the ids whose media type matches exactly; JSONArray then
     * serialises them, and no match gives "[]".
     */
    private String getSongsOfMediaType(String mediaType) {
        ArrayList<MediaModel> songs = mDeletePlaylist;
        ArrayList listOfSongs = new ArrayList();
        for (MediaModel modal : songs) {
            if (modal.getMediaType().equals(mediaType)) {
                listOfSongs.add(modal.getId());
            }
        }
        return new JSONArray(listOfSongs).toString();
    }

    /**
     * Records the row for updateDownloadInfo. If the menu belongs to the last visible row, which
     * may be only partly on screen, the list scrolls smoothly to that row.
     */
    @Override
    public void onMenuIconClick(MediaModel media, int position) {
        mOpenedMenuPosition = position;
        int lastVisibleIndex = mLinearLayoutManager.findLastVisibleItemPosition();
        if (position == lastVisibleIndex) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mVideoRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Logs out through the host before starting the login activity; this fragment's activity is
     * not finished here.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel playlist, int position) {
    }

    /**
     * The network check happens before the token check; offline, the failure handler runs at once
     * and no request is made.
     */
    private void validateFavOrUnFavRequestToken(final MediaModel media, final int position) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) {
                        return;
                    }
                    performFavOrUnFavSong(position, media);
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null) {
                        return;
                    }
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(media, position);
        }
    }

    /**
     * Sends the item's current favorited flag together with its id and media type. The callbacks
     * check the activity first, because the response can arrive after the fragment is detached.
     */
    private void performFavOrUnFavSong(final int position, final MediaModel media) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(
                    getActivity(),
                    media.getId(),
                    media.isFavorited(),
                    media.getMediaType(),
                    new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(GenericResponse<Favourite> response) {
                            if (getActivity() == null) {
                                return;
                            }
                            handleFavOrUnFavSuccessResponse(response, media, position);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (getActivity() == null) {
                                return;
                            }
                            // The two favourite and unfavourite error codes end handling quietly,
                            // without calling the failure handler.
                            if (errorResponse != null && errorResponse.isErrorResponseAvailable()
                                    && (errorResponse.meta.code == Constants.FAVOURITE_ERROR_CODE
                                    || errorResponse.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                                return;
                            }
                            handleFavoriteOrUnFavoriteFailure(media, position);
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(media, position);
        }
    }

    /**
     * A valid response broadcasts the item's new favorite state through notifyFavoriteStatus;
     * anything else goes to the failure handler.
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, MediaModel media,
                                                 int index) {
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(media);
        } else {
            handleFavoriteOrUnFavoriteFailure(media, index);
        }
    }

    private void handleFavoriteOrUnFavoriteFailure(final MediaModel media, final int index) {
    }

    /**
     * Cast callbacks are unregistered here and registered again in onResume, so queue updates
     * reach this fragment only while it is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        unRegisterVideoCastCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerVideoCastCallback(this);
    }

    /**
     * On a new cast connection inside the player the list is emptied, so queue updates can refill
     * it from the cast queue.
     */
    @Override
    public void onApplicationConnected() {
        Log.d(TAG, "onApplicationConnected");
        if (mIsInPlayer) {
            clearVideoList();
        }
    }

    /**
     * Refreshes the list from the cast queue when this fragment is shown inside the player.
     */
    @Override
    public void onMediaQueueUpdated() {
        // isAdded guards against callbacks that arrive before attachment or after detachment, when
        // views and resources cannot be used.
        if (!isAdded()) {
            return;
        }
        if (mIsInPlayer) {
            updateVideoCastQueueList();
        }
    }

    /**
     * Inside the player, the accumulated cast videos are dropped and the saved playlist is shown
     * again through initializeUi.
     */
    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected");
        if (mIsInPlayer) {
            clearVideoCastQueueList();
            initializeUi();
        }
    }

    @Override
    public void onQueueDataChanged() {
        if (!isAdded()) {
            return;
        }
        if (mIsInPlayer) {
            updateVideoCastQueueList();
        }
    }

    /**
     * Adds each video-type item of the cast queue that is not already present to mCastVideoList,
     * so the list only grows until a disconnect clears it. While nothing has been collected, the
     * spinner shows and the adapter keeps its current rows.
     */
    private void updateVideoCastQueueList() {
        // No list update is made while TV content is being cast.
        if (CastUtils.isCurrentCastingMediaIsTv()) {
            return;
        }
        List<MediaQueueItem> items = QueueDataProvider.getInstance().getItems();
        for (MediaQueueItem queueItem : items) {
            if (queueItem.getMedia() == null || queueItem.getMedia().getCustomData() == null) continue;
            MediaModel mediaModel = CastUtils.getVideo(queueItem.getMedia().getCustomData());
            // contains relies on MediaModel equality, so a queue item equal to one already
            // collected is skipped, even across repeated queue updates.
            if (mediaModel != null && "video".equals(mediaModel.getMediaType()) && !mCastVideoList.contains(mediaModel)) {
                mCastVideoList.add(mediaModel);
            }
        }
        if (mCastVideoList == null || mCastVideoList.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mCastVideoList));
        }
    }

    /**
     * Empties only the adapter; mCastVideoList is kept and cleared separately on disconnect.
     */
    private void clearVideoList() {
        mVideoListAdapter.setData(new ArrayList<MediaModel>());
    }

    private void clearVideoCastQueueList() {
        mCastVideoList.clear();
    }

    /**
     * With a cast connection the tap is handled as a cast play or pause. Locally, tapping the
     * video already loaded toggles it: playing or buffering pauses, while none, stopped, paused or
     * error plays again. Any other state, and a missing playback state, leaves it alone. A
     * different video starts from mPlaylist.
     */
    @Override
    public void onVideoItemClick(Video video) {
        if (VideoCastManager.getInstance().isConnected()) {
            handelCastPlayPauseButtonClick(video);
        } else {
            String newVideoId = video.getId();
            String currentPlayingVideoId = getCurrentPlayingVideoId();
            // Outside the player the video comes from this list, so playVideo is told it is loaded
            // in the list; inside the player it is not.
            boolean isVideoLoadedInList = !mIsInPlayer;
            //check if the clicked video is the one currently loaded
            if (!TextUtils.isEmpty(currentPlayingVideoId) && currentPlayingVideoId.equals(newVideoId)) {
                //check for the play pause state if its not playing just play it
                PlaybackStateCompat state = getVideoPlaybackState();
                if (null == state) {
                    return;
                }
                int playbackState = state.getState();
                switch (playbackState) {
                    case PlaybackStateCompat.STATE_PLAYING:
                    case PlaybackStateCompat.STATE_BUFFERING:
                        pauseVideo();
                        break;
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_STOPPED:
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_ERROR:
                        playVideo(newVideoId, mPlaylist, video, isVideoLoadedInList, false);
                        break;
                }
            } else {
                Playlist playlist = mPlaylist;
                playVideo(newVideoId, playlist, video, isVideoLoadedInList, false);
            }
        }
    }

    /**
     * The cast status is used only when the current queue item decodes to a video with the same id
     * as the tapped one; otherwise the state is PLAYER_STATE_UNKNOWN. For example, while "x" is
     * casting, tapping "y" gives UNKNOWN, which leads to the queue dialog or a jump to that item.
     */
    private void handelCastPlayPauseButtonClick(Video video) {
        int castPlaybackState = QueueDataProvider.getInstance().getCurrentItem() != null &&
                QueueDataProvider.getInstance().getCurrentItem().getMedia() != null &&
                QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null
                && CastUtils.getVideo(QueueDataProvider.getInstance().getCurrentItem()
                .getMedia().getCustomData()) != null
                && CastUtils.getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData())
                .getId() != null
                && CastUtils.getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData()).getId()
                .equals(video.getId()) ? VideoCastManager.getInstance().
                getPlaybackStatus() : MediaStatus.PLAYER_STATE_UNKNOWN;

        // Unknown or idle inside the player: a video already in the queue is jumped to and played,
        // and one not in the queue brings up the add-to-queue dialog. Outside the player the
        // dialog is always shown. States other than those handled are only logged.
        boolean isVideoLoadedInList = !mIsInPlayer;
        switch (castPlaybackState) {
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_BUFFERING:
                pauseCastVideo();
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                playCastVideo();
                break;
            case MediaStatus.PLAYER_STATE_UNKNOWN:
            case MediaStatus.PLAYER_STATE_IDLE:
                if (mIsInPlayer) {
                    if (getMediaQueueItemId(video) == null) {
                        showAddToQueueDialog(video.getId(),
                                getVideosInList(),
                                video,
                                isVideoLoadedInList, false);
                    } else {
                        queueJumpToItem(getMediaQueueItemId(video), video);
                        playVideo(video.getId(),
                                getVideosInList(),
                                video,
                                isVideoLoadedInList, false);
                    }
                } else {
                    showAddToQueueDialog(video.getId(),
                            getVideosInList(),
                            video,
                            isVideoLoadedInList, false);
                }
                break;
            default:
                Log.d(TAG, "State default : ");
                break;
        }
    }

    /**
     * Wraps a new list holding the adapter's current rows in a new Playlist, so the cast queue is
     * built from what is on screen, including cast queue rows or rows not yet deleted on the
     * server.
     */
    private Playlist getVideosInList() {
        Playlist playlist = new Playlist();
        ArrayList<MediaModel> songs = new ArrayList<>();
        if (mVideoListAdapter != null) {
            ArrayList<MediaModel> currentData = mVideoListAdapter.getAdapterData();
            for (MediaModel model : currentData) {
                songs.add(model);
            }
        }
        playlist.setContent(songs);
        return playlist;
    }

    /**
     * The bar is made visible first, then measured with unspecified specs to get its natural
     * height even after a collapse left its layout height at 0; its height is then animated from 0
     * up to that value.
     */
    private void openEditSaveLayout() {
        mButtonLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mButtonLayout.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, mButtonLayout.getMeasuredHeight(), mButtonLayout);
        mAnimator.start();
    }

    /**
     * Each animation frame writes the animated value into the view's layout height and reapplies
     * the params, which triggers a relayout; the caller has to start the returned animator.
     */
    private ValueAnimator slideAnimator(int start, int end, LinearLayout view) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private void hideProgressWheel() {
        mProgressWheel.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    /**
     * Back hides the keyboard before leaving so it does not stay open over the previous screen.
     * Save, Cancel and Edit drive the edit flow; a tap on the title has no matching case and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                hide_keyboard(getActivity(), mTitleEditText);
                getActivity().onBackPressed();
                break;
            case R.id.save_changes_btn:
                onSaveChangesClick();
                break;
            case R.id.cancel_btn:
                onCancelButtonClick();
                break;
            case R.id.tool_btn_edit:
                enableEditMode(true);
                break;
        }
    }

    /**
     * Switches the toolbar into edit mode and slides the Save and Cancel bar open.
     */
    private void enableEditMode(boolean flag) {
        enableToolBarEditMode(flag);
        openEditSaveLayout();
    }

    /**
     * Entering edit mode puts the adapter into playlist edit mode and replaces the title with an
     * edit field seeded with the current title. Leaving it here only swaps the toolbar views back.
     */
    private void enableToolBarEditMode(boolean flag) {
        if (flag) {
            mVideoListAdapter.enablePlayListEditMode(true);
            mTitle.setVisibility(View.GONE);
            mTitleEditText.setVisibility(View.VISIBLE);
            mTitleEditText.setText(mTitle.getText());
            mEditButton.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitleEditText.setVisibility(View.GONE);
            mEditButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rolls every edit back to mPlaylist: deletions are discarded, the adapter and working list
     * are rebuilt from the saved songs, and the title returns to the saved name. If the saved
     * playlist is empty, the empty layout is left as it is. The bar then collapses.
     */
    private void onCancelButtonClick() {
        mDeletePlaylist.clear();
        mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mPlaylist.getSongs()));
        mEditPlaylist.clear();
        mEditPlaylist.addAll(mPlaylist.getSongs());

        // Hides the empty layout only when saved songs exist, which undoes the empty state shown
        // after the user deleted every video.
        if (!mPlaylist.getSongs().isEmpty()) {
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        }

        mTitle.setVisibility(View.VISIBLE);
        mEditButton.setVisibility(View.VISIBLE);
        mVideoListAdapter.enablePlayListEditMode(false);
        mTitleEditText.setVisibility(View.GONE);
        mTitle.setText(mPlaylist.getName());
        collapseEditSaveLayout();
    }

    /**
     * A blank name is rejected with an error dialog before any confirmation or network work.
     */
    private void onSaveChangesClick() {
        if (TextUtils.isEmpty(getUpdatedPlayListName())) {
            showMessage(getString(R.string.error), getString(R.string.playlist_name_error));
        } else {
            showDeleteVideoPlaylistConformationDialog();
        }
    }

    /**
     * With pending deletions the user must confirm, and the count is shown in the message.
     * Declining acts like Cancel and discards all edits. A rename with no deletions goes straight
     * to token validation.
     */
    private void showDeleteVideoPlaylistConformationDialog() {
        if (mDeletePlaylist.size() > 0) {
            if (getActivity() == null) {
                return;
            }
            mFragmentInteractionListener.showAlert(getString(R.string.edit_playlist), getString(R.string.playlist_are_you_want_delete_selected_video, mDeletePlaylist.size()),
                    getString(R.string.yes), getString(R.string.cancel), new AlertDialogFragment.AlertPositiveActionListener() {
                        @Override
                        public void onPositiveAction() {
                            validateTokenForEditPlaylist();
                        }
                    }, new AlertDialogFragment.AlertNegativeActionListener() {
                        @Override
                        public void onNegativeAction() {
                            onCancelButtonClick();
                        }
                    }, false);
        } else {
            validateTokenForEditPlaylist();
        }
    }

    /**
     * Animates from the bar's current height down to 0 and only sets it to GONE when the animation
     * ends, so the slide stays visible.
     */
    private void collapseEditSaveLayout() {
        ValueAnimator mAnimator2 = slideAnimator(mButtonLayout.getHeight(), 0, mButtonLayout);
        mAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mButtonLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator2.start();
    }

    /**
     * A single OK alert; the empty negative label and null listener leave no second button action,
     * and OK only dismisses.
     */
    private void showMessage(String title, String content) {
        mFragmentInteractionListener.showAlert(title, content, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    /**
     * OK commits the edit locally through restoreNormalState, while the negative action leaves the
     * screen by going back.
     */
    private void showSuccessMessage(String title, String content) {
        mFragmentInteractionListener.showAlert(title, content, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                restoreNormalState();
            }
        }, new AlertDialogFragment.AlertNegativeActionListener() {
            @Override
            public void onNegativeAction() {
                getActivity().onBackPressed();
            }
        }, false);
    }

    /**
     * mPlaylist takes the saved name and deletions, so a later Cancel restores the saved state.
     */
    private void restoreNormalState() {
        // The saved song list is refilled from the working list before the name is updated. Both
        // the stored name and the shown title come from the edit field.
        mPlaylist.getSongs().clear();
        mPlaylist.getSongs().addAll(mEditPlaylist);
        mPlaylist.setName(getUpdatedPlayListName());
        mTitle.setVisibility(View.VISIBLE);
        mEditButton.setVisibility(View.VISIBLE);
        mVideoListAdapter.enablePlayListEditMode(false);
        mTitleEditText.setVisibility(View.GONE);
        mTitle.setText(getUpdatedPlayListName());
        mDeletePlaylist.clear();
        collapseEditSaveLayout();
    }

    /**
     * Missing or empty playlist name and id are sent as empty strings. Screen type and tab name
     * are fixed to this playlist detail view for videos. mPlaylist must be non-null.
     */
    public void logScreenEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", !TextUtils.isEmpty(mPlaylist.getName()) ? mPlaylist.getName() : "");
        bundle.putString("screen_type", "playlistDetail");
        bundle.putString("tab_name", "Videos");
        bundle.putString("ref_id", !TextUtils.isEmpty(mPlaylist.getId()) ? mPlaylist.getId() : "");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    protected void onBookmarkedChanges(String id, boolean isBookmarked) {
    }

    @Override
    protected void onDeviceDeeLinked(Bundle validationResult) {
    }

}
