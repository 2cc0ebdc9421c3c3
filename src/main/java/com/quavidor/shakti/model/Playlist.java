package com.quavidor.shakti.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A user playlist of audio or video items. The songs are MediaModel, so the server's items go
 * through MediaModelAdapter like any other media list.
 */
public class Playlist extends MediaModel implements Parcelable {

    private String name;

    /**
     * Server key "songs" ("content" is read too). Starts empty rather than null, since callers
     * iterate it without a null check.
     */
    @SerializedName(value = "songs", alternate = {"content"})
    private ArrayList<MediaModel> content = new ArrayList<>();

    public Playlist() {
    }

    /**
     * Read order must match writeToParcel: id, name, favourite flag, songs. The songs come back
     * through their own Parcelable classes (SongModel, Chapter, Video).
     */
    protected Playlist(Parcel in) {
        setId(in.readString());
        name = in.readString();
        setFavorited(in.readByte() != 0);
        content = in.readArrayList(MediaModel.class.getClassLoader());
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ArrayList<MediaModel> getSongs() {
        return content;
    }

    public void setContent(ArrayList<MediaModel> content) {
        this.content = content;
    }

    @Override
    public String getMediaType() {
        return "playlist";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(name);
        dest.writeByte((byte) (isFavorited() ? 1 : 0));
        dest.writeList(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
