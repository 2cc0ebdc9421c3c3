/*
 * Starts AppsFlyer tracking with the key from string resources, with IMEI collection turned off
 * and the device ID set as the customer user ID.
 */
package com.quavidor.shakti.manager;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.quavidor.shakti.R;
import com.quavidor.shakti.util.Utils;

public class AppsFlyerManager {

  public static void init(Application app) {
    AppsFlyerLib.getInstance().setCollectIMEI(false);
    AppsFlyerLib.getInstance().startTracking(app, app.getResources().getString(R.string.APPSFLYER_KEY));
    AppsFlyerLib.getInstance().setCustomerUserId(Utils.getDeviceID(app));
  }
}
