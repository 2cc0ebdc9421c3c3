package com.quavidor.shakti.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.OfferMessageDataResponse;
import com.quavidor.shakti.util.PreferenceUtils;

/**
 * The full-screen subscription prompt, shown when a user without a subscription reaches a
 * subscriber-only feature or the end of a video preview, and for the server's offer messages.
 * It tells the user that a subscription is needed, or shows the offer, and can only be closed:
 * it changes nothing about the user's subscription.
 */
public class FullScreenDialog extends DialogFragment implements View.OnClickListener {
    private static final String KEY_CANCELABLE = "cancelable";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MESSAGE_HINDI = "message_hi";

    /**
     * @param cancelable   whether back and the close button close the dialog
     * @param offerDetails the server's offer, whose message is shown instead of the subscription
     *                     text; may be null
     */
    public static FullScreenDialog newInstance(boolean cancelable, OfferMessageDataResponse offerDetails) {
        return newInstance(cancelable, offerDetails, null, false, false, false, false);
    }

    /**
     * @param message the text to show; when empty, the offer's or the subscription text. The
     *                four flags after it are not used: the dialog looks the same for an offer.
     */
    public static FullScreenDialog newInstance(boolean cancelable, OfferMessageDataResponse offerDetails,
                                               String message, boolean isOfferMessage,
                                               boolean flag1, boolean flag2, boolean flag3) {
        FullScreenDialog dialog = new FullScreenDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);
        if (TextUtils.isEmpty(message) && offerDetails != null) {
            args.putString(KEY_MESSAGE, offerDetails.getPopupMessage());
            args.putString(KEY_MESSAGE_HINDI, offerDetails.getPopupMessage_hi());
        } else {
            args.putString(KEY_MESSAGE, message);
        }
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        setCancelable(getArguments() == null || getArguments().getBoolean(KEY_CANCELABLE, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.full_Screen_dialog_animation;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_screen_dialog, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView title = view.findViewById(R.id.dialog_title);
        TextView message = view.findViewById(R.id.dialog_message);
        View closeButton = view.findViewById(R.id.dlg_close_btn);

        String text = args.getString(KEY_MESSAGE);
        String hindiText = args.getString(KEY_MESSAGE_HINDI);
        if (!TextUtils.isEmpty(hindiText)
                && "hi".equals(PreferenceUtils.getStringFromSharedPreference(getActivity(), "languageSettings"))) {
            text = hindiText;
        }
        title.setText(R.string.subscription);
        message.setText(TextUtils.isEmpty(text) ? getString(R.string.subscribe_to_continue) : text);
        closeButton.setVisibility(isCancelable() ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dlg_close_btn) {
            dismissAllowingStateLoss();
        }
    }
}
