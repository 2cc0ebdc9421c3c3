/*
 * Shows the songs of one Mahurat as a paged list with a filter spinner, playback controls and
 * per-row favourite, download, share and playlist actions. newInstance packs the Mahurat and its
 * labels into arguments, onAttach reads them back, and onCreateView builds the list, toolbar and
 * spinner. Every load goes through validateToken, which renews the session token, then
 * fetchSongList, then handleSuccessResponse or handleFailureResponse. Offset 0 replaces the
 * adapter's list and a higher offset appends to it. Spinner picks change mSongType and reload from
 * offset 0, while player, favourite and download callbacks from BasePlayerFragment redraw the same
 * SongsAdapter.
 */
package com.quavidor.shakti.ui.panchang.ui;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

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
import com.quavidor.shakti.model.DeitySongFilterType;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.Filter;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Mahurat;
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
import com.quavidor.shakti.ui.deities.FilterBySongAdapter;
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
 * The fragment is its own click, play/pause, spinner and row-menu listener, so the adapter and
 * spinner call back into this instance.
 */
public class MahuratAudioListingFragment extends BasePlayerFragment implements View.OnClickListener, OnPlayPauseButtonClickListener,
        AdapterView.OnItemSelectedListener, OnMenuItemClickListener {

    /**
     * Besides naming the fragment, TAG tags every network and token request, which lets
     * onItemSelected cancel all requests still in flight for this screen.
     */
    private final static String TAG = MahuratAudioListingFragment.class.getSimpleName();
    private LoadMoreItemRecyclerViewScrollListener mLoadMoreListener;
    /**
     * Each instance of this fragment keeps its own filter value; initView
     * resets it to "all" each time a view is created.
     */
    private String mSongType;
    /**
     * True when the fragment sits inside a pager; handleToolbar then hides the fragment's own
     * toolbar.
     */
    private boolean mIsInPager;
    /**
     * mStoryId identifies the Mahurat in the songs request; the tab and screen names only feed
     * analytics and the toolbar title.
     */
    private String mTabName, mScreenName, mStoryId;
    private AnyFontTextView mEmptyView;
    private LinearLayout mEmptyLayout, mToolBarContainer;
    private ProgressBar mProgressBar;
    private FilterBySongAdapter mFilterByAdapter;
    private RecyclerView mRecyclerView;
    private Spinner mFilterBy;
    private Mahurat mMahurat;
    private SongsAdapter mSongsAdapter;
    /**
     * Index 0 holds the prompt item, index 1 the "all" item, and each later index one filter from
     * the Mahurat, in the order of its filterList.
     */
    private ArrayList<DeitySongFilterType> mFilterListItem = new ArrayList<>();
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Stays -1 until a row's menu is opened; while it is negative updateDownloadInfo does nothing.
     */
    private int mOpenedMenuPosition = -1;
    private MediaRouteButton mMediaRouteButton;

    /**
     * The story id is stored under the key "deityId", and the whole Mahurat goes in as a
     * parcelable; onAttach must read the same keys back.
     */
    public static MahuratAudioListingFragment newInstance(Mahurat mahurat, String tabName,
                                                      String storyName, boolean isInPager, String screenName) {
        MahuratAudioListingFragment fragment = new MahuratAudioListingFragment();
        Bundle args = new Bundle();
        args.putString("deityId", mahurat.storyId);
        args.putString("tab_name", tabName);
        args.putString("screen_name", screenName);
        args.putBoolean("key_is_in_pager", isInPager);
        args.putParcelable("parcel", mahurat);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments are copied into fields here, before onCreateView, because initFilterBySpinner
     * reads mMahurat while the view is being built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            mStoryId = args.getString("deityId");
            mTabName = args.getString("tab_name");
            mScreenName = args.getString("screen_name");
            mIsInPager = args.getBoolean("key_is_in_pager");
            mMahurat = args.getParcelable("parcel");
        }
    }

    /**
     * Logs a screen visit to both trackers each time the fragment resumes, not only on first
     * display, and skips it when the fragment is no longer added.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isAdded()) {
            return;
        }
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("Tab_Name", mTabName);
        attributes.put("Screen_Name", mScreenName);
        DevoteTracker.get().logScreenVisits("Mahurat_Audio_Listing", attributes, true);

        Bundle bundle = new Bundle();
        bundle.putString("tab_name", mTabName);
        bundle.putString("screen_name", mScreenName);
        bundle.putString("screen_type", "MahuratAudioListing");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    /**
     * The order matters: initView creates the views handleToolbar uses, and handleToolbar sets
     * mMediaRouteButton before it reaches setMediaRouteButton.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mahurat_audio_listing,
                container, false);

        initView(view);
        handleToolbar(view);
        setMediaRouteButton(mMediaRouteButton);

        return view;
    }

    private void initView(View view) {
        mFilterBy = (Spinner) view.findViewById(R.id.filter_by_songs);
        mEmptyView = (AnyFontTextView) view.findViewById(R.id.empty_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mToolBarContainer = (LinearLayout) view.findViewById(R.id.toolbar_container);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Turning off change animations makes notifyItemChanged and notifyDataSetChanged redraw
        // rows in place, without the cross-fade RecyclerView plays for changed items.
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        HorizontalDividerItemDecoration divider =
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .colorResId(R.color.very_soft_orange_20)
                        .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                        .sizeResId(R.dimen.dimen_1_dp).build();
        mRecyclerView.addItemDecoration(divider);
        // The adapter starts empty; rows arrive only through handleSuccessResponse, and download
        // callbacks rebuild them later.
        mSongsAdapter = new SongsAdapter(new ArrayList<>(), getMediaControllerProvider(), BaseFragment.FragmentType.GENERAL);
        mRecyclerView.setAdapter(mSongsAdapter);
        mSongsAdapter.setPlayPauseSongListener(this);
        mSongsAdapter.setOnMenuItemClickListener(this);
        mSongType = "all";
        setPagination(mLinearLayoutManager);
        initFilterBySpinner();
    }

    /**
     * The scroll listener asks for more rows as the list nears its end; each request goes through
     * the same token check as the first load.
     */
    private void setPagination(LinearLayoutManager linearLayoutManager) {
        mLoadMoreListener = new LoadMoreItemRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int offset) {
                mProgressBar.setVisibility(View.VISIBLE);
                // The listener's count is multiplied by 20 to get the item offset, so a count of 2
                // requests offset 40. Any value above 0 is treated as a later page downstream.
                int page = offset * 20;
                validateToken(page);
            }
        };

        mRecyclerView.addOnScrollListener(mLoadMoreListener);
    }

    private void handleToolbar(View view) {
        // Inside a pager the toolbar is hidden and mMediaRouteButton stays null, and that null is
        // what onCreateView passes to setMediaRouteButton.
        if (mIsInPager) {
            mToolBarContainer.setVisibility(View.GONE);
            return;
        }
        AnyFontTextView toolBarTitle = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(Utils.getCapitalizeStringFake(mScreenName));
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        // The badge starts from the stored count; updateNotificationCount changes it later.
        int count = Utils.getNotificationCount(getActivity());
        setNotificationCount(view, count);
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
    }

    /**
     * Shows the progress bar, then renews the token and calls fetchSongList with the same offset.
     * If the token cannot be renewed the user is logged out and sent to the login screen.
     */
    private void validateToken(int offset) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Token renewal is asynchronous, so the fragment may have been removed by the
                    // time this runs; touching views then would fail.
                    if (!isAdded()) {
                        return;
                    }

                    fetchSongList(offset);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }

                    launchLoginScreen();
                }
            };

            RenewTokenManager.getInstance().validateToken(getActivity(),listener, TAG);
        } else {
            // Offline on a later page the rows already shown stay and only the spinner is hidden;
            // offline on the first page an alert is shown and the empty layout replaces the list.
            if (offset > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs out through the host before opening LoginActivity, so the login screen starts from a
     * signed-out state.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();

        Intent intent = new Intent(getActivity(),
                LoginActivity.class);
        startActivity(intent);
    }

    /**
     * <p>
     * Init filter by spinner
     * </p>*/
    private void initFilterBySpinner() {
        // The adapter starts empty and only receives mFilterListItem when the spinner is shown, at
        // the end of this method.
        mFilterByAdapter = new FilterBySongAdapter(getActivity(),
                R.layout.artis_filter_by_deity_list_item, new ArrayList<>());
        mFilterBy.setAdapter(mFilterByAdapter);
        mFilterBy.setOnItemSelectedListener(this);
        DeitySongFilterType allFilter = new DeitySongFilterType();
        allFilter.setName(getString(R.string.all));
        allFilter.setId("all");
        ArrayList<DeitySongFilterType> filterType = new ArrayList<>();
        String singerNames = "";
        // Builds the filter entries and a comma-joined list of their texts, so filters "A" and "B"
        // give "A, B" for the prompt.
        for (Filter artist : mMahurat.filterList) {
            if (!TextUtils.isEmpty(singerNames)) {
                singerNames = singerNames + ", ";
            }
            singerNames = singerNames + artist.getText();

            DeitySongFilterType deityFilter = new DeitySongFilterType();
            deityFilter.setName(artist.getText());
            deityFilter.setId(artist.getFilter());
            filterType.add(deityFilter);
        }

        // The prompt item must be added first, because addPromptItemToList clears the list before
        // adding it; the "all" item and filters follow.
        addPromptItemToList(singerNames);
        mFilterListItem.add(allFilter);
        mFilterListItem.addAll(filterType);

        // Prompt plus "all" already take two slots, so the spinner is hidden when there is at most
        // one filter. One filter gives size 3 and hides it; two give size 4 and show it.
        if (mFilterListItem.size() <= 3) {
            mFilterBy.setVisibility(View.GONE);
            return;
        }
        // Selecting index 0 shows the prompt, and the resulting onItemSelected call loads the list
        // with the "all" filter.
        mFilterBy.setSelection(0);

        // Spinner.setDropDownWidth exists only from API level 16, so older devices keep the
        // default drop-down width.
        if (Build.VERSION.SDK_INT >= 16) {
            mFilterBy.setDropDownWidth(mFilterBy.getLayoutParams().width);
        }
        mFilterByAdapter.setData(mFilterListItem);

    }


    /**
     * Clearing first means a rebuild never leaves stale entries. The prompt carries the id "all",
     * so choosing it filters like the "all" item.
     */
    private void addPromptItemToList(String singerNames) {
        DeitySongFilterType promptItem = new DeitySongFilterType();
        promptItem.setId("all");
        promptItem.setName(getString(R.string.filter_by_deity, singerNames));
        mFilterListItem.clear();
        mFilterListItem.add(promptItem);
    }

    /**
     * <p>
     * Fetch a song(SongList)
     * </p>
     *
     * @param offset Integer
     */
    private void fetchSongList(final int offset) {
        // The network is checked again because token renewal runs between validateToken's check
        // and this call.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performFetchAMahuratSongsListRequest(getActivity(), mStoryId, mSongType, offset, new ResponseCallback<GenericResponse<ArrayList<SongModel>>>() {
                @Override
                public void success(GenericResponse<ArrayList<SongModel>> response) {
                    if (!isAdded()) {
                        return;
                    }
                    handleSuccessResponse(response, offset);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    // A failed later page leaves the list as it is; only a failed first page shows
                    // the error in the empty layout.
                    if (offset > 0) {
                        return;
                    }
                    handleFailureResponse(error);
                }
            }, TAG);

        } else {
            if (offset > 0) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleFailureResponse(ErrorResponse error) {
        mProgressBar.setVisibility(View.GONE);
        // The server's debug message is shown when the error body has one; otherwise a generic
        // no-data text is used.
        if (error != null && error.isErrorResponseAvailable()) {
            mEmptyView.setText(error.meta.debugMessage);
        } else {
            mEmptyView.setText(getString(R.string.no_data_to_display));
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void handleSuccessResponse(GenericResponse<ArrayList<SongModel>> response, int offset) {
        if (response != null &&
                response.isValidResponse() && response.getData().size() > 0) {
            // A later page is appended and the first page replaces the list. Either way the songs
            // pass through MediaDownloadManager.addDownloadIdSong first, as they do in the
            // download callbacks.
            if (offset > 0) {
                mSongsAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), response.getData()));
            } else {
                mSongsAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), response.getData()));
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            // An empty later page is the end of the list: the songs already shown stay.
            if (offset > 0) {
                return;
            }
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a one-button alert whose OK action does nothing except close it.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message,
                getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                    }
                }, null, false);
    }

    /**
     * Offline, the toggle is undone at once through handleFavoriteOrUnFavoriteFailure instead of
     * waiting for a request that cannot succeed.
     */
    private void validateTokenForFavOrUnFav(final int position, final SongModel song) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }

                    performFavOrUnFavSong(position, song);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    launchLoginScreen();
                }
            };

            RenewTokenManager.getInstance().validateToken(getActivity(),listener, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(song, position);
        }
    }

    /**
     * Call the fav or unfav song api
     *
     * @param position  int
     * @param songModel SongModel
     */
    private void performFavOrUnFavSong(final int position, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The request carries the song's current isFavorited flag; every failure path inverts
            // that same flag to undo the change on the row.
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity(), songModel.getId(), songModel.isFavorited(), songModel.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                @Override
                public void success(GenericResponse<Favourite> response) {
                    if (!isAdded()) {
                        return;
                    }
                    handleFavOrUnFavSuccessResponse(response, songModel, position);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) {
                        return;
                    }

                    // The two listed error codes leave the row as it is, so no revert happens for
                    // them; any other error reverts.
                    if (error != null && error.isErrorResponseAvailable() && (error.meta.code == Constants.FAVOURITE_ERROR_CODE
                            || error.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                        // Even though error returned from API, will show as favorited [or] unfavorited
                    } else {
                        handleFavoriteOrUnFavoriteFailure(songModel, position);
                    }
                }
            }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    /**
     * <p>
     * Handle fav or unfav API service response
     * </p>
     *
     * @param response  GenericResponse
     * @param songModel SongModel
     * @param position  int
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, SongModel songModel, int position) {
        // On success the base class is told about the new status through notifyFavoriteStatus, so
        // other screens watching favourites can update.
        if (response != null && response.isValidResponse()) {

            notifyFavoriteStatus(songModel);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    /**
     * Handle Song fav or unfav failure manually by reverting the favourite state
     *
     * @param songModel SongModel
     * @param position  int
     */
    private void handleFavoriteOrUnFavoriteFailure(SongModel songModel, int position) {
        // Inverting the flag and redrawing only this row undoes the toggle on screen, e.g. a song
        // shown as favourited goes back to unfavourited.
        songModel.setFavorited(!songModel.isFavorited());
        mSongsAdapter.updateSongDataItem(songModel, position);
    }

    /**
     * Update Song or video title and album image
     *
     * @param metadata MediaMetadataCompat
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        // A null metadata leaves the list as it is; any real change redraws every row, since the
        // playing item may have moved.
        mSongsAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFav) {

    }

    /**
     * Update Song Play and Pause Icon
     *
     * @param playbackState PlaybackStateCompat
     */
    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
        // Every row is redrawn, not just the playing one, because the previously playing row must
        // also drop its pause icon.
        mSongsAdapter.notifyDataSetChanged();
    }

    /**
     * Update the specific media favorites status
     *
     * @param mediaId    String
     * @param isFav boolean
     */
    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFav, boolean isFavoriteList) {
        // The adapter finds the row by media id, so a change made elsewhere updates this list even
        // without a known position.
        mSongsAdapter.updateFavoriteStatus(mediaId, isFav);
    }

    @Override
    protected void onBookmarkedChanges(String songModel, boolean isBookmarked) {
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateNotificationCount(int count) {
        // getView() can be null here, so setNotificationCount must cope with a null view.
        setNotificationCount(getView(), count);
    }

    @Override
    protected void initializeUi() {
        if (!isAdded()) {
            return;
        }
        // Starts the first load at offset 0, provided the fragment is still attached.
        validateToken(0);
    }

    @Override
    protected int getInitialDelay() {
        // The start of this load is delayed by the fragment transition duration from resources.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        if (getActivity() != null) {
            // Download notifications may arrive off the main thread, so the adapter update is
            // posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSongsAdapter != null) {
                        // A copy of the adapter's data is handed to addDownloadIdSong, and the
                        // adapter receives the returned list through updateData.
                        ArrayList songsList = new ArrayList<>(mSongsAdapter.getAdapterData());
                        // The activity can go away between posting and running, so it is checked
                        // again before being passed on.
                        if (getActivity() == null) {
                            return;
                        }
                        ArrayList<SongModel> newList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songsList);
                        mSongsAdapter.updateData(newList);
                    }
                }
            });
        }
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    /**
     * Method to update Download status of Media
     *
     */

    @Override
    protected void updateDownloadInfo() {
        // Runs only after a row menu has been opened and while the fragment has an activity and an
        // adapter.
        if (mOpenedMenuPosition >= 0 && getActivity() != null) {
            if (mSongsAdapter != null) {
                ArrayList<MediaModel> mediaList = mSongsAdapter.getAdapterData();
                if (mediaList.isEmpty()) {
                    return;
                }

                DatabaseHelper dbHelper = DatabaseHelper.getHelperInstance(getActivity());
                String userId = PreferenceUtils.getUserId(getActivity());
                // position follows the adapter index, so it can be compared directly with
                // mOpenedMenuPosition.
                int position = 0;
                for (MediaModel model : mediaList) {
                    int status = dbHelper.getDownloadStatus(model.getId(), userId);
                    model.setDownloadStatus(status);
                    // 3: download in progress
                    if (status == 3) {
                        int progress = MediaDownloadManager.getInstance().getProgress(getActivity(), model.getId(), model.getMediaDownloadId());
                        model.setDownloadProgress(progress);
                        // Status and progress are stored on every model, but only the row whose
                        // menu is open is redrawn. With the menu at 2, an in-progress item 2
                        // triggers notifyItemChanged(2) while item 5 only gets its values updated.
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
    public void onFavoriteIconClick(MediaModel mediaModel, int pos) {
        // Only SongModel rows can be favourited here; other media types are ignored.
        if (mediaModel != null) {
            if (getActivity() == null) {
                return;
            }
            if (mediaModel instanceof SongModel) {
                validateTokenForFavOrUnFav(pos, (SongModel) mediaModel);
            }
        }
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int position) {
    }

    @Override
    public void onShareIconClick(MediaModel model) {
        // Sharing is handed entirely to ShareHelper with the clicked model.
        ShareHelper.shareMedia(getActivity(), model);
    }

    @Override
    public void onDownloadIconClick(MediaModel model) {
        DatabaseHelper database = DatabaseHelper.getHelperInstance(getActivity());
        String userId = PreferenceUtils.getUserId(getActivity());
        // Status comes from the local database for the current user, so the same song can have
        // different states for different accounts.
        int status = database.getDownloadStatus(model.getId(), userId);
        // 1: already downloaded
        if (status != 1) {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                // With the Wi-Fi-only setting on, a mobile-data connection gets an explanation
                // alert and no download starts.
                if(Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())){
                    if(NetworkUtils.isConnectedWifi(getActivity())){
                        boolean isDownloadRequested = MediaDownloadManager.getInstance().startDownload(getActivity(), model);
                        if (!isDownloadRequested) {
                            showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                        }
                    }
                    else{
                        showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header), getString(R.string.you_enabled_songs_download_over_wifi_only));
                    }
                }
                else {

                    boolean isDownloadRequested = MediaDownloadManager.getInstance().startDownload(getActivity(), model);
                    if (!isDownloadRequested) {
                        showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                    }
                }
            }
            else {
                showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            }
            // After any attempt, successful or not, the adapter data is rebuilt so the row shows
            // the current download state.
            if (mSongsAdapter != null) {
                ArrayList songsList = new ArrayList<>(mSongsAdapter.getAdapterData());
                if (getActivity() == null) {
                    return;
                }
                ArrayList<SongModel> newList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songsList);
                mSongsAdapter.updateData(newList);
            }
        }
    }

    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {
        mOpenedMenuPosition = position;
        // When the opened menu belongs to the last visible row, the list scrolls to that row; the
        // full redraw that follows re-renders every row's menu state.
        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerView.smoothScrollToPosition(position);
        }
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {
        AddToPlayListDialog dialog = new AddToPlayListDialog();
        Bundle bundle = new Bundle();
        // The same Bundle is filled and returned; for a type other than SongModel, Chapter or
        // Video it stays empty.
        bundle = getMediaModel(mediaModel, bundle);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {

    }

    private Bundle getMediaModel(MediaModel mediaModel, Bundle bundle) {
        // All three types share the key "song", so AddToPlayListDialog reads one key whatever the
        // media type.
        if (mediaModel instanceof SongModel) {
            bundle.putParcelable("song", (SongModel) mediaModel);
        } else if (mediaModel instanceof Chapter) {
            bundle.putParcelable("song", (Chapter) mediaModel);
        } else if (mediaModel instanceof Video) {
            bundle.putParcelable("song", (Video) mediaModel);
        }
        return bundle;
    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int position) {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat playbackState) {

    }

    @Override
    public void onClick(View view){
        if (!isAdded()) {
            return;
        }
        // Only the back button is handled, and it delegates to the activity's back handling.
        if(view.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                               long id) {
        clearLastSelectedItem();
        // The prompt and the "all" entry both carry the id "all", so picking either requests the
        // unfiltered list.
        mSongType = mFilterListItem.get(position).getId();
        AnyFontTextView filterName = (AnyFontTextView) view.findViewById(R.id.mini_player_title);
        // When "all" is picked, the closed spinner shows the prompt text with the filter names
        // instead of the bare word.
        if (mFilterListItem.get(position).getName().equalsIgnoreCase(getString(R.string.all))) {
            filterName.setText(mFilterListItem.get(0).getName());
        }
        ImageView selectRb = (ImageView) view.findViewById(R.id.item_select_rb);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow_indicator);
        View divider = view.findViewById(R.id.divider);
        divider.setVisibility(View.GONE);
        filterName.setTextColor(getResources().getColor(R.color.very_soft_orange));
        selectRb.setVisibility(View.GONE);
        arrow.setImageResource(R.drawable.w_arrow_down);
        arrow.setVisibility(View.VISIBLE);
        // The prompt item marks the "all" entry as selected
        if (position == 0) {
            position = 1;
        }
        mFilterListItem.get(position).setIsSelected(true);
        // Any selection, including the first one the spinner sends on setup, reloads the list from
        // offset 0 with the new filter. A list still loading for the previous choice would replace
        // this one when it comes back, so it is cancelled.
        NetworkManager.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
        validateToken(0);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void clearLastSelectedItem() {
        // Clears only the first selected entry it finds, since onItemSelected clears before
        // setting one entry as selected.
        int position = 0;
        for (DeitySongFilterType filter : mFilterListItem) {
            if (filter.isSelected()) {
                mFilterListItem.get(position).setIsSelected(false);
                break;
            }
            position++;
        }
    }

    @Override
    public void onPlayPauseButtonClick(String mediaId) {
        // Without a playback state from the base fragment the click is ignored.
        PlaybackStateCompat playbackState = getPlaybackState();
        if (playbackState == null) {
            return;
        }
        int state = playbackState.getState();
        // Any state not listed here, such as connecting or skipping, makes the click do nothing.
        switch (state) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_ERROR:
            case 777:
                if(!TextUtils.isEmpty(mediaId))
                playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                // A click on the song already playing pauses it; a click on another song starts
                // that song with the adapter's full list as the queue.
                if (isCurrentPlaying(mediaId)) {
                    pause();
                }else if(!TextUtils.isEmpty(mediaId)){
                    playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                }
                break;
        }
    }
}
