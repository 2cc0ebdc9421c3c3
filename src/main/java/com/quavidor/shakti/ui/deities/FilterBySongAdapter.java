/*
 * Fills a dropdown of song filter types, drawing both the closed view and each dropdown row with
 * the same layout. Row 0 acts as a header with an arrow; the other rows show a select icon and
 * take their color from each item's selected state.
 */
package com.quavidor.shakti.ui.deities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.DeitySongFilterType;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class FilterBySongAdapter extends ArrayAdapter<DeitySongFilterType> {
    ArrayList<DeitySongFilterType> mDataSet = new ArrayList<>();
    Context mContext;

    public FilterBySongAdapter(Context context, int textViewResourceId, ArrayList<DeitySongFilterType> objects) {
        super(context, textViewResourceId, objects);
        // mDataSet is the same list object passed in as objects, so setData changes the data the
        // superclass counts and returns.
        mDataSet = objects;
        mContext = context;
    }

    public void setData(ArrayList<DeitySongFilterType> data) {
        // A null or empty list is ignored and the previous items stay.
        if (data != null && data.size() > 0) {
            mDataSet.clear();
            mDataSet.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.deity_song_type_filter_item, parent, false);
        DeitySongFilterType filterType = mDataSet.get(position);
        AnyFontTextView miniPlayerTitleName = convertView.findViewById(R.id.mini_player_title);
        ImageView selectImage = convertView.findViewById(R.id.item_select_rb);
        ImageView arrowIndicator = convertView.findViewById(R.id.arrow_indicator);
        View divider = convertView.findViewById(R.id.divider);
        miniPlayerTitleName.setText(filterType.getName());
        // Row 0 shows the arrow and never the select icon.
        if (position == 0) {
            selectImage.setVisibility(View.GONE);
            arrowIndicator.setVisibility(View.VISIBLE);
        } else {
            arrowIndicator.setVisibility(View.GONE);
            selectImage.setVisibility(View.VISIBLE);
        }
        // Dividers appear only between middle rows. With three items, only position 1 shows one.
        if (position + 1 == mDataSet.size() || position == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        // A selected header keeps the layout's default text color; a selected later row turns dark
        // red and marks its icon selected.
        if (filterType.isSelected()) {
            if (position != 0) {
                miniPlayerTitleName.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
                selectImage.setSelected(true);
            }
        } else {
            miniPlayerTitleName.setTextColor(mContext.getResources().getColor(R.color.very_dark_grayish_blue));
            miniPlayerTitleName.setSelected(true);
        }
        return convertView;
    }
}
