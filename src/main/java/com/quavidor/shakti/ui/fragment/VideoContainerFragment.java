/*
 * Builds a video player screen from two child fragments, a player in one container and a related
 * video list in another. The factory methods pack ids, the video and either a playlist or a list
 * type into arguments. onAttach copies them into fields, and onActivityCreated adds each child
 * only when its container is empty. The container registers itself with the children as their menu
 * listener and, for the player, as its event listener. Toolbar visibility follows orientation, and
 * later playVideo calls reuse the existing player.
 */
package com.quavidor.shakti.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.ui.VideoPlayerEventsListener;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuOpenedListener;
import com.quavidor.shakti.ui.mydownloads.VideoDownloadListFragment;
import com.quavidor.shakti.ui.myfavourites.VideoFavoriteListFragment;
import com.quavidor.shakti.ui.videos.VideoListFragment;

public class VideoContainerFragment extends BaseFragment implements View.OnClickListener, VideoPlayerEventsListener, OnMenuOpenedListener {

    public static final String TAG = VideoContainerFragment.class.getCanonicalName();
    private String mVideoId;
    private String mDeityId;
    private Video mVideo;
    private Playlist mPlaylist;
    private View mToolbarContainer;
    /**
     * With no playlist, this default selects neither the download nor the favorite branch in
     * addVideoListFragment, so the deity-based list is shown.
     */
    private String mVideoListType = "video_list_none";

