/*
 * Serves the account side of the API: register attaches handlers to a BackendServer for guest and
 * provider sign-in, token refresh and logout, app version checks, device linking, profile edits,
 * review prompts, settings, location and subscription lookup. Each handler reads path, query and
 * form values from Req, finds its user through Accounts (by session, by owner check or as a
 * viewer) and answers with Reply.ok, while an empty required form value or a failed check is
 * thrown as a Catalog error. Every sign-in route ends in login, which links the device and opens
 * an ACTIVE session, or a PENDING one when the link is refused. No state is kept here beyond the
 * Accounts and Catalog given to the constructor; handlers change user and device fields in place.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static backend.Catalog.str;

/**
 * Guest sign-up, sign-in and tokens, devices and their limit, profile, app info, settings,
 * location and subscription status.
 */
final class SessionRoutes {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Catalog catalog;
    private final Accounts accounts;
    private final String baseUrl;

    SessionRoutes(Catalog catalog, Accounts accounts, String baseUrl) {
        this.catalog = catalog;
        this.accounts = accounts;
        this.baseUrl = baseUrl;
    }

    void register(BackendServer server) {
        server.on("POST", "/api/v1/auth/guest/login", r -> {
            String deviceId = required(r, "deviceID");
            if (accounts.signedInOn(deviceId) != null) {
                throw catalog.error(403, ApiError.REGISTERED_DEVICE, "registeredDevice");
            }
            return login(r, accounts.guestFor(deviceId));
        });
        server.on("POST", "/api/v1/auth/email/firebase", r -> socialLogin(r, r.f("email").isEmpty() ? "phone" : "email", null));
        server.on("POST", "/api/v1/auth/phone/firebase", r -> socialLogin(r, r.f("phone").isEmpty() ? "email" : "phone", null));
        server.on("POST", "/api/v1/auth/facebook/token", r -> socialLogin(r, "facebookId", subject(required(r, "access_token"))));
        server.on("POST", "/api/v1/auth/google_android/token", r -> googleLogin(r));
        server.on("POST", "/api/v1/auth/refreshToken", this::refresh);
        server.on("GET", "/api/v1/auth/logout", r -> {
            Accounts.Session session = accounts.session(r, true);
            accounts.end(session.user, r.q("deviceid").isEmpty() ? session.deviceId : r.q("deviceid"));
            return Reply.ok(object("message", catalog.message("loggedOut")));
        });

        server.on("POST", "/api/v1/appupdate-check", this::registerVersion);
        server.on("POST", "/api/v1/updateapp", this::updateStatus);
        server.on("POST", "/api/v1/users/{uid}/pushregister", r -> {
            accounts.owner(r, r.var("uid"), false);
            required(r, "deviceId");
            return Reply.ok(object("message", "registered"));
        });
        server.on("PUT", "/api/v1/devices/{dev}", r -> {
            Accounts.User user = accounts.session(r, false).user;
            String language = required(r, "languagePrefered");
            accounts.device(r.var("dev")).language = language;
            user.language = language;
            return Reply.ok(object("languagePrefered", language));
        });
        server.on("GET", "/api/v1/users/{uid}", r -> Reply.ok(profile(accounts.owner(r, r.var("uid"), false))));
        server.on("PUT", "/api/v1/users/{uid}", this::editProfile);
        server.on("POST", "/api/v1/users/{uid}", this::editProfile);
        server.on("GET", "/api/v1/users/{uid}/devices", r -> {
            Accounts.User user = accounts.owner(r, r.var("uid"), true);
            JsonArray list = new JsonArray();
            user.devices.forEach((deviceId, linked) -> {
                Accounts.Device device = accounts.device(deviceId);
                JsonObject json = object("_id", device.id);
                json.addProperty("name", device.name);
                json.addProperty("deviceId", deviceId);
                json.addProperty("linked", linked);
                list.add(json);
            });
            return Reply.ok(list);
        });
        server.on("POST", "/api/v1/users/{uid}/devices", this::linkOrUnlink);

        server.on("GET", "/api/v1/user-app-info", r -> {
            Accounts.User user = accounts.session(r, false).user;
            JsonObject data = object("reviewAlert", user.reviewAlert);
            data.addProperty("reviewRestartDate", user.reviewRestartDate);
            return Reply.ok(data);
        });
        server.on("PUT", "/api/v1/rate-review", r -> {
            Accounts.User user = accounts.users.get(required(r, "userId"));
            if (user == null) {
                throw catalog.notFound();
            }
            r.user = user;
            user.reviewAlert = Boolean.parseBoolean(r.f("isReviewed")) ? "stop" : r.f("alertStatus").isEmpty() ? user.reviewAlert : r.f("alertStatus");
            // In the meta.currentDate form, which the app stores beside it.
            user.reviewRestartDate = user.reviewAlert.equals("inactive") ? Reply.currentDate(System.currentTimeMillis() + 7 * DAY) : "";
            return Reply.ok(new JsonObject());
        });
        server.on("GET", "/api/v1/settings", r -> {
            accounts.viewer(r);
            JsonObject data = object("contactEmail", catalog.text("contactEmail"));
            data.addProperty("contactNumber", catalog.text("contactNumber"));
            return Reply.ok(data);
        });
        server.on("GET", "/api/v1/user-location", r -> {
            Accounts.User user = accounts.session(r, false).user;
            JsonObject location = catalog.settings.getAsJsonObject("location").deepCopy();
            location.addProperty("selectedState", user.state.isEmpty() ? str(location, "defaultState") : user.state);
            return Reply.ok(location);
        });
        server.on("PUT", "/api/v1/user-location", r -> {
            accounts.session(r, false).user.state = required(r, "state");
            return Reply.ok(object("message", "saved"));
        });
        server.on("GET", "/api/v1/subscriptions", this::subscription);
    }

