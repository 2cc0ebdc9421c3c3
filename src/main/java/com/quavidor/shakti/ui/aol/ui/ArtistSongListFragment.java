/*
 * Shows one artist's songs as a paged list, with a spinner above it whose entries come from a
 * separate request and narrow the songs by the chosen entry. Arguments are read in onAttach, the
 * views are built in onCreateView, and initializeUi starts the first load through
 * validateToken(0). Each load first renews the session token; mRequestType then decides whether
 * both the spinner entries and the songs are fetched, or only the songs. A skip value of 0 means a
 * first page that replaces the rows, and anything above 0 means a later page that appends rows,
 * with quieter error handling. Playback, favourite and download callbacks from the base class and
 * the adapter's row listeners all end in redrawing rows of the same adapter.
 */
package com.quavidor.shakti.ui.aol.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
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
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.Deity;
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
import com.quavidor.shakti.ui.aartis.FilterByDeityAdapter;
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
 * The fragment is its own listener in several roles: it handles back-button clicks, play/pause and
 * menu actions from the song rows, and selections made in the filter spinner.
 */
public class ArtistSongListFragment extends BasePlayerFragment implements View.OnClickListener,
        OnPlayPauseButtonClickListener, AdapterView.OnItemSelectedListener, OnMenuItemClickListener {

    /**
     * Also used as the request tag for every network and token call, so
     * cancelAllRequestsWithTag(TAG) in onItemSelected cancels all of this fragment's pending
     * requests at once.
     */
    private static final String TAG = ArtistSongListFragment.class.getSimpleName();
    private LinearLayoutManager mLinearLayoutManager;
    private LoadMoreItemRecyclerViewScrollListener mLoadMoreListener;

    private AnyFontTextView mEmptyView;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private RelativeLayout mSongsContainer;
    private AnyFontTextView mToolBarTitleTv;
    private MediaRouteButton mMediaRouteButton;

    private RecyclerView mArtistRecyclerView;
    private SongsAdapter mSongsAdapter;

    private String mAlbumName;
    private String mStoryId;
    private String mArtistId;
    private LinearLayout mFilterByDeityContainer;
    /**
     * Backs the spinner: the same instance is handed to the spinner adapter, and onItemSelected
     * indexes it by spinner position, so its order must match what the spinner shows. Once entries
     * load, index 0 is the prompt entry.
     */
    private ArrayList<Deity> mAlbumFilterList;
    private FilterByDeityAdapter mFilterByDeityAdapter;
    private Spinner mFilterByDeity;
    /**
     * Decides what a successful token renewal loads. initView sets ALL, and the first spinner
     * selection switches it to ARTIST_SONG; this class never sets it back.
     */
    private RequestType mRequestType;
    /**
     * Sent with every song request. It is null until a spinner selection is made, an empty string
     * after the prompt entry is chosen, and an entry's id otherwise.
     */
    private String mArtistAlbumId;
    /**
     * Index of the row whose menu was last opened, or -1 before any menu is opened;
     * updateDownloadInfo does nothing while it is negative.
     */
    private int mOpenedMenuPosition = -1;
    /**
     * Id given to the synthetic first spinner entry; onItemSelected compares against it to tell
     * the prompt apart from a real entry.
     */
    private static final String PROMPT_ITEM_ID = "prompt";
    private boolean mFromPush;
    private String mTabsFilter;

    private enum RequestType {
        DEITY, ARTIST_SONG, ALL
    }

    /**
     * The bundle keys written here must match the ones onAttach reads. The deityId argument ends
     * up in mStoryId, and deityName becomes mAlbumName, which is used for the toolbar title and
     * the analytics screen name.
     */
    public static ArtistSongListFragment create(String deityId, String artistId, String deityName, String mTabsFilter, boolean isFromPush) {
        ArtistSongListFragment fragment = new ArtistSongListFragment();
        Bundle data = new Bundle();
        data.putString("artist_id", artistId);
        data.putString("deityId", deityId);
        data.putString("album_name", deityName);
        data.putBoolean("from_push", isFromPush);
        data.putString("tab_filter", mTabsFilter);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read on every attach, and analytics fire only when arguments exist, so a
        // fragment built without create() keeps null ids and logs nothing.
        Bundle data = getArguments();
        if (data != null) {
            mStoryId = data.getString("deityId");
            mArtistId = data.getString("artist_id");
            mAlbumName = data.getString("album_name");
            mFromPush = data.getBoolean("from_push");
            mTabsFilter = data.getString("tab_filter");
            logAnalyticsEvent();
        }
    }

    /**
     * Sends the same artist id and name to two trackers, one as a parameter map and one as a
     * browse-event bundle.
     */
    private void logAnalyticsEvent() {
        HashMap<String, String> aolParams = new HashMap<String, String>();
        aolParams.put("Artist_ID", mArtistId);
        aolParams.put("Artist_Name", mAlbumName);
        DevoteTracker.get().logScreenVisits(
                "Artist_Detail", aolParams, true);
        Bundle artistDetailBundle = new Bundle();
        artistDetailBundle.putString("ref_id", mArtistId);
        artistDetailBundle.putString("screen_name", mAlbumName);
        artistDetailBundle.putString("screen_type", "PravachanArtistDetail");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(artistDetailBundle);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_album, container, false);
        // handleToolbar must run before setMediaRouteButton, because that is where
        // mMediaRouteButton is looked up; called earlier, the field would still be null.
        initView(view);
        handleToolbar(view);
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    private void initView(View view) {
        // A new filter list and an empty spinner adapter are created for each new view, so entries
        // loaded for an earlier view are not carried over.
        mAlbumFilterList = new ArrayList<Deity>();
        mFilterByDeityAdapter =
                new FilterByDeityAdapter(getActivity(), R.layout.artis_filter_by_deity_list_item,
                        new ArrayList<Deity>());
        mFilterByDeityContainer = view.findViewById(R.id.filter_container);
        mFilterByDeity = view.findViewById(R.id.filter_by_deity);

        mEmptyView = view.findViewById(R.id.empty_view);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyLayout = view.findViewById(R.id.empty_layout);

        mSongsContainer = view.findViewById(R.id.songs_container);

        mArtistRecyclerView = view.findViewById(R.id.artis_recyclerview);
        RecyclerView.ItemAnimator animator = mArtistRecyclerView.getItemAnimator();
        // Turning off change animations makes the frequent notifyItemChanged and
        // notifyDataSetChanged calls from playback and download updates redraw rows in place
        // instead of cross-fading them.
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mArtistRecyclerView.setLayoutManager(mLinearLayoutManager);
        //Add divider
        mArtistRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20)
                .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp)
                .build());


        // Starts empty; rows arrive only through setData, addData or updateData after the requests
        // return.
        mSongsAdapter = new SongsAdapter(new ArrayList<>(), getMediaControllerProvider(), BaseFragment.FragmentType.GENERAL);
        mArtistRecyclerView.setAdapter(mSongsAdapter);

        mFilterByDeity.setAdapter(mFilterByDeityAdapter);

        mFilterByDeity.setOnItemSelectedListener(this);

        mSongsAdapter.setPlayPauseSongListener(this);
        mSongsAdapter.setOnMenuItemClickListener(this);

        view.findViewById(R.id.aarti_container).setOnClickListener(this);


        // Each new view starts in ALL mode, so its first load fetches both the spinner entries and
        // the first page of songs.
        mRequestType = RequestType.ALL;
        setPagination(mLinearLayoutManager);
    }

    private void setPagination(LinearLayoutManager linearLayoutManager) {
        // The scroll listener asks for more rows when the list nears its end; each request goes
        // through the same token check as the first load.
        mLoadMoreListener = new LoadMoreItemRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int page) {
                mProgressBar.setVisibility(View.VISIBLE);
                // 20 items per page
                final int skip = page * 20;
                validateToken(skip);
            }
        };
        mArtistRecyclerView.addOnScrollListener(mLoadMoreListener);
    }

    /**
     * Sets up the toolbar views; the notification badge count is read once, when the view is
     * created.
     */
    private void handleToolbar(View view) {
        mToolBarTitleTv = view.findViewById(R.id.tool_bar_title);

        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));

        mMediaRouteButton = view.findViewById(R.id.media_route_button);

    }

    /**
     * Entry point for every song load. Online, it renews the token and either dispatches on
     * mRequestType or, if renewal fails, sends the user to login. Offline, a later page only hides
     * the progress bar, while a first page shows an alert and the empty layout.
     */
    private void validateToken(final int skip) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(),
                    new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Token and network callbacks can arrive after the fragment has been detached;
                    // returning here keeps getString and view calls off a fragment that is no
                    // longer added.
                    if (!isAdded()) {
                        return;
                    }
                    handleRenewSuccessResponse(skip);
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
            if (skip > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host is told to log out before the login activity starts; this fragment does not finish
     * itself here.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);

    }

    private void handleRenewSuccessResponse(int skip) {
        // In ALL mode the entry request and the page request run at the same time, and either may
        // return first, so each response handles its own views.
        switch (mRequestType) {
            case ALL:
                fetchFilterByAlbumList();
                fetchSongList(skip);
                break;
            case ARTIST_SONG:
                fetchSongList(skip);
                break;
            case DEITY:
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the spinner entries for this story, artist and tab filter. Success fills the
     * spinner, and failure hides the spinner row without touching the songs.
     */
    private void fetchFilterByAlbumList() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {

            NetworkManager.getInstance(getActivity()).getArtistFilterByAlbum(getActivity(), mStoryId, mArtistId, mTabsFilter,
                    new ResponseCallback<GenericResponse<ArrayList<Deity>>>() {
                        @Override
                        public void success(GenericResponse<ArrayList<Deity>> genericResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            handleFilterListSuccessResponse(genericResponse);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            handleAlbumFilterListFailureResponse(errorResponse);
                        }
                    }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only used for screens opened from a push. The toolbar title comes from a lookup by artist
     * id, and an invalid response, a failure or no network leaves the current title as it is.
     */
    private void getHeaderTitle() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performAolToolbarTitle(getActivity(),
                    mArtistId, Constants.ToolBarTitleApiType.ARTIST,
                    new ResponseCallback<GenericResponse<DeityDetail>>() {
                        @Override
                        public void success(GenericResponse<DeityDetail> genericResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            if (genericResponse != null && genericResponse.isValidResponse()
                                    && genericResponse.getData() != null) {
                                mToolBarTitleTv.setText(genericResponse.getData().getName());
                            }
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }
                        }
                    }, TAG);
        }
    }

    private void handleAlbumFilterListFailureResponse(ErrorResponse errorResponse) {
        // The error details are ignored; the spinner row is hidden and the song list stays usable.
        mProgressBar.setVisibility(View.GONE);
        mFilterByDeityContainer.setVisibility(View.GONE);
    }


    /**
     * Rebuilds the list as the prompt followed by the server entries, so three returned entries
     * give four spinner positions with the prompt at 0. It also hides the empty layout, which a
     * song response arriving later can show again.
     */
    private void handleFilterListSuccessResponse(GenericResponse<ArrayList<Deity>> genericResponse) {
        if (genericResponse != null && genericResponse.isValidResponse() && genericResponse.getData().size() > 0) {
            addPromptItemToList();
            mAlbumFilterList.addAll(genericResponse.getData());
            mFilterByDeityAdapter.setData(mAlbumFilterList);
            mFilterByDeityContainer.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mFilterByDeityContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing before adding the prompt keeps a repeat load from duplicating entries; the prompt's
     * label is built from two string resources.
     */
    private void addPromptItemToList() {
        Deity promptDeity = new Deity();
        promptDeity.set_id(PROMPT_ITEM_ID);
        promptDeity.setName(getString(R.string.filter_by_deity, getString(R.string.albums)));
        mAlbumFilterList.clear();
        mAlbumFilterList.add(promptDeity);
    }

    private void fetchSongList(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The title is set again on every page request, so a push-opened screen repeats the
            // title lookup on each later page.
            if (mFromPush) {
                getHeaderTitle();
            } else {
                mToolBarTitleTv.setText(Utils.getCapitalizeStringFake(mAlbumName));
            }
            // The album id is null on the first load, which happens before any spinner selection.
            NetworkManager.getInstance(getActivity()).performFetchArtistSongsListRequest(getActivity(), mStoryId, mArtistId, mArtistAlbumId,
                    mTabsFilter, skip, new ResponseCallback<GenericResponse<ArrayList<SongModel>>>() {
                        @Override
                        public void success(GenericResponse<ArrayList<SongModel>> genericResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            handleArtistSuccessResponse(genericResponse, skip);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            // A failed later page keeps the rows already listed and only hides the
                            // progress bar; only a failed first page replaces the list with the
                            // error view.
                            mProgressBar.setVisibility(View.GONE);
                            if (skip > 0) {
                                return;
                            }
                            handleFailureResponse(errorResponse);
                        }
                    }, TAG);
        } else {
            if (skip > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            // With no network, a later page is dropped and the rows already listed stay; a first
            // page hides the songs container.
            mSongsContainer.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Uses the server's message pair when the error carries one, and also shows its debug message
     * in the empty view; otherwise it falls back to generic strings.
     */
    private void handleFailureResponse(ErrorResponse errorResponse) {
        mSongsContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            showMessage(errorResponse.meta.errorMessage, errorResponse.meta.debugMessage);
            mEmptyView.setText(errorResponse.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyView.setText(getString(R.string.no_data_to_display));
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A later page appends rows and a first page replaces them, which is what clears the previous
     * entry's songs after a spinner change. Both pass the songs through addDownloadIdSong before
     * they reach the adapter.
     */
    private void handleArtistSuccessResponse(GenericResponse<ArrayList<SongModel>> genericResponse, final int skip) {
        if (genericResponse != null && genericResponse.isValidResponse() && genericResponse.getData().size() > 0) {
            mSongsContainer.setVisibility(View.VISIBLE);
            if (skip > 0) {
                mSongsAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), genericResponse.getData()));
            } else {
                mSongsAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), genericResponse.getData()));
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            // An empty later page is the end of the list: the songs already shown stay.
            if (skip > 0) {
                return;
            }
            mSongsContainer.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a single-button alert through the host; the positive action is empty, so OK does
     * nothing beyond what the dialog itself does.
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
     * Without a network, the song's favourite flag is inverted at once and its row is redrawn,
     * with no request sent.
     */
    private void validateTokenForFavOrUnFav(final int position,
                                            final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(),
                    new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    performFavOrUnFavSong(position, songModel);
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
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    /**
     * Sends the song's current favourite flag with its id and media type. A failure carrying
     * either of the two favourite error codes leaves the flag as it is, while any other failure
     * inverts it.
     */
    private void performFavOrUnFavSong(final int position,
                                       final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(
                    getActivity(), songModel.getId(),
                    songModel.isFavorited(), songModel.getMediaType(),
                    new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(
                                GenericResponse<Favourite> genericResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            handleFavOrUnFavSuccessResponse(genericResponse,
                                    songModel, position);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }

                            if (errorResponse != null
                                    && errorResponse.isErrorResponseAvailable()
                                    && (errorResponse.meta.code == Constants.FAVOURITE_ERROR_CODE || errorResponse.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                                // Do nothing
                            } else {
                                handleFavoriteOrUnFavoriteFailure(songModel,
                                        position);
                            }
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    /**
     * A valid response goes to notifyFavoriteStatus in the base class; an invalid body is handled
     * the same way as a network failure.
     */
    private void handleFavOrUnFavSuccessResponse(
            GenericResponse<Favourite> genericResponse,
            SongModel songModel, int position) {
        if (genericResponse != null && genericResponse.isValidResponse()) {
            notifyFavoriteStatus(songModel);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    /**
     * Inverts the flag held by this SongModel and redraws only the row at position, so position
     * must still point at this song.
     */
    private void handleFavoriteOrUnFavoriteFailure(SongModel songModel,
                                                   int position) {
        songModel.setFavorited(!songModel.isFavorited());
        mSongsAdapter.updateSongDataItem(songModel, position);
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // A null metadata update is ignored; anything else triggers a full redraw so every row
        // re-reads the current playback.
        if (metadata == null) {
            return;
        }
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorite,
                                           boolean isFavRequestFailed) {
        // Matches the row by media id rather than by position, so a favourite changed on another
        // screen still reaches the right row.
        mSongsAdapter.updateFavoriteStatus(mediaId, isFavorite);
    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmark) {
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    /**
     * The base class calls this to start the first load; skip 0 makes it a first page.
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
        // The base class gets the fragment transition duration from here.
        return getResources()
                .getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void onVideoCastPlayStateChanged(int playStat, int currentPos) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        // The adapter is updated on the UI thread whichever thread delivers the notification.
        // Activity is checked again inside run because it can be gone between posting and running.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mSongsAdapter != null) {
                        // A copy of the adapter's rows goes through addDownloadIdSong, and the
                        // result is handed back through updateData.
                        ArrayList songModelList = new ArrayList<>(mSongsAdapter.getAdapterData());
                        if (getActivity() == null) {
                            return;
                        }
                        mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songModelList));
                    }
                }
            });
        }
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {

    }

    /**
     * Runs only after a row menu has been opened. Each row's status is refreshed from the
     * database, and progress is read for in-progress rows. Only the row with the open menu is
     * redrawn: with the menu open on row 2 and rows 0 and 2 downloading, both get progress values
     * but only row 2 is notified.
     */
    @Override
    protected void updateDownloadInfo() {
        if (mOpenedMenuPosition >= 0 && getActivity() != null && mSongsAdapter != null) {
            ArrayList<MediaModel> adapterData = mSongsAdapter.getAdapterData();
            int index = 0;

            if (!adapterData.isEmpty()) {
                for (MediaModel mediaModel : adapterData) {

                    int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.getId(),
                            PreferenceUtils.getUserId(getActivity()));
                    mediaModel.setDownloadStatus(downloadStatus);
                    // 3: download in progress
                    if (downloadStatus == 3) {
                        mediaModel.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), mediaModel.getId(), mediaModel.getMediaDownloadId()));
                        if (mOpenedMenuPosition == index) {
                            mSongsAdapter.notifyItemChanged(index);
                        }
                    }
                    index++;
                }
            }
        }
    }

    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int pos) {
        if (mediaModel != null && getActivity() != null
                && mediaModel instanceof SongModel) {
            validateTokenForFavOrUnFav(pos, (SongModel) mediaModel);
        }
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {

    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int position) {

    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        ShareHelper.shareMedia(getActivity(), mediaModel);
    }

    /**
     * Does nothing for a song already downloaded. Otherwise it honours the Wi-Fi-only setting,
     * shows an alert when the download cannot start, and then refreshes every row's download data,
     * including after an offline or Wi-Fi alert.
     */
    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {

        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.getId(),
                PreferenceUtils.getUserId(getActivity()));
        // 1: already downloaded
        if (downloadStatus != 1) {

            if (NetworkUtils.isNetworkConnected(getActivity())) {
                if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {//Pref is enable then check for wifi.
                    if (NetworkUtils.isConnectedWifi(getActivity())) {// Check for wifi
                        if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel)) {
                            showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                        }
                    } else {//WiFi disabled alert
                        showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header),
                                getString(R.string.you_enabled_songs_download_over_wifi_only));

                    }
                } else {
                    if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel)) {
                        showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                    }
                }
            } else {//Network connection alert
                showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));

            }
            if (mSongsAdapter != null) {
                ArrayList songModelList = new ArrayList<>(mSongsAdapter.getAdapterData());
                if (getActivity() == null) {
                    return;
                }
                mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songModelList));
            }
        }
    }

    @Override
    public void onMenuIconClick(MediaModel songModel, int pos) {
        mOpenedMenuPosition = pos;
        if (pos == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mArtistRecyclerView.smoothScrollToPosition(pos);
        }
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {
        AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
        Bundle data = new Bundle();
        data = getMediaModel(mediaModel, data);
        addToPlayListDialog.setArguments(data);
        addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Media of any type other than the three checked here leaves the bundle without a "song"
     * entry.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle data) {
        if (mediaModel instanceof SongModel) {
            data.putParcelable("song", (SongModel) mediaModel);
        } else if (mediaModel instanceof Chapter) {
            data.putParcelable("song", (Chapter) mediaModel);
        } else if (mediaModel instanceof Video) {
            data.putParcelable("song", (Video) mediaModel);
        }
        return data;
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {

    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; it forwards to the activity's back handling.
        switch (view.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        AnyFontTextView bookTitleTv = view.findViewById(R.id.mini_player_title);
        ImageView rbImageView = view.findViewById(R.id.item_select_rb);
        ImageView arrowImageView = view.findViewById(R.id.arrow_indicator);
        bookTitleTv.setTextColor(getResources().getColor(R.color.very_soft_orange));
        rbImageView.setVisibility(View.GONE);
        arrowImageView.setImageResource(R.drawable.w_arrow_down);
        arrowImageView.setVisibility(View.VISIBLE);
        clearLastSelectedItem();

        mAlbumFilterList.get(position).setIsSelected(true);
        // A list still loading for the previous choice would replace this one when it comes back.
        NetworkManager.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
        mRequestType = RequestType.ARTIST_SONG;
        // Resets paging so that scrolling after the switch counts pages from the start of the new
        // entry's list.
        mLoadMoreListener.reset();
        if (!mAlbumFilterList.get(position).getDeityId().equals(PROMPT_ITEM_ID)) {
            mArtistAlbumId = mAlbumFilterList.get(position).getDeityId();
            validateToken(0);
        } else {
            // The prompt entry sends an empty album id instead of a real entry's id.
            mArtistAlbumId = "";
            validateToken(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Stops at the first flagged entry; at most one can be flagged, because onItemSelected always
     * clears before it sets. The position counter tracks the loop's index.
     */
    private void clearLastSelectedItem() {
        int position = 0;
        for (Deity deity : mAlbumFilterList) {
            if (deity.isSelected()) {
                mAlbumFilterList.get(position).setIsSelected(false);
                return;
            }
            position++;
        }
    }

    @Override
    public void onPlayPauseButtonClick(String mediaId) {
        PlaybackStateCompat stateCompat = getPlaybackState();
        if (stateCompat == null) {
            return;
        }
        int playbackState = stateCompat.getState();
        switch (playbackState) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                if (!TextUtils.isEmpty(mediaId)) {
                    playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING: {
                if (isCurrentPlaying(mediaId)) {
                    pause();
                } else {
                    if (!TextUtils.isEmpty(mediaId)) {

                        playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                    }
                }
                break;
            }
            case PlaybackStateCompat.STATE_ERROR:
            case 777:
                if (!TextUtils.isEmpty(mediaId)) {

                    playFromMediaId(mSongsAdapter.getSongsList(),mediaId, false);
                }
                break;
            default:
        }
    }
}
