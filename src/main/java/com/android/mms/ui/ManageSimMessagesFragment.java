/*
 * Fragment that shows the SMS messages stored on one SIM slot and lets the user copy, forward or
 * delete them. The slot comes from the fragment arguments in onCreate; onStart saves the default
 * SMS phone id and enters the loading state, and onResume registers an observer on the ICC URI and
 * starts a load. Loads go through an AsyncQueryHandler on Lollipop or LoadCursorTask otherwise,
 * the second slot after a delay via SlotQueryHandler, and onCursorLoaded binds a loaded cursor and
 * sets the state. setState drives which views, title and progress show, and onStop restores the
 * saved default and cancels pending queries.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.android.mms.ReflectionUtils;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.Locale;

public class ManageSimMessagesFragment extends Fragment implements View.OnCreateContextMenuListener {

    static final String TAG = "ManageSimMessagesFragment";

    /**
     * Taken from the activity in onCreate; used to register and unregister the ICC observer.
     */
    ContentResolver mContentResolver;
    /**
     * Latest loaded cursor; refreshMessageList closes it before each reload and
     * onPrepareOptionsMenu reads it to decide on the delete-all item.
     */
    private Cursor mCursor = null;
    private ListView mListView;
    private TextView mEmptyView;
    private MessageListAdapter mAdapter = null;
    /**
     * Default SMS phone id saved in onStart and written back in onStop on Lollipop, undoing the
     * per-slot switches made while querying.
     */
    private int mDefaultSmsPhoneId;

    /**
     * Set by showConfirmDialog; while set, onResume skips its reload unless the state is loading,
     * and onStop keeps the adapter's cursor.
     */
    boolean mSkipRefresh;
    /**
     * Created in onCreate; queries use ICC_CARD_ID for the first slot and ICC_CARD_ID_2 for the
     * second as tokens, so each can be cancelled on its own.
     */
    AsyncQueryHandler mQueryHandler = null;
    Uri mIccUri = Uri.parse("content://sms/icc");
    /**
     * Slot index 0 (SUB1) or 1 (SUB2), chosen in onCreate from the subscription argument.
     */
    int mSimSlot = 0;
    /**
     * Current display state, one of the STATE_ constants, changed through setState.
     */
    int mState;

    /**
     * Context menu item ids shared by onCreateContextMenu and onContextItemSelected.
     */
    private static final int MENU_COPY_TO_PHONE = 0;
    private static final int MENU_DELETE         = 1;
    private static final int MENU_VIEW           = 2;
    private static final int MENU_FORWARD        = 3;

    /**
     * Options menu id of the delete-all item added in onPrepareOptionsMenu.
     */
    private static final int MULTI_DELETE           = 0;

    static final int ICC_CARD_ID = 1;
    static final int ICC_CARD_ID_2 = ICC_CARD_ID + 1;

    /**
     * Delay in milliseconds before the second-slot query runs.
     */
    private static final int ICC_ACTION_DELAY = 1500;

    /**
     * Argument key for the subscription; its value 1 (SUB_SIM1) or 2 (SUB_SIM2) maps to slot index
     * 0 or 1 in onCreate.
     */
    private static final String ARGUMENTS_EXTRA_INT_SUBSCRIPTION =
            "com.android.mms.ui.ManageSimMessagesFragment.ARGUMENTS_EXTRA_INT_SUBSCRIPTION";
    private static final int SUB_SIM1 = 1;
    private static final int SUB_SIM2 = 2;

    // Slot indexes used for the ICC queries
    static final int SUB1 = 0;
    static final int SUB2 = 1;

    /**
     * Column layout of cursors from getSimMessagesCursor; the index constants below and buildRow's
     * 13-element row must keep the same order.
     */
    private static final String [] SIM_COLUMN_NAMES = new String [] {
        "service_center_address", /** COLUMN 0*/
        "address",                /** COLUMN 1*/
        "message_class",          /** COLUMN 2*/
        "body",                   /** COLUMN 3*/
        "date",                   /** COLUMN 4*/
        "status",                 /** COLUMN 5*/
        "index_on_icc",           /** COLUMN 6*/
        "is_status_report",       /** COLUMN 7*/
        "transport_type",         /** COLUMN 8*/
        "type",                   /** COLUMN 9*/
        "locked",                 /** COLUMN 10*/
        "error_code",             /** COLUMN 11*/
        "_id"                     /** COLUMN 12*/
    };

    public static final int SERVICE_CENTER_ADDRESS = 0;
    public static final int ADDRESS                = 1;
    public static final int MESSAGE_CLASS          = 2;
    public static final int BODY                   = 3;
    public static final int DATE                   = 4;
    public static final int STATUS                 = 5;
    public static final int INDEX_ON_ICC           = 6;
    public static final int IS_STATUS_REPORT       = 7;
    public static final int TRANSPORT_TYPE         = 8;
    public static final int TYPE                   = 9;
    public static final int LOCKED                 = 10;
    public static final int ERROR_CODE             = 11;
    public static final int _ID                    = 12;

    // Loading and refresh both show the progress; ICC changes are ignored only while refreshing.
    static final int STATE_NORMAL = 0;
    static final int STATE_EMPTY = 1;
    static final int STATE_LOADING = 2;
    static final int STATE_REFRESH = 3;

    /**
     * Message code posted to SlotQueryHandler for the delayed second-slot query.
     */
    private static final int REFRESH = 0;

    /**
     * Built at field initialization, so its callbacks run on the looper of the thread that creates
     * the fragment.
     */
    private final IccChangeObserver mIccObserver = new IccChangeObserver(this, new Handler());

    /**
     * The first non-empty cursor creates the adapter and list listeners, later ones are swapped
     * into the existing adapter, and null or empty cursors show the empty state. If no activity is
     * given on the first load it returns before any state or menu change, though mCursor already
     * holds the new cursor.
     */
    void onCursorLoaded(final Activity activity, Cursor cursor) {
        mCursor = cursor;

        if (mCursor != null && mCursor.getCount() > 0) {
            if (!mCursor.moveToFirst()) {
                setState(STATE_EMPTY);
            } else if (mAdapter == null){
                if (activity == null)
                    return;
                mAdapter = new MessageListAdapter(activity, mCursor, mListView, false, null);
                mListView.setAdapter(mAdapter);
                // The hosting activity, not this fragment, becomes the list's context menu
                // listener.
                mListView.setOnCreateContextMenuListener(activity);
                mListView.setOnItemClickListener(new MessageItemClickListener2(ManageSimMessagesFragment.this));
                setState(STATE_NORMAL);
            } else {
                mAdapter.changeCursor(mCursor);
                setState(STATE_NORMAL);
            }
        } else {
            setState(STATE_EMPTY);
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Converts one SIM message into a row matching SIM_COLUMN_NAMES; id is the message's position
     * in the list read from the SIM, not its ICC index.
     */
    private Object[] buildRow(SmsMessage message, int id) {
        // Free, read and unread statuses count as received, so those rows show the sender; other
        // statuses show the recipient.
        boolean isReceivedSms = isInboxMessage(message.getStatusOnIcc());

        Object [] row = new Object[13];
        row[SERVICE_CENTER_ADDRESS] = message.getServiceCenterAddress();

        if (isReceivedSms) {
            row[ADDRESS] = message.getDisplayOriginatingAddress();
        } else {
            try {
                row[ADDRESS] = message.getRecipientAddress();
            } catch (NoSuchMethodError e) {
                // Fall back to the originating address when the platform lacks this method.
                MmsLog.warn(TAG, "convertIccToSms getDisplayTerminatingAddress NoSuchMethodError", e);
                row[ADDRESS] = message.getDisplayOriginatingAddress();
            }
        }
        row[MESSAGE_CLASS] = String.valueOf(message.getMessageClass());
        row[BODY] = message.getDisplayMessageBody();
        row[DATE] = message.getTimestampMillis();

        row[STATUS] = message.getStatusOnIcc();
        row[INDEX_ON_ICC] = message.getIndexOnIcc();
        row[IS_STATUS_REPORT] = message.isStatusReportMessage();
        // Every SIM row gets this transport type and zero type, lock flag and error code.
        row[TRANSPORT_TYPE] = "sms/icc";
        row[TYPE] = 0;
        row[LOCKED] = 0;
        row[ERROR_CODE] = 0;
        row[_ID] = id;

        return row;
    }

    /**
     * Wraps the title in an HTML font tag in the theme's action bar title color; any failure is
     * logged and leaves the title as it was.
     */
    private void setActionBarTitle(String title) {
        try {
            int color = MmsApp.getActionBarTitleColor(getActivity());
            // Alpha is dropped and the value masked to 24 bits so the hex has exactly six digits;
            // for example color 0xFF336699 gives "#336699".
            String color_hex = String.format(Locale.US, "#%06X",
                    (0xFFFFFF & Color.argb(0, Color.red(color),
                            Color.green(color), Color.blue(color))));
            String result = "<font color=" + '"' + color_hex
                    + '"' + ">" + title + "</font>";
            getActivity().setTitle(Html.fromHtml(result));
        } catch (Exception e) {
            MmsLog.error(TAG, "setActionBarTitleThemeColor failed: " + e.toString());
            e.printStackTrace();
        }
    }

    private void forwardMessage(String body) {
        MmsLog.debug(TAG, "forwardMessage body=" + body);
        // An smsto: URI with no recipient opens a composer with the body filled in and no address.
        Uri sendToURI = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, sendToURI);
        intent.putExtra("sms_body", body);
        startActivity(intent);
    }

    private void showConfirmDialog(DialogInterface.OnClickListener listener, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.asus_menu_delete_message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, listener);
        builder.setNegativeButton(R.string.no, listener);
        builder.setMessage(messageId);
        // Marks a pending dialog so the next onResume and onStop keep the current list and cursor.
        mSkipRefresh = true;
        builder.show();
    }

    /**
     * True for the empty and refresh states; loading is not included.
     */
    final boolean isEmptyOrRefreshing(int state) {
        return (state == STATE_EMPTY) || (state == STATE_REFRESH);
    }

    /**
     * No-op when the state is unchanged or the fragment has no activity, in which case mState is
     * not updated either; the views must already be found in onActivityCreated.
     */
    final void setState(int state) {
        if (mState != state && getActivity() != null) {
            MmsLog.verbose(TAG, "updateState state= " + state);
            mState = state;
            switch (mState) {
            case STATE_EMPTY:
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                setActionBarTitle(getString(R.string.sim_manage_messages_title));
                getActivity().setProgressBarIndeterminateVisibility(false);
                break;
            case STATE_LOADING:
            case STATE_REFRESH:
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                setActionBarTitle(getString(R.string.refreshing));
                getActivity().setProgressBarIndeterminateVisibility(true);
                break;
            case STATE_NORMAL:
                mListView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                setActionBarTitle(getString(R.string.sim_manage_messages_title));
                getActivity().setProgressBarIndeterminateVisibility(false);

                // Gives the list focus once it becomes visible.
                mListView.requestFocus();
                break;
            default:
                MmsLog.error(TAG, "Invalid State");
                break;
            }
            // Rebuilds the options menu so the delete-all item follows the new state.
            getActivity().invalidateOptionsMenu();
        }
    }

    boolean isInboxMessage(int statusOnIcc) {
        // STATUS_ON_ICC_FREE counts as an inbox status here alongside read and unread.
        return SmsManager.STATUS_ON_ICC_FREE == statusOnIcc
            || SmsManager.STATUS_ON_ICC_READ == statusOnIcc
            || SmsManager.STATUS_ON_ICC_UNREAD == statusOnIcc;
    }

    /**
     * Reads the index_on_icc column at the cursor's current row, throwing if the column is
     * missing; passing false means no reload follows each row.
     */
    final void deleteRowFromSim(Cursor cursor) {
        String messageIndexString =
            cursor.getString(cursor.getColumnIndexOrThrow("index_on_icc"));

        deleteFromSim(messageIndexString, false);
    }

    /**
     * Snapshots every row into a MatrixCursor, reading each value as a string, so the copy
     * outlives the source being closed or swapped by a reload; an empty source gives an empty
     * copy, and the source is left past its last row.
     */
    private Cursor copyCursor(Cursor cursor) {
        String[] columns = cursor.getColumnNames();
        MatrixCursor newCursor = new MatrixCursor(columns);
        if (cursor.moveToFirst()) {
            do {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = cursor.getString(i);
                }
                newCursor.addRow(values);
            } while (cursor.moveToNext());
        }
        return newCursor;
    }

    private void showMessageDetail(Cursor cursor) {
    }

    /**
     * Makes the cursor watch the ICC URI, so a change notified there marks it as needing a reload.
     */
    private Cursor attachNotificationUri(Cursor cursor) {
        cursor.setNotificationUri(MmsApp.getInstance().getContentResolver(), mIccUri);
        return cursor;
    }

    /**
     * Parses the ICC index and removes that message from the slot's SIM; an unparsable string, or
     * "-1", leaves the index at -1, which skips both the delete and the reload. On Lollipop the
     * default SmsManager is used, which is why callers make this slot the default SMS phone first;
     * otherwise a per-subscription manager is looked up, and any exception there is printed and
     * counts as failure. With messageDeleted true the list reloads whether or not the delete
     * succeeded.
     */
    final void deleteFromSim(String messageIndexString, boolean messageDeleted) {
        int messageIndex = -1;
        boolean success = false;

        MmsLog.debug(TAG, "deleteFromSim messageIndexString=" + messageIndexString);

        try {
            messageIndex = Integer.parseInt(messageIndexString);
        } catch (NumberFormatException e) {
            MmsLog.debug(TAG, "deleteFromSim invalid index = " + messageIndexString, e);
        }

        if (messageIndex != -1) {
            if (MmsApp.isAndroidLollipop()) {
                success = SmsManager.getDefault().deleteMessageFromIcc(messageIndex);
            } else {
                try {
                    SmsManager smsManager = ReflectionUtils.getSmsManagerForSubscriptionId(MessageUtils.getSubIdForSlot(mSimSlot));
                    if (smsManager != null)
                        success = smsManager.deleteMessageFromIcc(messageIndex);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            MmsLog.debug(TAG, "deleteFromSim result = " + success);
            if (messageDeleted) {
                refreshMessageList();
            }
        }
    }

    private void init() {
        // Clears a pending notification before the first load.
        TransactionHelper.cancelNotification(getActivity().getApplicationContext(), 234);
        MmsLog.verbose(TAG, "init");
        // The loading state hides both the list and the empty view and shows progress until a
        // result is bound.
        setState(STATE_LOADING);
    }

    /**
     * Slot 0 checks SIM readiness and queries at once; slot 1 posts REFRESH to a new
     * SlotQueryHandler, which runs the same check and query after ICC_ACTION_DELAY (1500 ms).
     */
    private void startQuery() {
        try {
            MmsLog.debug(TAG, "startQuery ICC_URI= " + mIccUri.toString() + ", mSimSlot= " + mSimSlot);
            if (mSimSlot == 0) {
                if (MessageUtils.isMultiSimEnabled() && !MessageUtils.isSimReady(SUB1)) {
                    MmsLog.info(TAG, "Slot 1 is not ready");
                    setState(STATE_EMPTY);
                } else {
                    if (MmsApp.isAndroidLollipop()) {
                        // Makes the first slot the default SMS phone so the ICC URI query reads
                        // that SIM; onStop restores the saved default.
                        MessageUtils.setDefaultSmsPhoneId(getActivity(), SUB1);
                        // Cancels any pending first-slot query so only the newest one runs.
                        mQueryHandler.cancelOperation(ICC_CARD_ID);
                        mQueryHandler.startQuery(ICC_CARD_ID, null, mIccUri, null, null, null, null);
                    } else {
                        (new LoadCursorTask(this, getActivity())).execute();
                    }
                }
            } else {
                SlotQueryHandler handler = new SlotQueryHandler(this);
                handler.sendEmptyMessageDelayed(REFRESH, ICC_ACTION_DELAY);
            }
        } catch (SQLiteException e) {
            // SQLite errors go to SqliteWrapper and other exceptions are printed; in both cases
            // the state stays as refreshMessageList left it.
            SqliteWrapper.checkSQLiteException(getActivity(), e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the list is hidden in the loading state, the adapter can still hold the closed cursor
     * until onCursorLoaded swaps in a new one.
     */
    final void refreshMessageList() {
        MmsLog.verbose(TAG, "refreshMessageList");
        setState(STATE_LOADING);
        if (mCursor != null) {
            mCursor.close();
        }
        startQuery();
    }

    private void registerIccObserver() {
        // notifyForDescendants is true, so changes under the ICC URI also reach the observer;
        // onPause unregisters it.
        mContentResolver.registerContentObserver(mIccUri, true, mIccObserver);
    }

    /**
     * Needs an adapter to exist; the snapshot keeps the background task independent of the list's
     * cursor, which reloads close.
     */
    final void copyAllToDevice() {
        Cursor cursor = copyCursor(mAdapter.getCursor());

        if (cursor == null || cursor.isClosed()) {
            return;
        }

        CopyMessagesTask task = new CopyMessagesTask(this, cursor);
        task.execute();
    }

    /**
     * Reads every message from this slot's SIM synchronously and returns them as a MatrixCursor
     * with the ICC notification URI attached; null entries are skipped, so ids can have gaps, e.g.
     * messages [a, null, b] give ids 0 and 2.
     */
    final Cursor getSimMessagesCursor() {
        MmsLog.debug(TAG, "getAllMessagesFromIcc, mSimSlot = " + mSimSlot);

        MatrixCursor cursor = null;
        SmsManager smsManager = null;
        ArrayList<SmsMessage> messages;
        smsManager = ReflectionUtils.getSmsManagerForSubscriptionId(MessageUtils.getSubIdForSlot(mSimSlot));
        // The calling identity is cleared only for the SIM read and restored in finally, even when
        // the read throws.
        final long identity = Binder.clearCallingIdentity();
        try {
            messages = ReflectionUtils.getAllMessagesFromIcc(smsManager);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
        int size = messages.size();
        // size is only the initial capacity; null messages leave fewer rows.
        cursor = new MatrixCursor(SIM_COLUMN_NAMES, size);
        for (int i = 0; i < size; i++) {
            SmsMessage message = messages.get(i);
            if (message != null) {
                cursor.addRow(buildRow(message, i));
            }
        }
        return attachNotificationUri(cursor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up once the layout from onCreateView exists; setState runs later, from
        // onStart, and dereferences them.
        mListView = (ListView) getView().findViewById(R.id.messages);
        mEmptyView = (TextView)getView().findViewById(R.id.empty_message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Reads the long-pressed row through the adapter; a menu info of another type returns false,
     * and an unhandled item id falls through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            MmsLog.error(TAG, "Bad menuInfo.", e);
            return false;
        }

        Cursor cursor = (Cursor)mAdapter.getItem(info.position);

        if (cursor != null) {
            String messageIndexString =
                cursor.getString(cursor.getColumnIndexOrThrow("index_on_icc"));
            String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
            String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
            // date is boxed into a Long so it can be passed to CopyToPhoneMemoryTask together with
            // address, body and status.
            Long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            int messageStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));

            MmsLog.debug(TAG, "onContextItemSelected messageIndexString=" + messageIndexString + " address=" + address + " body=" + body + " date=" + date + " messageStatus=" + messageStatus);

            switch (item.getItemId()) {
            case MENU_COPY_TO_PHONE:
                new CopyToPhoneMemoryTask(this).execute(address, body, date, messageStatus);
                return true;

            case MENU_DELETE:
                // Deletion waits for the dialog; DeleteClickListener then performs the delete and
                // reload.
                showConfirmDialog(new DeleteClickListener(ManageSimMessagesFragment.this, messageIndexString), R.string.confirm_delete_SIM_message);
                return true;

            case MENU_VIEW:
                showMessageDetail(cursor);
                return true;

            case MENU_FORWARD:
                forwardMessage(body);
                return true;

            default:
                break;
            }
        }
        else {
            MmsLog.warn(TAG, "onContextItemSelected cursor was null");
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle icicle) {
        MmsLog.debug(TAG, "onCreate");
        super.onCreate(icicle);
        mSkipRefresh = false;

        Bundle bundle = getArguments();
        if (bundle == null) {
            mSimSlot = SUB1;
            MmsLog.warn(TAG, "Should not get here, Fragment.setArguments(Bundle) should"
                    + " be called immediately after constructing this fragment.");
        } else {
            // A missing key defaults to SUB_SIM1; for example 2 maps to slot index 1, and any
            // value other than 1 or 2 falls back to slot index 0 with a warning.
            int subId = bundle.getInt(ARGUMENTS_EXTRA_INT_SUBSCRIPTION, SUB_SIM1);
            switch (subId) {
            case SUB_SIM1:
                mSimSlot = SUB1;
                break;
            case SUB_SIM2:
                mSimSlot = SUB2;
                break;
            default:
                mSimSlot = SUB1;
                MmsLog.warn(TAG, "Should not get here, please check the value of ARGUMENTS_EXTRA_INT_SUBSCRIPTION"
                        + " passed in Fragment.setArguments(Bundle).");
                break;
            }
        }

        mContentResolver = getActivity().getContentResolver();
        // Needs the activity, so it is built here rather than at field initialization.
        mQueryHandler = new CursorQueryHandler(this, mContentResolver, getActivity());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Items show in the order added: copy, forward, delete.
        menu.add(0, MENU_COPY_TO_PHONE, 0, R.string.sim_copy_to_device_memory);
        menu.add(0, MENU_FORWARD, 0, R.string.menu_forward);
        menu.add(0, MENU_DELETE, 0, R.string.sim_delete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sim_list, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids it does not handle.
        switch (item.getItemId()) {
        case android.R.id.home:
            // The Home (Up) button in the action bar closes the hosting activity.
            getActivity().finish();
            break;

        // Confirms before deleting all; ManageSimDialogListener handles the answer.
        case MULTI_DELETE:
            showConfirmDialog(new ManageSimDialogListener(ManageSimMessagesFragment.this),
                                R.string.confirm_delete_all_SIM_messages);
            break;

        default:
            break;
        }
        return true;
    }

    @Override
    public void onPause() {
        MmsLog.debug(TAG, "onPause");
        super.onPause();
        // Pairs with registerIccObserver in onResume so ICC changes trigger no reload while
        // paused.
        mContentResolver.unregisterContentObserver(mIccObserver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is rebuilt from empty each time, so the delete-all item appears only when the
        // cursor is open with rows and the state is normal.
        menu.clear();

        MmsLog.debug(TAG, "onPrepareOptionsMenu mState= " + mState);

        boolean hasItem = mCursor != null && !mCursor.isClosed() && mCursor.getCount() > 0;
        if (hasItem && mState == STATE_NORMAL) {
            menu.add(0, MULTI_DELETE, 0, R.string.menu_delete_messages).
            setIcon(android.R.drawable.ic_menu_delete);
        }
    }

    @Override
    public void onResume() {
        MmsLog.debug(TAG, "onResume");
        super.onResume();
        registerIccObserver();
        // Because onStart leaves the state at loading, a resume after a start always reloads;
        // mSkipRefresh can only skip the reload on a resume that follows a pause without a stop.
        if (!mSkipRefresh || mState == STATE_LOADING) {
            refreshMessageList();
        }
    }

    @Override
    public void onStart() {
        MmsLog.debug(TAG, "onStart");
        super.onStart();

        // Saved before any query switches the default, so onStop can put it back.
        mDefaultSmsPhoneId = MessageUtils.getDefaultSmsPhoneId();

        MmsLog.verbose(TAG, "onStart getDefaultSmsPhoneId mDefaultSmsPhoneId= " + mDefaultSmsPhoneId);

        init();
    }

    @Override
    public void onStop() {
        MmsLog.debug(TAG, "onStop");
        super.onStop();

        // Releases the adapter's cursor unless a pending dialog marked the list to be kept.
        if (!mSkipRefresh && mAdapter != null) {
            mAdapter.changeCursor(null);
        }

        if (MmsApp.isAndroidLollipop()) {
            MessageUtils.setDefaultSmsPhoneId(getActivity(), mDefaultSmsPhoneId);
            MmsLog.verbose(TAG, "onStop setDefaultSmsSubId mDefaultSmsPhoneId= " + mDefaultSmsPhoneId);
        }

        // Cancels the tokens of both slots so pending queries are dropped once the fragment stops.
        mQueryHandler.cancelOperation(ICC_CARD_ID);
        mQueryHandler.cancelOperation(ICC_CARD_ID_2);
    }
}
