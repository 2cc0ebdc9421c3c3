/*
 * Builds the media-session metadata for a bhajan from its BhajanMeta: the present song name
 * becomes the title, the present album name the album and the present album image path the art
 * URI, with the genre fixed to "bhajan" and no artist key.
 */
package com.quavidor.shakti.model;

import android.support.v4.media.MediaMetadataCompat;

public class BhajanMediaMetadata extends DevoteMediaMetadata {
    public BhajanMediaMetadata(MediaModel mediaModel) {
        super(mediaModel);
    }

    @Override
    protected MediaMetadataCompat buildMediaMetaData(MediaModel model) {
        // The cast throws ClassCastException if the model passed in is not a Bhajan.
        Bhajan bhajan = (Bhajan) model;
        String title = "";
        String artAlbum = "";
        String presentAlbumImagePath = "";


        BhajanMeta bhajanMeta = bhajan.getBhajanMeta();

        if (bhajanMeta != null) {
            title = bhajanMeta.getPresentSongName();
            artAlbum = bhajanMeta.getPresentAlbumName();
            presentAlbumImagePath = bhajanMeta.getPresentAlbumImagePath();
        }
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, bhajan.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, artAlbum)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, presentAlbumImagePath)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "bhajan")
                .build();
    }
}
