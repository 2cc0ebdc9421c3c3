/*
 * Builds Cast media items and queues for videos and live TV streams, and inspects the item now
 * playing on the receiver. Playback requests go from constructVideoCastQueueAndPlay or
 * constructLiveVideoCastQueueAndPlay through getVideoMedeaInfo or getVideoMedeaInfoLiveStream into
 * buildMediaInfo. From there they reach loadQueue or the cast manager's insert call. The model is
 * serialized by getJsonObject into each item's custom data, and buildMediaInfo also tags the
 * metadata key media_types. The query methods read the QueueDataProvider singleton's current item:
 * the isCurrentCastingMediaIs checks compare that metadata key, while getCurrentCastingTv and
 * getCurrentCastingVideo deserialize the custom data back through getVideo.
 */
package com.quavidor.shakti.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.TvCastModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.Deserializer;
import com.quavidor.shakti.ui.chromecast.QueueDataProvider;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class CastUtils {
    private static final String TAG = CastUtils.class.getSimpleName();

    /**
     * Returns currently casting TvCastModel
     */
    public static TvCastModel getCurrentCastingTv() {
        // Returns a model only when the current item, its media and its custom data are all
        // non-null, the custom data deserializes to a model, and that model's getMediaType() is
        // "tv"; every other path gives null.
        MediaModel mediaModel;
        if (QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
            mediaModel = getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if (mediaModel != null && "tv".equals(((MediaModel) mediaModel).getMediaType())) {
                return (TvCastModel) mediaModel;
            }
            return null;
        }
        return null;
    }

    /**
     * Turns Cast custom data back into a model by serializing it to a string and handing it to
     * Deserializer with a MediaModel type; a null input yields null without parsing.
     */
    public static MediaModel getVideo(JSONObject jsonObject) {
        MediaModel videoCast = null;
        if (jsonObject != null) {
            String json = jsonObject.toString();
            // The anonymous TypeToken subclass captures MediaModel as a full Type for the
            // deserializer.
            Type stateType = new TypeToken<MediaModel>() {
            }.getType();
            videoCast = (MediaModel) new Deserializer<MediaModel>().fromJSON(json, stateType);
        }
        return videoCast;
    }

    /**
     * Converts any object to an org.json JSONObject by writing it with Gson and reparsing the
     * text; if parsing fails the stack trace is printed and null is returned. For example, a null
     * obj serializes to the text null, which JSONObject rejects, so the result is null.
     */
    public static JSONObject getJsonObject(Object obj) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(obj);
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same null checks as getCurrentCastingTv but returns the model only when the
     * deserializer produced a Video instance; a model whose content type is "song" is only logged,
     * and the method still returns null.
     */
    public static Video getCurrentCastingVideo() {
        MediaModel mediaModel;
        if (QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance()
                .getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
            mediaModel = getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if (mediaModel != null) {
                if (mediaModel instanceof Video) {
                    Log.d(TAG, "Current video name : " + ((Video) mediaModel).getName());
                    return (Video) mediaModel;
                } else if ("song".equals(mediaModel.getContentType())) {
                    Log.d(TAG, "Current Song name : " + ((SongModel) mediaModel).getName());
                }
            }
        }
        return null;
    }

    /**
     * True only when the current item's media_types metadata string is exactly "video", the value
     * buildMediaInfo writes for every stream type other than STREAM_TYPE_LIVE.
     */
    public static boolean isCurrentCastingMediaIsVideo() {
        return QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata().getString("media_types") != null && "video".equals(QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata().getString("media_types"));
    }

    /**
     * Same chain of null checks, matching "audio"; buildMediaInfo writes only "tv" or "video", so
     * items built in this class never match.
     */
    public static boolean isCurrentCastingMediaIsSong() {
        return QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata().getString("media_types") != null && "audio".equals(QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata().getString("media_types"));
    }

    /**
     * Same check against "bhajan"; as with the audio case, items built by buildMediaInfo never
     * match.
     */
    public static boolean isCurrentCastingMediaIsRadio() {
        return QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata().getString("media_types") != null && "bhajan".equals(QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata().getString("media_types"));
    }

    /**
     * Same check against "tv", the value buildMediaInfo writes for items built with
     * STREAM_TYPE_LIVE.
     */
    public static boolean isCurrentCastingMediaIsTv() {
        return QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata().getString("media_types") != null && "tv".equals(QueueDataProvider.getInstance().getCurrentItem().getMedia().getMetadata().getString("media_types"));
    }

    /**
     * Adds a video to the receiver queue and plays it, choosing one of three paths from the local
     * queue state. Connection failures are logged and not rethrown, so the caller gets no signal
     * that playback did not start.
     */
    public static void constructVideoCastQueueAndPlay(Context context, Video video, VideoCastManager mVideoCastManager, String url, int streamType) {
        QueueDataProvider dataProvider = QueueDataProvider.getInstance();
        // Autoplay starts the item as soon as the queue reaches it, and the preload time of 2.0
        // seconds lets the receiver start loading it before the previous item ends.
        MediaQueueItem item = new MediaQueueItem.Builder(getVideoMedeaInfo(context, video, url, streamType))
                .setAutoplay(true)
                .setPreloadTime(2.0)
                .build();
        MediaQueueItem[] newItemArray = {item};
            /* when the queue is detached, rebuild it from the existing items and append the new one */
        try {
            // With a detached, non-empty queue, the existing items plus the new one are loaded as
            // a fresh queue starting at index getCount(). With 3 existing items the new item sits
            // at index 3 of the 4-item array, so playback begins on it.
            if (dataProvider.isQueueDetached() && dataProvider.getCount() > 0) {
                MediaQueueItem[] rebuiltItems = com.google.android.libraries.cast.companionlibrary.utils.Utils.rebuildQueueAndAppend(
                        dataProvider.getItems(), item);
                loadQueue(rebuiltItems, dataProvider.getCount(), getJsonObject(video));
            } else if (dataProvider.getCount() == 0) {
                QueueDataProvider.getInstance().removeAll();
                loadQueue(newItemArray, 0, getJsonObject(video));
            } else {
                // Otherwise the item is inserted ahead of the current item id and played at once,
                // leaving the rest of the queue in place.
                mVideoCastManager.queueInsertBeforeCurrentAndPlay(item, dataProvider.getCurrentItemId(), getJsonObject(video));
            }
        } catch (NoConnectionException | TransientNetworkDisconnectionException e) {
            Log.e(TAG, "Failed to add item to queue or play remotely", e);
        }
    }

    /**
     * Replaces the whole receiver queue with one live-stream item. Null custom data goes to
     * queueLoad, while the item's own MediaInfo still carries the serialized TvCastModel.
     */
    public static void constructLiveVideoCastQueueAndPlay(String id, String name, String banner, String url, int streamType) {
        MediaQueueItem item = new MediaQueueItem.Builder(getVideoMedeaInfoLiveStream(id, name, banner, url, streamType))
                .setAutoplay(true)
                .setPreloadTime(2.0)
                .build();
        MediaQueueItem[] newItemArray = {item};
        try {
            loadQueue(newItemArray, 0, null);
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a video with its name as title and artist as subtitle. It passes a fixed duration of
     * 200, which buildMediaInfo turns into 200000 ms, the HLS playlist MIME type, and the
     * thumbnail passed through UrlConstants.getConstructedImageUrl.
     */
    public static MediaInfo getVideoMedeaInfo(Context context, Video video, String url, int streamType) {
        return buildMediaInfo(video.getName(), video.getArtistName(), 200, url, "application/x-mpegurl", UrlConstants.getConstructedImageUrl(context, video.getThumbnail()), getJsonObject(video), streamType);
    }

    public static MediaInfo getVideoMedeaInfoLiveStream(String id, String name, String banner, String url, int streamType) {
        // A TvCastModel is built only to carry id, name, banner and content type "tv" as custom
        // data; the item title is the channel name and the subtitle is empty.
        TvCastModel tvModel = new TvCastModel();
        tvModel.setId(id);
        tvModel.setTvName(name);
        tvModel.setTvBanner(banner);
        tvModel.setContentType("tv");
        return buildMediaInfo(name, "", 200, url, "application/x-mpegurl", banner, getJsonObject(tvModel), streamType);
    }

    /**
     * Loads the items as a new receiver queue with repeat off, starting at index position. A
     * one-shot consumer is registered before queueLoad so it is already in place when the result
     * callback arrives.
     */
    public static void loadQueue(MediaQueueItem[] newItemArray, int position, final JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        final VideoCastManager castManager = VideoCastManager.getInstance();
        castManager.addVideoCastConsumer(new VideoCastConsumerImpl() {
            @Override
            public void onMediaQueueOperationResult(int operationId, int status) {
                // Results for other operation ids leave the consumer registered; for id 1 it
                // unregisters itself whatever the status, so later queue results are ignored.
                if (operationId == 1) {
                    if (status == CastStatusCodes.SUCCESS) {
                        // An empty id array turns off every active track on the newly loaded
                        // media.
                        castManager.setActiveTrackIds(new long[0]);
                    }
                    castManager.removeVideoCastConsumer(this);
                }
            }
        });

        castManager.queueLoad(newItemArray, position, MediaStatus.REPEAT_OFF, customData);
    }

    /**
     * Builds the MediaInfo for both paths and changes the caller's customData in place by adding a
     * mediaType key when it is absent. STREAM_TYPE_LIVE gives mediaType and media_types "tv", and
     * any other stream type gives "video"; an existing mediaType is never overwritten.
     */
    public static MediaInfo buildMediaInfo(String title, String subTitle,
                                            int duration, String url, String mimeType, String imageUrl, JSONObject customData, int streamType) {
        MediaMetadata mediaMetadata;
        // The metadata type is MEDIA_TYPE_MOVIE for live and on-demand streams alike.
        mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
        // The whole image URL is set as an encoded path, so it is kept as one string rather than
        // split into scheme and host. The same image is added twice, so the metadata holds two
        // identical entries.
        WebImage image = new WebImage(new Uri.Builder().encodedPath(imageUrl).build());
        mediaMetadata.addImage(image);
        mediaMetadata.addImage(image);
        if (streamType == MediaInfo.STREAM_TYPE_LIVE) {
            if (customData != null && !customData.has("mediaType")) {
                try {
                    customData.put("mediaType", "tv");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mediaMetadata.putString("media_types", "tv");
            // Custom data, possibly null, is attached as given; duration is taken in seconds and
            // sent in milliseconds, so 200 becomes 200000.
            return new MediaInfo.Builder(url)
                    .setStreamType(streamType)
                    .setContentType(mimeType)
                    .setMetadata(mediaMetadata)
                    .setCustomData(customData)
                    .setStreamDuration(duration * 1000)
                    .build();

        } else {
            if (customData != null && !customData.has("mediaType")) {
                try {
                    customData.put("mediaType", "video");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mediaMetadata.putString("media_types", "video");
            return new MediaInfo.Builder(url)
                    .setStreamType(streamType)
                    .setContentType(mimeType)
                    .setMetadata(mediaMetadata)
                    .setStreamDuration(duration * 1000)
                    .setCustomData(customData)
                    .build();
        }
    }
}
