package com.quavidor.shakti.ui.login;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.manager.DevoteTracker;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * AppTest for the sign-in and account jobs. AppTest drops the app's singletons after Robolectric
 * has created the application, so the tracker the application set up in onCreate is set up again.
 */
public abstract class AccountTest extends AppTest {

    @Before
    public void applicationStarted() {
        DevoteTracker.get().init(RuntimeEnvironment.getApplication());
    }
}
