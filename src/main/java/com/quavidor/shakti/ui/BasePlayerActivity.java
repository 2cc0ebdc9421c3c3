/*
 * Base activity for screens that show playback, linking them to the media session of MusicService.
 * onCreate starts the service, and onStart binds to it. When the binder arrives, the session token
 * builds a MediaControllerCompat whose callback forwards playback-state and metadata changes to
 * the abstract hooks that subclasses implement. onStop unregisters that callback and unbinds, so
 * the connection is rebuilt on every start.
 */
package com.quavidor.shakti.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.play.MediaControllerProvider;
import com.quavidor.shakti.services.MusicService;
import com.quavidor.shakti.ui.common.BaseActivity;
import com.quavidor.shakti.util.Log;

public abstract class BasePlayerActivity extends BaseActivity implements MediaControllerProvider{
    private static final String TAG = BasePlayerActivity.class.getSimpleName();
    /**
     * Set true only in onServiceConnected and cleared on unbind or unexpected disconnect. onStop
     * checks it so unbindService is called only while bound.
     */
    private boolean mBound = false;
    private MusicService mService;
    /**
     * Replaced on each connection and not cleared in onStop, so after the first connection it
     * stays non-null even while the activity is stopped.
     */
    private MediaControllerCompat mMediaController;
    /**
     * One final instance is kept so the object registered in connectToSession is the same one
     * unregistered in onStop.
     */
    private final MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
           BasePlayerActivity.this.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
           BasePlayerActivity.this.onMetadataChanged(metadata);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MusicService.class);
        startService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "Activity onStart");
        // Binding is redone on every start. BIND_AUTO_CREATE creates the service if it is not
        // already running.
        bindService(new Intent(this, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "Activity onStop");
        // Null until the first connection, for example when the activity stops before
        // onServiceConnected has fired.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mMediaControllerCallback);
        }
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }


    protected abstract void onMetadataChanged(MediaMetadataCompat metadata);

    protected abstract void onPlaybackStateChanged(PlaybackStateCompat state);

    /**
     * Called from connectToSession after the controller exists and its callback is registered, so
     * overrides can already use getSupportedMediaController.
     */
    protected void onMediaControllerConnected() {
        // empty implementation, can be overridden by clients.
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBound = true;
            Log.d(TAG, "onConnected");
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            mService = binder.getService();
            MediaSessionCompat.Token token = mService.getSessionToken();
            // The service must have a session token by the time binding completes. Otherwise this
            // throws and no controller is built.
            if (token == null) {
                throw new IllegalArgumentException("No Session token");
            }
            connectToSession(token);
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is reset; the controller and its registered callback stay as they were
            // until onStop.
            mBound = false;
        }
    };

    private void connectToSession(MediaSessionCompat.Token token) {
        Log.d(TAG, "Session Token: " + token);

        mMediaController = new MediaControllerCompat(this, token);

        mMediaController.registerCallback(mMediaControllerCallback);

        onMediaControllerConnected();

        // Sent after the subclass hook has run, so NotificationManager observers learn the
        // controller is available only once setup is done. The notification carries no bundle.
        NotificationManager.getInstance().notifyObservers(Notification.MEDIA_CONTROLLER_CONNECTED, null);
    }

    /**
     * True only when a controller exists with both metadata and a playback state, and that state
     * is not error, none or stopped. For example, a paused or buffering session gives true, and a
     * session with no metadata yet gives false.
     */
    protected boolean shouldShowControls() {
        if (mMediaController == null ||
                mMediaController.getMetadata() == null ||
                mMediaController.getPlaybackState() == null) {
            return false;
        }
        switch (mMediaController.getPlaybackState().getState()) {
            case PlaybackStateCompat.STATE_ERROR:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:

                return false;
            default:
                return true;
        }
    }


    @Override
    public MediaControllerCompat getSupportedMediaController() {
        return mMediaController;
    }
}
