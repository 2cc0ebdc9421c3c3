package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework's shared context: no cast device is ever found, so there is no
 * session and the cast state never changes. The options come, as with the real framework, from
 * the OptionsProvider named in the manifest's application meta-data (none named: no options).
 */
public class CastContext {

    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sInstance;

    private final CastOptions mCastOptions;
    private final SessionManager mSessionManager = new SessionManager();
    private final List<CastStateListener> mCastStateListeners = new ArrayList<>();

    private CastContext(CastOptions castOptions) {
        mCastOptions = castOptions;
    }

    /**
     * No main-thread check here; the real method throws IllegalStateException when called off the
     * main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null) {
            Context appContext = context.getApplicationContext();
            sInstance = new CastContext(readCastOptions(appContext != null ? appContext : context));
        }
        return sInstance;
    }

    private static CastOptions readCastOptions(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String providerName = metaData != null ? metaData.getString(OPTIONS_PROVIDER_KEY) : null;
            // With no provider named, the stub gives null options; the real framework throws
            // IllegalStateException asking for this manifest meta-data.
            if (providerName == null) {
                return null;
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to initialize CastContext", e);
        }
    }

    CastOptions getCastOptions() {
        return mCastOptions;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener != null && !mCastStateListeners.contains(listener)) {
            mCastStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        mCastStateListeners.remove(listener);
    }
}
