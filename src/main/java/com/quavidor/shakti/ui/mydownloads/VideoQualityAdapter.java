/*
 * Backs a RecyclerView of quality options as single-choice radio rows. mClickedPosition holds the
 * one selected index. A tap on a row's container or its radio button updates that index and
 * rebinds every row, so only that row is checked and drawn in dark red. The owning dialog fills
 * the list with setData and reads the choice with getSelectedVideoQuality.
 */
package com.quavidor.shakti.ui.mydownloads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.VideoQualityListResponse;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class VideoQualityAdapter extends RecyclerView.Adapter<VideoQualityAdapter.ViewHolder>
        implements View.OnClickListener {

    private Context mContext;
    private ArrayList<VideoQualityListResponse> mVideoQualityList;
    /**
     * Defaults to 0, so the first row counts as selected until another is tapped.
     */
    private int mClickedPosition;


    public VideoQualityAdapter(Context context, ArrayList<VideoQualityListResponse> videoQualityListResponses) {
        this.mContext = context;
        // The list passed in is kept and later changed in place by setData, not copied.
        this.mVideoQualityList = videoQualityListResponses;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup vg, int position) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.video_quality_list, vg, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Example: with rows 0 to 2 and mClickedPosition 1, row 1 binds checked and dark red,
        // while rows 0 and 2 bind unchecked and grayish.
        if (mClickedPosition == position) {
            holder.mQualitySelected.setChecked(true);
            holder.mVideoQuality.setTextColor(ContextCompat.getColor(mContext, R.color.very_dark_red));
        } else {
            holder.mQualitySelected.setChecked(false);
            holder.mVideoQuality.setTextColor(ContextCompat.getColor(mContext, R.color.very_dark_grayish_red));
        }

        holder.mVideoQuality.setText(mVideoQualityList.get(position).getQuality());
        holder.mVideoSize.setText(mVideoQualityList.get(position).getSize());
        // The position is stored as a tag on both clickable views so the one shared listener knows
        // which row was tapped; rebinding refreshes the tag when a holder is reused.
        holder.mVideoQualityContainer.setTag(position);
        holder.mQualitySelected.setTag(position);
        holder.mVideoQualityContainer.setOnClickListener(this);
        holder.mQualitySelected.setOnClickListener(this);
    }


    @Override
    public int getItemCount() {
        return mVideoQualityList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AnyFontTextView mVideoQuality;
        private AnyFontTextView mVideoSize;
        private RadioButton mQualitySelected;
        private LinearLayout mVideoQualityContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            mVideoQuality = (AnyFontTextView) itemView.findViewById(R.id.video_quality_type);
            mVideoSize = (AnyFontTextView) itemView.findViewById(R.id.video_size);
            mQualitySelected = (RadioButton) itemView.findViewById(R.id.quality_selected);
            mVideoQualityContainer = (LinearLayout) itemView.findViewById(R.id.video_quality_container);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quality_selected:
            case R.id.video_quality_container:
                int clickedPosition = (int) v.getTag();
                updateSelectedPosition(clickedPosition);
                break;
        }
    }

    private void updateSelectedPosition(int clickedPosition) {
        mClickedPosition = clickedPosition;
        // A full refresh is needed because the previously checked row must redraw unchecked too;
        // moving from 0 to 2 changes two rows.
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents and resets mClickedPosition to the first row.
     */
    public void setData(ArrayList<VideoQualityListResponse> videoQualityList) {
        mClickedPosition = 0;
        mVideoQualityList.clear();
        mVideoQualityList.addAll(videoQualityList);
        notifyDataSetChanged();
    }

    public VideoQualityListResponse getSelectedVideoQuality() {
        // Needs a non-empty list, since ArrayList.get(0) throws on an empty one; the dialog keeps
        // OK hidden until setData has received at least one item.
        return mVideoQualityList.get(mClickedPosition);
    }

}
