/*
 * Keeps at most one player fragment, under a fixed tag in the drag view container, and one list
 * fragment, under another tag in the list container, and swaps them as videos are picked. Each
 * start goes the same way: the player is created or reused, the list is replaced or told the new
 * video, then HomeActivity gets the video and playlist id. mPlaylist and mCurrentVideo are shared
 * with playNext and playPrevious, which step through the playlist from the current video. A close
 * from the panel calls release, which clears every field, so the next play builds a new player.
 * init must run before anything that reaches the fragment manager or the panel.
 */
package com.quavidor.shakti.ui.fragment;

import android.support.v4.media.session.PlaybackStateCompat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.cast.MediaQueueItem;
import com.quavidor.shakti.R;
import com.quavidor.shakti.draggablepanel.DraggableView;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.ui.VideoController;
import com.quavidor.shakti.ui.VideoPlayerEventsListener;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.interfaces.OnMenuOpenedListener;
import com.quavidor.shakti.ui.mydownloads.VideoDownloadListFragment;
import com.quavidor.shakti.ui.myfavourites.VideoFavoriteListFragment;
import com.quavidor.shakti.ui.videos.VideoListFragment;

/**
 * The video player of the home screen: a TextureVideoFragment in the drag view of the
 * DraggableView and, below it, the list the video was picked from (a deity's videos, a playlist,
 * the downloads or the favourites), in its in-player mode. HomeActivity passes it the panel's
 * drag events and the cast mini controller calls; it tells HomeActivity, as the VideoController,
 * which video plays and in which state, so every video list can show it.
 */
public class VideoMiniPlayer implements VideoController.Callback, OnMenuOpenedListener {
    /**
     * These tags let addVideoFragment find a player left from earlier, and let other code look
     * both fragments up by name.
     */
    private static final String TAG_PLAYER = VideoMiniPlayer.class.getName() + ".player";
    private static final String TAG_LIST = VideoMiniPlayer.class.getName() + ".list";
    /**
     * The only two list types createListFragment tells apart; every other value, null included,
     * means a deity's video list.
     */
    private static final String VIDEO_LIST_DOWNLOAD = "video_list_download";
    private static final String VIDEO_LIST_FAVORITE = "video_list_favorite";

    /**
     * Hosts the fragment manager and receives the current video and playback state; the
     * constructor sets it and each init sets it again.
     */
    private HomeActivity mActivity;
    /**
     * Null until init, so minimize does nothing and isMaximized answers false before then.
     */
    private DraggableView mDraggableView;
    private VideoPlayerEventsListener mVideoPlayerEventsListener;
    /**
     * Null before the first play and after release; every forwarding method below checks it, so
     * calls in that time are dropped.
     */
    private TextureVideoFragment mVideoFragment;
    /**
     * The fragment now in the list container; release clears it.
     */
    private Fragment mListFragment;
    /**
     * The playlist shown below the player, or null for other lists.
     */
    private Playlist mPlaylist;
    /**
     * The last video passed to onVideoStarted; playFromPlaylist finds its place in the playlist by
     * this video's id.
     */
    private Video mCurrentVideo;

    public VideoMiniPlayer(HomeActivity activity) {
        mActivity = activity;
    }

    /**
     * Kept so a player created later by addVideoFragment gets it too, and passed at once to any
     * player already shown.
     */
    public void setVideoPlayerEventsListener(VideoPlayerEventsListener videoPlayerEventsListener) {
        mVideoPlayerEventsListener = videoPlayerEventsListener;
        if (mVideoFragment != null) {
            mVideoFragment.setVideoPlayerEventsListener(videoPlayerEventsListener);
        }
    }

    /**
     * Starts the player with a video picked from a list of the given type ("video_list_download",
     * "video_list_favorite", or any other value for a deity's videos).
     */
    public void init(HomeActivity activity, DraggableView draggableView, String videoId, String deityId,
                     Video video, String videoListType, boolean isPravachan) {
        // Both fields must be set before addVideoFragment, since getFragmentManager reads
        // mActivity.
        mActivity = activity;
        mDraggableView = draggableView;
        addVideoFragment(deityId, videoId, video);
        // Not a playlist, so playNext and playPrevious will do nothing.
        mPlaylist = null;
        setListFragment(createListFragment(deityId, video, videoListType, isPravachan));
        onVideoStarted(video, null);
    }

