package com.android.mms.ui;

import android.view.View;

/**
 * Told by the new-message window (ComposeNewMessage) when the recipient chips in it change.
 */
interface ComposeObserver {
    void onComposeViewChanged(View view);
}
