/*
 * Checks two things. The FAQ from the drawer and the terms, privacy and about links in Settings
 * must each show a WebViewFragment whose web view loaded the URL in the matching string resource.
 * Rate us must start a market view intent for the app's own package. pageShown ties each check to
 * the right page by waiting for its title before reading the web view's last loaded URL.
 */
package com.quavidor.shakti.ui.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.fragmentwebview.WebViewFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.settings.SettingFragment;

import org.junit.Test;

/** The FAQ, terms, privacy and about pages, and rate us. */
public class PagesTest extends AppTest {

    /** The page the web view of the shown WebViewFragment was given. */
    private static String pageShown(HomeActivity home, int title) {
        // Waiting for the title makes sure the fragment read is the page just opened, not the one
        // shown before.
        WebViewFragment page = AppRunner.shown(home, WebViewFragment.class);
        AppRunner.waitTexts(page.getView(), home.getString(title));
        WebView web = page.getView().findViewById(R.id.webview_fragment_show_content);
        // The shadow records the URL given to the web view; nothing is fetched.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void faqFromTheDrawer() {
        HomeActivity home = AppRunner.startToHome();
        Session.drawerRow(home, home.getString(R.string.faq));
        assertEquals(home.getString(R.string.url_link_faq), pageShown(home, R.string.faq));
    }

    @Test
    public void settingsLinksOpenTheirPagesAndTheStore() {
        HomeActivity home = AppRunner.startToHome();
        SettingFragment settings = Session.open(home, R.string.settings, SettingFragment.class);

        settings.getView().findViewById(R.id.terms_of_use).performClick();
        assertEquals(home.getString(R.string.url_link_term_of_use), pageShown(home, R.string.terms_of_use));
        // After each back, settings is looked up again so the next click goes to the fragment now
        // shown.
        home.onBackPressed();
        settings = AppRunner.shown(home, SettingFragment.class);
        settings.getView().findViewById(R.id.privacy_policy).performClick();
        assertEquals(home.getString(R.string.url_link_privacy_policy), pageShown(home, R.string.privacy_policy));
        home.onBackPressed();
        settings = AppRunner.shown(home, SettingFragment.class);
        settings.getView().findViewById(R.id.about_us).performClick();
        assertEquals(home.getString(R.string.url_link_about_us), pageShown(home, R.string.about_us));
        home.onBackPressed();

        settings = AppRunner.shown(home, SettingFragment.class);
        settings.getView().findViewById(R.id.rate_us).performClick();
        Intent store = Steps.nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI must name this app's own package id, read from the running activity.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }
}
