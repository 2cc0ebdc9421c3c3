/*
 * Binds a list of video items to RecyclerView rows whose layout and extra controls depend on the
 * FragmentType given at construction, with every row sharing the base view holder's title,
 * thumbnail, play/pause icon, slide-out menu and download views. Each bind fills the row's text
 * and thumbnail and sets its menu state, then wires click listeners that either call the
 * registered item or menu listeners or post a usage-over notification when Utils.allowSampling
 * refuses. It then refreshes the play/pause icon from the local VideoController or, while a video
 * is being cast, from the cast queue and the stored cast state. Menu state is split between each
 * item's menu-clicked flag and the adapter's last-opened position and holder, which the menu click
 * and closeMenuList keep in step. The item list is the caller's own ArrayList, mutated in place by
 * the data methods.
 */
package com.quavidor.shakti.ui.videos;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.ui.VideoController;
import com.quavidor.shakti.ui.chromecast.QueueDataProvider;
import com.quavidor.shakti.ui.common.BaseFragment.FragmentType;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnVideoItemClickListener;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

/**
 * Casts every holder to ListHeaderViewHolder and, per fragment type, to its subclass, which holds
 * only because onCreateViewHolder picks the holder class from the same FragmentType.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = VideoListAdapter.class.getSimpleName();
    private OnVideoItemClickListener mOnVideoItemClickListener;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Same list object the caller passed in, so setData, addData and updateData change the
     * caller's list as well.
     */
    private ArrayList<MediaModel> mVideoList;
    private final VideoController mVideoController;
    private final FragmentType mFragmentType;
    /**
     * Last cast player state passed to setCastPlaybackState; applied only to the row whose id
     * matches the item now casting.
     */
    private int mCastPlayerState;
    /**
     * Adapter position of the row whose menu was opened by a click, or -1 when no menu is open.
     */
    private int mLastOpenedMenuPosition = -1;
    /**
     * Holder whose menu was last opened, by a click or by a rebind; the menu click and
     * closeMenuList collapse it directly and then null it.
     */
    private ListHeaderViewHolder mLastVisibleItemHolder;
    /**
     * While true, playlist-detail rows swap their menu icon for the delete icon.
     */
    private boolean mPlayListEditMode;

    /**
     * Edit mode starts off; listeners stay null until the setters are called, and every click path
     * checks for null before calling them.
     */
    public VideoListAdapter(ArrayList<MediaModel> list,
                            VideoController videoController, FragmentType fragmentType) {
        this.mVideoList = list;
        this.mVideoController = videoController;
        this.mFragmentType = fragmentType;
        mPlayListEditMode = false;
    }

    /**
     * Holder class and layout follow the fragment type alone, so viewType is ignored and all rows
     * of one adapter look alike; a null fragment type, or one outside these four cases, yields
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mFragmentType == null) {
            return null;
        }
        switch (mFragmentType) {
            case GENERAL:
                view = inflater.inflate(R.layout.video_item_layout, viewGroup, false);
                return new ListHeaderViewHolder(view);
            case MY_FAVORITE:
                view = inflater.inflate(R.layout.my_fav_video_list_item, viewGroup, false);
                return new FavoriteVideoListViewHolder(view);
            case MY_OFFLINE:
                view = inflater.inflate(R.layout.my_download_video_list_item, viewGroup, false);
                return new MyDownloadListViewHolder(view);
            case MY_PLAYLIST_DETAIL:
                view = inflater.inflate(R.layout.my_video_play_list_detail, viewGroup, false);
                return new MyPlayListDetailViewHolder(view);
        }
        return null;
    }

    /**
     * Rebuilds the whole row on each bind, because recycled holders keep the listeners, icons and
     * visibility left by the item they showed before.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Initialization of viewholder ui related items
        final MediaModel item = mVideoList.get(position);
        // Safe for every holder from onCreateViewHolder, since each of its holder classes extends
        // ListHeaderViewHolder.
        final ListHeaderViewHolder viewHolder = (ListHeaderViewHolder) holder;

        // Set data to the ui item
        setDataToUI((Video) item, viewHolder);

        // Set menu item data
        if (item.isMenuClicked()) {
            // Rows bound with their menu flag set reopen without animation, so a scrolled-back row
            // shows the open menu at once.
            openMenu(viewHolder, false, item, position);
        } else {
            collapseMenu(viewHolder, false);
        }

        // Thumbnail click listener
        handleThumbnailClick(item, viewHolder);

        // Video info click listener
        handleVideoInfoContainerClick(item, viewHolder);

        // Menu icon click listener
        handleMenuIconClick(item, viewHolder, position);

        // Download menu click listener
        handleDownloadMenuClick(item, viewHolder);

        // Favourite menu click listener
        handleFavouriteMenuClick(item, viewHolder, position);

        // Share click listener
        handleShareMenuClick(viewHolder, item);

        // Separate buttons for favorite, offline and playlist detail screens
        handleSeparateButtonUI(holder, item, position);

        // Update Media played status like styling or icons(pause or play)
        updateVideoListStatus(item, viewHolder);

        // Update download status
        handelDownloadStatus(item, viewHolder);

        // Handle add to playlist menu
        handleAddToPlaylistMenuClick(item, viewHolder, position);
    }

    /**
     * On refusal the dialog bundle carries the media type and a login message; on approval the
     * item and its position go to onAddToPlaylistClick.
     */
    private void handleAddToPlaylistMenuClick(final MediaModel item,
                                              final ListHeaderViewHolder holder, final int position) {
        holder.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context == null) {
                    return;
                }
                // Check if user can still add to playlist or not
                if (Utils.allowSampling(context, false)) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onAddToPlaylistClick(item, position);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("media_types", "video");
                    String message = context.getString(R.string.login_to_add_video_to_playlist);
                    bundle.putString("message", message);
                    NotificationManager.getInstance()
                            .notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                }
            }
        });
    }

    /**
     * Rows in the two playlist fragment types keep their download views untouched.
     */
    private void handelDownloadStatus(MediaModel item, ListHeaderViewHolder viewHolder) {
        // Update download status only if fragment type is not PlayList related
        if (mFragmentType != FragmentType.MY_PLAYLIST_AUDIO &&
                mFragmentType != FragmentType.MY_PLAYLIST_VIDEO) {
            updateDownloadStatus(item, viewHolder);
        }
    }

    /**
     * Attaches the extra control of the favorite, offline and playlist-detail layouts; the GENERAL
     * layout has no extra control, so nothing is done for it.
     */
    private void handleSeparateButtonUI(RecyclerView.ViewHolder holder, MediaModel item, int position) {
        switch (mFragmentType) {
            case MY_FAVORITE:
                setMyFavFavoriteButtonClick((FavoriteVideoListViewHolder) holder, item, position);
                break;
            case MY_OFFLINE:
                setDeleteDownloadCheckboxClick((MyDownloadListViewHolder) holder, item, position);
                break;
            case MY_PLAYLIST_DETAIL:
                setMyPlayListDetailDeleteClick((MyPlayListDetailViewHolder) holder, item, position);
                break;
        }
    }

    /**
     * The cast queue decides the row state only while the cast manager is connected and the
     * casting media is a video; otherwise the local VideoController does.
     */
    private void updateVideoListStatus(MediaModel item, ListHeaderViewHolder viewHolder) {
        if (VideoCastManager.getInstance().isConnected()) {
            // Check if current media is of type video
            if (CastUtils.isCurrentCastingMediaIsVideo()) {
                updateCastPlaybackState(item, viewHolder);
            } else {
                mediaControllerStateHandler(item, viewHolder);
            }
        } else {
            mediaControllerStateHandler(item, viewHolder);
        }
    }

    /**
     * Handle the media controller state for list item
     *
     * @param item       list item
     * @param viewHolder viewholder for list item
     */
    private void mediaControllerStateHandler(MediaModel item, ListHeaderViewHolder viewHolder) {
        Context context = viewHolder.artistName.getContext();
        // State 0 matches PlaybackStateCompat.STATE_NONE, so rows in the playlist fragment types
        // always fall to the default case and show the play icon.
        int state = 0;
        if (mFragmentType != FragmentType.MY_PLAYLIST_AUDIO &&
                mFragmentType != FragmentType.MY_PLAYLIST_VIDEO) {
            state = getMediaPlayerState(item);
        }
        // Playing shows the pause icon, paused and any other state show the play icon, and
        // buffering leaves whatever icon the holder already has.
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                hidePlayPauseButtonAndSetPauseIcon(viewHolder);
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                // Keep the current icon while buffering
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                showPlayPauseButtonAndSetPlayIcon(viewHolder);
                break;
            default:
                showPlayPauseButtonAndSetPlayIcon(viewHolder);
        }
        setTextColorForTitleAndArtistName(viewHolder, context);
    }

    /**
     * Returns 0 unless the controller has a current video with this item's id and a non-null
     * playback state, so only the row of the current video ever reports playing or paused.
     */
    private int getMediaPlayerState(MediaModel item) {
        int state = 0;
        if (mVideoController != null
                && mVideoController.getVideoMeta() != null
                && mVideoController.getVideoMeta().getId().equals(item.getId())) {
            PlaybackStateCompat playbackStateCompat = mVideoController.getPlaybackState();
            if (playbackStateCompat != null) {
                state = playbackStateCompat.getState();
            }
        }
        return state;
    }

    /**
     * In edit mode the delete icon replaces the menu icon and reports the item and position
     * through onDeleteIconClick; otherwise the menu icon returns and the delete icon's old
     * listener is left but hidden.
     */
    private void setMyPlayListDetailDeleteClick(MyPlayListDetailViewHolder viewHolder,
                                                final MediaModel item, final int position) {
        if (mPlayListEditMode) {
            viewHolder.menuIcon.setVisibility(View.GONE);
            viewHolder.deleteSongFromPlayList.setVisibility(View.VISIBLE);
            viewHolder.deleteSongFromPlayList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onDeleteIconClick(item, position);
                    }
                }
            });
        } else {
            viewHolder.deleteSongFromPlayList.setVisibility(View.GONE);
            viewHolder.menuIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds every row so each playlist-detail row swaps its icons at once.
     */
    public void enablePlayListEditMode(boolean enable) {
        mPlayListEditMode = enable;
        notifyDataSetChanged();
    }

    /**
     * Show checkbox delete and handle checkbox click listener
     * This will work for My offline fragment only
     *
     * @param viewHolder viewholder of MyDownloadListViewHolder
     * @param item       list item
     */
    private void setDeleteDownloadCheckboxClick(final MyDownloadListViewHolder viewHolder,
                                                final MediaModel item,
                                                final int position) {
        //Set delete based on item's selection
        viewHolder.myDownloadDeleteIcon.setChecked(item.isDeleteSelected());
        // The checkbox is set from the flag before the flag flips: a selected item becomes
        // unchecked and unselected, so the view and the model end in the same state before the
        // listener sees the item.
        viewHolder.myDownloadDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isDeleteSelected()) {
                    viewHolder.myDownloadDeleteIcon.setChecked(false);
                } else {
                    viewHolder.myDownloadDeleteIcon.setChecked(true);
                }
                item.setDeleteSelected(!item.isDeleteSelected());
                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.onDeleteIconClick(item, position);
                }
            }
        });
        // An offline-screen item not yet offlined asks for a download; any other item, or any
        // other fragment type, opens the video.
        viewHolder.downloadIndicatorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentType == FragmentType.MY_OFFLINE && !item.isSongOfflined()) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onDownloadIconClick(item);
                    }
                } else {
                    if (mOnVideoItemClickListener != null) {
                        mOnVideoItemClickListener.onVideoItemClick((Video) item);
                    }
                }
            }
        });
    }

    /**
     * The heart image shows love_icon1 for a favorited item and love_icon2 otherwise, both at bind
     * time and after each click.
     */
    private void setMyFavFavoriteButtonClick(final FavoriteVideoListViewHolder viewHolder,
                                             final MediaModel item, final int position) {
        if (item.isFavorited()) {
            viewHolder.myFavoriteIcon.setImageResource(R.drawable.love_icon1);
        } else {
            viewHolder.myFavoriteIcon.setImageResource(R.drawable.love_icon2);
        }
        viewHolder.myFavoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Change status of the item and perform necessary action based on status
                item.setFavorited(!item.isFavorited());
                // The fav_clicked preference is only ever written as true, on a change to
                // favorited; unfavoriting leaves it as it was.
                if (item.isFavorited()) {
                    PreferenceUtils.saveBooleanIntoSharedPreference(viewHolder.myFavoriteIcon.getContext(),
                            "fav_clicked", true);
                    viewHolder.myFavoriteIcon.setImageResource(R.drawable.love_icon1);
                } else {
                    viewHolder.myFavoriteIcon.setImageResource(R.drawable.love_icon2);
                }
                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.onFavoriteIconClick(item, position);
                }
            }
        });
    }

    /**
     * Matches the info-container click: on the offline screen, a not-yet-offlined item asks for a
     * download when allowSampling passes with true, else posts the usage-over dialog without a
     * message; everything else opens the video.
     */
    private void handleThumbnailClick(final MediaModel item, final ListHeaderViewHolder viewHolder) {
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context == null) {
                    return;
                }
                if (mFragmentType == FragmentType.MY_OFFLINE && !item.isSongOfflined()) {
                    // Check if user can still download song
                    if (Utils.allowSampling(context, true)) {
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onDownloadIconClick(item);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("media_types", "video");
                        NotificationManager.getInstance()
                                .notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                    }
                } else {
                    if (mOnVideoItemClickListener != null) {
                        mOnVideoItemClickListener.onVideoItemClick((Video) item);
                    }
                }
            }
        });
    }

    /**
     * Same routing as the thumbnail, so tapping either part of the row behaves alike.
     */
    private void handleVideoInfoContainerClick(final MediaModel item,
                                               final ListHeaderViewHolder viewHolder) {
        viewHolder.videoInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context == null) {
                    return;
                }
                if (mFragmentType == FragmentType.MY_OFFLINE && !item.isSongOfflined()) {
                    // Check if user can still download song
                    if (Utils.allowSampling(context, true)) {
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onDownloadIconClick(item);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("media_types", "video");
                        NotificationManager.getInstance()
                                .notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                    }
                } else {
                    if (mOnVideoItemClickListener != null) {
                        mOnVideoItemClickListener.onVideoItemClick((Video) item);
                    }
                }
            }
        });
    }

    /**
     * Handle share menu click listener
     *
     * @param viewHolder list item
     * @param item       list item
     */
    private void handleShareMenuClick(ListHeaderViewHolder viewHolder, final MediaModel item) {
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A view with no context does nothing; otherwise the item goes to onShareIconClick
                // when a menu listener is set.
                if (view.getContext() == null) {
                    return;
                }
                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.onShareIconClick(item);
                }
            }
        });
    }

    /**
     * Handle favourite menu click listener
     *
     * @param item       list item
     * @param viewHolder list item viewholder
     * @param position   list item position
     */
    private void handleFavouriteMenuClick(final MediaModel item, final ListHeaderViewHolder viewHolder,
                                          final int position) {
        // The item's flag and the menu icon change here before the listener runs, so the row
        // already shows the new state; if allowSampling refuses, nothing changes and a login
        // message is posted instead.
        viewHolder.favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                if (context == null) {
                    return;
                }
                if (Utils.allowSampling(context, false)) {
                    // Change status of the item and perform necessary action based on status
                    item.setFavorited(!item.isFavorited());
                    if (item.isFavorited()) {
                        viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds
                                (0, R.drawable.menu_favourited_icon_selector, 0, 0);
                        PreferenceUtils.saveBooleanIntoSharedPreference(context, "fav_clicked", true);
                    } else {
                        viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds
                                (0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
                    }
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onFavoriteIconClick(item, position);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("media_types", "video");
                    String message = context.getString(R.string.login_to_add_video_as_fav);
                    bundle.putString("message", message);
                    NotificationManager.getInstance()
                            .notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                }
            }
        });
    }

    /**
     * Handle download menu click listener
     *
     * @param item       list item
     * @param viewHolder list item viewholder
     */
    private void handleDownloadMenuClick(final MediaModel item, ListHeaderViewHolder viewHolder) {
        // Unlike the thumbnail path, this download check runs on every fragment type and adds its
        // own login message to the dialog bundle.
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                if (context == null) {
                    return;
                }
                // Check if user can still download song
                if (Utils.allowSampling(context, true)) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onDownloadIconClick(item);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("media_types", "video");
                    String message = context.getString(R.string.login_to_offline_video);
                    bundle.putString("message", message);
                    NotificationManager.getInstance()
                            .notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                }

            }
        });
    }

    /**
     * Handle menu icon click listener
     *
     * @param item       list item
     * @param viewHolder list item viewholder
     * @param position   list item position
     */
    private void handleMenuIconClick(final MediaModel item, final ListHeaderViewHolder viewHolder,
                                     final int position) {
        // Only one menu stays open: clicking a row other than the recorded one first collapses the
        // recorded row without animation, then toggles the clicked row.
        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If previous menu status is opened, then collapse that menu
                if (mLastOpenedMenuPosition != -1 && mLastOpenedMenuPosition != position
                        && mLastOpenedMenuPosition < mVideoList.size()) {
                    // Example: menu open at position 2, click at 5; item 2's flag clears, the
                    // remembered holder collapses, and the position resets before item 5 opens and
                    // 5 is recorded.
                    MediaModel previousOpenMenuItem =
                            mVideoList.get(mLastOpenedMenuPosition);
                    if (previousOpenMenuItem != null) {
                        previousOpenMenuItem.setMenuClicked(false);
                        if (mLastVisibleItemHolder != null) {
                            // Update the list with collapsed menu
                            if (mOnMenuItemClickListener != null) {
                                // This call passes the newly clicked item with -1, not the item
                                // being collapsed.
                                mOnMenuItemClickListener.onMenuIconClick(item, -1);
                            }
                            collapseMenu(mLastVisibleItemHolder, false);
                            mLastVisibleItemHolder = null;
                            mLastOpenedMenuPosition = -1;
                        }
                    }
                }

                // Change the status of item menu and open the menu for the item
                item.setMenuClicked(!item.isMenuClicked());
                // Opening animates and reports the position only when the animation ends; closing
                // reports -1 at once and animates the collapse.
                if (item.isMenuClicked()) {
                    openMenu(viewHolder, true, item, position);
                    mLastOpenedMenuPosition = position;
                } else {
                    // Update the list with collapsed menu
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuIconClick(item, -1);
                    }
                    collapseMenu(viewHolder, true);
                    mLastOpenedMenuPosition = -1;
                }
            }
        });
    }

    /**
     * Set data to thw media item(Video)
     *
     * @param video      video item data
     * @param viewHolder video item viewholder
     */
    private void setDataToUI(Video video, ListHeaderViewHolder viewHolder) {
        // A null video leaves the row's previous text and image in place.
        if (video == null) {
            return;
        }
        Context context = viewHolder.videoTitle.getContext();

        // Set video title
        viewHolder.videoTitle.setText(video.getName());

        // Set artist name name
        viewHolder.artistName.setText(video.getArtistName());

        setTextColorForTitleAndArtistName(viewHolder, context);

        // Set favorate icon
        if (video.isFavorited()) {
            viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds
                    (0, R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds
                    (0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }

        // Glide fades the image in over a placeholder, center-crops it and caches it on disk; both
        // listener methods return false, so Glide still handles the failure or the image in its
        // own way.
        Glide.with(viewHolder.thumbnail.getContext())
                .load(UrlConstants.
                        getConstructedImageUrl(viewHolder.thumbnail.getContext(),
                                video.getThumbnail()))
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().placeholder(R.drawable.shakti_default))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(viewHolder.thumbnail);
    }

    /**
     * Change UI Elements visibility as per download status
     *
     * @param item       list item
     * @param viewHolder list item viewholder
     */
    private void updateDownloadStatus(MediaModel item,
                                      ListHeaderViewHolder viewHolder) {
        // Each case shows or hides the progress views and sets the item's download-clicked flag,
        // which at the end decides whether the offline button can be pressed.
        int status = item.getDownloadStatus();
        Log.e(TAG, "Download Status " + status);
        switch (status) {
            // The shown progress is capped at 95: a reported 97 shows 95, a reported 40 shows 40.
            case 3:
                showProgressView(viewHolder);
                int updateProgress = item.getDownloadProgress();
                item.setDownloadClicked(false);
                if (updateProgress >= 95) {
                    updateProgress(viewHolder, 95);
                } else {
                    updateProgress(viewHolder, updateProgress);
                }
                break;
            // Shows the progress views with the bar pinned at 95, whatever the item reports.
            case 0:
                showProgressView(viewHolder);
                item.setDownloadClicked(false);
                updateProgress(viewHolder, 95);
                break;
            // Statuses 2, 4 and any unlisted value hide progress and leave the offline button
            // enabled.
            case 2:
                hideProgressView(viewHolder);
                item.setDownloadClicked(true);
                break;
            // Only this status shows the success view, and on the offline screen it also sets the
            // delete checkbox from the play state.
            case 1:
                hideProgressView(viewHolder);
                showUpdateSuccess(viewHolder);
                handleDeleteCheckBox(item, viewHolder);
                item.setDownloadClicked(false);
                break;
            case 4:
                hideProgressView(viewHolder);
                item.setDownloadClicked(true);
                break;
            default:
                hideProgressView(viewHolder);
                item.setDownloadClicked(true);
                break;
        }
        // Enabled only for statuses 2, 4 and unlisted values; statuses 0, 1 and 3 disable it.
        viewHolder.offlineButton.setEnabled(item.isDownloadClicked());
    }

    /**
     * Show download progress view
     */
    public void showProgressView(ListHeaderViewHolder viewHolder) {
        // Shared views first, then on the offline screen the indicator and its progress bar are
        // shown while playback, menu, delete and size views are hidden.
        viewHolder.progressContainer.setVisibility(View.VISIBLE);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.downloadSuccess.setVisibility(View.GONE);
        // The cast holds only on the offline screen, where onCreateViewHolder made
        // MyDownloadListViewHolder.
        switch (mFragmentType) {
            case MY_OFFLINE:
                MyDownloadListViewHolder myDownloadListViewHolder =
                        (MyDownloadListViewHolder) viewHolder;
                myDownloadListViewHolder.downloadIndicatorContainer.setVisibility(View.VISIBLE);
                myDownloadListViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                myDownloadListViewHolder.playbackContainer.setVisibility(View.INVISIBLE);
                myDownloadListViewHolder.menuIcon.setVisibility(View.INVISIBLE);
                myDownloadListViewHolder.myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
                myDownloadListViewHolder.fileSize.setVisibility(View.INVISIBLE);
                break;
            case MY_FAVORITE:
                break;
            default:
                break;
        }
    }

    /**
     * Hide download progress view
     */
    public void hideProgressView(ListHeaderViewHolder viewHolder) {
        // On the offline screen the download indicator stays visible with its progress bar hidden,
        // while the playback, size, menu and delete views remain hidden.
        viewHolder.progressContainer.setVisibility(View.GONE);
        viewHolder.downloadSuccess.setVisibility(View.GONE);
        viewHolder.downloadButton.setVisibility(View.VISIBLE);
        switch (mFragmentType) {
            case MY_OFFLINE:
                MyDownloadListViewHolder myDownloadListViewHolder =
                        (MyDownloadListViewHolder) viewHolder;
                myDownloadListViewHolder.downloadIndicatorContainer.setVisibility(View.VISIBLE);
                myDownloadListViewHolder.playbackContainer.setVisibility(View.INVISIBLE);
                myDownloadListViewHolder.downloadProgress.setVisibility(View.INVISIBLE);
                myDownloadListViewHolder.fileSize.setVisibility(View.INVISIBLE);
                myDownloadListViewHolder.menuIcon.setVisibility(View.INVISIBLE);
                myDownloadListViewHolder.myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
                break;
            case MY_FAVORITE:
                break;
            default:
                break;
        }
    }

    /**
     * Show download success on ui
     */
    public void showUpdateSuccess(ListHeaderViewHolder viewHolder) {
        // On the offline screen success swaps the download indicator for the playback container
        // and brings back the menu and delete controls.
        viewHolder.progressContainer.setVisibility(View.GONE);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.downloadSuccess.setVisibility(View.VISIBLE);
        switch (mFragmentType) {
            case MY_OFFLINE:
                MyDownloadListViewHolder myDownloadListViewHolder =
                        (MyDownloadListViewHolder) viewHolder;
                myDownloadListViewHolder.downloadIndicatorContainer.setVisibility(View.GONE);
                myDownloadListViewHolder.playbackContainer.setVisibility(View.VISIBLE);
                myDownloadListViewHolder.menuIcon.setVisibility(View.VISIBLE);
                myDownloadListViewHolder.myDownloadDeleteIcon.setVisibility(View.VISIBLE);
                myDownloadListViewHolder.fileSize.setVisibility(View.GONE);
                break;
            case MY_FAVORITE:
                break;
            default:
                break;
        }
    }

    /**
     * Sets the menu's progress bar and, on the offline screen, the row's own bar to the same
     * value.
     */
    public void updateProgress(ListHeaderViewHolder viewHolder, int value) {
        viewHolder.menuDownloadProgress.setProgress(value);
        switch (mFragmentType) {
            case MY_OFFLINE:
                ((MyDownloadListViewHolder) viewHolder).downloadProgress.setProgress(value);
                break;
            case MY_FAVORITE:
                break;
            default:
                break;
        }
    }

    /**
     * On the offline screen the delete checkbox is hidden while the local controller is playing or
     * buffering this item, and shown otherwise.
     */
    private void handleDeleteCheckBox(MediaModel item, ListHeaderViewHolder viewHolder) {
        int state = getMediaPlayerState(item);
        switch (mFragmentType) {
            case MY_OFFLINE:
                if (state == PlaybackStateCompat.STATE_PLAYING ||
                        state == PlaybackStateCompat.STATE_BUFFERING) {
                    ((MyDownloadListViewHolder) viewHolder).myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
                } else {
                    ((MyDownloadListViewHolder) viewHolder).myDownloadDeleteIcon.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Open menu UI for video item
     *
     * @param viewHolder   viewholder of video item
     * @param shouldAnimate flag to decide whether we should open menu with animation or not
     */
    private void openMenu(final ListHeaderViewHolder viewHolder, boolean shouldAnimate,
                          final MediaModel item, final int position) {
        // Without animation the layout just turns visible at whatever height its params hold.
        viewHolder.menuLayout.setVisibility(View.VISIBLE);
        if (shouldAnimate) {
            // Open menu with animation
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            // Measuring with UNSPECIFIED specs gives the menu's full natural height, which the
            // slide animates up to from 0.
            viewHolder.menuLayout.measure(widthSpec, heightSpec);
            ValueAnimator mAnimator = slideAnimator(0, viewHolder.menuLayout.
                    getMeasuredHeight(), viewHolder.menuLayout);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuIconClick(item, position);
                    }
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
        // Update the menu item status for the item
        mLastVisibleItemHolder = viewHolder;
        // Runs for both the animated and instant paths, so a rebind of an open row also becomes
        // the remembered holder.
        viewHolder.menuIcon.setImageResource(R.drawable.menu_horizontal);
    }

    /**
     * Collapse the video item menu
     *
     * @param viewHolder    viewholder for video item
     * @param needAnimation flag to decide whether we should collapse menu with animation or not
     */
    private void collapseMenu(final ListHeaderViewHolder viewHolder, boolean needAnimation) {
        // Reset menu icon and rotate back menu icon
        Animation colapseAnimation = AnimationUtils.
                loadAnimation(viewHolder.menuIcon.getContext(), R.anim.rotate_menu_collapse);
        // Fill-after keeps the loaded animation's end state once it has run.
        colapseAnimation.setFillEnabled(true);
        colapseAnimation.setFillAfter(true);

        // Collapse menu with animation
        if (needAnimation) {
            // Slides from the menu's current laid-out height down to 0, then hides it at the end
            // so it takes no space.
            ValueAnimator mAnimator = slideAnimator(viewHolder.menuLayout.getHeight(),
                    0, viewHolder.menuLayout);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    viewHolder.menuLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            mAnimator.start();
        } else {
            // Collapse menu without animation
            viewHolder.menuLayout.setVisibility(View.GONE);
        }

        // Update the menu item status for the item
        viewHolder.menuIcon.setImageResource(R.drawable.menu_vertical);
    }

    /**
     * Animate the video item menu
     *
     * @param start      from position
     * @param end        to position
     * @param mViewGroup viewgroup of video item
     * @return return animator
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout mViewGroup) {
        // Each frame writes the animated value into the layout's height param; setLayoutParams
        // asks for a new layout, so the row grows or shrinks with the menu.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                // Reuses the view's existing params object and changes only its height.
                ViewGroup.LayoutParams layoutParams = mViewGroup.getLayoutParams();
                layoutParams.height = value;
                mViewGroup.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Replaces the contents only when the current list already holds items; an empty or null list
     * stays as it is.
     */
    public void updateData(ArrayList<? extends MediaModel> mediaList) {
        if (mVideoList != null && mVideoList.size() > 0) {
            this.mVideoList.clear();
            this.mVideoList.addAll(mediaList);
            notifyDataSetChanged();
        }
    }

    /**
     * A null list counts as zero rows.
     */
    @Override
    public int getItemCount() {
        if (mVideoList != null) {
            return mVideoList.size();
        }
        return 0;
    }

    /**
     * The open-menu index resets because it would point into the old contents; a null argument
     * leaves everything unchanged.
     */
    public void setData(ArrayList<? extends MediaModel> videoList) {
        if (videoList != null) {
            // Reset the menu status
            mLastOpenedMenuPosition = -1;
            // Clears and refills the same list object, so references from getAdapterData see the
            // new items.
            mVideoList.clear();
            mVideoList.addAll(videoList);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends and rebinds all rows; a null or empty list changes nothing.
     */
    public void addData(ArrayList<? extends MediaModel> videoList) {
        if (videoList != null && videoList.size() > 0) {
            mVideoList.addAll(videoList);
            notifyDataSetChanged();
        }
    }

    /**
     * A null listener is ignored, so once set it can be replaced but never cleared.
     */
    public void setOnVideoItemClickListener(OnVideoItemClickListener listener) {
        if (listener != null) {
            mOnVideoItemClickListener = listener;
        }
    }

    /**
     * Null is ignored here too, keeping any listener already set.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        if (listener != null) {
            mOnMenuItemClickListener = listener;
        }
    }

    /**
     * The position must lie within the list, or ArrayList.set throws; only that row is rebound.
     */
    public void updateVideoDataItem(MediaModel item, int position) {
        if (mVideoList != null && mVideoList.size() > 0) {
            mVideoList.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * Updates only the first item with this id, then rebinds every row; an unknown id changes
     * nothing.
     */
    public void updateFavoriteStatus(String id, boolean isFavorited) {
        if (mVideoList == null) {
            return;
        }
        for (MediaModel mediaModel : mVideoList) {
            if (mediaModel.getId().equals(id)) {
                mediaModel.setFavorited(isFavorited);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Collapses the recorded menu without animation; if no holder is remembered, only the item's
     * flag is cleared and the position is kept.
     */
    public void closeMenuList() {
        if (mLastOpenedMenuPosition != -1 && mLastOpenedMenuPosition < mVideoList.size()) {
            MediaModel openedMenuItem =
                    mVideoList.get(mLastOpenedMenuPosition);
            if (openedMenuItem != null) {
                openedMenuItem.setMenuClicked(false);
                if (mLastVisibleItemHolder != null) {
                    collapseMenu(mLastVisibleItemHolder, false);
                    mLastVisibleItemHolder = null;
                    mLastOpenedMenuPosition = -1;
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes by the caller show on the next bind.
     */
    public ArrayList<MediaModel> getAdapterData() {
        return mVideoList;
    }

    /**
     * Stores the cast state and rebinds all rows, since the matching row is only found during
     * binding.
     */
    public void setCastPlaybackState(int state) {
        this.mCastPlayerState = state;
        notifyDataSetChanged();
    }

    /**
     * Rows are left as they are when the queue has no current item, media or custom data.
     */
    private void updateCastPlaybackState(MediaModel item,
                                         ListHeaderViewHolder viewHolder) {
        if (QueueDataProvider.getInstance().getCurrentItem() == null
                || QueueDataProvider.getInstance().getCurrentItem().getMedia() == null
                || QueueDataProvider.getInstance().
                getCurrentItem().getMedia().getCustomData() == null) {
            return;
        }
        int state;
        MediaModel currentCastingMedia =
                CastUtils.getVideo(QueueDataProvider.getInstance().getCurrentItem().
                        getMedia().getCustomData());
        // Rows other than the casting one are treated as idle, so only the matching row takes the
        // stored cast state.
        if (currentCastingMedia == null
                || !currentCastingMedia.getId().equals(item.getId())) {
            state = MediaStatus.PLAYER_STATE_IDLE;
        } else {
            state = mCastPlayerState;
        }
        // Idle, playing and paused set the icon; buffering keeps the icon; every known state
        // resets the text colors.
        Context context = viewHolder.artistName.getContext();
        switch (state) {
            case MediaStatus.PLAYER_STATE_IDLE:
                showPlayPauseButtonAndSetPlayIcon(viewHolder);
                setTextColorForTitleAndArtistName(viewHolder, context);
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                hidePlayPauseButtonAndSetPauseIcon(viewHolder);
                setTextColorForTitleAndArtistName(viewHolder, context);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                showPlayPauseButtonAndSetPlayIcon(viewHolder);
                setTextColorForTitleAndArtistName(viewHolder, context);
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                setTextColorForTitleAndArtistName(viewHolder, context);
                break;
            default:
                // Unknown states change neither the icon nor the colors.
                Log.d(TAG, "State default : " + mCastPlayerState);
                break;
        }
    }

    /**
     * Keeps the button visible and shows the pause icon.
     */
    private void hidePlayPauseButtonAndSetPauseIcon(ListHeaderViewHolder viewHolder) {
        viewHolder.playPauseButton.setVisibility(View.VISIBLE);
        viewHolder.playPauseButton.setImageResource(R.drawable.video_pause_icon);
    }

    /**
     * Keeps the button visible and shows the play icon.
     */
    private void showPlayPauseButtonAndSetPlayIcon(ListHeaderViewHolder viewHolder) {
        viewHolder.playPauseButton.setVisibility(View.VISIBLE);
        viewHolder.playPauseButton.setImageResource(R.drawable.video_play_icon);
    }

    /**
     * Every row gets the same two colors, whatever its play state.
     */
    private void setTextColorForTitleAndArtistName(ListHeaderViewHolder viewHolder, Context context) {
        viewHolder.videoTitle.setTextColor(ContextCompat.getColor(context, R.color.very_soft_orange));
        viewHolder.artistName.setTextColor(ContextCompat.getColor(context, R.color.very_soft_orange_70));
    }

    /**
     * Base holder for all four layouts, so each layout must contain these view ids for the shared
     * binding code to find them.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {

        AnyFontTextView videoTitle;
        AnyFontTextView artistName;
        AnyFontTextView downloadSuccess;
        AnyFontTextView downloadButton;
        AnyFontTextView favoriteIcon;
        ProgressBar menuDownloadProgress;
        ImageView thumbnail;
        ImageView menuIcon;
        ImageButton playPauseButton;
        LinearLayout menuLayout;
        LinearLayout progressContainer;
        LinearLayout videoInfoContainer;
        RelativeLayout shareButton;
        RelativeLayout offlineButton;
        RelativeLayout favouriteButton;
        RelativeLayout addToPlaylistButton;

        /**
         * Looks up each view once here, so binds reuse the references instead of searching the
         * tree.
         */
        public ListHeaderViewHolder(View view) {
            super(view);
            menuIcon = view.findViewById(R.id.menu_icon);
            playPauseButton = view.findViewById(R.id.play_control);
            thumbnail = view.findViewById(R.id.thumbnail);
            videoTitle = view.findViewById(R.id.video_title);
            artistName = view.findViewById(R.id.video_artist);
            menuLayout = view.findViewById(R.id.menu_layout);
            videoInfoContainer = view.findViewById(R.id.video_detail_container);
            offlineButton = view.findViewById(R.id.download_song);
            shareButton = view.findViewById(R.id.menu_share);
            downloadButton = view.findViewById(R.id.download_start);
            favouriteButton = view.findViewById(R.id.menu_favourite);
            favoriteIcon = view.findViewById(R.id.menu_favorite_icon);
            progressContainer = view.findViewById(R.id.download_progress_view);
            menuDownloadProgress = view.findViewById(R.id.media_download_progress);
            downloadSuccess = view.findViewById(R.id.download_success);
            addToPlaylistButton = view.findViewById(R.id.menu_add_to_playlist);
        }

    }

    /**
     * Adds the heart image of the favorites layout.
     */
    private static class FavoriteVideoListViewHolder extends ListHeaderViewHolder {

        ImageView myFavoriteIcon;

        public FavoriteVideoListViewHolder(View view) {
            super(view);
            myFavoriteIcon = view.findViewById(R.id.my_fav_favorite_icon);
        }
    }

    /**
     * Adds the offline layout's delete checkbox, download indicator, playback container, file size
     * and second progress bar.
     */
    private class MyDownloadListViewHolder extends ListHeaderViewHolder {

        RelativeLayout downloadIndicatorContainer;
        RelativeLayout playbackContainer;
        CheckBox myDownloadDeleteIcon;
        AnyFontTextView fileSize;
        ProgressBar downloadProgress;

        public MyDownloadListViewHolder(View view) {
            super(view);
            myDownloadDeleteIcon = view.findViewById(R.id.media_delete_checkbox);
            downloadIndicatorContainer = view.findViewById(R.id.download_container);
            playbackContainer = view.findViewById(R.id.playback_container);
            fileSize = view.findViewById(R.id.song_file_size);
            downloadProgress = view.findViewById(R.id.download_progress);
        }
    }

    /**
     * Adds the delete icon shown in playlist edit mode.
     */
    private class MyPlayListDetailViewHolder extends ListHeaderViewHolder {
        ImageView deleteSongFromPlayList;

        public MyPlayListDetailViewHolder(View view) {
            super(view);
            deleteSongFromPlayList = view.findViewById(R.id.playlist_item_delete_icon);
        }
    }
}
