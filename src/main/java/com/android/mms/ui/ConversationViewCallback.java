/*
 * Adds to the list callbacks an adapter listener setter and three four-sided setters, each taking
 * top, right, bottom, left in that order.
 */
package com.android.mms.ui;

public interface ConversationViewCallback extends ConversationListCallbacks {
    void setAdapterListener(IntPairListener listener);

    void setInsets(int top, int right, int bottom, int left);

    void setBounds(int top, int right, int bottom, int left);

    void setMargins(int top, int right, int bottom, int left);
}
