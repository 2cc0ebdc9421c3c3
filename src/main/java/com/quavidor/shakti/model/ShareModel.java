/*
 * Plain mutable holder for a share action's caption, description and link; every field starts null
 * and changes only through its setter, with no checks on the values.
 */
package com.quavidor.shakti.model;

/**
 * Text and link of one share action.
 */
public class ShareModel {
    private String caption;
    private String description;
    private String link;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
