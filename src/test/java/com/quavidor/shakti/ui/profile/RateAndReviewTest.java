package com.quavidor.shakti.ui.profile;

import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.ui.login.Session.pref;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.RateAndReviewData;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.RateAndReviewDialogFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;

import org.junit.Test;

/** J53: after a download the app asks for a rating; the answer is kept on the server. */
public class RateAndReviewTest extends AppTest {

    /** The prompt state the server keeps for the user (E17). */
    private static String serverReviewAlert(HomeActivity home) {
        String[] alert = new String[1];
        NetworkManager.getInstance(home).performRateAndReviewStatusRequest(home, new ResponseCallback<GenericResponse<RateAndReviewData>>() {
            @Override
            public void success(GenericResponse<RateAndReviewData> response) {
                alert[0] = response.getData().reviewAlert;
            }

            @Override
            public void failure(ErrorResponse errorResponse) {
                alert[0] = "";
            }
        }, "test");
        waitUntil("the review state", () -> alert[0] != null);
        return alert[0];
    }

    @Test
    public void afterADownloadTheUserRatesTheAppInTheStore() {
        String digits = MyAccountTest.phoneDigits();
        server.setSubscribed("+91" + digits, true);
        HomeActivity home = Session.signInByPhone(AppRunner.startToHome(), digits);
        waitUntil("the review state", () -> "active".equals(pref("rate_review_alert_status")));

        SubscribePromptTest.downloadFirstAarti(home);
        Session.tap(Session.alert(home, home.getString(R.string.feedback_please)), R.id.alert_positive_action);
        waitUntil("the rating dialog", () -> AppRunner.find(home, RateAndReviewDialogFragment.class) != null
                && AppRunner.find(home, RateAndReviewDialogFragment.class).getDialog() != null);
        RateAndReviewDialogFragment rating = AppRunner.find(home, RateAndReviewDialogFragment.class);
        rating.getDialog().findViewById(R.id.btn_click_to_conform).performClick();

        waitUntil("the store", () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertEquals("market://details?id=com.quavidor.shakti", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals("stop", serverReviewAlert(home));
    }
}
