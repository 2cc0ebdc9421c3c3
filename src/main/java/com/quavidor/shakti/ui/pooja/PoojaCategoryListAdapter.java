/*
 * Binds a list of pooja sections to RecyclerView rows, each showing the section name and an image
 * loaded with Glide. Sections marked as coming soon show their coming-soon image in place of the
 * normal picture. A tap on the image reports the section to the listener set through
 * setOnPoojaItemClickListener, so that listener must be set before any row is tapped. The adapter
 * keeps the list it was given, and setData appends to that same list.
 */
package com.quavidor.shakti.ui.pooja;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.quavidor.shakti.model.Pooja;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class PoojaCategoryListAdapter extends RecyclerView.Adapter<PoojaCategoryListAdapter.ViewHolder>{
    private Context mContext;
    private ArrayList<Pooja.Sections> mSections;
    private PoojaCategoryListAdapter.IOnPoojaItemClickListner mOnPoojaItemClickListner;

    public PoojaCategoryListAdapter(Context mContext, ArrayList<Pooja.Sections> mSections) {
        this.mContext = mContext;
        this.mSections = mSections;
    }

    @Override
    public PoojaCategoryListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.pooja_listing_item, parent, false);
        return new PoojaCategoryListAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final PoojaCategoryListAdapter.ViewHolder holder, int position) {
        // A null entry returns before anything is set, so the row keeps whatever name, image and
        // click listener it had from an earlier binding.
        final Pooja.Sections section = mSections.get(position);
        if (section== null) {
            return;
        }
        holder.mPoojaItemName.setText(section.getName());
        String picture = section.getPicture();
        if (section.isCommingSoon()){
            picture = section.getCommingSoonImage();
        }
        // The relative picture path is turned into a full URL by UrlConstants.
        // DiskCacheStrategy.ALL caches both the fetched and the decoded image, and the listener
        // returns false in both callbacks so Glide still shows the result or handles the failure
        // itself.
        Glide.with(mContext)
                .load(UrlConstants.getConstructedImageUrl(mContext, picture))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.mPoojaPlaceholder);
        // A new listener is set on every bind, so a recycled row reports the section it now shows
        // rather than an earlier one.
        holder.mPoojaPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnPoojaItemClickListner.onPoojaItemClick(section);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mSections.size();
    }

    public void setOnPoojaItemClickListener(PoojaCategoryListAdapter.IOnPoojaItemClickListner mOnPoojaItemClickListner) {
        this.mOnPoojaItemClickListner = mOnPoojaItemClickListner;
    }

    public interface IOnPoojaItemClickListner {
        void onPoojaItemClick(Pooja.Sections pooja);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPoojaItemImage;
        private AnyFontTextView mPoojaItemName;
        private ImageView mPoojaPlaceholder;

        public ViewHolder(View inflate) {
            super(inflate);
            this.mPoojaItemImage = inflate.findViewById(R.id.pooja_list_item_img);
            this.mPoojaItemName = inflate.findViewById(R.id.pooja_name_tv);
            this.mPoojaPlaceholder = inflate.findViewById(R.id.pooja_listing_default_img);

        }
    }
    /**
     * Adds the new sections to the end of the existing list, which is also the list passed to the
     * constructor, then redraws every row.
     */
    public void setData(ArrayList<Pooja.Sections> sections) {
        mSections.addAll(sections);
        notifyDataSetChanged();
    }
}
