package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for the Cast framework's media options: holds the notification options and the
 * expanded controller activity the app names. No cast device is ever found, so neither is used.
 */
public class CastMediaOptions {

    private NotificationOptions mNotificationOptions;
    private String mExpandedControllerActivityClassName;

    private CastMediaOptions() {
    }

    public static class Builder {
        private final CastMediaOptions mOptions = new CastMediaOptions();

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            mOptions.mNotificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            mOptions.mExpandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return mOptions;
        }
    }
}
