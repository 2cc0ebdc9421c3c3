/*
 * Shows a transparent, untitled dialog over the video's thumbnail and, once its view is created,
 * asks the network for an HLS play URL for the video. A progress wheel stays up until the response
 * either reveals the Play Now and Add to Queue buttons or switches to an error message. Play Now
 * builds a new cast queue from the fetched URL and opens the player screen through the
 * VideoController the host sets. Add to Queue appends to the queue kept by QueueDataProvider, or
 * starts a new queue when that is empty. Both paths first clear the local queue when the cast
 * device is showing TV, a song or radio.
 */
package com.quavidor.shakti.ui.chromecast;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.PlayUrl;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.VideoController;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseDialogFragment;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.deities.TVFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.List;

/**
 * Dialog that lets the user play a video on the cast device right away or add it to the cast queue.
 */
public class CastAddToQueueDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Used as the log tag and also passed as the request tag for the play URL call.
     */
    private static final String TAG = CastAddToQueueDialog.class.getSimpleName();

    private Video mVideo;
    private String mVideoId;
    private String mDeityId;
    /**
     * Set only by PlayUrlResponseHandler on a valid response; while it is empty, playNow does
     * nothing and addVideoCastPlaylist shows an error alert.
     */
    private String mPlayUrl;
    private Playlist mPlaylist;

    /**
     * This default survives only when there are no arguments; otherwise onCreate overwrites it,
     * and the playlist factory never sets this key, so it becomes null there.
     */
    private String mVideoListType = "video_list_none";

    private ImageView mVideoBackground;
    private LinearLayout mCastAddToPlaylistContainer;
    private ProgressWheel mProgressWheel;
    private AnyFontTextView mErrorMessage;

    private VideoCastManager mCastManager;
    /**
     * Passed through unchanged to VideoController.playVideo when the player screen opens.
     */
    private boolean mNeedListRefresh;
    private boolean mIsPravachan;
    private VideoController mVideoController;

    /**
     * Factory for videos opened from a deity list; mPlaylist stays null, which makes
     * launchPlayerScreen pick the deity overload of playVideo.
     */
    public static CastAddToQueueDialog newInstance(String videoId, String deityId, Video video, String videoListType,
            boolean needToRefresh, boolean isPravachan) {

        CastAddToQueueDialog addPlaylistDialog = new CastAddToQueueDialog();
        Bundle args = new Bundle();
        args.putString("key_video_id", videoId);
        args.putString("deityId", deityId);
        args.putParcelable("video", video);
        args.putString("key_video_list_type", videoListType);
        args.putBoolean("need_to_refresh", needToRefresh);
        args.putBoolean("key_is_pravachan", isPravachan);
        addPlaylistDialog.setArguments(args);
        return addPlaylistDialog;
    }

    /**
     * Factory for videos opened from a playlist; a non-null mPlaylist makes launchPlayerScreen use
     * the playlist overload of playVideo.
     */
    public static CastAddToQueueDialog newInstance(String videoId, Playlist playlist, Video video, boolean needToRefresh,
            boolean isPravachan) {

        CastAddToQueueDialog addPlaylistDialog = new CastAddToQueueDialog();
        Bundle args = new Bundle();
        args.putString("key_video_id", videoId);
        args.putParcelable("playlist", playlist);
        args.putParcelable("video", video);
        args.putBoolean("need_to_refresh", needToRefresh);
        args.putBoolean("key_is_pravachan", isPravachan);
        addPlaylistDialog.setArguments(args);
        return addPlaylistDialog;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * state travels in the arguments bundle.
     */
    public CastAddToQueueDialog() {}

    @Override
    public void onStart() {
        super.onStart();
        // Fetched on each start; playNow and addVideoToQueue read it, and both can only run from
        // taps made after start.
        mCastManager = VideoCastManager.getInstance();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys missing from the bundle read back as null or false, so only one of mDeityId and
        // mPlaylist is set, depending on the factory used.
        if (getArguments() != null) {
            mVideo = getArguments().getParcelable("video");
            mVideoId = getArguments().getString("key_video_id");
            mDeityId = getArguments().getString("deityId");
            mPlaylist = getArguments().getParcelable("playlist");
            mVideoListType = getArguments().getString("key_video_list_type");
            mNeedListRefresh = getArguments().getBoolean("need_to_refresh");
            mIsPravachan = getArguments().getBoolean("key_is_pravachan");
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with no title and a transparent window; its content comes from
        // onCreateView, and a touch outside cancels it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.full_Screen_dialog_animation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cast_add_to_playlist_dialog, container);
        // initUi must run before getCastPlayableVideoLink, because the offline branch calls
        // handelError right away and touches these views.
        initUi(view);
        getCastPlayableVideoLink();
        setVideoCastBackgroundImage(mVideo.getThumbnail());
        // Clears the video's menu-clicked flag when the dialog opens.
        hideVideoMenu();
        return view;
    }

    private void hideVideoMenu() {
        if (null != mVideo) {
            mVideo.setMenuClicked(false);
        }
    }

    @Override
    public void initViews(Dialog view) {}

    private void initUi(View view) {
        mVideoBackground = (ImageView) view.findViewById(R.id.video_background);
        mCastAddToPlaylistContainer = (LinearLayout) view.findViewById(R.id.cast_add_to_playlist_container);
        view.findViewById(R.id.play_now).setOnClickListener(this);
        view.findViewById(R.id.add_to_queue).setOnClickListener(this);
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
        mErrorMessage = (AnyFontTextView) view.findViewById(R.id.cast_add_playlist_failed);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_now) {
            playNow();
        } else if (id == R.id.add_to_queue) {
            addToQueue();
        }
    }

    /**
     * Runs on the Add to Queue tap. If the cast device is playing TV, a song or radio, the local
     * queue is cleared and the append waits 500 ms. In that case the dialog is dismissed once the
     * delayed append has run.
     */
    private void addToQueue() {
        if (CastUtils.isCurrentCastingMediaIsTv() || CastUtils.isCurrentCastingMediaIsSong()
                || CastUtils.isCurrentCastingMediaIsRadio()) {
            QueueDataProvider.getInstance().removeAll();
            if (CastUtils.isCurrentCastingMediaIsTv() && null != getTvFragment()) {
                getTvFragment().removeTV();
            }
            // The 500 ms delay runs after the local queue is cleared; the isAdded check skips both
            // the append and the dismiss if the fragment was removed in the meantime.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isAdded()) {
                        addVideoCastPlaylist();
                        getDialog().dismiss();
                    }
                }
            }, 500);
        } else {
            addVideoCastPlaylist();
            getDialog().dismiss();
        }
    }

    private void playNow() {
        // No URL yet (still loading, or the request failed) means the tap does nothing and the
        // dialog stays open.
        if (TextUtils.isEmpty(mPlayUrl)) {
            return;
        }

        if (CastUtils.isCurrentCastingMediaIsTv() || CastUtils.isCurrentCastingMediaIsSong()
                || CastUtils.isCurrentCastingMediaIsRadio()) {
            QueueDataProvider.getInstance().removeAll();
            if (CastUtils.isCurrentCastingMediaIsTv() && null != getTvFragment()) {
                getTvFragment().removeTV();
            }
            CastUtils.constructVideoCastQueueAndPlay(getActivity(), mVideo, mCastManager, mPlayUrl, 1);
            // The dialog is dismissed right away below, so this delayed launch runs after it
            // closes and only reads the fields this instance still holds.
            new Handler().postDelayed(() -> launchPlayerScreen(), 500);
        } else {
            CastUtils.constructVideoCastQueueAndPlay(getActivity(), mVideo, mCastManager, mPlayUrl, 1);
            launchPlayerScreen();
        }
        getDialog().dismiss();
    }

    private void launchPlayerScreen() {
        // Chooses the playVideo overload by source. The playlist overload gets false as its last
        // flag, while the deity overload gets mIsPravachan.
        if (null != mPlaylist) {
            if (null != mVideoController) {
                mVideoController.playVideo(mVideoId, mPlaylist, mVideo, mNeedListRefresh, false);
            }
        } else {
            if (null != mVideoController) {
                mVideoController.playVideo(mVideoId, mDeityId, mVideo, mVideoListType, mNeedListRefresh, mIsPravachan);
            }
        }
    }

    private void getCastPlayableVideoLink() {
        // When offline, no request is sent; the alert and the error state are shown at once.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getPlayUrl(getActivity(), mVideoId, "video",
                    "HLS", new PlayUrlResponseHandler(mVideoId), TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            handelError();
        }
    }

    private void showMessage(String title, String message) {
        // Single OK alert shown through the host listener from BaseDialogFragment; its positive
        // action does nothing.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);

    }

    /**
     * Receives the play URL response and keeps the requested id only for the log line.
     */
    private class PlayUrlResponseHandler implements ResponseCallback<GenericResponse<PlayUrl>> {

        private String mMediaId;

        public PlayUrlResponseHandler(String mediaId) {
            mMediaId = mediaId;
        }

        @Override
        public void success(GenericResponse<PlayUrl> response) {
            // A null or invalid response ends in the error state, the same as a network failure.
            if (null == response || !response.isValidResponse()) {
                handelError();
                return;
            }
            Log.d(TAG, "MusicId: " + mMediaId + " PlayUrl Response: " + response.getData().getPlayURL());
            // If the dialog was already detached, the URL is dropped and no views are updated.
            if (!isAdded()) {
                return;
            }
            if (null != response) {
                // Swaps the progress wheel for the action buttons only once a URL is available, so
                // both buttons work from here on.
                mProgressWheel.setVisibility(View.GONE);
                mCastAddToPlaylistContainer.setVisibility(View.VISIBLE);
                mPlayUrl = response.getData().getPlayURL();
            } else {
                handelError();
            }
        }

        @Override
        public void failure(ErrorResponse error) {
            handelError();
        }
    }

    /**
     * Hides both the buttons and the wheel, so the only thing left to do is close the dialog.
     */
    private void handelError() {
        mProgressWheel.setVisibility(View.GONE);
        mCastAddToPlaylistContainer.setVisibility(View.GONE);
        mErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Appends this video to the existing cast queue. It shows an alert when the URL is missing or
     * the video is already queued. When the local queue is empty, a fresh queue is started.
     */
    private void addVideoCastPlaylist() {
        // Checks the casting state again at the moment this runs, which may be after addToQueue's
        // delay, and clears the local queue if TV, song or radio is still showing.
        if (CastUtils.isCurrentCastingMediaIsTv() || CastUtils.isCurrentCastingMediaIsSong()
                || CastUtils.isCurrentCastingMediaIsRadio()) {
            QueueDataProvider.getInstance().removeAll();
        }

        if (!TextUtils.isEmpty(mPlayUrl)) {

            MediaInfo mediaInfo = CastUtils.getVideoMedeaInfo(getActivity(), mVideo, mPlayUrl, 1);
            // Autoplay lets the item start when the queue reaches it; the preload time is 2
            // seconds before that.
            MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setPreloadTime(2).build();
            List<MediaQueueItem> queueItems = QueueDataProvider.getInstance().getItems();

            // An empty list has no duplicates to look for, so it goes straight to addVideoToQueue,
            // which starts a new queue.
            if (queueItems.isEmpty()) {
                addVideoToQueue(item);
                return;
            }
            // Duplicates are found by id. If a queued video has the same id as mVideo, an alert is
            // shown and nothing is appended.
            List<MediaModel> items = Utils.getVideosInQueue(queueItems);
            for (MediaModel model : items) {
                if (model.getId().equals(mVideo.getId())) {
                    showMessage(getString(R.string.cast_error), getString(R.string.dublicate_video));
                    return;
                }
            }
            addVideoToQueue(item);
        } else {
            showMessage(getString(R.string.cast_error), getString(R.string.cast_error_add_playlist));
        }
    }

    private void addVideoToQueue(MediaQueueItem item) {
        if (item != null) {
            try {
                // With a count of zero, a new queue is built and played and the player screen
                // opens, just as Play Now does. Otherwise the item is appended, with the video's
                // JSON as custom data.
                if (QueueDataProvider.getInstance().getCount() == 0) {
                    CastUtils.constructVideoCastQueueAndPlay(getActivity(), mVideo, mCastManager, mPlayUrl, 1);
                    launchPlayerScreen();
                } else {
                    mCastManager.queueAppendItem(item, CastUtils.getJsonObject(mVideo));
                }
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
                showMessage(getString(R.string.cast_error), getString(R.string.cast_error_add_playlist));
            } catch (NoConnectionException e) {
                e.printStackTrace();
                showMessage(getString(R.string.cast_error), getString(R.string.cast_error_add_playlist));
            }
        } else {
            showMessage(getString(R.string.cast_error), getString(R.string.cast_error_add_playlist));
        }
    }

    /**
     * Must be set by the host before a tap; while it is null, launchPlayerScreen skips opening the
     * player.
     */
    public void setVideoController(VideoController videoController) {
        this.mVideoController = videoController;
    }

    private void setVideoCastBackgroundImage(String url) {

        // With an empty thumbnail URL, the background image is never loaded.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        url = UrlConstants.getConstructedImageUrl(getActivity(), url);

        Glide.with(getActivity())
             .load(url)
             .apply(new RequestOptions().centerCrop())
             .listener(new RequestListener<Drawable>() {

                 @Override
                 public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                         DataSource dataSource, boolean isFirstResource) {
                     return false;
                 }

                 @Override
                 public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                         boolean isFirstResource) {
                     return false;
                 }
             })
             .transition(GenericTransitionOptions.with(R.anim.abc_fade_in))
             .into(mVideoBackground);
    }

    private TVFragment getTvFragment() {
        // Finds the DeityFragment by its class-name tag and returns null when there is none, so
        // callers skip removeTV.
        DeityFragment deityFragment = (DeityFragment) getActivity().getSupportFragmentManager()
                                                                   .findFragmentByTag(DeityFragment.class.getSimpleName());
        TVFragment tvFragment = null;
        if (null == deityFragment) {
            return null;
        }
        tvFragment = deityFragment.getTvFragment();
        return tvFragment;
    }
}
