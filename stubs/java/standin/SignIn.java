package standin;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Shared by the sign-in stand-ins (Facebook login, Google Sign-In, Firebase Auth and FirebaseUI): the form
 * their screens show, the unsigned tokens they hand out and the application they keep their user in.
 */
public final class SignIn {

    private SignIn() {
    }

    /**
     * Shows the sign-in form as the activity's content: a title, a line under it when given, one
     * field per hint (with its input type), and a button that calls {@code onSubmit}. Returns the
     * fields in the order of the hints.
     */
    public static EditText[] form(Activity activity, String title, String line, String[] hints, int[] inputTypes,
            String button, Runnable onSubmit) {
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                activity.getResources().getDisplayMetrics()));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView heading = new TextView(activity);
        heading.setText(title);
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        layout.addView(heading);
        if (line != null) {
            TextView under = new TextView(activity);
            under.setText(line);
            layout.addView(under);
        }

        EditText[] fields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setInputType(inputTypes[i]);
            fields[i].setHint(hints[i]);
            layout.addView(fields[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        Button proceed = new Button(activity);
        proceed.setText(button);
        proceed.setOnClickListener(v -> onSubmit.run());
        layout.addView(proceed);

        activity.setContentView(layout);
        return fields;
    }

    /** The email address typed in the field, or null (the field then tells the user) when it isn't one. */
    public static String email(EditText field) {
        String email = field.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            field.setError("Enter an email address");
            return null;
        }
        return email;
    }

    /** An unsigned JWT ("alg":"none") with these claims: the form of the stand-ins' tokens. */
    public static String unsignedJwt(JSONObject claims) {
        return base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The application's context (the real libraries find it by themselves as well; there is no init call). */
    public static Application application() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application == null) {
                throw new IllegalStateException("No application yet");
            }
            return application;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot find the application context", e);
        }
    }
}
