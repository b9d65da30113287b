/*
 * Shows an incoming message alert over the lock screen. Each launching or new intent puts up a
 * type 5 NotificationDialogFragment built from the intent's extras, and either dialog button
 * finishes the activity. A screen-bright wake lock is created in onCreate and acquired on later
 * intents, which also post message 1 to a WakeLockHandler.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class IncomingNotificationActivity extends Activity implements NoticeDialogListener {

    protected NotificationDialogFragment notificationDialog;
    PowerManager.WakeLock mWakeLock;
    private PowerManager powerManager;
    String TAG = "IncomingNotificationActivity";

    /**
     * Either button ends the activity, whatever the dialog type.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int type) {
        this.finish();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int type) {
        this.finish();
    }

    private Handler mHandler = new WakeLockHandler(this);

    /**
     * Type 5 selects the incoming message card in the fragment; null extras become an empty Bundle
     * inside newInstance.
     */
    protected void showNotificationDialog(Intent intent) {
        notificationDialog = NotificationDialogFragment.newInstance(5,intent.getExtras());
        notificationDialog.show(getFragmentManager(), "alert msg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MmsLog.debug(TAG, "IncomingNotificationActivity onCreate");
        final Window window = getWindow();
        // These flags let the alert appear above the keyguard and switch the screen on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.incoming_noti_bg);
        showNotificationDialog(getIntent());
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is only created here; onNewIntent is the place that acquires it.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MmsLog.debug(TAG, "IncomingNotificationActivity onDestroy");
        notificationDialog = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MmsLog.debug(TAG, "IncomingNotificationActivity onNewIntent");
        setIntent(intent);
        showNotificationDialog(intent);
        // The lock is acquired only when it is not already held, and any queued message 1 is
        // removed before it is resent so only one stays pending.
        if(null != mWakeLock && !mWakeLock.isHeld()){
            MmsLog.debug(TAG, "wake lock acquire");
            mWakeLock.acquire();
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
        }
    }
}
