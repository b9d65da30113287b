/*
 * Callback that receives a MessageItem once its PDU data has been loaded.
 */
package com.android.mms.ui;

public interface OnItemLoadedListener {
    public void onItemLoaded(MessageItem messageItem);
}
