package com.quavidor.shakti.model;

import java.util.Objects;

/**
 * One entry of the favourites/downloads filter spinner. Used as a HashMap key: two entries are
 * equal when both type and name match, so the prompt entry and "All" (both type "all") stay apart.
 */
public class FilterModel {
    private String type;
    private String name;
    /**
     * Left out of equals and hashCode. The prompt entry is told apart from "All" by its name only.
     */
    private boolean isPrompt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrompt(boolean prompt) {
        isPrompt = prompt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so a subclass never equals a FilterModel and equality
        // stays symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FilterModel other = (FilterModel) obj;
        // A null type or name matches only another null.
        return Objects.equals(type, other.type) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }
}
