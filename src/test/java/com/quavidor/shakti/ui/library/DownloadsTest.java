/*
 * Five tests cover downloads for a signed-in subscriber: a song stored encrypted, a video at a
 * chosen quality, playing and deleting in My Downloads, the Wi-Fi-only setting, and the guest
 * gate. Each download starts from a search row's menu, and AppRunner.hostDownload completes it
 * using the DownloadManager id the app recorded. offline and status read the app's database record
 * for an item id and the current user. tone fetches the bytes the server serves, which are
 * compared with the stored and played files.
 */
package com.quavidor.shakti.ui.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.mydownloads.MyDownloadsFragment;
import com.quavidor.shakti.ui.mydownloads.OfflineVideoQualityDialog;
import com.quavidor.shakti.ui.search.SearchFragment;
import com.quavidor.shakti.ui.settings.SettingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** Downloading a song, a video at a chosen quality, and My Downloads. */
public class DownloadsTest extends AppTest {

    @Test
    public void downloadASongForOfflinePlay() throws Exception {
        HomeActivity home = Library.signedInSubscriber(server);
        SearchFragment search = Library.search(home, "Ganesh");
        AppRunner.tapInMenu(Library.rowIn(search.getView(), "Ganesh Aarti"), R.id.download_start);

        MediaModel row = offline(home, "s-gan-aarti");
        // Completes the recorded download and expects HTTP 200 from it.
        assertEquals(200, AppRunner.hostDownload(row.getMediaDownloadId()));
        // The test treats status 1 as the encrypted copy being ready, as its wait message says.
        AppRunner.waitUntil("the encrypted download", () -> status(home, "s-gan-aarti") == 1);
        // Re-read because the encrypted path is only known once the download has finished.
        row = offline(home, "s-gan-aarti");
        byte[] stored = Files.readAllBytes(new File(row.getEncryptedMediaPath()).toPath());
        byte[] tone = tone();
        // Same length as the served tone but different bytes: encrypted, yet nothing added or cut.
        assertEquals(tone.length, stored.length);
        assertFalse("kept encrypted", Arrays.equals(tone, stored));
        assertFalse("the plain download is removed", new File(row.getRootDownloadFolder(), ".s-gan-aarti").exists());
    }

    @Test
    public void downloadAVideoAtAChosenQuality() throws Exception {
        HomeActivity home = Library.signedInSubscriber(server);
        SearchFragment search = Library.search(home, "Ganesh Darshan");
        AppRunner.tapInMenu(Library.rowIn(search.getView(), "Ganesh Darshan"), R.id.download_start);
        OfflineVideoQualityDialog qualities = AppRunner.shown(home, OfflineVideoQualityDialog.class);
        // The High row picks the quality; btn_click_to_conform then confirms it and enqueues the
        // request.
        Library.rowIn(qualities.getView(), "High").findViewById(R.id.video_quality_container).performClick();
        qualities.getView().findViewById(R.id.btn_click_to_conform).performClick();
        AppRunner.settle();

        MediaModel row = offline(home, "v-gan-1");
        DownloadManager.Request request = shadowOf(home.getSystemService(DownloadManager.class)).getRequest(row.getMediaDownloadId());
        // The High choice is sent as resolution=1280x720 in the download URL's query.
        assertEquals("1280x720", Uri.parse(shadowOf(request).getUri().toString()).getQueryParameter("resolution"));
        assertEquals(200, AppRunner.hostDownload(row.getMediaDownloadId()));
        AppRunner.waitUntil("the encrypted download", () -> status(home, "v-gan-1") == 1);

        // Leaves search and opens My Downloads from the drawer; the video is listed under its
        // Videos tab.
        home.onBackPressed();
        MyDownloadsFragment downloads = Session.open(home, R.string.my_offlined, MyDownloadsFragment.class);
        Library.tab(downloads.getView(), R.string.videos);
        Library.rowIn(downloads.getView(), "Ganesh Darshan");
    }

