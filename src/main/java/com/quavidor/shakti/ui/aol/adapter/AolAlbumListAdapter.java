/*
 * RecyclerView adapter for album lists whose thumbnail source depends on a media type fixed at
 * construction. Each row loads the thumbnail with Glide and shows the album name and comma-joined
 * artists. A tap anywhere on the row passes the row view, tagged with its adapter position, to the
 * shared click listener.
 */
package com.quavidor.shakti.ui.aol.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.model.Album;
import com.quavidor.shakti.model.Artist;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;
import java.util.List;

public class AolAlbumListAdapter extends RecyclerView.Adapter<AolAlbumListAdapter.ViewHolder> {
    private List<Album> mItemList = new ArrayList<>();
    private View.OnClickListener mOnClickListener;
    /**
     * Compared by calling equals on the "video" literal, so a null media type simply counts as
     * non-video.
     */
    private String mMediaType;

    public AolAlbumListAdapter(List<Album> itemsList, String mediaType, View.OnClickListener onClickListener) {
        this.mItemList = itemsList;
        mOnClickListener = onClickListener;
        mMediaType = mediaType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_aol_album_detail_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Album item = mItemList.get(position);
        setUiData(item, holder);
    }

    private void setUiData(Album item, ViewHolder viewHolder) {
        String thumbNailUrl = item.thumbnail;
        // Only the exact string "video" sends the stored thumbnail through
        // UrlConstants.getConstructedImageUrl. Any other value, including null, loads
        // item.thumbnail as stored.
        if ("video".equals(mMediaType)) {
            thumbNailUrl = UrlConstants.getConstructedImageUrl(viewHolder.thumbnail.getContext(), item.thumbnail);
        }
        // The placeholder shows while the image loads, and the fade-in plays when it arrives.
        // Returning false from both listener methods leaves Glide's own failure and success
        // handling in place, so the result is still set on the view.
        Glide.with(viewHolder.thumbnail.getContext())
                .load(thumbNailUrl)
                .transition(GenericTransitionOptions.with(com.quavidor.shakti.R.anim.list_item_fade_in))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(com.quavidor.shakti.R.drawable.shakti_default))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(viewHolder.thumbnail);
        viewHolder.albumTitle.setText(item.albumName);
        viewHolder.artistName.setText(getArtistName(item.artistsList));
    }

    /**
     * Joins names with ", " in list order, so artists A and B give "A, B". A null or empty list
     * gives "". If the first name is empty, the next one starts the string without a separator,
     * because the check looks at the accumulated string.
     */
    public String getArtistName(List<Artist> artistList) {
        String artistName = "";
        if (artistList != null && artistList.size() > 0) {
            for (Artist artist : artistList) {
                if (TextUtils.isEmpty(artistName)) {
                    artistName = artist.getArtistsName();
                } else {
                    artistName += ", " + artist.getArtistsName();
                }
            }
        }
        return artistName;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView thumbnail,menuIcon;
        AnyFontTextView albumTitle,artistName;
        public ViewHolder(View itemView) {
            super(itemView);
            menuIcon = itemView.findViewById(R.id.menu_icon);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            albumTitle = itemView.findViewById(R.id.album_title);
            artistName = itemView.findViewById(R.id.album_artist);
            // The whole row view takes clicks, so the view passed to the listener is the row root.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The tag lets one listener serve every row. It is -1 (RecyclerView.NO_POSITION) while
            // the row is being removed or not yet laid out.
            v.setTag(getAdapterPosition());
            mOnClickListener.onClick(v);
        }
    }
}
