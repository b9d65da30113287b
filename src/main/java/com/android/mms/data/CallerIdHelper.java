/*
 * Decides caller-ID, spam-SMS and call-block behaviour by combining global settings, installed
 * packages, content providers, the contacts database and default shared preferences. Most lookups
 * first test whether the caller-ID version is at least 3 and the SDK flag is set, and pick
 * CallerIdUris or LegacyCallerIdUris to match. The block checks all read the shared static flags
 * isSpamCallerMode and isTelemarketerMode, which decide which numbertype rows are excluded and
 * which caller value is sent to the block-label provider. Preferences hold per-number state: a
 * three-day cache of company logos and a one-minute repeated-call counter used by the time block.
 */
package com.android.mms.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.mms.util.MmsLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static-only helper; callers set the mode flags before calling resolveBlockType, since every
 * block-list query reads them.
 */
public class CallerIdHelper {

    private static final String ASUS_CALLGUARD_PACKAGE = "com.cootek.smartdialer_oem_module";
    private static final String ASUS_CALLGUARD_SETTING = "TOUCH_PAL_ENABLE";
    private static final String ASUS_CALLGUARD_ONLINE = "TOUCH_PAL_IS_ONLINE";
    private static final String ASUS_IS_SUPPORT_SDK = "isSupportSdk";
    private static final String ASUS_CALLGUARD_SYSTEMUI_SETTING = "SMS_BLOCK_SPAM_ON";
    private static final String ASUS_CALLGUARD_CONTENT_SETTING = "BLOCK_SMS_NOTIFICATION_ENABLE";
    /**
     * Relative path for cached logos; getCompanyLogo appends the number and ".png", so "5550100"
     * maps to "sdcard/ASUS/Callguard/5550100.png".
     */
    static final String ASUS_FILE_PATH = "sdcard/ASUS/Callguard/";
    private static final String ASUS_CALLGUARD_VERSION = "callerIDVersion";
    /**
     * Repeated-call window in milliseconds (60,000), measured from the first call that opened the
     * window.
     */
    private static final int ASUS_INTERVAL = 60 * 1000;
    /**
     * Logo cache lifetime: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, computed as a long so the
     * product cannot overflow int.
     */
    private static final long ASUS_COOLDOWN_THRESHOLD = 3 * 24 * 60 * 60 * 1000L;
    /**
     * Preference keys are this prefix plus a kind and the number, e.g. "call guard " + "url " +
     * "5550100".
     */
    private static final String ASUS_COOLDOWN_KEY_PREFIX = "call guard ";
    private static final String ASUS_KEY_NUMBER = "number ";
    private static final String ASUS_KEY_URL = "url ";
    private static final String ASUS_KEY_COUPON = "has coupon ";
    private static final String ASUS_BLOCKED_BY_ALL_VIP = "ASUS_BLOCK_MODE";
    private static final String ASUS_TIME_BLOCK_ENABLE = "TIME_BLOCK_ENABLE";
    private static final String ASUS_TIME_BLOCK_START_TIME = "TIME_BLOCK_START";
    private static final String ASUS_TIME_BLOCK_END_TIME = "TIME_BLOCK_END";
    private static final String ASUS_TIME_BLOCK_REPEAT_DAY = "TIME_BLOCK_REPEAT";
    private static final String ASUS_TIME_BLOCK_ALLOW = "TIME_BLOCK_ALLOW_TYPE";
    private static final String ASUS_TIME_BLOCK_GROUP = "TIME_BLOCK_GROUP_LIST";
    private static final String ASUS_TIME_BLOCK_SCHEDULE = "TIME_BLOCK_SCHEDULE_ENABLE";
    private static final String ASUS_TIME_BLOCK_REPEATED_TIME = "ASUS_BLOCK_REPEATED_TIME";
    private static final String ASUS_TIME_BLOCK_REPEATED_COUNT = "ASUS_BLOCK_REPEATED_COUNT";
    private static final String ASUS_TIME_BLOCK_REPEATED_ALLOW = "TIME_BLOCK_ALLOW_REPEATED_CALLS";

    public static List<Object> blockedItems = new ArrayList<Object>();
    public static List<Object> pendingItems = new ArrayList<Object>();

    /**
     * Global-settings key whose int value is the group id that isInGroupList treats as the
     * frequent-contacts group.
     */
    public static String frequentGroupIdKey = "ASUS_TIME_BLOCK_MODE_FREQUENT_GROUP_ID";
    private static boolean enabledFlag = false;
    /**
     * Mode flags shared by all block queries: when either is true, rows with numbertype 4 are
     * excluded instead of numbertype 3, and resolveBlockType sends caller 0 or 2 instead of 1.
     */
    public static boolean isSpamCallerMode = false;
    public static boolean isTelemarketerMode = false;

    private static final String ASUS_LOG_TAG = "AsusCallerID";

    /**
     * Maps a known tag type to the code resolveBlockType returns when that tag is on the block
     * list, e.g. "fraud" gives 3; any other tag gives 0. The argument must be non-null, which
     * resolveBlockType checks before calling.
     */
    private static int getTagTypeCode(String tagType) {
        if (tagType.equals("crank")) {
            return 2;
        } else if (tagType.equals("fraud")) {
            return 3;
        } else if (tagType.equals("express")) {
            return 4;
        } else if (tagType.equals("house agent")) {
            return 5;
        } else if (tagType.equals("promote sales")) {
            return 6;
        }
        return 0;
    }

    /**
     * Replaces every apostrophe with the word "Apostrophe", so "O'Neil" becomes "OApostropheNeil";
     * null and empty input are returned unchanged. The non-phone block lookup applies it before
     * matching against the block list.
     */
    public static String escapeApostrophe(String input) {
        if (input == null || TextUtils.isEmpty(input)) {
            return input;
        }

        String output = input.replaceAll("'", "Apostrophe");

        return output;
    }

    public static boolean isSpamMessageOn(Context context) {
        // Missing setting defaults to 0, so only an explicit stored 1 counts as on.
        int isOn = Settings.Global.getInt(context.getContentResolver(), ASUS_CALLGUARD_SYSTEMUI_SETTING, 0);
        MmsLog.debug(ASUS_LOG_TAG, "isSpamMessageOn = " + isOn);
        return (1 == isOn);
    }

