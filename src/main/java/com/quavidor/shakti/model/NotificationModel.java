/*
 * Notification list item whose server fields have only getters, so nothing in this class changes
 * them after parsing. The only field with a setter, isFirstItemInSection, is transient, so Gson's
 * default field mapping skips it both when reading and when writing JSON.
 */
package com.quavidor.shakti.model;

/**
 * One item of the notification list. The content* keys are the same as in the push payload and
 * tell which screen the item opens.
 */
public class NotificationModel {
    private String notificationText;
    private String imageUrl;
    /**
     * Primitive boolean, so a missing key reads as false and the item counts as unread.
     */
    private boolean isRead;
    private String bucketId;
    private String contentType;
    private String contentName;
    private String contentId;
    private String contentTab;
    private String contentMainId;
    private String contentFilter;
    private String contentSubId;
    private String contentSubChildId;
    /**
     * Primitive int, so a missing key reads as 0 rather than null.
     */
    private int contentPageLevel;
    private String contentLink;
    /**
     * A missing key reads as false.
     */
    private boolean isInternalLink;

    /**
     * Set by the list to mark where the unread and read sections start.
     */
    private transient boolean isFirstItemInSection;

    public String getNotificationText() {
        return notificationText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isRead() {
        return isRead;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentTab() {
        return contentTab;
    }

    public String getContentMainId() {
        return contentMainId;
    }

    public String getContentFilter() {
        return contentFilter;
    }

    public String getContentSubId() {
        return contentSubId;
    }

    public String getContentSubChildId() {
        return contentSubChildId;
    }

    public int getContentPageLevel() {
        return contentPageLevel;
    }

    public String getContentLink() {
        return contentLink;
    }

    public boolean isInternalLink() {
        return isInternalLink;
    }

    /**
     * Stays false on every parsed item until the list sets it, so headers appear only where the
     * list marks a section start.
     */
    public boolean isFirstItemInSection() {
        return isFirstItemInSection;
    }

    public void setFirstItemInSection(boolean firstItemInSection) {
        isFirstItemInSection = firstItemInSection;
    }
}
