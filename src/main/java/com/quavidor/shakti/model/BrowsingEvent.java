/*
 * Collects one browsing event's details: device and device id, event type, timestamp, a reference
 * id, search string, tab and screen names, and the user. It has setters but no getters, so outside
 * code can read the values only through reflection.
 */
package com.quavidor.shakti.model;

public class BrowsingEvent {
    private String device;
    private String deviceId;
    private String type;
    private String createdTimestamp;
    private String refId;
    private String searchString;
    private String tabName;
    private String screenName;
    private String user;

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Writes createdTimestamp; this is the only setter whose name differs from its field.
     */
    public void setTime(String createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
