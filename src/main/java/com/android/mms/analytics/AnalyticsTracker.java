/*
 * Lazily creates one shared wrapper around a Google Analytics tracker built from an XML resource.
 * It sends events only while a cached enabled flag is true. The flag is read from
 * AnalyticsSettings at construction and re-read by AnalyticsObserver. Both the tracker and the
 * flag are static.
 */
package com.android.mms.analytics;

import android.content.Context;

import com.teltario.message.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
    private static Tracker tracker;
    private static AnalyticsTracker instance;
    private static boolean analyticsEnabled;


    private AnalyticsTracker(Context context) {
        refreshEnabledState(context);
        // If the context is null, both steps are skipped: the flag stays false and the tracker
        // stays null.
        initTracker(context);
    }

    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public void sendEvent(String category, String action, String label, Long value) {
        if (isEnabled()) {
            // A null tracker is reached here only if a later refresh enables analytics after the
            // instance was first built with a null context.
            getTracker().send(
                new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build()
            );
        }
    }

    public void initTracker(Context context) {
        if (context != null) {
            // Each call builds a new tracker and replaces the static one.
            tracker = GoogleAnalytics.getInstance(context)
                      .newTracker(R.xml.global_tracker);
        }
    }

    public void refreshEnabledState(Context context) {
        if (context != null) {
            analyticsEnabled = AnalyticsSettings.getEnableAsusAnalytics(context);
        }
    }

    public Tracker getTracker() {
        return tracker;
    }

    public boolean isEnabled() {
        return analyticsEnabled;
    }
}
