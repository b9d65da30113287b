/*
 * Holds the content URI used to reach the call-guard provider.
 */
package com.android.mms.data;

import android.net.Uri;

public interface CallGuardProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.teltario.asuscallguard");
}
