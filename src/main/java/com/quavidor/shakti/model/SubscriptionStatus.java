/*
 * SubscriptionStatus describes one subscription record. It holds the payment mode, user, fee and
 * currency as text, created and expiry timestamps as strings, plan text, popup data and two
 * separate auto-renewal flags. Only status and showConsentPopup have setters.
 */
package com.quavidor.shakti.model;

public class SubscriptionStatus {

    public String get_id() {
        return _id;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getUser() {
        return user;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getFee() {
        return fee;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Returns expiryTimestamp; the getter and the field have different names.
     */
    public String getExpireTimestamp() {
        return expiryTimestamp;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns autoRenewStatus, which is a different field from the autorenewal flag behind
     * isAutorenewal, so the two can disagree.
     */
    public boolean getAutoRenewal() {
        return autoRenewStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String _id;

    private String paymentMode;

    private String user;

    private String createdTimestamp;

    private String fee;

    private String currency;

    private String expiryTimestamp;

    private String type;

    private boolean autoRenewStatus;

    private String status;

    private String planText;

    private String oldSubscriptionExpiryDate;

    private OfferMessageDataResponse popupData;

    private boolean autorenewal;

    /**
     * Kept as a String, not as a boolean like the other flags.
     */
    private String showConsentPopup;

    public boolean isAutorenewal() {
        return autorenewal;
    }

    public String getShowConsentPopup() {
        return showConsentPopup;
    }

    public void setShowConsentPopup(String showConsentPopup) {
        this.showConsentPopup = showConsentPopup;
    }

    public String getPlanText() {
        return planText;
    }

    public String getOldSubscriptionExpiryDate() {
        return oldSubscriptionExpiryDate;
    }

    public OfferMessageDataResponse getPopupData() {
        return popupData;
    }
}
