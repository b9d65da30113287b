/*
 * Shows a message-creation-mode alert and can park a background thread until the user answers it.
 * A worker thread calls waitAndShowDialog, which posts the dialog to the Activity's UI thread. For
 * types 1 and 3 the worker then waits on tlock. Any button, cancel, dismiss or releaseLock wakes
 * it, and the caller then reads getAllowAttach. isThisActivityLocked lets callers check whether a
 * given Activity owns the dialog a thread is still waiting on.
 */
package com.android.mms.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;

import com.android.mms.MmsApp;
import com.android.mms.R;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.MessageItem;
import com.android.mms.util.MmsLog;

/**
 * CreationMode is a model for create message mode dialog Show / hold OneApp UI
 * thread to wait User selection
 *
 */
public class CreationMode {
    /**
     * True only while a thread is parked inside tlock.wait() in waitForUserResponse;
     * isThisActivityLocked depends on it.
     */
    private boolean mIsWaitingUserRespone;

    /**
     * Picks the message strings and the buttons: 1 and 3 block the caller and offer OK/Cancel, 2
     * and 4 only inform.
     */
    private int mType;

    /**
     * Starts false; set to true by OK and back to false by Cancel on a type 1 or 3 dialog.
     */
    private boolean mAllowAttach;

    private int mTitle;

    private int mMessage;

    /**
     * Assigned inside the runnable posted to the UI thread, so getAlertDialog returns null until
     * that runnable has run.
     */
    private AlertDialog mAlertDialog;

    /**
     * Monitor shared by the waiting worker thread and every dialog callback and releaseLock that
     * wakes it.
     */
    private final Object tlock = new Object();

    /**
     * Recorded only by the private showCreationModeDialog; isThisActivityLocked compares against
     * it.
     */
    private Activity mActivity;

    public CreationMode(int type) {
        mType = type;
        mAllowAttach = false;
        mIsWaitingUserRespone = false;
        retrieveDialogTitleAndMessage(mType);
    }

    /**
     * Same setup as the one-argument constructor, but the constructing thread also sleeps for
     * sleepTimeInMillis before returning.
     */
    public CreationMode(int type, long sleepTimeInMillis) {
        mType = type;
        mAllowAttach = false;
        mIsWaitingUserRespone = false;
        retrieveDialogTitleAndMessage(mType);
        try {
            Thread.sleep(sleepTimeInMillis);
        } catch ( InterruptedException e){
            e.printStackTrace();
        }
    }
    public boolean getAllowAttach() {
        return mAllowAttach;
    }

    /**
     * Retrieve the CreationMode string ID
     * @param type
     */
    private void retrieveDialogTitleAndMessage(int type) {
        // Every known type shares one title and differs only in the message resource.
        switch (type) {
            case 1:
                mTitle = 2131165382;
                mMessage = 2131165384;
                break;
            case 2:
                mTitle = 2131165382;
                mMessage = 2131165383;
                break;
            case 3:
                mTitle = 2131165382;
                mMessage = 2131165386;
                break;
            case 4:
                mTitle = 2131165382;
                mMessage = 2131165385;
                break;
            // Any other type leaves mTitle and mMessage at 0, and neither button branch in the
            // dialogs matches it.
            default:
                break;
        }
    }

