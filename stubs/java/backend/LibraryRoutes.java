package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.Catalog.find;
import static backend.Catalog.str;

/**
 * Each user's own things: play events, the play queue, favourites, bookmarks, downloads,
 * playlists, notifications with read flags, and analytics uploads.
 */
final class LibraryRoutes {
    private final Catalog catalog;
    private final Accounts accounts;
    private final String baseUrl;

    LibraryRoutes(Catalog catalog, Accounts accounts, String baseUrl) {
        this.catalog = catalog;
        this.accounts = accounts;
        this.baseUrl = baseUrl;
    }

    private View view(Req r, Accounts.User user) {
        return new View(catalog, user, r, baseUrl);
    }

    void register(BackendServer server) {
        for (String kind : new String[]{"songs", "chapters", "videos", "tvs", "bhajans"}) {
            for (String event : new String[]{"start", "stop"}) {
                server.on("POST", "/api/v1/" + kind + "/{id}/" + event, r -> {
                    accounts.session(r, false);
                    find(catalog.media, r.var("id"), catalog);
                    return Reply.ok(new JsonObject());
                });
            }
        }
        for (String kind : new String[]{"songs", "chapters", "videos"}) {
            server.on("POST", "/api/v1/" + kind + "/{id}/favorite", r -> favourite(r, true));
            server.on("POST", "/api/v1/" + kind + "/{id}/unfavorite", r -> favourite(r, false));
        }
        server.on("POST", "/api/v1/queue", r -> {
            View view = view(r, accounts.viewer(r));
            JsonArray list = new JsonArray();
            for (String key : new String[]{"song", "chapter"}) {
                Catalog.idList(r.f(key)).forEach(id -> view.addMedia(list, id));
            }
            return Reply.ok(list);
        });
        server.on("GET", "/api/v1/users/{uid}/favorites", r -> {
            Accounts.User user = accounts.owner(r, r.var("uid"), false);
            return mine(r, user, new ArrayList<>(user.favourites));
        });
        server.on("GET", "/api/v1/users/{uid}/downloads", r -> {
            Accounts.User user = accounts.owner(r, r.var("uid"), false);
            return mine(r, user, new ArrayList<>(user.downloads));
        });
        server.on("POST", "/api/v1/chapters/{id}/bookmark", r -> {
            Accounts.User user = accounts.session(r, false).user;
            JsonObject chapter = find(catalog.media, r.var("id"), catalog);
            if (!Catalog.isChapter(chapter)) {
                throw catalog.notFound();
            }
            user.bookmarks.remove(r.var("id"));
            user.bookmarks.put(r.var("id"), Integer.parseInt(r.f("position").isEmpty() ? "0" : r.f("position")));
            // The app counts the bookmark saved only when the list it gets back holds it.
            JsonObject saved = new JsonObject();
            saved.addProperty("chapter", r.var("id"));
            saved.addProperty("position", user.bookmarks.get(r.var("id")));
            JsonArray list = new JsonArray();
            list.add(saved);
            return Reply.ok(list);
        });
        server.on("POST", "/api/v1/users/{uid}/unbookmarks", r -> {
            Accounts.User user = accounts.owner(r, r.var("uid"), false);
            Catalog.idList(r.f("chapters")).forEach(user.bookmarks::remove);
            return Reply.ok(new JsonObject());
        });
        server.on("GET", "/api/v1/users/{uid}/bookmarks", r -> {
            Accounts.User user = accounts.owner(r, r.var("uid"), false);
            List<String> ids = new ArrayList<>(user.bookmarks.keySet());
            Collections.reverse(ids);
            JsonArray list = new JsonArray();
            View view = view(r, user);
            ids.forEach(id -> view.addMedia(list, id));
            return Reply.ok(list);
        });

        server.on("GET", "/api/v1/playlists", r -> {
            Accounts.User user = accounts.session(r, false).user;
            JsonArray list = new JsonArray();
            accounts.playlists.values().stream().filter(p -> p.owner == user && (r.q("type").isEmpty() || p.type.equals(r.q("type"))))
                    .forEach(p -> list.add(playlist(r, p, user)));
            return Reply.ok(list);
        });
        server.on("POST", "/api/v1/playlists", r -> {
            Accounts.User user = accounts.session(r, false).user;
            String name = r.f("name").trim();
            if (name.isEmpty()) {
                throw catalog.error(400, ApiError.BAD_REQUEST, "badRequest");
            }
            Accounts.Playlist playlist = new Accounts.Playlist(accounts.nextId("pl"), user, r.q("type").isEmpty() ? "audio" : r.q("type"), name);
            addItems(playlist, r.form);
            accounts.playlists.put(playlist.id, playlist);
            return Reply.ok(playlist(r, playlist, user));
        });
        server.on("GET", "/api/v1/playlists/{id}", r -> {
            Accounts.User user = accounts.viewer(r);
            return Reply.ok(playlist(r, entry(accounts.playlists, r.var("id")), user));
        });
        server.on("PUT", "/api/v1/playlists/{id}", this::editPlaylist);
        server.on("DELETE", "/api/v1/playlists/{id}", r -> {
            Accounts.Playlist playlist = owned(r);
            accounts.playlists.remove(playlist.id);
            return Reply.ok(playlist(r, playlist, playlist.owner));
        });
        server.on("POST", "/api/v1/playlists/{id}/favorite", r -> favouritePlaylist(r, true));
        server.on("POST", "/api/v1/playlists/{id}/unfavorite", r -> favouritePlaylist(r, false));
        server.on("GET", "/api/v1/playlists/{id}/share", r -> {
            Accounts.Playlist playlist = entry(accounts.playlists, r.var("id"));
            StringBuilder body = new StringBuilder("<ol>");
            playlist.items.stream().map(catalog.media::get).forEach(m -> body.append("<li>").append(str(m, "name")).append("</li>"));
            return Reply.bytes(Media.html(playlist.name, body.append("</ol>").toString()), "text/html; charset=utf-8");
        });

        server.on("GET", "/api/v1/notifications/{uid}", r -> {
            Accounts.User user = accounts.owner(r, r.var("uid"), false);
            List<JsonObject> all = new ArrayList<>();
            int unread = 0;
            for (JsonObject entry : catalog.notifications) {
                JsonObject notification = view(r, user).expand(entry);
                boolean read = user.readNotifications.contains(str(entry, "bucketId"));
                notification.addProperty("isRead", read);
                unread += read ? 0 : 1;
                all.add(notification);
            }
            return Reply.page(all, r.qInt("skip", 0), r.qInt("limit", 0)).with("count", unread);
        });
        server.on("POST", "/api/v1/notifications/{bucketId}/read", r -> {
            Accounts.User user = accounts.session(r, false).user;
            String bucketId = r.var("bucketId");
            if (catalog.notifications.stream().noneMatch(n -> str(n, "bucketId").equals(bucketId))) {
                throw catalog.notFound();
            }
            user.readNotifications.add(bucketId);
            return Reply.ok(new JsonObject());
        });

        for (String path : new String[]{"/api/v1/offline/analytics", "/api/v1/browsing/analytics"}) {
            server.on("POST", path, r -> {
                accounts.session(r, false);
                if (!r.files.containsKey("analyticFile")) {
                    throw catalog.error(400, ApiError.BAD_REQUEST, "badRequest");
                }
                JsonObject data = new JsonObject();
                data.addProperty("message", catalog.message("uploaded"));
                return Reply.ok(data);
            });
        }
    }

