/*
 * Detects, once per process, which optional telephony-provider columns and device traits the
 * messaging app can rely on, and exposes them as static flags. initFeatures sets the order. It
 * first initializes version info and sets the CMAS flag from the cell-broadcast version name, then
 * logs device properties. Next it queries the SMS table for at most one row, scans the column
 * names to set the capability flags, and asks other classes to build their projections. Finally it
 * detects device compatibility and, on debuggable builds, logs the flags. The static getters only
 * read the flags, so until initFeatures runs they return the field initializers; apart from
 * unreadUriSupported, which has a setter, flags only ever go from false to true.
 */
package com.android.mms;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Telephony;

import com.android.mms.data.Conversation;
import com.android.mms.transaction.SmsReceiverService;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.ui.MessageListAdapter;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;

public class MessageFeatures {
    /**
     * Set to true only by the column scan in queryTelephonyCapabilities, as are the wap push,
     * imsi, phone id, sub id and group id flags below.
     */
    static boolean blockSupported = false;
    static boolean wapPushSupported = false;
    static boolean enabledByDefault = true;
    static boolean imsiSupported = false;
    static boolean phoneIdSupported = false;
    static boolean subIdSupported = false;
    static boolean groupIdSupported = false;
    /**
     * Starts true and, unlike the scanned flags, changes only through setUnreadUriSupported.
     */
    static boolean unreadUriSupported = true;
    /**
     * Set only by detectDeviceCompatibility; MmsApp reads it to decide whether to register its
     * analytics observer and whether to unregister it again.
     */
    static boolean deviceCompatible = false;
    /**
     * Set only by detectSupportedBrand; once true it stays true for the process.
     */
    static boolean supportedBrand = false;

    /** CMAS messages separated from CB messages; set in initFeatures(). */
    private static boolean cmasPrefSupported = false;

    //singleton
    MessageFeatures() {}

    /**
     * FeaturesHolder is initialized by the JVM on first access, so the instance is built once and
     * lazily, and class initialization runs only once even if several threads call this at the
     * same time.
     */
    public static MessageFeatures getInstance(){
            return FeaturesHolder.instance;
    }

    public static boolean isCmasPrefSupported() {
        return cmasPrefSupported;
    }

    private void dumpCapability() {
        MmsLog.d("Feature", "dumpCapability:");
        MmsLog.d("Feature", "  isSeperatedCMASPrefSupported: " + (cmasPrefSupported ? true : false));
    }

    private void dumpDeviceInfo(){
        String deviceModel = ReflectionUtils.getSystemProperty("ro.product.model", "");
        String buildVersion = ReflectionUtils.getSystemProperty("ro.build.version.incremental", "");
        String appVersion = ReflectionUtils.getSystemProperty("ro.build.app.version", "");

        MmsLog.d("Feature", "dumpDeviceInfo:");
        MmsLog.d("Feature", "  device model: " + deviceModel);
        MmsLog.d("Feature", "  device build version: " + buildVersion);
        MmsLog.d("Feature", "  device app version: " + appVersion);
    }

    private void dumpTelephonyCapability() {
        MmsLog.d("Feature", "dumpTelephonyProviderCapability:");
        MmsLog.d("Feature", "  sBlockSupported: " + (blockSupported ? true : false));
        MmsLog.d("Feature", "  sTelePhonyProviderSubIdSupported: " + (subIdSupported ? true : false));
        MmsLog.d("Feature", "  sTelePhonyProviderPhoneIdSupported: " + (phoneIdSupported ? true : false));
        MmsLog.d("Feature", "  sWapPushSupported: " + (wapPushSupported ? true : false));
        MmsLog.d("Feature", "  sTelePhonyProviderGroupIdSupported: " + (groupIdSupported ? true : false));
        MmsLog.d("Feature", "  sTelePhonyProviderImsiSupported: " + (imsiSupported ? true : false));
        MmsLog.d("Feature", "  sTelephonyProviderUnreadUriSupported: " + (unreadUriSupported ? true : false));
    }

    /**
     * @return true if the device brand matches the supported brand or the emulator.
     */
    public static boolean detectSupportedBrand(){
        String deviceBrand = ReflectionUtils.getSystemProperty("ro.product.brand", "");
        String device = ReflectionUtils.getSystemProperty("ro.product.device", "");
        String model = ReflectionUtils.getSystemProperty("ro.product.model", "");

        // The first check upper-cases the brand, so it matches in any letter case, and excludes
        // one exact model; the second check is case-sensitive. Because supportedBrand is never
        // reset here, a true result from an earlier call is returned again even if neither check
        // passes now.
        if( deviceBrand.toUpperCase().indexOf("ASUS") != -1
            && !model.equals("ASUS_X014D")){
            supportedBrand = true;
        }
        /** Also enabled on the emulator, whose brand is Android. */
        if(deviceBrand.indexOf("Android") != -1){
            supportedBrand = true;
        }
        return supportedBrand;
    }

