/*
 * Shows MahuratItem entries in a RecyclerView using the shared section row layout: a title over a
 * banner image with a placeholder behind it. The ViewHolder finds its child views and hooks the
 * container's click only once. Binding sets the title and starts a Glide load of the URL built
 * from the item's picture field. No size is forced on the row, so it keeps the layout's own
 * dimensions, unlike MahuratListingAdapter. Taps pass the adapter position in the view's tag to
 * the listener given to the constructor.
 */
package com.quavidor.shakti.ui.panchang.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.quavidor.shakti.model.MahuratItem;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.List;

public class MahuratCategoryListAdapter extends RecyclerView.Adapter<MahuratCategoryListAdapter.ViewHolder> {
    private static final String TAG = MahuratCategoryListAdapter.class.getSimpleName();

    /**
     * Held by reference and read directly by binding and getItemCount, so list changes need a
     * notify call on this adapter.
     */
    private List<MahuratItem> mItemList;
    private View.OnClickListener mOnClickListener;

    public MahuratCategoryListAdapter(List<MahuratItem> mahurat, View.OnClickListener onClickListener) {
        mItemList = mahurat;
        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so RecyclerView adds it itself and the layout
        // params match the parent type.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_common_section_list_item, parent, false);
        return new MahuratCategoryListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        setUidata(mItemList.get(position), holder);
    }
    private void setUidata(MahuratItem mahuratItem, MahuratCategoryListAdapter.ViewHolder holder) {
        // Reset to visible on each bind so a recycled holder has a backdrop while its new banner
        // loads.
        holder.placeHolder.setVisibility(View.VISIBLE);
        holder.titleTextView.setText(mahuratItem.name);

        // This adapter reads the picture field, whereas the other MahuratItem adapters read
        // sectionImage. Loading into bannerImage replaces any request still pending for that view,
        // so a recycled holder does not get the previous item's image.
        Glide.with(holder.placeHolder.getContext())
                .load(UrlConstants.getConstructedImageUrl(holder.placeHolder.getContext(),mahuratItem.picture))
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    // Returning false from both callbacks leaves Glide to apply the image or error
                    // state to the target as usual.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.bannerImage);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private AnyFontTextView titleTextView;
        private ImageView placeHolder;
        private ImageView bannerImage;
        private FrameLayout itemContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = (AnyFontTextView) itemView.findViewById(R.id.aol_item_name);
            placeHolder =   (ImageView) itemView.findViewById(R.id.placeholder);
            bannerImage =  (ImageView) itemView.findViewById(R.id.home_item_image);
            itemContainer = (FrameLayout)itemView.findViewById(R.id.container);
            // Only the container is clickable, so taps outside it are not forwarded.
            itemContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or layout is pending, and that value is what lands in the tag.
            view.setTag(getAdapterPosition());
            mOnClickListener.onClick(view);
        }
    }
}
