/*
 * Maps a JSON object with an id, a link, a filter, a name and three lists, and carries part of it
 * as a Parcelable. Gson renames _id, htmlLink and the list keys to the fields below. Only storyId,
 * detailUrl, filter and name cross the parcel, in that order on both sides. filterList, tabs and
 * sectionsList are set by Gson alone.
 */
package com.quavidor.shakti.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Mahurat implements Parcelable {

    @SerializedName("_id")
    public String storyId;

    @SerializedName("htmlLink")
    public String detailUrl;

    @SerializedName("filter")
    public String filter;

    @SerializedName("name")
    public String name;

    @SerializedName("filterList")
    public List<Filter> filterList;

    @SerializedName("tabs")
    public List<Filter> tabs;

    @SerializedName("sections")
    public List<MahuratItem> sectionsList;

    /**
     * Reads the four strings in the exact order writeToParcel writes them. Reordering either side
     * swaps values between fields.
     */
    protected Mahurat(Parcel in) {
        storyId = in.readString();
        detailUrl = in.readString();
        filter = in.readString();
        name = in.readString();
    }

    public static final Creator<Mahurat> CREATOR = new Creator<Mahurat>() {
        @Override
        public Mahurat createFromParcel(Parcel in) {
            return new Mahurat(in);
        }

        @Override
        public Mahurat[] newArray(int size) {
            return new Mahurat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storyId);
        dest.writeString(detailUrl);
        dest.writeString(filter);
        dest.writeString(name);
    }
}
