/*
 * Pairs a MediaModel with the MediaMetadataCompat that a subclass builds from it, and keeps the
 * two in step when the item is replaced. Identity comes from the MediaModel id alone, so equals
 * and hashCode treat two wrappers of the same id as one.
 */
package com.quavidor.shakti.model;

import android.support.v4.media.MediaMetadataCompat;

import java.util.Objects;

/**
 * A nicer abstraction for the data contained in {@link MediaMetadataCompat}.
 * This class also helps map/convert from our data model {@link MediaModel}.
 */
public abstract class DevoteMediaMetadata {
    private MediaMetadataCompat mMediaMetadataCompat;
    private MediaModel mMediaItem;

    /**
     * Called from the constructor before any subclass field initializers run, so implementations
     * should rely only on the argument.
     */
    protected abstract MediaMetadataCompat buildMediaMetaData(MediaModel mediaItem);

    public DevoteMediaMetadata(MediaModel mediaItem) {
        mMediaItem = mediaItem;
        mMediaMetadataCompat = buildMediaMetaData(mediaItem);
    }

    public MediaMetadataCompat getMediaMetadata() {
        return mMediaMetadataCompat;
    }

    public void setMediaMetadataCompat(MediaMetadataCompat mediaMetadataCompat) {
        mMediaMetadataCompat = mediaMetadataCompat;
    }

    public MediaModel getMediaItem() {
        return mMediaItem;
    }

    public void setMediaItem(MediaModel mediaItem) {
        // Rebuilding from the new item would drop a duration already set on the old metadata, so
        // the old value is carried over. With no prior metadata, or no duration key, 0 is stored.
        mMediaItem = mediaItem;
        // We need to retain the duration from the old metadata
        long duration = 0;
        if (mMediaMetadataCompat != null) {
            duration = mMediaMetadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        }
        MediaMetadataCompat newMap = buildMediaMetaData(mediaItem);
        mMediaMetadataCompat = new MediaMetadataCompat.Builder(newMap).putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration).build();
    }

    @Override
    public int hashCode() {
        int prime = 37;
        int result = 1;
        // For an id whose hashCode is 5, this gives 37 * 1 + 5 = 42. It depends only on the id,
        // which matches equals.
        return prime * result + mMediaItem.getId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        DevoteMediaMetadata other = (DevoteMediaMetadata) obj;

        MediaModel otherMediaItem = other.getMediaItem();

        return Objects.equals(mMediaItem.getId(), otherMediaItem.getId());
    }
}
