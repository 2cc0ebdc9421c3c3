/*
 * Binds a list of Album items into a RecyclerView, where each row shows a Glide-loaded thumbnail
 * cropped to a circle, with the album name below it. The constructor builds one circle-crop
 * transformation from Glide's shared bitmap pool, and every bind reuses it. onBindViewHolder hands
 * each item to setUiData, which picks either the remote thumbnail or the bundled default drawable.
 * Taps on the selection-circle view go to the listener passed in, with the adapter position stored
 * as the view's tag so the listener can tell which item was tapped.
 */
package com.quavidor.shakti.ui.aol.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CropCircleTransformation;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.model.Album;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.List;

public class AolArtistListAdapter extends RecyclerView.Adapter<AolArtistListAdapter.ViewHolder> {

    /**
     * Taken from Glide's application-wide bitmap pool and used only to build the circle
     * transformation.
     */
    private BitmapPool mPool;
    /**
     * Created once and shared by every bind instead of being rebuilt for each row.
     */
    private Transformation<Bitmap> mTransformation;
    private List<Album> mItemList;
    private View.OnClickListener mOnClickListener;


    /**
     * Both itemList and the listener must be non-null, since getItemCount calls size() and onClick
     * calls the listener without checks.
     */
    public AolArtistListAdapter(final Context context, final List<Album> itemList, View.OnClickListener mOnClickListener) {
        this.mPool = Glide.get(context).getBitmapPool();
        this.mTransformation = new CropCircleTransformation(mPool);
        this.mItemList = itemList;
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, and passing the
        // parent still lets the XML layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_aol_artist_detail_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        setUiData(mItemList.get(position), holder);
    }

    private void setUiData(final Album album, final ViewHolder holder) {

        String imageUrl = UrlConstants.getConstructedImageUrl(holder.artistImageView.getContext(), album.thumbnail);
        // A null URL leads to the else branch, so rows without a usable thumbnail still get an
        // image.
        if (imageUrl != null) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.centerCrop();
            // The circle crop is applied to requestOptions as its bitmap transformation.
            requestOptions = requestOptions.transform(mTransformation);
            requestOptions = requestOptions.placeholder(R.drawable.shakti_default);
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(holder.artistImageView.getContext())
                    .load(imageUrl)
                    .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .apply(requestOptions)
                    .into(holder.artistImageView);
        } else {

            // Uses the same options as the URL branch but loads the bundled default drawable, so
            // the fallback is also center-cropped, circle-cropped and faded in.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.centerCrop();
            requestOptions = requestOptions.transform(mTransformation);
            requestOptions = requestOptions.placeholder(R.drawable.shakti_default);
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(holder.artistImageView.getContext())
                    .load(R.drawable.shakti_default)
                    .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .apply(requestOptions)
                    .into(holder.artistImageView);
        }

        holder.txtArtistName.setText(album.albumName);
        // The border view takes the image view's layout width and height, so the two overlap at
        // the same size.
        holder.circleBorder.getLayoutParams().height = holder.artistImageView.getLayoutParams().height;
        holder.circleBorder.getLayoutParams().width = holder.artistImageView.getLayoutParams().width;
        holder.circleBorder.setBackgroundResource(R.drawable.artist_selector);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Non-static so onClick can reach the adapter's mOnClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView artistImageView;
        private AnyFontTextView txtArtistName;
        private ImageView circleBorder;


        public ViewHolder(final View itemView) {
            super(itemView);
            artistImageView = (ImageView) itemView.findViewById(R.id.img_artist);
            txtArtistName = (AnyFontTextView) itemView.findViewById(R.id.txt_img);
            circleBorder = (ImageView) itemView.findViewById(R.id.image_selected_circle);
            // Only the selection-circle view receives clicks; the rest of the row has no listener
            // here.
            itemView.findViewById(R.id.image_selected_circle).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The clicked position travels to the listener as the view's tag
            v.setTag(getAdapterPosition());
            // The listener gets the circle view itself, with the position already set as its tag.
            mOnClickListener.onClick(v);
        }
    }


}
