/*
 * Takes a subscriber through phone sign-in, downloads the second Ganesha song from its row menu,
 * and waits until the database holds it as encrypted. It then plays that song and checks that the
 * session metadata points at the local encrypted path, not a server source. It also checks that
 * the decrypted copy in the cache dir equals the server's tone.wav byte for byte. Last, a lost
 * connection must send the network pause command while the session keeps playing.
 */
package com.quavidor.shakti.play;

import static com.quavidor.shakti.AppRunner.row;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.services.PlayerSteps.tapSong;
import static com.quavidor.shakti.services.PlayerSteps.waitForSession;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaMetadata;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.services.MusicService;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** LocalPlayback's offline branch: a downloaded song plays from its decrypted file, and needs no connection. */
public class OfflinePlayTest extends AppTest {

    @Test
    public void aDownloadedSongPlaysFromItsFileAndALostConnectionDoesNotPauseIt() throws Exception {
        HomeActivity home = signedInSubscriber();
        RecyclerView songs = PlayerSteps.ganeshaSongs(home);
        AppRunner.tapInMenu(row(songs, 1), R.id.download_start);
        assertEquals(200, AppRunner.hostDownload(1));
        // offline(home) is called twice because each call reads the database afresh. It is null
        // until the row exists, and getMediaEncrypted() == 1 marks the file as stored encrypted.
        waitUntil("the encrypted download", () -> offline(home) != null && offline(home).getMediaEncrypted() == 1);

        tapSong(songs, 1);
        waitForSession("PLAYING s-gan-aarti");
        MediaMetadata playing = PlayerSteps.sessionMetadata();
        // A set __LOCAL_SOURCE__ together with a null __SOURCE__ shows that the local branch was
        // chosen and not streaming.
        assertEquals(offline(home).getEncryptedMediaPath(), playing.getString("__LOCAL_SOURCE__"));
        assertNull(playing.getString("__SOURCE__"));
        // Exactly one .mp3 whose name starts with the song id must exist in the cache dir; that
        // file is the decrypted copy being played.
        File[] played = home.getCacheDir().listFiles((dir, name) -> name.startsWith("s-gan-aarti") && name.endsWith(".mp3"));
        assertEquals(1, played.length);
        try (InputStream tone = new URL(server.baseUrl() + "/public/media/s-gan-aarti/tone.wav").openStream()) {
            assertArrayEquals(tone.readAllBytes(), Files.readAllBytes(played[0].toPath()));
        }

        MusicService service = PlayerSteps.musicService();
        // Drains the start commands already queued, so the next call returns only the ones caused
        // by the disconnect.
        PlayerSteps.deliverStartCommands(service);
        PlayerSteps.setConnected(home, false);
        // The pause command is still sent, yet the next assertion requires the session to stay
        // PLAYING, since this playback needs no network.
        assertEquals(List.of("cmd_pause_netowrk"), PlayerSteps.deliverStartCommands(service));
        assertEquals("PLAYING s-gan-aarti", PlayerSteps.sessionState());
    }

    private static MediaModel offline(HomeActivity home) {
        // The lookup is keyed by the stored user id, so the row found must belong to the signed-in
        // user.
        return DatabaseHelper.getHelperInstance(home).getOfflineIdForSong("s-gan-aarti", PreferenceUtils.getUserId(home));
    }

    /**
     * From the start, a subscriber signs in with their phone where a song list's gate sends a
     * guest (a tap on a song): the phone button, the number typed; the app opens a new home.
     */
    private HomeActivity signedInSubscriber() {
        String number = Session.phoneDigits();
        // The number is marked subscribed on the server before sign-in, so the session the sign-in
        // returns is already a subscriber's.
        server.setSubscribed("+91" + number, true);
        HomeActivity guest = AppRunner.startToHome();
        // A guest tapping a song hits the gate that opens the sign-in screen.
        tapSong(PlayerSteps.ganeshaSongs(guest), 0);
        HomeActivity home = AppRunner.follow(Session.byPhone(Session.signInScreen(guest), number), HomeActivity.class);
        // Polls until the stored session reports both a subscribed user and a logged-in user.
        waitUntil("a subscribed session", () -> com.quavidor.shakti.util.Utils.getIsUserSubscribed(home)
                && PreferenceUtils.isUserLoggedIn(home));
        return home;
    }
}
