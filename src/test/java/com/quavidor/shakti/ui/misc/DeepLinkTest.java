package com.quavidor.shakti.ui.misc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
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

/** J43: a shared link or deep link opened in HomeActivity plays its item (E60, E75). */
public class DeepLinkTest extends AppTest {

    /** HomeActivity started with a link's extras, as the link's intent starts it. */
    private static HomeActivity open(String id, String type) {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("deeplink_uri", id).putExtra("deeplink_Type", type);
        return Robolectric.buildActivity(HomeActivity.class, link).setup().get();
    }

    @Test
    public void aSongLinkPlaysTheSong() {
        AppRunner.startToHome();
        HomeActivity home = open("s-shiv-bhajan", "audio");
        PlayerSteps.waitForSession("PLAYING s-shiv-bhajan");
        MiniPlayerFragment player = (MiniPlayerFragment) home.getSupportFragmentManager().findFragmentById(R.id.player_control_mini);
        assertEquals("Shiv Shambhu Bhajan", ((TextView) player.getView().findViewById(R.id.title_small)).getText().toString());
    }

    @Test
    public void aLinkToMissingContentShowsTheServersMessage() {
        AppRunner.startToHome();
        HomeActivity home = open("s-gone", "audio");
        assertEquals("The requested content was not found.", Session.text(Session.alert(home, "Not found"), R.id.alert_message));
    }

    @Test
    public void aPlaylistLinkPlaysTheListFromItsFirstSong() {
        HomeActivity first = AppRunner.startToHome();
        // A playlist made earlier (as AddToPlayListDialog makes it), whose link is opened.
        NetworkManager.getInstance(first).getAddSongToPlaylist(first, "audio", "song", "s-kri-bhajan", "Morning",
                ServerCalls.expect(), ServerCalls.TAG);
        open(ServerCalls.<Playlist>data().getId(), "playlist_audio");
        PlayerSteps.waitForSession("PLAYING s-kri-bhajan");
    }
}