    /**
     * Starts the player with a video of the playlist, which is shown below it. The player opens
     * the same way for a deep link.
     */
    public void init(HomeActivity activity, DraggableView draggableView, String videoId, Playlist playlist,
                     Video video, boolean isFromDeepLink) {
        // Same order as the other init: activity first, then the player, list and report.
        mActivity = activity;
        mDraggableView = draggableView;
        // A playlist video is started with no deity id.
        addVideoFragment(null, videoId, video);
        mPlaylist = playlist;
        setListFragment(VideoListFragment.create(playlist, video));
        onVideoStarted(video, playlist);
    }

    /**
     * Plays another video; when newList is set the list below is replaced by the one the video
     * was picked from, otherwise (a pick from the list in the player) the list stays.
     */
    public void playVideo(String videoId, String deityId, Video video, String videoListType, boolean newList,
                          boolean isPravachan) {
        // Reuses the open player if there is one, otherwise builds one, so this also works after
        // the player was closed.
        play(deityId, videoId, video);
        if (newList) {
            mPlaylist = null;
            setListFragment(createListFragment(deityId, video, videoListType, isPravachan));
        } else {
            // Only a VideoListFragment is told the new video; a downloads or favourites list is
            // left as it is.
            setCurrentPlayingToList(video);
        }
        // Reports no playlist, so HomeActivity's playlist id is cleared even when the list below
        // stays.
        onVideoStarted(video, null);
    }

    public void playVideo(String videoId, Playlist playlist, Video video, boolean newList) {
        // When newList is false mPlaylist is left as it was, so playNext keeps walking the same
        // playlist.
        play(null, videoId, video);
        if (newList) {
            mPlaylist = playlist;
            setListFragment(VideoListFragment.create(playlist, video));
        } else {
            setCurrentPlayingToList(video);
        }
        onVideoStarted(video, playlist);
    }

    /**
     * A null deity id is passed on as is for playlist videos.
     */
    private void play(String deityId, String videoId, Video video) {
        if (mVideoFragment == null) {
            addVideoFragment(deityId, videoId, video);
        } else {
            mVideoFragment.playVideo(videoId, deityId, video);
        }
    }

    private FragmentManager getFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    private void addVideoFragment(String deityId, String videoId, Video video) {
        // The player reports state changes and menu events back to this object through the two
        // listeners set below.
        TextureVideoFragment fragment = TextureVideoFragment.newInstance(deityId, videoId, video, true, false, "", "");
        fragment.setVideoPlayerEventsListener(mVideoPlayerEventsListener);
        fragment.setVideoCallbackListener(this);
        fragment.setOnMenuOpenedListener(this);
        FragmentManager fragmentManager = getFragmentManager();
        // A player already under the tag is removed with commitNow, so it is gone before the add
        // below and the tag never names two fragments.
        Fragment oldFragment = fragmentManager.findFragmentByTag(TAG_PLAYER);
        if (oldFragment != null) {
            fragmentManager.beginTransaction().remove(oldFragment).commitNowAllowingStateLoss();
        }
        // The add is committed asynchronously, while mVideoFragment points at the new fragment
        // right away; state loss is allowed so a commit after the activity saved its state does
        // not throw.
        fragmentManager.beginTransaction().add(R.id.drag_view_container, fragment, TAG_PLAYER)
                .commitAllowingStateLoss();
        mVideoFragment = fragment;
    }

    /**
     * For example "video_list_favorite" gives the favourites list with the picked video, and null
     * gives the deity's list for deityId.
     */
    private Fragment createListFragment(String deityId, Video video, String videoListType, boolean isPravachan) {
        if (VIDEO_LIST_DOWNLOAD.equals(videoListType)) {
            return VideoDownloadListFragment.getInstance(video, false);
        } else if (VIDEO_LIST_FAVORITE.equals(videoListType)) {
            return VideoFavoriteListFragment.getInstance(video, false);
        }
        return VideoListFragment.create(deityId, video, false, isPravachan);
    }

