package com.android.mms.transaction;

import static com.android.mms.TestPhone.idle;
import static com.android.mms.TestPhone.runSmsSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.mms.MessageFeatures;
import com.android.mms.data.Conversation;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.widget.MmsWidgetProvider;
import com.teltario.message.R;
import com.teltario.providers.telephony.DualSimDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** The voice agent's send, the widget after a send, the carrier's MMS settings and the SIM's IMSI. */
@RunWith(RobolectricTestRunner.class)
public class OtherSendJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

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
        String[] numbers = { "5551234", "5556789" };
        long threadId = Telephony.Threads.getOrCreateThreadId(app, new HashSet<String>(Arrays.asList(numbers)));
        ArrayList<Uri> queue = new ArrayList<Uri>();
        new VoiceAgentSmsMessageSender(app, numbers, "on my way", threadId, 0).sendMessage(0, queue);
        // The rows share the first one's id as their group; the caller's queue gets the last row.
        String first = rows("content://sms/queued", "_id").split("\\|")[0];
        assertEquals("5551234:" + first + "|5556789:" + first + "|",
                rows("content://sms/queued", "address,group_id"));
        assertEquals(Arrays.asList(Uri.parse("content://sms/" + (Long.parseLong(first) + 1))), queue);
        idle();
        assertEquals("5551234:on my way|5556789:on my way|", runSmsSends(Activity.RESULT_OK));
        assertEquals("5551234:on my way|5556789:on my way|", rows("content://sms/sent", "address,body"));
    }

    private static String unread(ShadowAppWidgetManager widgets, int widget) {
        return ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_unread_count))
                .getText().toString();
    }

    @Test
    public void widgetShowsTheUnreadCountAgainAfterASend() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(MmsWidgetProvider.class, R.layout.mms_widget);
        assertEquals("0", unread(widgets, widget));
        ContentValues v = new ContentValues();
        v.put("address", "5559999");
        v.put("body", "are you there");
        v.put("read", 0);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);

        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))).setup().get();
        idle();
        assertEquals("0", unread(widgets, widget));
        ((TextView) a.findViewById(R.id.embedded_sms_text_editor)).setText("yes");
        idle();
        a.findViewById(R.id.send_button_sms).performClick();
        idle();
        assertEquals("1", unread(widgets, widget));
    }

    @Test
    public void mmsGoesOutWithTheCarrierSettings() throws Exception {
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))
                        .putExtra("sms_body", "see you").putExtra("subject", "plans")).setup().get();
        idle();
        a.findViewById(R.id.send_button_mms).performClick();
        idle();
        Bundle config = shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams()
                .getConfigOverrides();
        assertEquals(307200, config.getInt("maxMessageSize"));
        assertEquals("Android-Mms/2.0", config.getString(SmsManager.MMS_CONFIG_USER_AGENT));
    }

    @Test
    public void mmsSentOnTheSecondSimIsBookedUnderItsImsi() throws Exception {
        // A phone whose message store keeps no IMSI column: the app books it in its own tables.
        ReflectionHelpers.setStaticField(MessageFeatures.class, "imsiSupported", false);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setPhoneCount(2);
        shadowOf(phone).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
        ShadowSubscriptionManager.putPhoneId(12, 1);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(12);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
        for (int sub = 11; sub <= 12; sub++) {
            TelephonyManager sim = new TelephonyManager(app);
            shadowOf(sim).setSubscriberId("3102600000000" + sub);
            shadowOf(phone).setTelephonyManagerForSubscriptionId(sub, sim);
        }
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))
                        .putExtra("sms_body", "see you").putExtra("subject", "plans")).setup().get();
        idle();
        a.findViewById(R.id.send_button_mms_sim2).performClick();
        idle();
        assertNotNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(12))
                .getLastSentMultimediaMessageParams());
        long threadId = Telephony.Threads.getOrCreateThreadId(app, "5551234");
        Cursor c = DualSimDatabaseHelper.getInstance(app).getReadableDatabase().query(
                "dual_sim_msg_info", new String[] { "thread_id", "phone_id", "sub_id", "imsi" },
                null, null, null, null, null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getLong(0)).append(':').append(c.getInt(1)).append(':').append(c.getInt(2))
                    .append(':').append(c.getString(3)).append('|');
        }
        c.close();
        assertEquals(threadId + ":1:12:310260000000012|", rows.toString());
        assertEquals("310260000000012",
                Conversation.getByThreadId(app, threadId, true, false).getImsi());
    }

    @Test
    public void mmsOnTheSimWithoutDataSaysWhichSim() throws Exception {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setPhoneCount(2);
        shadowOf(phone).setDataEnabled(true);
        ShadowSubscriptionManager.putPhoneId(12, 1);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(12);
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))
                        .putExtra("sms_body", "see you").putExtra("subject", "plans")).setup().get();
        idle();
        a.findViewById(R.id.send_button_mms_sim1).performClick();
        assertEquals(app.getString(R.string.no_data_connection_message_1).replace("%s", "1"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
