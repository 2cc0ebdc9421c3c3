package com.quavidor.shakti.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quavidor.shakti.model.MediaModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Set;

/**
 * Thin wrapper whose only job is to build a Gson that knows how to pick a MediaModel subclass.
 */
public class Deserializer<T> {

    /**
     * This function is responsible for parsing the JSON into the defined type
     *
     * @param json    JSON string to be parsed
     * @param classOf Type of that entity
     * @return Entity containing the parsed data
     */
    public T fromJSON(String json, Type classOf) {
        return getGson().fromJson(json, classOf);
    }

    public String toJSON(T object) {
        return getGson().toJson(object);
    }

    /**
     * This function will return an Gson object with a custom parser
     *
     * @return An Gson instance
     */
    private static Gson getGson() {
        // A new Gson is built on every call, so each parse or serialize pays the setup cost again.
        GsonBuilder gson = new GsonBuilder();
        // Register custom parsers
        HashMap<Type, Object> map = new HashMap<>();
        // Any field or element declared as MediaModel is routed through MediaModelAdapter; other
        // types use Gson's default reflection.
        map.put(new TypeToken<MediaModel>() {
        }.getType(), new MediaModelAdapter());

        for (Type type : (Set<Type>) map.keySet()) {
            gson.registerTypeAdapter(type, map.get(type));
        }

        return gson.create();
    }
}
