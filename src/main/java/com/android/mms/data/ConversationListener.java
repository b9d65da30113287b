package com.android.mms.data;

/**
 * Told by Contact whenever the looked-up data of a contact changes.
 */
public interface ConversationListener {
    void onUpdate(Contact updated);
}
