/*
 * Video is a media item that saves to and loads from a database row like SongModel, with an added
 * type column. It carries its thumbnail, deity and name across a Parcel. getMediaType always
 * answers "video", whatever the type field holds.
 */
package com.quavidor.shakti.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class Video extends MediaModel implements Parcelable {


    /**
     * Reads thumbnail, deity and name in exactly the order writeToParcel writes them. Changing one
     * side without the other misreads the parcel.
     */
    protected Video(Parcel in) {
        thumbnail = in.readString();
        deity = in.readParcelable(Deity.class.getClassLoader());
        name = in.readString();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public Video() {

    }

    public String getType() {
        return type;
    }

    /**
     * Starts as "video", but buildMedia replaces it with the media_type column. getContentValues
     * stores it under "type".
     */
    private String type = "video";

    public Deity getDeity() {
        return deity;
    }

    private Deity deity;

    public String getThumbnail() {
        return thumbnail;
    }

    private String thumbnail;

    /**
     * transient, like isFromAlbum, so serializers that honour the modifier skip these fields.
     */
    public transient String albumId;

    public ArrayList<Artist> getArtists() {
        return artists;
    }

    private ArrayList<Artist> artists;

    public String getName() {
        return name;
    }

    private String name;

    private String videoResolution;


    public transient boolean isFromAlbum;

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("song_name", name);
        contentValues.put("song_artist", getArtistName());
        contentValues.put("album_art_image", thumbnail);
        contentValues.put("album_album_name", "");
        contentValues.put("type", getType());

        // deity_id is added only when a deity exists.
        if (getDeity() != null)
            contentValues.put("deity_id", getDeity().getDeityId());
        return contentValues;
    }

    @Override
    public void buildMedia(Cursor cursor) {
        super.buildMedia(cursor);

        // Any IllegalStateException from a cursor read is caught and printed. Fields read before
        // the failure keep their new values, and the rest keep their old ones.
        try {
            name = cursor.getString(cursor.getColumnIndex("song_name"));

            // The row holds only the joined artist text, so artists becomes a one-element list
            // with one Artist given that text.
            Artist artist = new Artist();
            artist.setName(cursor.getString(cursor.getColumnIndex("song_artist")));

            artists = new ArrayList<>();
            artists.add(artist);

            thumbnail = cursor.getString(cursor.getColumnIndex("album_art_image"));
            type = cursor.getString(cursor.getColumnIndex("media_type"));

            deity = new Deity();
            deity.set_id(cursor.getString(cursor.getColumnIndex("deity_id")));
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins names the same way as SongModel.getArtistName: separated by ", ", "" for a null or
     * empty list, and an empty running text is replaced rather than appended to.
     */
    public String getArtistName() {

        String artistName = "";

        if (artists != null && artists.size() > 0) {

            for (Artist artist : artists) {

                if (TextUtils.isEmpty(artistName)) {
                    artistName = artist.getArtistsName();
                } else {
                    artistName += ", " + artist.getArtistsName();
                }


            }
        }

        return artistName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail);
        // Deity has to be Parcelable here; flags are passed on to its own writeToParcel.
        dest.writeParcelable(deity, flags);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getMediaType() {
        return "video";
    }
}
