/*
 * Builds the intents that start DoItLaterService with a message's recipients, text, task type and
 * time, and starts that service from an activity. buildDoItLaterExtras fills the shared extras.
 * createDoItLaterIntent adds a notification id and a pending delete intent. The start methods
 * return early when DoItLater is not supported, optionally play a screenshot animation, and then
 * start the service. Send and task requests use task type 3, and retry uses 4.
 */
package com.android.mms.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.teltario.doitlater.DoItLater;

public class DoItLaterHelper {
    /**
     * Returns the intent without starting anything, so the caller decides how to launch it; only
     * this path passes the saved-notification flag through.
     */
    public static Intent createDoItLaterIntent(Context context, int notificationId,
            PendingIntent pendingDeleteIntent, ContactList recipients, String content,
            int taskType, long received, boolean addToSavedNotification, Uri msgUri) {
        Intent doItLaterIntent = buildDoItLaterExtras(context, recipients, content, taskType,
                received, addToSavedNotification, msgUri);
        doItLaterIntent.putExtra("com.android.mms.util.DoItLaterService.EXTRA_INT_NOTIFICATION_ID",
                notificationId);
        doItLaterIntent.putExtra("com.android.mms.util.DoItLaterService.EXTRA_PENDING_INTENT_DELETE_INTENT",
                pendingDeleteIntent);
        return doItLaterIntent;
    }

    private static Intent buildDoItLaterExtras(Context context, ContactList recipients,
            String content, int taskType, long received, boolean addToSavedNotification,
            Uri msgUri) {
        Intent intent = new Intent(context, DoItLaterService.class);
        boolean hasNames = recipients.isAllInDatabase();
        // The sender name is added only when every recipient is a known contact, with the names
        // joined by ", ".
        if (hasNames) {
            intent.putExtra("com.android.mms.util.DoItLaterService.EXTRA_STRING_SENDER_NAME",
                    recipients.formatNames(", ", false));
        }
        intent.putStringArrayListExtra(
                "com.android.mms.util.DoItLaterService.EXTRA_STRING_ARRAY_LIST_PHONE_NUMBERS",
                recipients.getNumbers());
        intent.putExtra("com.android.mms.util.DoItLaterService.EXTRA_STRING_CONTENT", content);
        intent.putExtra("com.android.mms.util.DoItLaterService.EXTRA_INT_TASK_TYPE", taskType);
        intent.putExtra("com.android.mms.util.DoItLaterService.EXTRA_LONG_RECEIVED_TIME", received);
        intent.putExtra("com.android.mms.util.DoItLaterService.EXTRA_BOOLEAN_IS_IMAGE_SAVED_IN_DO_IT_LATER",
                addToSavedNotification);
        // A contact id is added only for a single recipient who is a known contact, so index 0 is
        // that recipient.
        if (hasNames && recipients.size() == 1) {
            long contactId = recipients.get(0).getContactId();
            intent.putExtra("com.android.mms.util.DoItLaterService.EXTRA_LONG_SENDER_CONTACT_ID", contactId);
        }
        // The URI is stored as a string, and a null URI leaves the extra absent.
        if (msgUri != null) {
            intent.putExtra("com.android.mms.util.DoItLaterService.EXTRA_STRING_MESSAGE_URI", msgUri.toString());
        }
        return intent;
    }

    private static void startDoItLaterService(Activity context, ContactList recipients,
            String content, int taskType, long received, Uri msgUri) {
        if (!DoItLater.isSupported(context)) return;

        // The animation runs only when overlay permission is not required or has been granted; the
        // service starts either way.
        if (!PermissionUtils.isOverlayPermissionRequired() || Settings.canDrawOverlays(context)) {
            DoItLater.takeScreenshotAndAnimate(context, DoItLater.getDecorView2(context), null);
        }
        // The image-saved flag is always false on this path.
        context.startService(buildDoItLaterExtras(context, recipients, content, taskType,
                received, false, msgUri));
    }

    public static void startDoItLaterTask(Activity context, ContactList recipients, String content,
            long received, Uri msgUri) {
        // The same check is repeated in startDoItLaterService, so an unsupported device returns
        // here before any work is done.
        if (!DoItLater.isSupported(context)) return;

        startDoItLaterService(context, recipients, content, 3,
                received, msgUri);
    }

    public static void startDoItLaterForRetry(Activity context, Conversation conv) {
        if (!DoItLater.isSupported(context)) return;

        // The conversation's snippet and date are sent as the content and received time, with no
        // message URI.
        ContactList recipients = conv.getRecipients();
        String snippet = conv.getSnippet();
        long date = conv.getDate();
        conv.getUri();
        startDoItLaterService(context, recipients, snippet, 4, date, null);
    }

    public static void startDoItLaterForSend(Activity context, Conversation conv) {
        if (!DoItLater.isSupported(context)) return;

        ContactList recipients = conv.getRecipients();
        String snippet = conv.getSnippet();
        long date = conv.getDate();
        conv.getUri();
        startDoItLaterService(context, recipients, snippet, 3, date, null);
    }
}
