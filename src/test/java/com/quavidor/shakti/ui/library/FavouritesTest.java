/*
 * Three tests on favourites. The first marks and unmarks a song from a search row's menu, reading
 * the flag from fresh server results. The second favourites a song and a video, finds them on the
 * Audios and Videos tabs of My Favourites, unfavourites the song there and reopens the screen to
 * see an empty audio list. The third shows that a guest gets the sign-in alert, and that the
 * drawer's My Favourites starts LoginActivity instead of opening the fragment.
 */
package com.quavidor.shakti.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.myfavourites.AudioFavoriteListFragment;
import com.quavidor.shakti.ui.myfavourites.MyFavouritesFragment;
import com.quavidor.shakti.ui.search.SearchFragment;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** Marking and unmarking a favourite from a list; My Favourites, audio and video. */
public class FavouritesTest extends AppTest {

    @Test
    public void markAndUnmarkFromAList() {
        // The subscriber state comes from the server after a pause and resume, so favourites are
        // saved for this user.
        HomeActivity home = Library.startSubscribed(server);
        SearchFragment search = Library.search(home, "Ganesh");
        AppRunner.tapInMenu(Library.rowIn(search.getView(), "Ganesh Aarti"), R.id.menu_favourite);

        // A new search (its results come from the server) shows it marked; it is unmarked there.
        Library.type(search, "Aarti");
        // Waits for a result found only by the new query, so the "Ganesh Aarti" row read next
        // comes from fresh results and not the old list.
        Library.rowIn(search.getView(), "Aarti Kunj Bihari Ki");
        View row = Library.rowIn(search.getView(), "Ganesh Aarti");
        assertTrue(Library.item(row).isFavorited());
        AppRunner.tapInMenu(row, R.id.menu_favourite);

        Library.type(search, "Ganesh");
        // Same wait for the new query's results, so the unmarked flag is read from the server's
        // answer.
        Library.rowIn(search.getView(), "Jai Ganesh Deva");
        assertFalse(Library.item(Library.rowIn(search.getView(), "Ganesh Aarti")).isFavorited());
    }

    @Test
    public void myFavouritesListsAudioAndVideo() {
        HomeActivity home = Library.startSubscribed(server);
        SearchFragment search = Library.search(home, "Ganesh");
        // An audio and a video favourite are both needed, so each tab of My Favourites has a row
        // to find.
        AppRunner.tapInMenu(Library.rowIn(search.getView(), "Ganesh Aarti"), R.id.menu_favourite);
        AppRunner.tapInMenu(Library.rowIn(search.getView(), "Ganesh Darshan"), R.id.menu_favourite);
        home.onBackPressed();

        MyFavouritesFragment favourites = Session.open(home, R.string.my_favourites, MyFavouritesFragment.class);
        // Kept to click after coming back from the Videos tab to Audios.
        View song = Library.rowIn(favourites.getView(), "Ganesh Aarti");
        Library.tab(favourites.getView(), R.string.videos);
        Library.rowIn(favourites.getView(), "Ganesh Darshan");

        Library.tab(favourites.getView(), R.string.audios);
        // The heart icon in My Favourites unfavourites the song, and the row's item loses the
        // flag.
        song.findViewById(R.id.my_fav_favorite_icon).performClick();
        AppRunner.settle();
        assertFalse(Library.item(song).isFavorited());
        home.onBackPressed();
        // Reopening reloads the lists, so the empty layout shows the server no longer has the
        // song.
        MyFavouritesFragment again = Session.open(home, R.string.my_favourites, MyFavouritesFragment.class);
        AudioFavoriteListFragment audios = AppRunner.find(again.getChildFragmentManager(), AudioFavoriteListFragment.class, false);
        AppRunner.waitUntil("the empty audio list", () -> audios.getView().findViewById(R.id.fav_empty_layout).isShown());
        assertFalse(AppRunner.visibleTexts(again.getView()).contains("Ganesh Aarti"));
    }

    @Test
    public void theGateRefusesAGuest() {
        HomeActivity home = Library.guestRefused(R.id.menu_favourite);
        // Declining the sign-in alert leaves the guest signed out.
        Library.answer(home, false);
        home.onBackPressed();

        // Without a session, the drawer row starts LoginActivity, and no MyFavouritesFragment is
        // added.
        Session.drawerRow(home, home.getString(R.string.my_favourites));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, AppRunner.find(home.getSupportFragmentManager(), MyFavouritesFragment.class, false));
    }
}
