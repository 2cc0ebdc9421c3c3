/*
 * Binds a list of pooja sections to rows, each showing the section name and a banner image loaded
 * with Glide, and reports a tap on the image to the registered listener. The list passed to the
 * constructor is the backing store: setData appends into it and redraws every row. Each view
 * holder sizes its image and placeholder to half of the screen height left after the status bar,
 * the action bar and twice the top margin.
 */
package com.quavidor.shakti.ui.pooja;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.quavidor.shakti.model.Pooja;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Log;

import java.util.ArrayList;

public class PoojaListAdapter extends RecyclerView.Adapter<PoojaListAdapter.ViewHolder> {

    private static final String TAG = PoojaListAdapter.class.getSimpleName();
    /**
     * The list is held, not copied; getItemCount and binding read it directly.
     */
    private final ArrayList<Pooja.Sections> mSection;
    private IOnPoojaItemClickListener mPoojaItemClickListenr;
    private Context mContext;

    public PoojaListAdapter(Context context, ArrayList<Pooja.Sections> section) {
        mContext = context;
        this.mSection = section;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.pooja_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        setPoojaListItemDetails(viewHolder, position);
    }

    private void setPoojaListItemDetails(ViewHolder viewHolder, int position) {
        final Pooja.Sections sections = mSection.get(position);
        // A null entry is skipped without binding.
        if (sections == null)
            return;
        viewHolder.mPoojaName.setText(sections.getName());
        // Banners fade in with list_item_fade_in and are cached on disk in both original and
        // transformed form.
        Glide.with(mContext).load(sections.getBanner())
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide goes on with its default handling of
                    // failure and success.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(viewHolder.mPoojaImage);

        // A new listener is set on every bind, so a tap reports the section bound at this
        // position; the listener sits on the image, not on the whole row.
        viewHolder.mPoojaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPoojaItemClickListenr.onPoojaItemClicked(sections);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSection.size();
    }

    public void setOnPoojaItemClickListener(IOnPoojaItemClickListener poojaItemClickListener) {
        this.mPoojaItemClickListenr = poojaItemClickListener;
    }

    /**
     * Appends to the current items rather than replacing them, then redraws all rows, so two calls
     * with the same list show each section twice.
     */
    public void setData(ArrayList<Pooja.Sections> sections) {
        mSection.addAll(sections);
        notifyDataSetChanged();
    }

    public interface IOnPoojaItemClickListener {
        void onPoojaItemClicked(final Pooja.Sections sections);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AnyFontTextView mPoojaName;
        private ImageView mPoojaImage;
        private ImageView mPoojaPlaceHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            mPoojaName = itemView.findViewById(R.id.pooja_item_name);
            mPoojaImage = itemView.findViewById(R.id.pooja_image);
            mPoojaPlaceHolder = itemView.findViewById(R.id.pooja_placeholder);
            // The height is computed once per holder, and both the image and the placeholder get
            // the same value.
            int height = getScreenXY();
            (mPoojaImage.getLayoutParams()).height = height;
            (mPoojaPlaceHolder.getLayoutParams()).height = height;
        }

        // Half of the screen height left after the status bar, action bar and top margins
        private int getScreenXY() {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int scrWidth = size.x;
            // The float result is truncated to int before the integer division. For example, with
            // a 1920 px display, a 72 px status bar, a 168 px action bar and a 48 px top margin:
            // 1920 - 72 - 168 - 96 = 1584, which is halved to 792 px.
            int scrHeight = (int)(size.y - getStatusBarHeight() - mContext.getResources().getDimension(R.dimen.abc_action_bar_default_height_material) -
                    mContext.getResources().getDimension(R.dimen.pooja_margin_top) * 2) / 2;
            Log.d(TAG, " width = " + scrWidth);
            Log.d(TAG, " height = " + scrHeight);

            return scrHeight;
        }

        public int getStatusBarHeight() {
            int result = 0;
            // getIdentifier returns 0 when the platform defines no status_bar_height dimen, and
            // the status bar then counts as 0 px.
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = mContext.getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }
    }
}
