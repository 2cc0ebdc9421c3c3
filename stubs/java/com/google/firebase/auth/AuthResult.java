package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's sign-in result: the user who signed in.
 */
public class AuthResult {

    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    /**
     * Firebase's AuthResult is an interface with more getters than this one.
     */
    public FirebaseUser getUser() {
        return mUser;
    }
}
