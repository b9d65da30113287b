/*
 * Lets a worker thread show a restriction dialog on the UI thread and, for warning types, block
 * until the user answers. waitAndShowDialog posts a ShowDialogTask through runOnUiThread and then
 * waits on lock. The listeners that the task installs set positiveClicked and notify the same
 * lock, which returns control to the worker so it can read isPositiveClicked. The type given at
 * construction picks both the string resources and whether the caller blocks. showMessageDialog is
 * a separate, non-blocking path that posts a ShowMessageDialogTask.
 */
package com.android.mms.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.android.mms.ui.MessageItem;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

/**
 * This class is dealing with the dialog, it is designed to hide the UI detail in order
 * to decrease burden of Activity & make dialog functionality more simple because it will just return
 * user instinct as boolean value
 */
public class RestrictionDialog {
    private Activity mActivity;
    /**
     * Monitor shared with the dialog listeners: waitForUserResponse waits on it, and each
     * notifying listener or releaseLock wakes it.
     */
    final Object lock = new Object();
    AlertDialog dialog;
    int titleResId;
    int messageResId;
    int mType;
    /**
     * Set only by WarningPositiveListener and never reset, so one instance keeps reporting an
     * earlier OK click.
     */
    boolean positiveClicked;
    /**
     * True only while a thread is blocked in waitForUserResponse; isDialogFor depends on it.
     */
    private boolean waitingForResponse;


    public RestrictionDialog(int type) {
        mType = type;
        positiveClicked = false;
        waitingForResponse = false;
        setupResources(mType);
    }

    /**
     * Sleeps the calling thread for sleep milliseconds after setup; an interrupt ends the sleep
     * early and is only printed.
     */
    public RestrictionDialog(int type, long sleep) {
        this(type);
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Types: 1 = attachment warning, 2 = attachment restricted,
    // 3 = forward warning, 4 = forward restricted
    private void setupResources(int type) {
        // Any other type leaves both resource ids at 0.
        switch (type) {
            case 1:
                titleResId = R.string.restricted_attach_title;
                messageResId = R.string.restricted_attach_message_warning;
                break;
            case 2:
                titleResId = R.string.restricted_attach_title;
                messageResId = R.string.restricted_attach_message_restricted;
                break;
            case 3:
                titleResId = R.string.restricted_attach_title;
                messageResId = R.string.restricted_forward_message_warning;
                break;
            case 4:
                titleResId = R.string.restricted_attach_title;
                messageResId = R.string.restricted_forward_message_restricted;
                break;
        }
    }

    private void showDialogOnUiThread(Context context) {
        final Context my = context;
        final int ti = titleResId;
        final int me = messageResId;

        // Kept so isDialogFor can compare the waiting dialog's activity by component name.
        mActivity = (Activity) context;
        mActivity.runOnUiThread(new ShowDialogTask(this, my, ti, me));
    }

    private void waitForUserResponse() {
        log("waitForUserResponse");
        synchronized (lock) {
            try {
                log("tLock lock");
                waitingForResponse = true;
                // Released by a notify from a dialog listener or from releaseLock.
                lock.wait();
                waitingForResponse = false;
                log("tLock release");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    static void log(String msg) {
        Thread current = Thread.currentThread();
        MmsLog.debug("CreationMode", "[" + current.getId() + "] [" + current.getStackTrace()[3].getMethodName() + "] " + msg);
    }

    public void showMessageDialog(Context context, MessageItem messageItem) {
        final Context my = context;
        final MessageItem item = messageItem;

        Activity act = (Activity) context;
        // Returns at once; it neither waits for nor reports the user's choice.
        act.runOnUiThread(new ShowMessageDialogTask(this, my, item));
    }

    public void waitAndShowDialog(Context context) {
        log("waitAndShowDialog");
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            log("waitAndShowDialog context thread_id=" + act.getMainLooper().getThread().getId());
            log("waitAndShowDialog current thread_id=" + Thread.currentThread().getId());
            // Blocking the UI thread here would stop the posted dialog from ever running, so on
            // the main thread nothing is shown or waited for. A context that is not an Activity is
            // ignored as well.
            if (act.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                log("waitAndShowDialog we run in UI thread, skip block UI");
            } else {
                showDialogOnUiThread(context);
                // only the warning types block until the user answers
                if (mType == 1
                        || mType == 3) {
                    waitForUserResponse();
                } else {
                    log("Type is Restriced, we don't block code");
                }
            }
        }
    }

    public boolean isDialogFor(Activity activity) {
        // Matches only while a thread is blocked waiting, and only when both activities share a
        // component name.
        if (isWaitingResponse()) {
            if (mActivity != null) {
                log("input activity=" + activity.getComponentName() + " dialog Activity=" + mActivity.getComponentName());
                if (activity.getComponentName().equals(mActivity.getComponentName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPositiveClicked() {
        return positiveClicked;
    }

    public boolean isWaitingResponse() {
        log("isWaitingResponse=" + waitingForResponse);
        return waitingForResponse;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Lets outside code wake the waiting thread without a dialog answer; positiveClicked keeps its
     * current value.
     */
    public void releaseLock() {
        synchronized (lock) {
            lock.notify();
        }
        log("releaseLock, tLock notify");
    }
}