    /**
     * Interface to show dialog or skip based on the current message creation mode
     * 
     * @param context
     * WARNING: allow users to return to the application to perform the action.
     * RESTRICTED: users cannot perform the action, the engine will refuse to proceed and displays the appropriate information.
     */
    public void waitAndShowDialog(Context context) {
        log("waitAndShowDialog");
        // A non-Activity context does nothing at all, so getAllowAttach stays false.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            log("waitAndShowDialog context thread_id=" + activity.getMainLooper().getThread()
                .getId());
            log("waitAndShowDialog current thread_id=" + Thread.currentThread().getId());
            // if activity.getMainLooper().getThread() and current thread is same
            // don't block we are runing in Main UI thread, we don't block UI
            if (activity.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                log("waitAndShowDialog we run in UI thread, skip block UI");
            } else {
                // The dialog is only posted here, so the wait below starts without waiting for the
                // dialog to appear.
                showCreationModeDialog(context);
                if (mType == 1
                || mType == 3) {
                    waitForUserResponse();
                } else {
                    log("Type is Restriced, we don't block code");
                }
            }
        }
    }

    private void waitForUserResponse() {
        log("waitForUserResponse");
        synchronized (tlock) {
            try {
                log("tLock lock");
                // Set under the lock just before wait(), which gives up tlock so a UI-thread
                // callback can take it and notify.
                mIsWaitingUserRespone = true;
                tlock.wait();
                mIsWaitingUserRespone = false;
                log("tLock release");
            } catch (InterruptedException e) {
                mIsWaitingUserRespone = false;
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
    }

    /**
     * Show The CreationMode dialog without block any thread, do show dialog in
     * UI thread.
     * Types 1 and 3 get OK and Cancel buttons that release the waiting lock;
     * types 2 and 4 only get an OK button.
     * @param context
     */
    private void showCreationModeDialog(Context context) {
        // Copied into finals so the posted runnable uses the strings chosen when this call was
        // made.
        final int title = mTitle;
        final int message = mMessage;
        mActivity = (Activity) context;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle(title);
                builder.setMessage(message);
                if (mType == 1
                || mType == 3) {
                    builder.setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    log("AlertDialog WARNING onPositiveButtonClick");
                                    // Written before notify so the woken thread reads true from
                                    // getAllowAttach.
                                    mAllowAttach = true;
                                    synchronized (tlock) {
                                        tlock.notify();
                                        log("tLock notify");
                                    }
                                }
                            });
                    builder.setNegativeButton(android.R.string.cancel,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    synchronized (tlock) {
                                        log("AlertDialog WARNING onNegativeButtonClick");
                                        mAllowAttach = false;
                                        tlock.notify();
                                        log("tLock notify");
                                    }
                                }
                            });
                } else if (mType == 2
                        || mType == 4) {
                    builder.setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    log("AlertDialog RESTRICTED onPositiveButtonClick");
                                }
                            });
                }
                // A back press or outside touch wakes the waiter without changing mAllowAttach, so
                // it keeps its last value.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        synchronized (tlock) {
                            log("AlertDialog onCancel");
                            tlock.notify();
                            log("tLock notify");
                        }
                    }
                });
                mAlertDialog = builder.create();
                // Dismiss also fires after any button click, so notify can run twice; a notify
                // with no thread waiting does nothing.
                mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // release lock if thread is waiting
                    public void onDismiss(DialogInterface dialog) {
                        log("AlertDialog onDismiss");
                        synchronized (tlock) {
                            tlock.notify();
                            log("tLock notify");
                        }
                    }
                });
                mAlertDialog.show();
            }
        });
    }

    /**
     * Show The CreationMode dialog 
     * 
     * @param context
     */
    public void showCreationModeDialog(final Context context,
            final MessageItem msgItem) {
        // Unlike the private variant, this never blocks, touches tlock or sets mAllowAttach; for
        // types 1 and 3 OK forwards msgItem straight away.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle(mTitle);
                builder.setMessage(mMessage);
                if (mType == 1
                || mType == 3) {
                    builder.setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On large screens the composer lives in the right-pane
                                    // fragment; it is only used if present and attached, otherwise
                                    // OK does nothing.
                                    if (MmsApp.isLargeScreen(context)) {
                                        Activity activity = (Activity) context;
                                        Fragment fragment = activity.getFragmentManager().findFragmentById(
                                                R.id.right_pane);
                                        if (fragment != null && fragment.isAdded()) {
                                            ComposeMessageFragment composer = (ComposeMessageFragment) fragment;
                                            composer.forwardMessage(msgItem, true);
                                        }
                                    } else {
                                        ((ComposeMessageActivity) context).forwardMessage(msgItem,
                                                true);
                                    }
                                }
                            });
                    // A null listener means Cancel only closes the dialog.
                    builder.setNegativeButton(android.R.string.cancel, null);
                } else if (mType == 2
                        || mType == 4) {
                    builder.setPositiveButton(android.R.string.ok, null);
                }
                builder.setOnCancelListener(null);

                // The dialog is created and shown in one step and is not stored, so getAlertDialog
                // does not return it.
                builder.show();
            }
        });
    }

    public boolean isWaitingResponse() {
        log("isWaitingResponse=" + mIsWaitingUserRespone);
        return mIsWaitingUserRespone;
    }
    public AlertDialog getAlertDialog() {
        return mAlertDialog;
    }

    /**
     * Check if this Activity is Locked by CreationMode window we are running in
     * One App Main UI thread so over loading this activity mean we are
     * overloading the CreationMode Alert Window which is Bad
     */
    public boolean isThisActivityLocked(Activity aActivity) {
        // Both checks are needed: a waiting thread and a recorded Activity, which only the
        // blocking path sets.
        if (isWaitingResponse() == true && mActivity != null) {
            log("input activity=" + aActivity.getComponentName() + " dialog Activity="
                + mActivity.getComponentName());
            // The match is by component name, so a different instance of the same Activity class
            // also counts as locked.
            if (aActivity.getComponentName().equals(mActivity.getComponentName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Release Alert dialog by releasing waiting CreationModeLock
     */
    public void releaseLock() {
        // Wakes at most one thread waiting on tlock; with none waiting it has no effect.
        synchronized (tlock) {
            tlock.notify();
        }
        log("releaseLock, tLock notify");
    }

    private static void log(String logMsg) {
        Thread current = Thread.currentThread();
        long tid = current.getId();
        // Takes the method name at stack index 3, counted from the top of the trace that
        // Thread.getStackTrace returns.
        String mName = current.getStackTrace()[3].getMethodName();
        MmsLog.d("CreationMode", "[" + tid + "] [" + mName + "] " + logMsg);
    }

}
