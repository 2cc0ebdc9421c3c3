package com.quavidor.shakti.network;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.SignUpResponse;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import org.robolectric.RuntimeEnvironment;

/**
 * Calls through the app's NetworkManager, waited for on the main looper, and the guest session the
 * splash screen makes.
 */
public final class ServerCalls {

    public static final String TAG = "test";

    private ServerCalls() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static NetworkManager nm() {
        return NetworkManager.getInstance(context());
    }

    /** The answer a call delivers: its data on success, or the error it was given. */
    public static final class Result<T> implements ResponseCallback<T> {
        public T data;
        public ErrorResponse error;
        public boolean done;

        @Override
        public void success(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void failure(ErrorResponse error) {
            this.error = error;
            done = true;
        }
    }

    /**
     * Holds the Result made by the most recent expect(). Only one call can be awaited at a time: a
     * second expect() before envelope() or error() replaces the first.
     */
    private static Result<?> sLast;

    /** The callback to hand a NetworkManager call; its answer is read with data(), envelope() or error(). */
    public static <T> Result<T> expect() {
        Result<T> result = new Result<>();
        // Kept so that envelope(), data() and error() need no argument and read the answer to the
        // call this callback was handed to.
        sLast = result;
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> Result<T> answer() {
        // Unchecked: T is whatever the caller asks for. A caller that names the wrong type gets a
        // ClassCastException where the data is used, not here.
        Result<T> result = (Result<T>) sLast;
        // Blocks until success() or failure() has set done.
        AppRunner.waitUntil("the server's answer", () -> result.done);
        return result;
    }

    /** The answer to the last call, which must be a valid envelope. */
    public static <D> GenericResponse<D> envelope() {
        Result<GenericResponse<D>> result = answer();
        // A failure, or a success without data, fails the test. The message carries the error's
        // code and debug message when its meta is present.
        if (result.error != null || result.data == null) {
            fail("call failed: " + (result.error != null && result.error.meta != null
                    ? result.error.meta.code + " " + result.error.meta.debugMessage : "no answer"));
        }
        assertTrue("valid envelope", result.data.isValidResponse());
        return result.data;
    }

    public static <D> D data() {
        return ServerCalls.<D>envelope().getData();
    }

    /** The error the last call failed with. */
    public static ErrorResponse error() {
        Result<Object> result = answer();
        // A success leaves error null, so this fails the test when the call succeeded.
        assertNotNull("a failure with an error body", result.error);
        return result.error;
    }

    /**
     * Guest sign-up as SplashScreenActivity.loginGuestUser sends it, stored as its
     * saveUserData stores the session.
     */
    public static SignUpResponse signUpGuest() {
        Context context = context();
        // expect() is made in the argument list, so envelope() waits for this very call.
        nm().guestLoginUser(context, null, Utils.getDeviceID(context), null, expect(), TAG);
        GenericResponse<SignUpResponse> response = envelope();
        SignUpResponse data = response.getData();
        assertNotNull(data.getUser());
        // The keys and values follow what saveUserData stores. The language is fixed to "en".
        PreferenceUtils.saveStringIntoSharedPreference(context, "access_token", data.getAccessToken());
        PreferenceUtils.saveStringIntoSharedPreference(context, "refreshToken", data.getRefreshToken());
        PreferenceUtils.saveLongIntoSharedPreference(context, "expires", data.getExpires());
        PreferenceUtils.saveStringIntoSharedPreference(context, "languageSettings", "en");
        PreferenceUtils.saveStringIntoSharedPreference(context, "username", data.getUser().getUsername());
        PreferenceUtils.saveStringIntoSharedPreference(context, "userId", data.getUser().get_id());
        // The login time is the server's currentDate from the envelope meta, not the device clock.
        PreferenceUtils.saveStringIntoSharedPreference(context, "loginTime", response.getMeta().getCurrentDate());
        Utils.setIsUserSubscribed(context, data.getUser().getSubscribed());
        Utils.setIsGuestLoggedIn(context, true);
        // The type follows the server's isGuest flag, not the fact that a guest call was made.
        Utils.setUserType(context, data.getUser().isGuest() ? "guest" : "user");
        return data;
    }
}
