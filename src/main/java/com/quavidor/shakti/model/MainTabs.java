/*
 * Maps one tab entry from JSON. Gson stores _id as sectionId and name as text, alongside filter,
 * the isActive flag and banner.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

public class MainTabs {
    @SerializedName("filter")
    public String filter;

    @SerializedName("_id")
    public String sectionId;

    @SerializedName("name")
    public String text;

    @SerializedName("isActive")
    public boolean isActive;

    @SerializedName("banner")
    public String banner;

}
