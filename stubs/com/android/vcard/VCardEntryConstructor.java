/* Stand-in for the Android vCard library (com.android.vcard): hands each vCard that the parser
 * has read, as a VCardEntry, to its handlers. */
package com.android.vcard;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

public class VCardEntryConstructor {
    private final List<VCardEntryHandler> mHandlers = new ArrayList<VCardEntryHandler>();

    public VCardEntryConstructor(int vcardType, Account account) {
    }

    public void addEntryHandler(VCardEntryHandler handler) {
        mHandlers.add(handler);
    }

    void onStart() {
        for (VCardEntryHandler handler : mHandlers) handler.onStart();
    }

    void onEntry(VCardEntry entry) {
        for (VCardEntryHandler handler : mHandlers) handler.onEntryCreated(entry);
    }

    void onEnd() {
        for (VCardEntryHandler handler : mHandlers) handler.onEnd();
    }
}
