/*
 * Shows a paged list of videos for one special category or "what's new" listing, with a header for
 * the currently playing video and an expandable action menu for share, favourite, download and add
 * to playlist. Loading starts in initializeUi: validateToken renews the session token,
 * fetchVideoList requests one page at a skip offset, and handleSuccessResponse fills or extends
 * the adapter and passes the list to the update listener when one is set. Favourite toggles on the
 * header or on a row change the UI first and are reverted when the network is down or the request
 * fails. Row taps either pause or play through the player base class, or drive the remote queue
 * when a Cast session is connected. While mIsInPlayer is set, Cast queue callbacks replace the
 * list with the queued videos, and a disconnect reloads the list from the network.
 */
package com.quavidor.shakti.ui.recommendation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.R;
import com.quavidor.shakti.VideoListUpdateListener;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.SpecialCategoryVideo;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.play.MediaControllerProvider;
import com.quavidor.shakti.ui.chromecast.QueueDataProvider;
import com.quavidor.shakti.ui.chromecast.VideoCastCallbacks;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnMenuOpenedListener;
import com.quavidor.shakti.ui.interfaces.OnVideoItemClickListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.mydownloads.OfflineVideoQualityDialog;
import com.quavidor.shakti.ui.myplaylist.AddToPlayListDialog;
import com.quavidor.shakti.ui.videos.VideoListAdapter;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

/**
 * Acts as the click listener for every header menu button, as the adapter's row and menu listener,
 * and as the Cast callback, which is registered only between onResume and onPause.
 */
public class VideoSpecialCategoryListFragment extends BasePlayerFragment implements OnMenuItemClickListener, OnVideoItemClickListener, View.OnClickListener, VideoCastCallbacks {

    public static final String TAG = VideoSpecialCategoryListFragment.class.getCanonicalName();
    /**
     * Page size that each response's video count is compared against in handleSuccessResponse.
     */
    private static final int LIMIT = 50;

    private AnyFontTextView mVideTitle;
    private AnyFontTextView mVideoAlbum;
    private ImageView mMenuIcon;
    private ImageView mArrowImage;
    private LinearLayout mMenuLayout;
    private RelativeLayout mShareButton;
    private RelativeLayout mFavouriteButton;
    private RelativeLayout mAddToPlayList;
    private RelativeLayout mOfflineButton;
    private AnyFontTextView mFavoriteIcon;
    private AnyFontTextView mDownloadStart;
    private LinearLayout mProgressContainer;
    private ProgressBar mMenuDownloadProgress;
    private AnyFontTextView mDownloadSuccess;
    private LinearLayout mVideoDetailContainer;
    private ImageView mRecommendationBanner;
    private RecyclerView mVideoRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private VideoListAdapter mVideoListAdapter;
    private LinearLayout mEmptyLayout;
    private AnyFontTextView mEmptyView;
    private ProgressBar mProgressBar;
    private OnMenuOpenedListener mOnMenuOpenedListener;
    /**
     * Index of the row whose menu was last opened, or -1 before any row menu is opened;
     * updateDownloadInfo refreshes download progress only while this is zero or more.
     */
    private int mOpenedMenuPosition = -1;
    private RecyclerView.OnScrollListener mLoadMoreListener;
    /**
     * Video shown in the header; it is taken from the video controller on attach and replaced by
     * setData and onVideoMetaChanged, and the header favourite toggle changes its flag in place.
     */
    private Video mCurrentPlayingVideo;
    /**
     * Set from outside through setIsInPlayer; it turns on Cast queue mirroring and is passed
     * negated as the isReversed argument of playVideo.
     */
    private boolean mIsInPlayer;
    private VideoListUpdateListener mVideoListUpdateListener;
    private String mRecommendationId;
    private BaseFragment.FragmentType mFragmentType;
    /**
     * Videos collected from the Cast queue over several callbacks; an item is added only if
     * contains() does not find it, and the list is emptied only on disconnect.
     */
    private ArrayList<MediaModel> mCastVideoList = new ArrayList<>();
    private MediaControllerProvider mMediaControllerProvider;
    private String mTitle;
    /**
     * When true, setData hides the header detail container instead of filling it.
     */
    private boolean mIsInPager;

