/*
 * Finds the SMS rows to resend in the background, then asks the user to confirm resending them.
 * onPreExecute posts the activity's scroll-to-bottom runnable 500 ms ahead. doInBackground
 * collects the matching message URIs and a name-and-number list. onPostExecute dismisses the
 * shared progress dialog and shows a confirm dialog whose yes button hands the URIs to
 * ResendConfirmClickListener. The progress dialog lives on the activity and is created only when
 * absent; nothing in this task shows it.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;

import com.android.mms.MmsApp;
import com.android.mms.MessageFeatures;
import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;

class GroupSmsResendTask extends AsyncTask {
    final ComposeMessageActivity activity;
    /**
     * Built up across every row found, each entry ending in a comma and a space, then inserted
     * into the confirm dialog's message.
     */
    String mNameAndPhone = "";
    final int titleResId;

    public GroupSmsResendTask(ComposeMessageActivity owner,int titleId) {
        activity = owner;
        titleResId = titleId;
        // An existing activity progress dialog is reused, so its message keeps the title it was
        // first created with.
        if (activity.mProgressDialog == null) {
            activity.mProgressDialog = createProgressDialog();
        }
    }

    /**
     * Builds a spinner the user cannot cancel with back or an outside touch, showing the title
     * passed to this task.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(activity.getText(titleResId));
        return dialog;
    }

    /**
     * Returns the URIs of the matching SMS rows, or null when params is null or the task was
     * cancelled. On compatible devices each positive entry of params is used as a group id;
     * otherwise only params[1] is used, as a thread id.
     */
    protected ArrayList<Uri> queryGroupUris(Long[] params) {
        if (params == null) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        Cursor cursor = null;
        try {
            int i;
            if (MessageFeatures.isDeviceCompatible()) {
                for (i = 0; i < params.length; i++) {
                    // Ids of 0 or less are skipped; for example, params {0, 12} queries only group
                    // 12.
                    if (!isCancelled() && params[i] > 0) {
                        String selection = "group_id=" + params[i] + " AND type = 5";
                        // One cursor variable is reused across ids, so the previous cursor is
                        // closed before the next query.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        cursor = MmsApp.getInstance().getContentResolver().query(Telephony.Sms.CONTENT_URI, null, selection, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                // A failure on one row is printed and skipped, so the remaining
                                // rows are still collected.
                                try {
                                    long mId = cursor.getLong(cursor.getColumnIndex("_id"));
                                    String address = cursor.getString(cursor.getColumnIndex("address"));
                                    MmsLog.debug("ComposeMessageActivity", "msgId=" + mId + " address=" + address);
                                    Contact c = Contact.get(address, true);
                                    if (c != null) {
                                        this.mNameAndPhone += c.getNameAndNumber() + ", ";
                                    }
                                    MmsLog.debug("ComposeMessageActivity", "mNameAndPhone=" + this.mNameAndPhone);
                                    // Each row becomes the SMS content URI with its _id appended.
                                    uris.add(Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, String.valueOf(mId)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } while (cursor.moveToNext() && !isCancelled());
                        }
                    }
                }
            } else if (!isCancelled() && params[1] > 0) {
                // This path filters by thread_id taken from the second element passed to execute.
                String selection = "thread_id = " + params[1] + " AND type = 5";
                cursor = MmsApp.getInstance().getContentResolver().query(Telephony.Sms.CONTENT_URI, null, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            long id = cursor.getLong(cursor.getColumnIndex("_id"));
                            String address = cursor.getString(cursor.getColumnIndex("address"));
                            MmsLog.debug("ComposeMessageActivity", "msgId=" + id + " address=" + address);
                            Contact contact = Contact.get(address, true);
                            if (contact != null) {
                                this.mNameAndPhone += contact.getNameAndNumber() + ", ";
                            }
                            MmsLog.debug("ComposeMessageActivity", "mNameAndPhone=" + this.mNameAndPhone);
                            uris.add(Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, String.valueOf(id)));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } while (cursor.moveToNext() && !isCancelled());
                }
            }
            uris.trimToSize();
            MmsLog.debug("ComposeMessageActivity", "uris:" + uris.toString());
            MmsLog.debug("ComposeMessageActivity", "mNameAndPhone=" + this.mNameAndPhone);
            // A cancelled task returns null even when rows were found, so no dialog follows.
            if (!isCancelled()) {
                return uris;
            }
        } finally {
            // Runs on every exit, exceptions included, so the scroll posted in onPreExecute is
            // cancelled if it has not fired yet.
            activity.delayHandler.removeCallbacks(activity.mScrollToBottomRunnable);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    protected void showResendDialog(ArrayList<Uri> uris) {
        // The progress dialog is dismissed whether or not the confirm dialog follows.
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }
        // A null list skips the dialog. An empty list still shows it, with an empty name list.
        if (uris != null && !isCancelled()) {
            MmsLog.debug("ComposeMessageActivity", "show dialog");
            // The no button only closes the dialog; yes starts the resend with these URIs.
            new AlertDialog.Builder(activity).setIconAttribute(16843605).setTitle(R.string.resend_fail_group_sms_title).setMessage(MmsApp.getInstance().getResources().getString(R.string.resend_fail_group_sms_message, new Object[]{this.mNameAndPhone})).setPositiveButton(R.string.yes, new ResendConfirmClickListener(this,uris)).setNegativeButton(R.string.no, null).show();
        }
        MmsLog.debug("ComposeMessageActivity", "GroupSmsResendDialogAsyncTask finish");
    }

    protected Object doInBackground(Object[] params) {
        // The raw parameter array is cast to Long[] before querying.
        return queryGroupUris((Long[])params);
    }

    protected void onPostExecute(Object result) {
        showResendDialog((ArrayList<Uri>)result);
    }

    protected void onPreExecute() {
        // The scroll runs 500 ms after start unless the query finishes first and removes it.
        activity.delayHandler.postDelayed(activity.mScrollToBottomRunnable, 500);
    }
}
