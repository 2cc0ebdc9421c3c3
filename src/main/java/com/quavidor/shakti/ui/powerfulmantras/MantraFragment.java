/*
 * Shows the mantras, or the stotras, of one category as a paged list, and lets the user play,
 * favourite, download, share or add each one to a playlist. The arguments set in create are read
 * in onAttach. onCreateView builds the toolbar and the list. The initializeUi override then
 * requests the first page through validateToken, which renews the token before fetchSongList runs,
 * and handleMantrasSuccessResponse sets each item's download status and appends the items to the
 * adapter. Scrolling asks for further pages the same way. An item whose group id list has more
 * than one entry opens MantraRenditionDialog, and the picked rendition comes back through
 * onRenditionCountSelected with a Type that names the action; other items are acted on directly.
 */
package com.quavidor.shakti.ui.powerfulmantras;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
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
import java.util.HashMap;

/**
 * Serves as the list adapter's play/pause and menu listener and as the rendition dialog's
 * selection listener, so nearly all user actions end up in this class.
 */
public class MantraFragment extends BasePlayerFragment implements View.OnClickListener, OnPlayPauseButtonClickListener, OnMenuItemClickListener, IOnRenditionSelectionListener {

    private ProgressBar mProgressBar;
    private RecyclerView mMantrasRecyclerView;
    private SongsAdapter mSongsAdapter;
    private String mCategoryName;
    private String mCategoryId;
    private String mCategoryType;
    private static final String TAG = MantraFragment.class.getSimpleName();
    private LinearLayoutManager mLinearLayoutManager;
    private AnyFontTextView mEmptyView;
    private LinearLayout mEmptyLayout;
    /**
     * A value of -1 means no row menu has been opened yet. updateDownloadInfo does nothing until
     * onMenuIconClick sets this to a position of 0 or more.
     */
    private int mOpenedMenuPosition = -1;
    /**
     * These three keys are written by create and read back in onAttach.
     */
    private static final String CATEGORY_ID = "categoryId";
    private static final String CATEGORY_TYPE = "category_type";
    private static final String CATEGORY_NAME = "categoryName";
    /**
     * This is the default filter for the songs request; fetchSongList uses it for any category
     * type other than "stotra", null included.
     */
    private static final String SONG_TYPE = "type=mantra";
    /**
     * This is found in handleToolbar, so handleToolbar must run before setMediaRouteButton in
     * onCreateView.
     */
    private MediaRouteButton mMediaRouteButton;

