/*
 * Holds a horoscope name and its list of items, which Gson reads from the sections key.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Horoscope {
    @SerializedName("name")
    public String name;

    @SerializedName("sections")
    public ArrayList<HoroscopeItem> horoscopeList;

}
