/*
 * Base fragment for player screens that drives audio through a MediaControllerCompat and video
 * through a host-supplied VideoController or, while a cast session is connected, the cast manager.
 * Controller callbacks and app-wide Notification events are passed on to abstract hooks that each
 * subclass implements. The transport helpers add a bookmark flow for chapters: before leaving a
 * partly played chapter the user is asked whether to save a bookmark, and before entering a
 * bookmarked chapter the user is asked whether to continue from it or start again. Bookmark saves
 * go through NetworkManager, and BookmarkResponseHandler resumes the pending play or skip once the
 * server confirms.
 */
package com.quavidor.shakti.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.model.Bookmark;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ChapterMediaMetaData;
import com.quavidor.shakti.model.DevoteMediaMetadata;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.play.MediaControllerProvider;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.ui.VideoController;
import com.quavidor.shakti.ui.chromecast.CastAddToQueueDialog;
import com.quavidor.shakti.ui.chromecast.QueueDataProvider;
import com.quavidor.shakti.ui.chromecast.VideoCastCallbacks;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.QueueHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses implement the abstract hooks below, and the host activity must implement both
 * MediaControllerProvider and VideoController. Every dialog goes through
 * mFragmentInteractionListener, which is inherited from BaseFragment.
 */
public abstract class BasePlayerFragment extends BaseFragment {

    private static final String TAG = BasePlayerFragment.class.getSimpleName();

    /**
     * These action codes tell performActionAfterBookmark what to do after the save-bookmark
     * prompt: ACTION_NEXT and ACTION_PREVIOUS run the matching skip check. ACTION_NONE, and the
     * default 0 held by handlers built without an action, match no case, so nothing follows.
     */
    private static final int ACTION_NEXT = 1;
    private static final int ACTION_PREVIOUS = 2;
    private static final int ACTION_NONE = 3;

    /**
     * Set from the host context in onAttach and cleared in onDetach. The getters that null-check
     * it return null or false between those two calls.
     */
    private MediaControllerProvider mMediaControllerProvider;
    private VideoController mVideoController;
    /**
     * Set only by registerVideoCastCallback and cleared by unRegisterVideoCastCallback. The cast
     * listeners check it for null, so they do nothing while no callbacks are registered.
     */
    private VideoCastCallbacks mVideoCastCallbacks;
    /**
     * Fetched in onStart, so the cast-aware methods such as playVideo, pauseVideo and
     * pauseCastVideo expect the fragment to have been started at least once.
     */
    private VideoCastManager mCastManager;

