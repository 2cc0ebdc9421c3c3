/*
 * Models a deity with id, name, thumbnail, banner, text, a featured flag and a selection flag, and
 * can travel as a Parcelable. Only thumbnail, id, name and banner are written to a parcel, so
 * deityText, featured and the selection flag come back as null or false after unparcelling.
 */
package com.quavidor.shakti.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Deity implements Parcelable {
    private String _id;
    private String thumbnail;
    private String name, deityText, banner;
    private boolean isSelected, featured;


    public Deity() {
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads thumbnail, _id, name and banner in exactly the order writeToParcel writes them;
     * changing one order without the other would shift the values into the wrong fields.
     */
    public Deity(Parcel in) {
        this.thumbnail = in.readString();
        this._id = in.readString();
        this.name = in.readString();
        this.banner = in.readString();
    }

    public boolean isFeatured() {
        return featured;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * Exposes the _id field under a different name; set_id writes it.
     */
    public String getDeityId() {
        return _id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getDeityText() {
        return deityText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbnail);
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.banner);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Deity> CREATOR = new Creator<Deity>() {
        @Override
        public Deity createFromParcel(Parcel source) {
            return new Deity(source);
        }

        @Override
        public Deity[] newArray(int size) {
            return new Deity[size];
        }
    };
}
