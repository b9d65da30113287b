/*
 * Static entry points that first confirm some broadcast receiver handles the later action. They
 * then either play the screenshot animation over a view or save a request built from a callback
 * intent.
 */
package com.teltario.doitlater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

public class DoItLater {
    private static final String TAG = "DoItLater";
    public static void takeScreenshotAndAnimate(Context context, View view, DoItLaterCallback callback) {
        if (context == null || !DoItLater.isSupported(context)) {
            Log.i(TAG, "Do it later is not supported and callback intent cannot be null");
            return;
        }

        // A null view ends the call without starting anything or invoking the callback.
        if (view != null) {
            new ScreenshotAnimation(context, view, callback).execute();
        }
    }

    public static boolean scheduleLater(Context context, Intent callbackIntent){
        boolean scheduleLater = false;

        // Returns false unless the intent carries the later-callback extra and a receiver exists;
        // otherwise the result is whatever the request's save reports.
        if(context == null || callbackIntent == null || !DoItLater.isSupported(context)
                || !callbackIntent.hasExtra("extra_later_callback")) {
            Log.i(TAG, "Do it later is not supported and callback intent cannot be null");
        }
        else {
            LaterRequest request = new LaterRequest(context, callbackIntent.getExtras(), null, callbackIntent);
            scheduleLater = request.save();
        }

        return scheduleLater;
    }

    public static boolean isSupported(Context context) {
        // check if there is a broadcast receiver can receive intent.ACTION_LATER
        return context.getPackageManager().queryBroadcastReceivers(new Intent("com.teltario.task.intent.ACTION_LATER"), 0).size() > 0;
    }

    public static View getDecorView2(Activity activity) {
        // Returns null for a null activity instead of throwing.
        if (activity == null) return null;

        return activity.getWindow().getDecorView();
    }
}
