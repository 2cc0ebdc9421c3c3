/*
 * SpecialCategoryVideo holds an id, a name and a list of Video items. getBannerUrl returns the
 * section field, not a field named for a banner.
 */
package com.quavidor.shakti.model;

import java.util.ArrayList;

public class SpecialCategoryVideo {

    public String getName() {
        return name;
    }

    public String get_id() {
        return _id;
    }

    private String _id;
    private String name;

    private ArrayList<Video> videos;

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public String getBannerUrl() {
        return section;
    }

    private String section;
}