    /**
     * Passing the category through fragment arguments rather than fields means the values can be
     * read again when the system recreates the fragment.
     */
    public static MantraFragment create(String categoryId, String categoryName, String categoryType) {
        MantraFragment fragment = new MantraFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_ID, categoryId);
        bundle.putString(CATEGORY_NAME, categoryName);
        bundle.putString(CATEGORY_TYPE, categoryType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With no arguments the three fields stay null, no visit is logged, the toolbar falls back
        // to the default title and the list loads mantras.
        if (getArguments() != null) {
            mCategoryId = getArguments().getString(CATEGORY_ID);
            mCategoryName = getArguments().getString(CATEGORY_NAME);
            mCategoryType = getArguments().getString(CATEGORY_TYPE);

            logScreenVisitAnalyticsEvent();
        }
    }
    /**
     * Reports the same visit to two trackers: DevoteTracker gets it under "Mantras" with the
     * category id and name, and AnalyticsManager gets a browse event with the name as screen_name
     * and "mantra" as screen_type, even for stotra categories.
     */
    private void logScreenVisitAnalyticsEvent(){
        HashMap<String, String> screenVisits = new HashMap<>();
        screenVisits.put("Category_ID", mCategoryId);
        screenVisits.put("Category_Name", mCategoryName);
        DevoteTracker.get().logScreenVisits("Mantras", screenVisits, true);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mCategoryName);
        bundle.putString("screen_type", "mantra");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mantra, container, false);
        // handleToolbar runs first because it assigns mMediaRouteButton, which is then passed to
        // setMediaRouteButton.
        handleToolbar(view);
        initUI(view);
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    private void initUI(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mProgressBar = view.findViewById(R.id.progress_bar);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mMantrasRecyclerView = view.findViewById(R.id.mantras_recyclerview);
        // Turning off change animations stops rows from cross-fading each time playback, favourite
        // or download updates call notifyItemChanged or notifyDataSetChanged.
        RecyclerView.ItemAnimator itemAnimator = mMantrasRecyclerView.getItemAnimator();
        if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }

        mMantrasRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMantrasRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20)
                .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp)
                .build());
        // The adapter starts with an empty list; each fetched page is appended to it with addData.
        mSongsAdapter = new SongsAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(), BaseFragment.FragmentType.GENERAL);
        mSongsAdapter.setIsMantraFragment(true);
        mMantrasRecyclerView.setAdapter(mSongsAdapter);
        // This must follow the creation of mLinearLayoutManager, because the scroll listener is
        // built around it.
        setPagination();
        mSongsAdapter.setPlayPauseSongListener(this);
        mSongsAdapter.setOnMenuItemClickListener(this);
    }


    private void handleToolbar(View view) {
        AnyFontTextView toolbarTitle = view.findViewById(R.id.tool_bar_title);
        // A null or empty category name falls back to the default mantras title.
        if (!TextUtils.isEmpty(mCategoryName)) {
            toolbarTitle.setText(Utils.getCapitalizeStringFake(mCategoryName));
        } else {
            toolbarTitle.setText(getString(R.string.powerful_mantras));
        }

        view.findViewById(R.id.back_button).setOnClickListener(this);
        View searchButton = view.findViewById(R.id.search_button);
        searchButton.setVisibility(View.VISIBLE);

        View notificationButton = view.findViewById(R.id.notification_badge);
        notificationButton.setVisibility(View.VISIBLE);

        // Sets the starting badge count here; later changes arrive through
        // updateNotificationCount.
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
    }


    private void setPagination() {
        mMantrasRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The page number becomes an item offset at 20 items per page, so page 2 asks for
                // items from offset 40.
                validateToken(page * 20);
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    protected void initializeUi() {

        if (!isAdded()) {
            return;
        }
        // An offset of 0 loads the first page. The isAdded check above stops a delayed call on a
        // detached fragment from using getActivity.
        validateToken(0);
    }

    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * Renews the token and then fetches the page at the given offset. Without a network, only the
     * first page (skip 0) shows an error; a failed load of a later page is dropped silently, so
     * the rows already shown stay.
     */
    private void validateToken(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Token renewal finishes asynchronously and may end after the fragment is
                    // detached, so both callbacks stop if it is no longer added.
                    if(!isAdded()){
                        return;
                    }
                    fetchSongList(skip);
                }

                @Override
                public void onFailed() {
                    if(!isAdded()){
                        return;
                    }
                    // A failed renewal logs the user out and opens the login screen.
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            if(skip > 0){
                return;
            }
            displayNetworkErrorMessage();
        }
    }

    /**
     * Used only for the first page, so the empty layout replaces a list that has nothing in it
     * yet.
     */
    private void displayNetworkErrorMessage() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setText(R.string.no_data_to_display);
        showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again), false);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }


    private void fetchSongList(final int skip) {
        String type;
        // Only the exact value "stotra" switches the filter; any other value, null included,
        // requests mantras.
        if (mCategoryType != null && "stotra".equals(mCategoryType)) {
            type = "type=stotra";
        } else {
            type = SONG_TYPE;
        }

        // Connectivity is checked again because it may have changed while the token was being
        // renewed.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performFetchSongsListRequest(getActivity(), type, skip, new ResponseCallback<GenericResponse<ArrayList<SongModel>>>() {
                @Override
                public void success(final GenericResponse<ArrayList<SongModel>> response) {
                    if (!isAdded()) {
                        return;
                    }
                    handleMantrasSuccessResponse(response, skip);
                }

                @Override
                public void failure(final ErrorResponse response) {
                    if(!isAdded()){
                        return;
                    }
                    // Errors on later pages are ignored so that scrolling never shows a dialog;
                    // only the first page reports the error and hides the spinner.
                    if(skip > 0){
                        return;
                    }
                    handleMantrasFailureResponse(response);
                    mProgressBar.setVisibility(View.GONE);
                }
            }, TAG);
        } else {
            if(skip > 0){
                return;
            }
            displayNetworkErrorMessage();
        }
    }

    private void handleMantrasSuccessResponse(final GenericResponse<ArrayList<SongModel>> response, final int skip) {
        // A page counts as data only when the response exists, is valid and holds at least one
        // item.
        boolean dataIsAvailable = response != null && response.isValidResponse() && response.getData().size() > 0;
        if (dataIsAvailable) {
            mSongsAdapter.addData(setDownloadStatusForMantra(response.getData()));
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            // An empty or invalid later page means the end of the list and changes nothing. An
            // empty first page hides the spinner and shows the empty view.
            if(skip > 0){
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks each mantra as a group and as offlined only when it has renditions
     * and every one of them is fully downloaded.
     */
    private ArrayList<SongModel> setDownloadStatusForMantra(final ArrayList<SongModel> mediaList) {
        SongModel media;
        for (MediaModel tempMedia : mediaList) {
            media = (SongModel) tempMedia;
            int offlinCount = 0;
            // Counts the group ids that have download status 1, starting from the first one, and
            // stops at the first that does not. For example, with three ids whose statuses are 1,
            // 1 and 2, the count is 2 and does not equal 3, so the mantra is not offlined. An
            // empty id list gives 0, which is also false.
            for (String groupId : media.getGroupIds()) {
                if (DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(groupId,
                        PreferenceUtils.getUserId(getActivity())) == 1) {
                    offlinCount++;
                } else {
                    break;
                }
            }
            boolean isMantraOfflined = offlinCount > 0 && offlinCount == media.getGroupIds().size();

            // Every fetched item is marked as a mantra group, whether or not it has several
            // renditions.
            media.setMantraGroup();
            media.setIsSongOfflined(isMantraOfflined);
        }
        return mediaList;
    }

    private void handleMantrasFailureResponse(final ErrorResponse response) {
        // When the server sent error metadata, the dialog shows its error message and debug
        // message, and the debug message also becomes the empty view text. Otherwise generic
        // strings are used.
        if (response != null && response.isErrorResponseAvailable()) {
            showMessage(response.meta.errorMessage, response.meta.debugMessage, false);
            // show empty view.
            mEmptyView.setText(response.meta.debugMessage);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data), false);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Shows an alert with a single OK button. Pressing OK posts SHOW_RATE_AND_REVIEW_DIALOG only
     * when showRatePopUp is true, and, if the wifi-only download setting is on, only when the
     * device is on wifi. The callers here pass true only for the offline messages that follow a
     * rendition choice.
     */
    private void showMessage(final String title, final String message,
                             final boolean showRatePopUp) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                    final boolean isNetworkIsOnWifi = NetworkUtils.isConnectedWifi(getActivity());
                    if (isNetworkIsOnWifi && showRatePopUp) {
                        NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                    }
                } else {
                    if (showRatePopUp) {
                        NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                    }
                }

            }
        }, null, false);
    }

    @Override
    protected void onMetadataChanged(final MediaMetadataCompat mediaMetadataCompat) {
        // A null metadata update is ignored. Any other metadata or playback change redraws every
        // row, so each row's play/pause icon follows the media session.
        if (mediaMetadataCompat == null) {
            return;
        }
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(final PlaybackStateCompat playbackStateCompat) {
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(final Playlist playlist, final boolean status) {

    }

    @Override
    protected void onFavoriteStatusChanged(final String songId, final boolean status, boolean isFromNotificationPlayer) {
        // Keeps the favourite mark of a mantra in step when the status is changed outside this
        // list.
        mSongsAdapter.updateFavoriteStatusForMantra(songId, status);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle data) {

    }


    /**
     * Play/Pause Call back handling
     *
     * @param mediaId - mediaId
     */
    @Override
    public void onPlayPauseButtonClick(final String mediaId) {

        // Users who are not subscribed are logged out and sent to the login screen instead of
        // playing anything.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
            return;
        }

        final PlaybackStateCompat playbackStateCompat = getPlaybackState();
        if (playbackStateCompat == null) {
            return;
        }

        // In the idle states a tap starts playback. While playing or buffering, a tap on the
        // current item pauses it, and a tap on any other item switches to that item.
        switch (playbackStateCompat.getState()) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
            // The literal 777 is handled the same way as the idle states above it.
            case 777: {
                if (!TextUtils.isEmpty(mediaId)) {
                    final SongModel song = getSelectedSong(mediaId);
                    // A mantra with more than one group id first asks which rendition to play; a
                    // mantra with one id or none plays at once.
                    if (song != null && song.getGroupIds() != null && song.getGroupIds().size() > 1) {
                        showMantraRenditionDialog(Type.MANTRA_PLAY, getSelectedSong(mediaId), -1);
                    } else if (!TextUtils.isEmpty(mediaId)) {
                        ArrayList<MediaModel> audios = getOnlyAudios(mSongsAdapter.getSongsList(), mediaId); // audio entries for this id only
                        playFromMediaId(audios, mediaId, false);
                    }
                }
                break;
            }
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING: {
                if (isCurrentPlaying(mediaId)) {
                    pause();
                } else if (!TextUtils.isEmpty(mediaId)) {
                    final SongModel song = getSelectedSong(mediaId);
                    if (song != null && song.getGroupIds() != null && song.getGroupIds().size() > 1) {
                        showMantraRenditionDialog(Type.MANTRA_PLAY, getSelectedSong(mediaId), -1);
                    } else if (!TextUtils.isEmpty(mediaId)) {
                        // Unlike the idle branch, this branch hands the whole adapter list to
                        // playFromMediaId rather than only the matching audio entries.
                        playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                    }
                }
                break;
            }
        }
    }


    /**
     * Keeps the entries whose media type is not "video" and whose id equals mediaId. For example,
     * from a audio, b audio and a video with id a, only a audio is kept. A null media type counts
     * as not video.
     */
    private ArrayList<MediaModel> getOnlyAudios(ArrayList<? extends MediaModel> mediaModels, String mediaId) {
        ArrayList<MediaModel> audios = new ArrayList<>();
        for (MediaModel mediaModel : mediaModels) {
            if (!"video".equals(mediaModel.getMediaType())) { //If it's not video
                if(mediaModel.getId().equals(mediaId)){
                    audios.add(mediaModel);
                }
            }
        }
        return audios;
    }

    /**
     * Returns the first adapter item with the given id, cast to SongModel, or null when no item
     * matches.
     */
    private SongModel getSelectedSong(String mediaId) {
        for (MediaModel mediaModel : mSongsAdapter.getSongsList()) {
            if (mediaModel.getId().equals(mediaId)) {
                return (SongModel) mediaModel;
            }
        }
        return null;
    }


    /**
     * Performs the requested action on the rendition picked in the rendition dialog.
     *
     * @param media        - selected rendition
     * @param type         - action to perform
     * @param menuPosition - adapter position of the mantra
     */
    @Override
    public void onRenditionCountSelected(final MediaModel media, final Type type, int menuPosition) {

        // switch depending on the type
        switch (type) {
            case MANTRA_PLAY: {
                // Playing and adding to a playlist clear the "fav_clicked" preference, favouriting
                // sets it, and offline and share leave it unchanged.
                reSetRateAndReviewPopUpPreference(false);
                // play the mantra
                final ArrayList<MediaModel> mediaList = new ArrayList<>();
                mediaList.add(media);
                playFromMediaId(mediaList, media.getId(), false);
                break;
            }

            case MANTRA_FAVORITE: {
                // For a rendition, the favourite change goes through the adapter and
                // notifyFavoriteStatus, not through the token and network path used for a mantra
                // with a single rendition.
                mSongsAdapter.updateMantraGroupFavoriteStatus(media);
                reSetRateAndReviewPopUpPreference(true);
                notifyFavoriteStatus(media);
                break;
            }
            case MANTRA_OFFLINE: {
                // Here the rendition's own download status decides: 0, 1 or 3 shows the
                // already-offlined message with the rate prompt allowed. Any other status shows
                // the offlining message with the name and repeat text and starts the download.
                if (media.getDownloadStatus() == 0 ||
                        media.getDownloadStatus() == 3 ||
                        media.getDownloadStatus() == 1) {
                    showMessage(getString(R.string.mantra_offlline),
                            getString(R.string.already_offlined), true);
                } else {
                    // The cast relies on the dialog returning SongModel renditions.
                    SongModel songModel = (SongModel) media;
                    showMessage(getString(R.string.mantra_offlining),
                            String.format(getString(R.string.selected_mantra_offlined),
                                    songModel.getName(), songModel.getRepeatText()), true);
                    performDownload(media);
                }
                break;
            }
            case MANTRA_PLAYLIST: {
                reSetRateAndReviewPopUpPreference(false);
                performAddToPlaylistClick(media, menuPosition);
                break;
            }
            case MANTRA_SHARE: {
                performShare(media);
                break;
            }
        }
    }

    private void reSetRateAndReviewPopUpPreference(boolean value) {
        // Stored under the "fav_clicked" key; onRenditionCountSelected and onShareIconClick write
        // it.
        PreferenceUtils.saveBooleanIntoSharedPreference(getActivity(), "fav_clicked", value);
    }

    private void performShare(final MediaModel media) {
        ShareHelper.shareMedia(getActivity(), media);
    }

    private void launchLoginScreen() {

        // Logs out before opening the login activity; this fragment is not removed here.
        mFragmentInteractionListener.logout();
        final Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }


    @Override
    public void onFavoriteIconClick(final MediaModel media, final int menuPosition) {

        if(!isAdded()){
            return;
        }

        // Checks run in this order: still attached, subscribed, then the media is a SongModel. Any
        // failed check stops the action.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
            return;
        }

        if(media == null || !(media instanceof SongModel)){
            return;
        }
        SongModel song = (SongModel) media;
        // Several renditions open the dialog with the menu position, so the chosen one can be
        // updated in place; a single one goes straight to the server.
        if (song != null && song.getGroupIds() != null && song.getGroupIds().size() > 1) {
            showMantraRenditionDialog(Type.MANTRA_FAVORITE, getSelectedSong(media.getId()), menuPosition);
        } else {
            validateTokenForFavOrUnFav(menuPosition, song);
        }
    }

    /**
     * Renews the token before sending the favourite change. Without a network it reverts the row
     * right away; a failed renewal sends the user to login.
     */
    private void validateTokenForFavOrUnFav(final int menuPosition, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if(!isAdded()){
                        return;
                    }
                    performFavOrUnFavSong(menuPosition, songModel);
                }

                @Override
                public void onFailed() {
                    if(!isAdded()){
                        return;
                    }
                    launchLoginScreen();
                }
            },TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, menuPosition);
        }
    }

    private void performFavOrUnFavSong(final int menuPosition, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The song's current favourite flag is sent as the state to apply. Every failure path
            // flips that flag back through handleFavoriteOrUnFavoriteFailure.
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity(), songModel.getId(), songModel.isFavorited(), songModel.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                @Override
                public void success(GenericResponse<Favourite> response) {
                    if(!isAdded()){
                        return;
                    }
                    handleFavOrUnFavSuccessResponse(response, songModel, menuPosition);
                }

                @Override
                public void failure(ErrorResponse response) {
                    if(!isAdded()){
                        return;
                    }
                    if(response != null && response.isErrorResponseAvailable()){
                        int errorCode = response.meta.code;
                        // These two server codes end the call without reverting, so the row keeps
                        // the state it shows.
                        if(errorCode == Constants.FAVOURITE_ERROR_CODE || errorCode == Constants.UNFAVOURITE_ERROR_CODE){
                            return;
                        }
                    }
                    handleFavoriteOrUnFavoriteFailure(songModel, menuPosition);
                }
            }, TAG);
        }else{
            handleFavoriteOrUnFavoriteFailure(songModel, menuPosition);
        }
    }

    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, SongModel songModel, int menuPosition) {
        // A valid response passes the change on through notifyFavoriteStatus; an invalid one is
        // treated like a failure and reverts the row.
        boolean dataIsAvailable = response != null && response.isValidResponse();
        if (dataIsAvailable) {
            notifyFavoriteStatus(songModel);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, menuPosition);
        }
    }

    private void handleFavoriteOrUnFavoriteFailure(SongModel songModel, int menuPosition){
        // Flips the flag and redraws one row. For example, a row that shows favourited after a tap
        // goes back to not favourited at menuPosition.
        songModel.setFavorited(!songModel.isFavorited());
        mSongsAdapter.updateSongDataItem(songModel, menuPosition);
    }


    @Override
    public void onShareIconClick(final MediaModel media) {
        // Any SongModel resets the preference. A mantra with several renditions asks which one to
        // share; otherwise it is shared at once.
        if (media != null && media instanceof SongModel) {
            reSetRateAndReviewPopUpPreference(false);
            SongModel song = (SongModel) media;
            if (song != null && song.getGroupIds() != null && song.getGroupIds().size() > 1) {
                showMantraRenditionDialog(Type.MANTRA_SHARE, getSelectedSong(media.getId()), -1);
            } else {
                ShareHelper.shareMedia(getActivity(), media);
            }
        }
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        if (getActivity() != null) {
            // The UI work is posted to the UI thread, and getActivity is checked again inside
            // because the runnable runs later.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSongsAdapter != null) {
                        // The download ids are rebuilt on a copy of the adapter data, and the
                        // result replaces the adapter contents through updateData.
                        final ArrayList<MediaModel> mediaModels = new ArrayList<>(mSongsAdapter.getAdapterData());
                        if (getActivity() == null) {
                            return;
                        }
                        mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModels));
                    }
                }
            });
        }
    }

    @Override
    protected void onVideoCastPlayStateChanged(int mNewState, int previousState) {

    }



    @Override
    protected void onVideoMetaChanged(Video str) {
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat playbackStateCompat) {

    }



    @Override
    public void onDownloadIconClick(final MediaModel media) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
            return;
        }
        if(media == null || !(media instanceof SongModel)){
            return;
        }
        SongModel song = (SongModel) media;
        if (song != null && song.getGroupIds() != null && song.getGroupIds().size() > 1) {
            // Several renditions go through the dialog, whose MANTRA_OFFLINE branch checks the
            // rendition's status before calling performDownload.
            showMantraRenditionDialog(Type.MANTRA_OFFLINE, getSelectedSong(media.getId()), -1);
        } else {
            performDownload(media);
        }
    }

    private void performDownload(MediaModel media){
        // This check reads the status from the database, not from the model: status 1 or 3 returns
        // at once without refreshing the list.
        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(media.getId(), PreferenceUtils.getUserId(getActivity()));
        if (downloadStatus == 1 || downloadStatus == 3) {
            return;
        }
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // With the wifi-only setting on, a download starts only on wifi; otherwise the wifi
            // message is shown. Either way, a false result from startDownload shows the
            // download-failed alert.
            if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                final boolean isNetworkIsOnWifi = NetworkUtils.isConnectedWifi(getActivity());
                if (isNetworkIsOnWifi) {
                    if (!MediaDownloadManager.getInstance().startDownload(getActivity(), media)) {
                        showMessage(getResources().getString(R.string.download_failed_title),
                                getResources().getString(R.string.download_failed), false);
                    }
                } else {
                    showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header),
                            getString(R.string.you_enabled_songs_download_over_wifi_only), false);
                }
            } else {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), media)) {
                    showMessage(getResources().getString(R.string.download_failed_title),
                            getResources().getString(R.string.download_failed), false);
                }
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again), false);
        }

        // After any attempt, including one that failed or was blocked, the rows are rebuilt from a
        // copy of the adapter data so the download state is current.
        if (mSongsAdapter != null) {
            final ArrayList<MediaModel> mediaModels = new ArrayList<>(mSongsAdapter.getAdapterData());
            if (getActivity() == null) {
                return;
            }
            mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModels));
        }
    }


    @Override
    protected void updateDownloadInfo() {
        // Works only after a row menu has been opened. It reloads every item's download status
        // from the database and, for status 3, the download progress. Only the row with the open
        // menu is redrawn: with the menu at 2 and item 2 at status 3, row 2 is notified and the
        // other models change without a redraw.
        if (mOpenedMenuPosition >= 0 && getActivity() != null && mSongsAdapter != null) {
            final ArrayList<MediaModel> mediaModels = mSongsAdapter.getAdapterData();
            if (!mediaModels.isEmpty()) {
                int position = 0;
                for (MediaModel media : mediaModels) {
                    final int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(media.getId(), PreferenceUtils.getUserId(getActivity()));
                    media.setDownloadStatus(downloadStatus);
                    if (downloadStatus == 3) {
                        final int progress = MediaDownloadManager.getInstance().getProgress(getActivity(), media.getId(), media.getMediaDownloadId());
                        media.setDownloadProgress(progress);
                        if (mOpenedMenuPosition == position) {
                            mSongsAdapter.notifyItemChanged(position);
                        }
                    }
                    position++;
                }
            }
        }
    }


    @Override
    public void onMenuIconClick(final MediaModel media, final int menuPosition) {
        // Remembers the row for updateDownloadInfo. If that row is the last visible one, the list
        // smooth-scrolls to it.
        mOpenedMenuPosition = menuPosition;
        if (menuPosition == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mMantrasRecyclerView.smoothScrollToPosition(menuPosition);
        }
    }

    @Override
    public void onAddToPlaylistClick(final MediaModel media, int menuPosition) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
            return;
        }
        if(media == null || !(media instanceof SongModel)){
            return;
        }
        SongModel song = (SongModel) media;
        if (song != null && song.getGroupIds() != null && song.getGroupIds().size() > 1) {
            showMantraRenditionDialog(Type.MANTRA_PLAYLIST, getSelectedSong(media.getId()), menuPosition);
        } else {
            performAddToPlaylistClick(song, menuPosition);
        }
    }

    private void performAddToPlaylistClick(MediaModel media, int menuPosition){
        // Checked again because this method is also reached from onRenditionCountSelected, which
        // makes no subscription check of its own.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else{
            final AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
            addToPlayListDialog.setArguments(getMediaModel(media, new Bundle()));
            addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
    }


    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmarked) {

    }

    /**
     * Puts the media under the "song" key when it is a SongModel, a Chapter or a Video. For any
     * other type the bundle comes back without that key.
     */
    private Bundle getMediaModel(final MediaModel media, final Bundle args) {

        if (media instanceof SongModel) {
            final SongModel songModel = (SongModel) media;
            args.putParcelable("song", songModel);
        } else if (media instanceof Chapter) {
            final Chapter chapter = (Chapter) media;
            args.putParcelable("song", chapter);
        } else if (media instanceof Video) {
            final Video video = (Video) media;
            args.putParcelable("song", video);
        }
        return args;
    }


    /**
     * Mantra Rendition Dialog
     *
     * @param type - action to perform on the selected rendition
     */
    public void showMantraRenditionDialog(final Type type, SongModel mSong, int menuPosition) {
        // The dialog gets the action and the menu position, and returns both with the chosen
        // rendition through onRenditionCountSelected. Callers pass -1 when the action needs no
        // row.
        MantraRenditionDialog mantraRenditionDialog = MantraRenditionDialog.newInstance(type, menuPosition, mSong);
        mantraRenditionDialog.setRenditionSelectionListener(this);
        mFragmentInteractionListener.loadDialogFragment(mantraRenditionDialog, TAG);
    }


    @Override
    public void onDeleteIconClick(MediaModel media, int position) {
    }


    @Override
    public void onDeletePlaylistIconClick(MediaModel media, int position) {
    }

    @Override
    public void onPlaylistClicked(MediaModel media) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request this fragment sent with TAG, including page loads and favourite
        // changes.
        NetworkManager.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
    }

    /**
     * The action the rendition dialog carries out on the picked rendition;
     * onRenditionCountSelected switches on it.
     */
    public enum Type {
        MANTRA_PLAY, MANTRA_FAVORITE, MANTRA_PLAYLIST, MANTRA_OFFLINE, MANTRA_SHARE
    }

}
