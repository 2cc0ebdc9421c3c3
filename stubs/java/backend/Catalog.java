package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The catalogue read from backend/catalog.json on the class path: its entries by id, its
 * settings and messages, and the filters the list endpoints apply. It never changes once loaded.
 */
final class Catalog {
    final JsonObject settings;
    final Map<String, JsonObject> deities;
    final Map<String, JsonObject> artists;
    final Map<String, JsonObject> albums;
    final Map<String, JsonObject> scriptures;
    final Map<String, JsonObject> media;
    final Map<String, JsonObject> wallpapers;
    final Map<String, JsonObject> stories;
    /** Recommendations and what's-new lists together, each marked with its "kind". */
    final Map<String, JsonObject> specials = new LinkedHashMap<>();
    final Map<String, JsonObject> pages = new LinkedHashMap<>();
    final List<JsonObject> categories;
    final List<JsonObject> notifications;
    final long loadedAt = System.currentTimeMillis();

    Catalog(String baseUrl) {
        JsonObject root;
        try (InputStream in = Catalog.class.getResourceAsStream("/backend/catalog.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/catalog.json is not on the class path");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{host}", baseUrl);
            root = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        settings = root.getAsJsonObject("settings");
        deities = byId(root, "deities");
        artists = byId(root, "artists");
        albums = byId(root, "albums");
        scriptures = byId(root, "scriptures");
        media = byId(root, "media");
        wallpapers = byId(root, "wallpapers");
        stories = byId(root, "stories");
        for (String kind : new String[]{"recommendation", "whatsnew"}) {
            byId(root, kind.equals("whatsnew") ? "whatsnew" : "recommendations").forEach((id, entry) -> {
                entry.addProperty("kind", kind);
                specials.put(id, entry);
            });
        }
        root.getAsJsonObject("pages").entrySet().forEach(e -> pages.put(e.getKey(), e.getValue().getAsJsonObject()));
        categories = new ArrayList<>(byId(root, "categories").values());
        notifications = new ArrayList<>(byId(root, "notifications").values());
    }

    private static Map<String, JsonObject> byId(JsonObject root, String name) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray(name)) {
            JsonObject entry = element.getAsJsonObject();
            map.put(entry.has("_id") ? str(entry, "_id") : str(entry, "bucketId"), entry);
        }
        return map;
    }

    static String str(JsonObject entry, String key) {
        JsonElement value = entry.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    /** An array of strings, or a single string, as a list. */
    static List<String> strings(JsonObject entry, String key) {
        JsonElement value = entry.get(key);
        List<String> list = new ArrayList<>();
        if (value != null && value.isJsonArray()) {
            value.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
        } else if (value != null && value.isJsonPrimitive()) {
            list.add(value.getAsString());
        }
        return list;
    }

    int number(String key) {
        return settings.get(key).getAsInt();
    }

    String text(String key) {
        return str(settings, key);
    }

    String message(String key) {
        return str(settings.getAsJsonObject("messages"), key);
    }

    ApiError error(int status, int code, String key) {
        JsonObject error = settings.getAsJsonObject("errors").getAsJsonObject(key);
        return new ApiError(status, code, str(error, "title"), str(error, "text"));
    }

    ApiError notFound() {
        return error(404, ApiError.NOT_FOUND, "notFound");
    }

    /** The entry with this id, or a 404. */
    static JsonObject find(Map<String, JsonObject> map, String id, Catalog catalog) {
        JsonObject entry = map.get(id);
        if (entry == null) {
            throw catalog.notFound();
        }
        return entry;
    }

    static boolean isVideo(JsonObject item) {
        return "video".equals(str(item, "type")) || "video".equalsIgnoreCase(str(item, "mediaType"))
                || "tv".equals(str(item, "type"));
    }

    static boolean isChapter(JsonObject item) {
        return "chapter".equals(str(item, "type"));
    }

    /** Songs of every type: not videos, chapters, radio or TV. */
    static boolean isSong(JsonObject item) {
        String type = str(item, "type");
        return !isVideo(item) && !isChapter(item) && !type.equals("bhajan") && !type.equals("tv");
    }

    static boolean isAudio(JsonObject item) {
        return isSong(item) || isChapter(item);
    }

    static String mediaTypeOf(JsonObject item) {
        return item.has("mediaType") ? str(item, "mediaType") : isVideo(item) ? "video" : "audio";
    }

    /**
     * The entries of a kind that match every filter present in params: deity, story, album,
     * artist, scripture, groupName, type and mediaType. Empty values (and type "all") filter
     * nothing.
     */
    List<JsonObject> where(Collection<JsonObject> items, Predicate<JsonObject> kind, Map<String, String> params) {
        return items.stream().filter(kind)
                .filter(item -> matches(params.get("deity"), str(item, "deity")))
                .filter(item -> matches(params.get("story"), str(item, "story")))
                .filter(item -> matches(params.get("album"), str(item, "album")))
                .filter(item -> matches(params.get("scripture"), str(item, "scripture")))
                .filter(item -> empty(params.get("artist")) || strings(item, "artists").contains(params.get("artist")))
                .filter(item -> empty(params.get("groupName")) || params.get("groupName").equalsIgnoreCase(str(item, "groupName")))
                .filter(item -> empty(params.get("mediaType")) || params.get("mediaType").equalsIgnoreCase(mediaTypeOf(item)))
                .filter(item -> typeMatches(params.get("type"), item))
                .collect(Collectors.toList());
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static boolean matches(String wanted, String actual) {
        return empty(wanted) || wanted.equals(actual);
    }

    /**
     * The app's type filters are plain types ("aarti") or tab filters joined by "-"
     * ("meditation-audio", "knowledge-meditation"); an entry matches when its type, or one of its
     * types, is the filter or one of its parts.
     */
    static boolean typeMatches(String wanted, JsonObject item) {
        if (empty(wanted) || wanted.equalsIgnoreCase("all")) {
            return true;
        }
        List<String> types = strings(item, "type");
        if (types.contains(wanted)) {
            return true;
        }
        for (String part : wanted.split("-")) {
            if (types.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Entries whose name (English or Hindi) or one of whose artists' names contains the query. */
    List<JsonObject> search(Collection<JsonObject> items, String query) {
        String wanted = query.toLowerCase(Locale.ROOT).trim();
        return items.stream().filter(item -> {
            StringBuilder text = new StringBuilder(str(item, "name")).append('\n').append(str(item, "name_hi"));
            for (String artist : strings(item, "artists")) {
                JsonObject entry = artists.get(artist);
                text.append('\n').append(entry == null ? "" : str(entry, "name"));
            }
            return text.toString().toLowerCase(Locale.ROOT).contains(wanted);
        }).collect(Collectors.toList());
    }

    /** Ids in a form value sent as a JSON array string, e.g. ["a","b"]. */
    static List<String> idList(String json) {
        List<String> ids = new ArrayList<>();
        if (json == null || json.isBlank()) {
            return ids;
        }
        JsonElement parsed = JsonParser.parseString(json);
        if (parsed.isJsonArray()) {
            for (JsonElement id : (JsonArray) parsed) {
                ids.add(id.getAsString());
            }
        } else if (parsed.isJsonPrimitive()) {
            ids.add(parsed.getAsString());
        }
        return ids;
    }
}
