/*
 * Works the playlist screens end to end against the test server: items found by search are added
 * through the add-to-playlist dialog to a new or an existing playlist, then My Playlists is opened
 * to check the song count, play a playlist and pause it in the mini player, favourite, share and
 * delete it. A third test edits a playlist, removing one item and renaming it, and checks that
 * cancelling a later edit keeps what was saved. The static helpers each end by settling the app,
 * so the next step sees the result.
 */
package com.quavidor.shakti.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.myplaylist.AddToPlayListDialog;
import com.quavidor.shakti.ui.myplaylist.MyAudioPlayListDetailFragment;
import com.quavidor.shakti.ui.myplaylist.MyPlayListsFragment;
import com.quavidor.shakti.ui.search.SearchFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Adding to a playlist, new or existing; My Playlists; editing a playlist. */
public class PlaylistsTest extends AppTest {

    @Test
    public void addToANewThenAnExistingPlaylist() {
        // Each test starts at home with a subscribed user.
        HomeActivity home = Library.startSubscribed(server);
        SearchFragment search = Library.search(home, "Ganesh");
        // A search result added to a playlist gets the added message with the audio title.
        addToNewPlaylist(home, search, "Ganesh Aarti", "Morning");
        assertEquals(home.getString(R.string.added_to_playlist_title, home.getString(R.string.audio_caps)), addedDialogTitle());

        addToExistingPlaylist(home, search, "Jai Ganesh Deva", "Morning");
        // The title is not checked here, but the message must be dismissed before the next step.
        addedDialogTitle();
        // One back press leaves the search, then My Playlists is opened from the session menu.
        home.onBackPressed();

        MyPlayListsFragment playlists = Session.open(home, R.string.my_playlists, MyPlayListsFragment.class);
        View row = Library.rowIn(playlists.getView(), "Morning");
        // Two adds to "Morning" give a count of 2.
        assertEquals("2", ((TextView) row.findViewById(R.id.playlist_song_count)).getText().toString());
    }

    @Test
    public void myPlaylistsPlayFavouriteShareDelete() throws Exception {
        HomeActivity home = Library.startSubscribed(server);
        SearchFragment search = Library.search(home, "Ganesh Aarti");
        addToNewPlaylist(home, search, "Ganesh Aarti", "Evening");
        addedDialogTitle();
        home.onBackPressed();
        MyPlayListsFragment playlists = Session.open(home, R.string.my_playlists, MyPlayListsFragment.class);
        View row = Library.rowIn(playlists.getView(), "Evening");

        // The row's play control starts the playlist's first item, which is then paused from the
        // mini player.
        row.findViewById(R.id.play_control).performClick();
        PlayerSteps.waitForSession("PLAYING s-gan-aarti");
        PlayerSteps.miniPlayer(home).getView().findViewById(R.id.play_pause).performClick();
        PlayerSteps.waitForSession("PAUSED s-gan-aarti");

        // Favouriting flips the row's item at once.
        AppRunner.tapInMenu(row, R.id.menu_favourite);
        assertTrue(Library.item(row).isFavorited());
        AppRunner.tapInMenu(row, R.id.menu_share);
        // The share chooser wraps the share intent, whose text carries the link.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The link runs from the first "http" up to the next whitespace; the page it points to
        // must name the shared item.
        String link = text.substring(text.indexOf("http")).split("\\s")[0];
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Ganesh Aarti"));
        }

