package com.quavidor.shakti.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Base of every playable item (song, chapter, video, bhajan, tv, playlist). Holds the server id and
 * favourite flags, and the download state the client fills in from the Download_list table.
 * Subclasses must not declare fields with the JSON names used here, or Gson refuses the class.
 */
public abstract class MediaModel {

    /**
     * The JSON key "_id" is claimed here, so no subclass may declare a field with that name.
     */
    @SerializedName("_id")
    private String id;

    /**
     * Set by the client ("song", "video", "tv", "bhajan"); travels with the cast custom data.
     */
    private String contentType;

    private boolean favorited;
    private boolean groupFavorited;

    /**
     * Set by the server on download-list items the user removed on another device.
     */
    private boolean isDeleted;

    /**
     * Download state, filled from the database or from DownloadManager, never from the server.
     * Status codes follow DatabaseHelper.getDownloadStatus: Success 0, Encrypted 1, Failed 2,
     * Started 3, Added 4, none -1.
     */
    private transient long mediaDownloadId;
    /**
     * -1 means no download row. It matches the fallback of getDownloadStatusCode.
     */
    private transient int downloadStatus = -1;
    private transient int downloadProgress;
    private transient int mediaEncrypted;
    private transient String encryptedMediaPath;
    private transient String fileSize;
    private transient String storageType;
    private transient String rootDownloadFolder;
    /**
     * Set in buildMedia only when media_encrypted is exactly 1.
     */
    private transient boolean isSongOfflined;

    /**
     * List state of the row showing this item.
     */
    private transient boolean isMenuClicked;
    private transient boolean isDeleteSelected;
    private transient boolean isDownloadClicked;

    /**
     * Type used for routing, play URLs and analytics, e.g. "mantra", "chapter", "video".
     */
    public abstract String getMediaType();

    /**
     * Columns shared by every stored item. Download columns are left out, so an update from a
     * server list keeps the row's download status; the download code puts them itself.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // Keys are Download_list column names and must match what buildMedia reads back.
        contentValues.put("song_id", id);
        contentValues.put("media_type", getMediaType());
        // The boolean is read back in buildMedia as an int compared with 1.
        contentValues.put("favorite", favorited);
        return contentValues;
    }

    /**
     * Reads the shared and download columns of a Download_list row.
     */
    public void buildMedia(Cursor cursor) {
        // Every column named here must exist in the cursor, since getColumnIndex gives -1 for an
        // absent one.
        id = cursor.getString(cursor.getColumnIndex("song_id"));
        favorited = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
        mediaDownloadId = cursor.getLong(cursor.getColumnIndex("download_id"));
        // Stored text becomes a code. A null or unknown status becomes -1, so the item counts as
        // not downloaded.
        downloadStatus = getDownloadStatusCode(cursor.getString(cursor.getColumnIndex("download_status")));
        mediaEncrypted = cursor.getInt(cursor.getColumnIndex("media_encrypted"));
        encryptedMediaPath = cursor.getString(cursor.getColumnIndex("media_encrypted_path"));
        fileSize = cursor.getString(cursor.getColumnIndex("download_size"));
        rootDownloadFolder = cursor.getString(cursor.getColumnIndex("key_media_download_root_path"));
        storageType = cursor.getString(cursor.getColumnIndex("storage_type"));
        // Any other value, including 0 for a plain download, leaves the item not offline.
        isSongOfflined = mediaEncrypted == 1;
    }

    private static int getDownloadStatusCode(String status) {
        // The literal is on the left, so a null status falls through to -1. Case is ignored, so
        // "success" gives 0.
        if ("Success".equalsIgnoreCase(status)) {
            return 0;
        } else if ("Encrypted".equalsIgnoreCase(status)) {
            return 1;
        } else if ("Failed".equalsIgnoreCase(status)) {
            return 2;
        } else if ("Started".equalsIgnoreCase(status)) {
            return 3;
        } else if ("Added".equalsIgnoreCase(status)) {
            return 4;
        }
        return -1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean getIsGroupFavorited() {
        return groupFavorited;
    }

    public void setGroupFavorited(boolean groupFavorited) {
        this.groupFavorited = groupFavorited;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Only a Playlist has songs; every other item returns null.
     */
    public ArrayList<MediaModel> getSongs() {
        // Callers must expect null here for anything but a Playlist.
        return null;
    }

    public long getMediaDownloadId() {
        return mediaDownloadId;
    }

    public void setMediaDownloadId(long mediaDownloadId) {
        this.mediaDownloadId = mediaDownloadId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Callers pass the DownloadManager percentage as int or float; it is kept as a whole percent.
     */
    public void setDownloadProgress(float downloadProgress) {
        // The cast truncates rather than rounds: 99.9 is kept as 99, so 100 shows only once the
        // source reports 100.
        this.downloadProgress = (int) downloadProgress;
    }

    public int getMediaEncrypted() {
        return mediaEncrypted;
    }

    public String getEncryptedMediaPath() {
        return encryptedMediaPath;
    }

    public void setEncryptedMediaPath(String encryptedMediaPath) {
        this.encryptedMediaPath = encryptedMediaPath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getStorageType() {
        return storageType;
    }

    public String getRootDownloadFolder() {
        return rootDownloadFolder;
    }

    public boolean isSongOfflined() {
        return isSongOfflined;
    }

    public void setIsSongOfflined(boolean isSongOfflined) {
        this.isSongOfflined = isSongOfflined;
    }

    public boolean isMenuClicked() {
        return isMenuClicked;
    }

    public void setMenuClicked(boolean menuClicked) {
        isMenuClicked = menuClicked;
    }

    public boolean isDeleteSelected() {
        return isDeleteSelected;
    }

    public void setDeleteSelected(boolean deleteSelected) {
        isDeleteSelected = deleteSelected;
    }

    public boolean isDownloadClicked() {
        return isDownloadClicked;
    }

    public void setDownloadClicked(boolean downloadClicked) {
        isDownloadClicked = downloadClicked;
    }

    /**
     * Two items are the same media when their ids match, so list lookups (already in a playlist,
     * currently playing, recents) work across copies parsed at different times.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof, so items of different subclasses with the same id are equal.
        if (!(obj instanceof MediaModel)) {
            return false;
        }
        // An item with a null id equals only itself. All such items share hash code 0.
        return id != null && id.equals(((MediaModel) obj).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
