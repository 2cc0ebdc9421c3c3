package com.quavidor.shakti;

import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** A test of the app against the replacement server: a new app process each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void newProcess() {
        AppRunner.freshProcess();
        server = AppRunner.server();
    }

    /**
     * The process ends with the test: its windows are hidden at once, as a dead process's are, so
     * a reply that comes late can't draw them in the next test on a surface Robolectric let go of.
     */
    @After
    public void endProcess() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getViewRootImpl() != null) {
                ReflectionHelpers.setField(root.getViewRootImpl(), "mAppVisible", false);
            }
        }
    }
}
