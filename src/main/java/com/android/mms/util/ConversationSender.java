/*
 * Exports one message thread as a text file and then shares it. emailConversation queries the
 * thread, and readMessages turns each row into a ConversationMessage in the shared list. A
 * progress dialog is then given the file writer and the share task, which read this object's
 * title, messages and activity through package access. The title is built once from the recipient
 * names, and it also names the exported file.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.CursorLoader;
import android.database.Cursor;
import android.provider.Telephony;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.ProgressDialogController;
import com.teltario.message.R;

import java.io.File;
import java.util.ArrayList;

public class ConversationSender {

    /**
     * Computed once, when the class loads, from the app's external cache directory; the writer,
     * the share task and readMessages all use it.
     */
    public static final String exportDir = MmsApp.getInstance().getExternalCacheDir().toString();

    private long threadId;
    /**
     * These keep a reference to this object and read its fields only when they run.
     */
    private final Runnable writeRunnable = new ConversationFileWriter(this);
    private final Runnable shareRunnable = new ConversationShareTask(this);
    private boolean isMms;

    Activity mActivity;
    ArrayList<ConversationMessage> messages;
    String title;

    public ConversationSender(Activity activity, long threadId, boolean isMms) {
        this.mActivity = activity;
        this.threadId = threadId;
        this.isMms = isMms;

        // When no conversation is found, the recipient part is empty.
        title = this.mActivity.getString(R.string.conversation_with, getRecipientNames());
        messages = new ArrayList<ConversationMessage>();
    }

    /**
     * Emails a Conversation
     */
    public void emailConversation() {
        MmsLog.debug("ConversationSender", "emailConversation(): threadId: " + threadId);

        Cursor cursor = null;
        try {
            // isMms picks PRIVATE_SMS_URI instead of the SMS provider. Ascending date order
            // makes the file read oldest first.
            cursor = new CursorLoader(mActivity, isMms ? MessageUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI,
                    new String[] { "date", "body", "type" },
                    "thread_id=?", new String[]{ String.valueOf(threadId) }, "date ASC")
                    .loadInBackground();

            if (cursor == null) {
                MmsLog.warn("ConversationSender", "emailConversation(): cursor is null");
                return;
            }
            // An empty thread stops here, so nothing is written or shared.
            if (!cursor.moveToFirst()) {
                MmsLog.warn("ConversationSender", "emailConversation(): cursor moveToFirst failed");
                return;
            }

            // Rows are read while the cursor is still open, starting from the first row moved to
            // above; the finally block closes the cursor afterwards.
            readMessages(cursor);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates the export directory when it is missing, only logging the mkdirs result. It then
     * appends one message per row and starts the write-and-share sequence.
     */
    private void readMessages(Cursor cursor) {
        File storageDirectory = new File(exportDir);
        if (storageDirectory.exists()) {
            MmsLog.debug("ConversationSender", "prepareWriteSmsToFile(): directory exists: "
                    + exportDir);
        } else {
            boolean dir = storageDirectory.mkdirs();
            MmsLog.debug("ConversationSender", "prepareWriteSmsToFile(): mkdirs: "
                    + exportDir + ", status: " + dir);
        }

        while ( !cursor.isAfterLast() ){

            long dateVal = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
            String name = mActivity.getString(R.string.messagelist_sender_self);

            int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            // Type 1 is the provider's inbox type, so received rows get the recipient names, which
            // are looked up again for each row; other types keep the self label.
            if (type == 1) {
                name = getRecipientNames();
            }
            MmsLog.debug("ConversationSender", "prepareWriteSmsToFile(): date: " + MessageUtils.formatTimeStamp(mActivity, dateVal) + ", name: " + name + ", body: " + body);

            messages.add(new ConversationMessage(dateVal, name, body));
            cursor.moveToNext();
        }

        showBackupProgress();
    }

    private void showBackupProgress() {
        new ProgressDialogController(mActivity).runWithProgress(
                writeRunnable,
                shareRunnable,
                R.string.backup_processing);
    }

    /**
     *  Gets Recipient Names
     */
    private String getRecipientNames() {
        String recipientNames = "";
        Conversation conversation = Conversation.getByThreadId(mActivity, threadId, false, false);
        if (conversation != null) {
            recipientNames = conversation.getRecipients().formatNames(", ", false);
        }
        return recipientNames;
    }

}
