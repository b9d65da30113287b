/*
 * OK handler for restricted dialogs (types 2 and 4). It only logs and leaves positiveClicked
 * false; closing the dialog still fires the dismiss listener.
 */
package com.android.mms.model;

import android.content.DialogInterface;

class RestrictedPositiveListener implements DialogInterface.OnClickListener {
    final ShowDialogTask task;

    RestrictedPositiveListener(ShowDialogTask show) {
        task = show;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RestrictionDialog
                .log("AlertDialog RESTRICTED onPositiveButtonClick");
    }
}
