package com.android.mms.transaction;

import static com.android.mms.TestPhone.idle;
import static com.android.mms.TestPhone.messages;
import static com.android.mms.TestPhone.runSmsSends;
import static com.android.mms.TestPhone.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.ui.ComposeMessageActivity;
import com.teltario.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sending from the compose screen, and drafts. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();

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
    public void messageToTwoNumbersIsSentToEach() throws Exception {
        ComposeMessageActivity a = open(new Intent(app, ComposeMessageActivity.class)).get();
        ((TextView) a.findViewById(R.id.recipients_editor)).append("5551234,5556789,");
        idle();
        ViewGroup chips = (ViewGroup) a.findViewById(R.id.recipient_chips_container);
        assertEquals("5551234|5556789|", texts(chips));
        ((TextView) a.findViewById(R.id.embedded_sms_text_editor)).setText("hello");
        idle();
        View send = a.findViewById(R.id.send_button_sms);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        idle();
        String sent = runSmsSends(Activity.RESULT_OK);
        assertEquals("5551234:hello|5556789:hello|", sent);
        assertEquals("5551234:hello|5556789:hello|", messages("sent", "address"));
    }

    @Test
    public void aFailedMessageStandsAsFailedAndIsSentAgainFromTheEditor() throws Exception {
        ComposeMessageActivity a = open(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))).get();
        ((TextView) a.findViewById(R.id.embedded_sms_text_editor)).setText("retry me");
        a.findViewById(R.id.send_button_sms).performClick();
        idle();
        assertEquals("5551234:retry me|", runSmsSends(SmsManager.RESULT_ERROR_GENERIC_FAILURE));
        assertEquals("5551234:retry me|", messages("failed", "address"));

        ListView list = (ListView) a.findViewById(R.id.history);
        list.getChildAt(list.getChildCount() - 1).performLongClick();
        idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getItemAtPosition(i).toString().equals(a.getString(R.string.menu_edit))) {
                options.performItemClick(null, i, i);
            }
        }
        idle();
        assertEquals("retry me", editorText(a));
        a.findViewById(R.id.send_button_sms).performClick();
        idle();
        assertEquals("5551234:retry me|", runSmsSends(Activity.RESULT_OK));
        assertEquals("", messages("failed", "address"));
        assertEquals("5551234:retry me|", messages("sent", "address"));
    }

    @Test
    public void textLeftInComposeIsADraftThatComesBack() throws Exception {
        ActivityController<ComposeMessageActivity> c =
                open(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234")));
        ((TextView) c.get().findViewById(R.id.embedded_sms_text_editor)).setText("later");
        c.pause().stop().destroy();
        idle();
        long threadId = Telephony.Threads.getOrCreateThreadId(app, "5551234");
        assertEquals(threadId + ":later|", messages("draft", "thread_id"));
        assertEquals("later", editorText(open(ComposeMessageActivity.createIntent(app, threadId)).get()));
    }
}