    // Forwards playback state and metadata changes from the MediaController to the subclass.
    private MediaControllerCompat.Callback mCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Null states are dropped here, so this callback never passes null to the subclass
            // hook. onConnected can still pass one.
            if (state == null) {
                return;
            }
            Log.d(TAG, "Received playback state change to state " + state.getState());
            BasePlayerFragment.this.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata is dropped before the log line, which reads the metadata's description
            // and duration.
            if (metadata == null) {
                return;
            }
            Log.d(TAG, "Received metadata state change to mediaId=" + metadata.getDescription().getMediaId() + " song="
                    + metadata.getDescription().getTitle() + " Duration = " + metadata.getLong(MediaMetadataCompat
                    .METADATA_KEY_DURATION));
            BasePlayerFragment.this.onMetadataChanged(metadata);
        }
    };

    /**
     * Relays cast session events to mVideoCastCallbacks when one is set. It receives events only
     * while it is added through registerVideoCastConsumer.
     */
    private final VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            if (mVideoCastCallbacks != null) {
                mVideoCastCallbacks.onApplicationConnected();
            }
        }

        @Override
        public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem
                mediaQueueItem, int repeatMode, boolean shuffle) {
            // The superclass call keeps the library's own handling of the queue update before the
            // registered callbacks are told.
            super.onMediaQueueUpdated(queueItems, mediaQueueItem, repeatMode, shuffle);
            if (mVideoCastCallbacks != null) {
                mVideoCastCallbacks.onMediaQueueUpdated();
            }
        }

        @Override
        public void onDisconnectionReason(int reason) {
            Log.d(TAG, "onDisconnectionReason");
        }

        @Override
        public void onDisconnected() {
            if (mVideoCastCallbacks != null) {
                mVideoCastCallbacks.onDisconnected();
            }
        }
    };


    /**
     * Relays QueueDataProvider change events to the registered cast callbacks. It is installed by
     * registerDataChangedListener.
     */
    private final QueueDataProvider.OnQueueDataChangedListener mOnQueueDataChangedListener = new QueueDataProvider
            .OnQueueDataChangedListener() {
        @Override
        public void onQueueDataChanged() {
            if (mVideoCastCallbacks != null) {
                mVideoCastCallbacks.onQueueDataChanged();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mMediaControllerProvider = (MediaControllerProvider) context;
            mVideoController = (VideoController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement MediaControllerProvider");
        }
        try {
            mVideoController = (VideoController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement VideoController");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, getMediaController and getVideoController return null, so the
        // null-checking helpers stop issuing commands.
        mMediaControllerProvider = null;
        mVideoController = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "fragment.onStart");
        mCastManager = VideoCastManager.getInstance();
        // If the controller already exists, onConnected registers the callback and replays the
        // current state right away. Otherwise the MEDIA_CONTROLLER_CONNECTED observer added below
        // registers the callback when the controller arrives, but with no replay.
        if (mMediaControllerProvider.getSupportedMediaController() != null) {
            onConnected();
        }
        registerVideoCallbacks();
        // Four observers are added on every start. unregisterCallback removes only
        // MEDIA_CONTROLLER_CONNECTED, and the three favorite and bookmark observers are not
        // removed in onStop.
        NotificationManager.getInstance().addObserver(Notification.FAVORITE_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.PLAYLIST_FAVORITE_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.BOOKMARK_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.MEDIA_CONTROLLER_CONNECTED, this);
    }

    /**
     * Registers this fragment with the video controller to receive video callbacks
     */
    private void registerVideoCallbacks() {
        if (mVideoController != null) {
            // The fragment itself is handed to the video controller as the callback receiver.
            mVideoController.registerVideoCallbacks(this);
        }
    }

    /**
     * Unregisters this fragment from the video controller's callbacks
     */
    private void unregisterVideoCallbacks() {
        if (mVideoController != null) {
            mVideoController.unregisterVideoCallbacks(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "fragment.onStop");
        // The controller callback is removed first. unRegisterControllerCallback dereferences
        // mMediaControllerProvider without a null check, so it relies on onStop running before
        // onDetach clears the provider.
        unRegisterControllerCallback();
        unregisterVideoCallbacks();
        unregisterCallback();
    }

    private void unregisterCallback() {
        NotificationManager.getInstance().removeObserver(Notification.MEDIA_CONTROLLER_CONNECTED, this);
    }

    private void unRegisterControllerCallback() {
        Log.d(TAG, "unRegisterControllerCallback");
        if (mMediaControllerProvider.getSupportedMediaController() != null) {
            mMediaControllerProvider.getSupportedMediaController().unregisterCallback(mCallback);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): " + hidden + " Fragment: " + this);
        // Becoming visible re-registers the controller callback. Hiding does not unregister it.
        if (!hidden) {
            registerControllerCallback();
        }
    }

    /**
     * The callback is registered before the current metadata and state are replayed, so later
     * changes are not missed. When the controller has no metadata, neither hook is replayed.
     * getPlaybackState may be null and is passed on unchanged.
     */
    public void onConnected() {
        MediaControllerCompat controller = getMediaController();
        registerControllerCallback();
        if (controller != null) {
            if (controller.getMetadata() == null) return;
            onMetadataChanged(controller.getMetadata());
            onPlaybackStateChanged(controller.getPlaybackState());
        }
    }

    private void registerControllerCallback() {
        // This is a no-op when detached or when the host has no controller yet. The
        // MEDIA_CONTROLLER_CONNECTED notification calls it again later.
        if (mMediaControllerProvider == null) {
            return;
        }
        MediaControllerCompat mediaController = mMediaControllerProvider.getSupportedMediaController();
        Log.d(TAG, "onConnected, mediaController==null? " + String.valueOf(mediaController == null));
        if (mediaController != null) {
            mediaController.registerCallback(mCallback);
        }
    }

    protected MediaControllerProvider getMediaControllerProvider() {
        return mMediaControllerProvider;
    }

    protected MediaControllerCompat getMediaController() {
        if (mMediaControllerProvider == null) {
            return null;
        }
        return mMediaControllerProvider.getSupportedMediaController();
    }

    protected VideoController getVideoController() {
        return mVideoController;
    }

    protected PlaybackStateCompat getPlaybackState() {
        MediaControllerCompat mediaController = getMediaController();
        return mediaController != null ? mediaController.getPlaybackState() : null;
    }

    /**
     * Any cast video is stopped through STOP_VIDEO_CAST before audio starts. Example: chapter A is
     * paused at 120000 ms and song B is requested, so the save-bookmark prompt appears. Requesting
     * A again skips the prompt and goes straight to setNewMediaListAndPlay.
     */
    protected void playFromMediaId(ArrayList<? extends MediaModel> songsList, String newMediaId, boolean shouldStop) {
        if (VideoCastManager.getInstance().isConnected()) {
            NotificationManager.getInstance().notifyObservers(Notification.STOP_VIDEO_CAST, null);
        }
        if (isPlayingChapterPreviously() && !newMediaId.equals(getCurrentPlayingId())) {
            showSaveBookDialog(songsList, newMediaId, shouldStop);
        } else {
            setNewMediaListAndPlay(songsList, newMediaId, shouldStop);
        }
    }

    /**
     * Same flow, but playlistId travels into the play extras. Unlike the overload above, this one
     * does not send STOP_VIDEO_CAST.
     */
    protected void playFromMediaId(ArrayList<? extends MediaModel> songsList, String newMediaId, boolean shouldStop,
                                   String playlistId) {
        if (isPlayingChapterPreviously() && !newMediaId.equals(getCurrentPlayingId())) {
            showSaveBookDialog(songsList, newMediaId, shouldStop, playlistId);
        } else {
            setNewMediaListAndPlay(songsList, newMediaId, shouldStop, playlistId);
        }
    }

    /**
     * Returns true only when the state is PLAYING or PAUSED, the last reported position is above
     * 0, and the current item's media type is "chapter". Example: PAUSED at 0 ms gives false,
     * BUFFERING at 5000 ms gives false, and PAUSED at 5000 ms on a chapter gives true.
     */
    private boolean isPlayingChapterPreviously() {
        boolean isBookmarkedChapter = false;
        PlaybackStateCompat playbackState = getPlaybackState();
        if (playbackState == null) {
            return isBookmarkedChapter;
        }
        int state = playbackState.getState();
        if (state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_PLAYING) {
            isBookmarkedChapter = getCurrentPosition() > 0;
        } else {
            return isBookmarkedChapter;
        }
        if (isBookmarkedChapter) {
            String mediaType = getMediaTypeFor(getCurrentPlayingId());
            isBookmarkedChapter = !TextUtils.isEmpty(mediaType) && mediaType.equals("chapter");
        }
        return isBookmarkedChapter;
    }

    /**
     * ACTION_NONE means the prompt only offers to save. Neither button triggers any further
     * playback action.
     */
    protected void checkForSaveBookmark() {
        if (isPlayingChapterPreviously()) {
            showSaveBookDialog(ACTION_NONE);
        }
    }

    private void showSaveBookDialog(final ArrayList<? extends MediaModel> songsList, final String newMediaId, final
    boolean shouldStop) {
        // Playback is paused before the prompt so the chapter does not keep advancing while the
        // dialog is open.
        pauseIfRequired();
        // The position is captured once here, so the bookmark saves where playback stood when the
        // prompt appeared, not when the user answered.
        final int currentPosition = getCurrentPosition();
        String songName = getCurrentSongName();
        mFragmentInteractionListener.showAlert(getString(R.string.add_bookmark),
                getString(R.string.do_you_want_to_book_mark_this_chapter, songName), getString(R.string.yes_cap),
                getString(R.string.no),
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // The new media starts only from BookmarkResponseHandler.success. If the
                        // save fails, a toast is shown and the requested item is not played.
                        saveBookmarkAndPlayNext(songsList, newMediaId, shouldStop, currentPosition);
                    }
                },
                new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {
                        // Declining skips the save and moves on, which may still show the
                        // continue-or-restart prompt for the new item.
                        setNewMediaListAndPlay(songsList, newMediaId, shouldStop);
                    }
                },
                false);
    }

    private void showSaveBookDialog(final ArrayList<? extends MediaModel> songsList, final String newMediaId, final
    boolean shouldStop, final String playlistId) {
        pauseIfRequired();
        final int currentPosition = getCurrentPosition();
        String songName = getCurrentSongName();
        mFragmentInteractionListener.showAlert(getString(R.string.add_bookmark),
                getString(R.string.do_you_want_to_book_mark_this_chapter, songName), getString(R.string.yes_cap),
                getString(R.string.no),
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // The handler is built here directly so it can carry playlistId. The
                        // chapter id is read when the user taps yes, while the position was
                        // captured before the dialog opened.
                        NetworkManager.getInstance(getActivity()).setBookmark(getActivity(),
                                new BookmarkResponseHandler(songsList, newMediaId, shouldStop,
                                        getCurrentPlayingId(), currentPosition, playlistId),
                                getCurrentPlayingId(), currentPosition, TAG);
                    }
                },
                new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {
                        setNewMediaListAndPlay(songsList, newMediaId, shouldStop, playlistId);
                    }
                },
                false);
    }

    /**
     * Returns "" when there is no controller or metadata. String.valueOf turns a null title into
     * the text "null".
     */
    private String getCurrentSongName() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController != null) {
            MediaMetadataCompat metadata = mediaController.getMetadata();
            if (metadata != null) {
                return String.valueOf(metadata.getDescription().getTitle());
            }
        }
        return "";
    }

    private void showSaveBookDialog(final int action) {
        pauseIfRequired();
        final int currentPosition = getCurrentPosition();
        String songName = getCurrentSongName();
        mFragmentInteractionListener.showAlert(getString(R.string.add_bookmark),
                getString(R.string.do_you_want_to_book_mark_this_chapter, songName), getString(R.string.yes_cap),
                getString(R.string.no),
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // The follow-up action runs only after the server confirms the save. On
                        // failure, only the failure toast appears.
                        saveBookmarkPerformAction(currentPosition, action);
                    }
                },
                new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {
                        // Without saving, the skip action runs at once, still going through the
                        // bookmark check for the target item.
                        performActionAfterBookmark(action);
                    }
                }, false);
    }

    /**
     * The handler records the current chapter id and the given position. On success it plays
     * newMediaId with an empty playlist id.
     */
    protected void saveBookmarkAndPlayNext(ArrayList<? extends MediaModel> songsList, String newMediaId, boolean
            shouldStop, int currentPosition) {
        NetworkManager.getInstance(getActivity()).setBookmark(getActivity(), new BookmarkResponseHandler(songsList,
                newMediaId, shouldStop, getCurrentPlayingId(), currentPosition), getCurrentPlayingId(),
                currentPosition, TAG);

    }

    /**
     * Passes the action to the handler so the skip runs after a confirmed save.
     */
    protected void saveBookmarkPerformAction(int currentPosition, int action) {
        NetworkManager.getInstance(getActivity()).setBookmark(getActivity(), new BookmarkResponseHandler(
                getCurrentPlayingId(), currentPosition, action), getCurrentPlayingId(), currentPosition, TAG);

    }

    /**
     * The two-argument handler leaves mNewMediaId null and the action 0, so a successful save only
     * updates the local chapter and broadcasts BOOKMARK_CHANGED.
     */
    protected void saveBookmarkAt(int currentPosition) {
        NetworkManager.getInstance(getActivity()).setBookmark(getActivity(), new BookmarkResponseHandler(
                getCurrentPlayingId(), currentPosition), getCurrentPlayingId(), currentPosition, TAG);
    }

    /**
     * Returns the last reported PlaybackStateCompat position, which is in milliseconds, or 0 when
     * there is no state. The long is narrowed to int, which holds values up to about 24.8 days.
     */
    protected int getCurrentPosition() {
        PlaybackStateCompat playbackState = getPlaybackState();
        if (playbackState != null) {
            return (int) playbackState.getPosition();
        }
        return 0;
    }

    protected void pauseIfRequired() {
        PlaybackStateCompat playbackState = getPlaybackState();
        if (playbackState == null) {
            return;
        }
        int state = playbackState.getState();
        // Only PLAYING and BUFFERING are paused, so paused, stopped or absent playback issues no
        // command.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            pause();
        }
    }

    private void setNewMediaListAndPlay(ArrayList<? extends MediaModel> songsList, final String newMediaId, final boolean shouldStop) {
        // The provider's list is replaced only when the requested id is not already the current
        // item. Requesting the playing item keeps its existing list.
        if (songsList != null && !isCurrentPlaying(newMediaId)) {
            MusicProvider.getInstance(getActivity()).setSongsList(songsList);
        }
        if (isChapter(newMediaId)) {
            Chapter chapter = getChapter(newMediaId);
            // When the id is a chapter but its metadata cannot be found, nothing is played.
            if (chapter == null) {
                return;
            }
            // shouldContinuePlaying holds the user's earlier continue-or-restart answer, so no
            // prompt is shown once that choice is recorded.
            if (chapter.shouldContinuePlaying()) {
                playNewMedia(newMediaId, shouldStop);
            } else if (chapter.isBookmarked() && chapter.getBookMarkTime() > 0 && !newMediaId
                    .equals(getCurrentPlayingId())) {
                mFragmentInteractionListener.showAlert(getString(R.string.bookmarked_chapter),
                        getString(R.string.continue_to_listen_from_the_point_you_left),
                        getString(R.string.continue_txt),
                        getString(R.string.start_again),
                        new AlertDialogFragment.AlertPositiveActionListener() {
                            @Override
                            public void onPositiveAction() {

                                // The choice is written to the chapter in MusicProvider before the
                                // play command is sent.
                                setContinueBookmark(newMediaId, true);
                                playNewMedia(newMediaId, shouldStop);
                            }
                        },
                        new AlertDialogFragment.AlertNegativeActionListener() {
                            @Override
                            public void onNegativeAction() {
                                setContinueBookmark(newMediaId, false);
                                playNewMedia(newMediaId, shouldStop);
                                // Restarting clears the server bookmark after the play command.
                                // Only a confirmed response resets the local bookmark to 0 and
                                // unbookmarked.
                                clearBookmarkFromChapter(newMediaId);
                            }
                        },
                        false);
            } else {
                playNewMedia(newMediaId, shouldStop);
            }
        } else {
            playNewMedia(newMediaId, shouldStop);
        }
    }

    /**
     * Same decision path as the overload above, with playlistId passed to every play command.
     */
    private void setNewMediaListAndPlay(ArrayList<? extends MediaModel> songsList, final String newMediaId, final
    boolean shouldStop, String playlistId) {
        if (songsList != null && !isCurrentPlaying(newMediaId)) {
            MusicProvider.getInstance(getActivity()).setSongsList(songsList);
        }
        if (isChapter(newMediaId)) {
            Chapter chapter = getChapter(newMediaId);
            if (chapter == null) {
                return;
            }
            if (chapter.shouldContinuePlaying()) {
                playNewMedia(newMediaId, shouldStop, playlistId);
            } else if (chapter.isBookmarked() && chapter.getBookMarkTime() > 0 && !newMediaId
                    .equals(getCurrentPlayingId())) {
                mFragmentInteractionListener.showAlert(getString(R.string.bookmarked_chapter),
                        getString(R.string.continue_to_listen_from_the_point_you_left),
                        getString(R.string.continue_txt),
                        getString(R.string.start_again),
                        new AlertDialogFragment.AlertPositiveActionListener() {
                            @Override
                            public void onPositiveAction() {
                                setContinueBookmark(newMediaId, true);
                                playNewMedia(newMediaId, shouldStop, playlistId);
                            }
                        },
                        new AlertDialogFragment.AlertNegativeActionListener() {
                            @Override
                            public void onNegativeAction() {
                                setContinueBookmark(newMediaId, false);
                                playNewMedia(newMediaId, shouldStop, playlistId);
                                clearBookmarkFromChapter(newMediaId);
                            }
                        },
                        false);
            } else {
                playNewMedia(newMediaId, shouldStop, playlistId);
            }
        } else {
            playNewMedia(newMediaId, shouldStop, playlistId);
        }
    }

    /**
     * The server call takes an array, so the single id is wrapped. isAdded guards both paths
     * because the reply can arrive after the fragment is gone. Unlike a successful save, this path
     * does not broadcast BOOKMARK_CHANGED.
     */
    private void clearBookmarkFromChapter(final String newMediaId) {
        String[] bookmarkedChapterIds = {newMediaId};
        ResponseCallback<GenericResponse<Bookmark>> callback = new ResponseCallback<GenericResponse<Bookmark>>() {
            @Override
            public void success(GenericResponse<Bookmark> response) {
                if (!isAdded()) {
                    return;
                }
                if (response != null && response.isValidResponse()) {
                    updateBookmarkPositionForChapter(newMediaId, 0, false);
                } else {
                    Toast.makeText(getActivity(), R.string.failed_to_unbookmark, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.failed_to_unbookmark, Toast.LENGTH_SHORT).show();
            }
        };
        NetworkManager.getInstance(getActivity()).unBookmarkChapters(getActivity(), bookmarkedChapterIds, callback, TAG);
    }

    /**
     * The flag is updated on the chapter object and then written back through updateMusic, so
     * later reads of that id see it.
     */
    private void setContinueBookmark(String newMediaId, boolean shouldContinue) {
        Chapter chapter = getChapter(newMediaId);
        if (chapter == null) {
            return;
        }
        chapter.setShouldContinuePlaying(shouldContinue);
        MusicProvider.getInstance(getActivity()).updateMusic(chapter);
    }

    /**
     * Returns null unless the provider's metadata for the id is ChapterMediaMetaData. The
     * instanceof check also rejects null, and the wrapped media item is cast to Chapter.
     */
    private Chapter getChapter(String newMediaId) {
        DevoteMediaMetadata metaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(newMediaId);
        ChapterMediaMetaData chapterMetaData = null;
        if (metaData != null && metaData instanceof ChapterMediaMetaData) {
            chapterMetaData = (ChapterMediaMetaData) metaData;
        }
        return chapterMetaData != null ? (Chapter) chapterMetaData.getMediaItem() : null;
    }

    /**
     * Playback side reads "extra_key_should_stop" and "extra_key_playlist_id" from the extras.
     * This overload always sends an empty playlist id. Without a controller, the request is
     * silently dropped.
     */
    private void playNewMedia(String newMediaId, boolean shouldStop) {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("extra_key_should_stop", shouldStop);
        extras.putString("extra_key_playlist_id", "");
        mediaController.getTransportControls().playFromMediaId(newMediaId, extras);
    }

    private void playNewMedia(String newMediaId, boolean shouldStop, String playlistId) {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("extra_key_should_stop", shouldStop);
        extras.putString("extra_key_playlist_id", playlistId);
        mediaController.getTransportControls().playFromMediaId(newMediaId, extras);
    }

    /**
     * A chapter is recognised only by the exact media type "chapter" from MusicProvider. An empty
     * or null type counts as not a chapter.
     */
    protected boolean isChapter(String newMediaId) {
        String mediaType = getMediaTypeFor(newMediaId);
        return !TextUtils.isEmpty(mediaType) && mediaType.equals("chapter");
    }

    protected String getMediaTypeFor(String mediaId) {
        return MusicProvider.getInstance(getActivity()).getMediaTypeFor(mediaId);
    }

    protected void pause() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }
        mediaController.getTransportControls().pause();
    }

    protected void play() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }
        mediaController.getTransportControls().play();
    }

    /**
     * A partly played chapter first gets the save-bookmark prompt, with ACTION_PREVIOUS queued for
     * after it.
     */
    protected void skipToPreviousSong() {
        if (isPlayingChapterPreviously()) {
            showSaveBookDialog(ACTION_PREVIOUS);
        } else {
            checkForBookmarkAndPlayPrevious();
        }
    }

    private void checkForBookmarkAndPlayPrevious() {
        // The bookmark check runs against the id predicted by getPreviousMediaId, while the actual
        // skip is left to the session's skipToPrevious.
        final String newMediaId = getPreviousMediaId();
        if (isChapter(newMediaId)) {
            Chapter chapter = getChapter(newMediaId);
            if (chapter == null) {
                return;
            }
            // Same three-way choice as setNewMediaListAndPlay: a recorded choice skips straight
            // away, a bookmarked chapter other than the current one prompts, and anything else
            // skips.
            if (chapter.shouldContinuePlaying()) {
                sendSkipPreviousCommand();
            } else if (chapter.isBookmarked() && chapter.getBookMarkTime() > 0 && !newMediaId.equals
                    (getCurrentPlayingId())) {
                mFragmentInteractionListener.showAlert(getString(R.string.bookmarked_chapter),
                        getString(R.string.continue_to_listen_from_the_point_you_left),
                        getString(R.string.continue_txt),
                        getString(R.string.start_again),
                        new AlertDialogFragment.AlertPositiveActionListener() {
                            @Override
                            public void onPositiveAction() {
                                setContinueBookmark(newMediaId, true);
                                sendSkipPreviousCommand();
                            }
                        },
                        new AlertDialogFragment.AlertNegativeActionListener() {
                            @Override
                            public void onNegativeAction() {
                                setContinueBookmark(newMediaId, false);
                                sendSkipPreviousCommand();
                                clearBookmarkFromChapter(newMediaId);
                            }
                        },
                        false);
            } else {
                sendSkipPreviousCommand();
            }
        } else {
            sendSkipPreviousCommand();
        }
    }

    private void checkForBookmarkAndPlayNext() {
        // The bookmark check uses the id predicted by getNextMediaId, and the move itself is the
        // session's skipToNext.
        final String newMediaId = getNextMediaId();
        if (isChapter(newMediaId)) {
            Chapter chapter = getChapter(newMediaId);
            if (chapter == null) {
                return;
            }
            if (chapter.shouldContinuePlaying()) {
                sendSkipNextCommand();
            } else if (chapter.isBookmarked() && chapter.getBookMarkTime() > 0 && !newMediaId.equals
                    (getCurrentPlayingId())) {
                mFragmentInteractionListener.showAlert(getString(R.string.bookmarked_chapter),
                        getString(R.string.continue_to_listen_from_the_point_you_left),
                        getString(R.string.continue_txt),
                        getString(R.string.start_again),
                        new AlertDialogFragment.AlertPositiveActionListener() {
                            @Override
                            public void onPositiveAction() {

                                setContinueBookmark(newMediaId, true);
                                sendSkipNextCommand();
                            }
                        },
                        new AlertDialogFragment.AlertNegativeActionListener() {
                            @Override
                            public void onNegativeAction() {
                                setContinueBookmark(newMediaId, false);
                                sendSkipNextCommand();
                                clearBookmarkFromChapter(newMediaId);
                            }
                        },
                        false);
            } else {
                sendSkipNextCommand();
            }
        } else {
            sendSkipNextCommand();
        }
    }

    /**
     * Takes the current item's queue index plus one and wraps to the first item past the end.
     * Example: in a queue of 3 items with the current item at index 2, 3 is not below 3, so item 0
     * is used.
     */
    private String getNextMediaId() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return null;
        }
        List<MediaSessionCompat.QueueItem> queue = mediaController.getQueue();
        int index = QueueHelper.getMusicIndexOnQueue(queue, getCurrentPlayingId());
        index++;
        String nextMediaId = queue.get(index < queue.size() ? index : 0).getDescription().getMediaId();
        return nextMediaId;
    }

    /**
     * Takes the current item's index minus one and clamps at 0 instead of wrapping. Example: index
     * 3 gives item 2, while index 1 or 0 gives item 0.
     */
    private String getPreviousMediaId() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return null;
        }
        List<MediaSessionCompat.QueueItem> queue = mediaController.getQueue();
        int index = QueueHelper.getMusicIndexOnQueue(queue, getCurrentPlayingId());
        index--;
        String previousMediaId = queue.get(index > 0 ? index : 0).getDescription().getMediaId();
        return previousMediaId;
    }

    protected void sendSkipPreviousCommand() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }
        mediaController.getTransportControls().skipToPrevious();
    }

    protected void skipToNextSong() {
        if (isPlayingChapterPreviously()) {
            showSaveBookDialog(ACTION_NEXT);
        } else {
            checkForBookmarkAndPlayNext();
        }
    }

    protected void sendSkipNextCommand() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }
        mediaController.getTransportControls().skipToNext();

    }

    protected void stop() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }
        mediaController.getTransportControls().stop();
    }


    /**
     * Returns false when there is no controller, no metadata, or an empty current id, so only a
     * real, equal id gives true.
     */
    protected boolean isCurrentPlaying(String mediaId) {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return false;
        }
        MediaMetadataCompat metadata = mediaController
                .getMetadata();
        if (metadata == null) {
            return false;
        }
        String currentId = metadata.getDescription()
                .getMediaId();
        if (TextUtils.isEmpty(currentId)) {
            return false;
        }
        return currentId.equals(mediaId);
    }

    /**
     * Returns null when no controller or metadata exists, and callers comparing ids must allow for
     * that.
     */
    protected String getCurrentPlayingId() {
        Log.d("BasePlayer Fragment", "getCurrentPlayingId called");

        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return null;
        }
        MediaMetadataCompat metadata = mediaController
                .getMetadata();
        if (metadata == null) {
            return null;
        }
        return metadata.getDescription()
                .getMediaId();
    }

    /**
     * Controls are shown only when a controller, metadata and state all exist and the state is not
     * ERROR, NONE or STOPPED. PLAYING, PAUSED and BUFFERING all show them.
     */
    protected boolean shouldShowControls() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null ||
                mediaController.getMetadata() == null ||
                mediaController.getPlaybackState() == null) {
            return false;
        }
        switch (mediaController.getPlaybackState().getState()) {
            case PlaybackStateCompat.STATE_ERROR:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                return false;
            default:
                return true;
        }
    }

    protected void showErrorMessage(String title, String message) {
        // Shows an alert with only an OK button that does nothing on tap. The negative label is
        // empty and its listener is null.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                    }
                },
                null,
                false);
    }

    /**
     * Only ACTION_NEXT and ACTION_PREVIOUS do anything. Both still go through the bookmark check
     * for the target item rather than skipping directly.
     */
    private void performActionAfterBookmark(int action) {
        switch (action) {
            case ACTION_NEXT:
                checkForBookmarkAndPlayNext();
                break;
            case ACTION_PREVIOUS:
                checkForBookmarkAndPlayPrevious();
                break;
        }
    }

    /**
     * Keeps the local chapter in step with the server after a save, or after a clear with position
     * 0 and false.
     */
    private void updateBookmarkPositionForChapter(String newMediaId, int bookMarkPosition, boolean isBookmarked) {
        Chapter chapter = getChapter(newMediaId);
        if (chapter == null) {
            return;
        }
        chapter.setBookMarkTime(bookMarkPosition);
        chapter.setBookmarked(isBookmarked);
        MusicProvider.getInstance(getActivity()).updateMusic(chapter);
    }

    @Override
    public void update(Notification notification, Bundle data) {
        // Notifications with a null bundle are ignored. MEDIA_CONTROLLER_CONNECTED only registers
        // the controller callback and does not replay the current state the way onConnected does.
        super.update(notification, data);
        switch (notification) {
            case FAVORITE_CHANGED: {
                if (data != null) {
                    onFavoriteStatusChanged(data.getString("key_media_id"), data.getBoolean("key_is_favorite"),
                            data.getBoolean("mantra_group_favorite"));
                }
            }
            break;
            case PLAYLIST_FAVORITE_CHANGED:
                if (data != null) {
                    onPlaylistFavoriteStatusChanged((Playlist) data.getParcelable("playlist"),
                            data.getBoolean("key_is_favorite"));
                }
                break;
            case BOOKMARK_CHANGED:
                if (data != null) {
                    onBookmarkedChanges(data.getString("key_media_id"), data.getBoolean("Bookmark"));
                }
                break;
            case VIDEO_META_CHANGED: {
                if (data != null) {
                    onVideoMetaChanged((Video) data.getParcelable("key_extra_video_meta"));
                }
            }
            break;
            case VIDEO_PLAY_STATE_CHANGED:
                if (data != null) {
                    onVideoPlayStateChanged((PlaybackStateCompat) data.getParcelable(
                            "key_extra_video_play_state"));
                }
                break;
            case VIDEO_CAST_PLAY_STATE_CHANGED:
                if (data != null) {
                    onVideoCastPlayStateChanged(data.getInt("state"),
                            data.getInt
                            ("idlereson"));
                }
                break;
            case MEDIA_CONTROLLER_CONNECTED:
                registerControllerCallback();
                break;
        }
    }

    /**
     * Can receive null when onConnected replays a controller whose playback state is absent.
     */
    protected abstract void onPlaybackStateChanged(PlaybackStateCompat playBackState);

    protected abstract void onMetadataChanged(MediaMetadataCompat mediaMetadata);

    protected abstract void onFavoriteStatusChanged(String newMediaId, boolean isFavorite, boolean isGroupFavorite);

    protected abstract void onPlaylistFavoriteStatusChanged(Playlist playlist,
                                                            boolean isPlaylistFavorite);

    protected abstract void onBookmarkedChanges(String newMediaId, boolean isBookmarked);

    protected abstract void onVideoPlayStateChanged(PlaybackStateCompat playbackState);

    protected abstract void onVideoCastPlayStateChanged(int state, int idleReason);

    protected abstract void onVideoMetaChanged(Video videoMeta);

    /**
     * After broadcasting the change, "fav_clicked" acts as a one-shot flag: when true, it is reset
     * to false and one rate-and-review request is sent. The media must be a Video when its type is
     * "video", a Chapter when it is "chapter", and a SongModel otherwise, because the log methods
     * cast to those types.
     */
    protected void notifyFavoriteStatus(MediaModel media) {
        Bundle data = new Bundle();
        data.putString("key_media_id", media.getId());
        data.putBoolean("key_is_favorite", media.isFavorited());
        data.putBoolean("mantra_group_favorite", media.getIsGroupFavorited());
        NotificationManager.getInstance().notifyObservers(Notification.FAVORITE_CHANGED, data);

        String sharedPrefernceKey = "fav_clicked";
        boolean isFavoriteClicked = PreferenceUtils.getBooleanFromSharedPreference(getActivity(), sharedPrefernceKey);
        if (isFavoriteClicked) {
            PreferenceUtils.saveBooleanIntoSharedPreference(getActivity(), sharedPrefernceKey, false);
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
        }
        if (media.getMediaType().equals("video")) {
            logVideoFavUnFavEvent(media);
        } else {
            logSongFavUnFavEvent(media);
        }
    }

    /**
     * Unlike media favorites, no preference gate applies here, so every favorite request sends
     * SHOW_RATE_AND_REVIEW_DIALOG, while unfavoriting sends none.
     */
    protected void notifyFavoriteStatusForPlaylist(Playlist playlist) {
        Bundle data = new Bundle();
        data.putParcelable("playlist", playlist);
        data.putBoolean("key_is_favorite", playlist.isFavorited());
        NotificationManager.getInstance().notifyObservers(Notification.PLAYLIST_FAVORITE_CHANGED, data);

        // Show Rate & Review dialog only while marking favorite
        if (playlist.isFavorited()) {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
        }
    }

    /**
     * Other observers receive the id under "key_media_id" and the state under "Bookmark". These
     * are the same keys that update reads for BOOKMARK_CHANGED.
     */
    protected void notifyBookmarkStatus(String newMediaId, boolean isBookmarked) {
        Bundle data = new Bundle();
        data.putString("key_media_id", newMediaId);
        data.putBoolean("Bookmark", isBookmarked);
        NotificationManager.getInstance().notifyObservers(Notification.BOOKMARK_CHANGED, data);
    }

    /**
     * Plays the video through the video controller, or offers to add it to the cast queue when casting
     */
    public void playVideo(String videoId, String mediaType, Video videoMeta, String playlistId, boolean autoPlay, boolean
            fullScreen) {
        // mCastManager comes from onStart, so this must not be called before the fragment starts.
        if (mCastManager.isConnected()) {
            showAddToQueueDialog(videoId, mediaType, videoMeta, playlistId, autoPlay, fullScreen);
        } else if (mVideoController != null) {
            mVideoController.playVideo(videoId, mediaType, videoMeta, playlistId, autoPlay, fullScreen);
        }
    }

    public void playCastVideo(String videoId, Playlist playlistId, Video videoMeta, boolean autoPlay, boolean
            fullScreen) {
        if (mCastManager.isConnected()) {
            showAddToQueueDialog(videoId, playlistId, videoMeta, autoPlay, fullScreen);
        } else if (mVideoController != null) {
            mVideoController.playVideo(videoId, playlistId, videoMeta, autoPlay, fullScreen);
        }
    }

    /**
     * This overload never checks the cast session and always goes to the local video controller.
     */
    public void playVideo(String videoId, Playlist playlist, Video videoMeta, boolean autoPlay, boolean
            fullScreen) {
        if (mVideoController != null) {
            mVideoController.playVideo(videoId, playlist, videoMeta, autoPlay, fullScreen);
        }
    }

    /**
     * Shows the dialog for adding a video to the cast queue
     */
    private void showAddToQueueDialog(final String videoId, String mediaType, Video videoMeta, String
            playlistId, final boolean autoPlay, final boolean fullScreen) {
        // The dialog is not shown when there is no activity or it is finishing, since its fragment
        // manager comes from that activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        CastAddToQueueDialog addToQueueDialog = CastAddToQueueDialog.newInstance(videoId,
                mediaType, videoMeta, playlistId, autoPlay, fullScreen);
        // The dialog receives the same video controller this fragment uses.
        addToQueueDialog.setVideoController(mVideoController);
        addToQueueDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Shows the dialog for adding a video of a playlist to the cast queue
     */
    public void showAddToQueueDialog(String videoId, Playlist playlistId, Video videoMeta, final boolean autoPlay,
                                     final boolean fullScreen) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        CastAddToQueueDialog addToQueueDialog = CastAddToQueueDialog.newInstance(videoId,
                playlistId, videoMeta, autoPlay, fullScreen);
        addToQueueDialog.setVideoController(mVideoController);
        addToQueueDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    public void pauseCastVideo() {
        try {
            // Cast exceptions are printed and swallowed, so a failed pause leaves no trace for the
            // caller.
            mCastManager.pause();
        } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
            e.printStackTrace();
        }
    }

    public void playCastVideo() {
        try {

            mCastManager.play();
        } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
            e.printStackTrace();
        }
    }

    public void queueJumpToItem(MediaQueueItem item, MediaModel video) {
        try {
            // The queue item is chosen by its cast item id, and the media is sent as JSON custom
            // data built by CastUtils.
            mCastManager.queueJumpToItem(item.getItemId(), CastUtils.getJsonObject(video));
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the cast playback when casting, otherwise the local video player
     */
    protected void pauseVideo() {

        // While casting, only the cast playback is paused and the local video controller is left
        // alone.
        if (mCastManager.isConnected()) {
            try {
                mCastManager.pause();
            } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                e.printStackTrace();
            }
        } else if (mVideoController != null) {
            mVideoController.pause();
        }


    }

    /**
     * Closes the video player
     */
    protected void closeVideoPlayer() {
        if (mVideoController != null) {
            mVideoController.close();
        }
    }

    /**
     * Returns the id of the currently playing video, or null if there is none
     */
    protected String getCurrentPlayingVideoId() {
        if (mVideoController != null) {
            Video videoMeta = mVideoController.getVideoMeta();
            if (videoMeta != null) {
                return videoMeta.getId();
            }
        }
        return null;
    }

    private void launchLoginScreen() {
        // Uses the activity both to build and to start the intent, so the fragment must be
        // attached when this is called.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Returns the video meta of the currently playing video, or null
     */
    protected Video getCurentPlayingVideo() {
        if (mVideoController != null) {
            return mVideoController.getVideoMeta();
        }
        return null;
    }

    /**
     * Returns the video playback state, or null
     */
    protected PlaybackStateCompat getVideoPlaybackState() {
        if (mVideoController != null) {
            return mVideoController.getPlaybackState();
        }
        return null;
    }

    /**
     * The display name comes from Chapter.getName for chapters and SongModel.getName otherwise.
     * The event is logged under category "Song", with the name stored under "Song_Name".
     */
    private void logSongFavUnFavEvent(MediaModel media) {
        String songName = "";
        if (media.getMediaType().equals("chapter")) {
            songName = ((Chapter) media).getName();
        } else {
            songName = ((SongModel) media).getName();
        }
        String eventAction, action;
        if (media.isFavorited()) {
            eventAction = "Song_Favourited";
            action = "Favourite Added";
        } else {
            eventAction = "SOng_Un_Favourited";
            action = "Unfavourited";
        }
        logEvent("Song", action, eventAction, songName, media.getMediaType(), "Song_Name");
    }


    /**
     * The media is cast to Video to read its name, which is logged under "Video_Name" in category
     * "Video".
     */
    private void logVideoFavUnFavEvent(MediaModel media) {
        String eventAction, action;
        if (media.isFavorited()) {
            eventAction = "Video_Favourited";
            action = "Favourite Added";
        } else {
            eventAction = "Video_Un_Favourited";
            action = "Unfavourited";
        }
        String videoName = ((Video) media).getName();
        logEvent("Video", action, eventAction, videoName, media.getMediaType(), "Video_Name");
    }

    private void logEvent(String category, String action, String eventAction,
                          String song_name, String media_type, String event_name) {
        // The map holds exactly two entries: the name under event_name and the media type under
        // "Type".
        Map<String, String> map = new HashMap<>();
        map.put(event_name, song_name);
        map.put("Type", media_type);
        DevoteTracker.get().logEvent(category, action, eventAction, map, true);

    }


    /**
     * Reply handler for a bookmark save. It always records the chapter id and position, and
     * optionally holds either a pending switch to new media or a pending skip action to run after
     * success.
     */
    private class BookmarkResponseHandler implements ResponseCallback<GenericResponse<ArrayList<Bookmark>>> {

        private ArrayList<? extends MediaModel> mSongsList;
        private String mNewMediaId;
        private boolean mShouldStop;
        private String mBookmarkChapterId;
        private int mBookmarkPosition;
        private int mActionAfterBookmark;
        // Empty without a playlist, as playback sends it then.
        private String mPlaylistId = "";

        public BookmarkResponseHandler(ArrayList<? extends MediaModel> songsList,
                                       String newMediaId,
                                       boolean shouldStop,
                                       String bookmarkChapterId,
                                       int bookmarkPosition) {
            mSongsList = songsList;
            mNewMediaId = newMediaId;
            mShouldStop = shouldStop;
            mBookmarkChapterId = bookmarkChapterId;
            mBookmarkPosition = bookmarkPosition;
        }

        public BookmarkResponseHandler(ArrayList<? extends MediaModel> songsList, String newMediaId,
                                       boolean shouldStop, String bookmarkChapterId, int bookmarkPosition,
                                       String playlistId) {
            this(songsList, newMediaId, shouldStop, bookmarkChapterId, bookmarkPosition);
            mPlaylistId = playlistId;
        }

        /**
         * Used for a plain save: mNewMediaId stays null and the action stays 0, so success
         * performs no playback step.
         */
        public BookmarkResponseHandler(String bookmarkChapterId, int bookmarkPosition) {
            mBookmarkChapterId = bookmarkChapterId;
            mBookmarkPosition = bookmarkPosition;
        }

        public BookmarkResponseHandler(String bookmarkChapterId, int bookmarkPosition, int actionAfterBookmark) {
            mBookmarkChapterId = bookmarkChapterId;
            mBookmarkPosition = bookmarkPosition;
            mActionAfterBookmark = actionAfterBookmark;
        }

        @Override
        public void success(GenericResponse<ArrayList<Bookmark>> response) {
            if (!isAdded()) {
                return;
            }
            // A reply counts as success only if it is non-null, valid and carries at least one
            // bookmark. An empty data list gets the failure toast.
            if (response != null && response.isValidResponse() && response.getData().size() > 0) {
                Toast.makeText(getActivity(), R.string.bookmark_added_successfully, Toast.LENGTH_SHORT).show();
                updateBookmarkPositionForChapter(mBookmarkChapterId, mBookmarkPosition, true);
                notifyBookmarkStatus(mBookmarkChapterId, true);
                // Handlers built with a new media id resume that play. Otherwise the stored action
                // runs, which does nothing for 0 or ACTION_NONE.
                if (!TextUtils.isEmpty(mNewMediaId)) {
                    // This re-runs the full play path, so a bookmarked target can still raise the
                    // continue-or-restart prompt.
                    setNewMediaListAndPlay(mSongsList, mNewMediaId, mShouldStop, mPlaylistId);
                } else {
                    performActionAfterBookmark(mActionAfterBookmark);
                }
            } else {
                Toast.makeText(getActivity(), R.string.bookmark_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void failure(ErrorResponse errorResponse) {
            if (!isAdded()) {
                return;
            }
            Toast.makeText(getActivity(), R.string.bookmark_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void registerVideoCastConsumer() {
        VideoCastManager.getInstance().addVideoCastConsumer(mCastConsumer);
    }

    public void unRegisterVideoCastConsumer() {
        VideoCastManager.getInstance().removeVideoCastConsumer(mCastConsumer);
    }

    /**
     * The callbacks are stored before the listeners are attached, so the first relayed event
     * already finds them.
     */
    public void registerVideoCastCallback(VideoCastCallbacks videoCastCallbacks) {
        mVideoCastCallbacks = videoCastCallbacks;
        registerVideoCastConsumer();
        registerDataChangedListener();
    }


    /**
     * Clearing the callbacks first means any event that arrives during teardown is dropped by the
     * null checks. Unregistering passes null to the provider's listener setter.
     */
    public void unRegisterVideoCastCallback() {
        mVideoCastCallbacks = null;
        unRegisterVideoCastConsumer();
        unRegisterDataChangedListener();
    }

    public void registerDataChangedListener() {
        QueueDataProvider provider = QueueDataProvider.getInstance();
        provider.setOnQueueDataChangedListener(mOnQueueDataChangedListener);
    }

    public void unRegisterDataChangedListener() {
        QueueDataProvider provider = QueueDataProvider.getInstance();
        provider.setOnQueueDataChangedListener(null);
    }

    /**
     * Scans the queue in order and returns the first item whose custom data decodes to media with
     * the same id as video. Items without media or custom data are skipped, and null is returned
     * when nothing matches or when video's id is null.
     */
    public MediaQueueItem getMediaQueueItemId(Video video) {
        MediaQueueItem mediaQueueItem = null;
        List<MediaQueueItem> queueItems = QueueDataProvider.getInstance().getItems();
        for (MediaQueueItem item : queueItems) {
            if (item.getMedia() != null && item.getMedia().getCustomData() != null) {
                MediaModel videoTemp = CastUtils.getVideo(item.getMedia().getCustomData());
                if (videoTemp != null && videoTemp.getId() != null && videoTemp.getId().equals(video.getId())) {
                    mediaQueueItem = item;
                    return mediaQueueItem;
                }
            }
        }
        return mediaQueueItem;
    }

}
