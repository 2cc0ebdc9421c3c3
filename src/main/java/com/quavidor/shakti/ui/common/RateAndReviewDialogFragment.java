/*
 * Shows a rating prompt in a dialog where the user picks one of three radio choices, then reports
 * that choice to the server and acts on the reply. onCheckedChanged records the pick in mType and
 * recolours the buttons. The confirm button in onClick maps mType to a status string and
 * completion flag for sendRateAndReviewStatus. That method shows the progress bar, checks
 * connectivity, and either issues the request or shows a network alert. On success the callback
 * reads mType again, calls the inherited interaction listener and dismisses the dialog; on failure
 * it only hides the progress bar, leaving the dialog open.
 */
package com.quavidor.shakti.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;

public class RateAndReviewDialogFragment extends BaseDialogFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private final static String TAG = RateAndReviewDialogFragment.class
            .getSimpleName();
    /**
     * Assigned in initViews before the radio group's listener is attached, so onCheckedChanged can
     * always recolour them.
     */
    private RadioButton mRateAndReview, mRemindMeLater, mNeverShowAgain;
    /**
     * Shown while a status request is pending, and hidden on success, on failure or when the
     * device is offline.
     */
    private ProgressBar mProgressBar;
    /**
     * Holds the current choice; it starts as RATE_AND_REVIEW, so confirming without touching the
     * radio group sends the rate-and-review status.
     */
    private Constants.UserRating mType = Constants.UserRating.RATE_AND_REVIEW;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_rate_and_review;
    }

    /**
     * Finds the dialog's views and routes cancel and confirm clicks to onClick and selection
     * changes to onCheckedChanged. It also fills the title, message and the three choice labels
     * from string resources.
     */
    @Override
    public void initViews(Dialog dialog) {
        AnyFontTextView title = dialog
                .findViewById(R.id.alert_title);
        AnyFontTextView message = dialog
                .findViewById(R.id.alert_message);
        mRateAndReview = dialog.findViewById(R.id.rate_and_review);
        mRemindMeLater = dialog.findViewById(R.id.remind_me_later);
        mNeverShowAgain = dialog.findViewById(R.id.never_show_again);
        mProgressBar = dialog.findViewById(R.id.progress_bar);
        dialog.findViewById(R.id.cancel_button).setOnClickListener(this);
        dialog.findViewById(R.id.btn_click_to_conform).setOnClickListener(this);
        RadioGroup rateAndReviewGroup = dialog
                .findViewById(R.id.rate_and_review_group);
        rateAndReviewGroup.setOnCheckedChangeListener(this);
        title.setText(R.string.rate_and_review_dialog_title);
        mRateAndReview.setText(R.string.rate_and_review);
        mRemindMeLater.setText(R.string.remind_me_later_to_rate);
        mNeverShowAgain.setText(R.string.never_show_again);
        message.setText(R.string.rating_description);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Cancel only dismisses the dialog. Confirm turns the selected choice into a status string and
     * completion flag: REMIND_ME_LATER sends "inactive" with false, while RATE_AND_REVIEW and
     * NEVER_SHOW_AGAIN both send "stop" and differ only in the flag, true versus false.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                getDialog().dismiss();
                break;
            case R.id.btn_click_to_conform:
                switch (mType) {
                    case RATE_AND_REVIEW:
                        sendRateAndReviewStatus("stop", true);
                        break;
                    case REMIND_ME_LATER:
                        sendRateAndReviewStatus("inactive", false);
                        break;
                    case NEVER_SHOW_AGAIN:
                        sendRateAndReviewStatus("stop", false);
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Hands the rating action to the inherited interaction listener; it is reached only after the
     * server has accepted the rate-and-review status.
     */
    private void rateAndReview() {
        mFragmentInteractionListener.rateAndReview();
    }

    /**
     * Highlights the checked button in dark orange brown and resets the other two to black, so
     * only the checked label stands out. It then stores the matching choice in mType, which
     * onClick and the response callback both read.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int Id) {
        switch (Id) {
            case R.id.rate_and_review:
                mRateAndReview.setTextColor(ContextCompat
                        .getColorStateList(getContext(), R.color.dark_orange_brown_tone));
                mRemindMeLater
                        .setTextColor(ContextCompat.getColorStateList(getContext(), R.color.black));
                mNeverShowAgain
                        .setTextColor(ContextCompat.getColorStateList(getContext(), R.color.black));
                mType = Constants.UserRating.RATE_AND_REVIEW;
                break;
            case R.id.remind_me_later:
                mRateAndReview
                        .setTextColor(ContextCompat.getColorStateList(getContext(), R.color.black));
                mRemindMeLater.setTextColor(ContextCompat
                        .getColorStateList(getContext(), R.color.dark_orange_brown_tone));
                mNeverShowAgain
                        .setTextColor(ContextCompat.getColorStateList(getContext(), R.color.black));
                mType = Constants.UserRating.REMIND_ME_LATER;
                break;
            case R.id.never_show_again:
                mRateAndReview
                        .setTextColor(ContextCompat.getColorStateList(getContext(), R.color.black));
                mRemindMeLater
                        .setTextColor(ContextCompat.getColorStateList(getContext(), R.color.black));
                mNeverShowAgain.setTextColor(ContextCompat
                        .getColorStateList(getContext(), R.color.dark_orange_brown_tone));
                mType = Constants.UserRating.NEVER_SHOW_AGAIN;
        }
    }

    /**
     * method to send the chosen rating status and act on the result
     */
    private void sendRateAndReviewStatus(String status, boolean isComplete) {
        // The bar is shown before the connectivity check, so the offline branch below has to hide
        // it again.
        mProgressBar.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // The reply arrives asynchronously through the callback passed here, after this method
            // has already returned.
            NetworkManager.getInstance(getActivity()).sendRateAndReviewStatus(getActivity(), status,
                    isComplete, new ResponseCallback<GenericResponse>() {
                        @Override
                        public void success(GenericResponse genericResponse) {
                            // The fragment may have been detached while the request was in flight;
                            // returning here keeps the code below from using a dialog and listener
                            // that are no longer there.
                            if (!isAdded()) {
                                return;
                            }
                            mProgressBar.setVisibility(View.GONE);
                            // mType is read when the reply arrives, not when the request was sent,
                            // so the branch follows the selection as it stands at that moment.
                            switch (mType) {
                                case RATE_AND_REVIEW:
                                    rateAndReview();
                                    getDialog().dismiss();
                                    break;
                                case REMIND_ME_LATER:
                                case NEVER_SHOW_AGAIN:
                                    // Remind-me-later and never-show-again share one branch here;
                                    // they differ only in what was sent to the server.
                                    mFragmentInteractionListener.updateRateAndAndReviewStatus();
                                    getDialog().dismiss();
                                    break;
                                default:
                                    break;

                            }
                        }

                        @Override
                        public void failure(ErrorResponse error) {
                            if (!isAdded()) {
                                return;
                            }
                            // Only the progress bar is hidden; the dialog stays open with the same
                            // selection, so the user can confirm again.
                            mProgressBar.setVisibility(View.GONE);

                        }
                    }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            // No request is made while offline; the user gets an alert instead, and the rating
            // dialog stays open.
            showMessage(getString(R.string.network_error),
                    getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * method to show message
     */
    private void showMessage(String title, String message) {
        // The alert's OK action handler below is empty, so confirming the alert triggers no
        // further work in this fragment.
        mFragmentInteractionListener
                .showAlert(title, message, getString(R.string.ok), "",
                        new AlertDialogFragment.AlertPositiveActionListener() {
                            @Override
                            public void onPositiveAction() {

                            }
                        }, null, false);
    }


}
