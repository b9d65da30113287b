/*
 * Shows a blocking, untitled spinner while waiting for the default data subscription to change.
 * onCreate registers a receiver for that broadcast and opens the dialog, and
 * dismissProgressAndFinish closes the dialog and ends the activity. onDestroy dismisses any dialog
 * still open and unregisters the receiver.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

public class SwitchDataAsyncDialogActivity extends Activity {
    //For progress bar
    private ProgressDialog mProgressDialog;
    private boolean mRegistered = false;
    /**
     * Receiver built with a reference to this activity; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    final BroadcastReceiver dataSubscriptionReceiver = new DataSubscriptionReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Matches the default data subscription change action by its raw string.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
        registerReceiver(dataSubscriptionReceiver, intentFilter);
        mRegistered = true;
        // Indeterminate dialog with a null title and message, so only a spinner shows.
        mProgressDialog = ProgressDialog.show(this, null, null, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog window from outliving the activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (mRegistered) {
            unregisterReceiver(dataSubscriptionReceiver);
        }
    }
    /**
     * Package-private so other classes in this package can call it. Clearing the field makes the
     * later onDestroy check skip a second dismiss.
     */
    void dismissProgressAndFinish() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        finish();
    }
}
