/*
 * Feeds a staggered home grid of category tiles, each showing an image loaded from a URL built
 * from the category's grid image name, with a height set by its grid size. getItemViewType maps
 * the size text to one of three view types, onCreateViewHolder hands that type to the holder, and
 * the holder sizes its tile from the screen width. setCategoriesList replaces the shown items, and
 * a tap on a tile passes the matching category to the listener set by setHomeItemSelectedListener.
 */
package com.quavidor.shakti.ui.home;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.ui.interfaces.OnHomeItemSelectedListener;
import com.quavidor.shakti.util.Log;

import java.util.ArrayList;

public class HomeScreenAdapter extends RecyclerView.Adapter<HomeScreenAdapter.HomeScreenViewHolder> {

    private static final int GRID_TYPE_1 = 1;
    private static final int GRID_TYPE_2 = 2;
    private static final int GRID_TYPE_3 = 3;

    private static final String GRID_1_X_1 = "1x1";
    private static final String GRID_1_X_2 = "1x2";
    private static final String GRID_2_X_1 = "2x1";

    private ArrayList<CategoryListResponse> mCategoriesList = new ArrayList<>();
    private Context mContext = null;
    private OnHomeItemSelectedListener mHomeItemSelectedListener = null;

    public HomeScreenAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public HomeScreenViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated without a parent, so the holder constructor supplies its layout
        // parameters; the int received here is the view type from getItemViewType.
        View viewItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_screen_item, null, false);
        return new HomeScreenViewHolder(viewItem, i);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeScreenViewHolder holder, int i) {

        String image = mCategoriesList.get(i).getGridImage();

        ImageView imageView = holder.mImageView;

        // An empty or null image name skips the network load and shows the default drawable
        // instead.
        if (!TextUtils.isEmpty(image)) {
            // FIT_CENTER applies while the placeholder is shown; onResourceReady switches to
            // FIT_XY so the loaded image fills the tile.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String imageUrl = UrlConstants.getConstructedImageUrl(mContext, image);
            Log.v("ImageURL", imageUrl);

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.shakti_default)
                    .error(R.drawable.shakti_default);

            Glide.with(mContext).load(imageUrl)
                    .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(GenericTransitionOptions.<Drawable>with(R.anim.list_item_fade_in))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException glideException, Object o, Target<Drawable> target, boolean b) {
                            // Returning false lets Glide put the error drawable into the view as
                            // usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (mContext == null) return false;

                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            // Returning false leaves Glide to set the loaded drawable on the view
                            // itself.
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            // Clearing cancels any load still pending for this reused view, so an image from an
            // earlier binding cannot land after the default drawable is set.
            Glide.with(mContext).clear(imageView);
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shakti_default));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public int getItemCount() {
        return mCategoriesList == null ? 0 : mCategoriesList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // An empty grid size becomes "-1", which falls to the default branch. Example: "1x2" gives
        // type 2, while "2x1", an empty size or any unlisted text gives type 3.
        String gridSize = TextUtils.isEmpty(mCategoriesList.get(position).getGridSize()) ? "-1" : mCategoriesList.get(position).getGridSize();
        switch (gridSize) {
            case GRID_1_X_1:
                return GRID_TYPE_1;

            case GRID_1_X_2:
                return GRID_TYPE_2;

            case GRID_2_X_1:
                return GRID_TYPE_3;

            default:
                return GRID_TYPE_3;
        }
    }

    /**
     * Sets categories to map the layout
     *
     * @param categoryList List for Category
     */
    public void setCategoriesList(ArrayList<CategoryListResponse> categoryList) {
        // An empty list is ignored and the current items stay shown; the argument must not be
        // null, because isEmpty is called on it.
        if (!categoryList.isEmpty()) {
            mCategoriesList.clear();
            mCategoriesList.addAll(categoryList);
            notifyDataSetChanged();
        }
    }

    /**
     * Set item selected listener to the adapter
     *
     * @param onHomeItemSelectedListener Home item selected listener
     */
    public void setHomeItemSelectedListener(OnHomeItemSelectedListener onHomeItemSelectedListener) {
        mHomeItemSelectedListener = onHomeItemSelectedListener;
    }

    class HomeScreenViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImageView;
        RelativeLayout mContainer;

        public HomeScreenViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.img_category);
            // The inflated root is this RelativeLayout, so mContainer and itemView are the same
            // view.
            mContainer = (RelativeLayout) itemView;
            mContainer.setOnClickListener(this);

            // The screen width is read from the default display each time a holder is created.
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int viewWidth = size.x;

            int padding = (int) mContext.getResources().getDimension(R.dimen.home_list_item_padding);
            // Half the screen width less the padding dimension; for example, a width of 1080 px
            // and padding of 20 px give 520 px.
            int gridPadding = (viewWidth / 2) - padding;

            LinearLayout.LayoutParams layoutParams = null;
            StaggeredGridLayoutManager.LayoutParams staggeredLayoutParams = null;
            switch (viewType) {
                case GRID_TYPE_1:
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridPadding);
                    mContainer.setLayoutParams(layoutParams);

                    break;

                case GRID_TYPE_2:
                    // Type 2 tiles are twice as tall, 1040 px in that example.
                    gridPadding = gridPadding * 2;
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridPadding);
                    mContainer.setLayoutParams(layoutParams);
                    break;

                case GRID_TYPE_3:
                    staggeredLayoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridPadding);
                    // Type 3 tiles span every column of the staggered grid, at the single height.
                    staggeredLayoutParams.setFullSpan(true);
                    itemView.setLayoutParams(staggeredLayoutParams);
                    break;

                default:
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridPadding);
                    mContainer.setLayoutParams(layoutParams);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The guards skip taps on a holder that is not bound to a position, such as one being
            // removed, or whose position lies outside the current list.
            if (mHomeItemSelectedListener != null && !mCategoriesList.isEmpty()
                    && getAdapterPosition() != RecyclerView.NO_POSITION
                    && mCategoriesList.size() > getAdapterPosition()) {
                mHomeItemSelectedListener.onHomeListItemSelected(mCategoriesList.get(getAdapterPosition()));
            }
        }
    }
}
