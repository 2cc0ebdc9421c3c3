package com.quavidor.shakti.model;

/**
 * Profile details returned by /users/{id} and by the profile upload.
 */
public class ProfilePicData {
    private String name;
    private String state;
    private String profilePic;
    /**
     * A string as sent; nothing here parses it as a number.
     */
    private String subscriptionLeft;

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getSubscriptionLeft() {
        return subscriptionLeft;
    }
}
