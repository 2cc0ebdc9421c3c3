package com.quavidor.shakti.ui.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavidor.shakti.R;

/**
 * Alert with a title, a message, a positive button and an optional negative button (shown only
 * when it has a label).
 * <p>
 * The dialog type decides the frame: {@link #DIALOG_WITH_TITLE} shows the title row with its
 * close button, {@link #DIALOG_WITHOUT_TITLE} hides the title row, and
 * {@link #DIALOG_MANDATORY_APP_UPDATE} shows the title without a close button. Every button
 * dismisses; the negative button and the close button report the negative action.
 */
public class AlertDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Texts and type go in the arguments so they survive a recreation; the listeners do not.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE_TEXT = "positive_text";
    private static final String KEY_NEGATIVE_TEXT = "negative_text";
    private static final String KEY_DIALOG_TYPE = "dialog_type";
    private static final String KEY_HIDE_CLOSE_BUTTON = "hide_close_button";

    /**
     * The listeners are not kept across a recreation of the fragment; the buttons then only
     * dismiss it.
     */
    private AlertPositiveActionListener mPositiveActionListener;
    private AlertNegativeActionListener mNegativeActionListener;
    private int mDialogType = DIALOG_WITH_TITLE;

    public interface AlertPositiveActionListener {
        void onPositiveAction();
    }

    public interface AlertNegativeActionListener {
        void onNegativeAction();
    }

    public static AlertDialogFragment create(String title, String message, String positiveText,
                                             String negativeText,
                                             AlertPositiveActionListener positiveActionListener,
                                             AlertNegativeActionListener negativeActionListener,
                                             int dialogType) {
        return create(title, message, positiveText, negativeText, positiveActionListener,
                negativeActionListener, dialogType, false);
    }

    /**
     * @param hideCloseButton true to leave out the close button even where the type shows it
     */
    public static AlertDialogFragment create(String title, String message, String positiveText,
                                             String negativeText,
                                             AlertPositiveActionListener positiveActionListener,
                                             AlertNegativeActionListener negativeActionListener,
                                             int dialogType, boolean hideCloseButton) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_POSITIVE_TEXT, positiveText);
        args.putString(KEY_NEGATIVE_TEXT, negativeText);
        args.putInt(KEY_DIALOG_TYPE, dialogType);
        args.putBoolean(KEY_HIDE_CLOSE_BUTTON, hideCloseButton);
        fragment.setArguments(args);
        fragment.mPositiveActionListener = positiveActionListener;
        fragment.mNegativeActionListener = negativeActionListener;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_alert;
    }

    @Override
    public void initViews(Dialog dialog) {
        // Without arguments the dialog falls back to the default type, with empty texts and no
        // negative button.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A value matching no type still shows the title row (it is not DIALOG_WITHOUT_TITLE) and
        // hides the close button (it is not DIALOG_WITH_TITLE).
        mDialogType = args.getInt(KEY_DIALOG_TYPE, DIALOG_WITH_TITLE);
        // Only DIALOG_WITH_TITLE can show the close button; for the other types the hide flag
        // changes nothing.
        boolean showCloseButton = mDialogType == DIALOG_WITH_TITLE
                && !args.getBoolean(KEY_HIDE_CLOSE_BUTTON, false);

        View titleLayout = dialog.findViewById(R.id.alert_title_layout);
        TextView title = dialog.findViewById(R.id.alert_title);
        TextView message = dialog.findViewById(R.id.alert_message);
        TextView positiveButton = dialog.findViewById(R.id.alert_positive_action);
        TextView negativeButton = dialog.findViewById(R.id.alert_negative_action);
        View closeButton = dialog.findViewById(R.id.cancel_button);

        titleLayout.setVisibility(mDialogType == DIALOG_WITHOUT_TITLE ? View.GONE : View.VISIBLE);
        title.setText(args.getString(KEY_TITLE));
        message.setText(args.getString(KEY_MESSAGE));
        positiveButton.setText(args.getString(KEY_POSITIVE_TEXT));
        positiveButton.setOnClickListener(this);
        String negativeText = args.getString(KEY_NEGATIVE_TEXT);
        // A null or empty label hides the button, and no click listener is attached to it.
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(this);
        }
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        // The listener is attached even when the button is hidden; a gone view gets no clicks.
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alert_positive_action:
                // dismissAllowingStateLoss, so a click after the activity saved its state still
                // closes the dialog instead of throwing.
                dismissAllowingStateLoss();
                if (mPositiveActionListener != null) {
                    mPositiveActionListener.onPositiveAction();
                }
                break;
            case R.id.alert_negative_action:
            case R.id.cancel_button:
                // Dismissing does not go through onCancel, so the negative action is reported
                // here.
                dismissAllowingStateLoss();
                notifyNegativeAction();
                break;
            default:
                break;
        }
    }

    /**
     * Back press closes the dialog only when it is cancelable; that counts as the negative
     * action, like the close button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyNegativeAction();
    }

    private void notifyNegativeAction() {
        if (mNegativeActionListener != null) {
            AlertNegativeActionListener listener = mNegativeActionListener;
            // Cleared first, so a dismissal reported twice runs the action once.
            mNegativeActionListener = null;
            listener.onNegativeAction();
        }
    }
}
