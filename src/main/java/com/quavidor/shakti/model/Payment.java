package com.quavidor.shakti.model;

/**
 * One payment mode of the plan screen, with an optional offer line and its "know more" link.
 */
public class Payment {
    private String text;
    private String tag;
    private String offerMessage;
    /**
     * Optional: null when this payment mode carries no offer line.
     */
    private String offerMessageKnowmoreUrl;

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }

    public String getOfferMessage() {
        return offerMessage;
    }

    public String getOfferMessageKnowmoreUrl() {
        return offerMessageKnowmoreUrl;
    }
}
