package com.android.mms.ui;

import static com.android.mms.TestPhone.sms;
import static com.android.mms.TestPhone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.data.Conversation;
import com.android.mms.util.PermissionUtils;
import com.teltario.message.R;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The conversation list, started from the launcher over messages in the phone's store. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int count(String uri, String selection) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private <T extends ConversationList> T start(Class<T> cls, Intent intent) throws Exception {
        T list = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return list;
    }

    private ConversationList start() throws Exception {
        return start(ConversationList.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Three messages in two threads: 5551234 (read, latest "hello back"), 5559999 (unread). */
    private void twoThreads() {
        Uri hi = sms("inbox", "5551234", 1000, "hi");
        sms("sent", "5551234", 2000, "hello back");
        sms("inbox", "5559999", 3000, "other");
        ContentValues read = new ContentValues();
        read.put("read", 1);
        app.getContentResolver().update(hi, read, null, null);
    }

    private static View row(ConversationList list, int position) {
        ListView lv = list.getListView();
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** Clicks the item of the list's options popup whose title is the string titleId. */
    private static void optionsItem(ConversationList list, int titleId) throws Exception {
        list.mActionBarView.findViewById(R.id.menu_button).performClick();
        idle();
        ListAdapter items = list.mOptionsPopup.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemId(i) == titleId) {
                list.mOptionsPopup.performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no options item " + list.getString(titleId));
    }

    /** Long-presses a row and picks the context menu item titled titleId. */
    private static void contextItem(ConversationList list, int position, int titleId)
            throws Exception {
        list.getListView().showContextMenuForChild(row(list, position));
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        String title = list.getString(titleId);
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no context item " + title);
    }

    private static void confirmDelete(boolean deleteLocked) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (deleteLocked) {
            dialog.findViewById(R.id.delete_locked).performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsThreadsWithNumberSnippetAndUnreadState() throws Exception {
        twoThreads();
        ConversationList list = start();
        assertEquals(2, list.getListView().getCount());
        String latest = texts(row(list, 0));
        assertTrue(latest, latest.replaceAll("\\D", "").contains("5559999"));
        assertTrue(latest, latest.contains("other"));
        String older = texts(row(list, 1));
        assertTrue(older, older.replaceAll("\\D", "").contains("5551234"));
        assertTrue(older, older.contains("hello back"));
        TextView unread = row(list, 0).findViewById(R.id.subject);
        TextView read = row(list, 1).findViewById(R.id.subject);
        assertEquals(Typeface.BOLD, unread.getTypeface().getStyle() & Typeface.BOLD);
        assertEquals(0, read.getTypeface().getStyle() & Typeface.BOLD);
    }

    @Test
    public void tapOpensTheThreadAndFabANewMessage() throws Exception {
        twoThreads();
        ConversationList list = start();
        ListView lv = list.getListView();
        lv.performItemClick(row(list, 1), 1, lv.getItemIdAtPosition(1));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Conversation.threadUri(lv.getItemIdAtPosition(1), false), open.getData());
        list.findViewById(R.id.conversation_new_message_view).performClick();
        Intent compose = shadowOf(list).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(null, compose.getData());
    }

    @Test
    public void groupSwitchFromTheTitleLeadsToVipAndPrivate() throws Exception {
        twoThreads();
        ConversationList list = start();
        list.mTitleContainer.performClick();
        idle();
        list.mGroupTypeSpinner.performItemClick(1);
        idle();
        assertEquals(list.getString(R.string.group_type_vip_L), list.mGroupType.getText().toString());
        assertEquals(0, list.getListView().getCount());
        list.mTitleContainer.performClick();
        idle();
        list.mGroupTypeSpinner.performItemClick(2);
        Intent pin = shadowOf(list).getNextStartedActivity();
        assertEquals("com.teltario.message.intent.action.private_pin", pin.getAction());
        shadowOf(list).receiveResult(pin, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(list.getString(R.string.group_type_private), list.mGroupType.getText().toString());
    }

    @Test
    public void markAllReadFromTheOptionsPopup() throws Exception {
        twoThreads();
        ConversationList list = start();
        optionsItem(list, R.string.menu_mark_all_read);
        assertEquals(0, count("content://sms", "read=0"));
    }

    @Test
    public void deleteFromTheContextMenu() throws Exception {
        twoThreads();
        ConversationList list = start();
        contextItem(list, 0, R.string.menu_delete);
        confirmDelete(false);
        assertEquals(0, count("content://sms", "address='5559999'"));
        assertEquals(2, count("content://sms", null));
    }

    @Test
    public void swipeDeletesTheThread() throws Exception {
        twoThreads();
        ConversationList list = start();
        int[] screen = new int[2];
        list.getListView().getLocationOnScreen(screen);
        View row = row(list, 0);
        float y = screen[1] + row.getTop() + row.getHeight() / 2f;
        View window = list.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    100 + 36 * i, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 280, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        idle();
        confirmDelete(false);
        assertEquals(0, count("content://sms", "address='5559999'"));
        assertEquals(2, count("content://sms", null));
    }

    @Test
    public void contextMenuAddsTheNumberToContacts() throws Exception {
        twoThreads();
        ConversationList list = start();
        contextItem(list, 0, R.string.menu_add_to_contacts);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertTrue(add.getStringExtra(ContactsContract.Intents.Insert.PHONE).contains("5559999"));
    }

    @Test
    public void lockedThreadStaysUnlessDeleteLockedIsTicked() throws Exception {
        twoThreads();
        ContentValues locked = new ContentValues();
        locked.put("locked", 1);
        app.getContentResolver().update(Uri.parse("content://sms"), locked, "address='5559999'", null);
        ConversationList list = start();
        ListView lv = list.getListView();
        lv.requestFocus();
        lv.setSelection(0);
        lv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        idle();
        confirmDelete(false);
        assertEquals(1, count("content://sms", "address='5559999'"));
        contextItem(list, 0, R.string.menu_delete);
        confirmDelete(true);
        assertEquals(0, count("content://sms", "address='5559999'"));
    }

    @Test
    public void deleteSeveralThreadsInMultiSelect() throws Exception {
        twoThreads();
        ConversationList list = start();
        optionsItem(list, R.string.asus_menu_delete_multiple_threads);
        ListView lv = list.getListView();
        for (int i = 0; i < 2; i++) {
            lv.performItemClick(row(list, i), i, lv.getItemIdAtPosition(i));
        }
        list.mMultiChoiceListener.onActionItemClicked(list.mActionMode, new RoboMenuItem(R.id.delete));
        idle();
        confirmDelete(false);
        assertEquals(0, count("content://sms", null));
    }

    @Test
    public void draftListShowsOnlyThreadsWithDrafts() throws Exception {
        twoThreads();
        sms("draft", "5557777", 4000, "unsent");
        ConversationList list = start();
        optionsItem(list, R.string.menu_draft_messages);
        // The item starts the draft list by startActivityIfNeeded, which Robolectric doesn't
        // record; the list is started with the same intent.
        ConversationDraftList draftList = start(ConversationDraftList.class,
                new Intent(list, ConversationDraftList.class)
                        .putExtra("group_id_idx", R.string.group_type_all_L));
        assertEquals(1, draftList.getListView().getCount());
        assertTrue(texts(row(draftList, 0)).contains("unsent"));
    }

    @Test
    public void emailConversationSharesAFileOfItsMessages() throws Exception {
        twoThreads();
        ConversationList list = start();
        contextItem(list, 1, R.string.menu_email_conversation);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content " + Intent.FLAG_GRANT_READ_URI_PERMISSION, file.getScheme() + " "
                + (share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION));
        String text;
        try (InputStream in = app.getContentResolver().openInputStream(file)) {
            text = new String(in.readAllBytes());
        }
        assertTrue(text, text.contains("hi") && text.contains("hello back"));
    }

    @Test
    public void warnsOnceThreadsExceedTheMessageLimit() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("MaxSmsMessagesPerThread", 1).commit();
        twoThreads();
        ConversationList list = start();
        Intent warn = null;
        for (int i = 0; i < 10 && warn == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            warn = shadowOf(list).getNextStartedActivity();
        }
        assertNotNull(warn);
        assertEquals(WarnOfStorageLimitsActivity.class.getName(), warn.getComponent().getClassName());
        WarnOfStorageLimitsActivity dialog = Robolectric.buildActivity(
                WarnOfStorageLimitsActivity.class, warn).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("pref_key_auto_delete", false));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withoutPermissionsThePermissionScreenAsksForThem() throws Exception {
        shadowOf(app).denyPermissions(PermissionUtils.REQUIRED_PERMISSIONS);
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN)).create().get();
        assertTrue(list.isFinishing());
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());
        PermissionCheckActivity screen = Robolectric.buildActivity(
                PermissionCheckActivity.class, check).setup().get();
        assertEquals(PermissionUtils.REQUIRED_PERMISSIONS.length,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        // The user allows them in the system's dialog.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS);
        screen.onRequestPermissionsResult(1, PermissionUtils.REQUIRED_PERMISSIONS, new int[5]);
        assertEquals(ConversationList.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
