/*
 * Walks the Panchang tile's astrology list to Today's Panchang, the horoscope signs and the Shubh
 * Mahurat chain of kinds, occasions and a pager. Each leaf shows a server page in a WebView,
 * checked through the Robolectric shadow's last loaded URL. The check is a prefix of base URL,
 * path, view and language that ends at "date=", so any date passes. The mahurat pager's Audio tab
 * is then checked for paging and for the empty text after a filter.
 */
package com.quavidor.shakti.ui.browse;

import static com.quavidor.shakti.AppRunner.*;
import static com.quavidor.shakti.ui.browse.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.panchang.ui.AstrologyListingFragment;
import com.quavidor.shakti.ui.panchang.ui.CommonWebViewFragment;
import com.quavidor.shakti.ui.panchang.ui.HoroscopeListFragment;
import com.quavidor.shakti.ui.panchang.ui.MahuratAudioListingFragment;
import com.quavidor.shakti.ui.panchang.ui.MahuratCategoryListFragment;
import com.quavidor.shakti.ui.panchang.ui.MahuratListingFragment;
import com.quavidor.shakti.ui.panchang.ui.MahuratPagerFragment;

import org.junit.Test;

import java.util.List;

/** Panchanga, horoscope, mahurat with its audio: pages the server serves, shown in a WebView. */
public class PanchangTest extends AppTest {

    /**
     * Returns the astrology list after its first row and stories request are seen, so callers can
     * tap sections and come back to it.
     */
    private static ListView astrology(HomeActivity home) {
        tapTile(home, "Panchang");
        ListView list = shown(home, AstrologyListingFragment.class).getView().findViewById(R.id.list_view);
        waitTexts(list, "Today's Panchang");
        waitRequest("/api/v3/stories/panchang-root?tag=panchanga");
        return list;
    }

    /** The page the WebView of the screen shown last (in the child container) was given. */
    private static String page(HomeActivity home) {
        // Waits for the child container to hold a CommonWebViewFragment before reading it; without
        // the wait its view may not be there.
        waitUntil("a page", () -> home.getSupportFragmentManager()
                .findFragmentById(R.id.child_layout_container) instanceof CommonWebViewFragment);
        WebView web = home.getSupportFragmentManager().findFragmentById(R.id.child_layout_container).getView()
                .findViewById(R.id.webView);
        // The shadow records the URL passed to the WebView, which is what is checked.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void panchangaAndHoroscope() {
        HomeActivity home = start();
        ListView list = astrology(home);
        clickListRow(list, "Today's Panchang");
        String panchang = page(home);
        // The URL is also the failure message, so a wrong page prints in full.
        assertTrue(panchang, panchang.startsWith(server.baseUrl() + "/public/pages/panchang-today?view=panchang&language=eng&date="));

        // Back returns to the astrology list, which is reused for the next section.
        home.onBackPressed();
        idle();
        clickListRow(list, "Horoscope");
        RecyclerView signs = shown(home, HoroscopeListFragment.class).getView().findViewById(R.id.recyclerView);
        waitTexts(signs, "Aries");
        // Three signs, each row showing one text.
        assertEquals(List.of("Aries", "Taurus", "Gemini"), rows(signs));
        waitRequest("/api/v3/stories/horoscope-root?tag=panchanga");
        // Row 1 is "Taurus", whose page path is horoscope-taurus.
        row(signs, 1).findViewById(R.id.container).performClick();
        String taurus = page(home);
        assertTrue(taurus, taurus.startsWith(server.baseUrl() + "/public/pages/horoscope-taurus?view=horoscope&language=eng&date="));
    }

    @Test
    public void mahuratPageAndAudio() {
        HomeActivity home = start();
        clickListRow(astrology(home), "Shubh Mahurat");
        RecyclerView kinds = shown(home, MahuratListingFragment.class).getView().findViewById(R.id.recyclerView);
        waitTexts(kinds, "Family Occasions");
        waitRequest("/api/v3/stories/mahurat-root?tag=panchanga");
        // Row 0 is "Family Occasions"; the tap goes on its container view.
        row(kinds, 0).findViewById(R.id.container).performClick();
        RecyclerView occasions = shown(home, MahuratCategoryListFragment.class).getView().findViewById(R.id.recyclerView);
        waitTexts(occasions, "Vivah Mahurat", "Griha Pravesh Mahurat");
        row(occasions, 0).findViewById(R.id.container).performClick();

        MahuratPagerFragment vivah = shown(home, MahuratPagerFragment.class);
        waitTexts(vivah.getView(), "Mahurat", "Audio");
        waitRequest("/api/v3/stories/mahurat-vivah?tag=panchanga");
        // The mahurat page sits in the pager's child fragment manager, not the activity's child
        // container, so page() does not apply here.
        waitUntil("the mahurat page", () -> find(vivah.getChildFragmentManager(), CommonWebViewFragment.class, false) != null);
        WebView web = find(vivah.getChildFragmentManager(), CommonWebViewFragment.class, false).getView().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.baseUrl() + "/public/pages/mahurat-vivah?view=mahurat&language=eng&date="));

        clickText(vivah.getView(), "Audio");
        MahuratAudioListingFragment audio = shown(home, MahuratAudioListingFragment.class);
        RecyclerView songs = audio.getView().findViewById(R.id.recyclerview);
        waitTexts(songs, "Vivah Mangal Geet");
        // The first audio page asks with an empty type, limit=20 and skip=0.
        waitRequest("/songs?story=mahurat-vivah&type=&limit=20&skip=0");
        // The one song is all: the next page comes back empty and the song stays, with no empty text.
        waitRequest("/songs?story=mahurat-vivah&type=&limit=20&skip=20");
        idle();
        // With one song shown, the empty layout stays hidden.
        assertEquals(View.GONE, audio.getView().findViewById(R.id.empty_layout).getVisibility());

        // The filter asks for mantras only; there are none for a wedding, so the empty text shows.
        Spinner filter = audio.getView().findViewById(R.id.filter_by_songs);
        // The spinner's visible text lists the two choices.
        assertTrue(visibleTexts(filter).contains("Filter by Geet, Mantra"));
        // Position 3 is the choice that sends type=mantra.
        filter.setSelection(3);
        waitRequest("/songs?story=mahurat-vivah&type=mantra");
        // The empty layout is awaited first, then checked for the no-data string.
        waitUntil("the empty text", () -> audio.getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(audio.getView()).contains(home.getString(R.string.no_data_to_display)));
    }
}
