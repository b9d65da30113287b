package com.android.mms.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.model.SlideElement;
import com.android.mms.model.SlideMedia;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.AddressUtils;
import com.android.mms.util.ImsiCache;
import com.android.mms.util.MediaLoadCallback;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Wraps one SMS or MMS row; type decides which columns are read. Any other type throws
 * MmsException.
 */
public class MessageItem {

    public enum DeliveryStatus {
        NONE, INFO, FAILED, PENDING, RECEIVED, READ

    }

    static String TAG = "MessageItem";
    public static int NO_SIM_ID = -1;

    final Context mContext;
    DeliveryStatus deliveryStatus;
    Uri mMessageUri;
    final long messageId;
    final int boxType;
    final String type;
    String bodyText;
    String mAddress;
    boolean read;
    String contactName;
    long subId;
    String serviceCenter;
    int mmsMessageType;
    int priority;
    boolean locked;
    Pattern highlightPattern;
    boolean lastNeedsText;
    CharSequence cachedText;
    MediaLoadCallback mItemLoadedFuture;
    int mPhoneId;
    private String mImsi;

    SlideshowModel presentation;
    ArrayList<SlideElement> slideshows;
    ArrayList<SlideMedia> attachments;
    int loadState;

    int mErrorCode;

    MessageColumns columnIndexes;
    HashSet<OnItemLoadedListener> listeners = new HashSet<OnItemLoadedListener>();
    int statusFlags;
    int simIndex;
    String subscriberLabel;
    String subject;
    boolean isPrivate;
    long altSubId;
    long primarySubId;
    long groupId = 0;
    long threadId = -1;
    Cursor mCursor;

