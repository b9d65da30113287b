/*
 * On each change notification, fetches the tracker singleton and re-reads the analytics on/off
 * setting, so sendEvent follows the system toggle while the app runs.
 */
package com.android.mms.analytics;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class AnalyticsObserver extends ContentObserver {
    Context mContext = null;
    AnalyticsTracker analytics;

    public AnalyticsObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // If the singleton does not exist yet, this call creates it from the stored context.
        analytics = AnalyticsTracker.getInstance(mContext);
        analytics.refreshEnabledState(mContext);
    }
}
