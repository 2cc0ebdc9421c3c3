package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import standin.SignIn;

/**
 * Stand-in for the Facebook SDK's login screen (it must be declared in the manifest). The user
 * enters the account's name and email address and taps "Continue"; the screen finishes with
 * RESULT_OK and those values, which LoginManager turns into the access token. Leaving it
 * otherwise gives RESULT_CANCELED, read as a cancelled login.
 */
public class FacebookLoginActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    static final String EXTRA_NAME = "com.facebook.login.name";
    static final String EXTRA_EMAIL = "com.facebook.login.email";

    private EditText[] mFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFields = SignIn.form(this, "Log in with Facebook", null, new String[]{"Name", "Email"},
                new int[]{InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS},
                "Continue", this::logIn);
    }

    private void logIn() {
        String email = SignIn.email(mFields[1]);
        if (email == null) {
            return;
        }
        Intent result = new Intent()
                .putExtras(getIntent())
                .putExtra(EXTRA_NAME, mFields[0].getText().toString().trim())
                .putExtra(EXTRA_EMAIL, email);
        setResult(RESULT_OK, result);
        finish();
    }
}
