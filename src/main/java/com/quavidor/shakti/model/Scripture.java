/*
 * Carries one scripture's id, name, banner and background between Android components as a
 * Parcelable. All four are strings, written by writeToParcel and read back by the Parcel
 * constructor, reached through CREATOR, in one fixed order.
 */
package com.quavidor.shakti.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scripture (granth) whose chapters are listed by /chapters?scripture={_id}.
 */
public class Scripture implements Parcelable {

    private String _id;
    private String name;
    private String banner;
    private String background;

    /**
     * Leaves every field null until the setters run.
     */
    public Scripture() {
    }

    /**
     * Read order must match writeToParcel: _id, name, banner, background.
     */
    protected Scripture(Parcel in) {
        _id = in.readString();
        name = in.readString();
        banner = in.readString();
        background = in.readString();
    }

    public static final Creator<Scripture> CREATOR = new Creator<Scripture>() {
        @Override
        public Scripture createFromParcel(Parcel in) {
            return new Scripture(in);
        }

        @Override
        public Scripture[] newArray(int size) {
            return new Scripture[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * background has no setter, so on an object built with new Scripture() it stays null unless it
     * is filled by parsing or by a Parcel.
     */
    public String getBackground() {
        return background;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must also be read at the same position in the Parcel constructor, or
        // every later field shifts.
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(banner);
        dest.writeString(background);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }
}
