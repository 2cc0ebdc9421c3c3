/*
 * Extends the Gson-based request so a caller also receives the raw response headers. After the
 * parent parses the body, the optional header listener is handed the headers, and then the parsed
 * result is returned unchanged.
 */
package com.quavidor.shakti.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.lang.reflect.Type;
import java.util.Map;

public class CustomHeadRequest<T> extends GsonRequest<T> {

    public interface HeaderListener {
        void onSuccess(Map<String, String> headers);
    }

    private HeaderListener mHeaderListener;

    public CustomHeadRequest(int method, String url, Type type,
                             Map<String, String> headers, Response.Listener<T> listener,
                             Response.ErrorListener errorListener, HeaderListener headerListener) {
        super(method, url, type, headers, listener, errorListener);
        this.mHeaderListener = headerListener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsedResponse = super.parseNetworkResponse(response);
        // The listener runs on Volley's worker thread during parsing, before delivery, and it is
        // called even when the parent returned an error result.
        if (mHeaderListener != null) {
            mHeaderListener.onSuccess(response.headers);
        }
        return parsedResponse;
    }
}
