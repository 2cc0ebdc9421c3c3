/*
 * Drives the audio player through a subscriber's session on Ganesh Aarti: pause from the mini
 * player, seek on the full player's bar while paused, resume, skip back and forward among
 * Ganesha's songs, then close. playGaneshAarti starts the app and the song and keeps the home
 * screen in mHome, which the test uses afterward, so it must run first. drag turns a fraction of
 * the seek bar's track into a touch point and sends a press and a release there.
 */
package com.quavidor.shakti.ui.fragment;

import static com.quavidor.shakti.AppRunner.idle;
import static com.quavidor.shakti.AppRunner.startToHome;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.services.PlayerSteps.miniPlayer;
import static com.quavidor.shakti.services.PlayerSteps.sessionLog;
import static com.quavidor.shakti.services.PlayerSteps.sessionMediaId;
import static com.quavidor.shakti.services.PlayerSteps.sessionState;
import static com.quavidor.shakti.services.PlayerSteps.tapSong;
import static com.quavidor.shakti.services.PlayerSteps.waitForSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

/** The audio player's controls and menu. */
public class MiniPlayerTest extends AppTest {

    /**
     * Set by playGaneshAarti and null until it runs.
     */
    private HomeActivity mHome;

    /** A subscribed user plays Ganesha's second song (Ganesh Aarti). */
    private View playGaneshAarti() {
        mHome = startToHome();
        server.setSubscribed(PreferenceUtils.getUserId(mHome), true);
        tapSong(PlayerSteps.ganeshaSongs(mHome), 1);
        waitForSession("PLAYING s-gan-aarti");
        return miniPlayer(mHome).getView();
    }

    @Test
    public void pausePlaySkipSeekAndClose() {
        View player = playGaneshAarti();

        player.findViewById(R.id.play_pause).performClick();
        idle();
        assertEquals("PAUSED s-gan-aarti", sessionState());

        PlayerSteps.slidePlayer(mHome, true);
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        // Entries before from are ignored, so the BUFFERING logged when the song first loaded
        // doesn't count as the seek.
        int from = sessionLog().size();
        drag(seekBar, 0.5f);
        // The player loads from the new place and stays paused there.
        waitUntil("the seek done", () -> sessionLog().subList(from, sessionLog().size()).contains("BUFFERING s-gan-aarti")
                && !sessionState().startsWith("BUFFERING"));
        assertEquals("PAUSED s-gan-aarti", sessionState());
        long position = mHome.getSupportedMediaController().getPlaybackState().getPosition();
        // The position must lie within a tenth of the bar's max from its middle: with a max of
        // 200000, anything from 80001 to 119999 passes.
        assertTrue("position " + position + " of " + seekBar.getMax(),
                Math.abs(position - seekBar.getMax() / 2) < seekBar.getMax() / 10);

        int resumed = sessionLog().size();
        player.findViewById(R.id.play_pause_large).performClick();
        waitForSession("PLAYING s-gan-aarti", resumed);
        // Ganesha's songs run bhajan then aarti, so prev from the aarti goes to the bhajan and
        // next comes back.
        player.findViewById(R.id.prev_large).performClick();
        idle();
        assertEquals("s-gan-bhajan", sessionMediaId());
        player.findViewById(R.id.next_large).performClick();
        idle();
        assertEquals("s-gan-aarti", sessionMediaId());

        PlayerSteps.slidePlayer(mHome, false);
        // Close is pressed with the player collapsed; it must stop the session, hide the mini
        // player and take the music service out of the foreground.
        mHome.findViewById(R.id.close_btn).performClick();
        idle();
        assertEquals("STOPPED s-gan-aarti", sessionState());
        assertFalse(miniPlayer(mHome).isVisible());
        assertTrue(shadowOf(PlayerSteps.musicService()).isForegroundStopped());
    }

    /** A finger put down on the seek bar at that fraction of its track and lifted. */
    private static void drag(SeekBar bar, float fraction) {
        // x is the given fraction of the track between the paddings: width 300, paddings of 10,
        // fraction 0.5 gives 10 + 0.5 * 280 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes at the same point 50 ms after the press, with no move in between.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
