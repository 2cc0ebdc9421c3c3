// Stand-in for Google Sign-In: the screen where the user enters the account's email and name.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Sign-In's account screen (it must be declared in the manifest). The user
 * enters the account's email address and name and taps "Sign in"; the screen finishes with
 * RESULT_OK and those values, which GoogleSignIn.getSignedInAccountFromIntent turns into the
 * account. Leaving it otherwise gives RESULT_CANCELED, read as a cancelled sign-in.
 */
public class GoogleSignInActivity extends Activity {

    static final String EXTRA_REQUEST_ID_TOKEN = "com.google.android.gms.auth.api.signin.request_id_token";
    static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.server_client_id";
    static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.api.signin.request_email";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.email";
    static final String EXTRA_NAME = "com.google.android.gms.auth.api.signin.name";

    private EditText mEmail;
    private EditText mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        layout.addView(title);

        mEmail = new EditText(this);
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmail.setHint("Email");
        layout.addView(mEmail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mName = new EditText(this);
        mName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        mName.setHint("Name");
        layout.addView(mName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn());
        layout.addView(signIn);

        setContentView(layout);
    }

    private void signIn() {
        String email = mEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setError("Enter an email address");
            return;
        }
        Intent result = new Intent()
                .putExtras(getIntent())
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_NAME, mName.getText().toString().trim());
        setResult(RESULT_OK, result);
        finish();
    }
}
