package com.quavidor.shakti;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A test of the app against the replacement server: a new app process each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void newProcess() {
        // The process state is reset first; server() then sets API_HOST again, undoing any change
        // a previous test made.
        AppRunner.freshProcess();
        server = AppRunner.server();
    }

    @After
    public void endProcess() throws InterruptedException {
        AppRunner.endProcess();
    }
}
