package com.quavidor.shakti;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.android.volley.RequestQueue;
import com.quavidor.shakti.encrypt.EncryptService;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.VolleyManager;
import com.quavidor.shakti.services.MusicService;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.home.LanguageSelectionDialog;
import com.quavidor.shakti.ui.splashscreen.SplashScreenActivity;
import com.quavidor.shakti.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part of a run: the replacement server of stubs/ on 127.0.0.1, the app pointed at it,
 * MusicService bound as the system binds it, and activities started as the system starts them.
 */
public final class AppRunner {

    /**
     * The server is started once and reused by every test in the JVM.
     */
    private static BackendServer sServer;

    /** The MusicService instances handed to the app (bindMusicService). */
    private static final List<ServiceController<MusicService>> SERVICES = new ArrayList<>();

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
        for (String name : PROCESS_STATE) {
            try {
                // Only fields declared by these classes themselves are cleared; fields inherited
                // from superclasses keep their values.
                for (java.lang.reflect.Field field : Class.forName("com.quavidor.shakti." + name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Final fields cannot be set this way, and primitives cannot take null, so
                    // only static object references are dropped.
                    if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                            && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A listed class that no longer exists fails every test rather than silently
                // keeping its state.
                throw new IllegalStateException(e);
            }
        }
        ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
        // This runs after the singletons are dropped, so the tracker is set up on the new
        // process's state.
        DevoteTracker.get().init(RuntimeEnvironment.getApplication());
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowDownloadManager.reset();
        // This is set after reset(). With the counter at 0, the first enqueued download gets id 1.
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
    }

    /**
     * The test's process ends as the system ends a process: its activities go through pause, stop
     * and destroy and leave the screen, its MusicService is destroyed (so players, the TV and radio
     * polls and the seek bar updates stop), and its request queues stop once the requests on the
     * wire are answered. Robolectric keeps them all otherwise, and they go on in the next tests:
     * their replies store another user's "subscribed" header in the new process (GsonRequest stores
     * it in DevoteApplication's context), and a late reply draws a window Robolectric has let go of.
     */
    public static void endProcess() throws InterruptedException {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor activities = ActivityLifecycleMonitorRegistry.getInstance();
        List<Activity> open = new ArrayList<>();
        // The activities are copied first because the lifecycle calls below move them between
        // stages. Each one's stage is then read again.
        for (Stage stage : Stage.values()) {
            if (stage != Stage.DESTROYED) {
                open.addAll(activities.getActivitiesInStage(stage));
            }
        }
        for (Activity activity : open) {
            Stage stage = activities.getLifecycleStageOf(activity);
            // The stage was read before the pause, so a resumed activity is paused and then
            // stopped as well. Created and stopped activities go straight to destroy.
            if (stage == Stage.RESUMED) {
                system.callActivityOnPause(activity);
            }
            if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED || stage == Stage.RESTARTED) {
                // performStop is a hidden method, reached by its (boolean, String) signature.
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performStop",
                        ReflectionHelpers.ClassParameter.from(boolean.class, false),
                        ReflectionHelpers.ClassParameter.from(String.class, "the process ends"));
            }
            system.callActivityOnDestroy(activity);
            // Only a window that was actually added to the window manager is removed.
            if (ReflectionHelpers.<Boolean>getField(activity, "mWindowAdded")) {
                activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
            }
        }
        // The services are cleared after they are destroyed, so the next test binds new ones.
        SERVICES.forEach(ServiceController::destroy);
        SERVICES.clear();
        for (VolleyManager manager : volleyManagers()) {
            if (manager != null) {
                RequestQueue queue = manager.getRequestQueue();
                // The filter matches every request, so nothing still queued is sent once the queue
                // stops.
                queue.cancelAll(request -> true);
                queue.stop();
                for (Thread dispatcher : ReflectionHelpers.<Thread[]>getField(queue, "mDispatchers")) {
                    // stop() interrupts each dispatcher once, and an interrupt that comes while
                    // a request is on the wire is lost: it is given again until the thread ends.
                    while (dispatcher.isAlive()) {
                        dispatcher.interrupt();
                        // The wait is 100 ms per round, so the interrupt is repeated every 100 ms
                        // until the dispatcher exits.
                        dispatcher.join(100);
                    }
                }
            }
        }
    }

    /** The app's two request queues' owners: VolleyManager's own and NetworkManager's (either may not exist yet). */
    private static List<VolleyManager> volleyManagers() {
        // Either owner is null until the app creates it; callers skip nulls.
        NetworkManager network = ReflectionHelpers.getStaticField(NetworkManager.class, "sNetworkManager");
        return Arrays.asList(ReflectionHelpers.<VolleyManager>getStaticField(VolleyManager.class, "mVolleyManager"),
                network == null ? null : ReflectionHelpers.<VolleyManager>getField(network, "mVolleyManager"));
    }

    /**
     * Waits until every request the app has sent is answered and its reply handed to the app, and
     * no new one follows for half a second of the app's clock. A reply stores the user's
     * "subscribed" header as the server saw it when it answered, so a test that changes the
     * subscription on the server does it after this: a reply still on its way would store the old
     * value over the new one.
     */
    public static void waitForReplies() {
        // This is held in an array so the lambda can count across rounds.
        int[] quiet = {0};
        waitUntil("the app's requests to be answered", () -> {
            int pending = 0;
            for (VolleyManager manager : volleyManagers()) {
                if (manager != null) {
                    Set<?> current = ReflectionHelpers.getField(manager.getRequestQueue(), "mCurrentRequests");
                    // Volley's queue adds to and removes from this set under its own lock, and the
                    // dispatcher threads do so while this reads it.
                    synchronized (current) {
                        pending += current.size();
                    }
                }
            }
            // A single pending request resets the count. Ten idle rounds in a row at 50 ms of
            // looper time each is the half second (10 × 50 ms = 500 ms).
            quiet[0] = pending == 0 ? quiet[0] + 1 : 0;
            return quiet[0] >= 10;
        });
    }

    public static BackendServer server() {
        if (sServer == null) {
            try {
                // Port 0 lets the system pick a free port.
                sServer = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // This is set on every call, so each test points the app at the server even if API_HOST
        // was changed since.
        BuildConfig.API_HOST = sServer.baseUrl();
        return sServer;
    }

    /** Robolectric does not create bound services: hand bindService the real MusicService. */
    public static MusicService bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        SERVICES.add(controller);
        MusicService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        return service;
    }

    public static void idle() {
        // This advances the main looper's clock by 50 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets animations and posted work run out. */
    public static void settle() {
        // Twenty rounds of 50 ms is one second of the app's clock.
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        // The 45 s limit is wall-clock time. Each round idles the looper, then sleeps 10 ms so the
        // network threads can run.
        long end = System.currentTimeMillis() + 45_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is kept for the caller, and waiting goes on until the condition
                // holds or time runs out.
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
        // Only 200 writes the file. Any other status, 206 included, marks the download failed and
        // writes nothing.
        if (status == 200) {
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                body = in.readAllBytes();
            }
            File file = new File(request.getDestination().getPath());
            // The destination's directories may not exist yet on the shadow storage.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            // The total size and the bytes so far are both the body length, so the row reads as
            // fully downloaded.
            request.setTotalSize(body.length);
            request.setBytesSoFar(body.length);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        connection.disconnect();
        // The broadcast goes out on failure too, as the system sends it for both outcomes.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The receiver runs here and may start EncryptService.
        settle();
        Intent service;
        // This drains every started service. Only EncryptService is run, with flags 0 and start id
        // 1; the rest are dropped.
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
            // getNextStartedActivity consumes each intent, so starts of other activities are
            // passed over and lost.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(expected.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** The launcher starts the app: its splash screen. */
    public static SplashScreenActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        return Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
    }

    /** Starts the app from the launcher: splash, guest sign-up, first-run language choice, home. */
    public static HomeActivity startToHome() {
        server();
        bindMusicService();
        SplashScreenActivity splash = launch();
        chooseFirstLanguage(splash, 0);
        HomeActivity home = follow(splash, HomeActivity.class);
        idle();
        // The home screen's first loads are answered before a test goes on (see waitForReplies).
        waitForReplies();
        return home;
    }

    /** Taps the home tile of the category with this name (tiles are pictures, in the server's order). */
    public static void tapTile(HomeActivity home, String name) {
        int[] at = {-1};
        waitUntil("the tile " + name, () -> {
            List<CategoryListResponse> categories = Utils.getCategoryResponse(home);
            for (int i = 0; categories != null && i < categories.size(); i++) {
                // Matches are looked for in the server's order, and the last match wins. The
                // position stays -1 while the categories are not loaded.
                at[0] = name.equals(categories.get(i).getName()) ? i : at[0];
            }
            return at[0] >= 0;
        });
        row(home.findViewById(R.id.home_screen_recycler_view), at[0]).performClick();
        idle();
    }

    /** Row {@code position} of a list, scrolled to and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // Scrolling only requests a layout; the row's holder exists after the next layout pass.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view in a list row, opening the row's menu first (the menu icon) when it sits there. */
    public static void tapInMenu(View row, int id) {
        View menu = row.findViewById(R.id.menu_layout);
        // The tap opens the menu only when the row has a menu and it is hidden. Rows without one
        // are tapped directly.
        if (menu != null && menu.getVisibility() != View.VISIBLE) {
            row.findViewById(R.id.menu_icon).performClick();
            settle();
        }
        row.findViewById(id).performClick();
        settle();
    }

    /** Taps row {@code row} of the first-run language dialog, then Continue. */
    public static void chooseFirstLanguage(FragmentActivity activity, int row) {
        View dialog = shown(activity, LanguageSelectionDialog.class).getView();
        RecyclerView list = dialog.findViewById(R.id.language_list);
        // The list must hold more children than the row's index before it can be tapped.
        waitUntil("language rows", () -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        dialog.findViewById(R.id.continue_btn).performClick();
        idle();
    }

    /**
     * A fragment of this type at any depth (child fragments included) that is added, or with
     * {@code shown} resumed with its view (a dialog's will do); null if none.
     */
    public static <F extends Fragment> F find(FragmentManager manager, Class<F> type, boolean shown) {
        for (Fragment f : manager.getFragments()) {
            // && binds tighter than ||: with shown, a fragment must be resumed and have a view or
            // be a dialog. A parent is checked before its children.
            if (type.isInstance(f) && f.isAdded() && (!shown || f.isResumed() && (f.getView() != null || f instanceof DialogFragment))) {
                return type.cast(f);
            }
            // Only added fragments are searched for children.
            F child = f.isAdded() ? find(f.getChildFragmentManager(), type, shown) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Waits until a fragment of this type (at any depth) is resumed with its view, and returns it. */
    public static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        waitUntil(type.getSimpleName() + " shown", () -> find(activity.getSupportFragmentManager(), type, true) != null);
        // The fragment is looked up again because the wait returns only whether it is there.
        return find(activity.getSupportFragmentManager(), type, true);
    }

    /** The views of this type under {@code root} (root included), in tree order. */
    public static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The visible view under {@code view} whose text is {@code text}, or null. */
    public static View findText(View view, String text) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match in full; a partial match does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the visible view showing this text and taps it (or its nearest clickable parent). */
    public static void clickText(View root, String text) {
        waitUntil("the text " + text, () -> findText(root, text) != null);
        View view = findText(root, text);
        // The tap climbs to the nearest clickable ancestor. If none is clickable, the topmost view
        // reached is tapped.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Waits until the view shows each of these texts. */
    public static void waitTexts(View root, String... texts) {
        // Order and repeats do not matter; other texts may also be on screen.
        waitUntil("texts " + String.join(", ", texts), () -> visibleTexts(root).containsAll(List.of(texts)));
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
        // Empty texts are left out.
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
}
