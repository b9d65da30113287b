package com.android.mms.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.teltario.doitlater.DoItLater;

import java.util.ArrayList;

/**
 *  This class is for Do It Later related Utilities. For handling sms or mms,
 *  you may need to use Do It Later at some time. This Utilities can help you
 *  to use Do It Later easilier.
 *
 */
public class DoItLaterUtils {
    /**
     * End this conversation later.
     *
     * @param activity {@link android.app.Activity}
     *            The current activity.
     * @param conv
     *            {@link com.android.mms.data.Conversation}
     *            The conversation need to be finished.
     */
    public static void finishLater(final Activity activity, final Conversation conv) {
        // Does nothing when Do It Later is unsupported. No message URI is passed, so no URI extra
        // is set.
        if (DoItLater.isSupported(activity)) {
            final ContactList recipients = conv.getRecipients();
            final String content = conv.getSnippet();
            final long when = conv.getDate();
            final Uri messageUri = conv.getUri();
            // Uses task type 4, where replyLater uses 3.
            addToDoItLater(activity, recipients, content,
                        4, when, null);
        }
    }

    /**
     * Reply this conversation later.
     *
     * @param activity {@link android.app.Activity}
     *            The current activity.
     * @param conv
     *            {@link com.android.mms.data.Conversation}
     *            The conversation need to be replied.
     */
    public static void replyLater(final Activity activity, final Conversation conv) {
        if (DoItLater.isSupported(activity)) {
            final ContactList recipients = conv.getRecipients();
            final String content = conv.getSnippet();
            final long when = conv.getDate();
            final Uri messageUri = conv.getUri();
            addToDoItLater(activity, recipients, content,
                    3, when, null);
        }
    }

    /**
     * Reply this message later.
     *
     * @param activity {@link android.app.Activity}
     *            The current activity.
     * @param sender {@link com.android.mms.data.ContactList}
     *            The sender of the message need to be replied.
     * @param content {@link String}
     *            The content of the message.
     * @param when The time of the message.
     * @param messageUri {@link android.net.Uri} The uri of the sms or mms.
     */
    public static void replyLater(final Activity activity, final ContactList sender,
            final String content, final long when, final Uri messageUri) {
        if (DoItLater.isSupported(activity)) {
            // Unlike the Conversation overload, this passes messageUri, so the URI extra is set
            // when it is non-null.
            addToDoItLater(activity, sender, content,
                    3, when, messageUri);
        }
    }

    /**
     * Add a new entry to Do It Later.
     *
     * @param activity {@link android.app.Activity}
     *            The current activity.
     * @param recipients
     *            {@link com.android.mms.data.ContactList}
     *            MessageSenders for the message.
     * @param content
     *            The string content of the message.
     * @param details
     *            The task type.
     * @param when The time of the message.
     * @param messageUri {@link android.net.Uri} related to the task.
     *      Null if the message is not a received one.
     */
    private static void addToDoItLater(
            final Activity activity, final ContactList recipients, final String content,
            final int details, final long when, final Uri messageUri) {
        // Re-checked here, so the animation and service start only happen when the feature is
        // supported.
        if (DoItLater.isSupported(activity)) {
            // start fullActivity play animation
            final View animationView = DoItLater.getDecorView2(activity);
            // The animation is started before the service intent is sent.
            DoItLater.takeScreenshotAndAnimate(activity, animationView, null);

            final Intent doItLaterServiceIntent
                = createDoItLaterServiceIntent(
                    activity, recipients, content,
                    details, when, false, messageUri);

            activity.startService(doItLaterServiceIntent);
        }
    }

