package com.quavidor.shakti.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.quavidor.shakti.model.MediaModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Download locations and free space of the phone's own external storage and of a removable SD
 * card. Both locations are the app's Downloads folder on that storage.
 */
public class StorageHelper {

    /**
     * The app's Downloads folder on the removable SD card, or null when no card is present.
     */
    private static File getSdCardDownloadDirectory(Context context) {
        File[] directories = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
        // The first entry is the primary (phone) storage; a removable card comes after it.
        if (directories == null || directories.length < 2) {
            return null;
        }
        // Only the first removable volume is used; any further entries are ignored.
        return directories[1];
    }

    /**
     * True when a removable SD card is mounted.
     */
    public static boolean isExternalStorageIsAvailable(Context context) {
        File directory = getSdCardDownloadDirectory(context);
        // An entry can be null when that storage is unavailable, so it is checked before its
        // state.
        return directory != null
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(directory));
    }

    /**
     * True when the phone's primary external storage is mounted read-write.
     */
    public static boolean isExternalStorageAvailableAndWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Download folder on the SD card, or "" when no card is mounted.
     */
    public static String getExternalMemoryDownloadPath(Context context) {
        if (!isExternalStorageIsAvailable(context)) {
            // The empty string stands for no card. getAvailableBytes turns it into 0.
            return "";
        }
        return getSdCardDownloadDirectory(context).getAbsolutePath();
    }

    /**
     * Download folder on the phone's external storage, or "" when it is unavailable.
     */
    public static String getPhoneExternalMemoryDownloadPath(Context context) {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (directory == null) {
            return "";
        }
        return directory.getAbsolutePath();
    }

    /**
     * Free bytes on the SD card, 0 when no card is mounted.
     */
    public static long getAvailableExternalMemorySize(Context context) {
        return getAvailableBytes(getExternalMemoryDownloadPath(context));
    }

    /**
     * Free bytes on the phone's external storage, 0 when it is unavailable.
     */
    public static long getAvailablePhoneExternalMemorySize(Context context) {
        return getAvailableBytes(getPhoneExternalMemoryDownloadPath(context));
    }

    private static long getAvailableBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File directory = new File(path);
        // StatFs needs an existing path; the folder itself may not be created yet.
        while (directory != null && !directory.exists()) {
            directory = directory.getParentFile();
        }
        // Nothing along the path exists, not even its root.
        if (directory == null) {
            return 0;
        }
        StatFs statFs = new StatFs(directory.getAbsolutePath());
        // Bytes available to the app, which can be fewer than the volume's raw free blocks.
        return statFs.getAvailableBytes();
    }

    /**
     * Total bytes of the offlined files of the given media, counting the files that exist.
     */
    public static long getUserOfflineDataSize(ArrayList<MediaModel> mediaList) {
        long size = 0;
        // mediaList must not be null. Null entries and media without a path are skipped.
        for (MediaModel mediaModel : mediaList) {
            if (mediaModel == null || TextUtils.isEmpty(mediaModel.getEncryptedMediaPath())) {
                continue;
            }
            File file = new File(mediaModel.getEncryptedMediaPath());
            if (file.exists()) {
                // Missing files add nothing, so deleted downloads are not counted.
                size += file.length();
            }
        }
        return size;
    }
}
