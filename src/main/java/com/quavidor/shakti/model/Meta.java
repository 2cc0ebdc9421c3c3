/*
 * Gson maps each key onto a public field. Only code and currentDate have getters, and popupData is
 * parsed into an OfferMessageDataResponse.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "meta" object of every response, success (GenericResponse) or error (ErrorResponse).
 */
public class Meta {

    @SerializedName("debugMessage")
    public String debugMessage;

    @SerializedName("errorMessage")
    public String errorMessage;

    @SerializedName("currentDate")
    public String currentDate;

    /**
     * Primitive int, so it reads as 0 when the key is absent.
     */
    @SerializedName("code")
    public int code;

    @SerializedName("popupData")
    public OfferMessageDataResponse offerDetails;

    public int getCode() {
        return code;
    }

    public String getCurrentDate() {
        return currentDate;
    }
}