    /**
     * Create Intent for Do It Later Service.
     *
     * @param context Application context.
     * @param notificationId Id of notification.
     * @param cancelNotificationPendingIntent
     *     {@link android.app.PendingIntent} to be triggered for cancelling notification.
     * @param recipients
     *            {@link com.android.mms.data.ContactList}
     *            MessageSenders for the message.
     * @param content
     *            The string content of the message.
     * @param details
     *            The task type.
     * @param when The time of the message.
     * @param isImageSavedInDoItLater Whether the image is saved in Do It Later.
     * @param messageUri {@link android.net.Uri} related to the task.
     *      Null if the message is not a received one.
     * @see {@link com.android.mms.data.Contact}
     * @see {@link com.android.mms.data.ContactList}
     */
    public static Intent createDoItLaterServiceIntent(
            final Context context, final int notificationId,
            final PendingIntent cancelNotificationPendingIntent,
            final ContactList recipients, final String content, final int details,
            final long when, final boolean isImageSavedInDoItLater,
            final Uri messageUri) {
        // Builds the shared extras first, then adds the notification id and the PendingIntent used
        // to cancel that notification.
        final Intent doItLaterServiceIntent =
            createDoItLaterServiceIntent(
                context, recipients, content, details, when, isImageSavedInDoItLater, messageUri);

        // The key strings are written out in full at each use. Any reader must use exactly the
        // same literals.
        doItLaterServiceIntent.putExtra(
                "com.android.mms.util.DoItLaterService.EXTRA_INT_NOTIFICATION_ID", notificationId);
        doItLaterServiceIntent.putExtra(
                "com.android.mms.util.DoItLaterService.EXTRA_PENDING_INTENT_DELETE_INTENT",
                cancelNotificationPendingIntent);

        return doItLaterServiceIntent;
    }

    /**
     * Create Intent for Do It Later Service.
     *
     * @param context Application context.
     * @param recipients
     *            {@link com.android.mms.data.ContactList}
     *            MessageSenders for the message.
     * @param content
     *            The string content of the message.
     * @param details
     *            The task type.
     * @param when The time of the message.
     * @param messageUri {@link android.net.Uri} related to the task.
     *      Null if the message is not a received one.
     * @see {@link com.android.mms.data.Contact}
     * @see {@link com.android.mms.data.ContactList}
     */
    private static Intent createDoItLaterServiceIntent(
            final Context context, final ContactList recipients,
            final String content, final int details, final long when,
            final boolean isImageSavedInDoItLater, final Uri messageUri) {
        final Intent doItLaterServiceIntent = new Intent(context, DoItLaterService.class);

        // The sender name is sent only when every recipient is in the database. Otherwise the
        // service gets numbers but no name.
        final boolean isAllInDatabase = recipients.isAllInDatabase();
        if (isAllInDatabase) {
            // For two recipients this gives names like "A, B".
            final String recipientNames = recipients.formatNames(", ", false);
            doItLaterServiceIntent.putExtra(
                    "com.android.mms.util.DoItLaterService.EXTRA_STRING_SENDER_NAME", recipientNames);
        }

        // Numbers are always added, whether or not the recipients are in the database.
        final ArrayList<String> recipientNumbers = recipients
                .getNumbers();
        doItLaterServiceIntent.putStringArrayListExtra(
                "com.android.mms.util.DoItLaterService.EXTRA_STRING_ARRAY_LIST_PHONE_NUMBERS",
                recipientNumbers);

        doItLaterServiceIntent.putExtra(
                "com.android.mms.util.DoItLaterService.EXTRA_STRING_CONTENT", content);
        doItLaterServiceIntent.putExtra(
                "com.android.mms.util.DoItLaterService.EXTRA_INT_TASK_TYPE", details);
        doItLaterServiceIntent.putExtra(
                "com.android.mms.util.DoItLaterService.EXTRA_LONG_RECEIVED_TIME", when);
        doItLaterServiceIntent.putExtra(
                "com.android.mms.util.DoItLaterService.EXTRA_BOOLEAN_IS_IMAGE_SAVED_IN_DO_IT_LATER",
                isImageSavedInDoItLater);

        // A contact id is added only for a single known recipient. Groups and unknown senders get
        // none.
        if (isAllInDatabase && recipients.size() == 1) {
            final Contact senderContact = recipients.get(0);
            long personId = senderContact.getContactId();
            doItLaterServiceIntent.putExtra(
                    "com.android.mms.util.DoItLaterService.EXTRA_LONG_SENDER_CONTACT_ID", personId);
        }

        // Stored as a string and left out entirely when messageUri is null.
        if (messageUri != null) {
            final String messageUriString = messageUri.toString();
            doItLaterServiceIntent.putExtra("com.android.mms.util.DoItLaterService.EXTRA_STRING_MESSAGE_URI",
                    messageUriString);
        }

        return doItLaterServiceIntent;
    }
}
