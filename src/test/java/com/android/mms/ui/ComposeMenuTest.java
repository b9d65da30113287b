package com.android.mms.ui;

import static com.android.mms.TestPhone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.message.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The options menu of a thread and of a new message. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void sms(String address, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", 1000);
        v.put("body", body);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    private static ActivityController<ComposeMessageActivity> open(Intent intent) throws Exception {
        ActivityController<ComposeMessageActivity> c =
                Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup();
        idle();
        return c;
    }

    private ComposeMessageActivity thread(String... addresses) throws Exception {
        for (String address : addresses) {
            sms(address, "hello");
        }
        long threadId = Telephony.Threads.getOrCreateThreadId(app, new HashSet<String>(Arrays.asList(addresses)));
        return open(ComposeMessageActivity.createIntent(app, threadId)).get();
    }

    /** Builds the menu as it is shown and picks the item titled titleId. */
    private static void menuItem(Activity a, int titleId) throws Exception {
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        idle();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(a.getString(titleId))) {
                a.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + a.getString(titleId));
    }

    private static TextView editor(Activity a) {
        return (TextView) a.findViewById(R.id.embedded_sms_text_editor);
    }

    private String drafts() {
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms/draft"),
                new String[] { "thread_id", "body" }, null, null, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append(':').append(c.getString(1)).append('|');
        }
        c.close();
        return b.toString();
    }

    @Test
    public void addSubjectShowsTheSubjectField() throws Exception {
        ComposeMessageActivity a = thread("5551234");
        menuItem(a, R.string.add_subject);
        assertEquals(View.VISIBLE, a.findViewById(R.id.subject).getVisibility());
    }

    @Test
    public void discardDropsTheNewMessage() throws Exception {
        ActivityController<ComposeMessageActivity> c = open(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:5551234")).putExtra("sms_body", "never mind"));
        menuItem(c.get(), R.string.discard);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        idle();
        assertEquals("", drafts());
    }

    @Test
    public void saveAsDraftKeepsTheMessage() throws Exception {
        ActivityController<ComposeMessageActivity> c = open(new Intent(app, ComposeMessageActivity.class));
        ((TextView) c.get().findViewById(R.id.recipients_editor)).append("5551234,");
        idle();
        editor(c.get()).setText("later");
        menuItem(c.get(), R.string.menu_save_as_draft);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        idle();
        assertEquals(Telephony.Threads.getOrCreateThreadId(app, "5551234") + ":later|", drafts());
    }

    @Test
    public void callDialsTheRecipient() throws Exception {
        ComposeMessageActivity a = thread("5551234");
        menuItem(a, R.string.menu_call);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
    }

    @Test
    public void sendToWritesToOneOfTheGroup() throws Exception {
        ComposeMessageActivity a = thread("5551234", "5556789");
        menuItem(a, R.string.menu_send_to);
        ListView people = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, people.getCount());
        int i = people.getItemAtPosition(0).toString().contains("5556789") ? 0 : 1;
        people.performItemClick(null, i, i);
        assertEquals("5556789", shadowOf(a).getNextStartedActivity().getStringExtra("address"));
    }

    @Test
    public void searchOpensTheSearchScreen() throws Exception {
        ComposeMessageActivity a = thread("5551234");
        menuItem(a, R.string.menu_search);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(FilterSearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(FilterSearchActivity.class, search).setup().get() != null);
    }

    @Test
    public void smileyIsInsertedIntoTheText() throws Exception {
        ComposeMessageActivity a = thread("5551234");
        editor(a).setText("hi ");
        ((EditText) editor(a)).setSelection(3);
        menuItem(a, R.string.menu_insert_smiley);
        ListView smileys = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        smileys.performItemClick(null, 0, 0);
        idle();
        String smiley = a.getResources().getStringArray(R.array.default_smiley_texts)[0];
        assertEquals("hi " + smiley, editor(a).getText().toString());
    }

    @Test
    public void addToContactsOffersTheUnknownNumber() throws Exception {
        ComposeMessageActivity a = thread("5551234");
        menuItem(a, R.string.activity_title_confirm_add_detail);
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("5551234", add.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void blockHandsTheNumberToTheCallGuard() throws Exception {
        ComposeMessageActivity a = thread("5551234");
        menuItem(a, R.string.menu_add_to_block_list);
        Intent guard = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.teltario.app.CallGuardBlockAndTag", guard.getAction());
        assertEquals("5551234", guard.getStringExtra("ASUS_CALLER_BLOCK_AND_TAG_NUMBER"));
    }
}
