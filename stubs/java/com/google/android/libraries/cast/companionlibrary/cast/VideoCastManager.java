package com.google.android.libraries.cast.companionlibrary.cast;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.widgets.IMiniController;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Cast Companion Library's video cast manager: no cast device is ever found.
 * It is never connected, the remote player stays idle, and every remote operation fails with
 * NoConnectionException, so the app keeps playing locally. Consumers and mini controllers are
 * registered as usual; a mini controller's failure report reaches the consumers' onFailed.
 */
public class VideoCastManager {

    private static VideoCastManager sInstance;

    private final List<VideoCastConsumerImpl> mConsumers = new ArrayList<>();
    private final Set<IMiniController> mMiniControllers = new LinkedHashSet<>();
    private int mUiCounter;

    private final MiniController.OnMiniControllerChangedListener mMiniControllerListener =
            new MiniController.OnMiniControllerChangedListener() {
                @Override
                public void onFailed(int resourceId, int statusCode) {
                    for (VideoCastConsumerImpl consumer : new ArrayList<>(mConsumers)) {
                        consumer.onFailed(resourceId, statusCode);
                    }
                }
            };

    private VideoCastManager() {
    }

    /**
     * Made on first call here; the library throws IllegalStateException unless initialize was
     * called first.
     */
    public static synchronized VideoCastManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoCastManager();
        }
        return sInstance;
    }

    public synchronized void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (consumer != null && !mConsumers.contains(consumer)) {
            mConsumers.add(consumer);
        }
    }

    public synchronized void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.remove(consumer);
    }

    public void addMiniController(IMiniController miniController) {
        if (miniController != null && mMiniControllers.add(miniController)) {
            miniController.setOnMiniControllerChangedListener(mMiniControllerListener);
        }
    }

    public void removeMiniController(IMiniController miniController) {
        if (miniController != null && mMiniControllers.remove(miniController)) {
            miniController.setOnMiniControllerChangedListener(null);
        }
    }

    /**
     * Counts the app's visible screens (the library scans for devices while any is visible; here
     * there is nothing to find).
     */
    public synchronized void incrementUiCounter() {
        mUiCounter++;
    }

    public synchronized void decrementUiCounter() {
        if (mUiCounter > 0) {
            mUiCounter--;
        }
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * The name of the connected cast device; null, as no device is ever connected.
     */
    public String getDeviceName() {
        return null;
    }

    public void disconnect() {
    }

    public int getPlaybackStatus() {
        return MediaStatus.PLAYER_STATE_IDLE;
    }

    public int getIdleReason() {
        return MediaStatus.IDLE_REASON_NONE;
    }

    /**
     * Volume keys go to the cast device only while one is connected; here they never do.
     */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeDelta) {
        return false;
    }

    private void checkConnectivity() throws NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException();
        }
    }

    public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return false;
    }

    public boolean isRemoteMediaPlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return false;
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return null;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return 0;
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void onPlayPauseClicked(View view) throws CastException, TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void seekAndPlay(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void queueAppendItem(MediaQueueItem item, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void queueInsertBeforeCurrentAndPlay(MediaQueueItem item, int currentItemId, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void queueJumpToItem(int itemId, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    /**
     * Chooses the active text and audio tracks of the remote media; with no device there is none
     * (the library only logs this case).
     */
    public void setActiveTrackIds(long[] trackIds) {
    }
}
