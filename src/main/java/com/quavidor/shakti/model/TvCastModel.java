/*
 * TvCastModel is a media item with a settable banner and name. getMediaType returns the constant
 * "tv" and does not read the type field.
 */
package com.quavidor.shakti.model;

public class TvCastModel extends MediaModel {

    public String getTvBanner() {
        return mTvBanner;
    }

    public void setTvBanner(String tvBanner) {
        mTvBanner = tvBanner;
    }

    public String getTvName() {
        return mTvName;
    }

    public void setTvName(String tvName) {
        mTvName = tvName;
    }

    String mTvBanner;
    String mTvName;

    private String type = "tv";
    @Override
    public String getMediaType() {
        return "tv";
    }
}
