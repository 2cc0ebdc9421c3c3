/*
 * Spinner-style adapter that lists deities for filtering, using one custom row for both the closed
 * view and the drop-down. Each row shows the deity name. The prompt entry, whose id is "prompt",
 * gets an arrow, and every other entry gets a selection marker. Selected non-prompt rows are
 * highlighted in red.
 */
package com.quavidor.shakti.ui.aartis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class FilterByDeityAdapter extends ArrayAdapter<Deity> {

    private static final String PROMPT_ITEM_ID = "prompt";
    /**
     * Holds the same list the ArrayAdapter superclass was given, so clearing and refilling it in
     * setData also changes what the superclass counts.
     */
    ArrayList<Deity> mDataSet = new ArrayList<>();
    Context mContext;

    public FilterByDeityAdapter(Context context, int textViewResourceId,
                                ArrayList<Deity> objects) {
        super(context, textViewResourceId, objects);
        mDataSet = objects;
        mContext = context;
    }

    public void setData(ArrayList<Deity> data) {
        // Null or empty data is ignored, so the current list is kept rather than emptied.
        if (data != null && data.size() > 0) {
            mDataSet.clear();
            mDataSet.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a fresh row, so no text color or visibility from an earlier row
        // carries over.
        View convertV = inflater.inflate(R.layout.artis_filter_by_deity_list_item, parent, false);
        Deity item = mDataSet.get(position);
        AnyFontTextView language = (AnyFontTextView) convertV.findViewById(R.id.mini_player_title);
        ImageView selectBtn = (ImageView) convertV.findViewById(R.id.item_select_rb);
        ImageView arrowIndicator = convertV.findViewById(R.id.arrow_indicator);
        language.setText(item.getName());
        // The id is compared by calling equals on it, so a deity with a null id throws here.
        if(item.getDeityId().equals(PROMPT_ITEM_ID)){
            selectBtn.setVisibility(View.GONE);
            arrowIndicator.setVisibility(View.VISIBLE);
        }else{
            arrowIndicator.setVisibility(View.GONE);
            selectBtn.setVisibility(View.VISIBLE);
        }
        // A selected prompt row keeps its default text color. Any unselected row, prompt or not,
        // gets the grayish blue color.
        if (item.isSelected()) {
            if (!item.getDeityId().equals(PROMPT_ITEM_ID)){
                language.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
                selectBtn.setSelected(true);
            }

        } else {
            language.setTextColor(mContext.getResources().getColor(R.color.very_dark_grayish_blue));
            language.setSelected(true);
        }
        return convertV;
    }
}
