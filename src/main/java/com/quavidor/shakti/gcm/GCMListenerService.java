/*
 * Turns each incoming GCM message bundle into a system notification that opens
 * SplashScreenActivity with deep-link extras. onMessageReceived clears and refills a set of
 * instance fields from the bundle. It then either calls generateNotification directly or starts
 * GenerateNotificationWithImage, which downloads a banner bitmap off the main thread and calls
 * generateNotification from onPostExecute. generateNotification reads those same fields to build
 * the launch intent and the sound, so they form state shared between parsing a message and showing
 * it. After every message, a NotifyTask posted to the main looper tells the app's own notification
 * observers that a message arrived.
 */
package com.quavidor.shakti.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.ui.splashscreen.SplashScreenActivity;
import com.quavidor.shakti.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A {@link GcmListenerService} use to display and handle the notification.
 */
public class GCMListenerService extends GcmListenerService {

    private static final String TAG = "GcmListenerService";
    /**
     * Incremented once per message before use, so the first notification gets id 1; being static
     * it survives new service instances for as long as the process lives.
     */
    private static int mNotificationId = 0;
    /**
     * Bound to the main looper so observers are told about new messages on the main thread,
     * whatever thread onMessageReceived runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Deep-link fields filled per message by onMessageReceived and read later by
     * generateNotification; null means the key was absent from the bundle.
     */
    private String mContentType;
    private String mContentName;
    private String mContentId;
    private String mContentTab;
    private String mContentLink;
    /**
     * When true, the content link is left out of the launch intent.
     */
    private boolean mIsInternalLink;
    /**
     * A raw resource name; getSoundUri drops any extension before looking it up.
     */
    private String mSound;
    private String mBucketId;
    private String mContentMainId;
    private String mContentFilter;
    private String mContentSubId;
    private String mContentSubChildId;
    /**
     * Stays 0 when the bundle has no contentPageLevel key.
     */
    private int mContentPageLevel;


    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Incremented before anything is built so each message gets a new id; for example, the
        // third message posts notification 3 instead of replacing notification 2.
        mNotificationId++;
        // Every field is cleared first because the service instance keeps them between messages;
        // otherwise a key missing from this bundle would inherit the previous message's value.
        mContentType = mContentName = mContentId = mContentTab = mContentLink = mSound = null;
        mBucketId = mContentMainId = mContentFilter = mContentSubId = mContentSubChildId = null;
        mIsInternalLink = false;
        mContentPageLevel = 0;
        String title = "";
        // Stays null when the key is absent, and generateNotification then returns without posting
        // anything.
        String message = null;
        String bannerUrl = null;

        /* Title */
        if (data.getString("title") != null) {
            title = data.getString("title");
        }

        /* Message */
        if (data.getString("message") != null) {
            message = data.getString("message");
        }

        /* Non mandatory data */

        /* Banner Url */
        if (data.getString("bannerUrl") != null) {
            bannerUrl = data.getString("bannerUrl");
        }

        /* Content Type */
        if (data.getString("contentType") != null) {
            mContentType = data.getString("contentType");
        }

        /* Deep link */

        /* Content Name */
        if (data.getString("contentName") != null) {
            mContentName = data.getString("contentName");
        }

        /* Content Tab */
        if (data.getString("contentTab") != null) {
            mContentTab = data.getString("contentTab");
        }

        /* Content Id */
        if (data.getString("contentId") != null) {
            mContentId = data.getString("contentId");
        }

        /* Is Internal Link */
        if (data.getString("isInternalLink") != null) {
            // The value arrives as a string and is true only when it reads "true".
            mIsInternalLink = Boolean.parseBoolean(data.getString("isInternalLink"));
        }

        /* Content Link */
        if (data.getString("contentLink") != null) {
            mContentLink = data.getString("contentLink");
        }

        /* Sound */
        if (data.getString("sound") != null) {
            mSound = data.getString("sound");
        }

        /* Mood Id */
        if (data.getString("bucketId") != null) {
            mBucketId = data.getString("bucketId");
        }

