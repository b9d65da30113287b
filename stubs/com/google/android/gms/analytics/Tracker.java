/* Stand-in for Google Play services' analytics (com.google.android.gms.analytics): with no
 * analytics service on this host, a tracker logs each hit it is given. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final int mConfigResId;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void send(Map<String, String> params) {
        Log.d("GAv4", "tracker " + mConfigResId + " hit " + params);
    }
}
