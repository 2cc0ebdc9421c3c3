/*
 * Models a scripture chapter as a MediaModel with a name, banner, Scripture, artists, a bookmark
 * flag and a bookmark time. It can be stored in and rebuilt from a database row through
 * getContentValues and buildMedia, which use the same column names, and it can be passed as a
 * Parcelable, though only the name crosses a parcel.
 */
package com.quavidor.shakti.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class Chapter extends MediaModel implements Parcelable {

    private String banner;
    private String type = "chapter";
    private Scripture scripture;
    private String name;
    private boolean bookmarked;
    private ArrayList<Artist> artists;

    /**
     * Holds the bookmark time, read and written through getBookMarkTime and setBookMarkTime.
     */
    private int position;
    private boolean shouldContinuePlaying;


    public Chapter() {
    }

    /**
     * Reads back only the name, matching writeToParcel; every other field is left at its default
     * after unparcelling.
     */
    public Chapter(Parcel in) {
        this.name = in.readString();
    }

    public boolean shouldContinuePlaying() {
        return shouldContinuePlaying;
    }

    public void setShouldContinuePlaying(boolean shouldContinuePlaying) {
        this.shouldContinuePlaying = shouldContinuePlaying;
    }

    public int getBookMarkTime() {
        return position;
    }

    public void setBookMarkTime(int position) {
        this.position = position;
    }

    public Scripture getScripture() {
        return scripture;
    }

    public String getBanner() {
        return banner;
    }

    public String getName() {
        return name;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    /**
     * Returns "" rather than null when no Scripture is set, so a missing Scripture gives an empty
     * art URI.
     */
    public String getBackground() {
        if (scripture != null) {
            return scripture.getBackground();
        }
        return "";
    }

    @Override
    public String getMediaType() {
        // Falls back to "chapter" when type is null or empty.
        if (TextUtils.isEmpty(type)) {
            return "chapter";
        }
        return type;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the parent's ContentValues and adds the name, joined artist names, banner
        // and scripture name under the column names buildMedia reads back.
        ContentValues cv = super.getContentValues();
        cv.put("song_name", getName());
        cv.put("song_artist", getArtistName());
        cv.put("album_art_image", banner);
        cv.put("album_album_name", getScripturName());

        return cv;
    }

    @Override
    public void buildMedia(Cursor cursor) {
        super.buildMedia(cursor);
        name = cursor.getString(cursor.getColumnIndex("song_name"));

        // The stored artist string is already comma-joined, so after rebuilding, a single Artist
        // holds all the names.
        Artist artist = new Artist();
        artist.setName(cursor.getString(cursor.getColumnIndex("song_artist")));
        artists = new ArrayList<>();
        artists.add(artist);

        banner = cursor.getString(cursor.getColumnIndex("album_art_image"));

        // The new Scripture carries only the name, since the stored columns hold nothing else for
        // it.
        scripture = new Scripture();
        scripture.setName(cursor.getString(cursor.getColumnIndex("album_album_name")));
    }

    public String getArtistName() {
        String artist = "";
        // Joins names with ", " and skips the separator while the result is still empty: artists
        // A, B give "A, B", while "" then B give "B".
        if (artists != null && artists.size() > 0) {
            for (Artist anArtist : artists) {
                if (TextUtils.isEmpty(artist)) {
                    artist = anArtist.getArtistsName();
                } else {
                    artist += ", " + anArtist.getArtistsName();
                }
            }
        }

        return artist;
    }

    private String getScripturName() {
        // Null when no Scripture is set, so that column is then stored as null.
        if (scripture != null) {
            return this.scripture.getName();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

}
