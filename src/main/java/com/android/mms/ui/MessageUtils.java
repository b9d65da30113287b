package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ReflectionUtils;
import com.android.mms.TempFileProvider;
import com.android.mms.MessageFeatures;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.util.BusyStateManager;
import com.android.mms.data.WorkingMessage;
import com.android.mms.drm.DrmUtils;
import com.android.mms.ui.fonts.Font;
import com.android.mms.model.MediaModel;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.AddressUtils;
import com.android.mms.util.MmsLog;
import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.util.SqliteWrapper;
import com.teltario.message.R;
import com.teltario.pdu.MessageMoveHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers shared by the list, compose and settings screens: SIM and subscription state,
 * the private message store, pickers and viewers, dialogs and text formatting.
 */
public class MessageUtils {
    private static final String TAG = "MessageUtils";

    // The private box is a second message store, laid out like the telephony provider.
    public static final Uri PRIVATE_SMS_URI = Uri.parse("content://private-mms-sms/sms");
    public static final Uri PRIVATE_MMS_URI = Uri.parse("content://private-mms-sms/mms");
    public static final Uri PRIVATE_MMS_DRAFT_URI = Uri.withAppendedPath(PRIVATE_MMS_URI, "drafts");
    public static final Uri PRIVATE_MMS_OUTBOX_URI = Uri.withAppendedPath(PRIVATE_MMS_URI, "outbox");
    public static final Uri AUX_SENT_URI = Uri.withAppendedPath(PRIVATE_MMS_URI, "sent");
    public static final Uri PRIVATE_REPORT_REQUEST_URI = Uri.withAppendedPath(PRIVATE_MMS_URI, "report-request");
    public static final Uri PRIVATE_SMS_CONVERSATIONS_URI = Uri.withAppendedPath(PRIVATE_SMS_URI, "conversations");
    public static final Uri PRIVATE_CONVERSATIONS_URI = Uri.parse("content://private-mms-sms/conversations");
    public static final Uri privateGroupConversationsUri = Uri.withAppendedPath(PRIVATE_CONVERSATIONS_URI, "group");
    public static final Uri PRIVATE_LOCKED_URI = Uri.parse("content://private-mms-sms/locked");
    public static final Uri PRIVATE_DRAFT_URI = Uri.parse("content://private-mms-sms/draft");
    public static final Uri PRIVATE_PENDING_MMS_URI = Uri.parse("content://private-mms-sms/pending");
    private static final Uri PRIVATE_THREAD_ID_URI = Uri.parse("content://private-mms-sms/threadID");
    private static final String[] MMS_BOXES = { "", "inbox", "sent", "drafts", "outbox" };

    // True when the configured recipient limit is unlimited; set by initialize().
    public static boolean sUnlimitedRecipients;
    // The SIM that an automatic data swap would switch to, -1 while none is pending.
    public static int sSwapPhoneId = -1;
    private static boolean sReadReportDialogShown;
    private static String sBubbleFontStyle;
    // The typeface of the bubble font picked in the settings, null for the default font.
    private static Typeface sBubbleTypeface;
    private static String[] sSmsDetailsProjection;

    protected MessageUtils() {
    }

    public static void log(String msg) {
        MmsLog.d(TAG, msg);
    }

    /** Called once the configuration is loaded. */
    public static void initialize() {
        sUnlimitedRecipients = MmsConfig.getRecipientLimit() == Integer.MAX_VALUE;
    }

    /** Called once the provider's optional columns are known; message details show the SIM. */
    public static void initProjection() {
        ArrayList<String> columns = new ArrayList<String>();
        columns.add(Sms.DATE);
        if (MessageFeatures.isSubIdSupported()) {
            columns.add("sub_id");
        }
        sSmsDetailsProjection = columns.toArray(new String[columns.size()]);
    }

    // ---- private box ----

    public static boolean isPrivateUri(Uri uri) {
        return uri != null && PRIVATE_SMS_URI.getAuthority().equals(uri.getAuthority());
    }

    public static long getOrCreateThreadIdForSet(Context context, Set<String> recipients) {
        Uri.Builder builder = PRIVATE_THREAD_ID_URI.buildUpon();
        for (String recipient : recipients) {
            builder.appendQueryParameter("recipient",
                    Mms.isEmailAddress(recipient) ? Mms.extractAddrSpec(recipient) : recipient);
        }
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(), builder.build(),
                new String[] { Threads._ID }, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        throw new IllegalArgumentException("Unable to find or allocate a private thread ID.");
    }

    public static long getOrCreateThreadIdForAddress(Context context, String address, boolean isPrivate) {
        return isPrivate ? getOrCreateThreadIdForSet(context, Collections.singleton(address))
                : Threads.getOrCreateThreadId(context, address);
    }

    /** Moves the given threads between the stores; mode 1 moves to private, 2 to general. */
    public static int moveThreads(Context context, int mode, ArrayList<Long> threadIds) {
        boolean toPrivate = mode == 1;
        int moved = 0;
        for (long threadId : threadIds) {
            String[] args = new String[] { String.valueOf(threadId) };
            moved += moveRows(context, toPrivate ? Sms.CONTENT_URI : PRIVATE_SMS_URI, false, args, toPrivate);
            moved += moveRows(context, toPrivate ? Mms.CONTENT_URI : PRIVATE_MMS_URI, true, args, toPrivate);
        }
        return moved;
    }

    /** Moves the chosen messages of one thread between the stores; mode as in moveThreads. */
    public static int moveMessagesToBox(Context context, int mode, HashSet<MessageItem> items, long threadId) {
        int moved = 0;
        for (MessageItem item : items) {
            if (moveMessage(context, item.getUri(), item.isMms(), mode == 1)) {
                moved++;
            }
        }
        MmsLog.d(TAG, "moveMessagesToBox thread " + threadId + " moved " + moved);
        return moved;
    }

