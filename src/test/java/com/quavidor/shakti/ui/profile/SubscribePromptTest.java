/*
 * Covers the subscription gate on aarti downloads. downloadFirstAarti, also used by
 * RateAndReviewTest, opens the Aartis tile and starts the first item's download from its menu. A
 * guest gets the sign-in alert there, and a signed-in user without a subscription gets the
 * full-screen subscribe dialog. payWithFirstMode takes that dialog through the first payment mode
 * and a state choice to the payment web page. It then fetches that page itself without following
 * redirects and hands the Location header to the web view's client. The two payment tests differ
 * only in whether server.payNextPayment is called first.
 */
package com.quavidor.shakti.ui.profile;

import static com.quavidor.shakti.AppRunner.follow;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.aartis.AratisFragment;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.discounts.SelectLocationDialog;
import com.quavidor.shakti.ui.fragment.FullScreenDialog;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.util.Utils;

import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** An unsubscribed user who reaches a subscriber's action is asked to sign in, or to subscribe. */
public class SubscribePromptTest extends AppTest {

    /** Opens the Aartis tile and taps "download" in the first aarti's menu. */
    static void downloadFirstAarti(HomeActivity home) {
        AppRunner.tapTile(home, "Aartis");
        RecyclerView list = AppRunner.views(AppRunner.shown(home, AratisFragment.class).getView(), RecyclerView.class).get(0);
        // The wait needs both a first row and its menu icon, because the download is started from
        // that row's menu.
        waitUntil("the aartis", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.menu_icon) != null);
        AppRunner.tapInMenu(list.getChildAt(0), R.id.download_start);
    }

    @Test
    public void aGuestIsAskedToSignInAndASignedInUserToSubscribe() {
        HomeActivity home = AppRunner.startToHome();
        downloadFirstAarti(home);
        // A guest is stopped by the login-mandatory alert, whose message must be the offline-song
        // text.
        AlertDialogFragment signIn = Session.alert(home, home.getString(R.string.login_mandatory));
        assertEquals(home.getString(R.string.login_to_offline_song), Session.text(signIn, R.id.alert_message));
        Session.tap(signIn, R.id.alert_positive_action);
        // Accepting the alert leads to the sign-in screen; signing in by phone there ends in a new
        // HomeActivity, where the download is tried again.
        HomeActivity signedIn = follow(Session.byPhone(Session.signInScreen(home), Session.phoneDigits()), HomeActivity.class);
        downloadFirstAarti(signedIn);
        // The same download by a signed-in user without a subscription now opens the subscribe
        // dialog instead.
        FullScreenDialog subscribe = AppRunner.shown(signedIn, FullScreenDialog.class);
        assertTrue(AppRunner.visibleTexts(subscribe.getView()).contains(signedIn.getString(R.string.subscribe_to_continue)));
    }

    /**
     * A signed-in user without a subscription downloads an aarti, picks the subscribe dialog's
     * first mode and the second state through the views shown, and reaches the payment page; the
     * web view follows where that page leads.
     */
    private FullScreenDialog payWithFirstMode() throws IOException {
        HomeActivity home = Session.signInByPhone(AppRunner.startToHome(), Session.phoneDigits());
        downloadFirstAarti(home);
        FullScreenDialog subscribe = AppRunner.shown(home, FullScreenDialog.class);
        RecyclerView modes = subscribe.getView().findViewById(R.id.payment_list);
        // Exactly three payment modes are expected; any other count keeps this wait from
        // finishing.
        waitUntil("the payment modes", () -> modes.getAdapter() != null && modes.getAdapter().getItemCount() == 3);
        AppRunner.row(modes, 0).performClick();
        View location = AppRunner.shown(home, SelectLocationDialog.class).getView();
        Spinner states = location.findViewById(R.id.select_location);
        // isShown is required as well as a filled adapter, so the selection is made on a spinner
        // that is actually on screen.
        waitUntil("the states shown", () -> states.isShown() && states.getAdapter().getCount() > 1);
        states.setSelection(1);
        AppRunner.idle();
        AppRunner.clickText(location, home.getString(R.string.ok));
        WebView page = subscribe.getView().findViewById(R.id.payment_page);
        waitUntil("the payment page", () -> shadowOf(page).getLastLoadedUrl() != null);
        // The second state in the list is expected to be Gujarat, and pressing OK stores it as the
        // city.
        assertEquals("Gujarat", Session.pref("city"));
        // Robolectric's WebView loads no pages, so the test requests the last loaded url itself,
        // with redirects turned off, to read the Location the page answers with.
        HttpURLConnection answer = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        answer.setInstanceFollowRedirects(false);
        // Handing that Location to the app's WebViewClient plays the redirect a browser would
        // follow; an answer without a Location passes null here.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, answer.getHeaderField("Location"));
        return subscribe;
    }

    @Test
    public void thePaymentPageTakesNoPayment() throws IOException {
        FullScreenDialog subscribe = payWithFirstMode();
        assertTrue(AppRunner.visibleTexts(subscribe.getView()).contains(subscribe.getString(R.string.payment_failed)));
        assertFalse(Utils.getIsUserSubscribed(subscribe.getActivity()));
    }

    @Test
    public void aPaymentTheTestLetsThroughSubscribesAndClosesTheDialog() throws IOException {
        // Letting the next payment through on the server makes the same flow end subscribed rather
        // than failed.
        server.payNextPayment();
        FullScreenDialog subscribe = payWithFirstMode();
        HomeActivity home = (HomeActivity) subscribe.getActivity();
        // The dialog counts as closed once the fragment manager no longer holds any
        // FullScreenDialog.
        waitUntil("the dialog to close", () -> AppRunner.find(home.getSupportFragmentManager(), FullScreenDialog.class, false) == null);
        assertTrue(Utils.getIsUserSubscribed(home));
    }
}
