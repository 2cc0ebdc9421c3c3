package com.quavidor.shakti.ui.misc;

import static com.quavidor.shakti.AppRunner.idle;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.notification.NotificationsFragment;
import com.quavidor.shakti.ui.settings.SettingFragment;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** The notification inbox, its unread count, paging and read marking. */
public class NotificationsTest extends AppTest {

    /** The catalogue's notifications: more than one page of 15. */
    private static final int ALL = 17;

    /**
     * The list fills only after the server answers, so rows are waited for before any lookup.
     */
    private static RecyclerView list(HomeActivity home) {
        RecyclerView list = AppRunner.shown(home, NotificationsFragment.class).getView().findViewById(R.id.notification_list);
        waitUntil("notification rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The user scrolls the list by this much (down when positive). */
    private static void scroll(RecyclerView list, int dy) {
        list.scrollBy(0, dy);
        idle();
    }

    /** Taps the notification row at this position, after checking it shows this text. */
    private static void tap(RecyclerView list, int position, String text) {
        View row = AppRunner.row(list, position);
        assertTrue(AppRunner.visibleTexts(row).contains(text));
        row.findViewById(R.id.container).performClick();
        idle();
    }

    @Test
    public void readsTheInboxFromTheBell() {
        HomeActivity home = AppRunner.startToHome();
        String label = home.getString(R.string.notifications);
        // Before the inbox opens, all 17 count as unread in the drawer's badge.
        waitUntil("the unread badge", () -> Session.drawerTexts(home, label).contains(String.valueOf(ALL)));

        // The same path as a tap on the bell in the toolbar.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.notification_badge));
        RecyclerView list = list(home);
        // The first page stops at 15 of the 17.
        assertEquals(15, list.getAdapter().getItemCount());
        assertTrue(AppRunner.visibleTexts(AppRunner.row(list, 0)).contains("New aarti added: Ganesh Aarti"));

        // Scrolling to the end brings the second page; the tap on an unread one opens it and marks it read.
        AppRunner.row(list, 14);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == ALL);
        // This notification links to Settings, so the tap leaves the inbox.
        tap(list, 10, "Choose your download quality in Settings");
        AppRunner.shown(home, SettingFragment.class);
        // The badge and the server count are both checked; each drops by one, to 16.
        waitUntil("the badge after reading", () -> Session.drawerTexts(home, label).contains(String.valueOf(ALL - 1)));
        waitUntil("the read on the server", () -> Steps.serverUnread(home) == ALL - 1);
    }

    @Test
    public void pagingStopsAtTheEndAndReadOnesGoLast() {
        HomeActivity home = AppRunner.startToHome();
        Session.drawerRow(home, home.getString(R.string.notifications));
        RecyclerView list = list(home);
        // The second row, unread until this tap.
        tap(list, 1, "Today's Panchang is ready");
        waitUntil("the read on the server", () -> Steps.serverUnread(home) == ALL - 1);
        home.onBackPressed();
        idle();

        // The list comes again with the read one after the unread ones, and the pages end at 17.
        Session.drawerRow(home, home.getString(R.string.notifications));
        RecyclerView again = list(home);
        // Reaching the last row of the first page brings the second page.
        AppRunner.row(again, 14);
        waitUntil("the second page", () -> again.getAdapter().getItemCount() == ALL);
        // The read one now ends the first page of 15 instead of being second.
        assertTrue(AppRunner.visibleTexts(AppRunner.row(again, 14)).contains("Today's Panchang is ready"));
        // Repeated scrolls to the end and back must not load further pages or add rows; the count
        // stays 17.
        for (int i = 0; i < 3; i++) {
            scroll(again, 10_000);
            scroll(again, -10_000);
        }
        scroll(again, 10_000);
        assertEquals(ALL, again.getAdapter().getItemCount());
        // The last of the 17 rows is the last notification.
        assertTrue(AppRunner.visibleTexts(AppRunner.row(again, ALL - 1)).contains("Songs and aartis of Shiva"));
    }
}
