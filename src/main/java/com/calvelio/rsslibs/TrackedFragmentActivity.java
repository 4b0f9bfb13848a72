package com.calvelio.rsslibs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;

/**
 * Fragment activity that sets up Google Analytics logging when it starts
 * and notifies EasyTracker when it stops.
 */
public class TrackedFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
	// Tracker and logger are set up before super.onStart(), so they are ready for subclass code
	// that runs after its super call; this repeats on every start.
	GoogleAnalytics.getInstance(this).getTracker("UA-XXXX-Y");
	GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	super.onStart();
    }

    @Override
    protected void onStop() {
 	super.onStop();
 	// Stop is reported only after the framework's onStop has completed.
 	EasyTracker.getInstance(this).activityStop(this);
    }

 }