    @Test
    public void myDownloadsPlaysOfflineAndDeletes() throws Exception {
        HomeActivity home = Library.signedInSubscriber(server);
        SearchFragment search = Library.search(home, "Ganesh Aarti");
        AppRunner.tapInMenu(Library.rowIn(search.getView(), "Ganesh Aarti"), R.id.download_start);
        AppRunner.hostDownload(offline(home, "s-gan-aarti").getMediaDownloadId());
        AppRunner.waitUntil("the encrypted download", () -> status(home, "s-gan-aarti") == 1);
        File encrypted = new File(offline(home, "s-gan-aarti").getEncryptedMediaPath());
        Library.answer(home, false); // the rate-the-app prompt
        home.onBackPressed();

        MyDownloadsFragment downloads = Session.open(home, R.string.my_offlined, MyDownloadsFragment.class);
        View row = Library.rowIn(downloads.getView(), "Ganesh Aarti");
        row.findViewById(R.id.song_info_container).performClick();
        PlayerSteps.waitForSession("PLAYING s-gan-aarti");
        // Playback from My Downloads writes a decrypted file to the cache dir, named with the id
        // as prefix and ending .mp3; there must be exactly one, holding the served tone's bytes.
        File[] played = home.getCacheDir().listFiles((dir, name) -> name.startsWith("s-gan-aarti") && name.endsWith(".mp3"));
        assertEquals("played from the decrypted download", 1, played.length);
        assertArrayEquals(tone(), Files.readAllBytes(played[0].toPath()));

        row.findViewById(R.id.media_delete_checkbox).performClick();
        downloads.getView().findViewById(R.id.delete_song).performClick();
        AppRunner.settle();
        assertTrue(Library.alertTexts(home).contains(home.getString(R.string.deleted_selected_title)));
        Library.answer(home, true);
        // Confirming the delete alert removes the encrypted file from disk.
        assertFalse(encrypted.exists());
        // The row stays in the list, no longer offline, to be downloaded again.
        assertEquals(-1, status(home, "s-gan-aarti"));
        assertFalse(Library.item(Library.rowIn(downloads.getView(), "Ganesh Aarti")).isSongOfflined());
    }

    @Test
    public void wifiOnlyBlocksADownloadOnMobileData() {
        HomeActivity home = Library.signedInSubscriber(server);
        SettingFragment settings = Session.open(home, R.string.settings, SettingFragment.class);
        // Turns on Wi-Fi-only for songs, as the alert header checked below confirms; the active
        // network is not Wi-Fi at this point, so the download is refused.
        settings.getView().findViewById(R.id.toggleButtonAudio).performClick();
        home.onBackPressed();
        DownloadManager manager = home.getSystemService(DownloadManager.class);

        SearchFragment search = Library.search(home, "Ganesh Aarti");
        View row = Library.rowIn(search.getView(), "Ganesh Aarti");
        AppRunner.tapInMenu(row, R.id.download_start);
        assertTrue(Library.alertTexts(home).contains(home.getString(R.string.you_enabled_songs_download_over_wifi_only_header)));
        assertEquals(0, shadowOf(manager).getRequestCount());
        // Dismissing the alert leaves no request enqueued.
        Library.answer(home, true);

        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        // Makes Wi-Fi the connected active network, so the same row's download button now enqueues
        // exactly one request.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        row.findViewById(R.id.download_start).performClick();
        AppRunner.settle();
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void theGateRefusesADownloadToAGuest() {
        HomeActivity home = Library.guestRefused(R.id.download_start);
        // The guest is stopped at the sign-in alert, so nothing reaches the DownloadManager.
        assertEquals(0, shadowOf(home.getSystemService(DownloadManager.class)).getRequestCount());
    }

    /** The app's record of its download of this item. */
    static MediaModel offline(HomeActivity home, String id) {
        // The record is keyed by item id and the current user id, so it belongs to the signed-in
        // user only.
        return DatabaseHelper.getHelperInstance(home).getOfflineIdForSong(id, Library.userId(home));
    }

    /**
     * The tests rely on two values: 1 once the encrypted download is in place, and -1 after it is
     * deleted.
     */
    static int status(HomeActivity home, String id) {
        return DatabaseHelper.getHelperInstance(home).getDownloadStatus(id, Library.userId(home));
    }

    /** The sound the server serves for every item. */
    private byte[] tone() throws Exception {
        // The file is read over plain HTTP from the server's public media path.
        try (InputStream in = new URL(server.baseUrl() + "/public/media/s-gan-aarti/tone.wav").openStream()) {
            return in.readAllBytes();
        }
    }
}
