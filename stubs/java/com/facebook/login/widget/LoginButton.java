package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's login button: a tap starts the Facebook login stand-in (see
 * LoginManager) for a result, from the fragment set with setFragment or else from its activity;
 * the result comes back through the CallbackManager to the registered callback.
 */
public class LoginButton extends Button {

    private final List<String> mPermissions = new ArrayList<>();
    private Fragment mFragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Facebook");
        }
        setOnClickListener(v -> logIn());
    }

    public void setPermissions(List<String> permissions) {
        mPermissions.clear();
        mPermissions.addAll(permissions);
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /**
     * Each tap starts a login here. The Facebook SDK's button instead offers to log out when a
     * user is already logged in, and it shows log-out text while logged in.
     */
    private void logIn() {
        if (mFragment != null) {
            LoginManager.getInstance().logInWithReadPermissions(mFragment, mPermissions);
            return;
        }
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, mPermissions);
        }
    }
}
