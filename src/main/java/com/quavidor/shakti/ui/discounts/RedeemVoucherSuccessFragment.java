/*
 * Shows a screen inflated from redeem_voucher_success_fragment with a titled toolbar. The back
 * button and the done button both ask the activity to go back, and done also broadcasts
 * SHOW_RATE_AND_REVIEW_DIALOG through NotificationManager with no payload. Of the BaseFragment
 * hooks, only the notification-count update does any work.
 */
package com.quavidor.shakti.ui.discounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

public class RedeemVoucherSuccessFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.redeem_voucher_success_fragment, container, false);
        view.findViewById(R.id.done_btn).setOnClickListener(this);
        // The toolbar is wired after the done button, and both use this fragment as their click
        // listener.
        initToolBar(view);
        return view;
    }


    @Override
    protected int getInitialDelay() {
        // Returns zero so the base class applies no delay.
        return 0;
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void updateNotificationCount(int count) {
        // The count goes onto the current root view from getView(), which is null before
        // onCreateView returns and after the view is destroyed.
        setNotificationCount(getView(), count);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle b) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification type) {

    }

    private void initToolBar(View view) {
        AnyFontTextView toolBarTitle = (AnyFontTextView) view.findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.redeem_voucher));
        view.findViewById(R.id.back_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_button:
                getActivity().onBackPressed();
                break;

            case R.id.done_btn:
                getActivity().onBackPressed();
                // Done goes back first and then posts the rate-and-review notification, with null
                // as its data.
                NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                break;

        }
    }
}
