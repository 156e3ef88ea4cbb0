/*
 * Single shared holder that starts and stops the push service by intent action. init must be
 * called with an activity before start or stop, and each init replaces the activity and intent
 * used.
 */
package com.elvavik.zksmart.service;

import android.app.Activity;
import android.content.Intent;

public class ServiceConnect {

    private final String action = "com.elvavik.zksmart.service.pushService";
    private Intent intent;
    private Activity activity;
    private static ServiceConnect serviceConnect = new ServiceConnect();

    public static ServiceConnect getServiceConnect() {
        return serviceConnect;
    }

    private ServiceConnect() {
    }

    public void init(Activity activity) {
        this.activity = activity;
        intent = new Intent();
        intent.setAction(action);
        // Setting the package limits the action to a service inside this app.
        intent.setPackage(activity.getPackageName());
    }

    public void start() {
        activity.startService(intent);
    }

    public void stop() {
        activity.stopService(intent);
    }


}
