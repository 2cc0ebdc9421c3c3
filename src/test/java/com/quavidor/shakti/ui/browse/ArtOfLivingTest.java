/*
 * Drives the Art of Living tile through its section list: the Knowledge and Meditation pager with
 * album and video tabs, then Satsang Videos, Wallpapers, and the Speakers pager where an artist's
 * songs are paged and filtered by album. Each step taps a row, tab or text and waits for the next
 * screen's texts. It then uses waitRequest to confirm that a finished request's URL holds the
 * expected path and query parts, so both what shows and what was fetched are checked. The sections
 * ListView from the helper is reused after back presses rather than looked up again.
 */
package com.quavidor.shakti.ui.browse;

import static com.quavidor.shakti.AppRunner.*;
import static com.quavidor.shakti.ui.browse.Browse.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.aol.ui.AlbumSongListFragment;
import com.quavidor.shakti.ui.aol.ui.AolAlbumsListFragment;
import com.quavidor.shakti.ui.aol.ui.AolArtistListFragment;
import com.quavidor.shakti.ui.aol.ui.AolListFragment;
import com.quavidor.shakti.ui.aol.ui.AolPagerFragment;
import com.quavidor.shakti.ui.aol.ui.ArtistSongListFragment;
import com.quavidor.shakti.ui.deities.WallpaperFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.videos.VideoListFragment;

import org.junit.Test;

import java.util.List;

/** The art-of-living catalogue: sections, album and artist tabs, their songs and videos. */
public class ArtOfLivingTest extends AppTest {

    /**
     * Opens the tile and returns its section list once a known row text and the stories request
     * are seen. It must run after start(), which clears the recorded requests.
     */
    private static ListView sections(HomeActivity home) {
        tapTile(home, "Art of Living");
        ListView sections = shown(home, AolListFragment.class).getView().findViewById(R.id.aol_list_view);
        waitTexts(sections, "Knowledge and Meditation");
        // waitRequest matches on contained text, so a URL with extra query parameters still
        // passes.
        waitRequest("/api/v3/stories/aol");
        return sections;
    }

    @Test
    public void albumsWithTheirSongsAndVideosThenVideosAndWallpapers() {
        HomeActivity home = start();
        ListView sections = sections(home);
        clickListRow(sections, "Knowledge and Meditation");
        AolPagerFragment pager = shown(home, AolPagerFragment.class);
        waitTexts(pager.getView(), "Meditations", "Wisdom Videos");
        waitRequest("/api/v3/stories/aol-knowledge?tag=aol");

        RecyclerView albums = shown(home, AolAlbumsListFragment.class).getView().findViewById(R.id.recyclerView);
        waitTexts(albums, "Morning Meditations");
        // Exact order matters: the albums must arrive in this order, and titles reads only
        // R.id.album_title in each row.
        assertEquals(List.of("Morning Meditations", "Inner Stillness"), titles(albums, R.id.album_title));
        waitRequest("/api/v2/albums?story=aol&type=meditation&mediaType=audio");
        // Row 0 is "Morning Meditations", whose songs request carries album=alb-morning.
        row(albums, 0).performClick();
        idle();
        RecyclerView songs = shown(home, AlbumSongListFragment.class).getView().findViewById(R.id.mantras_recyclerview);
        waitTexts(songs, "Morning Breath Meditation");
        assertEquals(List.of("Morning Breath Meditation"), titles(songs, R.id.song_title));
        waitRequest("/api/v1/songs?story=aol&album=alb-morning&type=meditation");

        // Back leaves the song list for the pager; the pager is looked up again before its tab is
        // tapped.
        home.onBackPressed();
        clickText(shown(home, AolPagerFragment.class).getView(), "Wisdom Videos");
        // Tapping the tab is what asks for video albums (type=knowledge, mediaType=video), so this
        // request is awaited before the album title.
        waitRequest("/api/v2/albums?story=aol&type=knowledge&mediaType=video");
        waitTexts(pager.getView(), "Wisdom Talks");
        clickText(pager.getView(), "Wisdom Talks");
        RecyclerView videos = shown(home, VideoListFragment.class).getView().findViewById(R.id.video_list);
        waitTexts(videos, "Wisdom Talk: Gratitude");
        waitRequest("/api/v1/videos?story=aol&album=alb-wisdom&type=knowledge");

        // Two back presses: first from the video list to the pager, then from the pager to the
        // section list, so the next clickListRow acts on the sections again.
        home.onBackPressed();
        home.onBackPressed();
        idle();
        clickListRow(sections, "Satsang Videos");
        videos = shown(home, VideoListFragment.class).getView().findViewById(R.id.video_list);
        waitTexts(videos, "Satsang Evening");
        // This section goes straight to videos, asked for by story and type=spiritual with no
        // album step.
        waitRequest("/api/v1/videos?story=aol&type=spiritual");

        home.onBackPressed();
        idle();
        clickListRow(sections, "Wallpapers");
        RecyclerView wallpapers = shown(home, WallpaperFragment.class).getView().findViewById(R.id.wallpaper_recyclerview);
        // Wallpapers are counted through the adapter, since their rows are checked by number
        // rather than text.
        waitUntil("the story's wallpaper", () -> wallpapers.getAdapter().getItemCount() == 1);
        waitRequest("/api/v1/wallpapers?story=aol");
    }

