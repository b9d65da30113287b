/*
 * The simplified compose screen, with its window flagged to show over the lock screen and to
 * dismiss the keyguard.
 */
package com.android.mms.ui;

import android.os.Bundle;
import android.view.WindowManager;

public class EzModeComposeMessageActivityNoLockScreen extends EzModeComposeMessageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
    }
}