        /* Main category Id */
        if (data.getString("contentMainId") != null) {
            mContentMainId = data.getString("contentMainId");
        }

        /* Section Filter */
        if (data.getString("contentFilter") != null) {
            mContentFilter = data.getString("contentFilter");
        }

        /* SubCategory Id */
        if (data.getString("contentSubId") != null) {
            mContentSubId = data.getString("contentSubId");
        }

        /* Children Category Id */
        if (data.getString("contentSubChildId") != null) {
            mContentSubChildId = data.getString("contentSubChildId");
        }

        /* Content page level */
        if (data.getString("contentPageLevel") != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which ends
            // onMessageReceived before any notification is posted or observers are told.
            mContentPageLevel = Integer.parseInt(data.getString("contentPageLevel"));
        }

        // The banner path needs a message, a sender other than google.com/iid, and at least one of
        // a content type, the internal-link flag or a content link; for example, a message
        // carrying only contentLink and bannerUrl goes to the image download.
        if (title != null && message != null && (!"google.com/iid".equals(from) && (!TextUtils.isEmpty(mContentType) || mIsInternalLink || !TextUtils.isEmpty(mContentLink)))) {
            if (bannerUrl != null) {
                // The download runs in the background and the notification is posted later from
                // onPostExecute, so this method returns before the notification appears.
                new GenerateNotificationWithImage(this, message, bannerUrl).execute();
            } else {
                generateNotification(this, message, null);
            }
        } else {
            // A plain notification without a picture; generateNotification still posts nothing if
            // message is empty.
            generateNotification(this, message, null);
        }

