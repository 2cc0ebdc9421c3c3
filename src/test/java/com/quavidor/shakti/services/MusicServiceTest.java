/*
 * Plays Ganesha's songs as a subscribed user and checks MusicService through the fake session
 * service in PlayerSteps, whose log records each reported state as "STATE mediaId". The tests
 * cover the title in the mini player and the foreground notification, next and previous at the
 * ends of the queue, and the play-pause media button. They also cover pausing and resuming around
 * a lost connection, and refusing to start with no connection. Robolectric only records the start
 * commands the app sends, so tests that care hand them to the service with deliverStartCommands
 * and check their names. Waits that follow an earlier state pass the current log size as from, so
 * an older matching entry cannot satisfy them.
 */
package com.quavidor.shakti.services;

import static com.quavidor.shakti.AppRunner.idle;
import static com.quavidor.shakti.AppRunner.startToHome;
import static com.quavidor.shakti.AppRunner.visibleTexts;
import static com.quavidor.shakti.services.PlayerSteps.sessionMediaId;
import static com.quavidor.shakti.services.PlayerSteps.tapSong;
import static com.quavidor.shakti.services.PlayerSteps.waitForSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.recievers.MediaButtonReceiver;
import com.quavidor.shakti.ui.fragment.MiniPlayerFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

import java.util.List;

/** A tapped song played through MusicService, and the rules of its queue and start commands. */
public class MusicServiceTest extends AppTest {

    /**
     * Set by openGaneshaSongs, which every test calls first.
     */
    private HomeActivity mHome;

    /** Ganesha's Audios tab, as a subscribed user opens it; its song list. */
    private RecyclerView openGaneshaSongs() {
        mHome = startToHome();
        // Marks subscribed the user id that is stored once home has opened.
        server.setSubscribed(PreferenceUtils.getUserId(mHome), true);
        return PlayerSteps.ganeshaSongs(mHome);
    }

    @Test
    public void aTappedSongPlaysFromTheServerAndNextPlaysTheFollowingOne() {
        RecyclerView songs = openGaneshaSongs();
        tapSong(songs, 0);

        waitForSession("PLAYING s-gan-bhajan");
        MiniPlayerFragment mini = PlayerSteps.miniPlayer(mHome);
        assertEquals("Jai Ganesh Deva", ((TextView) mini.getView().findViewById(R.id.title_small)).getText().toString());
        assertTrue(mini.isVisible());
        Notification notification = shadowOf(PlayerSteps.musicService()).getLastForegroundNotification();
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so the texts it
        // actually shows can be read.
        View shown = notification.contentView.apply(mHome.getApplicationContext(), new FrameLayout(mHome));
        assertTrue(visibleTexts(shown).contains("Jai Ganesh Deva"));

        mini.getView().findViewById(R.id.next_btn).performClick();
        // Lets the skip reach the session before its current media id is read.
        idle();
        assertEquals("s-gan-aarti", sessionMediaId());
        waitForSession("PLAYING s-gan-aarti");
    }

    @Test
    public void nextPastTheLastSongWrapsToTheFirstAndPreviousStaysAtTheFirst() {
        RecyclerView songs = openGaneshaSongs();
        int last = songs.getAdapter().getItemCount() - 1;
        tapSong(songs, last);
        waitForSession("PLAYING s-pooja-gc");
        MiniPlayerFragment mini = PlayerSteps.miniPlayer(mHome);

        mini.getView().findViewById(R.id.next_btn).performClick();
        idle();
        // Next from the last index wraps to the first song.
        assertEquals("s-gan-bhajan", sessionMediaId());
        // Only entries logged after this point count, so the wait needs a new report.
        int from = PlayerSteps.sessionLog().size();
        waitForSession("PLAYING s-gan-bhajan", from);

        from = PlayerSteps.sessionLog().size();
        mini.getView().findViewById(R.id.prev_btn).performClick();
        idle();
        // Previous at the first song keeps it, but a fresh PLAYING entry is still expected after
        // from.
        assertEquals("s-gan-bhajan", sessionMediaId());
        waitForSession("PLAYING s-gan-bhajan", from);
    }

    @Test
    public void aMediaButtonPausesALostConnectionPausesAndItsReturnResumes() {
        RecyclerView songs = openGaneshaSongs();
        tapSong(songs, 0);
        waitForSession("PLAYING s-gan-bhajan");
        MusicService service = PlayerSteps.musicService();
        // Clears commands from starting playback, so later lists hold only what each step caused.
        PlayerSteps.deliverStartCommands(service);

        // An ACTION_UP play-pause key event sent to MediaButtonReceiver, as a headset button would
        // send it.
        mHome.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(mHome, MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        idle();
        assertEquals(List.of("cmd_play_pause"), PlayerSteps.deliverStartCommands(service));
        assertEquals("PAUSED s-gan-bhajan", PlayerSteps.sessionState());
        // Lets playback time pass to show that the pause holds.
        holdOn();
        assertEquals("PAUSED s-gan-bhajan", PlayerSteps.sessionState());
        // Only what a lost connection paused is resumed when it comes back.
        PlayerSteps.setConnected(mHome, false);
        PlayerSteps.setConnected(mHome, true);
        // Both commands reach the service, but since the user paused, the return of the connection
        // must not resume playback.
        assertEquals(List.of("cmd_pause_netowrk", "cmd_play_netowrk"), PlayerSteps.deliverStartCommands(service));
        holdOn();
        assertEquals("PAUSED s-gan-bhajan", PlayerSteps.sessionState());

        int resumed = PlayerSteps.sessionLog().size();
        PlayerSteps.miniPlayer(mHome).getView().findViewById(R.id.play_pause).performClick();
        waitForSession("PLAYING s-gan-bhajan", resumed);
        PlayerSteps.setConnected(mHome, false);
        // After the user has resumed, losing the connection pauses playback.
        assertEquals(List.of("cmd_pause_netowrk"), PlayerSteps.deliverStartCommands(service));
        assertEquals("PAUSED s-gan-bhajan", PlayerSteps.sessionState());
        holdOn();
        assertEquals("PAUSED s-gan-bhajan", PlayerSteps.sessionState());

        int from = PlayerSteps.sessionLog().size();
        PlayerSteps.setConnected(mHome, true);
        // This time the connection's return resumes playback, because the lost connection caused
        // the pause.
        assertEquals(List.of("cmd_play_netowrk"), PlayerSteps.deliverStartCommands(service));
        waitForSession("PLAYING s-gan-bhajan", from);
    }

    @Test
    public void withNoConnectionASongDoesNotStartAndTheUserIsTold() {
        RecyclerView songs = openGaneshaSongs();
        // The connection is cut before the tap, so playback is attempted offline.
        PlayerSteps.setConnected(mHome, false);
        tapSong(songs, 0);

        // tapSong has already idled, so the ERROR report for the first song is already logged.
        assertEquals("ERROR s-gan-bhajan", PlayerSteps.sessionState());
        // Dismisses the network error alert through its negative button.
        Session.tap(Session.alert(mHome, mHome.getString(R.string.network_error)), R.id.alert_negative_action);
        idle();
        assertTrue(PlayerSteps.sessionLog().stream().noneMatch(entry -> entry.startsWith("PLAYING")));
    }

    /** Lets a second of playback time pass. */
    private static void holdOn() {
        // Uses plain idle passes rather than waitUntil, because the point is that the state must
        // not change meanwhile.
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }
}
