/*
 * Receives lookup results for a batch of chip spans and posts a replacement for each span that can
 * be matched. A span qualifies only if it is non-null, its entry has a contact id, and it is still
 * in the text.
 */
package com.android.mms.chips;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class ResolvedRecipientsCallback
        implements LookupCallback {
    final ResolveAddressesTask task;

    final ArrayList spans;

    ResolvedRecipientsCallback(ResolveAddressesTask _task, ArrayList _spans) {
        task = _task;
        spans = _spans;
    }

    @Override
    public void onRecipientsResolved(Map<String, ContactEntry> results) {
        for (ChipSpan span : (ArrayList<ChipSpan>) spans) {
            // getSpanStart returns -1 once a span has been removed, so chips deleted while the
            // lookup ran are left alone.
            if ((span != null) && ContactEntry.hasContactId(span.getEntry().getContactId())
                    && (task.view.getSpannable().getSpanStart(span) != -1)) {

                // The key is lowercased with Locale.US, so matching does not depend on the device
                // locale's case rules.
                String address = RecipientEditText.normalizeAddress(span.getEntry().getAddress())
                        .toLowerCase(Locale.US);
                ContactEntry contact = results.get(address);
                contact = RecipientEditText.findMatchingEntry(task.view, contact);
                if (contact != null) {
                    task.view.mHandler.post(new ReplaceChipRunnable(this, span, contact));
                }
            }
        }
    }

    // If we weren't able to find a person for a particular name,
    //   we're not going to update the chip.
    @Override
    public void onNotFound(Set<String> unresolved) {
    }
}
