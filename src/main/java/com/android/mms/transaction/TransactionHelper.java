package com.android.mms.transaction;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.mms.MessageFeatures;
import com.android.mms.ReflectionUtils;
import com.android.mms.data.Contact;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.util.AddressUtils;
import com.android.mms.util.MmsDownloadManager;
import com.android.mms.util.MmsLog;
import com.google.android.mms.MmsException;
import com.google.android.mms.util.SqliteWrapper;
import com.teltario.message.R;

import java.util.HashSet;

/**
 * Raises and clears the app's notifications: unseen incoming messages (with the incoming pop-up),
 * unsent messages, failed MMS downloads and class-zero messages. It also keeps the thread the user
 * is looking at, whose new messages need no notification, and picks the SIM a message goes out on.
 */
public class TransactionHelper {
    private static final String TAG = "TransactionHelper";
    private static final String CHANNEL_ID = "messages";
    private static final int NOTIFICATION_ID = 123;
    static final int CLASS_ZERO_NOTIFICATION_ID = 124;
    private static final int DOWNLOAD_FAILED_NOTIFICATION_ID = 531;
    private static final int MESSAGE_FAILED_NOTIFICATION_ID = 789;
    private static final long THREAD_NONE = -2;
    private static final String NEW_SMS_SELECTION = "type = 1 AND seen = 0";
    private static final String NEW_MMS_SELECTION =
            "msg_box = 1 AND seen = 0 AND (m_type = 130 OR m_type = 132)";

    private static volatile long sCurrentlyDisplayedThreadId = THREAD_NONE;
    private static String sNewSmsSelection = NEW_SMS_SELECTION;
    private static String sNewMmsSelection = NEW_MMS_SELECTION;

