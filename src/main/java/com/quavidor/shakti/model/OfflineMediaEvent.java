/*
 * Mutable record of one offline play, filled field by field through setters. Apart from id, no
 * field has a getter, so the values leave the object only through reflection over its fields.
 * Positions and times are kept as strings exactly as the caller formats them.
 */
package com.quavidor.shakti.model;

/**
 * One offline play, from start to stop, kept in offline_media_analytics.json until uploaded.
 * Fields are written by reflection, so the field names form the uploaded keys.
 */
public class OfflineMediaEvent {
    /**
     * The only non-string field and the only one with a getter. It stays 0 until setId is called.
     */
    private long id;
    /**
     * Renaming or removing any field here changes the key it is uploaded under, since the field
     * names form the keys.
     */
    private String songId;
    private String type;
    private String mediaType;
    private String user;
    private String analyticType;
    private String offlinedLocation;
    /**
     * Stored as given, with no check that the stop position or time comes after the start.
     */
    private String startPosition;
    private String startTime;
    private String stopPosition;
    private String stopTime;
    private String deityId;
    private String storyId;
    private String scriptureId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setAnalyticType(String analyticType) {
        this.analyticType = analyticType;
    }

    public void setOfflinedLocation(String offlinedLocation) {
        this.offlinedLocation = offlinedLocation;
    }

    public void setStartPosition(String startPosition) {
        this.startPosition = startPosition;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopPosition(String stopPosition) {
        this.stopPosition = stopPosition;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setDeityId(String deityId) {
        this.deityId = deityId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setScriptureId(String scriptureId) {
        this.scriptureId = scriptureId;
    }
}
