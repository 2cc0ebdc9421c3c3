/*
 * Shows the user's favourite audio items in a list with a filter spinner, and handles play,
 * favourite, download, share and add-to-playlist actions on each row. When initializeUi runs, the
 * session token is checked first and then the favourites are fetched. A non-empty response builds
 * mFilterMap from spinner entry to items, fills the spinner and feeds SongsAdapter. Any failure
 * shows the empty layout with a clickable FAQ link. Choosing a spinner entry swaps the adapter
 * data for that entry's list, while player and download callbacks from the base class redraw rows
 * so play state, favourite icons and download info stay current.
 */
package com.quavidor.shakti.ui.myfavourites;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.common.SongsAdapter;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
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
import java.util.Set;

/**
 * Acts as the play/pause and row-menu listener for SongsAdapter and as the selection listener for
 * the filter spinner, so every row action and filter choice is routed back into this class.
 */
public class AudioFavoriteListFragment extends BasePlayerFragment implements OnPlayPauseButtonClickListener,
        OnMenuItemClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = AudioFavoriteListFragment.class.getSimpleName();
    private SongsAdapter mSongsAdapter;
    private RecyclerView mMyFavoriteRecyclerView;
    private ProgressBar mProgressBar;
    private AnyFontTextView mEmptyTextView;
    private LinearLayout mEmptyLayout;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Adapter position of the row whose menu was opened last; it stays -1 until onMenuIconClick
     * runs, and updateDownloadInfo does nothing while it is negative.
     */
    private int mOpenedMenuPosition = -1;
    /**
     * Comma-joined display names of the media types found in the response, newest first. For
     * example, items typed aarti and then mantra give the mantras name, a comma, then the aartis
     * name. It is placed inside the spinner's prompt entry.
     */
    private String mPrompt;
    private Spinner mFavoriteFilterSpinner;
    private FilterListAdapter mFilterListAdapter;
    /**
     * Spinner entries in display order: index 0 is the prompt entry, index 1 is the All entry,
     * then one entry per media type. Spinner positions index straight into this list.
     */
    private ArrayList<FilterModel> mFilterlist;
    /**
     * Maps each spinner entry to the items it shows, and both all-type entries map to the whole
     * response list. Lookups depend on FilterModel's equals and hashCode.
     */
    private HashMap<FilterModel, ArrayList<MediaModel>> mFilterMap;

    public static AudioFavoriteListFragment getInstance() {
        return new AudioFavoriteListFragment();
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
        // Null metadata carries nothing to show, so the rows are not redrawn.
        if (mediaMetadata == null) {
            return;
        }
        // Redraws every row so each one can re-check whether it is the item now playing.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Every playback state change redraws all rows so the play and pause icons match the
        // player.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorite, boolean isMigrationRequired) {
        // Keeps the row's favourite icon in step when the favourite status changes outside this
        // list, for example from the player.
        mSongsAdapter.updateFavoriteStatus(mediaId, isFavorite);
    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmarked) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
    }

    @Override
    protected void onVideoCastPlayStateChanged(int castState, int currentPosition) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        // Only the views and adapters are wired here; the data load starts later from
        // initializeUi.
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyTextView = view.findViewById(R.id.empty_view);
        mMyFavoriteRecyclerView = view.findViewById(R.id.my_fav_recyclerview);
        RecyclerView.ItemAnimator itemAnimator = mMyFavoriteRecyclerView.getItemAnimator();
        // Change animations are turned off so rows redrawn by notifyItemChanged or
        // notifyDataSetChanged for play state or download progress do not flash.
        if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mMyFavoriteRecyclerView.setLayoutManager(mLinearLayoutManager);
        mEmptyLayout = view.findViewById(R.id.fav_empty_layout);
        mMyFavoriteRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20).marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp).sizeResId
                        (R.dimen.dimen_1_dp).build());
        // The adapter starts with an empty list and is filled by setData once the favourites
        // response arrives. The MY_FAVORITE type tells the adapter which screen it belongs to.
        mSongsAdapter = new SongsAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(), BaseFragment.FragmentType
                .MY_FAVORITE);
        mMyFavoriteRecyclerView.setAdapter(mSongsAdapter);
        mSongsAdapter.setOnMenuItemClickListener(this);
        mSongsAdapter.setPlayPauseSongListener(this);
        mFavoriteFilterSpinner = view.findViewById(R.id.favourite_filter_spinner);
        // The spinner adapter also starts empty; setFilterAdapter replaces its data only after a
        // non-empty response.
        mFilterListAdapter = new FilterListAdapter(new ArrayList<FilterModel>());
        mFavoriteFilterSpinner.setOnItemSelectedListener(this);
        mFavoriteFilterSpinner.setAdapter(mFilterListAdapter);
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void initializeUi() {
        // Loading is skipped when the fragment is no longer attached, because the later steps need
        // getActivity, resources and views.
        if (isAdded()) {
            validateToken();
        }
    }

    @Override
    protected int getInitialDelay() {
        // The delay given to the base class equals the fragment transition duration resource.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * Checks or renews the session token before the list request. On success it goes on to
     * getAudioFavoriteList, and on failure it logs out and opens the login screen. When offline it
     * goes straight to the failure view with no error, which shows the default FAQ message.
     */
    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The token callbacks can arrive after the fragment has been detached.
                    // Returning early avoids calling getString and touching views on a detached
                    // fragment.
                    if (!isAdded()) {
                        return;
                    }
                    getAudioFavoriteList();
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
            handleFavoriteListFailureResponse(null);
        }
    }

    /**
     * Logs out through the host first, then starts LoginActivity; this fragment does not finish
     * its own activity.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Connectivity is checked again because it can change while the token is being validated. The
     * two callbacks hand results to the success and failure handlers only while the fragment is
     * attached.
     */
    private void getAudioFavoriteList() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getAudioFavoriteList(getActivity(), new ResponseCallback<GenericResponse
                    <ArrayList<MediaModel>>>() {
                @Override
                public void success(GenericResponse<ArrayList<MediaModel>> response) {
                    if (!isAdded()) {
                        return;
                    }
                    handleFavoriteListSuccessResponse(response);
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    handleFavoriteListFailureResponse(errorResponse);
                }
            }, TAG);
        } else {
            handleFavoriteListFailureResponse(null);
        }
    }

    /**
     * A response counts as non-empty only when it is valid and has at least one item. In that case
     * the filter is built first, then every item is marked favourited and download ids are merged
     * in before the adapter gets the list. Otherwise the spinner is hidden and the no-favourites
     * text is shown. In both cases the screen visit is logged with the item count, for example "5"
     * for five items and "0" for none.
     */
    private void handleFavoriteListSuccessResponse(GenericResponse<ArrayList<MediaModel>> response) {
        HashMap<String, String> params = new HashMap<>();
        if (response != null && response.isValidResponse() && response.getData().size() > 0) {
            setFavouriteAudioFilter(response);
            // getFavouritedList sets the favourited flag on every item in place, so each row shows
            // a filled favourite icon.
            mSongsAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),
                    getFavouritedList(response.getData())));
            params.put("Favorite_Songs_count", response.getData().size() + "");
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mFavoriteFilterSpinner.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            params.put("Favorite_Songs_count", "0");
            mEmptyTextView.setText(getString(R.string.no_favorites_audio_added));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        DevoteTracker.get().logScreenVisits("Favourites", params, true);
    }

    /**
     * Groups the response items by type into a freshly created mFilterMap. The first item of a
     * type creates a new one-item list and adds its display name to the front of mPrompt. Later
     * items of the same type are appended to that list. For example, types mantra, aarti, mantra
     * give two entries, a mantra list of 2 and an aarti list of 1.
     */
    private void setFavouriteAudioFilter(GenericResponse<ArrayList<MediaModel>> response) {
        mFavoriteFilterSpinner.setVisibility(View.VISIBLE);
        mFilterMap = new HashMap<>();
        for (MediaModel model : response.getData()) {
            // Items that are neither SongModel nor Chapter get an empty type, so getMediaType
            // returns an empty name for them.
            String type = getMediaModelType(model);
            FilterModel mFiltermodel = new FilterModel();
            mFiltermodel.setType(type);
            mFiltermodel.setName(getMediaType(type));
            // Whether two items share one entry depends on FilterModel's equals and hashCode for
            // the type and name set just above.
            if (!mFilterMap.containsKey(mFiltermodel)) {
                if (TextUtils.isEmpty(mPrompt)) {
                    mPrompt = mFiltermodel.getName();
                } else
                    mPrompt = String.format("%s,%s", mFiltermodel.getName(), mPrompt);
                // getOnlyAudio wraps the item in a new ArrayList so later items of the same type
                // can be added to it.
                mFilterMap.put(mFiltermodel, getOnlyAudio(model));
            } else
                mFilterMap.get(mFiltermodel).add(model);

        }
        // This runs after the loop because the prompt and All entries need the finished mPrompt
        // and the full response list.
        setFilterAdapter(response.getData());
    }

    private void setFilterAdapter(ArrayList<MediaModel> response) {
        ArrayList<FilterModel> list = getFilterValues(response);
        mFilterListAdapter.setData(list);
    }

    /**
     * Copies the map's keys in HashMap iteration order, so the type entries have no fixed order.
     * addAllSongToFilter then puts the two fixed entries in front of them.
     */
    private ArrayList<FilterModel> getFilterValues(ArrayList<MediaModel> response) {
        Set<FilterModel> filterArray = mFilterMap.keySet();
        mFilterlist = new ArrayList<>(filterArray);
        addAllSongToFilter(response);
        return mFilterlist;
    }

    /**
     * Puts a prompt entry (setPrompt true, named from filter_by_deity with mPrompt) at index 0 and
     * a plain All entry at index 1. Both are mapped to the full response list, so picking either
     * one shows every favourite.
     */
    private void addAllSongToFilter(ArrayList<MediaModel> response) {
        FilterModel filterModel = new FilterModel();
        filterModel.setType("all");
        filterModel.setPrompt(true);
        // In the prompt text, the plural mantras display name is swapped for the singular mantra
        // string; both are compared as localized strings.
        if (mPrompt.contains(getString(R.string.mantras))) {
            mPrompt = mPrompt.replace(getString(R.string.mantras), getString(R.string.mantra));
        }
        filterModel.setName(getString(R.string.filter_by_deity, mPrompt));
        mFilterlist.add(0, filterModel);
        mFilterMap.put(filterModel, response);
        FilterModel fm = new FilterModel();
        fm.setType("all");
        fm.setName(getString(R.string.all));
        mFilterlist.add(1, fm);
        mFilterMap.put(fm, response);
    }

    /**
     * Maps the type string from the server to a localized display name. Any type not listed here,
     * including an empty one, gives an empty string.
     */
    private String getMediaType(String name) {
        switch (name) {
            case "on-demand":
                return getString(R.string.bhajans);
            case "chapter":
                return getString(R.string.granth);
            case "aarti":
                return getString(R.string.aartis);
            case "stotra":
                return getString(R.string.stotram);
            case "mantra":
                return getString(R.string.mantras);
            case "instrumental":
                return getString(R.string.instrumental);
            case "pravachan":
                return getString(R.string.pravachans);
            case "chanting":
                return getString(R.string.chants);
            case "meditation":
                return getString(R.string.meditation);
            case "spiritual":
                return getString(R.string.life_and_wisdom);
            case "yoga":
                return getString(R.string.yoga);
            case "knowledge":
                return getString(R.string.knowledge);
        }
        return "";
    }

    private ArrayList<MediaModel> getOnlyAudio(MediaModel response) {
        ArrayList<MediaModel> mediaModelArrayList = new ArrayList<>();
        mediaModelArrayList.add(response);
        return mediaModelArrayList;
    }

    /**
     * A SongModel gives getType and a Chapter gives getMediaType; any other MediaModel subclass
     * gives an empty string.
     */
    private String getMediaModelType(MediaModel model) {
        String type = "";
        if (model instanceof SongModel) {
            type = ((SongModel) model).getType();
        } else if (model instanceof Chapter) {
            type = ((Chapter) model).getMediaType();
        }
        return type;
    }

    /**
     * Shows the server's debugMessage when the error carries one, and the default FAQ message
     * otherwise, with the click_here text turned into a link to the favourites FAQ page. It is
     * used when offline, when the list request fails, and when token checking finds no network.
     * The spinner's visibility is left unchanged here.
     */
    private void handleFavoriteListFailureResponse(ErrorResponse errorResponse) {
        String errorMsg;
        if (null != errorResponse && errorResponse.isErrorResponseAvailable()) {
            errorMsg = errorResponse.meta.debugMessage;
        } else {
            errorMsg = getString(R.string.favourite_audio_faq_msg);
        }
        Utils.setSpannableText(mEmptyTextView, errorMsg, getString(R.string.click_here), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked at click time. When offline, a network error alert is
                // shown instead of the web page.
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    // The FAQ page URL is the base FAQ link followed by the favourites tag. The
                    // page is added on top and pushed onto the back stack, so pressing Back
                    // returns to this list.
                    mFragmentInteractionListener.loadFragment(
                            R.id.child_layout_container, WebViewFragment.create(getResources().getString(R.string.faq),
                                    getString(R.string
                                            .url_link_faq) +
                                            getString(R.string.favourite_faq_tag)),
                            null,
                            R.anim.push_left_in,
                            R
                                    .anim
                                    .push_right_out,
                            BaseFragment
                                    .FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                } else {
                    showErrorMessage(getString(R.string.network_error), getString(R.string
                            .check_internet_connection_try_again));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.very_soft_orange));
            }
        });
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets favourited to true on each item and returns the same list object. A null or empty list
     * returns null, although the only caller passes non-empty data.
     */
    private ArrayList<MediaModel> getFavouritedList(ArrayList<MediaModel> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setFavorited(true);
            }
            return data;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The result depends on the current playback state. When nothing is playing (paused, stopped,
     * none, error, or state code 777), the tapped item is started from the adapter's current list.
     * When playing or buffering, tapping the current item pauses it and tapping any other item
     * switches to it. A null state or any other state code does nothing, and an empty mediaId
     * never starts playback.
     */
    @Override
    public void onPlayPauseButtonClick(String mediaId) {
        final PlaybackStateCompat state = getPlaybackState();
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_ERROR:
            case 777:
                if (!TextUtils.isEmpty(mediaId)) {
                    playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(mediaId)) {
                    pause();
                } else {
                    if (!TextUtils.isEmpty(mediaId)) {
                        playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                    }
                }
                break;
        }
    }

    /**
     * Shows an alert with a single OK button whose action does nothing; the download paths use it
     * for errors.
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
     * A null model or a detached fragment is ignored; otherwise the token is checked before the
     * favourite request is sent.
     */
    @Override
    public void onFavoriteIconClick(MediaModel model, int position) {
        if (model == null || getActivity() == null) {
            return;
        }
        validateFavOrUnFavRequestToken(model, position);
    }

    /**
     * Works like validateToken but for a single row. When offline it goes straight to the failure
     * handler, which inverts the row's favourite flag.
     */
    private void validateFavOrUnFavRequestToken(final MediaModel model, final int position) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // These callbacks test getActivity for null rather than isAdded before going
                    // on.
                    if (getActivity() == null) {
                        return;
                    }
                    performFavOrUnFavSong(position, model);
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
     * Sends the item's id, its current favourited flag and its media type; the response is handled
     * only while the fragment is attached.
     */
    private void performFavOrUnFavSong(final int position, final MediaModel model) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity(), model.getId(), model.isFavorited(),
                    model.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(GenericResponse<Favourite> response) {
                            if (!isAdded()) {
                                return;
                            }
                            handleFavOrUnFavSuccessResponse(response, model, position);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            // When the server returns the favourite or unfavourite error code, the
                            // method returns without reverting, so the row keeps the state it
                            // already shows.
                            if (errorResponse != null && errorResponse.isErrorResponseAvailable() && (errorResponse
                                    .meta.code == Constants.FAVOURITE_ERROR_CODE || errorResponse.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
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
     * A valid response is passed to notifyFavoriteStatus; an invalid or null response is treated
     * like a failure and reverts the row.
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, MediaModel model, int position) {
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(model);
        } else {
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }

    /**
     * Inverts the item's favourited flag, so true becomes false and false becomes true, and
     * redraws only the row at position.
     */
    private void handleFavoriteOrUnFavoriteFailure(MediaModel model, int position) {
        model.setFavorited(!model.isFavorited());
        mSongsAdapter.updateSongDataItem(model, position);
    }

    @Override
    public void onShareIconClick(MediaModel model) {
        ShareHelper.shareMedia(getActivity(), model);
    }

    /**
     * The notification is handled on the UI thread. Activity is checked again inside the Runnable
     * because it runs later, after the fragment may have been detached.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSongsAdapter != null) {
                    // The snapshot is a new ArrayList that holds the same item objects, so
                    // addDownloadIdSong does not work on the adapter's own list.
                    final ArrayList<MediaModel> savedFavouirtList = new ArrayList<>(mSongsAdapter.getAdapterData());
                    if (getActivity() == null) {
                        return;
                    }
                    mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),
                            savedFavouirtList));
                }
            }
        });
    }

    /**
     * Does nothing when the item is already downloaded. When offline, it shows a network alert.
     * When the Wi-Fi-only setting is on and Wi-Fi is not connected, it shows the Wi-Fi alert.
     * Otherwise it starts the download, and a false result from startDownload shows the
     * download-failed alert.
     */
    @Override
    public void onDownloadIconClick(MediaModel item) {
        final DatabaseHelper databaseHelper = DatabaseHelper.getHelperInstance(getActivity());
        final int downloadStatus = databaseHelper.getDownloadStatus(item.getId(), PreferenceUtils
                .getUserId(getActivity()));
        // 1 = already downloaded
        if (downloadStatus != 1) {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        if (!MediaDownloadManager.getInstance().startDownload(getActivity(), item)) {
                            showMessage(getResources().getString(R.string.download_failed_title),
                                    getResources().getString(R.string.download_failed));
                        }
                    } else {
                        //not connected to wifi
                        showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header), getString(R
                                .string.you_enabled_songs_download_over_wifi_only));
                    }
                } else {
                    if (!MediaDownloadManager.getInstance().startDownload(getActivity(), item)) {
                        showMessage(getResources().getString(R.string.download_failed_title), getResources().getString
                                (R.string.download_failed));
                    }
                }
            } else {
                showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            }
            // Rows are refreshed with download ids after every branch, including those where no
            // download started.
            if (mSongsAdapter != null) {
                final ArrayList<MediaModel> savedFavouirtList = new ArrayList<>(mSongsAdapter.getAdapterData());
                if (getActivity() == null) {
                    return;
                }
                mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),
                        savedFavouirtList));
            }
        }
    }

    /**
     * Runs only after a row menu has been opened. Each item's download status is read from the
     * database and stored on the model. Progress is read only for downloads in progress, and only
     * the row whose menu is open is redrawn. The counter i tracks the adapter position alongside
     * the for-each loop.
     */
    @Override
    protected void updateDownloadInfo() {
        if (mOpenedMenuPosition < 0 || getActivity() == null || mSongsAdapter == null) {
            return;
        }
        ArrayList<MediaModel> data = mSongsAdapter.getAdapterData();
        if (!data.isEmpty()) {
            int i = 0;
            for (MediaModel model : data) {
                final int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(
                        model.getId(), PreferenceUtils.getUserId(getActivity()));
                model.setDownloadStatus(downloadStatus);
                // 3 = download in progress
                if (downloadStatus == 3) {
                    final int progress = MediaDownloadManager.getInstance().getProgress(getActivity(),
                            model.getId(), model.getMediaDownloadId());

                    model.setDownloadProgress(progress);

                    if (mOpenedMenuPosition == i) {
                        mSongsAdapter.notifyItemChanged(i);
                    }
                }
                i++;
            }
        }
    }

    /**
     * Stores the position for updateDownloadInfo. When the opened row is the last visible one, the
     * list scrolls smoothly to it.
     */
    @Override
    public void onMenuIconClick(MediaModel item, int position) {
        mOpenedMenuPosition = position;
        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mMyFavoriteRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onPlaylistClicked(MediaModel model) {

    }

    @Override
    public void onDeleteIconClick(MediaModel model, int position) {

    }

    /**
     * Opens AddToPlayListDialog with the item in its arguments, shown through the activity's
     * support fragment manager.
     */
    @Override
    public void onAddToPlaylistClick(MediaModel model, int position) {
        AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
        addToPlayListDialog.setArguments(getMediaModel(model, new Bundle()));
        addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Stores the item as a Parcelable under the key "song", cast to its concrete class SongModel,
     * Chapter or Video. Any other MediaModel leaves the bundle empty.
     */
    private Bundle getMediaModel(MediaModel item, Bundle bundle) {
        if (item instanceof SongModel) {
            bundle.putParcelable("song", (SongModel) item);
        } else if (item instanceof Chapter) {
            bundle.putParcelable("song", (Chapter) item);
        } else if (item instanceof Video) {
            bundle.putParcelable("song", (Video) item);
        }
        return bundle;
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel model, int position) {

    }

    /**
     * Position i indexes mFilterlist, and that entry is the key into mFilterMap for the list given
     * to the adapter. When the All entry is picked, matched by name ignoring case, the closed
     * spinner's text is set to the prompt entry at index 0. Because both entries map to the same
     * full list, the list shown is the same either way.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        TextView view1 = view.findViewById(R.id.text1);
        if (view1 != null) {
            if (mFilterlist.get(i).getName().equalsIgnoreCase(getString(R.string.all))) {
                if (mFilterlist != null && mFilterlist.size() > 1) {
                    view1.setText(mFilterlist.get(0).getName());
                }
            }
        }
        ArrayList<MediaModel> filteredList = mFilterMap.get(mFilterlist.get(i));
        mSongsAdapter.setData(filteredList);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Logs a browse event with the screen name, the type "favorite" and the tab "Audios" each time
     * the fragment resumes while attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            Bundle params = new Bundle();
            params.putString("screen_name", getString(R.string.my_favourites));
            params.putString("screen_type", "favorite");
            params.putString("tab_name", "Audios");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
        }
    }
}