    /**
     * Packs the arguments into a Bundle; the pager flag, category id, fragment type and title are
     * read back under the same keys in onAttach.
     */
    public static VideoSpecialCategoryListFragment getInstance(Video video, boolean isInPager,
                                                               String recommendationId, BaseFragment.FragmentType fragmentType,
                                                               String title) {
        VideoSpecialCategoryListFragment fragment = new VideoSpecialCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        bundle.putBoolean("key_is_in_pager", isInPager);
        // The id is stored with putSerializable but read with getString under the same key, which
        // works because a String is Serializable.
        bundle.putSerializable("special_category_id", recommendationId);
        bundle.putSerializable("fragment_type", fragmentType);
        bundle.putString("category_name", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The fields are read here, before onCreateView, because initUI reads mFragmentType to
        // decide whether the banner is shown.
        if (getArguments() != null) {
            mIsInPager = getArguments().getBoolean("key_is_in_pager", false);
            mRecommendationId = getArguments().getString("special_category_id");
            mFragmentType = (FragmentType) getArguments().getSerializable("fragment_type");
            mTitle = getArguments().getString("category_name");

        }
        if (getVideoController() != null) {
            mCurrentPlayingVideo = getVideoController().getVideoMeta();
        }
        // The host activity must implement MediaControllerProvider; otherwise attach fails at once
        // with a message naming the activity.
        try {
            mMediaControllerProvider = (MediaControllerProvider) activity;
        }catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MediaControllerProvider");
        }
    }

    public void setIsInPlayer(boolean isInPlayer) {
        mIsInPlayer = isInPlayer;
    }

