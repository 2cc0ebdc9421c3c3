/*
 * Plays a Ganesha song as a subscriber, opens the full player and taps its cast button with no
 * cast device around. The route chooser dialog must then show and the cast manager must stay
 * disconnected. The media session must keep playing the same song, with no pause or stop anywhere
 * in its log.
 */
package com.quavidor.shakti.ui.fragment;

import static com.quavidor.shakti.AppRunner.idle;
import static com.quavidor.shakti.AppRunner.startToHome;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.services.PlayerSteps.miniPlayer;
import static com.quavidor.shakti.services.PlayerSteps.sessionState;
import static com.quavidor.shakti.services.PlayerSteps.tapSong;
import static com.quavidor.shakti.services.PlayerSteps.waitForSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

/** The cast button of the player, where no cast device is found. */
public class CastButtonTest extends AppTest {

    @Test
    public void withNoCastDeviceCastingStaysIdleAndTheSongGoesOnPlayingHere() {
        HomeActivity home = startToHome();
        server.setSubscribed(PreferenceUtils.getUserId(home), true);
        // Row 0 of Ganesha's songs is s-gan-bhajan, the song the session must keep playing.
        tapSong(PlayerSteps.ganeshaSongs(home), 0);
        waitForSession("PLAYING s-gan-bhajan");
        PlayerSteps.slidePlayer(home, true);
        View castButton = miniPlayer(home).getView().findViewById(R.id.media_route_button);
        // The cast button belongs to the full player, so it shows only after the player has slid
        // open.
        waitUntil("the full player's cast button", castButton::isShown);

        castButton.performClick();
        idle();
        MediaRouteChooserDialogFragment chooser = (MediaRouteChooserDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        assertTrue(chooser.getDialog().isShowing());
        assertFalse(VideoCastManager.getInstance().isConnected());
        assertEquals("PLAYING s-gan-bhajan", sessionState());
        // The whole log is checked, not just the last state, so a pause followed by a resume still
        // fails the test.
        assertTrue(PlayerSteps.sessionLog().stream().noneMatch(entry -> entry.startsWith("PAUSED") || entry.startsWith("STOPPED")));
    }
}
