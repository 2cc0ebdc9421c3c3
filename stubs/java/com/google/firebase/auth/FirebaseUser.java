package com.google.firebase.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Firebase Auth's signed-in user: the account FirebaseAuth made from what the user
 * entered (a phone number or an email address), with its id token.
 */
public class FirebaseUser {

    private final String mUid;
    private final String mEmail;
    private final String mPhoneNumber;
    private final String mIdToken;

    /**
     * Firebase's FirebaseUser is abstract, but here FirebaseAuth builds it directly.
     */
    FirebaseUser(String uid, String email, String phoneNumber, String idToken) {
        mUid = uid;
        mEmail = email;
        mPhoneNumber = phoneNumber;
        mIdToken = idToken;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * The user's token as the JSON the app reads its "access_token" member from.
     */
    public String zzf() {
        try {
            return new JSONObject().put("access_token", mIdToken).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
