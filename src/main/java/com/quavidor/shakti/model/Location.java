/*
 * Holds country and state data read by Gson, plus a list of States objects built from the raw
 * state names. mStates stays empty until setStates wraps each name in a States entry with both
 * flags false. As a Parcelable, it writes the six strings, then the raw names, then the States
 * list, and the Parcel constructor reads them back in that same order.
 */
package com.quavidor.shakti.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Location implements Parcelable {
    @SerializedName("currentCountryName")
    @Expose
    private String currentCountryName;
    @SerializedName("currentCountryCode")
    @Expose
    private String currentCountryCode;
    @SerializedName("currentState")
    @Expose
    private String currentState;
    @SerializedName("currentStateCode")
    @Expose
    private String currentStateCode;
    @SerializedName("defaultState")
    @Expose
    private String defaultState;
    @SerializedName("selectedState")
    @Expose
    private String selectedState;
    /**
     * Raw state names from the JSON states key. getLocations and setLocations read and replace
     * them; getStates does not.
     */
    @SerializedName("states")
    @Expose
    private ArrayList<String> states = null;

    /**
     * Starts empty and is filled only by setStates. It is not rebuilt when setLocations replaces
     * the names.
     */
    private ArrayList<States> mStates = new ArrayList<>();

    public Location() {
    }

    protected Location(Parcel in) {
        currentCountryName = in.readString();
        currentCountryCode = in.readString();
        currentState = in.readString();
        currentStateCode = in.readString();
        defaultState = in.readString();
        selectedState = in.readString();
        states = in.createStringArrayList();
        // The list is recreated before readList because readList appends into the list it is
        // given. The States class loader lets the entries be restored.
        mStates = new ArrayList<>();
        in.readList(mStates, States.class.getClassLoader());
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public String getCurrentCountryName() {
        return currentCountryName;
    }

    public void setCurrentCountryName(String currentCountryName) {
        this.currentCountryName = currentCountryName;
    }

    public String getCurrentCountryCode() {
        return currentCountryCode;
    }

    public void setCurrentCountryCode(String currentCountryCode) {
        this.currentCountryCode = currentCountryCode;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public String getCurrentStateCode() {
        return currentStateCode;
    }

    public void setCurrentStateCode(String currentStateCode) {
        this.currentStateCode = currentStateCode;
    }

    public String getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(String defaultState) {
        this.defaultState = defaultState;
    }

    public String getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(String selectedState) {
        this.selectedState = selectedState;
    }

    public ArrayList<String> getLocations() {
        return states;
    }

    public void setLocations(ArrayList<String> states) {
        this.states = states;
    }

    /**
     * Each call appends to mStates without clearing it. For names [A, B], the first call leaves
     * two entries and a second call leaves four. A null or empty names list adds nothing.
     */
    public void setStates() {
        if (null != states && states.size() > 0) {
            for (String state : states) {
                mStates.add(new States(state, false, false));
            }
        }
    }

    public ArrayList<States> getStates() {
        return mStates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentCountryName);
        dest.writeString(currentCountryCode);
        dest.writeString(currentState);
        dest.writeString(currentStateCode);
        dest.writeString(defaultState);
        dest.writeString(selectedState);
        dest.writeStringList(states);
        // Written last, after the string list, to match the read order in the Parcel constructor.
        // writeList needs each States entry to be a type that Parcel can write.
        dest.writeList(mStates);
    }
}
