/*
 * Maps a song model onto media session metadata: its id, name, artist name, thumbnail and media
 * type go to the standard media id, title, artist, album art URI and genre keys.
 */
package com.quavidor.shakti.model;

import android.support.v4.media.MediaMetadataCompat;

/**
 * Builds session metadata for a SongModel (aarti, mantra, stotra and every other song type).
 */
public class SongMediaMetadata extends DevoteMediaMetadata {
    public SongMediaMetadata(MediaModel mediaModel) {
        super(mediaModel);
    }

    @Override
    protected MediaMetadataCompat buildMediaMetaData(MediaModel model) {
        // The cast throws ClassCastException if any model other than a SongModel is passed in.
        SongModel song = (SongModel) model;
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtistName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, song.getThumbnail())
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, song.getMediaType())
                .build();
    }
}
