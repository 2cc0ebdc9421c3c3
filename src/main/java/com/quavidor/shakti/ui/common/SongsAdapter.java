/*
 * Binds a list of MediaModel items (songs, mantras, chapters, videos and playlists) to
 * RecyclerView rows whose layout and holder subclass depend only on the fragment type fixed at
 * construction. Each bind fills the text and favourite icon by media type, restores the row's
 * expandable menu from the item's menu-clicked flag, attaches click listeners that forward to the
 * host's menu, play/pause and video listeners, and draws playback and download state. Playback
 * state comes from the MediaControllerProvider for audio and from the VideoController for video,
 * matched by item id or playlist id. Only one menu stays open at a time, tracked through the last
 * opened position and holder. Most guarded taps call Utils.allowSampling first and, when it
 * returns false, post a SHOW_USAGE_OVER_DIALOG notification carrying a message string instead of
 * acting.
 */
package com.quavidor.shakti.ui.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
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

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.DevoteMediaMetadata;
import com.quavidor.shakti.model.MantraGroupIds;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.play.MediaControllerProvider;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.ui.VideoController;
import com.quavidor.shakti.ui.interfaces.OnMenuItemClickListener;
import com.quavidor.shakti.ui.interfaces.OnPlayPauseButtonClickListener;
import com.quavidor.shakti.ui.interfaces.OnVideoItemClickListener;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * this is song adapter class that render list of song view that contains menu
 * opener and all menu items as well as download button click. share button
 * click and favorite button click
 */
