package com.quavidor.shakti.model;

/**
 * Stream address returned by /{kind}/{id}/play.
 */
public class PlayUrl {
    /**
     * The field name, capitals included, is the JSON key.
     */
    private String playURL;

    public String getPlayURL() {
        return playURL;
    }
}
