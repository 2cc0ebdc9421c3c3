/*
 * Maps one tab entry from JSON: its display text, a filter string and a banner.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

public class AolPagerTab {

    @SerializedName(value ="text")
    public String text;
    @SerializedName(value ="filter")
    public String filter;
    @SerializedName(value ="banner")
    public String banner;
}