        // Reopening the list reads it again, so the favourite must have been kept by the server.
        home.onBackPressed();
        MyPlayListsFragment again = Session.open(home, R.string.my_playlists, MyPlayListsFragment.class);
        row = Library.rowIn(again.getView(), "Evening");
        assertTrue("the server keeps the favourite", Library.item(row).isFavorited());
        AppRunner.tapInMenu(row, R.id.menu_delete);
        // The delete is confirmed, and the row must then disappear.
        Library.answer(home, true);
        AppRunner.waitUntil("the playlist gone", () -> !AppRunner.visibleTexts(again.getView()).contains("Evening"));
    }

    @Test
    public void editAPlaylistRemovingAnItemAndRenaming() {
        HomeActivity home = Library.startSubscribed(server);
        SearchFragment search = Library.search(home, "Ganesh");
        addToNewPlaylist(home, search, "Ganesh Aarti", "Temple");
        addedDialogTitle();
        addToExistingPlaylist(home, search, "Jai Ganesh Deva", "Temple");
        addedDialogTitle();
        home.onBackPressed();

        MyPlayListsFragment playlists = Session.open(home, R.string.my_playlists, MyPlayListsFragment.class);
        // Opens the playlist's detail screen from its row.
        Library.rowIn(playlists.getView(), "Temple").findViewById(R.id.song_info_container).performClick();
        MyAudioPlayListDetailFragment detail = AppRunner.shown(home, MyAudioPlayListDetailFragment.class);
        Library.rowIn(detail.getView(), "Ganesh Aarti");
        // In edit mode the second item is removed and the title is changed before saving.
        detail.getView().findViewById(R.id.tool_btn_edit).performClick();
        AppRunner.settle();
        Library.rowIn(detail.getView(), "Jai Ganesh Deva").findViewById(R.id.playlist_item_delete_icon).performClick();
        ((EditText) detail.getView().findViewById(R.id.tool_bar_title_edit_tv)).setText("Temple Songs");
        detail.getView().findViewById(R.id.save_changes_btn).performClick();
        AppRunner.settle();
        // Saving first asks to confirm deleting one selected song.
        assertTrue(Library.alertTexts(home).contains(home.getString(R.string.playlist_are_you_want_delete_selected_songs, 1)));
        Library.answer(home, true);
        // After the update succeeds its message is dismissed too.
        AppRunner.waitUntil("the update", () -> Library.alertTexts(home).contains(home.getString(R.string.edit_playlist_successful)));
        Library.answer(home, true);
        // Editing again and cancelling keeps what was saved.
        detail.getView().findViewById(R.id.tool_btn_edit).performClick();
        AppRunner.settle();
        detail.getView().findViewById(R.id.cancel_btn).performClick();
        AppRunner.settle();
        assertEquals("Temple Songs", ((TextView) detail.getView().findViewById(R.id.tool_bar_title)).getText().toString());
        assertFalse(AppRunner.visibleTexts(detail.getView()).contains("Jai Ganesh Deva"));
        // Two back presses leave the detail screen before My Playlists is opened again.
        home.onBackPressed();
        home.onBackPressed();
        AppRunner.settle();

        MyPlayListsFragment again = Session.open(home, R.string.my_playlists, MyPlayListsFragment.class);
        View row = Library.rowIn(again.getView(), "Temple Songs");
        // One item is left under the new name, and no row still shows the old name.
        assertEquals("1", ((TextView) row.findViewById(R.id.playlist_song_count)).getText().toString());
        assertFalse(AppRunner.visibleTexts(again.getView()).contains("Temple"));
    }

    /** The row's menu "add to playlist", a new playlist's name typed and created. */
    static void addToNewPlaylist(HomeActivity home, SearchFragment search, String item, String playlist) {
        // The item's row in the search results opens the dialog from its menu.
        AppRunner.tapInMenu(Library.rowIn(search.getView(), item), R.id.menu_add_to_playlist);
        AddToPlayListDialog dialog = AppRunner.shown(home, AddToPlayListDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.edit_text_add_playlist)).setText(playlist);
        // The typed name is created as a new playlist, and the item is added to it.
        dialog.getView().findViewById(R.id.add_to_playlist_edit_button).performClick();
        AppRunner.settle();
    }

    /** The row's menu "add to playlist", an existing playlist chosen and added to. */
    static void addToExistingPlaylist(HomeActivity home, SearchFragment search, String item, String playlist) {
        AppRunner.tapInMenu(Library.rowIn(search.getView(), item), R.id.menu_add_to_playlist);
        AddToPlayListDialog dialog = AppRunner.shown(home, AddToPlayListDialog.class);
        // The playlist is picked by its row in the dialog before the add button is pressed.
        Library.rowIn(dialog.getView(), playlist).findViewById(R.id.playlist_container).performClick();
        dialog.getView().findViewById(R.id.add_button).performClick();
        AppRunner.settle();
    }

    /** The "added to playlist" message: its title; the user taps OK. */
    static String addedDialogTitle() {
        // Waits for a shown dialog that has an alert title, the form of the added message.
        AppRunner.waitUntil("the added message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_title) != null);
        Dialog added = ShadowDialog.getLatestDialog();
        String title = ((TextView) added.findViewById(R.id.alert_title)).getText().toString();
        // Its positive button closes it before the title is returned.
        added.findViewById(R.id.alert_positive_action).performClick();
        AppRunner.settle();
        return title;
    }
}
