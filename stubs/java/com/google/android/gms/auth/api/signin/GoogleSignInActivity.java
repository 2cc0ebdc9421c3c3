package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import standin.SignIn;

/**
 * Stand-in for Google Sign-In's account screen (it must be declared in the manifest). The user
 * enters the account's email address and name and taps "Sign in"; the screen finishes with
 * RESULT_OK and those values, which GoogleSignIn.getSignedInAccountFromIntent turns into the
 * account. Leaving it otherwise gives RESULT_CANCELED, read as a cancelled sign-in.
 */
public class GoogleSignInActivity extends Activity {

    static final String EXTRA_REQUEST_ID_TOKEN = "com.google.android.gms.auth.api.signin.request_id_token";
    static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.api.signin.request_email";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.email";
    static final String EXTRA_NAME = "com.google.android.gms.auth.api.signin.name";

    private EditText[] mFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFields = SignIn.form(this, "Sign in with Google", null, new String[]{"Email", "Name"},
                new int[]{InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME},
                "Sign in", this::signIn);
    }

    private void signIn() {
        String email = SignIn.email(mFields[0]);
        if (email == null) {
            return;
        }
        Intent result = new Intent()
                .putExtras(getIntent())
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_NAME, mFields[1].getText().toString().trim());
        setResult(RESULT_OK, result);
        finish();
    }
}
