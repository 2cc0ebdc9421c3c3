/*
 * Two end-to-end tests run against the test server with the Session helpers. In the first, two
 * other devices sign in under the same number through the server's phone endpoint, so this app's
 * phone sign-in meets the device-limit alert. That test then delinks the tablet from the linked
 * devices screen, finishes signing in, and checks the stored session and the server's own device
 * list. In the second, another session delinks this signed-in device, and the test checks the
 * delinked alert, the move to sign-in and a new guest session.
 */
package com.quavidor.shakti.ui.login;

import static com.quavidor.shakti.AppRunner.follow;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.ui.login.Session.pref;
import static com.quavidor.shakti.ui.login.Session.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.Device;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.mylinkeddevices.MyLinkedDevicesFragment;
import com.quavidor.shakti.util.Utils;

import org.junit.Test;

import java.util.List;

/** The device limit at sign-in; and a device delinked by another session is signed out. */
public class DeviceLimitTest extends AppTest {

    @Test
    public void aPhoneSignInPastTheLimitDelinksADeviceAndSignsInAsPhone() throws Exception {
        // phoneDigits is "9" followed by the last nine digits of nanoTime, so each run uses a new
        // number and devices from earlier runs don't count.
        String digits = Session.phoneDigits();
        String tablet = "tablet-" + digits;
        // With the tablet and laptop already signed in under this number, this app's sign-in is
        // the one that meets the limit alert.
        Session.signInElsewhere(server.baseUrl(), tablet, "+91" + digits);
        Session.signInElsewhere(server.baseUrl(), "laptop-" + digits, "+91" + digits);
        HomeActivity home = AppRunner.startToHome();

        LoginActivity login = Session.byPhone(Session.openSignIn(home), digits);
        AlertDialogFragment limit = Session.alert(login, "Device limit reached");
        Session.tap(limit, R.id.alert_positive_action);
        MyLinkedDevicesFragment devices = AppRunner.shown(login, MyLinkedDevicesFragment.class);
        // Lets the alert's dismissal run before isAdded is checked.
        AppRunner.idle();
        assertFalse("the limit alert still covers the list", limit.isAdded());
        // signInElsewhere names each device "Phone " plus its id, so that string finds the
        // tablet's row.
        Session.deviceRow(devices, "Phone " + tablet).findViewById(R.id.txt_delink_device).performClick();
        Session.tap(Session.alert(login, login.getString(R.string.delink_title)), R.id.alert_positive_action);
        AlertDialogFragment done = Session.alert(login, login.getString(R.string.device_delinked));
        // The confirmation is the device_delink format string with the delinked device's name
        // filled in.
        assertEquals(String.format(login.getString(R.string.device_delink), "Phone " + tablet),
                Session.text(done, R.id.alert_message));
        Session.tap(done, R.id.alert_positive_action);
        HomeActivity signedIn = follow(login, HomeActivity.class);

        SignInTest.signedInAs("phone");
        assertEquals("+91" + digits, pref("account_kit_logged_in_mobile_number"));
        // Asks the server directly, so the linked state checked here does not rest on what the
        // screen shows.
        List<Device> now = Session.serverDevices(signedIn);
        assertFalse(Session.linked(now, tablet));
        assertTrue(Session.linked(now, Utils.getDeviceID(signedIn)));
    }

    @Test
    public void aDeviceDelinkedByAnotherSessionIsSignedOutToSignIn() throws Exception {
        String digits = Session.phoneDigits();
        // The reply's data keeps the user _id and the accessToken, which delinkElsewhere needs to
        // act as the tablet's session.
        JsonObject tablet = Session.signInElsewhere(server.baseUrl(), "tablet-" + digits, "+91" + digits);
        HomeActivity home = AppRunner.startToHome();
        LoginActivity login = Session.byPhone(Session.openSignIn(home), digits);
        HomeActivity signedIn = follow(login, HomeActivity.class);
        SignInTest.signedInAs("phone");

        // Posts the unlink with the tablet's bearer token and this device's id; the app itself
        // gets no call here.
        Session.delinkElsewhere(server.baseUrl(), tablet, Utils.getDeviceID(signedIn));
        Session.drawerRow(signedIn, signedIn.getString(R.string.notifications));
        AlertDialogFragment delinked = Session.alert(signedIn, "Device delinked");
        assertEquals("This device has been delinked from your account.", Session.text(delinked, R.id.alert_message));
        Session.tap(delinked, R.id.alert_positive_action);
        follow(signedIn, LoginActivity.class);

        assertFalse(prefs().getBoolean("isLoggedIn", false));
        // Polled, because the new guest session is set only after a server reply that follows the
        // sign-out.
        waitUntil("a new guest", () -> "guest".equals(pref("user_type")));
    }
}
