/*
 * Shows a scrollable list of videos and, above it, a header for the video currently playing, with
 * a collapsible action menu (share, favourite, download, add to playlist). The static create
 * overloads pack arguments into a Bundle, and onAttach unpacks them into fields. Those fields
 * later decide where rows come from: a passed Playlist, the Chromecast queue, or paged network
 * requests for deity, spiritual, album or search content. initUI builds the views and an empty
 * adapter. The base-class hook initializeUi then fills the list, or starts
 * validateTokenAndFetchVideoList, which renews the token and routes to searchWithQuery or
 * fetchVideoList. Every list load passes items through MediaDownloadManager.addDownloadIdSong and
 * pushes the adapter data to mVideoListUpdateListener, while clicks either play or pause locally
 * or go through the cast manager.
 */
package com.quavidor.shakti.ui.videos;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.R;
import com.quavidor.shakti.VideoListUpdateListener;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.DeityDetail;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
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
import com.quavidor.shakti.ui.search.OnSearchResultsListener;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as click listener for the header menu buttons and the back button, as item and menu
 * callback for its own adapter, and as the cast callback registered in onResume and unregistered
 * in onPause.
 */
public class VideoListFragment extends BasePlayerFragment implements View.OnClickListener, OnVideoItemClickListener, OnMenuItemClickListener, VideoCastCallbacks {

    /**
     * Also passed as the request tag to every NetworkManager and RenewTokenManager call and as the
     * tag for the dialogs shown here.
     */
    public static final String TAG = VideoListFragment.class.getCanonicalName();
    /**
     * Compared with the item count of each successful response; when a page has fewer items than
     * this, the success handlers add the load-more scroll listener to the RecyclerView again.
     */
    private static final int LIMIT = 50;
    /**
     * Bundle key shared by every factory that takes a deity, content or artist id; onAttach reads
     * it into mDeityId.
     */
    private static final String DEITY_ID = "deityId";
    private RelativeLayout mShareButton;
    private RelativeLayout mFavouriteButton;
    private RelativeLayout mAddToPlayList;
    private RelativeLayout mOfflineButton;
    /**
     * Created in setPagination; its onLoadMore callback requests the next page whenever the list
     * scrolls far enough.
     */
    private LoadMoreItemRecyclerViewScrollListener mLoadMoreListener;
    private RecyclerView mVideoRecyclerView;
    private LinearLayoutManager mLinearlayoutManager;
    private VideoListAdapter mVideoListAdapter;
    private ProgressBar mProgressBar;
    private AnyFontTextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private String mDeityId;
    private String mDeityName;
    private String mQuery;
    /**
     * Defaults to 0 when the arguments carry no "media_type"; the value 12 routes fetches to
     * searchWithQuery, item clicks to onVideoClickSearchResult and removes the list margins in
     * initUI.
     */
    private int mMediaType;
    private String mType;
    private String mTAbFilter;
    private boolean mIsPravachan;
    private boolean mFromAolListing;
    private boolean mFromPush;
    /**
     * When true, setData only hides the current-video header and never stores the passed video.
     */
    private boolean mIsInPager;
    private boolean mFromAolAlbum;
    /**
     * Read from "deeplink_main_id"; used as the lookup key for the toolbar title when the
     * spiritual list was opened from a push.
     */
    private String mContentMainId;
    /**
     * When non-null, initializeUi shows this playlist's songs and onLoadMore never requests
     * further pages.
     */
    private Playlist mPlaylist;
    /**
     * Receives the whole adapter data list every time updateVideoQueue runs, that is after every
     * load or append.
     */
    private VideoListUpdateListener mVideoListUpdateListener;
    /**
     * Source for the header title and artist, the favourite icon and the target of the header
     * share, download, favourite and add-to-playlist actions.
     */
    private Video mCurrentPlayingVideo;
    private AnyFontTextView mVideTitle;
    private AnyFontTextView mVideoAlbum;
    private ImageView mMenuIcon;
    /**
     * -1 until onMenuIconClick records a row; updateDownloadInfo refreshes per-row download
     * progress only once this is zero or more.
     */
    private int mOpenedMenuPosition = -1;
    private LinearLayout mMenuLayout;
    private AnyFontTextView mFavoriteIcon;
    private LinearLayout mVideoDetailContainer;
    private AnyFontTextView mDownloadSuccess;
    private LinearLayout mProgressContainer;
    private ProgressBar mMenuDownloadProgress;
    private AnyFontTextView mDownloadStart;
    private String mToolBarTitle;
    /**
     * Starts true and is cleared after the first empty SongModel header row is inserted into
     * album-search results, so later pages get no extra header.
     */
    private boolean mHeaderItemSet = true;

    private String mAlbumId;
    private String mAlbumName;
    private boolean mIsLiveTv;
    private View mToolbarContainer;
    private MediaRouteButton mMediaRouteButton;
    private OnMenuOpenedListener mOnMenuOpenedListener;
    private AnyFontTextView mToolBarTitleTv;
    private OnSearchResultsListener mOnSearchResultsListener;
    /**
     * Set only through setIsInPlayer, never from arguments; true enables syncing with the cast
     * queue, and its inverse is passed as preventPlayer on every play call.
     */
    private boolean mIsInPlayer;
    private boolean mFromAlbumSearch;
    private String mSearchType;
    /**
     * Collects Video items decoded from the cast queue, skipping ones already present by contains;
     * it is cleared on disconnect and grows across queue updates otherwise.
     */
    private ArrayList<MediaModel> mCastVideoList = new ArrayList<>();
    private MediaControllerProvider mMediaControllerProvider;
    /**
     * Read from "from_mini_player"; lets fetchVideoList load album or spiritual videos for content
     * opened from the video mini player.
     */
    private boolean mFromVideoMiniPlayer;

