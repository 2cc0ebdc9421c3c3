package com.quavidor.shakti.ui.chromecast;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's copy of the cast device's video queue and its current item, kept up to date from the
 * cast manager's queue updates. One listener is told whenever the copy changes.
 * <p>
 * The queue is "detached" when the device reports no queue while items are still held here (the
 * device plays something that was loaded outside the queue); the held items then only serve to
 * rebuild a queue, see CastUtils.
 */
public class QueueDataProvider {
    private static QueueDataProvider sInstance;

    private final List<MediaQueueItem> mQueue = new ArrayList<>();
    private MediaQueueItem mCurrentItem;
    /**
     * Starts detached because no queue has been received yet.
     */
    private boolean mDetachedQueue = true;
    private OnQueueDataChangedListener mListener;

    private final VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item,
                                        int repeatMode, boolean shuffle) {
            // The listener is called after the lock is released, so it can call the synchronized
            // getters without holding the lock.
            synchronized (QueueDataProvider.this) {
                // An empty or null queue keeps the items held here and marks them detached; only
                // the current item is replaced.
                if (queueItems == null || queueItems.isEmpty()) {
                    mDetachedQueue = true;
                } else {
                    mQueue.clear();
                    mQueue.addAll(queueItems);
                    mDetachedQueue = false;
                }
                mCurrentItem = item;
            }
            notifyQueueDataChanged();
        }

        @Override
        public void onDisconnected() {
            // A disconnect forgets the queue and still tells the listener.
            removeAll();
        }
    };

    public interface OnQueueDataChangedListener {
        void onQueueDataChanged();
    }

    private QueueDataProvider() {
        // The consumer is added once, for the whole life of the singleton; this class never
        // removes it.
        VideoCastManager.getInstance().addVideoCastConsumer(mCastConsumer);
    }

    /**
     * Synchronized so that two first callers cannot create two instances and register the consumer
     * twice.
     */
    public static synchronized QueueDataProvider getInstance() {
        if (sInstance == null) {
            sInstance = new QueueDataProvider();
        }
        return sInstance;
    }

    /**
     * Only one listener is held; null removes it.
     */
    public void setOnQueueDataChangedListener(OnQueueDataChangedListener listener) {
        mListener = listener;
    }

    public synchronized int getCount() {
        return mQueue.size();
    }

    /**
     * A copy of the queue, in play order.
     */
    public synchronized List<MediaQueueItem> getItems() {
        return new ArrayList<>(mQueue);
    }

    /**
     * The item the device is playing, or null.
     */
    public synchronized MediaQueueItem getCurrentItem() {
        return mCurrentItem;
    }

    public synchronized int getCurrentItemId() {
        return mCurrentItem == null ? MediaQueueItem.INVALID_ITEM_ID : mCurrentItem.getItemId();
    }

    public synchronized boolean isQueueDetached() {
        return mDetachedQueue;
    }

    /**
     * Forgets the whole queue, e.g. before a new one is loaded.
     */
    public void removeAll() {
        synchronized (this) {
            mQueue.clear();
            mCurrentItem = null;
            mDetachedQueue = true;
        }
        notifyQueueDataChanged();
    }

    private void notifyQueueDataChanged() {
        // Read once, so that clearing the listener between the null check and the call cannot
        // cause a call on null.
        OnQueueDataChangedListener listener = mListener;
        if (listener != null) {
            listener.onQueueDataChanged();
        }
    }
}