    private <T> T entry(Map<String, T> map, String id) {
        T entry = map.get(id);
        if (entry == null) {
            throw catalog.notFound();
        }
        return entry;
    }

    /** Favouriting twice answers 1009, unfavouriting what isn't a favourite 1010. */
    private Reply favourite(Req r, boolean on) {
        Accounts.User user = accounts.session(r, false).user;
        String id = str(find(catalog.media, r.var("id"), catalog), "_id");
        if (on ? !user.favourites.add(id) : !user.favourites.remove(id)) {
            throw on ? catalog.error(400, ApiError.ALREADY_FAVOURITE, "alreadyFavourite")
                    : catalog.error(400, ApiError.ALREADY_UNFAVOURITE, "alreadyUnfavourite");
        }
        return Reply.ok(new JsonObject());
    }

    /** The user's favourites or downloads, newest first, with type=audio (songs, chapters) or video. */
    private Reply mine(Req r, Accounts.User user, List<String> ids) {
        Collections.reverse(ids);
        Predicate<JsonObject> kind = r.q("type").equals("video") ? Catalog::isVideo : r.q("type").equals("audio") ? Catalog::isAudio : m -> true;
        View view = view(r, user);
        JsonArray list = new JsonArray();
        ids.stream().map(catalog.media::get).filter(m -> m != null && kind.test(m)).forEach(m -> list.add(view.media(m)));
        return Reply.ok(list);
    }

