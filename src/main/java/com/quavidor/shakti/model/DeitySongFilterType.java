package com.quavidor.shakti.model;

/**
 * One entry of the song-type filter spinner: the filter key sent to the server and its label.
 */
public class DeitySongFilterType {
    /**
     * Filter key sent to the server; name is only the label shown.
     */
    private String id;
    private String name;
    /**
     * Selection state of the spinner row, set by the caller.
     */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }
}
