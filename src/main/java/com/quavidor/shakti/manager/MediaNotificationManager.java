/*
 * Keeps a media-playback notification for MusicService in step with its media session and, while a
 * Cast device is connected, with the casting state. A controller bound to the service's session
 * token feeds metadata and playback state into shared fields, and its callback rebuilds and
 * reposts the notification on each change. The class is also the broadcast receiver for the button
 * PendingIntents it builds. Album art arrives later through Glide, which patches the posted
 * notification if the item is still current. startNotification must run before updates take
 * effect, and a shared-preference closed flag stops all posting after the user taps close.
 */
package com.quavidor.shakti.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.model.TvCastModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.services.MusicService;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

/**
 * Registered with the service as a receiver only while the notification is started, and
 * unregistered again in stopNotification.
 */
public class MediaNotificationManager extends BroadcastReceiver {
    private static final String TAG = MediaNotificationManager.class.getSimpleName();

    /**
     * Every startForeground, notify and cancel in this class uses this id, so each post replaces
     * the single notification rather than adding another.
     */
    private static final int NOTIFICATION_ID = 412;
    /**
     * All PendingIntents here share this request code; they stay distinct because their intents
     * differ in action or target, and FLAG_CANCEL_CURRENT replaces an earlier one with the same
     * intent.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Actions carried by the button PendingIntents and matched in onReceive; the three casting
     * actions are forwarded to MusicService as commands instead of going to the session.
     */
    public static final String ACTION_PAUSE = "com.quavidor.shakti.pause";
    public static final String ACTION_PLAY = "com.quavidor.shakti.play";
    public static final String ACTION_PREV = "com.quavidor.shakti.prev";
    public static final String ACTION_NEXT = "com.quavidor.shakti.next";
    public static final String ACTION_CLOSE = "com.quavidor.shakti.close";
    public static final String ACTION_PAUSE_CASTING = "com.quavidor.shakti.pause_cast";
    public static final String ACTION_PLAY_CASTING = "com.quavidor.shakti.play_cast";
    public static final String ACTION_STOP_CASTING = "com.quavidor.shakti.stop_cast";
    private android.app.NotificationManager mNotificationManager;
    private MusicService mService;
    /**
     * True only between a successful startForeground in startNotification and the next
     * stopNotification; it gates callback registration in updateSessionToken, the ongoing flag and
     * reposts from image loads.
     */
    private boolean mStarted = false;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;
    /**
     * Latest values from the controller, read by the builders; createSongNotification returns null
     * while either this or mMetadata is null.
     */
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;
    private MediaSessionCompat.Token mSessionToken;
    private int mNotificationColor;
    /**
     * Read once at construction; when false the expanded layout is never attached to a
     * notification.
     */
    private boolean currentVersionSupportBigNotification;
    /**
     * Built once in the constructor and reused by every notification that is built later.
     */
    private PendingIntent mPauseIntent, mPlayIntent, mPreviousIntent, mNextIntent, mCloseIntent;
    private PendingIntent mPauseCastIntent, mPlayCastIntent, mStopCastIntent;

    /**
     * Leaves mService, the controller and the PendingIntents null, so only the service-taking
     * constructor prepares an instance for building notifications.
     */
    public MediaNotificationManager() {

    }

