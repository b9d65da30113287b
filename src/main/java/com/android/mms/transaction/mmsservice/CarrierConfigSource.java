package com.android.mms.transaction.mmsservice;

import android.os.Bundle;

/**
 * Source of the MMS carrier config values of a subscription.
 */
public interface CarrierConfigSource {
    Bundle getCarrierConfig(int subId);
}
