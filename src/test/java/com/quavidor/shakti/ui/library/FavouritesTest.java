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
import com.quavidor.shakti.ui.myfavourites.AudioFavoriteListFragment;
import com.quavidor.shakti.ui.myfavourites.MyFavouritesFragment;
import com.quavidor.shakti.ui.search.SearchFragment;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** J34 mark and unmark a favourite from a list (E61); J35 My Favourites, audio and video (E62). */
public class FavouritesTest extends AppTest {

    @Test
    public void markAndUnmarkFromAList() {
        HomeActivity home = Library.start();
        Library.subscribe(server, home);
        SearchFragment search = Library.search(home, "Ganesh");
        Library.tapInMenu(Library.rowIn(search.getView(), "Ganesh Aarti"), R.id.menu_favourite);

        // A new search (its results come from the server) shows it marked; it is unmarked there.
        Library.type(search, "Aarti");
        Library.rowIn(search.getView(), "Aarti Kunj Bihari Ki");
        View row = Library.rowIn(search.getView(), "Ganesh Aarti");
        assertTrue(Library.item(row).isFavorited());
        Library.tapInMenu(row, R.id.menu_favourite);

        Library.type(search, "Ganesh");
        Library.rowIn(search.getView(), "Jai Ganesh Deva");
        assertFalse(Library.item(Library.rowIn(search.getView(), "Ganesh Aarti")).isFavorited());
    }

    @Test
    public void myFavouritesListsAudioAndVideo() {
        HomeActivity home = Library.start();
        Library.subscribe(server, home);
        SearchFragment search = Library.search(home, "Ganesh");
        Library.tapInMenu(Library.rowIn(search.getView(), "Ganesh Aarti"), R.id.menu_favourite);
        Library.tapInMenu(Library.rowIn(search.getView(), "Ganesh Darshan"), R.id.menu_favourite);
        home.onBackPressed();

        Library.drawer(home, R.string.my_favourites);
        MyFavouritesFragment favourites = Library.shown(home, MyFavouritesFragment.class);
        View song = Library.rowIn(favourites.getView(), "Ganesh Aarti");
        Library.tab(favourites.getView(), R.string.videos);
        Library.rowIn(favourites.getView(), "Ganesh Darshan");

        Library.tab(favourites.getView(), R.string.audios);
        song.findViewById(R.id.my_fav_favorite_icon).performClick();
        Library.settle();
        assertFalse(Library.item(song).isFavorited());
        home.onBackPressed();
        Library.drawer(home, R.string.my_favourites);
        MyFavouritesFragment again = Library.shown(home, MyFavouritesFragment.class);
        AudioFavoriteListFragment audios = Library.findDeep(again.getChildFragmentManager().getFragments(), AudioFavoriteListFragment.class);
        AppRunner.waitUntil("the empty audio list", () -> audios.getView().findViewById(R.id.fav_empty_layout).isShown());
        assertFalse(AppRunner.visibleTexts(again.getView()).contains("Ganesh Aarti"));
    }

    @Test
    public void theGateRefusesAGuest() {
        HomeActivity home = Library.start();
        SearchFragment search = Library.search(home, "Ganesh");
        Library.tapInMenu(Library.rowIn(search.getView(), "Ganesh Aarti"), R.id.menu_favourite);
        assertTrue(Library.alertTexts(home).contains(home.getString(R.string.login_mandatory)));
        Library.answer(home, false);
        home.onBackPressed();

        Library.drawer(home, R.string.my_favourites);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, Library.findDeep(home.getSupportFragmentManager().getFragments(), MyFavouritesFragment.class));
    }
}