    MessageItem(Context context, String type, Cursor cursor, MessageColumns columnIndexes,
            Pattern highlight) throws MmsException {
        mContext = context;
        // columnIndexes must match this cursor's columns.
        messageId = cursor.getLong(columnIndexes.idColumn);
        highlightPattern = highlight;
        this.type = type;
        mCursor = cursor;
        this.columnIndexes = columnIndexes;
        isPrivate = ComposeUtils.isPrivateUri(cursor.getNotificationUri());

        try {
            // The thread id column is optional; when it is missing, threadId stays -1.
            threadId = cursor.getLong(cursor
                    .getColumnIndexOrThrow(Telephony.BaseMmsColumns.THREAD_ID));
        } catch (IllegalArgumentException ex) {}

        if ("sms".equals(type) || "sms/icc".equals(type)) {
            read = false;
            long status = cursor.getLong(columnIndexes.smsStatusColumn);
            // Set delivery status this message
            if ("sms/icc".equals(type)) {
                // for sim sms deliveryStatus initialize NONE.
                deliveryStatus = DeliveryStatus.NONE;
            } else if ("sms".equals(type)) {
                // Ordering follows the Telephony values: NONE is -1, COMPLETE 0, PENDING 32,
                // FAILED 64. For example, 64 gives FAILED, 32 PENDING and 0 RECEIVED.
                if (status == Telephony.Sms.STATUS_NONE) {
                    deliveryStatus = DeliveryStatus.NONE;
                } else if (status >= Telephony.Sms.STATUS_FAILED) {
                    deliveryStatus = DeliveryStatus.FAILED;
                } else if (status >= Telephony.Sms.STATUS_PENDING) {
                    deliveryStatus = DeliveryStatus.PENDING;
                } else {
                    deliveryStatus = DeliveryStatus.RECEIVED;
                }
            }

            mMessageUri = ContentUris.withAppendedId(isPrivate ? ComposeUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI,
                    messageId);

            boxType = cursor.getInt(columnIndexes.smsTypeColumn);
            mAddress = cursor.getString(columnIndexes.smsAddressColumn);

            // Outgoing boxes show the self label and skip the contact lookup.
            if (Telephony.Sms.isOutgoingFolder(boxType)) {
                contactName = context.getString(R.string.messagelist_sender_self);
            } else {
                contactName = Contact.get(mAddress, false).getName();
            }
            serviceCenter = cursor.getString(columnIndexes.smsServiceCenterColumn);
            if (MessageFeatures.isPhoneIdSupported()) {
                try {
                    // When the phone id column cannot be read, mPhoneId becomes -1.
                    mPhoneId = cursor.getInt(columnIndexes.phoneIdColumn);
                } catch (Exception ex) {
                    mPhoneId = -1;
                }
            }
            if (MessageFeatures.isImsiSupported()) {
                try {
                    // A NoSuchMethodError is caught, so mImsi stays null where that method is
                    // unavailable.
                    mImsi = ComposeUtils.getImsi(cursor);
                } catch (NoSuchMethodError ex) {
                }
            }
            // isMmsNotification reads boxType, so boxType must be assigned before this point.
            // Failed, outbox and queued SMS get no subscription fields.
            if (!isMmsNotification()) {
                long subId = 0;
                // Each column read is best-effort; a failed read leaves the id at 0.
                if (boxType == Telephony.Sms.MESSAGE_TYPE_INBOX && MmsConfig.isATTSku()) {
                    try {
                        subId = cursor.getLong(columnIndexes.altSubIdColumn);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        subId = cursor.getLong(columnIndexes.primarySubIdColumn);
                    } catch (Exception e) {
                    }
                }
                try {
                    altSubId = cursor.getLong(columnIndexes.altSubIdColumn);
                } catch (Exception e) {
                }
                try {
                    primarySubId = cursor.getLong(columnIndexes.primarySubIdColumn);
                } catch (Exception e) {
                }
                this.subId = subId;
                subscriberLabel = ComposeUtils.getSubscriberLabel(mContext, subId);
            }
            locked = cursor.getInt(columnIndexes.smsLockedColumn) != 0;
            mErrorCode = cursor.getInt(columnIndexes.smsErrorCodeColumn);
            // group_id is optional; without it groupId stays 0 and hasGroupId is false.
            int index = cursor.getColumnIndex("group_id");
            if(index != -1){
                groupId = cursor.getLong(index);
            }
        } else if ("mms".equals(type)) {
            mMessageUri = ContentUris.withAppendedId(isPrivate?ComposeUtils.PRIVATE_MMS_URI:Telephony.Mms.CONTENT_URI,messageId);

            boxType = cursor.getInt(columnIndexes.mmsBoxColumn);
            mmsMessageType = cursor.getInt(columnIndexes.mmsMessageTypeColumn);
            priority = cursor.getInt(columnIndexes.mmsPriorityColumn);
            String sub = cursor.getString(columnIndexes.mmsSubjectColumn);
            if (MessageFeatures.isPhoneIdSupported()) {
                mPhoneId = cursor.getInt(columnIndexes.phoneIdColumn);
            }
            if (MessageFeatures.isImsiSupported()) {
                try {
                    mImsi = ComposeUtils.getImsi(cursor);
                } catch (NoSuchMethodError ex) {
                }
            }

            if (!TextUtils.isEmpty(sub)) {
                // The subject is stored as text and is re-encoded with its stored charset before
                // decoding.
                EncodedStringValue v = new EncodedStringValue(cursor.getInt(columnIndexes.mmsSubjectCharsetColumn), PduPersister.getBytes(sub));
                bodyText = ComposeUtils.formatSubject(mContext, v.getString());
            }
            locked = cursor.getInt(columnIndexes.mmsLockedColumn) != 0;

            presentation = null;
            // Set delivery status this message
            deliveryStatus = DeliveryStatus.NONE;
            read = false;
            serviceCenter = null;
            loadState = 0;
            subject = null;
            subscriberLabel = "";

            statusFlags = cursor.getInt(columnIndexes.statusColumn);
            // A nonzero error type sets simIndex to 0; otherwise it is NO_SIM_ID, which is -1.
            if (cursor.getInt(columnIndexes.errorTypeColumn) != 0) {
                simIndex = 0;
            } else {
                simIndex = NO_SIM_ID;
            }

            boolean isRetrieved = mmsMessageType != PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND;

            // Load the PDU asynchronously; the slideshow is only requested once the message is retrieved.
            mItemLoadedFuture = MmsApp.getInstance().getCacheManager()
                    .loadPdu(mMessageUri, isRetrieved, new PduLoadedMessageItemCallback(this));
        } else {
            throw new MmsException("Unknown type of the message: " + type);
        }
    }

    /**
     * messageType must not be null. MMS id 7 becomes -7, while SMS id 7 stays 7, so the two types
     * give distinct values.
     */
    public static long adjustIdForType(String messageType, long id) {
        if (messageType.equals("mms")) {
            // Negates the id for MMS messages.
            return -id;
        } else {
            return id;
        }
    }

    /**
     * A null address falls back to a sender lookup by URI. An empty address gives an empty contact
     * name.
     */
    private void resolveAddress(EncodedStringValue address, Uri mmsUri) {
        if (address != null) {
            mAddress = address.getString();
        } else {
            mAddress = AddressUtils.getSenderAddress(mContext, mmsUri);
        }

        contactName = TextUtils.isEmpty(mAddress) ? "" : Contact.get(mAddress, false).getName();
    }

