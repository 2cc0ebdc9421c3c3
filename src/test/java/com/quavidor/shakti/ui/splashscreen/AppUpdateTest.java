/*
 * Checks the version check at start-up. With the package's own version, the app stores "1.0" as
 * appVersion and shows no alert. With the package info rewritten to 0.9 before launch, a forced
 * update alert appears that cannot be dismissed, and its action opens the store. Pausing and
 * resuming the activity afterwards must bring up a new alert.
 */
package com.quavidor.shakti.ui.splashscreen;

import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.ui.login.Session.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app registers its version with the server and asks it about updates. */
public class AppUpdateTest extends AppTest {

    private static boolean alertShown(HomeActivity home) {
        // Any AlertDialogFragment among the activity's fragments counts, whatever its title.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theCurrentVersionIsRegisteredAndNoUpdateIsOffered() {
        HomeActivity home = AppRunner.startToHome();
        waitUntil("the version registered", () -> "1.0".equals(pref("appVersion")));
        // Idling after the version is stored gives a possible update alert time to appear before
        // its absence is asserted.
        AppRunner.idle();
        assertFalse(alertShown(home));
    }

    @Test
    public void aVersionBelowTheServersMinimumMustBeUpdated() {
        Application app = RuntimeEnvironment.getApplication();
        // an old install of the app: its version is below the server's minimum (1.0)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        HomeActivity home = AppRunner.startToHome();

        AlertDialogFragment update = Session.alert(home, "Update available");
        assertEquals("Please update the app to continue.", Session.text(update, R.id.alert_message));
        // Both dismiss controls are gone and the dialog cannot be cancelled, so the update action
        // is the only way out.
        assertEquals(View.GONE, update.getDialog().findViewById(R.id.alert_negative_action).getVisibility());
        assertEquals(View.GONE, update.getDialog().findViewById(R.id.cancel_button).getVisibility());
        assertFalse(update.isCancelable());
        Session.tap(update, R.id.alert_positive_action);
        assertEquals("market://details?id=com.quavidor.shakti", shadowOf(home).getNextStartedActivity().getDataString());
        // back from the store without updating: the app asks the server again and must be updated
        waitUntil("the update alert closed", () -> !update.isAdded());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming through Instrumentation stands for coming back from the store,
        // which triggers the second check.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        assertNotSame(update, Session.alert(home, "Update available"));
    }
}
