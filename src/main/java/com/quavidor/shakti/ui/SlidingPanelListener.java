/*
 * Callbacks for a sliding player panel: collapsed, expanded, closed, and each slide step with its
 * offset and the panel view.
 */
package com.quavidor.shakti.ui;

import android.view.View;

public interface SlidingPanelListener {
    public void onPlayerCollapsed();

    public void onPlayerExpanded();

    public void onPlayerSlide(float slideOffset, View panel);

    void onPlayerClosed();
}
