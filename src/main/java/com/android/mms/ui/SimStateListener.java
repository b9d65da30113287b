/*
 * Receives the ABSENT or LOADED state string that IccCardStatusReceiver passes to its listeners.
 */
package com.android.mms.ui;

public interface SimStateListener {

    public void onSimStateChanged(String iccCardStatus);
}
