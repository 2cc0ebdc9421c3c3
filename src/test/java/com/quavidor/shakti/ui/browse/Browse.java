package com.quavidor.shakti.ui.browse;

import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.R;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.VolleyManager;
import com.quavidor.shakti.ui.home.HomeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** What a user does while browsing: taps tiles, rows and tabs, and reads what the screens show. */
final class Browse {

    /** The URLs of the requests the app has finished since {@link #start()}. */
    static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private Browse() {
    }

    /** From the launcher to the home grid, with the grid's tiles loaded. */
    static HomeActivity start() {
        // Clearing first keeps an earlier test's requests from matching this one's waits.
        REQUESTS.clear();
        WallpaperShadow.reset();
        HomeActivity home = AppRunner.startToHome();
        // Only requests that finish after this listener is added are recorded.
        queue(home).addRequestFinishedListener(request -> REQUESTS.add(request.getUrl()));
        RecyclerView tiles = home.findViewById(R.id.home_screen_recycler_view);
        AppRunner.waitUntil("the home tiles", () -> tiles.getAdapter().getItemCount() > 0);
        return home;
    }

    /** The user opens the app again from the launcher (signed in already: no first-run dialog). */
    static HomeActivity reopen() {
        HomeActivity home = AppRunner.follow(AppRunner.launch(), HomeActivity.class);
        AppRunner.idle();
        return home;
    }

    /** The queue every NetworkManager request goes through. */
    private static RequestQueue queue(HomeActivity home) {
        try {
            // Reads the private field by name; if it is renamed or missing, this throws
            // IllegalStateException.
            Field field = NetworkManager.class.getDeclaredField("mVolleyManager");
            field.setAccessible(true);
            return ((VolleyManager) field.get(NetworkManager.getInstance(home))).getRequestQueue();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The requests made so far whose URL contains every part. */
    static List<String> requests(String... parts) {
        // A synchronized list must be locked by hand while it is streamed.
        synchronized (REQUESTS) {
            return REQUESTS.stream().filter(url -> {
                for (String part : parts) {
                    // A URL matches only if it contains every part, in any order. With no parts,
                    // every URL matches.
                    if (!url.contains(part)) {
                        return false;
                    }
                }
                return true;
            }).collect(Collectors.toList());
        }
    }

    static void waitRequest(String... parts) {
        AppRunner.waitUntil("a request with " + String.join(", ", parts), () -> !requests(parts).isEmpty());
    }

    /** The texts of every row the list holds (scrolling through it). */
    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(AppRunner.visibleTexts(AppRunner.row(list, i)));
        }
        return texts;
    }

    /** The text of the view with this id in every row of the list. */
    static List<String> titles(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = AppRunner.row(list, i).findViewById(id);
            // Rows without that view give null, so the list keeps one entry per row.
            texts.add(title == null ? null : title.getText().toString());
        }
        return texts;
    }

    /** Scrolls a ListView to the row that shows this text and taps it. */
    static void clickListRow(ListView list, String text) {
        AppRunner.waitUntil("rows in " + list, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Selecting the position scrolls the row into view so it has a child view to read.
            list.setSelection(position);
            AppRunner.idle();
            // Child indexes count from the first visible row, not from the adapter's start.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row != null && AppRunner.visibleTexts(row).contains(text)) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppRunner.idle();
                return;
            }
        }
        // The test fails once every row has been checked without a match.
        fail("no row " + text);
    }
}
