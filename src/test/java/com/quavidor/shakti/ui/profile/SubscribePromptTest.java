package com.quavidor.shakti.ui.profile;

import static com.quavidor.shakti.AppRunner.follow;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.aartis.AratisFragment;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.fragment.FullScreenDialog;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;

import org.junit.Test;

/** J47: an unsubscribed user who reaches a subscriber's action is asked to sign in, or to subscribe. */
public class SubscribePromptTest extends AppTest {

    /** Opens the Aartis tile and taps "download" in the first aarti's menu. */
    static void downloadFirstAarti(HomeActivity home) {
        AppRunner.tapTile(home, "Aartis");
        RecyclerView list = AppRunner.views(AppRunner.shown(home, AratisFragment.class).getView(), RecyclerView.class).get(0);
        waitUntil("the aartis", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.menu_icon) != null);
        AppRunner.tapInMenu(list.getChildAt(0), R.id.download_start);
    }

    @Test
    public void aGuestIsAskedToSignInAndASignedInUserToSubscribe() {
        HomeActivity home = AppRunner.startToHome();
        downloadFirstAarti(home);
        AlertDialogFragment signIn = Session.alert(home, home.getString(R.string.login_mandatory));
        assertEquals(home.getString(R.string.login_to_offline_song), Session.text(signIn, R.id.alert_message));
        Session.tap(signIn, R.id.alert_positive_action);
        HomeActivity signedIn = follow(Session.byPhone(Session.signInScreen(home), Session.phoneDigits()), HomeActivity.class);
        downloadFirstAarti(signedIn);
        FullScreenDialog subscribe = AppRunner.shown(signedIn, FullScreenDialog.class);
        assertTrue(AppRunner.visibleTexts(subscribe.getView()).contains(signedIn.getString(R.string.subscribe_to_continue)));
    }
}
