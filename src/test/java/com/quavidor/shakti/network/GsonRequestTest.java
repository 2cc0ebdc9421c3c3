/*
 * Drives GsonRequest.parseNetworkResponse and VolleyCallback.onErrorResponse directly with
 * hand-built Volley responses, with no network involved. parse() builds a GET request for a
 * category-list envelope, feeds it a status, a UTF-8 body and headers, and returns Volley's
 * Response. The tests show four things. The body is decoded in the charset named in Content-Type.
 * The status, subscribed and category date headers are stored as preferences. A repeated category
 * date with cached categories becomes an error. Error bodies reach the caller, except a delink
 * code, which goes to NotificationManager observers instead.
 */
package com.quavidor.shakti.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.util.Utils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** What GsonRequest and VolleyCallback read from an answer: envelope, charset, headers, error bodies. */
public class GsonRequestTest extends AppTest {

    /**
     * A non-ASCII name, so reading the body in the wrong charset yields a different string.
     */
    private static final String NAME = "देवता";
    /**
     * A one-category envelope with meta, data and totalCount, the shape the assertions below read.
     */
    private static final String BODY = "{\"meta\":{\"code\":0,\"currentDate\":\"2024-05-01T10:00:00.000Z\"},"
            + "\"data\":[{\"_id\":\"cat-1\",\"identifier\":\"1\",\"name\":\"" + NAME + "\"}],\"totalCount\":1}";

    private final Context context = ServerCalls.context();

    private static Response<GenericResponse<ArrayList<CategoryListResponse>>> parse(int status, String body,
                                                                                     Map<String, String> headers) {
        // The request is never queued; only its parser runs, so the URL and the empty listeners
        // are not reached.
        GsonRequest<GenericResponse<ArrayList<CategoryListResponse>>> request = new GsonRequest<>(Request.Method.GET,
                "http://127.0.0.1/", new TypeToken<GenericResponse<ArrayList<CategoryListResponse>>>() {
        }.getType(), new HashMap<>(), response -> {
        }, error -> {
        });
        // The body is always encoded as UTF-8, so only the Content-Type header decides how it is
        // read back.
        return request.parseNetworkResponse(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), headers, false));
    }

    /**
     * Arguments alternate name and value; an odd count would throw at pairs[i + 1].
     */
    private static Map<String, String> headers(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void envelopeIsReadInTheDeclaredCharsetAndStatusHeadersAreStored() {
        Response<GenericResponse<ArrayList<CategoryListResponse>>> response = parse(200, BODY,
                headers("Content-Type", "application/json; charset=utf-8", "status", "premium", "subscribed", "true"));
        GenericResponse<ArrayList<CategoryListResponse>> envelope = response.result;
        assertTrue(envelope.isValidResponse());
        assertEquals("2024-05-01T10:00:00.000Z", envelope.getMeta().getCurrentDate());
        assertEquals(1, envelope.getTotalCount());
        assertEquals(NAME, envelope.getData().get(0).getName());
        assertEquals("premium", Utils.getUserStatus(context));
        assertTrue(Utils.getIsUserSubscribed(context));

        // no charset: Volley falls back to ISO-8859-1; only the text "true" marks a subscriber
        response = parse(200, BODY, headers("Content-Type", "application/json", "subscribed", "false"));
        assertNotEquals(NAME, response.result.getData().get(0).getName());
        assertFalse(Utils.getIsUserSubscribed(context));
    }

    @Test
    public void sameCategoryDateWithCachedCategoriesSkipsTheBody() {
        Map<String, String> first = headers("Content-Type", "application/json; charset=utf-8", "categoryLastModified", "d1");
        Response<GenericResponse<ArrayList<CategoryListResponse>>> response = parse(200, BODY, first);
        assertTrue(response.isSuccess());
        assertEquals("d1", Utils.getCategoryLastModifiedDate(context));

        // Once categories are cached, the same date d1 turns the parse into an error with message
        // No data; a new date d2 is parsed again and stored.
        Utils.storeCategoryResponse(context, response.result.getData());
        response = parse(200, BODY, first);
        assertFalse(response.isSuccess());
        assertEquals("No data", response.error.getMessage());

        response = parse(200, BODY, headers("Content-Type", "application/json; charset=utf-8", "categoryLastModified", "d2"));
        assertTrue(response.isSuccess());
        assertEquals("d2", Utils.getCategoryLastModifiedDate(context));
    }

    @Test
    public void errorBodiesReachTheCallerExceptDelinkWhichGoesToObservers() {
        // Result records the error and a done flag, which the steps below reset between calls so
        // each check sees only its own call.
        ServerCalls.Result<Object> result = new ServerCalls.Result<>();
        VolleyCallback<Object> callback = new VolleyCallback<>(result);
        String body = "{\"meta\":{\"code\":%d,\"errorMessage\":\"Error\",\"debugMessage\":\"Went wrong\"}}";
        Map<String, String> json = headers("Content-Type", "application/json; charset=utf-8");

        // Status 400 with code 1009 in the body is parsed into result.error, keeping the meta
        // fields.
        callback.onErrorResponse(new VolleyError(new NetworkResponse(400,
                String.format(body, 1009).getBytes(StandardCharsets.UTF_8), json, false)));
        assertEquals(1009, result.error.meta.code);
        assertEquals("Went wrong", result.error.meta.debugMessage);
        assertTrue(result.error.isErrorResponseAvailable());

        result.error = null;
        result.done = false;
        // A VolleyError without a network response has no body to parse, so done is set and the
        // error stays null.
        callback.onErrorResponse(new VolleyError("timeout"));
        assertTrue("a failure without a body gives null", result.done && result.error == null);

        Notification[] seen = new Notification[1];
        // The observer catches the delink notification; code 2002 under status 403 goes there, and
        // the caller's result is not touched.
        NotificationManager.getInstance().addObserver(Notification.DEVICE_DEELINKED, (n, data) -> seen[0] = n);
        result.done = false;
        callback.onErrorResponse(new VolleyError(new NetworkResponse(403,
                String.format(body, 2002).getBytes(StandardCharsets.UTF_8), json, false)));
        assertEquals(Notification.DEVICE_DEELINKED, seen[0]);
        assertFalse("the caller is not told of a delink", result.done);
        assertNull(result.error);
    }
}