    /**
     * null clears every listener. A non-null listener is added without removing the others.
     */
    public void setListener(OnItemLoadedListener w) {
        if (w == null) {
            listeners.clear();
        } else {
            addListener(w);
        }
    }

    public void addListener(OnItemLoadedListener w) {
        if (w != null) {
            listeners.add(w);
        }
    }

    public void removeListener(OnItemLoadedListener w) {
        if (w != null) {
            listeners.remove(w);
        }
    }

    /**
     * True for every box except inbox and "all", for either type.
     */
    public boolean isOtherBoxType() {
        boolean isMmsOtherType = isMms() && (boxType == Telephony.Mms.MESSAGE_BOX_INBOX || boxType == Telephony.Mms.MESSAGE_BOX_ALL);
        boolean isSmsOtherType = isSms() && (boxType == Telephony.Sms.MESSAGE_TYPE_INBOX || boxType == Telephony.Sms.MESSAGE_TYPE_ALL);
        return !isMmsOtherType && !isSmsOtherType;
    }

    public SlideshowModel getPresentation() {
        return presentation;
    }

    public boolean hasSlideshows(){
        return slideshows != null ? slideshows.isEmpty() == false : false;
    }

    public boolean hasAttachments(){
        return attachments != null ? attachments.isEmpty() == false : false;
    }

    /**
     * When IMSI is not read from the cursor, it comes from the cache. The cache key is the private
     * flag, thread, message id, and 0 for SMS or 1 for MMS.
     */
    public String getImsi() {
        if (!MessageFeatures.isImsiSupported()) {
            return ImsiCache.getInstance().getMsgImsi(isPrivate, threadId, messageId,
                    isSms() ? 0 : 1);
        }
        return mImsi;
    }

    public long getThreadId() {
        return threadId;
    }

    public Uri getUri() {
        return mMessageUri;
    }

    public boolean isLocked() {
        return locked;
    }

    public long getMessageId() {
        return messageId;
    }

    public boolean isMms() {
        return type.equals("mms");
    }

    public boolean isSms() {
        return type.equals("sms") || type.equals("sms/icc");
    }

    public boolean isNotReadReport() {
        return mmsMessageType != PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND;
    }

    public boolean isMmsNotification() {
        boolean mmsNotificationType = isMms() && boxType == Telephony.Mms.MESSAGE_BOX_OUTBOX;
        boolean smsNotificationType = isSms() && (boxType == Telephony.Sms.MESSAGE_TYPE_FAILED || boxType == Telephony.Sms.MESSAGE_TYPE_OUTBOX || boxType == Telephony.Sms.MESSAGE_TYPE_QUEUED);
        return mmsNotificationType || smsNotificationType;
    }

    public boolean needsDisplayText() {
        return !isOutgoingFailure() && isMmsNotification();
    }

    public boolean isOutgoingFailure() {
        boolean mmsFailedType = isMms() && priority >= 10;
        boolean smsFailedType = isSms() && (boxType == Telephony.Sms.MESSAGE_TYPE_FAILED);
        return mmsFailedType || smsFailedType;
    }

    /**
     * The cached text is dropped whenever needsDisplayText flips. It stays null until
     * setDisplayText is called.
     */
    public CharSequence getDisplayText() {
        boolean needsText = needsDisplayText();
        if (needsText != lastNeedsText) {
            lastNeedsText = needsText;
            cachedText = null;
        }
        return cachedText;
    }

    public int getBaseStatus() {
        // Clears bit 0x4; for example, flags 6 give 2.
        return this.statusFlags & (~4);
    }

    /**
     * Does nothing when no load is pending or the load is already done. Otherwise it completes the
     * callback and drops the reference.
     */
    public void cancelPduLoading() {
        if (mItemLoadedFuture != null && !mItemLoadedFuture.isDone()) {
            MmsLog.verbose(TAG, "cancelPduLoading for: " + this);
            mItemLoadedFuture.onMediaReady(this.mMessageUri);
            mItemLoadedFuture = null;
        }
    }

    public boolean hasGroupId(){
        return isSms() && groupId > 0;
    }

    public void setDisplayText(CharSequence cachedText){
        this.cachedText = cachedText;
    }

    @Override
    public String toString() {
        return "type: " + type + " box: " + boxType + " uri: " + mMessageUri + " address: "
                + mAddress + " contact: " + contactName + " read: " + read + " delivery status: "
                + deliveryStatus;
    }
}
