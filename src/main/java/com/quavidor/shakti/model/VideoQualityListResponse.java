package com.quavidor.shakti.model;

/**
 * One downloadable quality of a video: its label, resolution ("WxH", sent back on download) and
 * file size.
 */
public class VideoQualityListResponse {
    private String quality;
    /**
     * Kept as the string received; it is sent back as is, never parsed into numbers.
     */
    private String resolution;
    private String size;

    public String getQuality() {
        return quality;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSize() {
        return size;
    }
}
