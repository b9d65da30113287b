/*
 * Closes PermissionCheckActivity when its exit control is clicked.
 */
package com.android.mms.ui;

import android.view.View;

class PermissionExitListener implements View.OnClickListener {
    final PermissionCheckActivity activity;
    PermissionExitListener(PermissionCheckActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
