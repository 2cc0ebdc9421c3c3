/*
 * Binds FilterModel names to a spinner-style widget. getView draws the collapsed selection as a
 * single text row. getDropDownView draws each row of the open list with a divider strip and an
 * arrow on the first row. The list is held by reference and replaced through setData, which
 * triggers a redraw; a null list counts as empty.
 */
package com.quavidor.shakti.ui.myfavourites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.FilterModel;

import java.util.ArrayList;

public class FilterListAdapter extends BaseAdapter {
    private ArrayList<FilterModel> mFilterList = new ArrayList<>();
    
    public FilterListAdapter(ArrayList<FilterModel> mFilterList) {
        this.mFilterList = mFilterList;
    }
    
    @Override
    public int getCount() {
        // A null list, which the constructor or setData can install, reports zero rows, so the
        // widget draws nothing.
        return (mFilterList != null) ? mFilterList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position is passed straight to the
        // list.
        return (mFilterList != null && mFilterList.size() > 0) ? mFilterList.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place and not the FilterModel shown
        // there.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a freshly inflated row gets a new holder; a recycled convertView already carries
        // one in its tag, so the getTag lookup below serves both cases.
        if (convertView == null) {
            ViewHolderItem viewHolderItem = new ViewHolderItem();
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent with attachToRoot false applies the parent's layout params
            // without adding the view; the adapter view adds it itself.
            view = inflater.inflate(R.layout.filter_favourite_item, parent, false);
            viewHolderItem.mName = (TextView) view.findViewById(R.id.text1);
            view.setTag(viewHolderItem);
        }
        ViewHolderItem viewHolder = (ViewHolderItem) view.getTag();
        //get position data
        viewHolder.mName.setText(mFilterList.get(position).getName());
        return view;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            ViewHolder viewHolderItem = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.filter_favorite_dropdown, parent, false);
            viewHolderItem.mStrip = (ImageView) view.findViewById(R.id.div_lin_location);
            viewHolderItem.mName = (TextView) view.findViewById(R.id.language_text);
            viewHolderItem.mArrowDark = (ImageView) view.findViewById(R.id.arrow_dark);
            viewHolderItem.mContainer = (LinearLayout) view.findViewById(R.id.language_item_container);
            view.setTag(viewHolderItem);
        }
        // The dropdown uses its own holder class because its layout has more views than the
        // collapsed row.
        ViewHolder viewHolderItem = (ViewHolder) view.getTag();
        //get position data         
        viewHolderItem.mName.setText(mFilterList.get(position).getName());
        // The divider strip is hidden only on the last row: with three filters, rows 0 and 1 show
        // it and row 2 does not. Both branches set visibility because a recycled row keeps
        // whatever state it last had.
        if (position == mFilterList.size() - 1) {
            viewHolderItem.mStrip.setVisibility(View.INVISIBLE);
        } else {
            viewHolderItem.mStrip.setVisibility(View.VISIBLE);
        }
        // Only the first row shows the dark arrow. GONE also drops its space, unlike the INVISIBLE
        // used for the strip.
        if (position == 0) {
            viewHolderItem.mArrowDark.setVisibility(View.VISIBLE);
        } else {
            viewHolderItem.mArrowDark.setVisibility(View.GONE);
        }
        return view;
    }
    
    /**
     * Swaps in the new list reference without copying it; notifyDataSetChanged makes the widget
     * query getCount and the row views again.
     */
    public void setData(ArrayList<FilterModel> filterList) {
        this.mFilterList = filterList;
        notifyDataSetChanged();
    }
    
    static class ViewHolderItem {
        public TextView mName;
        
    }
    
    /**
     * Views of one dropdown row, looked up once when the row is inflated.
     */
    static class ViewHolder {
        public TextView mName;
        public ImageView mStrip;
        public ImageView mArrowDark;
        public LinearLayout mContainer;
        
    }
}
