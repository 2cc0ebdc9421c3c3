/*
 * Shows the signed-in user's favourite videos as a list, with an optional header for the video now
 * playing. On the first resume, it validates the session token, then fetches the favourites, marks
 * each as favorited, attaches download ids and hands the list to VideoListAdapter. It also groups
 * the same videos by type into spinner filter options. Tapping a row plays or pauses it, through
 * the local media controller or through the cast session when one is connected. Favourite toggles
 * send a request and flip the flag back when the request fails. When the fragment sits in the
 * player and a cast session is active, the list is rebuilt from the video items in the cast queue.
 */
package com.quavidor.shakti.ui.myfavourites;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.R;
import com.quavidor.shakti.VideoListUpdateListener;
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
import com.quavidor.shakti.model.FilterModel;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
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
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as the click listener for its own header menu, for every row callback of the adapter, for
 * the filter spinner, and for cast session events registered in onResume.
 */
public class VideoFavoriteListFragment extends BasePlayerFragment implements OnMenuItemClickListener,
        OnVideoItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, VideoCastCallbacks {
    /**
     * Used as the request tag for token and network calls and as the fragment-manager tag for
     * every dialog shown here.
     */
    public static final String TAG = VideoFavoriteListFragment.class.getCanonicalName();
    /**
     * Argument key read back in onAttach, so the pager flag is known before onCreateView calls
     * setData.
     */
    private static final String KEY_IS_IN_PAGER = "key_is_in_pager";
    private VideoListAdapter mVideoListAdapter;
    private RecyclerView mVideoRecyclerView;
    private VideoController mVideoController;
    private OnMenuOpenedListener mOnMenuOpenedListener;
    private LinearLayoutManager mLinearLayoutManager;
    private MediaControllerProvider mMediaControllerProvider;
    private AnyFontTextView mVideTitle, mVideoAlbum, mDownloadStart, mDownloadSuccess;
    private ImageView mMenuIcon, mArrowImage;
    private LinearLayout mMenuLayout, mVideoDetailContainer, mEmptyLayout, mProgressContainer;
    private RelativeLayout mShareButton, mFavouriteButton, mOfflineButton;
    private RelativeLayout mAddToPlayList;
    private AnyFontTextView mFavoriteIcon, mEmptyView;
    private Video mCurrentPlayingVideo;
    private ProgressBar mMenuDownloadProgress;
    /**
     * Index of the row whose menu was last opened, or -1 while none has been. updateDownloadInfo
     * refreshes row download data only when this is 0 or more, and redraws only this row.
     */
    private int mOpenedMenuPosition = -1;
    /**
     * mIsInPlayer is set from outside and decides both autoPlay (its negation) and whether
     * cast-queue events rebuild the list. mIsInPager hides the header. mIsFavoriteApiCalled
     * becomes true after any fetch outcome, so onResume fetches only once.
     */
    private boolean mIsInPlayer, mIsInPager, mIsFavoriteApiCalled;
    private VideoListUpdateListener mVideoListUpdateListener;
    private ProgressBar mProgressBar;
    /**
     * Maps each spinner option to the videos it shows. The prompt option and the All option both
     * map to the whole response list.
     */
    private HashMap<FilterModel, ArrayList<Video>> mFilterMap;
    /**
     * Spinner options in display order. onItemSelected looks up position i here, and the same list
     * object is handed to the spinner adapter, so the two stay aligned.
     */
    private ArrayList<FilterModel> mFilterlist;
    private FilterListAdapter mFilterListAdapter;
    private Spinner mFavoriteFilterSpinner;
    /**
     * Comma-joined category names collected in setFavouriteVideoFilter, newest name first, and
     * later used in the prompt option's label.
     */
    private String mPrompt;
    /**
     * Video items collected from the cast queue, deduplicated with contains. Cleared only in
     * clearVideoCastQueueList.
     */
    private ArrayList<MediaModel> mCastVideoList = new ArrayList<>();

    public VideoFavoriteListFragment() {
    }

    /**
     * Stores the video under the "video" key and the pager flag under KEY_IS_IN_PAGER. Both are in
     * the bundle before the fragment is attached.
     */
    public static VideoFavoriteListFragment getInstance(Video currentPlayingVideo, boolean isInPager) {
        VideoFavoriteListFragment fragment = new VideoFavoriteListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", currentPlayingVideo);
        bundle.putBoolean(KEY_IS_IN_PAGER, isInPager);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read at attach time so that initUI, and through it setData, already knows whether to
        // hide the header.
        if (getArguments() != null) {
            mIsInPager = getArguments().getBoolean(KEY_IS_IN_PAGER, false);
        }
        // Seeds the header video from the controller's current metadata before the view is
        // created. setData then draws it during initUI.
        if (getVideoController() != null) {
            mCurrentPlayingVideo = getVideoController().getVideoMeta();
        }
        // Fails fast with a clearer message when the host activity lacks the required interface,
        // instead of failing later on first use.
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
    }

    public void setIsInPlayer(boolean isInPlayer) {
        mIsInPlayer = isInPlayer;
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        // The status can be reported off the UI thread, so the adapter work is posted to the
        // activity's UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (mVideoListAdapter != null) {
                    // Works on a copy of the adapter data, so addDownloadIdSong builds its result
                    // without touching the list the adapter is currently showing.
                    ArrayList<MediaModel> videoList = new ArrayList<>(mVideoListAdapter.getAdapterData());
                    // Checked again inside the runnable, because the fragment can detach between
                    // posting and running.
                    if (getActivity() == null) return;
                    ArrayList<MediaModel> list = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videoList);
                    mVideoListAdapter.updateData(list);
                }
            });
        }
    }

    @Override
    protected void updateDownloadInfo() {
        // Refreshes the header's download controls first, using the stored status for this video
        // and the current user id.
        if (getActivity() != null && mCurrentPlayingVideo != null && !TextUtils.isEmpty(mCurrentPlayingVideo.getId())) {
            updateSongOfflineStatus(DatabaseHelper
                            .getHelperInstance(getActivity())
                            .getDownloadStatus(mCurrentPlayingVideo.getId(),
                                    PreferenceUtils.getUserId(getActivity())),
                    mCurrentPlayingVideo);
        }
        // Row data is only refreshed after some row menu has been opened, since
        // mOpenedMenuPosition starts at -1.
        if (mOpenedMenuPosition >= 0 && getActivity() != null && mVideoListAdapter != null) {
            ArrayList<MediaModel> videoList = mVideoListAdapter.getAdapterData();
            if (!videoList.isEmpty()) {
                int position = 0;
                // Walks the rows with a manual index so the open-menu row can be redrawn by
                // position. Every row's status is written onto its model in place. Rows other than
                // the open one show the new values on their next bind.
                for (MediaModel video : videoList) {
                    int status = DatabaseHelper
                            .getHelperInstance(getActivity())
                            .getDownloadStatus(video.getId(),
                                    PreferenceUtils.getUserId(getActivity()));
                    video.setDownloadStatus(status);
                    // Progress is looked up only for status 3, the same status for which
                    // updateSongOfflineStatus reads progress for the header.
                    if (status == 3) {
                        int progress = MediaDownloadManager
                                .getInstance()
                                .getProgress(getActivity(), video.getId(), video.getMediaDownloadId());
                        video.setDownloadProgress(progress);
                        // Example: with the menu open on row 2 and rows 0 and 2 both at status 3,
                        // both models get new progress, but only row 2 is notified.
                        if (mOpenedMenuPosition == position) {
                            mVideoListAdapter.notifyItemChanged(position);
                        }
                    }
                    position++;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        // Binds every view and builds the adapters before the root is returned to the framework.
        initUI(root);
        return root;
    }

    private void initUI(View view) {
        mVideTitle = view.findViewById(R.id.video_title);
        mVideoAlbum = view.findViewById(R.id.video_album);
        mMenuIcon = view.findViewById(R.id.menu_icon);
        mMenuLayout = view.findViewById(R.id.menu_layout);
        mShareButton = view.findViewById(R.id.menu_share);
        mFavouriteButton = view.findViewById(R.id.menu_favourite);
        mOfflineButton = view.findViewById(R.id.download_song);
        mAddToPlayList = view.findViewById(R.id.menu_add_to_playlist);
        mFavoriteIcon = view.findViewById(R.id.menu_favorite_icon);
        mVideoDetailContainer = view.findViewById(R.id.video_detail_container);
        mDownloadStart = view.findViewById(R.id.download_start);
        mProgressContainer = view.findViewById(R.id.download_progress_view);
        mMenuDownloadProgress = view.findViewById(R.id.media_download_progress);
        mDownloadSuccess = view.findViewById(R.id.download_success);
        mArrowImage = view.findViewById(R.id.menu_open_label);

        mMenuIcon.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mFavouriteButton.setOnClickListener(this);
        mOfflineButton.setOnClickListener(this);
        mAddToPlayList.setOnClickListener(this);

        mVideoRecyclerView = view.findViewById(R.id.my_fav_recyclerview);
        RecyclerView.ItemAnimator animator = mVideoRecyclerView.getItemAnimator();
        // Turning off change animations keeps the frequent notifyItemChanged calls for download
        // progress from cross-fading the row each time.
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mVideoRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter starts empty. It is filled by a successful fetch, a filter selection or the
        // cast queue.
        mVideoListAdapter = new VideoListAdapter(new ArrayList<MediaModel>(),
                getVideoController(), BaseFragment.FragmentType.MY_FAVORITE);
        mVideoRecyclerView.setAdapter(mVideoListAdapter);
        mEmptyLayout = view.findViewById(R.id.fav_empty_layout);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyView = view.findViewById(R.id.empty_view);

        mVideoListAdapter.setOnVideoItemClickListener(this);
        mVideoListAdapter.setOnMenuItemClickListener(this);
        // Draws the header from mCurrentPlayingVideo, which onAttach took from the controller.
        setData(mCurrentPlayingVideo);

        mFavoriteFilterSpinner = view.findViewById(R.id.favourite_filter_spinner);
        // The spinner has no options until the first non-empty fetch calls setFilterAdapter.
        mFilterListAdapter = new FilterListAdapter(new ArrayList<>());
        mFavoriteFilterSpinner.setOnItemSelectedListener(this);
        mFavoriteFilterSpinner.setAdapter(mFilterListAdapter);
    }

    @Override
    protected void updateNotificationCount(final int pendingNotificationCount) {
        setNotificationCount(getView(), pendingNotificationCount);
    }

    @Override
    protected int getInitialDelay() {
        // Delays the base class's initial work by the same integer resource used for fragment
        // transitions.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * Renews or checks the session before fetching. A valid token leads to fetchVideoList and a
     * failed one to logout and the login screen. When offline, it shows the failure view directly.
     * Callbacks return early once the fragment is no longer added.
     */
    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) return;
                    fetchVideoList();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            handleVideoFavListFailureResponse(null);
        }
    }

    private void setData(Video video) {
        // In pager mode the header is hidden and the passed video is not stored.
        if (mIsInPager) {
            mVideoDetailContainer.setVisibility(View.GONE);
        } else {
            mVideoDetailContainer.setVisibility(View.VISIBLE);
            mCurrentPlayingVideo = video;
            // A null video leaves the header's earlier texts and icon untouched.
            if (mCurrentPlayingVideo == null) return;
            if (!TextUtils.isEmpty(video.getName())) {
                mVideTitle.setText(mCurrentPlayingVideo.getName());
            }
            if (!TextUtils.isEmpty(mCurrentPlayingVideo.getArtistName())) {
                mVideoAlbum.setText(mCurrentPlayingVideo.getArtistName());
            }
            setFavoriteData();
        }
    }

    /**
     * Picks the favourited or unfavourited selector for the header icon. It does nothing when
     * there is no current video.
     */
    private void setFavoriteData() {
        if (mCurrentPlayingVideo == null) return;
        if (mCurrentPlayingVideo.isFavorited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }
    }

    /**
     * A null listener is ignored, so this call cannot clear a listener already set.
     */
    public void setOnMenuOpenedListener(OnMenuOpenedListener listener) {
        if (listener != null) {
            this.mOnMenuOpenedListener = listener;
        }
    }

    private void fetchVideoList() {
        // Offline goes straight to the failure view instead of calling the service.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getVideoFavoriteList(getActivity(), new ResponseCallback<GenericResponse<ArrayList<Video>>>() {
                @Override
                public void success(GenericResponse<ArrayList<Video>> data) {
                    if (!isAdded()) return;
                    handleVideoFavListSuccessResponse(data);
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded()) return;
                    handleVideoFavListFailureResponse(errorResponse);
                }
            }, TAG);
        } else {
            handleVideoFavListFailureResponse(null);
        }
    }

    private void handleVideoFavListFailureResponse(ErrorResponse errorResponse) {
        // Set on failure as well, so a failed fetch is not retried automatically on the next
        // resume.
        mIsFavoriteApiCalled = true;
        // Uses the server's debug message when the error carries one, and otherwise the local FAQ
        // message.
        String message = (errorResponse != null && errorResponse.isErrorResponseAvailable())
                ? errorResponse.meta.debugMessage : getString(R.string.favourite_video_faq_msg);
        // The "click here" link opens the FAQ page in a WebViewFragment added to the back stack.
        // The URL is the FAQ link resource followed by the favourites tag resource. When offline,
        // it shows a network error instead.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                            WebViewFragment.create(getResources().getString(R.string.faq),
                                    getString(R.string.url_link_faq) + getString(R.string.favourite_faq_tag)),
                            null,
                            R.anim.push_left_in, R.anim.push_right_out,
                            BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                } else {
                    showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the default link styling, then forces an underline and the orange link
                // colour.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.very_soft_orange));
            }
        };
        // Puts the message into the empty view with the "click here" label bound to the span.
        Utils.setSpannableText(mEmptyView, message, getString(R.string.click_here), clickableSpan);

        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void handleVideoFavListSuccessResponse(GenericResponse<ArrayList<Video>> responseModal) {
        final HashMap<String, String> params = new HashMap<>();
        mIsFavoriteApiCalled = true;
        // Only a valid, non-empty response fills the list. An invalid or empty one shows the "no
        // favourites" text and hides the spinner.
        if (responseModal != null && responseModal.isValidResponse() && responseModal.getData().size() > 0) {
            // Builds the filter options from the full response before the list is set, so the
            // spinner's All option and the list share the same videos.
            setFavouriteVideoFilter(responseModal);
            params.put("Favorite_Videos_count", String.valueOf(responseModal.getData().size()));
            mEmptyLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            // Marks every returned video as favorited in place, since these come from the
            // favourites endpoint.
            ArrayList<Video> favoritedList = getFavoritedList(responseModal.getData());
            ArrayList<MediaModel> list = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), favoritedList);
            mVideoListAdapter.setData(list);
            // Passes the adapter's new data to the list-update listener, if one is set.
            updateVideoQueue();
        } else {
            mFavoriteFilterSpinner.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_favorites_video_added));
            params.put("Favorite_Videos_count", "0");
            mEmptyLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
        // The screen visit is logged in both branches, with the favourite count or "0".
        DevoteTracker.get().logScreenVisits("Favourites", params, true);
    }

    /**
     * Groups videos by type under FilterModel keys. Example: types video, pravachan, video in that
     * order give two keys, video with [v1, v3] and pravachan with [v2]. mPrompt becomes the
     * pravachan name, a comma, then the video name. Each video gets a fresh FilterModel, so
     * grouping depends on how FilterModel defines equality.
     */
    private void setFavouriteVideoFilter(GenericResponse<ArrayList<Video>> responseModal) {
        mFavoriteFilterSpinner.setVisibility(View.VISIBLE);
        mFilterMap = new HashMap<>();
        for (Video video : responseModal.getData()) {
            String type = getMediaModelType(video);
            FilterModel model = new FilterModel();
            model.setType(type);
            model.setName(getMediaType(type));
            if (!mFilterMap.containsKey(model)) {
                if (TextUtils.isEmpty(mPrompt)) {
                    mPrompt = model.getName();
                } else {
                    mPrompt = String.format("%s,%s", model.getName(), mPrompt);
                }
                // The first video of a type starts a new mutable single-item list, so later videos
                // of that type can be appended to it.
                mFilterMap.put(model, getOnlyVideo(video));
            } else {
                mFilterMap.get(model).add(video);
            }
        }
        setFilterAdapter(responseModal.getData());
    }

    private void setFilterAdapter(ArrayList<Video> videos) {
        mFilterListAdapter.setData(getFilterValues(videos));
    }

    /**
     * The category order comes from the HashMap's key set, which follows hashing rather than the
     * order of the response.
     */
    private ArrayList<FilterModel> getFilterValues(ArrayList<Video> videos) {
        Set<FilterModel> set = mFilterMap.keySet();
        mFilterlist = new ArrayList<>(set);
        addAllVedioToFilter(videos);
        return mFilterlist;
    }

    /**
     * Inserts two options ahead of the categories, both of type "all" and both mapped to the full
     * list. Index 0 is flagged as the prompt and index 1 is labelled All. Each must also go into
     * mFilterMap, because onItemSelected resolves positions through that map.
     */
    private void addAllVedioToFilter(ArrayList<Video> videos) {
        FilterModel promptModel = new FilterModel();
        promptModel.setType("all");
        promptModel.setPrompt(true);
        // Swaps the plural mantras string in the prompt for the singular one before formatting.
        if (mPrompt.contains(getString(R.string.mantras))) {
            mPrompt = mPrompt.replace(getString(R.string.mantras), getString(R.string.mantra));
        }
        promptModel.setName(getString(R.string.filter_by_deity, mPrompt));
        mFilterlist.add(0, promptModel);
        mFilterMap.put(promptModel, videos);

        FilterModel allModel = new FilterModel();
        allModel.setType("all");
        allModel.setName(getString(R.string.all));
        mFilterlist.add(1, allModel);
        mFilterMap.put(allModel, videos);
    }

    private ArrayList<Video> getOnlyVideo(Video video) {
        ArrayList<Video> videos = new ArrayList<>();
        videos.add(video);
        return videos;
    }

    /**
     * Turns a type code into its display name. Any code not listed yields an empty string, so
     * every unlisted type shares one group with an empty name.
     */
    private String getMediaType(String type) {
        String result = "";
        switch (type) {
            case "video":
                result = getString(R.string.bhajans);
                break;
            case "pravachan":
                result = getString(R.string.pravachans);
                break;
            case "knowledge":
                result = getString(R.string.knowledge);
                break;
            case "meditation":
                result = getString(R.string.meditation);
                break;
            case "spiritual":
                result = getString(R.string.life_and_wisdom);
                break;
        }
        return result;
    }

    /**
     * Non-Video models have no type here and map to an empty string.
     */
    private String getMediaModelType(MediaModel model) {
        if (model instanceof Video) {
            return ((Video) model).getType();
        }
        return "";
    }

    /**
     * Flags each item in place and returns the same list. It returns null for an empty list, which
     * the caller rules out with its size check.
     */
    private ArrayList<Video> getFavoritedList(ArrayList<Video> responseData) {
        if (responseData.size() > 0) {
            for (int i = 0; i < responseData.size(); i++) {
                responseData.get(i).setFavorited(true);
            }
            return responseData;
        }
        return null;
    }

    /**
     * Logs out through the host listener, then starts LoginActivity. This fragment does not finish
     * the activity itself.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the header's menu icon and menu buttons by view id. Any other id
        // is ignored.
        switch (view.getId()) {
            case R.id.menu_icon:
                handleMenuIconClick();
                break;
            case R.id.menu_favourite:
                onFavoriteButtonClick();
                break;
            case R.id.download_song:
                onDownloadButtonClick();
                break;
            case R.id.menu_share:
                onShareClick();
                break;
            case R.id.menu_add_to_playlist:
                onAddToPlaylistClick();
                break;
        }
    }

    /**
     * Adds the header video through the same "song" argument packing that row clicks use.
     */
    private void onAddToPlaylistClick() {
        AddToPlayListDialog albumPlayListDialog = new AddToPlayListDialog();
        Bundle args = new Bundle();
        albumPlayListDialog.setArguments(getMediaModel(mCurrentPlayingVideo, args));
        albumPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    private void onShareClick() {
        ShareHelper.shareMedia(getActivity(), mCurrentPlayingVideo);
    }

    /**
     * Opens the quality dialog for the header video without the network and Wi-Fi checks that
     * onDownloadIconClick applies to rows.
     */
    private void onDownloadButtonClick() {
        OfflineVideoQualityDialog dialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mCurrentPlayingVideo);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Toggles optimistically: the flag and icon change first, then the request is sent. Example: a
     * favorited video becomes false with the unfavourited icon, and the unfavourite request goes
     * out. If it fails, the flag is set back to true.
     */
    private void onFavoriteButtonClick() {
        mCurrentPlayingVideo.setFavorited(!mCurrentPlayingVideo.isFavorited());
        if (mCurrentPlayingVideo.isFavorited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }
        validateFavOrUnFavRequestToken(mCurrentPlayingVideo);
    }

    /**
     * The header-path callbacks guard with getActivity() rather than isAdded. When offline, the
     * toggle is reverted immediately.
     */
    private void validateFavOrUnFavRequestToken(final Video video) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) return;
                    performFavOrUnFavVideo(video);
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(video);
        }
    }

    private void performFavOrUnFavVideo(final Video video) {
        // Sends the already-toggled flag as the requested state, together with the video's id and
        // media type.
        NetworkManager.getInstance(getActivity()).
                favOrUnFavVideo(getActivity(), video.getId(), video.isFavorited(), video.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                    @Override
                    public void success(GenericResponse<Favourite> responseData) {
                        if (!isAdded()) return;
                        handleFavOrUnFavSuccessResponse(responseData, video);
                    }

                    @Override
                    public void failure(ErrorResponse errorResponse) {
                        if (!isAdded()) return;
                        handleFavoriteOrUnFavoriteFailure(video);
                    }
                }, TAG);
    }

    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, final Video video) {
        // Only a valid response keeps the new state and is passed to notifyFavoriteStatus.
        // Anything else reverts it.
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(video);
        } else {
            handleFavoriteOrUnFavoriteFailure(video);
        }
    }

    private void handleFavoriteOrUnFavoriteFailure(final Video video) {
        // Sets the header video to the opposite of the requested state. A failed favourite request
        // (true) leaves it false. The icon is then redrawn.
        mCurrentPlayingVideo.setFavorited(!video.isFavorited());
        setFavoriteData();
    }

    private void handleMenuIconClick() {
        // Opening notifies the listener with false first. A second tap while the menu is visible
        // collapses it.
        if (mMenuLayout.getVisibility() != View.VISIBLE) {
            if (mOnMenuOpenedListener != null) {
                mOnMenuOpenedListener.onMenuOpened(false);
            }
            openMenu();
        } else {
            collapseMenu();
        }
    }

    private void openMenu() {
        // Made visible first so it can be measured and laid out. It is measured with UNSPECIFIED
        // specs to get its natural height, which is the animation's target.
        mMenuLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mMenuLayout.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, mMenuLayout.getMeasuredHeight(), mMenuLayout);
        mAnimator.start();
        mMenuIcon.setImageResource(R.drawable.menu_horizontal);
        // Added just after start. The animation runs on later frames, so the end callback still
        // arrives and shows the arrow.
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

    private void collapseMenu() {
        mMenuIcon.setImageResource(R.drawable.menu_vertical);
        // Shrinks from the current on-screen height to 0. The menu is set to GONE only at the end,
        // so the shrink stays visible. openMenu re-measures, so the height of 0 left in the params
        // does not matter.
        ValueAnimator mAnimations = slideAnimator(mMenuLayout.getHeight(), 0, mMenuLayout);
        mAnimations.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mArrowImage.setVisibility(View.GONE);
                mMenuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mAnimations.start();
    }

    private ValueAnimator slideAnimator(int start, int end, final LinearLayout view) {
        // Writes each animated integer into the view's layout height and reapplies the params,
        // which forces a relayout on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                //noinspection RedundantCast
                ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void onFavoriteIconClick(final MediaModel model, final int position) {
        // Ignores null models and calls made after the fragment has detached from its activity.
        if (model == null || getActivity() == null) return;
        validateFavOrUnFavRequestToken(model, position);
    }

    private void validateFavOrUnFavRequestToken(final MediaModel model, final int position) {
        // Row-level counterpart of the header flow. It validates the token before the request and
        // reverts the row's flag when offline.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) return;
                    performFavOrUnFavVideo(position, model);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }

    private void handleFavoriteOrUnFavoriteFailure(final MediaModel model, final int position) {
        // Inverts the model's flag and redraws only the row at the given position.
        model.setFavorited(!model.isFavorited());
        mVideoListAdapter.updateVideoDataItem(model, position);
    }

    private void performFavOrUnFavVideo(final int position, final MediaModel model) {
        // Connectivity is checked again, because the token check runs asynchronously and the
        // network can drop in between.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity())
                    .favOrUnFavVideo(getActivity(), model.getId(), model.isFavorited(), model.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(final GenericResponse<Favourite> responseData) {
                            if (!isAdded()) return;
                            handleFavOrUnFavSuccessResponse(responseData, model, position);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) return;
                            // The server already holds the requested state; keep the toggled item as is
                            if (errorResponse != null && errorResponse.isErrorResponseAvailable()
                                    && (errorResponse.meta.code == Constants.FAVOURITE_ERROR_CODE
                                    || errorResponse.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                                return;
                            }
                            handleFavoriteOrUnFavoriteFailure(model, position);
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }

    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, final MediaModel model, final int position) {
        // A valid response confirms the row's new state. Any other response flips the row back.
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

    @Override
    public void onDownloadIconClick(final MediaModel model) {

        // With the Wi-Fi-only setting on, the dialog opens only on Wi-Fi, and other networks get
        // an explanatory alert. Only Video models open the quality dialog, so other model types do
        // nothing here.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (Utils.isVideoDownloadOnWifiOnlyEnabled(getActivity())) {
                if (NetworkUtils.isConnectedWifi(getActivity())) {

                    if(model instanceof Video) {
                        showVideoQualityDialog((Video)model);
                    }

                } else {
                    showMessage(getString(R.string.you_enabled_videos_download_over_wifi_only_header),
                            getString(R.string.you_enabled_videos_download_over_wifi_only));
                }
            } else {

                if(model instanceof Video) {
                    showVideoQualityDialog((Video)model);
                }
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }

        // Runs in every branch, including offline, and reloads download ids into a copy of the
        // adapter data before updating the rows.
        if (mVideoListAdapter != null) {
            ArrayList<MediaModel> videoList = new ArrayList<>(mVideoListAdapter.getAdapterData());
            if (getActivity() == null) return;
            videoList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videoList);
            mVideoListAdapter.updateData(videoList);
        }

    }

    private void showMessage(String title, String msg) {
        // Shows a one-button alert: OK with an empty negative label, and a positive action that
        // does nothing.
        mFragmentInteractionListener.showAlert(title, msg
                , getString(R.string.ok)
                , ""
                , new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);
    }

    /**
     * Passes the row's video to the dialog under the "video" key and shows it with the activity's
     * fragment manager.
     */
    private void showVideoQualityDialog(final Video video) {
        OfflineVideoQualityDialog dialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), TAG);
    }


    @Override
    public void onMenuIconClick(MediaModel model, int position) {
        // Recorded before anything else, so updateDownloadInfo redraws this row as its download
        // progresses.
        mOpenedMenuPosition = position;
        // When the row reports its menu as clicked and a listener exists, the listener is told
        // true and the header menu is collapsed, so both menus are not open together.
        if (model.isMenuClicked()) {
            if (mOnMenuOpenedListener != null) {
                mOnMenuOpenedListener.onMenuOpened(true);
                closeCurrentMenu();
            }
        }
        // Example: with rows 0 to 5 visible, opening the menu on row 5 smooth-scrolls so that its
        // expanded menu comes into view.
        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mVideoRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onDeleteIconClick(MediaModel model, int position) {

    }

    @Override
    public void onAddToPlaylistClick(MediaModel model, int position) {
        AddToPlayListDialog playListDialog = new AddToPlayListDialog();
        Bundle args = new Bundle();
        playListDialog.setArguments(getMediaModel(model, args));
        playListDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel model, int position) {

    }

    public void closeCurrentMenu() {
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            collapseMenu();
        }
    }


    /**
     * SongModel, Chapter and Video all go under the "song" key. Any other type leaves the bundle
     * unchanged.
     */
    private Bundle getMediaModel(MediaModel model,Bundle args){

        if(model instanceof SongModel){
            args.putParcelable("song",(SongModel)model);
        }else if(model instanceof Chapter){
            args.putParcelable("song",(Chapter)model);
        }else if(model instanceof Video){
            args.putParcelable("song",(Video)model);
        }

        return args;
    }

    @Override
    public void onVideoItemClick(Video video) {
        // When casting, the cast session handles the tap. Otherwise it plays or pauses locally.
        if(VideoCastManager.getInstance().isConnected()){
            handelCastPlayPauseButtonClick(video);
        }else {
            String videoId = video.getId();
            String currentPlayingVideoId = getCurrentPlayingVideoId();
            // Playback auto-starts only outside the player screen.
            boolean autoPlay = !mIsInPlayer;
            // Tapping the video already loaded toggles it by its playback state. Paused, stopped,
            // none and error states resume it, while playing and buffering pause it. Any other
            // video starts with the adapter's data as the playlist.
            if (!TextUtils.isEmpty(currentPlayingVideoId) && currentPlayingVideoId.equals(videoId)) {
                PlaybackStateCompat playbackState = getVideoPlaybackState();
                // Without a known playback state, the tap does nothing.
                if (playbackState == null) return;
                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_STOPPED:
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_ERROR:
                        playVideo(videoId, getPlaylist(), video, autoPlay, false);
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                    case PlaybackStateCompat.STATE_BUFFERING:
                        pauseVideo();
                        break;
                }
            } else {
                playVideo(videoId, getPlaylist(), video, autoPlay, false);
            }
        }
    }

    private void handelCastPlayPauseButtonClick(Video video) {
        // Stays 0 unless the cast queue's current item decodes to this video's id. So tapping a
        // different video takes the idle path.
        int castState = 0;

        if (QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null) {
            if (QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
                MediaModel model = CastUtils.getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
                if (model != null && model.getId() != null) {
                    String videoId = model.getId();
                    if (videoId.equals(video.getId())) {
                        castState = VideoCastManager.getInstance().getPlaybackStatus();
                    }
                }
            }
        }

        boolean autoPlay = !mIsInPlayer;
        switch (castState) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                pauseCastVideo();
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                playCastVideo();
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                pauseCastVideo();
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
            case 0:
                // In the player, a video already in the cast queue is jumped to and played. A
                // video not in the queue, or any tap outside the player, goes to the add-to-queue
                // dialog.
                if (mIsInPlayer) {
                    if (getMediaQueueItemId(video) == null) {
                        showAddToQueueDialog(video.getId(), getVideosInList(), video, autoPlay, false);
                    } else {
                        queueJumpToItem(getMediaQueueItemId(video), video);
                        playVideo(video.getId(), getVideosInList(), video, autoPlay, false);
                    }
                } else {
                    showAddToQueueDialog(video.getId(), getVideosInList(), video, autoPlay, false);
                }
                break;
            default:
                Log.d(TAG, "State default : ");
        }
    }

    /**
     * Copies the adapter's items into a new list. getPlaylist, by contrast, hands over the
     * adapter's own list.
     */
    private Playlist getVideosInList() {
        Playlist playlist = new Playlist();
        ArrayList<MediaModel> content = new ArrayList<>();
        if (mVideoListAdapter != null) {
            for (MediaModel videoModel : mVideoListAdapter.getAdapterData()) {
                content.add(videoModel);
            }
        }
        playlist.setContent(content);
        return playlist;
    }

    private Playlist getPlaylist() {
        Playlist playlist = new Playlist();
        playlist.setContent(mVideoListAdapter.getAdapterData());
        return playlist;
    }

    @Override
    public void onVideoPlaylistClick(Playlist playlist) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mVideoController = null;
        mMediaControllerProvider = null;
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        // Rebinds every row so each row's play or pause indicator follows the new state.
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVideoMetaChanged(Video video) {
        mCurrentPlayingVideo = video;
        setData(mCurrentPlayingVideo);
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metaData) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int itemId) {
        // Forwards the cast player state to the adapter. The queue item id is not used here.
        if (mVideoListAdapter != null) {
            mVideoListAdapter.setCastPlaybackState(state);
        }
    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean favorited, boolean isVideoDetailsFavoriteChange) {
        updateFavouriteStauts(mediaId, favorited);
        mVideoListAdapter.updateFavoriteStatus(mediaId, favorited);
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean favorited) {

    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle options) {

    }

    @Override
    protected void onBookmarkedChanges(String id, boolean bookmarked) {

    }

    public void closeMenu() {
        // Asks the adapter to close row menus. closeCurrentMenu and closeMenuCurrent collapse the
        // header menu instead.
        mVideoListAdapter.closeMenuList();
    }

    private void updateFavouriteStauts(String id, boolean favorited) {
        // Changes the header only when the id matches the current video. The icon is then redrawn
        // from the new flag.
        if (mCurrentPlayingVideo == null) return;
        if (mCurrentPlayingVideo.getId().equals(id)) {
            mCurrentPlayingVideo.setFavorited(favorited);
            setFavoriteData();
        }
    }

    @Override
    public void onPlaylistClicked(MediaModel playlistModel) {

    }

    public void closeMenuCurrent() {
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            collapseMenu();
        }
    }

    private void updateSongOfflineStatus(int status, Video video) {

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


            int progress = MediaDownloadManager
                    .getInstance()
                    .getProgress(getActivity(), video.getId(), video.getMediaDownloadId());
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

    private void updateVideoQueue() {
        // Does nothing until setVideoListUpdateListener has supplied a listener.
        if (mVideoListUpdateListener != null) {
            mVideoListUpdateListener.onVideoListUpdated(mVideoListAdapter.getAdapterData());
        }
    }

    public void setVideoListUpdateListener(VideoListUpdateListener listener) {
        mVideoListUpdateListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Resolves position i to its option and shows that option's videos. Positions 0 (the
        // prompt) and 1 (All) both show the full list, and later positions show one category.
        ArrayList<Video> filterData = mFilterMap.get(mFilterlist.get(i));
        mVideoListAdapter.setData(filterData);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so cast events reach the
        // fragment only while it is resumed.
        registerVideoCastCallback(this);
        // The fetch happens only while the fragment is visible and only until some outcome has set
        // mIsFavoriteApiCalled. The browse analytics event is logged on each such resume.
        if (isVisible() && isAdded()) {
            if (!mIsFavoriteApiCalled) {
                validateToken();
            }
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", getString(R.string.my_favourites));
            bundle.putString("screen_type", "favorite");
            bundle.putString("tab_name", "Videos");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterVideoCastCallback();
    }

    @Override
    public void onApplicationConnected() {
        Log.d(TAG, "onApplicationConnected");
        // In the player, a new cast connection empties the list until queue callbacks refill it
        // from the cast queue.
        if (mIsInPlayer) {
            clearVideoList();
        }
    }

    @Override
    public void onMediaQueueUpdated() {
        if (!isAdded()) return;
        // Queue changes rebuild the list only for the in-player instance.
        if (mIsInPlayer) {
            updateVideoCastQueueList();
        }
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected");
        // On disconnect, the accumulated cast items are dropped. initializeUi is an empty override
        // here.
        if (mIsInPlayer) {
            clearVideoCastQueueList();
            initializeUi();
        }
    }

    @Override
    public void onQueueDataChanged() {
        if (!isAdded()) return;
        if (mIsInPlayer) {
            updateVideoCastQueueList();
        }
    }

    private void updateVideoCastQueueList() {
        // Skips the rebuild when the media being cast is TV.
        if (CastUtils.isCurrentCastingMediaIsTv()) {
            return;
        }
        List<MediaQueueItem> itemList = QueueDataProvider.getInstance().getItems();
        // Skips queue items without media or custom data, and items that do not decode to a model.
        // Only "video" items not already present are appended, so earlier items remain until the
        // list is cleared.
        for (MediaQueueItem queueItem : itemList) {
            if (queueItem.getMedia() == null || queueItem.getMedia().getCustomData() == null) continue;
            MediaModel mediaModel = CastUtils.getVideo(queueItem.getMedia().getCustomData());
            if (mediaModel == null) continue;
            if ("video".equals(mediaModel.getMediaType()) && !mCastVideoList.contains(mediaModel)) {
                mCastVideoList.add(mediaModel);
            }
        }

        // A non-empty list is shown with download ids attached and passed to the update listener.
        // An empty one leaves the progress bar showing.
        if (mCastVideoList != null && !mCastVideoList.isEmpty()) {
            mProgressBar.setVisibility(View.GONE);
            mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mCastVideoList));
            updateVideoQueue();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }

    }

    private void clearVideoList() {
        // Replaces the adapter data with a fresh empty list. mCastVideoList itself is left
        // untouched.
        mVideoListAdapter.setData(new ArrayList<>());
    }

    private void clearVideoCastQueueList() {
        mCastVideoList.clear();
    }

}