    /**
     * Deity list with a current video; no pravachan flag is stored, so onAttach reads mIsPravachan
     * as false.
     */
    public static VideoListFragment create(String deityId, Video currentPlayingVideo, boolean isInPager) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(DEITY_ID, deityId);
        args.putParcelable("video", currentPlayingVideo);
        args.putBoolean("key_is_in_pager", isInPager);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }

    /**
     * Same as the three-argument deity overload, but also stores the pravachan flag used by
     * getStoryVideos and playback calls.
     */
    public static VideoListFragment create(String deityId, Video currentPlayingVideo, boolean isInPager, boolean isPravachan) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(DEITY_ID, deityId);
        args.putParcelable("video", currentPlayingVideo);
        args.putBoolean("key_is_in_pager", isInPager);
        args.putBoolean("key_is_pravachan", isPravachan);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }

    /**
     * Search mode: stores query, media type and type but no deity id, so fetchVideoList's branches
     * are only reached when mediaType is not 12.
     */
    public static VideoListFragment create(String query, int mediaType, String type, boolean isInPager, boolean isPravachan) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putBoolean("key_is_pravachan", isPravachan);
        args.putInt("media_type", mediaType);
        args.putString("type", type);
        args.putBoolean("key_is_in_pager", isInPager);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }

    /**
     * Playlist mode: no pager flag is stored, so mIsInPager becomes false and the header shows the
     * passed video.
     */
    public static VideoListFragment create(Playlist playlist, Video video) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putParcelable("playlist", playlist);
        args.putParcelable("video", video);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }

    /**
     * Deity list without a current video; the type string later selects the screen_type logged by
     * logScreenEvent.
     */
    public static VideoListFragment create(String deityId, boolean isPravachan, boolean isInPager, String type) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(DEITY_ID, deityId);
        args.putBoolean("key_is_pravachan", isPravachan);
        args.putBoolean("key_is_in_pager", isInPager);
        args.putString("type", type);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }


    /**
     * Reads the id and pravachan flag from the DeityDetail and marks the fragment as opened from
     * the AOL listing. setIsInPlayer(false) sets the field directly rather than through the
     * Bundle.
     */
    public static VideoListFragment create(DeityDetail deityDetail, boolean isInPager, boolean isFromAolListing, String toolBarTitle, String deeplinkMainId, boolean fromPush) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(DEITY_ID, deityDetail.get_id());
        args.putBoolean("key_is_in_pager", isInPager);
        args.putBoolean("key_is_pravachan", deityDetail.isPravachan());
        args.putBoolean("key_is_aol_list", isFromAolListing);
        args.putString("tool_bar_title", toolBarTitle);
        args.putString("deeplink_main_id", deeplinkMainId);
        args.putBoolean("from_push", fromPush);
        videoListFragment.setIsInPlayer(false);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }

    /**
     * AOL album variant: album id and name end up in the toolbar, and mediaTypes is read back as
     * mSearchType for getAlbumVideo.
     */
    public static VideoListFragment create(String contentId,String mediaTypes,String albumId,String albumName,boolean isInPager,boolean isFromAolPager,boolean fromPush){
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(DEITY_ID, contentId);
        args.putBoolean("key_is_in_pager", isInPager);
        args.putString("media_types", mediaTypes);
        args.putString("album_id", albumId);
        args.putString("album_name", albumName);
        args.putBoolean("from_aol_album", isFromAolPager);
        args.putBoolean("from_push", fromPush);
        videoListFragment.setIsInPlayer(false);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }


    /**
     * Album search variant: the type goes in under "media_types", and "album_search" makes
     * fetchVideoList load the album even when albumId is empty.
     */
    public static VideoListFragment create(String artistId, String albumId,String type,boolean fromAlbumSearch) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(DEITY_ID, artistId);
        args.putString("album_id", albumId);
        args.putString("media_types", type);
        args.putBoolean("album_search", fromAlbumSearch);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Album opened from the video mini player; fetchVideoList loads the album when albumId is set
     * and falls back to spiritual videos by contentId otherwise.
     */
    public static VideoListFragment create(String contentId,String mediaTypes,String albumId,String albumName,Video Video,boolean isInPager,boolean isFromAolPager,boolean fromVideoMiniPlayer){
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(DEITY_ID, contentId);
        args.putBoolean("key_is_in_pager", isInPager);
        args.putString("media_types", mediaTypes);
        args.putString("album_id", albumId);
        args.putString("album_name", albumName);
        args.putBoolean("from_aol_album", isFromAolPager);
        args.putParcelable("video", Video);
        args.putBoolean("from_mini_player", fromVideoMiniPlayer);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }

    /**
     * Copies every argument into fields before the view exists, so initUI and the fetch methods
     * can rely on them. Absent keys give false, 0 or null, except query, type and media_types,
     * which default to "". The host context must implement MediaControllerProvider.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mIsPravachan = getArguments().getBoolean("key_is_pravachan");
            mDeityId = getArguments().getString(DEITY_ID);
            mPlaylist = getArguments().getParcelable("playlist");
            mCurrentPlayingVideo = getArguments().getParcelable("video");
            mIsInPager = getArguments().getBoolean("key_is_in_pager", false);
            mFromAolListing = getArguments().getBoolean("key_is_aol_list");
            mToolBarTitle = getArguments().getString("tool_bar_title");
            mQuery = getArguments().getString("query", "");
            mMediaType = getArguments().getInt("media_type", 0);
            mType = getArguments().getString("type", "");
            mAlbumId = getArguments().getString("album_id");
            mAlbumName = getArguments().getString("album_name");
            mIsPravachan = getArguments().getBoolean("key_is_pravachan");
            mFromAolAlbum = getArguments().getBoolean("from_aol_album", false);
            mFromAlbumSearch = getArguments().getBoolean("album_search");
            mSearchType = getArguments().getString("media_types", "");
            mFromVideoMiniPlayer = getArguments().getBoolean("from_mini_player", false);
            mContentMainId = getArguments().getString("deeplink_main_id");
            mFromPush = getArguments().getBoolean("from_push");
        }
        // A host that does not implement the interface fails at once with a ClassCastException
        // naming the context, instead of failing later when the provider is first used.
        try {
            mMediaControllerProvider = (MediaControllerProvider) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MediaControllerProvider");
        }
    }

    @Override
    protected void updateNotificationCount(int count) {
        // Redraws the badge on the fragment's current root view; getView() is null before
        // onCreateView and after the view is destroyed.
        setNotificationCount(getView(), count);
    }

    /**
     * Must be set before the cast callbacks and item clicks run to take effect, because both read
     * mIsInPlayer at call time.
     */
    public void setIsInPlayer(boolean inPlayer) {
        mIsInPlayer = inPlayer;
    }

    public void setOnMenuOpenedListener(OnMenuOpenedListener onMenuOpenedListener){
        // A null argument is ignored, so an earlier listener cannot be cleared through this
        // setter.
        if(onMenuOpenedListener != null){
            mOnMenuOpenedListener = onMenuOpenedListener;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach once the fragment is detached.
        mMediaControllerProvider = null;
    }

    /**
     * Rebinds every row so that play and pause indicators follow the local player; the adapter is
     * null before onCreateView.
     */
    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVideoMetaChanged(Video Video) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the state is forwarded to the adapter; the position argument is not used here.
     */
    @Override
    protected void onVideoCastPlayStateChanged(int state, int position) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.setCastPlaybackState(state);
        }
    }

    /**
     * initUI assigns mMediaRouteButton, so the button handed to setMediaRouteButton is the one
     * just found in the inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_list_fragment, container, false);
        initUI(view);
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }


    /**
     * Binds the header, menu and list views, wires click listeners, creates the adapter with an
     * empty list and applies the layout variants for search, AOL and album-search modes. It also
     * logs the screen visit. Data arrives later through initializeUi.
     */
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
        mToolbarContainer = view.findViewById(R.id.aol_video_list_tool_bar);

        mMenuIcon.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mFavouriteButton.setOnClickListener(this);
        mOfflineButton.setOnClickListener(this);
        mAddToPlayList.setOnClickListener(this);

        mVideoRecyclerView = view.findViewById(R.id.video_list);
        // Turns off change animations so that the frequent notifyDataSetChanged and
        // notifyItemChanged calls for playback and download progress redraw rows without the
        // cross-fade.
        RecyclerView.ItemAnimator itemAnimator = mVideoRecyclerView.getItemAnimator();
        if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mLinearlayoutManager = new LinearLayoutManager(getActivity());
        mVideoRecyclerView.setLayoutManager(mLinearlayoutManager);
        // The adapter starts with an empty list; setData, addData and updateData replace or extend
        // it after each load.
        mVideoListAdapter = new VideoListAdapter( new ArrayList<>(), getVideoController(), BaseFragment.FragmentType.GENERAL);
        mVideoRecyclerView.setAdapter(mVideoListAdapter);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mVideoListAdapter.setOnVideoItemClickListener(this);
        // Needs mLinearlayoutManager and mVideoRecyclerView, so it must follow their assignment
        // above.
        setPagination();
        mVideoListAdapter.setOnMenuItemClickListener(this);
        // Shows the header for the video passed in the arguments; a null video leaves the header
        // fields untouched.
        setCurrentPlayingVideo(mCurrentPlayingVideo);
        setData(mDeityId, null, mCurrentPlayingVideo);
        // media type 12: search results
        if(12 == mMediaType) {
            ((RelativeLayout.LayoutParams) mVideoRecyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);
            // Search results are drawn over the parent's background, so the list gets a
            // transparent background in addition to zero margins.
            mVideoRecyclerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        RelativeLayout videoFragmentContainer = view.findViewById(R.id.video_list_container);
        // AOL listing and AOL album screens use their own toolbar with search button and
        // notification badge and hide the current-video header.
        if (mFromAolListing || mFromAolAlbum) {
            view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
            setNotificationCount(view, Utils.getNotificationCount(getActivity()));
            mVideoDetailContainer.setVisibility(View.GONE);
            mToolbarContainer.setVisibility(View.VISIBLE);
            mToolbarContainer.findViewById(R.id.back_button).setOnClickListener(this);
            // For an AOL album the toolbar title is the album name, replacing any "tool_bar_title"
            // argument.
            if(mFromAolAlbum){
                mToolBarTitle = mAlbumName;
            }
            mToolBarTitleTv = mToolbarContainer.findViewById(R.id.tool_bar_title);
            // setBackground exists from API 16; older devices fall back to the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                videoFragmentContainer.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg));
            } else {
                videoFragmentContainer.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg));
            }
        }
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
        // The AOL flag selects the richer analytics path in logScreenVisitAnalyticsEvent.
        logScreenVisitAnalyticsEvent(mToolBarTitle,(mFromAolListing || mFromAolAlbum) ? true : false);
        // Album search also hides the current-video header and refreshes the notification badge
        // count.
        if(mFromAlbumSearch) {
            setNotificationCount(view, Utils.getNotificationCount(getActivity()));
            mVideoDetailContainer.setVisibility(View.GONE);
        }
    }
    /**
     * AOL screens log the visit to DevoteTracker with the id and screen name and send a browse
     * event to AnalyticsManager. All other screens log only the DevoteTracker visit, with null
     * parameters.
     */
    private void logScreenVisitAnalyticsEvent(String contentName, boolean isAolListing){
        if(isAolListing){
            HashMap<String, String> param = new HashMap<>();
            param.put("Pravachan_ID",mDeityId);
            param.put("Screen_Name",contentName);
            DevoteTracker.get().logScreenVisits("Video Screen",param,true);
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", contentName);
            bundle.putString("ref_id", mDeityId);
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        } else{
            DevoteTracker.get().logScreenVisits("Video Screen",null,true);
        }
    }

    /**
     * In a pager the header is simply hidden. Otherwise the given video replaces
     * mCurrentPlayingVideo, and a null video returns without touching the views. An empty name or
     * artist leaves the previous text on screen, and only the video argument is used.
     */
    private void setData(String deityName, String videoUrl, Video Video) {
        if(mIsInPager){
            mVideoDetailContainer.setVisibility(View.GONE);
        }else{
            mCurrentPlayingVideo = Video;
            if(mCurrentPlayingVideo == null){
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
     * Picks the favourited or unfavourited selector as the top drawable of the favourite menu
     * item; it does nothing while no current video is set.
     */
    private void setFavoriteData() {
        if(mCurrentPlayingVideo == null){
            return;
        }
        if (mCurrentPlayingVideo.isFavorited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }
    }

    private void setPagination() {
        // onLoadMore converts the listener's page index into an item offset of 20 per page. For
        // example, index 2 becomes skip 40. Playlist mode never pages.
        mLoadMoreListener = new LoadMoreItemRecyclerViewScrollListener(mLinearlayoutManager) {
            @Override
            public void onLoadMore(int addedDataIndex) {
                if (mPlaylist == null) {
                    validateTokenAndFetchVideoList(addedDataIndex * 20);
                }
            }
        };
        mVideoRecyclerView.addOnScrollListener(mLoadMoreListener);
    }

    /**
     * Returns early without an activity. A playlist with songs is shown from the cast queue when
     * in the player and connected, and from the songs otherwise. An empty playlist shows the empty
     * layout. Without a playlist the first page is requested with skip 0.
     */
    @Override
    protected void initializeUi() {
        if(getActivity() == null){
            return;
        }
        if (mPlaylist != null) {
            if (mPlaylist.getSongs() != null && !mPlaylist.getSongs().isEmpty()) {
                if(mIsInPlayer) {
                    if (VideoCastManager.getInstance().isConnected()) {
                        updateVideoCastQueueList();
                    } else {
                        setDataToList();
                    }
                } else {
                    setDataToList();
                }
                mProgressBar.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            validateTokenAndFetchVideoList(0);
        }
    }

    /**
     * Requires mPlaylist to be non-null with songs, as initializeUi checks; the songs pass through
     * addDownloadIdSong and the listener is told about the new data.
     */
    private void setDataToList(){
        mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mPlaylist.getSongs()));
        updateVideoQueue();
    }

    @Override
    protected int getInitialDelay() {
        // The base class receives the fragment transition duration from resources as its initial
        // delay.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * Renews the token first and then loads one page at the given skip offset. Both callbacks
     * check isAdded because they may arrive after the fragment was removed, and a failed renewal
     * logs the user out.
     */
    private void validateTokenAndFetchVideoList(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    if(12 == mMediaType) {
                        searchWithQuery(skip);
                    } else {
                        fetchVideoList(skip);
                    }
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
            // Offline errors are shown only for the first page; offline load-more attempts do
            // nothing, so the rows already shown stay.
            if (skip == 0) {
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            }
        }
    }

    public void setDeityName(String deityName) {
        this.mDeityName = deityName;
    }

    /**
     * Logs out through the host listener and then starts LoginActivity; the current activity is
     * left running.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Runs the search for mQuery, mMediaType and mType at the given offset. A failed later page is
     * dropped so the rows already loaded stay on screen, while a failed first page shows the error
     * state.
     */
    private void searchWithQuery(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            ResponseCallback responseCallback = new ResponseCallback<GenericResponse<ArrayList<MediaModel>>>() {
                @Override
                public void success(GenericResponse<ArrayList<MediaModel>> response) {
                    if (!isAdded()) {
                        return;
                    }
                    handleVideoSearchSuccessResponse(response, skip);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) {
                        return;
                    }
                    if (skip > 0) {
                        return;
                    }
                    handleVideoListFailureResponse(error, skip);
                    mProgressBar.setVisibility(View.GONE);
                }
            };
            NetworkManager.getInstance(getActivity()).searchWithQuery(getActivity(), mQuery, mMediaType, mType, skip, responseCallback, TAG);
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
     * Chooses the request from the creation flags. The AOL listing with an id loads spiritual
     * videos, and a plain deity id loads story videos. An AOL album with an album id, or any album
     * search, loads the album. From the mini player, an album id loads the album and otherwise a
     * deity id loads spiritual videos. Anything else shows "no data".
     */
    private void fetchVideoList(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if(mFromAolListing && !TextUtils.isEmpty(mDeityId)){
                getSpiritualVideos(mDeityId,skip,"spiritual");
            } else if(!TextUtils.isEmpty(mDeityId) && !mFromAolAlbum && !mFromAlbumSearch && !mFromVideoMiniPlayer){
                getStoryVideos(mDeityId, skip);
            }else if(!TextUtils.isEmpty(mAlbumId) && mFromAolAlbum || mFromAlbumSearch){
                getAlbumVideo(mDeityId, mAlbumId, skip);
            }else if(!TextUtils.isEmpty(mAlbumId) && mFromVideoMiniPlayer){
                getAlbumVideo(mDeityId, mAlbumId, skip);
            }else if(mFromVideoMiniPlayer && !TextUtils.isEmpty(mDeityId)){
                getSpiritualVideos(mDeityId,skip,"spiritual");
            }else {
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setText(R.string.no_data_to_display);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Offline on a later page only hides the spinner and keeps the current rows.
            if (skip > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_data_to_display);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        // Runs after every branch, online or not: in album search the empty layout is pinned to
        // the top of its parent instead of its layout position.
        if(mFromAlbumSearch) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mEmptyLayout.setLayoutParams(params);
        }
    }

    /**
     * The toolbar title comes from the server when opened from a push, otherwise from the stored
     * title. mToolBarTitleTv is set only in initUI's AOL branch, hence the null check. The list
     * request runs either way with the given type.
     */
    private void getSpiritualVideos(String deityId,int skip,String type){
        if(mFromPush) {
            getHeaderTitle(Constants.ToolBarTitleApiType.SPIRITUAL, mContentMainId);
        }else{
            if(mToolBarTitleTv != null){
                mToolBarTitleTv.setText(mToolBarTitle);
            }
        }
        NetworkManager.getInstance(getActivity()).getSpiritualVideos(getActivity(), deityId, type, skip, new ResponseCallback<GenericResponse<ArrayList<Video>>>() {
            @Override
            public void success(GenericResponse<ArrayList<Video>> response) {
                if (!isAdded()) {
                    return;
                }
                handleVideoListSuccessResponse(response,skip);
            }

            @Override
            public void failure(ErrorResponse error) {
                if (!isAdded()) {
                    return;
                }
                handleVideoListFailureResponse(error,skip);
            }
        }, TAG);
    }

    /**
     * Fetches a DeityDetail for the query and, if its name is non-null, writes it into the
     * toolbar. Offline it does nothing, and failures are ignored, so the title stays as before.
     */
    private void getHeaderTitle(Constants.ToolBarTitleApiType type,String search_query){
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performAolToolbarTitle(getActivity(), search_query,type, new ResponseCallback<GenericResponse<DeityDetail>>() {
                @Override
                public void success(GenericResponse<DeityDetail> response) {
                    if (!isAdded()) {
                        return;
                    }
                    if (response != null && response.isValidResponse()) {
                        if(response.getData().getName() != null){
                            mToolBarTitleTv.setText(response.getData().getName());
                        }
                    }
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) {
                        return;
                    }
                }
            }, TAG);
        }
    }

    /**
     * The parameters have the same names as the fields but are passed in from fetchVideoList;
     * mSearchType is sent as the media types filter for the album request.
     */
    private void getAlbumVideo(String mDeityId, String mAlbumId,int skip) {
        if(mFromPush) {
            getHeaderTitle(Constants.ToolBarTitleApiType.ALBUM,mAlbumId);
        }else{
            if(mToolBarTitleTv != null){
                mToolBarTitleTv.setText(mToolBarTitle);
            }
        }
        NetworkManager.getInstance(getActivity()).getAlbumVideos(getActivity(), mDeityId, mAlbumId, mSearchType, skip, new ResponseCallback<GenericResponse<ArrayList<Video>>>() {
            @Override
            public void success(GenericResponse<ArrayList<Video>> response) {
                if (!isAdded()) {
                    return;
                }
                handleVideoListSuccessResponse(response,skip);
            }

            @Override
            public void failure(ErrorResponse error) {
                if (!isAdded()) {
                    return;
                }
                handleVideoListFailureResponse(error,skip);
            }
        }, TAG);
    }

    /**
     * Loads the deity's videos using mIsPravachan as the pravachan filter; unlike the other
     * loaders it leaves the toolbar title alone.
     */
    private void getStoryVideos(String deityId,int skip){
        NetworkManager.getInstance(getActivity()).getDeityVideos(getActivity(), deityId, mIsPravachan, skip, new ResponseCallback<GenericResponse<ArrayList<Video>>>() {
            @Override
            public void success(GenericResponse<ArrayList<Video>> response) {
                if (!isAdded()) {
                    return;
                }
                handleVideoListSuccessResponse(response, skip);
            }

            @Override
            public void failure(ErrorResponse error) {
                if (!isAdded()) {
                    return;
                }
                handleVideoListFailureResponse(error, skip);
            }
        }, TAG);
    }

    /**
     * Only a failed first page changes the screen: it reports zero results to the search listener
     * and shows the server's debugMessage when one is available, or the generic text otherwise.
     */
    private void handleVideoListFailureResponse(ErrorResponse error,int skip){
        if (skip == 0) {
            if (mOnSearchResultsListener != null) {
                mOnSearchResultsListener.onSearchResult("videos", 0);
            }
            if (error != null && error.isErrorResponseAvailable()) {
                mEmptyView.setText(error.meta.debugMessage);
            } else {
                mEmptyView.setText(getString(R.string.no_data_to_display));
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A later page appends and a first page replaces the rows; both pass through addDownloadIdSong
     * and notify the queue listener. Results with at least one item in album-search mode get one
     * empty SongModel inserted at index 0, only once per fragment. With 10 results the header
     * makes the reported count 11.
     */
    private void handleVideoSearchSuccessResponse(GenericResponse<ArrayList<MediaModel>> response, int skip){
        if (response != null && response.isValidResponse()) {
            if (mFromAlbumSearch && response.getData().size() > 0 && mHeaderItemSet) {
                SongModel songModel = new SongModel();
                response.getData().add(0, songModel);
                mHeaderItemSet = false;
            }
            if (skip > 0) {
                mVideoListAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),response.getData()));
                updateVideoQueue();
            } else {
                if (mOnSearchResultsListener != null) {
                    mOnSearchResultsListener.onSearchResult("videos", response.getData().size());
                }
                mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),response.getData()));
                updateVideoQueue();
            }
            if (response.getData().size() < LIMIT) {
                mVideoRecyclerView.addOnScrollListener(mLoadMoreListener);
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            // An empty first page shows the empty layout with a message naming the query; an empty
            // later page returns with the existing rows visible.
            if (response.getData().size() == 0) {
                if (skip > 0) {
                    return;
                }
                mEmptyLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mQuery)) {
                    mEmptyView.setText(getString(R.string.no_search_results, mQuery));
                }
            }
        } else {
            // An invalid response on the first page is shown like an empty one and reported as
            // zero results; on later pages it is ignored.
            if (skip == 0) {
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setText(getString(R.string.no_data_to_display));
                mEmptyLayout.setVisibility(View.VISIBLE);
                if (mOnSearchResultsListener != null) {
                    mOnSearchResultsListener.onSearchResult("videos", 0);
                }
            }
        }
    }

    /**
     * Unlike the search handler, an empty data list counts as a failure here. So a first page with
     * zero videos shows "no data" and reports 0, while an empty later page changes nothing.
     */
    private void handleVideoListSuccessResponse(GenericResponse<ArrayList<Video>> response,int skip){
        if (response != null && response.isValidResponse() && response.getData().size() > 0) {
            if (skip > 0) {
                mVideoListAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),response.getData()));
                updateVideoQueue();
            } else {
                if (mOnSearchResultsListener != null) {
                    mOnSearchResultsListener.onSearchResult("videos", response.getData().size());
                }
                mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),response.getData()));
                updateVideoQueue();
            }
            if (response.getData().size() < LIMIT) {
                mVideoRecyclerView.addOnScrollListener(mLoadMoreListener);
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            if (skip == 0) {
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setText(getString(R.string.no_data_to_display));
                mEmptyLayout.setVisibility(View.VISIBLE);
                if (mOnSearchResultsListener != null) {
                    mOnSearchResultsListener.onSearchResult("videos", 0);
                }
            }
        }
    }

    /**
     * Replaces the search terms and reloads from offset 0. The views must already exist, because
     * the offline path and the response handlers write to mProgressBar and mEmptyView. The browse
     * event is logged only while the fragment is visible to the user.
     */
    public void setQueryAndMediaType(String query, String type, boolean isPravachan) {
        mQuery = query;
        mType = type;
        mIsPravachan = isPravachan;
        validateTokenAndFetchVideoList(0);
        if (getUserVisibleHint()) {
            logScreenEvent();
        }
    }

    /**
     * An empty type logs a deity detail screen and "pooja" logs a pooja detail screen, both with
     * mDeityName and mDeityId. Any other type logs a search screen carrying mQuery.
     */
    private void logScreenEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("tab_name", "Videos");
        if (TextUtils.isEmpty(mType)) {
            bundle.putString("screen_name", mDeityName);
            bundle.putString("ref_id", mDeityId);
            bundle.putString("screen_type", "deityDetail");
        } else if ("pooja".equals(mType)) {
            bundle.putString("screen_name", mDeityName);
            bundle.putString("ref_id", mDeityId);
            bundle.putString("screen_type", "PoojaDetail");
        } else {
            bundle.putString("search_string", mQuery);
            bundle.putString("screen_name", getString(R.string.search));
            bundle.putString("screen_type", "search");
        }
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    /**
     * Hands the adapter's own data list to the listener, so the listener sees later appends to
     * that list.
     */
    private void updateVideoQueue(){
        if(mVideoListUpdateListener != null){
            mVideoListUpdateListener.onVideoListUpdated(mVideoListAdapter.getAdapterData());
        }
    }

    /**
     * Every header menu action first checks the subscription and, for unsubscribed users, posts
     * SHOW_USAGE_OVER_DIALOG instead of acting. Only the menu icon and back button skip the null
     * context check.
     */
    @Override
    public void onClick(final View v) {
        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.menu_icon:
                boolean isSubscribed = Utils.getIsUserSubscribed(getActivity());
                if(!isSubscribed){
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }else{
                    handleMenuIconClick();
                }
                break;
            case R.id.menu_share:
                if (context == null) {
                    return;
                }
                boolean isSubscribedForShare = Utils.getIsUserSubscribed(getActivity());
                if(!isSubscribedForShare){
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }else{
                    onShareClick();
                }
                break;
            case R.id.menu_favourite:
                if (context == null) {
                    return;
                }
                boolean isSubscribedFavourite = Utils.getIsUserSubscribed(getActivity());
                if(!isSubscribedFavourite){
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }else{
                    onFavoriteButtonClick();
                }
                break;

            case R.id.download_song:
                if (context == null) {
                    return;
                }
                boolean isSubscribedDownload = Utils.getIsUserSubscribed(getActivity());
                if(!isSubscribedDownload){
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }else{
                    onDownloadButtonClick();
                }
                break;

            case R.id.menu_add_to_playlist:
                if (context == null) {
                    return;
                }
                boolean isSubscribedPlaylist = Utils.getIsUserSubscribed(getActivity());
                if(!isSubscribedPlaylist){
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }else{
                    onAddToPlaylistClick();
                }
                break;
            case R.id.back_button:
                // The back button exists only in the AOL toolbar layout, which is the only place
                // this listener is attached.
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Opens the playlist picker for the current header video, packed by getMediaModel under the
     * "song" key.
     */
    private void onAddToPlaylistClick() {
        AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
        Bundle bundle = new Bundle();
        bundle = getMediaModel(mCurrentPlayingVideo, bundle);
        addToPlayListDialog.setArguments(bundle);
        addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    private void onShareClick() {
        ShareHelper.shareMedia(getActivity(), mCurrentPlayingVideo);
    }

    /**
     * Opens the quality picker for the current header video under the "video" key, without the
     * network and Wi-Fi checks used for row downloads.
     */
    private void onDownloadButtonClick() {
        OfflineVideoQualityDialog offlineVideoQualityDialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mCurrentPlayingVideo);
        offlineVideoQualityDialog.setArguments(bundle);
        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Flips the favourite flag and icon before the server answers; a failed request flips them
     * back through handleFavoriteOrUnFavoriteFailure. It records "fav_clicked" in preferences and
     * needs mCurrentPlayingVideo to be non-null.
     */
    private void onFavoriteButtonClick() {
        PreferenceUtils.saveBooleanIntoSharedPreference(getActivity(), "fav_clicked", true);
        mCurrentPlayingVideo.setFavorited(!mCurrentPlayingVideo.isFavorited());
        if (mCurrentPlayingVideo.isFavorited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }
        validateFavOrUnFavRequestToken(mCurrentPlayingVideo);
    }

    /**
     * Offline, the optimistic toggle is undone at once; with a connection the token is renewed and
     * a failed renewal logs the user out.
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
     * model.isFavorited() already holds the new state after the toggle, so that is the state sent
     * to the server.
     */
    private void performFavOrUnFavSong(final Video model) {
        NetworkManager.getInstance(getActivity()).favOrUnFavVideo(getActivity(), model.getId(), model.isFavorited(), model.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
            @Override
            public void success(GenericResponse<Favourite> response) {
                if (!isAdded()) {
                    return;
                }
                handleFavOrUnFavSuccessResponse(response, model);
            }

            @Override
            public void failure(ErrorResponse error) {
                if (!isAdded()) {
                    return;
                }
                handleFavoriteOrUnFavoriteFailure(model);
            }
        }, TAG);
    }

    /**
     * A valid response is broadcast through notifyFavoriteStatus; an invalid one is treated like a
     * failed request.
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, Video model) {
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(model);
        } else {
            handleFavoriteOrUnFavoriteFailure(model);
        }
    }

    /**
     * Sets the current video to the opposite of model's flag. Because the header passes
     * mCurrentPlayingVideo itself, this reverts the toggle: true after the toggle becomes false
     * again.
     */
    private void handleFavoriteOrUnFavoriteFailure(Video model) {
        mCurrentPlayingVideo.setFavorited(!model.isFavorited());
        setFavoriteData();
    }

    /**
     * Collapses an open menu; otherwise it tells the listener with false that the header menu is
     * opening and then expands it.
     */
    private void handleMenuIconClick() {
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            collapseMenu();
        } else {
            if(mOnMenuOpenedListener != null){
                mOnMenuOpenedListener.onMenuOpened(false);
            }
            openMenu();
        }
    }

    /**
     * The menu is measured with UNSPECIFIED specs to get its full content height, because
     * collapseMenu leaves its height parameter at 0. It then animates from 0 to that height.
     */
    private void openMenu() {
        mMenuLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mMenuLayout.measure(widthSpec, heightSpec);

        ValueAnimator mAnimator = slideAnimator(0, mMenuLayout.getMeasuredHeight(), mMenuLayout);
        mAnimator.start();
        mMenuIcon.setImageResource(R.drawable.menu_horizontal);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Animates the current height down to 0 and only makes the layout GONE when the animation
     * ends. This keeps the menu visible during the slide, and the 0 height remains for the next
     * openMenu.
     */
    private void collapseMenu() {
        mMenuIcon.setImageResource(R.drawable.menu_vertical);
        ValueAnimator mAnimator = slideAnimator(mMenuLayout.getHeight(), 0, mMenuLayout);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMenuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimator.start();
    }

    /**
     * Each animation frame writes the animated integer into the layout's height parameter and
     * reapplies it, which triggers a new layout. The duration is ValueAnimator's default because
     * none is set here.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout linearLayout) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                layoutParams.height = value;
                linearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Unsubscribed users are sent to login here, unlike the menu actions, which only show the
     * usage dialog. Album and AOL screens mark the video as isFromAlbum. Search mode, an active
     * cast session and local playback each take their own path.
     */
    @Override
    public void onVideoItemClick(Video video) {
        boolean isSubscribed = Utils.getIsUserSubscribed(getActivity());

        if(!isSubscribed){
            launchLoginScreen();
        }else{
            if(mFromAolAlbum || mFromAlbumSearch || mFromAolListing){
                video.isFromAlbum = true;
            } else {
                video.isFromAlbum = false;
            }
            if(12 == mMediaType) {
                onVideoClickSearchResult(video);
            } else {
                if(VideoCastManager.getInstance().isConnected()){
                    handelCastPlayPauseButtonClick(video);
                }else {
                    // A different or absent current video starts playback of the clicked one,
                    // tagged with this list's album id. Clicking the current video again falls
                    // through to the play or pause toggle below.
                    String newVideoId = video.getId();
                    String currentVideoId = getCurrentPlayingVideoId();
                    boolean preventPlayer = !mIsInPlayer;
                    if (TextUtils.isEmpty(currentVideoId) || !currentVideoId.equals(newVideoId)) {
                        video.albumId = mAlbumId;
                        playVideo(video.getId(), mDeityId, video, "video_list_none", preventPlayer, mIsPravachan);
                        return;
                    }
                    // With no playback state from the controller there is nothing to toggle.
                    PlaybackStateCompat state = getVideoPlaybackState();
                    if (state == null) {
                        return;
                    }
                    // same video clicked again: toggle between play and pause
                    switch (state.getState()) {
                        case PlaybackStateCompat.STATE_NONE:
                        case PlaybackStateCompat.STATE_STOPPED:
                        case PlaybackStateCompat.STATE_ERROR:
                            playVideo(video.getId(), mDeityId, video, "video_list_none", preventPlayer, mIsPravachan);
                            break;

                        case PlaybackStateCompat.STATE_PLAYING:
                        case PlaybackStateCompat.STATE_BUFFERING:
                            pauseVideo();
                            break;

                        case PlaybackStateCompat.STATE_PAUSED:
                            playVideo(video.getId(), mDeityId, video, "video_list_none", preventPlayer, mIsPravachan);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Uses the receiver's play state only when the current cast queue item decodes to the clicked
     * video's id; every other case counts as idle. Idle in the player jumps to the video if it is
     * queued and asks to add it otherwise. Outside the player it always asks to add it. Playing or
     * buffering pauses, and paused resumes.
     */
    private void handelCastPlayPauseButtonClick(Video videoClicked){
        int playState;
        if(QueueDataProvider.getInstance().getCurrentItem() != null
                && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null
                && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
            MediaModel video = CastUtils.getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if(video != null && video.getId() != null && video.getId().equals(videoClicked.getId())) {
                playState = VideoCastManager.getInstance().getPlaybackStatus();
            } else {
                playState = MediaStatus.PLAYER_STATE_IDLE;
            }
        } else {
            playState = MediaStatus.PLAYER_STATE_IDLE;
        }
        boolean preventPlayer = !mIsInPlayer;
        switch(playState) {
            case MediaStatus.PLAYER_STATE_IDLE:
            case MediaStatus.PLAYER_STATE_UNKNOWN:
                if (mIsInPlayer) {
                    // A null queue item means the clicked video is not in the cast queue yet, so
                    // the add-to-queue dialog is shown instead of a jump.
                    MediaQueueItem id = getMediaQueueItemId(videoClicked);
                    if (id == null) {
                        showAddToQueueDialog(videoClicked.getId(), getVideosInList(), videoClicked, preventPlayer, mIsPravachan);
                    } else {
                        queueJumpToItem(id, videoClicked);
                        playVideo(videoClicked.getId(), getVideosInList(), videoClicked, preventPlayer, mIsPravachan);
                    }
                } else {
                    showAddToQueueDialog(videoClicked.getId(), getVideosInList(), videoClicked, preventPlayer, mIsPravachan);
                }
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_BUFFERING:
                pauseCastVideo();
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                playCastVideo();
                break;
            default:
                Log.d(TAG, "State default : ");
                break;
        }
    }
    /**
     * Copies the adapter rows into a new Playlist so the cast calls get the whole list; a missing
     * adapter yields an empty playlist.
     */
    private Playlist getVideosInList(){
        Playlist videos = new Playlist();
        ArrayList<MediaModel> videosList = new ArrayList<>();
        if(mVideoListAdapter != null) {
            for (MediaModel video : mVideoListAdapter.getAdapterData()) {
                videosList.add(video);
            }
        }
        videos.setContent(videosList);
        return videos;
    }

    /**
     * Builds a Playlist from all adapter rows after addDownloadIdSong, so the cast call gets the
     * full result list. A different video starts through playCastVideo. Clicking the same video
     * toggles play and pause using the local controller state.
     */
    private void onVideoClickSearchResult(Video video) {
        String newCastVideoId = video.getId();
        String currentCastVideoId = getCurrentPlayingVideoId();
        boolean preventPlayer = !mIsInPlayer;
        Playlist videos = new Playlist();
        ArrayList<MediaModel> videosList = new ArrayList<>();
        videosList.addAll(mVideoListAdapter.getAdapterData());
        ArrayList<MediaModel> videosListWithDownloads = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),videosList);
        ArrayList<MediaModel> videosListWithDownloadsAndPlaylist = new ArrayList<>();
         for (MediaModel video1 : videosListWithDownloads) {
             videosListWithDownloadsAndPlaylist.add(video1);
         }
        videos.setContent(videosListWithDownloadsAndPlaylist);
        if (TextUtils.isEmpty(currentCastVideoId) || !currentCastVideoId.equals(newCastVideoId)) {
            playCastVideo(newCastVideoId, videos, video, preventPlayer, mIsPravachan);
            return;
        }
        PlaybackStateCompat state = getVideoPlaybackState();
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
                playCastVideo(newCastVideoId, videos, video, preventPlayer, mIsPravachan);
                break;

            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                pauseVideo();
                break;

            case PlaybackStateCompat.STATE_PAUSED:
                playCastVideo(newCastVideoId, videos, video, preventPlayer, mIsPravachan);
                break;
        }
    }

    /**
     * A null video is ignored. Otherwise every row is rebound and the header updated, so the views
     * must exist when this is called with a non-null video.
     */
    public void setCurrentPlayingVideo(Video currentPlayingVideo) {
        if(currentPlayingVideo == null){
            return;
        }
        mCurrentPlayingVideo = currentPlayingVideo;
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
        setData(null, null, mCurrentPlayingVideo);
    }

    /**
     * Keeps the header and the matching row in sync with favourite changes broadcast elsewhere;
     * mVideoListAdapter must already exist.
     */
    @Override
    protected void onFavoriteStatusChanged(String changedItemId,boolean isFavorite, boolean isPravachan) {
        updateFavouriteStauts(changedItemId, isFavorite);
        mVideoListAdapter.updateFavoriteStatus(changedItemId, isFavorite);
    }

    @Override
    protected void onBookmarkedChanges(String playlistId, boolean isFavorited) {

    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {

    }

    /**
     * Subscription is checked before anything else. Rows that are not Video, or calls without an
     * activity, are ignored. Unlike the header action, the model's flag is not flipped here, so
     * whatever it holds is sent.
     */
    @Override
    public void onFavoriteIconClick(final MediaModel model, final int itemPosition) {
        boolean isSubscribedFav = Utils.getIsUserSubscribed(getActivity());
        if(!isSubscribedFav){
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }else {
            if (model == null || getActivity() == null || !(model instanceof Video)) {
                return;
            }
            final Video videoModel = (Video) model;
            validateTokenForFavOrUnFav(itemPosition, videoModel);
        }
    }


    /**
     * Offline, the row's favourite flag is flipped back at once and the row redrawn; a failed
     * token renewal logs the user out.
     */
    private void validateTokenForFavOrUnFav(final int itemPosition, final Video videoModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) {
                        return;
                    }
                    performFavOrUnFavVideo(itemPosition, videoModel);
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
            handleFavoriteOrUnFavoriteFailure(videoModel, itemPosition);
        }
    }

    private void performFavOrUnFavVideo(final int itemPosition, final Video videoModel) {
        NetworkManager.getInstance(getActivity()).favOrUnFavVideo(getActivity(), videoModel.getId(),
                videoModel.isFavorited(), videoModel.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                    @Override
                    public void success(GenericResponse<Favourite> response) {
                        if (!isAdded()) {
                            return;
                        }
                        handleFavOrUnFavSuccessResponse(response, videoModel, itemPosition);
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                        if (!isAdded()) {
                            return;
                        }
                        // The favourite and unfavourite error codes from Constants return without
                        // reverting, so the row keeps the state it shows.
                        if (error != null && error.isErrorResponseAvailable() && (error.meta.code == Constants.FAVOURITE_ERROR_CODE ||
                                error.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                            return;
                        }
                        handleFavoriteOrUnFavoriteFailure(videoModel, itemPosition);
                    }
                }, TAG);
    }

    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, Video videoModel, int itemPosition) {
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(videoModel);
        } else {
            handleFavoriteOrUnFavoriteFailure(videoModel, itemPosition);
        }
    }

    /**
     * Flips the row model's flag and redraws only that row at itemPosition.
     */
    private void handleFavoriteOrUnFavoriteFailure(Video videoModel, int itemPosition) {
        videoModel.setFavorited(!videoModel.isFavorited());
        mVideoListAdapter.updateVideoDataItem(videoModel, itemPosition);
    }

    @Override
    public void onDeleteIconClick(final MediaModel model, final int itemPosition) {

    }

    @Override
    public void onShareIconClick(MediaModel model) {
        // Row sharing runs without the subscription check that guards the header share button.
        ShareHelper.shareMedia(getActivity(), model);
    }

    /**
     * Subscription is checked first. The quality dialog needs a connection, and Wi-Fi as well when
     * Wi-Fi-only download is enabled, and opens only for Video rows. Afterwards every row is
     * re-run through addDownloadIdSong, whether or not a dialog was shown.
     */
    @Override
    public void onDownloadIconClick(MediaModel model) {
        boolean isSubscribedDown = Utils.getIsUserSubscribed(getActivity());
        if(!isSubscribedDown){
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }else {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                if (Utils.isVideoDownloadOnWifiOnlyEnabled(getActivity()) ) {
                    if(NetworkUtils.isConnectedWifi(getActivity())){
                        if (model instanceof Video)
                            showVideoQualityDialog((Video)model);
                    }else{
                        showMessage(getString(R.string.you_enabled_videos_download_over_wifi_only_header),getString(R.string.you_enabled_videos_download_over_wifi_only));
                    }
                } else {
                    if(model instanceof Video)
                        showVideoQualityDialog((Video)model);
                }
            } else {
                showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            }
            if(mVideoListAdapter != null) {
                // The rows are copied into a new list before being passed to addDownloadIdSong and
                // updateData.
                ArrayList<MediaModel> mediaModels = new ArrayList<>(mVideoListAdapter.getAdapterData());
                if(getActivity() == null){
                    return;
                }
                mVideoListAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),mediaModels));
            }
        }
    }

    private void showVideoQualityDialog(Video video){
        OfflineVideoQualityDialog offlineVideoQualityDialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        offlineVideoQualityDialog.setArguments(bundle);
        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Shows a one-button alert through the host; the OK action does nothing beyond closing it.
     */
    private void showMessage(String title,String message){
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
            }
        }, null, false);
    }

    /**
     * The adapter refresh is posted with runOnUiThread, so it runs on the main thread whichever
     * thread delivers the notification. getActivity is checked again inside because the fragment
     * may detach before the Runnable runs.
     */
    @Override
    protected void onDownloadStatusChanged(final Notification notification) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVideoListAdapter != null) {
                        ArrayList<MediaModel> mediaModels = new ArrayList<>(mVideoListAdapter.getAdapterData());
                        if(getActivity() == null){
                            return;
                        }
                        mVideoListAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),mediaModels));
                    }
                }
            });

        }
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat playbackState) {

    }

    /**
     * Updates the header's download controls from the database status of the current video. Once a
     * row menu has been opened, it also writes status and progress into every row model but
     * redraws only the row whose menu was opened.
     */
    @Override
    protected void updateDownloadInfo() {
        if (getActivity() != null) {
            if (mCurrentPlayingVideo != null && !TextUtils.isEmpty(mCurrentPlayingVideo.getId())) {
                int downloaded = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mCurrentPlayingVideo.getId(), PreferenceUtils.getUserId(getActivity()));
                updateVideoOfflineStatus(downloaded, mCurrentPlayingVideo);
            }
        }


        if(mOpenedMenuPosition >= 0) {
            if (getActivity() != null) {
                if (mVideoListAdapter != null) {
                    ArrayList<MediaModel> videoList = mVideoListAdapter.getAdapterData();
                    if(!videoList.isEmpty()){
                        int position = 0;
                        for (MediaModel video : mVideoListAdapter.getAdapterData()) {
                            // Runs one database lookup per row on each call, so the cost grows
                            // with the list length.
                            int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(video.getId(), PreferenceUtils.getUserId(getActivity()));
                            video.setDownloadStatus(status);
                            // status 3: download in progress
                            if(status == 3){
                                video.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), video.getId(), video.getMediaDownloadId()));
                                if(mOpenedMenuPosition == position){
                                    mVideoListAdapter.notifyItemChanged(position);
                                }
                            }
                            position ++;

                        }
                    }
                }
            }
        }
    }

    /**
     * Records the row whose menu was tapped. If that row reports its menu as clicked, the listener
     * gets true and the header menu collapses, but only when a listener is set. A tap on the last
     * visible row scrolls it into view.
     */
    @Override
    public void onMenuIconClick(MediaModel model, int itemPosition) {
        mOpenedMenuPosition = itemPosition;
        if(model.isMenuClicked()) {
            if (mOnMenuOpenedListener != null) {
                mOnMenuOpenedListener.onMenuOpened(true);
                closeCurrentMenu();
            }
        }
        if(itemPosition == mLinearlayoutManager.findLastVisibleItemPosition()){
            mLinearlayoutManager.setSmoothScrollbarEnabled(true);
            mVideoRecyclerView.smoothScrollToPosition(itemPosition);
        }
    }

    @Override
    public void onPlaylistClicked(MediaModel playlist) {

    }

    @Override
    public void onAddToPlaylistClick(MediaModel model, int adapterPosition) {
        boolean isSubscribedPlayList = Utils.getIsUserSubscribed(getActivity());
        if(!isSubscribedPlayList){
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }else {
            AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
            Bundle bundle = new Bundle();
            bundle = getMediaModel(model, bundle);
            addToPlayListDialog.setArguments(bundle);
            addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel playlist, int itemPosition) {

    }

    @Override
    public void onVideoPlaylistClick(Playlist playlist) {

    }

    /**
     * Collapses the header menu only if it is showing; a hidden menu is left as is.
     */
    public void closeCurrentMenu(){
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            collapseMenu();
        }
    }

    /**
     * SongModel, Chapter and Video are all stored under the key "song"; any other type leaves the
     * bundle unchanged.
     */
    private Bundle getMediaModel(MediaModel model, Bundle bundle) {
        if(model instanceof SongModel){
            bundle.putParcelable("song", ((SongModel) model));
        }else if(model instanceof Chapter){
            bundle.putParcelable("song", ((Chapter) model));
        }else if(model instanceof Video){
            bundle.putParcelable("song", ((Video) model));
        }
        return bundle;
    }

    /**
     * Applies an external favourite change to the header only when its id equals the current
     * video's id.
     */
    private void updateFavouriteStauts(String changedItemId, boolean isFavorite) {
        if (mCurrentPlayingVideo == null) {
            return;
        }
        if(mCurrentPlayingVideo.getId().equals(changedItemId)){
            mCurrentPlayingVideo.setFavorited(isFavorite);
            setFavoriteData();
        }
    }

    /**
     * Same behaviour as closeCurrentMenu: collapses the header menu only while it is visible.
     */
    public void closeMenuCurrent(){
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            collapseMenu();
        }
    }

    /**
     * Closes the menus inside the list rows through the adapter; the header menu is not touched.
     */
    public void closeMenu(){
        mVideoListAdapter.closeMenuList();
    }

    /**
     * Maps a database download status onto the header controls. Status 0 shows the progress bar
     * fixed at 95. Status 1 shows the success view. Status 3 shows the live progress from
     * MediaDownloadManager. Status 2, 4 and any other value re-enable the download button.
     */
    private void updateVideoOfflineStatus(int status, Video video) {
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
        } else if(status == 2) {
            mOfflineButton.setEnabled(true);
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
        } else if(status == 3){
            int progress = MediaDownloadManager.getInstance().getProgress(getActivity(),video.getId(),video.getMediaDownloadId());
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(progress);
        }else if(status == 4){
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
            mOfflineButton.setEnabled(true);
        }else {
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
            mOfflineButton.setEnabled(true);
        }
    }

    /**
     * The listener is called from updateVideoQueue with the adapter's data after each load or
     * append.
     */
    public void setVideoListUpdateListener(VideoListUpdateListener videoListUpdateListener) {
        mVideoListUpdateListener = videoListUpdateListener;
    }

    /**
     * Receives "videos" with the first-page result count, or 0 when the first page fails or is
     * empty.
     */
    public void setOnSearchResultsListener(OnSearchResultsListener onSearchResultsListener) {
        mOnSearchResultsListener = onSearchResultsListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded is checked because the hint can be set before the fragment is attached, when
        // logScreenEvent has no activity.
        if (isVisibleToUser && isAdded()) {
            logScreenEvent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cast callbacks are received only between onResume and onPause.
        registerVideoCastCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterVideoCastCallback();
    }

    /**
     * In the player, the list is replaced with the cast video list, which may be empty until the
     * queue arrives.
     */
    @Override
    public void onApplicationConnected() {
        Log.d(TAG, "onApplicationConnected");
        if(mIsInPlayer) {
            clearVideoList();
        }
    }

    @Override
    public void onMediaQueueUpdated() {
        if(!isAdded()){
            return;
        }
        // Queue updates rebuild the list only inside the player; isAdded guards calls after
        // removal.
        if(mIsInPlayer) {
            updateVideoCastQueueList();
        }
    }

    /**
     * Clears the collected cast videos and reloads the list from the playlist or the network
     * through initializeUi.
     */
    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected");
        if(mIsInPlayer) {
            clearVideoCastQueueList();
            initializeUi();
        }
    }

    @Override
    public void onQueueDataChanged() {
        if(!isAdded()){
            return;
        }
        if(mIsInPlayer) {
            updateVideoCastQueueList();
        }
    }

    /**
     * Returns when the cast receiver is playing TV. Otherwise it adds each Video from the queue
     * not yet collected. A non-empty collection replaces the rows unless the adapter already holds
     * the same number of items. An empty one keeps the spinner visible.
     */
    private void updateVideoCastQueueList() {
        if (CastUtils.isCurrentCastingMediaIsTv()) {
            return;
        }
        for(MediaQueueItem mediaQueueItem : QueueDataProvider.getInstance().getItems()) {
            MediaModel media = CastUtils.getVideo(mediaQueueItem.getMedia().getCustomData());
            if(media != null && media instanceof Video && !mCastVideoList.contains(media)) {
                mCastVideoList.add(media);
            }
        }
        if(mCastVideoList != null && !mCastVideoList.isEmpty()) {
            mProgressBar.setVisibility(View.GONE);
            if(mVideoListAdapter.getAdapterData().size() == mCastVideoList.size()) {
                return;
            }
            mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mCastVideoList));
            updateVideoQueue();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }
    private void clearVideoList() {
        // Hands the adapter the mCastVideoList instance itself, with whatever videos it currently
        // holds.
        mVideoListAdapter.setData(mCastVideoList);
    }

    /**
     * Empties the collected cast videos so the next queue update starts from nothing.
     */
    private void clearVideoCastQueueList() {mCastVideoList.clear();}
}
