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
 * MmsException. An MMS is completed from its PDU in the background (PduLoadedMessageItemCallback),
 * and the item's listeners are told when that is done.
 */
public class MessageItem {

    public enum DeliveryStatus {
        NONE, INFO, FAILED, PENDING, RECEIVED, READ

    }

    static String TAG = "MessageItem";

    final Context mContext;
    DeliveryStatus mDeliveryStatus;
    Uri mMessageUri;
    final long messageId;
    final int boxType;
    final String type;
    String mBody;
    String mSubject;
    String mContentType;
    String mAddress;
    // The sender's name, or the self label for what was sent from here.
    String mSender;
    String mSenderDisplay;
    boolean mReadReport;
    long subId;
    String serviceCenter;
    int mMessageType;
    int mMessageSize;
    int mErrorType;
    boolean locked;
    Pattern mHighlight;
    CharSequence mCachedText;
    long mDate;
    String mTimestamp;
    MediaLoadCallback mItemLoadedFuture;
    int mPhoneId;
    private String mImsi;

    SlideshowModel slideshow;
    // The vCard parts (SlideElement) and vCalendar parts (SlideMedia) of an MMS.
    ArrayList<SlideElement> mSlideElements;
    ArrayList<SlideMedia> mSlideMedia;
    // 0 text, 1 image, 2 video, 3 audio, 4 vCard, 5 vCalendar, 6 slideshow.
    int mAttachmentType;
    int iccIndex;

    int mErrorCode;

    ColumnsMap mColumns;
    HashSet<OnItemLoadedListener> mItemLoadedListeners = new HashSet<OnItemLoadedListener>();
    int statusFlags;
    String subscriberLabel;
    boolean imsiFlag;
    long groupId = 0;
    long threadId = -1;
    Cursor mCursor;

