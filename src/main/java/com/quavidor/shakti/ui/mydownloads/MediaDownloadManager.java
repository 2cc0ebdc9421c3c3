/*
 * Queues media downloads with the Android DownloadManager, records each one as a row in the local
 * database, and later reads DownloadManager state back to update that row and to report progress.
 * One shared instance holds a cached list of the user's downloaded media, loaded by
 * setOfflineTrackList; the addDownloadId methods merge download id, status, progress and encrypted
 * path from that cache into other media lists, and pass input through unchanged until it is
 * loaded. updateDatabase renews the access token and then saves the server's audio and video
 * download lists for the current user. A static helper picks encrypted media by storage location
 * for moving between phone and SD card.
 */
package com.quavidor.shakti.ui.mydownloads;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.encrypt.EncryptManager;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.settings.OfflineDataTransferDialog;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.StorageHelper;
import com.quavidor.shakti.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaDownloadManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MediaDownloadManager sDownloadManager;
    private static final String TAG = MediaDownloadManager.class.getSimpleName();
    /**
     * Download rows for the current user, read from the database; null until setOfflineTrackList
     * runs.
     */
    private ArrayList<MediaModel> mOfflineDownloadMediaLists;

    private MediaDownloadManager() {
    }

    public static MediaDownloadManager getInstance() {
        if (sDownloadManager == null) {
            sDownloadManager = new MediaDownloadManager();
        }
        return sDownloadManager;
    }

    /**
     * Returns false when no usable destination directory exists; otherwise returns true. Nothing
     * is enqueued and no row is written when the database already reports the media as downloaded
     * for this user, yet the started notification and offline event still fire in that case.
     */
    public boolean startDownload(Context context, MediaModel media) {
        String downloadPath ;
        // Video media must be a Video instance, since only video downloads carry a resolution in
        // the URL; every other type passes an empty resolution.
        if (media.getMediaType().equals("video")) {
            Video video = (Video) media;
            downloadPath = UrlConstants.getMediaDownloadUrl(media.getMediaType(), media.getId(), video.getVideoResolution());
        } else {
            downloadPath = UrlConstants.getMediaDownloadUrl(media.getMediaType(), media.getId(),"");
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadPath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Mobile data and Wi-Fi are both allowed, but never while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        // The system notification is hidden and the file is kept out of the Downloads app, so the
        // app's own screens are the only place progress shows.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // These headers go with the download request itself, so the server can authenticate the
        // file fetch with the user's bearer token, device id and app version.
        request.addRequestHeader("Authorization", "Bearer " + PreferenceUtils.getAccessToken(context));
        request.addRequestHeader("deviceid", Utils.getDeviceID(context));
        request.addRequestHeader("versionName", Utils.getApplicationVersionName(context));
        request.setVisibleInDownloadsUi(false);


        // If the SD card preference is on but no external card is available, the preference is
        // switched off here so the phone branch below runs and later downloads default to the
        // phone.
        if (!StorageHelper.isExternalStorageIsAvailable(context) && Utils.isSaveToSdCardEnabled(context)) {
            Utils.setSaveToSdCardEnabled(context, false);
        }

        String downloadDirectory;
        String storageType;
        if (Utils.isSaveToSdCardEnabled(context)) {
            downloadDirectory = StorageHelper.getExternalMemoryDownloadPath(context);
            if (TextUtils.isEmpty(downloadDirectory)) {
                return false;
            }
            // The file name is a dot followed by the media id, so media id 42 becomes ".42", a
            // hidden name on Unix-style file systems.
            File file = new File("file:///" + downloadDirectory + "/" + "." + media.getId());
            request.setDestinationUri(Uri.parse(file.toString()));
            storageType = "sd_card";
        } else {
            // The phone branch needs shared external storage mounted and writable; otherwise the
            // download is not started.
            if (!StorageHelper.isExternalStorageAvailableAndWriteable()) {
                return false;
            }
            downloadDirectory = createExternalStorageDirectory(context);
            if (TextUtils.isEmpty(downloadDirectory)) {
                return false;
            }
            // This puts the file in the app's external Downloads directory, the same directory
            // createExternalStorageDirectory returned, so the download_path saved below matches
            // where DownloadManager writes.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "." + media.getId());
            storageType = "phone";
        }
        if (!DatabaseHelper.getHelperInstance(context).getDownloadStatusForSong(media.getId(), PreferenceUtils.getUserId(context))) {
            // Any earlier file with the same hidden name is cleared from the directory before the
            // new download is queued.
            EncryptManager.deleteHiddenFileFromPath(media.getId(), downloadDirectory);
            // The returned id is saved in the row, which lets updateDownloadStatus and getProgress
            // query DownloadManager later and lets the receiver hand it to the encryption service.
            long downloadId = downloadManager.enqueue(request);
            String downloadFilePath = downloadDirectory + "/" + "." + media.getId();
            ContentValues contentValues = media.getContentValues();
            contentValues.put("user_id", PreferenceUtils.getUserId(context));
            contentValues.put("key_media_download_root_path", downloadDirectory);
            contentValues.put("download_path", downloadFilePath);
            // A new row starts as "Started" with size "0" and media_encrypted 0; addDownloadIdSong
            // treats media as offlined only once media_encrypted becomes 1.
            contentValues.put("download_status", "Started");
            contentValues.put("download_id", downloadId);
            contentValues.put("download_size", "0");
            contentValues.put("media_encrypted", 0);
            contentValues.put("version", 6);
            // The values "sd_card" and "phone" are the ones getSelectedStorageOfflinedMedia
            // filters on.
            contentValues.put("storage_type", storageType);
            DatabaseHelper.getHelperInstance(context).saveDownloadMediaInfo(contentValues);
        }
        NotificationManager.getInstance().notifyObservers(Notification.DOWNLOAD_STARTED, null);

        if (media.getMediaType().equals("video")) {
            logVideoOfflinedEvent(media);
        } else {
            logSongOfflinedEvent(media);
        }

        return true;
    }

    private void logVideoOfflinedEvent(MediaModel media) {
        logEvent("Video", media.getMediaType(), ((Video) media).getName(), "Video_Name");
    }

    /**
     * The name comes from the subclass that matches the media type: Chapter for "chapter", Video
     * for "video", and SongModel for anything else, so the object must be that class or the cast
     * fails.
     */
    private void logSongOfflinedEvent(MediaModel media) {
        String name;
        if (media.getMediaType().equals("chapter")) {
            name = ((Chapter) media).getName();
        } else if (media.getMediaType().equals("video")) {
            name = ((Video) media).getName();
        } else {
            name = ((SongModel) media).getName();
        }


        logEvent("Song", media.getMediaType(), name, "Song_Name");
    }

    /**
     * Sends one analytics event under the "Content Offlined" category with the media type, the
     * name under the given parameter key, and the current time.
     */
    private void logEvent(String event, String mediaType, String name, String paramName) {
        Map<String, String> props = new HashMap<>();
        props.put("Type", mediaType);
        props.put(paramName, name);
        props.put("Current_Time", Utils.getCurrentTime());
        DevoteTracker.get().logEvent(event, "Content Offlined", "", props, true);
    }

    /**
     * Formats a byte count with one decimal. Example with si true: 2500000 bytes gives exp =
     * floor(log 2500000 / log 1000) = 2, prefix 'M', and 2500000 / 1000000 = 2.5, so "2.5 MB".
     * Counts below the unit stay as bytes, for example "999 B"; with si false the prefix gets an
     * "i", such as "KiB". The decimal mark follows the default locale.
     */
    private String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Returns the absolute path of the app's external Downloads directory and creates it when
     * missing; getExternalFilesDir gives null when shared storage is not available, and then null
     * is returned.
     */
    private String createExternalStorageDirectory(Context context) {
        File root = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (root == null) {
            return null;
        }
        String outputDirectory = root.getAbsolutePath();
        File myDir = new File(outputDirectory);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        return outputDirectory;
    }

    /**
     * Synchronized with getProgress on the shared instance. Does nothing for a logged-out user. A
     * row the database already marks complete is left alone; otherwise the DownloadManager record
     * for the id is looked up, and its status is written back along with the total size.
     */
    public synchronized void updateDownloadStatus(Context context, long downloadId, String mediaId) {

        if (!PreferenceUtils.isUserLoggedIn(context)) {
            return;
        }
        if (downloadId != 0) {
            int downloadStatus = DatabaseHelper.getHelperInstance(context).getDownloadStatus(mediaId, PreferenceUtils.getUserId(context));
            // 1 marks a download that is already complete
            if (downloadStatus != 1) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // An id DownloadManager no longer knows gives an empty cursor, so the row is read
                // only when present.
                if (c.moveToFirst()) {
                    // The total size is formatted in SI units, for example "2.5 MB"; the private
                    // overload stores it only when the download has succeeded.
                    updateDownloadStatus(context, c, downloadId, humanReadableByteCount(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)), true));
                }
                c.close();
            }
        } else {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(downloadId);
        }
    }

    /**
     * Returns a whole percentage of bytes received. Example: 300 of 1200 bytes gives 300 * 100 /
     * 1200 = 25. It gives 0 for a row the database marks complete, for an id DownloadManager does
     * not know, and while the total size is not yet known.
     */
    public synchronized int getProgress(Context context, String mediaId, long downloadId) {
        int downloadStatus = DatabaseHelper.getHelperInstance(context).getDownloadStatus(mediaId, PreferenceUtils.getUserId(context));
        if (downloadStatus != 1) {
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    long bytesSoFar = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    c.close();

                    // DownloadManager reports the total as -1 until the size is known, so any
                    // total not above zero gives 0 rather than a division by zero or a negative
                    // value.
                    if (totalSize > 0) {
                        // Multiplying before dividing keeps integer precision; dividing first
                        // would give 0 for any partial download.
                        return (int) ((bytesSoFar * 100) / totalSize);
                    } else {
                        return 0;
                    }
                }
            } catch (CursorIndexOutOfBoundsException exception) {
                // A missing column or row is only logged, and the method falls through to return
                // 0.
                exception.printStackTrace();
            }


        }
        return 0;
    }

    /**
     * Cancels every download the database lists as pending for the current user by removing it
     * from DownloadManager; the database rows are not changed here.
     */
    public void stopOnGoingDownloads(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (Long id : DatabaseHelper.getHelperInstance(context).getPendingDownloadList(PreferenceUtils.getUserId(context))) {
            downloadManager.remove(id);
        }
    }

    /**
     * Maps the DownloadManager status to the text stored in the row. A running download leaves the
     * row as it is, and the file size is stored only on success. moveToFirst is called again, so
     * the first row is read wherever the cursor stands.
     */
    private void updateDownloadStatus(Context context, Cursor c, long downloadId, String fileSize) {
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    DatabaseHelper.getHelperInstance(context).updateDownloadStatus(downloadId, "Paused", "");
                    break;
                case DownloadManager.STATUS_PENDING:
                    DatabaseHelper.getHelperInstance(context).updateDownloadStatus(downloadId, "Pending", "");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    DatabaseHelper.getHelperInstance(context).updateDownloadStatus(downloadId, "Success", fileSize);
                    break;
                case DownloadManager.STATUS_FAILED:
                    DatabaseHelper.getHelperInstance(context).updateDownloadStatus(downloadId, "Failed", "");
                    break;
            }
        }
    }

    /**
     * Must run before the addDownloadId methods; until then they pass their input through
     * untouched.
     */
    public void setOfflineTrackList(Context context) {
        mOfflineDownloadMediaLists = DatabaseHelper.getHelperInstance(context).getDownloadMediaInfo(PreferenceUtils.getUserId(context));
    }

    /**
     * Each input model is compared with every cached download by id, ignoring case, and its
     * download id and status are copied from the match. Progress is read live only for downloads
     * still in progress, and the encrypted path and file size are set only once encryption is
     * done. The input objects themselves are changed; the returned list is new but holds the same
     * objects.
     */
    public <T extends MediaModel> ArrayList<T> addDownloadIdSong(Context context, ArrayList<? extends T> mediaModels) {
        ArrayList<T> songs = new ArrayList<>();
        if (mOfflineDownloadMediaLists == null) {
            return new ArrayList<>(mediaModels);
        }
        for (T model : mediaModels) {

            for (MediaModel downloadedSong : mOfflineDownloadMediaLists) {
                if (model.getId().equalsIgnoreCase(downloadedSong.getId())) {
                    model.setMediaDownloadId(downloadedSong.getMediaDownloadId());
                    model.setDownloadStatus(downloadedSong.getDownloadStatus());
                    // 3 marks a download still in progress
                    if (downloadedSong.getDownloadStatus() == 3) {
                        model.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(context, model.getId(), model.getMediaDownloadId()));
                    }
                    if (downloadedSong.getMediaEncrypted() == 1) {
                        model.setIsSongOfflined(true);
                        model.setEncryptedMediaPath(downloadedSong.getEncryptedMediaPath());
                        model.setFileSize(downloadedSong.getFileSize());
                    }
                }
            }
            songs.add(model);
        }
        return songs;

    }

    /**
     * Works like addDownloadIdSong but on the songs inside each playlist, so every item must be a
     * Playlist or the cast fails. With no cache loaded it returns the same list object it was
     * given, not a copy.
     */
    public <T extends MediaModel> ArrayList<T> addDownloadIdToPlaylistSong(Context context, ArrayList<T> modelList) {
        ArrayList<T> playlists = new ArrayList<>();

        if (mOfflineDownloadMediaLists == null) {
            return modelList;
        }

        for (T item : modelList) {
            Playlist playlist = (Playlist) item;
            for (MediaModel downloadedSong : mOfflineDownloadMediaLists) {
                for (MediaModel model : playlist.getSongs()) {
                    if (model.getId().equalsIgnoreCase(downloadedSong.getId())) {
                        model.setMediaDownloadId(downloadedSong.getMediaDownloadId());
                        model.setDownloadStatus(downloadedSong.getDownloadStatus());
                        if (downloadedSong.getDownloadStatus() == 3) {
                            model.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(context, model.getId(), model.getMediaDownloadId()));
                        }
                        if (downloadedSong.getMediaEncrypted() == 1) {
                            model.setIsSongOfflined(true);
                            model.setEncryptedMediaPath(downloadedSong.getEncryptedMediaPath());
                            model.setFileSize(downloadedSong.getFileSize());
                        }
                    }
                }
            }
            playlists.add(item);
        }
        return playlists;
    }

    /**
     * Does nothing when offline, because validateToken returns early.
     */
    public void updateDatabase(Context context) {
        validateToken(context);
    }

    private void validateToken(Context context) {

        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }
        // Both download lists are fetched only after the token is validated; a failed validation
        // leaves the database as it is.
        RenewTokenManager.getInstance().validateToken(context, new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
                getAudioDownloadList(context);
                getVideoDownloadList(context);
            }

            @Override
            public void onFailed() {
                // do nothing
            }
        }, TAG);
    }

    private void getAudioDownloadList(final Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        NetworkManager.getInstance(context).getAudioDownloadList(context,
                new ResponseCallback<GenericResponse<ArrayList<MediaModel>>>() {
                    @Override
                    public void success(GenericResponse<ArrayList<MediaModel>> response) {
                        // An invalid or empty response is ignored, so no rows are written; rows
                        // already in the database are never removed here.
                        if (response != null && response.isValidResponse() && response.getData().size() > 0) {
                            updateAudioDownloadedList(context, response.getData());
                        }
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                        // do nothing
                    }
                }, TAG);
    }

    private void getVideoDownloadList(final Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        NetworkManager.getInstance(context).getVideoDownloadList(context,
                new ResponseCallback<GenericResponse<ArrayList<Video>>>() {
                    @Override
                    public void success(GenericResponse<ArrayList<Video>> response) {
                        if (response != null && response.isValidResponse() && response.getData().size() > 0) {
                            updateVideoDownloadedList(context, response.getData());
                        }
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                        // do nothing
                    }
                }, TAG);

    }

    /**
     * Saves each server entry with the current user's id. The first null entry ends the loop, so
     * entries after it are not saved.
     */
    private void updateAudioDownloadedList(Context context, ArrayList<MediaModel> mediaModels) {
        ContentValues contentValues;
        DatabaseHelper databaseHelper = DatabaseHelper.getHelperInstance(context);
        for (MediaModel model : mediaModels) {
            if (model == null) {
                return;
            }
            contentValues = model.getContentValues();
            contentValues.put("user_id", PreferenceUtils.getUserId(context));
            databaseHelper.saveDownloadMediaInfo(contentValues);
        }
    }

    /**
     * Same as the audio version but with no null check on entries.
     */
    private void updateVideoDownloadedList(Context context, ArrayList<Video> data) {
        ContentValues contentValues;
        DatabaseHelper databaseHelper = DatabaseHelper.getHelperInstance(context);
        for (MediaModel model : data) {
            contentValues = model.getContentValues();
            contentValues.put("user_id", PreferenceUtils.getUserId(context));
            databaseHelper.saveDownloadMediaInfo(contentValues);
        }
    }

    /**
     * PHONE_TO_SD selects media stored on the phone; any other move type selects media on the SD
     * card. Only media with media_encrypted 1 is returned, null entries are skipped, and media
     * with no storage type counts as phone media. Example: moving SD to phone with one encrypted
     * "sd_card" item and one encrypted item with no storage type returns only the first.
     */
    public static ArrayList<MediaModel> getSelectedStorageOfflinedMedia(OfflineDataTransferDialog.OfflineMoveType moveType, ArrayList<MediaModel> medias) {
        String storageType = moveType == OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD ? "phone" : "sd_card";
        ArrayList<MediaModel> selectedStorageMedias = new ArrayList<>();
        for (MediaModel media : medias) {
            if (media != null && media.getStorageType() != null) {
                if (media.getStorageType().equals(storageType) && media.getMediaEncrypted() == 1) {
                    selectedStorageMedias.add(media);
                }
            } else if (media != null && storageType.equals("phone") && media.getMediaEncrypted() == 1) {
                // media without a storage type was saved on the phone
                selectedStorageMedias.add(media);
            }
        }
        return selectedStorageMedias;
    }

}
