package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static backend.Catalog.str;
import static backend.Catalog.strings;

/**
 * Catalogue entries as one viewer sees them: references expanded into the nested objects the
 * app's models read, names in Hindi when asked, and the viewer's own flags (favourited,
 * bookmarked, downloaded) added.
 */
final class View {
    private final Catalog catalog;
    private final Accounts.User user;
    private final boolean hindi;
    private final String baseUrl;

    View(Catalog catalog, Accounts.User user, Req r, String baseUrl) {
        this.catalog = catalog;
        this.user = user;
        this.hindi = r.hindi();
        this.baseUrl = baseUrl;
    }

    JsonObject media(JsonObject entry) {
        JsonObject out = expand(entry);
        out.remove("playlist");
        out.remove("slotSeconds");
        String id = str(entry, "_id");
        out.addProperty("favorited", user != null && user.favourites.contains(id));
        out.addProperty("isOfflined", user != null && user.downloads.contains(id));
        out.addProperty("isDeleted", false);
        if (entry.has("groupName")) {
            JsonArray group = new JsonArray();
            boolean favourite = false;
            for (JsonObject other : catalog.media.values()) {
                if (str(other, "groupName").equals(str(entry, "groupName"))) {
                    group.add(str(other, "_id"));
                    favourite |= user != null && user.favourites.contains(str(other, "_id"));
                }
            }
            out.add("groupIds", group);
            out.addProperty("groupFavorited", favourite);
        }
        if (Catalog.isChapter(entry)) {
            Integer position = user == null ? null : user.bookmarks.get(id);
            out.addProperty("bookmarked", position != null);
            out.addProperty("position", position == null ? 0 : position);
        }
        if (Catalog.isAudio(entry)) {
            out.addProperty("hlsURL", baseUrl + "/public/media/" + id + "/index.m3u8");
        }
        return out;
    }

    JsonArray media(List<JsonObject> entries) {
        JsonArray out = new JsonArray();
        entries.forEach(entry -> out.add(media(entry)));
        return out;
    }

    /** A media id that the catalogue holds, rendered; unknown ids are left out. */
    void addMedia(JsonArray into, String id) {
        JsonObject entry = catalog.media.get(id);
        if (entry != null) {
            into.add(media(entry));
        }
    }

    /** The short form of a deity that songs, videos and lists carry. */
    JsonObject deity(JsonObject deity) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"_id", "name", "thumbnail", "banner", "deityText", "featured"}) {
            if (deity.has(key)) {
                out.add(key, deity.get(key));
            }
        }
        localise(deity, out);
        return out;
    }

    /** A deity or story page (DeityDetail and the other story shapes) with its counts. */
    JsonObject detail(JsonObject entry, String deityOrStory) {
        JsonObject out = expand(entry);
        Map<String, String> filter = Map.of(deityOrStory, str(entry, "_id"));
        out.addProperty("audioCount", catalog.where(catalog.media.values(), Catalog::isSong, filter).size());
        out.addProperty("videoCount", catalog.where(catalog.media.values(), Catalog::isVideo, filter).size());
        return out;
    }

    JsonObject album(JsonObject album) {
        JsonObject out = expand(album);
        out.addProperty("contentCount", catalog.where(catalog.media.values(), m -> true, Map.of("album", str(album, "_id"))).size());
        return out;
    }

    /** An artist in the Album shape the artist lists are read into. */
    JsonObject artistAsAlbum(JsonObject artist) {
        JsonObject out = expand(artist);
        out.addProperty("contentCount", catalog.where(catalog.media.values(), m -> true, Map.of("artist", str(artist, "_id"))).size());
        return out;
    }

    /**
     * A copy with reference ids replaced by the objects the models expect: deity, story,
     * scripture, artists, song, bhajan, tv, wallpaper and sections (story children, without
     * their own children).
     */
    JsonObject expand(JsonObject entry) {
        JsonObject out = entry.deepCopy();
        for (Map.Entry<String, JsonElement> field : entry.entrySet()) {
            String key = field.getKey();
            String id = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : "";
            switch (key) {
                case "deity" -> put(out, key, catalog.deities.get(id), this::deity);
                case "story" -> put(out, key, catalog.stories.get(id), this::storyRef);
                case "scripture" -> put(out, key, catalog.scriptures.get(id), this::plain);
                case "song", "bhajan", "tv" -> put(out, key, catalog.media.get(id), this::media);
                case "wallpaper" -> put(out, key, catalog.wallpapers.get(id), this::expand);
                case "artists" -> out.add(key, refs(strings(entry, key), catalog.artists, this::artistRef));
                case "sections" -> out.add(key, refs(strings(entry, key), catalog.stories, this::section));
                default -> {
                }
            }
        }
        localise(entry, out);
        return out;
    }

    private interface Shape {
        JsonObject of(JsonObject entry);
    }

    private static void put(JsonObject out, String key, JsonObject entry, Shape shape) {
        if (entry != null) {
            out.add(key, shape.of(entry));
        }
    }

    private static JsonArray refs(List<String> ids, Map<String, JsonObject> from, Shape shape) {
        JsonArray out = new JsonArray();
        ids.stream().map(from::get).filter(e -> e != null).forEach(e -> out.add(shape.of(e)));
        return out;
    }

    private JsonObject storyRef(JsonObject story) {
        JsonObject out = new JsonObject();
        out.addProperty("_id", str(story, "_id"));
        out.addProperty("name", str(story, "name"));
        out.addProperty("type", str(story, "type"));
        localise(story, out);
        return out;
    }

    private JsonObject artistRef(JsonObject artist) {
        JsonObject out = new JsonObject();
        out.addProperty("_id", str(artist, "_id"));
        out.addProperty("name", str(artist, "name"));
        return out;
    }

    private JsonObject section(JsonObject story) {
        JsonObject out = plain(story);
        out.remove("sections");
        return out;
    }

    private JsonObject plain(JsonObject entry) {
        JsonObject out = entry.deepCopy();
        localise(entry, out);
        return out;
    }

    private void localise(JsonObject entry, JsonObject out) {
        if (hindi && entry.has("name_hi")) {
            out.add("name", entry.get("name_hi"));
        }
    }
}
