/*
 * One test in which a subscriber opens the first deity and taps its listen-radio button. It then
 * checks three things: the stream r-ganesha plays; the radio mini player is visible while the song
 * mini player is hidden; and the now and next titles the radio player fills in follow the
 * station's fixed playlist order.
 */
package com.quavidor.shakti.ui.fragment;

import static com.quavidor.shakti.AppRunner.shown;
import static com.quavidor.shakti.AppRunner.startToHome;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.services.PlayerSteps.waitForSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.deities.DeityAudioFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

import java.util.List;

/** A deity's radio, with the now-playing details the radio player polls from the server. */
public class RadioPlayerTest extends AppTest {

    @Test
    public void listenRadioPlaysTheBhajanStreamAndShowsWhatIsOnNowAndNext() {
        HomeActivity home = startToHome();
        // Without this the radio button would lead to sign-in instead of playback.
        server.setSubscribed(PreferenceUtils.getUserId(home), true);
        PlayerSteps.openDeity(home, 0);
        shown(home, DeityAudioFragment.class).getView().findViewById(R.id.listen_radio_btn_container).performClick();

        waitForSession("PLAYING r-ganesha");
        RadioMiniPlayerFragment radio = (RadioMiniPlayerFragment) home.getSupportFragmentManager().findFragmentById(R.id.radio_player_control);
        assertTrue(radio.isVisible());
        // Only one mini player shows at a time; the radio one replaces the song one.
        assertTrue(PlayerSteps.miniPlayer(home).isHidden());
        TextView now = radio.getView().findViewById(R.id.title_small);
        TextView next = radio.getView().findViewById(R.id.title_next);
        // The titles arrive from a server poll after playback starts, so the test waits for a
        // non-empty title.
        waitUntil("the radio's now playing", () -> now.getText().length() > 0);
        // Ganesh Radio's playlist turns through these three, a slot each.
        List<String> playlist = List.of("Jai Ganesh Deva", "Ganesh Aarti", "Sankatnashan Ganesh Stotra");
        int on = playlist.indexOf(now.getText().toString());
        assertTrue(now.getText().toString(), on >= 0);
        // If now is "Ganesh Aarti" (index 1), next must be index 2, "Sankatnashan Ganesh Stotra";
        // from index 2, (2 + 1) % 3 = 0 wraps to "Jai Ganesh Deva".
        assertEquals(playlist.get((on + 1) % 3), next.getText().toString());
    }
}
