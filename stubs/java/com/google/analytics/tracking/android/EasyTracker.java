/*
 * Stand-in for the Google Analytics v3 EasyTracker: an activity stop goes to the log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void activityStop(Activity activity) {
        Log.i("GAV3", "activityStop " + activity.getClass().getSimpleName());
    }
}
