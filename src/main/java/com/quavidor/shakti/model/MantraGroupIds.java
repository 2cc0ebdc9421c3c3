/*
 * Holds an id and a favorited flag. The id is read with getId but written with set_id.
 */
package com.quavidor.shakti.model;

public class MantraGroupIds {
    private String _id;
    private boolean favorited;

    public String getId() {
        return _id;
    }

    public void set_id(String val) {
        _id = val;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }
}
