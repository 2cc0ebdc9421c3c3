/*
 * Checks the Contact Us screen once it shows the contact email and number inside its formatted
 * texts. Tapping the email row must start a SENDTO intent to that address with the feedback
 * subject, and tapping the call row must start a dial intent for the number. The second test
 * registers no mail app, so the email tap must show the not-installed toast and start nothing.
 */
package com.quavidor.shakti.ui.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.fragment.ContactUsFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Contact us with the server's address and number. */
public class ContactUsTest extends AppTest {

    /**
     * openContactUs waits until these appear inside the formatted screen texts, so they must equal
     * the contact details the app receives.
     */
    private static final String EMAIL = "support@shakti.example";
    private static final String NUMBER = "+91 11 5550 1234";

    /**
     * Opens the screen through its labelled entry and blocks until both texts are shown, so later
     * clicks reach a loaded screen.
     */
    private static View openContactUs(HomeActivity home) {
        View screen = Session.open(home, R.string.contact_us, ContactUsFragment.class).getView();
        AppRunner.waitTexts(screen, home.getString(R.string.email_us_text, EMAIL), home.getString(R.string.call_us_time, NUMBER));
        return screen;
    }

    @Test
    public void writesAndCallsTheServersContacts() {
        // The phone has an email app.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Adds a package with a default-category mailto SENDTO filter, so a handler can be found
        // and the email tap starts an intent instead of toasting.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, mailto);

        HomeActivity home = AppRunner.startToHome();
        View screen = openContactUs(home);

        // The mailto URI carries no address; the recipient goes in EXTRA_EMAIL as a one-element
        // array, as the asserts require.
        screen.findViewById(R.id.email_btn_container).performClick();
        Intent email = Steps.nextStarted(home);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{EMAIL}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(home.getString(R.string.feedback_quavidor_shakti), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // The dial intent's URI is "tel:" followed by the number exactly as displayed, spaces
        // included.
        screen.findViewById(R.id.call_btn_container).performClick();
        Intent dial = Steps.nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + NUMBER, dial.getData().toString());
    }

    @Test
    public void withoutAnEmailAppItSaysSo() {
        // No mail activity is registered in this test, so no handler for the email intent exists.
        HomeActivity home = AppRunner.startToHome();
        openContactUs(home).findViewById(R.id.email_btn_container).performClick();
        // Lets the toast be posted before it is read.
        AppRunner.idle();
        assertEquals(home.getString(R.string.email_app_not_installed), ShadowToast.getTextOfLatestToast());
        // The toast takes the place of the email intent, so no activity start was recorded.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
