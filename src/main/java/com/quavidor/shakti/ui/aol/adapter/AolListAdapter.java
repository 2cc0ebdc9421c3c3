/*
 * Supplies rows of MainTabs items to a list widget, each showing the tab text and a banner image
 * that Glide loads from a URL built from the item's banner field. The first time a row is
 * inflated, its three views are looked up once, stored in a ViewHolder, and the holder is kept as
 * the row's tag. When the row is recycled, the holder is read back from the tag instead of
 * searching the views again.
 */
package com.quavidor.shakti.ui.aol.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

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
import com.quavidor.shakti.model.MainTabs;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.List;

public class AolListAdapter extends ArrayAdapter<MainTabs> {

    /**
     * Static, so each holder keeps only view references and never the adapter.
     */
    private static class ViewHolder {
        private AnyFontTextView titleTextView;
        private ImageView placeHolder;
        private ImageView bannerImage;

    }

    public AolListAdapter(Context context, List<MainTabs> list) {
        // The resource id is 0 because getView inflates its own layout and never uses
        // ArrayAdapter's default row inflation.
        super(context, 0, list);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_aol_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (AnyFontTextView) convertView.findViewById(R.id.aol_item_name);
            viewHolder.placeHolder = (ImageView) convertView.findViewById(R.id.placeholder);
            viewHolder.bannerImage = (ImageView) convertView.findViewById(R.id.home_item_image);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows always carry the holder set when they were first inflated, so this
            // cast matches.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleTextView.setText(getItem(position).text);

        // The placeholder is made visible on every bind, whether the row is new or recycled.
        viewHolder.placeHolder.setVisibility(View.VISIBLE);
        // Loading into a recycled row's ImageView makes Glide cancel that view's earlier request,
        // so an old banner does not land in the wrong row.
        Glide.with(parent.getContext())
                .load(UrlConstants.getConstructedImageUrl(parent.getContext(), getItem(position).banner))
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        // Returning false lets Glide go on with its default failure handling on
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        // Returning false lets Glide set the drawable on the ImageView and play
                        // the fade-in transition.
                        return false;
                    }
                }).into(viewHolder.bannerImage);
        return convertView;
    }

}
