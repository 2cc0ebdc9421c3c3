/*
 * Signs in by phone, then signs out through the drawer's logout row and its confirmation alert.
 * Afterwards it checks that the stored session, the FirebaseAuth user and the drawer all show a
 * new guest.
 */
package com.quavidor.shakti.ui.login;

import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.ui.login.Session.pref;
import static com.quavidor.shakti.ui.login.Session.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.home.HomeActivity;

import org.junit.Test;

/** Signing out from the drawer. */
public class SignOutTest extends AppTest {

    @Test
    public void signOutEndsTheSessionSignsOutOfThePhoneSignInAndStartsANewGuest() {
        HomeActivity home = AppRunner.startToHome();
        HomeActivity signedIn = Session.signInByPhone(home, Session.phoneDigits());
        String user = pref("userId");
        // The phone sign-in leaves a FirebaseAuth user, which the sign-out must clear.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        Session.drawerRow(signedIn, signedIn.getString(R.string.logout));
        Session.tap(Session.alert(signedIn, signedIn.getString(R.string.sign_out)), R.id.alert_positive_action);
        // Waits for the guest type and an access token together, because the guest session comes
        // from a server reply after the sign-out.
        waitUntil("a new guest", () -> "guest".equals(pref("user_type")) && pref("access_token") != null);

        assertFalse(prefs().getBoolean("isLoggedIn", false));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The login type is expected as an empty string rather than absent, unlike the mobile
        // number below, which must be gone.
        assertEquals("", pref("login_type"));
        assertNotEquals(user, pref("userId"));
        assertNull(pref("account_kit_logged_in_mobile_number"));
        // The drawer offers Sign in again, as it does for a guest.
        assertTrue(SignInTest.drawerRows(signedIn).contains(signedIn.getString(R.string.sign_in_label)));
    }
}
