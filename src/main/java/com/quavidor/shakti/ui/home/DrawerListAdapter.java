/*
 * Backs a navigation drawer list with one row per menu entry, showing its name, icon, an optional
 * notification badge and a highlight on the selected row. Rows are inflated once and reused
 * through a holder kept in the view tag. updateMenu replaces an entry by id and
 * setCurrentSelectedPosition moves the highlight, and both refresh the list.
 */
package com.quavidor.shakti.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.MenuText;
import com.quavidor.shakti.util.Log;

import java.util.ArrayList;

public class DrawerListAdapter extends ArrayAdapter<MenuText> {
    private Context mContext;

    private ArrayList<MenuText> mMenuText;
    /**
     * -1 means no row is highlighted, since no list index equals it.
     */
    private int mCurrentSelectedPosition = -1;

    public DrawerListAdapter(@NonNull Context context, ArrayList<MenuText> menuText) {
        super(context, 0, menuText);
        mContext = context;
        mMenuText = menuText;

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mMenuText != null ? mMenuText.size() : 0;
    }

    /**
     * Only the first entry whose id equals the given menu's id is replaced; if none matches,
     * neither the list nor the display changes.
     */
    public void updateMenu(MenuText menu) {
        for (int i = 0; i < mMenuText.size(); i++) {
            if (menu.getId() == mMenuText.get(i).getId()) {
                mMenuText.set(i, menu);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemContainer = convertView;

        // A recycled row already carries its holder in its tag, so inflation and view lookups
        // happen only for new rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItemContainer = inflater.inflate(R.layout.drawer_list_item, parent, false);
            DrawerListViewHolder holder = new DrawerListViewHolder();
            holder.mIcon = listItemContainer.findViewById(R.id.icon);
            holder.mName = listItemContainer.findViewById(R.id.menu_text);
            holder.mContainer = listItemContainer.findViewById(R.id.drawer_item_container);
            holder.mNotificationCount = listItemContainer.findViewById(R.id.notification_count);
            listItemContainer.setTag(holder);
        }

        DrawerListViewHolder holder = (DrawerListViewHolder) listItemContainer.getTag();
        MenuText menuText = mMenuText.get(position);
        holder.mName.setText(menuText.getName());
        Log.d("TAG", "name = " + menuText.getName() + " position = " + position);

        // Both branches set every selection state, because a reused row may still carry the
        // highlight of the row it showed before.
        if (mCurrentSelectedPosition == position) {
            holder.mIcon.setSelected(true);
            holder.mName.setSelected(true);
            holder.mContainer.setBackgroundResource(R.color.strong_orange);
        } else {
            holder.mIcon.setSelected(false);
            holder.mName.setSelected(false);
            holder.mContainer.setBackgroundResource(R.drawable.drawer_item_bg_selector);
        }

        RequestOptions options = new RequestOptions();
        // The entry's icon resource is passed as the placeholder drawable of the Glide request
        // that targets the icon view.
        options.placeholder(menuText.getIcon());
        Glide.with(mContext).load("").apply(options).into(holder.mIcon);

        // A count of zero or below hides the badge entirely rather than showing a number.
        if (menuText.getNotificationCount() > 0) {
            holder.mNotificationCount.setVisibility(View.VISIBLE);
            holder.mNotificationCount.setText(String.valueOf(menuText.getNotificationCount()));
        } else {
            holder.mNotificationCount.setVisibility(View.GONE);
        }

        return listItemContainer;
    }

    private class DrawerListViewHolder {
        public ImageView mIcon;
        public TextView mName, mNotificationCount;
        public LinearLayout mContainer;
    }

    /**
     * @param position navigation position; the selected list index is one less
     */
    public void setCurrentSelectedPosition(int position) {
        // Example: navigation position 3 highlights list index 2, while position 0 yields -1 and
        // clears the highlight.
        mCurrentSelectedPosition = position - 1;
        notifyDataSetChanged();
    }
}
