/*
 * On a dialog click, queries the telephony provider for locked messages and reads the saved
 * restore option from the sms_restore_settings preferences, with a default of 2. If any locked
 * message exists and the option is 0 or 1, it opens the delete-thread dialog. Otherwise it
 * restores directly through reloadMessages with the final flag set to false. The cursor is closed
 * in the finally block whichever branch runs.
 */
package com.android.mms.util;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Telephony;

import com.android.mms.MmsApp;
import com.android.mms.ui.ProgressDialogController;

final class RestoreAfterLockCheckListener implements DialogInterface.OnClickListener {
    final ContextWrapper context;
    final String filePath;
    final Handler handler;
    final int restoreOption;
    final ProgressDialogController progressDialog;

    RestoreAfterLockCheckListener(ContextWrapper context, String filePath, Handler handler, ProgressDialogController progressDialog, int restoreOption) {
        this.context = context;
        this.filePath = filePath;
        this.handler = handler;
        this.progressDialog = progressDialog;
        this.restoreOption = restoreOption;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        Cursor lockedCursor = null;
        try {
            lockedCursor = this.context.getContentResolver().query(
                    Telephony.MmsSms.CONTENT_LOCKED_URI, new String[0], null, null, null);
            boolean messagesLocked = lockedCursor.getCount() > 0;
            SharedPreferences preferences = MmsApp.getInstance().getApplicationContext().getSharedPreferences("sms_restore_settings", 0);
            int position = preferences.getInt("sms_restore_settings_value", 2);
            // For example, 3 locked messages with option 1 go to the delete-thread dialog. 3
            // locked messages with option 2, or no locked messages with any option, restore at
            // once.
            if (!messagesLocked || (position != 0 && position != 1)) {
                BackupUtils.reloadMessages(this.context, this.filePath, this.handler, this.progressDialog, this.restoreOption, position, false);
            } else {
                BackupUtils.launchDeleteThreadDialog(this.context, this.filePath, this.handler, this.progressDialog, this.restoreOption, position);
            }
        } finally {
            if (lockedCursor != null) {
                lockedCursor.close();
            }
        }
    }
}