    /**
     * Probes whether the spam provider answers at all by querying it with a fixed dummy number and
     * the selection "test". The result depends only on whether the query throws: a null or empty
     * cursor still yields true, and any exception yields false. The cursor is closed in finally so
     * the probe leaves nothing open.
     */
    public static boolean hasSpamMessageInterface(Context context) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            Uri pluginOABaseUri;
            // Same URI choice used across the file: the newer URI set only when the version is 3
            // or more and the SDK flag is 1.
            if (getCallerIdVersion(context) >= 3 && isSupportSdk(context)) {
                pluginOABaseUri = Uri.withAppendedPath(CallerIdUris.SMS_SPAM_URI, "0123456789");
            } else {
                pluginOABaseUri = Uri.withAppendedPath(LegacyCallerIdUris.SMS_SPAM_URI, "0123456789");
            }
            cursor = context.getContentResolver().query(
                    pluginOABaseUri, // add number
                    null, // projection
                    "test",
                    null,
                    null);
            flag = true;
        } catch (Exception e) {
            flag = false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        MmsLog.debug(ASUS_LOG_TAG, "hasSpamMessageInterface = " + flag);
        return flag;
    }

    /**
     * Treats the current user as primary when its user serial number is 0; if no UserManager is
     * available the answer is false.
     */
    public static boolean isPrimaryUser(Context context) {
        UserHandle userHandle = android.os.Process.myUserHandle();
        boolean isPrimary = false;
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (um != null) {
            isPrimary = (0L == um.getSerialNumberForUser(userHandle));
        }
        return isPrimary;
    }

    /**
     * Counts the feature as installed when either the named package resolves or the SDK global
     * flag is 1, so the SDK flag alone is enough.
     */
    public static boolean isAsusCallerIdInstalled(Context context) {
        boolean flag = false;
        boolean hasPackage = false;
        PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getPackageInfo(ASUS_CALLGUARD_PACKAGE, PackageManager.GET_ACTIVITIES);
            hasPackage = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasPackage = false;
        }

        if (hasPackage || isSupportSdk(context)) {
            flag = true;
        } else {
            flag = false;
        }

        MmsLog.debug(ASUS_LOG_TAG, "is AsusCallerID installed = " + flag);
        return flag;
    }

    public static boolean isSupportSdk(Context context) {
        // Absent setting reads as 0, so the SDK path is off unless it was explicitly set to 1.
        int isSupport = Settings.Global.getInt(context.getContentResolver(), ASUS_IS_SUPPORT_SDK, 0);
        return (1 == isSupport);
    }

    /**
     * Returns true whenever the stored online flag is 0. On the version-3 SDK path with a nonzero
     * flag it also returns true when there is no ConnectivityManager, no connected network, or the
     * network is not available, and, when the connection-type setting is 1 (its default), for any
     * active network whose type name is not "wifi". It returns false for a usable wifi network, or
     * for any usable network when the connection type is not 1. The result is passed to providers
     * as a sort-order string and gates the preference caching in getCompanyLogo.
     */
    private static boolean isTouchPalOnline(Context context) {
        boolean flag = false;
        int isOnline = Settings.Global.getInt(context.getContentResolver(), ASUS_CALLGUARD_ONLINE, 0);

        if (getCallerIdVersion(context) >= 3 && isSupportSdk(context)) {
            if (0 == isOnline) {
                flag = true;
                MmsLog.debug(ASUS_LOG_TAG, "TOUCH_PAL_IS_ONLINE = false");
            } else {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager == null) {
                    flag = true;
                    MmsLog.debug(ASUS_LOG_TAG, "TOUCH_PAL_IS_ONLINE = true, ConnectivityManager is Null ");
                } else {
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        if (!networkInfo.isAvailable()) {
                            flag = true;
                            MmsLog.debug(ASUS_LOG_TAG, "TOUCH_PAL_IS_ONLINE = true, Netwok not available");
                        } else {
                            // Connection type 1 limits the false result to wifi; any other value
                            // accepts every connected network.
                            int connectionV3 = Settings.Global.getInt(context.getContentResolver(), "callguard_connection_type", 1);
                            if (connectionV3 == 1) {
                                if (networkInfo.getTypeName().equalsIgnoreCase("wifi")) {
                                    flag = false;
                                    MmsLog.debug(ASUS_LOG_TAG, "TOUCH_PAL_IS_ONLINE = true");
                                } else {
                                    flag = true;
                                    MmsLog.debug(ASUS_LOG_TAG, "TOUCH_PAL_IS_ONLINE = true, Network type is wifi only");
                                }
                            } else {
                                flag = false;
                                MmsLog.debug(ASUS_LOG_TAG, "TOUCH_PAL_IS_ONLINE = true");
                            }
                        }
                    } else {
                        flag = true;
                        MmsLog.debug(ASUS_LOG_TAG, "TOUCH_PAL_IS_ONLINE = true, Netwok not connected");
                    }
                }
            }
        } else {
            // Legacy path ignores network state and looks only at the stored flag.
            flag = (0 == isOnline) ? true : false;
        }
        return flag;
    }

    public static boolean isSmsBlockNotificationOn(Context context) {
        int isOn = Settings.Global.getInt(context.getContentResolver(), ASUS_CALLGUARD_CONTENT_SETTING, 0);
        MmsLog.debug(ASUS_LOG_TAG, "isSMSBlockNotificationOn = " + isOn);
        return (1 == isOn);
    }

    public static boolean isAsusCallerIdOn(Context context) {
        int mode = Settings.Global.getInt(context.getContentResolver(), ASUS_CALLGUARD_SETTING, 0);
        // All three conditions must hold: installed (package or SDK flag), setting equal to 1, and
        // running as the primary user.
        boolean flag = isAsusCallerIdInstalled(context) && mode == 1 && isPrimaryUser(context);
        MmsLog.debug(ASUS_LOG_TAG, "Is AsusCallerID on = " + flag);
        return flag;
    }

    /**
     * Same answer as isSupportSdk; getCompanyLogo calls both together.
     */
    public static boolean isCallerIdSdkAvailable(Context context) {
        boolean support = isSupportSdk(context);
        return support;
    }

    /**
     * Derives the version from the telecom package: versionCode 22 or higher gives 3, lower gives
     * 2, and any lookup failure also gives 2. The value is written to a global setting and then
     * read back with the computed value as default, so if the write fails an earlier stored value,
     * when present, is what callers get. Each call repeats the package lookup and the write.
     */
    public static int getCallerIdVersion(Context context) {
        int version = 3;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pinfo = packageManager.getPackageInfo("com.android.server.telecom", 0);
            int versionCode = pinfo.versionCode;
            MmsLog.debug(ASUS_LOG_TAG, "Telecom versionCode = " + versionCode);
            if (versionCode >= 22)
                version = 3;
            else {
                version = 2;
            }
        } catch (Exception e) {
            MmsLog.debug(ASUS_LOG_TAG, "Fail to get app version, Exception: " + e.toString());
            version = 2;
        }

        try {
            Settings.Global.putInt(context.getContentResolver(), ASUS_CALLGUARD_VERSION, version);
        } catch (Exception e) {
            MmsLog.debug(ASUS_LOG_TAG, "Fail to write callerIDVersion, Exception: " + e.toString());
        }

        // Reading back instead of returning version directly makes the stored setting the answer,
        // whether or not the write just above succeeded.
        int checkVersion = Settings.Global.getInt(context.getContentResolver(), ASUS_CALLGUARD_VERSION, version);
        MmsLog.debug(ASUS_LOG_TAG, "CallerIDVersion= " + checkVersion);
        return checkVersion;
    }

    /**
     * Checks whether now falls inside the scheduled block window stored as two "hh:mm AM/PM"
     * strings; characters 0–1 are parsed as the hour and 3–4 as the minutes. The start and end
     * suffixes select one of four shapes, and shapes that cross midnight are split into same-day
     * pieces, with the after-midnight piece checked against yesterday's weekday so a window
     * started the previous evening still counts. With the schedule setting at 0 or either string
     * missing, the answer is false.
     */
    public static boolean isTimeBlockScheduleOn(Context context) {
        boolean isInRange = false;
        String start = null;
        String end = null;
        int timeMode = 2;
        if (0 == Settings.Global
                .getInt(context.getContentResolver(), ASUS_TIME_BLOCK_SCHEDULE, 0)) {
            isInRange = false;
            MmsLog.debug(ASUS_LOG_TAG, "isTimeBlockScheduleOn = " + isInRange);
        } else {
            start = Settings.Global.getString(context.getContentResolver(),
                    ASUS_TIME_BLOCK_START_TIME);
            end = Settings.Global.getString(context.getContentResolver(),
                    ASUS_TIME_BLOCK_END_TIME);
            if (start != null && end != null) {
                int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the day before Sunday is
                // wrapped to Saturday instead of becoming 0.
                int yesterday = today == Calendar.SUNDAY ? Calendar.SATURDAY : today - 1;
                if (start.endsWith("AM") && end.endsWith("PM")) {
                    // AM start to PM end never crosses midnight, so mode 0 checks the plain range
                    // on today.
                    timeMode = 0;
                } else if (start.endsWith("AM") && end.endsWith("AM")) {
                    // Hour modulo 12 turns "12" into 0 so that 12 sorts before 1 within the same
                    // half-day.
                    int startHour = Integer.parseInt(start.substring(0, 2)) % 12;
                    int endHour = Integer.parseInt(end.substring(0, 2)) % 12;
                    if (startHour > endHour
                            || (startHour == endHour && Integer.parseInt(start.substring(3, 5))
                            > Integer.parseInt(end.substring(3, 5)))) {
                        // AM start later than AM end, e.g. "11:00 AM" to "09:00 AM": the window
                        // wraps through the whole afternoon and night, so mode 1 splits it into
                        // three pieces.
                        timeMode = 1;
                    } else {
                        timeMode = 0;
                    }
                } else if (start.endsWith("PM") && end.endsWith("AM")) {
                    // PM start to AM end, e.g. "10:00 PM" to "06:00 AM", always crosses midnight:
                    // today 10:00 PM–11:59 PM, or yesterday's schedule 12:00 AM–6:00 AM.
                    timeMode = 2;
                } else if (start.endsWith("PM") && end.endsWith("PM")) {
                    int startHour = Integer.parseInt(start.substring(0, 2)) % 12;
                    int endHour = Integer.parseInt(end.substring(0, 2)) % 12;
                    if (startHour > endHour
                            || (startHour == endHour && Integer.parseInt(start.substring(3, 5))
                            > Integer.parseInt(end.substring(3, 5)))) {
                        // PM start later than PM end, e.g. "08:00 PM" to "06:00 PM", wraps around
                        // almost the whole day, which mode 3 covers with three pieces.
                        timeMode = 3;
                    } else {
                        timeMode = 0;
                    }
                } else {
                    // Any suffix combination other than the four above falls back to a single
                    // same-day range.
                    timeMode = 0;
                }

                MmsLog.debug(ASUS_LOG_TAG, "time duration mode = " + timeMode);

                switch (timeMode) {
                    case 0:
                        isInRange = isInTimeRange(context, start, end,
                                String.valueOf(today));
                        break;
                    // Mode 1 example with "11:00 AM"–"09:00 AM": inside when now is 11:00–11:59 AM
                    // today, anywhere in today's PM, or 12:00–9:00 AM on a day after a scheduled
                    // day.
                    case 1:
                        isInRange = isInTimeRange(context, start, "11:59 AM",
                                String.valueOf(today))
                                || isInTimeRange(context, "00:00 PM", "11:59 PM",
                                String.valueOf(today))
                                || isInTimeRange(context, "00:00 AM", end,
                                String.valueOf(yesterday));
                        break;
                    case 2:
                        isInRange = isInTimeRange(context, start, "11:59 PM",
                                String.valueOf(today))
                                || isInTimeRange(context, "00:00 AM", end,
                                String.valueOf(yesterday));
                        break;
                    case 3:
                        isInRange = isInTimeRange(context, start, "11:59 PM",
                                String.valueOf(today))
                                || isInTimeRange(context, "00:00 AM", "11:59 AM",
                                String.valueOf(yesterday))
                                || isInTimeRange(context, "00:00 PM", end,
                                String.valueOf(yesterday));
                        break;
                }
                MmsLog.debug(ASUS_LOG_TAG, "isTimeBlockScheduleOn = " + isInRange);
            } else {
                isInRange = false;
                MmsLog.debug(ASUS_LOG_TAG, "isTimeBlockScheduleOn = " + isInRange);
            }
        }
        return isInRange;
    }

    /**
     * Reports whether a specific block-label content provider authority resolves on the device;
     * resolution failures and exceptions both count as absent. resolveBlockType uses this to
     * choose between delegating to that provider and computing the answer locally.
     */
    public static boolean isBlockInterfaceExist(Context context) {
        boolean flag = false;
        boolean hasPackage = false;
        PackageManager packageManager = context.getPackageManager();

        try {
            ProviderInfo info = packageManager.resolveContentProvider("com.teltario.blocklabel.provider", 0);
            if (info != null) {
                hasPackage = true;
            }
        } catch (Exception e) {
            hasPackage = false;
            MmsLog.debug(ASUS_LOG_TAG, "Fail to get app version, Exception: " + e.toString());
        }

        if (hasPackage) {
            flag = true;
        } else {
            flag = false;
        }

        MmsLog.debug(ASUS_LOG_TAG, "isBlockInterfaceExist = " + flag);
        return flag;
    }

    /**
     * Returns a block code for an incoming number: 0 means allow; 1 is the default blocked code;
     * tag matches give the getTagTypeCode value; 15 means blocked by the time block; 16 comes from
     * smart modes 3 and 4. When the block-label provider exists the whole decision is delegated to
     * it; otherwise smart-block mode, time block and block list are applied here in that order. id
     * is a contact id, where 0 or less means the caller is not a saved contact.
     */
    public static int resolveBlockType(Context context, String number, int id, String label) {
        int blockType = 1;

        MmsLog.debug(ASUS_LOG_TAG, "-----[get Block Label]-----");
        if (isBlockInterfaceExist(context)) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("number", number);
                bundle.putInt("contact_id", id);
                bundle.putString("tag_type", label);
                // The provider receives the caller mode as an int: 0 for spam mode, 2 for
                // telemarketer mode, 1 otherwise; spam mode wins if both flags are set.
                if (isSpamCallerMode) {
                    bundle.putInt("caller", 0);
                } else if (isTelemarketerMode) {
                    bundle.putInt("caller", 2);
                } else {
                    bundle.putInt("caller", 1);
                }
                Bundle returnBundle = context.getContentResolver().call(BlockLabelProvider.CONTENT_URI, "getBlockLabel", null, bundle);
                // A missing "result" key reads as 0 (allow), and any exception during the call
                // also yields 0, so provider trouble never blocks.
                blockType = returnBundle.getInt("result", 0);
            } catch (Exception e) {
                MmsLog.debug(ASUS_LOG_TAG, e.toString());
                blockType = 0;
            }
        } else {
            boolean blocked = false;
            boolean timeBlockBasedResult = false;
            int blockByAllVIP = Settings.Global.getInt(context.getContentResolver(), ASUS_BLOCKED_BY_ALL_VIP, 0);
            // The allow type defaults to 3, which blocks every non-repeated caller while the time
            // block is active.
            int timeBlockBasedValue = Settings.Global.getInt(context.getContentResolver(), ASUS_TIME_BLOCK_ALLOW, 3);
            int timeBlockBasedSettings = Settings.Global.getInt(context.getContentResolver(), ASUS_TIME_BLOCK_ENABLE, 0);

            MmsLog.debug(ASUS_LOG_TAG, "smart block mode = " + blockByAllVIP);
            // Smart-block modes can return early, before the block list is consulted: modes 1 and
            // 2 return the default code 1, and modes 3 and 4 return 16. Mode 0 and unknown values
            // fall through.
            switch (blockByAllVIP) {
                case 1:
                    // Mode 1 blocks callers who are not contacts unless they are whitelisted;
                    // contacts always fall through.
                    if (id <= 0 && !isInWhiteList(context, number, id)) {
                        return blockType;
                    }
                    break;
                case 2:
                    // Mode 2 blocks everyone not on the whitelist, contacts included.
                    if (!isInWhiteList(context, number, id)) {
                        return blockType;
                    }
                    break;
                case 3:
                    // Mode 3 blocks non-contacts only while spam or telemarketer mode is set.
                    if ((isTelemarketerMode || isSpamCallerMode) && id <= 0) {
                        return 16;
                    }
                    break;
                case 4:
                    if (id <= 0) {
                        return 16; // caller is not a saved contact
                    }
                    break;
            }

            // The time block applies when its manual switch is 1 or the schedule covers now. The
            // repeated-call check runs only inside this branch because it updates per-number
            // counters as a side effect.
            if (timeBlockBasedSettings == 1 || isTimeBlockScheduleOn(context)) {
                MmsLog.debug(ASUS_LOG_TAG, "isTimeBlockOn = " + timeBlockBasedSettings);
                MmsLog.debug(ASUS_LOG_TAG, "time block Mode = " + timeBlockBasedValue);
                boolean isRepeated = isRepeatedCall(context, number);
                MmsLog.debug(ASUS_LOG_TAG, "isRepeatedCalls = " + isRepeated);
                // A repeated call within the window bypasses the time block entirely; otherwise
                // the allow type decides: 0 lets contacts and whitelisted numbers through, 1 lets
                // members of the chosen groups through, 2 lets only whitelisted numbers through,
                // and 3 blocks everyone.
                if (!isRepeated) {
                    switch (timeBlockBasedValue) {
                        case 0:
                            if (id <= 0 && !isInWhiteList(context, number, id)) {
                                timeBlockBasedResult = true;
                            }
                            break;
                        case 1:
                            if (!isInGroupList(context, id)) {
                                timeBlockBasedResult = true;
                            }
                            break;
                        case 2:
                            if (!isInWhiteList(context, number, id)) {
                                timeBlockBasedResult = true;
                            }
                            break;
                        case 3:
                            timeBlockBasedResult = true;
                            break;
                    }
                }

                // Block-list lookup order is contact id first, then SIP address, then a blocked
                // tag, then the plain number; only the tag branch changes blockType, the others
                // keep the default 1.
                if (id > 0) {
                    blocked = isBlockedById(context, String.valueOf(id), number);
                } else if (isUriNumber(number)) {
                    blocked = isSipBlockedByNumber(context, number);
                } else if ((null != label) && isBlockedByTag(context, label)) {
                    blocked = true;
                    blockType = getTagTypeCode(label);
                } else {
                    blocked = isBlockedByNumber(context, number);
                }
                // not on the block list: the time block decides
                if (!blocked) {
                    // Example: a number not on the block list with allow type 3 and no repeat gets
                    // 15; with allow type 2 and a whitelisted number it gets 0.
                    blockType = timeBlockBasedResult ? 15 : 0;
                }
            } else {
                if (id > 0) {
                    blocked = isBlockedById(context, String.valueOf(id), number);
                } else if (isUriNumber(number)) {
                    blocked = isSipBlockedByNumber(context, number);
                } else if ((null != label) && isBlockedByTag(context, label)) {
                    blocked = true;
                    blockType = getTagTypeCode(label);
                } else {
                    blocked = isBlockedByNumber(context, number);
                }
                // Without the time block, a caller missing from the block list is simply allowed.
                if (!blocked) {
                    blockType = 0;
                }
            }
        }

        return blockType;
    }


