/*
 * Holds a single name and carries it between Android components as a Parcelable. writeToParcel
 * writes the name, and CREATOR rebuilds the object through the Parcel constructor, which reads it
 * back.
 */
package com.quavidor.shakti.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist of a song, chapter, video or album; only the name is kept.
 */
public class Artist implements Parcelable {

    private String name;

    public Artist() {
    }

    /**
     * Reads exactly one string to match the single writeString in writeToParcel. A new field must
     * go at the same position in both methods.
     */
    protected Artist(Parcel in) {
        name = in.readString();
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    public String getArtistsName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
