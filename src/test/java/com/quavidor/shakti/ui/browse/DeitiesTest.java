/*
 * Covers the Deities tile: the deity grid order, a deity's tabbed screen with its audio, video and
 * wallpaper tabs, and the audio tab's paging and type filter. The Gita Pravachan tile opens the
 * same DeityFragment, keyed by story instead of deity. Screen texts and adapter counts are checked
 * together with the URLs recorded for finished requests.
 */
package com.quavidor.shakti.ui.browse;

import static com.quavidor.shakti.AppRunner.*;
import static com.quavidor.shakti.ui.browse.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.deities.DeitiesFragment;
import com.quavidor.shakti.ui.deities.DeityAudioFragment;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.deities.WallpaperFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.videos.VideoListFragment;

import org.junit.Test;

import java.util.List;

/** The deities, a deity's tabs and its songs. */
public class DeitiesTest extends AppTest {

    /** Tile "Deities", then a deity: its tabs and what each shows. */
    private static DeityFragment openDeity(HomeActivity home, int row, String name) {
        // Waits for name anywhere in the list, then taps row row, so the caller must pass a
        // matching pair, such as row 1 with "Shiva" in the grid order below.
        tapTile(home, "Deities");
        RecyclerView list = shown(home, DeitiesFragment.class).getView().findViewById(R.id.deities_recyclerview);
        waitTexts(list, name);
        // The tap goes on the row's first image view, not on the row itself.
        row(list, row).findViewById(R.id.deities_iv_image_1).performClick();
        return shown(home, DeityFragment.class);
    }

    @Test
    public void deitiesAndTheirTabs() {
        HomeActivity home = start();
        tapTile(home, "Deities");
        RecyclerView list = shown(home, DeitiesFragment.class).getView().findViewById(R.id.deities_recyclerview);
        waitTexts(list, "Ganesha");
        // Four entries in all, which means each row contributes one visible text.
        assertEquals(List.of("Ganesha", "Shiva", "Krishna", "Durga"), rows(list));

        row(list, 1).findViewById(R.id.deities_iv_image_1).performClick();
        DeityFragment shiva = shown(home, DeityFragment.class);
        waitTexts(shiva.getView(), "Audios", "TV", "Videos", "Wallpapers");
        assertTrue(visibleTexts(shiva.getView().findViewById(R.id.tool_bar_title)).contains("Shiva"));
        // The deity screen asks for the deity by its id, "shiva".
        waitRequest("/api/v1/deities/shiva");

        // The audio tab is found without tapping it.
        RecyclerView songs = shown(home, DeityAudioFragment.class).getView().findViewById(R.id.songs_listview);
        waitTexts(songs, "Shiv Shambhu Bhajan");
        // Five songs in this order; the later paging check relies on that count being under 20.
        assertEquals(List.of("Shiv Shambhu Bhajan", "Om Jai Shiv Omkara", "Om Namah Shivaya", "Shiv Tandav Stotram",
                "Mahamrityunjaya Chant"), titles(songs, R.id.song_title));

        clickText(shiva.getView(), "Videos");
        RecyclerView videos = shown(home, VideoListFragment.class).getView().findViewById(R.id.video_list);
        waitTexts(videos, "Kashi Evening Aarti");
        // Tabs are tapped by their text inside the deity screen.
        clickText(shiva.getView(), "Wallpapers");
        RecyclerView wallpapers = shown(home, WallpaperFragment.class).getView().findViewById(R.id.wallpaper_recyclerview);
        waitUntil("Shiva's wallpaper", () -> wallpapers.getAdapter().getItemCount() == 1);
    }

    @Test
    public void songFilterChangesTheRequestAndPagingStopsAtTheEnd() {
        HomeActivity home = start();
        openDeity(home, 1, "Shiva");
        DeityAudioFragment audio = shown(home, DeityAudioFragment.class);
        RecyclerView songs = audio.getView().findViewById(R.id.songs_listview);
        waitTexts(songs, "Shiv Shambhu Bhajan");
        // The first page (5 songs, fewer than 20) is all: the next page is asked for, is empty, and ends paging.
        waitRequest("/songs?", "skip=20", "deity=shiva");
        idle();
        // No request with skip=40 means paging stopped once the skip=20 page came back empty.
        assertTrue(requests("/songs?", "skip=40").isEmpty());
        assertEquals(5, songs.getAdapter().getItemCount());

        Spinner filter = audio.getView().findViewById(R.id.filter_by);
        // Only the closed spinner's own text is visible, as one entry.
        assertEquals(List.of("Filter by Bhajans, Aartis, Mantras, Stotras, Chantings"), visibleTexts(filter));
        // Position 3 is the choice whose request carries type=aarti, per the next wait.
        filter.setSelection(3);
        waitRequest("/songs?", "type=aarti", "deity=shiva");
        // The list drops from five to the single aarti.
        waitUntil("only aartis", () -> songs.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Om Jai Shiv Omkara"), titles(songs, R.id.song_title));
    }

    /** The pravachan tile opens its story with the same tabs, each asking by story. */
    @Test
    public void pravachanStory() {
        HomeActivity home = start();
        tapTile(home, "Gita Pravachan");
        DeityFragment story = shown(home, DeityFragment.class);
        // The story has no "TV" tab; only these three are awaited.
        waitTexts(story.getView(), "Audios", "Videos", "Wallpapers");
        waitRequest("/api/v1/stories/pravachan-gita");
        RecyclerView songs = shown(home, DeityAudioFragment.class).getView().findViewById(R.id.songs_listview);
        waitTexts(songs, "Gita Saar Part 1");
        assertEquals(List.of("Gita Saar Part 1", "Gita Saar Part 2"), titles(songs, R.id.song_title));
        // Songs for a story are asked for with story= rather than deity=.
        waitRequest("/songs?", "story=pravachan-gita");
        clickText(story.getView(), "Videos");
        waitTexts(shown(home, VideoListFragment.class).getView().findViewById(R.id.video_list), "Gita Saar Discourse");
        waitRequest("/videos?story=pravachan-gita");
        clickText(story.getView(), "Wallpapers");
        RecyclerView wallpapers = shown(home, WallpaperFragment.class).getView().findViewById(R.id.wallpaper_recyclerview);
        waitUntil("the story's wallpaper", () -> wallpapers.getAdapter().getItemCount() == 1);
        waitRequest("/wallpapers?story=pravachan-gita");
    }
}
