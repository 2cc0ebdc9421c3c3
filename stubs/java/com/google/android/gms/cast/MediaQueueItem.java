package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * Stand-in for the Cast SDK's queue item: a real holder of the media, autoplay and preload time
 * the app builds it with. Item ids are given by a receiver; with no cast device an item keeps
 * INVALID_ITEM_ID.
 */
public class MediaQueueItem {

    public static final int INVALID_ITEM_ID = 0;

    private final MediaInfo mMedia;
    private int mItemId = INVALID_ITEM_ID;
    private boolean mAutoplay = true;
    private double mPreloadTime;
    private JSONObject mCustomData;

    private MediaQueueItem(MediaInfo media) {
        mMedia = media;
    }

    public MediaInfo getMedia() {
        return mMedia;
    }

    public int getItemId() {
        return mItemId;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public static class Builder {
        private final MediaQueueItem mItem;

        public Builder(MediaInfo media) {
            if (media == null) {
                throw new IllegalArgumentException("media cannot be null");
            }
            mItem = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            mItem.mAutoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double preloadTime) {
            mItem.mPreloadTime = preloadTime;
            return this;
        }

        public MediaQueueItem build() {
            return mItem;
        }
    }
}
