/*
 * Keeps one SQLite table of per-user offline media records, keyed by media id plus user id, and
 * reads those records back as status codes, paths, lists or media model objects. Callers get the
 * shared helper from getHelperInstance. Each public method gets a readable or writable database
 * through getDb, runs one query or update, and closes the database before returning. Saving first
 * tries an update and inserts only when no row matched. Other writers change selected columns of
 * an existing row, found by the composite key or by the download id alone. Reads choose Chapter,
 * Video or SongModel from the media_type column, and that model fills itself from the cursor
 * through buildMedia.
 */
package com.quavidor.shakti.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {

    //Table Names
    public static final String TABLE_DOWNLOAD = "Download_list";

    /**
     * Column names for the download table. The same constants are the ContentValues keys that
     * callers pass to saveDownloadMediaInfo and updateDownloadStatus, so a key spelled differently
     * from these values will not match any column.
     */
    public static final String KEY_MEDIA_ID = "song_id";
    public static final String KEY_MEDIA_NAME = "song_name";
    public static final String KEY_MEDIA_ARTIST = "song_artist";
    public static final String KEY_MEDIA_DOWNLOADED_PATH = "download_path";
    public static final String KEY_MEDIA_DOWNLOAD_ROOT_PATH = "key_media_download_root_path";
    public static final String KEY_MEDIA_ENCRYPTED_STATUS = "media_encrypted";
    public static final String KEY_MEDIA_ENCRYPTED_PATH = "media_encrypted_path";
    public static final String KEY_MEDIA_DOWNLOAD_SIZE = "download_size";
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String KEY_MEDIA_DOWNLOAD_STATUS = "download_status";
    public static final String KEY_MEDIA_DOWNLOAD_ID = "download_id";
    public static final String KEY_ALBUM_ART_IMAGE = "album_art_image";
    public static final String KEY_ALBUM_NAME = "album_album_name";
    public static final String KEY_FAVORITE = "favorite";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VERSION = "version";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_MANTRA_REPEAT = "mantra_repeat";
    public static final String KEY_DEITY_ID = "deity_id";
    public static final String KEY_SCRIPTURE_ID = "scripture_id";
    public static final String KEY_STORY_ID = "story_id";
    public static final String KEY_STORAGE_TYPE = "storage_type";

    /**
     * Marker values given to getDb. Only the readable marker is tested there; any other byte,
     * including the writable one, yields a writable database.
     */
    private static final byte DB_STATE_READABLE = 0x6f;
    private static final byte DB_STATE_WRITABLE = 0x70;

    /**
     * Full current schema, run only for a fresh install. It already holds every column that the
     * upgrade steps add. The composite primary key allows one row per media id for each user, so
     * the same media can be stored for different users.
     */
    private static final String CREATE_TABLE_DOWNLOAD_HISTORY = "CREATE TABLE "
            + TABLE_DOWNLOAD + "(" + KEY_MEDIA_ID + " TEXT,"
            + KEY_USER_ID + " TEXT,"
            + KEY_MEDIA_NAME + " TEXT,"
            + KEY_MEDIA_ARTIST + " TEXT,"
            + KEY_MEDIA_DOWNLOAD_ROOT_PATH + " TEXT,"
            + KEY_MEDIA_DOWNLOADED_PATH + " TEXT,"
            + KEY_MEDIA_DOWNLOAD_STATUS + " TEXT,"
            + KEY_MEDIA_DOWNLOAD_SIZE + " TEXT,"
            + KEY_MEDIA_TYPE + " TEXT,"
            + KEY_MEDIA_ENCRYPTED_PATH + " TEXT,"
            + KEY_MEDIA_ENCRYPTED_STATUS + " INTEGER,"
            + KEY_MEDIA_DOWNLOAD_ID + " INTEGER,"
            + KEY_ALBUM_ART_IMAGE + " TEXT,"
            + KEY_ALBUM_NAME + " TEXT,"
            + KEY_FAVORITE + " BOOLEAN,"
            + KEY_TYPE + " TEXT,"
            + KEY_VERSION + " INTEGER,"
            + KEY_MANTRA_REPEAT + " TEXT,"
            + KEY_DEITY_ID + " TEXT,"
            + KEY_SCRIPTURE_ID + " TEXT,"
            + KEY_STORY_ID + " TEXT,"
            + KEY_STORAGE_TYPE + " TEXT,"
            + "PRIMARY KEY(" + KEY_MEDIA_ID + "," + KEY_USER_ID + ")" + ")";

    /**
     * Stored schema version. Raising it makes SQLiteOpenHelper call onUpgrade with the old value,
     * so a matching case must be added there for every new step.
     */
    public static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "OfflineMediaList";
    /**
     * Shared instance created on first use by getHelperInstance and kept for the life of the
     * process.
     */
    private static DatabaseHelper mDatabaseHelper;
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Column additions used by onUpgrade. Each adds a single nullable column, so existing rows
     * read NULL in the new column until it is written.
     */
    private static final String ADD_MANTRA_REPEAT = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_MANTRA_REPEAT + " TEXT ";
    private static final String ADD_STORAGE_TYPE = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_STORAGE_TYPE + " TEXT ";
    private static final String ADD_DEITY_ID = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_DEITY_ID + " TEXT ";
    private static final String ADD_SCRIPTURE_ID = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_SCRIPTURE_ID + " TEXT ";
    private static final String ADD_STORY_ID = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_STORY_ID + " TEXT ";
    private static final String ADD_FAVORITE = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_FAVORITE + " TEXT ";
    private static final String ADD_TYPE = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_TYPE + " TEXT ";
    private static final String ADD_DATABASE_VERSION = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_VERSION + " INTEGER ";

    /**
     * Creates the helper on the first call. Later calls return the same object, and the context
     * they pass is ignored.
     */
    public static DatabaseHelper getHelperInstance(Context context) {
        if (null == mDatabaseHelper) {
            mDatabaseHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        return mDatabaseHelper;
    }

    /**
     * The name and version arguments are not passed on. The superclass always receives
     * DATABASE_NAME and DATABASE_VERSION, so every instance opens the same database file at the
     * same version.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. A new install therefore gets all
        // columns here and never passes through the upgrade steps.
        db.execSQL(CREATE_TABLE_DOWNLOAD_HISTORY);
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading DataBase :" + DATABASE_NAME + "\n" + " OldVersion :" + oldVersion + "\n New Version :" + newVersion);
        // Each case falls through so that all later table changes are applied too
        switch (oldVersion) {
            // Example: a database stored at version 3 enters at case 3 and runs the V3, V4 and V5
            // steps. That adds mantra_repeat, then deity_id, scripture_id and story_id, then
            // storage_type. Version 1 runs all five steps. Any value not listed, such as 0,
            // changes nothing.
            case 1:
                updateDownloadTable(sqLiteDatabase);
            case 2:
                updateDownloadTableV2(sqLiteDatabase);
            case 3:
                updateDownloadTableV3(sqLiteDatabase);
            case 4:
                updateDownloadTableV4(sqLiteDatabase);
            case 5:
                updateDownloadTableV5(sqLiteDatabase);
                break;
            default:
        }
    }

    /**
     * Step from version 1: adds the favorite column.
     */
    private void updateDownloadTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(ADD_FAVORITE);
        Log.d(TAG, ADD_FAVORITE);
    }

    /**
     * Step from version 2: adds the type and version columns, in that order.
     */
    private void updateDownloadTableV2(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(ADD_TYPE);
        Log.d(TAG, ADD_TYPE);

        sqLiteDatabase.execSQL(ADD_DATABASE_VERSION);
        Log.d(TAG, ADD_DATABASE_VERSION);
    }

    /**
     * Step from version 3: adds the mantra repeat column.
     */
    private void updateDownloadTableV3(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(ADD_MANTRA_REPEAT);
        Log.d(TAG, ADD_MANTRA_REPEAT);
    }

    /**
     * Step from version 4: adds the three id columns one statement at a time. If one statement
     * fails, the ones after it are not run.
     */
    private void updateDownloadTableV4(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(ADD_DEITY_ID);
        Log.d(TAG, ADD_DEITY_ID);
        sqLiteDatabase.execSQL(ADD_SCRIPTURE_ID);
        Log.d(TAG, ADD_SCRIPTURE_ID);
        sqLiteDatabase.execSQL(ADD_STORY_ID);
        Log.d(TAG, ADD_STORY_ID);
    }

    /**
     * Step from version 5: adds the storage type column, which brings the table level with
     * CREATE_TABLE_DOWNLOAD_HISTORY.
     */
    private void updateDownloadTableV5(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(ADD_STORAGE_TYPE);
        Log.d(TAG, ADD_STORAGE_TYPE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Hands the downgrade straight to the SQLiteOpenHelper default.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Get an instance of Database
     *
     * @param state For getting an read only instance or writable instance
     * @return Database instance
     */
    private synchronized SQLiteDatabase getDb(final byte state) {
        // Any state other than DB_STATE_READABLE falls through to the writable branch. Because
        // each caller closes the database it got, the next call reopens it through
        // SQLiteOpenHelper.
        if (state == DB_STATE_READABLE)
            return getReadableDatabase();
        return getWritableDatabase();
    }

    /**
     * Inserts or updates a record. The update runs first, keyed by the media id and user id held
     * in cv. A new row is inserted only when that update changed no rows.
     */
    public synchronized void saveDownloadMediaInfo(ContentValues cv) {
        SQLiteDatabase db = getDb(DB_STATE_WRITABLE);
        if (db != null) {
            try {
                // An update count of zero means no row has this media and user pair yet.
                // insertOrThrow raises SQLException on a constraint failure, and that exception is
                // caught below.
                if (updateDownloadInformation(db, cv) <= 0)
                    db.insertOrThrow(TABLE_DOWNLOAD, null, cv);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the database whether the update or insert succeeded
                // or threw.
                db.close();
            }
        }
    }

    /**
     * Matches on the composite key taken from cv. If cv has no media id, String.valueOf turns the
     * null into the text "null", and that text is what gets compared. Returns the number of rows
     * changed.
     */
    private int updateDownloadInformation(SQLiteDatabase db, ContentValues cv) {
        return db.update(TABLE_DOWNLOAD, cv,
                KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
                new String[]{String.valueOf(cv.get(KEY_MEDIA_ID)), String.valueOf(cv.get(KEY_USER_ID))});
    }

    /**
     * Writes the download id, both paths, the status, the artist and the album fields into the row
     * for songId and userId. The mediaUrl argument is stored in the download root path column. If
     * no row matches, nothing is written.
     */
    private void updateDownloadId(String downloadStatus, String songId, String artistName, long downloadId,
                                  String userId, String mediaPath, String mediaUrl, String albumImage, String albumName) {
        SQLiteDatabase mDb = getDb(DB_STATE_WRITABLE);
        if (mDb != null) {
            ContentValues downloadResults = new ContentValues();
            downloadResults.put(KEY_MEDIA_DOWNLOAD_ID, downloadId);
            downloadResults.put(KEY_MEDIA_DOWNLOADED_PATH, mediaPath);
            downloadResults.put(KEY_MEDIA_DOWNLOAD_ROOT_PATH, mediaUrl);
            downloadResults.put(KEY_MEDIA_DOWNLOAD_STATUS, downloadStatus);
            downloadResults.put(KEY_MEDIA_ARTIST, artistName);
            downloadResults.put(KEY_ALBUM_ART_IMAGE, albumImage);
            downloadResults.put(KEY_ALBUM_NAME, albumName);
            try {
                mDb.update(TABLE_DOWNLOAD, downloadResults, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
                        new String[]{songId, userId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDb.close();
    }

    /**
     * Narrower form: rewrites only the artist and the album art and name for the row, leaving the
     * status and paths as they are.
     */
    private void updateDownloadId(String songId, String artistName, String userId, String albumImage, String albumName) {
        SQLiteDatabase mDb = getDb(DB_STATE_WRITABLE);
        if (mDb != null) {
            ContentValues downloadResults = new ContentValues();
            downloadResults.put(KEY_MEDIA_ARTIST, artistName);
            downloadResults.put(KEY_ALBUM_ART_IMAGE, albumImage);
            downloadResults.put(KEY_ALBUM_NAME, albumName);
            try {
                mDb.update(TABLE_DOWNLOAD, downloadResults, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
                        new String[]{songId, userId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDb.close();
    }

    /**
     * Lists the user's records whose media type is not 'video', mapped through getMediaModel. In
     * SQL, a NULL media_type makes the != test unknown, so rows with no type are left out too.
     * Returns null only if no database was obtained.
     */
    public synchronized ArrayList<MediaModel> getDownloadMediaInfoSong(String userId) {
        String SELECT_DOWNLOAD_MEDIA_INFO = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ?" + " and " + KEY_MEDIA_TYPE + " != 'video'";
        Log.d(TAG, SELECT_DOWNLOAD_MEDIA_INFO);
        ArrayList<MediaModel> listBannerDownload = null;
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadMediaInfo = mDb.rawQuery(SELECT_DOWNLOAD_MEDIA_INFO, new String[]{String.valueOf(userId)});
            listBannerDownload = getDownloadedMediaList(cursorDownloadMediaInfo);
            mDb.close();
        }
        return listBannerDownload;
    }

    /**
     * Lists every record of the user with no type filter. Because getMediaModel knows only
     * 'chapter', video rows come back as SongModel here.
     */
    public synchronized ArrayList<MediaModel> getDownloadMediaInfo(String userId) {
        String SELECT_DOWNLOAD_MEDIA_INFO = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ?";
        Log.d(TAG, SELECT_DOWNLOAD_MEDIA_INFO);
        ArrayList<MediaModel> listBannerDownload = null;
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadMediaInfo = mDb.rawQuery(SELECT_DOWNLOAD_MEDIA_INFO, new String[]{String.valueOf(userId)});
            listBannerDownload = getDownloadedMediaList(cursorDownloadMediaInfo);
            mDb.close();
        }
        return listBannerDownload;
    }

    /**
     * Video-only listing that builds each row as a Video. Unlike the other list methods, it starts
     * with an empty list, so it never returns null.
     */
    public synchronized ArrayList<MediaModel> getDownloadMediaInfoForVideo(String userId) {
        String SELECT_DOWNLOAD_MEDIA_INFO = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ?" + " and " + KEY_MEDIA_TYPE + " = 'video'";
        Log.d(TAG, SELECT_DOWNLOAD_MEDIA_INFO);
        ArrayList<MediaModel> videoList = new ArrayList<>();
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadMediaInfo = mDb.rawQuery(SELECT_DOWNLOAD_MEDIA_INFO, new String[]{String.valueOf(userId)});
            // The SQL already keeps only 'video' rows, because SQLite's default comparison is
            // case-sensitive. The equalsIgnoreCase test then repeats that check for each row.
            if (cursorDownloadMediaInfo.moveToFirst()) {
                do {
                    try {
                        String type = cursorDownloadMediaInfo.getString(cursorDownloadMediaInfo.getColumnIndex(KEY_MEDIA_TYPE));
                        if (type.equalsIgnoreCase("video")) {
                            Video mediaModel = new Video();
                            // The model is added before buildMedia fills it. If buildMedia throws
                            // IllegalStateException, the list returned from the catch still holds
                            // that partly built entry.
                            videoList.add(mediaModel);
                            mediaModel.buildMedia(cursorDownloadMediaInfo);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return videoList;
                    }
                } while (cursorDownloadMediaInfo.moveToNext());
            }
            cursorDownloadMediaInfo.close();
            mDb.close();
        }
        return videoList;
    }

    /**
     * Walks the cursor from the first row and turns each row into a model. It closes the cursor
     * itself, so callers must not use it afterwards. An empty cursor gives an empty list.
     */
    private ArrayList<MediaModel> getDownloadedMediaList(Cursor cursorDownloadMediaInfo) {
        ArrayList<MediaModel> listBannerDownload = new ArrayList<>();
        if (cursorDownloadMediaInfo.moveToFirst()) {
            do {
                MediaModel mediaModel = getMediaModel(cursorDownloadMediaInfo);
                listBannerDownload.add(mediaModel);
            } while (cursorDownloadMediaInfo.moveToNext());
        }
        cursorDownloadMediaInfo.close();
        return listBannerDownload;
    }

    /**
     * Picks the model class from the media type: 'chapter' gives Chapter, and every other value
     * gives SongModel.
     */
    private MediaModel getMediaModel(Cursor cursorDownloadMediaInfo) {
        String type = "";
        MediaModel mediaModel = null;
        try {
            // If the column is missing, getColumnIndex returns -1 and the read can throw
            // IllegalStateException. The catch then leaves type as "", which selects SongModel.
            type = cursorDownloadMediaInfo.getString(cursorDownloadMediaInfo.getColumnIndex(KEY_MEDIA_TYPE));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        switch (type) {
            case "chapter":
                mediaModel = new Chapter();
                break;
            default:
                mediaModel = new SongModel();
                break;
        }
        mediaModel.buildMedia(cursorDownloadMediaInfo);
        return mediaModel;
    }

    /**
     * Same scheme as getMediaModel, but the one special type is 'video', which gives Video. A
     * chapter row therefore comes back as SongModel here.
     */
    private MediaModel getOfflineMediaModel(Cursor cursorDownloadMediaInfo) {
        String type = "";
        MediaModel mediaModel = null;
        try {
            type = cursorDownloadMediaInfo.getString(cursorDownloadMediaInfo.getColumnIndex(KEY_MEDIA_TYPE));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        switch (type) {
            case "video":
                mediaModel = new Video();
                break;
            default:
                mediaModel = new SongModel();
                break;
        }
        mediaModel.buildMedia(cursorDownloadMediaInfo);
        return mediaModel;
    }

    /**
     * Turns the stored status text into a number, comparing without regard to case: Success is 0,
     * Encrypted 1, Failed 2, Started 3 and Added 4. For example, "encrypted" gives 1. It returns
     * -1 when there is no row, the status is empty, or the text is anything else.
     */
    public synchronized int getDownloadStatus(String songId, String userId) {
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_ID + " = ?" + " and " + KEY_USER_ID + " = ?";
        int mStatus = -1;
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, new String[]{String.valueOf(songId), String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                String downloadStatus = "";
                try {
                    downloadStatus = cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(downloadStatus)) {
                    if ("Success".equalsIgnoreCase(downloadStatus)) {
                        Log.d(TAG, "Status Success");
                        mStatus = 0;
                    } else if ("Encrypted".equalsIgnoreCase(downloadStatus)) {
                        Log.d(TAG, "Status Encrypted");
                        mStatus = 1;
                    } else if ("Failed".equalsIgnoreCase(downloadStatus)) {
                        Log.d(TAG, "Status Failed");
                        mStatus = 2;
                    } else if ("Started".equalsIgnoreCase(downloadStatus)) {
                        Log.d(TAG, "Status Started");
                        mStatus = 3;
                    } else if ("Added".equalsIgnoreCase(downloadStatus)) {
                        Log.d(TAG, "Status Added");
                        mStatus = 4;
                    }
                }
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return mStatus;
    }

    /**
     * Finds the user's row by download id and returns true only when the encrypted flag is 1. A
     * NULL flag reads as 0 through getInt, giving false.
     */
    public synchronized boolean getEncryptedStatus(long downLoadId, String userId) {
        boolean mStatus = false;
        // The download id is written into the SQL as a quoted literal. Because download_id has
        // INTEGER affinity, SQLite converts the text before comparing, so an id of 42 becomes '42'
        // and matches a stored 42.
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_DOWNLOAD_ID + " = '" + downLoadId + "'" + " and " + KEY_USER_ID + " = ?";
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, new String[]{String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                if (cursorDownloadStatus.getInt(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_ENCRYPTED_STATUS)) == 1) {
                    Log.d(TAG, "Status Success");
                    mStatus = true;
                }
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return mStatus;
    }

    /**
     * Collects one entry per user row whose status is Success, Started or Added, written in that
     * fixed spelling whatever case was stored. Rows with any other status, such as Encrypted or
     * Failed, add nothing. The list keeps cursor order.
     */
    public synchronized ArrayList<String> getDownloadStatusType(String userId) {
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ?";
        ArrayList<String> downloadStatusList = new ArrayList<>();
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, new String[]{String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                do {
                    if (cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS)).equalsIgnoreCase("Success")) {
                        Log.d(TAG, "Status Success");
                        downloadStatusList.add("Success");

                    } else if (cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS)).equalsIgnoreCase("Started")) {
                        Log.d(TAG, "Status Started");
                        downloadStatusList.add("Started");
                    } else if (cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS)).equalsIgnoreCase("Added")) {
                        Log.d(TAG, "Status Added");
                        downloadStatusList.add("Added");
                    }
                } while (cursorDownloadStatus.moveToNext());
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return downloadStatusList;
    }

    /**
     * Returns the download ids of the user's rows whose status is Started. Success and Added rows
     * are only logged, and rows with an empty status are skipped.
     */
    public synchronized ArrayList<Long> getPendingDownloadList(String userId) {
        ArrayList<Long> downloadList = new ArrayList<>();
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ?";
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, new String[]{String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                do {
                    String mStatus = cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS));
                    if (!TextUtils.isEmpty(mStatus)) {
                        if ("Success".equalsIgnoreCase(mStatus)) {
                            Log.d(TAG, "Status Success");
                        } else if ("Started".equalsIgnoreCase(mStatus)) {
                            Log.d(TAG, "Status Started");
                            downloadList.add(cursorDownloadStatus.getLong(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_ID)));
                        } else if ("Added".equalsIgnoreCase(mStatus)) {
                            Log.d(TAG, "Status Added");
                        }
                    }
                } while (cursorDownloadStatus.moveToNext());
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return downloadList;
    }

    /**
     * True only when the row for this media and user has the status Encrypted, ignoring case. A
     * missing row or any other status gives false.
     */
    public synchronized boolean getDownloadStatusForSong(String songId, String userId) {
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_ID + " = ?" + " and " + KEY_USER_ID + " = ?";
        Log.d(TAG, SELECT_DOWNLOAD_STATUS);
        boolean mStatus = false;
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, new String[]{String.valueOf(songId), String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                if ("Encrypted".equalsIgnoreCase(cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS)))) {
                    Log.d(TAG, "Status Encrypted");
                    mStatus = true;
                }
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return mStatus;
    }

    /**
     * Looks up by download id alone, with no user filter, and reads the first matching row. The
     * stored size is returned only when that row's status is Encrypted; otherwise the result is
     * "".
     */
    public synchronized String getDownloadMediaSize(long downloadId) {
        String mMediaSize = "";
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_DOWNLOAD_ID + " = '" + downloadId + "'";
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, null);
            if (cursorDownloadStatus.moveToFirst()) {
                if ("Encrypted".equalsIgnoreCase(cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS)))) {
                    mMediaSize = cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_SIZE));
                    Log.d(TAG, "Size " + mMediaSize);
                }
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return mMediaSize;
    }

    /**
     * Sets the status and size on every row with this download id, whichever user owns it. The id
     * is bound as text and converted to a number by the column's INTEGER affinity.
     */
    public synchronized void updateDownloadStatus(long downloadId, String status, String mediaSize) {
        SQLiteDatabase mDb = getDb(DB_STATE_WRITABLE);
        ContentValues downloadResult = new ContentValues();
        downloadResult.put(KEY_MEDIA_DOWNLOAD_STATUS, status);
        downloadResult.put(KEY_MEDIA_DOWNLOAD_SIZE, mediaSize);
        if (mDb != null) {
            mDb.update(TABLE_DOWNLOAD, downloadResult, KEY_MEDIA_DOWNLOAD_ID + " = ?",
                    new String[]{String.valueOf(downloadId)});
        }
        mDb.close();
    }

    /**
     * Updates the status of one row. The media id and user id are written back with the same
     * values they were matched on, so the key stays the same.
     */
    public synchronized void updateDownloadStatus(String songId, String userId, String status) {
        SQLiteDatabase mDb = getDb(DB_STATE_WRITABLE);
        ContentValues downloadResult = new ContentValues();
        downloadResult.put(KEY_MEDIA_ID, songId);
        downloadResult.put(KEY_USER_ID, userId);
        downloadResult.put(KEY_MEDIA_DOWNLOAD_STATUS, status);
        if (mDb != null) {
            mDb.update(TABLE_DOWNLOAD, downloadResult, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
                    new String[]{songId, userId});
        }
        mDb.close();
    }

    /**
     * Applies whatever columns the caller put in contentValues to the row for songId and userId.
     * Keys that are not column names make the update fail inside SQLiteDatabase.
     */
    public synchronized void updateDownloadStatus(String songId, String userId, ContentValues contentValues) {
        SQLiteDatabase mDb = getDb(DB_STATE_WRITABLE);
        if (mDb != null) {
            mDb.update(TABLE_DOWNLOAD, contentValues, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
                    new String[]{songId, userId});
        }
        mDb.close();
    }

    /**
     * Writes the encrypted flag, the encrypted path and the status into the row for songId and
     * userId. The status is stored exactly as the second argument gives it.
     */
    public synchronized void updateEncryptStatus(String songId, String downloadStatusAdded, long downloadId,
                                                 int encryptStatus, String path, String userId) {
        SQLiteDatabase mDb = getDb(DB_STATE_WRITABLE);
        ContentValues downloadResult = new ContentValues();
        downloadResult.put(KEY_MEDIA_ENCRYPTED_STATUS, encryptStatus);
        downloadResult.put(KEY_MEDIA_ENCRYPTED_PATH, path);
        downloadResult.put(KEY_MEDIA_DOWNLOAD_STATUS, downloadStatusAdded);
        if (mDb != null) {
            mDb.update(TABLE_DOWNLOAD, downloadResult, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
                    new String[]{songId, userId});
        }
        mDb.close();
    }

    /**
     * Removes the record for this media and user, at most one row given the composite key. The
     * return value is false whatever db.delete reports.
     */
    public synchronized boolean deleteRow(String song_id, String userId) {
        SQLiteDatabase db = getDb(DB_STATE_WRITABLE);
        if (null != db) {
            db.delete(TABLE_DOWNLOAD, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
                    new String[]{song_id, userId});
            db.close();
        }
        return false;
    }

    /**
     * Reads the user's row by download id and returns a map with the keys media_id, download_path
     * and media_downloaded_root_folder. When no row matches, the map is empty rather than null.
     * Column values that are NULL are stored as null values under those keys.
     */
    public synchronized HashMap<String, String> getDownloadedMediaPath(long downloadId, String userId) {
        String DOWNLOAD_MEDIA_PATH = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_DOWNLOAD_ID + " = '" + downloadId + "'" + " and " + KEY_USER_ID + " = ?";
        HashMap<String, String> downloadMediaPath = new HashMap<>();
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(DOWNLOAD_MEDIA_PATH, new String[]{String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                String downloadPath = cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOADED_PATH));
                String mediaId = cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_ID));
                String mediaDownloadedRootFolderPath = cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_ROOT_PATH));
                Log.d(TAG, "Downloaded Path " + downloadPath);
                Log.d(TAG, "Media Id " + mediaId);
                Log.d(TAG, "Downloaded Root Path " + mediaDownloadedRootFolderPath);
                downloadMediaPath.put("media_id", mediaId);
                downloadMediaPath.put("download_path", downloadPath);
                downloadMediaPath.put("media_downloaded_root_folder", mediaDownloadedRootFolderPath);
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return downloadMediaPath;
    }

    /**
     * Returns true only for a non-empty status equal to Encrypted, ignoring case. For the same row
     * it gives the same result as getDownloadStatusForSong.
     */
    public synchronized boolean getEncryptedStatusForSong(String songId, String userId) {
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_ID + " = ?" + " and " + KEY_USER_ID + " = ?";
        Log.d(TAG, SELECT_DOWNLOAD_STATUS);
        boolean mStatus = false;
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, new String[]{String.valueOf(songId), String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                String mediaDownloadStatus = cursorDownloadStatus.getString(cursorDownloadStatus.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS));
                if (!TextUtils.isEmpty(mediaDownloadStatus)) {
                    if ("Encrypted".equalsIgnoreCase(mediaDownloadStatus)) {
                        Log.d(TAG, "Status Success");
                        mStatus = true;
                    }
                }
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return mStatus;
    }

    /**
     * Returns the stored download id read through getInt, or -1 when the user has no row for this
     * media.
     */
    public synchronized int getDownloadIdSong(String songId, String userId) {
        int downloadId = -1;
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + DatabaseHelper.KEY_MEDIA_ID + " = ?" + " and " + KEY_USER_ID + " = ?";
        Log.d(TAG, SELECT_DOWNLOAD_STATUS);
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, new String[]{String.valueOf(songId), String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                downloadId = cursorDownloadStatus.getInt(cursorDownloadStatus.getColumnIndex(DatabaseHelper.KEY_MEDIA_DOWNLOAD_ID));
                Log.d(TAG, "DownloadId " + downloadId);
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return downloadId;
    }

    /**
     * Builds the model through getMediaModel, so the result is a Chapter or a SongModel. Returns
     * null when no row matches.
     */
    public synchronized MediaModel getOfflineIdForSong(String songId, String userId) {
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_ID + " = ?" + " and " + KEY_USER_ID + " = ?";
        Log.d(TAG, SELECT_DOWNLOAD_STATUS);
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        MediaModel mediaModel = null;
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, new String[]{String.valueOf(songId), String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                mediaModel = getMediaModel(cursorDownloadStatus);
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return mediaModel;
    }

    /**
     * Same lookup, but through getOfflineMediaModel, so a 'video' row comes back as a Video.
     */
    public synchronized MediaModel getOfflineIdForVideo(String songId, String userId) {
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_ID + " = ?" + " and " + KEY_USER_ID + " = ?";
        Log.d(TAG, SELECT_DOWNLOAD_STATUS);
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        MediaModel mediaModel = null;
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, new String[]{String.valueOf(songId), String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                mediaModel = getOfflineMediaModel(cursorDownloadStatus);
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return mediaModel;
    }

    /**
     * Finds the user's row by download id instead of media id and builds it through
     * getOfflineMediaModel. Returns null when nothing matches.
     */
    public synchronized MediaModel getOfflineMediaModelForDownloadId(long downloadId, String userId) {
        String SELECT_DOWNLOAD_STATUS = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_DOWNLOAD_ID + " = '" + downloadId + "'" + " and " + KEY_USER_ID + " = ?";
        Log.d(TAG, SELECT_DOWNLOAD_STATUS);
        SQLiteDatabase mDb = getDb(DB_STATE_READABLE);
        MediaModel mediaModel = null;
        if (mDb != null) {
            Cursor cursorDownloadStatus = mDb.rawQuery(SELECT_DOWNLOAD_STATUS, new String[]{String.valueOf(userId)});
            if (cursorDownloadStatus.moveToFirst()) {
                mediaModel = getOfflineMediaModel(cursorDownloadStatus);
            }
            cursorDownloadStatus.close();
            mDb.close();
        }
        return mediaModel;
    }

    /**
     * Records new locations for one media item: the download root path, the encrypted path and the
     * storage type. Status and download id are left as they are.
     */
    public synchronized void updateMediaStatusAfterMove(String mediaId, String userId, String downloadRootPath,
                                                        String encryptedRootPath, String storageType) {
        SQLiteDatabase mDb = getDb(DB_STATE_WRITABLE);
        ContentValues value = new ContentValues();
        value.put(KEY_MEDIA_DOWNLOAD_ROOT_PATH, downloadRootPath);
        value.put(KEY_MEDIA_ENCRYPTED_PATH, encryptedRootPath);
        value.put(KEY_STORAGE_TYPE, storageType);
        if (mDb != null) {
            mDb.update(DatabaseHelper.TABLE_DOWNLOAD, value, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
                    new String[]{mediaId, userId});
        }
        mDb.close();
    }
}
