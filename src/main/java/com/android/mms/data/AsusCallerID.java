/*
 * Looks up caller details for a phone number, decides whether an incoming number is blocked, and
 * checks whether an SMS is spam, using global settings, the contacts provider, a blocklist content
 * provider and an external caller-ID content provider. getBlockLabel is the main decision path: a
 * smart-block mode check first, then an optional quiet-hours schedule with a repeated-call
 * allowance, then blacklist checks by contact id, SIP address, caller tag or plain number. The
 * helpers share the static AUTHORITY field, which each caller-ID query rewrites just before
 * building its URI. Most settings reads, queries and failures end in a default value and a log
 * line rather than an exception.
 */
package com.android.mms.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Directory;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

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

public class AsusCallerID{

    public static List mExtraInfo = new ArrayList();
    public static List mGradeInfo = new ArrayList();
    private static boolean is_develop_mode = false;

    /**
     * Settings.Global key that holds the group id isInGroupList treats as the "frequently
     * contacted" pseudo-group; it is read with a default of -1.
     */
    public static String ASUS_TIME_BLOCK_MODE_FREQUENT_GROUP_ID = "ASUS_TIME_BLOCK_MODE_FREQUENT_GROUP_ID";

    /**
     * Authority of the caller-ID content provider, shared by every lookup in this class and
     * reassigned before each query, so its value reflects whichever lookup ran last.
     */
    public static String AUTHORITY;

    /**
     * Result record of getCallerInfo; every field stays null, zero or false when the lookup is
     * skipped or fails, and address and the two website fields are filled only by the version-3
     * provider.
     */
    public static class CallerInfo {
        public String _number;
        public String _name;
        public byte[] _photo;
        public boolean isVerified;
        public boolean isVip;
        public String tagName;
        public int tagTimes;
        public int tagStatus;
        public String tagType;
        public String photoUrl;
        public String attribute;
        public String address;
        public String websiteTitle;
        public String websiteLink;

        /**
         * Two records count as equal only when both tag names are non-null and match ignoring
         * case, so records without a tag never equal anything, not even themselves.
         */
        public boolean equals(Object o) {
            CallerInfo temp = (CallerInfo) o;
            boolean result = false;
            if(temp != null && this.tagName !=null && temp.tagName != null){
                if(this.tagName.equalsIgnoreCase(temp.tagName)){
                    MmsLog.v("AsusCallerID", "caller info change old= " + temp.tagName 
                            + ", new= "+ this.tagName);
                    result = true;
                }
            }
            return result;
        }
    }

    public static CallerInfo getCallerInfo(Context context, String number){
        CallerInfo mCallerInfo = new CallerInfo();
        Cursor c = null;
        Uri CONTENT_URI = null;
        boolean isQueryLocal = isQueryLocal(context);
        String selection = null;
        int callerIDVersion = getCallerIDVersion(context);
        // getCallerIDVersion falls back to 2, so this hint that no photo data is needed is sent
        // unless the callerIDVersion setting holds zero or less.
        if(callerIDVersion > 0)
        {
            selection = "not_need_photo_info";
        }

        // Separators are stripped only for the emergency test; the provider query below uses
        // stripPhoneNumber, which removes whitespace only.
        String numberToUse = PhoneNumberUtils.stripSeparators(number.toString());
        boolean isEmergencyNumber = PhoneNumberUtils.isEmergencyNumber(numberToUse);
        // An emergency number gets back only its own number, unstripped, with no provider lookup
        // and no log line.
        if(isEmergencyNumber)
        {
            mCallerInfo._number = number;
        }
        else
        {
            String strippedNumber = stripPhoneNumber(number);
            try{
                // An empty result means the number was null or contained '#' or '*', so no query
                // is made and the record stays blank.
                if(!strippedNumber.isEmpty()){
                    // Version 3 together with the SDK flag selects the contacts-backed provider,
                    // which also returns the three extra columns read further down; the same test
                    // guards both places.
                    if(callerIDVersion >= 3 && isSupportsdk(context)){
                        AUTHORITY = "com.teltario.asuscontactscallerid";
                    }else{
                        AUTHORITY = "com.teltario.asuscallerid";
                    }
                    CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/asuscallerid/" + strippedNumber);

                    // The sort-order argument carries the string "true" or "false" from
                    // isQueryLocal, not a sort clause, so the provider can choose between offline
                    // and online data.
                    c = context.getContentResolver().query(CONTENT_URI, null, 
                            selection, null, String.valueOf(isQueryLocal));
                    if(c!=null){
                        // Columns are read by fixed position (number, name, tag type, tag name,
                        // tag count, verified, VIP, photo blob, photo URL, attribute). If the
                        // cursor is empty, the first getString throws and the catch below keeps
                        // whatever was set so far.
                        c.moveToFirst();

                        mCallerInfo._number = c.getString(0);
                        mCallerInfo._name = c.getString(1);

                        mCallerInfo.tagType = c.getString(2);
                        mCallerInfo.tagName = c.getString(3);
                        mCallerInfo.tagTimes = c.getInt(4);
                        mCallerInfo.tagStatus = getCallerInfoStatus(mCallerInfo.tagType, mCallerInfo._name);

                        // The verified and VIP columns hold "1" for true; any other string gives
                        // false, and a null column throws into the catch.
                        mCallerInfo.isVerified = (c.getString(5)).equals("1") ? true : false;
                        mCallerInfo.isVip = (c.getString(6)).equals("1") ? true : false;

                        mCallerInfo._photo =  c.getBlob(7);
                        mCallerInfo.photoUrl = c.getString(8);

                        mCallerInfo.attribute = c.getString(9);
                        // Positions 10 to 12 exist only in the version-3 provider's rows, so they
                        // are read only under the same condition that chose that authority.
                        if(callerIDVersion >= 3 && isSupportsdk(context)){
                            mCallerInfo.address = c.getString(10);
                            mCallerInfo.websiteTitle = c.getString(11);
                            mCallerInfo.websiteLink = c.getString(12);
                        }
                    }
                }
            }catch(Exception e){
                MmsLog.d("AsusCallerID", "Fail to getCallerInfo Exception = " + e.toString());
            }finally{
                if(c != null)
                    c.close();
            }

            MmsLog.d("AsusCallerID", "callerInfo"+
                    " number = " + mCallerInfo._number +
                    " name = " + mCallerInfo._name +
                    " tag name = " + mCallerInfo.tagName +
                    " tag type: " + mCallerInfo.tagType +
                    " tag status: " + mCallerInfo.tagStatus +
                    " isVerified = " + mCallerInfo.isVerified +
                    " isVip = " + mCallerInfo.isVip +
                    " photoUrl = " + mCallerInfo.photoUrl +
                    " attribute = " + mCallerInfo.attribute);
        }
        return mCallerInfo;
    }