    /**
     * Used for deity-based, download or favorite lists; no playlist is stored, so the list type
     * decides which list fragment is added.
     */
    public static VideoContainerFragment create(String videoId, String deityId, Video video, String videoListType) {
        VideoContainerFragment fragment = new VideoContainerFragment();
        Bundle args = new Bundle();
        args.putString("key_video_id", videoId);
        args.putString("deityData", deityId);
        args.putParcelable("video", video);
        args.putString("key_video_list_type", videoListType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no deity id or list type, so onAttach leaves mDeityId null and falls back to the
     * default type; the playlist branch is chosen first anyway.
     */
    public static VideoContainerFragment create(String videoId, Playlist playlist, Video video) {
        VideoContainerFragment fragment = new VideoContainerFragment();
        Bundle args = new Bundle();
        args.putString("key_video_id", videoId);
        args.putParcelable("playlist", playlist);
        args.putParcelable("video", video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fields are filled here, before onCreateView and onActivityCreated read them; without
        // arguments they keep their defaults.
        if (getArguments() != null) {
            mVideoId = getArguments().getString("key_video_id");
            mDeityId = getArguments().getString("deityData");
            mVideo = getArguments().getParcelable("video");
            mPlaylist = getArguments().getParcelable("playlist");
            // The fallback covers instances from the playlist factory, which never put this key.
            mVideoListType = getArguments().getString("key_video_list_type", "video_list_none");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_player_fragment, container, false);
        initView(v);
        return v;
    }

    private void initView(View view) {
        ((TextView)view.findViewById(R.id.tool_bar_title)).setText(R.string.video_player);
        ((ImageButton)view.findViewById(R.id.back_button)).setOnClickListener(this);
        // Kept so onConfigurationChange can toggle the toolbar without looking it up again.
        mToolbarContainer = view.findViewById(R.id.toolbar_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the child fragment manager already holds the restored children, so
        // these checks stop a second copy being added to either container.
        if (getChildFragmentManager().findFragmentById(R.id.video_fragment_container) == null) {
            addVideoFragment(mDeityId, mVideoId, mVideo);
        }
        if (getChildFragmentManager().findFragmentById(R.id.videosList_container) == null) {
            addVideoListFragment(mDeityId);
        }
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    private void addVideoFragment(String deityId, String videoId, Video video) {
        TextureVideoFragment fragment = TextureVideoFragment.newInstance(deityId, videoId, video, true, false, "", "");
        fragment.setVideoPlayerEventsListener(this);
        // The player is added under TextureVideoFragment.TAG, which is the tag playVideo later
        // uses to find it.
        getChildFragmentManager().beginTransaction().add(R.id.video_fragment_container, fragment,
                TextureVideoFragment.TAG).commit();
        fragment.setOnMenuOpenedListener(this);
    }

    private void addVideoListFragment(String deityId) {
        // Precedence is playlist, then download type, then favorite type, then the deity list. For
        // example, an instance from the playlist factory always gets a playlist-backed
        // VideoListFragment.
        if (mPlaylist != null) {
            VideoListFragment fragment = VideoListFragment.create(mPlaylist, mVideo);
            getChildFragmentManager().beginTransaction().add(R.id.videosList_container, fragment,
                    VideoListFragment.TAG).commit();
            fragment.setOnMenuOpenedListener(this);
        } else if ("video_list_download".equals(mVideoListType)) {
            VideoDownloadListFragment fragment = VideoDownloadListFragment.getInstance(mVideo, false);
            getChildFragmentManager().beginTransaction().add(R.id.videosList_container, fragment,
                    VideoDownloadListFragment.TAG).commit();
            fragment.setOnMenuOpenedListener(this);
          }
        else if ("video_list_favorite".equals(mVideoListType)) {
            VideoFavoriteListFragment fragment = VideoFavoriteListFragment.getInstance(mVideo, false);
            getChildFragmentManager().beginTransaction().add(R.id.videosList_container, fragment,
                    VideoFavoriteListFragment.TAG).commit();
            fragment.setOnMenuOpenedListener(this);
          }
          else {
            // Reached for "video_list_none" and for any type string not matched above.
            VideoListFragment fragment = VideoListFragment.create(deityId, mVideo, false);
            getChildFragmentManager().beginTransaction().add(R.id.videosList_container, fragment,
                    VideoListFragment.TAG).commit();
            fragment.setOnMenuOpenedListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    public void playVideo(String videoId, String deityId, Video video) {
        // If a player exists, it switches videos in place; otherwise a fresh player is added with
        // the given ids.
        TextureVideoFragment videoFragment = (TextureVideoFragment) getChildFragmentManager().findFragmentByTag(TextureVideoFragment.TAG);
        if (videoFragment != null) {
            videoFragment.playVideo(videoId, deityId, video);
            // Only a VideoListFragment is told about the new video; a download or favorite list is
            // not found by that tag and stays unchanged.
            setCurrentPlayingToList(video);
        } else {
            // In this branch the list is not updated with the playing video.
            addVideoFragment(deityId, videoId, video);
        }
    }

    @Override
    public void onConfigurationChange(Configuration newConfig, int orientation) {
        // The orientation argument is not read; the decision uses newConfig. Landscape hides the
        // toolbar, and every other value, including undefined, shows it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mToolbarContainer.setVisibility(View.GONE);
        } else {
            mToolbarContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMenuOpened(boolean shouldShowOpenedItemWarning) {
        // Menus are closed only when no warning is requested. The lookups run in the order regular
        // list, download list, favorite list, and the first one found is closed. Because
        // addVideoListFragment adds just one list, at most one of them is normally present.
        if (!shouldShowOpenedItemWarning) {
            VideoListFragment videoListFragment = (VideoListFragment) getChildFragmentManager().findFragmentByTag(VideoListFragment.TAG);
            VideoFavoriteListFragment videoFavoriteListFragment = (VideoFavoriteListFragment) getChildFragmentManager().findFragmentByTag(VideoFavoriteListFragment.TAG);
            VideoDownloadListFragment videoDownloadListFragment = (VideoDownloadListFragment) getChildFragmentManager().findFragmentByTag(VideoDownloadListFragment.TAG);
            if (videoListFragment != null) {
                videoListFragment.closeMenu();
            } else if (videoDownloadListFragment != null) {
                videoDownloadListFragment.closeMenu();
            }else if(videoFavoriteListFragment != null){
                videoFavoriteListFragment.closeMenu();
            }
        }
    }

    private void setCurrentPlayingToList(Video video) {
        // Returns null when the shown list is a download or favorite list, so the call does
        // nothing in that case.
        VideoListFragment videoListFragment = (VideoListFragment) getChildFragmentManager().findFragmentByTag(VideoListFragment.TAG);
        if (videoListFragment != null) {
            videoListFragment.setCurrentPlayingVideo(video);
        }
    }
}
