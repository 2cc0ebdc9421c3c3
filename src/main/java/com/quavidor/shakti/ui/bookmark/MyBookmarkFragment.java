/*
 * Shows the signed-in user's bookmarked chapters in a RecyclerView and lets the user unbookmark
 * several of them at once. Loading starts in initializeUi: the token is validated, the list is
 * fetched, and the empty layout or the filled adapter is shown. Row events come back from
 * SongsAdapter through the listener interfaces. Deletion runs in a fixed order: mark rows, confirm
 * in a dialog, revalidate the token, then send the ids and rebuild the adapter from the pruned
 * mBookmarkedChapters. Every request uses TAG, so onDetach can cancel whatever is still pending,
 * and each callback checks that the fragment is still attached before it touches views.
 */
package com.quavidor.shakti.ui.bookmark;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Bookmark;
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
import com.quavidor.shakti.network.VolleyManager;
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
 * Acts as the adapter's menu and play/pause listener, and as the click listener for the back
 * button and the delete bar; the playback, download and favourite hooks come from
 * BasePlayerFragment.
 */
public class MyBookmarkFragment extends BasePlayerFragment implements View.OnClickListener, OnMenuItemClickListener, OnPlayPauseButtonClickListener {

    private static final String TAG = MyBookmarkFragment.class.getSimpleName();

