/*
 * Opens the aarti, stotra and mantra lists from home tiles and checks their titles, requests and
 * controls. The aarti tests cover a next page that comes back empty, filtering by the deity
 * spinner, and the side index. In landscape, touching a letter in that index scrolls the list to
 * that letter's aarti. The mantra test opens the rendition dialog for a grouped mantra, picks one
 * rendition and expects that song to play for a subscriber.
 */
package com.quavidor.shakti.ui.browse;

import static com.quavidor.shakti.AppRunner.*;
import static com.quavidor.shakti.ui.browse.Browse.*;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.aartis.AratisFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.powerfulmantras.MantraFragment;
import com.quavidor.shakti.ui.powerfulmantras.MantraRenditionDialog;
import com.quavidor.shakti.ui.stotra.StotraFragment;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** Aartis by deity, mantras and their renditions, stotras. */
public class SongListsTest extends AppTest {

    @Test
    public void aartisFilteredByDeity() {
        HomeActivity home = start();
        tapTile(home, "Aartis");
        AratisFragment aartis = shown(home, AratisFragment.class);
        RecyclerView list = aartis.getView().findViewById(R.id.artis_recyclerview);
        waitTexts(list, "Ganesh Aarti");
        // The four aartis appear in this exact order, and the deity filter below narrows them to
        // one.
        assertEquals(List.of("Aarti Kunj Bihari Ki", "Ganesh Aarti", "Jai Ambe Gauri", "Om Jai Shiv Omkara"),
                titles(list, R.id.song_title));
        waitRequest("/api/v1/deities?type=aarti");
        // All four fit one page: the next page is asked for, comes back empty, and the list stays.
        waitRequest("/songs?type=aarti", "skip=20");
        idle();
        assertEquals(View.VISIBLE, aartis.getView().findViewById(R.id.songs_container).getVisibility());
        assertEquals(4, list.getAdapter().getItemCount());

        Spinner deities = aartis.getView().findViewById(R.id.filter_by_deity);
        // The spinner is filled once the deities request is answered, and selecting position 3
        // leads to the krishna request below.
        waitUntil("the deities to filter by", () -> deities.getAdapter().getCount() == 5);
        deities.setSelection(3);
        waitRequest("/songs?type=aarti&deity=krishna");
        // Waiting for a count of one shows that the filtered rows replaced the full list rather
        // than being added to it.
        waitUntil("Krishna's aarti only", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Aarti Kunj Bihari Ki"), titles(list, R.id.song_title));
    }

    /** Held sideways, the list shows under two rows, so touching J scrolls its aarti to the bottom. */
    @Test
    @Config(qualifiers = "land")
    public void aartiIndexLetter() {
        HomeActivity home = start();
        tapTile(home, "Aartis");
        View aartis = shown(home, AratisFragment.class).getView();
        RecyclerView list = aartis.findViewById(R.id.artis_recyclerview);
        ViewGroup index = aartis.findViewById(R.id.layout_sideIndex);
        waitTexts(index, "J");
        // the index splits its height evenly among its letters
        int j = index.indexOfChild((View) findText(index, "J").getParent());
        // This aims at the middle of J's band: with 5 letters over 500 px and J at index 2, y =
        // 2.5 * 500 / 5 = 250, and the x of 5 lies just inside the left edge.
        float y = (j + 0.5f) * index.getHeight() / index.getChildCount();
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        // The last child laid out is the row at the bottom of the visible part of the list.
        TextView last = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.song_title);
        assertEquals("Jai Ambe Gauri", last.getText().toString());
    }

    @Test
    public void stotras() {
        HomeActivity home = start();
        tapTile(home, "Stotras");
        RecyclerView list = shown(home, StotraFragment.class).getView().findViewById(R.id.mantras_recyclerview);
        waitTexts(list, "Durga Stuti");
        // The match is exact, so a missing, extra or reordered stotra fails it.
        assertEquals(List.of("Sankatnashan Ganesh Stotra", "Shiv Tandav Stotram", "Durga Stuti"), titles(list, R.id.song_title));
        waitRequest("/songs?type=stotra");
    }

    @Test
    public void mantraRenditionChosenAndPlayed() {
        HomeActivity home = start();
        // The user is made a subscriber before the tile opens, so the chosen rendition can be
        // played at the end.
        server.setSubscribed(PreferenceUtils.getUserId(home), true);
        tapTile(home, "Mantras");
        RecyclerView list = shown(home, MantraFragment.class).getView().findViewById(R.id.mantras_recyclerview);
        waitTexts(list, "Om Namah Shivaya");
        assertEquals(List.of("Om Gan Ganapataye Namah", "Om Gan Ganapataye Namah (Chorus)", "Om Namah Shivaya",
                "Hare Krishna Mahamantra", "Griha Pravesh Mantra"), titles(list, R.id.song_title));
        waitRequest("/songs?type=mantra");

        // Row 0 belongs to the Ganesh Mantra group, so its play control opens the rendition
        // dialog, which asks for that group's songs.
        row(list, 0).findViewById(R.id.play_control).performClick();
        MantraRenditionDialog dialog = shown(home, MantraRenditionDialog.class);
        waitRequest("/songs?type=mantra&groupName=Ganesh%20Mantra");
        RecyclerView renditions = dialog.getView().findViewById(R.id.mantra_rendition_list);
        waitTexts(renditions, "108 times", "11 times");
        // Choosing 11 times and confirming plays the rendition s-gan-mantra2, not the song in row
        // 0 itself.
        clickText(renditions, "11 times");
        dialog.getView().findViewById(R.id.btn_click_to_conform).performClick();
        PlayerSteps.waitForSession("PLAYING s-gan-mantra2");
    }
}
