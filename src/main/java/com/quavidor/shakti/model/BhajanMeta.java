/*
 * Holds track details in two sets of fields: those prefixed n_ are read through "Next" getters and
 * those prefixed p_ through "Present" getters, covering album name and image path, song name,
 * raag, taal and ISRC. The class has no setters or constructor, so nothing in it fills these
 * fields.
 */
package com.quavidor.shakti.model;

public class BhajanMeta {

    private int t_sec,b_sec;
    private String n_album_name,n_album_image_path,
            n_song_raag,n_song_name,n_song_taal,n_song_isrc;

    private String p_song_raag, p_song_name,
            p_song_taal, p_song_isrc,
            p_album_name, p_album_image_path,p_album_image;

    public String getNextAlbumName() {
        return n_album_name;
    }

    public String getNextAlbumImagePath() {
        return n_album_image_path;
    }

    public String getN_song_raag() {
        return n_song_raag;
    }

    public String getNextSongName() {
        return n_song_name;
    }

    public String getN_song_isrc() {
        return n_song_isrc;
    }

    public String getP_song_raag() {
        return p_song_raag;
    }

    public String getPresentSongName() {
        return p_song_name;
    }

    public int getT_sec() {
        return t_sec;
    }

    public String getN_song_taal() {
        return n_song_taal;
    }

    /**
     * Backed by b_sec, which is kept apart from t_sec and its own getter.
     */
    public int getBalanceSeconds() {
        return b_sec;
    }

    public String getP_album_image() {
        return p_album_image;
    }

    public String getPresentAlbumName() {
        return p_album_name;
    }

    public String getPresentAlbumImagePath() {
        return p_album_image_path;
    }

    public String getP_song_taal() {
        return p_song_taal;
    }

    public String getP_song_isrc() {
        return p_song_isrc;
    }
}