    /**
     * Shows the list below the player, in its in-player mode: a pick from it plays in this player
     * and keeps the list.
     */
    private void setListFragment(Fragment fragment) {
        // Each of the three list types is put in its in-player mode and reports menu events here;
        // any other fragment is shown unchanged.
        if (fragment instanceof VideoListFragment) {
            ((VideoListFragment) fragment).setIsInPlayer(true);
            ((VideoListFragment) fragment).setOnMenuOpenedListener(this);
        } else if (fragment instanceof VideoDownloadListFragment) {
            ((VideoDownloadListFragment) fragment).setIsInPlayer(true);
            ((VideoDownloadListFragment) fragment).setOnMenuOpenedListener(this);
        } else if (fragment instanceof VideoFavoriteListFragment) {
            ((VideoFavoriteListFragment) fragment).setIsInPlayer(true);
            ((VideoFavoriteListFragment) fragment).setOnMenuOpenedListener(this);
        }
        // replace drops whatever list was in the container, so only one list shows below the
        // player.
        getFragmentManager().beginTransaction().replace(R.id.videosList_container, fragment, TAG_LIST)
                .commitAllowingStateLoss();
        mListFragment = fragment;
    }

    private void setCurrentPlayingToList(Video video) {
        if (mListFragment instanceof VideoListFragment) {
            ((VideoListFragment) mListFragment).setCurrentPlayingVideo(video);
        }
    }

    /**
     * Tells HomeActivity, and through it every video list, which video now plays.
     */
    private void onVideoStarted(Video video, Playlist playlist) {
        // Set before the activity is told, so a playNext right after starts from this video.
        mCurrentVideo = video;
        // A null playlist id tells the activity the video is not from a playlist.
        mActivity.setPlaylistId(playlist != null ? playlist.getId() : null);
        mActivity.updateVideoMeta(video);
    }

    /**
     * Removes the player and its list, which stops the video.
     */
    private void release() {
        FragmentManager fragmentManager = getFragmentManager();
        // A destroyed manager takes no transactions; the fields below are cleared either way.
        if (!fragmentManager.isDestroyed()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (mVideoFragment != null) {
                transaction.remove(mVideoFragment);
            }
            if (mListFragment != null) {
                transaction.remove(mListFragment);
            }
            transaction.commitAllowingStateLoss();
        }
        // With the player reference gone, the next play goes through addVideoFragment and a new
        // player.
        mVideoFragment = null;
        mListFragment = null;
        mPlaylist = null;
        mCurrentVideo = null;
        // A null video tells the activity nothing plays any more.
        mActivity.updateVideoMeta(null);
    }

    /**
     * The panel events below only reach the player if one exists.
     */
    public void onMaximized() {
        if (mVideoFragment != null) {
            mVideoFragment.onMaximized();
        }
    }

    public void onMinimized() {
        if (mVideoFragment != null) {
            mVideoFragment.onMinimized();
        }
    }

    /**
     * The player learns of the close before release removes it.
     */
    public void onClosedToLeft() {
        if (mVideoFragment != null) {
            mVideoFragment.onClosedToLeft();
        }
        release();
    }

    public void onClosedToRight() {
        if (mVideoFragment != null) {
            mVideoFragment.onClosedToRight();
        }
        release();
    }

    public void onUpdateDragViewPosition(float offset) {
        if (mVideoFragment != null) {
            mVideoFragment.onUpdateDragViewPosition(offset);
        }
    }

    public void onUpdateDragViewHorizontalPosition(float offset) {
        if (mVideoFragment != null) {
            mVideoFragment.onUpdateDragViewHorizontalPosition(offset);
        }
    }

    public void pause() {
        if (mVideoFragment != null) {
            mVideoFragment.pause();
        }
    }

    /**
     * Pauses first, then stops the player.
     */
    public void stop() {
        if (mVideoFragment != null) {
            mVideoFragment.pause();
            mVideoFragment.stop(true);
        }
    }

    /**
     * Plays the video after the current one in the playlist shown below the player, if any.
     */
    public void playNext() {
        playFromPlaylist(1);
    }

    public void playPrevious() {
        playFromPlaylist(-1);
    }

