/*
 * Shows a list of Scripture items as rows, each with the item's name and a banner image loaded by
 * Glide from a URL built from the item's banner field. The rows come from the list given to the
 * constructor or from setData, which replaces the contents and redraws every row. Each bind goes
 * through setScriptureCategoryListItemData, which sets the text, starts the image load and
 * attaches a click handler to the image. A tap on the image goes to onScripturesCategoryItemClick,
 * which forwards it to the listener registered through setScripturesCategoryItemClickListener, if
 * there is one.
 */
package com.quavidor.shakti.ui.scriptures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.quavidor.shakti.model.Scripture;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

public class ScripturesCategoryListAdapter extends RecyclerView.Adapter<ScripturesCategoryListAdapter.ViewHolder> {

    /**
     * Backs every row; the constructor swaps this empty list for the caller's own list object, so
     * setData later clears and refills that same object.
     */
    private ArrayList<Scripture> mScriptureCategoryListItem = new ArrayList<Scripture>();
    /**
     * Stays null until setScripturesCategoryItemClickListener is called, and taps are dropped
     * while it is null.
     */
    private IScripturesCategoryListItemClickListener mScripturesCategoryItemClickListener;
    /**
     * Used for the tablet check, for building image URLs and as the Glide request context.
     */
    private Context mContext;

    /**
     * Receives the tapped Scripture and the adapter position it had when its row was bound.
     */
    public interface IScripturesCategoryListItemClickListener {
        void onScripturesItemClicked(Scripture categoryItem, int itemPosition);
    }

    public ScripturesCategoryListAdapter(Context context, ArrayList<Scripture> scriptureCateogryListItem) {
        mContext = context;
        mScriptureCategoryListItem = scriptureCateogryListItem;
    }

    /**
     * Returns the default type, so all rows share one layout and one ViewHolder kind.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scriptures_category_list_item,
                parent, false);
        return new ScripturesCategoryListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        setScriptureCategoryListItemData(holder, position);
    }

    @Override
    public int getItemCount() {

        // A null list passed to the constructor is reported as zero rows instead of failing.
        if (mScriptureCategoryListItem != null) {
            return mScriptureCategoryListItem.size();
        }
        return 0;
    }

    /**
     * The argument must be non-null, because addAll on null throws; notifyDataSetChanged then
     * makes RecyclerView rebind every visible row.
     */
    public void setData(ArrayList<Scripture> scriptureCategoryList) {
        mScriptureCategoryListItem.clear();
        mScriptureCategoryListItem.addAll(scriptureCategoryList);
        Log.d("LIST", mScriptureCategoryListItem.size() + "");
        notifyDataSetChanged();
    }

    /**
     * Looks up the image and name views once per inflated row, so each later bind reuses them
     * without searching the view tree.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mScripturesItemImage;
        private TextView mScripturesItemName;

        public ViewHolder(View v) {
            super(v);
            mScripturesItemImage = v.findViewById(R.id.scriptures_category_item_image);
            mScripturesItemName = v.findViewById(R.id.scriptures_category_item_name);
        }
    }

    private void setScriptureCategoryListItemData(ViewHolder mViewHolder, int position) {
        // RecyclerView binds only positions below getItemCount, so this lookup stays within the
        // list.
        final Scripture scriptureData = mScriptureCategoryListItem.get(position);
        mViewHolder.mScripturesItemName.setText(scriptureData.getName());

        // The branch depends on a 10-inch tablet check; here the disk cache strategy ALL is
        // applied to the request, caching both the source and the transformed image.
        if (Utils.is10InchTablet(mContext)) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

            // Calling into on an ImageView cancels any earlier Glide request for that view, so a
            // recycled row does not show the previous item's banner.
            Glide.with(mContext).load(UrlConstants.getConstructedImageUrl(mContext, scriptureData.getBanner())).
                    apply(requestOptions).
                    transition(GenericTransitionOptions.<Drawable>with(R.anim.list_item_fade_in)).listener(new RequestListener<Drawable>() {
                // Returning false from both callbacks leaves Glide's default handling in place, so
                // the drawable is still set on the view when ready.
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(mViewHolder.mScripturesItemImage);
        } else {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext).load(UrlConstants.getConstructedImageUrl(mContext, scriptureData.getBanner())).
                    transition(GenericTransitionOptions.<Drawable>with(R.anim.list_item_fade_in)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(mViewHolder.mScripturesItemImage);
        }

        // Only the image takes taps, not the name; each rebind of a recycled holder replaces the
        // previous listener with one bound to the new item and position.
        mViewHolder.mScripturesItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onScripturesCategoryItemClick(scriptureData, position);
            }
        });
    }


    public void setScripturesCategoryItemClickListener(IScripturesCategoryListItemClickListener listener) {
        mScripturesCategoryItemClickListener = listener;
    }

    /**
     * Public, so it can also be called directly; with no listener registered the tap does nothing.
     */
    public void onScripturesCategoryItemClick(Scripture categoryItem, int itemPosition) {
        if (mScripturesCategoryItemClickListener != null) {
            mScripturesCategoryItemClickListener.onScripturesItemClicked(categoryItem, itemPosition);
        }

    }

}
