/*
 * Feeds the search type spinner from a list of SearchMediaType items, showing each item's
 * toString() text. The closed spinner uses a one-text row layout, while drop-down rows use a
 * richer layout whose divider and arrow depend on the row's place in the list. Both row kinds keep
 * their child views in a holder stored as the row's tag, so reused rows skip the lookups.
 */
package com.quavidor.shakti.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.SearchMediaType;

import java.util.ArrayList;

public class SearchMediaTypeSpinnerAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list itself, not a copy; getCount and getItem still
     * handle a null list.
     */
    private ArrayList<SearchMediaType> mSearchItems = new ArrayList<SearchMediaType>();

	public SearchMediaTypeSpinnerAdapter(ArrayList<SearchMediaType>items) {

		mSearchItems = items;
	}

	@Override
	public int getCount() {

		return mSearchItems != null ? mSearchItems.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {

		// Returns null for a null or empty list instead of calling get.
		return (mSearchItems != null && mSearchItems.size() > 0) ?  mSearchItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id; the fragment reads each item's own id from
		// getSelectedItem, not this value.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.simple_spinner_item, parent, false);

			ViewHolderItem holder = new ViewHolderItem();
			holder.mName = (TextView) row.findViewById(R.id.text1);
			row.setTag(holder);
		}

		ViewHolderItem mHolder = (ViewHolderItem) row.getTag();
		SearchMediaType item = mSearchItems.get(position);
		mHolder.mName.setText(item.toString());

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.search_spinner_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.mStrip = (ImageView) row.findViewById(R.id.div_lin_location);
			holder.mName = (TextView) row.findViewById(R.id.language_text);
			holder.mArrowDark = (ImageView) row.findViewById(R.id.arrow_dark);
			holder.mContainer = (LinearLayout) row.findViewById(R.id.language_item_container);
			row.setTag(holder);
		}

		ViewHolder mHolder = (ViewHolder) row.getTag();
		SearchMediaType item = mSearchItems.get(position);
		mHolder.mName.setText(item.toString());
		// Rows are reused, so both visibilities are set each time: the divider is hidden only on
		// the last row, and the arrow shows only on the first.
		if (position == mSearchItems.size() - 1) {
			
			mHolder.mStrip.setVisibility(View.INVISIBLE);
		} else {
			
			mHolder.mStrip.setVisibility(View.VISIBLE);
		}
		if(position == 0) {
			
			mHolder.mArrowDark.setVisibility(View.VISIBLE);
		} else {
			
			mHolder.mArrowDark.setVisibility(View.GONE);
		}

		return row;
	}

	/**
	 * Child views of a drop-down row, looked up once when the row is inflated.
	 */
	static class ViewHolder {

		public TextView mName;
		public LinearLayout mContainer;
		public ImageView mStrip;
		public ImageView mArrowDark;

	}

	/**
	 * The single text view of the closed spinner's row.
	 */
	static class ViewHolderItem {

		public TextView mName;

	}
}
