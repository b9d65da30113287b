/*
 * Opens the entries popup only when the loaded chip list is non-null and non-empty, so an empty
 * result shows nothing.
 */
package com.android.mms.chips;

import java.util.List;

class NonEmptyResultsListener
        implements ChipsLoadedListener {
    final RecipientEditText view;

    NonEmptyResultsListener(RecipientEditText _view) {
        view = _view;
    }

    @Override
    public void onChipsLoaded(List<ContactEntry> chips) {
        if ((chips != null) && (chips.size() > 0)) {
            view.showEntriesPopup();
        }
    }
}
