/*
 * A static wrapper over FlurryAgent: init turns off Flurry's own logging and starts it with
 * FLURRY_API_KEY, and both logEvent overloads pass events straight through, with or without
 * parameters.
 */
package com.quavidor.shakti.manager;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryManager {


    private static final String FLURRY_API_KEY_DEV = "YOUR_FLURRY_API_KEY";
    private static final String FLURRY_API_KEY_PROD = "YOUR_FLURRY_API_KEY";
    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

  public static void init(Context context) {
    FlurryAgent.setLogEnabled(false);
    FlurryAgent.init(context, FLURRY_API_KEY);
  }

  public static void logEvent(String eventName, Map<String, String> parameters) {
    FlurryAgent.logEvent(eventName, parameters);
  }

  public static void logEvent(String eventAction) {
    FlurryAgent.logEvent(eventAction);
  }
}