    private RecyclerView mBookMarkRecyclerView;
    private SongsAdapter mAdapter;
    private ProgressBar mProgressBar;
    /**
     * Last list fetched from the server. getChapterIds removes the selected models from it, and
     * after a successful unbookmark it is fed back to the adapter.
     */
    private ArrayList<Chapter> mBookmarkedChapters;
    /**
     * Rows whose delete mark is set; onDeleteIconClick adds and removes them. It must be non-empty
     * before a delete request goes out, and it is cleared once the unbookmark success handler has
     * run.
     */
    private ArrayList<MediaModel> mSelectedBookmarkedChapter;
    private LinearLayout mEmptyLayout;
    private AnyFontTextView mEmptyView;
    private MediaRouteButton mMediaRouteButton;
    private LinearLayout mDeleteBookmark;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Row index of the last opened row menu, or -1 if none has been opened. updateDownloadInfo
     * does nothing while this is negative and redraws only this row.
     */
    private int mOpenedMenuPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void updateNotificationCount(int count) {
        // Passes the root view so the badge count is drawn in this fragment's own toolbar.
        setNotificationCount(getView(), count);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_bookmark_fragment, container, false);
        // initToolbar must run before setMediaRouteButton, because it is what assigns
        // mMediaRouteButton; in the other order the base class would receive null.
        initToolbar(view);
        initUI(view);
        logScreenEvent();
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    private void logScreenEvent() {
        // Sends the localized screen title with a fixed "bookmark" screen type to the app's
        // analytics manager.
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", getString(R.string.my_bookMarks));
        bundle.putString("screen_type", "bookmark");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    private void initToolbar(View view){
        AnyFontTextView anyFontTextView=(AnyFontTextView)view.findViewById(R.id.tool_bar_title);
        anyFontTextView.setText(getString(R.string.my_bookMarks));
        view.findViewById(R.id.back_button).setOnClickListener(this);
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
    }

    private void initUI(View view) {
        // The root's id matches neither case in onClick, so taps on it reach no branch; setting
        // the listener does make the root clickable.
        view.setOnClickListener(this);
        mBookMarkRecyclerView = (RecyclerView) view.findViewById(R.id.my_bookmark_recyclerview);
        RecyclerView.ItemAnimator animator = mBookMarkRecyclerView.getItemAnimator();
        // Turning off change animations lets the frequent notifyItemChanged and
        // notifyDataSetChanged calls from playback and download updates redraw rows without the
        // default cross-fade.
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.bookmark_empty_layout);
        mEmptyView = (AnyFontTextView) view.findViewById(R.id.empty_view);
        mDeleteBookmark = (LinearLayout) view.findViewById(R.id.delete_bookmark_container);
        // Kept in a field because onMenuIconClick needs findLastVisibleItemPosition from it.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mBookMarkRecyclerView.setLayoutManager(mLinearLayoutManager);
        mBookMarkRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20)
                .marginResId(R.dimen.dimen_20_dp,R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp)
                .build());
        mBookmarkedChapters = new ArrayList<>();
        mSelectedBookmarkedChapter = new ArrayList<>();

        // The adapter starts empty; getBookmarkList fills it once the token has been validated.
        mAdapter = new SongsAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(), BaseFragment.FragmentType.MY_BOOKMARK);
        mBookMarkRecyclerView.setAdapter(mAdapter);
        mDeleteBookmark.setOnClickListener(this);
        mAdapter.setOnMenuItemClickListener(this);
        mAdapter.setPlayPauseSongListener(this);
    }

    @Override
    protected void initializeUi() {
        validateToken();
    }

    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * Online, renews the token and then fetches the list, or opens login if renewal fails.
     * Offline, it skips the request, shows the network alert and falls back to the empty layout.
     */
    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Callbacks can arrive after the fragment has been removed; getString and the
                    // view fields would fail then, so the callback returns early.
                    if (!isAdded()) return;
                    getBookmarkList();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyView.setText(getString(R.string.bookmark_you_have_no_bookmark));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One-button alert: the negative text is empty, its listener is null, and the positive action
     * does nothing beyond closing.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message,
                getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                    }
                }, null, false);
    }

    private void launchLoginScreen() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }


    /**
     * Connectivity is checked again because it may have changed during the token round trip.
     */
    private void getBookmarkList() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getBookMarkList(getActivity(), new ResponseCallback<GenericResponse<ArrayList<Chapter>>>() {
                @Override
                public void success(GenericResponse<ArrayList<Chapter>> response) {
                    if (!isAdded()) return;
                    // A null response, an invalid one, or an empty list all lead to the empty
                    // layout; only a non-empty valid list fills the adapter.
                    if (response != null && response.isValidResponse() && response.getData().size() > 0) {
                        // The adapter gets the list after MediaDownloadManager has merged in
                        // download ids, while mBookmarkedChapters keeps the list exactly as
                        // returned, so later deletes prune that list.
                        mAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), response.getData()));
                        mBookmarkedChapters = response.getData();
                        mProgressBar.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        mEmptyView.setText(getString(R.string.bookmark_you_have_no_bookmark));
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) return;
                    // The server's debug message is shown only when the error body is available;
                    // otherwise the generic no-bookmark text is used.
                    if (error != null && error.isErrorResponseAvailable()) {
                        mEmptyView.setText(error.meta.debugMessage);
                    } else {
                        mEmptyView.setText(getString(R.string.bookmark_you_have_no_bookmark));
                    }
                    mProgressBar.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyView.setText(getString(R.string.bookmark_you_have_no_bookmark));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Casts every element to Chapter, so the list must hold only chapters. Every chapter is marked
     * bookmarked, and only the one whose id equals mediaId gets shouldContinuePlaying. For ids a,
     * b, c and mediaId b, all three are bookmarked and only b is flagged; flags already set on
     * other chapters are left as they are.
     */
    private void setShouldContinue(ArrayList<? extends MediaModel> mediaModels, String mediaId) {
        if (mediaModels == null) {
            return;
        }
        for (MediaModel songModel : mediaModels) {
            Chapter chapter = (Chapter) songModel;
            chapter.setBookmarked(true);
            if (mediaId.equals(songModel.getId())) {
                chapter.setShouldContinuePlaying(true);
            }
        }

    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // A null metadata update is ignored; any other change redraws the whole list so each row
        // re-reads the current playback.
        if (metadata == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The deep-link, video, playlist-favourite, bookmark and cast hooks below are left empty; this
     * list does not react to them.
     */
    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isEnable, boolean isSuccess) {
        // Favourite changes made elsewhere are applied to the adapter row with the same media id.
        mAdapter.updateFavoriteStatus(mediaId, isEnable);
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {

    }

    @Override
    protected void onVideoMetaChanged(Video videoModel) {

    }

    @Override
    protected void onBookmarkedChanges(String videoId, boolean isBookmarked) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int oldState, int newState) {
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        if (getActivity() != null) {
            // runOnUiThread makes sure the adapter is touched on the main thread, whichever thread
            // delivered the notification.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        // The current rows are copied before addDownloadIdSong re-merges the
                        // download ids; the activity is checked again because the runnable runs
                        // later.
                        ArrayList<MediaModel> mediaModelArrayList = new ArrayList<>();
                        mediaModelArrayList.addAll(mAdapter.getAdapterData());
                        if (getActivity() == null) {
                            return;
                        }
                        mAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModelArrayList));
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The back button hands off to the activity; the delete bar asks for confirmation before
        // anything is sent.
        switch (v.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            case R.id.delete_bookmark_container:
                deleteBookmarkConformation();
                break;
        }
    }

    private void deleteBookmarkConformation() {
        if (getActivity() != null) {
            // "Yes" continues to onDeleteBookmarkClick; "Cancel" only closes the dialog.
            mFragmentInteractionListener.showAlert(getString(R.string.delete_bookmark).toUpperCase(),
                    getString(R.string.do_you_want_to_delete_bookmark),
                    getString(R.string.yes),
                    getString(R.string.cancel), new AlertDialogFragment.AlertPositiveActionListener() {
                        @Override
                        public void onPositiveAction() {
                            onDeleteBookmarkClick();
                        }
                    }, new AlertDialogFragment.AlertNegativeActionListener() {
                        @Override
                        public void onNegativeAction() {

                        }
                    }, false);
        }
    }

    private void onDeleteBookmarkClick() {
        // With nothing selected, the progress bar is hidden and a toast asks for a selection.
        // Otherwise the progress bar stays visible until the unbookmark request finishes or the
        // offline branch hides it.
        if (mSelectedBookmarkedChapter == null || mSelectedBookmarkedChapter.size() <= 0) {
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.please_select_bookmark_to_delete),
                    Toast.LENGTH_SHORT).show();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            validateTokenForUnBookmark();
        }
    }


    /**
     * Same shape as validateToken, but the callbacks check getActivity() instead of isAdded().
     */
    private void validateTokenForUnBookmark() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) return;
                    unBookmarkChapters();
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    private void unBookmarkChapters() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // getChapterIds also removes the selected models from mBookmarkedChapters. That
            // removal happens here, before the request is sent.
            String[] chapterIds = getChapterIds();
            if (chapterIds == null || chapterIds.length <= 0)
                return;

            NetworkManager.getInstance(getActivity()).unBookmarkChapters(getActivity(), chapterIds,
                    new ResponseCallback<GenericResponse<Bookmark>>() {
                        @Override
                        public void success(GenericResponse<Bookmark> response) {
                            if (getActivity() == null) return;
                            handleUnBookmarkSuccessResponse(response);
                        }

                        @Override
                        public void failure(ErrorResponse error) {
                            if (getActivity() == null) return;
                            mProgressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.failed_to_unbookmark),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Rebuilds the list from mBookmarkedChapters, which getChapterIds has already pruned, so the
     * deleted rows disappear without a new fetch.
     */
    private void handleUnBookmarkSuccessResponse(GenericResponse<Bookmark> response) {
        mDeleteBookmark.setEnabled(true);
        if (response != null && response.isValidResponse()) {
            // With 3 bookmarks and 1 deleted, 2 remain: the delete bar is hidden and the adapter
            // is reset with those 2, merged with their download ids. If none remain, the empty
            // layout is shown instead.
            if (mBookmarkedChapters != null && mBookmarkedChapters.size() > 0) {
                mDeleteBookmark.setVisibility(View.GONE);
                mAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mBookmarkedChapters));

            } else {
                mAdapter.setData(mBookmarkedChapters);
                mEmptyView.setText(getString(R.string.bookmark_you_have_no_bookmark));
                mEmptyLayout.setVisibility(View.VISIBLE);
                mDeleteBookmark.setVisibility(View.GONE);
            }
        }
        // Clearing the selection here matters because the rebuilt rows no longer match the models
        // held in it.
        mSelectedBookmarkedChapter.clear();
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity().getApplicationContext(), R.string.bookmark_successfully_deleted
                , Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns null if nothing is selected. The array is sized to the selection, and the index
     * advances only for models with a non-empty id. Selecting ids "x" and "y" gives ["x", "y"],
     * and both models are removed from mBookmarkedChapters by equals.
     */
    private String[] getChapterIds() {
        if (mSelectedBookmarkedChapter == null || mSelectedBookmarkedChapter.size() <= 0)
            return null;

        String[] chapters = new String[mSelectedBookmarkedChapter.size()];
        int index = 0;
        for (MediaModel mMediaModel : mSelectedBookmarkedChapter) {
            if (!TextUtils.isEmpty(mMediaModel.getId())) {
                chapters[index] = mMediaModel.getId();
                mBookmarkedChapters.remove(mMediaModel);
                index++;
            }
        }
        return chapters;

    }

    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int position) {
        if (mediaModel == null || getActivity() == null) {
            return;
        }
        // Only chapters go on to the favourite request; other model types are ignored.
        if (mediaModel instanceof Chapter) {
            Chapter chapter = (Chapter) mediaModel;
            validateFavOrUnFavRequestToken(position, chapter);
        }

    }

    private void validateFavOrUnFavRequestToken(final int position, final Chapter chapter) {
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
            // Offline, the favourite flag is reverted at once through the failure handler, without
            // any request.
            handleFavoriteOrUnFavoriteFailure(chapter, position);
        }
    }

    private void performFavOrUnFavSong(final int position, final Chapter chapter) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Sends the chapter's current isFavorited value and media type. A valid response is
            // passed to notifyFavoriteStatus; an invalid one reverts the flag.
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity(), chapter.getId(),
                    chapter.isFavorited(),chapter.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(GenericResponse<Favourite> response) {
                            if (getActivity() == null) return;
                            if (response != null && response.isValidResponse()) {
                                notifyFavoriteStatus(chapter);
                            } else {
                                handleFavoriteOrUnFavoriteFailure(chapter, position);
                            }
                        }

                        @Override
                        public void failure(ErrorResponse error) {
                            if (getActivity() == null) return;
                            // Both codes are compared only when isErrorResponseAvailable() is
                            // true, so error.meta is read only behind the availability guard. On
                            // either code the callback returns without reverting the toggle.
                            if (error != null && error.isErrorResponseAvailable() && (error.meta.code == Constants.FAVOURITE_ERROR_CODE
                                    || error.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                                return;
                            }
                            handleFavoriteOrUnFavoriteFailure(chapter, position);
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(chapter, position);
        }
    }

    private void handleFavoriteOrUnFavoriteFailure(Chapter chapter, int position) {
        // Inverts the chapter's favourited flag and redraws only the row at position, so the icon
        // matches the flag again.
        chapter.setFavorited(!chapter.isFavorited());
        mAdapter.updateSongDataItem(chapter, position);
    }


    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        // ShareHelper builds the share action from the model.
        ShareHelper.shareMedia(getActivity(), mediaModel);
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {
        // Reads the delete mark already set on the model. Marked models are added and unmarked
        // ones removed, so the list follows the checkboxes.
        if (mediaModel.isDeleteSelected()) {
            mSelectedBookmarkedChapter.add(mediaModel);
        } else {
            mSelectedBookmarkedChapter.remove(mediaModel);
        }

        // The first selection slides the bar open, and later selections leave it open. When the
        // last selection is removed, the bar collapses.
        if(mSelectedBookmarkedChapter!=null && mSelectedBookmarkedChapter.size()>0){
            if (mDeleteBookmark.getVisibility()!=View.VISIBLE){
                openDeleteLayout();
            }
        }else {
            collapseDeleteLayout();
        }
    }

    @Override
    public void onPlayPauseButtonClick(String mediaId) {
        PlaybackStateCompat stateCompat = getPlaybackState();
        // Without a playback state there is nothing to compare against, so the tap is ignored.
        if (stateCompat == null) {
            return;
        }
        // Every adapter row is marked bookmarked, and the tapped one is flagged to continue,
        // before playback starts.
        ArrayList<? extends MediaModel> dataList = mAdapter.getSongsList();
        setShouldContinue(dataList, mediaId);

        int state = stateCompat.getState();
        // From a stopped, paused, errored or idle state, the tapped id starts playing with the
        // adapter list. While playing or buffering, tapping the current id pauses it, and tapping
        // any other id switches to it.
        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
            // app-specific playback state
            case 777:
                if (TextUtils.isEmpty(mediaId)) return;
                playFromMediaId(dataList, mediaId, false);
                break;

            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_PLAYING:
                if (isCurrentPlaying(mediaId)) {
                    pause();
                } else {
                    if (TextUtils.isEmpty(mediaId)) return;
                    playFromMediaId(dataList, mediaId, false);
                }
                break;
        }
    }

    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {
        // If the stored download status for this user and media is 1, the method returns before
        // any network check or refresh.
        if (DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity())) == 1) {
            return;
        }
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // With the wifi-only preference on, a download starts only over wifi; otherwise an
            // alert explains the setting. A false return from startDownload shows the
            // download-failed alert.
            if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    if (MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel)) {
                    } else {
                        showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                    }
                } else {
                    showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header),
                            getString(R.string.you_enabled_songs_download_over_wifi_only));
                }
            } else {
                if (MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel)) {
                } else {
                    showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                }
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
        // Runs after every branch, including the alerts, so the rows pick up any download id that
        // startDownload has just assigned.
        if (mAdapter != null) {
            ArrayList<MediaModel> mediaModelArrayList = new ArrayList<>();
            mediaModelArrayList.addAll(mAdapter.getAdapterData());
            if (getActivity() == null) {
                return;
            }
            mAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModelArrayList));
        }
    }

    @Override
    protected void updateDownloadInfo() {
        if (mOpenedMenuPosition < 0 || getActivity() == null || mAdapter == null)
            return;
        ArrayList<MediaModel> mediaModelArrayList = mAdapter.getAdapterData();
        if (!mediaModelArrayList.isEmpty()) {
            int index = 0;
            for (MediaModel model : mediaModelArrayList) {
                int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(model.getId(), PreferenceUtils.getUserId(getActivity()));
                model.setDownloadStatus(downloadStatus);
                if (downloadStatus == 3) {
                    model.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), model.getId(), model.getMediaDownloadId()));
                    if (mOpenedMenuPosition == index) {
                        mAdapter.notifyItemChanged(index);
                    }
                }
                index++;
            }
        }
    }

    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {
        mOpenedMenuPosition = position;
        // When the menu is opened on the last visible row, the list scrolls smoothly to that row;
        // for other rows the position is only recorded.
        if (mOpenedMenuPosition == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mBookMarkRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {
        // The dialog receives the model as a parcelable under the key "song".
        AddToPlayListDialog dialogFragment = new AddToPlayListDialog();
        Bundle bundle = new Bundle();
        bundle = getMediaModel(mediaModel, bundle);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {

    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int mOpenedMenuPosition) {

    }

    /**
     * SongModel, Chapter and Video are all stored under "song"; any other type leaves the bundle
     * unchanged.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle bundle) {
        if (mediaModel instanceof SongModel) {
            bundle.putParcelable("song", (SongModel) mediaModel);
        } else if (mediaModel instanceof Chapter) {
            bundle.putParcelable("song", (Chapter) mediaModel);
        } else if (mediaModel instanceof Video) {
            bundle.putParcelable("song", (Video) mediaModel);
        }
        return bundle;
    }

    private void openDeleteLayout() {
        // The bar is made visible first. Measuring with UNSPECIFIED specs then gives its content
        // height, and the animation grows it from 0 to that height.
        mDeleteBookmark.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mDeleteBookmark.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, mDeleteBookmark.getMeasuredHeight(),mDeleteBookmark);
        mAnimator.start();

    }

    private void collapseDeleteLayout() {
        // Shrinks the bar from its current height to 0 and sets it to GONE at the end; the next
        // opening measures it again, so the zero height is not carried over.
        int finalHeight = mDeleteBookmark.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0,mDeleteBookmark);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mDeleteBookmark.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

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
     * On each frame the animated int is written into the view's layout height and set back on the
     * view, which triggers a new layout.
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

    @Override
    public void onDetach() {
        // Cancels every pending Volley request tagged with TAG, which covers all the requests this
        // fragment makes; a callback that still arrives is stopped by its attachment check.
        super.onDetach();
        if (getActivity() != null){
            VolleyManager.getInstance(getActivity()).cancelPendingRequests(TAG);
        }
    }
}
