package com.quavidor.shakti.util;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.provider.MusicProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueueHelper {

    private static final String TAG = QueueHelper.class.getSimpleName();

    /**
     * This method will return the playing queue.
     *
     * @param musicProvider
     */
    public static List<MediaSessionCompat.QueueItem> getPlayingQueue(
            MusicProvider musicProvider) {
        Iterable<MediaMetadataCompat> musics = musicProvider.getMusicsList();

        // A null list from the provider is passed through as null, not as an empty queue.
        if (musics == null) {
            return null;
        }

        return convertToQueue(musics);
    }


    /**
     * Finds the index of the given music in the given queue of music.
     *
     * @param queue   Queue to be looked.
     * @param mediaId Media ID to find.
     * @return Returns the index.
     */
    public static int getMusicIndexOnQueue(
            Iterable<MediaSessionCompat.QueueItem> queue, String mediaId) {
        int index = 0;
        for (MediaSessionCompat.QueueItem item : queue) {
            // mediaId must not be null, or this throws; an item with a null media id never
            // matches.
            if (mediaId.equals(item.getDescription().getMediaId())) {
                return index;
            }
            index++;
        }
        // -1 means not found; pass results through isIndexPlayable before indexing.
        return -1;
    }

    /**
     * Finds the index of the given music in the given queue of music.
     *
     * @param queue         Queue to be looked.
     * @param currentQueueId Queue ID to find.
     * @return Returns the index.
     */
    public static int getMusicIndexOnQueue(
            Iterable<MediaSessionCompat.QueueItem> queue, long currentQueueId) {
        int index = 0;
        for (MediaSessionCompat.QueueItem item : queue) {
            // Queue ids are the positions assigned in convertToQueue, so in an unchanged queue
            // this equals the id.
            if (currentQueueId == item.getQueueId()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Finds the index of the given video in the given list of videos.
     *
     * @param queue Queue to be looked.
     * @param id    Media ID to find.
     * @return Returns the index.
     */
    public static int getVideoIndexOnQueue(
            Iterable<MediaModel> queue, String id) {

        if (queue == null) {
            return -1;
        }

        int index = 0;
        for (MediaModel item : queue) {
            // id must not be null; a null queue gives -1 but a null id throws.
            if (id.equals(item.getId())) {
                return index;
            }
            index++;
        }
        return -1;
    }


    /**
     * Converts the given list of music to queue.
     *
     * @param musics
     * @return
     */
    private static List<MediaSessionCompat.QueueItem> convertToQueue(
            Iterable<MediaMetadataCompat> musics) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int count = 0;

        for (MediaMetadataCompat music : musics) {
            // Each entry is rebuilt before wrapping, so the queue items are built from new
            // metadata objects, not the provider's own.
            MediaMetadataCompat newMusic = new MediaMetadataCompat.Builder(music).build();
            // Queue ids count up from 0 in list order; for three tracks they are 0, 1 and 2.
            queue.add(new MediaSessionCompat.QueueItem(newMusic.getDescription(), count++));
        }

        return queue;
    }

    /**
     * Checks whether the index is valid
     *
     * @param index
     * @param queue
     * @return
     */
    public static boolean isIndexPlayable(int index,
                                          List<MediaSessionCompat.QueueItem> queue) {
        // For a queue of size 3 only 0, 1 and 2 pass; -1 from a failed lookup and a null queue
        // both fail.
        return (queue != null && index >= 0 && index < queue.size());
    }

    /**
     * Get Random Queue.
     *
     * @param musicProvider
     * @return
     */
    public static List<MediaSessionCompat.QueueItem> getRandomQueue(MusicProvider musicProvider) {
        Iterable<MediaMetadataCompat> musics = musicProvider.getMusicsList();

        if (musics == null) {
            return null;
        }

        // Like getPlayingQueue, but the provider's order is shuffled before conversion.
        List<MediaMetadataCompat> shuffled = new ArrayList<>();
        for (MediaMetadataCompat music : musics) {
            shuffled.add(music);
        }
        Collections.shuffle(shuffled);
        return convertToQueue(shuffled);
    }
}
