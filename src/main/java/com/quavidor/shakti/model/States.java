/*
 * States pairs a state name, fixed at construction, with selected and prompt flags that can change
 * later.
 */
package com.quavidor.shakti.model;

public class States {

    /**
     * The name has no setter, so a different state needs a new instance.
     */
    public States(String state, boolean isSelected, boolean isPrompt) {
        this.state = state;
        this.isSelected = isSelected;
        this.isPrompt = isPrompt;
    }

    private String state = null;
    private boolean isSelected;
    private boolean isPrompt;


    public String getState() {
        return state;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isPrompt() {
        return isPrompt;
    }

    public void setPrompt(boolean prompt) {
        isPrompt = prompt;
    }
}
