/*
 * Stand-in for the Google Analytics v3 field names that the app uses.
 */
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
}
