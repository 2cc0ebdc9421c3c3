/*
 * Full-screen dialog that asks for an email address and sends a Firebase passwordless sign-in link
 * to it. A valid address starts two asynchronous steps: building a short Firebase Dynamic Link to
 * a fixed target, then sending the sign-in email with that short link as its continue URL. A
 * spinner replaces the OK button while these run. On success the address is saved in preferences,
 * the message turns into a verify prompt and OK stays hidden; a failure at either step shows an
 * error message instead. An optional callback hears of success, failure and the back press.
 */
package com.quavidor.shakti.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.quavidor.shakti.DevoteApplication;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

public class EmailFragment extends BaseDialogFragment implements View.OnClickListener {
    private final static String TAG = "EmailFragment";
    private static final String SHOW_USER_STATUS = "showUserStatus";

    private FrameLayout mSpinnerLayout;
    private ImageView mBackButton;
    private AnyFontTextView messageText;
    private EditText mMailEditText;
    private AnyFontTextView mOkButton;

    /**
     * PAGE_LINK is the domain prefix for the short link, and PAGE_LINK_SHORT is the same host
     * without a scheme, given to the action code settings; QUAVIDOR_LINK is the link target.
     */
    private static final String PAGE_LINK = "https://applink.example";
    private static final String QUAVIDOR_LINK = "https://www.musicapp.example/apps/main?tracker=header";
    private static final String PAGE_LINK_SHORT=  "applink.example";

    private static final String PACKAGE_NAME = "com.quavidor.shakti";
    /**
     * Optional; every call through it is null-checked, so the dialog works without one.
     */
    private EmailFragmentDialogCallback mEmailFragmentDialogCallback;

    /**
     * Both factories build the same argument-free instance.
     */
    public static EmailFragment createEmailFragment() {
        EmailFragment emailFragment = new EmailFragment();
        return emailFragment;
    }

    public static EmailFragment newInstance() {
        EmailFragment emailFragment = new EmailFragment();
        return emailFragment;
    }

    public void setEmailFragmentDialogCallback(EmailFragmentDialogCallback emailFragmentDialogCallback) {
        mEmailFragmentDialogCallback = emailFragmentDialogCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL with a no-title-bar theme makes the dialog cover the screen without a
        // title.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() returns the style set in onCreate, so the dialog window picks it up.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.full_Screen_dialog_animation;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.email_fragment, container, false);
        initUi(view);
        return view;
    }

    private void initUi(View view) {
        mBackButton = view.findViewById(R.id.back_button);
        mOkButton = view.findViewById(R.id.next_button);
        mSpinnerLayout = view.findViewById(R.id.reverb_progress_spinner);
        mMailEditText = view.findViewById(R.id.edit_txt_email);
        messageText = view.findViewById(R.id.dialog_message);
        mBackButton.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
    }

    /**
     * The spinner and OK button are shown alternately, so OK cannot be tapped while a request is
     * pending; INVISIBLE keeps the layout from shifting.
     */
    private void setSpinnerVisibility(Boolean show) {
        if (show) {
            mSpinnerLayout.setVisibility(View.VISIBLE);
            mOkButton.setVisibility(View.INVISIBLE);
        } else {
            mSpinnerLayout.setVisibility(View.INVISIBLE);
            mOkButton.setVisibility(View.VISIBLE);
        }
    }
    private void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token, so the field must still be attached.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.back_button:
                hideKeyboardFrom(getActivity(), mMailEditText);
                Handler handler = new Handler();
                // The keyboard is hidden first and the dismiss is delayed 100 ms; the callback
                // runs immediately, before the dialog is gone.
                handler.postDelayed(() -> dismissDialog(), 100);
                if (mEmailFragmentDialogCallback != null)
                    mEmailFragmentDialogCallback.onBackClicked();
                break;

