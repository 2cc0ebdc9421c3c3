/*
 * Pairs a filter string with a text string. Getters read both, and setters can replace both.
 */
package com.quavidor.shakti.model;

public class Filter {
    private String filter;
    private String text;

    public String getFilter() {
        return filter;
    }

    public String getText() {
        return text;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setText(String text) {
        this.text = text;
    }
}