        // It is required to update the notification count from shakti notifications.
        mHandler.post(new NotifyTask(Notification.NOTIFICATION_RECEIVED));
    }

    /**
     * Builds and posts one notification for message using the deep-link fields of the current
     * message, and returns without posting when message is null or empty; a non-null bigPicture
     * adds a custom expanded layout showing the picture.
     */
    public void generateNotification(Context context, String message, Bitmap bigPicture) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Intent intent;
        Bitmap largeIConBitmap;
        // API 21 and above use the notification_icon_lolipop drawable as the small icon, and older
        // levels use the app icon.
        int iconNotification = Utils.getAPILevel() >= 21 ? R.drawable.notification_icon_lolipop : R.mipmap.app_icon;

        largeIConBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.app_icon);

        // Tapping the notification opens the splash screen, which is handed the deep-link extras
        // set below.
        intent = new Intent(context, SplashScreenActivity.class);

        // Populate deep link data in intent.
        intent.putExtra("deeplink_content_type", mContentType);
        intent.putExtra("deeplink_name", mContentName);
        intent.putExtra("deeplink_id", mContentId);
        intent.putExtra("deeplink_tab", mContentTab);
        intent.putExtra("bucket_id", mBucketId);
        intent.putExtra("deeplink_main_id", mContentMainId);
        intent.putExtra("deeplink_filter", mContentFilter);
        intent.putExtra("deeplink_sub_id", mContentSubId);
        intent.putExtra("deeplink_sub_child_id", mContentSubChildId);
        intent.putExtra("deeplink_content_page_level", mContentPageLevel);

        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK clears
        // any existing task so the app starts again from the splash screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The link is added as deeplink_url only when the message is not marked internal; for
        // internal links the extra is not set at all.
        if (!mIsInternalLink) {
            intent.putExtra("deeplink_url", mContentLink);
        }

        // Using mNotificationId as the request code keeps each notification's PendingIntent
        // distinct, so older notifications keep their own extras. FLAG_CANCEL_CURRENT replaces any
        // earlier one with the same code, and FLAG_IMMUTABLE stops other apps from altering the
        // intent.
        PendingIntent pIntent = PendingIntent.getActivity(context, mNotificationId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Built only when a picture was downloaded; otherwise it stays null and only the big-text
        // style is used.
        RemoteViews progressView = null;
        if (bigPicture != null) {
            progressView = new RemoteViews(getPackageName(), R.layout.bigpicture_notification_layout);
            progressView.setImageViewResource(R.id.big_icon, R.mipmap.app_icon);
            progressView.setImageViewBitmap(R.id.big_picture, bigPicture);
            progressView.setTextViewText(R.id.text, message);
            progressView.setTextViewText(R.id.title, getString(R.string.shakti_quavidor));
        }

        // The title shown is always the app name string rather than the pushed title, and message
        // appears as the ticker, the collapsed text and the expanded big text.
        android.app.Notification notification = new NotificationCompat.Builder(context, "Quavidor Shakti")
                .setSmallIcon(iconNotification)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(this.getString(R.string.shakti_quavidor))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pIntent)
                .setSound(getSoundUri(mSound, context))
                .setLargeIcon(largeIConBitmap)
                .setContentText(message)
                .build();

        // The custom layout replaces the expanded view after build(); bigContentView exists only
        // from API 16, hence the version check.
        if (progressView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = progressView;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and above a channel must exist before notify; calling
        // createNotificationChannel again with the same id for each message only updates the
        // existing channel's name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.shakti_quavidor);
            NotificationChannel shaktiChannel = new NotificationChannel(
                    channelName,
                    channelName,
                    android.app.NotificationManager.IMPORTANCE_DEFAULT);
            shaktiChannel.setDescription(channelName);
            shaktiChannel.setSound(null, null);
            notificationManager.createNotificationChannel(shaktiChannel);
            // The notify id equals the PendingIntent request code, so a repeated id would replace
            // the earlier notification rather than add a new one.
            notificationManager.notify(mNotificationId, notification);
        } else {
            notificationManager.notify(mNotificationId, notification);
        }
    }

    /**
     * Maps a sound name such as "chime.mp3" to an android.resource URI for raw resource "chime",
     * and uses the default notification tone when no sound was sent.
     */
    private Uri getSoundUri(String sound, Context context) {
        Uri uri = null;
        if (sound != null) {
            // Only the part before the first dot is kept, so "a.b.mp3" becomes "a", since raw
            // resource names carry no extension.
            if (sound.contains(".")) {
                sound = sound.substring(0, sound.indexOf("."));
            }
            int soundId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());

            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);

            String resourceString = "raw/" + sound;
            // If this lookup returns 0, meaning no match, the default notification tone replaces
            // the resource URI built above.
            if (context.getResources().getIdentifier(resourceString, "raw", context.getPackageName()) == 0) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        } else {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return uri;
    }

    /**
     * Downloads the banner on a background thread and then posts the notification with it on the
     * main thread; a failed download passes null, so a notification without a picture is posted
     * instead.
     */
    public class GenerateNotificationWithImage extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        private String message;
        private String imageUrl;

        public GenerateNotificationWithImage(Context context, String message, String imageUrl) {
            this.context = context;
            this.message = message;
            this.imageUrl = imageUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            URL url = null;
            try {
                // A malformed URL returns null, so onPostExecute still posts a plain notification.
                url = new URL(imageUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            Bitmap bitmap = null;
            try {
                // An IOException while connecting or reading also returns null rather than failing
                // the task.
                HttpURLConnection connect = (HttpURLConnection) url.openConnection();
                connect.setDoInput(true);
                connect.connect();
                InputStream input = connect.getInputStream();
                // decodeStream returns null when the data cannot be decoded as an image, which
                // leads to the same plain fallback.
                bitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread and reads the outer service's deep-link fields as they stand
            // at this moment.
            generateNotification(context, message, bitmap);
        }
    }

    /**
     * This Runnable provides a way for Notification Manager to notify all the observers.
     */
    private class NotifyTask implements Runnable {
        /**
         * The event handed to the observers when this task runs.
         */
        private final Notification mNotification;

        private NotifyTask(final Notification notification) {
            mNotification = notification;
        }

        @Override
        public void run() {
            // Delivers the event through the app's own NotificationManager singleton, not the
            // Android NotificationManager used above, with null as the second argument.
            com.quavidor.shakti.manager.NotificationManager.getInstance().notifyObservers(mNotification, null);
        }
    }
}
