/*
 * One test for a subscriber on the TV tab of the deity at index 1. It first checks that the
 * current and next titles loaded from the server follow Shiv TV's two-item playlist. It then taps
 * play and waits until the TextureVideoFragment that appears reports STATE_PLAYING and its player
 * is actually playing.
 */
package com.quavidor.shakti.ui.fragment;

import static com.quavidor.shakti.AppRunner.clickText;
import static com.quavidor.shakti.AppRunner.shown;
import static com.quavidor.shakti.AppRunner.startToHome;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.services.PlayerSteps.openDeity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.deities.TVFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

import java.util.List;

/** A deity's live TV (TVFragment with a TextureVideoFragment), with what is on from the server. */
public class TvPlayerTest extends AppTest {

    @Test
    public void theTvTabShowsWhatIsOnAndPlaysTheLiveStream() {
        HomeActivity home = startToHome();
        // Subscribed, so play_tv starts the stream instead of sending to sign-in.
        server.setSubscribed(PreferenceUtils.getUserId(home), true);
        clickText(openDeity(home, 1).getView(), "TV");
        TVFragment tv = shown(home, TVFragment.class);

        TextView now = tv.getView().findViewById(R.id.tv_current_playing_song_title);
        TextView next = tv.getView().findViewById(R.id.title_next);
        waitUntil("what is on Shiv TV", () -> now.getText().length() > 0);
        // Shiv TV's playlist turns through these two, a slot each.
        List<String> playlist = List.of("Kashi Evening Aarti", "Ganesh Darshan");
        int on = playlist.indexOf(now.getText().toString());
        assertTrue(now.getText().toString(), on >= 0);
        // With two entries, 1 - on flips 0 to 1 and 1 to 0, so next must be the other title.
        assertEquals(playlist.get(1 - on), next.getText().toString());

        tv.getView().findViewById(R.id.play_tv).performClick();
        TextureVideoFragment player = shown(home, TextureVideoFragment.class);
        // Both the reported playback state and the underlying player must agree before the stream
        // counts as playing.
        waitUntil("the TV stream playing", () -> player.getState() == PlaybackStateCompat.STATE_PLAYING && player.isPlayerPlaying());
    }
}
