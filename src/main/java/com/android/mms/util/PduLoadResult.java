package com.android.mms.util;

import com.android.mms.model.SlideshowModel;
import com.google.android.mms.pdu.GenericPdu;

/**
 * What MemoryCacheManager.loadPdu gives its callback: the message's PDU, its slideshow when one
 * was asked for, and whether a delivery or read report of it came.
 */
public class PduLoadResult {
    public GenericPdu pdu;
    public SlideshowModel slideshow;
    public boolean deliveryReceived;
    public boolean readReceived;
}