    public static void init(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.new_message), NotificationManager.IMPORTANCE_HIGH));
    }

    /**
     * Where the provider marks blocked messages, the new-message query leaves them out.
     */
    public static void initProjection() {
        String notBlocked = MessageFeatures.isBlockSupported() ? " AND block = 0" : "";
        sNewSmsSelection = NEW_SMS_SELECTION + notBlocked;
        sNewMmsSelection = NEW_MMS_SELECTION + notBlocked;
    }

    public static void setCurrentlyDisplayedThreadId(long threadId) {
        sCurrentlyDisplayedThreadId = threadId;
    }

    public static void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(notificationId);
    }

    /**
     * The notifications that name an unsent message or a failed download carry these flags, so
     * the conversation they open can tell the user.
     */
    public static boolean isFailedToDeliver(Intent intent) {
        return intent != null && intent.getBooleanExtra("undelivered_flag", false);
    }

    public static boolean isFailedToDownload(Intent intent) {
        return intent != null && intent.getBooleanExtra("failed_download_flag", false);
    }

    /**
     * Thread of an SMS or MMS uri, or -2 when the message is not found.
     */
    public static long getThreadId(Context context, Uri uri) {
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(), uri,
                new String[] { Sms.THREAD_ID }, null, null, null);
        if (c == null) {
            return THREAD_NONE;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : THREAD_NONE;
        } finally {
            c.close();
        }
    }

    public static void nonBlockingUpdateNewMessageIndicator(final Context context,
            final long newMsgThreadId, final boolean isStatusMessage, final boolean isNew) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                blockingUpdateNewMessageIndicator(context, newMsgThreadId, isStatusMessage, isNew);
            }
        }, "TransactionHelper.nonBlockingUpdateNewMessageIndicator").start();
    }

    /**
     * Shows the unseen incoming messages in one notification, or removes it when none is left.
     * isNew means a message of thread newMsgThreadId just arrived: unless that thread is on
     * screen, the notification alerts and the incoming pop-up shows it (not for a status
     * message).
     */
    public static void blockingUpdateNewMessageIndicator(Context context, long newMsgThreadId,
            boolean isStatusMessage, boolean isNew) {
        HashSet<Long> threads = new HashSet<Long>();
        String[] newest = new String[2];
        long[] latest = { 0, 0 };
        int count = collectNewMessages(context, false, threads, newest, latest)
                + collectNewMessages(context, true, threads, newest, latest);
        if (count == 0 || !PreferenceUtils.getBoolean(context, "pref_key_enable_notifications", true)) {
            cancelNotification(context, NOTIFICATION_ID);
            return;
        }
        isNew = isNew && (newMsgThreadId == THREAD_NONE
                || newMsgThreadId != sCurrentlyDisplayedThreadId);
        String name = newest[0] == null ? context.getString(R.string.unknown_sender)
                : Contact.get(newest[0], false).getName();
        String text = PreferenceUtils.getBoolean(context, "pref_key_incoming_preview", true)
                ? newest[1] : context.getString(R.string.notify_incoming);
        if (threads.size() == 1) {
            showNotification(context, NOTIFICATION_ID, name, text, composeIntent(context, latest[1]),
                    isNew);
        } else {
            showNotification(context, NOTIFICATION_ID,
                    context.getString(R.string.notification_multiple_title, count),
                    name + ": " + text, listIntent(context), isNew);
        }
        if (isNew && !isStatusMessage) {
            context.startActivity(new Intent()
                    .setClassName(context, "com.android.mms.ui.IncomingNotificationActivity")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("sender_name", name)
                    .putExtra("message_content", newest[1])
                    .putExtra("thread_id", latest[1]));
        }
    }

    /**
     * Adds the unseen incoming SMS or MMS to threads and returns their number; newest gets the
     * sender and text of the latest one, latest its date and thread.
     */
    private static int collectNewMessages(Context context, boolean mms, HashSet<Long> threads,
            String[] newest, long[] latest) {
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                mms ? Mms.CONTENT_URI : Sms.CONTENT_URI,
                new String[] { "thread_id", "date", mms ? "_id" : "address", mms ? "sub" : "body" },
                mms ? sNewMmsSelection : sNewSmsSelection, null, null);
        if (c == null) {
            return 0;
        }
        try {
            while (c.moveToNext()) {
                threads.add(c.getLong(0));
                // MMS dates are in seconds
                long date = mms ? c.getLong(1) * 1000L : c.getLong(1);
                if (date >= latest[0]) {
                    latest[0] = date;
                    latest[1] = c.getLong(0);
                    newest[0] = mms ? AddressUtils.getSenderAddress(context,
                            ContentUris.withAppendedId(Mms.CONTENT_URI, c.getLong(2))) : c.getString(2);
                    newest[1] = c.getString(3);
                }
            }
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public static void blockingUpdateAllNotifications(Context context, long threadId) {
        blockingUpdateNewMessageIndicator(context, threadId, false, false);
        notifySendFailed(context, false);
    }

    public static void nonBlockingUpdateSendFailedNotification(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifySendFailed(context, false);
            }
        }, "TransactionHelper.nonBlockingUpdateSendFailedNotification").start();
    }

    /**
     * Shows that messages could not be sent, opening their thread (or the list when several
     * threads have some), or removes the notification when none is left. isNew alerts.
     */
    static void notifySendFailed(Context context, boolean isNew) {
        HashSet<Long> threads = getFailedThreads(context);
        if (threads.isEmpty()) {
            cancelNotification(context, MESSAGE_FAILED_NOTIFICATION_ID);
            return;
        }
        Intent intent = threads.size() == 1 ? composeIntent(context, threads.iterator().next())
                : listIntent(context);
        showNotification(context, MESSAGE_FAILED_NOTIFICATION_ID,
                context.getString(R.string.send_failed),
                context.getString(R.string.notification_failed_text),
                intent.putExtra("undelivered_flag", true), isNew);
    }

    /**
     * Removes the unsent-message notification once the user opens the only thread it names.
     */
    public static void updateNotification(Context context, long threadId) {
        HashSet<Long> threads = getFailedThreads(context);
        if (threads.size() == 1 && threads.contains(threadId)) {
            cancelNotification(context, MESSAGE_FAILED_NOTIFICATION_ID);
        }
    }

    /**
     * Threads holding a failed SMS or an MMS whose sending failed for good.
     */
    private static HashSet<Long> getFailedThreads(Context context) {
        HashSet<Long> threads = new HashSet<Long>();
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(), Sms.CONTENT_URI,
                new String[] { Sms.THREAD_ID }, Sms.TYPE + " = ?",
                new String[] { String.valueOf(Sms.MESSAGE_TYPE_FAILED) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                threads.add(c.getLong(0));
            }
            c.close();
        }
        c = SqliteWrapper.query(context, context.getContentResolver(),
                MmsSms.PendingMessages.CONTENT_URI, new String[] { MmsSms.PendingMessages.MSG_ID },
                MmsSms.PendingMessages.ERROR_TYPE + " >= ?",
                new String[] { String.valueOf(MmsSms.ERR_TYPE_GENERIC_PERMANENT) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                threads.add(getThreadId(context, ContentUris.withAppendedId(Mms.CONTENT_URI,
                        c.getLong(0))));
            }
            c.close();
        }
        threads.remove(THREAD_NONE);
        return threads;
    }

    /**
     * Tells that the MMS of the notification indication could not be downloaded.
     */
    static void notifyDownloadFailed(Context context, Uri notificationUri) {
        String text = null;
        try {
            text = MmsDownloadManager.getInstance().buildFailureNotification(notificationUri);
        } catch (MmsException e) {
            MmsLog.e(TAG, "notifyDownloadFailed: " + notificationUri, e);
        }
        showNotification(context, DOWNLOAD_FAILED_NOTIFICATION_ID,
                context.getString(R.string.download_failed_title), text,
                composeIntent(context, getThreadId(context, notificationUri))
                        .putExtra("failed_download_flag", true), true);
    }

    static void showNotification(Context context, int id, String title, String text,
            Intent intent, boolean alert) {
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon_release)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .setOnlyAlertOnce(!alert);
        if (id == NOTIFICATION_ID) {
            builder.addAction(0, context.getString(R.string.menu_reply_to), PendingIntent.getActivity(context, 0,
                    new Intent().setClassName(context, "com.android.mms.ui.QuickReplyActivity"), PendingIntent.FLAG_IMMUTABLE));
        }
        if (alert) {
            builder.setTicker(title + ": " + text);
            String ringtone = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("pref_key_ringtone", null);
            if (!TextUtils.isEmpty(ringtone)) {
                builder.setSound(Uri.parse(ringtone));
            }
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(id, builder.build());
    }

    private static Intent composeIntent(Context context, long threadId) {
        return new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Threads.CONTENT_URI, threadId))
                .setClassName(context, "com.android.mms.ui.ComposeMessageActivity")
                .putExtra("thread_id", threadId);
    }

    private static Intent listIntent(Context context) {
        return new Intent().setClassName(context, "com.android.mms.ui.ConversationList");
    }

    /**
     * Subscription of the SIM in slot phoneId (the default SMS subscription on a single-SIM
     * phone).
     */
    static int getSubId(int phoneId) {
        return MessageUtils.isMultiSimEnabled() ? MessageUtils.getSubIdForSlot(phoneId)
                : SmsManager.getDefaultSmsSubscriptionId();
    }

    static SmsManager getSmsManager(int subId) {
        return MessageUtils.isMultiSimEnabled() ? ReflectionUtils.getSmsManagerForSubscriptionId(subId)
                : SmsManager.getDefault();
    }
}
