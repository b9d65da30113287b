package com.android.mms.ui;

import android.database.Cursor;

/**
 * Where the columns a MessageItem reads sit in a cursor of messages: the mixed sms/mms list of a
 * thread (MessageListAdapter.PROJECTION) or a cursor of one table. A column the cursor lacks
 * is -1.
 */
public class ColumnsMap {
    public final int mColumnMsgType;
    public final int mColumnMsgId;
    public final int mColumnThreadId;
    public final int mColumnSmsAddress;
    public final int mColumnSmsBody;
    public final int mColumnDate;
    public final int mColumnSmsType;
    public final int mColumnSmsStatus;
    public final int mColumnLocked;
    public final int mColumnSmsErrorCode;
    public final int mColumnSmsServiceCenter;
    public final int mColumnSmsIndexOnIcc;
    public final int mColumnMmsSubject;
    public final int mColumnMmsSubjectCharset;
    public final int mColumnMmsMessageType;
    public final int mColumnMmsMessageBox;
    public final int mColumnMmsDeliveryReport;
    public final int mColumnMmsReadReport;
    public final int mColumnMmsErrorType;
    public final int mColumnMmsStatus;
    public final int mColumnPhoneId;
    public final int mColumnSubId;
    public final int mColumnAltSubId;

    public ColumnsMap(Cursor cursor) {
        mColumnMsgType = cursor.getColumnIndex("transport_type");
        mColumnMsgId = cursor.getColumnIndex("_id");
        mColumnThreadId = cursor.getColumnIndex("thread_id");
        mColumnSmsAddress = cursor.getColumnIndex("address");
        mColumnSmsBody = cursor.getColumnIndex("body");
        mColumnDate = cursor.getColumnIndex("date");
        mColumnSmsType = cursor.getColumnIndex("type");
        mColumnSmsStatus = cursor.getColumnIndex("status");
        mColumnLocked = cursor.getColumnIndex("locked");
        mColumnSmsErrorCode = cursor.getColumnIndex("error_code");
        mColumnSmsServiceCenter = Math.max(cursor.getColumnIndex("service_center"),
                cursor.getColumnIndex("service_center_address"));
        mColumnSmsIndexOnIcc = cursor.getColumnIndex("index_on_icc");
        mColumnMmsSubject = cursor.getColumnIndex("sub");
        mColumnMmsSubjectCharset = cursor.getColumnIndex("sub_cs");
        mColumnMmsMessageType = cursor.getColumnIndex("m_type");
        mColumnMmsMessageBox = cursor.getColumnIndex("msg_box");
        mColumnMmsDeliveryReport = cursor.getColumnIndex("d_rpt");
        mColumnMmsReadReport = cursor.getColumnIndex("rr");
        mColumnMmsErrorType = cursor.getColumnIndex("err_type");
        mColumnMmsStatus = cursor.getColumnIndex("st");
        mColumnPhoneId = cursor.getColumnIndex("phone_id");
        mColumnSubId = cursor.getColumnIndex("sub_id");
        mColumnAltSubId = cursor.getColumnIndex("alt_sub_id");
    }
}
