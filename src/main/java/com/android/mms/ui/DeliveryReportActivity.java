/*
 * Shows a list of per-recipient delivery and read status for one SMS or MMS message. onCreate
 * reads the message id, type, address and private flag from the saved state or the launching
 * intent before setupListAdapter runs. setupListAdapter branches on the type. SMS rows come from
 * the SMS provider, either the single message or every row sharing its group id. MMS rows join the
 * report-request rows with a per-recipient status map built from report-status rows. The private
 * flag picks between the private and standard provider URIs in every query, and loading MMS
 * requests also marks matching MMS rows read and seen.
 */
package com.android.mms.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.mms.MessageFeatures;
import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryReportActivity extends BaseListActivity {
    /**
     * Columns are read by position in loadSmsReportItems: 0 address, 1 status, 2 date_sent, 3
     * type. Reordering them breaks those getInt/getString indexes.
     */
    static final String[] SMS_PROJECTION = new String[] {
        "address", "status",
        "date_sent", "type",
    };

    /**
     * loadReportRequests reads these by position (0 address, 1 d_rpt, 2 rr). m_id is looked up by
     * name to mark the reports read.
     */
    static final String[] REPORT_REQUEST_PROJECTION = new String[] {
        "address",
        "d_rpt",
        "rr",
        "m_id",
    };

    /**
     * Used for the report-status-group query, where loadReportStatusMap reads st at index 1 and
     * read_status at index 2 and fetches address and date by name.
     */
    static final String[] REPORT_STATUS_PROJECTION = new String[] {
        "address",
        "st",
        "read_status",
        "date",
    };

    /**
     * Set only by isGroupSms, when the message has a positive group_id. It stays 0 otherwise, so
     * loadSmsReportItems also checks it before building a group query.
     */
    private long mGroupId;
    /**
     * Queries the group_id of one SMS row and returns true only when it is positive, storing it in
     * mGroupId as a side effect. Non-positive message ids skip the query, and any exception is
     * printed and yields false.
     */
    private boolean isGroupSms(long messageId) {
        boolean isGroupSms = false;
        Cursor messageCursor = null;
        try {
            if(messageId > 0){
                Uri threadUri = mIsPrivate ? ComposeUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI;
                Uri smsMessageUri = ContentUris.withAppendedId(threadUri, messageId);
                MmsLog.d("DeliveryReportActivity", "smsUri=" + smsMessageUri);
                messageCursor = SqliteWrapper.query(DeliveryReportActivity.this, getContentResolver(),
                        smsMessageUri, new String[] { "group_id" }, null, null, null);
                // A null cursor or a missing row is treated the same as a non-group message.
                if (messageCursor != null && messageCursor.moveToFirst()) {
                    long groupId = messageCursor.getLong(messageCursor.getColumnIndexOrThrow("group_id"));
                    MmsLog.d("DeliveryReportActivity", "groupId=" + groupId);

                    if (groupId > 0) {
                        MmsLog.d("DeliveryReportActivity", "Is group sms");
                        isGroupSms = true;
                        mGroupId = groupId;
                    }
                } else {
                    MmsLog.d("DeliveryReportActivity", "Is not group sms");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (messageCursor != null) {
                messageCursor.close();
            }
        }
        return isGroupSms;
    }

    // Return the report status for the record which has matched recipient.
    private static MmsReportStatus findStatusForRecipient(
            Map<String, MmsReportStatus> statusMap, String recipient) {
        // Scans the keys one by one. Email recipients need an exact string match, while phone
        // numbers go through PhoneNumberUtils.compare, so differently formatted numbers can still
        // match. The first matching key wins, and null means no match.
        for (String r : statusMap.keySet()) {
            if (Telephony.Mms.isEmailAddress(recipient)) {
                if (TextUtils.equals(r, recipient)) {
                    return statusMap.get(r);
                }
            }else {
                if (PhoneNumberUtils.compare(r, recipient)) {
                    return statusMap.get(r);
                }
            }
        }
        return null;
    }

    // Return the text describing the current delivery status.
    private String getStatusText(BackgroundInfo req,
                                 Map<String, MmsReportStatus> statusMap) {
        // A null map means the status query returned no cursor, so every recipient shows as
        // pending.
        if (null == statusMap) {
            return getString(R.string.status_pending);
        }

        // Given the recipient from the request, find the status from the
        // response
        String recipient = null, statusStr = null;
        // The recipient is normalized the same way loadReportStatusMap normalizes its keys: the
        // addr-spec for email addresses, separators stripped for numbers.
        String name = req.getName();
        if (Telephony.Mms.isEmailAddress(name)) {
            recipient = Telephony.Mms.extractAddrSpec(name);
        } else {
            recipient = PhoneNumberUtils.stripSeparators(name);
        }

        MmsReportStatus status = findStatusForRecipient(statusMap, recipient);
        if (null == status) {
            return getString(R.string.status_pending);
        }

        // If a read report was requested and a read status is known, show the
        // read status, otherwise display the delivery status.
        if (req.isHeightIs128() && status.readStatus != 0) {
            // Only the two known read codes return here. Any other non-zero read status falls
            // through to the delivery status switch below.
            switch (status.readStatus) {
                case DELIVERY_REPORT_READ_STATUS_READ : {
                    return getString(R.string.status_read);
                }
                case DELIVERY_REPORT_READ_STATUS_DELETED_WITHOUT_READ : {
                    return getString(R.string.status_unread);
                }
            }
        }

        // Delivery code 0 shows pending, 129 and 134 show received, 130 shows rejected, and every
        // other value, including negative ones, shows failed. For example, a status with
        // deliveryStatus 134 and readStatus 0 yields the received string.
        switch (status.deliveryStatus) {
            case 0 : {
                statusStr = getString(R.string.status_pending);
                break;
            }
            case 129 :
            case 134 : {
                statusStr = getString(R.string.status_received);
                break;
            }
            case 130 : {
                statusStr = getString(R.string.status_rejected);
                break;
            }
            default : {
                statusStr = getString(R.string.status_failed);
                break;
            }
        }
        return statusStr;
    }

    /**
     * When true, every query and update uses the private SMS, MMS and report URIs from
     * ComposeUtils instead of the Telephony ones.
     */
    private boolean mIsPrivate;

    /**
     * A true value in the saved state wins; otherwise the intent extra decides. A false saved
     * value therefore never overrides a true intent extra.
     */
    private boolean readIsPrivate(Bundle state, Intent intent) {
        boolean isPrivate = (state != null) ? state.getBoolean("private", false) : false;
        if(!isPrivate) {
            isPrivate = intent.getBooleanExtra("private", false);
        }
        return isPrivate;
    }

    /**
     * Sets read and seen to 1 on every MMS row with this m_id that still has either flag at 0, so
     * rows already read and seen are not rewritten.
     */
    private void markReportsRead(String messageId) {
        MmsLog.d("DeliveryReportActivity", "updateReportToReadStatus: m_id=\""+messageId+"\"");

        String selection = "(read=0 OR seen=0) AND m_id = ?";
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        Uri deliveryReportUri = mIsPrivate ? ComposeUtils.PRIVATE_MMS_URI : Telephony.Mms.CONTENT_URI;
        ContentResolver resolver = getContentResolver();
        resolver.update(deliveryReportUri, values, selection, new String[] { String.valueOf(messageId) });
    }

    private String mMessageType;
    private long mMessageId;
    private String mMessageAddress;

    private static final String TAG = "DeliveryReportActivity";
    /**
     * Read-status codes matched in getStatusText and getDeliveryDateText; a readStatus of 0 means
     * none is known.
     */
    private static final int DELIVERY_REPORT_READ_STATUS_READ = 0x80;
    private static final int DELIVERY_REPORT_READ_STATUS_DELETED_WITHOUT_READ = 0x81;

    /**
     * A zero id in the saved state counts as absent, and the intent extra is used instead. If both
     * are missing the result is 0, which isGroupSms treats as not a group message.
     */
    private long readMessageId(Bundle state, Intent intent) {
        long messageId = 0L;
        if (state != null) {
            messageId = state.getLong("message_id");
        }
        if (messageId == 0L) {
            messageId = intent.getLongExtra("message_id", 0L);
        }
        return messageId;
    }

    /**
     * Uses the same lookup as getStatusText but returns the formatted report date. It returns an
     * empty string when there is no map, no matching recipient, or no date to show for the status.
     */
    private String getDeliveryDateText(BackgroundInfo req,
                                     Map<String, MmsReportStatus> statusMap) {
        if (null == statusMap) {
            return "";
        }

        // Given the recipient from the request, find the status from the
        // response
        String recipient = null;
        String name = req.getName();
        if (Telephony.Mms.isEmailAddress(name)) {
            recipient = Telephony.Mms.extractAddrSpec(name);
        } else {
            recipient = PhoneNumberUtils.stripSeparators(name);
        }
        MmsReportStatus status = findStatusForRecipient(statusMap, recipient);
        if (null == status) {
            return "";
        }

        // If a read report was requested and a read status is known, show the
        // read report date, otherwise the delivery report date.
        if (req.isHeightIs128() && status.readStatus != 0) {
            // A known read code shows the read report date rather than the delivery date.
            switch (status.readStatus) {
                case DELIVERY_REPORT_READ_STATUS_READ :
                case DELIVERY_REPORT_READ_STATUS_DELETED_WITHOUT_READ : {
                    return formatOriginDate(this, status.reportDate, true);
                }
            }
        }
        // Rejected (130) still shows a date, like the received codes. Pending (0) and every failed
        // code return empty, so the caller omits the received label.
        switch (status.deliveryStatus) {
            case 0 : {
                return "";
            }
            case 129 :
            case 130 :
            case 134 : {
                return formatOriginDate(this, status.reportDate, true);
            }
            default : {
                return "";
            }
        }
    }

    /**
     * Maps an SMS status column value by thresholds: -1 is none, values at or above STATUS_FAILED
     * are failed, values at or above STATUS_PENDING are pending, and anything lower is received.
     * The order of checks matters because STATUS_FAILED is larger than STATUS_PENDING. For
     * example, 0 gives received, 32 gives pending and 64 gives failed.
     */
    private String getStatusTextForCode(int status) {
        if (status == -1) {
            return getString(R.string.status_none);
        } else if (status >= Telephony.Sms.STATUS_FAILED) {
            return getString(R.string.status_failed);
        } else if (status >= Telephony.Sms.STATUS_PENDING) {
            return getString(R.string.status_pending);
        } else {
            return getString(R.string.status_received);
        }
    }

    // The report date is stored in seconds when longVersion is set.
    private static String formatOriginDate(Context context, long originDate, boolean longVersion) {
        String date = "";
        // -1 is the marker loadReportStatusMap stores when the date cannot be read, and it yields
        // an empty string.
        if (originDate != -1) {
            if (longVersion) {
                // Seconds are converted to milliseconds, so 1700 becomes 1700000.
                date = ComposeUtils.formatTimeStamp(context, originDate * 1000L, true);
            } else {
                date = ComposeUtils.formatTimeStamp(context, originDate, true);
            }
            MmsLog.d(TAG, "origin date=" + originDate + " date=" + date);
        } else {
            MmsLog.d(TAG, "origin date=" + originDate + " date=" + date);
        }
        return date;
    }

    /**
     * Reads the saved state first and falls back to the intent extra. The result must be non-null,
     * because loadReportItems calls equals on it.
     */
    private String readMessageType(Bundle state, Intent intent) {
        String type = null;
        if (state != null) {
            type = state.getString("message_type");
        }
        if (type == null) {
            type = intent.getStringExtra("message_type");
        }
        return type;
    }

    /**
     * Only the older status query path in loadReportStatusMap uses this address, as the key for
     * every row it reads.
     */
    private String readMessageAddress(Bundle state, Intent intent) {
        String address = null;
        if (state != null) {
            address = state.getString("message_address");
        }
        if (address == null) {
            address = intent.getStringExtra("message_address");
        }
        return address;
    }

    /**
     * A null list (no cursor or no rows) is replaced by one placeholder row showing the none
     * status with an empty recipient and date.
     */
    private void setupListAdapter() {
        List<DeliveryReportItem> items = loadReportItems();
        if (items == null) {
            items = new ArrayList<DeliveryReportItem>(1);
            items.add(new DeliveryReportItem("", getString(R.string.status_none), ""));
            MmsLog.w(TAG, "cursor == null");
        }

        ListAdapter adapter = new DeliveryReportAdapter(this, items);
        setListAdapter(adapter);
    }

    /**
     * Called from onResume to redraw rows already bound; it does not reload anything from the
     * providers.
     */
    private void refreshListView() {
        ListView lv = getListView();
        lv.invalidateViews();
        lv.requestFocus();
    }

    private List<DeliveryReportItem> loadReportItems() {
        // Any type other than "sms", including "mms", takes the MMS path.
        if (mMessageType.equals("sms")) {
            return loadSmsReportItems();
        } else {
            return loadMmsReportItems();
        }
    }

    private List<DeliveryReportItem> loadSmsReportItems() {
        String selection;
        Uri smsUri;
        Cursor c = null;
        List<DeliveryReportItem> items = null;
        // isGroupSms runs first and fills mGroupId. A group message lists every row in the group;
        // otherwise only the message's own row is listed.
        if(isGroupSms(mMessageId) && mGroupId > 0){
            selection = "group_id = " + mGroupId;
            smsUri = mIsPrivate ? ComposeUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI;
            c = SqliteWrapper.query(this, getContentResolver(), smsUri, SMS_PROJECTION, selection, null, null);
        }else{
            selection = "_id = " + mMessageId;
            smsUri = mIsPrivate ? ComposeUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI;
            c = SqliteWrapper.query(this, getContentResolver(), smsUri, SMS_PROJECTION, selection, null, null);
        }

        if (c != null) {
            try {
                // An empty cursor leaves items null, so setupListAdapter shows its placeholder.
                if (c.getCount() > 0) {
                    items = new ArrayList<DeliveryReportItem>();
                    while (c.moveToNext()) {
                        long sent = c.getLong(2);
                        int mtype = c.getInt(3);
                        // Delivered text appears only for rows of the sent type with a positive
                        // date_sent; otherwise the third field is null.
                        String deliveryText = mtype != Telephony.Sms.MESSAGE_TYPE_SENT || sent <= 0 ? null :
                                getString(R.string.delivered_label) +
                                ComposeUtils.formatTimeStamp(this, sent, true);
                        String name = Contact.get(c.getString(0), false).getName();
                        items.add(new DeliveryReportItem(
                                getString(R.string.recipient_label) + name,
                                getString(R.string.status_label) + getStatusTextForCode(c.getInt(1)),
                                deliveryText));
                    }
                }
            } finally {
                c.close();
            }
        }
        return items;
    }

    /**
     * Returns null when there are no report requests. Otherwise it loads the status map once and
     * turns each request into one row, looking up its status and date by the normalized recipient.
     */
    private List<DeliveryReportItem> loadMmsReportItems() {
        List<DeliveryReportItem> items = null;
        List<BackgroundInfo> requests = loadReportRequests();

        if (requests != null && requests.size() != 0) {
            Map<String, MmsReportStatus> statusMap = loadReportStatusMap();
            items = new ArrayList<DeliveryReportItem>();
            for (BackgroundInfo req : requests) {
                String statusText = getString(R.string.status_label) +
                                    getStatusText(req, statusMap);
                String dateText = getDeliveryDateText(req, statusMap);
                // An empty date gets no received label, so the row carries an empty date string.
                if ("".equals(dateText)) {
                    MmsLog.w(TAG, "MMS report without date text");
                } else {
                    dateText = getString(R.string.received_label) + dateText;
                }
                String name = Contact.get(req.getName(), false).getName();
                items.add(new DeliveryReportItem(
                                getString(R.string.recipient_label) + name,
                                statusText,
                                dateText));
            }
        }
        return items;
    }

    /**
     * Builds a map from normalized recipient to a merged MmsReportStatus. When
     * MessageFeatures.isDeviceCompatible() holds, it reads the report-status-group rows for this
     * message. Otherwise it reads the message row itself, keys it by mMessageAddress and takes
     * d_rpt and rr as the statuses. A null cursor yields a null map, which callers show as
     * pending.
     */
    private Map<String, MmsReportStatus> loadReportStatusMap() {
        Map<String, MmsReportStatus> statusMap = null;
        boolean useNewQuery = MessageFeatures.isDeviceCompatible();
        Uri deliveryreportGroupUri = Uri.withAppendedPath(Uri.withAppendedPath(mIsPrivate ?
                ComposeUtils.PRIVATE_MMS_URI : Telephony.Mms.CONTENT_URI, "report-status-group"), String.valueOf(mMessageId));
        Cursor c;

        if (useNewQuery) {
            c = SqliteWrapper.query(this, getContentResolver(),
                    deliveryreportGroupUri , REPORT_STATUS_PROJECTION, null, null, null);
        } else {
            c = getContentResolver().query(mIsPrivate ? ComposeUtils.PRIVATE_MMS_URI : Telephony.Mms.CONTENT_URI, null, "_id=" + String.valueOf(mMessageId), null, null);
        }

        if (c != null) {
            try {
                statusMap = new HashMap<String, MmsReportStatus>();
                while (c.moveToNext()) {
                    String recipients;
                    int deliveryStatusColumn;
                    int readStatusColumn;
                    long reportDate;
                    // Keys are normalized the same way getStatusText normalizes its lookup, so
                    // both sides compare the same form.
                    recipients = useNewQuery ? c.getString(c.getColumnIndex("address")) : mMessageAddress;
                    MmsLog.d(TAG, "recipients=" + recipients);
                    if (Telephony.Mms.isEmailAddress(recipients)){
                        recipients = Telephony.Mms.extractAddrSpec(recipients);
                    } else {
                        recipients = PhoneNumberUtils.stripSeparators(recipients);
                    }
                    MmsLog.d(TAG, "recipients=" + recipients);
                    try {
                        // Any failure reading the date stores -1, which formatOriginDate renders
                        // as an empty string.
                        reportDate = c.getLong(c.getColumnIndex("date"));
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                        reportDate = -1L;
                    }
                    // Rows for the same recipient, even with differently formatted phone numbers,
                    // merge into one entry.
                    MmsReportStatus existingStatus = findStatusForRecipient(statusMap, recipients);
                    // Status columns are positional for REPORT_STATUS_PROJECTION and looked up by
                    // name for the message-row query.
                    deliveryStatusColumn = useNewQuery ? 1 : c.getColumnIndex("d_rpt");
                    readStatusColumn = useNewQuery ? 2 : c.getColumnIndex("rr");
                    if (null == existingStatus) {
                        MmsLog.d(TAG, "Status not found, create new status");
                        existingStatus = new MmsReportStatus(c.getInt(deliveryStatusColumn), c.getInt(readStatusColumn), reportDate);
                    } else {
                        // Each merged row raises at most one field: the delivery status if the
                        // row's value is larger, else the read status if larger, else the date if
                        // later. For example, an entry (129, 0, 100) merged with a row (134, 128,
                        // 200) becomes (134, 0, 100).
                        MmsLog.d(TAG, "Status found:" + existingStatus.toString());
                        // Update old status with current request
                        if (existingStatus.deliveryStatus < c.getInt(deliveryStatusColumn)) {
                            MmsLog.d(TAG, "Status update delivery status from " + existingStatus.deliveryStatus + " to " + c.getInt(deliveryStatusColumn));
                            existingStatus.deliveryStatus = c.getInt(deliveryStatusColumn);
                        } else if (existingStatus.readStatus < c.getInt(readStatusColumn)) {
                            MmsLog.d(TAG, "Status update read status from " + existingStatus.readStatus + " to " + c.getInt(readStatusColumn));
                            existingStatus.readStatus = c.getInt(readStatusColumn);
                        } else if (existingStatus.reportDate < reportDate) {
                            MmsLog.d(TAG, "Status update date status from " + existingStatus.reportDate + " to " + reportDate);
                            existingStatus.reportDate = reportDate;
                        }
                    }
                    MmsLog.d(TAG, existingStatus.toString());
                    // When the match came from a differently formatted number, this adds a second
                    // key. Both keys then share the same status object.
                    statusMap.put(recipients, existingStatus);
                }
            } finally {
                c.close();
            }
        }
        return statusMap;
    }

    /**
     * Reads the report-request rows for this message as BackgroundInfo(address, d_rpt, rr). The
     * result is null when the cursor is null or empty.
     */
    private List<BackgroundInfo> loadReportRequests() {
        Uri deliveryReportUri = Uri.withAppendedPath(mIsPrivate ?
                ComposeUtils.PRIVATE_REPORT_REQUEST_URI : Telephony.Mms.REPORT_REQUEST_URI, String.valueOf(mMessageId));
        List<BackgroundInfo> requests = null;
        Cursor c = SqliteWrapper.query(this, getContentResolver(),
                deliveryReportUri, REPORT_REQUEST_PROJECTION,
                null, null, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    requests = new ArrayList<BackgroundInfo>();
                    while (c.moveToNext()) {
                        requests.add(
                            new BackgroundInfo(
                                c.getString(0),
                                c.getInt(1),
                                c.getInt(2)));
                    }
                    // The cursor is already past its last row after the loop, so it is moved back
                    // to take the first row's m_id.
                    if (c.moveToFirst()) {
                        // update the report to read status
                        markReportsRead(c.getString(c.getColumnIndex("m_id")));
                    }
                }
            } finally {
                c.close();
            }
        }
        return requests;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_report_activity);
        Intent intent = this.getIntent();
        // All four fields must be set before setupListAdapter, because the load methods read them.
        mMessageId = readMessageId(savedInstanceState, intent);
        mMessageType = readMessageType(savedInstanceState, intent);
        mMessageAddress = readMessageAddress(savedInstanceState, intent);
        mIsPrivate = readIsPrivate(savedInstanceState, intent);
        setupListAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshListView();
    }
}