    private String required(Req r, String name) {
        String value = r.f(name);
        if (value.isEmpty()) {
            throw catalog.error(400, ApiError.BAD_REQUEST, "badRequest");
        }
        return value;
    }

    private static JsonObject object(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return json;
    }

    /**
     * The login reply every sign-in shares. Past the device limit the user gets a token good
     * only for the linked-devices screen, with maxDeviceConnected and the delink texts.
     */
    private Reply login(Req r, Accounts.User user) {
        String deviceId = required(r, "deviceID");
        Accounts.Device device = accounts.device(deviceId);
        if (!r.f("deviceName").isEmpty()) {
            device.name = r.f("deviceName");
        }
        boolean newDevice = !user.devices.containsKey(deviceId);
        boolean linked = accounts.link(user, deviceId);
        Accounts.Session session = accounts.open(user, deviceId, linked ? Accounts.State.ACTIVE : Accounts.State.PENDING);
        r.user = user;
        JsonObject data = object("accessToken", session.access);
        data.addProperty("refreshToken", session.refresh);
        data.addProperty("expires", catalog.number("tokenSeconds"));
        data.addProperty("isNewDevice", newDevice);
        data.addProperty("firstLogin", user.firstLogin);
        data.addProperty("maxDeviceConnected", !linked);
        if (!linked) {
            data.addProperty("delinkHeader", catalog.message("maxDevicesHeader"));
            data.addProperty("delinkMessage", catalog.message("maxDevicesMessage"));
        }
        data.addProperty("preview", catalog.number("previewSeconds"));
        data.addProperty("trialDuration", catalog.number("trialDuration"));
        data.addProperty("languagePrefered", device.language);
        data.add("user", user(user));
        if (linked) {
            user.firstLogin = false;
        }
        return Reply.ok(data);
    }

