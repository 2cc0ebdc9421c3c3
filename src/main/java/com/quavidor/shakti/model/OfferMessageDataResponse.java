package com.quavidor.shakti.model;

/**
 * Offer popup sent in "popupData": the message in English and Hindi and how many days to wait
 * before showing it again.
 */
public class OfferMessageDataResponse {
    /**
     * Number of days; Gson leaves 0 when the key is absent.
     */
    private int popupDaysInterval;
    private String popupMessage;
    /**
     * The underscore name is the JSON key; keep it as it stands.
     */
    private String popupMessage_hi;

    public int getPopupDaysInterval() {
        return popupDaysInterval;
    }

    public String getPopupMessage() {
        return popupMessage;
    }

    public String getPopupMessage_hi() {
        return popupMessage_hi;
    }
}
