package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;
import com.google.android.mms.MmsException;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * The messages of one thread (or of the SIM card) as MessageListItem rows. The rows' MessageItems
 * are kept in a cache, keyed by type and id, until the data set changes.
 */
public class MessageListAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private static final String TAG = "MessageListAdapter";

    // The columns of a thread's mixed sms/mms message list; the first two keep their places.
    static String[] PROJECTION;
    static final int COLUMN_MSG_TYPE = 0;
    static final int COLUMN_ID = 1;

    static final int SELECTION_MODE_NONE = 0;
    static final int SELECTION_MODE_MULTIPLE = 1;
    static final int SELECTION_MODE_SMS_ONLY = 2;
    static final int SELECTION_MODE_ALL = 3;
    // Every message can be selected; for forwarding only text messages.
    static final int MULTIPLE_SELECTION_MODE = SELECTION_MODE_MULTIPLE;
    static final int MULTIPLE_SELECTION_FORWARD_MODE = SELECTION_MODE_SMS_ONLY;

    // Row types: a message received or sent, as SMS or MMS.
    private static final int INCOMING_ITEM_TYPE_SMS = 0;
    private static final int OUTGOING_ITEM_TYPE_SMS = 1;
    private static final int INCOMING_ITEM_TYPE_MMS = 2;
    private static final int OUTGOING_ITEM_TYPE_MMS = 3;

    // Set while a tap on a row's message block is handled.
    static boolean sIsToggleClick = false;
    // Long-press opens the message options unless a selection mode is on.
    static boolean sLongClickEnabled = true;

    protected LayoutInflater mInflater;
    protected boolean mSelectionMode = false;
    protected boolean mIsAvatarVisible = true;
    private int mItemSelectionMode;
    private final MessageItemCache mMessageItemCache = new MessageItemCache(50);
    private final Pattern mHighlight;
    private ColumnsMap mColumns;
    private ItemChangeListener mListener;
    private Handler mHandler;
    private String mHighlightFilter;
    private boolean mIsGroupConversation;
    private boolean mPrivateMode;

    public MessageListAdapter(Context context, Cursor c, ListView listView,
            boolean useDefaultColumnsMap, Pattern highlight) {
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        mInflater = LayoutInflater.from(context);
        mHighlight = highlight;
        if (c != null) {
            mColumns = new ColumnsMap(c);
        }
        listView.setRecyclerListener(this);
    }

    static MessageListAdapter create(Context context, Cursor c, ListView listView,
            boolean useDefaultColumnsMap, Pattern highlight) {
        return new MessageListAdapter(context, c, listView, useDefaultColumnsMap, highlight);
    }

    /**
     * Called once at start: makes sure there is a projection even when the feature scan found no
     * message table to look at.
     */
    public static void init(Context context) {
        if (PROJECTION == null) {
            initProjection();
        }
    }

    /**
     * The maker's columns (phone id, IMSI, group id) are asked for only where the phone has them.
     */
    public static void initProjection() {
        ArrayList<String> projection = new ArrayList<String>(Arrays.asList(
                "transport_type", "_id", "thread_id", "address", "body", "date", "type",
                "status", "locked", "error_code", "service_center", "sub", "sub_cs", "m_type",
                "msg_box", "d_rpt", "rr", "err_type", "st", "sub_id"));
        if (MessageFeatures.isPhoneIdSupported()) {
            projection.add("phone_id");
        }
        if (MessageFeatures.isImsiSupported()) {
            projection.add("imsi");
        }
        if (MessageFeatures.isGroupIdSupported()) {
            projection.add("group_id");
        }
        PROJECTION = projection.toArray(new String[projection.size()]);
    }

    /**
     * The pressed colour of list rows: the theme colour, faint.
     */
    public static int getHighlightColor(Context context) {
        return (MmsApp.getStatusBarColorForContext(context) & 0x00ffffff) | 0x33000000;
    }

    public static int getBackgroundColor(Context context) {
        return MmsConfig.isDarkModeEnabled(context) ? context.getResources().getColor(
                R.color.asus_conversation_list_screen_background_dark) : Color.WHITE;
    }

    public void setOnItemChangeListener(ItemChangeListener listener) {
        mListener = listener;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * The searched text, marked in the messages that contain it.
     */
    public void setHighlightFilter(String filter) {
        mHighlightFilter = filter;
    }

    /**
     * With several recipients every message shows who sent it.
     */
    public void setGroupConversation(boolean isGroup) {
        mIsGroupConversation = isGroup;
    }

    /**
     * Outside private mode, a sender of the private store shows as its number.
     */
    public void setPrivateMode(boolean isPrivate) {
        mPrivateMode = isPrivate;
    }

    public void startMultipleSelectionMode(int mode) {
        mSelectionMode = true;
        mItemSelectionMode = mode;
        sLongClickEnabled = false;
    }

    public void finishMultipleSelectionMode() {
        mSelectionMode = false;
        mItemSelectionMode = SELECTION_MODE_NONE;
        sLongClickEnabled = true;
    }

    /**
     * Stops the PDU loads of the cached items.
     */
    public void cancelBackgroundLoading() {
        mMessageItemCache.evictAll();
    }

    public MessageItem getCachedMessageItem(String type, long msgId, Cursor c) {
        long key = MessageItem.getMessageKey(type, msgId);
        MessageItem item = mMessageItemCache.get(key);
        if (item == null && c != null && !c.isClosed() && !c.isBeforeFirst() && !c.isAfterLast()) {
            try {
                item = new MessageItem(mContext, type, c, getColumns(c), mHighlight);
                mMessageItemCache.put(key, item);
            } catch (MmsException e) {
                MmsLog.error(TAG, "getCachedMessageItem: ", e);
            }
        }
        return item;
    }

    private ColumnsMap getColumns(Cursor c) {
        if (mColumns == null) {
            mColumns = new ColumnsMap(c);
        }
        return mColumns;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view instanceof MessageListItem) {
            ColumnsMap columns = getColumns(cursor);
            MessageItem msgItem = getCachedMessageItem(cursor.getString(columns.mColumnMsgType),
                    cursor.getLong(columns.mColumnMsgId), cursor);
            if (msgItem != null) {
                if (!mPrivateMode && !msgItem.isSelf() && !TextUtils.isEmpty(msgItem.mAddress)
                        && Contact.get(msgItem.mAddress, false).isNumberDisplayed()) {
                    msgItem.mSender = msgItem.mAddress;
                }
                MessageListItem mli = (MessageListItem) view;
                mli.setSelectionMode(mSelectionMode ? mItemSelectionMode : SELECTION_MODE_NONE);
                mli.setSearchText(mHighlightFilter);
                mli.setHandler(mHandler);
                mli.bindItemWithAvatar(msgItem, mIsGroupConversation, cursor.getPosition(),
                        mIsAvatarVisible);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int type = getItemType(cursor);
        return mInflater.inflate(type == OUTGOING_ITEM_TYPE_SMS || type == OUTGOING_ITEM_TYPE_MMS
                ? R.layout.message_list_item_send : R.layout.message_list_item_recv, parent, false);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view instanceof MessageListItem && ((MessageListItem) view).getMessageItem() != null) {
            ((MessageListItem) view).unbind();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType((Cursor) getItem(position));
    }

    /**
     * Received or sent, SMS or MMS; -1 for a row of neither type.
     */
    int getItemType(Cursor cursor) {
        ColumnsMap columns = getColumns(cursor);
        String type = cursor.getString(columns.mColumnMsgType);
        if ("sms".equals(type)) {
            int boxId = cursor.getInt(columns.mColumnSmsType);
            // Messages on the SIM card have box 0 and count as received.
            return (boxId == Telephony.Sms.MESSAGE_TYPE_INBOX
                    || boxId == Telephony.Sms.MESSAGE_TYPE_ALL)
                    ? INCOMING_ITEM_TYPE_SMS : OUTGOING_ITEM_TYPE_SMS;
        } else if ("mms".equals(type)) {
            int boxId = cursor.getInt(columns.mColumnMmsMessageBox);
            return (boxId == Telephony.Mms.MESSAGE_BOX_INBOX
                    || boxId == Telephony.Mms.MESSAGE_BOX_ALL)
                    ? INCOMING_ITEM_TYPE_MMS : OUTGOING_ITEM_TYPE_MMS;
        }
        return -1;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        int oldCount = getCount();
        mColumns = newCursor == null ? null : new ColumnsMap(newCursor);
        mMessageItemCache.evictAll();
        Cursor old = super.swapCursor(newCursor);
        if (mListener != null && newCursor != null && newCursor.getCount() < oldCount) {
            mListener.onItemRemoved(this);
        }
        return old;
    }

    @Override
    protected void onContentChanged() {
        // The thread's messages changed, usually by a message coming or going out.
        if (mListener != null && getCursor() != null && !getCursor().isClosed()) {
            mListener.onItemAdded(this);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mMessageItemCache.evictAll();
        super.notifyDataSetChanged();
    }
}
