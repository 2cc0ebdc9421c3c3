/*
 * Turns an error JSON body into a Meta. Gson parses the body into a temporary ErrorResponse, and
 * its meta is copied over. Parse failures are printed and swallowed, which leaves meta null, so
 * callers should check isErrorResponseAvailable before reading meta.
 */
package com.quavidor.shakti.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse {
    @SerializedName("meta")
    public Meta meta;

    public ErrorResponse(JSONObject object) {
        try {
            parseResponse(object);
        } catch (JSONException | JsonSyntaxException | IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    private void parseResponse(JSONObject object) throws JSONException, JsonSyntaxException, IllegalStateException {
        Type type = new TypeToken<ErrorResponse>() {
        }.getType();
        ErrorResponse errorResponse = new Gson().fromJson(object.toString(), type);
        initData(errorResponse);

    }

    public boolean isErrorResponseAvailable() {
        // True only when meta exists and both debugMessage and errorMessage are non-empty. A body
        // with just one of them counts as unavailable.
        return meta != null && !TextUtils.isEmpty(meta.debugMessage) && !TextUtils.isEmpty(meta.errorMessage);
    }

    private void initData(ErrorResponse errorResponse) {
        this.meta = errorResponse.meta;
    }
}
