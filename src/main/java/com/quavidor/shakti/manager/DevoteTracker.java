/*
 * Sends each analytics event to both Flurry and Firebase through their manager classes, and to
 * AppsFlyer only when BuildConfig.buildType is true. init must be called first, because it stores
 * the Application context used for user IDs and tablet checks and initializes each back end. When
 * a parameter map is given, Flurry receives the map and Firebase receives its JSON text as the
 * label.
 */
package com.quavidor.shakti.manager;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.quavidor.shakti.BuildConfig;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DevoteTracker {
  private static final String TAG = DevoteTracker.class.getSimpleName();

  private static DevoteTracker sDevoteTracker;
  private static final String EVENT_SCREEN_VISITED = "Screen_Visited_";
  private Context mContext;

  public enum EventCategory {
    SCREEN_VISIT, API_RESPONSE, NONE
  }

  private DevoteTracker() {
  }

  /**
   * Lazily creates the instance. Unlike AnalyticsManager.getInstance, this method is not
   * synchronized.
   */
  public static DevoteTracker get() {
    if (sDevoteTracker == null) {
      sDevoteTracker = new DevoteTracker();
    }
    return sDevoteTracker;
  }

  public void init(Application app) {
    mContext = app;
    GoogleAnalyticsManager.init(app);
    FlurryManager.init(app);

    if (BuildConfig.buildType) {
      AppsFlyerManager.init(app);
    }
  }

  public void logEvent(String category, String eventAction, String eventLabel, Map<String, String> map, boolean addUserId) {
    if (map != null) {
      // Adds User_ID to the caller's own map, and keeps any User_ID the caller already set.
      if (addUserId && !map.containsKey("User_ID")) {
        map.put("User_ID", PreferenceUtils.getUserId(mContext));
      }

      Log.v(TAG, String.valueOf(map));

      FlurryManager.logEvent(eventAction, map);
      // eventLabel is ignored on this path; the JSON of the map becomes the label instead.
      GoogleAnalyticsManager.logEvent(category, eventAction, getMultipleEventLabel(map));
    } else {
      FlurryManager.logEvent(eventAction);
        GoogleAnalyticsManager.logEvent(category, eventAction, eventLabel);
    }

  }

  public void logScreenVisits(String screenName, Map<String, String> map, boolean addUserId) {
    // The device form factor chooses the event category, which is used as the Flurry event name
    // and as the Firebase category.
    String eventCategory = Utils.isTablet(mContext) ? "Screen_Visited_Tablet" : "Screen_Visited_Phone";
    if (map == null) {
      map = new HashMap<>();
    }

    if (addUserId && !map.containsKey("User_ID")) {
      map.put("User_ID", PreferenceUtils.getUserId(mContext));
    }

    Log.v(TAG, "ScreenName " + screenName + " " + map);
    // Added after the log line, and it overwrites any "Screen name" value the caller supplied.
    map.put("Screen name", screenName);
    FlurryManager.logEvent(eventCategory, map);
    GoogleAnalyticsManager.logEvent(eventCategory, EVENT_SCREEN_VISITED + screenName, getMultipleEventLabel(map));
  }

  /**
   * Serializes the map with org.json into one JSON object string; a null map gives a null label.
   */
  private static String getMultipleEventLabel(Map<String, String> params) {
    if (params != null) {
      String jsonStr = new JSONObject(params).toString();
      Log.d("Event Label", "" + jsonStr);

      if (jsonStr != null) {
        return jsonStr;
      }
    }
    return null;
  }

  /**
   * Does nothing unless BuildConfig.buildType is true, which matches the condition under which
   * init starts AppsFlyer.
   */
  public void logEventForAppsFlyer(Context context, String eventName , Map<String, Object> map){
    if (BuildConfig.buildType) {
      AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(),eventName,map);
    }
  }
}
