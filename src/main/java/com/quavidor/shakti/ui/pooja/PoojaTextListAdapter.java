/*
 * Lists pooja text sections as radio-style rows in which one position is checked, starting at 0.
 * Tapping a row stores its position, marks every row for rebinding so only that row shows as
 * checked, and passes its section to the listener. While position 0 is checked, each bind also
 * reports the first section, so the listener has a selection without any tap.
 */
package com.quavidor.shakti.ui.pooja;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.Pooja;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class PoojaTextListAdapter extends RecyclerView.Adapter<PoojaTextListAdapter.ViewHolder> implements View.OnClickListener {
    private ArrayList<Pooja.Sections> mPoojaText;
    private Context mContext;
    /**
     * Index into mPoojaText of the checked row; setData does not reset it, so it must stay below
     * the new list's size.
     */
    private Integer mCheckedPosition = 0;

    public PoojaTextListAdapter(Context mContext, ArrayList<Pooja.Sections> mPoojaText) {
        this.mContext = mContext;
        this.mPoojaText = mPoojaText;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pooja_text_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Pooja.Sections poojaText = mPoojaText.get(position);
        holder.mPoojaTextTv.setText(poojaText.getName());
        // The position is stored as the row's tag so the shared click handler knows which row was
        // tapped; the adapter itself listens to every row.
        holder.mPoojaContainer.setOnClickListener(this);
        holder.mPoojaContainer.setTag(position);
        // Comparing the Integer with the int unboxes it, so values are compared; the checked row
        // gets dark red text and a checked radio, the others soft orange text and an unchecked
        // radio.
        if (mCheckedPosition == position) {
            holder.mPoojaTextTv.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
            holder.mPoojaRadioBtn.setChecked(true);
        } else {
            holder.mPoojaTextTv.setTextColor(mContext.getResources().getColor(R.color.very_soft_orange));
            holder.mPoojaRadioBtn.setChecked(false);
        }
        // Reports mPoojaText.get(0) on every bind while no other row has been chosen; the listener
        // must be set before the first bind.
        if (mCheckedPosition == 0) {
            mOnPoojaTextClickListner.onPoojaTextClicked(mPoojaText.get(mCheckedPosition));
        }
    }

    @Override
    public int getItemCount() {
        return mPoojaText.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AnyFontTextView mPoojaTextTv;
        private RadioButton mPoojaRadioBtn;
        private LinearLayout mPoojaContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPoojaRadioBtn = itemView.findViewById(R.id.radio_btn_txt_selected);
            mPoojaTextTv = itemView.findViewById(R.id.pooja_text_tv);
            mPoojaContainer = itemView.findViewById(R.id.pooja_text_container);

        }
    }

    public interface IOnPoojaTextClickListner {
        void onPoojaTextClicked(Pooja.Sections mPoojaText);
    }

    private IOnPoojaTextClickListner mOnPoojaTextClickListner;

    public void setOnPoojaTextClickListener(IOnPoojaTextClickListner iOnPoojaTextClickListner) {
        this.mOnPoojaTextClickListner = iOnPoojaTextClickListner;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pooja_text_container:
                // The position is saved first, all rows are marked for rebinding, and then the
                // listener receives the newly checked section.
                mCheckedPosition = (Integer) view.getTag();
                notifyDataSetChanged();
                mOnPoojaTextClickListner.onPoojaTextClicked(mPoojaText.get(mCheckedPosition));
                break;
        }

    }

    /**
     * Keeps the given list reference rather than a copy and redraws all rows.
     */
    public void setData(ArrayList<Pooja.Sections> poojaText) {
        this.mPoojaText = poojaText;
        notifyDataSetChanged();
    }
}
