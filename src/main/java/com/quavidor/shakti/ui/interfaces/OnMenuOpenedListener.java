/*
 * Reports with a flag whether a menu was opened (true) or closed (false).
 */
package com.quavidor.shakti.ui.interfaces;

public interface OnMenuOpenedListener {
    void onMenuOpened(boolean opened);
}
