/*
 * Exercises Settings against the test server. The first test switches the language to Hindi and
 * follows the restart into a new HomeActivity. The second edits the profile twice: once with a
 * name and a state, then with a picture. The picture path registers Gallery, a stub media provider
 * that answers every query with one row holding a PNG file's path, grants the storage permission
 * by hand and sends a pick result back to the activity. Each edit is checked both in the stored
 * preferences and in the profile that serverProfile reads back from the server.
 */
package com.quavidor.shakti.ui.profile;

import static com.quavidor.shakti.AppRunner.follow;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.ui.login.Session.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.ProfilePicData;
import com.quavidor.shakti.model.States;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ServerCalls;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.Session;
import com.quavidor.shakti.ui.settings.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** The language and the profile, from Settings. */
public class SettingsTest extends AppTest {

    @Test
    public void choosingHindiInSettingsStoresItAndRestartsHomeInHindi() {
        HomeActivity home = AppRunner.startToHome();
        SettingFragment settings = Session.open(home, R.string.settings, SettingFragment.class);

        settings.getView().findViewById(R.id.radio_button_hindi).performClick();
        // Choosing Hindi restarts home; follow returns the new HomeActivity, whose intent must
        // carry key_language_changed set to true.
        HomeActivity restarted = follow(home, HomeActivity.class);

        assertTrue(restarted.getIntent().getBooleanExtra("key_language_changed", false));
        // The choice is checked in each place it lands: the stored preference, the JVM's default
        // locale and the server's record.
        assertEquals("hi", pref("languageSettings"));
        assertEquals("hi", Locale.getDefault().getLanguage());
        assertEquals("hi", Session.serverLanguage(restarted));
    }

    /** The server's profile of the signed-in user. */
    private static ProfilePicData serverProfile(HomeActivity home) {
        // ServerCalls serves as the callback, and its data() holds the parsed profile once the
        // call has returned.
        NetworkManager.getInstance(home).getUserDetails(home, ServerCalls.expect(), ServerCalls.TAG);
        return ServerCalls.data();
    }

    /** The device's picture gallery: one picture, a file on the device. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider instance; it must be set
         * before any query, or query throws NullPointerException on the path.
         */
        static File sPicture;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider ready; it has nothing to load.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the uri, projection or selection, the answer is one row with only the DATA
            // column, holding the picture file's absolute path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{sPicture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is typed as PNG, matching the file the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not served: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void editingTheProfileUploadsItWithAndWithoutAPicture() throws Exception {
        String digits = Session.phoneDigits();
        server.setSubscribed("+91" + digits, true);
        HomeActivity home = Session.signInByPhone(AppRunner.startToHome(), digits);
        SettingFragment settings = Session.open(home, R.string.settings, SettingFragment.class);
        View view = settings.getView();
        Spinner states = view.findViewById(R.id.select_location);
        // Selection index 1 exists only once the adapter holds more than one entry, so the edit
        // waits for the states to load.
        waitUntil("the states", () -> states.getAdapter().getCount() > 1);

        // without a picture: a name and a state
        view.findViewById(R.id.tool_btn_edit).performClick();
        ((EditText) view.findViewById(R.id.profile_name_edt_txt)).setText("Radha Sharma");
        states.setSelection(1);
        // Idling after the selection and before Done lets the work queued by the selection run
        // first.
        AppRunner.idle();
        view.findViewById(R.id.tool_btn_done).performClick();
        // The success alert's positive action closes it before the stored and server values are
        // checked.
        Session.tap(Session.alert(home, home.getString(R.string.success)), R.id.alert_positive_action);
        assertEquals("Radha Sharma", pref("name"));
        ProfilePicData profile = serverProfile(home);
        assertEquals("Radha Sharma", profile.getName());
        // The expected state is read from the same adapter item that was selected, so the checks
        // do not depend on a fixed state list.
        String state = ((States) states.getAdapter().getItem(1)).getState();
        assertEquals(state, profile.getState());
        assertEquals(state, pref("city"));
        // With no picture chosen, the server's profile picture stays the empty string.
        assertEquals("", profile.getProfilePic());

        // with a picture picked from the gallery
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // An 8 by 8 ARGB bitmap compressed to PNG at quality 100 makes a small real image in the
        // cache directory; try-with-resources closes the stream before the provider hands out the
        // path.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.sPicture = picture;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        view.findViewById(R.id.tool_btn_edit).performClick();
        view.findViewById(R.id.img_profile).performClick();
        // The picture choice shows as an AppCompat AlertDialog list; clicking item 1 is the choice
        // this test uses to pick from the gallery.
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        // the system asks for the permission; the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Pause, permission result and resume play the system permission dialog covering the
        // activity: the result arrives with request code 126 and a granted READ_EXTERNAL_STORAGE,
        // matching the grant already recorded on the application's shadow.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        home.onRequestPermissionsResult(126, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        instrumentation.callActivityOnResume(home);
        // With the permission granted the app must have started a pick, and this intent must be
        // ACTION_PICK; it is kept so the result can answer that exact request.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult answers the pick with RESULT_OK and a media uri, which the Gallery stub
        // resolves to the PNG file.
        shadowOf(home).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        view.findViewById(R.id.tool_btn_done).performClick();
        Session.tap(Session.alert(home, home.getString(R.string.success)), R.id.alert_positive_action);

        // The stored url is also the assertion message, so a failure prints it; it must sit under
        // the test server's /public/profile/ path.
        assertTrue(pref("profilePicUrl"), pref("profilePicUrl").startsWith(server.baseUrl() + "/public/profile/"));
        // The server's profile must hold the same picture url the client stored.
        assertEquals(pref("profilePicUrl"), serverProfile(home).getProfilePic());
    }
}
