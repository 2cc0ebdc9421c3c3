package com.quavidor.shakti.services;

import static com.quavidor.shakti.AppRunner.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ParceledListSlice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.R;
import com.quavidor.shakti.recievers.NetworkStateChangeReceiver;
import com.quavidor.shakti.ui.deities.DeitiesFragment;
import com.quavidor.shakti.ui.deities.DeityAudioFragment;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.fragment.MiniPlayerFragment;
import com.quavidor.shakti.ui.home.HomeActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The steps a user takes to reach the players, shared by the player tests. */
public final class PlayerSteps {

    private PlayerSteps() {
    }

    /** Home tile "Deities", then the deity in row {@code row}: its detail with the tabs. */
    public static DeityFragment openDeity(HomeActivity home, int row) {
        AppRunner.tapTile(home, "Deities");
        RecyclerView deities = AppRunner.shown(home, DeitiesFragment.class).getView().findViewById(R.id.deities_recyclerview);
        waitUntil("the deity rows", () -> deities.getAdapter() != null && deities.getAdapter().getItemCount() > row);
        AppRunner.row(deities, row).findViewById(R.id.deities_iv_image_1).performClick();
        return AppRunner.shown(home, DeityFragment.class);
    }

    /** Ganesha's Audios tab (home tile "Deities", the first deity); its song list, once its songs have come. */
    public static RecyclerView ganeshaSongs(HomeActivity home) {
        openDeity(home, 0);
        RecyclerView songs = AppRunner.shown(home, DeityAudioFragment.class).getView().findViewById(R.id.songs_listview);
        waitUntil("the songs", () -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0);
        return songs;
    }

    /** Scrolls a song list to the row and taps the row's title, as a user plays a song. */
    public static void tapSong(RecyclerView songs, int position) {
        AppRunner.row(songs, position).findViewById(R.id.song_info_container).performClick();
        AppRunner.idle();
    }

    /** The audio player at the bottom of the home screen (mini player, expanding to the full player). */
    public static MiniPlayerFragment miniPlayer(HomeActivity home) {
        return (MiniPlayerFragment) home.getSupportFragmentManager().findFragmentById(R.id.player_control_mini);
    }

    /**
     * Opens (or closes back to the mini player) the full player as the user's drag does, through
     * the app's own expandPanel and collapsePanel. The panel slides on draw passes
     * (computeScroll), which Robolectric doesn't make by itself, so frames are drawn until it
     * stops.
     */
    public static void slidePlayer(HomeActivity home, boolean open) {
        SlidingUpPanelLayout.PanelState target = open ? SlidingUpPanelLayout.PanelState.EXPANDED
                : SlidingUpPanelLayout.PanelState.COLLAPSED;
        if (open) {
            home.expandPanel();
        } else {
            home.collapsePanel();
        }
        SlidingUpPanelLayout panel = home.findViewById(R.id.sliding_panel);
        View decor = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        waitUntil("the player " + target, () -> {
            decor.draw(canvas);
            return panel.getPanelState() == target;
        });
        AppRunner.idle();
    }

    /**
     * The system's media session service, which Robolectric leaves out (its session manager hands
     * sessions a service that does nothing): the sessions the app creates keep their metadata,
     * state, queue and extras, tell the controllers' callbacks of each change, and receive the
     * controllers' transport controls and commands, as the system's session records relay them.
     * robolectric.properties registers it for every test.
     */
    @Implements(MediaSessionManager.class)
    public static class SessionService extends ShadowMediaSessionManager {
        @RealObject
        private MediaSessionManager mRealManager;

        @Override
        @Implementation
        protected void __constructor__(Context context) {
            super.__constructor__(context);
            // Every manager call other than createSession goes to this do-nothing proxy, which
            // answers with empty or default values.
            ISessionManager fallback = ReflectionHelpers.createDeepProxy(ISessionManager.class);
            // createSession's arguments are read as package name, session callback and tag, in
            // that order; the app gets back the record's session binder.
            ReflectionHelpers.setField(mRealManager, "mService", proxy(ISessionManager.class, (method, args) ->
                    "createSession".equals(method.getName())
                            ? new SessionRecord((String) args[0], (ISessionCallback) args[1], (String) args[2]).mSession
                            : method.invoke(fallback, args)));
        }
    }