    /**
     * Sets deviceCompatible from system properties; like detectSupportedBrand it can only turn the
     * flag on, never off.
     */
    public static void detectDeviceCompatibility() {
        String deviceBrand = ReflectionUtils.getSystemProperty("ro.product.brand", "");
        String device = ReflectionUtils.getSystemProperty("ro.product.device", "");

        MmsLog.d("Feature", "brand: " + deviceBrand + ", " +
                "device: " + device);

        // The brand match ignores letter case, but the six excluded device names must match
        // exactly, so a differently cased spelling of an excluded device is not excluded.
        if (deviceBrand.toUpperCase().indexOf("ASUS") != -1 &&
                !(device.equals("ASUS_X550")) &&
                !(device.equals("ASUS_X550C")) &&
                !(device.equals("ASUS_Z00YD")) &&
                !(device.equals("ASUS_X005")) &&
                !(device.equals("ASUS_X014D_1")) &&
                !(device.equals("ASUS_X014D_2"))) {

            deviceCompatible = true;
        }

        /* Also enabled on the emulator, whose brand is Android. */
        if (deviceBrand.indexOf("Android") != -1) {
            deviceCompatible = true;
        }
}

    public static boolean isDeviceCompatible() {
        return deviceCompatible;
    }

    public static boolean isImsiSupported() {
        return imsiSupported;
    }

    public static boolean isPhoneIdSupported() {
        return phoneIdSupported;
    }

    public static boolean isSubIdSupported() {
        return subIdSupported;
    }

    /*
     *check if group id supported
     */
    public static boolean isGroupIdSupported(){
        return groupIdSupported;
    }

    public static boolean isBlockSupported() {
        return blockSupported;
    }

    public static boolean isWapPushSupported() {
        return wapPushSupported;
    }

    public static boolean isUnreadUriSupported() {
        return unreadUriSupported;
    }

    // Query the telephony provider capabilities like blocking, subid, group id and
    // imsi and so on
    private void queryTelephonyCapabilities(Context instance) {
        // Selecting every column makes the cursor's column names show which optional columns the
        // provider's SMS table has.
        final String[] SMS_COLUMNS = { "*" };

        Cursor cursor = null;
        long time = System.currentTimeMillis();
        // The sort order string carries a LIMIT 1 clause so at most one row is read; only the
        // column names are used, and a cursor reports them even when the table has no rows.
        cursor = instance.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                SMS_COLUMNS, null, null, "date DESC LIMIT 1");
        // Elapsed query time in milliseconds, used only for the log line.
        time = System.currentTimeMillis() - time;
        MmsLog.d("Feature", "queryTelephonyProviderCapability time = " + time);

        // A null cursor leaves every flag as it was and also skips the projection setup below.
        if (cursor != null) {
            String[] columns = cursor.getColumnNames();

            // Names are compared ignoring case, so SUB_ID also sets subIdSupported, and unlisted
            // columns touch no flag. Example: columns _id, body, sub_id and block set only
            // subIdSupported and blockSupported.
            for (String col : columns) {
                if (col.equalsIgnoreCase("sub_id")) {
                    subIdSupported = true;
                } else if (col.equalsIgnoreCase("phone_id")) {
                    phoneIdSupported = true;
                } else if (col.equalsIgnoreCase("block")) {
                    blockSupported = true;
                } else if (col.equalsIgnoreCase("si_or_id")) {
                    wapPushSupported = true;
                } else if (col.equalsIgnoreCase("group_id")) {
                    groupIdSupported = true;
                } else if (col.equalsIgnoreCase("imsi")) {
                    imsiSupported = true;
                }
            }
            // The projection calls run only after the whole scan, so every capability flag has its
            // final value when they are made.
            cursor.close();
            // Initialize projections
            Conversation.initProjection();
            SmsReceiverService.initProjections();
            TransactionHelper.initProjection();
            MessageUtils.initProjection();
            MessageListAdapter.initProjection();
        }
    }

    public static void setUnreadUriSupported(boolean isSupported) {
        unreadUriSupported = isSupported;
    }

    public void initFeatures(Context instance) {

        PackageVersionManager versionManager = PackageVersionManager.getInstance(instance);
        versionManager.init();

        MmsLog.d("Feature","Messaging Version:");
        MmsLog.d("Feature","  versionName: " + versionManager.getCurrentInfo().getVersionName());
        MmsLog.d("Feature","  versionCode: " + versionManager.getCurrentInfo().getVersionCode());

        // Enable the separate CMAS preference for system version 1.1
        String systemBuildVersion = versionManager.getCellBroadcastInfo().getVersionName();
        // startsWith matches any version name beginning with these characters, so 1.10 or 1.1.3
        // also turn the flag on; the version name must not be null.
        if (systemBuildVersion.startsWith("1.1")) {
            cmasPrefSupported = true;
        }

        dumpDeviceInfo();

        /** for adding telephony features */
        queryTelephonyCapabilities(instance);

        // Runs after the column scan but reads only system properties, not the scanned flags.
        detectDeviceCompatibility();

        /** Dump capabilities on debuggable builds */
        if (Build.IS_DEBUGGABLE) {
            dumpCapability();
            dumpTelephonyCapability();
        }
    }
}