    private JsonObject playlist(Req r, Accounts.Playlist playlist, Accounts.User viewer) {
        View view = view(r, viewer);
        JsonObject json = new JsonObject();
        json.addProperty("_id", playlist.id);
        json.addProperty("name", playlist.name);
        json.addProperty("playlistType", playlist.type);
        json.addProperty("createdTimestamp", Reply.iso(playlist.created));
        json.addProperty("favorited", viewer != null && playlist.favouritedBy.contains(viewer.id));
        JsonArray songs = new JsonArray();
        playlist.items.forEach(id -> view.addMedia(songs, id));
        json.add("songs", songs);
        return json;
    }

    /** Items arrive as JSON arrays of ids under their media type (song, aarti, chapter, mantra, stotra, video). */
    private void addItems(Accounts.Playlist playlist, Map<String, String> form) {
        form.forEach((key, value) -> {
            if (!key.equals("name") && value.trim().startsWith("[")) {
                Catalog.idList(value).stream().filter(catalog.media::containsKey)
                        .filter(id -> !playlist.items.contains(id)).forEach(playlist.items::add);
            }
        });
    }

    private Accounts.Playlist owned(Req r) {
        Accounts.User user = accounts.session(r, false).user;
        Accounts.Playlist playlist = entry(accounts.playlists, r.var("id"));
        if (playlist.owner != user) {
            throw catalog.error(403, ApiError.FORBIDDEN, "forbidden");
        }
        return playlist;
    }

    /** action=add_item sends every id the playlist should hold; action=remove_item the ids to drop, and the (new) name. */
    private Reply editPlaylist(Req r) {
        Accounts.Playlist playlist = owned(r);
        switch (r.q("action")) {
            case "add_item" -> addItems(playlist, r.form);
            case "remove_item" -> r.form.forEach((key, value) -> {
                if (!key.equals("name") && value.trim().startsWith("[")) {
                    playlist.items.removeAll(Catalog.idList(value));
                }
            });
            default -> throw catalog.error(400, ApiError.BAD_REQUEST, "badRequest");
        }
        if (!r.f("name").isBlank()) {
            playlist.name = r.f("name").trim();
        }
        return Reply.ok(playlist(r, playlist, playlist.owner));
    }

    private Reply favouritePlaylist(Req r, boolean on) {
        Accounts.User user = accounts.session(r, false).user;
        Accounts.Playlist playlist = entry(accounts.playlists, r.var("id"));
        if (on ? !playlist.favouritedBy.add(user.id) : !playlist.favouritedBy.remove(user.id)) {
            throw on ? catalog.error(400, ApiError.ALREADY_FAVOURITE, "alreadyFavourite")
                    : catalog.error(400, ApiError.ALREADY_UNFAVOURITE, "alreadyUnfavourite");
        }
        // The app shows a playlist as a favourite when all its items are, and marks them all.
        playlist.items.forEach(on ? user.favourites::add : user.favourites::remove);
        return Reply.ok(playlist(r, playlist, user));
    }
}
