/*
 * Covers the first start. A guest is signed up and home shows the server's catalogue. Separately,
 * a start against an address where nothing listens shows the retry state until the host is
 * restored. The second test changes the static BuildConfig.API_HOST, so it saves the original
 * first and puts it back before tapping retry.
 */
package com.quavidor.shakti.ui.splashscreen;

import static com.quavidor.shakti.AppRunner.chooseFirstLanguage;
import static com.quavidor.shakti.AppRunner.follow;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.ui.login.Session.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.BuildConfig;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.home.HomeActivity;

import org.junit.Test;

import java.net.ServerSocket;

/** The start: the splash signs up a guest, stores the session and opens home with the server's tiles. */
public class StartTest extends AppTest {

    @Test
    public void startSignsUpAGuestAndShowsTheCategoryTiles() {
        HomeActivity home = AppRunner.startToHome();
        RecyclerView tiles = home.findViewById(R.id.home_screen_recycler_view);
        waitUntil("the category tiles", () -> tiles.getChildCount() > 0);

        assertNotNull(pref("access_token"));
        // The guest's id must start with "u", the prefix Accounts.register gives user ids.
        assertTrue(pref("userId").startsWith("u"));
        assertEquals("guest", pref("user_type"));
        // the fifteen categories of the server's catalogue
        assertEquals(15, tiles.getAdapter().getItemCount());
    }

    @Test
    public void anUnreachableServerShowsRetryAndRetryGoesOn() throws Exception {
        String host = BuildConfig.API_HOST;
        // Binding a ServerSocket on port 0 takes a free port, and closing it at once leaves an
        // address where connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            BuildConfig.API_HOST = "http://127.0.0.1:" + closed.getLocalPort();
        }
        AppRunner.bindMusicService();
        SplashScreenActivity splash = AppRunner.launch();
        View retry = splash.findViewById(R.id.retry_btn);
        TextView error = splash.findViewById(R.id.error_text);
        // The retry button turns visible once the failed connection has been reported on the
        // splash.
        waitUntil("the retry button", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.check_internet_connection_try_again), error.getText().toString());
        assertFalse(AppRunner.visibleTexts(error).isEmpty());

        // The host is restored before the tap, so the retry reaches the test server; index 0 then
        // picks the first language of the first run.
        BuildConfig.API_HOST = host;
        retry.performClick();
        chooseFirstLanguage(splash, 0);
        HomeActivity home = follow(splash, HomeActivity.class);
        assertNotNull(home);
        assertNotNull(pref("access_token"));
    }
}
