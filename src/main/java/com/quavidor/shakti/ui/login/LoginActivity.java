/*
 * Hosts the sign-in screen and connects its SignInFragment to several sign-in routes: a Firebase
 * email link arriving in the launch intent, FirebaseUI phone and email flows, and Google sign-in.
 * Each route ends the same way. A Firebase user or Google ID token is turned into a token plus a
 * small params map and handed to whichever SignInFragment sits in R.id.fragment_container, and the
 * fragment carries on from there. onCreate builds the Google client and captures the deep-link
 * extras before the fragment is loaded. launchHomeScreen later forwards those extras to
 * HomeActivity and finishes this activity. Permission answers are routed through
 * onPermissionStatusChanged, and mShowPermissionDialog defers one dialog until onResume.
 */
package com.quavidor.shakti.ui.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavidor.shakti.R;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.ui.BasePlayerActivity;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.fragment.EmailFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.interfaces.LoginFragmentListener;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BasePlayerActivity implements LoginFragmentListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private static final int EXECUTOR_CORE_POOL_SIZE = 5;
    private static final int EXECUTOR_MAX_POOL_SIZE = 20;
    private static final int EXECUTOR_QUEUE_SIZE = 256;
    /**
     * Permission request codes are passed as byte to requestPermission and widened back to int for
     * the switch in onPermissionStatusChanged; 120 to 123 fit in a byte.
     */
    private static final byte GET_ACCOUNTS_PERMISSION_FOR_GOOGLE_PLUS_REQUEST = 120;
    private static final byte READ_PHONE_STATE_PERMISSION_FOR_ACCOUNT_KIT_REQUEST = 121;
    private static final byte RECEIVE_SMS_PERMISSION_FOR_ACCOUNT_KIT_REQUEST = 122;
    private static final byte GET_ACCOUNTS_PERMISSION_FOR_ACCOUNT_KIT_REQUEST = 123;
    public static final String LOGIN_STARTED_FOR = "login_started_for";
    /**
     * A result with this code is expected to carry an "authtoken" extra, which onActivityResult
     * forwards to performGooglePlusLogin.
     */
    public static final int REQ_SIGN_IN_REQUIRED = 55664;
    /**
     * Request codes for the FirebaseUI phone flow and the email flow; onActivityResult reads the
     * signed-in user from FirebaseAuth when either returns RESULT_OK.
     */
    public static final int LOGIN_REQUEST_PHONE = 99;
    public static final int LOGIN_REQUEST_EMAIL = 199;

    /**
     * Only onActivityResultOfGooglePlus checks this code: RESULT_OK clears mConnectionResult and
     * RESULT_CANCELED shows a delayed error.
     */
    private static final int REQUEST_CODE_RESOLVE_ERROR = 9000;
    private ConnectionResult mConnectionResult;

    /**
     * Filled from the launch intent in onCreate and copied into the HomeActivity intent by
     * launchHomeScreen only when non-empty.
     */
    private String mDeepLinkPath;
    private String mDeepLinkType;
    private Bundle mDeepLinkBundle;
    /**
     * Set when the Google accounts permission is denied; onResume shows the dialog once and then
     * clears the flag.
     */
    private boolean mShowPermissionDialog = false;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult sends results with this code to
     * onActivityResultOfGooglePlus.
     */
    int RC_SIGN_IN = 123;

    /**
     * Player callbacks from BasePlayerActivity; the login screen ignores media metadata and
     * playback changes.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {

    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        // Requesting an ID token for the server client id is what lets account.getIdToken() return
        // a value later in loginWithGoogle and handleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

// Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        if (getIntent() != null) {
            Intent intent = getIntent();
            String action = intent.getAction();
            mDeepLinkPath = intent.getStringExtra("deeplink_uri");
            mDeepLinkType = intent.getStringExtra("deeplink_Type");
            // An email-link login needs two things: the link from the intent extra and the address
            // saved earlier in PreferenceUtils. If either is empty, only a log line is written.
            if(action!=null && action.equalsIgnoreCase("email_login")){
                String emailLink = intent.getStringExtra("login_link");
                String email = PreferenceUtils.getEmailToLogin(LoginActivity.this);
                if(!TextUtils.isEmpty(emailLink) && !TextUtils.isEmpty(email)){
                    Log.d(TAG, "Found email and link, Now going to login to our server");
                    // signInWithEmailLink completes asynchronously, so the fragment lookup in its
                    // callback runs after setContentView and loadLoginFragment below.
                    doLogin(email, emailLink);
                }else {
                    Log.d(TAG, "unable to find email/ link");
                }
            }
        }
        // The whole extras bundle is kept, not just the two deep-link strings, and
        // launchHomeScreen and loadHomeScreen pass it on.
        mDeepLinkBundle = getIntent().getExtras();
        setContentView(R.layout.activity_login);
        // Replaces the container and clears the back stack, so the findFragmentById calls
        // elsewhere find this SignInFragment.
        loadLoginFragment();
        DevoteTracker.get().logScreenVisits("Login", null, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShowPermissionDialog) {
            showContactPermissionRequiredDialog();
            mShowPermissionDialog = false;
        }
    }

    /**
     * Checks that the link is a Firebase sign-in link, signs in with it, then passes provider
     * "email", the uid and email, and the token taken from zzf() to the fragment.
     */
    private void doLogin(String email, String link) {
        // Confirm the link is a sign-in with email link.
        if (mAuth.isSignInWithEmailLink(link)) {
            mAuth.signInWithEmailLink(email, link)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Successfully signed in with email link!
                                Log.d(TAG, "Successfully signed in with email link!");
                                FirebaseUser user = null;
                                // The result, its user and a non-empty uid must all be present; if
                                // any is missing, the success path ends silently without a
                                // message.
                                if(task.getResult()!=null && task.getResult().getUser() !=null){
                                    if(!TextUtils.isEmpty(task.getResult().getUser().getUid())){
                                        user = task.getResult().getUser();
                                        // The JSON string from zzf() is parsed and only its
                                        // "access_token" member is taken. getAsString() gives the
                                        // bare string value.
                                        String authToken = new Gson().fromJson(user.zzf(),
                                                JsonObject.class).get("access_token").getAsString();
                                        Map<String, String> params = new HashMap<>();
                                        params.put("social_id", user.getUid());
                                        params.put("email", user.getEmail());
                                        Fragment fragment = getSupportFragmentManager().
                                                findFragmentById(R.id.fragment_container);
                                        // If the container holds anything other than a
                                        // SignInFragment, the sign-in result is dropped; the same
                                        // check guards every fragment call in this class.
                                        if(fragment instanceof SignInFragment){
                                            ((SignInFragment) fragment).doFirebaseLogin("email",
                                                    params, authToken);
                                        }
                                    }
                                }
                            } else {
                                Log.d(TAG, "unable to login with email link"+ task.toString());
                            }
                        }
                    });
        }else {
            Log.d(TAG, "unable to login isSignInWithEmailLink = false");
            // Reached when the link is not recognised as a sign-in link; the user sees the generic
            // login-failed header.
            Toast.makeText(this, getString(R.string.login_failed_header), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadLoginFragment() {
        SignInFragment signInFragment = new SignInFragment();
        Bundle args = new Bundle();
        signInFragment.setArguments(args);
        loadFragment(R.id.fragment_container,  signInFragment, null, 0, 0,
                BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Needs a non-null intent with extras. The "authtoken" string is forwarded as the account
        // name with the first argument true.
        if (requestCode == REQ_SIGN_IN_REQUIRED && intent != null && intent.getExtras() != null) {
            final String accountName = intent.getExtras().getString("authtoken");
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(fragment instanceof SignInFragment){
                ((SignInFragment) fragment).performGooglePlusLogin(true, accountName);
            }
        } else if (requestCode == LOGIN_REQUEST_PHONE){
            if(resultCode == RESULT_OK) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    String authToken = new Gson().fromJson(user.zzf(), JsonObject.class).
                            get("access_token").getAsString();
                    Map<String, String> params = new HashMap<>();
                    params.put("social_id", user.getUid());
                    params.put("phone", user.getPhoneNumber());
                    Fragment fragment = getSupportFragmentManager().
                            findFragmentById(R.id.fragment_container);
                    if(fragment instanceof SignInFragment){
                        ((SignInFragment) fragment).doFirebaseLogin("phone", params, authToken);
                    }
                }
            }else {
                Log.d(TAG, "unable to login");
            }
        }else if (requestCode == LOGIN_REQUEST_EMAIL){
            if(resultCode == RESULT_OK) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    String authToken = new Gson().fromJson(user.zzf(), JsonObject.class).
                            get("access_token").getAsString();
                    Map<String, String> params = new HashMap<>();
                    params.put("social_id", user.getUid());
                    params.put("email", user.getEmail());
                    Fragment fragment = getSupportFragmentManager().
                            findFragmentById(R.id.fragment_container);
                    if(fragment instanceof SignInFragment){
                        ((SignInFragment) fragment).doFirebaseLogin("email", params, authToken);
                    }
                }
            }else {
                Log.d(TAG, "unable to login");
            }
        }else if (requestCode == RC_SIGN_IN) {
            onActivityResultOfGooglePlus(requestCode, resultCode, intent);
        }
    }

    @Override
    public void loginWithFacebook() {
        Toast.makeText(this, " login with fb called", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loginWithGoogle() {
        // Reuses a cached Google account when it has an ID token. For example, with no previous
        // sign-in, account is null, idToken is "" with length 0, and the sign-in UI is launched
        // with RC_SIGN_IN.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        String idToken = account != null ? account.getIdToken() : "";
        if (idToken != null && idToken.length() > 0) {
            doLoginWithToken(account.getIdToken());
        } else {
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    public void logoutFromFacebook() {
        LoginManager.getInstance().logOut();
    }


    /**
     * Shows an error header and message on the SignInFragment after a one-shot 500 ms delay,
     * scheduled on a new java.util.Timer.
     */
    private void updateErrorMessageInTimer(final String header, final String msg) {
        TimerTask hourlyTask = new TimerTask() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().
                        findFragmentById(R.id.fragment_container);
                if(fragment instanceof SignInFragment){
                    ((SignInFragment) fragment).showMessage(header, msg);
                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(hourlyTask, 500);
    }

    @Override
    public void logoutFromGooglePlus() {
        // Signs out of Firebase only; the account cached by mGoogleSignInClient is left in place,
        // so getLastSignedInAccount in loginWithGoogle can still return it.
        FirebaseAuth.getInstance().signOut();
    }


    @Override
    public void launchHomeScreen(final boolean isLaunchFromSignup, boolean isNewDevice, int trailDuration) {
        // Pauses any playing media through the base class's media controller before leaving the
        // screen.
        if (getSupportedMediaController().getTransportControls() != null) {
            getSupportedMediaController().getTransportControls().pause();
        }
        final Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!TextUtils.isEmpty(mDeepLinkPath)) {
            intent.putExtra("deeplink_uri", mDeepLinkPath);
        }
        if (!TextUtils.isEmpty(mDeepLinkType)) {
            intent.putExtra("deeplink_Type", mDeepLinkType);
        }
        // HomeActivity receives the signup flag, new-device flag and trial duration as given by
        // the caller.
        intent.putExtra("key_is_launch_from_signup", isLaunchFromSignup);
        intent.putExtra("key_is_new_device", isNewDevice);
        intent.putExtra("trail_duration", trailDuration);
        // key_language_changed is added only when this screen was opened with from_home_screen set
        // to true.
        if (getIntent().getBooleanExtra("from_home_screen", false)) {
            intent.putExtra("key_language_changed", true);
        }
        if (mDeepLinkBundle != null) {
            // Added last, so any same-named key in the original extras replaces the value put
            // above.
            intent.putExtras(mDeepLinkBundle);
        }
        startActivity(intent);
        // finish runs before the transition override, so HomeActivity slides up from the bottom
        // and this screen has no exit animation.
        finish();
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    @Override
    public void loginWithAccountKitExistingToken() {
    }

    @Override
    public void loginWithAccountKitMobile() {
        // Opens FirebaseUI with phone as its only provider, India as the default country and Smart
        // Lock turned off; the result returns under LOGIN_REQUEST_PHONE.
        AuthUI.IdpConfig phoneConfig =
                new AuthUI.IdpConfig.PhoneBuilder().setDefaultCountryIso("IN").build();
        List<AuthUI.IdpConfig> providers = new ArrayList<>(1);
        providers.add(phoneConfig);

        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setTheme(R.style.FirebaseShaktiTheme)
                        .setIsSmartLockEnabled(false)
                        .build(),
                LOGIN_REQUEST_PHONE);
    }



    @Override
    public void loginWithAccountKitEmail() {
        startAccountKitActivityForEmailId();
    }

    /**
     * Shows EmailFragment as a dialog with tag DIALOG_EMAIL_LOGIN; its back, success and failure
     * callbacks have no bodies, so nothing here reacts to the dialog's outcome.
     */
    private void startAccountKitActivityForEmailId() {
        final EmailFragment emailFragment = EmailFragment.createEmailFragment();
        emailFragment.setEmailFragmentDialogCallback(new EmailFragment.EmailFragmentDialogCallback() {
            @Override
            public void onBackClicked() {

            }

            @Override
            public void handleSuccess() {
            }

            @Override
            public void handleFailure() {
            }
        });
        loadDialogFragment(emailFragment, "DIALOG_EMAIL_LOGIN");
    }

    @Override
    public void logoutFromAccountKit() {
        // Signs out through AuthUI and shows a toast once the sign-out task completes.
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // user is now signed out
                        Toast.makeText(LoginActivity.this, "Sign out successful", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Opens HomeActivity with only CLEAR_TOP and the saved extras; unlike launchHomeScreen, it
     * sets no flags, pauses no media and uses no animation.
     */
    private void loadHomeScreen() {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mDeepLinkBundle != null) {
            intent.putExtras(mDeepLinkBundle);
        }
        startActivity(intent);
        finish();
    }

    /**
     * A non-empty token goes to performGooglePlusLogin with true. A null or empty token shows
     * "Login Failed" under the "Google+" header instead.
     */
    private void doLoginWithToken(String accountName) {
        if (accountName != null && !accountName.isEmpty()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(fragment instanceof SignInFragment){
                ((SignInFragment) fragment).performGooglePlusLogin(true, accountName);
            }
        }
        else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(fragment instanceof SignInFragment){
                ((SignInFragment) fragment)
                        .showMessage("Google+", "Login Failed");
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult with ApiException.class throws when the sign-in task failed, which sends
            // control to the catch block below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Starts empty so that a null account still reaches doLoginWithToken with "".
            String idToken = "";
            if(account !=null){
                idToken = account.getIdToken();
            }else{
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if(fragment instanceof SignInFragment){
                    ((SignInFragment) fragment)
                            .showMessage("Google+", "Login Failed");
                }
            }
            doLoginWithToken(idToken);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(fragment instanceof SignInFragment){
                ((SignInFragment) fragment)
                        .showMessage("Google+", "Login Failed");
            }
        }
    }

    public void loginWithGooglePlus(){

    }

    /**
     * Splits on the request code: RC_SIGN_IN hands the returned intent to handleSignInResult;
     * REQUEST_CODE_RESOLVE_ERROR is handled by result code, and any other combination is only
     * logged.
     */
    public void onActivityResultOfGooglePlus(int requestCode, int resultCode, Intent data){
        Log.d(TAG, "ActivityReturns...code: " + requestCode + "result: " + resultCode);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == REQUEST_CODE_RESOLVE_ERROR && resultCode == RESULT_OK) {
            Log.d(TAG, "Google+ RESULT OK");
            mConnectionResult = null;
        } else if (requestCode == REQUEST_CODE_RESOLVE_ERROR && resultCode == RESULT_CANCELED) {
            Log.d(TAG, "Disconnecting -1 dialog");
            // A cancelled resolution shows "Login Failed" after the 500 ms timer delay.
            updateErrorMessageInTimer("Google+", "Login Failed");
        }
    }


    /**
     * When the permission is already granted, onPermissionStatusChanged is called at once with
     * PERMISSION_GRANTED, so granted and newly answered requests follow one path.
     */
    private void requestPermission(String permission, byte requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            onPermissionStatusChanged(requestCode, PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * The Google accounts request runs loginWithGooglePlus on grant and raises
     * mShowPermissionDialog on denial. The Account Kit accounts request opens the email dialog
     * whatever the result. The phone-state request goes on to ask for RECEIVE_SMS. The RECEIVE_SMS
     * code has no case, so its answer ends here.
     */
    private void onPermissionStatusChanged(int requestCode, int result) {
        switch (requestCode) {
            case GET_ACCOUNTS_PERMISSION_FOR_GOOGLE_PLUS_REQUEST:
                if (result == PackageManager.PERMISSION_GRANTED) {
                    loginWithGooglePlus();
                } else {
                    mShowPermissionDialog = true;
                }
                return;
            case GET_ACCOUNTS_PERMISSION_FOR_ACCOUNT_KIT_REQUEST:
                startAccountKitActivityForEmailId();
                return;
            case READ_PHONE_STATE_PERMISSION_FOR_ACCOUNT_KIT_REQUEST:
                requestPermission(Manifest.permission.RECEIVE_SMS, RECEIVE_SMS_PERMISSION_FOR_ACCOUNT_KIT_REQUEST);
                return;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was interrupted, so nothing is dispatched;
        // otherwise only the first entry is read, matching the single permission asked in
        // requestPermission.
        if (grantResults.length != 0) {
            onPermissionStatusChanged(requestCode, grantResults[0]);
        }
    }

    /**
     * Shows the fragment's progress dialog with the loading label, if a SignInFragment is in the
     * container.
     */
    private void showProgressDialog() {
        Fragment fragment = getSupportFragmentManager().
                findFragmentById(R.id.fragment_container);
        if (fragment instanceof SignInFragment) {
            ((SignInFragment) fragment).showProgressDialog(getString(R.string.loading_label));
        }
    }

    /**
     * Shows the fragment's permission-required dialog with the Google accounts explanation;
     * onResume calls it when mShowPermissionDialog is set.
     */
    private void showContactPermissionRequiredDialog() {
        Fragment fragment = getSupportFragmentManager().
                findFragmentById(R.id.fragment_container);
        if(fragment instanceof SignInFragment){
            ((SignInFragment) fragment).
                    showContactPermissionRequiredDialog(getString(R.string.permission_required),
                            getString(R.string.google_plus_permission_required));
        }
    }

    protected void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        // With nothing focused, a new View gives the calls below a non-null view to request focus
        // on and take a window token from.
        if (currentFocus == null) {
            currentFocus = new View(this);
        }
        currentFocus.requestFocus();
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
}
