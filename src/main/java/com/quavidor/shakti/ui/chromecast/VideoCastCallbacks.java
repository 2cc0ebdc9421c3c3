package com.quavidor.shakti.ui.chromecast;

/**
 * Cast session and queue events that BasePlayerFragment relays to a video list screen.
 */
public interface VideoCastCallbacks {
    void onApplicationConnected();

    void onMediaQueueUpdated();

    void onDisconnected();

    /**
     * Counterpart of QueueDataProvider.OnQueueDataChangedListener, for a screen that shows the
     * queue.
     */
    void onQueueDataChanged();
}
