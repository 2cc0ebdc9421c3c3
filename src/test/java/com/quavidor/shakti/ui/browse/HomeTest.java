package com.quavidor.shakti.ui.browse;

import static com.quavidor.shakti.AppRunner.*;
import static com.quavidor.shakti.ui.browse.Browse.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.home.HomeScreenFragment;
import com.quavidor.shakti.util.Utils;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** The home category grid, and its cache when the server says the categories have not changed. */
public class HomeTest extends AppTest {

    @Test
    public void homeGridAndItsCache() {
        HomeActivity home = start();
        RecyclerView tiles = home.findViewById(R.id.home_screen_recycler_view);
        // Fifteen tiles, one for each category name below.
        assertEquals(15, tiles.getAdapter().getItemCount());
        List<String> names = Utils.getCategoryResponse(home).stream().map(CategoryListResponse::getName)
                .collect(Collectors.toList());
        assertEquals(List.of("Deities", "Scriptures", "Mantras", "Stotras", "Aartis", "Gita Pravachan", "Art of Living",
                "What's New", "Recommended", "Recommendations", "Downloads", "Favourites", "Thought of the Day",
                "Pooja", "Panchang"), names);
        // This stored categoryLastModified is what the second launch compares against the server's
        // value.
        assertEquals("2024-03-01T00:00:00.000Z", Utils.getCategoryLastModifiedDate(home));

        // The app opened again: the grid is asked for again; the server sends the same
        // categoryLastModified, so the app skips the body and shows the list it cached.
        HomeActivity again = reopen();
        // The categories request is still made; only its body is skipped.
        waitRequest("/api/v1/categories?categories=deity,mantra,aarti,scripture");
        HomeScreenFragment grid = shown(again, HomeScreenFragment.class);
        RecyclerView cached = grid.getView().findViewById(R.id.home_screen_recycler_view);
        // The count is polled because the cached list fills the grid only after the response comes
        // back.
        waitUntil("the cached tiles", () -> cached.getAdapter().getItemCount() == 15);
        // The empty layout stays hidden: the cached list counts as data.
        assertEquals(View.GONE, grid.getView().findViewById(R.id.empty_layout).getVisibility());
    }
}
