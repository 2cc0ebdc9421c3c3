/*
 * Checks the Settings screen's playback and download choices against what the app stores and does.
 * Quality and Wi-Fi-only choices must be kept in shared preferences and show again when the screen
 * is reopened. With Wi-Fi-only songs on, a download over mobile data must be refused with an alert
 * and nothing queued, and then queued once the shadow network reports Wi-Fi. With the
 * PhoneWithSdCard shadow giving the app a second external folder on a temporary card, a downloaded
 * and encrypted song must move from phone to card once the move is confirmed.
 */
package com.quavidor.shakti.ui.misc;

import static com.quavidor.shakti.AppRunner.idle;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.fragment.ContactUsFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.settings.SettingFragment;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** The playback and download settings, and moving downloads between phone and SD card. */
public class SettingsTest extends AppTest {

    private static View openSettings(HomeActivity home) {
        return Session.open(home, R.string.settings, SettingFragment.class).getView();
    }

    /**
     * Casts to CompoundButton, so the id must name a checkbox or toggle.
     */
    private static boolean checked(View screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    /** Ganesha's songs as a subscriber sees them; "download" in the first one's menu is tapped. */
    private View downloadFirstSong(HomeActivity home) {
        // The user is made a subscriber on the server first; the row is returned so a test can tap
        // its download button again.
        server.setSubscribed(PreferenceUtils.getUserId(home), true);
        View row = AppRunner.row(PlayerSteps.ganeshaSongs(home), 0);
        AppRunner.tapInMenu(row, R.id.download_start);
        return row;
    }

    /**
     * Counts the requests the shadow DownloadManager has received; nothing is actually downloaded.
     */
    private static int downloadsQueued() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(manager).getRequestCount();
    }

    @Test
    public void qualityAndWifiChoicesAreKept() {
        HomeActivity home = AppRunner.startToHome();
        View screen = openSettings(home);
        // A phone without an SD card offers no moves.
        assertEquals(View.GONE, screen.findViewById(R.id.lin_download_sd_move).getVisibility());
        // Medium quality is preselected for both audio and video.
        assertTrue(checked(screen, R.id.cb_medium_quality_audio));
        assertTrue(checked(screen, R.id.cb_medium_quality_video));
        screen.findViewById(R.id.high_quality_audio).performClick();
        screen.findViewById(R.id.high_quality_video).performClick();
        // This toggle turns on Wi-Fi-only downloads for video, while audio stays off, as the next
        // asserts check.
        screen.findViewById(R.id.toggleButtonVideo).performClick();
        // The choices are stored under these preference keys with these values.
        assertEquals("audioQualitySettingsHigh", PreferenceUtils.getStringFromSharedPreference(home, "audioQualitySettings"));
        assertEquals("videoQualitySettingsHigh", PreferenceUtils.getStringFromSharedPreference(home, "videoQualitySettings"));
        assertTrue(Utils.isVideoDownloadOnWifiOnlyEnabled(home));
        assertFalse(Utils.isAudioDownloadOnWifiOnlyEnabled(home));

        // Back and reopen builds the screen anew, so the checks below read the stored choices, not
        // the old views.
        home.onBackPressed();
        idle();
        View again = openSettings(home);
        assertTrue(checked(again, R.id.high_quality_audio));
        assertFalse(checked(again, R.id.cb_medium_quality_audio));
        assertTrue(checked(again, R.id.high_quality_video));
        assertTrue(checked(again, R.id.toggleButtonVideo));
        assertFalse(checked(again, R.id.toggleButtonAudio));
    }

    @Test
    public void wifiOnlySongDownloadsWaitForWifi() {
        HomeActivity home = AppRunner.startToHome();
        // Turns on Wi-Fi-only downloads for songs before any download is tried.
        openSettings(home).findViewById(R.id.toggleButtonAudio).performClick();
        home.onBackPressed();
        idle();

        // On mobile data the download is refused with the reason.
        View row = downloadFirstSong(home);
        // The refusal alert is found by its header text.
        AlertDialogFragment wifiOnly = Session.alert(home, home.getString(R.string.you_enabled_songs_download_over_wifi_only_header));
        assertEquals(home.getString(R.string.you_enabled_songs_download_over_wifi_only), Session.text(wifiOnly, R.id.alert_message));
        // The refused download must not reach the DownloadManager.
        assertEquals(0, downloadsQueued());
        Session.tap(wifiOnly, R.id.alert_positive_action);
        idle();

        // On Wi-Fi it starts.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the shadow's active network to a connected Wi-Fi one; tapping the same row's
        // download button again then passes the check.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        row.findViewById(R.id.download_start).performClick();
        idle();
        // Exactly one request is queued, from this second tap.
        assertEquals(1, downloadsQueued());
    }

