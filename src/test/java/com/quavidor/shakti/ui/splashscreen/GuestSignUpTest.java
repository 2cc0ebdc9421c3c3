/*
 * Runs the splash with no prior sign-in on the device. The first test picks the second language at
 * first run and checks Hindi in the preference, the default locale and the server. The second
 * signs a registered phone account in elsewhere under this device's Android id first. The splash
 * must then route to LoginActivity and store "user" as the user type.
 */
package com.quavidor.shakti.ui.splashscreen;

import static com.quavidor.shakti.AppRunner.chooseFirstLanguage;
import static com.quavidor.shakti.AppRunner.follow;
import static com.quavidor.shakti.ui.login.Session.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.login.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The guest sign-up at the start, with the first-run language choice, and a registered user's device. */
public class GuestSignUpTest extends AppTest {

    /**
     * Calls the runner's server setup and music-service binding, in that order, before launching
     * the splash.
     */
    private static SplashScreenActivity launch() {
        AppRunner.server();
        AppRunner.bindMusicService();
        return AppRunner.launch();
    }

    @Test
    public void choosingHindiAtFirstRunStoresItOnTheServerAndTheDevice() {
        SplashScreenActivity splash = launch();
        // Index 1 in the first-run language list is the one expected to be Hindi.
        chooseFirstLanguage(splash, 1);
        HomeActivity home = follow(splash, HomeActivity.class);

        assertEquals("hi", pref("languageSettings"));
        assertEquals("hi", Locale.getDefault().getLanguage());
        // the server keeps the device's language
        assertEquals("hi", Session.serverLanguage(home));
    }

    @Test
    public void aDeviceOfARegisteredUserGoesToSignIn() throws Exception {
        String deviceId = "registered-" + System.nanoTime();
        // nanoTime makes the id new on each run; writing it as the Android id lets the app and the
        // earlier sign-in share the device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Session.signInElsewhere(server.baseUrl(), deviceId, "+91" + Session.phoneDigits());

        SplashScreenActivity splash = launch();
        LoginActivity login = follow(splash, LoginActivity.class);
        assertNotNull(login);
        assertEquals("user", pref("user_type"));
    }
}
