// Stand-in for the Facebook SDK (sign-in): the login screen where the user enters name and email.
package com.facebook.login;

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
 * Stand-in for the Facebook SDK's login screen (it must be declared in the manifest). The user
 * enters the account's name and email address and taps "Continue"; the screen finishes with
 * RESULT_OK and those values, which LoginManager turns into the access token. Leaving it
 * otherwise gives RESULT_CANCELED, read as a cancelled login.
 */
public class FacebookLoginActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    static final String EXTRA_NAME = "com.facebook.login.name";
    static final String EXTRA_EMAIL = "com.facebook.login.email";

    private EditText mName;
    private EditText mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        layout.addView(title);

        mName = new EditText(this);
        mName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        mName.setHint("Name");
        layout.addView(mName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mEmail = new EditText(this);
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmail.setHint("Email");
        layout.addView(mEmail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button proceed = new Button(this);
        proceed.setText("Continue");
        proceed.setOnClickListener(v -> logIn());
        layout.addView(proceed);

        setContentView(layout);
    }

    private void logIn() {
        String email = mEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setError("Enter an email address");
            return;
        }
        Intent result = new Intent()
                .putExtras(getIntent())
                .putExtra(EXTRA_NAME, mName.getText().toString().trim())
                .putExtra(EXTRA_EMAIL, email);
        setResult(RESULT_OK, result);
        finish();
    }
}
