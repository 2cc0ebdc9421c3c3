/*
 * Holds one deity's details as Gson fills them from JSON, and carries part of them between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel move the same nine values
 * in the same order: picture, thumbnail, videoCount, audioCount, createdTimestamp, _id, name,
 * banner and tabs. Other fields, such as bhajan, tv, featured, filters and mainTabs, are set only
 * by Gson or, where one exists, a setter.
 */
package com.quavidor.shakti.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeityDetail implements Parcelable {
    private String picture;
    private Bhajan bhajan;
    private String thumbnail;
    private String name;
    private int videoCount;
    private int audioCount;
    private String createdTimestamp;
    private String _id;
    private boolean featured;
    private String banner;
    private TvModel tv;
    private String radioBackground;
    private boolean isPravachan;

    /**
     * Reads must mirror writeToParcel exactly. Changing the order on either side shifts every
     * later value into the wrong field.
     */
    protected DeityDetail(Parcel in) {
        picture = in.readString();
        thumbnail = in.readString();
        videoCount = in.readInt();
        audioCount = in.readInt();
        createdTimestamp = in.readString();
        _id = in.readString();
        name = in.readString();
        banner = in.readString();
        tabs = in.createStringArrayList();

    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel. It delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<DeityDetail> CREATOR = new Creator<DeityDetail>() {
        @Override
        public DeityDetail createFromParcel(Parcel in) {
            return new DeityDetail(in);
        }

        @Override
        public DeityDetail[] newArray(int size) {
            return new DeityDetail[size];
        }
    };

    public Bhajan getBhajan() {
        return bhajan;
    }

    public void setBhajan(Bhajan bhajan) {
        this.bhajan = bhajan;
    }

    /**
     * Gson fills this from the JSON key sections, not from the field name.
     */
    @SerializedName("sections")
    public ArrayList<MainTabs> mainTabs;

    /**
     * Every field starts at its default of null, 0 or false until Gson or a setter assigns it.
     */
    public DeityDetail() {
    }

    public String getPicture() {
        return picture;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public String get_id() {
        return _id;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    public boolean isFeatured() {
        return featured;
    }

    public String getBanner() {
        return banner;
    }

    public TvModel getTv() {
        return tv;
    }

    public void setTv(TvModel tv) {
        this.tv = tv;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getRadioBackground() {
        return radioBackground;
    }

    private ArrayList<String> tabs;

    public ArrayList<String> getTabs() {
        return tabs;
    }

    private ArrayList<Filter> filters;

    public ArrayList<Filter> getFilters() {
        return filters;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picture);
        dest.writeString(thumbnail);
        dest.writeInt(videoCount);
        dest.writeInt(audioCount);
        dest.writeString(createdTimestamp);
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(banner);
        // Written as a string list, so createStringArrayList on the read side returns a new list,
        // or null when tabs was null.
        dest.writeStringList(tabs);

    }

    public boolean isPravachan() {
        return isPravachan;
    }

    public void setIsPravachan(boolean isPravachan) {
        this.isPravachan = isPravachan;
    }
}
