/*
 * User holds an account profile: name, contact details, Google and Facebook ids, and trial, gift,
 * guest and subscription flags. Only status and state can change after the fields are filled.
 * Timestamps and expiries are kept as raw strings and are not parsed here.
 */
package com.quavidor.shakti.model;

public class User {


    public String getGoogleId() {
        return googleId;
    }

    public String getUsername() {
        return username;
    }

    public String getGender() {
        return gender;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String get_id() {
        return _id;
    }

    /**
     * Primitive, so it is 0 when the value was never set.
     */
    public int getTrialDays() {
        return trialDays;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    /**
     * trialExpiry and subscriptionExpiry are separate strings; nothing here relates them to
     * trialDays or subscribed.
     */
    public String getTrialExpiry() {
        return trialExpiry;
    }

    public boolean getSubscribed() {
        return subscribed;
    }

    /**
     * Boxes the primitive firstLogin, so the result is never null and is false when unset.
     */
    public Boolean getFirstLogin() {
        return firstLogin;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isFirstiOSDevice() {
        return firstiOSDevice;
    }

    public boolean isSpecialTrial() {
        return specialTrial;
    }

    public boolean isTrialAvailed() {
        return isTrialAvailed;
    }

    public String getCity() {
        return city;
    }

    public boolean isTempPassword() {
        return isTempPassword;
    }

    /**
     * isGuest is a primitive, so it is false unless set.
     */
    public boolean isGuest(){
        return isGuest;
    }

    public String getSubscriptionExpiry() {
        return subscriptionExpiry;
    }

    /**
     * giftAvailed and isGift are separate flags. This method returns giftAvailed, while
     * isGiftAvailable returns isGift.
     */
    public boolean isGiftAvailed() {
        return giftAvailed;
    }

    public boolean isGiftAvailable() {
        return isGift;
    }

    public String getState() {
        return state;
    }

    private String state;

    public void setState(String state){
        this.state = state;
    }

    private boolean isGuest;

    private String googleId;
    private String subscriptionExpiry;
    private String _id;

    private String username;

    private String status;

    private String name;

    private String profilePic;

    private String phone;

    private boolean isGift;
    private boolean isTempPassword;

    private String email;

    private String facebookId;

    private String gender;

    private int trialDays;
    private boolean isTrialAvailed;

    private String createdTimestamp;

    private String trialExpiry;

    private String language;

    private boolean subscribed;

    private boolean firstLogin;
    private boolean giftAvailed;

    private boolean firstiOSDevice;

    private boolean specialTrial;

    private String city;
}
