package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

/**
 * The SMS stored on the SIM card (single SIM): lists content://sms/icc, copies messages into the
 * phone's store and deletes them from the card through SmsManager.
 */
public class ManageSimMessages extends Activity implements View.OnCreateContextMenuListener {
    private static final String TAG = "ManageSimMessages";
    private static final Uri ICC_URI = Uri.parse("content://sms/icc");
    private static final int MENU_COPY_TO_PHONE = 0;
    private static final int MENU_DELETE = 1;
    private static final int MENU_DELETE_ALL = 0;

    // View states: the list, the empty notice, busy while loading or changing the card.
    private static final int SHOW_LIST = 0;
    private static final int SHOW_EMPTY = 1;
    private static final int SHOW_BUSY = 2;

    Cursor mCursor;
    Dialog mDialog;
    MessageListAdapter adapter;
    ListView listView;
    private TextView emptyView;
    ContentResolver mContentResolver;
    final ContentObserver simObserver = new SimMessageObserver(this, new Handler());
    private MessageQueryHandler queryHandler;
    private int mState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sim_list);
        listView = (ListView) findViewById(R.id.messages);
        emptyView = (TextView) findViewById(R.id.empty_message);
        emptyView.setText(R.string.no_sim_content);
        mContentResolver = getContentResolver();
        queryHandler = new MessageQueryHandler(this, mContentResolver, this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContentResolver.registerContentObserver(ICC_URI, true, simObserver);
        refreshMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mContentResolver.unregisterContentObserver(simObserver);
    }

    @Override
    protected void onDestroy() {
        if (mCursor != null) {
            AsyncTask.execute(new CursorCloseTask(this));
        }
        super.onDestroy();
    }

    void refreshMessages() {
        setViewState(SHOW_BUSY);
        queryHandler.cancelOperation(0);
        queryHandler.startQuery(0, null, ICC_URI, null, null, null, null);
    }

    void setViewState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        listView.setVisibility(state == SHOW_LIST ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == SHOW_EMPTY ? View.VISIBLE : View.GONE);
        setTitle(state == SHOW_BUSY ? R.string.refreshing : R.string.sim_manage_messages_title);
        setProgressBarIndeterminateVisibility(state == SHOW_BUSY);
        invalidateOptionsMenu();
    }

    boolean isInboxMessage(int status) {
        return status == SmsManager.STATUS_ON_ICC_READ || status == SmsManager.STATUS_ON_ICC_UNREAD;
    }

    /**
     * Copies every message on the card to or from address into the phone's store; with refresh
     * the list is read again afterwards.
     */
    void copySmsByAddress(String address, boolean refresh) {
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                if (address.equals(mCursor.getString(mCursor.getColumnIndexOrThrow("address")))) {
                    new CopyToPhoneTask(this).execute(address,
                            mCursor.getString(mCursor.getColumnIndexOrThrow("body")),
                            mCursor.getLong(mCursor.getColumnIndexOrThrow("date")),
                            mCursor.getInt(mCursor.getColumnIndexOrThrow("status")));
                }
            } while (mCursor.moveToNext());
        }
        if (refresh) {
            refreshMessages();
        }
    }

    private boolean deleteFromSim(Cursor cursor) {
        int index = cursor.getInt(cursor.getColumnIndexOrThrow("index_on_icc"));
        boolean deleted = SmsManager.getDefault().deleteMessageFromIcc(index);
        MmsLog.d(TAG, "deleteFromSim index=" + index + " deleted=" + deleted);
        return deleted;
    }

    /** Runs off the main thread (DeleteAllTask). */
    void deleteAllSmsMessages() {
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                deleteFromSim(mCursor);
            } while (mCursor.moveToNext());
        }
    }

    /** The card changes are watched again once the delete-all is over. */
    void onDeleteComplete() {
        mContentResolver.registerContentObserver(ICC_URI, true, simObserver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_COPY_TO_PHONE, 0, R.string.sim_copy_to_device_memory);
        menu.add(0, MENU_DELETE, 0, R.string.sim_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final Cursor cursor = (Cursor) adapter.getItem(
                ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        if (item.getItemId() == MENU_COPY_TO_PHONE) {
            String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
            new AlertDialog.Builder(this).setMessage(R.string.sim_copy_to_device_memory)
                    .setPositiveButton(R.string.yes, new SimCopyClickListener(this, address))
                    .setNegativeButton(R.string.no, null).show();
        } else if (item.getItemId() == MENU_DELETE) {
            deleteFromSim(cursor);
            refreshMessages();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (mState == SHOW_LIST && mCursor != null && !mCursor.isClosed() && mCursor.getCount() > 0) {
            menu.add(0, MENU_DELETE_ALL, 0, R.string.menu_delete_messages)
                    .setIcon(android.R.drawable.ic_menu_delete);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == MENU_DELETE_ALL) {
            mDialog = new AlertDialog.Builder(this).setMessage(R.string.confirm_delete_all_SIM_messages)
                    .setPositiveButton(R.string.yes, new DeleteAllClickListener(this))
                    .setNegativeButton(R.string.no, null).show();
        }
        return true;
    }
}
