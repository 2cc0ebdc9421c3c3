/*
 * Volley request that turns a response body into an object of a given reflected type, using the
 * Deserializer's Gson with the media adapter, and also records account state from response
 * headers. Three constructors cover a plain request, a form-parameter request and a multipart
 * upload. Only the upload constructor builds a multipart entity, and getBody and
 * getBodyContentType switch to it whenever a file is set. While parsing, the status, subscription
 * and category-date headers are written to app storage through Utils before the body is
 * deserialized. A repeated category date with cached categories ends the parse early with an error
 * result.
 */
package com.quavidor.shakti.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.quavidor.shakti.DevoteApplication;
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class GsonRequest<T> extends Request<T> {
    private static final String PROTOCOL_CHARSET_DEFAULT = "UTF-8";
    private static final String TAG = "GSON";
    private final Response.Listener<T> listener;
    private final Map<String, String> headers;
    private Type type;
    private String mRequestBody;

    /**
     * Created for every request, but only filled and sent when a file is present.
     */
    private MultipartEntity entity = new MultipartEntity();
    private Map<String, String> parameters = null;
    private File file = null;
    private String fileParamName;

    /**
     * Multipart upload constructor. Params and headers must be non-null, because both are logged
     * and buildMultipartEntity iterates params.
     */
    public GsonRequest(int method, File file, String fileParamName, String url, Type type, Map<String, String> params, Map<String, String> headers, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.file = file;
        this.type = type;
        this.headers = headers;
        this.listener = listener;
        this.parameters = params;
        this.fileParamName = fileParamName;

        // Called only after the fields are set, because it reads file, fileParamName and
        // parameters.
        buildMultipartEntity();

        Log.d(TAG, "Request URL: " + url);
        Log.d(TAG, params.toString());
        Log.d(TAG, headers.toString());
    }

    /**
     * Plain constructor. Parameters stays null, so getParams falls back to Volley's default.
     * Headers must be non-null for the log call.
     */
    public GsonRequest(int method, String url, Type type, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.type = type;
        this.headers = headers;
        this.listener = listener;

        Log.d(TAG, "Request URL: " + url);
        Log.d(TAG, headers.toString());

    }

    /**
     * Form constructor. With no file, Volley's default getBody encodes whatever getParams returns,
     * here the params map.
     */
    public GsonRequest(int method, String url, Type type, Map<String, String> params, Map<String, String> headers, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.type = type;
        this.headers = headers;
        this.listener = listener;
        this.parameters = params;

        Log.d(TAG, "Request URL: " + url);
        Log.d(TAG, params.toString());
        Log.d(TAG, headers.toString());
    }


    /**
     * Adds the file part under fileParamName when present, then one text part per parameter. If an
     * encoding exception is thrown, the remaining parameters are skipped and only a log line is
     * written.
     */
    private void buildMultipartEntity() {
        if (file != null) {
            entity.addPart(fileParamName, new FileBody(file));
        }

        try {
            for (String key : parameters.keySet()) {
                entity.addPart(key, new StringBody(parameters.get(key)));
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    @Override
    public String getBodyContentType() {
        // The multipart content type carries the generated boundary, so it has to come from the
        // same entity that writes the body.
        if (file != null) {
            return entity.getContentType().getValue();
        } else {
            return super.getBodyContentType();
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (file != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // On an IOException only a log line is written, and whatever bytes reached the
                // stream are still returned.
                entity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }
            return bos.toByteArray();
        } else {
            return super.getBody();
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (parameters == null) {
            return super.getParams();
        } else {
            return parameters;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers != null) {
            Log.d(TAG, "Headers : " + headers.toString());
        }
        // A null headers map falls back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        if (response != null) {
            Log.d(TAG, "response = " + response.toString());
        }
        // Null is passed on as well, for example when the body is JSON null or the adapter returns
        // null for an unknown media type.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the response's Content-Type header.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            Map<String, String> headers = response.headers;
            String requestSubcriptionStatus = headers.get("subscribed");
            String requestUserStatus = headers.get("status");

            //update app free flag
            Utils.setAppFree(DevoteApplication.getContext(),true);

            //update user status free/premium
            if (headers.containsKey("status")) {
                // The status header is stored as its raw string value.
                Utils.setUserStatus(DevoteApplication.getContext(), String.valueOf(headers.get("status")));
            }
            //update user subscription status and expiry date
            if (headers.containsKey("subscribed")) {
                // Boolean.valueOf yields true only for the text "true", ignoring case.
                Utils.setIsUserSubscribed(DevoteApplication.getContext(), Boolean.valueOf(headers.get("subscribed")));

                // An expiry date is stored only for the exact value "subscribed", converted from
                // the subscriptionExpiry header by Utils.getStartDate.
                if (headers.get("subscribed").equals("subscribed")) {
                    Utils.setSubscriptionExpiryDate(DevoteApplication.getContext(), Utils.getStartDate(headers.get("subscriptionExpiry")));
                }
            }
            //update the user category data
            if (headers.containsKey("categoryLastModified")) {
                String categoryLastModifiedDate = headers.get("categoryLastModified");
                String lastCategoryDate = Utils.getCategoryLastModifiedDate(DevoteApplication.getContext());
                // When the server's categoryLastModified equals the stored date and cached
                // categories exist, parsing ends with a "No data" error, so the caller's error
                // listener fires and the body is not parsed.
                if (lastCategoryDate != null && lastCategoryDate.equals(categoryLastModifiedDate)) {
                    ArrayList<CategoryListResponse> userCategories= Utils.getCategoryResponse(DevoteApplication.getContext());
                    if(userCategories != null && userCategories.size() != 0){
                        return Response.error(new VolleyError("No data"));
                    }
                }
                // Reached when the date differs, no date was stored, or the cache is empty. The
                // new date is saved before the body is parsed, so a later parse failure still
                // leaves it stored.
                Utils.setCategoryLastModifiedDate(DevoteApplication.getContext(), categoryLastModifiedDate);
            }

            Log.d(TAG, "Json from response = " + json);
            // A new Deserializer builds a fresh Gson with the MediaModel adapter on each call. The
            // cache entry comes from the response's cache headers.
            return Response.success(new Deserializer<T>().fromJSON(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Malformed JSON for the target type becomes a ParseError, which goes to the error
            // listener.
            return Response.error(new ParseError(e));
        }
    }
}