    /**
     * Order matters: the controller is bound first, and the notification manager must be fetched
     * before getNotificationChannel uses it.
     */
    public MediaNotificationManager(MusicService service) {
        mService = service;
        updateSessionToken();

        currentVersionSupportBigNotification = Utils.currentVersionSupportBigNotification();
        mNotificationColor = R.color.very_dark_grayish_red;
        mNotificationManager = (android.app.NotificationManager) mService.getSystemService(Context.
                NOTIFICATION_SERVICE);
        getNotificationChannel();
        String pkg = mService.getPackageName();
        // Each intent is limited to this app's package with setPackage, and FLAG_IMMUTABLE stops
        // whoever holds the PendingIntent from changing it.
        mPauseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mPlayIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mPreviousIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNextIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mCloseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_CLOSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mPauseCastIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PAUSE_CASTING).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mPlayCastIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PLAY_CASTING).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mStopCastIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_STOP_CASTING).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts the notification and starts tracking the session to keep it updated.
     */
    public void startNotification() {
        // The guard keeps repeated calls while started from registering the callback and receiver
        // twice.
        if (!mStarted) {
            // Values are read directly here because the callback is not registered yet and has not
            // supplied them.
            mMetadata = mController.getMetadata();
            mPlaybackState = mController.getPlaybackState();

            // May be null, for example when song metadata or playback state is missing; then
            // nothing is registered and the manager stays unstarted.
            Notification notification = createNotification();
            if (notification != null
                    && !PreferenceUtils.getBooleanFromSharedPreference(mService, "sp_closed_key")) {
                // Callback and receiver are registered before startForeground so that later
                // session changes and button taps reach this instance.
                mController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                filter.addAction(ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                filter.addAction(ACTION_CLOSE);
                filter.addAction(ACTION_PAUSE_CASTING);
                filter.addAction(ACTION_PLAY_CASTING);
                filter.addAction(ACTION_STOP_CASTING);
                mService.registerReceiver(this, filter);

                // The sp_closed_key flag is set when the user taps close, so once set nothing is
                // registered, the service is never put in the foreground and mStarted stays false.
                if (!PreferenceUtils.getBooleanFromSharedPreference(mService, "sp_closed_key")) {
                    mService.startForeground(NOTIFICATION_ID, notification);
                    mStarted = true;
                }
            }
        }
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        // Unregistering happens only on the started path, because the callback and receiver are
        // registered only on that path.
        if (mStarted) {
            mStarted = false;
            mController.unregisterCallback(mCb);
            try {
                mService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            mService.stopForeground(true);
        }
        // Runs even when not started, so a notification left by an earlier notify call is still
        // removed.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d(TAG, "Received intent with action " + action);
        // Play, pause, skip and stop go straight to the session's transport controls; the casting
        // actions instead start MusicService with a command intent.
        switch (action) {
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case ACTION_PLAY:
                mTransportControls.play();
                break;
            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;
            case ACTION_CLOSE:
                mTransportControls.stop();
                // Once saved, this flag stops startNotification and every repost in this class
                // from showing the notification again; nothing in this class clears it.
                PreferenceUtils.saveBooleanIntoSharedPreference(mService, "sp_closed_key", true);
                break;
            case ACTION_PAUSE_CASTING: {
                // The command travels to MusicService as the intent action plus a cmd_name extra,
                // delivered through startService.
                Intent intentCmd = new Intent(context, MusicService.class);
                intentCmd.setAction("com.quavidor.devote.ACTION_CMD");
                intentCmd.putExtra("cmd_name", "CMD_PAUSE_CASTING");
                mService.startService(intentCmd);
                break;
            }
            case ACTION_PLAY_CASTING: {
                Intent intentCmd = new Intent(context, MusicService.class);
                intentCmd.setAction("com.quavidor.devote.ACTION_CMD");
                intentCmd.putExtra("cmd_name", "CMD_PLAY_CASTING");
                mService.startService(intentCmd);
                break;
            }
            case ACTION_STOP_CASTING: {
                Intent intentCmd = new Intent(context, MusicService.class);
                intentCmd.setAction("com.quavidor.devote.ACTION_CMD");
                intentCmd.putExtra("cmd_name", "CMD_STOP_CASTING");
                mService.startService(intentCmd);
                break;
            }
            default:
                Log.w(TAG, "Unknown intent ignored. Action=" + action);
        }
    }


    /**
     * Rebinds only when the service reports a different token, unregistering the callback from the
     * old controller first so it does not hear two sessions; it is registered on the new one only
     * while started.
     */
    private void updateSessionToken() {
        MediaSessionCompat.Token freshToken = mService.getSessionToken();
        if (mSessionToken == null || !mSessionToken.equals(freshToken)) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            mController = new MediaControllerCompat(mService, mSessionToken);
            mTransportControls = mController.getTransportControls();
            if (mStarted) {
                mController.registerCallback(mCb);
            }
        }
    }


    /**
     * One shared callback instance, so registration and unregistration refer to the same object
     * across controller swaps.
     */
    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            Log.d(TAG, "Received new playback state" + state);
            // STOPPED or NONE removes the notification unless a Cast session is connected with a
            // known player state. Example: connected and PLAYER_STATE_PLAYING keeps it; connected
            // and PLAYER_STATE_UNKNOWN removes it.
            if (state != null && (state.getState() == PlaybackStateCompat.STATE_STOPPED
                    || state.getState() == PlaybackStateCompat.STATE_NONE)) {
                if (VideoCastManager.getInstance().isConnected()) {
                    if (VideoCastManager.getInstance().getPlaybackStatus() == MediaStatus.PLAYER_STATE_UNKNOWN) {
                        Log.d(TAG, "video cast playback state unknown");
                        stopNotification();
                    }
                } else {
                    stopNotification();
                }
            } else {
                // Any other state, including null, rebuilds the notification so the play/pause
                // button and ongoing flag follow the new state.
                boolean isClosed = PreferenceUtils.getBooleanFromSharedPreference(mService, "sp_closed_key");
                Notification notification = createNotification();
                if (notification != null && !isClosed) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(final MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Log.d(TAG, "Received new metadata " + metadata);
            // As with playback changes, the rebuilt notification is posted only when building
            // succeeds and the user has not closed it.
            boolean isClosed = PreferenceUtils.getBooleanFromSharedPreference(mService, "sp_closed_key");
            Notification notification = createNotification();
            if (notification != null && !isClosed) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            Log.d(TAG, "Session was destroyed, resetting to the new session token");
            // Rebinding here lets the notification follow a new session token if the service hands
            // one out after the old session ends.
            updateSessionToken();
        }
    };

    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(mService, HomeActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses HomeActivity when it is already on top instead of
        // starting another copy.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(mService, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Notification createNotification() {
        Log.d(TAG, "createNotification()");
        Notification notification;

        // Connected and casting a video uses the video builder, casting a TV item uses it with the
        // TV flag, and everything else, including a connection with other media, uses the song
        // builder.
        if (VideoCastManager.getInstance().isConnected()) {
            if (CastUtils.isCurrentCastingMediaIsVideo()) {
                notification = createVideoNotification(false);
            } else if (CastUtils.isCurrentCastingMediaIsTv()) {
                notification = createVideoNotification(true);
            } else {
                notification = createSongNotification();
            }
        } else {
            notification = createSongNotification();
        }
        if (notification == null) {
            return null;
        }
        return notification;
    }


    private Notification createSongNotification() {
        Log.d(TAG, "updateNotificationMetadata. mMetadata=" + mMetadata);
        // Both fields come from the controller and are null until the session has published
        // metadata and state.
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }

        Bitmap art = null;
        Notification notification;
        String albumArtUrl = null;
        MediaDescriptionCompat description = mMetadata.getDescription();

        // Without a title there is nothing to show, so null is returned and callers post nothing.
        if (description != null && !TextUtils.isEmpty(description.getTitle())) {
            RemoteViews simpleContentView = new RemoteViews(mService.getPackageName(),
                    R.layout.music_notification_small);
            RemoteViews expandView = new RemoteViews(mService.getPackageName(),
                    R.layout.music_notification_large);
            // The channel id given here is replaced by setChannelId below, so the notification is
            // posted on the "Shakti" channel made in getNotificationChannel.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(mService, "Quavidor Shakti Media");

            // Genre decides the previous button: "special-edition" hides previous and next,
            // "bhajan" hides previous, and any other genre shows it wired to mPreviousIntent.
            // Example: genre "bhajan" ends with both skip buttons gone after the matching next
            // block.
            if (mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE).equals("special-edition")) {
                simpleContentView.setViewVisibility(R.id.btn_previous, View.GONE);
                simpleContentView.setViewVisibility(R.id.btn_next, View.GONE);
                expandView.setViewVisibility(R.id.btn_previous, View.GONE);
                expandView.setViewVisibility(R.id.btn_next, View.GONE);
            } else if (!mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE).equals("bhajan")) {
                simpleContentView.setViewVisibility(R.id.btn_previous, View.VISIBLE);
                expandView.setViewVisibility(R.id.btn_previous, View.VISIBLE);
                simpleContentView.setOnClickPendingIntent(R.id.btn_previous, mPreviousIntent);
                expandView.setOnClickPendingIntent(R.id.btn_previous, mPreviousIntent);
            } else {
                simpleContentView.setViewVisibility(R.id.btn_previous, View.GONE);
                expandView.setViewVisibility(R.id.btn_previous, View.GONE);
            }

            // Play/pause is wired between the previous and next blocks and leaves their visibility
            // alone.
            addPlayPauseAction(simpleContentView, expandView);

            // Same genre rule as above, applied to the next button and mNextIntent.
            if (mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE).equals("special-edition")) {
                simpleContentView.setViewVisibility(R.id.btn_previous, View.GONE);
                simpleContentView.setViewVisibility(R.id.btn_next, View.GONE);
                expandView.setViewVisibility(R.id.btn_previous, View.GONE);
                expandView.setViewVisibility(R.id.btn_next, View.GONE);
            } else if (!mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE).equals("bhajan")) {
                simpleContentView.setViewVisibility(R.id.btn_next, View.VISIBLE);
                expandView.setViewVisibility(R.id.btn_next, View.VISIBLE);
                simpleContentView.setOnClickPendingIntent(R.id.btn_next, mNextIntent);
                expandView.setOnClickPendingIntent(R.id.btn_next, mNextIntent);
            } else {
                simpleContentView.setViewVisibility(R.id.btn_next, View.GONE);
                expandView.setViewVisibility(R.id.btn_next, View.GONE);
            }

            // A CAST_NAME extra on the session marks an active cast, so close stops casting
            // instead of stopping local playback.
            if (mController != null && mController.getExtras() != null) {
                String castName = mController.getExtras().getString("com.quavidor.devote.CAST_NAME");
                if (castName != null) {
                    simpleContentView.setOnClickPendingIntent(R.id.btn_close, mStopCastIntent);
                    expandView.setOnClickPendingIntent(R.id.btn_close, mStopCastIntent);
                } else {
                    simpleContentView.setOnClickPendingIntent(R.id.btn_close, mCloseIntent);
                    expandView.setOnClickPendingIntent(R.id.btn_close, mCloseIntent);
                }
            } else {
                simpleContentView.setOnClickPendingIntent(R.id.btn_close, mCloseIntent);
                expandView.setOnClickPendingIntent(R.id.btn_close, mCloseIntent);
            }

            simpleContentView.setViewVisibility(R.id.title, View.VISIBLE);
            simpleContentView.setViewVisibility(R.id.artist, View.VISIBLE);
            simpleContentView.setTextViewText(R.id.title, description.getTitle());
            simpleContentView.setTextViewText(R.id.artist, description.getSubtitle());
            expandView.setTextViewText(R.id.title, description.getTitle());
            expandView.setTextViewText(R.id.artist, description.getSubtitle());


            // The casting string is formatted with the device name; without a name the label is
            // made INVISIBLE, which keeps its space in the layout.
            if (mController != null && mController.getExtras() != null) {
                String castName = mController.getExtras().getString("com.quavidor.devote.CAST_NAME");
                if (castName != null) {
                    simpleContentView.setViewVisibility(R.id.cast_device_name, View.VISIBLE);
                    simpleContentView.setTextViewText(R.id.cast_device_name,
                            String.format(mService.getResources().
                                            getString(R.string.casting),
                                    castName));
                } else {
                    simpleContentView.setViewVisibility(R.id.cast_device_name, View.INVISIBLE);
                }
            } else {
                simpleContentView.setViewVisibility(R.id.cast_device_name, View.INVISIBLE);
            }

            // With an icon URI, the bundled default image serves as the large icon until the real
            // art is fetched from that URI below.
            if (description.getIconUri() != null) {
                albumArtUrl = description.getIconUri().toString();
                art = getBitmap(mService.getResources(),
                        android.R.dimen.notification_large_icon_width,
                        android.R.dimen.notification_large_icon_height,
                        R.drawable.shakti_default_small);
                if (art.isRecycled()) {
                    art = null;
                }
            } else {
                art = getBitmap(mService.getResources(),
                        android.R.dimen.notification_large_icon_width,
                        android.R.dimen.notification_large_icon_height,
                        R.drawable.shakti_default_small);
            }

            // Chronometer and public visibility are set on the builder, and setChannelId here
            // overrides the id given to the constructor.
            notificationBuilder.setColor(mNotificationColor).setSmallIcon(R.mipmap.app_icon)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setUsesChronometer(true)
                    .setChannelId("Shakti")
                    .setContentIntent(createContentIntent())
                    .setLargeIcon(art);

            // On Lollipop and later the small icon replaces app_icon with the Lollipop-specific
            // drawable.
            if (Utils.hasLOLLIPOP()) {
                notificationBuilder.setSmallIcon(R.drawable.notification_icon_lolipop);
            }

            // Must run before build, because it sets the ongoing flag on the builder or drops
            // foreground state instead.
            setNotificationPlaybackState(notificationBuilder);
            notification = notificationBuilder.build();
            // The custom small layout replaces the builder's content view on the built object.
            notification.contentView = simpleContentView;

            // The expanded layout is attached only for genres other than special-edition and
            // bhajan, and only where big notifications are supported; those genres keep just the
            // small layout.
            if (!mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE).equals("special-edition")
                    && !mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE).equals("bhajan")) {
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView = expandView;
                }
            }
        } else {
            return null;
        }
        // The image load starts after the notification exists because the Glide callback edits
        // this same object's views and reposts it.
        if (albumArtUrl != null) {
            fetchBitmapFromURLAsync(albumArtUrl, notification);
        }
        return notification;
    }


    /**
     * Decodes drawableId from res, returning null instead of letting an OutOfMemoryError escape.
     */
    private Bitmap getBitmap(Resources res, int width, int height, int drawableId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(options.outWidth / width, options.outHeight / height);
        try {
            return BitmapFactory.decodeResource(res, drawableId, options);
        } catch (OutOfMemoryError e) {
            // decoding may run out of memory
            return null;
        }
    }

    /**
     * Notification Channels are required for devices running Android O
     * and above.
     */
    private void getNotificationChannel() {
        // The channel API exists only from Android O, so older versions skip this; creating a
        // channel again with an existing id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Shakti";
            String description = "Shakti";
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
            // Channel id and name are both "Shakti", matching the setChannelId calls in the
            // builders.
            NotificationChannel channel = new NotificationChannel(name.toString(), name, importance);
            channel.setDescription(description);
            // A null sound keeps every post and update on this channel silent.
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Both buttons always get their PendingIntents and only visibility switches, so one of play or
     * pause shows. Example: STATE_PLAYING shows pause; STATE_PAUSED or STATE_BUFFERING shows play.
     */
    private void addPlayPauseAction(RemoteViews simpleContentView, RemoteViews expandedView) {
        Log.d(TAG, "updatePlayPauseAction");
        simpleContentView.setOnClickPendingIntent(R.id.btn_play, mPlayIntent);
        expandedView.setOnClickPendingIntent(R.id.btn_play, mPlayIntent);
        simpleContentView.setOnClickPendingIntent(R.id.btn_pause, mPauseIntent);
        expandedView.setOnClickPendingIntent(R.id.btn_pause, mPauseIntent);
        // mPlaybackState is non-null here because createSongNotification returns early when it is
        // null.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            simpleContentView.setViewVisibility(R.id.btn_play, View.GONE);
            expandedView.setViewVisibility(R.id.btn_play, View.GONE);
            simpleContentView.setViewVisibility(R.id.btn_pause, View.VISIBLE);
            expandedView.setViewVisibility(R.id.btn_pause, View.VISIBLE);
        } else {
            simpleContentView.setViewVisibility(R.id.btn_play, View.VISIBLE);
            expandedView.setViewVisibility(R.id.btn_play, View.VISIBLE);
            simpleContentView.setViewVisibility(R.id.btn_pause, View.GONE);
            expandedView.setViewVisibility(R.id.btn_pause, View.GONE);
        }
    }

    /**
     * Sets ongoing only when started and a state exists; otherwise it calls stopForeground(true),
     * dropping foreground status. Example: started and STATE_PLAYING gives setOngoing(true), so
     * the notification cannot be swiped away.
     */
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        Log.d(TAG, "updateNotificationPlaybackState. mPlaybackState=" + mPlaybackState);
        if (mPlaybackState == null || !mStarted) {
            Log.d(TAG, "updateNotificationPlaybackState. cancelling notification!");
            mService.stopForeground(true);
            return;
        }
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Loads the art at 256x256 through Glide, falling back to the default image on error, then
     * patches and reposts the given notification.
     */
    private void fetchBitmapFromURLAsync(final String bitmapUrl,
                                         final Notification notification) {
        Glide.with(mService)
                .asBitmap()
                .load(bitmapUrl)
                .apply(new RequestOptions().error(R.drawable.shakti_default_small))
                .transition(GenericTransitionOptions.with(R.anim.abc_fade_in))
                .into(new CustomTarget<Bitmap>(256, 256) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The URL is compared with the current metadata's icon so that a late
                        // result for an earlier track is dropped.
                        if (mMetadata != null
                                && mMetadata.getDescription() != null
                                && mMetadata.getDescription().getIconUri() != null
                                && bitmapUrl.equals(
                                mMetadata.getDescription().getIconUri().toString())) {
                            Log.d(TAG, "fetchBitmapFromURLAsync: set bitmap to " + bitmapUrl);
                            try {
                                if (!bitmap.isRecycled()) {
                                    notification.contentView.setImageViewBitmap(R.id.song_album_art, bitmap);
                                    // bigContentView is set only for these genres and when big
                                    // notifications are supported, so the same checks guard access
                                    // to it here.
                                    if (!mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE).equals("special-edition")
                                            && !mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE).equals("bhajan")) {
                                        if (currentVersionSupportBigNotification) {
                                            notification.bigContentView.setImageViewBitmap(R.id.song_album_art, bitmap);
                                        }
                                    }
                                }
                                boolean isClosed = PreferenceUtils.getBooleanFromSharedPreference(mService, "sp_closed_key");
                                // Reposting only while started and not closed keeps a late image
                                // from bringing back a dismissed notification.
                                if (!isClosed && mStarted) {
                                    mNotificationManager.notify(NOTIFICATION_ID, notification);

                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // This target holds no fields, so there is nothing to clear.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Builds the small-layout notification for a cast video (isTv false) or TV item (isTv true);
     * it has no expanded layout and hides both skip buttons.
     */
    private Notification createVideoNotification(boolean isTv) {
        Log.d(TAG, "createVideoNotification() type : " + (isTv ? "TV" : "Video"));

        Bitmap art = null;
        String albumArtUrl = null;
        RemoteViews simpleContentView = new RemoteViews(mService.getPackageName(), R.layout.music_notification_small);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mService, "Quavidor Shakti Video");

        // Play/pause here use the casting PendingIntents and follow the Cast player status, not
        // the session state.
        addPlayPauseActionForVideo(simpleContentView);
        simpleContentView.setViewVisibility(R.id.btn_previous, View.GONE);
        simpleContentView.setViewVisibility(R.id.btn_next, View.GONE);

        // Close is wired to stop casting only when a cast name is present; otherwise no click
        // intent is set on it here.
        if (mController != null && mController.getExtras() != null) {
            String castName = mController.getExtras().getString("com.quavidor.devote.CAST_NAME");
            if (castName != null) {
                simpleContentView.setOnClickPendingIntent(R.id.btn_close, mStopCastIntent);
            }
        }

        if (!isTv) {
            // Video details come from CastUtils rather than from session metadata.
            Video videoDetails = CastUtils.getCurrentCastingVideo();

            simpleContentView.setViewVisibility(R.id.title, View.VISIBLE);
            simpleContentView.setViewVisibility(R.id.artist, View.VISIBLE);
            simpleContentView.setTextViewText(R.id.title, videoDetails.getName());
            simpleContentView.setTextViewText(R.id.artist, videoDetails.getArtistName());


            if (mController != null && mController.getExtras() != null) {
                String castName = mController.getExtras().getString("com.quavidor.devote.CAST_NAME");
                if (castName != null) {
                    simpleContentView.setViewVisibility(R.id.cast_device_name, View.VISIBLE);
                    simpleContentView.setTextViewText(R.id.cast_device_name,
                            String.format(mService.getResources()
                                    .getString(R.string.casting), castName));
                } else {
                    simpleContentView.setViewVisibility(R.id.cast_device_name, View.INVISIBLE);
                }
            } else {
                simpleContentView.setViewVisibility(R.id.cast_device_name, View.INVISIBLE);
            }

            // The thumbnail path becomes a full URL through UrlConstants, and the default image
            // stands in until it loads.
            if (videoDetails.getThumbnail() != null) {
                albumArtUrl = UrlConstants.getConstructedImageUrl(mService, videoDetails.getThumbnail());
                art = getBitmap(mService.getResources(),
                        android.R.dimen.notification_large_icon_width,
                        android.R.dimen.notification_large_icon_height,
                        R.drawable.shakti_default_small);
                if (art.isRecycled()) {
                    art = null;
                }
            } else {
                art = getBitmap(mService.getResources(),
                        android.R.dimen.notification_large_icon_width,
                        android.R.dimen.notification_large_icon_height,
                        R.drawable.shakti_default_small);
            }
        } else {
            TvCastModel tvCastModel = CastUtils.getCurrentCastingTv();
            // With no current TV item there is nothing to show, so null is returned and nothing is
            // posted.
            if (tvCastModel == null) {
                return null;
            }
            // A TV item shows only its name, placed in the artist line, while the title view is
            // made INVISIBLE.
            simpleContentView.setViewVisibility(R.id.title, View.INVISIBLE);
            simpleContentView.setTextViewText(R.id.artist, tvCastModel.getTvName());


            if (mController != null && mController.getExtras() != null) {
                String castName = mController.getExtras().getString("com.quavidor.devote.CAST_NAME");
                if (castName != null) {
                    simpleContentView.setViewVisibility(R.id.cast_device_name, View.VISIBLE);
                    simpleContentView.setTextViewText(R.id.cast_device_name,
                            String.format(mService.getResources()
                                    .getString(R.string.casting), castName));
                } else {
                    simpleContentView.setViewVisibility(R.id.cast_device_name, View.INVISIBLE);
                }
            } else {
                simpleContentView.setViewVisibility(R.id.cast_device_name, View.INVISIBLE);
            }

            // Same pattern as the video thumbnail: the banner URL is built for the async load and
            // default art is used meanwhile.
            if (tvCastModel.getTvBanner() != null) {
                albumArtUrl = UrlConstants.getConstructedImageUrl(mService, tvCastModel.getTvBanner());
                art = getBitmap(mService.getResources(),
                        android.R.dimen.notification_large_icon_width,
                        android.R.dimen.notification_large_icon_height,
                        R.drawable.shakti_default_small);
                if (art.isRecycled()) {
                    art = null;
                }
            } else {
                art = getBitmap(mService.getResources(),
                        android.R.dimen.notification_large_icon_width,
                        android.R.dimen.notification_large_icon_height,
                        R.drawable.shakti_default_small);
            }
        }

        notificationBuilder.setColor(mNotificationColor).setSmallIcon(R.mipmap.app_icon)
                .setChannelId("Shakti")
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setContentIntent(createContentIntent())
                .setLargeIcon(art);

        if (Utils.hasLOLLIPOP()) {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon_lolipop);
        }

        // The same ongoing and foreground rule as for songs applies, based on the session playback
        // state.
        setNotificationPlaybackState(notificationBuilder);
        Notification notification = notificationBuilder.build();
        notification.contentView = simpleContentView;
        if (albumArtUrl != null) {
            fetchBitmapFromURLAsyncForVideoAndTv(albumArtUrl, notification, isTv);
        }
        return notification;
    }

    /**
     * Example: PLAYER_STATE_PLAYING shows pause; any other Cast player state, such as paused,
     * buffering or idle, shows play.
     */
    private void addPlayPauseActionForVideo(RemoteViews simpleContentView) {
        Log.d(TAG, "addPlayPauseActionForVideo()");
        simpleContentView.setOnClickPendingIntent(R.id.btn_play, mPlayCastIntent);
        simpleContentView.setOnClickPendingIntent(R.id.btn_pause, mPauseCastIntent);

        if (VideoCastManager.getInstance().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING) {
            simpleContentView.setViewVisibility(R.id.btn_play, View.GONE);
            simpleContentView.setViewVisibility(R.id.btn_pause, View.VISIBLE);
        } else {
            simpleContentView.setViewVisibility(R.id.btn_play, View.VISIBLE);
            simpleContentView.setViewVisibility(R.id.btn_pause, View.GONE);
        }
    }

    /**
     * isLiveTv selects whether the result is checked against the current TV banner or the current
     * video thumbnail.
     */
    private void fetchBitmapFromURLAsyncForVideoAndTv(final String bitmapUrl,
                                                      final Notification notification, boolean isLiveTv) {
        Glide.with(mService)
                .asBitmap()
                .load(bitmapUrl)
                .apply(new RequestOptions().error(R.drawable.shakti_default_small))
                .transition(GenericTransitionOptions.with(R.anim.abc_fade_in))
                .into(new CustomTarget<Bitmap>(256, 256) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {

                        // Returns without touching the notification when no service is set.
                        if (mService == null) {
                            return;
                        }
                        boolean isCurrent = false;
                        if (isLiveTv) {
                            TvCastModel tvCastModel = CastUtils.getCurrentCastingTv();
                            // The banner or thumbnail URL is rebuilt and compared so that art for
                            // an item no longer being cast is not drawn. On a mismatch, the
                            // notification below is not reposted.
                            if (tvCastModel != null && tvCastModel.getTvBanner() != null
                                    && bitmapUrl.equals(UrlConstants.getConstructedImageUrl(mService, tvCastModel.getTvBanner().toString()))) {
                                isCurrent = true;
                                Log.d(TAG, "fetchBitmapFromURLAsync: set bitmap to " + bitmapUrl);
                                try {
                                    if (!bitmap.isRecycled()) {
                                        notification.contentView.setImageViewBitmap(R.id.song_album_art, bitmap);
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Video videoDetails = CastUtils.getCurrentCastingVideo();
                            if (videoDetails != null && videoDetails.getThumbnail() != null
                                    && bitmapUrl.equals(UrlConstants.getConstructedImageUrl(mService, videoDetails.getThumbnail().toString()))) {
                                isCurrent = true;
                                Log.d(TAG, "fetchBitmapFromURLAsync: set bitmap to " + bitmapUrl);
                                try {
                                    if (!bitmap.isRecycled()) {
                                        notification.contentView.setImageViewBitmap(R.id.song_album_art, bitmap);
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The repost happens only for the current item, while started and not
                        // closed by the user.
                        if (isCurrent && mStarted
                                && !PreferenceUtils.getBooleanFromSharedPreference(mService, "sp_closed_key")) {
                            mNotificationManager.notify(NOTIFICATION_ID, notification);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }
}
