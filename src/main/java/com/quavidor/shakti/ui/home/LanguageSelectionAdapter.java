/*
 * Lists language names, each with a radio button, and checks and highlights the row at the stored
 * index. A tap on a row or its radio button reads the row's position from the view tag, stores it,
 * tells the listener which language was picked, and rebinds every row so that only one stays
 * checked.
 */
package com.quavidor.shakti.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.interfaces.OnLanguageSelectionListener;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class LanguageSelectionAdapter
    extends RecyclerView.Adapter<LanguageSelectionAdapter.ViewHolder> implements
    View.OnClickListener {

  private Context mContext;
  private ArrayList<String> mLanguageList;
  /**
   * Index of the checked row, first set from the constructor. A value outside the list's range
   * leaves every row unchecked.
   */
  private int mClickedPosition;
  private OnLanguageSelectionListener mOnLanguageSelectionListener;

  public LanguageSelectionAdapter(Context context, ArrayList<String> stringArrayList,
      int position) {

    this.mContext = context;
    // The caller's list is kept by reference, so setData clears and refills that same object.
    this.mLanguageList = stringArrayList;
    this.mClickedPosition = position;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mContext)
        .inflate(R.layout.video_quality_list, parent, false);
    return new ViewHolder(view);
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {

    // The checked row gets the dark red text color and the others get the grayish one. Both are
    // set on every bind, because recycled holders keep the previous row's state.
    if (mClickedPosition == position) {
      holder.mLanguageSelected.setChecked(true);
      holder.languageName.setTextColor(
          mContext.getResources().getColor(R.color.very_dark_red));
    } else {
      holder.mLanguageSelected.setChecked(false);
      holder.languageName.setTextColor(
          mContext.getResources().getColor(R.color.very_dark_grayish_red));
    }

    holder.languageName.setText(mLanguageList.get(position));
    // Rebinding stores the current position in both clickable views so that onClick can recover
    // the row from whichever view was tapped.
    holder.mLanguageContainer.setTag(position);
    holder.mLanguageSelected.setTag(position);
    holder.mLanguageContainer.setOnClickListener(this);
    holder.mLanguageSelected.setOnClickListener(this);
  }

  @Override public int getItemCount() {
    return mLanguageList.size();
  }

  @Override public void onClick(View v) {

    int id = v.getId();

    // The container and the radio button both use the same action.
    if (id == R.id.quality_selected
        || id == R.id.video_quality_container) {
      updateList((Integer) v.getTag());
    }
  }

  private void updateList(int position) {

    // The selection is stored even when no listener is set.
    this.mClickedPosition = position;

    if (mOnLanguageSelectionListener != null)
      mOnLanguageSelectionListener.onLanguageSelected(mLanguageList.get(position));

    // A full rebind is what clears the radio button of the previously checked row.
    notifyDataSetChanged();
  }

  /**
   * Leaves mClickedPosition unchanged, so the same index stays checked in the new list.
   */
  public void setData(ArrayList<String> languageList) {
    this.mLanguageList.clear();
    this.mLanguageList.addAll(languageList);
    notifyDataSetChanged();
  }

  public void setOnLanguageSelectionListener(
      OnLanguageSelectionListener onLanguageSelectionListener) {

    // A null argument is ignored, so a listener once set cannot be cleared through this method.
    if (onLanguageSelectionListener != null)
      mOnLanguageSelectionListener = onLanguageSelectionListener;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    private AnyFontTextView languageName;
    private LinearLayout mLanguageContainer;
    private RadioButton mLanguageSelected;

    public ViewHolder(View itemView) {
      super(itemView);
      languageName = itemView.findViewById(R.id.video_quality_type);
      mLanguageSelected = itemView.findViewById(R.id.quality_selected);
      mLanguageContainer = itemView.findViewById(R.id.video_quality_container);
    }
  }
}
