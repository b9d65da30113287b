/*
 * ResolvedRecipientsCallback posts this to the view's handler. That way the chip span is swapped
 * for its resolved entry on the handler's thread rather than on the lookup thread.
 */
package com.android.mms.chips;

class ReplaceChipRunnable
        implements Runnable {
    final ResolvedRecipientsCallback callback;

    final ChipSpan span;

    final ContactEntry contact;

    ReplaceChipRunnable(ResolvedRecipientsCallback _callback, ChipSpan _span,
            ContactEntry _contact) {
        callback = _callback;
        span = _span;
        contact = _contact;
    }

    @Override
    public void run() {
        callback.task.view.replaceChip(span, contact);
    }
}
