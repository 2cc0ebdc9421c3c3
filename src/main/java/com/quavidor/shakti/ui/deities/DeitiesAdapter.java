/*
 * Feeds a RecyclerView with deity rows, each showing a name and a thumbnail fetched with Glide
 * from a URL that UrlConstants builds from the deity's thumbnail value. The list handed to the
 * constructor is kept by reference, and setData refills that same list in place before asking the
 * view to rebind everything. Binding picks one of two image requests depending on whether the
 * device is a 10-inch tablet. It also wires the image tap to onDeityItemClick, which forwards the
 * deity and its position to the optional listener.
 */
package com.quavidor.shakti.ui.deities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

public class DeitiesAdapter extends RecyclerView.Adapter<DeitiesAdapter.ViewHolder> {
    /**
     * Used both for the tablet check and as Glide's request context for every bound row.
     */
    private Context mContext;
    /**
     * Held by reference, not copied; it may be null, which getItemCount treats as an empty list.
     */
    private ArrayList<Deity> mDeityListItem;
    /**
     * Optional; until setDeityItemClickListener is called, image taps are ignored.
     */
    private IDeityItemClickListener mDeityItemClickListener;

    /**
     * Implemented by whoever wants row taps; it receives the deity and the position captured when
     * the row was bound.
     */
    public interface IDeityItemClickListener {
         void onDeityItemClicked(Deity deity, int position);
    }

    public DeitiesAdapter(Context context, ArrayList<Deity> deityItem) {
        mContext = context;
        mDeityListItem = deityItem;
    }

    /**
     * Caches the image and name views of one inflated deities_item row, so binding does not look
     * them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mDeitiesItemImage;
        private AnyFontTextView mDeitiesItemName;

        public ViewHolder(View itemView) {
            super(itemView);
                mDeitiesItemImage = itemView.findViewById(R.id.deities_iv_image_1);
                mDeitiesItemName = itemView.findViewById(R.id.deities_tv_name1);

        }
    }

    /**
     * Only one row layout exists, so the superclass default type is returned for every position.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout parameters resolve against it.
        View view =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.deities_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        setDeityListItemData(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return mDeityListItem != null ? mDeityListItem.size() : 0;
    }

    /**
     * Clears and refills the held list, so callers sharing that list see the change too. It needs
     * a non-null list from the constructor, and passing the held list itself would leave it empty,
     * because clear runs before addAll.
     */
    public void setData(ArrayList<Deity> deityItem){
        mDeityListItem.clear();
        mDeityListItem.addAll(deityItem);
        notifyDataSetChanged();
    }

    private void setDeityListItemData(ViewHolder holder, int position){
        final Deity deitiesList;
        deitiesList = mDeityListItem.get(position);
        holder.mDeitiesItemName.setText(deitiesList.getName());


        // Tablets load without centerCrop, so the image view's own scale type applies, while other
        // devices crop to fill the view. Both branches fade in with list_item_fade_in, and
        // DiskCacheStrategy.ALL keeps both source and transformed data on disk.
        if (Utils.is10InchTablet(mContext)) {
            Glide.with(mContext)
                    .load(UrlConstants.getConstructedImageUrl(mContext,deitiesList.getThumbnail()))
                    .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .listener(new RequestListener<Drawable>() {
                        // Returning false from both callbacks lets Glide continue its normal
                        // handling and place the result into the view.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.mDeitiesItemImage);

        } else {
            Glide.with(mContext)
                    .load(UrlConstants.getConstructedImageUrl(mContext, deitiesList.getThumbnail()))
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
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
                    .into(holder.mDeitiesItemImage);
        }

        // A new listener is set on every bind, replacing the one left from the row's previous
        // item; the position it captures is the one from this bind.
        holder.mDeitiesItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeityItemClick(deitiesList, position);
            }
        });


    }

    public void setDeityItemClickListener(IDeityItemClickListener deityItemClickListener){
        this.mDeityItemClickListener = deityItemClickListener;

    }

    /**
     * Public so a tap can also be forwarded from outside the row; it does nothing while no
     * listener is set.
     */
    public void onDeityItemClick(Deity deity, int position){
        if(mDeityItemClickListener!=null){
            mDeityItemClickListener.onDeityItemClicked(deity, position);
        }
    }
}
