/*
 * Contract for handing a status code, JSON body and headers to a parser.
 */
package com.quavidor.shakti.network;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface IParserResponseModel {
    public void parseResponse(int statusCode, JSONObject response, Map<String, String> headers) throws JSONException;

}
