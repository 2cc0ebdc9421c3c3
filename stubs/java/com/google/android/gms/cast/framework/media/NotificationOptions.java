package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for the Cast framework's media notification options: holds the activity a cast
 * notification opens. No cast device is ever found, so no such notification is shown.
 */
public class NotificationOptions {

    private String mTargetActivityClassName;

    private NotificationOptions() {
    }

    public static class Builder {
        private final NotificationOptions mOptions = new NotificationOptions();

        public Builder setTargetActivityClassName(String className) {
            mOptions.mTargetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return mOptions;
        }
    }
}
