/*
 * SpecialCategoryAudio groups a section string, an id and a name with a list of MediaModel songs;
 * nothing in the class assigns these fields.
 */
package com.quavidor.shakti.model;

import java.util.ArrayList;

public class SpecialCategoryAudio {


    String section;
    String _id;
    String name;
    ArrayList<MediaModel> songs;

    public String getSection() {
        return section;
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<MediaModel> getSongs() {
        return songs;
    }
}
