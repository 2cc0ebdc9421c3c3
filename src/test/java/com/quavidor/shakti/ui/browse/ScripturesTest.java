/*
 * Plays a Bhagavad Gita chapter as a subscriber, pauses it, and picks the next chapter, so the app
 * offers to bookmark the first one. It then comes back to check the bookmark marks, and that
 * resuming starts no earlier than where the chapter was left. gitaChapters opens the first
 * scripture and returns its chapter list once the first chapter shows. The test calls it twice
 * because the chapter screen is opened again after going back.
 */
package com.quavidor.shakti.ui.browse;

import static com.quavidor.shakti.AppRunner.*;
import static com.quavidor.shakti.ui.browse.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.scriptures.ScriptureChapterFragment;
import com.quavidor.shakti.ui.scriptures.ScripturesCategoryListingFragment;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

import java.util.List;

/** Scriptures, their chapters, a bookmark left in a chapter and listening on from it. */
public class ScripturesTest extends AppTest {

    /**
     * Expects the scriptures list to be on show already, since it taps no tile itself.
     */
    private static RecyclerView gitaChapters(HomeActivity home) {
        RecyclerView scriptures = shown(home, ScripturesCategoryListingFragment.class).getView()
                .findViewById(R.id.scriptures_category_recyclerView);
        waitTexts(scriptures, "Bhagavad Gita", "Sundarkand");
        row(scriptures, 0).findViewById(R.id.scriptures_category_item_image).performClick();
        RecyclerView chapters = shown(home, ScriptureChapterFragment.class).getView()
                .findViewById(R.id.scriptures_chapter_recyclerView);
        waitTexts(chapters, "Chapter 1: Arjuna Vishada Yoga");
        return chapters;
    }

    @Test
    public void chapterBookmarkedOnLeavingAndResumed() {
        HomeActivity home = start();
        // The user is made a subscriber on the server before the scriptures tile is opened.
        server.setSubscribed(PreferenceUtils.getUserId(home), true);
        tapTile(home, "Scriptures");
        RecyclerView chapters = gitaChapters(home);
        assertEquals(List.of("Chapter 1: Arjuna Vishada Yoga", "Chapter 2: Sankhya Yoga", "Chapter 3: Karma Yoga"),
                titles(chapters, R.id.song_title));
        waitRequest("/api/v1/chapters?scripture=gita");

        // Chapter 1 plays a while and is paused; choosing chapter 2 offers to bookmark chapter 1.
        PlayerSteps.tapSong(chapters, 0);
        PlayerSteps.waitForSession("PLAYING ch-gita-1");
        // The position has to pass 500 ms, so the bookmark stores a real point and the resume
        // check has something to compare against.
        waitUntil("some of chapter 1 played",
                () -> home.getSupportedMediaController().getPlaybackState().getPosition() > 500);
        PlayerSteps.miniPlayer(home).getView().findViewById(R.id.play_pause).performClick();
        PlayerSteps.waitForSession("PAUSED ch-gita-1");
        // left is the paused position of chapter 1, which the resumed playback is compared with at
        // the end.
        long left = home.getSupportedMediaController().getPlaybackState().getPosition();
        PlayerSteps.tapSong(chapters, 1);
        Session.tap(Session.alert(home, home.getString(R.string.add_bookmark)), R.id.alert_positive_action);
        waitRequest("/api/v1/chapters/ch-gita-1/bookmark");
        PlayerSteps.waitForSession("PLAYING ch-gita-2");

        // Back to the scripture and into it again: the server now marks chapter 1 bookmarked where it
        // was left; choosing it (and not bookmarking chapter 2) offers to continue from there.
        home.onBackPressed();
        idle();
        chapters = gitaChapters(home);
        // Row 0 (chapter 1) shows the bookmark mark, while row 2 (chapter 3), never played, does
        // not.
        assertEquals(View.VISIBLE, row(chapters, 0).findViewById(R.id.menu_book_mark).getVisibility());
        assertEquals(View.GONE, row(chapters, 2).findViewById(R.id.menu_book_mark).getVisibility());
        // Log entries before this point are skipped by the wait below, since chapter 1 has already
        // logged PLAYING once and that old entry would end the wait at once.
        int from = PlayerSteps.sessionLog().size();
        PlayerSteps.tapSong(chapters, 0);
        // The first alert offers to bookmark chapter 2, which is playing. Declining it brings up
        // the second alert, whose positive button continues chapter 1 from its bookmark.
        Session.tap(Session.alert(home, home.getString(R.string.add_bookmark)), R.id.alert_negative_action);
        Session.tap(Session.alert(home, home.getString(R.string.bookmarked_chapter)), R.id.alert_positive_action);
        PlayerSteps.waitForSession("PLAYING ch-gita-1", from);
        long at = home.getSupportedMediaController().getPlaybackState().getPosition();
        // The check is at >= left rather than equality because playback may move on between
        // resuming and reading the position: left at 600 ms, resumed at 600, read at 650.
        assertTrue("resumed at " + at + ", left at " + left, at >= left);
    }
}
