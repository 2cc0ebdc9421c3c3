package com.quavidor.shakti;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.quavidor.shakti.manager.DevoteTracker;

import java.util.Locale;

/**
 * The application class: holds the application context for code without one, starts the
 * analytics trackers, applies the chosen app language and builds the players' data sources.
 */
public class DevoteApplication extends Application {

    private static Context sContext;
    private String mUserAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the trackers start, so getContext() is already non-null for anything init
        // reaches.
        sContext = getApplicationContext();
        // Built once here; buildDataSourceFactory reads it, so it is null if that is called before
        // onCreate.
        mUserAgent = Util.getUserAgent(this, getString(R.string.app_name));
        DevoteTracker.get().init(this);
    }

    /**
     * The application context, or null before onCreate has run.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Switches the app's resources to the language tag ("en", "hi"); screens built afterwards use
     * that language.
     */
    public void changeLanguage(String language) {
        Locale locale = new Locale(language);
        // Also changes the default locale of the whole process, including number and date
        // formatting.
        Locale.setDefault(locale);
        Resources resources = getResources();
        // Works on a copy, so the live configuration changes only through updateConfiguration
        // below.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Data sources for local files, content and http(s) streams; the bandwidth meter, when given,
     * is told about every transfer.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(mUserAgent)
                .setTransferListener(bandwidthMeter);
        return new DefaultDataSourceFactory(this, bandwidthMeter, httpDataSourceFactory);
    }
}
