/*
 * Callbacks a login screen uses to ask its host to sign in or out through several providers, and
 * to open the home screen with new-user and login flags and an int login type.
 */
package com.quavidor.shakti.ui.interfaces;

public interface LoginFragmentListener {
    void loginWithFacebook();
    void loginWithGoogle();
    void logoutFromGooglePlus();
    void logoutFromFacebook();
    void launchHomeScreen(boolean isNewUser, boolean withLogin,int loginType);
    void loginWithAccountKitEmail();
    void loginWithAccountKitMobile();
    void loginWithAccountKitExistingToken();
    void logoutFromAccountKit();
}
