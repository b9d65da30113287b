/*
 * Loads one SMS or MMS by id and shows its details in a list through MessageDetailsAdapter.
 * onCreate reads the id, type, group flag, thread id and private flag from the saved state,
 * falling back to the intent, and attaches an empty adapter. Each onStart restarts loader 1 with
 * the intent's extras, and onCreateLoader picks the URI and selection from them. The resulting
 * cursor goes into the adapter; an empty result hands the thread id back and finishes. onStop
 * closes the cursor and destroys the loader.
 */
package com.android.mms.ui;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class MessageDetailsActivity extends BaseListActivity implements LoaderManager.LoaderCallbacks
{
    /**
     * Kept from onCreate so that onStart can pass its extras to the loader on every start.
     */
    private Intent         mIntent;
    private long           messageId;
    private String         messageType;
    private boolean        isGroupSms;
    private boolean        isPrivate;
    /**
     * Stays -100 when neither the saved state nor the intent has it; this value is returned to the
     * caller when the query finds nothing.
     */
    private long           threadId;

    private ListView       listView;
    private MessageDetailsAdapter adapter;


    /**
     * Reads the group_id column of SMS row messageId. Returns 0 when the row is absent, the cursor
     * is null, or the query or column lookup throws (getColumnIndexOrThrow throws when the column
     * is missing); the cursor is closed in every case.
     */
    private long queryGroupId(long messageId) {
        long groupId = 0;
        Cursor cursor = null;
        Uri smsUri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId);
        try {
            cursor = getContentResolver().query(smsUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                groupId = cursor.getLong(cursor
                        .getColumnIndexOrThrow("group_id"));
                MmsLog.debug("MessageDetailsActivity", "groupId=" + groupId);
            } else {
                groupId = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupId;
    }

    /**
     * A saved true wins. A saved false, or no saved state, falls back to the intent extra, so the
     * intent can turn private mode on but not off. The other read methods follow the same pattern,
     * each with its own unset marker.
     */
    private boolean readPrivate(Bundle icicle, Intent intent) {
        boolean priv = false;
        if (icicle != null) {
            priv = icicle.getBoolean("private", false);
        }
        if (!priv) {
            priv = intent.getBooleanExtra("private", false);
        }
        return priv;
    }

    public static boolean isSmsType(String type) {
        return "sms".equals(type) || "sms/icc".equals(type);
    }

    /**
     * 0 means unset, so a saved id of 0 also falls through to the intent.
     */
    private long readMessageId(Bundle icicle, Intent intent) {
        long msgId = 0;
        if (icicle != null) {
            msgId = icicle.getLong("message_id");
        }
        if (msgId == 0) {
            msgId = intent.getLongExtra("message_id", 0);
        }
        return msgId;
    }

    private String readMessageType(Bundle icicle, Intent intent) {
        String type = null;
        if (icicle != null) {
            type = icicle.getString("message_type");
        }
        if (type == null) {
            type = intent.getStringExtra("message_type");
        }
        return type;
    }

    private boolean readGroupSms(Bundle icicle, Intent intent) {
        boolean groupSms = false;
        if (icicle != null) {
            groupSms = icicle.getBoolean("is_group_sms");
        }
        if (!groupSms) {
            groupSms = intent.getBooleanExtra("is_group_sms", false);
        }
        return groupSms;
    }

    /**
     * -100 marks a missing thread id in both sources; for example, no saved state and no extra
     * gives -100.
     */
    private long readThreadId(Bundle icicle, Intent intent) {
        long threadId = -100;
        if (icicle != null) {
            threadId = icicle.getLong(Telephony.Sms.THREAD_ID, -100);
        }

        if (threadId == -100) {
            threadId = intent.getLongExtra(Telephony.Sms.THREAD_ID, -100);
        }
        return threadId;
    }

    /**
     * An empty result means the message is gone. The thread id goes back to the caller under
     * "THREAD_ID" and the activity finishes, and the cursor is still handed to the adapter.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data)
    {
        MmsLog.verbose("MessageDetailsActivity", "onLoadFinished");
        if(data.getCount() == 0) {
            MmsLog.debug( "MessageDetailsActivity", "data.getCount() is empty");
            Intent result = new Intent();
            result.putExtra("THREAD_ID", threadId);
            setResult(RESULT_OK, result);
            finish();
        }
        adapter.swapCursor(data);

    }


    @Override
    public void onConfigurationChanged( Configuration config )
    {
        MmsLog.verbose( "MessageDetailsActivity", "onConfigurationChanged"+config );
        super.onConfigurationChanged( config );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        MmsLog.verbose( "MessageDetailsActivity", "onCreate" );

        mIntent = getIntent();
        messageId = readMessageId(savedInstanceState, mIntent);
        messageType = readMessageType(savedInstanceState, mIntent);
        isGroupSms = readGroupSms(savedInstanceState, mIntent);
        threadId = readThreadId(savedInstanceState, mIntent);
        isPrivate = readPrivate(savedInstanceState, mIntent);
        setContentView( R.layout.message_details_activity );

        listView = getListView();
        // Starts with no cursor, and rows arrive through swapCursor once the loader finishes. The
        // type tells the adapter how to read the rows.
        adapter = new MessageDetailsAdapter( this, null, true );
        adapter.setType(messageType);
        listView.setAdapter( adapter );
        listView.setItemsCanFocus( false );
        listView.setVisibility( View.VISIBLE );
    }

    /**
     * The bundle is the intent's extras from onStart, so the id, type and group flag come from the
     * intent, not from the saved-state values read in onCreate; only isPrivate comes from the
     * field. A missing type defaults to "" and is handled as MMS.
     */
    @Override
    public Loader<Cursor> onCreateLoader( int arg0, Bundle bundle )
    {
        long mId = bundle.getLong("message_id", 0);
        String type = bundle.getString("message_type", "");
        boolean isGroupSms =  bundle.getBoolean("is_group_sms");
        MmsLog.debug("MessageDetailsActivity", "onCreateLoader messageId=" + mId
                + " messageType=" + type + " isGroupSms=" + isGroupSms);
        String selection = null;
        Uri uri = null;
        // Group SMS example: if the row has group_id 5, the query runs over the whole SMS table
        // with "group_id = 5" and lists every message of the group. With group_id 0 it falls back
        // to the single row. This path uses the public SMS URI even when isPrivate is set.
        if (isSmsType(type)) {
            if (isGroupSms) {
                uri = Telephony.Sms.CONTENT_URI;
                long groupId = queryGroupId(mId);
                if (groupId > 0) {
                    selection = "group_id = " + groupId;
                } else {
                    uri = ContentUris.withAppendedId(uri, mId);
                }
            } else {
                uri = ContentUris.withAppendedId(isPrivate ? ComposeUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI, mId);
            }
        } else {
            uri = ContentUris.withAppendedId(isPrivate ? ComposeUtils.PRIVATE_MMS_URI : Telephony.Mms.CONTENT_URI, mId);
        }
        return new CursorLoader(this, uri, null, selection, null, null);
    }

    /**
     * The callbacks interface is used raw, so the result arrives as Object and is cast.
     */
    @Override
    public void onLoadFinished( Loader loader, Object data )
    {
        onCursorLoaded( loader, (Cursor) data );
    }

    @Override
    public void onLoaderReset( Loader loader )
    {
        MmsLog.verbose( "MessageDetailsActivity", "onLoaderReset" );

        adapter.swapCursor( null );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MmsLog.verbose( "MessageDetailsActivity", "onResume" );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        MmsLog.verbose( "MessageDetailsActivity", "onStart" );
        // restartLoader rather than initLoader, so each start queries again with the current
        // extras; id 1 pairs with destroyLoader in onStop.
        getLoaderManager().restartLoader( 1, mIntent.getExtras(), this );
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        MmsLog.verbose( "MessageDetailsActivity", "onStop" );
        if( adapter != null )
        {
            // Closes the current cursor and detaches it before the loader is destroyed, so the
            // adapter holds no cursor while stopped.
            if( adapter.getCursor() != null )
                adapter.getCursor().close();
            adapter.swapCursor( null );
        }
        getLoaderManager().destroyLoader( 1 );
    }
}
