/*
 * Drives My Account end to end. Each test signs a user in by phone and reaches MyAccountFragment,
 * either by tapping a pushed notification or through the drawer. It then waits for the account
 * answer to reach the views and checks the views, the values Utils reads back and, where one
 * exists, the server's own record. The second test first signs a second device in under the same
 * phone number, so the linked-devices screen has a row to delink. The third ages the stored login
 * time and expires the server's access tokens before opening the screen, so the screen's call can
 * only succeed with a renewed token.
 */
package com.quavidor.shakti.ui.profile;

import static com.quavidor.shakti.AppRunner.follow;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.ui.login.Session.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.gcm.GCMListenerService;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.mylinkeddevices.MyLinkedDevicesFragment;
import com.quavidor.shakti.ui.splashscreen.SplashScreenActivity;
import com.quavidor.shakti.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** My Account with the subscription as the server reports it, and the linked devices. */
public class MyAccountTest extends AppTest {

    @Test
    public void myAccountShowsNoSubscriptionWhenTheServerHasNone() {
        // Signing in makes the user registered, and with no setSubscribed call the server has no
        // subscription for this phone.
        HomeActivity home = Session.signInByPhone(AppRunner.startToHome(), Session.phoneDigits());
        // a push that opens My Account, and its tap
        Context app = RuntimeEnvironment.getApplication();
        // Starting the push service with these extras stands in for a delivered push; contentType
        // "account" is what this test relies on for the tap to open My Account, and startCommand
        // runs it with flags 0 and start id 1.
        Robolectric.buildService(GCMListenerService.class, new Intent(app, GCMListenerService.class).putExtra("from", "sender")
                .putExtra("title", "Shakti").putExtra("message", "See your account").putExtra("contentType", "account"))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken; if the service posted none, get(0) throws
        // IndexOutOfBoundsException.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The tap is played by launching the splash with the intent saved inside the
        // notification's PendingIntent and following the app from there to home, where My Account
        // must be the fragment shown.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        HomeActivity opened = follow(splash, HomeActivity.class);

        MyAccountFragment account = AppRunner.shown(opened, MyAccountFragment.class);
        View progress = account.getView().findViewById(R.id.progress_loading);
        // Waiting for the progress view to turn GONE makes the assertions below read the state
        // after the subscription answer, not before it.
        waitUntil("the subscription answer", () -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, account.getView().findViewById(R.id.subscription_linear_layout).getVisibility());
        // The device-side values must agree with the hidden subscription layout: not subscribed,
        // with the status "free".
        assertFalse(Utils.getIsUserSubscribed(opened));
        assertEquals("free", Utils.getUserStatus(opened));
    }

    @Test
    public void aSubscriberSeesTheSubscriptionAndDelinksAnotherDevice() throws Exception {
        String digits = Session.phoneDigits();
        // The phone with the +91 prefix is marked subscribed before either sign-in, so both the
        // tablet session and the phone session belong to one subscribed user.
        server.setSubscribed("+91" + digits, true);
        // The tablet id carries the phone digits, tying it to this test's user; its row on the
        // linked-devices screen is later found by "Phone " plus this id.
        String tablet = "tablet-" + digits;
        // The other device signs in first, so when the phone signs in there are two linked devices
        // and one of them can be delinked.
        Session.signInElsewhere(server.baseUrl(), tablet, "+91" + digits);
        HomeActivity home = Session.signInByPhone(AppRunner.startToHome(), digits);

        // A null row is passed to the drawer helper; the next line then requires My Account to be
        // the fragment shown.
        Session.drawerRow(home, null);
        MyAccountFragment account = AppRunner.shown(home, MyAccountFragment.class);
        TextView since = account.getView().findViewById(R.id.txt_subscribed_date);
        // Waiting for the subscribed-since date to have text means the subscription answer has
        // been applied before the layout's visibility is checked.
        waitUntil("the subscription dates", () -> since.getText().length() > 0);
        assertTrue(account.getView().findViewById(R.id.subscription_linear_layout).isShown());

        account.getView().findViewById(R.id.btn_link_devices).performClick();
        MyLinkedDevicesFragment devices = AppRunner.shown(home, MyLinkedDevicesFragment.class);
        Session.deviceRow(devices, "Phone " + tablet)
                .findViewById(R.id.txt_delink_device).performClick();
        // The positive action of the delink confirmation sends the delink; the success alert's
        // message must name the device by its row label.
        Session.tap(Session.alert(home, home.getString(R.string.delink_title)), R.id.alert_positive_action);
        AlertDialogFragment done = Session.alert(home, home.getString(R.string.device_delinked));
        assertEquals("Phone " + tablet + " has been delinked from your account.", Session.text(done, R.id.alert_message));
        // The last check asks the server directly, so a delink that only changed the screen would
        // fail here.
        assertFalse(Session.linkedOnServer(home, tablet));
    }

    @Test
    public void anExpiredTokenIsRenewedBeforeTheCall() {
        String digits = Session.phoneDigits();
        server.setSubscribed("+91" + digits, true);
        HomeActivity home = Session.signInByPhone(AppRunner.startToHome(), digits);
        // The current access token is kept so the test can show later that a different one
        // replaced it.
        String token = pref("access_token");
        // the token's lifetime passes
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("IST"));
        // loginTime is set to now minus (expires + 60) seconds, so the stored token looks a minute
        // past its lifetime; with expires 3600 that is 3660 seconds ago, and with no stored
        // expires the default 0 gives 60 seconds ago.
        Session.prefs().edit().putString("loginTime", format.format(new Date(System.currentTimeMillis()
                - (Session.prefs().getLong("expires", 0) + 60) * 1000))).commit();
        // The server expires its access tokens too, so the old token is refused there and only a
        // renewed one lets the account call through.
        server.expireAccessTokens();

        Session.drawerRow(home, null);
        MyAccountFragment account = AppRunner.shown(home, MyAccountFragment.class);
        TextView since = account.getView().findViewById(R.id.txt_subscribed_date);
        waitUntil("the subscription dates", () -> since.getText().length() > 0);
        // A changed token shows the client renewed it; the subscribed flag shows the account call
        // then succeeded with the new one.
        assertNotEquals(token, pref("access_token"));
        assertTrue(Utils.getIsUserSubscribed(home));
    }
}
