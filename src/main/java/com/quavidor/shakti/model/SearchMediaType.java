package com.quavidor.shakti.model;

/**
 * One entry of the search type spinner; the spinner shows toString(), which is the name.
 */
public class SearchMediaType {
    /**
     * Not shown in the spinner; only the name is, through toString().
     */
    private int id;
    private String name;

    public SearchMediaType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