    /**
     * Worked example: songs [a, b, c] with b playing; step 1 finds b at 1 and plays c at 2; with c
     * playing, next is 3, past the end, so nothing plays.
     */
    private void playFromPlaylist(int step) {
        Playlist playlist = mPlaylist;
        // Without a playlist or a current video there is nothing to step through.
        if (playlist == null || playlist.getSongs() == null || mCurrentVideo == null) {
            return;
        }
        for (int i = 0; i < playlist.getSongs().size(); i++) {
            // A current video with a null id matches nothing, so nothing plays; with a repeated id
            // the first match is used.
            if (mCurrentVideo.getId() != null && mCurrentVideo.getId().equals(playlist.getSongs().get(i).getId())) {
                int next = i + step;
                // The neighbour must lie inside the list and be a Video; an item of another kind
                // stops the step rather than being skipped over.
                if (next >= 0 && next < playlist.getSongs().size()
                        && playlist.getSongs().get(next) instanceof Video) {
                    Video video = (Video) playlist.getSongs().get(next);
                    // newList false keeps the list below and marks the new video in it.
                    playVideo(video.getId(), playlist, video, false);
                }
                return;
            }
        }
    }

    /**
     * The calls from here to setCurrentVisibility pass the cast mini controller's data to the
     * player.
     */
    public void setSubtitle(String subtitle) {
        if (mVideoFragment != null) {
            mVideoFragment.setSubtitle(subtitle);
        }
    }

    public void setPlaybackStatus(int state, int idleReason) {
        if (mVideoFragment != null) {
            mVideoFragment.setPlaybackStatus(state, idleReason);
        }
    }

    public void setVisibility(int visibility) {
        if (mVideoFragment != null) {
            mVideoFragment.setVisibility(visibility);
        }
    }

    public void setStreamType(int streamType) {
        if (mVideoFragment != null) {
            mVideoFragment.setStreamType(streamType);
        }
    }

    public void setProgress(int progress, int duration) {
        if (mVideoFragment != null) {
            mVideoFragment.setProgress(progress, duration);
        }
    }

    public void setProgressVisibility(boolean visible) {
        if (mVideoFragment != null) {
            mVideoFragment.setProgressVisibility(visible);
        }
    }

    public void setUpcomingItem(MediaQueueItem item) {
        if (mVideoFragment != null) {
            mVideoFragment.setUpcomingItem(item);
        }
    }

    public void setUpcomingVisibility(boolean visible) {
        if (mVideoFragment != null) {
            mVideoFragment.setUpcomingVisibility(visible);
        }
    }

    public void setCurrentVisibility(boolean visible) {
        if (mVideoFragment != null) {
            mVideoFragment.setCurrentVisibility(visible);
        }
    }

    @Override
    public void minimize() {
        if (mDraggableView != null) {
            mDraggableView.minimize();
        }
    }

    /**
     * False whenever there is no panel yet.
     */
    @Override
    public boolean isMaximized() {
        return mDraggableView != null && mDraggableView.isMaximized();
    }

    @Override
    public void onError(String message) {
        // An error is reported as STATE_ERROR with the message under the unknown error code.
        updatePlaybackState(PlaybackStateCompat.STATE_ERROR, message);
    }

    @Override
    public void onCompletion() {
        // The end of a video is reported as stopped.
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED, null);
    }

    @Override
    public void onMetadataChanged(String id) {
        // The player reports no metadata of its own; the video is known from the play request.
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        // The state is passed through unchanged, so it must already be a PlaybackStateCompat
        // state.
        updatePlaybackState(state, null);
    }

    private void updatePlaybackState(int state, String errorMessage) {
        // Position 0 when there is no player; speed is always reported as 1.0.
        long position = mVideoFragment != null ? mVideoFragment.getCurrentStreamPosition() : 0;
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setState(state, position, 1.0f);
        if (errorMessage != null) {
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, errorMessage);
        }
        mActivity.updatePlaybackState(builder.build());
    }

    @Override
    public void onMenuOpened(boolean opened) {
        // As in VideoContainerFragment: a report without the open-item warning closes the menu
        // open in the list.
        if (opened) {
            // An open report leaves the list's menu as it is.
            return;
        }
        // Only the list now shown is asked to close its menu; a new list type needs its own branch
        // here.
        if (mListFragment instanceof VideoListFragment) {
            ((VideoListFragment) mListFragment).closeMenu();
        } else if (mListFragment instanceof VideoDownloadListFragment) {
            ((VideoDownloadListFragment) mListFragment).closeMenu();
        } else if (mListFragment instanceof VideoFavoriteListFragment) {
            ((VideoFavoriteListFragment) mListFragment).closeMenu();
        }
    }
}
