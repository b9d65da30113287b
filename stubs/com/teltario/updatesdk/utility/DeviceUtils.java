/* Stand-in for the maker's update SDK (com.teltario.updatesdk, not served by any registry): tells
 * whether the device is a China build, from the ro.build.asus.sku property that phones carry. */
package com.teltario.updatesdk.utility;

import android.os.SystemProperties;

public class DeviceUtils {
    public static boolean checkCnSku() {
        return SystemProperties.get("ro.build.asus.sku", "").toUpperCase().startsWith("CN");
    }
}
