package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.teltario.message.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Blocking numbers and blocked messages. The test plays the maker's call-guard app (it adds the
 * number to the block list and answers), its contacts app (the VIP contacts are the starred
 * ones) and the senders of their broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's contacts: number to starred. */
    public static class ContactsApp extends ContentProvider {
        static final Map<String, Boolean> contacts = new HashMap<String, Boolean>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Boolean starred = contacts.get(uri.getLastPathSegment());
            if (!uri.getPathSegments().get(0).equals("phone_lookup") || starred == null) return null;
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals("_id") ? uri.getLastPathSegment().hashCode() & 0xffff
                        : projection[i].equals("starred") ? (starred ? 1 : 0) : uri.getLastPathSegment();
            }
            c.addRow(row);
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void clearContacts() {
        ContactsApp.contacts.clear();
    }

    private Uri sms(String address, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date);
        v.put("body", "from " + address);
        return app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    private long threadOf(Uri message) {
        Cursor c = app.getContentResolver().query(message, new String[] { "thread_id" }, null, null, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    private int count(String uri, String selection) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** As the call guard does when it blocks a number. */
    private void addToBlockList(String number) {
        ContentValues v = new ContentValues();
        v.put("displayname", number);
        app.getContentResolver().insert(Uri.parse("content://blocklist/blocklist"), v);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private ConversationList start(Intent intent) throws InterruptedException {
        ConversationList list = Robolectric.buildActivity(ConversationList.class, intent).setup().get();
        waitFor(() -> list.getListView().getCount() > 0);
        return list;
    }

    @Test
    public void blockingFromTheContextMenuMovesTheThreadOutOfTheList() throws Exception {
        sms("5551234", 1000);
        sms("5559999", 2000);
        ConversationList list = start(new Intent(Intent.ACTION_MAIN));
        ListView lv = list.getListView();
        lv.showContextMenuForChild(lv.getChildAt(0));
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = list.getString(R.string.menu_add_to_block_list);
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (menu.getListView().getAdapter().getItem(i).toString().equals(title)) {
                menu.getListView().performItemClick(null, i, i);
            }
        }
        ShadowActivity.IntentForResult guard = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("com.teltario.app.CallGuardBlockAndTag", guard.intent.getAction());
        assertEquals("5559999", guard.intent.getStringExtra("ASUS_CALLER_BLOCK_AND_TAG_NUMBER"));
        addToBlockList("5559999");
        shadowOf(list).receiveResult(guard.intent, Activity.RESULT_OK, new Intent()
                .putExtra("ASUS_CALLER_BLOCK_THREAD_ID", guard.intent.getLongExtra("ASUS_CALLER_BLOCK_THREAD_ID", -1))
                .putExtra("ASUS_CALLER_BLOCK_RESULT", true)
                .putExtra("ASUS_CALLER_BLOCK_MOVE_TO_BLOCK_LIST", true));
        waitFor(() -> lv.getCount() == 1);
        assertEquals(1, count("content://sms", "block=1 AND address='5559999'"));
    }

    @Test
    public void aNewMessageFromABlockedNumberIsMarkedBlocked() throws Exception {
        long thread = threadOf(sms("5559999", 1000));
        addToBlockList("5559999");
        ContentValues v = new ContentValues();
        v.put("thread_id", thread);
        v.put("m_type", 132);
        v.put("sub", "picture");
        Uri mms = app.getContentResolver().insert(Uri.parse("content://mms/inbox"), v);
        waitFor(() -> count(mms.toString(), "block=1") == 1);
        waitFor(() -> count("content://mms-sms/conversations", "_id=" + thread + " AND block_message_count=1") == 1);
    }

    @Test
    public void blockMessageUpdateClearsTheFlag() throws Exception {
        Uri sms = sms("5559999", 1000);
        long thread = threadOf(sms);
        ContentValues v = new ContentValues();
        v.put("block", 1);
        app.getContentResolver().update(sms, v, null, null);
        app.sendBroadcast(new Intent("com.teltario.block_message_update").putExtra("threadId", thread)
                .putExtra("smsId", ContentUris.parseId(sms)).putExtra("update", 1));
        waitFor(() -> count("content://sms", "block=1") == 0);
    }

    @Test
    public void theVipGroupListsOnlyVipThreadsAfterAVipUpdate() throws Exception {
        Robolectric.buildContentProvider(ContactsApp.class).create("com.android.contacts");
        ContactsApp.contacts.put("5551234", false);
        ContactsApp.contacts.put("5559999", false);
        sms("5551234", 1000);
        sms("5559999", 2000);
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).putExtra("showVipOnly", true)).setup().get();
        idle();
        assertEquals(0, list.getListView().getCount());
        ContactsApp.contacts.put("5551234", true);
        app.sendBroadcast(new Intent("com.teltario.vip_update"));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, list.getListView().getCount());
        Cursor row = (Cursor) list.mListAdapter.getItem(0);
        assertEquals("1", row.getString(row.getColumnIndex("recipient_ids")));
    }

    @Test
    public void theCallGuardTutorialOpensTheBlockSettingsAndClosesOnHome() throws Exception {
        CallGuardTutorialActivity tutorial = Robolectric.buildActivity(CallGuardTutorialActivity.class)
                .setup().get();
        tutorial.findViewById(R.id.AsusButton_Setting).performClick();
        assertEquals("android.intent.action.ASUS_ENTER_BLOCK_FUNCTION_SETTING",
                shadowOf(tutorial).getNextStartedActivity().getAction());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tutorial.isFinishing());
    }
}
