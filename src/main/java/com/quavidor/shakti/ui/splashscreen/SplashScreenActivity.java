/*
 * Shows a splash view and moves on to the home or login screen only when two flags are both true:
 * a 3000 ms timer has fired, and a usable answer about the user exists. onCreate applies the
 * stored language and starts the timer, and onResume then runs startLogin. startLogin either marks
 * an existing session as ready or calls the guest signup API through NetworkManager. A successful
 * signup is saved to shared preferences, and a new device may then see a language dialog whose
 * changed choice is sent to the server before launch. Failures show error text and a retry button,
 * onStop cancels the timer, and onRestart schedules it again if it had not fired.
 */
package com.quavidor.shakti.ui.splashscreen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavidor.shakti.DevoteApplication;
import com.quavidor.shakti.R;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.LanguageUpdateResponse;
import com.quavidor.shakti.model.SignUpResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.common.BaseActivity;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.home.LanguageSelectionDialog;
import com.quavidor.shakti.ui.interfaces.OnLanguageSelectionListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The start activity.
 * The splash screen timer will be waiting for GUEST USER SIGNUP API response as well as 3 secs.
 * Once both are done, the home screen (or the login screen) is started.
 * If the API call fails, an error message with a retry option is displayed.
 */

public class SplashScreenActivity extends BaseActivity {


    /**
     * Passed as the tag argument to every network and token call made here.
     */
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Minimum splash time in milliseconds, used as the one-shot Timer delay.
     */
    private static final int SPLASH_SCREEN_DURATION = 3000;
    /**
     * Request code for the phone-state permission, compared in onPermissionStatusChanged.
     */
    private static final byte GET_READ_PHONE_STATE_REQUEST = 124;
    private TextView mRetryBtn;
    private TextView mErrorText;
    private ProgressBar mProgressBar;
    private ImageView mSplashImage;
    /**
     * Replaced by each startTimer call and cancelled in onStop.
     */
    private Timer mTimer;


    /**
     * Set only by the timer task. Once it is true, onRestart no longer reschedules the timer.
     */
    private boolean mSplashTimeout = false;
    /**
     * Becomes true on an existing session, a valid signup response, or error code 2007.
     */
    private boolean mGuestAPIResponse = false;
    /**
     * Chooses in timerAction whether the timeout launches directly or goes through showStatus and
     * the language dialog.
     */
    private boolean mLaunchHomeScreen = false;

    /**
     * Set when the permission is denied and consumed by the next onResume, so the settings dialog
     * is shown once per denial.
     */
    private boolean mShowPermissionDialog = false;
    /**
     * Once true, onResume stops calling startLogin.
     */
    private boolean mPermissionGranted = false;
    /**
     * Kept so onResume can dismiss the settings dialog when the user returns.
     */
    private AlertDialogFragment mAlertDialog;
    /**
     * Set only on error code 2007 and sends the launch to LoginActivity instead of HomeActivity.
     */
    private boolean mLaunchLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored language is applied before setContentView, so the inflated layout uses that
        // language's resources.
        String userLanguage = PreferenceUtils.getStringFromSharedPreference(this, "languageSettings");
        if (!TextUtils.isEmpty(userLanguage)) {
            ((DevoteApplication) getApplication()).changeLanguage(userLanguage);
        }
        setContentView(R.layout.activity_splash_screen);

        mRetryBtn = findViewById(R.id.retry_btn);
        mErrorText = findViewById(R.id.error_text);
        mSplashImage = findViewById(R.id.splash_image);
        mProgressBar = findViewById(R.id.progress_bar);
        // The progress bar starts hidden; only retry and the language change show it.
        dismissProgressDialog();

        // Retry re-runs only the signup. If the timer has already fired, a successful response
        // goes straight through showStatus.
        mRetryBtn.setOnClickListener(v -> {
            showProgressDialog();
            loginGuestUser();
        });

