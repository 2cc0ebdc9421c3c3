/*
 * Shows a scrolling list of wallpapers, one inflated row per item, each loading its thumbnail
 * through Glide from a URL built out of the item's thumbnail value. A row first shows a progress
 * bar with its buttons hidden, and swaps them once the image is ready. Taps on a row's two buttons
 * go to the registered click listener along with the item and its position, and are dropped when
 * no listener is set. The adapter keeps the list it was given, and setData changes that same list
 * in place.
 */
package com.quavidor.shakti.ui.deities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.quavidor.shakti.model.Wallpaper;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Wallpaper> mWallpaperListItem;
    private IWallpaperItemClickListener mWallpaperItemClickListener;


    /**
     * The list is stored as given, not copied, so setData later clears and refills the caller's
     * own list, which must be non-null by then.
     */
    public WallpaperAdapter(Context context, ArrayList<Wallpaper> wallpaperList) {
        mContext = context;
        mWallpaperListItem = wallpaperList;
    }

    /**
     * Passing straight to the base class gives every row the same view type, so all rows share one
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setDeityListItemData(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the list can be empty without failing.
        if (mWallpaperListItem != null) {
            return mWallpaperListItem.size();
        }
        return 0;
    }

    /**
     * Refills the stored list, then redraws every row, since notifyDataSetChanged reports no finer
     * change.
     */
    public void setData(ArrayList<Wallpaper> wallpaperList) {
        mWallpaperListItem.clear();
        mWallpaperListItem.addAll(wallpaperList);
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row needs no further
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mWallpaperItemImage;
        private TextView mSetWallpaperBtn;
        private ImageView mSaveImageBtn;
        private LinearLayout mButtonContainer;
        private ProgressBar mProgressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            mWallpaperItemImage = itemView.findViewById(R.id.wallpaper_image);
            mSetWallpaperBtn = itemView.findViewById(R.id.set_wallpaper_btn);
            mSaveImageBtn = itemView.findViewById(R.id.save_image_btn);
            mButtonContainer = itemView.findViewById(R.id.wallpaper_btn_container);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    private void setDeityListItemData(ViewHolder viewHolder, final int position) {

        // Holders are recycled, so each bind must hide the buttons again; otherwise a reused row
        // could show the previous item's buttons before its own image has loaded.
        viewHolder.mProgressBar.setVisibility(View.VISIBLE);
        viewHolder.mButtonContainer.setVisibility(View.GONE);
        // The item and position captured here are what the click handlers below report, even if
        // the row is tapped long after binding.
        final Wallpaper wallpaperList = mWallpaperListItem.get(position);
        viewHolder.mWallpaperItemImage.setBackgroundColor(mContext.getResources().getColor(R.color.default_img_bg));
        // DiskCacheStrategy.ALL keeps both the fetched and the decoded image on disk, and the
        // placeholder shows until the load finishes.
        Glide.with(mContext)
                .load(UrlConstants.getConstructedImageUrl(mContext, wallpaperList.getThumbnail()))
                .transition(GenericTransitionOptions.<Drawable>with(R.anim.list_item_fade_in))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.shakti_default))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        viewHolder.mButtonContainer.setVisibility(View.VISIBLE);
                        viewHolder.mProgressBar.setVisibility(View.GONE);
                        // Returning false lets Glide still put the drawable into the ImageView;
                        // true would leave it unset.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {

                        // Nothing is changed on failure, so the progress bar stays visible and the
                        // buttons stay hidden for that row.
                        return false;
                    }
                }).into(viewHolder.mWallpaperItemImage);

        // Listeners are set on every bind, replacing those left by the row's previous item.
        viewHolder.mSetWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSetWallpaperClick(wallpaperList, position);
            }
        });

        viewHolder.mSaveImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveImageClick(wallpaperList, position);
            }
        });

    }

    public interface IWallpaperItemClickListener {
        void onSetWallpaperClicked(Wallpaper wallpaperList, int position);

        void onSaveImageClicked(Wallpaper wallpaperList, int position);
    }

    /**
     * Passing null removes the listener, and later taps are then ignored.
     */
    public void setDeityItemClickListener(IWallpaperItemClickListener wallpaperItemClickListener) {
        mWallpaperItemClickListener = wallpaperItemClickListener;
    }

    /**
     * Forwards only when a listener is set, so taps before registration do nothing.
     */
    public void onSetWallpaperClick(Wallpaper wallpaperList, int position) {
        if (mWallpaperItemClickListener != null) {
            mWallpaperItemClickListener.onSetWallpaperClicked(wallpaperList, position);
        }
    }

    private void onSaveImageClick(Wallpaper wallpaperList, int position) {
        if (mWallpaperItemClickListener != null) {
            mWallpaperItemClickListener.onSaveImageClicked(wallpaperList, position);
        }
    }

}
