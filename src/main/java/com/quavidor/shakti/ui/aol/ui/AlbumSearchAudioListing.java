/*
 * Shows one album's audio tracks in a fragment: a header with artwork, title, artists and track
 * count, and a paged list of songs that can be played, favourited, downloaded, shared or added to
 * a playlist. The album's details arrive as fragment arguments, which onAttach copies into fields
 * before onCreateView builds the header from them. Each page load passes the network check and
 * token renewal in validateToken, then goes through fetchSongList into handleSuccessResponse or
 * handleFailureResponse, which append to or annotate the shared SongsAdapter. Playback, favourite
 * and download callbacks from the player base class and the adapter all update that same adapter,
 * so it is the one list every path reads and writes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.LinearLayoutManager;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Album;
import com.quavidor.shakti.model.Artist;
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
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Acts as the row listener for SongsAdapter and as the back-button click listener, and receives
 * media-session and download callbacks through BasePlayerFragment.
 */
public class AlbumSearchAudioListing extends BasePlayerFragment implements View.OnClickListener, OnPlayPauseButtonClickListener,
        OnMenuItemClickListener {

    /**
     * Filled from the "deityId" argument and sent as the story id on every song-list request.
     */
    private String mStoryId;
    /**
     * fetchSongList rewrites "all" (any case) to "" the first time it runs, and the empty value is
     * what every later page request sends.
     */
    private String mSearchType;
    private static final String TAG = AlbumSearchAudioListing.class.getSimpleName();
    private AnyFontTextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private ProgressBar mProgressBar;
    private ImageView mSquareImage, mBlurBackground;
    private TextView mAlbumTitleTv, mAlbumSubTitleTv, mTrackCountTv;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Also read by initView for both header images, so it must be set by onAttach before the view
     * is created; null makes the header fall back to the default drawable.
     */
    public String mImageUrl;
    private RecyclerView mAudioRecyclerView;
    private SongsAdapter mSongsAdapter;
    private LinearLayoutManager mLinearlayoutManager;
    private BitmapPool mPool;
    private String mAlbumId, mAlbumName;
    /**
     * Drives the singular or plural label in setHeaderTitle.
     */
    private int mTrackCount = 0;
    /**
     * Holds the row whose menu was last opened; -1 means no menu has been opened, and
     * updateDownloadInfo does nothing in that state.
     */
    private int mOpenedMenuPosition = -1;
    /**
     * onAttach replaces this list with the parcelled artists from the arguments.
     */
    private ArrayList<Artist> mArtistList = new ArrayList<>();

    /**
     * Packs the album's story id, search type, id, name, thumbnail, artists and track count into
     * arguments under fixed keys, which onAttach reads back by the same keys, so a renamed key on
     * one side silently leaves the field unset. The objects.story reference must be non-null
     * because its storyId is read directly.
     */
    public static AlbumSearchAudioListing create(Album objects, String searchType) {
        AlbumSearchAudioListing fragment = new AlbumSearchAudioListing();
        Bundle bundle = new Bundle();
        bundle.putString("deityId", objects.story.storyId);
        bundle.putString("media_types", searchType);
        bundle.putString("album_id", objects.albumId);
        bundle.putString("album_name", objects.albumName);
        bundle.putString("thumb_nail_url", objects.thumbnail);
        bundle.putParcelableArrayList("parcel", objects.artistsList);
        bundle.putInt("track_count", objects.trackCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before handleToolbar, but only handleToolbar assigns mMediaRouteButton, so
        // setMediaRouteButton has to come after both.
        View view = inflater.inflate(R.layout.fragment_album_search_audio_list, container, false);
        initView(view);
        handleToolbar(view);
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    private void initView(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mSquareImage = view.findViewById(R.id.header_square_image);
        mBlurBackground = view.findViewById(R.id.header_blur_image);
        mAlbumTitleTv = view.findViewById(R.id.album_title);
        mAlbumSubTitleTv = view.findViewById(R.id.album_sub_title);
        mTrackCountTv = view.findViewById(R.id.album_track_count);

        // Replaces the pool onAttach already took from the same Glide singleton.
        mPool = Glide.get(getActivity()).getBitmapPool();
        mLinearlayoutManager = new LinearLayoutManager(getActivity());

        mAudioRecyclerView = view.findViewById(R.id.album_search_recycler_view);

        // Change animations are turned off so the many notifyItemChanged and notifyDataSetChanged
        // calls from playback and download updates redraw rows in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = mAudioRecyclerView.getItemAnimator();
        if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mAudioRecyclerView.setLayoutManager(mLinearlayoutManager);
        mAudioRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .colorResId(R.color.very_soft_orange_20)
                        .marginResId(R.dimen.dimen_20_dp, R.dimen.dimen_20_dp)
                        .sizeResId(R.dimen.dimen_1_dp)
                        .build());
        // The adapter starts empty; rows arrive only through addData after the first page loads.
        mSongsAdapter = new SongsAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(), BaseFragment.FragmentType.GENERAL);
        mAudioRecyclerView.setAdapter(mSongsAdapter);

        // The scroll listener needs the layout manager and the adapter in place first, so this
        // follows their setup.
        setPagination();
        mSongsAdapter.setPlayPauseSongListener(this);
        mSongsAdapter.setOnMenuItemClickListener(this);
        // These header calls rely on the fields onAttach copied from the arguments.
        setArtistBlurImage(mImageUrl);
        setArtistImage(mImageUrl);
        setHeaderTitle();
    }

    /**
     * Set Header Name
     */
    private void setHeaderTitle() {
        // With mTrackCount 3 the count view reads "(3 " followed by the tracks_text string and
        // ")", while 0 or 1 use the singular track_text, since only counts above 1 take the
        // plural.
        mAlbumTitleTv.setText(mAlbumName);
        String artistName = getArtistName(mArtistList);
        mAlbumSubTitleTv.setText(artistName);
        String trackCount;
        if(mTrackCount > 1)
            trackCount = mTrackCount + " " + getString(R.string.tracks_text);
        else
            trackCount = mTrackCount + " " + getString(R.string.track_text);
        mTrackCountTv.setText("(" + trackCount + ")");
    }

    /**
     * Joins artist names with ", ", so artists "A" and "B" give "A, B". A null or empty list
     * yields "". While the result is still empty the next name replaces it without a separator, so
     * a first artist with an empty name leaves no leading comma.
     */
    private String getArtistName(List<Artist> objects) {
        String trackArtistName = "";
        if (objects != null && objects.size() > 0) {
            for (Artist artist : objects) {
                if (TextUtils.isEmpty(trackArtistName))
                    trackArtistName = artist.getArtistsName();
                else
                    trackArtistName = trackArtistName + ", " + artist.getArtistsName();
            }
        }
        return trackArtistName;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here, before onCreateView, because initView and handleToolbar use
        // these fields to fill the header and toolbar.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStoryId = bundle.getString("deityId");
            mSearchType = bundle.getString("media_types");
            mAlbumId = bundle.getString("album_id");
            mAlbumName = bundle.getString("album_name");
            mImageUrl = bundle.getString("thumb_nail_url");
            mArtistList = bundle.getParcelableArrayList("parcel");
            mTrackCount = bundle.getInt("track_count");
        }
        mPool = Glide.get(context).getBitmapPool();
    }

    /**
     * Sets the toolbar title to the album name, wires the back button to onClick and hides the
     * search button and notification badge.
     */
    private void handleToolbar(View rootView) {
        AnyFontTextView header = rootView.findViewById(R.id.tool_bar_title);
        header.setText(mAlbumName);
        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        rootView.findViewById(R.id.search_button).setVisibility(View.GONE);
        rootView.findViewById(R.id.notification_badge).setVisibility(View.GONE);

        mMediaRouteButton = rootView.findViewById(R.id.media_route_button);
    }

    private void setPagination() {
        // Each time the listener asks for another page, the offset is page times 20, so page 2
        // requests skip 40; the request then goes through the same token check as the first page.
        mAudioRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(mLinearlayoutManager) {
            @Override
            public void onLoadMore(int page) {
                final int skip = page * 20;
                validateToken(skip);
            }
        });
    }

    /**
     * Renews the session token before any song request. The isAdded checks drop the callback if
     * the fragment has been detached in the meantime, because the following steps need an attached
     * activity and views. A failed renewal logs the user out and opens the login screen.
     */
    private void validateToken(final int skip) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) return;
                    fetchSongList(skip);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            // Offline, only the first page shows the empty layout; later pages are ignored, as in
            // fetchSongList.
            if (skip > 0) return;
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_data_to_display);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initializeUi() {
        // The first page always uses offset 0, which is also the only offset allowed to show the
        // empty layout.
        final int skip = 0;
        validateToken(skip);
    }

    /**
     * Get album songs from network
     */
    private void fetchSongList(final int skip) {
        // The connection is checked again here because the token renewal may have taken time.
        // Offline, a later page returns quietly and leaves the rows already shown.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // Comparing against "all" makes mSearchType a required non-null argument.
            if (mSearchType.equalsIgnoreCase("all")) {
                mSearchType = "";
            }
            final NetworkManager manager = NetworkManager.getInstance(getActivity());
            manager.performAolSongsListRequest(getActivity(), mStoryId, mSearchType, mAlbumId, skip,
                    new ResponseCallback<GenericResponse<ArrayList<SongModel>>>() {

                        @Override
                        public void success(GenericResponse<ArrayList<SongModel>> objects) {
                            if (!isAdded()) return;
                            handleSuccessResponse(objects, skip);
                        }

                        @Override
                        public void failure(ErrorResponse objects) {
                            if (!isAdded()) return;
                            // A failed later page is ignored so that rows already loaded stay
                            // visible; only a failed first page replaces the list area with a
                            // message.
                            if (skip > 0) return;
                            handleFailureResponse(objects, skip);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }, TAG
            );
        } else {
            if (skip > 0) return;
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_data_to_display);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleSuccessResponse(GenericResponse<ArrayList<SongModel>> objects, int skip) {
        // A null, invalid or empty response ends paging quietly for later pages, but on the first
        // page it hides the spinner and shows the empty view. Otherwise MediaDownloadManager
        // attaches each song's download id before the rows are appended.
        if (objects == null || !objects.isValidResponse() || objects.getData().size() <= 0) {
            if (skip > 0) return;
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mSongsAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), objects.getData()));
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the server's debug message when the error carries one, and the generic no-data text
     * otherwise; the empty layout becomes visible either way.
     */
    private void handleFailureResponse(ErrorResponse objects, int skip) {
        if (objects == null || !objects.isErrorResponseAvailable()) {
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setText(objects.meta.debugMessage);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a one-button alert through the host activity's listener; the positive action only
     * closes the dialog.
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
     * Left empty; handleToolbar hides the notification badge in this screen.
     */
    @Override
    protected void updateNotificationCount(int count) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {
    }

    /**
     * Logs out through the host first, then starts LoginActivity on top. Used when token renewal
     * fails and when an unsubscribed user taps favourite, download or add to playlist.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * A null url loads nothing, leaving the blur background as the layout sets it. Ten-inch
     * tablets get a stronger blur, radius 10 with sampling 2, than other devices, which use radius
     * 5 with sampling 1.
     */
    private void setArtistBlurImage(String artistImage) {
        if (artistImage != null) {
            if (Utils.is10InchTablet(getActivity())) {
                RequestOptions options = new RequestOptions();
                options.transform(new BlurTransformation(10, 2));
                options.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity()).load(artistImage)
                        .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                        .apply(options)
                        .into(mBlurBackground);
            } else {
                RequestOptions options = new RequestOptions();
                options.transform(new BlurTransformation(5, 1));
                options.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity()).load(artistImage)
                        .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                        .apply(options)
                        .into(mBlurBackground);
            }
        }
    }

    /**
     * Loads the album thumbnail centre-cropped over the default placeholder, or the default
     * drawable itself when the url is null. Any exception thrown while the Glide request is built
     * is caught and printed, so the header stays as it was.
     */
    private void setArtistImage(String artistImage) {
        if (artistImage != null) {
            try {
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                options.placeholder(R.drawable.shakti_default);
                options.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity())
                        .load(artistImage)
                        .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                        .apply(options)
                        .into(mSquareImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                options.placeholder(R.drawable.shakti_default);
                options.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity())
                        .load(R.drawable.shakti_default)
                        .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                        .apply(options)
                        .into(mSquareImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void updateDownloadInfo() {
        // Runs only after a row menu has been opened and while the activity and adapter exist.
        // Every row gets its download status from the database for the current user.
        if (mOpenedMenuPosition < 0 || getActivity() == null || mSongsAdapter == null)
            return;
        ArrayList<MediaModel> mediaModels = mSongsAdapter.getAdapterData();
        if (mediaModels.isEmpty()) return;

        int i = 0;
        for (MediaModel mediaModel : mediaModels) {
            int downloadStatus = DatabaseHelper.getHelperInstance(getActivity())
                    .getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
            mediaModel.setDownloadStatus(downloadStatus);

            // 3: download in progress
            if (downloadStatus == 3) {
                // Progress is refreshed only for rows in progress, and only the row whose menu is
                // open is redrawn. With the menu open on row 2 and rows 1 and 2 in progress, both
                // get new progress values but only row 2 is re-bound.
                mediaModel.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), mediaModel.getId(), mediaModel.getMediaDownloadId()));
                if (mOpenedMenuPosition == i) {
                    mSongsAdapter.notifyItemChanged(i);
                }
            }
            i++;
        }
    }

    /**
     * Notification callback
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        // The notification may arrive off the main thread, so the adapter update is posted to the
        // UI thread. The activity is checked again inside the Runnable because the fragment can
        // detach before it runs.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mSongsAdapter != null) {
                        // A copy of the adapter's list is passed to addDownloadIdSong, and
                        // updateData then replaces the rows with the returned list, which carries
                        // the current download ids.
                        ArrayList<MediaModel> songList = new ArrayList<>(mSongsAdapter.getAdapterData());
                        if(getActivity() == null)
                            return;
                        List<MediaModel> musicProviders = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songList);
                        mSongsAdapter.updateData(musicProviders);
                    }
                }
            });
    }

    @Override
    protected int getInitialDelay() {
        // Returns the fragment transition duration from resources as the base class's initial
        // delay.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
        // A null metadata change is ignored; otherwise every row is redrawn so each can re-check
        // the current item against the media controller.
        if (mediaMetadata == null) {
            return;
        }
        mSongsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Any playback state change redraws all rows so their play or pause icons match the new
        // state.
        mSongsAdapter.notifyDataSetChanged();
    }

    /**
     * On changes of Favorite status.
     *
     * @param mediaId  media id
     * @param favorite favorite status
     * @param isLiked  isLiked status
     */
    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean favorite, boolean isLiked) {
        // Applies a favourite change reported for a media id to the matching row in the adapter.
        mSongsAdapter.updateFavoriteStatus(mediaId, favorite);
    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean bookmark) {
    }

    @Override
    public void onFavoriteIconClick(MediaModel objectsData, int pos) {
        // Unsubscribed users are sent to login instead. Only SongModel rows can be favourited
        // here; chapters, videos or a null item are ignored.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
            return;
        }
        if (objectsData != null && getActivity() != null) {
            if (objectsData instanceof SongModel) {
                validateTokenForFavOrUnFav(pos, (SongModel) objectsData);
            }
        }
    }

    /**
     * Offline, the request is never sent and the row's favourite flag is inverted at once, the
     * same outcome as a failed request.
     */
    private void validateTokenForFavOrUnFav(final int position, final SongModel mediaItem) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) return;
                    performFavOrUnFavSong(position, mediaItem);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(mediaItem, position);
        }
    }

    @Override
    protected void onVideoMetaChanged(Video metadataCompat) {
    }

    @Override
    protected void onVideoCastPlayStateChanged(int playState, int remoteRepeatMode) {
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
    }

    /**
     * Fav/UnFav song
     *
     * @param position song position
     * @param song     song object
     */
    private void performFavOrUnFavSong(final int position, final SongModel song) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            final NetworkManager manager = NetworkManager.getInstance(getActivity());
            // Sends the song's current isFavorited value with the request, so the flag must hold
            // the state the user has just chosen when this runs.
            manager.favOrUnFavSong(getActivity(), song.getId(), song.isFavorited(),
                    song.getMediaType(), new ResponseCallback<GenericResponse<Favourite>>() {
                        @Override
                        public void success(GenericResponse<Favourite> objects) {
                            if (!isAdded()) return;
                            handleFavOrUnFavSuccessResponse(objects, song, position);
                        }

                        @Override
                        public void failure(ErrorResponse objects) {
                            if (!isAdded()) return;
                            // The two error codes from Constants end the call without touching the
                            // row, so its flag stays as it is; any other error, or an error with
                            // no details, inverts the flag.
                            if (objects != null && objects.isErrorResponseAvailable()
                                    && (objects.meta.code == Constants.FAVOURITE_ERROR_CODE || objects.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                                return;
                            }
                            handleFavoriteOrUnFavoriteFailure(song, position);
                        }
                    }, TAG
            );
        } else {
            handleFavoriteOrUnFavoriteFailure(song, position);
        }
    }

    /**
     * Fav Song API Success Response Callback
     *
     * @param objects  response
     * @param song     song object
     * @param position song position
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> objects,
                                                 SongModel song, int position) {
        // An invalid or null body counts as a failure; a valid one is reported through
        // notifyFavoriteStatus in the base class.
        if (objects == null || !objects.isValidResponse())
            handleFavoriteOrUnFavoriteFailure(song, position);
        else {
            notifyFavoriteStatus(song);
        }
    }

    /**
     * Fav/UnFav Song API Failed Response Callback
     */
    private void handleFavoriteOrUnFavoriteFailure(SongModel song, int position) {
        // Inverts the song's favourited flag and redraws that row at the given position in the
        // adapter.
        song.setFavorited(!song.isFavorited());
        mSongsAdapter.updateSongDataItem(song, position);
    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        // Sharing needs no subscription or network check here; ShareHelper takes the row's media
        // model as it is.
        ShareHelper.shareMedia(getActivity(), mediaModel);
    }

    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {
        // Downloads need a subscription; unsubscribed users go to login. A song whose status is
        // already 1 is left alone, with no message and no refresh.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
            return;
        }
        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity())
                .getDownloadStatus(mediaModel.getId(), PreferenceUtils.getUserId(getActivity()));
        // 1: already downloaded
        if (downloadStatus != 1) {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                // With the wifi-only setting on, a download starts only over wifi and mobile data
                // shows an explanatory alert. With it off, any connection will do. A false result
                // from startDownload shows the download-failed alert.
                if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        boolean isStart = MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel);
                        if (!isStart)
                            showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                    } else {
                        showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header), getString(R.string.you_enabled_songs_download_over_wifi_only));
                    }
                } else {
                    boolean isStart = MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel);
                    if (!isStart)
                        showMessage(getResources().getString(R.string.download_failed_title), getResources().getString(R.string.download_failed));
                }
            } else {
                showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            }

            // The rows are refreshed with download ids after every attempt, including offline and
            // failed ones, so their download icons match what MediaDownloadManager now holds.
            if(mSongsAdapter != null) {
                ArrayList<MediaModel> songList = new ArrayList<>(mSongsAdapter.getAdapterData());
                if (getActivity() == null)
                    return;
                List<MediaModel> musicProviders = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songList);
                mSongsAdapter.updateData(musicProviders);
            }
        }
    }


    @Override
    public void onMenuIconClick(MediaModel mediaModel, int pos) {
        // Remembers the row for updateDownloadInfo. When the row is the last visible one, the list
        // scrolls smoothly to bring it fully into view.
        mOpenedMenuPosition = pos;
        if (pos == mLinearlayoutManager.findLastVisibleItemPosition()) {
            mLinearlayoutManager.setSmoothScrollbarEnabled(true);
            mAudioRecyclerView.smoothScrollToPosition(pos);
        }
    }

    @Override
    public void onDeleteIconClick(MediaModel objectsData, int position) {
    }

    @Override
    public void onAddToPlaylistClick(MediaModel objectsData, int pos) {
        // Unsubscribed users go to login; otherwise the row is parcelled into the dialog's
        // arguments and the dialog is shown on the activity's fragment manager.
        if (!Utils.getIsUserSubscribed(getActivity())) {
            launchLoginScreen();
            return;
        }

        final AddToPlayListDialog dialog = new AddToPlayListDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(getMediaModel(objectsData, bundle));
        dialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel objectsData, int position) {
    }

    /**
     * SongModel, Chapter and Video all go under the same "song" key. Any other MediaModel type
     * leaves the bundle empty.
     */
    private Bundle getMediaModel(final MediaModel mediaModel, Bundle bundle) {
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
    public void onPlaylistClicked(MediaModel objectsData) {

    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist data, boolean forPlaylist) {

    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onPlayPauseButtonClick(String mediaId) {

        // Without a known playback state the tap is ignored.
        PlaybackStateCompat currentState = getPlaybackState();
        if (currentState == null) {
            return;
        }
        int state = currentState.getState();
        // In idle, paused, stopped or error states, and for the custom 777 state, a non-empty
        // media id starts playback of that item from the adapter's current song list. While
        // playing or buffering, tapping the current item pauses it and tapping any other item
        // switches to it. Other states fall through and do nothing.
        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
            case 777:
                if (!TextUtils.isEmpty(mediaId))
                    playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                boolean isCurrentPlaying = isCurrentPlaying(mediaId);
                if (isCurrentPlaying)
                    pause();
                else if (!TextUtils.isEmpty(mediaId))
                    playFromMediaId(mSongsAdapter.getSongsList(), mediaId, false);
                break;
            default:
        }
    }
}
