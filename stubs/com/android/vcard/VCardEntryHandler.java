/* Stand-in for the Android vCard library (com.android.vcard): receives the entries that a
 * VCardEntryConstructor builds. */
package com.android.vcard;

public interface VCardEntryHandler {
    void onStart();

    void onEntryCreated(VCardEntry entry);

    void onEnd();
}
