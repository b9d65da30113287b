/*
 * Collects each VCardEntry the vCard parser reports into a list that getEntries returns directly.
 * onStart and onEnd do nothing, so entries from repeated parses accumulate in the same list.
 */
package com.android.mms.ui;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryHandler;

import java.util.ArrayList;

class VCardEntryCollector implements VCardEntryHandler {
    final VCardDetailActivity activity;
    private ArrayList<VCardEntry> entries;

    VCardEntryCollector(VCardDetailActivity a) {
        activity = a;
        entries = new ArrayList<VCardEntry>();
    }

    @Override
    public void onStart() { }

    @Override
    public void onEnd() { }

    @Override
    public void onEntryCreated(final VCardEntry contact) {
        entries.add(contact);
    }

    public ArrayList<VCardEntry> getEntries() {
        return entries;
    }
}
