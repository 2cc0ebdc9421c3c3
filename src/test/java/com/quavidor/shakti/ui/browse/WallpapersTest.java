/*
 * Checks a deity's wallpapers. A subscriber sets the first one as the device wallpaper and saves
 * it to the media store, while a user without a subscription who taps set is sent to LoginActivity
 * and no wallpaper is set. ganeshaWallpapers opens the deities tile, the first deity and its
 * Wallpapers tab, and returns the list once both wallpapers are in and the first row's buttons
 * show. Both tests read the bitmap that WallpaperShadow records to see whether a wallpaper was
 * set.
 */
package com.quavidor.shakti.ui.browse;

import static com.quavidor.shakti.AppRunner.*;
import static com.quavidor.shakti.ui.browse.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.deities.DeitiesFragment;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.deities.WallpaperFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** A deity's wallpapers: browse, set as the device's wallpaper, save to the pictures. */
@Config(shadows = WallpaperShadow.class)
public class WallpapersTest extends AppTest {

    private static RecyclerView ganeshaWallpapers(HomeActivity home) {
        tapTile(home, "Deities");
        RecyclerView list = shown(home, DeitiesFragment.class).getView().findViewById(R.id.deities_recyclerview);
        waitTexts(list, "Ganesha");
        row(list, 0).findViewById(R.id.deities_iv_image_1).performClick();
        DeityFragment ganesha = shown(home, DeityFragment.class);
        waitTexts(ganesha.getView(), "Wallpapers");
        // Wallpapers is one of the deity screen's tabs and is picked by its text.
        clickText(ganesha.getView(), "Wallpapers");
        RecyclerView wallpapers = shown(home, WallpaperFragment.class).getView().findViewById(R.id.wallpaper_recyclerview);
        waitRequest("/api/v1/wallpapers?deity=ganesha");
        waitUntil("Ganesha's two wallpapers", () -> wallpapers.getAdapter().getItemCount() == 2);
        // The buttons show once the picture has loaded.
        waitUntil("the buttons", () -> row(wallpapers, 0).findViewById(R.id.wallpaper_btn_container)
                .getVisibility() == View.VISIBLE);
        return wallpapers;
    }

    @Test
    public void subscriberSetsAndSavesAWallpaper() {
        HomeActivity home = start();
        Application app = RuntimeEnvironment.getApplication();
        server.setSubscribed(PreferenceUtils.getUserId(home), true);
        // The subscriber flag and the write permission for saving to the pictures are both set
        // before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media store: the file behind the first picture added (entry 1).
        ShadowContentResolver pictures = shadowOf(app.getContentResolver());
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        pictures.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), picture);
        RecyclerView wallpapers = ganeshaWallpapers(home);

        // Set is tapped first, and its toast is waited for, so that the later saved toast can't be
        // confused with it.
        row(wallpapers, 0).findViewById(R.id.set_wallpaper_btn).performClick();
        waitUntil("the wallpaper set", () -> WallpaperShadow.wallpaper() != null);
        waitUntil("the toast", () -> app.getString(R.string.wallpaper_has_been_set_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));

        row(wallpapers, 0).findViewById(R.id.save_image_btn).performClick();
        waitRequest("/api/v1/wallpapers/w-gan-1/download?size=large&redirect=false");
        waitUntil("the saved toast", () -> app.getString(R.string.wallpaper_saved_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The first insert into the media store carries the saved file's name, which starts with
        // the wallpaper's title and an underscore followed by a part that varies.
        ContentValues saved = pictures.getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("Ganesha_in_Gold_"));
        assertTrue(picture.size() > 0);
    }

    @Test
    public void withoutSubscriptionSettingAWallpaperAsksToSignIn() {
        HomeActivity home = start();
        RecyclerView wallpapers = ganeshaWallpapers(home);
        // Row 1, the second wallpaper, is tapped by a user who was never made a subscriber.
        row(wallpapers, 1).findViewById(R.id.set_wallpaper_btn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Other activities may be started before the login screen, so started intents are drained
        // until LoginActivity turns up or none are left.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull("LoginActivity started", next);
        // A non-subscriber's tap must not reach WallpaperManager, so the recorded wallpaper stays
        // null.
        assertEquals(null, WallpaperShadow.wallpaper());
    }
}
