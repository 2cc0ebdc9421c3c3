/*
 * Holds the app's current playback queue as a single shared instance and keeps "recently played"
 * lists that persist to JSON files. setSongsList wraps each MediaModel in a type-specific
 * DevoteMediaMetadata and marks the provider initialized. The id-based lookups, updates and
 * player-mode helpers scan that same queue. refreshMetadata sends the queue's ids to the network
 * layer, and the response callback writes fresh items back into the recents and the queue. The
 * callback then signals the media controller when the item currently playing was among them.
 */
package com.quavidor.shakti.provider;

import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quavidor.shakti.model.Bhajan;
import com.quavidor.shakti.model.BhajanMediaMetadata;
import com.quavidor.shakti.model.ChapterMediaMetaData;
import com.quavidor.shakti.model.DevoteMediaMetadata;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.SongMediaMetadata;
import com.quavidor.shakti.network.Deserializer;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.util.IOUtils;
import com.quavidor.shakti.util.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MusicProvider {

    public static final String CUSTOM_METADATA_TRACK_SOURCE = "__SOURCE__";
    public static final String CUSTOM_METADATA_LOCAL_SOURCE = "__LOCAL_SOURCE__";
    private static MusicProvider sMusicProvider;
    /**
     * Cap for the recent songs list: when it already holds 10 entries, index 0 (the oldest) is
     * dropped before a new item is appended.
     */
    private static final int RECENT_SONGS_MAX_SIZE = 10;
    private static final String TAG = MusicProvider.class.getSimpleName();
    private static final String RECENT_RADIO_FILE_NAME = "recent_radio.json";
    private static final String RECENT_SONGS_FILE_NAME = "recent_songs.json";
    // Categorized caches for music track data:
    private ArrayList<DevoteMediaMetadata> mMusicMetaDataList;
    /**
     * Loaded from RECENT_SONGS_FILE_NAME in the constructor; the methods below still null-check it
     * and create a list lazily.
     */
    private ArrayList<MediaModel> mRecentSongsList;
    /**
     * Holds at most one bhajan, because saveToRecentRadio clears the list before adding.
     */
    private ArrayList<Bhajan> mRecentRadios;

    /**
     * Returns the media type of a queued item, or null for an empty id or an id not present in the
     * current queue.
     */
    public String getMediaTypeFor(String mediaId) {
        if (TextUtils.isEmpty(mediaId)) {
            return null;
        }
        DevoteMediaMetadata musicMetaData = getMusicMetaData(mediaId);
        if (musicMetaData == null) {
            return null;
        }
        return musicMetaData.getMediaItem().getMediaType();
    }

    public void setPlayerType(PlayerType playerType) {
        mPlayerType = playerType;
    }

    public PlayerType getPlayerType() {
        return mPlayerType;
    }

    public String getCurrentPlaylistId() {
        return mCurrentPlaylistId;
    }

    public void setCurrentPlaylistId(String mCurrentPlaylistId) {
        this.mCurrentPlaylistId = mCurrentPlaylistId;
    }

    public enum PlayerType {
        RADIO, ON_DEMAND, NONE
    }

    enum State {
        NON_INITIALIZED, INITIALIZING, INITIALIZED
    }

    private Context mContext;
    /**
     * Only setSongsList assigns INITIALIZED, and nothing in this class moves it back, even after
     * clearRecentsList empties the queue.
     */
    private volatile State mCurrentState = State.NON_INITIALIZED;
    private volatile PlayerType mPlayerType = PlayerType.NONE;
    /**
     * Reset to null by setSongsList, so callers must set it again after loading a new queue.
     */
    private String mCurrentPlaylistId;

    public interface Callback {
        void onMusicCatalogReady(boolean success);
    }

    /**
     * Items of type "bhajan" switch to RADIO and every other type to ON_DEMAND; an empty or
     * unknown id, or a missing item, leaves the previous mode unchanged.
     */
    public void setPlayerModeFor(String mediaId) {
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        DevoteMediaMetadata musicMetaData = getMusicMetaData(mediaId);
        if (musicMetaData == null) {
            return;
        }

        MediaModel mediaItem = musicMetaData.getMediaItem();
        if (mediaItem == null) {
            return;
        }

        switch (mediaItem.getMediaType()) {
            case "bhajan":
                setPlayerType(PlayerType.RADIO);
                break;
            default:
                setPlayerType(PlayerType.ON_DEMAND);
        }
    }

    /**
     * Works only for ids in the current queue. It stores the item in the radio or song recents,
     * then records its media type in preferences so getRecentlyPlayedList knows which list to
     * return.
     */
    public synchronized void addMediaToRecents(String itemIdToPlay) {
        DevoteMediaMetadata musicMetaData = getMusicMetaData(itemIdToPlay);
        if (musicMetaData == null) {
            return;
        }

        MediaModel mediaItem = musicMetaData.getMediaItem();
        if ("bhajan".equals(mediaItem.getMediaType())) {
            // The cast relies on items typed "bhajan" being Bhajan instances; any other class here
            // would throw ClassCastException.
            saveToRecentRadio((Bhajan) mediaItem);
        } else {
            saveToRecentSongs(mediaItem);
        }

        PreferenceUtils.saveStringIntoSharedPreference(mContext, "key_recent_media", mediaItem.getMediaType());
    }

    private void saveToRecentRadio(Bhajan bhajan) {
        if (mRecentRadios == null) {
            mRecentRadios = new ArrayList<>();
        } else {
            mRecentRadios.clear();
        }
        mRecentRadios.add(bhajan);

        // The file is rewritten on every call, so it always holds a one-element JSON array.
        String json = new Deserializer<ArrayList<Bhajan>>().toJSON(mRecentRadios);
        IOUtils.writeToFile(mContext, json, RECENT_RADIO_FILE_NAME);
    }

    private void saveToRecentSongs(MediaModel mediaItem) {
        if (mRecentSongsList == null) {
            mRecentSongsList = new ArrayList<>();
        }

        // Example: with 10 entries, adding item K removes entry 0 and appends K at the end, so the
        // size stays 10.
        if (mRecentSongsList.size() == RECENT_SONGS_MAX_SIZE) {
            mRecentSongsList.remove(0);
        }

        // contains() uses MediaModel.equals; a match returns without appending or rewriting the
        // file.
        if (mRecentSongsList.contains(mediaItem)) {
            return;
        }

        mRecentSongsList.add(mediaItem);
        String json = new Deserializer<ArrayList<MediaModel>>().toJSON(mRecentSongsList);
        IOUtils.writeToFile(mContext, json, RECENT_SONGS_FILE_NAME);
    }

    private ArrayList<Bhajan> loadRecentRadio() {
        String savedObj = IOUtils.readFromFile(mContext, RECENT_RADIO_FILE_NAME);
        // The anonymous TypeToken carries the full generic type, ArrayList<Bhajan>, so Gson builds
        // Bhajan elements rather than generic maps.
        return new Deserializer<ArrayList<Bhajan>>().fromJSON(savedObj, new TypeToken<ArrayList<Bhajan>>() {
        }.getType());
    }

    private ArrayList<MediaModel> loadRecentSongs() {
        String savedObj = IOUtils.readFromFile(mContext, RECENT_SONGS_FILE_NAME);
        return new Deserializer<ArrayList<MediaModel>>().fromJSON(savedObj, new TypeToken<ArrayList<MediaModel>>() {
        }.getType());
    }

    /**
     * The list is chosen by the media type saved by addMediaToRecents. If nothing is saved, a new
     * empty list is returned; "bhajan" returns a copy of the radio list, or null if it was never
     * created. Any other type returns the live songs list itself, so a caller that changes it
     * changes the cache.
     */
    public ArrayList<MediaModel> getRecentlyPlayedList() {
        String recentMedia = PreferenceUtils.getStringFromSharedPreference(mContext, "key_recent_media");
        if (TextUtils.isEmpty(recentMedia)) {
            return new ArrayList<>();
        }

        switch (recentMedia) {
            case "bhajan":
                // Copying into ArrayList<MediaModel> is needed because ArrayList<Bhajan> is not
                // assignable to it.
                return mRecentRadios == null ? null : new ArrayList<MediaModel>(mRecentRadios);
            default:
                return mRecentSongsList;
        }
    }

    /**
     * Also empties the current queue. It does not reset mCurrentState or the "key_recent_media"
     * preference, so getMusicsList returns an empty list while isInitialized stays true.
     */
    public void clearRecentsList() {
        if (mRecentSongsList != null) {
            mRecentSongsList.clear();
        }

        if (mRecentRadios != null) {
            mRecentRadios.clear();
        }

        if (mMusicMetaDataList != null) {
            mMusicMetaDataList.clear();
        }

        try {
            IOUtils.deleteFile(mContext, RECENT_RADIO_FILE_NAME);
            IOUtils.deleteFile(mContext, RECENT_SONGS_FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an id map from the queue and asks NetworkManager for fresh details. The controller is
     * passed so the callback can tell the session when the playing item changes; TAG is passed as
     * the request tag.
     */
    public void refreshMetadata(MediaControllerCompat controller) {
        if (mMusicMetaDataList == null) {
            return;
        }
        ArrayList<MediaModel> mediaModels = new ArrayList<>();
        for (DevoteMediaMetadata metaData : mMusicMetaDataList) {
            mediaModels.add(metaData.getMediaItem());
        }
        NetworkManager networkManager = NetworkManager.getInstance(mContext);
        networkManager.getQueueDetails(mContext, getSongId(mediaModels), new MediaDetailResponseCallback(controller), TAG);
    }

    /**
     * Both keys start as "[]". Example: queue [song a, chapter c1, aarti b, chapter c2] gives
     * chapter=["c1","c2"] and song=["a","b"]. The chapter entry is rebuilt in full for each
     * chapter item, and the song entry is rewritten after each id is added.
     */
    private Map<String, String> getSongId(ArrayList<MediaModel> mediaModels) {
        Map<String, String> ids = new HashMap<>();
        ids.put("chapter", new JSONArray().toString());
        ids.put("song", new JSONArray().toString());
        ArrayList<String> songIds = new ArrayList<>();

        for (MediaModel item : mediaModels) {
            // Chapters go under their own "chapter" key. Every other type is sent under "song",
            // and that entry collects the ids of all non-chapter items in queue order.
            if (item.getMediaType().equalsIgnoreCase("chapter")) {
                ids.put(item.getMediaType(), getSongsOfMediaType(item.getMediaType(), mediaModels));
            } else {
                songIds.add(item.getId());
                ids.put("song", new JSONArray(songIds).toString());
            }
        }

        return ids;
    }

    /**
     * Matching is exact and case-sensitive, and ids keep their queue order.
     */
    private String getSongsOfMediaType(String mediaType, ArrayList<MediaModel> mediaModels) {
        ArrayList<String> ids = new ArrayList<>();
        for (MediaModel item : mediaModels) {
            if (item.getMediaType().equals(mediaType)) {
                ids.add(item.getId());
            }
        }
        return new JSONArray(ids).toString();
    }

    /**
     * Keeps the given Context for the singleton's lifetime and restores both recent lists from
     * disk.
     */
    private MusicProvider(Context context) {
        mContext = context;
        mMusicMetaDataList = new ArrayList<>();
        mRecentSongsList = loadRecentSongs();
        mRecentRadios = loadRecentRadio();
    }

    /**
     * Lazy creation is synchronized so only one instance is ever built. Only the first caller's
     * Context is kept; later calls ignore theirs.
     */
    public static synchronized MusicProvider getInstance(Context context) {
        if (sMusicProvider == null) {
            sMusicProvider = new MusicProvider(context);
        }
        return sMusicProvider;
    }

    /**
     * Replaces the whole queue. An empty list still marks the provider initialized.
     */
    public synchronized void setSongsList(ArrayList<? extends MediaModel> mediaItems) {
        mCurrentPlaylistId = null;
        if (mMusicMetaDataList != null) {
            mMusicMetaDataList.clear();
        }

        for (MediaModel mediaItem : mediaItems) {
            DevoteMediaMetadata mediaMetadata;
            mediaMetadata = getDevoteMediaMetadata(mediaItem);

            mMusicMetaDataList.add(mediaMetadata);
        }

        mCurrentState = State.INITIALIZED;
    }

    public synchronized ArrayList<MediaModel> getSongsList() {
        ArrayList<MediaModel> mediaModels = new ArrayList<>();
        if (mMusicMetaDataList == null) {
            return mediaModels;
        }

        for (DevoteMediaMetadata metadata : mMusicMetaDataList) {
            mediaModels.add(metadata.getMediaItem());
        }
        return mediaModels;
    }

    /**
     * Picks the wrapper by media type; "aarti", "mantra", "stotra", "song" and any unrecognized
     * type all become SongMediaMetadata.
     */
    private DevoteMediaMetadata getDevoteMediaMetadata(MediaModel mediaItem) {
        DevoteMediaMetadata devoteMediaMetadata;

        switch (mediaItem.getMediaType()) {
            case "aarti":
            case "mantra":
            case "stotra":
            case "song":
                devoteMediaMetadata = new SongMediaMetadata(mediaItem);
                break;
            case "chapter":
                devoteMediaMetadata = new ChapterMediaMetaData(mediaItem);
                break;
            case "bhajan":
                devoteMediaMetadata = new BhajanMediaMetadata(mediaItem);
                break;
            default:
                devoteMediaMetadata = new SongMediaMetadata(mediaItem);
                break;
        }
        return devoteMediaMetadata;
    }

    /**
     * Returns a new list on each call and an empty list until setSongsList has run, so callers
     * never iterate the internal list.
     */
    public synchronized Iterable<MediaMetadataCompat> getMusicsList() {
        if (mCurrentState != State.INITIALIZED) {
            return Collections.emptyList();
        }

        ArrayList<MediaMetadataCompat> medataDataList = new ArrayList<>();

        for (DevoteMediaMetadata metadata : mMusicMetaDataList) {
            medataDataList.add(metadata.getMediaMetadata());
        }

        return medataDataList;
    }


    /**
     * Linear scan by id; if ids repeat, the earliest entry in the queue wins.
     */
    public synchronized MediaMetadataCompat getMusic(String mediaId) {
        if (TextUtils.isEmpty(mediaId)) {
            return null;
        }
        for (DevoteMediaMetadata metadata : mMusicMetaDataList) {
            if (mediaId.equals(metadata.getMediaItem().getId())) {
                return metadata.getMediaMetadata();
            }
        }

        return null;
    }

    /**
     * Replaces the MediaMetadataCompat of the queued entry with this id; ids not in the queue are
     * ignored.
     */
    public synchronized void updateMusicMetaData(String mediaId, MediaMetadataCompat metadata) {
        DevoteMediaMetadata devoteMediaMetadata = getMusicMetaData(mediaId);
        if (devoteMediaMetadata == null) {
            return;
        }

        devoteMediaMetadata.setMediaMetadataCompat(metadata);
        int index = mMusicMetaDataList.indexOf(devoteMediaMetadata);
        if (index != -1) {
            mMusicMetaDataList.set(index, devoteMediaMetadata);
        }
    }

    public synchronized DevoteMediaMetadata getMusicMetaData(String mediaId) {
        if (TextUtils.isEmpty(mediaId)) {
            return null;
        }
        for (DevoteMediaMetadata metadata : mMusicMetaDataList) {
            if (mediaId.equals(metadata.getMediaItem().getId())) {
                return metadata;
            }
        }
        return null;
    }

    /**
     * Swaps the MediaModel inside the matching wrapper while keeping its position in the queue;
     * unknown ids are ignored.
     */
    public synchronized void updateMusic(MediaModel mediaItem) {
        DevoteMediaMetadata mediaMetadata = getMusicMetaData(mediaItem.getId());
        if (mediaMetadata != null) {
            mediaMetadata.setMediaItem(mediaItem);
            int index = mMusicMetaDataList.indexOf(mediaMetadata);
            if (index != -1) {
                mMusicMetaDataList.set(index, mediaMetadata);
            }
        }
    }

    /**
     * Same update as updateMusic: the matching wrapper gets the new MediaModel, and items not in
     * the queue are skipped.
     */
    public synchronized void updateMantraSong(MediaModel mediaItem) {
        DevoteMediaMetadata mediaMetadata = getMusicMetaData(mediaItem.getId());
        if (mediaMetadata != null) {
            mediaMetadata.setMediaItem(mediaItem);
            int index = mMusicMetaDataList.indexOf(mediaMetadata);
            if (index != -1) {
                mMusicMetaDataList.set(index, mediaMetadata);
            }
        }
    }

    /**
     * Not synchronized; it relies on mCurrentState being volatile to see the latest value.
     */
    public boolean isInitialized() {
        return mCurrentState == State.INITIALIZED;
    }

    /**
     * Only refreshes entries already present (matched with equals) and never adds new ones; the
     * file is rewritten only when a match is found.
     */
    private void updateRecents(MediaModel mediaItem) {
        if (mRecentSongsList == null) {
            mRecentSongsList = new ArrayList<>();
        }

        int index = mRecentSongsList.indexOf(mediaItem);
        if (index > -1) {
            mRecentSongsList.set(index, mediaItem);
            String json = new Deserializer<ArrayList<MediaModel>>().toJSON(mRecentSongsList);
            IOUtils.writeToFile(mContext, json, RECENT_SONGS_FILE_NAME);
        }
    }

    /**
     * Reads the media id from the session's current metadata; returns null when there is no
     * controller or no metadata.
     */
    protected String getCurrentPlayingId(MediaControllerCompat controller) {
        if (controller == null) {
            return null;
        }
        MediaMetadataCompat metadata = controller.getMetadata();
        if (metadata == null) {
            return null;
        }
        MediaDescriptionCompat description = metadata.getDescription();
        return description.getMediaId();
    }

    /**
     * A non-static inner class, so its callbacks update this provider's recents and queue
     * directly.
     */
    private class MediaDetailResponseCallback
            implements ResponseCallback<GenericResponse<ArrayList<MediaModel>>> {

        private final MediaControllerCompat mController;

        public MediaDetailResponseCallback(MediaControllerCompat controller) {
            mController = controller;
        }

        @Override
        public void success(GenericResponse<ArrayList<MediaModel>> data) {
            // For each returned item, it refreshes the recents and the queue entry. If the item is
            // the one playing, it sends "cmd_radio_meta_update" so the session can show the new
            // details.
            if (data != null && data.isValidResponse()) {
                for (MediaModel item : data.getData()) {
                    updateRecents(item);
                    updateMusic(item);
                    if (mController != null) {
                        String mediaId = getCurrentPlayingId(mController);
                        if (item.getId().equals(mediaId)) {
                            mController.sendCommand("cmd_radio_meta_update", null, null);
                        }
                    }
                }
            }
        }

        @Override
        public void failure(ErrorResponse error) {

        }
    }
}
