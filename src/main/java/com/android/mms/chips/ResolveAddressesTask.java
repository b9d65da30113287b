/*
 * Gathers the addresses of the given chip spans and hands them to ChipsLookup. Results arrive
 * through a ResolvedRecipientsCallback that holds this task and the full span list, so the task
 * itself returns nothing.
 */
package com.android.mms.chips;

import android.os.AsyncTask;

import java.util.ArrayList;

class ResolveAddressesTask extends AsyncTask<ArrayList<ChipSpan>, Void, Void> {
    final RecipientEditText view;

    ResolveAddressesTask(RecipientEditText _view) {
        view = _view;
    }

    // Looks up the addresses of the given spans; resolved chips are replaced by the callback.
    @Override
    protected Void doInBackground(ArrayList<ChipSpan>... params) {
        // Only the first argument is read, so the task must be executed with a single span list.
        ArrayList<ChipSpan> spansToResolve = params[0];

        ArrayList<String> addresses = new ArrayList<String>();
        for (int i = 0; i < spansToResolve.size(); i++) {
            ChipSpan span = spansToResolve.get(i);
            // Null spans are skipped, so the address list can be shorter than the span list. The
            // callback matches results by address, not by position.
            if (span != null) {
                addresses.add(view.getEntryAddress(span.getEntry()));
            }
        }

        // The view's adapter must be a RecipientAdapter, since it is cast both to pass it and to
        // read its account.
        ChipsLookup.lookup(view.getContext(), (RecipientAdapter) view.getAdapter(), addresses,
                ((RecipientAdapter) view.getAdapter()).getAccount(), new ResolvedRecipientsCallback(
                        this, spansToResolve));

        return null;
    }
}
