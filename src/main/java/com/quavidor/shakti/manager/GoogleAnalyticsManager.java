/*
 * Logs events through FirebaseAnalytics. init caches the instance for the given context. logEvent
 * puts the label and action into a Bundle and logs it under the fixed event name "category", and
 * the category argument itself is never sent.
 */
package com.quavidor.shakti.manager;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GoogleAnalyticsManager {

  private static final String STAGING_PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
  private static final String PRODUCTION_PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
  private static final String GOOGLE_ANALYTICS_PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

  private static FirebaseAnalytics mFirebaseAnalytics;

  public static void init(Context context) {
    initTracker(context);
  }

  private static void initTracker(Context context) {
   mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  public static void logEvent(String category, String eventAction, String eventLabel) {
      // Until init has run the field is null, so any event logged before then is silently dropped.
      if(mFirebaseAnalytics!=null) {
          Bundle bundle = new Bundle();
          bundle.putString("eventLabel", eventLabel);
          bundle.putString("eventAction", eventAction);
          mFirebaseAnalytics.logEvent("category", bundle);
      }
  }
}