    @Test
    public void artistSongsFilteredByAlbum() {
        HomeActivity home = start();
        clickListRow(sections(home), "Speakers");
        AolPagerFragment pager = shown(home, AolPagerFragment.class);
        waitTexts(pager.getView(), "Knowledge", "Meditation");
        // The artist request uses type=knowledge, the first of the two tabs.
        waitRequest("/api/v2/artists?story=aol&type=knowledge");
        RecyclerView artists = shown(home, AolArtistListFragment.class).getView().findViewById(R.id.recyclerView);
        waitTexts(artists, "Gurudev Anand");
        // rows gathers every visible text of each row, so two entries means each artist row shows
        // just its name.
        assertEquals(List.of("Pandit Ravi Sharma", "Gurudev Anand"), rows(artists));
        // The tap goes on the row's selection circle view; row 1 is "Gurudev Anand", hence
        // artist=art-anand below.
        row(artists, 1).findViewById(R.id.image_selected_circle).performClick();

        ArtistSongListFragment artist = shown(home, ArtistSongListFragment.class);
        RecyclerView songs = artist.getView().findViewById(R.id.artis_recyclerview);
        waitTexts(songs, "On Happiness");
        waitRequest("/api/v1/songs?story=aol&artist=art-anand&type=knowledge");
        // One page holds all: the next is asked for, comes back empty, and the songs stay.
        waitRequest("/api/v1/songs?story=aol&artist=art-anand&type=knowledge", "skip=20");
        idle();
        // After idle the second, empty page has been handled, and the single song is still listed.
        assertEquals(List.of("On Happiness"), titles(songs, R.id.song_title));
        assertEquals(View.VISIBLE, artist.getView().findViewById(R.id.songs_container).getVisibility());

        // The artist's albums filter the songs; the video album has none, so the empty text shows.
        waitRequest("/api/v2/albums/aol/art-anand/knowledge");
        Spinner albums = artist.getView().findViewById(R.id.filter_by_deity);
        // The spinner needs both album entries before a selection; position 1 is the one that adds
        // album=alb-wisdom.
        waitUntil("the albums to filter by", () -> albums.getAdapter().getCount() == 2);
        albums.setSelection(1);
        waitRequest("/api/v1/songs?story=aol&artist=art-anand&album=alb-wisdom&type=knowledge");
        waitUntil("the empty text", () -> visibleTexts(artist.getView()).contains(home.getString(R.string.no_data_to_display)));
        // With no songs, the container is hidden as well as the empty text being shown.
        assertEquals(View.GONE, artist.getView().findViewById(R.id.songs_container).getVisibility());
    }
}
