package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * What a handler answers: data inside the {meta, data} envelope (with optional top-level extras
 * such as count), a bare JSON document, or raw bytes.
 */
final class Reply {
    int status = 200;
    JsonElement data;
    final JsonObject extra = new JsonObject();
    JsonElement bare;
    byte[] bytes;
    String type;
    final Map<String, String> headers = new LinkedHashMap<>();

    static Reply ok(JsonElement data) {
        Reply reply = new Reply();
        reply.data = data;
        return reply;
    }

    /** One page of a list: skip and limit (limit 0 means the rest), with the full size as totalCount. */
    static Reply page(List<? extends JsonElement> all, int skip, int limit) {
        JsonArray page = new JsonArray();
        int end = limit > 0 ? Math.min(all.size(), skip + limit) : all.size();
        for (int i = Math.max(0, skip); i < end; i++) {
            page.add(all.get(i));
        }
        Reply reply = ok(page);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("skip", skip);
        pagination.addProperty("limit", limit);
        pagination.addProperty("total", all.size());
        reply.extra.add("pagination", pagination);
        reply.extra.addProperty("totalCount", all.size());
        reply.extra.addProperty("count", page.size());
        return reply;
    }

    static Reply bare(JsonElement json) {
        Reply reply = new Reply();
        reply.bare = json;
        return reply;
    }

    static Reply bytes(byte[] bytes, String type) {
        Reply reply = new Reply();
        reply.bytes = bytes;
        reply.type = type;
        return reply;
    }

    static Reply error(ApiError error) {
        Reply reply = new Reply();
        reply.status = error.status;
        JsonObject meta = new JsonObject();
        meta.addProperty("code", error.code);
        meta.addProperty("errorMessage", error.title);
        meta.addProperty("debugMessage", error.getMessage());
        meta.addProperty("currentDate", currentDate());
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        reply.bare = body;
        return reply;
    }

    Reply with(String key, int value) {
        extra.addProperty(key, value);
        return this;
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** The envelope around data, or the bare document. */
    JsonElement json() {
        if (bare != null) {
            return bare;
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 0);
        meta.addProperty("currentDate", currentDate());
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        body.add("data", data);
        extra.entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
        return body;
    }

    /**
     * Indian wall-clock time in the pattern RenewTokenManager parses, where the trailing Z is
     * literal text; the app stores it as the login time and measures token age from it in IST.
     */
    static String currentDate() {
        return currentDate(System.currentTimeMillis());
    }

    static String currentDate(long millis) {
        return format(millis, "Asia/Kolkata");
    }

    /** A true UTC timestamp for created and expiry dates. */
    static String iso(long millis) {
        return format(millis, "UTC");
    }

    private static String format(long millis, String zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(millis));
    }
}