            case R.id.next_button:
                String emailId = mMailEditText.getText().toString();
                // The spinner is shown right after the asynchronous request starts; its completion
                // listener later restores or hides the OK button.
                if (Utils.isValidEmailId(emailId)) {
                    createDynamicLink(emailId);
                    setSpinnerVisibility(true);
                } else {
                    showMessage(getResources().getString(R.string.txt_msg_registration_failed),
                            getResources().getString(R.string.account_kit_title_error));
                }

                break;
        }
    }

    /**
     * The alert is skipped when the fragment is detached or hidden, but the dialog is dismissed
     * either way; the alert's positive action does nothing.
     */
    public void showMessage(String title, String message) {
        // The alert is shown while this screen is still visible, then an invalid email closes it.
        if (getActivity() != null && isVisible()) {
            mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", () -> {

            }, null, true);
        }
        dismissDialog();
    }


    private void dismissDialog() {
        final Dialog dialog = getDialog();
        // Dismisses the dialog that getDialog returns for this fragment.
        dialog.dismiss();
    }

    private void createDynamicLink(String mail) {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(QUAVIDOR_LINK))
                .setDomainUriPrefix(PAGE_LINK)
                .buildShortDynamicLink()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Uri shortLink = task.getResult().getShortLink();
                        Uri preview = task.getResult().getPreviewLink();
                        // The short link's string becomes the continue URL of the sign-in email,
                        // so the second step runs only after this one succeeds.
                        sendEmailVerificationWithContinueUrl(mail, shortLink.toString());
                        Log.d("", shortLink.toString());
                    } else {
                        // On failure no email is sent; the error text is shown and OK reappears so
                        // the user can retry.
                        messageText.setText(R.string.account_kit_title_error);
                        setSpinnerVisibility(false);
                        if (mEmailFragmentDialogCallback != null)
                            mEmailFragmentDialogCallback.handleFailure();
                        Log.d(TAG, "error to send email");
                    }
                });
    }

    public void sendEmailVerificationWithContinueUrl(String email, String continueUrl) {
        // handleCodeInApp must be true for Firebase email-link sign-in; the package name,
        // install-if-missing flag and minimum version let Android open the link in this app.
        ActionCodeSettings actionCodeSettings =
                ActionCodeSettings.newBuilder()
                        .setAndroidPackageName(PACKAGE_NAME, true /* installIfNotAvailable */,
                                "1.3.9.1"/* minimumVersion */)
                        .setIOSBundleId(QUAVIDOR_LINK)
                        .setHandleCodeInApp(true)
                        .setDynamicLinkDomain(PAGE_LINK_SHORT)
                        .setUrl(continueUrl)
                        .build();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Sets the Firebase Auth language code to English before sending.
        mAuth.setLanguageCode("en");
        mAuth.sendSignInLinkToEmail(email,
                actionCodeSettings).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Email sent.");
                setSpinnerVisibility(false);
                // The address is stored through PreferenceUtils, so it outlives this dialog.
                PreferenceUtils.setEmailToLogin(DevoteApplication.getContext(), email);
                messageText.setText(R.string.account_kit_title_email_verify);
                // This runs after setSpinnerVisibility(false) made OK visible, so OK ends up
                // hidden and the same address cannot be resubmitted from this screen.
                mOkButton.setVisibility(View.INVISIBLE);
                if (mEmailFragmentDialogCallback != null)
                    mEmailFragmentDialogCallback.handleSuccess();

            } else {
                messageText.setText(R.string.account_kit_title_error);
                setSpinnerVisibility(false);
                if (mEmailFragmentDialogCallback != null)
                    mEmailFragmentDialogCallback.handleFailure();
                Log.d(TAG, "error to send email");
            }
        });
    }

    /**
     * handleSuccess follows a sent email, handleFailure follows a failure at either Firebase step,
     * and onBackClicked follows the back button.
     */
    public interface EmailFragmentDialogCallback {
        void handleSuccess();
        void handleFailure();
        void onBackClicked();
    }
}
