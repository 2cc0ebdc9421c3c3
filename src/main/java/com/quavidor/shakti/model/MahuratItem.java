/*
 * Maps one entry of a sections list from JSON. Besides flags such as isContentAvailable and
 * isTapable and an int identifier, it has several image strings. Gson stores htmlLink as detailUrl
 * and _id as storyId.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

public class MahuratItem {
    @SerializedName("htmlLink")
    public String detailUrl;

    @SerializedName("isContentAvailable")
    public boolean isContentAvailable;

    @SerializedName("_id")
    public String storyId;

    @SerializedName("filter")
    public String filter;

    @SerializedName("name")
    public String name;

    @SerializedName("picture")
    public String picture;

    @SerializedName("type")
    public String type;

    @SerializedName("isTapable")
    public boolean isTapable;

    @SerializedName("identifier")
    public int identifier;

    @SerializedName("banner")
    public String banner;

    @SerializedName("sectionImage")
    public String sectionImage;
}
