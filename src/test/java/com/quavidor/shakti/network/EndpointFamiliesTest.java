/*
 * Calls NetworkManager methods as the app's screens call them and checks the replacement server's
 * answers, each test starting with a guest session. ServerCalls supplies the context and the
 * manager, plus a callback from expect() for the next call. As used here, data(), envelope() and
 * error() read back the last call's payload, whole response or error body. The tests cover sign-up
 * and the subscription header, catalogue and paged song lists, favourites, playlists and
 * notification read counts. They rely on the server's seed data, such as the deity ganesha and the
 * songs s-gan-aarti and s-gan-mantra1.
 */
package com.quavidor.shakti.network;

import static com.quavidor.shakti.network.ServerCalls.TAG;
import static com.quavidor.shakti.network.ServerCalls.data;
import static com.quavidor.shakti.network.ServerCalls.envelope;
import static com.quavidor.shakti.network.ServerCalls.error;
import static com.quavidor.shakti.network.ServerCalls.expect;
import static com.quavidor.shakti.network.ServerCalls.nm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.NotificationModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SignUpResponse;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Each endpoint family called through NetworkManager as the app's screens call it, against the
 * replacement server, with a guest session made as the splash screen makes it.
 */
public class EndpointFamiliesTest extends AppTest {

    /**
     * The same context the ServerCalls helpers use, so preferences read here are the ones those
     * calls wrote.
     */
    private final Context context = ServerCalls.context();

    /**
     * Reduces a list to its ids in order for list comparisons; Playlist lists are passed in too,
     * so Playlist is a MediaModel.
     */
    private static List<String> ids(List<? extends MediaModel> list) {
        return list.stream().map(MediaModel::getId).collect(Collectors.toList());
    }

    @Test
    public void guestSignUpGivesASessionAndLaterAnswersCarryTheSubscriptionHeader() {
        SignUpResponse guest = ServerCalls.signUpGuest();
        assertFalse(guest.getAccessToken().isEmpty());
        assertFalse(guest.getRefreshToken().isEmpty());
        assertTrue(guest.getExpires() > 0);
        assertTrue(guest.getUser().isGuest());
        assertFalse(guest.getUser().getSubscribed());
        assertNotNull(PreferenceUtils.getStringFromSharedPreference(context, "loginTime"));

        // Signing up again on the same device returns the same user id, not a new guest.
        assertEquals("the device keeps its guest", guest.getUser().get_id(),
                ServerCalls.signUpGuest().getUser().get_id());

        // After the server marks the user subscribed, any later answer carries the header that
        // sets the app's flag; the deity list here only serves to get an answer back.
        server.setSubscribed(guest.getUser().get_id(), true);
        nm().performGetDietiesListRequest(context, expect(), TAG);
        envelope();
        assertTrue(Utils.getIsUserSubscribed(context));
    }

    @Test
    public void catalogueListsAndSongPages() {
        ServerCalls.signUpGuest();
        nm().performGetCategroyListRequest(context, expect(), TAG);
        ArrayList<CategoryListResponse> categories = data();
        assertEquals("1", categories.get(0).getIdentifier());
        // The category call also stores the last-modified date taken from the response header.
        assertNotNull(Utils.getCategoryLastModifiedDate(context));

        nm().performGetDietiesListRequest(context, expect(), TAG);
        ArrayList<Deity> deities = data();
        assertTrue(deities.stream().anyMatch(d -> "ganesha".equals(d.getDeityId())));

        // DeityAudioFragment.fetchSongs: deity id, isPravachan, skip, filter
        nm().getSongs(context, "ganesha", false, 0, "all", expect(), TAG);
        ArrayList<MediaModel> songs = data();
        assertFalse(songs.isEmpty());
        for (MediaModel song : songs) {
            assertEquals(SongModel.class, song.getClass());
            assertEquals("ganesha", ((SongModel) song).getDeity().getDeityId());
        }
        // Filter aarti narrows the ganesha songs to exactly one id.
        nm().getSongs(context, "ganesha", false, 0, "aarti", expect(), TAG);
        assertEquals(List.of("s-gan-aarti"), ids(data()));
        // Skip 20 asks for the second page of 20, and ganesha's seed songs fit on the first page.
        nm().getSongs(context, "ganesha", false, 20, "all", expect(), TAG);
        assertTrue("the page after the last is empty", ServerCalls.<ArrayList<MediaModel>>data().isEmpty());
    }

