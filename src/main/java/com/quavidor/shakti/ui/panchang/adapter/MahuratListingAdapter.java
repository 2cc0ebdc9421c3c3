/*
 * Shows MahuratItem entries in a RecyclerView as full-size banner rows with a title, a placeholder
 * behind each image and the shared section row layout. Each ViewHolder computes one height and
 * width from the Utils screen helpers when it is created. It applies that size to the container,
 * banner and placeholder, so rows match the ArrayAdapter version in AstrologyListAdapter. Binding
 * sets the title and loads the image built from the item's sectionImage with Glide. A tap on the
 * container hands the adapter position, through the view's tag, to the listener given to the
 * constructor.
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
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.Utils;

import java.util.List;

public class MahuratListingAdapter extends RecyclerView.Adapter<MahuratListingAdapter.ViewHolder> {
    private static final String TAG = MahuratListingAdapter.class.getSimpleName();

    /**
     * Held by reference and read directly by onBindViewHolder and getItemCount, so later edits to
     * the list need a notify call on this adapter to appear.
     */
    private List<MahuratItem> mItemList;
    private View.OnClickListener mOnClickListener;

    /**
     * Ratios passed to Utils.getScreenX and getScreenY when each holder is built.
     */
    private final static int WIDTH_RATIO = 1;
    private final static int HEIGHT_RATIO = 3;

    public MahuratListingAdapter(List<MahuratItem> mahuratItems, View.OnClickListener onClickListener) {
        mItemList = mahuratItems;
        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_common_section_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        setUidata(mItemList.get(position), holder);
    }

    /**
     * The size was already fixed when the holder was created, so binding only sets content.
     */
    private void setUidata(MahuratItem item, ViewHolder holder) {
        // Made visible on each bind so the row shows a backdrop while the new image downloads.
        holder.placeHolder.setVisibility(View.VISIBLE);
        holder.titleTextView.setText(item.name);

        // Calling into on bannerImage replaces any request still pending from the holder's
        // previous item. DiskCacheStrategy.ALL keeps both the fetched data and the decoded image,
        // and the order of apply and transition here does not change the result.
        Glide.with(holder.placeHolder.getContext())
                .load(UrlConstants.getConstructedImageUrl(holder.placeHolder.getContext(), item.sectionImage))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide handles success and failure on the
                    // target itself.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(holder.bannerImage);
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

        /**
         * Lookups and sizing run once per holder; every item later bound to it reuses the same
         * views and dimensions.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTextView = (AnyFontTextView) itemView.findViewById(R.id.aol_item_name);
            placeHolder =   (ImageView) itemView.findViewById(R.id.placeholder);
            bannerImage =  (ImageView) itemView.findViewById(R.id.home_item_image);
            itemContainer = (FrameLayout)itemView.findViewById(R.id.container);
            itemContainer.setOnClickListener(this);

            // The height uses the same ratio and dimen_2_dp argument as AstrologyListAdapter, and
            // the width uses ratio 1 with no extra space. All three views get identical sizes so
            // the placeholder lines up under the banner.
            int height = Utils.getScreenY(itemView, HEIGHT_RATIO, itemContainer.getContext().getResources().getDimension(R.dimen.dimen_2_dp));
            int width = Utils.getScreenX(itemView, WIDTH_RATIO, 0);
            Log.d(TAG,"height = " + height);
            Log.d(TAG,"width = " + width);
            itemContainer.getLayoutParams().height = height;
            bannerImage.getLayoutParams().height = height;
            placeHolder.getLayoutParams().height = height;

            itemContainer.getLayoutParams().width = width  ;
            bannerImage.getLayoutParams().width = width ;
            placeHolder.getLayoutParams().width =  width ;
        }

        @Override
        public void onClick(View view) {
            // The listener reads the position from the tag; getAdapterPosition gives
            // RecyclerView.NO_POSITION (-1) while the item is being removed or layout is pending.
            view.setTag(getAdapterPosition());
            mOnClickListener.onClick(view);
        }
    }
}
