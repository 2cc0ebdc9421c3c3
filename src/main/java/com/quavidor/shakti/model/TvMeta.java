/*
 * TvMeta is the metadata a TvModel carries. It holds two parallel groups of ISRC, video, album and
 * artist names under the p_ and n_ prefixes, an album image path for the n_ group, and two int
 * counts.
 */
package com.quavidor.shakti.model;

public class TvMeta {

    public String getP_video_isrc() {
        return p_video_isrc;
    }

    public String getP_video_name() {
        return p_video_name;
    }

    public String getP_album_name() {
        return p_album_name;
    }

    public String getP_artist_name() {
        return p_artist_name;
    }

    public String getN_video_isrc() {
        return n_video_isrc;
    }

    public String getN_video_name() {
        return n_video_name;
    }

    public String getN_album_name() {
        return n_album_name;
    }

    public String getN_artist_name() {
        return n_artist_name;
    }

    public int getT_sec() {
        return t_sec;
    }

    /**
     * Returns b_sec; several getters here are named differently from their fields. Both ints read
     * 0 when unset.
     */
    public int getBalanceSeconds(){
        return b_sec;
    }

    public String getNextAlbumImagePath(){
        return n_album_image_path;
    }

    private String p_video_isrc;
    private String p_video_name;
    private String p_album_name;
    private String p_artist_name;

    private String n_video_isrc;
    private String n_video_name;
    private String n_album_name;
    private String n_artist_name;

    private String n_album_image_path;

    private int t_sec;
    private int b_sec;
}
