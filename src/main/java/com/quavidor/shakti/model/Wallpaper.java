/*
 * Wallpaper holds an image's id, name, thumbnail, image URL and Deity. getWallpaperId returns the
 * _id field.
 */
package com.quavidor.shakti.model;

public class Wallpaper {

    public String getThumbnail() {
        return thumbnail;
    }

    private String thumbnail;

    public String getWallpaperId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public Deity getDeity() {
        return deity;
    }

    public String getImageURL() {
        return imageURL;
    }

    private String _id;
    private String name;
    private String imageURL;
    private Deity deity;

}
