/*
 * Collects each vCard entry the constructor reports into a list, ignoring the start and end
 * signals.
 */
package com.android.mms.data;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryHandler;

import java.util.ArrayList;

class VcardEntryCollector implements VCardEntryHandler {
    final WorkingMessage draftController;
    ArrayList<VCardEntry> entries;

    VcardEntryCollector(WorkingMessage this$0) {
        super();
        draftController = this$0;
        this.entries = new ArrayList<VCardEntry>();
    }

    @Override
	public void onStart()
    {}

    @Override
    public void onEnd()
    {}

    @Override
    public void onEntryCreated(VCardEntry entry)
    {
        this.entries.add(entry);
    }

    /**
     * Returns the collector's own list, not a copy, so callers share it with any later parse.
     */
    public ArrayList<VCardEntry> getEntries() {
        return this.entries;
    }
}
