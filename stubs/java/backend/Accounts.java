package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the server remembers about people, in memory: users (guests per device and registered
 * accounts), devices, sessions with access and refresh tokens, and each user's library.
 */
final class Accounts {
    static final class User {
        final String id;
        final boolean guest;
        final long created = System.currentTimeMillis();
        String username = "";
        String name = "";
        String email = "";
        String phone = "";
        String facebookId = "";
        String googleId = "";
        String state = "";
        String city = "";
        String language = "";
        String profilePic = "";
        boolean firstLogin = true;
        String reviewAlert = "active";
        String reviewRestartDate = "";
        /** Device id to linked flag; unlinked entries are devices that were refused or delinked. */
        final Map<String, Boolean> devices = new LinkedHashMap<>();
        final Set<String> favourites = new LinkedHashSet<>();
        final Map<String, Integer> bookmarks = new LinkedHashMap<>();
        final Set<String> downloads = new LinkedHashSet<>();
        final Set<String> readNotifications = new HashSet<>();

        User(String id, boolean guest) {
            this.id = id;
            this.guest = guest;
        }

        long linkedCount() {
            return devices.values().stream().filter(linked -> linked).count();
        }
    }

    static final class Device {
        final String id;
        final String deviceId;
        String name = "";
        String language = "unknown";

        Device(String id, String deviceId) {
            this.id = id;
            this.deviceId = deviceId;
        }
    }

    /** PENDING: signed in past the device limit, good only for managing devices. */
    enum State { ACTIVE, PENDING, DELINKED, ENDED }

    static final class Session {
        final User user;
        final String deviceId;
        final String refresh;
        String access;
        long expiresAt;
        State state;

        Session(User user, String deviceId, String refresh, State state) {
            this.user = user;
            this.deviceId = deviceId;
            this.refresh = refresh;
            this.state = state;
        }
    }

    static final class Playlist {
        final String id;
        final User owner;
        final String type;
        final long created = System.currentTimeMillis();
        String name;
        final List<String> items = new ArrayList<>();
        final Set<String> favouritedBy = new HashSet<>();

        Playlist(String id, User owner, String type, String name) {
            this.id = id;
            this.owner = owner;
            this.type = type;
            this.name = name;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Playlist> playlists = new LinkedHashMap<>();
    /** Uploaded profile pictures by file name. */
    final Map<String, Req.Part> pictures = new HashMap<>();
    private final Map<String, User> guestByDevice = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Set<String> subscribed = new HashSet<>();
    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private int sequence;

    Accounts(Catalog catalog) {
        this.catalog = catalog;
    }

    String nextId(String prefix) {
        return prefix + (++sequence);
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    Device device(String deviceId) {
        return devices.computeIfAbsent(deviceId, id -> new Device(nextId("dev"), id));
    }

    User guestFor(String deviceId) {
        return guestByDevice.computeIfAbsent(deviceId, id -> register(true));
    }

    User register(boolean guest) {
        User user = new User(nextId("u"), guest);
        user.username = guest ? "guest-" + user.id : "";
        users.put(user.id, user);
        return user;
    }

    /** A registered account whose field (email, phone, facebookId, googleId) has this value. */
    User findRegistered(String field, String value) {
        if (value.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            String actual = switch (field) {
                case "email" -> user.email;
                case "phone" -> user.phone;
                case "facebookId" -> user.facebookId;
                default -> user.googleId;
            };
            if (!user.guest && value.equalsIgnoreCase(actual)) {
                return user;
            }
        }
        return null;
    }

    /** A registered user with a live session on the device, which blocks guest login there. */
    User signedInOn(String deviceId) {
        for (Session session : byRefresh.values()) {
            if (session.deviceId.equals(deviceId) && !session.user.guest && session.state == State.ACTIVE) {
                return session.user;
            }
        }
        return null;
    }

    /** Links the device unless a registered user already has the maximum linked; guests always link. */
    boolean link(User user, String deviceId) {
        if (user.guest || Boolean.TRUE.equals(user.devices.get(deviceId)) || user.linkedCount() < catalog.number("maxDevices")) {
            user.devices.put(deviceId, true);
            return true;
        }
        user.devices.putIfAbsent(deviceId, false);
        return false;
    }

    /** Unlinks the device; its live sessions for this user answer "device delinked" from now on. */
    void unlink(User user, String deviceId) {
        user.devices.put(deviceId, false);
        for (Session session : byRefresh.values()) {
            if (session.user == user && session.deviceId.equals(deviceId) && session.state == State.ACTIVE) {
                session.state = State.DELINKED;
            }
        }
    }

    Session open(User user, String deviceId, State state) {
        Session session = new Session(user, deviceId, token(), state);
        byRefresh.put(session.refresh, session);
        renew(session);
        return session;
    }

    void renew(Session session) {
        if (session.access != null) {
            byAccess.remove(session.access);
        }
        session.access = token();
        session.expiresAt = System.currentTimeMillis() + catalog.number("tokenSeconds") * 1000L;
        byAccess.put(session.access, session);
    }

    void end(User user, String deviceId) {
        for (Session session : byRefresh.values()) {
            if (session.user == user && session.deviceId.equals(deviceId)) {
                session.state = State.ENDED;
            }
        }
    }

    /**
     * The session of the request's bearer token. Unknown, ended or expired tokens answer 401;
     * a token whose device was delinked answers 2002; a device-limit (pending) token is good
     * only where allowPending is set.
     */
    Session session(Req r, boolean allowPending) {
        Session session = byAccess.get(r.bearer());
        if (session == null || session.state == State.ENDED || (session.state == State.PENDING && !allowPending)) {
            throw catalog.error(401, ApiError.INVALID_TOKEN, "invalidToken");
        }
        r.user = session.user;
        if (session.state == State.DELINKED) {
            throw catalog.error(403, ApiError.DEVICE_DELINKED, "deviceDelinked");
        }
        if (System.currentTimeMillis() > session.expiresAt) {
            throw catalog.error(401, ApiError.EXPIRED_TOKEN, "expiredToken");
        }
        return session;
    }

    /** The signed-in user, checked, or null for a request that carries no token. */
    User viewer(Req r) {
        return r.bearer().isEmpty() ? null : session(r, false).user;
    }

    /** The signed-in user, who must be the one named in the path. */
    User owner(Req r, String userId, boolean allowPending) {
        User user = session(r, allowPending).user;
        if (!user.id.equals(userId)) {
            throw catalog.error(403, ApiError.FORBIDDEN, "forbidden");
        }
        return user;
    }

    Session byRefreshToken(String refresh) {
        return byRefresh.get(refresh);
    }

    /** Subscriptions are made only through BackendServer.setSubscribed, by id, phone, email or user name. */
    void setSubscribed(String who, boolean on) {
        if (on) {
            subscribed.add(who.toLowerCase());
        } else {
            subscribed.remove(who.toLowerCase());
        }
    }

    boolean subscribed(User user) {
        for (String key : new String[]{user.id, user.phone, user.email, user.username}) {
            if (!key.isEmpty() && subscribed.contains(key.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    void expireAccessTokens() {
        byAccess.values().forEach(session -> session.expiresAt = 0);
    }
}