    /**
     * Returns a numeric block label for an incoming number. The smart-block mode can return early;
     * after that, either the quiet-hours path or the plain path runs, and the blacklist checks
     * there can override its result. Example: with ASUS_BLOCK_MODE 0, quiet hours on, allow type
     * 0, an unknown caller (contactsId 0) who is not whitelisted and not repeating gets 15; if tag
     * "fraud" is listed in the blocktag table and the tag check applies, the method returns 3
     * instead.
     */
    public static int getBlockLabel(Context context, String phoneNumber, int contactsId, String tagType){
        int block_label = 1;
        MmsLog.d("AsusCallerID", "-----[get Block Label]-----");

        // Defaults apply when a key is unset: smart blocking off (0), quiet-hours allow type 3,
        // and the quiet-hours switch off.
        int smartBlockMode = Settings.Global.getInt(context.getContentResolver(), "ASUS_BLOCK_MODE", 0);
        int timeBlockMode = Settings.Global.getInt(context.getContentResolver(), "TIME_BLOCK_ALLOW_TYPE", 3);
        int isTimeBlockOn = Settings.Global.getInt(context.getContentResolver(), "TIME_BLOCK_ENABLE", 0);

        MmsLog.d("AsusCallerID", "smart block mode = " + smartBlockMode);
        // Modes 1 and 2 return the initial label 1 at once when their test fails. Otherwise they
        // fall through to the later checks, as do every other mode and mode 4 for a known contact.
        switch(smartBlockMode){
            case 1:
                //All strangers = personal block list + not in contact
                if(contactsId <= 0 && isInWhiteList(context, phoneNumber, contactsId) == false){
                    return block_label;
                }
                break;
            case 2:
                //White list only
                if(isInWhiteList(context, phoneNumber, contactsId) == false){
                    return block_label;
                }
                break;
            // Mode 4 gives a caller with no contact id its own label, 16, without consulting the
            // white list or any blacklist.
            case 4:
                //Unknown numbers
                if(contactsId <= 0){
                    return 16;
                }
                break;
            default:
        }

        // Quiet hours apply when the manual switch equals 1 or when the weekly schedule covers the
        // current time.
        if(isTimeBlockOn == 1 || isTimeBlockScheduleOn(context)){
            MmsLog.d("AsusCallerID", "isTimeBlockOn = " + isTimeBlockOn);
            int blackListLabel = 0;
            MmsLog.d("AsusCallerID", "time block Mode = " + timeBlockMode);
            // This call also updates the per-number counters in shared preferences, so it must run
            // only once per incoming call.
            boolean isRepeatedCalls = checkRepeatedCalls(context, phoneNumber);
            MmsLog.d("AsusCallerID", "isRepeatedCalls = " + isRepeatedCalls);
            // A caller repeating within the allowed window skips the allow-type switch, so its
            // label stays 0 unless a blacklist check below changes it.
            if(!isRepeatedCalls){
                // Each allow type starts from 15 and clears to 0 for callers it lets through: 3
                // lets none through, 1 lets through members of the allowed groups, 2 lets through
                // white-listed callers, and 0 lets through contacts or white-listed numbers. Any
                // other value leaves 0.
                switch(timeBlockMode){
                    case 3:
                        //All calls
                        //----------------------------------------------
                        blackListLabel = 15;
                        //----------------------------------------------
                        break;
                    case 1: 
                        //Favorite group
                        blackListLabel = 15;
                        if(isInGroupList(context, contactsId) == true){
                            blackListLabel = 0;
                        }
                        break;
                    case 2:
                        //White list
                        //----------------------------------------------
                        blackListLabel = 15;
                        if(isInWhiteList(context, phoneNumber, contactsId) == true)
                        {
                            blackListLabel = 0;
                        }
                        break;
                    case 0:
                        //All strangers
                        blackListLabel = 15;
                        //----------------------------------------------
                        if((contactsId > 0 || isInWhiteList(context, phoneNumber, contactsId) == true))
                        {
                            blackListLabel = 0;
                        }
                        break;
                    default:
                }
            }

            // Blacklist checks can only raise the label to 1 or to a tag label, never clear it, so
            // a caller held by quiet hours keeps 15 unless a blacklist match replaces it.
            if(contactsId > 0){
                if(isBlockedById(context, String.valueOf(contactsId), phoneNumber)){
                    blackListLabel = 1;
                }

            }
            else if(PhoneNumberUtils.isUriNumber(phoneNumber)){
                if(isSIPBlockedByNumber(context, phoneNumber)){
                    blackListLabel = 1;
                }
            }
            else{
                // Tags are checked only for callers that are neither contacts nor SIP addresses,
                // and a tag match returns at once, so the number blacklist is not consulted.
                if(tagType != null){
                    boolean isBlockByTag = isBolckedByTag(context, tagType);
                    if(isBlockByTag){
                        // Tags listed in covertTagToLabel map to 2 to 6; a tag blocked in the
                        // provider but missing from that mapping returns 0.
                        blackListLabel = covertTagToLabel(tagType);
                        return blackListLabel;
                    }
                }
                if(isBlockedByNumber(context, phoneNumber)){
                    blackListLabel = 1;
                }
            }

            block_label = blackListLabel;
        } else{
            int blackListLabel = 0;
            if(contactsId > 0){
                if(isBlockedById(context, String.valueOf(contactsId), phoneNumber)){
                    blackListLabel = 1;
                }

            }
            else if(PhoneNumberUtils.isUriNumber(phoneNumber)){
                if(isSIPBlockedByNumber(context, phoneNumber)){
                    blackListLabel = 1;
                }
            }
            else{
                if(tagType != null){
                    boolean isBlockByTag = isBolckedByTag(context, tagType);
                    if(isBlockByTag){
                        blackListLabel = covertTagToLabel(tagType);
                        return blackListLabel;
                    }
                }
                if(isBlockedByNumber(context, phoneNumber)){
                    blackListLabel = 1;
                }
            }

            block_label = blackListLabel;
        }

        return block_label;
    }

    /**
     * Decodes the caller's logo, preferring the photo bytes from the provider and downloading from
     * photoUrl only when no bytes exist. It returns null when both are missing or decoding or
     * downloading fails.
     */
    public static Bitmap getCompanyLogo(CallerInfo info){
        Bitmap companyLogo = null;
        if(info._photo != null){
            try {
                companyLogo = BitmapFactory.decodeByteArray(info._photo,0,info._photo.length);
            } catch (Exception e) {
                MmsLog.d("AsusCallerID", "Fail to getCompanyLogo by decodeByteArray e:" + e.toString());
            }
        }else if(info.photoUrl != null && !info.photoUrl.equals("")){
            MmsLog.d("AsusCallerID", "Url = " + info.photoUrl);
            InputStream in = null;
            try {
                URL url = new URL(info.photoUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);  
                connection.connect();
                in = connection.getInputStream();  
                companyLogo=BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                MmsLog.d("AsusCallerID", "Fail to getCompanyLogo by photo url e: " + e.toString());
            } finally{
                if(in != null){
                    try{
                        in.close();
                    }catch(Exception e){
                    }
                }
            }
        }

        return companyLogo;
    }

