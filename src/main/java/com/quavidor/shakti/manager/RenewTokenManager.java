package com.quavidor.shakti.manager;

import android.content.Context;
import android.text.TextUtils;

import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.RenewTokenResponse;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.util.PreferenceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Decides whether the stored access token is still inside its expiry window and otherwise asks the
 * server for a new one.
 */
public class RenewTokenManager {

    private static RenewTokenManager mInstance;


    /**
     * Constructor
     */
    private RenewTokenManager() {

    }

    /**
     * This method gets instance of RenewTokenManager
     */
    public static synchronized RenewTokenManager getInstance() {
        if (mInstance == null) {
            mInstance = RefreshTokenHolder.INSTANCE;
        }
        return mInstance;
    }

    /**
     * This is SingleTon class to check single instance on application
     */
    private static class RefreshTokenHolder {
        private static RenewTokenManager INSTANCE = new RenewTokenManager();
    }



    public interface IRenewTokenListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Checking the session time out.
     * @param appContext
     * @param renewTokenListener
     */
    public void validateToken(Context appContext, IRenewTokenListener renewTokenListener, String userAgent) {
        // Retrieve time stored in local
        String date = PreferenceUtils.getStringFromSharedPreference(appContext.getApplicationContext(), "loginTime");
        //get the expire time
        long expire = PreferenceUtils.getLongFromSharedPreference(appContext.getApplicationContext(), "expires");
        // Get the refresh token stored in local as its compulsory for renew token request
        String refreshToken = PreferenceUtils.getStringFromSharedPreference(appContext, "refreshToken");

        // Without a refresh token nothing can be renewed, so the caller is told it failed straight
        // away.
        if (TextUtils.isEmpty(refreshToken)) {
            renewTokenListener.onFailed();
            return;
        }
        //Get the difference for checking the accessToken
        long differ;
        try {
            // Converted to seconds to compare with the stored "expires" value; for example
            // 7,200,000 ms since login gives 7200, still valid when expires is 7200 or more.
            differ = getDifferenceTime(date) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            //if Parse exception occured trying to renew token
            performRenewTokenOperation(appContext, renewTokenListener, userAgent);
            return;
        }

        // A missing "expires" value is compared as whatever default PreferenceUtils returns.
        if (expire >= differ) {
            // Token is still valid
            renewTokenListener.onSuccess();
        } else {
            performRenewTokenOperation(appContext, renewTokenListener, userAgent);
        }
    }

    /**
     * Getting the difference from login date and current date of APP
     *
     * @param date login date
     * @return Difference time
     * @throws Exception Parse exception
     */
    private long getDifferenceTime(String date) throws Exception {
        // The stored login time must match this exact pattern, or parse throws and validateToken
        // renews the token.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Calendar c = Calendar.getInstance();
        // Both times are formatted and parsed with the same zone, so the zone setting cancels out
        // in the difference; the 'Z' in the pattern is literal text, not a zone.
        sdf.setTimeZone(TimeZone.getTimeZone("IST"));
        String currentTime = sdf.format(c.getTime());
        Date now = sdf.parse(date);        //Login date with Time
        // The current time goes through format and parse so it loses any precision the pattern
        // does not hold, the same as the login time.
        Date givenDate = sdf.parse(currentTime); //current Date
        long difference = 0;
        if (now != null && givenDate != null) {
            difference = givenDate.getTime() - now.getTime();
        }
        return difference;
    }

    /**
     * Renew token operation
     * @param appContext
     * @param renewTokenListener
     */
    private void performRenewTokenOperation(final Context appContext, final RenewTokenManager.IRenewTokenListener renewTokenListener, String userAgent) {
        NetworkManager.getInstance(appContext).performRenewTokenRequest(appContext, new ResponseCallback<GenericResponse<RenewTokenResponse>>() {
            @Override
            public void success(GenericResponse<RenewTokenResponse> reponse) {
                if (appContext == null) {
                    return;
                }
                if (reponse != null && reponse.isValidResponse()) {
                    // The server's current date is stored as the new login time, so later checks
                    // measure expiry from server time.
                    saveTokensToPreference(appContext.getApplicationContext(), reponse.getData(), reponse.getMeta().getCurrentDate());
                    renewTokenListener.onSuccess();
                } else {
                    renewTokenListener.onFailed();
                }
            }

            @Override
            public void failure(ErrorResponse response) {
                if (appContext == null) {
                    return;
                }
                renewTokenListener.onFailed();
            }

        }, userAgent);
    }

    /**
     * saving the tokens to SharedPreference for future request
     * @param appContext Application Object
     * @param reponse RenewTokenResponse
     */
    private void saveTokensToPreference(Context appContext, RenewTokenResponse reponse, String currentDate) {
        // The refresh token is not rewritten here; only the access token, its lifetime and the
        // login time change.
        PreferenceUtils.saveStringIntoSharedPreference(appContext, "access_token", reponse.getAccessToken());
        PreferenceUtils.saveLongIntoSharedPreference(appContext, "expires", reponse.getExpires());
        PreferenceUtils.saveStringIntoSharedPreference(appContext, "loginTime", currentDate);
    }
}
