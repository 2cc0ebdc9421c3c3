/*
 * Shows the chapters of one scripture, handed in as a Parcelable argument, as a playable list
 * under a banner and toolbar title. Loading starts when the base class calls initializeUi: the
 * token is checked first, then the chapter list is requested, and the result either fills the
 * shared SongsAdapter or shows the empty layout with an alert. Playback, favourite, bookmark and
 * download callbacks from the base class redraw adapter rows. Row actions from the adapter
 * (play/pause, favourite, download, share, add to playlist, menu) are handled here. Most of them
 * send users who are not subscribed through logout to the login screen.
 */
package com.quavidor.shakti.ui.scriptures;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Scripture;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.SongsAdapter;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnPlayPauseButtonClickListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.myplaylist.AddToPlayListDialog;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

/**
 * Class represent chapter list of scriptures
 */
public class ScriptureChapterFragment extends BasePlayerFragment implements View.OnClickListener,
        OnPlayPauseButtonClickListener, OnMenuItemClickListener {
    /**
     * Read from the arguments in onAttach. Its banner may be filled in later from the first
     * chapter's embedded scripture when it arrives empty.
     */
    private Scripture mScripture;

    /**
     * Tag passed with token validation and network requests, and used when showing the
     * add-to-playlist dialog.
     */
    private static final String TAG = ScriptureChapterFragment.class.getSimpleName();
    /**
     * Bundle key shared by create, which stores the scripture, and onAttach, which reads it back.
     */
    private static final String SCRIPTURE_DATA = "scriptureData";

    private ImageView mScriptureBanner;
    private AnyFontTextView mTooBarTitle, mEmptyTextView;
    private RecyclerView mScriptureChapterRecyclerView;
    private ProgressBar mProgressBar;
    private SongsAdapter mChapterAdapter;
    private LinearLayout mEmptyLayout;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Adapter position of the row whose menu icon was last tapped. It stays -1 until the first
     * tap, and updateDownloadInfo does nothing while it is negative.
     */
    private int mOpenedMenuPosition = -1;
    /**
     * Kept as a field so onMenuIconClick can compare the tapped position with the last visible
     * row.
     */
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Puts the scripture in the argument bundle rather than a field, so the framework hands it
     * back if the fragment is recreated.
     */
    public static ScriptureChapterFragment create(final Scripture scripture) {
        ScriptureChapterFragment fragment = new ScriptureChapterFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SCRIPTURE_DATA, scripture);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs before onCreateView, so mScripture is already set when initUI and the title logic read
     * it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mScripture = getArguments().getParcelable(SCRIPTURE_DATA);
        }
    }

    @Override
    protected void updateNotificationCount(int count) {
        // Passes the current root view so the badge inside this fragment's layout shows the new
        // count.
        setNotificationCount(getView(), count);
    }

    @Override
    protected void initializeUi() {
        // Loading goes through token validation first; the chapter request is only made from its
        // success callback.
        validateToken();
    }

    @Override
    protected int getInitialDelay() {
        // The delay equals the fragment transition duration resource.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is ignored. Otherwise every row rebinds so the list reflects the new
        // current item.
        if (metadata == null) return;
        mChapterAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoCastPlayStateChanged(int position, int state) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Any playback state change rebinds all rows, with no filtering by state.
        mChapterAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scripture_chapter, container, false);
        initUI(rootView);
        // The initial title comes from the passed scripture; handleChapterListSuccessResponse may
        // replace it with the name carried by the first chapter.
        if (mScripture != null && !TextUtils.isEmpty(mScripture.getName())) {
            setToolbarTitle(mScripture.getName());
        }
        return rootView;
    }

    private void setToolbarTitle(String name) {
        if (name != null && !TextUtils.isEmpty(name)) {
            mTooBarTitle.setText(Utils.getCapitalizeStringFake(name));
        }
    }

    private void initUI(View rootView) {
        rootView.findViewById(R.id.back_button).setOnClickListener(ScriptureChapterFragment.this);
        mTooBarTitle = rootView.findViewById(R.id.tool_bar_title);
        mScriptureBanner = rootView.findViewById(R.id.scriptures_chapter_header);
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mEmptyTextView = rootView.findViewById(R.id.empty_view);
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mScriptureChapterRecyclerView = rootView.findViewById(R.id.scriptures_chapter_recyclerView);
        // Turning off change animations makes the frequent notifyItemChanged and
        // notifyDataSetChanged calls from playback and download updates rebind rows without the
        // default cross-fade.
        RecyclerView.ItemAnimator itemAnimator = mScriptureChapterRecyclerView.getItemAnimator();
        if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mScriptureChapterRecyclerView.setLayoutManager(mLinearLayoutManager);
        mScriptureChapterRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20)
                .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp)
                .build());
        // The adapter starts empty and is filled only by handleChapterListSuccessResponse. This
        // fragment receives its play/pause and menu callbacks.
        mChapterAdapter = new SongsAdapter(new ArrayList<>(), getMediaControllerProvider(), BaseFragment.FragmentType.GENERAL);
        mScriptureChapterRecyclerView.setAdapter(mChapterAdapter);
        mChapterAdapter.setPlayPauseSongListener(this);
        mChapterAdapter.setOnMenuItemClickListener(this);

        // Clicks on the container reach onClick, which acts only on the back_button id.
        rootView.findViewById(R.id.chapter_container).setOnClickListener(this);

        // The banner loads now only when the passed scripture already has one; otherwise it may
        // load after the chapter list arrives.
        if (mScripture.getBanner() != null) setScriptureBanner();
        rootView.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        // The badge starts from the stored count; later changes come through
        // updateNotificationCount.
        setNotificationCount(rootView, Utils.getNotificationCount(getActivity()));
        mMediaRouteButton = rootView.findViewById(R.id.media_route_button);
        setMediaRouteButton(mMediaRouteButton);
    }

    private void setScriptureBanner() {
        if (mScripture != null) {
            // The image is center-cropped, shows the default drawable until it loads, and
            // DiskCacheStrategy.ALL caches both the source and the transformed result.
            final RequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();
            requestOptions.placeholder(R.drawable.shakti_default);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            // The URL is built from the banner path. Both listener methods return false, so Glide
            // still sets the image or handles failure on the ImageView as usual.
            Glide.with(getActivity())
                    .load(UrlConstants.getConstructedImageUrl(getActivity(), mScripture.getBanner()))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(mScriptureBanner);
        }
    }

    private void validateToken() {
        // When offline, no token check is made: the progress bar is hidden, a network alert is
        // shown, and the empty layout appears.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment has left its activity; returning
                    // early avoids touching views and resources without a host.
                    if (getActivity() == null) return;
                    // A scripture with no id goes straight to the empty state without a request.
                    if (mScripture != null && !TextUtils.isEmpty(mScripture.get_id())) {
                        fetchScriptureChapterList();
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        mEmptyTextView.setText(getString(R.string.no_data_to_display));
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null) return;
                    // A failed token check logs the user out and opens the login screen.
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            if (getActivity() == null) return;
            mProgressBar.setVisibility(View.GONE);
            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyTextView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void fetchScriptureChapterList() {
        // Connectivity is checked again because this runs asynchronously after token validation,
        // and the connection may have changed in between.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (mScripture == null) return;
            String scriptureId = mScripture.get_id();
            if (TextUtils.isEmpty(scriptureId)) return;
            NetworkManager.getInstance(getActivity()).getChapterList(getActivity(), scriptureId,
                    new ResponseCallback<GenericResponse<ArrayList<Chapter>>>() {
                        @Override
                        public void failure(ErrorResponse error) {
                            if (getActivity() == null) return;
                            handleChapterListFailureResponse(error);
                        }

                        @Override
                        public void success(GenericResponse<ArrayList<Chapter>> response) {
                            if (getActivity() == null) return;
                            handleChapterListSuccessResponse(response);
                        }
                    }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyTextView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the error carries meta, its debug message is shown both in the alert and in the empty
     * view; otherwise generic error strings are used.
     */
    private void handleChapterListFailureResponse(ErrorResponse error) {
        mProgressBar.setVisibility(View.GONE);
        if (error != null && error.isErrorResponseAvailable()) {
            showErrorMessage(error.meta.errorMessage, error.meta.debugMessage);
            mEmptyTextView.setText(error.meta.debugMessage);
        } else {
            showErrorMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyTextView.setText(getString(R.string.no_data_to_display));
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void handleChapterListSuccessResponse(GenericResponse<ArrayList<Chapter>> chapterListResponse) {
        // Success needs a valid response with at least one chapter. For example, a valid response
        // with zero chapters takes the else branch and shows the empty state.
        if (chapterListResponse != null && chapterListResponse.isValidResponse() && chapterListResponse.getData().size() > 0) {
            // Chapters pass through addDownloadIdSong before reaching the adapter, the same step
            // used whenever download state is refreshed.
            mChapterAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), chapterListResponse.getData()));
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            // The title is taken from the first chapter's embedded scripture, overriding the name
            // from the arguments.
            if (chapterListResponse.getData().get(0) != null) {
                setToolbarTitle(chapterListResponse.getData().get(0).getScripture().getName());
            }
            // Copying the banner into mScripture lets setScriptureBanner, which reads mScripture,
            // load it.
            if (mScripture.getBanner() == null) {
                mScripture.setBanner(chapterListResponse.getData().get(0).getScripture().getBanner());
                setScriptureBanner();
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            mEmptyTextView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button id is handled; other clicks routed here do nothing.
        if (view.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPlayPauseButtonClick(String mediaId) {
        // Users who are not subscribed are logged out and sent to login instead of playing.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            final PlaybackStateCompat playbackStateCompat = getPlaybackState();
            // Without a playback state the tap is ignored.
            if (playbackStateCompat == null) return;
            int state = playbackStateCompat.getState();
            // Idle-like states start the tapped item from the adapter's list. Playing or buffering
            // pauses when the tapped item is current, otherwise switches. For example, while
            // chapter A plays, tapping A pauses it and tapping B plays B. States not listed fall
            // through and do nothing.
            switch (state) {
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_ERROR:
                case 777: // app-specific playback state
                case PlaybackStateCompat.STATE_PAUSED:
                    if (!TextUtils.isEmpty(mediaId))
                        playFromMediaId(mChapterAdapter.getSongsList(), mediaId, false);
                    break;
                case PlaybackStateCompat.STATE_BUFFERING:
                case PlaybackStateCompat.STATE_PLAYING:
                    if (isCurrentPlaying(mediaId)) pause();
                    else {
                        if (!TextUtils.isEmpty(mediaId))
                            playFromMediaId(mChapterAdapter.getSongsList(), mediaId, false);
                    }
                    break;
            }
        }
    }

    @Override
    protected void showErrorMessage(String title, String message) {
        // The alert has only an OK button with an empty handler, so it serves purely as a notice.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorite, boolean UpdateUI) {
        // Changes from elsewhere update the matching row by media id.
        mChapterAdapter.updateFavoriteStatus(mediaId, isFavorite);
    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmarked) {
        mChapterAdapter.updateBookmarkStatus(mediaId, isBookmarked);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    private void launchLoginScreen() {
        // Logout runs before the login activity starts.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {

    }

    /* Adapter click implementation */
    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int position) {
        // Only Chapter models are handled; any other MediaModel subtype is ignored.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else if (mediaModel != null && getActivity() != null && mediaModel instanceof Chapter) {
            validateFavOrUnFavToken(position, (Chapter) mediaModel);
        }
    }

    /**
     * Offline, the failure handler runs at once, which inverts the chapter's favourite flag
     * without a request.
     */
    private void validateFavOrUnFavToken(final int position, final Chapter chapter) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) return;
                    performFavOrUnFavSong(position, chapter);
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(chapter, position);
        }
    }

    /**
     * The request sends the chapter's current isFavorited value along with its id and media type.
     */
    private void performFavOrUnFavSong(final int position, final Chapter chapter) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).
                    favOrUnFavSong(getActivity(), chapter.getId(), chapter.isFavorited(), chapter.getMediaType(),
                            new ResponseCallback<GenericResponse<Favourite>>() {
                                @Override
                                public void failure(ErrorResponse error) {
                                    if (getActivity() == null) return;
                                    // The two favourite/unfavourite error codes return without
                                    // touching the row; any other failure inverts the flag.
                                    if (error != null && error.isErrorResponseAvailable()
                                            && (error.meta.code == Constants.FAVOURITE_ERROR_CODE || error.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                                        return;
                                    }
                                    handleFavoriteOrUnFavoriteFailure(chapter, position);
                                }

                                @Override
                                public void success(GenericResponse<Favourite> response) {
                                    if (getActivity() == null) return;
                                    if (response == null || !response.isValidResponse()) {
                                        handleFavoriteOrUnFavoriteFailure(chapter, position);
                                    } else {
                                        // A valid response is passed on through
                                        // notifyFavoriteStatus; the row itself is not redrawn
                                        // here.
                                        notifyFavoriteStatus(chapter);
                                    }
                                }
                            }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(chapter, position);
        }
    }

    /**
     * Inverts the flag and rebinds that position. For example, a chapter with isFavorited true
     * becomes false, and the row at position redraws to match.
     */
    private void handleFavoriteOrUnFavoriteFailure(Chapter chapter, int position) {
        chapter.setFavorited(!chapter.isFavorited());
        mChapterAdapter.updateSongDataItem(chapter, position);
    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        ShareHelper.shareMedia(getActivity(), mediaModel);
    }

    @Override
    protected void onDownloadStatusChanged(final Notification notification) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mChapterAdapter != null) {
                        ArrayList list = new ArrayList<>(mChapterAdapter.getAdapterData());
                        if (getActivity() == null) return;
                        mChapterAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), list));
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
            return;
        }
        // A stored download status of 1 for this user returns before any network check or message.
        if (DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity())) == 1)
            return;

        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // With the wifi-only setting on and no wifi, a notice is shown instead of downloading.
            // If startDownload returns false, a failure alert is shown.
            if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel))
                        showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                } else {
                    showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header), getString(R.string.you_enabled_songs_download_over_wifi_only));
                }
            } else {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel))
                    showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }

        // Runs after every branch above, including failures, so the rows are always refreshed from
        // a copy of the adapter data.
        if (mChapterAdapter != null) {
            ArrayList list = new ArrayList<>(mChapterAdapter.getAdapterData());
            if (getActivity() == null) return;
            mChapterAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), list));
        }
    }

    @Override
    protected void updateDownloadInfo() {
        // Nothing is done until a menu has been opened, or without an activity or adapter.
        if (mOpenedMenuPosition < 0 || getActivity() == null || mChapterAdapter == null)
            return;

        final ArrayList<MediaModel> data = mChapterAdapter.getAdapterData();

        if (data.isEmpty()) return;

        // The index follows adapter positions. Every row gets its status updated, but only the
        // opened-menu row is redrawn, and only when its status is 3. For example, with the menu
        // open at 2 and rows 2 and 4 at status 3, both get progress but only row 2 is notified.
        int index = 0;
        for (MediaModel mediaModel : data) {
            int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
            mediaModel.setDownloadStatus(downloadStatus);
            if (downloadStatus == 3) {
                mediaModel.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), mediaModel.getId(), mediaModel.getMediaDownloadId()));
                if (mOpenedMenuPosition == index)
                    mChapterAdapter.notifyItemChanged(index);
            }
            index++;
        }
    }

    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {
        // Recorded for updateDownloadInfo, which redraws only this row while a download is
        // running.
        mOpenedMenuPosition = position;
        // When the tapped row is the last visible one, the list smooth-scrolls to that position to
        // bring it into view.
        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mScriptureChapterRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            AddToPlayListDialog dialog = new AddToPlayListDialog();
            // The dialog receives the model under the key "song", filled in by getMediaModel.
            dialog.setArguments(getMediaModel(mediaModel, new Bundle()));
            dialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onPlaylistClicked(MediaModel playlist) {

    }

    private Bundle getMediaModel(MediaModel mediaModel, Bundle bundle) {
        // SongModel, Chapter and Video are all stored under the same key. Any other type returns
        // the bundle without an entry.
        if (mediaModel instanceof SongModel) {
            bundle.putParcelable("song", (SongModel) mediaModel);
            return bundle;
        } else if (mediaModel instanceof Chapter)
            bundle.putParcelable("song", (Chapter) mediaModel);
        else if (mediaModel instanceof Video)
            bundle.putParcelable("song", (Video) mediaModel);
        return bundle;
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {

    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int position) {

    }
}
