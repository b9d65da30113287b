package com.android.mms.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.android.mms.ui.MessageUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Knows which threads of the general and the private store have a draft, and whether a draft is
 * being saved right now (the busy state). Listeners hear of every thread whose draft state
 * changes, on the main thread.
 */
public class BusyStateManager {
    private static final String TAG = "Mms/draft";
    private static BusyStateManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashSet<Long> mDrafts = new HashSet<Long>();
    private final HashSet<Long> mPrivateDrafts = new HashSet<Long>();
    private final ArrayList<PrivacyChangeCallback> mListeners =
            new ArrayList<PrivacyChangeCallback>();
    // Changes not yet told to the listeners: isPrivate, threadId, hasDraft.
    private final ArrayList<Object[]> mPending = new ArrayList<Object[]>();
    private volatile boolean mBusy;

    private BusyStateManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        sInstance = new BusyStateManager(context.getApplicationContext());
        sInstance.refresh();
    }

    public static BusyStateManager getInstance() {
        return sInstance;
    }

    public void setBusy(boolean busy) {
        mBusy = busy;
    }

    public boolean isBusy() {
        return mBusy;
    }

    public synchronized boolean isBusy(boolean isPrivate, long threadId) {
        return (isPrivate ? mPrivateDrafts : mDrafts).contains(threadId);
    }

    public synchronized void setBusy(boolean isPrivate, long threadId, boolean hasDraft) {
        HashSet<Long> drafts = isPrivate ? mPrivateDrafts : mDrafts;
        if (hasDraft ? drafts.add(threadId) : drafts.remove(threadId)) {
            mPending.add(new Object[] { isPrivate, threadId, hasDraft });
            mHandler.post(new CallbackRunnable(this));
        }
    }

    /**
     * Reloads the thread ids that have an SMS or MMS draft, in the background.
     */
    public void refresh() {
        new Thread("BusyStateManager.refresh") {
            @Override
            public void run() {
                HashSet<Long> drafts = query(Sms.CONTENT_URI, Mms.Draft.CONTENT_URI);
                HashSet<Long> privateDrafts = query(MessageUtils.PRIVATE_SMS_URI,
                        MessageUtils.PRIVATE_MMS_DRAFT_URI);
                update(false, drafts);
                update(true, privateDrafts);
            }
        }.start();
    }

    private HashSet<Long> query(Uri smsUri, Uri mmsDraftUri) {
        HashSet<Long> ids = new HashSet<Long>();
        ContentResolver cr = mContext.getContentResolver();
        Cursor[] cursors = {
            cr.query(smsUri, new String[] { "thread_id" }, "type=?", new String[] { "3" }, null),
            cr.query(mmsDraftUri, new String[] { "thread_id" }, null, null, null)
        };
        for (Cursor c : cursors) {
            if (c != null) {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
                c.close();
            }
        }
        return ids;
    }

    private synchronized void update(boolean isPrivate, HashSet<Long> now) {
        HashSet<Long> old = new HashSet<Long>(isPrivate ? mPrivateDrafts : mDrafts);
        for (Long id : now) {
            if (!old.remove(id)) {
                setBusy(isPrivate, id, true);
            }
        }
        for (Long id : old) {
            setBusy(isPrivate, id, false);
        }
    }

    /**
     * The thread ids with a draft as "column IN (...)", or "" when there is none.
     */
    public synchronized String buildIdFilter(String column, boolean isPrivate) {
        HashSet<Long> drafts = isPrivate ? mPrivateDrafts : mDrafts;
        return drafts.isEmpty() ? "" : column + " IN (" + TextUtils.join(",", drafts) + ")";
    }

    public synchronized void addListener(PrivacyChangeCallback listener) {
        mListeners.add(listener);
    }

    public synchronized void removeListener(PrivacyChangeCallback listener) {
        mListeners.remove(listener);
    }

    void runCallback() {
        ArrayList<Object[]> pending;
        ArrayList<PrivacyChangeCallback> listeners;
        synchronized (this) {
            pending = new ArrayList<Object[]>(mPending);
            mPending.clear();
            listeners = new ArrayList<PrivacyChangeCallback>(mListeners);
        }
        for (Object[] change : pending) {
            for (PrivacyChangeCallback l : listeners) {
                l.onDraftChanged((Boolean) change[0], (Long) change[1], (Boolean) change[2]);
            }
        }
    }

    public synchronized void dump() {
        MmsLog.d(TAG, "drafts: " + mDrafts + " private drafts: " + mPrivateDrafts
                + " busy: " + mBusy);
    }
}
