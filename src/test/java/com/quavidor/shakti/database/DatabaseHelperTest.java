/*
 * Exercises the download table behind the DatabaseHelper singleton, using one song row built from
 * JSON plus per-user download columns. The first test takes a row through its life: saved as
 * Started, moved to Success with a size, marked encrypted with a path, read back as a media model,
 * then deleted. The second shows that rows are keyed by media id together with user id. One user's
 * status change or delete leaves another user's row alone, and saving the same pair again replaces
 * the row rather than adding one.
 */
package com.quavidor.shakti.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.network.Deserializer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** A user's download row: stored when a download starts, its status moves on, it is found and removed. */
public class DatabaseHelperTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The row MediaDownloadManager.startDownload stores for a song it queues. */
    private static ContentValues startedRow(String userId, long downloadId) {
        // The JSON gives only id, type, name and deity id; getContentValues turns these into the
        // row's values, and the puts below add the download columns for one user.
        SongModel song = new Deserializer<SongModel>().fromJSON("{\"_id\":\"s-gan-aarti\",\"type\":\"aarti\","
                + "\"name\":\"Ganesh Aarti\",\"deity\":{\"_id\":\"ganesha\"}}", SongModel.class);
        ContentValues values = song.getContentValues();
        values.put("user_id", userId);
        values.put("key_media_download_root_path", "/dl");
        values.put("download_path", "/dl/.s-gan-aarti");
        values.put("download_status", "Started");
        values.put("download_id", downloadId);
        values.put("download_size", "0");
        values.put("media_encrypted", 0);
        values.put("version", 6);
        values.put("storage_type", "phone");
        return values;
    }

    @Test
    public void downloadRowMovesFromStartedToEncryptedAndIsDeleted() {
        DatabaseHelper db = DatabaseHelper.getHelperInstance(context);
        db.saveDownloadMediaInfo(startedRow("u1", 7));
        // Status codes as these assertions show them: Started reads 3, Failed 2, Success 0, and -1
        // when no row matches the media id and user.
        assertEquals(3, db.getDownloadStatus("s-gan-aarti", "u1"));
        // A Started row counts as pending, so its download id 7 is listed.
        assertEquals(List.of(7L), db.getPendingDownloadList("u1"));
        assertEquals(7, db.getDownloadIdSong("s-gan-aarti", "u1"));

        // This overload finds the row by download id alone, with no user, and also stores the size
        // string that getDownloadMediaSize returns later.
        db.updateDownloadStatus(7, "Success", "2048");
        assertEquals(0, db.getDownloadStatus("s-gan-aarti", "u1"));
        HashMap<String, String> paths = db.getDownloadedMediaPath(7, "u1");
        assertEquals("s-gan-aarti", paths.get("media_id"));
        assertEquals("/dl/.s-gan-aarti", paths.get("download_path"));
        assertEquals("/dl", paths.get("media_downloaded_root_folder"));
        assertEquals("aarti", db.getOfflineMediaModelForDownloadId(7, "u1").getMediaType());

        // Arguments as used here: media id, status text, download id, encrypted flag 1, encrypted
        // file path, user; the path comes back below as getEncryptedMediaPath.
        db.updateEncryptStatus("s-gan-aarti", "Encrypted", 7, 1, "/dl/s-gan-aarti_7", "u1");
        assertTrue(db.getDownloadStatusForSong("s-gan-aarti", "u1"));
        assertTrue(db.getEncryptedStatus(7, "u1"));
        assertEquals("2048", db.getDownloadMediaSize(7));
        List<MediaModel> songs = db.getDownloadMediaInfoSong("u1");
        assertEquals(1, songs.size());
        assertEquals("Ganesh Aarti", ((SongModel) songs.get(0)).getName());
        assertTrue(songs.get(0).isSongOfflined());
        assertEquals("/dl/s-gan-aarti_7", songs.get(0).getEncryptedMediaPath());

        db.deleteRow("s-gan-aarti", "u1");
        assertEquals(-1, db.getDownloadStatus("s-gan-aarti", "u1"));
        assertNull(db.getOfflineIdForSong("s-gan-aarti", "u1"));
    }

    @Test
    public void rowsBelongToTheirUser() {
        DatabaseHelper db = DatabaseHelper.getHelperInstance(context);
        db.saveDownloadMediaInfo(startedRow("u1", 7));
        db.saveDownloadMediaInfo(startedRow("u2", 8));
        // This overload finds the row by media id and user, so only u2's row turns Failed while
        // u1's stays Started.
        db.updateDownloadStatus("s-gan-aarti", "u2", "Failed");

        assertEquals(3, db.getDownloadStatus("s-gan-aarti", "u1"));
        assertEquals(2, db.getDownloadStatus("s-gan-aarti", "u2"));
        assertEquals(-1, db.getDownloadStatus("s-gan-aarti", "u3"));
        assertTrue(db.getDownloadMediaInfo("u3").isEmpty());

        // Same media id and user with a new download id 9: the count stays 1 and the stored id
        // becomes 9, so saving acts as insert-or-update on that pair.
        db.saveDownloadMediaInfo(startedRow("u2", 9));
        assertEquals("saving again updates the row", 1, db.getDownloadMediaInfo("u2").size());
        assertEquals(9, db.getDownloadIdSong("s-gan-aarti", "u2"));
        db.deleteRow("s-gan-aarti", "u2");
        assertFalse(db.getDownloadMediaInfo("u1").isEmpty());
    }
}
