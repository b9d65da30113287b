/*
 * Handles a button in FontStyleDialog by opening a market search for font apps. It then dismisses
 * the dialog whether or not the launch succeeded.
 */
package com.android.mms.ui.fonts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.mms.util.MmsLog;

class FontDownloadClickListener implements View.OnClickListener
{
    final FontStyleDialog dialog;

    FontDownloadClickListener(FontStyleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=fonts&=apps"));
            // This flag lets the activity start from a context that is not itself an activity
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialog.startActivity(intent);
        } catch (Exception e) {
            MmsLog.w("FontStyleDialog", "failed to download", e);
        }
        dialog.dismiss();
    }
}
