package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

/**
 * Stand-in for the Cast Companion Library's consumer of cast events, with empty defaults the app
 * overrides. No cast device is ever found, so only onFailed is ever called (when a mini controller
 * reports a failed action).
 */
public class VideoCastConsumerImpl {

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onApplicationStatusChanged(String appStatus) {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    public void onDisconnected() {
    }

    public void onDisconnectionReason(int reason) {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
    }

    public void onMediaQueueOperationResult(int operationId, int statusCode) {
    }

    public void onFailed(int resourceId, int statusCode) {
    }
}