    /**
     * True only when SMS_BLOCK_SPAM_ON equals 1; an unset key reads as 0.
     */
    public static boolean isSpamMessageOn(Context context){
        int isSpamMessageOn = Settings.Global.getInt(context.getContentResolver(), "SMS_BLOCK_SPAM_ON", 0);
        MmsLog.d("AsusCallerID", "isSpamMessageOn = " + isSpamMessageOn);
        return (isSpamMessageOn == 1) ? true : false;
    }

    /**
     * Probes the caller-ID provider's spam endpoint with a fixed number and returns false only if
     * the query throws, such as when no provider answers. A null cursor still counts as present.
     */
    public static boolean hasSpamMessageInterface(Context context){
        boolean hasSpamMessageInterface = true;
        Cursor c = null;
        try{
            int version = getCallerIDVersion(context);
            if(version >= 3 && isSupportsdk(context)){
                AUTHORITY = "com.teltario.asuscontactscallerid";
            }else{
                AUTHORITY = "com.teltario.asuscallerid";
            }
            Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/isspammessage/0123456789");
            c = context.getContentResolver().query(CONTENT_URI, null, "test", null, null);
        }catch(Exception e){
            hasSpamMessageInterface = false;
        }finally{
            if( c !=null )
                c.close();
        }
        MmsLog.d("AsusCallerID", "hasSpamMessageInterface = " + hasSpamMessageInterface);
        return hasSpamMessageInterface;
    }

