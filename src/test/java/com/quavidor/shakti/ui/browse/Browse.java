package com.quavidor.shakti.ui.browse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.VolleyManager;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.splashscreen.SplashScreenActivity;
import com.quavidor.shakti.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        REQUESTS.clear();
        WallpaperShadow.reset();
        HomeActivity home = AppRunner.startToHome();
        queue(home).addRequestFinishedListener(request -> REQUESTS.add(request.getUrl()));
        RecyclerView tiles = home.findViewById(R.id.home_screen_recycler_view);
        AppRunner.waitUntil("the home tiles", () -> tiles.getAdapter().getItemCount() > 0);
        return home;
    }

    /** The user opens the app again from the launcher (signed in already: no first-run dialog). */
    static HomeActivity reopen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        HomeActivity home = AppRunner.follow(splash, HomeActivity.class);
        AppRunner.idle();
        return home;
    }

    /** The queue every NetworkManager request goes through. */
    private static RequestQueue queue(HomeActivity home) {
        try {
            Field field = NetworkManager.class.getDeclaredField("mVolleyManager");
            field.setAccessible(true);
            return ((VolleyManager) field.get(NetworkManager.getInstance(home))).getRequestQueue();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The requests made so far whose URL contains every part. */
    static List<String> requests(String... parts) {
        synchronized (REQUESTS) {
            return REQUESTS.stream().filter(url -> {
                for (String part : parts) {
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

    /** Taps the home tile of the category with this name (tiles are pictures, in the server's order). */
    static void tapTile(HomeActivity home, String name) {
        List<CategoryListResponse> categories = Utils.getCategoryResponse(home);
        int position = -1;
        for (int i = 0; i < categories.size(); i++) {
            if (name.equals(categories.get(i).getName())) {
                position = i;
            }
        }
        if (position < 0) {
            fail("no tile " + name);
        }
        clickRow(home.findViewById(R.id.home_screen_recycler_view), position);
    }

    /** Scrolls a list to a row and taps it. */
    static void clickRow(RecyclerView list, int position) {
        View row = AppRunner.row(list, position);
        row.performClick();
        AppRunner.idle();
    }

    /** Waits until a fragment of this type is added (at any depth) with its view, and returns it. */
    static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        AppRunner.waitUntil(type.getSimpleName(), () -> {
            F f = find(activity.getSupportFragmentManager(), type);
            return f != null && f.getView() != null && f.isResumed();
        });
        return find(activity.getSupportFragmentManager(), type);
    }

    static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                F child = find(f.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    static List<String> texts(View root) {
        return AppRunner.visibleTexts(root);
    }

    /** Waits until the view shows each of these texts. */
    static void waitTexts(View root, String... texts) {
        AppRunner.waitUntil("texts " + String.join(", ", texts) + " in " + root, () -> {
            List<String> shown = texts(root);
            for (String text : texts) {
                if (!shown.contains(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Taps the visible view showing this text (or its nearest clickable parent). */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no visible text " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.idle();
    }

    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every row the list holds (scrolling through it). */
    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(texts(AppRunner.row(list, i)));
        }
        return texts;
    }

    /** The text of the view with this id in every row of the list. */
    static List<String> titles(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = AppRunner.row(list, i).findViewById(id);
            texts.add(title == null ? null : title.getText().toString());
        }
        return texts;
    }

    /** Waits for the app's alert with this title and taps its positive (true) or negative (false) button. */
    static void answerAlert(FragmentActivity activity, String title, boolean positive) {
        AlertDialogFragment[] alert = new AlertDialogFragment[1];
        AppRunner.waitUntil("the alert " + title, () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlertDialogFragment && f.isAdded() && ((AlertDialogFragment) f).getDialog() != null
                        && title.contentEquals(((TextView) ((AlertDialogFragment) f).getDialog()
                        .findViewById(R.id.alert_title)).getText())) {
                    alert[0] = (AlertDialogFragment) f;
                }
            }
            return alert[0] != null;
        });
        alert[0].getDialog().findViewById(positive ? R.id.alert_positive_action : R.id.alert_negative_action)
                .performClick();
        AppRunner.idle();
    }

    /** Scrolls a ListView to the row that shows this text and taps it. */
    static void clickListRow(ListView list, String text) {
        AppRunner.waitUntil("rows in " + list, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            list.setSelection(position);
            AppRunner.idle();
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row != null && texts(row).contains(text)) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppRunner.idle();
                return;
            }
        }
        fail("no row " + text);
    }
}
