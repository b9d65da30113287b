/*
 * Keeps the app's SMS and MMS settings in static fields that the rest of the app reads through
 * getters and a few setters. The init method fills them in a fixed order: the user agent and UA
 * profile URL from system properties and the model tables, then feature setup and a background
 * refresh task, the bundled mms_config XML resource, the SMS-to-MMS threshold property, SKU and
 * CID, SIM IMSIs and the sound preference, SKU overrides, font size, the recent-contacts flag, and
 * a daily analytics report. Each step may overwrite what an earlier step set, so moving a call
 * changes which source wins. Separately, initDefaultValues reads an optional customization XML on
 * the device and copies its values into the default SharedPreferences. It then writes a completion
 * marker into the "Setting.System" preferences, and needsDefaultSettings reads that marker. The
 * group-MMS phone number is stored both in default preferences and in "Setting.System", together
 * with the IMSI it belongs to.
 */
package com.android.mms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.mms.analytics.AnalyticsCounters;
import com.android.mms.analytics.PreferenceUtils;
import com.android.mms.analytics.AnalyticsTracker;
import com.android.mms.data.CallerIdHelper;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.RecentContactsManager;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;
import com.uservoice.uservoicesdk.n;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every member is static and the class is never instantiated. The values a caller sees are
 * whatever the last load step that touched a field left there.
 */
public class MmsConfig {

    // Cached IMSI values of both SIM slots
    private static String sim1Imsi;
    /**
     * Both stay null until refreshSimImsi2 finds two active subscriptions. hasSimImsis reports
     * false while either one is still null.
     */
    private static String sim2Imsi;

    /**
     * Used once, when the class loads, to compute maxMessageSize as 300 * 1024 = 307200. Later
     * changes from the custom settings file or the "CN" SKU change what getMmsUnitKbSize returns,
     * but they do not recompute maxMessageSize.
     */
    private static int mmsUnitKbSize = 1024;   // number of bytes per KB

    public static int simSlot1 = -1;
    public static int simSlot2 = -1;

    /**
     * Set only by initAccountFlag from CallerIdHelper, and false until that runs.
     */
    public static boolean accountEnabled = false;

    // Flags shared with other customizations.
    // Default value:
    //      sharedFlagOne: false
    //      sharedFlagTwo: true
    static boolean sharedFlagOne = false;
    static boolean sharedFlagTwo = true;

    private static final boolean DEBUG_ALL = true;

    /**
     * Starts as DEBUG_ALL, which is true. refreshLogSettings recomputes it from the build type and
     * logging properties, and isApShowDebug returns the current value.
     */
    private static boolean sAPShowDebug = DEBUG_ALL;

    //add for enable recent contacts module (enable by default)
    private static boolean recentContactsEnabled = true;
    /**
     * Scale factor read by getFontSize. loadFontSize replaces it with the stored preference, and
     * setFontSize changes it only in memory.
     */
    private static float fontSize = 1.0f;

    /**
     * Keyed by the exact, case-sensitive value of ro.product.model. lookupLegacyUa reads this map
     * when requestType is 0.
     */
    private static final HashMap<String, String> userAgentByModel = new HashMap<String, String>();

    /**
     * Read by lookupLegacyUa for any requestType other than 0. Some models appear only in this
     * map, so they get a profile URL from the table but a user agent built from their normalized
     * name.
     */
    private static final HashMap<String, String> uaProfUrlByModel = new HashMap<String, String>();

    static {
        // Each model normally gets a matching user agent and profile URL entry. When a model is in
        // neither map, initUaAndUaProfile derives both values from the normalized model name.
        userAgentByModel.put ("PadFone T00C", "ASUS-A11-Android-Mms/2.0");
        uaProfUrlByModel.put ("PadFone T00C", "http://uaprofile.teltario.com/uaprof/ASUS-A11.xml");

        userAgentByModel.put ("PadFone T008", "ASUS-A68M-Android-Mms/2.0");
        uaProfUrlByModel.put ("PadFone T008", "http://uaprofile.teltario.com/uaprof/ASUS-A68M.xml");

        userAgentByModel.put ("PadFone T004", "ASUS-A86-Android-Mms/2.0");
        uaProfUrlByModel.put ("PadFone T004", "http://uaprofile.teltario.com/uaprof/ASUS-A86.xml");

        userAgentByModel.put ("ASUS PadFone X", "ASUS-A91-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS PadFone X", "http://uaprofile.teltario.com/uaprof/ASUS-A91.xml");

        userAgentByModel.put ("ASUS_T00E", "ASUS-PF400CG-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_T00E", "http://uaprofile.teltario.com/uaprof/ASUS-PF400CG.xml");

        userAgentByModel.put ("ASUS K00S", "ASUS-ME175KG-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS K00S", "http://uaprofile.teltario.com/uaprof/ASUS-ME175KG.xml");

        userAgentByModel.put ("K00E", "ASUS-ME372CG-Android-Mms/2.0");
        uaProfUrlByModel.put ("K00E", "http://uaprofile.teltario.com/uaprof/ASUS-ME372CG.xml");

        userAgentByModel.put ("K00G", "ASUS-ME560CG-Android-Mms/2.0");
        uaProfUrlByModel.put ("K00G", "http://uaprofile.teltario.com/uaprof/ASUS-ME560CG.xml");

        userAgentByModel.put ("K00Z", "ASUS-ME175CG-Android-Mms/2.0");
        uaProfUrlByModel.put ("K00Z", "http://uaprofile.teltario.com/uaprof/ASUS-ME175CG.xml");

        // From here, several models have a profile URL but no user agent entry. For these,
        // lookupLegacyUa returns null for the user agent and the derived user agent is used
        // instead.
        uaProfUrlByModel.put ("K012", "http://uaprofile.teltario.com/uaprof/ASUS-FE170CG.xml");

        uaProfUrlByModel.put ("K016", "http://uaprofile.teltario.com/uaprof/ASUS-FE380CG.xml");

        uaProfUrlByModel.put ("ASUS_T00N", "http://uaprofile.teltario.com/uaprof/ASUS-PF500KL.xml");

        uaProfUrlByModel.put ("ASUS_T00P", "http://uaprofile.teltario.com/uaprof/ASUS-A500KL.xml");

        uaProfUrlByModel.put ("ASUS_T00F", "http://uaprofile.teltario.com/uaprof/ASUS-A500CG.xml");

        uaProfUrlByModel.put ("ASUS_T00G", "http://uaprofile.teltario.com/uaprof/ASUS-A600CG.xml");

        // This profile URL is registered under two keys. Only the longer model key that follows
        // also has a user agent.
        uaProfUrlByModel.put ("T00S", "http://uaprofile.teltario.com/uaprof/ASUS-PF450CL.xml");
        userAgentByModel.put ("ASUS PadFone X mini", "ASUS-T00S-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS PadFone X mini", "http://uaprofile.teltario.com/uaprof/ASUS-PF450CL.xml");

        userAgentByModel.put ("ASUS ZenFone 2", "ASUS-Z00D-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS ZenFone 2", "http://uaprofile.teltario.com/uaprof/ASUS-ZE500CL.xml");

        // Lookups are exact string matches, so every suffix variant of a model is listed
        // separately even when they all share one user agent and one profile.
        userAgentByModel.put ("ASUS_Z008D", "ASUS-Z008-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z008D", "http://uaprofile.teltario.com/uaprof/ASUS-ZE550ML.xml");

        userAgentByModel.put ("ASUS_Z008S", "ASUS-Z008-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z008S", "http://uaprofile.teltario.com/uaprof/ASUS-ZE550ML.xml");

        userAgentByModel.put ("ASUS_Z008DA", "ASUS-Z008-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z008DA", "http://uaprofile.teltario.com/uaprof/ASUS-ZE550ML.xml");

        userAgentByModel.put ("ASUS_Z008DB", "ASUS-Z008-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z008DB", "http://uaprofile.teltario.com/uaprof/ASUS-ZE550ML.xml");

        userAgentByModel.put ("ASUS_Z008DC", "ASUS-Z008-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z008DC", "http://uaprofile.teltario.com/uaprof/ASUS-ZE550ML.xml");

        userAgentByModel.put ("ASUS_Z00AD", "ASUS-Z00A-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00AD", "http://uaprofile.teltario.com/uaprof/ASUS-ZE551ML.xml");

        userAgentByModel.put ("ASUS_Z00AS", "ASUS-Z00A-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00AS", "http://uaprofile.teltario.com/uaprof/ASUS-ZE551ML.xml");

        userAgentByModel.put ("ASUS_Z00ADA", "ASUS-Z00A-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00ADA", "http://uaprofile.teltario.com/uaprof/ASUS-ZE551ML.xml");

        userAgentByModel.put ("ASUS_Z00ADB", "ASUS-Z00A-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00ADB", "http://uaprofile.teltario.com/uaprof/ASUS-ZE551ML.xml");

        userAgentByModel.put ("ASUS_Z00ADC", "ASUS-Z00A-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00ADC", "http://uaprofile.teltario.com/uaprof/ASUS-ZE551ML.xml");

        userAgentByModel.put ("ASUS_Z00LD", "ASUS-Z00LD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00LD", "http://uaprofile.teltario.com/uaprof/ASUS-ZE550KL.xml");

        userAgentByModel.put ("ASUS_Z00LDA", "ASUS-Z00LD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00LDA", "http://uaprofile.teltario.com/uaprof/ASUS-ZE550KL.xml");

        userAgentByModel.put ("ASUS_Z00LDB", "ASUS-Z00LD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00LDB", "http://uaprofile.teltario.com/uaprof/ASUS-ZE550KL.xml");

        userAgentByModel.put ("ASUS_Z00LDC", "ASUS-Z00LD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00LDC", "http://uaprofile.teltario.com/uaprof/ASUS-ZE550KL.xml");

        userAgentByModel.put ("ASUS_Z00LDD", "ASUS-Z00LD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00LDD", "http://uaprofile.teltario.com/uaprof/ASUS-ZE550KL.xml");

        userAgentByModel.put ("ASUS_Z00TD", "ASUS-Z00TD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00TD", "http://uaprofile.teltario.com/uaprof/ASUS-ZE551KL.xml");

        userAgentByModel.put ("ASUS_Z00TDA", "ASUS-Z00TD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00TDA", "http://uaprofile.teltario.com/uaprof/ASUS-ZE551KL.xml");

        userAgentByModel.put ("ASUS_Z00TDB", "ASUS-Z00TD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00TDB", "http://uaprofile.teltario.com/uaprof/ASUS-ZE551KL.xml");

        userAgentByModel.put ("ASUS_Z00UD", "ASUS-Z00UD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00UD", "http://uaprofile.teltario.com/uaprof/ASUS-ZD551KL.xml");

        userAgentByModel.put ("ASUS_Z00UDA", "ASUS-Z00UD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00UDA", "http://uaprofile.teltario.com/uaprof/ASUS-ZD551KL.xml");

        userAgentByModel.put ("ASUS_Z00UDB", "ASUS-Z00UD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00UDB", "http://uaprofile.teltario.com/uaprof/ASUS-ZD551KL.xml");

        userAgentByModel.put ("ASUS_Z00UDC", "ASUS-Z00UD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00UDC", "http://uaprofile.teltario.com/uaprof/ASUS-ZD551KL.xml");

        userAgentByModel.put ("ASUS_Z00UDE", "ASUS-Z00UD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00UDE", "http://uaprofile.teltario.com/uaprof/ASUS-ZD551KL.xml");

        userAgentByModel.put ("ASUS_Z00UDF", "ASUS-Z00UD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00UDF", "http://uaprofile.teltario.com/uaprof/ASUS-ZD551KL.xml");

        userAgentByModel.put ("ASUS_Z00CD", "ASUS-Z00CD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00CD", "http://uaprofile.teltario.com/uaprof/ASUS-ZX550KL.xml");

        userAgentByModel.put ("ASUS_Z00CDA", "ASUS-Z00CD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00CDA", "http://uaprofile.teltario.com/uaprof/ASUS-ZX550KL.xml");

        userAgentByModel.put ("ASUS_Z00CDB", "ASUS-Z00CD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00CDB", "http://uaprofile.teltario.com/uaprof/ASUS-ZX550KL.xml");

        userAgentByModel.put ("ASUS_Z00ED", "ASUS-Z00ED-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00ED", "http://uaprofile.teltario.com/uaprof/ASUS-ZE500KL.xml");

        userAgentByModel.put ("ASUS_Z00EDA", "ASUS-Z00ED-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00EDA", "http://uaprofile.teltario.com/uaprof/ASUS-ZE500KL.xml");

        userAgentByModel.put ("ASUS_Z00EDB", "ASUS-Z00ED-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00EDB", "http://uaprofile.teltario.com/uaprof/ASUS-ZE500KL.xml");

        userAgentByModel.put ("ASUS_Z00EDC", "ASUS-Z00ED-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00EDC", "http://uaprofile.teltario.com/uaprof/ASUS-ZE500KL.xml");

        userAgentByModel.put ("ASUS_Z00EDD", "ASUS-Z00ED-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00EDD", "http://uaprofile.teltario.com/uaprof/ASUS-ZE500KL.xml");

        userAgentByModel.put ("ASUS_Z00EDE", "ASUS-Z00ED-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00EDE", "http://uaprofile.teltario.com/uaprof/ASUS-ZE500KL.xml");

        userAgentByModel.put ("ASUS_Z00EDF", "ASUS-Z00ED-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00EDF", "http://uaprofile.teltario.com/uaprof/ASUS-ZE500KL.xml");

        userAgentByModel.put ("ASUS_Z00MD", "ASUS-Z00MD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00MD", "http://uaprofile.teltario.com/uaprof/ASUS-ZE600KL.xml");

        userAgentByModel.put ("ASUS_Z00MDD", "ASUS-Z00MD-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00MDD", "http://uaprofile.teltario.com/uaprof/ASUS-ZE600KL.xml");

        userAgentByModel.put ("ASUS_Z011D", "ASUS-Z011D-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z011D", "http://uaprofile.teltario.com/uaprof/ASUS-ZE601KL.xml");

        userAgentByModel.put ("ASUS_Z011DD", "ASUS-Z011D-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z011DD", "http://uaprofile.teltario.com/uaprof/ASUS-ZE601KL.xml");

        userAgentByModel.put ("ASUS_Z00XS", "ASUS-Z00XS-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00XS", "http://uaprofile.teltario.com/uaprof/ASUS-ZX551ML.xml");

        userAgentByModel.put ("ASUS_Z00XSA", "ASUS-Z00XS-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00XSA", "http://uaprofile.teltario.com/uaprof/ASUS-ZX551ML.xml");

        userAgentByModel.put ("ASUS_Z00XSC", "ASUS-Z00XS-Android-Mms/2.0");
        uaProfUrlByModel.put ("ASUS_Z00XSC", "http://uaprofile.teltario.com/uaprof/ASUS-ZX551ML.xml");
    }

