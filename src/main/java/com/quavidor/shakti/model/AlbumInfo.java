/*
 * Maps a lighter album record with the same "_id", "createdTimestamp", "name" and "__v" keys as
 * Album, but without artists or story.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

public class AlbumInfo {

    @SerializedName(value ="_id")
    public String albumId;
    @SerializedName(value ="createdTimestamp")
    public String createdTimestamp;
    @SerializedName(value ="name")
    public String albumName;
    @SerializedName(value ="__v")
    public String v;
}
