/*
 * Process-wide holder for MMS download policy: whether incoming MMS is retrieved automatically for
 * each SIM slot, the maximum message size, and how a notification's download status is written
 * back. init must run before getInstance. The constructor registers DownloadPrefsListener and
 * ServiceStateReceiver, which rewrite autoDownload and autoDownload2 under the instance lock.
 * Roaming comes from a comma-separated system property indexed by slot. The retrieval decision
 * combines the auto-retrieval preference, a global allowance and the roaming preference. Toasts
 * are posted through a Handler on the thread that created the manager.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemProperties;
import android.preference.PreferenceManager;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.ui.MessageUtils;
import com.teltario.message.R;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduPersister;

public class MmsDownloadManager {
    /**
     * Set by init and also used as the lock object by the listeners; it is null until init runs.
     */
    static MmsDownloadManager instance;

    final Context mContext;
    private final Handler mHandler;
    final SharedPreferences preferences;
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private final BroadcastReceiver receiver;

    /**
     * Cached retrieval decisions for slot 0 and slot 1, read by updateDownloadStatus and
     * isAutoDownload.
     */
    boolean autoDownload;
    boolean autoDownload2;

    private MmsDownloadManager(Context context) {
        prefListener = new DownloadPrefsListener(this);
        receiver = new ServiceStateReceiver(this);

        mContext = context;
        // Bound to the creating thread's looper, so init must run on a thread that has a looper.
        mHandler = new Handler();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(prefListener);
        context.registerReceiver(receiver, new IntentFilter("android.intent.action.SERVICE_STATE"));
        autoDownload = isAutoRetrieveEnabled(
                preferences, mContext);
        autoDownload2 = isAutoRetrieveForSim(preferences, 1, mContext);
        int maxMessageSize = readMaxMessageSize(preferences);
        MmsConfig.setMaxMessageSize(maxMessageSize);
        MmsLog.verbose("DownloadManager", "mAutoDownload ------> " + autoDownload);
        MmsLog.verbose("DownloadManager", "mAutoDownload_2 ------> " + autoDownload2);
    }

    /**
     * Loads the notification PDU and formats the failure text from its subject and its sender's
     * contact name. Localized no-subject and unknown-sender strings are used when either value is
     * absent.
     */
    public final String buildFailureNotification(final Uri uri) throws MmsException {
        final NotificationInd ind = (NotificationInd) PduPersister.getPduPersister(
                mContext).load(uri);
        // Using an attractive form of the subject
        final EncodedStringValue subj = ind.getSubject();
        final String msgSubject = subj != null ? subj.getString() :
            mContext.getString(R.string.no_subject);

        // Using pretty formatted sender address
        final EncodedStringValue from = ind.getFrom();
        final String fromAddress = from != null ? Contact.get(
                from.getString(), false).getName()
                : mContext.getString(R.string.unknown_sender);

        return mContext.getString(R.string.dl_failure_notification, msgSubject, fromAddress);
    }

    /**
     * The preference holds the size as text in KB units, with a default of 300. With the option
     * enabled and a unit size U, "600" gives 600*U, and unparseable text logs an error and falls
     * back to 300*U. With the option disabled, the current configured size is returned unchanged.
     */
    static int readMaxMessageSize(SharedPreferences preferences) {
        String maxMessageSizeState = preferences.getString(
                "pref_key_mms_max_size", "300");

        MmsLog.verbose("DownloadManager", "getMaxMessageSizeState -> " + maxMessageSizeState);

        int maxMessageSize = MmsConfig.getMaxMessageSize();

        if (MmsConfig.isEnableMmsMaxSizeOption()) {
            try {
                maxMessageSize = Integer.valueOf(maxMessageSizeState) * MmsConfig.getMmsUnitKbSize();
            } catch (Exception e) {
                MmsLog.error("DownloadManager", "setting preference contain non-integer value! ");
                e.printStackTrace();
                maxMessageSize = MmsConfig.getMmsUnitKbSize() * 300;
            }
        }

        return maxMessageSize;
    }

    /**
     * Read current roaming state
     */
    static boolean isAutoRetrieveForSim(
                SharedPreferences preferences, int slotId, Context context) {
        // Roaming is read for the given slot from the system property.
        boolean roaming = isRoamingSim(slotId);

        return shouldAutoRetrieve(preferences, roaming, slotId, context);
    }

    /**
     * Read current roaming state
     */
    static boolean isAutoRetrieveEnabled(
                SharedPreferences preferences,
                Context context) {
        boolean roaming = isRoaming();

        return shouldAutoRetrieveDefault(preferences, roaming, context);
    }

    /**
     * Slot 1 reads the _2 keys, and any other slot reads the unsuffixed keys. Under the ATT sku,
     * the stored auto-retrieval preference is returned as is, ignoring roaming and the global
     * allowance. Otherwise the result is true only when retrieval is enabled and allowed, and the
     * device is either not roaming or has roaming retrieval on. For example, enabled, allowed and
     * roaming with the roaming preference off gives false.
     */
    static boolean shouldAutoRetrieve(
                SharedPreferences preferences, boolean roaming, int slotId, Context context) {
        boolean retrieveEnabled =
                preferences.getBoolean(
                        slotId == 1 ?
                                "pref_key_mms_auto_retrieval_2" : "pref_key_mms_auto_retrieval", true);

        boolean autoRetrieveAllowed = MessageUtils.isAutoRetrieveAllowed(context);

        MmsLog.verbose("DownloadManager",
                "auto download without roaming -> "+retrieveEnabled);
        if (MmsConfig.isATTSku()) {
            MmsLog.verbose("DownloadManager",
                    "skip checking roaming auto-retrieve option in ATT sku");
        } else {
            if (retrieveEnabled && autoRetrieveAllowed) {
                boolean retrieveDuringRoaming = preferences.getBoolean(
                        slotId == 1 ?
                                "pref_key_mms_retrieval_during_roaming_2"
                                : "pref_key_mms_retrieval_during_roaming", false);
                MmsLog.verbose("DownloadManager",
                        "auto download during roaming -> " + retrieveDuringRoaming);
                if (!roaming || retrieveDuringRoaming) {
                    return true;
                }
            }
            retrieveEnabled = false;
        }
        return retrieveEnabled;
    }

    /**
     * Same rules as shouldAutoRetrieve, but always on the unsuffixed slot 0 keys.
     */
    static boolean shouldAutoRetrieveDefault(
                SharedPreferences preferences,
                boolean roaming, Context context) {
        boolean retrieveEnabled =
                preferences.getBoolean(
                        "pref_key_mms_auto_retrieval", true);

        boolean autoRetrieveAllowed = MessageUtils.isAutoRetrieveAllowed(context);

        MmsLog.verbose("DownloadManager",
                "auto download without roaming -> " + retrieveEnabled);
        if (MmsConfig.isATTSku()) {
            MmsLog.verbose("DownloadManager",
                    "skip checking roaming auto-retrieve option in ATT sku");
        } else {
            if (retrieveEnabled && autoRetrieveAllowed) {
                boolean retrieveDuringRoaming = preferences.getBoolean(
                        "pref_key_mms_retrieval_during_roaming", false);
                MmsLog.verbose("DownloadManager",
                        "auto download during roaming -> " + retrieveDuringRoaming);
                if (!roaming || retrieveDuringRoaming) {
                    return true;
                }
            }
            retrieveEnabled = false;
        }

        return retrieveEnabled;
    }

    static boolean isRoaming() {
        return isRoamingSim(0);
    }

    /**
     * The property is split on commas and indexed by slot, so "false,true" means slot 1 is
     * roaming. A missing property or a slot past the end of the list lands in the empty catch and
     * reads as not roaming.
     */
    static boolean isRoamingSim(int slotId) {
        boolean roaming = false;
        try {
            String isRoamingProperty = SystemProperties
                            .get("gsm.operator.isroaming", null);
            roaming = "true".equals(isRoamingProperty.split(",")[slotId]);
        } catch (Exception e) {
        }
        return roaming;
    }

    public static void init(Context context) {
        MmsLog.verbose("DownloadManager", "DownloadManager.init()");
        // A repeated init only logs a warning, then builds and stores a new instance.
        if (instance != null)
            MmsLog.warn("DownloadManager", "Already initialized.");
        instance = new MmsDownloadManager(context);
    }

    public static MmsDownloadManager getInstance() {
        // Throws IllegalStateException when called before init.
        if (instance == null)
            throw new IllegalStateException("Uninitialized.");
        return instance;
    }

    /**
     * Reads the size declared in the notification PDU, narrowed from long to int.
     */
    public int getMessageSize2(final Uri mmsUri) throws MmsException {
        NotificationInd ind = (NotificationInd) PduPersister.getPduPersister(mContext).load(mmsUri);
        return (int)ind.getMessageSize();
    }

    /**
     * Recomputes the decision from the current preferences and roaming state rather than the
     * cached flags; any id other than 1 is treated as slot 0.
     */
    public boolean isAutoDownloadEnabled(int subId) {
        return subId == 1 ? isAutoRetrieveForSim(
                preferences, 1, mContext) : isAutoRetrieveForSim(
                preferences, 0, mContext);
    }

    /**
     * The toast runs later, on the handler's thread.
     */
    public void postDownloadStatus(int subId) {
        mHandler.post(new ErrorCodeToast(this, subId));
    }

    public void updateDownloadStatus(final Uri uri, int status) {
        try {
            NotificationInd ind = (NotificationInd) PduPersister.getPduPersister(mContext).load(uri);
            // Expiry is in seconds, so the current time is divided by 1000. An expired
            // notification with status 129 shows a toast and has its row deleted, with no status
            // update.
            if (ind.getExpiry() < System.currentTimeMillis() / 1000L && status == 129) {
                mHandler.post(new ServiceNotFoundToast(this));
                SqliteWrapper.delete(mContext, mContext.getContentResolver(), uri, null, null);
                return;
            }
        } catch (MmsException e1) {
            MmsLog.error("DownloadManager", e1.getMessage(), e1);
            // When the PDU cannot be loaded, no status is written at all.
            return;
        }
        // Status 135 posts an error toast and is stored without bit 4.
        if(status == 135){
            mHandler.post(new UriErrorToast(this, uri));
        } else {
            // Bit 4 marks the download as deferred when auto download is off.
            if (MessageUtils.isMultiSimEnabled()) {
                // Multi-SIM devices check the flag for the message's own slot, and a slot other
                // than 0 or 1 leaves the status untouched. For example, status 128 with auto
                // download off for that slot is stored as 132.
                int subId = MessageUtils.getSubId(uri);
                if(subId == 0 && !autoDownload){
                    status = status | 4;
                }
                if(subId == 1 && !autoDownload2){
                    status = status | 4;
                }
            } else {
                if(!autoDownload){
                    status = status | 4;
                }
            }
        }

        // Only the st column is updated.
        ContentValues values = new ContentValues(1);
        values.put("st", status);

        SqliteWrapper.update(mContext, mContext.getContentResolver(), uri, values, null, null);
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }
}
