/*
 * Shows the signed-in user's offline videos and lets them play, favourite, share, add to a
 * playlist, download and delete them. On resume it validates the session token, fetches the
 * server's download list, removes rows the server marks deleted, merges the rest into the local
 * database and then always renders from that database; when there is no network it reads the
 * database directly. The rendered list is ordered with encrypted (fully offlined) items first and
 * grouped by content type into spinner filters. A header for the current video and every row both
 * use an optimistic favourite toggle that is reverted on failure. Player and cast callbacks from
 * the base class refresh the rows, and row taps either play the local encrypted file or drive the
 * cast queue.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.R;
import com.quavidor.shakti.VideoListUpdateListener;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.encrypt.EncryptManager;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.AnalyticsManager;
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
import com.quavidor.shakti.ui.chromecast.QueueDataProvider;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnMenuOpenedListener;
import com.quavidor.shakti.ui.interfaces.OnVideoItemClickListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.myfavourites.FilterListAdapter;
import com.quavidor.shakti.ui.myplaylist.AddToPlayListDialog;
import com.quavidor.shakti.ui.videos.VideoListAdapter;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.CastUtils;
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
 * Receives row callbacks from the video adapter, clicks on the header menu buttons and the filter
 * spinner's selection, while the player base class supplies metadata, playback, download and
 * favourite notifications.
 */
