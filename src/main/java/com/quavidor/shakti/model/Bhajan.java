package com.quavidor.shakti.model;

import android.content.ContentValues;

import java.util.List;

/**
 * Models a bhajan media item with its name, picture, radio background, timestamp, metadata URL and
 * availability list, plus a BhajanMeta holding present and next track details. BhajanMediaMetadata
 * reads that BhajanMeta, so when it is null the title, album and art fields come out as empty
 * strings.
 */
public class Bhajan extends MediaModel {

    private boolean isActive;
    private String bhajanName;
    private String type = "bhajan";
    private String picture;
    private String createdTimestamp;
    private String metadataURL;
    private String radioBackground;
    private List<Integer> availability;

    public List<Integer> getAvailability() {
        return availability;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getMetadataURL() {
        return metadataURL;
    }

    private BhajanMeta bhajanMeta;

    public BhajanMeta getBhajanMeta() {
        return bhajanMeta;
    }

    /**
     * Replaces the meta that BhajanMediaMetadata uses for title, album and art; passing null makes
     * those fields empty strings.
     */
    public void setBhajanMeta(BhajanMeta bhajanMeta) {
        this.bhajanMeta = bhajanMeta;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getRadioBackground() {
        return radioBackground;
    }

    public void setRadioBackground(String radioBackground) {
        this.radioBackground = radioBackground;
    }

    public String getBhajanName() {
        return bhajanName;
    }

    public void setBhajanName(String bhajanName) {
        this.bhajanName = bhajanName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String getMediaType() {
        return "bhajan";
    }
}
