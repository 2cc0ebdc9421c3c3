/*
 * Builder setters write into the one object that build returns, so setter calls after build still
 * change it, unlike Firebase's builder, which makes a new object on each build; only url and link
 * domain can be read back.
 */
package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's action code settings: holds how the sign-in link is to be built
 * (continue URL, link domain, the app to open it).
 */
public class ActionCodeSettings {

    private String mUrl;
    private String mDynamicLinkDomain;
    private boolean mHandleCodeInApp;
    private String mIOSBundleId;
    private String mAndroidPackageName;
    private boolean mAndroidInstallApp;
    private String mAndroidMinimumVersion;

    private ActionCodeSettings() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getUrl() {
        return mUrl;
    }

    String getDynamicLinkDomain() {
        return mDynamicLinkDomain;
    }

    public static class Builder {
        private final ActionCodeSettings mSettings = new ActionCodeSettings();

        private Builder() {
        }

        public Builder setUrl(String url) {
            mSettings.mUrl = url;
            return this;
        }

        public Builder setDynamicLinkDomain(String dynamicLinkDomain) {
            mSettings.mDynamicLinkDomain = dynamicLinkDomain;
            return this;
        }

        public Builder setHandleCodeInApp(boolean handleCodeInApp) {
            mSettings.mHandleCodeInApp = handleCodeInApp;
            return this;
        }

        public Builder setIOSBundleId(String iOSBundleId) {
            mSettings.mIOSBundleId = iOSBundleId;
            return this;
        }

        public Builder setAndroidPackageName(String androidPackageName, boolean installIfNotAvailable,
                                             String minimumVersion) {
            mSettings.mAndroidPackageName = androidPackageName;
            mSettings.mAndroidInstallApp = installIfNotAvailable;
            mSettings.mAndroidMinimumVersion = minimumVersion;
            return this;
        }

        public ActionCodeSettings build() {
            if (mSettings.mUrl == null) {
                throw new IllegalArgumentException("Requires a non-null url.");
            }
            return mSettings;
        }
    }
}
