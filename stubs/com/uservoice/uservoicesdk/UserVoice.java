/* Stand-in for the UserVoice feedback SDK (com.uservoice.uservoicesdk): opens the feedback portal
 * in the given theme color, as n.dv does. */
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public class UserVoice {
    public static void launchUserVoice(Context context, int color) {
        Log.i("UserVoice", "color " + Integer.toHexString(color));
        n.dv(context);
    }
}
