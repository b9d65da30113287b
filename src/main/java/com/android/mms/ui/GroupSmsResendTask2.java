/*
 * Background task that collects the messages of the given group ids, builds a summary of their
 * recipients and asks the user whether to resend them. onPreExecute posts fragment.scrollTask on
 * draftHandler with a 500 ms delay, and the finally block of queryGroupUris removes it again.
 * onPostExecute dismisses the fragment's progress dialog. If a list came back and the task was not
 * cancelled, it then shows a confirm dialog whose yes button hands that list to
 * GroupSmsResendClickListener.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;

class GroupSmsResendTask2 extends AsyncTask
{
  /**
   * Grows during the query by each contact's getNameAndNumber() followed by ", ". With contacts A
   * and B it ends as "A, B, ", and that text goes into the dialog message.
   */
  String recipientNames = "";
  final ComposeMessageFragment fragment;
  final int messageResId;

  public GroupSmsResendTask2(ComposeMessageFragment fragment, int messageResId)
  {
    this.fragment = fragment;
    this.messageResId = messageResId;

    // The progress dialog is created only when the fragment has none, so a later task reuses the
    // existing dialog and keeps that dialog's original message.
    if (fragment.mProgressDialog == null)
      fragment.mProgressDialog = createProgressDialog();
  }

  private ProgressDialog createProgressDialog()
  {
    ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity());
    progressDialog.setIndeterminate(true);
    progressDialog.setProgressStyle(0);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(false);
    progressDialog.setMessage(fragment.getActivity().getText(messageResId));

    return progressDialog;
  }

  /**
   * Returns null when groupIds is null or the task was cancelled; otherwise it returns a list,
   * possibly empty, of per-message content URIs. Ids of zero or less are skipped, so {0, 7}
   * queries only group 7.
   */
  protected ArrayList<Uri> queryGroupUris(Long[] groupIds)
  {
    ArrayList uris = null;
    if (groupIds != null)
    {
      uris = new ArrayList(0);
      Cursor cursor = null;
      try
      {
        for (int i = 0; i < groupIds.length; i++)
        {
          if (isCancelled())
            break;
          if (groupIds[i] <= 0L)
            continue;

          // Selects the SMS rows of this group whose type column equals 5.
          String selection = "group_id=" + groupIds[i] + " AND type = " + 5;
          // The previous group's cursor is closed before the next query replaces it, and the
          // finally block closes the last one.
          if ((cursor != null) && (!cursor.isClosed()))
            cursor.close();

          cursor = MmsApp.getInstance().getContentResolver().query(Telephony.Sms.CONTENT_URI, null,
            selection, null, null);
          if ((cursor != null) && (cursor.moveToFirst()))
            do
            {
              // An error on one row is caught and printed, so the remaining rows and groups are
              // still read.
              try
              {
                long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                MmsLog.debug("ComposeMessageFragment", "msgId=" + messageId + " address=" + address);
                Contact contact = Contact.get(address, true);
                if (contact != null)
                {
                  recipientNames += contact.getNameAndNumber() + ", ";
                }
                MmsLog.debug("ComposeMessageFragment", "mNameAndPhone=" + recipientNames);
                // Each row becomes the SMS content URI with the row's _id appended.
                Uri messageUri = Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, String.valueOf(messageId));
                uris.add(messageUri);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
            while ((cursor.moveToNext()) && (!isCancelled())); 
        }
        uris.trimToSize();
        MmsLog.debug("ComposeMessageFragment", "uris:" + uris.toString());
        MmsLog.debug("ComposeMessageFragment", "mNameAndPhone=" + recipientNames);
        // A cancel at any point during the loop discards the partial results by returning null.
        if (isCancelled())
          uris = null;
      } finally {
        // Removing scrollTask here stops it from running if the query finished within the 500 ms
        // delay posted in onPreExecute.
        fragment.draftHandler.removeCallbacks(fragment.scrollTask);
        if ((cursor != null) && (!cursor.isClosed()))
          cursor.close();
      }

    }

    return uris;
  }

  /**
   * Runs on the UI thread. The progress dialog is dismissed in every case, even when no confirm
   * dialog follows.
   */
  protected void showResendDialog(ArrayList<Uri> uris)
  {
    if ((fragment.mProgressDialog != null) && (fragment.mProgressDialog.isShowing()))
      fragment.mProgressDialog.dismiss();

    if ((uris != null) && (!isCancelled()))
    {
      MmsLog.debug("ComposeMessageFragment", "show dialog");
      new AlertDialog.Builder(fragment.getActivity()).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.resend_fail_group_sms_title).setMessage(MmsApp.getInstance().getResources().getString(R.string.resend_fail_group_sms_message, new Object[] { recipientNames })).setPositiveButton(R.string.yes, new GroupSmsResendClickListener(this, uris)).setNegativeButton(R.string.no, null).show();
    }

    MmsLog.debug("ComposeMessageFragment", "GroupSmsResendDialogAsyncTask finish");
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return queryGroupUris((Long[])params);
  }
  @Override
  protected void onPostExecute(Object result) {
    showResendDialog((ArrayList)result);
  }
  @Override
  protected void onPreExecute() {
    // Posted with a 500 ms delay; queryGroupUris removes it when the query finishes.
    fragment.draftHandler.postDelayed(fragment.scrollTask, 500L);
  }
}