    @Test
    public void markedFavouritesAreListedByKindUntilUnmarked() {
        ServerCalls.signUpGuest();
        nm().favOrUnFavSong(context, "s-gan-aarti", true, "aarti", expect(), TAG);
        envelope();
        nm().favOrUnFavVideo(context, "v-gan-1", true, "video", expect(), TAG);
        envelope();
        // Marking the same song a second time is refused, and code 1009 is read from the error
        // body rather than from data.
        nm().favOrUnFavSong(context, "s-gan-aarti", true, "aarti", expect(), TAG);
        assertEquals("already a favourite", 1009, error().meta.code);

        nm().getAudioFavoriteList(context, expect(), TAG);
        ArrayList<MediaModel> audio = data();
        assertEquals(List.of("s-gan-aarti"), ids(audio));
        assertTrue(audio.get(0).isFavorited());
        nm().getVideoFavoriteList(context, expect(), TAG);
        ArrayList<Video> video = data();
        assertEquals(List.of("v-gan-1"), ids(video));

        nm().favOrUnFavSong(context, "s-gan-aarti", false, "aarti", expect(), TAG);
        envelope();
        nm().getAudioFavoriteList(context, expect(), TAG);
        assertTrue(ServerCalls.<ArrayList<MediaModel>>data().isEmpty());
    }

    @Test
    public void playlistIsCreatedWithASongGrowsIsRenamedAndDeleted() {
        ServerCalls.signUpGuest();
        // AddToPlayListDialog: playlist type, item type, item id, new name
        nm().getAddSongToPlaylist(context, "audio", "aarti", "s-gan-aarti", "Morning", expect(), TAG);
        Playlist created = data();
        assertEquals("Morning", created.getName());
        assertEquals(List.of("s-gan-aarti"), ids(created.getSongs()));

        nm().getPlaylists(context, "audio", expect(), TAG);
        ArrayList<Playlist> lists = data();
        assertEquals(List.of(created.getId()), ids(lists));
        // Songs inside a listed playlist come back as SongModel, not as the base MediaModel.
        assertEquals(SongModel.class, lists.get(0).getSongs().get(0).getClass());
        nm().getPlaylists(context, "video", expect(), TAG);
        assertTrue(ServerCalls.<ArrayList<Playlist>>data().isEmpty());

        // adding to a chosen playlist sends every id it should hold, by type
        Map<String, String> all = new HashMap<>();
        // Values are JSON array strings keyed by media type; the aarti already in the playlist is
        // sent again with the new mantra, and the result keeps both in that order.
        all.put("aarti", "[\"s-gan-aarti\"]");
        all.put("mantra", "[\"s-gan-mantra1\"]");
        nm().getAddSongToSelectedPlaylist(context, "audio", "mantra", created.getId(), all, expect(), TAG);
        assertEquals(List.of("s-gan-aarti", "s-gan-mantra1"), ids(ServerCalls.<Playlist>data().getSongs()));

        // MyAudioPlayListDetailFragment.editPlaylistDetail: the new name and the removed ids
        Map<String, String> removed = new HashMap<>();
        // Only the removed ids are sent, keyed by type, so the mantra stays while the name changes
        // to Evening.
        removed.put("aarti", "[\"s-gan-aarti\"]");
        nm().getEditPlaylist(context, "audio", created.getId(), "Evening", removed, expect(), TAG);
        Playlist edited = data();
        assertEquals("Evening", edited.getName());
        assertEquals(List.of("s-gan-mantra1"), ids(edited.getSongs()));

        nm().deletePlaylist(context, "audio", created.getId(), expect(), TAG);
        // Deleting answers with an envelope only; the audio list is then empty.
        envelope();
        nm().getPlaylists(context, "audio", expect(), TAG);
        assertTrue(ServerCalls.<ArrayList<Playlist>>data().isEmpty());
    }

    @Test
    public void notificationsCountUnreadUntilMarkedRead() {
        ServerCalls.signUpGuest();
        // NotificationsFragment.fetchNotificationList(0) and HomeActivity.fetchNotificationCount
        nm().getNotifications(context, 0, expect(), false, TAG);
        GenericResponse<ArrayList<NotificationModel>> first = envelope();
        ArrayList<NotificationModel> page = first.getData();
        assertFalse(page.isEmpty());
        assertTrue(page.size() <= 15);
        int unread = first.getCount();
        assertTrue(unread >= page.stream().filter(n -> !n.isRead()).count());

        String bucket = page.get(0).getBucketId();
        // The count falling by exactly one afterwards requires this first notification to have
        // been unread before.
        nm().performNotificationReadRequest(context, bucket, expect(), TAG);
        envelope();

        nm().getNotifications(context, 0, expect(), false, TAG);
        GenericResponse<ArrayList<NotificationModel>> after = envelope();
        assertEquals(unread - 1, after.getCount());
        assertTrue(after.getData().stream().filter(n -> n.getBucketId().equals(bucket)).findFirst().get().isRead());
    }
}
