/*
 * SongModel is a media item that is saved to and loaded from a local database row, and rebuilds
 * its group-id list after loading. getContentValues adds name, joined artist names, thumbnail,
 * repeat text and the deity and story ids to the parent's columns. buildMedia reads those back
 * from a Cursor and then calls setMantraGroup. getMediaType folds the free-form type and a
 * special-edition story into a fixed set of lowercase labels.
 */
package com.quavidor.shakti.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class SongModel extends MediaModel implements Parcelable {


    public SongModel() {
    }

    /**
     * Must read in the same order writeToParcel writes. Name is the only value carried, so every
     * other field comes back at its default.
     */
    public SongModel(Parcel in) {
        name = in.readString();
    }

    public static final Creator<SongModel> CREATOR = new Creator<SongModel>() {
        @Override
        public SongModel createFromParcel(Parcel in) {
            return new SongModel(in);
        }

        @Override
        public SongModel[] newArray(int size) {
            return new SongModel[size];
        }
    };

    public String getTag() {
        return tag;
    }

    private String tag;

    public String getRepeatText() {
        return repeatText;
    }

    private String repeatText;
    private Integer repeat;
    private String groupName;
    private ArrayList<String> groupIds;
    private ArrayList<MantraGroupIds> mantraGroupIds = new ArrayList<>();
    private Deity deity;
    /**
     * Defaults to "on-demand". buildMedia overwrites it with the media_type column, which may be
     * null.
     */
    private String type = "on-demand";

    public Integer getRepeat() {
        return repeat;
    }

    public String getGroupName() {
        return groupName;
    }

    public Deity getDeity() {
        return deity;
    }

    public String getType() {
        return type;
    }


    public String getThumbnail() {
        return thumbnail;
    }

    private String thumbnail;

    public SongStory getSongStory() {
        return story;
    }

    private SongStory story;

    private ArrayList<MenuItem> items = new ArrayList<>();

    public ArrayList<String> getGroupIds() {
        return groupIds;
    }

    public ArrayList<MantraGroupIds> getMantraGroupIds() {
        return mantraGroupIds;
    }

    public void setMantraGroupIds(ArrayList<MantraGroupIds> mantraGroupIds) {
        this.mantraGroupIds = mantraGroupIds;
    }

    /**
     * Appends one MantraGroupIds per entry of groupIds and marks each favorited when
     * getIsGroupFavorited() is true. It does nothing when groupIds is null. The list is not
     * cleared first, so a second call adds every id again.
     */
    public void setMantraGroup() {

        if (getGroupIds() == null) return;
        for (String id : getGroupIds()) {
            MantraGroupIds ids = new MantraGroupIds();
            ids.set_id(id);
            if (getIsGroupFavorited())
                ids.setFavorited(true);
            getMantraGroupIds().add(ids);
        }
    }

    @Override
    public String getMediaType() {

        // A null or empty type returns "on-demand" before the story is checked, so a
        // special-edition story is ignored in that case.
        if (TextUtils.isEmpty(type))
            return "on-demand";

        // A special-edition story wins over type: type "mantra" with story type "Special-Edition"
        // yields "special-edition".
        if (story != null && story.getType() != null && story.getType().equalsIgnoreCase("special-edition")) {
            return "special-edition";
        }

        // Matching ignores case and returns the lowercase label, so "AARTI" gives "aarti". Any
        // unlisted text falls through to "on-demand".
        if (type.equalsIgnoreCase("mantra")) {
            return "mantra";
        } else if (type.equalsIgnoreCase("stotra")) {
            return "stotra";
        } else if (type.equalsIgnoreCase("aarti")) {
            return "aarti";
        } else if (type.equalsIgnoreCase("pravachan")) {
            return "pravachan";
        } else if (type.equalsIgnoreCase("special-edition")) {
            return "special-edition";
        }else if (type.equalsIgnoreCase("chanting")) {
            return "chanting";
        }else if (type.equalsIgnoreCase("instrumental")) {
            return "instrumental";
        }else if (type.equalsIgnoreCase("meditation")) {
            return "meditation";
        }else if (type.equalsIgnoreCase("yoga")) {
            return "yoga";
        }


        return "on-demand";
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("song_name", name);
        contentValues.put("song_artist", getArtistName());
        contentValues.put("album_art_image", thumbnail);
        contentValues.put("album_album_name", "");
        contentValues.put("mantra_repeat", repeatText);

        // deity_id and story_id are written only when those objects exist, so a row may lack them.
        if (getDeity() != null)
            contentValues.put("deity_id", getDeity().getDeityId());

        if (getSongStory() != null)
            contentValues.put("story_id", getSongStory().get_id());

        return contentValues;
    }

    @Override
    public void buildMedia(Cursor cursor) {

        super.buildMedia(cursor);

        name = cursor.getString(cursor.getColumnIndex("song_name"));

        // The row holds only the comma-joined artist text, so artists becomes a one-element list
        // holding an Artist given that text.
        Artist artist = new Artist();
        artist.setName(cursor.getString(cursor.getColumnIndex("song_artist")));

        artists = new ArrayList<>();
        artists.add(artist);

        thumbnail = cursor.getString(cursor.getColumnIndex("album_art_image"));
        type = cursor.getString(cursor.getColumnIndex("media_type"));
        repeatText = cursor.getString(cursor.getColumnIndex("mantra_repeat"));

        // A new Deity is always created, so getDeity() is non-null after loading even when
        // deity_id is null.
        deity = new Deity();
        deity.set_id(cursor.getString(cursor.getColumnIndex("deity_id")));

        // An existing story is kept and only its id is replaced. Its type, and with it the
        // special-edition result of getMediaType, survives a reload.
        if (story == null)
            story = new SongStory();

        story.set_id(cursor.getString(cursor.getColumnIndex("story_id")));

        // mantraGroupIds is appended to, not reset, so loading the same object twice repeats its
        // entries.
        setMantraGroup();
    }

    /**
     * Joins each artist's getArtistsName() with ", ", so "A" and "B" give "A, B". It returns ""
     * for a null or empty list. While the running text is empty, a name replaces it instead of
     * being appended, so "" then "B" gives "B".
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

    public String getName() {
        return name;
    }

    private String name;

    public ArrayList<Artist> getArtists() {
        return artists;
    }

    private ArrayList<Artist> artists;

    public boolean isOfflined() {
        return isOfflined;
    }

    private boolean isOfflined;


    public ArrayList<MenuItem> getItems() {
        return items;
    }

    public String getHlsURL() {
        return hlsURL;
    }

    private String hlsURL;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
