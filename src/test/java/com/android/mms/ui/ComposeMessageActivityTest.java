package com.android.mms.ui;

import static com.android.mms.TestPhone.idle;
import static com.android.mms.TestPhone.sms;
import static com.android.mms.TestPhone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A conversation opened from the list or by another app, and a new message. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String bodies(String box) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms/" + box),
                new String[] { "address", "body" }, null, null, "_id");
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append(':').append(c.getString(1)).append('|');
        }
        c.close();
        return b.toString();
    }

    private ActivityController<ComposeMessageActivity> open(Intent intent) throws Exception {
        ActivityController<ComposeMessageActivity> c =
                Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup();
        idle();
        return c;
    }

    private static String editorText(Activity a) {
        return ((TextView) a.findViewById(R.id.embedded_sms_text_editor)).getText().toString();
    }

    @Test
    public void threadFromTheListShowsItsMessagesInOrder() throws Exception {
        sms("inbox", "5551234", 1000, "first");
        sms("sent", "5551234", 2000, "second");
        long threadId = Telephony.Threads.getOrCreateThreadId(app, "5551234");
        ComposeMessageActivity a = open(ComposeMessageActivity.createIntent(app, threadId)).get();
        ListView list = (ListView) a.findViewById(R.id.history);
        assertEquals(2, list.getAdapter().getCount());
        String rows = texts(list);
        assertTrue(rows, rows.indexOf("first") >= 0 && rows.indexOf("first") < rows.indexOf("second"));
        assertTrue(texts(a.getActionBar().getCustomView()).contains("5551234"));
    }

    @Test
    public void sendToWithBodyOpensANewMessage() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))
                .putExtra("sms_body", "hi");
        ComposeMessageActivity a = open(intent).get();
        assertEquals("hi", editorText(a));
        assertTrue(texts(a.getActionBar().getCustomView()).contains("5551234"));
    }

    @Test
    public void actionBarShowsTheRecipientNotTheAppName() throws Exception {
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))).setup().get();
        assertEquals(0, a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        idle();
        assertTrue(texts(a.getActionBar().getCustomView()).contains("5551234"));
    }

    @Test
    public void aNumberTypedInANewMessageIsFormattedForTheCountry() throws Exception {
        ComposeMessageActivity a = open(new Intent(app, ComposeMessageActivity.class)).get();
        TextView editor = (TextView) a.findViewById(R.id.recipients_editor);
        editor.append("6045550111");
        idle();
        assertEquals("(604) 555-0111", editor.getText().toString());
    }
}
