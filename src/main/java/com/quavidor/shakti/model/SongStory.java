/*
 * SongStory holds a story's name, type and id. SongModel reads type for its special-edition check
 * and sets only the id when loading.
 */
package com.quavidor.shakti.model;

public class SongStory {


    private String type;

    public String getName() {
        return name;
    }

    private String name;

    public void set_id(String _id) {
        this._id = _id;
    }

    private String _id;

    public String get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }
}
