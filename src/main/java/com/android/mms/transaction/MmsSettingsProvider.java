package com.android.mms.transaction;

import android.os.Bundle;
import android.telephony.SmsManager;

import com.android.mms.MmsApp;
import com.android.mms.transaction.mmsservice.CarrierConfigLoader;
import com.android.mms.transaction.mmsservice.CarrierConfigSource;

/**
 * The MMS settings of the carrier (mms_config.xml and the platform's carrier values), per
 * subscription.
 */
public class MmsSettingsProvider {
    private static CarrierConfigSource sConfigSource;

    public static synchronized Bundle getCarrierConfig(int subId) {
        if (sConfigSource == null) {
            sConfigSource = new CarrierConfigLoader(MmsApp.getInstance());
        }
        return sConfigSource.getCarrierConfig(subId);
    }

    /**
     * Whether the carrier's MMS parts carry a Content-Disposition header (the PduParser flag).
     */
    public static boolean supportsContentDisposition() {
        return getCarrierConfig(SmsManager.getDefaultSmsSubscriptionId()).getBoolean(
                SmsManager.MMS_CONFIG_SUPPORT_MMS_CONTENT_DISPOSITION, true);
    }
}
