/*
 * Opens the thought of the day as a subscriber and uses its controls in turn. Play starts the
 * thought's song, set wallpaper hands a bitmap to WallpaperManager where WallpaperShadow records
 * it, and download fetches the large picture and writes it to the media store. The write
 * permission and an output stream for media store image entry 1 are set up before the screen
 * opens, so the saved bytes can be read at the end.
 */
package com.quavidor.shakti.ui.browse;

import static com.quavidor.shakti.AppRunner.*;
import static com.quavidor.shakti.ui.browse.Browse.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.view.View;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.thought_of_day.ThoughtOfDayFragment;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** The thought of the day: its song played, its picture set as wallpaper and saved. */
@Config(shadows = WallpaperShadow.class)
public class ThoughtOfDayTest extends AppTest {

    @Test
    public void subscriberPlaysSetsAndSavesTheThought() {
        HomeActivity home = start();
        Application app = RuntimeEnvironment.getApplication();
        server.setSubscribed(PreferenceUtils.getUserId(home), true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // The saved picture is expected as the first image inserted, with id 1, so its bytes land
        // in this stream.
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), picture);

        tapTile(home, "Thought of the Day");
        ThoughtOfDayFragment thought = shown(home, ThoughtOfDayFragment.class);
        waitRequest("/api/v1/stories/thought-today");
        waitTexts(thought.getView(), "Thought of the Day");
        // The controls are clicked only after their menu container becomes visible.
        waitUntil("the menu", () -> thought.getView().findViewById(R.id.thought_menu_conatiner)
                .getVisibility() == View.VISIBLE);

        thought.getView().findViewById(R.id.play_pause_btn).performClick();
        PlayerSteps.waitForSession("PLAYING s-thought");

        thought.getView().findViewById(R.id.set_wallpaper_container).performClick();
        waitUntil("the wallpaper set", () -> WallpaperShadow.wallpaper() != null);

        thought.getView().findViewById(R.id.download_icon_container).performClick();
        waitRequest("/api/v1/wallpapers/w-thought/download?size=large&redirect=false");
        // The saved toast marks the download as done, and only after it appears are the written
        // bytes checked.
        waitUntil("the saved toast", () -> app.getString(R.string.wallpaper_saved_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(picture.size() > 0);
    }
}