    // Email gateway alias support
    private static boolean aliasEnabled = false;
    /**
     * Default length bounds. The mms_config int entries aliasMinChars and aliasMaxChars replace
     * them.
     */
    private static int aliasMinChars = 2;
    private static int aliasMaxChars = 48;

    private static char primaryChar = '3'; // ASCII number 3
    private static char secondaryChar = '0'; // ASCII number 0

    private static boolean enableSmscSetting = true;

    private static boolean enableVoiceAgent = false;

    private static boolean enabledTransId = false; // true if the url has the transaction id.

    /**
     * A feature toggle separate from mmsGroupMessaging. mms_config may set it, and the "CN" SKU
     * override clears it after mms_config has loaded.
     */
    private static boolean enableGroupMms = true;

    // Default preference values
    private static boolean smsSenderInformation = false;
    private static boolean smsDeliveryReports = false;
    private static boolean smsAccentKey = true;
    private static boolean mmsGroupMessaging = false;
    private static boolean mmsDeliveryReports = false;
    private static boolean mmsReadReports = false;
    private static boolean mmsAutoRetrieve = true;
    private static boolean mmsRoamingAutoRetrieve = false;
    /**
     * These three strings are matched case-insensitively in initDefaultValues against fixed words.
     * Their defaults select entries 1, 2 and 2 of the priority, maximum size and creation mode
     * preference arrays.
     */
    private static String mmsPriority = "Normal";
    private static String mmsMaximumSize = "300";
    private static String mmsCreationMode = "Free";

    /**
     * True only when loadCustomSettingsXml managed to open the customization file during
     * initDefaultValues.
     */
    private static boolean defaultsLoaded = false;

    private static boolean mmsEnabledMode = true;
    /**
     * Starts at 307200 bytes. It can be replaced by the mms_config "maxMessageSize" entry, by
     * setMaxMessageSize with a positive value, or by the "ATT" SKU override with 1048576.
     */
    private static int maxMessageSize = 300 * mmsUnitKbSize;  // 300KB
    /**
     * Fallback value. initUaAndUaProfile replaces it when a test property or a model name is
     * present, and an mms_config "userAgent" string entry replaces it again after that.
     */
    private static String userAgent = "ASUS-Android-Mms/2.0";
    private static String uaProfTagName = "x-wap-profile";
    /**
     * Null unless a property, the model table, a derived value or mms_config provides one.
     * loadMmsConfigXml logs an error if it is still null while MMS is enabled.
     */
    private static String uaProfUrl = null;
    private static String httpParams = null;
    private static String httpParamsLine1Key = null;
    private static String emailGatewayNumber = null;
    private static int maxImageHeight = 1200;
    private static int maxImageWidth = 1920;
    /**
     * A negative mms_config value becomes Integer.MAX_VALUE, the custom settings file may set it,
     * and the "ATT" SKU forces 10. Which value survives depends on which of these runs last.
     */
    private static int recipientLimit = 250;    // Default: 250
    private static int defaultSmsMessagesPerThread = 10000;
    private static int defaultMmsMessagesPerThread = 1000;
    private static int minMessageCountPerThread = 2;
    private static int maxMessageCountPerThread = 5000;
    private static int httpSocketTimeout = 60 * 1000;
    private static int minSlideElementDuration = 7; //unit:s
    private static boolean notifyWapMmsc = false;
    private static boolean allowAttachAudio = true;
    private static int smsToMmsTextLengthThreshold = -1;
    /**
     * Set first by mms_config, then replaced in initSmsToMmsAndSku by the system property when
     * that holds a non-negative value different from this one.
     */
    private static int smsToMmsTextThreshold = 31;
    /**
     * -1 means no limit was configured. In that case getMaxMessageTextSize returns its built-in
     * default instead.
     */
    private static int maxMessageTextSize = -1;

