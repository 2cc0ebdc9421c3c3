/*
 * Checks the rating prompt after a download. A subscribed user downloads the first aarti, accepts
 * the feedback alert and confirms in the rate dialog. The test then requires a VIEW intent to the
 * store page and the server's prompt state to read "stop". serverReviewAlert reads that state by
 * passing ServerCalls.expect() as the callback of the status request and taking the parsed data
 * from ServerCalls afterwards.
 */
package com.quavidor.shakti.ui.profile;

import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.ui.login.Session.pref;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.RateAndReviewData;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ServerCalls;
import com.quavidor.shakti.ui.common.RateAndReviewDialogFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;

import org.junit.Test;

/** After a download the app asks for a rating; the answer is kept on the server. */
public class RateAndReviewTest extends AppTest {

    /** The prompt state the server keeps for the user. */
    private static String serverReviewAlert(HomeActivity home) {
        // The answer is taken from ServerCalls right after this call returns.
        NetworkManager.getInstance(home).performRateAndReviewStatusRequest(home, ServerCalls.expect(), ServerCalls.TAG);
        return ServerCalls.<RateAndReviewData>data().reviewAlert;
    }

    @Test
    public void afterADownloadTheUserRatesTheAppInTheStore() {
        String digits = Session.phoneDigits();
        server.setSubscribed("+91" + digits, true);
        HomeActivity home = Session.signInByPhone(AppRunner.startToHome(), digits);
        // The download starts only once the client has stored the review state as "active".
        waitUntil("the review state", () -> "active".equals(pref("rate_review_alert_status")));

        SubscribePromptTest.downloadFirstAarti(home);
        Session.tap(Session.alert(home, home.getString(R.string.feedback_please)), R.id.alert_positive_action);
        AppRunner.shown(home, RateAndReviewDialogFragment.class).getDialog().findViewById(R.id.btn_click_to_conform).performClick();

        // Peeking leaves the intent queued, so getNextStartedActivity below still takes this same
        // store intent.
        waitUntil("the store", () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertEquals("market://details?id=com.quavidor.shakti", shadowOf(home).getNextStartedActivity().getDataString());
        // After the store opens, the server's prompt state for the user must have moved from
        // "active" to "stop".
        assertEquals("stop", serverReviewAlert(home));
    }
}
