/*
 * Shares the first song in Ganesha's list and checks the chooser the app starts. Its main SEND
 * intent must carry the share message, a line separator and the server's share link, with a "your
 * friend" subject. The one extra sharing app registered on the phone must get its own initial
 * intent with the social text and the same link. Finally the link is fetched over HTTP to check
 * that it serves the song's title.
 */
package com.quavidor.shakti.ui.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sharing a song; the share carries the server's share link, for each sharing app. */
public class ShareTest extends AppTest {

    /** What the link's recipient sees on opening it. */
    private static String open(String link) throws IOException {
        // Reads the whole response body as UTF-8 text; try-with-resources closes the stream even
        // if the read fails.
        try (InputStream in = new URL(link).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aSongsShareCarriesItsLink() throws Exception {
        // The phone has a Twitter app, which gets its own entry with the social text.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Compose");
        // Adds an app with a default-category text/plain SEND filter, so the app's search for
        // share targets finds exactly this one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(twitter, send);

        HomeActivity home = AppRunner.startToHome();
        RecyclerView songs = PlayerSteps.ganeshaSongs(home);
        View row = AppRunner.row(songs, 0);
        // The row must be the song whose title the share texts are expected to contain.
        assertTrue(com.quavidor.shakti.AppRunner.visibleTexts(row).contains("Jai Ganesh Deva"));
        AppRunner.tapInMenu(row, R.id.menu_share);

        // The share starts a chooser rather than a single app.
        Intent chooser = Steps.nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_INTENT holds the chooser's default SEND intent, with the mail-style texts.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The share link must be the server's API share path for the song's id.
        String link = server.baseUrl() + "/api/v1/songs/s-gan-bhajan/share";
        // The message and the link are joined by the JVM's line separator, so the expected text is
        // built the same way.
        assertEquals(home.getString(R.string.share_song_message, "Jai Ganesh Deva") + System.lineSeparator() + link,
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(home.getString(R.string.your_friend) + " " + home.getString(R.string.email_audio_subject),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Exactly one initial intent exists because only one extra app was registered.
        Parcelable[] apps = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, apps.length);
        Intent tweet = (Intent) apps[0];
        assertEquals(twitter, tweet.getComponent());
        // The extra app's text uses the social message, followed by the same link.
        assertEquals(home.getString(R.string.share_song_for_social_msg1, "Jai Ganesh Deva") + System.lineSeparator() + link,
                tweet.getStringExtra(Intent.EXTRA_TEXT));
        // Fetching the link from the test server must return content that names the song.
        assertTrue(open(link).contains("Jai Ganesh Deva"));
    }
}