    /**
     * Asks the caller-ID provider whether a message is spam, and only when both arguments are
     * non-null, the spam setting is on and the stripped number is non-empty. The first column of
     * the first row must be "1" for true; an empty cursor or any error gives false.
     */
    public static boolean isSpamMessage(Context context, String phoneNumber, String content){
        boolean isSpamMessage = false;
        if(phoneNumber != null && content != null){
            if(isSpamMessageOn(context)){
                String strippedNumber = stripPhoneNumber(phoneNumber);
                Cursor c = null;
                try{
                    if(!strippedNumber.isEmpty()){
                        int version = getCallerIDVersion(context);
                        if(version >= 3 && isSupportsdk(context)){
                            AUTHORITY = "com.teltario.asuscontactscallerid";
                        }else{
                            AUTHORITY = "com.teltario.asuscallerid";
                        }
                        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY +
                                "/isspammessage/" + strippedNumber);
                        // The message body is passed in the selection slot, so the provider gets
                        // the text itself rather than a SQL clause.
                        c = context.getContentResolver().query(CONTENT_URI, null, content, null, null);
                        if(c !=null){
                            c.moveToFirst();
                            String result = c.getString(0);
                            if (result.equals("1")){
                                isSpamMessage = true;
                            }
                            else{
                                isSpamMessage = false;
                            }
                        }
                    }
                }catch(Exception e){
                    MmsLog.d("AsusCallerID", "Fail to get isSpamMessage, Exception: " + e.toString());
                }finally{
                    if( c !=null )
                        c.close();
                }
            }
        }
        MmsLog.d("AsusCallerID", "isSpamMessage = " + isSpamMessage);
        return isSpamMessage;
    }

    /**
     * The caller-ID feature counts as enabled only when its companion package or SDK flag is
     * present and TOUCH_PAL_ENABLE equals 1.
     */
    public static boolean isTouchPalOn(Context context){
        int isTouchPalOn = Settings.Global.getInt(context.getContentResolver(), "TOUCH_PAL_ENABLE", 0);
        boolean isInstalled = isTouchPalInstalled(context);
        // && binds tighter than ?:, so this is (installed and setting equals 1); the ternary adds
        // nothing.
        boolean is_on = isInstalled && (isTouchPalOn == 1) ? true : false;

        MmsLog.d("AsusCallerID", "Is AsusCallerID on = " + is_on);
        return is_on;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which leaves
     * installed false.
     */
    public static boolean isTouchPalInstalled(Context context){
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.cootek.smartdialer_oem_module", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The global SDK flag alone is enough to report the feature as installed, even without the
        // package.
        installed = (installed || isSupportsdk(context)) ? true : false;
        MmsLog.d("AsusCallerID", "is AsusCallerID installed = " + installed);
        return installed;
    }

    /**
     * Opens the call-guard app, which downloads and keeps the offline caller-ID data.
     */
    public static void launchOfflineData(Context context){
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.cootek.smartdialer_oem_module");
        if(intent == null){
            MmsLog.w("AsusCallerID", "launchOfflineData: call guard is not installed");
            return;
        }
        // NEW_TASK is required when the context is not an Activity, such as an application or
        // service context, or startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True only when the global isSupportSdk setting equals 1; it is read fresh on every call,
     * never cached.
     */
    public static boolean isSupportsdk(Context context){
        int isSupportSdk = Settings.Global.getInt(context.getContentResolver(), "isSupportSdk", 0);
        return (isSupportSdk == 1) ? true : false;
    }

    /**
     * Returns true to keep the caller-ID lookup on offline data and false to allow an online
     * query. The result is passed to the provider as a string by getCallerInfo.
     */
    private static boolean isQueryLocal(Context context){
        boolean isQueryLocal = true;
        int isQueryOnline = Settings.Global.getInt(context.getContentResolver(),"TOUCH_PAL_IS_ONLINE", 0);
        // The network checks below run only for the version-3 SDK provider; other providers follow
        // the setting alone, shown in the last branch.
        if(getCallerIDVersion(context) >= 3 && isSupportsdk(context)){
            if(isQueryOnline == 0){
                isQueryLocal = true;
                MmsLog.d("AsusCallerID", "TOUCH_PAL_IS_ONLINE = false");
            }else{
                ConnectivityManager CM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(CM == null){
                    isQueryLocal = true;
                    MmsLog.d("AsusCallerID", "TOUCH_PAL_IS_ONLINE = true, ConnectivityManager is Null ");
                }else{
                    NetworkInfo mNetworkInfo = CM.getActiveNetworkInfo();        
                    // Only a connected and available active network allows online mode; no
                    // network, a null ConnectivityManager or a disconnected network all keep the
                    // query local.
                    if(mNetworkInfo != null && mNetworkInfo.isConnected()){
                        if(!mNetworkInfo.isAvailable()){
                            isQueryLocal = true;
                            MmsLog.d("AsusCallerID", "TOUCH_PAL_IS_ONLINE = true, Netwok not available");
                        }    
                        else{
                            // With the default preference 1, online mode needs a network whose
                            // type name is "wifi" (compared ignoring case); any other preference
                            // value allows any connected network.
                            int pref_network = Settings.Global.getInt(context.getContentResolver(),
                                    "callguard_connection_type", 1); // 0 : 3g/wifi  1 : wifi 
                            if(pref_network==1){
                                if((mNetworkInfo.getTypeName()).equalsIgnoreCase("wifi")){
                                    isQueryLocal = false;
                                    MmsLog.d("AsusCallerID", "TOUCH_PAL_IS_ONLINE = true");
                                }else{
                                    isQueryLocal = true;
                                    MmsLog.d("AsusCallerID", "TOUCH_PAL_IS_ONLINE = true, "
                                            + "Network type is wifi only");
                                }
                            }else{
                                isQueryLocal = false;
                                MmsLog.d("AsusCallerID", "TOUCH_PAL_IS_ONLINE = true");
                            }
                        }

                    }else{
                        isQueryLocal = true;
                        MmsLog.d("AsusCallerID", "TOUCH_PAL_IS_ONLINE = true, Netwok not connected");
                    }
                }
            }
        }else{
            // Older providers go online whenever TOUCH_PAL_IS_ONLINE holds any non-zero value,
            // with no network check.
            if(isQueryOnline != 0){
                isQueryLocal = false;
            }else{
                isQueryLocal = true;
            }
        }
        return isQueryLocal;
    }

    /**
     * True only when BLOCK_SMS_NOTIFICATION_ENABLE equals 1; an unset key reads as 0.
     */
    public static boolean isSMSBlockNotificationOn(Context context){
        int isSMSBlockNotificationOn = Settings.Global.getInt(context.getContentResolver(),
                "BLOCK_SMS_NOTIFICATION_ENABLE", 0);
        MmsLog.d("AsusCallerID", "isSMSBlockNotificationOn = " + isSMSBlockNotificationOn);
        return isSMSBlockNotificationOn == 1 ? true : false;
    }

    /**
     * Returns the callerIDVersion setting (default 2). As a side effect, it first writes 3 into
     * that setting whenever the telecom package's versionCode is at least 22.
     */
    public static int getCallerIDVersion(Context context){
        try{
            PackageManager packageManager = context.getPackageManager();
            PackageInfo mTeleComPackageInfo = packageManager.getPackageInfo("com.android.server.telecom", 0);
            int mTeleComVersionCode = mTeleComPackageInfo.versionCode;
            MmsLog.d("AsusCallerID", "Telecom versionCode = " + mTeleComVersionCode);
            // Once written, 3 persists in the global setting, so later calls return 3 even if the
            // package check fails. Writing global settings needs a system permission, and any
            // exception is caught and only logged.
            if(mTeleComVersionCode >= 22){
                Settings.Global.putInt(context.getContentResolver(), "callerIDVersion", 3);
            }
        }catch(Exception e){
            MmsLog.d("AsusCallerID", "Fail to get app version, Exception: " + e.toString());
        }

        // This read always runs, so a failed package lookup still returns the stored or default
        // version.
        int callerIDVersion = Settings.Global.getInt(context.getContentResolver(), "callerIDVersion", 2);
        MmsLog.d("AsusCallerID", "CallerIDVersion= " + callerIDVersion);
        return callerIDVersion;
    }

    /**
     * Maps a tag type and name to a status: "crank" or "fraud" give 0, the listed commercial types
     * give 1, any other or null type gives 4 when a name is present and 5 otherwise. Matching is
     * exact and case-sensitive.
     */
    private static int getCallerInfoStatus(String type, String name) {
        if (type != null) {
            if (type.equals("crank") || type.equals("fraud")) { 
                return 0;
            } else if (type.equals("promote sales") || type.equals("house agent") || type.equals("express") || type.equals("book hotel/aiirline") || type.equals("financial products") || type.equals("headhunting") || type.equals("insurance") || type.equals("public services") || type.equals("repair")) {
                return 1;
            }
        }

        if(name != null){
            return 4;
        }
        return 5;
    }

    /**
     * Converts a blocked tag to the label getBlockLabel returns: crank 2, fraud 3, express 4,
     * house agent 5, promote sales 6, anything else 0. The tag must be non-null, which
     * getBlockLabel checks first.
     */
    private static int covertTagToLabel(String tag){
        if(tag.equals("crank")){
            return 2;
        }
        else if( tag.equals("fraud")){
            return 3;
        }
        else if( tag.equals("express")){
            return 4;
        }
        else if( tag.equals("house agent")){
            return 5;
        }
        else if( tag.equals("promote sales")){
            return 6;
        }
        return 0;
    }

    /**
     * Tells whether a contact belongs to one of the groups allowed during quiet hours. It first
     * checks group-membership data rows, then, if the list includes the frequent group's id, the
     * frequently contacted list. Ids of zero or less and an unset list give false without any
     * query.
     */
    private static boolean isInGroupList(Context context, int id){
        boolean isInGroupList = false;

        String allow_group = Settings.Global.getString(context.getContentResolver(), "TIME_BLOCK_GROUP_LIST");

        if(id > 0 && allow_group!= null){
            // TIME_BLOCK_GROUP_LIST is inserted into the SQL unchanged after IN, so it must
            // already be a parenthesised list such as "(3,5)".
            final String WHERE_MEMBERSHIP = "("
                + android.provider.ContactsContract.Data.MIMETYPE + " = '"
                + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "') AND ( "
                + "data2 IN " + allow_group
                + ") AND "
                + " ( " + GroupMembership.CONTACT_ID + " = " + id + " ) ";            

            Cursor cursorIsPhoneInGroup = null;
            try {
                cursorIsPhoneInGroup = context.getContentResolver().query(
                        Data.CONTENT_URI,
                        null,
                        WHERE_MEMBERSHIP,
                        null,
                        null);
                if(cursorIsPhoneInGroup != null && cursorIsPhoneInGroup.getCount() > 0){
                    isInGroupList = true;
                }
            } catch (Exception e) {
                MmsLog.d("AsusCallerID", e.toString());
            } finally{
                if(cursorIsPhoneInGroup != null){
                    cursorIsPhoneInGroup.close();
                }
            }

            int frequentID = Settings.Global.getInt(context.getContentResolver(), 
                    ASUS_TIME_BLOCK_MODE_FREQUENT_GROUP_ID, -1);
            // The regex matches the frequent-group id as a whole number, so list "(3,12)" with id
            // 2 does not match, since the 2 follows a digit, while "(3,2)" does. The frequent
            // lookup also runs only when the membership query found nothing.
            if(!isInGroupList && allow_group.matches(".*(^|\\D)" + frequentID + "(\\D|$).*")){
                MmsLog.d("AsusCallerID", "check Frequent group");
                String where = Contacts._ID + " = " + id;
                String[] projection = {Contacts._ID};
                // The frequent list is queried in the default directory and filtered to this
                // contact's _ID; any row means the contact counts as a group member.
                Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, "frequent");
                uri = uri.buildUpon().appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                        String.valueOf(Directory.DEFAULT)).build();

                cursorIsPhoneInGroup = null;
                try {
                    cursorIsPhoneInGroup = context.getContentResolver().query(
                            uri,
                            projection,
                            where,
                            null,
                            null);
                    if(cursorIsPhoneInGroup != null && cursorIsPhoneInGroup.getCount() > 0){
                        isInGroupList = true;
                    }
                } catch (Exception e) {
                    MmsLog.d("AsusCallerID", e.toString());
                } finally{
                    if(cursorIsPhoneInGroup != null){
                        cursorIsPhoneInGroup.close();
                    }
                }
            }

            MmsLog.d("AsusCallerID", "isInGroupList = " + isInGroupList);
        }
        return isInGroupList;
    }

    /**
     * Tells whether a caller is in the blocklist's white list, meaning rows with numbertype 2
     * whose display name matches the address under PHONE_NUMBERS_EQUAL or, when a contact id is
     * known, whose contactid matches. A failed or null query gives false.
     */
    private static boolean isInWhiteList(Context context, String Address, int contactsID){
        boolean isInWhiteList = false;
        Uri mBlockUri = Uri.parse("content://blocklist/blocklist");

        // A SIP address with no contact id is first resolved through getContactsIDForSipCall; a -1
        // result there keeps the number-only selection.
        if(contactsID <= 0 && PhoneNumberUtils.isUriNumber(Address)){
            contactsID = (int) getContactsIDForSipCall(context, Address);
        }

        String where = null;
        // The contact id is joined into the SQL directly and the address is bound as the single
        // selection argument, so both branches need exactly one argument.
        if(contactsID > 0 ){
            where = "(PHONE_NUMBERS_EQUAL(blocklist.displayname, ?, 0)" +
                " OR contactid = "+contactsID+") AND numbertype = 2";
        }else{
            where = "PHONE_NUMBERS_EQUAL(blocklist.displayname, ?, 0)" +
                " AND numbertype = 2";
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(mBlockUri, null, where, new String[]{Address}, null);
            if(null != cursor){
                if(cursor.getCount() == 0){
                    isInWhiteList = false;
                }else{
                    isInWhiteList = true;
                }
            }
        } catch (Exception e) {
            MmsLog.d("AsusCallerID", e.toString());
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
        MmsLog.d("AsusCallerID", "isInWhiteList = " + isInWhiteList);
        return isInWhiteList;
    }

    /**
     * Tells whether the weekly quiet-hours schedule covers now. It needs
     * TIME_BLOCK_SCHEDULE_ENABLE non-zero and both TIME_BLOCK_START and TIME_BLOCK_END set, as
     * "hh:mm AM" or "hh:mm PM" strings with two-digit hours, since fixed substrings are parsed. A
     * range crossing noon or midnight is split into segments, each checked against the repeat
     * days.
     */
    public static boolean isTimeBlockScheduleOn(Context context){
        boolean isTimeBlockScheduleOn = false;
        int isTimeBlockOn = Settings.Global.getInt(context.getContentResolver(), "TIME_BLOCK_SCHEDULE_ENABLE", 0);
        if(isTimeBlockOn != 0){
            String mTimeBlockStart = Settings.Global.getString(context.getContentResolver(),
                    "TIME_BLOCK_START");
            String mTimeBlockEnd = Settings.Global.getString(context.getContentResolver(), 
                    "TIME_BLOCK_END");
            if(mTimeBlockStart != null && mTimeBlockEnd != null){
                Calendar mCalendar = Calendar.getInstance();
                int current_day = mCalendar.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the day before Sunday wraps
                // to 7 and the day before Monday (2) is 1.
                int previous_day = (current_day == 1) ? 7 : current_day - 1;
                // Ranges crossing noon or midnight are split into pieces checked separately
                int timeDurationMode = 0;
                // An AM start with a PM end stays within one day, so mode 0 checks it as a single
                // range.
                if(mTimeBlockStart.endsWith("AM") && mTimeBlockEnd.endsWith("PM")){
                    timeDurationMode = 0;
                }else if(mTimeBlockStart.endsWith("AM") && mTimeBlockEnd.endsWith("AM")){
                    timeDurationMode = 1;
                    // Hours are taken modulo 12 so that 12 sorts before 1; "12:30 AM" counts as
                    // the earliest time. An AM range whose start is later than its end, such as
                    // 09:00 AM to 07:00 AM, wraps past midnight and takes mode 1; otherwise it is
                    // a plain range.
                    if(Integer.parseInt(mTimeBlockStart.substring(0,2)) % 12 > 
                        Integer.parseInt(mTimeBlockEnd.substring(0,2)) % 12 ||
                        (Integer.parseInt(mTimeBlockStart.substring(0,2)) % 12 == 
                        Integer.parseInt(mTimeBlockEnd.substring(0,2)) % 12 && 
                        Integer.parseInt(mTimeBlockStart.substring(3,5)) > 
                        Integer.parseInt(mTimeBlockEnd.substring(3,5)))){
                        timeDurationMode = 1;
                    }else{
                        timeDurationMode = 0;
                    }
                }else if(mTimeBlockStart.endsWith("PM") && mTimeBlockEnd.endsWith("AM")){
                    // A PM start with an AM end always crosses midnight: from the start to the end
                    // of today, then from midnight to the end time under yesterday's repeat days.
                    timeDurationMode = 2;
                }else if(mTimeBlockStart.endsWith("PM") && mTimeBlockEnd.endsWith("PM")){
                    // A PM range whose start is later than its end, such as 10:00 PM to 08:00 PM,
                    // wraps around nearly a whole day and takes mode 3; otherwise it is a plain
                    // range.
                    if(Integer.parseInt(mTimeBlockStart.substring(0,2)) % 12 > 
                        Integer.parseInt(mTimeBlockEnd.substring(0,2)) % 12 ||
                        (Integer.parseInt(mTimeBlockStart.substring(0,2)) % 12 == 
                        Integer.parseInt(mTimeBlockEnd.substring(0,2)) % 12 && 
                        Integer.parseInt(mTimeBlockStart.substring(3,5)) > 
                        Integer.parseInt(mTimeBlockEnd.substring(3,5)))){
                        timeDurationMode = 3;
                    }else{
                        timeDurationMode = 0;
                    }
                }

                MmsLog.d("AsusCallerID", "time duration mode = " + timeDurationMode);
                // Each segment compares only the time of day with now; the day argument chooses
                // which repeat day must be enabled, so early-morning segments count as part of the
                // previous day's schedule.
                switch(timeDurationMode){
                    case 0:
                        if(checkTimeBlockOnRec(context, mTimeBlockStart, mTimeBlockEnd, String.valueOf(current_day))){
                            isTimeBlockScheduleOn = true;
                        }else{
                            isTimeBlockScheduleOn = false;
                        }
                        break;
                    // For example, start "09:00 AM" and end "07:00 AM" is checked as 09:00 AM up
                    // to noon today, the whole PM today, and 00:00-07:00 AM under yesterday's
                    // repeat days.
                    case 1:
                        // Minute 60 rolls over to the next hour, so the last minute is covered.
                        String start_am = "00:00 AM";
                        String end_am   = "11:60 AM";
                        String start_pm = "00:00 PM";
                        String end_pm = "11:60 PM";
                        if(checkTimeBlockOnRec(context, mTimeBlockStart, end_am, String.valueOf(current_day)) ||
                                checkTimeBlockOnRec(context, start_pm, end_pm, String.valueOf(current_day)) ||
                                checkTimeBlockOnRec(context, start_am, mTimeBlockEnd, 
                                    String.valueOf(previous_day))){
                            isTimeBlockScheduleOn = true;
                        }else{
                            isTimeBlockScheduleOn = false;
                        }
                        break;
                    // Mode 2 example: 10:00 PM to 06:00 AM at 11:30 PM on a Tuesday matches the
                    // first segment under Tuesday's repeat; at 03:00 AM on a Wednesday it matches
                    // the second segment under Tuesday's repeat.
                    case 2:
                        start_am = "00:00 AM";
                        end_pm = "11:60 PM";
                        if(checkTimeBlockOnRec(context, mTimeBlockStart, end_pm, String.valueOf(current_day)) ||
                                checkTimeBlockOnRec(context, start_am, mTimeBlockEnd, 
                                    String.valueOf(previous_day))){
                            isTimeBlockScheduleOn = true;
                        }else{
                            isTimeBlockScheduleOn = false;
                        }
                        break;
                    // Mode 3 example: 10:00 PM to 08:00 PM checks 10:00 PM through midnight under
                    // today's repeat, then the whole morning and noon to 08:00 PM under
                    // yesterday's repeat.
                    case 3:
                        start_am = "00:00 AM";
                        end_pm = "11:60 PM";
                        end_am = "11:60 AM";
                        start_pm = "00:00 PM";
                        if(checkTimeBlockOnRec(context, mTimeBlockStart, end_pm, String.valueOf(current_day)) ||
                                checkTimeBlockOnRec(context, start_am, end_am, String.valueOf(previous_day)) ||
                                checkTimeBlockOnRec(context, start_pm, mTimeBlockEnd, 
                                    String.valueOf(previous_day))){
                            isTimeBlockScheduleOn = true;
                        }else{
                            isTimeBlockScheduleOn = false;
                        }
                        break;
                    default:
                }
                MmsLog.d("AsusCallerID", "isTimeBlockScheduleOn = " + isTimeBlockScheduleOn);
            }else{
                MmsLog.d("AsusCallerID", "isTimeBlockScheduleOn = " + isTimeBlockScheduleOn);
            }
        }else{
            MmsLog.d("AsusCallerID", "isTimeBlockScheduleOn = " + isTimeBlockScheduleOn);
        }
        return isTimeBlockScheduleOn;
    }

    /**
     * Tells whether the current time falls inside start to end, both inclusive, provided the given
     * day is listed in TIME_BLOCK_REPEAT. All three times are parsed with the same pattern, so
     * they land on the same reference date and only the time of day is compared. A parse error is
     * logged and gives false.
     */
    private static boolean checkTimeBlockOnRec(Context context, String mTimeBlockStart, 
            String mTimeBlockEnd, String current_day){

        boolean isTimeBlockOn = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());

        Calendar mCalendar = Calendar.getInstance();
        // Calendar.HOUR runs 0 to 11, so 12:30 PM is built as "0:30:0 PM"; the default lenient
        // parsing reads an hour of 0 with PM as noon, matching how "00:00 PM" parses.
        int hour = mCalendar.get(Calendar.HOUR);
        int minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND); 
        int am_pm = mCalendar.get(Calendar.AM_PM);
        String mTimeBlockRec = Settings.Global.getString(context.getContentResolver(), "TIME_BLOCK_REPEAT");
        // With no repeat days stored, the given day is put in its place so the contains test
        // passes and every day counts as enabled.
        if(mTimeBlockRec == null || "".equals(mTimeBlockRec))
        {
            mTimeBlockRec = String.valueOf(current_day);
        }

        // The repeat setting is tested by substring, so day "1" matches any stored text containing
        // the digit 1.
        if(mTimeBlockRec.contains(String.valueOf(current_day))){
            try {
                Date ltime = null;
                if(am_pm == 0){
                    ltime = dateFormat.parse(hour + ":" + minute + ":" + second + " AM");
                }else{
                    ltime = dateFormat.parse(hour + ":" + minute + ":" + second + " PM");
                }

                //Format start time and end time
                mTimeBlockStart = mTimeBlockStart.replace(" AM", ":00 AM");
                mTimeBlockStart = mTimeBlockStart.replace(" PM", ":00 PM");
                mTimeBlockEnd = mTimeBlockEnd.replace(" AM", ":00 AM");
                mTimeBlockEnd = mTimeBlockEnd.replace(" PM", ":00 PM");

                // The replaces above turn "09:00 AM" into "09:00:00 AM" so the stored times fit
                // the same "hh:mm:ss a" pattern as the current time.
                Date stime = dateFormat.parse(mTimeBlockStart);
                Date etime = dateFormat.parse(mTimeBlockEnd);
                // Both ends are inclusive: a start of 09:00 AM matches exactly 09:00:00, and an
                // end of "11:60 AM" parses leniently to noon.
                if((stime.before(ltime) || stime.equals(ltime)) && 
                        (etime.after(ltime) || etime.equals(ltime))){
                    isTimeBlockOn = true;
                }else{
                    isTimeBlockOn = false;
                }
            } catch (Exception e) {
                MmsLog.d("AsusCallerID", e.toString());
            }
        }else{
            isTimeBlockOn = false;
        }
        return isTimeBlockOn;
    }
    /**
     * Tracks calls per number in default shared preferences and reports a repeated call, which
     * quiet hours let through, only when TIME_BLOCK_ALLOW_REPEATED_CALLS equals 1. The window
     * start is saved only when a new window opens, so the 60-second span runs from the first call.
     * Example: calls at 0 s and 30 s make the second return true; a call at 70 s opens a new
     * window and returns false.
     */
    private static boolean checkRepeatedCalls(Context context, String number){
        boolean isRepeatedCalls = false;
        int isTimeBlockAllowRepeatedCalls = Settings.Global.getInt(context.getContentResolver(),
                "TIME_BLOCK_ALLOW_REPEATED_CALLS", 0);

        if(isTimeBlockAllowRepeatedCalls == 1){
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            long startTime = mPrefs.getLong("ASUS_BLOCK_REPEATED_TIME"+number, 0);
            // A call more than 60000 ms after the stored window start, or the first call ever
            // (start 0), opens a new window with the count set to 1.
            if(System.currentTimeMillis() - startTime > 60000){
                isRepeatedCalls = false;
                mPrefs.edit().putLong("ASUS_BLOCK_REPEATED_TIME"+number, 
                        System.currentTimeMillis()).apply();
                int callingCount = 1;
                mPrefs.edit().putInt("ASUS_BLOCK_REPEATED_COUNT"+number, callingCount).apply();
            }else{
                // A count below 1 inside a window arises only when the count key is missing, and
                // it is then treated as a first call; otherwise the count is incremented and the
                // call counts as repeated.
                int callingCount = mPrefs.getInt("ASUS_BLOCK_REPEATED_COUNT"+number, 0);
                if(callingCount < 1){
                    callingCount+=1;
                    mPrefs.edit().putInt("ASUS_BLOCK_REPEATED_COUNT"+number, callingCount).apply();
                    isRepeatedCalls = false;
                }else{
                    callingCount+=1;
                    mPrefs.edit().putInt("ASUS_BLOCK_REPEATED_COUNT"+number, callingCount).apply();
                    isRepeatedCalls = true;
                }
            }
        }
        return isRepeatedCalls;
    }

    private static boolean isBolckedByTag(Context context, String tagType){
        int color_flag = Settings.Global.getInt(context.getContentResolver(), "ASUS_BLOCK_MODE", 0);
        if (isTouchPalOn(context) && (color_flag == 0)) {
            //block by tag
            Cursor c = null;
            try{
                Uri uri = Uri.parse("content://blocklist/blocktag/" + tagType);
                c = context.getContentResolver().query(uri, null, null, null, null);
                if(c != null){
                    if(c.getCount() != 0){
                        return true;
                    }
                }
            } catch (Exception e) {
                MmsLog.d("AsusCallerID", e.toString());
            }finally{
                if(c != null){
                    c.close();
                }
            }
        }
        return false;
    }

    /**
     * Tells whether a contact is blocked, first by blocklist rows carrying its contactid, then by
     * its phone or SIP number. An empty phone number gives false at once, even when the contact id
     * is blacklisted.
     */
    private static boolean isBlockedById(Context context, String contactsId, String phoneNumber){
        boolean isBlockedById = false;
        if (TextUtils.isEmpty(phoneNumber)){
            isBlockedById = false;
        }
        else{
            Uri mBlockUri = Uri.parse("content://blocklist/blocklist");
            // Numbertypes 2 and 3 are excluded in every blacklist test here; 2 is the type
            // isInWhiteList reads as the white list, so white-list rows never count as blocks.
            String selection = "( contactid=" + contactsId + ") AND numbertype != 2 AND numbertype != 3";

            Cursor cur = null;
            try {
                cur = context.getContentResolver().query(mBlockUri, null, selection, null, null);
                MmsLog.d("BlockList", "isBlockedById:select Str=" + selection + ", cursor=" + cur);
                if(cur != null) {
                    int count = cur.getCount();
                    if(count > 0) {
                        isBlockedById = true;
                    }
                }
            } catch (Exception e) {
                MmsLog.d("AsusCallerID", e.toString());
            }finally{
                if(cur != null){
                    cur.close();
                }
            }

            // The number fallback uses the SIP check for URI-style numbers and the phone-number
            // check otherwise, matching the branches in getBlockLabel.
            if(!isBlockedById){
                if(PhoneNumberUtils.isUriNumber(phoneNumber)){
                    isBlockedById = isSIPBlockedByNumber(context, phoneNumber);
                }else{
                    isBlockedById = isBlockedByNumber(context, phoneNumber);
                }
            }
        }
        return isBlockedById;
    }

    /**
     * Tells whether a phone number is blacklisted, either directly by number or through any
     * contact that owns the number and has a blacklisted contactid. Empty numbers, before or after
     * separator stripping, give false, and an empty blocklist skips both lookups.
     */
    private static boolean isBlockedByNumber(Context context, String Address) {
        boolean isBlockedByNumber = false;
        int BlockListItemCount = 0;    
        if (TextUtils.isEmpty(Address)) {
            return false;
        }
        // Stripping separators lets "555-0100" and "5550100" match the same blocklist entry.
        Address = PhoneNumberUtils.stripSeparators(Address);
        if (TextUtils.isEmpty(Address)) {
            return false;
        }

        Uri mBlockUri = Uri.parse("content://blocklist/blocklist");

        Cursor cursorBlocklist = null;
        try{
            cursorBlocklist = context.getContentResolver().query(mBlockUri, null, null, null, null);
            if(cursorBlocklist != null){
                BlockListItemCount = cursorBlocklist.getCount();
            }
        }catch(Exception e){
            MmsLog.d("AsusCallerID", e.toString());
        }finally{
            if(null != cursorBlocklist){
                cursorBlocklist.close();
            }
        }
        // The unfiltered count is only a cheap test for an empty blocklist; the matching queries
        // below run only when it has rows.
        if(BlockListItemCount>0){
            PhoneNumberUtils.toCallerIDMinMatch(Address);
            // PHONE_NUMBERS_EQUAL is the loose phone-number comparison the provider's SQL offers,
            // so numbers that differ only in formatting or prefix can still match.
            String selection = "PHONE_NUMBERS_EQUAL( displayname, ?, 0) and numbertype !=2" 
                    + " AND numbertype != 3";

            Cursor cursorBlockList = null;
            try{        
                cursorBlockList = context.getContentResolver().query(mBlockUri, null, selection, new String[]{Address}, null);

                if(null!=cursorBlockList){
                    int count = cursorBlockList.getCount();
                    if(count>0){
                        isBlockedByNumber = true;
                    }
                }
            }catch (Exception e) {
                MmsLog.d("AsusCallerID", e.toString());

            }finally{
                if(null != cursorBlockList){
                    cursorBlockList.close();
                    cursorBlockList=null;
                }
            }

            // When no row matches the number itself, each contact that PhoneLookup finds for the
            // number is checked by contactid, stopping at the first blocked one.
            if(!isBlockedByNumber){
                Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(Address));
                Cursor ci = null;
                Cursor cursorBlockListForContactsId = null;
                try{        
                    ci = context.getContentResolver().query(uri, new String[] { PhoneLookup._ID } , null, null, null);
                    if(null != ci && ci.moveToFirst()) {
                        if(ci.getCount() > 0){
                            // Each pass closes the previous pass's blocklist cursor before
                            // querying again, so at most one such cursor is open, and the finally
                            // block closes the last one.
                            for(int i = 0; i< ci.getCount();i++) {
                                long contactsId=ci.getLong(0);
                                String contactsSelection = "( contactid=" + contactsId + ") AND "
                                + "numbertype != 2 AND numbertype != 3";
                                if(null != cursorBlockListForContactsId){
                                    cursorBlockListForContactsId.close();
                                }
                                cursorBlockListForContactsId = context.getContentResolver().query(mBlockUri, 
                                                                    new String[] { "contactid" }, contactsSelection, null, null);
                                if(null!= cursorBlockListForContactsId && cursorBlockListForContactsId.getCount()>0){
                                    isBlockedByNumber = true;
                                    break;
                                }else{
                                    ci.moveToNext();
                                }
                            }

                        }
                    }
                }catch(Exception e){
                    MmsLog.e("AsusCallerID","Fail to check block by number, number= " + Address);
                    MmsLog.e("AsusCallerID","Fail to check block by number, Exception= " + e.toString());
                }finally{
                    if(null != ci){
                        ci.close();
                    }
                    if(null != cursorBlockListForContactsId){
                        cursorBlockListForContactsId.close();
                    }
                }
            }
        }

        return isBlockedByNumber;
    }

    /**
     * Tells whether a SIP address is blacklisted, first through contacts whose SIP-address data
     * row equals the address and that have blocklist rows marked incontacts=1, then by an exact
     * displayname match. An empty address or an empty blocklist gives false.
     */
    private static boolean isSIPBlockedByNumber(Context context, String Address) {
        boolean isSIPBlocked = false;
        if (TextUtils.isEmpty(Address)){
            return false;
        }

        Uri mSipBlockUri = Uri.parse("content://blocklist/blocklist");
        int BlockListItemCount = 0;
        Cursor cursorBlocklist = null;
        try{
            cursorBlocklist = context.getContentResolver().query(mSipBlockUri, null, null, null, null);
            if(null != cursorBlocklist){
                BlockListItemCount = cursorBlocklist.getCount();
            }
        }catch(Exception e){
            MmsLog.d("AsusCallerID", e.toString());
        }finally{
            if(null != cursorBlocklist){
                cursorBlocklist.close();
            }
        }
        if(BlockListItemCount>0){
            final Uri uri= ContactsContract.Data.CONTENT_URI;;
            String[] projection= new String[]{ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME,ContactsContract.Data.CONTACT_ID,
                                ContactsContract.Data.DATA1,ContactsContract.Data.DATA2};
            // SIP addresses are matched exactly in data1, not with PHONE_NUMBERS_EQUAL, since they
            // are not phone numbers.
            String selection = "mimetype ='vnd.android.cursor.item/sip_address' and data1=?";
            String[] selectionArgs = new String[]{Address};
            String sortOrder = ContactsContract.Data.DISPLAY_NAME +   " COLLATE LOCALIZED ASC";


            Cursor datacursor = null;
            Cursor blockcursor = null;
            try{
                datacursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
                if (datacursor != null) {
                    while (datacursor.moveToNext()) {
                        final int ContactsId = datacursor.getInt(datacursor
                                .getColumnIndex(Data.CONTACT_ID));
                        // Only blocklist rows flagged incontacts=1 for that contact count, with
                        // the same numbertype 2 and 3 exclusions as the other blacklist checks.
                        String selectString = "( incontacts=1 and contactid=" + ContactsId + ") AND "
                        + "numbertype != 2 AND numbertype != 3";

                        if(blockcursor != null){
                            blockcursor.close();
                        }
                        blockcursor = context.getContentResolver().query(mSipBlockUri, null, selectString, null, null);
                        MmsLog.d("BlockList", "isSIPBlockedByNumber: blockcursor=" + blockcursor);
                        if((blockcursor != null) && (blockcursor.getCount() > 0)) {
                            // Returning from inside the try still runs the finally block, so both
                            // cursors are closed.
                            return true;
                        }
                    }
                }
            }catch(Exception e){
                MmsLog.d("AsusCallerID", e.toString());
            }finally{
                if(datacursor != null){
                    datacursor.close();
                }
                if(blockcursor != null){
                    blockcursor.close();
                }
                datacursor = null;
                blockcursor =  null;
            }

            if(!isSIPBlocked){
                // The fallback compares displayname exactly with the SIP address, again skipping
                // white-list and type-3 rows.
                String selectString = "displayname=? and numbertype !=2 AND numbertype != 3";
                Cursor cursorBlockList = null;
                try{
                    cursorBlockList = context.getContentResolver().query(mSipBlockUri, null, selectString,
                            new String[]{Address}, null);
                    if(cursorBlockList != null && cursorBlockList.getCount() > 0){
                        isSIPBlocked = true;
                    }
                }catch (Exception e) {
                    MmsLog.d("AsusCallerID", e.toString());
                }finally{
                    if(cursorBlockList != null){
                        cursorBlockList.close();
                    }
                }
            }
        }
        return isSIPBlocked;
    }

    //strip blank space
    public static String stripPhoneNumber(String phoneNumber) {
        // Removes all whitespace, so "+1 555 0100" becomes "+15550100". Null input and numbers
        // containing '#' or '*' return an empty string, which callers read as "do not query".
        if(phoneNumber != null && !phoneNumber.contains("#") && !phoneNumber.contains("*")){
            return phoneNumber.replaceAll("\\s","");
        }
        return new String("");
    }

    /**
     * Resolves a SIP address to a contact id through PhoneLookup's SIP mode, then a custom
     * contacts-provider path keyed by the first match's _ID. It returns the _id of that path's
     * first row, or -1 when either query yields nothing. Each cursor is closed in its own finally
     * block.
     */
    private static long getContactsIDForSipCall(Context context, String sipNum){
        MmsLog.d("AsusCallerID", "Get contacts id for sip call");
        long contact_id = -1;
        Uri.Builder builder = PhoneLookup.CONTENT_FILTER_URI.buildUpon();
        builder.appendPath(android.net.Uri.encode(sipNum));
        builder.appendQueryParameter(PhoneLookup.QUERY_PARAMETER_SIP_ADDRESS, "1");
        Cursor c1 = context.getContentResolver().query(builder.build(), new String[] {
                PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.LOOKUP_KEY }, null,
                null, null);
        if (c1 != null) {
            try {
                if (c1.moveToFirst()) {
                    long dataid1 = c1.getLong(0);
                    final int dataid2 = c1.getInt(0);
                    final String name = c1.getString(1);
                    final String lookupKey = c1.getString(2);
                    Uri uri = Contacts.getLookupUri(dataid1, lookupKey);
                    final Uri AUTHORITY_URI = Uri.parse("content://com.android.contacts");
                    // This assignment replaces the lookup URI built on the line above, so only the
                    // custom contactid path is queried.
                    uri = Uri.withAppendedPath(AUTHORITY_URI, "contactid_asus/" + dataid2);
                    Cursor c2 = context.getContentResolver().query(uri, null, null, null, null);
                    if (c2 != null) {
                        try {
                            if (c2.moveToFirst()) {
                                // The id is read with getInt and widened to long, so a value
                                // beyond the int range would not survive.
                                contact_id = c2.getInt(c2.getColumnIndex("_id"));
                            }
                        } finally {
                            c2.close();
                        }
                    }
                }
            } finally {
                c1.close();
            }
        }
        return contact_id;
    }
}
