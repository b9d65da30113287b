package com.android.mms.ui;

import com.google.android.mms.pdu.PduPart;

/**
 * Callback for an action on a PDU part.
 */
interface PartActionListener {
    /**
     * Called with the part acted on, whether it was tapped, and its media type.
     */
    public void onPartAction(PduPart part, boolean isTapped, int mediaType);
}
