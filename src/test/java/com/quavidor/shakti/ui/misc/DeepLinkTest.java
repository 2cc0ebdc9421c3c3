/*
 * Opens share links the way a browser would and checks what the app does with each one. A song
 * link must start playback of that song and show its title in the mini player. A link to missing
 * content must show the server's not-found message. A playlist link must play the list starting
 * from its first song. Each test first starts the app to home, then builds a new HomeActivity from
 * the link intent.
 */
package com.quavidor.shakti.ui.misc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ServerCalls;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.fragment.MiniPlayerFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A link the app shared, opened, plays its item. */
public class DeepLinkTest extends AppTest {

    /** A shared link opened from a browser: the activity the system picks for it, started with it. */
    private static HomeActivity open(String url) {
        // BROWSABLE is the category a browser adds, and the assert checks that the manifest
        // resolves such a link to HomeActivity before the activity is built.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(HomeActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return Robolectric.buildActivity(HomeActivity.class, link).setup().get();
    }

    @Test
    public void aSongLinkPlaysTheSong() {
        AppRunner.startToHome();
        HomeActivity home = open(UrlConstants.getBaseUrl() + "/songs/s-shiv-bhajan/share");
        // The session string names the id taken from the link's path.
        PlayerSteps.waitForSession("PLAYING s-shiv-bhajan");
        MiniPlayerFragment player = (MiniPlayerFragment) home.getSupportFragmentManager().findFragmentById(R.id.player_control_mini);
        assertEquals("Shiv Shambhu Bhajan", ((TextView) player.getView().findViewById(R.id.title_small)).getText().toString());
    }

    @Test
    public void aLinkToMissingContentShowsTheServersMessage() {
        AppRunner.startToHome();
        // The server has no item with this id, so the alert must carry its reply text.
        HomeActivity home = open(UrlConstants.getBaseUrl() + "/songs/s-gone/share");
        assertEquals("The requested content was not found.", Session.text(Session.alert(home, "Not found"), R.id.alert_message));
    }

    @Test
    public void aPlaylistLinkPlaysTheListFromItsFirstSong() {
        HomeActivity first = AppRunner.startToHome();
        // A playlist made earlier (as AddToPlayListDialog makes it), whose link is opened.
        NetworkManager.getInstance(first).getAddSongToPlaylist(first, "audio", "song", "s-kri-bhajan", "Morning",
                ServerCalls.expect(), ServerCalls.TAG);
        // The id is read through ServerCalls.data from the reply to the add call above and turned
        // into the playlist's share URL.
        open(UrlConstants.getPlaylistShareUrl(ServerCalls.<Playlist>data().getId(), "audio"));
        // s-kri-bhajan is the only song added to the list, so it is the list's first song.
        PlayerSteps.waitForSession("PLAYING s-kri-bhajan");
    }
}
