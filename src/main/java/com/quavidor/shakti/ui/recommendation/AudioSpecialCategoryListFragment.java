/*
 * Shows a paged list of audio items for one special category and lets the user play, favorite,
 * share, download and add them to playlists. getInstance stores the arguments and onAttach reads
 * them back before onCreateView builds the list, adapter and scroll pager in initUI. initializeUi
 * starts the first load: validateToken renews the session, getAudioSpecialCategoryList fetches a
 * page, and the response handler either replaces or appends adapter data after merging download
 * ids into it. Later pages follow the same path with a larger skip. Player, favorite, bookmark and
 * download callbacks from the base class redraw the adapter, and mOpenedMenuPosition limits which
 * row is redrawn for download progress.
 */
package com.quavidor.shakti.ui.recommendation;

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

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.shakti.R;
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
import com.quavidor.shakti.model.SpecialCategoryAudio;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.LoadMoreItemRecyclerViewScrollListener;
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
 * Implements the play/pause and row menu callbacks of SongsAdapter; initUI registers this fragment
 * as both listeners.
 */
public class AudioSpecialCategoryListFragment extends BasePlayerFragment implements OnPlayPauseButtonClickListener,
        OnMenuItemClickListener {

    /**
     * Used as the request tag for token and network calls and as the tag of the add-to-playlist
     * dialog.
     */
    private static final String TAG = AudioSpecialCategoryListFragment.class.getSimpleName();

    private RecyclerView mRecommendationsRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressBar mProgressBar;
    private SongsAdapter mSongsAdapter;
    private AnyFontTextView mEmptyTextView;
    private LinearLayout mEmptyLayout;
    /**
     * Set only in onAttach from the arguments bundle; it is sent as the category id in every page
     * request and logged as ref_id.
     */
    private String mSpecialCategoryId;
    /**
     * Selects the request type, whether the banner is shown, and the analytics screen_type.
     */
    private BaseFragment.FragmentType mFragmentType;
    /**
     * Logged as screen_name in onResume.
     */
    private String mTitle;

    // This will reference to the opened Menu item of the RecyclerView during downloading.
    private int mOpenedMenuPosition = -1;

    /**
     * Hidden for WHATSNEW in initUI; for RECOMMENDATIONS it is filled and shown only when a first
     * page (skip 0) arrives with songs, and it is hidden again when a first load fails.
     */
    private ImageView mRecommendationBanner;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreateView, so these fields are already set when initUI reads
        // mFragmentType.
        if (getArguments() != null) {
            mSpecialCategoryId = getArguments().getString("special_category_id");
            mFragmentType = (BaseFragment.FragmentType) getArguments().getSerializable("fragment_type");
            mTitle = getArguments().getString("category_name");
        }
    }

    /**
     * The keys written here must match the ones onAttach reads back; the title is stored with
     * putSerializable and read with getString, which works because a String is Serializable.
     */
    public static AudioSpecialCategoryListFragment getInstance(String specialCategoryId,
                                                               BaseFragment.FragmentType fragmentType,
                                                               String title) {
        AudioSpecialCategoryListFragment fragment = new AudioSpecialCategoryListFragment();
        Bundle args = new Bundle();
        args.putString("special_category_id", specialCategoryId);
        args.putSerializable("fragment_type", fragmentType);
        args.putSerializable("category_name", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // A null metadata update is ignored; otherwise every row is redrawn so the now-playing
        // indicator moves to the new track.
        if (metadata == null) {
            return;
        }

        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Redraws every row so the play/pause icons follow the player state.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteStatusChanged(String id, boolean isFavorite, boolean shouldShowDialog) {
        // Keeps the heart icon in step when an item's favorite status is changed elsewhere,
        // matched by id.
        mSongsAdapter.updateFavoriteStatus(id, isFavorite);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {
        // Do Nothing.
    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmarked) {
        // Bookmark changes are not looked up by id; the whole list is redrawn.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {
        // Do Nothing.
    }

    @Override
    protected void onVideoMetaChanged(Video video) {
        // Do Nothing.
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        // Do Nothing.
    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int subStatus) {
        // Do Nothing.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initUI creates mSongsAdapter here, so the player and download callbacks above depend on
        // the view having been created first.
        View view = inflater.inflate(R.layout.fragment_recommendation_list, container, false);
        initUI(view);
        return view;

    }

    private void initUI(View view) {

        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyTextView = (AnyFontTextView) view.findViewById(R.id.empty_view);

        mRecommendationsRecyclerView = (RecyclerView) view.findViewById(R.id.recommendation_recyclerview);
        RecyclerView.ItemAnimator animator = mRecommendationsRecyclerView.getItemAnimator();
        // Turning off change animations lets the frequent notifyDataSetChanged and
        // notifyItemChanged calls from playback and download updates redraw rows without running
        // the change animation.
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecommendationsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // The same layout manager is handed to the pagination listener and read in
        // onMenuIconClick.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecommendationsRecyclerView.setLayoutManager(mLinearLayoutManager);

        mEmptyLayout = (LinearLayout) view.findViewById(R.id.recommendation_empty_layout);

        mRecommendationBanner = (ImageView) view.findViewById(R.id.recommendation_chapter_header);

        // Draws a one-dp divider between rows, inset by twenty dp on each side.
        mRecommendationsRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).
                colorResId(R.color.very_soft_orange_20).
                marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp).
                sizeResId(R.dimen.dimen_1_dp).build());

        // The adapter starts empty and always uses the GENERAL type, whatever mFragmentType holds;
        // pages are later put in with setData or addData.
        mSongsAdapter = new SongsAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(),
                BaseFragment.FragmentType.GENERAL);
        mRecommendationsRecyclerView.setAdapter(mSongsAdapter);

        mSongsAdapter.setOnMenuItemClickListener(this);
        mSongsAdapter.setPlayPauseSongListener(this);

        // The load-more listener is attached before any data arrives, so scrolling can only ask
        // for further pages once the first page has filled the list.
        setPagination();

        if (mFragmentType.equals(BaseFragment.FragmentType.WHATSNEW)) {
            mRecommendationBanner.setVisibility(View.GONE);
        }
    }

    private void setBannerImage(String imageName) {

        // Builds the full image URL from the section name in the response; Glide caches it on
        // disk, shows the default placeholder while loading, center-crops it and fades it in.
        String url = UrlConstants.getConstructedImageUrl(getActivity(), imageName);

        Glide.with(getActivity())
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.shakti_default)
                        .centerCrop()
                ).transition(GenericTransitionOptions.with(R.anim.fade_in))
                .into(mRecommendationBanner);

    }

    @Override
    public void onClick(View view) {
        // do nothing
    }

    @Override
    protected void initializeUi() {
        // Initialize UI.
        if (isAdded()) {
            // Skip 0 marks the first page, so the data is replaced and a failure shows the empty
            // view instead of being ignored.
            validateToken(0);
        }

    }

    @Override
    protected int getInitialDelay() {
        // The base class waits as long as the fragment transition before initializing, using the
        // integer resource value.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    /**
     * First step of every page load: with a network it shows the spinner and renews the token,
     * then fetches with the same skip; if renewal fails the user is logged out and sent to login.
     */
    private void validateToken(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            mProgressBar.setVisibility(View.VISIBLE);
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }

                    // Made the Audio Special Category call.
                    getAudioSpecialCategoryList(skip);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            // Offline during paging only hides the spinner and keeps the rows already shown;
            // offline on the first page shows the empty view and hides the banner.
            if (skip > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            // Just display Error Message.
            mRecommendationBanner.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mEmptyTextView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void launchLoginScreen() {
        // Logs out through the activity listener before opening the login screen, so the login
        // screen starts with the session already cleared.
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    private void getAudioSpecialCategoryList(final int skip) {

        // Connectivity is checked again because token validation is asynchronous and the network
        // may have dropped meanwhile.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getSpecialCategoryAudioList(getActivity(), mSpecialCategoryId,
                    mFragmentType, skip, new ResponseCallback<GenericResponse<SpecialCategoryAudio>>() {
                        @Override
                        public void success(GenericResponse<SpecialCategoryAudio> response) {
                            if (!isAdded()) {
                                return;
                            }
                            // The isAdded guard above stops a late response from touching views
                            // after the fragment has been removed.
                            handleSpecialCategorySuccessResponse(response, skip);
                        }

                        @Override
                        public void failure(ErrorResponse error) {
                            if (!isAdded()) {
                                return;
                            }
                            handleSpecialCategoryFailureResponse(error, skip);
                        }
                    }, TAG);
        } else {
            if (skip > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            // Just display Error Message.
            mRecommendationBanner.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            // This offline message differs from the one validateToken shows for the same case.
            mEmptyTextView.setText(getString(R.string.no_recommended_audio_available));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleSpecialCategorySuccessResponse(GenericResponse<SpecialCategoryAudio> response,
                                                      int skip) {
        mProgressBar.setVisibility(View.GONE);
        // Counts as success only if the response is valid and holds at least one song; a valid
        // response with an empty song list takes the else branch.
        if (response != null && response.isValidResponse() &&
                response.getData().getSongs() != null && response.getData().getSongs().size() > 0) {
            // addDownloadIdSong needs the activity as context, so nothing is merged if the
            // fragment has lost it.
            if (getActivity() == null) {
                return;
            }
            // Example: the first load uses skip 0 and setData replaces the list; the first scroll
            // page uses skip 20 and addData appends to it.
            if (skip > 0) {
                mSongsAdapter.addData(MediaDownloadManager.getInstance()
                        .addDownloadIdSong(getActivity(), response.getData().getSongs()));
            } else {
                if (mFragmentType.equals(BaseFragment.FragmentType.RECOMMENDATIONS)) {
                    // The banner image name comes from the response's section field and is set
                    // only on the first page of a recommendation list.
                    setBannerImage(response.getData().getSection());
                    mRecommendationBanner.setVisibility(View.VISIBLE);
                }
                mSongsAdapter.setData(MediaDownloadManager.getInstance()
                        .addDownloadIdSong(getActivity(), response.getData().getSongs()));
            }
            // Hides any empty view left from an earlier failed or offline load once rows exist.
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            // An empty or invalid later page leaves the current rows and hides nothing further,
            // since the spinner was already hidden above.
            if (skip > 0) {
                return;
            }
            mEmptyTextView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleSpecialCategoryFailureResponse(ErrorResponse error, int skip) {
        // Only a first-page failure replaces the list area with an error; a failed later page just
        // hides the spinner.
        if (skip == 0) {
            // The server's debug message is shown when present; otherwise the generic no-data text
            // is used.
            if (error != null && error.meta != null && error.meta.debugMessage != null) {
                mEmptyTextView.setText(error.meta.debugMessage);
            } else {
                mEmptyTextView.setText(getString(R.string.no_data_to_display));
            }
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecommendationBanner.setVisibility(View.GONE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Users who are not subscribed are sent to login instead of playing anything; the whole
     * adapter list is passed as the queue so playback can continue through it.
     */
    @Override
    public void onPlayPauseButtonClick(String songId) {
        // First of all check this user is a premium user or not.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
            return;
        }

        // Without a playback state from the controller the click is ignored.
        PlaybackStateCompat playbackstate = getPlaybackState();
        if (playbackstate == null) {
            return;
        }

        int state = playbackstate.getState();

        // Idle, stopped, error, the custom 777 state and paused all start the clicked song; while
        // playing or buffering, a click on the current song pauses it and a click on any other
        // song switches to that one.
        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
            // Custom playback state used by the player.
            case 777:
                // Call play from songId.
                if (!TextUtils.isEmpty(songId)) {
                    playFromMediaId(mSongsAdapter.getSongsList(), songId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                // Play the selected Song.
                if (!TextUtils.isEmpty(songId)) {
                    playFromMediaId(mSongsAdapter.getSongsList(), songId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(songId)) {
                    pause();
                } else {
                    // Play the selected Song.
                    if (!TextUtils.isEmpty(songId)) {
                        playFromMediaId(mSongsAdapter.getSongsList(), songId, false);
                    }
                }

                break;
        }
    }

    /**
     * Shows an alert with only an OK button whose action does nothing, so it just informs the
     * user.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);
    }

    /**
     * Non-subscribers go to login; only SongModel instances are sent on to be favorited, and other
     * model types are ignored.
     */
    @Override
    public void onFavoriteIconClick(MediaModel model, int position) {
        // first of all check the user is valid user or not
        // If not a valid user then just launch the Login Screen
        if (!Utils.getIsUserSubscribed(getActivity())) {
            // Launch the login Screen.
            launchLoginScreen();
        } else if (model != null && getActivity() != null &&
                model instanceof SongModel) {
            // Audio model trying to make Fav or unfav request.
            // call the token validation first
            validateFavOrUnFavRequestToken((SongModel) model, position);
        }
    }

    /**
     * Renews the token before favoriting; when offline the request is never sent and the flag is
     * reverted at once.
     */
    private void validateFavOrUnFavRequestToken(final MediaModel model, final int position) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // call the token validation.
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    // Fav or Unfav this song.
                    performFavOrUnFavSong(position, model);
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
            // Just fallback to the actual state
            // for fav or unfav state
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }

    /**
     * Sends the model's current favorited flag with its id and media type, so the server gets the
     * state the row shows now.
     */
    private void performFavOrUnFavSong(final int position, final MediaModel model) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity(), model.getId(), model.isFavorited(),
                    model.getMediaType(),
                    new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(GenericResponse<Favourite> response) {
                            if (!isAdded()) {
                                return;
                            }
                            handleFavOrUnFavSuccessResponse(response, model, position);
                        }

                        @Override
                        public void failure(ErrorResponse error) {
                            if (!isAdded()) {
                                return;
                            }
                            // Keep the current state for these server error codes.
                            if (error != null && error.isErrorResponseAvailable() &&
                                    (error.meta.code == Constants.FAVOURITE_ERROR_CODE ||
                                    error.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                                // For these two server error codes the row keeps the state it
                                // shows and is not reverted.
                                return;
                            }
                            handleFavoriteOrUnFavoriteFailure(model, position);
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }

    /**
     * A valid reply announces the new state through notifyFavoriteStatus; an invalid or null reply
     * reverts the row like a failure.
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, MediaModel model,
                                                 int position) {
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(model);
        } else {
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }

    /**
     * Inverts the model's favorited flag and redraws only that row; for example a request sent
     * with isFavorited true leaves the model at false after a failure.
     */
    private void handleFavoriteOrUnFavoriteFailure(MediaModel model, int position) {
        // needs to reset the favorite state
        model.setFavorited(!model.isFavorited());
        mSongsAdapter.updateSongDataItem(model, position);

    }

    @Override
    public void onShareIconClick(MediaModel model) {
        // Delegate to ShareHelper to share a song.
        ShareHelper.shareMedia(getActivity(), model);
    }

    /**
     * Download notifications are handled by posting to the UI thread, since the adapter must only
     * be changed there.
     */
    @Override
    protected void onDownloadStatusChanged(final Notification notification) {
        if (getActivity() != null) {
            // Need to update the UI wherever needed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This will update the progress if the display download item is currently
                    // in queue.
                    if (mSongsAdapter != null) {
                        // Re-merges download ids into a copy of the current rows and hands the
                        // copy to updateData, so every row picks up the latest download state.
                        ArrayList<MediaModel> songModels = new ArrayList<>(mSongsAdapter.getAdapterData());
                        // The activity can go away between posting the runnable and running it,
                        // and addDownloadIdSong needs it as context.
                        if (getActivity() == null) {
                            return;
                        }
                        mSongsAdapter.updateData(MediaDownloadManager.getInstance().
                                addDownloadIdSong(getActivity(), songModels));
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {
        // first check this user is subscribed or not.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            // Launch login Activity. Just return from here.
            launchLoginScreen();
            return;
        }

        // check Song already downloaded or not
        // If already downloaded then no need to download again
        int status = DatabaseHelper.getHelperInstance(getActivity()).
                getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
        // A stored status of 1 ends the click at once, with no message and no refresh of the rows.
        if (status == 1) {
            // just return from here.
            return;
        }

        // Three outcomes follow: with the Wi-Fi-only setting on and no Wi-Fi a notice is shown, a
        // download that cannot start shows the failure alert, and offline shows a network error.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // First check whether this app should download audio only over Wi-Fi or not.
            if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                // check whether device contains Wi-Fi connection or not.
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    // Trying to start fresh download or resume download.
                    boolean shouldExecuteDownload = MediaDownloadManager.getInstance().
                            startDownload(getActivity(), mediaModel);
                    if (!shouldExecuteDownload) {
                        // just display the download error message.
                        showMessage(getResources().getString(R.string.download_failed_title),
                                getResources().getString(R.string.download_failed));
                    }
                } else {
                    // device is not in Wi-Fi state. Display the appropriate message to the user.
                    showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header),
                            getString(R.string.you_enabled_songs_download_over_wifi_only));
                }
            } else {
                // Trying to start fresh download or resume download.
                boolean shouldExecuteDownload = MediaDownloadManager.getInstance().
                        startDownload(getActivity(), mediaModel);
                if (!shouldExecuteDownload) {
                    // just display the download error message.
                    showMessage(getResources().getString(R.string.download_failed_title),
                            getResources().getString(R.string.download_failed));
                }
            }
        } else {
            // Just Display Error Message.
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
        }

        // Runs after every branch above, even a failed or blocked start, so the rows always
        // reflect whatever download state now exists.
        if (mSongsAdapter != null) {
            ArrayList<MediaModel> models = new ArrayList<>(mSongsAdapter.getAdapterData());
            if (getActivity() == null) {
                return;
            }
            mSongsAdapter.updateData(MediaDownloadManager.getInstance().
                    addDownloadIdSong(getActivity(), models));
        }
    }

    @Override
    protected void updateDownloadInfo() {
        // Progress is refreshed only after some row's menu has been opened, because that is the
        // only row that gets redrawn.
        if (mOpenedMenuPosition >= 0) {
            updateDownloadProgressWithChangingOfState();
        }
    }

    /**
     * This method checks are there any items are in downloading state
     * If not then just returns from here.
     * If there are items whose download status is changed ( but not completed ) then
     * we will perform change the downloading Icon.
     */
    private void updateDownloadProgressWithChangingOfState() {
        if (getActivity() == null || mSongsAdapter == null) {
            return;
        }

        // Works on the adapter's own list, not a copy, so the status and progress set below change
        // the shown models in place.
        ArrayList<MediaModel> songModels = mSongsAdapter.getAdapterData();

        if (songModels.isEmpty()) {
            // no items are available. Hence just return from here.
            return;
        }

        // just iterate and finds the position then change the state
        int position = 0;
        for (MediaModel model : songModels) {
            int status = DatabaseHelper.getHelperInstance(getActivity()).
                    getDownloadStatus(model.getId(), PreferenceUtils.getUserId(getActivity()));
            // Every model gets its stored status, but only status 3 fetches a progress value.
            model.setDownloadStatus(status);

            if (status == 3) {
                int progress = MediaDownloadManager.getInstance().getProgress(getActivity(),
                        model.getId(), model.getMediaDownloadId());
                model.setDownloadProgress(progress);

                // update the position of the download progress // we will not update to all
                if (mOpenedMenuPosition == position) {
                    // Only the row whose menu is open is redrawn; other rows keep the updated
                    // values but show them only when they are next bound.
                    mSongsAdapter.notifyItemChanged(position);
                }
            }
            position++;
        }
    }

    /**
     * The opened position is kept for later download progress updates; when it is the last visible
     * row the list smooth-scrolls to it.
     */
    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {
        // Collect the opened menu position.
        mOpenedMenuPosition = position;
        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mRecommendationsRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onAddToPlaylistClick(MediaModel model, int position) {
        // Non-subscribers go to login; subscribers get the add-to-playlist dialog with the model
        // packed by getMediaModel.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            AddToPlayListDialog dialog = new AddToPlayListDialog();
            dialog.setArguments((getMediaModel(model, new Bundle())));
            dialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onDeleteIconClick(MediaModel model, int position) {
        // Do nothing.
    }

    @Override
    public void onPlaylistClicked(MediaModel model) {
        // Do nothing.
    }

    @Override
    public void onDeletePlaylistIconClick(final MediaModel model, int position) {
        // DO NOTHING
    }

    /**
     * Song, chapter and video models are all stored under the same "song" key; any other type
     * leaves the bundle without an entry.
     */
    private Bundle getMediaModel(MediaModel model, Bundle argument) {
        if (model instanceof SongModel) {
            argument.putParcelable("song", (SongModel) model);
        } else if (model instanceof Chapter) {
            argument.putParcelable("song", (Chapter) model);
        } else if (model instanceof Video) {
            argument.putParcelable("song", (Video) model);
        }
        return argument;
    }

    /**
     * This method first initializes the Recyclerview's scroll listener.
     */
    private void setPagination() {
        mRecommendationsRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // collect the total count
                int totalAdapterItemCount = page * 20;
                validateToken(totalAdapterItemCount);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a browse event with the title and category id; screen_type is set only for WHATSNEW
        // and RECOMMENDATIONS and omitted for other fragment types, while tab_name is always
        // Audios.
        if (isAdded()) {
            //Analytics Manager
            Bundle analyticsData = new Bundle();
            analyticsData.putString("screen_name", mTitle);
            analyticsData.putString("ref_id", mSpecialCategoryId);
            if (mFragmentType == BaseFragment.FragmentType.WHATSNEW) {
                analyticsData.putString("screen_type", "whatsnew");
            } else if (mFragmentType == BaseFragment.FragmentType.RECOMMENDATIONS) {
                analyticsData.putString("screen_type", "recommendationDetail");
            }
            analyticsData.putString("tab_name", "Audios");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(analyticsData);

        }
    }
}
