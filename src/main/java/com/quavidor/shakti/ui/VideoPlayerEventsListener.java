/*
 * Passes a configuration change to a listener together with an integer mode supplied by the
 * caller.
 */
package com.quavidor.shakti.ui;

import android.content.res.Configuration;

public interface VideoPlayerEventsListener {
    public void onConfigurationChange(Configuration newConfig, int newMode);
}