    /**
     * Download events can arrive off the main thread, so the list refresh is posted to the UI
     * thread. The adapter data is copied, given the current download ids, and pushed back with
     * updateData.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVideoListAdapter != null) {
                        ArrayList<MediaModel> videos = new ArrayList<>(mVideoListAdapter.getAdapterData());
                        // The runnable runs later than the outer check, so the activity can be
                        // gone by then; this second check stops the work in that case.
                        if (getActivity() == null) {
                            return;
                        }

                        videos = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videos);
                        mVideoListAdapter.updateData(videos);
                    }
                }
            });
        }

    }

    /**
     * Updates two things: the header download controls for the current video, and the status and
     * progress stored on every list model for the signed-in user.
     */
    @Override
    protected void updateDownloadInfo() {
        if (getActivity() != null && mCurrentPlayingVideo != null && !TextUtils.isEmpty(mCurrentPlayingVideo.getId())) {
            int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(
                    mCurrentPlayingVideo.getId(), PreferenceUtils.getUserId(getActivity()));
            updateSongOfflineStatus(status, mCurrentPlayingVideo);
        }

        // Position counter kept alongside the for-each loop so each model can be matched to
        // mOpenedMenuPosition.
        int i = 0;
        // Skipped until some row menu has been opened, because progress is only drawn inside an
        // opened row menu.
        if (mOpenedMenuPosition >= 0 && getActivity() != null && mVideoListAdapter != null) {
            ArrayList<MediaModel> mediaModelArrayList = mVideoListAdapter.getAdapterData();
            if (!mediaModelArrayList.isEmpty()) {
                for (MediaModel model : mediaModelArrayList) {
                    int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(model.getId(),
                            PreferenceUtils.getUserId(getActivity()));
                    model.setDownloadStatus(status);
                    // 3: download in progress
                    if (status == 3) {
                        model.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), model.getId(),
                                model.getMediaDownloadId()));
                        // Only the row whose menu is open is rebound. The other models get their
                        // new status and progress silently, and those values show the next time
                        // the rows are bound.
                        if (mOpenedMenuPosition == i) {
                            mVideoListAdapter.notifyItemChanged(i);
                        }
                    }
                    i++;
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommendation_list, container, false);
        initUI(view);
        return view;
    }

    /**
     * Binds the header views and wires their click listeners, builds the list with an empty
     * adapter, and attaches the load-more listener. It runs from onCreateView, after onAttach has
     * read the arguments.
     */
    private void initUI(View view) {

        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
        mVideTitle = (AnyFontTextView) view.findViewById(R.id.video_title);
        mVideoAlbum = (AnyFontTextView) view.findViewById(R.id.video_album);
        mMenuIcon = (ImageView) view.findViewById(R.id.menu_icon);
        mMenuLayout = (LinearLayout) view.findViewById(R.id.menu_layout);
        mShareButton = (RelativeLayout) view.findViewById(R.id.menu_share);
        mFavouriteButton = (RelativeLayout) view.findViewById(R.id.menu_favourite);
        mOfflineButton = (RelativeLayout) view.findViewById(R.id.download_song);
        mAddToPlayList = (RelativeLayout) view.findViewById(R.id.menu_add_to_playlist);
        mFavoriteIcon = (AnyFontTextView) view.findViewById(R.id.menu_favorite_icon);
        mVideoDetailContainer = (LinearLayout) view.findViewById(R.id.video_detail_container);
        mDownloadStart = (AnyFontTextView) view.findViewById(R.id.download_start);
        mProgressContainer = (LinearLayout) view.findViewById(R.id.download_progress_view);
        mMenuDownloadProgress = (ProgressBar) view.findViewById(R.id.media_download_progress);
        mDownloadSuccess = (AnyFontTextView) view.findViewById(R.id.download_success);
        mArrowImage = (ImageView) view.findViewById(R.id.menu_open_label);

        mRecommendationBanner = (ImageView) view.findViewById(R.id.recommendation_chapter_header);
        mMenuIcon.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mFavouriteButton.setOnClickListener(this);
        mOfflineButton.setOnClickListener(this);
        mAddToPlayList.setOnClickListener(this);

        mVideoRecyclerView = (RecyclerView) view.findViewById(R.id.recommendation_recyclerview);
        // Change animations are turned off so that the repeated notifyItemChanged calls for
        // download progress redraw a row in place instead of cross-fading it.
        RecyclerView.ItemAnimator animator = mVideoRecyclerView.getItemAnimator();
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mVideoRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter starts empty; handleSuccessResponse or the Cast queue path fills it later.
        mVideoListAdapter = new VideoListAdapter(new ArrayList<MediaModel>(), getVideoController(), FragmentType.GENERAL);
        mVideoRecyclerView.setAdapter(mVideoListAdapter);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.recommendation_empty_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyView = (AnyFontTextView) view.findViewById(R.id.empty_view);

        mVideoListAdapter.setOnVideoItemClickListener(this);
        mVideoListAdapter.setOnMenuItemClickListener(this);
        // Must run after mLinearLayoutManager is created, because the scroll listener is built
        // from that layout manager.
        setPagination();

        // The banner image is hidden for the what's-new listing; other fragment types keep it
        // visible.
        if (mFragmentType.equals(FragmentType.WHATSNEW)) {
            mRecommendationBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the first page (skip 0). onDisconnected also calls it to reload after a Cast session
     * ends, and the isAdded check stops it once the fragment has left its activity.
     */
    @Override
    protected void initializeUi() {

        if (!isAdded()) {
            return;
        }
        validateToken(0);
    }

    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    /**
     * skip is the number of videos already loaded. When offline, a later page (skip > 0) only
     * hides the progress bar so the rows already shown stay. The first page (skip 0) hides the
     * banner and shows the "no data" empty state.
     */
    private void validateToken(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Token validation finishes asynchronously, so the fragment may have been
                    // removed by then; if so, the result is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    fetchVideoList(skip);
                }


                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    // When the token cannot be renewed, the user is logged out and sent to the
                    // login screen.
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            if (skip > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            mRecommendationBanner.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Loads the banner from a URL built from the picture path. It is centre-cropped with a
     * fade-in, shows the default placeholder while loading, and all variants are kept in the disk
     * cache.
     */
    private void setBannerImage(String picture) {

        Glide.with(getActivity())
                .load(UrlConstants.getConstructedImageUrl(getActivity(), picture))
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.shakti_default))
                .into(mRecommendationBanner);

    }

    /**
     * In a pager the detail header is hidden and the current video is left alone. Otherwise the
     * header shows the video's name and artist, and a field with an empty value keeps its previous
     * text.
     */
    private void setData(String title, String subTitle, Video video) {

        if (mIsInPager) {
            mVideoDetailContainer.setVisibility(View.GONE);
        } else {
            mVideoDetailContainer.setVisibility(View.VISIBLE);
            mCurrentPlayingVideo = video;
            // A null video leaves the header and its favourite icon as they were.
            if (mCurrentPlayingVideo == null) {
                return;
            }

            if (!TextUtils.isEmpty(mCurrentPlayingVideo.getName())) {
                mVideTitle.setText(mCurrentPlayingVideo.getName());
            }
            if (!TextUtils.isEmpty(mCurrentPlayingVideo.getArtistName())) {
                mVideoAlbum.setText(mCurrentPlayingVideo.getArtistName());
            }
            setFavoriteData();
        }
    }

    /**
     * Picks the favourited or unfavourited drawable as the top compound drawable of the favourite
     * label, based on the current video's flag.
     */
    private void setFavoriteData() {

        if (mCurrentPlayingVideo == null) {
            return;
        }

        if (mCurrentPlayingVideo.isFavorited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }
    }

    /**
     * The network is checked again here because token validation took time. Both callbacks are
     * dropped once the fragment is detached, and skip is passed through so the handlers know
     * whether this was the first page.
     */
    private void fetchVideoList(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getSpecialCategoryVideoList(getActivity(), mRecommendationId, mFragmentType, skip,
                    new ResponseCallback<GenericResponse<SpecialCategoryVideo>>() {
                        @Override
                        public void success(GenericResponse<SpecialCategoryVideo> recommendationVideos) {
                            if (!isAdded()) {
                                return;
                            }
                            handleSuccessResponse(recommendationVideos, skip);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            handleRecommendedVideoListFailureResponse(errorResponse, skip);
                        }
                    }, TAG);
        } else {
            if (skip > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            mRecommendationBanner.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Only a first-page failure replaces the screen with the empty state, using the server's debug
     * message if present and the generic text otherwise. A failed later page keeps the rows
     * already loaded, and both cases hide the progress bar.
     */
    private void handleRecommendedVideoListFailureResponse(ErrorResponse errorResponse, int skip) {

        if (skip == 0) {
            if (errorResponse != null && errorResponse.meta != null && errorResponse.meta.debugMessage != null) {
                mEmptyView.setText(errorResponse.meta.debugMessage);
            } else {
                mEmptyView.setText(getString(R.string.no_data_to_display));
            }
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecommendationBanner.setVisibility(View.GONE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * A non-empty first page (skip 0) sets the banner and replaces the adapter data. A later page
     * is appended. Either way the models get download ids first, and the full list is then passed
     * to the update listener.
     */
    private void handleSuccessResponse(GenericResponse<SpecialCategoryVideo> response, final int skip) {
        if (response != null && response.isValidResponse() && response.getData().getVideos().size() > 0) {
            if (skip > 0) {
                mVideoListAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), response.getData().getVideos()));
                updateVideoQueue();
            } else {
                setBannerImage(response.getData().getBannerUrl());
                mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), response.getData().getVideos()));
                updateVideoQueue();
            }
            if (response.getData().getVideos().size() < LIMIT) {
                mVideoRecyclerView.addOnScrollListener(mLoadMoreListener);
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);

        } else {
            if (skip == 0) {
                mRecommendationBanner.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setText(getString(R.string.no_data_to_display));
                mEmptyLayout.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * The scroll listener reports a page number, which is turned into a skip offset of 20 per page
     * before the token check, so page 2 requests with skip 40.
     */
    private void setPagination() {
        mLoadMoreListener = new LoadMoreItemRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                validateToken(current_page * 20);
            }

        };
        mVideoRecyclerView.addOnScrollListener(mLoadMoreListener);
    }

    /**
     * The session is logged out through the host before the login activity starts.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Every header menu action first checks that the user is subscribed; if not, the user is
     * logged out and sent to login, and the action does not run.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_icon: {
                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                    return;
                }
                handleMenuIconClick();
                break;
            }
            case R.id.menu_share: {

                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                    return;
                }
                onShareClick();
                break;
            }
            case R.id.menu_favourite: {

                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                    return;
                }
                onFavoriteButtonClick();
                break;
            }

            case R.id.download_song: {
                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                    return;
                }
                onDownloadButtonClick();

                break;
            }

            case R.id.menu_add_to_playlist: {

                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                    return;
                }
                onAddToPlaylistClick();

                break;
            }
        }
    }

    /**
     * The current video is put into the dialog arguments under the "song" key by getMediaModel.
     */
    private void onAddToPlaylistClick() {
        AddToPlayListDialog addToPlaylistDialog = new AddToPlayListDialog();
        Bundle bundle = new Bundle();
        addToPlaylistDialog.setArguments(getMediaModel(mCurrentPlayingVideo, bundle));
        addToPlaylistDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    private void onShareClick() {
        ShareHelper.shareMedia(getActivity(), mCurrentPlayingVideo);
    }

    /**
     * The quality dialog opens for the current video straight away, without the network and
     * Wi-Fi-only checks that onDownloadIconClick makes for rows.
     */
    private void onDownloadButtonClick() {
        OfflineVideoQualityDialog offlineVideoQualityDialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mCurrentPlayingVideo);
        offlineVideoQualityDialog.setArguments(bundle);
        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * The flag is flipped and the icon redrawn before any request is sent, and the request then
     * uses the new flag as the target state. Example: a video that was not favourited becomes
     * favourited, and a favourite request is sent.
     */
    private void onFavoriteButtonClick() {
        mCurrentPlayingVideo.setFavorited(!mCurrentPlayingVideo.isFavorited());
        if (mCurrentPlayingVideo.isFavorited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }
        validateFavOrUnFavRequestToken(mCurrentPlayingVideo);
    }

    /**
     * With no network the toggle is reverted at once. Otherwise the token is renewed first, and a
     * failed renewal logs the user out instead of sending the request.
     */
    private void validateFavOrUnFavRequestToken(final Video model) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) {
                        return;
                    }
                    performFavOrUnFavSong(model);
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
            handleFavoriteOrUnFavoriteFailure(model);
        }
    }

    /**
     * Sends the video id, its already toggled flag and its media type. A callback that arrives
     * after the activity is gone is ignored.
     */
    private void performFavOrUnFavSong(final Video model) {
        NetworkManager.getInstance(getActivity()).favOrUnFavVideo(getActivity(), model.getId(), model.isFavorited(),
                model.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                    @Override
                    public void success(GenericResponse<Favourite> genericResponse) {
                        if (getActivity() == null) {
                            return;
                        }
                        handleFavOrUnFavSuccessResponse(genericResponse, model);
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                        if (getActivity() == null) {
                            return;
                        }
                        handleFavoriteOrUnFavoriteFailure(model);
                    }
                }, TAG);
    }

    /**
     * A valid response is broadcast through notifyFavoriteStatus so other screens can follow the
     * change. An invalid one is handled like a failure and reverts the toggle.
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, Video model) {
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(model);
        } else {
            handleFavoriteOrUnFavoriteFailure(model);
        }
    }

    /**
     * Sets the current video's flag to the opposite of the model's flag. Because the header passes
     * mCurrentPlayingVideo itself, this undoes the toggle: true after the click becomes false
     * again, and the icon is redrawn.
     */
    private void handleFavoriteOrUnFavoriteFailure(Video model) {
        mCurrentPlayingVideo.setFavorited(!model.isFavorited());
        setFavoriteData();
    }

    /**
     * Toggles the header menu. Before it opens, the menu listener (if set) is told with false,
     * which separates this case from a row menu opening.
     */
    private void handleMenuIconClick() {
        if (mMenuLayout.getVisibility() != View.VISIBLE) {
            if (mOnMenuOpenedListener != null) {
                mOnMenuOpenedListener.onMenuOpened(false);
            }
            openMenu();
        } else {
            collapseMenu();
        }

    }

    /**
     * The menu is measured with unspecified specs to get its natural height, since collapseMenu
     * leaves its layout height at 0. Its height is then animated from 0 to that value, and the
     * arrow appears only when the animation ends.
     */
    private void openMenu() {
        mMenuLayout.setVisibility(View.VISIBLE);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mMenuLayout.measure(widthSpec, heightSpec);
        final ValueAnimator mAnimator = slideAnimator(0, mMenuLayout.getMeasuredHeight(), mMenuLayout);
        mAnimator.start();
        mMenuIcon.setImageResource(R.drawable.menu_horizontal);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mArrowImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * Animates the height from its current value to 0. The arrow and the layout are hidden only in
     * onAnimationEnd, so the menu is visible for the whole slide.
     */
    private void collapseMenu() {
        mMenuIcon.setImageResource(R.drawable.menu_vertical);
        ValueAnimator mAnimator = slideAnimator(mMenuLayout.getHeight(), 0, mMenuLayout);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mArrowImage.setVisibility(View.GONE);
                mMenuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    /**
     * Creates an integer animator that writes each animated value into the view's layout height,
     * for example 0 up to 180 when opening a menu measured at 180 pixels. The caller starts it.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout view) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }


    /**
     * Row favourite callback. Nothing is done for a null model or a detached fragment.
     */
    @Override
    public void onFavoriteIconClick(final MediaModel model, int position) {

        if (model == null || getActivity() == null) {
            return;
        }

        validateFavOrUnFavRequestToken(model, position);
    }

    /**
     * The row model's flag is used as the target state of the request. When offline the flag is
     * flipped back at once and the row is redrawn.
     */
    private void validateFavOrUnFavRequestToken(final MediaModel model, final int position) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) {
                        return;
                    }
                    performFavOrUnFavVideo(position, model);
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
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }

    /**
     * Flips the row model's flag back and redraws only that position through the adapter.
     */
    private void handleFavoriteOrUnFavoriteFailure(MediaModel model, int position) {
        model.setFavorited(!model.isFavorited());
        mVideoListAdapter.updateVideoDataItem(model, position);
    }


    /**
     * The network is checked again after token renewal. A valid success response is broadcast like
     * the header toggle.
     */
    private void performFavOrUnFavVideo(final int position, final MediaModel model) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).favOrUnFavVideo(getActivity(), model.getId(),
                    model.isFavorited(), model.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(GenericResponse<Favourite> genericResponse) {
                            if (getActivity() == null) {
                                return;
                            }
                            handleFavOrUnFavSuccessResponse(genericResponse, model, position);
                        }

                        @Override
                        public void failure(ErrorResponse error) {
                            if (getActivity() == null) {
                                return;
                            }
                            // A failure whose code is the favourite or the unfavourite error
                            // constant leaves the new state in place. Any other failure, including
                            // one with no error details, reverts the row.
                            if (!(error != null && error.isErrorResponseAvailable() && (error.meta.code == Constants.FAVOURITE_ERROR_CODE || error.meta.code == Constants.UNFAVOURITE_ERROR_CODE))) {
                                handleFavoriteOrUnFavoriteFailure(model, position);

                            }
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }

    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, MediaModel model, int position) {
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(model);
        } else {
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }

    @Override
    public void onShareIconClick(MediaModel model) {
        ShareHelper.shareMedia(getActivity(), model);
    }

    /**
     * Opens the quality dialog only for Video rows, and only when a network is connected and the
     * Wi-Fi-only setting, if enabled, is met by an active Wi-Fi link. Otherwise the matching alert
     * is shown. In every case the adapter data then gets fresh download ids.
     */
    @Override
    public void onDownloadIconClick(MediaModel model) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (Utils.isVideoDownloadOnWifiOnlyEnabled(getActivity())) {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    if (model instanceof Video) {
                        showVideoQualityDialog((Video) model);
                    }
                } else {
                    showMessage(getString(R.string.you_enabled_videos_download_over_wifi_only_header),
                            getString(R.string.you_enabled_videos_download_over_wifi_only));
                }
            } else {
                if (model instanceof Video) {
                    showVideoQualityDialog((Video) model);
                }
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }

        if (mVideoListAdapter != null) {
            ArrayList<MediaModel> videos = new ArrayList<>(mVideoListAdapter.getAdapterData());
            if (getActivity() == null) {
                return;
            }
            videos = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videos);
            mVideoListAdapter.updateData(videos);
        }
    }

    /**
     * Shows a host alert with a single OK button whose action does nothing; the negative label is
     * empty and no negative listener is passed.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    private void showVideoQualityDialog(Video video) {
        OfflineVideoQualityDialog offlineVideoQualityDialog = new OfflineVideoQualityDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        offlineVideoQualityDialog.setArguments(bundle);

        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Records which row menu is open. If that row reports its menu as clicked and a menu listener
     * is set, the header menu is closed so two menus are not open together. A menu on the last
     * visible row is scrolled into view so the expanded row is not cut off.
     */
    @Override
    public void onMenuIconClick(final MediaModel mediaModel, int position) {
        mOpenedMenuPosition = position;
        if (mediaModel.isMenuClicked()) {
            if (mOnMenuOpenedListener != null) {
                mOnMenuOpenedListener.onMenuOpened(true);
                closeCurrentMenu();
            }
        }
        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mVideoRecyclerView.smoothScrollToPosition(position);
        }
    }


    @Override
    public void onAddToPlaylistClick(MediaModel model, int position) {
        AddToPlayListDialog addToPlaylistDialog = new AddToPlayListDialog();
        Bundle bundle = new Bundle();
        addToPlaylistDialog.setArguments(getMediaModel(model, bundle));
        addToPlaylistDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onDeleteIconClick(MediaModel model, int position) {
        //do nothing
    }

    @Override
    public void onPlaylistClicked(MediaModel model) {
        //do nothing
    }

    @Override
    public void onVideoPlaylistClick(Playlist playlist) {
        //do nothing
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel model, int position) {
        //do nothing
    }

    /**
     * Collapses the header menu only if it is currently visible, so a hidden menu is not animated.
     */
    public void closeCurrentMenu() {
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            collapseMenu();
        }
    }
    /**
     * Song, chapter and video models all go under the same "song" key, so the playlist dialog
     * reads one key; any other model type leaves the bundle unchanged.
     */
    private Bundle getMediaModel(MediaModel model, Bundle bundle) {
        if (model instanceof SongModel) {
            bundle.putParcelable("song", (SongModel) model);
        } else if (model instanceof Chapter) {
            bundle.putParcelable("song", (Chapter) model);
        } else if (model instanceof Video) {
            bundle.putParcelable("song", (Video) model);
        }
        return bundle;
    }

    /**
     * With a Cast session connected, the tap goes to the remote queue. Locally, tapping the video
     * that is already loaded toggles pause and play based on the playback state. Tapping any other
     * video plays it with the whole list as the playlist.
     */
    @Override
    public void onVideoItemClick(Video video) {

        // handle chromecast
        if (VideoCastManager.getInstance().isConnected()) {
            handelCastPlayPauseButtonClick(video);
        } else {

            String id = video.getId();
            String currentMediaId = getCurrentPlayingVideoId();
            boolean isReversed = !mIsInPlayer;

            if (!TextUtils.isEmpty(currentMediaId) && currentMediaId.equals(id)) {
                PlaybackStateCompat state = getVideoPlaybackState();
                // With no playback state yet the tap is ignored, and states not listed below, such
                // as connecting, also do nothing.
                if (state == null) {
                    return;
                }

                switch (state.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING:
                    case PlaybackStateCompat.STATE_BUFFERING:
                        pauseVideo();
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_STOPPED:
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_ERROR:
                        playVideo(id, getPlaylist(), video, isReversed, false);
                        break;
                    default:
                }
            } else {
                playVideo(id, getPlaylist(), video, isReversed, false);
            }
        }
    }


    /**
     * The status stays PLAYER_STATE_UNKNOWN unless the clicked video matches the current Cast
     * queue item. So tapping a video other than the cast one always goes to the queue or dialog
     * branch, even while something is playing.
     */
    private void handelCastPlayPauseButtonClick(Video onClickVideo) {

        int castedMediaStatus = MediaStatus.PLAYER_STATE_UNKNOWN;

        if (QueueDataProvider.getInstance().getCurrentItem() != null &&
                QueueDataProvider.getInstance().getCurrentItem().getMedia() != null &&
                QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {

            MediaModel video = CastUtils.getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if (video != null && video.getId() != null && video.getId().equals(onClickVideo.getId())) {
                castedMediaStatus = VideoCastManager.getInstance().getPlaybackStatus();
            }
        }

        final boolean isReversed = !mIsInPlayer;

        switch (castedMediaStatus) {
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_BUFFERING: {
                pauseCastVideo();
                break;
            }
            case MediaStatus.PLAYER_STATE_PAUSED: {
                playCastVideo();
                break;
            }
            case MediaStatus.PLAYER_STATE_UNKNOWN:
            case MediaStatus.PLAYER_STATE_IDLE: {

                // Inside the player, a video already in the Cast queue is jumped to and played.
                // One not yet queued, or any tap outside the player, opens the add-to-queue dialog
                // with the whole list.
                if (mIsInPlayer) {

                    if (getMediaQueueItemId(onClickVideo) == null) {
                        showAddToQueueDialog(onClickVideo.getId(), getVideosInList(), onClickVideo, isReversed, false);
                    } else {
                        queueJumpToItem(getMediaQueueItemId(onClickVideo), onClickVideo);
                        playVideo(onClickVideo.getId(), getVideosInList(), onClickVideo, isReversed, false);
                    }

                } else {
                    showAddToQueueDialog(onClickVideo.getId(), getVideosInList(), onClickVideo, isReversed, false);
                }
                break;
            }

            default: {
                Log.d(TAG, "State default : ");
            }
        }
    }


    /**
     * Builds a new Playlist from a fresh copy of the adapter rows and returns an empty playlist
     * when there is no adapter. The local path uses getPlaylist instead, which hands over the
     * adapter data as returned.
     */
    private Playlist getVideosInList() {

        Playlist playlist = new Playlist();
        ArrayList<MediaModel> videos = new ArrayList<>();
        if (mVideoListAdapter != null) {
            for (MediaModel model : mVideoListAdapter.getAdapterData()) {
                videos.add(model);
            }
        }
        playlist.setContent(videos);
        return playlist;
    }

    private Playlist getPlaylist() {
        Playlist playlist = new Playlist();
        playlist.setContent(mVideoListAdapter.getAdapterData());
        return playlist;
    }

    /**
     * The provider reference is dropped so the detached activity is not held by this fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mMediaControllerProvider = null;
    }

    @Override
    protected void onDeviceDeeLinked(Bundle extras) {

    }

    /**
     * Rebinds every row so play and pause indicators follow the new local playback state.
     */
    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat playbackState) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the header on the newly playing video and rebinds the rows so the playing row is
     * marked.
     */
    @Override
    protected void onVideoMetaChanged(Video video) {
        mCurrentPlayingVideo = video;
        setData(null, null, video);
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter stores the Cast playback state for its rows; the transition state is not used
     * here.
     */
    @Override
    protected void onVideoCastPlayStateChanged(int castPlaybackState, int transitionPlayState) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.setCastPlaybackState(castPlaybackState);
        }
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {

    }

    /**
     * Applies a favourite change made anywhere in the app to both the header video and the
     * matching row by id.
     */
    @Override
    protected void onFavoriteStatusChanged(String id, boolean isFavorite, boolean isFavToBeChanged) {
        updateFavouriteStauts(id, isFavorite);
        mVideoListAdapter.updateFavoriteStatus(id, isFavorite);

    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isPlaylistFavorite) {
        // do nothing
    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmarked) {
        //do nothing
    }

    /**
     * Only changes the header when its video has the given id; otherwise the header is left as it
     * is.
     */
    private void updateFavouriteStauts(String id, boolean isFavorite) {
        if (mCurrentPlayingVideo == null) {
            return;
        }

        if (mCurrentPlayingVideo.getId().equals(id)) {
            mCurrentPlayingVideo.setFavorited(isFavorite);
            setFavoriteData();
        }
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

    }

    // status: 0 queued, 1 completed, 2 not downloaded, 3 downloading, 4 failed
    private void updateSongOfflineStatus(int status, Video video) {

        // Queued (0) shows the progress bar at a fixed 95 with the button disabled. Completed (1)
        // shows the success mark. Downloading (3) reads live progress from the download manager.
        // Not downloaded (2), failed (4) and any other value show the start button enabled again.
        if (status == 0) {
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(95);
        } else if (status == 1) {
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            mOfflineButton.setEnabled(true);
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
        } else if (status == 3) {

            int progress = MediaDownloadManager.getInstance().getProgress(getActivity(), video.getId(),
                    video.getMediaDownloadId());

            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(progress);
        } else if (status == 4) {
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
            mOfflineButton.setEnabled(true);
        } else {
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
            mOfflineButton.setEnabled(true);
        }
    }

    /**
     * Passes the current adapter rows to the list update listener when one is set, so it matches
     * what is shown.
     */
    private void updateVideoQueue() {
        if (mVideoListUpdateListener != null) {
            mVideoListUpdateListener.onVideoListUpdated(mVideoListAdapter.getAdapterData());
        }
    }

    /**
     * Cast callbacks are received only while resumed; onPause unregisters them.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerVideoCastCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterVideoCastCallback();
    }

    /**
     * When a Cast session connects inside the player, the network list is cleared so the queue
     * callbacks can fill it with queued videos.
     */
    @Override
    public void onApplicationConnected() {
        Log.d(TAG, "onApplicationConnected");
        if (mIsInPlayer) {

            clearVideoList();
        }
    }

    /**
     * Queue changes are mirrored only inside the player and only while the fragment is attached.
     */
    @Override
    public void onMediaQueueUpdated() {
        if (!isAdded()) {
            return;
        }
        if (mIsInPlayer) {
            updateVideoCastQueueList();
        }
    }

    /**
     * On disconnect inside the player, the collected queue videos are forgotten and the network
     * list is loaded again from the first page.
     */
    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected");
        if (mIsInPlayer){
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
     * Does nothing while TV media is casting. Otherwise it adds each queued "video" item not
     * already collected, for example five queued items with three videos and two songs add three
     * rows. An empty result leaves the progress bar showing.
     */
    private void updateVideoCastQueueList() {

        if (CastUtils.isCurrentCastingMediaIsTv()) {
            return;
        }

        for (MediaQueueItem item : QueueDataProvider.getInstance().getItems()) {
            MediaModel video = CastUtils.getVideo(item.getMedia().getCustomData());
            if (video != null && "video".equals(video.getMediaType())&& !mCastVideoList.contains(video) ) {
                mCastVideoList.add(video);
            }
        }

        if (mCastVideoList != null && !mCastVideoList.isEmpty()) {
            mProgressBar.setVisibility(View.GONE);
            mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mCastVideoList));
            updateVideoQueue();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the adapter without changing mCastVideoList.
     */
    private void clearVideoList() {
        mVideoListAdapter.setData(new ArrayList<MediaModel>());
    }

    private void clearVideoCastQueueList() {
        mCastVideoList.clear();
    }

    /**
     * Each time the page becomes visible while attached, a browse event is logged with the title,
     * the category id and the "Videos" tab. screen_type is added only for what's-new and
     * recommendation lists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", mTitle);
            bundle.putString("ref_id", mRecommendationId);
            if (mFragmentType == FragmentType.WHATSNEW) {
                bundle.putString("screen_type", "whatsnew");
            } else if (mFragmentType == FragmentType.RECOMMENDATIONS) {
                bundle.putString("screen_type", "recommendationDetail");
            }
            bundle.putString("tab_name", "Videos");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        }
    }

}
