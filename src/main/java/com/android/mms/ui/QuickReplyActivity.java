package com.android.mms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Telephony.Sms;
import android.view.WindowManager;

import com.android.mms.MessageFeatures;
import com.android.mms.util.MmsLog;
import com.google.android.mms.util.SqliteWrapper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the unread incoming SMS, a page per thread, in QuickReplyDialogFragment with a reply box,
 * also over the lock screen. "View" opens the thread in the compose screen with the text typed so
 * far.
 */
public class QuickReplyActivity extends Activity implements ReplyCallback {
    String TAG = "QuickReplyActivity";
    PowerManager.WakeLock mWakeLock;
    private Handler mHandler = new QuickReplyWakeLockHandler(this);
    // Threads whose page the user has seen, for as long as the activity lives.
    private HashMap<Long, Boolean> mReplyMap = new HashMap<Long, Boolean>();
    private QuickReplyDialogFragment mReplyDialog;
    private IccCardStatusReceiver mSimReceiver = new IccCardStatusReceiver(this);
    private AirplaneModeReceiver mAirplaneModeReceiver = new AirplaneModeReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MmsLog.debug(TAG, "QuickReplyActivity onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        Bundle info = loadUnreadMessages();
        if (info == null) {
            finish();
            return;
        }
        mReplyDialog = QuickReplyDialogFragment.newInstance(info, true, mReplyMap);
        mReplyDialog.show(getFragmentManager(), TAG);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle info = loadUnreadMessages();
        if (info != null) {
            mReplyDialog.init(info, true, mReplyMap);
            mReplyDialog.refreshPager();
        }
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mSimReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        registerReceiver(mAirplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mSimReceiver);
        unregisterReceiver(mAirplaneModeReceiver);
        super.onPause();
    }

    /**
     * The unread incoming SMS, newest first, in the arrays that MessageThreadGroups reads; null
     * when there is none.
     */
    private Bundle loadUnreadMessages() {
        Cursor c = SqliteWrapper.query(this, getContentResolver(), Sms.Inbox.CONTENT_URI,
                new String[] { Sms.THREAD_ID, "sub_id", "phone_id", Sms.DATE, Sms.BODY, Sms.ADDRESS, Sms.SUBJECT },
                Sms.READ + " = 0" + (MessageFeatures.isBlockSupported() ? " AND block = 0" : ""), null,
                Sms.DATE + " DESC");
        if (c == null) {
            return null;
        }
        int n = c.getCount();
        long[] threadIds = new long[n], subIds = new long[n], times = new long[n];
        int[] phoneIds = new int[n];
        String[] bodies = new String[n], titles = new String[n], subjects = new String[n];
        try {
            for (int i = 0; c.moveToNext(); i++) {
                threadIds[i] = c.getLong(0);
                subIds[i] = c.getLong(1);
                // -1 (not recorded) is the only SIM of a single-SIM phone
                phoneIds[i] = Math.max(c.getInt(2), 0);
                times[i] = c.getLong(3);
                bodies[i] = c.getString(4);
                titles[i] = c.getString(5);
                subjects[i] = c.getString(6);
            }
        } finally {
            c.close();
        }
        if (n == 0) {
            return null;
        }
        Bundle info = new Bundle();
        info.putLongArray("THREAD_ID_ARRAY", threadIds);
        info.putLongArray("SUB_ID_ARRAY", subIds);
        info.putIntArray("PHONE_ID_ARRAY", phoneIds);
        info.putLongArray("TIME_ARRAY", times);
        info.putStringArray("MESSAGE_ARRAY", bodies);
        info.putStringArray("TITLE_ARRAY", titles);
        info.putStringArray("SUBJECT_ARRAY", subjects);
        info.putIntArray("ATTACH_TYPE_ARRAY", new int[n]);
        return info;
    }

    void dismissReplyDialog() {
        mReplyDialog.dismiss();
    }

    void updateSendButtonState() {
        mReplyDialog.updateSendEnabled();
    }

    @Override
    public void onItemsUpdated(long threadId, ArrayList<Long> threadIds) {
        startActivity(ComposeMessageActivity.createIntent(this, threadId, false)
                .putExtra("QUICK_REPLY_READ_THREADS", threadIds)
                .putExtra("quick_dialog_text", mReplyDialog.editor.getText().toString()));
        finish();
    }

    @Override
    public void onCancelled() {
        finish();
    }

    @Override
    public void onDismissed() {
        finish();
    }
}
