/*
 * Checks that a media list read through the app's Deserializer gets each item's concrete model
 * class from its JSON "type" field, and for some types from "mediaType" too. Items whose type is
 * not recognised stay in the list as null. Both tests build the envelope through parse and check
 * items by position, so the order of objects in the JSON string matters.
 */
package com.quavidor.shakti.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.model.Bhajan;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.TvCastModel;
import com.quavidor.shakti.model.Video;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** The JSON "type" of a media item picks its model class (jobs.md 2.3, polymorphic media). */
public class MediaModelAdapterTest extends AppTest {

    private static List<MediaModel> parse(String items) {
        // The anonymous TypeToken subclass keeps the full generic type
        // GenericResponse<ArrayList<MediaModel>> at runtime, which a plain class literal would
        // erase.
        Type type = new TypeToken<GenericResponse<ArrayList<MediaModel>>>() {
        }.getType();
        // Items must be comma-separated JSON objects without brackets; they are wrapped as the
        // data array of an envelope whose meta.code is 0.
        GenericResponse<ArrayList<MediaModel>> response = new Deserializer<GenericResponse<ArrayList<MediaModel>>>()
                .fromJSON("{\"meta\":{\"code\":0},\"data\":[" + items + "]}", type);
        return response.getData();
    }

    @Test
    public void eachKnownTypeGivesItsClass() {
        List<MediaModel> list = parse("{\"_id\":\"a\",\"type\":\"bhajan\"},"
                + "{\"_id\":\"b\",\"type\":\"aarti\",\"name\":\"Aarti\"},"
                + "{\"_id\":\"c\",\"type\":\"chapter\"},"
                + "{\"_id\":\"d\",\"type\":\"video\"},"
                + "{\"_id\":\"e\",\"type\":\"tv\"},"
                + "{\"_id\":\"f\",\"type\":\"knowledge\",\"mediaType\":\"video\"},"
                + "{\"_id\":\"g\",\"type\":\"meditation\",\"mediaType\":\"audio\"},"
                + "{\"_id\":\"h\",\"type\":\"pravachan\"}");
        // Position i matches item i above. Knowledge with mediaType video gives Video, while
        // meditation with audio gives SongModel; aarti and pravachan also give SongModel.
        Class<?>[] expected = {Bhajan.class, SongModel.class, Chapter.class, Video.class, TvCastModel.class,
                Video.class, SongModel.class, SongModel.class};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("item " + i, expected[i], list.get(i).getClass());
        }
        // The SongModel built for "aarti" still carries the item's _id and name.
        assertEquals("b", list.get(1).getId());
        assertEquals("Aarti", ((SongModel) list.get(1)).getName());
    }

    @Test
    public void unknownOrMissingTypeGivesNullEntry() {
        List<MediaModel> list = parse("{\"_id\":\"a\",\"type\":\"song\"},{\"_id\":\"b\"},"
                + "{\"_id\":\"c\",\"type\":\"Mantra\"},{\"_id\":\"d\",\"type\":\"mantra\"}");
        // A size of 4 shows unmatched items are kept as null rather than dropped, so indices still
        // line up with the JSON.
        assertEquals(4, list.size());
        assertNull(list.get(0));
        assertNull(list.get(1));
        assertNull("the match is case-sensitive", list.get(2));
        // Only the all-lowercase spelling maps to a class.
        assertEquals(SongModel.class, list.get(3).getClass());
    }
}