    private JsonObject user(Accounts.User user) {
        boolean subscribed = accounts.subscribed(user);
        JsonObject json = object("_id", user.id);
        json.addProperty("username", user.username);
        json.addProperty("name", user.name);
        json.addProperty("email", user.email);
        json.addProperty("phone", user.phone);
        json.addProperty("profilePic", user.profilePic);
        json.addProperty("state", user.state);
        json.addProperty("city", user.city);
        json.addProperty("gender", "");
        json.addProperty("language", user.language);
        json.addProperty("googleId", user.googleId);
        json.addProperty("facebookId", user.facebookId);
        json.addProperty("status", subscribed ? "subscribed" : "free");
        json.addProperty("isGuest", user.guest);
        json.addProperty("subscribed", subscribed);
        json.addProperty("subscriptionExpiry", subscribed ? Reply.iso(System.currentTimeMillis() + 30 * DAY) : "");
        json.addProperty("trialDays", catalog.number("trialDays"));
        json.addProperty("trialExpiry", Reply.iso(user.created + catalog.number("trialDays") * DAY));
        json.addProperty("isTrialAvailed", false);
        json.addProperty("specialTrial", false);
        json.addProperty("isGift", false);
        json.addProperty("giftAvailed", false);
        json.addProperty("createdTimestamp", Reply.iso(user.created));
        json.addProperty("firstLogin", user.firstLogin);
        json.addProperty("firstiOSDevice", false);
        json.addProperty("isTempPassword", false);
        return json;
    }

    /**
     * Firebase (email or phone) and Facebook sign-in: the account is the one with
     * this email, phone or token-derived id, made on first sign-in. Tokens are not checked
     * with any provider.
     */
    private Reply socialLogin(Req r, String field, String value) {
        required(r, "access_token");
        String key = value != null ? value : required(r, field);
        Accounts.User user = accounts.findRegistered(field, key);
        if (user == null) {
            user = accounts.register(false);
            switch (field) {
                case "email" -> user.email = key;
                case "phone" -> user.phone = key;
                default -> {
                    user.facebookId = key;
                    user.email = str(claims(r.f("access_token")), "email");
                }
            }
            user.username = field.equals("facebookId") ? "fb-" + user.id : key;
            // A Facebook token names its user and gives its e-mail, as the provider's profile would.
            user.name = r.f("name").isEmpty() ? str(claims(r.f("access_token")), "name") : r.f("name");
        }
        return login(r, user);
    }

    /** The Google ID token is read for its subject, email and name when it is a JWT; otherwise the token itself is the id. */
    private Reply googleLogin(Req r) {
        String token = required(r, "access_token");
        JsonObject claims = claims(token);
        String googleId = subject(token);
        Accounts.User user = accounts.findRegistered("googleId", googleId);
        if (user == null) {
            user = accounts.findRegistered("email", str(claims, "email"));
        }
        if (user == null) {
            user = accounts.register(false);
            user.email = str(claims, "email");
            user.name = str(claims, "name");
            user.username = user.email.isEmpty() ? "google-" + user.id : user.email;
        }
        user.googleId = googleId;
        return login(r, user);
    }

