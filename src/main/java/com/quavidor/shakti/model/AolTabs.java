/*
 * Maps a named group of AolPagerTab entries from JSON, keyed by "_id", with the "parentStory" key
 * stored as parentStoryId.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AolTabs {

    @SerializedName(value ="_id")
    public String id;
    @SerializedName(value ="name")
    public String name;
    @SerializedName(value ="tabs")
    public List<AolPagerTab> aolTabs;
    @SerializedName(value ="parentStory")
    public String parentStoryId;
}
