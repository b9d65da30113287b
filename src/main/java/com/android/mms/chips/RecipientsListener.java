package com.android.mms.chips;

/**
 * Told by the recipients editor when typed or picked text becomes a recipient, and when the
 * recipients it holds changed otherwise.
 */
public interface RecipientsListener {
    void onChipAdded(ContactEntry entry);

    void onRefreshRequested();
}
