/*
 * One test for a subscriber working through My Bookmarks. Chapter 1 plays past half a second and
 * is paused; starting chapter 2 then raises the add-bookmark alert, and a yes answer saves chapter
 * 1. My Bookmarks must list chapter 1 but not chapter 2, and deleting chapter 1's row must leave
 * the empty-list layout.
 */
package com.quavidor.shakti.ui.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.bookmark.MyBookmarkFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.search.SearchFragment;

import org.junit.Test;

/** My Bookmarks lists the chapters left part-played and removes them. */
public class BookmarksTest extends AppTest {

    @Test
    public void myBookmarksListsAndRemoves() {
        HomeActivity home = Library.startSubscribed(server);
        // A chapter played a while and left for another is bookmarked where it was left.
        SearchFragment search = Library.search(home, "Chapter");
        Library.rowIn(search.getView(), "Chapter 1: Arjuna Vishada Yoga").findViewById(R.id.song_info_container).performClick();
        PlayerSteps.waitForSession("PLAYING ch-gita-1");
        // Position is in milliseconds; waiting past 500 gives a non-zero point for the bookmark to
        // keep.
        AppRunner.waitUntil("some of chapter 1 played",
                () -> home.getSupportedMediaController().getPlaybackState().getPosition() > 500);
        PlayerSteps.miniPlayer(home).getView().findViewById(R.id.play_pause).performClick();
        PlayerSteps.waitForSession("PAUSED ch-gita-1");
        Library.rowIn(search.getView(), "Chapter 2: Sankhya Yoga").findViewById(R.id.song_info_container).performClick();
        AppRunner.settle();
        // The prompt appears only because chapter 1 was left part-played when chapter 2 was
        // tapped.
        assertTrue(Library.alertTexts(home).contains(home.getString(R.string.add_bookmark)));
        Library.answer(home, true);
        PlayerSteps.waitForSession("PLAYING ch-gita-2");
        PlayerSteps.miniPlayer(home).getView().findViewById(R.id.play_pause).performClick();
        PlayerSteps.waitForSession("PAUSED ch-gita-2");
        // Chapter 2 is paused but never left for another item, so no bookmark is offered for it,
        // and the check below expects it absent.
        home.onBackPressed();

        MyBookmarkFragment bookmarks = Session.open(home, R.string.my_bookMarks, MyBookmarkFragment.class);
        View row = Library.rowIn(bookmarks.getView(), "Chapter 1: Arjuna Vishada Yoga");
        assertFalse(AppRunner.visibleTexts(bookmarks.getView()).contains("Chapter 2: Sankhya Yoga"));
        // Deletion runs in three steps: tick the row's checkbox, tap the delete bar, then confirm
        // the alert.
        row.findViewById(R.id.bookmark_delete_checkbox).performClick();
        AppRunner.settle();
        bookmarks.getView().findViewById(R.id.delete_bookmark_container).performClick();
        AppRunner.settle();
        Library.answer(home, true);
        AppRunner.waitUntil("the empty list", () -> bookmarks.getView().findViewById(R.id.bookmark_empty_layout).isShown());
        assertFalse(AppRunner.visibleTexts(bookmarks.getView()).contains("Chapter 1: Arjuna Vishada Yoga"));
    }
}
