/*
 * Maps one horoscope entry from JSON. Gson renames _id, htmlLink and contentImage to the fields
 * below.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

public class HoroscopeItem {

    @SerializedName("_id")
    public String panchangId;

    @SerializedName("name")
    public String name;

    @SerializedName("htmlLink")
    public String detailUrl;

    @SerializedName("contentImage")
    public String imageUrl;

}