    /**
     * A speaker that plays in time: Robolectric's audio track counts every written frame as played
     * at once, so a song would end as soon as it is loaded. Here the head moves at the track's
     * sample rate on the (test-driven) clock while the track plays, and never past what was
     * written.
     */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        @RealObject
        private AudioTrack mTrack;
        private long mPlayedFrames;
        private long mStartedAt = -1;

        @Override
        @Implementation
        protected void play() {
            super.play();
            // The clock starts only after the framework's play has run; until then played() counts
            // nothing new.
            mStartedAt = SystemClock.elapsedRealtime();
        }

        @Implementation
        protected void pause() {
            // The time played so far is folded into the count before the start time is cleared;
            // the other order would lose it.
            mPlayedFrames = played();
            mStartedAt = -1;
            // The shadow does not define pause itself, so this calls the framework's own pause on
            // the real track.
            Shadow.directlyOn(mTrack, AudioTrack.class, "pause");
        }

        @Override
        @Implementation
        protected void flush() {
            super.flush();
            // A flush drops everything written so far. If the track is still playing, the clock
            // restarts now so that time before the flush is not counted again.
            mPlayedFrames = 0;
            if (mStartedAt >= 0) {
                mStartedAt = SystemClock.elapsedRealtime();
            }
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            // The head is the smaller of frames written and frames due by the clock. At 44100 Hz,
            // 500 ms after play it is 22050 frames, or fewer if fewer were written.
            return (int) Math.min(super.getPlaybackHeadPosition(), played());
        }

