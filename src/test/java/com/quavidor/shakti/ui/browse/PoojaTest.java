/*
 * Drives the app from the home screen's Pooja tile down through a pooja's parts to one part's
 * tabs, checking the rows shown and the server path requested at each level. The first test
 * follows the first pooja all the way down. Its audio and video tabs list the part's media, its
 * panchang tab loads a server page, and a step chosen on its text tab opens that step's page. The
 * second test opens the second pooja's first part and expects a coming-soon alert instead. Each
 * screen's list is waited on before it is read, so the order of the calls follows what the screens
 * load.
 */
package com.quavidor.shakti.ui.browse;

import static com.quavidor.shakti.AppRunner.*;
import static com.quavidor.shakti.ui.browse.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.audios.AudioListFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.pooja.PoojaCategoryDetailsFragment;
import com.quavidor.shakti.ui.pooja.PoojaCategoryListFragment;
import com.quavidor.shakti.ui.pooja.PoojaListFragment;
import com.quavidor.shakti.ui.pooja.PoojaTextFragment;
import com.quavidor.shakti.ui.pooja.PoojaWebView;
import com.quavidor.shakti.ui.videos.VideoListFragment;

import org.junit.Test;

import java.util.List;

/** The pooja guide: poojas, a pooja's parts, and a part's audio, video, panchang and text tabs. */
public class PoojaTest extends AppTest {

    @Test
    public void poojaGuideAndItsTabs() {
        HomeActivity home = start();
        tapTile(home, "Pooja");
        RecyclerView poojas = shown(home, PoojaListFragment.class).getView().findViewById(R.id.pooja_list);
        waitTexts(poojas, "Ganesh Chaturthi");
        // The list holds exactly these two poojas in this order, so row 0, tapped below, is Ganesh
        // Chaturthi.
        assertEquals(List.of("Ganesh Chaturthi", "Satyanarayan Pooja"), titles(poojas, R.id.pooja_item_name));
        // The pooja list comes from the root story with the pooja tag; the part list and the
        // part's details below use the chosen story's id in the same form.
        waitRequest("/api/v3/stories/pooja-root?tag=pooja");
        row(poojas, 0).findViewById(R.id.pooja_image).performClick();

        RecyclerView parts = shown(home, PoojaCategoryListFragment.class).getView().findViewById(R.id.pooja_list);
        waitTexts(parts, "Ganesh Chaturthi Vidhi");
        waitRequest("/api/v3/stories/pooja-gc?tag=pooja");
        row(parts, 0).findViewById(R.id.pooja_listing_default_img).performClick();

        PoojaCategoryDetailsFragment details = shown(home, PoojaCategoryDetailsFragment.class);
        waitTexts(details.getView(), "Audios", "Videos", "Panchang", "Text");
        waitRequest("/api/v3/stories/pooja-gc-vidhi?tag=pooja");
        // The audio tab is the one expected on show when the details open, so its list is read
        // before any tab is tapped.
        RecyclerView audios = shown(home, AudioListFragment.class).getView().findViewById(R.id.audio_recyclerview);
        waitTexts(audios, "Ganesh Chaturthi Katha");
        waitRequest("/songs?", "story=pooja-gc-vidhi");
        clickText(details.getView(), "Videos");
        waitTexts(shown(home, VideoListFragment.class).getView().findViewById(R.id.video_list), "Ganesh Chaturthi Pooja Vidhi");
        waitRequest("/videos?story=pooja-gc-vidhi");

        clickText(details.getView(), "Panchang");
        WebView panchang = shown(home, PoojaWebView.class).getView().findViewById(R.id.webview_fragment_show_content);
        String page = shadowOf(panchang).getLastLoadedUrl();
        // The date parameter changes from day to day, so only the prefix up to date= and the
        // language suffix are checked.
        assertTrue(page, page.startsWith(server.baseUrl() + "/public/pages/pooja-gc-panchang?view=pooja&date="));
        assertTrue(page, page.endsWith("&language=eng"));

        clickText(details.getView(), "Text");
        PoojaTextFragment text = shown(home, PoojaTextFragment.class);
        RecyclerView steps = text.getView().findViewById(R.id.pooja_list);
        waitTexts(steps, "Sankalp", "Avahan");
        waitRequest("/api/v3/stories/pooja-gc-text?tag=pooja");
        // Avahan is the second step, so once it is picked and confirmed with OK, the page opened
        // is pooja-gc-step2.
        clickText(steps, "Avahan");
        text.getView().findViewById(R.id.text_ok_btn).performClick();
        // The step page replaces what the child container holds, so the test waits until that
        // container holds a PoojaWebView before reading its WebView.
        waitUntil("the step's page", () -> home.getSupportFragmentManager()
                .findFragmentById(R.id.child_layout_container) instanceof PoojaWebView);
        WebView stepPage = home.getSupportFragmentManager().findFragmentById(R.id.child_layout_container).getView()
                .findViewById(R.id.webview_fragment_show_content);
        String url = shadowOf(stepPage).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/public/pages/pooja-gc-step2?view=pooja&language=eng&date="));
    }

    @Test
    public void comingSoonPooja() {
        HomeActivity home = start();
        tapTile(home, "Pooja");
        RecyclerView poojas = shown(home, PoojaListFragment.class).getView().findViewById(R.id.pooja_list);
        waitTexts(poojas, "Satyanarayan Pooja");
        // Row 1 is Satyanarayan Pooja, the second entry in the pooja list.
        row(poojas, 1).findViewById(R.id.pooja_image).performClick();
        RecyclerView parts = shown(home, PoojaCategoryListFragment.class).getView().findViewById(R.id.pooja_list);
        waitTexts(parts, "Satyanarayan Katha");
        row(parts, 0).findViewById(R.id.pooja_listing_default_img).performClick();
        // Tapping this part leads to an alert with the coming-soon text, which Session.alert looks
        // for on home.
        Session.alert(home, home.getString(R.string.coming_soon));
    }
}
