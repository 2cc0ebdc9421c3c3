package com.quavidor.shakti.ui.library;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.SongsAdapter;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.search.SearchFragment;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * What a user of the library screens does (drawer rows, search, list rows and their menus, alerts)
 * and the host's part those jobs need (window focus).
 */
final class Library {

    /**
     * Holds static steps only; never instantiated.
     */
    private Library() {
    }

    /** From the launcher to home, its window shown and focused. */
    static HomeActivity start() {
        HomeActivity home = AppRunner.startToHome();
        // Without focus, pop-ups such as the suggestion list never show.
        focus(home);
        return home;
    }

    /** Taps search in the toolbar, types the query into the search field and presses search. */
    static SearchFragment search(HomeActivity home, String query) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search_button));
        SearchFragment search = AppRunner.shown(home, SearchFragment.class);
        type(search, query);
        return search;
    }

    static void type(SearchFragment search, String query) {
        AutoCompleteTextView field = search.getView().findViewById(R.id.edittext_search);
        // The field takes focus before text is set; the IME search action then runs the query.
        field.requestFocus();
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The list item behind the row that shows this title. */
    static MediaModel item(View row) {
        // The row must be a direct child of a RecyclerView, or the cast fails.
        RecyclerView list = (RecyclerView) row.getParent();
        Object adapter = list.getAdapter();
        int position = list.getChildAdapterPosition(row);
        // SongsAdapter is read directly; any other adapter needs a public no-argument
        // getAdapterData, else the lookup ends in an AssertionError.
        if (adapter instanceof SongsAdapter) {
            return ((SongsAdapter) adapter).getAdapterData().get(position);
        }
        try {
            return (MediaModel) ((List<?>) adapter.getClass().getMethod("getAdapterData").invoke(adapter)).get(position);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String userId(HomeActivity home) {
        return PreferenceUtils.getUserId(home);
    }

    /**
     * From the start, a subscriber signs in with their phone: the drawer's "Sign in" row, the
     * phone button, the number typed on the phone sign-in screen; the app opens a new home.
     */
    static HomeActivity signedInSubscriber(BackendServer server) {
        String number = Session.phoneDigits();
        // The server knows phone users by "+91" followed by the digits typed.
        server.setSubscribed("+91" + number, true);
        HomeActivity signedIn = Session.signInByPhone(start(), number);
        focus(signedIn);
        // Both flags are awaited, since sign-in and the subscription check can finish in either
        // order.
        AppRunner.waitUntil("a subscribed session", () -> Utils.getIsUserSubscribed(signedIn) && PreferenceUtils.isUserLoggedIn(signedIn));
        return signedIn;
    }

    /**
     * From the start, the user subscribes elsewhere (the server marks them), leaves the app and
     * comes back: the app's next requests carry the server's "subscribed" header.
     */
    static HomeActivity startSubscribed(BackendServer server) {
        HomeActivity home = start();
        // The server marks the id the app already holds, so the change is learned only on the next
        // requests.
        server.setSubscribed(userId(home), true);
        // As the system pauses and resumes an activity (what Robolectric's ActivityController does).
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "back to the app"));
        // The subscription reaches the app only through a response after the resume, so it is
        // awaited.
        AppRunner.waitUntil("the app to learn of the subscription", () -> Utils.getIsUserSubscribed(home));
        return home;
    }

    /** A guest searches "Ganesh Aarti" and taps this item of its row's menu: the app asks them to sign in first. */
    static HomeActivity guestRefused(int menuItem) {
        HomeActivity home = start();
        AppRunner.tapInMenu(rowIn(search(home, "Ganesh Aarti").getView(), "Ganesh Aarti"), menuItem);
        // The sign-in demand must show as an alert, or the guest case fails here.
        assertTrue(alertTexts(home).contains(home.getString(R.string.login_mandatory)));
        return home;
    }

    /**
     * The host's part: the window manager shows the activity's window and gives it focus (the
     * Robolectric window starts hidden and unfocused, so pop-ups such as suggestion lists never show).
     */
    static void focus(FragmentActivity activity) {
        // Visibility is given before focus, as the window manager does for a newly shown window.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        AppRunner.settle();
    }

    /** The list in the top pop-up window (a drop-down or suggestion list) on screen. */
    static ListView popupList() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are walked from the last added back, so the topmost pop-up with a list wins;
        // hidden windows are skipped.
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<ListView> lists = AppRunner.views(windows.get(i), ListView.class);
            if (!lists.isEmpty() && windows.get(i).isShown()) {
                return lists.get(0);
            }
        }
        throw new AssertionError("no pop-up list on screen");
    }

    /** The row showing this text in any list under root, waiting for it. */
    static View rowIn(View root, String text) {
        // A one-slot array lets the lambda pass the matching row out.
        View[] found = new View[1];
        AppRunner.waitUntil("a row \"" + text + "\"", () -> {
            for (RecyclerView rows : AppRunner.views(root, RecyclerView.class)) {
                for (int i = 0; i < rows.getChildCount(); i++) {
                    // Only rows on screen count, and the first list and row that match are
                    // returned.
                    if (rows.getChildAt(i).isShown() && AppRunner.visibleTexts(rows.getChildAt(i)).contains(text)) {
                        found[0] = rows.getChildAt(i);
                        return true;
                    }
                }
            }
            return false;
        });
        // Set whenever the wait succeeds.
        return found[0];
    }

    /** Taps the pager tab titled so (case ignored) under root. */
    static void tab(View root, int title) {
        String wanted = root.getContext().getString(title);
        for (TextView text : AppRunner.views(root, TextView.class)) {
            // Case is ignored because tab titles may be shown upper-cased; the tap goes to the
            // text if it is clickable, else to its parent.
            if (text.isShown() && text.getText().toString().equalsIgnoreCase(wanted)) {
                ((View) (text.isClickable() ? text : text.getParent())).performClick();
                AppRunner.settle();
                return;
            }
        }
        throw new AssertionError("no tab " + wanted);
    }

    /** The alert the app shows last (AlertDialogFragment), or null. */
    static AlertDialogFragment alert(FragmentActivity activity) {
        AlertDialogFragment last = null;
        // Of all showing alerts, the one latest in fragment-manager order is returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment && ((AlertDialogFragment) f).getDialog() != null
                    && ((AlertDialogFragment) f).getDialog().isShowing()) {
                last = (AlertDialogFragment) f;
            }
        }
        return last;
    }

    /** Taps the last alert's positive or negative button. */
    static void answer(FragmentActivity activity, boolean positive) {
        // An alert must be showing; with none, alert returns null.
        alert(activity).getDialog().findViewById(positive ? R.id.alert_positive_action : R.id.alert_negative_action).performClick();
        AppRunner.settle();
    }

    static List<String> alertTexts(FragmentActivity activity) {
        AlertDialogFragment alert = alert(activity);
        // Returns an empty list rather than null, so callers can test contains directly.
        if (alert == null || alert.getDialog() == null) {
            return new ArrayList<>();
        }
        return AppRunner.visibleTexts(alert.getDialog().getWindow().getDecorView());
    }
}
