package com.quavidor.shakti;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.encrypt.EncryptService;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.services.MusicService;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.home.LanguageSelectionDialog;
import com.quavidor.shakti.ui.splashscreen.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part of a run: the replacement server of stubs/ on 127.0.0.1, the app pointed at it,
 * MusicService bound as the system binds it, and activities started as the system starts them.
 */
public final class AppRunner {

    private static BackendServer sServer;

    /** The windows a test showed and focused (Library.focus): the next process takes them off the screen. */
    public static final List<View> SHOWN_WINDOWS = new ArrayList<>();

    /** The app's singletons: a new process starts without them. */
    private static final String[] PROCESS_STATE = {
            "database.DatabaseHelper", "ui.mydownloads.MediaDownloadManager", "ui.search.AutoCompleteDataManager",
            "ui.chromecast.QueueDataProvider", "provider.MusicProvider", "network.NetworkManager",
            "network.VolleyManager", "network.RequestCreator", "manager.RenewTokenManager",
            "manager.NotificationManager", "manager.GoogleAnalyticsManager",
            "manager.AnalyticsManager", "ui.deities.DeityAudioFragment", "ui.panchang.ui.MahuratAudioListingFragment"};

    private AppRunner() {
    }

    /**
     * Each test is a new start of the app's process: Robolectric keeps static fields between tests,
     * so the app's singletons (which hold the previous test's context and observers) are dropped,
     * and the tracker DevoteApplication.onCreate set up is set up again. The media router library
     * starts afresh too (it keeps the previous test's router, tied to framework state Robolectric
     * reset). The phone's part: spinners select as Android's do (after layout, with the row's
     * view), storage is mounted, and download ids start at 1 like the rows of the system's
     * downloads provider (Robolectric's start at 0, which the app takes for "none").
     */
    public static void freshProcess() {
        // No late reply of the previous test may draw its shown windows on a surface Robolectric let go of.
        for (View window : SHOWN_WINDOWS) {
            if (window.getViewRootImpl() != null) {
                ReflectionHelpers.setField(window.getViewRootImpl(), "mAdded", false);
            }
        }
        SHOWN_WINDOWS.clear();
        for (String name : PROCESS_STATE) {
            try {
                for (java.lang.reflect.Field field : Class.forName("com.quavidor.shakti." + name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                            && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
        DevoteTracker.get().init(RuntimeEnvironment.getApplication());
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowDownloadManager.reset();
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
    }

    public static BackendServer server() {
        if (sServer == null) {
            try {
                sServer = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        BuildConfig.API_HOST = sServer.baseUrl();
        return sServer;
    }

    /** Robolectric does not create bound services: hand bindService the real MusicService. */
    public static MusicService bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The host's DownloadManager does the download it was asked for: it fetches the request's
     * URL with the request's headers, writes the file where the request says, and sends
     * DOWNLOAD_COMPLETE with the id; the system then runs the service the app's receiver started.
     * Returns the HTTP status the server answered.
     */
    public static int hostDownload(long id) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        request.getRequestHeaders().forEach(header -> connection.setRequestProperty(header.first, header.second));
        int status = connection.getResponseCode();
        if (status == 200) {
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                body = in.readAllBytes();
            }
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            request.setTotalSize(body.length);
            request.setBytesSoFar(body.length);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        connection.disconnect();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        for (int i = 0; i < 20; i++) {
            idle();
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() != null && service.getComponent().getClassName().equals(EncryptService.class.getName())) {
                Robolectric.buildService(EncryptService.class, service).create().startCommand(0, 1);
            }
        }
        return status;
    }

    /** Waits for {@code from} to start an activity and starts it, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitUntil("a start of " + expected.getSimpleName(), () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(expected.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Starts the app from the launcher: splash, guest sign-up, first-run language choice, home. */
    public static HomeActivity startToHome() {
        server();
        bindMusicService();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        chooseFirstLanguage(splash, 0);
        HomeActivity home = follow(splash, HomeActivity.class);
        idle();
        return home;
    }

    /** Row {@code position} of a list, scrolled to and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps row {@code row} of the first-run language dialog, then Continue. */
    public static void chooseFirstLanguage(FragmentActivity activity, int row) {
        waitUntil("the language dialog", () -> find(activity, LanguageSelectionDialog.class) != null
                && find(activity, LanguageSelectionDialog.class).getView() != null);
        View dialog = find(activity, LanguageSelectionDialog.class).getView();
        RecyclerView list = dialog.findViewById(R.id.language_list);
        waitUntil("language rows", () -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        dialog.findViewById(R.id.continue_btn).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F find(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (F) f;
            }
        }
        return null;
    }

    /** The texts a person sees under {@code root}. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void assertShown(Activity activity, int id) {
        assertNotNull(activity.findViewById(id));
    }
}
