package com.quavidor.shakti.ui.login;

import static com.quavidor.shakti.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.Device;
import com.quavidor.shakti.model.SignUpResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ServerCalls;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.mylinkeddevices.MyLinkedDevicesFragment;
import com.quavidor.shakti.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** What the sign-in and account tests share: the stored session, alerts, drawer rows, another device. */
public final class Session {

    private Session() {
    }

    public static SharedPreferences prefs() {
        // Every stored value the tests read lives in the "devote" preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("devote", Context.MODE_PRIVATE);
    }

    public static String pref(String key) {
        // The result is null when the key is absent, so assertNull means the value was removed.
        return prefs().getString(key, null);
    }

    /** The alert (AlertDialogFragment) the activity shows with this title or message (case ignored), once it is shown. */
    public static AlertDialogFragment alert(FragmentActivity activity, String text) {
        // A one-element array lets the lambda hand the match back, since the lambda can only
        // capture an effectively final reference.
        AlertDialogFragment[] found = new AlertDialogFragment[1];
        waitUntil("the alert " + text, () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only a dialog that is actually showing counts. A fragment whose dialog is gone
                // or hidden is skipped.
                if (f instanceof AlertDialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()
                        && (text.equalsIgnoreCase(text((DialogFragment) f, R.id.alert_title))
                        || text.equalsIgnoreCase(text((DialogFragment) f, R.id.alert_message)))) {
                    found[0] = (AlertDialogFragment) f;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static String text(DialogFragment dialog, int id) {
        TextView view = dialog.getDialog().findViewById(id);
        return view.getText().toString();
    }

    public static void tap(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
    }

    /** Opens the drawer, taps the row with this text (null: the profile header) and lets the drawer close. */
    public static void drawerRow(FragmentActivity home, String text) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        AppRunner.idle();
        ListView list = home.findViewById(R.id.left_drawer_list);
        int i = drawerPosition(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        AppRunner.idle();
        // the closing slide is not drawn here: it ends at once
        drawer.closeDrawer(GravityCompat.START, false);
        AppRunner.idle();
    }

    /** The drawer's row with this text, and the screen it opens. */
    public static <F extends Fragment> F open(FragmentActivity home, int rowText, Class<F> screen) {
        drawerRow(home, home.getString(rowText));
        return AppRunner.shown(home, screen);
    }

    /** The position of the drawer's row that shows this text (null: the profile header). */
    private static int drawerPosition(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Position 0, the profile header, matches only null. Later rows match on any visible
            // text, and the first match wins.
            if (i == 0 ? text == null : AppRunner.visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no drawer row " + text);
    }

    /** What the drawer's row that shows this text (null: the profile header) shows now. */
    public static List<String> drawerTexts(FragmentActivity home, String text) {
        ListView list = home.findViewById(R.id.left_drawer_list);
        return AppRunner.visibleTexts(list.getAdapter().getView(drawerPosition(list, text), null, list));
    }

    /** Another phone of the same person signs in to the server as that phone would; its login reply's data. */
    public static JsonObject signInElsewhere(String baseUrl, String deviceId, String phone) throws IOException {
        // The social id and token come from the phone alone, so every call with one number signs
        // in the same account. The device name is what the linked devices list shows.
        return post(baseUrl + "/api/v1/auth/phone/firebase/", null, Map.of("deviceID", deviceId, "deviceName", "Phone " + deviceId,
                "phone", phone, "social_id", "uid-" + phone, "access_token", "token-" + phone));
    }

    /** That other phone's session delinks a device of the account from its linked devices screen. */
    public static void delinkElsewhere(String baseUrl, JsonObject otherSession, String deviceId) throws IOException {
        // The user id and access token are read from the data object that signInElsewhere
        // returned.
        String userId = otherSession.getAsJsonObject("user").get("_id").getAsString();
        post(baseUrl + "/api/v1/users/" + userId + "/devices?action=unlink", otherSession.get("accessToken").getAsString(),
                Map.of("deviceId", deviceId, "optOutAvailable", "false"));
    }

    private static JsonObject post(String url, String bearer, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // Values are URL-encoded as UTF-8 and pairs are joined by "&". For example, phone
            // "+919876543210" is sent as "phone=%2B919876543210".
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (bearer != null) {
            connection.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails with the URL and the code.
        if (connection.getResponseCode() != 200) {
            throw new IOException(url + " answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            // Only the reply's "data" object is returned.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data");
        }
    }

    /** From a guest's home, the drawer's "Sign in": the sign-in screen. */
    public static LoginActivity openSignIn(HomeActivity home) {
        drawerRow(home, home.getString(R.string.sign_in_label));
        return signInScreen(home);
    }

    /**
     * The sign-in screen a guest's home starts, once the new guest session has come: leaving a
     * guest's home for it signs the guest out, and HomeActivity starts a new guest session at once
     * (a screen opened before its reply finds no session and signs out again). A person takes
     * longer than that reply, so the test waits for it.
     */
    public static LoginActivity signInScreen(HomeActivity home) {
        LoginActivity login = AppRunner.follow(home, LoginActivity.class);
        AppRunner.shown(login, SignInFragment.class);
        // A stored refreshToken marks the new guest session's reply as having arrived.
        waitUntil("the new guest session", () -> pref("refreshToken") != null);
        return login;
    }

    /** A new phone number's ten digits (after +91). */
    public static String phoneDigits() {
        // "9" is followed by nanoTime mod 10^9, padded to nine digits. For example, 12345678901234
        // gives "9678901234": ten digits, and a new number on each call.
        return "9" + String.format("%09d", System.nanoTime() % 1000000000);
    }

    /** On the sign-in screen, the phone button and the digits after +91 typed on the phone sign-in screen. */
    public static LoginActivity byPhone(LoginActivity login, String digits) {
        login.findViewById(R.id.login_with_mobile_button).performClick();
        answer(login, PhoneSignInActivity.class, digits);
        return login;
    }

    /** From a guest's home, signs in with a phone number (the drawer's "Sign in", then by phone); the home that follows. */
    public static HomeActivity signInByPhone(HomeActivity home, String digits) {
        return AppRunner.follow(byPhone(openSignIn(home), digits), HomeActivity.class);
    }

    /** Fills in a stand-in's screen started for a result and hands its result back to the activity that asked. */
    public static <T extends Activity> void answer(Activity from, Class<T> screen, String... typed) {
        // The request is the one the last tap started for a result. It must name the expected
        // screen.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, request.intent).setup().get();
        // The form is the content view's first child. Only its direct EditTexts are filled, in
        // layout order, and typed needs a value for each of them.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int field = 0;
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                ((EditText) form.getChildAt(i)).setText(typed[field++]);
            }
        }
        // Every direct Button is tapped, in layout order.
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof Button) {
                form.getChildAt(i).performClick();
            }
        }
        // The buttons must have finished the screen. Its result code and intent then go back to
        // the asking activity.
        assertTrue(activity.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        AppRunner.idle();
    }

    /** The row of the linked devices list that shows this device name. */
    public static View deviceRow(MyLinkedDevicesFragment devices, String name) {
        ListView list = devices.getView().findViewById(R.id.lst_link_devices);
        // The check waits only for the list to load. A name missing after that fails at once.
        waitUntil("the linked devices", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRunner.visibleTexts(row).contains(name)) {
                return row;
            }
        }
        throw new AssertionError("no device " + name);
    }

    /** The account's devices as the server lists them now (the stored session). */
    public static List<Device> serverDevices(FragmentActivity home) {
        NetworkManager.getInstance(home).getLinkedDevices(home, null, null, ServerCalls.expect(), ServerCalls.TAG);
        return ServerCalls.data();
    }

    public static boolean linked(List<Device> devices, String deviceId) {
        for (Device device : devices) {
            // The first device with this id decides. A missing id throws rather than returning
            // false, so false means listed but unlinked.
            if (device.getDeviceId().equals(deviceId)) {
                return device.isLinked();
            }
        }
        throw new AssertionError("no device " + deviceId);
    }

    /** Whether the server lists this device of the account as linked. */
    public static boolean linkedOnServer(FragmentActivity home, String deviceId) {
        return linked(serverDevices(home), deviceId);
    }

    /** The language the server keeps for this device: a guest sign-up of the device is told it. */
    public static String serverLanguage(FragmentActivity activity) {
        NetworkManager.getInstance(activity).guestLoginUser(activity, null, Utils.getDeviceID(activity), null,
                ServerCalls.expect(), ServerCalls.TAG);
        return ServerCalls.<SignUpResponse>data().getLanguagePrefered();
    }
}
