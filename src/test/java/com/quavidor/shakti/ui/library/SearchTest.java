/*
 * Drives the search screen from the home screen and checks which result rows, tabs and child
 * fragments appear. The first test opens search from the options menu, picks an autocomplete
 * suggestion, then submits a typed query and follows an album row into its listing. The second
 * test changes the type spinner. One type puts a chapters list fragment over the tabs, and the
 * next removes that fragment and narrows the rows.
 */
package com.quavidor.shakti.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.aol.ui.AlbumSearchAudioListing;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.search.SearchFragment;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** Search with autocomplete (HEAD then GET) and its audio, video and album results. */
public class SearchTest extends AppTest {

    @Test
    public void suggestionsThenAudioVideoAndAlbumResults() {
        HomeActivity home = Library.start();
        // Opens search as the toolbar's search item would, by handing the activity a menu item
        // with that id.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search_button));
        SearchFragment search = AppRunner.shown(home, SearchFragment.class);
        AutoCompleteTextView field = search.getView().findViewById(R.id.edittext_search);
        ViewPager tabs = search.getView().findViewById(R.id.search_results_pager);
        // The start checked the suggestions' Last-Modified (HEAD) and fetched them (GET).
        assertFalse(PreferenceUtils.getStringFromSharedPreference(home, "autocomplete_last_modified").isEmpty());

        field.requestFocus();
        // Waits for a non-empty adapter before typing, so that the filtering started by setText
        // has suggestions to match.
        AppRunner.waitUntil("suggestions", () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        field.setText("Wis");
        AppRunner.waitUntil("the suggestion list", field::isPopupShowing);
        ListView suggestions = Library.popupList();
        // Exactly one suggestion matches "Wis", so position 0 is the row clicked next.
        assertEquals(1, suggestions.getCount());
        // Passing the row's view, position and id imitates a user's tap on the popup row; the next
        // assertion checks that the field took the chosen title.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, suggestions.getItemIdAtPosition(0));
        assertEquals("Wisdom Talk: Gratitude", field.getText().toString());
        // No audio matches, so the results open on the video tab.
        Library.rowIn(search.getView(), "Wisdom Talk: Gratitude");
        // Index 1 is the pager's second page; polling is needed because the switch follows the
        // search reply.
        AppRunner.waitUntil("the video tab", () -> tabs.getCurrentItem() == 1);

        field.setText("Morning");
        // Submitting through the editor action, not a suggestion, searches for the typed text as
        // entered.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Library.rowIn(search.getView(), "Morning Breath Meditation");
        // The click goes to the row's album_container view rather than to the row itself.
        Library.rowIn(search.getView(), "Morning Meditations").findViewById(R.id.album_container).performClick();
        AlbumSearchAudioListing album = AppRunner.shown(home, AlbumSearchAudioListing.class);
        // The album's listing holds the same track that the search found, which ties the album row
        // to its contents.
        Library.rowIn(album.getView(), "Morning Breath Meditation");
    }

    @Test
    public void theTypeNarrowsTheResults() {
        HomeActivity home = Library.start();
        SearchFragment search = Library.search(home, "Om");
        Spinner type = search.getView().findViewById(R.id.spinner1);
        Library.rowIn(search.getView(), "Om Jai Shiv Omkara");
        type.setSelection(2); // Granth: its chapters show in a list over the tabs
        // Lets the work for the new type finish before the child fragment manager is queried.
        AppRunner.settle();
        assertNotNull(search.getChildFragmentManager().findFragmentById(R.id.video_results_list_container));

        type.setSelection(3); // Mantras: back to the tabs, the chapters' list gone
        // Waiting for a Mantras row first means the new results have arrived, so the negative
        // checks below don't pass against a list still loading.
        Library.rowIn(search.getView(), "Om Namah Shivaya");
        AppRunner.settle();
        List<String> shown = AppRunner.visibleTexts(search.getView());
        assertTrue(shown.contains("Om Gan Ganapataye Namah"));
        // The visible texts are the failure message, so a failing run shows what was on screen.
        assertFalse(shown.toString(), shown.contains("Om Jai Shiv Omkara"));
        // The videos label is compared upper-cased, the form in which it would appear among the
        // visible texts.
        assertFalse(shown.contains(home.getString(R.string.videos).toUpperCase()));
        assertNull(search.getChildFragmentManager().findFragmentById(R.id.video_results_list_container));
    }
}