    private static int maxSizeScaleForPendingMms = 4;
    private static int maxSubjectLength = 40;
    private static long maxSendMmsExpiryTime = 604800; // the expiry time of 604800s, 7 days

    private static int maxVcardRecipients = 1400;

    private static boolean supportHttpCharsetHeader = false;
    /**
     * Set in initSmsToMmsAndSku. It stops refreshLogSettings from forcing debug output on, and it
     * makes setGroupMmsPhoneNumber tie the group-MMS preference to the number.
     */
    private static boolean attSku = false;
    /**
     * Empty until initSmsToMmsAndSku copies ro.build.asus.sku into it. isGbSku reads it.
     */
    private static String sku = "";
    private static String cid = "";
    private static String naiSuffix = null;

    /**
     * Read by readSmsToMmsThresholdProperty. A non-negative integer stored here overrides the
     * threshold from mms_config.
     */
    private static final String SMS_TO_MMS_TEXT_THRESHOLD_PROPERTIES = "persist.asus.sms.to.mms";
    // persist.asus.gcf.mode is designed for GCF mode.
    private static final String GCF_MODE_PROPERTIES = "persist.asus.gcf.mode";
    // persist.asus.message.gcf.mode is designed for later any SKU need to switch GCF mode by themself.
    private static final String MESSAGE_GCF_MODE_PROPERTIES = "persist.asus.message.gcf.mode";

    /**
     * The preference is stored as a string with the default "1", which gives 1.0f. A non-numeric
     * stored value makes Float.valueOf throw NumberFormatException, and init does not catch it.
     */
    public static void loadFontSize(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String fontSize = sp.getString("pref_key_message_fontsize", "1");
        MmsConfig.fontSize = Float.valueOf(fontSize);
    }

    /**
     * True only when the version code reported through PackageVersionManager is strictly greater
     * than the fixed threshold. An equal value returns false.
     */
    public static boolean isVersionNewer(Context context) {
        if (PackageVersionManager.getInstance(context).getContactsInfo().getVersionCode() > 21150116) {
            return true;
        }

        return false;
    }

    /**
     * Writes false to pref_key_sound only when the media provider is in the user-disabled state.
     * Every other state, including the default state whose branch does nothing, leaves
     * soundSetting true, and true is then written. commit() writes synchronously into the named
     * preferences file.
     */
    private static void updateSoundSetting(Context context) {
        boolean soundSetting = true; // Default value for the sound setting is true
    	PackageManager pm = MmsApp.getInstance().getPackageManager();
    	if (pm.getApplicationEnabledSetting("com.android.providers.media") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
    		soundSetting = false;
    	} else if (pm.getApplicationEnabledSetting("com.android.providers.media") == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
    		//keep current value
    	}

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.teltario.message_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("pref_key_sound",soundSetting);
        editor.commit();
	}

	/**
	 * Stores false under uncheck_auto_retrieve_dialog in the default preferences, using a
	 * synchronous commit.
	 */
	public static void resetRetrieveDialog(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("uncheck_auto_retrieve_dialog",false);
        editor.commit();
    }

    /**
     * requestType 0 selects the user agent map and any other value selects the profile URL map. An
     * unknown model gives null, which the caller's TextUtils.isEmpty check treats like an empty
     * result and so falls back to a derived value.
     */
    private static String lookupLegacyUa(String productModel, int requestType) {
        String result = "";
        if (requestType == 0) {
            result = userAgentByModel.get(productModel);
        } else {
            result = uaProfUrlByModel.get(productModel);
        }

        MmsLog.d("MmsConfig", "initialUaUap getOldProjectUAUAP=" + productModel + " type=" + (requestType == 0 ? "UA" : "UAP")
                + " result=" + result);
        return result;
    }

