package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Catalog.find;
import static backend.Catalog.str;
import static backend.Catalog.strings;

/**
 * The catalogue: home categories, deities, stories (pravachan, thought of the day, pooja,
 * panchang, art of living), songs, chapters, videos, wallpapers, albums, artists, special
 * lists, radio and TV metadata, search and autocomplete, play and download URLs, and the
 * generated media, images and pages they point to.
 */
final class ContentRoutes {
    private static final Set<String> PLAYABLE = Set.of("songs", "chapters", "videos", "tvs", "bhajans");
    private static final Map<String, String> SEARCH_TYPES = Map.ofEntries(Map.entry("bhajans", "on-demand"),
            Map.entry("mantras", "mantra"), Map.entry("chapters", "chapter"), Map.entry("instrumentals", "instrumental"),
            Map.entry("chantings", "chanting"), Map.entry("stotras", "stotra"), Map.entry("pravachans", "pravachan"),
            Map.entry("aartis", "aarti"), Map.entry("meditations", "meditation"), Map.entry("yogas", "yoga"),
            Map.entry("spirituals", "spiritual"));
    private static final byte[] WAV = Media.wav();
    private static final byte[] SEGMENT = Fmp4Audio.segment(Media.pcm());
    private final Catalog catalog;
    private final Accounts accounts;
    private final String baseUrl;

    ContentRoutes(Catalog catalog, Accounts accounts, String baseUrl) {
        this.catalog = catalog;
        this.accounts = accounts;
        this.baseUrl = baseUrl;
    }

    private View view(Req r) {
        return new View(catalog, accounts.viewer(r), r, baseUrl);
    }

    private static boolean isVideoList(JsonObject item) {
        return Catalog.isVideo(item) && !"tv".equals(str(item, "type"));
    }

