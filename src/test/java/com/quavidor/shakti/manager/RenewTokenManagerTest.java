/*
 * Tests RenewTokenManager.validateToken against the replacement server after a guest sign-up.
 * validate() registers a listener, waits until either callback has fired, and reports which one.
 * The tests move the stored loginTime back so the token looks expired. They then check three
 * cases: renewal replaces the access token and keeps the lifetime, a valid token is kept with its
 * login time, and a wrong or empty refresh token ends in failure.
 */
package com.quavidor.shakti.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.network.ServerCalls;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/** A token past its lifetime is renewed through the server before the call; a valid one is used as it is. */
public class RenewTokenManagerTest extends AppTest {

    private final Context context = ServerCalls.context();

    /** What validateToken answered: "ok" or "failed". */
    private String validate() {
        // A one-element array lets the anonymous listener hand back its result; it stays null
        // until a callback fires, which is what waitUntil polls.
        String[] outcome = new String[1];
        RenewTokenManager.getInstance().validateToken(context, new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
                outcome[0] = "ok";
            }

            @Override
            public void onFailed() {
                outcome[0] = "failed";
            }
        }, ServerCalls.TAG);
        AppRunner.waitUntil("the token check", () -> outcome[0] != null);
        return outcome[0];
    }

    /** Moves the stored login time back, in the server's form (Indian wall time, literal Z). */
    private void signedInSecondsAgo(long seconds) {
        // Z is quoted, so it is a fixed letter and not an offset; the time zone set below alone
        // decides which wall time is written.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("IST"));
        PreferenceUtils.saveStringIntoSharedPreference(context, "loginTime",
                format.format(new Date(System.currentTimeMillis() - seconds * 1000)));
    }

    private String accessToken() {
        return PreferenceUtils.getStringFromSharedPreference(context, "access_token");
    }

    @Test
    public void tokenWithinItsLifetimeIsKept() {
        ServerCalls.signUpGuest();
        String token = accessToken();
        String loginTime = PreferenceUtils.getStringFromSharedPreference(context, "loginTime");

        assertEquals("ok", validate());
        assertEquals(token, accessToken());
        assertEquals(loginTime, PreferenceUtils.getStringFromSharedPreference(context, "loginTime"));
    }

    @Test
    public void expiredTokenIsRenewedThroughTheServerBeforeTheCall() {
        long lifetime = ServerCalls.signUpGuest().getExpires();
        String token = accessToken();
        // Sixty seconds past the lifetime puts the login time beyond expiry with a margin; the
        // server also rejects the old token from now on, so the favourites call below only
        // succeeds after a real renewal.
        signedInSecondsAgo(lifetime + 60);
        server.expireAccessTokens();

        assertEquals("ok", validate());
        assertNotEquals(token, accessToken());
        // The renewed session stores the same lifetime in the expires preference as the first
        // sign-up.
        assertEquals(lifetime, PreferenceUtils.getLongFromSharedPreference(context, "expires"));
        // the call that follows goes out with the renewed token
        ServerCalls.nm().getAudioFavoriteList(context, ServerCalls.expect(), ServerCalls.TAG);
        assertTrue(ServerCalls.<ArrayList<MediaModel>>data().isEmpty());
        assertEquals("ok", validate());
    }

    @Test
    public void renewalFailsWithoutAValidRefreshToken() {
        ServerCalls.signUpGuest();
        // Two hours back, so the check goes on to renewal, which then has only the refresh token
        // set here to work with.
        signedInSecondsAgo(7200);
        PreferenceUtils.saveStringIntoSharedPreference(context, "refreshToken", "not-issued");
        assertEquals("failed", validate());

        // An empty refresh token ends in onFailed just as a token the server never issued does.
        PreferenceUtils.saveStringIntoSharedPreference(context, "refreshToken", "");
        assertEquals("failed", validate());
    }
}