public class VideoDownloadListFragment extends BasePlayerFragment implements OnMenuItemClickListener,
        OnVideoItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = VideoDownloadListFragment.class.getCanonicalName();
    /**
     * Argument key for the pager flag; getInstance writes it and onAttach reads it back.
     */
    private static final String KEY_IS_IN_PAGER = "key_is_in_pager";
    private LinearLayout mProgressContainer;
    private ProgressBar mMenuDownloadProgress;
    private AnyFontTextView mDownloadStart;
    private AnyFontTextView mDownloadSuccess;
    private LinearLayout mDeleteSelectedMedia;
    private OnMenuOpenedListener mOnMenuOpenedListener;
    private DownloadManager mDownloadManager;
    private AnyFontTextView mEmptyTextView;
    private VideoListAdapter mVideosAdapter;
    /**
     * Rows the user has ticked for deletion; it survives list reloads so
     * getSortedDownloadedSongsList can re-mark the same ids, and it is cleared only after a bulk
     * delete.
     */
    private ArrayList<MediaModel> mDownloadDeleteMediaLists = new ArrayList<>();
    /**
     * Becomes true after the first server response, success or failure, so later resumes skip the
     * network call; the offline path never sets it, so each offline resume re-reads the database.
     */
    private boolean mIsDownloadApiCalled;
    /**
     * Video shown in the header and targeted by the header's share, favourite, playlist and
     * download buttons.
     */
    private Video mCurrentPlayingVideo;
    /**
     * Stays -1 until a row menu has been opened; updateDownloadInfo polls per-row download
     * progress only once it is 0 or more.
     */
    private int mOpenedMenuPosition = -1;
    private VideoListUpdateListener mVideoListUpdateListener;
    /**
     * When true the fragment is already inside the player, so taps ask playVideo not to open the
     * player again.
     */
    private boolean mIsInPlayer;

    private AnyFontTextView mVideoTitle;
    private AnyFontTextView mVideoAlbum;
    private ImageView mMenuIcon;
    private LinearLayout mMenuLayout;
    private RelativeLayout mOfflineButton;
    private ImageView mArrowImage;
    private AnyFontTextView mFavoriteIcon;
    private LinearLayout mVideoDetailContainer;
    /**
     * When true the header block is hidden and setData does not touch the header views.
     */
    private boolean mIsInPager;
    private Spinner mOfflineFilterSpinner;
    /**
     * Spinner entries in display order; a spinner position indexes this list and the entry is then
     * looked up in mFilterMap.
     */
    private ArrayList<FilterModel> mFilterList;
    /**
     * Videos for each spinner entry; lookups use FilterModel's equals and hashCode, so equal type
     * and name pairs share one bucket.
     */
    private HashMap<FilterModel, ArrayList<Video>> mFilterMap;
    private FilterListAdapter mFilterListAdapter;

    private LinearLayout mEmptyLayout;

    /**
     * Packs the video and the pager flag into the fragment arguments; onAttach reads only the
     * pager flag, and the header video comes from the video controller instead.
     */
    public static VideoDownloadListFragment getInstance(Video model, boolean isInPager){
        VideoDownloadListFragment downloadAudioListFragment = new VideoDownloadListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", model);
        bundle.putBoolean(KEY_IS_IN_PAGER, isInPager);
        downloadAudioListFragment.setArguments(bundle);
        return downloadAudioListFragment;
    }

    private ProgressBar mProgressBar;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mAudioDownloadRecyclerView;

    /**
     * Runs before onCreateView, so the pager flag and the controller's current video are ready
     * when initUI calls setData.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null){
            mIsInPager = getArguments().getBoolean(KEY_IS_IN_PAGER, false);
        }
        if (getVideoController() != null){
            mCurrentPlayingVideo = getVideoController().getVideoMeta();
        }

    }

    /**
     * The fetch and the analytics event run only while the fragment is added and visible, so a
     * hidden tab neither loads data nor logs a browse event.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisible() && isAdded()) {
            // After the first server round trip, later resumes reuse the local database that
            // download notifications keep current.
            if (!mIsDownloadApiCalled) {
                validateToken();
            }
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", getString(R.string.my_offlined));
            bundle.putString("screen_type", "offline");
            bundle.putString("tab_name", "Videos");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        }
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
            setNotificationCount(getView(), notificationCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_download_audio_list, container, false);
        initUI(layoutView);
        return layoutView;
    }

    /**
     * Binds the header and list views, wires listeners and builds an empty adapter; rows arrive
     * later from fetchDownloadMediaListFromDb, which needs the spinner created at the end of this
     * method.
     */
    private void initUI(View view) {
        mVideoTitle = (AnyFontTextView)
                view.findViewById(R.id.video_title);
        mVideoAlbum = (AnyFontTextView)
                view.findViewById(R.id.video_album);
        mMenuIcon = (ImageView) view.findViewById(R.id.menu_icon);
        mMenuLayout = (LinearLayout) view.findViewById(R.id.menu_layout);
        RelativeLayout menuShare = (RelativeLayout) view.findViewById(R.id.menu_share);
        RelativeLayout menuFavorite = (RelativeLayout) view.findViewById(R.id.menu_favourite);
        mOfflineButton = (RelativeLayout) view.findViewById(R.id.download_song);
        RelativeLayout menuAddPlaylist = (RelativeLayout) view.findViewById(R.id.menu_add_to_playlist);
        mFavoriteIcon = (AnyFontTextView) view.findViewById(R.id.menu_favorite_icon);
        mVideoDetailContainer = (LinearLayout) view.findViewById(R.id.video_detail_container);

        mDownloadStart = (AnyFontTextView)view.findViewById(R.id.download_start);
        mProgressContainer = (LinearLayout) view.findViewById(R.id.download_progress_view);
        mMenuDownloadProgress =(ProgressBar)view.findViewById(R.id.media_download_progress);
        mDownloadSuccess =(AnyFontTextView)view.findViewById(R.id.download_success);

        mArrowImage =(ImageView) view.findViewById(R.id.menu_open_label);

        mMenuIcon.setOnClickListener(this);
        menuShare.setOnClickListener(this);
        menuFavorite.setOnClickListener(this);
        mOfflineButton.setOnClickListener(this);
        menuAddPlaylist.setOnClickListener(this);


        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyTextView = (AnyFontTextView) view.findViewById(R.id.empty_view);
        mAudioDownloadRecyclerView = (RecyclerView) view.findViewById(R.id.download_audio_recyclerview);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.offline_empty_layout);

        // Turning off change animations lets the frequent notifyItemChanged calls from
        // updateDownloadInfo redraw progress in place without the default cross-fade.
        RecyclerView.ItemAnimator animator = mAudioDownloadRecyclerView.getItemAnimator();
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mAudioDownloadRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAudioDownloadRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .colorResId(R.color.very_soft_orange_20)
                        .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                        .sizeResId(R.dimen.dimen_1_dp)
                        .build());

        // Starts empty; setData and updateData replace its contents after each database read or
        // filter change.
        mVideosAdapter = new VideoListAdapter(new ArrayList<>(), getVideoController(), BaseFragment.FragmentType.MY_OFFLINE);
        mAudioDownloadRecyclerView.setAdapter(mVideosAdapter);
        mVideosAdapter.setOnMenuItemClickListener(this);
        mDeleteSelectedMedia = (LinearLayout) view.findViewById(R.id.delete_song);
        mDeleteSelectedMedia.setOnClickListener(this);

        mVideosAdapter.setOnVideoItemClickListener(this);
        // Kept for removing system download entries when a file is deleted.
        mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // Fills the header from the video captured in onAttach; the spinner below is created
        // afterwards but before any database read that needs it.
        setData(mCurrentPlayingVideo);

        mOfflineFilterSpinner = (Spinner) view.findViewById(R.id.offline_filter_spinner);
        mFilterListAdapter = new FilterListAdapter((new ArrayList<>()));
        mOfflineFilterSpinner.setOnItemSelectedListener(this);
        mOfflineFilterSpinner.setAdapter(mFilterListAdapter);
    }

    /**
     * In pager mode only hides the header and leaves mCurrentPlayingVideo untouched; otherwise
     * stores the video and fills title, artist and favourite icon, keeping the previous text when
     * a field is empty.
     */
    private void setData(Video currentItem) {
        if (mIsInPager){
            mVideoDetailContainer.setVisibility(View.GONE);
        } else {
            mVideoDetailContainer.setVisibility(View.VISIBLE);
            mCurrentPlayingVideo = currentItem;
            // A null video leaves the header visible with whatever text it already had.
            if (mCurrentPlayingVideo == null){
                return;
            }
            if (!TextUtils.isEmpty(mCurrentPlayingVideo.getName())){
                mVideoTitle.setText(mCurrentPlayingVideo.getName());
            }
            if (!TextUtils.isEmpty(mCurrentPlayingVideo.getArtistName())){
                mVideoAlbum.setText(mCurrentPlayingVideo.getArtistName());
            }
            setFavoriteData();
        }
    }

    /**
     * Picks the filled or empty favourite drawable from the current flag; with no video it changes
     * nothing.
     */
    private void setFavoriteData() {
        if (mCurrentPlayingVideo == null){
            return;
        }
        if (mCurrentPlayingVideo.isFavorited()){
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }
    }

    @Override
    protected void initializeUi() {

    }

    /**
     * Uses the fragment transition duration from resources as the base class's initial delay.
     */
    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    public void setIsInPlayer(boolean isInPlayer){
        mIsInPlayer = isInPlayer;
    }

    /**
     * With no network it skips both token validation and server fetch and shows the local list,
     * hiding the spinner because no request will follow.
     */
    private void validateToken() {

        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            mProgressBar.setVisibility(View.GONE);
            fetchDownloadMediaListFromDb();
            return;
        }

        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
                // Callbacks can arrive after the fragment is detached, so each returns early
                // rather than touching views or getActivity.
                if (!isAdded()) {
                    return;
                }
                getVideoDownloadList();
            }

            @Override
            public void onFailed() {
                if (!isAdded()) {
                    return;
                }
                launchLoginScreen();
            }
        }, TAG);
    }

    /**
     * Logs out through the host first, then starts the login screen.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Single-button alert: the negative label is empty, there is no negative listener and the
     * positive action does nothing beyond closing.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    /**
     * The network is checked again because connectivity may have dropped during token validation;
     * in that case the user is told and the local list is still shown.
     */
    private void getVideoDownloadList() {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            showMessage(getString(R.string.network_error),getString(R.string.check_internet_connection_try_again));
            fetchDownloadMediaListFromDb();
            return;
        }
        NetworkManager.getInstance(getActivity()).getVideoDownloadList(getActivity(), new ResponseCallback<GenericResponse<ArrayList<Video>>>() {

            @Override
            public void success(GenericResponse<ArrayList<Video>> response) {
                if (!isAdded()) {
                    return;
                }
                mIsDownloadApiCalled = true;
                // Only a valid, non-empty server list triggers the sync; an empty or invalid
                // response falls back to whatever is already stored locally.
                if(response != null && response.isValidResponse() && response.getData().size() > 0) {
                    // Deleted items are purged before the merge so updateDownloadedList, which
                    // skips deleted items, works on a database that no longer holds them.
                    updateDBWithDeletedVideoFromServer(response.getData());
                    updateDownloadedList(response.getData());
                } else {
                    fetchDownloadMediaListFromDb();
                }
            }

            @Override
            public void failure(ErrorResponse error) {
                if (!isAdded()) {
                    return;
                }
                mIsDownloadApiCalled = true;
                fetchDownloadMediaListFromDb();
            }
        }, TAG);
    }

    /**
     * For each item the server flags as deleted, finds the user's local row and, if it has a root
     * download folder, removes the hidden file, the media file and then the row itself.
     */
    private void updateDBWithDeletedVideoFromServer(ArrayList<Video> videoList) {
        for (MediaModel model : videoList) {
            if (model.isDeleted()) {
                MediaModel video = DatabaseHelper.getHelperInstance(getActivity()).getOfflineIdForVideo(model.getId(), PreferenceUtils.getUserId(getActivity()));
                if (video != null && video.getRootDownloadFolder() != null) {
                    EncryptManager.deleteHiddenFileFromPath(video.getId(), video.getRootDownloadFolder());
                    // deleteSingleMediaFile first resets the row and drops the system download
                    // entry, then deleteRow removes the row completely.
                    deleteSingleMediaFile(video);
                    DatabaseHelper.getHelperInstance(getActivity()).deleteRow(video.getId(), PreferenceUtils.getUserId(getActivity()));

                    Log.d(TAG, "Media file deleted from server");
                }
            }
        }
    }

    /**
     * Every button except the header menu toggle requires a subscription; unsubscribed users are
     * logged out and sent to the login screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_icon:
                handleMenuIconClick();
                break;
            case R.id.menu_share:
                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                } else {
                    onShareClick();
                }
                break;
            case R.id.menu_favourite:
                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                } else {
                    onFavoriteButtonClick();
                }
                break;
            case R.id.menu_add_to_playlist:
                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                } else {
                    onAddToPlaylistClick();
                }
                break;
            case R.id.download_song:
                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                } else {
                    onDownloadButtonClick();
                }
                break;
            case R.id.delete_song:
                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                } else {
                    showDeleteDialog();
                }
                break;
            default:
        }
    }

    /**
     * Builds the dialog arguments from the header video with getMediaModel, which stores it under
     * the "song" key.
     */
    private void onAddToPlaylistClick() {
        AddToPlayListDialog dialog = new AddToPlayListDialog();
        Bundle bundle = new Bundle();
        bundle = getMediaModel(mCurrentPlayingVideo,bundle);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    private void onShareClick() {
        ShareHelper.shareMedia(getActivity(), mCurrentPlayingVideo);
    }

    /**
     * Opens the quality dialog straight away, without the status, network and Wi-Fi-only checks
     * that downloadMedia runs for rows.
     */
    private void onDownloadButtonClick() {
        showVideoQualityDialog(mCurrentPlayingVideo);
    }

    /**
     * Toggles the flag and icon before the request is sent. Example: an unfavourited video becomes
     * favourited at once, the request carries true, and a failure flips it back through
     * handleFavoriteOrUnFavoriteFailure.
     */
    private void onFavoriteButtonClick() {
        if (mCurrentPlayingVideo == null) {
            return;
        }
        mCurrentPlayingVideo.setFavorited(!mCurrentPlayingVideo.isFavorited());
        if(mCurrentPlayingVideo.isFavorited()){
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.menu_favourited_icon_selector,0,0);
        }else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.menu_unfavorited_icon_selector,0,0);
        }
        validateFavOrUnFavRequestToken(mCurrentPlayingVideo);
    }

    /**
     * Offline, the toggle is reverted immediately; online, the token is validated first and a
     * token failure logs the user out without reverting.
     */
    private void validateFavOrUnFavRequestToken(Video model) {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            handleFavoriteOrUnFavoriteFailure(model);
            return;
        }
        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {

            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                performFavOrUnFavVideo(model);
            }

            @Override
            public void onFailed() {
                if (!isAdded()) {
                    return;
                }
                launchLoginScreen();
            }
        }, TAG);
    }

    /**
     * Sends the already toggled flag, so the request states the desired new state rather than the
     * old one.
     */
    private void performFavOrUnFavVideo(final Video model) {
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
     * A valid response is passed on to notifyFavoriteStatus; a null or invalid one is treated like
     * a failure and reverted.
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, Video model) {
        boolean isResponseValid = response != null && response.isValidResponse();
        if (isResponseValid) {
            notifyFavoriteStatus(model);
        } else {
            handleFavoriteOrUnFavoriteFailure(model);
        }
    }

    /**
     * Sets the header video to the opposite of the model's flag and redraws the icon. Example:
     * model flag true after the toggle gives false, restoring the state from before the tap.
     */
    private void handleFavoriteOrUnFavoriteFailure(Video model) {
        mCurrentPlayingVideo.setFavorited(!model.isFavorited());
        setFavoriteData();
    }

    /**
     * Before expanding, the listener is told with false that the header menu is opening; a second
     * tap collapses it.
     */
    private void handleMenuIconClick() {
        if (mMenuLayout.getVisibility() != View.VISIBLE) {
            if (mOnMenuOpenedListener != null) {
                mOnMenuOpenedListener.onMenuOpened(false);
            }
            openMenu();
        } else {
            collapseMenu();
        }
    }

    /**
     * The layout was GONE, so it is measured with UNSPECIFIED specs to get its natural height,
     * then its height is animated from 0 to that value.
     */
    private void openMenu() {
        mMenuLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mMenuLayout.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, mMenuLayout.getMeasuredHeight(), mMenuLayout);
        mAnimator.start();
        mMenuIcon.setImageResource(R.drawable.menu_horizontal);

        // The arrow appears only once the expansion finishes; the listener is attached after
        // start, but the animation ends on a later frame, so the end callback is still received.
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mArrowImage.setVisibility(View.VISIBLE);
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
     * Animates from the current laid-out height down to 0 and marks the layout GONE only at the
     * end, so openMenu's next measurement starts from a collapsed view.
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
        mAnimator.start();
    }

    /**
     * Builds an integer animator whose every frame writes the value into the layout's height and
     * reapplies the params, so the parent lays it out again at that height.
     */
    private ValueAnimator slideAnimator(int start, int end, LinearLayout linearLayout) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                layoutParams.height = value;
                linearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Writes each non-deleted server item into the database under the current user, then reloads
     * the list from the database so the screen always shows stored rows.
     */
    private void updateDownloadedList(ArrayList<Video> videoList) {

        for (MediaModel model : videoList) {
            if (!model.isDeleted()) {
                ContentValues contentValues = model.getContentValues();
                // The user id is stored on each row because every database query in this fragment
                // is scoped by user.
                contentValues.put("user_id", PreferenceUtils.getUserId(getActivity()));

                long downloadId = DatabaseHelper.getHelperInstance(getActivity()).getDownloadIdSong(model.getId(), PreferenceUtils.getUserId(getActivity()));

                //If downloadId is available in table, then do not override the status. Otherwise update with ADDED
                if (downloadId <= 0) {
                    contentValues.put("download_status", "Added");
                    contentValues.put("media_type", model.getMediaType());
                }

                // New rows get status "Added" and a media type, while rows that already have a
                // download id keep their own status in the merged values.
                DatabaseHelper.getHelperInstance(getActivity()).saveDownloadMediaInfo(contentValues);
            }
        }
        // The database is the single source for the list, so the fresh server data is shown only
        // through this reload.
        fetchDownloadMediaListFromDb();
        mProgressBar.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
    }

    /**
     * Reads the user's stored videos, toggles the empty view and spinner, fills the adapter with
     * the sorted list, tells the update listener, then rebuilds the filters.
     */
    private void fetchDownloadMediaListFromDb() {
        ArrayList<MediaModel> downloadMediaInfoList = DatabaseHelper.getHelperInstance(getActivity()).getDownloadMediaInfoForVideo(PreferenceUtils.getUserId(getActivity()));

        checkForEmptyData(downloadMediaInfoList);
        mVideosAdapter.setData(getSortedDownloadedSongsList(downloadMediaInfoList));
        if (mVideoListUpdateListener != null) {
            mVideoListUpdateListener.onVideoListUpdated(mVideosAdapter.getAdapterData());
        }
        // The list is sorted a second time for the filters, repeating the encryption queries and
        // producing a separate list from the one the adapter holds.
        setFavouriteVideoFilter(getSortedDownloadedSongsList(downloadMediaInfoList));
    }

    /**
     * Groups videos by content type into mFilterMap, skipping models with no type, then hands the
     * ordered filter list to the spinner adapter.
     */
    private void setFavouriteVideoFilter(ArrayList<? extends MediaModel> mediaList) {
        mFilterMap = new HashMap<>();

        for (MediaModel model: mediaList) {
            String mediaModelType = getMediaModelType(model);
            if (TextUtils.isEmpty(mediaModelType)) {
                continue;
            }

            FilterModel filterModel = new FilterModel();
            filterModel.setType(mediaModelType);
            filterModel.setName(getMediaType(mediaModelType));
            // The first video of a type creates a new one-item list, and later videos of the same
            // type and name are appended to it.
            if (!mFilterMap.containsKey(filterModel)) {
                mFilterMap.put(filterModel, getOnlyVideo(model));
            } else {
                mFilterMap.get(filterModel).add((Video) model);
            }
        }

        mFilterListAdapter.setData(getFilterValues(mediaList));
    }

    /**
     * The type entries come from the map's key set, whose order HashMap does not define, and then
     * two entries for the whole list are placed in front of them.
     */
    private ArrayList<FilterModel> getFilterValues(ArrayList<? extends MediaModel> mediaList) {
        Set<FilterModel> filterModels = mFilterMap.keySet();
        mFilterList = new ArrayList<>(filterModels);

        addFilterByVideoToFilter(mediaList);
        addAllVideoToFilter(mediaList);

        return mFilterList;
    }

    @SuppressWarnings("unchecked")
    private void addFilterByVideoToFilter(ArrayList<? extends MediaModel> mediaList) {
        // Inserted at position 0 with the complete list; its name is built by getFilterByText from
        // the type names already present, so it must be added before the "All" entry.
        FilterModel filterModel = new FilterModel();
        filterModel.setType("all");
        filterModel.setName(String.format(getString(R.string.filter_by_deity), getFilterByText()));
        mFilterList.add(0, filterModel);
        mFilterMap.put(filterModel, (ArrayList<Video>) mediaList);
    }

    /**
     * Joins every filter name with ", " and then swaps the mantras string for the singular one.
     * Example: names A and B give "A, B"; an empty filter list gives "".
     */
    public String getFilterByText() {
        String filterBy = "";
        if (mFilterList != null && mFilterList.size() > 0) {
            for (FilterModel model: mFilterList) {
                if (TextUtils.isEmpty(filterBy)) {
                    filterBy = model.getName();
                } else {
                    filterBy = filterBy + ", " + model.getName();
                }
            }
        }

        if (filterBy.contains(getString(R.string.mantras))){
            filterBy = filterBy.replace(getString(R.string.mantras), getString(R.string.mantra));
        }

        return filterBy;
    }

    /**
     * Position 1 shows the complete list under the "All" label, so spinner positions 0 and 1 both
     * show every video.
     */
    @SuppressWarnings("unchecked")
    private void addAllVideoToFilter(ArrayList<? extends MediaModel> mediaList) {
        FilterModel filterModel = new FilterModel();
        filterModel.setType("all");
        filterModel.setName(getString(R.string.all));
        mFilterList.add(1, filterModel);
        mFilterMap.put(filterModel, (ArrayList<Video>) mediaList);
    }

    /**
     * Starts a type's bucket; the cast holds because getMediaModelType returns a type only for
     * Video models.
     */
    private ArrayList<Video> getOnlyVideo(MediaModel model) {
        ArrayList<Video> videoList = new ArrayList<>();
        videoList.add((Video) model);
        return videoList;
    }

    /**
     * Maps a content type to its display name; an unknown but non-empty type still produces a
     * filter, with an empty name.
     */
    private String getMediaType(String type) {
        switch (type) {
            case "video":
                return getString(R.string.bhajans);
            case "pravachan":
                return getString(R.string.pravachans);
            case "knowledge":
                return getString(R.string.knowledge);
            case "meditation":
                return getString(R.string.meditation);
            case "spiritual":
                return getString(R.string.life_and_wisdom);
        }
        return "";
    }

    /**
     * Non-video models get an empty type, so setFavouriteVideoFilter leaves them out of the
     * per-type buckets.
     */
    private String getMediaModelType(MediaModel model) {
        if (model instanceof Video){
            return model.getContentType();
        } else {
            return "";
        }
    }

    /**
     * Makes two passes so encrypted items come first and keep their order, followed by the rest.
     * Example: A, B and C with only B encrypted become B, A, C, and B is marked offlined.
     */
    private ArrayList<? extends MediaModel> getSortedDownloadedSongsList(ArrayList<MediaModel> downloadedSongList) {
        ArrayList<MediaModel> sortedSongList = new ArrayList<>();
        if (downloadedSongList!= null && downloadedSongList.size() > 0) {
            for (MediaModel model : downloadedSongList) {
                if(DatabaseHelper.getHelperInstance(getActivity()).getEncryptedStatusForSong(model.getId(),PreferenceUtils.getUserId(getActivity()))) {
                    model.setIsSongOfflined(true);
                    sortedSongList.add(model);
                }
            }

            for (MediaModel model : downloadedSongList){
                if(!DatabaseHelper.getHelperInstance(getActivity()).getEncryptedStatusForSong(model.getId(),PreferenceUtils.getUserId(getActivity()))){
                    sortedSongList.add(model);
                }
            }
        }

        // Restores delete selections across reloads by matching ids case-insensitively against the
        // pending selection list.
        if(!mDownloadDeleteMediaLists.isEmpty()){
            for (MediaModel List : mDownloadDeleteMediaLists) {
                for (MediaModel model : sortedSongList ) {
                    if(List.getId().equalsIgnoreCase(model.getId())){
                        model.setDeleteSelected(true);
                    }
                }
            }
        }
        // The ordered list is passed through MediaDownloadManager.addDownloadIdSong and its result
        // is what the caller receives.
        return MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),sortedSongList);
    }

    /**
     * An empty stored list shows the FAQ empty view; otherwise the empty view is hidden and the
     * filter spinner shown.
     */
    private void checkForEmptyData(ArrayList<MediaModel> downloadMediaInfoList) {
        if (downloadMediaInfoList.isEmpty()) {
            showEmptyView();
            // INVISIBLE rather than GONE keeps the spinner's space, so the layout does not shift
            // when rows appear.
            mOfflineFilterSpinner.setVisibility(View.INVISIBLE);
        } else {
            hideEmptyView();
            mOfflineFilterSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the "click here" part of the offline FAQ message a link that opens the FAQ web page
     * when online, and otherwise shows a network error.
     */
    private void showEmptyView() {

        String completeMessage = getString(R.string.offline_faq_msg);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    mFragmentInteractionListener.loadFragment(R.id.child_layout_container, WebViewFragment.create(getResources().getString(R.string.faq),
                                    getString(R.string.url_link_faq) + getString(R.string.offline_faq_tag)),
                            null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                } else {
                    showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(getActivity(), R.color.very_soft_orange));
            }
        };

        // Only the click-here text inside the message is underlined and coloured by
        // updateDrawState; the rest stays plain.
        Utils.setSpannableText(mEmptyTextView, completeMessage, getString(R.string.click_here), clickableSpan);

        mProgressBar.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Updates the header only when the changed id is the header video's id.
     */
    private void updateFavouriteStatus(String id, boolean isFavourite) {
        if (mCurrentPlayingVideo == null){
            return;
        }
        if (mCurrentPlayingVideo.getId().equals(id)){
            mCurrentPlayingVideo.setFavorited(isFavourite);
            setFavoriteData();
        }
    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    /**
     * Refreshes the header's download indicator from the database, then, once a row menu has been
     * opened, reloads each row's status and progress.
     */
    @Override
    protected void updateDownloadInfo() {
        if (getActivity() != null){
            if (mCurrentPlayingVideo != null && !TextUtils.isEmpty(mCurrentPlayingVideo.getId())) {
                int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mCurrentPlayingVideo.getId(), PreferenceUtils.getUserId(getActivity()));

                updateVideoOfflineStatus(downloadStatus, mCurrentPlayingVideo);
            }
        }

        // Rows are polled only after a menu has been opened, because mOpenedMenuPosition starts at
        // -1 and no shown code sets it back.
        if (mOpenedMenuPosition >= 0 && getActivity() != null && mVideosAdapter != null) {
            ArrayList<MediaModel> mediaModels = mVideosAdapter.getAdapterData();
            if (!mediaModels.isEmpty()) {

                int index = 0;
                for (MediaModel model: mediaModels) {
                    int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(model.getId(), PreferenceUtils.getUserId(getActivity()));
                    model.setDownloadStatus(downloadStatus);

                    // Only rows in status 3 get a fresh progress value and a redraw; the index
                    // assumes adapter data order matches adapter positions.
                    if (downloadStatus == 3) {
                        model.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), model.getId(), model.getMediaDownloadId()));
                        mVideosAdapter.notifyItemChanged(index);
                    }
                    index++;
                }
            }
        }
    }

    /**
     * A null metadata update is ignored; otherwise every row is rebound so the playing indicator
     * follows the player.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }

        if (mVideosAdapter != null) {
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (mVideosAdapter != null) {
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        if (mVideosAdapter != null) {
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the header video directly, so in pager mode, where setData leaves the field alone, the
     * stored video still follows the player.
     */
    @Override
    protected void onVideoMetaChanged(Video mediaModel) {
        mCurrentPlayingVideo = mediaModel;
        setData(mediaModel);
        if (mVideosAdapter != null) {
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only forwards the cast state to the adapter; queueItemId is not used here.
     */
    @Override
    protected void onVideoCastPlayStateChanged(int state, int queueItemId) {
        if (mVideosAdapter != null) {
            mVideosAdapter.setCastPlaybackState(state);
        }
    }

    /**
     * Updates both the header and the matching row so a change made elsewhere shows in both
     * places.
     */
    @Override
    protected void onFavoriteStatusChanged(String id, boolean isFavourite, boolean isPlaylistFavourite) {
        updateFavouriteStatus(id, isFavourite);
        mVideosAdapter.updateFavoriteStatus(id, isFavourite);
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playListModel, boolean isFavorite) {

    }

    @Override
    protected void onBookmarkedChanges(String contentId, boolean isBookmarked) {

    }


    /**
     * The notification may arrive off the UI thread, so the reload is posted there; only start,
     * encryption result and failure events reload the list, and others are ignored.
     */
    @Override
    protected void onDownloadStatusChanged(final Notification notificationName) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (notificationName) {
                    case DOWNLOAD_STARTED:
                    case ENCRYPTION_COMPLETE:
                    case ENCRYPTION_FAILED:
                    case DOWNLOAD_FAILED:
                        fetchDownloadMediaListFromDb();
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Subscription is checked before anything else; a null model or a detached activity is then
     * ignored.
     */
    @Override
    public void onFavoriteIconClick(MediaModel model, int clickedItemIndex) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            if (model == null || getActivity() == null) {
                return;
            }
            validateFavOrUnFavRequestToken(model, clickedItemIndex);
        }
    }

    /**
     * Offline, the row's flag is inverted at once; online, token validation comes first and its
     * failure logs the user out.
     */
    private void validateFavOrUnFavRequestToken(MediaModel model, int clickedItemIndex) {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            handleFavoriteOrUnFavoriteFailure(model, clickedItemIndex);
            return;
        }
        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {

            @Override
            public void onSuccess() {
                // These callbacks guard on getActivity rather than isAdded, unlike the header's
                // version.
                if (getActivity() == null) {
                    return;
                }
                performFavOrUnFavVideo(clickedItemIndex,model);
            }

            @Override
            public void onFailed() {
                if (getActivity() == null) {
                    return;
                }
                launchLoginScreen();
            }
        }, TAG);
    }

    /**
     * Checks the network again because it may have dropped during token validation.
     */
    private void performFavOrUnFavVideo(final int clickedItemIndex, final MediaModel model) {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            handleFavoriteOrUnFavoriteFailure(model, clickedItemIndex);
            return;
        }
        NetworkManager.getInstance(getActivity()).favOrUnFavVideo(getActivity(), model.getId(), model.isFavorited(), model.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {

            @Override
            public void success(GenericResponse<Favourite> response) {
                if (!isAdded()) {
                    return;
                }
                handleFavOrUnFavSuccessResponse(response,model,clickedItemIndex);
            }

            @Override
            public void failure(ErrorResponse error) {
                if (!isAdded()) {
                    return;
                }
                // When the server answers with one of the two favourite error codes, the method
                // returns early and the row keeps its current flag; other failures invert it.
                boolean shouldShowErrorMsg = error != null && error.isErrorResponseAvailable()
                        && (error.meta.code == Constants.FAVOURITE_ERROR_CODE
                        || error.meta.code == Constants.UNFAVOURITE_ERROR_CODE);
                if (shouldShowErrorMsg) {
                    return;
                }
                handleFavoriteOrUnFavoriteFailure(model, clickedItemIndex);
            }
        }, TAG);
    }

    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, MediaModel model, int clickedItemIndex) {
        boolean isResponseValid = response != null && response.isValidResponse();
        if (isResponseValid) {
            notifyFavoriteStatus(model);
        } else {
            handleFavoriteOrUnFavoriteFailure(model, clickedItemIndex);
        }
    }

    /**
     * Inverts the model's flag and rebinds only that row at the given position.
     */
    private void handleFavoriteOrUnFavoriteFailure(MediaModel model, int clickedItemIndex) {
        model.setFavorited(!model.isFavorited());
        mVideosAdapter.updateVideoDataItem(model, clickedItemIndex);
    }

    @Override
    public void onShareIconClick(MediaModel model) {
        ShareHelper.shareMedia(getActivity(), model);
    }

    /**
     * Unsubscribed users go to login; subscribed users go through downloadMedia's status and
     * network checks.
     */
    @Override
    public void onDownloadIconClick(final MediaModel model) {

        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            downloadMedia(model);
        }
    }

    /**
     * Reads the stored status first so finished (1) and running (3) downloads are not started
     * twice.
     */
    private void downloadMedia(MediaModel model) {
        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(model.getId(), PreferenceUtils.getUserId(getActivity()));

        // already downloaded
        if (downloadStatus == 1) {
            return;
        }

        // download in progress
        if (downloadStatus == 3) {
            return;
        }

        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // With the Wi-Fi-only setting on, the quality dialog opens only on Wi-Fi; otherwise a
            // message explains why nothing started. Models that are not Video get no dialog in
            // either case.
            if (Utils.isVideoDownloadOnWifiOnlyEnabled(getActivity())){
                if (NetworkUtils.isConnectedWifi(getActivity())){
                    if (model instanceof Video) {
                        showVideoQualityDialog((Video) model);
                    }
                } else {
                    showMessage(getString(R.string.you_enabled_videos_download_over_wifi_only_header),getString(R.string.you_enabled_videos_download_over_wifi_only));
                }
            } else {
                if (model instanceof Video) {
                    showVideoQualityDialog((Video) model);
                }
            }
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }

        // Whatever happened above, a copy of the adapter data is passed through addDownloadIdSong
        // and fed back so rows reflect current download ids.
        if (mVideosAdapter != null) {
            ArrayList<MediaModel> dataList = new ArrayList<>(mVideosAdapter.getAdapterData());
            if (getActivity() == null) {
                return;
            }
            mVideosAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), dataList));
        }
    }

    /**
     * Passes the video to the quality dialog under the "video" key and shows it on the activity's
     * fragment manager.
     */
    private void showVideoQualityDialog(Video video) {
        OfflineVideoQualityDialog videoQualityDialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        videoQualityDialog.setArguments(bundle);

        videoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Null is ignored, so once set the listener cannot be cleared through this method.
     */
    public void setOnMenuOpenedListener(OnMenuOpenedListener onMenuOpenedListener) {
        if (onMenuOpenedListener != null) {
            mOnMenuOpenedListener = onMenuOpenedListener;
        }
    }

    /**
     * Subscribed users toggle the row in the pending delete selection; the model's selected flag
     * is expected to be set before this call.
     */
    @Override
    public void onDeleteIconClick(MediaModel model, int clickedItemIndex) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            showDeleteButton(model);
        }
    }


    /**
     * Adds the model when it is selected and removes it when not, then shows the bulk delete bar
     * only while at least one selected model remains.
     */
    private void showDeleteButton(MediaModel list) {
        if(list.isDeleteSelected()) {
            mDownloadDeleteMediaLists.add(list);
        } else {
            mDownloadDeleteMediaLists.remove(list);
        }

        // Only entries still flagged as selected are counted, so deselected entries left in the
        // list do not keep the bar visible.
        int count = 0;
        for (MediaModel model: mDownloadDeleteMediaLists) {
            if (model.isDeleteSelected()) {
                count++;
            }
        }

        if (count > 0) {
            mDeleteSelectedMedia.setVisibility(View.VISIBLE);
        } else {
            mDeleteSelectedMedia.setVisibility(View.GONE);
        }
    }

    /**
     * Deletion runs only on Yes; No just closes the dialog and leaves the selection as it is.
     */
    private void showDeleteDialog() {
        mFragmentInteractionListener.showAlert(getResources().getString(R.string.delete_selected_video_title), getResources().getString(R.string.are_you_sure_delete_selected_video),
                getString(R.string.yes_cap), getString(R.string.no), new AlertDialogFragment.AlertPositiveActionListener() {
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
     * Deletes each selected file, refreshes MediaDownloadManager's offline list, clears the
     * selection, hides the bar and reloads from the database.
     */
    private void deleteMedia(){
        for (MediaModel trackModel : mDownloadDeleteMediaLists) {
            if (trackModel.isDeleteSelected()) {
                deleteSingleMediaFile(trackModel);
            }
        }

        MediaDownloadManager.getInstance().setOfflineTrackList(getActivity());

        // Clearing before the reload stops getSortedDownloadedSongsList from re-marking the
        // deleted rows as selected.
        mDownloadDeleteMediaLists.clear();
        mDeleteSelectedMedia.setVisibility(View.GONE);
        fetchDownloadMediaListFromDb();
    }

    /**
     * Removes the hidden file, then tries the encrypted media file; whether or not that succeeds,
     * the row's download fields are reset and the system download entry is removed.
     */
    private void deleteSingleMediaFile(MediaModel trackModel) {
        EncryptManager.deleteHiddenFileFromPath(trackModel.getId(), trackModel.getRootDownloadFolder());
        boolean isDeleted = deleteMedia(trackModel.getEncryptedMediaPath());
        if (isDeleted) {
            Log.d(TAG, "Media file deleted");
            DatabaseHelper.getHelperInstance(getActivity()).updateDownloadStatus(trackModel.getId(),
                    PreferenceUtils.getUserId(getActivity()), getDeleteDownloadContentValues(trackModel.getId(), PreferenceUtils.getUserId(getActivity())));
            Log.d(TAG, "Media row Updated " + trackModel.getId());
            mDownloadManager.remove(trackModel.getMediaDownloadId());
        } else {
            Log.d(TAG, "Media file deletion failed");
            DatabaseHelper.getHelperInstance(getActivity()).updateDownloadStatus(trackModel.getId(),
                    PreferenceUtils.getUserId(getActivity()), getDeleteDownloadContentValues(trackModel.getId(), PreferenceUtils.getUserId(getActivity())));
            mDownloadManager.remove(trackModel.getMediaDownloadId());
            Log.d(TAG, "Media row Updated " + trackModel.getId());
        }
    }

    /**
     * A null path counts as not deleted; File.delete also returns false when the file does not
     * exist.
     */
    private boolean deleteMedia(String filePath){
        if (filePath == null) {
            return false;
        }
        File fileToDelete = new File(filePath);
        return fileToDelete.delete();
    }

    /**
     * Builds an update that marks the media as not encrypted, clears the download id and paths,
     * and keys the update by song id and user id.
     */
    private ContentValues getDeleteDownloadContentValues(String id, String userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("song_id", id);
        contentValues.put("user_id", userId);
        contentValues.put("media_encrypted", 0);
        contentValues.put("download_status", "Added");
        contentValues.put("download_id", 0);
        contentValues.put("download_path", "");
        contentValues.put("key_media_download_root_path", "");
        contentValues.put("download_status", "");

        return contentValues;
    }


    /**
     * Records the opened row so updateDownloadInfo starts polling progress.
     */
    @Override
    public void onMenuIconClick(MediaModel model, int clickedItemIndex) {

        mOpenedMenuPosition = clickedItemIndex;

        // When a row menu opens, other menus are told to close and, only if a listener is set, the
        // header menu collapses as well.
        if (model.isMenuClicked()) {
            //Call for callback to close other items' menu list
            if (mOnMenuOpenedListener != null) {
                mOnMenuOpenedListener.onMenuOpened(true);
                closeCurrentMenu();
            }
        }
        // A menu opened on the last visible row would open below the screen edge, so the list
        // smooth-scrolls to that row.
        if (clickedItemIndex == mLinearLayoutManager.findLastVisibleItemPosition()) {

            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mAudioDownloadRecyclerView.smoothScrollToPosition(clickedItemIndex);
        }
    }

    /**
     * Same flow as the header's playlist button but for the tapped row, after the subscription
     * check.
     */
    @Override
    public void onAddToPlaylistClick(MediaModel model,int clickedItemIndex) {
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
        } else {
            AddToPlayListDialog dialog = new AddToPlayListDialog();
            Bundle bundle = new Bundle();
            bundle = getMediaModel(model, bundle);
            dialog.setArguments(bundle);
            dialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
    }


    @Override
    public void onPlaylistClicked(MediaModel playlistModel) {

    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel playlistModel, int clickedItemIndex) {

    }

    /**
     * Collapses only a visible header menu, so calling it when already closed does nothing.
     */
    public void closeCurrentMenu() {
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            collapseMenu();
        }
    }

    /**
     * Songs, chapters and videos are all stored under the "song" key; any other type leaves the
     * bundle unchanged.
     */
    private Bundle getMediaModel(MediaModel model,Bundle bundle){
        if (model instanceof SongModel) {
            bundle.putParcelable("song", ((SongModel) model));
        } else if (model instanceof Chapter) {
            bundle.putParcelable("song", ((Chapter) model));
        } else if (model instanceof Video) {
            bundle.putParcelable("song", ((Video) model));
        }
        return bundle;
    }

    /**
     * When casting, taps control the cast queue; otherwise they toggle or start local playback of
     * the tapped video.
     */
    @Override
    public void onVideoItemClick(Video model) {
        if (VideoCastManager.getInstance().isConnected()) {
            handleCastPlayPauseButtonClick(model);
        } else {
            String videoId = model.getId();
            String currentPlayingVideoId = getCurrentPlayingVideoId();
            // The player is opened only when this list is not already shown inside it.
            boolean showPlayer = !mIsInPlayer;

            // Tapping the current video pauses it while playing or buffering and resumes it when
            // idle, stopped, paused or in error; other states are ignored, and a missing playback
            // state ignores the tap.
            if (!TextUtils.isEmpty(currentPlayingVideoId) && currentPlayingVideoId.equals(videoId)) {
                PlaybackStateCompat playbackState = getVideoPlaybackState();
                if (playbackState == null) {
                    return;
                }
                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING:
                    case PlaybackStateCompat.STATE_BUFFERING:
                        pauseVideo();
                        break;
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_STOPPED:
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_ERROR:
                        checkForMediaAndPlayIfAvailable(model, showPlayer);
                        break;
                    default:
                }
            } else {
                checkForMediaAndPlayIfAvailable(model, showPlayer);
            }
        }
    }

    /**
     * Plays only videos present in the adapter, and only when the tapped model's encrypted file
     * exists; a missing or empty path opens the offline-not-found dialog instead.
     */
    private void checkForMediaAndPlayIfAvailable(Video model, boolean showPlayer) {
        if (model == null) {
            return;
        }
        for (MediaModel mediaModel: mVideosAdapter.getAdapterData()) {
            if (model.getId().equals(mediaModel.getId())) {
                String mediaPath = model.getEncryptedMediaPath();
                if(TextUtils.isEmpty(mediaPath) || !new File(mediaPath).exists()) {
                    showOfflineVideoNotAvailableDialog(model);
                    return;
                }
                // The queue holds only fully encrypted videos, so partially downloaded rows are
                // left out of playback.
                playVideo(mediaModel.getId(), getPlaylist(), model, showPlayer, false);
                return;
            }
        }

    }

    /**
     * OK resets the broken download and re-enters downloadMedia, which applies the usual status,
     * network and Wi-Fi checks; Skip does nothing.
     */
    private void showOfflineVideoNotAvailableDialog(Video model) {
        mFragmentInteractionListener.showAlert(getResources().getString(R.string.offline_media_not_found_title), getResources().getString(R.string.offline_media_not_found_message),
                getString(R.string.ok), getString(R.string.skip), new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        deleteSingleMediaFile(model);
                        downloadMedia(model);
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegativeAction() {

                    }
                }, false);
    }

    /**
     * Treats the tapped video as idle unless the cast queue's current item decodes to the same id,
     * in which case the live cast status decides.
     */
    private void handleCastPlayPauseButtonClick(Video model) {
        // cast player states: 0 unknown, 1 idle, 2 playing, 3 paused, 4 buffering
        int playbackState = 0;

        // All three links down to the custom data must exist; otherwise playbackState stays 0 and
        // the tap starts or queues the video.
        if(QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null &&
                QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null ){
            MediaModel video =  CastUtils.getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if(video != null && video.getId() != null && video.getId().equals(model.getId())){
                playbackState = VideoCastManager.getInstance().getPlaybackStatus();
            } else {
                playbackState = 0;
            }
        }
        boolean showPlayer = ! mIsInPlayer;

        switch (playbackState) {

            // Inside the player a video already in the queue is jumped to and played, and one not
            // yet queued opens the add-to-queue dialog; outside the player the dialog always opens
            // and then shows the player.
            case 0:
            case 1:
                if (mIsInPlayer){
                    if (getMediaQueueItemId(model) == null) {
                        showAddToQueueDialog(model.getId(), getVideosInList(), model, false, false);
                    } else {
                        queueJumpToItem(getMediaQueueItemId(model), model);
                        playVideo(model.getId(), getVideosInList(), model, false, false);
                    }
                    } else{
                    showAddToQueueDialog(model.getId(), getVideosInList(), model, showPlayer, false);
                }
                break;
            case 2:
            case 4:
                pauseCastVideo();
                break;
            case 3:
                playCastVideo();
                break;
            default:
                com.quavidor.shakti.util.Log.d(TAG, "State default : " );
        }
    }

    /**
     * Copies every adapter row, encrypted or not, into a playlist for the cast queue dialogs.
     */
    private Playlist getVideosInList() {
        Playlist playlistModel = new Playlist();
        ArrayList<MediaModel> videoList = new ArrayList<>();
        if (mVideosAdapter != null){
            for (MediaModel video : mVideosAdapter.getAdapterData()) {
                    videoList.add(video);
            }
        }
        playlistModel.setContent(videoList);
        return playlistModel;
    }

    /**
     * Builds the local playback playlist from encrypted rows only; it reads the adapter without a
     * null check.
     */
    private Playlist getPlaylist() {
        Playlist playlistModel = new Playlist();
        playlistModel.setContent(getPlayableVideos(mVideosAdapter.getAdapterData()));
        return playlistModel;
    }

    /**
     * Keeps items whose media-encrypted flag is exactly 1; a null list yields an empty list.
     */
    private ArrayList<MediaModel> getPlayableVideos(ArrayList<? extends MediaModel> list){
        ArrayList<MediaModel> videoList = new ArrayList<>();
        if (list == null){
            return videoList;
        }
        for (MediaModel video : list) {
            if (video.getMediaEncrypted() == 1) {
                videoList.add(video);
            }
        }
        return videoList;
    }

    /**
     * Asks the adapter to close every open row menu.
     */
    public void closeMenu() {
        mVideosAdapter.closeMenuList();
    }

    // download status: 0 not started, 1 downloaded, 2 added, 3 downloading, 4 failed
    private void updateVideoOfflineStatus(int downloadStatus,Video video) {
        // Status 0 and 3 show the progress bar and disable the button; 0 shows a fixed 95 while 3
        // reads live progress. Status 1 shows the success label; 2, 4 and any other value
        // re-enable the download button.
        if (downloadStatus == 0) {
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(95);
        } else if (downloadStatus == 1) {
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.VISIBLE);
        } else if (downloadStatus == 2) {
            mOfflineButton.setEnabled(true);
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
        } else if (downloadStatus == 3) {
            // Live progress comes from MediaDownloadManager using the video id and its system
            // download id.
            int progress = MediaDownloadManager.getInstance().getProgress(getActivity(), video.getId(),video.getMediaDownloadId());
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(progress);
        } else if (downloadStatus == 4) {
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

    /**
     * The listener receives the adapter's data after every database reload.
     */
    public void setVideoListUpdateListener(VideoListUpdateListener listener){
        mVideoListUpdateListener = listener;
    }

    @Override
    public void onVideoPlaylistClick(Playlist playListModel) {

    }

    /**
     * Shows the bucket for the chosen entry. Example: position 0 or 1 shows every video, and
     * position 2 shows the first type bucket from the key set; nothing happens before the filter
     * list exists.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mFilterList != null && !mFilterList.isEmpty()) {
            ArrayList<Video> videoList = mFilterMap.get(mFilterList.get(position));
            mVideosAdapter.setData(videoList);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
