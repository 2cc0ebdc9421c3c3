package com.google.android.libraries.cast.companionlibrary.utils;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

/**
 * Stand-in for the Cast Companion Library's queue helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Returns the items of a queue followed by one more item, as an array ready for a queue load.
     */
    public static MediaQueueItem[] rebuildQueueAndAppend(List<MediaQueueItem> items, MediaQueueItem currentItem) {
        if (items == null || items.isEmpty()) {
            return new MediaQueueItem[]{currentItem};
        }
        MediaQueueItem[] rebuiltQueue = new MediaQueueItem[items.size() + 1];
        for (int i = 0; i < items.size(); i++) {
            // Kept as is; the library clears item ids.
            rebuiltQueue[i] = items.get(i);
        }
        rebuiltQueue[items.size()] = currentItem;
        return rebuiltQueue;
    }
}
