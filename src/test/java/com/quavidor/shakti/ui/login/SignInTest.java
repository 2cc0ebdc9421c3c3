/*
 * Each test starts from a guest's home and opens the sign-in screen from the drawer. It then signs
 * in by phone, email link, Facebook or Google, or skips, and checks the preferences stored for the
 * session. Provider screens started for a result are filled in and answered through
 * Session.answer. The email link is read back from the log. signedInAs and drawerRows are
 * package-private so the other login tests check the session and the drawer the same way.
 */
package com.quavidor.shakti.ui.login;

import static com.quavidor.shakti.AppRunner.follow;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.ui.login.Session.pref;
import static com.quavidor.shakti.ui.login.Session.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.FacebookLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.fragment.EmailFragment;
import com.quavidor.shakti.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Signing in from the drawer of a guest, with each provider, or skipping it. */
public class SignInTest extends AppTest {

    /**
     * A signed-in session needs all three: the logged-in flag, user type "user" and the given
     * provider's login type.
     */
    static void signedInAs(String loginType) {
        assertTrue(prefs().getBoolean("isLoggedIn", false));
        assertEquals("user", pref("user_type"));
        assertEquals(loginType, pref("login_type"));
    }

    @Test
    public void phoneSignIn() {
        HomeActivity home = AppRunner.startToHome();
        // The guest's id is kept so a later check can show that the phone account replaced it.
        String guest = pref("userId");
        String number = Session.phoneDigits();
        HomeActivity signedIn = Session.signInByPhone(home, number);

        signedInAs("phone");
        assertNotEquals(guest, pref("userId"));
        // The stored number is "+91" followed by the ten digits typed.
        assertEquals("+91" + number, pref("account_kit_logged_in_mobile_number"));
        assertFalse(signedIn.isFinishing());
    }

    @Test
    public void emailLinkSignIn() {
        HomeActivity home = AppRunner.startToHome();
        LoginActivity login = Session.openSignIn(home);

        login.findViewById(R.id.login_with_email_button).performClick();
        EmailFragment email = AppRunner.shown(login, EmailFragment.class);
        // nanoTime in the address gives each run a new account.
        String address = "devotee" + System.nanoTime() + "@mail.example";
        ((EditText) email.getView().findViewById(R.id.edit_txt_email)).setText(address);
        email.getView().findViewById(R.id.next_button).performClick();
        TextView message = email.getView().findViewById(R.id.dialog_message);
        // Polls until the fragment's message turns to the verify text, which covers the server
        // round trip.
        waitUntil("the link sent", () -> message.getText().toString()
                .equals(login.getString(R.string.account_kit_title_email_verify)));

        // the mail's link opens the app's sign-in screen
        String link = mailedLink(address);
        // A LoginActivity built with the "email_login" action and the link extra stands for the
        // app being opened from the mail's link.
        LoginActivity opened = Robolectric.buildActivity(LoginActivity.class,
                new Intent("email_login").putExtra("login_link", link)).setup().get();
        follow(opened, HomeActivity.class);

        signedInAs("email");
        assertEquals(address, pref("email"));
    }

    @Test
    public void mistypedEmail() {
        LoginActivity login = Session.openSignIn(AppRunner.startToHome());
        login.findViewById(R.id.login_with_email_button).performClick();
        EmailFragment email = AppRunner.shown(login, EmailFragment.class);
        ((EditText) email.getView().findViewById(R.id.edit_txt_email)).setText("priya.at.temple");
        email.getView().findViewById(R.id.next_button).performClick();
        // The only check: alert waits until a dialog with that title or message is showing.
        Session.alert(login, login.getString(R.string.txt_msg_registration_failed));
    }

    /** The sign-in link in the mail the Firebase stand-in sent (it writes the mail to the log). */
    private static String mailedLink(String address) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuth")) {
            if (item.msg.startsWith("Sign-in email to " + address + ", link: ")) {
                // The link begins six characters after "link: " starts; for "x link: abc", indexOf
                // gives 2, 2 + 6 = 8, and substring gives "abc".
                return item.msg.substring(item.msg.indexOf("link: ") + 6);
            }
        }
        // Fails here when no logged mail matches, rather than later on a null link.
        throw new AssertionError("no mail to " + address);
    }

    @Test
    public void facebookSignIn() {
        HomeActivity home = AppRunner.startToHome();
        LoginActivity login = Session.openSignIn(home);

        login.findViewById(R.id.btn_fb_login).performClick();
        String address = "meera" + System.nanoTime() + "@mail.example";
        // The typed values fill the screen's EditTexts in order, so this screen takes the name
        // first and the address second.
        Session.answer(login, FacebookLoginActivity.class, "Meera Devi", address);
        HomeActivity signedIn = follow(login, HomeActivity.class);

        signedInAs("facebook");
        assertEquals(address, pref("email"));
        // Row 0 is the profile header, which drawerTexts reads for a null text; the whole drawer's
        // text is the failure message.
        assertTrue(AppRunner.visibleTexts(signedIn.findViewById(R.id.left_drawer_list)).toString(),
                Session.drawerTexts(signedIn, null).contains("Meera Devi"));
    }

    @Test
    public void googleSignIn() {
        HomeActivity home = AppRunner.startToHome();
        LoginActivity login = Session.openSignIn(home);

        login.findViewById(R.id.btn_google_signin).performClick();
        String address = "arjun" + System.nanoTime() + "@mail.example";
        // On this screen the address comes first and the name second, matching the order of its
        // fields.
        Session.answer(login, GoogleSignInActivity.class, address, "Arjun Rao");
        HomeActivity signedIn = follow(login, HomeActivity.class);

        signedInAs("google");
        assertEquals(address, pref("email"));
        assertTrue(Session.drawerTexts(signedIn, null).contains("Arjun Rao"));
    }

    @Test
    public void skipSignIn() {
        HomeActivity home = AppRunner.startToHome();
        LoginActivity login = Session.openSignIn(home);

        login.findViewById(R.id.skip_sign_in_button).performClick();
        follow(login, HomeActivity.class);

        // Skipping sets isLoginSkipped and leaves isLoggedIn false.
        assertTrue(prefs().getBoolean("isLoginSkipped", false));
        assertFalse(prefs().getBoolean("isLoggedIn", false));
    }

    /** The texts of the drawer's rows, the profile header included. */
    static List<String> drawerRows(HomeActivity home) {
        // Each row's view is built through the adapter's getView rather than read from the list's
        // children, so rows that are not laid out are still read.
        ListView list = home.findViewById(R.id.left_drawer_list);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppRunner.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }
}
