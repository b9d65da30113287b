package com.android.mms.notification;

import android.view.View;

/**
 * Told when the notification-messages row of the conversation list is tapped.
 */
public interface NotificationClickListener {
    void onNotificationClick(View view);
}
