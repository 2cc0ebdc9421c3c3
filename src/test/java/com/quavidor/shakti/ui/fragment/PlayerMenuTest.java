/*
 * Two tests drive the full player's menu against the test server: a subscriber favourites,
 * downloads, adds to a playlist and shares a paused song, and a guest meets the sign-in alert on
 * favourite, download and playlist. Each test reaches home, starts a song through PlayerSteps,
 * slides the player open and clicks views in the mini player's fragment view. The outcomes are
 * checked where they land: server favourites through favouriteIds, download requests in
 * Robolectric's shadow DownloadManager, and intents the activity started. favouriteIds reads the
 * shared mHome field, so a test must assign it before calling favouriteIds.
 */
package com.quavidor.shakti.ui.fragment;

import static com.quavidor.shakti.AppRunner.find;
import static com.quavidor.shakti.AppRunner.idle;
import static com.quavidor.shakti.AppRunner.shown;
import static com.quavidor.shakti.AppRunner.startToHome;
import static com.quavidor.shakti.AppRunner.tapTile;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.services.PlayerSteps.miniPlayer;
import static com.quavidor.shakti.services.PlayerSteps.tapSong;
import static com.quavidor.shakti.services.PlayerSteps.waitForSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ServerCalls;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.aartis.AratisFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.myplaylist.AddToPlayListDialog;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Favourite, download, add to playlist and share from the full player, each behind its gate. */
public class PlayerMenuTest extends AppTest {

    /**
     * Set at the start of each test; favouriteIds uses it as the context for its server call.
     */
    private HomeActivity mHome;

    @Test
    public void aSubscriberFavouritesDownloadsAddsToAPlaylistAndSharesThePlayingSong() {
        mHome = startToHome();
        // Marks the current user id as subscribed on the server, so the gated menu actions below
        // go through rather than asking for sign-in.
        server.setSubscribed(PreferenceUtils.getUserId(mHome), true);
        // Row index 1 of Ganesha's songs; the wait below ties it to the id s-gan-aarti, which
        // every URL asserted later contains.
        tapSong(PlayerSteps.ganeshaSongs(mHome), 1);
        waitForSession("PLAYING s-gan-aarti");
        // The song lasts a second of the player's clock, which runs on while the steps below wait
        // for the server: paused, it stays in the player (the next one is a mantra with renditions,
        // whose menu asks which one first).
        miniPlayer(mHome).getView().findViewById(R.id.play_pause).performClick();
        waitForSession("PAUSED s-gan-aarti");
        // Opens the full player; its menu views are looked up in the same fragment view as the
        // mini player's.
        PlayerSteps.slidePlayer(mHome, true);
        View player = miniPlayer(mHome).getView();

        player.findViewById(R.id.menu_favourite).performClick();
        // Polls because the favourite reaches the server asynchronously; each poll asks the server
        // for the list again.
        waitUntil("the favourite on the server", () -> favouriteIds().contains("s-gan-aarti"));

        player.findViewById(R.id.download_song).performClick();
        // Lets queued main-looper work run, so the enqueued request is in the shadow
        // DownloadManager before it is counted.
        idle();
        DownloadManager downloads = (DownloadManager) mHome.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Looks up the request by id 1 once the count is known to be one, and checks it points at
        // the song's download endpoint on the test server.
        assertEquals(server.baseUrl() + "/api/v1/songs/s-gan-aarti/download",
                shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());

        player.findViewById(R.id.menu_add_to_playlist).performClick();
        // The dialog appearing is the check; it is dismissed and the looper idled so nothing is
        // left pending before share.
        shown(mHome, AddToPlayListDialog.class).dismiss();
        idle();

        player.findViewById(R.id.menu_share).performClick();
        // Share is started for a result as a chooser; the intent it wraps carries text ending in
        // the song's share URL.
        Intent chooser = shadowOf(mHome).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "/api/v1/songs/s-gan-aarti/share"));
    }

    @Test
    public void aGuestIsAskedToSignInBeforeFavouriteDownloadOrPlaylist() {
        // Nothing is marked subscribed here, so the user stays a guest.
        mHome = startToHome();
        tapTile(mHome, "Aartis");
        RecyclerView aartis = shown(mHome, AratisFragment.class).getView().findViewById(R.id.artis_recyclerview);
        waitUntil("the aartis", () -> aartis.getChildCount() > 0);
        tapSong(aartis, 0);
        // Waits on any PLAYING state, since which aarti heads the list comes from the server.
        waitUntil("an aarti playing", () -> PlayerSteps.sessionState().startsWith("PLAYING"));
        PlayerSteps.slidePlayer(mHome, true);
        View player = miniPlayer(mHome).getView();

        // Each gated button must raise the login_mandatory alert; the negative button closes it,
        // so the next click raises a fresh one.
        String signIn = mHome.getString(R.string.login_mandatory);
        player.findViewById(R.id.menu_favourite).performClick();
        Session.tap(Session.alert(mHome, signIn), R.id.alert_negative_action);
        player.findViewById(R.id.download_song).performClick();
        Session.tap(Session.alert(mHome, signIn), R.id.alert_negative_action);
        player.findViewById(R.id.menu_add_to_playlist).performClick();
        Session.tap(Session.alert(mHome, signIn), R.id.alert_negative_action);
        idle();

        // No playlist dialog, no download request and no server favourite: none of the three
        // actions ran for the guest.
        assertNull(find(mHome.getSupportFragmentManager(), AddToPlayListDialog.class, false));
        assertEquals(0, shadowOf((DownloadManager) mHome.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertTrue(favouriteIds().isEmpty());
    }

    /** The user's audio favourites as the server lists them. */
    private List<String> favouriteIds() {
        // The request goes out first, and ServerCalls.data() then supplies the list of MediaModel
        // whose ids are collected.
        NetworkManager.getInstance(mHome).getAudioFavoriteList(mHome, ServerCalls.expect(), ServerCalls.TAG);
        List<String> ids = new ArrayList<>();
        for (MediaModel model : ServerCalls.<ArrayList<MediaModel>>data()) {
            ids.add(model.getId());
        }
        return ids;
    }
}
