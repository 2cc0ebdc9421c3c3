/*
 * RecyclerView adapter for album search results. Each row loads the album thumbnail with Glide and
 * fills in the title, a comma-joined artist list and a track count with singular or plural
 * wording. A tap on the album container sends the view, tagged with its row position, to the click
 * listener given at construction.
 */
package com.quavidor.shakti.ui.aol.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.quavidor.shakti.model.Album;
import com.quavidor.shakti.model.Artist;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;
import java.util.List;

public class AlbumSearchListAdapter extends RecyclerView.Adapter<AlbumSearchListAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list by reference. getItemCount and
     * onBindViewHolder read that list directly.
     */
    private List<Album> mItemList = new ArrayList<>();
    private View.OnClickListener mOnClickListener;

    public AlbumSearchListAdapter(List<Album> itemsList,View.OnClickListener onClickListener) {
        this.mItemList = itemsList;
        mOnClickListener = onClickListener ;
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
        // The thumbnail URL is loaded as stored. The placeholder shows while loading, and the
        // fade-in transition plays when the image arrives. Both listener methods return false, so
        // Glide still applies its own failure and success handling, including setting the result
        // on the target view.
        Glide.with(viewHolder.thumbnail.getContext())
                .load(thumbNailUrl)
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(R.drawable.shakti_default))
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
        viewHolder.trackCount.setVisibility(View.VISIBLE);
        // Counts above 1 use the plural string, and 0 or 1 use the singular. So 3 gives "3 " plus
        // tracks_text, and 0 gives "0 " plus track_text.
        String track = item.trackCount > 1 ? item.trackCount + " " + viewHolder.trackCount.getContext().getString(R.string.tracks_text)
                : item.trackCount + " " + viewHolder.trackCount.getContext().getString(R.string.track_text);
        viewHolder.trackCount.setText(track);
    }

    /**
     * Joins names with ", " in list order, so artists A and B give "A, B". A null or empty list
     * gives "". The first slot is chosen by whether the accumulated string is empty, so if the
     * first name is empty the next name starts the string without a leading separator.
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

    /**
     * Only the album container gets this listener, so taps on other parts of the row, such as
     * menuIcon, are not forwarded.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView thumbnail,menuIcon;
        AnyFontTextView albumTitle,artistName;

        TextView trackCount;

        public ViewHolder(View itemView) {
            super(itemView);
            menuIcon = itemView.findViewById(R.id.menu_icon);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            albumTitle = itemView.findViewById(R.id.album_title);
            artistName = itemView.findViewById(R.id.album_artist);
            trackCount = itemView.findViewById(R.id.album_track_count);
            itemView.findViewById(R.id.album_container).setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The adapter position is stored as the view's tag so the shared listener can tell
            // which row was tapped. getAdapterPosition returns RecyclerView.NO_POSITION (-1) while
            // a row is being removed or is not yet laid out.
            v.setTag(getAdapterPosition());
            mOnClickListener.onClick(v);
        }
    }
}
