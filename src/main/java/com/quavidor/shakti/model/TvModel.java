/*
 * TvModel is a media item whose getMediaType always returns "tv". It holds availability numbers, a
 * metadata URL, an active flag and a TvMeta that can be replaced.
 */
package com.quavidor.shakti.model;

import android.content.ContentValues;

import java.util.List;

public class TvModel extends MediaModel {
    @Override
    public String getMediaType() {
        return "tv";
    }

    public List<Integer> getAvailability() {
        return availability;
    }

    private List<Integer> availability;


    public TvModel() {
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    private String createdTimestamp;

    public String getMetadataURL() {
        return metadataURL;
    }

    private String metadataURL;

    public boolean isActive() {
        return isActive;
    }

    private boolean isActive;

    public TvMeta getTvMeta() {
        return tvMeta;
    }

    public void setTvMeta(TvMeta tvMeta){
        this.tvMeta = tvMeta;
    }

    private TvMeta tvMeta;





    /**
     * Returns null instead of a ContentValues, so any caller that stores media has to handle null.
     */
    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
