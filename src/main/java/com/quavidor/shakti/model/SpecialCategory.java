/*
 * SpecialCategory holds a category's name, id, banner and song and video counts. getSongLength and
 * getVideoLength return those counts, which are 0 when unset.
 */
package com.quavidor.shakti.model;

public class SpecialCategory {


    String name;

    String _id;

    String banner;

    int songCount;
    int videoCount;

    public String getName() {
        return name;
    }

    public String get_id() {
        return _id;
    }

    public String getBanner() {
        return banner;
    }

    public int getSongLength() {
        return songCount;
    }

    public int getVideoLength() {
        return videoCount;
    }
}
