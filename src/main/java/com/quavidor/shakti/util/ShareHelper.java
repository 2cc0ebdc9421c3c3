/*
 * Builds a share chooser for a single media item or a playlist. shareMedia and sharePlaylist each
 * fill a ShareModel with a caption and link and hand it to share, which picks an email subject and
 * message template from the media type. share then builds a plain-text email intent as the
 * chooser's main target and, for each activity that answers a plain-text send, adds one labeled
 * intent whose text depends on its package name. The chooser is started for a result with request
 * code 5005.
 */
package com.quavidor.shakti.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.ShareModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This helper class is used to implement the share methods
 */
public class ShareHelper {

    /**
     * This method is used to share a media content like song or video
     *
     * @param activity
     * @param mediaModel
     */
    public static void shareMedia(Activity activity,
                                  MediaModel mediaModel) {

        // The title from Utils becomes the caption, which is later substituted into the share
        // message templates.
        String categoryNames = Utils.getTitle(mediaModel);

        ShareModel shareModel = new ShareModel();
        shareModel.setCaption(categoryNames);
        shareModel.setLink(UrlConstants.getMediaShareUrl(mediaModel));

        share(activity, shareModel, mediaModel, null);
    }

    /**
     * This method is used to share the playlist
     *
     * @param activity
     * @param playlistName
     */
    public static void sharePlaylist(Activity activity,
                                     String playlistId, String mediaType,
                                     String playlistName) {

        // The description "Playlist" is the marker that share checks to choose the playlist email
        // subject.
        ShareModel shareModel = new ShareModel();
        shareModel.setCaption(playlistName);
        shareModel.setDescription("Playlist");
        shareModel.setLink(UrlConstants.getPlaylistShareUrl(playlistId, mediaType));

        // No MediaModel is passed here, so share falls back to mediaType to choose the template.
        share(activity, shareModel, null, mediaType);
    }

    /**
     * This method is used to share the media content using the shared resources
     *
     * @param activity
     * @param shareModel
     * @param mediaModel
     */
    private static void share(
            Activity activity, ShareModel shareModel,
            MediaModel mediaModel, String mediaType) {

        // The sender name is read from the shared preference key "name" and prefixed to every
        // email subject.
        String senderName = PreferenceUtils.getStringFromSharedPreference(
                activity, "name");

        if (TextUtils.isEmpty(senderName)) {
            senderName = activity.getString(R.string.your_friend);
        }

        String emailSubject = null;

        // When there is no MediaModel, emailSubject stays null unless the playlist check below
        // sets it.
        if (mediaModel != null) {
            if ("video".equalsIgnoreCase(mediaModel.getMediaType())) {
                emailSubject = senderName + " " + activity.getString(R.string.email_subject_video);
            } else {
                emailSubject = senderName + " " + activity.getString(R.string.email_audio_subject);
            }
        }


        // Checked after the media subject, so a "Playlist" description overrides it; sharePlaylist
        // always sets this description, so playlists always get the playlist subject.
        if (!TextUtils.isEmpty(shareModel.getDescription()) &&
                shareModel.getDescription().contains("Playlist")) {
            emailSubject = senderName + " " + activity.getString(R.string.email_playlist_subject);
        }

        String shareTemplate;

        // equalsIgnoreCase makes "VIDEO" and "video" both pick the video template, while a null or
        // other mediaType falls through to the song template.
        if (mediaModel != null) {
            if ("video".equalsIgnoreCase(mediaModel.getMediaType())) {
                shareTemplate = activity.getString(R.string.share_video_message);
            } else {
                shareTemplate = activity.getString(R.string.share_song_message);
            }
        } else {
            if ("video".equalsIgnoreCase(mediaType)) {
                shareTemplate = activity.getString(R.string.share_video_message);
            } else {
                shareTemplate = activity.getString(R.string.share_song_message);
            }
        }

        // The caption is the format argument, so each template must take exactly one string
        // placeholder.
        String share_msg = String.format(shareTemplate, shareModel.getCaption());
        String msg_for_social = String.format(activity.getString(R.string.share_song_for_social_msg1),
                shareModel.getCaption());

        Intent email = new Intent();
        email.setAction(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_TEXT, share_msg + System.getProperty("line.separator") +
                shareModel.getLink());
        email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        email.setType("text/plain");

        PackageManager pm = activity.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The chooser wraps the email intent; per-app entries are attached afterwards through
        // EXTRA_INITIAL_INTENTS.
        Intent openInChooser = Intent.createChooser(email, "Share via");

        // A separate bare plain-text send intent is queried so every matching activity is listed,
        // not only those chosen for the email intent.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // Matching is by substring in this order, so a package containing several of these
            // words takes the first branch that matches.
            if (packageName.contains("android.email")) {

                // Email apps use the chooser's own intent and get no extra entry
                email.setPackage(packageName);
                continue;
            } else if (packageName.contains("twitter")) {

                intent.putExtra(Intent.EXTRA_TEXT, msg_for_social +
                        System.getProperty("line.separator") + shareModel.getLink());
            } else if (packageName.contains("facebook")) {

                intent.putExtra(Intent.EXTRA_TEXT, msg_for_social +
                        System.getProperty("line.separator") + shareModel.getLink());
            } else if (packageName.contains("mms")) {

                intent.putExtra(Intent.EXTRA_TEXT, msg_for_social +
                        System.getProperty("line.separator") + shareModel.getLink());
            } else if (packageName.contains("android.gm")) {
                // Only this branch sends the long share message with a subject and an email MIME
                // type; every other branch sends the shorter social message and link.
                intent.putExtra(Intent.EXTRA_TEXT, share_msg +
                        System.getProperty("line.separator") + shareModel.getLink());
                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                intent.setType("message/rfc822");
            } else if (packageName.contains("plus")) {
                intent.putExtra(Intent.EXTRA_TEXT, msg_for_social +
                        System.getProperty("line.separator") + shareModel.getLink());
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, msg_for_social +
                        System.getProperty("line.separator") + shareModel.getLink());
            }
            // Each entry is labeled with the activity's own label and icon, with its package name
            // as the source package.
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }

        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        // The caller's onActivityResult sees request code 5005 when the chooser returns.
        activity.startActivityForResult(openInChooser, 5005);
    }
}
