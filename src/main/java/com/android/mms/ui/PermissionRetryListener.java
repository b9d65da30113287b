/*
 * Runs the activity's permission check again, with its stored context, when the retry control is
 * clicked.
 */
package com.android.mms.ui;

import android.view.View;

class PermissionRetryListener implements View.OnClickListener {
    final PermissionCheckActivity activity;
    PermissionRetryListener(PermissionCheckActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.checkPermissions(activity.mContext);
    }
}
