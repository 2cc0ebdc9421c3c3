/*
 * Shows a list of mantra renditions in one of three row layouts, picked once from the play type
 * given to the constructor. Each row is bound from a SongModel and is given its position as a view
 * tag. A tap on a row or its radio button reads that tag back to set the single selected position,
 * then rebinds every row. In favourite mode the same tap also flips the item's favourite flag and
 * reports it to the listener, so that listener must be set before the first tap.
 */
package com.quavidor.shakti.ui.powerfulmantras;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class MantraRevisedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private final Context mContext;
    /**
     * Fixed at construction, so onCreateViewHolder and onBindViewHolder always pick the same
     * holder class and the casts in onBindViewHolder hold.
     */
    private final MantraFragment.Type mMantraPlayType;
    /**
     * The very list object passed by the caller is kept, so later edits here change the caller's
     * list as well.
     */
    private ArrayList<SongModel> mRenditionList = null;
    private IOnRenditionMenuItemSelected mRenditionMenuItemListener;
    /**
     * Index of the one selected row. It starts at 0, goes back to 0 in setData and is not adjusted
     * when the list shrinks.
     */
    private int mClickedPosition = 0;

    public MantraRevisedAdapter(Context context, ArrayList<SongModel> renditionList,
                                MantraFragment.Type type) {
        mContext = context;
        mRenditionList = renditionList;
        mMantraPlayType = type;

    }

    /**
     * Empties and refills the list instance given to the constructor rather than swapping
     * references, then resets the selection to the first row and redraws everything.
     */
    public void setData(ArrayList<SongModel> renditionList) {
        mRenditionList.clear();
        mRenditionList.addAll(renditionList);
        mClickedPosition = 0;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater =
                (LayoutInflater) parent
                        .getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView;
        RecyclerView.ViewHolder mantraItemHolder;
        switch (mMantraPlayType) {
            case MANTRA_FAVORITE:
                rootView = inflater.inflate(R.layout.mantra_rendition_fav_item, parent, false);
                mantraItemHolder = new FavoriteItemViewHolder(rootView);
                break;
            case MANTRA_OFFLINE:
                rootView = inflater.inflate(R.layout.mantra_rendition_offline_item, parent, false);
                mantraItemHolder = new OfflineItemViewHolder(rootView);
                break;
            default:
                rootView = inflater.inflate(R.layout.mantra_rendition_list_item, parent, false);
                mantraItemHolder = new DefaultViewHolder(rootView);
                break;
        }

        return mantraItemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (mMantraPlayType) {
            case MANTRA_FAVORITE:
                handleMantraFavRendition((FavoriteItemViewHolder) holder, position);
                break;
            case MANTRA_OFFLINE:
                handleMantraOffline((OfflineItemViewHolder) holder, position);
                break;
            default:
                handleMantraRendition((DefaultViewHolder) holder, position);
        }
    }

    /**
     * Binds a default row: repeat text, an optional tag label, and a checked radio with dark red
     * text only when this row is the selected one.
     */
    private void handleMantraRendition(DefaultViewHolder holder, int position) {

        holder.mRenditionCount.setText(mRenditionList.get(position).getRepeatText());
        // An empty or null tag hides the label with GONE rather than INVISIBLE, so it takes no
        // space in the row.
        if (!TextUtils.isEmpty(mRenditionList.get(position).getTag())) {
            holder.mRenditionTagTxt.setVisibility(View.VISIBLE);
            holder.mRenditionTagTxt.setText(mRenditionList.get(position).getTag());
        } else {
            holder.mRenditionTagTxt.setVisibility(View.GONE);
        }

        if (mClickedPosition == position) {
            holder.mRenditionSelected.setChecked(true);
            holder.mRenditionCount.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
        } else {
            holder.mRenditionSelected.setChecked(false);
            holder.mRenditionCount.setTextColor(mContext.getResources().getColor(R.color.very_dark_grayish_red));
        }

        // The position is stored on both clickable views so onClick can tell which row was tapped.
        // Because rebinding rewrites it, a recycled view never keeps a stale index.
        holder.mRenditionContainer.setTag(position);
        holder.mRenditionSelected.setTag(position);
        // The adapter itself handles the clicks, and every row shares this one listener.
        holder.mRenditionContainer.setOnClickListener(this);
        holder.mRenditionSelected.setOnClickListener(this);

    }

    /**
     * Binds like the default row, and also shows the offline badge.
     */
    private void handleMantraOffline(OfflineItemViewHolder holder, int position) {

        holder.mRenditionCount.setText(mRenditionList.get(position).getRepeatText());
        if (!TextUtils.isEmpty(mRenditionList.get(position).getTag())) {
            holder.mRenditionTagTxt.setVisibility(View.VISIBLE);
            holder.mRenditionTagTxt.setText(mRenditionList.get(position).getTag());
        } else {
            holder.mRenditionTagTxt.setVisibility(View.GONE);
        }
        if (mClickedPosition == position) {
            holder.mRenditionSelected.setChecked(true);
            holder.mRenditionCount.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
        } else {
            holder.mRenditionSelected.setChecked(false);
            holder.mRenditionCount.setTextColor(mContext.getResources().getColor(R.color.very_dark_grayish_red));
        }
        // Only a download status of exactly 1 shows the badge. Any other value hides it.
        if (mRenditionList.get(position).getDownloadStatus() == 1) {
            holder.mOfflinedImageConatiner.setVisibility(View.VISIBLE);
        } else {
            holder.mOfflinedImageConatiner.setVisibility(View.GONE);
        }
        holder.mRenditionContainer.setTag(position);
        holder.mRenditionSelected.setTag(position);
        holder.mRenditionContainer.setOnClickListener(this);
        holder.mRenditionSelected.setOnClickListener(this);

    }

    /**
     * Binds a favourite row, where the radio button acts as the favourite toggle.
     */
    private void handleMantraFavRendition(FavoriteItemViewHolder holder, int position) {

        holder.mRenditionCount.setText(mRenditionList.get(position).getRepeatText());
        if (!TextUtils.isEmpty(mRenditionList.get(position).getTag())) {
            holder.mRenditionTagTxt.setVisibility(View.VISIBLE);
            holder.mRenditionTagTxt.setText(mRenditionList.get(position).getTag());
        } else {
            holder.mRenditionTagTxt.setVisibility(View.GONE);
        }
        if (mClickedPosition == position) {
            holder.mRenditionFavBtn.setChecked(true);
            holder.mRenditionCount.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
        } else {
            holder.mRenditionFavBtn.setChecked(false);
            holder.mRenditionCount.setTextColor(mContext.getResources().getColor(R.color.very_dark_grayish_red));
        }

        // This block runs after the selection block and sets the same button and colour again, so
        // the result depends only on isFavorited. For example, a selected row whose flag is false
        // ends up unchecked and gray.
        if (mRenditionList.get(position).isFavorited()) {
            holder.mRenditionFavBtn.setChecked(true);
            holder.mRenditionCount.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
        } else {
            holder.mRenditionFavBtn.setChecked(false);
            holder.mRenditionCount.setTextColor(mContext.getResources().getColor(R.color.very_dark_grayish_red));
        }


        // Only the container and the favourite button get a position tag and the click listener.
        holder.mRenditionContainer.setTag(position);
        holder.mRenditionFavBtn.setTag(position);

        holder.mRenditionContainer.setOnClickListener(this);
        holder.mRenditionFavBtn.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return mRenditionList.size();
    }

    /**
     * All three layouts use the same view ids, so this one check covers every mode. Taps on any
     * other view are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_quality_container || id == R.id.quality_selected) {
            // Unboxes the Integer tag set during binding.
            int position = (int) v.getTag();
            updateList(position);
        }
    }

    /**
     * Records the tapped row as selected. notifyDataSetChanged then rebinds all rows, so the row
     * that was selected before loses its check.
     */
    private void updateList(int position) {
        mClickedPosition = position;
        if (mMantraPlayType.equals(MantraFragment.Type.MANTRA_FAVORITE)) {
            // Toggle the favourite state of the tapped rendition
            if (mRenditionList.get(position).isFavorited()) {
                mRenditionList.get(position).setFavorited(false);
            } else {
                mRenditionList.get(position).setFavorited(true);
            }

            // Reports the item after its flag has already been flipped, so the listener sees the
            // new state. This call runs in every favourite-mode tap, so the listener must be set
            // beforehand.
            mRenditionMenuItemListener.onFavoriteIconClick(mRenditionList.get(position), position);
        }


        notifyDataSetChanged();
    }


    /**
     * Returns the item at the current selection, which is the first item until a row is tapped. On
     * an empty list, get throws IndexOutOfBoundsException.
     */
    public SongModel getSelectedMantraRendition() {
        return mRenditionList.get(mClickedPosition);
    }

    public void setMantraMenuClickListner(IOnRenditionMenuItemSelected listener) {
        mRenditionMenuItemListener = listener;
    }

    /**
     * Replaces one item and redraws only that row, leaving the selected position unchanged.
     */
    public void updateRenditionItem(MediaModel media, int selectedPosition) {

        // This guard rejects a null or empty list and negative positions, but not positions at or
        // past the list size, which make set throw.
        if (mRenditionList != null && mRenditionList.size() > 0 && selectedPosition >= 0) {
            // The cast fails with ClassCastException unless media is actually a SongModel.
            mRenditionList.set(selectedPosition, (SongModel) media);
            notifyItemChanged(selectedPosition);
        }

    }


    /**
     * Caches the row's views by id so binding does not call findViewById each time.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {
        private AnyFontTextView mRenditionCount;
        private RadioButton mRenditionSelected;
        private LinearLayout mRenditionContainer;
        private AnyFontTextView mRenditionTagTxt;

        public DefaultViewHolder(View mRootView) {
            super(mRootView);
            mRenditionCount = mRootView.findViewById(R.id.video_quality_type);
            mRenditionSelected = mRootView.findViewById(R.id.quality_selected);
            mRenditionContainer = mRootView.findViewById(R.id.video_quality_container);
            mRenditionTagTxt = mRootView.findViewById(R.id.tag_original_rendition);
        }
    }

    /**
     * Like the default holder, plus the container that shows whether the item is offline.
     */
    public class OfflineItemViewHolder extends RecyclerView.ViewHolder {
        private AnyFontTextView mRenditionCount;
        private RadioButton mRenditionSelected;
        private LinearLayout mRenditionContainer;
        private AnyFontTextView mRenditionTagTxt;
        private RelativeLayout mOfflinedImageConatiner;

        public OfflineItemViewHolder(View mRootView) {
            super(mRootView);
            mRenditionCount = mRootView.findViewById(R.id.video_quality_type);
            mRenditionSelected = mRootView.findViewById(R.id.quality_selected);
            mRenditionContainer = mRootView.findViewById(R.id.video_quality_container);
            mOfflinedImageConatiner = mRootView.findViewById(R.id.offlined_img_container);
            mRenditionTagTxt = mRootView.findViewById(R.id.tag_original_rendition);
        }
    }

    /**
     * The radio button with the quality_selected id serves as this layout's favourite toggle.
     */
    public class FavoriteItemViewHolder extends RecyclerView.ViewHolder {
        private AnyFontTextView mRenditionCount;
        private RadioButton mRenditionFavBtn;
        private LinearLayout mRenditionContainer;
        private AnyFontTextView mRenditionTagTxt;

        public FavoriteItemViewHolder(View mRootView) {
            super(mRootView);
            mRenditionCount = mRootView.findViewById(R.id.video_quality_type);
            mRenditionFavBtn = mRootView.findViewById(R.id.quality_selected);
            mRenditionContainer = mRootView.findViewById(R.id.video_quality_container);
            mRenditionTagTxt = mRootView.findViewById(R.id.tag_original_rendition);
        }
    }
}
