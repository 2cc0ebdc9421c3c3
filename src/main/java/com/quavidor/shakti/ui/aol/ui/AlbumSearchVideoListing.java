/*
 * Shows the header for one album (blurred background, square cover, title, artist names and track
 * count) and hosts a VideoListFragment child that lists the album's videos. create packs the
 * album's fields into arguments, onAttach copies them into fields, and onCreateView builds the
 * header, the toolbar and the cast button from them before adding the child. Most player, playback
 * and menu callbacks have empty bodies. Only the back button and the notification count do any
 * work.
 */
package com.quavidor.shakti.ui.aol.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.model.Album;
import com.quavidor.shakti.model.Artist;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnPlayPauseButtonClickListener;
import com.quavidor.shakti.ui.videos.VideoListFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class AlbumSearchVideoListing extends BasePlayerFragment implements View.OnClickListener, OnPlayPauseButtonClickListener, OnMenuItemClickListener {
    /**
     * This value is also the tag of the child video list fragment, which addVideoListFragment uses
     * to find an existing child.
     */
    private String TAG = AlbumSearchVideoListing.class.getSimpleName();
    private ImageView mBlurBackground;
    private ImageView mSquareImage;
    public String mImageUrl;
    private BitmapPool mPool;
    private String mAlubumId;
    private String mStoryId;
    private TextView mAlbumTitleTv;
    private TextView mAlbumSubTitleTv;
    private TextView mTrackCountTv;
    private String mAlbumName;
    private MediaRouteButton mMediaRouteButton;
    private int mTrackCount = 0;
    private ArrayList<Artist> mArtistList = new ArrayList<>();
    private String mSearchType;


    /**
     * album.story must be non-null, since its storyId is read directly. The story id is stored
     * under "deityId" and the search type under "media_types", and onAttach reads them back under
     * those keys.
     */
    public static AlbumSearchVideoListing create(Album album,String mSearchType) {
        AlbumSearchVideoListing fragment = new AlbumSearchVideoListing();
        Bundle bundle = new Bundle();
        bundle.putString("deityId", album.story.storyId);
        bundle.putString("album_id", album.albumId);
        bundle.putString("album_name", album.albumName);
        bundle.putString("media_types", mSearchType);
        bundle.putString("thumb_nail_url", album.thumbnail);
        bundle.putParcelableArrayList("parcel", album.artistsList);
        bundle.putInt("track_count", album.trackCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getInitialDelay() {
        // No initial delay is applied before this screen's UI is set up.
        return 0;
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle data) {

    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // getView returns null until onCreateView has returned, so early calls pass a null view.
        View v = getView();
        setNotificationCount(v, notificationCount);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void onBookmarkedChanges(String id, boolean bookmarked) {

    }

    @Override
    protected void onFavoriteStatusChanged(String id, boolean favorite, boolean isCurrentSong) {

    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {

    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoMetaChanged(Video meta) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int castState, int prevState) {

    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initView uses fields set in onAttach, and handleToolbar assigns
        // mMediaRouteButton before setMediaRouteButton receives it. Swapping those two calls would
        // pass a null button.
        View view = inflater.inflate(R.layout.fragment_album_search_video_list, container, false);
        initView(view);
        handleToolbar(view);
        setMediaRouteButton(mMediaRouteButton);
        addVideoListFragment();
        return view;
    }

    private void handleToolbar(View view){
        AnyFontTextView toolBarTitle = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(mAlbumName);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        // Search and the notification badge are hidden on this screen. The back button routes to
        // onClick.
        view.findViewById(R.id.search_button).setVisibility(View.GONE);
        view.findViewById(R.id.notification_badge).setVisibility(View.GONE);
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        // If "parcel" is missing, mArtistList becomes null. getArtistName handles that by
        // returning an empty string.
        if(arguments !=  null) {
            mAlubumId = arguments.getString("album_id");
            mStoryId = arguments.getString("deityId");
            mSearchType = arguments.getString("media_types");
            mAlbumName = arguments.getString("album_name");
            mImageUrl = arguments.getString("thumb_nail_url");
            mArtistList = arguments.getParcelableArrayList("parcel");
            mTrackCount = arguments.getInt("track_count");
        }
    }

    /**
     * The child is added through getChildFragmentManager, so its lifecycle is tied to this
     * fragment, and it is added only once. It is tagged with this class's TAG.
     */
    private void addVideoListFragment() {
        if (getChildFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }
        // The child receives the same story id, album id and search type this fragment got from
        // its arguments.
        VideoListFragment videoListFragment = VideoListFragment.create(mStoryId, mAlubumId, mSearchType, true);
        videoListFragment.setIsInPlayer(false);
        FragmentTransaction videoListTransaction = getChildFragmentManager().beginTransaction();
        videoListTransaction.add(R.id.album_video_list_container, videoListFragment, TAG).commit();
    }

    private void initView(View view) {
        mSquareImage = (ImageView) view.findViewById(R.id.header_square_image);
        mBlurBackground = (ImageView) view.findViewById(R.id.header_blur_image);
        mAlbumTitleTv = (TextView) view.findViewById(R.id.album_title);
        mAlbumSubTitleTv = (TextView) view.findViewById(R.id.album_sub_title);
        mTrackCountTv = (TextView) view.findViewById(R.id.album_track_count);
        mPool = Glide.get(getActivity()).getBitmapPool();
        // Both image loads read the thumbnail URL from the arguments, so initView must run after
        // onAttach.
        setArtistBlurImage(mImageUrl);
        setArtistImage(mImageUrl);
        setHeaderTitle();
    }

    private void setHeaderTitle(){
        String trackCount = "";
        mAlbumTitleTv.setText(mAlbumName);
        mAlbumSubTitleTv.setText(getArtistName(mArtistList));
        // Only counts above 1 use the plural label, so 0 and 1 both use the singular one. For
        // example, 3 becomes "(3 " plus tracks_text plus ")".
        if(mTrackCount > 1){
            trackCount = mTrackCount+" "+getString(R.string.tracks_text);
        }else{
            trackCount = mTrackCount+" "+getString(R.string.track_text);
        }
        mTrackCountTv.setText("(" + trackCount + ")");
    }

    /**
     * Joins artist names with ", ". For example, artists A and B give "A, B". A null or empty list
     * gives "".
     */
    private String getArtistName(List<Artist> mArtistsList){
        String mArtistName = "";
        if (mArtistsList != null && mArtistsList.size() > 0) {
            for (Artist artistName : mArtistsList) {
                if (TextUtils.isEmpty(mArtistName)) {
                    mArtistName = artistName.getArtistsName();
                } else {
                    mArtistName = mArtistName + ", " + artistName.getArtistsName();
                }
            }
        }
        return mArtistName;
    }

    private void setArtistBlurImage(String imageUrl) {
        // A null URL skips the blur entirely and leaves the background as it is. Ten-inch tablets
        // get a stronger blur radius and sampling (10, 2) than other devices (5, 1).
        if (imageUrl != null) {
            if (Utils.is10InchTablet(getActivity())) {
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new BlurTransformation(10, 2));
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity())
                        .load(mImageUrl)
                        .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                        .apply(requestOptions)
                        .into(mBlurBackground);

            } else {
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new BlurTransformation(5, 1));
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity())
                        .load(imageUrl)
                        .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                        .apply(requestOptions)
                        .into(mBlurBackground);
            }
        }
    }

    private void setArtistImage(String imageUrl) {
        // A null URL falls back to the default drawable. Any exception from either load is printed
        // and swallowed, so a failure leaves the view unchanged.
        if (imageUrl != null) {
            try {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.centerCrop();
                requestOptions.placeholder(R.drawable.shakti_default);
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity())
                        .load(imageUrl)
                        .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                        .apply(requestOptions)
                        .into(mSquareImage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            try {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.centerCrop();
                requestOptions.placeholder(R.drawable.shakti_default);
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity())
                        .load(R.drawable.shakti_default)
                        .apply(requestOptions)
                        .into(mSquareImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayPauseButtonClick(String mediaUri) {
    }

    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {
    }

    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int position) {
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int position) {
    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {

    }

    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, in handleToolbar, and it
        // delegates to the activity's back handling.
        switch (view.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }
}
