/*
 * Fills an ArrayAdapter with MahuratItem rows, each a title over a banner image with a placeholder
 * behind it. getView reuses a recycled row when one is passed in. It finds the row's child views
 * only once and keeps them in a ViewHolder stored as the row's tag. It then gives the container
 * and both images the same screen-derived size. The banner is fetched with Glide from a URL built
 * out of the item's sectionImage, cached on disk and faded in.
 */
package com.quavidor.shakti.ui.panchang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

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
import com.quavidor.shakti.util.Utils;

import java.util.List;

public class AstrologyListAdapter extends ArrayAdapter<MahuratItem>  {

    /**
     * Used to inflate rows and as the scope of each Glide request.
     */
    private Context mContext;

    /**
     * Ratios passed to the Utils screen-size helpers; MahuratListingAdapter's holder passes the
     * same pair and the same extra arguments.
     */
    private final static int WIDTH_RATIO = 1;
    private final static int HEIGHT_RATIO = 3;

    /**
     * Holds the looked-up child views so a reused row skips findViewById.
     */
    private class ViewHolder {
        private AnyFontTextView titleTextView;
        private ImageView placeHolder;
        private ImageView bannerImage;
        private FrameLayout itemContainer;
    }

    public AstrologyListAdapter( Context context, List<MahuratItem> resource) {
        // A layout id of 0 is passed because getView inflates its own layout instead of letting
        // ArrayAdapter do it.
        super(context, 0, resource);

        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // A null convertView means there is no row to reuse, so one is inflated against parent
        // (not attached) and its views are cached in a new holder set as its tag.
        if(row == null) {
            row = inflater.inflate(R.layout.adapter_common_section_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (AnyFontTextView) row.findViewById(R.id.aol_item_name);
            viewHolder.placeHolder =   (ImageView) row.findViewById(R.id.placeholder);
            viewHolder.bannerImage =  (ImageView) row.findViewById(R.id.home_item_image);
            viewHolder.itemContainer = (FrameLayout)row.findViewById(R.id.container);

            row.setTag(viewHolder);
        }else {
            // A reused row was inflated by the branch above, so its tag holds a ViewHolder.
            viewHolder = (ViewHolder) row.getTag();
        }

        // Sizes are reapplied on every call, reused rows included, and all three views get the
        // same height and width so the placeholder lies exactly under the banner.
        int height = Utils.getScreenY(row, HEIGHT_RATIO, row.getContext().getResources().getDimension(R.dimen.dimen_2_dp));
        int width = Utils.getScreenX(row, WIDTH_RATIO, 0);

        viewHolder.itemContainer.getLayoutParams().height = height;
        viewHolder.placeHolder.getLayoutParams().height =height;
        viewHolder.bannerImage.getLayoutParams().height = height;

        viewHolder.placeHolder.getLayoutParams().width =width;
        viewHolder.itemContainer.getLayoutParams().width = width;
        viewHolder.bannerImage.getLayoutParams().width =width;

        final MahuratItem item = this.getItem(position);
        viewHolder.titleTextView.setText(item.name);

        // Shown before each load so the row has a backdrop while the banner downloads.
        viewHolder.placeHolder.setVisibility(View.VISIBLE);

        // Calling into on bannerImage replaces any request still pending for that view from an
        // earlier position, so a reused row does not receive the old item's image;
        // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded result.
        Glide.with(mContext)
                .load(UrlConstants.getConstructedImageUrl(mContext,item.sectionImage))
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, telling Glide the event was not handled, so
                    // Glide itself goes on to set the image or error state on the target.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(viewHolder.bannerImage);

        return row;
    }

}
