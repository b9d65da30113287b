package com.android.mms.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.mms.ui.SmsRestoreFilesSelector;

/**
 * OK of the "restore complete" dialog. After a restore from the list of backup files the app is
 * started again so that its lists show the restored messages; the screen then closes.
 */
class RestoreCompleteClickListener implements DialogInterface.OnClickListener {
    final Context context;

    RestoreCompleteClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (context instanceof SmsRestoreFilesSelector) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
            context.startActivity(intent);
        }
        ((Activity) context).finish();
    }
}
