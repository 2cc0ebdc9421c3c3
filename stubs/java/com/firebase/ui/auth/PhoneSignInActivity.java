package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import standin.SignIn;

import java.util.Locale;

/**
 * Stand-in for FirebaseUI's phone sign-in screen (it must be declared in the manifest). The user
 * types a phone number and taps "Sign in"; a number without "+" gets the calling code of the
 * default country. The Firebase Auth stand-in signs the number in (no SMS, nothing checked
 * remotely) and the screen finishes with RESULT_OK; leaving it otherwise gives RESULT_CANCELED.
 */
public class PhoneSignInActivity extends Activity {

    static final String PROVIDER_PHONE = "phone";
    static final String EXTRA_THEME = "com.firebase.ui.auth.theme";
    static final String EXTRA_DEFAULT_COUNTRY_ISO = "com.firebase.ui.auth.default_country_iso";

    private EditText mPhoneNumber;
    private String mCallingCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        String countryIso = getIntent().getStringExtra(EXTRA_DEFAULT_COUNTRY_ISO);
        mCallingCode = callingCodeFor(countryIso);
        String line = mCallingCode != null ? countryIso.toUpperCase(Locale.ROOT) + " +" + mCallingCode : null;
        mPhoneNumber = SignIn.form(this, "Enter your phone number", line, new String[]{"Phone number"},
                new int[]{InputType.TYPE_CLASS_PHONE}, "Sign in", this::signIn)[0];
    }

    private void signIn() {
        String typed = mPhoneNumber.getText().toString().trim();
        String digits = typed.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            mPhoneNumber.setError("Enter a valid phone number");
            return;
        }
        String phoneNumber;
        if (typed.startsWith("+")) {
            phoneNumber = "+" + digits;
        } else if (mCallingCode != null) {
            phoneNumber = "+" + mCallingCode + digits.replaceFirst("^0+", "");
        } else {
            mPhoneNumber.setError("Enter the number with its country code, e.g. +91...");
            return;
        }
        FirebaseAuth.getInstance().signInWithPhoneNumber(phoneNumber);
        setResult(RESULT_OK);
        finish();
    }

    private static String callingCodeFor(String countryIso) {
        if (TextUtils.isEmpty(countryIso)) {
            return null;
        }
        // Only these countries are known here, unlike FirebaseUI; any other default country gives
        // null, so the number must start with "+".
        switch (countryIso.toUpperCase(Locale.ROOT)) {
            case "IN":
                return "91";
            case "US":
            case "CA":
                return "1";
            case "GB":
                return "44";
            case "AU":
                return "61";
            case "NP":
                return "977";
            case "AE":
                return "971";
            case "SG":
                return "65";
            default:
                return null;
        }
    }
}