        private long played() {
            // A start time of -1 means not playing, so only the banked frames count. Example:
            // 10000 banked plus 250 ms at 44100 Hz gives 10000 + 11025 = 21025.
            return mPlayedFrames + (mStartedAt < 0 ? 0
                    : (SystemClock.elapsedRealtime() - mStartedAt) * mTrack.getSampleRate() / 1000);
        }
    }

    /** Framework media controllers as they are, talking to the session through its record. */
    @Implements(MediaController.class)
    public static class RealController {
    }

    private interface Call {
        Object invoke(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Call call) {
        // Each proxy gets its own Binder, returned from asBinder, so callers can compare proxies
        // by binder, as unregisterCallback does.
        Binder binder = new Binder();
        Object[] self = new Object[1];
        self[0] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            if ("asBinder".equals(method.getName())) {
                return binder;
            }
            // Object's methods are answered here and never reach call: equals and hashCode go by
            // identity, and toString gives the interface's simple name.
            if (method.getDeclaringClass() == Object.class) {
                return "equals".equals(method.getName()) ? p == args[0]
                        : "hashCode".equals(method.getName()) ? System.identityHashCode(p) : type.getSimpleName();
            }
            try {
                return call.invoke(method, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // The handler's own exception, such as a RemoteException, is rethrown unwrapped,
                // so callers see it as a binder call would raise it.
                throw e.getCause();
            }
        });
        try {
            // The proxy is attached under the interface's DESCRIPTOR so that queryLocalInterface
            // on the binder returns it. Without that field, the class name is used.
            binder.attachInterface((IInterface) self[0], (String) type.getField("DESCRIPTOR").get(null));
        } catch (ReflectiveOperationException e) {
            binder.attachInterface((IInterface) self[0], type.getName());
        }
        return (T) self[0];
    }

    /**
     * This always holds the most recently created session; each new SessionRecord replaces it.
     */
    private static volatile SessionRecord sLastSession;

    private static String stateName(int state) {
        switch (state) {
            case PlaybackState.STATE_STOPPED:
                return "STOPPED";
            case PlaybackState.STATE_PAUSED:
                return "PAUSED";
            case PlaybackState.STATE_PLAYING:
                return "PLAYING";
            case PlaybackState.STATE_BUFFERING:
                return "BUFFERING";
            case PlaybackState.STATE_ERROR:
                return "ERROR";
            case PlaybackState.STATE_NONE:
                return "NONE";
            default:
                return String.valueOf(state);
        }
    }

    /** The states the app's media session reported, oldest first: "PLAYING s-gan-bhajan". */
    public static List<String> sessionLog() {
        // With no session yet, each call gets a fresh empty list. Otherwise the session's live log
        // is returned, not a copy.
        return sLastSession == null ? new ArrayList<>() : sLastSession.mLog;
    }

    /** What the session shows now (its metadata), or null. */
    public static MediaMetadata sessionMetadata() {
        return sLastSession == null ? null : (MediaMetadata) sLastSession.mValues.get("metadata");
    }

    /** The device's connection goes (or comes back) and the system tells the app's receiver. */
    public static void setConnected(Context context, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setClass(context, NetworkStateChangeReceiver.class));
        AppRunner.idle();
    }

    /** The item the session shows now. */
    public static String sessionMediaId() {
        MediaMetadata now = sLastSession == null ? null : (MediaMetadata) sLastSession.mValues.get("metadata");
        return now == null ? null : now.getDescription().getMediaId();
    }

    /** The session's last state, "PAUSED s-gan-bhajan", or "" before any. */
    public static String sessionState() {
        List<String> log = sessionLog();
        return log.isEmpty() ? "" : log.get(log.size() - 1);
    }

    /** Waits until the session reports {@code entry} (e.g. "PLAYING s-gan-bhajan") after the first {@code from} entries. */
    public static void waitForSession(String entry, int from) {
        // The message shows the log as it was when the wait began.
        waitUntil("the session to report " + entry + " (log " + sessionLog() + ")",
                () -> sessionLog().subList(Math.min(from, sessionLog().size()), sessionLog().size()).contains(entry));
    }

    public static void waitForSession(String entry) {
        waitForSession(entry, 0);
    }

    /** The MusicService instance the app is bound to, reached as the activities reach it. */
    public static MusicService musicService() {
        Application app = RuntimeEnvironment.getApplication();
        MusicService[] service = new MusicService[1];
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        app.bindService(new Intent(app, MusicService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((MusicService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        waitUntil("the bound MusicService", () -> service[0] != null);
        return service[0];
    }

    /**
     * Hands the start commands the app sent to MusicService (startService is only recorded by
     * Robolectric) to the running instance, as the system would; returns their command names.
     */
    public static List<String> deliverStartCommands(MusicService service) {
        List<String> commands = new ArrayList<>();
        Intent intent;
        // This drains every recorded start. Intents for other components are consumed and dropped.
        while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && MusicService.class.getName().equals(intent.getComponent().getClassName())) {
                commands.add(intent.getStringExtra(MusicService.CMD_NAME));
                // Every delivery uses flags 0 and start id 1.
                service.onStartCommand(intent, 0, 1);
            }
        }
        AppRunner.idle();
        return commands;
    }

    /** One session as the system keeps it. */
    private static final class SessionRecord {
        final String mPackage;
        final String mTag;
        final ISessionCallback mCallback;
        final ISession mSession;
        final ISessionController mController;
        final List<ISessionControllerCallback> mListeners = new CopyOnWriteArrayList<>();
        final Map<String, Object> mValues = new HashMap<>();
        /** "STATE mediaId" for each state the session reported, as the system's session log. */
        final List<String> mLog = new CopyOnWriteArrayList<>();

        SessionRecord(String packageName, ISessionCallback callback, String tag) {
            // The newest record becomes the one that sessionLog and sessionMetadata read.
            sLastSession = this;
            mPackage = packageName;
            mTag = tag;
            mCallback = callback;
            ISession fallback = ReflectionHelpers.createDeepProxy(ISession.class);
            // The controller is built first, so the session's getController hands back this
            // record's controller.
            mController = proxy(ISessionController.class, this::fromController);
            mSession = proxy(ISession.class, (method, args) -> {
                String name = method.getName();
                switch (name) {
                    case "getController":
                        return mController;
                    case "setMetadata":
                        mValues.put("metadata", args[0]);
                        tell(l -> l.onMetadataChanged((MediaMetadata) args[0]));
                        return null;
                    case "setPlaybackState":
                        mValues.put("state", args[0]);
                        MediaMetadata now = (MediaMetadata) mValues.get("metadata");
                        // The entry names the metadata's media id at this moment, so metadata set
                        // after the state is not reflected. With no metadata the id reads "null".
                        mLog.add(stateName(((PlaybackState) args[0]).getState()) + " "
                                + (now == null ? null : now.getDescription().getMediaId()));
                        tell(l -> l.onPlaybackStateChanged((PlaybackState) args[0]));
                        return null;
                    case "setExtras":
                        mValues.put("extras", args[0]);
                        tell(l -> l.onExtrasChanged((Bundle) args[0]));
                        return null;
                    case "setQueueTitle":
                        mValues.put("queueTitle", args[0]);
                        tell(l -> l.onQueueTitleChanged((CharSequence) args[0]));
                        return null;
                    case "resetQueue":
                        mValues.remove("queue");
                        // A reset queue reaches listeners as null, and getQueue then returns null
                        // too.
                        tell(l -> l.onQueueChanged(null));
                        return null;
                    case "getBinderForSetQueue":
                        return new ParcelableListBinder<>(MediaSession.QueueItem.class, queue -> {
                            mValues.put("queue", queue);
                            tell(l -> l.onQueueChanged(new ParceledListSlice<>(queue)));
                        });
                    case "setFlags":
                    case "setRatingType":
                    case "setLaunchPendingIntent":
                    case "setActive":
                        // These values are kept under the setter's method name, which is how
                        // fromController's getters look them up.
                        mValues.put(name, args[0]);
                        return null;
                    case "sendEvent":
                        tell(l -> l.onEvent((String) args[0], (Bundle) args[1]));
                        return null;
                    case "destroySession":
                        // Listeners hear the destroy before they are dropped, and none hear
                        // anything from this session afterwards.
                        tell(ISessionControllerCallback::onSessionDestroyed);
                        mListeners.clear();
                        return null;
                    default:
                        return method.invoke(fallback, args);
                }
            });
        }

        private Object fromController(Method method, Object[] args) throws Exception {
            String name = method.getName();
            switch (name) {
                case "registerCallback":
                    // The controller's callback is the second argument.
                    mListeners.add((ISessionControllerCallback) args[1]);
                    return null;
                case "unregisterCallback":
                    // Listeners are matched by binder, since each one is its own proxy.
                    mListeners.removeIf(l -> l.asBinder() == ((ISessionControllerCallback) args[0]).asBinder());
                    return null;
                case "getPackageName":
                    return mPackage;
                case "getTag":
                    return mTag;
                case "getSessionInfo":
                    return new Bundle();
                case "getFlags":
                    // The stored flags are unboxed as an int and widened to the long the
                    // controller expects; unset flags read as 0.
                    return mValues.containsKey("setFlags") ? (long) (int) mValues.get("setFlags") : 0L;
                case "getRatingType":
                    return mValues.containsKey("setRatingType") ? mValues.get("setRatingType") : 0;
                case "getLaunchPendingIntent":
                    return mValues.get("setLaunchPendingIntent");
                case "getMetadata":
                    return mValues.get("metadata");
                case "getPlaybackState":
                    return mValues.get("state");
                case "getExtras":
                    return mValues.get("extras");
                case "getQueueTitle":
                    return mValues.get("queueTitle");
                case "getQueue":
                    return mValues.containsKey("queue") ? new ParceledListSlice<>((List<MediaSession.QueueItem>) mValues.get("queue")) : null;
                case "getVolumeAttributes":
                    return null;
                case "sendMediaButton":
                    mCallback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    // Reports the media button as handled.
                    return true;
                case "adjustVolume":
                case "setVolumeTo":
                    return null;
                default:
                    // A transport control or command: the session's callback of the same name
                    // (play -> onPlay, sendCommand -> onCommand, skipToQueueItem -> onSkipToTrack).
                    String target = "skipToQueueItem".equals(name) ? "onSkipToTrack"
                            : "on" + Character.toUpperCase(name.replaceFirst("^send", "").charAt(0))
                            + name.replaceFirst("^send", "").substring(1);
                    for (Method candidate : ISessionCallback.class.getMethods()) {
                        if (candidate.getName().equals(target)) {
                            // Session callbacks take the caller's first argument, then pid and
                            // uid, then the rest. Example: 3 arguments from the controller become
                            // 5.
                            Object[] full = new Object[args.length + 2];
                            full[0] = args[0];
                            full[1] = Process.myPid();
                            full[2] = Process.myUid();
                            System.arraycopy(args, 1, full, 3, args.length - 1);
                            return candidate.invoke(mCallback, full);
                        }
                    }
                    // A controller call with no callback of the derived name fails here.
                    throw new UnsupportedOperationException("media session: " + name);
            }
        }

        private interface Tell {
            void to(ISessionControllerCallback listener) throws RemoteException;
        }

        private void tell(Tell tell) {
            // The copy-on-write list lets a failing listener be removed while the loop goes on
            // over the rest.
            for (ISessionControllerCallback listener : mListeners) {
                try {
                    tell.to(listener);
                } catch (RemoteException e) {
                    // A listener whose call fails with a RemoteException is dropped, and the
                    // remaining listeners are still told.
                    mListeners.remove(listener);
                }
            }
        }
    }
}
