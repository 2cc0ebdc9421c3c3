/*
 * Runs the sign-in screen: phone and email sign-in are handed to the host through
 * LoginFragmentListener, Google and Facebook tokens are sent to the backend through
 * NetworkManager, and a skip button goes straight to the home screen. A valid response is written
 * into shared preferences, analytics events are logged, and the host is asked to launch home. When
 * the server reports too many linked devices, a delink dialog offers to open
 * MyLinkedDevicesFragment or to log out. A later LOGIN_DEVICES_DELINK notification retries or
 * abandons the attempt using the shared fields mLoginType, mSocialAccessToken and mExtraParams.
 * onAttach must succeed before any click or network callback, because nearly every path calls the
 * listener it stores.
 */
package com.quavidor.shakti.ui.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavidor.shakti.DevoteApplication;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CustomProgressDialog;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.model.AccountKitLoginResponse;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.FacebookLoginResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.GooglePlusLoginResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.interfaces.LoginFragmentListener;
import com.quavidor.shakti.ui.mylinkeddevices.MyLinkedDevicesFragment;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A single click handler serves all five buttons by switching on the view id; further login
 * buttons also need a case in onClick and a line in setEventListeners.
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SignInFragment.class.getSimpleName();
    private Button mLoginButton;
    private Button mGoogleLoginButton;
    /**
     * The host context, cast in onAttach; every provider sign-in and logout request goes through
     * it.
     */
    private LoginFragmentListener mLoginFragmentListener;
    /**
     * The SDK's own login button, pressed from code via performClick when btn_fb_login is tapped,
     * so the callback registered in initFacebook receives the result.
     */
    private LoginButton mFBLoginButton;
    private FirebaseAuth mAuth;
    private String mCsrfCode;
    private CustomProgressDialog mProgressDialog;
    /**
     * Starts as "" and holds "phone", "email", "facebook" or "google" once an attempt starts;
     * logout(), the delink dialog buttons and update() switch on it, and "" matches none of their
     * cases.
     */
    private String mLoginType="";
    /**
     * The provider token of the latest attempt, kept so that update() can resend the same login
     * after the user delinks a device.
     */
    private String mSocialAccessToken;
    private LinearLayout mSkipSignIn;
    /**
     * Extra request parameters for the Firebase login; doFirebaseLogin replaces the map, and
     * update() rebuilds it from the current Firebase user when it is null or empty.
     */
    Map<String,String> mExtraParams=new HashMap<>();
    //Receives the Facebook login results forwarded from onActivityResult
    private CallbackManager mCallbackManager;
    private LinearLayout mEmailLoginButton;
    private LinearLayout mMobileLoginButton;


    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay
     * even though it does nothing.
     */
    public SignInFragment() {

    }

    /**
     * Fails fast when attached to a host that does not implement LoginFragmentListener; the
     * rethrown ClassCastException names the offending context.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mLoginFragmentListener = (LoginFragmentListener) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context + " must implement LoginFragmentListener");
        }
    }


    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    /**
     * Shows the delink alert from the extras, then logs out of the Account Kit and Facebook
     * sessions; performLogOut makes no Google logout call.
     */
    @Override
    protected void onDeviceDeeLinked(Bundle extras) {
        handelDeviceDeLinked(extras);
        performLogOut();
    }

    /**
     * The order matters: the CallbackManager must exist before initFacebook registers the callback
     * on it, and initView must find the buttons before setEventListeners attaches listeners to
     * them, or either step dereferences null.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mAuth=FirebaseAuth.getInstance();
        mCallbackManager = CallbackManager.Factory.create();
        initFacebook(view);
        initView(view);
        setEventListeners();

        return view;
    }

    private void initFacebook(View view) {
        mFBLoginButton=view.findViewById(R.id.btn_fb_login_old);
        // Asks Facebook for the email and public profile permissions only.
        mFBLoginButton.setPermissions(Arrays.asList("email", "public_profile"));
        // Binding the button to this fragment makes the SDK start its login activity from here, so
        // the result arrives in this fragment's onActivityResult.
        mFBLoginButton.setFragment(this);
        mFBLoginButton.registerCallback(mCallbackManager,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
            }
        });
    }

    private void initView(View view) {
        mMobileLoginButton= view.findViewById(R.id.login_with_mobile_button);
        mEmailLoginButton=view.findViewById(R.id.login_with_email_button);
        mLoginButton=view.findViewById(R.id.btn_fb_login);
        mGoogleLoginButton=view.findViewById(R.id.btn_google_signin);
        mSkipSignIn=view.findViewById(R.id.skip_sign_in_button);
        // One progress dialog per created view, shown and hidden through showProgressDialog and
        // dismissDialog.
        mProgressDialog=new CustomProgressDialog(getActivity());
    }

    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        // Passes the raw token string; performFacebookLogin then checks connectivity and emptiness
        // before any request.
        performFacebookLogin(token.getToken());
    }



    private void setEventListeners(){
        mMobileLoginButton.setOnClickListener(this);
        mEmailLoginButton.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mGoogleLoginButton.setOnClickListener(this);
        mSkipSignIn.setOnClickListener(this);
    }

    /**
     * Mobile, email and Google check connectivity before calling the host, and show an upper-cased
     * "login failed" alert otherwise. Facebook has no check here because performFacebookLogin
     * checks once the SDK returns a token.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_with_mobile_button :
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    mLoginFragmentListener.loginWithAccountKitMobile();
                } else {
                    showMessage(getString(R.string.login_failed_header).toUpperCase(),getString(R.string.check_internet_connection_try_again));
                }
                break;
            case R.id.login_with_email_button :
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    mLoginFragmentListener.loginWithAccountKitEmail();
                } else {
                    showMessage(getString(R.string.login_failed_header).toUpperCase(),getString(R.string.check_internet_connection_try_again));
                }
                break;
            case R.id.btn_fb_login:
                // Forwards the tap to the hidden SDK button so that its permission and callback
                // setup apply.
                mFBLoginButton.performClick();
                break;
            case R.id.btn_google_signin:
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    mLoginFragmentListener.loginWithGoogle();
                } else {
                    showMessage(getString(R.string.login_failed_header).toUpperCase(),getString(R.string.check_internet_connection_try_again));
                }
                break;
            case R.id.skip_sign_in_button :
                // Marks the login as skipped, then launches home with the first-login flag,
                // "New_device" flag and trial days stored by an earlier session.
                Utils.setIsLoginSkipped(getActivity(),true);
                launchHomeScreen(Utils.getIsFirstLogin(getActivity()), PreferenceUtils.getBooleanFromSharedPreference(getActivity(), "New_device"), Utils.getTrialDays(getActivity()));
                break;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook SDK never learns the login activity's result and
        // the FacebookCallback never fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Records the type, token and parameters in fields before the request so update() can repeat
     * the exact call after a delink. The login type preference is saved before the outcome is
     * known.
     */
    public void doFirebaseLogin(String loginType,Map<String,String> data,String socialAccessToken) {
        mLoginType=loginType;
        mSocialAccessToken=socialAccessToken;
        mExtraParams=data;
        showProgressDialog(getString(R.string.logging_in));
        Utils.setLoginType(getActivity(), mLoginType);
        NetworkManager.getInstance(getActivity()).performFirebaseLogin(loginType,requireActivity(),mExtraParams, socialAccessToken, new ResponseCallback<GenericResponse<AccountKitLoginResponse>>() {
            @Override
            public void success(GenericResponse<AccountKitLoginResponse> response) {
                // The reply can arrive after the fragment is detached; getString and the dialogs
                // need an attached fragment, so such replies are dropped.
                if (!isAdded()) {
                    return;
                }
                if (response != null && response.isValidResponse()) {
                    // Too many devices: the response is passed in the Account Kit slot of
                    // showDeviceDeLinkDialog so its token and user id can be read there; the
                    // dialog appears only when a delink message is present.
                    if (response.getData() != null && response.getData().isMaxDeviceConnected()) {
                        if (response.getData().getDelinkMessage() != null) {
                            showDeviceDeLinkDialog(response.getData().getDelinkHeader(), response.getData().getDelinkMessage(), null, null, response);
                        }
                    } else {
                        accountKitLogin(loginType,response);
                    }
                } else {
                    // An invalid success reply is treated as failure: dismiss the progress dialog,
                    // show the generic alert, and end the Account Kit session.
                    dismissDialog();
                    //have login failed.. notify.
                    showMessage(getString(R.string.sign_in_label), getString(R.string.sign_in_failed));
                    mLoginFragmentListener.logoutFromAccountKit();
                }
            }

            @Override
            public void failure(ErrorResponse response) {
                if (!isAdded()) {
                    return;
                }
                // handleSignInFailure also runs logout(), which picks the provider from the
                // mLoginType set above; the analytics event carries an empty user id and false for
                // new device.
                dismissDialog();
                handleSignInFailure(response);
                //have login failed.. notify.
                sendLoginEvent("phone", "Failure",false,"");
            }
        }, TAG);
    }

    /**
     * Dismisses the progress dialog before the success handling, so a failure alert shown there is
     * not hidden behind it.
     */
    private void accountKitLogin(String loginType,GenericResponse<AccountKitLoginResponse> response) {
        dismissDialog();
        handleAccountKitSignInSuccess(loginType,response);
    }

    /**
     * The server's meta current date becomes the stored loginTime. For phone logins the user's
     * phone number is also kept under "account_kit_logged_in_mobile_number", only when non-empty.
     */
    private void handleAccountKitSignInSuccess(String loginType,GenericResponse<AccountKitLoginResponse> response) {
        if (response != null && response.isValidResponse()) {
            //have login success.. notify.
            saveAccountKitLoginUserData(response.getData(), response.getMeta().getCurrentDate());
           if (response.getData() != null && loginType.equals("phone")) {
                String phoneNumber = response.getData().getUser().getPhone();
                if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
                    PreferenceUtils.saveStringIntoSharedPreference(getActivity(), "account_kit_logged_in_mobile_number", phoneNumber);
                }
            }

            //do login success
            sendLoginEvent(loginType, "Success", response.getData().getIsNewDevice(), response.getData().getUser().get_id());
            // The second analytics call, made only on successful sign-ins.
            logAppsFlyerEvent(loginType);
            if (response.getData() != null)
                launchHomeScreen(response.getData().getUser().getFirstLogin(), response.getData().getIsNewDevice(), response.getData().getUser().getTrialDays());
        } else {
            //hide progress dialog
            showMessage(getString(R.string.sign_in_label),getString(R.string.sign_in_failed));

            if (response != null && response.getData() != null) {
                //have login failed.. notify.
                sendLoginEvent(loginType, "Failure", response.getData().getIsNewDevice(), response.getData().getUser().get_id());
            }
        }
    }

    /**
     * Logs out first so no half-finished session remains, then shows the server's errorMessage as
     * the title and debugMessage as the body when meta is present, or the generic sign-in failure
     * text otherwise.
     */
    private void handleSignInFailure(ErrorResponse error) {
        logout();
        if (error != null && error.meta != null) {
            showMessage(error.meta.errorMessage, error.meta.debugMessage);
        } else {
            showMessage(getString(R.string.sign_in_label),getString(R.string.sign_in_failed));
        }
    }


    /**
     * The host may be absent, so the null check guards the launch; the progress dialog is
     * dismissed whether or not the launch happens.
     */
    private void launchHomeScreen(boolean isFirstLogin, boolean isNewDevice, int trialDays) {
        if (mLoginFragmentListener != null)
            mLoginFragmentListener.launchHomeScreen(isFirstLogin, isNewDevice,trialDays);
        dismissDialog();
    }


    /**
     * Dismisses the progress dialog first, then shows the alert only while an activity exists and
     * the fragment is visible; otherwise the message is dropped without any notice.
     */
    public void showMessage(String title, String message) {
        dismissDialog();
        if(getActivity()!=null && isVisible())
            mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                @Override
                public void onPositiveAction() {

                }
            } , null,true);
    }


    /**
     * An activity is required because the save step reads preferences through getActivity(); a
     * null response leaves the screen unchanged.
     */
    public void googlePlusLoginSuccess(GooglePlusLoginResponse loginResponse, String loginTime) {
        if (getActivity() != null) {
            if (loginResponse != null) {
                saveGooglePlusLoginData(loginResponse, loginTime);
                launchHomeScreen(loginResponse.getUser().getFirstLogin(), loginResponse.isNewDevice(),loginResponse.getUser().getTrialDays());
                dismissDialog();
            }
        }
    }

    /**
     * Home is launched with getIsNewDeviceLinked as the new-device flag, while the "New_device"
     * preference written in saveFacebookLoginData comes from isNewDevice.
     */
    public void facebookLoginSuccess(GenericResponse<FacebookLoginResponse> loginResponse, String loginTime) {
        if (getActivity() != null) {
            if (loginResponse.getData() != null) {
                saveFacebookLoginData(loginResponse.getData(), loginTime);
                launchHomeScreen(loginResponse.getData().getUser().getFirstLogin(),loginResponse.getData().getIsNewDeviceLinked(),loginResponse.getData().getUser().getTrialDays());
                dismissDialog();
            }
        }
    }

    /**
     * Writes the session tokens and profile into shared preferences. Optional fields are written
     * only when non-empty, so an empty value leaves whatever an earlier login stored. Tokens,
     * expiry and "New_device" are always written.
     */
    private void saveAccountKitLoginUserData(AccountKitLoginResponse loginResponse, String loginTime) {
        Utils.setIsGuestLoggedIn(getActivity(),false);
        if (!loginResponse.getUser().isGuest()) {
            Utils.setUserType(getActivity(), "user");
        } else {
            Utils.setUserType(getActivity(), "guest");
        }
        PreferenceUtils.removeCategoryLastModifiedDate(getActivity());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "access_token", loginResponse.getAccessToken());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "refreshToken", loginResponse.getRefreshToken());
        PreferenceUtils.saveLongIntoSharedPreference(getActivity().getApplicationContext(), "expires", loginResponse.getExpires());
        PreferenceUtils.saveBooleanIntoSharedPreference(getActivity().getApplicationContext(), "New_device", loginResponse.isNewDevice());
        if (loginResponse.getUser() != null && !TextUtils.isEmpty(loginResponse.getUser().getStatus())) {
            Utils.setUserStatus(DevoteApplication.getContext(), loginResponse.getUser().getStatus());
        }
        // The preferred language falls back to "en": "hi" is stored as "hi", while "unknown", an
        // empty string or null are all stored as "en".
        if (!TextUtils.isEmpty(loginResponse.getLanguagePrefered()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "languageSettings", (loginResponse.getLanguagePrefered().equals("unknown")) ? "en" : loginResponse.getLanguagePrefered());
        else
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "languageSettings", "en");
        if (!TextUtils.isEmpty(loginResponse.getUser().getName()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "name", loginResponse.getUser().getName());
        if (!TextUtils.isEmpty(loginResponse.getUser().getUsername()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "username", loginResponse.getUser().getUsername());
        if (!TextUtils.isEmpty(loginResponse.getUser().get_id()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "userId", loginResponse.getUser().get_id());
        if (!TextUtils.isEmpty(loginResponse.getUser().getProfilePic()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "profilePicUrl", loginResponse.getUser().getProfilePic());
        if (!TextUtils.isEmpty(loginTime))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "loginTime", loginTime);
        if (!TextUtils.isEmpty(loginResponse.getUser().getEmail()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "email", loginResponse.getUser().getEmail());
        if (loginResponse.getUser() != null && !TextUtils.isEmpty(loginResponse.getUser().getState()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "city", loginResponse.getUser().getState());

        // Set after the tokens and profile fields above have been written.
        PreferenceUtils.saveBooleanIntoSharedPreference(getActivity().getApplicationContext(), "isLoggedIn", true);
        // Utils.getStartDate turns the account's creation timestamp into the stored start date
        // string.
        String startDate = Utils.getStartDate(loginResponse.getUser().getCreatedTimestamp());
        boolean isUserSubscribed = loginResponse.getUser().getSubscribed();
        boolean isFirstLogin = loginResponse.getUser().getFirstLogin();
        Utils.setIsUserSubscribed(getActivity(), isUserSubscribed);
        Utils.setIsFirstLogin(getActivity(), isFirstLogin);
        Utils.setCreatedTimeStamp(getActivity(), startDate);
        Utils.setFirstIOSDevice(getActivity(), loginResponse.getUser().isFirstiOSDevice());
    }

    /**
     * Same layout as the Account Kit save, with these differences: userId, username, profilePicUrl
     * and loginTime are written unconditionally, and an empty email is stored as "", which clears
     * any earlier address.
     */
    private void saveFacebookLoginData(FacebookLoginResponse loginResponse, String loginTime) {
        Utils.setIsGuestLoggedIn(getActivity(),false);
        if (!loginResponse.getUser().isGuest()) {
            Utils.setUserType(getActivity(), "user");
        } else {
            Utils.setUserType(getActivity(), "guest");
        }
        PreferenceUtils.removeCategoryLastModifiedDate(getActivity());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "access_token", loginResponse.getAccessToken());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "refreshToken", loginResponse.getRefreshToken());
        PreferenceUtils.saveLongIntoSharedPreference(getActivity().getApplicationContext(), "expires", loginResponse.getExpires());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "userId", loginResponse.getUser().get_id());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "username", loginResponse.getUser().getUsername());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "profilePicUrl", loginResponse.getUser().getProfilePic());
        PreferenceUtils.saveBooleanIntoSharedPreference(getActivity().getApplicationContext(), "New_device", loginResponse.isNewDevice());
        if (loginResponse.getUser() != null && !TextUtils.isEmpty(loginResponse.getUser().getStatus())) {
            Utils.setUserStatus(DevoteApplication.getContext(), loginResponse.getUser().getStatus());
        }
        if (!TextUtils.isEmpty(loginResponse.getUser().getEmail())) {
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "email", loginResponse.getUser().getEmail());
        } else {
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "email", "");
        }
        if (!TextUtils.isEmpty(loginResponse.getUser().getName()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "name", loginResponse.getUser().getName());

        if (!TextUtils.isEmpty(loginResponse.getLanguagePrefered()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "languageSettings", (loginResponse.getLanguagePrefered().equals("unknown")) ? "en" : loginResponse.getLanguagePrefered());
        else
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "languageSettings", "en");

        if (loginResponse.getUser() != null && !TextUtils.isEmpty(loginResponse.getUser().getState()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "city", loginResponse.getUser().getState());

        PreferenceUtils.saveBooleanIntoSharedPreference(getActivity().getApplicationContext(), "isLoggedIn", true);
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "loginTime", loginTime);
        String startDate = Utils.getStartDate(loginResponse.getUser().getCreatedTimestamp());
        boolean isUserSubscribed = loginResponse.getUser().getSubscribed();
        boolean isFirstLogin = loginResponse.getUser().getFirstLogin();
        Utils.setIsUserSubscribed(getActivity(), isUserSubscribed);
        Utils.setIsFirstLogin(getActivity(), isFirstLogin);
        Utils.setCreatedTimeStamp(getActivity(), startDate);
        Utils.setFirstIOSDevice(getActivity(), loginResponse.getUser().isFirstiOSDevice());
    }

    /**
     * Same layout as the Facebook save, with the same unconditional writes for userId, username,
     * profilePicUrl and loginTime and the same clearing of an empty email.
     */
    private void saveGooglePlusLoginData(GooglePlusLoginResponse loginResponse, String loginTime) {
        Utils.setIsGuestLoggedIn(getActivity(),false);
        if (!loginResponse.getUser().isGuest()) {
            Utils.setUserType(getActivity(), "user");
        } else {
            Utils.setUserType(getActivity(), "guest");
        }
        PreferenceUtils.removeCategoryLastModifiedDate(getActivity());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "access_token", loginResponse.getAccessToken());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "refreshToken", loginResponse.getRefreshToken());
        PreferenceUtils.saveLongIntoSharedPreference(getActivity().getApplicationContext(), "expires", loginResponse.getExpires());
        PreferenceUtils.saveBooleanIntoSharedPreference(getActivity().getApplicationContext(), "New_device", loginResponse.isNewDevice());
        if (loginResponse.getUser() != null && !TextUtils.isEmpty(loginResponse.getUser().getStatus())) {
            Utils.setUserStatus(DevoteApplication.getContext(), loginResponse.getUser().getStatus());
        }
        if (!TextUtils.isEmpty(loginResponse.getLanguagePrefered()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "languageSettings", (loginResponse.getLanguagePrefered().equals("unknown")) ? "en" : loginResponse.getLanguagePrefered());
        else
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "languageSettings", "en");
        if (!TextUtils.isEmpty(loginResponse.getUser().getName()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "name", loginResponse.getUser().getName());

        if (!TextUtils.isEmpty(loginResponse.getUser().getEmail())) {
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "email", loginResponse.getUser().getEmail());
        } else {
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "email", "");
        }
        if (loginResponse.getUser() != null && !TextUtils.isEmpty(loginResponse.getUser().getState()))
            PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "city", loginResponse.getUser().getState());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "userId", loginResponse.getUser().get_id());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "username", loginResponse.getUser().getUsername());
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "profilePicUrl", loginResponse.getUser().getProfilePic());

        PreferenceUtils.saveBooleanIntoSharedPreference(getActivity().getApplicationContext(), "isLoggedIn", true);
        PreferenceUtils.saveStringIntoSharedPreference(getActivity().getApplicationContext(), "loginTime", loginTime);
        String startDate = Utils.getStartDate(loginResponse.getUser().getCreatedTimestamp());
        boolean isUserSubscribed = loginResponse.getUser().getSubscribed();
        boolean isFirstLogin = loginResponse.getUser().getFirstLogin();
        Utils.setIsUserSubscribed(getActivity(), isUserSubscribed);
        Utils.setCreatedTimeStamp(getActivity(), startDate);
        Utils.setFirstIOSDevice(getActivity(), loginResponse.getUser().isFirstiOSDevice());
    }

    /**
     * Showing a dialog on a finishing or absent activity can fail with a bad window token, so the
     * call is skipped in those states.
     */
    public void showProgressDialog(String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mProgressDialog != null) {
                mProgressDialog.showDialog(message);
            }
        }
    }

    /**
     * Guarded like showProgressDialog, so it can be called repeatedly and from any path, including
     * after an alert has already been shown.
     */
    private void dismissDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismissDialog();
            }
        }
    }

    /**
     * Asks before quitting: "yes" finishes the whole activity and "cancel" does nothing.
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            mFragmentInteractionListener.showAlert(getString(R.string.shakti), getString(R.string.do_you_want_quit), getString(R.string.yes), getString(R.string.cancel), new AlertDialogFragment.AlertPositiveActionListener() {
                @Override
                public void onPositiveAction() {
                    getActivity().finish();
                }
            }, new AlertDialogFragment.AlertNegativeActionListener() {
                @Override
                public void onNegativeAction() {

                }
            }, false);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Dismisses without the activity check so the dialog never outlives the fragment.
     */
    public void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissDialog();
        }
        super.onDestroy();
    }

    /**
     * The same dismissal again, covering a detach that happens without onDestroy.
     */
    public void onDetach() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissDialog();
        }
        super.onDetach();
    }

    /**
     * Checks connectivity before checking the token. Either failure shows an alert and ends the
     * Facebook session, so the SDK does not stay logged in without a backend session.
     */
    public void performFacebookLogin(String facebookAccessToken) {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            showMessage(getString(R.string.network_error),getString(R.string.check_internet_connection_try_again));
            mLoginFragmentListener.logoutFromFacebook();
        } else {
            if (TextUtils.isEmpty(facebookAccessToken)) {
                showMessage(getString(R.string.sign_in_label), getString(R.string.sign_in_failed));
                mLoginFragmentListener.logoutFromFacebook();
            } else {
                loginWithFacebook(facebookAccessToken);
            }
        }


    }

    /**
     * Stores the token for the delink retry in update(); unlike doFirebaseLogin it leaves
     * mLoginType unchanged until a reply arrives.
     */
    private void loginWithFacebook(String facebookAccessToken) {
        mSocialAccessToken=facebookAccessToken;
        showProgressDialog(getString(R.string.logging_in));
        NetworkManager.getInstance(getActivity()).performFacebookLogin(getActivity(), facebookAccessToken, new ResponseCallback<GenericResponse<FacebookLoginResponse>>() {
            @Override
            public void success(GenericResponse<FacebookLoginResponse> response) {
                if (!isAdded()) {
                    return;
                }
                handleFacebookLoginSuccess(response);
            }

            @Override
            public void failure(ErrorResponse response) {
                if (!isAdded()) {
                    return;
                }
                dismissDialog();
                handleSignInFailure(response);
                mLoginFragmentListener.logoutFromFacebook();
                //have login failed.. notify.
                sendLoginEvent("Facebook", "Failure",false,"");
            }
        }, TAG);

    }

    /**
     * Mirrors the Firebase reply handling: a max-device reply fills the Facebook slot of the
     * delink dialog, and only a normal valid reply saves the "facebook" login type preference.
     */
    private void handleFacebookLoginSuccess(GenericResponse<FacebookLoginResponse> response) {
        if (response != null && response.isValidResponse()) {
            if (response.getData() != null && response.getData().isMaxDeviceConnected()) {
                if (response.getData().getDelinkMessage() != null) {
                    showDeviceDeLinkDialog(response.getData().getDelinkHeader(), response.getData().getDelinkMessage(), response, null, null);
                }
            } else {
                Utils.setLoginType(getActivity(), "facebook");
                facebookLogin(response);
            }
        } else {
            dismissDialog();
            showMessage(getString(R.string.sign_in_label),getString(R.string.sign_in_failed));
            mLoginFragmentListener.logoutFromFacebook();
            if (response != null && response.getData() != null) {
                sendLoginEvent("Facebook", "Failure",response.getData().getIsNewDeviceLinked(), response.getData().getUser().get_id());
            }
        }
    }

    /**
     * Saves and launches home before logging the analytics events; the meta current date becomes
     * the login time.
     */
    private void facebookLogin(GenericResponse<FacebookLoginResponse> response) {
        facebookLoginSuccess(response, response.getMeta().getCurrentDate());
        sendLoginEvent("Facebook", "Success",response.getData().getIsNewDeviceLinked(), response.getData().getUser().get_id());
        logAppsFlyerEvent("Facebook");
    }

    /**
     * Adds MyLinkedDevicesFragment on top of this one and onto the back stack. It passes the token
     * and user id from the blocked login response so the device list can be managed before any
     * session is saved.
     */
    public void launchMyLinkedDevices(String accessToken, String userId) {
        mFragmentInteractionListener.loadFragment(R.id.fragment_container, MyLinkedDevicesFragment.create(accessToken, userId), null, R.anim.push_left_in, R.anim.push_right_out, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * An empty token fails at once only when launchSignInIntent is false. For example, (true, "")
     * with a network connection still calls loginWithGooglePlus(""), while (false, "") shows the
     * failure alert and logs out of Google.
     */
    public void performGooglePlusLogin(boolean launchSignInIntent, String gPlusAccessToken) {
        mSocialAccessToken=gPlusAccessToken;
        Log.d(TAG,"performGooglePlusLogin");
        if (!launchSignInIntent && TextUtils.isEmpty(gPlusAccessToken)) {
            showMessage(getString(R.string.sign_in_label), getString(R.string.sign_in_failed));
            mLoginFragmentListener.logoutFromGooglePlus();
        } else if (NetworkUtils.isNetworkConnected(getActivity())) {
            loginWithGooglePlus(gPlusAccessToken);
        } else {
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mLoginFragmentListener.logoutFromGooglePlus();
        }
    }

    /**
     * Unlike loginWithFacebook it does not store the token itself; performGooglePlusLogin has
     * already put it in mSocialAccessToken for a later retry.
     */
    private void loginWithGooglePlus(String gPlusAccessToken) {
        showProgressDialog(getString(R.string.logging_in));
        NetworkManager.getInstance(getActivity()).performGooglePlusLogin(getActivity(), gPlusAccessToken, new ResponseCallback<GenericResponse<GooglePlusLoginResponse>>() {
            @Override
            public void success(GenericResponse<GooglePlusLoginResponse> response) {
                if (!isAdded()) {
                    return;
                }
                handleGooglePlusLoginSuccess(response);
            }

            @Override
            public void failure(ErrorResponse response) {
                if (!isAdded()) {
                    return;
                }
                dismissDialog();
                handleSignInFailure(response);
                mLoginFragmentListener.logoutFromGooglePlus();
                sendLoginEvent("Google_Plus", "Failure",false,"");
            }
        }, TAG);
    }


    /**
     * The first block only logs what arrived; all decisions are made by the second check.
     */
    private void handleGooglePlusLoginSuccess(GenericResponse<GooglePlusLoginResponse> response) {
        Log.d(TAG,"Response = "+response);
        if (response != null) {
            if (response.isValidResponse()) {
                if (response.getData() != null) {
                    GooglePlusLoginResponse data = response.getData();
                    Log.d(TAG,"data = "+data);
                } else {
                    Log.d(TAG,"found null data");
                }
            } else {
                Log.d(TAG,"Found invalid response");
            }
        } else {
            Log.d(TAG,"Found null response");
        }

        if (response != null && response.isValidResponse()) {
            if (response.getData() != null && response.getData().isMaxDeviceConnected()) {
                if (response.getData().getDelinkMessage() != null) {
                    showDeviceDeLinkDialog(response.getData().getDelinkHeader(), response.getData().getDelinkMessage(), null, response,null);
                }
            } else {
                // The "google" login type is saved only on the normal path, not when the device
                // limit was hit.
                Utils.setLoginType(getActivity(), "google");
                googlePlusLogin(response);
            }
        } else {
            dismissDialog();
            showMessage(getString(R.string.sign_in_label),getString(R.string.sign_in_failed));
            mLoginFragmentListener.logoutFromGooglePlus();
            // Google failures always report false for new device and an empty user id, even when
            // data is present.
            sendLoginEvent("Google_Plus", "Failure",false,"");
        }
    }

    /**
     * Unlike the other providers, the new-device flag for the event comes from isNewDevice().
     */
    private void googlePlusLogin(GenericResponse<GooglePlusLoginResponse> response) {
        googlePlusLoginSuccess(response.getData(), response.getMeta().getCurrentDate());
        sendLoginEvent("Google_Plus", "Success",response.getData().isNewDevice(), response.getData().getUser().get_id());
        logAppsFlyerEvent("Google_Plus");
    }

    /**
     * Builds the Login event: "Status" is Success or Failure, "Type" the provider label, the
     * boolean is sent as "true" or "false", and the screen name is "Login_Tablet" or "Login_Phone"
     * depending on Utils.isTablet.
     */
    void sendLoginEvent(String loginType, String eventName,boolean isnewDevice,String userId) {
        HashMap<String, String> loginDetails = new HashMap<>();
        loginDetails.put("Status", eventName);
        loginDetails.put("Type", loginType);
        loginDetails.put("New Device Linked", String.valueOf(isnewDevice));
        loginDetails.put("User_ID", userId);


        String screenName = Utils.isTablet(getActivity()) ? "Login_Tablet" : "Login_Phone";

        DevoteTracker.get().logEvent("Login", screenName, "", loginDetails, false);

    }

    /**
     * Only the provider type is sent, under the same tablet or phone screen name as
     * sendLoginEvent.
     */
    private void logAppsFlyerEvent(String loginType){
        HashMap<String, Object> loginDetails = new HashMap<>();
        loginDetails.put("Type",loginType);
        String screenName = Utils.isTablet(getActivity()) ? "Login_Tablet" : "Login_Phone";
        DevoteTracker.get().logEventForAppsFlyer(getActivity(), screenName, loginDetails);
    }

    /**
     * A null bundle uses the one-argument alert, which falls back to "Session Expired"; otherwise
     * the title and message come from the "Error_title" and "Error_Message" extras.
     */
    private void handelDeviceDeLinked(Bundle bundle) {
        dismissDialog();
        if (bundle == null) {
            onDeviceDeLinked(null);
        } else {
            onDeviceDeLinked(bundle.getString("Error_title"), bundle.getString("Error_Message"));
        }
    }

    /**
     * The title is the upper-cased device_delinked string; an empty or null message is replaced by
     * "Session Expired".
     */
    public void onDeviceDeLinked(String message) {
        mFragmentInteractionListener.showAlert(getString(R.string.device_delinked).toUpperCase(), TextUtils.isEmpty(message) ? "Session Expired" : message, "OK", "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, new AlertDialogFragment.AlertNegativeActionListener() {
            @Override
            public void onNegativeAction() {

            }
        }, false);
    }

    /**
     * title must be non-null because it is upper-cased directly; a bundle without "Error_title"
     * would fail here.
     */
    public void onDeviceDeLinked(String title ,String message) {
        mFragmentInteractionListener.showAlert(title.toUpperCase(), TextUtils.isEmpty(message) ? "Session Expired" : message, "OK", "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, new AlertDialogFragment.AlertNegativeActionListener() {
            @Override
            public void onNegativeAction() {

            }
        }, false);
    }

    /**
     * Ends only the Account Kit and Facebook sessions, and only when a host listener is attached.
     */
    private void performLogOut() {
        if (mLoginFragmentListener != null) {
            mLoginFragmentListener.logoutFromAccountKit();

            mLoginFragmentListener.logoutFromFacebook();
        }
    }

    /**
     * Offers a button that opens this app's system settings page, where the user can grant the
     * permission by hand.
     */
    public void showContactPermissionRequiredDialog(String title, String message) {
        dismissDialog();
        if(mFragmentInteractionListener!=null)
            mFragmentInteractionListener.showAlert(title, message, getString(R.string.go_to_setting_button), "", new AlertDialogFragment.AlertPositiveActionListener() {
                @Override
                public void onPositiveAction() {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI naming the app,
                    // which Uri.fromParts builds from the package name.
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    getActivity().startActivity(intent);

                }
            } ,null,true);

    }

    /**
     * Exactly one of the three responses is expected to be non-null. A Facebook or Google response
     * sets mLoginType; a Firebase response keeps the "phone" or "email" that doFirebaseLogin
     * recorded. Both buttons and a later LOGIN_DEVICES_DELINK notification read it. The progress
     * dialog is dismissed first so that it does not stay on screen behind this alert.
     */
    public  void showDeviceDeLinkDialog(String title, String message, GenericResponse<FacebookLoginResponse> facebookLoginResponse, GenericResponse<GooglePlusLoginResponse> googleLoginResponse, GenericResponse<AccountKitLoginResponse> accountKitResponse) {
        dismissDialog();
        if(mFragmentInteractionListener!=null){
            if (facebookLoginResponse != null) {
                mLoginType = "facebook";
            }
            if (googleLoginResponse != null) {
                mLoginType = "google";
            }

            // The alert has no close button, so the user must pick delink or skip. The lambda
            // captures all three response parameters, and the one that matches mLoginType must be
            // non-null when delink is pressed.
            mFragmentInteractionListener.showAlertWithoutCloseButton(title, message, getString(R.string.delink_cap), getString(R.string.skip), () -> {
                String accessToken = null;
                String userId =null;
                // mLoginType is read when the button is pressed, not when the dialog is built, so
                // an attempt started in between changes which response is used; a value matching
                // no case opens the device list with a null token and user id.
                switch (mLoginType) {
                    case "facebook":
                        accessToken = facebookLoginResponse.getData().getAccessToken();
                        userId = facebookLoginResponse.getData().getUser().get_id();
                        break;
                    case "google":
                        accessToken = googleLoginResponse.getData().getAccessToken();
                        userId = googleLoginResponse.getData().getUser().get_id();
                        break;
                    case "phone":
                    case "email":
                        accessToken = accountKitResponse.getData().getAccessToken();
                        userId = accountKitResponse.getData().getUser().get_id();
                        break;
                }
                launchMyLinkedDevices(accessToken , userId);
            }, new AlertDialogFragment.AlertNegativeActionListener() {
                @Override
                public void onNegativeAction() {
                    // Skip ends only the provider session that mLoginType names; nothing is saved
                    // and no home screen is launched.
                    switch (mLoginType) {
                        case "google":
                            mLoginFragmentListener.logoutFromGooglePlus();
                            break;
                        case "phone":
                        case "email":
                            mLoginFragmentListener.logoutFromAccountKit();
                            break;
                        case "facebook":
                            mLoginFragmentListener.logoutFromFacebook();
                            break;
                    }
                }
            }, false);
        }
    }

    /**
     * The base class handles the notification first; only LOGIN_DEVICES_DELINK is handled here,
     * and only for the login type of the last attempt.
     */
    public void update(Notification notification, Bundle data) {
        super.update(notification, data);

        switch (notification) {
            case LOGIN_DEVICES_DELINK:
                // Without extras the device was delinked, so the login is retried; otherwise the user is logged out
                switch (mLoginType) {
                    case "facebook":
                        if(data!=null){
                            mLoginFragmentListener.logoutFromFacebook();
                        }else{
                            loginWithFacebook(mSocialAccessToken);
                        }
                        break;
                    case "phone":
                        if(data!=null){
                            mLoginFragmentListener.logoutFromAccountKit();
                        }else{
                            // When no parameters survived, for example after the fragment was
                            // recreated, they are rebuilt from the signed-in Firebase user;
                            // without a user the call goes ahead with the null or empty map as it
                            // was.
                            if(mExtraParams==null || mExtraParams.isEmpty()){
                                FirebaseUser user=FirebaseAuth.getInstance().getCurrentUser();
                                if(user!=null){
                                    // The string returned by zzf() is parsed as a JSON object and
                                    // its "access_token" field is taken as the token to resend.
                                    mSocialAccessToken=new Gson().fromJson(user.zzf(), JsonObject.class).get("access_token").getAsString();
                                    mExtraParams=new HashMap<>();
                                    mExtraParams.put("social_id",user.getUid());
                                    mExtraParams.put("phone",user.getPhoneNumber());
                                }
                            }
                            doFirebaseLogin("phone",mExtraParams,mSocialAccessToken);
                        }
                        break;
                    case "email":
                        if(data!=null){
                            mLoginFragmentListener.logoutFromAccountKit();
                        }else{
                            // Same rebuild as the phone case, with the user's email in place of
                            // the phone number.
                            if(mExtraParams==null || mExtraParams.isEmpty()){
                                FirebaseUser user=FirebaseAuth.getInstance().getCurrentUser();
                                if(user!=null){
                                    mSocialAccessToken=new Gson().fromJson(user.zzf(), JsonObject.class).get("access_token").getAsString();
                                    mExtraParams=new HashMap<>();
                                    mExtraParams.put("social_id",user.getUid());
                                    mExtraParams.put("email",user.getEmail());
                                }
                            }
                            doFirebaseLogin("email",mExtraParams,mSocialAccessToken);
                        }
                        break;
                    case "google":
                        if(data!=null){
                            mLoginFragmentListener.logoutFromGooglePlus();
                        }else{
                            // Resends the token stored by performGooglePlusLogin, skipping its
                            // empty-token and connectivity checks.
                            loginWithGooglePlus(mSocialAccessToken);
                        }
                        break;
                }
        }
    }

    /**
     * The host's logout runs first, then the provider session named by mLoginType is ended.
     * Trimming makes an empty or whitespace-only type skip the provider step.
     */
    private void logout() {
        mFragmentInteractionListener.logout();

        if (!mLoginType.trim().isEmpty()) {
            switch (mLoginType) {
                case "google":
                    mLoginFragmentListener.logoutFromGooglePlus();
                    break;
                case "phone":
                    mLoginFragmentListener.logoutFromAccountKit();
                    break;
                case "email":
                    mLoginFragmentListener.logoutFromAccountKit();
                    break;
                case "facebook":
                    mLoginFragmentListener.logoutFromFacebook();
                    break;

            }
        }
    }
}
