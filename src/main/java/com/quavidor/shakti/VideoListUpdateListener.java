package com.quavidor.shakti;

import com.quavidor.shakti.model.MediaModel;

import java.util.ArrayList;

/**
 * Told when a video list screen has a new list of videos.
 */
public interface VideoListUpdateListener {
    /**
     * Called with the screen's whole new list each time it changes.
     */
    void onVideoListUpdated(ArrayList<MediaModel> videoList);
}
