/*
 * Describes one device with a name, two ids and a linked flag that callers can change through
 * setIsLinked.
 */
package com.quavidor.shakti.model;

public class Device {

    private String name;

    private String _id;

    private String deviceId;

    private boolean linked;

    public String getName() {
        return name;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setIsLinked(boolean linked) {
        this.linked = linked;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String get_id() {
        return _id;
    }

}