    MessageItem(Context context, String type, Cursor cursor, ColumnsMap columns,
            Pattern highlight) throws MmsException {
        mContext = context;
        // columns must match this cursor's columns.
        messageId = cursor.getLong(columns.mColumnMsgId);
        mHighlight = highlight;
        this.type = type;
        mCursor = cursor;
        mColumns = columns;
        imsiFlag = ComposeUtils.isPrivateUri(cursor.getNotificationUri());
        // The thread id column is optional; when it is missing, threadId stays -1.
        if (columns.mColumnThreadId >= 0) {
            threadId = cursor.getLong(columns.mColumnThreadId);
        }

        if ("sms".equals(type) || "sms/icc".equals(type)) {
            long status = cursor.getLong(columns.mColumnSmsStatus);
            // Set delivery status this message
            if ("sms/icc".equals(type)) {
                // for sim sms deliveryStatus initialize NONE.
                mDeliveryStatus = DeliveryStatus.NONE;
                iccIndex = cursor.getInt(columns.mColumnSmsIndexOnIcc);
            } else {
                // Ordering follows the Telephony values: NONE is -1, COMPLETE 0, PENDING 32,
                // FAILED 64. For example, 64 gives FAILED, 32 PENDING and 0 RECEIVED.
                if (status == Telephony.Sms.STATUS_NONE) {
                    mDeliveryStatus = DeliveryStatus.NONE;
                } else if (status >= Telephony.Sms.STATUS_FAILED) {
                    mDeliveryStatus = DeliveryStatus.FAILED;
                } else if (status >= Telephony.Sms.STATUS_PENDING) {
                    mDeliveryStatus = DeliveryStatus.PENDING;
                } else {
                    mDeliveryStatus = DeliveryStatus.RECEIVED;
                }
            }

            mMessageUri = ContentUris.withAppendedId(imsiFlag ? ComposeUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI,
                    messageId);

            boxType = cursor.getInt(columns.mColumnSmsType);
            mAddress = cursor.getString(columns.mColumnSmsAddress);
            mBody = cursor.getString(columns.mColumnSmsBody);
            mDate = cursor.getLong(columns.mColumnDate);
            mTimestamp = ComposeUtils.formatTimeStamp(mContext, mDate);

            // Outgoing boxes show the self label and skip the contact lookup.
            if (Telephony.Sms.isOutgoingFolder(boxType)) {
                mSender = context.getString(R.string.messagelist_sender_self);
            } else {
                mSender = Contact.get(mAddress, false).getName();
            }
            serviceCenter = cursor.getString(columns.mColumnSmsServiceCenter);
            if (MessageFeatures.isPhoneIdSupported()) {
                try {
                    // When the phone id column cannot be read, mPhoneId becomes -1.
                    mPhoneId = cursor.getInt(columns.mColumnPhoneId);
                } catch (Exception ex) {
                    mPhoneId = -1;
                }
            }
            if (MessageFeatures.isImsiSupported()) {
                try {
                    // A NoSuchMethodError is caught, so mImsi stays null where that method is
                    // unavailable.
                    mImsi = ComposeUtils.getImsiFromCursor(cursor);
                } catch (NoSuchMethodError ex) {
                }
            }
            // Failed, outbox and queued SMS get no subscription fields.
            if (!isOutgoing()) {
                long subId = 0;
                // Each column read is best-effort; a failed read leaves the id at 0.
                try {
                    subId = cursor.getLong(boxType == Telephony.Sms.MESSAGE_TYPE_INBOX
                            && MmsConfig.isATTSku() ? columns.mColumnAltSubId : columns.mColumnSubId);
                } catch (Exception e) {
                }
                this.subId = subId;
                subscriberLabel = ComposeUtils.getSubscriberLabel(mContext, subId);
            }
            locked = cursor.getInt(columns.mColumnLocked) != 0;
            mErrorCode = cursor.getInt(columns.mColumnSmsErrorCode);
            // group_id is optional; without it groupId stays 0 and isGroupMessage is false.
            int index = cursor.getColumnIndex("group_id");
            if(index != -1){
                groupId = cursor.getLong(index);
            }
        } else if ("mms".equals(type)) {
            mMessageUri = ContentUris.withAppendedId(imsiFlag?ComposeUtils.PRIVATE_MMS_URI:Telephony.Mms.CONTENT_URI,messageId);

            boxType = cursor.getInt(columns.mColumnMmsMessageBox);
            mMessageType = cursor.getInt(columns.mColumnMmsMessageType);
            // The error type comes from the pending messages; a cursor of the pdu table lacks it.
            if (columns.mColumnMmsErrorType >= 0) {
                mErrorType = cursor.getInt(columns.mColumnMmsErrorType);
            }
            String sub = cursor.getString(columns.mColumnMmsSubject);
            if (MessageFeatures.isPhoneIdSupported()) {
                mPhoneId = cursor.getInt(columns.mColumnPhoneId);
            }
            if (MessageFeatures.isImsiSupported()) {
                try {
                    mImsi = ComposeUtils.getImsiFromCursor(cursor);
                } catch (NoSuchMethodError ex) {
                }
            }

            if (!TextUtils.isEmpty(sub)) {
                // The subject is stored as text and is re-encoded with its stored charset before
                // decoding.
                EncodedStringValue v = new EncodedStringValue(cursor.getInt(columns.mColumnMmsSubjectCharset), PduPersister.getBytes(sub));
                mSubject = ComposeUtils.formatSubject(mContext, v.getString());
            }
            locked = cursor.getInt(columns.mColumnLocked) != 0;
            // MMS dates are stored in seconds; the PDU's date replaces this once it is loaded.
            mDate = cursor.getLong(columns.mColumnDate) * 1000;
            mTimestamp = ComposeUtils.formatTimeStamp(mContext, mDate);

            // Set delivery status this message
            mDeliveryStatus = DeliveryStatus.NONE;
            subscriberLabel = "";
            statusFlags = cursor.getInt(columns.mColumnMmsStatus);

            loadItem(null);
        } else {
            throw new MmsException("Unknown type of the message: " + type);
        }
    }

    /**
     * messageType must not be null. MMS id 7 becomes -7, while SMS id 7 stays 7, so the two types
     * give distinct keys.
     */
    public static long getMessageKey(String messageType, long id) {
        if (messageType.equals("mms")) {
            // Negates the id for MMS messages.
            return -id;
        } else {
            return id;
        }
    }

    /**
     * A null address falls back to a sender lookup by URI. An empty address gives an empty
     * sender name.
     */
    void setSender(EncodedStringValue address, Uri mmsUri) {
        if (address != null) {
            mAddress = address.getString();
        } else {
            mAddress = AddressUtils.getSenderAddress(mContext, mmsUri);
        }

        mSender = TextUtils.isEmpty(mAddress) ? "" : Contact.get(mAddress, false).getName();
    }

    /**
     * Starts loading the PDU of an MMS unless that is under way or done; the listener, if any,
     * is told when the item is complete.
     */
    public void loadItem(OnItemLoadedListener listener) {
        addListener(listener);
        if (isMms() && mItemLoadedFuture == null) {
            boolean isRetrieved = mMessageType != PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND;
            // Load the PDU asynchronously; the slideshow is only requested once the message is
            // retrieved.
            mItemLoadedFuture = MmsApp.getInstance().getCacheManager()
                    .loadPdu(mMessageUri, isRetrieved, new PduLoadedMessageItemCallback(this));
        }
    }

