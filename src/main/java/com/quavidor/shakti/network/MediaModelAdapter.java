/*
 * Gson deserializer that picks the concrete MediaModel subclass from the object's "type" field,
 * and for some types also its "mediaType" field. It then hands the same JSON back to Gson to fill
 * that subclass. Deserializer registers it, so each MediaModel inside a parsed response passes
 * through here.
 */
package com.quavidor.shakti.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.quavidor.shakti.model.Bhajan;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.TvCastModel;
import com.quavidor.shakti.model.Video;

import java.lang.reflect.Type;

public class MediaModelAdapter implements JsonDeserializer<MediaModel> {

    @Override
    public MediaModel deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context)
            throws JsonParseException {

        MediaModel baseMediaModel = null;
        Class mediaModelClass = null;
        // Gson throws IllegalStateException here if the element is not a JSON object, for example
        // an array.
        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject.has("type")) {
            String requestType = jsonObject.get("type").getAsString();
            // Matching is exact and case-sensitive, unlike the mediaType check below. For example,
            // "Bhajan" falls to default and the result is null.
            switch (requestType) {
                case "bhajan":
                    mediaModelClass = Bhajan.class;
                    break;

                case "mantra":
                case "chanting":
                case "aarti":
                case "yoga":
                case "instrumental":
                case "stotra":
                case "on-demand":
                case "special-edition":
                    mediaModelClass = SongModel.class;
                    break;

                case "chapter":
                    mediaModelClass = Chapter.class;
                    break;

                case "video":
                    mediaModelClass = Video.class;
                    break;

                case "meditation":
                case "spiritual":
                case "knowledge":
                case "pravachan":
                    // For these types, a mediaType of "video" in any case maps to Video. "audio",
                    // any other value, or a missing mediaType maps to SongModel.
                    if (jsonObject.has("mediaType")) {
                        String mediaType = jsonObject.get("mediaType").getAsString();
                        if (mediaType.equalsIgnoreCase("audio")) {
                            mediaModelClass = SongModel.class;
                        } else if (mediaType.equalsIgnoreCase("video")) {
                            mediaModelClass = Video.class;
                        } else {
                            mediaModelClass = SongModel.class;
                        }
                        break;
                    }
                    mediaModelClass = SongModel.class;
                    break;

                case "tv":
                    mediaModelClass = TvCastModel.class;
                    break;

                default:

            }

        }

        // A missing or unknown type gives null, so the item appears as null in its list or field
        // instead of failing the whole parse.
        if (mediaModelClass == null) {
            return null;
        }

        // Deserializing with the concrete subclass, not MediaModel, means Gson does not call this
        // adapter again for the same object.
        baseMediaModel = context.deserialize(json, mediaModelClass);

        return baseMediaModel;
    }

}
