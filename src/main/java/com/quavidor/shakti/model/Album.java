/*
 * Maps an album record from JSON through Gson's SerializedName keys, including its artists, a
 * nested story reference, a thumbnail and a filter string.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Album {

    @SerializedName(value ="_id")
    public String albumId;
    @SerializedName(value ="createdTimestamp")
    public String createdTimestamp;
    @SerializedName(value ="name")
    public String albumName;
    @SerializedName(value ="type")
    public ArrayList<String> type;
    @SerializedName(value ="story")
    public AlbumStory story;
    @SerializedName(value ="__v")
    public String v;
    @SerializedName(value ="artists")
    public ArrayList<Artist> artistsList;
    /**
     * Filled from the "contentCount" key, and stays 0 when that key is absent.
     */
    @SerializedName(value ="contentCount")
    public int trackCount;
    @SerializedName(value ="mediaType")
    public String mediaType;
    @SerializedName(value ="thumbnail")
    public String thumbnail;
    @SerializedName(value ="filter")
    public String filter;

    /**
     * Non-static inner class holding just the story's id and name under the "_id" and "name" keys.
     */
    public class AlbumStory {
        @SerializedName(value ="_id")
        public String storyId;
        @SerializedName(value ="name")
        public String storyName;
    }
}
