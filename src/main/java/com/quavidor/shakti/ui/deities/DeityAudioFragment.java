/*
 * Shows a deity's audio tab: a header with a blurred and a circular deity image, a collapsible
 * radio area, a filter spinner and a paginated songs list backed by SongsAdapter. After the view
 * exists, onViewCreated sends two requests through validateToken: the first page of songs and the
 * radio's bhajan metadata. Each request renews the token before it calls fetchSongs or
 * getBhajanMetaDetail, and their replies fill the adapter or update the player. mSongType is
 * shared state: onViewCreated sets it to "all", onItemSelected changes it, and fetchSongs reads it
 * to tag each request and drop stale replies. Player, favourite and download callbacks from
 * BasePlayerFragment refresh the adapter rows in place.
 */
package com.quavidor.shakti.ui.deities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CropCircleTransformation;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Bhajan;
import com.quavidor.shakti.model.BhajanMeta;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.DeityDetail;
import com.quavidor.shakti.model.DeitySongFilterType;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.Filter;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.ui.SlidingPanelController;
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

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Acts as its own click, play/pause, row-menu and spinner listener, so every UI event from the
 * header, the song rows and the filter spinner comes back into this one instance and works on its
 * shared fields.
 */
public class DeityAudioFragment extends BasePlayerFragment implements View.OnClickListener,
        OnPlayPauseButtonClickListener, OnMenuItemClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = DeityAudioFragment.class.getSimpleName();
    /**
     * Bundle key under which create stores the deity and onAttach reads it back.
     */
    private static final String DEITY_DATA = "deityData";
    /**
     * Request kinds that validateToken dispatches on after the token is renewed; DEITY_DETAIL
     * reaches no action on either the online or the offline path.
     */
    private static final int DEITY_DETAIL = 0;
    private static final int BHAJAN_META = 1;
    private static final int DEITY_SONGS = 2;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Adapter position of the row whose menu is open; -1 means none, and updateDownloadInfo
     * returns early while it is negative.
     */
    private int mOpenedMenuPosition = -1;
    private ImageView mCollapseButton, mRoundedImage, mBlurBackground;
    private FrameLayout mDeityRadioLayout;
    private RecyclerView mSongsListView;
    private SongsAdapter mSongsAdapter;
    private SlidingPanelController mSlidingPanelController;
    private DeityDetail mDeityDetail;
    private LinearLayout mFloatableHeader, mListenRadioButton, mEmptyLayout, mFilterContainer;
    /**
     * Distance the radio area slides when collapsed, set once after the first layout as its height
     * minus the floatable header's height; it is 0 until then, so a tap before layout animates the
     * margin from 0 to 0.
     */
    private int mRadioLayoutHeight = 0;
    /**
     * True while the header is expanded; onClick uses it to choose between collapsing and
     * expanding.
     */
    private boolean mIsVisible = true;
    private BitmapPool mPool;
    private AnyFontTextView mDeityAudioTitleLabel;
    private ProgressBar mDeityAudioSongsListProgressBar;
    private AnyFontTextView mEmptySongListView;
    private TextView mListenRadioTextView;
    private Spinner mFilterBy;
    private FilterBySongAdapter mFilterByAdapter;
    /**
     * Holds the spinner entries in a fixed order: index 0 is the prompt, index 1 is "all", then
     * one entry per deity filter.
     */
    private ArrayList<DeitySongFilterType> mFilterList;
    /**
     * Filter id sent with each songs request, such as "all" or a deity filter's id.
     */
    private String mSongType;
    private boolean mIsManualAPICall;

    /**
     * The deity goes into the arguments rather than a field, so it can be restored when the
     * fragment is recreated.
     */
    public static DeityAudioFragment create(DeityDetail deityDetail) {
        DeityAudioFragment deityAudioFragment = new DeityAudioFragment();
        Bundle args = new Bundle();
        args.putParcelable(DEITY_DATA, deityDetail);
        deityAudioFragment.setArguments(args);
        return deityAudioFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here, before onCreateView, because initUI and initFilterBySpinner already depend on
        // mDeityDetail.
        if (getArguments() != null) {
            mDeityDetail = getArguments().getParcelable(DEITY_DATA);
        }
        try {
            // The host activity must implement SlidingPanelController; showPlayer uses it to
            // expand the player panel before radio playback.
            mSlidingPanelController = (SlidingPanelController) context;
        } catch (ClassCastException e) {
            // The hosting activity does not implement SlidingPanelController
            throw new ClassCastException(context.toString() + " must implement SlidingPanelController");
        }
    }

    @Override
    protected void initializeUi() {
        //Nothing to do here
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void updateNotificationCount(int count) {
        // Draws the count on this fragment's current view.
        setNotificationCount(getView(), count);
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat playbackState) {
        //Nothing to do here
    }

    @Override
    protected void onVideoCastPlayStateChanged(int playState, int mediaId) {
        //Nothing to do here
    }

    @Override
    protected void onVideoMetaChanged(Video video) {
        //Nothing to do here
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // A null metadata update is ignored; any other update redraws every row so the adapter,
        // which was built with the media controller provider, can show the current track's state.
        if (metadata == null) {
            return;
        } else {
            mSongsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Each playback state change redraws all rows, for example to move the play/pause icon
        // from one song to another.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorite, boolean isAudio) {
        // Only the media id and the new flag reach the adapter; isAudio plays no part here.
        mSongsAdapter.updateFavoriteStatus(mediaId, isFavorite);
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean shouldRemove) {
        //Nothing to do here
    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmarked) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Images load here rather than in initUI because loadRoundedImage needs mPool, which
        // initUI sets.
        setData();
        // Each new view resets the filter to "all".
        mSongType = "all";
        // mSongType must already hold "all" here, since fetchSongs reads it when the token
        // callback runs. The two requests have separate callbacks, so they can finish in any
        // order.
        validateToken(DEITY_SONGS, 0);
        validateToken(BHAJAN_META, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI runs before the view is returned, so every view field and the adapter exist by
        // the time onViewCreated starts the requests.
        View view = inflater.inflate(R.layout.fragment_deity_audio, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            // Logs a browse event for this deity on each resume, with the tab fixed as "Audios"
            // and the screen type fixed as "deityDetail".
            Bundle eventParams = new Bundle();
            eventParams.putString("screen_name", mDeityDetail.getName());
            eventParams.putString("ref_id", mDeityDetail.get_id());
            eventParams.putString("tab_name", "Audios");
            eventParams.putString("screen_type", "deityDetail");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(eventParams);
        }
    }

    private void initUI(View view) {
        mDeityRadioLayout = view.findViewById(R.id.deity_radio_layout);
        mCollapseButton = view.findViewById(R.id.collapse_button);
        mSongsListView = view.findViewById(R.id.songs_listview);
        mFilterContainer = view.findViewById(R.id.filter_container);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Change animations are turned off, so the many notifyDataSetChanged and notifyItemChanged
        // calls from playback and download updates redraw rows in place without the default change
        // animation.
        RecyclerView.ItemAnimator animator = mSongsListView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        mDeityAudioTitleLabel = view.findViewById(R.id.deity_audio_name_label);
        mFloatableHeader = view.findViewById(R.id.floatable_header);
        mRoundedImage = view.findViewById(R.id.deity_audio_rounded_image);
        mBlurBackground = view.findViewById(R.id.deity_audio_bg);
        mListenRadioButton = view.findViewById(R.id.listen_radio_btn_container);
        mDeityAudioSongsListProgressBar = view.findViewById(R.id.progress_bar);
        mEmptySongListView = view.findViewById(R.id.empty_view);
        mFilterBy = view.findViewById(R.id.filter_by);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mListenRadioTextView = view.findViewById(R.id.listen_radio_btn);
        mSongsListView.setLayoutManager(mLinearLayoutManager);
        mSongsListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.very_soft_orange_20).marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                .sizeResId(R.dimen.dimen_1_dp).build());
        // The adapter starts empty; handleSongsListSuccessResponse fills it later with setData for
        // the first page or addData for later pages.
        mSongsAdapter = new SongsAdapter(new ArrayList<>(), getMediaControllerProvider(), BaseFragment.FragmentType.GENERAL);
        mSongsListView.setAdapter(mSongsAdapter);
        // This call needs mLinearLayoutManager, because the scroll listener is built on it and is
        // set up just above.
        setPagination();
        mSongsAdapter.setPlayPauseSongListener(this);
        mSongsAdapter.setOnMenuItemClickListener(this);
        mCollapseButton.setOnClickListener(this);
        mListenRadioButton.setOnClickListener(this);
        // Registers a one-shot layout listener; the sizes it needs are only known after the first
        // layout pass.
        calculateRadioLayoutHeight(view);
        // Glide's bitmap pool is kept so that CropCircleTransformation in loadRoundedImage can
        // reuse bitmaps.
        mPool = Glide.get(getActivity()).getBitmapPool();
        // The radio button shows only for an active bhajan. The bhajan object is changed in place
        // with type, content type, picture and a display name, so it can be handed to the player
        // as a MediaModel. With a name, the display name is that name, a space, then the radio
        // string; with an empty name it is the editor-choice string.
        if (mDeityDetail != null && mDeityDetail.getBhajan() != null && mDeityDetail.getBhajan().isActive()) {
            mDeityDetail.getBhajan().setContentType("bhajan");
            mDeityDetail.getBhajan().setType("bhajan");
            mDeityDetail.getBhajan().setPicture(TextUtils.isEmpty(mDeityDetail.getPicture()) ? "" : mDeityDetail.getPicture());
            mDeityDetail.getBhajan().setBhajanName(TextUtils.isEmpty(mDeityDetail.getName()) ?
                    getString(R.string.editor_choice) : mDeityDetail.getName() + " " + getString(R.string.radio));
            mListenRadioTextView.setText(TextUtils.isEmpty(mDeityDetail.getName()) ?
                    getString(R.string.editor_choice) : mDeityDetail.getName() + " " + getString(R.string.radio));
            mListenRadioButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE, so the header keeps
            // the same height that calculateRadioLayoutHeight measures.
            mListenRadioButton.setVisibility(View.INVISIBLE);
        }
        initFilterBySpinner();
    }

    /**
     * Builds mFilterList as prompt, "all", then the deity's filters, and fills the prompt with the
     * filter texts joined by commas. For example, filters A and B give the text "A, B" and a list
     * of four entries, so the spinner is shown.
     */
    private void initFilterBySpinner() {
        mFilterByAdapter = new FilterBySongAdapter(getActivity(),
                R.layout.artis_filter_by_deity_list_item, new ArrayList<>());
        mFilterList = new ArrayList<>();
        mFilterBy.setAdapter(mFilterByAdapter);
        mFilterBy.setOnItemSelectedListener(this);
        DeitySongFilterType deitySongFilterType = new DeitySongFilterType();
        deitySongFilterType.setName(getString(R.string.all));
        deitySongFilterType.setId("all");
        ArrayList<DeitySongFilterType> list = new ArrayList<>();
        String filters = "";

        if (mDeityDetail != null && mDeityDetail.getFilters() != null) {
            for (Filter filter : mDeityDetail.getFilters()) {
                // A separator is added only before the second and later texts, so A, B becomes "A,
                // B" with no leading comma.
                if (!TextUtils.isEmpty(filters)) {
                    filters = filters + ", ";
                }
                filters = filters + filter.getText();
                DeitySongFilterType type = new DeitySongFilterType();
                type.setName(filter.getText());
                type.setId(filter.getFilter());
                list.add(type);
            }
        }

        // addPromptItemToList clears mFilterList first, so it has to run before the "all" entry
        // and the deity filters are added.
        addPromptItemToList(filters);
        mFilterList.add(deitySongFilterType);
        mFilterList.addAll(list);
        // The prompt and "all" take two slots, so the spinner is shown only when the deity has at
        // least two filters of its own. With exactly one filter the size is 3 and the spinner is
        // hidden.
        if (mFilterList.size() <= 3) {
            mFilterBy.setVisibility(View.GONE);
        } else {
            mFilterBy.setSelection(0);
            // Spinner.setDropDownWidth exists from API 16 on; it makes the drop-down as wide as
            // the spinner's layout width.
            if (Build.VERSION.SDK_INT >= 16) {
                mFilterBy.setDropDownWidth(mFilterBy.getLayoutParams().width);
            }
            mFilterBy.setOnItemSelectedListener(this);
            // The adapter receives the entries only in this branch; when the spinner is hidden it
            // stays empty.
            mFilterByAdapter.setData(mFilterList);
        }
    }

    /**
     * The prompt entry shares the id "all", so picking it loads the same songs as the "all" entry;
     * its label is the filter_by_deity string formatted with the joined filter texts.
     */
    private void addPromptItemToList(String filters) {
        DeitySongFilterType deitySongFilterType = new DeitySongFilterType();
        deitySongFilterType.setId("all");
        deitySongFilterType.setName(getString(R.string.filter_by_deity, filters));
        mFilterList.clear();
        mFilterList.add(deitySongFilterType);
    }

    /**
     * Loads further pages as the user nears the end of the list; each page goes through
     * validateToken so the token is renewed first.
     */
    private void setPagination() {
        mSongsListView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(
                mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Pages hold 20 songs each
                int skip = currentPage * 20;
                validateToken(DEITY_SONGS, skip);
            }
        });
    }

    private void setData() {
        // With no deity there are no image URLs, so both header images are left as they are.
        if (mDeityDetail != null) {
            loadBlurImage();
            loadRoundedImage();
        }
    }

    /**
     * Tablets of 10 inches or more load the raw thumbnail URL with blur radius 10 and sampling 2;
     * other devices load the URL built by UrlConstants with radius 5 and sampling 1.
     * DiskCacheStrategy.ALL keeps both the source and the blurred result on disk.
     */
    private void loadBlurImage() {
        Glide.with(getActivity())
                .load(Utils.is10InchTablet(getActivity()) ? mDeityDetail.getThumbnail() : UrlConstants.
                        getConstructedImageUrl(getActivity(), mDeityDetail.getThumbnail()))
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .apply(RequestOptions.bitmapTransform(
                        new BlurTransformation(Utils.is10InchTablet(getActivity()) ? 10 : 5,
                                Utils.is10InchTablet(getActivity()) ? 2 : 1)).
                        diskCacheStrategy(DiskCacheStrategy.ALL)).into(mBlurBackground);
    }

    /**
     * Crops the deity picture to a circle using the shared bitmap pool. Both listener methods
     * return false, so Glide still runs its normal handling of the loaded image or the error on
     * the target.
     */
    private void loadRoundedImage() {
        Glide.with(getActivity())
                .load(UrlConstants.getConstructedImageUrl(getActivity(), mDeityDetail.getPicture()))
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation(mPool)).
                        diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(mRoundedImage);

    }

    /**
     * On the first layout pass, records how far the radio area must slide and sizes the blurred
     * background to the detail layout. For example, a radio area 600 px high with a 120 px
     * floatable header gives mRadioLayoutHeight 480. The listener removes itself, so later
     * layouts, including those made by the collapse animation, do not change these values.
     */
    private void calculateRadioLayoutHeight(final View view) {
        mDeityRadioLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRadioLayoutHeight = mDeityRadioLayout.getHeight();
                // Looked up from the root view passed in, because the detail layout is not kept in
                // a field.
                View collapseLayout = view.findViewById(R.id.deity_detail_layout);
                int height = collapseLayout.getMeasuredHeight();
                setBlurImageHeight(height);
                mRadioLayoutHeight = mRadioLayoutHeight - mFloatableHeader.getHeight();
                mDeityRadioLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The title label is hidden once the layout is known; expandHeaderView hides it
                // again, and collapseHeaderView leaves it as it is.
                mDeityAudioTitleLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The layout params are set again so the new height takes effect in the next layout pass.
     */
    private void setBlurImageHeight(int height) {
        if (mBlurBackground != null) {
            ViewGroup.LayoutParams layoutParams = mBlurBackground.getLayoutParams();
            layoutParams.height = height;
            mBlurBackground.setLayoutParams(layoutParams);
        }
    }

    /**
     * Online, the token is renewed first; on success the request for the given type runs, and on
     * failure the user is logged out and sent to login. Offline, the progress bar is hidden. A
     * later page (skip > 0) then stops with no message, and only a first songs page shows the
     * empty state.
     */
    private void validateToken(final int type, final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(),
                    new RenewTokenManager.IRenewTokenListener() {

                        @Override
                        public void onSuccess() {
                            // Renewal finishes asynchronously, so the fragment may have been
                            // detached meanwhile; without this check, the work below would run
                            // with no activity.
                            if (!isAdded()) {
                                return;
                            }

                            switch (type) {
                                case DEITY_DETAIL:
                                    // Nothing to do here
                                    break;
                                case BHAJAN_META:
                                    getBhajanMetaDetail();
                                    break;
                                case DEITY_SONGS:
                                    fetchSongs(skip);
                                    break;
                                default:
                                    break;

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
            mDeityAudioSongsListProgressBar.setVisibility(View.GONE);
            // When offline, a later page leaves the list already shown as it is.
            if (skip > 0) {
                return;
            }
            switch (type) {
                case DEITY_DETAIL:
                case BHAJAN_META:
                    break;
                case DEITY_SONGS:
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptySongListView.setText(getString(R.string.no_data_to_display));
                    break;
            }
        }
    }

    /**
     * Only subscribers can play the radio; others go to login. The bhajan is played as a one-item
     * list. If it is already the current media it is restarted only when playback is paused,
     * stopped, idle or in error; otherwise it starts at once. The player panel is expanded before
     * playback starts.
     */
    private void playRadio(Bhajan bhajan) {
        boolean isSubscribed = Utils.getIsUserSubscribed(getActivity());
        if (isSubscribed) {
            if (bhajan != null) {
                // Copies the deity's radio background onto the bhajan before it is handed to the
                // player.
                bhajan.setRadioBackground(mDeityDetail.getRadioBackground());
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    ArrayList<MediaModel> contents = new ArrayList<>();
                    contents.add(bhajan);

                    //We need to show mini player initially when user
                    // have not played any media but want to play radio
                    showPlayer();
                    if (isCurrentPlaying(bhajan.getId())) {
                        if (isRadioStopped()) {
                            playFromMediaId(contents, bhajan.getId(), true);
                        }
                    } else {
                        playFromMediaId(contents, bhajan.getId(), true);
                    }
                } else {
                    showErrorMessage(getString(R.string.network_error),
                            getString(R.string.check_internet_connection_try_again));
                }
            } else {
                Toast.makeText(getActivity(), R.string.radio_not_available,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            launchLoginScreen();
        }
    }

    /**
     * A null playback state counts as not stopped, so with no state the current radio is not
     * restarted.
     */
    private boolean isRadioStopped() {
        PlaybackStateCompat playbackState = getPlaybackState();
        if (playbackState == null) {
            return false;
        }

        int currentState = playbackState.getState();

        return currentState == PlaybackStateCompat.STATE_PAUSED
                || currentState == PlaybackStateCompat.STATE_STOPPED
                || currentState == PlaybackStateCompat.STATE_NONE
                || currentState == PlaybackStateCompat.STATE_ERROR;
    }

    private void showPlayer() {
        if (mSlidingPanelController != null) {
            mSlidingPanelController.expandPanel();
        }
    }

    /**
     * Needs a deity, a bhajan and a non-empty metadata URL, but the request itself is made with
     * the bhajan id. Offline, or on failure, nothing is shown and the bhajan keeps whatever
     * metadata it had.
     */
    private void getBhajanMetaDetail() {
        if (mDeityDetail == null) {
            return;
        }
        final Bhajan bhajan = mDeityDetail.getBhajan();
        if (bhajan == null) {
            return;
        }
        if (TextUtils.isEmpty(bhajan.getMetadataURL())) {
            return;
        }
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performGetBhajanMetaDetailRequest(getActivity(),
                    bhajan.getId(), new ResponseCallback<GenericResponse<BhajanMeta>>() {
                        @Override
                        public void success(GenericResponse<BhajanMeta> response) {
                            if (!isAdded()) {
                                return;
                            }

                            if (response != null && response.isValidResponse()) {
                                handleBhajanMetaSuccessResponse(response.getData());
                            }
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            //Nothing to show here
                        }
                    }, TAG);
        }
    }

    /**
     * Attaches the metadata to the deity's bhajan and updates MusicProvider's copy. If the media
     * controller's current item is this bhajan, it sends the custom command
     * "cmd_radio_meta_update" so the playing session can pick up the new data. A null meta, a
     * missing deity or bhajan, or an empty bhajan id stops it before anything changes.
     */
    private void handleBhajanMetaSuccessResponse(BhajanMeta bhajanMeta) {
        if (bhajanMeta == null) {
            return;
        }
        if (mDeityDetail == null) {
            return;
        }
        Bhajan bhajan = mDeityDetail.getBhajan();
        if (bhajan == null) {
            return;
        }
        String bhajanId = bhajan.getId();
        if (TextUtils.isEmpty(bhajanId)) {
            return;
        }
        bhajan.setBhajanMeta(bhajanMeta);
        mDeityDetail.setBhajan(bhajan);
        MusicProvider.getInstance(getActivity()).updateMusic(bhajan);
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController != null) {
            MediaMetadataCompat metadata = mediaController.getMetadata();
            if (metadata != null) {
                String mediaId = metadata.getDescription().getMediaId();
                if (!TextUtils.isEmpty(mediaId)) {
                    if (mediaId.equals(bhajanId)) {
                        mediaController.sendCommand("cmd_radio_meta_update", null, null);
                    }
                }
            }
        }
    }

    /**
     * Requests one page of songs for this deity, using its pravachan flag, the skip and the
     * current filter. Offline it does nothing, since validateToken already shows the offline
     * state.
     */
    private void fetchSongs(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {

            mDeityAudioSongsListProgressBar.setVisibility(View.VISIBLE);
            // A reply for a filter the user has left since (songs or an error) would replace the
            // chosen filter's songs.
            final String songType = mSongType;
            NetworkManager.getInstance(getActivity()).getSongs(getActivity(), mDeityDetail.get_id(),
                    mDeityDetail.isPravachan(), skip, songType,
                    new ResponseCallback<GenericResponse<ArrayList<MediaModel>>>() {
                        @Override
                        public void success(GenericResponse<ArrayList<MediaModel>> response) {

                            // For example, if the user picks filter X while an "all" request is
                            // still pending, the "all" reply has songType "all", which differs
                            // from mSongType X, so it is ignored.
                            if (!isAdded() || !songType.equals(mSongType)) {
                                return;
                            }
                            handleSongsListSuccessResponse(response, skip);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            // The progress bar is hidden on any failure, before the stale-filter
                            // check.
                            mDeityAudioSongsListProgressBar.setVisibility(View.GONE);
                            if (!isAdded() || !songType.equals(mSongType)) {
                                return;
                            }

                            // A failed later page leaves the songs already shown as they are; only
                            // a first-page failure replaces the list with an error.
                            if (skip > 0) {
                                return;
                            }

                            handleFailureResponse(errorResponse);
                        }
                    }, TAG);
        }
    }

    /**
     * An empty or invalid first page shows "no data", while an empty later page means the end of
     * the list. Data replaces the adapter's rows when skip is 0 and is appended when skip is above
     * 0; both cases first pass through addDownloadIdSong so the rows carry their download details.
     * The filter container appears only after a successful first page.
     */
    private void handleSongsListSuccessResponse(GenericResponse<ArrayList<MediaModel>> response,
                                                int skip) {

        if (response == null || !response.isValidResponse() || response.getData().size() <= 0) {
            if (skip > 0) {
                // We have reached the end of the list no more items to show.
                return;
            }
            mEmptySongListView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            if (!isAdded()) {
                return;
            }
            mSongsListView.setVisibility(View.VISIBLE);
            if (skip > 0) {
                mSongsAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong
                        (getActivity(), response.getData()));
            } else {
                mSongsAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong
                        (getActivity(), response.getData()));
                mFilterContainer.setVisibility(View.VISIBLE);
            }
            mEmptyLayout.setVisibility(View.GONE);
        }
        mDeityAudioSongsListProgressBar.setVisibility(View.GONE);
    }

    private void handleFailureResponse(ErrorResponse errorResponse) {
        // The filter container is hidden only while "all" is selected; under any other filter it
        // stays visible, so the spinner can still be used to pick another filter.
        if ("all".equals(mSongType)) {
            mFilterContainer.setVisibility(View.GONE);
        }
        mSongsListView.setVisibility(View.GONE);
        // The server's debug message is shown when the error carries one; otherwise the generic
        // "no data" text is shown.
        if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
            mEmptySongListView.setText(errorResponse.meta.debugMessage);
        } else {
            mEmptySongListView.setText(getString(R.string.no_data_to_display));
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The same button toggles the header, with mIsVisible deciding the direction.
        if (id == R.id.collapse_button) {
            if (mIsVisible) {
                collapseHeaderView();
            } else {
                expandHeaderView();
            }
        } else if (id == R.id.listen_radio_btn_container) {
            onListenRadioButtonClick();
        }
    }

    private void onListenRadioButtonClick() {
        // An active video cast is told to stop, through the notification observers, before radio
        // playback starts.
        if (VideoCastManager.getInstance().isConnected()) {
            NotificationManager.getInstance().notifyObservers(Notification.STOP_VIDEO_CAST, null);
        }
        if(mDeityDetail != null) {
            playRadio(mDeityDetail.getBhajan());
        } else {
            mIsManualAPICall=true;
            validateToken(DEITY_DETAIL,0);
        }
    }

    /**
     * Slides the radio area back by animating its top margin from -mRadioLayoutHeight to 0 over
     * 300 ms, for example from -480 to 0, asking for a new layout on each frame. A rotation of 0
     * turns the arrow back to its expanded direction.
     */
    private void expandHeaderView() {
        mDeityAudioTitleLabel.setVisibility(View.GONE);
        mCollapseButton.setRotation(0);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDeityRadioLayout.
                getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(-mRadioLayoutHeight, 0); // these values in pixels
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                params.topMargin = (Integer) animation.getAnimatedValue();
                mDeityRadioLayout.requestLayout();
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
        mIsVisible = true;
    }

    /**
     * Mirrors expandHeaderView: the margin goes from 0 to -mRadioLayoutHeight and the arrow turns
     * 180 degrees. mIsVisible changes at once, not when the animation ends.
     */
    private void collapseHeaderView() {
        mCollapseButton.setRotation(180);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDeityRadioLayout.
                getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -mRadioLayoutHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                params.topMargin = (Integer) animation.getAnimatedValue();
                mDeityRadioLayout.requestLayout();
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
        mIsVisible = false;
    }

    /**
     * Shows an alert with only an OK button: the negative label is empty and the positive action
     * does nothing.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message,
                getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // nothing to do
                    }
                }, null, false);
    }

    /**
     * Used both for users without a subscription and for failed token renewal; the host logs the
     * user out before the login screen starts.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Subscribers only. Paused, idle, stopped, error and the code 777 all start the adapter's
     * whole list from the tapped song. While playing or buffering, tapping the current song pauses
     * it, and tapping another song switches to it. Any other state, or a null playback state, does
     * nothing.
     */
    @Override
    public void onPlayPauseButtonClick(String mediaId) {
        if (Utils.getIsUserSubscribed(getActivity())) {
            PlaybackStateCompat playbackState = getPlaybackState();
            if (playbackState == null) {
                return;
            } else {
                int currentState = playbackState.getState();
                switch (currentState) {
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_STOPPED:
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
                    default:
                        break;
                }
            }
        } else {
            launchLoginScreen();
        }
    }

    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int position) {
        if (Utils.getIsUserSubscribed(getActivity())) {
            // Only SongModel rows can be favourited here; other media types and a detached
            // fragment are ignored.
            if (mediaModel == null || getActivity() == null || !(mediaModel instanceof SongModel)) {
                return;
            }
            validateFavOrUnFavToken(position, (SongModel) mediaModel);
        } else {
            launchLoginScreen();
        }
    }

    /**
     * Offline, the toggle is undone at once without a request.
     */
    private void validateFavOrUnFavToken(final int position, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {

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
     * Sends the song's current favorited flag with the request, so the server can tell whether to
     * favourite or unfavourite it.
     */
    private void performFavOrUnFavSong(final int position, final SongModel songModel) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).favOrUnFavSong(getActivity(),
                    songModel.getId(), songModel.isFavorited(), songModel.getMediaType(),
                    new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(GenericResponse<Favourite> response) {
                            if (!isAdded()) {
                                return;
                            }
                            handleFavOrUnFavSuccessResponse(response, songModel, position);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            if (!isAdded()) {
                                return;
                            }

                            if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
                                // When the server answers with either of these two codes, the
                                // model keeps its current flag; any other failure inverts the
                                // flag.
                                if (errorResponse.meta.code == Constants.FAVOURITE_ERROR_CODE
                                        || errorResponse.meta.code == Constants.UNFAVOURITE_ERROR_CODE) {
                                    return;
                                }
                            }
                            handleFavoriteOrUnFavoriteFailure(songModel, position);
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        }
    }

    private void handleFavOrUnFavSuccessResponse(final GenericResponse<Favourite> response,
                                                 final SongModel songModel, final int position) {
        if (response == null || !response.isValidResponse()) {
            handleFavoriteOrUnFavoriteFailure(songModel, position);
        } else {
            notifyFavoriteStatus(songModel); // update favourite state everywhere
        }
    }

    /**
     * Inverts the model's favorited flag and redraws its row, so the row shows the opposite of the
     * value that was sent.
     */
    private void handleFavoriteOrUnFavoriteFailure(SongModel songModel, int position) {
        songModel.setFavorited(!songModel.isFavorited()); // Toggle the favourite status
        mSongsAdapter.updateSongDataItem(songModel, position);
    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        ShareHelper.shareMedia(getActivity(), mediaModel);
    }

    /**
     * The adapter is only touched on the UI thread. The activity is checked again inside the
     * runnable, because the fragment can detach between posting and running. A copy of the adapter
     * data is decorated with download ids and handed back through updateData.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSongsAdapter != null) {
                        ArrayList<MediaModel> mediaModelArrayList = new
                                ArrayList<>(mSongsAdapter.getAdapterData());

                        if (getActivity() == null) {
                            return;
                        }

                        mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong
                                (getActivity(), mediaModelArrayList));
                    }
                }
            });
        }
    }

    /**
     * Runs only while a row menu is open. It reads each song's download status from the database
     * and stores it on the model. Songs with status 3 also get their progress, but only the
     * open-menu row is redrawn. For example, with the menu open at row 4 and rows 2 and 4 at
     * status 3, both get new progress but only row 4 is redrawn.
     */
    @Override
    protected void updateDownloadInfo() {
        if (mOpenedMenuPosition < 0) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mSongsAdapter == null) {
            return;
        }

        ArrayList<MediaModel> itemList = mSongsAdapter.getAdapterData();

        if (itemList.isEmpty()) {
            return;
        }

        int index = 0;
        for (MediaModel model : itemList) {
            int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(model.
                    getId(), PreferenceUtils.getUserId(getActivity()));
            model.setDownloadStatus(status);
            if (status == 3) {
                int progress = MediaDownloadManager.getInstance().getProgress(getActivity(),
                        model.getId(), model.getMediaDownloadId());
                model.setDownloadProgress(progress);
                if (mOpenedMenuPosition == index) {
                    mSongsAdapter.notifyItemChanged(index);
                }
            }
            index++;
        }
    }

    /**
     * Subscribers only. A song with status 1 is ignored. With the wifi-only setting, a download
     * starts only on wifi; otherwise any connection is enough. A start that fails shows an alert.
     * After any attempt the adapter data is decorated again with download ids, so the row shows
     * the new state.
     */
    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {
        if (Utils.getIsUserSubscribed(getActivity())) {
            int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus
                    (mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
            if (status == 1) {
                return;
            }
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        boolean isDownloadStarted = MediaDownloadManager.getInstance().startDownload
                                (getActivity(), mediaModel);
                        if (!isDownloadStarted) {
                            showMessage(getResources().getString(R.string.download_failed_title),
                                    getResources().getString(R.string.download_failed));
                        }
                    } else {
                        showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header),
                                getString(R.string.you_enabled_songs_download_over_wifi_only));
                    }
                } else {
                    boolean isDownloadStarted = MediaDownloadManager.getInstance().startDownload(getActivity(),
                            mediaModel);
                    if (!isDownloadStarted) {
                        showMessage(getResources().getString(R.string.download_failed_title),
                                getResources().getString(R.string.download_failed));
                    }
                }
            } else {
                showMessage(getString(R.string.network_error),
                        getString(R.string.check_internet_connection_try_again));
            }

            if (mSongsAdapter != null) {
                ArrayList<MediaModel> mediaModelArrayList = new
                        ArrayList<>(mSongsAdapter.getAdapterData());

                if (getActivity() == null) {
                    return;
                }

                mSongsAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong
                        (getActivity(), mediaModelArrayList));
            }
        } else {
            launchLoginScreen();
        }
    }

    @Override
    public void onMenuIconClick(MediaModel model, int opennedMenuPosition) {
        mOpenedMenuPosition = opennedMenuPosition;
        // When the menu opens on the last visible row, the list scrolls to that row so the
        // expanded menu comes into view.
        if (mOpenedMenuPosition == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mSongsListView.smoothScrollToPosition(mOpenedMenuPosition);
        }
        // Every row is redrawn after the open position changes.
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {
        if (Utils.getIsUserSubscribed(getActivity())) {
            AddToPlayListDialog addToPlayListDialog = new AddToPlayListDialog();
            Bundle args = new Bundle();
            // The dialog receives the media under the key "song".
            addToPlayListDialog.setArguments(getMediaModel(mediaModel, args));
            addToPlayListDialog.show(getActivity().getSupportFragmentManager(), TAG);
        } else {
            launchLoginScreen();
        }
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel model, int position) {
        //Nothing to do here
    }

    @Override
    public void onPlaylistClicked(MediaModel model) {
        // Nothing is there yet
    }

    @Override
    public void onDeleteIconClick(MediaModel model, int position) {
        //Nothing to do here
    }

    /**
     * All three media types use the key "song"; any other type leaves the bundle empty.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle args) {
        if (mediaModel instanceof SongModel) {
            args.putParcelable("song", (SongModel) mediaModel);
        } else if (mediaModel instanceof Chapter) {
            args.putParcelable("song", (Chapter) mediaModel);
        } else if (mediaModel instanceof Video) {
            args.putParcelable("song", (Video) mediaModel);
        }
        return args;
    }

    /**
     * Handles a pick in the filter spinner. It moves the selected flag, stores the new filter in
     * mSongType, styles the closed spinner view, then reloads the first page and scrolls to the
     * top.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        clearLastSelectedItem();
        // Each instance of this fragment keeps its own mSongType; the value set here is what the
        // next fetchSongs call sends.
        mSongType = mFilterList.get(position).getId();
        AnyFontTextView textView = view.findViewById(R.id.mini_player_title);
        // Picking "All" makes the closed spinner show the prompt text at index 0 instead of the
        // word "All".
        if (mFilterList.get(position).getName().equalsIgnoreCase(getString(R.string.all))) {
            textView.setText(mFilterList.get(0).getName());
        }
        ImageView itemIcon = view.findViewById(R.id.item_select_rb);
        ImageView imageView = view.findViewById(R.id.arrow_indicator);
        View viewDiv = view.findViewById(R.id.divider);
        viewDiv.setVisibility(View.GONE);
        // Styles the closed spinner view: no divider, orange text, no radio icon and a down arrow.
        textView.setTextColor(getResources().getColor(R.color.very_soft_orange));
        itemIcon.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.w_arrow_down);
        imageView.setVisibility(View.VISIBLE);
        // The prompt and "all" share the id "all", so picking the prompt at 0 flags the "all"
        // entry at 1 instead.
        if (position == 0) {
            position = 1;
        }

        mFilterList.get(position).setIsSelected(true);
        // The reload goes through validateToken with skip 0, so the adapter's rows are replaced
        // rather than appended.
        validateToken(DEITY_SONGS, 0);

        if (mSongsListView != null) {
            mSongsListView.scrollToPosition(0);
        }
    }

    /**
     * Clears the selected flag on the first flagged entry. Stopping at the first match is enough,
     * because onItemSelected always clears before it sets a new flag.
     */
    private void clearLastSelectedItem() {
        int position = 0;
        for (DeitySongFilterType data : mFilterList) {
            if (data.isSelected()) {
                mFilterList.get(position).setIsSelected(false);
                break;
            }
            position++;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do here
    }
}
