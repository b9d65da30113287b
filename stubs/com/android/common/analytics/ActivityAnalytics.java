/* Stand-in for the platform's common analytics helper (com.android.common.analytics, not served by
 * any registry): with no analytics service on this host, the events are logged. */
package com.android.common.analytics;

import android.app.Activity;
import android.util.Log;

public class ActivityAnalytics {
    public static void trackActivity(Activity activity) {
        Log.d("ActivityAnalytics", "activity " + activity.getComponentName());
    }

    public static void recordSend(Activity activity) {
        Log.d("ActivityAnalytics", "send from " + activity.getComponentName());
    }
}