    /**
     * null clears every listener. A non-null listener is added without removing the others.
     */
    public void setListener(OnItemLoadedListener w) {
        if (w == null) {
            mItemLoadedListeners.clear();
        } else {
            addListener(w);
        }
    }

    public void addListener(OnItemLoadedListener w) {
        if (w != null) {
            mItemLoadedListeners.add(w);
        }
    }

    public void removeListener(OnItemLoadedListener w) {
        mItemLoadedListeners.remove(w);
    }

    /**
     * True when this message was sent from here: every box except inbox and "all".
     */
    public boolean isSelf() {
        boolean isMmsOtherType = isMms() && (boxType == Telephony.Mms.MESSAGE_BOX_INBOX || boxType == Telephony.Mms.MESSAGE_BOX_ALL);
        boolean isSmsOtherType = isSms() && (boxType == Telephony.Sms.MESSAGE_TYPE_INBOX || boxType == Telephony.Sms.MESSAGE_TYPE_ALL);
        return !isMmsOtherType && !isSmsOtherType;
    }

    public SlideshowModel getSlideshow() {
        return slideshow;
    }

    public boolean hasSlideshow() {
        return slideshow != null;
    }

    public boolean hasVcard(){
        return mSlideElements != null ? mSlideElements.isEmpty() == false : false;
    }

    public boolean hasVcalendar(){
        return mSlideMedia != null ? mSlideMedia.isEmpty() == false : false;
    }

    /**
     * When IMSI is not read from the cursor, it comes from the cache. The cache key is the private
     * flag, thread, message id, and 0 for SMS or 1 for MMS.
     */
    public String getImsi() {
        if (!MessageFeatures.isImsiSupported()) {
            return ImsiCache.getInstance().getMsgImsi(imsiFlag, threadId, messageId,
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
        return mMessageType != PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND;
    }

    /**
     * Still on its way out: an MMS in the outbox, an SMS failed, in the outbox or queued.
     */
    public boolean isOutgoing() {
        boolean mmsOutgoingType = isMms() && boxType == Telephony.Mms.MESSAGE_BOX_OUTBOX;
        boolean smsOutgoingType = isSms() && (boxType == Telephony.Sms.MESSAGE_TYPE_FAILED || boxType == Telephony.Sms.MESSAGE_TYPE_OUTBOX || boxType == Telephony.Sms.MESSAGE_TYPE_QUEUED);
        return mmsOutgoingType || smsOutgoingType;
    }

    public boolean isSending() {
        return !isSendFailed() && isOutgoing();
    }

    /**
     * An MMS with a permanent error (error type 10 and up), or an SMS in the failed box.
     */
    public boolean isSendFailed() {
        boolean mmsFailedType = isMms() && mErrorType >= 10;
        boolean smsFailedType = isSms() && (boxType == Telephony.Sms.MESSAGE_TYPE_FAILED);
        return mmsFailedType || smsFailedType;
    }

    /**
     * A message with media has something to show when tapped.
     */
    public boolean isPlayable() {
        return mAttachmentType != 0;
    }

    public boolean isPendingDownload() {
        return !isNotReadReport() && getDownloadState() == 0x81;
    }

    public CharSequence getCachedText() {
        return mCachedText;
    }

    public void setCachedText(CharSequence cachedText){
        mCachedText = cachedText;
    }

    public int getDownloadState() {
        // Clears the deferred bit 0x4; for example, flags 6 give 2.
        return this.statusFlags & (~4);
    }

    /**
     * Does nothing when no load is pending or the load is already done. Otherwise it cancels the
     * load and drops the reference, so loadItem starts it again.
     */
    public void release() {
        if (mItemLoadedFuture != null && !mItemLoadedFuture.isDone()) {
            MmsLog.verbose(TAG, "cancelPduLoading for: " + this);
            mItemLoadedFuture.onMediaReady(this.mMessageUri);
            mItemLoadedFuture = null;
        }
    }

    public boolean isGroupMessage(){
        return isSms() && groupId > 0;
    }

    @Override
    public String toString() {
        return "type: " + type + " box: " + boxType + " uri: " + mMessageUri + " address: "
                + mAddress + " contact: " + mSender + " delivery status: "
                + mDeliveryStatus;
    }
}
