package com.quavidor.shakti.ui.profile;

import static com.quavidor.shakti.AppRunner.follow;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.ui.aartis.AratisFragment;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.fragment.FullScreenDialog;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.util.Utils;

import org.junit.Test;

import java.util.List;

/** J47: an unsubscribed user who reaches a subscriber's action is asked to sign in, or to subscribe. */
public class SubscribePromptTest extends AppTest {

    /** Opens the Aartis tile and taps "download" in the first aarti's menu. */
    static void downloadFirstAarti(HomeActivity home) {
        RecyclerView tiles = home.findViewById(R.id.home_screen_recycler_view);
        waitUntil("the tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        List<CategoryListResponse> categories = Utils.getCategoryResponse(home);
        int position = 0;
        while (!"Aartis".equals(categories.get(position).getName())) {
            position++;
        }
        int tile = position;
        tiles.scrollToPosition(tile);
        waitUntil("the Aartis tile", () -> tiles.findViewHolderForAdapterPosition(tile) != null);
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        AratisFragment aartis = Session.await(home, AratisFragment.class);
        RecyclerView list = firstList(aartis.getView());
        waitUntil("the aartis", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.menu_icon) != null);
        View row = list.getChildAt(0);
        row.findViewById(R.id.menu_icon).performClick();
        AppRunner.idle();
        row.findViewById(R.id.download_start).performClick();
        AppRunner.idle();
    }

    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = firstList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aGuestIsAskedToSignInAndASignedInUserToSubscribe() {
        HomeActivity home = AppRunner.startToHome();
        downloadFirstAarti(home);
        AlertDialogFragment signIn = Session.alert(home, home.getString(R.string.login_mandatory));
        assertEquals(home.getString(R.string.login_to_offline_song), Session.text(signIn, R.id.alert_message));
        Session.tap(signIn, R.id.alert_positive_action);
        LoginActivity login = follow(home, LoginActivity.class);

        login.findViewById(R.id.login_with_mobile_button).performClick();
        Session.answer(login, com.firebase.ui.auth.PhoneSignInActivity.class, "94" + (System.nanoTime() % 100000000));
        HomeActivity signedIn = follow(login, HomeActivity.class);
        downloadFirstAarti(signedIn);
        FullScreenDialog subscribe = Session.await(signedIn, FullScreenDialog.class);
        assertTrue(AppRunner.visibleTexts(subscribe.getView()).contains(signedIn.getString(R.string.subscribe_to_continue)));
    }
}
