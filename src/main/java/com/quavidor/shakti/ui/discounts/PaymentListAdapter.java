/*
 * Shows payment options as a single-choice list in a RecyclerView, with the checked row held in
 * mClickedPosition. A tap on a row or its radio button goes through onClick to updateList, which
 * stores the position, tells the listener and rebinds every row, so only one row shows as checked
 * and coloured dark red. Each row can show an optional tag and an optional offer message. When the
 * offer also has a know-more URL, the label becomes a clickable span that passes a title-and-URL
 * Bundle to the listener.
 */
package com.quavidor.shakti.ui.discounts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.Payment;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.ViewHolder>
        implements View.OnClickListener {

    private Context mContext;
    private ArrayList<Payment> mPaymentList;
    private IPaymentTypeItemClickListener mPaymentItemClickListener;
    /**
     * Index of the checked row; it starts at 0, so the first item shows as checked before any tap,
     * and setData keeps it unchanged.
     */
    private int mClickedPosition = 0;

    public PaymentListAdapter(Context context, ArrayList<Payment> paymentList) {
        mContext = context;
        mPaymentList = paymentList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.payment_type_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Payment payment = mPaymentList.get(position);

        // The position is stored as the tag on both the radio button and the row container because
        // onClick reads it back to find the tapped row; each rebind rewrites it, so recycled views
        // carry the right index.
        viewHolder.mPaymentTypeClicked.setTag(position);
        viewHolder.mContainer.setTag(position);
        viewHolder.mPaymentName.setText(payment.getText());

        viewHolder.mPaymentTypeClicked.setOnClickListener(this);
        viewHolder.mContainer.setOnClickListener(this);

        viewHolder.mPaymentTag.setText(mPaymentList.get(position).getTag());

        setupViewsForOfferMessage(viewHolder, position);

        // An empty or null tag hides the tag view entirely (GONE), so it takes no space in the
        // row.
        if (!TextUtils.isEmpty(payment.getTag())) {
            viewHolder.mPaymentTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mPaymentTag.setVisibility(View.GONE);
        }

        // All three texts take the same colour as the radio state: the checked row is dark red and
        // every other row is soft orange.
        if (mClickedPosition == position) {
            viewHolder.mPaymentTypeClicked.setChecked(true);
            viewHolder.mPaymentName.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
            viewHolder.mPaymentTag.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
            viewHolder.mOfferMessage.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
        } else {
            viewHolder.mPaymentTypeClicked.setChecked(false);
            viewHolder.mPaymentName.setTextColor(mContext.getResources().getColor(R.color.very_soft_orange));
            viewHolder.mPaymentTag.setTextColor(mContext.getResources().getColor(R.color.very_soft_orange));
            viewHolder.mOfferMessage.setTextColor(mContext.getResources().getColor(R.color.very_soft_orange));
        }

    }

    private void setupViewsForOfferMessage(ViewHolder viewHolder, int position) {

        // There are three cases: a message and a URL give clickable text, a message alone gives
        // plain text in brackets, and no message hides the view. A URL without a message is also
        // hidden.
        if (!TextUtils.isEmpty(mPaymentList.get(position).getOfferMessage()) &&
                !TextUtils.isEmpty(mPaymentList.get(position).getOfferMessageKnowmoreUrl())) {

            viewHolder.mOfferMessage.setVisibility(View.VISIBLE);

            String knowMore = mContext.getString(R.string.know_more_label);
            // For message M and label K this builds "(M  K)", with two spaces before the label;
            // Utils.setSpannableText receives K as the part to attach the span to.
            String offerText = "(" + mPaymentList.get(position).getOfferMessage() + "  " + knowMore + ")";

            Utils.setSpannableText(viewHolder.mOfferMessage, offerText, knowMore, new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    if (mPaymentItemClickListener != null) {
                        mPaymentItemClickListener.onKnowMoreButtonClicked(getBundleForKnowMoreDetail(position));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // use this method to change ds properties
                    ds.setUnderlineText(true);
                    // The link colour follows the same checked-row test as the row text, so it
                    // matches after notifyDataSetChanged rebinds the row.
                    ds.setColor(ContextCompat.getColor(mContext, mClickedPosition == position ? R.color.very_dark_red : R.color.very_soft_orange));
                }
            });

        } else if (!TextUtils.isEmpty(mPaymentList.get(position).getOfferMessage())) {

            String offerText = "(" + mPaymentList.get(position).getOfferMessage() + ")";
            viewHolder.mOfferMessage.setText(offerText);
            viewHolder.mOfferMessage.setVisibility(View.VISIBLE);

        } else {

            viewHolder.mOfferMessage.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return mPaymentList.size();
    }

    @Override
    public void onClick(View v) {
        // The container and the radio button both select the row; any other id is ignored.
        switch (v.getId()) {

            case R.id.container:
            case R.id.radio_btn:
                updateList((int) v.getTag());
                break;

        }
    }

    private void updateList(int position) {
        mClickedPosition = position;
        onPaymentItemClick(mPaymentList.get(position), position);
        // A full refresh is needed so that the previously checked row is rebound as unchecked and
        // recoloured, not only the newly tapped one.
        notifyDataSetChanged();
    }

    public void setPlaylistItemClickListener(IPaymentTypeItemClickListener paymentTypeItemClickListener) {
        mPaymentItemClickListener = paymentTypeItemClickListener;
    }

    public void onPaymentItemClick(Payment payment, int position) {
        if (mPaymentItemClickListener != null) {
            mPaymentItemClickListener.onPaymentItemClicked(payment, position);
        }
    }

    /**
     * This empties and refills the same list object the constructor received instead of keeping
     * statesList, so statesList must be a different object or it is cleared before it is copied.
     */
    public void setData(ArrayList<Payment> statesList) {
        mPaymentList.clear();
        mPaymentList.addAll(statesList);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mPaymentName;
        private RadioButton mPaymentTypeClicked;
        private RelativeLayout mContainer;
        private TextView mPaymentTag, mOfferMessage;

        public ViewHolder(View view) {
            super(view);
            mPaymentName = (TextView) view.findViewById(R.id.payment_type);
            mPaymentTypeClicked = (RadioButton) view.findViewById(R.id.radio_btn);
            mContainer = (RelativeLayout) view.findViewById(R.id.container);
            mPaymentTag = (TextView) view.findViewById(R.id.payment_tag);
            mOfferMessage = (TextView) view.findViewById(R.id.offer_message);
        }
    }

    /**
     * Returns null when the list, the item or the context is null; otherwise "title" comes from a
     * string resource, and "url" is the item's know-more URL, or null when that URL is empty.
     */
    private Bundle getBundleForKnowMoreDetail(int position) {

        Bundle bundle = null;

        if (mPaymentList != null && mPaymentList.get(position) != null && mContext != null) {

            Payment payment = mPaymentList.get(position);

            bundle = new Bundle();
            bundle.putString("title", payment != null ? mContext.getString(R.string.know_more_title) : null);
            bundle.putString("url", payment != null && !TextUtils.isEmpty(payment.getOfferMessageKnowmoreUrl()) ? payment.getOfferMessageKnowmoreUrl() : null);

        }

        return bundle;
    }

    /**
     * Both callbacks are optional: every call site checks for a null listener first.
     */
    public interface IPaymentTypeItemClickListener {
        void onPaymentItemClicked(Payment payment, int position);

        void onKnowMoreButtonClicked(Bundle bundle);
    }
}