    /** A JWT's claims (an unsigned token's signature part is empty); none when the token is not a JWT. */
    private static JsonObject claims(String token) {
        String[] parts = token.split("\\.", -1);
        if (parts.length == 3) {
            try {
                return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
        return new JsonObject();
    }

    /** The account id a provider's token names: its subject, or the token itself when it is not a JWT. */
    private static String subject(String token) {
        String subject = str(claims(token), "sub");
        return subject.isEmpty() ? token : subject;
    }

    private Reply refresh(Req r) {
        Accounts.Session session = accounts.byRefreshToken(r.f("refreshToken"));
        if (session == null || session.state == Accounts.State.ENDED) {
            throw catalog.error(401, ApiError.INVALID_TOKEN, "invalidToken");
        }
        r.user = session.user;
        if (session.state == Accounts.State.DELINKED) {
            throw catalog.error(403, ApiError.DEVICE_DELINKED, "deviceDelinked");
        }
        accounts.renew(session);
        JsonObject data = object("accessToken", session.access);
        data.addProperty("expires", catalog.number("tokenSeconds"));
        return Reply.ok(data);
    }

    /** Versions compare part by part as numbers: "1.2" is older than "1.10". */
    private static boolean older(String version, String than) {
        String[] a = version.split("\\D+");
        String[] b = than.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private Reply registerVersion(Req r) {
        Accounts.User user = accounts.session(r, false).user;
        String version = r.f("appVersion");
        required(r, "deviceId");
        if (older(version, catalog.text("minAppVersion"))) {
            throw catalog.error(426, ApiError.MANDATORY_UPDATE, "mandatoryUpdate");
        }
        if (catalog.number("trialDays") <= 0) {
            throw catalog.error(409, ApiError.BAD_REQUEST, "noTrialExtension");
        }
        JsonObject data = object("message", catalog.message("trialExtended"));
        data.addProperty("trialStartDate", Reply.iso(user.created));
        data.addProperty("trialExpiry", Reply.iso(user.created + catalog.number("trialDays") * DAY));
        return Reply.ok(data);
    }

    /** No data when the version is current (the app shows a dialog for any data); below the minimum the update is mandatory. */
    private Reply updateStatus(Req r) {
        accounts.session(r, false);
        String version = r.f("version");
        boolean mandatory = older(version, catalog.text("minAppVersion"));
        if (!mandatory && !older(version, catalog.text("latestAppVersion"))) {
            return Reply.ok(com.google.gson.JsonNull.INSTANCE);
        }
        JsonObject data = object("header", catalog.message("updateHeader"));
        data.addProperty("message", catalog.message(mandatory ? "updateRequired" : "updateAvailable"));
        data.addProperty("mandatory", mandatory);
        return Reply.ok(data);
    }

    private JsonObject profile(Accounts.User user) {
        JsonObject data = object("name", user.name);
        data.addProperty("state", user.state);
        data.addProperty("city", user.city);
        data.addProperty("profilePic", user.profilePic);
        data.addProperty("subscriptionLeft", accounts.subscribed(user) ? "30" : "0");
        return data;
    }

    /** The multipart profile update, with or without a new picture in "profilePic". */
    private Reply editProfile(Req r) {
        Accounts.User user = accounts.owner(r, r.var("uid"), false);
        user.name = r.form.getOrDefault("name", user.name);
        user.state = r.form.getOrDefault("state", user.state);
        user.city = r.form.getOrDefault("city", user.city);
        user.language = r.form.getOrDefault("language", user.language);
        Req.Part picture = r.files.get("profilePic");
        if (picture != null) {
            String extension = picture.fileName.contains(".") ? picture.fileName.substring(picture.fileName.lastIndexOf('.')) : ".png";
            String file = user.id + "-" + accounts.nextId("p") + extension;
            accounts.pictures.put(file.substring(0, file.lastIndexOf('.')), picture);
            user.profilePic = baseUrl + "/public/profile/" + file;
        }
        return Reply.ok(profile(user));
    }

    private Reply linkOrUnlink(Req r) {
        Accounts.User user = accounts.owner(r, r.var("uid"), true);
        String deviceId = required(r, "deviceId");
        Accounts.Device device = accounts.device(deviceId);
        if (!r.f("deviceName").isEmpty()) {
            device.name = r.f("deviceName");
        }
        String message;
        switch (r.q("action")) {
            case "link" -> message = accounts.link(user, deviceId)
                    ? String.format(catalog.message("deviceLinked"), device.name) : catalog.message("linkMaxDevices");
            case "unlink" -> {
                accounts.unlink(user, deviceId);
                // The app formats this text with the device name itself.
                message = catalog.message("deviceUnlinked");
            }
            default -> throw catalog.error(400, ApiError.BAD_REQUEST, "badRequest");
        }
        return Reply.ok(object("message", message));
    }

    /** Only a subscription set through BackendServer.setSubscribed is reported; others get an error. */
    private Reply subscription(Req r) {
        Accounts.User user = accounts.session(r, false).user;
        if (!accounts.subscribed(user)) {
            throw catalog.error(404, ApiError.NOT_FOUND, "noSubscription");
        }
        long now = System.currentTimeMillis();
        JsonObject data = object("_id", "sub-" + user.id);
        data.addProperty("paymentMode", "test");
        data.addProperty("user", user.id);
        data.addProperty("createdTimestamp", Reply.iso(now));
        data.addProperty("expiryTimestamp", Reply.iso(now + 30 * DAY));
        data.addProperty("fee", "0");
        data.addProperty("currency", "INR");
        data.addProperty("type", "monthly");
        data.addProperty("status", "active");
        data.addProperty("planText", "Monthly");
        data.addProperty("autoRenewStatus", false);
        data.addProperty("autorenewal", false);
        data.addProperty("showConsentPopup", "false");
        return Reply.ok(data);
    }
}
