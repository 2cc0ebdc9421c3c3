/*
 * Used at two levels: the list adapter passes a display label up to LanguageSelectionDialog, and
 * the dialog passes a code such as "en" to its host, plus onDismiss when it closes.
 */
package com.quavidor.shakti.ui.interfaces;

public interface OnLanguageSelectionListener {
    void onLanguageSelected(String language);
    void onDismiss();
}
