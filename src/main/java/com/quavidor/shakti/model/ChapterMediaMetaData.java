/*
 * Builds media-session metadata for a chapter: its name as title, its comma-joined artist names as
 * artist and its scripture background as art URI, with the genre fixed to "chapter" and no album
 * key.
 */
package com.quavidor.shakti.model;

import android.support.v4.media.MediaMetadataCompat;

public class ChapterMediaMetaData extends DevoteMediaMetadata {
    public ChapterMediaMetaData(MediaModel mediaModel) {
        super(mediaModel);
    }

    @Override
    protected MediaMetadataCompat buildMediaMetaData(MediaModel model) {
        // Throws ClassCastException if the model passed in is not a Chapter.
        Chapter chapter = (Chapter) model;
        String artist = chapter.getArtistName();
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, chapter.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, chapter.getName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, chapter.getBackground())
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "chapter")
                .build();
    }
}