//==================Get call info===========================================================

    public static Bitmap getCompanyLogo(Context context, CallerInfo callerInfo) {
        // Returns a company logo for the caller, either from the on-disk cache when the number's
        // last fetch is less than three days old, or freshly from the caller-info provider. Cache
        // timestamps, URLs and the coupon flag are stored only when the connectivity check returns
        // false. A background CompanyLogoLoader is always started after a fresh fetch.
        Bitmap draw = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Fetch timestamp stored under the number; 0 means never fetched or cleared.
        long start = prefs.getLong(ASUS_COOLDOWN_KEY_PREFIX + ASUS_KEY_NUMBER
                + callerInfo.number, 0);
        long endTime = System.currentTimeMillis();
        long interval = endTime - start;
        String imgurl = prefs.getString(ASUS_COOLDOWN_KEY_PREFIX + ASUS_KEY_URL
                + callerInfo.number, null);
        CallerInfo calluriInfo = new CallerInfo();

        boolean isTouchPalOnline = isTouchPalOnline(context);

        // use the cached photo within 3 days of the last remote fetch
        if (start != 0 && interval < ASUS_COOLDOWN_THRESHOLD) {
            MmsLog.debug(ASUS_LOG_TAG, "[getCompanyLogo] query photo cache");
            // Sets the caller's photoUrl to the cached URL, which may be null if none was stored.
            callerInfo.photoUrl = imgurl;
            try {
                // decodeFile returns null when the file is missing or cannot be decoded, so a
                // cleared sdcard yields no logo without an exception.
                draw = BitmapFactory.decodeFile(ASUS_FILE_PATH + callerInfo.number + ".png");
            } catch (Exception e) {
                MmsLog.debug(ASUS_LOG_TAG,
                        "Fail to decode bitmap form cache, Exception = "
                        + e.toString());
            }
        } else {
            // An expired entry is reset to 0 and null so a later failed fetch does not leave a
            // stale URL behind.
            if (start != 0 && interval > ASUS_COOLDOWN_THRESHOLD) {
                prefs.edit().putLong(ASUS_COOLDOWN_KEY_PREFIX + ASUS_KEY_NUMBER
                        + callerInfo.number, 0).apply();
                prefs.edit().putString(ASUS_COOLDOWN_KEY_PREFIX + ASUS_KEY_URL
                        + callerInfo.number, null).apply();
            }
            // get callerinfo
            MmsLog.debug(ASUS_LOG_TAG, "[getCompanyLogo] query photo onLine");

            if (callerInfo != null) {
                String normalizedNumber = normalizeNumber(callerInfo.number);
                // Numbers containing # or * normalize to an empty string and skip both provider
                // queries; decodeCompanyLogo then runs on the empty CallerInfo and returns null.
                if (!normalizedNumber.isEmpty()) {
                    Uri uri;
                    Cursor cursor = null;
                    int callerIdVersion = getCallerIdVersion(context);
                    if (callerIdVersion >= 3 && isSupportSdk(context)) {
                        uri = Uri.withAppendedPath(CallerIdUris.CALLER_INFO_URI, normalizedNumber);
                    } else {
                        uri = Uri.withAppendedPath(LegacyCallerIdUris.CALLER_INFO_URI, normalizedNumber);
                    }
                    try {
                        // The selection string asks the provider for photo data, and the
                        // connectivity result is passed as the sort-order argument, formatted as
                        // "true" or "false".
                        cursor = context.getContentResolver().query(
                                uri, // add number
                                null, // projection
                                "need_photo_info",
                                null,
                                String.valueOf(isTouchPalOnline));
                        if (cursor != null) {
                            // Only columns 0 (number), 7 (photo blob) and 8 (photo URL) are used;
                            // an empty cursor makes getString throw, which the catch below logs,
                            // leaving the fields null.
                            cursor.moveToFirst();
                            calluriInfo.number = cursor.getString(0);
                            calluriInfo.photoBlob = cursor.getBlob(7);
                            calluriInfo.photoUrl = cursor.getString(8);
                        }
                    } catch (Exception e) {
                        MmsLog.debug(ASUS_LOG_TAG,
                                "[getCompanyLogo] Fail to getCallerInfo Exception = "
                                + e.toString());
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    boolean hasCoupon = false;
                    // The coupon lookup runs only on the SDK path and sends the bare base URI with
                    // the number as a selection argument; any returned row counts as a coupon.
                    if (callerIdVersion >= 3 && isSupportSdk(context) && isCallerIdSdkAvailable(context)) {
                        uri = CallerIdUris.CALLER_INFO_URI;
                        try {
                            cursor = context.getContentResolver().query(
                                    uri,
                                    null, // projection
                                    null,
                                    new String[] {normalizedNumber},
                                    null);
                            hasCoupon = null != cursor && cursor.getCount() > 0;
                        } catch (Exception e) {
                            MmsLog.debug(ASUS_LOG_TAG,
                                    "[getCompanyLogo] Fail to getCallerInfo Exception = "
                                    + e.toString());
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }

                        boolean isTouchPalOnlineCache = isTouchPalOnline(context);
                        if (!isTouchPalOnlineCache) {
                            prefs.edit().putBoolean(ASUS_COOLDOWN_KEY_PREFIX + ASUS_KEY_COUPON + callerInfo.number, hasCoupon).apply();
                        }
                    }
                }
                // Decodes from the fresh blob or URL; decodeCompanyLogo may open a network
                // connection on the calling thread.
                draw = decodeCompanyLogo(calluriInfo);
                // The connectivity check is evaluated again here, so network changes between calls
                // can make caching and the query argument disagree.
                if (!isTouchPalOnline(context)) {
                    prefs.edit().putLong(ASUS_COOLDOWN_KEY_PREFIX + ASUS_KEY_NUMBER
                            + callerInfo.number, System.currentTimeMillis()).apply();
                    prefs.edit().putString(ASUS_COOLDOWN_KEY_PREFIX + ASUS_KEY_URL
                            + callerInfo.number, calluriInfo.photoUrl).apply();
                }
                // The loader is given the decoded bitmap and the number returned by the provider,
                // which is null when the query failed.
                CompanyLogoLoader pictureLoader = new CompanyLogoLoader(draw);
                pictureLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[] {calluriInfo.number});
            }
        }
        return draw;
    }

    /**
     * Turns provider photo data into a Bitmap: the blob is decoded when present, and only
     * otherwise is a non-empty photo URL downloaded with HttpURLConnection and decoded from the
     * stream. Every failure is logged and yields null.
     */
    public static Bitmap decodeCompanyLogo(CallerInfo calluriInfo) {
        Bitmap draw = null;
        if (calluriInfo.photoBlob != null) {
            try {
                draw = BitmapFactory.decodeByteArray(calluriInfo.photoBlob, 0, calluriInfo.photoBlob.length);
            } catch (Exception e) {
                MmsLog.debug(ASUS_LOG_TAG, "Fail to getCompanyLogo by decodeByteArray e:" + e.toString());
            }
        } else if (calluriInfo.photoUrl != null && !calluriInfo.photoUrl.equals("")) {
            MmsLog.debug(ASUS_LOG_TAG, "Url = " + calluriInfo.photoUrl);
            InputStream streamIn = null;
            try {
                URL picurl = new URL(calluriInfo.photoUrl);
                HttpURLConnection connection = (HttpURLConnection) picurl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                streamIn = connection.getInputStream();
                draw = BitmapFactory.decodeStream(streamIn);
            } catch (Exception e) {
                MmsLog.debug(ASUS_LOG_TAG, "Fail to getCompanyLogo by photo url e: " + e.toString());
            } finally {
                if (null != streamIn) {
                    try {
                        // The stream is closed in finally so a failed decode still releases it; a
                        // failing close is swallowed.
                        streamIn.close();
                    } catch (Exception e) {
                        streamIn = null;
                    }
                }
            }
        }

        return draw;
    }

    /**
     * Asks the spam provider whether an SMS body from a number is spam. It returns false for null
     * number or body, when the spam setting is off, or when the number contains # or *. The
     * provider receives the normalized number in the URI and the message body as the selection; a
     * first column equal to "1" means spam.
     */
    public static boolean isSpamMessage(Context context, String phoneNumber, String body) {

        if (phoneNumber == null || body == null) {
            MmsLog.debug(ASUS_LOG_TAG, "isSpamMessage = " + false);
            return false;
        }
        boolean spam = false;
        if (!isSpamMessageOn(context)) {
            MmsLog.debug(ASUS_LOG_TAG, "isSpamMessage = " + false);
            return spam;
        }
        String normalizedNumber = null;
        normalizedNumber = normalizeNumber(phoneNumber);
        if (!normalizedNumber.isEmpty()) {
            Cursor cursor = null;
            Uri smsUri;
            try {
                if (getCallerIdVersion(context) >= 3 && isSupportSdk(context)) {
                    smsUri = Uri.withAppendedPath(CallerIdUris.SMS_SPAM_URI, normalizedNumber);
                } else {
                    smsUri = Uri.withAppendedPath(LegacyCallerIdUris.SMS_SPAM_URI, normalizedNumber);
                }
                cursor = context.getContentResolver().query(smsUri,
                        null,
                        body,
                        null,
                        null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // An empty cursor makes getString throw; the catch then leaves spam false, so
                    // provider errors never mark a message as spam.
                    int spamInfo = cursor.getString(0).equals("1") ? 1 : 0;
                    spam = (1 == spamInfo);
                }
            } catch (Exception e) {
                MmsLog.debug(ASUS_LOG_TAG, "Fail to get isSpamMessage, Exception: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        MmsLog.debug(ASUS_LOG_TAG, "isSpamMessage = " + spam);
        return spam;
    }

    /**
     * Returns display name, tag name, tag type and label for an SMS sender from columns 0–3 of the
     * SMS caller-ID provider. Only the version-3 SDK path queries anything; on the legacy path,
     * for an empty normalized number, with no row, or on error, the result is null.
     */
    public static ContactDetails querySmsCallerId(Context context, String phoneNumber) {
        if (phoneNumber == null) {
            MmsLog.debug(ASUS_LOG_TAG, "querySMSCallerId: no number");
            return null;
        }

        ContactDetails result = null;
        Cursor cursor = null;

        String normalizedNumber = normalizeNumber(phoneNumber);
        if (!normalizedNumber.isEmpty()) {
            Uri uri = null;
            try {
                if (getCallerIdVersion(context) >= 3 && isSupportSdk(context)) {
                    uri = Uri.withAppendedPath(CallerIdUris.SMS_CALLER_ID_URI, normalizedNumber);
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        String displayNameColumn = cursor.getString(0);
                        String tagNameColumn = cursor.getString(1);
                        String tagTypeColumn = cursor.getString(2);
                        String labelColumn = cursor.getString(3);
                        result = new ContactDetails(displayNameColumn, tagNameColumn, tagTypeColumn, labelColumn);
                    }
                }
            } catch (Exception e) {
                MmsLog.debug(ASUS_LOG_TAG, "Fail to get isNotifySMS, Exception: " + e.toString());
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        // Logs whether the result is null, so true in this log means nothing was found.
        MmsLog.debug(ASUS_LOG_TAG, "querySMSCallerId: " + (result == null));
        return result;
    }


    /**
     * Builds a CallerInfo for a number from the caller-info provider, reading columns 0–9 and, on
     * the SDK path, address, locality and region from columns 10–12. Emergency numbers, after
     * separators are stripped, skip the provider and keep only the number. number must be
     * non-null. On a query error the fields assigned before the failure keep their values and the
     * rest stay at their defaults.
     */
    public static CallerInfo getCallerInfo(Context context, String number) {
        CallerInfo callerInfo = new CallerInfo();
        Cursor cursor = null;
        // The connectivity result is sent as the sort-order argument, formatted as "true" or
        // "false", as in getCompanyLogo.
        final boolean flag = isTouchPalOnline(context);
        int callerIDVersion = getCallerIdVersion(context);
        // Any positive version asks the provider to leave out photo data.
        String selection = callerIDVersion > 0 ? "not_need_photo_info" : null;
        if (PhoneNumberUtils.isEmergencyNumber(PhoneNumberUtils.stripSeparators(number.toString()))) {
            callerInfo.number = number;
        } else {
            String normalizedNumber = normalizeNumber(number);
            if (!normalizedNumber.isEmpty()) {
                try {
                    Uri uri;
                    if (callerIDVersion >= 3 && isSupportSdk(context)) {
                        uri = Uri.withAppendedPath(CallerIdUris.CALLER_INFO_URI, normalizedNumber);
                    } else {
                        uri = Uri.withAppendedPath(LegacyCallerIdUris.CALLER_INFO_URI, normalizedNumber);
                    }
                    cursor = context.getContentResolver().query(
                            uri, // add number
                            null, // projection
                            selection,
                            null,
                            String.valueOf(flag));
                    if (cursor != null) {
                        cursor.moveToFirst();
                        callerInfo.number      = cursor.getString(0);
                        callerInfo.name        = cursor.getString(1);
                        callerInfo.tagType     = cursor.getString(2);
                        callerInfo.tagName     = cursor.getString(3);
                        callerInfo.sourceType  = cursor.getInt(4);
                        // Derived from tag type and name rather than read from the cursor; see
                        // getTagStatus for the codes.
                        callerInfo.tagStatus   = getTagStatus(callerInfo.tagType, callerInfo.name);
                        // Only the string "1" counts as true; a null column makes equals throw,
                        // which ends the read in the catch below.
                        callerInfo.isVerified  = cursor.getString(5).equals("1") ? true : false;
                        callerInfo.isVip       = cursor.getString(6).equals("1") ? true : false;
                        callerInfo.photoBlob   = cursor.getBlob(7);
                        callerInfo.photoUrl    = cursor.getString(8);
                        callerInfo.attribute   = cursor.getString(9);
                        if (callerIDVersion >= 3 && isSupportSdk(context)) {
                            callerInfo.address  = cursor.getString(10);
                            callerInfo.locality = cursor.getString(11);
                            callerInfo.region   = cursor.getString(12);
                        }
                    }
                } catch (Exception e) {
                    MmsLog.debug(ASUS_LOG_TAG, "Fail to getCallerInfo Exception = " + e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            MmsLog.debug(ASUS_LOG_TAG, "callerInfo number = " + callerInfo.number + " name = " + callerInfo.name + " tag name = "
                    + callerInfo.tagName + " tag type: " + callerInfo.tagType + " tag status: " + callerInfo.tagStatus + " isVerified = " + callerInfo.isVerified
                    + " isVip = " + callerInfo.isVip + " photoUrl = " + callerInfo.photoUrl + " attribute = " + callerInfo.attribute);
        }
        return callerInfo;
    }

    /**
     * Ranks a caller for display: crank or fraud tags give 0, the listed business tag types give
     * 1, any other caller with a non-null name gives 4, else 5. The tag check comes first, so
     * "express" with a name still gives 1, while a null tag with name "Pizza" gives 4 and both
     * null give 5.
     */
    private static int getTagStatus(String tagType, String name) {
        /* 0 : crank or fraud */
        /* 1 : business tag types */
        /* 4 : name not empty */
        /* 5 : otherwise */

        if (tagType != null) {
            if (tagType.equals("crank") || tagType.equals("fraud")) {
                return 0;
            } else if (tagType.equals("promote sales") || tagType.equals("house agent") || tagType.equals("express")
                    || tagType.equals("book hotel/aiirline") || tagType.equals("financial products") || tagType.equals("headhunting")
                    || tagType.equals("insurance") || tagType.equals("public services") || tagType.equals("repair")) {
                return 1;
            }
        }
        if (name != null) {
            return 4;
        }

        return 5;
    }

//=============================block date process================================

    private static boolean isRepeatedCall(Context context, String phoneNumber) {
        boolean allowed = 1 == Settings.Global.getInt(context.getContentResolver(),
                ASUS_TIME_BLOCK_REPEATED_ALLOW, 0);
        if (!allowed) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long start = prefs.getLong(ASUS_TIME_BLOCK_REPEATED_TIME
                + phoneNumber, 0);
        long endTime = System.currentTimeMillis();
        long interval = endTime - start;
        boolean isRepeated = false;

        // A number never seen before has timestamp 0, so the interval is huge and it starts a new
        // window.
        if (interval > ASUS_INTERVAL) {
            prefs.edit().putLong(ASUS_TIME_BLOCK_REPEATED_TIME
                    + phoneNumber, System.currentTimeMillis()).apply();
            prefs.edit().putInt(ASUS_TIME_BLOCK_REPEATED_COUNT
                    + phoneNumber, 1).apply();
            isRepeated = false;
        } else {
            int count = prefs.getInt(ASUS_TIME_BLOCK_REPEATED_COUNT
                    + phoneNumber, 0);
            // Count 0 inside the window happens only if the count key is missing; that call counts
            // as the first.
            if (count >= 1) {
                prefs.edit().putInt(ASUS_TIME_BLOCK_REPEATED_COUNT
                        + phoneNumber, count + 1).apply();
                isRepeated = true;
            } else {
                prefs.edit().putInt(ASUS_TIME_BLOCK_REPEATED_COUNT
                        + phoneNumber, count + 1).apply();
                isRepeated = false;
            }
        }
        return isRepeated;
    }

    /**
     * Checks whether a caller-ID tag is blocked by querying the tag URI; any returned row means
     * blocked. It checks only when the feature is on and smart-block mode is 0, and returns false
     * for a null cursor or an error.
     */
    private static boolean isBlockedByTag(Context context, String tag) {
        int blockByContent = Settings.Global.getInt(context.getContentResolver(), ASUS_BLOCKED_BY_ALL_VIP, 0);
        boolean settingEnabled = isAsusCallerIdOn(context) && (blockByContent == 0);
        if (settingEnabled) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.withAppendedPath(BlockListUris.blockTagUri, tag);
                cursor = context.getContentResolver().query(
                        uri,
                        null, // projection
                        null,
                        null,
                        null);
                if (cursor != null) {
                    boolean blocked = cursor.getCount() != 0;
                    return blocked;
                }
            } catch (Exception e) {
                MmsLog.debug(ASUS_LOG_TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Matches identifiers that are not phone-number shaped against the block list's displayname
     * with LIKE, after escaping apostrophes. It first counts the whole list and skips the match
     * when the list is empty or cannot be read. Whitelist rows (numbertype 2) never count, and
     * mode decides whether numbertype 4 or 3 is also excluded.
     */
    private static boolean isBlockedByNonphonicNumber(Context context, String normalizeNumber) {
        Cursor cursor = null;
        if (context == null || context.getContentResolver() == null) {
            MmsLog.error(ASUS_LOG_TAG, "isBlockedByNonphonicNumber fail due to the context is null");
            return false;
        }
        if (TextUtils.isEmpty(normalizeNumber)) {
            MmsLog.error(ASUS_LOG_TAG, "isBlockedByNonphonicNumber fail due to the number is null or empty");
            return false;
        }
        int count = 0;
        try {
            cursor = context.getContentResolver().query(
                    BlockListUris.blockListUri,
                    null, // projection
                    null,
                    null,
                    null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            MmsLog.error(ASUS_LOG_TAG, "isBlockedByNonphonicNumber fail due to " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (count > 0) {
            PhoneNumberUtils.toCallerIDMinMatch(normalizeNumber);
            final String selectionKeyword;
            normalizeNumber = escapeApostrophe(normalizeNumber);
            // Spam or telemarketer mode excludes numbertype 4, otherwise numbertype 3; the same
            // rule appears in every block query below.
            if (isTelemarketerMode || isSpamCallerMode) {
                selectionKeyword = "(displayname LIKE ? ) and numbertype !=2 AND numbertype != 4";
            } else {
                selectionKeyword = "(displayname LIKE ? ) and numbertype !=2 AND numbertype != 3";
            }
            cursor = null;
            try {
                cursor = context
                        .getContentResolver()
                        .query(
                                BlockListUris.blockListUri,
                                null, // projection
                                selectionKeyword,
                                new String[] {normalizeNumber},
                                null);
                if (cursor != null) {
                    count = cursor.getCount();
                    if (count > 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                MmsLog.error(ASUS_LOG_TAG, "isBlockedByNonphonicNumber fail due to " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return false;
    }

    /**
     * Decides whether a phone number is blocked, either directly by a number row or through any
     * contact that owns the number. Strings failing the phone pattern go to the non-phone LIKE
     * match instead. Separators are stripped first, so "(555) 010-0100" is compared as
     * "5550100100".
     */
    private static boolean isBlockedByNumber(Context context, String number) {
        if (!isPhoneNumberValid(number)) {
            return isBlockedByNonphonicNumber(context, number);
        }
        number = PhoneNumberUtils.stripSeparators(number);
        if (context == null || context.getContentResolver() == null) {
            MmsLog.error(ASUS_LOG_TAG, "isBlockedByNumber fail due to the context is null");
            return false;
        } else if (TextUtils.isEmpty(number)) {
            MmsLog.error(ASUS_LOG_TAG, "isBlockedByNumber fail due to the number is null or empty");
            return false;
        }

        String selectionKeyword;
        if (isTelemarketerMode || isSpamCallerMode) {
            // PHONE_NUMBERS_EQUAL with 0 compares numbers loosely rather than as exact strings.
            selectionKeyword = "PHONE_NUMBERS_EQUAL( displayname, ?, 0) and numbertype !=2 AND numbertype != 4";
        } else {
            selectionKeyword = "PHONE_NUMBERS_EQUAL( displayname, ?, 0) and numbertype !=2 AND numbertype != 3";
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    BlockListUris.blockListUri,
                    null, // projection
                    selectionKeyword,
                    new String[] {number},
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            MmsLog.debug(ASUS_LOG_TAG, e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // check whether a contact matching the number is blocked
        cursor = null;
        Cursor lookupCursor = null;
        try {
            // Looks up every contact whose phone matches, so a contact blocked by id also blocks
            // calls from any of its numbers.
            lookupCursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] {ContactsContract.PhoneLookup._ID},
                    null,
                    null,
                    null);
            if (lookupCursor != null && lookupCursor.moveToFirst()) {
                long contacId = 0;
                for (int i = 0; i < lookupCursor.getCount(); i++) {
                    contacId = lookupCursor.getLong(0);
                    if (isTelemarketerMode || isSpamCallerMode) {
                        selectionKeyword = "( contactid=" + contacId + ") AND numbertype != 2 AND numbertype != 4";
                    } else {
                        selectionKeyword = "( contactid=" + contacId + ") AND numbertype != 2 AND numbertype != 3";
                    }
                    cursor = context.getContentResolver().query(
                            BlockListUris.blockListUri,
                            new String[] {"contactid"}, // projection
                            selectionKeyword,
                            null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        return true;
                    }
                    // Each per-contact cursor is closed before the next iteration; the one that
                    // returned true is closed by finally.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    lookupCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            MmsLog.debug(ASUS_LOG_TAG, e.toString());
        } finally {
            if (lookupCursor != null) {
                lookupCursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Empty or null input is not a phone number; otherwise the whole string must match the
     * platform phone pattern.
     */
    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            return Patterns.PHONE.matcher(number).matches();
        }
    }

    /**
     * Treats a number as a SIP address when it contains "@" or its URL-encoded form "%40"; null
     * gives false.
     */
    public static boolean isUriNumber(String number) {
        return number != null && (number.contains("@") || number.contains("%40"));
    }

    /**
     * Checks a SIP address in two steps: first every contact whose SIP address data equals it is
     * looked up in the block list by contact id with incontacts=1, then the address itself is
     * matched exactly against displayname. The address is trimmed first and must be non-null.
     */
    private static boolean isSipBlockedByNumber(Context context, String phoneNumber) {
        Cursor cursor = null;
        phoneNumber = phoneNumber.trim();
        if (context == null || context.getContentResolver() == null) {
            MmsLog.error(ASUS_LOG_TAG, "isSIPBlockedByNumber fail due to the context is null");
            return false;
        } else if (TextUtils.isEmpty(phoneNumber)) {
            MmsLog.error(ASUS_LOG_TAG, "isSIPBlockedByNumber fail due to the number is null or empty");
            return false;
        }

        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = {ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2};
        String selection = ContactsContract.Data.MIMETYPE + " ='" + ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE
                + "' and " + ContactsContract.Data.DATA1 + "=?";
        Cursor dataCursor = null;
        try {
            dataCursor = context.getContentResolver().query(uri, projection,
                    selection, new String[] {phoneNumber}, ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            if (dataCursor != null && dataCursor.moveToPosition(-1)) {
                while (dataCursor.moveToNext()) {
                    int contactId = dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    String selectionKeyword;
                    if (isTelemarketerMode || isSpamCallerMode) {
                        selectionKeyword = "( incontacts=1 and contactid=" + contactId
                                + ") AND numbertype != 2 AND numbertype != 4";
                    } else {
                        selectionKeyword = "( incontacts=1 and contactid=" + contactId
                                + ") AND numbertype != 2 AND numbertype != 3";
                    }
                    // The previous iteration's cursor is closed before it is replaced so only one
                    // block-list cursor is open at a time.
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = context.getContentResolver().query(
                            BlockListUris.blockListUri,
                            null, // projection
                            selectionKeyword, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            MmsLog.debug(ASUS_LOG_TAG, e.toString());
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        cursor = null;
        String selectionKeyword;
        if (isTelemarketerMode || isSpamCallerMode) {
            selectionKeyword = "displayname=? and numbertype !=2 AND numbertype != 4";
        } else {
            selectionKeyword = "displayname=? and numbertype !=2 AND numbertype != 3";
        }
        try {
            cursor = context.getContentResolver().query(
                    BlockListUris.blockListUri,
                    null, // projection
                    selectionKeyword,
                    new String[] {phoneNumber},
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            MmsLog.debug(ASUS_LOG_TAG, e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns the contact id of the first contact whose SIP address equals id, or -1 when none
     * matches or the query fails.
     */
    private static long getSipContactId(final Context context, String id) {
        Cursor cursor = null;
        MmsLog.debug(ASUS_LOG_TAG, "Get contacts id for sip call");
        long result = -1;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID},
                    ContactsContract.Data.MIMETYPE
                            + "='" + ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE + "'"
                            + " AND " + ContactsContract.Data.DATA1 + "=? ",
                    new String[]{id},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex(
                        ContactsContract.Data.CONTACT_ID));
            }
        } catch (Exception e) {
            MmsLog.error(ASUS_LOG_TAG,
                    "Fail to query due to: "
                            + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Checks a contact id against the block list and, if it is not listed, falls back to the
     * number through the SIP or phone check. An empty number returns false at once, even if the id
     * is listed.
     */
    private static boolean isBlockedById(Context context, String id, String firstNumber) {
        boolean blocked = false;

        if (TextUtils.isEmpty(firstNumber)) {
            return false;
        }

        Uri uri = BlockListUris.blockListUri;
        Cursor cursor = null;

        String selectionKeyword = null;
        if (isTelemarketerMode || isSpamCallerMode) {
            selectionKeyword = "( contactid=" + id +
                    ") AND numbertype != 2 AND numbertype != 4";
        } else {
            selectionKeyword = "( contactid=" + id +
                    ") AND numbertype != 2 AND numbertype != 3";
        }
        try {
            cursor = context.getContentResolver().query(uri, null, selectionKeyword, null, null);
            MmsLog.debug("BlockList", "isBlockedById:select Str=" + selectionKeyword + ", cursor=" + cursor);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    blocked = true;
                    return blocked;
                }
            }
        } catch (Exception e) {
            MmsLog.debug(ASUS_LOG_TAG, e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        if (isUriNumber(firstNumber)) {
            blocked = isSipBlockedByNumber(context, firstNumber);
        } else {
            blocked = isBlockedByNumber(context, firstNumber);
        }

        return blocked;
    }

    /**
     * Reports whether a caller is on the whitelist, meaning block-list rows with numbertype 2 that
     * match the number loosely or the contact id. A SIP address with no contact id is first mapped
     * to a contact; when none matches, -1 keeps the id non-positive and only the number match is
     * used.
     */
    private static boolean isInWhiteList(Context context, String phoneNumber, int id) {
        Cursor cursor = null;
        boolean isVIP = false;

        String selection = null;
        Uri uri = BlockListUris.blockListUri;
        // try to map a SIP address to a contact
        if (id <= 0 && isUriNumber(phoneNumber)) {
            id = (int) getSipContactId(context, phoneNumber);
        }
        if (id > 0) {
            selection = "(PHONE_NUMBERS_EQUAL(blocklist.displayname, ?, 0) OR contactid = " + id
                    + ") AND numbertype = 2";
        } else {
            selection = "PHONE_NUMBERS_EQUAL(blocklist.displayname, ?, 0) AND numbertype = 2";
        }

        try {
            cursor = context.getContentResolver().query(uri, null, selection, new String[] {phoneNumber}, null);
            if (cursor != null) {
                if (cursor.getCount() != 0)
                    isVIP = true;
            }
        } catch (Exception e) {
            MmsLog.debug(ASUS_LOG_TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        MmsLog.debug(ASUS_LOG_TAG, "isInWhiteList = " + isVIP);
        return isVIP;
    }

    /**
     * Tests whether the current time of day lies between two "hh:mm AM/PM" bounds, both inclusive,
     * on a day listed in the repeat-day setting. With no repeat setting the given day is used, so
     * the day test always passes. All three times are parsed with the same format and no date, so
     * only time of day is compared. Example: at 9:45 PM, "09:00 PM" to "11:59 PM" is in range.
     */
    private static boolean isInTimeRange(Context context, String startTime,
                                         String endTime, String currentDay) {

        boolean isInRange = false;

        String dateFormat = "hh:mm:ss a";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        Calendar cal = Calendar.getInstance();
        // HOUR is 0–11 and pairs with the AM_PM field below, matching the 12-hour "hh ... a"
        // format.
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        int second = 0; // bounds have minute precision, so the whole end minute counts
        int morning = cal.get(Calendar.AM_PM);
        String repeatDay = Settings.Global.getString(
                context.getContentResolver(), ASUS_TIME_BLOCK_REPEAT_DAY);

        if (repeatDay == null || "".equals(repeatDay)) {
            repeatDay = String.valueOf(currentDay);
        }

        // A substring test on the stored day list; for example, "2,4,6" contains "4", so Wednesday
        // (4) passes.
        if (repeatDay.contains(String.valueOf(currentDay))) {
            Date currentTime = null;
            try {
                if (morning == 0) { // 0 means AM
                    currentTime = (Date) sdf.parse(hour + ":" + minute + ":"
                            + second + " AM");
                } else {
                    currentTime = (Date) sdf.parse(hour + ":" + minute + ":"
                            + second + " PM");
                }
                // Adds zero seconds so "09:30 PM" becomes "09:30:00 PM" and fits the "hh:mm:ss a"
                // format.
                startTime = startTime.replace(" AM", ":00" + " AM");
                startTime = startTime.replace(" PM", ":00" + " PM");
                endTime = endTime.replace(" AM", ":00" + " AM");
                endTime = endTime.replace(" PM", ":00" + " PM");
                Date startTimeDate = (Date) sdf.parse(startTime);
                Date endTimeDate = (Date) sdf.parse(endTime);

                if ((startTimeDate.before(currentTime) || startTimeDate
                        .equals(currentTime))
                        && (endTimeDate.after(currentTime) || endTimeDate
                        .equals(currentTime))) {
                    isInRange = true;
                }
            } catch (Exception e) {
                MmsLog.debug(ASUS_LOG_TAG, e.toString());
            }
        }

        return isInRange;
    }

    /**
     * Reports whether a contact belongs to one of the groups chosen for the time block, or to the
     * frequent list when the frequent group id is among them. It returns false for ids of 0 or
     * less or when no group list is stored.
     */
    private static boolean isInGroupList(Context context, int id) {
        String sGroupList = Settings.Global.getString(context.getContentResolver(),
                ASUS_TIME_BLOCK_GROUP);
        boolean bAllowCall = false;

        if (id > 0 && sGroupList != null) {

            String selection = "(" + ContactsContract.Data.MIMETYPE + " = '"
                    + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "')";
            // The stored group list is inserted directly into the IN clause, so it must already be
            // a parenthesized list such as "(3,7)".
            selection += " AND ( data2 IN " + sGroupList + ") ";
            selection += "AND  ( "
                    + ContactsContract.Data.CONTACT_ID + " = " + id
                    + " ) ";

            Cursor cursor = null;

            try {
                cursor = context
                        .getContentResolver()
                        .query(ContactsContract.Data.CONTENT_URI,
                                null,
                                selection, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        bAllowCall = true;
                    }
                }
            } catch (Exception e) {
                MmsLog.debug(ASUS_LOG_TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // check the frequent contacts group
            int frequentGroupId = Settings.Global.getInt(context.getContentResolver(), frequentGroupIdKey, -1);
            // The regex requires the id as a whole number: with frequent id 7, "(3,7)" matches but
            // "(17)" does not.
            if (!bAllowCall && sGroupList.matches(".*(^|\\D)" + frequentGroupId + "(\\D|$).*")) {
                MmsLog.debug(ASUS_LOG_TAG, "check Frequent group");
                String projections[] = new String[] { ContactsContract.Contacts._ID };
                cursor = null;
                // contact is in frequent list
                String filter = "_id" + " = " + id;
                // Frequent contacts are read from the contacts frequent URI in the default
                // directory and filtered by the contact's _id.
                Uri fUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "frequent").buildUpon()
                        .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                                String.valueOf(ContactsContract.Directory.DEFAULT)).build();
                try {
                    cursor = context.getContentResolver().query(fUri, projections, filter, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        bAllowCall = true;
                    }
                } catch (Exception e) {
                    MmsLog.debug(ASUS_LOG_TAG, e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            MmsLog.debug(ASUS_LOG_TAG, "isInGroupList = " + bAllowCall);
        }
        return bAllowCall;
    }

    /**
     * Returns an empty string for null input or any number containing # or *, which callers treat
     * as "skip the lookup"; otherwise all whitespace is removed, so "+1 555 0100" becomes
     * "+15550100".
     */
    public static String normalizeNumber(String src) {
        if (src == null || src.contains("#") || src.contains("*")) {
            return new String("");
        }
        String s = src.replaceAll("\\s", "");
        return s;
    }

    /**
     * Same test as isPhoneNumber: non-empty and matching the platform phone pattern.
     */
    public static boolean isPhoneNumberValid(String number) {
        return isPhoneNumber(number);
    }
}
