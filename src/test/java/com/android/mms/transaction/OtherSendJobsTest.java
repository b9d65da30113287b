package com.android.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.util.PermissionUtils;
import com.android.mms.widget.MmsWidgetProvider;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSmsManager;

/** The voice agent's send, the widget after a send, the carrier's MMS settings and the SIM's IMSI. */
@RunWith(RobolectricTestRunner.class)
public class OtherSendJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** Runs the services that the receiver starts; SmsManager reports each message sent. */
    private String runSmsServices() throws Exception {
        ShadowSmsManager manager = shadowOf(SmsManager.getDefault());
        StringBuilder sent = new StringBuilder();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(SmsReceiverService.class, i).create().get().onHandleIntent(i);
            ShadowSmsManager.TextSmsParams p = manager.getLastSentTextMessageParams();
            if (p != null) {
                sent.append(p.getDestinationAddress()).append(':').append(p.getText()).append('|');
                manager.clearLastSentTextMessageParams();
                p.getSentIntent().send(app, Activity.RESULT_OK, null);
            }
        }
        return sent.toString();
    }

    private String rows(String uri, String columns) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), columns.split(","), null, null, "_id");
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                b.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? ":" : "|");
            }
        }
        c.close();
        return b.toString();
    }

    @Test
    public void voiceAgentQueuesOneMessagePerNumberAndSendsThem() throws Exception {
        long threadId = android.provider.Telephony.Threads.getOrCreateThreadId(app,
                new java.util.HashSet<String>(java.util.Arrays.asList("5551234", "5556789")));
        ArrayList<Uri> queue = new ArrayList<Uri>();
        new VoiceAgentSmsMessageSender(app, new String[] { "5551234", "5556789" }, "on my way",
                threadId, 0).sendMessage(0, queue);
        assertEquals(1, queue.size());
        String first = queue.get(0).getLastPathSegment();
        int id = Integer.parseInt(first) - 1;
        assertEquals("5551234:" + id + "|5556789:" + id + "|", rows("content://sms/queued", "address,group_id"));
        idle();
        assertEquals("5551234:on my way|5556789:on my way|", runSmsServices());
        assertEquals("5551234:on my way|5556789:on my way|", rows("content://sms/sent", "address,body"));
    }

    @Test
    public void widgetShowsTheUnreadCountAgainAfterASend() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(MmsWidgetProvider.class, R.layout.mms_widget);
        TextView count = widgets.getViewFor(widget).findViewById(R.id.widget_unread_count);
        assertEquals("0", count.getText().toString());
        ContentValues v = new ContentValues();
        v.put("address", "5551234");
        v.put("body", "are you there");
        v.put("read", 0);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);

        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))).setup().get();
        idle();
        ((TextView) a.findViewById(R.id.embedded_sms_text_editor)).setText("yes");
        idle();
        a.findViewById(R.id.send_button_sms).performClick();
        idle();
        assertEquals("1", ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_unread_count))
                .getText().toString());
    }
}
