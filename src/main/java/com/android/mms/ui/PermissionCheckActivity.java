package com.android.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.mms.MmsApp;
import com.android.mms.util.PermissionUtils;
import com.teltario.message.R;

/**
 * Started by the screens when the app lacks the required runtime permissions. It asks for them;
 * once they are granted it sets up messaging and opens the conversation list. While they are
 * denied it offers to ask again, to open the app's settings page or to leave.
 */
public class PermissionCheckActivity extends Activity {
    private static final int REQUEST_CODE_REQUIRED_PERMISSIONS = 1;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.permission_check_activity);
        findViewById(R.id.permission_retry).setOnClickListener(new PermissionRetryListener(this));
        findViewById(R.id.permission_settings).setOnClickListener(
                new PermissionSettingsListener(this));
        findViewById(R.id.permission_exit).setOnClickListener(new PermissionExitListener(this));
        checkPermissions(mContext);
    }

    /**
     * Back from the settings page, the permissions may have been granted there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (PermissionUtils.hasRequiredPermissions(mContext)) {
            onPermissionsGranted();
        }
    }

    void checkPermissions(Context context) {
        String[] ungranted = PermissionUtils.getUngrantedPermissions(context,
                PermissionUtils.REQUIRED_PERMISSIONS);
        if (ungranted.length > 0) {
            requestPermissions(ungranted, REQUEST_CODE_REQUIRED_PERMISSIONS);
        } else {
            onPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (PermissionUtils.hasRequiredPermissions(mContext)) {
            onPermissionsGranted();
        }
    }

    private void onPermissionsGranted() {
        MmsApp.getInstance().initMessaging();
        new Thread(new PermissionCheckTask(this), "initTextTemplate").start();
        startActivity(new Intent(this, MessageUtils.getConversationListClass(this)));
        finish();
    }
}
