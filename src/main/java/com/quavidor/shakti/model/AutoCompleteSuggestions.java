package com.quavidor.shakti.model;

import java.util.ArrayList;

/**
 * Per-category suggestion lists. Any list stays null when its key is absent.
 */
public class AutoCompleteSuggestions {
    private ArrayList<AutoCompleteMediaItem> artists,bhajans,mantras,chapters,
            instrumentals,chantings,stotras,pravachans,aartis,meditations,yogas,all;

    /**
     * Returns the list as sent. Artists are not merged into it.
     */
    public ArrayList<AutoCompleteMediaItem> getAll() {
        return all;
    }

    /**
     * Merges by appending artists to the stored list itself, not to a copy. It only merges when
     * both lists are non-null, and otherwise returns the field unchanged, possibly null. The
     * getters below follow the same rule for their own categories.
     */
    public ArrayList<AutoCompleteMediaItem> getBhajans() {
        if(bhajans!=null&&artists!=null)
            bhajans.addAll(artists);
        return bhajans;
    }

    public ArrayList<AutoCompleteMediaItem> getMantras() {
        if(mantras!=null&&artists!=null)
           mantras.addAll(artists);
        return mantras;
    }

    public ArrayList<AutoCompleteMediaItem> getAartis() {
        if(aartis!=null&&artists!=null)
            aartis.addAll(artists);
        return aartis;
    }

    public ArrayList<AutoCompleteMediaItem> getChapters() {
        if(chapters!=null&&artists!=null)
            chapters.addAll(artists);
        return chapters;
    }

    public ArrayList<AutoCompleteMediaItem> getPravachans() {
        if(pravachans!=null&&artists!=null)
            pravachans.addAll(artists);
        return pravachans;
    }

    public ArrayList<AutoCompleteMediaItem> getStotras() {
        if(stotras!=null&&artists!=null)
            stotras.addAll(artists);
        return stotras;
    }

    public ArrayList<AutoCompleteMediaItem> getChantings() {
        if(chantings!=null&&artists!=null)
            chantings.addAll(artists);
        return chantings;
    }

    public ArrayList<AutoCompleteMediaItem> getInstrumentals() {
        if(instrumentals!=null&&artists!=null)
            instrumentals.addAll(artists);
        return instrumentals;
    }

    public ArrayList<AutoCompleteMediaItem> getMeditations() {
        if(meditations!=null&&artists!=null)
            meditations.addAll(artists);
        return meditations;
    }
    public ArrayList<AutoCompleteMediaItem> getYogas() {
        if(yogas!=null&&artists!=null)
            yogas.addAll(artists);
        return yogas;
    }
}
