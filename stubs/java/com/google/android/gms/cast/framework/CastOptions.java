package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

/**
 * Stand-in for the Cast framework's options: holds the receiver application id and media options
 * the app's OptionsProvider builds.
 */
public class CastOptions {

    private String mReceiverApplicationId;
    private CastMediaOptions mCastMediaOptions;

    private CastOptions() {
    }

    String getReceiverApplicationId() {
        return mReceiverApplicationId;
    }

    public static class Builder {
        private final CastOptions mOptions = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            mOptions.mReceiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            mOptions.mCastMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return mOptions;
        }
    }
}
