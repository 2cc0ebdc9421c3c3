/*
 * Carries the preferred-language value from a language update response.
 */
package com.quavidor.shakti.model;

public class LanguageUpdateResponse {
    private String languagePrefered;

    public String getLanguagePrefered() {
        return languagePrefered;
    }
}
