/*
 * Runs two one-shot background jobs off the main thread: SaveImage writes a bitmap as a JPEG into
 * the shared pictures collection through a content resolver, and SetWallpaper hands a bitmap to
 * the wallpaper manager. Each job turns any failure into false and reports the Boolean to its
 * listener's onWallpaperSaved or onWallpaperSet on the main thread, skipping the report when no
 * listener was given. An AsyncTask instance runs once, so each save or set needs a new object.
 */
package com.quavidor.shakti.ui;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quavidor.shakti.model.Wallpaper;
import com.quavidor.shakti.ui.interfaces.OnWallpaperStatusChangeListener;
import com.quavidor.shakti.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Background tasks that save a wallpaper image to the device's pictures and set a bitmap as the
 * device wallpaper. Each reports its result on the main thread to an
 * OnWallpaperStatusChangeListener.
 */
public class WallpaperUtils {
    private static final String TAG = WallpaperUtils.class.getSimpleName();

    /**
     * The private constructor leaves only the nested task classes for use.
     */
    private WallpaperUtils() {
    }

    /**
     * Saves the bitmap as a JPEG into the shared pictures collection, named after the wallpaper,
     * and reports whether it was saved.
     */
    public static class SaveImage extends AsyncTask<Void, Void, Boolean> {
        private final Bitmap mBitmap;
        private final Wallpaper mWallpaper;
        private final ContentResolver mContentResolver;
        private final OnWallpaperStatusChangeListener mListener;

        public SaveImage(Bitmap bitmap, Wallpaper wallpaper, ContentResolver contentResolver,
                         OnWallpaperStatusChangeListener listener) {
            mBitmap = bitmap;
            mWallpaper = wallpaper;
            mContentResolver = contentResolver;
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A missing bitmap or resolver fails at once, before any media store entry is created.
            if (mBitmap == null || mContentResolver == null) {
                return false;
            }
            String name = getImageName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, name);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // DATE_ADDED is stored in seconds, hence the division by 1000.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            Uri uri;
            try {
                // An exception from insert and a null Uri both count as failure, with nothing to
                // clean up.
                uri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not add the image to the media store", e);
                return false;
            }
            if (uri == null) {
                return false;
            }
            // Try-with-resources closes the stream even when compress fails; quality 100 is the
            // highest JPEG setting.
            try (OutputStream outputStream = mContentResolver.openOutputStream(uri)) {
                if (outputStream != null && mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                    return true;
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Could not write the image", e);
            }
            // A failed write leaves no empty entry behind.
            mContentResolver.delete(uri, null, null);
            return false;
        }

        /**
         * The wallpaper's name, else its id, with the time added so saving twice keeps both.
         */
        private String getImageName() {
            String name = null;
            if (mWallpaper != null) {
                name = !TextUtils.isEmpty(mWallpaper.getName()) ? mWallpaper.getName() : mWallpaper.getWallpaperId();
            }
            if (TextUtils.isEmpty(name)) {
                name = "wallpaper";
            }
            // Each run of characters other than letters, digits, underscores or hyphens becomes
            // one underscore; for example "Om Namah!" gives "Om_Namah_", then "_" and the current
            // milliseconds are added.
            return name.replaceAll("[^\\p{L}\\p{N}_-]+", "_") + "_" + System.currentTimeMillis();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mListener != null) {
                mListener.onWallpaperSaved(result);
            }
        }
    }

    /**
     * Sets the bitmap given to execute() as the device wallpaper and reports whether it was set.
     */
    public static class SetWallpaper extends AsyncTask<Bitmap, Void, Boolean> {
        private final WallpaperManager mWallpaperManager;
        private final OnWallpaperStatusChangeListener mListener;

        public SetWallpaper(WallpaperManager wallpaperManager, OnWallpaperStatusChangeListener listener) {
            mWallpaperManager = wallpaperManager;
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            // Only the first bitmap is used; a null or empty argument fails without touching the
            // wallpaper.
            if (mWallpaperManager == null || bitmaps == null || bitmaps.length == 0 || bitmaps[0] == null) {
                return false;
            }
            try {
                // setBitmap replaces the device wallpaper and can throw IOException, which is
                // reported as false.
                mWallpaperManager.setBitmap(bitmaps[0]);
                return true;
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Could not set the wallpaper", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mListener != null) {
                mListener.onWallpaperSet(result);
            }
        }
    }
}
