/*
 * Plain holder for one drawer row: a numeric id, label, icon and notification count, all set and
 * read through accessors with no logic of its own.
 */
package com.quavidor.shakti.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the navigation drawer.
 */
public class MenuText {
    private int id;
    private String name;
    private Drawable icon;
    /**
     * Starts at 0 until setNotificationCount is called, because an int field with no initializer
     * defaults to zero.
     */
    private int notificationCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }
}