    void register(BackendServer server) {
        server.on("GET", "/api/v1/categories", r -> {
            View view = view(r);
            List<String> wanted = List.of(r.q("categories").split(","));
            JsonArray list = new JsonArray();
            catalog.categories.stream().filter(c -> r.q("categories").isEmpty() || wanted.contains(str(c, "type")))
                    .sorted(Comparator.comparingInt(c -> c.get("order").getAsInt()))
                    .forEach(c -> list.add(view.expand(c)));
            return Reply.ok(list).header("categoryLastModified", catalog.text("categoryLastModified"));
        });
        server.on("GET", "/api/v2/deities", this::deities);
        server.on("GET", "/api/v1/deities", this::deities);
        server.on("GET", "/api/v1/deities/{id}", r -> Reply.ok(view(r).detail(find(catalog.deities, r.var("id"), catalog), "deity")));
        server.on("GET", "/api/v1/stories/{id}", this::story);
        server.on("GET", "/api/v3/stories/{id}", this::story);

        server.on("GET", "/api/v1/songs", r -> list(r, catalog.media.values(), Catalog::isSong));
        server.on("GET", "/api/v1/videos", r -> list(r, catalog.media.values(), ContentRoutes::isVideoList));
        server.on("GET", "/api/v1/chapters", r -> list(r, catalog.media.values(), Catalog::isChapter));
        server.on("GET", "/api/v1/scriptures", r -> {
            View view = view(r);
            JsonArray list = new JsonArray();
            catalog.scriptures.values().forEach(s -> list.add(view.expand(s)));
            return Reply.ok(list);
        });
        for (String kind : new String[]{"songs", "chapters", "videos"}) {
            server.on("GET", "/api/v1/" + kind + "/{id}", r -> Reply.ok(view(r).media(find(catalog.media, r.var("id"), catalog))));
            server.on("GET", "/api/v1/" + kind + "/{id}/download", this::download);
            server.on("GET", "/api/v1/" + kind + "/{id}/share", r -> share(find(catalog.media, r.var("id"), catalog)));
        }
        for (String kind : PLAYABLE) {
            server.on("GET", "/api/v1/" + kind + "/{id}/play", this::playUrl);
        }
        server.on("GET", "/api/v1/videos/{id}/quality", r -> {
            accounts.viewer(r);
            find(catalog.media, r.var("id"), catalog);
            return Reply.ok(catalog.settings.getAsJsonArray("videoQualities"));
        });
        server.on("GET", "/api/v1/bhajans/{id}/metadata", r -> nowPlaying(r, "p_song_", "n_song_"));
        server.on("GET", "/api/v1/tvs/{id}/metadata", r -> nowPlaying(r, "p_video_", "n_video_"));

        server.on("GET", "/api/v1/wallpapers", r -> {
            View view = view(r);
            List<JsonObject> all = catalog.where(catalog.wallpapers.values(), w -> true, r.query);
            return Reply.page(all.stream().map(view::expand).collect(Collectors.toList()), r.qInt("skip", 0), r.qInt("limit", 0));
        });
        server.on("GET", "/api/v1/wallpapers/{id}/download", r -> {
            JsonObject wallpaper = view(r).expand(find(catalog.wallpapers, r.var("id"), catalog));
            wallpaper.add("thumbnail", wallpaper.get("imageURL"));
            return Reply.ok(wallpaper);
        });

        server.on("GET", "/api/v1/recommendations", r -> {
            View view = view(r);
            JsonArray list = new JsonArray();
            catalog.specials.values().stream().filter(s -> str(s, "kind").equals("recommendation")).forEach(s -> list.add(special(view, s)));
            return Reply.ok(list);
        });
        server.on("GET", "/api/v1/recommendations/{id}", this::specialDetail);
        server.on("GET", "/api/v1/whatsnew/{id}", this::specialDetail);

        server.on("GET", "/api/v2/albums", r -> {
            View view = view(r);
            List<JsonObject> all = catalog.where(catalog.albums.values(), a -> true, r.query);
            return Reply.page(all.stream().map(view::album).collect(Collectors.toList()), r.qInt("skip", 0), r.qInt("limit", 0));
        });
        server.on("GET", "/api/v2/artists", r -> {
            View view = view(r);
            List<JsonObject> all = catalog.where(catalog.artists.values(), a -> true, r.query);
            return Reply.page(all.stream().map(view::artistAsAlbum).collect(Collectors.toList()), r.qInt("skip", 0), r.qInt("limit", 0));
        });
        server.on("GET", "/api/v2/albums/{story}/{artist}/{filter}", r -> {
            View view = view(r);
            JsonArray list = new JsonArray();
            catalog.where(catalog.albums.values(), a -> true, Map.of("story", r.var("story"), "artist", r.var("artist"), "type", r.var("filter")))
                    .forEach(a -> list.add(fields(view.album(a), "_id,name,thumbnail")));
            return Reply.ok(list);
        });
        server.on("GET", "/api/v1/albums/{id}", r -> Reply.ok(fields(view(r).album(find(catalog.albums, r.var("id"), catalog)), r.q("fields"))));
        server.on("GET", "/api/v1/artists/{id}", r -> Reply.ok(fields(view(r).artistAsAlbum(find(catalog.artists, r.var("id"), catalog)), r.q("fields"))));

        server.on("GET", "/api/v2/search", this::search);
        server.on("GET", "/public/autocomplete_v2.json", r -> Reply.bare(autocomplete())
                .header("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(catalog.loadedAt).atOffset(ZoneOffset.UTC))));

        server.on("GET", "/public/media/{id}/{file}", this::mediaFile);
        server.on("GET", "/public/images/{file}", r -> Reply.bytes(Media.png(Media.colourOf(baseName(r.var("file")))), "image/png"));
        server.on("GET", "/public/profile/{file}", r -> {
            Req.Part picture = accounts.pictures.get(baseName(r.var("file")));
            if (picture == null) {
                throw catalog.notFound();
            }
            return Reply.bytes(picture.bytes, picture.type);
        });
        server.on("GET", "/public/pages/{id}", r -> {
            JsonObject page = find(catalog.pages, r.var("id"), catalog);
            String body = str(page, "body");
            if (!r.q("date").isEmpty() || !r.q("language").isEmpty()) {
                body += "<p class=\"for\">" + r.q("date") + " " + r.q("language") + "</p>";
            }
            return Reply.bytes(Media.html(str(page, "title"), body), "text/html; charset=utf-8");
        });
    }

    /** The name an image or file was asked for, without the density suffix the app adds ("a_xhdpi.png" is "a"). */
    private static String baseName(String file) {
        int end = file.length();
        for (char c : new char[]{'_', '.'}) {
            int at = file.indexOf(c);
            end = at >= 0 ? Math.min(end, at) : end;
        }
        return file.substring(0, end);
    }

    /** Only the named fields (comma separated) and _id, when fields is given. */
    private static JsonObject fields(JsonObject entry, String fields) {
        if (fields.isEmpty()) {
            return entry;
        }
        JsonObject out = new JsonObject();
        out.add("_id", entry.get("_id"));
        for (String field : fields.split(",")) {
            if (entry.has(field.trim())) {
                out.add(field.trim(), entry.get(field.trim()));
            }
        }
        return out;
    }

    private Reply list(Req r, Collection<JsonObject> items, Predicate<JsonObject> kind) {
        View view = view(r);
        List<JsonObject> all = catalog.where(items, kind, r.query).stream().map(view::media).collect(Collectors.toList());
        if (r.q("type").equals("aarti")) {
            // Aarti lists come in name order: the app's A-Z index scrolls to positions in that order.
            all.sort(Comparator.comparing(m -> str(m, "name"), String.CASE_INSENSITIVE_ORDER));
        }
        return Reply.page(all, r.qInt("skip", 0), r.qInt("limit", 0));
    }

    /** All deities, or with type=... those that have songs of that type (aarti, mahurat, ...). */
    private Reply deities(Req r) {
        View view = view(r);
        JsonArray list = new JsonArray();
        for (JsonObject deity : catalog.deities.values()) {
            if (r.q("type").isEmpty() || !catalog.where(catalog.media.values(), Catalog::isSong,
                    Map.of("deity", str(deity, "_id"), "type", r.q("type"))).isEmpty()) {
                list.add(view.deity(deity));
            }
        }
        return Reply.ok(list);
    }

    /** Any story page: pravachan and art-of-living pages, thought of the day, pooja and panchang levels. */
    private Reply story(Req r) {
        JsonObject story = find(catalog.stories, r.var("id"), catalog);
        return Reply.ok(fields(view(r).detail(story, "story"), r.q("fields")));
    }

    private JsonObject special(View view, JsonObject special) {
        JsonObject out = new JsonObject();
        out.add("_id", special.get("_id"));
        out.add("name", view.expand(special).get("name"));
        out.add("banner", special.get("banner"));
        out.addProperty("songCount", strings(special, "songs").size());
        out.addProperty("videoCount", strings(special, "videos").size());
        return out;
    }

    /** A recommendation or what's-new list; with type=audio or video, one page of its songs or videos. */
    private Reply specialDetail(Req r) {
        View view = view(r);
        JsonObject special = find(catalog.specials, r.var("id"), catalog);
        String type = r.q("type");
        if (!type.equals("audio") && !type.equals("video")) {
            return Reply.ok(special(view, special));
        }
        List<String> ids = strings(special, type.equals("audio") ? "songs" : "videos");
        int skip = r.qInt("skip", 0);
        int limit = r.qInt("limit", 0);
        JsonArray page = new JsonArray();
        ids.stream().skip(skip).limit(limit > 0 ? limit : ids.size()).forEach(id -> view.addMedia(page, id));
        JsonObject data = new JsonObject();
        data.add("_id", special.get("_id"));
        data.add("name", view.expand(special).get("name"));
        data.add("section", special.get("banner"));
        data.add(type.equals("audio") ? "songs" : "videos", page);
        return Reply.ok(data).with("totalCount", ids.size()).with("count", page.size());
    }

    /**
     * The radio or TV entry's playlist turns in slots of slotSeconds: the present and next
     * items follow the clock. t_sec is the slot length and b_sec the seconds left in it.
     */
    private Reply nowPlaying(Req r, String present, String next) {
        accounts.viewer(r);
        JsonObject channel = find(catalog.media, r.var("id"), catalog);
        List<String> playlist = strings(channel, "playlist");
        if (playlist.isEmpty()) {
            throw catalog.notFound();
        }
        int slot = channel.has("slotSeconds") ? channel.get("slotSeconds").getAsInt() : 60;
        long now = System.currentTimeMillis() / 1000;
        int index = (int) ((now / slot) % playlist.size());
        JsonObject data = new JsonObject();
        data.addProperty("t_sec", slot);
        data.addProperty("b_sec", slot - now % slot);
        describe(data, present, catalog.media.get(playlist.get(index)), channel);
        describe(data, next, catalog.media.get(playlist.get((index + 1) % playlist.size())), channel);
        return Reply.ok(data);
    }

    private void describe(JsonObject data, String prefix, JsonObject item, JsonObject channel) {
        String side = prefix.substring(0, 2);
        JsonObject album = catalog.albums.get(str(item, "album"));
        String albumName = album != null ? str(album, "name") : str(channel, "name");
        List<String> artists = strings(item, "artists");
        JsonObject artist = artists.isEmpty() ? null : catalog.artists.get(artists.get(0));
        data.addProperty(prefix + "name", str(item, "name"));
        data.addProperty(prefix + "isrc", str(item, "isrc"));
        if (prefix.endsWith("song_")) {
            data.addProperty(prefix + "raag", str(item, "raag"));
            data.addProperty(prefix + "taal", str(item, "taal"));
        }
        data.addProperty(side + "album_name", albumName);
        data.addProperty(side + "artist_name", artist == null ? "" : str(artist, "name"));
        data.addProperty(side + "album_image", str(item, "thumbnail"));
        data.addProperty(side + "album_image_path", str(item, "thumbnail"));
    }

    /**
     * The play URL request carries no token, only user=; the user must exist. Streams (type=HLS) get the HLS
     * playlist, anything else (PMD) the WAV tone.
     */
    private Reply playUrl(Req r) {
        Accounts.User user = accounts.users.get(r.q("user"));
        if (user == null) {
            throw catalog.error(401, ApiError.INVALID_TOKEN, "invalidToken");
        }
        r.user = user;
        JsonObject item = find(catalog.media, r.var("id"), catalog);
        String file = "HLS".equalsIgnoreCase(r.q("type")) ? "/index.m3u8" : "/tone.wav";
        JsonObject data = new JsonObject();
        data.addProperty("playURL", baseUrl + "/public/media/" + str(item, "_id") + file);
        return Reply.ok(data);
    }

    /** The file behind a download: the WAV tone, for subscribers only; the item joins their downloads. */
    private Reply download(Req r) {
        Accounts.User user = accounts.session(r, false).user;
        JsonObject item = find(catalog.media, r.var("id"), catalog);
        if (!accounts.subscribed(user)) {
            throw catalog.error(403, ApiError.SUBSCRIPTION_REQUIRED, "subscriptionRequired");
        }
        user.downloads.add(str(item, "_id"));
        return Reply.bytes(WAV, "audio/wav").header("Content-Disposition", "attachment; filename=\"" + str(item, "_id") + ".wav\"");
    }

    /**
     * A media item's files: index.m3u8 (one-second HLS stream of init.mp4 and segment.m4s, see
     * Fmp4Audio) and tone.wav.
     */
    private Reply mediaFile(Req r) {
        String id = str(find(catalog.media, r.var("id"), catalog), "_id");
        String folder = baseUrl + "/public/media/" + id + "/";
        return switch (r.var("file")) {
            case "index.m3u8" -> Reply.bytes(Fmp4Audio.playlist(folder + "init.mp4", folder + "segment.m4s", 1.0)
                    .getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
            case "init.mp4" -> Reply.bytes(Fmp4Audio.init(Media.RATE), "audio/mp4");
            case "segment.m4s" -> Reply.bytes(SEGMENT, "audio/mp4");
            case "tone.wav" -> Reply.bytes(WAV, "audio/wav");
            default -> throw catalog.notFound();
        };
    }

    private Reply share(JsonObject item) {
        String body = "<p>" + str(item, "name") + "</p><p><a href=\"" + baseUrl + "/public/media/" + str(item, "_id") + "/tone.wav\">Listen</a></p>";
        return Reply.bytes(Media.html(str(item, "name"), body), "text/html; charset=utf-8");
    }

    /**
     * Search by name with mediaType audio (songs and chapters), video, album (filter=album) or
     * all, narrowed by type, paged by from and size.
     */
    private Reply search(Req r) {
        View view = view(r);
        String mediaType = r.q("mediaType");
        int from = r.qInt("from", 0);
        int size = r.qInt("size", 0);
        // The app names a search type by its plural list name ("mantras", "bhajans", "spirituals").
        String type = SEARCH_TYPES.getOrDefault(r.q("type"), r.q("type"));
        Map<String, String> byType = type.isEmpty() ? Map.of() : Map.of("type", type);
        if (mediaType.equals("album") || r.q("filter").equals("album")) {
            List<JsonObject> albums = catalog.where(catalog.search(catalog.albums.values(), r.q("query")), a -> true, byType);
            return Reply.page(albums.stream().map(view::album).collect(Collectors.toList()), from, size);
        }
        Predicate<JsonObject> kind = mediaType.equals("audio") ? Catalog::isAudio
                : mediaType.equals("video") ? ContentRoutes::isVideoList : m -> Catalog.isAudio(m) || isVideoList(m);
        List<JsonObject> found = catalog.where(catalog.search(catalog.media.values(), r.q("query")), kind, byType);
        return Reply.page(found.stream().map(view::media).collect(Collectors.toList()), from, size);
    }

    /** Names for the search box, by list name (as search names a type), computed from the catalogue. */
    private JsonObject autocomplete() {
        JsonObject out = new JsonObject();
        JsonArray all = new JsonArray();
        out.add("all", all);
        SEARCH_TYPES.forEach((list, type) -> out.add(list, new JsonArray()));
        for (JsonObject item : catalog.media.values()) {
            if (!Catalog.isAudio(item) && !isVideoList(item)) {
                continue;
            }
            JsonObject entry = suggestion(item);
            all.add(entry);
            SEARCH_TYPES.forEach((list, type) -> {
                if (type.equals(str(item, "type")) && Catalog.isAudio(item)) {
                    out.getAsJsonArray(list).add(entry);
                }
            });
        }
        JsonArray artists = new JsonArray();
        catalog.artists.values().forEach(a -> artists.add(suggestion(a)));
        out.add("artists", artists);
        return out;
    }

    private static JsonObject suggestion(JsonObject item) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", str(item, "_id"));
        entry.addProperty("name", str(item, "name"));
        entry.addProperty("name_hi", str(item, "name_hi").isEmpty() ? str(item, "name") : str(item, "name_hi"));
        return entry;
    }
}
