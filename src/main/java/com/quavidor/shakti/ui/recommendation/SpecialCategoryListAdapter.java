/*
 * A RecyclerView adapter that shows each SpecialCategory's name and banner image, loading the
 * banner with Glide. The list passed to the constructor becomes the backing list, and setData
 * clears and refills it in place, so the caller's later changes to its own list do not affect the
 * adapter. A tap on the banner image is forwarded with the item and its position to an optional
 * IRecommendationItemClickListener.
 */
package com.quavidor.shakti.ui.recommendation;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.quavidor.shakti.model.SpecialCategory;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class SpecialCategoryListAdapter extends RecyclerView.Adapter<SpecialCategoryListAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<SpecialCategory> mRecommendationList;
    private IRecommendationItemClickListener mRecommendationItemClickListener;

    public SpecialCategoryListAdapter(Context context, ArrayList<SpecialCategory> recommendationList) {
        mContext = context;
        // The list is kept by reference and later mutated by setData, so it must be non-null and
        // modifiable.
        mRecommendationList = recommendationList;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the default view type, so onCreateViewHolder always inflates the same
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deities_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,  final int position) {

            setRecommendationListItemData(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if (mRecommendationList != null) {
            return mRecommendationList.size();
        }
        return 0;
    }

    public void setData(ArrayList<SpecialCategory> recommendationList) {
        // Clearing first means each call replaces the rows; for example, two calls with three
        // items each leave three rows, not six.
        mRecommendationList.clear();
        mRecommendationList.addAll(recommendationList);
        notifyDataSetChanged();
    }

    private void setRecommendationListItemData(final ViewHolder holder, final int position) {
        final SpecialCategory recommendation = mRecommendationList.get(position);
        holder.mRecommendationName.setText(recommendation.getName());
        RequestOptions requestOptions = new RequestOptions();
        // Rows use center crop, a default placeholder while loading, and Glide's cache-everything
        // disk strategy.
        requestOptions.centerCrop();
        requestOptions.placeholder(R.drawable.shakti_default);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        // The banner path goes through UrlConstants to build the full URL before loading.
        Glide.with(mContext).load(UrlConstants.getConstructedImageUrl(mContext, recommendation.getBanner()))
                .apply(requestOptions)
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false from both callbacks lets Glide carry on with its normal
                        // handling, setting the image or the error and placeholder drawable
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.mRecommendationImage);
        // Only the image is clickable, not the name or the whole row. The position used is the one
        // captured when the row was bound.
        holder.mRecommendationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onRecommendationItemClick(recommendation,position);
            }
        });

    }

    public void setRecommendationItemClickListener(IRecommendationItemClickListener recommendationItemClickListener) {
        this.mRecommendationItemClickListener = recommendationItemClickListener;
    }

    public void onRecommendationItemClick(SpecialCategory recommendation,int position) {
        // Clicks are ignored until a listener has been registered.
        if (mRecommendationItemClickListener != null){
            mRecommendationItemClickListener.onRecommendationItemClicked(recommendation,position);
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mRecommendationImage;
        private AnyFontTextView mRecommendationName;


        public ViewHolder(View itemView) {
            super(itemView);
            mRecommendationImage = (ImageView) itemView.findViewById(R.id.deities_iv_image_1);
            mRecommendationName = (AnyFontTextView) itemView.findViewById(R.id.deities_tv_name1);
        }
    }

    /**
     * Callback for banner taps, called with the tapped category and its adapter position.
     */
    public interface IRecommendationItemClickListener{
        void onRecommendationItemClicked(SpecialCategory specialCategory,int position);
    }
}