    private static int moveRows(Context context, Uri box, boolean mms, String[] threadArgs, boolean toPrivate) {
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(), box,
                new String[] { "_id" }, "thread_id=?", threadArgs, null);
        int moved = 0;
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (moveMessage(context, ContentUris.withAppendedId(box, c.getLong(0)), mms, toPrivate)) {
                        moved++;
                    }
                }
            } finally {
                c.close();
            }
        }
        return moved;
    }

    /**
     * Copies one message into the other store, in the thread of its address there, and deletes
     * the original.
     */
    private static boolean moveMessage(Context context, Uri src, boolean mms, boolean toPrivate) {
        ContentResolver resolver = context.getContentResolver();
        try {
            if (mms) {
                Cursor c = SqliteWrapper.query(context, resolver, src, new String[] { Mms.MESSAGE_BOX },
                        null, null, null);
                int box = 1;
                if (c != null) {
                    if (c.moveToFirst()) {
                        box = c.getInt(0);
                    }
                    c.close();
                }
                String boxName = MMS_BOXES[box > 0 && box < MMS_BOXES.length ? box : 1];
                MessageMoveHelper helper = MessageMoveHelper.getInstance(context);
                if (toPrivate) {
                    GenericPdu pdu = PduPersister.getPduPersister(context).load(src);
                    helper.persist(pdu, Uri.withAppendedPath(PRIVATE_MMS_URI, boxName), true, false, null);
                } else {
                    GenericPdu pdu = helper.load(src);
                    PduPersister.getPduPersister(context).persist(pdu,
                            Uri.withAppendedPath(Mms.CONTENT_URI, boxName), true, false, null);
                }
            } else {
                Cursor c = SqliteWrapper.query(context, resolver, src, null, null, null, null);
                if (c == null) {
                    return false;
                }
                ContentValues values = new ContentValues();
                try {
                    if (!c.moveToFirst()) {
                        return false;
                    }
                    DatabaseUtils.cursorRowToContentValues(c, values);
                } finally {
                    c.close();
                }
                values.remove(Sms._ID);
                values.put(Sms.THREAD_ID, getOrCreateThreadIdForAddress(context,
                        values.getAsString(Sms.ADDRESS), toPrivate));
                SqliteWrapper.insert(context, resolver, toPrivate ? PRIVATE_SMS_URI : Sms.CONTENT_URI, values);
            }
            SqliteWrapper.delete(context, resolver, src, null, null);
            return true;
        } catch (Exception e) {
            MmsLog.e(TAG, "moveMessage failed: " + src, e);
            return false;
        }
    }

    /** The numbers that the contacts app keeps private; their messages go to the private box. */
    private static Set<String> getPrivateNumbers(Context context) {
        return new HashSet<String>(PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("pref_private_contacts", Collections.<String>emptySet()));
    }

    public static boolean isPrivateContact(Context context, String address) {
        for (String number : getPrivateNumbers(context)) {
            if (PhoneNumberUtils.compare(number, address)) {
                return true;
            }
        }
        return false;
    }

    /** Sync types: 1 makes the numbers private, 2 makes them general again. */
    public static boolean isSupportedType(int type) {
        return type == 1 || type == 2;
    }

    public static void syncNumbers(Context context, int type, ArrayList<String> numbers) {
        Set<String> privateNumbers = getPrivateNumbers(context);
        if (numbers != null) {
            if (type == 1) {
                privateNumbers.addAll(numbers);
            } else {
                privateNumbers.removeAll(numbers);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("pref_private_contacts", privateNumbers).apply();
    }

    /** The threads of the numbers in the store they are leaving. */
    public static ArrayList<Long> collectContacts(Context context, int type, ArrayList<String> numbers) {
        ArrayList<Long> threadIds = new ArrayList<Long>();
        for (String number : numbers == null ? new ArrayList<String>() : numbers) {
            Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                    type == 1 ? Sms.CONTENT_URI : PRIVATE_SMS_URI, new String[] { Sms.THREAD_ID },
                    Sms.ADDRESS + "=?", new String[] { number }, null);
            if (c != null) {
                while (c.moveToNext()) {
                    if (!threadIds.contains(c.getLong(0))) {
                        threadIds.add(c.getLong(0));
                    }
                }
                c.close();
            }
        }
        return threadIds;
    }

    public static Integer insertContacts(Context context, int type, ArrayList<Long> threadIds) {
        return moveThreads(context, type, threadIds);
    }

    public static void showMoveResult(Context context, int count, boolean toPrivate) {
        if (count > 0) {
            Toast.makeText(context, context.getString(toPrivate ? R.string.moved_to_private
                    : R.string.moved_to_general, count), Toast.LENGTH_SHORT).show();
        }
    }

    // ---- SIM and subscriptions (slot index 0 or 1) ----

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) MmsApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static SubscriptionInfo getSubscriptionInfo(int slot) {
        return SubscriptionManager.from(MmsApp.getApplication()).getActiveSubscriptionInfoForSimSlotIndex(slot);
    }

    public static boolean isMultiSimEnabled() {
        return getTelephonyManager().getPhoneCount() > 1;
    }

    public static boolean hasIccCard(int slot) {
        return ReflectionUtils.hasIccCard2(MmsApp.getApplication(), slot);
    }

    public static boolean isSimReady(int slot) {
        return getTelephonyManager().getSimState(slot) == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isSimActive(int slot) {
        return getSubscriptionInfo(slot) != null;
    }

    public static boolean isSimLocked(int slot) {
        int state = getTelephonyManager().getSimState(slot);
        return state == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || state == TelephonyManager.SIM_STATE_PUK_REQUIRED
                || state == TelephonyManager.SIM_STATE_NETWORK_LOCKED;
    }

    public static int getSubIdForSlot(int slot) {
        SubscriptionInfo info = getSubscriptionInfo(slot);
        return info == null ? SubscriptionManager.INVALID_SUBSCRIPTION_ID : info.getSubscriptionId();
    }

    /** The SIM slot of a stored message, -1 when unknown. */
    public static int getSubId(Uri uri) {
        Cursor c = SqliteWrapper.query(MmsApp.getApplication(), MmsApp.getApplication().getContentResolver(),
                uri, null, null, null, null);
        int slot = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                int index = c.getColumnIndex("phone_id");
                slot = index >= 0 ? c.getInt(index) : SubscriptionManager.getSlotIndex(getSubIdFromCursor(c));
            }
            c.close();
        }
        return slot;
    }

    public static int getSubIdFromCursor(Cursor c) {
        int index = c.getColumnIndex("sub_id");
        return index < 0 ? -1 : c.getInt(index);
    }

    public static String getImsiFromCursor(Cursor c) {
        int index = c.getColumnIndex("imsi");
        return index < 0 ? null : c.getString(index);
    }

    public static String getSubscriberLabel(Context context, long subId) {
        SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfo((int) subId);
        return info == null ? "" : String.valueOf(info.getDisplayName());
    }

    public static String getSimName(int slot) {
        SubscriptionInfo info = getSubscriptionInfo(slot);
        return info == null ? "" : String.valueOf(info.getDisplayName());
    }

    public static String getOperatorName(int slot) {
        SubscriptionInfo info = getSubscriptionInfo(slot);
        return info == null ? "" : String.valueOf(info.getCarrierName());
    }

    private static TelephonyManager getTelephonyManager(int slot) {
        int subId = getSubIdForSlot(slot);
        return subId < 0 ? getTelephonyManager() : getTelephonyManager().createForSubscriptionId(subId);
    }

    public static String getImsi(int slot) {
        return getTelephonyManager(slot).getSubscriberId();
    }

    public static String getIMSI() {
        return getTelephonyManager().getSubscriberId();
    }

    public static String getSimPhoneNumber() {
        return getTelephonyManager().getLine1Number();
    }

    public static int getDefaultDataPhoneId() {
        int slot = SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
        return slot < 0 ? 0 : slot;
    }

    public static boolean isDefaultDataPhone(int slot) {
        return getDefaultDataPhoneId() == slot;
    }

    public static int getDefaultSmsPhoneId() {
        return SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultSmsSubscriptionId());
    }

    public static void setDefaultSmsPhoneId(Context context, int slot) {
        ReflectionUtils.setDefaultSmsSubId(getSubIdForSlot(slot));
    }

    public static boolean isPreferredSim(int slot) {
        return getDefaultSmsPhoneId() == slot;
    }

    /** Writes the sending SIM into a message row, in the columns the provider has. */
    public static ContentValues setSubId(ContentValues values, int slot) {
        if (MessageFeatures.isSubIdSupported()) {
            values.put("sub_id", getSubIdForSlot(slot));
        }
        if (MessageFeatures.isPhoneIdSupported()) {
            values.put("phone_id", slot);
        }
        return values;
    }

    public static ContentProviderOperation.Builder addSubId(ContentProviderOperation.Builder builder, long subId) {
        return builder.withValue("sub_id", subId);
    }

    public static ContentProviderOperation.Builder addImsi(ContentProviderOperation.Builder builder, String imsi) {
        return builder.withValue("imsi", imsi);
    }

    /** A dual-SIM phone can use neither SIM during a call; a single SIM still sends SMS. */
    public static boolean canSendOnSim(int slot, boolean needsData) {
        return getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_IDLE
                || (!needsData && !isMultiSimEnabled());
    }

    public static boolean isDataConnected(int slot) {
        return isDefaultDataPhone(slot) && getTelephonyManager().getDataState() == TelephonyManager.DATA_CONNECTED;
    }

    public static boolean isDataDisabled() {
        return !getTelephonyManager().isDataEnabled();
    }

    public static boolean isDataRestricted() {
        ConnectivityManager cm = (ConnectivityManager) MmsApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /** MMS cannot use the second SIM while it is on LTE. */
    public static boolean isSecondSimLte() {
        return isSimActive(1) && getTelephonyManager(1).getDataNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Whether the data SIM is switched on its own to download MMS of the other SIM. */
    public static boolean isAutoSwapEnabled() {
        return Settings.Global.getInt(MmsApp.getApplication().getContentResolver(), "data_auto_swap", 0) == 1;
    }

    /** Restricted background data forbids downloads the user did not ask for. */
    public static boolean isAutoRetrieveAllowed(Context context) {
        return !isAirplaneModeOn(context) && !isDataRestricted();
    }

    /** Copies a PDU to the SIM card of the given slot. */
    public static boolean copyMessageToIcc(byte[] smsc, byte[] pdu, int status, int slot) {
        android.telephony.SmsManager manager = ReflectionUtils.getSmsManagerForSubscriptionId(getSubIdForSlot(slot));
        return manager != null && manager.copyMessageToIcc(smsc, pdu, status);
    }

    // ---- formatting ----

    public static String formatTimeStamp(Context context, long when) {
        return formatTimeStamp(context, when, false);
    }

    /** Time for today, date for other days, with the year when it differs; fullFormat adds both. */
    public static String formatTimeStamp(Context context, long when, boolean fullFormat) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(when);
        Calendar now = Calendar.getInstance();
        int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        if (fullFormat) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, when, flags);
    }

    public static String formatSubject(Context context, String subject) {
        return context.getString(R.string.inline_subject, subject);
    }

    /** One-line snippet for the conversation list. */
    public static String formatSnippet(Context context, String snippet) {
        return snippet == null ? null : snippet.replace('\n', ' ').trim();
    }

    /** Hides all but the last four digits of addresses written to the log. */
    public static String formatAddress(String address) {
        return address == null ? null : address.replaceAll("\\d(?=\\d{4})", "*");
    }

    /** The text of a column, decoded with the charset stored in a second column. */
    public static String getStringFromCursor(Cursor c, int column, int charsetColumn) {
        String text = c.getString(column);
        if (!TextUtils.isEmpty(text)) {
            text = new EncodedStringValue(c.getInt(charsetColumn), PduPersister.getBytes(text)).getString();
        }
        return text;
    }

    public static String formatSize(long bytes) {
        return String.valueOf(Math.max(1, bytes / MmsConfig.getMmsUnitKbSize()));
    }

    public static String getKbSuffix() {
        return MmsApp.getApplication().getString(R.string.kilobyte);
    }

    /** Greek letters go out as plain capitals, the only Greek letters of the GSM alphabet. */
    public static void convertCarrierCharacters(Editable s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.GREEK) {
                String plain = Normalizer.normalize(String.valueOf(Character.toUpperCase(c)), Normalizer.Form.NFD);
                if (plain.charAt(0) != c) {
                    s.replace(i, i + 1, plain.substring(0, 1));
                }
            }
        }
    }

    /** Replaces accented letters by their plain form, as the accent table pairs them. */
    public static void removeAccents(Editable s) {
        String[] table = MmsApp.getSmsAccentTable();
        for (int i = 0; table != null && i < s.length(); i++) {
            for (String pair : table) {
                if (pair.length() > 1 && s.charAt(i) == pair.charAt(0)) {
                    s.replace(i, i + 1, pair.substring(1, 2));
                    break;
                }
            }
        }
    }

    public static boolean isRtlText(Context context, String text) {
        return !TextUtils.isEmpty(text) && (Character.getDirectionality(text.charAt(0))
                == Character.DIRECTIONALITY_RIGHT_TO_LEFT || Character.getDirectionality(text.charAt(0))
                == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);
    }

    public static void addLinks(TextView view) {
        Linkify.addLinks(view, Linkify.ALL);
    }

    public static boolean isEmailGatewayAddress(String address) {
        String gateway = MmsConfig.getEmailGatewayNumber();
        return !TextUtils.isEmpty(gateway) && gateway.equals(address);
    }

    public static boolean isValidMmsAddress(String address) {
        return Mms.isEmailAddress(address) || Mms.isPhoneNumber(address);
    }

    // ---- preferences, themes and text style ----

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putBooleanPref(String key, boolean value) {
        getPrefs(MmsApp.getApplication()).edit().putBoolean(key, value).apply();
    }

    /** The signature is put into new messages when the user switched it on. */
    public static boolean isSignatureEnabled(Context context) {
        return getPrefs(context).getBoolean("pref_key_signature", false);
    }

    public static String getSignature(Context context) {
        String signature = getPrefs(context).getString("pref_key_signature_edit_text", null);
        return TextUtils.isEmpty(signature) ? context.getString(R.string.signature_edittext_default_value) : signature;
    }

    /** Whether text is nothing but the signature, which is not worth keeping as a draft. */
    public static boolean isSignature(Context context, String text) {
        return text != null && text.trim().equals(getSignature(context).trim());
    }

    public static boolean isEzMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "ez_mode", 0) == 1;
    }

    public static boolean isDefaultTheme(Context context) {
        return !context.getSharedPreferences("com.teltario.message_preferences", Context.MODE_PRIVATE)
                .getBoolean("pref_key_customized_theme_color_enabled", false);
    }

    /** Platforms before Lollipop keep the old status icons. */
    public static boolean isLegacyTheme(Context context) {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isDarkModeUnsupported(Context context) {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q;
    }

    private static boolean getBackgroundPref(Context context, String key) {
        return context.getSharedPreferences("PREF_MESSAGE_BACKGROUND", 0).getBoolean(key, false);
    }

    /** A picked image as background of the conversation list. */
    public static boolean isCustomBackgroundEnabled(Context context) {
        return getBackgroundPref(context, ComposeMessageBackgroundSettingsActivity.getConversationListBgKey(context));
    }

    /** A picked image as background of the compose screen. */
    public static boolean isBackgroundEnabled(Context context) {
        return getBackgroundPref(context, ComposeMessageBackgroundSettingsActivity.getConversationBgKey(context));
    }

    public static boolean hasCustomBackground(Context context) {
        return context instanceof ComposeMessageActivity ? isBackgroundEnabled(context) : isCustomBackgroundEnabled(context);
    }

    public static void applyCustomizedColor(Context context, TextView view, String key) {
        int color = context.getSharedPreferences("com.teltario.message_preferences", Context.MODE_PRIVATE).getInt(key, -1);
        if (color != -1) {
            view.setTextColor(color);
        }
    }

    /**
     * Draws the text in the bubble font picked in the settings (the view's own typeface for the
     * default font) with the given style, and notes the bubble font style it was drawn with.
     */
    public static void applyTextStyle(Context context, TextView view, int style) {
        SharedPreferences prefs = context.getSharedPreferences("com.teltario.message_preferences",
                Context.MODE_PRIVATE);
        String fontStyle = prefs.getString("BubbleOfFontStyle", null);
        if (!TextUtils.equals(fontStyle, sBubbleFontStyle)) {
            sBubbleTypeface = loadBubbleFont(context, prefs.getString("BubbleOfFont", null));
        }
        sBubbleFontStyle = fontStyle;
        view.setTypeface(Typeface.create(sBubbleTypeface != null ? sBubbleTypeface : view.getTypeface(), style));
    }

    /** The typeface of a font package's font file; null for the default font or a removed package. */
    private static Typeface loadBubbleFont(Context context, String font) {
        if (font == null) {
            return null;
        }
        try {
            Font bubbleFont = new Font(font);
            return bubbleFont.getPackageName().isEmpty() ? null : Typeface.createFromAsset(context
                    .getPackageManager().getResourcesForApplication(bubbleFont.getPackageName()).getAssets(),
                    bubbleFont.getFileName());
        } catch (Exception e) {
            MmsLog.w(TAG, "bubble font " + font + " not loaded", e);
            return null;
        }
    }

    public static String getBubbleFontStyle() {
        return sBubbleFontStyle;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isActivityFinishing(Context context) {
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    /** In a split window the list content must follow its own size changes. */
    public static boolean needsLayoutFix(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    /** The phone compose screen gives way to the pad screen on a large display. */
    public static boolean needsExit(Activity activity) {
        return MmsApp.isLargeScreen(activity);
    }

    /** Only the default SMS app may send. */
    public static boolean isSendingDisabled(Context context) {
        return !MmsConfig.isDefaultSmsApp(context);
    }

    /** The EZ compose screen is not usable over the lock screen. */
    public static boolean isAvailable(Activity activity) {
        return !((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    /** The MMS creation mode "restricted" refuses everything that makes an MMS. */
    public static boolean isMmsRestricted() {
        Context context = MmsApp.getApplication();
        String[] modes = context.getResources().getStringArray(R.array.mms_creation_mode_values);
        return modes[0].equalsIgnoreCase(getPrefs(context).getString("pref_key_mms_creation_mode", modes[modes.length - 1]));
    }

    public static void showMmsRestrictedNotice() {
        Toast.makeText(MmsApp.getApplication(), R.string.restricted_forward_message_restricted, Toast.LENGTH_SHORT).show();
    }

    /** The MMS creation mode "warning" asks before a message turns into MMS. */
    public static boolean needsConversionNotice() {
        Context context = MmsApp.getApplication();
        String[] modes = context.getResources().getStringArray(R.array.mms_creation_mode_values);
        return modes[1].equalsIgnoreCase(getPrefs(context).getString("pref_key_mms_creation_mode", modes[modes.length - 1]));
    }

    public static void showConversionNotice(Activity activity) {
        showNotice(activity, R.string.restricted_attach_title, R.string.restricted_attach_message_warning);
    }

    public static void showAttachmentBlockedMessage() {
        Toast.makeText(MmsApp.getApplication(), R.string.restricted_attach_message_restricted, Toast.LENGTH_SHORT).show();
    }

    /** DRM content that may not be passed on. */
    public static boolean isUriBlocked(Context context, Uri uri) {
        return uri != null && !DrmUtils.hasDrmRights(uri, android.drm.DrmStore.Action.TRANSFER);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The Play Store is needed to rate the app. */
    public static boolean isEncourageUsSupported(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    public static void openEncourageUs(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            showToastMessage(activity.getString(R.string.activity_not_found));
        }
    }

    public static boolean isLocationPickerSupported(Context context) {
        return new Intent(Intent.ACTION_PICK).setType("vnd.android.cursor.item/location")
                .resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isCellBroadcastEnabled() {
        return new Intent().setClassName("com.android.cellbroadcastreceiver",
                "com.android.cellbroadcastreceiver.CellBroadcastListActivity")
                .resolveActivity(MmsApp.getApplication().getPackageManager()) != null;
    }

    /** The label of the contacts app, or null when none is installed. */
    public static String getContactsAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(createAddContactIntent(""), 0);
        return info == null ? null : String.valueOf(info.loadLabel(pm));
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Inserts a smiley or text template at the cursor of the editor the user writes in. */
    public static void setViewText(View view, String text) {
        if (view instanceof ComposerItemLayout) {
            ((ComposerItemLayout) view).insertText(text);
        } else if (view instanceof EditText) {
            ((EditText) view).getText().insert(Math.max(0, ((EditText) view).getSelectionStart()), text);
        }
    }

    public static void clearNotifications() {
        // 123 is the id of the new-message notification.
        TransactionHelper.cancelNotification(MmsApp.getApplication(), 123);
    }

    /** Clears the checked rows of a list. */
    public static void clearListSelection(Collection<Long> threadIds, ListView listView) {
        if (listView != null) {
            listView.clearChoices();
            listView.invalidateViews();
        }
    }

    /** Reads the SIM state that the list shows for each message. */
    public static void initDefaults(Context context) {
        MmsConfig.refreshSimImsi2();
    }

    public static void startBackgroundTasks(Context context) {
        BusyStateManager.getInstance().refresh();
    }

    public static boolean hasDraftItem() {
        Cursor c = SqliteWrapper.query(MmsApp.getApplication(), MmsApp.getApplication().getContentResolver(),
                Telephony.MmsSms.CONTENT_DRAFT_URI, null, null, null, null);
        boolean hasDraft = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        return hasDraft;
    }

    // ---- ringtones; the second SIM keeps its own system setting ----

    private static String getRingtoneSetting(int phoneId) {
        return phoneId == 1 ? "notification_sound_2" : Settings.System.NOTIFICATION_SOUND;
    }

    public static String getRingtoneUri(Context context, int phoneId) {
        return Settings.System.getString(context.getContentResolver(), getRingtoneSetting(phoneId));
    }

    public static void setRingtoneUri(Context context, int phoneId, String uri) {
        Settings.System.putString(context.getContentResolver(), getRingtoneSetting(phoneId),
                TextUtils.isEmpty(uri) ? null : uri);
    }

    public static String getDefaultRingtoneUri(Context context) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
    }

    /** The second SIM starts with the ringtone of the first. */
    public static void checkExistNotification(Context context) {
        if (getRingtoneUri(context, 1) == null) {
            setRingtoneUri(context, 1, getRingtoneUri(context, 0));
        }
    }

    // ---- screens, contacts, calls and search ----

    public static Class<?> getComposeActivityClass(Context context) {
        return isEzMode(context) ? EzModeComposeMessageActivity.class : ComposeMessageActivity.class;
    }

    /** The phone list; it hands over to the pad list itself on a large screen. */
    public static Class<?> getConversationListClass(Context context) {
        return ConversationList.class;
    }

    public static Intent buildSearchIntent(String query) {
        return new Intent(Intent.ACTION_SEARCH).setClass(MmsApp.getApplication(), FilterSearchActivity.class)
                .putExtra(SearchManager.QUERY, query);
    }

    /** Offers to add the address to a new or an existing contact. */
    public static Intent createAddContactIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(Mms.isEmailAddress(address) ? ContactsContract.Intents.Insert.EMAIL
                : ContactsContract.Intents.Insert.PHONE, address);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    /** Creates a new contact with the address. */
    public static Intent createInsertContactIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(Mms.isEmailAddress(address) ? ContactsContract.Intents.Insert.EMAIL
                : ContactsContract.Intents.Insert.PHONE, address);
        return intent;
    }

    public static Intent createViewContactIntent(Contact contact) {
        Intent intent = new Intent(Intent.ACTION_VIEW, contact.getUri());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    public static Intent createCallIntent(String number) {
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MmsLog.w(TAG, "No activity for " + intent);
            showToastMessage(context.getString(R.string.later_action_no_apps));
        }
    }

    /** A known contact is shown, an unknown address is offered for adding (in EZ mode by a dialog). */
    public static void viewContact(Contact contact, Context context) {
        if (contact.existsInDatabase()) {
            startActivity(context, createViewContactIntent(contact));
        } else if (isEzMode(context) && context instanceof Activity) {
            new EzModeQuickContactsDialogFragment(contact).show(((Activity) context).getFragmentManager(), TAG);
        } else {
            startActivity(context, createAddContactIntent(contact.getNumber()));
        }
    }

    public static void addToContacts(final Context context, final ArrayList<String> numbers) {
        if (numbers.size() == 1) {
            startActivity(context, createAddContactIntent(numbers.get(0)));
        } else {
            new AlertDialog.Builder(context).setTitle(R.string.menu_add_to_contacts)
                    .setItems(numbers.toArray(new String[numbers.size()]), (dialog, which) ->
                            startActivity(context, createAddContactIntent(numbers.get(which)))).show();
        }
    }

    public static ArrayList<HashMap<String, String>> buildRecipientList(ArrayList<HashMap<String, String>> list,
            ContactList recipients) {
        for (Contact contact : recipients) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("title", contact.getName());
            item.put("value", contact.getNumber());
            list.add(item);
        }
        return list;
    }

    /** Lists the recipients; the picked one gets a new message of its own. */
    public static void showSendToDialog(String title, ArrayList<HashMap<String, String>> items, Context context) {
        SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.simple_list_item_2,
                new String[] { "title", "value" }, new int[] { android.R.id.text1, android.R.id.text2 });
        new AlertDialog.Builder(context).setTitle(title).setCancelable(true)
                .setAdapter(adapter, new PresetSelectListener(adapter, context, items))
                .setOnCancelListener(new ListClearCancelListener(items)).show();
    }

    public static void applyPreset(Context context, String address) {
        Intent intent = new Intent(context, getComposeActivityClass(context));
        intent.putExtra("address", address);
        intent.putExtra("exit_on_sent", true);
        startActivity(context, intent);
    }

    // Editor text to restore when the recipient dialog is cancelled.
    public static String savedRecipients;
    // True while the recipient dialog writes into the editor.
    public static boolean addingRecipient;

    /** Lets the user correct a number before it goes into the recipients editor. */
    public static void addRecipient(Context context, RecipientsEditor editor, String number) {
        savedRecipients = editor.getText().toString();
        EditText input = new EditText(context);
        input.setText(number);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.adding_recipients).setView(input)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new RecipientOkListener(input, editor, context, dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new RecipientCancelListener(editor, dialog));
    }

    // ---- pickers and capture ----

    private static void startForResult(Object target, Intent intent, int requestCode) {
        if (target instanceof Fragment) {
            ((Fragment) target).startActivityForResult(intent, requestCode);
        } else {
            ((Activity) target).startActivityForResult(intent, requestCode);
        }
    }

    private static void startPicker(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            MmsLog.w(TAG, "No picker for " + intent);
            showToastMessage(activity.getString(R.string.activity_not_found));
        }
    }

    private static Intent getContentIntent(String type) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType(type);
    }

    public static void selectImage(Activity activity, int requestCode) {
        startPicker(activity, Intent.createChooser(getContentIntent("image/*"), null), requestCode);
    }

    public static void selectMultipleImages(Activity activity, int requestCode) {
        startPicker(activity, getContentIntent("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), requestCode);
    }

    public static void selectImageOrVideo(Activity activity, int requestCode) {
        startPicker(activity, getContentIntent("*/*").putExtra(Intent.EXTRA_MIME_TYPES,
                new String[] { "image/*", "video/*" }), requestCode);
    }

    public static void selectVideo(Activity activity, int requestCode) {
        startPicker(activity, Intent.createChooser(getContentIntent("video/*")
                .putExtra(Intent.EXTRA_LOCAL_ONLY, true), null), requestCode);
    }

    public static void selectFile(Activity activity, int requestCode) {
        startPicker(activity, getContentIntent("*/*"), requestCode);
    }

    public static void selectAudio(Activity activity, int requestCode) {
        startPicker(activity, new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, false)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.getString(R.string.select_audio)), requestCode);
    }

    /** Picks a contact; it is attached as a vCard. */
    public static void selectContact(Activity activity, int requestCode) {
        startPicker(activity, new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode);
    }

    /** Picks a calendar event; the calendar returns it as a vCalendar. */
    public static void pickVCalendar(Activity activity, int requestCode) {
        startPicker(activity, new Intent(Intent.ACTION_SEARCH).putExtra("mms", true)
                .setClassName("com.teltario.calendar", "com.android.calendar.SearchActivity"), requestCode);
    }

    /** Picks recipients; without the phone picker the generic one answers the second code. */
    public static void launchContactPicker(Object target, int requestCode, int compatibleRequestCode) {
        try {
            startForResult(target, new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI), requestCode);
        } catch (ActivityNotFoundException e) {
            try {
                startForResult(target, getContentIntent(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
                        compatibleRequestCode);
            } catch (ActivityNotFoundException e2) {
                showToastMessage(MmsApp.getApplication().getString(R.string.activity_not_found));
            }
        }
    }

    /** The camera writes the picture into the scrap file. */
    public static void capturePicture(Activity activity, int requestCode) {
        startPicker(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.SCRAP_CONTENT_URI)
                .putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) MmsConfig.getMaxMessageSize()), requestCode);
    }

    /** Records a low-quality video into the scrap file, within the bytes left in the message. */
    public static void recordVideo(Activity activity, int requestCode, long sizeLimit) {
        // A leftover capture would count against the new one's size.
        new File(TempFileProvider.getScrapPath(activity)).delete();
        startPicker(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                .putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit)
                .putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.SCRAP_CONTENT_URI), requestCode);
    }

    public static void recordSound(Activity activity, int requestCode, long sizeLimit) {
        startPicker(activity, new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                .putExtra("android.provider.MediaStore.extra.MAX_BYTES", sizeLimit), requestCode);
    }

    // ---- attachments ----

    /** Reports a failed attachment on the UI thread; results of 0 or more are successes. */
    public static void handleAttachmentResult(Activity activity, int result, int mediaTypeStringId) {
        if (result < 0) {
            activity.runOnUiThread(new AddAttachmentErrorRunnable(activity, mediaTypeStringId, result));
        }
    }

    /** Adds an attachment that waited for the slideshow to be built, on the given slide. */
    public static void addAttachment(ComposeMessageActivity activity, PendingAttachment pending, int page) {
        String type = pending.mimeType == null ? "" : pending.mimeType;
        int kind = type.startsWith("image/") ? 1 : type.startsWith("video/") ? 2 : type.startsWith("audio/") ? 3 : 0;
        if (kind > 0) {
            handleAttachmentResult(activity, activity.mWorkingMessage.setAttachmentAt(kind, pending.uri, pending.append, page),
                    kind == 1 ? R.string.type_picture : kind == 2 ? R.string.type_video : R.string.type_audio);
        }
    }

    /** Codes of the attachment menu entries that the message can take no more of. */
    public static HashSet<Integer> getAvailableAttachmentTypes(WorkingMessage message) {
        HashSet<Integer> remove = new HashSet<Integer>();
        if (message.hasVCardAttachment()) {
            remove.add(7);
            remove.add(11);
        }
        if (message.hasVCalendarAttachment()) {
            remove.add(8);
        }
        return remove;
    }

    /** Attaches an image; one too large is shrunk first and handed to the listener. */
    public static void addImageAttachment(final Activity activity, Uri uri, boolean append, int page,
            WorkingMessage message, Handler handler, PartActionListener listener) {
        int result = message.setAttachmentAt(1, uri, append, page);
        if (result == -2 || result == -4) {
            SlideshowModel slideshow = message.getSlideshow();
            resizeImage(activity, uri, handler, listener, append,
                    slideshow == null ? 0 : slideshow.getTotalSize(), page,
                    () -> Toast.makeText(activity, R.string.compressing, Toast.LENGTH_SHORT).show());
        } else {
            handleAttachmentResult(activity, result, R.string.type_picture);
        }
    }

    /**
     * Shrinks the image on a worker thread to the room left in the message and passes the part,
     * null on failure, to the listener on the handler's thread. showProgress runs if it takes
     * longer than 200 ms.
     */
    public static void resizeImage(final Context context, final Uri uri, final Handler handler,
            final PartActionListener listener, final boolean append, final int currentMessageSize,
            final int page, final Runnable showProgress) {
        if (showProgress != null) {
            handler.postDelayed(showProgress, 200);
        }
        new Thread(() -> {
            PduPart part = null;
            try {
                UriImage image = new UriImage(context, uri);
                int width = MmsConfig.getMaxImageWidth();
                int height = MmsConfig.getMaxImageHeight();
                // Portrait images get the limits the other way round.
                if (image.getHeight() > image.getWidth()) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
                part = image.getResizedImageAsPart(width, height,
                        MmsConfig.getMaxMessageSize() - Math.max(currentMessageSize, 5000));
            } catch (Exception e) {
                MmsLog.e(TAG, "resizeImage failed: " + uri, e);
            } finally {
                if (showProgress != null) {
                    handler.removeCallbacks(showProgress);
                }
            }
            final PduPart resized = part;
            handler.post(() -> listener.onPartAction(resized, append, page));
        }, "MessageUtils.resizeImage").start();
    }

    public static boolean isVCardPduType(PduPart part) {
        return ContentType.TEXT_VCARD.equalsIgnoreCase(new String(part.getContentType()));
    }

    /** A vCard part, shown as a SlideElement. */
    public static boolean isSlideElementPart(PduPart part) {
        return isVCardPduType(part);
    }

    /** A vCalendar part, shown as a SlideMedia. */
    public static boolean isMediaPart(PduPart part) {
        return ContentType.TEXT_VCALENDAR.equalsIgnoreCase(new String(part.getContentType()));
    }

    /** 0 text, 1 image, 2 video, 3 audio, 4 several slides. */
    public static int getMediaTypeFor(SlideshowModel slideshow) {
        if (slideshow == null || slideshow.size() == 0) {
            return 0;
        }
        if (slideshow.size() > 1) {
            return 4;
        }
        SlideModel slide = slideshow.getSlide(0);
        return slide.hasImage() ? 1 : slide.hasVideo() ? 2 : slide.hasAudio() ? 3 : 0;
    }

    /** Copies a part into the downloads folder; returns the path, or null on failure. */
    public static String copyPartToFile(PduPart part, String name) {
        String type = new String(part.getContentType());
        String fileName = part.getFilename() != null ? new String(part.getFilename())
                : name + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                new File(fileName).getName());
        try {
            file.getParentFile().mkdirs();
            InputStream in = MmsApp.getApplication().getContentResolver().openInputStream(part.getDataUri());
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            return file.getPath();
        } catch (Exception e) {
            MmsLog.e(TAG, "copyPartToFile failed: " + fileName, e);
            return null;
        }
    }

    public static String getTextFromUri(Uri uri) {
        try {
            InputStream in = MmsApp.getApplication().getContentResolver().openInputStream(uri);
            try {
                return new String(in.readAllBytes(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            MmsLog.e(TAG, "getTextFromUri failed: " + uri, e);
            return null;
        }
    }

    /**
     * Writes vCards into a file and hands it to the contacts app, which imports them, as a content
     * uri. The file's own uri is returned.
     */
    public static Uri writeVCardFile(Context context, CharSequence vCards) {
        File file = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".vcf");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(vCards.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            MmsLog.e(TAG, "writeVCardFile failed", e);
            return null;
        }
        startActivity(context, new Intent(Intent.ACTION_VIEW).setDataAndType(TempFileProvider.getCacheFileUri(file),
                "text/x-vcard").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        return Uri.fromFile(file);
    }

    /** directory is the external cache, where the file is served from. */
    public static void shareFile(Activity activity, String directory, String title, String text, String extension) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_STREAM, TempFileProvider.getCacheFileUri(new File(directory, title + extension)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(activity, Intent.createChooser(intent, title));
    }

    // ---- viewing messages ----

    public static void viewMedia(Activity activity, MediaModel media) {
        startActivity(activity, new Intent(Intent.ACTION_VIEW).setDataAndType(media.getUri(), media.getContentType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    public static void viewSimpleSlideshow(Activity activity, SlideshowModel slideshow) {
        SlideModel slide = slideshow.getSlide(0);
        viewMedia(activity, slide.hasImage() ? slide.getImage() : slide.hasVideo() ? slide.getVideo() : slide.getAudio());
    }

    private static void viewMessage(Activity activity, Uri messageUri, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW).setDataAndType(messageUri,
                    ContentType.MULTIPART_RELATED).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), requestCode);
        } catch (ActivityNotFoundException e) {
            showToastMessage(activity.getString(R.string.activity_not_found));
        }
    }

    /** Shows a saved message; a single picture or video opens in its viewer. */
    public static void viewSlideshow(Activity activity, Uri messageUri, SlideshowModel slideshow, int requestCode) {
        if (slideshow != null && slideshow.isSimple()) {
            viewSimpleSlideshow(activity, slideshow);
        } else {
            viewMessage(activity, messageUri, requestCode);
        }
    }

    /** Saves the edited slides into the message first. */
    public static void viewSlideshow(final Activity activity, final Uri messageUri, final SlideshowModel slideshow,
            ProgressDialogController controller) {
        if (slideshow == null || slideshow.isSimple()) {
            viewSlideshow(activity, messageUri, slideshow, -1);
        } else {
            controller.runWithProgress(() -> persistParts(activity, messageUri, slideshow),
                    () -> viewMessage(activity, messageUri, -1), R.string.building_slideshow_title);
        }
    }

    private static void persistParts(Context context, Uri messageUri, SlideshowModel slideshow) {
        try {
            PduBody body = slideshow.toPduBody();
            if (isPrivateUri(messageUri)) {
                MessageMoveHelper.getInstance(context).updateParts(messageUri, body, null);
            } else {
                PduPersister.getPduPersister(context).updateParts(messageUri, body, null);
            }
            slideshow.syncFromBody(body);
        } catch (Exception e) {
            MmsLog.e(TAG, "persistParts failed: " + messageUri, e);
        }
    }

    public static void persistSlideshow(final Activity activity, final Uri messageUri, final SlideshowModel slideshow,
            ProgressDialogController controller) {
        controller.runWithProgress(() -> persistParts(activity, messageUri, slideshow), null,
                R.string.building_slideshow_title);
    }

    public static void showMessageDetails(Activity activity, Uri messageUri, SlideshowModel slideshow,
            ProgressDialogController controller) {
        Intent intent = new Intent(activity, MessageDetailsActivity.class);
        intent.putExtra("message_id", ContentUris.parseId(messageUri));
        intent.putExtra("message_type", "sms".equals(messageUri.getAuthority())
                || messageUri.getPath().startsWith("/sms") ? "sms" : "mms");
        intent.putExtra("private", isPrivateUri(messageUri));
        activity.startActivity(intent);
    }

    /** The parts of an MMS with the given content type. */
    private static ArrayList<Uri> findParts(Context context, Uri messageUri, String contentType) {
        ArrayList<Uri> parts = new ArrayList<Uri>();
        Uri mms = isPrivateUri(messageUri) ? PRIVATE_MMS_URI : Mms.CONTENT_URI;
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                Uri.withAppendedPath(mms, ContentUris.parseId(messageUri) + "/part"),
                new String[] { Mms.Part._ID }, Mms.Part.CONTENT_TYPE + "=?", new String[] { contentType }, null);
        if (c != null) {
            while (c.moveToNext()) {
                parts.add(Uri.withAppendedPath(mms, "part/" + c.getLong(0)));
            }
            c.close();
        }
        return parts;
    }

    /** Opens the vCalendar of an MMS in the calendar. */
    public static void addToCalendar(Activity activity, Uri messageUri, SlideshowModel slideshow,
            ProgressDialogController controller) {
        for (Uri part : findParts(activity, messageUri, ContentType.TEXT_VCALENDAR)) {
            startActivity(activity, new Intent(Intent.ACTION_VIEW).setDataAndType(part, ContentType.TEXT_VCALENDAR)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            return;
        }
    }

    /** Opens the vCards of an MMS in the vCard screen, or its vCalendar in the calendar. */
    public static void openMessageItem(Context context, MessageItem item, boolean vCard) {
        if (!vCard && context instanceof Activity) {
            addToCalendar((Activity) context, item.getUri(), null, null);
            return;
        }
        ArrayList<String> cards = new ArrayList<String>();
        for (Uri part : findParts(context, item.getUri(), ContentType.TEXT_VCARD)) {
            cards.add(getTextFromUri(part));
        }
        startActivity(context, new Intent(context, VCardDetailActivity.class).putStringArrayListExtra("vCard", cards));
    }

    public static void viewMessageItem(Context context, MessageItem item) {
        if (context instanceof Activity) {
            viewSlideshow((Activity) context, item.getUri(), item.slideshow, -1);
        }
    }

    // ---- message text and details ----

    /** The text of a message, as forwarded. */
    public static String getMessageBody(Context context, MessageItem item) {
        if (item.isMms()) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; item.slideshow != null && i < item.slideshow.size(); i++) {
                SlideModel slide = item.slideshow.getSlide(i);
                if (slide.hasText()) {
                    text.append(slide.getText().getText());
                }
            }
            return text.toString();
        }
        return queryString(context, item.getUri(), Sms.BODY);
    }

    private static String queryString(Context context, Uri uri, String column) {
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(), uri, new String[] { column },
                null, null, null);
        String value = null;
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getString(0);
            }
            c.close();
        }
        return value;
    }

    public static String getMessageAddress(Context context, long messageId) {
        return queryString(context, ContentUris.withAppendedId(Sms.CONTENT_URI, messageId), Sms.ADDRESS);
    }

    /** Type, address, date, SIM or size, and status of a message, one per line. */
    public static String getMessageDetails(Context context, MessageItem item) {
        boolean mms = item.isMms();
        boolean outgoing = mms ? item.boxType == Mms.MESSAGE_BOX_SENT || item.boxType == Mms.MESSAGE_BOX_OUTBOX
                : Sms.isOutgoingFolder(item.boxType);
        String address = !mms ? item.mAddress : outgoing
                ? AddressUtils.getRecipientContacts(context, item.getUri()).serialize()
                : AddressUtils.getSenderAddress(context, item.getUri());
        StringBuilder details = new StringBuilder();
        details.append(context.getString(R.string.message_type_label))
                .append(context.getString(mms ? R.string.multimedia_message : R.string.text_message));
        details.append('\n').append(context.getString(outgoing ? R.string.to_label : R.string.from_label)).append(address);
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(), item.getUri(),
                mms ? new String[] { Mms.DATE, Mms.MESSAGE_SIZE } : sSmsDetailsProjection, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                details.append('\n').append(context.getString(outgoing ? R.string.sent_label : R.string.received_label))
                        .append(formatTimeStamp(context, c.getLong(0) * (mms ? 1000L : 1L), true));
                if (mms) {
                    details.append('\n').append(context.getString(R.string.message_size_label))
                            .append(formatSize(c.getLong(1))).append(getKbSuffix());
                } else if (c.getColumnIndex("sub_id") >= 0) {
                    details.append('\n').append(context.getString(R.string.sim_label))
                            .append(getSubscriberLabel(context, c.getLong(c.getColumnIndex("sub_id"))));
                }
            }
            c.close();
        }
        if (mms && !TextUtils.isEmpty(item.mBody)) {
            details.append('\n').append(item.mBody);
        } else if (!mms && item.mDeliveryStatus != MessageItem.DeliveryStatus.NONE) {
            details.append('\n').append(context.getString(R.string.status_label)).append(context.getString(
                    item.mDeliveryStatus == MessageItem.DeliveryStatus.FAILED ? R.string.status_failed
                    : item.mDeliveryStatus == MessageItem.DeliveryStatus.PENDING ? R.string.status_pending
                    : R.string.status_received));
        }
        return details.toString();
    }

    /** Links found in a message, as menu entries that open them. */
    public static ArrayList<Intent> addIntentMenuItems(Context context, ArrayList<String> items,
            ArrayList<Integer> actions, MessageItem item, int actionId) {
        ArrayList<Intent> intents = new ArrayList<Intent>();
        String body = getMessageBody(context, item);
        SpannableString text = new SpannableString(body == null ? "" : body);
        Linkify.addLinks(text, Linkify.ALL);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            items.add(span.getURL());
            actions.add(actionId);
            intents.add(new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL())));
        }
        return intents;
    }

    // ---- threads ----

    public static void handleReadReport(Context context, Collection<Long> threadIds, int status, Runnable callback) {
        new Thread(new ReadReportRunnable2(callback, context, threadIds, status), "handleReadReport").start();
    }

    public static boolean isReadReportDialogShowing() {
        return sReadReportDialogShown;
    }

    public static void setReadReportDialogShown(boolean shown) {
        sReadReportDialogShown = shown;
    }

    public static void showReadReportDialog(Context context, DialogInterface.OnClickListener send,
            DialogInterface.OnClickListener skip, DialogInterface.OnCancelListener cancel) {
        new AlertDialog.Builder(context).setTitle(R.string.confirm_dialog_title)
                .setMessage(R.string.message_send_read_report).setPositiveButton(R.string.yes, send)
                .setNegativeButton(R.string.no, skip).setOnCancelListener(cancel).show();
    }

    /** Marks the threads read once the read reports are dealt with. */
    public static void markThreadsAsRead(final Context context, final ArrayList<Long> threadIds, int status,
            final Runnable callback) {
        handleReadReport(context, threadIds, status, () -> new Thread(() -> {
            ContentValues values = new ContentValues(2);
            values.put(Sms.READ, 1);
            values.put(Sms.SEEN, 1);
            for (long threadId : threadIds) {
                String[] args = new String[] { String.valueOf(threadId) };
                SqliteWrapper.update(context, context.getContentResolver(), Sms.CONTENT_URI, values, "thread_id=?", args);
                SqliteWrapper.update(context, context.getContentResolver(), Mms.CONTENT_URI, values, "thread_id=?", args);
            }
            if (callback != null) {
                callback.run();
            }
        }).start());
    }

    /** Takes the threads matching the selection off the quick reply's unhandled messages. */
    public static void deleteBySelection(String selection) {
        Context context = MmsApp.getApplication();
        ContentValues values = new ContentValues(1);
        values.put(Sms.SEEN, 1);
        SqliteWrapper.update(context, context.getContentResolver(), Sms.CONTENT_URI, values, selection, null);
    }

    /** Deletes the drafts of the given threads, as the draft list does. */
    public static void deleteThreads(Collection<Long> threadIds, Context context, boolean isPrivate) {
        ContentResolver resolver = context.getContentResolver();
        for (long threadId : threadIds) {
            String[] args = new String[] { String.valueOf(threadId) };
            SqliteWrapper.delete(context, resolver, isPrivate ? PRIVATE_SMS_URI : Sms.CONTENT_URI,
                    "thread_id=? AND type=" + Sms.MESSAGE_TYPE_DRAFT, args);
            SqliteWrapper.delete(context, resolver, isPrivate ? PRIVATE_MMS_DRAFT_URI : Mms.Draft.CONTENT_URI,
                    "thread_id=?", args);
        }
    }

    /** Tells the lists that these threads changed after a restore. */
    public static void updateThreadCounts(Context context, int type, ArrayList<Long> threadIds) {
        for (long threadId : threadIds) {
            context.getContentResolver().notifyChange(ContentUris.withAppendedId(Threads.CONTENT_URI, threadId), null);
        }
    }

    public static ContentProviderResult[] applyOperations(ArrayList<ContentProviderOperation> operations,
            Context context, Uri uri) {
        try {
            return context.getContentResolver().applyBatch(uri.getAuthority(), operations);
        } catch (Exception e) {
            MmsLog.e(TAG, "applyOperations failed", e);
            return null;
        }
    }

    // ---- dialogs and toasts ----

    public static void showToastMessage(String message) {
        Toast.makeText(MmsApp.getApplication(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showTextLimitToast(Context context) {
        Toast.makeText(context, R.string.exceed_message_size_limitation, Toast.LENGTH_SHORT).show();
    }

    public static void showPluralsMessage(int pluralsId, int count) {
        showToastMessage(MmsApp.getApplication().getResources().getQuantityString(pluralsId, count, count));
    }

    public static void notifyBackupComplete(Context context, String folder, String fileName, String tag, String note) {
        MmsLog.d(TAG, tag + "saved " + folder + "/" + fileName + note);
        Toast.makeText(context, context.getString(R.string.backup_file_saved) + " " + new File(folder, fileName),
                Toast.LENGTH_LONG).show();
    }

    /** A yes/no question. */
    public static AlertDialog createConfirmDialog(Context context, String message,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        return new AlertDialog.Builder(context).setTitle(R.string.confirm_dialog_title).setMessage(message)
                .setPositiveButton(R.string.yes, ok).setNegativeButton(R.string.no, cancel).create();
    }

    public static AlertDialog showErrorDialog(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
                .setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showDiscardDraftConfirmDialog(Activity activity, DialogInterface.OnClickListener discard,
            DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(activity).setTitle(R.string.discard_message).setMessage(R.string.discard_message_reason)
                .setPositiveButton(R.string.yes, discard).setNegativeButton(R.string.no, cancel).show();
    }

    // The notice on screen, dismissed by cleanup() before its activity goes.
    private static AlertDialog sNotice;

    private static void showNotice(Activity activity, int title, int message, Object... args) {
        if (!isActivityFinishing(activity)) {
            sNotice = new AlertDialog.Builder(activity).setTitle(title).setMessage(activity.getString(message, args))
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public static void cleanup() {
        if (sNotice != null && sNotice.isShowing()) {
            sNotice.dismiss();
        }
        sNotice = null;
    }

    public static AlertDialog.Builder createNoDataConnectionDialog(Activity activity, int slot, boolean sending) {
        return new AlertDialog.Builder(activity).setTitle(R.string.no_data_connection_title)
                .setMessage(activity.getString(sending ? R.string.no_data_connection_message_1 : R.string.no_data_connection_message_2, slot + 1))
                .setNegativeButton(R.string.no, null);
    }

    public static void showNoSwapInCallingDialog(Activity activity) {
        showNotice(activity, R.string.no_data_connection_title, R.string.no_data_connection_message_3, 2 - getDefaultDataPhoneId());
    }

    public static void showManualSwapDialog(Activity activity) {
        showNotice(activity, R.string.no_data_connection_title, R.string.dialog_switch_sim_to_send_message, getDefaultDataPhoneId() + 1, 2 - getDefaultDataPhoneId());
    }

    public static void showAutoSwapDialog(Activity activity) {
        showNotice(activity, R.string.no_data_connection_title, R.string.no_data_connection_message_2, 2 - getDefaultDataPhoneId());
    }

    public static void showOperatorDataDialog(Activity activity) {
        showNotice(activity, R.string.no_data_connection_title, R.string.dsds_turn_on_mobile_data);
    }

    public static void showDataDisabledDialog(Activity activity) {
        showNotice(activity, R.string.no_data_connection_title, R.string.dsds_mobile_data_disabled);
    }

    public static void showDataRestrictedDialog(Activity activity) {
        showNotice(activity, R.string.no_data_connection_title, R.string.setting_or_off_mms_first, getDefaultDataPhoneId() + 1);
    }

    public static void showSimLockedDialog(Activity activity, int slot) {
        showNotice(activity, R.string.no_sim_card, R.string.sim_unavailable_mms_notice, slot + 1, 2 - slot);
    }

    /** Asks to become the default SMS app; BaseActivity takes the answer as request 99. */
    public static void showDefaultSmsDialog(Activity activity) {
        activity.startActivityForResult(MmsConfig.createDefaultSmsIntent(), 99);
    }

    /** In China the user is told once that messages may cost money. */
    public static void initCTADialog(Activity activity) {
        if (!"CN".equals(MmsConfig.getSku())
                || getPrefs(activity).getBoolean("pref_key_show_cta_message", false)) {
            return;
        }
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(R.string.do_not_show_again);
        new AlertDialog.Builder(activity).setTitle(R.string.app_label).setMessage(R.string.cta_message)
                .setView(checkBox).setCancelable(false)
                .setPositiveButton(R.string.yes, new CtaCheckListener(checkBox))
                .setNegativeButton(R.string.no, new ClearDialogListener(activity)).show();
    }

    /** Declining the notice closes the app. */
    public static void onDialogConfirmed(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
