/*
 * Attaches a country-aware number formatter to a TextView by running PhoneFormatTask on the shared
 * thread-pool executor with the app's country ISO.
 */
package com.android.mms.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.android.mms.MmsApp;

public final class PhoneFormatterHelper {
    public static final void attachPhoneFormatter(Context context, TextView textView) {
        new PhoneFormatTask(MmsApp.getInstance().getCountryIso(), textView)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
}