    /** A phone with a removable SD card: the second of the app's external folders is on the card. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class PhoneWithSdCard extends ShadowContextImpl {
        /**
         * Static because Robolectric creates the shadow instances; the test must set it before the
         * app asks for its folders.
         */
        static File sCard;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Builds the card folder with the platform's layout,
            // Android/data/<package>/files/<type>, under the card root, and creates it.
            File card = new File(sCard, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files/" + type);
            card.mkdirs();
            // Index 0 is the usual primary folder and index 1 the card, matching the platform's
            // order of primary storage first.
            return new File[]{getExternalFilesDir(type), card};
        }
    }

    /** The system's download manager does each queued download. */
    private static void systemDownloads(Context context) throws IOException {
        // Completes each download the database records for the current user, using the id its
        // DownloadManager request received.
        for (MediaModel media : DatabaseHelper.getHelperInstance(context).getDownloadMediaInfo(PreferenceUtils.getUserId(context))) {
            AppRunner.hostDownload(media.getMediaDownloadId());
        }
    }

    /**
     * Asserts that the user has exactly one download and returns it, so each later read sees the
     * same record.
     */
    private static MediaModel download(Context context) {
        List<MediaModel> downloads = DatabaseHelper.getHelperInstance(context).getDownloadMediaInfo(PreferenceUtils.getUserId(context));
        assertEquals(1, downloads.size());
        return downloads.get(0);
    }

    @Test
    @Config(shadows = PhoneWithSdCard.class)
    public void aDownloadMovesToTheSdCard() throws Exception {
        // A new temporary directory for each run acts as the card's root.
        PhoneWithSdCard.sCard = Files.createTempDirectory("sdcard").toFile();
        // Marks the card as mounted so the app treats it as usable storage.
        ShadowEnvironment.setExternalStorageState(PhoneWithSdCard.sCard, Environment.MEDIA_MOUNTED);
        // Registers block counts for the card path so free-space checks on it see room (100000
        // total, 50000 free and available).
        ShadowStatFs.registerStats(PhoneWithSdCard.sCard, 100_000, 50_000, 50_000);
        // Downloads are kept for a signed-in subscriber.
        HomeActivity home = Session.signInByPhone(AppRunner.startToHome(), "9812345678");
        // The song's download is queued but not yet done.
        downloadFirstSong(home);
        systemDownloads(home);
        // After the system download finishes, the app encrypts the file and sets the flag to 1.
        waitUntil("the download encrypted", () -> download(home).getMediaEncrypted() == 1);
        // The app asks for feedback after a download; "Not really" leads to Contact Us.
        Session.tap(Session.alert(home, home.getString(R.string.enjoying_shakti_app)), R.id.alert_negative_action);
        // Tapping "Not really" must lead to Contact Us before the storage checks.
        AppRunner.shown(home, ContactUsFragment.class);
        // The encrypted file's path before the move; it must exist on the phone.
        File onPhone = new File(download(home).getEncryptedMediaPath());
        assertTrue(onPhone.exists());

        View screen = openSettings(home);
        // With a mounted card the move section is now shown, unlike on a phone without one.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_download_sd_move).getVisibility());
        screen.findViewById(R.id.phone_to_sd).performClick();
        // The move happens only after the confirmation alert's positive button is tapped.
        Session.tap(Session.alert(home, home.getString(R.string.sd_card_transfer_conformation)), R.id.alert_positive_action);
        // The stored storage type becomes "sd_card" once the move is recorded.
        waitUntil("the move", () -> "sd_card".equals(download(home).getStorageType()));
        File onCard = new File(download(home).getEncryptedMediaPath());
        // The new path lies under the card root, the file exists there, and the phone copy is
        // gone.
        assertTrue(onCard.getPath().startsWith(PhoneWithSdCard.sCard.getPath()));
        assertTrue(onCard.exists());
        assertFalse(onPhone.exists());
    }
}
