/*
 * Adapts Volley's success and error listeners to a ResponseCallback. Successes pass straight
 * through. On errors, the user-status and subscription headers are stored first, then the server's
 * JSON body, if any, is parsed into an ErrorResponse. Two meta codes are broadcast through
 * NotificationManager instead of reaching the caller.
 */
package com.quavidor.shakti.network;

import android.os.Bundle;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavidor.shakti.DevoteApplication;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyCallback<T> implements Response.Listener<T>, Response.ErrorListener {
    private ResponseCallback<T> mCallback;
    /**
     * Meta codes that raise app-wide notifications instead of the per-request failure callback.
     */
    private static final int ERROR_CODE_DELINK = 2002;
    private static final int ERROR_CODE_MANDATORY_APP_UPDATE = 2003;


    public VolleyCallback(ResponseCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onResponse(T response) {
        mCallback.success(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ErrorResponse errorResponse = getParsedVolleyError(error);
        // For the de-link and mandatory-update codes, mCallback.failure is not called, so the
        // requesting caller gets no result. Observers receive the error title and message in the
        // bundle.
        if (errorResponse != null && errorResponse.meta != null && errorResponse.meta.code == ERROR_CODE_DELINK) {
            Bundle errorParamsBundle = new Bundle();
            errorParamsBundle.putString("Error_title", errorResponse.meta.errorMessage);
            errorParamsBundle.putString("Error_Message", errorResponse.meta.debugMessage);
            NotificationManager.getInstance().notifyObservers(Notification.DEVICE_DEELINKED, errorParamsBundle);
        } else if (errorResponse != null && errorResponse.meta != null && errorResponse.meta.code == ERROR_CODE_MANDATORY_APP_UPDATE) {
            Bundle errorParamsBundle = new Bundle();
            errorParamsBundle.putString("Error_Message", errorResponse.meta.debugMessage);
            errorParamsBundle.putString("Error_title", errorResponse.meta.errorMessage);
            NotificationManager.getInstance().notifyObservers(Notification.MANDATORY_APP_UPDATE, errorParamsBundle);
        } else {
            // errorResponse can be null here, for example after a timeout with no network
            // response, or when the body is not a JSON object.
            mCallback.failure(errorResponse);
        }
    }

    /**
     * Parse for "VolleyError" and fetches {@link ErrorResponse}, if any
     *
     * @param volleyError - The error to be parsed
     * @return Error returned by server, or null if there is none or it can't be parsed
     */
    private ErrorResponse getParsedVolleyError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        // A missing response or body means a connection-level error, and no header updates are
        // made.
        if (networkResponse == null || networkResponse.data == null) {
            return null;
        }

        try {
            Map<String, String> headers = networkResponse.headers;
            String requestSubcriptionStatus = headers.get("subscribed");
            String requestUserStatus = headers.get("status");

            //update the user status free/premium
            if (headers.containsKey("status")) {
                // Mirrors the header handling in GsonRequest.parseNetworkResponse, so error
                // responses also refresh the stored status and subscription.
                Utils.setUserStatus(DevoteApplication.getContext(), String.valueOf(headers.get("status")));
            }
            //update, expiry date and  whether user is subscribed or not
            if (headers.containsKey("subscribed")) {
                Utils.setIsUserSubscribed(DevoteApplication.getContext(), Boolean.parseBoolean(headers.get("subscribed")));
                if (Objects.equals(headers.get("subscribed"), "subscribed")) {
                    Utils.setSubscriptionExpiryDate(DevoteApplication.getContext(), Utils.getStartDate(headers.get("subscriptionExpiry")));
                }
            }
            return getParsedData(networkResponse);
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that is not valid JSON, such as an HTML error page, yields null instead of an
            // ErrorResponse.
            return null;
        }
    }

    private ErrorResponse getParsedData(NetworkResponse networkResponse) throws UnsupportedEncodingException, JSONException {
        // Decodes the body with the charset from the Content-Type header, then requires the text
        // to be a JSON object.
        String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
        JSONObject responseJSON = new JSONObject(json);
        return new ErrorResponse(responseJSON);
    }
}
