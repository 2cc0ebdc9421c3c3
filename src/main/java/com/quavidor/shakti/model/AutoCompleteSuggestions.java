/*
 * Holds autocomplete suggestion lists per content category, plus an artists list and an "all"
 * list. Each category getter passes its list through withArtists, so the artist suggestions appear
 * at the end of that category's results, while getAll returns its list as stored. For example,
 * bhajans [a, b] and artists [x] make getBhajans() return a new list [a, b, x].
 */
package com.quavidor.shakti.model;

import java.util.ArrayList;

public class AutoCompleteSuggestions {
    private ArrayList<AutoCompleteMediaItem> artists,bhajans,mantras,chapters,
            instrumentals,chantings,stotras,pravachans,aartis,meditations,yogas,all;

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller reach this
     * object.
     */
    public ArrayList<AutoCompleteMediaItem> getAll() {
        return all;
    }

    /**
     * Returns a copy of the list with the artists appended, so the stored list stays as sent. It
     * only merges when both lists are non-null, and otherwise returns the field unchanged,
     * possibly null.
     */
    private ArrayList<AutoCompleteMediaItem> withArtists(ArrayList<AutoCompleteMediaItem> list) {
        if (list == null || artists == null) {
            return list;
        }
        // Building a fresh list on every call means repeated calls never pile duplicate artists
        // into the stored field.
        ArrayList<AutoCompleteMediaItem> merged = new ArrayList<>(list);
        merged.addAll(artists);
        return merged;
    }

    public ArrayList<AutoCompleteMediaItem> getBhajans() {
        return withArtists(bhajans);
    }

    public ArrayList<AutoCompleteMediaItem> getMantras() {
        return withArtists(mantras);
    }

    public ArrayList<AutoCompleteMediaItem> getAartis() {
        return withArtists(aartis);
    }

    public ArrayList<AutoCompleteMediaItem> getChapters() {
        return withArtists(chapters);
    }

    public ArrayList<AutoCompleteMediaItem> getPravachans() {
        return withArtists(pravachans);
    }

    public ArrayList<AutoCompleteMediaItem> getStotras() {
        return withArtists(stotras);
    }

    public ArrayList<AutoCompleteMediaItem> getChantings() {
        return withArtists(chantings);
    }

    public ArrayList<AutoCompleteMediaItem> getInstrumentals() {
        return withArtists(instrumentals);
    }

    public ArrayList<AutoCompleteMediaItem> getMeditations() {
        return withArtists(meditations);
    }
    public ArrayList<AutoCompleteMediaItem> getYogas() {
        return withArtists(yogas);
    }
}
