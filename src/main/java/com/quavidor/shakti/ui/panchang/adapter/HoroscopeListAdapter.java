/*
 * Binds zodiac items to a RecyclerView as circular images with a name beneath. Each ViewHolder
 * sizes its cell only once, at creation, from the Utils screen helpers. From that height it
 * derives a square image area and a strip for the name. Binding then loads the image through a
 * circle-crop transformation built once in the constructor and sets the text. Taps on a cell's
 * container carry the adapter position in the view's tag to the listener passed in, which reads
 * the tag to learn which item was chosen.
 */
package com.quavidor.shakti.ui.panchang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CropCircleTransformation;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.model.HoroscopeItem;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.Utils;

import java.util.List;

/**
 *Zodaic list adapter
 */

public class HoroscopeListAdapter extends RecyclerView.Adapter<HoroscopeListAdapter.ViewHolder> {
    /**
     * Log tag used by the sizing output in the ViewHolder.
     */
    private static final String TAG = HoroscopeListAdapter.class.getSimpleName();
    private BitmapPool mPool;
    /**
     * One CropCircleTransformation shared by every bind, built over Glide's bitmap pool so it can
     * reuse bitmaps.
     */
    private Transformation<Bitmap> mTransformation;
    /**
     * Held by reference and read directly by onBindViewHolder and getItemCount, so later changes
     * to the list show only after a notify call on this adapter.
     */
    private List<HoroscopeItem> mItemList;
    private View.OnClickListener mOnClickListener;


    /**
     * Ratios handed to Utils.getScreenX and getScreenY in the ViewHolder constructor.
     */
    private final static int WIDTH_RATIO = 3;
    private final static int HEIGHT_RATIO = 4;

    public HoroscopeListAdapter(Context context, List<HoroscopeItem> list, View.OnClickListener onClickListener) {
        mPool = Glide.get(context).getBitmapPool();
        mTransformation = new CropCircleTransformation(mPool);
        mItemList = list;
        mOnClickListener = onClickListener;
    }

    @Override
    public HoroscopeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_horoscope_list_item, parent, false);
        return new HoroscopeListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HoroscopeListAdapter.ViewHolder holder, int position) {
        setUidata(mItemList.get(position), holder);
    }

    private void setUidata(HoroscopeItem catalogItem, HoroscopeListAdapter.ViewHolder holder) {
        // Set on each bind so a recycled holder always carries the same state selector as its
        // border.
        holder.circleBorder.setBackgroundResource(R.drawable.artist_selector);
        String imageUrl = UrlConstants.getConstructedImageUrl(holder.zodiacImageView.getContext(), catalogItem.imageUrl);
        // When no URL can be built, the default drawable is loaded through the same circle crop,
        // so the fallback cell looks like the others.
        if (imageUrl != null) {
            RequestOptions options = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
            // The default drawable also serves as the placeholder until the download finishes; the
            // new request replaces any earlier one on this ImageView.
            Glide.with(holder.zodiacImageView.getContext())
                    .load(imageUrl)
                    .apply(RequestOptions.bitmapTransform(mTransformation).placeholder(R.drawable.shakti_default)).into(holder.zodiacImageView);
        } else {
            RequestOptions options = new RequestOptions().centerCrop();
            Glide.with(holder.zodiacImageView.getContext())
                    .load(R.drawable.shakti_default)
                    .apply(RequestOptions.bitmapTransform(mTransformation).placeholder(R.drawable.shakti_default)).into(holder.zodiacImageView);
        }
        holder.zodiacName.setText(catalogItem.name);

    }



    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private View circularView;
        private AnyFontTextView zodiacName;
        private ImageView zodiacImageView;
        private LinearLayout container;
        private ImageView circleBorder;

        /**
         * Sizing is done here rather than in binding, so it runs once per holder and every item
         * later bound to it reuses those sizes.
         */
        public ViewHolder(View itemView){
            super(itemView);
            zodiacImageView = (ImageView) itemView.findViewById(R.id.zudaic_logo);
            zodiacName = (AnyFontTextView) itemView.findViewById(R.id.txt_img);
            circleBorder = (ImageView) itemView.findViewById(R.id.image_selected_circle);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            // The click listener goes on the container, so only taps inside it reach the adapter's
            // listener.
            itemView.findViewById(R.id.container).setOnClickListener(this);


            int height = Utils.getScreenY(itemView, HEIGHT_RATIO, container.getContext().getResources().getDimension(R.dimen.dimen_10_dp));
            int width = Utils.getScreenX(itemView, WIDTH_RATIO, container.getContext().getResources().getDimension(R.dimen.dimen_2_dp));

            container.getLayoutParams().height = height;
            container.getLayoutParams().width = width;

            // The image gets 0.8 of the cell height for both sides so the circle crop is not
            // stretched, and the name gets the remaining 0.2; for a height of 501 px the image is
            // 400 by 400 (the int cast truncates 400.8) and the name strip is 100.
            int zodaic_height = (int)(0.8 * height);
            zodiacImageView.getLayoutParams().height = zodaic_height;
            circleBorder.getLayoutParams().height = zodaic_height;
            zodiacImageView.getLayoutParams().width = zodaic_height;
            circleBorder.getLayoutParams().width = zodaic_height;


            zodiacName.getLayoutParams().height = (int)(0.2 * height);

            Log.d(TAG, " zodaic_height = " + zodiacImageView.getLayoutParams().height);
            Log.d(TAG, " zodaic_width = " + zodiacImageView.getLayoutParams().width);
        }


        @Override
        public void onClick(View view) {
            // The position rides in the view's tag; getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) while the item is being removed or its layout is
            // pending, and that -1 is what the listener then receives.
            view.setTag(getAdapterPosition());
            mOnClickListener.onClick(view);
        }

    }
}
