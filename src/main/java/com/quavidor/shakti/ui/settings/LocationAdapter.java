/*
 * Feeds a location spinner with States entries. The closed spinner uses a prompt layout chosen by
 * DropDownType, and each drop-down row uses a separate row layout that colours the entry and marks
 * its selection image. The adapter holds the same list instance that it hands to ArrayAdapter, so
 * setData's in-place changes alter both what is drawn and what the superclass counts.
 */
package com.quavidor.shakti.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.States;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<States> {
    private ArrayList<States> mDataSet = new ArrayList<>();
    private Context mContext;
    private final LocationAdapter.DropDownType mDropDownType;

    public LocationAdapter(Context context, int resource, ArrayList<States> objects, LocationAdapter.DropDownType dropDownType) {
        super(context, resource, objects);
        // This is the same list object that was given to super, not a copy.
        mDataSet = objects;
        mContext = context;
        mDropDownType=dropDownType;
    }

    public void setData(ArrayList<States> data) {
        // A null or empty input is ignored and the current entries stay shown.
        if (data != null && data.size() > 0) {
            mDataSet.clear();
            mDataSet.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getPromptView(position, convertView, parent);
    }

    private View getPromptView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a fresh view.
        View view = null;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (mDropDownType) {
            case setting:
                view = inflater.inflate(R.layout.setting_location_prompt_item, parent, false);
                break;
            case payment:
                view = inflater.inflate(R.layout.location_prompt_item, parent, false);
                break;
        }
        States state = mDataSet.get(position);
        // Both prompt layouts must contain a view with the id mini_player_title.
        AnyFontTextView unSelectedItemTitleView = (AnyFontTextView) view.findViewById(R.id.mini_player_title);
        unSelectedItemTitleView.setText(state.getState());
        return view;
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        View dropDownView;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownView = inflater.inflate(R.layout.location_filter_list_item, parent, false);
        States state = mDataSet.get(position);

        AnyFontTextView miniPlayerTextView = (AnyFontTextView) dropDownView.findViewById(R.id.mini_player_title);
        ImageView selectedImage = (ImageView) dropDownView.findViewById(R.id.item_select_rb);
        miniPlayerTextView.setText(state.getState());
        // A selected entry gets dark red text and a selected image, unless its label equals the
        // choose_location prompt; then only the image is cleared and the text keeps its inflated
        // colour. Unselected entries get grayish blue text.
        if (state.isSelected()) {
            if (!state.getState().equals(mContext.getResources().getString(R.string.choose_location))) {
                miniPlayerTextView.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
                selectedImage.setSelected(true);
            } else {
                selectedImage.setSelected(false);
            }

        } else {
            miniPlayerTextView.setTextColor(mContext.getResources().getColor(R.color.very_dark_grayish_blue));
            miniPlayerTextView.setSelected(true);
        }

        return dropDownView;
    }

    /**
     * Returns the live backing list, so changes made through it are seen by the adapter.
     */
    public ArrayList<States> getStates(){
        return mDataSet;
    }
    public enum DropDownType {
        setting, payment;
    }
}
