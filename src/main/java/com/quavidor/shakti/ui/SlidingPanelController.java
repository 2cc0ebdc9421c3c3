/*
 * Lets callers collapse or expand a sliding panel and ask whether it is currently expanded.
 */
package com.quavidor.shakti.ui;

public interface SlidingPanelController {

    void collapsePanel();

    void expandPanel();

    boolean isExpanded();
}