public class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Tag for the debug log lines that print the playback state found for each bound row.
     */
    private static final String TAG = SongsAdapter.class.getSimpleName();
    /**
     * Source of the audio MediaControllerCompat, queried on every bind to compare the currently
     * playing media id with the row's id.
     */
    private final MediaControllerProvider mMediaControllerProvider;
    /**
     * Backing list of rows. The constructor replaces this initial empty list with the caller's own
     * list object, so setData, addData and updateData change that same list in place, and the
     * getters hand it back by reference.
     */
    private ArrayList<MediaModel> mSongsList = new ArrayList<>();
    private OnPlayPauseButtonClickListener mSongPlayPauseListener;
    /**
     * Holder of the row whose menu was opened most recently, set in openMenu. It lets a tap on
     * another row collapse this one; it is set to null once that collapse runs.
     */
    private ListHeaderViewHolder mLastVisibleItemHolder;
    /**
     * Adapter position of the row whose menu is open, or -1 when no menu is recorded as open.
     * setData and updateData reset it because positions change with new data.
     */
    private int mLastOpenedMenuPosition = -1;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnVideoItemClickListener mOnVideoItemClickListener;
    /**
     * Fixed at construction. onCreateViewHolder picks the layout and holder subclass from it, and
     * every later cast to a holder subclass is valid only because those casts switch on this same
     * value.
     */
    private final BaseFragment.FragmentType mFragmentType;
    /**
     * When true, MY_PLAYLIST_DETAIL rows show the delete icon instead of the menu icon; changed
     * through changePlayListEditMode, which also redraws all rows.
     */
    private boolean mPlayListEditMode;
    /**
     * Stays null until setVideoController is called; while null, every video row and video
     * playlist row reports STATE_NONE and so shows the play icon.
     */
    private VideoController mVideoController;
    /**
     * Switches favourite and download handling to the group-aware paths for SongModel items.
     * setIsMantraFragment changes it without redrawing, so rows already bound keep their old
     * drawing until rebound.
     */
    private boolean mIsMantraFragment;

    /**
     * SongsAdapter's constructor
     *
     * @param songsList      items shown in the list
     * @param mediaProvider: object of {@link MediaControllerProvider}
     *                       for identifying playing song's and adapters data is same or not.
     *                       If same then changing play/pause button image for particular item
     * @param fragmentType:  type of the fragment showing the list,
     *                       for choosing the item layout and doing necessary work.
     */
    public SongsAdapter(ArrayList<MediaModel> songsList, MediaControllerProvider mediaProvider, BaseFragment.FragmentType fragmentType) {
        // The caller's list is kept by reference, not copied, so later changes through this
        // adapter are visible to the caller.
        mSongsList = songsList;
        mMediaControllerProvider = mediaProvider;
        mFragmentType = fragmentType;
        // Playlist edit mode always starts off; the delete icons appear only after
        // changePlayListEditMode(true).
        mPlayListEditMode = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The viewType argument plays no part in the choice: getItemViewType is not overridden, so
        // every row of one adapter gets the layout tied to mFragmentType, and a null type yields a
        // null holder.
        if (mFragmentType == null) return null;
        switch (mFragmentType) {
            case GENERAL:
                view = inflater.inflate(R.layout.songs_item_layout, parent, false);
                return new ListHeaderViewHolder(view);
            case MY_FAVORITE:
                view = inflater.inflate(R.layout.my_favorite_song_item, parent, false);
                return new MyFavoriteListViewHolder(view);
            case MY_OFFLINE:
                view = inflater.inflate(R.layout.my_download_song_item, parent, false);
                return new MyDownloadListViewHolder(view);
            case MY_BOOKMARK:
                view = inflater.inflate(R.layout.my_bookmark_item, parent, false);
                return new MyBookmarkListViewHolder(view);
            // Both playlist kinds share one layout and holder class; they differ later only in
            // which playback source is read and where a play tap is routed.
            case MY_PLAYLIST_VIDEO:
            case MY_PLAYLIST_AUDIO:
                view = inflater.inflate(R.layout.my_playlist_item, parent, false);
                return new MyPlaylistViewHolder(view);
            case MY_PLAYLIST_DETAIL:
                view = inflater.inflate(R.layout.my_audio_play_list_detail, parent, false);
                return new MyPlayListDetailViewHolder(view);
            // Any fragment type without a case here yields a null holder.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast to the base holder is valid for every holder created above, since each holder
        // class extends ListHeaderViewHolder.
        final MediaModel item = mSongsList.get(position);
        final ListHeaderViewHolder viewHolder = (ListHeaderViewHolder) holder;

        // Title, artist and favourite icon are drawn first; the steps below then adjust menu,
        // playback and download views on top of them.
        setDataToUI(item, viewHolder, position);

        // The open-menu state lives in the model, so a recycled holder shows the menu state of the
        // item it now holds. Rebinding opens or closes without animation, which also means
        // onMenuIconClick is not fired from here.
        if (item.isMenuClicked()) {
            openMenu(viewHolder, false, item, position);
        } else {
            collapseMenu(viewHolder, false);
        }

        // Listeners are attached again on every bind because holders are recycled and each
        // anonymous listener captures the item and position it was bound with.
        handlePlayPauseButtonClick(item, viewHolder);

        handleSongInfoContainerClick(item, viewHolder);

        handleMenuIconClick(item, viewHolder, position);

        handleDownloadMenuClick(item, viewHolder);

        handleFavouriteMenuClick(item, viewHolder, position);

        handleShareMenuClick(viewHolder, item);

        // Sets the play, pause or buffering view from the live playback state before the download
        // views are drawn.
        mediaControllerStateHandler(item, viewHolder);

        handleAddToPlaylistMenuClick(item, viewHolder, position);

        // Only acts for playlist fragment types; it reads the playlist's songs to set the offline
        // count text and button enabled state.
        updateDownloadCountInPlaylist(item, viewHolder);

        handleDownloadStatus(item, viewHolder);

        // Holder-specific controls such as delete icons and checkboxes are handled last, after the
        // shared views are set.
        handleSeparateButtonUI(holder, item, position);
    }

    /**
     * Picks the download drawing path. Outside the mantra fragment every type except the two
     * playlist types goes through updateDownloadStatus. Inside it only SongModel items are drawn:
     * a mantra with two group ids takes updateDownloadStatusForMantra, while one with one group id
     * or null group ids takes updateDownloadStatus. Non-SongModel items in the mantra fragment get
     * no download drawing at all.
     */
    private void handleDownloadStatus(final MediaModel item, final ListHeaderViewHolder viewHolder) {
        if (!mIsMantraFragment) {
            if ((mFragmentType != BaseFragment.FragmentType.MY_PLAYLIST_AUDIO)
                    && (mFragmentType != BaseFragment.FragmentType.MY_PLAYLIST_VIDEO)) {
                updateDownloadStatus(item, viewHolder);
            }
        } else {
            if (item != null && item instanceof SongModel) {
                SongModel model = (SongModel) item;
                if (model.getGroupIds() != null && model.getGroupIds().size() > 1) {
                    updateDownloadStatusForMantra(item, viewHolder);
                } else {
                    updateDownloadStatus(item, viewHolder);
                }
            }
        }
    }

    /**
     * set on video item click listener
     *
     * @param listener listener
     */
    public void setOnVideoItemClickListener(OnVideoItemClickListener listener) {
        // A null listener is ignored, so once set the video listener cannot be cleared through
        // this setter.
        if (listener != null) {
            mOnVideoItemClickListener = listener;
        }
    }

    /**
     * A null controller is ignored, so once set the controller stays until replaced by another
     * non-null one.
     */
    public void setVideoController(VideoController controller) {
        if (controller != null) {
            mVideoController = controller;
        }
    }

    /**
     * handle UI on separtely place buttons such as delete icon etc
     *
     * @param viewHolder view holder
     * @param item       media item
     * @param position   media item's position
     */
    private void handleSeparateButtonUI(RecyclerView.ViewHolder viewHolder, final MediaModel item, int position) {
        // Each cast matches the holder class that onCreateViewHolder created for the same
        // mFragmentType, so only the fragment's own holder type reaches its case.
        switch (mFragmentType) {
            case MY_FAVORITE:
                setMyFavFavoriteButtonClick((MyFavoriteListViewHolder) viewHolder, item, position);
                break;
            case MY_OFFLINE:
                setDeleteDownloadCheckboxClick((MyDownloadListViewHolder) viewHolder, item, position);
                break;
            case MY_BOOKMARK:
                setMyBookmarkCheckBoxClick((MyBookmarkListViewHolder) viewHolder, item, position);
                break;
            case MY_PLAYLIST_AUDIO:
            case MY_PLAYLIST_VIDEO:
                setMyPlaylistDeleteClickListener((MyPlaylistViewHolder) viewHolder, item, position);
                break;
            case MY_PLAYLIST_DETAIL:
                setMyPlayListDetailDeleteClick((MyPlayListDetailViewHolder) viewHolder, item, position);
                break;
            default:
                break;

        }
    }

    /**
     * In edit mode the delete icon replaces the menu icon and reports the item with its bound
     * position through onDeleteIconClick. Leaving edit mode hides the delete icon, but the old
     * click listener stays attached to the hidden view.
     */
    private void setMyPlayListDetailDeleteClick(MyPlayListDetailViewHolder viewHolder, final MediaModel item, final int position) {
        if (mPlayListEditMode) {
            viewHolder.menuIcon.setVisibility(View.GONE);
            viewHolder.deleteSongFromPlayList.setVisibility(View.VISIBLE);
            viewHolder.deleteSongFromPlayList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * The bookmark checkbox mirrors the item's delete-selected flag. A tap flips the flag in the
     * model, syncs the checkbox from it and then notifies the listener, so the selection survives
     * holder recycling.
     */
    private void setMyBookmarkCheckBoxClick(final MyBookmarkListViewHolder viewHolder, final MediaModel item, final int position) {
        viewHolder.bookmarkDeleteIcon.setChecked(item.isDeleteSelected());
        viewHolder.bookmarkDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setDeleteSelected(!item.isDeleteSelected());
                viewHolder.bookmarkDeleteIcon.setChecked(item.isDeleteSelected());
                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.onDeleteIconClick(item, position);
                }
            }
        });
    }

    /**
     * Playlist deletion is only reported; removing the row from mSongsList is left to the
     * listener.
     */
    private void setMyPlaylistDeleteClickListener(MyPlaylistViewHolder viewHolder, final MediaModel item, final int position) {
        viewHolder.deletePlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.onDeletePlaylistIconClick(item, position);
                }
            }
        });
    }

    /**
     * Draws the filled or empty heart from the item's favourite flag; a tap flips that flag before
     * redrawing and reporting.
     */
    private void setMyFavFavoriteButtonClick(final MyFavoriteListViewHolder viewHolder, final MediaModel item, final int position) {
        if (item.isFavorited()) {
            viewHolder.myFavFavoriteIcon.setImageResource(R.drawable.love_icon1);
        } else {
            viewHolder.myFavFavoriteIcon.setImageResource(R.drawable.love_icon2);
        }


        viewHolder.myFavFavoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = view.getContext();
                if (context == null) {
                    return;
                }
                // The flag only changes when Utils.allowSampling passes for this context;
                // otherwise a usage-over notification carrying the login-to-favourite message is
                // posted, and both the flag and the icon stay as they were.
                if (Utils.allowSampling(context, false)) {
                    item.setFavorited(!item.isFavorited());
                    if (item.isFavorited()) {
                        // The "fav_clicked" preference is set to true only when an item turns
                        // favourite; nothing here ever sets it back to false.
                        PreferenceUtils.saveBooleanIntoSharedPreference(context, "fav_clicked", true);
                        viewHolder.myFavFavoriteIcon.setImageResource(R.drawable.love_icon1);
                    } else {
                        viewHolder.myFavFavoriteIcon.setImageResource(R.drawable.love_icon2);
                    }
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onFavoriteIconClick(item, position);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", context.getString(R.string.login_to_add_song_as_fav));
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                }
            }
        });

    }

    /**
     * Wires the MY_OFFLINE row's delete checkbox and its download indicator. Both taps are guarded
     * by Utils.allowSampling and post the login-to-offline message when it fails.
     */
    private void setDeleteDownloadCheckboxClick(final MyDownloadListViewHolder viewHolder, final MediaModel item, final int position) {
        viewHolder.myDownloadDeleteIcon.setChecked(item.isDeleteSelected());


        viewHolder.myDownloadDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = view.getContext();
                if (context == null) {
                    return;
                }

                if (Utils.allowSampling(context, false)) {
                    // The checkbox is set to the opposite of the old flag and then the flag is
                    // flipped, so both end up in the same new state before the listener is told.
                    if (item.isDeleteSelected()) {
                        viewHolder.myDownloadDeleteIcon.setChecked(false);
                    } else {
                        viewHolder.myDownloadDeleteIcon.setChecked(true);
                    }
                    item.setDeleteSelected(!item.isDeleteSelected());
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onDeleteIconClick(item, position);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", context.getString(R.string.login_to_offline_song));
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                }
            }
        });

        // This is only bound for MY_OFFLINE holders, so the type check below reduces to whether
        // the item is offlined. An item that is not offlined starts a download through
        // onDownloadIconClick; an offlined one is played or paused by its id.
        viewHolder.downloadIndicatorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = view.getContext();
                if (context == null) {
                    return;
                }

                if (Utils.allowSampling(context, false)) {
                    if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE && !item.isSongOfflined()) {
                        if (mOnMenuItemClickListener != null)
                            mOnMenuItemClickListener.onDownloadIconClick(item);
                    } else {
                        if (mSongPlayPauseListener != null) {
                            mSongPlayPauseListener.onPlayPauseButtonClick(item.getId());
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", context.getString(R.string.login_to_offline_song));
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                }
            }
        });
    }

    /**
     * Routes a tap on the row body, and the order of checks matters. Example: in MY_OFFLINE an
     * item that is not offlined is downloaded; in either playlist type the playlist is opened;
     * otherwise an item with media type "video" goes to the video listener and anything else is
     * played or paused by id.
     */
    private void handleSongInfoContainerClick(final MediaModel item, final ListHeaderViewHolder viewHolder) {
        viewHolder.songInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE && !item.isSongOfflined()) {
                    if (mOnMenuItemClickListener != null)
                        mOnMenuItemClickListener.onDownloadIconClick(item);
                } else if (mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_AUDIO
                        || mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_VIDEO) {
                    if (mOnMenuItemClickListener != null)
                        mOnMenuItemClickListener.onPlaylistClicked(item);
                } else {
                    // The cast assumes every item whose media type is "video" is a Video instance,
                    // the same assumption setDataToUI makes when drawing the row.
                    if ("video".equals(item.getMediaType())) {
                        if (mOnVideoItemClickListener != null)
                            mOnVideoItemClickListener.onVideoItemClick((Video) item);
                    } else {
                        if (mSongPlayPauseListener != null)
                            mSongPlayPauseListener.onPlayPauseButtonClick(item.getId());
                    }
                }

            }
        });
    }

    /**
     * Share is reported as soon as a context exists; unlike favourite, download and playlist taps,
     * it is not guarded by Utils.allowSampling.
     */
    private void handleShareMenuClick(final ListHeaderViewHolder viewHolder, final MediaModel media) {
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context == null) {
                    return;
                }

                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.onShareIconClick(media);
                }
            }
        });
    }

    /**
     * Outside the mantra fragment a tap flips the favourite flag, and setting it to true also
     * stores the "fav_clicked" preference. Inside the mantra fragment only a SongModel with
     * exactly one group id flips; a mantra with two group ids keeps its flag, yet its icon is
     * redrawn and the listener is still notified with the unchanged item.
     */
    private void handleFavouriteMenuClick(final MediaModel item, final ListHeaderViewHolder viewHolder, final int position) {
        viewHolder.favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = view.getContext();
                if (context == null) {
                    return;
                }
                if (Utils.allowSampling(context, false)) {
                    if (!mIsMantraFragment) {
                        if (!item.isFavorited()) {
                            PreferenceUtils.saveBooleanIntoSharedPreference(context, "fav_clicked", true);
                        }
                        item.setFavorited(!item.isFavorited());
                    } else {
                        if (item != null && item instanceof SongModel) {
                            SongModel model = (SongModel) item;
                            if (model.getGroupIds() != null && model.getGroupIds().size() == 1) {
                                item.setFavorited(!item.isFavorited());
                            }
                        }
                    }

                    // The menu icon is redrawn from the flag as it stands after the toggle above,
                    // not from the value before the tap.
                    if (item != null && item.isFavorited()) {
                        viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_favourited_icon_selector, 0, 0);
                    } else {
                        viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
                    }
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onFavoriteIconClick(item, position);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", context.getString(R.string.login_to_add_song_as_fav));
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                }
            }
        });

    }

    /**
     * Adding to a playlist is only reported, together with the row position, once
     * Utils.allowSampling passes; otherwise the login-to-playlist message is posted.
     */
    private void handleAddToPlaylistMenuClick(final MediaModel item, final ListHeaderViewHolder viewHolder, final int position) {
        viewHolder.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = view.getContext();
                if (context == null) {
                    return;
                }
                if (Utils.allowSampling(context, false)) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onAddToPlaylistClick(item, position);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", context.getString(R.string.login_to_add_song_to_playlist));
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                }
            }
        });
    }

    /**
     * Unlike the other guarded taps, this one passes true as the second argument to
     * Utils.allowSampling. Playlist rows forward straight to onDownloadIconClick. Other rows
     * forward the item whether or not it is offlined, returning early when no listener is set, in
     * which case no rate-and-review popup is shown either.
     */
    private void handleDownloadMenuClick(final MediaModel item, final ListHeaderViewHolder viewHolder) {
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = view.getContext();
                if (context == null) {
                    return;
                }
                if (Utils.allowSampling(context, true)) {
                    if ((mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_AUDIO)
                            || (mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_VIDEO)) {
                        mOnMenuItemClickListener.onDownloadIconClick(item);
                    } else {
                        if (item.isSongOfflined()) {
                            if (mOnMenuItemClickListener == null) return;
                            mOnMenuItemClickListener.onDownloadIconClick(item);
                        } else {
                            if (mOnMenuItemClickListener == null) return;
                            mOnMenuItemClickListener.onDownloadIconClick(item);
                        }
                        // With the audio download on Wi-Fi only setting enabled, the rate popup is
                        // shown only while connected to Wi-Fi. Example: setting on and on mobile
                        // data means no popup; setting off means a popup on every download tap
                        // that reaches here.
                        if (Utils.isAudioDownloadOnWifiOnlyEnabled(context)) {
                            if (NetworkUtils.isConnectedWifi(context)) {
                                showRateAndReviewPopUp(context);
                            }
                        } else {
                            showRateAndReviewPopUp(context);
                        }
                    }

                } else {
                    Bundle bundle = new Bundle();
                    // For playlist rows the notification bundle also carries a "media_types" entry
                    // with the value "playlist_id", alongside the message.
                    if ((mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_AUDIO)
                            || (mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_VIDEO)) {
                        bundle.putString("media_types", "playlist_id");
                    }
                    bundle.putString("message", context.getString(R.string.login_to_offline_song));
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                }

            }
        });
        // The progress and success views get listeners only outside the playlist types, and those
        // listeners act only for items whose media type is "mantra". Taps on these views for other
        // media types do nothing.
        if (!mFragmentType.equals(BaseFragment.FragmentType.MY_PLAYLIST_AUDIO) &&
                !mFragmentType.equals(BaseFragment.FragmentType.MY_PLAYLIST_VIDEO)) {
            viewHolder.progressContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!("mantra".equals(item.getMediaType()))) return;
                    if (mOnMenuItemClickListener == null) return;
                    mOnMenuItemClickListener.onDownloadIconClick(item);
                }
            });

            viewHolder.downloadSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!("mantra".equals(item.getMediaType()))) return;
                    if (mOnMenuItemClickListener == null) return;
                    mOnMenuItemClickListener.onDownloadIconClick(item);
                }
            });
        }
    }

    /**
     * The rate-and-review dialog is requested only for logged-in users and never while in the
     * mantra fragment; the notification carries no bundle.
     */
    private void showRateAndReviewPopUp(Context context) {
        boolean isUserLoggedIn = PreferenceUtils.isUserLoggedIn(context);
        if (isUserLoggedIn && !mIsMantraFragment) {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
        }
    }

    /**
     * Keeps at most one menu open. Example: with row 3 open, a tap on row 7 clears item 3's flag,
     * tells the listener with row 7's item and position -1, collapses row 3 without animation and
     * clears both records; row 7 then opens and position 7 is recorded. Tapping row 7 again flips
     * its flag off, reports -1, collapses it with animation and resets the position to -1.
     */
    private void handleMenuIconClick(final MediaModel item, final ListHeaderViewHolder viewHolder, final int position) {
        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastOpenedMenuPosition != -1 && mLastOpenedMenuPosition != position) {
                    // close last opened
                    MediaModel lastOpenedItem = mSongsList.get(mLastOpenedMenuPosition);
                    if (lastOpenedItem != null) {
                        lastOpenedItem.setMenuClicked(false);
                        // When the holder reference is already null only the model flag of the old
                        // row is cleared; the stale position record is overwritten below whichever
                        // way this row's menu goes.
                        if (mLastVisibleItemHolder != null) {
                            if (mOnMenuItemClickListener != null) {
                                mOnMenuItemClickListener.onMenuIconClick(item, -1);
                            }
                            collapseMenu(mLastVisibleItemHolder, false);
                            mLastVisibleItemHolder = null;
                            mLastOpenedMenuPosition = -1;
                        }
                    }
                }

                // The toggled model flag is the source of truth, so a later rebind of this item
                // shows the same open or closed state.
                item.setMenuClicked(!item.isMenuClicked());
                if (item.isMenuClicked()) {
                    openMenu(viewHolder, true, item, position);
                    // keep reference to later close it in case something else open.
                    mLastOpenedMenuPosition = position;
                } else {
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
     * Routes the play button tap. MY_OFFLINE items not yet offlined start a download;
     * MY_PLAYLIST_VIDEO rows are cast to Playlist and sent to onVideoPlaylistClick;
     * MY_PLAYLIST_AUDIO rows are played or paused by the playlist id; other rows split on the
     * "video" media type as the row body tap does.
     */
    private void handlePlayPauseButtonClick(final MediaModel item, final ListHeaderViewHolder viewHolder) {
        viewHolder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE && !item.isSongOfflined()) {
                    if (mOnMenuItemClickListener != null)
                        mOnMenuItemClickListener.onDownloadIconClick(item);
                } else if (mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_VIDEO) {
                    if (mOnVideoItemClickListener != null) {
                        mOnVideoItemClickListener.onVideoPlaylistClick((Playlist) item);
                    }
                } else if (mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_AUDIO) {
                    if (mSongPlayPauseListener != null) {
                        mSongPlayPauseListener.onPlayPauseButtonClick(item.getId());
                    }
                } else {
                    if ("video".equals(item.getMediaType())) {
                        if (mOnVideoItemClickListener != null)
                            mOnVideoItemClickListener.onVideoItemClick((Video) item);
                    } else {
                        if (mSongPlayPauseListener != null)
                            mSongPlayPauseListener.onPlayPauseButtonClick(item.getId());
                    }
                }
            }
        });

        // Not every layout has a video icon, so it is null-checked; a tap on it only reacts for
        // items whose media type is "video".
        if (viewHolder.videoIcon != null) {
            viewHolder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("video".equals(item.getMediaType())) {
                        if (mOnVideoItemClickListener != null)
                            mOnVideoItemClickListener.onVideoItemClick((Video) item);
                    }
                }
            });
        }
    }

    /**
     * Dispatches on the media type string, which must not be null because a switch on a null
     * String throws NullPointerException. Any value other than "chapter", "playlist" or "video",
     * including "mantra", is cast to SongModel.
     */
    private void setDataToUI(final MediaModel item, final ListHeaderViewHolder viewHolder, final int position) {

        switch (item.getMediaType()) {
            case "chapter":
                setDataForChapter((Chapter) item, viewHolder);
                break;
            case "playlist":
                setDataForPlaylist((Playlist) item, viewHolder, position);
                break;
            case "video":
                setDataForVideo((Video) item, viewHolder);
                break;
            default:
                setDataForSong((SongModel) item, viewHolder);
        }
    }

    /**
     * A playlist counts as favourited only when every one of its songs is. Example: three songs
     * with two favourited draws the empty heart and stores false on the list item; an empty
     * playlist has 0 of 0, so it is stored and drawn as favourited.
     */
    private void setDataForPlaylist(Playlist item, ListHeaderViewHolder viewHolder, int position) {
        if (item == null) return;

        if (!TextUtils.isEmpty(item.getName())) {
            viewHolder.songTitle.setText(item.getName());
        }
        int favoriteCount = 0;
        for (MediaModel mediaModel : item.getSongs()) {
            if (mediaModel.isFavorited()) {
                favoriteCount++;
            }
        }

        if (favoriteCount == item.getSongs().size()) {
            mSongsList.get(position).setFavorited(true);
            viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            mSongsList.get(position).setFavorited(false);
            viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_unfavorited_icon_selector, 0, 0);

        }
        // Playlist rows never show an artist line.
        viewHolder.artistName.setVisibility(View.GONE);


        // The song count text exists only on the playlist layouts, hence the cast to
        // MyPlaylistViewHolder limited to those two types.
        if ((mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_AUDIO)
                || (mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_VIDEO)) {
            MyPlaylistViewHolder myPlaylistViewHolder = (MyPlaylistViewHolder) viewHolder;
            myPlaylistViewHolder.playlistSongCount.setText(String.valueOf(item.getSongs().size()));

        }
    }

    /**
     * A missing name leaves the previous title text in place, since a recycled holder is not
     * cleared here, while the artist line is hidden when empty.
     */
    private void setDataForSong(SongModel item, ListHeaderViewHolder viewHolder) {
        if (item == null) return;
        if (!TextUtils.isEmpty(item.getName())) {
            viewHolder.songTitle.setText(item.getName());
        }
        if (!TextUtils.isEmpty(item.getArtistName())) {
            viewHolder.artistName.setVisibility(View.VISIBLE);
            viewHolder.artistName.setText(item.getArtistName());
        } else {
            viewHolder.artistName.setVisibility(View.GONE);
        }

        // The repeat text is shown only in the favourite, offline and playlist-detail lists, for
        // items whose media type is "mantra" and whose repeat text is not empty; every other case
        // hides it.
        if (mFragmentType == BaseFragment.FragmentType.MY_FAVORITE
                || mFragmentType == BaseFragment.FragmentType.MY_OFFLINE
                || mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_DETAIL) {
            if ("mantra".equals(item.getMediaType())) {
                if (!TextUtils.isEmpty(item.getRepeatText())) {
                    viewHolder.mantraRepeatText.setVisibility(View.VISIBLE);
                    viewHolder.mantraRepeatText.setText(item.getRepeatText());
                } else {
                    viewHolder.mantraRepeatText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mantraRepeatText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mantraRepeatText.setVisibility(View.GONE);
        }
        // In the mantra fragment a single-group item draws its own favourite flag, while an item
        // with null group ids or several groups draws the group-favourited flag. Example: two
        // group ids and a group-favourited value of true draw the filled heart whatever the item's
        // own flag is.
        if (mIsMantraFragment) {
            if (item.getGroupIds() != null && item.getGroupIds().size() == 1) {
                setFavouriteStatusForItem(item, viewHolder);
            } else {
                if (item.getIsGroupFavorited()) {
                    viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_favourited_icon_selector, 0, 0);
                } else {
                    viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_unfavorited_icon_selector, 0, 0);
                }
            }

        } else {
            setFavouriteStatusForItem(item, viewHolder);
        }

        // The video icon is hidden for songs because a recycled holder may have shown it for a
        // video row earlier.
        if (viewHolder.videoIcon != null) {
            viewHolder.videoIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Shared helper that maps the item's own favourite flag to the favourited or unfavourited menu
     * drawable.
     */
    private void setFavouriteStatusForItem(MediaModel item, ListHeaderViewHolder viewHolder) {
        if (item.isFavorited()) {
            viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            viewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_unfavorited_icon_selector, 0, 0);

        }
    }

    /**
     * Video rows draw the same title, artist and favourite fields as songs but show the video icon
     * where the layout has one.
     */
    private void setDataForVideo(Video item, ListHeaderViewHolder viewHolder) {
        if (item == null) return;
        if (!TextUtils.isEmpty(item.getName())) {
            viewHolder.songTitle.setText(item.getName());
        }
        if (!TextUtils.isEmpty(item.getArtistName())) {
            viewHolder.artistName.setVisibility(View.VISIBLE);
            viewHolder.artistName.setText(item.getArtistName());
        } else {
            viewHolder.artistName.setVisibility(View.GONE);
        }
        setFavouriteStatusForItem(item, viewHolder);
        if (viewHolder.videoIcon != null) {
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chapters never show repeat text. The bookmark icon is shown only in GENERAL lists for
     * bookmarked chapters and hidden otherwise; the early returns only skip layouts that have no
     * bookmark icon.
     */
    private void setDataForChapter(Chapter item, ListHeaderViewHolder viewHolder) {
        if (item == null) return;
        if (viewHolder.mantraRepeatText != null) {
            viewHolder.mantraRepeatText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getName())) {
            viewHolder.songTitle.setText(item.getName());
        }
        if (!TextUtils.isEmpty(item.getArtistName())) {
            viewHolder.artistName.setVisibility(View.VISIBLE);
            viewHolder.artistName.setText(item.getArtistName());
        } else {
            viewHolder.artistName.setVisibility(View.GONE);
        }
        setFavouriteStatusForItem(item, viewHolder);
        if (mFragmentType == BaseFragment.FragmentType.GENERAL && item.isBookmarked()) {
            if (viewHolder.bookMarkIcon == null) return;
            viewHolder.bookMarkIcon.setVisibility(View.VISIBLE);
        } else {
            if (viewHolder.bookMarkIcon == null) return;
            viewHolder.bookMarkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Counts offlined songs in a playlist row. Example: five songs with two offlined shows the
     * offlined_count string filled with 2 and 5; zero offlined shows the plain offline label. When
     * all songs are offlined the download, share and favourite buttons are disabled, and an empty
     * playlist matches this too because 0 equals 0.
     */
    private void updateDownloadCountInPlaylist(MediaModel item, ListHeaderViewHolder viewHolder) {
        if ((mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_AUDIO)
                || (mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_VIDEO)) {
            int offlineCount = 0;
            ArrayList<MediaModel> songsInPlaylist = item.getSongs();
            for (MediaModel mediaModel : songsInPlaylist) {
                if (mediaModel.isSongOfflined()) {
                    offlineCount++;
                }
            }
            MyPlaylistViewHolder myPlaylistViewHolder = (MyPlaylistViewHolder) viewHolder;
            Context context = myPlaylistViewHolder.downloadButton.getContext();
            if (offlineCount <= 0) {
                myPlaylistViewHolder.downloadButton.setText(context.getString(R.string.offline));
            } else {
                myPlaylistViewHolder.downloadButton.setText(context.getString(R.string.offlined_count, offlineCount, songsInPlaylist.size()));
            }

            if (offlineCount == songsInPlaylist.size()) {
                myPlaylistViewHolder.downloadButton.setEnabled(false);
                myPlaylistViewHolder.shareButton.setEnabled(false);
                myPlaylistViewHolder.favouriteButton.setEnabled(false);
            } else {
                myPlaylistViewHolder.downloadButton.setEnabled(true);
                myPlaylistViewHolder.shareButton.setEnabled(true);
                myPlaylistViewHolder.favouriteButton.setEnabled(true);
            }
        }
    }

    /**
     * Chooses the playback source by fragment type and maps its state to the row: STATE_PLAYING
     * shows the pause icon, STATE_BUFFERING swaps the button for the progress wheel, and every
     * other state, including STATE_NONE for rows that are not playing, shows the play icon.
     */
    private void mediaControllerStateHandler(final MediaModel item, final ListHeaderViewHolder viewHolder) {
        Context viewPagerContext = viewHolder.artistName.getContext();
        int mediaPlayerState = 0;

        if (mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_AUDIO) {
            mediaPlayerState = getMediaPlayerStatePlaylist(viewPagerContext, item);
        } else if (mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_VIDEO) {
            mediaPlayerState = getMediaPlayerStateVideoPlaylist(item);
            Log.d(TAG, "state " + mediaPlayerState);
        } else {
            mediaPlayerState = getMediaPlayerState(item);
            Log.d(TAG, "state " + mediaPlayerState);
        }

        switch (mediaPlayerState) {
            case PlaybackStateCompat.STATE_PLAYING:
                viewHolder.progressWheel.setVisibility(View.GONE);
                viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                viewHolder.playPauseButton.setImageResource(R.drawable.song_pause_icon);
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                viewHolder.playPauseButton.setVisibility(View.GONE);
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.progressWheel.setVisibility(View.GONE);
                viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                viewHolder.playPauseButton.setImageResource(R.drawable.song_play_icon);
        }

        // Title and artist colours are set to the same two colours whatever the playback state is.
        setTextColorForTitleAndArtistName(viewHolder, viewPagerContext);
    }

    private void setTextColorForTitleAndArtistName(ListHeaderViewHolder viewHolder, Context viewPagerContext) {
        viewHolder.songTitle.setTextColor(ContextCompat.getColor(viewPagerContext, R.color.very_soft_orange));
        viewHolder.artistName.setTextColor(ContextCompat.getColor(viewPagerContext, R.color.very_soft_orange_70));
    }

    /**
     * Video items read the VideoController and everything else reads the audio media controller.
     */
    private int getMediaPlayerState(MediaModel item) {
        int state;
        if ("video".equals(item.getMediaType())) {
            state = getVideoPlayerState(item);
        } else {
            state = getAudioPlayerState(item);
        }
        return state;
    }

    /**
     * Returns the controller's state only when the loaded video's id equals the item's id and a
     * playback state exists; every other case gives STATE_NONE.
     */
    private int getVideoPlayerState(MediaModel item) {
        if (mVideoController != null) {
            if (mVideoController.getVideoMeta() != null && mVideoController.getVideoMeta().getId().equals(item.getId())) {
                PlaybackStateCompat playbackState = mVideoController.getPlaybackState();
                if (playbackState != null) {
                    return playbackState.getState();
                }
            }
        }
        return PlaybackStateCompat.STATE_NONE;
    }

    /**
     * Compares the playing media id from the controller metadata with the item id, returning
     * STATE_NONE when either id is null, no metadata exists or the ids differ.
     */
    private int getAudioPlayerState(MediaModel item) {
        int playerState = PlaybackStateCompat.STATE_NONE;
        MediaControllerCompat mediaController = mMediaControllerProvider.getSupportedMediaController();
        if (mediaController != null && mediaController.getMetadata() != null) {
            String currentPlayingMediaId = mediaController.getMetadata().getDescription().getMediaId();
            if (currentPlayingMediaId != null && item.getId() != null) {
                if (currentPlayingMediaId.equals(item.getId())) {
                    playerState = mediaController.getPlaybackState().getState();
                }
            }
        }
        return playerState;
    }

    /**
     * A playlist row counts as playing only when MusicProvider's current playlist id equals this
     * playlist's id and the playlist's songs contain the media item looked up for the playing
     * media id. That containment check depends on how MediaModel defines equality.
     */
    private int getMediaPlayerStatePlaylist(Context viewPagerContext, MediaModel item) {
        int playerState = PlaybackStateCompat.STATE_NONE;
        MediaControllerCompat mediaController = mMediaControllerProvider.getSupportedMediaController();
        if (mediaController != null && mediaController.getMetadata() != null) {
            String currentPlayingPlaylistId = MusicProvider.getInstance(viewPagerContext).getCurrentPlaylistId();
            DevoteMediaMetadata playingMediaMetaData = MusicProvider.getInstance(viewPagerContext).getMusicMetaData(getCurrentPlayingId(mediaController));
            if (playingMediaMetaData != null) {
                if (!TextUtils.isEmpty(currentPlayingPlaylistId) && currentPlayingPlaylistId.equals(item.getId()) && item.getSongs().contains(playingMediaMetaData.getMediaItem())) {
                    playerState = mediaController.getPlaybackState().getState();
                }
            }
        }
        return playerState;
    }

    /**
     * The video counterpart of the playlist check: the controller's playlist id must equal this
     * row's id and the loaded Video must be among the playlist's songs, otherwise STATE_NONE is
     * returned.
     */
    private int getMediaPlayerStateVideoPlaylist(MediaModel item) {
        int playerState = PlaybackStateCompat.STATE_NONE;
        if (mVideoController != null) {
            if (mVideoController.getVideoMeta() != null) {
                String currentPlayingPlaylistId = mVideoController.getPlayListId();
                Video playingMediaMetaData = mVideoController.getVideoMeta();
                if (playingMediaMetaData != null) {
                    if (!TextUtils.isEmpty(currentPlayingPlaylistId) && currentPlayingPlaylistId.equals(item.getId()) && item.getSongs().contains(playingMediaMetaData)) {
                        PlaybackStateCompat playbackState = mVideoController.getPlaybackState();
                        if (playbackState != null) {
                            return playbackState.getState();
                        }
                    }
                }
            }
        }
        return playerState;
    }

    /**
     * Null-safe lookup of the playing media id, returning null when there is no controller or no
     * metadata.
     */
    private String getCurrentPlayingId(MediaControllerCompat controllerCompat) {
        if (controllerCompat == null) {
            return null;
        }
        MediaMetadataCompat mediaMetadataCompat = controllerCompat.getMetadata();
        if (mediaMetadataCompat == null) {
            return null;
        }
        return mediaMetadataCompat.getDescription().getMediaId();
    }

    /**
     * update download views for particular item
     *
     * @param item       {@link MediaModel}
     * @param viewHolder view holder
     */
    private void updateDownloadStatus(final MediaModel item, final ListHeaderViewHolder viewHolder) {
        // Each status code sets both the views and the item's download-clicked flag. Codes 0 and 3
        // show the progress view, code 1 shows the success view with the file size and sets the
        // delete checkbox, and 2, 4 or any other value show the download button.
        int downloadStatus = item.getDownloadStatus();
        if (downloadStatus == 0) {
            showProgressView(viewHolder);
            item.setDownloadClicked(false);
            // For status 0 the bar is drawn at a fixed 95 rather than at the item's stored
            // progress.
            updateProgress(viewHolder, 95);
        } else if (downloadStatus == 1) {
            String fileSize = item.getFileSize();
            hideProgressView(viewHolder);
            showUpdateSuccess(viewHolder, fileSize);
            handleDeleteCheckBox(item, viewHolder);
            item.setDownloadClicked(false);

        } else if (downloadStatus == 2) {
            hideProgressView(viewHolder);
            item.setDownloadClicked(true);
        } else if (downloadStatus == 3) {
            showProgressView(viewHolder);
            int downloadProgress = item.getDownloadProgress();
            item.setDownloadClicked(false);
            // Progress is capped at 95. Example: a stored progress of 97 draws 95, while 40 draws
            // 40.
            if (downloadProgress >= 95) {
                updateProgress(viewHolder, 95);
            } else {
                updateProgress(viewHolder, downloadProgress);
            }
        } else if (downloadStatus == 4) {
            hideProgressView(viewHolder);
            item.setDownloadClicked(true);
        } else {
            hideProgressView(viewHolder);
            item.setDownloadClicked(true);
        }

        // The flag set in the branch above decides whether the offline button is enabled: statuses
        // 2, 4 and unknown values enable it, and 0, 1 and 3 disable it; in MY_OFFLINE the download
        // indicator container follows the same rule.
        if (item.isDownloadClicked()) {
            viewHolder.offlineButton.setEnabled(true);
            if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE)
                ((MyDownloadListViewHolder) viewHolder).downloadIndicatorContainer.setEnabled(true);
        } else {
            viewHolder.offlineButton.setEnabled(false);
            if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE)
                ((MyDownloadListViewHolder) viewHolder).downloadIndicatorContainer.setEnabled(false);

        }
    }

    /**
     * Multi-group mantras ignore the download status code and look only at whether the item is
     * offlined, choosing between the success view and the plain download button.
     */
    private void updateDownloadStatusForMantra(MediaModel item, ListHeaderViewHolder viewHolder) {
        if (item.isSongOfflined()) {
            String fileSize = item.getFileSize();
            hideProgressView(viewHolder);
            showUpdateSuccess(viewHolder, fileSize);
            handleDeleteCheckBox(item, viewHolder);
        } else {
            hideProgressView(viewHolder);
        }
    }

    /**
     * Only MY_OFFLINE rows have this checkbox; it is made INVISIBLE, keeping its layout space,
     * while the item is playing or buffering, and visible in every other state.
     */
    private void handleDeleteCheckBox(MediaModel item, ListHeaderViewHolder viewHolder) {
        int mediaPlayerState = getMediaPlayerState(item);
        if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
            switch (mediaPlayerState) {
                case PlaybackStateCompat.STATE_PLAYING:
                    ((MyDownloadListViewHolder) viewHolder).myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
                    break;
                case PlaybackStateCompat.STATE_BUFFERING:
                    ((MyDownloadListViewHolder) viewHolder).myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
                    break;
                default:
                    ((MyDownloadListViewHolder) viewHolder).myDownloadDeleteIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * show progress view on particular item
     */
    public void showProgressView(ListHeaderViewHolder viewHolder) {
        viewHolder.progressContainer.setVisibility(View.VISIBLE);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.downloadSuccess.setVisibility(View.GONE);
        // In MY_OFFLINE the row also shows the indicator and its own progress bar, while hiding
        // playback controls, menu and delete checkbox without collapsing their space; the file
        // size is removed from layout.
        if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
            MyDownloadListViewHolder myDownloadListView = (MyDownloadListViewHolder) viewHolder;
            myDownloadListView.downloadIndicatorContainer.setVisibility(View.VISIBLE);
            myDownloadListView.downloadProgress.setVisibility(View.VISIBLE);
            myDownloadListView.playbackContainer.setVisibility(View.INVISIBLE);
            myDownloadListView.menuIcon.setVisibility(View.INVISIBLE);
            myDownloadListView.myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
            myDownloadListView.fileSize.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the download button in place of progress and success views; in MY_OFFLINE the
     * indicator stays visible while playback controls, progress bar, menu and delete checkbox are
     * made invisible.
     */
    public void hideProgressView(ListHeaderViewHolder viewHolder) {
        viewHolder.progressContainer.setVisibility(View.GONE);
        viewHolder.downloadSuccess.setVisibility(View.GONE);
        viewHolder.downloadButton.setVisibility(View.VISIBLE);
        if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
            MyDownloadListViewHolder myDownloadListView = (MyDownloadListViewHolder) viewHolder;
            myDownloadListView.downloadIndicatorContainer.setVisibility(View.VISIBLE);
            myDownloadListView.playbackContainer.setVisibility(View.INVISIBLE);
            myDownloadListView.downloadProgress.setVisibility(View.INVISIBLE);
            myDownloadListView.menuIcon.setVisibility(View.INVISIBLE);
            myDownloadListView.myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
            myDownloadListView.fileSize.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the success view. In MY_OFFLINE it brings back playback controls, menu and delete
     * checkbox and hides the indicator; the file size text is set, but its view stays GONE.
     */
    public void showUpdateSuccess(ListHeaderViewHolder viewHolder, String fileSize) {
        viewHolder.progressContainer.setVisibility(View.GONE);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.downloadSuccess.setVisibility(View.VISIBLE);
        if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
            MyDownloadListViewHolder myDownloadListView = (MyDownloadListViewHolder) viewHolder;
            myDownloadListView.downloadIndicatorContainer.setVisibility(View.GONE);
            myDownloadListView.playbackContainer.setVisibility(View.VISIBLE);
            myDownloadListView.menuIcon.setVisibility(View.VISIBLE);
            myDownloadListView.myDownloadDeleteIcon.setVisibility(View.VISIBLE);
            myDownloadListView.fileSize.setVisibility(View.GONE);
            myDownloadListView.fileSize.setText(fileSize);
        }
    }

    /**
     * update song download progress
     *
     * @param progress progress value
     */
    public void updateProgress(ListHeaderViewHolder viewHolder, int progress) {
        // The menu's progress bar is always updated; MY_OFFLINE rows also have a second bar in the
        // row itself that receives the same value.
        viewHolder.menuDownloadProgress.setProgress(progress);
        if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
            MyDownloadListViewHolder myDownloadListView = (MyDownloadListViewHolder) viewHolder;
            myDownloadListView.downloadProgress.setProgress(progress);
        }
    }

    /**
     * The menu is measured with UNSPECIFIED specs to get its natural height, then its height is
     * animated from 0 to that value. onMenuIconClick with the real position fires only when the
     * animation ends, so the unanimated open used on rebind never notifies. The holder is always
     * recorded so another row can collapse it later.
     */
    private void openMenu(final ListHeaderViewHolder viewHolder, boolean isAnimationEnabled, final MediaModel item, final int position) {
        viewHolder.menuLayout.setVisibility(View.VISIBLE);
        if (isAnimationEnabled) {
            final int specWidth = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
            final int specHeight = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
            viewHolder.menuLayout.measure(specWidth, specHeight);
            ValueAnimator slideAnim = slideAnimator(0, viewHolder.menuLayout.getMeasuredHeight(), viewHolder.menuLayout);
            slideAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuIconClick(item, position);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            slideAnim.start();
        }
        mLastVisibleItemHolder = viewHolder;
        viewHolder.menuIcon.setImageResource(R.drawable.menu_horizontal);
    }

    /**
     * With animation the height shrinks from its current value to 0 and the menu is hidden at the
     * end; in both cases the menu is set GONE straight away and the icon returns to the vertical
     * one.
     */
    private void collapseMenu(final ListHeaderViewHolder viewHolder, boolean isAnimationEnabled) {
        Animation animation = AnimationUtils.loadAnimation(viewHolder.menuIcon.getContext(), R.anim.rotate_menu_collapse);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        if (isAnimationEnabled) {
            ValueAnimator slideAnim = slideAnimator(viewHolder.menuLayout.getHeight(), 0, viewHolder.menuLayout);
            slideAnim.addListener(new Animator.AnimatorListener() {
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
            slideAnim.start();
        }
        viewHolder.menuLayout.setVisibility(View.GONE);

        viewHolder.menuIcon.setImageResource(R.drawable.menu_vertical);
    }

    /**
     * The returned animator writes each animated integer into the view's layout height; it is not
     * started here, so callers add their listeners first and start it themselves.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout view) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * update adapter's data with the given array list
     *
     * @param songsList new data that need to set in adapter
     */
    public void updateData(List<? extends MediaModel> songsList) {
        // Only acts when the current list already has rows, so calling it on an empty adapter
        // changes nothing; setData has no such condition.
        if (mSongsList != null && mSongsList.size() > 0) {
            mLastOpenedMenuPosition = -1;
            mSongsList.clear();
            mSongsList.addAll(songsList);
            // A row whose menu stays open in the new list is found again by its position there.
            for (int i = 0; i < mSongsList.size(); i++) {
                if (mSongsList.get(i).isMenuClicked()) {
                    mLastOpenedMenuPosition = i;
                    break;
                }
            }
            // The whole list is redrawn, so the restored open menu appears without animation and
            // the listener is not notified.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the backing list directly, which may be the caller's own list object.
        return mSongsList.size();
    }

    /**
     * set data to adapter
     *
     * @param songsList new songs that need to show in recycler view
     */
    public void setData(ArrayList<? extends MediaModel> songsList) {
        // A null list is ignored. The open-menu record is reset, but menu flags already set on the
        // new items are kept, so such a row reopens on bind without a recorded position.
        if (songsList != null) {
            mLastOpenedMenuPosition = -1;
            mSongsList.clear();
            mSongsList.addAll(songsList);
            notifyDataSetChanged();
        }
    }

    /**
     * add data to adapter
     *
     * @param songsList new songs that need to show in recycler view
     */
    public void addData(ArrayList<? extends MediaModel> songsList) {
        // Appended rows keep existing positions unchanged, so the open-menu record is left as it
        // is; an empty or null list changes nothing.
        if (songsList != null && songsList.size() > 0) {
            mSongsList.addAll(songsList);
            notifyDataSetChanged();
        }
    }

    /**
     * get all songs from the adapter
     *
     * @return ArrayList of {@link SongModel}
     */
    public ArrayList<? extends MediaModel> getSongsList() {
        // Returns the live backing list, not a copy, so changes made by the caller show up in the
        // adapter without any notification.
        return mSongsList;
    }

    /**
     * get all songs from a playlist
     *
     * @return ArrayList of {@link SongModel}
     */
    public ArrayList<MediaModel> getSongsInPlaylist(String playlistId) {
        // Returns the songs of the first row whose id equals the given id, or a new empty list
        // when no row matches; the id must be non-null since equals is called on it.
        for (MediaModel mediaModel : mSongsList) {
            if (playlistId.equals(mediaModel.getId())) {
                return mediaModel.getSongs();
            }
        }
        return new ArrayList<>();
    }

    /**
     * set song's play/pause listener
     *
     * @param listener  click listener
     */
    public void setPlayPauseSongListener(OnPlayPauseButtonClickListener listener) {
        // A null listener is ignored, so play and pause taps keep going to the last listener set.
        if (listener != null) {
            mSongPlayPauseListener = listener;
        }
    }

    /**
     * set listener for every menu item seperately.
     *
     * @param listener  click listener
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // A null listener is ignored; until a listener is set, most menu taps do nothing beyond
        // their checks.
        if (listener != null) {
            mOnMenuItemClickListener = listener;
        }
    }

    /**
     * update item on particular position to adapter and notify the adapter
     *
     * @param item     new item that to be drawn in the adapter
     * @param position position of the item
     */
    public void updateSongDataItem(MediaModel item, int position) {
        // Only a negative position is rejected here; the position must also be below the list
        // size, because ArrayList.set throws IndexOutOfBoundsException otherwise.
        if (mSongsList != null && mSongsList.size() > 0 && position >= 0) {
            mSongsList.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * update item on particular position to adapter and notify the adapter
     *
     * @param item     new item that to be drawn in the adapter
     * @param position position of the item
     */
    public void updateSongDataItemForPlaylist(MediaModel item, int position, boolean isFavourited) {
        // Every song of the playlist gets the new favourite flag first, so the rebind of this row,
        // which recomputes the playlist's flag from its songs, draws the matching heart. The
        // position itself is not range-checked.
        if (mSongsList != null && mSongsList.size() > 0) {
            for (MediaModel mediaModel : item.getSongs()) {
                mediaModel.setFavorited(isFavourited);
            }
            mSongsList.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * update favorite status of the song with the given id and notify the adapter
     *
     * @param isFavorite is favorite status
     */
    public void updateFavoriteStatus(String songId, boolean isFavorite) {
        // Only the first row with the given id is updated, yet all rows are redrawn; every row
        // must have a non-null id because equals is called on it.
        if (mSongsList == null) return;
        for (MediaModel mediaModel : mSongsList) {
            if (mediaModel.getId().equals(songId)) {
                mediaModel.setFavorited(isFavorite);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * update adapter favorite status for mantra
     *
     * @param songId     song id
     * @param isFavorite is favorite status/true or false
     */
    public void updateFavoriteStatusForMantra(String songId, boolean isFavorite) {
        // Only SongModel rows with exactly one group id can match, so a multi-group mantra with
        // the same id keeps its flag; all rows are redrawn either way.
        if (mSongsList == null) return;
        for (MediaModel mediaModel : mSongsList) {
            if (mediaModel instanceof SongModel) {
                SongModel model = (SongModel) mediaModel;
                if (model.getGroupIds() != null && model.getGroupIds().size() == 1) {
                    if (mediaModel.getId().equals(songId)) {
                        mediaModel.setFavorited(isFavorite);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * update every songs favorite status on particular position to adapter and notify the adapter
     *
     * @param isFavorite is favorite status
     */
    public void updateFavoriteStatusForPlaylist(boolean isFavorite) {
        // Applies one favourite value to every song of every row, which suits a list of playlists,
        // then redraws everything so playlist hearts are recomputed from the songs.
        if (mSongsList == null) return;
        for (MediaModel mediaModel : mSongsList) {
            for (MediaModel media : mediaModel.getSongs()) {
                media.setFavorited(isFavorite);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * update bookmark status of particular chapter.
     *
     * @param chapterId  chapter's id that need to update of it's particular chapter
     * @param isBookMark bookmark status
     */
    public void updateBookmarkStatus(String chapterId, boolean isBookMark) {
        // Unlike the favourite updates there is no break, so every chapter row with this id is
        // updated before all rows are redrawn.
        if (mSongsList == null) return;
        for (MediaModel mediaModel : mSongsList) {
            if (mediaModel.getId().equals(chapterId)) {
                if (mediaModel instanceof Chapter) {
                    ((Chapter) mediaModel).setBookmarked(isBookMark);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so MY_PLAYLIST_DETAIL holders swap between the menu icon and the delete
     * icon.
     */
    public void changePlayListEditMode(boolean isPlayListEditMode) {
        mPlayListEditMode = isPlayListEditMode;
        notifyDataSetChanged();
    }

    /**
     * When the passed item is group-favourited, all of its own MantraGroupIds are marked
     * favourited; the matching row then receives the item's group-favourited value. Nothing is
     * redrawn here, so the caller must notify the adapter, and the item is cast to SongModel.
     */
    public void updateMantraGroupFavoriteStatus(MediaModel item) {
        for (MediaModel mediaModel : mSongsList) {
            if (mediaModel.getId().equals(item.getId())) {
                SongModel songModel = (SongModel) item;
                if (songModel.getIsGroupFavorited()) {
                    for (MantraGroupIds mantraGroupIds : songModel.getMantraGroupIds()) {
                        mantraGroupIds.setFavorited(true);
                    }
                }
                mediaModel.setGroupFavorited(item.getIsGroupFavorited());
                break;
            }
        }
    }

    /**
     * Does not redraw; rows already bound keep their old drawing until they are bound again.
     */
    public void setIsMantraFragment(boolean isMantraFragment) {
        this.mIsMantraFragment = isMantraFragment;
    }

    /**
     * Views shared by all row layouts, looked up once per holder. A layout without one of these
     * ids leaves that field null, which is why the video and bookmark icons are null-checked
     * before use.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView menuIcon;
        AnyFontTextView songTitle;
        ImageButton playPauseButton;
        AnyFontTextView artistName;
        LinearLayout menuLayout;
        RelativeLayout offlineButton;
        RelativeLayout shareButton;
        RelativeLayout favouriteButton;
        View progressWheel;
        LinearLayout songInfoContainer;
        AnyFontTextView favoriteIcon;
        LinearLayout progressContainer;
        ProgressBar menuDownloadProgress;
        AnyFontTextView downloadButton;
        AnyFontTextView downloadSuccess;
        ImageView arrowImage;
        ImageView bookMarkIcon;
        ImageView videoIcon;
        RelativeLayout addToPlaylistButton;
        AnyFontTextView mantraRepeatText;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            menuIcon = itemView.findViewById(R.id.menu_icon);
            playPauseButton = itemView.findViewById(R.id.play_control);
            songTitle = itemView.findViewById(R.id.song_title);
            artistName = itemView.findViewById(R.id.song_artist);
            menuLayout = itemView.findViewById(R.id.menu_layout);
            offlineButton = itemView.findViewById(R.id.download_song);
            shareButton = itemView.findViewById(R.id.menu_share);
            favouriteButton = itemView.findViewById(R.id.menu_favourite);
            progressWheel = itemView.findViewById(R.id.progressbar_mini);
            songInfoContainer = itemView.findViewById(R.id.song_info_container);
            favoriteIcon = itemView.findViewById(R.id.menu_favorite_icon);
            progressContainer = itemView.findViewById(R.id.download_progress_view);
            menuDownloadProgress = itemView.findViewById(R.id.media_download_progress);
            downloadButton = itemView.findViewById(R.id.download_start);
            downloadSuccess = itemView.findViewById(R.id.download_success);
            arrowImage = itemView.findViewById(R.id.menu_open_label);
            bookMarkIcon = itemView.findViewById(R.id.menu_book_mark);
            videoIcon = itemView.findViewById(R.id.video_icon);
            addToPlaylistButton = itemView.findViewById(R.id.menu_add_to_playlist);
            mantraRepeatText = itemView.findViewById(R.id.mantra_rendition_txt);
        }
    }

    /**
     * Holder for MY_FAVORITE rows, adding the standalone heart that setMyFavFavoriteButtonClick
     * draws and toggles.
     */
    private class MyFavoriteListViewHolder extends ListHeaderViewHolder {
        ImageView myFavFavoriteIcon;

        public MyFavoriteListViewHolder(View itemView) {
            super(itemView);
            myFavFavoriteIcon = itemView.findViewById(R.id.my_fav_favorite_icon);
        }
    }

    /**
     * Holder for both playlist types, adding the song count text and the delete control reported
     * through onDeletePlaylistIconClick.
     */
    private class MyPlaylistViewHolder extends ListHeaderViewHolder {
        AnyFontTextView playlistSongCount;
        RelativeLayout deletePlaylist;

        public MyPlaylistViewHolder(View itemView) {
            super(itemView);
            playlistSongCount = itemView.findViewById(R.id.playlist_song_count);
            deletePlaylist = itemView.findViewById(R.id.menu_delete);
        }
    }

    /**
     * Holder for MY_PLAYLIST_DETAIL rows, adding the delete icon that edit mode swaps in for the
     * menu icon.
     */
    private class MyPlayListDetailViewHolder extends ListHeaderViewHolder {
        ImageView deleteSongFromPlayList;

        public MyPlayListDetailViewHolder(View itemView) {
            super(itemView);
            deleteSongFromPlayList = itemView.findViewById(R.id.playlist_item_delete_icon);
        }
    }

    /**
     * Holder for MY_OFFLINE rows, adding the delete checkbox, the download indicator container,
     * the playback container, the file size text and the row's own progress bar.
     */
    private class MyDownloadListViewHolder extends ListHeaderViewHolder {
        CheckBox myDownloadDeleteIcon;
        RelativeLayout downloadIndicatorContainer;
        RelativeLayout playbackContainer;
        AnyFontTextView fileSize;
        ProgressBar downloadProgress;

        public MyDownloadListViewHolder(View itemView) {
            super(itemView);
            myDownloadDeleteIcon = itemView.findViewById(R.id.media_delete_checkbox);
            downloadIndicatorContainer = itemView.findViewById(R.id.download_container);
            playbackContainer = itemView.findViewById(R.id.playback_container);
            fileSize = itemView.findViewById(R.id.song_file_size);
            downloadProgress = itemView.findViewById(R.id.download_progress);
        }
    }

    /**
     * Holder for MY_BOOKMARK rows, adding the checkbox that toggles an item's delete selection.
     */
    private class MyBookmarkListViewHolder extends ListHeaderViewHolder {
        CheckBox bookmarkDeleteIcon;

        public MyBookmarkListViewHolder(View itemView) {
            super(itemView);
            bookmarkDeleteIcon = itemView.findViewById(R.id.bookmark_delete_checkbox);
        }
    }

    /**
     * get all items of the adapter
     */
    public ArrayList<MediaModel> getAdapterData() {
        // Same live backing list as getSongsList, returned with the concrete element type and not
        // as a copy.
        return mSongsList;
    }
}
