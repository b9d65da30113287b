package com.android.mms.ui;

import static com.android.mms.TestPhone.idle;
import static com.android.mms.TestPhone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.CheckBox;
import android.widget.ListView;

import com.teltario.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Picking several messages of a thread and deleting, forwarding or moving them. */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void sms(long date, String body, int locked) {
        ContentValues v = new ContentValues();
        v.put("address", "5551234");
        v.put("date", date);
        v.put("body", body);
        v.put("locked", locked);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    /** A thread of three messages, the first one locked. */
    private ComposeMessageActivity thread() throws Exception {
        sms(1000, "one", 1);
        sms(2000, "two", 0);
        sms(3000, "three", 0);
        long threadId = Telephony.Threads.getOrCreateThreadId(app, "5551234");
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(app, threadId)).setup().get();
        idle();
        return a;
    }

    /** Picks the options item titled titleId, taps the rows showing the bodies and the mode's action. */
    private static void select(ComposeMessageActivity a, int titleId, int actionId, String... bodies)
            throws Exception {
        RoboMenu menu = new RoboMenu(a);
        a.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(a.getString(titleId))) {
                a.onOptionsItemSelected(menu.getItem(i));
            }
        }
        idle();
        ListView list = a.messageListView;
        for (String body : bodies) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(body + "|")) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                }
            }
        }
        a.mActionMode.getMenu().performIdentifierAction(actionId, 0);
        idle();
    }

    private String bodies(String uri) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), new String[] { "body" }, null, null, "date");
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append('|');
        }
        c.close();
        return b.toString();
    }

    private static void confirmDelete(boolean deleteLocked) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.delete_locked)).setChecked(deleteLocked);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aLockedMessageSurvivesDeleteWithoutTheLockedBox() throws Exception {
        ComposeMessageActivity a = thread();
        select(a, R.string.menu_delete_messages, R.id.delete, "one", "two");
        confirmDelete(false);
        assertEquals("one|three|", bodies("content://sms"));
        assertEquals(2, a.messageListView.getCount());
    }

    @Test
    public void theLockedBoxDeletesLockedMessagesToo() throws Exception {
        ComposeMessageActivity a = thread();
        select(a, R.string.menu_delete_messages, R.id.delete, "one", "two");
        confirmDelete(true);
        assertEquals("three|", bodies("content://sms"));
        assertEquals(1, a.messageListView.getCount());
        // The delete answers on the screen's thread, which ends the selection mode.
        assertNull(a.mActionMode);
    }

    @Test
    public void selectedMessagesAreForwardedInOneNewMessage() throws Exception {
        ComposeMessageActivity a = thread();
        // The phone's menu offers the item only with canForwardConversation, which nothing sets
        // (the pad offers the same mode by a button).
        a.canForwardConversation = true;
        select(a, R.string.menu_forward_sms_conversation, R.id.menu_forward, "one", "three");
        Intent forward = shadowOf(a).getNextStartedActivity();
        String text = forward.getStringExtra("sms_body");
        assertTrue(text, text.equals("one\n\nthree") || text.equals("three\n\none"));
    }

    @Test
    public void selectedMessagesMoveToThePrivateStore() throws Exception {
        ComposeMessageActivity a = thread();
        select(a, R.string.menu_move_msgs_to_private, R.id.menu_move, "two");
        assertEquals("one|three|", bodies("content://sms"));
        assertEquals("two|", bodies("content://private-mms-sms/sms"));
        assertEquals(2, a.messageListView.getCount());
    }
}
