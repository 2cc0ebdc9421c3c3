package com.quavidor.shakti.ui.misc;

import static com.quavidor.shakti.AppRunner.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ServerCalls;
import com.quavidor.shakti.ui.home.HomeActivity;

/** What these jobs wait for: the server's unread count, the next activity the app starts. */
final class Steps {

    private Steps() {
    }

    /** The unread count the server has for this user now (count variant). */
    static int serverUnread(HomeActivity home) {
        NetworkManager.getInstance(home).getNotifications(home, 0, ServerCalls.expect(), true, ServerCalls.TAG);
        return ServerCalls.envelope().getCount();
    }

    /** The next activity the app asked the system to start. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's queue, so the lambda keeps it
        // in a one-slot array, since a lambda cannot assign a local. A second call would return
        // the following start or null.
        waitUntil("an activity start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