        // Only the timer starts here; the login decision comes from onResume, which runs after
        // onCreate.
        startTimer();

    }

    private void startLogin() {

        // In this branch mLaunchHomeScreen is set but timerAction is not called, so the home
        // screen waits for the timer callback. If the timer was cancelled in onStop, onRestart
        // schedules it again.
        if (Utils.isGuestLoggedIn(this) || PreferenceUtils.isUserLoggedIn(this)) {
            mGuestAPIResponse = true;
            mLaunchHomeScreen = true;
        } else if (!TextUtils.isEmpty(Utils.getUserType(this)) && !Utils.getUserType(this).equalsIgnoreCase("guest")) {
            mLaunchHomeScreen = true;
            mGuestAPIResponse = true;
            timerAction();
        } else {
            // With no session and an empty or "guest" type, the signup request is sent on each
            // onResume that reaches this branch.
            loginGuestUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShowPermissionDialog) {
            showPhoneStateRequiredDialog();
            mShowPermissionDialog = false;
        } else {
            // On return from the settings screen, any permission dialog still showing is removed.
            if (mAlertDialog != null && mAlertDialog.isAdded()) {
                mAlertDialog.dismiss();
            }
            // mPermissionGranted is set only in onPermissionStatusChanged. After a grant, that
            // method has already started the login, so onResume skips it.
            if (!mPermissionGranted)
                startLogin();
        }


    }


    /**
     * Timer will wait for 3 secs
     */
    private void startTimer() {
        // The task runs once on the Timer's own thread after SPLASH_SCREEN_DURATION.
        TimerTask timerTasks = new TimerTask() {
            @Override
            public void run() {
                mSplashTimeout = true;
                timerAction();
            }
        };
        mTimer = new Timer();
        mTimer.schedule(timerTasks, SPLASH_SCREEN_DURATION);
    }

    /**
     * After timeout, will check  HOMEPAGE can be shown or not
     */
    private void timerAction() {
        // A logged-in user has mLaunchHomeScreen true and launches here. A fresh guest goes to
        // showStatus, which also needs the signup response.
        if (mLaunchHomeScreen) {
            launchDevoteHomeActivity();
        } else {
            showStatus();
        }

    }

    /**
     * This method will Invoke GUEST SIGNUP API
     * if API success, will save the user data and continue to the home screen
     * if API Fails, will display error message and retry option
     */
    @Override
    protected void loginGuestUser() {
        super.loginGuestUser();

        // The device id is the identifier sent with the guest signup request.
        String mDeviceId = Utils.getDeviceID(this);
        // Without connectivity no request is made, and the retry layout appears at once.
        if (NetworkUtils.isNetworkConnected(this)) {
            NetworkManager.getInstance(this).guestLoginUser(SplashScreenActivity.this, null, mDeviceId, null, new ResponseCallback<GenericResponse<SignUpResponse>>() {
                        @Override
                        public void success(GenericResponse<SignUpResponse> signUpResponse) {
                            handleGuestLoginSuccess(signUpResponse);
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            // Only an error body with code 2007 counts as a received response. A
                            // null or empty error is treated as a connectivity problem and does
                            // not set mGuestAPIResponse.
                            if (errorResponse != null && errorResponse.isErrorResponseAvailable()) {
                                if (errorResponse.meta.code == 2007) {
                                    mGuestAPIResponse = true;
                                    Utils.setUserType(SplashScreenActivity.this, "user");
                                    mLaunchHomeScreen = true;
                                    mLaunchLogin = true;
                                    timerAction();
                                } else {
                                    showRetryLayout(errorResponse.meta.debugMessage);
                                }
                            } else {
                                showRetryLayout(getString(R.string.check_internet_connection_try_again));
                            }
                        }

                    }, TAG);
        } else {
            showRetryLayout(getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Swaps the splash image for the error text and retry button. Pressing retry shows the
     * progress bar but leaves the image hidden.
     */
    private void showRetryLayout(String text) {
        dismissProgressDialog();
        mSplashImage.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
        mRetryBtn.setVisibility(View.VISIBLE);
        mErrorText.setText(text);

    }

    /**
     * Handle guest Login API response
     *
     * @param response : response object
     */

    private void handleGuestLoginSuccess(GenericResponse<SignUpResponse> response) {
        // A response is accepted only when it is non-null, passes isValidResponse and carries a
        // user object.
        if (response != null && response.isValidResponse() && response.getData().getUser() != null) {
            mGuestAPIResponse = true;
            saveUserData(response.getData(), response.getMeta().getCurrentDate());
            // On a valid response the user data is saved before showStatus runs, so the language
            // dialog reads the "New_device" and "languageSettings" values written just now. An
            // invalid response shows the retry layout.
            showStatus();
        } else {
            showRetryLayout(getString(R.string.check_internet_connection_try_again));
        }

    }


    /**
     * If the splash screen timer is completed and the guest API response has been received,
     * will show the language selection dialog
     */
    private void showStatus() {
        // Whichever of the timer and the response arrives second opens the dialog; the first
        // returns without effect. Example: the response arrives at 1 s and is ignored here, then
        // the timer at 3 s calls timerAction, showStatus passes and the dialog opens.
        if (mSplashTimeout && mGuestAPIResponse) {
            showLanguageSelectionDialog();
        }
    }

    private void showLanguageSelectionDialog() {
        // "New_device" is written by saveUserData. The "key_language_changed" extra in the
        // launching intent skips the dialog even for new devices.
        boolean isNewUser = PreferenceUtils.getBooleanFromSharedPreference(this, "New_device");
        boolean mIsLanguageChanged = getIntent().getBooleanExtra("key_language_changed", false);
        if (isNewUser && !mIsLanguageChanged) {
            String languageTag = PreferenceUtils.getStringFromSharedPreference(this, "languageSettings");
            // The dialog is created with the stored language tag.
            LanguageSelectionDialog languageSelectionDialog = LanguageSelectionDialog.create(languageTag);
            languageSelectionDialog.setSelectionListener(new OnLanguageSelectionListener() {
                @Override
                public void onLanguageSelected(String languageTag) {
                    String userLanguage = PreferenceUtils.getStringFromSharedPreference(SplashScreenActivity.this, "languageSettings");
                    String selectedLanguageTag;
                    // The stored tag counts only if it is "en" or "hi" and the selection is
                    // non-empty; anything else falls back to "en". Example: stored "hi" and
                    // selected "hi" only dismisses the dialog. A stored "fr" counts as "en", so
                    // picking "en" also just dismisses it.
                    if (!TextUtils.isEmpty(userLanguage) && !TextUtils.isEmpty(languageTag) && (userLanguage.equals("en") || userLanguage.equals("hi"))) {
                        selectedLanguageTag = userLanguage;
                    } else {
                        selectedLanguageTag = "en";
                    }
                    if (selectedLanguageTag.equals(languageTag)) {
                        languageSelectionDialog.dismiss();
                    } else {
                        // The listener is cleared before dismissing, so the launch for a changed
                        // language comes from changeLanguagePreference once the tag is stored.
                        languageSelectionDialog.setSelectionListener(null);
                        languageSelectionDialog.dismiss();
                        validateTokenAndChangeLanguagePreference(languageTag);
                    }
                }

                @Override
                public void onDismiss() {
                    // Dismissal without a change continues to the launch.
                    showStatusDialog();
                }


            });
            // The dialog cannot be cancelled, so the flow continues only through a selection.
            languageSelectionDialog.setCancelable(false);
            loadDialogFragment(languageSelectionDialog, LanguageSelectionDialog.TAG);
        } else {
            // Returning users and relaunches after a language change go straight to the launch.
            showStatusDialog();
        }
    }

    private void validateTokenAndChangeLanguagePreference(String languageTag) {
        if (NetworkUtils.isNetworkConnected(SplashScreenActivity.this)) {
            showProgressDialog();
            // The token is validated before the language request; success and failure both
            // continue with the change.
            RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    changeLanguagePreference(languageTag);
                }

                @Override
                public void onFailed() {
                    // If token validation fails, the progress bar is hidden and the language change
                    // still continues. With no network the language is saved locally.
                    dismissProgressDialog();
                    changeLanguagePreference(languageTag);
                }

            }, TAG);
        } else {
            // Offline, the token check is skipped and the change is stored locally.
            changeLanguagePreference(languageTag);
        }
    }

    private void dismissProgressDialog() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void showProgressDialog() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The success, failure and offline paths do the same three things: store the tag, apply it
     * through changeLanguage, then launch. The server's answer never blocks the change.
     */
    private void changeLanguagePreference(String languageTag) {

        if (NetworkUtils.isNetworkConnected(SplashScreenActivity.this)) {
            NetworkManager.getInstance(SplashScreenActivity.this).setLanguagePreference(SplashScreenActivity.this, languageTag,
                    new ResponseCallback<GenericResponse<LanguageUpdateResponse>>() {
                        @Override
                        public void success(GenericResponse<LanguageUpdateResponse> response) {
                            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "languageSettings", languageTag);
                            ((DevoteApplication) (getApplication())).changeLanguage(languageTag);
                            showStatusDialog();
                        }

                        @Override
                        public void failure(ErrorResponse errorResponse) {
                            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "languageSettings", languageTag);
                            ((DevoteApplication) (getApplication())).changeLanguage(languageTag);
                            showStatusDialog();


                        }
                    }, TAG);
        } else {
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "languageSettings", languageTag);
            ((DevoteApplication) (getApplication())).changeLanguage(languageTag);
            showStatusDialog();
        }

    }

    /**
     * Single entry point used by the language flow to reach the launch.
     */
    private void showStatusDialog() {
        launchDevoteHomeActivity();
    }

    /**
     * Method to call Activity home screen
     */
    private void launchDevoteHomeActivity() {

        // The same two-flag guard as showStatus, so calls arriving before both flags are set do
        // nothing.
        if (mSplashTimeout && mGuestAPIResponse) {

            if (mLaunchLogin) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                // finish is called before starting the next screen, so the splash is not left in
                // the back stack.
                finish();
                startActivity(loginIntent);
            } else {
                // Extras from the intent that opened the splash are forwarded to the home screen.
                Bundle bundle = getIntent().getExtras();
                Intent launchHomeScreen = new Intent(this, HomeActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing HomeActivity in the task and clears
                // the activities above it.
                launchHomeScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (bundle != null) {
                    launchHomeScreen.putExtras(bundle);
                }
                finish();
                startActivity(launchHomeScreen);

            }
        }
    }

    /**
     * On stop of activity the splash timer will be cancelled
     */
    @Override
    protected void onStop() {
        // Cancelling the timer stops a pending timeout from launching a screen after the activity
        // is no longer visible. If it had not fired yet, onRestart schedules it again.
        if (mTimer != null) {
            mTimer.cancel();
        }

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The timer restarts with the full 3000 ms, not the time that was left.
        if (!mSplashTimeout) {
            startTimer();
        }
    }

    /**
     * Check permission
     *
     * @param permission  Permission Strings  to be check
     * @param requestCode request code
     */
    private void requestPermission(final String permission, final byte requestCode) {

        // The permission is requested only when it is not already granted. Otherwise the grant is
        // reported straight to onPermissionStatusChanged.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            onPermissionStatusChanged(requestCode, PackageManager.PERMISSION_GRANTED);
        }
    }

    private void onPermissionStatusChanged(int requestCode, int result) {
        if (requestCode == GET_READ_PHONE_STATE_REQUEST) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = true;
                // Follows startLogin's rule: an empty or "guest" type signs up, and any other type
                // launches as soon as the timer allows.
                if (TextUtils.isEmpty(Utils.getUserType(this)) || Utils.getUserType(this).equalsIgnoreCase("guest")) {
                    loginGuestUser();
                } else {
                    mLaunchHomeScreen = true;
                    mGuestAPIResponse = true;
                    timerAction();
                }

            } else {
                // The settings dialog is deferred to the next onResume through this flag.
                mShowPermissionDialog = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The platform can return empty results when the request is interrupted, and such results
        // are ignored.
        if (grantResults.length == 0) {
            return;
        }

        // Only the first result is read because a single permission is requested.
        onPermissionStatusChanged(requestCode, grantResults[0]);
    }

    private void showPhoneStateRequiredDialog() {
        showContactPermissionRequiredDialog(getString(R.string.permission_required), getString(R.string.read_phone_state_permission));
    }

    /**
     * Method to show a permission required dialog that opens the app settings
     *
     * @param title              Alert title
     * @param message            Alert message
     */
    public void showContactPermissionRequiredDialog(String title, String message) {
        // The positive button opens this app's details page in system settings; closing the dialog
        // is left to onResume.
        mAlertDialog = showAlertWithoutCloseButton(title, message, getString(R.string.go_to_settings), "", () -> startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null))), null, false);
    }

    /**
     * Save user data
     */

    private void saveUserData(SignUpResponse signUpResponse, String getsUserProfileTimeStamp) {

        // The tokens and expiry from the signup response are stored before anything else.
        PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "access_token", signUpResponse.getAccessToken());
        PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "refreshToken", signUpResponse.getRefreshToken());
        PreferenceUtils.saveLongIntoSharedPreference(getApplicationContext(), "expires", signUpResponse.getExpires());
        // Read by showLanguageSelectionDialog to decide whether to offer the language choice.
        PreferenceUtils.saveBooleanIntoSharedPreference(getApplicationContext(), "New_device", signUpResponse.isNewDevice());
        if (signUpResponse.getUser() != null && !TextUtils.isEmpty(signUpResponse.getUser().getStatus())) {
            Utils.setUserStatus(DevoteApplication.getContext(), signUpResponse.getUser().getStatus());
        }
        if (!TextUtils.isEmpty(signUpResponse.getLanguagePrefered())) {
            // An empty or "unknown" preferred language is stored as "en". Example: "hi" is stored
            // as "hi", and "unknown" becomes "en".
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "languageSettings", !signUpResponse.getLanguagePrefered().equals("unknown") ? signUpResponse.getLanguagePrefered() : "en");
        } else {
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "languageSettings", "en");
        }
        // getUser() is checked for null only when reading the status above. From here on it is
        // dereferenced directly, as handleGuestLoginSuccess passes only responses with a user.
        if (!TextUtils.isEmpty(signUpResponse.getUser().getUsername())) {
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "username", signUpResponse.getUser().getUsername());
        }
        if (!TextUtils.isEmpty(signUpResponse.getUser().get_id())) {
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "userId", signUpResponse.getUser().get_id());
        }
        if (!TextUtils.isEmpty(getsUserProfileTimeStamp)) {
            PreferenceUtils.saveStringIntoSharedPreference(getApplicationContext(), "loginTime", getsUserProfileTimeStamp);
        }
        // Trial, subscription and first-login values are copied from the response into Utils
        // settings.
        int trialDuration = signUpResponse.getTrialDuration();
        int trial_days = signUpResponse.getUser().getTrialDays();
        // The created timestamp is converted by Utils.getStartDate before it is stored.
        String createdTimeStamp = Utils.getStartDate(signUpResponse.getUser().getCreatedTimestamp());
        Utils.getStartDate(signUpResponse.getUser().getTrialExpiry());
        boolean isUserSubscribed = signUpResponse.getUser().getSubscribed();
        boolean isFirstLogin = signUpResponse.getUser().getFirstLogin();
        Utils.setPreviewTime(this, signUpResponse.getPreview());
        Utils.setIsUserSubscribed(this, isUserSubscribed);
        Utils.setIsFirstLogin(this, isFirstLogin);
        Utils.setTrialDuration(this, trialDuration);
        Utils.setTrialDays(this, trial_days);
        Utils.setCreatedTimeStamp(this, createdTimeStamp);
        // Set after every successful signup, whatever isGuest returns, so the next startLogin
        // takes its first branch.
        Utils.setIsGuestLoggedIn(this, true);
        // The user type follows isGuest: "user" for non-guests and "guest" otherwise.
        if (!signUpResponse.getUser().isGuest()) {
            Utils.setUserType(this, "user");
        } else {
            Utils.setUserType(this, "guest");
        }
    }
}
