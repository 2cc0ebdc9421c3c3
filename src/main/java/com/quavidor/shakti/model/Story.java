/*
 * Story pairs a SongModel with a Wallpaper; neither has a setter in this class.
 */
package com.quavidor.shakti.model;

public class Story {


    private SongModel song;

    public SongModel getSong() {
        return song;
    }

    public Wallpaper getWallpaper() {
        return wallpaper;
    }

    private Wallpaper wallpaper;
}
