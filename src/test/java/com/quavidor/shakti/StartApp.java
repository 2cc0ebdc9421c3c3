/*
 * Drives the app from the launcher to its home activity and waits until the home recycler has laid
 * out at least one tile. It then prints the visible texts with the adapter's tile count and
 * renders the window's decor view into a PNG. The only assertion is that the adapter holds some
 * tiles, so the printout and the image are for inspection.
 */
package com.quavidor.shakti;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The start (README): the server of stubs/ and the app from the launcher through the splash to
 * the screen that follows; prints that screen's texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HomeActivity home = AppRunner.startToHome();
        RecyclerView tiles = home.findViewById(R.id.home_screen_recycler_view);
        // Waiting on the child count rather than the adapter count means tiles are actually laid
        // out before the screenshot; the fixed 40 idle rounds below let work still queued after
        // that finish.
        AppRunner.waitUntil("the home screen's tiles", () -> tiles.getChildCount() > 0);
        for (int i = 0; i < 40; i++) {
            AppRunner.idle();
        }
        View decor = home.getWindow().getDecorView();
        List<String> texts = AppRunner.visibleTexts(decor);
        System.out.println("SCREEN " + home.getClass().getSimpleName() + ": " + String.join(" | ", texts)
                + " | " + tiles.getAdapter().getItemCount() + " category tiles");
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The directory comes from the shakti.outputDir system property, target by default, and
        // must already exist for FileOutputStream to open the file.
        String png = System.getProperty("shakti.outputDir", "target") + "/start-screen.png";
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN written to " + png);
        assertTrue(tiles.getAdapter().getItemCount() > 0);
    }
}
