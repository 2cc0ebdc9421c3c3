/*
 * Shows the user's downloaded audio as a list with playback, favourite, share, download, delete
 * and playlist actions, plus a spinner that narrows the list by media type. On start, when online,
 * the token is renewed and the server's download list is merged into the local database (deleted
 * entries are removed, the rest are upserted); in every other case the list comes straight from
 * the database. Each load goes through fetchDownloadMediaListFromDbAndSetToAdapter, which orders
 * the rows, fills the adapter and rebuilds the filter map and spinner entries. Rows picked for
 * deletion are kept in a field across reloads, and a bottom delete bar slides open or shut as that
 * selection gains or loses items.
 */
package com.quavidor.shakti.ui.mydownloads;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.encrypt.EncryptManager;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.NotificationManager;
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
import com.quavidor.shakti.ui.myfavourites.FilterListAdapter;
import com.quavidor.shakti.ui.myplaylist.AddToPlayListDialog;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Hosts the list in a RecyclerView backed by SongsAdapter in MY_OFFLINE mode, and listens to row
 * callbacks, the delete bar's click and spinner selection.
 */
public class AudioDownloadListFragment extends BasePlayerFragment implements OnPlayPauseButtonClickListener,
        OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = AudioDownloadListFragment.class.getSimpleName();
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressBar mProgressBar;
    private SongsAdapter mSongsAdapter;
    private LinearLayout mEmptyLayout;
    private AnyFontTextView mEmptyTextView;
    /**
     * Models the user has marked for deletion; it outlives reloads so the marks can be put back on
     * freshly loaded models by id.
     */
    private ArrayList<MediaModel> mDownloadDeleteMediaLists = new ArrayList<>();
    /**
     * Spinner entries in display order; a spinner position indexes this list, and the entry at
     * that index is the key into mFilterMap.
     */
    private ArrayList<FilterModel> mFilterList;
    /**
     * Maps each filter entry to the models it shows; rebuilt on every load, so grouping relies on
     * FilterModel's equals and hashCode.
     */
    private HashMap<FilterModel, ArrayList<MediaModel>> mFilterMap;
    private RecyclerView mAudioDownloadRecyclerView;
    private LinearLayout mDeleteSelectedMedia;
    /**
     * System DownloadManager, used only to remove a download entry when its media is deleted.
     */
    private DownloadManager mDownloadManager;
    private Spinner mOfflineFilterSpinner;
    private FilterListAdapter mFilterListAdapter;

    public AudioDownloadListFragment() {
    }

    /**
     * Returns a new fragment on every call; no arguments are set.
     */
    public static AudioDownloadListFragment getInstance() {
        return new AudioDownloadListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_audio_list, container, false);

        initUI(view);

        return view;
    }

    /**
     * Binds the views and wires adapters and listeners; the adapter and the spinner adapter both
     * start empty and are filled later by fetchDownloadMediaListFromDbAndSetToAdapter.
     */
    private void initUI(View view) {
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyTextView = view.findViewById(R.id.empty_view);
        mAudioDownloadRecyclerView = view.findViewById(R.id.download_audio_recyclerview);
        mEmptyLayout = view.findViewById(R.id.offline_empty_layout);

        // Change animations are turned off so the repeated notifyItemChanged calls made while a
        // download progresses redraw the row in place instead of cross-fading it.
        RecyclerView.ItemAnimator itemAnimator = mAudioDownloadRecyclerView.getItemAnimator();
        if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mAudioDownloadRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAudioDownloadRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20)
                .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp)
                .build());

        mSongsAdapter = new SongsAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(),
                BaseFragment.FragmentType.MY_OFFLINE);

        mAudioDownloadRecyclerView.setAdapter(mSongsAdapter);
        mSongsAdapter.setOnMenuItemClickListener(this);
        mSongsAdapter.setPlayPauseSongListener(this);

        mDeleteSelectedMedia = view.findViewById(R.id.delete_song);
        mDeleteSelectedMedia.setOnClickListener(this);
        // Depends on the fragment being attached, since getActivity() is dereferenced here.
        mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        mOfflineFilterSpinner = view.findViewById(R.id.offline_filter_spinner);
        mFilterListAdapter = new FilterListAdapter(new ArrayList<FilterModel>());
        mOfflineFilterSpinner.setOnItemSelectedListener(this);
        mOfflineFilterSpinner.setAdapter(mFilterListAdapter);
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(this.getView(), notificationCount);
    }

    @Override
    protected void initializeUi() {
        if (!isAdded()) {
            return;
        }

        validateToken();
    }

    @Override
    protected int getInitialDelay() {
        // Uses the fragment transition duration as the delay value handed back to the base class.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * Online, the token is renewed first and the server list is fetched only on success; a failed
     * renewal opens the login screen. Offline, the list is read straight from the local database.
     */
    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment is detached, when getActivity()
                    // and resources are no longer usable.
                    if (!isAdded()) {
                        return;
                    }

                    getAudioDownloadList();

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
            fetchDownloadMediaListFromDbAndSetToAdapter();
        }
    }

    private void launchLoginScreen() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a one-button alert whose positive action does nothing; the empty string leaves the
     * second button without a label.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
            }
        }, null, false);
    }

    /**
     * Loads the server's list of the user's downloads and syncs it into the database; an invalid
     * or empty reply, a network failure or no connection all fall back to the database copy, and
     * the offline case also shows a network error alert.
     */
    private void getAudioDownloadList() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getAudioDownloadList(getActivity(), new ResponseCallback<GenericResponse<ArrayList<MediaModel>>>() {
                @Override
                public void success(GenericResponse<ArrayList<MediaModel>> genericResponse) {
                    if (!isAdded()) {
                        return;
                    }

                    // Deleted entries are handled before the upsert so rows flagged as deleted on
                    // the server are cleared locally before the list is reloaded.
                    if (genericResponse != null && genericResponse.isValidResponse() && genericResponse.getData().size() > 0) {
                        updateDBWithDeletedSongsFromServer(genericResponse.getData());
                        updateDownloadedList(genericResponse.getData());
                    } else {
                        fetchDownloadMediaListFromDbAndSetToAdapter();
                    }
                }

                @Override
                public void failure(ErrorResponse errorResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    fetchDownloadMediaListFromDbAndSetToAdapter();
                }
            }, TAG);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            fetchDownloadMediaListFromDbAndSetToAdapter();
        }
    }

    /**
     * For each server entry flagged as deleted, finds the local row for this user; only when a row
     * with a root download folder exists are the hidden file, the media file and the row removed.
     * Rows without a root folder are left as they are.
     */
    private void updateDBWithDeletedSongsFromServer(ArrayList<MediaModel> mediaModels) {
        for (MediaModel song : mediaModels) {
            if (song.isDeleted()) {
                MediaModel mediaModel = DatabaseHelper.getHelperInstance(getActivity()).getOfflineIdForSong(song.getId(), PreferenceUtils.getUserId(getActivity()));
                if (mediaModel != null && mediaModel.getRootDownloadFolder() != null) {
                    EncryptManager.deleteHiddenFileFromPath(mediaModel.getId(), mediaModel.getRootDownloadFolder());
                    // deleteSingleMediaFile resets the row and removes the DownloadManager entry;
                    // the row itself is then deleted on the next line.
                    deleteSingleMediaFile(mediaModel);
                    DatabaseHelper.getHelperInstance(getActivity()).deleteRow(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
                }
                Log.d(TAG, "Media file deleted from server");
            }
        }
    }

    /**
     * Upserts every entry not flagged as deleted, tagged with the current user id, then reloads
     * from the database so the view shows the merged state.
     */
    private void updateDownloadedList(ArrayList<MediaModel> mediaModels) {
        for (MediaModel song : mediaModels) {
            // A null entry ends the loop, so entries after it are not saved.
            if (song == null) {
                break;
            }

            if (!song.isDeleted()) {
                ContentValues cv = song.getContentValues();
                cv.put("user_id", PreferenceUtils.getUserId(getActivity()));

                // A download id of zero or less means no download has been recorded for this song;
                // only such rows get download_status "Added" and the media type, and rows with a
                // positive id are saved without these two keys.
                long downloadId = DatabaseHelper.getHelperInstance(getActivity()).getDownloadIdSong(song.getId(), PreferenceUtils.getUserId(getActivity()));

                if (downloadId <= 0) {
                    cv.put("download_status", "Added");
                    cv.put("media_type", song.getMediaType());
                }

                DatabaseHelper.getHelperInstance(getActivity()).saveDownloadMediaInfo(cv);
            }
        }

        fetchDownloadMediaListFromDbAndSetToAdapter();
        mProgressBar.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
    }

    /**
     * Single entry point for refreshing the screen from the database: toggles the empty view,
     * fills the adapter and rebuilds the filters. Returns early when detached because every step
     * needs the activity.
     */
    private void fetchDownloadMediaListFromDbAndSetToAdapter() {
        if (!isAdded())
            return;
        ArrayList<MediaModel> mediaModels = DatabaseHelper.getHelperInstance(getActivity()).getDownloadMediaInfoSong(PreferenceUtils.getUserId(getActivity()));

        checkForEmptyData(mediaModels);
        // getSortedDownloadedSongsList is called once for the adapter and again for the filters,
        // so each gets the list from its own call.
        mSongsAdapter.setData(getSortedDownloadedSongsList(mediaModels));
        setFavouriteAudioFilter(getSortedDownloadedSongsList(mediaModels));
    }

    /**
     * Groups the models by their media type into mFilterMap, each key carrying the type and its
     * display name, then builds the spinner entries from that map. For example, two SongModels of
     * type "aarti" and one Chapter of media type "chapter" give two keys, one listing two models
     * and one listing one.
     */
    private void setFavouriteAudioFilter(ArrayList<? extends MediaModel> mediaModels) {
        mFilterMap = new HashMap<>();

        for (MediaModel model : mediaModels) {
            String type = getMediaModelType(model);
            FilterModel filterModel = new FilterModel();
            filterModel.setType(type);
            filterModel.setName(getFilterNameForMediaType(type));
            if (!mFilterMap.containsKey(filterModel)) {
                ArrayList<MediaModel> mediaModelArrayList = new ArrayList<>();
                mediaModelArrayList.add(model);
                mFilterMap.put(filterModel, mediaModelArrayList);
            } else {
                mFilterMap.get(filterModel).add(model);
            }
        }
        mFilterListAdapter.setData(getFilterValues(mediaModels));
    }

    /**
     * Builds the spinner list from the type keys, whose order follows the HashMap's key set, then
     * inserts the summary entry at index 0 and "All" at index 1; both map to the complete list.
     */
    private ArrayList<FilterModel> getFilterValues(ArrayList<? extends MediaModel> songLists) {
        Set<FilterModel> filterModelSet = mFilterMap.keySet();
        mFilterList = new ArrayList<>(filterModelSet);

        // Order matters: the summary entry is added first so its name is built from the type names
        // alone, before either "all" entry is in mFilterList.
        addFilterBySongToFilter(songLists);
        addAllSongToFilter(songLists);

        return mFilterList;
    }

    /**
     * The unchecked cast lets the complete list be stored under the MediaModel-typed map; the same
     * list instance is shared with the "All" entry.
     */
    @SuppressWarnings("unchecked")
    private void addFilterBySongToFilter(ArrayList<? extends MediaModel> songLists) {
        FilterModel filterModel = new FilterModel();
        filterModel.setType("all");
        // R.string.filter_by_deity is a format string into which the joined type names are placed.
        filterModel.setName(String.format(getString(R.string.filter_by_deity), getFilterByText()));
        mFilterList.add(0, filterModel);
        mFilterMap.put(filterModel, (ArrayList<MediaModel>) songLists);
    }

    /**
     * Joins the names of the entries currently in mFilterList with ", "; for names "A" and "B" the
     * result is "A, B". Returns an empty string when the list is null or empty.
     */
    public String getFilterByText() {
        String filterByText = "";
        if (mFilterList != null && mFilterList.size() > 0) {

            for (FilterModel filterModel : mFilterList) {
                if (TextUtils.isEmpty(filterByText)) {
                    filterByText = filterModel.getName();
                } else {
                    filterByText += ", " + filterModel.getName();
                }
            }
        }

        // Any occurrence of the R.string.mantras text in the joined names is replaced with the
        // R.string.mantra text.
        if (filterByText.contains(getString(R.string.mantras))) {
            filterByText = filterByText.replace(getString(R.string.mantras), getString(R.string.mantra));
        }

        return filterByText;
    }

    @SuppressWarnings("unchecked")
    private void addAllSongToFilter(ArrayList<? extends MediaModel> songLists) {
        FilterModel filterModel = new FilterModel();
        filterModel.setType("all");
        filterModel.setName(getString(R.string.all));
        // Index 1 places "All" right after the summary entry added at index 0.
        mFilterList.add(1, filterModel);
        mFilterMap.put(filterModel, (ArrayList<MediaModel>) songLists);
    }

    /**
     * Maps a media type to its localized filter label; an unrecognized type, including the empty
     * type returned for other model classes, gives an empty name.
     */
    private String getFilterNameForMediaType(String type) {
        switch (type) {
            case "on-demand":
                return getString(R.string.bhajans);

            case "chapter":
                return getString(R.string.granth);

            case "aarti":
                return getString(R.string.aartis);

            case "mantra":
                return getString(R.string.mantras);

            case "stotra":
                return getString(R.string.stotram);

            case "pravachan":
                return getString(R.string.pravachans);

            case "chanting":
                return getString(R.string.chanting);

            case "instrumental":
                return getString(R.string.instrumental);

            case "meditation":
                return getString(R.string.meditation);

            case "yoga":
                return getString(R.string.yoga);

            case "knowledge":
                return getString(R.string.knowledge);

            case "spiritual":
                return getString(R.string.life_and_wisdom);

            default:
                return "";
        }
    }

    /**
     * SongModel keeps its category in getType(), while Chapter uses getMediaType(); any other
     * model class, such as Video, yields an empty type and is grouped under an empty-named filter.
     */
    private String getMediaModelType(MediaModel model) {
        if (model instanceof SongModel) {
            return ((SongModel) model).getType();
        } else if (model instanceof Chapter) {
            return model.getMediaType();
        } else {
            return "";
        }
    }

    /**
     * Orders the rows so encrypted (fully offlined) ones come first, each marked as offlined,
     * followed by the rest in their original order; for database rows A (encrypted), B (not) and C
     * (encrypted) the result is A, C, B. The database is queried once per model in each loop.
     */
    private ArrayList<? extends MediaModel> getSortedDownloadedSongsList(ArrayList<MediaModel> downloadedSongs) {
        ArrayList<MediaModel> sortedSongs = new ArrayList<>();

        if (downloadedSongs != null && downloadedSongs.size() > 0) {
            for (MediaModel mediaModel : downloadedSongs) {
                if (DatabaseHelper.getHelperInstance(getActivity()).getEncryptedStatusForSong(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()))) {
                    mediaModel.setIsSongOfflined(true);
                    sortedSongs.add(mediaModel);
                }
            }

            for (MediaModel mediaModel : downloadedSongs) {
                if (!DatabaseHelper.getHelperInstance(getActivity()).getEncryptedStatusForSong(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()))) {
                    sortedSongs.add(mediaModel);
                }
            }
        }

        // Puts the delete marks back on the newly loaded models, matching ids without regard to
        // case, so a reload keeps the user's pending selection visible.
        if (!mDownloadDeleteMediaLists.isEmpty()) {
            for (MediaModel deleteMedia : mDownloadDeleteMediaLists) {
                for (MediaModel downloadMedia : sortedSongs) {
                    if (deleteMedia.getId().equalsIgnoreCase(downloadMedia.getId())) {
                        downloadMedia.setDeleteSelected(true);
                    }
                }
            }
        }

        // The ordered list is passed through MediaDownloadManager.addDownloadIdSong and its result
        // is what callers receive.
        return MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), sortedSongs);
    }

    /**
     * A null or empty list hides the spinner with INVISIBLE, keeping its space in the layout, and
     * shows the empty view; otherwise the spinner is shown and the empty view hidden.
     */
    private void checkForEmptyData(ArrayList<MediaModel> mediaModels) {
        if (mediaModels != null && !mediaModels.isEmpty()) {
            mOfflineFilterSpinner.setVisibility(View.VISIBLE);
            hideEmptyView();
        } else {
            mOfflineFilterSpinner.setVisibility(View.INVISIBLE);
            showEmptyView();
        }
    }

    /**
     * Fills the empty message with a clickable "click here" span that opens the offline FAQ page
     * in a WebView when online and shows a network error otherwise.
     */
    private void showEmptyView() {
        String emptyPageMsg = getString(R.string.offline_faq_msg);
        Utils.setSpannableText(mEmptyTextView, emptyPageMsg, getString(R.string.click_here), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    mFragmentInteractionListener.loadFragment(R.id.child_layout_container,
                            WebViewFragment.create(getResources().getString(R.string.faq), getString(R.string.url_link_faq) + getString(R.string.offline_faq_tag)), null, R.anim.push_left_in,
                            R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                } else {
                    showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The span keeps the default link styling, then forces an underline and the app's
                // orange colour.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(getActivity(), R.color.very_soft_orange));
            }
        });
        mProgressBar.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void updateDownloadInfo() {
        if (getActivity() == null || mSongsAdapter == null) {
            return;
        }

        ArrayList<MediaModel> mediaModels = mSongsAdapter.getAdapterData();

        if (mediaModels.isEmpty()) {
            return;
        }
        // position tracks the adapter index of each model so notifyItemChanged redraws the
        // matching row.
        int position = 0;
        for (MediaModel mediaModel : mediaModels) {
            int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
            mediaModel.setDownloadStatus(status);

            // status 3: download in progress
            if (status == 3) {
                mediaModel.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), mediaModel.getId(), mediaModel.getMediaDownloadId()));
                mSongsAdapter.notifyItemChanged(position);
            }
            position++;
        }
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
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
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorited, boolean isSuccess) {
        mSongsAdapter.updateFavoriteStatus(mediaId, isFavorited);
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    /**
     * Posts to the UI thread before touching the adapter; only encryption completion, encryption
     * failure and download failure reload the list, and other notifications are ignored.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (notification) {
                    case ENCRYPTION_COMPLETE:
                    case ENCRYPTION_FAILED:
                    case DOWNLOAD_FAILED:
                        fetchDownloadMediaListFromDbAndSetToAdapter();
                        break;

                }

            }
        });
    }

    @Override
    public void onFavoriteIconClick(final MediaModel model, final int position) {
        if (model == null || getActivity() == null) {
            return;
        }
        validateFavOrUnFavRequestToken(model, position);
    }

    /**
     * Renews the token before calling the server; offline, the favourite flag is inverted straight
     * away through the failure handler, and a failed renewal opens the login screen.
     */
    private void validateFavOrUnFavRequestToken(final MediaModel model, final int position) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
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
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }

    /**
     * Sends the model's current favourited flag and media type to the server; a valid reply
     * broadcasts the new status, and any other outcome except the two codes below inverts the flag
     * again.
     */
    private void performFavOrUnFavSong(final int position, final MediaModel model) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity()
                    , model.getId()
                    , model.isFavorited()
                    , model.getMediaType()
                    , new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(GenericResponse<Favourite> favouriteGenericResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            handleFavOrUnFavSuccessResponse(favouriteGenericResponse, model, position);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            // Either code suppresses the rollback, and both are compared only
                            // when isErrorResponseAvailable() is true.
                            if (errorResponse != null && errorResponse.isErrorResponseAvailable() && (errorResponse.meta.code == Constants.FAVOURITE_ERROR_CODE || errorResponse.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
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
     * A null or invalid reply is treated like a failure.
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> favouriteGenericResponse, MediaModel model, int position) {
        if (favouriteGenericResponse != null && favouriteGenericResponse.isValidResponse()) {
            notifyFavoriteStatus(model);
        } else {
            handleFavoriteOrUnFavoriteFailure(model, position);
        }
    }


    /**
     * Inverts the model's favourited flag and redraws its row at the given position; each failure
     * path of the favourite flow ends here.
     */
    private void handleFavoriteOrUnFavoriteFailure(MediaModel song, int position) {
        song.setFavorited(!song.isFavorited());
        mSongsAdapter.updateSongDataItem(song, position);
    }

    @Override
    public void onShareIconClick(MediaModel model) {
        ShareHelper.shareMedia(getActivity(), model);
    }

    @Override
    public void onDownloadIconClick(MediaModel model) {
        downloadMedia(model);
    }


    /**
     * Starts a download only when sampling is allowed, the media is not already in status 1 or 3
     * (3 meaning in progress), a connection exists and the Wi-Fi-only setting is satisfied; each
     * refusal shows an alert. When sampling is not allowed, observers are told to show the
     * usage-over dialog.
     */
    private void downloadMedia(MediaModel model) {

        if (Utils.allowSampling(getActivity(), true)) {
            int offlineStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(model.getId(), PreferenceUtils.getUserId(getActivity()));

            if (offlineStatus == 1) {
                return;
            }

            if (offlineStatus == 3) {
                return;
            }

            if (NetworkUtils.isNetworkConnected(getActivity())) {
                if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        if (!MediaDownloadManager.getInstance().startDownload(getActivity(), model)) {
                            showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                        }
                    } else {
                        showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header), getString(R.string.you_enabled_songs_download_over_wifi_only));
                    }
                } else {
                    if (!MediaDownloadManager.getInstance().startDownload(getActivity(), model)) {
                        showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                    }
                }
            } else {
                showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            }

            // Runs whether or not the download started: a copy of the adapter rows is passed
            // through addDownloadIdSong and the result replaces the adapter data.
            if (mSongsAdapter != null) {
                ArrayList<MediaModel> list = new ArrayList<>(mSongsAdapter.getAdapterData());
                if (getActivity() == null) {
                    return;
                }
                mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), list));
            }
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }

    @Override
    public void onDeleteIconClick(MediaModel model, int position) {
        showDeleteButton(model);
    }

    /**
     * Adds the model when its delete mark is set and removes it when cleared, then opens the
     * delete bar if the selection is non-empty and not already shown, or collapses it once the
     * selection is empty.
     */
    private void showDeleteButton(MediaModel model) {
        if (model.isDeleteSelected()) {
            mDownloadDeleteMediaLists.add(model);
        } else {
            mDownloadDeleteMediaLists.remove(model);
        }

        if (mDownloadDeleteMediaLists != null && mDownloadDeleteMediaLists.size() > 0) {
            if (mDeleteSelectedMedia.getVisibility() != View.VISIBLE) {
                openDeleteLayout();
            }
        } else {
            collapseDeleteLayout();
        }
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel model, int position) {

    }

    /**
     * A null playback state does nothing. Idle, stopped, paused, error and state 777 start the
     * tapped item; while buffering or playing, tapping the current item pauses it and tapping
     * another starts that one.
     */
    @Override
    public void onPlayPauseButtonClick(String mediaId) {
        final PlaybackStateCompat playbackStateCompat = getPlaybackState();
        if (playbackStateCompat == null) {
            return;
        }
        final int state = playbackStateCompat.getState();
        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case 777:
            case PlaybackStateCompat.STATE_ERROR:
                checkForMediaAndPlayIfAvailable(mediaId);
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_PLAYING:
                if (isCurrentPlaying(mediaId)) {
                    pause();
                } else {
                    checkForMediaAndPlayIfAvailable(mediaId);
                }
                break;
        }
    }

    /**
     * Finds the first row with the id; if its encrypted file path is empty or the file is missing,
     * a dialog offers to delete and download again, otherwise playback starts with the playable
     * rows as the queue. An id not in the list does nothing.
     */
    private void checkForMediaAndPlayIfAvailable(String mediaId) {
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }
        MediaModel mediaModel = null;
        for (MediaModel media : mSongsAdapter.getSongsList()) {
            if (media.getId().equals(mediaId)) {
                mediaModel = media;
                String encryptedPath = mediaModel.getEncryptedMediaPath();
                if (TextUtils.isEmpty(encryptedPath) || !(new File(encryptedPath).exists())) {
                    showOfflineSongNotAvailableDialog(media);
                } else {
                    playFromMediaId(getPlayableSongs(mSongsAdapter.getSongsList()), mediaId, false);
                }
                break;
            }
        }
    }

    /**
     * Keeps only rows whose media_encrypted value is 1, so rows still downloading or not yet
     * encrypted stay out of the play queue; a null input gives an empty list.
     */
    private ArrayList<? extends MediaModel> getPlayableSongs(ArrayList<? extends MediaModel> mediaModels) {
        ArrayList<MediaModel> mediaList = new ArrayList<>();
        if (mediaModels == null) {
            return mediaList;
        }
        for (MediaModel mediaModel : mediaModels) {
            if (mediaModel.getMediaEncrypted() == 1) {
                mediaList.add(mediaModel);
            }
        }
        return mediaList;
    }

    /**
     * OK clears the stale download state and starts a fresh download of the same media; Skip does
     * nothing.
     */
    private void showOfflineSongNotAvailableDialog(final MediaModel media) {
        mFragmentInteractionListener.showAlert(getResources().getString(R.string.offline_media_not_found_title)
                , getResources().getString(R.string.offline_media_not_found_message)
                , getString(R.string.ok)
                , getString(R.string.skip)
                , new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        deleteSingleMediaFile(media);
                        downloadMedia(media);
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {

                    }
                }, false);

    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {

    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavourite) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.delete_song:
                showDeleteDialog();
                break;

        }
    }

    /**
     * Asks for confirmation before deleting every marked row; only Yes proceeds.
     */
    private void showDeleteDialog() {
        mFragmentInteractionListener.showAlert(getResources().getString(R.string.deleted_selected_title)
                , getResources().getString(R.string.deleted_selected_description)
                , getString(R.string.yes_cap)
                , getString(R.string.no)
                , new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        deleteMedia();
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {

                    }
                }, false);
    }

    /**
     * Builds the values that return a row to a not-downloaded state: encryption flag 0, download
     * id 0 and empty paths. Because ContentValues keeps one value per key, download_status ends as
     * an empty string.
     */
    private ContentValues getDeleteDownloadContentValues(String mediaId, String userId) {

        final ContentValues cv = new ContentValues();
        cv.put("song_id", mediaId);
        cv.put("user_id", userId);
        cv.put("media_encrypted", 0);
        cv.put("download_status", "Added");
        cv.put("download_id", 0);
        cv.put("download_path", "");
        cv.put("key_media_download_root_path", "");
        cv.put("download_status", "");
        return cv;
    }

    /**
     * Deletes the files of models still marked, updates the offline track list, clears the
     * selection, hides the bar without animation and reloads from the database so the list shows
     * the reset rows.
     */
    private void deleteMedia() {
        for (MediaModel model : mDownloadDeleteMediaLists) {
            if (model.isDeleteSelected()) {
                deleteSingleMediaFile(model);
            }
        }

        MediaDownloadManager.getInstance().setOfflineTrackList(getActivity());
        mDownloadDeleteMediaLists.clear();
        mDeleteSelectedMedia.setVisibility(View.GONE);
        fetchDownloadMediaListFromDbAndSetToAdapter();
    }

    /**
     * Removes the hidden file, then the encrypted media file; whether or not that delete succeeds,
     * the row is reset and the DownloadManager entry removed, and only the log line differs.
     */
    private void deleteSingleMediaFile(MediaModel model) {
        EncryptManager.deleteHiddenFileFromPath(model.getId(), model.getRootDownloadFolder());
        if (deleteMedia(model.getEncryptedMediaPath())) {
            Log.d(TAG, "Media file deleted");
            DatabaseHelper.getHelperInstance(getActivity()).updateDownloadStatus(model.getId(),
                    PreferenceUtils.getUserId(getActivity()), getDeleteDownloadContentValues(model.getId(), PreferenceUtils.getUserId(getActivity())));
            Log.d(TAG, "Media row Updated " + model.getId());
            mDownloadManager.remove(model.getMediaDownloadId());
        } else {
            Log.d(TAG, "Media file deletion failed");
            DatabaseHelper.getHelperInstance(getActivity()).updateDownloadStatus(model.getId(),
                    PreferenceUtils.getUserId(getActivity()), getDeleteDownloadContentValues(model.getId(), PreferenceUtils.getUserId(getActivity())));
            mDownloadManager.remove(model.getMediaDownloadId());
            Log.d(TAG, "Media row Updated " + model.getId());
        }
    }

    /**
     * An empty path returns false without touching the file system; File.delete also returns false
     * when the file is missing.
     */
    private boolean deleteMedia(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.delete();
        }
        return false;
    }

    @Override
    public void onMenuIconClick(MediaModel model, int position) {
        // Scroll the last visible item fully into view
        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mAudioDownloadRecyclerView.smoothScrollToPosition(position);
        }

    }

    @Override
    public void onAddToPlaylistClick(MediaModel model, int position) {
        showAddPlaylistDialog(model);
    }


    /**
     * Stores the model under "song" as its concrete Parcelable type; other model classes leave the
     * bundle unchanged.
     */
    private Bundle getParcelableForMediaModel(MediaModel mediaModel, Bundle bundle) {
        if (mediaModel instanceof SongModel) {
            bundle.putParcelable("song", (SongModel) mediaModel);
        } else if (mediaModel instanceof Chapter) {
            bundle.putParcelable("song", (Chapter) mediaModel);
        } else if (mediaModel instanceof Video) {
            bundle.putParcelable("song", (Video) mediaModel);
        }

        return bundle;
    }

    private void showAddPlaylistDialog(MediaModel model) {
        AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
        addToPlayListDialog.setArguments(getParcelableForMediaModel(model, new Bundle()));
        addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * The bar is made visible and measured with unspecified specs to find its natural height,
     * which becomes the target of a height animation from 0.
     */
    private void openDeleteLayout() {
        mDeleteSelectedMedia.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mDeleteSelectedMedia.measure(widthSpec, heightSpec);

        ValueAnimator mAnimator = slideAnimator(0, mDeleteSelectedMedia.getMeasuredHeight(), mDeleteSelectedMedia);
        mAnimator.start();
    }

    /**
     * Animates from the bar's current height down to 0 and sets it GONE only when the animation
     * ends, so it stays visible while shrinking.
     */
    private void collapseDeleteLayout() {
        int finalH = mDeleteSelectedMedia.getHeight();
        int intialH = 0;

        ValueAnimator mAnimator = slideAnimator(finalH, intialH, mDeleteSelectedMedia);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mDeleteSelectedMedia.setVisibility(View.GONE);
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
     * Drives the layout's height in pixels from start to end; the height stays at the last value,
     * so a collapsed bar keeps height 0 until openDeleteLayout animates it up again.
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
     * Shows the models mapped to the selected entry. When "All" is picked and there are at least
     * two entries, the spinner's text shows the summary name from index 0 instead.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        TextView textView = view.findViewById(R.id.text1);
        if (textView != null && mFilterList.get(pos).getName().equalsIgnoreCase(getString(R.string.all)) &&
                (mFilterList != null && mFilterList.size() > 1)) {
            textView.setText(mFilterList.get(0).getName());
        }
        ArrayList<MediaModel> mediaModels = mFilterMap.get(mFilterList.get(pos));
        mSongsAdapter.setData(mediaModels);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    /**
     * Logs a browse event for the offline audio tab each time the fragment resumes while attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()){
            Bundle params = new Bundle();
            params.putString("screen_name", getString(R.string.my_offlined));
            params.putString("screen_type", "offline");
            params.putString("tab_name", "Audios");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
        }
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int playState, int reasonCode) {

    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmarked){}
}