    /**
     * The number goes into the default preferences with apply, which is asynchronous. For the
     * "ATT" SKU, the group-MMS preference is also set to whether the number is non-empty, so ""
     * turns it off. Number and IMSI are then committed to "Setting.System", where
     * initGroupMmsPhoneNumber and loadGroupMmsPhoneNumber read them.
     */
    public static void setGroupMmsPhoneNumber(Context context, String phoneNumber, String imsi) {
        MmsLog.d("MmsConfig", "setGroupMmsPhoneNumber=" + phoneNumber + " imsi=" + imsi);
        PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance()).edit()
                .putString("pref_key_mms_group_mms_phone_number", phoneNumber).apply();
        if(isATTSku()) {
            PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance()).edit()
                .putBoolean("pref_key_mms_group_mms", !TextUtils.isEmpty(phoneNumber)).apply();
        }

        SharedPreferences oldvalue = context.getSharedPreferences("Setting.System", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oldvalue.edit();

        editor.putString("groupMmsMessageNumber", phoneNumber);
        editor.putString("groupMmsMessageIMSI", imsi);
        editor.commit();
    }

    /**
     * Zero or negative values are ignored, so setMaxMessageSize(0) keeps the current limit. The
     * value is logged in both cases.
     */
    public static void setMaxMessageSize(int maxMessageSize) {
        if (maxMessageSize > 0) {
            MmsConfig.maxMessageSize = maxMessageSize;
        }
        MmsLog.v("MmsConfig", "MmsConfig.setMaxMessageSize(): " + MmsConfig.maxMessageSize);
    }

    /**
     * Gets the sharedFlagOne field.
     */
    public static boolean isSharedFlagOne() {
        return sharedFlagOne;
    }

    /**
     * Builds the platform request to change the default SMS app, naming this app's package in the
     * "package" extra. The caller has to start the intent.
     */
    public static Intent createDefaultSmsIntent() {
        final String EXTRA_PACKAGE_NAME = "package";

        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(EXTRA_PACKAGE_NAME, "com.teltario.message");
        return intent;
    }

    public static int getSmsToMmsTextThreshold() {
        return smsToMmsTextThreshold;
    }

    public static boolean isMmsEnabled() {
        return mmsEnabledMode;
    }

    public static int getMmsUnitKbSize() {
        return mmsUnitKbSize;
    }

    public static boolean isEnabledTransId() {
        return enabledTransId;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static String getUaProfTagName() {
        return uaProfTagName;
    }

    public static String getUaProfUrl() {
        return uaProfUrl;
    }

    /**
     * Move parser past the start tag so that getAttribute will apply to the
     * start tag that the parser is poised on.
     *
     * @param parser
     *            parsing context
     * @param firstElementName
     *            name of element to skip
     */
    public static final void beginDocument(XmlPullParser parser, String firstElementName)
            throws IOException, XmlPullParserException {
        int type;
        // Skips every event that is not a start tag, such as the XML declaration, comments and
        // whitespace, until the first element or the end of input.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            ;
        }

        // Reaching END_DOCUMENT means the input has no element at all.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        // The root name must match exactly, including case. loadMmsConfigXml catches this
        // exception, so a wrong root leaves every field at its earlier value.
        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
                    + ", expected " + firstElementName);
        }
    }

    /**
     * Returns mmsGroupMessaging, the default value loaded from the custom settings file. It does
     * not return the enableGroupMms feature toggle.
     */
    public static boolean isGroupMmsEnabled() {
        return mmsGroupMessaging;
    }

    public static boolean isMmsDeliveryReports() {
        return mmsDeliveryReports;
    }

    /**
     * The is*Reports getters return default values from the custom settings file. The isEnable*
     * getters further down return feature toggles fed by mms_config, the custom settings file and
     * the "ATT" override.
     */
    public static boolean isMmsReadReports() {
        return mmsReadReports;
    }

    public static boolean isMmsAutoRetrieve() {
        return mmsAutoRetrieve;
    }

    public static boolean isMmsRoamingAutoRetrieve() {
        return mmsRoamingAutoRetrieve;
    }

    public static String getMmsPriority() {
        return mmsPriority;
    }

    public static String getMmsMaximumSize() {
        return mmsMaximumSize;
    }

    public static String getMmsCreationMode() {
        return mmsCreationMode;
    }

    public static boolean isNotifyWapMmsc() {
        return notifyWapMmsc;
    }

    public static int getMaxSizeScaleForPendingMms() {
        return maxSizeScaleForPendingMms;
    }

    public static boolean isAliasEnabled() {
        return aliasEnabled;
    }

    public static int getAliasMinChars() {
        return aliasMinChars;
    }

    public static int getAliasMaxChars() {
        return aliasMaxChars;
    }

    public static boolean isAllowAttachAudio() {
        return allowAttachAudio;
    }

    public static int getMaxSubjectLength() {
        return maxSubjectLength;
    }


    public static boolean isEnableGroupMms() {
        return enableGroupMms;
    }

    public static char getPrimaryChar() {
        return primaryChar;
    }

    public static char getSecondaryChar() {
        return secondaryChar;
    }

    public static long getMaxSendMmsExpiryTime() {
        return maxSendMmsExpiryTime;
    }

    public static int getMaxVcardRecipients() {
        return maxVcardRecipients;
    }

    public static boolean isEnableVoiceAgent() {
        return enableVoiceAgent;
    }

    /**
     * Updates the cache only when multi-SIM is enabled and both slots report a subscription id
     * other than -1. Otherwise the previous values, possibly null, are kept.
     */
    public static void refreshSimImsi2() {
        if (MessageUtils.isMultiSimEnabled()) {
            if (ReflectionUtils.getSubId(0) != -1 && ReflectionUtils.getSubId(1) != -1) {
                sim1Imsi = MessageUtils.getImsi(0);
                sim2Imsi = MessageUtils.getImsi(1);
                MmsLog.d("MmsConfig", "refreshSimImsi() sSim1Imsi = " + sim1Imsi +  ", sSim2Imsi = " + sim2Imsi);
            }
        }
    }

    /*
    * Returns the cached IMSI of SIM 1
    */
    public static final String getSim1Imsi() {
        return sim1Imsi;
    }

    /*
    * Returns the cached IMSI of SIM 2
    */
    public static final String getSim2Imsi() {
        return sim2Imsi;
    }

    private static int readSmsToMmsThresholdProperty() {
        // SystemProperties.get returns "" for an unset key, so an unset property takes the
        // fallback path.
        String thresholdValue = SystemProperties.get(SMS_TO_MMS_TEXT_THRESHOLD_PROPERTIES);
        MmsLog.d("MmsConfig", "Get SMS to MMS Threshold from System properties=" + SystemProperties.get(SMS_TO_MMS_TEXT_THRESHOLD_PROPERTIES));
        // Non-empty text is parsed. "45" returns 45, "-3" falls through to -1, and "abc" throws
        // inside the try and also returns -1. Callers treat -1 as having no override.
        if (!thresholdValue.equals("") && !thresholdValue.equals(null)) {
            try {
                int systemThreshold = Integer.valueOf(thresholdValue);
                MmsLog.d("MmsConfig", "Properties SMS to MMS Threshold=" + systemThreshold);
                if (systemThreshold > -1) {
                    return systemThreshold;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return -1;
            }
        }

        MmsLog.d("MmsConfig", "we use defualt SMS to MMS Threshold");
        return -1;
    }

    /**
     * Reads the stored preference on every call, default true. It does not return the smsAccentKey
     * field loaded from the custom settings file.
     */
    public static boolean getSmsAccentKeySetting() {
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance()).getBoolean(
                "pref_key_sms_accent_key", true);
        MmsLog.v("MmsConfig", "getSmsAccentKeySetting -> " + enabled);
        return enabled;
    }

    public static String getHttpParams() {
        return httpParams;
    }

    public static String getHttpParamsLine1Key() {
        return httpParamsLine1Key;
    }

    public static String getEmailGatewayNumber() {
        return emailGatewayNumber;
    }

    public static int getMaxImageHeight() {
        return maxImageHeight;
    }

    public static int getMaxImageWidth() {
        return maxImageWidth;
    }

    public static int getRecipientLimit() {
        return recipientLimit;
    }

    /**
     * Any configured value of -1 or more is returned, so a configured 0 returns 0. Only the
     * untouched -1 gives the built-in default.
     */
    public static int getMaxMessageTextSize() {
        int maxMessageTextSize = 2142;  // default limit

        // A configured value overrides the default
        if (MmsConfig.maxMessageTextSize > -1) {
            maxMessageTextSize = MmsConfig.maxMessageTextSize;
        }

        return maxMessageTextSize;
    }

    public static int getDefaultSmsMessagesPerThread() {
        return defaultSmsMessagesPerThread;
    }

    public static int getDefaultMmsMessagesPerThread() {
        return defaultMmsMessagesPerThread;
    }

    public static int getMinMessageCountPerThread() {
        return minMessageCountPerThread;
    }

    public static int getMaxMessageCountPerThread() {
        return maxMessageCountPerThread;
    }

    public static int getHttpSocketTimeout() {
        return httpSocketTimeout;
    }

    public static int getMinSlideElementDuration() {
        return minSlideElementDuration;
    }

    /**
     * Moves to the next start tag or to END_DOCUMENT. At END_DOCUMENT, getName returns null, and
     * loadMmsConfigXml uses that null to end its loop.
     */
    public static final void nextElement(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            ;
        }
    }

    public static boolean isEnableMultipartSms() {
        return enableMultipartSms;
    }

    public static boolean isEnableSmsToMmsTextThreshold() {
        return enableSmsToMmsTextThreshold;
    }

    public static boolean isEnableSlideDuration() {
        return enableSlideDuration;
    }

    public static boolean isEnableMmsReadReports() {
        return enableMmsReadReports;
    }

    public static boolean isEnableSmsDeliveryReports() {
        return enableSmsDeliveryReports;
    }

    public static boolean isEnableMmsDeliveryReports() {
        return enableMmsDeliveryReports;
    }

    public static boolean isEnableMmsPriorityLevel() {
        return enableMmsPriorityLevel;
    }

    public static boolean isEnableMmsMaxSizeOption() {
        return enableMmsMaxSizeOption;
    }

    public static boolean isEnableSmscSetting() {
        return enableSmscSetting;
    }

    public static boolean isSmsSenderInformation() {
        return smsSenderInformation;
    }

    public static boolean isMmsCreationModeOption() {
        return mmsCreationModeOption;
    }

    public static boolean isSmsDeliveryReports() {
        return smsDeliveryReports;
    }

    public static boolean isSmsAccentKey() {
        return smsAccentKey;
    }

    /**
     * Changes only the in-memory value. The next loadFontSize call replaces it with the stored
     * preference.
     */
    public static void setFontSize(float fontSize) {
        MmsConfig.fontSize = fontSize;
    }

    private static boolean enableGroupMmsPhoneNumberPickerKey = true;
    /**
     * Feature toggles that start as these defaults. mms_config bool entries set them, the custom
     * settings file sets the priority, maximum size and report toggles, and applySkuOverrides
     * forces several of them off for the "ATT" SKU.
     */
    private static boolean enableSmsToMmsTextThreshold = false;
    private static boolean enableMultipartSms = true;
    private static boolean enableSlideDuration = true;
    private static boolean enableMmsReadReports = true;
    private static boolean enableSmsDeliveryReports = true;
    private static boolean enableMmsDeliveryReports = true;
    private static boolean enableMmsPriorityLevel = true;
    private static boolean enableMmsMaxSizeOption = true;

    /**
     * Only the custom settings file changes this, through mms_creation_mode_support_option.
     */
    private static boolean mmsCreationModeOption = true;




    /**
     * Sets up the user agent and UA profile URL from system properties,
     * known device models or the product name.
     */
    private static void initUaAndUaProfile() {
        // The two test properties take precedence over every other source for the user agent and
        // profile URL.
        String propUserAgent = SystemProperties.get("persist.asus.message.ua.test");
        String propUaProfUrl = SystemProperties.get("persist.asus.message.uap.test");
        String buildProductName = SystemProperties.get("ro.product.model");
        String normalizedProductName = normalizeProductName(buildProductName);

        MmsLog.d("MmsConfig", "Get build product name from System properties=" + (buildProductName) + " UA=" + propUserAgent + " UAP=" + propUaProfUrl
                + " normalizedProductName=" + normalizedProductName);
        // Used only as a profile URL fallback, when the model is not in the table.
        String asusBrowserUap = SystemProperties.get("ro.asus.browser.uap");

        // UserAgent allows to overrides from system property if needed.
        if (!TextUtils.isEmpty(propUserAgent)) {
            userAgent = propUserAgent;
            MmsLog.d("MmsConfig", "initialUaUap mUserAgent from asus properties =" + userAgent);
        } else if (!TextUtils.isEmpty(buildProductName)) {
            userAgent = lookupLegacyUa(buildProductName, 0);
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = "ASUS-" + normalizedProductName + "-Android-Mms/2.0";
                MmsLog.d("MmsConfig", "initialUaUap mUserAgent from device properties =" + userAgent);
            } else {
                MmsLog.d("MmsConfig", "initialUaUap mUserAgent from old device properties =" + userAgent);
            }
        } else {
            // With neither a property nor a model name, the class defaults stay: the fixed user
            // agent string and a null profile URL.
            MmsLog.w("MmsConfig", "initialUaUap by default value mUserAgent=" + userAgent + " mUaProfUrl=" + uaProfUrl);
        }

        // UaProfUrl allows to overrides from system property if needed.
        if (!TextUtils.isEmpty(propUaProfUrl))   {
            uaProfUrl = propUaProfUrl;
            MmsLog.d("MmsConfig", "initialUaUap mUaProfUrl from asus properties=" + uaProfUrl);
        } else if (!TextUtils.isEmpty(buildProductName)) {
            // Fallback order: the model table, then a URL built from the browser profile property,
            // then a URL built from the normalized model name.
            uaProfUrl = lookupLegacyUa(buildProductName, 1);
            if (TextUtils.isEmpty(uaProfUrl)) {
                if (!TextUtils.isEmpty(asusBrowserUap)) {
                    uaProfUrl = "http://uaprofile.teltario.com/uaprof/" +  asusBrowserUap +  ".xml";
                    MmsLog.d("MmsConfig", "initialUaUap mUaProfUrl from browserUap = " + asusBrowserUap);
                } else {
                     uaProfUrl = "http://uaprofile.teltario.com/uaprof/ASUS-" + normalizedProductName + ".xml";
                     MmsLog.d("MmsConfig", "initialUaUap mUaProfUrl from device properties =" + uaProfUrl);
                }
            } else {
                MmsLog.d("MmsConfig", "initialUaUap mUaProfUrl from old device properties =" + uaProfUrl);
            }
        } else {
            MmsLog.w("MmsConfig", "initialUaUap by default value mUserAgent=" + userAgent + " mUaProfUrl=" + uaProfUrl);
        }

        MmsLog.w("MmsConfig", "initialUaUap mUserAgent=" + userAgent + " mUaProfUrl=" + uaProfUrl);
    }


    public static boolean isGcfMode() {
        // Both properties are read on every call, and either one set exactly to "1" gives true.
        // Values such as "true" or "01" do not count.
        String gcfMode = SystemProperties.get(GCF_MODE_PROPERTIES);
        String messageGcfMode = SystemProperties.get(MESSAGE_GCF_MODE_PROPERTIES);
        boolean result = false;
        if ((!TextUtils.isEmpty(gcfMode) && "1".equals(gcfMode)) || (!TextUtils.isEmpty(messageGcfMode) && "1".equals(messageGcfMode))) {
            MmsLog.d("MmsConfig", "is GCF Mode");
            result = true;
        } else {
            MmsLog.d("MmsConfig", "is not GCF Mode");
        }

        return result;
    }

    public static String getSku() {
        return sku;
    }

    public static boolean isGbSku() {
        // Compared case-insensitively. sku is "" before initSmsToMmsAndSku runs, so the result is
        // false until then.
        return (sku != null && sku.equalsIgnoreCase("GB"));
    }

    public static String getCid() {
        return cid;
    }

    public static String getSim2OperatorNumeric() {
        return SystemProperties.get("gsm.sim2.operator.numeric");
    }

    public static boolean isSim2Operator51502() {
        // Reads the property on each call. An unset property gives "", so the result is false.
        return (getSim2OperatorNumeric() != null && getSim2OperatorNumeric().equalsIgnoreCase("51502"));
    }

    public static String getSim2OperatorAlpha() {
        return SystemProperties.get("gsm.operator2.alpha");
    }

    public static void refreshLogSettings () {
        String BUILD_TYPE = SystemProperties.get("ro.build.type");

        boolean canSendGA = MessageFeatures.isDeviceCompatible();

        // The base value requires both a compatible device and a "userdebug" build. Any other
        // build type starts from false.
        sAPShowDebug = (canSendGA && !TextUtils.isEmpty(BUILD_TYPE) && "userdebug".equals(BUILD_TYPE));

        final String PROPERTY_START_LOG = "persist.asus.startlog";
        final String PROPERTY_BINARY_LOG_MAIN = "persist.asuslog.main.enable";
        final String PROPERTY_BINARY_LOG_LOGCAT = "persist.asuslog.logcat.enable";
        final String PROPRTY_BINARY_LOG_MB = "debug.MB.running";

        String strStartLog = SystemProperties.get(PROPERTY_START_LOG);
        String strBinaryLog = SystemProperties.get(PROPERTY_BINARY_LOG_MAIN);
        String strBinaryLogcat = SystemProperties.get(PROPERTY_BINARY_LOG_LOGCAT);
        String strMiniBenchMark = SystemProperties.get(PROPRTY_BINARY_LOG_MB);

        // Reset first so that a logging property switched off since the previous call no longer
        // keeps debug output enabled.
        debugLogEnabled = false;

        // Any one of the four properties set exactly to "1" enables debug logging. For example, a
        // user build with persist.asus.startlog set to "1" on a SKU other than "ATT" ends with
        // sAPShowDebug true.
        if ((!TextUtils.isEmpty(strStartLog)) && "1".equals(strStartLog)) {
            debugLogEnabled = true;
        }

        if ((!TextUtils.isEmpty(strBinaryLog)) && "1".equals(strBinaryLog)) {
            debugLogEnabled = true;
        }

        if ((!TextUtils.isEmpty(strBinaryLogcat)) && "1".equals(strBinaryLogcat)) {
            debugLogEnabled = true;
        }
        if ((!TextUtils.isEmpty(strMiniBenchMark)) && "1".equals(strMiniBenchMark)) {
            debugLogEnabled = true;
        }

        // attSku has to be set already, which initSmsToMmsAndSku does, for this exclusion to take
        // effect.
        if (debugLogEnabled && !attSku)   {
            sAPShowDebug = true;    // never enabled here for the AT&T SKU
        }
        MmsLog.d("MmsConfig", "refreshLog buildType= " + BUILD_TYPE + ", sAPShowDebug= " + sAPShowDebug);
        MmsLog.i("MmsConfig", "persist.asus.startlog = " + strStartLog);
        MmsLog.i("MmsConfig", "persist.asuslog.main.enable = " + strBinaryLog);
        MmsLog.i("MmsConfig", "persist.asuslog.logcat.enable = " + strBinaryLogcat);
        MmsLog.i("MmsConfig", "debug.MB.running = " + strMiniBenchMark);
    }

    /**
     * Starts true, but refreshLogSettings sets it to false before checking the properties.
     */
    private static boolean debugLogEnabled = true;

    public static boolean isApShowDebug() {
        return sAPShowDebug;
    }

    // Reads default preference values from the customization file, if present
    private static boolean loadCustomSettingsXml() {

        String key = null;
        boolean sucess = true;

        // This local cid hides the static field, so loading the customization file never changes
        // what getCid returns. Either property may be empty, which still builds a path.
        String versatility = SystemProperties.get("ro.config.versatility", "");
        String cid = SystemProperties.get("ro.config.CID", "");

        InputStreamReader customSettingsReader;

        try {
            File customSettingsFile = new File("/ADF/" + versatility + "/" + cid + "/AsusMessage" + "/" + "custom_settings.xml");
            // A missing path or a directory is turned into an IOException. It is caught below and
            // returns false, so initDefaultValues writes no preferences.
            if (customSettingsFile.isFile()) {
                customSettingsReader = new InputStreamReader(new FileInputStream(customSettingsFile));
            } else {
                throw new IOException();
            }
        } catch (IOException e) {
            MmsLog.e("MmsConfig", "FileNotExist");
            return false;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(customSettingsReader);

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                // A "string" element records its name attribute as the current key. Other elements
                // leave the key unchanged.
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equals("string")) {
                        key = xpp.getAttributeValue(null, "name");
                    }
                    break;
                case XmlPullParser.TEXT:
                    // All whitespace is removed from the text, so "Yes\n" becomes "Yes" and "High
                    // priority" becomes "Highpriority".
                    String value = xpp.getText().replaceAll("\\s", "");

                    if ("sms_sender_information".equalsIgnoreCase(key)) {
                        smsSenderInformation = parseYesNo(value);
                        // After a value is applied, the key is reset to "" so that the whitespace
                        // text between later elements cannot apply the value again.
                        key = "";
                    } else if ("sms_delivery_reports".equalsIgnoreCase(key)) {
                        smsDeliveryReports = parseYesNo(value);
                        key = "";
                    } else if ("sms_accented_characters".equalsIgnoreCase(key)) {
                        smsAccentKey = parseYesNo(value);
                        key = "";
                    } else if ("mms_group_messaging".equalsIgnoreCase(key)) {
                        mmsGroupMessaging = parseYesNo(value);
                        key = "";
                    } else if ("mms_delivery_reports".equalsIgnoreCase(key)) {
                        mmsDeliveryReports = parseYesNo(value);
                        // "None" gives a read value of false and a toggle of false, "No" gives
                        // false and true, and "Yes" gives true for both.
                        enableMmsDeliveryReports = isNotNone(value);  // for mms delivery reports
                        key = "";
                    } else if ("mms_read_reports".equalsIgnoreCase(key)) {
                        mmsReadReports = parseYesNo(value);
                        enableMmsReadReports = isNotNone(value);  // for mms read reports
                        key = "";
                    } else if ("mms_auto_retrieve".equalsIgnoreCase(key)) {
                        mmsAutoRetrieve = parseYesNo(value);
                        key = "";
                    } else if ("mms_roaming_auto_retrieve".equalsIgnoreCase(key)) {
                        mmsRoamingAutoRetrieve = parseYesNo(value);
                        key = "";
                    } else if ("mms_priority_support_option".equalsIgnoreCase(key)) {
                        enableMmsPriorityLevel = parseYesNo(value);
                        key = "";
                    } else if ("mms_priority".equalsIgnoreCase(key)) {
                        mmsPriority = value;
                        key = "";
                    } else if ("mms_maximum_size_support_option".equalsIgnoreCase(key)) {
                        enableMmsMaxSizeOption = parseYesNo(value);
                        key = "";
                    } else if ("mms_maximum_size".equalsIgnoreCase(key)) {
                        mmsMaximumSize = value;
                        key = "";
                    } else if ("mms_creation_mode_support_option".equalsIgnoreCase(key)) {
                        mmsCreationModeOption = parseYesNo(value);
                        key = "";
                    } else if ("mms_creation_mode".equalsIgnoreCase(key)) {
                        mmsCreationMode = value;
                        key = "";
                    } else if("recipient_limit".equalsIgnoreCase(key)) {
                        // Non-numeric text throws NumberFormatException, caught below, which stops
                        // parsing. Values applied earlier in the file stay, and the method still
                        // returns true.
                        recipientLimit = Integer.valueOf(value);
                        key = "";
                    } else if("mms_unit_kb_size".equalsIgnoreCase(key)) {
                        // Changes the unit that getMmsUnitKbSize returns, but maxMessageSize is
                        // not recomputed.
                        mmsUnitKbSize = Integer.valueOf(value);
                        key = "";
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            MmsLog.e("MmsConfig", "parseError");
            e.printStackTrace();
        } catch (IOException ee) {
            MmsLog.e("MmsConfig", "IOError");
            ee.printStackTrace();
        } catch (NumberFormatException ne) {
            MmsLog.e("MmsConfig", "parseError");
            ne.printStackTrace();
        } finally {
            // The reader is closed whether parsing finished, stopped on an error, or stopped on a
            // bad number.
            try {
                customSettingsReader.close();
            } catch (IOException ce) {
                ce.printStackTrace();
            }
        }

        return sucess;

    }

    public static boolean isDefaultsLoaded(){
        return defaultsLoaded;
    }

    public static float getFontSize() {
        return fontSize;
    }

    public static boolean hasSimImsis() {
        boolean hasSimImsis = true;

        // Both IMSIs must be cached, which happens only when refreshSimImsi2 saw two active
        // subscriptions.
        if (MmsConfig.getSim1Imsi() == null || MmsConfig.getSim2Imsi() == null) {
            hasSimImsis = false;
        }
        return hasSimImsis;
    }

    /**
     * Returns the current wall-clock time in milliseconds. init uses it to space analytics reports
     * a day apart.
     */
    public static long getDate() {
        final Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }

    /**
     * Logs on every call, so callers in tight loops produce one log line each time.
     */
    public static int getMaxMessageSize() {
        MmsLog.v("MmsConfig", "MmsConfig.getMaxMessageSize(): " + maxMessageSize);
        return maxMessageSize;
    }

    private static String normalizeProductName(String productName) {
        String normalizedProductName = "";

        if (TextUtils.isEmpty(productName)) {
            normalizedProductName = "";
        } else {
            // replace removes every occurrence, not only a leading one. The two forms followed by
            // a space or an underscore are removed before the bare form so that their separator
            // goes with them. Otherwise the remaining space would become a leading hyphen. A model
            // "Phone 2" without the prefix becomes "Phone-2".
            normalizedProductName = productName.replace("ASUS ", "").replace("ASUS_", "").replace("ASUS", "").replace(" ", "-");
            MmsLog.d("MmsConfig", "initialUaUap productName=" + productName + " normalizedProductName=" + normalizedProductName);
        }
        return normalizedProductName;

    }

    public static void init(Context context) {
        MmsLog.v("MmsConfig", "MmsConfig.init()");
        MmsLog.v("MmsConfig", "mnc/mcc: " + SystemProperties.get("gsm.sim.operator.numeric"));

        // Runs before mms_config is parsed, so an explicit userAgent or uaProfUrl entry there
        // replaces the computed value.
        initUaAndUaProfile();

        MessageFeatures.getInstance().initFeatures(context);
        // Starts an asynchronous task with the context, which runs alongside the rest of init.
        startBackgroundLoad(context);

        // Always load mms_config from xml.
        loadMmsConfigXml(context);
        // Must run after the XML so the threshold property wins. It also sets attSku, which later
        // code such as isATTSku and refreshLogSettings depends on.
        initSmsToMmsAndSku(context);

        String buildSku = SystemProperties.get("ro.build.asus.sku");
        MmsLog.v("MmsConfig", "ro.build.asus.sku= " + buildSku);
        // Applied after the XML so SKU values replace it. An unset property gives "", which
        // matches no SKU and changes nothing.
        applySkuOverrides(buildSku);

        loadFontSize(context);
        loadRecentContactsSetting(context);
        MessageUtils.initialize();
        if (MessageFeatures.isDeviceCompatible()) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            AnalyticsCounters counters = new AnalyticsCounters(context);

            // report and reset the counters at most once a day
            long lastTime = PreferenceUtils.getLong2("PREF_MESSAGE_GOOGLEANALYTICS","date",0);
            long nowTime = getDate();
            // Reports at most once per day. A stored 0 means the first run, which only records the
            // time. A gap of 25 hours reports, resets the counters and stores the new time. A gap
            // of exactly 24 hours does nothing, because the comparison is strict.
            if( lastTime != 0 && (nowTime-lastTime) > (24*60*60*1000)){
                AnalyticsCounters.reportCounters(tracker);
                AnalyticsCounters.resetCounters(tracker);
                PreferenceUtils.setLong("PREF_MESSAGE_GOOGLEANALYTICS","date",nowTime);
            }else if(lastTime==0){
                PreferenceUtils.setLong("PREF_MESSAGE_GOOGLEANALYTICS","date",nowTime);
            }
        }else{
            AnalyticsCounters counters = new AnalyticsCounters(context);
        }
    }

    public static boolean isATTSku() {
        // Logs on every call. It returns false until initSmsToMmsAndSku has seen an "ATT" SKU.
        MmsLog.d("MmsConfig", "isATTSku=" + attSku);
        return attSku;
    }

    public static void startBackgroundLoad(Context context) {
        // Passes the context as the first argument and two nulls after it to CacheRefreshTask.
        new CacheRefreshTask().execute(context, null, null);
    }

    private static void applySkuOverrides(String buildSku) {
        // Compared case-insensitively. "ATT" caps recipients at 10, turns off the report, priority
        // and maximum size toggles, and sets the size limit to 1024 * 1024 = 1048576 bytes. "CN"
        // turns on sender information, sets the KB unit to 1000 without rescaling maxMessageSize,
        // and disables group MMS.
        if (buildSku.equalsIgnoreCase("ATT")) {
            recipientLimit = 10;
            // disable delivery report
            enableSmsDeliveryReports = false;
            enableMmsDeliveryReports = false;
            enableMmsReadReports = false;
            enableMmsPriorityLevel = false;
            enableMmsMaxSizeOption = false;
            maxMessageSize = 1024 * 1024;

        } else if (buildSku.equalsIgnoreCase("CN")) {
            smsSenderInformation = true;
            mmsUnitKbSize = 1000;
            enableGroupMms = false;
        }
    }

    public static boolean isAccountActive(Context context){
        return CallerIdHelper.isAsusCallerIdOn(context);
    }

    /**
     * Only "yes" in any letter case is true. "Y", "true" and "1" are all false.
     */
    private static boolean parseYesNo(String str) {
        return str.equalsIgnoreCase("Yes");
    }

    public static boolean isDefaultSmsApp(Context context) {
        // getDefaultSmsPackage can return null, so the result is false instead of throwing.
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        return (defaultSmsPackage != null && defaultSmsPackage.equals("com.teltario.message"));
    }

    private static boolean isNotNone(String str) {
        return !str.equalsIgnoreCase("None");
    }

    public static boolean isSecondaryUser(Context context) {
        // User id 0 is the system user, so any other id counts as secondary.
        return (UserHandle.myUserId() != 0) ? true : false;
    }

    public static void initAccountFlag(Context context) {
        accountEnabled = CallerIdHelper.isAsusCallerIdInstalled(context);
    }

    /**
     * Stored recent contacts are cleared before the flag is turned off. The flag is not persisted
     * here, and loadRecentContactsSetting reads the stored preference again.
     */
    public static void setRecentContactsEnabled(boolean enabled) {
        if (!enabled) {
            RecentContactsManager.getInstance().clearAll();
        }
        recentContactsEnabled = enabled;
    }

    public static boolean isSmsAllowedByUser(Context context){
        boolean isAllowSMSByUser = true;
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // The DISALLOW_SMS restriction on the current user is the only thing that makes this
        // false.
        if (um.hasUserRestriction(UserManager.DISALLOW_SMS)) {
            isAllowSMSByUser = false;
        }

        // The log call is wrapped so that a failure reading the user name cannot change the
        // result.
        try {
            MmsLog.w("MmsConfig", "isAllowSMSByUser= " + isAllowSMSByUser + ", userName= " + um.getUserName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAllowSMSByUser;
    }

    public static boolean isPrimaryUser(Context context) {
        boolean isPrimaryUser = false;
        UserHandle user = android.os.Process.myUserHandle();

        final UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // A missing UserManager leaves the result false. Otherwise the current user counts as
        // primary only when its serial number is 0.
        if (um != null) {
            long userSerialNumber = um.getSerialNumberForUser(user);
            MmsLog.d("MmsConfig", "userSerialNumber = " + userSerialNumber);
            isPrimaryUser = (0L == userSerialNumber);
        }

        return isPrimaryUser;
    }

    private static void loadMmsConfigXml(Context context) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.mms_config);

        try {
            // Requires the root element mms_config. Each later element is read as a typed entry
            // whose first attribute is name, with its text as the value.
            beginDocument(parser, "mms_config");

            while (true) {
                nextElement(parser);
                // A null name means nextElement reached END_DOCUMENT, which ends the loop.
                String tag = parser.getName();
                if (tag == null)
                    break;

                // Only the first attribute is examined, so name must come first on each element.
                String name = parser.getAttributeName(0);
                String value = parser.getAttributeValue(0);
                String text = null;
                // An empty element leaves text null. "true".equalsIgnoreCase(null) is false, and
                // Integer.parseInt(null) throws NumberFormatException, which stops parsing.
                if (parser.next() == XmlPullParser.TEXT) {
                    text = parser.getText();
                }
                MmsLog.v("MmsConfig", "tag: " + tag + " value: " + value + " - " + text);

                if ("name".equalsIgnoreCase(name)) {
                    if ("bool".equals(tag)) {
                        // bool tags
                        if ("enabledMMS".equalsIgnoreCase(value)) {
                            // Example: <bool name="enabledMMS">TRUE</bool> gives true, while "yes"
                            // or "1" gives false. Unknown names in any tag are ignored.
                            mmsEnabledMode = "true".equalsIgnoreCase(text);
                        } else if ("enabledTransID".equalsIgnoreCase(value)) {
                            enabledTransId = "true".equalsIgnoreCase(text);
                        } else if ("enabledNotifyWapMMSC".equalsIgnoreCase(value)) {
                            notifyWapMmsc = "true".equalsIgnoreCase(text);
                        } else if ("aliasEnabled".equalsIgnoreCase(value)) {
                            aliasEnabled = "true".equalsIgnoreCase(text);
                        } else if ("allowAttachAudio".equalsIgnoreCase(value)) {
                            allowAttachAudio = "true".equalsIgnoreCase(text);
                        } else if ("enableMultipartSMS".equalsIgnoreCase(value)) {
                            enableMultipartSms = "true".equalsIgnoreCase(text);
                        } else if ("enableSMSToMmsTextThreshold".equalsIgnoreCase(value)) {
                            enableSmsToMmsTextThreshold = "true".equalsIgnoreCase(text);
                        } else if ("enableSlideDuration".equalsIgnoreCase(value)) {
                            enableSlideDuration = "true".equalsIgnoreCase(text);
                        } else if ("enableMMSReadReports".equalsIgnoreCase(value)) {
                            enableMmsReadReports = "true".equalsIgnoreCase(text);
                        } else if ("enableSMSDeliveryReports".equalsIgnoreCase(value)) {
                            enableSmsDeliveryReports = "true".equalsIgnoreCase(text);
                        } else if ("enableMMSDeliveryReports".equalsIgnoreCase(value)) {
                            enableMmsDeliveryReports = "true".equalsIgnoreCase(text);
                        } else if ("enableMMSPriorityLevel".equalsIgnoreCase(value)) {
                            enableMmsPriorityLevel = "true".equalsIgnoreCase(text);
                        } else if ("enableSMSCSetting".equalsIgnoreCase(value)) {
                            enableSmscSetting = "true".equalsIgnoreCase(text);
                        } else if ("enableGroupMms".equalsIgnoreCase(value)) {
                            enableGroupMms = "true".equalsIgnoreCase(text);
                        } else if ("enableVoiceAgentFunction".equalsIgnoreCase(value)) {
                            enableVoiceAgent = "true".equalsIgnoreCase(text);
                        } else if ("supportHttpCharsetHeader".equalsIgnoreCase(value)) {
                            supportHttpCharsetHeader = "true".equalsIgnoreCase(text);
                        }
                    } else if ("int".equals(tag)) {
                        // int tags
                        if ("maxMessageSize".equalsIgnoreCase(value)) {
                            maxMessageSize = Integer.parseInt(text);
                        } else if ("maxImageHeight".equalsIgnoreCase(value)) {
                            maxImageHeight = Integer.parseInt(text);
                        } else if ("maxImageWidth".equalsIgnoreCase(value)) {
                            maxImageWidth = Integer.parseInt(text);
                        } else if ("defaultSMSMessagesPerThread".equalsIgnoreCase(value)) {
                            defaultSmsMessagesPerThread = Integer.parseInt(text);
                        } else if ("defaultMMSMessagesPerThread".equalsIgnoreCase(value)) {
                            defaultMmsMessagesPerThread = Integer.parseInt(text);
                        } else if ("minMessageCountPerThread".equalsIgnoreCase(value)) {
                            minMessageCountPerThread = Integer.parseInt(text);
                        } else if ("maxMessageCountPerThread".equalsIgnoreCase(value)) {
                            maxMessageCountPerThread = Integer.parseInt(text);
                        } else if ("recipientLimit".equalsIgnoreCase(value)) {
                            recipientLimit = Integer.parseInt(text);
                            // Any negative value, such as -1, means no limit and is stored as
                            // Integer.MAX_VALUE.
                            if (recipientLimit < 0) {
                                recipientLimit = Integer.MAX_VALUE;
                            }
                        } else if ("httpSocketTimeout".equalsIgnoreCase(value)) {
                            httpSocketTimeout = Integer.parseInt(text);
                        } else if ("minimumSlideElementDuration".equalsIgnoreCase(value)) {
                            minSlideElementDuration = Integer.parseInt(text);
                        } else if ("maxSizeScaleForPendingMmsAllowed".equalsIgnoreCase(value)) {
                            maxSizeScaleForPendingMms = Integer.parseInt(text);
                        } else if ("aliasMinChars".equalsIgnoreCase(value)) {
                            aliasMinChars = Integer.parseInt(text);
                        } else if ("aliasMaxChars".equalsIgnoreCase(value)) {
                            aliasMaxChars = Integer.parseInt(text);
                        } else if ("smsToMmsTextThreshold".equalsIgnoreCase(value)) {
                            smsToMmsTextThreshold = Integer.parseInt(text);
                        } else if ("maxMessageTextSize".equalsIgnoreCase(value)) {
                            maxMessageTextSize = Integer.parseInt(text);
                        } else if ("maxSubjectLength".equalsIgnoreCase(value)) {
                            maxSubjectLength = Integer.parseInt(text);
                        } else if ("maxVcardRecipientsNumber".equalsIgnoreCase(value)) {
                            maxVcardRecipients = Integer.parseInt(text);
                            MmsLog.d("MmsConfig", "mVcardRecipientsSize=" + maxVcardRecipients);
                        } else if ("smsToMmsTextLengthThreshold".equalsIgnoreCase(value)) {
                            smsToMmsTextLengthThreshold = Integer.parseInt(text);
                        }
                    }  else if ("long".equals(tag)) {
                        if ("maxSendMmsExpiryTime".equalsIgnoreCase(value)) {
                            maxSendMmsExpiryTime = Long.parseLong(text);
                            // The expiry is also committed to pref_key_mms_expiry, so the stored
                            // preference matches the loaded value.
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putLong("pref_key_mms_expiry",
                                        maxSendMmsExpiryTime).commit();
                        }
                   }else if ("string".equals(tag)) {
                        // string tags
                        if ("userAgent".equalsIgnoreCase(value)) {
                            // String entries replace the values computed by initUaAndUaProfile. An
                            // empty element sets the field to null.
                            userAgent = text;
                        } else if ("uaProfTagName".equalsIgnoreCase(value)) {
                            uaProfTagName = text;
                        } else if ("uaProfUrl".equalsIgnoreCase(value)) {
                            uaProfUrl = text;
                        } else if ("httpParams".equalsIgnoreCase(value)) {
                            httpParams = text;
                        } else if ("httpParamsLine1Key".equalsIgnoreCase(value)) {
                            httpParamsLine1Key = text;
                        } else if ("emailGatewayNumber".equalsIgnoreCase(value)) {
                            emailGatewayNumber = text;
                        } else if ("naiSuffix".equalsIgnoreCase(value)) {
                            naiSuffix = text;
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            MmsLog.e("MmsConfig", "loadMmsSettings caught ", e);
        } catch (NumberFormatException e) {
            MmsLog.e("MmsConfig", "loadMmsSettings caught ", e);
        } catch (IOException e) {
            MmsLog.e("MmsConfig", "loadMmsSettings caught ", e);
        } finally {
            parser.close();
        }

        String err = null;
        // Checked after parsing, so only the final result of the property, table, derived and XML
        // sources matters.
        if (isMmsEnabled()) {
            if (uaProfUrl == null) {
                err = "uaProfUrl";
            }
        }

        if (err != null) {
            MmsLog.e("MmsConfig",
                    String.format("MmsConfig.loadMmsSettings mms_config.xml missing %s setting", err));
        }
    }

    // Applies the SMS to MMS threshold property, reads SKU and CID, refreshes SIM IMSIs and the sound setting
    private static void initSmsToMmsAndSku(Context context) {
        int smsToMmsTextThresholdProperties = readSmsToMmsThresholdProperty();
        MmsLog.d("MmsConfig", "mSmsToMmsTextThreshold=" + smsToMmsTextThreshold);
        // The property wins only when it is non-negative and different. For example, an XML value
        // of 31 with a property of "40" gives 40, while an unset property gives -1 and the XML
        // value stays.
        if (smsToMmsTextThresholdProperties >= 0 && smsToMmsTextThreshold != smsToMmsTextThresholdProperties) {
            smsToMmsTextThreshold = smsToMmsTextThresholdProperties;
            MmsLog.d("MmsConfig", "Get mSmsToMmsTextThreshold=" + smsToMmsTextThreshold);
        } else {
            MmsLog.d("MmsConfig", "set SMS_TO_MMS_TEXT_THRESHOLD_PROPERTIES=" + smsToMmsTextThreshold);
        }

        sku = SystemProperties.get("ro.build.asus.sku");
        // The resource SKU is only logged. sku and attSku come from the system property.
        String apSku = context.getString(R.string.sku);
        MmsLog.d("MmsConfig", "Properties sku=" + sku + " AP sku=" + apSku);
        cid = SystemProperties.get("ro.config.CID");
        // attSku is updated only when the property is non-empty, so an unset SKU leaves it false.
        if (!TextUtils.isEmpty(sku)) {
            attSku =  sku.equalsIgnoreCase("ATT");
        }
        refreshSimImsi2();
        updateSoundSetting(context);
    }

    public static void initGroupMmsPhoneNumber(Context context) {
        MmsLog.d("MmsConfig", "initialGroupMmsPhoneNumber");
        SharedPreferences oldvalue = context.getSharedPreferences("Setting.System", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oldvalue.edit();

        String phoneNumber = oldvalue.getString("groupMmsMessageNumber", "");
        String apPrefsphoneNumber = PreferenceManager.getDefaultSharedPreferences(
                MmsApp.getInstance()).getString("pref_key_mms_group_mms_phone_number", "");
        String simPhoneNumber = MessageUtils.getSimPhoneNumber();
        String simIMSI = MessageUtils.getIMSI();
        String imsi = oldvalue.getString("groupMmsMessageIMSI", "");

        MmsLog.d("MmsConfig", "initialGroupMmsPhoneNumber =" + phoneNumber
                + " apPrefsphoneNumber=" + apPrefsphoneNumber + " simPhoneNumber=" + simPhoneNumber
                + " simIMSI=" + simIMSI + " imsi=" + imsi);

        if (phoneNumber == null) {
            MmsLog.d("MmsConfig","key was not found, initial group Mms phone number key");
            editor.putString("groupMmsMessageNumber", "");
            editor.commit();
        }

        if (imsi == null) {
            MmsLog.d("MmsConfig","key was not found, initial group Mms phone imsi key");
            editor.putString("groupMmsMessageNumber", "");
            editor.commit();
        }

        // With no stored IMSI, or with a stored IMSI that differs from the current SIM, the number
        // is reset to the SIM's number, or to "" when the SIM has none. For example, stored "A",
        // SIM "B" with number "123" stores "123" with IMSI "B". A matching IMSI keeps the stored
        // number.
        if (TextUtils.isEmpty(imsi)) {
            if (!TextUtils.isEmpty(simPhoneNumber)) {
                MmsLog.d("MmsConfig", "sim exist phonenumber, initial by sim value");
                setGroupMmsPhoneNumber(context, simPhoneNumber, simIMSI);
            } else {
                MmsLog.d("MmsConfig", "sim without phonenumber and sim switch, we need to reset apPrefsphoneNumber to empty");
                setGroupMmsPhoneNumber(context, "", simIMSI);
            }
        } else {
            if (imsi.equals(simIMSI)) {
                MmsLog.d("MmsConfig", "same sim, didn't need to initial");
            } else {
                if (!TextUtils.isEmpty(simPhoneNumber)) {
                    MmsLog.d("MmsConfig", "sim exist phonenumber, initial by sim value");
                    setGroupMmsPhoneNumber(context, simPhoneNumber, simIMSI);
                } else {
                    MmsLog.d("MmsConfig", "sim without phonenumber and sim switch, we need to reset apPrefsphoneNumber to empty");
                    setGroupMmsPhoneNumber(context, "", simIMSI);
                }
            }
        }
    }

    /**
     * An absent or empty stored number returns null, never "".
     */
    public static String loadGroupMmsPhoneNumber(Context context) {
        SharedPreferences oldvalue = context.getSharedPreferences("Setting.System", Context.MODE_PRIVATE);
        String phoneNumber = oldvalue.getString("groupMmsMessageNumber", "");

        MmsLog.d("MmsConfig", "loadFromAsusMessagePhoneNumber=" + phoneNumber);
        return TextUtils.isEmpty(phoneNumber) ? null : phoneNumber;
    }

    /**
     * True unless the marker stored by initDefaultValues equals "true", ignoring case. An absent
     * marker reads as "" and gives true.
     */
    public static boolean needsDefaultSettings(Context context) {
        boolean isNeedToSetDefaultValue = true;
        SharedPreferences oldvalue = context.getSharedPreferences("Setting.System", Context.MODE_PRIVATE);
        String isSettingNeedToSet = oldvalue.getString("ASUS_MESSAGE_DEFAULT_SETTINGS_SET", "");

        if (isSettingNeedToSet == null) {
            MmsLog.v("MmsConfig", "isNeedToSetDefaultValue, default = null, so set");
            isNeedToSetDefaultValue = true;
        } else {
            if (isSettingNeedToSet.equalsIgnoreCase("true")) {
                MmsLog.v("MmsConfig", "isNeedToSetDefaultValue, Dont set default value");
                isNeedToSetDefaultValue = false;
            } else {
                MmsLog.v("MmsConfig", "isNeedToSetDefaultValue, set default value");
                isNeedToSetDefaultValue = true;
            }
        }
        return isNeedToSetDefaultValue;
    }

    public static void initDefaultValues(Context context) {
        MmsLog.v("MmsConfig", "initDefaultValue");
        // When the customization file cannot be opened, nothing is written and the marker stays
        // unset, so needsDefaultSettings keeps returning true.
        defaultsLoaded = loadCustomSettingsXml();

        if (defaultsLoaded) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preference.edit();

            editor.putBoolean("pref_key_sms_sender_information",isSmsSenderInformation());
            editor.putBoolean("pref_key_sms_delivery_reports",isSmsDeliveryReports());
            editor.putBoolean("pref_key_sms_accent_key",isSmsAccentKey());
            editor.putBoolean("pref_key_mms_group_mms",isGroupMmsEnabled());
            editor.putBoolean("pref_key_mms_delivery_reports",isMmsDeliveryReports());
            editor.putBoolean("pref_key_mms_read_reports",isMmsReadReports());
            editor.putBoolean("pref_key_mms_auto_retrieval",isMmsAutoRetrieve());
            editor.putBoolean("pref_key_mms_retrieval_during_roaming",isMmsRoamingAutoRetrieve());

            // mms priority preference
            String[] entryValuePriority = context.getResources().getStringArray(R.array.prefValues_mms_priority);
            String priority = getMmsPriority();
            if (priority.equalsIgnoreCase("Low")) {
                editor.putString("pref_key_mms_priority",entryValuePriority[0]);
            } else if (priority.equalsIgnoreCase("Normal")){
                editor.putString("pref_key_mms_priority",entryValuePriority[1]);
            } else if (priority.equalsIgnoreCase("High")){
                editor.putString("pref_key_mms_priority",entryValuePriority[2]);
            } else {
                editor.putString("pref_key_mms_priority",entryValuePriority[1]);
            }

            // mms maximum size preference
            String[] entryValueMax = context.getResources().getStringArray(R.array.prefValues_mms_max_size);
            // "100", "200" and "300" map to entries 0, 1 and 2. Any other size, such as "250",
            // maps to entry 1.
            String maximumSize = getMmsMaximumSize();
            if (maximumSize.equalsIgnoreCase("100")) {
                editor.putString("pref_key_mms_max_size",entryValueMax[0]);
            } else if (maximumSize.equalsIgnoreCase("200")){
                editor.putString("pref_key_mms_max_size",entryValueMax[1]);
            } else if (maximumSize.equalsIgnoreCase("300")){
                editor.putString("pref_key_mms_max_size",entryValueMax[2]);
            } else {
                editor.putString("pref_key_mms_max_size",entryValueMax[1]);
            }

            // mms creation mode preference
            String[] entryValueCreation =
                    context.getResources().getStringArray(R.array.mms_creation_mode_values);
            // "Restricted", "Warning" and "Free" map to entries 0, 1 and 2. Any other text maps to
            // entry 2, the same as "Free".
            String creationMode = getMmsCreationMode();
            if (creationMode.equalsIgnoreCase("Restricted")) {
                editor.putString("pref_key_mms_creation_mode",entryValueCreation[0]);
            } else if (creationMode.equalsIgnoreCase("Warning")){
                editor.putString("pref_key_mms_creation_mode",entryValueCreation[1]);
            } else if (creationMode.equalsIgnoreCase("Free")){
                editor.putString("pref_key_mms_creation_mode",entryValueCreation[2]);
            } else {
                editor.putString("pref_key_mms_creation_mode",entryValueCreation[2]);
            }

            // The preferences are committed before the marker is written, so the marker is never
            // set without the values it stands for.
            editor.commit();

            SharedPreferences oldvalue = context.getSharedPreferences("Setting.System",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = oldvalue.edit();
            editor1.putString("ASUS_MESSAGE_DEFAULT_SETTINGS_SET", "true");
            editor1.commit();
        }
    }

    public static void initUserVoice(Context context) {
        MmsLog.d("MmsConfig", "initUserVoice() +++");
        // The topic and forum IDs and the primary colour come from resources, are combined into a
        // ThemeColorSet, and are passed with the context to n.a before n.setGAEnable(true) is
        // called.
        int topicID = context.getResources().getInteger(R.integer.user_voice_topic_id);
        int forumID = context.getResources().getInteger(R.integer.user_voice_forum_id);
        String platformID = context.getPackageName();
        int primaryColor = context.getResources().getColor(R.color.asus_message_status_bar_color);
        ThemeColorSet theme = new ThemeColorSet(topicID, primaryColor, forumID);
        n.a(theme, context);

        n.setGAEnable(true);
        MmsLog.d("MmsConfig", "initUserVoice() ---");
    }

    public static boolean isDarkModeEnabled(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean darkMode = sharedPreferences.getBoolean("pref_key_theme_dark_mode", false);
        // Both conditions must hold: the stored preference, which defaults to false, and a device
        // where MessageUtils reports dark mode as supported.
        return !MessageUtils.isDarkModeUnsupported(context) && darkMode;
    }

    /**
     * The context is not used. This returns the in-memory flag set by loadRecentContactsSetting or
     * setRecentContactsEnabled.
     */
    public static boolean isRecentContactsEnabled(Context context) {
        return recentContactsEnabled;
    }

    public static void loadRecentContactsSetting(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the preference has never been stored.
        recentContactsEnabled = sharedPreferences.getBoolean("pref_key_recent_contacts", true);
    }

}
