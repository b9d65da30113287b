/*
 * Builds recipient chip views and puts them into a FixGridLayout. The two entry-based methods
 * share one flow. They normalize the address and resolve a Contact, and they reject numbers that
 * are neither MMS nor SMS addresses with a plurals error message. They then give the chip a host
 * and post the layout insertion to the UI thread. Entries with a positive contact id are also
 * recorded as recent contacts. createChip skips validation and the duplicate check and adds the
 * view directly.
 */
package com.android.mms.chips;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.android.mms.data.Contact;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.ComposeNewMessage;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.RecentContactsManager;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class ChipsUtils {
    /**
     * When isDuplicated is true, the chip is added only if the layout's contact list lacks this
     * contact, with no refresh. When it is false, the chip is always added and then refreshed.
     */
    public static void createChipsFromFragment(Fragment fragment, ContactEntry contactEntry, FixGridLayout layoutContainer, boolean isDuplicated) {
        // Logs and returns when the fragment is detached, because the activity is needed both to
        // build the view and to reach the UI thread.
        if ((fragment == null) || (fragment.getActivity() == null)) {
            MmsLog.error("AsusChipsUtils", "createRecipientChips fragment or activity are null, return");
            return;
        }

        Activity activity = fragment.getActivity();

        Contact contact = Contact.get(normalizeAddress(contactEntry.getAddress()),
                contactEntry.getContactId() > 0);

        // Validation happens before any view is built. A rejected entry leaves the layout
        // untouched and is not recorded as a recent contact.
        if (!MessageUtils.isValidMmsAddress(contact.getNumber())
                && !PhoneNumberUtils.isWellFormedSmsAddress(contact.getNumber())) {
            MmsLog.debug("AsusChipsUtils",
                    "createRecipientChips(), contact.getNumber() is neither mms Address nor sms address, return");
            MessageUtils.showPluralsMessage(R.plurals.add_invalid_contact_error, 1);
            return;
        }

        if (layoutContainer != null) {
            if (isDuplicated) {
                if (!layoutContainer.getContactList().containsContact(contact)) {
                    RecipientChipView recipientChipView = new RecipientChipView(activity,
                            contact);

                    if (fragment instanceof ComposeMessageFragment) {
                            ComposeMessageFragment composeMessageFragment = (ComposeMessageFragment) fragment;
                            recipientChipView.setHost(composeMessageFragment);
                        }
                    activity.runOnUiThread(new AddFragmentChipRunnable(layoutContainer, recipientChipView));
                    }
                } else {
                    RecipientChipView recipientChipView = new RecipientChipView(activity, contact);
                    if (fragment instanceof ComposeMessageFragment) {
                        ComposeMessageFragment composeMessageFragment = (ComposeMessageFragment) fragment;
                        recipientChipView.setHost(composeMessageFragment);
                    }
                activity.runOnUiThread(new AddFragmentChipAndRefreshRunnable(layoutContainer,
                        recipientChipView));
            }
        }

        // Recorded only when the entry has a positive contact id. This still happens when the
        // duplicate check skipped the chip or the layout was null.
        if (contactEntry.getContactId() > 0) {
            RecentContactsManager.getInstance().addContact(contact);
        }
    }

    /**
     * Follows the same flow as the fragment version. The context must be an Activity, because the
     * insertion is posted with runOnUiThread after a cast.
     */
    public static void createChips(Context context, ContactEntry contactEntry, FixGridLayout layoutContainer, boolean isDuplicated) {
        Contact contact = Contact.get(normalizeAddress(contactEntry.getAddress()), false);

        if (!MessageUtils.isValidMmsAddress(contact.getNumber())
                && !PhoneNumberUtils.isWellFormedSmsAddress(contact.getNumber())) {
            MmsLog.debug("AsusChipsUtils",
                    "createRecipientChips(), contact.getNumber() is neither mms Address nor sms address, return");
            MessageUtils.showPluralsMessage(R.plurals.add_invalid_contact_error, 1);
            return;
        }

        if (layoutContainer != null) {
            if (isDuplicated) {
                if (!layoutContainer.getContactList().containsContact(contact)) {
                    RecipientChipView recipientChipView = new RecipientChipView(context, contact);

                    if (context instanceof ComposeMessageActivity) {
                        recipientChipView.setHost((ComposeMessageActivity) context);
                    }
                    ((Activity) context).runOnUiThread(new AddChipRunnable(layoutContainer, recipientChipView));
                }
            } else {
                RecipientChipView recipientChipView = new RecipientChipView(context, contact);

                if (context instanceof ComposeMessageActivity) {
                    recipientChipView.setHost((ComposeMessageActivity) context);
                }
                ((Activity) context).runOnUiThread(new AddChipAndRefreshRunnable(layoutContainer,
                        recipientChipView));
            }
        }

        if (contactEntry.getContactId() > 0) {
            RecentContactsManager.getInstance().addContact(contact);
        }
    }

    /**
     * Calls addView on the caller's own thread, so it must be called on the UI thread.
     */
    public static void createChip(Context context, Contact contact, FixGridLayout layoutContainer) {
        RecipientChipView recipientChipView = new RecipientChipView(context, contact);

        if (context instanceof ComposeMessageActivity) {
                ComposeMessageActivity composeMessageActivity = (ComposeMessageActivity) context;
                recipientChipView.setHost(composeMessageActivity);
            } else if (context instanceof ComposeNewMessage) {
                ComposeNewMessage composeNewMessage = (ComposeNewMessage) context;
                recipientChipView.setHost(composeNewMessage);
            }

            if (layoutContainer != null) {
            layoutContainer.addView(recipientChipView);
        }
    }

    /**
     * Remove space if address is email.
     */
    public static String normalizeAddress(String address) {
        String newAddress = address;
        if ((address != null) && (address.indexOf("@") != -1)) {
            newAddress = address.replace(" ", "");
        }

        return newAddress;
    }
}
