package com.quavidor.shakti.ui.misc;

import static com.quavidor.shakti.AppRunner.idle;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.NotificationModel;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the screens of these jobs: drawer rows, taps on texts, what a screen shows. */
final class Steps {

    private Steps() {
    }

    /** The drawer row (header included) showing {@code label}. */
    static int drawerRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppRunner.visibleTexts(list.getAdapter().getView(i, null, list)).contains(label)) {
                return i;
            }
        }
        fail("no drawer row " + label);
        return -1;
    }

    /** The texts the drawer row showing {@code label} shows now. */
    static List<String> drawerRowTexts(HomeActivity home, String label) {
        ListView list = home.findViewById(R.id.left_drawer_list);
        int position = drawerRow(list, label);
        return AppRunner.visibleTexts(list.getAdapter().getView(position, null, list));
    }

    /** Waits until a fragment of this type is resumed with its view (child fragments included). */
    static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        waitUntil(type.getSimpleName() + " shown", () -> find(activity.getSupportFragmentManager(), type) != null);
        return find(activity.getSupportFragmentManager(), type);
    }

    static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isResumed() && (f.getView() != null || f instanceof DialogFragment)) {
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

    /** Waits until the view shows each of these texts. */
    static void waitTexts(View root, String... texts) {
        waitUntil("texts " + String.join(", ", texts), () -> AppRunner.visibleTexts(root).containsAll(List.of(texts)));
    }

    /** Taps the visible view showing this text (or its nearest clickable parent). */
    static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no visible text " + text + " in " + AppRunner.visibleTexts(root), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

    /** Waits for an alert of the app and returns what its window shows. */
    static View alert(FragmentActivity activity) {
        return alert(activity, "");
    }

    /** Waits for an alert of the app showing this text and returns what its window shows. */
    static View alert(FragmentActivity activity, String text) {
        View[] shown = new View[1];
        waitUntil("an alert " + text, () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlertDialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    View window = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                    if (findText(window, text) != null) {
                        shown[0] = window;
                        return true;
                    }
                }
            }
            return false;
        });
        return shown[0];
    }

    /** The unread count the server has for this user now (E77, count variant). */
    static int serverUnread(HomeActivity home) {
        int[] count = {-1};
        NetworkManager.getInstance(home).getNotifications(home, 0, new ResponseCallback<GenericResponse<ArrayList<NotificationModel>>>() {
            @Override
            public void success(GenericResponse<ArrayList<NotificationModel>> response) {
                count[0] = response.getCount();
            }

            @Override
            public void failure(ErrorResponse error) {
            }
        }, true, "test");
        waitUntil("the server's count", () -> count[0] >= 0);
        return count[0];
    }

    /** The next activity the app asked the system to start. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("an activity start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
