/* Stand-in for Google Play services' analytics (com.google.android.gms.analytics, not on Maven
 * Central): hands out the trackers that the app sends its events to. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    /** A tracker configured by the app's tracker XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
