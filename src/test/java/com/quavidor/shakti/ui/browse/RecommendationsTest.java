/*
 * Opens the what's-new, recommended and recommendations tiles and checks the audio and video
 * titles on their special lists, along with the server paths requested. The tabs helper reads the
 * audio tab first, since it is on show when the list opens, and then taps the videos tab. Both
 * whatsNew and recommendations go through that helper. whatsNew also goes back home and opens the
 * recommended tile, which reaches the same kind of special list, fed from a recommendation's
 * audio.
 */
package com.quavidor.shakti.ui.browse;

import static com.quavidor.shakti.AppRunner.*;
import static com.quavidor.shakti.ui.browse.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.recommendation.AudioSpecialCategoryListFragment;
import com.quavidor.shakti.ui.recommendation.RecommendationListFragment;
import com.quavidor.shakti.ui.recommendation.SpecialCategoryFragment;
import com.quavidor.shakti.ui.recommendation.VideoSpecialCategoryListFragment;

import org.junit.Test;

import java.util.List;

/** What's new, the recommended list, and the list of recommendations. */
public class RecommendationsTest extends AppTest {

    /** The audio and video tabs of a special list, with the titles each shows. */
    private static void tabs(HomeActivity home, List<String> audios, List<String> videos) {
        SpecialCategoryFragment special = shown(home, SpecialCategoryFragment.class);
        waitTexts(special.getView(), "Audios", "Videos");
        RecyclerView songs = shown(home, AudioSpecialCategoryListFragment.class).getView()
                .findViewById(R.id.recommendation_recyclerview);
        // Waiting for the first expected title makes sure the list has loaded before all the
        // titles are compared.
        waitTexts(songs, audios.get(0));
        // Audio titles must match in full and in order, while the video titles below need only be
        // present, so extra video rows still pass.
        assertEquals(audios, titles(songs, R.id.song_title));
        clickText(special.getView(), "Videos");
        RecyclerView clips = shown(home, VideoSpecialCategoryListFragment.class).getView()
                .findViewById(R.id.recommendation_recyclerview);
        waitTexts(clips, videos.get(0));
        assertTrue(rows(clips).containsAll(videos));
    }

    @Test
    public void whatsNew() {
        HomeActivity home = start();
        tapTile(home, "What's New");
        tabs(home, List.of("Diwali Special: Lakshmi Vandana", "Govind Bolo Hari Gopal Bolo", "Mahamrityunjaya Chant"),
                List.of("Janmashtami Celebrations", "Navratri Garba"));
        waitRequest("/api/v1/whatsnew/new-week?", "type=audio");
        waitRequest("/api/v1/whatsnew/new-week?", "type=video");

        // Tile "7" opens its recommended list the same way.
        home.onBackPressed();
        // The next tile opens another special list, so the test waits until the old one is gone
        // and the fragment found next is the new one.
        waitUntil("back home", () -> find(home.getSupportFragmentManager(), SpecialCategoryFragment.class, false) == null);
        tapTile(home, "Recommended");
        waitRequest("/api/v1/recommendations/rec-morning?", "type=audio");
        RecyclerView songs = shown(home, AudioSpecialCategoryListFragment.class).getView()
                .findViewById(R.id.recommendation_recyclerview);
        // Waiting on a count of four means every row is in before the titles are read.
        waitUntil("the recommended songs", () -> songs.getAdapter().getItemCount() == 4);
        assertEquals(List.of("Ganesh Aarti", "Om Namah Shivaya", "Chapter 1: Arjuna Vishada Yoga", "Flute of Vrindavan"),
                titles(songs, R.id.song_title));
    }

    @Test
    public void recommendations() {
        HomeActivity home = start();
        tapTile(home, "Recommendations");
        RecyclerView list = shown(home, RecommendationListFragment.class).getView().findViewById(R.id.deities_recyclerview);
        waitTexts(list, "Morning Prayers");
        assertEquals(List.of("Morning Prayers", "Evening Calm"), rows(list));
        waitRequest("/api/v1/recommendations");
        // Row 1 is Evening Calm, whose special list is fed from rec-evening.
        row(list, 1).findViewById(R.id.deities_iv_image_1).performClick();
        tabs(home, List.of("Morning Breath Meditation", "Guided Stillness", "Durga Stuti"), List.of("Satsang Evening"));
        waitRequest("/api/v1/recommendations/rec-evening?", "type=audio");
    }
}
